/*
 * A contrassenha requisition mapped to contrassenharequisicao, keyed by branch and contrassenha.
 * It links patient, agreement, doctor and two users as referenced VOs, and carries payment figures
 * that have no column mapping. Accessors read and write the fields directly.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.financeiro.ContrasSenhaVO;

@DataBaseTable("contrassenharequisicao")
public class ContrasSenhaRequisicaoVO extends AbstractThreadVO {

	@DataBaseField(value="fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	/**
	 * Together with fil_codigo this is the key that ContrasSenhaRequisicaoExameVO points to
	 * through its cse_codigo field.
	 */
	@DataBaseField(value="cse_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ContrasSenhaVO contrasSenha;
	
	/**
	 * A foreign key without a not-null marker, so a requisition can exist with no patient.
	 */
	@DataBaseField(value="pac_codigo")
	@DataBaseForeignKey
	private PacienteVO paciente;
	
	/**
	 * Required (not null) but, unlike the other references, not marked as a foreign key.
	 */
	@DataBaseField(value="con_codigo")
	@DataBaseFieldNotNull
	private ConvenioVO convenio;
	
	@DataBaseField(value="med_crm")
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private MedicoVO medico;
	
	/**
	 * Two UsuarioVO references map to different columns: usr_codigo here and usr_codgerada below,
	 * so the same type fills two roles.
	 */
	@DataBaseField(value="usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;
	
	@DataBaseField(value="usr_codgerada")
	@DataBaseForeignKey
	private UsuarioVO codigoGerada;
	
	private double valorPago;
	
	private double valorTotalRequisicao;
	
	private double percentualMinimoConvenio;

	///////// GETTERS //////////////
	public FilialVO getFilial() {
		return filial;
	}

	public ContrasSenhaVO getContrasSenha() {
		return contrasSenha;
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public MedicoVO getMedico() {
		return medico;
	}

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public UsuarioVO getCodigoGerada() {
		return codigoGerada;
	}

	////////// SETTERS //////////

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public void setContrasSenha(ContrasSenhaVO contrasSenha) {
		this.contrasSenha = contrasSenha;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	public void setMedico(MedicoVO medico) {
		this.medico = medico;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	public void setCodigoGerada(UsuarioVO codigoGerada) {
		this.codigoGerada = codigoGerada;
	}

	public double getValorPago() {
		return valorPago;
	}

	public void setValorPago(double valorPago) {
		this.valorPago = valorPago;
	}

	/**
	 * Returns the value last given to setValorTotalRequisicao, or 0.0 if it was never set.
	 */
	public double getValorTotalRequisicao() {
		return valorTotalRequisicao;
	}

	public void setValorTotalRequisicao(double valorTotalRequisicao) {
		this.valorTotalRequisicao = valorTotalRequisicao;
	}
}
