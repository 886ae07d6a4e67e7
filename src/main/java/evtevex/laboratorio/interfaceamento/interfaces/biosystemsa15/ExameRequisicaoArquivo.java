/*
 * Holds an exam code and its child entries in the order they were added. getExamesFilhos returns
 * the live list, so changes made through it change this object.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15;

import java.util.ArrayList;
import java.util.List;

public class ExameRequisicaoArquivo {

	private String exaCodigo;
	private List<ExameRequisicaoFilhoArquivo> examesFilhos;
	
	
	public ExameRequisicaoArquivo(String exaCodigo) {
		this.exaCodigo = exaCodigo;
		examesFilhos = new ArrayList<>();
	}
	
	public void addExameFilho(ExameRequisicaoFilhoArquivo exameFilho){
		examesFilhos.add(exameFilho);
	}
	
	public String getExaCodigo() {
		return exaCodigo;
	}
	
	public List<ExameRequisicaoFilhoArquivo> getExamesFilhos() {
		return examesFilhos;
	}
	
}
