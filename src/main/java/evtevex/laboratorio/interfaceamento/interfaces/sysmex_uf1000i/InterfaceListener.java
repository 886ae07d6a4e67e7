package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages.AnalysisInformationFormat2;
import evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages.CommentBlock1;
import evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages.CommentBlock2;
import evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages.Particle;
import evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages.ParticleNumberBlock;
import evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages.Resultado;
import evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages.SampleInformationBlock;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener {


    private static final String FLAG_UTI = "0C02";
    private static final String FLAG_COND = "0C01";
    private static final String FLAG_RBC = "0C00";
    private final int TIME_OUT = 15000;
    private final int RETRY = 3;
    private int txCounter = 0;
    private final String INQUIRY_MODE = "inquiryMode";
    private final String INFORMATION_STATUS = "informationStatus";
    private final String TUBE_POSITION = "tubePosition";
    private final String GET_FLAG = "getFlag";
    private final String NOME_EXAME = "URI";

    // Tabelas de conversão para os valores recebidos
    private Map<TipoMensagem, String> messagesResultado = new HashMap<>();
    private Map<String, String> source = new HashMap<>();
    private Map<String, String> color = new HashMap<>();
    private Map<String, String> clarity = new HashMap<>();
    private Map<String, String> flags = new HashMap<>();
    private Map<String, String> flagsRbc = new HashMap<>();
    private Map<String, String> flagsCond = new HashMap<>();
    private Map<String, String> othresFlags = new HashMap<>();
    private Map<String, String> deparaParametros = new HashMap<>();

    private ThreadRecebimento threadRecebimento = null;
    private int tamanhoEtiqueta = 0;
    private InterfaceConfiguracao configuracao;
    private Map<AnalysisInformationFormat2, InfoExameRequisicao> txList = new HashMap<>();

    public enum InformationStatus {
        NOT_REGISTERED("0"),
        REGISTERED("1"),
        QUALITY_CONTROL("2");

        String codigo = "";

        private InformationStatus(String codigo) {
            this.codigo = codigo;
        }

        @Override
        public String toString() {
            return codigo;
        }

        public static InformationStatus getInformationStatus(String codigo) {
            for (InformationStatus aux : InformationStatus.values()) {
                if (aux.codigo.equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }

    public enum TipoMensagem {
        DATA_INQUIRY_ON_ANALYSIS_INFORMATION("1"),
        SAMPLE_INFORMATION_BLOCK("S"),
        PARTICLE_NUMBER_BLOCK_1("P"),
        PARTICLE_NUMBER_BLOCK_2("Q"),
        COMMENT_BLOCK_1("C"),
        COMMENT_BLOCK_2("D");
        String codigo = "";

        TipoMensagem(String codigo) {
            this.codigo = codigo;
        }

        @Override
        public String toString() {
            return codigo;
        }

        public static TipoMensagem getTipoMensagem(String codigo) {
            for (TipoMensagem aux : TipoMensagem.values()) {
                if (aux.codigo.equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }

    public InterfaceListener() {
        tamanhoEtiqueta = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        threadRecebimento = new ThreadRecebimento(this, 25);
        //Preenche o mapa com os dados para conversão dos valores de flag
        ConfiguracaoSerial configuracaoSerial = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(configuracaoSerial.getVariaveisConfiguracao());
        if (!Funcoes.isNumeric(configuracao.getNumeroDoEquipamento()) || configuracao.getNumeroDoEquipamento().length() > 2) {
            Funcoes.mensagem(null, "Configuração do número do equipamento não definida, verifique as configurações do equipamento no Evtevex", Funcoes.MENSAGEM_INFORMACAO);
        }

        source.put("0", "OP.CLCT");
        source.put("1", "Morning");
        source.put("2", "Timed (pooled urine)");
        source.put("3", "AF.Meal");
        source.put("4", "Cath");
        source.put("*", "Unknown");

        color.put("0", "None");
        color.put("1", "LyBrown");
        color.put("2", "Yellow");
        color.put("3", "Ybrown");
        color.put("4", "Orange");
        color.put("5", "Red");
        color.put("6", "Dbrown");
        color.put("7", "Green");
        color.put("8", "Blue");
        color.put("9", "White");
        color.put("*", "Unknown");

        clarity.put("0", "Clear");
        clarity.put("1", "SlHazy");
        clarity.put("2", "Hazy");
        clarity.put("3", "SlCldy");
        clarity.put("4", "Cloudy");
        clarity.put("*", "Unknown");

        flags.put("*", "Low reliability");
        flags.put("+", "Review");
        flags.put(" ", "Normal");

        flagsRbc.put("00000001", "Isomorphic?");
        flagsRbc.put("00000002", "Dysmorphic?");
        flagsRbc.put("00000003", "Mixed?");


        flagsCond.put("00000001", "RANK1");
        flagsCond.put("00000002", "RANK2");
        flagsCond.put("00000003", "RANK3");
        flagsCond.put("00000004", "RANK4");
        flagsCond.put("00000005", "RANK5");

        othresFlags.put("0C00", "RBC-Info. Indicates RBC morphilogical information.");
        othresFlags.put("0C01", "Cond.-Info. Indicates urine concentration flag.");
        othresFlags.put("0C02", "UTI-Info. Indicates UTI information. UTI?");

        deparaParametros.put("00D9", "pathological_casts");
        deparaParametros.put("0107", "small_round_cells");
        deparaParametros.put("0501", "spermatozoa");
        deparaParametros.put("0300", "crystals");
        deparaParametros.put("0402", "yeast_like_cells");
        deparaParametros.put("00DA", "muco");
        deparaParametros.put("0502", "cond");
        deparaParametros.put("0201", "rbc");
        deparaParametros.put("0202", "wbc");
        deparaParametros.put("0100", "celulas_epiteliais");
        deparaParametros.put("0000", "cilindro_hialino");
        deparaParametros.put("0401", "bacteriuria");
        deparaParametros.put("Source", "fonte");
        deparaParametros.put("Color", "COL");
        deparaParametros.put("Clarity","ASP");
        deparaParametros.put("sEDchAnalysisUrineVolume", "sEDchAnalysisUrineVolume");
        deparaParametros.put("sEDchRawDataCount", "sEDchRawDataCount");
        deparaParametros.put("bACchRawDataCount", "bACchRawDataCount");
        deparaParametros.put("TotalNumberofSEDchParticle", "TotalNumberofSEDchParticle");
        deparaParametros.put("TotalNumberofBACchParticle", "TotalNumberofBACchParticle");


    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        if (isTX()) {
            abortarTransmissao();
        } else if (isRX()) {
        }
    }

    private void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setIdle();
    }

    private void limpaDadosRequisicao() {
        if (txList.keySet().iterator().hasNext()) {
            AnalysisInformationFormat2 analysisInformationFormat2 = txList.keySet().iterator().next();
            InfoExameRequisicao infoExameRequisicao = txList.remove(analysisInformationFormat2);
            fireMensagemEnviada("Tempo esgotado ao transmitir " + infoExameRequisicao.getNome(), 1, 5000);
        }
    }

    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().removeInputString(getMsgEnd());
            if (!message.equals("")) {
                addListaRecebimento(message);
                getPortaCOM().write(String.valueOf('\u0006'));
                dataChanged();//Verifica se não tem outra msg na fila
                setIdle();
            } else {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    protected void aguardarProximoFrame() throws Exception {
        setRX(TIME_OUT);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);

        this.restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        if ((this.threadRecebimento != null) && (!this.threadRecebimento.isInterrupted()) && (this.threadRecebimento.isAlive()) && !this.threadRecebimento.isEncerrada()) {
            return;
        }
        if ((this.threadRecebimento != null) && (!this.threadRecebimento.isAlive() || this.threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = this.threadRecebimento.getListaRecebimento();
            this.threadRecebimento = new ThreadRecebimento(this, 25);
            this.threadRecebimento.addListaRecebimentos(lista);
        }
        if (this.threadRecebimento != null) {
            this.threadRecebimento.start();
        }
    }

    @Override
    public void handShakeCharReceived(char caractere) {
        try {
            switch (caractere) {
                case '\u0006':
                    tratarAcknowledge();
                    break;
                case '\u0015':
                    tratarNegativeAck();
                    break;
                default:
                    caracterNaoEsperado();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 1, 5000);
            setIdle();
        }
    }

    private void tratarAcknowledge() throws SQLException {
        if (isTX()) {
            if (txList.keySet().iterator().hasNext()) {
                AnalysisInformationFormat2 analysisInformationFormat2 = txList.keySet().iterator().next();
                encerrarTransmissao(txList.remove(analysisInformationFormat2));
            }
        } else if (isRX()) {
        }

    }

    private void encerrarTransmissao(InfoExameRequisicao infoExame) throws SQLException {
        Statement st = Conexao.getStatement();
        if (infoExame != null) {
            txCounter = 0;
            String[] exames = infoExame.getExames().split(" ");
            String fil_codigo = infoExame.getFilial();
            String int_codigo = infoExame.getInterface();
            String req_codigo = infoExame.getCodigo();
            String mco_codigo = infoExame.getMaterial();
            String tub_codigo = infoExame.getTuboPai();
            String rec_codigo = infoExame.getRecipiente();
            String ultima_acao = infoExame.getAcao();
            for (int i = 0; i < exames.length; i++) {
                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
            }
            Conexao.arquivaSQL();
            String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
            fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + infoExame.getNome(), 0, 10000);
        } else {
            if (infoExame != null) {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para " + infoExame.getNome(), 0, 10000);
            }
        }
        Conexao.fecharStatement(st);
        if (infoExame != null && infoExame.getAcao().equals("N")) {
            firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(), infoExame.getIdade(), infoExame.getData(), infoExame.getHora(), infoExame.getExames());
        }
        setIdle();
        if (getAbaSelecionada() == ABA_NAOENVIADOS) {
            fireAtualizarTabela(0);
        }
        if (getAbaSelecionada() == ABA_PENDENTES) {
            fireAtualizarTabela(1);
        }
    }

    private void tratarNegativeAck() throws Exception {
        if (isTX()) {
            if (txCounter == RETRY) {
                txCounter = 0;
                abortarTransmissao();
            }
            if (txList.keySet().iterator().hasNext()) {
                AnalysisInformationFormat2 analysisInformationFormat2 = txList.keySet().iterator().next();
                setTX(TIME_OUT);
                txCounter += 1;
                getPortaCOM().write(encapsularMsg(analysisInformationFormat2.getMsgEnvio()));
            }
        }

    }

    private void caracterNaoEsperado() {
    }

    @Override
    public String getMsgEnd() {
        return String.valueOf('\u0003');
    }

    @Override
    public String getMsgStart() {
        return String.valueOf('\u0002');
    }

    @Override
    public String parse(String messageReceive) {
        try {
            TipoMensagem tipoMensagem = getTipoMensagem(messageReceive);
            if (tipoMensagem == null) {
                fireExcecaoEncontrada("Mensagem desconhecida ou erro de comunicação na transmissão");
                fireExcecaoEncontrada(messageReceive);
            } else if (tipoMensagem.equals(TipoMensagem.DATA_INQUIRY_ON_ANALYSIS_INFORMATION)) {
                responderHostQuery(messageReceive, tipoMensagem);
            } else {
                messagesResultado.put(tipoMensagem, messageReceive);

                if (messagesResultado.size() == 5) {
                    HashMap<TipoMensagem, String> messages = new HashMap<>(messagesResultado);
                    messagesResultado.clear();
                    parseMensagensDeResultado(messages);
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        return null;
    }

    private void responderHostQuery(String message, TipoMensagem tipoMensagem) {
        try {
            int pos = 1;
            String headerRecordType = message.substring(pos, pos += 1);
            String sequenceNo = message.substring(pos, pos += 1);
            String responseStatus = message.substring(pos, pos += 2);
            String inquiryMode = message.substring(pos, pos += 2);
            String inquirySampleId = message.substring(pos, pos += 14);
            String rackNo = message.substring(pos, pos += 6);
            String tubePosition = message.substring(pos, pos += 2);
            String reserved = message.substring(pos, pos += 18);

            HashMap<String, String> mapaParametros = new HashMap<>();
            mapaParametros.put("codigoEtiqueta", inquirySampleId.trim());
            mapaParametros.put(TUBE_POSITION, tubePosition.trim());
            mapaParametros.put(INQUIRY_MODE, inquiryMode.trim());

            if (Funcoes.textoVazio(inquirySampleId) || !Funcoes.isNumeric(inquirySampleId.trim()) || inquirySampleId.trim().length() != this.tamanhoEtiqueta) {
                this.fireExcecaoEncontrada(String.format("Id da amostra solicitada inválida ou com tamanho fora do padrão da configuração do Evtevex [%s]", inquirySampleId));
                String pac_nome = "";
                String pac_sexo = "";
                String pac_idade = "";
                String data = "";
                String hora = "";
                String prioridade = "";
                String int_codigo = "";
                String mco_codigo = "";
                String pac_exames = "";
                mapaParametros.put(INFORMATION_STATUS, InformationStatus.NOT_REGISTERED.toString().trim());
                this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackNo, prioridade, "", int_codigo, "", mco_codigo, "", pac_exames, "A", mapaParametros);
                return;
            }

            inquirySampleId = inquirySampleId.trim();
            String fil_codigo = inquirySampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String req_codigo = inquirySampleId.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            String rec_codigo = inquirySampleId.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo());
            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = null;
            String acao = "A";
            if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo)) {
                return;
            }
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) {
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (Funcoes.textoVazio(pac_exames) && req != null && aba != null) {
                    pac_exames = (String) req[aba.getColIndice("Exame")];
                }
                if (req != null) {
                    pac_exames = pac_exames + " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pac_exames = pac_exames + (String) r[aba.getColIndice("Exame")] + " ";
                    }
                    pac_exames = pac_exames.trim();
                }
            }
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                if (req != null) {
                    aba = equipamento.getTab(2);
                    pac_exames = "";
                    if (req != null) {
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2 && Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7) {
                                pac_exames = pac_exames + (String) r[aba.getColIndice("Exame")] + " ";
                            }
                        }
                        pac_exames = pac_exames.trim();
                    }
                    if (Funcoes.textoVazio(pac_exames)) {
                        req = null;
                    }
                }
            }
            if (req != null) {
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                mapaParametros.put(INFORMATION_STATUS, InformationStatus.REGISTERED.toString());
                this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackNo, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao, mapaParametros);
            } else {
                mapaParametros.put(INFORMATION_STATUS, InformationStatus.REGISTERED.toString());
                this.enviarRequisicao("", "", "", "", "", rackNo, "", "", "", "", "", "", "", acao, mapaParametros);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
    }

    private synchronized void parseMensagensDeResultado(Map<TipoMensagem, String> messages) throws Exception {
        Resultado resultado = new Resultado();

        for (TipoMensagem tipoMensagem : messages.keySet()) {
            if (tipoMensagem.equals(TipoMensagem.SAMPLE_INFORMATION_BLOCK)) {
                SampleInformationBlock sampleInformationBlock = new SampleInformationBlock(messages.get(tipoMensagem));
                resultado.addSampleInformationBlock(sampleInformationBlock);
            } else if (tipoMensagem.equals(TipoMensagem.PARTICLE_NUMBER_BLOCK_1)) {
                ParticleNumberBlock particleNumberBlock = new ParticleNumberBlock(messages.get(tipoMensagem));
                resultado.addParticleNumberBlock1(particleNumberBlock);
            } else if (tipoMensagem.equals(TipoMensagem.PARTICLE_NUMBER_BLOCK_2)) {
                ParticleNumberBlock particleNumberBlock = new ParticleNumberBlock(messages.get(tipoMensagem));
                resultado.addParticleNumberBlock2(particleNumberBlock);
            } else if (tipoMensagem.equals(TipoMensagem.COMMENT_BLOCK_1)) {
                CommentBlock1 commentBlock1 = new CommentBlock1(messages.get(tipoMensagem));
                resultado.addCommentBlock1(commentBlock1);
            } else if (tipoMensagem.equals(TipoMensagem.COMMENT_BLOCK_2)) {
                CommentBlock2 commentBlock2 = new CommentBlock2(messages.get(tipoMensagem));
                resultado.addCommentBlock2(commentBlock2);
            }
        }
        parseResultado(resultado);
    }

    private synchronized void parseResultado(Resultado resultado) throws Exception {
        Map<String, Object> dadosResultado = new HashMap<>();
        ArrayList<String> flags = new ArrayList<>();
        String fil_codigo = "";
        String req_codigo = "";
        String rec_codigo = "";
        String int_codigo = "";
        ExameMaterial exame = null;
        for (Integer bloco : resultado.getSampleInformationBlocks().keySet()) {
            SampleInformationBlock sampleInformationBlock = resultado.getSampleInformationBlocks().get(bloco);

            String idAmostra = sampleInformationBlock.getSampleNo().trim();
            if (valida(idAmostra)) {
                fil_codigo = idAmostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req_codigo = idAmostra.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                rec_codigo = idAmostra.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo());
                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
                if (int_codigo == null) {
                    fireExcecaoEncontrada(String.format("Não localizado o código da interface para a amostra %s %s %s", fil_codigo, req_codigo, rec_codigo));
                    return;
                }
                exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);
                if (exame == null) {
                    fireExcecaoEncontrada(String.format("Não localizado o exame para a amostra %s %s %s", fil_codigo, req_codigo, rec_codigo));
                    return;
                }
                dadosResultado.put("fonte", getMapValue(source, sampleInformationBlock.getSource()));
                dadosResultado.put("COL", getMapValue(color, sampleInformationBlock.getColor()));
                dadosResultado.put("ASP", getMapValue(clarity, sampleInformationBlock.getClarity()));
                dadosResultado.put("sEDchAnalysisUrineVolume", sampleInformationBlock.getsEDchAnalysisUrineVolume());
                dadosResultado.put("sEDchRawDataCount", sampleInformationBlock.getsEDchRawDataCount());
                dadosResultado.put("bACchRawDataCount", sampleInformationBlock.getbACchRawDataCount());
                dadosResultado.put("TotalNumberofSEDchParticle", sampleInformationBlock.getTotalNumberofSEDchParticle());
                dadosResultado.put("TotalNumberofBACchParticle", sampleInformationBlock.getTotalNumberofBACchParticle());
                pegarFlags(sampleInformationBlock, flags);
            }
        }

        for (Integer bloco : resultado.getListaParticleNumberBlock1().keySet()) {
            ParticleNumberBlock pnb = resultado.getListaParticleNumberBlock1().get(bloco);
            for (String key : pnb.getPairs().keySet()) {
                if (deparaParametros.containsKey(key)) {
                    dadosResultado.put(deparaParametros.get(key), pnb.getPairs().get(key).getNumber().replace(".", ","));
                }
            }
        }
        for (Integer bloco : resultado.getListaCommentBlock1().keySet()) {
            CommentBlock1 commentBloco1 = resultado.getListaCommentBlock1().get(bloco);
            for (String key : commentBloco1.getComments().keySet()) {
                if (deparaParametros.containsKey(commentBloco1.getComments().get(key).getCode())) {
                    dadosResultado.put(deparaParametros.get(commentBloco1.getComments().get(key).getCode()), commentBloco1.getComments().get(key).getNumber() != null ? commentBloco1.getComments().get(key).getNumber().replace(".", ",") : "");
                }
            }
        }

        for (Integer bloco : resultado.getListaParticleNumberBlock2().keySet()) {
            ParticleNumberBlock pnb = resultado.getListaParticleNumberBlock2().get(bloco);
            for (String key : pnb.getPairs().keySet()) {
                dadosResultado.put(deparaParametros.get(key), pnb.getPairs().get(key).getNumber().replace(".", ","));
            }
        }

        for (Integer bloco : resultado.getListaCommentBlock2().keySet()) {
            CommentBlock2 commentBloco2 = resultado.getListaCommentBlock2().get(bloco);
            for (String key : commentBloco2.getPairs().keySet()) {
                if (othresFlags.containsKey(commentBloco2.getPairs().get(key).getCode()) && !commentBloco2.getPairs().get(key).getNumber().equals("00000000")) {
                    if (commentBloco2.getPairs().get(key).getCode().equalsIgnoreCase(FLAG_UTI)) {
                        flags.add(othresFlags.get(commentBloco2.getPairs().get(key).getCode()));
                    } else if (commentBloco2.getPairs().get(key).getCode().equalsIgnoreCase(FLAG_COND)) {
                        flags.add(othresFlags.get(commentBloco2.getPairs().get(key).getCode()) + " " + flagsCond.get(commentBloco2.getPairs().get(key).getNumber()));
                    } else if (commentBloco2.getPairs().get(key).getCode().equalsIgnoreCase(FLAG_RBC)) {
                        flags.add(othresFlags.get(commentBloco2.getPairs().get(key).getCode()) + " " + flagsRbc.get(commentBloco2.getPairs().get(key).getNumber()));
                    }
                }
            }
        }

        if (exame != null) {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dadosResultado, flags);
            Conexao.arquivaSQL();
            Conexao.fecharStatement(st, st2);
            fireAtualizarTabela();
        } else {
            fireExcecaoEncontrada("Exame não encontrado. Tubo: " + fil_codigo + "-" + req_codigo + "-" + rec_codigo);
        }
    }

    private void pegarFlags(SampleInformationBlock sampleInformationBlock, ArrayList<String> flags) throws IllegalAccessException, InvocationTargetException {
        for (Method method : sampleInformationBlock.getClass().getDeclaredMethods()) {
            if (method.getName().startsWith(GET_FLAG)) {
                Object ret = method.invoke(sampleInformationBlock);
                if (ret != null && !Funcoes.textoVazio(ret.toString())) {
                    String nomeFlag = method.getName().substring(method.getName().indexOf(GET_FLAG) + GET_FLAG.length()).toUpperCase();
                    flags.add(getFlag(nomeFlag, ret.toString()));
                }
            }
        }
    }

    private String getFlag(String nomeFlag, String flag) {
        if (!Funcoes.textoVazio(flag)) {
            return String.format("%s=%s", nomeFlag, flags.get(flag));
        }
        return null;
    }

    private String getMapValue(Map<String, String> map, String key) {
        return map.get(key);
    }

    private boolean valida(String idAmostra) {
        if (idAmostra.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
            fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: \"" + idAmostra + "\".");
            return false;
        }

        if (!Funcoes.isNumeric(idAmostra)) {
            fireExcecaoEncontrada("Resultados recebidos para uma requisição sem id válido: \"" + idAmostra + "\".");
            return false;
        }
        return true;
    }

    private TipoMensagem getTipoMensagem(String message) {
        String tipo = message.substring(2, 3);
        return TipoMensagem.getTipoMensagem(tipo);

    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao, HashMap<String, String> mapaParametros) {
        try {
            txList.clear();
            Date dateOrdered = Funcoes.stringToDate(data);
            String tubePosition = mapaParametros != null ? mapaParametros.get(TUBE_POSITION) : null;
            Integer sex = 0;
            Integer informationStatus = 1;
            Integer inquiryMode = mapaParametros != null && mapaParametros.get(INQUIRY_MODE) != null && Funcoes.isNumeric(mapaParametros.get(INQUIRY_MODE)) ? Integer.parseInt(mapaParametros.get(INQUIRY_MODE)) : 2;
            String sampleNo = fil_codigo + req_codigo + rec_codigo;
            String short_name = StringUtil.removerAcentos(pac_nome);
            String firstName = "";
            String lastName = short_name;
            if (short_name.indexOf(" ") > 0) {
                String[] names = short_name.split(" ");

//                Limitar a quantidade de caracteres.
                firstName = names[0];
                if (firstName.length() > 20) {
                    firstName = firstName.substring(0, 20);
                }

                if (names.length <= 2) {
                    lastName = names[1];
                } else {
                    lastName = names[names.length - 1];
                }
                if (lastName.length() > 20) {
                    lastName = lastName.substring(0, 20);
                }
            } else {
                if (lastName.length() > 20) {
                    firstName = lastName.substring(0, 20);
                    lastName = "";
                }

            }
            if (pac_sexo.equalsIgnoreCase("F")) {
                sex = 2;
            } else if (pac_sexo.equalsIgnoreCase("M")) {
                sex = 1;
            }
            if (mapaParametros != null) {
                if (mapaParametros.containsKey(TUBE_POSITION)) {
                    tubePosition = mapaParametros.get(TUBE_POSITION);
                }
                if (mapaParametros.containsKey(INFORMATION_STATUS)) {
                    informationStatus = Integer.parseInt(mapaParametros.get(INFORMATION_STATUS));
                }
                if (mapaParametros.containsKey(INQUIRY_MODE)) {
                    inquiryMode = Integer.parseInt(mapaParametros.get(INQUIRY_MODE));
                }
                if (mapaParametros.containsKey("codigoEtiqueta")) {
                    sampleNo = mapaParametros.get("codigoEtiqueta");
                }
            }

            String[] age = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
            Date birthday = null;
            if (age != null) {
                birthday = StringUtil.getDataDeString(age[2]);
            }
            String medico = BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo);
            if (!Funcoes.textoVazio(medico)) {
                medico = StringUtil.removerAcentos(medico);
            }
            AnalysisInformationFormat2 analysisInformationFormat2 = new AnalysisInformationFormat2();
            analysisInformationFormat2.setTextDistinctionCode3(configuracao.getNumeroDoEquipamento());
            analysisInformationFormat2.setDateOrdered(dateOrdered);
            analysisInformationFormat2.setBirthday(birthday);
            analysisInformationFormat2.setInformationStatus(informationStatus);
            analysisInformationFormat2.setInquiryMode(inquiryMode);
            analysisInformationFormat2.setPatientID(fil_codigo + req_codigo);
            analysisInformationFormat2.setFirstName(firstName);
            analysisInformationFormat2.setLastName(lastName);
            analysisInformationFormat2.setSampleNo(sampleNo);
            analysisInformationFormat2.setrackNo(rackposition.trim());
            analysisInformationFormat2.setTubePosition(tubePosition);
            analysisInformationFormat2.setSex(sex);
            analysisInformationFormat2.setDoctor(medico);
            analysisInformationFormat2.setPatientComments("");
            analysisInformationFormat2.setWard("");

            InfoExameRequisicao infoExame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, exames);
            infoExame.setAcao(acao);
            infoExame.setInterface(int_codigo);
            infoExame.setRack(rackposition + "^" + tubePosition);
            txList.put(analysisInformationFormat2, infoExame);
            setTX(TIME_OUT);
            txCounter = 1;
            getPortaCOM().write(encapsularMsg(analysisInformationFormat2.getMsgEnvio()));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return "Erro ao enviar exames: " + e.toString();
        }
        return "Enviado paciente " + pac_nome;
    }

    private String encapsularMsg(String msgEnvio) {
        StringBuilder msg = new StringBuilder(getMsgStart());
        msg.append(msgEnvio);
        msg.append(getMsgEnd());
        return msg.toString();
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao, null);
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
        if (portaCOM instanceof PortaSocketServer) {
            ((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
        }
        super.setPortaCOM(portaCOM);
    }
}
