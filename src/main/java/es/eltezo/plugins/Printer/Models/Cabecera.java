/*
 * Holds the header of an order as Gson fills it, with the JSON keys fixed by the SerializedName
 * annotations, so "CodZona" maps to CodigoZona and "Habitacion" to NumHabitacion. toString builds
 * the text block printed at the top of a kitchen ticket. It stamps the current day, month and
 * time, the waiter's name, the zone and table names, and the number of diners when that is
 * present. The nested Camarero carries the waiter's code and name.
 */
package es.eltezo.plugins.Printer.Models;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Cabecera {
	/**
	 * Nested waiter object. toString reads its Nombre directly, so it has to be set before the
	 * header is printed.
	 */
	@SerializedName("Camarero") private Camarero Camarero; 
	@SerializedName("CodZona") private String CodigoZona;
	@SerializedName("NomZona") private String NombreZona;
	@SerializedName("CodigoMesa") private String CodigoMesa;
	@SerializedName("NomMesa") private String NombreMesa;
	@SerializedName("Divisa") private String Divisa;
	@SerializedName("Habitacion") private String NumHabitacion;
	@SerializedName("TarifaMesa") private String Tarifa;
	/**
	 * Kept as a string. When it is null, the diners line is left out of the printed header.
	 */
	@SerializedName("Comensales") private String Comensales;
	
	public Cabecera(Camarero camarero, String zona, String nombreZona, String codigoMesa, String nombreMesa, String divisa, String habitacion, String tarifa, String comensales){
		this.Camarero = camarero;
		this.CodigoZona = zona;
		this.NombreZona = nombreZona;
		this.CodigoMesa = codigoMesa;
		this.NombreMesa = nombreMesa;
		this.Divisa = divisa;
		this.NumHabitacion = habitacion;
		this.Tarifa = tarifa;
		this.Comensales = comensales;
	}

	public Cabecera(){}

	public Camarero getCamarero() {
		return Camarero;
	}

	public void setCamarero(Camarero camarero) {
		this.Camarero = camarero;
	}

	public String getCodigoZona() {
		return CodigoZona;
	}

	public void setCodigoZona(String zona) {
		this.CodigoZona = zona;
	}

	public String getCodigoMesa() {
		return CodigoMesa;
	}

	public void setCodigoMesa(String codigoMesa) {
		this.CodigoMesa = codigoMesa;
	}

	public String getDivisa() {
		return Divisa;
	}

	public void setDivisa(String divisa) {
		this.Divisa = divisa;
	}

	public String getNumHabitacion() {
		return NumHabitacion;
	}

	public void setNumHabitacion(String numHabitacion) {
		this.NumHabitacion = numHabitacion;
	}

	public String getTarifa() {
		return Tarifa;
	}

	public void setTarifa(String tarifa) {
		this.Tarifa = tarifa;
	}

	public String getNombreZona() {
		return NombreZona;
	}

	public void setNombreZona(String nombreZona) {
		NombreZona = nombreZona;
	}

	public String getNombreMesa() {
		return NombreMesa;
	}

	public void setNombreMesa(String nombreMesa) {
		NombreMesa = nombreMesa;
	}

	public String getComensales() {
		return Comensales;
	}

	public void setComensales(String comensales) {
		Comensales = comensales;
	}   

	@Override
    public String toString(){
		String textoImpresion = "";   
        // Formatted at call time with the device's default time zone and no year, for example
        // "05/03 14:07:09".
        final String timeStamp = new SimpleDateFormat("dd/MM HH:mm:ss").format(new Date());

		// Only the names go on paper. The zone and table codes, currency, room and rate are not
		// printed. Example: zone name "Terraza" and table name "M4" give the lines "Zona: Terraza"
		// and "Mesa: M4".
		textoImpresion = "Hora: " + timeStamp + "\nCamarero: " + this.Camarero.Nombre + "\nTPV: COMANDERO" +
		"\nZona: " + this.NombreZona + "\nMesa: " + this.NombreMesa  + "\n";
	
        // This is only a null check. An empty string still prints "N. Comensales: " with nothing
        // after it.
        if (this.Comensales != null){
            textoImpresion += "N. Comensales: " + this.Comensales + "\n";
        }
		return textoImpresion;
	}
	
	/**
	 * These fields have no SerializedName annotations, so Gson matches them by their exact names
	 * and the JSON keys must be "CodTrabajador" and "Nombre".
	 */
	class Camarero {
		private String CodTrabajador;
		private String Nombre;
		public Camarero(){}
		public Camarero(String codTrabajador, String nombre){
			this.CodTrabajador = codTrabajador;
			this.Nombre = nombre;
		}
		public String getCodTrabajador() {
			return CodTrabajador;
		}
		public void setCodTrabajador(String codTrabajador) {
			CodTrabajador = codTrabajador;
		}
		public String getNombre() {
			return Nombre;
		}
		public void setNombre(String nombre) {
			Nombre = nombre;
		}
	}
}
