/*
 * Parses the analyzer's ASTM records one at a time and turns them into exam results saved through
 * the inherited equip object. recordFound is synchronized and hands each record to recFound, which
 * strips framing and dispatches by record type. The handlers share the inherited exame_atual map.
 * An order record creates it and a result record fills in one exam. A comment record adds an alarm
 * flag and saves it, and a later order or termination record also saves it. Results and comments
 * that arrive before a valid order record are ignored.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobas6000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the handlers of the cobasc311 parser; equip, exame_atual and the map key constants
 * such as FIL_CODIGO and INT_CODIGO are inherited from it.
 */
public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.cobasc311.RecordParser {

    @Override
    public void recFound(String record) throws Exception, SQLException {
		// When the record starts with a digit, that digit and the last character are both dropped,
		// so "1H|..X" becomes "H|.."; records without a leading digit pass unchanged. An empty
		// record fails at charAt(0).
		record = (Funcoes.isNumeric(String.valueOf(record.charAt(0)))) ? record.substring(1, (record.length() - 1)) : record;
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        // Unrecognised record types return quietly and leave exame_atual as it is.
        if (record_type == null) {
            return;
        }

        if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
            trataHeaderRecord(record);
            return;
        }

        if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
            trataPatientRecord(record);
            return;
        }

        if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
            trataOrderRecord(record);
            return;
        }

        if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
            trataResultRecord(record);
            return;
        }

        if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
            trataCommentRecord(record);
            return;
        }

        if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
            trataRequestRecord(record);
            return;
        }

        if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
            trataTerminationRecord(record);
            return;
        }

        // outros tipos de registro, no momento nem processamos
    }

    @Override
    protected void trataRequestRecord(String record) throws Exception {
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);

        String starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        String ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        String test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
        String status_code = comps.get(ASTMStandard.REQUEST_FIELD_STATUS_CODES);

        // Status "A" raises an alert with the starting range and sends no reply; any other status
        // answers the query through equip.
        if ("A".equals(status_code)) {
            equip.fireExcecaoEncontrada(String.format("Equipamento abortou última amostra que foi solicitada  %s ", starting_range));
            return;
        }

        // aqui deveria fazer algumas validações antes de mandar enviar os exames
        equip.responderRequest(starting_range, ending_range, test_id);
    }

    protected void trataTerminationRecord(String record) throws Exception {
        Map<Integer, String> terminationFields = ASTMStandard.parseDefaultTerminationRecord(record);

        String s = terminationFields.get(ASTMStandard.TERMINATION_FIELD_CODE);

        if (!s.equalsIgnoreCase("N")) {

            String fil = "";
            String req = "";
            String rec = "";

            // All three keys must be present, otherwise the message shows blanks instead of
            // partial codes.
            if (exame_atual != null && exame_atual.containsKey(FIL_CODIGO) && exame_atual.containsKey(REQ_CODIGO) && exame_atual.containsKey(REC_CODIGO)) {
                fil = (String) exame_atual.get(FIL_CODIGO);
                req = (String) exame_atual.get(REQ_CODIGO);
                rec = (String) exame_atual.get(REC_CODIGO);
            }

            String code = terminationFields.get(ASTMStandard.TERMINATION_FIELD_CODE);

            if (code.equalsIgnoreCase("T")) {
                equip.fireExcecaoEncontrada(String.format("Terminação forçada do lado do transmissor %s %s %s ", fil, req, rec));
            } else if (code.equalsIgnoreCase("R")) {
                equip.fireExcecaoEncontrada(String.format("Terminação forçada do lado recebedor %s %s %s ", fil, req, rec));
            } else if (code.equalsIgnoreCase("E")) {
                equip.fireExcecaoEncontrada(String.format("Erro de sistema no aparelho %s %s %s ", fil, req, rec));
            } else if (code.equalsIgnoreCase("Q")) {
                equip.fireExcecaoEncontrada(String.format("Erro de solicitação da última recepção (o pedido é rejeitado) %s %s %s ", fil, req, rec));
            } else if (code.equalsIgnoreCase("I")) {
                equip.fireExcecaoEncontrada(String.format("Nenhuma informação que corresponda a consulta na última recepção %s %s %s ", fil, req, rec));
            }
        }

        // se não estiver lendo um exame, não há o que fazer        
        if (exame_atual == null) {
            return;
        }

        // Saving and then clearing keeps results of the next message from being attached to this
        // requisition.
        salvaExame(exame_atual);
        exame_atual = null;
    }

    @Override
    protected void trataOrderRecord(String record) throws Exception {
        // se ainda havia um exame a ser salvo
        if (exame_atual != null) {
            // A result still held from the previous order is flushed before the map is replaced.
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap<String, Object>();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID).trim();
        
        // A decoded label is rebuilt from its filial, requisição and tubo parts, each zero-filled
        // to its configured width. Without a descriptor, the raw sample id is kept.
        DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(req_codigo);
        
        if (dce != null) {
            String fil = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            String req = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            String rec = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            
            req_codigo = fil + req + rec;
        }
        
        // An empty sample id falls back to the sample id that equip parses out of the instrument
        // SID field.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID).trim();
        }
        
        // A non-numeric code raises an alert and nulls exame_atual. Results and comments are then
        // ignored until the next order record.
        try {
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }


        // completa com zeros até o tamanho total do código (filial + requisição + tubo)
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

        // Produces "rackId-pos", "rackId" when the position is missing, the position alone when
        // the rack is missing, or null when both are missing.
        exame_atual.put("rack_position", (((rack_id != null) ? new StringBuilder(rack_id).append((rack_pos != null) ? "-" + rack_pos : "").toString() : rack_pos)));

        // With widths 2, 6 and 2, a padded 10-digit code "0100034502" splits into filial "01",
        // tubo "02" and requisição "000345". The slices rely on the padding to the summed width
        // done above.
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        // The value returned by parseOrderTestIDField is not used here.
        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // Results without a valid order record are dropped.
        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // For query orders (action "Q") or report type "X", the exam keys are cleared so
        // salvaExame finds no exam code and saves nothing.
        if (action_code != null && action_code.equals("Q")) {
            exame_atual.remove(INT_CODIGO);
            exame_atual.remove(EXA_CODIGO);
            exame_atual.remove(MCO_CODIGO);
            return;
        }

        if (report_type != null && report_type.equals("X")) {
            exame_atual.remove(INT_CODIGO);
            exame_atual.remove(EXA_CODIGO);
            exame_atual.remove(MCO_CODIGO);
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        // Only final, repeat and corrected statuses (F, R, C) continue; a missing status is also
        // accepted.
        if (result_status != null && !result_status.equals("F") && !result_status.equals("R") && !result_status.equals("C")) {
            exame_atual.remove(INT_CODIGO);
            exame_atual.remove(EXA_CODIGO);
            exame_atual.remove(MCO_CODIGO);
            return;
        }

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        // Clearing these keys first means a failed lookup below leaves nothing to save. It also
        // means the map holds only the latest result until a comment, order or termination record
        // saves it.
        exame_atual.remove(INT_CODIGO);
        exame_atual.remove(EXA_CODIGO);
        exame_atual.remove(MCO_CODIGO);

        // The test code is the fourth "^" component, so "^^^123/" gives "123/".
        String emi_alternativo = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID).split("\\^")[3];
                
        // A trailing slash removes every slash: "123/" gives "123", but "12/3/" gives "123" too.
        if (emi_alternativo.endsWith("/")) {
            emi_alternativo = emi_alternativo.replaceAll("[/]", "");
        }
        
        // The text from "//not" onward is cut off, unless "//not" begins the code.
        int not = emi_alternativo.indexOf("//not");
        if (not > 0) {
            emi_alternativo = emi_alternativo.substring(0, not);
        }
        
        // neste equipamento existe um codigo para cadastro de exames diluidos
        // se ao haver erro a primeira vez que apelida o emi_alternativo, ele tentará com o exame diluido
        
        String emi_alternativo_diluido = "";
        
        // A code such as "123/5" becomes emi_alternativo "123" with the diluted code "123^5". The
        // diluted code is tried only when the plain code is not found.
        if (!Funcoes.isNumeric(emi_alternativo)) {
            String[] alt = emi_alternativo.split("/");
            if (alt != null && alt.length > 0 && Funcoes.isNumeric(alt[0])) {
                emi_alternativo = alt[0];
            }
            if (alt != null && alt.length > 1 && Funcoes.isNumeric(alt[1])) {
                emi_alternativo_diluido = emi_alternativo + "^" + alt[1];
            }
        }
        
        // If the plain code fails and a diluted code exists, the diluted lookup either succeeds or
        // raises the diluted message. The check below then catches codes that have no diluted
        // form.
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        
        if (int_codigo == null && !Funcoes.textoVazio(emi_alternativo_diluido)) {
            int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo_diluido);
            if (int_codigo == null) {
                equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo_diluido + " com diluição não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                return;
            }
        }
        
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }

        // The exam lookup follows the same plain-then-diluted order as the int_codigo lookup
        // above.
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        if (exame == null && !Funcoes.textoVazio(emi_alternativo_diluido)) {
            exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo_diluido);
            if (exame == null) {
                equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo_diluido + " com diluição não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                return;
            }                  
        }
        
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual.remove(INT_CODIGO);
            exame_atual.remove(EXA_CODIGO);
            exame_atual.remove(MCO_CODIGO);
            return;
        }

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        // troca o ponto decimal por vírgula
        if ("F".equals(result_status)) {
            // Only F and C results get a decimal comma; R results keep their dots.
            resultado = resultado.replaceAll("\\.", ",");
        } else if ("C".equals(result_status)) {
             resultado = resultado.replaceAll("\\.", ",");
        }
        
        // A bare separator is completed on either side, so ",5" becomes "0,5" and "5," becomes
        // "5,0".
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }

        // The statement is closed in finally even when getExameSituacao throws.
        Statement st = Conexao.getStatement();
        int sit;
        try {
            sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
        } finally {
            Conexao.fecharStatement(st);
        }
        String campoQuant;
        String campoQuali;
        
        // Fields left by the previous result are cleared, so a rejected or requalified result
        // cannot carry old values into the save.
        exame_atual.remove("repeticao_quantitativo");
        exame_atual.remove("resultado_quantitativo");
        exame_atual.remove("repeticao_qualitativo");
        exame_atual.remove("resultado_qualitativo");
        
        if (sit == 3) {
            // situação 3: salvar como repetição
            campoQuant = "repeticao_quantitativo";
            campoQuali = "repeticao_qualitativo";
        } else if (sit > 2) {
            // demais situações acima de 2: não salvar
            exame_atual.remove(INT_CODIGO);
            exame_atual.remove(EXA_CODIGO);
            exame_atual.remove(MCO_CODIGO);
            exame_atual.remove("resultado_quantitativo");
            exame_atual.remove("repeticao_quantitativo");

            return;
        } else {
            // salvar como resultado quantitativo/qualitativo
            campoQuant = "resultado_quantitativo";
            campoQuali = "resultado_qualitativo";
            exame_atual.remove("repeticao_quantitativo");
            exame_atual.remove("repeticao_qualitativo");
        }

        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

        // "POS^12,3" stores "POS" as qualitative and "12,3" as quantitative. A "^" at index 0 is
        // not split, so the whole text is stored as quantitative.
        if (resultado.indexOf("^") > 0) {
            String resultadoQuali = resultado.substring(0, resultado.indexOf("^") + 1).replace("^", "");
            resultado = resultado.substring(resultado.indexOf("^") + 1, resultado.length());
            exame_atual.put(campoQuant, resultado);
            exame_atual.put(campoQuali, resultadoQuali);
        } else {
            exame_atual.put(campoQuant, resultado);
        }

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        exame_atual.remove("flag_alerta");

        // Flags other than empty or "N" are kept under flag_alerta and raise an alert. That key
        // stays in the map handed to atualizarDadosExame, while the flags list is built only from
        // the "flag" key.
        if (flags != null && !flags.equals("") && !flags.equalsIgnoreCase("N")) {
            System.out.println(flags);
            exame_atual.put("flag_alerta", flags);
            StringBuilder msg = new StringBuilder();
            msg.append("Resultado anormal recebido do aparelho ").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo).append(" (").append(exame.getNomeExame()).append(")").append(" Flag = ").append(flags);
            equip.fireExcecaoEncontrada(msg.toString());
        }

    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // The requisition keys stay in the map for later results of the same order, but the exam
        // keys are removed. A second save therefore finds them empty and returns without writing
        // the same result twice.
        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);

        if (Funcoes.textoVazio(exa_codigo) || Funcoes.textoVazio(mco_codigo)) {
            return;
        }

        // The alarm set by a comment record is removed here, so it does not attach to the next
        // result saved from the same map.
        String flag = (String) dados.remove("flag");
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        List<String> flags = new ArrayList<>();

        if (!Funcoes.textoVazio(flag)) {
            flags.add(flag);
        }

        salvaExame(dados, fil_codigo, req_codigo, rec_codigo, int_codigo, exa_codigo, mco_codigo, flags);
    }

    /**
     * Synchronized so that saves from this parser instance do not run concurrently. Each save
     * opens two statements for atualizarDadosExame.
     */
    private synchronized void salvaExame(Map<String, Object> dados, String fil_codigo, String req_codigo, String rec_codigo, String int_codigo, String exa_codigo, String mco_codigo, List<String> flags) throws Exception {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags);
        Conexao.fecharStatement(st, st2);
    }
    
    @Override
    public synchronized void recordFound(String record) throws Exception {
        recFound(record);
    }
    
    @Override
    protected void trataCommentRecord(String record) {

        // Comments outside a valid order are ignored.
        if (exame_atual == null) {
            return;
        }

        String exception;

        Map<Integer, String> comment_fields = ASTMStandard.parseDefaultCommentRecord(record);

        String type = comment_fields.get(ASTMStandard.COMMENT_FIELD_TYPE);
        exception = comment_fields.get(ASTMStandard.COMMENT_FIELD_TEXT);

        if (type != null && type.equals("I")) {
            // Only type "I" comments are handled. Text "0" saves the current result with no alarm
            // flag.
            if (exception.equalsIgnoreCase("0")) {
                try {
                    salvaExame(exame_atual);
                } catch (Exception e) {
                    // Save errors are logged rather than rethrown, so the following records are
                    // still processed.
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                            "Selectra Flexor: RecordParser trataResultRecord");
                }
                return;
            }

            // When the alarm has no translation, nothing is saved here and the result waits for
            // the next order or termination record.
            String erro_traduzido = equip.getErroTraduzido(exception);
            if (erro_traduzido != null) {

                String fil_codigo, exa_codigo, req_codigo, rec_codigo;

                // The exam code must be read before the save below, because salvaExame removes
                // EXA_CODIGO from the map.
                exa_codigo = (String) exame_atual.get(EXA_CODIGO);
                req_codigo = (String) exame_atual.get(REQ_CODIGO);
                fil_codigo = (String) exame_atual.get(FIL_CODIGO);
                rec_codigo = (String) exame_atual.get(REC_CODIGO);

                String exame = ((exa_codigo != null) ? new StringBuilder(" (").append(exa_codigo).append(") ").toString() : "");
                String msg = new StringBuilder(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo).append(" ").append(exame).append(" Alarme [").append(exception).append("] - ").append(erro_traduzido).toString();

                // For alarm "12" translated as "T", the saved flag is "12 - T". The alert is
                // raised only after the save attempt.
                exame_atual.put("flag", exception + " - " + erro_traduzido);

                try {
                    salvaExame(exame_atual);
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                            "Selectra Flexor: RecordParser trataResultRecord");
                }

                equip.fireExcecaoEncontrada(msg);
            }
        }
    }
}
