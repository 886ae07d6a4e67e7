/*
 * Turns ASTM records received from the analyzer into saved exam results. recordFound trims each
 * record and dispatches it by type. An order record saves any open exam, then starts a new
 * exame_atual map with the action code, report type, rack position and the branch, requisition and
 * tube codes taken from the sample id. Following result records use those codes to find the LIS
 * exam, store and save the value, and put the codes back for further results of the same order.
 * Whenever exame_atual is dropped, results and comments are ignored until the next order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.response920;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    @Override
    public void recordFound(String record) throws Exception {
        int pos = 0;
        // A leading digit is skipped and the substring also drops the final character, so
        // "2R|1|^^^GLU|5.2|X" becomes "R|1|^^^GLU|5.2|"; an empty record makes charAt throw.
        if (Funcoes.isNumeric(String.valueOf(record.charAt(0)))) {
            pos = 1;
        }

        record = record.substring(pos, record.length() - 1);

        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        if (record_type == null) {
            // Records of unknown type, and types with no branch below, are ignored.
            return;
        }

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

    @Override
    protected void trataCommentRecord(String record) {
        // Type ''I'' indicates that the text represents an error message.

        if (exame_atual == null) {
            // A comment that arrives before any order, or after the order was dropped, is ignored.
            return;
        }

        Map<Integer, String> comment_fields = ASTMStandard.parseDefaultCommentRecord(record);
        String type = comment_fields.get(ASTMStandard.COMMENT_FIELD_TYPE);
        String exception = comment_fields.get(ASTMStandard.COMMENT_FIELD_TEXT);

        if (type != null && type.equals("I")) {
            String erro_traduzido = equip.getErroTraduzido(exception);
            if (erro_traduzido != null) {
                String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
                String req_codigo = (String) exame_atual.get(REQ_CODIGO);
                String exame = (exa_codigo != null ? new StringBuilder(" (").append(exa_codigo).append(") ").toString() : "");

                equip.fireExcecaoEncontrada(new StringBuilder(req_codigo).append(exame).append(" - ").append(erro_traduzido).toString());

            }
        } else if (!Funcoes.textoVazio(exception)) {
            // Other comment types only matter when their text contains "incorrect" in any case;
            // then the current order is dropped and the raw text is reported.
            if (exception.toLowerCase().contains("incorrect")) {
                exame_atual = null;
                equip.fireExcecaoEncontrada(String.format("Equipamento retornou um comentário sobre determinado problema [%s]",
                        exception));
            }
        }

    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {

        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ASTMRecordParser.ACTION_CODE);
        String report_type = (String) exame_atual.get(ASTMRecordParser.REPORT_TYPE);

        // A Q action code or an X report type discards the whole order, so every later result
        // record of it is skipped.
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }
        if (report_type != null && report_type.equals("X")) { //teste nao executado
            exame_atual = null;
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        // Only F and R statuses are accepted; any other status drops the order.
        if (result_status != null && !result_status.equals("F") && !result_status.equals("R")) {
            exame_atual = null;
            return;
        }

        String fil_codigo = (String) exame_atual.get(ASTMRecordParser.FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(ASTMRecordParser.REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(ASTMRecordParser.EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(ASTMRecordParser.MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(ASTMRecordParser.REC_CODIGO);

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        //corrigindo resultados que possuem ponto como separador de decimal
        if (result_status.equals("F")) {
            // Only F values get their dots turned into commas, e.g. "7.35" becomes "7,35"; R
            // values are kept as sent. A bare leading or trailing comma is then padded with a
            // zero, so ",5" gives "0,5" and "5," gives "5,0".
            resultado = resultado.replaceAll("\\.", ",");
        }

        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (resultado.endsWith(",")) {
            resultado += "0";
        }

        String emi_alternativo = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID);

        // The ^ separators are stripped from the test id before it is used to find the LIS code.
        if (emi_alternativo.contains("^")) {
            emi_alternativo = StringUtil.limpaString(emi_alternativo, new String[]{"^"});
        }

        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        // These puts happen before the null check, so a missing code reports an exception but
        // leaves the order open, and the next result record of the same order is still processed.
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        if (int_codigo == null) {
            equip.
                    fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        // A missing exam, unlike a missing code, drops the whole order.
        if (exame == null) {
            equip.
                    fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

        // The statement is opened only for the situation query and closed right after it.
        Statement st = Conexao.getStatement();

        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
        Conexao.fecharStatement(st);

        // situacoes anteriores a 3 recebem o resultado; as demais, a repeticao
        String campo = ((sit < 3)
                ? "resultado_quantitativo" : "repeticao_quantitativo");

        // The situation picks the field: situation 2 stores the value as resultado_quantitativo,
        // situation 3 as repeticao_quantitativo, the two quantitative columns Response920 shows in
        // its ready tab.
        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // Empty or absent flags leave flag_alerta unset, so no alert is saved for that test.
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }

        //serializa resultado
        if (exame_atual != null) {
            try {

                // The three request keys are put back after saving so the next result record of
                // the same order still finds them. The value and flag fields are removed so they
                // are not carried to the next test.
                String filial = (String) exame_atual.get(ASTMRecordParser.FIL_CODIGO);
                String requisicao = (String) exame_atual.get(ASTMRecordParser.REQ_CODIGO);
                String tubo = (String) exame_atual.get(ASTMRecordParser.REC_CODIGO);

                salvaExame(exame_atual);

                exame_atual.put(ASTMRecordParser.FIL_CODIGO, filial);
                exame_atual.put(ASTMRecordParser.REQ_CODIGO, requisicao);
                exame_atual.put(ASTMRecordParser.REC_CODIGO, tubo);
                exame_atual.remove(campo);
                exame_atual.remove("flag_alerta");
            } catch (Exception e) {
                // A save failure is shown with the message, the request codes and the raw record,
                // and is not rethrown, so parsing goes on with the next record.
                StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
                msg.append("\n").append("Erro ao receber resultado ");
                msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo);
                msg.append("\n").append(record);
                ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());

            }
        }

    }

    @Override
    protected void trataOrderRecord(String record) throws Exception {
        if (exame_atual != null) {
            // An open order is passed to salvaExame before being replaced, so its data is not lost
            // when the next order arrives.
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap<>();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        // Este é o código de Ação
        exame_atual.put(ASTMRecordParser.ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        // trataResultRecord checks these two codes to decide whether to drop the order.
        exame_atual.put(ASTMRecordParser.REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // The label descriptor is taken from the raw sample id, before the fallback and the ^
        // cleanup below.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);

        if (req_codigo == null || req_codigo.equals("")) {
            // An empty or absent sample id falls back to the sample id inside the system SID
            // field, as parsed by equip.
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        if (!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^")) {
            req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
        }

        //somente testo pra ver se é um número
        try {
            // Anything that is not a whole number, including a null code, reports the requisition
            // as unknown and drops the order.
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);

            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Rack id and position are joined as "id-pos", e.g. "R1-3"; with no id only the position
        // is kept, and with no position only the id.
        exame_atual.put("rack_position", (rack_id != null ? (new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString()) : rack_pos));

        // The padded code is split by the configured digit counts: with 2, 6 and 2 digits,
        // "0100012345" gives branch "01", requisition "000123" and tube "45".
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

        if (etiqueta != null) {
            // A recognized label overrides the split codes, each passed through
            // Funcoes.preencheZero with its own digit count.
            fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }

        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

    }

}
