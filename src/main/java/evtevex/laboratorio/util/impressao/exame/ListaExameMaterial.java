/*
 * A list of exam-material entries that also carries the header data for one requisition: patient,
 * agreement (convenio), collection date and time, physician and flags. Callers can fill the header
 * through one of two constructors and adjust it later with setters, while the entries themselves
 * are added through the inherited ArrayList methods.
 */
package evtevex.laboratorio.util.impressao.exame;

import java.util.ArrayList;
import java.util.Date;

/**
 * E is bounded to ExameMaterial, so the list can hold subtypes while keeping the same header
 * fields.
 */
public class ListaExameMaterial<E extends ExameMaterial> extends ArrayList<E> implements Cloneable {

	/**
	 * Every header field stays null unless a constructor or setter sets it. Readers of the getters
	 * must handle null.
	 */
	private String nomePaciente = null;
	/**
	 * Stored as Integer so that the no-argument constructor can leave it null. The constructors
	 * take int and autobox it, so a list built through them never has null here.
	 */
	private Integer codigoConvenio = null;
	private String fantasiaConvenio = null;
	private Integer codigoPaciente = null;
	/**
	 * A plain boolean, so it defaults to false when the no-argument constructor is used.
	 */
	private boolean isEnviarRequisicaoWebService = false;
	private String dataNascimentoPaciente = null;
	private Date dataColeta = null;
	private String horaColeta = null;
	private String dumPaciente = null;
	private String sexoPaciente = null;
	private String idadePaciente = null;
	private String observacaoRequisicao = null;
	private String pesoPaciente = null;
	private String alturaPaciente = null;
	private String nomeMedico = null;
	private String crmMedico = null;
	private String ufMedico = null;
	private String conselhoMedico = null;
	/**
	 * None of the constructors sets this field; it is filled only through setPeriodoGestacional.
	 */
	private String periodoGestacional = null;

	/**
	 * Sets the patient, agreement, collection and requisition fields. The four physician fields
	 * and periodoGestacional stay null. The list starts empty.
	 */
	public ListaExameMaterial(String nomePaciente, int codigoConvenio, String fantasiaConvenio, int codigoPaciente, 
			boolean isEnviarRequisicaoWebService, String dataNascimentoPaciente, Date dataColeta, String horaColeta, 
			String dumPaciente, String sexoPaciente, String idadePaciente, String observacaoRequisicao, 
			String pesoPaciente, String alturaPaciente) {
		this.nomePaciente = nomePaciente;
		this.codigoConvenio = codigoConvenio;
		this.fantasiaConvenio = fantasiaConvenio;
		this.codigoPaciente = codigoPaciente;
		this.isEnviarRequisicaoWebService = isEnviarRequisicaoWebService;
		this.dataNascimentoPaciente = dataNascimentoPaciente;
		this.dataColeta = dataColeta;
		this.horaColeta = horaColeta;
		this.dumPaciente = dumPaciente;
		this.sexoPaciente = sexoPaciente;
		this.idadePaciente = idadePaciente;
		this.observacaoRequisicao = observacaoRequisicao;
		this.pesoPaciente = pesoPaciente;
		this.alturaPaciente = alturaPaciente;
	}

	/**
	 * Same as the shorter constructor plus the physician's name, CRM, UF and council.
	 * periodoGestacional still stays null.
	 */
	public ListaExameMaterial(String nomePaciente, int codigoConvenio, String fantasiaConvenio, int codigoPaciente, 
			boolean isEnviarRequisicaoWebService, String dataNascimentoPaciente, Date dataColeta, String horaColeta, 
			String dumPaciente, String sexoPaciente, String idadePaciente, String observacaoRequisicao,
			String pesoPaciente, String alturaPaciente, String nomeMedico, String crmMedico, 
			String ufMedico, String conselhoMedico) {
		this.nomePaciente = nomePaciente;
		this.codigoConvenio = codigoConvenio;
		this.fantasiaConvenio = fantasiaConvenio;
		this.codigoPaciente = codigoPaciente;
		this.isEnviarRequisicaoWebService = isEnviarRequisicaoWebService;
		this.dataNascimentoPaciente = dataNascimentoPaciente;
		this.dataColeta = dataColeta;
		this.horaColeta = horaColeta;
		this.dumPaciente = dumPaciente;
		this.sexoPaciente = sexoPaciente;
		this.idadePaciente = idadePaciente;
		this.observacaoRequisicao = observacaoRequisicao;
		this.pesoPaciente = pesoPaciente;
		this.alturaPaciente = alturaPaciente;
		this.nomeMedico = nomeMedico;
		this.crmMedico = crmMedico;
		this.ufMedico = ufMedico;
		this.conselhoMedico = conselhoMedico;
	}
	
	/**
	 * Leaves every header field null (the boolean false). Use the setters afterwards;
	 * codigoConvenio, fantasiaConvenio and codigoPaciente have no setters, so they stay null for
	 * lists built this way.
	 */
	public ListaExameMaterial() {}

	public Integer getCodigoPaciente() {
		return codigoPaciente;
	}

	public String getNomePaciente() {
		return nomePaciente;
	}

	/**
	 * Returns null only for lists built with the no-argument constructor.
	 */
	public Integer getCodigoConvenio() {
		return codigoConvenio;
	}

	public String getFantasiaConvenio() {
		return fantasiaConvenio;
	}

	public boolean isEnviarRequisicaoWebService() {
		return isEnviarRequisicaoWebService;
	}

	public void setEnviarRequisicaoWebService(boolean isEnviarRequisicaoWebService) {
		this.isEnviarRequisicaoWebService = isEnviarRequisicaoWebService;
	}

	public String getDataNascimentoPaciente() {
		return dataNascimentoPaciente;
	}
	
	public void setDataNascimentoPaciente(String dataNascimentoPaciente) {
		this.dataNascimentoPaciente = dataNascimentoPaciente;
	}
	
	public Date getDataColeta() {
		return dataColeta;
	}
	
	public void setDataColeta(Date dataColeta) {
		this.dataColeta = dataColeta;
	}

	public String getHoraColeta() {
		return horaColeta;
	}
	
	public void setHoraColeta(String horaColeta) {
		this.horaColeta = horaColeta;
	}
	
	public String getDumPaciente() {
		return dumPaciente;
	}
	
	public void setDumPaciente(String dumPaciente) {
		this.dumPaciente = dumPaciente;
	}

	public String getSexoPaciente() {
		return sexoPaciente;
	}
	
	public void setSexoPaciente(String sexoPaciente) {
		this.sexoPaciente = sexoPaciente;
	}
	
	public String getIdadePaciente() {
		return idadePaciente;
	}
	
	public void setIdadePaciente(String idadePaciente) {
		this.idadePaciente = idadePaciente;
	}
	
	public String getObservacaoRequisicao() {
		return observacaoRequisicao;
	}
	
	public void setObservacaoRequisicao(String observacaoRequisicao) {
		this.observacaoRequisicao = observacaoRequisicao;
	}
	
	public String getPesoPaciente() {
		return pesoPaciente;
	}
	
	public void setPesoPaciente(String pesoPaciente) {
		this.pesoPaciente = pesoPaciente;
	}
	
	public String getAlturaPaciente() {
		return alturaPaciente;
	}
	
	public void setAlturaPaciente(String alturaPaciente) {
		this.alturaPaciente = alturaPaciente;
	}

	public String getNomeMedico() {
		return nomeMedico;
	}
	
	public void setNomeMedico(String nomeMedico) {
		this.nomeMedico = nomeMedico;
	}
	
	public String getCrmMedico() {
		return crmMedico;
	}
	
	public void setCrmMedico(String crmMedico) {
		this.crmMedico = crmMedico;
	}
	
	public String getUfMedico() {
		return ufMedico;
	}
	
	public void setUfMedico(String ufMedico) {
		this.ufMedico = ufMedico;
	}
	
	public String getConselhoMedico() {
		return conselhoMedico;
	}
	
	public void setConselhoMedico(String conselhoMedico) {
		this.conselhoMedico = conselhoMedico;
	}

	public void setNomePaciente(String nomePaciente) {
		this.nomePaciente = nomePaciente;
	}
	
	public String getPeriodoGestacional(){
		return periodoGestacional;
	}
	
	public void setPeriodoGestacional(String periodoGestacional){
		this.periodoGestacional = periodoGestacional;
	}
	
	/**
	 * ArrayList.clone returns an object of the same runtime class with a new backing array but the
	 * same element references. Header fields are copied by reference, so the clone shares the Date
	 * in dataColeta with the original. Adding or removing entries in the clone does not affect the
	 * original, but changing an ExameMaterial element does.
	 */
	@Override
	public Object clone() {
		return super.clone();
	}
	
}
