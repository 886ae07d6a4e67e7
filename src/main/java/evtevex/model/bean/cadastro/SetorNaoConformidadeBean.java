/*
 * Maps one row of the setoresnaoconformidade table onto a bean through the DataBase annotations on
 * its fields. The primary key is made of filial, naoConformidade and codigo together. Setters
 * assign directly and never call addCampoAlterado. The two SetorNaoConformidadeUsuarioBean lists
 * are flagged @FieldTransient and name no column, so they ride along with the bean rather than
 * mapping to the table. toVO builds a SetorNaoConformidadeVO from the key, setor, tipo,
 * responsible code and both lists.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DataBaseTable("setoresnaoconformidade")
public class SetorNaoConformidadeBean extends AbstractThreadBean {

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

	@DataBaseField("set_codigo")
	@DataBaseForeignKey
	private SetorVO setor;

	@DataBaseField("sna_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	@DataBaseField("sna_dataanaliseusuario")
	@FieldDate
	private Date dataAnaliseUsuario;
	
	@DataBaseField("sna_critica")
	private String critica;
	
	/**
	 * Starts as "R", so a bean built with new keeps that value unless setTipo replaces it. Passing
	 * null to setTipo is accepted and clears it.
	 */
	@DataBaseField("sna_tipo")
	private String tipo = "R";
	
	@DataBaseField("usr_codresponsavelsetor")
	private String codResponsavelSetor;
	
	/**
	 * Starts as an empty ArrayList, so the getter returns a non-null list until a caller passes
	 * null to the setter.
	 */
	@FieldTransient
	private List<SetorNaoConformidadeUsuarioBean> naoConformidadeUsuarioBeans = new ArrayList<>();
	
	/**
	 * A second list of the same element type, kept apart from naoConformidadeUsuarioBeans and also
	 * starting empty. toVO forwards it on its own setter.
	 */
	@FieldTransient
	private List<SetorNaoConformidadeUsuarioBean> naoConformidadeUsuarioBeansTemp = new ArrayList<>();

	public List<SetorNaoConformidadeUsuarioBean> getNaoConformidadeUsuarioBeans() {
		return naoConformidadeUsuarioBeans;
	}
	
	public void setNaoConformidadeUsuarioBeans(List<SetorNaoConformidadeUsuarioBean> naoConformidadeUsuarioBeans) {
		this.naoConformidadeUsuarioBeans = naoConformidadeUsuarioBeans;
	}
	
	public List<SetorNaoConformidadeUsuarioBean> getNaoConformidadeUsuarioBeansTemp() {
		return naoConformidadeUsuarioBeansTemp;
	}
	
	public void setNaoConformidadeUsuarioBeansTemp(
			List<SetorNaoConformidadeUsuarioBean> naoConformidadeUsuarioBeansTemp) {
		this.naoConformidadeUsuarioBeansTemp = naoConformidadeUsuarioBeansTemp;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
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

	public SetorVO getSetor() {
		return setor;
	}

	public void setSetor(SetorVO setor) {
		this.setor = setor;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public void setCodResponsavelSetor(String codResponsavelSetor) {
		this.codResponsavelSetor = codResponsavelSetor;
	}
	
	public String getCodResponsavelSetor() {
		return codResponsavelSetor;
	}
	
	public void setDataAnaliseUsuario(Date dataAnaliseUsuario) {
		this.dataAnaliseUsuario = dataAnaliseUsuario;
	}
	
	public Date getDataAnaliseUsuario() {
		return dataAnaliseUsuario;
	}
	
	public void setCritica(String critica) {
		this.critica = critica;
	}
	
	public String getCritica() {
		return critica;
	}
	
	/**
	 * Fills a new SetorNaoConformidadeVO field by field. dataAnaliseUsuario and critica are not
	 * passed to it. The two lists go through their getters, so the VO setters receive the bean's
	 * own list objects rather than new ones.
	 */
	@Override
	public AbstractThreadVO toVO() {
		SetorNaoConformidadeVO setorNaoConformidadeVO = new SetorNaoConformidadeVO();
		setorNaoConformidadeVO.setCodigo(codigo);
		setorNaoConformidadeVO.setFilial(filial);
		setorNaoConformidadeVO.setNaoConformidade(naoConformidade);
		setorNaoConformidadeVO.setSetor(setor);
		setorNaoConformidadeVO.setTipo(tipo);
		setorNaoConformidadeVO.setCodResponsavelSetor(codResponsavelSetor);
		setorNaoConformidadeVO.setNaoConformidadeUsuarioBeans(getNaoConformidadeUsuarioBeans());
		setorNaoConformidadeVO.setNaoConformidadeUsuarioBeansTemp(getNaoConformidadeUsuarioBeansTemp());
		return setorNaoConformidadeVO;
	}

}
