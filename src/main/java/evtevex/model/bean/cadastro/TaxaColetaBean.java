/*
 * Maps a row of coletastaxa, which links a TaxaVO to a ColetaVO within one filial. All three
 * foreign keys together form the primary key, and automatica is the only non-key column. Setters
 * assign directly without addCampoAlterado. toVO copies all four fields into a TaxaColetaVO, which
 * it returns under the AbstractThreadBean type.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.TaxaColetaVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("coletastaxa")
public class TaxaColetaBean extends AbstractThreadBean {
	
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
	
	@DataBaseField("col_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private ColetaVO coleta;
	
	/**
	 * A Boolean wrapper defaulting to false, so getAutomatica yields false rather than null on a
	 * new bean. setAutomatica(null) can still store null.
	 */
	@DataBaseField("tta_automatica")
	private Boolean automatica = false;
	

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

	public ColetaVO getColeta() {
		return coleta;
	}

	public void setColeta(ColetaVO coleta) {
		this.coleta = coleta;
	}

	public Boolean getAutomatica() {
		return automatica;
	}

	public void setAutomatica(Boolean automatica) {
		this.automatica = automatica;
	}
	
	@Override
	public AbstractThreadBean toVO() {
		TaxaColetaVO coletaVO = new TaxaColetaVO();
		coletaVO.setAutomatica(getAutomatica());
		coletaVO.setTaxa(getTaxa());
		coletaVO.setColeta(getColeta());
		coletaVO.setFilial(getFilial());
		return coletaVO;
	}

	
}
