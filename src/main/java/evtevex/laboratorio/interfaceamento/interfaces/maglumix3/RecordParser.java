/*
 * Turns ASTM records from the analyzer into saved exam results. recordFound drops each record's
 * last character and dispatches by record type. An order record starts a new exame_atual map keyed
 * by branch, requisition and tube codes taken from the sample ID. Each following result record
 * resolves its exam through equip, stores the value and saves the map. A termination record saves
 * once more and clears the codes. The three code fields carry the current order's keys between
 * these calls, so results are only handled after their order record.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumix3;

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
     * Requisition part of the current order's sample code; cleared by a termination record.
     */
    private String reqCodigo;
    private String codigoFilial;
    private String recCodigo;

    @Override
    protected void trataOrderRecord(String orderRecord) throws Exception {
        // Before starting the new order, saves the previous order's map, but only when all three
        // codes are set. After a termination these codes are empty, so the first order of the next
        // message does not save again.
        if (exame_atual != null && (!Funcoes.textoVazio(codigoFilial) && !Funcoes.textoVazio(reqCodigo) && !Funcoes.textoVazio(recCodigo))) {
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap<>();

        Map<Integer, String> orderFields = ASTMStandard.parseDefaultOrderRecord(orderRecord);
        exame_atual.put(ACTION_CODE, orderFields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, orderFields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        // Both instSID and codigoReq come from the sample ID field. The label descriptor is looked
        // up from the raw value before it is cleaned below.
        String instSID = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        Map<Integer, String> sysSampleId = equip.parseOrderSystemSID(instSID);
        String codigoReq = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(codigoReq);

        // When the order's own sample ID is empty, falls back to the sample ID parsed from the
        // system sample ID.
        if (codigoReq == null || codigoReq.equals("")) {
            codigoReq = sysSampleId.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        
        if (!Funcoes.textoVazio(codigoReq) && (codigoReq.contains("^"))) {
            codigoReq = StringUtil.limpaString(codigoReq, new String[]{"^"});
        }

        // Used only as a numeric check. A null or non-numeric code throws, is reported as an
        // exception, and exame_atual is set to null, so trataResultRecord and
        // trataTerminationRecord skip everything until the next order record.
        try {
            Long.parseLong(codigoReq);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(codigoReq);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // Total tube-code length: for example, 2 branch, 6 requisition and 2 tube digits give 10.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        codigoReq = Funcoes.preencheZero(codigoReq, qtde);
        String rackId = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rackPos = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Rack "R1" and position "3" give "R1-3"; with no position, the rack alone; with no rack,
        // the position, which may be null.
        String rack = (rackPos != null) ? "-" + rackPos : "";

        exame_atual.put("rack_position", (rackId != null) ? new StringBuilder(rackId).append(rack).toString() : rackPos);

        // Splits by the configured digit counts: with 2/6/2 digits, "0112345603" yields branch
        // "01", tube "03" and requisition "123456".
        String filCodigo = codigoReq.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String codigoRec = codigoReq.substring(codigoReq.length() - ParametrosGerais.getDigitosTuboTubo());
        codigoReq = codigoReq.substring(ParametrosGerais.getDigitosTuboFilial(), codigoReq.length() - ParametrosGerais.getDigitosTuboTubo());
        
        // When a label descriptor is found, its parts replace the split values, each padded to its
        // configured digit count.
        if (etiqueta != null) {
            filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            codigoReq = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            codigoRec = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }

        // Kept in fields because result records and the termination record read these keys instead
        // of the map.
        reqCodigo = codigoReq;
        codigoFilial = filCodigo;
        recCodigo = codigoRec;

        exame_atual.put(FIL_CODIGO, filCodigo);
        exame_atual.put(REC_CODIGO, codigoRec);
        exame_atual.put(REQ_CODIGO, codigoReq);

    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {

        // Results that follow a rejected order are dropped.
        if (exame_atual == null) {
            return;
        }

        Map<Integer, String> resultFields = ASTMStandard.parseDefaultResultRecord(record);

        String filCodigo = codigoFilial;
        String requisicaoCodigo = reqCodigo;
        String recipienteCodigo = recCodigo;
        String exaCodigo = (String) exame_atual.get(EXA_CODIGO);
        String mcoCodigo = (String) exame_atual.get(MCO_CODIGO);
        String resultado = resultFields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // Decimal separator is converted from point to comma
        resultado = resultado.replaceAll("\\.", ",");

        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }
        if (resultado.endsWith("^")) {
            resultado = resultado.substring(0, resultado.length() - 1);
        }

        Map<Integer, String> components = equip.parseResultTestIDField(resultFields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String emiAlternativo = components.get(equip.TEST_ITEM_NUMBER);
        // The first lookup uses the analyzer's test item number and may return null; a second
        // lookup by exam name and material is tried once the exam is resolved.
        String intCodigo = equip.getIntCodigo(filCodigo, requisicaoCodigo, recipienteCodigo, emiAlternativo);
        ExameMaterial exame;

        // Reports a missing key and stops before any exam lookup or save.
        if (Funcoes.textoVazio(filCodigo) || Funcoes.textoVazio(requisicaoCodigo) || Funcoes.textoVazio(recipienteCodigo)) {
            equip.fireExcecaoEncontrada("Código filial " + emiAlternativo + " não encontrado na interface para requisição " + filCodigo + " " + requisicaoCodigo + " " + recipienteCodigo);
            return;
        }

        exame = equip.getReqExameLIS(filCodigo, intCodigo, requisicaoCodigo, recipienteCodigo, emiAlternativo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado para requisição " + filCodigo + " " + requisicaoCodigo + " " + recipienteCodigo);
            return;
        }

        if (intCodigo == null) {
            intCodigo = equip.getIntCodigo(filCodigo, requisicaoCodigo, recipienteCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
        }

        if (intCodigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado na interface para requisição " + filCodigo + " " + requisicaoCodigo + " " + recipienteCodigo);
            return;
        }

        exame_atual.put(INT_CODIGO, intCodigo);
        exame_atual.put(FIL_CODIGO, filCodigo);
        exame_atual.put(REC_CODIGO, recipienteCodigo);
        exame_atual.put(REQ_CODIGO, requisicaoCodigo);
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

        exaCodigo = exame.getNomeExame();
        mcoCodigo = exame.getCodigoMaterial();

        // A short-lived statement is used only for the situation query.
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, filCodigo, intCodigo, requisicaoCodigo, exaCodigo, mcoCodigo, recipienteCodigo);
        Conexao.fecharStatement(st);

        // A situation below 3 stores the value as the first quantitative result, and 3 or above as
        // the repeat. For example, 2 writes resultado_quantitativo and 3 writes
        // repeticao_quantitativo, the two columns MaglumiX3 adds to the ready tab.
        String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";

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
                msg.append("\n").append(filCodigo).append(" ").append(requisicaoCodigo).append(" ").append(recipienteCodigo);
                msg.append("\n").append(record);
                ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
            }
        }
        
        String flags = resultFields.get(ASTMStandard.RESULT_FIELD_CAUSE_OF_ABNORMALITY);
        // Cleared first so a flag from an earlier result in the same order does not carry over
        // when this result has none.
        exame_atual.remove("flag_alerta");
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }

        // Save failures are shown through ErrorLogger and not rethrown. The value field is removed
        // after saving, so the map saved again by the next order or termination record no longer
        // carries this result.
        try {
            salvaExame(exame_atual);
            exame_atual.remove(campo);
            equip.fireAtualizarTabela();
        } catch (Exception e) {
            // String.valueOf guards against a null exception message, which the StringBuilder
            // constructor would reject.
            StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
            msg.append("\n").append("Erro ao salvar resultado ");
            msg.append("\n").append(filCodigo).append(" ").append(requisicaoCodigo).append(" ").append(recipienteCodigo).append(" ").append(exame.getNomeExame());
            msg.append("\n").append(record);
            ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
        }

    }

    @Override
    public void recordFound(String recordFound) throws Exception {

        // Drops the record's final character before parsing. An empty record makes substring
        // throw.
        recordFound = recordFound.substring(0, recordFound.length() - 1);

        String recordType = ASTMStandard.getRecordTypeIdentifier(recordFound);

        // Records with no recognised type identifier, or with a type not listed here, are ignored.
        if (recordType != null) {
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
    }

    @Override
    protected void trataTerminationRecord() throws Exception {
        // After a rejected order, the codes are not cleared here and keep the last accepted
        // order's values.
        if (exame_atual == null) {
            return;
        }

        // Saves the last order's map, then clears the codes so the next message's first order
        // record does not save this map again.
        if (!Funcoes.textoVazio(codigoFilial) && !Funcoes.textoVazio(reqCodigo) && !Funcoes.textoVazio(recCodigo)) {
            salvaExame(exame_atual);
        }

        reqCodigo = "";
        codigoFilial = "";
        recCodigo = "";
    }
}
