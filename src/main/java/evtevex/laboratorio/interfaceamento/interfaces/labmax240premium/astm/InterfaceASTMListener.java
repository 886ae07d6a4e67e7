package evtevex.laboratorio.interfaceamento.interfaces.labmax240premium.astm;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.TimeOutException;
import evtevex.laboratorio.interfaceamento.comunicacao.TimedHandshaker;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.interfaces.labmax240premium.RecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class InterfaceASTMListener extends AbstractInterfaceamentoListener {

    // configuracoes gerais
    protected int MAX_PATIENT_NAME_CHARS = 20;
    protected int TIME_RX_ABORTADO = 3000;
    protected int TIME_TX_ABORTADO = 5000;
    protected int TIME_TX = 15000;
    protected int TIME_RX = 15000;
    protected int TIME_ENQUIRY = 30000;
    protected int TIME_ENQ_ABORTADO = 20000;
    protected int TIME_TO_REFRESH = 2000;
    protected String DELIMITERS = "\\^&";
    protected String HOST_NAME = "EVTEVEX";
    protected String HOST_SYSTEM_VERSION = "1.0";
    protected String INSTRUMENT_NAME = null;
    protected String INSTRUMENT_SYSTEM_VERSION = null;
    protected String PASSWORD = null;
    protected int MAX_TENTATIVAS = 6;
    protected int MAX_TENTATIVAS_RX = 6;
    // tipos de prioridades de teste. Segundo o padrão ASTM
    public final String PRIORIDADE_STAT = "S";
    public final String PRIORIDADE_IN_A_HURRY = "A";
    public final String PRIORIDADE_ROUTINE = "R";
    public final String PRIORIDADE_CALL_BACK = "C";
    public final String PRIORIDADE_PRE_OPERATION = "P";
    // valores de acao (Lab-Field no registro 'O')
    public final String ACAO_PENDENTE = "P";
    public final String ACAO_RESERVA_COMPLETA = "L";
    public final String ACAO_EM_ANDAMENTO = "X";
    public final String ACAO_CONTROLE_QUALIDADE = "Q";
    // tipos possiveis de report (Transportation-Information). Segundo o padrão ASTM
    public final String REPORT_TIPO_PEDIDO = "O";
    public final String REPORT_TIPO_CORRECAO = "C";
    public final String REPORT_TIPO_RESULTADO_PRELIMINAR = "P";
    public final String REPORT_TIPO_RESULTADO_FINAL = "F";
    public final String REPORT_TIPO_RESULTADO_IMENSURAVEL = "X";
    public final String REPORT_TIPO_PENDENTE = "I";
    public final String REPORT_TIPO_TESTE_SEM_PEDIDO = "Y";
    public final String REPORT_TIPO_PACIENTE_SEM_RECORD = "Z";
    public final String REPORT_TIPO_RESPOSTA = "Q";
    // tipos de requisicao de resultados
    public final String REQUISICAO_CORRECAO_RESULTADO_ANTERIOR = "C";
    public final String REQUISICAO_RESULTADOS_PRELIMINARES = "P";
    public final String REQUISICAO_RESULTADOS_FINAIS = "F";
    public final String REQUISICAO_RESULTADO_IMENSURAVEL = "X";
    public final String REQUISICAO_PENDENTE = "I";
    public final String REQUISICAO_RESULTADOS_PARCIAIS = "S";
    public final String REQUISICAO_RESULTADO_NIVEL_MIC = "M";
    public final String REQUISICAO_RESULTADO_RETRANSMITIDO = "R";
    public final String REQUISICAO_ABORTAR_ULTIMA_REQUISICAO = "A";
    // tipos de requisicao para downloads
    public final String REQUISICAO_NOVOS_E_EDITADOS = "N";
    public final String REQUISICAO_PEDIDOS_E_DEMOGRAFICOS = "O";
    public final String REQUISICAO_DEMOGRAFICOS_SOMENTE = "D";
    // valores usados no campo 'Termination code' do registro 'L'. Segundo o padrão ASTM
    public final String TERMINO_NORMAL = "N";
    public final String TERMINO_TRANSMISSOR_ABORTOU = "T";
    public final String TERMINO_RECEPTOR_REQUISITOU_ABORTO = "R";
    public final String TERMINO_ERRO_DESCONHECIDO = "E";
    public final String TERMINO_ERRO_NO_ULTIMO_PEDIDO = "Q";
    public final String TERMINO_INFORMACAO_INDISPONIVEL = "I";
    public final String TERMINO_FIM_PROCESSAMENTO = "F";
    // status do registro R ('Result Status' ou 'Order of Transmission'). Segundo o padrão ASTM
    public final String RESULT_STATUS_CORRECAO = "C";
    public final String RESULT_STATUS_PRELIMINAR = "P";
    public final String RESULT_STATUS_FINAL = "F";
    public final String RESULT_STATUS_IMENSURAVEL = "X";
    public final String RESULT_STATUS_PENDENTE = "I";
    public final String RESULT_STATUS_PARCIAL = "S";
    public final String RESULT_STATUS_NIVEL_MIC = "M";
    public final String RESULT_STATUS_RETRANSMISSAO = "R";
    public final String RESULT_STATUS_NOVO = "N";
    public final String RESULT_STATUS_RESPOSTA_PEDIDO = "Q";
    public final String RESULT_STATUS_VALIDADO_PELO_OPERADOR = "V";
    // contantes utilizadas no método parsePatientNameField
    public final Integer PATIENT_NAME_LAST = new Integer(1);
    public final Integer PATIENT_NAME_FIRST = new Integer(2);
    public final Integer PATIENT_NAME_MIDDLE = new Integer(3);
    public final Integer PATIENT_NAME_SUFFIX = new Integer(4);
    public final Integer PATIENT_NAME_TITLE = new Integer(5);
    // constantes utilizadas nos métodos parseOrderTestIDField e parseResultTestIDField
    public final Integer TEST_ID = new Integer(1);
    public final Integer TEST_NAME = new Integer(2);
    public final Integer TEST_TYPE = new Integer(3);
    public final Integer TEST_ITEM_NUMBER = new Integer(4);
    public final Integer TEST_ITEM_NAME = new Integer(5);
    public final Integer TEST_DILUTION = new Integer(6);
    public final Integer TEST_DILUTION_RATIO = new Integer(7);
    public final Integer TEST_REPLICATE_NUMBER = new Integer(8);
    public final Integer TEST_RESULT_ASPECTS = new Integer(9);
    // constantes utilizadas no método parseOrderSystemSID
    public final Integer ORDER_SYS_SAMPLE_ID = new Integer(1);
    public final Integer ORDER_SYS_SAMPLE_RACK_POS = new Integer(3);
    public final Integer ORDER_SYS_SAMPLE_RACK_ID = new Integer(2);
    // campos do paciente
    public final int CAMPO_NOME_PRIMEIRO_NOME = 0;
    public final int CAMPO_NOME_SOBRENOME = 1;
    public final int CAMPO_NOME_DO_MEIO = 2;
    public final int CAMPO_NOME_DEFAULT = CAMPO_NOME_PRIMEIRO_NOME;
    public final int CAMPO_PACIENTE_PATIENT_ID = 0;
    public final int CAMPO_PACIENTE_LABORATORY_PID = 1;
    public final int CAMPO_PACIENTE_SYSTEM_PID = 2;
    public final int CAMPO_PACIENTE_DEFAULT = CAMPO_PACIENTE_LABORATORY_PID;
    protected String[] exames;
    protected boolean curva = false;
    protected List<String> examesFilho = new LinkedList<String>();
    protected String rec_tuboPai = "";
    protected String ultima_acao = "N";
    protected String int_codigo = "";
    protected String fil_codigo; // filial
    protected String req_codigo; // código da requisição
    protected String mco_codigo; // código do material coletado
    protected String rec_codigo; // código da recoleta
    protected String pac_nome;
    protected String pac_exames;
    protected String pac_sexo;
    protected String req_idade;
    protected String req_data;
    protected String req_hora;
    protected int tx_counter = 0;
    protected int rx_counter = 0;
    protected int frame_num = 0;
    boolean request_received = false;
    protected MemoryList<String> tx_list = new MemoryList<String>();
    protected MemoryList<String> rx_list = new MemoryList<String>();
    protected static String FIL_CODIGO = "fil_codigo"; // filial
    protected static String INT_CODIGO = "int_codigo";
    protected static String REQ_CODIGO = "req_codigo"; // código da requisição
    protected static String REC_CODIGO = "rec_codigo"; // código da recoleta
    protected static String EXA_CODIGO = "exa_codigo"; // código do exame
    protected static String MCO_CODIGO = "mco_codigo"; // código do material coletado
    protected static String ACTION_CODE = "action_code";
    protected static String REPORT_TYPE = "report_type";
    protected boolean middleFrame = false;
    private List<String> msgResultado = new ArrayList<String>();

    // core process methods

    /**
     * Envia ao equipamento a requisição do paciente com os exames informados.
     *
     * @param  pac_nome - o nome do paciente
     * @param  pac_sexo - o sexo do paciente
     * @param  pac_idade - a idade do paciente
     * @param  data - a data da requisição
     * @return mensagem descrevendo o envio ou o erro ocorrido
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo, String req_codigo,
            String mco_codigo, String rec_codigo, String pac_exames, String acao) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo,
                int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao, null);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo, String req_codigo,
            String mco_codigo, String rec_codigo, String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        ExameMaterial[] exa_lista;
        ExameMaterial[] alternativos;
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<String>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<String>();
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
            exames = pac_exames.split(" ", 0);
            ultima_acao = acao;
            Statement st = Conexao.getStatement();
            String short_name = StringUtil.removerAcentos(pac_nome);
            // verifica se a identificação do paciente excede o máximo de caracteres
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }
            // prepara código de identificação da requisição
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());

            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);
            if (mapaParametros != null && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
                codigo.setLength(0);
                codigo.append(mapaParametros.get("codigoApoiado"));
            }
            // anexa código de material aos exames
            exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            // desmembra os testes que são também perfis de exames
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo,
                    exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            // devem ser informados somente os exames alternativos (caso o exame principal não possa ser rodado)
            alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            Conexao.fecharStatement(st);
            // o nome completo vai como primeiro nome, sem sobrenome
            String nome = short_name;
            String sobrenome = null;

            //      ** CONSTRUÇÃO DO PACOTE DE DADOS **
            // header record
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS,
                    PASSWORD,
                    HOST_NAME,
                    HOST_SYSTEM_VERSION,
                    null,
                    INSTRUMENT_NAME,
                    INSTRUMENT_SYSTEM_VERSION));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            // patient record
            String patient_id = req_codigo;
            String laboratory_pid = null;
            tx_list.add(ASTMStandard.getDefaultPatientRecord(1,
                    patient_id,
                    laboratory_pid,
                    nome,
                    sobrenome,
                    pac_sexo));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }
            // order record
            // acao (nova, correção ou ressalva) é igual ao Lab-Field 
            String accion = "R"; // rotina - padrao
            tx_list.add(ASTMStandard.getDefaultOrderRecord(1, codigo.toString(), alternativos, exa_lista,
                    null, accion, acao, tipo_amostra,
                    REPORT_TIPO_PEDIDO));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }
            // termination record
            tx_list.add(ASTMStandard.getDefaultTerminationRecord(TERMINO_NORMAL));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }
            tx_list = makeFrames(tx_list); // cria os frames
            tx_list.resetUltimoLido();
            setTX(TIME_TX); // estado: transmitindo dados
            tx_counter = 0;
            // envia primeiro caracter para comunicação (ENQ)
            getPortaCOM().write(String.valueOf('\u0005'));
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    /**
     * Traduz a mensagem de erro recebida do equipamento.
     *
     * @param mensagem a mensagem de erro recebida
     * @return a mensagem traduzida
     */
    public abstract String getErroTraduzido(String mensagem);

    /**
     * Responde a uma requisição de resultados do equipamento. A implementação
     * padrão não faz nada.
     *
     * @param starting_range
     * @param ending_range
     * @param test_id
     */
    public void responderRequest(String starting_range, String ending_range, String test_id) {
    }

    // parser utility methods
    /**
     * Recebe um bloco de string contendo o campo Patient Name do registro Patient
     * de pedido ASTM e divide o mesmo em uma lista ordenada de acordo com o protocolo
     * especificado. Em caso de erro este método resulta em nulo.<br> Uma
     * lista especificando o tipo do campo (primeiro nome, ultimo, etc.)
     * e o componente(atomo) que corresponde a este dado é
     * retornado.<br> As chaves são as contantes definidas
     * nesta classe do tipo <b>PATIENT_NAME_</b>.
     * @param name_field o bloco do registro a ser parseado
     * @return uma lista com os campos devidamente separados para o
     * paciente.
     */
    public Map<Integer, String> parsePatientNameField(String name_field) {
        try {
            StringBuilder temp = StringUtil.preencheStringOcorrencias(
                    new StringBuilder(name_field), 4, '^', '\0');
            Map<Integer, String> components = new HashMap<Integer, String>();
            String[] tokens = temp.toString().split("\\^", -1);
            components.put(PATIENT_NAME_LAST, tokens[0]);
            components.put(PATIENT_NAME_FIRST, tokens[1]);
            components.put(PATIENT_NAME_MIDDLE, tokens[2]);
            components.put(PATIENT_NAME_SUFFIX, tokens[3]);
            components.put(PATIENT_NAME_TITLE, tokens[4]);
            return components;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: parse de Patient Name Field (Patient Frame)");
            return null;
        }
    }

    /**
     * Recebe um bloco de string contendo o campo SID do sistema no registro 
     * Order de pedido ASTM e divide o mesmo em uma lista ordenada de acordo com o protocolo
     * especificado.<br> Uma
     * lista especificando o tipo do campo (amostra, rack, posição)
     * e o componente(atomo) que corresponde a este dado é
     * retornado.<br> As chaves são as contantes definidas
     * nesta classe do tipo <b>ORDER_SYS_</b>.
     * @param instrumentSID_field o bloco do registro a ser parseado
     * @return uma lista com os campos devidamente separados para este campo.
     */
    public Map<Integer, String> parseOrderSystemSID(String instrumentSID_field) {
        try {
            StringBuilder temp = StringUtil.preencheStringOcorrencias(
                    new StringBuilder(instrumentSID_field), 2, '^', '\0');
            Map<Integer, String> components = new HashMap<Integer, String>();
            String[] tokens = temp.toString().split("\\^", -1);
            components.put(ORDER_SYS_SAMPLE_ID, tokens[0]);
            components.put(ORDER_SYS_SAMPLE_RACK_ID, tokens[1]);
            components.put(ORDER_SYS_SAMPLE_RACK_POS, tokens[2]);
            return components;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: parse de Instrument Specimen ID (Order Frame)");
            return null;
        }
    }

    /**
     * Recebe um bloco de string contendo o campo do identificador de teste
     * no registro Order de pedido ASTM e divide o mesmo em uma lista ordenada de acordo com o protocolo
     * especificado.<br> Uma
     * lista especificando o tipo do campo (id, nome, tipo, etc.)
     * e o componente(atomo) que corresponde a este dado é
     * retornado.<br> As chaves são as contantes definidas
     * nesta classe do tipo <b>TEST_</b>.
     * @param test_id_field o bloco do registro a ser parseado
     * @return uma lista com os campos devidamente separados para este campo.
     */
    public Map<Integer, String> parseOrderTestIDField(String test_id_field) {
        try {
            StringBuilder temp = StringUtil.preencheStringOcorrencias(
                    new StringBuilder(test_id_field), 5, '^', '\0');
            Map<Integer, String> components = new HashMap<Integer, String>();
            String[] tokens = temp.toString().split("\\^", -1);
            components.put(TEST_ID, tokens[0]);
            components.put(TEST_NAME, tokens[1]);
            components.put(TEST_TYPE, tokens[2]);
            components.put(TEST_ITEM_NUMBER, tokens[3]);
            components.put(TEST_ITEM_NAME, tokens[4]);
            components.put(TEST_DILUTION, tokens[5]);
            return components;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: parse de Test ID Field (Order Frame)");
            return null;
        }
    }

    /**
     * Recebe um bloco de string contendo o campo do identificador de teste
     * no registro Result de pedido ASTM e divide o mesmo em uma lista ordenada de acordo com o protocolo
     * especificado.<br> Uma
     * lista especificando o tipo do campo (id, nome, tipo, etc.)
     * e o componente(atomo) que corresponde a este dado é
     * retornado.<br> As chaves são as contantes definidas
     * nesta classe do tipo <b>TEST_</b>.
     * @param test_id_field o bloco do registro a ser parseado
     * @return uma lista com os campos devidamente separados para este campo.
     */
    public Map<Integer, String> parseResultTestIDField(String test_id_field) {
        try {
            StringBuilder temp = StringUtil.preencheStringOcorrencias(
                    new StringBuilder(test_id_field), 5, '^', '\0');
            Map<Integer, String> components = new HashMap<Integer, String>();
            String[] tokens = temp.toString().split("\\^", -1);
            components.put(TEST_ID, tokens[0]);
            components.put(TEST_NAME, tokens[1]);
            components.put(TEST_TYPE, tokens[2]);
            components.put(TEST_ITEM_NUMBER, tokens[3]);
            components.put(TEST_ITEM_NAME, tokens[4]);
            components.put(TEST_DILUTION, tokens[5]);
            return components;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: parse de Test ID Field (Result Frame)");
            return null;
        }
    }

    // message parsing methods
    public String getMiddleFrameEnd() {
        return String.valueOf('\u0017'); // ETB
    }

    public String getFinalFrameEnd() {
        return String.valueOf('\u0003'); // ETX
    }

    @Override
    public String getMsgStart() {
        return String.valueOf('\u0002'); // STX
    }

    @Override
    public String getMsgEnd() {
        return LINE;
    }

    protected int nextFrameNum() {
        return ++frame_num % 8; // 0-7
    }

    public MemoryList<String> makeFrames(MemoryList<String> raw_list)
            throws Exception {
        StringBuilder temp;
        MemoryList<String> new_list;
        try {
            new_list = new MemoryList<String>();
            frame_num = 0; // zera contador de frames
            if (raw_list == null) {
                return null; // error
            }
            String[] slices;
            while (!raw_list.isEmpty()
                    && raw_list.size() > 0) {
                slices = StringUtil.dividir(raw_list.remove(0), 240); // slice maximum = 240 caracteres
                for (int j = 0; j < slices.length; j++) {
                    temp = new StringBuilder(String.valueOf(nextFrameNum())); // [1] frame Number
                    temp.append(slices[j]); // [2...n] message text
                    temp.append((j < slices.length - 1) ? String.valueOf('\u0017')
                            : String.valueOf('\u0003'));
                    // checksum calculado sobre o número do frame, o texto e o ETB/ETX
                    temp.append(Checksum.getChecksumMod256(temp.toString()));
                    temp = new StringBuilder(getMsgStart()).append(temp);
                    temp.append(getMsgEnd());
                    new_list.add(temp.toString());
                }
            }
            return new_list;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "Erro ao recuperar lista de frames (size:" + raw_list.size()
                    + ")");
            return null;
        }
    }

    public boolean checkCRC(String message, String checksum) {
        return true; // método apenas de referência. Ver implementação nas classes filhas
    }

    protected void limpaDadosRequisicao() {
        rx_list.clear();
        tx_list.clear();
        fil_codigo = null;
        req_codigo = null;
        mco_codigo = null;
        rec_codigo = null;
        pac_nome = null;
        pac_sexo = null;
        req_idade = null;
        req_data = null;
        req_hora = null;
        request_received = false;
    }

    // state machine methods
    protected void abortarRecepcao() throws Exception {
        limpaDadosRequisicao();
        setPausa(TIME_RX_ABORTADO);
        fireMensagemEnviada("Tempo esgotado ao receber dados do equipamento", 1, 10000);
    }

    protected void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(TIME_TX_ABORTADO);
        getPortaCOM().write(String.valueOf('\u0004'));
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    protected void encerrarTransmissao() throws Exception {
        if (tx_list.getUltimoLido() == tx_list.size() - 1) {
            // atualiza o status dos exames
            Statement st = Conexao.getStatement();
            if (exames != null && !Funcoes.textoVazio(mco_codigo)) {
                for (int i = 0; i < exames.length; i++) {
                    if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                        int situacao;
                        for (String exame : examesFilho) {
                            situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo,
                                    exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo,
                                    exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai,
                                    situacao < 2 ? 1 : 3);
                        }
                        situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                rec_codigo);
                        // verifica se após incluir o tubo enviado ou recoletado o grupo de abertura todo está enviado ou não
                        if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                rec_tuboPai)) {
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo,
                                    int_codigo, null,
                                    situacao < 2 ? 1 : 3);
                        }
                    } else if (!examesFilho.isEmpty()) {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
                                situacao < 2 ? 1 : 3);
                        BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo,
                                int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo,
                                situacao < 2 ? 1 : 3);
                    } else {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                                rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
                                situacao < 2 ? 1 : 3);
                    }
                }
                Conexao.arquivaSQL();
                String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                fireMensagemEnviada("Exame(s) " + acao + " com sucesso para "
                        + pac_nome, 0, 10000);
            } else {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para "
                        + pac_nome, 0, 10000);
            }
            Conexao.fecharStatement(st);
        }
        this.interromperTimer();
        getPortaCOM().write(String.valueOf('\u0004'));
        getPortaCOM().clearInputString();
        if (ultima_acao.equals("N")) {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }
        limpaDadosRequisicao();
        fireAtualizarTabela();
        fireAtualizarTabela(0);
        setIdle();
    }

    @Override
    public void fcTimedOut(EventObject e) {
        try {
            if (isTX()) {
                abortarTransmissao();
            } else if (isRX()) {
                if (rx_list.isEmpty()) {
                    setIdle();
                } else {
                    abortarRecepcao();
                }
            } else if (isIdle()) {
                // ok, ignora
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: timeout no controle de fluxo");
            limpaDadosRequisicao();
            setIdle();
        }
    }

    protected void tratarNegativeAck() throws Exception {
        if (isTX()) {
            verificarNegacao();
        } else if (!isRX()) {
            caracterNaoEsperado();
        } else {
            caracterNaoEsperado();
        }
    }

    protected void retransmitirRecusado() throws Exception {
        if (tx_counter >= MAX_TENTATIVAS) {
            abortarTransmissao();
            return; // JAMAIS REMOVA ESTE RETURN!!!
        }
        int next = tx_list.getUltimoLido();
        if (next < tx_list.size()) {
            setTX(TIME_TX);
            getPortaCOM().write(tx_list.get(next));
        }
        tx_counter++;
    }

    protected void tratarAcknowledge() throws Exception {
        if (isTX()) {
            if (!tx_list.isEmpty()
                    && tx_list.getUltimoLido() == tx_list.size() - 1) {
                encerrarTransmissao();
            } else {
                enviarProximoFrame();
            }
        } else if (!isRX()) {
            caracterNaoEsperado();
        } else {
            caracterNaoEsperado();
        }
    }

    protected void tratarEnquiry() throws Exception {
        if (isTX()) {
            abortarParaReceber();
        } else if (!isRX()) {
            prepararParaReceber();
        } else {
            prepararParaReceber();
        }
    }

    protected void prepararParaReceber() throws Exception {
        rx_list.clear();
        getPortaCOM().clearInputString();
        setRX(TIME_ENQUIRY);
        fireMensagemEnviada("Aguardando envio de dados pelo equipamento", 0, 10000);
        getPortaCOM().write(String.valueOf('\u0006'));
    }

    protected void tratarEndOfTX() throws Exception {
        if (isTX()) {
            if (tx_list.getUltimoLido() == tx_list.size() - 1) {
                encerrarTransmissao();
            } else {
                enviarProximoFrame();
            }
        } else {
            encerrarRecepcao();
        }
    }

    protected void encerrarRecepcao() {
        limpaDadosRequisicao();
        getPortaCOM().clearInputString();
        setIdle();
    }

    protected void enviarProximoFrame() throws Exception {
        rx_list.clear();
        int next = tx_list.getUltimoLido() < 0 ? 0 : tx_list.getUltimoLido() + 1;
        if (tx_list.size() > 0) {
            String frame = tx_list.get(next);
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(frame);
        } else {
            encerrarTransmissao();
        }
    }

    protected void verificarNegacao() throws Exception {
        if (isTX()) {
            if (tx_list.getUltimoLido() >= 0) {
                retransmitirRecusado();
            } else {
                abortarTransmissao();
            }
        } else if (isRX()) {
            caracterNaoEsperado();
        }
    }

    protected void abortarParaReceber() throws Exception {
        setRX(TIME_ENQ_ABORTADO);
        fireMensagemEnviada("Abortando transmissão de dados ao equipamento.", 1, 5000);
    }

    protected void caracterNaoEsperado() throws Exception {
        /* método virtual */
    }

    // event methods
    @Override
    public void handShakeCharReceived(char c) {
        try {
            switch (c) {
                case '\u0015': // NAK
                    tratarNegativeAck();
                    break;
                case '\u0006': // ACK
                    tratarAcknowledge();
                    break;
                case '\u0005': // ENQ
                    if (isTX() || tx_list.size() > 0 && rx_counter < MAX_TENTATIVAS_RX) {
                        getPortaCOM().write(String.valueOf('\u0015'));
                        rx_counter++;
                    } else {
                        rx_counter = 0; //zera o contador
                        tratarEnquiry();
                    }
                    break;
                case '\u0004': // EOT
                    tratarEndOfTX();
                    break;
                default:
                    caracterNaoEsperado();
                    break;
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: "
                    + ex.getMessage(), 1, 5000);
            if (tx_list.size() > 0) {
                limpaDadosRequisicao();
            }
            setIdle();
        }
    }

    protected void aguardarProximoFrame() throws Exception {
        setRX(TIME_RX);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    // main methods
    public void sendRequestAllResultsRecord() throws Exception {
        TimedHandshaker h = new TimedHandshaker();
        String record = ASTMStandard.getDefaultEnquiryRecord("ALL", null, "ALL",
                null, null, REQUISICAO_RESULTADOS_FINAIS);
        char c1;
        setTX(TIME_TX);
        try {
            c1 = h.sendAndWaitResponse(String.valueOf('\u0005'), TIME_TX);
            if (c1 != '\u0006') {
                interromperTimer();
                fireMensagemEnviada("Requisição de resultados negada pelo equipamento", 1, 5000);
                setIdle();
                return;
            }
            c1 = h.sendAndWaitResponse(record, TIME_TX);
            if (c1 != '\u0006') {
                interromperTimer();
                fireMensagemEnviada("Requisição de resultados negada pelo equipamento", 1, 5000);
                setIdle();
                return;
            }
            getPortaCOM().write(String.valueOf('\u0004'));
        } catch (TimeOutException ex) {
            fireMensagemEnviada("Tempo esgotado ao requisitar resultados ao equipamento", 1, 5000);
        }
        interromperTimer();
        setIdle();
    }

    @Override
    public String parse(String message) {
        int stx_index;
        String checksum = null;
        String termination = null;
        try {
            stx_index = message.indexOf(getMsgStart());
            if (stx_index < 0 || message.length() <= 5) {
                return "Erro no bloco enviado pelo equipamento";
            } else if (stx_index > 0) {
                message = message.substring(stx_index);
            } else if (stx_index < 0) {
                return "Erro no bloco enviado pelo equipamento";
            }
            message = message.substring(1, message.length() - 2); //remove os caracteres iniciais e finais
            checksum = message.substring(message.length() - 2);
            termination = message.substring(message.length() - 3, message.length() - 2);
            message = message.substring(0, message.length() - 2); //remove o checksum
            if (checkCRC(message, checksum)) {
                // este algoritmo é responsável pela delimitação dos frames
                // em registros para envio à interface parser.
                // todo frame não final é unido ao frame anterior (com exceção
                // do primeiro, claro). O algoritmo detecta, ainda, a presença
                // de frames duplicados, excluindo-os da fila
                if (middleFrame && rx_list.getUltimoInserido() <= rx_list.size()
                        && !rx_list.isEmpty()) {
                    String anterior = (rx_list.getUltimoInserido() > -1) ? rx_list.get(rx_list.getUltimoInserido()) : null;
                    message = (anterior != null)
                            ? anterior.substring(0, anterior.length() - 1) + message.substring(1) : message;
                    rx_list.remove(rx_list.getUltimoInserido());
                    middleFrame = false;
                }
                rx_list.add(message);
                if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                    middleFrame = true;
                    return "";
                } else {
                    rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);
                    // força quebra da lista em registros
                    String s, record_type, record;
                    boolean query = false;
                    while (!rx_list.isEmpty()) {
                        s = rx_list.remove(0);
                        record = s.substring(1, s.length() - 1); // remove o número do frame e o terminador
                        record_type = ASTMStandard.getRecordTypeIdentifier(record);
                        if (record_type != null) {
                            if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
                                msgResultado.add(s);
                                parseRes(new ArrayList<String>(msgResultado));
                                msgResultado.clear();
                            } else {
                                msgResultado.add(s);
                            }
                        }
                    }
                }
            } else {
                rx_list.clear();
                return "Erro ao receber bloco de dados: CRC incompatível!";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            this.interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
        return "";
    }

    private synchronized void parseRes(List<String> resultado) throws Exception {

        boolean isOrdem = false;

        for (String s : resultado) {
            if (s.contains("O|")) {
                isOrdem = true;
            }
        }

        // sem registro de ordem a mensagem é gravada em arquivo para análise
        if (!isOrdem) {
            String log = StringUtil.implode(resultado, "\n");
            StringUtil.escreverArquivoTexto(System.getProperty("user.home") + System.getProperty("file.separator") + "logErroComunicacaoEvtevex_" + Funcoes.formataData("dd_MM_yyyy_HH_mm_ss_SSS", new Date()) + ".txt", log);
            fireExcecaoEncontrada("Nenhuma identificação da amostra foi encontrado na comunicação do aparelho.");
            return;
        }

        trataRegistros(resultado);
        Conexao.arquivaSQL();
        RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
    }

    public synchronized void parseQuery(List<String> resultado) throws Exception {
        for (int i = 0; i < resultado.size(); i++) {
            String message = resultado.get(i);
            int stx_index = message.indexOf(getMsgStart());
            if (stx_index >= 0 && message.length() > 5) {
                if (stx_index > 0) {
                    message = message.substring(stx_index);
                }
                message = message.substring(1, message.length() - 2); //remove os caracteres iniciais e finais
                message = message.substring(0, message.length() - 2); //remove o checksum
                resultado.set(i, message);
            }
        }

        trataRegistros(resultado);
        Conexao.arquivaSQL();
        RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
    }

    /**
     * Passa os registros, em ordem, pelo RecordParser; o exame montado segue de um registro ao outro.
     */
    protected void trataRegistros(List<String> registros) throws Exception {
        RecordParser recordParser = new RecordParser();
        recordParser.setInterfaceASTMListener(this);
        Map<String, Object> exameAtual = new HashMap<String, Object>();
        for (String s : registros) {
            exameAtual = recordParser.recordFound(s, exameAtual);
        }
    }

    // metodos para a Comunicação do ASTM.
    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().getInputString();
            if (message.length() == 2
                    && message.equals(String.valueOf('\u0004')
                    + String.valueOf('\u0005'))) {
                getPortaCOM().write(String.valueOf('\u0006'));
            }
            message = getPortaCOM().removeInputString(getMsgEnd());
            if (!message.equals("")) {
                String retorno = parse(message);
                getPortaCOM().write(retorno.startsWith("Erro")
                        ? String.valueOf('\u0015')
                        : String.valueOf('\u0006'));
                if (isRX()) /*aguarda novo frame*/ {
                    aguardarProximoFrame();
                }
            } else if (isRX()) {
                /*aguarda novo frame*/
                aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: "
                    + ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
        }
    }

    // métodos inerentes ao ASTM
    public String reenviarExames(String req_codigo, String rec_codigo, String pac_sexo, String pac_idade, String pac_nome,
            String hora, String data, String fil_codigo, String int_codigo, ArrayList<ExameMaterial> exames, String acao,
            String rackposition, String prioridade) {
        String codigos = StringUtil.implode(ExamesUtil.removerCodigoMaterial(exames.toArray(new ExameMaterial[0])), " ");
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition,
                prioridade, fil_codigo, int_codigo, req_codigo,
                exames.get(0).getCodigoMaterial(), rec_codigo,
                codigos, acao);
    }
}
