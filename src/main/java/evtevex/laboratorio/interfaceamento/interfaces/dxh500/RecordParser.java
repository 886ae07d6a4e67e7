/*
 * Turns the records an analyzer sends in ASTM framing into stored exam results. recordFound routes
 * each record by type. An order record saves the exam held in the inherited exame_atual map and
 * starts a new one. Result records add measured values and flags to that map, and a termination
 * record either saves the last exam or, after a request record, answers a host query. Flags
 * gathered across result records stay in flagsExame until salvaExame groups them by type, writes
 * them with the values for every matching exam of the requisition, and clears the list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dxh500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser{

	protected static String EXAMES="exames";

	/** Tipo de flag */
	private static final int FLAG_SUSPECT_PARAMETER_FLAGS = 0;
	private static final int FLAG_SUSPECT_POPULATION_FLAGS = 1;
	private static final int FLAG_SYSTEM_FAULTS = 2;

	private final String[] tiposFlag = new String[] { "Suspect Parameter", "Suspect Population Flags",	"System Fault Flags" };
	/**
	 * These three fields are set by trataRequestRecord and read by trataTerminationRecord when it
	 * answers the host query.
	 */
	private String starting_range = null;
	private String ending_range = null;
	private String test_id = null;
	private boolean modoHostQuery = false;
	/**
	 * Shared by all result records of the current exam; only salvaExame empties it, after turning
	 * it into the grouped text list.
	 */
	private List<Flag> flagsExame = new ArrayList<Flag>();

	//relaciona o ID do teste com o campo no evtevex
	private static Map<String,String> exameCamposByTestId = new HashMap<String, String>();
	static {
		// parseCampoHemograma looks up the text after the last "!" of the test ID; an ID absent
		// here yields null, which sends trataResultRecord to its flag-only branch.
		exameCamposByTestId.put("WBC","leucocitos");
		exameCamposByTestId.put("RBC","hemacias");
		exameCamposByTestId.put("HCT","hct");
		exameCamposByTestId.put("MCV","vcm");
		exameCamposByTestId.put("MCH","hcm");
		exameCamposByTestId.put("MCHC","chcm");
		exameCamposByTestId.put("RDW","rdw");
		exameCamposByTestId.put("RDW-SD", "rdw_sd");
		exameCamposByTestId.put("PLT","plaquetas");
		exameCamposByTestId.put("MPV","vpm");
		exameCamposByTestId.put("HGB", "hgb");
		// percentuais
		exameCamposByTestId.put("LY", "linfocitos_tipicos_percentual");
		exameCamposByTestId.put("MO", "monocitos_percentual");
		exameCamposByTestId.put("NE", "neutrofilo_percentual");
		exameCamposByTestId.put("EO", "eosinofilos_percentual");
		exameCamposByTestId.put("BA", "basofilos_percentual");
		//contagens absolutas
		exameCamposByTestId.put("LY#", "linfocitos_tipicos_contagem");
		exameCamposByTestId.put("MO#", "monocitos_contagem");
		exameCamposByTestId.put("NE#", "neutrofilo_contagem");
		exameCamposByTestId.put("EO#", "eosinofilos_contagem");
		exameCamposByTestId.put("BA#", "basofilos_contagem");

	}
	//relaciona os alertas com mensagens
	private static HashMap<String, String> exameCamposByFlag;
	static {
		// Keys are single characters and case sensitive, so "H" and "h" differ; the flag-only
		// branch upper-cases its code before the lookup, so only upper-case keys and symbols can
		// match there.
		exameCamposByFlag = new HashMap<String, String>();
		exameCamposByFlag.put("E","Manual edit of a primary parameter");
		exameCamposByFlag.put("e","Automatic edit of a calculated parameter");
		exameCamposByFlag.put("M","Results are manually matched to demographics");
		exameCamposByFlag.put("R","Review results");
		exameCamposByFlag.put("*","Hemoglobin and Hematocrit (H&H) check failure");
		exameCamposByFlag.put("H","Patient results above the action limit /  Control results above the expected range");
		exameCamposByFlag.put("L","Patient results below the action limit /  Control results below the expected range");
		exameCamposByFlag.put("h","Patient results above the reference interval, but less than the action (H)");
		exameCamposByFlag.put("l","Patient results below the reference interval, but less than the action (L)");
		exameCamposByFlag.put("+","Result is above the measuring range");
		exameCamposByFlag.put("-","Result is below the measuring range");
	}

	//usa o campo exr_codigoapoiado da tabela examerequisicao para gravar resultados em amostras apoiadas
	boolean exr_codigoapoiado=false;

	/**
	 * Checks once per parser whether the column exists, so salvaExame calls
	 * BDUtil.getCodigoEvtevex only when it does.
	 */
	public RecordParser(){
		super();
		Statement st = Conexao.getStatement();
		this.exr_codigoapoiado= DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
	}

	/** Interpreta o conteúdo do registro de resultados */
	@Override
	protected void trataResultRecord(String record) throws SQLException{
		// se esse é um registro de resultado para requisição não existente
		// ou não interfaceada, então exame_atual foi invalidado anteriormente
		if (this.exame_atual == null) {
			return;
		}
		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);
		// Query orders (action code Q) and report type X hold nothing to store; nulling
		// exame_atual also keeps the next order or termination from saving this exam.
		if ((action_code != null && action_code.equals("Q"))
			|| (report_type != null
				&& report_type.equals("X"))) {
			this.exame_atual = null;
			return;
		}

		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String int_codigo = (String) exame_atual.get(INT_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);

		// campoFlag is the text after the last "^" and then after the last "!" of the test ID; for
		// a test ID ending in "!WBC", campoHemog is "leucocitos".
		String campoFlag=parseCampoFlag(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
		campoFlag=campoFlag.substring(campoFlag.lastIndexOf("!")+1);
		String campoHemog=parseCampoHemograma(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));

		String resultado=result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		// The value is split on "!" into value and flag letters; "12.5!H" gives resultado "12,5"
		// and flags "H".
		String[] flagsResult=resultado.split("!");
		resultado=flagsResult[0].trim();
		String flags=flagsResult.length>1 ? flagsResult[1].trim() : "";
		// Dots become decimal commas, and a bare comma is completed: ".5" becomes "0,5" and "5."
		// becomes "5,0".
		resultado=resultado.replaceAll("\\.", ",");
		if (resultado.startsWith(","))
		{
			resultado="0"+resultado;
		}
		if (resultado.endsWith(","))
		{
			resultado+="0";
		}
		// A mapped test ID is a measured parameter, stored under its column name in the exam map.
		if (campoHemog!=null && !campoHemog.trim().isEmpty())
		{
			// coloca o resultado do campo no exame atual.
			exame_atual.put(campoHemog, resultado);

			// verifica se há flags e as coloca numa lista separada controlada pela classe
			if (flags!=null && !flags.trim().isEmpty() && !Funcoes.textoVazio(campoFlag))
			{
				// Each result with flags overwrites this key, so the map keeps only the last flag
				// string.
				exame_atual.put("flag_alerta", flags);
				// One Flag per character, typed through exameCamposByFlag: "HR" adds two, and a
				// character not in the map gets a null type.
				for(int i=0;i<flags.length();i++)
				{
					flagsExame.add(new Flag(exameCamposByFlag.get(String.valueOf(flags.toCharArray()[i])), campoFlag, resultado));
				}
			}
		} else if (!Funcoes.textoVazio(campoFlag))
		{
			// With no mapped column, campoFlag itself is treated as the flag code.
			String tipo=exameCamposByFlag.get(campoFlag.toUpperCase());
			if (!Funcoes.textoVazio(tipo))
			{
				// se há flags para ser adicionados sem resultados de valores, coloca eles na lista de flags
				flagsExame.add(new Flag(tipo,campoFlag,resultado));
			}
		}



	}

	/**  Processa cada registro encontrado, redirecionando
	 * -o tratamento para os métodos reais */
	@Override
	public void recordFound(String record) throws Exception {
		// Null or unknown record types are ignored without error.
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

	/** Interpreta o conteúdo do registro de pedido */
	@Override
	protected void trataOrderRecord(String record) throws Exception{
		//Antes de iniciar um novo exame, salva os dados do atual
		if( exame_atual != null ){
			// Only one exam is held at a time, so the previous one must be stored before
			// exame_atual is replaced.
			salvaExame( exame_atual );
		}
		exame_atual = new HashMap<String, Object>();

		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		String req_codigo;
		String fil_codigo;
		String rec_codigo;
		String emi_alternativo;

		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID( instSID );
		req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

		// Keeps the sample ID up to the first "!" and then up to the first "^": "123^A" gives
		// "123".
		String[] flagID = req_codigo.split("!");
		if (flagID.length > 0) {
			req_codigo = flagID[0];
		}

		if (req_codigo.contains("^"))
					req_codigo = req_codigo.substring(0, req_codigo.indexOf("^"));

		// An empty sample ID falls back to the sample ID parsed from the system SID field.
		if( req_codigo == null
			|| req_codigo.equals("")){

			req_codigo = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_ID );
		}



		// A non-numeric code is reported and the exam dropped, so its result records are skipped
		// by the null check in trataResultRecord.
		try {
			Long.parseLong(req_codigo);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append( "Resultados recebidos para requisição não existente ou não interfaceada: " );
			msg.append( req_codigo );
			equip.fireExcecaoEncontrada( msg.toString() );
			this.exame_atual = null;
			return;
		}

		//Preenche com zeros a esquerda
		int qtde = ParametrosGerais.getDigitosTuboFilial() +
			ParametrosGerais.getDigitosTuboRequisicao() +
			ParametrosGerais.getDigitosTuboTubo();
		// Left-pads to the combined digits of branch, requisition and tube, so the substrings
		// below split at fixed positions.
		req_codigo = Funcoes.preencheZero( req_codigo, qtde );

		//Pega a rack e posicao
		String rack_id  = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_RACK_ID );
		String rack_pos = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_RACK_POS );
		// Rack "R1" and position "3" give "R1-3"; only a rack gives "R1", only a position gives
		// "3", neither gives null.
		exame_atual.put(
			"rack_position",
			rack_id != null ?
				new StringBuilder( rack_id )
					.append( rack_pos != null ? "-" + rack_pos : "" )
					.toString() :
				rack_pos
		);

		// With 2, 6 and 2 digits configured, "1234567" pads to "0001234567": fil_codigo "00",
		// req_codigo "012345", rec_codigo "67".
		fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),
				req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

		//Eh o cod do instrumento, sem considerar o valor adicional
		//que eh informado no frames
		Map<Integer, String> components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
		// The "!" characters are removed from the instrument test code before it is used in the
		// LIS lookups.
		emi_alternativo = components.get(equip.TEST_ID).replace("!", "");

		// Two lookups must succeed, first the interface code and then the exam and material;
		// either failure reports the codes and drops the exam.
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		if (int_codigo == null) {
			this.equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo
				+ " não encontrado na interface para requisição " + fil_codigo
				+ " " + req_codigo + " " + rec_codigo);
			this.exame_atual = null;
			return;
		}

		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

		exame_atual.put(INT_CODIGO, int_codigo);
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);
		if( exame == null ){
			this.equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo
				+ " não encontrado para requisição " + fil_codigo
				+ " " + req_codigo + " " + rec_codigo);
			this.exame_atual = null;
			return;

		}


		// These two values are what salvaExame passes to BDUtil.getCodigoEvtevex together with the
		// codes above.
		exame_atual.put(EXA_CODIGO, exame.getNomeExame() );
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
	}


	/**
	 * Returns null when the test ID is not in exameCamposByTestId.
	 */
	private String parseCampoHemograma(String campo) {
		String testId=campo.substring(campo.lastIndexOf("!")+1);
		return exameCamposByTestId.get(testId);
	}

	/**
	 * Without a "^" the whole field is returned.
	 */
	private String parseCampoFlag(String campo) {
		return campo.substring(campo.lastIndexOf("^")+1);
	}

	/**
	 * A request record marks a host query; the answer is deferred until the termination record
	 * closes the message.
	 */
	@Override
	protected void trataRequestRecord(String record) throws Exception
	{
		Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
		this.starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
		this.ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
		this.test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
		this.modoHostQuery = true;
	}

	@Override
	protected void trataTerminationRecord() throws Exception {
		// In host-query mode the answer is sent and nothing is saved.
		if( this.modoHostQuery){
			this.equip.responderRequest( this.starting_range, this.ending_range, this.test_id );
			this.modoHostQuery = false;
			return;
		}

		// exame_atual is cleared after saving so a later termination cannot store it twice.
		if( this.exame_atual == null ) return;
		salvaExame( this.exame_atual );
		this.exame_atual = null;
	}


	@Override
	protected void salvaExame(Map<String, Object> dados) throws Exception {
		// Identity and control keys are removed so that only the remaining entries, such as result
		// columns, rack_position and flag_alerta, reach atualizarDadosExame.
		String fil_codigo = (String) dados.remove(FIL_CODIGO);
		String int_codigo = (String) dados.remove(INT_CODIGO);
		String req_codigo = (String) dados.remove(REQ_CODIGO);
		String exa_codigo = (String) dados.remove(EXA_CODIGO);
		String mco_codigo = (String) dados.remove(MCO_CODIGO);
		String rec_codigo = (String) dados.remove(REC_CODIGO);

		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);

		// antes de coletar flags, ordena a lista pelo tipo
		ordenaFlagsPeloTipo();

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		// monta a lista de flags agrupadas por tipo
		List<String> flags=null;

		// há flags?
		if (!flagsExame.isEmpty())
		{
			// Types A, A, B give ["A", "id1 = v1", "id2 = v2" plus trailing spaces, "B", "id3 =
			// v3"]; a flag with empty type is listed under the current heading, and flags stays
			// null when there are no flags.
			flags = new ArrayList<String>();
			String tipo=flagsExame.get(0).tipo;
			flags.add(tipo);
			for (Flag flag : flagsExame)
			{
				if (Funcoes.textoVazio(flag.tipo))
				{
					//tipo não definido - joga sem ser no grupo
				}else
				{

					// mudou o tipo de flag?
					if (!flag.tipo.equals(tipo)) {
						// completa a linha anterior com espaços e inicia o grupo do novo tipo
						tipo = flag.tipo;
						int last=flags.size()-1;
						flags.set(last, flags.get(last)+"                      ");
						flags.add(tipo);
					}
				}
				// adiciona a flag no formato id = valor
				flags.add(String.format("%s = %s", flag.id,flag.valor));
			}

			// Cleared here so the next exam starts with no flags.
			flagsExame.clear();
		}


		//codigojalis
		if (exr_codigoapoiado)
		{
			// The three returned codes replace branch, requisition and tube only when all of them
			// are non-empty; otherwise the instrument codes are kept.
			String[] codigoEvtevex = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_codigo, mco_codigo);
			if (!Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1]) && !Funcoes.textoVazio(codigoEvtevex[2]))
			{
				fil_codigo=codigoEvtevex[0];
				req_codigo=codigoEvtevex[1];
				rec_codigo=codigoEvtevex[2];
			}
		}


		//Pega todos os exames do mesmo aparelho, da mesma guia
		List<BDExame> exames = BDUtil.getReqExamesMultGuia( fil_codigo, int_codigo, req_codigo, rec_codigo );
		// Every matching exam gets the same result map and flag list.
		for( BDExame exame : exames ){
			this.equip.atualizarDadosExame(
				st, st2, fil_codigo, exame.getRequisicao(), exame.getRecipiente(),
				exame.getExame(), exame.getMaterial(), int_codigo, dados, flags);
		}
		// Both statements are closed only after the loop ends.
		Conexao.fecharStatement( st, st2 );
	}

	/**
	 * Orders flags by the text of their type, ascending.
	 */
	private void ordenaFlagsPeloTipo() {
		Collections.sort( this.flagsExame, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				if (o2 != null && o1 != null) {
					if (o1 instanceof Flag && o2 instanceof Flag) {
						if (((Flag) o1).tipo != null
								&& ((Flag) o2).tipo != null) {
							return ((Flag) o1).tipo.toString()
									.compareTo(((Flag) o2).tipo.toString());
						} else {
							return -1;
						}

					} else {
						return 0;
					}
				}
				return 0;
			}
		});

	}

}
