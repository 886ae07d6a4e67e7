/*
 * Describes one row of the requisicao table as a mutable object whose fields are tagged with
 * annotations from evtevex.model.utils. Each mapped field pairs a Java attribute with a column
 * name. Further annotations mark the two-part primary key (filial plus codigo), the not-null
 * columns, the foreign-key references held as VO objects, and whether a Date column keeps a date
 * or a timestamp. Most setters store the value and then pass the Java field name to the inherited
 * addCampoAlterado. Fields marked @FieldTransient carry exam lists and multi-guide codes in memory
 * only. toVO builds a small RequisicaoVO from the key and a few references.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.AlaVO;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.UnidadeSaudeVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.PaisVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;
import evtevex.model.vo.cadastro.material.EmbalagemRecebidaVO;
import evtevex.model.vo.estoque.UnidadeMedidaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.OrcamentoVO;
import evtevex.model.vo.recepcao.RequisicaoMedicamentoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DataBaseTable(value = "requisicao")
public class RequisicaoBean extends AbstractThreadBean {

	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull()
	@DataBasePrimaryKey()
	@DataBaseForeignKey
	private FilialVO filial;
	/**
	 * Second half of the key. Unlike filial it is a plain Integer with no foreign-key mark. It is
	 * not generated here: callers set it through setCodigo.
	 */
	@DataBaseField(value = "req_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey()
	private Integer codigo;
	@DataBaseField(value = "sit_codigo")
	@DataBaseForeignKey
	private SituacaoVO situacao;
	/**
	 * coleta, destino and convenio follow the same VO-per-column pattern as situacao. None of them
	 * is filled or checked by the bean itself.
	 */
	@DataBaseField(value = "col_codigo")
	@DataBaseForeignKey
	private ColetaVO coleta;
	@DataBaseField(value = "des_codigo")
	@DataBaseForeignKey
	private DestinoVO destino;
	@DataBaseField(value = "con_codigo")
	@DataBaseForeignKey
	private ConvenioVO convenio;
	@DataBaseField(value = "med_crm")
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private MedicoVO medico;
	/**
	 * paciente is referenced by pac_codigo. The bean keeps its own idade, altura and peso columns
	 * and does not read them from this VO.
	 */
	@DataBaseField(value = "pac_codigo")
	@DataBaseForeignKey
	private PacienteVO paciente;
	@DataBaseField(value = "req_data")
	@FieldDate
	private Date data;
	@DataBaseField(value = "req_dtfatura")
	@FieldDate
	private Date dataFatura;
	@DataBaseField(value = "req_urgente")
	private Boolean urgente;
	@DataBaseField(value = "req_dataentregaprev")
	@FieldDate
	private Date dataPrevistaEntrega;
	/**
	 * Text columns such as dadosClinicos, notaCaixa and observacao are stored exactly as passed.
	 * The bean does no trimming, length check or null-to-empty conversion.
	 */
	@DataBaseField(value = "req_dclinicos")
	private String dadosClinicos;
	@DataBaseField(value = "req_notacaixa")
	private String notaCaixa;
	@DataBaseField(value = "req_obs")
	private String observacao;
	/**
	 * Monetary amounts here are Double, so they can be null and are subject to binary
	 * floating-point rounding. Only totalTaxa uses BigDecimal. Nothing in the bean relates total
	 * to totalPago, valorExames, valorMateriais or the surcharge and discount fields, so any
	 * arithmetic between them happens in calling code.
	 */
	@DataBaseField(value = "req_totpago")
	private Double totalPago;
	@DataBaseField(value = "req_total")
	private Double total;
	@DataBaseField(value = "req_horaentregaprev")
	@FieldTimeStamp
	private Date horaPrevistaEntrega;
	@DataBaseField(value = "req_horafatura")
	@FieldTimeStamp
	private Date horaFatura;
	@DataBaseField(value = "req_hora")
	@FieldTimeStamp
	private Date hora;
	/**
	 * gestante, dataUltimaMenstruacao and dataUltimaMenstruacaoNaoInformada are three independent
	 * columns. The bean keeps no consistency between them: for example, setting a date leaves the
	 * "not informed" flag as it was.
	 */
	@DataBaseField(value = "req_gestante")
	private Boolean gestante;
	@DataBaseField(value = "req_dum")
	@FieldDate
	private Date dataUltimaMenstruacao;
	@DataBaseField(value = "req_matricula")
	private String matricula;
	/**
	 * anoMes is free text. The bean neither derives it from data nor checks its format.
	 */
	@DataBaseField(value = "req_anomes")
	private String anoMes;
	/**
	 * idade is stored as given. It is not computed from the patient or from any date field.
	 */
	@DataBaseField(value = "req_idade")
	private Integer idade;
	@DataBaseField(value = "req_avisarpaciente")
	private Boolean avisarPaciente;
	/**
	 * senhaWeb is an ordinary String column. Its setter stores the value as passed, like any other
	 * text field.
	 */
	@DataBaseField(value = "req_senhaweb")
	private String senhaWeb;
	/**
	 * usuario is one of several UsuarioVO foreign keys, alongside usuarioAbertura,
	 * usuarioRecebeuGuia, usuarioConferenciaGuia, usuarioExclusao and usuarioGuiaRepasse. Each has
	 * its own usr_ column, and they are independent: setting one never fills another.
	 */
	@DataBaseField(value = "usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	@DataBaseField(value = "req_titular")
	private String titular;
	@DataBaseField(value = "req_altura")
	private Double altura;
	@DataBaseField(value = "req_peso")
	private Double peso;
	/**
	 * estacao is another single-code foreign key held as a VO.
	 */
	@DataBaseField(value = "est_codigo")
	@DataBaseForeignKey
	private EstacaoVO estacao;
	/**
	 * Surcharge and discount each have an amount column and a percentage column. No setter
	 * recomputes one from the other, so a caller that changes a percentage must also update the
	 * matching amount if both are meant to agree.
	 */
	@DataBaseField(value = "req_vlracrescimo")
	private Double valorAcrescimo;
	@DataBaseField(value = "req_acrescimo")
	private Double percentualAcrescimo;
	@DataBaseField(value = "req_vlrdesconto")
	private Double valorDesconto;
	@DataBaseField(value = "req_desconto")
	private Double percentualDesconto;
	@DataBaseField(value = "req_telacoleta")
	private Boolean telaColeta;
	/**
	 * dataRequisicao is its own column, separate from data (req_data). Both are date-only.
	 */
	@DataBaseField(value = "req_datarequisicao")
	@FieldDate
	private Date dataRequisicao;
	@DataBaseField(value = "req_vlrmateriais")
	private Double valorMateriais;
	@DataBaseField(value = "req_vlrexames")
	private Double valorExames;
	@DataBaseField(value = "usr_codabertura")
	@DataBaseForeignKey
	private UsuarioVO usuarioAbertura;
	/**
	 * neonato, like the other Boolean flags except origemAgendamento, starts as null rather than
	 * false. Callers testing it must allow for three states.
	 */
	@DataBaseField(value = "req_neonato")
	private Boolean neonato;
	/**
	 * validadeGuia is date-only, and guia and deveGuia beside it are independent columns. The bean
	 * does not check the guide against its expiry date.
	 */
	@DataBaseField(value = "req_validadeguia")
	@FieldDate
	private Date validadeGuia;
	@DataBaseField(value = "req_guia")
	private String guia;
	@DataBaseField(value = "req_tipoultpagamento")
	private String tipoUltimoPagamento;
	@DataBaseField(value = "req_deveguia")
	private Boolean deveGuia;
	/**
	 * filialCopia and codigoCopia have the same types as the primary key pair (FilialVO plus
	 * Integer), so together they can name a row with the same key shape. Only filialCopia is
	 * annotated as a foreign key.
	 */
	@DataBaseField(value = "fil_codcopia")
	@DataBaseForeignKey
	private FilialVO filialCopia;
	@DataBaseField(value = "req_codcopia")
	private Integer codigoCopia;
	/**
	 * ala is a foreign key, while leito and quarto further down are free text. The bean does not
	 * check them against each other.
	 */
	@DataBaseField(value = "ala_codigo")
	@DataBaseForeignKey
	private AlaVO ala;
	/**
	 * pais has a column, but setPais does not call addCampoAlterado.
	 */
	@DataBaseField(value = "pai_codigo")
	@DataBaseForeignKey
	private PaisVO pais;
	/**
	 * termoColetaAmostra, fornecedor, ordemCompra and certificadoOrigem are mapped columns. Their
	 * setters near the end of the class only assign the field.
	 */
	@DataBaseField(value = "req_tcaalimentos")
	private String termoColetaAmostra;	
	@DataBaseField(value = "req_fornecedorproduto")
	private String fornecedor;
	@DataBaseField(value = "req_ordemcompra")
	private String ordemCompra;
	@DataBaseField(value = "req_datacertificadoalimentos")
	private Date certificadoOrigem;
	@DataBaseField(value = "req_leito")
	private String leito;
	@DataBaseField(value = "req_quarto")
	private String quarto;
	/**
	 * codigoApoiado is a String while codigoApoio is an Integer, so comparing the two needs an
	 * explicit conversion.
	 */
	@DataBaseField(value = "req_codigoapoiado")
	private String codigoApoiado;
	@DataBaseField(value = "req_codigoapoio")
	private Integer codigoApoio;
	/**
	 * valorMinimo is a Double like the other amounts. The bean never compares total against it.
	 */
	@DataBaseField(value = "req_valorminimo")
	private Double valorMinimo;
	/**
	 * perguntas is a single String column. Any structure inside the text is up to the code that
	 * writes and reads it.
	 */
	@DataBaseField(value = "req_perguntas")
	private String perguntas;
	/**
	 * imprimirSeparado is a nullable Boolean with no default.
	 */
	@DataBaseField(value = "req_imprimirseparado")
	private Boolean imprimirSeparado;
	@DataBaseField(value = "req_datarecebeuguia")
	@FieldTimeStamp
	private Date dataRecebeuGuia;
	@DataBaseField(value = "usr_codrecebeuguia")
	@DataBaseForeignKey
	private UsuarioVO usuarioRecebeuGuia;
	@DataBaseField(value = "req_dumnaoinformado")
	private Boolean dataUltimaMenstruacaoNaoInformada;
	/**
	 * dataGuiaConferida and dataRecebeuGuia are timestamps, paired by name with
	 * usuarioConferenciaGuia and usuarioRecebeuGuia. The bean sets neither side when the other
	 * changes.
	 */
	@DataBaseField(value = "req_dataguiaconferida")
	@FieldTimeStamp
	private Date dataGuiaConferida;
	/**
	 * prontuario is plain text, kept on the requisition row itself.
	 */
	@DataBaseField(value = "req_prontuario")
	private String prontuario;
	/**
	 * codigoProduto maps cpl_codigo as a plain Integer with no foreign-key mark, so no VO is
	 * attached to it.
	 */
	@DataBaseField(value = "cpl_codigo")
	private Integer codigoProduto;
	@DataBaseField(value = "req_numerocertificadoalimentos")
	private String numeroCertificado;
	@DataBaseField(value = "req_descricaoproduto")
	private String descricaoProduto;
	@DataBaseField(value = "req_numeroregistroproduto")
	private String numeroRegistroProduto;
	@DataBaseField(value = "req_numeroloteproduto")
	private String numeroLoteProduto;
	@DataBaseField(value = "req_marcaproduto")
	private String marcaProduto;
	@DataBaseField(value = "req_lacreproduto")
	private String lacreProduto;
	@DataBaseField(value = "req_lacreprodutocontra")
	private String lacreProdutoContra;
	@DataBaseField(value = "req_lacreprodutocontraempresa")
	private String lacreProdutoContraEmpresa;
	@DataBaseField(value = "req_doctoreferenciaproduto")
	private String documentoReferenciaProduto;
	@DataBaseField(value = "req_sanitariasproduto")
	private String caracteristicasSanitariasProduto;
	@DataBaseField(value = "req_condicoesambproduto")
	private String condicoesAmbientaisProduto;
	@DataBaseField(value = "req_procedimentocoletaproduto")
	private String procedimentoColetaProduto;
	@DataBaseField(value = "req_tiporecebimentoproduto")
	private String tipoRecebimentoProduto;
	/**
	 * quantidadeAmostrasProduto holds whole numbers as Integer, while quantidadeUnidadeProduto is
	 * a Double that allows fractions.
	 */
	@DataBaseField(value = "req_qtdeamostraproduto")
	private Integer quantidadeAmostrasProduto;
	@DataBaseField(value = "req_qtdeunidadeproduto")
	private Double quantidadeUnidadeProduto;
	/**
	 * unidadeMedida is a foreign key to UnidadeMedidaVO via unm_codigo.
	 */
	@DataBaseField(value = "unm_codigo")
	@DataBaseForeignKey
	private UnidadeMedidaVO unidadeMedida;
	@DataBaseField(value = "req_partidaproduto")
	private String partidaProduto;
	@DataBaseField(value = "req_localcoletaproduto")
	private String localColetaProduto;
	@DataBaseField(value = "req_nrsolicitacaoproduto")
	private String numeroSolicitacaoProduto;
	/**
	 * Despite its name, dataValidadeProduto is a String column with no date annotation. The text
	 * the caller sets is stored unchanged and never parsed.
	 */
	@DataBaseField(value = "req_datavalidade")
	private String dataValidadeProduto;
	/**
	 * Every field in this Prp group is a String except anoPrpProduto, which is an Integer.
	 * horaInicioTurnoPrpProduto is also text, not a Date.
	 */
	@DataBaseField(value = "req_anoprpproduto")
	private Integer anoPrpProduto;
	@DataBaseField(value = "req_cicloprpproduto")
	private String cicloPrpProduto;
	@DataBaseField(value = "req_amostraprpproduto")
	private String amostraPrpProduto;
	@DataBaseField(value = "req_amostrasupprpproduto")
	private String amostraSuplementarPrpProduto;
	@DataBaseField(value = "req_horainicioturnoprpproduto")
	private String horaInicioTurnoPrpProduto;
	@DataBaseField(value = "req_turnoprpproduto")
	private String turnoPrpProduto;
	@DataBaseField(value = "req_linhaprpproduto")
	private String linhaPrpProduto;
	@DataBaseField(value = "req_volumeabateprpproduto")
	private String volumeAbatePrpProduto;
	@DataBaseField(value = "req_areaproduto")
	private String areaProduto;
	/**
	 * embalagem references an EmbalagemRecebidaVO through emb_codigo.
	 */
	@DataBaseField(value = "emb_codigo")
	@DataBaseForeignKey
	private EmbalagemRecebidaVO embalagem;
	@DataBaseField(value = "usr_codguiaconferida")
	@DataBaseForeignKey
	private UsuarioVO usuarioConferenciaGuia;
	/**
	 * dataFabricacao is likewise a String, so no date conversion applies to it.
	 */
	@DataBaseField(value = "req_datafabricacao")
	private String dataFabricacao;
	@DataBaseField(value = "req_temperaturacoletaproduto")
	private String temperaturaColetaProduto;
	@DataBaseField(value = "req_temperaturarecebimento")
	private String temperaturaRecebimentoProduto;
	/**
	 * Product collection and receipt each have a timestamp column here and a date-only column
	 * below. The temperatures above them are stored as text, not numbers.
	 */
	@DataBaseField(value = "req_horarecebimentoproduto")
	@FieldTimeStamp
	private Date horaRecebimentoProduto;
	@DataBaseField(value = "req_horacoletaproduto")
	@FieldTimeStamp
	private Date horaColetaProduto;
	@DataBaseField(value = "req_datacoletaproduto")
	@FieldDate
	private Date dataColetaProduto;
	@DataBaseField(value = "req_datarecebimentoproduto")
	@FieldDate
	private Date dataRecebimentoProduto;
	/**
	 * excluida, dataExclusao, usuarioExclusao and motivoExclusao are plain columns on this row.
	 * Setting excluida does not fill the timestamp, the user or the reason; each needs its own
	 * setter call.
	 */
	@DataBaseField(value = "req_excluida")
	private Boolean excluida;
	@DataBaseField(value = "req_dataexcluida")
	@FieldTimeStamp
	private Date dataExclusao;
	@DataBaseField(value = "usr_codexcluida")
	@DataBaseForeignKey
	private UsuarioVO usuarioExclusao;
	@DataBaseField(value = "req_nomeplano")
	private String nomePlano;
	@DataBaseField(value = "req_validadecarteira")
	@FieldDate
	private Date validadeCarteira;
	@DataBaseField(value = "req_motivoexclusao")
	private String motivoExclusao;
	/**
	 * unidadeSaude and complementoDestino are independent: the complement text is not derived from
	 * destino or the unit.
	 */
	@DataBaseField(value = "uns_codigo")
	@DataBaseForeignKey
	private UnidadeSaudeVO unidadeSaude;
	@DataBaseField(value = "req_complementodestino")
	private String complementoDestino;
	/**
	 * orcamento links to an OrcamentoVO through orc_codigo and, like most references, is nullable
	 * by annotation.
	 */
	@DataBaseField(value = "orc_codigo")
	@DataBaseForeignKey
	private OrcamentoVO orcamento;
	@DataBaseField(value = "req_guiaprincipal")
	private String guiaPrincipal;
	/**
	 * The repasse columns mirror convenio, guia, matricula, validadeGuia, deveGuia, nomePlano,
	 * validadeCarteira, dataRecebeuGuia, usuarioRecebeuGuia and guiaPrincipal as a second set.
	 * Each repasse field is set on its own and never copied from its counterpart.
	 */
	@DataBaseField(value = "con_codrepasse")
	@DataBaseForeignKey
	private ConvenioVO convenioRepasse;
	@DataBaseField(value = "req_guiarepasse")
	private String guiaRepasse;
	@DataBaseField(value = "req_matricularepasse")
	private String matriculaRepasse;
	@DataBaseField(value = "req_validadeguiarepasse")
	@FieldDate
	private Date validadeGuiaRepasse;
	@DataBaseField(value = "req_deveguiarepasse")
	private Boolean deveGuiaRepasse;
	@DataBaseField(value = "req_nomeplanorepasse")
	private String nomePlanoRepasse;
	@DataBaseField(value = "req_validadecarteirarepasse")
	@FieldDate
	private Date validadeCarteiraRepasse;
	@DataBaseField(value = "req_datarecebeuguiarepasse")
	@FieldTimeStamp
	private Date dataRecebeuGuiaRepasse;
	@DataBaseField(value = "usr_codguiarepasse")
	@DataBaseForeignKey
	private UsuarioVO usuarioGuiaRepasse;
	@DataBaseField(value = "req_guiaprincipalrepasse")
	private String guiaPrincipalRepasse;
	/**
	 * percentualMaterialBalcao is a stored percentage. Nothing in the bean applies it to
	 * valorMateriais.
	 */
	@DataBaseField(value = "req_percentualmaterialbalcao")
	private Double percentualMaterialBalcao;
	@DataBaseField(value = "req_integracaohospital")
	private String integracaoHospital;
	/**
	 * origemAgendamento is the only Boolean given a non-null start value, false, which the
	 * constructor assigns.
	 */
	@DataBaseField(value = "req_origemagendamento")
	private Boolean origemAgendamento;
	/**
	 * totalTaxa starts at BigDecimal.ZERO rather than null, so getTotalTaxa returns zero on a
	 * fresh bean. setTotalTaxa(null) can still make it null.
	 */
	@DataBaseField(value = "req_totaltaxa")
	private BigDecimal totalTaxa = BigDecimal.ZERO;
	/**
	 * programa has a column, but setPrograma only assigns the field.
	 */
	@DataBaseField(value = "req_programa")
	private String programa;
	@FieldTransient
	private List<ExameRequisicaoVO> exames;
	@FieldTransient
	private List<ExameRequisicaoVO> examesMultiguia;
	@FieldTransient
	private List<RequisicaoMedicamentoVO> medicamentos;
	/**
	 * requisicoesMultiguia is an in-memory array of Integer codes, null by default. The getter
	 * returns the same array object, so changes to its elements are seen through the bean.
	 */
	@FieldTransient
	private Integer[] requisicoesMultiguia = null;
	/**
	 * categoria maps pal_codigo as a plain Integer with no foreign-key mark, even though it is
	 * declared after the transient fields.
	 */
	@DataBaseField(value = "pal_codigo")
	private Integer categoria;
	
	public Integer getCategoria() {
		return categoria;
	}

	/**
	 * Only assigns the field. No addCampoAlterado call is made here.
	 */
	public void setCategoria(Integer categoria) {
		this.categoria = categoria;
	}

	public BigDecimal getTotalTaxa() {
		return totalTaxa;
	}

	/**
	 * Only assigns the value, and accepts null, which replaces the zero default.
	 */
	public void setTotalTaxa(BigDecimal totalTaxa) {
		this.totalTaxa = totalTaxa;
	}

	/**
	 * The constructor assigns origemAgendamento directly instead of calling setOrigemAgendamento,
	 * so addCampoAlterado is not called for this starting value.
	 */
	public RequisicaoBean() {
		origemAgendamento = false;
	}

	public Integer[] getRequisicoesMultiguia() {
		return requisicoesMultiguia;
	}

	/**
	 * Stores the caller's array reference without copying it and without calling addCampoAlterado.
	 */
	public void setRequisicoesMultiguia(Integer[] requisicoesMultiguia) {
		this.requisicoesMultiguia = requisicoesMultiguia;
	}

	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * Tracked setters follow one pattern: store the value, then call the inherited
	 * addCampoAlterado with the Java field name, for example "filial" rather than the column
	 * "fil_codigo". Nothing ties the string to the field at compile time, so a rename must update
	 * both. The call happens even for null or for a value equal to the old one.
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * Changing codigo alters half of the primary key, yet it is recorded through
	 * addCampoAlterado("codigo") like any other field.
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public SituacaoVO getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoVO situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}

	public ColetaVO getColeta() {
		return coleta;
	}

	public void setColeta(ColetaVO coleta) {
		this.coleta = coleta;
		addCampoAlterado("coleta");
	}

	public DestinoVO getDestino() {
		return destino;
	}

	public void setDestino(DestinoVO destino) {
		this.destino = destino;
		addCampoAlterado("destino");
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		addCampoAlterado("convenio");
	}

	public MedicoVO getMedico() {
		return medico;
	}

	public void setMedico(MedicoVO medico) {
		this.medico = medico;
		addCampoAlterado("medico");
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
		addCampoAlterado("paciente");
	}

	public Date getData() {
		return data;
	}

	/**
	 * Example of the naming rule: setData passes "data" while the column is req_data, and
	 * setDataFatura passes "dataFatura" for req_dtfatura.
	 */
	public void setData(Date data) {
		this.data = data;
		addCampoAlterado("data");
	}

	public Date getDataFatura() {
		return dataFatura;
	}

	public void setDataFatura(Date dataFatura) {
		this.dataFatura = dataFatura;
		addCampoAlterado("dataFatura");
	}

	public Boolean getUrgente() {
		return urgente;
	}

	public void setUrgente(Boolean urgente) {
		this.urgente = urgente;
		addCampoAlterado("urgente");
	}

	public Date getDataPrevistaEntrega() {
		return dataPrevistaEntrega;
	}

	public void setDataPrevistaEntrega(Date dataPrevistaEntrega) {
		this.dataPrevistaEntrega = dataPrevistaEntrega;
		addCampoAlterado("dataPrevistaEntrega");
	}

	public String getDadosClinicos() {
		return dadosClinicos;
	}

	public void setDadosClinicos(String dadosClinicos) {
		this.dadosClinicos = dadosClinicos;
		addCampoAlterado("dadosClinicos");
	}

	public String getNotaCaixa() {
		return notaCaixa;
	}

	public void setNotaCaixa(String notaCaixa) {
		this.notaCaixa = notaCaixa;
		addCampoAlterado("notaCaixa");
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
		addCampoAlterado("observacao");
	}

	public Double getTotalPago() {
		return totalPago;
	}

	public void setTotalPago(Double totalPago) {
		this.totalPago = totalPago;
		addCampoAlterado("totalPago");
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
		addCampoAlterado("total");
	}

	public Date getHoraPrevistaEntrega() {
		return horaPrevistaEntrega;
	}

	public void setHoraPrevistaEntrega(Date horaPrevistaEntrega) {
		this.horaPrevistaEntrega = horaPrevistaEntrega;
		addCampoAlterado("horaPrevistaEntrega");
	}

	public Date getHoraFatura() {
		return horaFatura;
	}

	public void setHoraFatura(Date horaFatura) {
		this.horaFatura = horaFatura;
		addCampoAlterado("horaFatura");
	}

	public Date getHora() {
		return hora;
	}

	public void setHora(Date hora) {
		this.hora = hora;
		addCampoAlterado("hora");
	}

	public Boolean getGestante() {
		return gestante;
	}

	public void setGestante(Boolean gestante) {
		this.gestante = gestante;
		addCampoAlterado("gestante");
	}

	public Date getDataUltimaMenstruacao() {
		return dataUltimaMenstruacao;
	}

	public void setDataUltimaMenstruacao(Date dataUltimaMenstruacao) {
		this.dataUltimaMenstruacao = dataUltimaMenstruacao;
		addCampoAlterado("dataUltimaMenstruacao");
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
		addCampoAlterado("matricula");
	}

	public String getAnoMes() {
		return anoMes;
	}

	public void setAnoMes(String anoMes) {
		this.anoMes = anoMes;
		addCampoAlterado("anoMes");
	}

	public Integer getIdade() {
		return idade;
	}

	public void setIdade(Integer idade) {
		this.idade = idade;
		addCampoAlterado("idade");
	}

	public Boolean getAvisarPaciente() {
		return avisarPaciente;
	}

	public void setAvisarPaciente(Boolean avisarPaciente) {
		this.avisarPaciente = avisarPaciente;
		addCampoAlterado("avisarPaciente");
	}

	public String getSenhaWeb() {
		return senhaWeb;
	}

	public void setSenhaWeb(String senhaWeb) {
		this.senhaWeb = senhaWeb;
		addCampoAlterado("senhaWeb");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}

	public String getTitular() {
		return titular;
	}

	public void setTitular(String titular) {
		this.titular = titular;
		addCampoAlterado("titular");
	}

	public Double getAltura() {
		return altura;
	}

	public void setAltura(Double altura) {
		this.altura = altura;
		addCampoAlterado("altura");
	}

	public Double getPeso() {
		return peso;
	}

	public void setPeso(Double peso) {
		this.peso = peso;
		addCampoAlterado("peso");
	}

	public EstacaoVO getEstacao() {
		return estacao;
	}

	public void setEstacao(EstacaoVO estacao) {
		this.estacao = estacao;
		addCampoAlterado("estacao");
	}

	public Double getValorAcrescimo() {
		return valorAcrescimo;
	}

	public void setValorAcrescimo(Double valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
		addCampoAlterado("valorAcrescimo");
	}

	public Double getPercentualAcrescimo() {
		return percentualAcrescimo;
	}

	public void setPercentualAcrescimo(Double percentualAcrescimo) {
		this.percentualAcrescimo = percentualAcrescimo;
		addCampoAlterado("percentualAcrescimo");
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
		addCampoAlterado("valorDesconto");
	}

	public Double getPercentualDesconto() {
		return percentualDesconto;
	}

	public void setPercentualDesconto(Double percentualDesconto) {
		this.percentualDesconto = percentualDesconto;
		addCampoAlterado("percentualDesconto");
	}

	public Boolean getTelaColeta() {
		return telaColeta;
	}

	public void setTelaColeta(Boolean telaColeta) {
		this.telaColeta = telaColeta;
		addCampoAlterado("telaColeta");
	}

	public Date getDataRequisicao() {
		return dataRequisicao;
	}

	public void setDataRequisicao(Date dataRequisicao) {
		this.dataRequisicao = dataRequisicao;
		addCampoAlterado("dataRequisicao");
	}

	public Double getValorMateriais() {
		return valorMateriais;
	}

	public void setValorMateriais(Double valorMateriais) {
		this.valorMateriais = valorMateriais;
		addCampoAlterado("valorMateriais");
	}

	public Double getValorExames() {
		return valorExames;
	}

	public void setValorExames(Double valorExames) {
		this.valorExames = valorExames;
		addCampoAlterado("valorExames");
	}

	public UsuarioVO getUsuarioAbertura() {
		return usuarioAbertura;
	}

	public void setUsuarioAbertura(UsuarioVO usuarioAbertura) {
		this.usuarioAbertura = usuarioAbertura;
		addCampoAlterado("usuarioAbertura");
	}

	public Boolean getNeonato() {
		return neonato;
	}

	public void setNeonato(Boolean neonato) {
		this.neonato = neonato;
		addCampoAlterado("neonato");
	}

	public Date getValidadeGuia() {
		return validadeGuia;
	}

	public void setValidadeGuia(Date validadeGuia) {
		this.validadeGuia = validadeGuia;
		addCampoAlterado("validadeGuia");
	}

	public String getGuia() {
		return guia;
	}

	public void setGuia(String guia) {
		this.guia = guia;
		addCampoAlterado("guia");
	}

	public String getTipoUltimoPagamento() {
		return tipoUltimoPagamento;
	}

	public void setTipoUltimoPagamento(String tipoUltimoPagamento) {
		this.tipoUltimoPagamento = tipoUltimoPagamento;
		addCampoAlterado("tipoUltimoPagamento");

	}

	public Boolean getDeveGuia() {
		return deveGuia;
	}

	public void setDeveGuia(Boolean deveGuia) {
		this.deveGuia = deveGuia;
		addCampoAlterado("deveGuia");
	}

	public FilialVO getFilialCopia() {
		return filialCopia;
	}

	public void setFilialCopia(FilialVO filialCopia) {
		this.filialCopia = filialCopia;
		addCampoAlterado("filialCopia");
	}

	public Integer getCodigoCopia() {
		return codigoCopia;
	}

	public void setCodigoCopia(Integer codigoCopia) {
		this.codigoCopia = codigoCopia;
		addCampoAlterado("codigoCopia");
	}

	public AlaVO getAla() {
		return ala;
	}

	public void setAla(AlaVO ala) {
		this.ala = ala;
		addCampoAlterado("ala");
	}

	public String getLeito() {
		return leito;
	}

	public void setLeito(String leito) {
		this.leito = leito;
		addCampoAlterado("leito");
	}

	public String getQuarto() {
		return quarto;
	}

	public void setQuarto(String quarto) {
		this.quarto = quarto;
		addCampoAlterado("quarto");
	}

	public String getCodigoApoiado() {
		return codigoApoiado;
	}

	public void setCodigoApoiado(String codigoApoiado) {
		this.codigoApoiado = codigoApoiado;
		addCampoAlterado("codigoApoiado");
	}

	public Integer getCodigoApoio() {
		return codigoApoio;
	}

	public void setCodigoApoio(Integer codigoApoio) {
		this.codigoApoio = codigoApoio;
		addCampoAlterado("codigoApoio");
	}

	public Double getValorMinimo() {
		return valorMinimo;
	}

	public void setValorMinimo(Double valorMinimo) {
		this.valorMinimo = valorMinimo;
		addCampoAlterado("valorMinimo");
	}

	public String getPerguntas() {
		return perguntas;
	}

	public void setPerguntas(String perguntas) {
		this.perguntas = perguntas;
		addCampoAlterado("perguntas");
	}

	public Boolean getImprimirSeparado() {
		return imprimirSeparado;
	}

	public void setImprimirSeparado(Boolean imprimirSeparado) {
		this.imprimirSeparado = imprimirSeparado;
		addCampoAlterado("imprimirSeparado");
	}

	public Date getDataRecebeuGuia() {
		return dataRecebeuGuia;
	}

	public void setDataRecebeuGuia(Date dataRecebeuGuia) {
		this.dataRecebeuGuia = dataRecebeuGuia;
		addCampoAlterado("dataRecebeuGuia");
	}

	public UsuarioVO getUsuarioRecebeuGuia() {
		return usuarioRecebeuGuia;
	}

	public void setUsuarioRecebeuGuia(UsuarioVO usuarioRecebeuGuia) {
		this.usuarioRecebeuGuia = usuarioRecebeuGuia;
		addCampoAlterado("usuarioRecebeuGuia");
	}

	public Boolean getDataUltimaMenstruacaoNaoInformada() {
		return dataUltimaMenstruacaoNaoInformada;
	}

	public void setDataUltimaMenstruacaoNaoInformada(Boolean dataUltimaMenstruacaoNaoInformada) {
		this.dataUltimaMenstruacaoNaoInformada = dataUltimaMenstruacaoNaoInformada;
		addCampoAlterado("dataUltimaMenstruacaoNaoInformada");
	}

	public Date getDataGuiaConferida() {
		return dataGuiaConferida;
	}

	public void setDataGuiaConferida(Date dataGuiaConferida) {
		this.dataGuiaConferida = dataGuiaConferida;
		addCampoAlterado("dataGuiaConferida");
	}

	public String getProntuario() {
		return prontuario;
	}

	public void setProntuario(String prontuario) {
		this.prontuario = prontuario;
		addCampoAlterado("prontuario");
	}

	public String getDescricaoProduto() {
		return descricaoProduto;
	}

	public void setDescricaoProduto(String descricaoProduto) {
		this.descricaoProduto = descricaoProduto;
		addCampoAlterado("descricaoProduto");
	}

	public String getNumeroRegistroProduto() {
		return numeroRegistroProduto;
	}

	public void setNumeroRegistroProduto(String numeroRegistroProduto) {
		this.numeroRegistroProduto = numeroRegistroProduto;
		addCampoAlterado("numeroRegistroProduto");
	}

	public String getNumeroLoteProduto() {
		return numeroLoteProduto;
	}

	public void setNumeroLoteProduto(String numeroLoteProduto) {
		this.numeroLoteProduto = numeroLoteProduto;
		addCampoAlterado("numeroLoteProduto");
	}

	public String getMarcaProduto() {
		return marcaProduto;
	}

	public void setMarcaProduto(String marcaProduto) {
		this.marcaProduto = marcaProduto;
		addCampoAlterado("marcaProduto");
	}

	public String getLacreProduto() {
		return lacreProduto;
	}

	public void setLacreProduto(String lacreProduto) {
		this.lacreProduto = lacreProduto;
		addCampoAlterado("lacreProduto");
	}

	public String getLacreProdutoContra() {
		return lacreProdutoContra;
	}

	public void setLacreProdutoContra(String lacreProdutoContra) {
		this.lacreProdutoContra = lacreProdutoContra;
		addCampoAlterado("lacreProdutoContra");
	}

	public String getLacreProdutoContraEmpresa() {
		return lacreProdutoContraEmpresa;
	}

	public void setLacreProdutoContraEmpresa(String lacreProdutoContraEmpresa) {
		this.lacreProdutoContraEmpresa = lacreProdutoContraEmpresa;
		addCampoAlterado("lacreProdutoContraEmpresa");
	}

	public String getDocumentoReferenciaProduto() {
		return documentoReferenciaProduto;
	}

	public void setDocumentoReferenciaProduto(String documentoReferenciaProduto) {
		this.documentoReferenciaProduto = documentoReferenciaProduto;
		addCampoAlterado("documentoReferenciaProduto");
	}

	public String getCaracteristicasSanitariasProduto() {
		return caracteristicasSanitariasProduto;
	}

	public void setCaracteristicasSanitariasProduto(String caracteristicasSanitariasProduto) {
		this.caracteristicasSanitariasProduto = caracteristicasSanitariasProduto;
		addCampoAlterado("caracteristicasSanitariasProduto");
	}

	public String getCondicoesAmbientaisProduto() {
		return condicoesAmbientaisProduto;
	}

	public void setCondicoesAmbientaisProduto(String condicoesAmbientaisProduto) {
		this.condicoesAmbientaisProduto = condicoesAmbientaisProduto;
		addCampoAlterado("condicoesAmbientaisProduto");
	}

	public String getProcedimentoColetaProduto() {
		return procedimentoColetaProduto;
	}

	public void setProcedimentoColetaProduto(String procedimentoColetaProduto) {
		this.procedimentoColetaProduto = procedimentoColetaProduto;
		addCampoAlterado("procedimentoColetaProduto");
	}

	public String getTipoRecebimentoProduto() {
		return tipoRecebimentoProduto;
	}

	public void setTipoRecebimentoProduto(String tipoRecebimentoProduto) {
		this.tipoRecebimentoProduto = tipoRecebimentoProduto;
		addCampoAlterado("tipoRecebimentoProduto");
	}

	public Integer getQuantidadeAmostrasProduto() {
		return quantidadeAmostrasProduto;
	}

	public void setQuantidadeAmostrasProduto(Integer quantidadeAmostrasProduto) {
		this.quantidadeAmostrasProduto = quantidadeAmostrasProduto;
		addCampoAlterado("quantidadeAmostrasProduto");
	}

	public Double getQuantidadeUnidadeProduto() {
		return quantidadeUnidadeProduto;
	}

	public void setQuantidadeUnidadeProduto(Double quantidadeUnidadeProduto) {
		this.quantidadeUnidadeProduto = quantidadeUnidadeProduto;
		addCampoAlterado("quantidadeUnidadeProduto");
	}

	public UnidadeMedidaVO getUnidadeMedida() {
		return unidadeMedida;
	}

	public void setUnidadeMedida(UnidadeMedidaVO unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
		addCampoAlterado("unidadeMedida");
	}

	public String getPartidaProduto() {
		return partidaProduto;
	}

	public void setPartidaProduto(String partidaProduto) {
		this.partidaProduto = partidaProduto;
		addCampoAlterado("partidaProduto");
	}

	public String getLocalColetaProduto() {
		return localColetaProduto;
	}

	public void setLocalColetaProduto(String localColetaProduto) {
		this.localColetaProduto = localColetaProduto;
		addCampoAlterado("localColetaProduto");
	}

	public String getNumeroSolicitacaoProduto() {
		return numeroSolicitacaoProduto;
	}

	public void setNumeroSolicitacaoProduto(String numeroSolicitacaoProduto) {
		this.numeroSolicitacaoProduto = numeroSolicitacaoProduto;
		addCampoAlterado("numeroSolicitacaoProduto");
	}

	public String getDataValidadeProduto() {
		return dataValidadeProduto;
	}

	public void setDataValidadeProduto(String dataValidadeProduto) {
		this.dataValidadeProduto = dataValidadeProduto;
		addCampoAlterado("dataValidadeProduto");
	}

	public Integer getAnoPrpProduto() {
		return anoPrpProduto;
	}

	public void setAnoPrpProduto(Integer anoPrpProduto) {
		this.anoPrpProduto = anoPrpProduto;
		addCampoAlterado("anoPrpProduto");
	}

	public String getCicloPrpProduto() {
		return cicloPrpProduto;
	}

	public void setCicloPrpProduto(String cicloPrpProduto) {
		this.cicloPrpProduto = cicloPrpProduto;
		addCampoAlterado("cicloPrpProduto");
	}

	public String getAmostraPrpProduto() {
		return amostraPrpProduto;
	}

	public void setAmostraPrpProduto(String amostraPrpProduto) {
		this.amostraPrpProduto = amostraPrpProduto;
		addCampoAlterado("amostraPrpProduto");
	}

	public String getAmostraSuplementarPrpProduto() {
		return amostraSuplementarPrpProduto;
	}

	public void setAmostraSuplementarPrpProduto(String amostraSuplementarPrpProduto) {
		this.amostraSuplementarPrpProduto = amostraSuplementarPrpProduto;
		addCampoAlterado("amostraSuplementarPrpProduto");
	}

	public String getHoraInicioTurnoPrpProduto() {
		return horaInicioTurnoPrpProduto;
	}

	public void setHoraInicioTurnoPrpProduto(String horaInicioTurnoPrpProduto) {

		this.horaInicioTurnoPrpProduto = horaInicioTurnoPrpProduto;
		addCampoAlterado("horaInicioTurnoPrpProduto");
	}

	public String getTurnoPrpProduto() {
		return turnoPrpProduto;
	}

	public void setTurnoPrpProduto(String turnoPrpProduto) {
		this.turnoPrpProduto = turnoPrpProduto;
		addCampoAlterado("turnoPrpProduto");
	}

	public String getLinhaPrpProduto() {
		return linhaPrpProduto;
	}

	public void setLinhaPrpProduto(String linhaPrpProduto) {
		this.linhaPrpProduto = linhaPrpProduto;
		addCampoAlterado("linhaPrpProduto");
	}

	public String getVolumeAbatePrpProduto() {
		return volumeAbatePrpProduto;
	}

	public void setVolumeAbatePrpProduto(String volumeAbatePrpProduto) {
		this.volumeAbatePrpProduto = volumeAbatePrpProduto;
		addCampoAlterado("volumeAbatePrpProduto");
	}

	public String getAreaProduto() {
		return areaProduto;
	}

	public void setAreaProduto(String areaProduto) {
		this.areaProduto = areaProduto;
		addCampoAlterado("areaProduto");
	}

	public EmbalagemRecebidaVO getEmbalagem() {
		return embalagem;
	}

	public void setEmbalagem(EmbalagemRecebidaVO embalagem) {
		this.embalagem = embalagem;
		addCampoAlterado("embalagem");
	}

	public UsuarioVO getUsuarioConferenciaGuia() {
		return usuarioConferenciaGuia;
	}

	public void setUsuarioConferenciaGuia(UsuarioVO usuarioConferenciaGuia) {
		this.usuarioConferenciaGuia = usuarioConferenciaGuia;
		addCampoAlterado("usuarioConferenciaGuia");
	}

	public String getDataFabricacao() {
		return dataFabricacao;
	}

	public void setDataFabricacao(String dataFabricacao) {
		this.dataFabricacao = dataFabricacao;
		addCampoAlterado("dataFabricacao");
	}

	public String getTemperaturaColetaProduto() {
		return temperaturaColetaProduto;
	}

	public void setTemperaturaColetaProduto(String temperaturaColetaProduto) {
		this.temperaturaColetaProduto = temperaturaColetaProduto;
		addCampoAlterado("temperaturaColetaProduto");
	}

	public String getTemperaturaRecebimentoProduto() {
		return temperaturaRecebimentoProduto;
	}

	public void setTemperaturaRecebimentoProduto(String temperaturaRecebimentoProduto) {
		this.temperaturaRecebimentoProduto = temperaturaRecebimentoProduto;
		addCampoAlterado("temperaturaRecebimentoProduto");
	}

	public Date getHoraRecebimentoProduto() {
		return horaRecebimentoProduto;
	}

	public void setHoraRecebimentoProduto(Date horaRecebimentoProduto) {
		this.horaRecebimentoProduto = horaRecebimentoProduto;
		addCampoAlterado("horaRecebimentoProduto");
	}

	public Date getHoraColetaProduto() {
		return horaColetaProduto;
	}

	public void setHoraColetaProduto(Date horaColetaProduto) {
		this.horaColetaProduto = horaColetaProduto;
		addCampoAlterado("horaColetaProduto");
	}

	public Date getDataColetaProduto() {
		return dataColetaProduto;
	}

	public void setDataColetaProduto(Date dataColetaProduto) {
		this.dataColetaProduto = dataColetaProduto;
		addCampoAlterado("dataColetaProduto");
	}

	public Date getDataRecebimentoProduto() {
		return dataRecebimentoProduto;
	}

	public void setDataRecebimentoProduto(Date dataRecebimentoProduto) {
		this.dataRecebimentoProduto = dataRecebimentoProduto;
		addCampoAlterado("dataRecebimentoProduto");
	}

	public Boolean getExcluida() {
		return excluida;
	}

	public void setExcluida(Boolean excluida) {
		this.excluida = excluida;
		addCampoAlterado("excluida");
	}

	public Date getDataExclusao() {
		return dataExclusao;
	}

	public void setDataExclusao(Date dataExclusao) {
		this.dataExclusao = dataExclusao;
		addCampoAlterado("dataExclusao");
	}

	public UsuarioVO getUsuarioExclusao() {
		return usuarioExclusao;
	}

	public void setUsuarioExclusao(UsuarioVO usuarioExclusao) {
		this.usuarioExclusao = usuarioExclusao;
		addCampoAlterado("usuarioExclusao");
	}

	public String getNomePlano() {
		return nomePlano;
	}

	public void setNomePlano(String nomePlano) {
		this.nomePlano = nomePlano;
		addCampoAlterado("nomePlano");
	}

	public Date getValidadeCarteira() {
		return validadeCarteira;
	}

	public void setValidadeCarteira(Date validadeCarteira) {
		this.validadeCarteira = validadeCarteira;
		addCampoAlterado("validadeCarteira");
	}

	public String getMotivoExclusao() {
		return motivoExclusao;
	}

	public void setMotivoExclusao(String motivoExclusao) {
		this.motivoExclusao = motivoExclusao;
		addCampoAlterado("motivoExclusao");
	}

	public UnidadeSaudeVO getUnidadeSaude() {
		return unidadeSaude;
	}

	public void setUnidadeSaude(UnidadeSaudeVO unidadeSaude) {
		this.unidadeSaude = unidadeSaude;
		addCampoAlterado("unidadeSaude");
	}

	public String getComplementoDestino() {
		return complementoDestino;
	}

	public void setComplementoDestino(String complementoDestino) {
		this.complementoDestino = complementoDestino;
		addCampoAlterado("complementoDestino");
	}

	public OrcamentoVO getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(OrcamentoVO orcamento) {
		this.orcamento = orcamento;
		addCampoAlterado("orcamento");
	}

	public String getGuiaPrincipal() {
		return guiaPrincipal;
	}

	public void setGuiaPrincipal(String guiaPrincipal) {
		this.guiaPrincipal = guiaPrincipal;
		addCampoAlterado("guiaPrincipal");
	}

	public ConvenioVO getConvenioRepasse() {
		return convenioRepasse;
	}

	public void setConvenioRepasse(ConvenioVO convenioRepasse) {
		this.convenioRepasse = convenioRepasse;
		addCampoAlterado("convenioRepasse");
	}

	public String getGuiaRepasse() {
		return guiaRepasse;
	}

	public void setGuiaRepasse(String guiaRepasse) {
		this.guiaRepasse = guiaRepasse;
		addCampoAlterado("guiaRepasse");
	}

	public String getMatriculaRepasse() {
		return matriculaRepasse;
	}

	public void setMatriculaRepasse(String matriculaRepasse) {
		this.matriculaRepasse = matriculaRepasse;
		addCampoAlterado("matriculaRepasse");
	}

	public Date getValidadeGuiaRepasse() {
		return validadeGuiaRepasse;
	}

	public void setValidadeGuiaRepasse(Date validadeGuiaRepasse) {
		this.validadeGuiaRepasse = validadeGuiaRepasse;
		addCampoAlterado("validadeGuiaRepasse");
	}

	public Boolean getDeveGuiaRepasse() {
		return deveGuiaRepasse;
	}

	public void setDeveGuiaRepasse(Boolean deveGuiaRepasse) {
		this.deveGuiaRepasse = deveGuiaRepasse;
		addCampoAlterado("deveGuiaRepasse");
	}

	public String getNomePlanoRepasse() {
		return nomePlanoRepasse;
	}

	public void setNomePlanoRepasse(String nomePlanoRepasse) {
		this.nomePlanoRepasse = nomePlanoRepasse;
		addCampoAlterado("nomePlanoRepasse");
	}

	public Date getValidadeCarteiraRepasse() {
		return validadeCarteiraRepasse;
	}

	public void setValidadeCarteiraRepasse(Date validadeCarteiraRepasse) {
		this.validadeCarteiraRepasse = validadeCarteiraRepasse;
		addCampoAlterado("validadeCarteiraRepasse");
	}

	public Date getDataRecebeuGuiaRepasse() {
		return dataRecebeuGuiaRepasse;
	}

	public void setDataRecebeuGuiaRepasse(Date dataRecebeuGuiaRepasse) {
		this.dataRecebeuGuiaRepasse = dataRecebeuGuiaRepasse;
		addCampoAlterado("dataRecebeuGuiaRepasse");
	}

	public UsuarioVO getUsuarioGuiaRepasse() {
		return usuarioGuiaRepasse;
	}

	public void setUsuarioGuiaRepasse(UsuarioVO usuarioGuiaRepasse) {
		this.usuarioGuiaRepasse = usuarioGuiaRepasse;
		addCampoAlterado("usuarioGuiaRepasse");
	}

	public String getGuiaPrincipalRepasse() {
		return guiaPrincipalRepasse;
	}

	public void setGuiaPrincipalRepasse(String guiaPrincipalRepasse) {
		this.guiaPrincipalRepasse = guiaPrincipalRepasse;
		addCampoAlterado("guiaPrincipalRepasse");
	}

	public Double getPercentualMaterialBalcao() {
		return percentualMaterialBalcao;
	}

	public void setPercentualMaterialBalcao(Double percentualMaterialBalcao) {
		this.percentualMaterialBalcao = percentualMaterialBalcao;
		addCampoAlterado("percentualMaterialBalcao");
	}

	public String getIntegracaoHospital() {
		return integracaoHospital;
	}

	public void setIntegracaoHospital(String integracaoHospital) {
		this.integracaoHospital = integracaoHospital;
		addCampoAlterado("integracaoHospital");
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to or removing from it changes the
	 * bean's list.
	 */
	public List<ExameRequisicaoVO> getExames() {
		return exames;
	}

	/**
	 * Accepts only ArrayList even though the field and getter use List, so a caller holding
	 * another List implementation must wrap it first. The reference is stored as given, and
	 * addCampoAlterado is not called.
	 */
	public void setExames(ArrayList<ExameRequisicaoVO> exames) {
		this.exames = exames;
	}

	public List<ExameRequisicaoVO> getExamesMultiguia() {
		return examesMultiguia;
	}

	/**
	 * Same as setExames: the parameter must be an ArrayList, the reference is kept, and no change
	 * is recorded.
	 */
	public void setExamesMultiguia(ArrayList<ExameRequisicaoVO> examesMultiguia) {
		this.examesMultiguia = examesMultiguia;
	}

	/**
	 * Builds a RequisicaoVO, which must be a subtype of AbstractThreadBean to satisfy the return
	 * type. Only six values are passed on: the key pair filial and codigo, plus convenio,
	 * paciente, medico and destino. Every other field, including situacao, the totals, the dates
	 * and the transient lists, is left at whatever a new RequisicaoVO holds.
	 */
	@Override
	public AbstractThreadBean toVO() {
		RequisicaoVO req = new RequisicaoVO();
		req.setFilial(filial);
		req.setConvenio(convenio);
		req.setCodigo(codigo);
		req.setPaciente(paciente);
		req.setMedico(medico);
		req.setDestino(destino);
		return req;

	}

	/**
	 * Returns false on a new bean because of the constructor, unlike the other Boolean getters,
	 * which return null until set.
	 */
	public Boolean getOrigemAgendamento() {
		return origemAgendamento;
	}

	/**
	 * Unlike the constructor's direct assignment, this setter records the change through
	 * addCampoAlterado.
	 */
	public void setOrigemAgendamento(Boolean origemAgendamento) {
		this.origemAgendamento = origemAgendamento;
		addCampoAlterado("origemAgendamento");

	}

	public PaisVO getPais() {
		return pais;
	}

	/**
	 * From setPais to the end of the class, each setter only assigns its field without calling
	 * addCampoAlterado. This is so even though pais, termoColetaAmostra, fornecedor, ordemCompra,
	 * certificadoOrigem, codigoProduto, numeroCertificado and programa all have columns.
	 */
	public void setPais(PaisVO pais) {
		this.pais = pais;
	}

	public String getTermoColetaAmostra() {
		return termoColetaAmostra;
	}

	public void setTermoColetaAmostra(String termoColetaAmostra) {
		this.termoColetaAmostra = termoColetaAmostra;
	}

	public String getFornecedor() {
		return fornecedor;
	}

	public void setFornecedor(String fornecedor) {
		this.fornecedor = fornecedor;
	}

	public String getOrdemCompra() {
		return ordemCompra;
	}

	public void setOrdemCompra(String ordemCompra) {
		this.ordemCompra = ordemCompra;
	}

	public Date getCertificadoOrigem() {
		return certificadoOrigem;
	}

	public void setCertificadoOrigem(Date certificadoOrigem) {
		this.certificadoOrigem = certificadoOrigem;
	}

	/**
	 * codigoProduto is returned as the plain Integer stored in cpl_codigo, and may be null.
	 */
	public Integer getCodigoProduto() {
		return codigoProduto;
	}

	public void setCodigoProduto(Integer codigoProduto) {
		this.codigoProduto = codigoProduto;
	}

	public String getNumeroCertificado() {
		return numeroCertificado;
	}

	public void setNumeroCertificado(String numeroCertificado) {
		this.numeroCertificado = numeroCertificado;
	}

	public String getPrograma() {
		return programa;
	}

	public void setPrograma(String programa) {
		this.programa = programa;
	}

	

}
