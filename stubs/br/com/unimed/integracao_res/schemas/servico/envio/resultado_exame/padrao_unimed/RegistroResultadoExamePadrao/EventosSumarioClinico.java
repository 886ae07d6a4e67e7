// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

/**
 * No all-fields constructor, and equals and hashCode work by identity, unlike WSDL2Java beans,
 * which compare fields.
 */
public class EventosSumarioClinico {

	private EventosSumarioClinicoBeneficiario beneficiario;
	private EventosSumarioClinicoInformacaoClinica informacaoClinica;
	private EventosSumarioClinicoOrigemInformacao origemInformacao;

	public EventosSumarioClinico() {
	}

	public EventosSumarioClinicoBeneficiario getBeneficiario() {
		return beneficiario;
	}

	public void setBeneficiario(EventosSumarioClinicoBeneficiario beneficiario) {
		this.beneficiario = beneficiario;
	}

	public EventosSumarioClinicoInformacaoClinica getInformacaoClinica() {
		return informacaoClinica;
	}

	public void setInformacaoClinica(EventosSumarioClinicoInformacaoClinica informacaoClinica) {
		this.informacaoClinica = informacaoClinica;
	}

	public EventosSumarioClinicoOrigemInformacao getOrigemInformacao() {
		return origemInformacao;
	}

	public void setOrigemInformacao(EventosSumarioClinicoOrigemInformacao origemInformacao) {
		this.origemInformacao = origemInformacao;
	}
}
