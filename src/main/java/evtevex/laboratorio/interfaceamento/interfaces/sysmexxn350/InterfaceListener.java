package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn350;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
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

    protected String INSTRUMENT_NAME = "";
    protected String INSTRUMENT_SYSTEM_VERSION = "";

    //query
    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    protected String host_rack = null;
    protected String host_sampleAttribute = null;
    protected boolean hostQuery = false;
    private int qtdeDigitosTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
    private Map<String, String[]> map = new HashMap<>();

    /**
     * Inicializador da interface.
     */
    public InterfaceListener() {
        RecordParser record = new RecordParser(this);
        record.setInterfaceASTMListener(this);

        //preenche o mapa
        map.put(NOME_EXAME, new String[]{"WBC", "RBC", "HGB", "HCT", "MCV", "MCH", "MCHC",
                "PLT", "NEUT%", "LYMPH%", "MONO%", "EO%", "BASO%", "NEUT#", "LYMPH#", "MONO#", "EO#", "BASO#", "RDW-SD", "RDW-CV", "PDW", "MPV", "P-LCR", "PCT"});
        map.put(ALTERNATIVO_VERMELHA, new String[]{"RBC", "HGB","HCT", "MCV", "MCH", "MCHC", "RDW-SD", "RDW-CV"});
        map.put(ALTERNATIVO_BRANCA, new String[]{"WBC", "NEUT%", "LYMPH%", "MONO%", "EO%", "BASO%", "NEUT#", "LYMPH#", "MONO#", "EO#", "BASO#"});
        map.put(ALTERNATIVO_PLAQUETAS, new String[]{"PLT", "PDW", "MPV", "P-LCR", "PCT"});
        setASTMRecordParser(record);
    }

    /**
     * Override que permite que a mensagem ASTM Host Query Response seja enviada.
     */
    @Override
    public void responderRequest(String startingRange, String endingRange, String testId) {
        try {
            String[] fields = startingRange.split("\\^");
            startingRange = fields[2].trim();
            if (startingRange.length() != qtdeDigitosTubo) {
                fireExcecaoEncontrada(String.format("Código da amostra fora do padrão %s (%s <> %s)", startingRange,
                    startingRange.length(),qtdeDigitosTubo));
                return;
            }
            host_fil_codigo = startingRange.substring(0, ParametrosGerais.getDigitosTuboFilial());
            startingRange = startingRange.substring(ParametrosGerais.getDigitosTuboFilial());
            host_req_codigo = startingRange.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = startingRange.substring(ParametrosGerais.getDigitosTuboRequisicao());
            host_rack = fields[0] + "^" + fields[1] + "^";
            if (fields.length > 3)
            host_sampleAttribute = fields[3];
            hostQuery = true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Sysmexxt2000iBi: Host Query Response");
        }
    }

    /**
     * Ao fim da transmissão, responde ao query pendente
     */
    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
        if (hostQuery) {
            responseHostQuery();
        }
    }

    /**
     * Manda a requisição quando sabido que o equipamento mandou um query
     * anteriormente. Se houver mais de uma requisição para a mesma amostra,
     * todos os exames são enviados, juntos.
     */
    private void responseHostQuery() {
        try {
            String fil_codigo = host_fil_codigo;
            String req_codigo = host_req_codigo;
            String rec_codigo = host_rec_codigo;
            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            String rack = host_rack;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = null;
            String acao = "A";

            Object req[] = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            //se não encontrou, procura na aba 1...
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) {
                pac_exames = (String)req[aba.getColIndice("Exame")];
            }
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (Funcoes.textoVazio(pac_exames) && req != null && aba != null) {
                    pac_exames = (String)req[aba.getColIndice("Exame")];
                }
                if (req != null) {  
                    pac_exames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object r[] : reqs) {
                        pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                    }
                    pac_exames = pac_exames.trim();
                }} 
            //se não encontrou, procura na aba 2...
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                if (req != null) {
                    aba = equipamento.getTab(2);
                    if (Funcoes.textoVazio(pac_exames)) {
                    pac_exames = (String)req[aba.getColIndice("Exame")];
                    }
                    if (req != null) { 
                        pac_exames += " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object r[] : reqs) {
                            pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                        }
                        pac_exames = pac_exames.trim();
                    }
                }
            }

            //limpa as variáveis do query
            hostQuery = false;
            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;
            host_rack = null;

            if (req != null) {
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String)req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String)req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String)req[aba.getColIndice("Data")] : null;;
                hora = aba.getColIndice("Hora") >= 0 ? (String)req[aba.getColIndice("Hora")] : null;;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String)req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String)req[aba.getColIndice("Cód. Mat.")] : null;
                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
            } else {
                tx_list.add(getHeaderRecord());
                tx_list.add(ASTMStandard.getDefaultTerminationRecord("I")); //no information!
                tx_list = makeFrames(tx_list);
                tx_list.resetUltimoLido();
                setTX(TIME_TX); //envia de ENQ em t=TIME_TX
                tx_counter = 0;
                //ENQ
                getPortaCOM().write(String.valueOf('\u0005'));
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "SysmexNX350: Host Query Response");
        }
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao, null);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<>();
            }
            tx_list.clear();
            rx_list.clear();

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
            this.exames = pac_exames.split(" ", 0);
            this.ultima_acao = acao;

            Statement st = Conexao.getStatement();

            //string que identifica o tipo de equipamento e seus parâmetros
            String alternativo;
            ExameMaterial alternativos[] = null;
            String[] parametros;
            int totalAlternativos;
            for (int i = 0; i < exames.length; i++) {
                int contador = -1;
                alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exames[i], mco_codigo, int_codigo);
                parametros = map.get(alternativo);
                //no último item sem parâmetros, se nenhum grupo foi achado, usa os do hemograma
                if (i == exames.length - 1 && parametros == null && alternativos == null) {
                    parametros = map.get(NOME_EXAME);
                }
                if (parametros != null) {
                    ExameMaterial[] anteriores = (alternativos == null || NOME_EXAME.equalsIgnoreCase(alternativo)) ? new ExameMaterial[0] : alternativos;
                    totalAlternativos = anteriores.length + parametros.length;
                    alternativos = Arrays.copyOf(anteriores, totalAlternativos);
                    contador = anteriores.length - 1;
                    for (String param : parametros) {
                        contador++;
                        if (!contemParametro(anteriores, param)) {
                            alternativos[contador] = new ExameMaterial(param, null);
                        }
                    }
                    //se for o hemograma o laço para
                    if (NOME_EXAME.equalsIgnoreCase(alternativo)) {
                        break;
                    }
                }
            }

            //trata Assay_no (record com sampleAttribute)
            if (Funcoes.textoVazio(host_sampleAttribute)) {
                host_sampleAttribute = "C";
            }
            //wbc^1^11001000281^C (exemplo):
            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }
            if (Funcoes.textoVazio(rackposition)) {
                rackposition = "^^";
            }
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder assay_no = new StringBuilder(rackposition); //rackposition = ^position,bandeja^,
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            String sampleId = String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo);
            String patient_id = sampleId;
            sampleId = Funcoes.preencheVazio(sampleId, 15, Funcoes.ESQUERDA);

            assay_no.append(sampleId).append("^").append(host_sampleAttribute);

            ExameMaterial exa_lista[] = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            Conexao.fecharStatement(st);

            String nome = short_name.trim();
            String sobreNome = null;
            //separa o nome e o sobrenome
            if (short_name.indexOf(" ") > 0) {
                //o equipamento s aceita no máximo 20 caracteres para o nome e 20 para o sobrenome
                //nesse trecho de código tratamos isso
                nome = short_name.substring(0, short_name.indexOf(" ")).trim();
                sobreNome = short_name.substring(short_name.indexOf(" ")).trim() + StringUtil.repeteCaractere(' ', 20);
                if (nome.length() > 20) {
                    nome = nome.substring(0, 19);
                }
                if (sobreNome.length() > 20) {
                    sobreNome = sobreNome.substring(0, 19).trim();
                }
            }
            //H
            tx_list.add(getHeaderRecord());
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            Date dateNascPac = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
            String dtNascPac = "";
            if (dateNascPac != null) {
                dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
            }
            //P
            tx_list.add(getPatientRecord(1, patient_id, nome, sobreNome, dtNascPac, pac_sexo));
            addCommentRecord();
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }
            //O
            String date = Funcoes.formataData("yyyyMMddHHmmss", Calendar.getInstance().getTime());
            tx_list.add(getDefaultOrderRecord(1, assay_no.toString(), alternativos, null, null, "R", date, acao, "Q"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }
            //L
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N")); //normal!
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX); //envia de ENQ em t=TIME_TX
            tx_counter = 0;
            //INICIA O ENVIO DOS RECORDS
            //WRITE ENQ
            getPortaCOM().write(String.valueOf('\u0005'));
            host_sampleAttribute = null;
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    protected void addCommentRecord() {
        tx_list.add(getCommentRecord());
    }

    private static boolean contemParametro(ExameMaterial[] lista, String param) {
        for (ExameMaterial e : lista) {
            if (e != null && param.equals(e.getNomeExame())) {
                return true;
            }
        }
        return false;
    }

    protected String getHeaderRecord() {
        return ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION);
    }

    public String getDefaultOrderRecord(int order_sequence, String sample_id, ExameMaterial[] test_item_numbers, ExameMaterial[] test_item_names, String dilution, String priority, String request_order, String action_code, String report_type) {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append(sample_id == null ? "" : sample_id);
        record.append("||");
        if (test_item_numbers != null && test_item_numbers[0] != null) {
            record.append("^^^^");
            record.append(test_item_numbers[0].getNomeExame());
            record.append(test_item_names != null && test_item_names[0] != null ? "^" + test_item_names[0].getNomeExame() : "");
            record.append(dilution == null ? "" : "^" + dilution);
            //começa pelo elemento 1 pois o(s) item(ns) elemento(s) 0 já foi(ram) processado(s)
            for (int i = 1; i < test_item_numbers.length; i++) {
                if (test_item_numbers[i] != null) {
                    record.append("\\^^^^");
                    record.append(test_item_numbers[i].getNomeExame());
                    record.append(test_item_names != null && test_item_names[i] != null ? "^" + test_item_names[i].getNomeExame() : "");
                    record.append(dilution == null ? "" : "^" + dilution);
                }
            }
        }
        record.append("|");
        record.append(priority == null ? "" : priority);
        record.append("|");
        record.append(request_order);
        record.append("|||||");
        record.append(action_code == null ? "" : action_code);
        record.append("||||||||||||||");
        record.append(report_type == null ? "" : report_type);
        record.append('|');
        record.append('\r');
        return record.toString();
    }

    private ExameMaterial[] getAlternativos(int material) {
        String[] parametros = {"WBC", "RBC", "HGB", "HCT", "MCV", "MCH", "MCHC",
                "PLT", "NEUT%", "LYMPH%", "MONO%", "EO%", "BASO%", "NEUT#", "LYMPH#", "MONO#", "EO#", "BASO#", "RDW-SD", "RDW-CV", "PDW", "MPV", "P-LCR", "5PCT"};
        ExameMaterial[] alternativos = new ExameMaterial[parametros.length];
        for (int i = 0; i < parametros.length; i++) {
            alternativos[i] = new ExameMaterial(parametros[i], material);
        }
        return alternativos;
    }
    
    /**
     * Registro de comentário.
     */
    private String getCommentRecord() {
        StringBuilder record = new StringBuilder("C|1||");
        record.append('\r');
        return record.toString();
    }

    protected String getPatientRecord(int patient_sequence, String patient_id, String pac_nome,
            String pac_sobrenome, String pac_dataNasc, String pac_sexo) {

        //***detalhes do código do paciente***
        String codigoFilial = "";
        String codigoRequisicao = "";
        String codigoPaciente = "";
        String medicoPaciente = "";

        if (!patient_id.isEmpty()) {
            codigoFilial = patient_id.substring(0, ParametrosGerais.getDigitosTuboFilial());
            codigoRequisicao = patient_id.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao());
        }

        if (!codigoFilial.isEmpty()) {
            Map<String, String> dadosPaciente = null;
            try {
                dadosPaciente = BDUtil.getDadosPacienteMaps(fil_codigo, req_codigo);
                codigoPaciente = dadosPaciente.get("pac_codigo");
                medicoPaciente = dadosPaciente.get("med_nome");
            } catch (SQLException e) { }
        }

        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence);
        record.append("|||");
        if (!Funcoes.objectIsNull(codigoPaciente)) {
            record.append(new StringBuilder(codigoFilial).append(codigoPaciente).toString());
        }
        record.append("|^");
        //nome  
        if (!Funcoes.objectIsNull(pac_nome)) {
            if (pac_nome.length() > 20) {
                pac_nome = pac_nome.substring(0, 20);
            }
            record.append(StringUtil.removerAcentos(pac_nome));
        }
        //sobrenome
        if (!Funcoes.objectIsNull(pac_sobrenome)) {
            if (pac_sobrenome.length() > 20) {
                pac_sobrenome = pac_sobrenome.substring(0, 20);
            }
            record.append("^").append(StringUtil.removerAcentos(pac_sobrenome));
        }
        record.append("||");
        record.append(pac_dataNasc).append("|");
        //sexo M: male, F: female, U: unknown
        if (Funcoes.objectIsNull(pac_sexo)) {
            pac_sexo = "U";
        }
        record.append(pac_sexo);
        record.append("|||||^");  
        if (!Funcoes.objectIsNull(medicoPaciente)) { 
            medicoPaciente = StringUtil.removerAcentos(medicoPaciente.replace(" ", "^"));
            if (medicoPaciente.length() > 20) {
                medicoPaciente = medicoPaciente.substring(0, 20);
            }
            record.append(medicoPaciente);
        }
        record.append("||||||||||||^^^");
        record.append('\r');
        return record.toString();
    }

    @Override
    public void teste() {
        String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "010005636101");
        int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "Resultado", "ACK"}, null);
        if (op == 0) {
            query(idAmostra);
        } else if (op == 1) {
            resultado(idAmostra);
        } else if (op == 2) {
            handShakeCharReceived('\u0006');
        }
    }

    /**
     * Testa o resultado
     */
    private void resultado(String idAmostra) {
        //ENQ
        parse(equipamento.arruma("[ENQ]"));

        //H
        parse(equipamento.arruma("[STX]1H|\\^&|||[SP][SP][SP][SP]XN-350^00-24^19846^^^^AW618382||||||||E1394-97[CR][ETX]DE[LINE]"));

        //P
        parse(equipamento.arruma("[STX]2P|1|||018069|^Carlos^Almeida[SP]Rocha||19781002|M|||||^A||||||||||||^^^[CR][ETX]BE[LINE]"));
        
        //C
        parse(equipamento.arruma("[STX]3C|1||[CR][ETX]2B[LINE]"));

        //O
        parse(equipamento.arruma("[STX]4O|1||^^[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]"+idAmostra+"^M|^^^^WBC\\^^^^RBC\\^^^^HGB\\^^^^HCT\\^^^^MCV\\^^^^MCH\\^^^^MCHC\\^^^^PLT\\^^^^RDW-SD\\^^^^RDW-CV\\^^^^MPV\\^^^^NEUT#\\^^^^LYMPH#\\^^^^MONO#\\^^^^EO#\\^^^^BASO#\\^^^^NEUT%\\^^^^LYMPH%\\^^^^MONO%\\^^^^EO%\\^^^^BASO%\\^^^^IG#\\^^^^IG%\\^^^^OPEN|||||||N||||||||||||||F[CR][ETX]E5[LINE]"));

        //C
        parse(equipamento.arruma("[STX]5C|1||[CR][ETX]2D[LINE]"));

        //R
        parse(equipamento.arruma("[STX]6R|1|^^^^WBC^1|5.92|10*3/uL||N||F||||20250829091016[CR][ETX]59[LINE]"));
        parse(equipamento.arruma("[STX]7R|2|^^^^RBC^1|4.82|10*6/uL||N||F||||20250829091016[CR][ETX]57[LINE]"));
        parse(equipamento.arruma("[STX]0R|3|^^^^HGB^1|14.8|g/dL||N||F||||20250829091016[CR][ETX]DF[LINE]"));
        parse(equipamento.arruma("[STX]1R|4|^^^^HCT^1|43.6|%||N||F||||20250829091016[CR][ETX]CE[LINE]"));
        parse(equipamento.arruma("[STX]2R|5|^^^^MCV^1|90.5|fL||N||F||||20250829091016[CR][ETX]65[LINE]"));
        parse(equipamento.arruma("[STX]3R|6|^^^^MCH^1|30.7|pg||N||F||||20250829091016[CR][ETX]7A[LINE]"));
        parse(equipamento.arruma("[STX]4R|7|^^^^MCHC^1|33.9|g/dL||N||F||||20250829091016[CR][ETX]33[LINE]"));
        parse(equipamento.arruma("[STX]5R|8|^^^^PLT^1|259|10*3/uL||N||F||||20250829091016[CR][ETX]45[LINE]"));
        parse(equipamento.arruma("[STX]6R|9|^^^^NEUT%^1|46.3|%||N||F||||20250829091016[CR][ETX]5A[LINE]"));
        parse(equipamento.arruma("[STX]7R|10|^^^^LYMPH%^1|37.5|%||N||F||||20250829091016[CR][ETX]D3[LINE]"));
        parse(equipamento.arruma("[STX]0R|11|^^^^MONO%^1|8.3|%||N||F||||20250829091016[CR][ETX]48[LINE]"));
        parse(equipamento.arruma("[STX]1R|12|^^^^EO%^1|7.4|%||H||F||||20250829091016[CR][ETX]9F[LINE]"));
        parse(equipamento.arruma("[STX]2R|13|^^^^BASO%^1|0.5|%||N||F||||20250829091016[CR][ETX]32[LINE]"));
        parse(equipamento.arruma("[STX]3R|14|^^^^NEUT#^1|2.74|10*3/uL||N||F||||20250829091016[CR][ETX]0A[LINE]"));
        parse(equipamento.arruma("[STX]4R|15|^^^^LYMPH#^1|2.22|10*3/uL||N||F||||20250829091016[CR][ETX]53[LINE]"));
        parse(equipamento.arruma("[STX]5R|16|^^^^MONO#^1|0.49|10*3/uL||N||F||||20250829091016[CR][ETX]0B[LINE]"));
        parse(equipamento.arruma("[STX]6R|17|^^^^EO#^1|0.44|10*3/uL||H||F||||20250829091016[CR][ETX]5D[LINE]"));
        parse(equipamento.arruma("[STX]7R|18|^^^^BASO#^1|0.03|10*3/uL||N||F||||20250829091016[CR][ETX]F1[LINE]"));
        parse(equipamento.arruma("[STX]0R|19|^^^^IG%^1|0.2|%||N||F||||20250829091016[CR][ETX]9E[LINE]"));
        parse(equipamento.arruma("[STX]1R|20|^^^^IG#^1|0.01|10*3/uL||N||F||||20250829091016[CR][ETX]4D[LINE]"));
        parse(equipamento.arruma("[STX]2R|21|^^^^RDW-SD^1|42.2|fL||N||F||||20250829091016[CR][ETX]58[LINE]"));
        parse(equipamento.arruma("[STX]3R|22|^^^^RDW-CV^1|12.6|%||N||F||||20250829091016[CR][ETX]D0[LINE]"));
        parse(equipamento.arruma("[STX]4R|23|^^^^MPV^1|11.1|fL||N||F||||20250829091016[CR][ETX]99[LINE]"));
        parse(equipamento.arruma("[STX]5R|24|^^^^Eosinophilia||||A||F||||20250829091016[CR][ETX]7D[LINE]"));
        parse(equipamento.arruma("[STX]6R|25|^^^^Blasts/Abn_Lympho?|80|||||F||||20250829091016[CR][ETX]82[LINE]"));
        parse(equipamento.arruma("[STX]7R|26|^^^^Left_Shift?|0|||||F||||20250829091016[CR][ETX]B3[LINE]"));
        parse(equipamento.arruma("[STX]0R|27|^^^^Atypical_Lympho?|20|||||F||||20250829091016[CR][ETX]06[LINE]"));
        parse(equipamento.arruma("[STX]1R|28|^^^^NRBC?|20|||||F||||20250829091016[CR][ETX]1E[LINE]"));
        parse(equipamento.arruma("[STX]2R|29|^^^^RBC_Agglutination?|70|||||F||||20250829091016[CR][ETX]8C[LINE]"));
        parse(equipamento.arruma("[STX]3R|30|^^^^Turbidity/HGB_Interference?|90|||||F||||20250829091016[CR][ETX]F4[LINE]"));
        parse(equipamento.arruma("[STX]4R|31|^^^^Iron_Deficiency?|80|||||F||||20250829091016[CR][ETX]E6[LINE]"));
        parse(equipamento.arruma("[STX]5R|32|^^^^HGB_Defect?|80|||||F||||20250829091016[CR][ETX]79[LINE]"));
        parse(equipamento.arruma("[STX]6R|33|^^^^Fragments?|0|||||F||||20250829091016[CR][ETX]6F[LINE]"));
        parse(equipamento.arruma("[STX]7R|34|^^^^PLT_Clumps?|0|||||F||||20250829091016[CR][ETX]8D[LINE]"));
        parse(equipamento.arruma("[STX]0R|35|^^^^Positive_Diff||||A||F||||20250829091016[CR][ETX]C1[LINE]"));
        parse(equipamento.arruma("[STX]1R|36|^^^^SCAT_WDF|PNG&R&20250829&R&2025_08_29_09_10_010001207501_WDF.PNG|||N||F||||20250829091016[CR][ETX]B2[LINE]"));
        parse(equipamento.arruma("[STX]2R|37|^^^^SCAT_WDF-CBC|PNG&R&20250829&R&2025_08_29_09_10_010001207501_WDF_CBC.PNG|||N||F||||20250829091016[CR][ETX]D0[LINE]"));
        parse(equipamento.arruma("[STX]3R|38|^^^^SCAT_WDF(SSC-FSC)|PNG&R&20250829&R&2025_08_29_09_10_010001207501_WDF_SSC-FSC.PNG|||N||F||||20250829091016[CR][ETX]4A[LINE]"));
        parse(equipamento.arruma("[STX]4R|39|^^^^SCAT_WDF(FSC-SFL)|PNG&R&20250829&R&2025_08_29_09_10_010001207501_WDF_FSC-SFL.PNG|||N||F||||20250829091016[CR][ETX]44[LINE]"));
        parse(equipamento.arruma("[STX]5R|40|^^^^SCAT_WDF(FSCW-FSC)|PNG&R&20250829&R&2025_08_29_09_10_010001207501_WDF_FSCW-FSC.PNG|||N||F||||20250829091016[CR][ETX]D9[LINE]"));
        parse(equipamento.arruma("[STX]6R|41|^^^^SCAT_WDF-CBC(FSCW-FSC)|PNG&R&20250829&R&2025_08_29_09_10_010001207501_WDF-CBC_FSCW-FSC.PNG|||N||F||||20250829091016[CR][ETX]C5[LINE]"));
        parse(equipamento.arruma("[STX]7R|42|^^^^DIST_RBC|PNG&R&20250829&R&2025_08_29_09_10_010001207501_RBC.PNG|||N||F||||20250829091016[CR][ETX]AA[LINE]"));
        parse(equipamento.arruma("[STX]0R|43|^^^^DIST_PLT|PNG&R&20250829&R&2025_08_29_09_10_010001207501_PLT.PNG|||N||F||||20250829091016[CR][ETX]D6[LINE]"));
        parse(equipamento.arruma("[STX]1R|44|^^^^DIST_RBC(NORMAL)|PNG&R&20250829&R&2025_08_29_09_10_010001207501_RBC_NormalRange.PNG|||N||F||||20250829091016[CR][ETX]75[LINE]"));
        parse(equipamento.arruma("[STX]2R|45|^^^^DIST_PLT(NORMAL)|PNG&R&20250829&R&2025_08_29_09_10_010001207501_PLT_NormalRange.PNG|||N||F||||20250829091016[CR][ETX]A9[LINE]"));
        parse(equipamento.arruma("[STX]3R|46|^^^^~WBC-C^1|5.96|10*3/uL||N||F||||20250829091016[CR][ETX]81[LINE]"));
        parse(equipamento.arruma("[STX]4R|47|^^^^~WBC-D^1|5.92|10*3/uL||N||F||||20250829091016[CR][ETX]80[LINE]"));
        parse(equipamento.arruma("[STX]5R|48|^^^^~NEUT#&E&^1|2.73|10*3/uL||N||F||||20250829091016[CR][ETX]21[LINE]"));
        parse(equipamento.arruma("[STX]6R|49|^^^^~NEUT%&E&^1|46.1|%||N||F||||20250829091016[CR][ETX]9B[LINE]"));
        parse(equipamento.arruma("[STX]7R|50|^^^^~LYMP#&E&^1|2.21|10*3/uL||N||F||||20250829091016[CR][ETX]1B[LINE]"));
        parse(equipamento.arruma("[STX]0R|51|^^^^~LYMP%&E&^1|37.3|%||N||F||||20250829091016[CR][ETX]96[LINE]"));
        parse(equipamento.arruma("[STX]1R|52|^^^^~HFLC#^1|0.01|10*3/uL||N||F||||20250829091016[CR][ETX]5D[LINE]"));
        parse(equipamento.arruma("[STX]2R|53|^^^^~HFLC%^1|0.2|%||N||F||||20250829091016[CR][ETX]A9[LINE]"));
        parse(equipamento.arruma("[STX]3R|54|^^^^~NRBC#^1|0.03|10*3/uL||N||F||||20250829091016[CR][ETX]6B[LINE]"));
        parse(equipamento.arruma("[STX]4R|55|^^^^~NRBC%^1|0.5|%||N||F||||20250829091016[CR][ETX]B8[LINE]"));
        parse(equipamento.arruma("[STX]5R|56|^^^^~PLT-I^1|259|10*3/uL||N||F||||20250829091016[CR][ETX]6C[LINE]"));
        parse(equipamento.arruma("[STX]6R|57|^^^^~TNC-C^1|5.96|10*3/uL||N||F||||20250829091016[CR][ETX]8F[LINE]"));
        parse(equipamento.arruma("[STX]7R|58|^^^^~TNC-D^1|5.92|10*3/uL||N||F||||20250829091016[CR][ETX]8E[LINE]"));
        parse(equipamento.arruma("[STX]0R|59|^^^^~MICROR^1|1.1|%||N||F||||20250829091016[CR][ETX]37[LINE]"));
        parse(equipamento.arruma("[STX]1R|60|^^^^~MACROR^1|3.6|%||N||F||||20250829091016[CR][ETX]2F[LINE]"));
        parse(equipamento.arruma("[STX]2R|61|^^^^~TNC^1|5.92|10*3/uL||N||F||||20250829091016[CR][ETX]12[LINE]"));
        parse(equipamento.arruma("[STX]3R|62|^^^^~PDW^1|13.6|fL||N||F||||20250829091016[CR][ETX]18[LINE]"));
        parse(equipamento.arruma("[STX]4R|63|^^^^~P-LCR^1|34.3|%||N||F||||20250829091016[CR][ETX]00[LINE]"));
        parse(equipamento.arruma("[STX]5R|64|^^^^~PCT^1|0.29|%||N||F||||20250829091016[CR][ETX]8C[LINE]"));
        parse(equipamento.arruma("[STX]6R|65|^^^^~NE-SSC^1|132.8|ch||N||F||||20250829091016[CR][ETX]29[LINE]"));
        parse(equipamento.arruma("[STX]7R|66|^^^^~NE-SFL^1|47.8|ch||N||F||||20250829091016[CR][ETX]FC[LINE]"));
        parse(equipamento.arruma("[STX]0R|67|^^^^~NE-FSC^1|86.2|ch||N||F||||20250829091016[CR][ETX]EA[LINE]"));
        parse(equipamento.arruma("[STX]1R|68|^^^^~LY-X^1|77.7|ch||N||F||||20250829091016[CR][ETX]7F[LINE]"));
        parse(equipamento.arruma("[STX]2R|69|^^^^~LY-Y^1|73.5|ch||N||F||||20250829091016[CR][ETX]7C[LINE]"));
        parse(equipamento.arruma("[STX]3R|70|^^^^~LY-Z^1|58.5|ch||N||F||||20250829091016[CR][ETX]79[LINE]"));
        parse(equipamento.arruma("[STX]4R|71|^^^^~MO-X^1|117.7|ch||N||F||||20250829091016[CR][ETX]9E[LINE]"));
        parse(equipamento.arruma("[STX]5R|72|^^^^~MO-Y^1|113.6|ch||N||F||||20250829091016[CR][ETX]9C[LINE]"));
        parse(equipamento.arruma("[STX]6R|73|^^^^~MO-Z^1|68.6|ch||N||F||||20250829091016[CR][ETX]78[LINE]"));
        parse(equipamento.arruma("[STX]7R|74|^^^^~NE-WX^1|331|||N||F||||20250829091016[CR][ETX]C0[LINE]"));
        parse(equipamento.arruma("[STX]0R|75|^^^^~NE-WY^1|627|||N||F||||20250829091016[CR][ETX]C3[LINE]"));
        parse(equipamento.arruma("[STX]1R|76|^^^^~NE-WZ^1|487|||N||F||||20250829091016[CR][ETX]CA[LINE]"));
        parse(equipamento.arruma("[STX]2R|77|^^^^~LY-WX^1|541|||N||F||||20250829091016[CR][ETX]D3[LINE]"));
        parse(equipamento.arruma("[STX]3R|78|^^^^~LY-WY^1|939|||N||F||||20250829091016[CR][ETX]E1[LINE]"));
        parse(equipamento.arruma("[STX]4R|79|^^^^~LY-WZ^1|564|||N||F||||20250829091016[CR][ETX]DE[LINE]"));
        parse(equipamento.arruma("[STX]5R|80|^^^^~MO-WX^1|289|||N||F||||20250829091016[CR][ETX]D0[LINE]"));
        parse(equipamento.arruma("[STX]6R|81|^^^^~MO-WY^1|643|||N||F||||20250829091016[CR][ETX]CD[LINE]"));
        parse(equipamento.arruma("[STX]7R|82|^^^^~MO-WZ^1|597|||N||F||||20250829091016[CR][ETX]D8[LINE]"));

        //C
        parse(equipamento.arruma("[STX]0C|1||[CR][ETX]28[LINE]"));

        //L
        parse(equipamento.arruma("[STX]1L|1|N[CR][ETX]04[LINE]"));
        parse(equipamento.arruma("[EOT]"));
    }
    
    /**
     * Para fazer o query.
     * @param idAmostra 
     */
    private void query(String idAmostra) {
        //H
        parse(equipamento.arruma("[STX]1H|¥^&|||XN-550^00-01^11001^^^^12345678||||||||E1394-97[CR][ETX][CHK1][CHK2][CR][LF]"));
        //Q
        parse(equipamento.arruma("[STX]2Q|1|^^"+idAmostra+"^B||||20171108153000[CR][ETX][CHK1][CHK2][CR][LF]"));
        //L
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX][CHK1][CHK2][CR][LF]"));
        parse(equipamento.arruma("[EOT]"));
        //EOT
        handShakeCharReceived('\u0004');
        //ACK
        for (int i = 0; i < 10; i++) {
            handShakeCharReceived('\u0006'); 
        }
        handShakeCharReceived('\u0006'); 
        for (int i = 0; i < 10; i++) {
            handShakeCharReceived('\u0006'); 
        }
    }
}
