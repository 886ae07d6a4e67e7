/*
 * Runs a serial dialogue with an analyzer. Handshake characters arrive in handShakeCharReceived;
 * framed messages arrive through dataChanged and parse, which answer each with ACK or NAK. A test
 * request is answered by looking each tube up in the requisition tabs and queuing test-selection
 * replies in mensagensParaEnviar. Measurement data goes to a worker thread that writes the results
 * to the database. Sending is pulled by the instrument: timerEnq polls the queue and sends ENQ,
 * and each ACK releases the next queued message with a frame number cycling 1..7, ending with EOT.
 * The superclass flow state (Idle, Tx, Rx) decides which handshake characters are accepted.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.TravaFechamento;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens.BaseRecebimento;
import evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens.IdClassification;
import evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens.MensagemMeasurementData;
import evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens.MensagemTestRequest;
import evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens.MensagemTestSelection;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.swing.Timer;

public class InterfaceListener extends AbstractInterfaceamentoListener {
    /**
     * Resends allowed after a NAK: the first send plus up to 3 resends, so a fourth NAK for the
     * same message ends the transmission with EOT and drops everything still queued.
     */
    private static final int MAX_TENTATIVAS_ENVIO = 3;
    /**
     * Longest tube code the instrument accepts; recebidoTestRequest rejects settings whose filial,
     * requisition and tube digits add up to more than this.
     */
    private static final int TAMANHO_SAMPLE_ID = 13;

    /**
     * FIFO of replies waiting to go out. recebidoTestRequest fills it while receiving,
     * enviaProximaMensagem takes one per ACK, and zeraEnvio empties it entirely.
     */
    private Queue<IMensagemEnvio> mensagensParaEnviar;
    /**
     * Requisition data for each sample that got a TEST_ADDITION reply; an entry is removed, and
     * its exams marked pending, only when the instrument ACKs that reply.
     */
    private Map<String, InfoExameRequisicao> exameRequisicaoPorSampleId;
    /**
     * Message just written, kept so a NAK can resend it with the same frame number; set to null
     * once it is accepted, skipped or the line is handed over.
     */
    private IMensagemEnvio ultimaMensagemEnviada;
    private int tentativasEnvio;
    /**
     * Cycles 1..7 while sending. It is 0 only after zeraEnvio or an ENQ from the instrument, so
     * the first frame sent is always 1.
     */
    private int frameNumber = 0;
    /**
     * True when the message being sent was the last one in the queue; passed with frameNumber to
     * getTextoMensagem.
     */
    private boolean finalFrame;
    /**
     * Set between sending ENQ and the instrument's answer, so the next ACK or NAK is read as a
     * reply to ENQ rather than to a message.
     */
    private boolean aguardandoConfirmacaoEnq;
    private Timer timerEnq;

    /**
     * Current worker; replaced by a new one when it has ended or refuses more messages.
     */
    private ThreadRecebimentoMeasurementData threadRecebimentoMeasurementData;
    /**
     * Closing lock shared by every worker: added when a worker starts and removed when it finds
     * its queue empty.
     */
    private final TravaFechamento travaProcessandoResultados;

    public InterfaceListener() {
        super();

        mensagensParaEnviar = new LinkedList<>();
        exameRequisicaoPorSampleId = new HashMap<>();

        travaProcessandoResultados = new TravaFechamento("Os resultados estão sendo processados");

        // Every 500 ms, if replies are queued, polling stops and ENQ bids for the line. Only
        // enviaEnq starts the timer, so polling begins after the instrument ends a reception with
        // EOT or refuses an ENQ with NAK.
        timerEnq = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!mensagensParaEnviar.isEmpty()) {
                    timerEnq.stop();
                    aguardandoConfirmacaoEnq = true;
                    enviaHandShake(ENQ);
                }
            }
        });
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        ((PortaCOM) portaCOM).setBuscaHandshakeMensagemInteira(true);
        super.setPortaCOM(portaCOM);
    }

    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao) {
        // Nothing is pushed to the instrument on demand; test selections are produced only as
        // answers to the instrument's own test requests.
        return null;
    }

    @Override
    public String getMsgEnd() {
        // dataChanged waits for this terminator before cutting a message out of the input buffer.
        return LINE;
    }

    @Override
    public String getMsgStart() {
        return String.valueOf(STX);
    }

    @Override
    public void handShakeCharReceived(char c) {
        switch (c) {
            case AbstractInterfaceamentoListener.EOT: {
                tratarEndOfTX();
                break;
            }

            case AbstractInterfaceamentoListener.ENQ: {
                tratarEnquiry();
                break;
            }

            case AbstractInterfaceamentoListener.ACK: {
                tratarAcknowledge();
                break;
            }

            case '\u0011': { // Request skip
                trataRequestSkip();
                break;
            }

            case AbstractInterfaceamentoListener.NAK: {
                tratarNegativeAck();
                break;
            }

            default: {
                handShakeNaoEsperado(c);
            }
        }
    }

    /**
     * Any character out of place drops the flow to Idle and reports the current state, e.g. an ACK
     * while receiving gives a message ending in "quando Rx".
     */
    protected void handShakeNaoEsperado(char c) {
        setIdle();
        fireExcecaoEncontrada("Caracter 0x" + Integer.valueOf(c) + " não esperado quando " + getFluxoString());
    }

    /**
     * The instrument takes the line. Anything still queued for sending is kept and sent after its
     * EOT, and it is acknowledged even if we were transmitting.
     */
    protected void tratarEnquiry() {
        // While transmitting, this reports an unexpected ENQ and goes Idle, but the method still
        // goes on to accept the instrument's line.
        if (isTX())
            handShakeNaoEsperado(ENQ);

        // Resetting here numbers the next transmission's first frame 1 and keeps a stale message
        // from being resent.
        ultimaMensagemEnviada = null;
        tentativasEnvio = 0;
        frameNumber = 0;

        // Stopping the poller keeps ENQ off the line while the instrument transmits; EOT restarts
        // it.
        timerEnq.stop();
        setRX();
        enviaHandShake(ACK);
    }

    protected void tratarAcknowledge() {
        // An ACK answering our ENQ grants the line, and the same ACK then falls into the Tx branch
        // below and sends the first message.
        if (aguardandoConfirmacaoEnq) {
            aguardandoConfirmacaoEnq = false;
            setTX();
        }

        if (isTX()) {
            // Only a test selection whose sample id is in the map (a TEST_ADDITION) changes exam
            // status; removing the entry makes that happen once per sample. NO_REQUEST replies are
            // never in the map.
            if (ultimaMensagemEnviada != null && ultimaMensagemEnviada instanceof MensagemTestSelection) {
                MensagemTestSelection testSelection = (MensagemTestSelection) ultimaMensagemEnviada;
                if (exameRequisicaoPorSampleId.containsKey(testSelection.getSampleId())) {
                    alteraSituacaoParaPendente(exameRequisicaoPorSampleId.remove(testSelection.getSampleId()));
                    ultimaMensagemEnviada = null;
                }
            }

            tentativasEnvio = 0;
            // With the queue empty this closes the transmission with EOT instead.
            enviaProximaMensagem();
        } else {
            handShakeNaoEsperado(ACK);
        }
    }

    protected void tratarNegativeAck() {
        if (isTX()) {
            //MENSAGEM RECEBIDA INCORRETAMENTE, REENVIA ULTIMA ATÉ 3 VEZES.
            if (tentativasEnvio < MAX_TENTATIVAS_ENVIO) {
                // The resend keeps frameNumber, because enviaMensagem does not advance it. Three
                // NAKs take the counter 0→1→2→3; a fourth finds 3 and ends the transmission.
                tentativasEnvio++;
                enviaMensagem(ultimaMensagemEnviada);
            } else
                encerraTransmissao();

        } else if (aguardandoConfirmacaoEnq) {
            // The instrument is busy and refused our ENQ; polling resumes and ENQ is sent again.
            aguardandoConfirmacaoEnq = false;
            setIdle();
            enviaEnq();
        } else {
            handShakeNaoEsperado(NAK);
        }
    }

    protected void tratarEndOfTX() {
        if (isRX()) {
            //TODAS AS MENSAGENS FORAM RECEBIDAS, TENTA ENVIAR AS MENSAGENS PENDENTES
            setIdle();
            // The poller then sends the replies queued during reception, such as the test
            // selections answering the requests just ACKed.
            enviaEnq();
        } else {
            handShakeNaoEsperado(EOT);
        }
    }

    /**
     * Request skip means the instrument refuses the current message: it is dropped without retry
     * and the next one goes out with the following frame number.
     */
    protected void trataRequestSkip() {
        if (isTX()) {
            ultimaMensagemEnviada = null;
            tentativasEnvio = 0;
            enviaProximaMensagem();
        } else {
            handShakeNaoEsperado('\u0011');
        }
    }

    /**
     * Envia um handshake para a porta de comunicação.
     * ENQ para enviar mensagens, ACK para receber mensagens
     */
    private void enviaHandShake(char c) {
        try {
            getPortaCOM().write(String.valueOf(c));
        } catch (Exception ex) {
            fireExcecaoEncontrada("Erro ao enviar Handshake 0x" + Integer.valueOf(c));
            ex.printStackTrace();
        }
    }

    /**
     * Only starts the poller; the ENQ itself goes out on a later tick, once the queue holds
     * something.
     */
    private void enviaEnq() {
        if (!timerEnq.isRunning()) {
            timerEnq.start();
        }
    }

    private void enviaProximaMensagem() {
        if (mensagensParaEnviar.isEmpty()) {
            encerraTransmissao();
        } else {
            nextFrame();

            // Size is read before remove, so 1 means the message about to go is the last. A queue
            // of 3 gives false, false, true.
            finalFrame = mensagensParaEnviar.size() == 1;

            enviaMensagem(mensagensParaEnviar.remove());
        }
    }

    private void enviaMensagem(IMensagemEnvio mensagem) {
        try {
            ultimaMensagemEnviada = mensagem;
            getPortaCOM().write(mensagem.getTextoMensagem(frameNumber, finalFrame));
        } catch (Exception ex) {
            fireExcecaoEncontrada("Erro ao enviar mensagem " + mensagem);
            ex.printStackTrace();
        }
    }

    /**
     * Clears the whole queue, unsent replies included, then returns to Idle and sends EOT; map
     * entries of unsent samples remain.
     */
    private void encerraTransmissao() {
        zeraEnvio();
        setIdle();
        enviaHandShake(EOT);
    }

    private void zeraEnvio() {
        mensagensParaEnviar.clear();
        ultimaMensagemEnviada = null;
        tentativasEnvio = 0;
        frameNumber = 0;
    }

    /**
     * 7 becomes 8 and wraps to 1, so frames run 1..7, 1, 2 and so on.
     */
    private int nextFrame() {
        frameNumber++;

        if (frameNumber > 7)
            frameNumber = 1;

        return frameNumber;
    }

    /**
     * Each message gets exactly one handshake here: ACK after a valid test request or measurement
     * data is handled, and NAK on a parse failure, unknown type or bad checksum. Always returns
     * null.
     */
    @Override
    public String parse(String mensagem) {
        BaseRecebimento baseRecebimento;

        try {
            baseRecebimento = new BaseRecebimento(mensagem);
        } catch (Exception e) {
            fireExcecaoEncontrada("Erro no parse da mensagem");
            enviaHandShake(NAK);
            return null;
        }

        if (baseRecebimento.isChecksumValido()) {
            switch (baseRecebimento.getTipo()) {
                case TEST_REQUEST: {
                    recebidoTestRequest(new MensagemTestRequest(baseRecebimento));
                    // ACK follows the handling, so replies are already queued when the instrument
                    // later sends EOT and the poller runs.
                    enviaHandShake(ACK);
                    break;
                }
                case MEASUREMENT_DATA: {
                    recebidoMeasurementData(new MensagemMeasurementData(baseRecebimento));
                    enviaHandShake(ACK);
                    break;
                }
                default: {
                    fireExcecaoEncontrada("Mensagem de tipo desconhecido rebebida");
                    enviaHandShake(NAK);
                    break;
                }
            }
        } else {
            fireExcecaoEncontrada("O checksum da mensagem " + baseRecebimento.getTipo() + " recebida é inválido");
            enviaHandShake(NAK);
        }

        return null;
    }

    private void recebidoTestRequest(MensagemTestRequest testRequest) {
        // Tube code width from the configured digit counts; sample ids of any other length, or not
        // numeric, get no reply at all.
        int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() +
                ParametrosGerais.getDigitosTuboRequisicao() +
                ParametrosGerais.getDigitosTuboTubo();
        try {
            // The throw lands in the catch below, so no reply is queued for any sample of this
            // request, although parse still ACKs it.
            if (digitosCodigoTubo > TAMANHO_SAMPLE_ID)
                throw new Exception("O equipamento não suporta a identificação do tubo com mais de 13 dígitos");

            if (testRequest.getIdClassification() == IdClassification.BARCODE_OR_SEQUENTIAL) {
                for (String sampleId : testRequest.getSampleIds()) {
                    // sampleIds inválidos são ignorados
                    if (Funcoes.isNumeric(sampleId) && sampleId.length() == digitosCodigoTubo) {
                        // With 2 filial, 8 requisition and 3 tube digits, "0112345678001" gives
                        // filCodigo "01", and "12345678001" then splits into reqCodigo "12345678"
                        // and recCodigo "001".
                        String filCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        String reqCodigo = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
                        String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                        // Tabs are searched in order: not sent, pending, ready. aba follows
                        // whichever tab holds the row, so column indexes come from the matching
                        // tab.
                        Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
                        PanelAbaAbstrata aba = equipamento.getTab(0);

                        if (req == null) {
                            req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                            aba = equipamento.getTab(1);
                        }

                        if (req == null) {
                            req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                            aba = equipamento.getTab(2);
                        }

                        if (req != null) {
                            PanelAbaAbstrata abaExames = aba;
                            String exames = (String) req[abaExames.getColIndice("Exame")];

                            PanelAbaAbstrata abaMco = aba;
                            String mcoCodigo = (String) req[abaMco.getColIndice("Cód. Mat.")];

                            PanelAbaAbstrata abaInterface = aba;
                            String intCodigo = (String) req[abaInterface.getColIndice("Interface")];

                            PanelAbaAbstrata abaPaciente = aba;
                            String pacNome = (String) req[abaPaciente.getColIndice("Paciente")];
                            PanelAbaAbstrata abaIdade = aba;
                            String pacIdade = (String) req[abaIdade.getColIndice("Ide")];
                            PanelAbaAbstrata abaSexo = aba;
                            String pacSexo = (String) req[abaSexo.getColIndice("S")];
                            String data = TempoUtil.getCurrentDateBr();
                            String hora = TempoUtil.getCurrentTime();

                            List<ExameMaterial> examesMateriais = new ArrayList<>();

                            // Exam codes are space-separated; mcoCodigo must be numeric, or new
                            // Integer throws and the rest of this request is abandoned.
                            for (String exame : exames.split(" ", 0)) {
                                examesMateriais.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
                            }

                            // The set merges exams that map to the same test number.
                            Set<Integer> testNumbers = new HashSet<>();
                            ExameMaterial primeiroExame = null;

                            for (ExameMaterial exame : examesMateriais) {
                                if (primeiroExame == null)
                                    primeiroExame = exame;

                                ExameMaterial[] exameMaterialFilhos;

                                // A split exam is replaced by its children, so test numbers come
                                // from the children's alternative codes.
                                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                                    exameMaterialFilhos = BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo);
                                } else
                                    exameMaterialFilhos = new ExameMaterial[]{exame};

                                for (ExameMaterial exameFilho : exameMaterialFilhos) {
                                    int testNumber = 0;

                                    try {
                                        // A missing or non-numeric alternative code leaves
                                        // testNumber at 0; that exam is reported, not sent.
                                        testNumber = Integer.parseInt(BDUtil.getExmCodigoAlternativo(filCodigo, exameFilho.getNomeExame(), mcoCodigo, intCodigo));
                                    } catch (Exception e) {
                                    }

                                    if (testNumber > 0) {
                                        testNumbers.add(testNumber);
                                    } else {
                                        fireExcecaoEncontrada(reqCodigo + " - Exame " + exameFilho.getNomeExame() + " requisitado, mas seu código alternativo está incorreto ou não configurado");
                                    }
                                } //fim do for exames de materiais
                            } //fim do for exames materiais

                            // With no usable test the reply is NO_REQUEST and the sample is not
                            // registered, so its ACK changes no status.
                            if (testNumbers.isEmpty()) {
                                mensagensParaEnviar.add(new MensagemTestSelection(sampleId, MensagemTestSelection.RegistrationData.NO_REQUEST));
                                continue;
                            }

                            exameRequisicaoPorSampleId.put(sampleId, new InfoExameRequisicao
                                    (filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames));

                            Integer anos = null;
                            String[] idade = BDUtil.getIdadeNacimentoPaciente(filCodigo, reqCodigo);

                            // Age is sent in years only: unit "A" gives the number, any other unit
                            // gives 0, and an empty age leaves it unset.
                            if (idade[0] != null && !idade[0].trim().isEmpty()) {
                                if (idade[1].equalsIgnoreCase("A")) {
                                    anos = Integer.parseInt(idade[0]);
                                } else {
                                    anos = 0;
                                }
                            }

                            MensagemTestSelection testSelection = new MensagemTestSelection(sampleId, MensagemTestSelection.RegistrationData.TEST_ADDITION);
                            testSelection.setComment1(pacNome);

                            if (anos != null)
                                testSelection.setAge(anos);

                            // Any value other than "M" is sent as female.
                            testSelection.setSex(pacSexo.equalsIgnoreCase("M") ? MensagemTestSelection.Sex.MALE : MensagemTestSelection.Sex.FEMALE);
                            // The sampling date comes from the first exam of the requisition list,
                            // not from a child exam.
                            testSelection.setBloodSamplingDate(BDUtil.getExmColeta(filCodigo, reqCodigo, primeiroExame.getNomeExame(), primeiroExame.getCodigoMaterial()));

                            for (int testNumber : testNumbers) {
                                testSelection.addTest(testNumber, MensagemTestSelection.TestCondition.M_ANALYTICAL);
                            }

                            mensagensParaEnviar.add(testSelection);
                        } else {
                            // A tube found in no tab is answered NO_REQUEST.
                            mensagensParaEnviar.add(new MensagemTestSelection(sampleId, MensagemTestSelection.RegistrationData.NO_REQUEST));
                        }
                    }
                }
            } else { //Não receber mensagens com classificação diferente de idClassification.BARCODE_OR_SEQUENTIAL.
                for (String sampleId : testRequest.getSampleIds()) {
                    mensagensParaEnviar.add(new MensagemTestSelection(sampleId, MensagemTestSelection.RegistrationData.NO_REQUEST));
                }
            }
        } catch (Exception ex) {
            // This only reports the error; replies already queued for earlier samples of the same
            // request stay queued.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            ex.printStackTrace();
        }
    }

    private void recebidoMeasurementData(MensagemMeasurementData measurementData) {
        // adicionaSeAtiva refuses once the worker has found its queue empty. That covers the gap
        // where isAlive is still true but run is about to return; a fresh worker is started
        // instead.
        if (threadRecebimentoMeasurementData != null && threadRecebimentoMeasurementData.isAlive()
                && threadRecebimentoMeasurementData.adicionaSeAtiva(measurementData)) {
            // Queued on the running worker.
        } else {
            threadRecebimentoMeasurementData = new ThreadRecebimentoMeasurementData();
            threadRecebimentoMeasurementData.add(measurementData);
            threadRecebimentoMeasurementData.start();
        }
    }

    private void salvaMeasurementData(MensagemMeasurementData measurementData) {
        // Both statements are closed in finally.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            String sampleId = measurementData.getSampleId();
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() +
                    ParametrosGerais.getDigitosTuboTubo();

            // Same digit and length check as recebidoTestRequest; any other sample id is dropped
            // without a message.
            if (sampleId.trim().isEmpty() == false && Funcoes.isNumeric(sampleId) && sampleId.trim().length() == digitosCodigoTubo) {
                String filCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                for (Map.Entry<Integer, MensagemMeasurementData.TestResult> entryResult : measurementData.getTestsResultsByTestNumber().entrySet()) {
                    // The test number is padded with '0' to 3 characters before the lookups.
                    String emiAlternativo = String.valueOf(entryResult.getKey());
                    emiAlternativo = StringUtil.preencheString(emiAlternativo, 3, '0', 1);

                    MensagemMeasurementData.TestResult result = entryResult.getValue();

                    String int_codigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

                    ExameMaterial exame = getReqExameLIS(filCodigo, int_codigo, reqCodigo, recCodigo, emiAlternativo);

                    // An unknown code is reported and skipped; the other results of the message
                    // still go on.
                    if (exame == null) {
                        fireExcecaoEncontrada("Código alternativo " + emiAlternativo + " não encontrado na requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
                        continue;
                    }

                    int sit = BDUtil.getExmSituacao(filCodigo, int_codigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);

                    // Only exams in situation 1, 3, 4 or -1 take results; others are skipped
                    // silently.
                    if (sit == 1 || sit == 3 || sit == 4 || sit == -1) {
                        List<String> excecoes = new ArrayList<>();

                        // Each of the three mark bytes adds a description when it is not a space.
                        // The mark needs at least three characters, or charAt throws and the whole
                        // message goes to the catch.
                        if (result.getMark().charAt(0) != ' ')
                            excecoes.add(MarkSpecifications.getDescricaoFirstByte(result.getMark().charAt(0)));

                        if (result.getMark().charAt(1) != ' ')
                            excecoes.add(MarkSpecifications.getDescricaoSecondByteElectrolyte(result.getMark().charAt(1)));

                        if (result.getMark().charAt(2) != ' ')
                            excecoes.add(MarkSpecifications.getDescricaoThirdByte(result.getMark().charAt(2)));

                        // An overflow stores no value and sets the exam situation to 6.
                        if (result.isOverflow()) {
                            excecoes.add("Result overflow");
                            BDUtil.setExmSituacao(st,
                                    filCodigo,
                                    reqCodigo,
                                    exame.getNomeExame(),
                                    exame.getCodigoMaterial(),
                                    6,
                                    int_codigo,
                                    recCodigo);
                        } else if (result.getResult() == null) {
                            excecoes.add("Sem resultado");
                        } else {
                            // Situations 3 and 4 write the repeat field; the others write the
                            // first result field.
                            String campo = sit == 3 || sit == 4
                                    ? "repeticao_quantitativo" : "resultado_quantitativo";

                            Map<String, Object> dados = new HashMap<>();

                            // The decimal point becomes a comma, e.g. 12.5 gives "12,5".
                            String resultString = result.getResult() != null ? String.valueOf(result.getResult()).replace('.' , ',') : "";

                            dados.put(campo, resultString);

                            atualizarDadosExame(st,
                                    st2,
                                    filCodigo,
                                    reqCodigo,
                                    recCodigo,
                                    exame.getNomeExame(),
                                    exame.getCodigoMaterial(),
                                    int_codigo,
                                    dados);
                        }

                        for (String descricaoExcecao : excecoes) {
                            fireExcecaoEncontrada("Requisição " + filCodigo + reqCodigo + recCodigo + " exame " + emiAlternativo + ": " + descricaoExcecao);
                        }
                    }
                }
                // arquivaSQL runs once, after every result of the message; on any exception
                // anulaSQL runs instead and the table refresh is skipped.
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            }
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e1) {
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            e.printStackTrace();
        } finally {
            Conexao.fecharStatement(st, st2);
        }
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
    }

    @Override
    public void dataChanged() {
        // A message is cut and parsed only once the buffer holds the terminator; partial data
        // stays buffered for the next call.
        String message = getPortaCOM().getInputString();

        if (!message.trim().isEmpty() && message.contains(getMsgEnd())) {
            parse(getPortaCOM().removeInputString(getMsgEnd()));
        }
    }

    /**
     * Names the superclass flow state for error text; unknown states give an empty string.
     */
    private String getFluxoString() {
        switch (getFluxo().getEstado()) {
            case 0:
                return "Idle";

            case 1:
                return "Tx";

            case 2:
                return "Rx";

            default:
                return "";
        }
    }

    /**
     * Runs on the ACK of a TEST_ADDITION. Each exam moves to 1 if its situation is below 2,
     * otherwise to 3 (0 → 1, 2 → 3). Then listeners hear the patient was sent and tab 0 is
     * refreshed.
     */
    private void alteraSituacaoParaPendente(InfoExameRequisicao exameRequisicao) {
        try {
            Statement st = Conexao.getStatement();

            for (String exame : exameRequisicao.getExames().split(" ")) {
                String fil_codigo = exameRequisicao.getFilial();
                String req_codigo = exameRequisicao.getCodigo();
                String mco_codigo = exameRequisicao.getMaterial();
                String rec_codigo = exameRequisicao.getRecipiente();
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);

                int atual = BDUtil.getExmSituacao(fil_codigo, int_codigo,
                        req_codigo, exame, mco_codigo, rec_codigo);

                atualizarSituacaoExame(st,
                        fil_codigo,
                        req_codigo,
                        rec_codigo,
                        exame,
                        mco_codigo,
                        int_codigo,
                        null,
                        atual < 2 ? 1 : 3);
            }

            Conexao.arquivaSQL();

            firePacienteEnviado(exameRequisicao.getCodigo(), exameRequisicao.getNome(), exameRequisicao.getSexo(),
                    exameRequisicao.getIdade(), exameRequisicao.getData(), exameRequisicao.getHora(), exameRequisicao.getExames());

            fireAtualizarTabela(0);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Saves measurement messages one at a time, 500 ms apart, so messages arriving meanwhile queue
     * behind the current one; all queue access is synchronized on the worker.
     */
    private class ThreadRecebimentoMeasurementData extends Thread {
        private Queue<MensagemMeasurementData> measurementDatas;
        private boolean encerrada;

        public ThreadRecebimentoMeasurementData() {
            measurementDatas = new LinkedList<>();
        }

        /**
         * Used only before start, so it does not check encerrada.
         */
        public synchronized void add(MensagemMeasurementData measurementData) {
            measurementDatas.add(measurementData);
        }

        private synchronized boolean adicionaSeAtiva(MensagemMeasurementData measurementData) {
            if (encerrada)
                return false;
            measurementDatas.add(measurementData);
            return true;
        }

        /**
         * On an empty queue it releases the closing lock and marks the worker ended inside the
         * same lock adicionaSeAtiva takes, so nothing can be added after the last poll.
         */
        private synchronized MensagemMeasurementData proximo() {
            MensagemMeasurementData measurementData = measurementDatas.poll();
            if (measurementData == null) {
                removeTravaFechamento(travaProcessandoResultados);
                encerrada = true;
            }
            return measurementData;
        }

        @Override
        public void run() {
            // The lock is taken before the first poll, so closing is blocked while results are
            // being saved.
            addTravaFechamento(travaProcessandoResultados);

            MensagemMeasurementData measurementData;
            while ((measurementData = proximo()) != null) {
                salvaMeasurementData(measurementData);

                try {
                    sleep(500);
                } catch (Exception e) {
                }

            }
        }
    }
}
