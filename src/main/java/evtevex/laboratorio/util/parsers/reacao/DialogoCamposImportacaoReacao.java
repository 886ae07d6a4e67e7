/*
 * Supplies the field-selection dialog for importing from the Reação lab by subclassing
 * DialogoCamposImportacaoSelecionavel and fixing its title. The static factory picks one of the
 * two constructors from the runtime type of the owner window, and both constructors pass the data
 * and the list through to the superclass unchanged.
 */
package evtevex.laboratorio.util.parsers.reacao;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

public class DialogoCamposImportacaoReacao extends DialogoCamposImportacaoSelecionavel {
	/**
	 * Chooses the constructor by whether pai is a Frame or a Dialog; any other owner, including
	 * null (instanceof is false for null), gives null, so callers must check the result before
	 * showing it.
	 */
	public static DialogoCamposImportacaoReacao novaInstancia(Object pai, 
                                                              Object camposImportacao,
                                                              ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		if (pai instanceof Frame) 
			return new DialogoCamposImportacaoReacao((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
		else if (pai instanceof Dialog) 
			return new DialogoCamposImportacaoReacao((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
		return null;
	}

	/**
	 * Both constructors send the same fixed title and differ only in the owner type the superclass
	 * receives.
	 */
	public DialogoCamposImportacaoReacao(Frame pai, Object camposImportacao,
                                         ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai,
			  "Seleção de campo de importação do lab. Reação",
			  camposImportacao,
			  listaExamesDesmLabExterno);
	}
	
	public DialogoCamposImportacaoReacao(Dialog pai, Object camposImportacao,
                                         ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai,
			"Seleção de campo de importação do lab. Reação",
			camposImportacao,
			listaExamesDesmLabExterno);
	}
}
