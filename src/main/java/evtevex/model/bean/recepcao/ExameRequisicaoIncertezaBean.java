/*
 * Maps a row of examerequisicaoincerteza, which holds a description and an XML text for an exam
 * and collection material of a requisition at one branch, along with the user and a timestamp.
 * Five fields form the primary key: the four references plus contador. This lets the same exam,
 * material and requisition appear in several rows, told apart by contador. Each setter first
 * passes the Java field name to the inherited addCampoAlterado and then assigns the value, and
 * toVO copies every field into an ExameRequisicaoIncertezaVO.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoIncertezaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

@DataBaseTable("examerequisicaoincerteza")
public class ExameRequisicaoIncertezaBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private MaterialColetaVO materialColeta;

	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private RequisicaoVO requisicao;

	/**
	 * Only setContador assigns this value. With the four references fixed, contador values 1 and 2
	 * give two separate entries for the same exam, material and requisition.
	 */
	@DataBaseField("exi_contador")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer contador;

	@DataBaseField("exi_descricao")
	private String descricao;

	/**
	 * Kept as a plain String; nothing in this class parses or checks the XML.
	 */
	@DataBaseField("exi_xml")
	private String xml;

	/**
	 * Defaults to the instant of construction, so the not-null timestamp is filled even if
	 * setDataHora is never called. setDataHora still records "dataHora" as changed, even when it
	 * is given the same value.
	 */
	@DataBaseField("exi_datahora")
	@DataBaseFieldNotNull
	@FieldTimeStamp
	private Date dataHora = new Date();
	
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private UsuarioVO usuario;
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		addCampoAlterado("filial");
		this.filial = filial;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		addCampoAlterado("exame");
		this.exame = exame;
	}

	public MaterialColetaVO getMaterialColeta() {
		return materialColeta;
	}

	public void setMaterialColeta(MaterialColetaVO materialColeta) {
		addCampoAlterado("materialColeta");
		this.materialColeta = materialColeta;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		addCampoAlterado("requisicao");
		this.requisicao = requisicao;
	}

	public Integer getContador() {
		return contador;
	}

	/**
	 * The field name is recorded before the assignment; the order has no effect here because
	 * nothing between the two steps reads the field.
	 */
	public void setContador(Integer contador) {
		addCampoAlterado("contador");
		this.contador = contador;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		addCampoAlterado("descricao");
		this.descricao = descricao;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		addCampoAlterado("xml");
		this.xml = xml;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		addCampoAlterado("dataHora");
		this.dataHora = dataHora;
	}
	
	public UsuarioVO getUsuario() {
		return usuario;
	}
	
	public void setUsuario(UsuarioVO usuario) {
		addCampoAlterado("usuario");
		this.usuario = usuario;
	}

	@Override
	public AbstractThreadBean toVO() {
		ExameRequisicaoIncertezaVO vo = new ExameRequisicaoIncertezaVO();
		
		vo.setContador(this.contador);
		vo.setDataHora(this.dataHora);
		vo.setDescricao(this.descricao);
		vo.setExame(this.exame);
		vo.setFilial(this.filial);
		vo.setMaterialColeta(this.materialColeta);
		vo.setRequisicao(this.requisicao);
		vo.setUsuario(this.usuario);
		vo.setXml(this.xml);
		
		return vo;
	}
}
