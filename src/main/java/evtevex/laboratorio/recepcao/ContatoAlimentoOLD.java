/*
 * Plain mutable holder for one older-style patient contact: code, name, two phone fields, role,
 * e-mail and a responsible flag, with one getter and setter per field and no checks on any value.
 * Nothing is computed; the string fields start null and the flag starts false.
 */
package evtevex.laboratorio.recepcao;

/**
 * Contato antigo do paciente, tabela pacientescontatos (somente leitura na tela).
 */
public class ContatoAlimentoOLD {

	private int codigo;
	private String nome;
	private String fone;
	private String celular;
	private String cargo;
	private String email;
	private boolean responsavel;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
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

	public String getCargo() {
		return cargo;
	}

	public void setCargo(String cargo) {
		this.cargo = cargo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isResponsavel() {
		return responsavel;
	}

	public void setResponsavel(boolean responsavel) {
		this.responsavel = responsavel;
	}
}
