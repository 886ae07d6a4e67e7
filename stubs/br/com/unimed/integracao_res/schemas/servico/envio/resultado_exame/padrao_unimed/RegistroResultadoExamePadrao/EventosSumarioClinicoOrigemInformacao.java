// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

/**
 * No all-fields constructor, and equals and hashCode work by identity, unlike WSDL2Java beans.
 */
public class EventosSumarioClinicoOrigemInformacao {

	private EventosSumarioClinicoOrigemInformacaoEntidade entidade;
	private EventosSumarioClinicoOrigemInformacaoIdentificacaoProfissional identificacaoProfissional;

	public EventosSumarioClinicoOrigemInformacao() {
	}

	public EventosSumarioClinicoOrigemInformacaoEntidade getEntidade() {
		return entidade;
	}

	public void setEntidade(EventosSumarioClinicoOrigemInformacaoEntidade entidade) {
		this.entidade = entidade;
	}

	public EventosSumarioClinicoOrigemInformacaoIdentificacaoProfissional getIdentificacaoProfissional() {
		return identificacaoProfissional;
	}

	public void setIdentificacaoProfissional(EventosSumarioClinicoOrigemInformacaoIdentificacaoProfissional identificacaoProfissional) {
		this.identificacaoProfissional = identificacaoProfissional;
	}
}
