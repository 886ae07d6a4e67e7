/*
 * Turns the instrument's ASTM order, result and termination records into saved exam data by
 * calling equip. An order record saves any pending exam and opens a new exame_atual map keyed by
 * branch, requisition and tube. Each result record adds a normalized value to that map and saves
 * it. A termination record either answers a host query or saves the pending map and clears it.
 * While exame_atual is null, result records are ignored until the next order arrives.
 */
package evtevex.laboratorio.interfaceamento.interfaces.quimisat;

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

public class RecordParser extends ASTMRecordParser {

    /**
     * These hold the query range and test id that trataTerminationRecord passes to
     * responderRequest while host-query mode is on.
     */
    private String starting_range = null;
    private String ending_range = null;
    private String test_id = null;
    private boolean modoHostQuery = false;


    protected void trataOrderRecord(String record) throws Exception {

        // Saving here keeps the pending data of the previous order when a new order arrives
        // without a termination record in between.
        if (exame_atual != null) {
            // salvando informação
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

        // If the order has no sample id, the sample id parsed from the system SID field is used
        // instead.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        try {
            // A null or non-numeric code reports an exception and clears exame_atual, so every
            // result until the next order is skipped.
            Long.parseLong(req_codigo);
        } catch (Exception ex) {

            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);

            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }


        // Acrescentando zeros necessários.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        // The code is left-padded to the full tube length. Example: with 2 branch, 6 requisition
        // and 2 tube digits, "12345678" becomes "0012345678", which splits into branch "00", tube
        // "78" and requisition "123456".
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

        // Example: rack "R1" and position "5" give "R1-5". A rack alone gives "R1", a position
        // alone gives just the position, and neither gives null.
        exame_atual.put("rack_position",
            rack_id != null ? new StringBuilder(rack_id).
            append((rack_pos != null ? "-" + rack_pos : "")).toString() : rack_pos);

        // separando filial, requisição e tubo do código recebido
        // as fracoes tem o tamanho pré-estabelecido nas configurações do sistema
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }

    protected void trataResultRecord(String record) throws SQLException {

        // A rejected or missing order leaves this null, so the result is dropped.
        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Query orders ("Q") and report type "X" discard the current exam, which also drops the
        // later results of the same order.
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }

        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        // Only final ("F") and "R" statuses go on; a missing status also passes.
        if (result_status != null && !result_status.equals("F")
                && !result_status.equals("R")) {
            exame_atual = null;
            return;
        }

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        String emi_alternativo = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID);
        // o código do teste é o que vem após o primeiro "^^^"
        emi_alternativo = emi_alternativo.substring(emi_alternativo.indexOf("^^^") + 3);

        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

        // Here exame_atual is kept, so later results of the same order are still tried.
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Não encontrado nenhum exame para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }

        exame_atual.put(INT_CODIGO, int_codigo);

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (exame == null) {
            equip.fireExcecaoEncontrada(
                    "Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

        // convertendo "." para "," em números com casa decimal
        if (result_status.equals("F")) {
            // Worked example: "5." becomes "5," and then "5,0", and ".5" becomes "0,5".
            resultado = resultado.replaceAll("\\.", ",");
        }
        // colocando zero nos decimais sem inteiro
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        // colocando 0 após a vírgula final
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }

        // a partir da situação 3 o valor é gravado como repetição
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
        Conexao.fecharStatement(st);
        // A situation below 3 writes the first result field, and 3 or above writes the repetition
        // field.
        String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // The flag is cleared first so one result's flag never carries over to the next result in
        // the same order.
        exame_atual.remove("flag_alerta");

        if (flags != null && !flags.equals("")) {
            // guardando o flag de alerta retornado pelo equipamento
            exame_atual.put("flag_alerta", flags);
        }

        try {
            salvaExame(exame_atual);
            // The result field is removed after saving, so the next result does not save it again.
            // If saving fails, the error is shown and the field stays in the map.
            exame_atual.remove(campo);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Quimisat: RecordParser:183");
        }
    }

    protected void salvaExame(Map<String, Object> dados) throws Exception {

        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String int_codigo = (String) dados.get(INT_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        String exa_codigo = (String) dados.get(EXA_CODIGO);
        String mco_codigo = (String) dados.get(MCO_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);

        // dados is exame_atual, so after the first save the later results of the same order no
        // longer see the action code or report type.
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);

        Conexao.fecharStatement(st, st2);
    }

    /**
     * A termination record ends host-query mode after answering it. Otherwise it saves the pending
     * exam, so a result already saved can be sent again, and then clears the current exam.
     */
    protected void trataTerminationRecord() throws Exception {
        if (modoHostQuery) {
            equip.responderRequest(starting_range, ending_range, test_id);
            modoHostQuery = false;
            return;
        }
        if (exame_atual == null) {
            return;
        }
        salvaExame(exame_atual);
        exame_atual = null;
    }
}
