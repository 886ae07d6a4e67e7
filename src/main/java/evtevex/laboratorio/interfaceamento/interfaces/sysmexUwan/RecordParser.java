/*
 * Turns the ASTM order and result records of a urine analyser into saved exam results. Each order
 * record first saves whatever the previous order collected. It then checks the tube code, splits
 * it into branch, requisition and tube parts and looks up the LIS exam, storing those keys in the
 * shared exame_atual map. Each following result record maps its test code to a field name and
 * stores the cleaned value in the same map. A null exame_atual makes result records be ignored
 * until the next valid order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexUwan;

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
	 * Key in exame_atual under which the list of non-released field results is kept; it is not one
	 * of the mapped result fields.
	 */
	private static final String FLAGS_NAO_LIBERADAS = "flagsNaoLiberadas";

	protected Map<String, String> campos = new HashMap<String, String>();
	private Map<String, String> flags = new HashMap<String, String>();
	protected boolean envioMontandoRack = false;

	private List<String> flagsSalva = null;

	protected String lastField = "";
	private static final String RAW = "Raw";
	/**
	 * Mapped field names whose results are also copied, as "name = value", into the non-released
	 * list passed on when the exam is saved.
	 */
	private ArrayList<String> flagsCampoNaoLiberados = new ArrayList<String>();

	public RecordParser(InterfaceASTMListener equip, boolean enviarMontandoRack) {
		super(equip);

		flagsCampoNaoLiberados.add("crystals");
		flagsCampoNaoLiberados.add("spermatozoa");
		flagsCampoNaoLiberados.add("yeast_like_cells");
		flagsCampoNaoLiberados.add("cilindro_hialino");
		flagsCampoNaoLiberados.add("pathological_casts");
		flagsCampoNaoLiberados.add("rTec");
		flagsCampoNaoLiberados.add("hyCast");
		flagsCampoNaoLiberados.add("muco");
		flagsCampoNaoLiberados.add("tranEc");
		flagsCampoNaoLiberados.add("bacteriuria");
		flagsCampoNaoLiberados.add("celulas_epiteliais");
		flagsCampoNaoLiberados.add("LEU");

		// Maps single flag characters to readable descriptions.
		flags.put("*", "Anormal");
		flags.put("S", "Sieve");
		flags.put("!", "Resultado editado");
		flags.put("#", "Modificado referência");
		// flags Dry Chem
		flags.put("T", "Erro na tira de teste. Nenhum resultado gerado. Campo de resultado vazio");
		flags.put("C", "Calibração expirada");

		// Maps the instrument test code, the text between "^^^" and the next "^" in result field
		// 3, to the key the value is stored under in exame_atual, for example "C-CLA" to "ASP".
		campos.put("C-BLD-RAW", "BLD2");
		campos.put("C-URO-RAW", "URO2");
		campos.put("C-BIL-RAW", "BIL2");
		campos.put("C-KET-RAW", "KET2");
		campos.put("C-PRO-RAW", "PRO2");
		campos.put("C-NIT-RAW", "NIT2");
		campos.put("C-GLU-RAW", "GLU2");
		campos.put("C-PH-RAW", "PH2");
		campos.put("C-S.G.(Ref)-RAW", "SG2");
		campos.put("C-LEU-RAW", "LEU2");
		campos.put("", "VTC2");
		campos.put("", "VC2");
		campos.put("", "CRE2");
		campos.put("", "ALB2");
		campos.put("", "RT");
		campos.put("", "PC2");
		campos.put("", "AC2");

		campos.put("C-ColorRANK-RAW", "COLRANK2");
		campos.put("C-CLOUD-RAW", "CLOUD2");
		campos.put("RBC-RAW", "RBC2");

		campos.put("RBC-RAW", "RBC2");

		campos.put("C-Error Code", "errorCode");
		campos.put("C-Error Code", "errorCode2");

		campos.put("NL RBC", "nlRbc");
		campos.put("NL RBC2", "nlRbc2");

		campos.put("WBC2", "WBC2");
		campos.put("WBC CLUMPS", "wbcClumps");
		campos.put("WBC CLUMPS2", "wbcClumps2");
		campos.put("EC2", "EC2");
		campos.put("Squa.EC", "squareEc");
		campos.put("Squa.EC2", "squareEc2");
		campos.put("Non SEC", "nonSec");
		campos.put("NON_SEC2", "nonSec2");
		campos.put("Tran.EC", "tranEc");
		campos.put("Tran.EC2", "tranEc2");
		campos.put("RTEC", "rTec");
		campos.put("RTEC2", "rTec2");
		campos.put("CAST2", "cast2");
		campos.put("Hy.CAST", "hyCast");
		campos.put("HY_CAST2", "hyCast2");
		campos.put("PATH_CAST2", "pathCast2");
		campos.put("X_TAL2", "xTal2");
		campos.put("YLC2", "ylc2");
		campos.put("SPERM2", "sperm2");
		campos.put("MUCUS2", "mucus2");
		campos.put("RBC-Info", "rbcInfo");
		campos.put("RBC_INFO2", "rbcInfo2");
		campos.put("UTI_INFO", "utiInfo");
		campos.put("UTI_INFO2", "utiInfor2");
		campos.put("BACT2", "bact2");
		campos.put("SOURCE", "fonte");

		campos.put("EC", "celulas_epiteliais");
		campos.put("CAST", "cilindro_hialino");
		campos.put("BACT", "bacteriuria");
		campos.put("Path.CAST", "pathological_casts");
		campos.put("SRC", "small_round_cells");
		campos.put("SPERM", "spermatozoa");
		campos.put("X'TAL", "crystals");
		campos.put("YLC", "yeast_like_cells");
		campos.put("MUCUS", "muco");
		campos.put("COND", "cond");
		campos.put("RBC", "rbc");
		campos.put("WBC", "wbc");
		// QUIMICO DRY
		campos.put("C-BLD", "SAN");
		campos.put("C-BIL", "BIL");
		campos.put("C-URO", "URO");
		campos.put("C-KET", "CET");
		campos.put("C-PRO", "PRO");
		campos.put("C-NIT", "NIT");
		campos.put("C-GLU", "GLI");
		campos.put("C-PH", "p.H");
		campos.put("C-S.G.(Ref)", "DEN");
		campos.put("C-LEU", "LEU");
		campos.put("C-VTC", "VTC");
		campos.put("C-COLOR", "COL");
		campos.put("C-CLA", "ASP");
		campos.put("C-UBG", "UBG");

		campos.put("C-ERY", "ERY");
		campos.put("C-ColorRANK", "COLRANK");
		campos.put("C-CLOUD", "CLOUD");

		// microalbcreat
		campos.put("C-CRE", "CRE");
		campos.put("C-CRE-RAW", "CRE2");
		campos.put("C-ALB", "ALB");
		campos.put("C-ALB-RAW", "ALB2");
		campos.put("C-P/C", "PC");
		campos.put("C-A/C", "AC");

		// Only stored here; the parsing below does not read it.
		envioMontandoRack = enviarMontandoRack;
	}

	@Override
	protected void trataOrderRecord(String record) throws Exception {
		// A new order closes the previous one, so its collected results are saved before
		// exame_atual is replaced.
		if (exame_atual != null) {
			// salva se existir algo já registrado
			salvaExame(exame_atual);
		}
		exame_atual = new HashMap<String, Object>();

		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		// dados do sistema
		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		// The system SID supplies the fallback sample id and the rack id and position.
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

		// pega o código completo
		String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		if (req_codigo == null || req_codigo.equals("")) {
			req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
		}

		try {
			// A code that is not purely numeric cannot be a requisition here, so the order is
			// reported and exame_atual is set to null, which makes the following result records be
			// skipped.
			Long.parseLong(req_codigo);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());

			exame_atual = null;
			return;
		}

		// completa com zeros até o tamanho do código do tubo (filial + requisição + tubo)
		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();
		// The padded code must be exactly filial + requisição + tubo digits long for the
		// substrings below to split it correctly.
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);

		// posição no rack
		String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// Gives "rack-pos" when both parts exist, the rack id alone when there is no position, and
		// the position alone (or null) when there is no rack id.
		exame_atual.put(
				"rack_position",
				(rack_id != null ? rack_id + (rack_pos != null ? "-" + rack_pos : "") : rack_pos));

		// With 2, 6 and 2 digits configured, "0112345603" yields filial "01", tube "03" and
		// requisição "123456".
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),
				req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

		// identificador
		equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

		String emi_alternativo = "URI";
		// The exam is always looked up under the fixed alternative code "URI", whatever test id
		// the record carries.
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

		// se não encontrou o exame não faz a requisição
		if (int_codigo == null) {
			equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo
					+ " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo
					+ " amostra não interfaciada ou já exportada");

			exame_atual = null;
			return;
		}

		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

		// The keys are stored before the exam check, but a null exam below discards the whole map
		// anyway.
		exame_atual.put(INT_CODIGO, int_codigo);
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);

		if (exame == null) {
			// não encontrado exame correspondente
			equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);

			exame_atual = null;
			return;
		}

		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
		Exame ex = new Exame(fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(),
				rec_codigo, rec_codigo);
		flagsSalva = ex.getFlags();
	}

	@Override
	protected void trataResultRecord(String record) throws SQLException {
		// Null means the current order was rejected or already discarded, so its results are
		// dropped.
		if (exame_atual == null) {
			return;
		}

		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);

		// se o action code for Q nem trata o resultado
		if (action_code != null && action_code.equals("Q")) {
			exame_atual = null;
			return;
		}

		// se o tipo de report for X nem trata o resultado
		if (report_type != null && report_type.equals("X")) {
			exame_atual = null;
			return;
		}

		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String int_codigo = (String) exame_atual.get(INT_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
		String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);

		// CAMPO_URINA
		String campoUrina = result_fields.get(3);// pega o campo que esta na posicao 3, ex: C-CLA
		// RESULTADO
		String resultado = result_fields.get(4);
		// separa campo
		if (!Funcoes.textoVazio(campoUrina))
		{
			// retira ^^^
			campoUrina = campoUrina.substring(campoUrina.indexOf("^^^") + 3);
			// atualiza o campo para saber qual o nome do campo na tabela
			campoUrina = campoUrina.substring(0, campoUrina.indexOf("^"));
			// pega nome do campo no equipamento para gravar a informação no campo adequado
			campoUrina = campos.get(campoUrina);
		}

		// Decimal points become commas and the flag part after the first "^" is cut off, so
		// "1.5^N" becomes "1,5".
		resultado = resultado.replaceAll("\\.", ",");
		// retira a sujeira (flag)
		resultado = resultado.substring(0, resultado.indexOf("^"));
		// Bare commas get a leading or trailing zero: ".5" gives "0,5" and "3." gives "3,0".
		resultado = resultado.startsWith(",") ? "0" + resultado : resultado;

		if (resultado.length() >= 1 && resultado.charAt(resultado.length() - 1) == ',') {
			resultado += "0";
		}

		if (flagsCampoNaoLiberados.contains(campoUrina)) {
			if (!exame_atual.containsKey(FLAGS_NAO_LIBERADAS)) {
				exame_atual.put(FLAGS_NAO_LIBERADAS, new ArrayList<String>());
			}
			// The list's text form is searched for the field name, so each field is added at most
			// once per order.
			if (!((ArrayList) exame_atual.get(FLAGS_NAO_LIBERADAS)).toString().contains(campoUrina)) {
				((ArrayList) exame_atual.get(FLAGS_NAO_LIBERADAS)).add(campoUrina + " = " + resultado);
			}
		}

		exame_atual.put(campoUrina, resultado);

		// Kept so other code can tell which field was filled last; cleared again when the exam is
		// saved.
		lastField = campoUrina;

		return;
	}

	@Override
	protected void salvaExame(Map<String, Object> dados) throws Exception {
		// Removing the identifier and control keys leaves dados holding only the result fields
		// that are written to the exam.
		String fil_codigo = (String) dados.remove(FIL_CODIGO);
		String int_codigo = (String) dados.remove(INT_CODIGO);
		String req_codigo = (String) dados.remove(REQ_CODIGO);
		String exa_codigo = (String) dados.remove(EXA_CODIGO);
		String mco_codigo = (String) dados.remove(MCO_CODIGO);
		String rec_codigo = (String) dados.remove(REC_CODIGO);
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);

		// trata flags
		String flags = (String) dados.remove("flag_alerta");
		List<String> flag = new ArrayList<String>();
		if (flags != null) {
			for (String s : flags.split("\n"))
				flag.add(s);
		}

		lastField = "";

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		// The results are written to every exam of the requisition and tube, not only to the one
		// found for the order.
		List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
		for (BDExame exame : exames) {
			List<String> flagsAux = new ArrayList<String>();
			// When called from trataOrderRecord, dados is the same map as exame_atual, so the
			// non-released list is read from the order being saved.
			if (exame_atual.containsKey(FLAGS_NAO_LIBERADAS)) {
				flagsAux = (ArrayList<String>) exame_atual.get(FLAGS_NAO_LIBERADAS);
			}
			equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,
					exame.getExame(), exame.getMaterial(), int_codigo, dados, flagsAux);
		}

		// Both statements are shared by every exam updated in the loop and are closed once after
		// it.
		Conexao.fecharStatement(st, st2);
	}

}
