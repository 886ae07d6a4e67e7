/*
 * Handles the ASTM order, result, request and termination records that the inherited parser hands
 * over. It builds the inherited exame_atual map and passes it to equip for lookups and saving. An
 * order record resolves the tube label into branch, requisition and tube codes and starts a new
 * map. Each result record that follows reuses those codes, finds the LIS exam, normalises the
 * value and flag, and saves. Setting exame_atual to null drops the current order, so its remaining
 * result records are skipped. Request records switch on host-query mode, and the next termination
 * record answers that query through equip.
 */
package evtevex.laboratorio.interfaceamento.interfaces.access;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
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

public class RecordParser
        extends ASTMRecordParser {

    private String starting_range = null;
    private String ending_range = null;
    private String test_id = null;
    private boolean modoHostQuery = false;

    protected void trataOrderRecord(String record) throws Exception {
        // Any map still held from the previous order is passed to salvaExame before it is
        // replaced.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<String, Object>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // An empty sample ID field falls back to the sample ID component parsed from the system
        // SID field.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        // A code that is not numeric is reported as an exception and the order is dropped. Its
        // result records then return early because exame_atual is null.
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
        // The code is padded to the combined configured width of the branch, requisition and tube
        // parts. For example, digit counts 2, 6 and 2 give 10.
        int qtde = ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Joins the rack and position as rack-position, for example "R1" and "3" give "R1-3". If
        // only one of them is present, it is used alone.
        exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);
        DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
        // The descriptor must give all three parts. Otherwise the order is reported and dropped.
        if (descritorCodigoEtiqueta == null
                || descritorCodigoEtiqueta.getFilial() == null
                || descritorCodigoEtiqueta.getRequisicao() == null
                || descritorCodigoEtiqueta.getTubo() == null) {
            equip.fireExcecaoEncontrada("Código do tubo não encontrado: " + req_codigo + ".");
            exame_atual = null;
            return;
        }
        String fil_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
        req_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
        String rec_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());

        Statement st = Conexao.getStatement();
        Conexao.fecharStatement(st);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }

    protected void trataResultRecord(String record)
            throws SQLException {
        // Ignored when no order is open, or when an earlier record dropped it.
        if (exame_atual == null) {
            return;
        }
        // Clears the keys filled for the previous result of the same order, so one test's exam,
        // value or flag cannot carry over into the next.
        exame_atual.remove(EXA_CODIGO);
        exame_atual.remove(MCO_CODIGO);
        exame_atual.remove("repeticao_quantitativo");
        exame_atual.remove("resultado_quantitativo");
        exame_atual.remove("flag");
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
        // Action code Q and report type X end the order without saving anything.
        if ((action_code != null) && (action_code.equals("Q"))) {
            exame_atual = null;
            return;
        }
        if ((report_type != null) && (report_type.equals("X"))) {
            exame_atual = null;
            return;
        }
        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        Map<Integer, String> components = equip.parseResultTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
        // A trailing "d" is removed from the test number before the LIS lookup, so "12d" becomes
        // "12".
        if (emi_alternativo.substring(emi_alternativo.length() - 1, emi_alternativo.length()).equals("d")) {
            emi_alternativo = emi_alternativo.substring(0, emi_alternativo.length() - 1);
        }
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        exame_atual.put(INT_CODIGO, int_codigo);
        System.out.println("emi_alternativo: " + emi_alternativo);
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        // A test with no LIS exam drops the whole order, so its later results are skipped too.
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo
                    + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        String exa_codigo = exame.getNomeExame();
        String mco_codigo = exame.getCodigoMaterial();
        exame_atual.put(EXA_CODIGO, exa_codigo);
        exame_atual.put(MCO_CODIGO, mco_codigo);
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        // Only statuses F, R and C, or no status at all, reach saving. Any other status drops the
        // order.
        if ((result_status != null)
                && (!result_status.equals("F"))
                && (!result_status.equals("R"))
                && (!result_status.equals("C"))) {
            exame_atual = null;
            return;
        }
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        if (resultado == null) {
            resultado = "";
        }
        // Swaps decimal points for commas, so "12.5" becomes "12,5".
        resultado = resultado.replaceAll("\\.", ",");
        String flag = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // A < or > flag is stored with the value. A flag "<" with value "0,1" gives "< 0,1", while
        // a value that already reads "<0,1" is stored as is.
        if ((flag != null)
                && ((flag.equals("<"))
                || (flag.equals(">")))) {
            if ((resultado.startsWith("<"))
                    || (resultado.startsWith(">"))) {
                exame_atual.put("flag", resultado);
            } else {
                exame_atual.put("flag", flag + " " + resultado);
            }
        }
        // Removes the leading sign so that only the number is saved as the result.
        if ((resultado.startsWith("<"))
                || (resultado.startsWith(">"))) {
            resultado = resultado.substring(1);
        }
        // A caret after position 0 cuts the value there, so "1,2^H" is saved as "1,2". If no flag
        // was set yet, the full text becomes the flag.
        if (resultado.indexOf("^") > 0) {
            if (!exame_atual.containsKey("flag")) {
                exame_atual.put("flag", resultado);
            }
            resultado = resultado.substring(0, resultado.indexOf("^"));
        }
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st,
                fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);

        // A situation below 3 fills the first quantitative result. A situation of 3 or more fills
        // the repeat column instead.
        String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        exame_atual.put(campo, resultado);
        // Save failures are logged rather than thrown, so the remaining records of the message are
        // still processed.
        try {
            salvaExame(exame_atual);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: RecordParser:210");
        }
    }

    /**
     * Each request record overwrites the stored range and test ID, so the termination answer uses
     * the values of the last one.
     */
    protected void trataRequestRecord(String record) throws Exception {
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
        starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
        modoHostQuery = true;
    }

    protected void trataTerminationRecord() throws Exception {
        // The query answer waits for the termination record, so that every request record has been
        // read first.
        if (modoHostQuery) {
            //termination record após request records (host query): apenas responde a consulta
            equip.responderRequest(starting_range, ending_range, test_id);
            modoHostQuery = false;
            return;
        }
        if (exame_atual == null) {
            return;
        }
    }

    protected void salvaExame(Map<String, Object> dados)
            throws Exception {
        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String int_codigo = (String) dados.get(INT_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        String exa_codigo = (String) dados.get(EXA_CODIGO);
        String mco_codigo = (String) dados.get(MCO_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);
        String flag = (String) dados.get("flag");
        // The single flag, when present, is wrapped in a one-element list. Otherwise null is
        // passed.
        List<String> flags = null;
        if (flag != null) {
            flags = new ArrayList<String>();
            flags.add(flag);
        }
        // These routing keys are removed from the map before it is passed as exam data.
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
        // Two statements are opened for the update and both are closed afterwards.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags);
        Conexao.fecharStatement(st, st2);
    }
}
