/*
 * Holds one traceability log row for the lograstreabilidade table: the table and key affected, the
 * operation type and content, the fields, the user login and the timestamp. Each setter stores its
 * value and then registers the property name through addCampoAlterado, so the base bean keeps
 * track of which properties were set. toVO copies all eight fields into a new
 * LogRastreabilidadeVO.
 */
package evtevex.model.bean.log;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.log.LogRastreabilidadeVO;

import java.util.Date;

/**
 * Registro do log de rastreabilidade (auditoria das alteracoes nas tabelas).
 * operacao guarda o xml com os valores novos e antigos; tipoOperacao e I, U ou D.
 */
@DataBaseTable("lograstreabilidade")
public class LogRastreabilidadeBean extends AbstractThreadBean {

	/**
	 * Primary key, marked as serial as well; setCodigo still registers it as a changed property
	 * like any other setter.
	 */
	@DataBaseField("ras_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldSerial
	private Long codigo;

	@DataBaseField("ras_tabela")
	private String tabela;

	@DataBaseField("ras_chave")
	private String chave;

	@DataBaseField("ras_tipooperacao")
	private String tipoOperacao;

	@DataBaseField("ras_operacao")
	private String operacao;

	@DataBaseField("ras_campos")
	private String campos;

	@DataBaseField("ras_loginusuario")
	private String usuario;

	/**
	 * The only field marked with FieldTimeStamp; it is a java.util.Date rather than a string.
	 */
	@DataBaseField("ras_datahora")
	@FieldTimeStamp
	private Date dataHora;

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
		// The name passed must match the Java field name exactly, camel case included
		// (tipoOperacao, dataHora), and every setter here follows this pattern with its own field
		// name.
		this.addCampoAlterado("codigo");
	}

	public String getTabela() {
		return tabela;
	}

	public void setTabela(String tabela) {
		this.tabela = tabela;
		this.addCampoAlterado("tabela");
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
		this.addCampoAlterado("chave");
	}

	public String getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
		this.addCampoAlterado("tipoOperacao");
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
		this.addCampoAlterado("operacao");
	}

	public String getCampos() {
		return campos;
	}

	public void setCampos(String campos) {
		this.campos = campos;
		this.addCampoAlterado("campos");
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
		this.addCampoAlterado("usuario");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	@Override
	public AbstractThreadBean toVO() {
		// Builds a new VO on each call and copies every field whether or not it was set, so a
		// field added to the bean also needs its line here.
		LogRastreabilidadeVO vo = new LogRastreabilidadeVO();
		vo.setCodigo(codigo);
		vo.setTabela(tabela);
		vo.setChave(chave);
		vo.setTipoOperacao(tipoOperacao);
		vo.setOperacao(operacao);
		vo.setCampos(campos);
		vo.setUsuario(usuario);
		vo.setDataHora(dataHora);
		return vo;
	}
}
