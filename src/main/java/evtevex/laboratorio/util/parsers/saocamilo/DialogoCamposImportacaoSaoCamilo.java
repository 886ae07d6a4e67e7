/*
 * Import-field selection dialog for the São Camilo lab, reusing DialogoCamposImportacaoAlvaro with
 * a fixed title. It takes the import fields and the list of broken-down exams from the external
 * lab (CamposImportacao). The novaInstancia factory picks the Frame or Dialog constructor from the
 * parent's runtime type.
 */
package evtevex.laboratorio.util.parsers.saocamilo;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.alvaro.DialogoCamposImportacaoAlvaro;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

public class DialogoCamposImportacaoSaoCamilo extends DialogoCamposImportacaoAlvaro
{
	public DialogoCamposImportacaoSaoCamilo(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno)
	{
		// Both constructors pass the same fixed title and the same two arguments on to the parent
		// class; they differ only in the parent window type.
		super(pai, "Seleção de campo de importação do lab. São Camilo", camposImportacao, listaExamesDesmLabExterno);
	}

	public DialogoCamposImportacaoSaoCamilo(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno)
	{
		super(pai, "Seleção de campo de importação do lab. São Camilo", camposImportacao, listaExamesDesmLabExterno);
	}

	/**
	 * Returns null when pai is neither a Frame nor a Dialog, null included, so callers must check
	 * before showing the dialog.
	 */
	public static DialogoCamposImportacaoSaoCamilo novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno)
	{
		if (pai instanceof Frame)
		{
			return new DialogoCamposImportacaoSaoCamilo((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
		}
		else if (pai instanceof Dialog)
		{
			return new DialogoCamposImportacaoSaoCamilo((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
		}
		else
		{
			return null;
		}
	}
}
