package evtevex.model.bean.estoque;

import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CotacaoEntidadeVO;
import evtevex.model.vo.estoque.CotacaoMaterialVO;
import evtevex.model.vo.estoque.CotacaoVO;

/**
 * Maps cotacaomaterialentidade. There is one row per filial, cotacao, material and entidade,
 * holding that entidade's prices for that material in that cotacao.
 */
@DataBaseTable(value = "cotacaomaterialentidade")
public class CotacaoMaterialEntidadeBean extends AbstractThreadBean implements BuscaBeanPreenchido {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	@DataBaseField(value = "cot_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private CotacaoVO cotacao;
	/**
	 * The column is mat_codigo, but the field holds the cotacao-material row rather than a
	 * MaterialVO. ent_codigo below likewise holds a CotacaoEntidadeVO.
	 */
	@DataBaseField(value = "mat_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private CotacaoMaterialVO cotacaoMaterial;
	@DataBaseField(value = "ent_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private CotacaoEntidadeVO cotacaoEntidade;
	/**
	 * valorUnitario, valorDesconto, percentualDesconto, valorTotal and quantidade are stored as
	 * given. Nothing here computes one from the others, so whoever sets them keeps them
	 * consistent.
	 */
	@DataBaseField(value = "cme_valorunitario")
	private Double valorUnitario;
	@DataBaseField(value = "cme_valordesconto")
	private Double valorDesconto;
	@DataBaseField(value = "cme_percentualdesconto")
	private Double percentualDesconto;
	@DataBaseField(value = "cme_valortotal")
	private Double valorTotal;
	@DataBaseField(value = "cme_quantidade")
	private Double quantidade;
	/**
	 * situacao and tipoDesconto are free strings. No value is checked here, and both may be null.
	 */
	@DataBaseField(value = "cme_situacao")
	private String situacao;
	@DataBaseField(value = "cme_tipodesconto")
	private String tipoDesconto;

	/**
	 * @return the tipoDesconto
	 */
	public String getTipoDesconto() {
		return tipoDesconto;
	}

	/**
	 * @param tipoDesconto
	 *            the tipoDesconto to set
	 */
	public void setTipoDesconto(String tipoDesconto) {
		this.tipoDesconto = tipoDesconto;
		addCampoAlterado("tipoDesconto");
	}

	/**
	 * @return the situacao
	 */
	public String getSituacao() {
		return situacao;
	}

	/**
	 * @param situacao
	 *            the situacao to set
	 */
	public void setSituacao(String situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	/**
	 * @return the cotacao
	 */
	public CotacaoVO getCotacao() {
		return cotacao;
	}

	/**
	 * @param cotacao
	 *            the cotacao to set
	 */
	public void setCotacao(CotacaoVO cotacao) {
		this.cotacao = cotacao;
		addCampoAlterado("cotacao");
	}

	/**
	 * @return the cotacaoMaterial
	 */
	public CotacaoMaterialVO getCotacaoMaterial() {
		return cotacaoMaterial;
	}

	/**
	 * @param cotacaoMaterial
	 *            the cotacaoMaterial to set
	 */
	public void setCotacaoMaterial(CotacaoMaterialVO cotacaoMaterial) {
		this.cotacaoMaterial = cotacaoMaterial;
		addCampoAlterado("cotacaoMaterial");
	}

	/**
	 * @return the cotacaoEntidade
	 */
	public CotacaoEntidadeVO getCotacaoEntidade() {
		return cotacaoEntidade;
	}

	/**
	 * @param cotacaoEntidade
	 *            the cotacaoEntidade to set
	 */
	public void setCotacaoEntidade(CotacaoEntidadeVO cotacaoEntidade) {
		this.cotacaoEntidade = cotacaoEntidade;
		addCampoAlterado("cotacaoEntidade");
	}

	/**
	 * @return the valorUnitario
	 */
	public Double getValorUnitario() {
		return valorUnitario;
	}

	/**
	 * @param valorUnitario
	 *            the valorUnitario to set
	 */
	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
		addCampoAlterado("valorUnitario");
	}

	/**
	 * @return the valorDesconto
	 */
	public Double getValorDesconto() {
		return valorDesconto;
	}

	/**
	 * @param valorDesconto
	 *            the valorDesconto to set
	 */
	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
		addCampoAlterado("valorDesconto");
	}

	/**
	 * @return the percentualDesconto
	 */
	public Double getPercentualDesconto() {
		return percentualDesconto;
	}

	/**
	 * @param percentualDesconto
	 *            the percentualDesconto to set
	 */
	public void setPercentualDesconto(Double percentualDesconto) {
		this.percentualDesconto = percentualDesconto;
		addCampoAlterado("percentualDesconto");
	}

	/**
	 * @return the valorTotal
	 */
	public Double getValorTotal() {
		return valorTotal;
	}

	/**
	 * @param valorTotal
	 *            the valorTotal to set
	 */
	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
		addCampoAlterado("valorTotal");
	}

	/**
	 * @return the quantidade
	 */
	public Double getQuantidade() {
		return quantidade;
	}

	/**
	 * @param quantidade
	 *            the quantidade to set
	 */
	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
		addCampoAlterado("quantidade");
	}

	/**
	 * Always returns null. Use the bean itself where a filled object is needed.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean toVO() {
		return null;
	}

	/**
	 * Ignores source and returns this bean unchanged.
	 */
	@Override
	public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
		return this;
	}

}
