/*
 * Turns the analyzer's ASTM records into saved hemogram results. recordFound strips the frame and
 * dispatches by record type. An order record first saves any exam still open, then builds
 * exame_atual from the sample code, the rack data and the LIS exam it resolves. Each result record
 * adds one mapped parameter value and its flag text to that map. The termination record, or the
 * next order, hands the map to salvaExame and clears it. Result records are ignored while
 * exame_atual is null, so clearing it after a failed lookup drops the rest of that order's
 * results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.yumizenh550;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

	/**
	 * Maps the instrument parameter name, the fourth ^ component of a result's test ID, to a
	 * column name. The plain and # forms of a count share a column, so LYM# and LYM both give
	 * linfocitos_tipicos_contagem. A name missing here makes the result be ignored.
	 */
	private HashMap<String,String> parametros = new HashMap<String, String>();
	/**
	 * Maps a trimmed abnormal-flag code to its description; a code absent here adds no flag text.
	 */
	private HashMap<String,String> flagsResultado = new HashMap<String, String>();

	// pedido não realizado
	private final String PEDIDO_NAO_REALIZADO = "X";


	public RecordParser() {
		this.parametros.put("WBC", "leucocitos");
		this.parametros.put("RBC", "hemacias");
		this.parametros.put("HGB", "hgb");
		this.parametros.put("HCT", "hct");
		this.parametros.put("PLT", "plaquetas");
		this.parametros.put("LYM#", "linfocitos_tipicos_contagem");
		this.parametros.put("MON#", "monocitos_contagem");
		this.parametros.put("NEU#", "neutrofilo_contagem");
		this.parametros.put("LYM", "linfocitos_tipicos_contagem");
		this.parametros.put("MON", "monocitos_contagem");
		this.parametros.put("NEU", "neutrofilo_contagem");
		this.parametros.put("LYM%", "linfocitos_tipicos_percentual");
		this.parametros.put("MON%", "monocitos_percentual");
		this.parametros.put("NEU%", "neutrofilo_percentual");
		this.parametros.put("MCV", "celulas_media_contagem");
		this.parametros.put("MCH", "hcm");
		this.parametros.put("MCHC", "mchc");
		this.parametros.put("RDW-CV", "rdw_cv");
		this.parametros.put("RDW-SD", "rdw_sd");
		this.parametros.put("MPV", "vpm");
		this.parametros.put("PCT", "pct");
		this.parametros.put("PDW", "pdw");
		this.parametros.put("EOS#", "eosinofilos_contagem");
		this.parametros.put("BAS#", "basofilos_contagem");
		this.parametros.put("EOS", "eosinofilos_contagem");
		this.parametros.put("BAS", "basofilos_contagem");
		this.parametros.put("EOS%", "eosinofilos_percentual");
		this.parametros.put("BAS%", "basofilos_percentual");
		// parametros LIC, LCC e LCR
		this.parametros.put("LIC%", "lic_percentual");
		this.parametros.put("LIC#", "lic_contagem");
		this.parametros.put("LIC", "lic_contagem");
		this.parametros.put("LCC", "plaquetas_lcc");
		this.parametros.put("LCR", "plaquetas_lcr");

		this.flagsResultado.put("A", "Anormal");
		this.flagsResultado.put("H", "Acima do normal");
		this.flagsResultado.put("L", "Abaixo do normal");
		this.flagsResultado.put("LL", "Muito abaixo do normal");
		this.flagsResultado.put("HH", "Muito acima do normal");
		this.flagsResultado.put("<", "Abaixo do valor absoluto");
		this.flagsResultado.put(">", "Acima do valor absoluto");

	}

	@Override
	public void recordFound(String record) throws Exception {

		// Drops the first and last characters of the received record before its type is read; a
		// record shorter than two characters makes substring throw.
		record = record.substring(1, record.length() - 1);

        // A null type, or any type not tested below, leaves the record unused and the state
        // unchanged.
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        if(record_type == null) {
            return;
        }

        if(record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
            trataHeaderRecord(record);
            return;
        }

        if(record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
            trataPatientRecord(record);
            return;
        }

        if(record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
            trataOrderRecord(record);
            return;
        }

        if(record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
            trataResultRecord(record);
            return;
        }

        if(record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
            trataCommentRecord(record);
            return;
        }

        if(record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
            trataRequestRecord(record);
            return;
        }

        if(record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
            trataTerminationRecord();
            return;
        }

	}

	@Override
    protected void trataOrderRecord(String record) throws Exception {

		// se há um objeto aberto, grava-o
		if (exame_atual != null) {
			// Saving here is what stores each exam when one message holds several orders, since no
			// termination record comes between them.
			this.salvaExame(exame_atual);
		}

		// cria novo objeto
		this.exame_atual = new HashMap<String, Object>();

		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
		this.exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		this.exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		String orderFieldReportType = order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE);

		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		// equip splits the system SID into components that supply the fallback sample ID and the
		// rack ID and position.
		Map<Integer,String> sys_sample_id = equip.parseOrderSystemSID(instSID);

		String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

		// tratar o campo q possui a requisição da seguinte forma:
		// requisição - código da rack - código da posição no rack
		if (req_codigo.contains("^")) {
			// For example 12345^R01^3 becomes 12345.
			req_codigo = req_codigo.substring(0, req_codigo.indexOf("^"));
		}

		boolean pedidoNaoRealizado = false;
		if (!Funcoes.textoVazio(orderFieldReportType)) {
			pedidoNaoRealizado = orderFieldReportType.equalsIgnoreCase(PEDIDO_NAO_REALIZADO);
			// Report type X, in either case, discards the whole order: the map is dropped, so its
			// results are ignored, while the exam saved just above is unaffected.
			if (pedidoNaoRealizado) {
				// resultado de exame inválido
				this.exame_atual = null;
				equip.fireExcecaoEncontrada("Resultados inválidos recebidos para a requisição:  " + req_codigo);
				return;
			}
		}

		// The descriptor is read from the code as received, before any fallback; when it is found,
		// its branch, requisition and tube replace the values split out below.
		DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);

        if(req_codigo == null || req_codigo.equals("")) {
            // An empty sample ID falls back to the sample ID carried in the system SID.
            req_codigo = sys_sample_id.get(super.equip.ORDER_SYS_SAMPLE_ID);
        }


        // verifica se é um codigo de requisicao valido
        try {
        	// Any code that is not a whole number, including null, lands in the catch, which
        	// reports an exception and drops the order.
        	Long.parseLong(req_codigo);
        }catch (Exception ex) {
        	StringBuilder msg = new StringBuilder();
        	msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
        	msg.append(req_codigo);
        	this.equip.fireExcecaoEncontrada(msg.toString());
        	this.exame_atual = null;
        	return;
        }

        // Monta o código de pesquisa
		int qtde = ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(super.equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(super.equip.ORDER_SYS_SAMPLE_RACK_POS);
        // rack_position joins ID and position with a dash, so R01 and 3 give R01-3. With only one
        // of them present, that one is stored; with neither, the value is null.
        this.exame_atual.put("rack_position", rack_id!=null?new StringBuilder(rack_id).append((rack_pos!=null?"-"+rack_pos:"")).toString():rack_pos);

        // preenche a filial conforme o número de algarismos
        String fil_codigo = req_codigo.substring(0,ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = null;
        rec_codigo = req_codigo.substring(req_codigo.length()-ParametrosGerais.getDigitosTuboTubo());
        // With 2 branch, 6 requisition and 2 tube digits and the code 0100012345, fil_codigo is
        // 01, rec_codigo is 45 and req_codigo is 000123.
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),req_codigo.length()-ParametrosGerais.getDigitosTuboTubo());

		// Emi_alternativo
        Map<Integer,String> components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
		// The test item number from the test ID is the alternate exam code used for both LIS
		// lookups below.
		String emi_alternativo = components.get(super.equip.TEST_ITEM_NUMBER);

        // pega um statement no banco de dados da interface

        if (etiqueta != null) {
        	// Each label part is padded to its own configured width, giving the same lengths as
        	// the split values it replaces.
        	fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
        	req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
        	rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }

        // Dados adicionais
		String int_codigo = this.equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		// The codes are stored before the null check below, so the map holds them even when the
		// LIS code is not found.
		this.exame_atual.put(INT_CODIGO, int_codigo);
		this.exame_atual.put(FIL_CODIGO, fil_codigo);
		this.exame_atual.put(REC_CODIGO, rec_codigo);
		this.exame_atual.put(REQ_CODIGO, req_codigo);
        if (int_codigo == null) {
        	this.equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo +
        			" não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
        	return;
        }

        // pega os dados do exame
		ExameMaterial exame = this.equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

		// se não encontrou o exame, considera como resultado extra
		if (exame == null) {
        	// An exam not found among the requisition's LIS exams drops the order, so its results
        	// are not saved.
        	this.equip.fireExcecaoEncontrada(
        		"Código LIS do exame " + emi_alternativo + " não encontrado para requisição "
				+ fil_codigo + " " + req_codigo + " " + rec_codigo);
        	this.exame_atual = null;
			return;
		}

		// Dados adicionais
		this.exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		this.exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

	}

	@Override
    protected void trataResultRecord(String record) throws SQLException {

		// verifica se é o caso de deletar o resultado
		// action code Q = question (consulta)
		// report type X = sem padrão diagnostico associado para o respectivo pedido
		if (this.exame_atual == null) {
			// Results are taken only while an order is open. An open order with action code Q or
			// report type X is dropped at its first result, so all its later results are skipped
			// as well.
			return;
		}
		String action_code = (String)this.exame_atual.get(ACTION_CODE);
		String report_type = (String)this.exame_atual.get(REPORT_TYPE);

		if (action_code != null) {
			if (action_code.equals(equip.ACTION_CODE_QUESTION)) {
				this.exame_atual = null;
				return;
			}
		}

		if (report_type != null) {
			if (report_type.equals(equip.REPORT_TYPE_NO_ASSOCIATED_WITH_DIAGNOSTIC_PATTERN)) {
				this.exame_atual = null;
				return;
			}
		}

		Map<Integer,String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

		String fil_codigo = (String)this.exame_atual.get(FIL_CODIGO);
		String int_codigo = (String)this.exame_atual.get(INT_CODIGO);
		String req_codigo = (String)this.exame_atual.get(REQ_CODIGO);
		String rec_codigo = (String)this.exame_atual.get(REC_CODIGO);

		// parametro (nome do campo na tabela lab_requisicao)
		String fieldInstrument = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID);
		// campoHemog is null for any parameter not in parametros, and then neither the value nor
		// its flag is kept.
		String campoHemog = this.parseCampoHemograma(fieldInstrument);
		// valor do resultado
		String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

		//substitui . por ,
		resultado = resultado.replaceAll("\\.", ",");

		// substitui , no inicio e no fim
		if (resultado.startsWith(",")) {
			// With the dots already turned into commas, a value .5 has become ,5 and here becomes
			// 0,5; likewise 5. ends as 5,0, and 12.5 is simply 12,5.
			resultado = "0" + resultado;
		}
		if (resultado.endsWith(",")) {
			resultado = resultado + "0";
		}

		if (campoHemog!=null && !campoHemog.trim().isEmpty()) {
			this.exame_atual.put(campoHemog, resultado);

			if (flags != null && !flags.trim().isEmpty() &&
					!flags.trim().equalsIgnoreCase("N") ) {
				// Flags other than blank or N, in either case, go into one list per exam, created
				// at the first flag; the same text is added only once.
				if (!this.exame_atual.containsKey("flag")) {
					this.exame_atual.put("flag", new ArrayList<String>());
				}
				String flg = parseCampoHemograma(fieldInstrument);
				if (this.flagsResultado.containsKey(flags.trim())) {
					// Each entry pairs the column name with the description, so a WBC result
					// flagged H gives leucocitos - Acima do normal.
					String flag = String.format("%s - %s", flg, this.flagsResultado.get(flags.trim()));
					if (!((ArrayList<String>) this.exame_atual.get("flag")).contains(flag)) {
						((ArrayList<String>) this.exame_atual.get("flag")).add(flag);
					}
				}
			}
		}
	}

	/**
	 * Splits the test ID on ^ and looks up its fourth component, so ^^^WBC gives WBC and then
	 * leucocitos. With fewer than four components the lookup uses an empty name and returns null.
	 */
	private String parseCampoHemograma(String campo) {
		String [] fields = campo.split("\\^");
		String parametro = "";
		if (fields != null && fields.length > 3) {
			parametro = fields[3];
		}
		return this.parametros.get(parametro);
	}

	@Override
	protected void salvaExame(Map<String,Object> dados) throws Exception {

		// Removing the routing keys leaves dados with the parameter values plus the rack_position
		// and flag entries, which are not removed here.
		String fil_codigo = (String)dados.remove(FIL_CODIGO);
		String int_codigo = (String)dados.remove(INT_CODIGO);
		String req_codigo = (String)dados.remove(REQ_CODIGO);
		String exa_codigo = (String)dados.remove(EXA_CODIGO);
		String mco_codigo = (String)dados.remove(MCO_CODIGO);
		String rec_codigo = (String)dados.remove(REC_CODIGO);

		List<String> flags = null;
		// The flags are read from exame_atual; both callers pass that same map in as dados.
		if (this.exame_atual.containsKey("flag")) {
			flags = (ArrayList<String>)this.exame_atual.get("flag");
		}

		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);

		// Two statements are obtained for the update, and both are closed once it returns.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		// The update is skipped only when no entry at all is left after the removals.
		if (dados.size() > 0) {
			this.equip.atualizarDadosExame(st, st2,  fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags);
		}

		Conexao.fecharStatement(st, st2);
	}

	@Override
	protected void trataTerminationRecord() throws Exception {

		if (this.exame_atual == null) {
			return;
		}

		// Saving and then clearing keeps the next order record from storing this exam a second
		// time.
		this.salvaExame(this.exame_atual);

		// remove o exame para o proximo ficar disponivel
		this.exame_atual = null;
	}

}
