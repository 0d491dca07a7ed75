/*
 * One item line of an order, filled by Gson from each object in the "LineasComanda" array. Every
 * field, including units and course order, is a string, so no number parsing happens during
 * deserialization. The printer reads only the units and the description.
 */
package es.eltezo.plugins.Printer.Models;

import com.google.gson.annotations.SerializedName;

public class LineaComanda {
	@SerializedName("CodigoArticulo") private String CodigoArticulo;
	@SerializedName("Descripcion") private String Descripcion;
	/**
	 * Printed right-aligned in a three-character column, so "2" becomes "  2" and "12" becomes "
	 * 12".
	 */
	@SerializedName("Unidades") private String Unidades;
	@SerializedName("OrdenPlato") private String OrdenPlato;
	@SerializedName("Tipo") private String Tipo;
	
	public LineaComanda(String codigoArticulo, String descripcion, String unidades, String ordenPlato, String tipo){
		this.CodigoArticulo = codigoArticulo;
		this.Descripcion = descripcion;
		this.Unidades = unidades;
		this.OrdenPlato = ordenPlato;
		this.Tipo = tipo;
	}
	
	/**
	 * Gives Gson a no-argument constructor to create the instance before it sets the fields from
	 * the JSON.
	 */
	public LineaComanda(){

	}

	public String getCodigoArticulo() {
		return CodigoArticulo;
	}

	public void setCodigoArticulo(String codigoArticulo) {
		this.CodigoArticulo = codigoArticulo;
	}

	public String getDescripcion() {
		return Descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.Descripcion = descripcion;
	}

	public String getUnidades() {
		return Unidades;
	}

	public void setUnidades(String unidades) {
		this.Unidades = unidades;
	}

	public String getOrdenPlato() {
		return OrdenPlato;
	}

	public void setOrdenPlato(String ordenPlato) {
		this.OrdenPlato = ordenPlato;
	}

	public String getTipo() {
		return Tipo;
	}

	public void setTipo(String tipo) {
		this.Tipo = tipo;
	}
	
}
