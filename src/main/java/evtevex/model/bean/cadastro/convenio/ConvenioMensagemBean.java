package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

@DataBaseTable( "conveniomensagem" )
public class ConvenioMensagemBean extends AbstractThreadBean {

	@Override
	public AbstractThreadBean toVO() {
		return null;
	}
	/**
	 * Referência para a Filial (SQL_Field=fil_codigo).
	 */
	@DataBaseField( "fil_codigo" )
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Referência para o Convenio (SQL_Field=con_codigo).
	 */
	@DataBaseField( "con_codigo" )
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO convenio;

	/**
	 * Código da Mensagem para o Convenio (SQL_Field=cme_codigo).
	 */
	@DataBaseField( "cme_codigo" )
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	/**
	 * Corpo da mensagem (SQL_Field=cme_mensagem).
	 */
	@DataBaseField( "cme_mensagem" )
	private String mensagem;

	/**
	 * Data da Mensagem do Convenio (SQL_Field=cme_data).
	 */
	@DataBaseField( "cme_data" )
	@FieldTimeStamp
	private Date data;

	/**
	 * Controle para indicar se a mensagem já foi exportada para o convenio (SQL_Field=cme_exportado).
	 */
	@DataBaseField( "cme_exportado" )
	private Boolean exportado;

	/**
	 * Titulo da Mensagem (SQL_Field=cme_titulo).
	 */
	@DataBaseField( "cme_titulo" )
	private String titulo;

	/**
	 * Referência para o usuario que registrou a mensagem na filial (SQL_Field=usr_codigo).
	 */
	@DataBaseField( "usr_codigo" )
	@DataBaseForeignKey
	private UsuarioVO usuario;

	/**
	 * Data de leitura da Mensagem (SQL_Field=cme_dataleitura).
	 */
	@DataBaseField ( "cme_dataleitura" )
	@FieldTimeStamp
	private Date dataLeitura;
	
	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial( FilialVO filial ) {
		this.filial = filial;
	}

	public FilialVO getConvenio() {
		return convenio;
	}
	public void setConvenio( FilialVO convenio ) {
		this.convenio = convenio;
	}

	public Integer getCodigo() {
		return codigo;
	}
	public void setCodigo( Integer codigo ) {
		// codigo is the third key field after filial and convenio. No sequence is taken here, so
		// the caller must supply it.
		this.codigo = codigo;
	}

	public String getMensagem() {
		return mensagem;
	}
	public void setMensagem( String mensagem ) {
		this.mensagem = mensagem;
	}

	public Date getData() {
		return data;
	}
	public void setData( Date data ) {
		this.data = data;
	}

	public Boolean getExportado() {
		return exportado;
	}
	public void setExportado( Boolean exportado ) {
		this.exportado = exportado;
	}

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo( String titulo ) {
		this.titulo = titulo;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}
	public void setUsuario( UsuarioVO usuario ) {
		this.usuario = usuario;
	}

	/**
	 * Recupera a data de leitura da mensagem.
	 *
	 * @return Data de leitura da mensagem.
	 */
	public Date getDataLeitura() {
		return dataLeitura;
	}

	/**
	 * Altera a data de leitura da mensagem.
	 *
	 * @param dataLeitura Data de leitura da mensagem.
	 */
	public void setDataLeitura( Date dataLeitura ) {
		this.dataLeitura = dataLeitura;
		// This is the only setter in the class that calls addCampoAlterado. The other setters
		// assign their field without recording it.
		addCampoAlterado( "dataLeitura" );
	}

}
