/*
 * Links a hematology analyzer to the lab database over HL7 2.5 text on a PortaSocketServerTriplex
 * port. Text that arrives on any of the port's streams is cut at the message end marker, checked,
 * parsed and sent to a handler by message type. A query carrying a numeric tube code is
 * acknowledged at once. Its requisition row is then found, the exams still due are turned into
 * alternative codes, an order is written back, and those exams' situations are updated. A result
 * message is acknowledged, matched to a requisition exam, and its OBX values are stored under the
 * database fields named in mapaParametros; database work is committed with Conexao.arquivaSQL or
 * rolled back with anulaSQL.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek9200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.DataChangedListenerInput;
import evtevex.laboratorio.interfaceamento.comunicacao.DataChangedListenerOutput;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServerTriplex;
import evtevex.laboratorio.interfaceamento.comunicacao.SoftHandShakeListenerInput;
import evtevex.laboratorio.interfaceamento.comunicacao.SoftHandShakeListenerOutput;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.interfaces.mek9200.model.DadosRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQbp011;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Takes both the data-changed and the handshake listener roles, so the socket port can notify it
 * for its input, output and triplex streams; the handshake callbacks do nothing.
 */
public class InterfaceListener extends InterfaceHl7Listener implements
		DataChangedListenerInput, DataChangedListenerOutput,
		SoftHandShakeListenerInput, SoftHandShakeListenerOutput {


	/**
	 * Keys are OBX observation identifiers, meaning the text before the first ^ (for example WBC);
	 * values are the field names under which results are stored. Looking up an identifier that is
	 * not in the map gives null.
	 */
	private HashMap<String, String> mapaParametros = new HashMap<String, String>();

	
	/**
	 * The constructor fills the parameter map before any message can be handled, because
	 * messageOruR01Recebida reads it for every OBX segment.
	 */
	public InterfaceListener() {
		super("Mek-9200");
		carregarParametros();
	}

	/**
	 * Synchronized so that only one notification at a time removes text from the input buffer.
	 * Each call removes one message, up to getMsgEnd. If checkMessage rejects that text, the text
	 * is already gone, and any later text waits for the next notification.
	 */
	public synchronized void dataChanged() {
		String message = getPortaCOM().removeInputString(getMsgEnd());

		// Empty text means no complete message has arrived yet.
		if (!Funcoes.textoVazio(message)) {
			if (messageParser.checkMessage(message)) {
				parse(message);
				// Several messages can arrive in one read, so the method calls itself until the
				// buffer is empty or a message fails the check.
				if (getPortaCOM().getInputString().length() > 0)
					dataChanged();
			}
		}
	}


	/**
	 * Handles the message synchronously and returns null on success, or when the parser builds no
	 * message. Only a ParseException produces the error string; exceptions thrown by the handlers
	 * reach the caller.
	 */
	@Override
	public String parse(String text) {
		try {
			Message message = messageParser.textToMessage(text);

			if (message != null)
				mensagemRecebida(message);
		} catch (ParseException e) {
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
		
		return null;
	}


	/**
	 * Each cast depends on getType matching the class the parser built. Any other type raises an
	 * exception event instead of throwing.
	 */
	protected void mensagemRecebida(Message message) {
		switch (message.getType()) {
			case ORU_R01:
				messageOruR01Recebida((MessageOruR01) message);
				break;
			case QRY_Q02:
				messageQryQ02Recebida((MessageQryQ02) message);
				break;
			case ACK_Q03:
				messageAckQ03Recebida((MessageAckQ03) message);
				break;
			case ORM_O01:
				messageOrmO01Recebida((MessageOrmO01) message);
				break;
			case QBP_011:
				messageQBPRecebida((MessageQbp011) message);
				break;
			default:
				fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
		}
	}

	/**
	 * Handles an analyzer query for one tube code and answers it with an order. For each exam due
	 * on the tube, the reply holds one ORC/OBR pair after the MSH, PID, SPM and SAC segments.
	 */
	private void messageQBPRecebida(MessageQbp011 message) {
		
		// The query's control id is kept as the key for examesEnviadosPorMid further down.
		String messageId = message.getMsh().getMessageControlId();
		// The RSP acknowledgement goes out before any check, so even a query with a bad tube code
		// gets a reply.
		this.confirmaRecebimentoMensagem(message);

		try {
			String tuboId = message.getQpd().getEntityIdentifier();
			// The expected length of a tube code is the sum of the three configured digit counts.
			// For example, 2 filial, 6 requisition and 2 tube digits require exactly 10 digits.
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
			+ ParametrosGerais.getDigitosTuboRequisicao()
			+ ParametrosGerais.getDigitosTuboTubo();

			// A blank, non-numeric or wrong-length code stops processing with an exception event;
			// no order is sent.
			if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || !(tuboId.length() == digitosCodigoTubo)) {
				fireExcecaoEncontrada("Nenhum código de requisição encontrado;");
				return;
			}
			
			DadosRequisicao dados = extrairTuboId(tuboId);
			 
			// The not-sent tab is searched first.
			Object[] req = getRequisicaoAba(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(), ABA_NAOENVIADOS);
			
			PanelAbaAbstrata aba = equipamento.getTab(0);
			// Called before the null check below. When no row was found in tab 0, extrairExames
			// goes on to search the pending and ready tabs using its own copies of req and aba.
			String exames = extrairExames(dados, req, aba);
			
			// Processing goes on only when req holds a row. The columns below are located by tab
			// 0's header labels, so renaming those headers breaks these reads.
			if (req == null) {
				fireExcecaoEncontrada("Nenhuma requisição encontrada.");
				return;
			}

			dados.setMcoCodigo((String)req[aba.getColIndice("Cód. Mat.")]);
			dados.setIntCodigo((String)req[aba.getColIndice("Interface")]);
			dados.setPacNome((String)req[aba.getColIndice("Paciente")]);
			dados.setPacIdade((String)req[aba.getColIndice("Ide")]);
			dados.setPacSexo((String)req[aba.getColIndice("S")]);
			dados.setRecTuboPai((String)req[aba.getColIndice("Tubo")]);
			// Date and time are taken at the moment of sending. They go into InfoExameRequisicao
			// and enviarRequisicao.
			dados.setData(TempoUtil.getCurrentDateBr());
			dados.setHora(TempoUtil.getCurrentTime());
			
			// examesParaEnviar fills this with the names of curve child exams; they are separated
			// by spaces and end with a trailing space, which is trimmed before use.
			StringBuilder examesFilho = new StringBuilder();
			Set<String> tests = examesParaEnviar(exames, dados, examesFilho);
			
			// If no exam maps to an alternative code, no order is written and no situation is
			// changed; the acknowledgement has already been sent.
			if (possuiExames(tests)) {
				InfoExameRequisicao exame = new InfoExameRequisicao(dados.getFilCodigo(), dados.getReqCodigo(), dados.getMcoCodigo(), dados.getRecCodigo(), dados.getPacNome(), dados.getPacIdade(), dados.getPacSexo(), dados.getData(), dados.getHora(), exames);
				exame.setInterface(dados.getIntCodigo());

				// The tube counts as a curve child only when the parent tube, zero-padded to the
				// tube digit count, differs from this tube and child names were collected. For
				// example, parent "3" padded to "03" against tube "05".
				if (!(Funcoes.preencheZero(dados.getRecTuboPai(), ParametrosGerais.getDigitosTuboTubo()).equals(dados.getRecCodigo())) && !(Funcoes.textoVazio(examesFilho.toString().trim()))) {
					exame.setTuboPai(dados.getRecTuboPai());
					exame.setExamesFilho(examesFilho.toString().trim());
					exame.setCurva(true);
				}

				// The same InfoExameRequisicao is stored under the tube code and under the query's
				// control id in the inherited maps.
				examesEnviadosPorSid.put(tuboId, exame);
				examesEnviadosPorMid.put(messageId, exame);

				// Empty when the patient has no birth date; PID then carries an empty birth field.
				String pacNasc = getPacienteDataNascimento(dados.getFilCodigo(),
						dados.getReqCodigo());

				String nome = StringUtil.removerAcentos(dados.getPacNome());
			
				// Name shaping, traced: "ANA MARIA SOUZA" has three words, so sobrenome is "SOUZA"
				// and nome becomes "ANA SOUZA MARIA". "ANA SOUZA" keeps its order, with sobrenome
				// "SOUZA". A single word longer than 36 characters is cut to 36.
				String sobrenome = nome;

				// indexOf returning above zero means there is a space after the first character; a
				// name that begins with a space is treated as a single word.
				if (nome.indexOf(" ") > 0) {
					String[] names = nome.split(" ");

					if (names.length <= 2)
						sobrenome = names[1];
					else
						sobrenome = names[names.length - 1];

					if (sobrenome.length() > 20)
						sobrenome = sobrenome.substring(0, 20);

					// Names of three or more words are reordered as first, last, second; the
					// middle words after the second are dropped.
					if (names.length > 2)
						nome = names[0] + " " + sobrenome + " " + names[1];
				} else {
					if (sobrenome.length() > 36) {
						nome = sobrenome.substring(0, 36);
						sobrenome = " ";
					}
				}

				dados.setPacNome(nome);

				// The 30-character cap applies after reordering, so a long reordered name can
				// still be cut.
				if ((!Funcoes.textoVazio(dados.getPacNome())) && dados.getPacNome().length() > 30)
					dados.setPacNome(dados.getPacNome().substring(0, 30));

				// Segment order is MSH, PID, SPM, SAC, then the ORC/OBR pairs, then the closing
				// frame bytes.
				StringBuilder buf = new StringBuilder();

				buf.append(montaMSH(dados));
				buf.append(montaPID(dados, pacNasc));
				buf.append(montaSPM());
				buf.append(montaSac(tuboId));

				Integer contador = 0;

				// The combined code is replaced by its two separate test codes.
				// messageOruR01Recebida maps results for either code back to CBC+DIFF when no exam
				// is found under the separate code.
				if (tests.contains("CBC+DIFF")) {
					tests = new HashSet<String>();

					tests.add("CBC^^99UNK");
					tests.add("DIFF^^99UNK");
				}

				// Each test gets an ORC followed by an OBR. Because tests is a HashSet, the order
				// of the pairs is not fixed.
				for (String test : tests) {
					String tmp = "";
					
					tmp += test;

					contador++;
					buf.append(montaORC());
					buf.append(montaOBR(test, contador.toString()));
				}

				// Closes the HL7 minimal-lower-layer frame (file separator followed by carriage
				// return), matching the vertical-tab start byte written in montaMSH.
				buf.append((Object) ((char) 28)).append((Object) ((char) 13));
				((PortaSocketServerTriplex) getPortaCOM()).writeOut(buf.toString());

				// Action "A" makes enviarRequisicao update the situation of every exam in the
				// requisition's exam list, not only the ones that were sent.
				enviarRequisicao(dados.getPacNome(), dados.getPacSexo(),
						dados.getPacIdade(), dados.getData(), dados.getHora(),
						null, null, dados.getFilCodigo(), dados.getIntCodigo(),
						dados.getReqCodigo(), dados.getMcoCodigo(),
						dados.getRecCodigo(), exames, "A");
			}

		} catch (Exception ex) {
			// Any failure is shown in a dialog; this method performs no rollback of its own.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n"
					+ ex.getMessage(), ex.getStackTrace());
		}
	}
	
	/**
	 * Returns the birth date as yyyyMMdd, or an empty string when the database has none.
	 */
	protected String getPacienteDataNascimento(String filial, String requisicao){
		Date dateNascPac = BDUtil.getDataNacimentoPaciente(filial,requisicao);
		
		String dtNascPac = "";
		
		if (dateNascPac != null) {
			dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
		}
		
		return dtNascPac;
	}
	
	
	/**
	 * Acts only for actions "A" and "N" and always returns null. Each exam's situation becomes 1
	 * when it was below 2 and 3 otherwise; for example 0 becomes 1 and 2 becomes 3. One commit
	 * covers every exam, and any failure rolls all of them back.
	 */
	@Override
	public String enviarRequisicao(String pacNome, String pacSexo,
			String pacIdade, String data, String hora, String rackposition,
			String prioridade, String filCodigo, String intCodigo,
			String reqCodigo, String mcoCodigo, String recCodigo,
			String exames, String acao) {
		
		if (acao.equals("A")||acao.equals("N")) {
			Statement st = Conexao.getStatement();
			int situacao;
			try {
				// The exam list is split on single spaces.
				for (String exame : exames.split(" ")) {
					situacao = getExameSituacao(st, filCodigo, intCodigo, 
							reqCodigo, exame, mcoCodigo, recCodigo);

					atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, 
							exame, mcoCodigo, intCodigo, 
							null, situacao < 2 ? 1 : 3);
				}

				Conexao.arquivaSQL();

				fireAtualizarTabela();

			} catch (Exception e) {
				try {
					// A failure during rollback is ignored so that the original error is the one
					// shown.
					Conexao.anulaSQL();
				} catch (SQLException e1) {
				}

				ErrorLogger.mostraMensagem(null, e.getMessage(),
						e.getStackTrace());
			}finally{
				// The statement is closed on success and on failure.
				Conexao.fecharStatement(st);
			}
		}
		
		return null;
				
	}

	/**
	 * NW is the HL7 order-control code for a new order.
	 */
	private Object montaORC() {
		StringBuilder buf = new StringBuilder();

		buf.append("ORC|NW").append((Object) ((char) 13));

		return buf.toString();
	}

	/**
	 * The placer field is the same constant for every test. The test code goes into the universal
	 * service id, which messageOruR01Recebida reads back with getUniversalServiceId.
	 */
	private String montaOBR(String tmp, String contador) {
		StringBuilder buf = new StringBuilder();

		buf.append("OBR||").append("OID0001").append("||").append(tmp);
		buf.append((Object) ((char) 13));
		return buf.toString();
	}

	/**
	 * The tube code goes into the SAC container id. messageOruR01Recebida reads it from there when
	 * the OBR placer number is not a valid tube code.
	 */
	private String montaSac(String tuboId) {
		StringBuilder buf = new StringBuilder();

		buf.append("SAC|||");
		buf.append(tuboId);
		buf.append((Object) ((char) 13));
		return buf.toString();
	}

	/**
	 * A constant specimen segment; P is a code from HL7 table 0369.
	 */
	private String montaSPM() {
		StringBuilder buf = new StringBuilder();

		buf.append("SPM|||||||||||P^^HL70369");
		buf.append((Object) ((char) 13));
		return buf.toString();
	}

	/**
	 * PID-3 carries the requisition code. Spaces in the name become component separators, so "ANA
	 * SOUZA MARIA" becomes "ANA^SOUZA^MARIA^^^^L", followed by the birth date and sex fields.
	 */
	private String montaPID(DadosRequisicao dados, String pacNasc) {
		StringBuilder buf = new StringBuilder();

		buf.append("PID|||").append(dados.getReqCodigo());
		buf.append("||");
		buf.append(dados.getPacNome().replaceAll(" ", "^")).append("^^^^L||")
				.append(pacNasc).append("|").append(dados.getPacSexo());

		buf.append((Object) ((char) 13));
		return buf.toString();
	}

	/**
	 * Writes the vertical-tab frame start byte and an MSH that declares an OML^O33 order, HL7 2.5,
	 * with accept acknowledgement NE and application acknowledgement AL.
	 */
	private String montaMSH(DadosRequisicao dados) {
		StringBuilder buf = new StringBuilder();

		buf.append((Object) ((char) 11));

		dados.getHora();
		Funcoes.formataData("yyyyMMddHHmmss",
				Funcoes.getHoraServidor());

		buf.append("MSH|^~\\&|Jalis|Lis|MEK-9100|Laboratory|")
				.append("||OML^O33^OML_O33|ID")
				.append("|P|2.5|||NE|AL||~ISO IR87|||LAB-28^IHE")
				.append((Object) ((char) 13));
		return buf.toString();
	}

	/**
	 * Returns the exam list from the tab 0 row when there is one. Otherwise it tries the pending
	 * tab and then the ready tab through getExames, passing mode 1 or 2.
	 */
	private String extrairExames(DadosRequisicao dados, Object[] req,
			PanelAbaAbstrata aba) {
		String exames = "";

		if (req != null)
			exames = (String) req[aba.getColIndice("Exame")];

		if (req == null) {
			req = getRequisicaoAba(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(), ABA_PENDENTES);
			aba = equipamento.getTab(1);

			exames = getExames(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(), req, aba, exames, 1);

			// When the pending row gives no exams, its Tubo column (zero-padded to the filial
			// digit count) is compared with this tube; if they differ, the lookup is retried with
			// the row's own tube.
			if (Funcoes.textoVazio(exames) && req != null)
				if (!(Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(dados.getRecCodigo())))
					exames = getExames(dados.getFilCodigo(), dados.getReqCodigo(), (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
				
		}

		// The ready tab is searched only when the pending tab also gave no row.
		if (req == null) {
			req = getRequisicaoAba(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(), ABA_PRONTOS);
			aba = equipamento.getTab(2);

			exames = getExames(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(), req, aba, exames, 2);

			if (Funcoes.textoVazio(exames) && req != null)
				if (!(Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(dados.getRecCodigo())))
					exames = getExames(dados.getFilCodigo(), dados.getReqCodigo(), (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
		}

		return exames;
	}
	
	// Decompoe o codigo do tubo em filial, requisicao e tubo; o descritor da etiqueta, se houver, prevalece.
	private DadosRequisicao extrairTuboId(String tuboId) {
		DadosRequisicao dados = new DadosRequisicao();

		// For example, with 2 filial, 6 requisition and 2 tube digits, "0112345603" gives filial
		// "01" and the remainder "12345603". The remainder is then split into requisition "123456"
		// and tube "03".
		dados.setFilCodigo(tuboId.substring(0, ParametrosGerais
				.getDigitosTuboFilial()));
		dados.setReqCodigo(tuboId.substring(ParametrosGerais
				.getDigitosTuboFilial()));

		dados.setRecCodigo(dados.getReqCodigo().substring(
				ParametrosGerais.getDigitosTuboRequisicao()));
		dados.setReqCodigo(dados.getReqCodigo().substring(0,ParametrosGerais.getDigitosTuboRequisicao()));

		// A label descriptor replaces all three parts, each zero-padded to its configured width.
		DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);

		if (etiqueta != null) {
			dados.setFilCodigo(Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial()));
			dados.setReqCodigo(Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()));
			dados.setRecCodigo(Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo()));
		}

		return dados;
	}

	
	/**
	 * Decides which exams, or split-off child exams, are still due on this tube and returns their
	 * alternative codes. The material code is parsed as an Integer, so a non-numeric mcoCodigo
	 * throws NumberFormatException and the caller shows the error.
	 */
	private Set<String> examesParaEnviar(String exames, DadosRequisicao dados, StringBuilder examesFilho) throws SQLException {
		List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();

		// With limit 0, trailing empty strings are dropped.
		for (String exame : exames.trim().split(" ", 0))
		examesDaRequisicao.add(new ExameMaterial(exame,
				new Integer(dados.getMcoCodigo())));

		Date dataColeta = null;

		List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();

		for (ExameMaterial exame : examesDaRequisicao) {
			if (dataColeta == null)
				dataColeta = BDUtil.getExmColeta(dados.getFilCodigo(), dados
						.getReqCodigo(), exame.getNomeExame(), exame
						.getCodigoMaterial());

			// A new statement is opened for each exam and closed in finally, even if the situation
			// lookup throws.
			Statement stSituacao = Conexao.getStatement();
			int situacao;
			try {
				situacao = getExameSituacao(stSituacao, dados
						.getFilCodigo(), dados.getIntCodigo(), dados
						.getReqCodigo(), exame.getNomeExame(), exame
						.getCodigoMaterial(), dados.getRecCodigo());
			} finally {
				Conexao.fecharStatement(stSituacao);
			}
			boolean curva = BDUtil.isExameCurva(dados.getFilCodigo(), dados
					.getIntCodigo(), exame.getNomeExame(), exame
					.getCodigoMaterial());

			if (BDUtil.isExameDesmembrado(dados.getFilCodigo(), dados
					.getIntCodigo(), exame.getString(), dados.getMcoCodigo())) {
				List<ExameMaterial> examesFilhos = Arrays
						.asList(BDUtil.getExamesFilhos(dados.getFilCodigo(),
								dados.getIntCodigo(), exame.getString(), dados
										.getMcoCodigo()));

				// For a split exam: if the situation is 0 or 1 and it is not a curve, every child
				// is sent. A curve sends children with situation 0, 1 or 3 that sit on this tube.
				// Any other situation on a non-curve sends only children with situation 3.
				if (((situacao != 0) && (situacao != 1)) || (curva))

				{
					if (curva)
						for (ExameMaterial exameFilho : examesFilhos) {
							// Curve children are looked up against the parent tube
							// (getRecTuboPai), whereas non-curve children are looked up against
							// this tube.
							int sitFilho = BDUtil.getDesmSituacao(dados
									.getFilCodigo(), dados.getIntCodigo(), dados
									.getReqCodigo(), exame.getNomeExame(), exame
									.getCodigoMaterial(), dados.getRecTuboPai(),
									exameFilho.getNomeExame(), exameFilho
											.getCodigoMaterial());
							String tuboFilho = BDUtil.getExameDesmembradoTubo(
									dados.getFilCodigo(), dados.getReqCodigo(),
									dados.getRecTuboPai(), dados.getIntCodigo(),
									exameFilho.getNomeExame(), exameFilho
											.getCodigoMaterial());

							if ((sitFilho == 0) || (sitFilho == 1)
									|| (sitFilho == 3))
								if (Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(dados.getRecCodigo())) {
									examesFilho.append(exameFilho.getNomeExame()).append(" ");
									examesParaEnviar.add(exameFilho);
								}
						}
					
					else
						for (ExameMaterial exameFilho : examesFilhos) {
							int sitFilho = BDUtil.getDesmSituacao(dados
									.getFilCodigo(), dados.getIntCodigo(), dados
									.getReqCodigo(), exame.getNomeExame(), exame
									.getCodigoMaterial(), dados.getRecCodigo(), 
									exameFilho.getNomeExame(), exameFilho
											.getCodigoMaterial());
							if (sitFilho == 3) {
								examesParaEnviar.add(exameFilho);
							}
						}
				} else
					examesParaEnviar.addAll(examesFilhos);
			} else if ((situacao == 0) || (situacao == 1) || (situacao == 3)) {
				// An exam that is not split is due when its situation is 0, 1 or 3.
				examesParaEnviar.add(exame);
			}
		}

		// The set merges duplicates, so two exams that map to the same alternative code produce a
		// single OBR. Blank or null codes are skipped.
		Set<String> tests = new HashSet<String>();
		for (ExameMaterial exameParaEnviar : examesParaEnviar) {
			String test = BDUtil.getExmCodigoAlternativo(dados.getFilCodigo(),
					exameParaEnviar.getNomeExame(), dados.getMcoCodigo(), dados
							.getIntCodigo());
			if ((test != null) && (!test.trim().isEmpty())) {
				tests.add(test);
			}
		}
		return tests;

	}

	/**
	 * Stores one analyzer result. The result is acknowledged first, then the tube is resolved,
	 * then the exam is found through its alternative code, and every OBX value is collected into a
	 * map. The map is written for the exam, or for its parent exams when the exam was split. An
	 * exception rolls back and shows the error; both statements are closed in finally.
	 */
	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {

		this.confirmaRecebimentoResultado(oruR01);

		Statement st = Conexao.getStatement();
		// Both statements are handed to atualizarDadosExame.
		Statement st2 = Conexao.getStatement();

		try {
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao()
					+ ParametrosGerais.getDigitosTuboTubo();
			
			String tuboId = oruR01.getObr().getPlacerOrderNumber();
			
			// The OBR placer number is used only when it has the exact tube-code length; otherwise
			// the SAC id is used.
			if (Funcoes.textoVazio(tuboId) || tuboId.length() != digitosCodigoTubo)
				tuboId = oruR01.getSac().getId().trim();

			// A code that still fails the check ends the method silently, after the
			// acknowledgement.
			if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId))
				return;
						
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);

            if (etiqueta != null){
            	filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            	reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            	recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
			}
            
            // The universal service id is the test code sent in OBR, for example "CBC^^99UNK".
            String emiAlternativo = String.valueOf(oruR01.getObr().getUniversalServiceId()).trim();
			String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
			
			if(Funcoes.textoVazio(intCodigo) || intCodigo == null){
				// If the service id gives no interface code, the combined code CBC+DIFF is tried,
				// since orders for both halves are sent under that code.
				intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, "CBC+DIFF");
				if(Funcoes.textoVazio(intCodigo) || intCodigo == null){
					fireExcecaoEncontrada("Alternativo não encontrado "	+ emiAlternativo);
					return;
				}			
							
			}
			
			ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

			// The same fallback is applied to the exam lookup, but only for the two halves of the
			// combined code.
			if (exame == null && (emiAlternativo.trim().equals("DIFF^^99UNK") || emiAlternativo.trim().equals("CBC^^99UNK"))) {
					emiAlternativo = "CBC+DIFF";
					exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
			}
			
			if (exame != null) {
				Map<String, Object> dados = new HashMap<String, Object>();
				List<String> flags = new ArrayList<>();
				

				for (MessageSegmentObx obx : oruR01.getObxList()) {
					if (exame != null) {

						// Abnormal flags from every OBX are collected for atualizarDadosExame.
						if (obx.getAbnormalFlag()!=null) {
							flags.add(obx.getAbnormalFlag().toString());
						}					
						
						getExameSituacao(st, filCodigo, intCodigo,
								reqCodigo, exame.getNomeExame(),
								exame.getCodigoMaterial(), recCodigo);

						// The identifier is the text before the first ^, so "WBC^White..." gives
						// "WBC". An identifier with no ^ makes substring throw, which rolls back
						// the whole result.
						String campo = obx.getObservationId().substring(0,
								obx.getObservationId().indexOf("^"));
						String resultado = "";
						
						if (obx.getValueType() != null){
							// Numeric values are rounded using the exam's configuration and then
							// given a comma as the decimal separator, so "13.76" ends as "13,76"
							// if rounding keeps two places. String values are stored as received;
							// values of any other type are stored as an empty string.
							switch (obx.getValueType()) {
								case NUMERIC:
									resultado = obx.getObservationValue();
									resultado = arrendondaValor(resultado,
											filCodigo, exame.getNomeExame(), exame
													.getCodigoMaterial(), intCodigo,
											reqCodigo);
									resultado = resultado.replace('.', ',');
									break;
								case STRING:
									resultado = obx.getObservationValue();
								default:
									break;
							}
						}
						
						String campoEvtevex = mapaParametros.get(campo);
						
						// Later OBX segments that map to the same field overwrite earlier ones.
						dados.put(campoEvtevex, resultado);
					}
				}
				
				Statement stSituacao = Conexao.getStatement();
				int situacao;
				try {
					situacao = getExameSituacao(stSituacao, filCodigo, intCodigo,	reqCodigo, 
							exame.getNomeExame(),exame.getCodigoMaterial(), recCodigo);
				} finally {
					Conexao.fecharStatement(stSituacao);
				}
				// For a split exam, each parent exam is updated only when the exam's own situation
				// and the parent's situation are 0, 1 or 3.
				if (BDUtil.existeDesmembramento(filCodigo, intCodigo,reqCodigo, recCodigo, exame.getNomeExame(), 
						exame.getCodigoMaterial())) {
					ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(
							filCodigo, intCodigo, reqCodigo, recCodigo,
							exame.getNomeExame(), exame.getCodigoMaterial());

					if ((situacao == 0) || (situacao == 1) || (situacao == 3))
						for (ExameMaterial exameFilho : exaPai) {
							int sitFilho = getExameSituacao(st, filCodigo, intCodigo,
									reqCodigo, exameFilho.getNomeExame(),
									exameFilho.getCodigoMaterial(), recCodigo);

							if ((sitFilho == 0) || (sitFilho == 1)
									|| (sitFilho == 3))
								atualizarDadosExame(st, st2, filCodigo,
										reqCodigo, recCodigo, exameFilho
												.getNomeExame(), exameFilho
												.getCodigoMaterial(),
										intCodigo, dados, flags);
						}
				} else if (exame != null) {
					atualizarDadosExame(st, st2, filCodigo, 
					reqCodigo, recCodigo, exame.getNomeExame(), 
					exame.getCodigoMaterial(), intCodigo, 
					dados, flags);
				}

				// A single commit covers every exam updated from this message.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			} else {
				fireExcecaoEncontrada("Nenhum exame encontrado com o alternativo "
						+ emiAlternativo);
			}

		} catch (Exception e) {
			try {
				// A failure during rollback is ignored so that the original error is the one
				// reported.
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}finally{
			Conexao.fecharStatement(st, st2);
		}
	}

	/**
	 * Builds an ACK^R22 whose MSA AA echoes the result's control id. Its own control id is "ID"
	 * plus a yyyyMMddHHmmss timestamp plus "0004". It is written with writeInTriplex; if writing
	 * fails, an exception event is raised and result handling goes on.
	 */
	private void confirmaRecebimentoResultado(MessageOruR01 oruR01) {
		try {
			StringBuilder buf = new StringBuilder();

			buf.append((Object) ((char) 11));
			buf.append("MSH|^~\\&|LIS|Laboratory|MEK-9100|Laboratory|");
			buf.append(Funcoes.formataData("yyyyMMddHHmmss", (Funcoes
					.getDataHoraServidor())));
			buf.append("||ACK^R22^ACK_R22|ID");
			buf.append(Funcoes.formataData("yyyyMMddHHmmss", 
					Funcoes.getDataHoraServidor())).append("0004");
			buf.append("|P|2.5||||||~ISO IR87|||LAB-29^IHE");
			buf.append((Object) ((char) 13));

			buf.append("MSA|AA|").append(oruR01.getMsh().getMessageControlId());
			buf.append((Object) ((char) 13));

			buf.append((Object) ((char) 28)).append((Object) ((char) 13));

			((PortaSocketServerTriplex) getPortaCOM()).writeInTriplex(buf.toString());

		} catch (IOException e) {
			fireExcecaoEncontrada("Falha ao enviar a confirmação de recebimento do resultado.");
		}
	}

	/**
	 * Fills the MSH defaults (version 2.3.1, ASCII), then records the message as the last one
	 * sent. tentativasEnvio is incremented before writing, so an attempt is counted even when the
	 * write fails.
	 */
	protected void enviaMensagem(String id, Message mensagem) {

		try {
			mensagem.getMsh().setEncodingCharacters(
					new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setReceivingApplication(receivingApplication);
			mensagem.getMsh().setReceivingFacility(modelo);
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setCharacterSet("ASCII");
			mensagem.setId(id);

			ultimaMensagemEnviada = mensagem;
			tentativasEnvio++;

			((PortaSocketServerTriplex) this.getPortaCOM()).writeOut(messageParser.messageToText(mensagem, fieldSeparator));

		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null,"Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}
	
	/**
	 * True when at least one alternative code is due.
	 */
	private boolean possuiExames(Set<String> tests) {
		
		if(tests.isEmpty()) {
			return false;
			
		}else {
			return true;
		}		
	}
	
	/**
	 * Builds the RSP^K11 reply with MSA AA, a QAK built from the query's coding system name, and a
	 * QPD that echoes the control id and the query tag. The reply's control id ends in "0003", and
	 * it is written with writeIn, not writeInTriplex.
	 */
	private void confirmaRecebimentoMensagem(MessageQbp011 message) {
		try {
			StringBuilder buft = new StringBuilder();

			buft.append((Object) ((char) 11));

			buft.append("MSH|^~\\&|Jalis|Jalis|MEK-9100|Laboratory|");
			buft.append(Funcoes.formataData("yyyyMMddHHmmss", (Funcoes
					.getDataHoraServidor())));
			buft.append("||RSP^K11^RSP_K11|ID");
			buft.append(Funcoes.formataData("yyyyMMddHHmmss", 
					Funcoes.getDataHoraServidor())).append("0003");
			buft.append("|P|2.5|||NE|AL||~ISO IR87|||LAB-27^IHE");
			buft.append((Object) ((char) 13));

			buft.append("MSA|AA|").append(message.getMsh().getMessageControlId());
			buft.append((Object) ((char) 13));

			buft.append("QAK|").append(message.getQpd().getNameCodingSystem()).append("|OK|WOS^Work Order Step^IHELAW");
			buft.append((Object) ((char) 13));

			buft.append("QPD|WOS^Work Order Step^IHELAW|").append(message.getMsh().getMessageControlId()).append("|").append(message.getQpd().getQueryTag());
			buft.append((Object) ((char) 13));

			buft.append((Object) ((char) 28)).append((Object) ((char) 13));

			((PortaSocketServerTriplex) getPortaCOM()).writeIn(buft.toString());

		} catch (IOException e) {
			fireExcecaoEncontrada("Falha ao enviar a confirmação para interface;");
		}
	}

	private void carregarParametros() {
		// The trailing comments give the field names; HIST_ entries map histogram identifiers in
		// the same way as numeric ones.
		mapaParametros.put("WBC", "leucocitos"); // Leucocitos
		mapaParametros.put("RBC", "hemacias");
		mapaParametros.put("HGB", "hgb");
		mapaParametros.put("HCT", "hct");
		mapaParametros.put("MCV", "vcm");
		mapaParametros.put("MCH", "chcm");
		mapaParametros.put("MCHC", "mchc");
		mapaParametros.put("PLT", "plaquetas");
		mapaParametros.put("RDW-CV", "rdw_cv");
		mapaParametros.put("RDW-SD", "rdw_sd");
		mapaParametros.put("PCT", "pct");
		mapaParametros.put("MPV", "vpm");
		mapaParametros.put("PDW", "pdw");
		mapaParametros.put("P-LCR", "plaquetas_lcr");
		mapaParametros.put("NE", "neutrofilo_contagem");
		mapaParametros.put("NE%", "neutrofilo_percentual");
		mapaParametros.put("LY", "linfocitos_tipicos_contagem"); 
		mapaParametros.put("LY%", "linfocitos_tipicos_percentual"); // Linfocitos
		mapaParametros.put("MO", "monocitos_contagem"); // Monocitos_c
		mapaParametros.put("MO%", "monocitos_percentual"); // Monocitos
		mapaParametros.put("EO", "eosinofilos_contagem"); // Eosinofilos_c
		mapaParametros.put("EO%", "eosinofilos_percentual"); // Eosinofilos
		mapaParametros.put("BA", "basofilos_contagem"); // Basofilos_c
		mapaParametros.put("BA%", "basofilos_percentual");
		mapaParametros.put("HIST_WBC", "bc_histograma_wbc"); // bc_histograma_wbc
		mapaParametros.put("HIST_PLT", "bc_histograma_plt"); // bc_histograma_plt
		mapaParametros.put("HIST_RBC", "bc_histograma_rbc"); // bc_histograma_rbc
	}
	
	/**
	 * Same loop as dataChanged, but for the port's output buffer and without synchronization.
	 */
	@Override
	public void dataChangedOutput() {
		String message = ((PortaSocketServerTriplex)getPortaCOM()).removeOutputString(getMsgEnd()); 
		
		if(!Funcoes.textoVazio(message)) {
			if(messageParser.checkMessage(message)){
				parse(message);
				if(((PortaSocketServerTriplex)getPortaCOM()).getOutputString().length() > 0)
					dataChangedOutput();
			}	
		}		
	}

	/**
	 * Same loop as dataChanged, reading the input buffer through the triplex port type.
	 */
	@Override
	public void dataChangedInput() {
		String message = ((PortaSocketServerTriplex)getPortaCOM()).removeInputString(getMsgEnd()); 
		
		if(!Funcoes.textoVazio(message)) {
			if(messageParser.checkMessage(message)){
				parse(message);
				if(((PortaSocketServerTriplex)getPortaCOM()).getInputString().length() > 0)
					dataChangedInput();
			}	
		}		
	}

	/**
	 * Same loop for the port's third, triplex input buffer.
	 */
	@Override
	public void dataChangedInputTriplex() {
		String message = ((PortaSocketServerTriplex)getPortaCOM()).removeInputStringTriplex(getMsgEnd()); 
		
		if(!Funcoes.textoVazio(message)) {
			if(messageParser.checkMessage(message)){
				parse(message);
				if(((PortaSocketServerTriplex)getPortaCOM()).getInputTriplexString().length() > 0)
					dataChangedInputTriplex();
			}	
		}		
	}


	/**
	 * Handshake characters are ignored on both streams.
	 */
	@Override
	public void handShakeCharReceivedOutput(char c) {
		
	}

	@Override
	public void handShakeCharReceivedInput(char c) {
		
	}


	/**
	 * Asks for a sample id and builds a sample result message around it. The text is passed
	 * through TestesInterface.arruma and then parse, so the full result path runs, including the
	 * acknowledgement and the database writes. An empty or cancelled dialog does nothing.
	 */
	@Override
	public void teste() {
		StringBuilder tmp = new StringBuilder();
		
		String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra:");
		if (Funcoes.textoVazio(idAmostra)){
			return;
		}
		
		tmp.append("[SB]MSH|^~\\&|MEK-9100|Laboratory|Jalis|Lis|20220217155704||OUL^R22^OUL_R22|ID202202171557041197|P|2.5|||NE|AL||~ISO[SP]IR87|||LAB-29^IHE[CR]\r\n");
		tmp.append("PID|||"+idAmostra+"||JALIS^5^^^^L||19780112|F[CR]\r\n");
		tmp.append("SPM|1||||||||||P^^HL70369[CR]\r\n");
		tmp.append("SAC|||"+idAmostra+"[CR]\r\n");
		tmp.append("OBR|1|OID0001||CBC^^99UNK[CR]\r\n");
		tmp.append("ORC|SC||||CM[CR]\r\n");
		tmp.append("OBX|1|NM|NE%^Neutrophil[SP]Percent^99UNK||38.72|%^percent^UCUM|28.00[SP]-[SP]78.00|*^Possibility[SP]of[SP]abnormal[SP]cells^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|2|NM|LY%^Lymphocyte[SP]Percent^99UNK||49.67|%^percent^UCUM|17.00[SP]-[SP]57.00|*^Possibility[SP]of[SP]abnormal[SP]cells^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\nOBX|3|NM|MO%^Monocyte[SP]Percent^99UNK||6.39|%^percent^UCUM|0.00[SP]-[SP]10.00|*^Possibility[SP]of[SP]abnormal[SP]cells^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|4|NM|EO%^Eosinophil[SP]Percent^99UNK||1.68|%^percent^UCUM|0.00[SP]-[SP]10.00|*^Possibility[SP]of[SP]abnormal[SP]cells^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\nOBX|5|NM|BA%^Basophil[SP]Percent^99UNK||3.54|%^percent^UCUM|0.00[SP]-[SP]2.00|*^Possibility[SP]of[SP]abnormal[SP]cells^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|6|NM|NE^Neutrophil[SP]Count^99UNK||2.39|10*3/uL^thousand[SP]per[SP]microliter^UCUM|1.10[SP]-[SP]7.00|*^Possibility[SP]of[SP]abnormal[SP]cells^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\nOBX|7|NM|LY^Lymphocyte[SP]Count^99UNK||3.07|10*3/uL^thousand[SP]per[SP]microliter^UCUM|0.70[SP]-[SP]5.10|*^Possibility[SP]of[SP]abnormal[SP]cells^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\nOBX|8|NM|MO^Monocyte[SP]Count^99UNK||0.39|10*3/uL^thousand[SP]per[SP]microliter^UCUM|0.00[SP]-[SP]0.90|*^Possibility[SP]of[SP]abnormal[SP]cells^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\nOBX|9|NM|EO^Eosinophil[SP]Count^99UNK||0.10|10*3/uL^thousand[SP]per[SP]microliter^UCUM|0.00[SP]-[SP]0.90|*^Possibility[SP]of[SP]abnormal[SP]cells^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\nOBX|10|NM|BA^Basophil[SP]Count^99UNK||0.22|10*3/uL^thousand[SP]per[SP]microliter^UCUM|0.00[SP]-[SP]0.20|*^Possibility[SP]of[SP]abnormal[SP]cells^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBR|2|OID0001||DIFF^^99UNK[CR]\r\n");
		tmp.append("ORC|SC||||CM[CR]\r\n");
		tmp.append("OBX|1|NM|WBC^White[SP]Blood[SP]Cell[SP]Count^99UNK||6.17|10*3/uL^thousand[SP]per[SP]microliter^UCUM|4.00[SP]-[SP]9.00|C^Possibility[SP]of[SP]PLT[SP]clumps^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|2|NM|RBC^Red[SP]Blood[SP]Cell[SP]Count^99UNK||5.21|10*6/uL^million[SP]per[SP]microliter^UCUM|3.76[SP]-[SP]5.70|\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|3|NM|HGB^Hemoglobin^99UNK||13.76|g/dL^gram[SP]per[SP]deciliter^UCUM|12.00[SP]-[SP]18.00|\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|4|NM|HCT^Hematocrit^99UNK||47.5|%^percent^UCUM|33.5[SP]-[SP]52.0|\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|5|NM|MCV^Mean[SP]Corpuscular[SP]Volume^99UNK||91.2|fL^femtoliter^UCUM|80.0[SP]-[SP]100.0|\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|6|NM|MCH^Mean[SP]Corpuscular[SP]Hemoglobin^99UNK||26.4|pg^picogram^UCUM|28.0[SP]-[SP]32.0|L^Low^HL70078|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|7|NM|MCHC^Mean[SP]Corpuscular[SP]Hemoglobin[SP]Concentration^99UNK||29.0|g/dL^gram[SP]per[SP]deciliter^UCUM|31.0[SP]-[SP]35.0|L^Low^HL70078|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|8|NM|RDW-CV^Red[SP]Blood[SP]Cell[SP]Distribution[SP]Width[SP]in[SP]CV^99UNK||16.7|%^percent^UCUM|11.6[SP]-[SP]14.0|H^High^HL70078|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|9|NM|RDW-SD^Red[SP]Blood[SP]Cell[SP]Distribution[SP]Width[SP]in[SP]SD^99UNK||60.9|fL^femtoliter^UCUM|42.8[SP]-[SP]51.0|H^High^HL70078|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|10|NM|PLT^Platelet[SP]Count^99UNK||264.8|10*3/uL^thousand[SP]per[SP]microliter^UCUM|150.0[SP]-[SP]350.0|C^Possibility[SP]of[SP]PLT[SP]clumps^99FNK|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|11|NM|PCT^Plateletcrit^99UNK||0.26|%^percent^UCUM|0.16[SP]-[SP]0.33|\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|12|NM|MPV^Mean[SP]Platelet[SP]Volume^99UNK||9.8|fL^femtoliter^UCUM|7.0[SP]-[SP]11.0|\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|13|NM|PDW^Platelet[SP]Distribution[SP]Width^99UNK||18.4|%^percent^UCUM|15.5[SP]-[SP]18.9|\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|14|NM|P-LCR^Platelet[SP]Large[SP]Cell[SP]Ratio^99UNK||57.2|%^percent^UCUM|20.0[SP]-[SP]58.0|\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|15|EI|MORPHOLOGICAL_FLAG^Morphological[SP]flag^99UNK||Blasts^Blasto^99ANK|||\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|16|EI|MORPHOLOGICAL_FLAG^Morphological[SP]flag^99UNK||Atypical[SP]Ly^LY[SP]at\u001B$(D+?\u001B(Bpico^99ANK|||\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|17|EI|MORPHOLOGICAL_FLAG^Morphological[SP]flag^99UNK||Ly-Mo[SP]Interference^Interfer\u001B$(D+4\u001B(Bncia[SP]LY-MO^99ANK|||\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|18|EI|MORPHOLOGICAL_FLAG^Morphological[SP]flag^99UNK||Small[SP]Nucleated[SP]Cell^C\u001B$(D+1\u001B(Blula[SP]nucleada[SP]pequena^99ANK|||\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n");
		tmp.append("OBX|19|EI|NUMERIC_FLAG_PLT^Numeric[SP]flag[SP]PLT^99UNK||PLT[SP]Clumps^PLT[SP]agregadas^99ANK|||\"\"|||F|||||FULANO||MEK-9100~01196|20220217155537||||||||||RSLT[CR]\r\n[EB][CR]");
		
		this.parse(TestesInterface.arruma(tmp.toString()));
		
		
	}
	
}
