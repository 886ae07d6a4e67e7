/*
 * Single-method callback for handing a text message to whatever implements it; LiberacaoExame
 * implements it by adding the text to its Mensagens tab.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame.remover;

public interface LiberacaoExameMensagem {
	void mensagemEnviada(String mensagem);
}
