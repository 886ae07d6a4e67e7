/*
 * Maps table requisicaoweb, a requisition record keyed by branch and its own code that may point
 * to a RequisicaoVO. Each of the ten setters assigns its field and then calls the inherited
 * addCampoAlterado with that field's name. That way every write through a setter is recorded on
 * the object.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;
import java.util.List;

@DataBaseTable("requisicaoweb")
public class RequisicaoWebVO extends AbstractThreadVO{

	@DataBaseFieldNotNull
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;
	
	/**
	 * The key is filial plus codigo on column rew_codigo. Unlike in RequisicaoVO, the insurer,
	 * doctor and patient references here are not marked not null.
	 */
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseField("rew_codigo")
	private Integer codigo;
	
	@DataBaseForeignKey
	@DataBaseField("con_codigo")
	private ConvenioVO convenio;
	
	@DataBaseForeignKey
	@DataBaseField("med_crm")
	@DataBaseMultipleKey
	private MedicoVO medico;
	
	@DataBaseForeignKey
	@DataBaseField("pac_codigo")
	private PacienteVO paciente;
	
	/**
	 * The link to a RequisicaoVO is optional, with no not-null mark, so it may stay null for a web
	 * record.
	 */
	@DataBaseForeignKey
	@DataBaseField("req_codigo")
	private RequisicaoVO requisicao;
	
	@DataBaseField("rew_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField("rew_codigoapoiado")
	private String codigoApoiado;
	
	@DataBaseField("rew_areaproduto")
	private String areaProduto;
	
	@FieldTransient
	private List<ExameRequisicaoWebVO> exames;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The string passed is the Java field name, not the column name; keep it matching the
		// field when renaming. Each setter follows the same assign-then-record order.
		this.addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		this.addCampoAlterado("convenio");
	}

	public MedicoVO getMedico() {
		return medico;
	}

	public void setMedico(MedicoVO medico) {
		this.medico = medico;
		this.addCampoAlterado("medico");
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
		this.addCampoAlterado("paciente");
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
		this.addCampoAlterado("requisicao");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	public String getCodigoApoiado() {
		return codigoApoiado;
	}

	public void setCodigoApoiado(String codigoApoiado) {
		this.codigoApoiado = codigoApoiado;
		this.addCampoAlterado("codigoApoiado");
	}

	public List<ExameRequisicaoWebVO> getExames() {
		return exames;
	}

	public void setExames(List<ExameRequisicaoWebVO> exames) {
		this.exames = exames;
		// It stores the caller's list reference itself. Later edits to that list are not recorded,
		// because only calls to this setter record the change.
		this.addCampoAlterado("exames");
	}

	public String getAreaProduto() {
		return areaProduto;
	}

	public void setAreaProduto(String areaProduto) {
		this.areaProduto = areaProduto;
		// Like every setter here, it records the name even when the new value equals the old one,
		// since no comparison is made.
		this.addCampoAlterado("areaProduto");
	}
	
}
