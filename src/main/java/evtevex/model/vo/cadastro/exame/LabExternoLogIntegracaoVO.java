/*
 * Maps one entry of labexternologintegracao, which records a single exchange for a LabExternoVO.
 * The entry holds start and end timestamps, a success flag, an operation type, and the text sent
 * and the text returned. Rows are keyed by FilialVO, LabExternoVO and a String codigo that is
 * marked as serial. All mapped fields are plain properties, and the accessors do no checking.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

@DataBaseTable("labexternologintegracao")
public class LabExternoLogIntegracaoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("lae_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private LabExternoVO labExterno;

	@DataBaseField("lil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseFieldSerial
	private String codigo;

	/**
	 * Start and end are separate timestamp columns, and neither is marked not-null. An entry saved
	 * before the exchange finishes can therefore leave dataHoraFim null.
	 */
	@DataBaseField("lil_datahorainicio")
	@FieldTimeStamp
	private Date dataHoraInicio;

	@DataBaseField("lil_datahorafim")
	@FieldTimeStamp
	private Date dataHoraFim;

	/**
	 * The flag starts false, so an entry saved before the outcome is known reads as unsuccessful.
	 * Because it is a Boolean, setSucesso can still store null.
	 */
	@DataBaseField("lil_sucesso")
	private Boolean sucesso = false;

	@DataBaseField("lil_tipooperacao")
	private String tipoOperacao;

	/**
	 * envio and retorno hold the text sent and the text received as plain strings, with no length
	 * or format check in this class.
	 */
	@DataBaseField("lil_envio")
	private String envio;

	@DataBaseField("lil_retorno")
	private String retorno;

	/**
	 * This is the only field without a DataBaseField column name. It travels with the object but
	 * is not named as a column of this table.
	 */
	private UsuarioVO usuario;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public LabExternoVO getLabExterno() {
		return labExterno;
	}

	public void setLabExterno(LabExternoVO labExterno) {
		this.labExterno = labExterno;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public Date getDataHoraInicio() {
		return dataHoraInicio;
	}

	public void setDataHoraInicio(Date dataHoraInicio) {
		this.dataHoraInicio = dataHoraInicio;
	}

	public Date getDataHoraFim() {
		return dataHoraFim;
	}

	public void setDataHoraFim(Date dataHoraFim) {
		this.dataHoraFim = dataHoraFim;
	}

	public Boolean getSucesso() {
		return sucesso;
	}

	public void setSucesso(Boolean sucesso) {
		this.sucesso = sucesso;
	}

	public String getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public String getEnvio() {
		return envio;
	}

	public void setEnvio(String envio) {
		this.envio = envio;
	}

	public String getRetorno() {
		return retorno;
	}

	public void setRetorno(String retorno) {
		this.retorno = retorno;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}
}
