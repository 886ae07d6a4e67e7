/*
 * Specialises DialogoCamposImportacaoSelecionavel for Álvaro imports by supplying a fixed window
 * title. All behaviour comes from the superclass, which receives the import-fields object and the
 * CamposImportacao list exactly as passed. novaInstancia chooses the Frame or Dialog constructor
 * from the owner's type.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

/**
 * Classe que representa uma especialização do {@code DialogoCamposImportacaoSelecionavel} 
 * para ser utilizada na importação do laboratório Alvaro
 */
public class DialogoCamposImportacaoAlvaro extends DialogoCamposImportacaoSelecionavel{
	
	/**
	 * Returns null when the owner is neither a Frame nor a Dialog. It uses only the fixed-title
	 * constructors, never the title-taking ones below.
	 */
	public static DialogoCamposImportacaoAlvaro novaInstancia(Object pai,
			Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
		if(pai instanceof Frame){
			return new DialogoCamposImportacaoAlvaro((Frame)pai, camposImportacao, listaExamesDesmLabExterno);
		}else if(pai instanceof Dialog){
			return new DialogoCamposImportacaoAlvaro((Dialog)pai, camposImportacao, listaExamesDesmLabExterno);
		}else{
			return null;
		}
	}
	
	public DialogoCamposImportacaoAlvaro(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
		super(pai, "Seleção de campo de importação do lab. Alvaro", camposImportacao, listaExamesDesmLabExterno);
	}
	
	public DialogoCamposImportacaoAlvaro(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
		super(pai, "Seleção de campo de importação do lab. Alvaro", camposImportacao, listaExamesDesmLabExterno);
	}
	
	/**
	 * Lets a caller supply its own title instead of the fixed Álvaro one.
	 */
	public DialogoCamposImportacaoAlvaro(Frame pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
		super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
	}
	
	public DialogoCamposImportacaoAlvaro(Dialog pai, String titulo, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
		super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
	}
}
