/*
 * Holds one contact's name, phone, mobile, role and email as public fields set by the constructor.
 */
package evtevex.laboratorio.cadastro;

class ContatoConvenio {
	public String nome, fone, celular, cargo, email;
	
	public ContatoConvenio(String nome, String fone, String celular, String cargo, String email) {
		this.nome = nome;
		this.fone = fone;
		this.celular = celular;
		this.cargo = cargo;
		this.email = email;
	}
}
