// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

/**
 * No all-fields constructor, and equals and hashCode work by identity, unlike WSDL2Java beans,
 * which compare every field and each array element by element.
 */
public class EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExame {

	private Descricao[] comentarios;
	private java.util.Calendar dataHoraStatusResultado;
	private java.util.Calendar dataHoraValidacao;
	private Descricao nomeAnalito;
	private Descricao orientacaoIntervaloReferencia;
	private EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExameResultadosAnalitoResultadoAnalito[] resultadosAnalito;
	private long sequenciaResultado;
	private ElementoTerm statusResultado;

	public EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExame() {
	}

	public Descricao[] getComentarios() {
		return comentarios;
	}

	public void setComentarios(Descricao[] comentarios) {
		this.comentarios = comentarios;
	}

	public java.util.Calendar getDataHoraStatusResultado() {
		return dataHoraStatusResultado;
	}

	public void setDataHoraStatusResultado(java.util.Calendar dataHoraStatusResultado) {
		this.dataHoraStatusResultado = dataHoraStatusResultado;
	}

	public java.util.Calendar getDataHoraValidacao() {
		return dataHoraValidacao;
	}

	public void setDataHoraValidacao(java.util.Calendar dataHoraValidacao) {
		this.dataHoraValidacao = dataHoraValidacao;
	}

	public Descricao getNomeAnalito() {
		return nomeAnalito;
	}

	public void setNomeAnalito(Descricao nomeAnalito) {
		this.nomeAnalito = nomeAnalito;
	}

	public Descricao getOrientacaoIntervaloReferencia() {
		return orientacaoIntervaloReferencia;
	}

	public void setOrientacaoIntervaloReferencia(Descricao orientacaoIntervaloReferencia) {
		this.orientacaoIntervaloReferencia = orientacaoIntervaloReferencia;
	}

	public EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExameResultadosAnalitoResultadoAnalito[] getResultadosAnalito() {
		return resultadosAnalito;
	}

	public void setResultadosAnalito(EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExameResultadosAnalitoResultadoAnalito[] resultadosAnalito) {
		this.resultadosAnalito = resultadosAnalito;
	}

	public long getSequenciaResultado() {
		return sequenciaResultado;
	}

	public void setSequenciaResultado(long sequenciaResultado) {
		this.sequenciaResultado = sequenciaResultado;
	}

	public ElementoTerm getStatusResultado() {
		return statusResultado;
	}

	public void setStatusResultado(ElementoTerm statusResultado) {
		this.statusResultado = statusResultado;
	}
}
