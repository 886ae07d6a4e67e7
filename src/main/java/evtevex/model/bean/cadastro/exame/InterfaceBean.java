package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

import java.util.Date;

/**
 * Maps to interface and is keyed by branch and the Integer codigo declared further down. The order
 * of the fields does not follow the order of the key.
 */
@DataBaseTable("interface")
public class InterfaceBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("int_comodato")
	private Boolean comodato;

	@DataBaseField("int_fabricante")
	private String fabricante;

	@DataBaseField("int_dataaquisicao")
	@FieldDate
	private Date dateAquisicao;
	
	@DataBaseField("int_descricao")
	private String descricao;

	@DataBaseField("int_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

	@DataBaseField("set_codigo")
	@DataBaseForeignKey
	private SetorVO setor;
	
	@DataBaseField("int_xml")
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
		this.addCampoAlterado("filial");
	}

	/**
	 * @return the comodato
	 */
	public Boolean getComodato() {
		return comodato;
	}

	/**
	 * @param comodato
	 *            the comodato to set
	 */
	public void setComodato(Boolean comodato) {
		this.comodato = comodato;
		this.addCampoAlterado("comodato");
	}

	/**
	 * @return the fabricante
	 */
	public String getFabricante() {
		return fabricante;
	}

	/**
	 * @param fabricante
	 *            the fabricante to set
	 */
	public void setFabricante(String fabricante) {
		this.fabricante = fabricante;
		this.addCampoAlterado("fabricante");
	}

	/**
	 * @return the dateAquisicao
	 */
	public Date getDateAquisicao() {
		return dateAquisicao;
	}

	/**
	 * @param dateAquisicao the dateAquisicao to set
	 */
	public void setDateAquisicao(Date dateAquisicao) {
		// The Date reference is stored as given, so later changes the caller makes to that object
		// show through here.
		this.dateAquisicao = dateAquisicao;
		this.addCampoAlterado("dateAquisicao");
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
	 * @return the codigo
	 */
	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo
	 *            the codigo to set
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	/**
	 * @return the setor
	 */
	public SetorVO getSetor() {
		return setor;
	}

	/**
	 * @param setor the setor to set
	 */
	public void setSetor(SetorVO setor) {
		this.setor = setor;
		this.addCampoAlterado("setor");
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
		// Only codigo, descricao and filial reach the VO. comodato, fabricante, the acquisition
		// date, setor and xml do not.
		InterfaceVO in = new InterfaceVO();
		in.setCodigo(codigo);
		in.setDescricao(descricao);
		in.setFilial(filial);
		return in;
	}

}
