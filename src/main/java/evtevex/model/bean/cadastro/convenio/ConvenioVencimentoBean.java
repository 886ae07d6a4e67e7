package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.ConvenioVencimentoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * <p>Title: EvteVex</p>
 *
 * <p>Description: Bean que representa a tabela <Code>conveniosvencimento</Code> no banco de dados.</p>
 */
@DataBaseTable( "conveniosvencimento" )
public class ConvenioVencimentoBean extends AbstractThreadBean {

	/**
	 * Referência para a Filial (SQL_Field=fil_codigo).
	 */
	@DataBaseField( "fil_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * Referência para o Convenio (SQL_Field=con_codigo).
	 */
	@DataBaseField( "con_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ConvenioVO convenio;

	/**
	 * Dia de vencimento do convênio (SQL_Field=cpv_diavenc)
	 */
	@DataBaseField( "cpv_diavenc" )
	@DataBaseFieldNotNull
	private Integer diaVencimento;


	/**
	 * Recupera a referência para a Filial (SQL_Field=fil_codigo).
	 *
	 * @return Referência para a Filial.
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * Altera a referência para a Filial (SQL_Field=fil_codigo).
	 *
	 * @param filial
	 *            Referência para a Filial.
	 */
	public void setFilial( FilialVO filial ) {
		this.filial = filial;
		// filial and convenio make up the whole key, so there is one due day per filial and
		// convenio pair.
		addCampoAlterado("filial");
	}

	/**
	 * Recupera a referência para o Convenio (SQL_Field=con_codigo).
	 *
	 * @return Referência para o Convenio.
	 */
	public ConvenioVO getConvenio() {
		return convenio;
	}

	/**
	 * Altera a referência para o Convenio (SQL_Field=con_codigo).
	 *
	 * @param convenio
	 *            Referência para o Convenio.
	 */
	public void setConvenio( ConvenioVO convenio ) {
		this.convenio = convenio;
		addCampoAlterado("convenio");
	}

	/**
	 * Recupera o dia de vencimento do convênio (SQL_Field=cpv_diavenc)
	 *
	 * @return Dia de vencimento do convênio.
	 */
	public Integer getDiaVencimento() {
		return diaVencimento;
	}

	/**
	 * Altera o dia de vencimento do convênio (SQL_Field=cpv_diavenc)
	 *
	 * @param diaVencimento
	 *            Dia de vencimento do convênio.
	 */
	public void setDiaVencimento( Integer diaVencimento ) {
		// diaVencimento is marked not null but is not range-checked here. A value outside 1 to 31,
		// or null, passes through unchanged.
		this.diaVencimento = diaVencimento;
		addCampoAlterado("diaVencimento");
	}

	/**
	 * toVO copies all three fields, so the VO holds the complete row.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ConvenioVencimentoVO cov = new ConvenioVencimentoVO();
		cov.setConvenio( convenio );
		cov.setDiaVencimento( diaVencimento );
		cov.setFilial( filial );
		return cov;
	}


}
