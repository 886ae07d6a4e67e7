/*
 * Groups the data of one user's change to a price table: its own code, the filial, the table code,
 * the user code, the date and time, and the alteracao string. Each value is held in a field with a
 * plain getter and setter, and none is checked.
 */
package evtevex.model.vo.cadastro.tabelaPreco;

import java.util.Date;

public class TabelaPrecoExameUsuarioVO {
	private Integer codigoTabelaPrecoExameUsuario;
	private Integer codigoFilial;
	private Integer codigoTabelaPreco;
	private String codigoUsuario;
	private Date dataHoraAlteracao;
	private String alteracao;

	public Integer getCodigoTabelaPrecoExameUsuario() {
		return codigoTabelaPrecoExameUsuario;
	}

	public void setCodigoTabelaPrecoExameUsuario(Integer codigoTabelaPrecoExameUsuario) {
		this.codigoTabelaPrecoExameUsuario = codigoTabelaPrecoExameUsuario;
	}

	public Integer getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(Integer codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public Integer getCodigoTabelaPreco() {
		return codigoTabelaPreco;
	}

	public void setCodigoTabelaPreco(Integer codigoTabelaPreco) {
		this.codigoTabelaPreco = codigoTabelaPreco;
	}

	public String getCodigoUsuario() {
		return codigoUsuario;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	/**
	 * Returns the stored Date object itself, so mutating it changes this instance's value too.
	 */
	public Date getDataHoraAlteracao() {
		return dataHoraAlteracao;
	}

	public void setDataHoraAlteracao(Date dataHoraAlteracao) {
		this.dataHoraAlteracao = dataHoraAlteracao;
	}

	public String getAlteracao() {
		return alteracao;
	}

	public void setAlteracao(String alteracao) {
		this.alteracao = alteracao;
	}
}
