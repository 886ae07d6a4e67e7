/*
 * Configuration dialog for DB lab exams, built on the Alvaro configurator with a fixed title and a
 * Frame or Dialog owner.
 */
package evtevex.laboratorio.util.parsers.db;

import evtevex.laboratorio.util.parsers.alvaro.ConfiguradorAlvaro;

import java.awt.Dialog;
import java.awt.Frame;

public class ConfiguradorDB extends ConfiguradorAlvaro {

	private static final String TITULO = "Configuração para exames do Laboratório DB";

	public ConfiguradorDB(Frame pai, String codigoLabExterno) {
		super(pai, TITULO, codigoLabExterno);
	}

	public ConfiguradorDB(Dialog pai, String codigoLabExterno) {
		super(pai, TITULO, codigoLabExterno);
	}

	/**
	 * Chooses the constructor from the owner's runtime type. An owner of neither type, null
	 * included, makes it return null.
	 */
	public static ConfiguradorDB novaInstancia(Object pai, String codigoLabExterno) {

		if (pai instanceof Frame)
			return new ConfiguradorDB((Frame) pai, codigoLabExterno);
		else if (pai instanceof Dialog)
			return new ConfiguradorDB((Dialog) pai, codigoLabExterno);

		return null;
	}
}
