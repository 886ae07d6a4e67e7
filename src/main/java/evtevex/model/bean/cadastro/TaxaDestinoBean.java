/*
 * Maps a row of destinotaxa, which links a TaxaVO to a DestinoVO within one filial. fil_codigo,
 * des_codigo and tax_codigo are non-null foreign keys that together form the primary key, and
 * tde_automatica is the only other column. Setters assign directly without addCampoAlterado. toVO
 * copies every field into a TaxaDestinoVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.TaxaDestinoVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("destinotaxa")
public class TaxaDestinoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("des_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private DestinoVO destinoVO;

	@DataBaseField("tax_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private TaxaVO taxa;

	/**
	 * Defaults to false, so a new bean reports false until setAutomatica runs. A null passed to
	 * the setter is stored as is.
	 */
	@DataBaseField("tde_automatica")
	private Boolean automatica = false;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public DestinoVO getDestinoVO() {
		return destinoVO;
	}

	public void setDestinoVO(DestinoVO destinoVO) {
		this.destinoVO = destinoVO;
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
	 * Returns the TaxaDestinoVO as an AbstractThreadBean, so that VO type must be assignable to
	 * it. All four fields are read through their getters.
	 */
	@Override
	public AbstractThreadBean toVO() {
		TaxaDestinoVO taxaDestinoVO = new TaxaDestinoVO();
		taxaDestinoVO.setAutomatica(getAutomatica());
		taxaDestinoVO.setTaxa(getTaxa());
		taxaDestinoVO.setDestinoVO(getDestinoVO());
		taxaDestinoVO.setFilial(getFilial());
		return taxaDestinoVO;
	}

}
