package evtevex.laboratorio.interfaceamento.configuracao;

import java.util.Objects;

/**
 * Protocolo de interfaceamento: descrição mostrada ao usuário e o nome do pacote do equipamento
 * em interfaceamento.interfaces (ex.: "bs380").
 */
public class ProtocoloInterface {

	private String descricao;
	private String classe;

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getClasse() {
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

	/**
	 * Dois protocolos são iguais quando apontam para a mesma classe; assim o protocolo lido da
	 * configuração seleciona o item correspondente da lista.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof ProtocoloInterface && Objects.equals(classe, ((ProtocoloInterface) obj).classe);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(classe);
	}

	@Override
	public String toString() {
		return descricao;
	}
}
