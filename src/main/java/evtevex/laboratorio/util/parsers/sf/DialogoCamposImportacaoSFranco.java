/*
 * Gives the Sérgio Franco import a selection dialog by passing a fixed title, the import fields
 * object and the list of external-lab exams to the shared selectable dialog base class. The static
 * factory picks the constructor from the runtime type of the owner window.
 */
package evtevex.laboratorio.util.parsers.sf;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

public class DialogoCamposImportacaoSFranco extends DialogoCamposImportacaoSelecionavel
{

	/**
	 * Returns null when the owner is neither a Frame nor a Dialog, so callers must check the
	 * result before showing it.
	 */
	public static DialogoCamposImportacaoSFranco novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno)
	{
		if (pai instanceof Frame)
		{
			return new DialogoCamposImportacaoSFranco((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
		}
		else if (pai instanceof Dialog)
		{
			return new DialogoCamposImportacaoSFranco((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
		}
		else
		{
			return null;
		}
	}

	public DialogoCamposImportacaoSFranco(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno)
	{
		super(pai, "Seleção de campo de importação do lab. Sérgio Franco", camposImportacao, listaExamesDesmLabExterno);
	}

	public DialogoCamposImportacaoSFranco(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno)
	{
		super(pai, "Seleção de campo de importação do lab. Sérgio Franco", camposImportacao, listaExamesDesmLabExterno);
	}

}
