/*
 * Handles the ASTM records the base parser dispatches for this analyzer. An order record saves any
 * exam still held, then starts a new state map in exame_atual with the action code, report type,
 * rack position and the filial, requisição and tubo parts of the sample code. Result records read
 * that shared state to find the LIS exam and store the measured value. Rejecting an order or a
 * result sets exame_atual to null, so the results that follow are ignored until the next order
 * arrives. A termination record casts equip to InterfaceListener to start its outgoing
 * transmission, so equip must be that listener.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elecsys2010.remover;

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

/**
 * <p>Tratamento dos registros ASTM recebidos do Elecsys 2010: ordens,
 * resultados e fim de transmissão.</p>
 */
public class RecordParser extends ASTMRecordParser {

    @Override
    protected void trataOrderRecord(String record) throws Exception {

        /* Salva dados do exame anterior se possível */
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<>();

        // The action code and report type are kept so that trataResultRecord can drop query orders
        // ("Q") and reports of type "X".
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        // The system SID holds the fallback sample id, the rack id and the rack position, read
        // below by their keys on equip.
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        /* Captura dados de requisição e tubo */
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        try {
            // Only the numeric check matters here; a non-numeric or null code raises an exception
            // event and clears the state, so this order's results are skipped.
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // This is the full tube-code width, for example 2 + 6 + 4 = 12 digits, and the code is
        // filled to it so the fixed-width cuts below line up.
        int qtde = ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();

        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        /* Posição no rack: identificação do rack seguida da posição */
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Gives "R1-3" when both parts exist, "R1" with no position, or the position alone
        // (possibly null) when the rack id is missing.
        exame_atual.put("rack_position", rack_id != null
                ? new StringBuilder(rack_id).append(((rack_pos != null) ? "-" + rack_pos : "")).toString() : rack_pos);

        // With widths 2, 6 and 4, "010012340003" splits into filial "01", tubo "0003" from the
        // end, and requisição "001234" from the middle.
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        /*
         * Se o Exame não tiver sido definido então não faz o tratamento do
         * protocolo
         */
        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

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
        // Only final ("F") or rerun ("R") results are stored, and a missing status is also let
        // through.
        if (result_status != null && !result_status.equals("F") && !result_status.equals("R")) {
            exame_atual = null;
            return;
        }

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        // The test item number is the analyzer's own test code, which is mapped first to the
        // interface code and then to the requisition's LIS exam.
        Map<Integer, String> components = equip.parseOrderTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        Map<String, Object> dados = new HashMap<String, Object>();

        // A test with no LIS exam in this requisition is reported and the order state is dropped.
        if (exame == null) {

            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        
        String exa_codigo = exame.getNomeExame();
        String mco_codigo = exame.getCodigoMaterial();

        /* Resultado final usa vírgula como separador decimal */
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // Only final results swap dots for commas. A leading or trailing comma is then padded, so
        // ".5" becomes "0,5" and "12." becomes "12,0".
        if ("F".equals(result_status)) {
            resultado = resultado.replaceAll("\\.", ",");
        }
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (!resultado.isEmpty() && resultado.charAt(resultado.length() - 1) == ',') {
            resultado += "0";
        }

        // sit is fixed at 1, so the value always goes to resultado_quantitativo.
        int sit = 1;
        String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
        dados.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        if (flags != null && !flags.equals("")) {
            dados.put("flag_alerta", flags);
        }

        // Both statements are handed to atualizarDadosExame. A failure is shown to the user rather
        // than thrown, and the statements are then closed.
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();

        try {
            equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "RecordParseElecsys: Salvar Resultado 175");
        }

        Conexao.fecharStatement(st, st2);
    }

    @Override
    protected void trataTerminationRecord() throws Exception {
        ((InterfaceListener) equip).enviar();
        // enviar sends ENQ to begin the outgoing side, and the exam state is cleared without being
        // saved, so the next transmission starts with no order.
        exame_atual = null;
    }
}
