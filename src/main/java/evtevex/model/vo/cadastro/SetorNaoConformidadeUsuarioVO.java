/*
 * Maps a row of setoresnaoconformidadeusuario, which ties a user to one sector entry of a
 * non-conformity document within a filial. The key is filial, naoConformidade and
 * setorNaoConformidadeVO together, and the user is an optional foreign key outside it. Two
 * timestamp columns hold when the user was notified and when they read it. A transient list of
 * UsuarioMensagemBean is carried on the object without a column. Every setter is a plain
 * assignment with no change tracking.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relação de usuários nos setores de um documento da qualidade
 */
@DataBaseTable ("setoresnaoconformidadeusuario")
public class SetorNaoConformidadeUsuarioVO extends AbstractThreadVO  {

	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseField(value = "fil_codigo")
	private FilialVO filial;
	
	/** Documento cadastrado em não conformidade
	 * 
	 */
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseField(value = "nac_codigo")
	private NaoConformidadeVO naoConformidade;
	
	// Besides being part of the primary key, this reference carries the multiple-key mark, and it
	// is the only field in this class that does.
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseMultipleKey
	@DataBaseField(value = "sna_codigo")
	private SetorNaoConformidadeVO setorNaoConformidadeVO;
	
	// usuarioVO is outside the key and has no not-null mark, so a row can exist without a user.
	@DataBaseForeignKey
	@DataBaseField(value="usr_codigo")
	private UsuarioVO usuarioVO;
	
	// Both dates carry the timestamp mark rather than the date mark used on dataAnaliseUsuario in
	// SetorNaoConformidadeVO.
	@FieldTimeStamp
	@DataBaseField(value = "snu_datanotificado")
	private Date dataNotificado;
	
	@FieldTimeStamp
	@DataBaseField(value = "snu_dataleitura")
	private Date dataLeitura;
	
	// Being transient, the list has no column; it starts empty, so callers can add to it without a
	// null check until setUsuarioMensagemBeans replaces it.
	@FieldTransient
	private List<UsuarioMensagemBean> usuarioMensagemBeans = new ArrayList<>();
	
	public List<UsuarioMensagemBean> getUsuarioMensagemBeans() {
		return usuarioMensagemBeans;
	}

	// Stores the given list reference itself, so later changes the caller makes to that list show
	// through getUsuarioMensagemBeans.
	public void setUsuarioMensagemBeans(List<UsuarioMensagemBean> usuarioMensagemBeans) {
		this.usuarioMensagemBeans = usuarioMensagemBeans;
	}

	public UsuarioVO getUsuarioVO() {
		return usuarioVO;
	}

	public void setUsuarioVO(UsuarioVO usuarioVO) {
		this.usuarioVO = usuarioVO;
	}

	public Date getDataNotificado() {
		return dataNotificado;
	}

	public void setDataNotificado(Date dataNotificado) {
		this.dataNotificado = dataNotificado;
	}

	public Date getDataLeitura() {
		return dataLeitura;
	}

	public void setDataLeitura(Date dataLeitura) {
		this.dataLeitura = dataLeitura;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public NaoConformidadeVO getNaoConformidade() {
		return naoConformidade;
	}

	public void setNaoConformidade(NaoConformidadeVO naoConformidade) {
		this.naoConformidade = naoConformidade;
	}

	public SetorNaoConformidadeVO getSetorNaoConformidadeVO() {
		return setorNaoConformidadeVO;
	}

	public void setSetorNaoConformidadeVO(SetorNaoConformidadeVO setorNaoConformidadeVO) {
		this.setorNaoConformidadeVO = setorNaoConformidadeVO;
	}
	
}
