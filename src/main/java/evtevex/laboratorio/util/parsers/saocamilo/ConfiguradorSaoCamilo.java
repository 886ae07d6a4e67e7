/*
 * Exam configuration window for the São Camilo lab, built entirely on ConfiguradorAlvaro with a
 * fixed title. One constructor takes a Frame parent and one takes a Dialog parent, and
 * novaInstancia picks between them from an untyped parent.
 */
package evtevex.laboratorio.util.parsers.saocamilo;

import evtevex.laboratorio.util.parsers.alvaro.ConfiguradorAlvaro;

import java.awt.Dialog;
import java.awt.Frame;

public class ConfiguradorSaoCamilo extends ConfiguradorAlvaro
{
	private final static String TITULO = "Configuração para exames do Laboratório São Camilo";

	public ConfiguradorSaoCamilo(Frame pai, String codigoLabExterno)
	{
		super(pai, TITULO, codigoLabExterno);
	}

	public ConfiguradorSaoCamilo(Dialog pai, String codigoLabExterno)
	{
		super(pai, TITULO, codigoLabExterno);
	}

	/**
	 * Chooses the constructor from the parent's runtime type, so a caller holding only an Object
	 * can still open the window. Any other type, null included, fails both instanceof tests and
	 * gives null, so callers must check the result.
	 */
	public static ConfiguradorSaoCamilo novaInstancia(Object pai, String codigoLabExterno)
	{
		if (pai instanceof Frame)
		{
			return new ConfiguradorSaoCamilo((Frame) pai, codigoLabExterno);
		}
		else if (pai instanceof Dialog)
		{
			return new ConfiguradorSaoCamilo((Dialog) pai, codigoLabExterno);
		}
		else
		{
			return null;
		}
	}
}
