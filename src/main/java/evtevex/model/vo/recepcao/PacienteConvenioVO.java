/*
 * Records a health-plan card number within a branch and maps it to the pacienteconvenio table.
 * Branch, plan and card number together make up the composite key. No patient reference is held,
 * so a row is identified by those three values alone.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("pacienteconvenio")
public class PacienteConvenioVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	@DataBaseField("con_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ConvenioVO convenio;
	/**
	 * A String that is part of the key and marked not-null, but it has no foreign-key marking. The
	 * same card number under two different plans therefore yields two distinct rows.
	 */
	@DataBaseField("pco_carteira")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private String carteira;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	public String getCarteira() {
		return carteira;
	}

	/**
	 * Stores the card text as given, without trimming or an empty check. Values that differ only
	 * in spacing are therefore separate keys.
	 */
	public void setCarteira(String carteira) {
		this.carteira = carteira;
	}

}
