/*
 * Immutable record of one log entry: filial and interface codes, a timestamp and the operation
 * text. LogInterfaceamentoDao binds every field except codigo, because that column takes its value
 * from a database sequence. For this reason the service fills codigo with -1.
 */
package evtevex.laboratorio.interfaceamento.comunicacao.log;

import java.util.Date;

public class LogInterfaceamento {

	private final Integer codigo;
	private final Integer codigoFilial;
	private final Integer codigoInterfaceamento;
	private final Date dataHora;
	private final String operacao;

	public LogInterfaceamento(final Integer codigo, final Integer codigoFilial, final Integer codigoInterfaceamento,
			final Date dataHora, final String operacao) {
		this.codigo = codigo;
		this.codigoFilial = codigoFilial;
		this.codigoInterfaceamento = codigoInterfaceamento;
		this.dataHora = dataHora;
		this.operacao = operacao;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public Integer getCodigoFilial() {
		return codigoFilial;
	}

	public Integer getCodigoInterface() {
		return codigoInterfaceamento;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public String getOperacao() {
		return operacao;
	}

}
