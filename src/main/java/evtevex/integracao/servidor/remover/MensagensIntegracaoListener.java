/*
 * Receives each progress or error line that ExportaIntegracao reports.
 */
package evtevex.integracao.servidor.remover;

public interface MensagensIntegracaoListener {
    public void mensagemEnviada(String mensagem);
}
