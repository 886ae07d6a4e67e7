// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

public class EventosSumarioClinicoOrigemInformacaoEntidadeIdentificacaoEntidade {

	private String CNES;
	private String CNPJ;

	public EventosSumarioClinicoOrigemInformacaoEntidadeIdentificacaoEntidade() {
	}

	public String getCNES() {
		return CNES;
	}

	public void setCNES(String CNES) {
		this.CNES = CNES;
	}

	public String getCNPJ() {
		return CNPJ;
	}

	public void setCNPJ(String CNPJ) {
		this.CNPJ = CNPJ;
	}
}
