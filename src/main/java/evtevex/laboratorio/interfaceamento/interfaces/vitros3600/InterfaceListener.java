package evtevex.laboratorio.interfaceamento.interfaces.vitros3600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener
{

    protected int MAX_PATIENT_NAME_CHARS = 15;
    protected int MAX_EXAMES = 10;
    private List<String> listSamples = new ArrayList<>();
    protected boolean hostQuery = false;
    protected boolean hostQueryVazio = false;
    private List<InfoExameRequisicao> examesEnviados = new ArrayList<>();
    private List<String> mensagens = new ArrayList<>();
    private boolean query = false;
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento(this);
    private Map<String, String> alternativos = new HashMap<>();
    private List<Exame> curvas = new ArrayList<>();
    private Map<String, List<Exame>> desmembrados = new HashMap<>();
    private String errorLog;
    private RecordParser recordResult = new RecordParser();

    public InterfaceListener()
    {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        recordResult.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        INSTRUMENT_NAME = "";
        INSTRUMENT_SYSTEM_VERSION = "LIS2-A";
        MAX_TENTATIVAS_RX = 3;
        String dia = Funcoes.formataData("dd", Calendar.getInstance().getTime());
        limpaLogArquivos(dia);
        errorLog = String.format("%s%sVITROS5600-%s.log", System.getProperty("user.home"), System.getProperty("file.separator"), dia);
        alternativos = getAlternativos();
        desmembrados = getDesmembrados();
    }

    private Map<String, String> getAlternativos() {
        String int_codigo = "0";
        for (ConfiguracaoSerial c : Variaveis.equipamentos) {
            for (EquipamentoFilial e : c.getEquipamentos()) {
                int_codigo = e.getEquipamento().toString();
            }
        }
        StringBuilder query = new StringBuilder();
        query.append("select exa_codigo, mco_codigo, emi_alternativo, emi_curva, emi_material from examematinterface where fil_codigo = ");
        query.append(Variaveis.filialPadrao);
        query.append(" and int_codigo = ");
        query.append(int_codigo);
        Statement st = Conexao.getStatement();
        Map<String, String> alternativos = new HashMap<>();
        try {
            ResultSet rs = st.executeQuery(query.toString());
            while (rs.next()) {
                if (rs.getBoolean("emi_curva")){
                    curvas.add(new Exame(rs.getString("exa_codigo"),rs.getInt("mco_codigo")));
                }
                if (!Funcoes.textoVazio(rs.getString("emi_alternativo"))) {
                    alternativos.put(rs.getString("exa_codigo") + "|" + rs.getString("mco_codigo")
                    , rs.getString("emi_alternativo") +"|"+ rs.getString("emi_material") );
                }
            }
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return alternativos;
    }

    private Map<String, List<Exame>> getDesmembrados() {
        String int_codigo = "0";
        for (ConfiguracaoSerial c : Variaveis.equipamentos) {
            for (EquipamentoFilial e : c.getEquipamentos()) {
                int_codigo = e.getEquipamento().toString();
            }
        }
        Map<String, List<Exame>> ret = new HashMap<>();
        StringBuilder query = new StringBuilder();
        query.append("select exa_codigo, mco_codigo, exa_kodigo, mco_kodigo from examematintdesmembrar where fil_codigo = ? ")
                .append(" and int_codigo = ? order by exa_codigo, mco_codigo ");
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        try {
            ps.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
            ps.setInt(2, Integer.parseInt(int_codigo));
            ResultSet rs = ps.executeQuery();
            while (rs != null && rs.next()) {
                String key = String.format("%s|%s", rs.getString("exa_codigo"), rs.getString("mco_codigo"));
                if (!ret.containsKey(key)) {
                    ret.put(key, new ArrayList<Exame>());
                }
                ret.get(key).add(new Exame(rs.getString("exa_kodigo"), rs.getInt("mco_kodigo")));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String parse(String message) {
        return super.parse(message);
    }

    public String parseResult(String message) {
        try {
            String checksum = null;
            String termination = null;
            int stx_index = message.indexOf(getMsgStart());
            if (stx_index < 0 || message.length() <= 5) {
                return "Erro no bloco enviado pelo equipamento";
            }
            if (stx_index > 0) {
                message = message.substring(stx_index);
            } else {
                if (stx_index < 0) {
                    return "Erro no bloco enviado pelo equipamento";
                }
            }
            message = message.substring(1, message.length() - 2);
            checksum = message.substring(message.length() - 2);
            termination = message.substring(message.length() - 3, message.length() - 2);
            message = message.substring(0, message.length() - 2);
            if (checkCRC(message, checksum)) {
                if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
                    String anterior = rx_list.get(rx_list.getUltimoInserido());
                    message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
                    rx_list.remove(rx_list.getUltimoInserido());
                }
                middleFrame = false;
                rx_list.add(message);
                if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                    middleFrame = true;
                } else {
                    rx_list = (MemoryList) ListUtil.removeItemIgual(rx_list);
                    while (!rx_list.isEmpty()) {
                        String s = rx_list.remove(0);
                        recordResult.recordFound(s);
                    }
                    Conexao.arquivaSQL();
                    RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                    return "";
                }
            } else {
                rx_list.clear();
                return "Erro ao receber bloco de dados: CRC incompatível!";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
        return "";
    }

    private void limpaLogArquivos(final String dia) {
        File file = new File(System.getProperty("user.home"));
        file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith("VITROS5600") && name.endsWith(".log")) {
                    int d = Integer.parseInt(dia);
                    for (int i = 0; i < 5; i++) {
                        if (d == 0) {
                            d = 31;
                        }
                        if (name.endsWith(String.format("%s.log", Funcoes.preencheZero(d, 2)))) {
                            return false;
                        }
                        d--;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition,
            String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo,
            String exames, String acao, HashMap<String, String> mapaParametros) {
        if (acao.equals("A")) {
            Statement st = Conexao.getStatement();
            try {
                for (String exame : exames.split(" ")) {
                    int sitAtual = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
                    atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null, sitAtual < 2 ? 1 : 3);
                }
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                try {
                    Conexao.anulaSQL();
                } catch (SQLException ex) {}
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return null;
    }

    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().getInputString();
            if (message.length() == 2 && message.equals(String.valueOf((char) 4) + String.valueOf((char) 5))) {
                getPortaCOM().write(String.valueOf((char) 6));
            }
            message = getPortaCOM().removeInputString(getMsgEnd());
            if (!message.equals("")) {
                if (message.charAt(0) == 5 && message.length() > 1 && message.charAt(message.length() - 1) == 5) {
                    getPortaCOM().clearInputString();
                    handShakeCharReceived((char) 5);
                } else {
                    getPortaCOM().write(String.valueOf((char) 6));
                    if (isRX()) {
                        aguardarProximoFrame();
                    }
                    if (message.substring(2, 3).equalsIgnoreCase("H")) {
                        query = false;
                    }
                    if (message.substring(2, 3).equalsIgnoreCase("Q")) {
                        query = true;
                    }
                    mensagens.add(message);
                    if (query) {
                        while (mensagens.size() > 0) {
                            String resultado = parse(mensagens.remove(0));
                            if (resultado != null && resultado.startsWith("Erro")) {
                                fireExcecaoEncontrada(resultado);
                            }
                        }
                    }
                    if (message.substring(2, 3).equalsIgnoreCase("L")) {
                        query = false;
                        while (mensagens.size() > 0) {
                            addListaRecebimento(mensagens.remove(0));
                        }
                        restartThreadRecebimento();
                    }
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            fireExcecaoEncontrada("Erro ao receber dados do equipamento: " + ex.getMessage());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {}
        }
    }

    @Override
    protected void encerrar() {
        SplashMensagem splash = new SplashMensagem();
        int x = 0;
        while (threadRecebimento.listaDeExamesProcessando()) {
            try {
                splash = new SplashMensagem();
                splash.mostrar("Aguarde finalizando comunicação e processando últimos resultados");
                Thread.sleep(5000);
                restartThreadRecebimento();
                splash.apagar();
            } catch (InterruptedException e) {
                splash.apagar();
                e.printStackTrace();
            }
        }
        super.encerrar();
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            starting_range = starting_range.substring(1);
            if (starting_range.length() != (ParametrosGerais.getDigitosTuboFilial() +
                    ParametrosGerais.getDigitosTuboRequisicao() +
                    ParametrosGerais.getDigitosTuboTubo())) {
                return;
            }
            if (!listSamples.contains(starting_range)) {
                listSamples.add(starting_range);
            }
            hostQuery = true;
            hostQueryVazio = false;
        } catch (Exception e) {
            fireExcecaoEncontrada("Erro ao responder o equipamento: " + e.getMessage());
        }
    }

    @Override
    public void handShakeCharReceived(char c) {
        try {
            switch (c) {
                case '\u0005':
                    if (!isTX() && (tx_list.size() <= 0 || rx_counter >= MAX_TENTATIVAS_RX)) {
                        rx_counter = 0;
                        tratarEnquiry();
                    } else {
                        getPortaCOM().write(String.valueOf((char) 21));
                        rx_counter++;
                    }
                    break;
                case '\u0004':
                    tratarEndOfTX();
                    break;
                case '\u0015':
                    tratarNegativeAck();
                    break;
                case '\u0006':
                    tratarAcknowledge();
                    break;
                default:
                    caracterNaoEsperado();
            }
        } catch (Exception ex) {
            fireExcecaoEncontrada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage());
            if (tx_list.size() > 0) {
                limpaDadosRequisicao();
            }
            setIdle();
        }
    }

    protected String getErro(StackTraceElement[] erro) {
        StringBuilder erroText = new StringBuilder("");
        if (erro != null) {
            for (StackTraceElement e : erro) {
                erroText.append(e.getClassName()).append("(").append(e.getLineNumber()).append(")\n");
            }
        }
        return erroText.toString();
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery) {
            responseHostQuery();
        }
    }

    public void responseHostQuery() {
        try {
            while (!listSamples.isEmpty()) {
                String sample = listSamples.remove(0);
                String fil_codigo = sample.substring(0, ParametrosGerais.getDigitosTuboFilial());
                sample = sample.substring(ParametrosGerais.getDigitosTuboFilial());
                String req_codigo = sample.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
                String rec_codigo = sample.substring(ParametrosGerais.getDigitosTuboRequisicao());
                String pac_nome = null;
                String pac_sexo = null;
                String pac_idade = null;
                String data = null;
                String hora = null;
                String rack = null;
                String prioridade = null;
                String int_codigo = null;
                String mco_codigo = null;
                StringBuilder pac_exames = new StringBuilder("");
                String acao = "A";
                Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
                PanelAbaAbstrata aba = equipamento.getTab(0);
                if (req != null) {
                    PanelAbaAbstrata abaRef = aba;
                    pac_exames.append((String) req[aba.getColIndice("Exame")]);
                }
                if (req == null) {
                    req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    aba = equipamento.getTab(1);
                    if (req != null) {
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                        for (Object[] r : reqs) {
                            PanelAbaAbstrata abaRef = aba;
                            pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                        }
                    }
                }
                String situacao = null;
                if (req == null) {
                    req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                    if (req != null) {
                        aba = equipamento.getTab(2);
                        if (req != null) {
                            List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                            for (Object[] r : reqs) {
                                PanelAbaAbstrata abaRef = aba;
                                if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) {
                                    PanelAbaAbstrata abaRef1 = aba;
                                    situacao = (String) r[aba.getColIndice("Sit")];
                                    PanelAbaAbstrata abaRef2 = aba;
                                    pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                                }
                            }
                        }
                    }
                }
                if (req != null) {
                    PanelAbaAbstrata abaRef = aba;
                    String valorNome ;
                    if (aba.getColIndice("Paciente") >= 0) {
                        PanelAbaAbstrata abaRef1 = aba;
                        valorNome = (String) req[aba.getColIndice("Paciente")];
                    } else {
                        valorNome = null;
                    }
                    pac_nome = valorNome;
                    PanelAbaAbstrata abaRef1 = aba;
                    String valorSexo ;
                    if (aba.getColIndice("S") >= 0) {
                        PanelAbaAbstrata abaRef2 = aba;
                        valorSexo = (String) req[aba.getColIndice("S")];
                    } else {
                        valorSexo = null;
                    }
                    pac_sexo = valorSexo;
                    PanelAbaAbstrata abaRef2 = aba;
                    String valorData ;
                    if (aba.getColIndice("Data") >= 0) {
                        PanelAbaAbstrata abaRef3 = aba;
                        valorData = (String) req[aba.getColIndice("Data")];
                    } else {
                        valorData = null;
                    }
                    data = valorData;
                    PanelAbaAbstrata abaRef3 = aba;
                    String valorHora ;
                    if (aba.getColIndice("Hora") >= 0) {
                        PanelAbaAbstrata abaRef4 = aba;
                        valorHora = (String) req[aba.getColIndice("Hora")];
                    } else {
                        valorHora = null;
                    }
                    hora = valorHora;
                    PanelAbaAbstrata abaRef4 = aba;
                    String valorRack ;
                    if (aba.getColIndice("Rack") >= 0) {
                        PanelAbaAbstrata abaRef5 = aba;
                        valorRack = (String) req[aba.getColIndice("Rack")];
                    } else {
                        valorRack = null;
                    }
                    rack = valorRack;
                    PanelAbaAbstrata abaRef5 = aba;
                    String valorInterface ;
                    if (aba.getColIndice("Interface") >= 0) {
                        PanelAbaAbstrata abaRef6 = aba;
                        valorInterface = (String) req[aba.getColIndice("Interface")];
                    } else {
                        valorInterface = null;
                    }
                    int_codigo = valorInterface;
                    PanelAbaAbstrata abaRef6 = aba;
                    String valorMaterial ;
                    if (aba.getColIndice("Cód. Mat.") >= 0) {
                        PanelAbaAbstrata abaRef7 = aba;
                        valorMaterial = (String) req[aba.getColIndice("Cód. Mat.")];
                    } else {
                        valorMaterial = null;
                    }
                    mco_codigo = valorMaterial;
                    if (situacao == null) {
                        PanelAbaAbstrata abaRef7 = aba;
                        String valorSituacao ;
                        if (aba.getColIndice("Sit") >= 0) {
                            PanelAbaAbstrata abaRef8 = aba;
                            valorSituacao = (String) req[aba.getColIndice("Sit")];
                        } else {
                            valorSituacao = null;
                        }
                        situacao = valorSituacao;
                    }
                    hostQueryVazio = false;
                    enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo,
                            int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, situacao);
                } else {
                    hostQueryVazio = true;
                    enviarRequisicaoSemExame(fil_codigo, req_codigo);
                }
            }
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf((char) 5));
        } catch (Exception e) {
            fireExcecaoEncontrada("Erro ao estabelecer comunicação com o equipamento: " + e.getMessage());
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        interromperTimer();
        getPortaCOM().write("" + ((char) 4));
        getPortaCOM().clearInputString();
        if ((!hostQueryVazio || !examesEnviados.isEmpty()) && 
                !Funcoes.textoVazio(fil_codigo) &&
                !Funcoes.textoVazio(req_codigo) &&
                !Funcoes.textoVazio(mco_codigo) &&
                !Funcoes.textoVazio(rec_codigo)) {
            while (!examesEnviados.isEmpty()) {
                encerrarTransmissao(examesEnviados.remove(0));
            }
        }
        limpaDadosRequisicao();
        setIdle();
        if (hostQuery) {
            hostQuery = false;
        }
        hostQueryVazio = false;
    }

    private void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception {
        if (tx_list.getUltimoLido() == tx_list.size() - 1) {
            Statement st = Conexao.getStatement();
            if (infoExame != null) {
                String[] exames = infoExame.getExames().split(" ");
                String fil_codigo = infoExame.getFilial();
                String int_codigo = infoExame.getInterface();
                String req_codigo = infoExame.getCodigo();
                String mco_codigo = infoExame.getMaterial();
                String rec_tuboPai = infoExame.getTuboPai();
                String rec_codigo = infoExame.getRecipiente();
                boolean curva = infoExame.isCurva();
                for (int i = 0; i < exames.length; i++) {
                    String[] examesFilho = infoExame.getExamesFilho().split(" ");
                    if (!Funcoes.textoVazio(rec_tuboPai) && curva && examesFilho != null && examesFilho.length > 0) {
                        for (String exame : examesFilho) {
                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                        }
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        }
                    } else {
                        if (examesFilho != null && examesFilho.length > 0) {
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                        } else {
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        }
                    }
                }
                Conexao.arquivaSQL();
                String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
            } else {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
            }
            Conexao.fecharStatement(st);
        }
        if (ultima_acao.equals("N")) {
            firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(), infoExame.getIdade(), infoExame.getData(), infoExame.getHora(), infoExame.getExames());
        }
    }

    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
        try {
            if (this.tx_list == null) {
                this.tx_list = new MemoryList();
            }
            if (this.rx_list == null) {
                this.rx_list = new MemoryList();
            }
            if (!hostQuery) {
                this.tx_list.clear();
                this.rx_list.clear();
            }
            this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }
            this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }
            if (!hostQuery) {
                this.tx_list = makeFrames(this.tx_list);
                this.tx_list.resetUltimoLido();
                setTX(TIME_TX);
                this.tx_counter = 0;
                getPortaCOM().write(String.valueOf((char) 5));
            }
        } catch (Exception e) {
            this.fireExcecaoEncontrada(String.format(" enviarRequisicaoSemExame: %s", getErro(e.getStackTrace())));
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                this.fireExcecaoEncontrada(String.format(" enviarRequisicaoSemExame Conexao.anulaSQL(): %s", getErro(e.getStackTrace())));
            }
        }
    }

    @Override
    public String getErroTraduzido(String erro) {
        StringBuilder msg = new StringBuilder();
        if (!Funcoes.textoVazio(erro)) {
            String[] erros = erro.split(";");
            for (String e : erros) {
                /*
                Critical Result Flags:
                CEX: Curve expired
                CRH: Result higher than critical (panic) reference range
                CRL: Result lower than critical (panic) reference range
                EDT: Result edit (currently unused)
                GRY: Qualitative result in gray zone
                IND: Result is indeterminant
                LEX: Lot expired
                LOW: Result lower than the minimum reportable result
                NCR: No curve
                NRV: Insufficient reagent, reaction vessels, wash, substrate, waste, or reaction vessel waste
                OLD: Sample old
                ORH: Result higher than normal reference range
                ORL: Result lower than normal reference range
                OVR: Result out of range of curve
                PEX: Pack expired
                QCF: Control is outside QC quality control limits
                QEX: Control lot expired
                QNS: Quantity not sufficient
                RLU: Relative light unit (RLU) value is outside of the acceptable luminometer measuring range.
                SYS: Instrument error
                TMP: One or more of the following is outside the temperature specification:
                UNR: The measured sample signal (RLU) is less than an RLU threshold limit for the least concentrated calibrator or calibration control for a positive slope assay, or is greater than the least concentrated calibrator for a negative slope assay, as defined in the assay protocol file.
                WVL: Quality control sample result was generated using a different reagent vial lot number than the vial lot number used to calibrate the assay
                 */
                if (e.equalsIgnoreCase("CEX")) {
                    msg.append("Curve expired.\t");
                } else {
                    if (e.equalsIgnoreCase("CRH")) {
                        msg.append("Result higher than critical (panic) reference range.\t");
                    } else {
                        if (e.equalsIgnoreCase("CRL")) {
                            msg.append("Result lower than critical (panic) reference range.\t");
                        } else {
                            if (e.equalsIgnoreCase("EDT")) {
                                msg.append("Result edit (currently unused).\t");
                            } else {
                                if (e.equalsIgnoreCase("GRY")) {
                                    msg.append("Qualitative result in gray zone.\t");
                                } else {
                                    if (e.equalsIgnoreCase("IND")) {
                                        msg.append("Result is indeterminant.\t");
                                    } else {
                                        if (e.equalsIgnoreCase("LEX")) {
                                            msg.append("Lot expired.\t");
                                        } else {
                                            if (e.equalsIgnoreCase("LOW")) {
                                                msg.append("Result lower than the minimum reportable result.\t");
                                            } else {
                                                if (e.equalsIgnoreCase("NCR")) {
                                                    msg.append("No curve.\t");
                                                } else {
                                                    if (e.equalsIgnoreCase("NRV")) {
                                                        msg.append("Insufficient reagent, reaction vessels, wash, substrate, waste, or reaction vessel waste.\t");
                                                    } else {
                                                        if (e.equalsIgnoreCase("OLD")) {
                                                            msg.append("Sample old.\t");
                                                        } else {
                                                            if (e.equalsIgnoreCase("ORH")) {
                                                                msg.append("Result higher than normal reference range.\t");
                                                            } else {
                                                                if (e.equalsIgnoreCase("ORL")) {
                                                                    msg.append("Result lower than normal reference range.\t");
                                                                } else {
                                                                    if (e.equalsIgnoreCase("OVR")) {
                                                                        msg.append("Result out of range of curve.\t");
                                                                    } else {
                                                                        if (e.equalsIgnoreCase("PEX")) {
                                                                            msg.append("Pack expired.\t");
                                                                        } else {
                                                                            if (e.equalsIgnoreCase("QCF")) {
                                                                                msg.append(" Control is outside QC limits.\t");
                                                                            } else {
                                                                                if (e.equalsIgnoreCase("QEX")) {
                                                                                    msg.append(" Control lot expired.\t");
                                                                                } else {
                                                                                    if (e.equalsIgnoreCase("QNS")) {
                                                                                        msg.append(" Quantity not sufficient.\t");
                                                                                    } else {
                                                                                        if (e.equalsIgnoreCase("RLU")) {
                                                                                            msg.append(" Relative light unit (RLU) value is outside of the acceptable luminometer measuring range.\t");
                                                                                        } else {
                                                                                            if (e.equalsIgnoreCase("SYS")) {
                                                                                                msg.append(" Instrument error.\t");
                                                                                            } else {
                                                                                                if (e.equalsIgnoreCase("TMP")) {
                                                                                                    msg.append(" One or more of the following is outside the temperature specification: Incubator, wash/read carousel, substrate, reagent.\t");
                                                                                                } else {
                                                                                                    if (e.equalsIgnoreCase("UNR")) {
                                                                                                        msg.append(" The measured sample signal (RLU) is less than an RLU threshold limit for the least concentrated calibrator or calibration control for a positive slope assay, or is greater than the least concentrated calibrator for a negative slope assay, as defined in the assay protocol file.\t");
                                                                                                    } else {
                                                                                                        if (e.equalsIgnoreCase("WVL")) {
                                                                                                            msg.append(" Quality control sample result was generated using a different reagent vial lot number than the vial lot number used to calibrate the assay.\t");
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return msg.toString();
    }

    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, String situacao) {
        try {
            if (this.tx_list == null) {
                this.tx_list = new MemoryList();
            }
            if (this.rx_list == null) {
                this.rx_list = new MemoryList();
            }
            if (!hostQuery) {
                this.tx_list.clear();
                this.rx_list.clear();
            }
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
            this.pac_exames = pac_exames;
            this.exames = pac_exames.trim().split(" ", 0);
            this.ultima_acao = acao;
            this.curva = Boolean.FALSE;
            this.rec_tuboPai = "";
            this.examesFilho = new LinkedList();
            ExameMaterial[] alternativos = null;
            ExameMaterial[] listaCurva = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;
            Statement st = Conexao.getStatement();
            String short_name = StringUtil.removerAcentos(pac_nome);
            String sobrenome = null;
            if (short_name.indexOf(" ") > 0) {
                String[] names = short_name.split(" ");
                String firstName = names[0];
                if (firstName.length() > MAX_PATIENT_NAME_CHARS) {
                    firstName = firstName.substring(0, MAX_PATIENT_NAME_CHARS);
                }
                if (names.length > 2 && !Funcoes.textoVazio(names[1])) {
                    short_name = firstName + "^" + names[1].charAt(0);
                }
                sobrenome = names[names.length - 1];
                if (sobrenome.length() > 20) {
                    sobrenome = sobrenome.substring(0, 20);
                }
            }
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String tipo_amostra = getCodigoMaterial(exa_lista);
            List<ExameMaterial> exa_listaCurva = new ArrayList<>();
            if (isExameCurva(exa_lista)){
                exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
            }
            if (exa_lista != null) {
                exa_lista = desmembrarExame(exa_lista);
            } else {
                exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
                if (hostQuery) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);
                }
                exa_lista = desmembrarExame(exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
            }
            alternativos = pegaAlternativos(exa_lista);
            alternativos = ExamesUtil.removeDuplicados(alternativos);
            if (!exa_listaCurva.isEmpty()) {
                if (alternativos != null && alternativos.length == 1) {
                    alternativos = null;
                }
                alternativosCurva = ExamesUtil.getAlternativosCurva(
                        fil_codigo,
                        int_codigo,
                        req_codigo,
                        mco_codigo,
                        rec_codigo,
                        st,
                        exa_listaCurva,
                        rec_tuboPai,
                        hostQuery,
                        examesFilho);
            }
            Conexao.fecharStatement(st);
            String nome = short_name;
            this.tx_list.add(getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, null, INSTRUMENT_SYSTEM_VERSION));
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            String patient_id = req_codigo;
            String laboratory_pid = null;
            this.tx_list.add(getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }
            int seq = 0;
            if (alternativos != null && alternativos.length > 0) {
                for (int i = 0; i < alternativos.length; i++) {
                    if (alternativos[i] != null && alternativos[0] != null) {
                        this.tx_list.add(getDefaultOrderRecord(++seq, codigo.toString(), alternativos[i], null, null, "R", acao, tipo_amostra, "O"));
                    }
                }
            }
            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sample_id.toString();
                curva = true;
                for (String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    List<ExameMaterial> examesCurva = alternativosCurva.get(key);
                    for (ExameMaterial exameMaterial : examesCurva) {

                        this.tx_list.add(getDefaultOrderRecord(++seq, cod + tubo, exameMaterial, null, null, "R", acao, tipo_amostra, "O"));
                    }
                }
            }
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }
            this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
            InfoExameRequisicao exame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, pac_exames);
            exame.setExamesFilho(StringUtil.implode(examesFilho, " "));
            exame.setTuboPai(rec_tuboPai);
            exame.setInterface(int_codigo);
            exame.setCurva(curva);
            examesEnviados.add(exame);
            if (this.tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }
            if (!hostQuery) {
                this.tx_list = makeFrames(this.tx_list);
                tx_list.resetUltimoLido();
                setTX(TIME_TX);
                tx_counter = 0;
                getPortaCOM().write(String.valueOf((char) 5)); //ASCII 5 - envia ENQ
            }
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            this.fireExcecaoEncontrada(String.format(" AbstractASTMInterfaceamento: envio de requisição %s", getErro(e.getStackTrace())));
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                this.fireExcecaoEncontrada(String.format(" AbstractASTMInterfaceamento: exceção em envio de requisição %s", getErro(e.getStackTrace())));
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    private String getCodigoMaterial(ExameMaterial[] exa_lista) {
        for (ExameMaterial exameMaterial : exa_lista) {
            String exame = exameMaterial.getString();
            String material = exameMaterial.getCodigo().toString();
            String chave = String.format("%s|%s", exame, material);
            for (String key : alternativos.keySet()) {
                if (key.equals(chave)) {
                    String[] alt = alternativos.get(key).split("[|]");
                    if (alt != null && alt.length >= 2 && !Funcoes.textoVazio(alt[1])) {
                        return alt[1];
                    }
                }
            }
        }
        return "5";
    }

    private boolean isExameCurva(ExameMaterial[] exames) {
        for (ExameMaterial exm : exames) {
            String exa_codigo = exm.getString();
            String mco_codigo = exm.getCodigo().toString();
            String key = String.format("%s|%s", exa_codigo, mco_codigo);
            for (Exame curva : curvas) {
                String key2 = String.format("%s|%s", curva.getCodigoExame(), String.valueOf(curva.getCodigomaterial()));
                if (key.equals(key2)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ExameMaterial[] desmembrarExame(ExameMaterial[] exames) {
        ArrayList<ExameMaterial> nova_lista = new ArrayList();
        for (ExameMaterial exm : exames) {
            String exa_codigo = exm.getString();
            String mco_codigo = exm.getCodigo().toString();
            String key = String.format("%s|%s", exa_codigo, mco_codigo);
            if (desmembrados.containsKey(key)) {
                for (Exame exame : desmembrados.get(key)) {
                    nova_lista.add(new ExameMaterial(exame.getCodigoExame(), Integer.valueOf(exame.getCodigomaterial())));
                }
            } else {
                nova_lista.add(exm);
            }
        }
        return nova_lista.toArray(new ExameMaterial[nova_lista.size()]);
    }

    private ExameMaterial[] pegaAlternativos(ExameMaterial[] exa_lista) {
        ExameMaterial[] alternativos = new ExameMaterial[exa_lista.length];
        ExameMaterial[] alternativosBild = new ExameMaterial[exa_lista.length];
        boolean bild = false;
        String bildExame = "";
        int i = -1;
        for (ExameMaterial exm : exa_lista) {
            String exa_codigo = exm.getString();
            String mco_codigo = exm.getCodigo().toString();
            String key = exa_codigo + "|" + mco_codigo;
            if (this.alternativos.containsKey(key)) {
                String[] alt = this.alternativos.get(key).split("[|]");
                if (alt != null && alt.length > 0) {
                    if (alt[0].equalsIgnoreCase("1.0000+905+1.0")) {
                        alternativosBild[0] = new ExameMaterial(alt[0], new Integer(exm.getCodigoMaterial()));
                        bildExame = exa_codigo;
                        bild = true;
                    }

                    alternativos[++i] = new ExameMaterial(alt[0], new Integer(exm.getCodigoMaterial()));
                }
            } else {
                fireExcecaoEncontrada(String.format("Exame %s com material %s sem a configuração de alternativo configurada", exa_codigo, mco_codigo));
            }
        }
        if (bild) {
            int x = 1;
            for (ExameMaterial exameMaterial : alternativos) {
                // exames sem alternativo configurado deixam posições vazias no fim do array
                if (exameMaterial != null && !exameMaterial.getNomeExame().equalsIgnoreCase("1.0000+905+1.0")) {
                    alternativosBild[x++] = exameMaterial;
                }
            }
            return alternativosBild;
        }
        return alternativos;
    }

    private ExameMaterial[] getDesmRepetir(
            String fil_codigo,
            String int_codigo,
            String req_codigo,
            String mco_codigo,
            String rec_codigo,
            String situacao,
            ExameMaterial[] exa_lista) throws SQLException {
        ArrayList<ExameMaterial> nova_lista = new ArrayList();
        if (situacao != null && (situacao.equals(String.valueOf(3)) || situacao.equals(String.valueOf(4)) || situacao.equals(String.valueOf(5)))) {
            for (ExameMaterial exameMaterial : exa_lista) {
                String situacaoFilho = String.valueOf(BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, this.pac_exames, mco_codigo, rec_codigo, exameMaterial.getNomeExame(), exameMaterial.getCodigoMaterial()));
                if (situacaoFilho.equals(String.valueOf(3)) || situacaoFilho.equals(String.valueOf(4)) || situacaoFilho.equals(String.valueOf(5))) {
                    nova_lista.add(exameMaterial);
                }
            }
            return nova_lista.toArray(new ExameMaterial[nova_lista.size()]);
        }
        return exa_lista;
    }

    private String getDefaultHeaderRecord(String delimiters, String password, String sender_id_name, String sender_id_system, String control, String receiver_id_name, String receiver_id_system, String version_number) {
        StringBuilder record = new StringBuilder("H|");
        record.append(delimiters == null ? "" : delimiters);
        record.append("||");
        record.append(password == null ? "" : password);
        record.append("|");
        record.append(sender_id_name == null ? "" : sender_id_name);
        record.append(sender_id_system == null ? "" : "^" + sender_id_system);
        record.append("||||");
        record.append(control == null ? "" : control);
        record.append("|");
        record.append(receiver_id_name == null ? "" : receiver_id_name);
        record.append(receiver_id_system == null ? "" : "^" + receiver_id_system);
        record.append("|||");
        record.append(version_number);
        record.append("|");
        record.append(ASTMStandard.getCurrentMoment());
        record.append("|");
        record.append((char) 13);
        return record.toString();
    }

    private String getDefaultPatientRecord(int patient_sequence, String patient_id, String laboratory_pid, String pac_nome, String pac_sobrenome, String pac_sexo) {
        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence).append("|");
        record.append(patient_id == null ? "" : patient_id).append("|");
        record.append(laboratory_pid == null ? "" : laboratory_pid).append("");
        record.append("||");
        record.append(pac_sobrenome == null ? "" : pac_sobrenome);
        record.append(pac_nome == null ? "" : "^" + pac_nome).append("|");
        record.append("||");
        record.append(pac_sexo == null ? "" : pac_sexo).append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|").append((char) 13);
        return record.toString();
    }

    private String getDefaultOrderRecord(int order_sequence, String sample_id, ExameMaterial test_item_number, ExameMaterial test_item_name, String dilution, String priority, String action_code, String sample_type, String report_type) {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence).append("|");
        record.append(sample_id == null ? "" : sample_id).append("|");
        record.append("|");
        record.append("^^^");
        record.append(test_item_number.getNomeExame());
        record.append(test_item_name == null ? "" : "^" + test_item_name.getNomeExame());
        record.append(dilution == null ? "" : "^" + dilution);
        record.append("|");
        record.append(priority == null ? "" : priority).append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append(action_code == null ? "" : action_code).append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append(sample_type == null ? "" : sample_type);
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append("|");
        record.append(report_type == null ? "" : report_type);
        record.append((char) 13);
        return record.toString();
    }

    public void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
    }

    public void restartThreadRecebimento() {
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        }
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento(this);
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }

    private void query() {
        String idAmosta = JOptionPane.showInputDialog("Informe o Id da amostra?");
        testeQuery(idAmosta);
        testeResultado(idAmosta);
        handShakeCharReceived((char) 4);
        for (int i = 0; i < 10; i++) {
            handShakeCharReceived((char) 6);
        }
    }

    private void testeQuery(String idAmosta) {
        parse(equipamento.arruma("[STX]1H|\\^&|||0437||||||||LIS2-A|20160811133524[CR][ETX]D0[LINE]"));
        parse(equipamento.arruma("[STX]2Q|1|^" + idAmosta + "||ALL||||||||O[CR][ETX]1B[LINE]"));
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[LINE]"));
    }

    private void testeResultado(String idAmosta) {
        parse(equipamento.arruma("[STX]1H|\\^&|||0437||||||||LIS2-A|20160811133524[CR][ETX]D0[LINE]"));
        parse(equipamento.arruma("[STX]2P|1|U000919|||DOE^JANE^M||19951227|M||1 EXAMPLE STREET^SPRINGFIELD|||ROE^RICHARD^H|1|||||||||||SWVV[CR][ETX]1B[LINE]"));
        parse(equipamento.arruma("[STX]2O|1|^" + idAmosta + "||^^^1.0000+301+1.0|S||20060731085403||||N||||5||||||||||F[CR][ETX]1B[LINE]"));
        parse(equipamento.arruma("[STX]2R|1|^TSH|4.1|g/dL||^2^EP\\^0^\\^0^\\^0^||V||OPERADOR|20060731090236|20060731090820|43000224[CR][ETX]1B[LINE]"));
        parse(equipamento.arruma("[STX]2R|2|^^^1.0000+950+1.0|15|||^5^||V||OPERADOR|20060731090236|20060731090258|43000224[CR][ETX]1B[LINE]"));
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[LINE]"));

    }

    @Override
    public void teste() {
        query();
    }
}
