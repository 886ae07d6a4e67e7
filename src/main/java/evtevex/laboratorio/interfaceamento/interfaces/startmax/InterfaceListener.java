/*
 * Runs an ASTM-style serial session with a lab analyzer, answering its sample queries with patient
 * and order records and passing its result messages on for parsing. dataChanged acknowledges each
 * incoming frame and buffers records until the L record; a query message goes to parseQuery, and
 * any other message goes to the receiving thread. responderRequest queues the queried sample ids
 * in request, and responseHostQuery sends one queued sample per transmission through
 * enviarRequisicao. tratarEndOfTX starts the next queued sample after each transmission ends.
 * enviarRequisicao stores the request in inherited fields, and encerrarTransmissao later reads
 * them to update exam status once the last frame has gone out.
 */
package evtevex.laboratorio.interfaceamento.interfaces.startmax;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class InterfaceListener extends InterfaceASTMListener {

	/**
	 * Background consumer of complete non-query messages; restartThreadRecebimento replaces it
	 * once it has stopped.
	 */
	private ThreadRecebimento threadRecebimento;

	/**
	 * FIFO of validated sample ids from analyzer queries. responderRequest appends ids it does not
	 * already hold, responseHostQuery removes them from index 0, and limparWorklistEnvio empties
	 * it.
	 */
	private List<String> request = new ArrayList<String>();

	/**
	 * Set when a query arrives; tratarEndOfTX continues draining request only while it is true.
	 */
	protected boolean hostQuery = false;

	// Lista das variaveis especificas de cada aparelho
	private InterfaceamentoConfiguracao configuracao = new InterfaceamentoConfiguracao();

	/**
	 * Raw frames of the message being received, held until its L record arrives.
	 */
	private List<String> mensagens = new ArrayList<String>();

	/**
	 * True between a Q record and the closing L record, so the buffered message is sent to
	 * parseQuery instead of the receiving thread.
	 */
	private boolean query = false;

	/**
	 * Analyzer flag or error code mapped to readable text, looked up by getErroTraduzido.
	 */
	private Map<String, String> flags = new HashMap<String, String>();

	/**
	 * Whether examerequisicao has the exr_codigoapoiado column; responseHostQuery swaps in the
	 * support code only when it is true.
	 */
	boolean exr_codigoapoiado = false;

	public InterfaceListener() {
		super();
		// Patient names longer than this are cut to 100 characters in enviarRequisicao.
		MAX_PATIENT_NAME_CHARS = 100;
		this.threadRecebimento = new ThreadRecebimento(this, 150);
		// Only the first configured equipment is used, so at least one must be configured before
		// this object is built.
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);

		Statement st = Conexao.getStatement();
		// The column check runs once here, not on every query.
		this.exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");

		// Device-specific variables are loaded from the equipment's XML configuration.
		this.configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

		INSTRUMENT_NAME = "BIOLIS NEO^System1";
		HOST_NAME = "HOST";
		HOST_SYSTEM_VERSION = "P_1";

		// Whole-message handshake search is switched on only when the port is a PortaCOM.
		if (c.getPortaCOM() instanceof PortaCOM) {
			((PortaCOM) c.getPortaCOM()).setBuscaHandshakeMensagemInteira(true);
		}

		// Result flag codes; getErroTraduzido matches them by exact key, so "a" and "A" are
		// different entries.
		this.flags.put("1", "A shortage of R1 reagent");
		this.flags.put("2", "A shortage of R2 reagent");
		this.flags.put("0", "Shortage of R1 and R2");
		this.flags.put("A", "Shortage of sample, R1 and R2");
		this.flags.put("3", "Shortage of sample and R1");
		this.flags.put("4", "Shortage of sample and R2");
		this.flags.put("S", "A shortage of sample");
		this.flags.put("C", "The cell blank value is over 0.3700 Abs. or lower than 0.001 Abs. (The cuvette is unreliable.)");
		this.flags.put("P", "The value exceeded the upper limit/the lower limit by prozone check.");
		this.flags.put("E", "The value exceeded the end point limit in the end point assay.");
		this.flags.put("B", "All the points of the measurement range (main wavelength) or the absorbance of the first point is lower than the ABS limit Low.");
		this.flags.put("G", "All the points of the measurement range (main wavelength) or the absorbance of the first point is higher than the ABS limit High.");
		this.flags.put("T", "The temperature of the reaction tray under measurement exceeded ±1°C to the set temperature.");
		this.flags.put("t", "The measurement data under warming up.");
		this.flags.put("L", "The value exceeded the linearity limit in the rate assay.");
		this.flags.put("ISE Error", "5 digits error code. Refer to Appendix E (In case ISE module is assembled)");
		// Generic prefix that getErroTraduzido joins to any code starting with "ASTM".
		this.flags.put("ASTM", "Erro no envio do registros verifique ");

		// Order registration errors reported by the analyzer.
		this.flags.put("A1", "The measurement order registration error (system error)");
		this.flags.put("A2", "The designated sample for which measurement order entry was done is under measurement, or has been finished to measure.");
		this.flags.put("A3", "Sample position error. Measurement order entry of patient sample or control sample was performed to STAT sample position. Measurement order entry of patient sample or STAT sample was performed to control sample position");
		this.flags.put("A4", "No designated sample. Cancelation for un-registered measurement order in BiOLiS was done.");
	}

	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id) {
		try {
			// The first character of the range is dropped before use, e.g. "^00112345601" becomes
			// "00112345601".
			String sampleId = starting_range.substring(1).trim();
			this.hostQuery = true;
			if (!Funcoes.textoVazio(sampleId)) {

				ArrayList<String> amostras = new ArrayList<String>();
				// Several samples in one query are separated by a backslash, e.g. "A\B" yields A
				// and B, and each one is checked on its own.
				if (sampleId.contains("\\")) {
					amostras = StringUtil.explode(sampleId, "\\");
				} else {
					amostras.add(sampleId);
				}

				for (String amostra : amostras) {
					if (Funcoes.textoVazio(amostra)) {
						// An empty or wrong-length id is reported and skipped, but valid ids in
						// the same query are still queued. The message shows the whole query text,
						// not the single bad id.
						this.fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
					} else if (amostra.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais
						.getDigitosTuboTubo())) {
						this.fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
					} else if (!this.request.contains(amostra)) {
						this.request.add(amostra);
					}
				}
				// request may still hold ids from an earlier query, so this error is raised only
				// when the queue is empty overall.
				if (!request.isEmpty()) {
					this.hostQuery = true;
				} else {
					this.fireExcecaoEncontrada(String.format("Pedido de amostra do aparelho sem nenhum Sample ID: %s", starting_range));
				}

			} else {
				this.fireExcecaoEncontrada("Pedido de amostra do aparelho sem nenhum Sample ID");
			}
		} catch (Exception e) {
			// Errors are logged and not rethrown, so a malformed query does not break the receive
			// path.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Sends one queued sample per call. It looks the sample up first in tab 0, then in tab 1
	 * (collecting that tab's exams), then in tab 2 (split child tubes). It builds the exam list
	 * and action code and hands them to enviarRequisicao.
	 */
	public void responseHostQuery() {
		try {

			if (this.request.isEmpty()) {
				return;
			}

			String sampleId = this.request.remove(0);
			String codigoEtiqueta = sampleId;
			// With 3/6/2 digits, "00112345601" splits into filial "001", requisição "123456" and
			// tubo "01".
			String fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			String rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
			String pac_nome = null, pac_sexo = null, pac_idade = null;
			String data = null, hora = null, prioridade = null, int_codigo = null, mco_codigo = null;
			StringBuilder pac_exames = new StringBuilder("");
			// "N" marks a new order; it becomes "A" below when exams come from split child tubes.
			String acao = "N";
			// When the label format is recognised, the descriptor's filial, requisição and tubo
			// replace the positional split, zero-padded to the configured widths.
			DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(codigoEtiqueta);
			if (dce != null) {
				fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
				req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
				rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
			}
			Object[] req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 0);

			// aba must stay paired with the tab req came from, because every column index below is
			// read through it.
			PanelAbaAbstrata aba = this.equipamento.getTab(0);
			if (req != null) {
				pac_exames.append((String) req[aba.getColIndice("Exame")]);
			}
			// Tab 1 is searched only when tab 0 has no row, and exams from all of its rows for
			// this tube are added, separated by spaces.
			if (req == null) {
				req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
				aba = this.equipamento.getTab(1);
				if (Funcoes.textoVazio(pac_exames.toString()) && req != null && aba != null)
					pac_exames.append((String) req[aba.getColIndice("Exame")]).append(" ");
				if (req != null) {
					List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
					for (Object[] r : reqs) {
						pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
					}
				}
			}

			String situacao = null;// Variavel utilizada para capturar a situacao
									// do exame
			String exame = null;
			// Tab 2 holds split tubes. Rows are read for the parent tube given in the matched
			// row's Tubo column.
			if (req == null) {
				req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
				if (req != null) {
					aba = this.equipamento.getTab(2);
					if (req != null) {
						String tuboPai = Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboTubo());
						List<Object[]> reqs = this
							.getTodasRequisicaoAba(fil_codigo, req_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai, 2);

						for (Object[] r : reqs) {
							// Only rows with a situation from 3 to 6 inclusive are used; rows at 2
							// or below, or at 7 or above, are ignored.
							if ((Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2)
								&& (Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7)) {
								situacao = (String) r[aba.getColIndice("Sit")];
								exame = (String) r[aba.getColIndice("Exame")];
								mco_codigo = (String) req[aba.getColIndice("Cód. Mat.")];
								int_codigo = (String) req[aba.getColIndice("Interface")];

								// If the whole group is repeated, the parent exam itself is
								// ordered with action "A" and its children are not checked.
								if (BDUtil.isGrupoInteiroRepetido(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo) ? rec_codigo
									: tuboPai)) {
									pac_exames.append(exame).append(" ");
									acao = "A";
									continue;
								}

								// Otherwise, child exams in status 3 to 6 are ordered, but only
								// those on the queried tube.
								BDExame[] filhos = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo)
									? rec_codigo
									: tuboPai);
								// Existe exames desmembrados
								if (filhos != null) {
									for (BDExame bdExame : filhos) {
										// Exames que pertence a esta via, nao
										// deve verificar em todos os filhos, e
										// sim apenas dentro do mesmo tubo
										if (Funcoes.preencheZero(bdExame.getRecipienteFilho(), ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo)
											&& (bdExame.getSituacao() > 2) && (bdExame.getSituacao() < 7)) {
											pac_exames.append(bdExame.getExame()).append(" ");
											acao = "A";
										}
									}
								}
							}
						}
					}
				}
			}

			// When no row or no exam is found, the error is reported and the next queued sample is
			// tried at once, so one unknown sample does not stall the rest of the queue.
			if ((req == null) || Funcoes.textoVazio(pac_exames.toString())) {

				this
					.fireExcecaoEncontrada(String.format("Nenhuma requisição encontrada para a amostra %s %s %s", fil_codigo, req_codigo, rec_codigo));
				if (!this.request.isEmpty()) {
					this.responseHostQuery();
				}
			} else {

				String req_codigoapoio = null;
				// With a support code present, the filial and requisição come from the Código
				// column, or from Multiguia when guides are grouped. The tube is padded, e.g.
				// Código "001123456" gives filial "001" and requisição "123456".
				if (this.exr_codigoapoiado && req[aba.getColIndice("Cod. Apoiado")] != null
					&& !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
					String requisicao = (String) req[aba.getColIndice("Código")];
					if (ParametrosGerais.isAgruparGuiasInterface()) {
						requisicao = (String) req[aba.getColIndice("Multiguia")];
					}
					String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
					requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao()
						+ ParametrosGerais.getDigitosTuboFilial());
					String tubo = (String) req[aba.getColIndice("Tubo")];
					tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
					if ((req[aba.getColIndice("Cod. Apoiado")] != null)
						&& !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
						req_codigoapoio = (String) req[aba.getColIndice("Cod. Apoiado")];
					}
					fil_codigo = filial;
					req_codigo = requisicao;
					rec_codigo = tubo;
				}

				// A column absent from the tab (index below 0) leaves its field null. pac_idade
				// and prioridade are never filled here.
				pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
				pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
				data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
				hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
				int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
				mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
				HashMap<String, String> map = new HashMap<String, String>();
				// codigoEtiqueta is always passed, so enviarRequisicao can keep the barcode the
				// analyzer asked for. codigoApoiado is added only when a support code exists.
				if (!Funcoes.textoVazio(req_codigoapoio)) {
					map.put("codigoApoiado", req_codigoapoio);
					map.put("codigoEtiqueta", codigoEtiqueta);
					this
						.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo, int_codigo, req_codigo,
							mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, map);
				} else {
					map.put("codigoEtiqueta", codigoEtiqueta);
					this
						.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo, int_codigo, req_codigo,
							mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, map);
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}

	}

	/**
	 * Drops all pending queued samples, so tratarEndOfTX has nothing left to continue with.
	 */
	public void limparWorklistEnvio() {
		this.request.clear();
	}

	/**
	 * Sends a header, a patient record using filial+requisição as both id and name, and a
	 * termination record with code "I", with no order records. Like enviarRequisicao, it starts by
	 * writing ENQ.
	 */
	private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
		try {
			// The lists are created on demand here, whereas enviarRequisicao expects them to exist
			// already.
			if (this.tx_list == null) {
				this.tx_list = new MemoryList<String>();
			}
			if (this.rx_list == null) {
				this.rx_list = new MemoryList<String>();
			}
			this.tx_list
				.add(ASTMStandard.getDefaultHeaderRecord(this.DELIMITERS, this.PASSWORD, this.HOST_NAME, this.HOST_SYSTEM_VERSION, null, this.INSTRUMENT_NAME,
					this.INSTRUMENT_SYSTEM_VERSION));
			// Registro de dados do paciente
			this.tx_list.add(this.getPatientRecord(1, fil_codigo + req_codigo, fil_codigo + req_codigo, "", "", ""));
			if (this.tx_list.size() < 0)
				throw new Exception("Não foi possível montar o cabeçalho de envio");
			this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
			if (this.tx_list.size() < 0)
				throw new Exception("Não foi possível montar o rodapé de envio");

			// makeFrames turns the records into transmission frames; resetUltimoLido sets reading
			// back to the first frame.
			this.tx_list = this.makeFrames(this.tx_list);

			this.tx_list.resetUltimoLido();
			setTX(TIME_TX);
			this.tx_counter = 0;
			// ENQ (0x05) opens the transmission; frames are taken from tx_list after this.
			getPortaCOM().write(String.valueOf('\05'));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
			try {
				// After a failure the pending SQL is dropped through Conexao.anulaSQL; an
				// exception from that call is only logged.
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
		}

	}

	/**
	 * Convenience overload that passes no parameter map, so no label or support-code override
	 * applies.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
		String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {

		return this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo,
			rec_codigo, exames, acao, null);
	}

	/**
	 * Builds and starts a full order message: H, then P, then one O per exam and one O per curve
	 * tube, then L. It also stores the request in fields that encerrarTransmissao uses after the
	 * last frame. Returns a status text, or null when a curve tube has no split exams.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
		String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao,
		HashMap<String, String> mapaParametros) {
		try {
			// tx_list and rx_list must already exist, because this method clears them without
			// creating them.
			this.tx_list.clear();
			this.rx_list.clear();
			int seq = 0;

			// These fields are the only link to encerrarTransmissao, which updates exam status
			// after the last frame is sent.
			this.req_codigo = req_codigo;
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;

			// Exams are split on single spaces and trailing empty entries are dropped, e.g. "GLI
			// CREA " gives ["GLI", "CREA"].
			this.exames = pac_exames.split(" ", 0);

			this.ultima_acao = acao;

			// Curve state is reset on every send so flags from a previous sample do not carry
			// over.
			this.curva = false;
			this.rec_tuboPai = "";
			this.examesFilho = new LinkedList<String>();

			String fil_codigoapoio = null;
			String rec_codigoapoio = null;
			ExameMaterial[] exa_lista;
			ExameMaterial[] alternativos = null;
			ExameMaterial[] listaCurva = null;
			Map<String, List<ExameMaterial>> alternativosCurva = null;
			String t;
			exa_lista = null;

			// The name is stripped of accents and then truncated to MAX_PATIENT_NAME_CHARS.
			String short_name = StringUtil.removerAcentos(pac_nome);

			if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}

			// Filial and tubo are padded with '0' to their configured widths before they are
			// joined into the sample code.
			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
			codigo.append(rec_codigo);
			// A label that differs from filial+requisição+tubo wins over everything. The support
			// code is used only when no differing label is given; because responseHostQuery always
			// passes the label, the support code applies there only when the label matches the
			// built code or is empty.
			if ((mapaParametros != null) && mapaParametros.containsKey("codigoEtiqueta")
				&& !Funcoes.textoVazio(mapaParametros.get("codigoEtiqueta")) && !mapaParametros.get("codigoEtiqueta").equals(codigo.toString())) {
				codigo.setLength(0);
				codigo.append(mapaParametros.get("codigoEtiqueta"));
			}
			else if ((mapaParametros != null) && mapaParametros.containsKey("codigoApoiado") && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
				codigo.setLength(0);
				codigo.append(mapaParametros.get("codigoApoiado"));
			}

			// sample_id keeps only the filial+requisição prefix, e.g. "001123456" from
			// "00112345601". Curve order ids are built from this prefix plus a tube number.
			sample_id = new StringBuilder(codigo
				.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
			Statement st = Conexao.getStatement();
			exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

			// The first exam string is kept for sample-type fallback and for error text.
			String exame = exa_lista[0].toString();

			List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();

			// Curve exams are moved into exa_listaCurva; the remaining list may come back null
			// when every exam is a curve exam.
			exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

			String tipo_amostra = "";
			String tipo_request = "R";

			if (exa_lista != null) {

				// The sample type is read from the first split exam, and from the original exam
				// and material when that lookup is empty.
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);

				tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

				if (Funcoes.textoVazio(tipo_amostra)) {
					tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
				}

				alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
				// Duplicate alternatives are removed so the same test is not ordered twice in one
				// message.
				alternativos = ExamesUtil.removeDuplicados(alternativos);
			}

			// "Serum" is the default when no equipment-material mapping gives a type.
			if (Funcoes.textoVazio(tipo_amostra))
				tipo_amostra = "Serum";

			// Curve exams are ordered per child tube, using the parent tube found in the database
			// from the first curve exam.
			if (!exa_listaCurva.isEmpty()) {
				List<String> exameCurva = new ArrayList<String>();
				for (ExameMaterial exameMaterial : exa_listaCurva) {
					exameCurva.add(exameMaterial.getNomeExame());
				}

				// Teste feito pois a requisicao que esta sendo passada pelo
				// sistema nao e a do tubo mae e sim a requisicao mae, assim nao
				// vai ser possivel pegar o tuboPai, com base no exame que o
				// tubo pai vai ser pego via banco
				// Carrega o tubo pai
				if (Funcoes.textoVazio(rec_tuboPai)) {
					rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
				}

				ExameMaterial[] exFilho = BDUtil.getExameMaterialRecipiente(fil_codigo, req_codigo, rec_codigo, int_codigo);
				// An empty array (as opposed to null) means the tube has no split exams. The send
				// is abandoned and null is returned after closing the statement.
				if (exFilho != null) {
					if (exFilho.length == 0) {
						// The prefix before "-" is added to the message, e.g. "GLI-1" adds "
						// Exame: GLI".
						String exa = !Funcoes.textoVazio(exame) && exame.contains("-") ? exame.split("-")[0] : "";
						this
							.fireExcecaoEncontrada(String.format("Nenhum exame desmembrado foi encontrado para o tubo: %s.", fil_codigo + req_codigo
								+ rec_codigo, exa)
								+ (Funcoes.textoVazio(exa) ? "" : " Exame: " + exa));
						Conexao.fecharStatement(st);
						return null;
					}

					// A sample type found for the first child material replaces the one chosen
					// above.
					String tipo_amostra_curva = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho[0].getString(), exFilho[0].getCodigo().toString(),
						int_codigo);
					if (!Funcoes.textoVazio(tipo_amostra_curva))
						tipo_amostra = tipo_amostra_curva;
				}

				listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);

				listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));

				// The tube number is turned into an int and back, e.g. "01" becomes "1", and a
				// non-numeric tube throws into the catch below. examesFilho is passed in here and
				// read later by encerrarTransmissao.
				alternativosCurva = ExamesUtil
					.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo,
						String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, rec_tuboPai, true, examesFilho);
			}
			// The statement is closed before the records are built; the early return above closes
			// it too.
			Conexao.fecharStatement(st);

			if (Funcoes.textoVazio(tipo_amostra)) {
				if (exa_lista != null) {
					for (ExameMaterial ex : exa_lista) {

						tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);
						if (!Funcoes.textoVazio(tipo_amostra))
							break;
					}
				}
				if (Funcoes.textoVazio(tipo_amostra)) {
					for (String exFilho : examesFilho) {
						tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
						if (!Funcoes.textoVazio(tipo_amostra))
							break;
					}
				}
			}

			// Records are added in order H, P, O..., L, which is the order the frames are sent.
			tx_list
				.add(ASTMStandard.getDefaultHeaderRecord(this.DELIMITERS, this.PASSWORD, this.HOST_NAME, this.HOST_SYSTEM_VERSION, null, this.INSTRUMENT_NAME,
					this.INSTRUMENT_SYSTEM_VERSION));
			StringBuilder patient_id = new StringBuilder();
			patient_id.append(fil_codigo).append(req_codigo);
			Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
			String laboratory_pid = null;
			// The patient id is the full sample code, which may be the label or support code, and
			// the birth date is formatted as yyyyMMdd.
			t = getPatientRecord(1, codigo.toString(), short_name, "", pac_sexo, Funcoes.formataData("yyyyMMdd", dataNasc));
			this.tx_list.add(t);

			// Requisição de testes
			if ((alternativos != null) && (alternativos.length > 0)) {

				for (ExameMaterial exameMaterial : alternativos) {
					seq++;
					t = getOrderRecord(seq, codigo.toString(), exameMaterial, tipo_request, tipo_amostra, "");
					this.tx_list.add(t);
				}
			}

			// Each curve tube gets one O record for only the first exam listed for it. For
			// example, prefix "001123456" and key "2" give id "00112345602". Numbering continues
			// after the regular orders, and curva tells encerrarTransmissao to update child
			// statuses.
			if ((alternativosCurva != null) && (alternativosCurva.size() > 0)) {
				String cod = sample_id.toString();
				this.curva = true;

				for (String key : alternativosCurva.keySet()) {
					sample_id.setLength(0);
					sample_id.append(cod);
					String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());

					seq++;
					t = getOrderRecord(seq, sample_id.append(tubo).toString(), alternativosCurva.get(key).get(0), tipo_request, tipo_amostra, "");
					this.tx_list.add(t);

				}
			}

			// "N" termination code for a normal order message.
			t = ASTMStandard.getDefaultTerminationRecord("N");
			this.tx_list.add(t);

			this.tx_list = this.makeFrames(this.tx_list);
			this.tx_list.resetUltimoLido();
			// Starts the send timer, resets the retry counter and writes ENQ. The frames go out
			// during later handshake events, not inside this method.
			setTX(TIME_TX);
			this.tx_counter = 0;
			getPortaCOM().write(String.valueOf('\05'));

			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}

			// On failure the caller gets an error text instead of null, and the pending SQL is
			// dropped.
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	@Override
	protected void tratarNegativeAck() throws Exception {
		super.tratarNegativeAck();
	}

	/**
	 * Builds a pipe-delimited O record ending in CR, with action code "A", the sample type and a
	 * final "O" field. A test name that already has the form ^digits^word^digits is kept as is;
	 * any other name is wrapped, e.g. "GLI" becomes "^^^GLI^0".
	 */
	private String getOrderRecord(int order_sequence, String sample_id, ExameMaterial test_item_numbers, String priority, String material, String tipoPaciente) {

		StringBuilder record = new StringBuilder("O|");
		record.append(order_sequence);
		record.append("|");// Sample ID
		record.append((sample_id == null) ? "" : sample_id);
		record.append("|");
		record.append((sample_id == null) ? "" : "");
		record.append("|");
		if (test_item_numbers != null) {
			String tmp = test_item_numbers.getNomeExame();
			if ((tmp != null) && !tmp.matches("\\^\\d+\\^\\w+\\^\\d+")) {
				record.append("^^^").append(test_item_numbers.getNomeExame()).append("^0");
			} else {
				record.append(tmp);// Test item number
			}
		}
		record.append("|");
		record.append((priority == null) ? "" : priority);
		record.append("|");
		record.append("|||||");
		record.append("A");// Action code
		record.append("||||");
		record.append(material);// Sample type
		record.append("|||");
		record.append(tipoPaciente);
		record.append("|||||||O");
		record.append('\r');

		return record.toString();
	}

	/**
	 * Queues a complete message for the receiving thread; it is processed only once that thread is
	 * running.
	 */
	public void addListaRecebimento(String message) {
		this.threadRecebimento.addListaRecebimento(message);
	}

	public void restartThreadRecebimento() {
		// A finished Java thread cannot be started again, so a dead or never-started receiver, or one
		// that already found the list empty, is replaced. Its pending messages are carried over to the new thread before start.
		if ((this.threadRecebimento == null) || this.threadRecebimento.isInterrupted() || !this.threadRecebimento.isAlive() || this.threadRecebimento.isEncerrada()) {

			// The pending list is read before the old thread is replaced, so queued messages move
			// into the new one.
			if (this.threadRecebimento != null && (!this.threadRecebimento.isAlive() || this.threadRecebimento.isEncerrada())) {
				ArrayList<String> lista = this.threadRecebimento.getListaRecebimento();
				this.threadRecebimento = new ThreadRecebimento(this);
				this.threadRecebimento.addListaRecebimentos(lista);
			}
			if (this.threadRecebimento != null) {
				this.threadRecebimento.start();
			}
		}
	}

	/**
	 * After the base end-of-transmission handling, the next queued sample is sent. Repeating this
	 * on each end of transmission is what sends a multi-sample query one transmission at a time.
	 */
	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		if (this.hostQuery && !this.request.isEmpty()) {
			this.responseHostQuery();
		}
	}

	/**
	 * Builds a P record ending in CR. The name field is surname, name, a space and the patient id,
	 * e.g. name "NOME" with id "00112345601" gives "NOME 00112345601".
	 */
	private String getPatientRecord(int patient_sequence, String patient_id, String pac_nome, String pac_sobrenome, String pac_sexo, String pac_nascimento) {
		StringBuilder record = new StringBuilder("P|");
		record.append(patient_sequence);
		record.append("|");
		record.append((patient_id == null) ? "" : patient_id);
		record.append("|");
		record.append("||");
		record.append((pac_sobrenome == null) ? "" : pac_sobrenome);
		record.append((pac_nome == null) ? "" : pac_nome + " " + patient_id);// Patient name
		record.append("||");
		record.append((pac_nascimento == null) ? "" : pac_nascimento);// Patient Birthday
		record.append("|");
		record.append((pac_sexo == null) ? "" : pac_sexo);// Patient sex
		record.append("|||||");
		record.append('\r');

		return record.toString();
	}

	/**
	 * Runs at the end of a transmission. Exam statuses are updated only when the last frame of
	 * tx_list has been read; stopping the timer, EOT, refreshing tables and returning to idle
	 * always follow.
	 */
	@Override
	protected void encerrarTransmissao() throws Exception {

		if (this.tx_list.getUltimoLido() == (this.tx_list.size() - 1)) {
			boolean sit;
			int situacao;

			// Without the keys saved by enviarRequisicao there is nothing to update, and only a
			// message is shown.
			if (Funcoes.textoVazio(this.fil_codigo) || Funcoes.textoVazio(this.req_codigo) || Funcoes.textoVazio(this.rec_codigo)
				|| Funcoes.textoVazio(this.mco_codigo) || (this.exames == null)) {
				this.fireMensagemEnviada("Nenhum exame localizado para encerrar para " + this.pac_nome, 0, 10000);
			} else {

				Statement st = Conexao.getStatement();
				for (int i = 0; i < this.exames.length; i++) {
					// Curve case: each child exam is set to 3 only when the action was "A" and its
					// status is exactly 2, otherwise to 1. The parent is then set from its own
					// status, read from the parent tube when this tube has none.
					if (!Funcoes.textoVazio(this.rec_tuboPai) && this.curva && !this.examesFilho.isEmpty()) {

						for (String exame : this.examesFilho) {
							situacao = BDUtil.getDesmSituacao(this.fil_codigo, this.int_codigo, this.req_codigo, this.exames[i], this.mco_codigo,
								this.rec_tuboPai, exame, this.mco_codigo);
							sit = this.ultima_acao.equals("A") && (situacao == 2);
							BDUtil
								.setExmSituacaoFilho(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exames[i], this.mco_codigo, exame,
									this.mco_codigo, this.rec_tuboPai, situacao >= 2 && sit ? 3 : 1);

						}
						situacao = this.getExameSituacao(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exames[i], this.mco_codigo, this.rec_codigo);
						if (situacao == -1) {
							situacao = this.getExameSituacao(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exames[i], this.mco_codigo,
								this.rec_tuboPai);
						}
						// The parent is updated only when its whole group is still pending; a
						// status below 2, including -1, gives 1, and anything else gives 3.
						if(BDUtil.isGrupoInteiroPendente(this.fil_codigo, this.int_codigo, this.req_codigo, this.exames[i], this.mco_codigo, this.rec_tuboPai)){
							this.atualizarSituacaoExame(st, this.fil_codigo, this.req_codigo, this.rec_tuboPai,
								this.exames[i], this.mco_codigo, this.int_codigo, null, (situacao < 2 ? 1 : 3));
						}

					} else{
						// Split exam without curve: the parent and every child get the same value,
						// 1 or 3, from the parent's status on this tube.
						if (!this.examesFilho.isEmpty()) {
							situacao = this.getExameSituacao(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exames[i], this.mco_codigo, this.rec_codigo);
							this.atualizarSituacaoExame(st, this.fil_codigo, this.req_codigo, this.rec_codigo, this.exames[i], this.mco_codigo, this.int_codigo,
								null, (situacao < 2 ? 1 : 3));
							BDUtil.setExmSituacaoTodosFilhos(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exames[i], this.mco_codigo, this.rec_codigo,
								(situacao < 2 ? 1 : 3));
						} else {
							situacao = this.getExameSituacao(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exames[i], this.mco_codigo, this.rec_codigo);
							String recExame = this.rec_codigo;

							// When the exam has no status on this tube but belongs to a split
							// child tube, the status is taken from the parent exam. Only this exam
							// is switched to the child tube.
							if (situacao == -1) {
								Integer recKodigo = BDUtil.getTuboFilho(this.fil_codigo, this.req_codigo, this.rec_codigo, this.int_codigo, this.exames[i], this.mco_codigo);

								if ((recKodigo != null) && BDUtil.existeDesmembramento(this.fil_codigo, this.int_codigo, this.req_codigo, recKodigo.toString(), this.exames[i], this.mco_codigo)) {

									this.curva = true;

									ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(this.fil_codigo, this.int_codigo, this.req_codigo, recKodigo.toString(),
										this.exames[i], this.mco_codigo);
									if ((exaPai != null) && (exaPai.length > 0)) {
										situacao = BDUtil.getExmSituacao(this.fil_codigo, this.int_codigo, this.req_codigo, exaPai[0].getNomeExame(), this.mco_codigo,
											this.rec_codigo);
										recExame = recKodigo.toString();
									}

								}
							}
							this.atualizarSituacaoExame(st, this.fil_codigo, this.req_codigo, recExame, this.exames[i], this.mco_codigo, this.int_codigo, null,
								(situacao < 2 ? 1 : 3));
						}

					}
				}
				Conexao.fecharStatement(st);

				// SQL is archived only after all exams of the message have been updated.
				Conexao.arquivaSQL();
				// Action "C" is reported as a deletion; any other action is reported as a send.
				String acao = this.ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
				this.fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + this.pac_nome, 0, 10000);
			}

		}

		// These steps run whether or not the last frame was reached: the timer stops, EOT (0x04)
		// is written and the input buffer is cleared.
		interromperTimer();

		getPortaCOM().write(String.valueOf('\04'));
		getPortaCOM().clearInputString();

		// Only new orders ("N") raise the patient-sent event; resends with "A" do not.
		if (this.ultima_acao.equals("N")) {
			this.firePacienteEnviado(this.req_codigo, this.pac_nome, this.pac_sexo, this.req_idade, this.req_data, this.req_hora, this.pac_exames);
		}
		this.limpaDadosRequisicao();
		this.fireAtualizarTabela();
		this.fireAtualizarTabela(0);
		setIdle();

	}

	/**
	 * Handles one already-extracted message; the test helpers feed it directly, and the port path
	 * is in dataChanged(). Both versions must be changed together.
	 */
	public void dataChanged(String message) {
		try {
			if (!message.equals("")) {
				// A message that starts and ends with ENQ is treated as a single ENQ from the
				// analyzer after the buffer is cleared.
				if ((message.charAt(0) == '\05') && (message.length() > 1) && (message.charAt(message.length() - 1) == '\05')) {
					// ENQ no inicio e no fim da mensagem
					getPortaCOM().clearInputString();
					this.handShakeCharReceived('\05');
				} else {

					// Every other non-empty frame gets an ACK (0x06) before it is examined.
					getPortaCOM().write(String.valueOf('\06'));
					if (isRX()) {
						this.aguardarProximoFrame();
					}

					// The record type is the third character, after STX and the frame number, e.g.
					// "<STX>2Q|1|..." has type Q. A message shorter than 3 characters throws into
					// the catch.
					if (message.substring(2, 3).equalsIgnoreCase("H")) {
						this.query = false;
					}

					if (message.substring(2, 3).equalsIgnoreCase("Q")) {
						this.query = true;
					}

					this.mensagens.add(message);

					// The L record closes the message. A query is parsed here as a whole; anything
					// else is handed, frame by frame and in order, to the receiving thread, which
					// is then restarted if needed.
					if (message.substring(2, 3).equalsIgnoreCase("L")) {

						if (this.query && (this.mensagens.size() > 0)) {
							this.parseQuery(this.mensagens);
							this.mensagens.clear();
						}
						this.query = false;
						while (this.mensagens.size() > 0) {
							this.addListaRecebimento(this.mensagens.remove(0));
						}
						this.restartThreadRecebimento();

					}
				}
			} else {
				// An empty message only keeps the receive wait going.
				if (isRX())
					this.aguardarProximoFrame();
			}
		} catch (final Exception ex) {
			// The error dialog is posted to the Swing event thread; an exception from anulaSQL is
			// ignored.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
				}
			});
			this.fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), Thread.MIN_PRIORITY, 5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
		}

	}

	@Override
	public void dataChanged() {
		try {
			String message = getPortaCOM().getInputString();
			if ((message.length() == 2) && message.equals(String.valueOf('\04') + String.valueOf('\05'))) {
				// TODO É necessário verificar se a mensagem está realmente correto
				getPortaCOM().write(String.valueOf('\06'));
			}
			// Takes one message up to the end marker out of the port buffer, leaving the rest for
			// later calls.
			message = getPortaCOM().removeInputString(getMsgEnd());
			if (!message.equals("")) {
				if ((message.charAt(0) == '\05') && (message.length() > 1) && (message.charAt(message.length() - 1) == '\05')) {
					// ENQ no inicio e no fim da mensagem
					getPortaCOM().clearInputString();
					this.handShakeCharReceived('\05');
				} else {

					getPortaCOM().write(String.valueOf('\06'));
					if (isRX()) {
						this.aguardarProximoFrame();
					}

					if (message.substring(2, 3).equalsIgnoreCase("H")) {
						this.query = false;
					}

					if (message.substring(2, 3).equalsIgnoreCase("Q")) {
						this.query = true;
					}

					this.mensagens.add(message);

					if (message.substring(2, 3).equalsIgnoreCase("L")) {

						if (this.query && (this.mensagens.size() > 0)) {
							this.parseQuery(this.mensagens);
							this.mensagens.clear();
						}
						this.query = false;
						while (this.mensagens.size() > 0) {
							this.addListaRecebimento(this.mensagens.remove(0));
						}

						this.restartThreadRecebimento();

					}
				}
			} else {
				if (isRX())
					this.aguardarProximoFrame();
			}
		} catch (final Exception ex) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
				}
			});
			this.fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), Thread.MIN_PRIORITY, 5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
		}
	}

	/**
	 * Exact codes first, e.g. "S" gives the sample-shortage text. Codes starting with "ASTM" get
	 * the generic prefix with the code appended. Any other code returns null.
	 */
	@Override
	public String getErroTraduzido(String erro) {
		if (this.flags.containsKey(erro)) {
			return this.flags.get(erro);
		}

		if (erro.startsWith("ASTM")) {
			return this.flags.get("ASTM") + erro;
		}

		return null;
	}

	@Override
	public void teste() {
		// Manual test menu; closing the dialog returns -1, which matches no option, so nothing
		// runs.
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", 0, 0, null, new String[] { "Query", "ACK", "Resultado", "EOT" }, null);

		if (op == 0) {
			this.query();
		} else if (op == 1) {
			this.confirmacaoACK();
		} else if (op == 2) {
			this.resultado();
		} else if (op == 3) {
			this.finalizaTransmissao();
		}

	}

	/**
	 * Simulates the analyzer ending a transmission with EOT.
	 */
	protected void finalizaTransmissao() {
		this.handShakeCharReceived('\04');
	}

	/**
	 * Feeds ten ACK characters in a row into the handshake handler.
	 */
	protected void confirmacaoACK() {
		for (int i = 0; i < 10; i++) {
			this.handShakeCharReceived('\06');
		}
	}

	/**
	 * Simulates a host query: H, Q carrying the typed id, and L frames go through
	 * dataChanged(String), then EOT. Text with bracketed tokens is passed through
	 * equipamento.arruma first.
	 */
	private void query() {
		String idAmosta = JOptionPane.showInputDialog("Informe o Id da amostra?");
		this
			.dataChanged(equipamento.arruma("[STX]1H|\\^&|||STart^99^3.00|||||||P|LIS2-A2|20141124144630[CR][ETX]0F" + "[LF]"));
		this.dataChanged(equipamento.arruma("[STX]2Q|1|^" + idAmosta + "[CR][ETX]AE" + "[LF]"));
		this.dataChanged(equipamento.arruma("[STX]3L|1|N[CR][ETX]06" + "[CR][LF]"));
		this.finalizaTransmissao();
	}

	/**
	 * Feeds a fixed result message straight into parse, bypassing dataChanged and the receiving
	 * thread. Only the O record carries the typed id, and an empty id does nothing.
	 */
	private void resultado() {
		String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra?");
		if (Funcoes.textoVazio(idAmostra)) {
			return;
		}
		this.parse(equipamento.arruma("[STX]1H|\\^&|||STart^99^3.00|||||||P|LIS2-A2|20141124145701[CR][ETX]0F[CR][LF]"));
		this.parse(equipamento.arruma("[STX]2P|1||||Nom^Prenom^||20131225[CR ][ETX]C5[CR][LF]"));
		this.parse(equipamento.arruma("[STX]3C|1||Resultat a valider|G[CR ][ETX]1C[CR][LF]"));
		this.parse(equipamento.arruma("[STX]4O|1|" + idAmostra + "|||S[CR ][ETX]00[CR][LF]"));
		this.parse(equipamento
			.arruma("[STX]5R|1|^^^6^AT3^25^F^64^1.005^|54|%||||F||||20141124145338[CR ][ETX]8A[CR][LF]"));
		this.parse(equipamento
			.arruma("[STX]6M|1|RER|D.0|0|6||1.266^DO/mn|||12327^ATIIITHROMBIN^|||12328^ATIIISUBSTRAT^|11361^OWRENKOLLER^||CLEANER^STA-CLEANER^|12227^STA-DESORB U^\\R27^STA-DESORB U^[CR][ETX]73[CR][LF]"));
		this.parse(equipamento.arruma("[STX]7C|1||1^C\\^O\\^N|I[CR ][ETX]D7[CR][LF]"));
		this.parse(equipamento
			.arruma("[STX]0R|2|^^^6^AT3^25^1^64^1.005^|71|%||||F||||20141124145158[CR ][ETX]70[CR][LF]"));
		this.parse(equipamento
			.arruma("[STX]1M|2|RER|D.0|0|6||1.000^DO/mn|||12327^ATIII THROMBIN^112672|||12328^ATIIISUBSTRAT^112672|11361^OWREN-KOLLER^215487|S30411|CLEANER^STACLEANER^999999|12227^STA-DESORB U^999999\\R27^STA-DESORB U^999999[CR ][ETX]50[CR][LF]"));
		this.parse(equipamento.arruma("[STX]2C|2||1^C\\^O\\^N|I[CR ][ETX]D3[CR][LF]"));
		this.parse(equipamento
			.arruma("[STX]3R|3|^^^6^AT3^25^2^64^1.005^|37|%||||F||||20141124145338[CR ][ETX]77[CR][LF]"));
		this.parse(equipamento
			.arruma("[STX]4M|3|RER|D.0|0|6||1.532^DO/mn|||12327^ATIII THROMBIN^112672|||12328^ATIIISUBSTRAT^112672|11361^OWREN-KOLLER^215487|S30411|CLEANER^STACLEANER^999999|12227^STA-DESORB U^999999\\R27^STA-DESORB U^999999[CR ][ETX]5E[CR][LF ]"));
		this.parse(equipamento.arruma("[STX]5C|3||1^C\\^O\\^N|I[CR ][ETX]D7[CR][LF]"));
		this.parse(equipamento
			.arruma("[STX]6R|4|^^^16^AT3^25^F^64^1.005^|1.266|DO/mn||||F||||20141124145338[CR][ETX]CB[CR][LF ]"));
		this.parse(equipamento
			.arruma("[STX]7M|4|RER|D.0|0|16||1.266^DO/mn|||12327^ATIII THROMBIN^|||12328^ATIIISUBSTRAT^|11361^OWREN-KOLLER^||CLEANER^STA-CLEANER^|12227^STA-DESORBU^\\R27^STADESORBU^[CR ][ETX]A8[CR][LF]"));
		this.parse(equipamento.arruma("[STX]0C|4||1^C\\^O\\^N|I[CR ][ETX]D3[CR][LF]"));
		this.parse(equipamento.arruma("[STX]1L|1|N[CR ][ETX]04[CR][LF]"));

	}

	/**
	 * Routes every parse through the synchronized parseMsg, so callers parsing on this instance
	 * run one at a time.
	 */
	@Override
	public String parse(String message) {
		return this.parseMsg(message);
	}

	public synchronized String parseMsg(String message) {
		return super.parse(message);
	}

}
