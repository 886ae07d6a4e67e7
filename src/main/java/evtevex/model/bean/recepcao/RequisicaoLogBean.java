/*
 * Holds one row of requisicaolog for a requisition, keyed by filial, requisicao and codigoLog,
 * along with a reason, a supplement number, a type text, an XML text, and the user and time. Each
 * setter records the Java field name through addCampoAlterado before assigning the value. toVO
 * copies all ten fields into a RequisicaoLogVO. compareTo orders entries by codigoLog, so a list
 * of them can be sorted with Collections.sort.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.MotivoAlteracaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.RequisicaoLogVO;

import java.util.Date;

@DataBaseTable("requisicaolog")
public class RequisicaoLogBean extends AbstractThreadBean implements Comparable{

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * A bare Integer requisition code, even though it is annotated as a foreign key.
	 */
	@DataBaseField("req_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private Integer requisicao;

	/**
	 * Third key part, and the only value compareTo uses for ordering.
	 */
	@DataBaseField("rlo_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigoLog;

	/**
	 * The reason is held twice, as a MotivoAlteracaoVO foreign key and as free text in
	 * descricaoMotivoAlteracao, and either can be set without the other.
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

	/**
	 * A plain String; this class sets no size or format limit on it.
	 */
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
	
	

	public Integer getNrSuplemento() {
		return nrSuplemento;
	}



	public void setNrSuplemento(Integer nrSuplemento) {
		// The name recorded is the Java field name, not the column name rlo_nrsuplemento.
		this.addCampoAlterado("nrSuplemento");
		this.nrSuplemento = nrSuplemento;
	}



	public void setFilial(FilialVO filial) {
		this.addCampoAlterado("filial");
		this.filial = filial;
	}

	public Integer getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(Integer requisicao) {
		this.addCampoAlterado("requisicao");
		this.requisicao = requisicao;
	}

	public Integer getCodigoLog() {
		return codigoLog;
	}

	public void setCodigoLog(Integer codigoLog) {
		this.addCampoAlterado("codigoLog");
		this.codigoLog = codigoLog;
	}

	public MotivoAlteracaoVO getMotivoAlteracao() {
		return motivoAlteracao;
	}

	public void setMotivoAlteracao(MotivoAlteracaoVO motivoAlteracao) {
		this.addCampoAlterado("motivoAlteracao");
		this.motivoAlteracao = motivoAlteracao;
	}

	public String getDescricaoMotivoAlteracao() {
		return descricaoMotivoAlteracao;
	}

	public void setDescricaoMotivoAlteracao(String descricaoMotivoAlteracao) {
		this.addCampoAlterado("descricaoMotivoAlteracao");
		this.descricaoMotivoAlteracao = descricaoMotivoAlteracao;
	}

	public String getTipoMotivoAlteracao() {
		return tipoMotivoAlteracao;
	}

	public void setTipoMotivoAlteracao(String tipoMotivoAlteracao) {
		this.addCampoAlterado("tipoMotivoAlteracao");
		this.tipoMotivoAlteracao = tipoMotivoAlteracao;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.addCampoAlterado("xml");
		this.xml = xml;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.addCampoAlterado("dataHora");
		this.dataHora = dataHora;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.addCampoAlterado("usuario");
		this.usuario = usuario;
	}

	@Override
	public AbstractThreadBean toVO() {
		// Builds a new VO on each call, with all ten fields set.
		RequisicaoLogVO vo = new RequisicaoLogVO();
		vo.setCodigoLog(codigoLog);
		vo.setDataHora(dataHora);
		vo.setDescricaoMotivoAlteracao(descricaoMotivoAlteracao);
		vo.setFilial(filial);
		vo.setMotivoAlteracao(motivoAlteracao);
		vo.setRequisicao(requisicao);
		vo.setTipoMotivoAlteracao(tipoMotivoAlteracao);
		vo.setUsuario(usuario);
		vo.setNrSuplemento(nrSuplemento);
		vo.setXml(xml);
		
		return vo;
	}



	@Override
	public int compareTo(Object o) {
		// Example: logs with codigoLog 3 and 7 give a negative result, so 3 sorts first. Any other
		// argument type returns 0 and counts as equal. A null codigoLog on this bean throws
		// NullPointerException, and so does a null codigoLog in the argument, through
		// Integer.compareTo.
		if(o instanceof RequisicaoLogBean){			
			return codigoLog.compareTo(((RequisicaoLogBean)o).getCodigoLog());
		}else {
			return 0;
		}
	}
	
	
	
	
	
	

}
