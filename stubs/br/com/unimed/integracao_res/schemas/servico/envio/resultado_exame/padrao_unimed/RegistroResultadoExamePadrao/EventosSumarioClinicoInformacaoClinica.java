// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

public class EventosSumarioClinicoInformacaoClinica {

	private EventosSumarioClinicoInformacaoClinicaExamesLaboratorio examesLaboratorio;

	public EventosSumarioClinicoInformacaoClinica() {
	}

	public EventosSumarioClinicoInformacaoClinicaExamesLaboratorio getExamesLaboratorio() {
		return examesLaboratorio;
	}

	public void setExamesLaboratorio(EventosSumarioClinicoInformacaoClinicaExamesLaboratorio examesLaboratorio) {
		this.examesLaboratorio = examesLaboratorio;
	}
}
