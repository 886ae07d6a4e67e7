/*
 * Maps a row of setoresnaoconformidadeusuario that ties a user to one SetorNaoConformidade entry.
 * Its primary key is filial, naoConformidade and the sna_codigo reference taken together;
 * usr_codigo and the two timestamp columns sit outside the key. Setters assign directly without
 * addCampoAlterado. The UsuarioMensagemBean list is @FieldTransient. toVO copies only the six
 * mapped fields into a SetorNaoConformidadeUsuarioVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeUsuarioVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DataBaseTable("setoresnaoconformidadeusuario")
public class SetorNaoConformidadeUsuarioBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("nac_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private NaoConformidadeVO naoConformidade;

	@DataBaseField("sna_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private SetorNaoConformidadeVO setorNaoConformidadeVO;

	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuarioVO;

	@FieldTimeStamp
	@DataBaseField("snu_datanotificado")
	private Date dataNotificado;

	@FieldTimeStamp
	@DataBaseField("snu_dataleitura")
	private Date dataLeitura;
	
	@FieldTransient
	private List<UsuarioMensagemBean> usuarioMensagemBeans = new ArrayList<>();
	
	
	public List<UsuarioMensagemBean> getUsuarioMensagemBeans() {
		return usuarioMensagemBeans;
	}
	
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

	/**
	 * Declared to return AbstractThreadBean, so SetorNaoConformidadeUsuarioVO must be assignable
	 * to that type. It copies the two dates, filial, naoConformidade, the setor entry and the user
	 * through their getters.
	 */
	@Override
	public AbstractThreadBean toVO() {
		SetorNaoConformidadeUsuarioVO conformidadeUsuarioVO = new SetorNaoConformidadeUsuarioVO();
		conformidadeUsuarioVO.setDataLeitura(getDataLeitura());
		conformidadeUsuarioVO.setDataNotificado(getDataNotificado());
		conformidadeUsuarioVO.setFilial(getFilial());
		conformidadeUsuarioVO.setNaoConformidade(getNaoConformidade());
		conformidadeUsuarioVO.setSetorNaoConformidadeVO(getSetorNaoConformidadeVO());
		conformidadeUsuarioVO.setUsuarioVO(getUsuarioVO());
		return conformidadeUsuarioVO;
	}
	
	
}
