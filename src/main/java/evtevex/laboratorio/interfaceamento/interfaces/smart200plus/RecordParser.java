/*
 * Turns the ASTM records sent by the Smart 200+ analyser into saved exam results, with recordFound
 * called once per record and dispatching on the record type. An order record decodes the tube
 * barcode into filial, requisição and tube codes and keeps them in the instance fields and in a
 * fresh exame_atual map. Each later result record adds the LIS exam, material and value to that
 * map and saves it through salvaExame. A new patient record saves any pending map first. Results
 * are ignored whenever no order has been accepted, because a rejected order sets exame_atual to
 * null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.smart200plus;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parseador de records do padrão ASTM, específico para o Smart 200 +
 */
public class RecordParser extends ASTMRecordParser {
    
    public static final int ABA_NAOENVIADOS = 0;
    public static final int ABA_PENDENTES = 1;
    public static final int ABA_PRONTOS = 2;
    public static final int ABA_EXCECOES = 3;
    
    /**
     * State shared across records: trataOrderRecord sets req_codigo and rec_codigo, and
     * trataResultRecord reads them and sets fil_codigo and int_codigo, so results always use the
     * codes of the last accepted order.
     */
    private String fil_codigo = "";
    private String req_codigo = "";
    private String rec_codigo = "";
    private String int_codigo = "";
    
    private String codExame = "";
    private String codMaterial = "";
    
    @Override
    public void recordFound(String record) throws Exception {
        // Record types not listed below, or a null identifier, are ignored without error.
        String record_type = ASTMStandard.getRecordTypeIdentifier(record); // A primeira linha do RECORD é o tipo de record...
        if (record_type != null) {
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
                trataHeaderRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
                trataPatientRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
                trataOrderRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
                trataResultRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
                trataCommentRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
                trataRequestRecord(record);
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
                trataTerminationRecord();
            }
        }
    }
    
    /**
     * Método para lidar com o {@link ASTMStandard#RECORD_TYPE_ORDER}.
     * @param record
     * @throws Exception
     */
    @Override
    protected void trataOrderRecord(String record) throws Exception {
        // Field 3 holds the container id, whose first '^' component is the full tube barcode.
        String[] splitted_record = record.split("\\|");
        String recipiente_record = splitted_record[3];
        String[] splitted_recipiente = recipiente_record.split("\\^");
        
        // The barcode is split by the configured digit counts. With 2 filial and 2 tube digits,
        // "010000123403" gives filial "01", tube "03" and requisição "00001234". A barcode shorter
        // than filial plus tube digits makes substring throw, leaving the method before
        // exame_atual is replaced.
        String filial       = splitted_recipiente[0].substring(0, ParametrosGerais.getDigitosTuboFilial());
        String recipiente   = splitted_recipiente[0].substring(splitted_recipiente[0].length() - ParametrosGerais.getDigitosTuboTubo());
        String requisicao   = splitted_recipiente[0].substring(ParametrosGerais.getDigitosTuboFilial(), splitted_recipiente[0].length() - ParametrosGerais.getDigitosTuboTubo());
        String codigo_barra = splitted_recipiente[0];
        splitted_record[2] = codigo_barra;

        // A new map per order, so values from the previous order's results do not leak into this
        // one.
        exame_atual = new HashMap<String, Object>();
        
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        // First candidate for the requisição code, falling back to the system sample id field when
        // empty, with any '^' stripped.
        req_codigo = order_fields.get(ASTMStandard.PATIENT_FIELD_PATIENT_ID);
        DescritorCodigoEtiqueta.getDescritor(req_codigo);
        if (Funcoes.textoVazio(req_codigo)) {
            req_codigo = order_fields.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        if(!Funcoes.textoVazio(req_codigo) ){
            if (req_codigo.contains("^")) {
                req_codigo = StringUtil.limpaString(req_codigo, new String[] {"^"});
            }
        }
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        
        // The parsed system sample id supplies the rack id, the rack position and a further
        // fallback for the requisição code.
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        
        exame_atual.put(FIL_CODIGO, filial);
        exame_atual.put(REQ_CODIGO, requisicao);
        exame_atual.put(REC_CODIGO, recipiente);
        
        // An empty middle part of the barcode means the system SID is used. Otherwise the three
        // barcode parts are joined back into one code.
        if (Funcoes.textoVazio(exame_atual.get(REQ_CODIGO).toString())) {
            req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        } else {
            req_codigo = exame_atual.get(FIL_CODIGO).toString() + exame_atual.get(REQ_CODIGO).toString() + exame_atual.get(REC_CODIGO) ;
        }

        // Last fallback, taken only when both earlier sources gave null or an empty string.
        if (req_codigo==null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        if(!Funcoes.textoVazio(req_codigo)){
            if(req_codigo.contains("^")){
                req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
            }
        }
        
        // O código precisa ser numérico; caso contrário, a requisição não é reconhecida.
        try {
            // A null, non-numeric or over-long value all throw here, so every unusable code takes
            // the rejection path below.
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            // Desligando o record atual, para não escrever o lixo em resultados esperados
            exame_atual = null;
            return;
        }
        
        // Padding to the full tube length lets the substrings below cut the same fixed positions.
        // With digit counts 2, 8 and 2, qtde is 12.
        int qtde =  ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // A rack "5" with position "3" is stored as "5-3". A rack without a position is stored as
        // "5". Without a rack, the position alone is stored, which may be null.
        exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-"+ rack_pos : "").toString() : rack_pos);
        
        // The padded code is cut again: the last tube digits become rec_codigo, and the part
        // between filial and tube becomes req_codigo.
        rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        
        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
        rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
        // These writes replace the barcode-derived tube and requisição values put earlier with the
        // padded ones. Filial still comes from the barcode.
        exame_atual.put(FIL_CODIGO, filial);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }
    
        
    /**
     * Método para lidar com o {@link ASTMStandard#RECORD_TYPE_PATIENT}.
     * @param record
     * @throws Exception
     */
    @Override
    protected void trataPatientRecord(String record) throws Exception {
        // Se houve um registro anterior, o salva.
        if (exame_atual != null) {
            // The map of the previous order is persisted before the next patient starts, and then
            // cleared, so it is not saved twice from here.
            salvaExame(exame_atual);
            exame_atual = null;
        }
        
        ASTMStandard.parseDefaultPatientRecord(record);
    }
    
    /**
     * Método que salva o exame parseado do record.
     * @param dados
     * @throws Exception
     */
    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // The identifying codes are read with get and stay in the map. The exam, material and flag
        // are removed, so the next result of the same order has to set them again.
        String int_codigo = (String) dados.get(INT_CODIGO);
        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        
        String flag = (String) dados.remove("flag_alerta");
        List<String> flags = null;
        // TRATANDO FLAGS =============================================================================================
        if (!Funcoes.textoVazio(flag)) {// Se não for vazio
            if (!flag.equalsIgnoreCase("N")){// E não for normal
                flags = new ArrayList<>();
                if (flag.equalsIgnoreCase("L")) {// Se for alerta de BAIXO
                    flags.add("Baixo");
                } else if (flag.equalsIgnoreCase("H")) {// Se  for alerta de ALTO
                    flags.add("Alto");
                }
            } 
        }
        
        // Parser-only keys are dropped so they are not passed to atualizarDadosExame with the
        // result data.
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
        
        // Two statements are handed to atualizarDadosExame, then closed, and then
        // Conexao.arquivaSQL runs after the update.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags);

        Conexao.fecharStatement(st, st2);
        Conexao.arquivaSQL();
    }
    
    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // Null means no order has been accepted since the last save or rejection, so the result
        // has nothing to attach to.
        if (exame_atual == null) {
            return;
        }
        
        String[] splitted_record = record.split("\\|");
        String alternativo = splitted_record[2];
        // Only when '^' appears after position 0 is the text between the first and second '^'
        // kept. "1^GLU^1" gives "GLU", while a field starting with '^' is kept whole.
        if(alternativo.indexOf("^")>0){
            alternativo = alternativo.substring(alternativo.indexOf("^")+1);
            alternativo = alternativo.substring(0, alternativo.indexOf("^"));
            alternativo = alternativo.replaceAll("\\^", "");
        }
        Registro reg = new Registro();
        // Only the first result of an order sets the alternative code, and later results leave it
        // unchanged.
        if (!exame_atual.containsKey(EXA_ALTERNATIVO)) {
            exame_atual.put(EXA_ALTERNATIVO, alternativo);
        }
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        String recCodigo = (String) exame_atual.get(REC_CODIGO);
        
        String resultado = result_fields.get( ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        
        // Decimal points become commas, and bare edges get a zero. ".5" becomes "0,5", "5."
        // becomes "5,0", and "5.93^" becomes "5,93".
        resultado = resultado.replaceAll("\\.", ",");
        if (resultado.startsWith(","))
            resultado = "0" + resultado;
        if (resultado.endsWith(","))
            resultado += "0";
        if (resultado.endsWith("^")) {
            // Remove o '^' final de resultados como "5.93^".
            resultado = resultado.substring(0, resultado.length()-1);
        }
        
        Map<Integer, String> components = equip.parseResultTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));

        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
       
        // The exam lookup uses filial from the map but req_codigo and rec_codigo from the instance
        // fields set by the order record.
        Registro registro = BDUtil.getCodigoExame(fil_codigo, emi_alternativo, req_codigo);
        int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (registro == null) {
            if (int_codigo.isEmpty()) {
                equip.fireExcecaoEncontrada("Código da interface não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo + " exame " + emi_alternativo);
            }
            /* Verificando se o exame é desmembrado e como as informações do desm
            *  estão na MR_REQEXAMEIT, o registro é nulo, por isso o uso abaixo.*/
            reg = BDUtil.getCodExameAlternativoDesm(fil_codigo, emi_alternativo, int_codigo);
            // reg is replaced only in this branch. If the lookup finds nothing, reg is null and
            // the result is skipped by the test below.
            if (reg != null){
                if(BDUtil.isExameDesmembrado(fil_codigo, reg.getString("int_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"))){
                    /*Se não for nulo, o exame tem la na MR_INTERFACEEXAME informação de exame principal
                     *e exame desmembrado. Logo, é um exame desmembrado*/
                    codExame = reg.getString("exa_codigo");
                    codMaterial = reg.getString("mco_codigo");                    
                }
            }
        } else {
            codExame = registro.getString("exa_codigo");
            codMaterial = registro.getString("mco_codigo");
        }
        // Passes when the exam was found directly, since reg then still holds the new Registro, or
        // when the split-exam lookup returned a row.
        if (registro != null || reg != null){
            exame_atual.put(INT_CODIGO, int_codigo);
            exame_atual.put(FIL_CODIGO, fil_codigo);
            exame_atual.put(REC_CODIGO, rec_codigo);
            exame_atual.put(REQ_CODIGO, req_codigo);

            if (int_codigo.isEmpty()) {
                equip.fireExcecaoEncontrada("Código da interface não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo + " exame " + emi_alternativo);
            }

            // A null here reports an exception and drops this result. The map keeps its codes, so
            // later results of the same order are still handled.
            ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

            if (exame == null) {
                equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                return;
            }
            
            exame_atual.put(EXA_CODIGO, exame.getNomeExame());
            exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

            Statement st = Conexao.getStatement();
            int sit;
            try {
                // The statement is closed in finally, so it is released even if the situation
                // query throws.
                sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
            } finally {
                Conexao.fecharStatement(st);
            }
            // The situation selects the target column. A situation of 2 stores into
            // resultado_quantitativo, and 3 or more stores into repeticao_quantitativo.
            String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
            exame_atual.put(campo, resultado);
                if (exame_atual != null) {
                    try {
                        // Recuperando a filial, requisição e recipiente parseados...
                        String filial = (String) exame_atual.get(FIL_CODIGO);
                        String requisicao = (String) exame_atual.get(REQ_CODIGO);
                        String tubo = (String) exame_atual.get(REC_CODIGO);
                        exame_atual.put(FIL_CODIGO, filial);
                        exame_atual.put(REQ_CODIGO, requisicao);
                        exame_atual.put(REC_CODIGO, tubo);
                    } catch (Exception e) {
                        StringBuilder msg = new StringBuilder(e.getMessage());
                        msg.append("\n").append("Erro ao receber resultado ");
                        msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo);
                        msg.append("\n").append(record);
                        ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
                    }
                }

            // The flag, if any, is saved together with the result, so it does not pass to the
            // next result of the order.
            String flags = result_fields.get( ASTMStandard.RESULT_FIELD_CAUSE_OF_ABNORMALITY).trim();
            if (flags != null && !flags.equals("")) {
                exame_atual.put("flag_alerta", flags);
            }
            try {
                salvaExame(exame_atual);
                // The value column is removed after saving so the next result of this order does
                // not carry it. On failure it stays in the map and the error is only logged.
                exame_atual.remove(campo);
            } catch (Exception e) {
                StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
                msg.append("\n").append("Erro ao salvar resultado ");
                msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo).append(" ").append(exame.getNomeExame());
                msg.append("\n").append(record);
                ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
            }
        }
    }
}
