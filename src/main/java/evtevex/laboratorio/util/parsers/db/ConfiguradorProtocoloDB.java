/*
 * Protocol configuration dialog for the DB lab, reusing the Alvaro one.
 */
package evtevex.laboratorio.util.parsers.db;

import evtevex.laboratorio.util.parsers.alvaro.ConfiguradorProtocoloAlvaro;

import java.awt.Dialog;

public class ConfiguradorProtocoloDB extends ConfiguradorProtocoloAlvaro {

	public ConfiguradorProtocoloDB(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
		super(pai, titulo, codigoLaboratorio, filial);
		// Runs after the super constructor, so this title replaces any title that constructor set
		// from titulo.
		this.setTitle("Laboratório DB");
	}
}
