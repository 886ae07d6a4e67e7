/*
 * Exchanges requests and results with a hematology analyzer over a serial port. enviarRequisicao
 * stores one request in the fields and writes it as an STX-framed worklist line with a mod-256
 * checksum. handShakeCharReceived then reacts to the single-character reply: ACK and DEL mark the
 * tube, NAK resends, CAN reports a full worklist, and fcTimedOut aborts after a timeout.
 * dataChanged cuts ETX-terminated frames from the port, answers ACK at once and queues them for
 * ThreadRecebimento. That thread feeds them one by one to parse, which validates the checksum and
 * sends result frames to parseResults and histogram frames to parseImagem, both of which write
 * into the exam tables. The TX/RX/idle state inherited from the base class decides how each
 * handshake character and timeout is handled.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends
		AbstractInterfaceamentoListener {
	/**
	 * Exam code passed to getIntCodigo and getReqExameLIS when a received frame is matched to an
	 * interface and exam. Both parsers use it whatever test the frame carries.
	 */
	private String NOME_EXAME = "HEMOG";
	/**
	 * The patient name in the worklist is cut to this many characters, or padded with spaces when
	 * shorter, so it fills a fixed-width field.
	 */
	protected int MAX_PATIENT_NAME_CHARS = 16;
	/**
	 * Milliseconds used for the TX and RX timeouts and for the pause after a failed transmission.
	 */
	public static final int EQUIP_TIMEOUT = 5000;
	/**
	 * Limits NAK retries together with tx_counter. A send sets the counter to 0, and each NAK
	 * resends and increments it. Trace: NAK gives counter 1, NAK gives counter 2, and a third NAK
	 * calls encerrarTransmissao with counter 2, which is not below 2, so the tube is not marked.
	 * That makes at most three writes of one frame.
	 */
	public static final int MAX_TENTATIVAS = 2;
	public static final int TIPO_REQ_NOVO = 0;
	public static final int TIPO_REQ_REPETICAO = 1;
	/**
	 * The fields from here to acao describe the single request in flight. enviarRequisicao sets
	 * them and encerrarTransmissao and requisicaoExistente read them. limpaDadosRequisicao clears
	 * most of them but leaves int_codigo, fil_codigo, pac_exames and acao in place.
	 */
	protected String int_codigo;
	protected String fil_codigo;
	protected String req_codigo;
	protected String mco_codigo;
	protected String rec_codigo;
	protected String pac_nome;
	protected String pac_exames;
	protected String pac_sexo;
	protected String req_idade;
	protected String req_data;
	protected String req_hora;
	protected String acao;
	/**
	 * Exact frame last written to the port. retransmitirRecusado resends it as-is, and fcTimedOut
	 * treats a non-null value while in RX as a pending request.
	 */
	protected String frame;
	protected int tx_counter = 0;
	/**
	 * Built here but not started. The first restartThreadRecebimento sees it is not alive and
	 * replaces it with a new thread that receives its queued messages.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	protected InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

	/**
	 * Takes the variables of the first configured serial equipment only. Any later entries in
	 * Variaveis.equipamentos are used only by the int_codigo search in parseImagem.
	 */
	public InterfaceListener() {
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
	}

	/**
	 * Returns the error text unchanged.
	 */
	public String getErroTraduzido(String erro) {
		return erro;
	}

	@Override
	public String getMsgEnd() {
		// Incoming frames are split on this ETX character in dataChanged, and parse strips it
		// before checking the checksum.
		return ((char) 0x03) + "";
	}

	@Override
	public String getMsgStart() {
		return ((char) 0x02) + "";
	}

	/**
	 * Clears the per-request data after every finished, refused or timed-out send, so a late
	 * handshake character cannot act on stale values. tx_counter is not reset here.
	 */
	void limpaDadosRequisicao() {
		frame = null;
		req_codigo = null;
		mco_codigo = null;
		rec_codigo = null;
		pac_nome = null;
		pac_sexo = null;
		req_idade = null;
		req_data = null;
		req_hora = null;
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao) {
		// With no parameter map, the barcode field of the frame is always built from filial,
		// request and tube codes.
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
				rackposition, prioridade, fil_codigo, int_codigo, req_codigo,
				mco_codigo, rec_codigo, exames, acao, null);
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao, HashMap<String, String> mapaParametros) {
		// While a result is being received, the send is refused and the caller only gets the
		// message, so the request stays unsent.
		if (isRX()) {
			return "Aguardando término do recebimento de resultado para envio de novos pacientes";
		}
		// The raw, unpadded values are stored before formatting. Reassigning the parameters
		// fil_codigo, rec_codigo and pac_nome below changes only the frame contents, not what
		// encerrarTransmissao later writes to the database.
		this.fil_codigo = fil_codigo;
		this.int_codigo = int_codigo;
		this.req_codigo = req_codigo;
		this.pac_nome = pac_nome;
		this.pac_sexo = pac_sexo;
		this.req_idade = pac_idade;
		req_data = data;
		this.req_hora = hora;
		this.mco_codigo = mco_codigo;
		this.rec_codigo = rec_codigo;
		this.pac_exames = exames;
		this.acao = acao;
		try {
			// In one-way mode nothing is written to the port. The tube is marked straight away
			// through encerrarTransmissao, which marks only while tx_counter is below
			// MAX_TENTATIVAS.
			if (configuracao.getModoUnidirecional()) {
				encerrarTransmissao();
				return "Enviando requisição de " + pac_nome;
			}
			// The sample code concatenates the padded filial, the request code and the padded tube
			// number. parseResults splits a received ID back apart using the same configured digit
			// counts.
			fil_codigo = StringUtil.preencheString(fil_codigo,
					ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			StringBuilder codigo = new StringBuilder(fil_codigo)
					.append(req_codigo);
			rec_codigo = StringUtil.preencheString(rec_codigo,
					ParametrosGerais.getDigitosTuboTubo(), '0', 1);
			codigo.append(rec_codigo);
			// Names longer than the limit are truncated. Shorter ones are padded with spaces to
			// the limit, and accents are removed either way.
			pac_nome = StringUtil
					.removerAcentos(pac_nome.length() > MAX_PATIENT_NAME_CHARS ? pac_nome
							.substring(0, MAX_PATIENT_NAME_CHARS) : StringUtil
							.preencheString(pac_nome, MAX_PATIENT_NAME_CHARS,
									' ', 0));
			// The first quoted field is the current time as HHmm, so 14:05 is sent as "1405".
			String bar_code = new SimpleDateFormat("HHmm")
					.format(new Date(System.currentTimeMillis()));
			BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo);
			String[] idade = BDUtil.getIdadeNacimentoPaciente(fil_codigo,
					req_codigo);
			String dataNasc = "--/--/--";
			// Only a three-element answer is used. A 10-character dd/MM/yyyy birth date such as
			// "25/12/1990" becomes "12/25/90", and anything else keeps its text or the dashes.
			if (idade != null && idade.length == 3) {
				dataNasc = idade[2];
				if (!Funcoes.textoVazio(dataNasc)) {
					if (dataNasc.trim().length() == 10) {
						dataNasc = Funcoes.formataData("MM/dd/yy", Funcoes
								.stringToDate("dd/MM/yyyy", dataNasc));
					}
				}
			}
			// The frame body is "HHmm","code","name",0,0, with a trailing comma. The checksum
			// covers only this body, without STX and ETX, which matches parse: it strips the
			// markers and then reads the last two characters as the checksum.
			StringBuilder worklist = new StringBuilder();
			worklist.append("\"").append(bar_code).append("\",");
			// A non-empty codigoApoiado entry replaces the locally built sample code in the
			// barcode field.
			if (mapaParametros != null
					&& mapaParametros.containsKey("codigoApoiado")
					&& !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
				worklist.append("\"").append(mapaParametros.get("codigoApoiado"))
						.append("\",");
			} else {
				worklist.append("\"").append(codigo.toString()).append("\",");
			}
			worklist.append("\"").append(pac_nome).append("\",");
			worklist.append("0,");
			worklist.append("0,");
			String checksum = Checksum.getChecksumMod256(worklist.toString());
			worklist = new StringBuilder(getMsgStart()).append(worklist)
					.append(checksum).append(getMsgEnd());
			// The state is set to TX and the counter reset before the write, so an ACK/NAK/CAN/DEL
			// arriving right after the write finds the request in TX state.
			frame = worklist.toString();
			setTX(EQUIP_TIMEOUT);
			tx_counter = 0;
			getPortaCOM().write(worklist.toString());
			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			// Any failure is logged, Conexao.anulaSQL is called, and the error text is returned
			// instead of thrown, so the caller gets no exception.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex
						.getStackTrace());
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	@Override
	public synchronized String parse(String message) {
		String retorno = null;
		String checksum = null;
		// replaceFirst takes a regex, but the STX/ETX control characters have no special meaning
		// in one, so they are removed literally.
		if (message.startsWith(getMsgStart())) {
			message = message.replaceFirst(getMsgStart(), "");
		}
		if (message.endsWith(getMsgEnd())) {
			message = message.replaceFirst(getMsgEnd(), "");
		}
		// The last two characters are the checksum. A body shorter than two characters gives the
		// index error message instead.
		try {
			checksum = message.substring(message.length() - 2);
			message = message.substring(0, message.length() - 2);
		} catch (StringIndexOutOfBoundsException e) {
			return "Erro ao verificar Checksum. Índice fora do tamanho do bloco de dados.";
		}
		// dataChanged has already answered ACK before this check, so a checksum mismatch only
		// produces a message and no NAK is sent.
		if (checksum(message, checksum)) {
			ArrayList<String> fields_list = new ArrayList<String>();
			// StringTokenizer drops empty tokens, so ",," collapses and every later position
			// shifts. It also splits on commas inside quoted text. Both parsers read fields purely
			// by position.
			StringTokenizer tokenizer = new StringTokenizer(message, ",");
			while (tokenizer.hasMoreElements()) {
				fields_list.add(tokenizer.nextToken());

			}
			if ((fields_list == null) || (fields_list.isEmpty())) {
				return "Erro ao realizar parse dos dados recebidos";
			}
			try {
				// The first field, with quotes removed, selects the frame type. Three spaces means
				// numeric results, the five codes below mean histograms, and any other type is
				// ignored with an empty reply.
				String test_type = fields_list.remove(0);
				test_type = test_type.replaceAll("\"", "");
				if (test_type.equals("   ")) {
					retorno = parseResults(fields_list);
					// A null from parseResults means the frame was skipped or already reported
					// through fireExcecaoEncontrada.
					if (retorno == null) {
						return "";
					}
					if (retorno.startsWith("Erro")) {
						return retorno;
					} else {
						// Work is committed with arquivaSQL only after the parser returns. The
						// screen refresh is then scheduled 2000 ms later.
						Conexao.arquivaSQL();
						RefreshTimer.waitAndRefresh(this, 2000);
						return retorno;
					}
				} else if (test_type.equalsIgnoreCase("WB1")) {
					// Each histogram type is committed and refreshed the same way, whether
					// parseImagem stored an image or only reported a missing request.
					retorno = parseImagem("WB1", fields_list);
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, 2000);
					return retorno;
				} else if (test_type.equalsIgnoreCase("WB2")) {
					retorno = parseImagem("WB2", fields_list);
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, 2000);
					return retorno;
				} else if (test_type.equalsIgnoreCase("RBC")) {
					retorno = parseImagem("RBC", fields_list);
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, 2000);
					return retorno;
				} else if (test_type.equalsIgnoreCase("PLT")) {
					retorno = parseImagem("PLT", fields_list);
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, 2000);
					return retorno;
				} else if (test_type.equalsIgnoreCase("WIC")) {
					retorno = parseImagem("WIC", fields_list);
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, 2000);
					return retorno;
				}

				return "";
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null,
						"Erro ao inserir resultados recebidos ao banco de dados.\n"
								+ ex.getMessage(), ex.getStackTrace());
				try {
					Conexao.anulaSQL();
					return "Erro ao inserir resultados recebidos ao banco de dados";
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(null, e.getMessage(), e
							.getStackTrace());
					return "Erro ao inserir resultados recebidos ao banco de dados";
				}
			}
		} else
			return "Erro ao receber resultado: CRC Mismatch!";
	}

	/**
	 * Reads a result frame by position. The rack position and sample ID are read first, then 20
	 * numeric results, then flag fields where "1" means set. The map and flags are written to
	 * every exam of the tube. It returns null when the frame is skipped and "" otherwise,
	 * including when an exception is only logged.
	 */
	private String parseResults(ArrayList<String> fields) throws SQLException {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			String ier_rackpos = fields.remove(0).trim();
			String id;
			// Compatibility mode skips one field before the ID. If that read yields a single
			// character, the ID is in the next field. Both layouts then skip two fields after the
			// ID.
			if (configuracao.getModoCompatibilidadeCD3000()) {
				fields.remove(0);
				id = fields.remove(0);

				if (id.length() == 1) {
					id = fields.remove(0);
				}
				id = id.replaceAll("\"", "").trim();
				fields.remove(0);
				fields.remove(0);
			} else {
				fields.remove(0);
				fields.remove(0);
				id = fields.remove(0).replaceAll("\"", "").trim();
				fields.remove(0);
				fields.remove(0);
			}

			// nome e sexo do paciente, descartados
			fields.remove(0).replaceAll("\"", "");
			fields.remove(0).replaceAll("\"", "");

			// A non-numeric ID is rejected. "BACKGROUND" is dropped silently and any other value
			// is reported.
			try {
				Long.parseLong(id);
			} catch (Exception ex) {
				if (id.equals("BACKGROUND")) {
					return null;
				} else {
					fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: "
							+ id);
					return null;
				}
			}
			// The ID must have exactly the configured filial + request + tube digits. With 2, 6
			// and 2 digits, "0112345603" splits into filial "01", request "123456" and tube "03".
			if (id.length() != (ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais
						.getDigitosTuboTubo())) {
				fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: "
						+ id);
				return null;
			}
			String fil_codigo = id.substring(0, ParametrosGerais
					.getDigitosTuboFilial());
			String rec_codigo = id.substring(id.length()
					- ParametrosGerais.getDigitosTuboTubo());
			String req_codigo = id.substring(
					ParametrosGerais.getDigitosTuboFilial(),
					(id.length() - ParametrosGerais.getDigitosTuboTubo()));
			// When the label descriptor recognises the ID, its filial, request and tube values
			// replace the positional split, zero-padded to the same widths.
			DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta
					.getDescritor(id);
			if (etiqueta != null) {
				fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(),
						ParametrosGerais.getDigitosTuboFilial());
				req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(),
						ParametrosGerais.getDigitosTuboRequisicao());
				rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(),
						ParametrosGerais.getDigitosTuboTubo());
			}
			String int_codigo = getIntCodigo(fil_codigo, req_codigo,
					rec_codigo, NOME_EXAME);

			if (int_codigo == null) {
				fireExcecaoEncontrada("Interface não localizada para o ID: "
						+ id);
				return null;
			}
			// ex is only used to confirm the tube has an exam. The loop at the end writes to the
			// list from getReqExamesMultGuia.
			ExameMaterial ex = getReqExameLIS(fil_codigo, int_codigo, req_codigo,
					rec_codigo, NOME_EXAME);
			List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo,
					int_codigo, req_codigo, rec_codigo);
			if ((ex == null)
					&& (exames == null || exames.size() == 0)) {
				fireExcecaoEncontrada("Exame não localizado para o ID: " + id);
				return null;
			}
			// The keys name the target result fields that atualizarDadosExame writes for each
			// exam.
			Map<String, Object> hemograma = new HashMap<String, Object>();

			hemograma.put("rack_position", ier_rackpos);
			String result = "";
			ArrayList<String> flags = new ArrayList<String>();

			// In compatibility mode a value with a point gets a comma instead. A value without one
			// gets a comma inserted after the fourth character, so "00125" becomes "0012,5". A
			// value shorter than four characters makes substring throw, which the outer catch
			// logs.
			if (configuracao.getModoCompatibilidadeCD3000()) {
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("leucocitos", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("segmentados_contagem", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("linfocitos_tipicos_contagem", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("monocitos_contagem", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("eosinofilos_contagem", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("basofilos_contagem", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					// Red cells use three integer digits, so "04521" becomes "045,21".
					result = result.substring(0, 3) + "," + result.substring(3);
				}
				hemograma.put("hemacias", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("hgb", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("hct", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("vcm", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("hcm", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("chcm", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("rdw", result);
				// Platelets only have a point replaced and never get an inserted comma.
				result = fields.remove(0).replaceFirst("\\.", ",");
				hemograma.put("plaquetas", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("vpm", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("pct", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("pdw", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("segmentados_percentual", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("linfocitos_tipicos_percentual", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("monocitos_percentual", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("eosinofilos_percentual", result);
				result = fields.remove(0);
				if (result.indexOf(".") >= 0) {
					result = result.replaceFirst("\\.", ",");
				} else {
					result = result.substring(0, 4) + "," + result.substring(4);
				}
				hemograma.put("basofilos_percentual", result);

				// Flag positions start after one skipped field. Each check consumes one field
				// whether or not it is "1", so the order of these lines defines the layout.
				fields.remove(0);
				if (fields.remove(0).equals("1")) {
					flags.add("Diff");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("Blast");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("Variant Lym");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("DFLT Flag Neutrophil Qualifier");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("DFLT Flag Eosinophil Qualifier");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("DFLT Flag Lymphocyte Qualifier");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("IG");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("Band");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("DFLT Flag Monocyte Qualifier");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("DFLT Flag Basophil Qualifier");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("IG/Bands");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("FWBC");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("WBC count");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("Nucleated RBC");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("NWBC");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("RBC morphology flag");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("RRBC");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("PLT");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("HGB");
				}

				// Unnamed positions are consumed so that LRI, URI and the fault flags line up.
				// Removing any of these calls shifts every later flag.
				fields.remove(0);
				fields.remove(0);
				if (fields.remove(0).equals("1")) {
					flags.add("LRI");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("URI");
				}
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				if (fields.remove(0).equals("1")) {
					flags.add("Metering Fault");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("Sampling error/incomplete aspiration");
				}

			} else {
				// The standard layout only swaps the first point for a comma and never inserts
				// one.
				hemograma.put("leucocitos", fields.remove(0)
						.replaceFirst("\\.", ","));
				hemograma.put("segmentados_contagem", fields.remove(0)
						.replaceFirst("\\.", ","));
				hemograma.put("linfocitos_tipicos_contagem", fields.remove(0)
						.replaceFirst("\\.", ","));
				hemograma.put("monocitos_contagem", fields.remove(0)
						.replaceFirst("\\.", ","));
				hemograma.put("eosinofilos_contagem", fields.remove(0)
						.replaceFirst("\\.", ","));
				hemograma.put("basofilos_contagem", fields.remove(0)
						.replaceFirst("\\.", ","));
				hemograma
						.put("hemacias", fields.remove(0).replaceFirst("\\.",
								","));
				hemograma.put("hgb", fields.remove(0).replaceFirst("\\.", ","));
				hemograma.put("hct", fields.remove(0).replaceFirst("\\.", ","));
				hemograma.put("vcm", fields.remove(0).replaceFirst("\\.", ","));
				hemograma.put("hcm", fields.remove(0).replaceFirst("\\.", ","));
				hemograma.put("chcm", fields.remove(0).replaceFirst("\\.", ","));
				hemograma.put("rdw", fields.remove(0).replaceFirst("\\.", ","));
				hemograma.put("plaquetas", fields.remove(0).replaceFirst("\\.",
						","));
				hemograma
						.put("vpm", fields.remove(0).replaceFirst("\\.", ","));
				hemograma
						.put("pct", fields.remove(0).replaceFirst("\\.", ","));
				hemograma
						.put("pdw", fields.remove(0).replaceFirst("\\.", ","));
				hemograma.put("segmentados_percentual", fields.remove(0)
						.replaceFirst("\\.", ","));
				hemograma.put("linfocitos_tipicos_percentual", fields.remove(0)
						.replaceFirst("\\.", ","));
				hemograma.put("monocitos_percentual", fields.remove(0)
						.replaceFirst("\\.", ","));
				hemograma.put("eosinofilos_percentual", fields.remove(0)
						.replaceFirst("\\.", ","));
				hemograma.put("basofilos_percentual", fields.remove(0)
						.replaceFirst("\\.", ","));
				// The standard layout carries no values for these cell types, so they are stored
				// as "0" to give the target fields a value.
				hemograma.put("promielocitos_contagem", "0");
				hemograma.put("promielocitos_percentual", "0");
				hemograma.put("mielocitos_contagem", "0");
				hemograma.put("mielocitos_percentual", "0");
				hemograma.put("metamielocitos_contagem", "0");
				hemograma.put("metamielocitos_percentual", "0");
				hemograma.put("bastonados_contagem", "0");
				hemograma.put("bastonados_percentual", "0");

				hemograma.put("linfocitos_atipicos_contagem", "0");
				hemograma.put("linfocitos_atipicos_percentual", "0");

				// The standard flag layout differs from the compatibility one: it has DLTA and
				// Platelet Recount and skips a different set of positions, so the two lists are
				// not interchangeable.
				fields.remove(0);
				if (fields.remove(0).equals("1")) {
					flags.add("DFLT");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("Blast");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("Variant Lymph");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("DFLT Flag Neutrophil Qualifier");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("DFLT Flag Eosinophil Qualifier");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("DFLT Flag Lymphocyte Qualifier");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("IG");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("Band");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("DFLT Flag Monocyte Qualifier");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("DFLT Flag Basophil Qualifier");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("IG/Bands");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("FWBC");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("WBC count");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("Nucleated RBC");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("DLTA");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("NWBC");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("RBC morphology flag");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("RRBC");
				}
				fields.remove(0);
				if (fields.remove(0).equals("1")) {
					flags.add("Platelet Recount");
				}

				fields.remove(0);
				if (fields.remove(0).equals("1")) {
					flags.add("LRI");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("URI");
				}
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				if (fields.remove(0).equals("1")) {
					flags.add("RBC metering fault");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("WIC metering fault");
				}
				if (fields.remove(0).equals("1")) {
					flags.add("Sampling error/incomplete aspiration");
				}
			}
			// The same hemograma map and flag list are written to every exam of the tube through
			// the shared statements.
			for (BDExame exame : exames) {
				atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,
						exame.getExame(), exame.getMaterial(), int_codigo, hemograma, flags);
			}

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + '\n'
					+ ex.getMessage(), ex.getStackTrace());
			return "";
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		return "";
	}

	@Override
	public void teste() {
	}

	/**
	 * Compares the freshly computed checksum text with the two received characters by exact,
	 * case-sensitive equality.
	 */
	public boolean checksum(String message, String sum) {
		String checksum = Checksum.getChecksumMod256(message);
		return checksum.equals(sum);
	}

	/**
	 * Ends a send. While retries are left, it sets the tube status (1 for acao "N", 3 otherwise),
	 * commits and reports success, and announces the patient only for new requests. In every case
	 * it then stops the timer, clears the request, refreshes the table and goes idle, in that
	 * order, because the status update still needs the fields.
	 */
	public void encerrarTransmissao() throws Exception {
		if (tx_counter < MAX_TENTATIVAS) {
			Statement st = Conexao.getStatement();
			atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo,
					mco_codigo, int_codigo,
					acao.equals("N") ? 1 : 3);
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para "
					+ pac_nome, 0, 10000);
			if (acao.equals("N")) {
				firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data,
						req_hora, pac_exames);
			}
		}
		interromperTimer();
		limpaDadosRequisicao();
		fireAtualizarTabela(0);
		setIdle();
	}

	/**
	 * Once the retry limit is reached, it closes the send without marking the tube. Otherwise it
	 * rearms the TX timeout before writing the saved frame again.
	 */
	private void retransmitirRecusado() throws Exception {
		if (tx_counter >= MAX_TENTATIVAS) {
			encerrarTransmissao();
			return;
		}
		setTX(EQUIP_TIMEOUT);
		getPortaCOM().write(frame);
		tx_counter++;
	}

	/**
	 * The DEL reply is treated as success: the tube gets the same status as after an ACK. The port
	 * input buffer is also cleared before going idle.
	 */
	public void requisicaoExistente() throws Exception {
		Statement st = Conexao.getStatement();
		atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo,
				int_codigo, acao.equals("N") ? 1 : 3);
		Conexao.fecharStatement(st);
		Conexao.arquivaSQL();
		fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para "
				+ pac_nome + ".", 0, 10000);
		interromperTimer();
		getPortaCOM().clearInputString();
		limpaDadosRequisicao();
		fireAtualizarTabela(0);
		setIdle();
	}

	/**
	 * Forcing tx_counter to the limit makes encerrarTransmissao skip the tube update, so the
	 * request remains pending. The warning is fired after that method's own cleanup.
	 */
	public void alertarWorklistFull() throws Exception {
		tx_counter = MAX_TENTATIVAS;
		encerrarTransmissao();
		fireMensagemEnviada(
				"Erro: O worklist está cheio ou o código de barras está desligado.",
				1, 5000);
	}

	/**
	 * Renews the RX timeout after each received frame, so a multi-frame result does not time out
	 * between frames.
	 */
	private void aguardarProximoFrame() throws Exception {
		setRX(EQUIP_TIMEOUT);
		fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}

	/**
	 * Clears the request and pauses for EQUIP_TIMEOUT without changing the tube status, so it can
	 * be sent again later.
	 */
	private void abortarTransmissao() throws Exception {
		limpaDadosRequisicao();
		setPausa(EQUIP_TIMEOUT);
		fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento",
				1, 5000);
	}

	private void abortarRecepcao() throws Exception {
		limpaDadosRequisicao();
		setPausa(3000);
	}

	/**
	 * Handshake characters that are unexpected or arrive outside TX are ignored.
	 */
	public void caracterNaoEsperado() throws Exception {

	}

	/**
	 * ACK only counts while sending. Outside TX it is treated like any other unexpected character.
	 */
	private void tratarAcknowledge() throws Exception {
		if (isTX()) {
			// An acknowledged request is always marked, whatever the retry count.
			tx_counter = 0;
			encerrarTransmissao();
		} else {
			caracterNaoEsperado();
		}
	}

	private void tratarNegativeAck() throws Exception {
		if (isTX()) {
			retransmitirRecusado();
		} else {
			caracterNaoEsperado();
		}
	}

	private void tratarCancel() throws Exception {
		if (isTX()) {
			alertarWorklistFull();
		} else {
			caracterNaoEsperado();
		}
	}

	private void tratarDelete() throws Exception {
		if (isTX()) {
			requisicaoExistente();
		} else {
			caracterNaoEsperado();
		}
	}

	/**
	 * Any exception from the handlers is logged and reported, and the state is forced to idle so
	 * the next send is not blocked.
	 */
	@Override
	public void handShakeCharReceived(char c) {
		try {
			switch (c) {
			case (char) 0x06: // ACK
				tratarAcknowledge();
				return;

			case (char) 0x15: // NAK
				tratarNegativeAck();
				return;

			case (char) 0x18: // CAN
				tratarCancel();
				return;

			case (char) 0x7f: // DEL
				tratarDelete();
				return;

			default:
				caracterNaoEsperado();
				return;
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			fireMensagemEnviada(
					"Erro ao estabelecer comunicação com o equipamento.",
					1, 5000);
			setIdle();
		}
	}

	/**
	 * Takes the text delimited by the end marker from the port buffer. ACK is written as soon as a
	 * frame is queued, before it is parsed. An empty read only renews the RX timeout.
	 */
	@Override
	public void dataChanged() {
		try {
			String message = getPortaCOM().removeInputString(getMsgEnd());
			if (!message.equals("")) {
				addListaRecebimento(message);
				restartThreadRecebimento();
				getPortaCOM().write(((char) 0x06) + "");
				if (isRX()) {
					aguardarProximoFrame();
				}
			} else {
				if (isRX()) {
					aguardarProximoFrame();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			fireMensagemEnviada("Erro ao receber dados do equipamento.",
					1, 5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * A TX timeout aborts the send. An RX timeout pauses for 3000 ms only when a request frame is
	 * still stored, and otherwise just returns to idle.
	 */
	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		try {
			if (isTX()) {
				abortarTransmissao();
			} else if (isRX()) {
				if (frame != null) {
					abortarRecepcao();
				} else {
					setIdle();
				}
			} else {
				setIdle();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			limpaDadosRequisicao();
			setIdle();
		}
	}

	/**
	 * The message is appended to the current thread's list before the restart check. A
	 * still-running thread therefore picks it up on its next loop.
	 */
	private void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	}

	/**
	 * A Thread cannot be started twice. When the current one has finished, or was never started, a
	 * new one is created and handed the remaining list, while a live thread is left to keep
	 * draining.
	 */
	private void restartThreadRecebimento() {
		if (threadRecebimento != null && !threadRecebimento.isInterrupted()
				&& threadRecebimento.isAlive()) {
			return;
		} else if (threadRecebimento != null && !threadRecebimento.isAlive()) {
			ArrayList<String> lista = threadRecebimento.getListaRecebimento();
			threadRecebimento = new ThreadRecebimento();
			threadRecebimento.addListaRecebimentos(lista);
		}
		if (threadRecebimento != null) {
			threadRecebimento.start();
		}
	}

	/**
	 * Reads a histogram frame. Its header has the same positions as the standard result layout,
	 * and the remaining fields after the scale factor are channel counts. The curve is drawn,
	 * encoded as Base64 and stored under a key chosen by the type. Unlike parseResults, it does
	 * not consult the label descriptor.
	 */
	private String parseImagem(String tipo, ArrayList<String> fields) {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			fields.remove(0).trim();
			fields.remove(0);
			fields.remove(0);
			String id = fields.remove(0).replaceAll("\"", "").trim();
			fields.remove(0);
			fields.remove(0);
			// nome e sexo do paciente, descartados
			fields.remove(0).replaceAll("\"", "");
			fields.remove(0).replaceAll("\"", "");

			try {
				Long.parseLong(id);
			} catch (Exception ex) {
				if (id.equals("BACKGROUND")) {
					return null;
				} else {
					fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: "
							+ id);
					return null;
				}
			}
			// Same length rule and split as parseResults.
			if (id.trim().length() != (ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais
						.getDigitosTuboTubo())) {
				fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: "
						+ id);
				return null;
			}
			String fil_codigo = id.substring(0, ParametrosGerais
					.getDigitosTuboFilial());
			String rec_codigo = id.substring(id.length()
					- ParametrosGerais.getDigitosTuboTubo());
			String req_codigo = id.substring(
					ParametrosGerais.getDigitosTuboFilial(),
					(id.length() - ParametrosGerais.getDigitosTuboTubo()));
			// When no interface is found for NOME_EXAME, every configured equipment is searched in
			// interfaceexamerequisicao, stopping at the first match. The method then only reports
			// the result and returns without storing the image.
			String int_codigo = getIntCodigo(fil_codigo, req_codigo,
					rec_codigo, NOME_EXAME);
			if (int_codigo == null) {
				for (ConfiguracaoSerial c : Variaveis.equipamentos) {
					for (EquipamentoFilial f : c.getEquipamentos()) {
						System.out.println("Buscando para equipamento: "
								+ f.getEquipamento());
						StringBuilder buf = new StringBuilder();
						buf.append("select int_codigo from interfaceexamerequisicao ");
						buf.append("where fil_codigo = ").append(fil_codigo);
						buf.append("  and int_codigo = ").append(
								f.getEquipamento());
						buf.append("  and req_codigo = ").append(req_codigo);
						buf.append("  and rec_codigo = ").append(rec_codigo);
						Statement stTemp = Conexao.getStatement();
						ResultSet rs = Conexao.executeQuery(stTemp, buf
								.toString());
						if (rs.next()) {
							int_codigo = rs.getString("int_codigo");
						}
						Conexao.fecharStatement(stTemp);
						if (int_codigo != null) {
							break;
						}
					}
					if (int_codigo != null) {
						break;
					}
				}
				StringBuilder s = new StringBuilder();
				if (int_codigo != null) {
					// The status lookup uses the mco_codigo field of the request being sent, not a
					// value from the frame. Status 8 is reported as exported and any other as
					// having no status.
					int situacao = getExameSituacao(st, fil_codigo, int_codigo,
							req_codigo, NOME_EXAME, mco_codigo, rec_codigo);
					s
							.append("Não foi possível encontrar o exame! O exame encontra-se ");
					if (situacao == 8) {
						s.append("exportado!");
					} else {
						s.append("sem situação!");
					}
					s.append("(").append(id).append(")");
					fireExcecaoEncontrada(s.toString());
				} else {
					s.append("Equipamento não localizado para a amostra: ")
							.append(fil_codigo).append(" ").append(req_codigo);
					fireExcecaoEncontrada(s.toString());
				}
				// This return value goes back through parse to ThreadRecebimento, which shows it
				// when it is not null.
				return int_codigo;
			}
			// The scale factor is read only to move past it; the drawing uses raw channel values.
			@SuppressWarnings("unused")
			String scaleFactor = fields.remove(0);
			BufferedImage b = criarImagem(fields);
			Image i = Toolkit.getDefaultToolkit().createImage(b.getSource());
			String foto64 = new Base64().encodeAsString(ImagemUtils
					.imageToByte(i));
			Map<String, Object> dados = new HashMap<String, Object>();
			if (tipo.equalsIgnoreCase("WB1")) {
				dados.put("celldyn_histograma_wb1", foto64);
			} else if (tipo.equalsIgnoreCase("WB2")) {
				dados.put("celldyn_histograma_wb2", foto64);
			} else if (tipo.equalsIgnoreCase("PLT")) {
				dados.put("celldyn_histograma_plt", foto64);
			} else if (tipo.equalsIgnoreCase("RBC")) {
				dados.put("celldyn_histograma_rbc", foto64);
			} else if (tipo.equalsIgnoreCase("WIC")) {
				dados.put("celldyn_histograma_wic", foto64);
			}
			List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo,
					int_codigo, req_codigo, rec_codigo);
			for (BDExame exame : exames) {
				atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,
						exame.getExame(), exame.getMaterial(), int_codigo, dados);
			}

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + '\n'
					+ ex.getMessage(), ex.getStackTrace());
			return "";
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		return "";
	}

	/**
	 * Draws a 133x133 line chart. Channel i is placed at x = 2 + 2*i and y = 133 - v/2 - 5 with
	 * integer division, so v = 100 gives y = 78 and v = 0 gives y = 128. Only the first 66
	 * channels fall inside the width, and values above 256 give a negative y that is clipped off.
	 */
	private BufferedImage criarImagem(ArrayList<String> channels) {
		int width = 133;
		int height = 133;
		BufferedImage b = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		Graphics g = b.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		// Imprime eixo vertical
		g.drawLine(2, 0, 2, 133);
		// Imprime eixo auxiliar paralelo ao eixo x
		g.drawLine(0, 131, 133, 131);
		int x = 2;
		int x1 = x;
		int y = 0;
		int y1 = 0;
		int v = 0;
		// Non-numeric channel values are drawn as 0. The first channel draws a zero-length
		// segment, because y starts equal to y1 and x1 equals x.
		for (int i = 0; i < channels.size(); i++) {
			try {
				v = Integer.parseInt(channels.get(i));
			} catch (NumberFormatException e) {
				v = 0;
			}
			y1 = height - (v / 2) - 5; // converte o valor do canal em coordenada vertical
			if (i == 0) {
				y = y1;
			}
			g.drawLine(x, y, x1, y1);
			x = x1;
			x1 = x1 + 2;
			y = y1;
		}
		return b;
	}

	/**
	 * Worker that parses queued frames one at a time with a 450 ms gap and ends as soon as its
	 * list is empty. restartThreadRecebimento must then start a replacement for the next frame.
	 */
	class ThreadRecebimento extends Thread {
		private ArrayList<String> listaRecebimento = new ArrayList<String>();

		public ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}

		public void addListaRecebimento(String message) {
			listaRecebimento.add(message);
		}

		public void addListaRecebimentos(ArrayList<String> messages) {
			listaRecebimento.addAll(messages);
		}

		@Override
		public void run() {
			try {
				while (listaRecebimento.size() > 0) {
					String message = listaRecebimento.remove(0);
					String resultado = parse(message);
					// Every non-null parse result is shown for 10000 ms, including the empty
					// string returned for processed frames.
					if (resultado != null) {
						fireMensagemEnviada(resultado, 0, 10000);
					}
					sleep(450);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
