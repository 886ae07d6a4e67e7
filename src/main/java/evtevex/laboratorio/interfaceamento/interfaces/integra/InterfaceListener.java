/*
 * Drives serial communication with a COBAS INTEGRA400 analyzer by building outgoing frames and
 * parsing incoming blocks, keeping exam situations and results in the database up to date.
 * Received text arrives through handShakeCharReceived or dataChanged and is queued on
 * ThreadRecebimento, whose parse call dispatches on the block type. A host query block fills
 * listaEnvio, and enviarProximaRequisicao sends one order and remembers it in ultimo_enviado. The
 * order response then updates situations and sends the next order or a sync block, while patient
 * result blocks are saved and answered with another result request. A keep-alive thread sends sync
 * blocks whenever the line has been quiet.
 */
package evtevex.laboratorio.interfaceamento.interfaces.integra;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Interface de comunicacao com o equipamento COBAS INTEGRA400.
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {

	/**
	 * Block type codes, matched against the last two digits of each received heading and written
	 * zero-padded into outgoing headings. parse dispatches 0, 4, 19, 62, 69 and 99, and the frames
	 * this class writes use 0, 9, 10 and 60.
	 */
	private static final int BLOCK_SYNC = 0;
	private static final int BLOCK_PATIENT_RESULT = 4;
	private static final int BLOCK_RESULT_REQUEST = 9;
	private static final int BLOCK_ORDER_ENTRY = 10;
	private static final int BLOCK_ORDER_RESPONSE = 19;
	private static final int BLOCK_MULTI_CONFIGURATION = 60;
	private static final int BLOCK_SAMPLE_TUBO_INFO = 62;
	private static final int BLOCK_SERVICE_REQUEST_RESPONSE = 69;
	private static final int BLOCK_CONTROLE_MESSAGE = 99;

	/**
	 * Code and identifier start every outgoing heading line, e.g. "14 COBAS INTEGRA400 10" for an
	 * order entry frame.
	 */
	public static final String INSTRUMENT_CODE = "14";
	public static final String INSTRUMENT_IDENTIFIER = "COBAS INTEGRA400";
	/**
	 * Milliseconds handed to setTX while an order is being sent, and also used as the display time
	 * of status messages.
	 */
	public static final int INSTRUMENT_TIMEOUT = 10000;
	/**
	 * Besides limiting the patient name, 15 is the width that the sample code is space-padded to
	 * in the 53 record.
	 */
	public static final int MAX_PATIENT_NAME_CHARS = 15;

	// Variaveis usadas para comunicacao.
	InfoExameRequisicao ultimo_enviado = new InfoExameRequisicao(null, null, null, null, null, null, null, null, null, null);
	/**
	 * ultimo_enviado holds the request, tube, material, tests and patient data of the last order
	 * frame written. parseOrderResponse reads it because only the 55 lines of the instrument's
	 * reply are read, and those carry no request data. The action "N" set with it lets the
	 * patient-sent event fire.
	 */
	String ultimo_enviado_acao = null;

	/**
	 * Receiver thread together with its message queue; restartThreadRecebimento swaps in a new
	 * instance whenever the current one has finished, so this reference changes over time.
	 */
	private InterfaceListener.ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	/**
	 * Rack/code pairs queued by parseBlockHostQuery and consumed from the front by
	 * enviarProximaRequisicao, one per order/response exchange.
	 */
	private ArrayList<InterfaceListener.RequisacaoRack> listaEnvio = new ArrayList<InterfaceListener.RequisacaoRack>();

	/**
	 * Written as "1" or "0" in every frame built by makeFrame and flipped after each one.
	 * parseBlockSync and parseBlockServiceRequestResponse reset it from the instrument's counter
	 * line, setting it true when that line is "0".
	 */
	private boolean syncCounter = false;
	/**
	 * Set only by dataChanged when a complete message arrives; the keep-alive thread compares it
	 * with the clock.
	 */
	private java.util.Date dateLastMessageReceive = null;

	/**
	 * Per-order curve state, reset by enviarProximaRequisicao for each sample and read back by
	 * parseOrderResponse to choose how parent and child tube situations are updated.
	 */
	protected boolean curva = false;
	protected String rec_tuboPai = "";
	protected List<String> examesFilho = new LinkedList<String>();

	/**
	 * The keep-alive thread starts as soon as the listener is constructed, before any port
	 * traffic, and an interrupt ends its loop for good.
	 */
	public InterfaceListener() {
		super();
		Thread thread = new Thread() {
			// Envia o sincronismo ao instrumento sempre que nenhuma mensagem
			// tiver sido recebida nos ultimos 20 segundos; caso contrario,
			// aguarda 30 segundos antes de verificar novamente.

			@Override
			public void run() {
				try {
					// The first check happens 2 seconds after construction.
					Thread.sleep(2000);

					while (true) {
						// Example: with the last message 25 s ago, a sync is sent; with it 10 s
						// ago, the thread sleeps 30 s. sincronizar itself waits 5 s, so while
						// nothing arrives a sync goes out roughly every 5 seconds.
						if ((dateLastMessageReceive == null) || (((new java.util.Date().getTime() - dateLastMessageReceive.getTime()) / 1000) >= 20)) {
							sincronizar();
						} else {
							Thread.sleep(30000);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();

	}

	/**
	 * EOT followed by LF; dataChanged waits for this before treating the buffered text as a
	 * complete message.
	 */
	public String getMsgEnd() {
		StringBuilder msg = new StringBuilder();
		msg.append((char) 4).append((char) 10);
		return msg.toString();
	}

	/**
	 * SOH followed by LF; parse returns null for a message not starting with it, and both receive
	 * paths cut away any text before it.
	 */
	public String getMsgStart() {
		StringBuilder msg = new StringBuilder();
		msg.append((char) 1).append((char) 10);
		return msg.toString();
	}

	/**
	 * Splitting on LF: for "[SOH][LF]14 COBAS INTEGRA400 04[LF][STX][LF]..." element 0 is SOH and
	 * element 1 is the heading, whose last two characters "04" select block 4. The handler then
	 * receives the list starting at the STX line. A null return, for an unknown type or a missing
	 * start marker, is not displayed by ThreadRecebimento.
	 */
	public String parse(String message) {
		if (message.startsWith(this.getMsgStart())) {
			// Extraindo as linhas da msg
			String[] temp = message.split((String.valueOf((char) 10)));
			ArrayList<String> lines = new ArrayList<String>();
			for (String t : temp) {
				lines.add(t);
			}

			// Remove a linha de inicio
			lines.remove(0);

			String heading = lines.remove(0);

			// Os dois ultimos digitos do cabecalho indicam o tipo do bloco
			int block_type = Integer.parseInt(heading.substring(heading.length() - 2));

			switch (block_type) {
			case BLOCK_SYNC:
				// Bloco de sincronismo
				return this.parseBlockSync(lines);
			case BLOCK_PATIENT_RESULT:
				return this.parsePatientResult(lines);
			case BLOCK_ORDER_RESPONSE:
				return this.parseOrderResponse(lines);
			case BLOCK_SAMPLE_TUBO_INFO:
				return this.parseBlockHostQuery(lines);
			case BLOCK_SERVICE_REQUEST_RESPONSE:
				return this.parseBlockServiceRequestResponse(lines);
			// A control message is answered with a sync block; the empty string is still passed on
			// as a message by ThreadRecebimento.
			case BLOCK_CONTROLE_MESSAGE:
				this.sincronizar();
				return "";
			default:
				return null;
			}
		}
		return null;
	}

	/**
	 * Only action "A" changes anything. Each space-separated test gets situation 1 when its
	 * current situation is below 2 and 3 otherwise, e.g. 0 becomes 1 and 2 becomes 3. All updates
	 * form one transaction, committed by arquivaSQL or rolled back by anulaSQL on error. The
	 * return value is null in every case.
	 */
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
		if (acao.equals("A")) {
			Statement st = Conexao.getStatement();
			try {
				final String[] arExames = exames.split(" ");

				for (String exame : arExames) {
					// Obtendo, ajustando e salvando a situacao do exame.
					int sitAtual = this.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
					//Se já tiver sido enviado no exame automatico não deve ser reenviado.
					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, sitAtual < 2 ? 1 : 3);
				}
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

				try {
					Conexao.anulaSQL();
				} catch (SQLException ex1) {
				}
			} finally {
				Conexao.fecharStatement(st);
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Requires a non-empty listaEnvio, which every caller checks first. It looks up the head code
	 * in the Not Sent tab, then in the Pending tab, builds an order entry frame and writes it. The
	 * frame holds a 53 sample record, a fixed 54 record and one 55 line per test code. When the
	 * code is in neither tab, it recurses to the next queued code or sends a sync once the queue
	 * is empty.
	 */
	private void enviarProximaRequisicao() {
		// Obtendo a proxima requisicao.
		Statement st = null;
		try {
			InterfaceListener.RequisacaoRack requisicao = listaEnvio.remove(0);
			String codigo = requisicao.getRequisicao().trim();
			// TODO - Mask Conforme LIS
			if (codigo.length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
				fireExcecaoEncontrada("Código recebido é inválido " + codigo);
				return;
			}

			String rack = requisicao.getRack().trim();
			String fil_codigo = codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = codigo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
			String rec_codigo = codigo.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
			Object[] req = null;
			PanelAbaAbstrata aba = null;

			// Obtendo a requisicao na aba Nao Enviados
			req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);

			// getTab(0) supplies column indices for Not Sent rows and getTab(1) for Pending rows,
			// so req must always be read through the tab it came from.
			aba = equipamento.getTab(0);
			String exames = "";
			// Curve state is reset here so that a previous sample's parent tube or child tests are
			// never carried into this order.
			curva = false;
			rec_tuboPai = "";
			examesFilho = new LinkedList<String>();

			if (req != null) {
				exames = (String) req[aba.getColIndice("Exame")];
			} else {
				// Obtendo a requisicao na aba Recentes.
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);
				if (req != null) {
					// Obtendo todas requisicoes deste codigo.
					exames += " ";
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
					for (Object[] r : reqs) {
						exames += (String) r[aba.getColIndice("Exame")] + " ";
					}
					exames = exames.trim();
				}
			}

			if (req != null) {
				String[] examesEnviar = exames.split(" ");
				String mco_codigo = (String) req[aba.getColIndice("Cód. Mat.")];
				String int_codigo = (String) req[aba.getColIndice("Interface")];
				String pac_nome = (String) req[aba.getColIndice("Paciente")];
				String pac_idade = (String) req[aba.getColIndice("Ide")];
				String pac_sexo = (String) req[aba.getColIndice("S")];
				String data = TempoUtil.getCurrentDateBr();
				String hora = TempoUtil.getCurrentTime();
				// setTX marks a transmission in progress with the timeout; if fcTimedOut fires
				// before setIdle below, it reports a timeout.
				this.setTX(InterfaceListener.INSTRUMENT_TIMEOUT);

				// The code is right-padded with spaces to 15 characters, so a 12-digit code gets
				// three trailing spaces.
				if (codigo.length() < MAX_PATIENT_NAME_CHARS) {
					while (codigo.length() < MAX_PATIENT_NAME_CHARS) {
						codigo += " ";
					}

				}
				// The name becomes exactly 15 characters, either cut or padded with spaces, and
				// then has its accents removed.
				pac_nome = StringUtil.removerAcentos(pac_nome.length() > MAX_PATIENT_NAME_CHARS ?
					pac_nome.substring(0, MAX_PATIENT_NAME_CHARS) : StringUtil.preencheString(pac_nome, MAX_PATIENT_NAME_CHARS, (char)32, 0));

				ExameMaterial[] alternativos = null;
				Map<String, List<ExameMaterial>> alternativosCurva = null;

				ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);
				st = Conexao.getStatement();
				List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();

				//separando as curvas
				exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

				if (exa_lista != null) {
					exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
				}
				//			TRATAR QUANDO O EXAME VEM JA EXPLODIDO,(MICRO).
				else {
					String nomeExame = "";
					exa_lista = ExamesUtil.anexarCodigoMaterial(examesEnviar, mco_codigo);

					if (exa_lista != null && exa_lista.length > 0) {
						nomeExame = exa_lista[0].getNomeExame();
					}

					// All six values must be non-empty before the parent tube lookup; otherwise
					// the order is abandoned with a message.
					if (isNull(fil_codigo, req_codigo, rec_codigo, int_codigo, nomeExame, mco_codigo)) {
						fireExcecaoEncontrada("Existem parâmetros passados ao exame desmembrado com valor nulo ou vazio.\n " + exa_lista[0].getNomeExame() + " " + req_codigo);
						return;
					} else {
						rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(), mco_codigo);
					}

					exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
				}

				alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);

				// Duplicates are removed so that the same instrument code is not sent in two 55
				// lines.
				alternativos = ExamesUtil.removeDuplicados(alternativos);

				if (!exa_listaCurva.isEmpty()) {

					// When curve tests exist, a lone plain alternative is dropped, leaving the
					// curve alternatives as the tests that are sent.
					if(alternativos != null && alternativos.length == 1){
						alternativos = null;
					}

					// examesFilho is handed to getAlternativosCurva, and it is the same list that
					// parseOrderResponse later checks for child tests.
					alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, rec_tuboPai, true, examesFilho);
				}

				StringBuilder blockData = new StringBuilder();
				// Montando os dados do block que vamos enviar para o instrumento.
				blockData.append("53").append((char)32).append(codigo.toString()).append((char) 32).append(data).append((char) 32).append("???").append((char) 10);

				// TODO - Prioridade Tratar.
				blockData.append("54").append((char)32).append("000").append((char)32).append("00").append((char)32).append("A").append ((char) 10);

				if(alternativos != null){
					for (ExameMaterial temp : alternativos) {
						if(temp != null && !Funcoes.textoVazio(temp.getNomeExame())){
							// Each test code is padded to three characters with Funcoes.ESQUERDA,
							// and null or empty entries are skipped.
							String nomeExame = Funcoes.preencheVazio(temp.getNomeExame(), 3, Funcoes.ESQUERDA);
							blockData.append("55").append((char)32).append(nomeExame).append ((char) 10);
						}
					}
				}

				if(alternativosCurva != null && alternativosCurva.size()>0){
					// curva becomes true only when curve alternatives are actually written;
					// parseOrderResponse needs it to take the parent tube branch.
					curva = true;
					for(String key : alternativosCurva.keySet()){
						for (ExameMaterial temp : alternativosCurva.get(key)) {
							if(temp != null && !Funcoes.textoVazio(temp.getNomeExame())){
								String nomeExame = Funcoes.preencheVazio(temp.getNomeExame(), 3, Funcoes.ESQUERDA);
								blockData.append("55").append((char)32).append(nomeExame).append ((char) 10);
							}
						}
					}
				}

				// makeFrame also flips syncCounter, so each order frame uses up one counter step.
				String worklist = this.makeFrame(BLOCK_ORDER_ENTRY, blockData.toString());

				this.ultimo_enviado = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, exames, rack);
				this.ultimo_enviado.setInterface(int_codigo);
				this.ultimo_enviado_acao = "N";
				getPortaCOM().write(worklist);
				// The commit follows the write; if the write throws, the catch rolls back instead.
				Conexao.arquivaSQL();
				this.setIdle();

				this.fireMensagemEnviada("Enviando " + pac_nome + " para o equipamento", 0, INSTRUMENT_TIMEOUT);
			} else {
				// The code was found in neither tab, so the exchange continues with the next
				// queued code or a sync.
				if (listaEnvio.size() > 0) {
					enviarProximaRequisicao();
				} else {
					sincronizar();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex1) {
				ErrorLogger.mostraMensagem(null, ex1.getMessage(), ex1.getStackTrace());
			}
			this.fireMensagemEnviada("Erro ao enviar exames: " + ex.toString(), 0, INSTRUMENT_TIMEOUT);
		} finally {
			if (st != null) {
				Conexao.fecharStatement(st);
			}
		}
	}

	/**
	 * True when any of the six values is empty according to Funcoes.textoVazio.
	 */
	private boolean isNull(String fil_codigo, String req_codigo,
			String rec_codigo, String int_codigo, String nomeExame,
			String mco_codigo) {

		if (Funcoes.textoVazio(fil_codigo)
				|| Funcoes.textoVazio(req_codigo)
				|| Funcoes.textoVazio(rec_codigo)
				|| Funcoes.textoVazio(int_codigo)
				|| Funcoes.textoVazio(nomeExame)
				|| Funcoes.textoVazio(mco_codigo)) {
			return true;
		}
		return false;
	}

	private boolean isNull() {
		return false;
	}

	@SuppressWarnings("unused")
	private void deleteOrderRequest(String codigo, String rack) {
		StringBuilder blockData = new StringBuilder();
		blockData.append("53").append((char)32).append(codigo.toString()).append((char)32).append(TempoUtil.getCurrentDateBr()).append((char)32).append("???")
		.append((char) 10);

		// Montando o block data, e montando o worklist message.
		String worklist = this.makeFrame(BLOCK_ORDER_ENTRY, blockData.toString());
		try {
			getPortaCOM().write(worklist);

		} catch (Exception ex) {
			this.fireMensagemEnviada("Erro ao enviar block de sincronismo para o equipamento (" + ex.getMessage() + ").", 1, 5000);
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the block 0 frame by hand: heading, STX, ETX and EOT lines, without the counter and
	 * check lines that makeFrame adds and without flipping syncCounter. The 5-second wait blocks
	 * whichever thread called it, keep-alive or receiver.
	 */
	private void sincronizar() {

		StringBuilder msg = new StringBuilder();
		msg.append(this.getMsgStart());
		msg.append(INSTRUMENT_CODE).append((char)32).append(INSTRUMENT_IDENTIFIER).append((char)32).append(Funcoes.preencheZero(BLOCK_SYNC, 2)).append((char) 10);
		msg.append((char) 2).append((char) 10);
		msg.append((char) 3).append((char) 10);
		msg.append((char) 4).append((char) 10);
		try {
			Thread.sleep(5000);
			getPortaCOM().write(msg.toString());
		} catch (Exception ex) {
			this.fireMensagemEnviada("Erro ao enviar block de sincronismo para o equipamento (" + ex.getMessage() + ").", 1, 5000);
			ex.printStackTrace();
		}
	}

	/**
	 * After the heading, the first two lines are dropped and the third is read as the instrument's
	 * counter. A "0" sets syncCounter and asks for the worklist (block 60); anything else asks for
	 * results (block 9).
	 */
	private String parseBlockSync(ArrayList<String> lines) {
		// O Block de sincronismo nao possui nenhum dado a respeito da
		// requisicao.
		// Este block apenas serve para sincronizar.

		// ..............."1" sync counter
		lines.remove(0);

		// ...............A-number/name/LAS/versao
		lines.remove(0);

		String SC = lines.remove(0);
		this.syncCounter = SC.equalsIgnoreCase("0");

		// TODO - (SC == True?)
		if (this.syncCounter) {
			// Se for um host sending sync, o LIS deve sempre enviar um "Pedido
			// de worklist".
			this.sendRequestWorklist();
		} else {
			sendRequestResults();
		}
		return "";
	}

	/**
	 * Block 60 frame with the single data line "40 1", written after a 5-second pause.
	 */
	private void sendRequestWorklist() {
		// Data
		StringBuilder data = new StringBuilder();
		data.append("40").append((char)32).append("1").append((char) 10);
		// Montando o block data, e montando o worklist message.
		String msg = this.makeFrame(BLOCK_MULTI_CONFIGURATION, data.toString());
		try {
			Thread.sleep(5000);
			getPortaCOM().write(msg.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Block 9 frame with data line "10 7", written after a 5-second pause; parsePatientResult
	 * sends the same frame without the pause after each result block.
	 */
	private void sendRequestResults() {
		// Data
		StringBuilder data = new StringBuilder();
		data.append("10").append((char)32).append("7").append((char) 10);
		// Montando o block data, e montando o worklist message.
		String msg = this.makeFrame(BLOCK_RESULT_REQUEST, data.toString());
		try {
			Thread.sleep(5000);
			getPortaCOM().write(msg.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 *
	 * Exemplo de uma mensagem recebida:
	 *[SOH]14 COBAS INTEGRA400 04
	 * 0[LF][STX][LF]62 21091100210 6456304 SER[ETX] 3[LF][EOT]
	 *
	 * @param lines
	 *            linhas do bloco recebido.
	 * @return String - sempre vazia.
	 */
	@SuppressWarnings("unused")
	public String parseBlockHostQuery(ArrayList<String> lines) {
		// The STX line is dropped. Each remaining line of at least 23 characters yields the rack
		// from columns 2-8 and the code from column 12 up to 26, both untrimmed; shorter lines
		// such as ETX, counter and check are skipped. For "10     01ABC   010006456304" the rack
		// is "     01" and the code "   010006456304".
		lines.remove(0);

		while (lines.size() > 0) {
			String line = lines.remove(0);

			if (line.length() >= 23) {
				String interfaceID = line.substring(0, 2);
				String rack = line.substring(2, 9);
				String codigo = line.substring(12, Math.min(27, line.length()));

				InterfaceListener.RequisacaoRack req = this.new RequisacaoRack(rack, codigo);
				listaEnvio.add(req);
			}
		}

		// O instrumento pede para enviar uma ordem.
		// Se possui requisicoes para enviar entao as envia.
		if (listaEnvio.size() > 0) {
			this.enviarProximaRequisicao();
		} else {
			sincronizar();
		}

		return "";
	}

	/**
	 * After STX, the next line holds the order number in columns 0-1 and the error code in columns
	 * 3-4. "10 61" gives error 61, which is answered with a result request. The fourth line after
	 * the heading resets syncCounter, as in parseBlockSync.
	 */
	@SuppressWarnings("unused")
	private String parseBlockServiceRequestResponse(ArrayList<String> lines) {
		// ----- - interface code
		lines.remove(0);

		// Linha com o codigo do erro
		String line = lines.remove(0);

		// ...............A-number/name/LAS/versao
		lines.remove(0);

		String SC = lines.remove(0);
		this.syncCounter = SC.equalsIgnoreCase("0");

		int currentOrder = Integer.parseInt(line.substring(0, 2));
		int errorCode = Integer.parseInt(line.substring(3, 5));
		switch (errorCode) {
		case 61:
			// Host query vazio: solicita os resultados.
			this.sendRequestResults();
			return "Host-Query vazio";
		default:
			return "";
		}
	}

	/**
	 * Reloads the Not Sent and Ready tabs, then matches the reply to ultimo_enviado. Sent tests
	 * that were not rejected get situation 1 (when below 2) or 3, while rejected ones are
	 * rewritten with their current situation. After committing, it fires the patient-sent event if
	 * any test was accepted and keeps the exchange going with the next queued order or a sync.
	 */
	private String parseOrderResponse(ArrayList<String> lines) {
		equipamento.getAbaNaoEnviados().reloadExames();
		equipamento.getAbaProntos().reloadExames();

		// ----- - interface code
		lines.remove(0);

		String retorno = "";

		Statement st = null;
		try {
			st = Conexao.getStatement();
			String rack = ultimo_enviado.getRack();
			String fil_codigo = ultimo_enviado.getFilial();
			String req_codigo = ultimo_enviado.getCodigo();
			String rec_codigo = ultimo_enviado.getRecipiente();
			String mco_codigo = ultimo_enviado.getMaterial();
			String examesEnviados = ultimo_enviado.getExames();

			// Setando codido da interface
			String int_codigo = ultimo_enviado.getInterface();

			// When ultimo_enviado carries no interface, it is looked up from the first sent test.
			if (int_codigo == null) {
				int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, examesEnviados.split(" ")[0].trim());
			}

			if (Funcoes.textoVazio(examesEnviados)) {
				this.fireExcecaoEncontrada("Não foi encontrado os exames enviados para a requisição :" + fil_codigo + " " + req_codigo + " " + rec_codigo);

				return "Erro ao receber confirmação de worklist.";
			}

			// Obtendo exames recusados.
			ArrayList<String> examesRecusados = new ArrayList<String>();
			// Lines starting with "55" list rejected instrument codes in columns 3-5.
			while (lines.size() > 0) {
				String line = lines.remove(0);
				if (line.startsWith("55"))
					examesRecusados.add(line.substring(3, 6));
			}

			// Traduzindo para o exame no LIS e não deixar que o LIS acumule
			// status de pendente.
			if (examesRecusados.size() > 0) {
				// A code with no matching LIS exam stays as the instrument code, so it never
				// equals a sent test name in the loop below.
				for (int i = 0; i < examesRecusados.size(); i++) {
					String recusado = examesRecusados.get(i);
					ExameMaterial exa_codigo = BDUtil.getReqExameLIS(st, fil_codigo, int_codigo, req_codigo, rec_codigo, recusado);

					if (exa_codigo != null) {
						examesRecusados.set(i, exa_codigo.getNomeExame());
					}
				}
			}

			// Obtendo os exames enviados...
			ExameMaterial[] last_tests = ExamesUtil.anexarCodigoMaterial(examesEnviados.split(" ", 0), mco_codigo);

			// Obtendo exames alternativos.
			ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, last_tests);

			boolean enviou = false;

			// Desmembrando e atualizando o status das secoes...
			for (int i = 0; i < last_tests.length; i++) {
				int sit = 0;
				ExameMaterial exa_codigo = last_tests[i];

				sit = this.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo.getNomeExame(), exa_codigo.getCodigoMaterial(), rec_codigo);

				if (examesRecusados.contains(exa_codigo.getNomeExame())) {
					StringBuilder msg = new StringBuilder();
					msg.append("Requisição (").append(req_codigo).append(") - O exame ").append(exa_codigo).append(" foi recusado pelo equipamento.");
					this.fireExcecaoEncontrada(msg.toString());

		          atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exa_codigo.getNomeExame(), exa_codigo.getCodigoMaterial(), int_codigo, null, sit);
		        } else {

		          	// Three cases follow. With a parent tube, the curve flag and child tests, each
		          	// child gets a situation derived from its own split situation, and the parent
		          	// tube is updated only when isGrupoInteiroPendente holds. With children but no
		          	// parent tube or curve, the test and all its children share the test's derived
		          	// situation; otherwise only the test itself is updated. Every case maps below
		          	// 2 to 1 and anything else to 3.
		          	if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {

		          		for (String exame : examesFilho) {
		          			int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exa_codigo.getNomeExame(), mco_codigo, rec_tuboPai, exame, mco_codigo);
		          			BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exa_codigo.getNomeExame(), mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
		          		}

		          		int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo.getNomeExame(), mco_codigo, rec_codigo);
		          		if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exa_codigo.getNomeExame(), mco_codigo, rec_tuboPai)){
		          			atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exa_codigo.getNomeExame(), mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);

		          		}
		            }else if(!examesFilho.isEmpty()){

					int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo.getNomeExame(), mco_codigo, rec_codigo);
					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exa_codigo.getNomeExame(), mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);

					BDUtil.setExmSituacaoTodosFilhos(st,fil_codigo,int_codigo,req_codigo,exa_codigo.getNomeExame(),mco_codigo,rec_codigo,situacao < 2 ? 1 : 3);

		        	}else{

		        		int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo.getNomeExame(), mco_codigo, rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exa_codigo.getNomeExame(), mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);

		        		//FIXME E se o recipiente for decrementado ?
		        	}
					// Becomes true once any sent test was accepted; only then are the message and
					// the event produced.
					enviou = true;
				}
			}

			Conexao.arquivaSQL();
			if (enviou) {
				String pac_nome = BDUtil.getNomePaciente(fil_codigo, req_codigo);
				retorno = "Exames enviados para " + (pac_nome == null ? req_codigo : pac_nome);

				// enviarProximaRequisicao always sets "N", so orders sent there fire the
				// patient-sent event.
				if (this.ultimo_enviado_acao.equals("N"))
					this.firePacienteEnviado(req_codigo, pac_nome, ultimo_enviado.getSexo(), ultimo_enviado.getIdade(), ultimo_enviado.getData(), ultimo_enviado.getHora(), ultimo_enviado.getExames());
			}

			// O instrumento pede para enviar uma ordem.
			// Se possui requisicoes para enviar entao as envia.
			if (listaEnvio.size() > 0) {
				this.enviarProximaRequisicao();
			} else {
				sincronizar();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex1) {
				ErrorLogger.mostraMensagem(null, ex1.getMessage(), ex1.getStackTrace());
			}
			retorno = "Erro ao receber confirmação de worklist.";
		} finally {
			if (st != null) {
				Conexao.fecharStatement(st);
			}
		}

		return retorno;
	}

	/**
	 * Walks the result lines in order. A 53 line selects filial, request and tube, a 55 line
	 * selects the instrument test code, and each 00 line gives a value to save for that pair. Any
	 * inconsistency breaks out of the loop, but results already saved are still committed and
	 * another result request is sent. Both statements are closed in finally.
	 */
	public String parsePatientResult(ArrayList<String> lines) {

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		try {
			// -------- - interface code
			lines.remove(0);

			String retorno = null;

			String fil_codigo = null;
			String req_codigo = null;
			String rec_codigo = null;
			String emi_alternativo = null;
			String int_codigo = null;

			// Gerenciando o resultado recebido.
			while (!lines.isEmpty()) {
				String line = lines.remove(0);

				if (line.startsWith("53")) {
					// Example: "53 010006456304    22/05/2013 SER" gives columns 3-17
					// "010006456304   ", trimmed to the 12-digit code. A trailing non-digit is
					// dropped, and the rest must parse as a long or reading stops.
					String codigo = line.substring(3, 18).trim();

					// Tratando codigos invalidos recebidos.
					// TODO - A melhorar.
					if (!Funcoes.isNumeric(codigo.toLowerCase().substring(codigo.length() - 1))) {
						codigo = codigo.substring(0, codigo.length() - 1);
					}

					// TODO - A melhorar.
					try {
						Long.parseLong(codigo);
					} catch (Exception e) {
						break;
					}

					// TODO - Mask Conforme LIS
					if (codigo.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
						this.fireExcecaoEncontrada("Não foi encontrado nenhuma configuração de interface para a requisição :" + codigo);
						break;
					}

					fil_codigo = codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
					req_codigo = codigo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
					rec_codigo = codigo.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
				} else if (line.startsWith("55")) {
					// Columns 3-5 hold the instrument test code, which applies to every following
					// 00 line until the next 55 line.
					emi_alternativo = line.substring(3, 6).trim();
				}
				else if (line.startsWith("00")) {
					int_codigo = this.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
					// Columns 3-15 hold the raw value, e.g. " 1.246265E+02" from "00  1.246265E+02
					// mg/dl ..."; resolverDouble and arrendondaValor turn it into the stored
					// value.
					String exr_resultado = line.substring(3, 16);

					if (Funcoes.textoVazio(int_codigo)) {
						this.fireExcecaoEncontrada("Não foi encontrado nenhuma configuração de interface para a requisição :" + fil_codigo + " " + req_codigo + " " + rec_codigo + " com o alternativo " + (emi_alternativo == null ? "" : emi_alternativo));
						break;
					}

					ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
					if(exame != null){
						String mco_codigo = exame.getCodigoMaterial();

						// Convertendo o resultado para double afim de efetuar
						// operações aritiméticas.
						exr_resultado = Funcoes.resolverDouble(exr_resultado);
						exr_resultado = arrendondaValor(exr_resultado, fil_codigo, exame.getNomeExame(), mco_codigo, int_codigo);

						// Requisicao, tubo e exames.
						req_codigo = StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
						rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
						String exa_codigo = (exame != null) ? exame.getNomeExame() : null;

						// Salvando o resultado no banco.
						if (exa_codigo != null){
							// Dots become commas before saving, so a rounded "124.63" is stored as
							// "124,63".
							atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, exr_resultado.replaceAll("\\.", ","));
						}else{
							retorno = "Erro ao receber resultado(s) de exame(s) da requisição (" + req_codigo + ").";
							String msg = "Erro ao receber resultado (" + req_codigo + ") - Nenhum exame de cód. alternativo " + emi_alternativo + " foi encontrado no sistema.";
							this.fireExcecaoEncontrada(msg);
						}
						// continue keeps reading after a saved result; every other outcome of a 00
						// line ends the loop.
						continue;
					}else{
						this.fireExcecaoEncontrada("Não foi encontrada nenhum exame como o alternativo: [" + emi_alternativo + "] para a requisição " + fil_codigo + " - " + req_codigo + " - " + rec_codigo);
					}
					break;
				}
			}
			// The commit covers every result saved before a break.
			Conexao.arquivaSQL();

			// The result request goes out immediately after each result block, without the
			// 5-second pause used by sendRequestResults.
			StringBuilder data = new StringBuilder();
			data.append("10").append((char)32).append("7").append((char) 10);
			// Montando o block data, e montando o worklist message.
			String msg = this.makeFrame(BLOCK_RESULT_REQUEST, data.toString());
			try {
				getPortaCOM().write(msg.toString());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// retorno stays null on success, so nothing is displayed; it is set only when no exam
			// code was found.
			return retorno;
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex1) {
				ErrorLogger.mostraMensagem(null, ex1.getMessage(), ex1.getStackTrace());
			}

		} finally {
			Conexao.fecharStatement(st, st2);
		}
		return null;
	}

	@SuppressWarnings("unused")
	private void abortarTransmissao() throws Exception {
		this.limpaDadosRequisicao();
		this.fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
	}

	private void limpaDadosRequisicao() {
	}

	/**
	 * When setTX has marked a transmission, a timeout is reported through abortarTransmissao;
	 * otherwise the listener just returns to idle. Any failure is logged and idle is forced.
	 */
	public void fcTimedOut(EventObject e) throws java.lang.Exception {
		try {
			if (this.isTX()) {
				abortarTransmissao();
			} else
				setIdle();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			this.limpaDadosRequisicao();
			this.setIdle();
		}
	}

	/**
	 * Acts only on EOT. It takes the whole input buffer, clears it, appends a trailing LF when
	 * missing so the split yields a complete last line, and cuts any text before the first SOH LF.
	 */
	public void handShakeCharReceived(char c) {
		if (c == ((char) 4)) {
			try {
				String message = this.getPortaCOM().getInputString();

				if (!message.equals("")) {
					// Limpando o retorno do instrumento.
					this.getPortaCOM().clearInputString();

					if (!message.endsWith(String.valueOf((char) 10)))
						message += String.valueOf((char) 10);

					// Verificando se a mensagem que comeca do inicio, ou se
					// tem algo antes.
					if ((!message.startsWith(this.getMsgStart())) && (message.indexOf(this.getMsgStart()) > 0)) {
						message = message.substring(message.indexOf(this.getMsgStart()));
					}

					this.addListaRecebimento(message);
					// restartThreadRecebimento does nothing while the receiver is still draining its
					// queue, so this repeated call is harmless.
					this.restartThreadRecebimento();
				}
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
				this.fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
				try {
					Conexao.anulaSQL();
				} catch (SQLException ex1) {
				}
			}
		}
	}

	/**
	 * Runs on the Swing event thread through invokeLater and does nothing until the buffer
	 * contains EOT LF. The arrival time it records resets the keep-alive thread's quiet period.
	 */
	public void dataChanged() {

		Runnable update = new Runnable() {

			public void run() {
				try {
					String message = getPortaCOM().getInputString();
					if (!message.equals("")) {
						if (message.indexOf(getMsgEnd()) >= 0) {
							dateLastMessageReceive = new java.util.Date();
							message = getPortaCOM().removeInputString(getMsgEnd());

							// Verificando se a mensagem que comeca do inicio,
							// ou se tem algo antes.
							if ((!message.startsWith(getMsgStart())) && (message.indexOf(getMsgStart()) > 0)) {
								message = message.substring(message.indexOf(getMsgStart()));
							}

							// Verificando se a mensagem comeca com quebra de
							// linha seguida do inicio.
							if ((!message.startsWith(((char) 10) + getMsgStart())) && (message.indexOf(getMsgStart()) > 0)) {
								message = message.substring(message.indexOf(((char) 10) + getMsgStart()));
							}

							addListaRecebimento(message);
							restartThreadRecebimento();
						}
					}
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
					fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
					try {
						Conexao.anulaSQL();
					} catch (SQLException ex1) {
					}
				}
			}

		};

		SwingUtilities.invokeLater(update);
	}

	/**
	 * Queues on the current receiver and then restarts it if it is idle, so the caller need not
	 * restart it separately.
	 */
	private void addListaRecebimento(String message) {
		this.threadRecebimento.addListaRecebimento(message);
		this.restartThreadRecebimento();
	}

	/**
	 * A Thread cannot be started twice. Once the receiver has finished, or found its queue empty,
	 * a new one is created and inherits any messages still queued on the old one. A thread that
	 * was never started is also not alive, so the first message goes through this replacement too.
	 */
	private void restartThreadRecebimento() {
		// Example: the old thread empties its list, sets encerrada and exits. A message added
		// afterwards sits in that old list, and this branch copies it into the new thread before
		// starting it.
		if ((this.threadRecebimento == null) || (this.threadRecebimento.isInterrupted()) || (!this.threadRecebimento.isAlive()) || this.threadRecebimento.isEncerrada()) {
			if ((this.threadRecebimento != null) && (!this.threadRecebimento.isAlive() || this.threadRecebimento.isEncerrada())) {
				ArrayList<String> lista = this.threadRecebimento.getListaRecebimento();
				this.threadRecebimento = new ThreadRecebimento();
				this.threadRecebimento.addListaRecebimentos(lista);
			}

			if (this.threadRecebimento != null)
				this.threadRecebimento.start();
		}
	}

	/**
	 * Processes queued raw messages one at a time in arrival order, calling parse and displaying
	 * non-null results. The list doubles as the lock for both the queue and encerrada, so a thread
	 * is either still going to take a message or has declared itself finished.
	 */
	class ThreadRecebimento extends Thread {
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private boolean encerrada = false;

		/**
		 * Returns the live list, not a copy; restartThreadRecebimento reads it only after the
		 * owning thread has finished.
		 */
		public ArrayList<String> getListaRecebimento() {
			return this.listaRecebimento;
		}

		private boolean isEncerrada() {
			synchronized (listaRecebimento) {
				return encerrada;
			}
		}

		public void addListaRecebimento(String message) {
			synchronized (listaRecebimento) {
				this.listaRecebimento.add(message);
			}
		}

		public void addListaRecebimentos(ArrayList<String> messages) {
			synchronized (listaRecebimento) {
				this.listaRecebimento.addAll(messages);
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					String message;
					synchronized (this.listaRecebimento) {
						if (this.listaRecebimento.isEmpty()) {
							// encerrada is set under the same lock that add uses, so any message
							// added afterwards is treated as left over by
							// restartThreadRecebimento.
							encerrada = true;
							break;
						}
						message = this.listaRecebimento.remove(0);
					}

					// parse runs outside the lock, so new messages can be queued while a block is
					// handled, including during the frames it writes and the pauses in
					// sincronizar.
					String resultado = parse(message);
					if (resultado != null) {
						fireMensagemEnviada(resultado, 0, INSTRUMENT_TIMEOUT);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Construindo todo o frame da mensagem que sera enviada.
	 *
	 * @param blockType
	 *            O tipo do bloco que sera enviado.
	 * @param data
	 *            Dados do bloco.
	 * @return String - a mensagem com todo o frame.
	 */
	private String makeFrame(int blockType, String data) {
		// Frame layout: SOH LF, heading "14 COBAS INTEGRA400 NN" LF, STX LF, data lines already
		// ending in LF, ETX LF, counter LF, check LF, EOT LF.
		StringBuilder msg = new StringBuilder();

		msg.append(this.getMsgStart());
		msg.append(INSTRUMENT_CODE).append((char)32).append(INSTRUMENT_IDENTIFIER).append((char)32).append(Funcoes.preencheZero(blockType, 2)).append((char) 10);
		msg.append((char) 2).append((char) 10);

		if (!Funcoes.textoVazio(data))
			msg.append(data);

		msg.append((char) 3).append((char) 10);
		// The counter is written and then flipped at the end, so consecutive frames alternate 1,
		// 0, 1 until a received block resets it.
		msg.append((this.syncCounter ? "1" : "0")).append((char) 10);
		// The check covers every character written so far, including the counter line and its LF.
		String check = this.calculateBlockCheck(msg.toString());
		// The check value is padded to three characters with Funcoes.ESQUERDA.
		check = Funcoes.preencheVazio(check, 3, Funcoes.ESQUERDA);
		msg.append(check).append((char) 10);
		msg.append((char) 4).append((char) 10);

		// Mudando a situacao do sync counter.
		this.syncCounter = !this.syncCounter;
		return msg.toString();
	}

	/**
	 * Metodo para calcular o check do block.
	 *
	 * @param msg
	 *            - mensagem que sera verificada.
	 * @return String - o resultado do check.
	 */
	private String calculateBlockCheck(String msg) {
		// Adds each character cast to byte and keeps the remainder modulo 1000; "AB" gives 65 + 66
		// = 131, returned as "131".
		int sum = 0;
		for (int i = 0; i < msg.length(); i++)
			sum += (byte) msg.charAt(i);

		return Integer.toString(sum % 1000);
	}

	/**
	 * Pair of raw rack and code substrings from a host query line, stored untrimmed;
	 * enviarProximaRequisicao trims both before use.
	 */
	class RequisacaoRack {
		String rack;
		String requisicao;

		public RequisacaoRack(String rack, String requisicao) {
			this.rack = rack;
			this.requisicao = requisicao;
		}

		public String getRack() {
			return rack;
		}

		public String getRequisicao() {
			return requisicao;
		}
	}

	/**
	 * Runs parseBlockHostQuery on a hand-built list whose second line queues rack "     01" and
	 * code "   010006456304", which then goes through enviarProximaRequisicao like a real order.
	 */
	public void teste() {
		StringBuilder tmp = new StringBuilder();
		tmp.append("[SOH][LF]14[SP]COBAS[SP]INTEGRA400[SP]04[LF][STX][LF]53[SP]010006456304[SP][SP][SP][SP]22/05/2013[SP]SER[LF]55[SP]");
		tmp.append("[SP]10[LF]00[SP][SP]1.246265E+02[SP]mg/dl[SP][SP][SP][SP]0[SP][SP][SP]0[SP][SP][SP]0[SP][SP][SP]0[SP][SP]0.0");
		tmp.append("00000E+00[LF][ETX][LF]0[LF]891[LF][EOT][LF]");

		ArrayList<String> req = new ArrayList<String>();
		req.add("STX");

		req.add("10     01ABC   010006456304");

		this.parseBlockHostQuery(req);
	}

}
