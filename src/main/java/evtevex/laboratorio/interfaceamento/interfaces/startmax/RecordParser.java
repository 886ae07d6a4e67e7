/*
 * Turns ASTM records from the instrument into saved exam results, with the map exame_atual handed
 * from one handler to the next and returned each time. An order record saves any pending exam and
 * starts a new map holding the branch, request and tube split from the sample code, and it returns
 * null when that code is not numeric, so the later result and comment records of that order are
 * skipped. A result record finds the interface code and LIS exam, normalizes the value and saves
 * at once. A termination record saves whatever is left, and a comment record reports translated
 * instrument errors. Saving strips the identity keys from the map, so the result handler puts them
 * back afterwards.
 */
package evtevex.laboratorio.interfaceamento.interfaces.startmax;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    /**
     * Checked once, in the constructor. When the examerequisicao.exr_codigoapoiado column exists,
     * codes are mapped through BDUtil.getCodigoEvtevex before saving.
     */
    boolean exr_codigoapoiado = false;
    /**
     * Maps an ASTM abnormal-flag code to the text stored under flag_alerta; a code missing from
     * this map yields null.
     */
    private Map<String, String> flagsResultado = new HashMap<String, String>();
    public RecordParser() {
        flagsResultado.put("L", "Lower than the lower limit.");
        flagsResultado.put("H", "Higher than the higher limit.");
        flagsResultado.put("PL", "Lower then the panic range.");
        flagsResultado.put("PH", "Higher then the panic range.");

        exr_codigoapoiado = DBUtil.campoExiste(Conexao.getStatement(), "examerequisicao", "exr_codigoapoiado");
    }

    @Override
    protected Map<String, Object> trataHeaderRecord(String record, Map<String, Object> exame_atual) {
        // Header records carry nothing this parser uses, so the map passes through unchanged.
        return exame_atual;
    }

    @Override
    protected Map<String, Object> trataTerminationRecord(Map<String, Object> exame_atual) throws Exception {
        // Null means the current order was rejected, so there is nothing to save.
        if (exame_atual == null) {
            return exame_atual;
        }
        salvaExame(exame_atual);
        return exame_atual;
    }

    @Override
    protected Map<String, Object> trataOrderRecord(String record, Map<String, Object> exame_atual)
            throws Exception {
        // salvaExame removes INT_CODIGO, so this fires only when a result record stored the
        // interface code but returned before saving, e.g. for an unknown LIS exam or an empty
        // value.
        if (exame_atual != null && exame_atual.get(INT_CODIGO) != null) {
            salvaExame(exame_atual); // salva o exame anterior
        }

        // Each order gets a fresh map, so nothing from the previous sample carries over.
        exame_atual = new HashMap<String, Object>();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        // processando o identificador de sistema da amostra
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        // The system SID is split into components that supply the rack id, the rack position and a
        // fallback sample id.
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        // pega codigo e tubo
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        // A non-numeric or null code makes parseLong throw; the order is reported and null is
        // returned so its results are ignored.
        try {
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return exame_atual;
        }
        
        // qtde is the full label length; the code is padded to it so the fixed-width substrings
        // below line up.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Gives "rackId-pos", just the rack id when there is no position, or just the position
        // (possibly null) when there is no rack id.
        exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);

        // pega filial, tubo e requisicao
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        return exame_atual;
    }

    @Override
    protected Map<String, Object> trataResultRecord(String record, Map<String, Object> exame_atual)
            throws SQLException {
        if (exame_atual == null) {
            return exame_atual;
        }
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Results are ignored when the order's action code is Q or its report type is X.
        if (action_code != null && action_code.equals("Q")) {
            return exame_atual;
        }

        if (report_type != null && report_type.equals("X")) {
            return exame_atual;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        // The item number of the test-id field is the alternate exam code used in every lookup
        // below.
        Map<Integer, String> components = equip.parseOrderTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
        // Without all three identity parts nothing can be looked up, so the problem is reported
        // and the map is returned untouched.
        if (exame_atual.get(FIL_CODIGO) == null || exame_atual.get(REC_CODIGO) == null || exame_atual.get(REQ_CODIGO) == null) {
            equip.fireExcecaoEncontrada("Dados incompletos para exame com alternativo "
                    + emi_alternativo + " (" + String.valueOf(exame_atual.size()) + ")");
            return exame_atual;
        }

        String fil_codigo = exame_atual.get(FIL_CODIGO).toString();
        String rec_codigo = exame_atual.get(REC_CODIGO).toString();
        String req_codigo = exame_atual.get(REQ_CODIGO).toString();

        String int_codigo = localizarIntCodigo(emi_alternativo, fil_codigo, rec_codigo, req_codigo);

        // The descriptor is keyed by branch+request+tube; if it resolves to different padded
        // parts, those replace the parsed ones, and the lookup is retried only when the first
        // attempt failed.
        DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(fil_codigo + req_codigo + rec_codigo);
        if (dce != null) {
            String fil = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            String req = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            String rec = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());

            if (!fil.equalsIgnoreCase(fil_codigo) || !req.equalsIgnoreCase(req_codigo) || !rec.equalsIgnoreCase(rec_codigo)) {
                fil_codigo = fil;
                req_codigo = req;
                rec_codigo = rec;
                if (int_codigo == null) {
                    int_codigo = localizarIntCodigo(emi_alternativo, fil, rec, req);
                }
            }
        }

        if (int_codigo == null) {
            equip
                    .fireExcecaoEncontrada("Código do interfaceamento do exame " + emi_alternativo + " não encontrado para requisição "
                            + fil_codigo + " " + req_codigo + " " + rec_codigo + " não localizado.");
            return exame_atual;
        }

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        // Stored before the LIS check, so an early return below leaves the code in place for the
        // save done by the next order record.
        exame_atual.put(INT_CODIGO, int_codigo);

        if (exame == null) {
            equip
                    .fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo
                            + " " + req_codigo + " " + rec_codigo);
            return exame_atual;
        }
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
        String exa_codigo = exame.getNomeExame();
        String mco_codigo = exame.getCodigoMaterial();

        // The remapped codes change only the local variables used for messages and the status
        // lookup; the map keeps the parsed keys, and salvaExame remaps those itself.
        if (exr_codigoapoiado) {
            String[] exames = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_codigo, mco_codigo);
            if (exames != null && !Funcoes.textoVazio(exames[0])) {
                fil_codigo = exames[0];
                req_codigo = exames[1];
                rec_codigo = exames[2];
            }
        }
        // The port address is recorded only when the connection is a serial PortaCOM.
        if (equip.getPortaCOM() instanceof PortaCOM) {
            String porta = ((PortaCOM) equip.getPortaCOM()).getPortaAtual();
            exame_atual.put("enderecoPorta", porta);
        }

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        // Only statuses F, R, P and X are accepted; a missing status is let through.
        if (result_status != null
                && !(result_status.equals("F") || result_status.equals("R") || result_status.equals("P") || result_status.equals("X"))) {
            equip
                    .fireExcecaoEncontrada(String.format("Resultado anormal desconsiderado exame %s Resultado %s %s %s %s ", emi_alternativo,
                            resultado, fil_codigo, req_codigo, rec_codigo));
            return exame_atual;
        }
        if (Funcoes.textoVazio(resultado)) {
            equip
                    .fireExcecaoEncontrada(String.format("Resultado vazio desconsiderado exame %s %s %s %s ", emi_alternativo,
                            fil_codigo, req_codigo, rec_codigo));
            return exame_atual;
        }
        // Bare decimals are completed before rounding: ".5" becomes "0.5" and "5." becomes "5.0".
        if(resultado.startsWith(".")){
        	resultado = "0"+resultado;
        }
        if(resultado.endsWith(".")){
        	resultado = resultado+"0";
        }
        resultado = equip.arrendondaValor(resultado, fil_codigo, exa_codigo, mco_codigo, int_codigo);
        // Both branches turn every dot into a comma, so "0.5" is stored as "0,5" whatever the
        // status.
        if ("F".equals(result_status)
                || "P".equals(result_status)
                || "X".equals(result_status)) {
            resultado = resultado.replaceAll("\\.", ",");
        } else {
            resultado = resultado.replaceAll("\\.", ",");
        }
        // The statement is closed in finally even when the status lookup throws.
        Statement st = Conexao.getStatement();
        int sit;
        try {
            sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        } finally {
            Conexao.fecharStatement(st);
        }
        // An exam status below 3 stores the value as the first result, otherwise as a repeat;
        // StartMax shows these two keys as columns.
        String campo = sit < 3 ? "resultado_quantitativo"
                : "repeticao_quantitativo";
        exame_atual.put(campo, resultado);
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // The map is reused for every result of the order, so a flag left by an earlier result is
        // cleared first.
        exame_atual.remove("flag_alerta");
        // Empty or "N" means no flag.
        if (flags != null && !flags.equals("") && !flags.equals("N")) {
            exame_atual.put("flag_alerta", flagsResultado.get(flags));
        }

        // The identity keys are read before saving because salvaExame removes them; they are put
        // back on success and on failure so later results of the same order can reuse them, and
        // the value key is dropped after a successful save so it is not saved again. A failed save
        // is shown to the user and parsing continues.
        if (exame_atual != null) {
            String filial = (String) exame_atual.get(FIL_CODIGO);
            String requisicao = (String) exame_atual.get(REQ_CODIGO);
            String tubo = (String) exame_atual.get(REC_CODIGO);
            try {
                salvaExame(exame_atual);
                exame_atual.put(FIL_CODIGO, filial);
                exame_atual.put(REQ_CODIGO, requisicao);
                exame_atual.put(REC_CODIGO, tubo);
                exame_atual.remove(campo);
            } catch (Exception e) {
                exame_atual.put(FIL_CODIGO, filial);
                exame_atual.put(REQ_CODIGO, requisicao);
                exame_atual.put(REC_CODIGO, tubo);
                StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
                msg.append("\n").append("Erro ao receber resultado ");
                msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo);
                msg.append("\n").append(record);
                ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
            }
        }

        return exame_atual;
    }

    @Override
    protected synchronized void salvaExame(Map<String, Object> dados) throws Exception {
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        if (exr_codigoapoiado) {
            String[] codigoEvtevex = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_codigo, mco_codigo);
            if (codigoEvtevex != null && !Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1]) && !Funcoes.textoVazio(codigoEvtevex[2])) {
                fil_codigo = codigoEvtevex[0];
                req_codigo = codigoEvtevex[1];
                rec_codigo = codigoEvtevex[2];
            }
        }

        salvaExame(dados, fil_codigo, req_codigo, rec_codigo, int_codigo, exa_codigo, mco_codigo);
    }

    /**
     * Opens two statements for the update, passes flag_alerta as a one-element list (or an empty
     * one) and closes both statements once the update returns.
     */
    private synchronized void salvaExame(Map<String, Object> dados, String fil_codigo, String req_codigo, String rec_codigo,
            String int_codigo, String exa_codigo, String mco_codigo) throws Exception {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        List<String> flag = new ArrayList<String>();
        if (!Funcoes.objectIsNull(dados.get("flag_alerta"))) {
            flag.add(dados.get("flag_alerta").toString());
        }
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flag);

        Conexao.fecharStatement(st, st2);
    }

    /**
     * The equipment lookup is tried first; the BDUtil alternate-code lookup is the fallback.
     */
    private synchronized String localizarIntCodigo(String emi_alternativo, String fil_codigo, String rec_codigo, String req_codigo)
            throws SQLException {
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

        if (int_codigo == null) {
            int_codigo = BDUtil.getInterfaceExameAlternativo(fil_codigo, req_codigo, rec_codigo, emi_alternativo, true);
        }
        return int_codigo;
    }

    /**
     * Holds this parser's lock while a record is dispatched, so the handling of one record does
     * not interleave with another.
     */
    @Override
    public synchronized Map<String, Object> recordFound(String record, Map<String, Object> exame_atual) throws Exception {
        return super.recordFound(record, exame_atual);
    }

    @Override
    protected Map<String, Object> trataCommentRecord(String record, Map<String, Object> exame_atual) {
        if (exame_atual == null) {
            return exame_atual;
        }
        Map<Integer, String> comment_fields = ASTMStandard.parseDefaultCommentRecord(record);
        String type = comment_fields.get(ASTMStandard.COMMENT_FIELD_TYPE);
        String exception = comment_fields.get(ASTMStandard.COMMENT_FIELD_TEXT);
        if (type != null && type.equals("I")) {
            String[] erros = exception.split(",");
            for (String erro : erros) {
                String erro_traduzido = equip.getErroTraduzido(erro);
                if (erro_traduzido != null) {
                    String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
                    String req_codigo = (String) exame_atual.get(REQ_CODIGO);
                    String exame = exa_codigo != null ? new StringBuilder(" (").append(exa_codigo).append(") ").toString() : "";
                    StringBuilder buf = new StringBuilder("");
                    if (!Funcoes.textoVazio(req_codigo)) {
                        buf.append(req_codigo);
                    }
                    buf.append(exame).append(" - ");
                    buf.append(erro_traduzido);
                    equip.fireExcecaoEncontrada(buf.toString());
                }
            }
        }
        return exame_atual;
    }

}
