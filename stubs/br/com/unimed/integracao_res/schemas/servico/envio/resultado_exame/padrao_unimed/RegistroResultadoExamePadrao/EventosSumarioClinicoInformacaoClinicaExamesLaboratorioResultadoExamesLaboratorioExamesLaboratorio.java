// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

/**
 * No all-fields constructor, and equals and hashCode work by identity, unlike WSDL2Java beans,
 * which compare every field and each array element by element.
 */
public class EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorio {

	private java.util.Calendar dataHoraStatusGeralExame;
	private EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioDetalheAmostra[] detalheAmostra;
	private EntidadeSaude entidadeExecutora;
	private EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioFatores fatores;
	private ArquivoLaudo[] laudo;
	private Medico medicoExecutor;
	private ElementoTerm nomeExame;
	private EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExame[] resultadosExame;
	private ElementoTerm statusGeralExame;

	public EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorio() {
	}

	public java.util.Calendar getDataHoraStatusGeralExame() {
		return dataHoraStatusGeralExame;
	}

	public void setDataHoraStatusGeralExame(java.util.Calendar dataHoraStatusGeralExame) {
		this.dataHoraStatusGeralExame = dataHoraStatusGeralExame;
	}

	public EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioDetalheAmostra[] getDetalheAmostra() {
		return detalheAmostra;
	}

	public void setDetalheAmostra(EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioDetalheAmostra[] detalheAmostra) {
		this.detalheAmostra = detalheAmostra;
	}

	public EntidadeSaude getEntidadeExecutora() {
		return entidadeExecutora;
	}

	public void setEntidadeExecutora(EntidadeSaude entidadeExecutora) {
		this.entidadeExecutora = entidadeExecutora;
	}

	public EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioFatores getFatores() {
		return fatores;
	}

	public void setFatores(EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioFatores fatores) {
		this.fatores = fatores;
	}

	public ArquivoLaudo[] getLaudo() {
		return laudo;
	}

	public void setLaudo(ArquivoLaudo[] laudo) {
		this.laudo = laudo;
	}

	public Medico getMedicoExecutor() {
		return medicoExecutor;
	}

	public void setMedicoExecutor(Medico medicoExecutor) {
		this.medicoExecutor = medicoExecutor;
	}

	public ElementoTerm getNomeExame() {
		return nomeExame;
	}

	public void setNomeExame(ElementoTerm nomeExame) {
		this.nomeExame = nomeExame;
	}

	public EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExame[] getResultadosExame() {
		return resultadosExame;
	}

	public void setResultadosExame(EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExame[] resultadosExame) {
		this.resultadosExame = resultadosExame;
	}

	public ElementoTerm getStatusGeralExame() {
		return statusGeralExame;
	}

	public void setStatusGeralExame(ElementoTerm statusGeralExame) {
		this.statusGeralExame = statusGeralExame;
	}
}
