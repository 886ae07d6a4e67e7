/*
 * Records a numbered uncertainty note against one exam and collection material of a requisition,
 * with a description, an XML text, a timestamp and the user who made it. The key is branch, exam,
 * material, requisition and a counter, so one exam can hold several notes. The constructor stamps
 * the current time, so a new object already meets the not-null mark on dataHora.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

import java.util.Date;

public class ExameRequisicaoIncertezaVO extends AbstractThreadVO{
	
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
	 * Part of the key, so notes on the same branch, exam, material and requisition must differ in
	 * this counter; setting it is left to the caller.
	 */
	@DataBaseField("exi_contador")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer contador;
	
	@DataBaseField("exi_descricao")
	private String descricao;
	
	@DataBaseField("exi_xml")
	private String xml;
	
	/**
	 * Marked not null and timestamp. The constructor fills it with the current moment, and
	 * setDataHora replaces that value.
	 */
	@DataBaseField("exi_datahora")
	@DataBaseFieldNotNull
	@FieldTimeStamp
	private Date dataHora;
	
	/**
	 * Marked not null, so every stored note must name its user.
	 */
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private UsuarioVO usuario;
	
	public ExameRequisicaoIncertezaVO() {
		this.dataHora = new Date();
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public MaterialColetaVO getMaterialColeta() {
		return materialColeta;
	}

	public void setMaterialColeta(MaterialColetaVO materialColeta) {
		this.materialColeta = materialColeta;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	public Integer getContador() {
		return contador;
	}

	public void setContador(Integer contador) {
		this.contador = contador;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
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
	
}
