/*
 * Exchanges handshake characters and comma-separated frames with an instrument on a serial port,
 * and stores its replies and results through the database helpers. dataChanged splits port input
 * into single handshake characters and whole frames. Characters go to handShakeCharReceived, which
 * runs on the Swing event thread as a state machine over inicioRack, rackIniciada, hostQuery and
 * confirmacaoHostQuery. Frames are acknowledged at once and queued for ThreadRecebimento, which
 * calls parse. parse handles three frame kinds: 701/2 confirms the frame recorded in
 * ultimaRequisicao by enviarRequisicao, 701/6 lists sample ids that responderRequest turns into
 * queued tab rows, and 702/3 carries a result. Database changes end in Conexao.arquivaSQL, and
 * error paths call Conexao.anulaSQL.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx5;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Three threads touch this object: the caller of dataChanged, the Swing event thread running
 * handShakeCharReceived, and ThreadRecebimento running parse. The shared queue is a synchronized
 * list and the query flags are volatile for that reason.
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * SOH ends each EOT_SOH pair, and it is the character dataChanged dispatches when input ends
     * in EOT followed by SOH.
     */
    public static final char LB = 0x01;
    public static final char LBO = 0x02;

    /**
     * Chooses the acknowledgement for the next received frame: false sends 0x06 and true sends
     * 0x03, and it flips after each frame. Example: SOH is answered with 0x06 and sets it to true,
     * so the next frames get 0x03, then 0x06, then 0x03.
     */
    private boolean lastAck = false;

    /**
     * inicioRack marks a rack transmission opened by iniciarTransmissaoRack. rackIniciada marks
     * that the transmission's one order frame was already sent, so the next acknowledgement closes
     * it with EOT.
     */
    private boolean inicioRack = false;
    private boolean rackIniciada = false;
    // EOT seguido de SOH: encerra a transmissão atual e solicita uma nova linha
    private static final String EOT_SOH = String.format("%c%c", (char) 0x04, LB);

    /**
     * Created unstarted; on the first frame restartThreadRecebimento replaces it with a started
     * copy, because a Thread can only be started once.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    /**
     * Last order frame written by enviarRequisicao; parse matches each 701/2 confirmation against
     * it. It is never cleared, so a later confirmation refers to the same request until another
     * frame is sent.
     */
    private Requisicao ultimaRequisicao = null;

    /**
     * Rows are added by responderRequest on the receiving thread and removed by
     * handShakeCharReceived on the event thread, oldest first.
     */
    private List<Object[]> requisicoesQuery = Collections.synchronizedList(new LinkedList<Object[]>());
    /**
     * hostQuery makes NAK resend the last frame and keeps acknowledgements away from the rack
     * path. confirmacaoHostQuery tells the next EOT that queued rows remain to be sent.
     */
    private volatile boolean hostQuery = false;
    private volatile boolean confirmacaoHostQuery = false;
    /**
     * Set by a curve exam and cleared by the next enviarRequisicao, which then sends tuboPai as
     * the tube, when tuboPai is not blank.
     */
    private boolean curva = false;
    private String tuboPai;
    /**
     * NAK resends ultimoFrame while countTx is below 3, so one frame goes out at most four times
     * in total; enviarRequisicao resets both for every new frame.
     */
    private String ultimoFrame = "";
    private int countTx = 0;

    /**
     * Tab whose rows feed the rack path. It keeps the value from the last iniciarTransmissaoRack
     * call and is reused whenever EOT arrives with no queued query.
     */
    private PanelAbaAbstrata abaRack = null;

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
    }

    /**
     * Reads whatever the port has buffered as either one handshake character or one frame. A lone
     * character other than the five handled ones is left in the buffer and becomes the start of
     * longer input on the next call. Frames are acknowledged before they are queued, so parsing
     * time never delays the acknowledgement.
     */
    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().getInputString();
            if (!message.equals("")) {
                if (message.length() == 1) {
                    char c = message.charAt(0);
                    switch (c) {
                    case 0x03:
                    case 0x01:
                    case 0x06:
                    case 0x04:
                    case 0x15:
                        getPortaCOM().clearInputString();
                        handShakeCharReceived(c);
                        return;
                    }
                    return;
                } else if (message.length() >= 2) {
                    // Input ending in EOT then SOH is handled as a new transmission: the whole
                    // buffer is cleared, including any text before the pair, and only SOH is
                    // dispatched, which answers with 0x06.
                    char c1 = message.charAt(message.length() - 2);
                    char c2 = message.charAt(message.length() - 1);
                    if (c1 == 0x04 && c2 == LB) {
                        getPortaCOM().clearInputString();
                        handShakeCharReceived(c2);
                        return;
                    }
                }
                // removeInputString is given the LINE terminator from getMsgEnd; when it returns
                // an empty string nothing is acknowledged or queued.
                message = getPortaCOM().removeInputString(getMsgEnd());
                if (!message.equals("")) {
                    getPortaCOM().write(this.lastAck ? String.valueOf((char) 0x03) : String.valueOf((char) 0x06));
                    this.lastAck = !this.lastAck;
                    addListaRecebimento(message);
                    restartThreadRecebimento();
                }
            }
        } catch (Exception ex) {
            // Any failure here, port errors included, is logged and reported through
            // fireMensagemEnviada, and Conexao.anulaSQL is called with its own SQLException
            // ignored.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Each character is handled later on the Swing event thread, so calls made in a row run in
     * that order, but only after this method returns. An exception there is reported and the
     * listener is set idle.
     */
    @Override
    public void handShakeCharReceived(final char c) {
        Runnable run = new Runnable() {

            public void run() {
                try {
                    switch (c) {
                    // EOT: when a confirmed query still has rows queued, EOT followed by SOH opens
                    // a transmission for them. Otherwise a rack transmission opens on abaRack, and
                    // if abaRack is null the acknowledgement that follows sends nothing.
                    case (char) 0x04: {
                        if (confirmacaoHostQuery && !requisicoesQuery.isEmpty()) {
                            getPortaCOM().write(EOT_SOH);
                        } else {
                            iniciarTransmissaoRack(abaRack);
                        }
                        break;
                    }
                    // NAK during a rack transmission clears rackIniciada, so the next
                    // acknowledgement sends a row again. During a host query outside a rack
                    // transmission it resends ultimoFrame up to three times, and later NAKs are
                    // ignored.
                    case (char) 0x15: {
                        if (InterfaceListener.this.inicioRack) {
                            InterfaceListener.this.rackIniciada = false;
                        }
                        if (InterfaceListener.this.hostQuery && !InterfaceListener.this.inicioRack) {
                            if (countTx < 3) {
                                getPortaCOM().write(ultimoFrame);
                                countTx++;
                            }
                        }
                        break;
                    }
                    // SOH: the instrument opens a transmission. The reply is 0x06, and lastAck is
                    // set so that its first frame is answered with 0x03.
                    case (char) 0x01: {
                        getPortaCOM().write(String.valueOf((char) 0x06));
                        lastAck = true;
                        break;
                    }
                    case (char) 0x03:
                    case (char) 0x06: {
                        // Rack path, used only when no host query is active. The first
                        // acknowledgement after EOT_SOH sends one row; the next one ends the
                        // transmission with EOT and clears both flags.
                        if (inicioRack && !hostQuery) {
                            if (!rackIniciada) {
                                rackIniciada = true;
                                enviarProximaRequisicao(abaRack);
                            } else {
                                rackIniciada = false;
                                inicioRack = false;
                                getPortaCOM().write(String.valueOf((char) 0x04));
                            }
                        } else {
                            // Query path: only 0x06 pulls the next queued row. A 0x03, or an empty
                            // queue, ends the transmission with EOT.
                            if (!requisicoesQuery.isEmpty() && (c == (char) 0x06)) {
                                enviaRequisicaoQuery(requisicoesQuery.remove(0));
                            } else {
                                getPortaCOM().write(String.valueOf((char) 0x04));
                            }
                        }
                        break;
                    }
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
                    setIdle();
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    @Override
    public String getMsgEnd() {
        return LINE;
    }

    @Override
    public String getMsgStart() {
        return "[";
    }

    /**
     * Writes EOT followed by SOH and resets the rack flags. hostQuery is set when queries are
     * still queued, which sends the coming acknowledgements to the queue instead of the rack rows.
     */
    public void iniciarTransmissaoRack(PanelAbaAbstrata abaRack) throws IOException, InterruptedException {
        this.inicioRack = true;
        this.rackIniciada = false;
        this.hostQuery = !this.requisicoesQuery.isEmpty();
        this.abaRack = abaRack;
        getPortaCOM().write(EOT_SOH);
    }

    /**
     * Parses one frame of the form [device,stream,function,fields...] followed by more text, which
     * is not used. Returns "" when the frame is handled or carries an error code, and a message
     * text on lookup failures or exceptions. StringTokenizer skips empty tokens, so two adjacent
     * commas shift every later field by one position.
     */
    @Override
    public String parse(String message) {
        // Both statements are closed in the finally block on every path.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // A frame without ']' gives idx -1; substring(1, -1) then throws, and the frame ends
            // in the generic error text.
            int idx = message.indexOf("]");
            @SuppressWarnings("unused")
			String informacao = message.substring(idx + 1, message.length());
            message = message.substring(1, idx);

            List<String> fields = new ArrayList<String>();
            StringTokenizer tokenizer = new StringTokenizer(message, ",");
            while (tokenizer.hasMoreElements()) {
                fields.add(tokenizer.nextToken());
            }

            // A frame with nothing between '[' and ']' returns "" without touching the database or
            // refreshing the table.
            if (fields != null && (fields.size() > 0)) {

                String device = fields.remove(0);
                // Stream and function must be plain integers. Any padding or other text makes
                // parseInt throw, and the frame ends in the generic error text.
                int stream = Integer.parseInt(fields.remove(0));
                int function = Integer.parseInt(fields.remove(0));

                // 701/2 answers the last order frame: a positive first field is an error code and
                // zero means accepted. The whole frame is ignored when no frame has been sent yet.
                if ((stream == 701) && (function == 2)) {
                    if (ultimaRequisicao != null) {

                        int erro = Integer.parseInt(fields.remove(0).trim());
                        // Codes 1 to 13 have fixed texts and codes from 14 up are reported with
                        // their number. Any error returns before the final Conexao.arquivaSQL and
                        // the table refresh.
                        if (erro > 0) {
                            if (erro == 1) {
                                fireExcecaoEncontrada("(Code 1) Erro de sintaxe");
                            } else if (erro == 2) {
                                fireExcecaoEncontrada("(Code 2) Ocupado");
                            } else if (erro == 3) {
                                fireExcecaoEncontrada("(Code 3) Pedido inválido");
                            } else if (erro == 4) {
                                fireExcecaoEncontrada("(Code 4) INVALID ORDAC REQUEST");
                            } else if (erro == 5) {
                                fireExcecaoEncontrada("(Code 5) Combinação programada inválida");
                            } else if (erro == 6) {
                                fireExcecaoEncontrada("(Code 6) Controle não configurado");
                            } else if (erro == 7) {
                                fireExcecaoEncontrada("(Code 7) Apenas setor calibrador");
                            } else if (erro == 8) {
                                fireExcecaoEncontrada("(Code 8) Incompatibilidade no modo");
                            } else if (erro == 9) {
                                fireExcecaoEncontrada("(Code 9) Erro no aparelho de interface");
                            } else if (erro == 10) {
                                fireExcecaoEncontrada("(Code 10) Amostra pronta");
                            } else if (erro == 11) {
                                fireExcecaoEncontrada("(Code 11) Tipo de material incompatível");
                            } else if (erro == 12) {
                                fireExcecaoEncontrada("(Code 12) Tipo de teste incompatível (verifique o alternativo)");
                            } else if (erro == 13) {
                                fireExcecaoEncontrada("(Code 13) Nome do paciente incompatível");
                            } else if (erro >= 14) {
                                fireExcecaoEncontrada(String.format("(Code %s) Erro não previsto", String.valueOf(erro)));
                            }
                            return "";
                        } else {
                            // On acceptance a key sector,cup,accession is built from the stored
                            // request. Sector and cup are padded to two characters with '0', and
                            // the accession is cut to 14 characters when its trimmed form is
                            // longer.
                            String acession = fields.remove(0);
                            StringBuilder rack = new StringBuilder();
                            rack.append(StringUtil.preencheString(ultimaRequisicao.getSector(), 2, '0', 1));
                            rack.append(",");
                            rack.append(StringUtil.preencheString(ultimaRequisicao.getCup(), 2, '0', 1));
                            rack.append(",");
                            if (acession.trim().length() > 14) {
                                acession = acession.substring(0, 14);
                            }
                            rack.append(acession);
                            // Every exam of the request gets a new situation: 3 when the request
                            // was at situation 2 when it was sent, otherwise 1. Curve requests
                            // store no rack key.
                            for (String e : ultimaRequisicao.getExames()) {
                                atualizarSituacaoExame(st, ultimaRequisicao.getFil_codigo(), ultimaRequisicao.getReq_codigo(),
                                    ultimaRequisicao.getRec_codigo(), e, ultimaRequisicao.getMco_codigo(), ultimaRequisicao.getInt_codigo(),
                                    (!ultimaRequisicao.isCurva() ? rack.toString() : null),
                                    (ultimaRequisicao.getSituacao() == 2 ? 3 : 1), ultimaRequisicao.isCurva());
                            }
                            Conexao.arquivaSQL();
                            // confirmacaoHostQuery follows the queue, so the next EOT sends queued
                            // rows only while some remain.
                            if (!requisicoesQuery.isEmpty()) {
                                confirmacaoHostQuery = true;
                            } else {
                                confirmacaoHostQuery = false;
                            }
                        }
                    }
                } else if ((stream == 701) && (function == 6)) {
                    // 701/6 lists the sample ids the instrument asks orders for. responderRequest
                    // queues the matching rows, which are sent after the next EOT and 0x06.
                    responderRequest(fields);
                } else if ((stream == 702) && (function == 3)) {

                    @SuppressWarnings("unused")
                    String erro = fields.remove(0);
                    @SuppressWarnings("unused")
                    String qtd = fields.remove(0);
                    String acession = fields.remove(0);
                    @SuppressWarnings("unused")
					String status = fields.remove(0);
                    String sector = fields.remove(0);
                    String cup = fields.remove(0);
                    String sampleId = fields.remove(0).trim();
                    String emi_alternativo = fields.remove(0).trim();
                    @SuppressWarnings("unused")
					String dataHora = fields.remove(0);
                    @SuppressWarnings("unused")
					String sample_id = fields.remove(0);
                    @SuppressWarnings("unused")
					String sample_alternativo = fields.remove(0);
                    @SuppressWarnings("unused")
					String limitRef = fields.remove(0);
                    String resultado = fields.remove(0);
                    @SuppressWarnings("unused")
					String operador = fields.remove(0);
                    @SuppressWarnings("unused")
					String limiteCritico = fields.remove(0);
                    @SuppressWarnings("unused")
					String alarmes = fields.remove(0);
                    @SuppressWarnings("unused")
					String pathOlogico = fields.remove(0);
                    @SuppressWarnings("unused")
					String sinaisReacao = fields.remove(0);
                    @SuppressWarnings("unused")
					String faixaDiluircao = fields.remove(0);
                    @SuppressWarnings("unused")
					String flags = fields.remove(0);
                    @SuppressWarnings("unused")
					String rfm = fields.remove(0);
                    @SuppressWarnings("unused")
					String regra = fields.remove(0);
                    @SuppressWarnings("unused")
					String uo = fields.remove(0);
                    fields.remove(0);

                    String req_codigo = "";
                    String fil_codigo = "";
                    String rec_codigo = "";

                    // The request is looked up first by a sector,cup,accession key, here taken
                    // from the raw fields without padding or truncation. If that fails, the sample
                    // id is used.
                    String rack = sector + "," + cup + "," + acession;
                    req_codigo = getRequisicaoRack(rack);

                    if (Funcoes.textoVazio(req_codigo)) {
                        req_codigo = sampleId;
                    }

                    // The code must be exactly as long as the filial, requisição and tubo digit
                    // counts added together. Example with 2, 7 and 3 configured: a 12-character
                    // code passes and an 11-character one is rejected.
                    if (Funcoes.textoVazio(req_codigo) || (req_codigo.length() != (ParametrosGerais.getDigitosTuboFilial()
                        + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()))) {
                        fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + req_codigo);
                        return "Resultados recebidos para requisição inválida ou não interfaceada: " + req_codigo;
                    }

                    DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);

                    // Without a label descriptor the code is split by position. With 2, 7 and 3
                    // digits, "011234567002" gives filial "01", tube "002" and request "1234567".
                    // With a descriptor, its parts go through Funcoes.preencheZero with the
                    // configured widths.
                    if (descritorCodigoEtiqueta == null) {
                        fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                        rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
                        req_codigo = req_codigo.substring(0, req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
                    } else {
                        fil_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                        req_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getRequisicao(),
                            ParametrosGerais.getDigitosTuboRequisicao());
                        rec_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                    }

                    String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo,emi_alternativo);
                    if (int_codigo == null) {
                        fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição "
                            + fil_codigo + " " + req_codigo + " " + rec_codigo);
                        return "Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " "
                            + req_codigo + " " + rec_codigo;
                    }

                    // A missing LIS exam code is reported but does not return. The frame still
                    // reaches Conexao.arquivaSQL and the table refresh.
                    ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
                    if (exame == null) {
                        fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo
                            + " " + req_codigo + " " + rec_codigo);
                    } else {

                        Map<String, Object> dados = new HashMap<String, Object>();

                        // A situation below 3 stores the value as the first result, and 3 or above
                        // stores it as a repeat. The value is normalised by arrumaValor first.
                        int sit = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);

                        String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
                        dados.put(campo, arrumaValor(resultado, fil_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo));
                        atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(),
                            int_codigo, dados);
                    }
                }
                // Reached by every frame with at least one field that did not return early,
                // unknown stream/function pairs included.
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            }

        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            return "Erro ao realizar parse de dados recebidos do equipamento";
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return "Erro ao realizar parse de dados recebidos do equipamento";
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return "";
    }

    /**
     * Turns each sample id of a 701/6 frame into a queued tab row. hostQuery is set as soon as the
     * list has any entry, even if every id is then skipped. Ids are skipped if blank, of the wrong
     * length, not found, or if their filial, interface or material code is not numeric; every skip
     * except a blank id is reported.
     */
    private void responderRequest(List<String> fields) throws IOException, SQLException {
        for (String field : fields) {
            this.hostQuery = true;

            String sampleId = field.trim();
            if (Funcoes.textoVazio(sampleId))
                continue;
            int tamConf = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
            if (sampleId.length() != tamConf) {
                fireExcecaoEncontrada(String.format(
                    "Solicitação recebida do aparelho para requisição inválida ou não interfaceada: %s tamanho recebido: %s Tamanho conf.: %s ",
                    sampleId, String.valueOf(sampleId.length()), String.valueOf(tamConf)));
                continue;
            }
            // The id is split as in parse: by position when there is no descriptor, otherwise from
            // the descriptor's parts.
            DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(sampleId);

            String fil_codigo = "";
            String req_codigo = "";
            String rec_codigo = "";

            if (descritorCodigoEtiqueta == null) {
                fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
                rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
                req_codigo = req_codigo.substring(0, req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
            } else {
                fil_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                req_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                rec_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }

            // Columns are found by title in the ABA_NAOENVIADOS tab, and the row from
            // getRequisicaoAba is indexed by those same columns.
            PanelAbaAbstrata aba = getAba(ABA_NAOENVIADOS);
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo);
            if (req == null) {
                fireExcecaoEncontrada(String.format("Solicitação recebida do aparelho não localizada ou não interfaceada: %s", sampleId));
                continue;
            }

            String exa_codigo = ((String) req[aba.getColIndice("Exame")]).trim();
            String int_codigo = ((String) req[aba.getColIndice("Interface")]);
            String mco_codigo = ((String) req[aba.getColIndice("Cód. Mat.")]);

            if (!Funcoes.isNumeric(fil_codigo)) {
                fireExcecaoEncontrada(String.format("Codigo da filial não numérico: %s", sampleId));
                continue;
            }
            if (!Funcoes.isNumeric(int_codigo)) {
                fireExcecaoEncontrada(String.format("Código da interface não é numérico: %s", sampleId));
                continue;
            }
            if (!Funcoes.isNumeric(mco_codigo)) {
                fireExcecaoEncontrada(String.format("Código do material não é numérico: %s", sampleId));
                continue;
            }

            // For a curve exam the row's Tubo becomes the tube from the sample id, and the old
            // value is kept in tuboPai. The order frame then carries the queried tube, while
            // ultimaRequisicao records tuboPai.
            if (BDUtil.isExameCurva(fil_codigo, int_codigo, exa_codigo, mco_codigo)) {
                tuboPai = ((String) req[aba.getColIndice("Tubo")]);
                req[aba.getColIndice("Tubo")] = rec_codigo;
                this.curva = true;
            }
            // Cod. Apoiado keeps the exact id the instrument sent, so enviarRequisicao looks up
            // the label descriptor from that same id.
            req[aba.getColIndice("Cod. Apoiado")] = sampleId;
            this.requisicoesQuery.add(req);
        }
        // Only set here. parse's 701/2 branch clears it once the queue is empty.
        if (!this.requisicoesQuery.isEmpty()) {
            this.confirmacaoHostQuery = true;
        }
    }

    /**
     * Sends one queued row as an order frame. Filial and request come from the leading digits of
     * the Código column, or of Multiguia when Código is blank. Tube, exams, patient data and
     * material come from their own columns. Position "00,00" gives sector and cup 00, and a blank
     * Exame column sends nothing.
     */
    private void enviaRequisicaoQuery(Object[] req) {

        PanelAbaAbstrata aba = getAba(ABA_NAOENVIADOS);
        int colExame = aba.getColIndice("Exame");
        String tmp = ((String) req[aba.getColIndice("Código")]);

        if (Funcoes.textoVazio(tmp)) {
            tmp = ((String) req[aba.getColIndice("Multiguia")]);
        }

        String fil_codigo = tmp.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String req_codigo = tmp.substring(ParametrosGerais.getDigitosTuboFilial(),
            ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = ((String) req[aba.getColIndice("Tubo")]);
        String exames = ((String) req[aba.getColIndice("Exame")]);
        String pac_nome = ((String) req[aba.getColIndice("Paciente")]);
        String pac_sexo = ((String) req[aba.getColIndice("S")]);
        String pac_idade = ((String) req[aba.getColIndice("Ide")]);
        String int_codigo = ((String) req[aba.getColIndice("Interface")]);
        String data = ((String) req[aba.getColIndice("Data")]);
        String hora = ((String) req[aba.getColIndice("Hora")]);
        String mco_codigo = ((String) req[aba.getColIndice("Cód. Mat.")]);
        String cod_apoiado = ((String) req[aba.getColIndice("Cod. Apoiado")]);


        // Rows queued by responderRequest always have a non-blank Cod. Apoiado, so they take the
        // second call, which passes it as codigoApoiado.
        if (!Funcoes.textoVazio(exames)) {
            if (Funcoes.textoVazio(cod_apoiado)) {
                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "00,00", null, fil_codigo, int_codigo,
                    req_codigo, mco_codigo, rec_codigo, exames, "N");
            } else {
                HashMap<String, String> maps = new HashMap<>();
                maps.put("codigoApoiado", cod_apoiado);
                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "00,00", null, fil_codigo, int_codigo,
                    req_codigo, mco_codigo, rec_codigo, exames, "N", maps);
            }
        }
    }

    /**
     * Picks the first row, from the top, that has a rack value and a Sit equal, ignoring case, to
     * SIT_NAO_ENVIADO or SIT_A_REPETIR, and hands it to aba.transmiteExames. One row per call.
     * With no Sit column, every row with a rack counts as SIT_NAO_ENVIADO. When no row qualifies,
     * the rack transmission closes with EOT.
     */
    private void enviarProximaRequisicao(PanelAbaAbstrata aba) {

        if (aba == null) {
            return;
        }

        int colRack = aba.getColIndice("Rack");
        int colExames = aba.getColIndice("Exame");
        int colSituacao = aba.getColIndice("Sit");

        for (int i = 0; i < aba.getRowCount(); i++) {

            String rack = (String) aba.getValueAt(i, colRack);
            String situacao = (colSituacao == -1 ? PanelAbaAbstrata.SIT_NAO_ENVIADO : (String) aba.getValueAt(i, colSituacao));

            if ((!Funcoes.textoVazio(rack)
                && (situacao.equalsIgnoreCase(PanelAbaAbstrata.SIT_NAO_ENVIADO) || situacao.equalsIgnoreCase(PanelAbaAbstrata.SIT_A_REPETIR)))) {
                String exames = (String) aba.getValueAt(i, colExames);
                aba.transmiteExames(i, exames);
                return;
            }
        }

        try {

            rackIniciada = false;
            inicioRack = false;
            getPortaCOM().write(String.valueOf((char) 0x04));

        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Without extra parameters, the code used for the label descriptor is built from filial,
     * request and tube.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
        String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames,
        String acao) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo,
            mco_codigo, rec_codigo, exames, acao, null);
    }

    /**
     * Builds and writes one order frame and records it in ultimaRequisicao. Action "C" sends
     * nothing and returns "". Failures are logged, followed by Conexao.anulaSQL, and returned as
     * error text instead of thrown.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
        String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames,
        String acao, HashMap<String, String> mapaParametros) {

        Statement st = null;
        try {
            @SuppressWarnings("unused")
            AbstractInterfaceamento equipamento = this.equipamento;
            if ((acao.equalsIgnoreCase("C"))) {
                return "";
            }
            // Exam codes are split on single spaces. split drops trailing empty strings but keeps
            // the empty ones that doubled spaces leave between codes.
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);



            st = Conexao.getStatement();

            // One word gives only a last name, and nome stays null. Two words give first and last
            // names. Three add the second word's initial as the middle. Four or more add the
            // initials of the second and third words. Example: "ANA MARIA DE SOUZA" gives ANA,
            // SOUZA and "MD".
            String short_name = StringUtil.removerAcentos(pac_nome).replaceAll("  ", " ");
            String nome = null;
            String nomeDoMeio = "";
            String ultimoNome = short_name;

            // indexOf returns 0 for a leading space, so such a name is handled as a single word.
            if (short_name.indexOf(" ") > 0) {
                String[] names = short_name.split(" ");
                nome = names[0];
                if (names.length <= 2) {
                    ultimoNome = names[1];
                } else {
                    ultimoNome = names[names.length - 1];
                    if (names.length > 3) {
                        nomeDoMeio = String.format("%s%s", names[1].substring(0, 1), names[2].substring(0, 1));
                    } else {
                        nomeDoMeio = names[1].substring(0, 1);
                    }
                }
            }


            
            // Only the third element, the birth date, reaches the frame. It is formatted as
            // ddMMyy, or six spaces when blank.
            String[] tmp = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
            String idade = tmp[0];
            String tipoIdade = tmp[1];
            
            
            String dataNasc = tmp[2];

            if (!Funcoes.textoVazio(dataNasc)) {
                dataNasc = Funcoes.formataData("ddMMyy", dataNasc);
            } else {
                dataNasc = StringUtil.repeteCaractere(' ', 6);
            }

            // Exams are expanded by ExamesUtil.desmembrarExames, merged with the tube's other
            // expanded exams, and mapped to alternative codes. Nulls, blank names and repeats, as
            // judged by ExameMaterial.equals, are dropped before counting.
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);

            ExameMaterial[] outros = BDUtil.getExameDesmembradosTubo(fil_codigo, req_codigo, rec_codigo, int_codigo, mco_codigo);

            exa_lista = examesTubo(exa_lista, outros);

            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);

            ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();
            for (ExameMaterial e : alternativos) {
                if (e != null && !Funcoes.textoVazio(e.getNomeExame()) && !temporario.contains(e))
                    temporario.add(e);
            }

            alternativos = new ExameMaterial[temporario.size()];
            for (int i = 0; i < temporario.size(); i++) {
                alternativos[i] = temporario.get(i);
            }

            // rackposition is "sector,cup" or "sector,cup,...". A value with no comma makes
            // substring throw, and no frame is sent.
            String sector = rackposition.substring(0, rackposition.indexOf(","));
            rackposition = rackposition.substring(rackposition.indexOf(",") + 1);

            String cup;

            if (rackposition.indexOf(",") > 0) {
                cup = rackposition.substring(0, rackposition.indexOf(","));
            } else {
                cup = rackposition;
            }

            sector = StringUtil.preencheString(sector, 2, '0', 1);
            cup = StringUtil.preencheString(cup, 2, '0', 1);

            StringBuilder codigo = new StringBuilder();

            String codigoBarras = "";

            // codigoApoiado only changes which code is looked up as a label descriptor. The code
            // in the frame is still built from filial, request and tube; when a descriptor is
            // found, its filialApoio, or its filial if that is null, replaces the filial.
            if (mapaParametros != null && (mapaParametros.get("codigoApoiado") != null)) {
                codigoBarras = mapaParametros.get("codigoApoiado");
            } else {
                codigoBarras = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial())
                    + Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao())
                    + Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            }
            DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(codigoBarras);

            if (descritorCodigoEtiqueta != null) {
                codigo.append(StringUtil.preencheString(
                    (descritorCodigoEtiqueta.getFilialApoio() != null ? descritorCodigoEtiqueta.getFilialApoio()
                        : descritorCodigoEtiqueta.getFilial()), ParametrosGerais.getDigitosTuboFilial(), '0', 1));
            } else {
                codigo.append(StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1));
            }
            codigo.append(StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1));
            codigo.append(StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1));

            // Layout: "[00,701,01," then sector, cup and "1,RO,SE,". Fixed-width fields follow:
            // code, blanks, names, current date and time, birth date, sex and more blanks. Then a
            // three-digit count of alternative exams, one "name,0" pair per exam, "]", the
            // checksum and LINE.
            StringBuilder msg = new StringBuilder();
            msg.append(getMsgStart()).append("00,").append("701,").append("01,");

            msg.append(sector).append(",");
            msg.append(cup).append(",");

            msg.append("1,").append("RO,").append("SE,");
            // formataTamanho fixes the width at 11: a longer code is cut and a shorter one padded
            // with spaces.
            msg.append(formataTamanho(codigo.toString(), 11)).append(",");

            msg.append(StringUtil.repeteCaractere(' ', 20)).append(",");

            msg.append(StringUtil.repeteCaractere(' ', 25)).append(",");
            msg.append(StringUtil.repeteCaractere(' ', 25)).append(",");

            msg.append(formataTamanho(ultimoNome, 18)).append(",");
            msg.append(formataTamanho(nome, 15)).append(",");
            msg.append(formataTamanho(nomeDoMeio, 1)).append(",");

            msg.append(formataTamanho("", 12)).append(",");

            msg.append(formataTamanho("", 18)).append(",");

            msg.append(Funcoes.formataData("ddMMyy", new Date())).append(",");
            msg.append(Funcoes.formataData("hhmm", new Date())).append(",");

            msg.append(formataTamanho("", 20)).append(",");

            msg.append(formataTamanho("", 3)).append(",");

            msg.append(" ").append(",");

            msg.append(dataNasc).append(",");

            msg.append(pac_sexo).append(",");

            msg.append(formataTamanho("", 25)).append(",");

            msg.append(formataTamanho("", 7)).append(",");

            msg.append(formataTamanho("", 4)).append(",");

            msg.append(formataTamanho("", 4)).append(",");

            msg.append(formataTamanho("", 6)).append(",");

            // The count is taken from the deduplicated alternatives, so it matches the number of
            // pairs written after it. Each name is padded to 4 characters.
            msg.append(StringUtil.preencheString(Integer.toString(alternativos.length), 3, '0', 1)).append(",");

            for (int i = 0; i < alternativos.length; i++) {
                if (i > 0) {
                    msg.append(",");
                }
                ExameMaterial temp = alternativos[i];
                msg.append(StringUtil.preencheString(temp.getNomeExame(), 4, ' ', 0)).append(",0");
            }
            msg.append("]");

            // The checksum covers everything from '[' to ']', both included.
            msg.append(getChecksumMod256(msg.toString()));
            msg.append(LINE);

            // The stored situation is read for the first exam code only, and the 701/2
            // confirmation uses it for all of them.
            String[] exas = exames.split(" ", 0);
            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exas[0], mco_codigo, rec_codigo);

            // tuboPai is recorded for this frame only and cleared right after, together with
            // curva.
            String tubo = rec_codigo;
            if (this.curva && !Funcoes.textoVazio(tuboPai)) {
                tubo = tuboPai;
            }
            ultimaRequisicao = new Requisicao(fil_codigo, req_codigo, tubo, mco_codigo, int_codigo, exas, sector, cup, situacao,
                this.curva);
            this.curva = false;
            tuboPai = null;
            // ultimaRequisicao, ultimoFrame and countTx are set before the write, so both a
            // confirmation and a NAK refer to exactly this frame.
            ultimoFrame = msg.toString();
            countTx = 0;

            getPortaCOM().write(msg.toString());

            return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Returns exa_lista in order, followed by each entry of outros whose exam and material pair is
     * not already in exa_lista. Entries of outros are not compared with one another, so repeats
     * among them pass through.
     */
    private ExameMaterial[] examesTubo(ExameMaterial[] exa_lista, ExameMaterial[] outros) {
        ArrayList<ExameMaterial> nova_lista = new ArrayList<ExameMaterial>();
        for (ExameMaterial ex : exa_lista) {
            nova_lista.add(ex);
        }
        for (ExameMaterial exm : outros) {
            String exa_codigo = exm.getString();
            String mco_codigo = exm.getCodigo().toString();
            boolean enc = false;

            for (ExameMaterial ex : exa_lista) {
                if (exa_codigo.equals(ex.getString()) && mco_codigo.equals(ex.getCodigo().toString())) {
                    enc = true;
                    break;
                }
            }

            if (!enc) {
                nova_lista.add(exm);
            }
        }
        return nova_lista.toArray(new ExameMaterial[nova_lista.size()]);
    }

    /**
     * Pads with spaces and cuts to exactly tam characters: ("ANA", 5) gives "ANA  " and ("SOUZA",
     * 3) gives "SOU".
     */
    private String formataTamanho(String texto, int tam) {
        return String.format("%s%s", texto, StringUtil.repeteCaractere(' ', tam)).substring(0, tam);
    }

    /**
     * Both methods lock the listener, the same lock ThreadRecebimento holds around its list, so
     * adding and removing never interleave.
     */
    private synchronized void addListaRecebimento(String message) {
        this.threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * A new thread is made whenever the current one is not alive or has marked itself finished.
     * This also covers the first call, whose thread was never started. Pending messages are copied
     * over so none is lost.
     */
    private synchronized void restartThreadRecebimento() {
        if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive()
            || threadRecebimento.finalizada) {
            // uma thread já finalizada não pode ser reiniciada: cria outra com as mensagens pendentes
            if ((threadRecebimento != null) && (!threadRecebimento.isAlive() || threadRecebimento.finalizada)) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }
            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }
    }

    /**
     * Processes queued frames one at a time and waits 450 ms after each. Parsing happens outside
     * the lock, so database work never blocks new frames from being queued.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        /**
         * Set under the listener's lock when the list is found empty. The thread then exits, so
         * restartThreadRecebimento must start a new one for any later frame.
         */
        private boolean finalizada = false;

        private boolean temMensagem() {
            synchronized (InterfaceListener.this) {
                this.finalizada = this.listaRecebimento.isEmpty();
                return !this.finalizada;
            }
        }

        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public void addListaRecebimento(String message) {
            this.listaRecebimento.add(message);
        }

        public void addListaRecebimentos(ArrayList<String> messages) {
            this.listaRecebimento.addAll(messages);
        }

        @Override
        public void run() {
            try {
                while (temMensagem()) {
                    String message;
                    synchronized (InterfaceListener.this) {
                        message = this.listaRecebimento.remove(0);
                    }
                    // parse as written here never returns null, so every frame produces a message,
                    // an empty one on success.
                    String resultado = parse(message);
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    sleep(450);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Checksum do frame: complemento de 256 da soma dos bytes, em dois dígitos hexadecimais
    private String getChecksumMod256(String s) {
        int sum = 0;

        for (int i = 0; i < s.length(); i++) {
            // Each char is cast to a signed byte, so characters above 127 add negative values.
            byte b = (byte) s.charAt(i);
            sum += b;
        }
        // 256 minus the sum mod 256, keeping the last two hex digits. Sum 300 gives 44, then 212,
        // "D4". A multiple of 256 gives 256, "100", kept as "00". Sum -10 gives 266, "10A", kept
        // as "0A".
        String checksum = Integer.toHexString(256 - sum % 256).toUpperCase();
        checksum = StringUtil.preencheString(checksum, 2, '0', 1);
        return checksum.substring(checksum.length() - 2);
    }

    /**
     * A trailing or leading dot gets a 0 added. The mask then has 8 minus the count of characters
     * before the dot as decimals: "12.5" gets mask 0.000000. No dot, or 8 or more characters
     * before it, gives mask 0. Numeric values are formatted, rounded and get a comma; other values
     * come back with only the dot fixes.
     */
    private String arrumaValor(String valor, String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo) {
        if (valor.endsWith(".")) {
            valor = valor + "0";
        }
        if (valor.startsWith(".")) {
            valor = "0" + valor;
        }
        int idxVirgula = valor.indexOf(".");
        String mask = "0";
        if ((idxVirgula >= 0) && (idxVirgula < 8)) {
            mask = "0." + StringUtil.preencheString("", 8 - idxVirgula, '0', 1);
        }
        if (Funcoes.isNumeric(valor)) {
            Double d = Double.valueOf(valor);
            valor = Funcoes.formataDecimal(mask, d.doubleValue());
            valor = arrendondaValor(valor, fil_codigo, exa_codigo, mco_codigo, int_codigo);
            valor = valor.replaceAll("\\.", ",");
        }
        return valor;
    }

    /**
     * Test helper: builds a 702/3 frame around a typed sample id and parses it on the calling
     * thread after equipamento.arruma.
     */
    private void resultado() {
        StringBuilder tmp = new StringBuilder();
        String amostra1 = JOptionPane.showInputDialog("Informe o Id da amostra?");
        String amostra2 = "010001116242";
        String amostra3 = "010001116243";
        String amostra4 = "010001116244";
        tmp.setLength(0);

        tmp.append("[[SP]0,702,03,110213,163951,18196,[SP][SP][SP][SP][SP][SP]163,41,[SP]1,").append(amostra1).append(",1");
        tmp.append("[SP][SP][SP],###,######,75,[SP]1,[SP][SP][SP][SP][SP][SP][SP]32.5,#########,2,0,[SP]0,");
        tmp.append("NA,NR,NA,0,NA,86.339676,[SP][SP][SP][SP][SP][SP][SP][SP][SP],NO,NO,NO,NO,NO,NO,NO,NO,NO,NO,NO,NO,NO,NO,NO,NO,1.0000,NR,####################]B2[LINE]");

        parse(equipamento.arruma(tmp.toString()));
    }

    /**
     * Test helper: parses a 701/6 frame for a typed sample id, then feeds EOT and 0x06 as if the
     * instrument had sent them. When a row was queued, EOT_SOH and then that row's order frame are
     * written to the real port.
     */
    private void query() {
        StringBuilder tmp = new StringBuilder();
        String amostra1 = JOptionPane.showInputDialog("Informe o Id da amostra?");
        String amostra2 = "[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]";
        String amostra3 = "[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]";
        String amostra4 = "[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]";
        tmp.setLength(0);

        tmp.append("[[SP]0,701,06,").append(amostra1).append(",").append(amostra2).append(",").append(amostra3).append(",").append(amostra4)
            .append("[SP]");
        tmp.append(",[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP],[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]");
        tmp.append(",[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP],[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]]B2[LINE]");


        parse(equipamento.arruma(tmp.toString()));

        handShakeCharReceived((char) 0x04);
        handShakeCharReceived((char) 0x06);
    }

    private void confirmacaoOK() {
        StringBuilder tmp = new StringBuilder();
        tmp.setLength(0);
        tmp.append("[[SP]0,701,02,[SP]0,[SP][SP][SP][SP]0,[SP]0,[SP]0,7000011162;]EF[LINE]");
    }

    /**
     * Lets the operator pick one of three test actions. Closing the dialog returns -1, which runs
     * none.
     */
    @Override
    public void teste() {


        StringBuilder tmp = new StringBuilder();
        String amostra1 = "010001116241";
        String amostra2 = "010001116242";
        String amostra3 = "010001116243";
        String amostra4 = "010001116244";
        tmp.setLength(0);

        tmp.append("[[SP]0,701,06,").append(amostra1).append(",").append(amostra2).append(",").append(amostra3).append(",").append(amostra4)
            .append("[SP]");
        tmp.append(",[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP],[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]");
        tmp.append(",[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP],[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]]B2[LINE]");


        tmp.setLength(0);

        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", 0, 0,
            null, new String[]{"Query", "Confirmação envio", "Resultado"}, null);

        if (op == 0) {
            query();
        } else if (op == 1) {
            confirmacaoOK();
        } else if (op == 2) {
            resultado();
        }
    }

    /**
     * Snapshot of the last order frame sent, read by parse's 701/2 branch. rec_codigo holds
     * tuboPai for curve queries, and situacao holds the first exam's situation at send time.
     */
    class Requisicao {

        private String fil_codigo;
        private String req_codigo;
        private String rec_codigo;
        private String int_codigo;
        private String mco_codigo;
        private String[] exames;
        private String sector;
        private String cup;
        private int situacao;
        private boolean curva;

        public Requisicao(String fil_codigo, String req_codigo, String rec_codigo, String mco_codigo, String int_codigo, String[] exames,
            String sector, String cup, int situacao, boolean curva) {
            this.fil_codigo = fil_codigo;
            this.req_codigo = req_codigo;
            this.rec_codigo = rec_codigo;
            this.mco_codigo = mco_codigo;
            this.int_codigo = int_codigo;
            this.exames = exames;
            this.sector = sector;
            this.cup = cup;
            this.situacao = situacao;
            this.curva = curva;
        }

        public String getFil_codigo() {
            return fil_codigo;
        }

        public String getReq_codigo() {
            return req_codigo;
        }

        public String getRec_codigo() {
            return rec_codigo;
        }

        public String getInt_codigo() {
            return int_codigo;
        }

        public String getMco_codigo() {
            return mco_codigo;
        }

        public String[] getExames() {
            return exames;
        }

        public String getSector() {
            return sector;
        }

        public String getCup() {
            return cup;
        }

        public int getSituacao() {
            return situacao;
        }

        public boolean isCurva() {
            return curva;
        }

    }
}
