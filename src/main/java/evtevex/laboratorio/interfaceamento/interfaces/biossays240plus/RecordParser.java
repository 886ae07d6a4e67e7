/*
 * Parses ASTM records from the analyzer and turns each quantitative result into a saved exam row.
 * recordFound drops each record's last character and dispatches it by type. An order record sets
 * the branch, requisition and tube codes kept in three fields and starts a new exam map. Each
 * result record after it resolves the exam, writes its value into that map and saves it. The
 * termination record saves what is pending and clears the codes. Results arriving with no accepted
 * order find a null map and are ignored.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biossays240plus;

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

    /**
     * Codes from the last accepted order record, read by every result record; termination resets
     * them to empty strings.
     */
    private String reqCodigo;
    private String codigoFilial;
    private String recCodigo;

    @Override
    protected void trataOrderRecord(String orderRecord) throws Exception {
        // Before the map is replaced, the exam built for the previous order is saved, but only
        // when all three of that order's codes are present.
        if (exame_atual != null) {
            if (!Funcoes.textoVazio(codigoFilial)
                    && !Funcoes.textoVazio(reqCodigo)
                    && !Funcoes.textoVazio(recCodigo)) {
                salvaExame(exame_atual);
            }
        }
        exame_atual = new HashMap<String, Object>();
        Map<Integer, String> orderFields = ASTMStandard.parseDefaultOrderRecord(orderRecord);

        exame_atual.put(ACTION_CODE, orderFields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, orderFields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        // The sample ID is read two ways: as the analyzer's composite field, which gives the rack
        // data and a fallback ID, and as a label code, which later overrides the split codes when
        // it is recognized.
        String instSID = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        Map<Integer, String> sysSampleId = equip.parseOrderSystemSID(instSID);

        String reqCodigoOrder = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(reqCodigoOrder);
        // An empty order sample ID falls back to the ID inside the system field, and carets are
        // then stripped from whichever was chosen.
        if (reqCodigoOrder == null
                || reqCodigoOrder.equals("")) {
            reqCodigoOrder = sysSampleId.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        if (!Funcoes.textoVazio(reqCodigoOrder)) {
            if (reqCodigoOrder.contains("^")) {
                reqCodigoOrder = StringUtil.limpaString(reqCodigoOrder, new String[]{"^"});
            }
        }
        // Only a numeric code goes on. A code that fails to parse, null included, raises an
        // exception message and nulls the current exam, so results are ignored until the next
        // order.
        try {
            Long.parseLong(reqCodigoOrder);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(reqCodigoOrder);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }
        // código do tubo = filial + requisição + tubo, completado com zeros à esquerda
        int qtde = ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
        reqCodigoOrder = Funcoes.preencheZero(reqCodigoOrder, qtde);
        String rackId = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rackPos = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // For example, rack R1 at position 3 gives R1-3, rack R1 with no position gives R1, and
        // position 3 with no rack gives 3.
        exame_atual.put("rack_position", rackId != null ? (new StringBuilder(rackId).append(rackPos != null ? "-" + rackPos : "")).toString() : rackPos);

        // The padded code is split by the configured digit counts. With 2 branch, 6 requisition
        // and 2 tube digits, 12345 pads to 0000012345 and gives branch 00, requisition 000123 and
        // tube 45.
        String filCodigo = reqCodigoOrder.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String recCodigo = reqCodigoOrder.substring(reqCodigoOrder.length() - ParametrosGerais.getDigitosTuboTubo());
        reqCodigoOrder = reqCodigoOrder.substring(ParametrosGerais.getDigitosTuboFilial(), reqCodigoOrder.length() - ParametrosGerais.getDigitosTuboTubo());
        if (etiqueta != null) {
            filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            reqCodigoOrder = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }
        // These fields, not the map, are what the result and termination handlers check.
        this.reqCodigo = reqCodigoOrder;
        this.codigoFilial = filCodigo;
        this.recCodigo = recCodigo;
        exame_atual.put(FIL_CODIGO, filCodigo);
        exame_atual.put(REC_CODIGO, recCodigo);
        exame_atual.put(REQ_CODIGO, reqCodigoOrder);

    }

    @Override
    protected void trataResultRecord(String resultRecord) throws SQLException {
        // A null current exam means no order was accepted, so the result is dropped.
        if (exame_atual == null) {
            return;
        }
        Map<Integer, String> resultFields = ASTMStandard.parseDefaultResultRecord(resultRecord);
        String filCodigo = codigoFilial;
        String reqCodigo = this.reqCodigo;
        String recCodigo = this.recCodigo;
        String exaCodigo = (String) exame_atual.get(EXA_CODIGO);
        String mcoCodigo = (String) exame_atual.get(MCO_CODIGO);
        String resultado = resultFields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // The value is put in comma decimal form: .5 becomes 0,5, 12. becomes 12,0, and a trailing
        // caret is removed.
        resultado = resultado.replaceAll("\\.", ",");
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (!resultado.isEmpty() && resultado.charAt(resultado.length() - 1) == ',') {
            resultado = resultado + "0";
        }
        if (!resultado.isEmpty() && resultado.charAt(resultado.length() - 1) == '^') {
            resultado = resultado.substring(0, resultado.length() - 1);
        }
        // The interface code is looked up by the test item number from the test ID field. If that
        // lookup fails, a second one by exam name and material is tried once the exam itself has
        // been found.
        Map<Integer, String> components = equip.parseResultTestIDField(resultFields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String emiAlternativo = components.get(equip.TEST_ITEM_NUMBER);
        String intCodigo = equip.getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

        // After termination the codes are empty, so a result with no new order ends here.
        if (Funcoes.textoVazio(filCodigo)
                || Funcoes.textoVazio(reqCodigo)
                || Funcoes.textoVazio(recCodigo)) {
            equip.fireExcecaoEncontrada("Código filial "
                    + emiAlternativo
                    + " não encontrado na interface para requisição "
                    + filCodigo + " " + reqCodigo + " " + recCodigo);
            return;
        }
        ExameMaterial exame = equip.getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame "
                    + emiAlternativo
                    + " não encontrado para requisição "
                    + filCodigo + " " + reqCodigo + " " + recCodigo);
            return;
        }
        if (intCodigo == null) {
            intCodigo = equip.getIntCodigo(filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
        }
        if (intCodigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame "
                    + emiAlternativo
                    + " não encontrado na interface para requisição "
                    + filCodigo + " " + reqCodigo + " " + recCodigo);
            return;
        }


        exame_atual.put(INT_CODIGO, intCodigo);
        exame_atual.put(FIL_CODIGO, filCodigo);
        exame_atual.put(REC_CODIGO, recCodigo);
        exame_atual.put(REQ_CODIGO, reqCodigo);
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
        exaCodigo = exame.getNomeExame();
        mcoCodigo = exame.getCodigoMaterial();
        // The statement is opened only to read the exam status and is closed right after.
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo);
        Conexao.fecharStatement(st);
        // a partir da situação 3 o resultado é gravado como repetição
        String campo;
        campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        exame_atual.put(campo, resultado);

        if (exame_atual != null) {

            try {
                String filial = (String) exame_atual.get(FIL_CODIGO);
                String requisicao = (String) exame_atual.get(REQ_CODIGO);
                String tubo = (String) exame_atual.get(REC_CODIGO);

                exame_atual.put(FIL_CODIGO, filial);
                exame_atual.put(REQ_CODIGO, requisicao);
                exame_atual.put(REC_CODIGO, tubo);

            } catch (Exception e) {
                StringBuilder msg = new StringBuilder(e.getMessage());
                msg.append("\n").append("Erro ao receber resultado ");
                msg.append("\n").append(filCodigo).append(" ").append(reqCodigo).append(" ").append(recCodigo);
                msg.append("\n").append(resultRecord);
                ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
            }

        }
        // The old flag is removed first so that flags from an earlier result of the same order do
        // not carry over.
        String flags = resultFields.get(ASTMStandard.RESULT_FIELD_CAUSE_OF_ABNORMALITY);
        exame_atual.remove("flag_alerta");
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }
        // After a successful save the result field is removed, so the next result of the same
        // order does not save it again. A save failure is shown to the user instead of being
        // thrown.
        try {
            salvaExame(exame_atual);
            exame_atual.remove(campo);
            equip.fireAtualizarTabela();
        } catch (Exception e) {
            StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
            msg.append("\n").append("Erro ao salvar resultado ");
            msg.append("\n").append(filCodigo).append(" ").append(reqCodigo).append(" ").append(recCodigo).append(" ").append(exame.getNomeExame());
            msg.append("\n").append(resultRecord);
            ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
        }
    }

    /**
     * Drops the last character of each record before reading its type; records of unknown or
     * unreadable type are ignored.
     */
    public void recordFound(String recordFound) throws Exception {
        // descarta o último caractere do registro
        recordFound = recordFound.substring(0, recordFound.length() - 1);
        String recordType = ASTMStandard.getRecordTypeIdentifier(recordFound);
        if (recordType == null) {
            return;
        }
        if (recordType.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
            trataHeaderRecord(recordFound);
        } else if (recordType.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
            trataPatientRecord(recordFound);
        } else if (recordType.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
            trataOrderRecord(recordFound);
        } else if (recordType.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
            trataResultRecord(recordFound);
        } else if (recordType.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
            trataCommentRecord(recordFound);
        } else if (recordType.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
            trataRequestRecord(recordFound);
        } else if (recordType.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
            trataTerminationRecord();
        }

    }

    @Override
    protected void trataTerminationRecord() throws Exception {
        // Saves the pending exam when the codes are present, then empties them. The exam map
        // itself stays, so later results are rejected by the empty-code check until a new order
        // arrives.
        if (exame_atual == null) {
            return;
        }
        if (!Funcoes.textoVazio(codigoFilial)
                && !Funcoes.textoVazio(reqCodigo)
                && !Funcoes.textoVazio(recCodigo)) {
            salvaExame(exame_atual);
        }
        reqCodigo = "";
        codigoFilial = "";
        recCodigo = "";
    }
}
