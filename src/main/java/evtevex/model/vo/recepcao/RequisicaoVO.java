/*
 * Maps table requisicao, the central requisition record in reception. It holds key, patient,
 * insurer and doctor references, clinical data, money fields and user and station references.
 * Fields marked @FieldTransient carry exam lists and related requisition codes outside the table
 * mapping. Accessors are plain except setOrigemAgendamento, which turns null into false.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.utils.JoinPermited;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable("requisicao")
public class RequisicaoVO extends AbstractThreadVO{

	/**
	 * The constructor sets origemAgendamento to false so a new object never starts with null
	 * there.
	 */
	public RequisicaoVO() {
		super();
		this.origemAgendamento = false;
	}

	/**
	 * The key is the pair of filial and codigo. Only filial is a foreign key; codigo is a plain
	 * integer column.
	 */
	@DataBasePrimaryKey
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBasePrimaryKey
	@DataBaseField("req_codigo")
	@DataBaseFieldNotNull
	private Integer codigo;
	
	@DataBaseFieldNotNull
	@DataBaseField("pac_codigo")
	@DataBaseForeignKey
	@JoinPermited
	private PacienteVO paciente;
	
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseField("con_codigo")
	private ConvenioVO convenio;

	@DataBaseForeignKey
	@JoinPermited
	@DataBaseField("med_crm")
	@DataBaseMultipleKey
	private MedicoVO medico;

	@DataBaseForeignKey
	@DataBaseField("col_codigo")
	private ColetaVO coleta;

	@DataBaseField("des_codigo")
	@DataBaseForeignKey	
	private DestinoVO destino;
	
	@DataBaseField("req_idade")
	private Integer idade;

	@DataBaseField("req_anomes")	
	private String  anoMes;

	@DataBaseField("req_guia")
	private String guia;

	@DataBaseField("uns_codigo")
	private String codigoUnidadeSaude;

	@DataBaseField("req_altura")
	private Double altura;
	
	@DataBaseField("req_peso")
	private Double peso;

	@DataBaseField("req_gestante")
	private Boolean gestante;
	
	@DataBaseField("req_neonato")
	private Boolean neonato;

	@DataBaseField("req_avisarpaciente")
	private Boolean avisarPaciente;

	@DataBaseField("req_dum")
	private Date dum;

	@DataBaseField("req_dclinicos")
	private String dadosClinicos;
	
	@DataBaseField("req_senhaweb")
	private String senhaWeb;

	@DataBaseField("req_obs")
	private String observacao;
	
	@DataBaseField("req_data")
	private Date data;
	
	@DataBaseField("req_hora")
	@FieldTimeStamp
	private Date hora;
	
	@DataBaseField("sit_codigo")
	private Integer situacao;

	@DataBaseField("req_matricula")
	private String matricula;	

	@DataBaseField("req_origemagendamento")
	private Boolean origemAgendamento;

	/**
	 * The totals and the paired fields desconto/valorDesconto and acrescimo/valorAcrescimo are
	 * each stored independently. No code in this class derives one from another, so callers must
	 * keep them consistent.
	 */
	@DataBaseField("req_totpago")
	private Double totalPago;
	
	@DataBaseField("req_vlrdesconto")
	private Double valorDesconto;

	@DataBaseField("req_acrescimo")
	private Double acrescimo;

	@DataBaseField("req_desconto")
	private Double desconto;

	@DataBaseField("req_vlracrescimo")
	private Double valorAcrescimo;
	
	@DataBaseField("req_vlrmateriais")
	private Double valorMateriais;

	@DataBaseField("req_vlrexames")
	private Double valorExames;

	@DataBaseField("req_excluida")
	private Boolean excluida;
	
	@FieldTransient
	private ArrayList<ExameRequisicaoVO> exames;
	
	@FieldTransient
	private ArrayList<ExameRequisicaoVO> examesMultiguia; 
	
	@FieldTransient
	private Integer[] requisicoesMultiguia = null;
	
	private Double total;
	
	private String sanitariasProduto;
	
	private Integer periodoGestacional;

	@DataBaseField("req_integracaohospital")
	private String integracaoHospital;

	@DataBaseField("req_codigoapoiado")
	private String codigoApoiado;

	@DataBaseField("req_urgente")
	private Boolean urgente;
	
	/**
	 * Two UsuarioVO references map to different columns: usr_codabertura for the opening user and
	 * usr_codigo for the other.
	 */
	@DataBaseField("usr_codabertura")
	@DataBaseForeignKey
	private UsuarioVO usuarioAbertura;
	
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	
	@DataBaseField("est_codigo")
	@DataBaseForeignKey
	private EstacaoVO estacao;
	
	@DataBaseField("req_idsolicitacaosalux")
	private String idSolicitacaoSalux;

	@DataBaseField("req_dataguia")
	private Date dataGuia;
	
	@DataBaseField("req_senhachamada")	
	private String senhaChamada;
	
	@DataBaseField("req_prescricao")
	private String prescricao;

	@DataBaseField("req_nomeplano")
	private String nomePlano;
	
	@DataBaseField("req_dataentregaprev")
	private Date dataEntregaPrevista;
	
	/**
	 * Unlike RequisicaoWebVO, none of these setters records the changed field name. They only
	 * assign.
	 */
	public Integer getSituacao() {
		return situacao;
	}

	public void setSituacao(Integer situacao) {
		this.situacao = situacao;
	}

	public Double getDesconto() {
		return desconto;
	}

	public void setDesconto(Double desconto) {
		this.desconto = desconto;
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public Double getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(Double acrescimo) {
		this.acrescimo = acrescimo;
	}

	public Double getValorAcrescimo() {
		return valorAcrescimo;
	}

	public void setValorAcrescimo(Double valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
	}

	public Double getValorMateriais() {
		return valorMateriais;
	}

	public void setValorMateriais(Double valorMateriais) {
		this.valorMateriais = valorMateriais;
	}

	public String getSenhaWeb() {
		return senhaWeb;
	}

	public void setSenhaWeb(String senhaWeb) {
		this.senhaWeb = senhaWeb;
	}
	
	public Boolean getAvisarPaciente() {
		return avisarPaciente;
	}

	public void setAvisarPaciente(Boolean avisarPaciente) {
		this.avisarPaciente = avisarPaciente;
	}
	
	public String getCodigoUnidadeSaude() {
		return codigoUnidadeSaude;
	}

	public void setCodigoUnidadeSaude(String codigoUnidadeSaude) {
		this.codigoUnidadeSaude = codigoUnidadeSaude;
	}

	public ColetaVO getColeta() {
		return coleta;
	}

	public void setColeta(ColetaVO coleta) {
		this.coleta = coleta;
	}

	public Boolean getExcluida() {
		return excluida;
	}

	public void setExcluida(Boolean excluida) {
		this.excluida = excluida;
	}

	public Double getTotalPago() {
		return totalPago;
	}

	public void setTotalPago(Double totalPago) {
		this.totalPago = totalPago;
	}
	
	/**
	 * Returns the stored array itself, so changes made through the returned array show up in this
	 * object.
	 */
	public Integer[] getRequisicoesMultiguia() {
		return requisicoesMultiguia;
	}

	public void setRequisicoesMultiguia(Integer[] requisicoesMultiguia) {
		this.requisicoesMultiguia = requisicoesMultiguia;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}
	
	public MedicoVO getMedico() {
		return medico;
	}

	public void setMedico(MedicoVO medico) {
		this.medico = medico;
	}
	
	public DestinoVO getDestino() {
		return destino;
	}

	public void setDestino(DestinoVO destino) {
		this.destino = destino;
	}
	
	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	public Integer getIdade() {
		return idade;
	}

	public void setIdade(Integer idade) {
		this.idade = idade;
	}

	public String getAnoMes() {
		return anoMes;
	}

	public void setAnoMes(String anoMes) {
		this.anoMes = anoMes;
	}

	public String getGuia() {
		return guia;
	}

	public void setGuia(String guia) {
		this.guia = guia;
	}

	public Double getAltura() {
		return altura;
	}

	public void setAltura(Double altura) {
		this.altura = altura;
	}

	public Double getPeso() {
		return peso;
	}

	public void setPeso(Double peso) {
		this.peso = peso;
	}

	public Boolean getGestante() {
		return gestante;
	}

	public void setGestante(Boolean gestante) {
		this.gestante = gestante;
	}

	public Boolean getNeonato() {
		return neonato;
	}

	public void setNeonato(Boolean neonato) {
		this.neonato = neonato;
	}

	public Date getDum() {
		return dum;
	}

	public void setDum(Date dum) {
		this.dum = dum;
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

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Date getHora() {
		return hora;
	}

	public void setHora(Date hora) {
		this.hora = hora;
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	/**
	 * The lists are returned and stored as the same references. Edits by a caller affect this
	 * object.
	 */
	public ArrayList<ExameRequisicaoVO> getExames() {
		return exames;
	}

	public void setExames(ArrayList<ExameRequisicaoVO> exames) {
		this.exames = exames;
	}

	public ArrayList<ExameRequisicaoVO> getExamesMultiguia() {
		return examesMultiguia;
	}

	public void setExamesMultiguia(ArrayList<ExameRequisicaoVO> examesMultiguia) {
		this.examesMultiguia = examesMultiguia;
	}
	
	/**
	 * Only the constructor and setOrigemAgendamento assign this field, and both avoid null, so
	 * this class's own code never makes it return null.
	 */
	public Boolean getOrigemAgendamento() {
		return origemAgendamento;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public String getSanitariasProduto() {
		return sanitariasProduto;
	}

	public void setSanitariasProduto(String sanitariasProduto) {
		this.sanitariasProduto = sanitariasProduto;
	}

	public Integer getPeriodoGestacional() {
		return periodoGestacional;
	}

	public void setPeriodoGestacional(Integer periodoGestacional) {
		this.periodoGestacional = periodoGestacional;
	}

	public Boolean getUrgente() {
		return urgente;
	}

	public void setUrgente(Boolean urgente) {
		this.urgente = urgente;
	}

	public String getIntegracaoHospital() {
		return integracaoHospital;
	}

	public void setIntegracaoHospital(String integracaoHospital) {
		this.integracaoHospital = integracaoHospital;
	}

	public String getCodigoApoiado() {
		return codigoApoiado;
	}

	public void setCodigoApoiado(String codigoApoiado) {
		this.codigoApoiado = codigoApoiado;
	}

	public UsuarioVO getUsuarioAbertura() {
		return usuarioAbertura;
	}

	public void setUsuarioAbertura(UsuarioVO usuarioAbertura) {
		this.usuarioAbertura = usuarioAbertura;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	public EstacaoVO getEstacao() {
		return estacao;
	}

	public void setEstacao(EstacaoVO estacao) {
		this.estacao = estacao;
	}

	public Double getValorExames() {
		return valorExames;
	}

	public void setValorExames(Double valorExames) {
		this.valorExames = valorExames;
	}

	public String getIdSolicitacaoSalux() {
		return idSolicitacaoSalux;
	}

	public void setIdSolicitacaoSalux(String idSolicitacaoSalux) {
		this.idSolicitacaoSalux = idSolicitacaoSalux;
	}

	public Date getDataGuia() {
		return dataGuia;
	}

	public void setDataGuia(Date dataGuia) {
		this.dataGuia = dataGuia;
	}

	public String getSenhaChamada() {
		return senhaChamada;
	}

	public void setSenhaChamada(String senhaChamada) {
		this.senhaChamada = senhaChamada;
	}

	public String getPrescricao() {
		return prescricao;
	}

	public void setPrescricao(String prescricao) {
		this.prescricao = prescricao;
	}

	public String getNomePlano() {
		return nomePlano;
	}

	public void setNomePlano(String nomePlano) {
		this.nomePlano = nomePlano;
	}

	/**
	 * Null is turned into false. For example, setOrigemAgendamento(null) followed by
	 * getOrigemAgendamento() yields false, while TRUE is stored as given.
	 */
	public void setOrigemAgendamento(Boolean origemAgendamento) {
		if(origemAgendamento == null) {
			this.origemAgendamento = false;
		}else {
			this.origemAgendamento = origemAgendamento;
		}
	}

	public Date getDataEntregaPrevista() {
		return dataEntregaPrevista;
	}

	public void setDataEntregaPrevista(Date dataEntregaPrevista) {
		this.dataEntregaPrevista = dataEntregaPrevista;
	}

}
