/*
 * Drives a serial link to a laboratory analyzer: it turns requisitions into worklist frames, sends
 * them under an STX/ACK handshake, asks for result reports and writes the returned results into
 * the database. To send, enviarRequisicao or addRequisicaoLote queue Mensagem frames in frames and
 * write STX. Each ACK from the device makes enviarProximoFrame write the next queued frame. A "Y"
 * reply ends the exchange in encerrarTransmissao, which updates exam situations, while an "N"
 * reply reports a refusal. Incoming text ending in EOT is queued on a ThreadRecebimento worker,
 * which runs parse on each message in order, checks the mod-256 checksum and maps each 4-character
 * alternate code back to a LIS exam. The request fields (fil_codigo, req_codigo, pac_exames, acao
 * and the rest) are state shared by sending and closing, and a 60-second timer polls for the next
 * report while the link is quiet.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cb350i;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    /**
     * Key under which parseFields stores the map of alternate code to raw result text; it must
     * equal the literal "exames" that parseFields uses when it fills the map.
     */
    private static final String LISTA_EXAMES = "exames";

    /**
     * Timeout in milliseconds passed to setTX for each send and to setRX each time received data
     * restarts the wait for the next frame.
     */
    private final static int EQUIP_TIMEOUT = 15000;

    /**
     * encerrarTransmissao updates exam situations only while tx_counter is below this value;
     * caracterNaoEsperado sets tx_counter to it so that a refused send skips those updates.
     */
    private final static int MAX_TENTATIVAS = 2;

    private static final int TIPO_REQ_NOVO = 0;

    private static final int TIPO_REQ_REPETICAO = 1;

    /**
     * Key for the tube label (filial + requisition + tube digits) that parseFields cuts from the
     * start of a result message and parse reads back.
     */
    private static final String PATIENT_CODE = "PATIENTCODE";

    private static final String PATIENT_NAME = "PATIENTNAME";

    private static final String PATIENT_SURNAME = "PATIENTSURNAME";

    private static final String PATIENT_LIST_TYPE = "PATIENTLISTTYPE";

    private static final String PATIENT_GROUP = "PATIENTGROUP";

    private static final String PATIENT_TYPE = "PATIENTTYPE";

    private static final String PATIENT_NOTE = "PATIENTNOTE";

    private static final String PATIENT_IS_CONTROL = "PATIENTISCONTROL";

    private static final String PATIENT_CLONE = "PATIENTCLONE";

    private static final String PATIENT_CUP_POSITION = "PATIENTCUPPOSITION";

    private static final String PATIENT_NUMBER_TEST = "PATIENTNUMBERTEST";

    private static final String PATIENT_TO_REPEAT = "PATIENTTOREPEAT";

    private static final String CHECKSUM = "CHECKSUM";

    private List<String> camposExame;

    private static final String ANALYSES_CODE = "ANALYSESCODE";

    private static final String ANALYSE_NAME = "ANALYSENAME";

    private static final String ANALYSE_TYPE = "ANALYSETYPE";

    private static final String ANALYSE_CONCENTRATION1 = "ANALYSECONCENTRATION1";

    private static final String ANALYSE_CONCENTRATION2 = "ANALYSECONCENTRATION2";

    private static final String ANALYSE_FLAG1 = "ANALYSEFLAG1";

    private static final String ANALYSE_FLAG2 = "ANALYSEFLAG2";

    private static final String ANALYSE_MINVALUE = "ANALYSEMINVALUE";

    private static final String ANALYSE_MAXVALUE = "ANALYSEMAXVALUE";

    private static final String ANALYSE_SUM1 = "ANALYSESUM1";

    private static final String ANALYSE_SUM2 = "ANALYSESUM2";

    private static final String ANALYSE_SUMFACTOR = "ANALYSESUMFACTOR";

    private static final String ANALYSES_2RESULT = "ANALYSES2RESULT";

    private static final String ANALYSE_SERUM = "ANALYSESERUM";

    private static final String ANALYSE_URINE24H = "ANALYSEURINE24H";

    private static final char TAB = (char) 9;

    public static final char VTAB = 11;

    /**
     * ASCII handshake codes: STX opens an exchange, ACK releases the next queued frame, NAK drops
     * a pending report request, and EOT ends every frame in both directions.
     */
    private static final char ACK = (char) 6;

    private static final char NAK = (char) 21;

    private static final char EOT = (char) 4;

    private static final char STX = (char) 2;

    private static final char NUL = (char) 0;

    /**
     * Número total de tubos disponíveis no rack do equipamento
     */
    public static final int QTDE_EXAMES_TOTAL_RACK = 52;

    /**
     * Número máximo de exames interfaceados que podem ser enviados para o equipamento ao mesmo tempo
     */
    public static final int QTDE_EXAMES_ENVIO_RACK = 52;

    /**
     * Patient code of the last parsed result message, kept in a field so the catch block in parse
     * can still name it in its error text.
     */
    private String ultimaRequisicao = "";

    /**
     * Refusal code to message text, filled in the constructor and read by envioRecusado.
     */
    private Map<Integer, String> msgErros;

    /**
     * Worker that parses received messages one after another; restartThreadRecebimento replaces it
     * once it has ended or decided to end.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    /**
     * Request fields shared between sending and closing: enviarRequisicao sets them,
     * enviarProximoFrame and enviarLote overwrite them from each data frame, and
     * encerrarTransmissao reads them to update the exams that were sent.
     */
    String int_codigo;

    String fil_codigo;

    String req_codigo;

    String mco_codigo;

    String rec_codigo;

    String pac_nome;

    String pac_exames;

    String pac_sexo;

    String req_idade;

    String req_data;

    String req_hora;

    String acao;

    /**
     * Reset to 0 before each send; only caracterNaoEsperado raises it, straight to MAX_TENTATIVAS.
     */
    int tx_counter = 0;

    /**
     * Frame most recently taken from the queue and written by enviarProximoFrame.
     */
    Mensagem ultimoFrame;

    /**
     * Outgoing queue; each ACK writes its head, so frames go out in the order they were added.
     */
    List<Mensagem> frames = new ArrayList<Mensagem>();

    /**
     * True from buscarResultados until the request frame is written or a NAK arrives; it lets the
     * timer re-send a report request that was never acknowledged even though frames is not empty.
     */
    private boolean solicitadoResultado = false;

    /**
     * Polls for the next report every 60 s, but only when the port is open, neither sending nor
     * receiving, and no worklist frame is queued. Started in the constructor and stopped in encerrar.
     */
    private Timer timerResultados = new Timer(60000, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Polls only when no worklist frame is waiting, or when the waiting frame is an
            // unacknowledged report request; buscarResultados clears the queue first, so a re-poll
            // replaces the old request instead of stacking a second one.
            if ((getPortaCOM() != null) && !isTX() && !isRX() && (solicitadoResultado || frames.isEmpty())) {
                try {
                    buscarResultados("R");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    });

    /**
     * Fills the refusal-code table, starts the polling timer at once and lists the exam field keys
     * in their message order.
     */
    public InterfaceListener() {
        msgErros = new HashMap<Integer, String>();
        msgErros.put(1, "Erro de Check-Sum");
        msgErros.put(2, "Comando Desconhecido");
        msgErros.put(3, "Erro no campo \"Rotina / STAT\"");
        msgErros.put(4, "Erro no campo \"Soro / Urina\"");
        msgErros.put(5, "Erro no campo \"Clone Yes / No\"");
        msgErros.put(6, "Erro na posição do soro");
        msgErros.put(7, "Erro no campo \"Número de testes\"");
        msgErros.put(8, "Número do teste errado");
        msgErros.put(9, "Posição já em execução");
        msgErros.put(10, "Clonagem impossível");
        msgErros.put(11, "Código repetido");
        msgErros.put(12, "Uma análise ou mais não presentes no analisador ");
        msgErros.put(13, "Uma análise ou mais não presentes no prato atual");
        msgErros.put(14, "Demasiadas análises para o paciente");
        timerResultados.start();
        camposExame = new ArrayList<String>();
        camposExame.add(ANALYSES_CODE);
        camposExame.add(ANALYSE_NAME);
        camposExame.add(ANALYSE_TYPE);
        camposExame.add(ANALYSE_CONCENTRATION1);
        camposExame.add(ANALYSE_CONCENTRATION2);
        camposExame.add(ANALYSE_FLAG1);
        camposExame.add(ANALYSE_FLAG2);
        camposExame.add(ANALYSE_MINVALUE);
        camposExame.add(ANALYSE_MAXVALUE);
        camposExame.add(ANALYSE_SUM1);
        camposExame.add(ANALYSE_SUM2);
        camposExame.add(ANALYSE_SUMFACTOR);
        camposExame.add(ANALYSES_2RESULT);
        camposExame.add(ANALYSE_SERUM);
        camposExame.add(ANALYSE_URINE24H);
    }

    public String getErroTraduzido(String erro) {
        return erro;
    }

    @Override
    public String getMsgEnd() {
        // Every frame ends with EOT: dataChanged uses it to cut complete messages from the input,
        // and montaMensagemEnvio and addRequisicaoLote close outgoing frames with it.
        return String.valueOf(EOT);
    }

    @Override
    public String getMsgStart() {
        // No start marker is required of incoming messages; parseFields strips a leading STX
        // itself.
        return "";
    }

    /**
     * Clears per-request data after a transmission ends or times out; fil_codigo, int_codigo,
     * pac_exames and acao keep their values.
     */
    void limpaDadosRequisicao() {
        ultimoFrame = null;
        req_codigo = null;
        mco_codigo = null;
        rec_codigo = null;
        pac_nome = null;
        pac_sexo = null;
        req_idade = null;
        req_data = null;
        req_hora = null;
    }

    /**
     * Ignores mapaParametros and forwards everything else to the 14-argument version.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
    }

    /**
     * Action "R" opens the report dialog and returns ""; "C" only records the request fields and
     * returns ""; any other action builds one worklist frame for the tube plus one per curve tube,
     * queues them and writes one STX for each. Returns a status text, null when an exam has no
     * alternate code, or an error text after rolling back the connection.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        AbstractInterfaceamento equipamento = this.equipamento;
        if (acao.equals("R")) {
            requisitarResultado();
            return "";
        }
        // Clearing the queue here means a new send discards any pending report request or earlier
        // worklist frames.
        frames.clear();
        this.fil_codigo = fil_codigo;
        this.int_codigo = int_codigo;
        this.req_codigo = req_codigo;
        this.pac_nome = pac_nome;
        this.pac_sexo = pac_sexo;
        this.req_idade = pac_idade;
        this.req_data = data;
        this.req_hora = hora;
        this.mco_codigo = mco_codigo;
        this.rec_codigo = rec_codigo;
        this.pac_exames = exames;
        this.acao = acao;
        try {
            AbstractInterfaceamento equipamento1 = this.equipamento;
            if (acao.equalsIgnoreCase("C")) {
                return "";
            }
            // The name is split at the first space: "MARIA DA SILVA" gives nome "MARIA" and
            // sobreNome "DA SILVA"; a name without a space, or whose first space is at index 0,
            // stays whole in nome.
            String nome = pac_nome, sobreNome = "";
            if (pac_nome.indexOf(' ') > 0) {
                nome = pac_nome.substring(0, pac_nome.indexOf(' '));
                sobreNome = pac_nome.substring(pac_nome.indexOf(' ') + 1);
            }
            // Tube label is filial + requisition + tube, each filled with '0' to its configured
            // digit count; the requisition is parsed as an int first, which drops its own leading
            // zeros, and non-numeric text throws and ends in the catch below.
            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            req_codigo = StringUtil.preencheString(Integer.toString(Integer.parseInt(req_codigo)), ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo).append(rec_codigo);
            String emi_material = "S";

            List<String> alternativos;
            // Exam codes are separated by spaces; each becomes an ExameMaterial with the request's
            // material code, and a non-numeric mco_codigo throws here.
            String[] temp = exames.split(" ", 0);
            ArrayList<ExameMaterial> exa_lista = new ArrayList<ExameMaterial>();
            Map<String, List<ExameMaterial>> alternativosCurva = null;
            int i = -1;
            for (String t : temp) {
                ExameMaterial exa = new ExameMaterial(t, new Integer(mco_codigo));
                ExameMaterial exas[] = null;
                List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
                // A split exam is replaced by its child exams; a curve exam is further separated,
                // and getAlternativosCurva yields, per extra tube key, the exams that go on a
                // frame of their own.
                if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa.getString(), mco_codigo)) {
                    exas = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa.getString(), mco_codigo);
                    if (BDUtil.isExameCurva(fil_codigo, int_codigo, exa.getString(), mco_codigo)) {
                        exas = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, new ExameMaterial[] { exa }, exa_listaCurva);
                        Statement stCurva = Conexao.getStatement();
                        try {
                            ExamesUtil.desmembrarExames(stCurva, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
                            alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), stCurva, exa_listaCurva, rec_codigo, true, new ArrayList());
                        } finally {
                            // Closed in finally so the statement is released even when
                            // desmembrarExames or getAlternativosCurva throws.
                            Conexao.fecharStatement(stCurva);
                        }
                        // Keeps the merge loop below from iterating over a null array.
                        if (Funcoes.objectIsNull(exas)) {
                            exas = new ExameMaterial[0];
                        }
                    }
                } else {
                    exas = new ExameMaterial[] { new ExameMaterial(exa.getString(), Integer.parseInt(mco_codigo)) };
                }
                for (ExameMaterial e : exas) {
                    // desmembramentos iguais entram apenas uma vez na lista
                    if (!exa_lista.contains(e)) {
                        exa_lista.add(e);
                    }
                }
            }
            // The sample type comes from the first exam's equipment material only, and stays "S"
            // when that lookup is empty.
            if (!exa_lista.isEmpty() && !Funcoes.textoVazio(exa_lista.get(0).getNomeExame())) {
                String mat = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista.get(0).getNomeExame(), mco_codigo, int_codigo);
                if (!Funcoes.textoVazio(mat)) {
                    emi_material = mat;
                }
            }
            String clone = "N";
            alternativos = new ArrayList<String>();
            // One alternate code per exam without duplicates, so two exams that share a code send
            // it once.
            for (ExameMaterial exa : exa_lista) {
                String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa.getNomeExame(), mco_codigo, int_codigo);
                if (!alternativos.contains(exa_alternativo)) {
                    alternativos.add(exa_alternativo);
                }
            }
            // Tray position defaults to "00" when none is given.
            String posicaoBandeja = Funcoes.textoVazio(rackposition) ? "00" : rackposition;
            String repeticao = (acao.equals("N")) ? "N" : "Y";

            Mensagem[] mensages = new Mensagem[0];
            String mensagemAlternativoCurva;
            String codigoTubo;
            List<String> listaAlternativoCurva;

            // Each curve tube gets its own frame, labelled filial + requisition + padded key,
            // carrying only the first exam of that key's list.
            if (!Funcoes.objectIsNull(alternativosCurva) && alternativosCurva.size() > 0) {
                for (String key : alternativosCurva.keySet()) {
                    codigoTubo = StringUtil.preencheString(key, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
                    StringBuilder etiquetaCurva = new StringBuilder(fil_codigo);
                    etiquetaCurva.append(req_codigo);
                    etiquetaCurva.append(codigoTubo);
                    listaAlternativoCurva = new ArrayList<String>();
                    listaAlternativoCurva.add(alternativosCurva.get(key).get(0).getString());
                    mensagemAlternativoCurva = montaMensagemEnvio(etiquetaCurva.toString(), nome, sobreNome, "R", pac_sexo, pac_idade, false, "N", emi_material, posicaoBandeja, repeticao, listaAlternativoCurva);
                    mensages = ArraysUtil.concatenar(mensages, new Mensagem[] { new Mensagem(mensagemAlternativoCurva, fil_codigo, int_codigo, req_codigo, codigoTubo, alternativosCurva.get(key).get(0).getCodigoMaterial(), alternativosCurva.get(key).get(0).getString()) });
                }
            }

            String mensagem = null;
            // Checked after the curve frames are built but before anything is written, so a null
            // code sends nothing: it records an error line for the tube, reports it and returns
            // null.
            if (alternativos.contains(null)) {
                String req = fil_codigo + req_codigo;
                req += Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
                equipamento.addLinhaErro(req, pac_exames);
                fireExcecaoEncontrada("Existe código alternativo nulo na requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo + " com os exames " + pac_exames);
                return null;
            }

            // The main frame is built only when at least one alternate code was found.
            if (!alternativos.isEmpty()) {
                mensagem = montaMensagemEnvio(codigo.toString(), nome, sobreNome, "R", pac_sexo, pac_idade, false, "N", emi_material, posicaoBandeja, repeticao, alternativos);
                mensages = ArraysUtil.concatenar(mensages, new Mensagem[] { new Mensagem(mensagem, fil_codigo, int_codigo, req_codigo, rec_codigo, mco_codigo, exames) });
            }

            // One STX per queued frame: each STX the device acknowledges releases one frame from
            // the queue, and each setTX restarts the transmit timeout.
            for (Mensagem m : mensages) {
                frames.add(m);
                setTX(EQUIP_TIMEOUT);
                tx_counter = 0;
                getPortaCOM().write(String.valueOf(STX));
            }
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    /**
     * Appends in order the label, name and surname through preencheVazio at widths 20 and 40, sex,
     * list type, sample type, clone flag, tray position, a 2-digit code count and each alternate
     * at width 4, then the 3-digit checksum and EOT. With two alternates the count is "02" and
     * eight code characters follow.
     */
    private String montaMensagemEnvio(String codigo, String nome, String sobreNome, String listType, String sexo, String notas, boolean controle, String clone, String tipoAmostra, String posicaoBandeja, String repeticao, List<String> alternativos) {
        StringBuilder worklist = new StringBuilder();
        worklist.append(codigo);
        worklist.append(Funcoes.preencheVazio(nome, 20, Funcoes.DIREITA));
        worklist.append(Funcoes.preencheVazio(sobreNome, 40, Funcoes.DIREITA));
        worklist.append(sexo);
        worklist.append(listType);
        worklist.append(tipoAmostra);
        worklist.append(clone);
        worklist.append(posicaoBandeja);
        worklist.append(Funcoes.preencheZero(alternativos.size(), 2));
        for (String alternativo : alternativos) {
            worklist.append(Funcoes.preencheVazio(alternativo, 4, Funcoes.DIREITA));
        }
        // The checksum is taken before EOT is appended, so it covers exactly the characters that
        // precede it.
        String checkSum = getChecksumMod256(worklist.toString());
        worklist.append(checkSum).append(getMsgEnd());
        return worklist.toString();
    }

    /**
     * Opens the dialog only when neither sending nor receiving, so a manual report request cannot
     * break into a running exchange.
     */
    private void requisitarResultado() {
        try {
            if (!isRX() && !isTX()) {

                TelaBuscaResultado telaBuscaResultado = new TelaBuscaResultado(getAba(ABA_PENDENTES));
                telaBuscaResultado.setVisible(true);
                if (telaBuscaResultado.isOk()) {
                    buscarResultados(telaBuscaResultado.getTipoSolicitacao());
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Erro  - " + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Replaces the queue with a single frame holding the report type letter and EOT, then writes
     * STX; the device's ACK makes enviarProximoFrame send it. The dialog supplies "R", "L" or "A",
     * while the timer always uses "R".
     */
    private void buscarResultados(String tipoSolicitacao) throws IOException {
        frames.clear();
        solicitadoResultado = true;
        frames.add(new Mensagem(tipoSolicitacao + EOT));
        // Input is cleared first so stale bytes are not taken as the reply.
        getPortaCOM().clearInputString();
        getPortaCOM().write(String.valueOf(STX));
    }

    /**
     * Queues a frame pair for batch sending without writing anything: an STX frame, then the data
     * frame, both later written by enviarLote or enviarProximoFrame.
     */
    public void addRequisicaoLote(String requisicao, String tubo, String exames, String int_codigo, String mco_codigo) {
        try {
            // requisicao already holds filial + requisition; fil_codigo and req_codigo are cut
            // back out of it using the configured filial width.
            String codigo = new StringBuilder(requisicao).append(StringUtil.preencheString(tubo, ParametrosGerais.getDigitosTuboTubo(), '0', 1)).toString();
            String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = tubo;
            String emi_material = "S";

            String[] temp = exames.split(" ", 0);
            ArrayList<ExameMaterial> exa_lista = new ArrayList<ExameMaterial>();
            int i = -1;
            for (String t : temp) {
                ExameMaterial exa = new ExameMaterial(t, new Integer(mco_codigo));
                ExameMaterial exas[] = null;
                if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa.getString(), mco_codigo)) {
                    exas = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa.getString(), mco_codigo);
                } else {
                    exas = new ExameMaterial[] { new ExameMaterial(exa.getString(), Integer.parseInt(mco_codigo)) };
                }
                for (ExameMaterial e : exas) {
                    // desmembramentos iguais entram apenas uma vez na lista
                    if (!exa_lista.contains(e)) {
                        exa_lista.add(e);
                    }
                }
            }
            // An empty exam list makes get(0) throw, which the catch below logs before rolling
            // back.
            if (!Funcoes.textoVazio(exa_lista.get(0).getNomeExame())) {
                String mat = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista.get(0).getNomeExame(), mco_codigo, int_codigo);
                if (!Funcoes.textoVazio(mat)) {
                    emi_material = mat;
                }
            }
            String clone = "N";
            // Batch layout: label zero-filled to 15, list type "T", material, clone "N", tray
            // "00", exam count, then alternates; unlike montaMensagemEnvio there is no name,
            // surname or sex, and the count is of exams rather than of distinct codes.
            StringBuilder worklist = new StringBuilder(Funcoes.preencheZero(codigo.toString(), 15)).append("T").append(emi_material).append(clone).append("00");
            worklist.append(StringUtil.preencheString(Integer.toString(exa_lista.size()), 2, '0', 1));
            for (ExameMaterial exa : exa_lista) {
                String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa.getNomeExame(), mco_codigo, int_codigo);
                worklist.append(Funcoes.preencheVazio(exa_alternativo, 4, Funcoes.DIREITA));
            }
            worklist.append(getChecksumMod256(worklist.toString()));
            worklist.append(getMsgEnd());
            // The STX goes in as its own frame, so writing it draws the device's ACK that releases
            // the data frame after it.
            frames.add(new Mensagem(String.valueOf(STX)));
            frames.add(new Mensagem(worklist.toString(), fil_codigo, int_codigo, req_codigo, rec_codigo, mco_codigo, exames));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
        }
    }

    /**
     * Writes the head frame at once and needs one to be queued, since removing from an empty list
     * throws. A data frame sets the current request fields with acao "N", so encerrarTransmissao
     * later closes it as a new request.
     */
    public void enviarLote() throws IOException {
        setTX(EQUIP_TIMEOUT);
        tx_counter = 0;
        Mensagem m = frames.remove(0);
        if (!m.isHandShake()) {
            fil_codigo = m.getFil_codigo();
            int_codigo = m.getInt_codigo();
            req_codigo = m.getReq_codigo();
            rec_codigo = m.getRec_codigo();
            mco_codigo = m.getMco_codigo();
            pac_exames = m.getPac_exames();
            acao = "N";
        }
        getPortaCOM().write(m.getMensagem());
    }

    /**
     * Validates the checksum, splits the patient code into filial, requisition and tube, and for
     * each result finds the interfacing and the LIS exam, skips exams in situation 2 or 7 and
     * writes the value into the first-result or repetition field. Everything is committed at the
     * end; any exception rolls back and returns an error text. Runs on the receiving worker
     * thread.
     */
    @Override
    public String parse(String msg) {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        String s;
        try {
            if (validaMsg(msg)) {
                int digTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
                Map<String, Object> fields = parseFields(msg);
                ultimaRequisicao = (String) fields.get(PATIENT_CODE);
                String req_codigo = ultimaRequisicao;
                // Example with widths 2, 8 and 2: "010005334702" gives filial "01", requisition
                // "00053347" and tube "02".
                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
                String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                // A non-numeric requisition means the label belongs to no interfaced request, so
                // the message is reported and dropped.
                try {
                    Long.parseLong(req_codigo);
                } catch (Exception ex) {
                    StringBuilder ms = new StringBuilder();
                    ms.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                    ms.append(req_codigo);
                    fireExcecaoEncontrada(ms.toString());
                    return "";
                }
                Map<String, String> resultados = (Map<String, String>) fields.get(LISTA_EXAMES);
                for (String key : resultados.keySet()) {
                    String emi_alternativo = key.trim();
                    String resultado = resultados.get(key).trim();
                    String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
                    // A result whose code has no interfacing for this tube is reported and
                    // skipped; the remaining results in the message are still processed.
                    if (Funcoes.textoVazio(int_codigo)) {
                        fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                        continue;
                    }

                    ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
                    if (exame == null) {
                        fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                        continue;
                    }

                    Map<String, Object> dados = new HashMap<String, Object>();
                    int sit = -1;
                    // For a split exam the situation comes from the split record; with several
                    // parent exams, the value of the last one in the array is kept.
                    if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial())) {
                        ExameMaterial[] examesPais = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial());
                        for (ExameMaterial examePai : examesPais) {
                            sit = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, examePai.getNomeExame(), examePai.getCodigoMaterial(), rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial());
                        }
                    } else {
                        sit = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
                    }
                    if ((sit == 2) || (sit == 7)) {
                        continue;
                    }
                    // Situation below 3 goes to resultado_quantitativo, 3 or more (except 7) to
                    // repeticao_quantitativo: situation 1 writes the first result, situation 4 the
                    // repetition.
                    String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
                    // The decimal point becomes a comma, so "12.5" is stored as "12,5".
                    dados.put(campo, resultado.replaceAll("\\.", ","));// troca . por ,
                    atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
                }
            }

            // The commit also runs when the checksum failed, in which case nothing was written.
            Conexao.arquivaSQL();
            return "";
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, String.format("Erro ao inserir resultados recebidos ao banco de dados %s\n", ultimaRequisicao) + ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                return s = String.format("Erro ao inserir resultados recebidos ao banco de dados %s", ultimaRequisicao);
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                return String.format("Erro ao inserir resultados recebidos ao banco de dados %s", ultimaRequisicao);
            }
        } finally {
            // Both statements are closed on every path, including the early return for a
            // non-numeric requisition.
            Conexao.fecharStatement(st, st2);
        }
    }

    /**
     * After an optional leading STX: a label of digTubo characters, one character that is not
     * read, a 2-digit count, then count blocks of 11 characters holding a 4-character alternate
     * code and a 7-character value. With digTubo 12 and count "02", the blocks span characters
     * 15–25 and 26–36.
     */
    private Map<String, Object> parseFields(String message) {
        String msg = message.substring(0);
        if (msg.startsWith(String.valueOf(STX))) {
            msg = message.substring(1);
        }
        Map<String, Object> fields = new HashMap<String, Object>();
        Map<String, String> exames = new HashMap<String, String>();
        fields.put("exames", exames);
        int digTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

        fields.put(PATIENT_CODE, msg.substring(0, digTubo));
        int qtExames = 0;
        try {
            qtExames = Integer.parseInt(msg.substring(digTubo + 1, digTubo + 3));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage() + "\n " + msg, e.getStackTrace());
        }
        for (int i = 0; i < qtExames; i++) {
            int pos = i * 11;
            String resultado = msg.substring(digTubo + 3 + pos, digTubo + 3 + pos + 11);
            String emi_alternativo = resultado.substring(0, 4);
            String valorResultado = resultado.substring(4);
            // If one message repeats a code, the later value overwrites the earlier one in the
            // map.
            exames.put(emi_alternativo, valorResultado);
        }
        return fields;
    }

    /**
     * The last four characters are three checksum digits plus the terminator, and the checksum is
     * recomputed over everything before them: for "AB131" followed by EOT, 'A' (65) + 'B' (66) =
     * 131 matches. A message shorter than four characters makes substring throw, which parse
     * catches.
     */
    private boolean validaMsg(String message) {
        String checkSum = Funcoes.preencheZero(message.substring(message.length() - 4, message.length() - 1), 3);
        String msg = message.substring(0, message.length() - 4);
        String calcCheckSum = getChecksumMod256(msg);

        boolean ret = calcCheckSum.equals(checkSum);
        if (!ret) {
            fireExcecaoEncontrada(String.format("Erro de comunicação Check Sum recebido (%s) diferente do calculado (%s)", checkSum, calcCheckSum));
        }
        return ret;
    }

    /**
     * For an accepted send (tx_counter below MAX_TENTATIVAS) each exam in pac_exames moves to
     * situation 1 if it was below 2, otherwise to 3 (0 becomes 1, 4 becomes 3); the change is
     * committed, the table refreshed and, for action "N", the patient announced. On every path it
     * then stops the timer, clears input and request data, and returns to idle.
     */
    public void encerrarTransmissao() throws Exception {
        if (tx_counter < MAX_TENTATIVAS) {
            Statement st = Conexao.getStatement();
            for (String exame : pac_exames.split(" ")) {
                String int_codigo = this.int_codigo;
                // When no interfacing code is stored, it is looked up for each exam.
                if (int_codigo == null)
                    int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);
                int sitAtual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                int novaSit = sitAtual < 2 ? 1 : 3;
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, novaSit);
            }
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();

            fireAtualizarTabela();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            if (acao.equals("N")) {
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
            }
        }
        interromperTimer();
        getPortaCOM().clearInputString();
        limpaDadosRequisicao();
        setIdle();
        fireAtualizarTabela(0);
    }

    /**
     * Restarts the receive timeout so a transfer spread over several frames is not cut off while
     * data keeps arriving.
     */
    private void aguardarProximoFrame() throws Exception {
        setRX(EQUIP_TIMEOUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Handles an "N" reply: the second character's char code picks the text (char 20 gives "Lista
     * de pacientes completa"); code 0 keeps "comando desconhecido" and unlisted codes give
     * "repetição não permitida". The exchange is then closed without updating situations. Text not
     * starting with "N" is ignored.
     */
    public void caracterNaoEsperado(String message) throws Exception {
        String mensagem = "comando desconhecido";
        if (message != null) {
            if (message.startsWith("N")) {
                String errorCode = message.substring(1);
                int erro = errorCode.charAt(0);
                if (erro > 0) {
                    switch (erro) {
                    case 1:
                        mensagem = "Número de análises inválido";
                        break;
                    case 2:
                        mensagem = "Dados Inválidos (não por meio de variáveis)";
                        break;
                    case 3:
                        mensagem = "Dados Inválidos (através de variáveis)";
                        break;
                    case 4:
                        mensagem = "Uma variável de análise está fora do BEGIN SET / END relativa para a análise";
                        break;
                    case 18:
                        mensagem = "O paciente não deve ser repetido";
                        break;
                    case 19:
                        mensagem = "O campo correspondente ao soro/urina diferente do paciente na memória";
                        break;
                    case 20:
                        mensagem = "Lista de pacientes completa";
                        break;
                    case 21:
                        mensagem = "Lista transmitida diferente da original";
                        break;
                    case 22:
                        mensagem = "Um paciente foi enviado depois de atribuir-lhe uma determinada posição, que já está ocupada.";
                        break;
                    case 23:
                        mensagem = "O paciente já está na lista (ou que tenha sido executado), o campo Clone não está habilitado, mas a lista de atribuição diferente em comparação com a do paciente armazenado no analisador.";
                        break;
                    case 24:
                        mensagem = "O código transmitido pertence a um paciente executado, mas nem os campos Repetição e Clone foram ativados.";
                        break;
                    default:
                        mensagem = "repetição não permitida";
                        break;
                    }
                }
                fireMensagemEnviada("Erro ao enviar (" + mensagem + ")...", 0, 10000);
                // Raising the counter to the maximum makes encerrarTransmissao skip the situation
                // updates while still resetting to idle.
                tx_counter = MAX_TENTATIVAS;
                encerrarTransmissao();
            }
        }
    }

    /**
     * Writes the next frame when sending or when frames are queued; with an empty queue
     * enviarProximoFrame writes nothing.
     */
    private void tratarAcknowledge() throws Exception {
        if (isTX() || (frames.size() > 0)) {
            enviarProximoFrame();
        }
    }

    /**
     * An STX from the device opens its own transmission; answering ACK lets it send.
     */
    private void tratarStx() throws Exception {
        getPortaCOM().write(String.valueOf(ACK));
    }

    /**
     * Any character other than STX, NAK and ACK is ignored; an exception in a handler returns the
     * link to idle.
     */
    @Override
    public void handShakeCharReceived(char c) {
        try {
            switch (c) {
            case STX:
                tratarStx();
                break;
            case NAK:
                tratarNak();
                break;
            case ACK:
                tratarAcknowledge();
                break;
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
            setIdle();
        }
    }

    /**
     * A NAK after a report request drops that request so the timer can try again; a NAK during a
     * worklist send changes nothing.
     */
    private void tratarNak() {
        if (solicitadoResultado) {
            solicitadoResultado = false;
            frames.clear();
        }
    }

    /**
     * While sending, the short replies are checked first: "Y", "Y" plus NUL, or ACK plus "Y" close
     * the send as accepted, and a 2-character "N" plus code goes to caracterNaoEsperado. Otherwise
     * input up to EOT is taken; a complete message is queued for parsing, and while receiving the
     * timeout is restarted whether or not a full message arrived.
     */
    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().getInputString();
            if (isTX()) {
                if ((message.length() == 1) && message.equalsIgnoreCase("Y")) {
                    encerrarTransmissao();
                    return;
                }
                if ((message.length() == 2) && message.startsWith("Y") && (message.substring(1).equalsIgnoreCase(String.valueOf(NUL)))) {
                    encerrarTransmissao();
                    return;
                }
                if ((message.length() == 2) && message.startsWith(String.valueOf(ACK)) && (message.substring(1).equalsIgnoreCase("Y"))) {
                    encerrarTransmissao();
                    return;
                }
                if ((message.length() == 2) && message.startsWith("N")) {
                    caracterNaoEsperado(message);
                    return;
                }
            }
            message = getPortaCOM().removeInputString(getMsgEnd());
            if (!message.equals("") && message.endsWith(getMsgEnd())) {
                addListaRecebimento(message);
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else {
                if (isRX()) {
                    aguardarProximoFrame();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
            try {
                // The rollback's own failure is swallowed, since the error was already shown.
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Uses the char code of the second character as the error code and looks it up in msgErros:
     * char 11 gives "Código repetido".
     */
    private void envioRecusado(String message) {
        Integer errorCode = (int) (message.charAt(1));
        if (msgErros.containsKey(errorCode)) {
            fireExcecaoEncontrada(String.format("Aparelho recusou o envio (%s - %s)", String.valueOf(errorCode), msgErros.get(errorCode)));
        } else {
            fireExcecaoEncontrada(String.format("Aparelho recusou o envio (Erro desconhecido)", String.valueOf(errorCode), msgErros.get(errorCode)));
        }
    }

    /**
     * Synchronized on the listener, the same lock ThreadRecebimento takes to test for an empty
     * list, so a new message either reaches the running worker or finds it already finishing and
     * goes to a new one.
     */
    private synchronized void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * A worker that is alive and not finishing will take the message itself. A worker that was
     * never started, has ended or has decided to end is replaced by a new one that inherits its
     * pending messages, including the one just added, and is then started.
     */
    private void restartThreadRecebimento() {
        if ((threadRecebimento != null) && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.finalizando) {
            return;
        } else if ((threadRecebimento != null) && (!threadRecebimento.isAlive() || threadRecebimento.finalizando)) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        try {
            if (isTX()) {
                limpaDadosRequisicao();
                setPausa(5000);
                fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
                setIdle();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            limpaDadosRequisicao();
            setIdle();
        }
    }

    @Override
    protected void encerrar() {
        // Stops the polling timer, which otherwise keeps firing after the listener is closed.
        super.encerrar();
        if (timerResultados != null) {
            timerResultados.stop();
        }
    }

    @Override
    public void teste() {
        String req = "010005334702";
        req = Funcoes.preencheZero(req, 15);
        req = Funcoes.preencheVazio(req, 15, Funcoes.DIREITA);
        handShakeCharReceived(ACK);
    }

    /**
     * Input is cleared before writing so the reply is not mixed with earlier bytes; once a report
     * request is written, solicitadoResultado is cleared so the timer stops re-sending it while
     * other frames wait.
     */
    private void enviarProximoFrame() throws IOException {
        if (frames.size() > 0) {
            ultimoFrame = frames.remove(0);
            if (!ultimoFrame.isHandShake()) {
                fil_codigo = ultimoFrame.getFil_codigo();
                int_codigo = ultimoFrame.getInt_codigo();
                req_codigo = ultimoFrame.getReq_codigo();
                rec_codigo = ultimoFrame.getRec_codigo();
                mco_codigo = ultimoFrame.getMco_codigo();
                pac_exames = ultimoFrame.getPac_exames();
                acao = "N";
            }
            getPortaCOM().clearInputString();
            getPortaCOM().write(ultimoFrame.getMensagem());
            if (solicitadoResultado) {
                solicitadoResultado = false;
            }
        }
    }

    /**
     * Each character is cast to byte and summed, the sum is reduced modulo 256 and zero-filled to
     * 3 digits: "AB" sums to 131 and gives "131", "Z" gives "090".
     */
    public String getChecksumMod256(String s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            sum += (byte) s.charAt(i);
        }
        int checksum = sum % 256;
        return Funcoes.preencheZero(checksum, 3);
    }

    /**
     * Modal dialog: setVisible(true) blocks until a button hides it, and ok stays false after
     * Cancel or when the window is closed.
     */
    private class TelaBuscaResultado extends JDialog implements ActionListener {

        private String tipoSolicitacao;

        private boolean ok = false;

        private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        private JPanel panelCentro = new JPanel(new GridBagLayout());

        private JButton buttonOk = ComponenteFactory.novoJButton("OK", this);

        private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", this);

        private JComboBox comboRelatorio = ComponenteFactory.novoJComboBox(new String[] { "Próximo relatório", "Último relatório", "Primeiro relatório" });

        public TelaBuscaResultado(JPanel pai) {
            setTitle("Solicitar Resultado");
            setLayout(new BorderLayout());
            setLocationRelativeTo(pai);
            setModal(true);
            this.buttonOk.setMnemonic('K');
            this.buttonCancelar.setMnemonic('C');
            this.panelBotoes.add(buttonOk);
            this.panelBotoes.add(buttonCancelar);
            this.comboRelatorio.setPreferredSize(new Dimension(200, 20));
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(1, 1, 1, 1);
            c.gridx = 0;
            c.gridy = 0;
            panelCentro.add(new JLabel("Tipo solicitação:"), c);
            c.gridx = 1;
            c.gridy = 0;
            panelCentro.add(comboRelatorio, c);
            c.gridx = 2;
            c.gridy = 0;
            this.add(panelCentro, BorderLayout.CENTER);
            this.add(panelBotoes, BorderLayout.SOUTH);

            Funcoes.montaEnter(panelCentro);
            Funcoes.montaEnter(panelBotoes);
            pack();
        }

        public String getTipoSolicitacao() {
            return tipoSolicitacao;
        }

        public boolean isOk() {
            return ok;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object o = e.getSource();
            if (o == buttonOk) {
                // Combo index 0 (next report) sends "R", 1 (last report) "L", 2 (first report)
                // "A".
                if (comboRelatorio.getSelectedIndex() == 0) {
                    tipoSolicitacao = "R";
                } else if (comboRelatorio.getSelectedIndex() == 1) {
                    tipoSolicitacao = "L";
                } else if (comboRelatorio.getSelectedIndex() == 2) {
                    tipoSolicitacao = "A";
                }
                ok = true;
            } else if (o == buttonCancelar) {
                ok = false;
            }
            setVisible(false);
        }
    }

    /**
     * Parses queued messages one at a time with 450 ms between them, then refreshes the table once
     * the list is empty and ends.
     */
    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();

        /**
         * Volatile, and set under the listener lock just before the loop exits, so
         * restartThreadRecebimento knows that a worker still alive will take no more messages.
         */
        private volatile boolean finalizando = false;

        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public void addListaRecebimento(String message) {
            listaRecebimento.add(message);
        }

        public void addListaRecebimentos(ArrayList<String> messages) {
            listaRecebimento.addAll(messages);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    String message;
                    // The lock is held only for the empty check and removal; parse runs outside
                    // it, so incoming data can be queued meanwhile.
                    synchronized (InterfaceListener.this) {
                        if (listaRecebimento.isEmpty()) {
                            finalizando = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }

                    String resultado = parse(message);
                    // Any non-null status, including "" from a successful parse, is passed to
                    // fireMensagemEnviada.
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    sleep(450);
                }
                fireAtualizarTabela();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

}
