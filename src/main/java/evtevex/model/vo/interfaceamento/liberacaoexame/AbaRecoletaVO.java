/*
 * A holder for the recoleta tab of exam release. It joins an exam-requisition interface record and
 * its methodology with an expected delivery date and two text flags. It has no persistence
 * annotations.
 */
package evtevex.model.vo.interfaceamento.liberacaoexame;

import evtevex.model.vo.cadastro.exame.InterfaceExameRequisicaoVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

import java.sql.Date;

public class AbaRecoletaVO {
	
	private InterfaceExameRequisicaoVO interfaceExameRequisicao;
	private MetodologiaVO metodologia;
	/**
	 * This is java.sql.Date, not java.util.Date, so the setter only accepts the SQL subtype. A
	 * plain java.util.Date d has to be passed as new java.sql.Date(d.getTime()).
	 */
	private Date dataEntregaPrev;
	
	private String alternativo;
	private String multiguia;
	
	public InterfaceExameRequisicaoVO getInterfaceExameRequisicao() {
		return interfaceExameRequisicao;
	}
	public void setInterfaceExameRequisicao(InterfaceExameRequisicaoVO interfaceExameRequisicao) {
		this.interfaceExameRequisicao = interfaceExameRequisicao;
	}
	public MetodologiaVO getMetodologia() {
		return metodologia;
	}
	public void setMetodologia(MetodologiaVO metodologia) {
		this.metodologia = metodologia;
	}
	public Date getDataEntregaPrev() {
		return dataEntregaPrev;
	}
	public void setDataEntregaPrev(Date dataEntregaPrev) {
		this.dataEntregaPrev = dataEntregaPrev;
	}
	public String getAlternativo() {
		return alternativo;
	}
	public void setAlternativo(String alternativo) {
		this.alternativo = alternativo;
	}
	public String getMultiguia() {
		return multiguia;
	}
	public void setMultiguia(String multiguia) {
		this.multiguia = multiguia;
	}

}
