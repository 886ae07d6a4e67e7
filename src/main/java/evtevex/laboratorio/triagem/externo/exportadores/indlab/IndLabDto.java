/*
 * Carries the patient and request data that feed the IndLab submission XML as plain mutable
 * properties: text fields for attendance, identification, insurance, address and contacts, two
 * text lists, a fasting Date and an urgency flag. Every getter returns its field as stored and
 * every setter overwrites it, with no validation, trimming or conversion, so any formatting the
 * XML needs must happen in the code that fills or reads the object.
 */
package evtevex.laboratorio.triagem.externo.exportadores.indlab;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dados do paciente e da requisição usados para montar o xml de envio ao IndLab.
 */
public class IndLabDto {

	/**
	 * Stays null until set, as does every String field below, since none of them has a default.
	 */
	private String tipoAtendimento;
	private String cpf;
	private String responsavel;
	private String plano;
	private String guia;
	private String matricula;
	private String tipoLogradouroEndereco;
	private String logradouro;
	private String numeroLogradouro;
	private String bairro;
	private String cidade;
	private String uf;
	private String cep;
	private String fone;
	private String celular;
	private String foneComercial;
	private String email;
	/**
	 * Starts as an empty list, so callers can add medications through the getter without calling a
	 * setter; setMedicamentos replaces the instance and accepts null, after which the getter
	 * returns null.
	 */
	private List<String> medicamentos = new ArrayList<>();
	/**
	 * Same rule as medicamentos: empty by default, the getter returns the live list, and the
	 * setter replaces it, even with null.
	 */
	private List<String> dadosClinicos = new ArrayList<>();
	/**
	 * Stored as a Date rather than as a count of hours, and null until setTempoJejum is called.
	 */
	private Date tempoJejum;
	/**
	 * Primitive, so a request is non-urgent (false) until setReqUrgente(true) is called.
	 */
	private boolean reqUrgente;

	public String getTipoAtendimento() {
		return tipoAtendimento;
	}

	public void setTipoAtendimento(String tipoAtendimento) {
		this.tipoAtendimento = tipoAtendimento;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(String responsavel) {
		this.responsavel = responsavel;
	}

	public String getPlano() {
		return plano;
	}

	public void setPlano(String plano) {
		this.plano = plano;
	}

	public String getGuia() {
		return guia;
	}

	public void setGuia(String guia) {
		this.guia = guia;
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public String getTipoLogradouroEndereco() {
		return tipoLogradouroEndereco;
	}

	public void setTipoLogradouroEndereco(String tipoLogradouroEndereco) {
		this.tipoLogradouroEndereco = tipoLogradouroEndereco;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumeroLogradouro() {
		return numeroLogradouro;
	}

	public void setNumeroLogradouro(String numeroLogradouro) {
		this.numeroLogradouro = numeroLogradouro;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getFone() {
		return fone;
	}

	public void setFone(String fone) {
		this.fone = fone;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getFoneComercial() {
		return foneComercial;
	}

	public void setFoneComercial(String foneComercial) {
		this.foneComercial = foneComercial;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public List<String> getMedicamentos() {
		return medicamentos;
	}

	public void setMedicamentos(List<String> medicamentos) {
		this.medicamentos = medicamentos;
	}

	public List<String> getDadosClinicos() {
		return dadosClinicos;
	}

	public void setDadosClinicos(List<String> dadosClinicos) {
		this.dadosClinicos = dadosClinicos;
	}

	public Date getTempoJejum() {
		return tempoJejum;
	}

	public void setTempoJejum(Date tempoJejum) {
		this.tempoJejum = tempoJejum;
	}

	public boolean getReqUrgente() {
		return reqUrgente;
	}

	public void setReqUrgente(boolean reqUrgente) {
		this.reqUrgente = reqUrgente;
	}
}
