package evtevex.model.bean.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

/**
 * Maps one row of table logsms. The primary key is filial plus codigo, and both are marked not
 * null. Setters that call addCampoAlterado record the name of the changed field on the bean.
 */
@DataBaseTable("logsms")
public class LogSMSBean extends AbstractThreadBean {

	/**
	 * This is the first part of the composite key. It is also a foreign key, so the FilialVO
	 * stands in for the fil_codigo column.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * This is the second key part. It is a Long here, while the other beans in these files use
	 * Integer codes.
	 */
	@DataBaseField("sms_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Long codigo;

	/**
	 * Marked as a timestamp, so it holds date and time, not just a date.
	 */
	@DataBaseField("sms_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField("sms_situacao")
	private String situacao;

	@DataBaseField("sms_mensagemerro")
	private String mensagemErro;

	@DataBaseField("sms_celular")
	private String celular;

	@DataBaseField("sms_mensagem")
	private String mensagem;

	@DataBaseField("sms_origem")
	private String origem;

	/**
	 * Also a timestamp, kept apart from dataHora in its own column.
	 */
	@DataBaseField("sms_dataenvio")
	@FieldTimeStamp
	private Date dataEnvio;

	/**
	 * These foreign keys are not part of the key and are not marked not null, so a row may have no
	 * patient or request.
	 */
	@DataBaseField("pac_codigo")
	@DataBaseForeignKey
	private PacienteVO paciente;

	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	private RequisicaoVO requisicao;

	/**
	 * @return the paciente
	 */
	public PacienteVO getPaciente() {
		return paciente;
	}

	/**
	 * @param paciente the paciente to set
	 */
	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
	}

	/**
	 * @return the requisicao
	 */
	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	/**
	 * @param requisicao the requisicao to set
	 */
	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	@Override
	public AbstractThreadBean toVO() {
		// No value object is built for this bean, and callers of toVO get null.
		return null;
	}

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The string passed is the Java field name, not the column name fil_codigo. Keep the two
		// in step when renaming a field.
		addCampoAlterado("filial");
	}

	/**
	 * @return the codigo
	 */
	public Long getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo
	 *            the codigo to set
	 */

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	/**
	 * @return the dataHora
	 */
	public Date getDataHora() {
		return dataHora;
	}

	/**
	 * @param dataHora
	 *            the dataHora to set
	 */
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		addCampoAlterado("dataHora");
	}

	/**
	 * @return the situacao
	 */
	public String getSituacao() {
		return situacao;
	}

	/**
	 * @param situacao
	 *            the situacao to set
	 */
	public void setSituacao(String situacao) {
		this.situacao = situacao;
		addCampoAlterado("situacao");
	}

	/**
	 * @return the mensagemErro
	 */
	public String getMensagemErro() {
		return mensagemErro;
	}

	/**
	 * @param mensagemErro
	 *            the mensagemErro to set
	 */
	public void setMensagemErro(String mensagemErro) {
		this.mensagemErro = mensagemErro;
		addCampoAlterado("mensagemErro");
	}

	/**
	 * @return the celular
	 */
	public String getCelular() {
		return celular;
	}

	/**
	 * @param celular
	 *            the celular to set
	 */
	public void setCelular(String celular) {
		this.celular = celular;
		addCampoAlterado("celular");
	}

	/**
	 * @return the mensagem
	 */
	public String getMensagem() {
		return mensagem;
	}

	/**
	 * @param mensagem
	 *            the mensagem to set
	 */
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
		addCampoAlterado("mensagem");
	}

	/**
	 * @return the origem
	 */
	public String getOrigem() {
		return origem;
	}

	/**
	 * @param origem
	 *            the origem to set
	 */
	public void setOrigem(String origem) {
		this.origem = origem;
		addCampoAlterado("origem");
	}

	/**
	 * @return the dataEnvio
	 */
	public Date getDataEnvio() {
		return dataEnvio;
	}

	/**
	 * @param dataEnvio
	 *            the dataEnvio to set
	 */
	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = dataEnvio;
		addCampoAlterado("dataEnvio");
	}

}
