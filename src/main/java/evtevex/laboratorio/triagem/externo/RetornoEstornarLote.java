package evtevex.laboratorio.triagem.externo;

import evtevex.util.tabela.Registro;

import java.util.List;

/**
 * Resultado do estorno de um lote (ou de exames) de laboratório externo.
 */
public class RetornoEstornarLote {

	private boolean sucesso;

	private String mensagem;

	// exames estornados que também devem ser estornados no servidor Evtevex
	private List<Registro> examesEvtevex;

	public boolean isSucesso() {
		return sucesso;
	}

	public void setSucesso(boolean sucesso) {
		this.sucesso = sucesso;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public void setExamesEvtevex(List<Registro> examesEvtevex) {
		this.examesEvtevex = examesEvtevex;
	}
}
