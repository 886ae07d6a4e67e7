/*
 * Reuses the Alvaro configuration dialog for the Concent lab and changes only the default title.
 * The two-argument constructors supply that title, and the others accept a custom one.
 * novaInstancia picks a constructor from the parent's runtime type and returns null for anything
 * that is neither a Frame nor a Dialog.
 */
package evtevex.laboratorio.util.parsers.concent;

import evtevex.laboratorio.util.parsers.alvaro.ConfiguradorAlvaro;

import java.awt.Dialog;
import java.awt.Frame;

public class ConfiguradorConcent extends ConfiguradorAlvaro {
	
	public ConfiguradorConcent(Frame pai, String codigoLabExterno){
		super(pai, "Configuração para exames do Laboratório Concent", codigoLabExterno);
	}
	
	public ConfiguradorConcent(Dialog pai, String codigoLabExterno){
		super(pai, "Configuração para exames do Laboratório Concent", codigoLabExterno);
	}
	
	public ConfiguradorConcent(Frame pai, String titulo, String codigoLabExterno){
		super(pai, titulo, codigoLabExterno);
	}
	
	public ConfiguradorConcent(Dialog pai, String titulo, String codigoLabExterno){
		super(pai, titulo, codigoLabExterno);
	}
	
	public static ConfiguradorConcent novaInstancia(Object pai, String codigoLabExterno){
		if (pai instanceof Frame){
			return new ConfiguradorConcent((Frame)pai, codigoLabExterno);
		} else if (pai instanceof Dialog){
			return new ConfiguradorConcent((Dialog)pai, codigoLabExterno);
		} else {
			return null;
		}
	}
}
