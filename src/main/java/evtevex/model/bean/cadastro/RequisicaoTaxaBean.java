package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.RequisicaoTaxaVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

/**
 * One row per taxa linked to a requisição in a filial. Filial, requisicao and taxa together form
 * the key.
 */
@DataBaseTable("requisicaotaxa")
public class RequisicaoTaxaBean extends AbstractThreadBean {
	
	/**
	 * Filial <br>
	 */
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;
	
	/**
	 * Requisição <br>
	 */
	@DataBaseField("req_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private RequisicaoVO requisicao;
	
	/**
	 * Taxa <br>
	 */
	@DataBaseField("tax_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private TaxaVO taxa;
	
	/**
	 * Marked not null but has no default value, so it stays null until setOrigem is called.
	 */
	@DataBaseField("rtx_origem")
	@DataBaseFieldNotNull
	private Integer origem;
	
	/**
	 * Valor <br>
	 */
	@DataBaseField("rtx_valor")
	private Double valor = 0D;

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	/**
	 * @return the requisicao
	 */
	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	/**
	 * @param requisicao the requisicao to set
	 */
	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	/**
	 * @return the taxa
	 */
	public TaxaVO getTaxa() {
		return taxa;
	}

	/**
	 * @param taxa the taxa to set
	 */
	public void setTaxa(TaxaVO taxa) {
		this.taxa = taxa;
	}

	/**
	 * @return the valor
	 */
	public Double getValor() {
		return valor;
	}

	/**
	 * @param valor the valor to set
	 */
	public void setValor(Double valor) {
		// Passing null replaces the 0.0 the field starts with, so getValor can then return null.
		this.valor = valor;
	}

	/**
	 * @return the origem
	 */
	public Integer getOrigem() {
		return origem;
	}

	/**
	 * @param origem
	 *            the origem to set
	 */
	public void setOrigem(Integer origem) {
		this.origem = origem;
	}

	/**
	 * Builds a RequisicaoTaxaVO through the getters, carrying filial, requisicao, taxa, origem and valor.
	 */
	@Override
	public AbstractThreadVO toVO() {
		RequisicaoTaxaVO requisicaoTaxaVO = new RequisicaoTaxaVO();
		requisicaoTaxaVO.setFilial(getFilial());
		requisicaoTaxaVO.setRequisicao(getRequisicao());
		requisicaoTaxaVO.setTaxa(getTaxa());
		requisicaoTaxaVO.setOrigem(getOrigem());
		requisicaoTaxaVO.setValor(getValor());
		return requisicaoTaxaVO;
	}

}
