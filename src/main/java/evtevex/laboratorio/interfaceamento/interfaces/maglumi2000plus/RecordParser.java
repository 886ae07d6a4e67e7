/*
 * Turns ASTM records sent by the Maglumi 2000Plus into saved exam results. recordFound drops the
 * last character of each record and sends it to a handler by record type. An order record first
 * saves the exam still pending. It then derives branch, request and tube codes from the sample id
 * or from a label, and keeps them in the current exam map and in three fields. Each following
 * result record reuses those codes, finds the LIS exam, stores the value in the quantitative or
 * repeat field and saves it. A termination record saves the pending exam and clears the codes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumi2000plus;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Parser de registros para o aparelho Maglumi 2000Plus.
 */
public class RecordParser extends ASTMRecordParser {

    /**
     * Codes of the current order. trataOrderRecord sets them, each later result record reads them,
     * and trataTerminationRecord clears them to empty strings. All three must be non-empty for a
     * pending exam to be saved.
     */
    private String reqCodigo;
    private String codigoFilial;
    private String recCodigo;

    /**
     * Processa Order Record
     * @param orderRecord Order Record
     * @throws java.lang.Exception
     */
    @Override
    protected void trataOrderRecord(String orderRecord) throws Exception {
        Map<Integer, String> sysSampleId;

        // Saves the previous exam only if all three of its codes are set. Because termination
        // clears the codes, an exam already saved there is not saved again.
        if (exame_atual != null &&
                (!Funcoes.textoVazio(codigoFilial) &&
                !Funcoes.textoVazio(reqCodigo) &&
                !Funcoes.textoVazio(recCodigo))) {
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap<>();
        Map<Integer, String> orderFields = ASTMStandard.parseDefaultOrderRecord(orderRecord);
        exame_atual.put(ACTION_CODE, orderFields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, orderFields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // Splits the instrument sample id into system parts (sample id, rack id and rack position)
        // through the equipment helper.
        sysSampleId = equip.parseOrderSystemSID(instSID);

        // This local shadows the reqCodigo field. The field is updated only at the end, once every
        // code is known.
        String reqCodigo = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // verifica se reqCodigo é uma etiqueta
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(reqCodigo);
        // An empty order sample id falls back to the sample id part taken from the system field.
        if ((reqCodigo == null) || (reqCodigo.equals(""))) {
            reqCodigo = sysSampleId.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        if (!Funcoes.textoVazio(reqCodigo) && reqCodigo.contains("^")) {
            //remove ^ do rack sample
            reqCodigo = StringUtil.limpaString(reqCodigo, new String[]{"^"});
        }
        // A code that does not parse as a long is reported as an exception and the current exam is
        // dropped. The result records that follow then return at once.
        try {
            Long.parseLong(reqCodigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(reqCodigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // Brings the code to qtde characters, the sum of the branch, request and tube digit
        // counts, so the fixed-width slicing below lines up. With 2, 6 and 2 digits, qtde is 10.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        reqCodigo = Funcoes.preencheZero(reqCodigo, qtde);

        String rackId = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rackPos = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Stores the rack position as "rackId-rackPos", as rackId alone when the position is
        // missing, or as rackPos alone (possibly null) when the rack id is missing. For example,
        // rack R1 at position 5 gives "R1-5".
        exame_atual.put("rack_position", (rackId != null) ? new StringBuilder(rackId).append((rackPos != null) ? "-" + rackPos : "").toString() : rackPos);

        // Slices the full code: the first branch digits are the branch, the last tube digits are
        // the tube, and the middle is the request. With 2/6/2 digits, "0100012301" gives branch
        // "01", request "000123" and tube "01".
        String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String recCodigo = reqCodigo.substring(reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());
        reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial(), reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());

        // códigos da etiqueta prevalecem sobre os extraídos do sample id
        if (etiqueta != null) {
            // Each label part is padded on its own to its own digit count.
            filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }

        // Only an order that passes the numeric check updates the shared fields. A failed order
        // returns early and leaves the previous codes in place.
        this.reqCodigo = reqCodigo;
        this.codigoFilial = filCodigo;
        this.recCodigo = recCodigo;

        exame_atual.put(FIL_CODIGO, filCodigo);
        exame_atual.put(REC_CODIGO, recCodigo);
        exame_atual.put(REQ_CODIGO, reqCodigo);
    }

    /**
     * Processa resultado recebido do equipamento
     * @param resultRecord Result record
     * @throws SQLException se ocorrer erro de acesso ao banco de dados.
     */
    @Override
    protected void trataResultRecord(String resultRecord) throws SQLException {
        // With no current exam, such as after an order whose code failed, the result is skipped
        // without any message.
        if (exame_atual == null) {
            return;
        }
        Map<Integer, String> resultFields = ASTMStandard.parseDefaultResultRecord(resultRecord);
        String filCodigo;
        String requisicaoCodigo;
        String recipcienteCodigo;
        String exaCodigo;
        String mcoCodigo;
        String resultado;

        // The codes come from the last order record, not from the result record itself.
        filCodigo = codigoFilial;
        requisicaoCodigo = reqCodigo;
        recipcienteCodigo = recCodigo;

        exaCodigo = (String) exame_atual.get(EXA_CODIGO);
        mcoCodigo = (String) exame_atual.get(MCO_CODIGO);

        resultado = resultFields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // Converts the decimal point to a comma and completes bare fractions, so ".5" becomes
        // "0,5" and "12." becomes "12,0". A trailing ^ is then cut off.
        resultado = resultado.replace(".", ",");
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
        // The item number of the test id is the instrument's own test code. It is used to find the
        // interface code and the LIS exam.
        String emiAlternativo = components.get(equip.TEST_ITEM_NUMBER);
        String intCodigo;

        // This may be null here. A second lookup by exam name and material follows once the LIS
        // exam is found.
        intCodigo = equip.getIntCodigo(filCodigo, requisicaoCodigo, recipcienteCodigo, emiAlternativo);

        // Empty codes, as after a termination record, are reported and the result is dropped.
        if (Funcoes.textoVazio(filCodigo) || Funcoes.textoVazio(requisicaoCodigo) || Funcoes.textoVazio(recipcienteCodigo)) {
            equip.fireExcecaoEncontrada("Código filial " + emiAlternativo + " não encontrado na interface para requisição " + filCodigo + " " + requisicaoCodigo + " " + recipcienteCodigo);
            return;
        }

        evtevex.laboratorio.interfaceamento.exames.ExameMaterial exame;
        exame = equip.getReqExameLIS(filCodigo, intCodigo, requisicaoCodigo, recipcienteCodigo, emiAlternativo);

        // If no LIS exam matches this tube and test code, the result is reported and dropped.
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado para requisição " + filCodigo + " " + requisicaoCodigo + " " + recipcienteCodigo);
            return;
        }

        if (intCodigo == null) {
            intCodigo = equip.getIntCodigo(filCodigo, requisicaoCodigo, recipcienteCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
        }
        if (intCodigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado na interface para requisição " + filCodigo + " " + requisicaoCodigo + " " + recipcienteCodigo);
            return;
        }

        // Refreshes the exam map with the resolved codes and the LIS exam name and material before
        // the map is passed to salvaExame.
        exame_atual.put(INT_CODIGO, intCodigo);
        exame_atual.put(FIL_CODIGO, filCodigo);
        exame_atual.put(REC_CODIGO, recipcienteCodigo);
        exame_atual.put(REQ_CODIGO, requisicaoCodigo);
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

        exaCodigo = exame.getNomeExame();
        mcoCodigo = exame.getCodigoMaterial();

        // The statement is opened only for the situation lookup and is closed right after it.
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, filCodigo, intCodigo, requisicaoCodigo, exaCodigo, mcoCodigo, recipcienteCodigo);
        Conexao.fecharStatement(st);
        // A situation below 3 stores the value as the first quantitative result; any other
        // situation stores it as the repeat. For example, situation 2 writes
        // resultado_quantitativo and situation 3 writes repeticao_quantitativo.
        String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
        exame_atual.put(campo, resultado);

        if (exame_atual != null) {
            try {
                String filial;
                String requisicao;
                String tubo;

                filial = (String) exame_atual.get(FIL_CODIGO);
                requisicao = (String) exame_atual.get(REQ_CODIGO);
                tubo = (String) exame_atual.get(REC_CODIGO);

                exame_atual.put(FIL_CODIGO, filial);
                exame_atual.put(REQ_CODIGO, requisicao);
                exame_atual.put(REC_CODIGO, tubo);
            } catch (Exception e) {
                StringBuilder msg = new StringBuilder(e.getMessage());
                msg.append("\n").append("Erro ao receber resultado ");
                msg.append("\n").append(filCodigo).append(" ").append(requisicaoCodigo).append(" ").append(recipcienteCodigo);
                msg.append("\n").append(resultRecord);
                evtevex.util.logger.ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
            }
        }

        String flags = resultFields.get(ASTMStandard.RESULT_FIELD_CAUSE_OF_ABNORMALITY);
        // The old flag is removed first, so a flag from an earlier result of the same order does
        // not carry over to a result without one.
        exame_atual.remove("flag_alerta");
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }

        try {

            // Each result is saved as it arrives. Only after a successful save is the quantitative
            // field removed, so the next save of this order's map does not write it again; then
            // the table is refreshed.
            salvaExame(exame_atual);
            exame_atual.remove(campo);
            equip.fireAtualizarTabela();
        } catch (Exception e) {
            // String.valueOf turns a null exception message into text, because a StringBuilder
            // built from a null String would throw.
            StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
            msg.append("\n").append("Erro ao salvar resultado ");
            msg.append("\n").append(filCodigo).append(" ").append(requisicaoCodigo).append(" ").append(recipcienteCodigo).append(" ").append(exame.getNomeExame());
            msg.append("\n").append(resultRecord);
            evtevex.util.logger.ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
        }

    }

    @Override
    public void recordFound(String recordFound) throws Exception {
        // Drops the last character before dispatch. An empty record makes substring throw.
        recordFound = recordFound.substring(0, recordFound.length() - 1);
        String recordType = ASTMStandard.getRecordTypeIdentifier(recordFound);

        // Null or unknown record types are ignored.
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
        // Saves the pending exam at the end of a message if its codes are all set, which also
        // covers an order with no results, and then clears the codes. exame_atual itself is kept,
        // so later result records without a new order hit the empty-code check.
        if (exame_atual == null) {
            return;
        }

        if (exame_atual != null &&
                (!Funcoes.textoVazio(codigoFilial) &&
                !Funcoes.textoVazio(reqCodigo) &&
                !Funcoes.textoVazio(recCodigo))) {
            salvaExame(exame_atual);
        }

        reqCodigo = "";
        codigoFilial = "";
        recCodigo = "";
    }
}
