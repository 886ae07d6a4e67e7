/*
 * Turns the instrument's ASTM order and result records into exam maps and saves them through
 * equip. An order record saves any map still open, starts a new exame_atual and resolves the
 * branch, request and tube codes from the sample id. The result records that follow add the
 * measurement to that map. salvaExame removes the working keys, converts the flag and persists the
 * rest. A result that arrives with no open map is ignored, so each order must come before its
 * results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immage800;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    @Override
    protected void trataOrderRecord(String record) throws Exception {
        // Whatever map is still open from the previous order is passed to salvaExame before it is
        // replaced.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        // Component 1 of the sample id is used as the request code. The label descriptor is looked
        // up from this raw value, before any fallback or cleanup.
        String req_codigo = sys_sample_id.get(1);//requisicao
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);

        // When component 1 is empty, the code falls back to the component at ORDER_SYS_SAMPLE_ID.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        // Caret separators are stripped so that the numeric check below sees only the code.
        if ((!Funcoes.textoVazio(req_codigo)) && (req_codigo.contains("^"))) {
            req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
        }

        // Only whether the parse succeeds matters. A non-numeric or null code is reported and
        // exame_atual is cleared, so trataResultRecord drops every result under this order.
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

        // The code is padded with zeros to the full label length, which is the branch, request and
        // tube digit counts added together, so the fixed-position split below works.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

        // "R12" and "3" give "R12-3". With no position the rack id is used alone, and with no rack
        // id the position (or null) is used.
        exame_atual.put("rack_position", ((rack_id != null) ? new StringBuilder(rack_id).append((rack_pos != null) ? "-" + rack_pos : "").toString() : rack_pos));

        // With 2, 6 and 2 digits, "0100012301" splits into branch "01", tube "01" and request
        // "000123".
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

        /** etiquetas diferentes do padrão: filial, requisicao e tubo vêm do descritor da etiqueta */
        if (etiqueta != null) {
            // When the label has a descriptor, its branch, request and tube replace the positional
            // split, each padded to its own width.
            fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }

        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // This map is null when no order has arrived yet or the order was rejected above.
        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Results under an order with action code "Q" or report type "X" are skipped entirely.
        if ((action_code != null && action_code.equals("Q"))
                || (report_type != null && report_type.equals("X"))) {
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        // Only the statuses "F" and "R" get through; a record with no status also passes this
        // check.
        if (result_status != null && !(result_status.equals("F") || result_status.equals("R"))) {
            return;
        }

        // A flagged result still held from the previous record is saved before this one
        // replaces it.
        if (exame_atual.containsKey("flag_alerta")) {
            try {
                salvaExame(exame_atual);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nErro ao salvar resultado\n" + record, e.getStackTrace());
            }
        }

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // converte o separador decimal "." do resultado final para ","
        
        if (result_status.equals("F")) {
            resultado = resultado.replaceAll("\\.", ",");
        }
        
        // With status "F", ".5" becomes ",5" and then "0,5", "12." becomes "12,0", and a trailing
        // caret is dropped.
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }
        if (resultado.endsWith("^")) {
            resultado = resultado.substring(0, resultado.length() - 1);
        }

        // The item number in the test id is the instrument's exam code. getIntCodigo maps it to
        // the interface code for this request.
        Map<Integer, String> components = equip.parseOrderTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        // Here exame_atual stays open. In the missing-exam case below it is cleared, so later
        // results for that order are skipped.
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface "
                    + "para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado "
                    + "para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        String exa_codigo2 = exame.getNomeExame();
        String mco_codigo2 = exame.getCodigoMaterial();
        exame_atual.put(EXA_CODIGO, exa_codigo2);
        exame_atual.put(MCO_CODIGO, mco_codigo2);
        Statement st = Conexao.getStatement();
        // The exam's situation picks the target column: below 3 the value goes to
        // resultado_quantitativo, otherwise to repeticao_quantitativo (for example, situation 3
        // means a repetition). The other key is removed, so the map holds only one of the two.
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo2, mco_codigo2, rec_codigo);
        Conexao.fecharStatement(st);
        String campo = (sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo");
        exame_atual.remove(sit < 3 ? "repeticao_quantitativo" : "resultado_quantitativo");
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

        // A flagged result is held in exame_atual and saved when the next order or result
        // arrives. An unflagged one is saved immediately.
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        } else {
            // Save errors are shown through ErrorLogger rather than thrown, so parsing goes on;
            // String.valueOf keeps a null exception message from breaking the builder.
            try {
                salvaExame(exame_atual);
            } catch (Exception e) {
                StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
                msg.append("\n").append("Erro ao salvar resultado ");
                msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo).append(" ").append(exame.getNomeExame());
                msg.append("\n").append(record);
                ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
            }
        }
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        Statement st, st2;
        // The exam code, material and flag are removed from the map rather than read, so only the
        // remaining keys reach atualizarDadosExame as data, next to the explicit codes.
        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String int_codigo = (String) dados.get(INT_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);

        String flag = (String) dados.remove("flag_alerta");
        List<String> flags = null;
        // An empty flag or "N" gives a null list, "L" gives ["Baixo"] and "H" gives ["Alto"]. Any
        // other code gives an empty, non-null list.
        if (!Funcoes.textoVazio(flag) && !flag.equalsIgnoreCase("N")) {
            flags = new ArrayList<String>();
            if(flag.equalsIgnoreCase("L")) {
                flags.add("Baixo");
            } else if(flag.equalsIgnoreCase("H")) {
                flags.add("Alto");
            }
        }
        // The order-level codes are removed as well, so they are not passed on as exam data.
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        // Two separate statements are handed to atualizarDadosExame and closed together after it
        // returns.
        st = Conexao.getStatement();
        st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags);
        Conexao.fecharStatement(st, st2);       
    }
}
