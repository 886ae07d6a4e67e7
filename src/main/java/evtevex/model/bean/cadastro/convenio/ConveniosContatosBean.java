package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.ConveniosContatosVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * <p>Title: EvteVex</p>
 *
 * <p>Description: Bean que representa a tabela <Code>convenioscontatos</Code> no banco de dados.</p>
 */
@DataBaseTable( "convenioscontatos" )
public class ConveniosContatosBean extends AbstractThreadBean {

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
	 * Código do bean (SQL_Field=coc_codigo).
	 */
	@DataBaseField( "coc_codigo" )
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	/**
	 * Nome do contato (SQL_Field=coc_nome)
	 */
	@DataBaseField( "coc_nome" )
	private String nome;

	/**
	 * Fone do contato (SQL_Field=coc_fone)
	 */
	@DataBaseField( "coc_fone" )
	private String fone;

	/**
	 * Celular do contato (SQL_Field=coc_celular)
	 */
	@DataBaseField( "coc_celular" )
	private String celular;

	/**
	 * Cargo do contato (SQL_Field=coc_cargo)
	 */
	@DataBaseField( "coc_cargo" )
	private String cargo;

	/**
	 * Email do contato (SQL_Field=coc_email)
	 */
	@DataBaseField( "coc_email" )
	private String email;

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
		// Each setter records the Java field name, not the coc_ column name. Keep the two strings
		// apart when renaming.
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
	 * Recupera o código do bean (SQL_Field=coc_codigo).
	 *
	 * @return Código do bean.
	 */
	public Integer getCodigo() {
		return this.codigo;
	}

	/**
	 * Altera o código do bean (SQL_Field=coc_codigo).
	 *
	 * @param codigo
	 *            Código do bean.
	 */
	public void setCodigo( Integer codigo ) {
		this.codigo = codigo;
		// codigo is the third key field. It is what tells apart several contacts under the same
		// filial and convenio.
		addCampoAlterado("codigo");
	}

	/**
	 * Recupera o nome do contato (SQL_Field=coc_nome)
	 *
	 * @return Nome do contato.
	 */
	public String getNome() {
		return this.nome;
	}

	/**
	 * Altera o nome do contato (SQL_Field=coc_nome)
	 *
	 * @param nome
	 *            Nome do contato.
	 */
	public void setNome( String nome ) {
		this.nome = nome;
		addCampoAlterado("nome");
	}

	/**
	 * Recupera o fone do contato (SQL_Field=coc_fone)
	 *
	 * @return Fone do contato.
	 */
	public String getFone() {
		return this.fone;
	}

	/**
	 * Altera o fone do contato (SQL_Field=coc_fone)
	 *
	 * @param fone
	 *            Fone do contato.
	 */
	public void setFone( String fone ) {
		this.fone = fone;
		// fone is plain text with no format check. Any text, empty or null, is stored as given.
		addCampoAlterado("fone");
	}

	/**
	 * Recupera o celular do contato (SQL_Field=coc_celular)
	 *
	 * @return Celular do contato.
	 */
	public String getCelular() {
		return this.celular;
	}

	/**
	 * Altera o celular do contato (SQL_Field=coc_celular)
	 *
	 * @param celular
	 *            Celular do contato.
	 */
	public void setCelular( String celular ) {
		this.celular = celular;
		// celular follows the same rule as fone: no format check, and null is accepted.
		addCampoAlterado("celular");
	}

	/**
	 * Recupera o cargo do contato (SQL_Field=coc_cargo)
	 *
	 * @return Cargo do contato.
	 */
	public String getCargo() {
		return this.cargo;
	}

	/**
	 * Altera o cargo do contato (SQL_Field=coc_cargo)
	 *
	 * @param cargo
	 *            Cargo do contato.
	 */
	public void setCargo( String cargo ) {
		this.cargo = cargo;
		addCampoAlterado("cargo");
	}

	/**
	 * Recupera o email do contato (SQL_Field=coc_email)
	 *
	 * @return Email do contato.
	 */
	public String getEmail() {
		return this.email;
	}

	/**
	 * Altera o email do contato (SQL_Field=coc_email)
	 *
	 * @param email
	 *            Email do contato.
	 */
	public void setEmail( String email ) {
		this.email = email;
		// email is not validated here. Any string, or null, is kept as given.
		addCampoAlterado("email");
	}

	/**
	 * toVO copies only the key fields codigo, convenio and filial. nome, fone, celular, cargo and
	 * email are not set on the returned VO, so a caller that needs them must read this bean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ConveniosContatosVO coc = new ConveniosContatosVO();
		coc.setCodigo( codigo );
		coc.setConvenio( convenio );
		coc.setFilial( filial );
		return coc;
	}


}
