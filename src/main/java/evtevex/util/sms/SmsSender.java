/*
 * Drives a GSM modem over a serial port with text-mode AT commands to send queued SMS messages and
 * to report their outcome to registered listeners. carregar opens the port, registers this object
 * as the receive listener and creates the send thread, which startServico then starts. configModem
 * queues setup commands that are released one at a time as the modem's replies are parsed. The run
 * loop takes messages from smsEnviar, writes their command sequence and keeps a copy in
 * smsEnviadas until a +CMGS reply, an error or NO CARRIER resolves it by number. Flags such as
 * enviando, enviandoConfiguracao, enviandoSMS and atEncontrado are shared between the send thread
 * and the parsing path and decide which queue the next reply advances.
 */
package evtevex.util.sms;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitor;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sms.comunicacao.DataBits;
import evtevex.util.sms.comunicacao.DataReceiveListener;
import evtevex.util.sms.comunicacao.Fluxo;
import evtevex.util.sms.comunicacao.Paridade;
import evtevex.util.sms.comunicacao.PortaSerial;
import evtevex.util.sms.comunicacao.StopBits;
import evtevex.util.sms.comunicacao.Velocidade;
import evtevex.util.sms.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SmsSender implements DataReceiveListener, Runnable {

    
    private String porta;
    private Velocidade velocidade;
    private DataBits dataBits;
    private StopBits stopBits;
    private Paridade paridade;
    private Fluxo fluxo;
    private boolean parar = false;
    private boolean enviando = false;
    private boolean atEncontrado = false;
    private boolean enviandoSMS = false;
    private boolean erroLocalizado = false;
    private boolean enviandoConfiguracao = false;
    /**
     * Pause in milliseconds between passes of the run loop; setIntervaloTransmissao replaces it.
     */
    private long tempoIntervalo = 30000;
    private boolean gravaLog = false;
    /**
     * Set by parseCmgr and never read in this class; cmgsRecebido is set when an AT+CMGS echo is
     * parsed and cut short the post-send wait in enviarProximaSms.
     */
    boolean cmgrRecebido = false;
    boolean cmgsRecebido = false;
    private PortaSerial portaSerial;
    private String lastId = "";
    private int valorSinal = 0;
    /**
     * Outgoing command queue, written one entry per enviarTx call. It is a synchronized list
     * because both the send thread and the reply-parsing path add to it and remove from it.
     */
    private List<String> tx = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Raw received chunks that do not yet end in a full line; parse() consumes complete lines and
     * leaves any partial tail here.
     */
    private ArrayList<String> rx = new ArrayList<String>();
    /**
     * Setup commands from configModem, sent one per modem reply while enviandoConfiguracao is
     * true.
     */
    private ArrayList<String> configTx = new ArrayList<String>();
    private ArrayList<SmsSituacaoListener> smsSituacaoListener;
    /**
     * Pending messages in send order; index 0 is the next one sent, and addSmsEnvioUrgente inserts
     * there.
     */
    private ArrayList<SmsBean> smsEnviar;
    /**
     * Copies of sent messages waiting for a result; getSmsEnviada removes the first whose number
     * matches, so each reply settles one entry.
     */
    private List<SmsBean> smsEnviadas;
    private ExportacaoMonitor exportacaoMonitor = null;
    private Date tempoIteracaoAnterior = null;
    /**
     * Destination taken from the last AT+CMGS echo; later +CMGS, error and NO CARRIER replies are
     * matched to smsEnviadas by this value.
     */
    private String numeroCelular = "";
    private String ultimaMensagemEnviada = null;
    /**
     * Message most recently taken from smsEnviar; parseCpas only sends AT+CMGR=0 once this is set.
     */
    private SmsBean ultimaSmsEnviada = null;
    /**
     * Guards startServico so the thread is started at most once.
     */
    private boolean naoiniciado = true;
    private Thread threadEnvio;
    /**
     * Post-send wait in milliseconds; enviarProximaSms turns it into whole seconds, using 20 when
     * it is below 1000.
     */
    private long delayEnvioSms = 20000;
    private static final String MASCARA_DATA = "yyyy/MM/dd HH:mm:ss:SSS";
    /**
     * Messages longer than this are split into two parts by enviarProximaSms.
     */
    private static final int LIMITE_CARACTERES = 140;

    public SmsSender() {
        smsSituacaoListener = new ArrayList<SmsSituacaoListener>();
        smsEnviar = new ArrayList<SmsBean>();
        smsEnviadas = new LinkedList<SmsBean>();
    }

    /**
     * Stores the port settings and send options without opening anything; carregar must be called
     * afterwards.
     */
    public SmsSender(final String porta, final Velocidade velocidade, final DataBits dataBits, final StopBits stopBits, final Paridade paridade, final Fluxo fluxo, final boolean gravaLog, final long delayEnvioSms, final ExportacaoMonitor exportacaoMonitor) {
        this();
        this.porta = porta;
        this.velocidade = velocidade;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.paridade = paridade;
        this.fluxo = fluxo;
        this.gravaLog = gravaLog;
        this.delayEnvioSms = delayEnvioSms;
        this.exportacaoMonitor = exportacaoMonitor;
    }

    /**
     * Replaces the same settings as the full constructor; it takes effect only on the next
     * carregar, because an open port keeps the values it was built with.
     */
    public void config(final String porta, final Velocidade velocidade, final DataBits dataBits, final StopBits stopBits, final Paridade paridade, final Fluxo fluxo, final boolean gravaLog, final long delayEnvioSms, final ExportacaoMonitor exportacaoMonitor) {
        this.porta = porta;
        this.velocidade = velocidade;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.paridade = paridade;
        this.fluxo = fluxo;
        this.gravaLog = gravaLog;
        this.delayEnvioSms = delayEnvioSms;
        this.exportacaoMonitor = exportacaoMonitor;
    }

    /**
     * Reads only the serial parameters from XML tags; each enum value is resolved through getTipo
     * on one of its constants. The log flag, delay and monitor keep their previous values.
     */
    public void config(final String xml) {
        porta = Utils.getXMLTagValue(xml, "porta", true);
        velocidade = (Velocidade) Velocidade.V19200.getTipo(Utils.getXMLTagValue(xml, "velocidade", true));
        dataBits = (DataBits) DataBits.D8.getTipo(Utils.getXMLTagValue(xml, "dataBits", true));
        stopBits = (StopBits) StopBits.S1.getTipo(Utils.getXMLTagValue(xml, "stopBits", true));
        paridade = (Paridade) Paridade.Nenhuma.getTipo(Utils.getXMLTagValue(xml, "paridade", true));
        fluxo = (Fluxo) Fluxo.Nenhum.getTipo(Utils.getXMLTagValue(xml, "fluxo", true));
    }

    /**
     * Opens the port only when a port name is set, and even then a failure is shown to the user
     * and not rethrown. The send thread is created in every case, so startServico can run with no
     * port; writes are then skipped because portaSerial is null.
     */
    public void carregar() throws Exception {
        if (!Funcoes.textoVazio(porta)) {
            try {
                // Inicializa driver do CommPort
                Class.forName("gnu.io.CommDriver");
                // The listener is added after carregar, so nothing received before the port is
                // fully loaded reaches parse.
                portaSerial = new PortaSerial(porta, velocidade, dataBits, stopBits, paridade, fluxo, gravaLog);
                portaSerial.carregar();
                portaSerial.addDataReceiveListener(this);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível conectar com a porta " + porta + ".", e.getStackTrace());
                if (portaSerial != null) {
                    portaSerial.desconectar();
                }
            }

        }
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
        // The thread runs this object's run(); it is only created here, so startServico does
        // nothing until carregar has been called.
        threadEnvio = new Thread(this);
    }

    public void configModem() throws IOException {
        // verifica o port
        List<String> tx = new ArrayList<String>();
        // The local tx shadows the field of the same name, so these commands go to configTx and
        // not to the SMS queue.
        StringBuilder cmd = new StringBuilder();
        cmd.append("AT").append(PortaSerial.CR);
        tx.add(cmd.toString());
        //Ativa o codigo de erro detalhado
        cmd.setLength(0);
        cmd.append("AT+CMEE=2").append(PortaSerial.CR);
        tx.add(cmd.toString());
        //Configura profile para salvar
        cmd.setLength(0);
        cmd.append("AT&W").append(PortaSerial.CR);
        tx.add(cmd.toString());
        // Verifica configuração de SMS
        cmd.setLength(0);
        cmd.append("AT+CSMP?").append(PortaSerial.CR);
        tx.add(cmd.toString());
        // configura parametros do SMS
        cmd.setLength(0);
        cmd.append("AT+CSMP=49,167,0,0").append(PortaSerial.CR);
        tx.add(cmd.toString());
        
        // verifica as caixas de sms
        cmd.setLength(0);
        cmd.append("AT+CPMS=\"SR\"").append(PortaSerial.CR);
        tx.add(cmd.toString());
        // configura indicacao de recebimento de SMS
        // PARAMETROS 
        // 1 - modo 0 buffer 1 direct ( data 1 reject 2 nak )
        // 2 - mt - 2 sms deliver routed directly to the tc ( terminal )
        // 3 bm - 2 store in NV ram
        // 4 ds - 2 status report in store
        // 5 bfr - 0 flush alguns dados do tc para passar para o ME
        cmd.setLength(0);
        cmd.append("AT+CNMI=1,2,2,2,0").append(PortaSerial.CR);
        tx.add(cmd.toString());
        //configura o modo texto
        cmd.setLength(0);
        cmd.append("AT+CMGF=1").append(PortaSerial.CR);
        tx.add(cmd.toString());

        //Seta o enviar mensagem de estatus
        cmd.setLength(0);
        cmd.append("AT+CREG=2").append(PortaSerial.CR);
        tx.add(cmd.toString());
        
        // Only the first command is written now. The rest leave one at a time: parse sends the
        // next when it sees the echoed "at", or okRecebido does when a matching echo or OK
        // arrives.
        configTx.addAll(tx);
        enviarConfigTx();

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Releases one queued setup command by hand and pauses 500 ms; when configTx is empty this
     * ends configuration and queues AT+CPAS instead.
     */
    public void enviarProximaConfiguracao() {

        try {
            enviarConfigTx();
            Thread.sleep(500);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void addSmsSituacaoListener(final SmsSituacaoListener listener) {
        smsSituacaoListener.add(listener);
    }

    public void removeSmsSituacaoListener(final SmsSituacaoListener listener) {
        smsSituacaoListener.remove(listener);
    }

    /**
     * Appends to the end of the queue and reports the new queue length to the monitor when one is
     * set.
     */
    public void addSmsEnvio(final SmsBean sms) {
        smsEnviar.add(sms);
        if (exportacaoMonitor != null) {
            exportacaoMonitor.setQuantidadeParaEnviar(smsEnviar.size());
        }
    }

    /**
     * Has no effect before carregar has created the thread. Because naoiniciado stays true in that
     * case, a later call after carregar can still start it.
     */
    public void startServico() {
        if (naoiniciado) {
            if (threadEnvio != null) {
                parar = false;
                threadEnvio.start();
                naoiniciado = false;
            }

        }


    }

    /**
     * Puts the message at index 0, so enviarProximaSms takes it before any message already
     * waiting.
     */
    public void addSmsEnvioUrgente(final SmsBean sms) {
        smsEnviar.add(0, sms);
        if (exportacaoMonitor != null) {
            exportacaoMonitor.setQuantidadeParaEnviar(smsEnviar.size());
        }
    }

    /**
     * Listeners are called in registration order on the thread that detected the event; the same
     * holds for the other fire methods.
     */
    protected void fireSmsEnviada(final SmsBean sms) {
        for (SmsSituacaoListener l : smsSituacaoListener) {
            l.smsEnviada(sms);
        }
    }

    protected void fireSmsEnviadaOperadora(final SmsBean sms) {
        for (SmsSituacaoListener l : smsSituacaoListener) {
            l.smsEnviadaOperadora(sms);
        }
    }

    protected void fireSmsNaoEnviada(final SmsBean sms) {
        for (SmsSituacaoListener l : smsSituacaoListener) {
            l.smsNaoEnviada(sms);
        }
    }

    protected void fireStatusReportRecebido(final StatusReportBean sr) {
        for (SmsSituacaoListener l : smsSituacaoListener) {
            l.statusReportRecebido(sr);
        }
    }

    protected void fireValorSinalRecebido(final int valorSinal) {
        for (SmsSituacaoListener l : smsSituacaoListener) {
            l.valorSinalRecebido(valorSinal);
        }
    }

    /**
     * Buffers every chunk, and only chunks containing PortaSerial.LINE trigger parsing, so a reply
     * split across reads is joined first.
     */
    @Override
    public synchronized void dataReceive(String message) {
        rx.add(message);
        if (message.indexOf(PortaSerial.LINE) >= 0) {
            parse();
        }
    }

    /**
     * Splits buffered chunks into complete lines. For buffered chunks "ab" and "c" + LINE + "de",
     * "abc" becomes one message and "de" is put back at the front of rx, then, having no
     * terminator, it ends up stored as the partial tail for the next call.
     */
    private synchronized void parse() {
        List<String> mensagens = new LinkedList<String>();
        StringBuilder mensagem = new StringBuilder();
        while (rx.size() > 0) {
            String m = rx.remove(0);
            int idx = m.indexOf(PortaSerial.LINE);
            if (idx >= 0) {
                // Two characters past the match are skipped; when the match sits in the last two
                // characters, nothing follows it and nothing is pushed back.
                if (idx < m.length() - 2) {
                    String o = m.substring(idx + 2);
                    m = m.substring(0, idx);
                    rx.add(0, o);
                }
                mensagens.add(mensagem.append(m).toString());
                mensagem.setLength(0);
            } else {
                mensagem.append(m);
            }
        }
        // A partial line is kept at the front so the next chunk's text is appended after it.
        if (mensagem.length() > 0) {
            rx.add(0, mensagem.toString());
        }
        parse(mensagens);
    }

    /**
     * Handles each complete reply line. The if-chain order matters: the echoed "at+cmgs=" is
     * tested before the generic "error" and "+cmgs" tests, and "+cms error: 500" before the
     * generic "error".
     */
    public synchronized void parse(final List<String> messages) {

        for (String message : messages) {
            // Lowercasing means every prefix test below must use lowercase text.
            message = message.toLowerCase();

            message = message.replace("\r", "");
            message = message.replace("\n", "");
            if (Funcoes.textoVazio(message)) {
                continue;
            }
            // Removes leading spaces only, so prefix tests still match indented replies.
            while (message.indexOf(' ') == 0) {
                message = message.substring(1);
            }
            // The modem's echo of AT during setup releases the next setup command right away and
            // arms atEncontrado, so the following OK also advances a queue.
            if (message.equals("at") && enviandoConfiguracao) {
                atEncontrado = true;
                if (enviandoConfiguracao) {
                    try {
                        enviarConfigTx();
                        Thread.sleep(500);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (atEncontrado && message.startsWith("ok")) {
                // An OK counts only after an "at" echo has armed atEncontrado; other OK lines fall
                // through.
                atEncontrado = false;
                okRecebido();
            } else if (message.startsWith("at+cmgs=")) {
                atEncontrado = false;
                // The echo of AT+CMGS releases the next queued entry, then records the destination
                // so later replies can be matched.
                okRecebido();
                // Takes the text after "=" with quotes removed, e.g. at+cmgs="123" gives 123
                // before Utils.removeChars.
                numeroCelular = Utils.removeChars(message.substring(message.indexOf("=") + 1).replaceAll("\"", ""));
                cmgsRecebido = true;
            } else if (message.contains("+cms error: 500")) {
                // Both error branches give up on the message sent to numeroCelular: its pending
                // copy is removed from smsEnviadas and passed to ExportaSMS.smsNaoEnviada with
                // "R".
                System.out.println("erro: 500 " + message + " Celular " + numeroCelular);
                atEncontrado = false;
                if (numeroCelular != null) {
                    // busca o numero no sms enviado
                    SmsBean sms = getSmsEnviada(numeroCelular);
                    if (sms != null) {
                        ExportaSMS.smsNaoEnviada(sms, "R");
                    }
                }
            } else if (message.startsWith("at+csmp=")) {
                atEncontrado = false;
                okRecebido();
            } else if (message.startsWith("at+csq=")) {
                atEncontrado = false;
                parseCsq(message);
                okRecebido();
            } else if (message.startsWith("at+cnmi=")) {
                atEncontrado = false;
                okRecebido();
            } else if (message.startsWith("no carrier")) { 
                // NO CARRIER marks the current number's message as not sent through the listeners
                // and ends the in-progress send.
                atEncontrado = false;
                parseError(message, numeroCelular);
            } else if (message.startsWith("at+cmgf=")) {
                atEncontrado = false;
                okRecebido();
            } else if (message.startsWith(">") && enviandoSMS) {
                // The ">" prompt after AT+CMGS asks for the message text; the next tx entry is the
                // text ending in Ctrl-Z queued by gerarSmsEnvio. The check only applies while
                // enviandoSMS is set, so a stray ">" does not release a command.
                try {
                    enviarTx();
                    enviandoSMS = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (message.indexOf("error") >= 0) {
                atEncontrado = false;
                if (numeroCelular != null) {
                    // busca o numero no sms enviado
                    SmsBean sms = getSmsEnviada(numeroCelular);
                    if (sms != null) {
                        ExportaSMS.smsNaoEnviada(sms, "R");
                    }
                }
            } else if (message.indexOf("+cmgs:") >= 0) {
                atEncontrado = false;
                // A +CMGS reply carries the reference the network gave the sent message;
                // parseCmgsID attaches it to the pending copy.
                parseCmgsID(message, numeroCelular);
            } else if (message.indexOf("+cmgs=") >= 0) {
                atEncontrado = false;
            } else if (message.indexOf("+cds") >= 0) {
                atEncontrado = false;
                // A +CDS line is a delivery status report pushed by the modem.
                parseCds(message);
            } else if (message.indexOf("+z") >= 0) {
                atEncontrado = false;
            } else if (message.indexOf("+cpas:") >= 0) {
                // Neither this branch nor the +cmgr branch resets atEncontrado.
                parseCpas(message);
            } else if (message.indexOf("+cmgr:") >= 0) {
                parseCmgr(message);
            }
        }
    }

    /**
     * Takes the text after the first colon, or the whole line if there is none. Without a comma
     * after its first character the signal is set to 0; otherwise a numeric first field, e.g. 18
     * in 18,99, becomes valorSinal, and a non-numeric one keeps the previous value.
     */
    private void parseCsq(final String mensagem) {
        String msg = mensagem.substring(mensagem.indexOf(":") + 1, mensagem.length());
        if (msg.indexOf(",") <= 0 ) {
            valorSinal = 0;
        } else {
            String[] valores = msg.split(",");
            if (valores.length > 0) {
                if (Funcoes.isNumeric(valores[0])) {
                    valorSinal = Integer.parseInt(valores[0]);
                }
            }
        }
        // The monitor is called without a null check here.
        exportacaoMonitor.setValorSinal(valorSinal);
    }

    /**
     * Removes and returns the oldest pending copy for the number, or null when none matches; two
     * messages to the same number are therefore settled in send order.
     */
    private SmsBean getSmsEnviada(final String numeroCelular) {
        int pos = -1;
        System.out.println("Qtde sms env. " + smsEnviadas.size());
        for (int i = 0; i < smsEnviadas.size(); i++) {
            if (smsEnviadas.get(i).getNumero().equals(numeroCelular)) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            System.out.println("Removido da posição " + pos);
            return smsEnviadas.remove(pos);
        }

        return null;
    }

    /**
     * Acts only when the status after the colon is 0. It then reads message 0 with AT+CMGR if
     * something has been sent, and moves on to the next queued message.
     */
    private void parseCpas(String message) {
        message = Utils.removeChars(message);
        String status = message.substring(message.indexOf(":") + 1, message.length());
        if (status.trim().equals("0")) {
            if (ultimaSmsEnviada != null) {
                try {
                    StringBuilder cmd = new StringBuilder();
                    cmd.append("AT+CMGR=0").append(PortaSerial.CR);
                    cmgrRecebido = false;
                    // While a send or setup is running, the read command goes through the tx queue
                    // so it is not interleaved with those writes; otherwise it is written to the
                    // port directly.
                    if (enviando || enviandoConfiguracao) {
                        tx.add(cmd.toString());
                        enviarTx();
                    } else {
                        portaSerial.write(cmd.toString());

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            // enviarProximaSms can sleep for several seconds here, and the caller holds this
            // object's monitor through the synchronized parse.
            try {
                enviarProximaSms();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs at least eight fields after the colon; field 2 becomes the SMS id and field 3 the
     * number, and a status report is fired. AT+CPAS is queued in every case.
     */
    private void parseCmgr(String message) {
        cmgrRecebido = true;
        message = message.substring(message.indexOf(":") + 1, message.length());
        String[] camposStatus = parseMessageCmgr(message);

        if (camposStatus.length >= 8) {
            StatusReportBean sr = new StatusReportBean();
            sr.setSmsId(Integer.parseInt(camposStatus[2]));
            // A leading "+" drops the first three characters, e.g. "+551234" becomes "1234".
            if (camposStatus[3].startsWith("+")) {
                sr.setCelular(camposStatus[3].substring(3));
            } else {
                sr.setCelular(camposStatus[3]);
            }
            fireStatusReportRecebido(sr);
        }

        verificaStatus();
    }

    // remove as aspas e troca as virgulas entre aspas por espaco antes de separar os campos
    private String[] parseMessageCmgr(final String message) {
        // For the text "a,b","c",,"d" the loop yields a b,c,,d, which splits into four fields.
        // Empty fields are kept except trailing ones, which split drops.
        boolean texto = false;
        StringBuilder text = new StringBuilder();
        int c;
        for (int i = 0; i < message.length(); i++) {
            c = (int) message.charAt(i);
            if (c == 34 && !texto) { // "
                texto = true;
            } else if (c == 44 && texto) { // ,
                text.append(" ");
            } else if (c == 34 && texto) { // "
                texto = false;
            } else {
                text.append(message.charAt(i));
            }
        }
        return text.toString().split(",");
    }

    /**
     * Sends the head of the queue, if any, and then waits up to tempo seconds, ending early once
     * an AT+CMGS echo has been parsed. With delayEnvioSms 20000 the wait is 20 s, and with 500 it
     * is also 20, since 500/1000 is 0.
     */
    private void enviarProximaSms() throws Exception {
        int tempo = (delayEnvioSms / 1000) > 0 ? (int) (delayEnvioSms / 1000) : 20;
        if (smsEnviar.size() > 0) {
            Laboratorio.setIconeEnvioSMS(ExportaSMS.ICONE_ENVIANDO_SMS_ON);
            // enviando keeps run() from starting another message until this method or a reply
            // handler clears it.
            enviando = true;
            ultimaSmsEnviada = smsEnviar.remove(0);
            for (SmsBean smsParaEnviar : smsEnviar) {
                System.out.println("________________");
                System.out.println("Mensagem:" + smsParaEnviar.getMensagem());
                System.out.println("Numero:" + smsParaEnviar.getNumero());
                System.out.println("________________");
            }
            
            if (exportacaoMonitor != null) {
                exportacaoMonitor.setQuantidadeParaEnviar(smsEnviar.size());
                this.atualizaTempoEntreIteracoes();
                exportacaoMonitor.setOperacaoAtual("Enviando SMS para: " + ultimaSmsEnviada.getNumero() + ".");
            }
            // The copy stored is the whole message even when it is sent in two parts, so one +CMGS
            // or error reply settles it.
            smsEnviadas.add(ultimaSmsEnviada.clone());
            SmsBean smsEnviadaUm = null;
            SmsBean smsEnviadaDois = null;
            // Only two parts are ever produced, split at a space at or before the limit.
            if (ultimaSmsEnviada.getMensagem().length() > LIMITE_CARACTERES) {
                String msgUm = "";
                String msgDois = "";
                smsEnviadaUm = ultimaSmsEnviada.clone();
                smsEnviadaDois = ultimaSmsEnviada.clone();
                // The character at index 140 decides the cut: when it is a space, part one is the
                // first 140 characters and part two starts after that space.
                String corte = smsEnviadaUm.getMensagem().substring(LIMITE_CARACTERES, LIMITE_CARACTERES + 1);
                if (corte.equals(" ")) {
                    msgUm = smsEnviadaUm.getMensagem().substring(0, LIMITE_CARACTERES);
                    msgDois = smsEnviadaUm.getMensagem().substring(msgUm.length() + 1, smsEnviadaUm.getMensagem().length());
                } else {
                    // Otherwise the cut goes at the last space within the first 140 characters.
                    // Part two begins with that space, and if there is no space at all pos stays
                    // 0, so part one is empty.
                    String corteAux = smsEnviadaUm.getMensagem().substring(0, LIMITE_CARACTERES);
                    int pos = 0;
                    for (int i = 0; i < corteAux.length(); i++) {
                        char c = corteAux.toCharArray()[i];
                        if (c == ' ') {
                            pos = i;
                        }
                    }
                    msgUm = smsEnviadaUm.getMensagem().substring(0, pos);
                    msgDois = smsEnviadaUm.getMensagem().substring(pos, smsEnviadaUm.getMensagem().length());
                }

                smsEnviadaUm.setMensagem(msgUm);
                smsEnviadaDois.setMensagem(msgDois);
            }

            // Each part gets its own full command sequence, with 2 s between them;
            // fireSmsEnviadaOperadora runs once per part with the whole message.
            if (smsEnviadaUm == null) {
                tx.addAll(gerarSmsEnvio(ultimaSmsEnviada));
                enviarSMS();
            } else {
                tx.addAll(gerarSmsEnvio(smsEnviadaUm));
                enviarSMS();
                Thread.sleep(2000);
                tx.addAll(gerarSmsEnvio(smsEnviadaDois));
                enviarSMS();
            }
            Laboratorio.setIconeEnvioSMS(ExportaSMS.ICONE_ENVIANDO_SMS_OFF);
            // Tells the monitor when the next pass is due; there is no null check here.
            exportacaoMonitor.setTempoProximaIteracao(tempo * 1000);
        }

        // Polls once per second so a parsed AT+CMGS echo ends the wait early.
        for (int i = 0; i < tempo; i++) {
            Thread.sleep(1000);
            if (cmgsRecebido) {
                break;
            }
        }
        enviando = false;

    }

    /**
     * Writes queued entries about once a second until tx is empty, without waiting for each reply;
     * the ">" prompt handler may also take entries from the same queue. cmgsRecebido is cleared
     * after every write, so only an echo parsed after the last write counts.
     */
    private void enviarSMS() throws InterruptedException {
        while (tx.size() > 0) {
            try {
                synchronized (this) {
                    enviarTx();
                    cmgsRecebido = false;
                }
                Thread.sleep(1000);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        fireSmsEnviadaOperadora(ultimaSmsEnviada);
    }

    /**
     * Writes the next setup command. When none is left, it ends setup mode and queues AT+CPAS,
     * which starts the ready check and message read.
     */
    private void enviarConfigTx() throws IOException {
        if (configTx.size() > 0) {
            enviandoConfiguracao = true;
            ultimaMensagemEnviada = configTx.remove(0);
            if (portaSerial != null) {
                portaSerial.write(ultimaMensagemEnviada);
            }
        } else {
            enviandoConfiguracao = false;
            verificaStatus();
        }
    }

    /**
     * Writes at most one entry. It also ends setup mode once configTx is empty, since a tx write
     * implies setup is over.
     */
    private synchronized void enviarTx() throws IOException {
        System.out.println("enviando tx");
        if (tx.size() > 0) {
            ultimaMensagemEnviada = tx.remove(0);
            if (portaSerial != null) {
                portaSerial.write(ultimaMensagemEnviada);
            }
        }
        if (configTx.isEmpty() && enviandoConfiguracao) {
            enviandoConfiguracao = false;
        }
    }

    /**
     * Setup commands take priority over SMS commands while setup is running.
     */
    private void okRecebido() {
        try {
            if (enviandoConfiguracao && !configTx.isEmpty()) {
                enviarConfigTx();
            } else if (!tx.isEmpty()) {
                enviarTx();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the full sequence: registration and signal queries, a bare AT, AT+CMGS with the
     * number, then the text ending in Ctrl-Z, which ends a text-mode message.
     */
    private List<String> gerarSmsEnvio(final SmsBean sms) {
        List<String> tx = new ArrayList<String>();
        StringBuilder cmd = new StringBuilder();

        // verifica se a rede ta ativa
        cmd.setLength(0);
        cmd.append("AT+CREG").append(PortaSerial.CR);
        tx.add(cmd.toString());
        cmd.setLength(0);
        cmd.append("AT+CSQ").append(PortaSerial.CR);
        tx.add(cmd.toString());
        cmd.setLength(0);
        cmd.append("AT").append(PortaSerial.CR);
        tx.add(cmd.toString());
        // Envia numero do celular do destinatario
        cmd.setLength(0);
        cmd.append("AT+CMGS=\"").append(sms.getNumero()).append("\"").append(PortaSerial.CR);
        tx.add(cmd.toString());
        // Envia mensagem
        enviandoSMS = true;
        cmd.setLength(0);
        cmd.append(sms.getMensagem()).append((char) 26);
        tx.add(cmd.toString());
        System.out.println(tx);
        return tx;
    }

    /**
     * Used for NO CARRIER. erroLocalizado is only ever set to true in this class.
     */
    private void parseError(final String mensagem, final String numeroCelular) {
        SmsBean sms = getSmsEnviada(numeroCelular);
        if (sms != null) {
            fireSmsNaoEnviada(sms);
        }
        enviando = false;
        erroLocalizado = true;
    }

    public boolean isErroLocalizado() {
        return erroLocalizado;
    }

    public boolean isEnviandoConfiguracao() {
        return enviandoConfiguracao;
    }

    /**
     * The text after the colon must be a whole number for parseInt. If no pending copy matches
     * numeroCelular, the id is still stored in lastId and no event fires.
     */
    private void parseCmgsID(final String mensagem, String numeroCelular) {
        String mensagemParse = Utils.removeChars(mensagem);
        String id = mensagemParse.substring(mensagemParse.indexOf(":") + 1, mensagemParse.length());
        lastId = id;
        if (!Funcoes.textoVazio(numeroCelular)) {
            // busca o numero no sms enviado
            SmsBean sms = getSmsEnviada(numeroCelular);
            if (sms != null) {
                sms.setId(Integer.parseInt(id));
                this.fireSmsEnviada(sms);
                exportacaoMonitor.setOperacaoAtual("Confirmação de recebimento de: " + numeroCelular + ".");
            }
        }
        enviando = false;
    }

    // busca o status
    private void parseCds(final String mensagem) {
        String mensagemParse = Utils.removeChars(mensagem);
        if (mensagemParse.contains(",")) {
            String[] m = mensagemParse.split(",");
            // At least six comma fields are needed: field 1 is the SMS id, field 2 the number, and
            // fields 4 and 5 are the date and time, which the comma split separates, rejoined with
            // a space for the yy/MM/dd HH:mm:ss pattern.
            if (m.length >= 6) {
                String data = m[4].replaceAll("\"", "") + " " + m[5].replaceAll("\"", "");
                StatusReportBean sr = new StatusReportBean();
                sr.setSmsId(Integer.parseInt(m[1]));
                sr.setSmsNumero(m[2].replaceAll("\"", ""));
                sr.setDataStatus(Utils.stringToDate(data, "yy/MM/dd HH:mm:ss"));
                fireStatusReportRecebido(sr);
            }
        }
    }

    /**
     * Reports every waiting message as not sent and empties the queue before stopping the loop.
     * Copies already in smsEnviadas are left as they are.
     */
    public void pararEnvio() {
        SmsBean smsNaoEnviada = null;
        if (smsEnviar.size() > 0) {
            while (smsEnviar.size() > 0) {
                smsNaoEnviada = smsEnviar.remove(0);
                fireSmsNaoEnviada(smsNaoEnviada);
            }
        }

        parar = true;
        if (exportacaoMonitor != null) {
            exportacaoMonitor.setQuantidadeParaEnviar(smsEnviar.size());
        }
    }

    /**
     * Runs the loop on the calling thread, so this call returns only after parar has been set
     * again.
     */
    public void iniciarEnvio() {
        parar = false;
        run();
    }

    public void setIntervaloTransmissao(final long tempo) {
        tempoIntervalo = tempo;
    }

    public int getQuantidadeSmsEnviar() {
        return smsEnviar.size();
    }

    /**
     * True when messages are waiting and no send is in progress.
     */
    public boolean isEnviando() {
        return smsEnviar.size() > 0 && !enviando;
    }

    @Override
    public void run() {

        while (!parar) {
            System.out.println("Loop de envio " + smsEnviar.size() + " " + enviando);
            // Before each send, AT+CPAS is queued and one tx entry is written.
            if (smsEnviar.size() > 0 && !enviando) {
                try {
                    verificaStatus();
                    enviarProximaSms();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!enviando) {
                // With nothing to send, one queued command is still written each pass, so late
                // entries in tx drain at one per tempoIntervalo.
                StringBuilder cmd = new StringBuilder();
                try {
                    enviarTx();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // The sleep also runs after a send, so the time between messages is the post-send
                // wait plus tempoIntervalo.
                Thread.sleep(tempoIntervalo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The entry written right away is the head of tx, which is AT+CPAS only if the queue was
     * empty.
     */
    private void verificaStatus() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("AT+CPAS").append(PortaSerial.CR);
        tx.add(cmd.toString());
        try {
            enviarTx();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new map on each call, from error code text to a description padded with trailing
     * spaces to a common width.
     */
    private Map<String, String> getGsmModemErrors() {
        Map<String, String> gsmModemErrors = new HashMap<String, String>();
        gsmModemErrors.put("0", "Phone failure                                ");
        gsmModemErrors.put("1", "No connection to phone                       ");
        gsmModemErrors.put("2", "Phone adapter link reserved                  ");
        gsmModemErrors.put("3", "Operation not allowed                        ");
        gsmModemErrors.put("4", "Operation not supported                      ");
        gsmModemErrors.put("5", "PH_SIM PIN required                          ");
        gsmModemErrors.put("6", "PH_FSIM PIN required                         ");
        gsmModemErrors.put("7", "PH_FSIM PUK required                         ");
        gsmModemErrors.put("10", "SIM not inserted                             ");
        gsmModemErrors.put("11", "SIM PIN required                             ");
        gsmModemErrors.put("12", "SIM PUK required                             ");
        gsmModemErrors.put("13", "SIM failure                                  ");
        gsmModemErrors.put("14", "SIM busy                                     ");
        gsmModemErrors.put("15", "SIM wrong                                    ");
        gsmModemErrors.put("16", "Incorrect password                           ");
        gsmModemErrors.put("17", "SIM PIN2 required                            ");
        gsmModemErrors.put("18", "SIM PUK2 required                            ");
        gsmModemErrors.put("20", "Memory full                                  ");
        gsmModemErrors.put("21", "Invalid index                                ");
        gsmModemErrors.put("22", "Not found                                    ");
        gsmModemErrors.put("23", "Memory failure                               ");
        gsmModemErrors.put("24", "Text string too long                         ");
        gsmModemErrors.put("25", "Invalid characters in text string            ");
        gsmModemErrors.put("26", "Dial string too long                         ");
        gsmModemErrors.put("27", "Invalid characters in dial string            ");
        gsmModemErrors.put("30", "No network service                           ");
        gsmModemErrors.put("31", "Network timeout                              ");
        gsmModemErrors.put("32", "Network not allowed, emergency calls only    ");
        gsmModemErrors.put("40", "Network personalization PIN required         ");
        gsmModemErrors.put("41", "Network personalization PUK required         ");
        gsmModemErrors.put("42", "Network subset personalization PIN required  ");
        gsmModemErrors.put("43", "Network subset personalization PUK required  ");
        gsmModemErrors.put("44", "Service provider personalization PIN required");
        gsmModemErrors.put("45", "Service provider personalization PUK required");
        gsmModemErrors.put("46", "Corporate personalization PIN required       ");
        gsmModemErrors.put("47", "Corporate personalization PUK required       ");
        gsmModemErrors.put("48", "PH-SIM PUK required                          ");
        gsmModemErrors.put("100", "Unknown error                                ");
        gsmModemErrors.put("103", "Illegal MS                                   ");
        gsmModemErrors.put("106", "Illegal ME                                   ");
        gsmModemErrors.put("107", "GPRS services not allowed                    ");
        gsmModemErrors.put("111", "PLMN not allowed                             ");
        gsmModemErrors.put("112", "Location area not allowed                    ");
        gsmModemErrors.put("113", "Roaming not allowed in this location area    ");
        gsmModemErrors.put("126", "Operation temporary not allowed              ");
        gsmModemErrors.put("132", "Service operation not supported              ");
        gsmModemErrors.put("133", "Requested service option not subscribed      ");
        gsmModemErrors.put("134", "Service option temporary out of order        ");
        gsmModemErrors.put("148", "Unspecified GPRS error                       ");
        gsmModemErrors.put("149", "PDP authentication failure                   ");
        gsmModemErrors.put("150", "Invalid mobile class                         ");
        gsmModemErrors.put("256", "Operation temporarily not allowed            ");
        gsmModemErrors.put("257", "Call barred                                  ");
        gsmModemErrors.put("258", "Phone is busy                                ");
        gsmModemErrors.put("259", "User abort                                   ");
        gsmModemErrors.put("260", "Invalid dial string                          ");
        gsmModemErrors.put("261", "SS not executed                              ");
        gsmModemErrors.put("262", "SIM Blocked                                  ");
        gsmModemErrors.put("263", "Invalid block                                ");
        gsmModemErrors.put("772", "SIM powered down                             ");
        return gsmModemErrors;
    }

    /**
     * Same layout as getGsmModemErrors, with its own code list.
     */
    private Map<String, String> getNetworkModemErrors() {
        Map<String, String> gsmNetworkErrors = new HashMap<String, String>();
        gsmNetworkErrors.put("1", "Unassigned number                                 ");
        gsmNetworkErrors.put("8", "Operator determined barring                       ");
        gsmNetworkErrors.put("10", "Call bared                                        ");
        gsmNetworkErrors.put("21", "Short message transfer rejected                   ");
        gsmNetworkErrors.put("27", "Destination out of service                        ");
        gsmNetworkErrors.put("28", "Unindentified subscriber                          ");
        gsmNetworkErrors.put("29", "Facility rejected                                 ");
        gsmNetworkErrors.put("30", "Unknown subscriber                                ");
        gsmNetworkErrors.put("38", "Network out of order                              ");
        gsmNetworkErrors.put("41", "Temporary failure                                 ");
        gsmNetworkErrors.put("42", "Congestion                                        ");
        gsmNetworkErrors.put("47", "Recources unavailable                             ");
        gsmNetworkErrors.put("50", "Requested facility not subscribed                 ");
        gsmNetworkErrors.put("69", "Requested facility not implemented                ");
        gsmNetworkErrors.put("81", "Invalid short message transfer reference value    ");
        gsmNetworkErrors.put("95", "Invalid message unspecified                       ");
        gsmNetworkErrors.put("96", "Invalid mandatory information                     ");
        gsmNetworkErrors.put("97", "Message type non existent or not implemented      ");
        gsmNetworkErrors.put("98", "Message not compatible with short message protocol");
        gsmNetworkErrors.put("99", "Information element non-existent or not implemente");
        gsmNetworkErrors.put("111", "Protocol error, unspecified                       ");
        gsmNetworkErrors.put("127", "Internetworking , unspecified                     ");
        gsmNetworkErrors.put("128", "Telematic internetworking not supported           ");
        gsmNetworkErrors.put("129", "Short message type 0 not supported                ");
        gsmNetworkErrors.put("130", "Cannot replace short message                      ");
        gsmNetworkErrors.put("143", "Unspecified TP-PID error                          ");
        gsmNetworkErrors.put("144", "Data code scheme not supported                    ");
        gsmNetworkErrors.put("145", "Message class not supported                       ");
        gsmNetworkErrors.put("159", "Unspecified TP-DCS error                          ");
        gsmNetworkErrors.put("160", "Command cannot be actioned                        ");
        gsmNetworkErrors.put("161", "Command unsupported                               ");
        gsmNetworkErrors.put("175", "Unspecified TP-Command error                      ");
        gsmNetworkErrors.put("176", "TPDU not supported                                ");
        gsmNetworkErrors.put("192", "SC busy                                           ");
        gsmNetworkErrors.put("193", "No SC subscription                                ");
        gsmNetworkErrors.put("194", "SC System failure                                 ");
        gsmNetworkErrors.put("195", "Invalid SME address                               ");
        gsmNetworkErrors.put("196", "Destination SME barred                            ");
        gsmNetworkErrors.put("197", "SM Rejected-Duplicate SM                          ");
        gsmNetworkErrors.put("198", "TP-VPF not supported                              ");
        gsmNetworkErrors.put("199", "TP-VP not supported                               ");
        gsmNetworkErrors.put("208", "D0 SIM SMS Storage full                           ");
        gsmNetworkErrors.put("209", "No SMS Storage capability in SIM                  ");
        gsmNetworkErrors.put("210", "Error in MS                                       ");
        gsmNetworkErrors.put("211", "Memory capacity exceeded                          ");
        gsmNetworkErrors.put("212", "Sim application toolkit busy                      ");
        gsmNetworkErrors.put("213", "SIM data download error                           ");
        gsmNetworkErrors.put("255", "Unspecified error cause                           ");
        gsmNetworkErrors.put("300", "ME Failure                                        ");
        gsmNetworkErrors.put("301", "SMS service of ME reserved                        ");
        gsmNetworkErrors.put("302", "Operation not allowed                             ");
        gsmNetworkErrors.put("303", "Operation not supported                           ");
        gsmNetworkErrors.put("304", "Invalid PDU mode parameter                        ");
        gsmNetworkErrors.put("305", "Invalid Text mode parameter                       ");
        gsmNetworkErrors.put("310", "SIM not inserted                                  ");
        gsmNetworkErrors.put("311", "SIM PIN required                                  ");
        gsmNetworkErrors.put("312", "PH-SIM PIN required                               ");
        gsmNetworkErrors.put("313", "SIM failure                                       ");
        gsmNetworkErrors.put("314", "SIM busy                                          ");
        gsmNetworkErrors.put("315", "SIM wrong                                         ");
        gsmNetworkErrors.put("316", "SIM PUK required                                  ");
        gsmNetworkErrors.put("317", "SIM PIN2 required                                 ");
        gsmNetworkErrors.put("318", "SIM PUK2 required                                 ");
        gsmNetworkErrors.put("320", "Memory failure                                    ");
        gsmNetworkErrors.put("321", "Invalid memory index                              ");
        gsmNetworkErrors.put("322", "Memory full                                       ");
        gsmNetworkErrors.put("330", "SMSC address unknown                              ");
        gsmNetworkErrors.put("331", "No network service                                ");
        gsmNetworkErrors.put("332", "Network timeout                                   ");
        gsmNetworkErrors.put("340", "No +CNMA expected                                 ");
        gsmNetworkErrors.put("500", "Unknown error                                     ");
        gsmNetworkErrors.put("512", "User abort                                        ");
        gsmNetworkErrors.put("513", "Unable to store                                   ");
        gsmNetworkErrors.put("514", "Invalid Status                                    ");
        gsmNetworkErrors.put("515", "Device busy or Invalid Character in string        ");
        gsmNetworkErrors.put("516", "Invalid length                                    ");
        gsmNetworkErrors.put("517", "Invalid character in PDU                          ");
        gsmNetworkErrors.put("518", "Invalid parameter                                 ");
        gsmNetworkErrors.put("519", "Invalid length or character                       ");
        gsmNetworkErrors.put("520", "Invalid character in text                         ");
        gsmNetworkErrors.put("521", "Timer expired                                     ");
        gsmNetworkErrors.put("522", "Operation temporary not allowed                   ");
        gsmNetworkErrors.put("532", "SIM not ready                                     ");
        gsmNetworkErrors.put("534", "Cell Broadcast error unknown                      ");
        gsmNetworkErrors.put("535", "Protocol stack busy                               ");
        gsmNetworkErrors.put("538", "Invalid parameter                                 ");
        return gsmNetworkErrors;
    }

    public int getValorSinal() {
        return valorSinal;
    }

    /**
     * The first call only records the time. Each later call sends the milliseconds since the
     * previous call to the monitor and saves the new time; two calls 25.5 s apart report 25500.
     */
    private void atualizaTempoEntreIteracoes() {
        if (tempoIteracaoAnterior != null) {
            Calendar calAnterior = Calendar.getInstance();
            calAnterior.setTime(tempoIteracaoAnterior);
            Calendar calAtual = Calendar.getInstance();
            calAtual.setTime(new Date());
            long qtde = calAtual.getTimeInMillis() - calAnterior.getTimeInMillis();
            exportacaoMonitor.setTempoEntreIteracoes(qtde);
            tempoIteracaoAnterior = calAtual.getTime();
        } else {
            tempoIteracaoAnterior = new Date();
        }
    }

    /**
     * Returns the live queue; changes made through it skip the monitor's count update.
     */
    public ArrayList<SmsBean> getSmsEnviar() {
        return this.smsEnviar;
    }
}
