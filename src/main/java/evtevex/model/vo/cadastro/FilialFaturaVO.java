package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * All four columns form the key. One filial and convênio pair may therefore point to several
 * billing filial and convênio pairs, one row each. FilialVO and ConvenioVO each appear twice,
 * mapped to different columns.
 */
@DataBaseTable("filialfatura")
public class FilialFaturaVO extends AbstractThreadVO {

	/**
	 * Código da <b>Filial</b>.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	/**
	 * Código do <b>Convênio</b> da <b>Filial</b>.
	 */
	@DataBaseField("con_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ConvenioVO convenio;

	/**
	 * Código da <b>Filial</b> que fará as faturas.
	 */
	@DataBaseField("fil_codfat")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filFatura;

	/**
	 * Código do <b>Convênio</b> da <b>Filial</b> que fará as faturas.
	 */
	@DataBaseField("con_codfat")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ConvenioVO conFatura;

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
	 * @return the convenio
	 */
	public ConvenioVO getConvenio() {
		return convenio;
	}

	/**
	 * @param convenio the convenio to set
	 */
	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	/**
	 * @return the filFatura
	 */
	public FilialVO getFilFatura() {
		return filFatura;
	}

	/**
	 * @param filFatura the filFatura to set
	 */
	public void setFilFatura(FilialVO filFatura) {
		this.filFatura = filFatura;
	}

	/**
	 * @return the conFatura
	 */
	public ConvenioVO getConFatura() {
		return conFatura;
	}

	/**
	 * @param conFatura the conFatura to set
	 */
	public void setConFatura(ConvenioVO conFatura) {
		this.conFatura = conFatura;
	}
	
}
