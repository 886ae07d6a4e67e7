/*
 * Holds one invoice record for the "notafiscal" table. The annotations map each persisted field to
 * a column and mark keys, foreign keys and not-null columns. Nearly every setter of a persisted
 * field assigns the value and then passes the property name to the inherited addCampoAlterado. The
 * transient fields hold related data in memory: the service line, installments, invoice links,
 * materials and a series-change flag. getBaseCalculo, getValorDeducoes and getValorLiquido turn
 * the subtotal into BigDecimal amounts, using the scale and rounding from ParametrosGerais. toVO
 * copies a small subset of the fields into a NotaFiscalVO.
 */
package evtevex.model.bean.financeiro;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisNFSe;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.estoque.CfopVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

@DataBaseTable(value="notafiscal")
public class NotaFiscalBean extends AbstractThreadBean implements DadosEspeciaisNFSe {
	/**
	 * First half of the composite key. With codigo it identifies the row, and both must be
	 * non-null.
	 */
	@DataBaseField(value = "fil_codigo") @DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private FilialVO filial;	
	/**
	 * Required series reference. The transient serieAlterada and rpsDaSerieAlterada at the end of
	 * the class travel with it in memory.
	 */
	@DataBaseField(value = "ser_codigo") @DataBaseFieldNotNull @DataBaseForeignKey @DataBaseMultipleKey
	private SeriesVO serie;
	/**
	 * The user on the record is required. The print, cancel and financial-authorisation users that
	 * follow are optional references.
	 */
	@DataBaseField(value = "usr_codigo") @DataBaseFieldNotNull @DataBaseForeignKey
	private UsuarioVO usuario;
	@DataBaseField(value = "usr_codimpressao") @DataBaseForeignKey
	private UsuarioVO usuarioImpressao;	
	@DataBaseField(value = "usr_codcancelada") @DataBaseForeignKey
	private UsuarioVO usuarioCancelada;
	@DataBaseField(value = "ent_codigo") @DataBaseForeignKey @DataBaseMultipleKey
	private EntidadeVO entidade;
	@DataBaseField(value = "pac_codigo") @DataBaseForeignKey @DataBaseMultipleKey
	private PacienteVO paciente;
	@DataBaseField(value = "con_codigo") @DataBaseForeignKey @DataBaseMultipleKey
	private ConvenioVO convenio;	
	/**
	 * Payment form is required, unlike the party references above it.
	 */
	@DataBaseField(value = "fpg_codigo") @DataBaseFieldNotNull @DataBaseForeignKey @DataBaseMultipleKey
	private FormaPagamentoVO formaPagamento;
	/**
	 * Second half of the composite key with filial.
	 */
	@DataBaseField(value = "nfi_codigo") @DataBasePrimaryKey @DataBaseFieldNotNull
	private Integer codigo;
	@DataBaseField(value = "nfi_tipocadastro") @DataBaseFieldNotNull
	private String tipoCadastro;
	@DataBaseField(value = "nfi_datahora") @FieldTimeStamp
	private Date dataHora;
	/**
	 * The constructor fills this with the current moment, so a new instance is never without an
	 * emission date.
	 */
	@DataBaseField(value = "nfi_dataemissao") @FieldDate
	private Date dataEmissao;
	/**
	 * Required invoice number. It is copied into the value object by toVO, together with
	 * numeroRps.
	 */
	@DataBaseField(value = "nfi_numero") @DataBaseFieldNotNull
	private Long numero;
	@DataBaseField(value = "nfi_situacao")
	private String situacao;
	@DataBaseField(value = "nfi_datahoraimpressao") @FieldTimeStamp
	private Date dataHoraImpressao;
	@DataBaseField(value = "nfi_datahoracancelada") @FieldTimeStamp
	private Date dataHoraCancelada;
	@DataBaseField(value = "nfi_observacao")
	private String observacao;
	/**
	 * Total amount, stored in column nfi_valortotal. The field name and the column name differ
	 * here.
	 */
	@DataBaseField(value = "nfi_valortotal")
	private Double valor;
	/**
	 * All three BigDecimal calculations start from this value. It must be non-null before any of
	 * them is called, or toString throws a NullPointerException.
	 */
	@DataBaseField(value = "nfi_subtotal")
	private Double subTotal;
	@DataBaseField(value = "nfi_tipo")
	private String tipo;
	/**
	 * Each tax (IRRF, ISS, PIS, CSLL, COFINS, INSS) has a value and a percentage in its own
	 * column. Nothing in this class computes one from the other.
	 */
	@DataBaseField(value = "nfi_irrfvalor")
	private Double irrfValor;
	@DataBaseField(value = "nfi_irrfpercentual")
	private Double irrfPercentual;	
	@DataBaseField(value = "nfi_issvalor")
	private Double issValor;
	@DataBaseField(value = "nfi_isspercentual")
	private Double issPercentual;
	@DataBaseField(value = "nfi_pisvalor")
	private Double pisValor;
	@DataBaseField(value = "nfi_pispercentual")
	private Double pisPercentual;
	@DataBaseField(value = "nfi_csllvalor")
	private Double csllValor;
	@DataBaseField(value = "nfi_csllpercentual")
	private Double csllPercentual;
	@DataBaseField(value = "nfi_cofinsvalor")
	private Double cofinsValor;
	@DataBaseField(value = "nfi_cofinspercentual")
	private Double cofinsPercentual;	
	@DataBaseField(value = "nfi_inssvalor")
	private Double inssValor;
	@DataBaseField(value = "nfi_insspercentual")
	private Double inssPercentual;
	/**
	 * A second set of percentages, one per tax, kept in separate "original" columns next to the
	 * current percentages above. No method here reads them.
	 */
	@DataBaseField(value = "nfi_insspercentualoriginal")
	private Double inssPercentualOriginal;
	@DataBaseField(value = "nfi_irrfpercentualoriginal")
	private Double irrfPercentualOriginal;
	@DataBaseField(value = "nfi_csllpercentualoriginal")
	private Double csllPercentualOriginal;
	@DataBaseField(value = "nfi_cofinspercentualoriginal")
	private Double cofinsPercentualOriginal;
	@DataBaseField(value = "nfi_isspercentualoriginal")
	private Double issPercentualOriginal;
	@DataBaseField(value = "nfi_pispercentualoriginal")
	private Double pisPercentualOriginal;
	/**
	 * Starts at zero instead of null, so a fresh instance reads 0.0 until setImpostoAcumulado
	 * replaces it.
	 */
	@DataBaseField(value = "nfi_impostoacumulado")
	private Double impostoAcumulado = 0d;
	@DataBaseField(value = "nfi_descricaocancelamento")
	private String descricaoCancelamento;
	/**
	 * Optional cancellation reason. It sits beside the free-text descricaoCancelamento,
	 * usuarioCancelada and dataHoraCancelada.
	 */
	@DataBaseField(value = "mov_codigo") @DataBaseForeignKey @DataBaseMultipleKey
	private MotivoCancelamentoVO motivoCancelamento;
	@DataBaseField(value = "nfi_ipivalor")
	private Double valorIpi;
	@DataBaseField(value = "nfi_ipipercentual")
	private Double percentualIpi;	
	@DataBaseField(value = "nfi_icmsvalor")
	private Double valorIcms;
	@DataBaseField(value = "nfi_icmspercentual")
	private Double percentualIcms;	
	@DataBaseField(value = "cfo_codigo") @DataBaseForeignKey
	private CfopVO cfop;
	@DataBaseField(value = "ped_codigo") @DataBaseForeignKey @DataBaseMultipleKey
	private PedidoVO pedido;
	@DataBaseField(value = "usr_codautorizafinanceira") @DataBaseForeignKey
	private UsuarioVO usuarioAutorizacaoFinanceira;
	@DataBaseField(value = "nfi_dataautorizafinanceira") @FieldTimeStamp
	private Date dataHoraAutorizacaoFinanceira;
	/**
	 * The discount is stored both as a percentage and as an amount. The setters do not keep the
	 * two in step.
	 */
	@DataBaseField(value = "nfi_percentualdesconto")
	private Double percentualDescontoIncondicionado;
	@DataBaseField(value = "nfi_valordesconto")
	private Double valorDescontoIncondicionado;
	@DataBaseField(value = "nfi_valorfrete")
	private Double valorFrete;
	/**
	 * Both document columns are held as Long values, not as file content.
	 */
	@DataBaseField(value = "nfi_pdfrps")
	private Long pdfRps;
	@DataBaseField(value = "nfi_xmlnfse")
	private Long xmlNfse;	
	/**
	 * Service line used by getValorDeducoes, which reads the percentage to deduct through
	 * getServico().getServico().
	 */
	@FieldTransient
	private NotaFiscalServicoBean servico;
	/**
	 * Raw Set with no element type, so callers must cast what they read from it.
	 */
	@FieldTransient
	private Set parcelas;
	@FieldTransient	
	private Set<FaturaNotaFiscalBean> faturasNotaFiscal;
	@FieldTransient
	private Set lancamentosRequisicao;	
	@DataBaseField(value = "nfi_nomepagador")
	private String nomePagador;
	@DataBaseField(value = "nfi_cpfpagador")
	private String cpfPagador;
	
	/**
	 * Retained-tax block. Each tax has a percentage, a value and an original percentage, following
	 * the same pattern as the non-retained taxes above.
	 */
	@DataBaseField(value = "nfi_issretidopercentual")
	private Double percentualISSRetido;
	
	@DataBaseField(value = "nfi_issretidovalor")
	private Double valorISSRetido;
	
	@DataBaseField(value = "nfi_issretidopercentualoriginal")
	private Double percentualIssRetidoOriginal;
	
	@DataBaseField(value = "nfi_inssretidopercentual")
	private Double percentualInssRetido;
	
	@DataBaseField(value = "nfi_inssretidovalor")
	private Double valorInssRetido;
	
	@DataBaseField(value = "nfi_inssretidopercentualoriginal")
	private Double percentualInssRetidoOriginal;
	
	@DataBaseField(value = "nfi_cofinsretidopercentual")
	private Double percentualCofinsRetido;
	
	@DataBaseField(value = "nfi_cofinsretidovalor")
	private Double valorCofinsRetido;
	
	@DataBaseField(value = "nfi_cofinsretidopercentualoriginal")
	private Double percentualCofinsRetidoOriginal;
	
	@DataBaseField(value = "nfi_csllretidopercentual")
	private Double percentualCsllRetido;
	
	@DataBaseField(value = "nfi_csllretidovalor")
	private Double valorCsllRetido;
	
	@DataBaseField(value = "nfi_csllretidopercentualoriginal")
	private Double percentualCsllRetidoOriginal;
	
	@DataBaseField(value = "nfi_irrfretidopercentual")
	private Double percentualIrrfRetido;
	
	@DataBaseField(value = "nfi_irrfretidovalor")
	private Double valorIrrfRetido;
	
	@DataBaseField(value = "nfi_irrfretidopercentualoriginal")
	private Double percentualIrrfRetidoOriginal;
	
	@DataBaseField(value = "nfi_pisretidopercentual")
	private Double percentualPisRetido;
	
	@DataBaseField(value = "nfi_pisretidovalor")
	private Double valorPisRetido;
	
	@DataBaseField(value = "nfi_pisretidopercentualoriginal")
	private Double percentualPisRetidoOriginal;
	
	/**
	 * RPS number. toVO copies it into the value object alongside numero.
	 */
	@DataBaseField(value = "nfi_numerorps")
	private Long numeroRps;
	
	/**
	 * NFSe transmission state. It holds a sent flag, a status, a reason, a status timestamp, a
	 * protocol and two keys, each with a registering setter.
	 */
	@DataBaseField(value = "nfi_notaenviada")
	private Boolean notaEnviada;
	
	@DataBaseField(value = "nfi_statusnfse")
	private String statusNfse;
	
	@DataBaseField(value = "nfi_motivonfse")
	private String motivoNfse;
	
	@DataBaseField(value = "nfi_datastatusnfse") @FieldTimeStamp
	private Date dataStatusNfse;
	
	@DataBaseField(value = "nfi_protocolonfse")
	private String protocoloNfse;
	
	@DataBaseField(value = "nfi_chaverpsnfse")
	private String chaveRpsNfse;
	
	@DataBaseField(value = "nfi_chavenfse")
	private String chaveNfse;
	
	@DataBaseField(value = "nfi_pesquisafornecedor")
	private String pesquisaFornecedor;
	
	/**
	 * Getter for the supplier search column mapped just above.
	 */
	public String getPesquisaFornecedor() {
		return pesquisaFornecedor;
	}
	/**
	 * Assigns only. Unlike most persisted setters in this class, it does not pass its name to
	 * addCampoAlterado.
	 */
	public void setPesquisaFornecedor(String pesquisaFornecedor) {
		this.pesquisaFornecedor = pesquisaFornecedor;
	}
	
	@FieldTransient
	ArrayList<NotaFiscalMaterialBean> materiais;
	
	/**
	 * In-memory list of material beans, paired with materiais above. Its setter does not call
	 * addCampoAlterado.
	 */
	@FieldTransient
	ArrayList<MaterialBean> materiaisAlterados;	
	
	public ArrayList<MaterialBean> getMateriaisAlterados() {
		return materiaisAlterados;
	}
	public void setMateriaisAlterados(ArrayList<MaterialBean> materiaisAlterados) {
		this.materiaisAlterados = materiaisAlterados;
	}
	
	public Boolean getNotaEnviada() {
		return notaEnviada;
	}
	/**
	 * The string passed is the Java field name ("notaEnviada"), not the column name
	 * ("nfi_notaenviada"). Every registering setter here follows that rule, so a renamed field
	 * should have its literal changed to match.
	 */
	public void setNotaEnviada(Boolean notaEnviada) {
		this.notaEnviada = notaEnviada;
		addCampoAlterado("notaEnviada");
	}
	public String getStatusNfse() {		
		return statusNfse;
	}
	public void setStatusNfse(String statusNfse) {
		this.statusNfse = statusNfse;
		addCampoAlterado("statusNfse");
	}
	public String getMotivoNfse() {
		return motivoNfse;
	}
	public void setMotivoNfse(String motivoNfse) {
		this.motivoNfse = motivoNfse;
		addCampoAlterado("motivoNfse");
	}
	public Date getDataStatusNfse() {
		return dataStatusNfse;
	}
	public void setDataStatusNfse(Date dataStatusNfse) {
		this.dataStatusNfse = dataStatusNfse;
		addCampoAlterado("dataStatusNfse");
	}
	public String getProtocoloNfse() {
		return protocoloNfse;
	}
	public void setProtocoloNfse(String protocoloNfse) {
		this.protocoloNfse = protocoloNfse;
		addCampoAlterado("protocoloNfse");
	}
	public String getChaveRpsNfse() {
		return chaveRpsNfse;
	}
	public void setChaveRpsNfse(String chaveRpsNfse) {
		this.chaveRpsNfse = chaveRpsNfse;
		addCampoAlterado("chaveRpsNfse");
	}
	public String getChaveNfse() {
		return chaveNfse;
	}
	public void setChaveNfse(String chaveNfse) {
		this.chaveNfse = chaveNfse;
		addCampoAlterado("chaveNfse");
	}
	
	/**
	 * Only a setter is defined here. The getter sits further down, near getImpostoAcumulado.
	 * Unlike setParcelas, it does not register a changed-field name.
	 */
	public void setFaturasNotaFiscal(Set<FaturaNotaFiscalBean> faturasNotaFiscal) {
		this.faturasNotaFiscal = faturasNotaFiscal;
	}
	
	public Double getPercentualISSRetido() {
		return percentualISSRetido;
	}
	/**
	 * The retained-tax setters call addCampoAlterado first and assign second. The setters above
	 * and below assign first.
	 */
	public void setPercentualISSRetido(Double percentualISSRetido) {
		addCampoAlterado("percentualISSRetido");
		this.percentualISSRetido = percentualISSRetido;
	}
	public Double getValorISSRetido() {
		return valorISSRetido;
	}
	public void setValorISSRetido(Double valorISSRetido) {
		addCampoAlterado("valorISSRetido");
		this.valorISSRetido = valorISSRetido;
	}
	public Double getPercentualIssRetidoOriginal() {
		return percentualIssRetidoOriginal;
	}
	public void setPercentualIssRetidoOriginal(Double percentualIssRetidoOriginal) {
		addCampoAlterado("percentualIssRetidoOriginal");
		this.percentualIssRetidoOriginal = percentualIssRetidoOriginal;
	}
	public Double getPercentualInssRetido() {
		return percentualInssRetido;
	}
	public void setPercentualInssRetido(Double percentualInssRetido) {
		addCampoAlterado("percentualInssRetido");
		this.percentualInssRetido = percentualInssRetido;
	}
	public Double getValorInssRetido() {
		return valorInssRetido;
	}
	public void setValorInssRetido(Double valorInssRetido) {
		addCampoAlterado("valorInssRetido");
		this.valorInssRetido = valorInssRetido;
	}
	public Double getPercentualInssRetidoOriginal() {
		return percentualInssRetidoOriginal;
	}
	public void setPercentualInssRetidoOriginal(Double percentualInssRetidoOriginal) {
		addCampoAlterado("percentualInssRetidoOriginal");
		this.percentualInssRetidoOriginal = percentualInssRetidoOriginal;
	}
	public Double getPercentualCofinsRetido() {
		return percentualCofinsRetido;
	}
	public void setPercentualCofinsRetido(Double percentualCofinsRetido) {
		addCampoAlterado("percentualCofinsRetido");
		this.percentualCofinsRetido = percentualCofinsRetido;
	}
	public Double getValorCofinsRetido() {
		return valorCofinsRetido;
	}
	public void setValorCofinsRetido(Double valorCofinsRetido) {
		addCampoAlterado("valorCofinsRetido");
		this.valorCofinsRetido = valorCofinsRetido;
	}
	public Double getPercentualCofinsRetidoOriginal() {
		return percentualCofinsRetidoOriginal;
	}
	public void setPercentualCofinsRetidoOriginal(Double percentualCofinsRetidoOriginal) {
		addCampoAlterado("percentualCofinsRetidoOriginal");
		this.percentualCofinsRetidoOriginal = percentualCofinsRetidoOriginal;
	}
	public Double getPercentualCsllRetido() {
		return percentualCsllRetido;
	}
	public void setPercentualCsllRetido(Double percentualCsllRetido) {
		addCampoAlterado("percentualCsllRetido");
		this.percentualCsllRetido = percentualCsllRetido;
	}
	public Double getValorCsllRetido() {
		return valorCsllRetido;
	}
	public void setValorCsllRetido(Double valorCsllRetido) {
		addCampoAlterado("valorCsllRetido");
		this.valorCsllRetido = valorCsllRetido;
	}
	public Double getPercentualCsllRetidoOriginal() {
		return percentualCsllRetidoOriginal;
	}
	public void setPercentualCsllRetidoOriginal(Double percentualCsllRetidoOriginal) {
		addCampoAlterado("percentualCsllRetidoOriginal");
		this.percentualCsllRetidoOriginal = percentualCsllRetidoOriginal;
	}
	public Double getPercentualIrrfRetido() {
		return percentualIrrfRetido;
	}
	public void setPercentualIrrfRetido(Double percentualIrrfRetido) {
		addCampoAlterado("percentualIrrfRetido");
		this.percentualIrrfRetido = percentualIrrfRetido;
	}
	public Double getValorIrrfRetido() {
		return valorIrrfRetido;
	}
	public void setValorIrrfRetido(Double valorIrrfRetido) {
		addCampoAlterado("valorIrrfRetido");
		this.valorIrrfRetido = valorIrrfRetido;
	}
	public Double getPercentualIrrfRetidoOriginal() {
		return percentualIrrfRetidoOriginal;
	}
	public void setPercentualIrrfRetidoOriginal(Double percentualIrrfRetidoOriginal) {
		addCampoAlterado("percentualIrrfRetidoOriginal");
		this.percentualIrrfRetidoOriginal = percentualIrrfRetidoOriginal;
	}
	public Double getPercentualPisRetido() {
		return percentualPisRetido;
	}
	public void setPercentualPisRetido(Double percentualPisRetido) {
		addCampoAlterado("percentualPisRetido");
		this.percentualPisRetido = percentualPisRetido;
	}
	public Double getValorPisRetido() {
		return valorPisRetido;
	}
	public void setValorPisRetido(Double valorPisRetido) {
		addCampoAlterado("valorPisRetido");
		this.valorPisRetido = valorPisRetido;
	}
	public Double getPercentualPisRetidoOriginal() {
		return percentualPisRetidoOriginal;
	}
	public void setPercentualPisRetidoOriginal(Double percentualPisRetidoOriginal) {
		addCampoAlterado("percentualPisRetidoOriginal");
		this.percentualPisRetidoOriginal = percentualPisRetidoOriginal;
	}
	public Long getNumeroRps() {
		return numeroRps;
	}
	/**
	 * Registers "numeroRps" after assigning. The new number also reaches the value object the next
	 * time toVO runs.
	 */
	public void setNumeroRps(Long numeroRps) {
		this.numeroRps = numeroRps;
		addCampoAlterado("numeroRps");
	}
	public Double getValorFrete() {
		return valorFrete;
	}
	public void setValorFrete(Double valorFrete) {
		this.valorFrete = valorFrete;
		addCampoAlterado("valorFrete");
	}
	public UsuarioVO getUsuarioAutorizacaoFinanceira() {
		return usuarioAutorizacaoFinanceira;
	}
	public void setUsuarioAutorizacaoFinanceira(UsuarioVO usuarioAutorizacaoFinanceira) {
		this.usuarioAutorizacaoFinanceira = usuarioAutorizacaoFinanceira;
		addCampoAlterado("usuarioAutorizacaoFinanceira");
	}
	public Date getDataHoraAutorizacaoFinanceira() {
		return dataHoraAutorizacaoFinanceira;
	}
	public void setDataHoraAutorizacaoFinanceira(Date dataHoraAutorizacaoFinanceira) {
		this.dataHoraAutorizacaoFinanceira = dataHoraAutorizacaoFinanceira;
		addCampoAlterado("dataHoraAutorizacaoFinanceira");
	}
	public Double getPercentualDescontoIncondicionado() {
		return percentualDescontoIncondicionado;
	}
	/**
	 * Assigns the percentage only. valorDescontoIncondicionado is not recalculated from it.
	 */
	public void setPercentualDescontoIncondicionado(
			Double percentualDescontoIncondicionado) {
		this.percentualDescontoIncondicionado = percentualDescontoIncondicionado;
		addCampoAlterado("percentualDescontoIncondicionado");
	}
	public Double getValorDescontoIncondicionado() {
		return valorDescontoIncondicionado;
	}
	public void setValorDescontoIncondicionado(Double valorDescontoIncondicionado) {
		this.valorDescontoIncondicionado = valorDescontoIncondicionado;
		addCampoAlterado("valorDescontoIncondicionado");
	}
	public ArrayList<NotaFiscalMaterialBean> getMateriais() {
		return materiais;
	}
	/**
	 * Replaces the transient material list without registering a changed field.
	 */
	public void setMateriais(ArrayList<NotaFiscalMaterialBean> materiais) {
		this.materiais = materiais;
	}	
	public PedidoVO getPedido() {
		return pedido;
	}
	/**
	 * Optional order reference. Setting it to null still registers "pedido".
	 */
	public void setPedido(PedidoVO pedido) {
		this.pedido = pedido;
		addCampoAlterado("pedido");
	}
	public CfopVO getCfop() {
		return cfop;
	}
	public void setCfop(CfopVO cfop) {
		this.cfop = cfop;
		addCampoAlterado("cfop");
	}
	public Double getValorIpi() {
		return valorIpi;
	}
	public void setValorIpi(Double valorIpi) {
		this.valorIpi = valorIpi;
		addCampoAlterado("valorIpi");
	}
	public Double getPercentualIpi() {
		return percentualIpi;
	}
	public void setPercentualIpi(Double percentualIpi) {
		this.percentualIpi = percentualIpi;
		addCampoAlterado("percentualIpi");
	}
	public Double getValorIcms() {
		return valorIcms;
	}
	public void setValorIcms(Double valorIcms) {
		this.valorIcms = valorIcms;
		addCampoAlterado("valorIcms");
	}
	public Double getPercentualIcms() {
		return percentualIcms;
	}
	public void setPercentualIcms(Double percentualIcms) {
		this.percentualIcms = percentualIcms;
		addCampoAlterado("percentualIcms");
	}	
	/**
	 * Sets dataEmissao directly rather than through setDataEmissao, so the default date is not
	 * passed to addCampoAlterado. Only a later explicit setDataEmissao call registers it.
	 */
	public NotaFiscalBean(){
		this.dataEmissao = new Date();
	}
	
	public MotivoCancelamentoVO getMotivoCancelamento() {
		return motivoCancelamento;
	}
	public void setMotivoCancelamento(MotivoCancelamentoVO motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
		addCampoAlterado("motivoCancelamento");
	}	
	public String getDescricaoCancelamento() {
		return descricaoCancelamento;
	}
	public void setDescricaoCancelamento(String descricaoCancelamento) {
		this.descricaoCancelamento = descricaoCancelamento;
		addCampoAlterado("descricaoCancelamento");
	}
	@Override
	public AbstractThreadBean toVO() {
		NotaFiscalVO notaVO = new NotaFiscalVO();
		notaVO.setFilial(getFilial());
		notaVO.setCodigo(getCodigo());
		notaVO.setDataEmissao(getDataEmissao());
		notaVO.setNumero(getNumero());
		notaVO.setSerie(getSerie());
		notaVO.setSituacao(getSituacao());
		notaVO.setTipo(getTipo());
		notaVO.setValor(getValor());
		notaVO.setSubTotal(getSubTotal());
		notaVO.setNumeroRps(getNumeroRps());
		return notaVO;
	}	
	public Double getSubTotal() {
		return subTotal;
	}
	public void setSubTotal(Double subTotal) {
		this.subTotal = subTotal;
		addCampoAlterado("subTotal");
	}
	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}
	public SeriesVO getSerie() {
		return serie;
	}
	public void setSerie(SeriesVO serie) {
		this.serie = serie;
		addCampoAlterado("serie");
	}
	public UsuarioVO getUsuario() {
		return usuario;
	}
	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		addCampoAlterado("usuario");
	}
	public UsuarioVO getUsuarioImpressao() {
		return usuarioImpressao;
	}
	public void setUsuarioImpressao(UsuarioVO usuarioImpressao) {
		this.usuarioImpressao = usuarioImpressao;
		addCampoAlterado("usuarioImpressao");
	}
	public UsuarioVO getUsuarioCancelada() {
		return usuarioCancelada;
	}
	public void setUsuarioCancelada(UsuarioVO usuarioCancelada) {
		this.usuarioCancelada = usuarioCancelada;
		addCampoAlterado("usuarioCancelada");
	}
	public EntidadeVO getEntidade() {
		return entidade;
	}
	public void setEntidade(EntidadeVO entidade) {
		this.entidade = entidade;
		addCampoAlterado("entidade");
	}
	public PacienteVO getPaciente() {
		return paciente;
	}
	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
		addCampoAlterado("paciente");
	}
	public ConvenioVO getConvenio() {
		return convenio;
	}
	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		addCampoAlterado("convenio");
	}
	public FormaPagamentoVO getFormaPagamento() {
		return formaPagamento;
	}
	public void setFormaPagamento(FormaPagamentoVO formaPagamento) {
		this.formaPagamento = formaPagamento;
		addCampoAlterado("formaPagamento");
	}
	public Integer getCodigo() {
		return codigo;
	}
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}
	public String getTipoCadastro() {
		return tipoCadastro;
	}
	public void setTipoCadastro(String tipoCadastro) {
		this.tipoCadastro = tipoCadastro;
		addCampoAlterado("tipoCadastro");
	}
	public Date getDataHora() {
		return dataHora;
	}
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		addCampoAlterado("dataHora");
	}
	public Date getDataEmissao() {
		return dataEmissao;
	}
	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
		addCampoAlterado("dataEmissao");
	}
	public String getSituacao() {
		return situacao;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}
	public Date getDataHoraImpressao() {
		return dataHoraImpressao;
	}
	public void setDataHoraImpressao(Date dataHoraImpressao) {
		this.dataHoraImpressao = dataHoraImpressao;
		addCampoAlterado("dataHoraImpressao");
	}	
	public Date getDataHoraCancelada() {
		return dataHoraCancelada;
	}
	public void setDataHoraCancelada(Date dataHoraCancelada) {
		this.dataHoraCancelada = dataHoraCancelada;
		addCampoAlterado("dataHoraCancelada");
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
		addCampoAlterado("observacao");
	}
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
		addCampoAlterado("valor");
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
		addCampoAlterado("tipo");
	}
	public Double getIrrfValor() {
		return irrfValor;
	}
	public void setIrrfValor(Double irrfValor) {
		this.irrfValor = irrfValor;
		addCampoAlterado("irrfValor");
	}
	public Double getIrrfPercentual() {
		return irrfPercentual;
	}
	public void setIrrfPercentual(Double irrfPercentual) {
		this.irrfPercentual = irrfPercentual;
		addCampoAlterado("irrfPercentual");
	}
	public Double getIssValor() {
		return issValor;
	}
	public void setIssValor(Double issValor) {
		this.issValor = issValor;
		addCampoAlterado("issValor");
	}
	public Double getIssPercentual() {
		return issPercentual;
	}
	public void setIssPercentual(Double issPercentual) {
		this.issPercentual = issPercentual;
		addCampoAlterado("issPercentual");
	}
	public Double getPisValor() {
		return pisValor;
	}
	public void setPisValor(Double pisValor) {
		this.pisValor = pisValor;
		addCampoAlterado("pisValor");
	}
	public Double getPisPercentual() {
		return pisPercentual;
	}
	/**
	 * Like the other tax setters, it accepts null and records the field name either way.
	 */
	public void setPisPercentual(Double pisPercentual) {
		this.pisPercentual = pisPercentual;
		addCampoAlterado("pisPercentual");
	}
	public Double getCsllValor() {
		return csllValor;
	}
	public void setCsllValor(Double csllValor) {
		this.csllValor = csllValor;
		addCampoAlterado("csllValor");
	}
	public Double getCsllPercentual() {
		return csllPercentual;
	}
	public void setCsllPercentual(Double csllPercentual) {
		this.csllPercentual = csllPercentual;
		addCampoAlterado("csllPercentual");
	}
	public Double getCofinsValor() {
		return cofinsValor;
	}
	public void setCofinsValor(Double cofinsValor) {
		this.cofinsValor = cofinsValor;
		addCampoAlterado("cofinsValor");
	}
	public Double getCofinsPercentual() {
		return cofinsPercentual;
	}
	public void setCofinsPercentual(Double cofinsPercentual) {
		this.cofinsPercentual = cofinsPercentual;
		addCampoAlterado("cofinsPercentual");
	}
	public Double getInssValor() {
		return inssValor;
	}
	public void setInssValor(Double inssValor) {
		this.inssValor = inssValor;
		addCampoAlterado("inssValor");
	}
	public Double getInssPercentual() {
		return inssPercentual;
	}
	public void setInssPercentual(Double inssPercentual) {
		this.inssPercentual = inssPercentual;
		addCampoAlterado("inssPercentual");
	}
	public Long getNumero() {
		return numero;
	}
	public void setNumero(Long numero) {
		this.numero = numero;
		addCampoAlterado("numero");
	}
	public Set getLancamentosRequisicao() {
		return lancamentosRequisicao;
	}
	/**
	 * Raw Set, replaced without registering a changed field, matching the other collection setters
	 * except setParcelas.
	 */
	public void setLancamentosRequisicao(Set lancamentosRequisicao) {
		this.lancamentosRequisicao = lancamentosRequisicao;
	}
	public String getNomePagador() {
		return nomePagador;
	}
	public void setNomePagador(String nomePagador) {
		this.nomePagador = nomePagador;
		addCampoAlterado("nomePagador");
	}
	public String getCpfPagador() {
		return cpfPagador;
	}
	public void setCpfPagador(String cpfPagador) {
		this.cpfPagador = cpfPagador;
		addCampoAlterado("cpfPagador");
	}
	public NotaFiscalServicoBean getServico() {
		return servico;
	}
	public void setServico(NotaFiscalServicoBean servico) {
		this.servico = servico;
		addCampoAlterado("servico");
	}	
	public Set getParcelas() {
		return parcelas;
	}
	/**
	 * Also registers its name even though the field is transient, unlike setFaturasNotaFiscal and
	 * setLancamentosRequisicao.
	 */
	public void setParcelas(Set parcelas) {
		this.parcelas = parcelas;
		addCampoAlterado("parcelas");
	}	
	public Set<FaturaNotaFiscalBean> getFaturasNotaFiscal() { 
		return faturasNotaFiscal;
	}
	public Double getImpostoAcumulado() {
		return impostoAcumulado;
	}
	/**
	 * Accepts null, which replaces the zero default set at declaration.
	 */
	public void setImpostoAcumulado(Double impostoAcumulado) {
		this.impostoAcumulado = impostoAcumulado;
		addCampoAlterado("impostoAcumulado");
	}
	public Double getInssPercentualOriginal() {
		return inssPercentualOriginal;
	}
	public void setInssPercentualOriginal(Double inssPercentualOriginal) {
		this.inssPercentualOriginal = inssPercentualOriginal;
		addCampoAlterado("inssPercentualOriginal");
	}	
	public Double getIrrfPercentualOriginal() {
		return irrfPercentualOriginal;
	}
	public void setIrrfPercentualOriginal(Double irrfPercentualOriginal) {
		this.irrfPercentualOriginal = irrfPercentualOriginal;
		addCampoAlterado("irrfPercentualOriginal");
	}	
	public Double getCsllPercentualOriginal() {
		return csllPercentualOriginal;
	}
	public void setCsllPercentualOriginal(Double csllPercentualOriginal) {
		this.csllPercentualOriginal = csllPercentualOriginal;
		addCampoAlterado("csllPercentualOriginal");
	}
	public Double getCofinsPercentualOriginal() {
		return cofinsPercentualOriginal;
	}
	public void setCofinsPercentualOriginal(Double cofinsPercentualOriginal) {
		this.cofinsPercentualOriginal = cofinsPercentualOriginal;
		addCampoAlterado("cofinsPercentualOriginal");
	}
	public Double getIssPercentualOriginal() {
		return issPercentualOriginal;
	}
	public void setIssPercentualOriginal(Double issPercentualOriginal) {
		this.issPercentualOriginal = issPercentualOriginal;
		addCampoAlterado("issPercentualOriginal");
	}
	public Double getPisPercentualOriginal() {
		return pisPercentualOriginal;
	}
	public void setPisPercentualOriginal(Double pisPercentualOriginal) {
		this.pisPercentualOriginal = pisPercentualOriginal;
		addCampoAlterado("pisPercentualOriginal");
	}
	
	/**
	 * Obtem o valor das deducoes para esta nota fiscal
	 */
	public BigDecimal getValorDeducoes(){
		// Both the service line and its inner service must be present. Otherwise the method
		// returns zero and getValorLiquido equals the base.
		if(getServico() != null && getServico().getServico() != null){
			// Subtracts the service's percentage from 100. A null percentage is read as "0", which
			// leaves 100.
			BigDecimal percentual = new BigDecimal("100");
			// The percentage goes through toString into a BigDecimal. This keeps its decimal form
			// instead of expanding a binary double.
			percentual = percentual.subtract((new BigDecimal(getServico().getServico().getPercentualDeduzir() != null ? getServico().getServico().getPercentualDeduzir().toString() : "0")));
			// Rounds the complement to the configured number of tax decimal places before it
			// multiplies the subtotal.
			percentual = percentual.setScale(ParametrosGerais.getCasasPrecoImposto(),ParametrosGerais.getArredondamentoPrecoImposto());
			
			// Creating the BigDecimal from Double.toString gives, for example, "1000.0" with scale
			// 1, not the exact binary expansion of the double. A null subtotal throws here.
			BigDecimal deducao = new BigDecimal(getSubTotal().toString());
			// Multiplies by the complement, not by the deduction percentage. With subtotal 1000.0
			// and a deduction of 40, the complement is 60.00 and the product is 60000.000.
			deducao = deducao.multiply(percentual);
			// divide with only a rounding mode keeps the dividend's scale. 60000.000 divided by
			// 100 gives 600.000.
			deducao = deducao.divide(new BigDecimal("100"),ParametrosGerais.getArredondamentoPrecoImposto());
			// Brings the result to the configured scale. With two decimal places, 600.000 becomes
			// 600.00, and that is returned.
			deducao = deducao.setScale(ParametrosGerais.getCasasPrecoImposto(),ParametrosGerais.getArredondamentoPrecoImposto());
			return deducao;
		}
		// A missing service yields exactly zero. getValorLiquido then returns the base unchanged.
		return BigDecimal.ZERO;
	}
	
	
	/**
	 * Obtem a base de calculo para esta nota fiscal
	 */
	public BigDecimal getBaseCalculo(){
		// The base is the subtotal alone, with the same Double.toString conversion. Discounts,
		// freight and taxes are not part of it, and a null subtotal throws a NullPointerException.
		BigDecimal baseCalculo = new BigDecimal(getSubTotal().toString());
		return baseCalculo;		
	}		
	
	/**
	 * Obtem o valor liquido da nota fiscal
	 */
	public BigDecimal getValorLiquido(){
		// Base minus getValorDeducoes. Following the figures above, 1000.0 minus 600.00 gives
		// 400.00, and with no service it returns the base itself.
		BigDecimal valorLiquido = getBaseCalculo();
		valorLiquido = valorLiquido.subtract(getValorDeducoes());
		return valorLiquido;
	}
	
	@Override
	public String getDescricaoTabela() {
		// Same literal as the @DataBaseTable value on the class, so the two name one table.
		return "notafiscal";
	}       
	
	@Override
	public String getDescricaoCadastro() {
		// Display label for this kind of record, separate from the table name.
		return "Nota Fiscal";
	}

	public Long getPdfRps() {
		return pdfRps;
	}

	/**
	 * Registers "pdfRps". The xmlNfse setter below follows the same pattern.
	 */
	public void setPdfRps(Long pdfRps) {
		this.pdfRps = pdfRps;
		addCampoAlterado("pdfRps");
	}

	public Long getXmlNfse() {
		return xmlNfse;
	}

	public void setXmlNfse(Long xmlNfse) {
		this.xmlNfse = xmlNfse;
		addCampoAlterado("xmlNfse");
	}
	
	/**
	 * Indicador temporario (nao persistido) de que a serie foi alterada
	 */
	@FieldTransient
	private Boolean serieAlterada = false;

	/**
	 * Transient flag that starts as false. Its setter does not call addCampoAlterado.
	 */
	public Boolean getSerieAlterada() {
		return serieAlterada;
	}

	public void setSerieAlterada(Boolean serieAlterada) {
		this.serieAlterada = serieAlterada;
	}
	
	/**
	 * Companion to serieAlterada. It holds an RPS number in memory only, stays null until set, and
	 * has no column.
	 */
	@FieldTransient
	private Long rpsDaSerieAlterada;

	/**
	 * Plain assignment, with no changed-field registration.
	 */
	public void setRpsDaSerieAlterada(Long rpsDaSerieAlterada) {
		this.rpsDaSerieAlterada = rpsDaSerieAlterada;
	}
	
	public Long getRpsDaSerieAlterada() {
		return rpsDaSerieAlterada;
	}
	
}
