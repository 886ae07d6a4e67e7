package evtevex.laboratorio.interfaceamento.interfaces.advia1200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.TravaFechamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens.BaseRecebimento;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens.IdClassification;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens.MensagemMeasurementData;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens.MensagemMeasurementData.TestResult;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens.MensagemTestRequest;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens.MensagemTestSelection;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens.MensagemTestSelection.RegistrationData;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens.MensagemTestSelection.SampleClassification;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens.MensagemTestSelection.Sex;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens.MensagemTestSelection.TestCondition;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class InterfaceListener extends AbstractInterfaceamentoListener {

    static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

    private static final int MAX_TENTATIVAS_ENVIO = 3;
    private static final int TAMANHO_SAMPLE_ID = 13;

    private Queue<IMensagemEnvio> mensagensParaEnviar;
    private Map<String, InfoExameRequisicao> exameRequisicaoPorSampleId;
    private IMensagemEnvio ultimaMensagemEnviada;
    private int tentativasEnvio;
    private int frameNumber = 0;
    private boolean finalFrame;
    private boolean aguardandoConfirmacaoEnq;
    private Timer timerEnq;

    private ThreadRecebimentoMeasurementData threadRecebimentoMeasurementData;

    private final TravaFechamento travaProcessandoResultados;

    private InterfaceConfiguracao configuracao;

    public InterfaceListener() {
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

        mensagensParaEnviar = new LinkedList<IMensagemEnvio>();
        exameRequisicaoPorSampleId = new HashMap<String, InfoExameRequisicao>();
        travaProcessandoResultados = new TravaFechamento("Os resultados estão sendo processados");
        timerEnq = new Timer(2000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!mensagensParaEnviar.isEmpty()) {
                    timerEnq.stop();
                    aguardandoConfirmacaoEnq = true;
                    enviaHandShake('\u0005');
                }
            }
        });
    }
    @Override
    protected ArrayList getExamesAba(int abaSelecionada){
        ArrayList exames = null;
        PanelAbaAbstrata aba = getAba(abaSelecionada);

        switch(abaSelecionada){
            case 0:
               exames =  ( ( AbaDefaultNaoEnviados )aba ).getExames();
                if(exames != null && exames.size() != 0){
                    break;
                }
                 exames =  ( ( AbaDefaultNaoEnviados )aba ).getExames();
            break;
            case 1:
                 exames =  ( ( AbaDefaultPendentes )aba ).getExames();
                 if(exames != null && exames.size() != 0){
                    break;
                }
                 exames =  ( ( AbaDefaultPendentes )aba ).getExames();
                break;
            case 2:
                exames =  ( (AbaDefaultProntos) aba ).getExames();
                 if(exames != null && exames.size() != 0){
                    break;
                }
                 exames =  ( (AbaDefaultProntos) aba ).getExames();
                break;
            default:
                break;
        }
        if ( exames == null ){
            return new ArrayList<>();
        }
        return exames;
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        if(portaCOM instanceof PortaCOM){
            ((PortaCOM)portaCOM).setBuscaHandshakeMensagemInteira(true);
        }
        super.setPortaCOM(portaCOM);
    }

    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
            String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
            String mcoCodigo, String recCodigo, String exames, String acao) {
        return null;
    }

    @Override
    public String getMsgEnd() {
        return LINE;
    }

    @Override
    public String getMsgStart() {
        return String.valueOf('\u0002');
    }

    @Override
    public void handShakeCharReceived(char c) {
        switch (c) {
            case '\u0005': // ENQ
                tratarEnquiry();
                break;
            case '\u0006': // ACK
                tratarAcknowledge();
                break;
            case '\u0015': // NAK
                tratarNegativeAck();
                break;
            case '\u0004': // EOT
                tratarEndOfTX();
                break;
            case '\u0011': // pedido para pular a mensagem atual
                trataRequestSkip();
                break;
            default:
                handShakeNaoEsperado(c);
                break;
        }
    }

    protected void handShakeNaoEsperado(char c) {
        setIdle();
        fireExcecaoEncontrada("Caracter 0x" + (int)c + " não esperado quando " + getFluxoString());
    }

    protected void tratarEnquiry() {
        if (isTX()) {
            handShakeNaoEsperado('\u0005');
        }

        ultimaMensagemEnviada = null;
        tentativasEnvio = 0;
        frameNumber = 0;

        timerEnq.stop();
        setRX();
        enviaHandShake('\u0006');
    }

    protected void tratarAcknowledge() {
        if (aguardandoConfirmacaoEnq) {
            aguardandoConfirmacaoEnq = false;
            setTX();
        }

        if (isTX()) {
            if (ultimaMensagemEnviada instanceof MensagemTestSelection) {
                MensagemTestSelection testSelection = (MensagemTestSelection) ultimaMensagemEnviada;
                if (exameRequisicaoPorSampleId.containsKey(testSelection.getSampleId())) {
                    alteraSituacaoParaPendente(exameRequisicaoPorSampleId.remove(testSelection.getSampleId()));
                    ultimaMensagemEnviada = null;
                }
            }
            tentativasEnvio = 0;
            enviaProximaMensagem();
        }
        else {
            handShakeNaoEsperado('\u0006');
        }
    }

    protected void tratarNegativeAck() {
        if (isTX()) {
            if (tentativasEnvio < MAX_TENTATIVAS_ENVIO) { // Reenvia mensagem
                tentativasEnvio++;
                enviaMensagem(ultimaMensagemEnviada);
            }
            else { // Encerra Tx
                encerraTransmissao();
            }
        }
        else if (aguardandoConfirmacaoEnq) { // equipamento ocupado recusou o ENQ: tenta de novo
            aguardandoConfirmacaoEnq = false;
            setIdle();
            enviaEnq();
        }
        else {
            handShakeNaoEsperado('\u0015');
        }
    }

    protected void tratarEndOfTX() {
        if (isRX()) {

            setIdle();
            enviaEnq();

        }
        else {
            handShakeNaoEsperado('\u0004');
        }
    }

    protected void trataRequestSkip() {
        if (isTX()) {
            ultimaMensagemEnviada = null;
            tentativasEnvio = 0;
            enviaProximaMensagem();
        }
        else {
            handShakeNaoEsperado('\u0004');
        }
    }

    private void enviaHandShake(char c) {
        try {
            getPortaCOM().write(String.valueOf(c));
        } catch (Exception ex) {
            fireExcecaoEncontrada("Erro ao enviar Handshake 0x" + (int)c);
            ex.printStackTrace();
        }
    }

    private void enviaEnq() {
        if (!timerEnq.isRunning()) {
            timerEnq.start();
        }
    }

    private void enviaProximaMensagem() {
        if (mensagensParaEnviar.isEmpty()) {
            encerraTransmissao();
        }
        else {
            finalFrame = true;
            nextFrame();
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

    private void encerraTransmissao() {
        zeraEnvio();
        setIdle();
        enviaHandShake('\u0004');
    }

    private void zeraEnvio() {
        mensagensParaEnviar.clear();
        ultimaMensagemEnviada = null;
        tentativasEnvio = 0;
        frameNumber = 0;
    }

    private int nextFrame() {
        frameNumber++;
        if (frameNumber > 7) {
            frameNumber = 0;
        }
        return frameNumber;
    }

    @Override
    public String parse(String mensagem) {
        BaseRecebimento baseRecebimento;
        try {
            baseRecebimento = new BaseRecebimento(mensagem);
        } catch (Exception e) {
            fireExcecaoEncontrada("Erro no parse da mensagem");
            enviaHandShake('\u0015');
            return null;
        }

        if (baseRecebimento.isChecksumValido()) {
            switch (baseRecebimento.getTipo()) {
                case TEST_REQUEST:
                    recebidoTestRequest(new MensagemTestRequest(baseRecebimento));
                    enviaHandShake('\u0006');
                    break;
                case MEASUREMENT_DATA:
                    recebidoMeasurementData(new MensagemMeasurementData(baseRecebimento, configuracao, this));
                    enviaHandShake('\u0006');
                    break;
                default:
                    fireExcecaoEncontrada("Mensagem de tipo desconhecido rebebida");
                    enviaHandShake('\u0015');
                    break;
            }
        }
        else {
            fireExcecaoEncontrada("O checksum da mensagem " + baseRecebimento.getTipo() + " recebida é inválido");
            enviaHandShake('\u0015');
        }
        return null;
    }

    private RetornoAba buscaRequisicaoAbaNaoEnviados(String filCodigo, String reqCodigo, String recCodigo,
            boolean atualizarAba) throws SQLException {
        if (debug) System.out.println("Pesquisando aba não enviados: " + atualizarAba);
        if (atualizarAba) getAba(ABA_NAOENVIADOS).reloadExames();
        Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
        PanelAbaAbstrata aba = equipamento.getTab(0);
        String intCodigo = "";
        if (req != null && req[aba.getColIndice("Interface")] != null)
            intCodigo = (String) req[aba.getColIndice("Interface")];
        String exames = "";
        ExameMaterial[] examesMaterial = null;
        if (req != null) {
            examesMaterial = BDUtil.getExamesReqLIS(filCodigo, intCodigo, reqCodigo, recCodigo);
            for (ExameMaterial exameMaterial : examesMaterial) {
                exames += exameMaterial.getString();
                if (examesMaterial.length > 1) exames += " ";
            }
            // inclui o exame da linha da aba caso ainda não esteja na lista
            String examesAux = (String) req[aba.getColIndice("Exame")];
            if (!exames.contains(examesAux)) {
                if (!Funcoes.textoVazio(exames)) exames += " ";
                exames += examesAux;
            }
        }
        RetornoAba r = new RetornoAba();
        r.requisicao = req;
        r.aba = aba;
        r.intCodigo = intCodigo;
        r.exames = exames;
        r.examesMaterial = examesMaterial;
        return r;
    }

    private RetornoAba buscaRequisicaoAbaPendentes(String filCodigo, String reqCodigo, String recCodigo,
            boolean atualizarAba) throws SQLException {
        if (debug) System.out.println("Pesquisando aba pendentes: " + atualizarAba);
        if (atualizarAba) getAba(ABA_PENDENTES).reloadExames();
        Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
        PanelAbaAbstrata aba = equipamento.getTab(1);
        String exames = "";
        ExameMaterial[] examesMaterial = null;
        String intCodigo = "";
        if (req != null) {
            exames += " ";
            List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
            for (Object[] r : reqs) {
                exames += (String) r[aba.getColIndice("Exame")] + " ";
            }
            exames = exames.trim();
        }
        RetornoAba r = new RetornoAba();
        r.requisicao = req;
        r.aba = aba;
        r.exames = exames;
        r.examesMaterial = examesMaterial;
        return r;
    }

    private RetornoAba buscaRequisicaoAbaProntos(String filCodigo, String reqCodigo, String recCodigo,
            boolean atualizarAba) throws SQLException {
        if (debug) System.out.println("Pesquisando aba prontos: " + atualizarAba);
        if (atualizarAba) getAba(ABA_PRONTOS).reloadExames();
        Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
        PanelAbaAbstrata aba = equipamento.getTab(2);
        String intCodigo = "";
        String exames = "";
        ExameMaterial[] examesMaterial = null;
        if (req != null) {
            if (req[aba.getColIndice("Interface")] != null)
                intCodigo = (String) req[aba.getColIndice("Interface")];
            examesMaterial = BDUtil.getExamesReqLIS(filCodigo, intCodigo, reqCodigo, recCodigo);
            for (ExameMaterial exameMaterial : examesMaterial) {
                exames += exameMaterial.getString();
                if (examesMaterial.length > 1) exames += " ";
            }
            // inclui o exame da linha da aba caso ainda não esteja na lista
            String examesAux = (String) req[aba.getColIndice("Exame")];
            if (!exames.contains(examesAux)) {
                if (!Funcoes.textoVazio(exames)) exames += " ";
                exames += examesAux;
            }
        } else {
            List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
            for (Object[] r : reqs) {
                exames += (String) r[aba.getColIndice("Exame")] + " ";
            }
            exames = exames.trim();
        }
        RetornoAba r = new RetornoAba();
        r.requisicao = req;
        r.aba = aba;
        r.intCodigo = intCodigo;
        r.exames = exames;
        r.examesMaterial = examesMaterial;
        return r;
    }

    private void recebidoTestRequest(MensagemTestRequest testRequest) {
        int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
        try {
            if (digitosCodigoTubo > TAMANHO_SAMPLE_ID) {
                fireExcecaoEncontrada("O equipamento não suporta a identificação do tubo com mais de " + TAMANHO_SAMPLE_ID
                        + " dígitos");
            }
            if (testRequest.getIdClassification() == IdClassification.BARCODE_OR_SEQUENTIAL) {
                for (String sampleId : testRequest.getSampleIds()) {
                    if ( Funcoes.isNumeric ( sampleId ) && sampleId.length() == digitosCodigoTubo  ) {
                        String filCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                        String reqCodigo = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
                        String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                        String intCodigo = "";
                        Object[] req = null;
                        PanelAbaAbstrata aba = null;
                        String exames = null;
                        ExameMaterial[] examesMaterial = null;

                        RetornoAba ra = buscaRequisicaoAbaNaoEnviados(filCodigo, reqCodigo, recCodigo, false);
                        if (ra == null || ra.requisicao == null) {
                            ra = buscaRequisicaoAbaPendentes(filCodigo, reqCodigo, recCodigo, false);
                        }
                        if (ra == null || ra.requisicao == null) {
                            ra = buscaRequisicaoAbaProntos(filCodigo, reqCodigo, recCodigo, false);
                        }
                        if (debug) System.out.println("Atualizando para pesquisar");
                        if (ra == null || ra.requisicao == null) {
                            ra = buscaRequisicaoAbaNaoEnviados(filCodigo, reqCodigo, recCodigo, true);
                        }
                        if (ra == null || ra.requisicao == null) {
                            ra = buscaRequisicaoAbaPendentes(filCodigo, reqCodigo, recCodigo, true);
                        }
                        if (ra == null || ra.requisicao == null) {
                            ra = buscaRequisicaoAbaProntos(filCodigo, reqCodigo, recCodigo, true);
                        }

                        if (ra != null && ra.requisicao != null) {
                            req = ra.requisicao;
                            aba = ra.aba;
                            exames = ra.exames;
                            examesMaterial = ra.examesMaterial;
                            intCodigo = ra.intCodigo;
                        }
                        else {
                            mensagensParaEnviar.add(new MensagemTestSelection(sampleId,
                                    RegistrationData.NO_REQUEST));
                            continue;
                        }

                        String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
                        intCodigo = (String) req[aba.getColIndice("Interface")];
                        String pacNome = (String) req[aba.getColIndice("Paciente")];
                        String pacIdade = (String) req[aba.getColIndice("Ide")];
                        String pacSexo = (String) req[aba.getColIndice("S")];
                        String data = TempoUtil.getCurrentDateBr();
                        String hora = TempoUtil.getCurrentTime();

                        List<ExameMaterial> examesMateriais = new ArrayList<ExameMaterial>();
                        if (examesMaterial != null) {
                            for (ExameMaterial exameMaterial : examesMaterial) {
                                if (!Funcoes.textoVazio(exameMaterial.getString()))
                                    examesMateriais.add(new ExameMaterial(exameMaterial.getString(), new Integer(
                                            exameMaterial.getCodigo())));
                            }
                        }
                        SampleClassification sampleClassification = SampleClassification.BLOOD_SERUM;
                        if (examesMateriais.size() > 0) {
                            String codigoMaterial = BDUtil.getExmEquipamentoMaterial(filCodigo, examesMateriais.get(0)
                                    .getNomeExame(), examesMateriais.get(0).getCodigoMaterial(), intCodigo);
                            if (!Funcoes.textoVazio(codigoMaterial)
                                    && codigoMaterial.equalsIgnoreCase(SampleClassification.URINE.getId())) {
                                sampleClassification = SampleClassification.URINE;
                            }
                            else if (!Funcoes.textoVazio(codigoMaterial)
                                    && !codigoMaterial.equalsIgnoreCase(SampleClassification.BLOOD_SERUM.getId())) {
                                fireExcecaoEncontrada(String.format("Código do material do exame informado incorretamente: informe 1 para Sangue e 2 para Urina no cadastro está informado %s, amostra %s, exame %s",
                                        codigoMaterial, sampleId, examesMateriais.get(0).getNomeExame()));
                            }
                        }

                        Set<Integer> testNumbers = new HashSet<Integer>();
                        ExameMaterial primeiroExame = null;
                        List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
                        for (ExameMaterial exame : examesMateriais) {
                            if (primeiroExame == null) primeiroExame = exame;
                            int situacao = BDUtil.getExmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
                                    exame.getCodigoMaterial(), recCodigo);
                            if (situacao == -1 && ParametrosGerais.isAgruparGuiasInterface()) {
                                String multiguia = (String) req[aba.getColIndice("Código Temp.")];
                                if (!Funcoes.textoVazio(multiguia)) { // trata-se de um tubo de multiguia
                                    multiguia = multiguia.substring(ParametrosGerais.getDigitosTuboFilial(),
                                            ParametrosGerais.getDigitosTuboFilial()
                                                    + ParametrosGerais.getDigitosTuboRequisicao());
                                    situacao = BDUtil.getExmSituacao(filCodigo, intCodigo, multiguia, exame.getNomeExame(),
                                            exame.getCodigoMaterial(), recCodigo);
                                    if (situacao == -1) {
                                        ArrayList<String> ms = BDUtil.getReqMultiGuias(filCodigo, multiguia);
                                        if (ms != null && ms.size() > 1) {
                                            while (situacao == -1 && ms.size() > 0) {
                                                multiguia = ms.remove(0);
                                                situacao = BDUtil.getExmSituacao(filCodigo, intCodigo, multiguia, exame
                                                        .getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                                            }
                                        }
                                    }
                                }
                            }
                            if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), exame.getCodigo()
                                    .toString())) {
                                List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo,
                                        exame.getString(), exame.getCodigo().toString()));
                                if (situacao == 0 || situacao == 1) {
                                    examesParaEnviar.addAll(examesFilhos);
                                }
                                else {
                                    for (ExameMaterial exameFilho : examesFilhos) {
                                        int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame
                                                .getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho
                                                .getNomeExame(), exameFilho.getCodigoMaterial());
                                        if (sitFilho == 5 || sitFilho == 0) {
                                            String codigoMaterial = BDUtil.getExmEquipamentoMaterial(filCodigo, exameFilho
                                                    .getString(), exameFilho.getCodigoMaterial(), intCodigo);
                                            if (!Funcoes.textoVazio(codigoMaterial)
                                                    && codigoMaterial.equalsIgnoreCase(SampleClassification.URINE.getId())) {
                                                sampleClassification = SampleClassification.URINE;
                                            }
                                            examesParaEnviar.add(exameFilho);
                                        }
                                    }
                                }
                            }
                            else if (situacao == 0 || situacao == 1 || situacao == 5) {
                                examesParaEnviar.add(exame);
                            }
                        }
                        for (ExameMaterial exameFilho : examesParaEnviar) {
                            int testNumber = 0;
                            try {
                                testNumber = Integer.parseInt(BDUtil.getExmCodigoAlternativo(filCodigo, exameFilho.getNomeExame(),
                                        exameFilho.getCodigoMaterial(), intCodigo));
                            }
                            catch (Exception e) {}
                            if (testNumber > 0) {
                                testNumbers.add(testNumber);
                            }
                            else {
                                fireExcecaoEncontrada(reqCodigo + " - Exame " + exameFilho.getNomeExame()
                                        + " requisitado, mas seu código alternativo está incorreto ou não configurado");
                            }
                        }

                        if (testNumbers.isEmpty()) {
                            mensagensParaEnviar.add(new MensagemTestSelection(sampleId,
                                    RegistrationData.NO_REQUEST));
                            continue;
                        }

                        InfoExameRequisicao infoExameRequisicao = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo,
                                recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                        infoExameRequisicao.setInterface(intCodigo);
                        exameRequisicaoPorSampleId.put(sampleId, infoExameRequisicao);

                        Integer anos = null;
                        String[] idade = BDUtil.getIdadeNacimentoPaciente(filCodigo, reqCodigo);
                        if (idade[0] != null && !idade[0].trim().isEmpty()) {
                            if (idade[1].equalsIgnoreCase("A")) {
                                anos = Integer.parseInt(idade[0]);
                            }
                            else {
                                anos = 0;
                            }
                        }

                        MensagemTestSelection testSelection = new MensagemTestSelection(sampleId,
                                RegistrationData.TEST_ADDITION);
                        testSelection.setComment1(pacNome);
                        if (anos != null) testSelection.setAge(anos);
                        testSelection.setSex(pacSexo.equalsIgnoreCase("M") ? Sex.MALE : Sex.FEMALE);
                        testSelection.setBloodSamplingDate(BDUtil.getExmColeta(filCodigo, reqCodigo, primeiroExame
                                .getNomeExame(), primeiroExame.getCodigoMaterial()));
                        testSelection.setSampleClassification(sampleClassification);
                        for (int testNumber : testNumbers) {
                            testSelection.addTest(testNumber, TestCondition.M_ANALYTICAL);
                        }
                        mensagensParaEnviar.add(testSelection);
                    }
                }
            }
            else {
                for (String sampleId : testRequest.getSampleIds()) {
                    mensagensParaEnviar.add(new MensagemTestSelection(sampleId, RegistrationData.NO_REQUEST));
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            ex.printStackTrace();
        }
    }

    public List<ExameMaterial> getListReqExame(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo)
            throws SQLException {

        List<ExameMaterial> listaExames = new ArrayList<ExameMaterial>();

        ExameMaterial[] exames = BDUtil.getExamesLIS(fil_codigo, int_codigo, req_codigo);

        for (ExameMaterial exameMaterial : exames) {
            listaExames.add(exameMaterial);
        }

        return listaExames;
    }

    private void recebidoMeasurementData(MensagemMeasurementData measurementData) {
        if (threadRecebimentoMeasurementData != null && threadRecebimentoMeasurementData.isAlive()
                && threadRecebimentoMeasurementData.adicionaSeAtiva(measurementData)) {
            // mensagem adicionada à fila da thread em execução
        }
        else {
            threadRecebimentoMeasurementData = new ThreadRecebimentoMeasurementData();
            threadRecebimentoMeasurementData.add(measurementData);
            threadRecebimentoMeasurementData.start();
        }
    }

    private void salvaMeasurementData(MensagemMeasurementData measurementData) {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            String sampleId = measurementData.getSampleId();
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();
            if ( !Funcoes.textoVazio(sampleId) && Funcoes.isNumeric(sampleId) && sampleId.trim().length() == digitosCodigoTubo ) {
                String filCodigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                for (Entry<Integer, TestResult> entryResult : measurementData.getTestsResultsByTestNumber().entrySet()) {
                    String emiAlternativo = String.valueOf(entryResult.getKey());
                    emiAlternativo = StringUtil.preencheString(emiAlternativo, 3, '0', 1);
                    TestResult result = entryResult.getValue();
                    String int_codigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

                    List<ExameMaterial> listasExame = getListReqExameLIS(filCodigo, int_codigo, reqCodigo, recCodigo,
                            emiAlternativo);
                    for (ExameMaterial exame : listasExame) {
                        if ( exame == null  ) {
                            fireExcecaoEncontrada("Código alternativo " + emiAlternativo
                                    +" não encontrado na requisição " + filCodigo+" "+reqCodigo+" "+recCodigo);
                            continue;
                        }

                        int sit = BDUtil.getExmSituacao(filCodigo, int_codigo, reqCodigo, exame.getNomeExame(), exame
                                .getCodigoMaterial(), recCodigo);

                        if (  sit < 0 ) {
                            sit = BDUtil.getExmSituacaoFilho(filCodigo, int_codigo, reqCodigo, exame.getNomeExame(),
                                    exame.getCodigoMaterial(), recCodigo);
                        }

                        if (sit != 1 && sit != 3 && sit != 4 && 5 != sit && sit != -1)
                            continue;
                        List<String> excecoes = new ArrayList<String>();
                        List<String> flags = new ArrayList<String>();

                        if (result.getMark().charAt(0) != ' ')
                            flags.add(MarkSpecifications.getDescricaoFirstByte(result.getMark().charAt(0)));
                        if (result.getMark().charAt(1) != ' ')
                            flags.add(MarkSpecifications.getDescricaoSecondByteElectrolyte(result.getMark().charAt(1)));
                        if (result.getMark().charAt(2) != ' ')
                            flags.add(MarkSpecifications.getDescricaoThirdByte(result.getMark().charAt(2)));
                        if (result.isOverflow()) {
                            excecoes.add("Result overflow");
                            BDUtil.setExmSituacao(st, filCodigo, reqCodigo, exame.getNomeExame(), exame
                                    .getCodigoMaterial(), 6,
                                    int_codigo, recCodigo);
                        }
                        else if (result.getResult() == null) {
                            excecoes.add("Sem resultado");
                        }
                        else {
                            // salva o resultado

                            String campo = sit == 3 || sit == 4 || sit == 5 ? "repeticao_quantitativo"
                                    : "resultado_quantitativo";

                            Map<String, Object> dados = new HashMap<String, Object>();

                            String resultString = result.getResult() != null ? result.getResult().toString().replace('.', ',')
                                    : "";
                            dados.put(campo, resultString);

                            atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame
                                    .getCodigoMaterial(), int_codigo, dados, flags);
                        }

                        for (String descricaoExcecao : excecoes) {
                            fireExcecaoEncontrada("Requisição " + filCodigo + reqCodigo + recCodigo + " exame "
                                    + emiAlternativo + ": " + descricaoExcecao);
                        }
                    }
                }
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            } else if(sampleId != null && Funcoes.isNumeric(sampleId.trim()) && sampleId.trim().length() != digitosCodigoTubo ){
                fireExcecaoEncontrada(
                        String.format("Resultado recebido com o código de barras menor que a configuração do evtevex, ID:%s, Tam:%s, Conf. Evtevex: %s",
                        sampleId.trim(), sampleId.trim().length(), digitosCodigoTubo));
            } else {
               fireExcecaoEncontrada("Resultado recebido sem nenhum código de barras ou mensagem com erro: " + sampleId );
            }
        }
        catch (Exception e) {
            try {
                Conexao.anulaSQL();
            }
            catch (Exception e1) {

            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            e.printStackTrace();
        }finally{
            Conexao.fecharStatement(st, st2);
        }
    }

    public List<ExameMaterial> getListReqExameLIS(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo,
            String emi_alternativo) throws SQLException {

        List<ExameMaterial> listaExames = new ArrayList<ExameMaterial>();

        ExameMaterial[] exames = BDUtil.getExamesLIS(fil_codigo, int_codigo, emi_alternativo);

        for (ExameMaterial exameMaterial : exames) {
            listaExames.add(exameMaterial);
        }

        return listaExames;
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {}

    @Override
    public void dataChanged() {

        String message = getPortaCOM().getInputString();

        if (!message.trim().isEmpty()) {
            if (message.contains(getMsgEnd())) {
                parse(getPortaCOM().removeInputString(getMsgEnd()));
            }
        }

    }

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

    private void alteraSituacaoParaPendente(InfoExameRequisicao exameRequisicao) {
        try {
            Statement st = Conexao.getStatement();

            for (String exame : exameRequisicao.getExames().split(" ")) {
                String fil_codigo = exameRequisicao.getFilial();
                String req_codigo = exameRequisicao.getCodigo();
                String mco_codigo = exameRequisicao.getMaterial();
                String rec_codigo = exameRequisicao.getRecipiente();
                String int_codigo = exameRequisicao.getInterface();
                Integer tuboPai = null;
                if (Funcoes.textoVazio(int_codigo))
                    int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);
                int atual = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                if (atual < 0) {
                    String codMaterial = BDUtil.getExmCodigoMaterialDesm(fil_codigo, int_codigo, req_codigo, rec_codigo,
                            exame);
                    if (!Funcoes.textoVazio(codMaterial))
                        mco_codigo = codMaterial;
                    if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame, mco_codigo)) {
                        String tb = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exame,
                                mco_codigo);
                        if (!Funcoes.textoVazio(tb)) {
                            tuboPai = Integer.valueOf(tb);
                        }
                        if (tuboPai != null) {
                            atual = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai
                                    .toString());
                        }
                    }
                }

                if (atual <= 2
                        && BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame, mco_codigo)) {
                    if (tuboPai == null) {
                        tuboPai = Integer.valueOf(rec_codigo);
                    }
                    ExameMaterial[] exFilho = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exame, mco_codigo);
                    if (exFilho != null) {
                        for (ExameMaterial exameMaterial : exFilho) {
                            List<String> listaTubos = BDUtil.getExameDesmembradoTubosPorExame(fil_codigo, req_codigo,
                                    tuboPai.toString(), exameMaterial.getString(), exameMaterial.getCodigoMaterial(),
                                    int_codigo);
                            for (String tb : listaTubos) {
                                if (Funcoes.preencheZero(tb, ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo)) {
                                    BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo,
                                            exameMaterial.getString(), exameMaterial.getCodigoMaterial(),
                                            tuboPai.toString(), atual < 2 ? 1
                                                    : atual > 2 ? 3
                                                            : atual);
                                }
                            }
                        }
                    }
                    if (BDUtil.getTodosFilhosConferidos(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo)) {
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, tuboPai.toString(), exame, mco_codigo, int_codigo,
                                null, atual < 2 ? 1
                                        : atual > 2 ? 3 : atual);
                    }
                }
                else if (atual < 2) {
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null,
                            atual < 2 ? 1
                                    : atual > 2 ? 3 : atual);
                }
            }

            Conexao.arquivaSQL();

            firePacienteEnviado(exameRequisicao.getCodigo(), exameRequisicao.getNome(), exameRequisicao.getSexo(),
                    exameRequisicao.getIdade(), exameRequisicao.getData(), exameRequisicao.getHora(), exameRequisicao
                            .getExames());
            fireAtualizarTabela(0);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
    }

    private class ThreadRecebimentoMeasurementData extends Thread {

        private Queue<MensagemMeasurementData> measurementDatas = new LinkedList<MensagemMeasurementData>();
        private boolean finalizada;

        public ThreadRecebimentoMeasurementData() {}

        public synchronized void add(MensagemMeasurementData measurementData) {
            measurementDatas.add(measurementData);
        }

        private synchronized boolean adicionaSeAtiva(MensagemMeasurementData measurementData) {
            if (finalizada) return false;
            measurementDatas.add(measurementData);
            return true;
        }

        private synchronized boolean finalizaSeVazia() {
            if (measurementDatas.isEmpty()) finalizada = true;
            return finalizada;
        }

        private synchronized MensagemMeasurementData proximo() {
            return measurementDatas.remove();
        }

        @Override
        public void run() {
            addTravaFechamento(travaProcessandoResultados);
            while (!finalizaSeVazia()) {
                salvaMeasurementData(proximo());
                try {
                    sleep(500);
                }
                catch (Exception e) {}
            }
            removeTravaFechamento(travaProcessandoResultados);
        }
    }

    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste",
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "ACK", "Resultado", "EOT"},
                null);
        if (op == 0) {
            String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010001154641");
            testeQuery(idAmostra);
        }
        else if (op == 1) {
            handShakeCharReceived('\u0006');
        }
        else if (op == 2) {
            String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010001154641");
            testeResultado(idAmostra);
        }
        else if (op == 3) {
            getPortaCOM().read(String.valueOf('\u0004'), String.valueOf('\u0004').length());
        }
    }

    private void testeQuery(String idAmostra) {
        handShakeCharReceived('\u0005');
        parse(equipamento.arruma("[STX]1Q[SP]0101020010010856604[SP]010005895111[SP][SP][ETX][SP][SP][LINE]"));
        handShakeCharReceived('\u0004');

    }

    private void testeResultado(String idAmostra) {
        StringBuilder builder = new StringBuilder();

        builder.delete(0, builder.length());
        builder.append(equipamento.arruma("[STX]1R[SP]010100820191004N0010010856604[SP][SP][SP][SP][SP][SP][SP][SP]CLEMENTINA[SP]FARIA[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]F[SP]6320191031[SP]1.011103M[SP][SP][SP][SP][SP][SP]82[SP][SP][SP]104M[SP][SP][SP][SP][SP][SP]37h[SP][SP]105M[SP][SP][SP][SP][SP][SP][SP][SP][SP]S[SP]106M[SP][SP][SP][SP][SP][SP][SP][SP][SP]S[SP]107M[SP][SP][SP][SP][SP][SP][SP][SP][SP]S[SP]109M[SP][SP][SP][SP]24.5[SP][SP][SP]114M[SP][SP][SP][SP][SP][SP]30[SP][SP][SP]115M[SP][SP][SP][SP][SP][SP][SP][SP][SP]S[SP][SP][ETX][SP][SP][LINE]"));
        parse(equipamento.arruma(builder.toString()));

    }

}
