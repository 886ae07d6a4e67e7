/*
 * Header row of materialenviado keyed by filial and an integer codigo, the value that
 * MaterialEnviadoMaterialVO and MaterialIdentificadoVO carry as men_codigo. It records a timestamp
 * and user, an origin and a destination stock cell, and optionally an agreement and a patient.
 * Every field outside the key is nullable, and each setter passes its field name to
 * addCampoAlterado.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;

import java.util.Date;

/**
 * Envio de material; mesmas colunas do MaterialEnviadoBean.
 */
@DataBaseTable("materialenviado")
public class MaterialEnviadoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Unique only within the filial; the same number may exist in another filial.
	 */
	@DataBaseField("men_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("men_datahora")
	@FieldTimeStamp
	private Date dataHora;

	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	/**
	 * Origin and destination are both CelulaEstoqueVO in separate columns; nothing here checks
	 * that they differ.
	 */
	@DataBaseField("cel_codorigem")
	@DataBaseForeignKey
	private CelulaEstoqueVO celulaOrigem;

	@DataBaseField("cel_coddestino")
	@DataBaseForeignKey
	private CelulaEstoqueVO celulaDestino;

	/**
	 * convenio and paciente are independent links, so a shipment may carry either, both or
	 * neither.
	 */
	@DataBaseField("con_codigo")
	@DataBaseForeignKey
	private ConvenioVO convenio;

	@DataBaseField("pac_codigo")
	@DataBaseForeignKey
	private PacienteVO paciente;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
		this.addCampoAlterado("dataHora");
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
		this.addCampoAlterado("usuario");
	}

	public CelulaEstoqueVO getCelulaOrigem() {
		return celulaOrigem;
	}

	public void setCelulaOrigem(CelulaEstoqueVO celulaOrigem) {
		this.celulaOrigem = celulaOrigem;
		this.addCampoAlterado("celulaOrigem");
	}

	public CelulaEstoqueVO getCelulaDestino() {
		return celulaDestino;
	}

	public void setCelulaDestino(CelulaEstoqueVO celulaDestino) {
		this.celulaDestino = celulaDestino;
		this.addCampoAlterado("celulaDestino");
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		this.addCampoAlterado("convenio");
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
		this.addCampoAlterado("paciente");
	}

}
