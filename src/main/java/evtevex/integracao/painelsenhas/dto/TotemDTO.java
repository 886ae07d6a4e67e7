package evtevex.integracao.painelsenhas.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Totem do painel de senhas (id e nome).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TotemDTO {

	private Integer id;
	private String nome;

	/**
	 * Usado pelo Jackson em TotensDTO.
	 */
	public TotemDTO() {
	}

	public TotemDTO(Integer id, String nome) {
		this.id = id;
		this.nome = nome;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Override
	public String toString() {
		return this.nome;
	}

}
