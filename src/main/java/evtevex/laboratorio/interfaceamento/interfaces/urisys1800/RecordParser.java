/*
 * Turns the ASTM records sent by a urine analyser into result maps and saves them against the
 * lab's requests. recordFound sends manufacturer records to trataManufacturerRecord and every
 * other record to the base parser. trataOrderRecord first saves the exam still in progress, then
 * builds a new exame_atual map keyed by branch, request, tube, LIS and exam codes. Result records
 * add one translated field and value to that map, and comment records add flag lines to it. The
 * methods share exame_atual, lastField and flagsSalva, so an order record must come before its own
 * result and comment records.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys1800;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    /**
     * Maps the instrument's test codes to local field names. A code that is not in this map turns
     * into a null key in exame_atual.
     */
    protected Map<String, String> campos = new HashMap<String, String>();
    /**
     * Maps single flag codes to the descriptions that trataCommentRecord writes under
     * "flag_alerta".
     */
    private Map<String, String> flags = new HashMap<String, String>();
    /**
     * Holds the last translated field set by a result record, so that later comment flags are tied
     * to it. salvaExame clears it.
     */
    protected String lastField = "";
    private static final String SEDIMENT_RESULT_RECORD = "SD";
    private static final String RAW_RESULT_RECORD = "RR";
    /**
     * Holds the flags already stored for the current exam, loaded in trataOrderRecord. While it is
     * null, comment records add no flags.
     */
    private List<String> flagsSalva = null;
    protected boolean envioMontandoRack = false;
    /**
     * Chooses which half of an "a^b" result value is kept: the second if true, otherwise the
     * first.
     */
    private boolean importarResultadoQualitativo = false;

    public RecordParser(InterfaceASTMListener equip, boolean enviarMontandoRack, boolean importarResultadoQualitativo) {
        super(equip);
        flags.put("*", "Anormal");
        flags.put("S", "Sieve");
        flags.put("!", "Resultado editado");
        flags.put("#", "Modificado referência");
        flags.put("T", "Erro na tira de teste. Nenhum resultado gerado. Campo de resultado vazio");
        flags.put("C", "Calibração expirada");

        campos.put("SG", "DEN");
        campos.put("pH", "p.H");
        campos.put("LEU", "LEU");
        campos.put("NIT", "NIT");
        campos.put("PRO", "PRO");
        campos.put("GLU", "GLI");
        campos.put("KET", "CET");
        campos.put("UBG", "UBG");
        campos.put("BIL", "BIL");
        campos.put("ERY", "ERY");
        campos.put("COL", "COL");
        campos.put("CLA", "ASP");
        this.envioMontandoRack = enviarMontandoRack;
        this.importarResultadoQualitativo = importarResultadoQualitativo;
    }

    @Override
    protected void trataResultRecord(String record)
            throws SQLException {
        // Results that come before any order, or after an order that was rejected, are dropped.
        if (exame_atual == null) {
            return;
        }
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        //Calibração: ignora a requisição calibração
        if (action_code != null && action_code.equals("Q")) {
            // Clearing the current exam also makes the next order record skip saving it, and it
            // drops the following result and comment records.
            exame_atual = null;
            return;
        }

        // Ignora também o record de scrap (resultado descartado)
        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }
        // Field 3 holds the test identifier and field 4 holds the value.
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        String campoUrina = result_fields.get(3);
        String resultado = result_fields.get(4);
        // Only a split into exactly two parts is unwrapped. For example, "1^GLU" becomes "GLU" and
        // then "GLI".
        if (campoUrina.contains("^")) {
            String[] tmp = campoUrina.split("\\^");
            if (null != tmp && tmp.length == 2) {
                campoUrina = tmp[1];
            }
        }
        campoUrina = campos.get(campoUrina);
        // Results shaped like "a^b" keep one half, as chosen by importarResultadoQualitativo.
        // Other caret counts are kept whole.
        if (resultado.contains("^")) {
            String[] tmp = resultado.split("\\^");
            if (null != tmp && tmp.length == 2) {

                if (importarResultadoQualitativo) {
                    resultado = tmp[1];

                } else {

                    resultado = tmp[0];
                }
            }
        }
        // Turns the decimal point into a comma and pads bare edges. For example, ".5" becomes ",5"
        // and then "0,5", and "5." becomes "5,0".
        resultado = resultado.replaceAll("\\.", ",");
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }

        if (resultado.length() >= 1 && resultado.charAt(resultado.length() - 1) == ',') {
            resultado += "0";
        }
        exame_atual.put(campoUrina, resultado);
        // Remembered so that the comment record that follows this result can tie its flags to this
        // field.
        lastField = campoUrina;
    }

    @Override
    protected void trataCommentRecord(String record) {
        if (exame_atual == null) {
            return;
        }
        // Comment text may hold several flag codes joined by carets.
        Map<Integer, String> comment_fields = ASTMStandard.parseDefaultCommentRecord(record);
        String type = comment_fields.get(ASTMStandard.COMMENT_FIELD_TYPE);
        String exception = comment_fields.get(ASTMStandard.COMMENT_FIELD_TEXT);
        if (!Funcoes.textoVazio(exception)) {
            StringBuilder flag = new StringBuilder();
            String[] flags = null;

            if (exception.contains("^")) {
                // Carets become spaces before the split, so spaces also separate tokens. For
                // example, "*^S" gives "*" and "S".
                flags = exception.replaceAll("\\^", " ").split(" ");
            } else {

                flags = new String[]{exception};
            }

            // Flags attach only after a result record in this order has set lastField.
            if (!Funcoes.textoVazio(lastField) && flags != null) {
                // Flag text already stored is kept and the new lines are added after it.
                if (exame_atual.containsKey("flag_alerta")) {
                    flag.append((String) exame_atual.get("flag_alerta"));
                }
                for (String str : flags) {
                    // Only known codes are written, and a code is skipped when flagsSalva already
                    // has the same "field: description" line. For example, lastField "GLI" with
                    // "*" adds "GLI: Anormal" followed by a line break.
                    if (this.flags.containsKey(str) && flagsSalva != null) {
                        if (!flagsSalva.contains(lastField + ": " + this.flags.get(str))) {
                            flag.append(lastField).append(": ").append(this.flags.get(str)).append("\n");
                        }
                    }
                }
                if (!Funcoes.textoVazio(flag.toString())) {
                    exame_atual.put("flag_alerta", flag.toString());
                }
            }
        }
        // A type "I" comment is passed through the equipment's error translation. An exception is
        // raised only when a translation exists, and the message names the request and, if
        // present, the exam code.
        if (type != null) {
            if (type.equals("I")) {
                String erro_traduzido = equip.getErroTraduzido(exception);
                if (erro_traduzido != null) {
                    String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
                    String req_codigo = (String) exame_atual.get(REQ_CODIGO);
                    String exame =
                            (exa_codigo != null ? (" (" + exa_codigo + ") ") : "");
                    equip.fireExcecaoEncontrada(req_codigo + exame + " - "
                            + erro_traduzido);
                }
            }
        }

    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // Identifier and control keys are removed, so only field results and other extra keys such
        // as rack_position stay in dados for the equipment update.
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
        // The flag text is split back into one entry per line, matching the lines built by the
        // comment and manufacturer handlers.
        String flags = (String) dados.remove("flag_alerta");
        List<String> flag = new ArrayList<>();
        if (flags != null) {
            for (String s : flags.split("\n")) {
                flag.add(s);
            }
        }

        // Clears lastField so that the next order's comments are not tied to this order's last
        // field.
        lastField = "";
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        // Every exam that BDUtil returns for this request and tube gets the same results and
        // flags.
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
        for (BDExame exame : exames) {
            equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(),
                    exame.getMaterial(), int_codigo, dados, flag);
        }

        Conexao.fecharStatement(st, st2);
    }

    @Override
    protected void trataOrderRecord(String record)
            throws Exception {
        // The exam being built is saved only when the next order arrives, just before it is
        // replaced.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        // The new map is created before any checks. Each rejection below sets it back to null, so
        // later records of a rejected order are ignored.
        exame_atual = new HashMap<>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        //Se o sample ID estiver nulo ou vazio, recupera o SID do sistema
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // When the sample ID is empty, the instrument's system SID, parsed by the equipment, is
        // used instead.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        //Outro formato de ID
        try {
            // A non-numeric or null ID throws here and rejects the order.
            Long.parseLong(req_codigo);

        } catch (Exception ex) {
            // não é número, não formata o número se o ID vier em outro formato, seta o exame atual como null
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // The ID is padded to the combined branch, request and tube digit count so that the
        // substrings below line up.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        // Stored as "rack-position", or as only the rack or only the position when just one is
        // present. It ends up in the data passed on by salvaExame.
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        exame_atual.put("rack_position", (rack_id != null ? (rack_id + (rack_pos != null ? "-" + rack_pos : "")) : rack_pos));

        // With 2, 6 and 2 digits, "0112345603" splits into branch "01", request "123456" and tube
        // "03".
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length()
                - ParametrosGerais.getDigitosTuboTubo());
        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        // The LIS code is looked up by the alternative exam code "URI".
        String emi_alternativo = "URI";
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame "
                    + emi_alternativo + " não encontrado para requisição "
                    + fil_codigo + " " + req_codigo + " " + rec_codigo
                    + " amostra não interfaciada ou já exportada");
            exame_atual = null;
            return;
        }
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        //preenchendo dados no exame
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame "
                    + emi_alternativo + " não encontrado para requisição "
                    + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        } else {
            exame_atual.put(EXA_CODIGO, exame.getNomeExame());
            exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
        }
        Exame ex = new Exame(fil_codigo, int_codigo, req_codigo,
                exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo, rec_codigo);

        // These flags let trataCommentRecord skip flags already saved for this exam.
        flagsSalva = ex.getFlags();

    }

    @Override
    public void recordFound(String record) throws Exception {
        // The first and last characters are stripped only to read the record type. The whole
        // record is passed on.
        String rec = record.substring(1, record.length() - 1);
        String record_type = ASTMStandard.getRecordTypeIdentifier(rec);
        if (record_type != null) {
            // Manufacturer records are handled here. All other types go to the base parser.
            if (record_type.equals(ASTMStandard.RECORD_TYPE_MANUFACTURER)) {
                trataManufacturerRecord(record);
                return;
            }
        }
        super.recordFound(record);
    }

    protected void trataManufacturerRecord(String record) {
        // Manufacturer records are ignored when no order is being built.
        if (exame_atual == null) {
            return;
        }
        Map<Integer, String> comment_fields = ASTMStandard.parseDefaultManufacturerRecord(record);
        String sequence = comment_fields.get(ASTMStandard.MANUFACTURER_FIELD_SEQUENCE);
        String type = comment_fields.get(ASTMStandard.MANUFACTURER_FIELD_RECORD_SUB_ID);
        String rawTestCode = comment_fields.get(ASTMStandard.MANUFACTURER_FIELD_RAW_OR_TEST_CODE);
        String result = comment_fields.get(ASTMStandard.MANUFACTURER_FIELD_RESULT_VALUE);

        StringBuilder flag = new StringBuilder();
        // The sequence is parsed before the type is checked, so a sequence that is not numeric
        // throws even for sediment records.
        int seq = Integer.parseInt(sequence);
        if (exame_atual.containsKey("flag_alerta")) {
            flag.append((String) exame_atual.get("flag_alerta"));
        }
        // Sediment results are added as "code = value" lines to the flag text. salvaExame later
        // splits this text into flag entries.
        if (type.equals(SEDIMENT_RESULT_RECORD)) {
            flag.append(rawTestCode).append(" = ").append(result).append("\n");
            exame_atual.put("flag_alerta", flag.toString());

        } else if (type.equals(RAW_RESULT_RECORD)) {
            if (seq < 16) {

            }
        }
    }

}
