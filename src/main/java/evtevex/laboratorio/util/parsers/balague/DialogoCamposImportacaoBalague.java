/*
 * Selection dialog for this lab's import fields; all behavior comes from the selectable-dialog
 * superclass, and this class only supplies the title and a factory that picks the constructor by
 * the parent's type.
 */
package evtevex.laboratorio.util.parsers.balague;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

public class DialogoCamposImportacaoBalague extends DialogoCamposImportacaoSelecionavel {

	public static DialogoCamposImportacaoBalague novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
		// A parent that is neither a Frame nor a Dialog, including null, gives null.
		if(pai instanceof Frame)
			return new DialogoCamposImportacaoBalague((Frame)pai, camposImportacao, listaExamesDesmLabExterno);
		else if(pai instanceof Dialog)
			return new DialogoCamposImportacaoBalague((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
		return null;
	}
	
	public DialogoCamposImportacaoBalague(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Balagué", camposImportacao, listaExamesDesmLabExterno);
	}

	public DialogoCamposImportacaoBalague(Dialog pai, Object camposImportacao , ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Balagué", camposImportacao, listaExamesDesmLabExterno);
	}

}
