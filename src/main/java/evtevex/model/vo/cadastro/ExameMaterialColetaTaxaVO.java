/*
 * Represents a row of examematcoletataxa that links a branch, an exam, a collection material and a
 * fee. All four columns together form the key, and the row carries no other data. Besides plain
 * accessors, toBean builds an ExameMaterialColetaTaxaBean holding the same four values.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.ExameMaterialColetaTaxaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

@DataBaseTable("examematcoletataxa")
public class ExameMaterialColetaTaxaVO extends AbstractThreadVO {

	/**
	 * Every field in this class is key, foreign key and not null. A link is therefore identified
	 * only by the full group of four, so two links that differ in the fee alone are distinct rows.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private ExameVO exameVO;

	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private MaterialColetaVO materialColetado;

	@DataBaseField("tax_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private TaxaVO taxa;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ExameVO getExameVO() {
		return exameVO;
	}

	public void setExameVO(ExameVO exameVO) {
		this.exameVO = exameVO;
	}

	public MaterialColetaVO getMaterialColetado() {
		return materialColetado;
	}

	public void setMaterialColetado(MaterialColetaVO materialColetado) {
		this.materialColetado = materialColetado;
	}

	public TaxaVO getTaxa() {
		return taxa;
	}

	public void setTaxa(TaxaVO taxa) {
		this.taxa = taxa;
	}

	/**
	 * Creates a new bean on each call and hands it the four values returned by this object's
	 * getters, with no null checks. The result is typed as AbstractThreadBean, so callers cast it
	 * to reach the specific bean.
	 */
	public AbstractThreadBean toBean() {
		ExameMaterialColetaTaxaBean exameMaterialColetaTaxaBean = new ExameMaterialColetaTaxaBean();
		exameMaterialColetaTaxaBean.setExameVO(this.getExameVO());
		exameMaterialColetaTaxaBean.setFilial(this.getFilial());
		exameMaterialColetaTaxaBean.setMaterialColetado(this
				.getMaterialColetado());
		exameMaterialColetaTaxaBean.setTaxa(this.getTaxa());
		return exameMaterialColetaTaxaBean;
	}

}
