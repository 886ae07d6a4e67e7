/*
 * Parses ASTM records from the LabMax 400 into the exame_atual map inherited from the base parser.
 * An order record saves any pending exam and splits the sample ID into branch, requisition and
 * tube codes. It then resolves the LIS exam and sets exame_atual to null on any failure, so the
 * order's result and comment records are skipped. Each result record rounds one value and stores
 * it as a result or a repeat, depending on the exam's status. It then saves the exam and restores
 * the codes for the next result. Request records are handed to the equipment to answer.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax400;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser
{
    protected void trataOrderRecord(String record) throws Exception
    {
        // Whatever the previous order left in exame_atual is saved before the map is replaced.
        if (exame_atual != null)
            salvaExame(exame_atual);

        exame_atual = new HashMap<>();

        // Popula o campo exame_atual
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // When the specimen ID is empty, the sample ID from the instrument's own system SID field
        // is used instead.
        if ((req_codigo == null) || (req_codigo.equals("")))
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        
        try
        {
            // Only numeric IDs pass; for example "12A" or a null ID raises an exception message
            // and discards the whole order.
            Long.parseLong(req_codigo);
        }
        catch (Exception ex)
        {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            
            exame_atual = null;
            return;
        }
          
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        // Brings the code to the combined digit count of branch, requisition and tube, so the
        // substrings below can split it by position.
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // For example, rack "R1" and position "3" give "R1-3". With no rack ID, only the position
        // is stored, which may be null.
        exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);

        // With 2 branch, 6 requisition and 2 tube digits, "0100012301" gives fil "01", rec "01"
        // and req "000123".
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        Map<Integer, String> components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        // The instrument's test item number serves as the alternative exam code when looking up
        // the LIS code.
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
         
        if (int_codigo == null)
        {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
 
        // Obtem dados da requisicao
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);        
        
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
        
        if (exame == null)
        {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
                
        // EXA_CODIGO holds the exam name taken from ExameMaterial, and result records read it back
        // as exa_codigo.
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    protected void trataResultRecord(String record) throws SQLException
    {
        if (exame_atual == null)
            return;

        // Ignora registros com action code "Q" ou report type "X"
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Results under an order with action code "Q" or report type "X" are not saved.
        if ((action_code != null) && (action_code.equals("Q")))
            return;

        if ((report_type != null) && (report_type.equals("X")))
            return;

        // Popula o campo exame_atual
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        Map<Integer, String> components = equip.parseResultTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
        
        // Obtem dados da requisicao
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        // Each result resolves its exam again from its own test ID, so one order can carry several
        // tests. A failure skips only this result and keeps exame_atual for the next one.
        if (exame == null)
        {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
        
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);

        // Substitui o valor recebido de resultado para receber o valor arrendodado
        String campo;
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // Rounded first, then the decimal dot becomes a comma, for example "5.25" becomes "5,25".
        resultado = equip.arrendondaValor(resultado, fil_codigo, exame.getNomeExame(), mco_codigo, int_codigo);
        
        // Substitui . por ,
        resultado = resultado.replaceAll("\\.", ",");
            
        // Verifica se se deve atualizar o resultado ou a repetição
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        // The statement is closed right after the status query and before the save.
        Conexao.fecharStatement(st);
        // Status 0 to 2 fills resultado_quantitativo and 3 or more fills repeticao_quantitativo,
        // which are the two columns the prontos tab adds.
        campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
        exame_atual.put(campo, resultado);

        // Trata resultados flagados
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // Removed first so one result's flags never carry over into the next result's save.
        exame_atual.remove("flag_alerta");
        if ((flags != null) && (!flags.equals("")))
            exame_atual.put("flag_alerta", flags);

        // salva os resultados e mostra erros
        try
        {
            salvaExame(exame_atual);
        }
        catch (Exception ex)
        {
            // A save failure is shown to the user and not rethrown, so later records in the
            // message are still processed.
            ErrorLogger.mostraMensagem(null,  ex.getMessage(), ex.getStackTrace(), "RecordParser LabMax: 209");
        }

        // restaura os valores do exame atual
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        // The value field is dropped so the next result in the same order does not save it again
        // under its own test. EXA_CODIGO and MCO_CODIGO stay until the next result overwrites
        // them.
        exame_atual.remove(campo);
        
    } //protected void trataResultRecord(String record) throws SQLException

    /**
     * Only comments of type "I" that the equipment can translate raise an exception. The message
     * looks like "000123 (exam) - text", where req_codigo is the requisition part only.
     */
    protected void trataCommentRecord(String record)
    {
        if (exame_atual == null)
            return;

        // Processa o tipo do comentário
        Map<Integer, String> comment_fields = ASTMStandard.parseDefaultCommentRecord(record);
        String type = comment_fields.get(ASTMStandard.COMMENT_FIELD_TYPE);
        String exception = comment_fields.get(ASTMStandard.COMMENT_FIELD_TEXT);

        // Recebeu um comentário do tipo "I"
        if ((type != null) && (type.equals("I")))
        {
            String erro_traduzido = equip.getErroTraduzido(exception);
            if (erro_traduzido != null)
            {
                String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
                String req_codigo = (String) exame_atual.get(REQ_CODIGO);
                String exame = exa_codigo != null ? new StringBuilder(" (").append(exa_codigo).append(") ").toString() : "";
                equip.fireExcecaoEncontrada(new StringBuilder(req_codigo).append(exame).append(" - ").append(erro_traduzido).toString());
            }
        }
    }

    /**
     * Request records do not touch exame_atual; the sample range and test ID go straight to the
     * equipment's reply.
     */
    protected void trataRequestRecord(String record) throws Exception
    {
        // Captura os range de amostras
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
        String starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        String ending_range   = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        String test_id		  = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
        
        // Consulta as amostras e busca o exame
        equip.responderRequest(starting_range, ending_range, test_id);
    }
}
