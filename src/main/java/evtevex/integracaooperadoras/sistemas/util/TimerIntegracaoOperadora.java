/*
 * Runs one health-insurer integration repeatedly on a minimum-priority background thread. Each
 * pass calls integrarOperadora, turns the returned process, login and result-sending errors into
 * an HTML hint and an icon shown through Laboratorio, then sleeps 33 seconds. The stop, wait and
 * running flags are static, so every instance shares them: parar() on any instance ends the loops
 * of all of them, and isExecutando() reflects whichever pass last started or finished.
 */
package evtevex.integracaooperadoras.sistemas.util;

import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;

public class TimerIntegracaoOperadora extends Thread {
    private static boolean parar = false;
    /**
     * While true, each pass skips the integration but still runs the finally block, so the thread
     * keeps waking every 33 s.
     */
    private static boolean aguardar = false;
    private static boolean isExecutando = false  ;
    /**
     * Milliseconds slept after every pass, including failed or skipped ones: 33000 ms is 33 s.
     */
    private static final int TEMPO_ESPERA = 33000;
    private AbstractIntegracaoOperadora integracaoOperadora = null;
    private DadosErrosIntegracaoOperadora erros = null;

    public TimerIntegracaoOperadora(AbstractIntegracaoOperadora integracaoOperadora, DadosErrosIntegracaoOperadora erros) {        
        // The operator name goes into the thread name so each integration's thread can be told
        // apart; a null integracaoOperadora throws NullPointerException here.
        super("Thread - IntegracaoOperadora (" + integracaoOperadora.getNomeIntegracaoOperadora() + ")");
        setPriority(Thread.MIN_PRIORITY);
        this.integracaoOperadora = integracaoOperadora;
        this.erros = erros;
    }

    @Override
    public void run() {
        while (!parar) {
            try {
                if (!aguardar) {
                    fireIntegracaoIniciada();
                    // Limpando erros anteriores
                    if (erros != null) {
                        // Empties the lists from the previous pass; the field is then replaced by
                        // whatever integrarOperadora returns.
                        erros.errosEnvioResultado.clear();
                        erros.errosLogin.clear();
                        erros.errosProcesso.clear();
                    }
                    // Executando integracao.
                    erros = integracaoOperadora.integrarOperadora();
                    // Atualizando interface com mensagens e/ou ícones de erros.
                    StringBuilder bufProcesso = new StringBuilder();
                    StringBuilder bufOperadora = new StringBuilder();
                    // When the result is null or haErros is false, the else branch sets the
                    // stopped icon and clears the hint.
                    if (erros != null && erros.haErros()) {
                        String erro = "<html>";
                        erro += "<font color = 'red'><b>Clique para visualizar a janela de erros</b></font><br>";

                        if (erros.errosProcesso != null && erros.errosProcesso.size() > 0) {
                            bufProcesso.append("<b>-- ").append(erros.errosProcesso.size()).append(" erro(s) ao processar --</b><br>");
                            // An IntegracaoOperadoraException contributes its getMensagemErro
                            // text; any other exception contributes getMessage.
                            for (Exception aux : erros.errosProcesso) 
                                if (aux instanceof IntegracaoOperadoraException)
                                    bufProcesso.append(((IntegracaoOperadoraException)aux).getMensagemErro()).append("<br>");
                                else
                                    bufProcesso.append(aux.getMessage()).append("<br>");                                
                        } // end if
                        erro += bufProcesso.toString();

                        if ((erros.errosLogin != null && erros.errosLogin.size() > 0) || (erros.errosEnvioResultado != null && erros.errosEnvioResultado.size() > 0)) {
                            // The header counts both lists together: for example, 2 login errors
                            // and 1 sending error give "-- 3 erro(s) ao integrar com operadora de
                            // saúde. --".
                            bufOperadora.append("<b>-- ").append(erros.errosLogin.size() + erros.errosEnvioResultado.size()).append(" erro(s) ao integrar com operadora de saúde. --</b><br>");
                            for (Exception aux : erros.errosLogin) 
                                if (aux instanceof IntegracaoOperadoraException)
                                    bufOperadora.append(((IntegracaoOperadoraException)aux).getMensagemErro()).append("<br>");
                                else
                                    bufOperadora.append(aux.getMessage()).append("<br>");                                

                            for (Exception aux : erros.errosEnvioResultado) 
                                if (aux instanceof IntegracaoOperadoraException)
                                    bufOperadora.append(((IntegracaoOperadoraException)aux).getMensagemErro()).append("<br>");
                                else
                                    bufOperadora.append(aux.getMessage()).append("<br>");                                
                        } // end if                                                    
                        erro += bufOperadora.toString();
                        erro += "</html>";

                        Laboratorio.setIconeIntegracaoOperadora(integracaoOperadora, AbstractIntegracaoOperadora.ICONE_ERRO);
                        Laboratorio.setHintIntegracaoOperadora(integracaoOperadora, erro);
                    } else {
                        Laboratorio.setIconeIntegracaoOperadora(integracaoOperadora, AbstractIntegracaoHospital.ICONE_PARADO);
                        Laboratorio.setHintIntegracaoOperadora(integracaoOperadora, null);
                    } // end else
                } // end if
            } catch (Exception ex) {
                // Any exception thrown during the pass, including one from integrarOperadora,
                // shows the error icon with a fixed hint, and the loop continues.
                Laboratorio.setIconeIntegracaoOperadora(integracaoOperadora, AbstractIntegracaoHospital.ICONE_ERRO);
                String erro = "<html>";
                erro += "<b>Nenhum log em exportação</b><br></html>";
                Laboratorio.setHintIntegracaoOperadora(integracaoOperadora, erro);
            } finally {
                // The finally block runs after success, skip and failure alike, so the running
                // flag always drops and the sleep always happens; an interrupt during the sleep is
                // swallowed, so the loop goes on.
                fireIntegracaoFinalizada();
                try { sleep(TEMPO_ESPERA); }
                catch (Exception e) { }
            } // end try-catch
        } // end while
    } // end run()

    private void fireIntegracaoFinalizada() {
        isExecutando = false;
    }

    private void fireIntegracaoIniciada() {
        isExecutando = true;
    }

    public static boolean isExecutando() {
        return isExecutando;
    }

    /**
     * Sets the shared flag. Each loop exits only at its next check, which can be up to one pass
     * plus 33 s later.
     */
    public void parar() {
        parar = true;
    }
}
