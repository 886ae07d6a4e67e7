// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar publicado.
package atende.net;

public class InformacoesCabecalhoDadosRequis {

	private InformacoesDadosRequis dadosrequis;
	private InformacoesItensRequis[] itensrequis;

	public InformacoesCabecalhoDadosRequis() {
	}

	public InformacoesDadosRequis getDadosrequis() {
		return dadosrequis;
	}

	public void setDadosrequis(InformacoesDadosRequis dadosrequis) {
		this.dadosrequis = dadosrequis;
	}

	public InformacoesItensRequis[] getItensrequis() {
		return itensrequis;
	}

	public void setItensrequis(InformacoesItensRequis[] itensrequis) {
		this.itensrequis = itensrequis;
	}
}
