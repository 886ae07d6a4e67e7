// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar publicado.
package atende.net;

public class InformacoesRetornoRequisicao {

	private InformacoesCabecalhoDadosRequis[] listarequisicao;

	public InformacoesRetornoRequisicao() {
	}

	public InformacoesCabecalhoDadosRequis[] getListarequisicao() {
		return listarequisicao;
	}

	public void setListarequisicao(InformacoesCabecalhoDadosRequis[] listarequisicao) {
		this.listarequisicao = listarequisicao;
	}
}
