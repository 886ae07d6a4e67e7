/*
 * Holds one contact of a food-sample patient as plain mutable state: identity, address, a
 * responsible flag, three independent write flags and a list of forbidden destinations. The list
 * is created with the object and is changed through adicionarDestinoProibido, limparDestinos or
 * the list that getDestinosProibidos returns.
 */
package evtevex.laboratorio.recepcao;

import java.util.ArrayList;

/**
 * Contato (entidade) de um paciente de alimentos, tabela pacienteentidade, com seus destinos
 * proibidos. Os flags inserir/alterar/excluir dizem o que gravar.
 */
public class ContatoAlimento {

	private int codigo;
	private String nome;
	private String endereco;
	private boolean responsavel;
	private boolean inserir;
	private boolean alterar;
	private boolean excluir;
	/**
	 * Never null. Duplicates are kept, because adicionarDestinoProibido appends without checking
	 * the existing entries.
	 */
	private ArrayList<String> destinosProibidos = new ArrayList<String>();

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

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public boolean isResponsavel() {
		return responsavel;
	}

	public void setResponsavel(boolean responsavel) {
		this.responsavel = responsavel;
	}

	public boolean isInserir() {
		return inserir;
	}

	public void setInserir(boolean inserir) {
		this.inserir = inserir;
	}

	public boolean isAlterar() {
		return alterar;
	}

	public void setAlterar(boolean alterar) {
		this.alterar = alterar;
	}

	public boolean isExcluir() {
		return excluir;
	}

	public void setExcluir(boolean excluir) {
		this.excluir = excluir;
	}

	/**
	 * Returns the internal list itself, so any change the caller makes shows up in this contact.
	 */
	public ArrayList<String> getDestinosProibidos() {
		return destinosProibidos;
	}

	public void adicionarDestinoProibido(String destino) {
		destinosProibidos.add(destino);
	}

	public void limparDestinos() {
		destinosProibidos.clear();
	}
}
