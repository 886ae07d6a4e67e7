// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

/**
 * Unlike an Axis WSDL2Java bean, this stub has no type metadata, all-field constructor, equals or
 * hashCode, so two pacientes with equal fields, arrays included, compare unequal here.
 */
public class Paciente {

	private Double altura;
	private Documento[] documentos;
	private java.util.Calendar dtNascimento;
	private Endereco[] enderecos;
	private TpFatorRH fatorRH;
	private Long ID;
	private String nomeCivil;
	private String nomeMae;
	private String nomeSocial;
	private Double peso;
	private TpSexo sexo;
	private Telefone[] telefones;
	private TpTipoSanguineo tipoSanguineo;

	public Paciente() {
	}

	public Double getAltura() {
		return altura;
	}

	public void setAltura(Double altura) {
		this.altura = altura;
	}

	public Documento[] getDocumentos() {
		return documentos;
	}

	public void setDocumentos(Documento[] documentos) {
		this.documentos = documentos;
	}

	public java.util.Calendar getDtNascimento() {
		return dtNascimento;
	}

	public void setDtNascimento(java.util.Calendar dtNascimento) {
		this.dtNascimento = dtNascimento;
	}

	public Endereco[] getEnderecos() {
		return enderecos;
	}

	public void setEnderecos(Endereco[] enderecos) {
		this.enderecos = enderecos;
	}

	public TpFatorRH getFatorRH() {
		return fatorRH;
	}

	public void setFatorRH(TpFatorRH fatorRH) {
		this.fatorRH = fatorRH;
	}

	public Long getID() {
		return ID;
	}

	public void setID(Long ID) {
		this.ID = ID;
	}

	public String getNomeCivil() {
		return nomeCivil;
	}

	public void setNomeCivil(String nomeCivil) {
		this.nomeCivil = nomeCivil;
	}

	public String getNomeMae() {
		return nomeMae;
	}

	public void setNomeMae(String nomeMae) {
		this.nomeMae = nomeMae;
	}

	public String getNomeSocial() {
		return nomeSocial;
	}

	public void setNomeSocial(String nomeSocial) {
		this.nomeSocial = nomeSocial;
	}

	public Double getPeso() {
		return peso;
	}

	public void setPeso(Double peso) {
		this.peso = peso;
	}

	public TpSexo getSexo() {
		return sexo;
	}

	public void setSexo(TpSexo sexo) {
		this.sexo = sexo;
	}

	public Telefone[] getTelefones() {
		return telefones;
	}

	public void setTelefones(Telefone[] telefones) {
		this.telefones = telefones;
	}

	public TpTipoSanguineo getTipoSanguineo() {
		return tipoSanguineo;
	}

	public void setTipoSanguineo(TpTipoSanguineo tipoSanguineo) {
		this.tipoSanguineo = tipoSanguineo;
	}
}
