/*
 * Runs the hospital integration in a background loop until parar() is called. Each pass that is
 * not paused configures the shared hospital connection if needed, runs the integration and shows
 * the result on Laboratorio as a status icon and HTML hint. For the SIGH integration, errors are
 * also sent in plain text as internal messages and e-mails to recipients read from its XML.
 * Listener callbacks and the isExecutando flag bracket each pass. Static flags let other code
 * pause the loop, ask whether a pass is running, and read the last error set.
 */
package evtevex.integracaohospitais.util;

import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.sistemas.IntegracaoHospital;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh;
import evtevex.integracaohospitais.sistemas.tasy.IntegracaoHospitalTasyBanco;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.auxiliares.UsuarioMensagemService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.util.Date;

import javax.swing.JOptionPane;

public class TimerIntegracaoHospital extends Thread {

    /**
     * Static, so parar() on any instance ends the loop of every running timer once its current
     * pass and sleep finish.
     */
    private static boolean parar = false;
    /**
     * While true, a pass skips the integration and the start callback but still fires
     * integracaoFinalizada and sleeps.
     */
    private static boolean aguardar = false;
    /**
     * True from fireIntegracaoIniciada until fireIntegracaoFinalizada, and read through
     * isExecutando().
     */
    private static boolean isExecutando = false;
    /**
     * Only gates reporting in the exception path; errors returned by integrarHospital are reported
     * either way.
     */
    private boolean mostrarIcones = true;
    /**
     * Minutes between passes, kept as text and parsed on every pass.
     */
    private String tempoIntegracaoHospital = "";
    private IntegracaoHospital integracaoHospital = null;
    private String url = null;
    private String user = null;
    private String password = null;
    /**
     * Static last error set; cleared at the start of each active pass, so readers get null during
     * a pass or after a failed connection.
     */
    private static DadosErrosIntegracaoHospital erros = null;
    private IntegracaoHospitalListener listener = null;

    /**
     * url is only the host part appended after the JDBC prefix, and the credentials are used only
     * while the shared connection is not yet connected.
     */
    public TimerIntegracaoHospital(String tempoIntegracaoHospital, IntegracaoHospital integracaoHospital, IntegracaoHospitalListener listener, String url, String user, String password) {
        super("Thread - IntegracaoHospital");
        setPriority(Thread.MIN_PRIORITY);
        this.tempoIntegracaoHospital = tempoIntegracaoHospital;
        this.integracaoHospital = integracaoHospital;
        this.url = url;
        this.user = user;
        this.password = password;
        this.listener = listener;
    }

    @Override
    public void run() {

        while (!parar) {
            try {

                if (!aguardar) {
                    fireIntegracaoIniciada();

                    if (!ConexaoIntegracaoHospitalServidor.getConnected() && integracaoHospital.getConectarBanco()) {
                        if (integracaoHospital instanceof IntegracaoHospitalTasyBanco) {
                            ConexaoIntegracaoHospitalServidor.configuraConexaoIntegracaoHospitalServidor("jdbc:oracle:thin:@" + url, user, password);
                        } else {
                            ConexaoIntegracaoHospitalServidor.configuraConexaoIntegracaoHospitalServidor("jdbc:postgresql://" + url, user, password);
                        }
                    }

                    // Cleared before integrating so a failed connection does not leave the
                    // previous pass's errors visible.
                    erros = null;

                    if (integracaoHospital.isConexaoOK()) {
                        erros = integracaoHospital.integrarHospital();

                        StringBuilder bufProcesso = new StringBuilder();
                        StringBuilder bufHospital = new StringBuilder();
                        StringBuilder bufEvtevex = new StringBuilder();

                        // Builds three sections (processing, hospital to Evtevex, Evtevex to
                        // hospital), each added only when its list has entries.
                        if (erros != null && erros.haErros()) {
                            String erro = "<html>";

                            erro += "<font color = 'red'><b>Clique para visualizar a janela de erros</b></font><br>";

                            if (erros.errosProcesso != null && erros.errosProcesso.size() > 0) {
                                // Two processing exceptions give the header "-- 2 erro(s) ao
                                // processar --", then each message on its own line.
                                bufProcesso.append("<b>-- ").append(erros.errosProcesso.size()).append(" erro(s) ao processar --</b><br>");

                                for (Exception aux : erros.errosProcesso) {
                                    // IntegracaoHospitalException supplies its own text through
                                    // getMensagemErro, and other exceptions fall back to
                                    // getMessage.
                                    if (aux instanceof IntegracaoHospitalException) {
                                        bufProcesso.append(((IntegracaoHospitalException) aux).getMensagemErro()).append("<br>");
                                    } else {
                                        bufProcesso.append(aux.getMessage()).append("<br>");
                                    }
                                }
                            }

                            erro += bufProcesso.toString();

                            if (erros.errosHospital != null && !erros.errosHospital.isEmpty()) {
                                bufHospital.append("<b>-- ").append(erros.errosHospital.size()).append(" erro(s) integrando (HOSPITAL -> EVTEVEX) --</b><br>");

                                for (Exception aux : erros.errosHospital) {
                                    if (aux instanceof IntegracaoHospitalException) {
                                        bufHospital.append(((IntegracaoHospitalException) aux).getMensagemErro()).append("<br>");
                                    } else {
                                        bufHospital.append(aux.getMessage()).append("<br>");
                                    }
                                }
                            }

                            erro += bufHospital.toString();

                            if (erros.errosEvtevex != null && erros.errosEvtevex.size() > 0) {
                                // Unlike the other two sections, this header carries no count.
                                bufEvtevex.append("<b>-- Erro integrando (EVTEVEX -> HOSPITAL) --</b><br>");

                                for (Exception aux : erros.errosEvtevex) {
                                    if (aux instanceof IntegracaoHospitalException) {
                                        bufEvtevex.append(((IntegracaoHospitalException) aux).getMensagemErro()).append("<br>");
                                    } else {
                                        bufEvtevex.append(aux.getMessage()).append("<br>");
                                    }
                                }
                            }

                            erro += bufEvtevex.toString();
                            erro += "</html>";

                            Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_ERRO);
                            Laboratorio.setHintIntegracaoHospital(erro);

                            // The plain-text copy uses only the three sections, without the click
                            // prompt; line breaks become newlines, and bold tags are dropped
                            // before the remaining tags are stripped.
                            String erroSemHtml = bufProcesso.toString() + bufHospital.toString() + bufEvtevex.toString();
                            erroSemHtml = erroSemHtml.replaceAll("<br>", "\n");
                            erroSemHtml = erroSemHtml.replaceAll("<b>", "");
                            erroSemHtml = erroSemHtml.replaceAll("</b>", "");
                            erroSemHtml = StringUtil.removerTags(erroSemHtml);

                            enviaMensagemUsuarioErro(integracaoHospital, erroSemHtml);
                            enviaEmailUsuarioErro(integracaoHospital, erroSemHtml);

                        } else {
                            // No errors: the icon returns to stopped and the hint is cleared.
                            Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_PARADO);
                            Laboratorio.setHintIntegracaoHospital(null);
                        }
                    } else {
                        // Routed into the catch below, so a failed connection is reported like any
                        // other exception.
                        throw new Exception("Não foi possível conectar-se ao hospital.");
                    }
                }

            } catch (Exception ex) {

                // With icons disabled, the exception is dropped without logging or notification,
                // and the loop continues.
                if (mostrarIcones) {
                    Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_ERRO);
                    String erro = "<html>";
                    erro += "<b>-- Falha de conexão/comunicação --</b><br>";
                    erro += ex.getMessage();
                    erro += "</html>";
                    Laboratorio.setHintIntegracaoHospital(erro);

                    geraLogErro(ex);

                    String erroSemHtml = erro.replaceAll("<br>", "\n");
                    // Converts breaks first, then removes the wrapping tags such as html and b,
                    // leaving the failure text.
                    erroSemHtml = erroSemHtml.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");

                    enviaMensagemUsuarioErro(integracaoHospital, erroSemHtml);
                    enviaEmailUsuarioErro(integracaoHospital, erroSemHtml);
                }

            } finally {
                // Runs for every pass, whether active, paused or failed, so the listener always
                // gets the end callback and isExecutando is reset before sleeping.
                fireIntegracaoFinalizada();

                // intervalo configurado em minutos; sem valor válido, aguarda 1 minuto
                try {
                    // For example, "5" sleeps 5 * 1000 * 60 = 300000 ms. An interrupted or failed
                    // sleep is ignored, and the loop rechecks parar.
                    if (Funcoes.isNumeric(tempoIntegracaoHospital) && Integer.parseInt(tempoIntegracaoHospital) > 0) {
                        sleep((Integer.parseInt(tempoIntegracaoHospital)) * 1000 * 60);
                    } else {
                        sleep(1000 * 60);
                    }
                } catch (Exception ex) {
                }
            }
        }

        // Reached only after parar is set. Closes connections again after the loop exits.
        if (integracaoHospital != null) {
            integracaoHospital.fecharConexoes();
        }
    }

    /**
     * Writes only the stack frames, one per line as "file class.method(line)", and not the
     * exception message. A write failure is shown as a dialog.
     */
    private void geraLogErro(Exception e) {
        StringBuilder erroPilha = new StringBuilder();

        for (StackTraceElement st : e.getStackTrace()) {
            erroPilha.append(String.format("%s %s.%s(%s) ", st.getFileName(), st.getClassName(), st.getMethodName(), st.getLineNumber())).append("\n");
        }

        try {
            StringUtil.escreverArquivoTexto(nomeArquivoErro(), erroPilha.toString());

        } catch (Exception e1) {
            Funcoes.mensagem(null, "Não foi possível armazenar o log de comunicação.\nMensagem: " + e1.getMessage(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * The timestamp is to the second, so failures in different seconds get separate files in the
     * user's home directory.
     */
    private String nomeArquivoErro() {
        Date dt = new Date();
        StringBuilder nome = new StringBuilder();
        nome.append(System.getProperty("user.home"));
        nome.append("/ErroIntegracaoHospital_");
        nome.append(Funcoes.formataData("yyyyMMdd_HHmmss", dt));
        nome.append(".log");

        return nome.toString();
    }

    /**
     * Called from finally on every pass, including paused ones.
     */
    private void fireIntegracaoFinalizada() {
        if (listener != null) {
            listener.integracaoFinalizada();
        }

        isExecutando = false;
    }

    private void fireIntegracaoIniciada() {
        if (listener != null) {
            listener.integracaoIniciada();
        }

        isExecutando = true;
    }

    public static boolean isExecutando() {
        return isExecutando;
    }

    /**
     * Only for SIGH. Reads the EmailErro element from the integration XML, turns commas, spaces
     * and semicolons into '#', and sends one e-mail per resulting address.
     */
    private void enviaEmailUsuarioErro(IntegracaoHospital integracaoHospital, String mensagemErro) {
        if (integracaoHospital instanceof IntegracaoHospitalSigh) {
            String xml = integracaoHospital.getXML();

            if ((xml != null) && (!Funcoes.textoVazio(xml))) {
                String emailErro = StringUtil.getValor(xml, "EmailErro");
                emailErro = StringUtil.removeEspacosDuplicados(emailErro);
                emailErro = emailErro.replaceAll(",", "#").replaceAll(" ", "#").replaceAll(";", "#");

                // No recipients configured means no e-mail is sent.
                if ((emailErro == null) || (Funcoes.textoVazio(emailErro))) {
                    return;
                }

                String[] emails = emailErro.split("#");

                for (String email : emails) {
                    ErrorLogger.enviarEmail(email.trim(), mensagemErro, "Erro - integração com hospital");
                }
            }
        }
    }

    /**
     * Only for SIGH. The UsuarioErro element holds semicolon-separated user codes, and each code
     * gets its own internal message from the logged-in user.
     */
    private void enviaMensagemUsuarioErro(IntegracaoHospital integracaoHospital, String mensagemErro) {
        if (integracaoHospital instanceof IntegracaoHospitalSigh) {
            String xml = integracaoHospital.getXML();

            if ((xml != null) && (!Funcoes.textoVazio(xml))) {
                String codUsuarioErro = StringUtil.getValor(xml, "UsuarioErro");

                if ((codUsuarioErro == null) || (Funcoes.textoVazio(codUsuarioErro))) {
                    return;
                }

                for (String user : codUsuarioErro.split(";")) {
                    UsuarioVO usuarioErro = null;

                    try {
                        // A failed lookup shows a dialog, leaves the recipient null and still goes
                        // on to build and insert the message.
                        usuarioErro = (UsuarioVO) new UsuarioService().getVO(Variaveis.filialPadrao, user);
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível identificar o usuário de erro - Integração hospital.\n" + e.getMessage(), e.getStackTrace());
                    }

                    UsuarioVO remetente = null;

                    try {
                        // The sender is looked up again for each recipient, always as the current
                        // login in the default branch.
                        remetente = (UsuarioVO) new UsuarioService().getVO(Variaveis.filialPadrao, Variaveis.login);
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível identificar o usuário remetente - Integração hospital.\n" + e.getMessage(), e.getStackTrace());

                    }

                    UsuarioMensagemBean mensagem = new UsuarioMensagemBean();
                    mensagem.setConfirmarLeitura(false);
                    mensagem.setAvisada(false);
                    mensagem.setDataHora(new Date());
                    mensagem.setDestino(usuarioErro);
                    mensagem.setOrigem(remetente);
                    mensagem.setAssunto("Erro - integração com hospital");
                    mensagem.setMensagem(mensagemErro);

                    try {
                        new UsuarioMensagemService().insert(mensagem, null, null, null);
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível enviar mensagem - Integração hospital.\n" + e.getMessage(), e.getStackTrace());
                    }
                }
            }
        }
    }

    /**
     * Closes connections right away. The loop itself ends only after the current pass and its
     * sleep.
     */
    public void parar() {
        parar = true;

        if (integracaoHospital != null) {
            integracaoHospital.fecharConexoes();
        }
    }

    public void setMostrarIcones(boolean mostrar) {
        mostrarIcones = mostrar;
    }

    /**
     * Static, so it pauses or resumes every instance at once.
     */
    public static void setAguardar(boolean aguardar) {
        TimerIntegracaoHospital.aguardar = aguardar;
    }

    /**
     * May be null before the first pass, during a pass or after a failed connection.
     */
    public static DadosErrosIntegracaoHospital getErrosIntegracaoHospital() {
        return erros;
    }

}
