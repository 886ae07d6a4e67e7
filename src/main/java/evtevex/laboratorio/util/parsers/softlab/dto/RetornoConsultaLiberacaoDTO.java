package evtevex.laboratorio.util.parsers.softlab.dto;

import java.util.Date;

/**
 * Mutable holder with no validation; any field not set stays null.
 */
public class RetornoConsultaLiberacaoDTO {
	private String codigoPedidoLis;
	private String codigoExameApoio;
	private String codigoExameLis;
	private String codigoOpcaoDeColetaApoio;
	private Date dataLiberacao;
	/**
	 * @return the codigoPedidoLis
	 */
	public String getCodigoPedidoLis() {
		return codigoPedidoLis;
	}
	/**
	 * @param codigoPedidoLis the codigoPedidoLis to set
	 */
	public void setCodigoPedidoLis(String codigoPedidoLis) {
		this.codigoPedidoLis = codigoPedidoLis;
	}
	/**
	 * @return the codigoExameApoio
	 */
	public String getCodigoExameApoio() {
		return codigoExameApoio;
	}
	/**
	 * @param codigoExameApoio the codigoExameApoio to set
	 */
	public void setCodigoExameApoio(String codigoExameApoio) {
		this.codigoExameApoio = codigoExameApoio;
	}
	/**
	 * @return the codigoExameLis
	 */
	public String getCodigoExameLis() {
		return codigoExameLis;
	}
	/**
	 * @param codigoExameLis the codigoExameLis to set
	 */
	public void setCodigoExameLis(String codigoExameLis) {
		this.codigoExameLis = codigoExameLis;
	}
	/**
	 * @return the codigoOpcaoDeColetaApoio
	 */
	public String getCodigoOpcaoDeColetaApoio() {
		return codigoOpcaoDeColetaApoio;
	}
	/**
	 * @param codigoOpcaoDeColetaApoio the codigoOpcaoDeColetaApoio to set
	 */
	public void setCodigoOpcaoDeColetaApoio(String codigoOpcaoDeColetaApoio) {
		this.codigoOpcaoDeColetaApoio = codigoOpcaoDeColetaApoio;
	}
	/**
	 * @return the dataLiberacao
	 */
	public Date getDataLiberacao() {
		return dataLiberacao;
	}
	/**
	 * @param dataLiberacao the dataLiberacao to set
	 */
	public void setDataLiberacao(Date dataLiberacao) {
		this.dataLiberacao = dataLiberacao;
	}
	
	
}
