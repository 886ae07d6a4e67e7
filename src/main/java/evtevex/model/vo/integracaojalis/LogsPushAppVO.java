/*
 * A mutable record of one push-notification log entry: branch, log id, creation and send times, a
 * sent flag, the API reply text, and the requisition and patient codes. Fields are only stored and
 * returned, with no checks.
 */
package evtevex.model.vo.integracaojalis;

import java.util.Date;

public class LogsPushAppVO {

	/**
	 * The Integer and Long fields stay null until set, so unboxing one into an int or long before
	 * it is filled throws NullPointerException.
	 */
	private Integer codigoFilial;
	private Long codigoLog;
	private Date dataHora;
	/**
	 * This is a separate field from dataHora; setting one never changes the other.
	 */
	private Date dataHoraEnvio;
	/**
	 * A primitive, so it reads false until setEnviado(true) is called.
	 */
	private boolean enviado;
	private String retornoApi;
	private Integer codigoRequisicao;
	private Integer codigoPaciente;

	public Integer getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(Integer codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public Long getCodigoLog() {
		return codigoLog;
	}

	public void setCodigoLog(Long codigoLog) {
		this.codigoLog = codigoLog;
	}

	public boolean isEnviado() {
		return enviado;
	}

	public void setEnviado(boolean enviado) {
		this.enviado = enviado;
	}

	public String getRetornoApi() {
		return retornoApi;
	}

	public void setRetornoApi(String retornoApi) {
		this.retornoApi = retornoApi;
	}

	public Integer getCodigoRequisicao() {
		return codigoRequisicao;
	}

	public void setCodigoRequisicao(Integer codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}

	public Integer getCodigoPaciente() {
		return codigoPaciente;
	}

	public void setCodigoPaciente(Integer codigoPaciente) {
		this.codigoPaciente = codigoPaciente;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public Date getDataHoraEnvio() {
		return dataHoraEnvio;
	}

	public void setDataHoraEnvio(Date dataHoraEnvio) {
		this.dataHoraEnvio = dataHoraEnvio;
	}
}
