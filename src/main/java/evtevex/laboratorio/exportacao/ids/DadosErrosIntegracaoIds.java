/*
 * Collects the exceptions raised during an integration process in a public list, created empty by
 * the constructor, and lets callers check for, count and remove them by branch and log.
 */
package evtevex.laboratorio.exportacao.ids;

import evtevex.integracaohospitais.util.IntegracaoHospitalException;

import java.util.ArrayList;

public class DadosErrosIntegracaoIds {
	public ArrayList<IntegracaoHospitalException> errosProcesso = null;
	
	public DadosErrosIntegracaoIds() {
		this.errosProcesso = new ArrayList<IntegracaoHospitalException>();
	}
	
	public boolean haErros(){
		if (this.errosProcesso != null && errosProcesso.size() > 0){
			return true;
		}
		return false;
	}
	
	public int getQuantidadeErros(){
		int qtde = 0;
		
		if (this.errosProcesso != null){
			qtde += errosProcesso.size();
		}
		
		return qtde;
	}
	
	/**
	 * Remove o primeiro erro da filial com o log informado.
	 */
	public boolean removerLog(Integer filial, Long log){
		// Returns right after the removal so the for-each loop never steps its iterator over the
		// changed list, which would throw ConcurrentModificationException; only the first match is
		// removed.
		for(IntegracaoHospitalException erro : this.errosProcesso){
			if(erro != null && erro.getLog().equals(log) && erro.getFilial().equals(filial)){
				this.errosProcesso.remove(erro);
				return true;
			}
		}
		return false;
	}
}
