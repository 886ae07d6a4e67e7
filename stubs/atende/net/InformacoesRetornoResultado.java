// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar publicado.
package atende.net;

public class InformacoesRetornoResultado {

	private RetornoErro[] erro;
	private String retorno;

	public InformacoesRetornoResultado() {
	}

	public RetornoErro[] getErro() {
		return erro;
	}

	public void setErro(RetornoErro[] erro) {
		this.erro = erro;
	}

	public String getRetorno() {
		return retorno;
	}

	public void setRetorno(String retorno) {
		this.retorno = retorno;
	}
}
