/*
 * Maps one row of table baixareceberpagar, linking a baixa to a receberPagar record within a
 * filial; all three columns are foreign keys and together form the primary key. Each setter stores
 * the value and then calls addCampoAlterado with that field's name, which marks the field as
 * changed.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.BaixaVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;

@DataBaseTable("baixareceberpagar")
public class BaixaReceberPagarBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("bxa_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private BaixaVO baixa;

	/**
	 * Only the full filial, baixa and receberPagar triple is the key, so one baixa can pair with
	 * several receberPagar rows.
	 */
	@DataBaseField("rpg_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ReceberPagarVO receberPagar;

	@Override
	public AbstractThreadBean toVO() {
		// Returns this same object, not a copy, so any change to the result also changes this
		// bean.
		return this;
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
	 * @return the baixa
	 */
	public BaixaVO getBaixa() {
		return baixa;
	}

	/**
	 * @param baixa
	 *            the baixa to set
	 */
	public void setBaixa(BaixaVO baixa) {
		this.baixa = baixa;
		addCampoAlterado("baixa");
	}

	/**
	 * @return the receberPagar
	 */
	public ReceberPagarVO getReceberPagar() {
		return receberPagar;
	}

	/**
	 * @param receberPagar
	 *            the receberPagar to set
	 */
	public void setReceberPagar(ReceberPagarVO receberPagar) {
		this.receberPagar = receberPagar;
		addCampoAlterado("receberPagar");
	}
}
