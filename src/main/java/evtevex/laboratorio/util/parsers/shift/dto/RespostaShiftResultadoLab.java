/*
 * Groups the RespostaShiftExame entries returned for one ordemServico together with its
 * ordemServicoApoio. toString yields only ordemServico.
 */
package evtevex.laboratorio.util.parsers.shift.dto;

import java.util.List;

public class RespostaShiftResultadoLab {
	private String ordemServico;
	private String ordemServicoApoio;
	private List<RespostaShiftExame> exames;
	
	public String getOrdemServico() {
		return ordemServico;
	}
	public void setOrdemServico(String ordemServico) {
		this.ordemServico = ordemServico;
	}
	public String getOrdemServicoApoio() {
		return ordemServicoApoio;
	}
	public void setOrdemServicoApoio(String ordemServicoApoio) {
		// Hyphens are removed on the way in: "12-345-6" is stored as "123456".
		this.ordemServicoApoio = ordemServicoApoio.replace("-", "");
	}
	public List<RespostaShiftExame> getExames() {
		return exames;
	}
	public void setExames(List<RespostaShiftExame> exames) {
		this.exames = exames;
	}
	
	@Override
	public String toString() {		
		return ordemServico;
	}
}
