/*
 * Body that names the guide to cancel: provider data, the guide itself, the guide type, and free
 * text in observacao and usuario. fromDTO sets tipoGuia to "1" on every call and copies the other
 * values from the DTO. The JSON keys follow the getter names.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class EnvioCancelaGuiaCancelamentoProcedimentoIPSM {

	private EnvioDadosPrestadorCancelamentoProcedimentoIPSM dadosPrestador;
	/**
	 * Stored as text, so fromDTO passes the string "1", not a number.
	 */
	private String tipoGuia;
	private EnvioGuiaCancelamentoProcedimentoIPSM guia;
	private String observacao;
	private String usuario;

	public EnvioDadosPrestadorCancelamentoProcedimentoIPSM getDadosPrestador() {
		return dadosPrestador;
	}

	public EnvioGuiaCancelamentoProcedimentoIPSM getGuia() {
		return guia;
	}

	public String getObservacao() {
		return observacao;
	}

	public String getTipoGuia() {
		return tipoGuia;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setDadosPrestador(EnvioDadosPrestadorCancelamentoProcedimentoIPSM dadosPrestador) {
		this.dadosPrestador = dadosPrestador;
	}

	public void setGuia(EnvioGuiaCancelamentoProcedimentoIPSM guia) {
		this.guia = guia;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public void setTipoGuia(String tipoGuia) {
		this.tipoGuia = tipoGuia;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

}
