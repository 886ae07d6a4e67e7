/*
 * Callback contract for handing a text message to the exam-release screen.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame;

public interface LiberacaoExameMensagem {
    void mensagemEnviada(final String mensagem);
}
