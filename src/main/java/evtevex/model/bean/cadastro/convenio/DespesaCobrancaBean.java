package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.DespesaCobrancaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * <p>Title: EvteVex</p>
 *
 * <p>Description: Bean que representa a tabela <Code>despcobranca</Code> no banco de dados.</p>
 */
@DataBaseTable( "despcobranca" )
public class DespesaCobrancaBean extends AbstractThreadBean {

	/**
	 * Referência para o Convênio.
	 */
	@DataBaseField( "con_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ConvenioVO convenio;

	/**
	 * Referência para a Filial.
	 */
	@DataBaseField( "fil_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	/**
	 * Código sequêncial
	 */
	@DataBaseField( "dco_codigo" )
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	/**
	 * Valor Mínimo.
	 */
	@DataBaseField( "dco_vlrmin" )
	private Double valorMinimo;
	
	/**
	 * Valor Máximo.
	 */
	@DataBaseField( "dco_vlrmax" )
	private Double valorMaximo;
	
	/**
	 * Valor Cobranca.
	 */
	@DataBaseField( "dco_vlrcobranca" )
	private Double valorCobranca;
	
	/**
	 * Informa se o valor cobrado é percentual ou não.
	 */
	@DataBaseField( "dco_ispercentual" )
	private Boolean percentual;

	/**
	 * Recupera a referência para o Convênio.
	 *
	 * @return Referência para o Convênio.
	 */
	public ConvenioVO getConvenio() {
		return convenio;
	}

	/**
	 * Altera a referência para o Convênio.
	 *
	 * @param convenio Referência para o Convênio.
	 */
	public void setConvenio( ConvenioVO convenio ) {
		this.convenio = convenio;
		addCampoAlterado( "convenio" );
	}

	/**
	 * Recupera a referência para a Filial.
	 *
	 * @return Referência para a Filial.
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * Altera a referência para a Filial.
	 *
	 * @param filial Referência para a Filial.
	 */
	public void setFilial( FilialVO filial ) {
		this.filial = filial;
		addCampoAlterado( "filial" );
	}

	/**
	 * Recupera o código sequêncial.
	 *
	 * @return Código sequêncial.
	 */
	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * Altera o código sequêncial.
	 *
	 * @param codigo Código sequêncial.
	 */
	public void setCodigo( Integer codigo ) {
		this.codigo = codigo;
		// codigo completes the key with convenio and filial, so several charge bands can exist per
		// convenio in a filial.
		addCampoAlterado( "codigo" );
	}

	/**
	 * Recupera o Valor Mínimo.
	 *
	 * @return Valor Mínimo.
	 */
	public Double getValorMinimo() {
		return valorMinimo;
	}

	/**
	 * Altera o Valor Mínimo.
	 *
	 * @param valorMinimo Valor Mínimo.
	 */
	public void setValorMinimo( Double valorMinimo ) {
		this.valorMinimo = valorMinimo;
		// valorMinimo and valorMaximo are set independently. Nothing here checks that the minimum
		// does not exceed the maximum, or that either is set.
		addCampoAlterado( "valorMinimo" );
	}

	/**
	 * Recupera o Valor Máximo.
	 *
	 * @return Valor Máximo.
	 */
	public Double getValorMaximo() {
		return valorMaximo;
	}

	/**
	 * Altera o Valor Máximo.
	 *
	 * @param valorMaximo Valor Máximo.
	 */
	public void setValorMaximo( Double valorMaximo ) {
		this.valorMaximo = valorMaximo;
		addCampoAlterado( "valorMaximo" );
	}

	/**
	 * Recupera o Valor Cobranca.
	 *
	 * @return Valor Cobranca.
	 */
	public Double getValorCobranca() {
		return valorCobranca;
	}

	/**
	 * Altera o Valor Cobranca.
	 *
	 * @param valorCobranca Valor Cobranca.
	 */
	public void setValorCobranca( Double valorCobranca ) {
		this.valorCobranca = valorCobranca;
		// valorCobranca is read as a percentage or as an amount depending on the percentual flag.
		// Changing one without the other changes its meaning.
		addCampoAlterado( "valorCobranca" );
	}

	/**
	 * Recupera a informação se o valor cobrado é percentual ou não.
	 *
	 * @return Informação se o valor cobrado é percentual ou não.
	 */
	public Boolean getPercentual() {
		return percentual;
	}

	/**
	 * Altera a informação se o valor cobrado é percentual ou não.
	 *
	 * @param percentual Informação se o valor cobrado é percentual ou não.
	 */
	public void setPercentual( Boolean percentual ) {
		this.percentual = percentual;
		// percentual is a Boolean object, so it may be null, which is distinct from false.
		// Unboxing a null value throws NullPointerException, so readers need a null check.
		addCampoAlterado( "percentual" );
	}

	/**
	 * toVO carries only codigo, convenio and filial. The min and max range, the charge value and
	 * the percentual flag stay on the bean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		DespesaCobrancaVO dco = new DespesaCobrancaVO();
		dco.setCodigo( this.codigo );
		dco.setConvenio( this.convenio );
		dco.setFilial( this.filial );
		return dco;
	}

	
}
