/*
 * Keeps one record of a LabExterno exchange for a filial: start and end timestamps, a success
 * flag, an operation code, the envio and retorno strings and a usuario, all but usuario annotated
 * for the labexternologintegracao table. filial, labExterno and codigo are flagged together as the
 * primary key. The setters only assign, with no addCampoAlterado call as in the other beans here.
 * toVO copies every field, usuario included, into a new LabExternoLogIntegracaoVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.LabExternoLogIntegracaoVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

import java.util.Date;

@DataBaseTable("labexternologintegracao")
public class LabExternoLogIntegracaoBean extends AbstractThreadBean{
	/**
	 * The operation codes are single letters. tipoOperacao starts as "E", the same value as
	 * OPERACAO_ENVIAR, so a new bean is of that kind until setTipoOperacao changes it.
	 */
	public static final String OPERACAO_ENVIAR = "E";
	public static final String OPERACAO_RECEBER = "R";
	public static final String OPERACAO_SOLICITAR_TERMO = "T";
	public static final String OPERACAO_ENVIAR_CONFIGURADO = "C";
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("lae_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private LabExternoVO labExterno;
	
	/**
	 * This is the third key part after filial and labExterno, and the only field in this class
	 * marked DataBaseFieldSerial.
	 */
	@DataBaseField("lil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseFieldSerial
	private String codigo;
	
	@DataBaseField("lil_datahorainicio")
	@FieldTimeStamp
	private Date dataHoraInicio;
	
	@DataBaseField("lil_datahorafim")
	@FieldTimeStamp
	private Date dataHoraFim;
	
	/**
	 * This starts as false, not null, so a bean whose setSucesso is never called still carries
	 * false into toVO. setSucesso(null) can still make it null.
	 */
	@DataBaseField("lil_sucesso")
	private Boolean sucesso = false;
	
	@DataBaseField("lil_tipooperacao")
	private String tipoOperacao = "E";
	
	@DataBaseField("lil_envio")
	private String envio;
	
	@DataBaseField("lil_retorno")
	private String retorno;
	
	/**
	 * This is the only field here without a DataBaseField annotation, yet toVO still copies it
	 * into the VO.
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

	/**
	 * This builds a fresh VO on each call. The declared return type is AbstractThreadBean, so a
	 * caller that needs LabExternoLogIntegracaoVO members has to cast the result.
	 */
	@Override
	public AbstractThreadBean toVO() {
		LabExternoLogIntegracaoVO vo = new LabExternoLogIntegracaoVO();
		vo.setFilial(filial);
		vo.setLabExterno(labExterno);
		vo.setCodigo(codigo);
		vo.setDataHoraFim(dataHoraFim);
		vo.setSucesso(sucesso);
		vo.setDataHoraInicio(dataHoraInicio);
		vo.setTipoOperacao(tipoOperacao);
		vo.setEnvio(envio);
		vo.setRetorno(retorno);
		vo.setUsuario(usuario);
	
		return vo;
	}

	
	
}
