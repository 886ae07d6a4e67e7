/*
 * Holds an age range in days, carried by Configuracao and written by ExameUnilab.getXml as
 * diasinicio and diasfim; both bounds start null.
 */
package evtevex.laboratorio.util.parsers.unilab;

public class FaixaEtaria {
	
	private Integer diasInicio;

	private Integer diasFim;
	
	public void setDiasInicio(Integer diasInicio) {
		this.diasInicio = diasInicio;
	}
	
	public void setDiasFim(Integer diasFim) {
		this.diasFim = diasFim;
	}
	
	public Integer getDiasFim() {
		return diasFim;
	}
	
	public Integer getDiasInicio() {
		return diasInicio;
	}

}
