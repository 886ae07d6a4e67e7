// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

/**
 * No all-fields constructor, and equals and hashCode work by identity, unlike WSDL2Java beans,
 * which compare field by field.
 */
public class EventosSumarioClinicoOrigemInformacaoEntidade {

	private EventosSumarioClinicoOrigemInformacaoEntidadeCodigoEntidade codigoEntidade;
	private EventosSumarioClinicoOrigemInformacaoEntidadeIdentificacaoEntidade identificacaoEntidade;
	private String nomeEntidade;

	public EventosSumarioClinicoOrigemInformacaoEntidade() {
	}

	public EventosSumarioClinicoOrigemInformacaoEntidadeCodigoEntidade getCodigoEntidade() {
		return codigoEntidade;
	}

	public void setCodigoEntidade(EventosSumarioClinicoOrigemInformacaoEntidadeCodigoEntidade codigoEntidade) {
		this.codigoEntidade = codigoEntidade;
	}

	public EventosSumarioClinicoOrigemInformacaoEntidadeIdentificacaoEntidade getIdentificacaoEntidade() {
		return identificacaoEntidade;
	}

	public void setIdentificacaoEntidade(EventosSumarioClinicoOrigemInformacaoEntidadeIdentificacaoEntidade identificacaoEntidade) {
		this.identificacaoEntidade = identificacaoEntidade;
	}

	public String getNomeEntidade() {
		return nomeEntidade;
	}

	public void setNomeEntidade(String nomeEntidade) {
		this.nomeEntidade = nomeEntidade;
	}
}
