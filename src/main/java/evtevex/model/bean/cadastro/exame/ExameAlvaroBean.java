/*
 * Maps one row of examesalvaro, keyed by branch, external lab, exam code and material code, with
 * the descriptions and an xml column as plain data. Each setter assigns and then passes a field
 * name to addCampoAlterado. toVO copies only the four key fields into an ExameAlvaroVO and leaves
 * out descricao, the material description and xml.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameAlvaroVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

@DataBaseTable(value = "examesalvaro")
public class ExameAlvaroBean extends AbstractThreadBean {

	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField(value = "lae_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private LabExternoVO labExterno;
	
	/**
	 * codigo is a String yet carries DataBaseForeignKey, while codigoMaterial is a key part
	 * without that annotation.
	 */
	@DataBaseField(value = "alv_codexame")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private String codigo;
	
	@DataBaseField(value = "alv_codmaterial")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private String codigoMaterial;
	
	@DataBaseField(value = "alv_descricaoexame")
	private String descricao;
	
	/**
	 * The field named material holds alv_descricaomaterial. Its accessors are getDescricaoMaterial
	 * and setDescricaoMaterial, and the setter records "material" as the changed name.
	 */
	@DataBaseField(value = "alv_descricaomaterial")
	private String material;
	
	/**
	 * xml is held as a String in alv_xml, and this class does not parse it.
	 */
	@DataBaseField(value = "alv_xml")
	private String xml;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public LabExternoVO getLabExterno() {
		return labExterno;
	}

	public void setLabExterno(LabExternoVO labExterno) {
		this.labExterno = labExterno;
		addCampoAlterado("labExterno");
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public String getCodigoMaterial() {
		return codigoMaterial;
	}

	public void setCodigoMaterial(String codigoMaterial) {
		this.codigoMaterial = codigoMaterial;
		addCampoAlterado("codigoMaterial");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		addCampoAlterado("descricao");
	}

	/**
	 * Reads the field named material, while getDescricao returns the exam description from
	 * descricao, which maps to a different column.
	 */
	public String getDescricaoMaterial() {
		return material;
	}

	public void setDescricaoMaterial(String descricaoMaterial) {
		material = descricaoMaterial;
		addCampoAlterado("material");
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
		addCampoAlterado("xml");
	}

	/**
	 * The VO built here is given no descricao, material description or xml, so callers that need
	 * those must read them from the bean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		ExameAlvaroVO alv = new ExameAlvaroVO();
		alv.setCodigo(codigo);
		alv.setCodigoMaterial(codigoMaterial);
		alv.setFilial(filial);
		alv.setLabExterno(labExterno);
		return alv;
	}
	
}
