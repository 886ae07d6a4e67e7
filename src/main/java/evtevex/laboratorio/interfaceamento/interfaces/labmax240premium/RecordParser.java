package evtevex.laboratorio.interfaceamento.interfaces.labmax240premium;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.interfaces.labmax240premium.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

	/**
	 * Set once in the constructor from whether examerequisicao has the exr_codigoapoiado column;
	 * when true, branch, request and tube codes are remapped through BDUtil.getCodigoEvtevex
	 * before the status lookup and before saving.
	 */
	boolean exr_codigoapoiado=false; 
	
	/**
	 * Maps the ASTM abnormal flag of a result to the text saved as flag_alerta; codes not listed
	 * here map to null.
	 */
	private Map<String, String> flagsResultado = new HashMap<String, String>();
	
	public RecordParser() {
		flagsResultado.put("L", "Lower than the lower limit.");
		flagsResultado.put("H", "Higher than the higher limit.");
		flagsResultado.put("PL", "Lower then the panic range.");
		flagsResultado.put("PH", "Higher then the panic range.");
		
		// A short-lived statement is used only to test for the column and is closed right after.
		Statement st= Conexao.getStatement();
         
        exr_codigoapoiado= DBUtil.campoExiste(st , "examerequisicao", "exr_codigoapoiado");
        Conexao.fecharStatement(st);
	
	}

	/**
	 * Header content is not used; the current map passes through unchanged.
	 */
	@Override
	protected Map<String, Object> trataHeaderRecord(String record,
			Map<String, Object> exame_atual) {

		return exame_atual;
	}

	@Override
	protected Map<String, Object> trataTerminationRecord(
			Map<String, Object> exame_atual) throws Exception {
		// Null means the order was rejected, so there is nothing to save.
		if (exame_atual == null)
			return exame_atual;

		// salvando o último exame de uma mensagem específica
		
		salvaExame(exame_atual);
		return exame_atual;
	}

	@Override
	protected Map<String, Object> trataOrderRecord(String record,
			Map<String, Object> exame_atual) throws Exception {
		// Only a map that got as far as an interface code is saved before the next sample starts;
		// any other map is simply replaced.
		if ((exame_atual != null) && (exame_atual.get(INT_CODIGO) != null))
		{

			salvaExame(exame_atual);
		}

		// Every order record starts a fresh map, so codes and flags never carry over between
		// samples.
		exame_atual = new HashMap<String, Object>();

		Map<Integer, String> order_fields = ASTMStandard
				.parseDefaultOrderRecord(record);

		// Action code and report type are kept so trataResultRecord can skip queries (Q) and
		// reports of type X; salvaExame removes them before saving.
		exame_atual.put(ACTION_CODE,
				order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE,
				order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sys_sample_id = equip
				.parseOrderSystemSID(instSID);

		String req_codigo = order_fields
				.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		// req_codigoがsample ID Recordになかった場合はOrder Record,systemSIDをチェック
		if (req_codigo == null || req_codigo.equals("")) {
			// Falls back to the sample ID inside the instrument system SID field when the order's
			// own sample ID is null or empty.
			req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
		}
		// 依頼番号が数値でない場合は無視する。
		try {
			// A null or non-numeric ID throws here; the map is then set to null so every record up
			// to the next order is ignored.
			Long.parseLong(req_codigo);
		} catch (Exception ex) {

			StringBuilder msg = new StringBuilder();
			msg.append(
					"Resultados recebidos para requisição não existente ou não interfaceada: ")
					.append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return exame_atual;
		}

		// フィリアル・依頼・チューブの桁数に合わせてゼロ埋めする
		int qtde = evtevex.comum.ParametrosGerais.getDigitosTuboFilial()
				+ evtevex.comum.ParametrosGerais.getDigitosTuboRequisicao()
				+ evtevex.comum.ParametrosGerais.getDigitosTuboTubo();
		req_codigo = evtevex.util.Funcoes.preencheZero(req_codigo, qtde);

		String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);

		// Stored as rack-position, e.g. R01 and 3 give R01-3; without a rack ID only the position,
		// possibly null, is stored.
		exame_atual
				.put("rack_position",
						rack_id != null ? new StringBuilder(rack_id)
								.append(rack_pos != null ? "-" + rack_pos : "")
								.toString() : rack_pos);

		// Splits the padded code by the configured widths: with 2 branch, 6 request and 2 tube
		// digits, 0100012302 gives branch 01, tube 02 and request 000123 from the middle.
		String fil_codigo = req_codigo.substring(0,
				evtevex.comum.ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length()
				- evtevex.comum.ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(
				evtevex.comum.ParametrosGerais.getDigitosTuboFilial(),
				req_codigo.length()
						- evtevex.comum.ParametrosGerais.getDigitosTuboTubo());

		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);

		return exame_atual;
	}

	@Override
	protected Map<String, Object> trataResultRecord(String record,
			Map<String, Object> exame_atual) throws SQLException {
		// A null map means the order was rejected, so the result is ignored.
		if (exame_atual == null)
			return exame_atual;

		// ActionCodeがQ、ReportTypeがXの場合は無視する
		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);

		if ((action_code != null) && (action_code.equals("Q"))) {
			return exame_atual;
		}

		if ((report_type != null) && (report_type.equals("X"))) {
			return exame_atual;
		}

		Map<Integer, String> result_fields = ASTMStandard
				.parseDefaultResultRecord(record);

		Map<Integer, String> components = equip
				.parseOrderTestIDField(result_fields
						.get(ASTMStandard.RESULT_FIELD_TEST_ID));
		// The exam is identified by item number and name joined with a caret, e.g. 12 and GLU give
		// 12^GLU.
		String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER) + "^"
				+ components.get(equip.TEST_ITEM_NAME);

		// Missing codes are reported rather than thrown; the size of the map is added to the
		// message.
		if ((exame_atual.get(FIL_CODIGO) == null)
				|| (exame_atual.get(REC_CODIGO) == null)
				|| (exame_atual.get(REQ_CODIGO) == null)) {
			equip.fireExcecaoEncontrada(
					"Dados incompletos para exame com alternativo "
							+ emi_alternativo + " ("
							+ String.valueOf(exame_atual.size()) + ")");
			return exame_atual;
		}

		String fil_codigo = exame_atual.get(FIL_CODIGO).toString();
		String rec_codigo = exame_atual.get(REC_CODIGO).toString();
		String req_codigo = exame_atual.get(REQ_CODIGO).toString();

		String int_codigo = localizarIntCodigo(emi_alternativo, fil_codigo,
				rec_codigo, req_codigo);

		// The label descriptor of the concatenated code may hold other branch, request or tube
		// values; when its padded values differ they replace the parsed ones, and if the first
		// lookup found nothing the interface code is looked up again with them.
		evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta dce = evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta
				.getDescritor(fil_codigo + req_codigo + rec_codigo);

		if (dce != null) {

			String fil = evtevex.util.Funcoes.preencheZero(dce.getFilial(),
					evtevex.comum.ParametrosGerais.getDigitosTuboFilial());

			String req = evtevex.util.Funcoes.preencheZero(dce.getRequisicao(),
					evtevex.comum.ParametrosGerais.getDigitosTuboRequisicao());

			String rec = evtevex.util.Funcoes.preencheZero(dce.getTubo(),
					evtevex.comum.ParametrosGerais.getDigitosTuboTubo());

			if (!fil.equalsIgnoreCase(fil_codigo)
					|| !req.equalsIgnoreCase(req_codigo)
					|| !rec.equalsIgnoreCase(rec_codigo)) {
				fil_codigo = fil;
				req_codigo = req;
				rec_codigo = rec;

				if (int_codigo == null)
					int_codigo = localizarIntCodigo(emi_alternativo, fil, rec, req);

			}

		}

		if (int_codigo == null) {
			equip.fireExcecaoEncontrada("Código do interfaceamento do exame "
					+ emi_alternativo
					+ " não encontrado para requisição " + fil_codigo + " "
					+ req_codigo + " " + rec_codigo + " não localizado.");
			return exame_atual;
		}

		// The interface code is stored before the LIS check, so even when that check fails
		// trataOrderRecord will save this map when the next order arrives.
		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo,
				req_codigo, rec_codigo, emi_alternativo);
		exame_atual.put(INT_CODIGO, int_codigo);

		if (exame == null) {
			equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo
					+ " não encontrado para requisição " + fil_codigo + " "
					+ req_codigo + " " + rec_codigo);
			return exame_atual;
		}

		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

		String exa_codigo = exame.getNomeExame();
		String mco_codigo = exame.getCodigoMaterial();

		// The remapped codes are used only for the status lookup and messages below; the map keeps
		// the parsed codes and salvaExame remaps them again.
		if (exr_codigoapoiado) {
			String[] exames = BDUtil
					.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo,
							int_codigo, exa_codigo, mco_codigo);

			if (exames != null && !Funcoes.textoVazio(exames[0])) {
				fil_codigo = exames[0];
				req_codigo = exames[1];
				rec_codigo = exames[2];
			}
		}

		// The serial port name is saved with the result only when the connection is a PortaCOM.
		if (equip.getPortaCOM() instanceof PortaCOM) {
			String porta = ((PortaCOM) equip.getPortaCOM()).getPortaAtual();
			exame_atual.put("enderecoPorta", porta);
		}

		String result_status = result_fields
				.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS); // F,R...
		String resultado = result_fields
				.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

		// Result Statusでフィルタ
		if ((result_status != null) && !result_status.equals("F")
				&& !result_status.equals("R")
				&& !result_status.equals("P")
				&& !result_status.equals("X")) {
			equip.fireExcecaoEncontrada(String
					.format("Resultado anormal desconsiderado exame %s Resultado %s %s %s %s ",
							emi_alternativo, resultado, fil_codigo, req_codigo,
							rec_codigo));
			return exame_atual;
		}

		// Bare decimals are completed before rounding, e.g. .5 becomes 0.5 and 5. becomes 5.0.
		if (resultado.startsWith(".")) {
			resultado = "0" + resultado;
		}
		if (resultado.endsWith(".")) {
			resultado += "0";
		}

		resultado = equip
				.arrendondaValor(resultado, fil_codigo, exa_codigo, mco_codigo, int_codigo);

		// For any status that reaches here the condition is true (P meets the second clause, every
		// other value the third), so the decimal point becomes a comma, e.g. 0.5 becomes 0,5.
		if (result_status.equals("F")
				|| (result_status.equals("P") && !result_status
						.equals("X"))
				|| !result_status.equals("P"))
			resultado = resultado.replaceAll("\\.", ",");

		Statement st = Conexao.getStatement();
		int sit = equip.getExameSituacao(st, fil_codigo, int_codigo,
				req_codigo, exa_codigo, mco_codigo, rec_codigo);
		Conexao.fecharStatement(st);
		// A situation below 3 writes the first result; 3 or more writes a repetition, e.g.
		// situation 2 fills resultado_quantitativo and 4 fills repeticao_quantitativo.
		String campo = (sit < 3 ? "resultado_quantitativo"
				: "repeticao_quantitativo");

		exame_atual.put(campo, resultado);

		// Abnormal Flags
		String flags = result_fields
				.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		// The flag of the previous result under the same order is cleared first so it is not saved
		// with this one; an unknown flag code stores null.
		exame_atual.remove("flag_alerta");
		if ((flags != null) && (!flags.equals("")) && (!flags.equals("N"))) {
			exame_atual.put("flag_alerta", flagsResultado.get(flags));
		}

		if (exame_atual != null) {

			try {
				// salvaExame removes the code keys from the map, so they are read beforehand and
				// restored afterwards for the next result of the same sample; the interface, exam
				// and material codes are not restored and are set again by the next result.
				String filial = (String) exame_atual.get(FIL_CODIGO);
				String requisicao = (String) exame_atual.get(REQ_CODIGO);
				String tubo = (String) exame_atual.get(REC_CODIGO);

				salvaExame(exame_atual);

				exame_atual.put(FIL_CODIGO, filial);
				exame_atual.put(REQ_CODIGO, requisicao);
				exame_atual.put(REC_CODIGO, tubo);
				// cada resultado e' salvo assim que recebido
				// apenas o resultado recebido é limpo
				exame_atual.remove(campo);

			} catch (Exception e) {
				// A failed save is logged with the codes and raw record and not rethrown, so the
				// following records of the message are still processed.
				StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
				msg.append("\n").append("Erro ao receber resultado ");
				msg.append("\n").append(fil_codigo).append(" ")
						.append(req_codigo).append(" ").append(rec_codigo);
				msg.append("\n").append(record);
				evtevex.util.logger.ErrorLogger.mostraMensagem(null,
						msg.toString(), e.getStackTrace());

			}
		}

		return exame_atual;
	}

	@Override
	protected synchronized void salvaExame(Map<String, Object> dados)
			throws Exception {
		// The key codes and the action and report fields are removed so only data fields remain in
		// the map passed to atualizarDadosExame; callers that keep using the map must restore what
		// they need.
		String fil_codigo = (String) dados.remove(FIL_CODIGO);
		String int_codigo = (String) dados.remove(INT_CODIGO);
		String req_codigo = (String) dados.remove(REQ_CODIGO);
		String exa_codigo = (String) dados.remove(EXA_CODIGO);
		String mco_codigo = (String) dados.remove(MCO_CODIGO);
		String rec_codigo = (String) dados.remove(REC_CODIGO);

		// actionCodeとreportTypeのキーは保存データから除外する
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);

		if (exr_codigoapoiado) {
			String[] codigoEvtevex =BDUtil
			.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo,
					int_codigo, exa_codigo, mco_codigo);
			
			// Remapping happens only when all three returned codes are non-empty; otherwise the
			// parsed codes are kept.
			if (!evtevex.util.Funcoes.textoVazio(codigoEvtevex[0]) && !evtevex.util.Funcoes.textoVazio(codigoEvtevex[1])&& !evtevex.util.Funcoes.textoVazio(codigoEvtevex[2])) {
				fil_codigo = codigoEvtevex[0];
				req_codigo = codigoEvtevex[1];
				rec_codigo = codigoEvtevex[2];
			}
		}

		salvaExame(dados, fil_codigo, req_codigo, rec_codigo, int_codigo,
				exa_codigo, mco_codigo);
	}

	// 検査結果フラグを付けて保存する
	private synchronized void salvaExame(Map<String, Object> dados,
			String fil_codigo, String req_codigo, String rec_codigo,
			String int_codigo, String exa_codigo, String mco_codigo)
			throws Exception {
		// Two statements are opened for atualizarDadosExame and closed together once it returns.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		// The list holds at most one flag text, taken from flag_alerta when it is set.
		List<String> flag = new ArrayList<String>();
		if (!evtevex.util.Funcoes.objectIsNull(dados.get("flag_alerta"))) {
			flag.add(dados.get("flag_alerta").toString());			
		}

		equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,
				exa_codigo, mco_codigo, int_codigo, dados, flag);

		Conexao.fecharStatement(st, st2);
	}

	/**
	 * First asks the equipment for the interface code of this exam in the request; when that gives
	 * null, falls back to BDUtil with the same codes, and returns null when neither finds one.
	 */
	private synchronized String localizarIntCodigo(String emi_alternativo,
			String fil_codigo, String rec_codigo, String req_codigo)
			throws SQLException {
		String int_codigo = null;

		int_codigo = equip.getIntCodigo(fil_codigo, req_codigo,
				rec_codigo, emi_alternativo);

		if (int_codigo == null) {
			// Tentar recuperar o int_codigo através das regras de apoiado
			int_codigo = BDUtil
					.getInterfaceExameAlternativo(fil_codigo, req_codigo,
							rec_codigo, emi_alternativo, true);

		}
		return int_codigo;
	}

	/**
	 * Synchronized so records passed to this instance are handled one at a time, sharing the
	 * instance lock with salvaExame and localizarIntCodigo.
	 */
	@Override
	public synchronized Map<String, Object> recordFound(String record,
			Map<String, Object> exame_atual) throws Exception {
		
		return super.recordFound(record, exame_atual);
	}

	@Override
	protected Map<String, Object> trataCommentRecord(String record,
			Map<String, Object> exame_atual) {
		// Comments after a rejected order are ignored.
		if (exame_atual == null)
			return exame_atual;

		Map<Integer, String> comment_fields = ASTMStandard
				.parseDefaultCommentRecord(record);

		String type = comment_fields.get(ASTMStandard.COMMENT_FIELD_TYPE);
		String exception = comment_fields
				.get(ASTMStandard.COMMENT_FIELD_TEXT);

		if (type == null || !type.equals("I")) {
			return exame_atual;
		}

		// The text is a comma-separated list of instrument error codes; each is translated and
		// codes without a translation are ignored. Example: request 000123 and exam GLU give the
		// message 000123 (GLU)  - followed by the translated text.
		String erros[] = exception.split(",");

		for (String erro : erros) {
			String erro_traduzido = equip.getErroTraduzido(erro);
			if (erro_traduzido != null) {
				String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
				String req_codigo = (String) exame_atual.get(REQ_CODIGO);

				String exame = exa_codigo != null ? new StringBuilder(" (")
						.append(exa_codigo).append(") ").toString() : "";

				StringBuilder buf = new StringBuilder("");
				if (!Funcoes.textoVazio(req_codigo)) {
					buf.append(req_codigo);
				}
				buf.append(exame);
				buf.append(" - ");
				buf.append(erro_traduzido);
				equip.fireExcecaoEncontrada(buf.toString());
			}
		}
		return exame_atual;
	}
}
