/*
 * Mutable bean holding the guide data of a cancellation request: a nested paying-source
 * identification object, plus an issue date and a provider guide number. The getters and setters
 * read and write the fields directly with no validation or conversion, so each field stays null
 * until it is set.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class EnvioDadosGuiaCancelamentoProcedimentoIPSM 
{
	private EnvioIdentificacaoFontePagadoraCancelamentoProcedimentoIPSM identificacaoFontePagadora;
	/**
	 * The date is kept as plain text, so its format is whatever the caller supplies.
	 */
	private String dataEmissaoGuia;
	private String numeroGuiaPrestador;
	
	public String getDataEmissaoGuia() {
		return dataEmissaoGuia;
	}
	public EnvioIdentificacaoFontePagadoraCancelamentoProcedimentoIPSM getIdentificacaoFontePagadora() {
		return identificacaoFontePagadora;
	}
	public String getNumeroGuiaPrestador() {
		return numeroGuiaPrestador;
	}
	public void setDataEmissaoGuia(String dataEmissaoGuia) {
		this.dataEmissaoGuia = dataEmissaoGuia;
	}
	public void setIdentificacaoFontePagadora(
			EnvioIdentificacaoFontePagadoraCancelamentoProcedimentoIPSM identificacaoFontePagadora) {
		this.identificacaoFontePagadora = identificacaoFontePagadora;
	}
	public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}
	
}
