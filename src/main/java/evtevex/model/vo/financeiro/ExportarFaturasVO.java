/*
 * Groups a FaturaVO, an ExameSetorVO and four Double totals as an in-memory value. The class has
 * no table or column annotations and does not extend AbstractThreadVO.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.vo.cadastro.exame.ExameSetorVO;

public class ExportarFaturasVO {
	/**
	 * Both references start as fresh instances, so their getters return non-null until a setter is
	 * passed null.
	 */
	private FaturaVO fatura = new FaturaVO();
	private ExameSetorVO exameSetor = new ExameSetorVO();
	
	/**
	 * The totals are boxed Doubles that stay null until they are set. Unboxing a total that was
	 * never set throws NullPointerException.
	 */
	private Double totalFisicoQuimico;
	private Double totalMicrobiologico;
	private Double totalOutros;
	private Double totalCromatografia;
	
	public FaturaVO getFatura() {
		return fatura;
	}
	public void setFatura(FaturaVO fatura) {
		this.fatura = fatura;
	}
	public ExameSetorVO getExameSetor() {
		return exameSetor;
	}
	public void setExameSetor(ExameSetorVO exameSetor) {
		this.exameSetor = exameSetor;
	}
	public Double getTotalFisicoQuimico() {
		return totalFisicoQuimico;
	}
	public void setTotalFisicoQuimico(Double totalFisicoQuimico) {
		this.totalFisicoQuimico = totalFisicoQuimico;
	}
	public Double getTotalMicrobiologico() {
		return totalMicrobiologico;
	}
	public void setTotalMicrobiologico(Double totalMicrobiologico) {
		this.totalMicrobiologico = totalMicrobiologico;
	}
	public Double getTotalOutros() {
		return totalOutros;
	}
	public void setTotalOutros(Double totalOutros) {
		this.totalOutros = totalOutros;
	}
	public Double getTotalCromatografia() {
		return totalCromatografia;
	}
	public void setTotalCromatografia(Double totalCromatografia) {
		this.totalCromatografia = totalCromatografia;
	}
}
