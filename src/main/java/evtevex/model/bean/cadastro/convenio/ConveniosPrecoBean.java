package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.ConveniosPrecoVO;
import evtevex.model.vo.cadastro.TabelaPrecoExameVO;
import evtevex.model.vo.cadastro.TabelaPrecoPorteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

/**
 * <p>Title: EvteVex</p>
 *
 * <p>Description: Bean que representa a tabela <Code>conveniospreco</Code> no banco de dados.</p>
 */
@DataBaseTable( "conveniospreco" )
public class ConveniosPrecoBean extends AbstractThreadBean {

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
	 * Referência para a o Exame Padrão (SQL_Field=exa_codigo).
	 */
	@DataBaseField( "exa_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;

	/**
	 * Referência para a Material de Coleta (SQL_Field=mco_codigo).
	 */
	@DataBaseField( "mco_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

	/**
	 * Valor do Exame para o Convenio (SQL_Field=cpr_valor).
	 */
	@DataBaseField( "cpr_valor" )
	private Double valor;

	/**
	 * Percentual em cima do valor do exame (SQL_Field=cpr_percentual).
	 */
	@DataBaseField( "cpr_percentual" )
	private Double percentual;
	
	/**
	 * Referência para Tabela de Preço de Exames (SQL_Field=tpe_codigo).
	 */
	@DataBaseField( "tpe_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private TabelaPrecoExameVO tabelaPreco;

	
	/**
	 * Referência para Tabela de Porte (SQL_Field=tpp_codigo).
	 */
	@DataBaseField( "tpp_codigo" )
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private TabelaPrecoPorteVO tabelaPorte;

	
	
	/**
	 * Recupera a referência para a Filial.
	 *
	 * @return Referência para a Filial.
	 */
	public FilialVO getFilial() {
		return this.filial;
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
	 * Recupera a referência para o Convenio.
	 *
	 * @return Referência para o Convenio.
	 */
	public ConvenioVO getConvenio() {
		return this.convenio;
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
	 * Recupera a referência para a o Exame Padrão.
	 *
	 * @return Referência para a o Exame Padrão.
	 */
	public ExameVO getExame() {
		return this.exame;
	}

	/**
	 * Altera a referência para a o Exame Padrão.
	 *
	 * @param exame
	 *            Referência para a o Exame Padrão.
	 */
	public void setExame( ExameVO exame ) {
		this.exame = exame;
		// exame is a key field. Together with filial, convenio and matColeta, it gives one price
		// row per exam and collection material.
		addCampoAlterado("exame");
	}

	/**
	 * Recupera a referência para a Material de Coleta.
	 *
	 * @return Referência para a Material de Coleta.
	 */
	public MaterialColetaVO getMatColeta() {
		return this.matColeta;
	}

	/**
	 * Altera a referência para a Material de Coleta.
	 *
	 * @param matColeta
	 *            Referência para a Material de Coleta.
	 */
	public void setMatColeta( MaterialColetaVO matColeta ) {
		this.matColeta = matColeta;
		// The recorded name is "matColeta", matching the field name. It is neither the column
		// mco_codigo nor a longer spelling.
		addCampoAlterado("matColeta");
	}

	/**
	 * Recupera o valor do Exame para o Convenio.
	 *
	 * @return Valor do Exame para o Convenio.
	 */
	public Double getValor() {
		return this.valor;
	}

	/**
	 * Altera o valor do Exame para o Convenio.
	 *
	 * @param valor
	 *            Valor do Exame para o Convenio.
	 */
	public void setValor( Double valor ) {
		this.valor = valor;
		// valor is nullable and set independently of percentual. Nothing here requires exactly one
		// of the two, or checks the sign.
		addCampoAlterado("valor");
	}

	/**
	 * Recupera o percentual em cima do valor do exame.
	 *
	 * @return Percentual em cima do valor do exame.
	 */
	public Double getPercentual() {
		return this.percentual;
	}

	/**
	 * Altera o percentual em cima do valor do exame.
	 *
	 * @param percentual
	 *            Percentual em cima do valor do exame.
	 */
	public void setPercentual( Double percentual ) {
		this.percentual = percentual;
		// percentual has no stated scale. It is stored exactly as passed, with no conversion or
		// bounds check.
		addCampoAlterado("percentual");
	}

	
	/**
	 * Recupera a referência para Tabela de Preço de Exames.
	 *
	 * @return Referência para Tabela de Preço de Exames.
	 */
	public TabelaPrecoExameVO getTabelaPreco() {
		return tabelaPreco;
	}

	/**
	 * Altera a referência para Tabela de Preço de Exames.
	 *
	 * @param tabelaPreco Referência para Tabela de Preço de Exames.
	 */
	public void setTabelaPreco( TabelaPrecoExameVO tabelaPreco ) {
		this.tabelaPreco = tabelaPreco;
		// tabelaPreco is marked not null but is outside the key. The setter accepts null without
		// any check.
		addCampoAlterado("tabelaPreco");
	}

	/**
	 * Recupera a referência para Tabela de Porte.
	 *
	 * @return Referência para Tabela de Porte.
	 */
	public TabelaPrecoPorteVO getTabelaPorte() {
		return tabelaPorte;
	}

	/**
	 * Altera a referência para Tabela de Porte.
	 *
	 * @param tabelaPorte Referência para Tabela de Porte.
	 */
	public void setTabelaPorte( TabelaPrecoPorteVO tabelaPorte ) {
		this.tabelaPorte = tabelaPorte;
		// tabelaPorte, like tabelaPreco, is marked not null but lies outside the key, and it is
		// not checked here.
		addCampoAlterado("tabelaPorte");
	}


	/**
	 * toVO copies only the four key fields. valor, percentual, tabelaPreco and tabelaPorte are
	 * left unset on the VO.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ConveniosPrecoVO  cpr = new ConveniosPrecoVO();
		cpr.setConvenio(convenio);
		cpr.setExame(exame);
		cpr.setFilial(filial);
		cpr.setMatColeta(matColeta);
		return cpr;
	}
}
