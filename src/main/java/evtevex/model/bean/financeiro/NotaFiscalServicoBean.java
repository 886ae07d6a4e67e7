/*
 * Holds one row of the notafiscalservico table: a service line on a notaFiscal, keyed by filial,
 * notaFiscal and servico, with a Double value, a Double deduction percentage and seven String tax
 * attributes. Every setter pairs its assignment with a call to the inherited addCampoAlterado that
 * passes the Java field name. The seven String setters and setPercentualDeduzir make that call
 * before assigning, and the other setters make it after. toVO hands back this same instance, so
 * whoever holds the result and whoever holds the bean share one mutable object.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;

/**
 * Bean representando a tabela notafiscalservico
 * 
 */
@DataBaseTable("notafiscalservico")
public class NotaFiscalServicoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("nfi_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private NotaFiscalVO notaFiscal;

	@DataBaseField("svc_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseMultipleKey
	private ServicoVO servico;

	/**
	 * Stored as Double, so amounts are binary floating point, unlike the BigDecimal amount used in
	 * RequisicaoNotaFiscalBean.
	 */
	@DataBaseField("nfs_valor")
	private Double valor;
	
	/**
	 * The seven String attributes from here through nfs_tipodeducao are plain columns with no
	 * not-null or key annotation. Their setters accept any value, including null, without checks.
	 */
	@DataBaseField("nfs_naturezaoperacao")
	private String naturezaOperacao;
	
	@DataBaseField("nfs_tipotributacao")
	private String tipoTributacao;
	
	@DataBaseField("nfs_tributacaomunicipal")
	private String tributacaoMunicipal;
	
	@DataBaseField("nfs_tributavel")
	private String tributavel;
	
	@DataBaseField("nfs_itemlista")
	private String itemLista;
	
	@DataBaseField("nfs_tipocalculodeducao")
	private String tipoCalculoDeducao;
	
	@DataBaseField("nfs_tipodeducao")
	private String tipoDeducao;
	
	/**
	 * Like valor this is a Double, and its setter does no range check, so nothing here fixes
	 * whether it holds a fraction or a percent.
	 */
	@DataBaseField("nfs_percentualdeduzir")
	private Double percentualDeduzir;

	public String getTributavel() {
		return tributavel;
	}

	public void setTributavel(String tributavel) {
		this.addCampoAlterado("tributavel");
		this.tributavel = tributavel;
	}

	public String getItemLista() {
		return itemLista;
	}

	public void setItemLista(String itemLista) {
		this.addCampoAlterado("itemLista");		
		this.itemLista = itemLista;
	}

	public String getTipoCalculoDeducao() {
		return tipoCalculoDeducao;
	}

	public void setTipoCalculoDeducao(String tipoCalculoDeducao) {
		this.addCampoAlterado("tipoCalculoDeducao");
		this.tipoCalculoDeducao = tipoCalculoDeducao;
	}

	public String getTipoDeducao() {
		return tipoDeducao;
	}

	public void setTipoDeducao(String tipoDeducao) {
		this.addCampoAlterado("tipoDeducao");
		this.tipoDeducao = tipoDeducao;
	}

	public String getNaturezaOperacao() {
		return naturezaOperacao;
	}

	public void setNaturezaOperacao(String naturezaOperacao) {
		this.addCampoAlterado("naturezaOperacao");
		this.naturezaOperacao = naturezaOperacao;
	}

	public String getTipoTributacao() {
		return tipoTributacao;
	}

	public void setTipoTributacao(String tipoTributacao) {
		this.addCampoAlterado("tipoTributacao");
		this.tipoTributacao = tipoTributacao;
	}

	public String getTributacaoMunicipal() {
		return tributacaoMunicipal;
	}

	public void setTributacaoMunicipal(String tributacaoMunicipal) {
		this.addCampoAlterado("tributacaoMunicipal");
		this.tributacaoMunicipal = tributacaoMunicipal;
	}

	public Double getPercentualDeduzir() {
		return percentualDeduzir;
	}

	public void setPercentualDeduzir(Double percentualDeduzir) {
		this.addCampoAlterado("percentualDeduzir");
		this.percentualDeduzir = percentualDeduzir;
	}

	/**
	 * Returns the bean itself rather than building a separate VO, so changes made through the
	 * result also change this bean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		return this;
	}
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public NotaFiscalVO getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscalVO notaFiscal) {
		this.notaFiscal = notaFiscal;
		this.addCampoAlterado("notaFiscal");
	}

	public ServicoVO getServico() {
		return servico;
	}

	public void setServico(ServicoVO servico) {
		this.servico = servico;
		this.addCampoAlterado("servico");
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
		this.addCampoAlterado("valor");
	}

}
