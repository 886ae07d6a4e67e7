package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.DestinoConvenioLayoutVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * <p>Title: EvteVex</p>
 *
 * <p>Description: Bean que representa a tabela <Code>destinoconvlayout</Code> no banco de dados.</p>
 */
@DataBaseTable( "destinoconvlayout" )
public class DestinoConvenioLayoutBean extends AbstractThreadBean {

	/**
	 * Referência para o Layout (SQL_Field=lay_codigo).
	 */
	@DataBaseField( "lay_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private LayoutVO layout;

	/**
	 * Referência para o Convenio (SQL_Field=con_codigo).
	 */
	@DataBaseField( "con_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ConvenioVO convenio;

	/**
	 * Referência para o Destino (SQL_Field=des_codigo).
	 */
	@DataBaseField( "des_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private DestinoVO destino;

	/**
	 * Referência para a Filial (SQL_Field=fil_codigo).
	 */
	@DataBaseField( "fil_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * Número de cópias do Laudo (SQL_Field=dcl_copiaslaudo).
	 */
	@DataBaseField( "dcl_copiaslaudo" )
	private Integer copias;

	/**
	 * Recupera a referência para o Layout.
	 *
	 * @return Referência para o Layout.
	 */
	public LayoutVO getLayout() {
		return layout;
	}

	/**
	 * Altera a referência para o Layout.
	 *
	 * @param layout
	 *            Referência para o Layout.
	 */
	public void setLayout( LayoutVO layout ) {
		this.layout = layout;
		// The key has four fields: layout, convenio, destino and filial. So one convenio can have
		// a row per layout and destino in each filial.
		addCampoAlterado("layout");
	}

	/**
	 * Recupera a referência para o Convenio.
	 *
	 * @return Referência para o Convenio.
	 */
	public ConvenioVO getConvenio() {
		return convenio;
	}

	/**
	 * Altera a referência para o Convenio.
	 *
	 * @param convenio
	 *            Referência para o Convenio.
	 */
	public void setConvenio( ConvenioVO convenio ) {
		this.convenio = convenio;
		addCampoAlterado("convenio");
	}

	/**
	 * Recupera a referência para o Destino.
	 *
	 * @return Referência para o Destino.
	 */
	public DestinoVO getDestino() {
		return destino;
	}

	/**
	 * Altera a referência para o Destino.
	 *
	 * @param destino
	 *            Referência para o Destino.
	 */
	public void setDestino( DestinoVO destino ) {
		this.destino = destino;
		addCampoAlterado("destino");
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
	 * @param filial
	 *            Referência para a Filial.
	 */
	public void setFilial( FilialVO filial ) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	/**
	 * Recupera o número de cópias do Laudo.
	 *
	 * @return Número de cópias do Laudo.
	 */
	public Integer getCopias() {
		return copias;
	}

	/**
	 * Altera o número de cópias do Laudo.
	 *
	 * @param copias
	 *            Número de cópias do Laudo.
	 */
	public void setCopias( Integer copias ) {
		this.copias = copias;
		// copias is a nullable Integer with no lower bound here. Zero, negative values and null
		// all pass through.
		addCampoAlterado("copias");
	}

	/**
	 * toVO copies the four key fields only. copias is not set on the returned VO.
	 */
	@Override
	public AbstractThreadBean toVO() {
		DestinoConvenioLayoutVO dcl = new DestinoConvenioLayoutVO();
		dcl.setConvenio( convenio );
		dcl.setDestino( destino );
		dcl.setFilial( filial );
		dcl.setLayout( layout );
		return dcl;
	}


}
