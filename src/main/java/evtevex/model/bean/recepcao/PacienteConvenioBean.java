/*
 * Maps a row of the pacienteconvenio table. Branch, health plan and card number are all tagged as
 * primary key and not null, so the three together identify a row. Each setter assigns the value
 * first and then records the changed field name through addCampoAlterado.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value="pacienteconvenio")
public class PacienteConvenioBean extends AbstractThreadBean{
	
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
	 * The card number is a String, so leading zeros or letters are kept exactly as given; it is
	 * part of the key.
	 */
	@DataBaseField("pco_carteira")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private String carteira;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO aFilial) {
		this.filial = aFilial;
		addCampoAlterado("filial");
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO aConvenio) {
		this.convenio = aConvenio;
		addCampoAlterado("convenio");
	}

	public String getCarteira() {
		return carteira;
	}

	public void setCarteira(String aCarteira) {
		this.carteira = aCarteira;
		addCampoAlterado("carteira");
	}

	@Override
	public AbstractThreadBean toVO() {
		return null;
	}

}
