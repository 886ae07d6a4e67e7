/*
 * Represents one material line of a cotacao in the cotacaomaterial table, keyed by filial, cotacao
 * and material, with a quantity. Setters pass each changed field's name to addCampoAlterado, toVO
 * copies all four fields into a new CotacaoMaterialVO, and the BuscaBeanPreenchido hook hands back
 * the bean itself.
 */
package evtevex.model.bean.estoque;

import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CotacaoMaterialVO;
import evtevex.model.vo.estoque.CotacaoVO;
import evtevex.model.vo.estoque.MaterialVO;

@DataBaseTable(value = "cotacaomaterial")
public class CotacaoMaterialBean extends AbstractThreadBean implements BuscaBeanPreenchido {

	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseField(value = "fil_codigo")
	private FilialVO filial;

	@DataBaseField(value = "cot_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private CotacaoVO cotacao;

	/**
	 * material is the one key field also marked DataBaseMostImportantKey, and toString reads its
	 * description.
	 */
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseField(value = "mat_codigo")
	@DataBaseMostImportantKey
	private MaterialVO material;

	@DataBaseField(value = "cma_quantidade")
	private Double quantidade;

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
	 * @return the material
	 */
	public MaterialVO getMaterial() {
		return material;
	}

	/**
	 * @param material
	 *            the material to set
	 */
	public void setMaterial(MaterialVO material) {
		this.material = material;
		addCampoAlterado("material");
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
	 * Builds a fresh CotacaoMaterialVO and sets all four fields on it, so the VO refers to the
	 * same filial, cotacao and material objects as this bean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		CotacaoMaterialVO vo = new CotacaoMaterialVO();
		vo.setCotacao(cotacao);
		vo.setFilial(filial);
		vo.setMaterial(material);
		vo.setQuantidade(quantidade);
		return vo;
	}

	/**
	 * The source panel is ignored; the bean already carries its data, so it returns itself.
	 */
	@Override
	public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
		return this;
	}
	@Override
	public String toString() {
		// Needs material to be set: with a null material this throws NullPointerException, and the
		// text shown is whatever getDescricao returns.
		return material.getDescricao();
	}
}
