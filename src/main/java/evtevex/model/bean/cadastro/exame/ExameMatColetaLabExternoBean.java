/*
 * Maps a row of examematcoletalabexterno that links a branch, exam and collection material to an
 * external laboratory. Each row also holds the xmlLabExterno text, a padrao flag, a diasprazo
 * count, an exam value, a methodology and a blocked flag. Setters store the value and report the
 * field name to the inherited addCampoAlterado. toVO turns the bean into an
 * ExameMatColetaLabExternoVO carrying the key references plus the methodology.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaLabExternoVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

/**
 * The four not-null primary-key references together identify a row, so one branch, exam and
 * material combination can appear once per external laboratory.
 */
@DataBaseTable("examematcoletalabexterno")
public class ExameMatColetaLabExternoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

	@DataBaseField("lae_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private LabExternoVO laboratorioExterno;

	@DataBaseField("ele_xmllabexterno")
	private String xmlLabExterno;

	@DataBaseField("ele_padrao")
	private Boolean padrao;

	/**
	 * The Integer and Double wrappers let an unset day count or exam value stay null rather than
	 * default to zero.
	 */
	@DataBaseField("ele_diasprazo")
	private Integer diasprazo;

	@DataBaseField("ele_valorexame")
	private Double valorExame;

	/**
	 * Linked to another table like the keys, but neither part of the key nor marked not-null, so a
	 * row may have no methodology.
	 */
	@DataBaseField("met_codigo")
	@DataBaseForeignKey
	private MetodologiaVO metodologia;

	@DataBaseField("ele_bloqueado")
	private Boolean bloqueado;

	/**
	 * Returns the stored wrapper, so null is possible alongside true and false.
	 */
	public Boolean getBloqueado() {
		return bloqueado;
	}

	public void setBloqueado(Boolean bloqueado) {
		this.bloqueado = bloqueado;
		this.addCampoAlterado("bloqueado");
	}

	public FilialVO getFilial() {
		return this.filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public ExameVO getExame() {
		return this.exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		this.addCampoAlterado("exame");
	}

	public MaterialColetaVO getMatColeta() {
		return this.matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		this.addCampoAlterado("matColeta");
	}

	public LabExternoVO getLaboratorioExterno() {
		return this.laboratorioExterno;
	}

	public void setLaboratorioExterno(LabExternoVO laboratorioExterno) {
		this.laboratorioExterno = laboratorioExterno;
		this.addCampoAlterado("laboratorioExterno");
	}

	public String getXmlLabExterno() {
		return this.xmlLabExterno;
	}

	public void setXmlLabExterno(String xmlLabExterno) {
		this.xmlLabExterno = xmlLabExterno;
		this.addCampoAlterado("xmlLabExterno");
	}

	public Boolean getPadrao() {
		return this.padrao;
	}

	public void setPadrao(Boolean padrao) {
		this.padrao = padrao;
		this.addCampoAlterado("padrao");
	}

	public Integer getDiasprazo() {
		return this.diasprazo;
	}

	public void setDiasprazo(Integer diasprazo) {
		this.diasprazo = diasprazo;
		this.addCampoAlterado("diasprazo");
	}

	public Double getValorExame() {
		return this.valorExame;
	}

	public void setValorExame(Double valorExame) {
		this.valorExame = valorExame;
		this.addCampoAlterado("valorExame");
	}

	public MetodologiaVO getMetodologia() {
		return this.metodologia;
	}

	public void setMetodologia(MetodologiaVO metodologia) {
		this.metodologia = metodologia;
		this.addCampoAlterado("metodologia");
	}

	/**
	 * Copies the three shared key references and the methodology. The external laboratory is
	 * passed to the VO's setLayout, so in the VO it sits where the layout goes. The XML text,
	 * padrao flag, day count, value and blocked flag are not copied.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ExameMatColetaLabExternoVO ele = new ExameMatColetaLabExternoVO();
		ele.setExame(this.exame);
		ele.setFilial(this.filial);
		ele.setLayout(this.laboratorioExterno);
		ele.setMatColeta(this.matColeta);
		ele.setMetodologia(this.metodologia);
		return ele;
	}

}
