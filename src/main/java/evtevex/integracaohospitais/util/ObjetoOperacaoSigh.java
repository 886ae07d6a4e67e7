package evtevex.integracaohospitais.util;

/**
 * Operação do reenvio ao Sigh (código e descrição) mostrada no combo de operações.
 */
public class ObjetoOperacaoSigh {

	private String operacao;
	private String descricao;

	public ObjetoOperacaoSigh(String operacao, String descricao) {
		this.operacao = operacao;
		this.descricao = descricao;
	}

	public String getOperacao() {
		return operacao;
	}

	@Override
	public String toString() {
		return descricao;
	}
}
