package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameRedeVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

/**
 * Maps to table examesrede. A row is identified by four required columns together: branch,
 * external lab, exam code and material code.
 */
@DataBaseTable("examesrede")
public class ExameRedeBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField("lae_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private LabExternoVO labExterno;
	
	/**
	 * The exam code is a String and the material code below is an Integer. Both are part of the
	 * key.
	 */
	@DataBaseField("red_codexame")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private String codigo;
	
	@DataBaseField("red_codmaterial")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer material;

	@DataBaseField("red_descricaoexame")
	private String descricaoExame;

	@DataBaseField("red_descricaomaterial")
	private String descricaoMaterial;

	@DataBaseField("red_xml")
	private String xml;
	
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
		// The name recorded is the Java field name, not the column name fil_codigo. The setters
		// record it on every call, even when the value does not change.
		this.addCampoAlterado("filial");
	}

	/**
	 * @return the labExterno
	 */
	public LabExternoVO getLabExterno() {
		return labExterno;
	}

	/**
	 * @param labExterno the labExterno to set
	 */
	public void setLabExterno(LabExternoVO labExterno) {
		this.labExterno = labExterno;
		this.addCampoAlterado("labExterno");
	}

	/**
	 * @return the codigo
	 */
	public String getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo
	 *            the codigo to set
	 */
	public void setCodigo(String codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}
	
	/**
	 * @return the material
	 */
	public Integer getMaterial() {
		return material;
	}
	
	/**
	 * @param material the material to set
	 */
	public void setMaterial(Integer material) {
		this.material = material;
		this.addCampoAlterado("material");
	}

	/**
	 * @return the descricaoExame
	 */
	public String getDescricaoExame() {
		return descricaoExame;
	}
	
	/**
	 * @param descricaoExame the descricaoExame to set
	 */
	public void setDescricaoExame(String descricaoExame) {
		this.descricaoExame = descricaoExame;
		this.addCampoAlterado("descricaoExame");
	}
	
	/**
	 * @return the descricaoMaterial
	 */
	public String getDescricaoMaterial() {
		return descricaoMaterial;
	}
	
	/**
	 * @param descricaoMaterial the descricaoMaterial to set
	 */
	public void setDescricaoMaterial(String descricaoMaterial) {
		this.descricaoMaterial = descricaoMaterial;
		this.addCampoAlterado("descricaoMaterial");
	}
	
	/**
	 * @return the xml
	 */
	public String getXml() {
		return xml;
	}
	
	/**
	 * @param xml the xml to set
	 */
	public void setXml(String xml) {
		this.xml = xml;
		this.addCampoAlterado("xml");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see evtevex.model.AbstractThreadBean#toVO()
	 */
	@Override
	public AbstractThreadBean toVO() {
		// The VO receives only the four key fields. The descriptions and xml stay in the bean.
		ExameRedeVO exr = new ExameRedeVO();
		exr.setCodigo(this.codigo);
		exr.setFilial(this.filial);
		exr.setLabExterno(this.labExterno);
		exr.setMaterial(this.material);
		return exr;
	}

}
