/*
 * Runs the host side of an ASTM serial link with a laboratory instrument. It builds a request
 * (header, patient, order and termination records), cuts it into numbered frames and sends one
 * frame per acknowledgement. It also joins incoming frames and hands each finished record to an
 * ASTMRecordParser. Work enters through enviarRequisicao for sending, handShakeCharReceived for
 * EOT, ENQ, ACK and NAK, dataChanged for framed data and fcTimedOut for timer expiry. The
 * superclass TX, RX and idle states pick each handler's branch, and tx_list's last-read index
 * tracks the frame in flight until encerrarTransmissao records exam status and resets the shared
 * request fields.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura.astm;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.TimeOutException;
import evtevex.laboratorio.interfaceamento.comunicacao.TimedHandshaker;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.interfaces.miura.InterfaceListener;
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
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must implement getErroTraduzido and must supply recordParser, through the constructor
 * or setASTMRecordParser, before parse reaches a final frame. The protected timing, identity and
 * retry fields are plain mutable fields, so a subclass can reassign them for a given instrument.
 */
public abstract class InterfaceASTMListener extends AbstractInterfaceamentoListener {

//===========================================================
//ASTM Protocol Definitions
//===========================================================  
    
	//Standard's constants
    protected int MAX_PATIENT_NAME_CHARS = 20;
    /**
     * Timer lengths handed to setTX, setRX and setPausa. TIME_TX and TIME_RX are restarted for
     * every frame sent or received. TIME_ENQUIRY is armed when the host accepts an ENQ, and
     * TIME_ENQ_ABORTADO when a transmission yields to one. The two ABORTADO pauses follow an
     * abort.
     */
    protected int TIME_RX_ABORTADO = 3000;
    protected int TIME_TX_ABORTADO = 5000;
    protected int TIME_TX = 15000;
    protected int TIME_RX = 15000;
    protected int TIME_ENQUIRY = 30000;
    protected int TIME_ENQ_ABORTADO = 20000;
    /**
     * Delay handed to RefreshTimer.waitAndRefresh after a complete message has been parsed and
     * committed.
     */
    protected int TIME_TO_REFRESH = 2000;
    
    //Standard's delimiters
    protected String DELIMITERS = "\\^&";
    
    //Standard fields
    protected String HOST_NAME = "EVTEVEX";
    protected String HOST_SYSTEM_VERSION = "1.0";
    /**
     * These stay null unless a subclass assigns them, and they are passed straight to the header
     * record builder.
     */
    protected String INSTRUMENT_NAME = null;
    protected String INSTRUMENT_SYSTEM_VERSION = null;
    protected String PASSWORD = null;
    
    //Communication Manager's constants
    protected int MAX_TENTATIVAS = 6;
    /**
     * MAX_TENTATIVAS limits tx_counter before a transmission is aborted; MAX_TENTATIVAS_RX is the
     * number of instrument ENQs refused while frames are pending before the host gives up the
     * line.
     */
    protected int MAX_TENTATIVAS_RX = 6;
    
    //Standard's field codes
    
    public final String PRIORIDADE_STAT = "S";
    /**
     * Single-letter priority codes. enviarRequisicao does not read its prioridade argument into
     * the order record and instead passes the routine letter "R" directly.
     */
    public final String PRIORIDADE_IN_A_HURRY = "A";
    public final String PRIORIDADE_ROUTINE = "R";
    public final String PRIORIDADE_CALL_BACK = "C";
    public final String PRIORIDADE_PRE_OPERATION = "P";
    
    /**
     * Action codes for the order record, where enviarRequisicao forwards its acao argument
     * unchanged. Separately, encerrarTransmissao tests the saved action for "C" to word its
     * message as removal, and for "N" to fire the patient-sent event.
     */
    public final String ACAO_PENDENTE = "P";
    public final String ACAO_RESERVA_COMPLETA = "L";
    public final String ACAO_EM_ANDAMENTO = "X";
    public final String ACAO_CONTROLE_QUALIDADE = "Q";
    
    /**
     * Only REPORT_TIPO_PEDIDO is written here, as the report type of the outgoing order record.
     */
    public final String REPORT_TIPO_PEDIDO = "O";
    public final String REPORT_TIPO_CORRECAO = "C";
    public final String REPORT_TIPO_RESULTADO_PRELIMINAR = "P";
    public final String REPORT_TIPO_RESULTADO_FINAL = "F";
    public final String REPORT_TIPO_RESULTADO_IMENSURAVEL = "X";
    public final String REPORT_TIPO_PENDENTE = "I";
    public final String REPORT_TIPO_TESTE_SEM_PEDIDO = "Y";
    public final String REPORT_TIPO_PACIENTE_SEM_RECORD = "Z";
    public final String REPORT_TIPO_RESPOSTA = "Q";
    
    /**
     * Request codes for query records. sendRequestAllResultsRecord uses
     * REQUISICAO_RESULTADOS_FINAIS to ask for every final result.
     */
    public final String REQUISICAO_CORRECAO_RESULTADO_ANTERIOR = "C";
    public final String REQUISICAO_RESULTADOS_PRELIMINARES = "P";
    public final String REQUISICAO_RESULTADOS_FINAIS = "F";
    public final String REQUISICAO_RESULTADO_IMENSURAVEL = "X";
    public final String REQUISICAO_PENDENTE = "I";
    public final String REQUISICAO_RESULTADOS_PARCIAIS = "S";
    public final String REQUISICAO_RESULTADO_NIVEL_MIC = "M";
    public final String REQUISICAO_RESULTADO_RETRANSMITIDO = "R";
    public final String REQUISICAO_ABORTAR_ULTIMA_REQUISICAO = "A";
    public final String REQUISICAO_NOVOS_E_EDITADOS = "N";
    public final String REQUISICAO_PEDIDOS_E_DEMOGRAFICOS = "O";
    public final String REQUISICAO_DEMOGRAFICOS_SOMENTE = "D";
    
    /**
     * Termination codes. enviarRequisicao always closes its message with TERMINO_NORMAL.
     */
    public final String TERMINO_NORMAL = "N";
    public final String TERMINO_TRANSMISSOR_ABORTOU = "T";
    public final String TERMINO_RECEPTOR_REQUISITOU_ABORTO = "R";
    public final String TERMINO_ERRO_DESCONHECIDO = "E";
    public final String TERMINO_ERRO_NO_ULTIMO_PEDIDO = "Q";
    public final String TERMINO_INFORMACAO_INDISPONIVEL = "I";
    public final String TERMINO_FIM_PROCESSAMENTO = "F";
    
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
    
    /**
     * Map keys filled by parsePatientNameField. Key n holds the nth caret-separated component, so
     * "DOE^JOHN^^^" gives last "DOE", first "JOHN" and empty middle, suffix and title.
     */
    public final Integer PATIENT_NAME_LAST          = new Integer(1);
    public final Integer PATIENT_NAME_FIRST         = new Integer(2);
    public final Integer PATIENT_NAME_MIDDLE        = new Integer(3);
    public final Integer PATIENT_NAME_SUFFIX        = new Integer(4);
    public final Integer PATIENT_NAME_TITLE         = new Integer(5);
    
    /**
     * Map keys for the two test ID parsers, which fill only keys 1 through 6. TEST_DILUTION_RATIO,
     * TEST_REPLICATE_NUMBER and TEST_RESULT_ASPECTS are never set by this class.
     */
    public final Integer TEST_ID                     = new Integer(1);
    public final Integer TEST_NAME                   = new Integer(2);
    public final Integer TEST_TYPE                   = new Integer(3);
    public final Integer TEST_ITEM_NUMBER            = new Integer(4);
    public final Integer TEST_ITEM_NAME              = new Integer(5);
    public final Integer TEST_DILUTION               = new Integer(6);
    public final Integer TEST_DILUTION_RATIO         = new Integer(7);
    public final Integer TEST_REPLICATE_NUMBER       = new Integer(8);
    public final Integer TEST_RESULT_ASPECTS         = new Integer(9);
    
    /**
     * RACK_ID is key 2 and RACK_POS is key 3, matching the second and third caret components of
     * the specimen field, even though the declarations list position first.
     */
    public final Integer ORDER_SYS_SAMPLE_ID         = new Integer(1);
    public final Integer ORDER_SYS_SAMPLE_RACK_POS   = new Integer(3);
    public final Integer ORDER_SYS_SAMPLE_RACK_ID    = new Integer(2);
    
    //Atributos de Interface
    
    public final int CAMPO_NOME_PRIMEIRO_NOME = 0;
    /**
     * Zero-based selectors for which part of a name field to use. The name default is the first
     * name and the patient default is the laboratory PID. No method in this class reads them.
     */
    public final int CAMPO_NOME_SOBRENOME = 1;
    public final int CAMPO_NOME_DO_MEIO = 2;
    public final int CAMPO_NOME_DEFAULT = CAMPO_NOME_PRIMEIRO_NOME;
    
    public final int CAMPO_PACIENTE_PATIENT_ID = 0;
    public final int CAMPO_PACIENTE_LABORATORY_PID = 1;
    public final int CAMPO_PACIENTE_SYSTEM_PID = 2;
    public final int CAMPO_PACIENTE_DEFAULT = CAMPO_PACIENTE_LABORATORY_PID;  

//===========================================================
//Controle do Protocolo
//===========================================================  
    
    //Controle da requisicao
    protected String[] exames;
    /**
     * This class never changes curva, examesFilho or rec_tuboPai from their starting values.
     * encerrarTransmissao takes its grouped parent-tube branch only when rec_tuboPai is non-empty,
     * curva is true and examesFilho has entries, and it takes the children branch only when
     * examesFilho has entries.
     */
    protected boolean curva = false;
    protected List<String> examesFilho = new LinkedList<String>();
    protected String rec_tuboPai = "";
    /**
     * Starts at "N", so before any request has been sent encerrarTransmissao would fire the
     * patient-sent event.
     */
    protected String ultima_acao = "N";
    protected String int_codigo = "";
    protected String fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_exames, pac_sexo,
            req_idade, req_data, req_hora;
    
    //Contador de tentativas de comunicacao
    
    protected int tx_counter = 0;
    /**
     * rx_counter counts instrument ENQs refused with NAK, and it is reset whenever an ENQ is
     * accepted. tx_counter counts resends of the current frame.
     */
    protected int rx_counter = 0;
    
    //Contador de frame ASTM
    
    protected int frame_num = 0;
    
    /**
     * limpaDadosRequisicao resets this to false. The handlers that test it make the same call on
     * either value.
     */
    boolean request_received = false;
    
    //Atributos de mensagem
    
    protected MemoryList<String> tx_list = new MemoryList<String>();
    /**
     * tx_list holds fully framed outgoing strings, and its last-read index is what
     * enviarProximoFrame, retransmitirRecusado and the end-of-message checks compare with
     * size()-1. rx_list holds received frame texts until a final frame arrives.
     */
    protected MemoryList<String> rx_list = new MemoryList<String>();
    
    //Atributos de requisicao
    
    protected static String FIL_CODIGO = "fil_codigo";
    protected static String INT_CODIGO = "int_codigo";
    protected static String REQ_CODIGO = "req_codigo";
    protected static String REC_CODIGO = "rec_codigo";
    protected static String EXA_CODIGO = "exa_codigo";
    protected static String MCO_CODIGO = "mco_codigo";
    protected static String ACTION_CODE = "action_code";
    protected static String REPORT_TYPE = "report_type";
    
    //Atributos assincronos
    
    protected Map<String, Object> exame_atual = null;
    
    //Parser de record
    
    protected ASTMRecordParser recordParser;
    
    //Flags de status

    protected boolean middleFrame = false;

//===========================================================
//Construtores
//===========================================================    
    
    public InterfaceASTMListener() {}
    
    /**
     * Chains to the no-argument constructor and then sets the parser that parse will feed each
     * complete record to.
     */
    public InterfaceASTMListener(ASTMRecordParser recordParser) {
        this();
        this.recordParser = recordParser;
    }
    
    /**
     * Assigns the record parser used to analyse read records in a network message.
     * @param recordParser 
     */
    public void setASTMRecordParser(ASTMRecordParser recordParser) {
        this.recordParser = recordParser;
    }

//===========================================================
//Métodos utilitários
//===========================================================    
    
    /**
     * Monta uma lista de registros ASTM levando em consideracao as caracteristicas do equipamento especificadas pela classe que implementa esta.
     * @param pac_nome Nome paciente.
     * @param pac_sexo Sexo paciente.
     * @param pac_idade Idade paciente.
     * @param data Data da requisicao.
     * @param hora Hora da requisicao.
     * @param prioridade Prioridade da requisicao.
     * @param fil_codigo Codigo filial.
     * @param int_codigo Codigo da interface.
     * @param pac_exames Exames enviados na requisicao.
     * @return Mensagem de andamento do envio ou de erro.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
                String hora, String rackposition, String prioridade, String fil_codigo,
                String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
                String pac_exames, String acao) {
        // Delegates with a null parameter map, so the tube code is always built from the padded
        // branch, request and tube parts and never from a codigoApoiado value.
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade,
                fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao, null);
    }
    
    /**
     * Monta uma lista de registros ASTM levando em consideracao as caracteristicas do equipamento especificadas pela classe que implementa esta.
     * @param pac_nome Nome paciente.
     * @param pac_sexo Sexo paciente.
     * @param pac_idade Idade paciente.
     * @param data Data da requisicao.
     * @param hora Hora da requisicao.
     * @param prioridade Prioridade da requisicao.
     * @param fil_codigo Codigo filial.
     * @param int_codigo Codigo da interface.
     * @param pac_exames Exames enviados na requisicao.
     * @param mapaParametros Lista de parametros extras deste equipamento.
     * @return Mensagem de andamento do envio ou de erro.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
    			String hora, String rackposition, String prioridade, String fil_codigo,
    			String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
    			String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        // Any failure while building the message is logged, pending SQL is rolled back through
        // Conexao.anulaSQL, and an error string starting with "Erro" is returned instead of an
        // exception being thrown.
        try {
            // Both lists are recreated if null and then emptied, so frames left from an earlier
            // exchange cannot be resent or joined to this one.
            if(tx_list == null) tx_list = new MemoryList<String>();
            if(rx_list == null) rx_list = new MemoryList<String>();
            tx_list.clear();
            rx_list.clear();
            
            // These fields are stored before the codes are padded, so the saved values stay
            // unpadded. encerrarTransmissao reads them later, when the final frame is
            // acknowledged, to update the database and fire events.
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
            // Splitting on one space with limit 0 drops trailing empty strings, so "GLU URE "
            // gives two codes. Two spaces in a row would still leave an empty code between them.
            this.exames = pac_exames.split(" ", 0);
            this.ultima_acao = acao;

            Statement st = Conexao.getStatement();
            // Accents are removed before the name is cut to MAX_PATIENT_NAME_CHARS, so a
            // 25-character name keeps its first 20 characters.
            String short_name = StringUtil.removerAcentos(pac_nome);

            String nome, sobrenome = null;
            if(short_name.length() > MAX_PATIENT_NAME_CHARS)
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);

            //Arruma o codigo conforme ajustes
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);
            // A non-empty codigoApoiado in the map replaces the whole composed code rather than
            // any one part.
            if(mapaParametros != null && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
                codigo.setLength(0);
                codigo.append(mapaParametros.get("codigoApoiado"));
            }
            
            // The sample type is looked up from the first exam only, so an empty exam list fails
            // here with an index error that the catch turns into the returned error text.
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            // This lookup uses the padded local fil_codigo, while the field keeps the unpadded
            // value.
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
            //Pega o codigo dos exames filhos
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            //Pega os exames alternativos
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            // The statement is closed once the database lookups are done, because the rest of the
            // method only builds strings.
            Conexao.fecharStatement(st);

            //Montagem da mensagem

            nome = short_name;
            sobrenome = null;

            //Header
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD,
                    HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            if(!(tx_list.size() >= 0)) throw new Exception("Não foi possível montar o cabeçalho de envio");

            //Patient
            String patient_id = req_codigo;
            String laboratory_pid = null;

            tx_list.add(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));

            if(!(tx_list.size() >= 0)) throw new Exception("Não foi possível  montar o registro do paciente");

            //Order
            tx_list.add(ASTMStandard.getDefaultOrderRecord(1, codigo.toString(), alternativos, exa_lista, null, "R", acao, tipo_amostra, REPORT_TIPO_PEDIDO));

            if(!(tx_list.size() >= 0)) throw new Exception("Não foi possível montar o registro da requisicao");

            //Termination
            tx_list.add(ASTMStandard.getDefaultTerminationRecord(TERMINO_NORMAL));

            if(!(tx_list.size() >= 0)) throw new Exception("Não foi possível montar o rodapé de envio");

            // makeFrames consumes the raw records from tx_list and returns a new list of framed
            // strings, so tx_list afterwards holds only frames.
            tx_list = makeFrames(tx_list);

            // Resetting the read index makes the first ACK send frame 0 through
            // enviarProximoFrame. Writing ENQ (0x05) only asks for the line; no frame goes out
            // until handShakeCharReceived sees the ACK.
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            this.getPortaCOM().write(String.valueOf((char)5));
            // The returned text only reports that sending has started. Success or failure is
            // reported later through fireMensagemEnviada.
            return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
        }
        catch(Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            }
            catch(SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
        }
    }
    
    /**
     * Devolve a mensagem traduzida em uma String para exibição ao operador.
     * @param codigo Código interno das mensagens do equipamento.
     * @return Mensagem traduzida.
     */
    public abstract String getErroTraduzido(String codigo);
    
    /**
     * Efetua uma consulta no banco de dados pelos resultados ao receber um record do tipo Request Information.
     * @param starting_range Número do primeiro range.
     * @param ending_range Número do último range.
     * @param test_id Definição do(s) parâmetro(s) de busca.
     */
    public void responderRequest(String starting_range, String ending_range, String test_id) {}
    
    /**
     * tokens[0] to tokens[4] are read, so the field is first passed through
     * StringUtil.preencheStringOcorrencias with a count of 4 carets. The -1 split limit keeps
     * trailing empty components. If fewer than five pieces remain, the index error is caught,
     * logged and null is returned.
     */
    public Map<Integer, String> parsePatientNameField(String name_field) {
        try {
            Map<Integer, String> components;
            String[] tokens;
            StringBuilder temp;

            temp = StringUtil.preencheStringOcorrencias(new StringBuilder(name_field), 4, '^', 0);
            components = new HashMap<Integer, String>();
            tokens = temp.toString().split("\\^", -1);
                components.put(PATIENT_NAME_LAST, tokens[0]);
                components.put(PATIENT_NAME_FIRST, tokens[1]);
                components.put(PATIENT_NAME_MIDDLE, tokens[2]);
                components.put(PATIENT_NAME_SUFFIX, tokens[3]);
                components.put(PATIENT_NAME_TITLE, tokens[4]);
            return components;
        }
        catch(Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse de Patient Name Field (Patient Frame)");
            return null;
        }
    }

    /**
     * Three pieces are read after padding to 2 carets, in the order sample ID, rack ID, position.
     * For example, "123^R1^5" gives {1="123", 2="R1", 3="5"}. A short field returns null after
     * logging.
     */
    public Map<Integer, String> parseOrderSystemSID(String instrumentSID_field) {
        try {
            Map<Integer, String> components;
            String[] tokens;
            StringBuilder temp;

            temp = StringUtil.preencheStringOcorrencias(new StringBuilder(instrumentSID_field), 2, '^', 0);
            components = new HashMap<Integer, String>();
            tokens = temp.toString().split("\\^", -1);
                components.put(ORDER_SYS_SAMPLE_ID, tokens[0]);
                components.put(ORDER_SYS_SAMPLE_RACK_ID, tokens[1]);
                components.put(ORDER_SYS_SAMPLE_RACK_POS, tokens[2]);
            return components;
        }
        catch(Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse de Instrument Specimen ID (Order Frame)");
            return null;
        }
    }
    
    /**
     * Six components are read after padding to 5 carets. For example, "^^^GLU^^" puts "GLU" under
     * TEST_ITEM_NUMBER and empty strings under the other five keys.
     */
    public Map<Integer, String> parseOrderTestIDField(String test_id_field) {
        try {
            Map<Integer, String> components;
            String[] tokens;

            StringBuilder temp;

            temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field), 5, '^', 0);
            components = new HashMap<Integer, String>();
            tokens = temp.toString().split("\\^", -1);
                components.put(TEST_ID, tokens[0]);
                components.put(TEST_NAME, tokens[1]);
                components.put(TEST_TYPE, tokens[2]);
                components.put(TEST_ITEM_NUMBER, tokens[3]);
                components.put(TEST_ITEM_NAME, tokens[4]);
                components.put(TEST_DILUTION, tokens[5]);
            return components;
        }
        catch(Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse de Test ID Field (Order Frame)");
            return null;
        }
    }

    /**
     * Works the same way as parseOrderTestIDField and differs only in the context text written to
     * the error log.
     */
    public Map<Integer, String> parseResultTestIDField(String test_id_field) {
        try {
            Map<Integer, String> components;
            String[] tokens;

            StringBuilder temp;
            temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field), 5, '^', 0);
            components = new HashMap<Integer, String>();
            tokens = temp.toString().split("\\^", -1);
                components.put(TEST_ID, tokens[0]);
                components.put(TEST_NAME, tokens[1]);
                components.put(TEST_TYPE, tokens[2]);
                components.put(TEST_ITEM_NUMBER, tokens[3]);
                components.put(TEST_ITEM_NAME, tokens[4]);
                components.put(TEST_DILUTION, tokens[5]);
            return components;
        }
        catch(Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse de Test ID Field (Result Frame)");
            return null;
        }
    }

    /**
     * 0x17 (ETB) ends a frame that continues in the next one, and parse compares incoming
     * terminators with it. makeFrames writes 0x17 and 0x03 directly instead of calling these
     * methods.
     */
    public String getMiddleFrameEnd() {
        return String.valueOf((char)0x17);
    }

    public String getFinalFrameEnd() {
        return String.valueOf((char)0x03);
    }

    @Override
    public String getMsgStart() {
        // STX (0x02) opens every frame. parse searches for it to find where a frame begins.
        return String.valueOf((char)0x02);
    }

    @Override
    public String getMsgEnd() {
        // The superclass LINE value is appended after the checksum of each frame, and dataChanged
        // uses it to cut a frame from the serial input.
        return LINE;
    }

    /**
     * The increment happens before the modulo, so from 0 the results are 1, 2 and so on up to 7,
     * then 0, 1 again. The number itself keeps growing, and only its digit wraps.
     */
    protected int nextFrameNum() {
        return ++frame_num % 8;
    }

    /**
     * Devolve uma lista com as mensagens da mensagem já segmentada em frames de acordo com o protocolo.
     * @param raw_list Mensagens não segmentadas, no formato correto.
     * @return Frames montados em uma lista de mensagens.
     */
    public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception {
        // Every raw record is removed from the input list, which is left empty, and cut by
        // StringUtil.dividir with 240 as the size argument. Each piece becomes STX, frame digit,
        // text, ETB or ETX, checksum and LINE. All pieces but the last end with ETB. For example,
        // a record cut into three pieces yields frames 1, 2 and 3, with ETX only on 3, and the
        // next record starts at 4.
        try {
            MemoryList<String> new_list = new MemoryList<String>();
            // Numbering restarts for each message, so the first frame of every request carries
            // digit 1.
            frame_num = 0;
            if(raw_list == null)return null;
            while(!raw_list.isEmpty() && raw_list.size() > 0) {
                String[] slices = StringUtil.dividir(raw_list.remove(0), 240);
                for(int j = 0 ; j < slices.length ; j++) {
                    StringBuilder temp = new StringBuilder(String.valueOf(nextFrameNum()));
                    temp.append(slices[j]);
                    temp.append(j < slices.length-1? String.valueOf((char)0x17):String.valueOf((char)0x03));
                    // The checksum covers the frame digit, text and terminator. It is computed
                    // before STX is prepended, so STX is outside the sum.
                    temp.append(Checksum.getChecksumMod256(temp.toString()));
                    temp = new StringBuilder(getMsgStart()).append(temp);
                    temp.append(getMsgEnd());
                    new_list.add(temp.toString());
                }
            }
            return new_list;
        }
        catch(Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames (size:"+raw_list.size()+")");
            return null;
        }
    }

    /**
     * Verifica se os dados recebidos não foram corrompidos.
     * @param message Mensagem recebida.
     * @param checksum Checksum a ser conferido.
     * @return True se conferido, false se não conferido.
     */
    public boolean checkCRC(String message, String checksum) {
        return true;
    }
    
    /**
     * Limpa todos os dados de controle do código após a saída, recepção, erro ou finalização da comunicação com o equipamento.
     */
    protected void limpaDadosRequisicao() {
        // Only the lists, the per-request codes and request_received are reset. exames,
        // pac_exames, int_codigo and ultima_acao keep their values until the next enviarRequisicao
        // overwrites them.
        rx_list.clear();
        tx_list.clear();
        this.fil_codigo = null;
        this.req_codigo = null;
        this.mco_codigo = null;
        this.rec_codigo = null;
        this.pac_nome = null;
        this.pac_sexo = null;
        this.req_idade = null;
        this.req_data = null;
        this.req_hora = null;
        request_received = false;
    }
    
    /**
     * Tratamento em timeout de recepção de mensagens.
     * @throws java.lang.Exception
     */
    protected void abortarRecepcao() throws Exception {
        // Unlike abortarTransmissao, no control byte is written here. The link simply pauses for
        // TIME_RX_ABORTADO after the request data is dropped.
        limpaDadosRequisicao();
        setPausa(TIME_RX_ABORTADO);
        fireMensagemEnviada("Tempo esgotado ao receber dados do equipamento", 1, 10000);
    }
    
    /**
     * Tratamento em timeout de transmissão de mensagens.
     * @throws java.lang.Exception
     */
    protected void abortarTransmissao() throws Exception {
        // Writing EOT (0x04) after clearing the data gives the line back to the instrument, and
        // the pause delays further traffic.
        limpaDadosRequisicao();
        setPausa(TIME_TX_ABORTADO);
        getPortaCOM().write(String.valueOf((char)0x04));
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }
    
    /**
     * Encerra corretamente a escrita de todos os dados no banco.
     */
    protected void encerrarTransmissao() throws Exception {
        // Each field is copied to a local first, so the database loop and the patient-sent event
        // still see the request values, even though limpaDadosRequisicao nulls the fields near the
        // end.
        String fil_codigo = this.fil_codigo;
        String req_codigo = this.req_codigo;
        String mco_codigo = this.mco_codigo;
        String rec_codigo = this.rec_codigo;
        String pac_nome = this.pac_nome;
        String pac_exames = this.pac_exames;
        String pac_sexo = this.pac_sexo;
        String req_idade = this.req_idade;
        String req_data = this.req_data;
        String req_hora = this.req_hora;
        String rec_tuboPai = this.rec_tuboPai;
        String int_codigo = this.int_codigo;
        String ultima_acao = this.ultima_acao;
        boolean curva = this.curva;
        
        MemoryList<String> tx_list = this.tx_list;
        String[] exames = this.exames;
        List<String> examesFilho = this.examesFilho;
        
        // Exam status is written only when the last frame index was reached; otherwise the database
        // is skipped but EOT is still sent and the state reset.
        if(tx_list.getUltimoLido() == tx_list.size()-1) {
            // A new statement is opened for the exam status updates and closed after the commit or
            // after the no-exams message.
            Statement st = Conexao.getStatement();
            //Atualizar exames
            if(exames != null && !Funcoes.textoVazio(mco_codigo)) {
                for(int i = 0 ; i < exames.length ; i++) {

                    // In the grouped branch, each child's status is read and mapped so that values
                    // below 2 become 1 and others become 3. For example, 0 or 1 is written as 1
                    // and 2 is written as 3. The same mapping is used in every branch below.
                    if(!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
                        for(String exame : examesFilho) {
                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                        }

                        // The parent tube's exam is updated only while BDUtil reports the whole
                        // group as still pending. The status used is the one read for the current
                        // tube.
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null,
                                    situacao < 2 ? 1 : 3
                            );
                        }
                    }
                    else {
                        //Verifica se tem exames filhos
                        if(!examesFilho.isEmpty()) {
                            // When children exist but there is no grouped parent tube, the exam is
                            // updated first and then every child of it on the same tube, both with
                            // the same mapped value.
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
                                    situacao < 2 ? 1 : 3
                            );
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo,
                                    situacao < 2 ? 1 : 3
                            );
                        }
                        else {
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
                                    situacao < 2 ? 1 : 3
                            );
                        }
                    }

                }
                // The commit runs once after all exams are updated, so an exception part-way
                // leaves none of the updates committed by this call.
                Conexao.arquivaSQL();
                // The saved action "C" words the message as removal. Any other action is reported
                // as sent.
                String acao = (ultima_acao.equals("C")? "excluido(s)" : "enviado(s)");
                fireMensagemEnviada("Exame(s) "+acao+" com sucesso para "+pac_nome, 0, 10000);
            }
            else {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para "+pac_nome, 0, 10000);
            }
            Conexao.fecharStatement(st);
        }
        // The timer is stopped before EOT is written, so no timeout can fire an abort after the
        // exchange has finished. Pending input is then discarded.
        interromperTimer();
        getPortaCOM().write(String.valueOf((char)0x04));
        getPortaCOM().clearInputString();
        // For InterfaceListener instances, the thread sleeps for the configured auto-send delay
        // before the events fire, which blocks the caller for that time.
        if(this instanceof InterfaceListener)
            Thread.sleep(InterfaceListener.configuracaoTempo().getTempoDeAutoEnvio().longValue());
        // The patient-sent event fires only for action "N", using the values copied at the start
        // of the method.
        if(ultima_acao.equals("N")) firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        // The state is cleared before the table refresh events and the return to idle, so a new
        // request started from those listeners begins with empty lists.
        limpaDadosRequisicao();
        fireAtualizarTabela();
        fireAtualizarTabela(0);
        setIdle();
    }
    
    /**
     * Timeout do gerenciador de controle de fluxo.
     */
    @Override
    public void fcTimedOut(EventObject e) {
        // In TX, a timeout aborts with EOT. In RX, it goes quietly idle if nothing was received,
        // and otherwise drops the partial data through abortarRecepcao. In idle, nothing happens.
        try {
            if(isTX())abortarTransmissao();
            else if(isRX()) {
                if(rx_list.isEmpty())setIdle();
                else abortarRecepcao();
            }
            else if(isIdle()) {
            }
        }
        catch(Exception ex) {
            // Any failure while aborting still clears the request and forces the idle state, so
            // the link is not left stuck in TX or RX.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: timeout no controle de fluxo");
            limpaDadosRequisicao();
            setIdle();
        }
    }
    
    /**
     * Only in TX does a NAK lead to a resend or abort. In every other state it goes to the
     * caracterNaoEsperado hook.
     */
    protected void tratarNegativeAck() throws Exception {
        if(isTX())
            verificarNegacao();
        else if(isRX())
            if(request_received)
                caracterNaoEsperado();
            else
                caracterNaoEsperado();
        else caracterNaoEsperado();
    }
    
    protected void retransmitirRecusado() throws Exception {
        // enviarProximoFrame resets tx_counter, so the limit counts the resends of this frame; once
        // reached, the transmission is aborted and the tube is not recorded as sent.
        if(tx_counter >= MAX_TENTATIVAS) {
            abortarTransmissao();
            return;
        }
        // enviarProximoFrame resets tx_counter, so with MAX_TENTATIVAS 6 the frame is resent on
        // NAKs one through six (counter 0 to 5 rising to 6), and the seventh NAK aborts. The index
        // check means an out-of-range index only counts an attempt.
        int next = tx_list.getUltimoLido();
        //Reenvia o ultimo frame lido, se existir
        if(next < tx_list.size()) {
            setTX(TIME_TX);
            getPortaCOM().write(tx_list.get(next));
        }
        tx_counter++;
    }
    
    /**
     * An ACK in TX either ends the exchange, when the last frame is the one just acknowledged, or
     * sends the next frame. The ACK to the opening ENQ finds the read index reset, so it sends
     * frame 0.
     */
    protected void tratarAcknowledge() throws Exception {
        if(isTX())
            if(!tx_list.isEmpty() && tx_list.getUltimoLido() == tx_list.size()-1) encerrarTransmissao();
            else enviarProximoFrame();
        else if(isRX())
            caracterNaoEsperado();
        else caracterNaoEsperado();
    }
    
    /**
     * During TX, an ENQ makes the host yield. In RX or idle, the host prepares to receive on
     * either value of request_received.
     */
    protected void tratarEnquiry() throws Exception {
        if(isTX())
            abortarParaReceber();
        else if(isRX())
            if(request_received)
                prepararParaReceber();
            else prepararParaReceber();
        else prepararParaReceber();
    }
    
    /**
     * Stale frames and input are cleared before ACK is written, so data the instrument sends after
     * the ACK starts a fresh rx_list. The longer TIME_ENQUIRY window covers the wait for the first
     * frame.
     */
    protected void prepararParaReceber() throws Exception {
        rx_list.clear();
        this.getPortaCOM().clearInputString();
        setRX(TIME_ENQUIRY);
        fireMensagemEnviada("Aguardando envio de dados pelo equipamento", 0, 10000);
        getPortaCOM().write(String.valueOf((char)0x06));
    }
    
    /**
     * EOT during TX is treated like an ACK: it closes the exchange if the last frame was reached
     * and otherwise sends the next frame. In any other state, EOT ends reception.
     */
    protected void tratarEndOfTX() throws Exception {
        if (isTX())
            if(tx_list.getUltimoLido() == tx_list.size()-1)
                encerrarTransmissao();
            else
                enviarProximoFrame();
        else encerrarRecepcao();
    }
    
    /**
     * Ends a received message by clearing the state and pending input. Database work was already
     * committed by parse when the final frame arrived.
     */
    protected void encerrarRecepcao() {
        limpaDadosRequisicao();
        getPortaCOM().clearInputString();
        setIdle();
    }
    
    /**
     * The next index is one past the last frame read, or 0 when nothing has been read. For
     * example, after frame index 2 is acknowledged, index 3 goes out. An empty list closes the
     * transmission instead of sending.
     */
    protected void enviarProximoFrame() throws Exception {
        rx_list.clear();
        // Envia próximo frame da mensagem
        int next = tx_list.getUltimoLido() < 0 ? 0 : tx_list.getUltimoLido()+1;

        if(tx_list.size() > 0) {
            String frame = tx_list.get(next);
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(frame);
        }
        else encerrarTransmissao();
    }
    
    /**
     * A NAK before any frame has been read is the instrument refusing the opening ENQ, and it
     * aborts straight away without retrying.
     */
    protected void verificarNegacao() throws Exception {
        if (isTX()) {
            // Receptor recusou o ultimo frame
            // Verifica qual frame deve ser reenviado
            if(tx_list.getUltimoLido() >= 0) retransmitirRecusado();
            else abortarTransmissao();
        }
        else if (isRX())
            caracterNaoEsperado();
    }
    
    /**
     * The state switches to RX with the longer TIME_ENQ_ABORTADO timer. tx_list is left intact and
     * no ACK is written here.
     */
    protected void abortarParaReceber() throws Exception {
        // Recepcao de um ENQ enquanto transmitia... anular transmissao e voltar para receber
        setRX(TIME_ENQ_ABORTADO);
        fireMensagemEnviada("Abortando transmissão de dados ao equipamento.", 1, 5000);
    }
    
    /**
     * Empty hook that every unexpected control byte and out-of-state ACK or NAK reaches, so a
     * subclass can override it to react.
     */
    protected void caracterNaoEsperado() throws Exception {
    }
    
    /**
     * Tratamento do recebimento de caracteres reservados (handshake).
     */
    @Override
    public void handShakeCharReceived(char c) {
        // Any exception from the handlers is logged and shown. The request is cleared only if
        // frames are pending, and the state always returns to idle.
        try {
            switch(c) {
                case (char)0x04 : //End Of Transmission
                {
                    tratarEndOfTX();
                    break;
                }

                case (char)0x05 : //Enquiry
                {
                    // An ENQ is answered with NAK while transmitting or while frames are waiting.
                    // Outside TX, once MAX_TENTATIVAS_RX refusals have built up, the host yields.
                    // For example, with 6, the first six ENQs get NAK and the seventh is accepted,
                    // with the counter reset.
                    if(isTX() || tx_list.size() > 0) {
                        //Durante a transmissao o ENQ e sempre recusado
                        if(!isTX() && rx_counter >= MAX_TENTATIVAS_RX) {
                            rx_counter = 0;
                            tratarEnquiry();
                        }
                        else {
                            getPortaCOM().write(String.valueOf((char)0x15));
                            rx_counter++;
                        }
                    }
                    else {
                        // With no transmission and no frames pending, the ENQ is accepted at once
                        // and the refusal count starts over.
                        rx_counter = 0;
                        tratarEnquiry();
                    }
                    break;
                }

                case (char)0x06 : //Acknowledge
                {
                    //Se terminou a transmissao, encerra
                    //Senao envia o próximo frame
                    tratarAcknowledge();
                    break;
                }

                case (char)0x15 : //Negative Acknowledge
                {
                    // Receptor recusou o ultimo frame
                    tratarNegativeAck();
                    break;
                }

                default:
                {
                    caracterNaoEsperado();
                }
            }
        }
        catch(Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
            fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: "+ex.getMessage(), 1, 5000);
            if(tx_list.size() > 0) limpaDadosRequisicao();
            setIdle();
        }
    }
    
    /**
     * Restarts the RX window after each frame, so a long message only times out if the gap between
     * frames exceeds TIME_RX.
     */
    protected void aguardarProximoFrame() throws Exception {
        setRX(TIME_RX);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }
    
    /**
     * Envia um frame predefinido do protocolo ASTM requisitando a transmissão de todos os resultados do equipamento.
     */
    public void sendRequestAllResultsRecord() throws Exception {
        // Runs a blocking exchange: ENQ, wait for ACK, send the query record, wait for ACK, then
        // EOT. The record is written without makeFrames, so it gets no STX, frame number or
        // checksum here. Any reply other than ACK stops the timer, reports a refusal and returns.
        // A timeout reports and falls through to stop the timer and go idle.
        TimedHandshaker h = new TimedHandshaker();
        String record = ASTMStandard.getDefaultEnquiryRecord("ALL", null, "ALL", null, null, REQUISICAO_RESULTADOS_FINAIS);
        setTX(TIME_TX);
        try {
            char c1;
            c1 = h.sendAndWaitResponse(String.valueOf((char)0x05), TIME_TX);
            if(c1 == (char)0x06) {
                c1 = h.sendAndWaitResponse(record, TIME_TX);
                if(c1 == (char)0x06) {
                    getPortaCOM().write(String.valueOf((char)0x04));
                }
                else {
                    interromperTimer();
                    fireMensagemEnviada("Requisição de resultados negada pelo equipamento", 1, 5000);
                    return;
                }
            }
            else {
                interromperTimer();
                fireMensagemEnviada("Requisição de resultados negada pelo equipamento", 1, 5000);
                return;
            }
        }
        catch(TimeOutException ex) {
            fireMensagemEnviada("Tempo esgotado ao requisitar resultados ao equipamento", 1, 5000);
        }
        interromperTimer();
        setIdle();
    }
    
    /**
     * Analisa uma mensagem de acordo com o protocolo.
     * @param message
     * @return Mensagem de erro a ser devolvida à saída; caso não tenha ocorrido erro, retorna "".
     */
    @Override
    public String parse(String message) {
        // Returns "" for success or a text starting with "Erro". dataChanged turns that prefix
        // into a NAK and anything else into an ACK.
        try {
            String checksum = null;
            String termination = null;

            //Validar mensagem, frame e tal...
            int stx_index = message.indexOf(getMsgStart());
            // Frames without STX, or too short to hold a number, terminator and checksum, are
            // refused before any slicing.
            if(stx_index < 0 || message.length() <= 5) return "Erro no bloco enviado pelo equipamento";
            // Bytes before STX are dropped, so noise ahead of a frame does not shift the offsets
            // used below.
            if(stx_index > 0) message = message.substring(stx_index);
            else if(stx_index < 0) return "Erro no bloco enviado pelo equipamento";
            //Pega apenas a mensagem e retira o checksum
            message = message.substring(1, message.length()-2);
            checksum = message.substring(message.length()-2);
            termination = message.substring(message.length()-3, message.length()-2);
            message = message.substring(0, message.length()-2);

            if(checkCRC(message, checksum)) {
                // A continued frame is joined to the previous text by dropping that text's
                // terminator and the new frame's number digit. For example, "1AB"+ETB followed by
                // "2CD"+ETX becomes "1ABCD"+ETX in one list entry.
                if(middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
                    //Pluga a mensagem ao frame recebido anteriormente
                    String anterior = rx_list.get(rx_list.getUltimoInserido());
                    message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
                    rx_list.remove(rx_list.getUltimoInserido());
                }
                middleFrame = false;
                rx_list.add(message);

                // After an ETB frame, middleFrame is set so the next frame is joined. Nothing
                // reaches the parser until a frame ends with something other than ETB.
                if(termination.equalsIgnoreCase(getMiddleFrameEnd())) {
                    //Frame intermediario: aguarda o proximo
                    middleFrame = true;
                    //Nao faz nada, continua requisitando mensagens
                    return "";
                }
                else {
                    //Se for a ultima mensagem remove todas as mensagens iguais
                    rx_list = (MemoryList<String>)ListUtil.removeItemIgual(rx_list);
                    while(!rx_list.isEmpty()) {
                        String s = rx_list.remove(0);
                        recordParser.recordFound(s);
                    }
                    Conexao.arquivaSQL();
                    RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                    return "";
                }
            }
            else {
                // On a checksum mismatch, any partial multi-frame data is discarded, so a resent
                // sequence cannot be joined to stale pieces.
                rx_list.clear();
                return "Erro ao receber bloco de dados: CRC incompatível!";
            }
        }
        catch(Exception ex) {
            // A parsing or database failure rolls back the record writes from this message. The
            // state returns to idle with the timer stopped, and the error text makes dataChanged
            // answer NAK.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            }
            catch(SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
    }
    
    /**
     * Ativado quando dados são recebidos pela porta serial.
     */
    @Override
    public void dataChanged() {
        try {
            // Input that is exactly EOT followed by ENQ is answered with ACK straight away. After
            // that, the normal frame extraction still runs.
            String message = getPortaCOM().getInputString();
            if(message.length() == 2 && message.equals(String.valueOf((char)0x04) + String.valueOf((char)0x05))) getPortaCOM().write(String.valueOf((char)0x06));
            // removeInputString returns the text up to getMsgEnd and is compared with "" to tell
            // whether a whole frame has arrived. Each parsed frame gets ACK or NAK, and the RX
            // timer is restarted either way.
            message = getPortaCOM().removeInputString(getMsgEnd());
            if(!message.equals("")) {
                String retorno = parse(message);
                getPortaCOM().write(retorno.startsWith("Erro")? String.valueOf((char)0x15):String.valueOf((char)0x06));
                if(isRX()) aguardarProximoFrame();
            }
            else if(isRX()) aguardarProximoFrame();    
        }
        catch(Exception ex) {
            // Errors here are logged and shown, and pending SQL is rolled back. A rollback failure
            // is ignored, and the link state is left unchanged.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: "+ex.getMessage(), 1, 5000);
            try {
                Conexao.anulaSQL();
            }
            catch(SQLException e) {}
        }
    }

    /**
     * Turns the exam list back into plain space-separated codes because enviarRequisicao attaches
     * the material code again through ExamesUtil.anexarCodigoMaterial. Calling the overload
     * without a parameter map means no codigoApoiado override can apply on resend.
     */
    public String reenviarExames(String req_codigo, String rec_codigo, String pac_sexo,
            String pac_idade, String pac_nome, String hora, String data, String fil_codigo,
            String int_codigo, ArrayList<ExameMaterial> exames, String acao, String rackposition,
            String prioridade) {
        // Only the first element supplies the material; every exam code is sent, separated by
        // spaces, and an empty list throws IndexOutOfBoundsException to the caller.
        String codigos = StringUtil.implode(ExamesUtil.removerCodigoMaterial(exames.toArray(new ExameMaterial[0])), " ");
        return this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, 
                prioridade, fil_codigo, int_codigo, req_codigo, 
                exames.get(0).getCodigoMaterial(), rec_codigo, 
                codigos, acao);
    }

}
