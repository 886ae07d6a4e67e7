/*
 * Runs an ASTM-style exchange with an analyser over a socket port: it answers ASCII handshake
 * characters, checks and splits incoming frames into records, and builds and sends order messages.
 * responderRequest stores the tube codes from a query range and raises hostQuery. When the
 * instrument's transmission ends, responseHostQuery finds that tube in the tabs and calls
 * enviarRequisicao, which queues header, patient, order and terminator records as frames and opens
 * with ENQ. Frames holding result records go to a background ThreadRecebimento so the port can be
 * answered at once, while other records are parsed inline. A Swing timer sends ENQ heartbeats, and
 * txListBackup keeps our queued frames whenever the instrument takes the line first.
 */
package evtevex.laboratorio.interfaceamento.interfaces.atellicasolution;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Message;
import evtevex.laboratorio.interfaceamento.padroes.astm2.PacketParser;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class InterfaceListener extends InterfaceASTMListener {
	/**
	 * Branch, request and tube codes split out of the last query range by responderRequest;
	 * responseHostQuery reads them and sets them back to null once it has built its reply.
	 */
	protected String hostFilCodigo = null;
	protected String hostReqCodigo = null;
	protected String hostRecCodigo = null;
	/**
	 * Raised by responderRequest for a well-formed range and checked on EOT, STX and ETX to decide
	 * whether an order reply is due; cleared after the reply or when no tab holds the tube.
	 */
	protected boolean hostQuery = false;
	/**
	 * When true, responseHostQuery takes branch, request and tube from the row's Código (or
	 * Multiguia) and Tubo columns instead of the queried codes.
	 */
	boolean exrCodigoapoiado = false;

	protected PacketParser packetParser;

	private Message messageToReceive;

	/**
	 * recordParser parses records on the port's event path and is registered with the base class;
	 * recordParserResult is used only inside ThreadRecebimento, so result parsing runs on its own
	 * instance.
	 */
	RecordParser recordParser;
	RecordParser recordParserResult;

	/**
	 * Holds the outbound frame list set aside when the instrument sends ENQ while we are sending
	 * or have frames queued; while it is non-empty, incoming data is answered with EOT and the
	 * next ACK replays it.
	 */
	private MemoryList<String> txListBackup = new MemoryList<>();

	/**
	 * Heartbeat timer: it first fires after 100000 ms (100 s), and once a heartbeat is
	 * acknowledged its delay becomes 540000 ms (9 minutes).
	 */
	private Timer porta = null;

	/**
	 * True from the heartbeat ENQ until the ACK, EOT or timeout that ends it, so no second
	 * heartbeat is sent meanwhile.
	 */
	private boolean heartbit = false;

	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	public InterfaceListener() {
		super();
		recordParser = new RecordParser();
		recordParser.setInterfaceASTMListener(this);

		recordParserResult = new RecordParser();
		recordParserResult.setInterfaceASTMListener(this);

		packetParser = new PacketParser();

		// Base-class receive timeout used while this listener is receiving.
		TIME_RX = 30000;
		super.setASTMRecordParser(recordParser);

		porta = new Timer(100000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reduces to "port present and either receiving or not sending": a heartbeat is
				// never sent in the middle of our own transmission.
				if ((getPortaCOM() != null && (!isTX() && !isRX())) || (getPortaCOM() != null && (isRX()))) {
					try {
						if (!heartbit) {
							// Entering the transmit state before writing ENQ lets the instrument's
							// ACK reach the heartbeat branch of handShakeCharReceived.
							setTX(TIME_TX);
							getPortaCOM().write(String.valueOf((char) 0x05));
							heartbit = true;
						}
					} catch (Exception e1) {
					}
				}
			}
		});

		porta.start();

	}

	/**
	 * A heartbeat that got no answer is forgotten here, so the next timer tick can send a new one.
	 */
	@Override
	public void fcTimedOut(EventObject e) {
		super.fcTimedOut(e);
		if (heartbit) {
			heartbit = false;
		}
	}

	/**
	 * ETB marks the end of an intermediate frame of a split message; parse then joins the next
	 * frame onto it through middleFrame.
	 */
	@Override
	public String getMiddleFrameEnd() {
		return String.valueOf((char) 0x17);
	}

	@Override
	public String getFinalFrameEnd() {
		return String.valueOf((char) 0x04);
	}

	@Override
	public String getMsgStart() {
		return String.valueOf((char) 0x02);
	}
	/**
	 * The padded field is split on '^' keeping empty tokens, and the fourth component becomes
	 * TEST_ITEM_NUMBER; e.g. "^^^CRP" gives tokens "", "", "", "CRP" and maps "CRP". Any exception
	 * is shown to the user and yields null.
	 */
	@Override
	public Map<Integer, String> parseOrderTestIDField(String testIdField) {
		try {
			StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(testIdField), 4, '^', 0);
			Map<Integer, String> components = new HashMap();
			String[] tokens = temp.toString().split("\\^", -1);

			components.put(TEST_ITEM_NUMBER, tokens[3]);

			return components;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: parse de Test ID Field (Order Frame)");

			return null;
		}
	}
	@Override
	protected void tratarEndOfTX() throws Exception {
		// The instrument has finished sending, so the line is free for the order reply built from
		// the stored query.
		if (hostQuery) {
			responseHostQuery();
		}
		// A reply that started sending has already written its own ENQ.
		if (!isTX()) {
			// With nothing being sent, ENQ bids for the line so a transmission can start.
			getPortaCOM().write(String.valueOf((char) 0x05));
		}
	}

	/**
	 * If frames were set aside for the instrument's transmission, they are deduplicated, restored
	 * and resent from the next unread frame; otherwise EOT ends the exchange.
	 */
	@Override
	protected void caracterNaoEsperado() throws Exception {
		if (!txListBackup.isEmpty()) {
			tx_list = (MemoryList) ListUtil.removeItemIgual(txListBackup);
			enviarProximoFrame();
			// Emptying the backup returns dataChanged and handShakeCharReceived to their normal
			// paths.
			txListBackup = new MemoryList();
		} else {
			getPortaCOM().write(String.valueOf((char) 0x04));
		}
	}

	/**
	 * Looks up the tube in tab 0 first, then tab 1, then tab 2. Tab 0 takes the exam text of the
	 * first matching row. Tabs 1 and 2 join the "Exame" column of every matching row with spaces.
	 * If nothing is found, the host query state is cleared and nothing is sent.
	 */
	public void responseHostQuery() {
		try {

			String filCodigo = hostFilCodigo;
			String reqCodigo = hostReqCodigo;
			String recCodigo = hostRecCodigo;
			String pacNome = null;
			String pacSexo = null;
			String pacIdade = null;
			String data = null;
			String hora = null;
			String rack = null;
			String prioridade = null;
			String intCodigo = null;
			String mcoCodigo = null;
			String pacExames = null;
			String acao = "A";

			PanelAbaAbstrata aba;
			Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);

			aba = equipamento.getTab(0);
			if (req != null) {
				// Only the first matching row of tab 0 supplies the exam text.
				pacExames = (String) req[aba.getColIndice("Exame")];
			}

			if (req == null) {
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);
				if (req != null) {
					// pacExames is always null here because tab 0 had no row, so the list starts
					// from "" and collects the Exame column of every pending row.
					pacExames = pacExames == null ? "" : pacExames + " ";
					List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					for (Object[] r : reqs) {
						pacExames += (String) r[aba.getColIndice("Exame")] + " ";
					}
					pacExames = pacExames.trim();
				}
			}

			if (req == null) {
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
				if (req != null) {
					aba = equipamento.getTab(2);

					if (req != null) {
						pacExames = pacExames == null ? "" : pacExames + " ";
						List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
						for (Object[] r : reqs) {
							pacExames += (String) r[aba.getColIndice("Exame")] + " ";
						}
						pacExames = pacExames.trim();
					}

				}

			}

			if (req == null) {
				hostQuery = false;
				return;
			}

			// Example with 2 branch digits and 8 request digits: a code "0112345678" yields branch
			// "01" and request "12345678", and the tube is zero-padded to its configured width.
			if (exrCodigoapoiado) {
				if (req[aba.getColIndice("Cod. Apoiado")] != null
						&& !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {

					String requisicao = (String) req[aba.getColIndice("Código")];
					if (ParametrosGerais.isAgruparGuiasInterface()) {
						requisicao = (String) req[aba.getColIndice("Multiguia")];
					}

					String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
					requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
							ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
					String tubo = (String) req[aba.getColIndice("Tubo")];
					tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());

					filCodigo = filial;
					reqCodigo = requisicao;
					recCodigo = tubo;

				}
			}

			// A negative column index is read as an absent column, so these optional values stay
			// null.
			pacNome = aba.getColIndice("Paciente") >= 0
					? (String) req[aba.getColIndice("Paciente")]
					: null;
			pacSexo = aba.getColIndice("S") >= 0
					? (String) req[aba.getColIndice("S")]
					: null;
			data = aba.getColIndice("Data") >= 0
					? (String) req[aba.getColIndice("Data")]
					: null;
			hora = aba.getColIndice("Hora") >= 0
					? (String) req[aba.getColIndice("Hora")]
					: null;

			if (!exrCodigoapoiado) {
				if (req[aba.getColIndice("Cod. Apoiado")] != null
						&& !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
					rack = aba.getColIndice("Rack") >= 0
							? (String) req[aba.getColIndice("Rack")]
							: null;
				} else {
					rack = (String) req[aba.getColIndice("Cod. Apoiado")];
				}
			} else {
				rack = (String) req[aba.getColIndice("Cod. Apoiado")];
			}

			intCodigo = aba.getColIndice("Interface") >= 0
					? (String) req[aba.getColIndice("Interface")]
					: null;
			mcoCodigo = aba.getColIndice("Cód. Mat.") >= 0
					? (String) req[aba.getColIndice("Cód. Mat.")]
					: null;

			// The query state is cleared before sending so a later EOT or ETX does not send the
			// same reply twice.
			hostQuery = false;
			hostFilCodigo = null;
			hostReqCodigo = null;
			hostRecCodigo = null;

			enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rack, prioridade, filCodigo, intCodigo, reqCodigo,
					mcoCodigo, recCodigo, pacExames, acao);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"Atellica Solution: Host Query Response");
		}
	}

	/**
	 * Records a host query for later; nothing is written to the port here, and the reply is sent
	 * by responseHostQuery when the instrument ends its transmission.
	 */
	@Override
	public void responderRequest(String startingRange, String endingRange, String testId) {
		try {
			if (Funcoes.textoVazio(startingRange)) {
				return;
			}
			// The first character (the leading '^' of the range component) is dropped before the
			// length check.
			startingRange = startingRange.substring(1);
			// The rest must be exactly branch + request + tube digits; e.g. with widths 2, 8 and
			// 2, "123456789012" gives "12", "34567890" and "12", and any other length leaves the
			// query unanswered.
			if (startingRange.length() != ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {

				return;
			}
			hostFilCodigo = startingRange.substring(0, ParametrosGerais.getDigitosTuboFilial());
			startingRange = startingRange.substring(ParametrosGerais.getDigitosTuboFilial());
			hostReqCodigo = startingRange.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			hostRecCodigo = startingRange.substring(ParametrosGerais.getDigitosTuboRequisicao());

			hostQuery = true;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"Atellica Solution: Host Query Response");
		}
	}

	/**
	 * Manual test menu: indices 0 to 3 match the four buttons, and closing the dialog (index -1)
	 * does nothing.
	 */
	@Override
	public void teste() {
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE, null, new String[] { "Query", "ACK", "Resultado", "EOT" }, null);
		if (op == 0) {
			query();
		} else if (op == 1) {
			handShakeCharReceived((char) 0x06);
		} else if (op == 2) {
			resultado();
		} else if (op == 3) {
			handShakeCharReceived((char) 0x04);
		}
	}

	/**
	 * The parameter map is ignored; this overload only forwards to the one below.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String pac_exames, String acao,
			HashMap<String, String> mapaParametros) {
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo,
				int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String pac_exames, String acao) {
		try {

			if (tx_list == null) {
				tx_list = new MemoryList<>();
			}

			if (rx_list == null) {
				rx_list = new MemoryList<>();
			}

			// Both lists are emptied so frames or partial data from an earlier exchange are not
			// sent or joined into this one.
			tx_list.clear();
			rx_list.clear();

			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			// Exams are space-separated; a null exam string throws here and ends in the error
			// return below.
			this.exames = pac_exames.split(" ", 0);
			this.ultima_acao = acao;

			Statement st = Conexao.getStatement();

			// Accents are stripped and the name cut to MAX_PATIENT_NAME_CHARS before it goes into
			// the patient record.
			String shortName = StringUtil.removerAcentos(pac_nome);

			if (shortName.length() > MAX_PATIENT_NAME_CHARS) {
				shortName = shortName.substring(0, MAX_PATIENT_NAME_CHARS);
			}

			// Branch, request and tube are zero-padded to their configured widths and joined into
			// the sample id used in the patient and order records.
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);

			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);

			// The exam list is expanded and mapped to alternative codes through the database; the
			// statement is closed before the message text is built.
			ExameMaterial[] exaLista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			exaLista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exaLista);
			String material = ExamesUtil.getMaterialAlternativo(st, fil_codigo, int_codigo, exaLista);
			ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exaLista);
			Conexao.fecharStatement(st);
			alternativos = ExamesUtil.removeDuplicados(alternativos);

			String nome = shortName;

			StringBuilder response = new StringBuilder();

			response.append(getHeaderRecord());
			if (tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o cabeçalho de envio");
			}

			String patientId = codigo.toString();
			String laboratoryPid = null;
			Date dtNascimento = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
			if (dtNascimento == null)
				dtNascimento = new Date();

			response.append(getPatientRecord(1, // patientSequence
					patientId, // patientId (ID)
					nome, pac_sexo));// Patient Name

			if (tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o registro do paciente");
			}

			exaLista = null;
			// One order record per distinct alternative exam, numbered from 1.
			for (int i = 0; i < alternativos.length; i++) {
				response.append(getOrderRecord(i + 1, // orderSequence
						codigo.toString(), // sampleId
						alternativos[i], // test itemNumbers
						exaLista, // test itemNames
						"R", // priority
						acao, // actionCode
						material));// tipo amostra
			}

			if (tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o registro da requisicao");
			}
			response.append(getTerminationRecord("N")); // terminationCode ('N' normal)
			if (tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o rodapé de envio");
			}
			// The whole message is queued as one string and makeFrames splits it into frames.
			tx_list.add(response.toString());
			tx_list = makeFrames(tx_list);

			// Resetting the read position makes enviarProximoFrame start at index 0 when the
			// instrument ACKs this ENQ.
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			getPortaCOM().write(String.valueOf((char) 0x05));

			return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"AbstractASTMInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
			return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
		}
	}

	public String getHeaderRecord() {
		StringBuilder record = new StringBuilder("H|\\^&||||||||||P|1");
		record.append('\r');
		return record.toString();
	}

	/**
	 * Monta string do registro do paciente
	 *
	 * @param patientSequence
	 *            Número sequencial do paciente
	 * @param patientId
	 *            Identificador do paciente
	 * @param pacNome
	 *            Nome do paciente
	 * @param pacSexo
	 *            Sexo do paciente
	 * @return string do registro do paciente
	 */
	private String getPatientRecord(int patientSequence, String patientId, String pacNome, String pacSexo) {
		// Builds, for example, "P|1||||NAME|||F" plus CR: sequence, then the name in the sixth
		// field and the sex in the ninth.
		StringBuilder patientRecord = new StringBuilder("P|");

		patientRecord.append(patientSequence).append("||");

		patientRecord.append("||").append(pacNome).append("|||").append(pacSexo).append('\r');
		return patientRecord.toString();
	}

	/**
	 * Monta string do registro do rodapé da requisição
	 *
	 * @param terminationCode
	 *            Código terminador (não utilizado; o registro sempre termina com 'F')
	 * @return string do registro do rodapé da requisição
	 */
	public String getTerminationRecord(String terminationCode) {
		StringBuilder terminationRecord = new StringBuilder("L|1|F");
		terminationRecord.append('\r');
		return terminationRecord.toString();
	}

	/**
	 * Example: sequence 1, sample "123456789012", exam "GLU", priority "R" and a blank sample type
	 * give "O|1|123456789012^^||^^^GLU|R|<timestamp>|||||A||||Serum||||||||||" plus CR.
	 */
	public String getOrderRecord(int orderSequence, String sampleId, ExameMaterial testItemNumbers,
			ExameMaterial[] testItemNames, String priority, String actionCode, String tipoAmostra) {
		StringBuilder record = new StringBuilder("O|");
		record.append(orderSequence);
		record.append("|");
		record.append(sampleId == null ? "" : sampleId);
		record.append("^^||");
		if (testItemNumbers != null) {
			String tmp = testItemNumbers.getNomeExame();

			// A name already shaped like ^digits^word^digits is not appended, leaving the test
			// field empty; any other name gets the "^^^" prefix.
			if (tmp != null && !tmp.matches("\\^\\d+\\^\\w+\\^\\d+")) {
				tmp = "^^^" + testItemNumbers.getNomeExame();
				record.append(tmp);
			}
		}

		record.append("|");
		record.append(priority == null ? "" : priority);
		record.append("|" + getCurrentMoment());
		record.append("|||||A||||");
		// A null or blank sample type falls back to "Serum".
		record.append((tipoAmostra != null && !Funcoes.textoVazio(tipoAmostra)) ? tipoAmostra : "Serum");
		record.append("||||||||||");

		record.append('\r');

		return record.toString();
	}

	public String getCurrentMoment() {
		// Local time as 14 digits, year first, e.g. 20240131235959.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
	}

	// Simula o recebimento de um resultado para teste
	private void resultado() {
		String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "");

		// Each record is passed through equipamento.arruma and parse separately: the first carries
		// the frame's start text and the last its checksum and line end.
		parse(equipamento.arruma("[STX]" + "1" + "H|\\^&|||UIW_LIS|||||LIS_ID||P||"
				+ "20250120090006" + "[CR]"));

		parse((equipamento.arruma("P|1||||JOANA[SP]EXEMPLO[SP]RIBEIRO|||F[CR]")));

		parse((equipamento.arruma("O|1|" + idAmostra + "^017519^A1||^^^wrCRP^^^1|S|" + "20250120085012"
				+ "|||||||||Serum^^^1||||||||||F" + "[CR]")));

		parse((equipamento
				.arruma("R|1|^^^wrCRP^^^1^RLU^1301557#0|136.378654208012|||H||F||LabManager^System||20250120065718|SP00649^CM00762[CR]")));

		parse(equipamento.arruma("C|1|I|High|I[CR]"));

		parse((equipamento
				.arruma("R|2|^^^wrCRP^^^1^DOSE^1301557#0|10.40|mg/L|[[SP]High[SP]:[SP][SP]>=[SP]5[SP]]|H||F||LabManager^System||20250120065718|SP00649^CM00762[CR]")));

		parse(equipamento.arruma("C|1|I|High|I[CR]"));
		parse(equipamento.arruma("L|1|N[CR]"));

		parse(equipamento.arruma("" + "[ETX]" + "C2" + "[LINE]"));

	}

	public String getMsgEOT() {
		return String.valueOf((char) 0x04);
	}

	/**
	 * Port data handler: complete frames are taken from the input buffer, parsed, and answered
	 * with ACK, NAK or EOT.
	 */
	@Override
	public void dataChanged() {
		try {

			// The buffer is read without removing anything, so an incomplete frame stays for the
			// next event.
			String message = getPortaCOM().getInputString();

			// While our frames are set aside, any incoming data is refused with EOT.
			if (!txListBackup.isEmpty()) {
				getPortaCOM().write(String.valueOf((char) 0x04));
				return;
			}

			if (message.length() == 2) {
				// An EOT immediately followed by ENQ is accepted with ACK.
				if (message.equals(String.valueOf((char) 0x04) + String.valueOf((char) 0x05))) {
					getPortaCOM().write(String.valueOf((char) 0x06));
				}
			}

			message = getPortaCOM().removeInputString(getMsgEnd());

			// No complete frame yet: keep waiting while in the receive state.
			if (message.equals("")) {
				if (isRX()) {
					aguardarProximoFrame();
				}
			} else {

				String retorno = parse(message);
				// Result frames are answered with EOT while frames are set aside; otherwise parse
				// returns that start with "Erro" get NAK and every other return gets ACK.
				if (retorno.startsWith("resultado") && !txListBackup.isEmpty()) {
					getPortaCOM().write(String.valueOf((char) 0x04));
				} else {
					getPortaCOM().write(retorno.startsWith("Erro") ? String.valueOf((char) 0x15) : String.valueOf((char) 0x06));
				}

				if (isRX()) {
					aguardarProximoFrame();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: evento de dados recebidos");
			fireMensagemEnviada(
					new StringBuilder("Erro ao receber dados do equipamento: ").append(ex.getMessage()).toString(), 1,
					5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
		}
	}

	@Override
	protected void enviarProximoFrame() throws Exception {
		rx_list.clear();
		// The next frame is the one after the last read, or index 0 on a fresh list; past the end
		// the transmission is closed instead.
		int next = tx_list.getUltimoLido() < 0 ? 0 : tx_list.getUltimoLido() + 1;
		if (tx_list.isEmpty() || (next > tx_list.size() - 1)) {
			encerrarTransmissao();
		} else {
			String frame = tx_list.get(next);
			setTX(TIME_TX);
			tx_counter = 0;
			getPortaCOM().write(frame);
		}
	}

	@Override
	public String parse(String message) {
		try {
			String checksum = "";

			// A leading ENQ sent together with the frame is dropped, but only when more than the
			// frame header follows.
			if (message.charAt(0) == (char) 0x05 && message.length() > 5) {
				message = message.substring(1);
			}

			int stxIndex = message.indexOf(getMsgStart());

			if (stxIndex < 0 || message.length() <= 5) {
				return "Erro no bloco enviado pelo equipamento";

			} else if (stxIndex > 0) {
				message = message.substring(stxIndex);
			} else if (stxIndex < 0) {
				return "Erro no bloco enviado pelo equipamento";
			}

			// Drops the STX and the two characters after the checksum; the last two left are the
			// checksum. E.g. STX "1H|...CR ETX C2" CR LF leaves "1H|...CR ETX" checked against
			// "C2".
			message = message.substring(1, message.length() - 2);

			checksum = message.substring(message.length() - 2);
			message = message.substring(0, message.length() - 2);

			if (checkCRC(message, checksum)) {
				// After an intermediate frame, the last stored text is taken out and this frame's
				// text is appended to it, so a split message is parsed as one.
				if (middleFrame && rx_list.getUltimoInserido() <= rx_list.size()) {
					message = rx_list.get(rx_list.getUltimoInserido()) + message;
					rx_list.remove(rx_list.getUltimoInserido());
					middleFrame = false;
				}
				rx_list.add(message);
				rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);

				while (!rx_list.isEmpty()) {

					// verifica resultado para processar em outra thread
					String recordsString = rx_list.remove(0);
					// Removes the frame number and the closing ETX or ETB before splitting into
					// CR-terminated records.
					recordsString = recordsString.substring(1, recordsString.length() - 1);
					String[] records = recordsString.split("\r");
					boolean logResultado = false;
					for (String recordLog : records) {
						if (!recordLog.trim().isEmpty()) {
							logResultado = recordParser.possuiResultado(recordLog);
							if (logResultado)
								break;
						}
					}
					// If any record carries a result, the whole frame goes to the background
					// thread and the method returns at once; records still left in rx_list stay
					// there, and the SQL archive and refresh below are skipped.
					if (logResultado) {
						addListaRecebimento(recordsString);
						return "resultado";
					}

					for (String recordQuery : records) {
						if (!recordQuery.trim().isEmpty()) {
							recordParser.recordFound(recordQuery);
						}
					}

				}
				Conexao.arquivaSQL();

				// The tabs are refreshed after TIME_TO_REFRESH once inline records are stored.
				RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
			} else {
				// A bad checksum discards all partial data; the "Erro" return makes dataChanged
				// answer NAK.
				rx_list.clear();
				return "Erro ao receber bloco de dados: CRC incompatível!";

			}

			return "";
		} catch (Exception ex) {

			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: parse");
			// Any failure resets the exchange: partial data is cleared, the timer stopped and the
			// listener set idle.
			rx_list.clear();
			interromperTimer();
			setIdle();

			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}

	@Override
	public void setPortaCOM(AbstractPort portaCOM) {
		((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
		super.setPortaCOM(portaCOM);
	}

	/**
	 * Test helper: feeds two query frames, each with header, query and terminator records, through
	 * parse.
	 */
	private void query() {
		StringBuilder tmp = new StringBuilder();

		tmp.append("[ENQ]" + "[STX]" + "1" + "H|^&|||UIW_LIS|||||LIS_ID||P||" + "20230127112730" + "[CR]"
				+ "Q|1|^010008613888|^010008613888|ALL||||||||O[CR]" + "L|1|N[CR]" + "[ETX]" + "D5" + "[LINE]" + "[STX]"
				+ "1" + "H|^&|||UIW_LIS|||||LIS_ID||P||" + "20230127112730" + "[CR]"
				+ "Q|1|^010007810304|^010007810304|ALL||||||||O[CR]" + "L|1|N[CR]" + "[ETX]" + "D5" + "[LINE]");
		parse(equipamento.arruma(tmp.toString()));
	}

	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}

	@Override
	public void handShakeCharReceived(final char c) {
		try {
			switch (c) {
			case (char) 0x06:
				// An ACK while frames are set aside resumes them through caracterNaoEsperado
				// instead of the normal acknowledge path.
				if (!txListBackup.isEmpty()) {
					caracterNaoEsperado();
				} else {
					// An acknowledged heartbeat is closed with EOT and the timer restarted with
					// the 9-minute delay; tratarAcknowledge still runs afterwards.
					if (heartbit) {
						getPortaCOM().write(String.valueOf((char) 0x04));
						setIdle();
						heartbit = false;
						porta.stop();
						porta.setDelay(540000);
						porta.start();
					}
					tratarAcknowledge();
				}
				break;
			case (char) 0x15:
				tratarNegativeAck();
				break;
			case (char) 0x05:
				// The instrument claims the line: our queued frames are moved aside so receiving
				// starts from an empty transmit list.
				if (isTX() || !tx_list.isEmpty()) {
					txListBackup = tx_list;
					tx_list = new MemoryList();
				}
				tratarEnquiry();
				break;
			case (char) 0x04:
				// A plain EOT ends the instrument's transmission; if we are sending or have frames
				// set aside, ENQ bids for the line again instead.
				if ((!isTX() && txListBackup.isEmpty())) {
					if (heartbit) {
						heartbit = false;
					}
					tratarEndOfTX();
				} else {
					getPortaCOM().write(String.valueOf((char) 0x05));
				}
				break;
			case (char) 0x02:
				tratarEndOfTX();
				break;
			case (char) 0x03:
				// ETX also triggers the pending host-query reply.
				if (hostQuery) {
					responseHostQuery();
				}
				break;
			default:
				caracterNaoEsperado();
				break;
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
			fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 1, 5000);
			// Queued request data is dropped only if frames were built for it, then the listener
			// goes idle.
			if (tx_list.size() > 0) {
				limpaDadosRequisicao();
			}
			setIdle();
		}
	}

	@Override
	protected void tratarAcknowledge() throws Exception {
		if (isTX()) {
			// An ACK for the final frame closes the transmission; any earlier ACK sends the next
			// frame.
			if (!tx_list.isEmpty() && tx_list.getUltimoLido() == (tx_list.size() - 1)) {
				encerrarTransmissao();
			} else {
				enviarProximoFrame();
			}
		} else {
			// An ACK while not sending is treated as unexpected.
			caracterNaoEsperado();

		}
	}

	@Override
	protected void tratarEnquiry() throws Exception {
		// On an ENQ collision this side yields: it ACKs and switches to receiving.
		if (isTX()) {
			getPortaCOM().write(String.valueOf((char) 0x06));
			abortarParaReceber();
		} else {
			prepararParaReceber();
		}
	}

	@Override
	protected ArrayList getExamesAba(int abaSelecionada) {
		ArrayList exames = null;
		PanelAbaAbstrata aba = getAba(abaSelecionada);

		// Tabs 0, 1 and 2 map to the not-sent, pending and ready tab classes; any other index, or
		// a null list, gives an empty list.
		switch (abaSelecionada) {
		case 0:
			exames = ((AbaDefaultNaoEnviados) aba).getExames();
			break;
		case 1:
			exames = ((AbaDefaultPendentes) aba).getExames();
			break;
		case 2:
			exames = ((AbaDefaultProntos) aba).getExames();
			break;
		}

		return exames == null ? new ArrayList<>() : exames;
	}

	private void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	}

	/**
	 * A finished Thread cannot be started again, so a dead or ending consumer is replaced by a new
	 * one that takes over a copy of the queued frames.
	 */
	private void restartThreadRecebimento() {
		if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive()
				|| threadRecebimento.isEncerrando()) {
			if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrando())) {
				List<String> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento();
				threadRecebimento.addListaRecebimentos(lista);
			}
			if (threadRecebimento != null)
				threadRecebimento.start();
		}
	}

	/**
	 * Single consumer of result frames: it takes them oldest first, parses each record with
	 * recordParserResult, calls Conexao.arquivaSQL per frame, and waits 100 ms between frames.
	 */
	class ThreadRecebimento extends Thread {
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private boolean encerrando = false;

		public List<String> getListaRecebimento() {
			synchronized (listaRecebimento) {
				// A copy is returned so the caller can hand the frames to a new thread without
				// sharing the locked list.
				return new ArrayList<String>(listaRecebimento);
			}
		}

		public void addListaRecebimento(String message) {
			synchronized (listaRecebimento) {
				listaRecebimento.add(message);
			}
		}

		public void addListaRecebimentos(List<String> messages) {
			synchronized (listaRecebimento) {
				listaRecebimento.addAll(messages);
			}
		}

		private boolean isEncerrando() {
			synchronized (listaRecebimento) {
				return encerrando;
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					String message;
					synchronized (listaRecebimento) {
						if (listaRecebimento.isEmpty()) {
							// encerrando is set under the same lock as the empty check, so once it
							// is true this thread takes no more items and restartThreadRecebimento
							// must start a new consumer.
							encerrando = true;
							break;
						}
						System.out.println("\nResultados para processar - " + listaRecebimento.size());

						message = listaRecebimento.remove(0);
					}

					try {
						LocalDateTime inicio = LocalDateTime.now();
						String[] records = message.split("\r");
						for (String recordQuery : records) {
							if (!recordQuery.trim().isEmpty()) {
								recordParserResult.recordFound(recordQuery);
							}
						}
						System.out.println(
								"Tempo do for in records: " + ChronoUnit.MILLIS.between(inicio, LocalDateTime.now()));
						Conexao.arquivaSQL();
					} catch (Exception ex) {
						ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
								"AbstractASTMInterfaceamento: processamento de resultado");
						Conexao.anulaSQL();
					}

					sleep(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
				synchronized (listaRecebimento) {
					encerrando = true;
				}
			}
		}
	}

}
