/*
 * Wrapper bean whose only content is the guide data object, so a guide is built by filling that
 * object and setting it here.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class EnvioGuiaCancelamentoProcedimentoIPSM 
{
	private EnvioDadosGuiaCancelamentoProcedimentoIPSM dadosGuia;

	public EnvioDadosGuiaCancelamentoProcedimentoIPSM getDadosGuia() {
		return dadosGuia;
	}

	public void setDadosGuia(EnvioDadosGuiaCancelamentoProcedimentoIPSM dadosGuia) {
		this.dadosGuia = dadosGuia;
	}

}
