package evtevex.laboratorio.util.parsers.softlab.dto;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

/**
 * Código e descrição de um item do SoftLab (tipo de exame, opção de coleta, tipo de jejum). Dois
 * itens são iguais quando têm o mesmo código.
 */
public class IdentificacaoSoftLabDTO {
	private String codigo;
	private String descricao;

	public IdentificacaoSoftLabDTO() {
	}

	/**
	 * Cópia de outro item; um item nulo dá um item vazio.
	 */
	public IdentificacaoSoftLabDTO(IdentificacaoSoftLabDTO outro) {
		if (outro != null) {
			this.codigo = outro.getCodigo();
			this.descricao = outro.getDescricao();
		}
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Lê só o código e a descrição de um JSON, ignorando os demais campos (ex.: o JSON inteiro de
	 * um tipo de exame). Qualquer falha devolve um item vazio.
	 */
	public static IdentificacaoSoftLabDTO fromJson(String json) {
		IdentificacaoSoftLabDTO dto = new IdentificacaoSoftLabDTO();
		try {
			ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			dto = mapper.readValue(json, IdentificacaoSoftLabDTO.class);
		} catch (Exception e) {
			// Retorna novo objeto com valores default
		}
		return dto;
	}

	/**
	 * Texto mostrado nos combos.
	 */
	@Override
	public String toString() {
		return descricao == null ? "" : descricao;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(codigo);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IdentificacaoSoftLabDTO)) {
			return false;
		}
		return Objects.equals(codigo, ((IdentificacaoSoftLabDTO) obj).getCodigo());
	}
}
