/*
 * Maps one row of agrupaexameconvenio, keyed by branch, exam, collection material, agreement and
 * the tipo string, plus three flags and one string column about packages. Each persisted setter
 * assigns the value and then passes the Java field name, not the column name, to addCampoAlterado,
 * so any name given there must match the field. The exameAgrupaConvenio list is marked
 * FieldTransient, and its setter only assigns. toVO builds an AgrupaExameConvenioVO from the five
 * key fields.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.AgrupaExameConvenioVO;
import evtevex.model.vo.cadastro.exame.ExameAgrupaConvenioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

import java.util.List;

/**
 * Five fields carry DataBasePrimaryKey, so a row is identified by the combination of filial,
 * exame, material, convenio and tipo. Four of them are also foreign keys held as VO objects rather
 * than raw codes.
 */
@DataBaseTable("agrupaexameconvenio")
public class AgrupaExameConvenioBean extends AbstractThreadBean {

	@DataBaseField(value = "fil_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField(value = "exa_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private ExameVO exame;
	
	@DataBaseField(value = "mco_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private MaterialColetaVO material;
	
	@DataBaseField(value = "con_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private ConvenioVO convenio;
	
	/**
	 * tipo is the one key part that is a plain String, and it carries no DataBaseForeignKey.
	 */
	@DataBaseField(value = "aec_tipo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private String tipo;
	
	@DataBaseField(value = "aec_ignorarconvenio")
	private Boolean ignorarConvenio;
	
	@DataBaseField(value = "aec_ignorarmaterial")
	private Boolean ignorarMaterial;
	
	/**
	 * calcularPacote (Boolean, aec_calcularpacote) and calculaPacote (String, aec_calculapacote)
	 * are separate columns with near-identical names, so keep each getter and setter paired with
	 * the right field when editing.
	 */
	@DataBaseField(value = "aec_calcularpacote")
	private Boolean calcularPacote;
	
	@DataBaseField(value = "aec_calculapacote")
	private String calculaPacote;
	
	@FieldTransient
	private List<ExameAgrupaConvenioVO> exameAgrupaConvenio;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}

	public MaterialColetaVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialColetaVO material) {
		this.material = material;
		addCampoAlterado("material");
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		addCampoAlterado("convenio");
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
		addCampoAlterado("tipo");
	}

	/**
	 * Returns the Boolean wrapper, which stays null until set, so unboxing it in a condition can
	 * throw NullPointerException.
	 */
	public Boolean isIgnorarConvenio() {
		return ignorarConvenio;
	}

	public void setIgnorarConvenio(Boolean ignorarConvenio) {
		this.ignorarConvenio = ignorarConvenio;
		addCampoAlterado("ignorarConvenio");
	}

	public Boolean isIgnorarMaterial() {
		return ignorarMaterial;
	}

	public void setIgnorarMaterial(Boolean ignorarMaterial) {
		this.ignorarMaterial = ignorarMaterial;
		addCampoAlterado("ignorarMaterial");
	}

	public List<ExameAgrupaConvenioVO> getExameAgrupaConvenio() {
		return exameAgrupaConvenio;
	}

	public void setExameAgrupaConvenio(List<ExameAgrupaConvenioVO> exameAgrupaConvenio) {
		this.exameAgrupaConvenio = exameAgrupaConvenio;
	}

	public Boolean getCalcularPacote() {
		return calcularPacote;
	}

	public void setCalcularPacote(Boolean calcularPacote) {
		this.calcularPacote = calcularPacote;
		addCampoAlterado("calcularPacote");
	}

	public String getCalculaPacote() {
		return calculaPacote;
	}

	public void setCalculaPacote(String calculaPacote) {
		this.calculaPacote = calculaPacote;
		addCampoAlterado("calculaPacote");
	}

	/**
	 * The flags, calculaPacote and the list are not copied, so the returned VO carries only the
	 * key.
	 */
	@Override
	public AbstractThreadBean toVO() {
		AgrupaExameConvenioVO aec = new AgrupaExameConvenioVO();
		aec.setConvenio(convenio);
		aec.setExame(exame);
		aec.setFilial(filial);
		aec.setMaterial(material);
		aec.setTipo(tipo);
		return aec;
	}

}
