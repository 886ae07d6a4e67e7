/*
 * Maps a row of the pacientescontatos table onto a bean, with annotations pairing each field with
 * its column. The three fields tagged @DataBasePrimaryKey (branch, patient and contact code) are
 * marked together as the key. Every setter stores the value and then calls addCampoAlterado with
 * the Java field name, so the bean keeps a record of which fields were set. toVO turns the bean
 * into a PacienteContatoVO.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.PacienteContatoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "pacientescontatos")
public class PacienteContatoBean extends AbstractThreadBean{
	
	/**
	 * Branch and patient are held as VO objects, not raw codes, and are also tagged as foreign
	 * keys; codigo numbers contacts within that pair.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("pac_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private PacienteVO paciente;
	
	@DataBaseField("pco_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("pco_nome")
	private String nome;

	@DataBaseField("pco_fone")
	private String fone;

	@DataBaseField("pco_celular")
	private String celular;

	/**
	 * Boxed Boolean, so null is possible besides true and false.
	 */
	@DataBaseField("pco_responsavel")
	private Boolean responsavel;

	@DataBaseField("pco_cargo")
	private String cargo;

	@DataBaseField("pco_email")
	private String email;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// The string is the Java field name ("filial"), not the column name "fil_codigo"; every
		// other setter follows the same rule.
		addCampoAlterado("filial");
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
		addCampoAlterado("paciente");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
		addCampoAlterado("nome");
	}

	public String getFone() {
		return fone;
	}

	public void setFone(String fone) {
		this.fone = fone;
		addCampoAlterado("fone");
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
		addCampoAlterado("celular");
	}

	public Boolean getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(Boolean responsavel) {
		this.responsavel = responsavel;
		addCampoAlterado("responsavel");
	}

	public String getCargo() {
		return cargo;
	}

	public void setCargo(String cargo) {
		this.cargo = cargo;
		addCampoAlterado("cargo");
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		addCampoAlterado("email");
	}
	
	/**
	 * Builds the VO from the three key fields and nome; fone, celular, responsavel, cargo and
	 * email are not carried over.
	 */
	@Override
	public AbstractThreadBean toVO() {
		PacienteContatoVO pco = new PacienteContatoVO();
		pco.setFilial(filial);
		pco.setCodigo(codigo);
		pco.setPaciente(paciente);
		pco.setNome(nome);
		return pco;
	}

}
