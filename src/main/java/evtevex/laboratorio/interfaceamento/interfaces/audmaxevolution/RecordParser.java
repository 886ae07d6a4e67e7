/*
 * Turns ASTM records from the equipment into exam data. The map in exame_atual is shared by all
 * handlers. An order record saves any map still pending, then opens a new one keyed by the branch,
 * requisition and tube codes. Each result record looks up the exam and stores its value and flags
 * in that map. salvaExame sends the map to equip.atualizarDadosExame. While exame_atual is null,
 * result records are ignored until the next valid order record. Request records are answered
 * through equip.responderRequest.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmaxevolution;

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

/**
 * Classe para processar os dados recebidos em forma de records de equipamentos
 * que enviam seus dados no padrão ASTM para o aplicativo EVTEVEX.
 */

public class RecordParser extends ASTMRecordParser {

	public RecordParser(InterfaceListener interfaceListener) {
		super(interfaceListener);
	}

	@Override
	protected void trataOrderRecord(String record) throws Exception {
		if (exame_atual != null) {
			salvaExame(exame_atual);
		}
		exame_atual = new HashMap<String, Object>();
		Map<Integer, String> order_fields;
		order_fields = ASTMStandard.parseDefaultOrderRecord(record);

		exame_atual.put(ACTION_CODE,
				order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE,
				order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
		// Cod. Requisicao/Tubo.Rack.Pos
		String instSID = order_fields
				.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

		String req_codigo = order_fields
				.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		// Only the part before the first "^" is kept. If the field is empty, the code falls back
		// to the sample id inside the system SID.
		if (req_codigo != null && req_codigo.contains("^"))
			req_codigo = req_codigo.substring(0, req_codigo.indexOf("^"));

		if (req_codigo == null || req_codigo.equals("")) {
			req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
		}
		try {
			// A null or non-numeric code throws here. The exception is reported and exame_atual is
			// set to null, so the result records that follow are skipped.
			Long.parseLong(req_codigo);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append(
					"Resultados recebidos para requisição não existente ou não interfaceada: ")
					.append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return;
		}
		int qtde = ParametrosGerais.getDigitosTuboFilial() +
				ParametrosGerais.getDigitosTuboRequisicao() +
				ParametrosGerais.getDigitosTuboTubo();
		// The code is padded with zeros to the total tube length. With 2 branch, 6 requisition and
		// 2 tube digits, qtde is 10.
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);

		String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// Gives "R1-5" when both rack id and position exist, "R1" with only the id, the position
		// alone with only the position, and null with neither.
		exame_atual.put("rack_position",
				rack_id != null ? new StringBuilder(rack_id).append(
						rack_pos != null ? "-" + rack_pos
								: "").toString() : rack_pos);

		// For "0100012302" with 2/6/2 digits, the branch is "01", the tube is "02" and the
		// requisition is "000123".
		String fil_codigo = req_codigo.substring(0,
				ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(
				req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais
				.getDigitosTuboFilial(),
				req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

		Map<Integer, String> components;
		components = equip.parseOrderTestIDField(
				order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
		String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);
	}

	@Override
	protected void trataResultRecord(String record) throws SQLException {
		if (exame_atual == null)
			return;

		String exa = (String) exame_atual.get(EXA_CODIGO);
		String mco = (String) exame_atual.get(MCO_CODIGO);
		// Exam and material codes are present only when an earlier result of the same order
		// already filled the map. That data is saved before being overwritten. salvaExame removes
		// both codes, so the map is not saved twice here.
		if (!Funcoes.textoVazio(exa) && !Funcoes.textoVazio(mco)) {
			try {
				salvaExame(exame_atual);
			} catch (Exception e) {
				equip.fireExcecaoEncontrada(String.format(
						"Erro ao salvar exame %s|%s erro: %s", exa, mco,
						e.getMessage()));
			}
		}
		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);
		Map<Integer, String> result_fields = ASTMStandard
				.parseDefaultResultRecord(record);

		Map<Integer, String> components = equip.parseOrderTestIDField(
				result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
		String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);

		// The integration code and the LIS exam are found from the requisition parts plus the item
		// number in this result's test ID.
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo,
				rec_codigo, emi_alternativo);
		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo,
				req_codigo, rec_codigo, emi_alternativo);
		exame_atual.put(INT_CODIGO, int_codigo);

		// Respostas de consulta e exames reordenados são descartados,
		// para que os dados atuais não sejam salvos novamente
		if (action_code != null && action_code.equals("Q")) {
			exame_atual = null;
			return;
		} else if (report_type != null
				&& report_type.equals("X")) {
			exame_atual = null;
			return;
		}

		// When no exam matches, exame_atual is kept, so the order's later results are still tried.
		if (exame == null) {
			equip.fireExcecaoEncontrada(String.format(
					"Exame ou requisição não interfaceada: Req.: %s %s %s  Alt.: %s",
					fil_codigo, req_codigo, rec_codigo, emi_alternativo));
			return;
		}
		String exa_codigo = exame.getNomeExame();
		String mco_codigo = exame.getCodigoMaterial();
		exame_atual.put(EXA_CODIGO, exa_codigo);
		exame_atual.put(MCO_CODIGO, mco_codigo);

		// Apenas resultados com status "F" ou "R" são aceitos
		String result_status = result_fields
				.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		// A missing status is accepted like "F" or "R".
		if (result_status != null && !result_status.equals("F")
				&& !result_status.equals("R")) {
			exame_atual = null;
			return;
		}

		String resultado = result_fields
				.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

		if (!Funcoes.textoVazio(resultado) && resultado.contains("^")) {
			resultado = resultado.substring(0, resultado.indexOf("^"));
		}
		if (resultado == null) {
			resultado = "";
		}
		// Only final results swap dots for commas, so "12.5" becomes "12,5". With the two fixes
		// below, ".5" becomes "0,5" and "3." becomes "3,0".
		if ("F".equals(result_status)) {
			resultado = resultado.replaceAll("\\.", ",");
		}
		// Corrige resultados iniciados por virgula.
		if (resultado.startsWith(",")) {
			resultado = "0" + resultado;
		}
		// Corrige resultados terminados por virgula.
		if (resultado.endsWith(",")) {
			resultado = resultado + "0";
		}
		Statement st = Conexao.getStatement();
		int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
				exa_codigo, mco_codigo, rec_codigo);
		Conexao.fecharStatement(st);
		// A situation below 3 stores the value as the first result, otherwise as the repeat. Both
		// fields and the flag are removed first so that only this result's data stays in the map.
		String campo = (sit < 3) ? "resultado_quantitativo"
				: "repeticao_quantitativo";
		exame_atual.remove("resultado_quantitativo");
		exame_atual.remove("repeticao_quantitativo");
		exame_atual.remove("flag_alerta");
		exame_atual.put(campo, resultado);

		String flags = result_fields
				.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		if (flags != null && !flags.equals("")) {
			exame_atual.put("flag_alerta", flags);
		}
	}

	@Override
	protected void salvaExame(Map<String, Object> dados) throws Exception {
		String fil_codigo = (String) dados.get(FIL_CODIGO);
		String int_codigo = (String) dados.get(INT_CODIGO);
		String req_codigo = (String) dados.get(REQ_CODIGO);
		// The exam and material codes and the ASTM codes are removed. Every other key is passed on
		// to atualizarDadosExame, which gets two statements that are closed together afterwards.
		String exa_codigo = (String) dados.remove(EXA_CODIGO);
		String mco_codigo = (String) dados.remove(MCO_CODIGO);
		String rec_codigo = (String) dados.get(REC_CODIGO);
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,
				exa_codigo, mco_codigo, int_codigo, dados);
		Conexao.fecharStatement(st, st2);
	}

	@Override
	protected void trataRequestRecord(String record) throws Exception {
		// The starting and ending range ids and the test id of the request are passed unchanged to
		// the equipment so it can answer.
		Map<Integer, String> comps = ASTMStandard
				.parseDefaultRequestRecord(record);
		String starting_range = comps
				.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
		String ending_range = comps
				.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
		String test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
		equip.responderRequest(starting_range, ending_range, test_id);
	}
}
