/*
 * Turns the instrument's ASTM patient, order and result records into saved exam results. A patient
 * or order record starts a new exame_atual map holding branch, requisition and tube codes, each
 * cut to the configured digit counts. A code that is not numeric fires an exception event and
 * clears the map, so the results that follow are skipped. Each result record finds its exam,
 * stores the value as a first result or a repeat according to the exam's situation, and saves it
 * at once through salvaExame.
 */
package evtevex.laboratorio.interfaceamento.interfaces.smart200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.smartprime.RecordParser {
	
	public static final int ABA_NAOENVIADOS = 0;
	public static final int ABA_PENDENTES = 1;
	public static final int ABA_PRONTOS = 2;
	public static final int ABA_EXCECOES = 3;

	/**
	 * Set only by trataOrderRecord and read by trataResultRecord; trataPatientRecord uses local
	 * variables with the same names and leaves these untouched.
	 */
	private String fil_codigo;
	private String req_codigo;

	/**
	 * Processa o order record: extrai filial, requisicao e recipiente do
	 * Sample ID e guarda os codigos no exame atual.
	 */
	@Override
	protected void trataOrderRecord(String record) throws Exception {

		String[] splitted_record = record.split("\\|");

		String recipiente_record = splitted_record[2];
		String[] splitted_recipiente = recipiente_record.split("\\^");

		// Sample ID is "code^tray^..."; the tray loses its first character and the code is split
		// after two characters, so "0100054900^002^^^" gives tube "02", branch "01" and
		// requisition "00054900". The code needs two or more characters and the tray must be
		// present, or an exception reaches the caller.
		String recipiente = splitted_recipiente[1].substring(1);
		String filial = splitted_recipiente[0].substring(0, 2);
		String requisicao = splitted_recipiente[0].substring(2);
		String codigo_barra = splitted_recipiente[0] + recipiente;

		splitted_record[2] = codigo_barra;

		exame_atual = new HashMap<String, Object>();
		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);


		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID));
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		req_codigo = order_fields.get(ASTMStandard.PATIENT_FIELD_PATIENT_ID);
		DescritorCodigoEtiqueta.getDescritor(req_codigo);
		if (Funcoes.textoVazio(req_codigo))
			req_codigo = order_fields.get(equip.ORDER_SYS_SAMPLE_ID);
		if (!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^"))
			req_codigo = StringUtil.limpaString(req_codigo, new String[] { "^" });
				
		
		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
		
		exame_atual.put(FIL_CODIGO, filial);
		exame_atual.put(REQ_CODIGO, requisicao);
		exame_atual.put(REC_CODIGO, recipiente);

		// Requisition is empty only when the code had exactly two characters; then the system SID
		// is used. Otherwise the parts are joined again: "01" + "00054900" + "02" =
		// "010005490002". Either way this replaces the value found above.
		if (Funcoes.textoVazio(exame_atual.get(REQ_CODIGO).toString())) {
			req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		}
		else
			req_codigo = exame_atual.get(FIL_CODIGO).toString() + exame_atual.get(REQ_CODIGO).toString() + exame_atual.get(REC_CODIGO);

		if ((req_codigo == null) || (req_codigo.equals(""))) {
			req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
		}
		
		if (!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^"))
			req_codigo = StringUtil.limpaString(req_codigo, new String[] { "^" });

		//Verifica se eh um numero de requisicao. Evitando requisicoes como: Controle 7777666666
		try {
			// A null or non-numeric code lands in the catch. Clearing exame_atual makes
			// trataResultRecord ignore every result until the next patient or order record.
			Long.parseLong(req_codigo);
		}
		catch(Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return;
		}
		
		// The code is brought to the total tube length so it can be cut at fixed widths. With 2, 8
		// and 2 configured digits, "010005490002" gives branch "01", tube "02" from the end and
		// requisition "00054900" from the middle. These parts then replace the raw codes stored
		// earlier.
		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);

		String rack_id  = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// Stored as "rack-pos", or just the rack or just the position when the other is missing;
		// null when both are missing.
		exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-"+rack_pos : "").toString() : rack_pos);
		
		fil_codigo  = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo  = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());		
		req_codigo  = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());		
		
		equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

		fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
		req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
		rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
		
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);

	}

	/**
	 * Reads the laboratory patient ID as the full tube code and cuts it into branch, requisition
	 * and tube as the order record does, but into local variables. An order record that follows
	 * builds a fresh map over it.
	 */
	@Override
	protected void trataPatientRecord(String record) throws Exception {

		// A new patient closes the previous one, so any exam still pending is saved first.
		if (exame_atual != null) {
			salvaExame(exame_atual);
			exame_atual = null;
		}

		exame_atual = new HashMap<String, Object>();
		Map<Integer, String> order_fields = ASTMStandard.parseDefaultPatientRecord(record);

		String req_codigo = order_fields.get(ASTMStandard.PATIENT_FIELD_LABORATORY_PID);
		DescritorCodigoEtiqueta.getDescritor(req_codigo);
		if (Funcoes.textoVazio(req_codigo))
			req_codigo = order_fields.get(equip.ORDER_SYS_SAMPLE_ID);
		if (!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^"))
			req_codigo = StringUtil.limpaString(req_codigo, new String[] { "^" });
		
		//Verifica se eh um numero de requisicao. Evitando requisicoes como: Controle 7777666666
		try {
			Long.parseLong(req_codigo);
		}
		catch(Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return;
		}

		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);
				
		String fil_codigo  = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo  = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());		
		req_codigo  = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);		
	}
	
	@Override
	protected void salvaExame(Map<String, Object> dados) throws Exception {
		// The identification keys and the flag are taken out so that dados holds only the result
		// columns for atualizarDadosExame. The caller's map therefore no longer holds them after
		// saving.
		String fil_codigo = (String)dados.remove(FIL_CODIGO);
		String int_codigo = (String)dados.remove(INT_CODIGO);
		String req_codigo = (String)dados.remove(REQ_CODIGO);
		String exa_codigo = (String)dados.remove(EXA_CODIGO);
		String mco_codigo = (String)dados.remove(MCO_CODIGO);
		String rec_codigo = (String)dados.remove(REC_CODIGO);
		String flag = (String)dados.remove("flag_alerta");
	
		List<String> flags = null;
		// Flag "L" becomes "Baixo" and "H" becomes "Alto"; "N" or an empty flag passes null, and
		// any other value passes an empty list.
		if (!Funcoes.textoVazio(flag) && !flag.equalsIgnoreCase("N")) {
			flags = new ArrayList<String>();
			if (flag.equalsIgnoreCase("L"))
				flags.add("Baixo");
			else if (flag.equalsIgnoreCase("H"))
				flags.add("Alto");
		}
		
		dados.remove(ACTION_CODE); //retira caso tenha ficado indevidamente nos dados
		dados.remove(REPORT_TYPE);
			
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags);

		Conexao.fecharStatement(st, st2);

		Conexao.arquivaSQL();
	}
	
	@Override
	protected void trataResultRecord(String record) throws SQLException {

		// No current exam means the patient or order was rejected, so the result is dropped.
		if (exame_atual == null)
			return;

		String[] splitted_record = record.split("\\|");

		String alternativo = splitted_record[2];

		// The test ID loses its separators, so "^^^CreaBI" becomes "CreaBI". salvaExame leaves
		// this key in the map, so it keeps the first result's value.
		alternativo = alternativo.replaceAll("\\^", "");

		if (!exame_atual.containsKey(EXA_ALTERNATIVO))
			exame_atual.put(EXA_ALTERNATIVO, alternativo);
		
		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

		String exa_codigo = (String)exame_atual.get(EXA_CODIGO);
		String mco_codigo = (String)exame_atual.get(MCO_CODIGO);
		String rec_codigo = (String)exame_atual.get(REC_CODIGO);

		String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		// The decimal point becomes a comma, and a bare end gets a zero: "0.60" gives "0,60", ".5"
		// gives "0,5" and "5." gives "5,0".
		resultado = resultado.replaceAll("\\.", ",");
		if (resultado.startsWith(","))
			resultado = "0" + resultado;
		if (resultado.endsWith(","))
			resultado = resultado + "0";

		if (resultado.endsWith("^"))
			resultado = resultado.substring(0, resultado.length()-1);

		Map<Integer, String> components = equip.parseResultTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
		String emi_alternativo = components.get(equip.TEST_NAME);

		// The lookup uses the branch and requisition from the last order record. When no row is
		// found, the result is dropped without an event.
		Registro registro = BDUtil.getCodigoExame(fil_codigo, emi_alternativo, req_codigo);
		
		if (registro != null) {
			registro.getString("exa_codigo");
			registro.getString("mco_codigo");
			rec_codigo = registro.getString("rec_codigo");
			String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

			exame_atual.put(INT_CODIGO, int_codigo);
			exame_atual.put(FIL_CODIGO, fil_codigo);
			exame_atual.put(REC_CODIGO, rec_codigo);
			exame_atual.put(REQ_CODIGO, req_codigo);

			// A missing interface code only fires an event; the exam lookup below still runs with
			// the null code.
			if (int_codigo == null) {
				equip.fireExcecaoEncontrada("Código da interface não encontrado na interface para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo+" exame "+emi_alternativo);
			}
			
			ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
			
			// The value is not saved here, and the identification keys stay in the map.
			if( exame == null ){ 
				equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
				return;
			}

			exame_atual.put(EXA_CODIGO, exame.getNomeExame());
			exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
			
			Statement st = Conexao.getStatement();
			int sit;
			try {
				sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
			} finally {
				Conexao.fecharStatement(st);
			}
			
			// A situation below 3 stores a first result and 3 or above a repeat, so situation 2
			// writes resultado_quantitativo and 3 writes repeticao_quantitativo.
			String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
			exame_atual.put(campo, resultado);

			if (exame_atual != null) {
				try {
					String filial = (String)exame_atual.get(FIL_CODIGO);
					String requisicao = (String)exame_atual.get(REQ_CODIGO);
					String tubo = (String)exame_atual.get(REC_CODIGO);

					exame_atual.put(FIL_CODIGO, filial);
					exame_atual.put(REQ_CODIGO, requisicao);
					exame_atual.put(REC_CODIGO, tubo);
				}
				catch (Exception e) {
					StringBuilder msg = new StringBuilder(e.getMessage());
					msg.append("\n").append("Erro ao receber resultado ");
					msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo);
					msg.append("\n").append(record);
					ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
				}
			}

			
			// The flag, if any, is saved together with the result, so it does not pass to the
			// next result of the order.
			String flags = result_fields.get(ASTMStandard.RESULT_FIELD_CAUSE_OF_ABNORMALITY);
			if (flags != null && !flags.equals("")) {
				exame_atual.put("flag_alerta", flags);
			}
			try {
				salvaExame(exame_atual);
				// salvaExame already removed the identification keys and the flag, and the next
				// result puts them back. Removing the value keeps it from being sent again with
				// that result.
				exame_atual.remove(campo);
			}
			catch (Exception e) {
				// Save errors are logged, not thrown, so later results of the order are still
				// processed; String.valueOf covers a null message.
				StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
				msg.append("\n").append("Erro ao salvar resultado ");
				msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo).append(" ").append(exame.getNomeExame());
				msg.append("\n").append(record);
				ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
			}
		}
	}
}
