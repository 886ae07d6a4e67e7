/*
 * Holds one requisicaolog entry: branch, request number and log code form the primary key, while
 * the change reason, its free-text description, a supplement number, a type, an XML payload, a
 * timestamp and the user are optional columns. The class only stores and returns these values. It
 * assigns no codes, timestamps or defaults itself, so the caller fills every key field.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MotivoAlteracaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

@DataBaseTable("requisicaolog")
public class RequisicaoLogVO extends AbstractThreadVO {
	
	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField("req_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private Integer requisicao;
	
	/**
	 * The only key part with no foreign-key mark. With filial and requisicao fixed, this is what
	 * separates two entries of the same request, so each entry needs a distinct value.
	 */
	@DataBaseField("rlo_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigoLog;
	
	/**
	 * motivoAlteracao references a reason record, while descricaoMotivoAlteracao and
	 * tipoMotivoAlteracao are separate strings; nothing here fills them from the referenced
	 * object.
	 */
	@DataBaseField("mva_codigo")
	@DataBaseForeignKey
	private MotivoAlteracaoVO motivoAlteracao;
	
	@DataBaseField("rlo_descricaomotivo")
	private String descricaoMotivoAlteracao;
	
	@DataBaseField("rlo_nrsuplemento")
	private Integer nrSuplemento; 
	
	@DataBaseField("rlo_tipo")
	private String tipoMotivoAlteracao;
	
	@DataBaseField("rlo_xml")
	private String xml;
	
	@DataBaseField("rlo_datahora")
	@FieldTimeStamp
	private Date dataHora;
	
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getRequisicao() {
		return requisicao;
	}

	public Integer getNrSuplemento() {
		return nrSuplemento;
	}

	public void setNrSuplemento(Integer nrSuplemento) {
		this.nrSuplemento = nrSuplemento;
	}

	public void setRequisicao(Integer requisicao) {
		this.requisicao = requisicao;
	}

	public Integer getCodigoLog() {
		return codigoLog;
	}

	public void setCodigoLog(Integer codigoLog) {
		this.codigoLog = codigoLog;
	}

	public MotivoAlteracaoVO getMotivoAlteracao() {
		return motivoAlteracao;
	}

	public void setMotivoAlteracao(MotivoAlteracaoVO motivoAlteracao) {
		this.motivoAlteracao = motivoAlteracao;
	}

	public String getDescricaoMotivoAlteracao() {
		return descricaoMotivoAlteracao;
	}

	public void setDescricaoMotivoAlteracao(String descricaoMotivoAlteracao) {
		this.descricaoMotivoAlteracao = descricaoMotivoAlteracao;
	}

	public String getTipoMotivoAlteracao() {
		return tipoMotivoAlteracao;
	}

	public void setTipoMotivoAlteracao(String tipoMotivoAlteracao) {
		this.tipoMotivoAlteracao = tipoMotivoAlteracao;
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
