package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

/**
 * Identificação do prestador (CNPJ) na origem do cancelamento.
 */
public class EnvioIdentificacaoPrestadorCancelamentoProcedimentoIPSM {

	private String cnpj;

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

}
