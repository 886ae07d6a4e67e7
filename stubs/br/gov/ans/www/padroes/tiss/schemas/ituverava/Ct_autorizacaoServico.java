// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

public class Ct_autorizacaoServico {

	private Ct_autorizacaoDados dadosAutorizacao;
	private Ct_procedimentoAutorizado[] servicosAutorizados;

	public Ct_autorizacaoServico() {
	}

	public Ct_autorizacaoDados getDadosAutorizacao() {
		return dadosAutorizacao;
	}

	public void setDadosAutorizacao(Ct_autorizacaoDados dadosAutorizacao) {
		this.dadosAutorizacao = dadosAutorizacao;
	}

	public Ct_procedimentoAutorizado[] getServicosAutorizados() {
		return servicosAutorizados;
	}

	public void setServicosAutorizados(Ct_procedimentoAutorizado[] servicosAutorizados) {
		this.servicosAutorizados = servicosAutorizados;
	}

	public Ct_procedimentoAutorizado getServicosAutorizados(int i) {
		return this.servicosAutorizados[i];
	}

	public void setServicosAutorizados(int i, Ct_procedimentoAutorizado valor) {
		this.servicosAutorizados[i] = valor;
	}
}
