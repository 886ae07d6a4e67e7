/*
 * Mutable bean holding a patient's personal data and insurance data. The personal data are name,
 * sex, birth date, marital status, mother's name, CPF and RG. The insurance data are the plan and
 * category codes, the membership number and its validity. All fields start null, and the plain
 * getters and setters do no validation.
 */
package evtevex.integracaohospitais.sistemas.sigh;

import java.util.Date;

/**
 * Dados do paciente para o cadastro no Sigh.
 */
public class PacienteSighDTO {

	private String nome;
	private String sexo;
	/**
	 * The two Date fields keep the caller's mutable Date objects as given. Changing one afterwards
	 * also changes what this object returns.
	 */
	private Date dataNascimento;
	private String estadoCivil;
	/**
	 * Codes, document numbers and matricula are Strings, so leading zeros are kept.
	 */
	private String codConvenio;
	private String codCategoria;
	private Date validadeMatricula;
	private String matricula;
	private String cpf;
	private String rg;
	private String nomeMae;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public String getEstadoCivil() {
		return estadoCivil;
	}

	public void setEstadoCivil(String estadoCivil) {
		this.estadoCivil = estadoCivil;
	}

	public String getCodConvenio() {
		return codConvenio;
	}

	public void setCodConvenio(String codConvenio) {
		this.codConvenio = codConvenio;
	}

	public String getCodCategoria() {
		return codCategoria;
	}

	public void setCodCategoria(String codCategoria) {
		this.codCategoria = codCategoria;
	}

	public Date getValidadeMatricula() {
		return validadeMatricula;
	}

	public void setValidadeMatricula(Date validadeMatricula) {
		this.validadeMatricula = validadeMatricula;
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getRg() {
		return rg;
	}

	public void setRg(String rg) {
		this.rg = rg;
	}

	public String getNomeMae() {
		return nomeMae;
	}

	public void setNomeMae(String nomeMae) {
		this.nomeMae = nomeMae;
	}

}
