/*
 * Row of solicitarsoroteca keyed by filial and an integer codigo, recording a request made at a
 * time by a user for a sector, with a later cancellation and a delivery, each kept as its own
 * timestamp and user. All fields outside the key are nullable, and nothing here forces either
 * later stage to happen, fixes their order, or stops both being set. Each setter passes its field
 * name to addCampoAlterado.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

import java.util.Date;

/**
 * Solicitacao de tubo da soroteca; mesmas colunas do SolicitarSorotecaBean.
 */
@DataBaseTable("solicitarsoroteca")
public class SolicitarSorotecaVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Unique only within its filial.
	 */
	@DataBaseField("sso_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("sso_datahora")
	@FieldTimeStamp
	private Date dataHora;

	/**
	 * Cancellation moment; its user is usuarioCancelamento, in usr_codcancelamento.
	 */
	@DataBaseField("sso_datahoracancelamento")
	@FieldTimeStamp
	private Date dataHoraCancelamento;

	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	@DataBaseField("usr_codcancelamento")
	@DataBaseForeignKey
	private UsuarioVO usuarioCancelamento;

	/**
	 * Nullable SetorVO in set_codigo, not part of the key.
	 */
	@DataBaseField("set_codigo")
	@DataBaseForeignKey
	private SetorVO setor;

	/**
	 * Delivery pair: user in usr_codentrega here and timestamp in sso_datahoraentrega below.
	 */
	@DataBaseField("usr_codentrega")
	@DataBaseForeignKey
	private UsuarioVO usuarioEntrega;

	@DataBaseField("sso_datahoraentrega")
	@FieldTimeStamp
	private Date dataHoraEntrega;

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

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	public Date getDataHoraCancelamento() {
		return dataHoraCancelamento;
	}

	public void setDataHoraCancelamento(Date dataHoraCancelamento) {
		this.dataHoraCancelamento = dataHoraCancelamento;
		this.addCampoAlterado("dataHoraCancelamento");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		this.addCampoAlterado("usuario");
	}

	public UsuarioVO getUsuarioCancelamento() {
		return usuarioCancelamento;
	}

	public void setUsuarioCancelamento(UsuarioVO usuarioCancelamento) {
		this.usuarioCancelamento = usuarioCancelamento;
		this.addCampoAlterado("usuarioCancelamento");
	}

	public SetorVO getSetor() {
		return setor;
	}

	public void setSetor(SetorVO setor) {
		this.setor = setor;
		this.addCampoAlterado("setor");
	}

	public UsuarioVO getUsuarioEntrega() {
		return usuarioEntrega;
	}

	public void setUsuarioEntrega(UsuarioVO usuarioEntrega) {
		this.usuarioEntrega = usuarioEntrega;
		this.addCampoAlterado("usuarioEntrega");
	}

	public Date getDataHoraEntrega() {
		return dataHoraEntrega;
	}

	public void setDataHoraEntrega(Date dataHoraEntrega) {
		this.dataHoraEntrega = dataHoraEntrega;
		this.addCampoAlterado("dataHoraEntrega");
	}

}
