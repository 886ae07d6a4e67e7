/*
 * Turns ASTM order and result records from the Variant II analyzer into per-exam result maps and
 * saves them through the equipment layer. Each order record first saves the exam collected so far.
 * It then resolves the sample ID into branch, request and tube codes and looks up the exam. Result
 * records add values to that same exame_atual map under keys taken from fields. Setting
 * exame_atual to null on any rejection makes every later result record be ignored until the next
 * order record.
 */
package evtevex.laboratorio.interfaceamento.interfaces.variant2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    /**
     * Maps the exact ASTM universal test ID of a result record, separators and spaces included, to
     * the key under which its value is stored and later saved. Matching is exact and
     * case-sensitive, so "^^^D-window^AREA" will not match "^^^D-Window^AREA". Some of these keys
     * also name the columns in Variant2's ready-exams tab.
     */
    private HashMap<String, String> fields = new HashMap<String, String>();

    public RecordParser(InterfaceASTMListener interfaceListener) {

        super(interfaceListener);

        fields.put("^^^Ao^AREA", "variant2_area_A0");
        fields.put("^^^A1a^AREA", "variant2_area_A1a");
        fields.put("^^^A1b^AREA", "variant2_area_A1b");
        fields.put("^^^A1c^AREA", "variant2_area_A1c");
        fields.put("^^^A1cIFCC^AREA", "variant2_area_A1cIFCC");
        fields.put("^^^A1cJDS^AREA", "variant2_area_A1cJDS");
        fields.put("^^^A1cMono-S^AREA", "variant2_area_A1cMono_S");
        fields.put("^^^A2^AREA", "variant2_area_A2");
        // Replaces the value put for this same key earlier, so "^^^Ao^AREA" ends up mapped to
        // variant2_area_Ao.
        fields.put("^^^Ao^AREA", "variant2_area_Ao");
        fields.put("^^^C^AREA", "variant2_area_C");
        fields.put("^^^D^AREA", "variant2_area_D");
        fields.put("^^^E, D^AREA", "variant2_area_E_D");
        fields.put("^^^F^AREA", "variant2_area_F");
        fields.put("^^^S^AREA", "variant2_area_S");
        fields.put("^^^CHb^AREA", "variant2_area_CHb");
        fields.put("^^^LA1c ^AREA", "variant2_area_LA1c");
        fields.put("^^^LA1c/CHb ^AREA", "variant2_area_LA1c_CHb");
        fields.put("^^^P1^AREA", "variant2_area_P1");
        fields.put("^^^P2^AREA", "variant2_area_P2");
        fields.put("^^^P3^AREA", "variant2_area_P3");
        fields.put("^^^P4^AREA", "variant2_area_P4");

        fields.put("^^^UnknownN^AREA", "variant2_area_UnknownN");
        fields.put("^^^C-Window^AREA", "variant2_area_C_Window");
        fields.put("^^^D-window^AREA", "variant2_area_D_Window");
        fields.put("^^^E-Window^AREA", "variant2_area_E_Window");
        fields.put("^^^S-Window^AREA", "variant2_area_S_Window");

        // The leading and trailing spaces are part of the key and must be present in the incoming
        // test ID.
        fields.put("^^^ E,D-Window ^AREA", "variant2_area_E_D_Window");
        fields.put("^^^Variant Window^AREA", "variant2_area_Variant_Window");

        // The total has only an AREA key, with no TIME counterpart below.
        fields.put("^^^TOTAL^AREA", "variant2_area_total");

        fields.put("^^^Ao^TIME", "variant2_time_A0");
        fields.put("^^^A1a^TIME", "variant2_time_A1a");
        fields.put("^^^A1b^TIME", "variant2_time_A1b");
        fields.put("^^^A1c^TIME", "variant2_time_A1c");
        fields.put("^^^A1cIFCC^TIME", "variant2_time_A1cIFCC");
        fields.put("^^^A1cJDS^TIME", "variant2_time_A1cJDS");
        fields.put("^^^A1cMono-S^TIME", "variant2_time_A1cMono_S");
        fields.put("^^^A2^TIME", "variant2_time_A2");
        // As with AREA, this overrides the earlier entry, so "^^^Ao^TIME" maps to
        // variant2_time_Ao.
        fields.put("^^^Ao^TIME", "variant2_time_Ao");
        fields.put("^^^C^TIME", "variant2_time_C");
        fields.put("^^^D^TIME", "variant2_time_D");
        fields.put("^^^E, D^TIME", "variant2_time_E_D");
        fields.put("^^^F^TIME", "variant2_time_F");
        fields.put("^^^S^TIME", "variant2_time_S");
        fields.put("^^^CHb^TIME", "variant2_time_CHb");
        fields.put("^^^LA1c ^TIME", "variant2_time_LA1c");
        fields.put("^^^LA1c/CHb ^TIME", "variant2_time_LA1c_CHb");
        fields.put("^^^P1^TIME", "variant2_time_P1");
        fields.put("^^^P2^TIME", "variant2_time_P2");
        fields.put("^^^P3^TIME", "variant2_time_P3");
        fields.put("^^^P4^TIME", "variant2_time_P4");

        fields.put("^^^UnknownN^TIME", "variant2_time_UnknownN");
        fields.put("^^^C-Window^TIME", "variant2_time_C_Window");
        fields.put("^^^D-window^TIME", "variant2_time_D_Window");
        fields.put("^^^E-Window^TIME", "variant2_time_E_Window");
        fields.put("^^^S-Window^TIME", "variant2_time_S_Window");

        fields.put("^^^ E,D-Window ^TIME", "variant2_time_E_D_Window");
        fields.put("^^^Variant Window^TIME", "variant2_time_Variant_Window");
    }

    @Override
    protected void trataOrderRecord(String record) throws Exception {

        String msg;

        // Saving happens here, when the next order arrives, so a finished exam stays in memory
        // until another order record is parsed. A null exame_atual, whether none exists yet or one
        // was discarded, is not saved.
        if (exame_atual != null)
            salvaExame(exame_atual);

        exame_atual = new HashMap<String, Object>();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

        // An empty specimen ID falls back to the sample ID carried in the instrument's system SID
        // field.
        if ((req_codigo == null) || req_codigo.equals("")) {

            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        // A caret after the first character means the specimen field itself holds a composite ID.
        // It is parsed with the same system-SID parser and only its sample ID component is kept; a
        // caret at index 0 does not trigger this.
        if (req_codigo.indexOf("^") > 0) {

            instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
            sys_sample_id = equip.parseOrderSystemSID(instSID);
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        // Only numeric codes continue. Anything Long.parseLong rejects is reported as an unknown
        // request and the exam is dropped, so its result records are skipped.
        try {
            Long.parseLong(req_codigo);
        } catch (final Exception ex) {

            msg = "Resultados recebidos para requisição não existente ou não interfaceada: ";
            equip.fireExcecaoEncontrada(msg + req_codigo);

            exame_atual = null;
            return;
        }

        // preenche com zeros sobrantes
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        // Example: with 2 branch, 6 request and 2 tube digits, qtde is 10.
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        // posicao da requisição no equipamento
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Builds "rack-pos" when both parts exist, e.g. rack "R5" and position "3" give "R5-3".
        // With no position it stores only the rack ID; with no rack ID it stores the position
        // alone, or null.
        exame_atual.put(
                        "rack_position",
                        rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);

        // separa como vem campo("SAMPLE ID") em FILIAL, CODIGO e TUBO
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        // Example with the 2/6/2 split above: "0100012301" gives branch "01", tube "01" and
        // request "000123". The value must be at least as long as the branch and tube digits
        // combined.
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        // The test item number from the test ID field is the alternative exam code, used with the
        // three codes to resolve the internal code and the LIS exam.
        Map<Integer, String> components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        // guarda os códigos do exame atual
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        // With no matching LIS exam, the codes are reported and the exam is dropped, discarding
        // the codes just stored.
        if (exame == null) {

            msg = "Código LIS do exame " + emi_alternativo;
            equip.fireExcecaoEncontrada(msg + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);

            exame_atual = null;
            return;
        }
        // Exam name and material code complete the key set that trataResultRecord reads and
        // salvaExame removes.
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {

        // Results that follow a rejected order, or no order at all, are ignored.
        if (exame_atual == null)
            return;

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // An order with action code Q or report type X is discarded along with any results already
        // gathered for it, so it is never saved.
        if (action_code != null) {

            if (action_code.equals("Q")) {
                exame_atual = null;
                return;
            }
        }

        if (report_type != null) {

            if (report_type.equals("X")) {
                exame_atual = null;
                return;
            }
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);

        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        // coloca virgula caso o equipamento envie ponto
        resultado = resultado.replaceAll("\\.", ",");
        // The dot is escaped because replaceAll takes a regex. Examples: ".5" becomes ",5" then
        // "0,5"; "6." becomes "6," then, below, "6,0".
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        // coloca 0 no final caso não exista
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }

        // A statement is opened and closed just around the status lookup for this exam's codes.
        Statement st = Conexao.getStatement();
        equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);

        String campo = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID);

        // Test IDs absent from fields are dropped, and a repeated test ID overwrites the earlier
        // value.
        if (fields.containsKey(campo))
            exame_atual.put(fields.get(campo), resultado);

        // flag de alerta para casos de resultados destoantes no equipamento
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // Only a non-empty abnormal flag is kept, and a later result's flag replaces an earlier
        // one for the same exam.
        if (flags != null && !flags.equals(""))
            exame_atual.put("flag_alerta", flags);
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {

        // Removing the code and order keys, not just reading them, leaves dados holding only
        // result values, rack_position and flag_alerta. That is the map handed to
        // atualizarDadosExame, and the caller's map is changed.
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);

        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);

        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        // Two statements are opened for atualizarDadosExame and closed together once it returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);

        Conexao.fecharStatement(st, st2);
    }
}
