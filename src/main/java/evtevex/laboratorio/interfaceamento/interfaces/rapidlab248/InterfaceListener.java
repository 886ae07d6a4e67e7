/*
 * Runs the serial exchange with a blood gas instrument. Each complete frame read from the port has
 * its checksum verified and is then routed by the identifier at the start of its payload. A
 * sample-start or assay-complete notice is acknowledged. On assay completion, the rSEQ value is
 * looked up among the unsent requisitions and then the pending ones, the match is remembered in
 * ultimo_enviado, and a request frame built by montaData and montaFrame is written under a
 * transmit timer. A sample-data frame goes to parse, which maps instrument fields to result
 * columns through the fields table and writes them for each exam of the tube. A flow-control
 * timeout while transmitting clears ultimo_enviado and returns to idle.
 */
package evtevex.laboratorio.interfaceamento.interfaces.rapidlab248;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener {
	public static final char FS = (char) 28; // Field Separator
	public static final char GS = (char) 29; // Data Set Separator
	public static final char RS = (char) 30; // Field Name Separator

	public static final char XON = (char) 17;
	public static final char XOFF = (char) 19;

	/**
	 * Passed to setTX just before the request frame is written; if it runs out while still
	 * transmitting, fcTimedOut aborts.
	 */
	private static final int TIME_TX = 10000;
	/**
	 * Exam name used in parse to look up the tube's interface code and LIS exam.
	 */
	private static final String NOME_EXAME = "GASO";

	// Mensagens do aparelho
	private static final String SAMPLE_INITIATED = "SMP_START";
	/**
	 * Sent unchanged for both start and completion notices; it ends with the same EOT character
	 * that getMsgEnd uses as the frame terminator.
	 */
	private static final String ACKNOWLEDGE = "11EB" + (char) 4;

	private static final String ASSAY_COMPLETE = "SMP_NEW_AV";
	private static final String REQUEST_SAMPLE_DATA = "SMP_REQ";
	private static final String SAMPLE_DATA = "SMP_NEW_DATA";

	// Campos do equipamento para obter requisição
	private static final String R_SEQ = "rSEQ";
	private static final String I_PID = "iPID";
	private static final String R_TYPE = "rTYPE";
	private static final String R_DATE = "rDate";
	private static final String R_TIME = "rTIME";
	private static final String R_DEVICE = "rDEVICE";
	private static final String I_OID = "iOID";
	private static final String AI_IID = "aiIID";

	// Campos do equipamento
	private static final String M_PH = "mpH";
	private static final String M_H = "mH+";
	private static final String M_PO2 = "mPO2";
	private static final String C_PCO2 = "mPCO2";
	private static final String CP_H = "cpH";
	private static final String C_H = "cH+";
	private static final String I_TEMP = "iTEMP";
	private static final String IT_HB = "itHB";
	private static final String I_FIO2 = "iFIO2";
	private static final String C_HCO3_ACT = "cHCO3act";
	private static final String C_HCO3_STD = "cHCO3std";
	private static final String C_O2 = "cO2(CT)";
	private static final String CT_CO2 = "ctCO2";
	private static final String C_BE_VT = "cBE(vt)";
	private static final String C_BE_VV = "cBE(vv)";
	private static final String C_O2SAT = "cO2SAT";
	private static final String C_A_ADO2 = "cA-aDO2";
	private static final String CA_A = "ca/A";
	private static final String M_BP = "mBP";
	private static final String A_MOD = "aMOD";
	private static final String I_IID = "iIID";
	private static final String I_QLEV = "iQLEV";
	private static final String I_QLOT = "iQLOT";
	private static final String S_LQ_MPH = "sLQmpH";
	private static final String S_HQ_MPH = "sHQmpH";
	private static final String S_LQ_MPO2 = "sLQmPO2";
	private static final String S_HQ_MPO2 = "sHQmPO2";
	private static final String S_LQ_MPCO2 = "sLQmPCO2";
	private static final String S_HQ_MPCO2 = "sHQmPCO2";

	/**
	 * Requisition last answered with a request frame. It starts as an all-null placeholder, is
	 * replaced in responderRequest, and is set to null on a transmit timeout or error, so
	 * alteraSituacaoParaPendente checks for null before using it.
	 */
	private InfoExameRequisicao ultimo_enviado = new InfoExameRequisicao(null, null, null, null, null, null, null, null,
			null, null);

	/**
	 * One instrument field: its name, value and unit, plus up to two exception texts taken from an
	 * optional fourth GS-separated part.
	 */
	class Parametro {
		String name;
		String value;
		String unit;
		String[] exception = new String[2];

		public Parametro(String name, String value, String unit) {
			this.name = name;
			this.value = value;
			this.unit = unit;
		}

		public Parametro(String name, String value) {
			this.name = name;
			this.value = value;
			this.unit = "";
		}

	}

	/**
	 * Maps instrument field names to result column names; built once in the constructor and read
	 * by parse.
	 */
	private Map<String, String> fields;

	public InterfaceListener() {
		fields = fields();
	}

	/**
	 * Input builds up across calls until it both starts with STX and ends with EOT, so a partial
	 * frame returns early and stays buffered for the next call.
	 */
	@Override
	public void dataChanged() {
		try {
			String msg = getPortaCOM().getInputString();

			if (!(msg.startsWith(getMsgStart()) && msg.endsWith(getMsgEnd())))
				return;

			if (checkSumValido(msg)) {
				// The payload is the text between the leading STX and the first ETX, so the
				// identifier checks below never see the checksum or the terminator.
				String parseMsg = msg.substring(1, msg.indexOf((char) 3));
				getPortaCOM().clearInputString();

				if (parseMsg.startsWith(SAMPLE_INITIATED)) {
					getPortaCOM().clearInputString();
					getPortaCOM().write(ACKNOWLEDGE);
				} else if (parseMsg.startsWith(ASSAY_COMPLETE)) {
					getPortaCOM().write(ACKNOWLEDGE);
					responderRequest(parseMsg);
				} else if (parseMsg.startsWith(String.format("<%s>", String.valueOf((char) 6)))) {
					alteraSituacaoParaPendente();
				} else if (parseMsg.startsWith(SAMPLE_DATA)) {
					parse(parseMsg);
				}
			} else { // Checksum inválido
				// A frame with a bad checksum is dropped whole, so the next frame starts from an
				// empty buffer.
				getPortaCOM().clearInputString();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passes the remembered requisition to enviarRequisicao with action "A" and a null priority;
	 * nothing is done when no exams were recorded.
	 */
	private void alteraSituacaoParaPendente() {
		if (ultimo_enviado != null && ultimo_enviado.getExames() != null) {
			enviarRequisicao(ultimo_enviado.getNome(), ultimo_enviado.getSexo(), ultimo_enviado.getIdade(),
					ultimo_enviado.getData(), ultimo_enviado.getHora(), ultimo_enviado.getRack(), null,
					ultimo_enviado.getFilial(), ultimo_enviado.getInterface(), ultimo_enviado.getCodigo(),
					ultimo_enviado.getMaterial(), ultimo_enviado.getRecipiente(), ultimo_enviado.getExames(), "A");
		}
	}

	/**
	 * Acts only when the notice carries a non-empty rSEQ. That value is resolved to a tube barcode
	 * through getRequisicaoRack, split by the configured digit counts, and sent back along with
	 * aMOD and aiIID in the request frame.
	 */
	public void responderRequest(String parseMsg) throws IOException {
		StringBuilder b = new StringBuilder();
		StringUtil.repeteCaractere(GS, 3);

		Map<String, Parametro> lista = obtemParametros(parseMsg);

		if (lista.containsKey(R_SEQ) && !Funcoes.textoVazio(lista.get(R_SEQ).value)) {
			String requisicao = getRequisicaoRack(lista.get(R_SEQ).value);
			// With 2 branch digits and 2 tube digits, barcode 01123405 gives branch 01,
			// requisition 1234 and tube 05.
			String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
					requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
			String rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());

			// The unsent tab is searched first and then the pending tab; aba follows whichever tab
			// matched, so the column indices read that tab's row layout.
			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = getAba(ABA_NAOENVIADOS);
			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = getAba(ABA_PENDENTES);
			}
			if (req == null) {
				fireExcecaoEncontrada("Requisição não encontrada: " + requisicao);
				return;
			}

			String exames = (String) req[aba.getColIndice("Exame")];
			String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
			String intCodigo = (String) req[aba.getColIndice("Interface")];
			String pacNome = ((String) req[aba.getColIndice("Paciente")]);
			String pacIdade = ((String) req[aba.getColIndice("Ide")]);
			String pacSexo = ((String) req[aba.getColIndice("S")]);
			String data = TempoUtil.getCurrentDateBr();
			String hora = TempoUtil.getCurrentTime();
			// Stored before the frame is written, so that a later acknowledgment frame can reissue
			// this requisition.
			ultimo_enviado = new InfoExameRequisicao(fil_codigo, req_codigo, mcoCodigo, rec_codigo, pacNome, pacIdade,
					pacSexo, data, hora, exames);

			Map<String, Parametro> parametros = new HashMap<String, Parametro>();
			parametros.put(A_MOD, new Parametro(A_MOD, lista.get(A_MOD).value));
			parametros.put(AI_IID, new Parametro(AI_IID, lista.get(AI_IID).value));
			parametros.put(R_SEQ, new Parametro(R_SEQ, lista.get(R_SEQ).value));

			String frame = montaFrame(REQUEST_SAMPLE_DATA, montaData(parametros));
			// The timer is armed before writing, so a stalled transmission reaches fcTimedOut.
			setTX(TIME_TX);
			getPortaCOM().write(frame);
		}
	}

	/**
	 * Splits on the first FS+RS pair: the text before it is the identifier and the text after it
	 * holds FS-separated groups. Any other number of parts yields an empty map, which parse
	 * reports as no data. Example: SMP_NEW_DATA, FS, RS, then iPID GS 01123405 FS gives a single
	 * entry, iPID = 01123405.
	 */
	private Map<String, Parametro> obtemParametros(String mensagem) {
		Map<String, Parametro> lista = new HashMap<String, Parametro>();
		String[] fields = mensagem.split(String.valueOf(FS) + String.valueOf(RS));
		if (fields.length == 2) {
			String identifier = fields[0];
			String[] groups = fields[1].split(String.valueOf(FS));

			for (String datas : groups) {
				addParametro(lista, datas);
			}
		}
		return lista;
	}

	/**
	 * Each group is name, value, unit and exceptions separated by GS. A missing value or unit
	 * becomes empty, and exceptions are read only when there are exactly four parts. A repeated
	 * name overwrites the earlier entry.
	 */
	private void addParametro(Map<String, Parametro> lista, String datas) {
		String[] data = datas.split(String.valueOf(GS));
		Parametro param = new Parametro(data[0], data.length >= 2 ? data[1] : "", data.length >= 3 ? data[2] : "");
		if (data.length == 4) {
			// exceções separadas por ETB
			String[] exception = data[3].split(String.valueOf((char) 23));
			if (exception.length >= 1 && !Funcoes.textoVazio(exception[0])) {
				param.exception[0] = exception[0];
			}
			if (exception.length == 2 && !Funcoes.textoVazio(exception[1])) {
				param.exception[1] = exception[1];
			}
		}
		lista.put(param.name, param);
	}

	/**
	 * The checksum covers everything from STX up to, but not including, ETX. The received value
	 * runs from just after ETX to one character before EOT. The comparison ignores case, and a
	 * mismatch is also reported as an exception.
	 */
	private boolean checkSumValido(String msg) {
		String crcCalc = Checksum.getChecksumMod256(msg.substring(0, msg.indexOf((char) 3)));
		String crcRx = msg.substring(msg.indexOf((char) 3) + 1, msg.indexOf(getMsgEnd()) - 1);
		if (!crcRx.equalsIgnoreCase(crcCalc)) {
			fireExcecaoEncontrada(String.format("CheckSum inválido: Recebido = %s Calculado = %s!", crcRx, crcCalc));
			return false;
		}
		return true;
	}

	@Override
	public String getMsgEnd() {
		return String.valueOf((char) 4);
	}

	@Override
	public String getMsgStart() {
		return String.valueOf((char) 2);
	}

	/**
	 * Needs an iPID whose length equals the branch, requisition and tube digit counts added
	 * together; otherwise it reports the problem and returns null. Returns an empty string on
	 * success and an error text when an exception is caught.
	 */
	@Override
	public String parse(String message) {

		Map<String, Parametro> lista = obtemParametros(message);
		if (lista.isEmpty()) {
			fireExcecaoEncontrada("Nenhum dado na mensagem recebida pelo aparelho");
			return null;
		}

		String id = lista.containsKey(I_PID) ? lista.get(I_PID).value : "";
		// With 2, 4 and 2 digits configured, an id must have exactly 8 characters.
		if (Funcoes.textoVazio(id)
				|| id.length() != ParametrosGerais.getDigitosTuboFilial()
						+ ParametrosGerais.getDigitosTuboRequisicao()
						+ ParametrosGerais.getDigitosTuboTubo()) {
			fireExcecaoEncontrada(
					"Resultados recebidos para requisição inválida ou não interfaceada: " + id);
			return null;
		}

		String fil_codigo;
		String req_codigo;
		String rec_codigo;
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
			rec_codigo = id.substring(id.length() - ParametrosGerais.getDigitosTuboTubo());
			req_codigo = id.substring(ParametrosGerais.getDigitosTuboFilial(),
					id.length() - ParametrosGerais.getDigitosTuboTubo());

			// A null interface code means no matching exam is ready for results; the situation
			// code is read only to word the message, where 8 is reported as exported and any other
			// value as without situation.
			String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
			if (int_codigo == null) {
				ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);
				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, NOME_EXAME,
						exame.getCodigoMaterial(), rec_codigo);
				StringBuilder s = new StringBuilder();
				s.append("Não foi possível encontrar o exame! O exame encontra-se ");
				if (situacao == 8) {
					s.append("exportado!");
				} else {
					s.append("sem situação!");
				}
				s.append("(").append(id).append(")");
				fireExcecaoEncontrada(s.toString());
				return null;
			}

			// Keeps only the fields that appear both in the message and in the fields table, keyed
			// by result column name.
			Map<String, Object> gaso = new HashMap<String, Object>();
			for (String key : fields.keySet()) {
				if (lista.containsKey(key)) {
					gaso.put(fields.get(key), lista.get(key).value);
				}
			}

			// Each exam linked to this tube gets the same result map, written through the two
			// shared statements.
			List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
			for (BDExame exame : exames) {
				atualizarDadosExame(st, st2, fil_codigo, exame.getRequisicao(), exame.getRecipiente(),
						exame.getExame(), exame.getMaterial(),
						int_codigo, gaso);
			}

			// Reached only after every exam is written; on an SQLException, anulaSQL is called
			// instead.
			Conexao.arquivaSQL();
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(null,
					"Erro ao inserir resultados recebidos ao banco de dados.\n"
							+ ex.getMessage(),
					ex.getStackTrace());
			try {
				Conexao.anulaSQL();
				return "Erro ao inserir resultados recebidos ao banco de dados";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
				return "Erro ao inserir resultados recebidos ao banco de dados";
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
			return "Erro ao realizar parse dos dados recebidos";

		} finally {
			// Both statements are closed on every exit path, including the early null returns.
			Conexao.fecharStatement(st, st2);
		}
		return "";
	}

	/**
	 * Keys missing from this table are ignored by parse, so a new instrument field needs an entry
	 * here before it is stored.
	 */
	private Map<String, String> fields() {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put(M_PH, "gasometria_ph");
		fields.put(M_H, "gasometria_ph");
		fields.put(M_H, "gasometria_h+");
		fields.put(M_PO2, "gasometria_po2");
		fields.put(C_PCO2, "gasometria_pco2");
		fields.put(I_TEMP, "gasometria_temperature");
		fields.put(I_FIO2, "gasometria_fio2");
		fields.put(C_HCO3_ACT, "gasometria_chco3");
		fields.put(C_HCO3_STD, "gasometria_chco3st");
		fields.put(CT_CO2, "gasometria_cto2");
		fields.put(M_BP, "gasometria_baro");

		fields.put(CP_H, "gasometria_cph");
		fields.put(C_H, "gasometria_ch");
		fields.put(IT_HB, "gasometria_ithb");
		fields.put(C_O2, "gasometria_co2");
		fields.put(C_BE_VT, "gasometria_cbevt");
		fields.put(C_BE_VV, "gasometria_cbevv");

		fields.put(C_O2SAT, "gasometria_co2sat");
		fields.put(C_A_ADO2, "gasometria_caado2");
		fields.put(CA_A, "gasometria_caa");
		return fields;
	}

	/**
	 * Returns an empty string; alteraSituacaoParaPendente is the caller here.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String exames, String acao) {
		return "";
	}

	/**
	 * The frame is STX, identifier, FS, RS, data, RS, ETX, then the mod-256 checksum of everything
	 * up to and including ETX, then EOT.
	 */
	private String montaFrame(String identifier, String data) {
		StringBuilder frame = new StringBuilder();
		frame.append((char) 2);
		frame.append(identifier);
		frame.append(FS);
		frame.append(RS);
		frame.append(data);
		frame.append(RS);
		frame.append((char) 3);
		frame.append(Checksum.getChecksumMod256(frame.toString()));
		frame.append((char) 4);
		return frame.toString();
	}

	/**
	 * Each entry becomes name GS value GS unit GS, an empty exception, GS FS; the order follows
	 * HashMap iteration, not insertion order.
	 */
	private String montaData(Map<String, Parametro> parametro) {
		StringBuilder data = new StringBuilder();
		for (String key : parametro.keySet()) {
			data.append(parametro.get(key).name);
			data.append(GS);
			data.append(parametro.get(key).value);
			data.append(GS);
			data.append(parametro.get(key).unit);
			data.append(GS);
			data.append("");
			data.append(GS);
			data.append(FS);
		}
		return data.toString();
	}

	/**
	 * Acts only on a timeout while transmitting. If abortarTransmissao throws, the error is shown
	 * and the same reset to null and idle is applied here.
	 */
	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		try {
			if (isTX()) {
				abortarTransmissao();
			} else if (isIdle()) {
				// nada a fazer
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "timeout no controle de fluxo");
			ultimo_enviado = null;
			setIdle();
		}
	}

	@Override
	public void handShakeCharReceived(char c) {
		// nada a fazer
	}

	/**
	 * Dropping the remembered requisition means a later acknowledgment frame cannot reissue it;
	 * the state returns to idle and a timeout message is raised with the values 1 and 5000.
	 */
	protected void abortarTransmissao() throws Exception {
		ultimo_enviado = null;
		setIdle();
		fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
	}
}
