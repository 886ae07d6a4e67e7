// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

public class Ct_autorizacaoProcedimento {

	private Ct_autorizacaoServico autorizacaoServico;
	private Ct_motivoGlosa mensagemErro;

	public Ct_autorizacaoProcedimento() {
	}

	public Ct_autorizacaoServico getAutorizacaoServico() {
		return autorizacaoServico;
	}

	public void setAutorizacaoServico(Ct_autorizacaoServico autorizacaoServico) {
		this.autorizacaoServico = autorizacaoServico;
	}

	public Ct_motivoGlosa getMensagemErro() {
		return mensagemErro;
	}

	public void setMensagemErro(Ct_motivoGlosa mensagemErro) {
		this.mensagemErro = mensagemErro;
	}
}
