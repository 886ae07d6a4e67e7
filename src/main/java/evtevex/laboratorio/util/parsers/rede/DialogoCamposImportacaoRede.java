/*
 * Supplies the Rede laboratory title to the generic selectable import-field dialog, leaving all
 * behaviour to the superclass. novaInstancia chooses the Frame or Dialog constructor from the
 * owner's type and returns null for any other owner.
 */
package evtevex.laboratorio.util.parsers.rede;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

public class DialogoCamposImportacaoRede extends DialogoCamposImportacaoSelecionavel {

	public static DialogoCamposImportacaoRede novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		if (pai instanceof Frame) {
			return new DialogoCamposImportacaoRede((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
		} else if (pai instanceof Dialog) {
			return new DialogoCamposImportacaoRede((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
		}
		return null;
	}

	public DialogoCamposImportacaoRede(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Rede", camposImportacao, listaExamesDesmLabExterno);
	}

	public DialogoCamposImportacaoRede(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Rede", camposImportacao, listaExamesDesmLabExterno);
	}

}
