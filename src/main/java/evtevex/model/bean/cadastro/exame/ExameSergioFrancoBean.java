package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameSergioFrancoVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

/**
 * Maps to examessergiofranco. Only the branch and the external lab form the key. codigo is
 * required but is not part of the key.
 */
@DataBaseTable("examessergiofranco")
public class ExameSergioFrancoBean extends AbstractThreadBean {
	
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
	
	@DataBaseField("sgf_codigo")
	@DataBaseFieldNotNull
	private String codigo;

	@DataBaseField("sgf_descricao")
	private String descricao;

	@DataBaseField("sgf_xml")
	private String xml;

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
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
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @param descricao
	 *            the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
		this.addCampoAlterado("descricao");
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


	/* (non-Javadoc)
	 * @see evtevex.model.AbstractThreadBean#toVO()
	 */
	@Override
	public AbstractThreadBean toVO() {
		// Copies codigo and the two key fields into the VO. descricao and xml are not carried
		// over.
		ExameSergioFrancoVO sgf = new ExameSergioFrancoVO();
		sgf.setCodigo(this.codigo);
		sgf.setFilial(this.filial);
		sgf.setLabExterno(this.labExterno);
		return sgf;
	}

}
