/*
 * Drives a serial link to a blood-count analyser in both directions. To send, enviarRequisicao
 * builds a FrameEnvio from branch, request and tube codes plus the patient name, and writes it.
 * The handshake byte that comes back (ACK, NAK, CAN or DEL) then decides whether the tube is
 * marked as sent, the frame is resent or the transmission ends. To receive, dataChanged queues
 * each frame ending in ETX for a ThreadRecebimento and acknowledges it. parse checks a frame, and
 * parseResults writes its values through atualizarDadosExame. The request fields, frame and
 * tx_counter are shared state that limpaDadosRequisicao resets between transmissions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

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

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

	/**
	 * Exam name passed to getIntCodigo when parseResults looks up the interface code for a
	 * received tube id.
	 */
	private String NOME_EXAME = "HEMOG";
	/**
	 * Patient names are cut or padded to exactly this length before being placed in the outgoing
	 * frame.
	 */
	protected int MAX_PATIENT_NAME_CHARS = 16;

	// Numero de milisegundos de espera para enviar uma requisicao
	public static final int EQUIP_TIMEOUT = 5000;
	// Numero maximo de tentativas para transmissao
	public static final int MAX_TENTATIVAS = 2;
	public static final int TIPO_REQ_NOVO = 0;
	public static final int TIPO_REQ_REPETICAO = 1;

	// Campos do pedido/exame atualmente sendo transmitido.
	String int_codigo;
	String fil_codigo;
	String req_codigo;
	String mco_codigo;
	String rec_codigo;
	String pac_nome;
	String pac_exames;
	String pac_sexo;
	String req_idade;
	String req_data;
	String req_hora;
	/**
	 * Value "N" makes encerrarTransmissao and requisicaoExistente record tube situation 1, and any
	 * other value records 3. limpaDadosRequisicao does not reset acao, fil_codigo, int_codigo or
	 * pac_exames, so they keep the last request's values.
	 */
	String acao;

	// Trama a ser transmitida ao equipamento
	// (reiniciada em limpaDadosRequisicao())
	FrameEnvio frame = null;
	// Numero de retransmissoes para o equipamento (reiniciado a cada envio
	// de requisicao)
	int tx_counter = 0;

	// Permite acesso a variaveis de configuração do equipamento
	private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

	// Thread que processa as mensagens recebidas
	private ThreadRecebimento threadRecebimento = null;

	// Le a configuracao do primeiro equipamento cadastrado
	public InterfaceListener() {
		// This receiving thread is not started here; the first call to restartThreadRecebimento
		// replaces it and starts the replacement.
		threadRecebimento = new ThreadRecebimento(this, 150);
		// Throws if no equipment is registered, because the first list element is read without a
		// size check.
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
	}

	/**
	 * Returns the error text unchanged, with no translation.
	 */
	public String getErroTraduzido(String erro) {
		return erro;
	}

	/**
	 * ASCII ETX (3) ends a frame. dataChanged splits the port input on it, and parse strips it.
	 */
	public String getMsgEnd() {
		return String.valueOf((char) 3);
	}

	// Adiciona uma mensagem a lista de recebimento
	public void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
	}

	// Reinicia a thread de recebimento caso nao esteja em execucao
	public void restartThreadRecebimento() {
		// A running thread that has not marked itself finished is left alone, so repeated calls
		// while messages arrive start nothing new.
		if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())
			return;

		// A Thread cannot be started twice, so a finished one, or one that already found the list
		// empty, is replaced by a new one that inherits its pending messages. The thread built in the
		// constructor is not started there, so the first call also goes through this replacement.
		if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
			ArrayList<String> lista = threadRecebimento.getListaRecebimento();
			// The replacement is built without the second argument that the constructor passes.
			threadRecebimento = new ThreadRecebimento(this);
			threadRecebimento.addListaRecebimentos(lista);
		}
		if (threadRecebimento != null)
			threadRecebimento.start();
	}

	/**
	 * ASCII STX (2) marks the start of a frame.
	 */
	public String getMsgStart() {
		return String.valueOf((char) 2);
	}

	/*
	 * Encapsula a limpeza das variaveis da requisicao em transmissao
	 */
	void limpaDadosRequisicao() {
		// limpar as variaveis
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

	/*
	 * Recebe requisicao que sera enviada ao equipamento.
	 */
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String exames, String acao) {

		// The fields keep the arguments as given. The zero-padding and name fitting below change
		// only the local parameters used to build the frame.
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
		this.pac_exames = exames;
		this.acao = acao;

		try {
			// In one-way mode nothing is written to the port. The tube is marked at once, but only
			// if tx_counter from the previous transmission is still below MAX_TENTATIVAS.
			if (configuracao.getModoUnidirecional()) {
				encerrarTransmissao();
				return "Enviando requisição de " + pac_nome;
			}

			// The sample code is the padded branch code, then the request code unpadded, then the
			// padded tube code. parseResults splits a received id back using the same three digit
			// counts.
			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
			codigo.append(rec_codigo);
			// Example: "JOSÉ" is padded with spaces to 16 characters and becomes "JOSE" plus
			// padding once accents are removed; a 20-character name keeps only its first 16.
			pac_nome = StringUtil.removerAcentos((pac_nome.length() > MAX_PATIENT_NAME_CHARS
					? pac_nome.substring(0, MAX_PATIENT_NAME_CHARS) : StringUtil.preencheString(pac_nome,
							MAX_PATIENT_NAME_CHARS, ' ', 0)));
			// The frame's barcode part is the current hour and minute, so a send at 14:05 uses
			// "1405".
			String bar_code = new SimpleDateFormat("HHmm").format(new Date(System.currentTimeMillis()));
			frame = new FrameEnvio(bar_code, codigo.toString(), pac_nome, getMsgStart(), getMsgEnd());

			// The TX state and its 5000 ms timeout are set before writing, so a handshake byte
			// that arrives right away is handled as a reply to this frame. tx_counter restarts at
			// 0 for the retry logic.
			setTX(EQUIP_TIMEOUT);
			tx_counter = 0;
			getPortaCOM().write(frame.getStringFrame());
			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			// On any failure, Conexao.anulaSQL is called and the error text is returned instead of
			// being thrown.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	/**
	 * Synchronized so that frames taken from the receiving thread are parsed one at a time. A null
	 * result from parseResults returns "" without calling Conexao.arquivaSQL. An error text is
	 * returned as it is. Any other result calls arquivaSQL and schedules a table refresh after
	 * 2000 ms.
	 */
	public synchronized String parse(String message) {

		String retorno = null;

		String checksum = null;
		// tiro a chave de inicio e colo o restante da string
		if (message.startsWith(getMsgStart())) {
			// getMsgStart is used as a regex here. STX is not a regex metacharacter, so only the
			// leading STX is removed.
			message = message.replaceFirst(getMsgStart(), "");
		}
		// Aqui estou tirando a chave final de mensagem para fazer a validação do
		// codigo
		if (message.endsWith(getMsgEnd())) {
			message = message.substring(0, message.length() - 1) + "";
		}
		// Remove o trecho entre uma chave de inicio e uma chave de fim
		// encontradas no meio da mensagem
		if (message.indexOf(getMsgStart()) > 0 && message.indexOf(getMsgEnd()) > 0
				&& message.indexOf(getMsgEnd()) < message.length())
			message = message.substring(0, message.indexOf(getMsgStart()))
					+ message.substring(message.indexOf(getMsgEnd()) + 1);
		// Example of the cut above: "AB<STX>XY<ETX>CD" becomes "ABCD". The last two characters are
		// then taken as the checksum, and the mod-256 sum is computed over what is left.
		try {
			checksum = message.substring(message.length() - 2);
			message = message.substring(0, message.length() - 2);
		} catch (StringIndexOutOfBoundsException e) {
			/*
			 * Recebeu menos do que 2 caracteres
			 */
			return "Erro ao verificar Checksum. Índice fora do tamanho do bloco de dados.";
		}
		// Computed here only so the mismatch message can show the expected value next to the
		// received one.
		String testeCheckSum = Checksum.getChecksumMod256(message);
		if (checksum(message, checksum)) {

			/*
			 * Separa os campos, delimitados por virgula, em diferentes
			 * elementos em um ArrayList.
			 */

			ArrayList<String> fields = new ArrayList<String>();
			// StringTokenizer drops empty tokens, so ",," between two values does not produce an
			// empty field, and every later field moves one position left.
			StringTokenizer tokenizer = new StringTokenizer(message, ",");
			while (tokenizer.hasMoreElements()) {
				fields.add(tokenizer.nextToken());
			}
			if ((fields != null) && (!fields.isEmpty())) {
				try {
					// After quotes and DEL characters are removed, a test type of exactly three
					// spaces marks a result record. Any other type is ignored and returns "".
					String test_type = fields.remove(0);
					// Remove aspas e caracteres DEL do tipo de teste
					test_type = test_type.replaceAll("\"", "").replaceAll(String.valueOf((char) 127), "");
					if (test_type.equals("   ")) {
						retorno = parseResults(fields);
						// parseResults returns null when the id is rejected (BACKGROUND,
						// non-numeric, wrong length or no interface). Those frames end here
						// without calling arquivaSQL.
						if (retorno == null) {
							return "";
						} else if (retorno.startsWith("Erro")) {
							return retorno;
						} else {
							// Grava SQL no Banco de Dados
							Conexao.arquivaSQL();
							// Atualizar tabela de exames
							RefreshTimer.waitAndRefresh(this, 2000);
							/*
							 * Valores parseados e inseridos na base de dados
							 * com sucesso.
							 */
							return retorno;
						}
					} else
						return "";
				} catch (SQLException ex) {
					// A database failure calls Conexao.anulaSQL, and the same error text is
					// returned whether or not that call also fails.
					ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n"
							+ ex.getMessage(), ex.getStackTrace());
					try {
						Conexao.anulaSQL();
						return "Erro ao inserir resultados recebidos ao banco de dados";
					} catch (SQLException e) {
						ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
						return "Erro ao inserir resultados recebidos ao banco de dados";
					}
				}
			} else
				// nenhum campo recebido
				return "Erro ao realizar parse dos dados recebidos";
		} else
			return "Ocorreu algum erro durante a comunicação tente restransmitir novamente : Validação da mensagem falhou! (Encontrado: "
					+ checksum + "  Esperado: " + testeCheckSum + ")";
	}
	/**
	 * Reads the fields by position, removing each one from the front, so the order of the remove
	 * calls is the record layout. The first seven fields give the rack position and the id, and
	 * the rest are skipped. Twenty-two values follow in the map's order, then constant zeros. Both
	 * statements are closed in finally on every path.
	 */
	private String parseResults(ArrayList<String> fields) throws SQLException {

		String ier_rackpos;

		Statement st, st2;

		st = Conexao.getStatement();
		st2 = Conexao.getStatement();
		try {

			// The rack position is the first field after the test type.
			ier_rackpos = fields.remove(0).trim();
			fields.remove(0);
			String id = fields.remove(0).replaceAll("\"", "").trim();
			fields.remove(0);
			fields.remove(0);
			// These two fields are removed without being used; the result of replaceAll is
			// discarded.
			fields.remove(0).replaceAll("\"", "");
			fields.remove(0).replaceAll("\"", "");

			/*
			 * Se o valor recebido nao pode ser parseado, a interface
			 * recebeu uma requisicao invalida (nao gerada pelo sistema
			 * ou nao configurada para este equipamento).
			 */
			try {
				// The id is only checked to be numeric here. It is kept as text so that leading
				// zeros in the branch code survive the split below.
				Long.parseLong(id);
			} catch (Exception ex) {
				// A BACKGROUND id is dropped silently. Any other non-numeric id is reported as an
				// unknown request.
				if (id.equals("BACKGROUND"))
					return null;
				else {
					fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);
					return null;
				}
			}
			// Example: with 2 branch, 6 request and 2 tube digits, only 10-character ids are
			// accepted.
			if (id.length() != ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
				fireExcecaoEncontrada("Código " + id + " recebido com a quantidade de dígitos inválida");
				return null;
			}
			// Branch digits come from the front and tube digits from the end. The request code is
			// everything between them.
			String fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String rec_codigo = id.substring(id.length() - ParametrosGerais.getDigitosTuboTubo());
			String req_codigo = id.substring(
					ParametrosGerais.getDigitosTuboFilial(),
					id.length()
							- ParametrosGerais.getDigitosTuboTubo());

			// A null result means no interface is set up for this tube and the HEMOG exam, so
			// nothing is stored.
			String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);

			if (int_codigo == null) {
				fireExcecaoEncontrada("Não foi possível encontrar a interface! Verifique configuração do exame!");
				return null;
			}
			// Criar hashmap para pegar todos os dados do array
			Map<String, Object> hemograma = new HashMap<String, Object>();
			hemograma.put("rack_position", ier_rackpos);
			// Each value gets a comma after its fourth character, for one implied decimal: "00055"
			// becomes "0005,5". A value shorter than four characters throws, and the catch below
			// turns that into "".
			String result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("leucocitos", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("segmentados_contagem", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("linfocitos_tipicos_contagem", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("monocitos_contagem", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("eosinofilos_contagem", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("basofilos_contagem", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			// Red cells get the comma after three characters, so "00479" becomes "004,79".
			result = result.substring(0,3) + "," + result.substring(3);
			hemograma.put("hemacias", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("hgb", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("hct", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("vcm", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("hcm", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("chcm", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("rdw", result);
			// Platelets are stored without an inserted comma.
			result = fields.remove(0).replaceFirst("\\.", ",");
			hemograma.put("plaquetas", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("vpm", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("pct", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("pdw", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("segmentados_percentual", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("linfocitos_tipicos_percentual", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("monocitos_percentual", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("eosinofilos_percentual", result);
			result = fields.remove(0).replaceFirst("\\.", ",");
			result = result.substring(0,4) + "," + result.substring(4);
			hemograma.put("basofilos_percentual", result);
			
			// These differential counts are not read from the frame and are always stored as "0".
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
			
			
			// The same map is written to every exam that BDUtil.getReqExamesMultGuia returns for
			// this tube. An empty list stores nothing but still returns "".
			List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

			for (BDExame exame : exames) {
				atualizarDadosExame(st, st2, fil_codigo, exame.getRequisicao(), exame.getRecipiente(), 
						exame.getExame(), exame.getMaterial(), int_codigo,hemograma);
			}
		} catch (Exception ex) {
			// Any failure, including a short field or a missing field, is logged and returns "".
			// parse does not treat "" as an error.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
			return "";
		} finally {
			Conexao.fecharStatement(st, st2);
		}

		return "";
	}

	/*
	 * Valida o checksum enviado pelo equipamento utilizando soma MOD256
	 */
	public boolean checksum(String message, String sum) {
		// Exact string comparison, so the received checksum must match the case and width of
		// Checksum.getChecksumMod256's output.
		String checksum = Checksum.getChecksumMod256(message);
		return checksum.equals(sum);
	}

	/*
	 * Este metodo realiza as ações para encerrar uma transmissão tanto em modo
	 * unidirecional quanto bidirecional bem como recarrega a tabela de
	 * requisicoes a transmitir.
	 */
	public void encerrarTransmissao() throws Exception {

		// The tube is marked and reported only while tx_counter is below MAX_TENTATIVAS. NAK after
		// the last retry, and CAN (which sets the counter to the limit), end the transmission
		// without marking it. acao must be non-null at this point.
		if (tx_counter < MAX_TENTATIVAS) {
			Statement st;
			st = Conexao.getStatement();
			try {
				atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
			} finally {
				Conexao.fecharStatement(st);
			}
			Conexao.arquivaSQL();
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
			if (acao.equals("N"))
				firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
		}
		// These cleanup steps run on every path, so the port's pending input and the request
		// fields are cleared and the listener goes idle whether or not the tube was marked.
		interromperTimer();
		getPortaCOM().clearInputString();
		limpaDadosRequisicao();
		fireAtualizarTabela(0);
		setIdle();
	}

	/*
	 * Este metodo ocorre quando o equipamento recusa a requisicao (NAK)
	 */
	private void retransmitirRecusado() throws Exception {
		// se alcancar 2 tentativas de retransmissão encerra a transmissao
		if (tx_counter >= MAX_TENTATIVAS) {
			// The counter counts retries after the first send. Starting at 0, two NAKs cause two
			// resends, and a third NAK ends the transmission, so at most three frames are written.
			encerrarTransmissao();
			return;
		}

		// The timeout is re-armed before writing, just as in enviarRequisicao.
		// frame.incrementarBarcodeID is called before the same frame is written again.
		setTX(EQUIP_TIMEOUT);
		frame.incrementarBarcodeID();
		getPortaCOM().write(frame.getStringFrame());
		tx_counter++;

	}

	/*
	 * Este metodo ocorre quando o equipamento recebe uma requisicao ja
	 * existente
	 */
	public void requisicaoExistente() throws Exception {
		// Prossegue, atualizando a situacao do tubo
		Statement st;
		// A DEL reply marks the tube whatever tx_counter holds, unlike encerrarTransmissao.
		st = Conexao.getStatement();
		try {
			atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
		} finally {
			Conexao.fecharStatement(st);
		}
		Conexao.arquivaSQL();
		fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10000);
		interromperTimer();
		getPortaCOM().clearInputString();
		limpaDadosRequisicao();
		fireAtualizarTabela();
		setIdle();
	}

	/*
	 * Este metodo ocorre quando o equipamento informa worklist cheio ou Barcode
	 * desligado
	 */
	public void alertarWorklistFull() throws Exception {
		// Setting the counter to the limit makes encerrarTransmissao skip marking, so the request
		// stays pending.
		tx_counter = MAX_TENTATIVAS;
		encerrarTransmissao();
		fireMensagemEnviada("Erro: O worklist está cheio ou o código de barras está desligado.", 1, 5000);
	}

	private void aguardarProximoFrame() throws Exception {
		// Re-arms a 5000 ms receive timeout, so each frame received extends the wait for the next
		// one.
		setRX(5000);
		fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}

	private void abortarTransmissao() throws Exception {
		limpaDadosRequisicao();
		// Timeouts while sending clear the request and pause for 5000 ms. Timeouts while receiving
		// use 3000 ms.
		setPausa(5000);
		fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
	}

	private void abortarRecepcao() throws Exception {
		limpaDadosRequisicao();
		setPausa(3000);
	}

	public void caracterNaoEsperado() throws Exception {
		fireMensagemEnviada("Caracter não esperado localizado, aguardando timeout", 0, 10000);
	}

	// A seguir, metodos que tratam os casos de Handshake

	private void tratarAcknowledge() throws Exception {

		// Handshake bytes count only while a frame is being sent. In any other state they are
		// reported as unexpected and otherwise ignored.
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

	public void handShakeCharReceived(char c) {
		try {
			// Bytes other than these four leave the state unchanged, so the active timeout decides
			// what happens next.
			switch (((int) c)) {

			case 0x06: // ACK
				tratarAcknowledge();
				break;
			case 0x15: // NAK
				tratarNegativeAck();
				break;

			case 0x18: // CAN
				tratarCancel();
				break;
			case 0x7F: // DEL
				tratarDelete();
				break;
			default:
				caracterNaoEsperado();
			}
		} catch (Exception ex) {

			// The error dialog is deferred to the Swing event thread, while the status message and
			// the move to idle happen at once on the calling thread.
			Runnable run = new Runnable() {
				@Override
				public void run() {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
				}
			};
			SwingUtilities.invokeLater(run);
			fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
			setIdle();
		}
	}

	public void dataChanged() {
		try {
			// enquanto nao chegar ao fim da string eu irei adicionar a uma lista de
			// recebimento
			String message = getPortaCOM().removeInputString(getMsgEnd());
			// An empty result means no complete frame is waiting yet. The RX timeout is still
			// re-armed so that reception keeps waiting.
			if (!message.equals("")) {
				addListaRecebimento(message);
				restartThreadRecebimento();
				// Confirma o recebimento (ACK)
				getPortaCOM().write(String.valueOf((char) 6));
				// The ACK is written for every queued frame before it is parsed, so a frame that
				// later fails its checksum has already been acknowledged.
				if (isRX())
					aguardarProximoFrame();
			} else if (isRX())
				aguardarProximoFrame();
		} catch (Exception ex) {
			Runnable run = new Runnable() {
				public void run() {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
				}
			};
			SwingUtilities.invokeLater(run);
			fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
			try {
				// A failure of anulaSQL here is ignored.
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
		}
	}
	

public void dataChanged(String message) {
	try {

		// adiciona a mensagem recebida a lista de recebimento
		if (!message.equals("")) {
			// Same steps as dataChanged(), but for a message supplied by the caller rather than
			// read from the port.
			addListaRecebimento(message);
			restartThreadRecebimento();
			// Confirma o recebimento (ACK)
			getPortaCOM().write(String.valueOf((char) 6));
			if (isRX())
				aguardarProximoFrame();
		} else if (isRX())
			aguardarProximoFrame();
	} catch (Exception ex) {
		Runnable run = new Runnable() {
			public void run() {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
		};
		SwingUtilities.invokeLater(run);
		fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
		try {
			Conexao.anulaSQL();
		} catch (SQLException e) {
		}
	}
}

	public void fcTimedOut(EventObject e) throws Exception {

		try {
			// A timeout while sending abandons the request without retrying. A timeout while
			// receiving clears the request data only when a frame is held, otherwise it just goes
			// idle.
			if (isTX()) {
				abortarTransmissao();
			} else if (isRX()) {
				if (frame != null)
					abortarRecepcao();
				else
					setIdle();

			} else {
				setIdle();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			limpaDadosRequisicao();
			setIdle();
		}

	}


	public void teste() {
		// Feeds sample frames through dataChanged(String), then runs the superclass's teste.
		dataChanged(equipamento.arruma("[STX]\"   \",3779,0,\"0101193601[SP][SP]\",\"----------------\",\"5[SP][SP]\",\"03/13/16\",\"03:34\",00055,00023,00024,00005,00002,00001,00479,00150,00431,00900,00313,00348,00123,00149,00095,00014,00162,00411,00440,00096,00033,00020,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,06380,04070,00000,00000,1,0,0,0,3D[ETX]"));
		dataChanged(equipamento.arruma("[STX]\"WB1\",3779,0,\"13001636333[SP]\",\"----------------\",\"5[SP][SP]\",\"03/13/16\",\"03:34\",00000,000,000,000,000,001,008,015,018,031,062,108,175,231,246,244,203,141,083,048,027,023,023,026,026,026,029,032,033,031,031,030,026,024,017,014,008,004,002,001,001,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,F9[ETX]"));
		dataChanged(equipamento.arruma("[STX]\"WB2\",3779,0,\"0101193601[SP][SP]\",\"----------------\",\"5[SP][SP]\",\"03/13/16\",\"03:34\",00000,000,000,000,002,010,037,117,223,248,165,079,042,037,031,023,018,010,006,005,005,006,009,016,027,039,052,064,074,078,075,067,058,056,046,042,034,023,017,014,012,009,006,003,003,002,002,001,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,52[ETX]"));
		dataChanged(equipamento.arruma("[STX]\"RBC\",3779,0,\"13001636333[SP]\",\"----------------\",\"5[SP][SP]\",\"03/13/16\",\"03:34\",00000,000,000,000,000,000,000,000,000,001,002,002,001,001,001,001,003,006,013,030,056,092,142,194,235,253,249,217,169,130,099,067,044,027,018,013,009,007,006,004,003,003,002,001,001,001,001,001,001,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,000,01[ETX]"));
		dataChanged(equipamento.arruma("[STX]\"PLT\",3779,0,\"13001636333[SP]\",\"----------------\",\"5[SP][SP]\",\"03/13/16\",\"03:34\",00000,000,000,007,018,029,043,060,077,091,104,113,119,122,121,118,114,109,103,097,089,082,075,069,062,057,052,047,043,040,036,033,030,026,023,021,018,015,013,011,010,008,008,007,007,007,008,008,008,008,007,007,006,006,005,005,004,004,004,004,004,004,004,004,004,E8[ETX]"));
		super.teste();
	}

}
