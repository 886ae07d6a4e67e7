package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn1000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener {

    public static final String NOME_EXAME = "HEMOG";
    public static final String ALTERNATIVO_VERMELHA = "VERMELHA";
    public static final String ALTERNATIVO_BRANCA = "BRANCA";
    public static final String ALTERNATIVO_PLAQUETAS = "PLAQUETAS";
    // Informações sobre o host query response
    protected String hostFilCodigo = null;
    protected String hostReqCodigo = null;
    protected String hostRecCodigo = null;
    protected String hostRack = null;
    protected String hostSampleAttribute = null;
    protected boolean hostQuery = false;
    private int qtdeDigitosTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
    private Map<String, String[]> map = new HashMap<>();

    public InterfaceListener() {
        super();
        RecordParser parser = new RecordParser(this);
        parser.setInterfaceASTMListener(this);

        map.put(NOME_EXAME, new String[]{"WBC", "RBC", "HGB", "HCT", "MCV", "MCH", "MCHC", "PLT", "RDW-SD",
                "RDW-CV", "MPV", "NEUT#", "LYMPH#", "EO#", "BASO#", "MONO#", "NEUT%", "LYMPH%", "MONO%",
                "EO%", "BASO%", "NRBC#", "NRBC%", "IG#", "IG%", "PDW", "P-LCR", "5PCT"});
        map.put(ALTERNATIVO_VERMELHA, new String[]{"RBC", "HGB", "HCT", "MCV", "MCH", "MCHC", "RDW-SD", "RDW-CV"});
        map.put(ALTERNATIVO_BRANCA, new String[]{"WBC", "NEUT%", "LYMPH%", "MONO%", "EO%", "BASO%",
                "NEUT#", "LYMPH#", "MONO#", "EO#", "BASO#"});
        map.put(ALTERNATIVO_PLAQUETAS, new String[]{"PLT", "PDW", "MPV", "P-LCR", "5PCT"});

        super.setASTMRecordParser(parser);

    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    @Override
    public void responderRequest(String startingRange, String endingRange, String testId) {
        try {

            String[] headResponse = startingRange.split("\\^");
            startingRange = headResponse[2].trim();

            if (startingRange.length() != qtdeDigitosTubo) {
                fireExcecaoEncontrada(
                        String.format("Código da amostra fora do padrão %s (%s <> %s)",
                                startingRange, startingRange.length(), qtdeDigitosTubo
                        )
                );
                return;
            }

            hostFilCodigo = startingRange.substring(0, ParametrosGerais.getDigitosTuboFilial());
            startingRange = startingRange.substring(ParametrosGerais.getDigitosTuboFilial());
            hostReqCodigo = startingRange.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            hostRecCodigo = startingRange.substring(ParametrosGerais.getDigitosTuboRequisicao());
            hostRack = headResponse[0] + "^" + headResponse[1] + "^";
            if (headResponse.length > 3) {
                hostSampleAttribute = headResponse[3];
            }
            hostQuery = true;

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "SysmexXN1000: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery) {
            responseHostQuery();
        }
    }

    /**
     * Responde a um host query response
     */
    private void responseHostQuery() {

        try {

            String filCodigo = hostFilCodigo;
            String reqCodigo = hostReqCodigo;
            String recCodigo = hostRecCodigo;
            String pacNome = null;
            String pacSexo = null;
            String pacIdade = null;
            String data = null;
            String hora = null;
            String rack = hostRack;
            String prioridade = null;
            String intCodigo = null;
            String mcoCodigo = null;
            String pacExames = null;
            String acao = "A";
            PanelAbaAbstrata aba;

            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            aba = equipamento.getTab(0);
            if (req != null) {
                pacExames = (String) req[aba.getColIndice("Exame")];
            }
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (Funcoes.textoVazio(pacExames) && req != null && aba != null) {
                    pacExames = (String) req[aba.getColIndice("Exame")];
                }
                if (req != null) {
                    pacExames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pacExames += (String) r[aba.getColIndice("Exame")] + " ";
                    }
                    pacExames = pacExames.trim();
                }
            }
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                if (req != null) {
                    aba = equipamento.getTab(2);
                    if (Funcoes.textoVazio(pacExames)) {
                        pacExames = (String) req[aba.getColIndice("Exame")];
                    }
                    if (req != null) {
                        pacExames += " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            pacExames += (String) r[aba.getColIndice("Exame")] + " ";
                        }
                        pacExames = pacExames.trim();
                    }
                }
            }

            hostQuery = false;
            hostFilCodigo = null;
            hostReqCodigo = null;
            hostRecCodigo = null;
            hostRack = null;

            if (req != null) {
                pacNome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pacSexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                intCodigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mcoCodigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rack, prioridade, filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, pacExames, acao);
            } else {

                tx_list.add(getHeaderRecord());
                tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
                tx_list = makeFrames(tx_list);
                tx_list.resetUltimoLido();
                setTX(TIME_TX);
                tx_counter = 0;
                getPortaCOM().
                        write(String.valueOf('\u0005'));

            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "SysmexXN1000: Host Query Response");
        }

    }

    /**
     * Envia uma requisição formada pelos parâmetros informados.
     *
     * @param pacNome nome do paciente
     * @param pacSexo sexo do paciente
     * @param pacIdade idade do paciente
     * @param data data da requisição
     * @param hora hora da requisição
     * @param rackposition posição do recipiente
     * @param prioridade prioridade da requisição
     * @param filCodigo código da filial
     * @param intCodigo código da interface
     * @param reqCodigo código da requisição
     * @param mcoCodigo código do material
     * @param recCodigo código do recipiente
     * @param pacExames lista dos códigos dos exames separados por espaço
     * @param acao tipo da ação, envio, alteração, exclusão
     * @return texto informativo para o usuário
     */
    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String pacExames, String acao) {
        return enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rackposition, prioridade, filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, pacExames, acao, null);

    }

    /**
     * Envia uma requisição formada pelos parâmetros informados.
     *
     * @param pacNome nome do paciente
     * @param pacSexo sexo do paciente
     * @param pacIdade idade do paciente
     * @param data data da requisição
     * @param hora hora da requisição
     * @param rackposition posição do recipiente
     * @param prioridade prioridade da requisição
     * @param filCodigo código da filial
     * @param intCodigo código da interface
     * @param reqCodigo código da requisição
     * @param mcoCodigo código do material
     * @param recCodigo código do recipiente
     * @param pacExames lista dos códigos dos exames separados por espaço
     * @param acao tipo da ação, envio, alteração, exclusão
     * @param mapaParametros mapa completo com todos os dados da requisição
     * @return texto informativo para o usuário
     */
    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String pacExames, String acao, HashMap<String, String> mapaParametros) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<>();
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
            ultima_acao = acao;

            int totalAlternativos;
            ExameMaterial[] alternativos = null;

            for (int i = 0; i < exames.length; i++) {// para ao localizar o hemograma completo
                int contador = -1;
                String alternativo = BDUtil.getExmCodigoAlternativo(filCodigo, exames[i], mcoCodigo, intCodigo);
                String[] parametros = map.get(alternativo);
                if ((i == exames.length - 1) && parametros == null && alternativos == null) {
                    parametros = map.get(NOME_EXAME);// Se não localizar nenhum o último será considerado o principal
                }

                if (parametros != null) {
                    if (alternativos == null || parametros == map.get(NOME_EXAME)) {
                        alternativos = new ExameMaterial[0];
                    }
                    contador = alternativos.length - 1;
                    totalAlternativos = alternativos.length + parametros.length;
                    alternativos = Arrays.copyOf(alternativos, totalAlternativos);
                    for (String param : parametros) {
                        boolean repetido = false;
                        for (int j = 0; j <= contador; j++) {
                            repetido |= param.equals(alternativos[j].getNomeExame());
                        }
                        if (!repetido) {
                            alternativos[++contador] = new ExameMaterial(param, null);
                        }
                    }
                    if (NOME_EXAME.equalsIgnoreCase(alternativo)) {
                        break;
                    }

                }
            }

            if (Funcoes.textoVazio(hostSampleAttribute)) {
                hostSampleAttribute = "C";
            }

            if (Funcoes.textoVazio(rackposition)) {
                rackposition = "^^";
            }
            filCodigo = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial());
            reqCodigo = Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao());

            StringBuilder codigo = new StringBuilder(rackposition);
            recCodigo = Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
            String sampleId = String.format("%s%s%s", filCodigo, reqCodigo, recCodigo);
            String patientId = sampleId;
            sampleId = Funcoes.preencheVazio(sampleId, 15, Funcoes.ESQUERDA);

            codigo.append(sampleId).append("^").append(hostSampleAttribute);

            String shortName = corrigeTamanhoNome(pacNome);
            String nome = getNome(shortName.trim(), 1);
            String sobreNome = getNome(shortName.trim(), 2);

            tx_list.add(getHeaderRecord());
            if (tx_list.isEmpty()) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            tx_list.add(getPatientRecord(1, patientId, nome, sobreNome, getDataNascimento(filCodigo, reqCodigo), pacSexo));

            addCommentRecord();
            if (tx_list.isEmpty()) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            tx_list.add(getDefaultOrderRecord(1,
                    codigo.toString(),// opcional
                    alternativos,//opcional
                    null,
                    null,
                    "R",
                    Funcoes.formataData("yyyyMMddHHmmss", Calendar.getInstance().getTime()),
                    acao,
                    "Q"));
            if (tx_list.isEmpty()) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }

            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));

            if (tx_list.isEmpty()) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);

            tx_list.
                    resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().
                    write(String.valueOf('\u0005'));
            hostSampleAttribute = null;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }

        return "Enviando requisição de " + pacNome;

    }

    private String getDataNascimento(String filCodigo, String reqCodigo) {
        Date dateNascPac = BDUtil.getDataNacimentoPaciente(filCodigo, reqCodigo);
        String dtNascPac = "";
        if (dateNascPac != null) {
            dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
        }
        return dtNascPac;
    }

    private String corrigeTamanhoNome(String pacNome) {
        String shortName = StringUtil.removerAcentos(pacNome);
        if (shortName.length() > MAX_PATIENT_NAME_CHARS) {
            shortName = shortName.substring(0, MAX_PATIENT_NAME_CHARS);
        }
        return shortName;
    }

    private String getNome(String shortName, int tipo) {
        String nome = "";
        if (shortName.indexOf(" ") > 0) {
            if (tipo == 1) {
                nome = shortName.substring(0, shortName.indexOf(" ")).trim();
            } else if (tipo == 2) {
                // Adiciona 20 espaços para complementar o espaco do sobrenome
                nome = shortName.substring(shortName.indexOf(" ")).trim() + StringUtil.repeteCaractere(' ', 20);
            }
            if (nome.length() > 20) {
                nome = nome.substring(0, 19);
            }
        }
        return nome;
    }

    protected void addCommentRecord() {
        tx_list.add(getCommentRecord());

    }

    protected String getHeaderRecord() {
        return ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, "", "");
    }

    /**
     * Cria um registro sobre o pedido
     *
     * @param orderSequence número de sequência do registro
     * @param sampleId identificação da requisição paciente+requisicao+recipiente
     * @param testItemNumbers exames sem nome
     * @param testItemNames exames com nome
     * @param dilution diluição
     * @param priority prioridade
     * @param requestOrder data de solicitação
     * @param actionCode a ação A adicionar D excluir
     * @param reporType O - Order only / C - Reflex containers / Q - Order ID,
     * Rack and Posicao
     *
     * @return registro sobre a requisicao
     */
    public String getDefaultOrderRecord(int orderSequence,
            String sampleId,
            ExameMaterial[] testItemNumbers,
            ExameMaterial[] testItemNames,
            String dilution,
            String priority,
            String requestOrder,
            String actionCode,
            String reporType) {

        StringBuilder orderRecord = new StringBuilder("O|");
        orderRecord.append(orderSequence);
        orderRecord.append("|");
        orderRecord.append(sampleId == null ? "" : sampleId);
        orderRecord.append("||");

        if ((testItemNumbers != null) && (testItemNumbers[0] != null)) {
            orderRecord.append("^^^^");
            //código / nome
            orderRecord.append(testItemNumbers[0].getNomeExame());
            //código / nome
            orderRecord.append(testItemNames != null && testItemNames[0] != null ? ("^" + testItemNames[0].getNomeExame()) : "");
            //diluição
            orderRecord.append(dilution == null ? "" : "^" + dilution);

            for (int i = 1; i < testItemNumbers.length; i++) {
                if (testItemNumbers[i] != null) {
                    orderRecord.append("\\^^^^");
                    //código / nome
                    orderRecord.append(testItemNumbers[i].getNomeExame());
                    //código / nome
                    orderRecord.append(testItemNames != null && testItemNames[i] != null ? ("^" + testItemNames[i].getNomeExame()) : "");
                    //diluição
                    orderRecord.append(dilution == null ? "" : "^" + dilution);
                }
            }
        }
        // priority
        orderRecord.append("|");
        orderRecord.append(priority == null ? "" : priority);

        // requested
        orderRecord.append("|");
        orderRecord.append(requestOrder);
        orderRecord.append("|||||");
        orderRecord.append(actionCode == null ? "" : actionCode);
        orderRecord.append("||||||||||||||");
        orderRecord.append(reporType == null ? "" : reporType);

        orderRecord.append("|");
        orderRecord.append('\r');

        return orderRecord.toString();
    }

    protected String getPatientRecord(int patientSequence,
            String patientId,
            String pacNome,
            String pacSobrenome,
            String pacDataNasc,
            String pacSexo) {

        StringBuilder patientRecord = new StringBuilder("P|");
        // número da sequencia
        patientRecord.append(patientSequence);
        // id nu
        patientRecord.append("|||");
        patientRecord.append(patientId == null ? "" : patientId);
        // Nome 
        patientRecord.append("|^");
        patientRecord.append(pacNome == null ? "" : pacNome);
        patientRecord.append("^").append(pacSobrenome == null ? "^" : pacSobrenome);
        //iniciais nu
        patientRecord.append("||");
        // data nascimento
        patientRecord.append(pacDataNasc).append("|");
        // sexo
        patientRecord.append(pacSexo == null ? "" : pacSexo);
        patientRecord.append('\r');

        return patientRecord.toString();
    }

    private String getCommentRecord() {
        StringBuilder commentRecord = new StringBuilder("C|1||");
        commentRecord.append('\r');
        return commentRecord.toString();
    }

    @Override
    public void teste() {
        int op = JOptionPane.showOptionDialog(null,
                "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE, null,
                new String[]{"Query", "ACK", "Resultado"}, null);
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
        String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra");

        parse(equipamento.arruma("[STX]1H|\\^&|||XT-1800i^00-23^13302^^^^02305316||||||||E1394-97[CR][ETX]AA[LINE]"));
        parse(equipamento.arruma("[STX]2Q|1|4^1^" + idAmostra + "^B||||20160503131116[CR][ETX]7B[LINE]"));
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[LINE]"));
        handShakeCharReceived('\u0004');
    }

    private void resultado() {

        parse(equipamento.arruma("[STX]1H|\\^&|||[SP][SP][SP][SP][SP]XN-10^00-22^41823^^^^AP795756||||||||E1394-97[CR]"));
        parse(equipamento.arruma("[STX]2P|1||||^^|||U|||||^||||||||||||^^^[CR]"));
        parse(equipamento.arruma("[STX]3C|1||[CR]"));
        parse(equipamento.arruma("[STX]4O|1||12^5^[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]010070291101^B|^^^^WBC\\^^^^RBC\\^^^^HGB\\^^^^HCT\\^^^^MCV\\^^^^MCH\\^^^^MCHC\\^^^^PLT\\^^^^RDW-SD\\^^^^RDW-CV\\^^^^PDW\\^^^^MPV\\^^^^P-LCR\\^^^^PCT\\^^^^NEUT#\\^^^^LYMPH#\\^^^^MONO#\\^^^^EO#\\^^^^BASO#\\^^^^NEUT%\\^^^^LYMPH%\\^^^^MONO%\\^^^^EO%\\^^^^BASO%\\^^^^NRBC#\\^^^^NRBC%\\^^^^IG#\\^^^^IG%\\^^^^MICROR\\^^^^MACROR|||||||N||||||||||||||F[CR]"));
        parse(equipamento.arruma("[STX]6R|1|^^^^WBC^1|3.61|10*3/uL||L||F||||20231121113227[CR]"));
        parse(equipamento.arruma("[STX]7R|2|^^^^RBC^1|4.32|10*6/uL||H||F||||20231121113227[CR]"));
        parse(equipamento.arruma("[STX]0R|3|^^^^HGB^1|12.2|g/dL||>||F||||20231121113227[CR]"));
        parse(equipamento.arruma("[STX]1R|4|^^^^HCT^1|35.8|%||L||F||||20231121113227[CR]"));
        parse(equipamento.arruma("[STX]2R|5|^^^^MCV^1|82.9|fL||L||F||||20231121113227[CR]"));
        parse(equipamento.arruma("[STX]3R|6|^^^^MCH^1|28.2|pg||L||F||||20231121113227[CR]"));
        parse(equipamento.arruma("[STX]4R|7|^^^^MCHC^1|34.1|g/dL||L||F||||20231121113227[CR]"));
        parse(equipamento.arruma("[STX]5R|8|^^^^PLT^1|223|10*3/uL||L||F||||20231121113227[CR]"));
        parse(equipamento.arruma("[STX]6R|9|^^^^NEUT%^1|11.9|%||L||F||||20231121113227[CR]"));
        parse(equipamento.arruma("[STX]6L|1|N[CR]"));
    }

}
