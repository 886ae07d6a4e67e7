/*
 * Gives the DB lab its own titled version of the shared field-selection dialog. All behaviour
 * comes from DialogoCamposImportacaoSelecionavel, and each constructor only forwards the owner,
 * title, import-field object and external-lab exam list to it. Two constructors supply a fixed DB
 * title, and the other two take the title from the caller.
 */
package evtevex.laboratorio.util.parsers.db2;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

/**
 * Diálogo de seleção dos campos de importação do laboratório DB.
 */
public class DialogoCamposImportacaoDB extends DialogoCamposImportacaoSelecionavel {

	/**
	 * Chooses the constructor by the owner's runtime type, testing Frame before Dialog. Any other
	 * owner, null included, yields null, so the caller gets no dialog to show.
	 */
	public static DialogoCamposImportacaoDB novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		if (pai instanceof Frame) {
			return new DialogoCamposImportacaoDB((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
		} else if (pai instanceof Dialog) {
			return new DialogoCamposImportacaoDB((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
		} // else if
		return null;
	} // novaInstancia

	public DialogoCamposImportacaoDB(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. DB", camposImportacao, listaExamesDesmLabExterno);
	} // DialogoCamposImportacaoDB

	public DialogoCamposImportacaoDB(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. DB", camposImportacao, listaExamesDesmLabExterno);
	} // DialogoCamposImportacaoDB

	/**
	 * These two overloads let the caller replace the fixed DB title while passing the same
	 * remaining arguments to the parent dialog.
	 */
	public DialogoCamposImportacaoDB(Frame pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
	} // DialogoCamposImportacaoDB

	public DialogoCamposImportacaoDB(Dialog pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
	} // DialogoCamposImportacaoDB

} // DialogoCamposImportacaoDB
