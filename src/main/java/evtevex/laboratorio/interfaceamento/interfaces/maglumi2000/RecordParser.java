/*
 * Reads ASTM records from the equipment and saves their results. recordFound drops each record's
 * last character and dispatches it by type. Order records decode the sample ID into branch,
 * request and tube codes, which are kept both in fields and in the shared exame_atual map. Each
 * following result record resolves the interface and LIS codes, writes the value into the
 * quantitative or repeat column and saves at once. A new order record or the termination record
 * saves the pending map when all three codes are set, and termination then clears the codes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumi2000;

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
     * Request code of the current order, left after the branch and tube digits are cut off; set by
     * trataOrderRecord and emptied by trataTerminationRecord.
     */
    private String req_codigo;

    /**
     * Branch code of the current order; it must be non-empty, together with req_codigo and
     * rec_codigo, before a pending exam is saved.
     */
    private String codigoFilial;

    /**
     * Tube code of the current order, taken from the last tube digits of the sample ID or from the
     * label descriptor.
     */
    private String rec_codigo;

//// REGISTROS
    /**
     * Trata registro de pedido
     *
     * @param record registro a ser processado
     * @throws java.lang.Exception
     */
    @Override
    protected void trataOrderRecord(String record) throws Exception {

        // Each order record closes the previous one: the previous map is saved only if the three
        // codes from that order are all non-empty.
        if (exame_atual != null) {
            if (!Funcoes.textoVazio(codigoFilial) && !Funcoes.textoVazio(req_codigo) && !Funcoes.textoVazio(rec_codigo)) {
                salvaExame(exame_atual);
            }
        }
        exame_atual = new HashMap<>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        // This local shadows the field of the same name; the field only gets the final value at
        // the end of the method.
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

        // The descriptor is looked up with the raw sample ID, before the fallback and the "^"
        // cleanup below.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
        // An empty sample ID falls back to the sample ID that the equipment parses out of the same
        // field.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        if (!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^")) {
            req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
        }

        // The code must parse as a long. A null or non-numeric code is reported and exame_atual is
        // set to null, so trataResultRecord skips every result up to the next order record.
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

        // The sample ID holds the branch, request and tube digits in that order. With 2, 6 and 2
        // digits, "0112345603" gives branch "01", request "123456" and tube "03".
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

        // Rack "R1" and position "4" give "R1-4". Without a rack, only the position is stored, and
        // it may be null.
        exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append((rack_pos != null ? "-" + rack_pos : "")).toString() : rack_pos);
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        String instTestID = order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID);
        equip.parseOrderTestIDField(instTestID);

        // When the label descriptor recognises the raw ID, its branch, request and tube replace
        // the values split from the digits; each is zero-filled to its own width.
        if (etiqueta != null) {
            fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }

        this.req_codigo = req_codigo;
        this.codigoFilial = fil_codigo;
        this.rec_codigo = rec_codigo;

        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }

    /**
     * Trata registro de resultado de exame
     *
     * @param record registro a ser processado
     * @throws java.sql.SQLException
     */
    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // With no current order, or with one rejected in trataOrderRecord, the result is dropped
        // without a message.
        if (exame_atual == null) {
            return;
        }
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        // The codes come from the fields set by the last order record, not from exame_atual.
        String fil_codigo = this.codigoFilial;
        String req_codigo = this.req_codigo;
        String rec_codigo = this.rec_codigo;
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);

        // The decimal point becomes a comma, and a bare leading or trailing comma gets a zero:
        // ".5" becomes "0,5" and "12." becomes "12,0". The comma
        // check runs before the "^" check, so "5.^" ends as "5,".
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        resultado = resultado.replaceAll("\\.", ",");
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (resultado.endsWith(",")) {
            resultado += "0";
        }
        if (resultado.endsWith("^")) {
            resultado = resultado.substring(0, resultado.length() - 1);
        }
        // The item number of the test ID is the equipment's own exam code, and it is tried first
        // to find the interface code.
        Map<Integer, String> components = equip.parseResultTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

        // Empty codes here mean that no valid order has arrived since the last termination record.
        if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo)) {
            equip.fireExcecaoEncontrada("Código filial " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;

        }
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }
        // If the equipment code found no interface code, a second lookup uses the LIS exam name
        // and material.
        if (int_codigo == null) {
            int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial());
        }
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }

        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
        exa_codigo = exame.getNomeExame();
        mco_codigo = exame.getCodigoMaterial();

        String campo = "";
        // The exam's current situation chooses the column; the statement is closed right after the
        // query.
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);
        campo = "resultado_quantitativo";
        // a partir da situacao 3 o resultado e gravado como repeticao
        if (sit >= 3) {
            campo = "repeticao_quantitativo";
        }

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
                msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo);
                msg.append("\n").append(record);
                ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
            }

        }

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_CAUSE_OF_ABNORMALITY);
        // The previous result's flag is removed so that it does not carry over to this result of
        // the same order.
        exame_atual.remove("flag_alerta");
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }

        // Each result is saved as soon as it arrives. The value column is then removed, so later
        // saves of this map by the next order record or by termination no longer carry this value.
        // A failed save is shown to the user instead of being thrown, so the remaining records are
        // still processed.
        try {
            this.salvaExame(exame_atual);
            exame_atual.remove(campo);
            equip.fireAtualizarTabela();
        } catch (Exception e) {
            // String.valueOf turns a null exception message into text, since new StringBuilder
            // would fail on a null String.
            StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
            msg.append("\n").append("Erro ao salvar resultado ");
            msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo).append(" ").append(exame.getNomeExame());
            msg.append("\n").append(record);
            ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
        }

    }

    /**
     * Trata uma comando apartir dele e feita a ligacao com a tabela de
     * parseamento
     *
     * @param record registro a ser processado
     * @throws java.lang.Exception
     */
    @Override
    public void recordFound(String record) throws Exception {
        // Drops the last character of each record before its type identifier is read.
        record = record.substring(0, record.length() - 1);
        //Trata record de acordo com seu tipo
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        // Null or unmatched record types are ignored. Header, patient, comment and request records
        // go to the handlers inherited from ASTMRecordParser.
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
     * Trata o registro de terminação de mensagem
     *
     */
    @Override
    protected void trataTerminationRecord() throws Exception {
        // With no pending exam, the method returns early and the codes are left as they are.
        if (exame_atual == null) {
            return;
        }
        if (exame_atual != null) {
            if (!Funcoes.textoVazio(codigoFilial) && !Funcoes.textoVazio(req_codigo) && !Funcoes.textoVazio(rec_codigo)) {
                salvaExame(exame_atual);
            }
        }
        // Clearing the codes makes result records that arrive before the next order record fail
        // the empty-code check, instead of attaching to this sample.
        this.req_codigo = "";

        this.codigoFilial = "";

        this.rec_codigo = "";
    }
}
