/*
 * Mutable holder for the outcome of re-sending an external lot, filled through setters. Until a
 * setter runs, the flag is false and the message, label result and report bytes are null.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;

/**
 * Resultado do reenvio de um lote de laboratório externo: etiquetas e relatório do lote.
 */
public class RetornoCriarLote {

	private boolean sucesso;

	private String mensagem;

	private RetornoImpressaoEtiquetas retornoEtiquetas;

	private byte[] relatorioLote;

	public boolean isSucesso() {
		return sucesso;
	}

	public void setSucesso(boolean sucesso) {
		this.sucesso = sucesso;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public void setRetornoEtiquetas(RetornoImpressaoEtiquetas retornoEtiquetas) {
		this.retornoEtiquetas = retornoEtiquetas;
	}

	public void setRelatorioLote(byte[] relatorioLote) {
		this.relatorioLote = relatorioLote;
	}
}
