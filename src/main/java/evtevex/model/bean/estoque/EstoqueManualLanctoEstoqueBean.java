/*
 * Links one manual stock entry to one stock launch within a filial, as a row of
 * estoquemanuallanctoestoque whose three fields together form the key and are all foreign keys.
 * Each setter stores the reference and passes the field name to addCampoAlterado.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.EstoqueManualVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;

@DataBaseTable("estoquemanuallanctoestoque")
public class EstoqueManualLanctoEstoqueBean extends AbstractThreadBean {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField(value = "etm_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private EstoqueManualVO estoqueManual;

	/**
	 * Like the other two key fields, the lce_codigo column is bound to a whole VO reference rather
	 * than a bare code.
	 */
	@DataBaseField(value = "lce_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private LancamentoEstoqueVO lancamentoEstoque;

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
	 * @return the estoqueManual
	 */
	public EstoqueManualVO getEstoqueManual() {
		return estoqueManual;
	}

	/**
	 * @param estoqueManual
	 *            the estoqueManual to set
	 */
	public void setEstoqueManual(EstoqueManualVO estoqueManual) {
		this.estoqueManual = estoqueManual;
		addCampoAlterado("estoqueManual");
	}

	/**
	 * @return the lancamentoEstoque
	 */
	public LancamentoEstoqueVO getLancamentoEstoque() {
		return lancamentoEstoque;
	}

	/**
	 * @param lancamentoEstoque
	 *            the lancamentoEstoque to set
	 */
	public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
		this.lancamentoEstoque = lancamentoEstoque;
		addCampoAlterado("lancamentoEstoque");
	}

	/**
	 * Deprecated and always returns null, so this link row offers no VO conversion.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean toVO() {
		return null;
	}

}
