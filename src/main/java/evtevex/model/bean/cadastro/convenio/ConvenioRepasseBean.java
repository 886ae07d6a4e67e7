package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioRepasseVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Table conveniosrepasse is keyed by filial, convenio and codigo, and all three are marked not
 * null.
 */
@DataBaseTable( "conveniosrepasse" )
public class ConvenioRepasseBean extends AbstractThreadBean {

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
	 * Código do bean (SQL_Field=con_codrepasse).
	 */
	@DataBaseField( "con_codrepasse" )
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	/**
	 * Tipo de calculo do repasse do convênio (SQL_Field=cre_tipocalculo)
	 */
	@DataBaseField( "cre_tipocalculo" )
	private String tipoCalculo;


	/**
	 * Recupera a referência para a Filial (SQL_Field=fil_codigo).
	 *
	 * @return Referência para a Filial.
	 */
	public FilialVO getFilial() {
		return this.filial;
	}

	/**
	 * Altera a referência para a Filial (SQL_Field=fil_codigo).
	 *
	 * @param filial
	 *            Referência para a Filial.
	 */
	public void setFilial( FilialVO filial ) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	/**
	 * Recupera a referência para o Convenio (SQL_Field=con_codigo).
	 *
	 * @return Referência para o Convenio.
	 */
	public ConvenioVO getConvenio() {
		return this.convenio;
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
	 * Recupera o código do bean (SQL_Field=con_codrepasse).
	 *
	 * @return Código do bean.
	 */
	public Integer getCodigo() {
		return this.codigo;
	}

	/**
	 * Altera o código do bean (SQL_Field=con_codrepasse).
	 *
	 * @param codigo
	 *            Código do bean.
	 */
	public void setCodigo( Integer codigo ) {
		this.codigo = codigo;
		// codigo maps to column con_codrepasse, not to a cre_ column like tipoCalculo. The string
		// recorded is still the field name "codigo".
		addCampoAlterado("codigo");
	}


	/**
	 * Recupera o tipo do calculo do repasse do convênio (SQL_Field=cre_tipocalculo).
	 *
	 * @return Tipo calculo do repasse do convênio.
	 */
	public String getTipoCalculo() {
		return this.tipoCalculo;
	}

	/**
	 * Altera o tipo do calculo do repasse do convênio (SQL_Field=cre_tipocalculo).
	 *
	 * @param tipoCalculo
	 *            Tipo calculo do repasse do convênio.
	 */
	public void setTipoCalculo( String tipoCalculo ) {
		// tipoCalculo is a free String. No set of allowed values is checked here, and null is
		// accepted.
		this.tipoCalculo = tipoCalculo;
		addCampoAlterado("tipoCalculo");
	}

	/**
	 * toVO carries the three key fields plus tipoCalculo, which is all the state this bean holds.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ConvenioRepasseVO cre = new ConvenioRepasseVO();
		cre.setCodigo( codigo );
		cre.setConvenio( convenio );
		cre.setFilial( filial );
		cre.setTipoCalculo( tipoCalculo );
		return cre;
	}


}
