/*
 * Maps one loteapoio row whose key has three parts, filial, codigo and id, each marked not-null.
 * Around the key it records the convenio, the patient, the creating user and the user who received
 * the caixa, with timestamps for creation, triagem and receipt. Setters assign the value and then
 * report the Java field name to addCampoAlterado.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

/**
 * Lote de apoio; mesmas colunas do LoteApoioBean.
 */
@DataBaseTable("loteapoio")
public class LoteApoioVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("lot_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	/**
	 * The third key part: two rows may share filial and codigo as long as id differs. For example,
	 * fil_codigo 1 and lot_codigo 10 may appear with lot_id 1 and again with lot_id 2.
	 */
	@DataBaseField("lot_id")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer id;

	@DataBaseField("con_codigo")
	@DataBaseForeignKey
	private ConvenioVO convenio;

	/**
	 * The two UsuarioVO references use different columns: usr_codigo here and usr_codrecebeucaixa
	 * for usuarioRecebeuCaixa. Setting one leaves the other unchanged.
	 */
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	@DataBaseField("pac_codigo")
	@DataBaseForeignKey
	private PacienteVO paciente;

	@DataBaseField("usr_codrecebeucaixa")
	@DataBaseForeignKey
	private UsuarioVO usuarioRecebeuCaixa;

	@DataBaseField("lot_datahora")
	@FieldTimeStamp
	private Date dataHora;

	/**
	 * A boxed Boolean, so it has three states: true, false, and null when never set. Unboxing it
	 * into a boolean while it is null throws NullPointerException.
	 */
	@DataBaseField("lot_triagem")
	private Boolean triagem;

	/**
	 * A separate field that setTriagem does not fill, so the caller sets the flag and the time
	 * independently.
	 */
	@DataBaseField("lot_datahoratriagem")
	@FieldTimeStamp
	private Date dataHoraTriagem;

	/**
	 * A String, not a reference to another VO.
	 */
	@DataBaseField("lot_caixaapoio")
	private String caixaApoio;

	@DataBaseField("lot_datarecebeucaixa")
	@FieldTimeStamp
	private Date dataRecebeuCaixa;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
		this.addCampoAlterado("id");
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		this.addCampoAlterado("convenio");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		this.addCampoAlterado("usuario");
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
		this.addCampoAlterado("paciente");
	}

	public UsuarioVO getUsuarioRecebeuCaixa() {
		return usuarioRecebeuCaixa;
	}

	public void setUsuarioRecebeuCaixa(UsuarioVO usuarioRecebeuCaixa) {
		this.usuarioRecebeuCaixa = usuarioRecebeuCaixa;
		this.addCampoAlterado("usuarioRecebeuCaixa");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	public Boolean getTriagem() {
		return triagem;
	}

	/**
	 * Null is accepted and is still passed to addCampoAlterado.
	 */
	public void setTriagem(Boolean triagem) {
		this.triagem = triagem;
		this.addCampoAlterado("triagem");
	}

	public Date getDataHoraTriagem() {
		return dataHoraTriagem;
	}

	public void setDataHoraTriagem(Date dataHoraTriagem) {
		this.dataHoraTriagem = dataHoraTriagem;
		this.addCampoAlterado("dataHoraTriagem");
	}

	public String getCaixaApoio() {
		return caixaApoio;
	}

	public void setCaixaApoio(String caixaApoio) {
		this.caixaApoio = caixaApoio;
		this.addCampoAlterado("caixaApoio");
	}

	public Date getDataRecebeuCaixa() {
		return dataRecebeuCaixa;
	}

	/**
	 * As in every setter here, the value is assigned before the name is reported.
	 */
	public void setDataRecebeuCaixa(Date dataRecebeuCaixa) {
		this.dataRecebeuCaixa = dataRecebeuCaixa;
		this.addCampoAlterado("dataRecebeuCaixa");
	}

}
