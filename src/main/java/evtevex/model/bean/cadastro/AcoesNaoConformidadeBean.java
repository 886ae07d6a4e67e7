/*
 * Maps table acoesnaoconformidade, whose rows link a branch, a non-conformity and an action to an
 * analysis text, a timestamp, a user and a description of the action. Every setter only assigns
 * its field and never calls addCampoAlterado, unlike the setters of AcaoNaoConformidadeBean. toVO
 * copies all seven fields into a new AcoesNaoConformidadeVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.AcaoNaoConformidadeVO;
import evtevex.model.vo.cadastro.AcoesNaoConformidadeVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

@DataBaseTable("acoesnaoconformidade")
public class AcoesNaoConformidadeBean extends AbstractThreadBean {
	/**
	 * The primary key is the combination of filial, naoConformidade and acaoNaoConformidade. Each
	 * part is typed as the VO of the referenced record rather than as a raw code, and each is
	 * marked both foreign key and not-null.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	@DataBaseField("nac_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private NaoConformidadeVO naoConformidade;
	@DataBaseField("anc_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private AcaoNaoConformidadeVO acaoNaoConformidade;
	@DataBaseField("acn_analise")
	private String analise;
	/**
	 * dataHora carries FieldTimeStamp besides its column mapping. Its setter still accepts any
	 * Date, including null.
	 */
	@FieldTimeStamp
	@DataBaseField("acn_datahora")
	private Date dataHora;
	/**
	 * usuario is a foreign key but lacks DataBaseFieldNotNull, unlike the three key fields, so a
	 * row may be mapped without a user.
	 */
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	@DataBaseField("acn_descricaoacao")
	private String descricaoAcao;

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

	public AcaoNaoConformidadeVO getAcaoNaoConformidade() {
		return acaoNaoConformidade;
	}

	public void setAcaoNaoConformidade(AcaoNaoConformidadeVO acaoNaoConformidade) {
		this.acaoNaoConformidade = acaoNaoConformidade;
	}

	public String getAnalise() {
		return analise;
	}

	public void setAnalise(String analise) {
		this.analise = analise;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	public String getDescricaoAcao() {
		return descricaoAcao;
	}

	public void setDescricaoAcao(String descricaoAcao) {
		this.descricaoAcao = descricaoAcao;
	}

	@Override
	public AbstractThreadBean toVO() {
		// All seven fields reach the VO. Any field added to this bean must also be copied here, or
		// the VO will not carry it.
		AcoesNaoConformidadeVO acoesNaoConformidadeVO = new AcoesNaoConformidadeVO();
		acoesNaoConformidadeVO.setAcaoNaoConformidade(this.acaoNaoConformidade);
		acoesNaoConformidadeVO.setAnalise(this.analise);
		acoesNaoConformidadeVO.setDataHora(this.dataHora);
		acoesNaoConformidadeVO.setDescricaoAcao(this.descricaoAcao);
		acoesNaoConformidadeVO.setFilial(this.filial);
		acoesNaoConformidadeVO.setNaoConformidade(this.naoConformidade);
		acoesNaoConformidadeVO.setUsuario(this.usuario);
		return acoesNaoConformidadeVO;
	}
}
