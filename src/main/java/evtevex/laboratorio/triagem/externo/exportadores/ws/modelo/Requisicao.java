/*
 * Aggregates one request: its codes, dates and times, flags, totals, patient measurements, linked
 * Medico, Paciente and Produto objects, and the lists of exams and medicines. The constructor
 * takes only the local code; every field other than the two lists starts at its Java default.
 * Exams enter through addExame or the list from getExames, and medicines only through the list
 * returned by getMedicamentos, since there is no add method for them. The class does no validation
 * or cross-field checks; callers decide which fields to fill.
 */
package evtevex.laboratorio.triagem.externo.exportadores.ws.modelo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Requisicao  {

	/**
	 * Local code given to the constructor; codigoServidor is a separate value that stays null
	 * until set.
	 */
	private Long codigo;
	private Long codigoServidor;
	/**
	 * Primitive, so an unset situation reads as 0 and cannot be told apart from an explicit 0.
	 */
	private int situacao;
	private Medico medico;
	private Date data;
	private Date dataFatura;
	private String hora;
	private boolean urgente;
	private Date dataEntregaPrevista;
	private String dadosClinicos;
	private String observacao;
	/**
	 * Totals are float, so they read as 0.0 when unset and carry binary rounding; for example,
	 * 0.1f is not exactly one tenth.
	 */
	private float totalPago;
	private float total;
	private String horaEntregaPrevista;
	private String horaFatura;
	private boolean gestante;
	private Date dum;
	private boolean dumNaoInformado;
	private String tipoIdade;
	/**
	 * Stored independently of tipoIdade; no code here links or checks the two.
	 */
	private int idade;
	private boolean avisarPaciente;
	private String titular;
	/**
	 * Boxed Float, unlike the totals, so an unknown height or weight stays null instead of 0.
	 */
	private Float altura;
	private Float peso;
	private Date dataRequisicao;
	private boolean neoNatal;
	/**
	 * No setters exist for either list, so the instances created by the constructor are the ones
	 * every caller shares.
	 */
	private List<ExameRequisicao> exames;
	private List<MedicamentoRequisicao> medicamentos;
	private String etiqueta;
	private Paciente paciente;
	private Produto produto;
	/**
	 * Primitive int codes such as this one and codigoConvenio default to 0 when never set, while
	 * the string codes below default to null.
	 */
	private int codigoResponsavel;
	private String codigoColeta;
	private String codigoDestino;
	private String codigoExterno;
	private int codigoConvenio;
	private String codigoMaeMultiguia;
		
	public Requisicao(Long codigo) {
		this.codigo = codigo;
		// The lists are created here, so getExames and getMedicamentos never return null and
		// addExame cannot throw on a fresh object.
		this.exames = new ArrayList<>();
		this.medicamentos = new ArrayList<>();
		
	}

	
	public Long getCodigo() {
		return codigo;
	}
	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}
	
	public Long getCodigoServidor() {
		return codigoServidor;
	}
	
	public void setCodigoServidor(Long codigoServidor) {
		this.codigoServidor = codigoServidor;
	}
	
	public int getSituacao() {
		return situacao;
	}
	public void setSituacao(int situacao) {
		this.situacao = situacao;
	}
	public Medico getMedico() {
		return medico;
	}
	public void setMedico(Medico medico) {
		this.medico = medico;
	}
	public Date getData() {
		return data;
	}
	public void setData(Date data) {
		this.data = data;
	}
	public Date getDataFatura() {
		return dataFatura;
	}
	public void setDataFatura(Date dataFatura) {
		this.dataFatura = dataFatura;
	}
	public boolean isUrgente() {
		return urgente;
	}
	public void setUrgente(boolean urgente) {
		this.urgente = urgente;
	}
	public Date getDataEntregaPrevista() {
		return dataEntregaPrevista;
	}
	public void setDataEntregaPrevista(Date dataEntregaPrevista) {
		this.dataEntregaPrevista = dataEntregaPrevista;
	}
	public String getDadosClinicos() {
		return dadosClinicos;
	}
	public void setDadosClinicos(String dadosClinicos) {
		this.dadosClinicos = dadosClinicos;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public float getTotalPago() {
		return totalPago;
	}
	public void setTotalPago(float totalPago) {
		this.totalPago = totalPago;
	}
	public float getTotal() {
		return total;
	}
	public void setTotal(float total) {
		this.total = total;
	}
	public String getHoraEntregaPrevista() {
		return horaEntregaPrevista;
	}
	public void setHoraEntregaPrevista(String horaEntregaPrevista) {
		this.horaEntregaPrevista = horaEntregaPrevista;
	}
	public String getHoraFatura() {
		return horaFatura;
	}
	public void setHoraFatura(String horaFatura) {
		this.horaFatura = horaFatura;
	}
	public boolean isGestante() {
		return gestante;
	}
	public void setGestante(boolean gestante) {
		this.gestante = gestante;
	}
	public Date getDum() {
		return dum;
	}
	public void setDum(Date dum) {
		this.dum = dum;
	}
	public String getTipoIdade() {
		return tipoIdade;
	}
	public void setTipoIdade(String tipoIdade) {
		this.tipoIdade = tipoIdade;
	}
	public int getIdade() {
		return idade;
	}
	public void setIdade(int idade) {
		this.idade = idade;
	}
	public boolean isAvisarPaciente() {
		return avisarPaciente;
	}
	public void setAvisarPaciente(boolean avisarPaciente) {
		this.avisarPaciente = avisarPaciente;
	}
	public String getTitular() {
		return titular;
	}
	public void setTitular(String titular) {
		this.titular = titular;
	}
	public Float getAltura() {
		return altura;
	}
	public void setAltura(Float altura) {
		this.altura = altura;
	}
	public Float getPeso() {
		return peso;
	}
	public void setPeso(Float peso) {
		this.peso = peso;
	}
	public Date getDataRequisicao() {
		return dataRequisicao;
	}
	public void setDataRequisicao(Date dataRequisicao) {
		this.dataRequisicao = dataRequisicao;
	}
	public boolean isNeoNatal() {
		return neoNatal;
	}
	public void setNeoNatal(boolean neoNatal) {
		this.neoNatal = neoNatal;
	}
	/**
	 * Returns the live list, not a copy: changes made through it alter this request directly.
	 */
	public List<ExameRequisicao> getExames() {
		return exames;
	}
	

	/**
	 * Appends without a duplicate check, so the same exam id can appear twice. List lookups such
	 * as contains or remove match by id through ExameRequisicao.equals.
	 */
	public void addExame(ExameRequisicao exame){
		this.exames.add(exame);
	}
	
	/**
	 * Also the live list; adding to it is the only way shown to attach medicines.
	 */
	public List<MedicamentoRequisicao> getMedicamentos() {
		return medicamentos;
	}


	public String getEtiqueta() {
		return etiqueta;
	}
	public void setEtiqueta(String etiqueta) {
		this.etiqueta = etiqueta;
	}




	public Paciente getPaciente() {
		return paciente;
	}


	public void setPaciente(Paciente paciente) {
		this.paciente = paciente;
	}


	public Produto getProduto() {
		return produto;
	}


	public void setProduto(Produto produto) {
		this.produto = produto;
	}


	public int getCodigoResponsavel() {
		return codigoResponsavel;
	}


	public void setCodigoResponsavel(int codigoResponsavel) {
		this.codigoResponsavel = codigoResponsavel;
	}


	public String getCodigoColeta() {
		return codigoColeta;
	}


	public void setCodigoColeta(String codigoColeta) {
		this.codigoColeta = codigoColeta;
	}


	public String getCodigoDestino() {
		return codigoDestino;
	}


	public void setCodigoDestino(String codigoDestino) {
		this.codigoDestino = codigoDestino;
	}


	public boolean isDumNaoInformado() {
		return dumNaoInformado;
	}


	public void setDumNaoInformado(boolean dumNaoInformado) {
		this.dumNaoInformado = dumNaoInformado;
	}


	public String getCodigoExterno() {
		return codigoExterno;
	}


	public void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}


	public String getHora() {
		return hora;
	}


	public void setHora(String hora) {
		this.hora = hora;
	}


	public int getCodigoConvenio() {
		return codigoConvenio;
	}


	public void setCodigoConvenio(int codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
	}


	public String getCodigoMaeMultiguia() {
		return codigoMaeMultiguia;
	}


	public void setCodigoMaeMultiguia(String codigoMaeMultiguia) {
		this.codigoMaeMultiguia = codigoMaeMultiguia;
	}

	
}
