/*
 * Shows a splash message while a result file is imported and keeps its text in step with the
 * import counters. The constructor opens the splash with the waiting message; once started, run
 * loops without pause, reading InterfaceListener.registroAtual and totalRegistros and rewriting
 * the text only when the current record changes. finalizar hides the splash, drops it and clears
 * the run flag.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;

public class ThreadMostraProgressoImportacao extends Thread {

    private final String mensagemAguarde = "Iniciando a importação do arquivo... Aguarde";
    private final String mensagemImportando = "Importando resultado do exame %s de %s";
    private SplashMensagem splashMensagem = null;
    /**
     * Last record number written to the splash, compared with registroAtual so the same text is
     * not set again on every pass of the loop.
     */
    private int ultimoRegistroExibido = 0;
    private boolean executa = false;

    public ThreadMostraProgressoImportacao() {
        inicializar();
    }

    /**
     * Acts only when no splash is held, so calling it again after finalizar opens a new splash and
     * re-enables the loop's updates.
     */
    public void inicializar() {
        if (Funcoes.objectIsNull(splashMensagem)) {
            splashMensagem = SplashMensagem.getInstancia(Laboratorio.getInstancia());
            splashMensagem.mostrar(mensagemAguarde);
            splashMensagem.setText(mensagemAguarde);
            executa = true;
        }
    }

    public void finalizar() {
        if (Funcoes.objectIsNull(splashMensagem) == false) {
            splashMensagem.apagar();
        }
        splashMensagem = null;
        if (this.isAlive()) {
            executa = false;
            this.interrupt();
        }
    }

    /**
     * Needed before a new import whose record numbers restart; otherwise a first record equal to
     * the last one shown would leave the old text in place.
     */
    public void resetaRegistroExibido() {
        ultimoRegistroExibido = 0;
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (executa == true && Funcoes.objectIsNull(splashMensagem) == false) {
                    // A current record of zero means no record has been reached yet, so the
                    // waiting message is shown again.
                    if (InterfaceListener.registroAtual == 0) {
                        splashMensagem.setText(mensagemAguarde);
                    } else if (InterfaceListener.registroAtual != 0 && ultimoRegistroExibido != InterfaceListener.registroAtual) {
                        splashMensagem.setText(String.format(mensagemImportando, String.valueOf(InterfaceListener.registroAtual), String.valueOf(InterfaceListener.totalRegistros)));
                        ultimoRegistroExibido = InterfaceListener.registroAtual;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
