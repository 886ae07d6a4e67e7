/*
 * Turns the analyzer's ASTM order and result records into exam data stored through the shared
 * equipment object (equip). An order record opens a new exame_atual map, holding the branch,
 * request and tube codes taken from the sample barcode. Each following result record adds the
 * exam, the value and the flags to that map and saves it. Clearing exame_atual to null makes the
 * parser ignore every later result until the next order record.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasc111;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    @Override
	protected void trataOrderRecord(String record) throws Exception {

        if(exame_atual != null) {
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap<String, Object>();
        
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

		exame_atual.put(ACTION_CODE,  order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE,  order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);

        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // A blank sample ID field falls back to the sample ID carried in the instrument's system
        // SID field.
        if(req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        // Only numeric codes pass. Long.parseLong also throws on null, so a missing code is
        // reported too, and exame_atual is cleared so this order's results are skipped.
        try {
            Long.parseLong(req_codigo);
        } catch(Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // qtde is the full barcode length, branch digits plus request digits plus tube digits. For
        // example, 2 + 6 + 2 gives 10.
        int qtde = ParametrosGerais.getDigitosTuboFilial() +
                   ParametrosGerais.getDigitosTuboRequisicao() +
                   ParametrosGerais.getDigitosTuboTubo();

        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id  = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // This becomes "rack-pos" when both parts are present, the rack ID alone when the position
        // is missing, or the position (possibly null) when the rack ID is missing.
        exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);

        // The padded code is split by the configured digit counts. With 2/6/2 digits, "0100123401"
        // gives branch "01", tube "01" (the last digits) and request "001234" (the middle).
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo        = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
	}

    @Override
	protected void trataResultRecord(String record) throws SQLException {

        if(exame_atual == null) return;

        String action_code = (String)exame_atual.get(ACTION_CODE);
        String report_type = (String)exame_atual.get(REPORT_TYPE);

        // Controle de qualidade
        if(action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }
        if(report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }


        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

		// Aceita apenas resultados finais ou repetidos
		if (result_status != null) {
			if (!result_status.equals("F") && !result_status.equals("R")) {
                exame_atual = null;
				return;
			}
		}
        String fil_codigo = (String)exame_atual.get(FIL_CODIGO);
        String req_codigo = (String)exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String)exame_atual.get(REC_CODIGO);

		Map<Integer, String> components = equip.parseOrderTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));

		// The test's item number is the instrument-side exam code used to find the interface and
		// LIS exam.
		String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

        Statement st = Conexao.getStatement();
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
        
        // The map is kept here, so a later result of the same order can still be saved.
        if(exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            Conexao.fecharStatement(st);
            return;
        }

        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

        String exa_codigo = (String)exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String)exame_atual.get(MCO_CODIGO);

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        if(resultado == null) {
            resultado = "";
        }
        // The decimal point becomes a comma and bare ends get a zero, so ".5" becomes "0,5" and
        // "12." becomes "12,0".
        resultado = resultado.replaceAll("\\.", ",");
        if(resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (!resultado.isEmpty() && resultado.charAt(resultado.length() - 1) == ',') {
            resultado = resultado + "0";
        }

        // A situation below 3 stores the value as the first result, otherwise as the repeat. The
        // statement is closed only after this lookup because it is the last use.
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);
        String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";

        // exame_atual is reused across the results of one order, so both fields are removed first.
        // This leaves only the current value to be saved.
        exame_atual.remove("resultado_quantitativo");
        exame_atual.remove("repeticao_quantitativo");
        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

        // Flags are removed when empty so a previous result's flags are not saved with this one.
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
		} else {
            exame_atual.remove("flag_alerta");
        }

        // Save failures are printed and not rethrown, so processing continues with the next
        // record.
        try {
            salvaExame(exame_atual);
        } catch(Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        String fil_codigo = (String)dados.get(FIL_CODIGO);
        String int_codigo = (String)dados.get(INT_CODIGO);
        String req_codigo = (String)dados.get(REQ_CODIGO);
        String exa_codigo = (String)dados.get(EXA_CODIGO);
        String mco_codigo = (String)dados.get(MCO_CODIGO);
        String rec_codigo = (String)dados.get(REC_CODIGO);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);

        Conexao.fecharStatement(st, st2);
    }
}
