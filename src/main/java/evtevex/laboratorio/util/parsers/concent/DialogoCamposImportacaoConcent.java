/*
 * Builds the field-selection dialog for importing results from the Concent lab, on top of
 * DialogoCamposImportacaoSelecionavel, with either a Frame or a Dialog as owner. The factory picks
 * the matching constructor from the owner's runtime type. The two shorter constructors supply a
 * fixed title, and the other two pass on a title chosen by the caller.
 */
package evtevex.laboratorio.util.parsers.concent;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

public class DialogoCamposImportacaoConcent extends DialogoCamposImportacaoSelecionavel {

	/**
	 * Lets callers that hold the owner only as an Object still get a dialog. The instanceof checks
	 * run in order, so a Frame owner takes the first branch.
	 */
	public static DialogoCamposImportacaoConcent novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {

		if (pai instanceof Frame)
			return new DialogoCamposImportacaoConcent((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
		else if (pai instanceof Dialog)
			return new DialogoCamposImportacaoConcent((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);

		// An owner that is neither a Frame nor a Dialog, including null, yields null, so callers
		// must check the result.
		return null;
	}

	public DialogoCamposImportacaoConcent(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Concent", camposImportacao, listaExamesDesmLabExterno);
	}

	public DialogoCamposImportacaoConcent(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Concent", camposImportacao, listaExamesDesmLabExterno);
	}

	public DialogoCamposImportacaoConcent(Frame pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
	}

	public DialogoCamposImportacaoConcent(Dialog pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
	}
}
