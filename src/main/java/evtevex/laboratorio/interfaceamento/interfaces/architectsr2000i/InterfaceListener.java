package evtevex.laboratorio.interfaceamento.interfaces.architectsr2000i;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener {

    public static final Integer TEST_STATUS = 7;
    public static final Integer TEST_REAGENT_LOT = 8;
    public static final Integer TEST_REAGENT_SERIAL_NUMBER = 9;
    public static final Integer TEST_CONTROL_LOT_NUMBER = 10;
    public static final Integer TEST_RESULT_TYPE = 11;
    private String hostFilCodigo = null;
    private String hostReqCodigo = null;
    private String hostRecCodigo = null;
    protected boolean hostQuery = false;
    protected boolean envioVazio = false;
    protected ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    protected RecordParser recordResult = new RecordParser();
    private List<String> mensagens = new ArrayList();
    private boolean query = false;

    protected InterfaceConfiguracao configuracao;


    public InterfaceListener() {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        recordResult.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }

    @Override
    public Map<Integer, String> parseResultTestIDField(String testIdField) {
        try {
            StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(testIdField), 10, '^', 0);
            Map<Integer, String> components = new HashMap<Integer, String>();
            String[] tokens = temp.toString().split("\\^", -1);
            components.put(TEST_ID, tokens[0]);
            components.put(TEST_NAME, tokens[1]);
            components.put(TEST_TYPE, tokens[2]);
            components.put(TEST_ITEM_NUMBER, tokens[3]);
            components.put(TEST_ITEM_NAME, tokens[4]);
            components.put(TEST_DILUTION, tokens[5]);
            components.put(TEST_STATUS, tokens[6]);
            components.put(TEST_REAGENT_LOT, tokens[7]);
            components.put(TEST_REAGENT_SERIAL_NUMBER, tokens[8]);
            components.put(TEST_CONTROL_LOT_NUMBER, tokens[9]);
            components.put(TEST_RESULT_TYPE, tokens[10]);
            return components;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return Collections.<Integer, String>emptyMap();
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();

        if (hostQuery) {
            responseHostQuery();
        }
    }

    @Override
    public void responderRequest(String startingRange, String endingRange, String testId) {
        startingRange = startingRange.substring(1);

        if(startingRange.length() != ( ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
            return;
        }
        
        String filCodigo = startingRange.substring(0, ParametrosGerais.getDigitosTuboFilial());
        startingRange = startingRange.substring(ParametrosGerais.getDigitosTuboFilial());
        String reqCodigo= startingRange.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
        String recCodigo = startingRange.substring(ParametrosGerais.getDigitosTuboRequisicao());

        hostFilCodigo = filCodigo;
        hostReqCodigo = reqCodigo;
        hostRecCodigo = recCodigo;
        hostQuery = true;
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
        if(!envioVazio) {
            super.encerrarTransmissao();
        }
        else {
            envioVazio = false;
            interromperTimer();
            getPortaCOM().write(String.valueOf('\u0004'));
            getPortaCOM().clearInputString();
            limpaDadosRequisicao();
            setIdle();
        }
    }

    @Override
    public void dataChanged() {
        try {

            String message = getPortaCOM().getInputString();

            if (message.length() == 2 && message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))) {
                getPortaCOM().write(String.valueOf('\u0006'));
            }

            message = getPortaCOM().removeInputString(getMsgEnd());

            if (message.equals("")) {
                if (isRX()) {
                    aguardarProximoFrame();
                }
                return;
            }

            // Check to see if we just received a handshake
            if (message.charAt(0) == '\u0005' && message.length() > 1 && message.charAt(message.length() - 1) == '\u0005') {
                getPortaCOM().clearInputString();
                handShakeCharReceived('\u0005');
                return;
            }

            getPortaCOM().write(String.valueOf('\u0006'));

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
                
                while(mensagens.size() > 0) {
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

        } catch (Exception ex) {
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
            }
        }
    }

    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data,
            String hora, String rackposition, String prioridade, String filCodigo, String intCodigo,
            String reqCodigo, String mcoCodigo, String recCodigo, String pacExames, String acao) {

        try {

            if (isTX()) {
                fireExcecaoEncontrada("Aparelho já está transmitindo aguarde o termino para enviar outro paciente");
                return "Aparelho já está transmitindo aguarde o termino para enviar outro paciente";
            }

            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }

            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }

            tx_list.clear();
            rx_list.clear();

            fil_codigo = filCodigo;
            int_codigo = intCodigo;
            req_codigo = reqCodigo;
            pac_nome = pacNome;
            pac_sexo = pacSexo;
            req_idade = pacIdade;
            req_data = data;
            req_hora = hora;
            mco_codigo = mcoCodigo;
            rec_codigo = recCodigo;
            pac_exames = pacExames;
            exames = pacExames.split(" ", 0);
            curva = false;
            rec_tuboPai = "";
            examesFilho = new LinkedList<String>();
            ultima_acao = acao;

            Map<String, List<ExameMaterial>> alternativosCurva = null;

            Statement st = Conexao.getStatement();

            ExameMaterial[] alternativos = null;
            String shortName = StringUtil.removerAcentos(pacNome);

            if(shortName.length() > MAX_PATIENT_NAME_CHARS) {
                shortName = shortName.substring(0, MAX_PATIENT_NAME_CHARS);
            }

            filCodigo = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial());
            reqCodigo = Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao());

            StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo);
            recCodigo = Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(recCodigo);            
            
            StringBuilder sampleId = new StringBuilder(filCodigo).append(reqCodigo);            

            // Pega todos os exames sem modificar código
            ExameMaterial[] exaLista = ExamesUtil.anexarCodigoMaterial(exames, mcoCodigo);

            String exame = exaLista[0].toString();
            // Pega os exames de curva
            List<ExameMaterial> exaListaCurva = new ArrayList<>();
            exaLista = ExamesUtil.separaExamesCurva(filCodigo, intCodigo, mcoCodigo, exaLista, exaListaCurva);

            String tipoAmostra = "";

            if (exaLista != null) {

                // Desmembra os exames agrupadores
                exaLista = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, exaLista);

                tipoAmostra = BDUtil.getExmEquipamentoMaterial(filCodigo, exaLista[0].getString(), exaLista[0].getCodigo().toString(), intCodigo);

                if (Funcoes.textoVazio(tipoAmostra)) {
                    tipoAmostra = BDUtil.getExmEquipamentoMaterial(filCodigo, exame, mcoCodigo, intCodigo);
                }
                
                // Remove Duplicados
                exaLista = ExamesUtil.removeDuplicados(exaLista);

                // Pega os nomes dos exames alternativos
                alternativos = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, exaLista);

            }

            if (!exaListaCurva.isEmpty()) {
                List<String> exameCurva = new ArrayList<>();
                for (ExameMaterial exameMaterial : exaListaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }

                if (Funcoes.textoVazio(rec_tuboPai)) {
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(filCodigo, reqCodigo, recCodigo, intCodigo, exameCurva.get(0), mcoCodigo);
                }

                if (Funcoes.textoVazio(tipoAmostra)) {
                    tipoAmostra = BDUtil.getExmEquipamentoMaterial(filCodigo, exaListaCurva.get(0).getString(), exaListaCurva.get(0).getCodigo().toString(), intCodigo);
                }

               alternativosCurva = ExamesUtil.getAlternativosCurva(filCodigo, intCodigo, reqCodigo, mcoCodigo, 
                       String.valueOf(Integer.parseInt(recCodigo)), st, exaListaCurva, rec_tuboPai, true, examesFilho);
            }
            Conexao.fecharStatement(st);

            if (Funcoes.textoVazio(tipoAmostra)) {
                if (exaLista != null) {
                    for (ExameMaterial ex : exaLista) {
                        tipoAmostra = BDUtil.getExmEquipamentoMaterial(filCodigo, ex.getString(), ex.getCodigo().toString(), intCodigo);

                        if (!Funcoes.textoVazio(tipoAmostra)) {
                            break;
                        }
                    }
                }
                if (Funcoes.textoVazio(tipoAmostra)) {
                    for (String exFilho : examesFilho) {
                        tipoAmostra = BDUtil.getExmEquipamentoMaterial(filCodigo, exFilho, mcoCodigo, intCodigo);
                        if (!Funcoes.textoVazio(tipoAmostra)) {
                            break;
                        }
                    }
                }
            }

            if (alternativos != null && exaLista != null && alternativos.length == exaLista.length) {
                List<Integer> remov = new ArrayList<>();
                for (int i = 0; i < alternativos.length; i++) {
                    if (Funcoes.textoVazio(alternativos[i].getNomeExame()) || alternativos[i].getNomeExame().equals("null")) {
                        fireExcecaoEncontrada(String.format("Exame %s sem alternativo configurado verifique!", exaLista[i].getNomeExame()));
                        remov.add(i);
                    }
                }
                int[] r = new int[remov.size()];
                for (int k = 0; k < r.length; k++) {
                    r[k] = remov.get(k);
                }
                if (remov.size() > 0) {
                    alternativos = ArraysUtil.remover(alternativos, r);
                    exaLista = ArraysUtil.remover(exaLista, r);
                }
            }

            String nome = shortName;
            String sobrenome = null;

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            String patientId = reqCodigo;
            String laboratoryPid = null;

            Date dt = BDUtil.getDataNacimentoPaciente(filCodigo, reqCodigo);
            String dataNasc = "";

            if (dt != null) {
                dataNasc = Funcoes.formataData("yyyyMMdd", dt);
            }

            String t = ASTMStandard.getDefaultPatientRecord(1, patientId, laboratoryPid, nome, sobrenome, pacSexo, dataNasc, "");
            tx_list.add(t);

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }
            
            int seq = 0;

            if (alternativos != null && alternativos.length > 0) {
                
                    seq++;
                    t = ASTMStandard.getDefaultOrderRecord(seq, codigo.toString(), alternativos, exaLista, null, "R", acao, tipoAmostra, (!hostQuery && !configuracao.getModoHostQuery()) ? "O" : "Q");
                    tx_list.add(t);
            }

            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sampleId.toString();
                curva = true;

                for (String key : alternativosCurva.keySet()) {
                    sampleId.setLength(0);
                    sampleId.append(cod);
                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());                    

                    seq++;
                    t = ASTMStandard.getDefaultOrderRecord(seq, sampleId.append(tubo).toString(), alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), null, null, "R", acao, tipoAmostra, (!hostQuery && !configuracao.getModoHostQuery()) ? "O" : "Q");
                    tx_list.add(t);
                }
            }

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            setTX(TIME_TX);
            tx_counter = 0;

            getPortaCOM().write(String.valueOf('\u0005'));
            hostQuery = false;
            return "Enviando requisição de " + pacNome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(
                    null,
                    e.getMessage(),
                    e.getStackTrace(),
                    "AbstractASTMInterfaceamento: envio de requisição");
            hostQuery = false;

            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }

            return "Erro ao enviar exames: " + e.toString();
        }
    }

    public String parseResult(String message) {
        try {

            // Check to see if there is a beginning of text
            String checksum = null, termination = null;

            int stxIndex = message.indexOf(getMsgStart());
            if (stxIndex < 0 || message.length() <= 5) {
                return "Erro no bloco enviado pelo equipamento";
            } else if (stxIndex > 0) {
                message = message.substring(stxIndex);
            } else if (stxIndex < 0) {
                return "Erro no bloco enviado pelo equipamento";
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
                    return "";
                }

                // Remove itens duplicados da lista
                rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);

                while (!rx_list.isEmpty()) {
                    String s = rx_list.remove(0);
                    recordResult.recordFound(s);
                }
                
                Conexao.arquivaSQL();

                // Agenda a atualização da tela
                RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);

                return "";// Toda a mensagem recebida foi parseada retorna vazio.
            } else {
                //CRC inválido: limpar rx_list.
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
    }

    public void responseHostQuery() {
        try {
            String filCodigo = hostFilCodigo;
            String reqCodigo = hostReqCodigo;
            String recCodigo = hostRecCodigo;
            String pacNome = null;
            String pacSexo = null;
            String pacIdade = null;
            String data = null;
            String hora = null;
            String rack = null;
            String prioridade = null;
            String intCodigo = null;
            String mcoCodigo = null;
            StringBuilder pacExames = new StringBuilder("");
            String acao = "A";

            // Busca primeiro na aba 0
            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) {
                pacExames.append((String) req[aba.getColIndice("Exame")]);
            }

            if (!configuracao.getNaoEnviarExamesPendentes() && req == null) {
                // Caso não localize tenta na aba 1
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);

                if (req != null) {
                    List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pacExames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                    }
                }
            }

            String situacao = null;

            if (req == null) {
                // Caso não localize tenta na aba 2
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);

                if (req != null) {
                    aba = equipamento.getTab(2);
                    if (req != null) {
                        List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) {
                                situacao = (String) r[aba.getColIndice("Sit")];
                                pacExames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                            }
                        }
                    }
                }
            }

            if (req == null) {
                // Atualiza as requisições e procura novamente na aba 0
                aba = equipamento.getTab(0);
                aba.reloadExames();
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);

                if (req != null) {
                    pacExames.append((String) req[aba.getColIndice("Exame")]);
                }
            }

            // Caso não localize então primeiro atualiza a aba 1 e depois procura
            if (!configuracao.getNaoEnviarExamesPendentes() && req == null) {
                aba = equipamento.getTab(1);
                aba.reloadExames();

                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);

                if (req != null) {
                    List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pacExames.append((String) r[aba.getColIndice("Exame")]).append(" ");
                    }
                }
            }

            if (req != null) {
                pacNome = (aba.getColIndice("Paciente") >= 0) ? (String) req[aba.getColIndice("Paciente")] : null;
                pacSexo = (aba.getColIndice("S") >= 0) ? (String) req[aba.getColIndice("S")] : null;
                data = (aba.getColIndice("Data") >= 0) ? (String) req[aba.getColIndice("Data")] : null;
                hora = (aba.getColIndice("Hora") >= 0) ? (String) req[aba.getColIndice("Hora")] : null;
                rack = (aba.getColIndice("Rack") >= 0) ? (String) req[aba.getColIndice("Rack")] : null;
                intCodigo = (aba.getColIndice("Interface") >= 0) ? (String) req[aba.getColIndice("Interface")] : null;
                mcoCodigo = (aba.getColIndice("Cód. Mat.") >= 0) ? (String) req[aba.getColIndice("Cód. Mat.")] : null;

                if (Funcoes.textoVazio(pacExames.toString())) {
                    pacExames.append((aba.getColIndice("Exame") >= 0) ? (String) req[aba.getColIndice("Exame")] : "");
                }
                situacao = situacao == null ? ((aba.getColIndice("Sit") >= 0) ? (String) req[aba.getColIndice("Sit")] : null) : situacao;

                enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rack, prioridade, filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, pacExames.toString().trim(), acao);
            } else {
                fireExcecaoEncontrada(String.format("Código da requisição não localizado nos dados recebidos %s %s %s", filCodigo, reqCodigo, recCodigo));
                enviarRequisicaoSemExame(filCodigo, reqCodigo, recCodigo);
            }

            hostQuery = false;
            hostFilCodigo = null;
            hostReqCodigo = null;
            hostRecCodigo = null;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(
                    null,
                    e.getMessage(),
                    e.getStackTrace(),
                    "Access: Host Query Response");
        }

    }

    private void enviarRequisicaoSemExame(String filCodigo, String reqCodigo, String recCodigo) {
        try {

            String sample = String.format("%s%s%s", filCodigo, reqCodigo, recCodigo);

            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }

            if (rx_list == null) {
                rx_list = new MemoryList<String>();
            }
            tx_list.clear();
            rx_list.clear();

            // Faz o envio como pedido sem exames
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            String nome = "";

            if (!Funcoes.textoVazio(filCodigo) && !Funcoes.textoVazio(reqCodigo)) {
                nome = BDUtil.getNomePaciente(filCodigo, reqCodigo);
            }

            tx_list.add(ASTMStandard.getDefaultPatientRecord(1, reqCodigo, null, nome, null, pac_sexo));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            tx_list.add(ASTMStandard.getDefaultOrderRecord(1, sample, null, null, null, "R", "N", "S", (!hostQuery && !configuracao.getModoHostQuery()) ? "O" : "Q"));

            tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));

            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            setTX(TIME_TX);
            tx_counter = 0;

            getPortaCOM().write(String.valueOf('\u0005'));

            envioVazio = true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(
                    null,
                    e.getMessage(),
                    e.getStackTrace(),
                    "AbstractASTMInterfaceamento: envio de requisição");

            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }

    /**
     * Adiciona uma mensagem para ser processada pela thread de
     * recebimento
     *
     * @param message
     */
    public void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * Reinicia a thread de recebimento quando necessário
     */
    public void restartThreadRecebimento() {
        if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.encerrada) {
            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.encerrada)) {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }

            if (threadRecebimento != null) {
                threadRecebimento.start();
            }
        }
    }

    class ThreadRecebimento extends Thread {

        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private volatile boolean encerrada = false;

        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }

        public void addListaRecebimento(String message) {
            synchronized (listaRecebimento) {
                listaRecebimento.add(message);
            }
        }

        public void addListaRecebimentos(ArrayList<String> messages) {
            synchronized (listaRecebimento) {
                listaRecebimento.addAll(messages);
            }
        }

        public boolean listaDeExamesProcessando() {
            synchronized (listaRecebimento) {
                return listaRecebimento.size() > 0;
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    String message;
                    synchronized (listaRecebimento) {
                        if (listaRecebimento.isEmpty()) {
                            encerrada = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }
                    String resultado = parseResult(message);
                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    sleep(450);
                }

                if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
                    fireAtualizarTabela(2);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getErroTraduzido(String erro) {
        return erro;
    }

    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "ACK", "Resultado"}, null);

        if (op == 0) {
            query();
        } else if (op == 1) {
            for (int i = 0; i < 12; i++) {
                handShakeCharReceived('\u0006');
            }
        } else if (op == 2) {
            resultado();
        }
    }

    private void query() {
        String idAmosta = JOptionPane.showInputDialog("Informe o Id da amostra");
        parse(equipamento.arruma("[STX]1H|\\^&|||ASI^1.0^s/n^H1P1O1R1Q1L1C1|||||My^Host^System||P|1|19930631[CR][ETX]FF[LINE]"));
        parse(equipamento.arruma("[STX]2Q|1|^" + idAmosta + "||^^^ALL||||||||O[CR][ETX]FF[LINE]"));
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]FF[LINE]"));
        handShakeCharReceived('\u0004');
    }

    private void resultado() {
        String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra");
        String alternativo = JOptionPane.showInputDialog("Informe o Alternativo");
        HashMap<String, String> res = new HashMap<String, String>();

        if (Funcoes.textoVazio(idAmostra) || Funcoes.textoVazio(alternativo)) {
            return;
        }
        res.put(alternativo, String.valueOf(Math.random() * 100));

        parseResult(equipamento.arruma("[STX]1H|\\^&|||ASI^1.0^s/n^H1P1O1R1Q1L1C1|||||My^Host^System||P|1|19930631[CR][ETX]FF[LINE]"));
        parseResult(equipamento.arruma("[STX]2P|1||PID0001||Doe^John|Smith|19500522|M|||||Jones^Bob^^^Dr|||||300.0^AnxietyÉ.0^Depression|[CR][ETX]FF[LINE]"));

        for (String key : res.keySet()) {
            parseResult(equipamento.arruma("[STX]3O|1|" + idAmostra + "||^^^" + key + "^Test10^protocol1|S|19930631|19930629||||||||SERUM|Miller^John^^^Dr|||||||||O|[CR][ETX]FF[LINE]"));
            parseResult(equipamento.arruma("[STX]4R|1|^^^" + key + "^B-hCG^UNDILUTED^P^47331M100^00788^^F|" + res.get(key) + "|mIU/mL|0.35 TO 4.94|EXP^<||F||||19990715081030|I20100[CR][ETX]FF[LINE]"));
            parseResult(equipamento.arruma("[STX]5C|1|I|Accidently deleted result and had to reenter|G [CR][ETX]FF[LINE]"));
        }

        parseResult(equipamento.arruma("[STX]1L|1|N[CR][ETX]FF[LINE]"));
    }

}
