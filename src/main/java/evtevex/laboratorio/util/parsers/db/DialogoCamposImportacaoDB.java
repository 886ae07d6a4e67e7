/*
 * Field-selection dialog for importing results from the Diagnósticos do Brasil lab, built on the
 * Alvaro dialog with a fixed title. The two constructors differ only in owner type, and the static
 * factory picks between them.
 */
package evtevex.laboratorio.util.parsers.db;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.alvaro.DialogoCamposImportacaoAlvaro;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

public class DialogoCamposImportacaoDB extends DialogoCamposImportacaoAlvaro {

	public DialogoCamposImportacaoDB(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Diagnósticos do Brasil", camposImportacao, listaExamesDesmLabExterno);
	}

	public DialogoCamposImportacaoDB(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Diagnósticos do Brasil", camposImportacao, listaExamesDesmLabExterno);
	}

	/**
	 * Takes the owner as an Object and casts it after instanceof checks, testing Frame first. It
	 * returns null when the owner is neither a Frame nor a Dialog, including when it is null.
	 */
	public static DialogoCamposImportacaoDB novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {

		if (pai instanceof Frame)
			return new DialogoCamposImportacaoDB((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
		else if (pai instanceof Dialog)
			return new DialogoCamposImportacaoDB((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);

		return null;
	}
}
