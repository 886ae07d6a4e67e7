/*
 * Holds one lot opening row for the report, pairing each event with the user who did it. Every
 * field starts null and is filled through setters with no checks.
 */
package evtevex.laboratorio.relatorios.estoque.almoxarifado.aberturalotesmaterial;

import java.util.Date;

/**
 * Uma abertura/fechamento de lote de material para o relatorio de abertura de lotes.
 */
public class AberturaLotesMaterial {

	private String filial;
	private Date dataAbertura;
	private String usuarioAbertura;
	private Date dataFechamento;
	private String usuarioFechamento;
	/**
	 * Unlike the opening and closing dates, the launch date is stored as text, so callers must
	 * pass it already formatted, and it cannot be compared or sorted as a date.
	 */
	private String dataLancamento;
	private String usuarioLancamento;

	public String getFilial() {
		return filial;
	}

	public void setFilial(String filial) {
		this.filial = filial;
	}

	public Date getDataAbertura() {
		return dataAbertura;
	}

	/**
	 * Stores the caller's Date object itself, so changing that object later also changes what
	 * getDataAbertura returns.
	 */
	public void setDataAbertura(Date dataAbertura) {
		this.dataAbertura = dataAbertura;
	}

	public String getUsuarioAbertura() {
		return usuarioAbertura;
	}

	public void setUsuarioAbertura(String usuarioAbertura) {
		this.usuarioAbertura = usuarioAbertura;
	}

	public Date getDataFechamento() {
		return dataFechamento;
	}

	public void setDataFechamento(Date dataFechamento) {
		this.dataFechamento = dataFechamento;
	}

	public String getUsuarioFechamento() {
		return usuarioFechamento;
	}

	public void setUsuarioFechamento(String usuarioFechamento) {
		this.usuarioFechamento = usuarioFechamento;
	}

	public String getDataLancamento() {
		return dataLancamento;
	}

	public void setDataLancamento(String dataLancamento) {
		this.dataLancamento = dataLancamento;
	}

	public String getUsuarioLancamento() {
		return usuarioLancamento;
	}

	public void setUsuarioLancamento(String usuarioLancamento) {
		this.usuarioLancamento = usuarioLancamento;
	}
}
