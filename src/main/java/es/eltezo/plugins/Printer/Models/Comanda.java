/*
 * Top-level order object that Gson fills from the JSON passed to the printer plugin. It pairs the
 * "Cabecera" header with the "LineasComanda" array of item lines, and either one stays null when
 * its key is absent from the JSON.
 */
package es.eltezo.plugins.Printer.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Comanda {
	@SerializedName("Cabecera") private Cabecera Cabecera;
	/**
	 * The printing code checks this list for null and, when it is null, prints the header alone.
	 */
	@SerializedName("LineasComanda") private ArrayList<LineaComanda> Lineas;

	public Comanda(Cabecera cabecera, ArrayList<LineaComanda> lineas){
		this.Cabecera = cabecera;
		this.Lineas = lineas;
	}

	public Comanda(){}

	public Cabecera getCabecera() {
		return Cabecera;
	}

	public void setCabecera(Cabecera cabecera) {
		this.Cabecera = cabecera;
	}

	public ArrayList<LineaComanda> getLineas() {
		return Lineas;
	}

	public void setLineas(ArrayList<LineaComanda> lineas) {
		this.Lineas = lineas;
	}
}
