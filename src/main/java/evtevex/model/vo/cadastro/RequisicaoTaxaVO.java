/*
 * Maps one row of the requisicaotaxa table to an object, linking a filial, a requisicao and a
 * taxa, and its annotations give the column names, keys and not-null marks. The three references
 * together form the composite primary key, and each is stored through its foreign-key column. toVO
 * passes the same five values to a new RequisicaoTaxaBean.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.RequisicaoTaxaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

@DataBaseTable("requisicaotaxa")
public class RequisicaoTaxaVO extends AbstractThreadVO {
	/**
	 * filial, requisicao and taxa each carry the primary-key, not-null and foreign-key marks, so a
	 * row is identified only by all three together.
	 */
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	private RequisicaoVO requisicao;
	
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseField("tax_codigo")
	@DataBaseForeignKey
	private TaxaVO taxa;
	
	/**
	 * origem is marked not null but has no default, so it reads null until setOrigem is called.
	 */
	@DataBaseFieldNotNull
	@DataBaseField("rtx_origem")
	private Integer origem;
	
	/**
	 * valor starts at 0 rather than null, so a record whose amount was never set carries 0.0, and
	 * toVO passes 0.0 on to the bean.
	 */
	@DataBaseField("rtx_valor")
	private Double valor = 0d;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	public TaxaVO getTaxa() {
		return taxa;
	}

	public void setTaxa(TaxaVO taxa) {
		this.taxa = taxa;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public Integer getOrigem() {
		return origem;
	}

	public void setOrigem(Integer origem) {
		this.origem = origem;
	}

	/**
	 * Builds a RequisicaoTaxaBean from filial, requisicao, taxa, origem and valor.
	 */
	@Override
	public AbstractThreadBean toVO() {
		// All five values are handed over as they are held, so any key reference left null reaches
		// the bean as null.
		RequisicaoTaxaBean requisicaoTaxaBean = new RequisicaoTaxaBean();
		requisicaoTaxaBean.setFilial(getFilial());
		requisicaoTaxaBean.setRequisicao(getRequisicao());
		requisicaoTaxaBean.setTaxa(getTaxa());
		requisicaoTaxaBean.setOrigem(getOrigem());
		requisicaoTaxaBean.setValor(getValor());
		return requisicaoTaxaBean;
	}
}
