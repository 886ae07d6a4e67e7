/*
 * Turns ASTM records received from an instrument into saved exam results. recordFound strips each
 * record's first and last character, reads its type and dispatches it. A header clears state, and
 * an order record opens a new exam map in exame_atual after saving any open one. A result record
 * adds the value and flags, and a patient or termination record saves and closes the open exam.
 * Because exame_atual is the only state carried between records, results and comments that arrive
 * with no open order are dropped. Database access and error reporting go through the
 * InterfaceASTMListener.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class ASTMRecordParser {
    /**
     * Keys for the codes held in exame_atual. salvaExame removes these six keys, plus the action
     * code and report type, before passing the map on, so only result data such as values, flags
     * and rack position is left.
     */
    protected static String FIL_CODIGO = "fil_codigo";
    protected static String INT_CODIGO = "int_codigo";
    protected static String REQ_CODIGO = "req_codigo";
    protected static String REC_CODIGO = "rec_codigo";
    protected static String EXA_CODIGO = "exa_codigo";
    protected static String MCO_CODIGO = "mco_codigo";

    protected static String ACTION_CODE = "action_code";
    protected static String REPORT_TYPE = "report_type";
    protected static String EXA_ALTERNATIVO = "analyte_code";

    public static final String ENDERECO_PORTA = "enderecoPorta";
    /**
     * Exam being built from an order record until the next order, patient or termination record
     * saves it. It is null when no order is open or when the open order was rejected.
     */
    protected Map<String, Object> exame_atual = null;
    protected InterfaceASTMListener equip;

    public ASTMRecordParser(InterfaceASTMListener equip) {
        this.equip = equip;
    }

    /**
     * With this constructor, setInterfaceASTMListener must be called before any record arrives,
     * because nearly every handler calls into equip.
     */
    public ASTMRecordParser() {
    }

    public void setInterfaceASTMListener(InterfaceASTMListener equip) {
        this.equip = equip;
    }

    public void recordFound(String record) throws Exception {
        // elimina caracteres especiais no inicio e fim da linha
        record = record.substring(1, record.length() - 1);
        // A null or unrecognised record type is ignored.
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);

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

    protected void trataTerminationRecord() throws Exception {
        // A termination record with no open exam does nothing. Otherwise the open exam is saved
        // and cleared, so no later result can attach to it.
        if (exame_atual == null) {
            return;
        }

        salvaExame(exame_atual);
        exame_atual = null;
    }

    protected void trataCommentRecord(String record) {
        if (exame_atual == null) {
            return;
        }

        Map<Integer, String> comment_fields = ASTMStandard.parseDefaultCommentRecord(record);
        String type = comment_fields.get(ASTMStandard.COMMENT_FIELD_TYPE);
        String exception = comment_fields.get(ASTMStandard.COMMENT_FIELD_TEXT);

        // Only comments of type "I" are reported, and only when the listener has a translation for
        // the text. With requisition "000123" and exam "ABC", the message starts "000123 (ABC)  -
        // " followed by the translation.
        if ((type != null) && type.equals("I")) {
            String erro_traduzido = equip.getErroTraduzido(exception);
            if (erro_traduzido != null) {
                String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
                String req_codigo = (String) exame_atual.get(REQ_CODIGO);
                String exame = (exa_codigo != null) ? " (" + exa_codigo
                        + ") " : "";

                equip.fireExcecaoEncontrada(req_codigo + exame + " - "
                        + erro_traduzido);
            }
        }
    }

    protected void trataResultRecord(String record) throws SQLException {
        if (exame_atual == null) {
            return;
        }

        // The action code and report type were stored by the order record. Action "Q" or report
        // type "X" discards the whole open exam, not just this result, so later results of that
        // order are ignored as well.
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        if (action_code != null) {
            if (action_code.equals("Q")) {
                // ignora resultados de controle
                exame_atual = null;

                return;
            }
        }

        if (report_type != null) {
            if (report_type.equals("X")) {
                // ignora resultados de controle
                exame_atual = null;

                return;
            }
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        // A missing status is accepted. Any status other than "F" or "R" discards the open exam.
        if (result_status != null) {
            if (!result_status.equals("F")
                    && !result_status.equals("R")) {
                // ignora resultados que nao sao finais nem de reanalise
                exame_atual = null;

                return;
            }
        }

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        // Only final results have "." turned into ",". The two steps below then turn ".5" into
        // "0,5" and "12." into "12,0".
        if (result_status != null && result_status.equals("F")) {
            resultado = resultado.replaceAll("\\.", ",");
        }

        // With status "R", a value such as ".5" keeps its dot and passes both steps unchanged.
        // With status "F", it becomes ",5" and then "0,5".
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }

        if (resultado.endsWith(",")) {
            resultado += "0";
        }

        Statement st = Conexao.getStatement();
        // The exam's current situation decides where the value goes. For example, situation 2
        // stores it under resultado_quantitativo, while situation 3 or higher stores it under
        // repeticao_quantitativo. The statement is closed right after the lookup.
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo,
                req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);

        String campo = (sit < 3) ? "resultado_quantitativo"
                : "repeticao_quantitativo";

        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // The previous flag is removed first so that a result without flags does not keep the
        // flags of an earlier result for the same order. An empty flags field stores nothing.
        exame_atual.remove("flag_alerta");
        if ((flags != null) && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }
    }

    protected void trataRequestRecord(String record) throws Exception {
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
        String starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        String ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        String test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);

        // Request records neither read nor change exame_atual. The listener answers using the
        // range and test id.
        equip.responderRequest(starting_range, ending_range, test_id);
    }

    protected void trataOrderRecord(String record) throws Exception {
        // A new order closes the previous one, so its data is saved before the map is replaced.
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

        // The label descriptor is taken from the raw sample id, before the fallback and the "^"
        // removal below. When a descriptor is found, its branch, requisition and tube later
        // replace the codes cut from the id.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);

        // When the sample id is empty, the sample id parsed from the instrument's system id field
        // is used instead. Any "^" is then stripped out.
        if ((req_codigo == null) || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        
        if(!Funcoes.textoVazio(req_codigo) &&
                req_codigo.contains("^")) {
            req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
        }

        try {
            // The id must parse as a long. Otherwise, including when it is null, the order is
            // reported as an unknown requisition and the open exam is discarded.
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);

            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        int qtde = ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();

        // The id is brought to the total digit count and then cut. The first getDigitosTuboFilial
        // characters are the branch, the last getDigitosTuboTubo characters are the tube, and the
        // middle is the requisition. With counts 2, 6 and 2, the id "0012345645" gives branch
        // "00", requisition "123456" and tube "45".
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

        // A rack id "R1" with position "7" gives "R1-7". Without a rack id, only the position is
        // stored, which may be null.
        exame_atual.put("rack_position", (rack_id != null)
                ? rack_id + ((rack_pos != null) ? "-" + rack_pos : "")
                : rack_pos);

        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),
                req_codigo.length()
                        - ParametrosGerais.getDigitosTuboTubo());

        Map<Integer, String> components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        // The test item number from the order's test id field is the alternative exam code used by
        // both lookups below.
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

        if (etiqueta != null) {
            fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }

        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo,
                rec_codigo, emi_alternativo);

        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        // When no interface code is found, the error is reported but the exam stays open with its
        // codes and no exam or material code. Its later results are therefore still collected and
        // passed to salvaExame.
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo
                    + " não encontrado na interface para requisição "
                    + fil_codigo + " " + req_codigo + " " + rec_codigo);

            return;
        }

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo,
                req_codigo, rec_codigo, emi_alternativo);

        // A missing LIS exam, unlike a missing interface code, discards the open exam.
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo
                    + " não encontrado para requisição "
                    + fil_codigo + " " + req_codigo + " " + rec_codigo);

            exame_atual = null;

            return;
        }


        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    protected void trataPatientRecord(String record) throws Exception {
        // salva o ultimo exame do paciente anterior
        if (exame_atual != null) {
            salvaExame(exame_atual);
            exame_atual = null;
        }
    }

    /**
     * A header starts a new message and drops any unsaved exam without saving it.
     */
    protected void trataHeaderRecord(String record) {
        exame_atual = null;
    }

    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // The listener receives the code values separately, along with two new statements that are
        // closed after the update.
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,
                exa_codigo, mco_codigo, int_codigo, dados);

        Conexao.fecharStatement(st, st2);
    }
}
