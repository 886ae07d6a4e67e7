/*
 * Holds one receivable or payable record whose columns are mapped through the DataBaseField
 * annotations, plus several transient helper fields and two sets of child allocation beans.
 * Setters of mapped fields, and of the two child sets, report the field name through
 * addCampoAlterado, while the transient flags and razaoSocial are set silently. setEntidade,
 * setConvenio and setPaciente also copy a display name into razaoSocial, which is not read by
 * toString, since toString picks its own name. clonar deep-copies the child sets and marks the
 * copied children for insertion, equals matches records by branch code and record code, and
 * compareTo orders installments by parcela. verificaCamposAlterados compares two instances field
 * by field through reflection to decide whether anything differs.
 */
package evtevex.model.bean.financeiro;

import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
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
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.util.Funcoes;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Identity is the pair of filial and codigo, both marked as primary key and not null, and equals
 * relies on that same pair.
 */
@DataBaseTable("receberpagar")
public class ReceberPagarBean extends AbstractThreadBean implements BuscaBeanPreenchido, Comparable {

	/**
	 * First half of the composite key. equals calls getFilial().getCodigo() on both sides without
	 * a null check, so any record compared through equals must have a filial set.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Second half of the composite key. When it is null on either side, equals falls back to the
	 * inherited comparison instead of comparing by value.
	 */
	@DataBaseField("rpg_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	/**
	 * Marked as a timestamp, unlike dataVencimento, dataDocumento and dataProcessamento, which are
	 * marked as plain dates.
	 */
	@DataBaseField("rpg_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField("rpg_vencimento")
	@FieldDate
	private Date dataVencimento;

	/**
	 * toString prints an empty string when this is null, while valor is passed to the formatter
	 * with no null check.
	 */
	@DataBaseField("rpg_valortotal")
	private Double valorTotal;

	@DataBaseField("rpg_valor")
	private Double valor;

	@DataBaseField("rpg_valormulta")
	private Double valorMulta;

	@DataBaseField("rpg_valorjuro")
	private Double valorJuro;

	@DataBaseField("rpg_valoracrescimo")
	private Double valorAcrescimo;

	@DataBaseField("rpg_percentualmulta")
	private Double percentualMulta;

	@DataBaseField("rpg_percentualjuro")
	private Double percentualJuro;

	@DataBaseField("rpg_percentualacrescimo")
	private Double percentualAcrescimo;

	@DataBaseField("rpg_tipojuros")
	private String tipoJuro;
	
	@DataBaseField("rpg_valordesconto")
	private Double valorDesconto;

	@DataBaseField("rpg_percentualdesconto")
	private Double percentualDesconto;

	@DataBaseField("rpg_tipo")
	private String tipo;

	@DataBaseField("rpg_tipodocumento")
	private String tipoDocumento;

	@DataBaseField("rpg_numerodocumento")
	private String numeroDocumento;

	@DataBaseField("rpg_taxa")
	private Double taxa;

	@DataBaseField("rpg_parcela")
	private Integer parcela;

	@DataBaseField("rpg_codigodocumento")
	private String codigoDocumento;

	@DataBaseField("rpg_datadocumento")
	@FieldDate
	private Date dataDocumento;

	@DataBaseField("rpg_dataprocessamento")
	@FieldDate
	private Date dataProcessamento;

	@DataBaseField("rpg_obs")
	private String observacao;

	@DataBaseField("ser_codigo")
	@DataBaseForeignKey
	private SeriesVO serie;

	@DataBaseField("rpg_tipocadastro")
	private String tipoCadastro;
	
	@DataBaseField("ent_codigo")
	@DataBaseForeignKey
	private EntidadeVO entidade;

	@DataBaseField("con_codigo")
	@DataBaseForeignKey
	private ConvenioVO convenio;

	@DataBaseField("pac_codigo")
	@DataBaseForeignKey
	private PacienteVO paciente;

	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	
	@DataBaseField("usr_codcancelado")
	@DataBaseForeignKey
	private UsuarioVO usuarioCancelado;
	
	@DataBaseField("nfi_codigo")
	@DataBaseForeignKey
	private NotaFiscalVO notaFiscal;

	/**
	 * One of the eight values that toVO copies into the lightweight value object.
	 */
	@DataBaseField("rpg_situacao")
	private String situacao;

	@DataBaseField("rpg_datacancelado")
	@FieldTimeStamp
	private Date dataCancelado;

	@DataBaseField("rpg_irrfvalor")
	private Double irrfValor;

	@DataBaseField("rpg_irrfpercentual")
	private Double irrfPercentual;

	@DataBaseField("rpg_issvalor")
	private Double issValor;

	@DataBaseField("rpg_isspercentual")
	private Double issPercentual;

	@DataBaseField("rpg_pisvalor")
	private Double pisValor;

	@DataBaseField("rpg_pispercentual")
	private Double pisPercentual;

	@DataBaseField("rpg_csllvalor")
	private Double csllValor;

	@DataBaseField("rpg_csllpercentual")
	private Double csllPercentual;

	@DataBaseField("rpg_cofinsvalor")
	private Double cofinsValor;

	@DataBaseField("rpg_cofinspercentual")
	private Double cofinsPercentual;

	@DataBaseField("rpg_inssvalor")
	private Double inssValor;

	@DataBaseField("rpg_insspercentual")
	private Double inssPercentual;

	@DataBaseField("rpg_competencia")
	@FieldDate
	private Date dataCompetencia;
	
	@DataBaseField("usr_codprotestocobranca")
	@DataBaseForeignKey
	private UsuarioVO usuarioProtestoCobranca;
	
	@DataBaseField("usr_codcartoriocobranca")
	@DataBaseForeignKey
	private UsuarioVO usuarioCartorioCobranca;
	
	@DataBaseField("usr_codavisocobranca")
	@DataBaseForeignKey
	private UsuarioVO usuarioAvisoCobranca;
	
	@DataBaseField("rpg_dataavisocobranca")
	@FieldTimeStamp
	private Date dataAvisoCobranca;
	
	@DataBaseField("rpg_datacartoriocobranca")
	@FieldTimeStamp
	private Date dataCartorioCobranca;
	
	@DataBaseField("rpg_dataprotestocobranca")
	@FieldTimeStamp
	private Date dataProtestoCobranca;
	
	@DataBaseField("rpg_ipivalor")
	private Double valorIpi;

	@DataBaseField("rpg_ipipercentual")
	private Double percentualIpi;
	
	@DataBaseField("rpg_icmsvalor")
	private Double valorIcms;

	@DataBaseField("rpg_icmspercentual")
	private Double percentualIcms;
	
	@DataBaseField("rpg_valorfrete")
	private Double valorFrete;
	
	/**
	 * Starts as "M" on every new instance. getOrigem also reports "M" when the field was later set
	 * to null, so callers never receive null from the getter.
	 */
	@DataBaseField("rpg_origem")
	private String origem = "M";

	@DataBaseField("usr_codcomissao")
	@DataBaseForeignKey
	private UsuarioVO usuarioComissao;
	
	@DataBaseField("rpg_datacomissao")
	@FieldTimeStamp
	private Date dataComissao;
	
	@DataBaseField("rpg_issretidopercentual")
	private Double issRetidoPercentual;

	@DataBaseField("rpg_issretidovalor")
	private Double issRetidoValor;

	@DataBaseField("rpg_inssretidopercentual")
	private Double inssRetidoPercentual;

	@DataBaseField("rpg_inssretidovalor")
	private Double inssRetidoValor;

	@DataBaseField("rpg_cofinsretidopercentual")
	private Double cofinsRetidoPercentual;

	@DataBaseField("rpg_cofinsretidovalor")
	private Double cofinsRetidoValor;

	@DataBaseField("rpg_csllretidopercentual")
	private Double csllRetidoPercentual;

	@DataBaseField("rpg_csllretidovalor")
	private Double csllRetidoValor;

	@DataBaseField("rpg_irrfretidopercentual")
	private Double irrfRetidoPercentual;

	@DataBaseField("rpg_irrfretidovalor")
	private Double irrfRetidoValor;

	@DataBaseField("rpg_pisretidopercentual")
	private Double pisRetidoPercentual;

	@DataBaseField("rpg_pisretidovalor")
	private Double pisRetidoValor;

	/**
	 * Display name filled in by setEntidade, setConvenio and setPaciente. Its own setter does not
	 * record a change.
	 */
	@FieldTransient
	private String razaoSocial;
	
	/**
	 * The remover, inserir and alterar flags are set without addCampoAlterado. clonar sets inserir
	 * on the copied child beans, and verificaCamposAlterados ignores a difference in inserir.
	 */
	@FieldTransient
	private boolean remover;

	@FieldTransient
	private boolean inserir;

	@FieldTransient
	private boolean alterar;

	/**
	 * A Boolean wrapper, so it has three states: null when never set, true or false.
	 */
	@FieldTransient
	protected Boolean usarValorMulta;

	/**
	 * Raw sets. addPlanoConta accepts both LancamentoPlanoContaBean and
	 * ReceberPagarPlanoContaBean; clonar() clones the former as they are.
	 */
	@FieldTransient
	protected Set planosContas;

	/**
	 * Filled only through addCentroCusto with ReceberPagarCentroCustoBean. clonar casts every
	 * element to that type.
	 */
	@FieldTransient
	protected Set centrosCusto;

	/**
	 * The four plano/centro flags are plain transient booleans with untracked setters. Differences
	 * in the two "NaoConfigurado" flags are ignored by verificaCamposAlterados, while differences
	 * in the two "Errado" flags are reported.
	 */
	@FieldTransient
	protected boolean planoContaErrado = false;

	@FieldTransient
	protected boolean centroCustoErrado = false;

	@FieldTransient
	protected boolean planoContaNaoConfigurado = false;

	@FieldTransient
	protected boolean centroCustoNaoConfigurado = false;
	
	public Double getIssRetidoPercentual() {
		return issRetidoPercentual;
	}

	/**
	 * Every mapped setter in this class follows the same pattern: it assigns the field and records
	 * its name through addCampoAlterado. Some setters record before assigning and others after.
	 */
	public void setIssRetidoPercentual(Double issRetidoPercentual) {
		this.addCampoAlterado("issRetidoPercentual");
		this.issRetidoPercentual = issRetidoPercentual;
	}

	public Double getIssRetidoValor() {
		return issRetidoValor;
	}

	public void setIssRetidoValor(Double issRetidoValor) {
		this.addCampoAlterado("issRetidoValor");
		this.issRetidoValor = issRetidoValor;
	}

	public Double getInssRetidoPercentual() {
		return inssRetidoPercentual;
	}

	public void setInssRetidoPercentual(Double inssRetidoPercentual) {
		this.addCampoAlterado("inssRetidoPercentual");
		this.inssRetidoPercentual = inssRetidoPercentual;
	}

	public Double getInssRetidoValor() {
		return inssRetidoValor;
	}

	public void setInssRetidoValor(Double inssRetidoValor) {
		this.addCampoAlterado("inssRetidoValor");
		this.inssRetidoValor = inssRetidoValor;
	}

	public Double getCofinsRetidoPercentual() {
		return cofinsRetidoPercentual;
	}

	public void setCofinsRetidoPercentual(Double cofinsRetidoPercentual) {
		this.addCampoAlterado("cofinsRetidoPercentual");
		this.cofinsRetidoPercentual = cofinsRetidoPercentual;
	}

	public Double getCofinsRetidoValor() {
		return cofinsRetidoValor;
	}

	public void setCofinsRetidoValor(Double cofinsRetidoValor) {
		this.addCampoAlterado("cofinsRetidoValor");
		this.cofinsRetidoValor = cofinsRetidoValor;
	}

	public Double getCsllRetidoPercentual() {
		return csllRetidoPercentual;
	}

	public void setCsllRetidoPercentual(Double csllRetidoPercentual) {
		this.addCampoAlterado("csllRetidoPercentual");
		this.csllRetidoPercentual = csllRetidoPercentual;
	}

	public Double getCsllRetidoValor() {
		return csllRetidoValor;
	}

	public void setCsllRetidoValor(Double csllRetidoValor) {
		this.addCampoAlterado("csllRetidoValor");
		this.csllRetidoValor = csllRetidoValor;
	}

	public Double getIrrfRetidoPercentual() {
		return irrfRetidoPercentual;
	}

	public void setIrrfRetidoPercentual(Double irrfRetidoPercentual) {
		this.addCampoAlterado("irrfRetidoPercentual");
		this.irrfRetidoPercentual = irrfRetidoPercentual;
	}

	public Double getIrrfRetidoValor() {
		return irrfRetidoValor;
	}

	public void setIrrfRetidoValor(Double irrfRetidoValor) {
		this.addCampoAlterado("irrfRetidoValor");
		this.irrfRetidoValor = irrfRetidoValor;
	}

	public Double getPisRetidoPercentual() {
		return pisRetidoPercentual;
	}

	public void setPisRetidoPercentual(Double pisRetidoPercentual) {
		this.addCampoAlterado("pisRetidoPercentual");
		this.pisRetidoPercentual = pisRetidoPercentual;
	}

	public Double getPisRetidoValor() {
		return pisRetidoValor;
	}

	public void setPisRetidoValor(Double pisRetidoValor) {
		this.addCampoAlterado("pisRetidoValor");
		this.pisRetidoValor = pisRetidoValor;
	}

	public UsuarioVO getUsuarioComissao() {
		return usuarioComissao;
	}

	public void setUsuarioComissao(UsuarioVO usuarioComissao) {
		this.usuarioComissao = usuarioComissao;
		this.addCampoAlterado("usuarioComissao");
	}

	public Date getDataComissao() {
		return dataComissao;
	}

	public void setDataComissao(Date dataComissao) {
		this.dataComissao = dataComissao;
		this.addCampoAlterado("dataComissao");
	}

	/**
	 * Falls back to "M", the same default the field starts with. Example: after setOrigem(null),
	 * getOrigem() still returns "M" while the field itself holds null.
	 */
	public String getOrigem() {
		return (this.origem == null) ? "M" : this.origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
		this.addCampoAlterado("origem");
	}

	public Double getValorFrete() {
		return valorFrete;
	}

	public void setValorFrete(Double valorFrete) {
		this.valorFrete = valorFrete;
		this.addCampoAlterado("valorFrete");
	}

	public Double getPercentualIcms() {
		return percentualIcms;
	}

	public void setPercentualIcms(Double percentualIcms) {
		this.percentualIcms = percentualIcms;
		this.addCampoAlterado("percentualIcms");
	}

	public Double getValorIpi() {
		return valorIpi;
	}

	public void setValorIpi(Double valorIpi) {
		this.valorIpi = valorIpi;
		this.addCampoAlterado("valorIpi");
	}

	public Double getPercentualIpi() {
		return percentualIpi;
	}

	public void setPercentualIpi(Double percentualIpi) {
		this.percentualIpi = percentualIpi;
		this.addCampoAlterado("percentualIpi");
	}

	public Double getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(Double valorIcms) {
		this.valorIcms = valorIcms;
		this.addCampoAlterado("valorIcms");
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public boolean isRemover() {
		return remover;
	}

	/**
	 * Only the field changes here. No addCampoAlterado call is made, unlike the mapped setters.
	 */
	public void setRemover(boolean remover) {
		this.remover = remover;
	}

	public boolean isInserir() {
		return inserir;
	}

	public void setInserir(boolean inserir) {
		this.inserir = inserir;
	}

	public boolean isAlterar() {
		return alterar;
	}

	public void setAlterar(boolean alterar) {
		this.alterar = alterar;
	}

	/**
	 * Builds a ReceberPagarVO carrying only filial, codigo, dataHora, valor, valorTotal,
	 * vencimento, numeroDocumento and situacao. Taxes, discounts, parties and child sets are not
	 * carried over.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ReceberPagarVO vo = new ReceberPagarVO();
		vo.setFilial(getFilial());
		vo.setCodigo(getCodigo());
		vo.setDataHora(getDataHora());
		vo.setValor(getValor());
		vo.setValorTotal(getValorTotal());
		vo.setVencimento(getDataVencimento());
		vo.setNumeroDocumento(getNumeroDocumento());
		vo.setSituacao(situacao);
		return vo;
	}

	public Double getTaxa() {
		return taxa;
	}

	public void setTaxa(Double taxa) {
		this.taxa = taxa;
		this.addCampoAlterado("taxa");
	}

	public Integer getParcela() {
		return parcela;
	}

	public void setParcela(Integer parcela) {
		this.parcela = parcela;
		this.addCampoAlterado("parcela");
	}

	public String getCodigoDocumento() {
		return codigoDocumento;
	}

	public void setCodigoDocumento(String codigoDocumento) {
		this.codigoDocumento = codigoDocumento;
		this.addCampoAlterado("codigoDocumento");
	}

	public Date getDataDocumento() {
		return dataDocumento;
	}

	public void setDataDocumento(Date dataDocumento) {
		this.dataDocumento = dataDocumento;
		this.addCampoAlterado("dataDocumento");
	}

	public Date getDataProcessamento() {
		return dataProcessamento;
	}

	public void setDataProcessamento(Date dataProcessamento) {
		this.dataProcessamento = dataProcessamento;
		this.addCampoAlterado("dataProcessamento");
	}

	public SeriesVO getSerie() {
		return serie;
	}

	public void setSerie(SeriesVO serie) {
		this.serie = serie;
		this.addCampoAlterado("serie");
	}

	public String getTipoCadastro() {
		return tipoCadastro;
	}

	public void setTipoCadastro(String tipoCadastro) {
		this.tipoCadastro = tipoCadastro;
		this.addCampoAlterado("tipoCadastro");
	}
	
	public EntidadeVO getEntidade() {
		return entidade;
	}

	/**
	 * razaoSocial is overwritten only when the entity has a non-empty razaoSocial. Passing null or
	 * a nameless entity keeps the previous display name but still stores the new entidade and
	 * records the change.
	 */
	public void setEntidade(EntidadeVO entidade) {
		this.entidade = entidade;
		if(entidade != null && !Funcoes.textoVazio(entidade.getRazaoSocial())){
			this.setRazaoSocial(entidade.getRazaoSocial());
		}
		this.addCampoAlterado("entidade");
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	/**
	 * Uses the convenio's fantasia as the display name. Whichever of the three party setters last
	 * received a non-empty name wins. Example: setPaciente with name "A" followed by setConvenio
	 * with an empty fantasia leaves razaoSocial as "A".
	 */
	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		if(convenio != null && !Funcoes.textoVazio(convenio.getFantasia())){
			this.setRazaoSocial(convenio.getFantasia());
		}
		this.addCampoAlterado("convenio");
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	/**
	 * Same rule as the other party setters, using the patient's nome as the display name.
	 */
	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
		if(paciente != null && !Funcoes.textoVazio(paciente.getNome())){
			this.setRazaoSocial(paciente.getNome());
		}
		this.addCampoAlterado("paciente");
	}

	public Double getIrrfValor() {
		return irrfValor;
	}

	public void setIrrfValor(Double irrfValor) {
		this.irrfValor = irrfValor;
		this.addCampoAlterado("irrfValor");
	}

	public Double getIrrfPercentual() {
		return irrfPercentual;
	}

	public void setIrrfPercentual(Double irrfPercentual) {
		this.irrfPercentual = irrfPercentual;
		this.addCampoAlterado("irrfPercentual");
	}

	public Double getIssValor() {
		return issValor;
	}

	public void setIssValor(Double issValor) {
		this.issValor = issValor;
		this.addCampoAlterado("issValor");
	}

	public Double getIssPercentual() {
		return issPercentual;
	}

	public void setIssPercentual(Double issPercentual) {
		this.issPercentual = issPercentual;
		this.addCampoAlterado("issPercentual");
	}

	public Double getPisValor() {
		return pisValor;
	}

	public void setPisValor(Double pisValor) {
		this.pisValor = pisValor;
		this.addCampoAlterado("pisValor");
	}

	public Double getPisPercentual() {
		return pisPercentual;
	}

	public void setPisPercentual(Double pisPercentual) {
		this.pisPercentual = pisPercentual;
		this.addCampoAlterado("pisPercentual");
	}

	public Double getCsllValor() {
		return csllValor;
	}

	public void setCsllValor(Double csllValor) {
		this.csllValor = csllValor;
		this.addCampoAlterado("csllValor");
	}

	public Double getCsllPercentual() {
		return csllPercentual;
	}

	public void setCsllPercentual(Double csllPercentual) {
		this.csllPercentual = csllPercentual;
		this.addCampoAlterado("csllPercentual");
	}

	public Double getCofinsValor() {
		return cofinsValor;
	}

	public void setCofinsValor(Double cofinsValor) {
		this.cofinsValor = cofinsValor;
		this.addCampoAlterado("cofinsValor");
	}

	public Double getCofinsPercentual() {
		return cofinsPercentual;
	}

	public void setCofinsPercentual(Double cofinsPercentual) {
		this.cofinsPercentual = cofinsPercentual;
		this.addCampoAlterado("cofinsPercentual");
	}

	public Double getInssValor() {
		return inssValor;
	}

	public void setInssValor(Double inssValor) {
		this.inssValor = inssValor;
		this.addCampoAlterado("inssValor");
	}

	public Double getInssPercentual() {
		return inssPercentual;
	}

	public void setInssPercentual(Double inssPercentual) {
		this.inssPercentual = inssPercentual;
		this.addCampoAlterado("inssPercentual");
	}

	/**
	 * Equal only to another ReceberPagarBean. With both keys filled, the filial codes and the
	 * record codes must match numerically. Example: filial 1 / codigo 10 equals filial 1 / codigo
	 * 10, but not filial 2 / codigo 10.
	 */
	public boolean equals(Object o) {

		if (!(o instanceof ReceberPagarBean))
			return false;

		ReceberPagarBean rec = (ReceberPagarBean) o;

		// A missing filial code or record code on either side delegates to super.equals. A null
		// filial object itself throws before this check can run.
		if (rec.getFilial().getCodigo() == null || this.getFilial().getCodigo() == null || rec.getCodigo() == null || this.getCodigo() == null)
			return super.equals(rec);

		// iguais apenas quando filial e código coincidem
		return (rec.getFilial().getCodigo().intValue() == this.getFilial().getCodigo().intValue() && rec.getCodigo().intValue() == this.getCodigo().intValue());
	}

	public NotaFiscalVO getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscalVO notaFiscal) {
		this.notaFiscal = notaFiscal;
		this.addCampoAlterado("notaFiscal");
	}

	/**
	 * Produces "codigo - name - numeroDocumento - vencimento - Valor: x - Total: y", with the date
	 * formatted as dd/MM/yyyy.
	 */
	public String toString(){

		StringBuilder str = new StringBuilder();

		str.append(this.getCodigo()).append(" - ");

		// The name comes from the first party present, in the order convenio, paciente, entidade.
		// If none is set, the name segment is empty and the output shows two adjacent separators.
		if (this.getConvenio() != null)
			str.append(this.getConvenio().getFantasia());
		else if (this.getPaciente() != null)
			str.append(this.getPaciente().getNome());
		else if(this.getEntidade() != null)
			str.append(this.getEntidade().getRazaoSocial());

		str.append(" - ").append(this.getNumeroDocumento()).append(" - ");

		str.append(Funcoes.formataData("dd/MM/yyyy", this.getDataVencimento())).append(" - ");

		str.append("Valor: ").append(Funcoes.formataDecimal(this.getValor())).append(" - ");

		// A null valorTotal gives "Total: " with nothing after it.
		str.append("Total: ").append((this.getValorTotal() == null) ? "":  Funcoes.formataDecimal(this.getValorTotal()));

		return str.toString();
	}

	/**
	 * Not tracked with addCampoAlterado. The party setters call this to keep the display name in
	 * step with the chosen party.
	 */
	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	/**
	 * Clones the bean through the inherited clonar, then rebuilds both child sets from fresh
	 * clones of the elements the clone holds. ReceberPagarPlanoContaBean and centro-custo copies
	 * get inserir set to true, and the result keeps the same NotaFiscalVO instance as the
	 * original.
	 */
	public AbstractThreadBean clonar(){

		ReceberPagarBean clone = (ReceberPagarBean) super.clonar();
		
		// A raw set because the plano-conta set can mix both bean types accepted by addPlanoConta.
		Set planosContas = new HashSet();
		Set<ReceberPagarCentroCustoBean> centrosCusto = new HashSet<ReceberPagarCentroCustoBean>();

		// Entries that are not ReceberPagarPlanoContaBean, such as a LancamentoPlanoContaBean added
		// through the other addPlanoConta overload, are cloned as they are.
		for(Iterator it = clone.getPlanosContas().iterator(); it.hasNext();){

			// Every element must be an AbstractThreadBean, because each one is cast and cloned
			// through clonar.
			AbstractThreadBean item = (AbstractThreadBean) it.next();
			if (!(item instanceof ReceberPagarPlanoContaBean)) {
				planosContas.add(item.clonar());
				continue;
			}
			// Only this branch marks the copy with inserir. Clones of other plano-conta types keep
			// whatever flag state their own clonar produced.
			ReceberPagarPlanoContaBean plano = (ReceberPagarPlanoContaBean) item.clonar();
			plano.setInserir(true);
			planosContas.add(plano);
		}

		// Every element must be a ReceberPagarCentroCustoBean, or the cast throws a
		// ClassCastException.
		for(Iterator<ReceberPagarCentroCustoBean> itC = clone.getCentrosCusto().iterator(); itC.hasNext();){
			ReceberPagarCentroCustoBean centro = (ReceberPagarCentroCustoBean) itC.next().clonar();
			centro.setInserir(true);
			centrosCusto.add(centro);
		}
		
		// Assigns the same NotaFiscalVO reference as the original, so both beans point at one
		// instance. This also records notaFiscal as changed on the clone.
		clone.setNotaFiscal(this.notaFiscal);
		// Replacing the sets goes through the setters, so both planosContas and centrosCusto are
		// recorded as changed on the clone.
		clone.setPlanosContas(planosContas);
		clone.setCentrosCusto(centrosCusto);

		return clone;
	}

	/**
	 * Starts with both child sets empty, so the add and remove methods work on a fresh instance
	 * without a null check.
	 */
	public ReceberPagarBean(){

		super();

		// These are HashSet instances. verificaCamposAlterados treats HashSet-valued fields by
		// comparing their string forms.
		this.planosContas = new HashSet();
		this.centrosCusto = new HashSet();
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
		this.addCampoAlterado("tipo");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
		this.addCampoAlterado("valor");
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
		this.addCampoAlterado("numeroDocumento");
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
		this.addCampoAlterado("observacao");
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
		this.addCampoAlterado("tipoDocumento");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		this.addCampoAlterado("usuario");
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
		this.addCampoAlterado("dataVencimento");
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
		this.addCampoAlterado("situacao");
	}

	public Date getDataCompetencia() {
		return dataCompetencia;
	}

	public void setDataCompetencia(Date dataCompetencia) {
		this.dataCompetencia = dataCompetencia;
		this.addCampoAlterado("dataCompetencia");
	}

	public UsuarioVO getUsuarioCancelado() {
		return usuarioCancelado;
	}

	public void setUsuarioCancelado(UsuarioVO usuarioCancelado) {
		this.usuarioCancelado = usuarioCancelado;
		this.addCampoAlterado("usuarioCancelado");
	}

	public Date getDataCancelado() {
		return dataCancelado;
	}

	public void setDataCancelado(Date dataCancelado) {
		this.dataCancelado = dataCancelado;
		this.addCampoAlterado("dataCancelado");
	}

	/**
	 * Returns the live set, so changes made through the returned reference affect this bean
	 * directly, without any change record.
	 */
	public Set getPlanosContas() {
		return planosContas;
	}

	/**
	 * Replaces the set reference, so later addPlanoConta calls go to the new set. Passing null
	 * makes those calls throw.
	 */
	public void setPlanosContas(Set planosContas) {
		this.planosContas = planosContas;
		this.addCampoAlterado("planosContas");
	}

	/**
	 * Adds without recording a change. Duplicates are collapsed according to the element's equals
	 * and hashCode.
	 */
	public void addPlanoConta(LancamentoPlanoContaBean planoConta) {
		this.planosContas.add(planoConta);
	}

	public void removePlanoConta(LancamentoPlanoContaBean planoConta) {
		this.planosContas.remove(planoConta);
	}

	public Double getValorMulta() {
		return valorMulta;
	}

	public void setValorMulta(Double valorMulta) {
		this.valorMulta = valorMulta;
		this.addCampoAlterado("valorMulta");
	}

	public Double getValorJuro() {
		return valorJuro;
	}

	public void setValorJuro(Double valorJuro) {
		this.valorJuro = valorJuro;
		this.addCampoAlterado("valorJuro");
	}

	public Double getValorAcrescimo() {
		return valorAcrescimo;
	}

	public void setValorAcrescimo(Double valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
		this.addCampoAlterado("valorAcrescimo");
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
		this.addCampoAlterado("valorDesconto");
	}

	public Double getPercentualMulta() {
		return percentualMulta;
	}

	public void setPercentualMulta(Double percentualMulta) {
		this.percentualMulta = percentualMulta;
		this.addCampoAlterado("percentualMulta");
	}

	public Double getPercentualJuro() {
		return percentualJuro;
	}

	public void setPercentualJuro(Double percentualJuro) {
		this.percentualJuro = percentualJuro;
		this.addCampoAlterado("percentualJuro");
	}

	public Double getPercentualAcrescimo() {
		return percentualAcrescimo;
	}

	public void setPercentualAcrescimo(Double percentualAcrescimo) {
		this.percentualAcrescimo = percentualAcrescimo;
		this.addCampoAlterado("percentualAcrescimo");
	}

	public Double getPercentualDesconto() {
		return percentualDesconto;
	}

	public void setPercentualDesconto(Double percentualDesconto) {
		this.percentualDesconto = percentualDesconto;
		this.addCampoAlterado("percentualDesconto");
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
		this.addCampoAlterado("valorTotal");
	}

	public String getTipoJuro() {
		return tipoJuro;
	}

	public void setTipoJuro(String tipoJuro) {
		this.tipoJuro = tipoJuro;
		this.addCampoAlterado("tipoJuro");
	}

	public Set getCentrosCusto() {
		return centrosCusto;
	}

	public void setCentrosCusto(Set centrosCusto) {
		this.centrosCusto = centrosCusto;
		this.addCampoAlterado("centrosCusto");
	}

	/**
	 * Like addPlanoConta, this adds silently. Only a whole-set replacement through setCentrosCusto
	 * is recorded as a change.
	 */
	public void addCentroCusto(ReceberPagarCentroCustoBean centroCusto) {
		this.centrosCusto.add(centroCusto);
	}

	public void removeCentroCusto(ReceberPagarCentroCustoBean centroCusto) {
		this.centrosCusto.remove(centroCusto);
	}

	/**
	 * Stored as given, including null. Other code must handle the null state.
	 */
	public void setUsarValorMulta(Boolean usarValorMulta) {
		this.usarValorMulta = usarValorMulta;
	}

	public Boolean getUsarValorMulta() {
		return this.usarValorMulta;
	}

	public void setPlanoContaErrado(boolean planoContaErrado) {
		this.planoContaErrado = planoContaErrado;
	}

	public boolean isPlanoContaErrado() {
		return planoContaErrado;
	}

	public void setCentroCustoErrado(boolean centroCustoErrado) {
		this.centroCustoErrado = centroCustoErrado;
	}

	public boolean isCentroCustoErrado() {
		return centroCustoErrado;
	}

	public void setCentroCustoNaoConfigurado(boolean centroCustoNaoConfigurado) {
		this.centroCustoNaoConfigurado = centroCustoNaoConfigurado;
	}

	public boolean isCentroCustoNaoConfigurado() {
		return centroCustoNaoConfigurado;
	}

	public void setPlanoContaNaoConfigurado(boolean planoContaNaoConfigurado) {
		this.planoContaNaoConfigurado = planoContaNaoConfigurado;
	}

	public boolean isPlanoContaNaoConfigurado() {
		return planoContaNaoConfigurado;
	}

	/**
	 * Overload for the other plano-conta type. Both overloads write to the same planosContas set.
	 */
	public void addPlanoConta(ReceberPagarPlanoContaBean plano) {
		this.planosContas.add(plano);
	}

	public void removePlanoConta(ReceberPagarPlanoContaBean plano) {
		this.planosContas.remove(plano);
	}

	/**
	 * Ignores the panel and returns this bean as the filled bean requested through
	 * BuscaBeanPreenchido.
	 */
	public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
		return this;
	}

	public void setUsuarioProtestoCobranca(UsuarioVO usuarioProtestoCobranca) {
		this.usuarioProtestoCobranca = usuarioProtestoCobranca;
		this.addCampoAlterado("usuarioProtestoCobranca");
	}

	public UsuarioVO getUsuarioProtestoCobranca() {
		return usuarioProtestoCobranca;
	}

	public void setUsuarioCartorioCobranca(UsuarioVO usuarioCartorioCobranca) {
		this.usuarioCartorioCobranca = usuarioCartorioCobranca;
		this.addCampoAlterado("usuarioCartorioCobranca");
	}

	public UsuarioVO getUsuarioCartorioCobranca() {
		return usuarioCartorioCobranca;
	}

	public void setUsuarioAvisoCobranca(UsuarioVO usuarioAvisoCobranca) {
		this.usuarioAvisoCobranca = usuarioAvisoCobranca;
		this.addCampoAlterado("usuarioAvisoCobranca");
	}

	public UsuarioVO getUsuarioAvisoCobranca() {
		return usuarioAvisoCobranca;
	}

	public void setDataAvisoCobranca(Date dataAvisoCobranca) {
		this.dataAvisoCobranca = dataAvisoCobranca;
		this.addCampoAlterado("dataAvisoCobranca");
	}

	public Date getDataAvisoCobranca() {
		return dataAvisoCobranca;
	}

	public void setDataCartorioCobranca(Date dataCartorioCobranca) {
		this.dataCartorioCobranca = dataCartorioCobranca;
		this.addCampoAlterado("dataCartorioCobranca");
	}

	public Date getDataCartorioCobranca() {
		return dataCartorioCobranca;
	}

	public void setDataProtestoCobranca(Date dataProtestoCobranca) {
		this.dataProtestoCobranca = dataProtestoCobranca;
		this.addCampoAlterado("dataProtestoCobranca");
	}

	public Date getDataProtestoCobranca() {
		return dataProtestoCobranca;
	}
	
	/**
	 * Returns true as soon as one field differs between this bean and verificador, and false when
	 * none differ or when reflection throws. The filial parameter is not read.
	 */
	public boolean verificaCamposAlterados(ReceberPagarBean verificador, String filial){
		try {
			// getDeclaredFields on the runtime class lists that class's own fields, including the
			// transient ones, and not fields inherited from a parent class.
			Field[] camposOrigem = this.getClass().getDeclaredFields();
			for (Field fOrigem : camposOrigem) {
				// Fields that are null on both sides are skipped. Primitive boolean fields come
				// back boxed and never null, so they always reach the comparisons below.
				if (fOrigem.get(this) != null || fOrigem.get(verificador) != null) {
					// A value on only one side counts as a change. Example: this.valor = 10.0 and
					// verificador.valor = null gives true.
					if((fOrigem.get(this) == null && fOrigem.get(verificador) != null) || 
							(fOrigem.get(this) != null && fOrigem.get(verificador) == null)){
						return true;
					} else if(!fOrigem.isAnnotationPresent(DataBaseForeignKey.class) && !(fOrigem.get(this) instanceof HashSet)) {
						// A difference in planoContaNaoConfigurado, centroCustoNaoConfigurado or
						// inserir is ignored. Every other plain field, including remover and
						// alterar, counts.
						if (!fOrigem.get(this).equals(fOrigem.get(verificador)) && !fOrigem.getName().equalsIgnoreCase("planoContaNaoConfigurado") 
								&& !fOrigem.getName().equalsIgnoreCase("centroCustoNaoConfigurado") && !fOrigem.getName().equalsIgnoreCase("inserir")){
							return true;
						}
					} else {
						// Compares toString output case-insensitively. For the child sets, this
						// depends on each element's toString and on the iteration order of both
						// sets.
						if (!fOrigem.get(this).toString().equalsIgnoreCase(fOrigem.get(verificador).toString())){
							return true;
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			// Any reflection failure is printed and the loop stops, so the method then reports
			// false, meaning no change.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;


	}

	/**
	 * Orders beans by ascending parcela, so sorting installments 3, 1, 2 yields 1, 2, 3. Both
	 * parcelas must be non-null, because intValue is called on each.
	 */
	public int compareTo(Object o) {
		// Any object that is not a ReceberPagarBean compares as equal, returning 0.
		if (!(o instanceof ReceberPagarBean)) {
			return 0;
		} else if ((((ReceberPagarBean) o).getParcela().intValue() > this.getParcela().intValue())) {
			// Example: this.parcela = 2 and o.parcela = 3 returns -1, placing this bean first.
			return -1;
		} else if ((((ReceberPagarBean) o).getParcela().intValue() < this.getParcela().intValue())) {
			return 1;
		}
		return 0;
	}
}
