/*
 * Maps a row of conveniostaxa, which links a TaxaVO to a ConvenioVO within one filial. The three
 * non-null foreign keys fil_codigo, tax_codigo and con_codigo together make the primary key, and
 * tco_automatica is the only other column. Setters assign directly and do not call
 * addCampoAlterado.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.TaxaConvenioVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("conveniostaxa")
public class TaxaConvenioBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("tax_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private TaxaVO taxa;

	@DataBaseField("con_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private ConvenioVO convenio;

	/**
	 * Starts false rather than null. A caller can still set null through setAutomatica, since the
	 * wrapper type allows it.
	 */
	@DataBaseField("tco_automatica")
	private Boolean automatica = false;

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public TaxaVO getTaxa() {
		return taxa;
	}

	public void setTaxa(TaxaVO taxa) {
		this.taxa = taxa;
	}

	public Boolean getAutomatica() {
		return automatica;
	}

	public void setAutomatica(Boolean automatica) {
		this.automatica = automatica;
	}
	
	/**
	 * Copies all four fields through their getters. Because the declared return type is
	 * AbstractThreadBean, TaxaConvenioVO must be assignable to it.
	 */
	@Override
	public AbstractThreadBean toVO() {
		TaxaConvenioVO taxaConvenioVO = new TaxaConvenioVO();
		taxaConvenioVO.setAutomatica(getAutomatica());
		taxaConvenioVO.setConvenio(getConvenio());
		taxaConvenioVO.setFilial(getFilial());
		taxaConvenioVO.setTaxa(getTaxa());
		return taxaConvenioVO;
	}
	
}
