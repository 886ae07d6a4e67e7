package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.cadastro.ConvenioIgnoraRecebimentoVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

/**
 * <p>
 * Title: EvteVex
 * </p>
 * 
 * <p>
 * Description: Bean que representa a tabela <Code>convenioignorarecebimento</Code> no banco de dados.
 * </p>
 */
@DataBaseTable( "convenioignorarecebimento" )
public class ConvenioIgnoraRecebimentoBean extends AbstractThreadBean {
	/**
	 * Referência apontando para a Filial do registro.
	 */
	@DataBaseField( "fil_codigo" )
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Referência apontando para o Convenio.
	 */
	@DataBaseField( "con_codigo" )
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ConvenioVO convenio;

	/**
	 * Data do ignore Recebimento.
	 */
	@FieldDate
	@DataBaseField( "cir_data" )
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Date data;

	/**
	 * Motivo pelo qual deixou de ignorar o convênio.
	 */
	@DataBaseField( "cir_motivo" )
	private String motivo;

	/**
	 * Usuário que cadastrou o ignore recebimento
	 */
	@DataBaseField( "usr_codigo" )
	@DataBaseForeignKey
	private UsuarioVO usuario;

	/**
	 * Quantidade de dias que serão ignorados
	 */
	@DataBaseField( "cir_quantidade" )
	private Double quantidade;

	/**
	 * Recupera a referência para a Filial do registro.
	 * 
	 * @return Referência para a Filial do registro.
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * Altera a referência para a Filial do registro.
	 * 
	 * @param filial
	 *            Referência para a Filial do registro.
	 */
	public void setFilial( FilialVO filial ) {
		this.filial = filial;
		// Every setter here passes the Java field name ("filial"), not the column name
		// ("fil_codigo"). If a field is renamed, this string has to be renamed with it.
		addCampoAlterado( "filial" );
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
		addCampoAlterado( "convenio" );
	}

	/**
	 * Recupera a data do ignore Recebimento.
	 * 
	 * @return Data do ignore Recebimento.
	 */
	public Date getData() {
		return data;
	}

	/**
	 * Altera a data do ignore Recebimento.
	 * 
	 * @param data
	 *            Data do ignore Recebimento.
	 */
	public void setData( Date data ) {
		this.data = data;
		// data is one of the three key fields, together with filial and convenio. So the same
		// filial and convenio can hold one entry per date.
		addCampoAlterado( "data" );
	}

	/**
	 * Recupera o motivo pelo qual deixou de ignorar o convênio.
	 * 
	 * @return Motivo pelo qual deixou de ignorar o convênio.
	 */
	public String getMotivo() {
		return motivo;
	}

	/**
	 * Altera o motivo pelo qual deixou de ignorar o convênio.
	 * 
	 * @param motivo
	 *            Motivo pelo qual deixou de ignorar o convênio.
	 */
	public void setMotivo( String motivo ) {
		this.motivo = motivo;
		// motivo carries no not-null marker and is not checked here. Null or empty text is stored
		// as given.
		addCampoAlterado( "motivo" );
	}

	/**
	 * Recupera o Usuário que cadastrou o ignore recebimento
	 * 
	 * @return Usuário que cadastrou o ignore recebimento
	 */
	public UsuarioVO getUsuario() {
		return usuario;
	}

	/**
	 * Altera o Usuário que cadastrou o ignore recebimento
	 * 
	 * @param usuario
	 *            Usuário que cadastrou o ignore recebimento
	 */
	public void setUsuario( UsuarioVO usuario ) {
		this.usuario = usuario;
		addCampoAlterado( "usuario" );
	}

	/**
	 * Recupera a quantidade de dias que serão ignorados
	 * 
	 * @return Quantidade de dias que serão ignorados
	 */
	public Double getQuantidade() {
		return quantidade;
	}

	/**
	 * Altera a quantidade de dias que serão ignorados
	 * 
	 * @param quantidade
	 *            Quantidade de dias que serão ignorados
	 */
	public void setQuantidade( Double quantidade ) {
		// quantidade is a Double even though it counts days. Fractional values and null are
		// accepted without any check.
		this.quantidade = quantidade;
		addCampoAlterado( "quantidade" );
	}

	/**
	 * toVO copies all six fields into a new ConvenioIgnoraRecebimentoVO, so the VO reflects the
	 * whole row, including motivo, quantidade and usuario. The referenced objects are handed to
	 * the VO setters as they are.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ConvenioIgnoraRecebimentoVO cir = new ConvenioIgnoraRecebimentoVO();
		cir.setConvenio( convenio );
		cir.setData( data );
		cir.setFilial( filial );
		cir.setMotivo( motivo );
		cir.setQuantidade( quantidade );
		cir.setUsuario( usuario );
		return cir;
	}


}
