/*
 * Connects the laboratory system to an analyzer over a serial line that uses ASTM-style records.
 * It answers the instrument's host queries by building header, patient, order, comment and
 * terminator records and sending them through the ENQ/ACK/EOT handshake, and it parses the result
 * frames the instrument sends back. dataChanged parses query messages at once, while result frames
 * are batched and handed to a background ThreadRecebimento that runs parseRes. responderRequest
 * queues each queried tube in tubos. When the line goes idle, tratarEndOfTX takes the next tube
 * through enviaProximaAmostra and answers it with responseHostQuery, which calls enviarRequisicao
 * or enviarRequisicaoSemExame. The flags hostQuery, repeticao and busy and the host_*_codigo
 * fields carry state between these steps, and database work is committed with Conexao.arquivaSQL
 * or rolled back with Conexao.anulaSQL.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobas6000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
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

/**
 * Extends the listener of the same name in a sibling package and reuses its framing helpers,
 * handshake state (isTX, isRX, setIdle), tx_list/rx_list and request fields. It overrides the
 * steps for sending, receiving and answering host queries.
 */
public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.cobasc311.InterfaceListener {
	/**
	 * Frames that dataChanged collects while a multi-frame result transmission is still open. The
	 * list is copied into one batch and cleared when a frame with the final-frame end arrives.
	 */
	private ArrayList<String> mensagens = new ArrayList<>();
	/**
	 * Worker that parses batched result frames off the caller's thread. A Thread can only be
	 * started once, so restartThreadRecebimento replaces it with a new instance after it finishes.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	/**
	 * Copies of the last queried tube's filial, requisição and tube codes, set by
	 * responseHostQuery and cleared by encerrarTransmissao. tratarEndOfTX uses them, together with
	 * busy, to answer the same query again after the instrument cut in with its own ENQ.
	 */
	protected String host_fil_codigo_tmp = null;
	protected String host_req_codigo_tmp = null;
	protected String host_rec_codigo_tmp = null;
	/**
	 * Set when an ENQ arrives from the instrument or a transmission is aborted. Cleared when a
	 * transmission ends normally or when the saved query is replayed.
	 */
	boolean busy = false;
	/**
	 * Extra caret fields taken from a query's specimen string, stored as the third part of a tubos
	 * entry. enviarRequisicaoSemExame reads its second field to choose the sample type, and it
	 * must not be null when that method runs.
	 */
	protected String rackValues = null;

	/**
	 * Running count of frames seen by parseRes across all batches. It is only printed to the
	 * console.
	 */
	private int contador = 0;
	private String rackposition;

	/**
	 * Installs a RecordParser that calls back into this listener and sets the instrument name and
	 * versions written into header records. It also loads the configuration variables of the first
	 * entry of Variaveis.equipamentos, so that list must hold at least one configuration before
	 * construction or get(0) throws.
	 */
	public InterfaceListener() {
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
		HOST_SYSTEM_VERSION = "1";
		INSTRUMENT_NAME = "cobas6000";
		INSTRUMENT_SYSTEM_VERSION = "1";

		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

		alarmList();

	}

	/**
	 * Handles each input event from the port. It acknowledges quickly, then either treats the
	 * message as a handshake ENQ, parses a host query synchronously, or batches result frames for
	 * the receiving thread.
	 */
	@Override
	public void dataChanged() {
		try {
			String message = getPortaCOM().getInputString();
			// Exactly EOT followed by ENQ means the instrument closed one transmission and at once
			// asks to start another, so it is acknowledged before the buffer is consumed.
			if (message.length() == 2 && message.equals(String.valueOf(EOT) + String.valueOf(ENQ))) {
				getPortaCOM().write(String.valueOf(ACK));
			}
			// Takes one complete message, up to the message-end marker, out of the port buffer. An
			// empty string means no complete message is ready yet.
			message = getPortaCOM().removeInputString(getMsgEnd());
			if (!message.equals("")) {
				// A message that starts and ends with ENQ is a bare enquiry. It goes to the
				// handshake handler instead of the parser.
				if (message.charAt(0) == ENQ && message.length() > 1 && message.charAt(message.length() - 1) == ENQ) {
					handShakeCharReceived(ENQ);
				} else {
					// handshake (remover depois)
					getPortaCOM().write(String.valueOf(ACK));
					if (isRX()) {
						aguardarProximoFrame();
					}
					
					// The message is split on CR only to inspect its first two records and decide
					// whether it is a host query.
					String[] messages = message.split("\r");
				
					// Index 2 of the first record is the record type after STX and the frame
					// digit, as in STX "1H|...". An H record followed by a record starting with Q
					// is a host query. It is parsed here and not in the background, so
					// responderRequest has queued the tube before the instrument sends EOT.
					if (messages != null && messages.length > 1 && messages[0].length() > 3
							&& messages[0].substring(2, 3).equals("H") && messages[1].length() > 1
							&& messages[1].substring(0, 1).equals("Q")) {
						String resultado = parse(message);
						// parse returns text starting with "Erro" on a framing, checksum or
						// processing failure, and that text is raised as an exception event.
						if (resultado != null && resultado.startsWith("Erro")) {
							fireExcecaoEncontrada(resultado);
						}
					} else {
						

						// Result frames: a frame with the middle-frame end waits in mensagens. A
						// frame with the final-frame end completes the batch, and a copy goes to
						// the receiving thread so that mensagens can be cleared at once.
						if (message.indexOf(getMiddleFrameEnd()) > -1) {
							mensagens.add(message);
						} else if (message.indexOf(getFinalFrameEnd()) > -1) {
							mensagens.add(message);

							ArrayList<List<String>> lista = new ArrayList<>();
							List<String> msgs = new ArrayList<>();

							for (int i = 0; i < mensagens.size(); i++) {
								msgs.add(mensagens.get(i));
							}
							lista.add(msgs);

							addListaRecebimento(lista);
							restartThreadRecebimento();
							mensagens.clear();
						}

						// Every result message, whether middle or final, is also handed to the
						// String overload of addListaRecebimento.
						addListaRecebimento(message);
						restartThreadRecebimento();
				
						
					}
				}
			} else {
				// No complete message yet: in receive mode the listener keeps waiting for the next
				// frame.
				if (isRX())
					aguardarProximoFrame();
			}
		} catch (final Exception ex) {
			// The error dialog is posted through invokeLater so it runs on the Swing event thread.
			// Pending SQL is then rolled back, and a failure of that rollback is ignored.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
							"AbstractASTMInterfaceamento: evento de dados recebidos");
				}
			});
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * The cast means any AbstractPort that is not a PortaCOM throws ClassCastException. The port
	 * is set to look for handshake characters over whole messages, which dataChanged's checks on
	 * entire messages rely on.
	 */
	@Override
	public void setPortaCOM(AbstractPort portaCOM) {
		((PortaCOM) portaCOM).setBuscaHandshakeMensagemInteira(true);
		super.setPortaCOM(portaCOM);
	}

	/**
	 * Convenience overload that passes a null parameter map, so no supporting code is used.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String exames, String acao) {
		return this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo,
				int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao, null);
	}


	/**
	 * Builds and starts sending one order message for a tube. Frames only go out while answering a
	 * host query. In host-query mode, an "A" action outside a query only records the request and
	 * updates exam status through encerrarTransmissao(infoExame). Any other call outside a query
	 * returns "" and does nothing.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String pac_exames, String acao,
			HashMap<String, String> mapaParametros) {

		try {
			// verifca se deve efetuar host query ou enviar pedido direto
			if (configuracao.getModoHostQuery() && !hostQuery && acao.equalsIgnoreCase("A")) {
				InfoExameRequisicao infoExame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo,
						rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, pac_exames);

				infoExame.setInterface(int_codigo);
				infoExame.setTuboPai(rec_tuboPai);
				infoExame.setExamesFilho(StringUtil.implode(examesFilho, " "));
				infoExame.setCurva(curva);

				examesEnviados.add(infoExame);
				// encerrar transmissão sem enviar os exames

				encerrarTransmissao(infoExame);

				return "";

			} else {
				// Past this check hostQuery is true, so the message below is always a query reply.
				if (!hostQuery) {
					return "";
				}
			}

			// The request fields are saved on the instance for encerrarTransmissao and
			// firePacienteEnviado, and limpaDadosRequisicao nulls them after the transmission.
			tx_list.clear();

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

			// Exam codes are space-separated. A split limit of 0 drops trailing empty strings, but
			// a doubled space still yields an empty entry, which removeVazios later filters out.
			exames = pac_exames.split(" ", 0);
			ultima_acao = acao;
			curva = false;
			rec_tuboPai = "";
			examesFilho = new LinkedList<>();
			ExameMaterial[] alternativos = null;
			ExameMaterial[] lista = null;
			Map<String, List<ExameMaterial>> alternativosCurva = null;
			// The accent-free name, cut to MAX_PATIENT_NAME_CHARS, is used only in the comment
			// record.
			String short_name = StringUtil.removerAcentos(pac_nome);
			if (short_name.length() > MAX_PATIENT_NAME_CHARS)
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);

			Date dateNascPac = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
			String dtNascPac = "";
			if (dateNascPac != null) // insere a data de nascimento do paciente
			{
				dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
			}
			// The padding happens after this.fil_codigo was stored, so the instance field keeps
			// the unpadded value while the records and InfoExameRequisicao use the padded one.
			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);

			// codigo becomes the full tube barcode (filial + requisição + tubo). sample_id keeps
			// only filial + requisição and serves as the base for the tubes of curve orders.
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);

			// A supporting code replaces the barcode. sample_id then takes its first
			// filial+requisição digits, so with 2 and 6 digits "01123456001" gives "01123456". A
			// code shorter than that makes substring throw.
			if (mapaParametros != null && mapaParametros.containsKey("codigoApoiado")
					&& !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
				codigo.setLength(0);
				codigo.append(mapaParametros.get("codigoApoiado"));
				sample_id = new StringBuilder(
						codigo.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
			} else {
				// Without a supporting code the tube is padded and appended, for example "01" +
				// "123456" + "001".
				rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
				codigo.append(rec_codigo);
			}

			// One statement serves all the exam lookups below and is closed once they finish.
			Statement st = Conexao.getStatement();

			// The first exam alone decides the material code sent as the sample type for the whole
			// order.
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			String tipo_amostra = evtevex.laboratorio.interfaceamento.util.BDUtil.getExmEquipamentoMaterial(fil_codigo,
					exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

			// The sample type defaults to "1". A non-numeric value is only reported, and sending
			// continues with it.
			if (Funcoes.textoVazio(tipo_amostra)) {
				tipo_amostra = "1";
			}

			if (!Funcoes.isNumeric(tipo_amostra)) {
				fireExcecaoEncontrada(String
						.format("Material alternativo para o equipamento deve ser numérico %s [%s]",
								exa_lista[0].getString(), tipo_amostra));
			}

			// The priority argument is always overridden. It is "R", except when the second caret
			// field of the rack position is a number from 4001 to 4080. For example "0^4007^1"
			// gives "S" and "0^5054^3" stays "R".
			prioridade = ("R");

			if (!Funcoes.textoVazio(rackposition)) {
				String[] rackPos = rackposition.split("\\^");
				if (rackPos != null && rackPos.length > 2 && Funcoes.isNumeric(rackPos[1])) {
					int rack = Integer.parseInt(rackPos[1]);
					if (rack >= 4001 && rack <= 4080) {
						prioridade = ("S");
					}
				}
			}

			// The sample-type suffix is appended. An empty position becomes "^^^^S1^SC" for type
			// 1, and "0^4007^1" becomes "0^4007^1^^S1^SC". A position already ending in "^SC" is
			// kept unchanged, so a replayed position is not suffixed twice.
			if (Funcoes.textoVazio(rackposition)) {
				rackposition = String.format("^^^^S%s^SC", tipo_amostra);
			} else {
				if (!rackposition.endsWith("^SC")) {
					rackposition = String.format("%s^^S%s^SC", rackposition, tipo_amostra);
				}
			}

			List<ExameMaterial> exa_listaCurva = new ArrayList<>();
			// verificar curva
			exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

			// Ordinary exams are expanded into their component exams. When only curve exams
			// remain, the parent tube of the first exam is looked up for a query reply, and the
			// expanded curve list is used for alternatives.
			if (exa_lista != null) {
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			} else {
				exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

				if (hostQuery) {
					// bsucar pai e filhos de exames na requisicao
					rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo,
							exa_lista[0].getNomeExame(), mco_codigo);
				}
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo,
						exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
			}

			// verifica alternativo para cada exame da lista
			alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			alternativos = removeVazios(alternativos);
			alternativos = ExamesUtil.removeDuplicados(alternativos);

			// repeticao is set by responseHostQuery for exams from the ready tab, and such repeats
			// get the dilution suffixes.
			if (repeticao) {
				alternativos = verificaDiluicao(alternativos);
			}

			// With curve exams a lone alternative is dropped, so no plain order record is sent.
			// getAlternativosCurva returns the curve tests grouped by tube code and fills
			// examesFilho.
			if (!exa_listaCurva.isEmpty()) {
				if (alternativos != null && alternativos.length == 1) {
					alternativos = null;
				}
				alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo,
						rec_codigo, st, exa_listaCurva, rec_tuboPai, hostQuery, examesFilho);
			}
			Conexao.fecharStatement(st);

			// nome holds the accent-free, truncated name.
			String nome = short_name;
			StringBuilder frame = new StringBuilder();
			frame.append(getHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,
					INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION, "1", hostQuery ? "TSDWN^REPLY" : "TSDWN^BATCH"));

			// The padded filial + requisição identifier goes into the third field of the patient
			// record, the one getPatientRecord calls laboratory_pid.
			StringBuilder patient_id = new StringBuilder();
			patient_id.append(fil_codigo).append(req_codigo);
			String laboratory_pid = null;

			// The age comes back as value and unit. Unit "A" is sent as "Y" and any other unit as
			// is, so {"45","A"} gives "45^Y" and no age gives an empty field.
			String idade[] = evtevex.laboratorio.interfaceamento.util.BDUtil
					.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
			String tipoIdade = "Y";
			if (idade != null && idade.length > 1)
				tipoIdade = idade[1].equals("A") ? "Y" : idade[1];

			String t = getPatientRecord(1, "",
					patient_id.toString(), "", "", pac_sexo, "",
					idade != null && idade.length > 0 ? String.format("%s^%s", idade[0], tipoIdade) : "");

			if (!hostQuery) {
				t = "P|1" + '\r';
			}
			frame.append(t);
			
			// The barcode is padded to the configured width, or to 13 characters when the setting
			// is not numeric.
			int tam = 13;

            if (Funcoes.isNumeric(configuracao.getTamanhoDoCodigoBarrasAparelho())) {
                tam = Integer.parseInt(configuracao.getTamanhoDoCodigoBarrasAparelho());
            }
			
			// Sequence numbers start at 1 for the plain order (when it exists) and go up by one
			// for each curve tube.
			int seq = 0;
			if (alternativos != null && alternativos.length > 0) {
				seq++;
				t = getOrderRecord(seq, Funcoes.preencheVazio(codigo.toString(),tam, Funcoes.ESQUERDA), rackposition, alternativos, prioridade, "A",
						tipo_amostra, "O");

				frame.append(t);
			}
			// Each curve tube gets its own order record. The base id is restored before the
			// zero-padded tube key is appended, so "01123456" with key "2" and 3 tube digits gives
			// "01123456002". That id is padded to a fixed 13 characters, not to tam.
			if (alternativosCurva != null && alternativosCurva.size() > 0) {
				String cod = sample_id.toString();
				curva = true;
				String tubo;
				for (String key : alternativosCurva.keySet()) {
					sample_id.setLength(0);
					sample_id.append(cod);

					tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
					seq++;
					t = getOrderRecord(seq, Funcoes.preencheVazio(sample_id.append(tubo).toString(),13, Funcoes.ESQUERDA),
							rackposition, alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]),
							prioridade, "A",
							tipo_amostra, "O");
					frame.append(t);
				}
			}

			// envia comentario
			StringBuilder comment = new StringBuilder("C|1|L|");
			comment.append(short_name).append("^");
			comment.append("^");
			comment.append("^");
			comment.append("^");
			comment.append("|G");
			comment.append('\r');
			t = comment.toString();

			frame.append(t);
			// rodapé
			t = getTermination();

			frame.append(t);

			// The whole message is stored as one string and split by makeFrames into numbered
			// transmission frames. resetUltimoLido restarts reading at the first frame before ENQ
			// asks the instrument for the line.
			tx_list.add(frame.toString());

			tx_list = makeFrames(tx_list);

			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			// From here the instrument's ACK replies drive frame-by-frame sending in the handshake
			// handlers, bounded by the TIME_TX timeout.
			getPortaCOM().write(String.valueOf(ENQ));
			// Both flags are cleared once sending starts, so a later call is not taken as another
			// query reply or repeat.
			hostQuery = false;
			repeticao = false;

			// associar tubo filho ao tubo pai;
			InfoExameRequisicao infoExame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo,
					pac_nome, pac_idade, pac_sexo, data, hora, pac_exames);

			infoExame.setInterface(int_codigo);
			infoExame.setTuboPai(rec_tuboPai);
			infoExame.setExamesFilho(StringUtil.implode(examesFilho, " "));
			infoExame.setCurva(curva);

			examesEnviados.add(infoExame);

			return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
		} catch (Exception e) {
			// On failure the pending SQL is rolled back and the query and repeat flags are cleared,
			// so the next request starts clean.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			hostQuery = false;
			repeticao = false;
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}

			return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
		}
	}

	/**
	 * Closes a finished outgoing transmission. It updates status for every queued request, stops
	 * the timer, sends EOT, clears busy and the saved query codes so tratarEndOfTX will not replay
	 * them, and fires UI events by ultima_acao. ultima_acao must be non-null, or equals throws.
	 */
	@Override
	protected void encerrarTransmissao() throws Exception {
		while (!examesEnviados.isEmpty()) {
			encerrarTransmissao(examesEnviados.remove(0));
		}

		interromperTimer();
		getPortaCOM().write(String.valueOf(EOT));
		busy = false;
		host_fil_codigo_tmp = null;
		host_req_codigo_tmp = null;
		host_rec_codigo_tmp = null;
		// The patient-sent event must fire before limpaDadosRequisicao, because that method nulls
		// the fields the event reads. Action "N" refreshes table 0 and "A" refreshes table 2.
		if (ultima_acao.equals("N"))
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
		limpaDadosRequisicao();
		if (ultima_acao.equals("N"))
			fireAtualizarTabela(0);
		else if (ultima_acao.equals("A"))
			fireAtualizarTabela(2);
		setIdle();
	}

	/**
	 * Writes the new status of each exam in the request. Status 0 or 1 becomes 1, and 2 or higher
	 * becomes 3. For a curve sent from a child tube, each child row is updated, and the parent
	 * exam only when its whole group is still pending. Otherwise the exam and all its children are
	 * updated together.
	 */
	@Override
	protected void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception {
		Statement st = Conexao.getStatement();

		if (infoExame != null) {
			String exames[] = infoExame.getExames().split(" ");

			String fil_codigo = infoExame.getFilial();
			String int_codigo = infoExame.getInterface();
			String req_codigo = infoExame.getCodigo();
			String mco_codigo = infoExame.getMaterial();
			String rec_tuboPai = infoExame.getTuboPai();
			String rec_codigo = infoExame.getRecipiente();
			boolean curva = infoExame.isCurva();

			for (int i = 0; i < exames.length; i++) {
				String examesFilho[] = infoExame.getExamesFilho().split(" ");

				if (!Funcoes.textoVazio(rec_tuboPai) && curva && examesFilho != null && examesFilho.length > 0) {
					for (String exame : examesFilho) {
						int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
								rec_tuboPai, exame, mco_codigo);
						BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame,
								mco_codigo, rec_tuboPai, (situacao < 2 ? 1 : 3));
					}
					int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
							rec_codigo);
					if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
							rec_tuboPai)) {
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null,
								(situacao < 2 ? 1 : 3));
					}
				} else {

					if (examesFilho != null && examesFilho.length > 0) {
						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
								rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
								(situacao < 2 ? 1 : 3));
						BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
								rec_codigo, (situacao < 2 ? 1 : 3));
					} else {
						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
								rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
								(situacao < 2 ? 1 : 3));
					}
				}

			}

			// All status updates are committed together before the success message is fired.
			// Action "C" reports exams as removed, any other action as sent.
			Conexao.arquivaSQL();
			String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
			fireMensagemEnviada(new StringBuilder("Exame(s) ").append(acao).append(" com sucesso para ").append(pac_nome)
					.toString(), 0, 10000);
		} else
			fireMensagemEnviada(
					new StringBuilder("Nenhum exame localizado para encerrar para ").append(pac_nome).toString(),
					0, 10000);
		Conexao.fecharStatement(st);

		// For action "N" the patient-sent event uses this entry's data and not the instance
		// fields.
		if (ultima_acao.equals("N"))
			firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(), infoExame.getIdade(),
					infoExame.getData(), infoExame.getHora(), infoExame.getExames());
	}

	/**
	 * Dispatches one handshake character. EOT, ACK and NAK go to their handlers, and any other
	 * character is reported as unexpected.
	 */
	@Override
	public void handShakeCharReceived(char c) {
		try {
			switch (c) {
			case EOT:
				tratarEndOfTX();
				break;
			case ACK:
				tratarAcknowledge();
				break;
			case NAK:
				tratarNegativeAck();
				break;
			case ENQ:
				busy = true;
				// The instrument's ENQ is handled normally only when nothing is being sent and
				// nothing is queued, or when the receive retries are used up. Otherwise the
				// instrument wins the line: it is acknowledged, the pending frames are dropped and
				// the listener switches to receive. The saved host_*_tmp codes let tratarEndOfTX
				// answer the query again later.
				if (!isTX() && (tx_list.size() <= 0 || rx_counter >= MAX_TENTATIVAS_RX)) {
					rx_counter = 0;
					tratarEnquiry();
				} else {
					getPortaCOM().write(String.valueOf(ACK));
					tx_list.clear();
					setIdle();
					setRX();
					rx_counter = 0;
				}
				break;
			default:
				caracterNaoEsperado();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
			fireMensagemEnviada(
					new StringBuilder("Erro ao estabelecer comunicação com o equipamento: ").append(ex.getMessage())
							.toString(),
					1, 5000);
			if (tx_list.size() > 0)
				limpaDadosRequisicao();
			setIdle();
		}

	}

	/**
	 * NAK matters only while sending. In any other state it is reported as unexpected.
	 */
	@Override
	protected void tratarNegativeAck() throws Exception {
		if (isTX()) {
			verificarNegacao();
		} else if (!isRX()) {
			caracterNaoEsperado();
		} else {
			caracterNaoEsperado();
		}
	}

	@Override
	protected void verificarNegacao() throws Exception {
		if (isTX()) {
			// A frame has already been read, so the refused frame is sent again. Otherwise nothing
			// went out yet and the transmission is aborted.
			if (tx_list.getUltimoLido() >= 0) {
				retransmitirRecusado();
			} else {
				abortarTransmissao();
			}
		} else if (isRX()) {
			caracterNaoEsperado();
		}
	}

	/**
	 * Gives up the current transmission. It clears the request, pauses for TIME_TX_ABORTADO, sends
	 * EOT and warns the user. busy stays set, which tratarEndOfTX checks before replaying a saved
	 * query answer.
	 */
	@Override
	protected void abortarTransmissao() throws Exception {
		busy = true;
		limpaDadosRequisicao();
		setPausa(TIME_TX_ABORTADO);
		getPortaCOM().write(String.valueOf(EOT));
		fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
	}

	@Override
	protected void limpaDadosRequisicao() {
		// rx_list is kept while a middle frame is pending, so the rest of the message can still be
		// joined to it in parse.
		if (!middleFrame) {
			rx_list.clear();
		}
		tx_list.clear();
		fil_codigo = null;
		req_codigo = null;
		mco_codigo = null;
		rec_codigo = null;
		pac_nome = null;
		pac_sexo = null;
		req_idade = null;
		req_data = null;
		req_hora = null;
	}

	/**
	 * For repeats, the test string of exam "148" becomes "148^100" and that of "253" becomes
	 * "253^Dec". The array is changed in place and returned.
	 */
	private ExameMaterial[] verificaDiluicao(ExameMaterial[] alternativos) {
		for (int i = 0; i < alternativos.length; i++) {
			if (alternativos[i].getNomeExame().equalsIgnoreCase("148")) {
				alternativos[i].setString("148^100");
			} else if (alternativos[i].getNomeExame().equalsIgnoreCase("253")) {
				alternativos[i].setString("253^Dec");
			}
		}
		return alternativos;
	}

	/**
	 * Returns a new array without null entries or entries with a blank exam name, keeping the
	 * order. A null array makes the loop throw.
	 */
	private ExameMaterial[] removeVazios(ExameMaterial[] alternativos) {
		ArrayList<ExameMaterial> exames = new ArrayList<>();

		for (ExameMaterial exameMaterial : alternativos) {
			if (exameMaterial != null && !Funcoes.textoVazio(exameMaterial.getNomeExame())) {
				exames.add(exameMaterial);
			}
		}
		return exames.toArray(new ExameMaterial[exames.size()]);
	}

	/**
	 * Parses one framed message, joining it with an earlier frame when that frame ended in the
	 * middle-frame end. Complete text is split into records and fed to a new RecordParser. It
	 * returns "" on success or a message starting with "Erro" on failure.
	 */
	@Override
	public String parse(String message) {
		try {

			String checksum = null;
			String termination = null;

			int stx_index = message.indexOf(getMsgStart());

			// A message without the start marker, or of 5 characters or fewer, is rejected before
			// any substring can go out of range.
			if (stx_index < 0 || message.length() <= 5) {
				return "Erro no bloco enviado pelo equipamento";
			}

			if (stx_index > 0)
				message = message.substring(stx_index);
			else if (stx_index < 0) {
				return "Erro no bloco enviado pelo equipamento";
			}

			// Removes STX and the frame digit in front and the last two characters at the end. The
			// last two remaining characters are the checksum and the one before them is the
			// terminator. The text passed to checkCRC keeps that terminator.
			message = message.substring(2, message.length() - 2);
			checksum = message.substring(message.length() - 2);
			termination = message.substring(message.length() - 3, message.length() - 2);
			message = message.substring(0, message.length() - 2);

			if (!checkCRC(message, checksum)) {
				return "Erro ao receber bloco de dados: CRC incompatível!";
			}

			// junta a continuação do frame anterior
			if (middleFrame && rx_list.getUltimoInserido() <= rx_list.size() && rx_list.getUltimoInserido() > -1
					&& rx_list.size() > 0) {
				String last = rx_list.get(rx_list.getUltimoInserido());
				int pos = last.length() - 1;
				if (last.length() >= 1)
					pos = last.length();
				message = last.substring(0, pos) + message;
				rx_list.remove((rx_list.getUltimoInserido()));
				middleFrame = false;
			}

			// Se ultimo caracter da mensagem for um ETB a mensagem está
			// incompleta
			// aguardando os demais dados
			if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
				rx_list.add(message.substring(0, message.length() - 1));
				middleFrame = true;
				return "";
			}

			rx_list.add(message);

			// Everything left in rx_list is joined in order and the list is emptied.
			StringBuilder buffer = new StringBuilder();
			while (!rx_list.isEmpty()) {
				buffer.append(rx_list.remove(0));
			}

			ArrayList<String> lista = new ArrayList<>();

			// Records end with CR. Pieces of one character or less are skipped, such as the lone
			// ETX after the last CR. Text without any CR yields no records.
			if (buffer.toString().contains(String.valueOf('\r'))) {
				String[] tmp = buffer.toString().split(String.format("[%s]", '\r'));
				for (String s : tmp) {
					if (s.length() > 1) {
						lista.add(s);
					}
				}

			}

			// Each complete message gets a fresh RecordParser, which is also installed in the
			// superclass.
			RecordParser record = new RecordParser();
			record.setInterfaceASTMListener(this);

			super.setASTMRecordParser(record);

			while (!lista.isEmpty()) {
				// Records are handled in order. A Q record reaches responderRequest, which queues
				// the tube for the reply.
				parseRecord(lista.remove(0), record);
			}

			// One commit covers all the records of the message, and a table refresh is then
			// scheduled after TIME_TO_REFRESH.
			Conexao.arquivaSQL();

			RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);

			return "";
		} catch (Exception ex) {

			fireExcecaoEncontrada("Erro ao executar parse da mensagen " + ex.getMessage());
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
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

	/**
	 * Batch version of parse, run on ThreadRecebimento. Each frame is handled in its own try, so a
	 * bad frame does not stop the rest. Partial frames wait in the local buffer_rx, but
	 * middleFrame is the shared field that parse also uses.
	 */
	public String parseRes(List<String> messages) {
		ArrayList<String> buffer_rx = new ArrayList<>();
		for (String message : messages) {
			contador++;
			try {

				String checksum = null;
				String termination = null;

				int stx_index = message.indexOf(getMsgStart());

				// Frames without STX, of 5 characters or fewer, or failing the checksum are
				// skipped without any report.
				if (stx_index >= 0 && message.length() > 5) {
					if (stx_index > 0)
						message = message.substring(stx_index);
					else if (stx_index < 0) {
						continue;
					}

					message = message.substring(2, message.length() - 2);
					checksum = message.substring(message.length() - 2);
					termination = message.substring(message.length() - 3, message.length() - 2);
					message = message.substring(0, message.length() - 2);

					if (checkCRC(message, checksum)) {
						// junta a continuação do frame anterior
						if (middleFrame && buffer_rx.size() > 0) {
							String last = buffer_rx.get(buffer_rx.size() - 1);
							int pos = last.length() - 1;
							if (last.length() >= 1)
								pos = last.length();
							message = last.substring(0, pos) + message;
							buffer_rx.remove(buffer_rx.size() - 1);
							middleFrame = false;
						}

						// Se ultimo caracter da mensagem for um ETB a mensagem está
						// incompleta
						// aguardando os demais dados
						if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
							buffer_rx.add(message.substring(0, message.length() - 1));
							middleFrame = true;
							continue;
						} else {

							// The completed text goes through rx_list, so anything parse left
							// there is drained and parsed along with it.
							rx_list.add(message);

							StringBuilder buffer = new StringBuilder();
							while (!rx_list.isEmpty()) {
								buffer.append(rx_list.remove(0));
							}

							ArrayList<String> lista = new ArrayList<>();

							if (buffer.toString().contains(String.valueOf('\r'))) {
								String[] tmp = buffer.toString().split(String.format("[%s]", '\r'));
								for (String s : tmp) {
									if (s.length() > 1) {
										lista.add(s);
									}
								}

							}

							RecordParser record = new RecordParser();
							record.setInterfaceASTMListener(this);

							super.setASTMRecordParser(record);

							while (!lista.isEmpty()) {
								parseRecord(lista.remove(0), record);
							}

							Conexao.arquivaSQL();

							RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);

						}
					}

				}

			} catch (Exception ex) {

				fireExcecaoEncontrada("Erro ao executar parse da mensagen " + ex.getMessage());
				ex.printStackTrace();
				ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
						"AbstractASTMInterfaceamento: parse");
				interromperTimer();
				setIdle();
				try {
					Conexao.anulaSQL();
					fireExcecaoEncontrada("Erro ao analisar dados recebidos do equipamento.");
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
							"AbstractASTMInterfaceamento: exceção SQL em parse");
				}
			}
		}

		System.out.println("mensagens recebidas: " + contador);
		// Always returns "". ThreadRecebimento still passes that empty string to
		// fireMensagemEnviada, because it is not null.
		return "";
	}

	/**
	 * Synchronized on the listener, so records from parse and from the receiving thread's parseRes
	 * are handled one at a time.
	 */
	synchronized protected void parseRecord(String s, RecordParser record) throws Exception {
		record.recordFound(s);
	}

	/**
	 * Builds an O record. Tests are written as "^^^code^" and joined with "\^^^", so codes 418 and
	 * 1 give "^^^418^\^^^1^". The current moment from ASTMStandard is the request time, and
	 * priority, action, sample type and report type fill their fixed positions.
	 */
	@Override
	protected String getOrderRecord(int order_sequence, String sample_id, String sample_id_type,
			ExameMaterial[] test_item_numbers, String priority, String action_code, String sample_type,
			String report_type) {
		StringBuilder record = new StringBuilder("O|");
		record.append(order_sequence).append("|");

		record.append(sample_id == null ? "" : sample_id).append("|");

		record.append(sample_id_type == null ? "" : sample_id_type).append("|");

		// Only the first element must be non-null. Later null or blank entries are skipped. A null
		// array, as enviarRequisicaoSemExame passes, leaves the test field empty.
		if (test_item_numbers != null && test_item_numbers[0] != null) {
			record.append("^^^");
			record.append(test_item_numbers[0].getNomeExame()).append("^");

			for (int i = 1; i < test_item_numbers.length; i++) {
				if (test_item_numbers[i] != null && !Funcoes.textoVazio(test_item_numbers[i].getNomeExame())) {
					record.append("\\^^^");
					record.append(test_item_numbers[i].getNomeExame()).append("^");
				}
			}
		}
		record.append("|");

		record.append(priority == null ? "" : priority).append("|");

		// data de requisição
		record.append("|").append(ASTMStandard.getCurrentMoment()).append("|");
		record.append("|"); // data de colheita

		record.append("|");
		record.append("|");

		record.append(action_code == null ? "" : action_code).append("|");

		record.append("|||");

		record.append(sample_type == null ? "" : sample_type).append("|");

		record.append("|||||||||");

		record.append(report_type == null ? "" : report_type);

		record.append('\r');
		return record.toString();
	}

	/**
	 * Builds a P record. With id "01123456", sex "M" and age "45^Y" in the calls made here, it
	 * gives "P|1||01123456|||||M||||||45^Y" followed by CR. Unlike the other fields, idade gets no
	 * null check.
	 */
	private String getPatientRecord(int patient_sequence, String patient_id, String laboratory_pid, String pac_nome,
			String pac_sobrenome, String pac_sexo, String pac_nascimento, String idade) {
		StringBuilder record = new StringBuilder("P|");
		record.append(patient_sequence).append("|");

		record.append(patient_id == null ? "" : patient_id).append("|");

		record.append(laboratory_pid == null ? "" : laboratory_pid).append("|");

		record.append("|");

		record.append(pac_sobrenome == null ? "" : pac_sobrenome).append("|");

		record.append("|");

		record.append(pac_nascimento == null ? "" : pac_nascimento).append("|");

		record.append(pac_sexo == null ? "" : pac_sexo).append("|");

		record.append("|||||");
		record.append(idade);

		record.append('\r');
		return record.toString();
	}

	/**
	 * Manual test menu. The chosen option simulates a host query, feeds one handshake character to
	 * handShakeCharReceived, or parses sample result frames.
	 */
	@Override
	public void teste() {
		StringBuilder msg = new StringBuilder();
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE, null,
				new String[] { "Query", "ACK", "Resultado", "EOT", "NAK", "ENQ" }, null);
		if (op == 0) {
			query();
		} else if (op == 1) {
			handShakeCharReceived(ACK);
		} else if (op == 2) {
			resultado();
		} else if (op == 3) {
			handShakeCharReceived(EOT);
		} else if (op == 4) {
			handShakeCharReceived(NAK);
		} else if (op == 5) {
			handShakeCharReceived(ENQ);
		}

		msg.append("[STX]1H|\\^&|||H7600^1|||||jalis|TSREQ^REAL|P|1[CR]");
		msg.append("Q|1|^^[SP]010000307004^0^50001^001^^S1^SC^R2||ALL||||||||O[CR]");
		msg.append("L|1|N[CR][ETX]0F[LINE]");

		msg.setLength(0);
		msg.append("[STX]1H|\\^&|||cobas6000^1|||||host|TSREQ^REAL|P|1[CR]");
		msg.append("Q|1|^^[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]012152166164^0^4007^1^^S1^SC||ALL||||||||A[CR]");
		msg.append("L|1|N[CR][ETX]11[LINE]");
	}

	/**
	 * Builds a sample query with bracketed placeholders, has equipamento.arruma turn it into wire
	 * form, and parses it as if the instrument had sent it.
	 */
	private void query() {
		StringBuilder msg = new StringBuilder();

		msg.append("[STX]1H|\\^&|||H7600^1|||||jalis|TSREQ^REAL|P|1[CR]");
		msg.append("Q|1|^^[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]2182745^0^4020^1^^S2^SC||ALL||||||||");
		msg.append("L|1|N[CR][ETX]0F[LINE]");

		String recebido = equipamento.arruma(msg.toString());

		String retorno = parse(recebido);
	}

	/**
	 * Applies the same middle/final frame batching as dataChanged's result branch to a single
	 * message.
	 */
	private void parseTeste(String message) {
		if (message.indexOf(getMiddleFrameEnd()) > -1) {
			mensagens.add(message);
		} else if (message.indexOf(getFinalFrameEnd()) > -1) {
			mensagens.add(message);

			ArrayList<List<String>> lista = new ArrayList<>();
			List<String> msgs = new ArrayList<>();

			for (int i = 0; i < mensagens.size(); i++) {
				msgs.add(mensagens.get(i));
			}

			lista.add(msgs);

			addListaRecebimento(lista);
			restartThreadRecebimento();
			mensagens.clear();
		}
	}

	private void resultado() {
		teste2(new StringBuilder());
	}

	/**
	 * Writes a sample result transmission to the port in small pieces, each converted by
	 * equipamento.arruma.
	 */
	private void teste3(StringBuilder b) throws IOException {
		getPortaCOM().write(equipamento.arruma((
				"[STX]1H|\\^&|||cobas6000^1|||||JALIS|RSUPL^REAL|P|1[CR]P|1|||||||U||||||^[CR]O|1|[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]012156408164|0^5054^3^^S")));

		getPortaCOM().write(equipamento.arruma(
				("1^SC|^^^418^\\^^^")));
		getPortaCOM().write(equipamento.arruma("1^|R||||||N||||1"));
		getPortaCOM().write(equipamento.arruma(
				("|||||||2")));
		getPortaCOM().write(equipamento.arruma(
				(	"0170127165915|||F[CR]C|1|I|")));
		getPortaCOM().write(equipamento.arruma(
				(	"^^^^|G[CR]R|1|^^^41")));
		getPortaCOM().write(equipamento.arruma(
				(	"8/|24.6|mg/dL||N")));
		getPortaCOM().write(equipamento.arruma(
				(	"||F||labmed|||P1")));
		getPortaCOM().write(equipamento.arruma(
				(	"[CR]C|1|I|0|I[CR]R|2|^")));
		getPortaCOM().write(equipamento.arruma(
				(	"^^1//not")));
		getPortaCOM().write(equipamento.arruma(
				"|1[ETB]B7[LINE]"));
		getPortaCOM().write(equipamento.arruma(
				("[STX]2.90|uIU/mL||N||F||labmed|||E12[CR]C|1|I|0|I[CR]L|1|N[CR][ETX]50[LINE]")));
		
    }

	/**
	 * Joins several sample result transmissions into one string and parses it. The set includes
	 * transmissions split into two frames with the middle-frame end, which exercises joining
	 * frames.
	 */
	private void teste2(StringBuilder b) {

		b.append(equipamento.arruma(
				"[STX]1H|\\^&|||cobas6000^1|||||JALIS|RSUPL^REAL|P|1[CR]P|1|||||||U||||||^[CR]O|1|[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]10000005404|0^5077^" +
				"2^^S1^SC|^^^1^\\^^^20"));
		b.append(equipamento.arruma("1^|R||||||N||||1|||||||201701271"));
		b.append(equipamento.arruma(
				"21615|||F[CR]C|1|I|"));
		b.append(equipamento.arruma(
				"^^^^|G[CR]R|1|^^^21/100"));
		b.append(equipamento.arruma(
				"/not|-1^0.057|uIU/m"));
		b.append(equipamento.arruma(
				"L||N||F|"));
		b.append(equipamento.arruma(
				"|labmed|||E22[CR]C|"));
		b.append(equipamento.arruma(
				"1|I|0|I[CR]R|2|^^^201[ETB]5C[LINE]"));
		
		b.append(equipamento.arruma("[STX]2//not|2.23|ng/dL||N||F||labmed|||E22[CR]C|1|I|0|I[CR]L|1|N[CR][ETX]63[LINE]"));
		// Results 2
		
		b.append(equipamento.arruma("[STX]1H|\\^&|||cobas6000^1|||||JALIS|RSUPL^BATCH|P|1[CR]P|1|||||||U||||||^[CR]O|1|[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]10000004904|0^5080^5^^S1^SC|^^^1^|R|||"));
		b.append(equipamento.arruma("|||N||||1|||||||"));
		b.append(equipamento.arruma("20170127"));
		b.append(equipamento.arruma("123745||"));
		b.append(equipamento.arruma("|F[CR]C|1|I|^^^^|G[CR]"));
		b.append(equipamento.arruma("R|1|^^^21/100|1^0."));
		b.append(equipamento.arruma("009|uIU/mL||LL||"));
		b.append(equipamento.arruma("F||labmed|||E12[CR]"));
		b.append(equipamento.arruma("C|1|I|27"));
		b.append(equipamento.arruma("|I[CR]L|1|N[CR][ETX]4C[LINE]"));
		// Results 3
		b.append(equipamento.arruma("[STX]1H|\\^&|||cobas6000^1|||||JALIS|RSUPL^BATCH|P|1[CR]P|1|||||||U||||||^[CR]O|1|[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]10000004304|0^5080^5^^S1^SC|^^^1^|R|||"));
		b.append(equipamento.arruma("|||N||||1|||||||"));
		b.append(equipamento.arruma("20170127"));
		b.append(equipamento.arruma("123745||"));
		b.append(equipamento.arruma("|F[CR]C|1|I|^^^^|G[CR]"));
		b.append(equipamento.arruma("R|1|^^^21/100|0."));
		b.append(equipamento.arruma("053|uIU/mL||LL||"));
		b.append(equipamento.arruma("F||labmed|||E12[CR]"));
		b.append(equipamento.arruma("C|1|I|27"));
		b.append(equipamento.arruma("|I[CR]L|1|N[CR][ETX]4C[LINE]"));
		// Results 4
		b.append(equipamento.arruma("[STX]1H|\\^&|||cobas6000^1|||||JALIS|RSUPL^REAL|P|1[CR]P|1|||||||U||||||^[CR]O|1|[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]10000004204|0^5077^" +
				"3^^S1^SC|^^^67^\\^^^1"));
		b.append(equipamento.arruma("^|R|||||"));
		b.append(equipamento.arruma("|N||||1|"));
		b.append(equipamento.arruma("||||||2017012712"));
		b.append(equipamento.arruma("1615|||F[CR]C|1|I|^"));
		b.append(equipamento.arruma("^^^|G[CR]R|1|^^^21"));
		b.append(equipamento.arruma("/100/not|0^159.3|ng/mL"));
		b.append(equipamento.arruma("||N||F||"));
		b.append(equipamento.arruma("labmed||"));
		b.append(equipamento.arruma("|E22[CR]C|1"));
		b.append(equipamento.arruma("|I|0|I[CR]R"));
		b.append(equipamento.arruma("|2|^^^1//n[ETB]9C[LINE]"));
		b.append(equipamento.arruma("[STX]2ot|1.36|uIU/mL||N||F||labmed|||E22[CR]C|1|I|0|I[CR]L|1|N[CR][ETX]E1[LINE]"));
		parse(b.toString());
	}

	/**
	 * Appends part of a sample result message to b.
	 */
	private void teste1(StringBuilder b) throws IOException {
		b.append("[STX]1H|\\^&|||cobas6000^1|||||JALIS|RSUPL^BATCH|P|1[CR]");
		b.append("P|1|||||||U||||||^[CR]");
		b.append("O|1|[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]012153865164|0^5065^5^^");
		b.append("S1^SC|^^^67^\\^^^");
		b.append("201^\\^^^1^\\^^^120^\\^^^14^|R|||||");
		b.append("|N||||1|||||||20");
		b.append("170125150556|||F");
		b.append("[CR]");
		b.append("C|1|I|^^^^|G[CR]");
		b.append("R|");
	}

	/**
	 * Answers the current host query. It finds the queried tube's exams in the not-sent tab, then
	 * in the pending tab, then in the ready tab, and sends an order for them. When no tab has the
	 * tube, it sends an order without tests. The queried codes come from enviaProximaAmostra.
	 */
	@Override
	public void responseHostQuery() {
		try {

			String sampleId = host_fil_codigo + host_req_codigo + host_rec_codigo;

			String fil_codigo = host_fil_codigo;
			String req_codigo = host_req_codigo;
			String rec_codigo = host_rec_codigo;

			// Saved so tratarEndOfTX can answer this query again if the instrument interrupts the
			// reply.
			host_fil_codigo_tmp = fil_codigo;
			host_req_codigo_tmp = req_codigo;
			host_rec_codigo_tmp = rec_codigo;

			String rack = rackpos;
			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			StringBuilder pac_exames = new StringBuilder("");
			String acao = "A";

			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);

			// Not-sent tab (tab 0): the exam of the matching row is used.
			if (req != null) {
				pac_exames.append((String) req[aba.getColIndice("Exame")]);
			}

			String situacao = null;

			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);

				// Pending tab (tab 1): the first row's exam and then the exams of every matching
				// row are added, so the first one can appear twice until duplicates are removed in
				// enviarRequisicao.
				if (Funcoes.textoVazio(pac_exames.toString()) && req != null && aba != null) {
					pac_exames.append((String) req[aba.getColIndice("Exame")]);
				}

				if (req != null) {
					pac_exames.append(" ");
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);

					for (Object[] r : reqs) {
						pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
					}
				}
			}
			

			// Ready tab (tab 2): repeticao is set and only rows with Sit from 3 to 6 are used. A
			// non-numeric Sit makes parseInt throw, and the catch at the end ends the method. The
			// tab's zero-padded tube is treated as the parent tube unless it equals the queried
			// tube.
			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
				
				
				if (req != null) {
					aba = equipamento.getTab(2);

					if (req != null) {
						pac_exames.append(" ");
						repeticao = true;

						String tuboPai = Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")],
								ParametrosGerais.getDigitosTuboTubo());
						List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

						for (Object[] r : reqs) {
							if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2
									&& Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7) {

								situacao = (String) r[aba.getColIndice("Sit")];

								String exame = (String) r[aba.getColIndice("Exame")];
								String material = (String) req[aba.getColIndice("Cód. Mat.")];
								int_codigo = (String) req[aba.getColIndice("Interface")];

								// When the whole group is marked repeated, the exam itself is
								// sent. Otherwise only the child exams whose zero-padded child
								// tube equals the queried tube and whose status is 3 to 6 are
								// sent.
								if (BDUtil.isGrupoInteiroRepetido(fil_codigo, int_codigo, req_codigo, exame, material,
										tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai)) {
									pac_exames.append(exame).append(" ");
									acao = "A";
								} else {
									BDExame filhos[] = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo,
											exame, material, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai);

									if (filhos != null) {
										for (BDExame exame2 : filhos) {
											if (Funcoes.preencheZero(exame2.getRecipienteFilho(),
													ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo)
													&& exame2.getSituacao() > 2 && exame2.getSituacao() < 7) {
												pac_exames.append(exame2.getExame()).append(" ");
												acao = "A";
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// The live codes are cleared before sending, while the _tmp copies keep them for a
			// possible replay.
			host_fil_codigo = null;
			host_req_codigo = null;
			host_rec_codigo = null;

			if (req != null) {
				String req_codigoapoio = null;

				// With a supporting code, the row's Código (or Multiguia when guides are grouped)
				// is cut by digit counts into filial and requisição, and Tubo is zero-padded. With
				// 2 and 6 digits, "01123456" gives "01" and "123456".
				if (req[aba.getColIndice("Cod. Apoiado")] != null && !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
					String requisicao = (String) req[aba.getColIndice("Código")];
					if (ParametrosGerais.isAgruparGuiasInterface()) {
						requisicao = (String) req[aba.getColIndice("Multiguia")];
					}
					String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
				
					requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
					String tubo = (String) req[aba.getColIndice("Tubo")];
					tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());

					if (req[aba.getColIndice("Cod. Apoiado")] != null && !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
						req_codigoapoio = (String) req[aba.getColIndice("Cod. Apoiado")];
					}

					fil_codigo = filial;
					req_codigo = requisicao;
					rec_codigo = tubo;
				}

				// A column the tab does not have (index below 0) gives null and not an exception.
				// pac_idade and prioridade stay null, and enviarRequisicao computes the priority
				// from the rack anyway.
				pac_nome = (String) (aba.getColIndice("Paciente") >= 0 ? req[aba.getColIndice("Paciente")] : null);
				pac_sexo = (String) (aba.getColIndice("S") >= 0 ? req[aba.getColIndice("S")] : null);
				data = (String) (aba.getColIndice("Data") >= 0 ? req[aba.getColIndice("Data")] : null);
				hora = (String) (aba.getColIndice("Hora") >= 0 ? req[aba.getColIndice("Hora")] : null);
				int_codigo = (String) (aba.getColIndice("Interface") >= 0 ? req[aba.getColIndice("Interface")] : null);
				mco_codigo = (String) (aba.getColIndice("Cód. Mat.") >= 0 ? req[aba.getColIndice("Cód. Mat.")] : null);
				String codigoApoiado = (String) (aba.getColIndice("Cod. Apoiado") >= 0 ? req[aba
						.getColIndice("Cod. Apoiado")] : null);

				if (!Funcoes.textoVazio(req_codigoapoio)) {
					HashMap<String, String> map = new HashMap<>();
					map.put("codigoApoiado", req_codigoapoio);

					// When the scanned barcode differs from the stored supporting code, the
					// barcode is sent as codigoApoiado, so the order names the tube the instrument
					// actually read.
					if (!sampleId.equalsIgnoreCase(req_codigoapoio)) {
						map.put("codigoApoiado", sampleId);// sobrepõe o apoiado colocando o código de barras como código
															// dominante
					}

					this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo,
							int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, map);
				} else {
					this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo,
							int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao, null);

				}

			} else {

				// No tab has the tube, so an order with no tests is sent and the instrument still
				// gets a reply.
				enviarRequisicaoSemExame(fil_codigo, req_codigo, sampleId, rack);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Cobas C311: Host Query Response");
		}
	}

	/**
	 * Sends a reply with no tests for a tube that was not found or has nothing to run. The frames
	 * are a header, an empty patient record, an order without tests, an empty comment and an
	 * "L|1|I" terminator built here. The user is then warned. rackValues must be non-null.
	 */
	protected void enviarRequisicaoSemExame(String fil_codigo, String req_codigo, String id, String rack) {
		try {
			if (tx_list == null) {
				tx_list = new MemoryList<>();
			}

			StringBuilder frame = new StringBuilder();

			if (rx_list == null) {
				rx_list = new MemoryList<>();
			}

			int tam = 13;

            if (Funcoes.isNumeric(configuracao.getTamanhoDoCodigoBarrasAparelho())) {
                tam = Integer.parseInt(configuracao.getTamanhoDoCodigoBarrasAparelho());
            }

			String prioridade = ("R");

			// Same priority rule as enviarRequisicao: rack numbers 4001 to 4080 give "S", and
			// anything else gives "R".
			if (!Funcoes.textoVazio(rack)) {
				String[] rackPos = rack.split("\\^");
				if (rackPos != null && rackPos.length > 2 && Funcoes.isNumeric(rackPos[1])) {
					int rackNumber = Integer.parseInt(rackPos[1]);
					if (rackNumber >= 4001 && rackNumber <= 4080) {
						prioridade = ("S");
					}
				}
			}

			String tipoAmostra = "1";

			// rack^S3^RBT1^HD
			String[] values = this.rackValues.split("\\^");

			// rackValues "^S3^SC" splits into "", "S3" and "SC", which gives sample type "3".
			// "^S1^SC", or an empty value with a single field, keeps the default "1".
			if (values != null && values.length > 2 && !values[1].equalsIgnoreCase("S1")) {
				tipoAmostra = values[1].substring(1);
			}

			frame.append(getHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,
					INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION, "1", "TSDWN^REPLY"));
			frame.append(getPatientRecord(1, "", "", "", "", "", "", ""));

			int seq = 0;

			seq++;
			// The rack position and rackValues are joined with a caret, so "0^4007^1" and "^S1^SC"
			// give "0^4007^1^^S1^SC". That is the same form enviarRequisicao builds.
			String t = getOrderRecord(seq, Funcoes.preencheVazio(id, tam, Funcoes.ESQUERDA),
					rack + "^" + this.rackValues, null,
					prioridade, "A", tipoAmostra, "O");
			frame.append(t);

			StringBuilder comment = new StringBuilder("C|1|L|");
			comment.append("^");
			comment.append("^");
			comment.append("^");
			comment.append("^");
			comment.append("|G");
			comment.append('\r');
			t = comment.toString();

			frame.append(t);

			frame.append("L|1|" + 'I').append('\r');

			tx_list.clear();
			tx_list.add(frame.toString());
			// makeFrames splits the single stored string into frames, and reading is reset to the
			// first frame before ENQ is sent.
			if (tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o rodapé de envio");
			}

			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();

			setTX(TIME_TX);
			tx_counter = 0;

			getPortaCOM().write(String.valueOf(ENQ));

			fireExcecaoEncontrada(String.format(
					"Amostra que foi solicitada  %s %s pelo equipamento não localizada ou já possui exames prontos ou conferidos verifique",
					Funcoes.preencheVazio(id, tam, Funcoes.ESQUERDA), rack + "^" + this.rackValues));

			// The query is answered, so hostQuery is cleared and the next EOT does not trigger
			// another reply.
			hostQuery = false;

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"AbstractASTMInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
		}
	}
	
	/**
	 * Runs after the superclass has handled the end of a transmission and decides what goes out
	 * next. A pending query with no tubes queued gets an empty reply. Otherwise the next queued
	 * tube is taken and answered. When no query is pending, a reply the instrument interrupted is
	 * replayed, provided busy is set and all three saved codes are present.
	 */
	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();

		if (hostQuery && tubos.size() == 0) {
			this.enviarRequisicaoSemExame("", "");
			hostQuery = false;
		}

		if (hostQuery) {
			if (tubos.size() > 0) {

				// enviaProximaAmostra must run first, because it sets host_*_codigo, rackpos and
				// rackValues, which responseHostQuery reads.
				enviaProximaAmostra();
				responseHostQuery();
			}
		} else {
			if (!Funcoes.textoVazio(host_fil_codigo_tmp) && !Funcoes.textoVazio(host_req_codigo_tmp)
					&& !Funcoes.textoVazio(host_rec_codigo_tmp) && busy) {
				host_fil_codigo = host_fil_codigo_tmp;
				host_req_codigo = host_req_codigo_tmp;
				host_rec_codigo = host_rec_codigo_tmp;
				busy = false;
				hostQuery = true;

				responseHostQuery();
			}
		}
	}

	@Override
	protected void enviaProximaAmostra() {
		// Each entry is "sampleId|rackPos|rackValues"; rackValues is absent in the slash form and
		// then taken as empty. The id
		// is cut by digit counts. With 2, 6 and 3 digits, "01123456001" gives "01", "123456" and
		// "001".
		String[] sample = tubos.remove(0).split("[|]");
		String amostra = sample[0];
		// rackpos is read by responseHostQuery as the rack position for the order. hostQuery is
		// set so that enviarRequisicao actually sends. An id shorter than filial + requisição
		// digits makes substring throw.
		rackpos = sample[1];
		rackValues = sample.length > 2 ? sample[2] : "";
		host_fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
		amostra = amostra.substring(ParametrosGerais.getDigitosTuboFilial());
		host_req_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
		host_rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboRequisicao());

		hostQuery = true;
	}

	/**
	 * Called for each query record. It queues the queried tube in tubos as "id|rackPos" or
	 * "id|rackPos|rackValues", and the reply is built later from tratarEndOfTX. A test_id of "A"
	 * is ignored.
	 */
	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id) {
		try {
			if (test_id.equalsIgnoreCase("A")) {
				return;
			}

			String[] instrumentSpecimentID = starting_range.split("/");

			// Slash form with at least 5 parts: the id is part 1, then sequence, rack and
			// position. An id of the wrong length is reported and not queued.
			if (instrumentSpecimentID.length >= 5) {

				String sampleId = instrumentSpecimentID[1].trim();
				String sequence = instrumentSpecimentID[2];
				String rackId = instrumentSpecimentID[3];
				String position = instrumentSpecimentID[4];
				String rackPos = String.format("%s^%s^%s", sequence, rackId, position);

				hostQuery = true;
				if (Funcoes.textoVazio(sampleId)) {
					fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
					return;
				}
				if (sampleId.trim().length() != ParametrosGerais.getDigitosTuboFilial()
						+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
					fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
					return;
				} else {
					tubos.add(String.format("%s|%s", sampleId, rackPos));
				}

			} else {
				// Caret form: "^^ 01123456001^0^4007^1^^S1^SC" gives id "01123456001", rackPos
				// "0^4007^1" and rackValues "^S1^SC". Fewer than 5 parts is reported as an invalid
				// request.
				instrumentSpecimentID = starting_range.split("\\^");
				if (instrumentSpecimentID.length >= 5) {
					String sampleId = instrumentSpecimentID[2].trim();
					String sequence = instrumentSpecimentID[3];
					String rackId = instrumentSpecimentID[4];
					String position = campo(instrumentSpecimentID, 5);
					String rackPos = String.format("%s^%s^%s", sequence, rackId, position);
					String rackValues = String.format("%s^%s^%s", campo(instrumentSpecimentID, 6),
							campo(instrumentSpecimentID, 7), campo(instrumentSpecimentID, 8));
					hostQuery = true;

					int tam = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
					+ ParametrosGerais.getDigitosTuboTubo();

					// Blank or wrong-length ids are reported but still queued, padded to the full
					// length, so the instrument gets a reply without tests and not silence.
					if (Funcoes.textoVazio(sampleId)) {
						fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
						tubos.add(String.format("%s|%s|%s", Funcoes.preencheVazio(sampleId, tam, Funcoes.ESQUERDA), rackPos, rackValues));
						return;
					}
					if (sampleId.trim().length() != tam) {
						fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
						tubos.add(String.format("%s|%s|%s", Funcoes.preencheVazio(sampleId, tam, Funcoes.ESQUERDA), rackPos, rackValues));
						return;
					} else {
						tubos.add(String.format("%s|%s|%s", sampleId, rackPos, rackValues));
					}

				} else {
					fireExcecaoEncontrada(String.format("Solicitação inválida do equipamento %s", starting_range));

					return;
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Cobas C311: Host Query Response");
		}
	}

	/**
	 * Returns the field at index i, or "" when the array is shorter, so short query strings still
	 * produce rack values with three parts.
	 */
	private static String campo(String[] campos, int i) {
		return i < campos.length ? campos[i] : "";
	}

	@Override
	public String getTermination() {
		return super.getTermination();
	}

	// adiciona a lista de recebimento da transmissao para nova thread
	private void addListaRecebimento(ArrayList<List<String>> lista) {
		threadRecebimento.addListaRecebimentos(lista);
		restartThreadRecebimento();
	}

	/**
	 * A running thread that has not finished picks up new batches by itself. A thread that
	 * finished, or was never started, is replaced by a new one that inherits its unprocessed
	 * batches. encerrada is set under the same monitor as adding a batch, so a batch added just as
	 * the old thread stops is carried over.
	 */
	@Override
	protected synchronized void restartThreadRecebimento() {
		if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive()
				&& !threadRecebimento.encerrada) {
			return;
		} else if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.encerrada)) {
			ArrayList<List<String>> lista = threadRecebimento.getListaRecebimento();

			threadRecebimento = new ThreadRecebimento();

			threadRecebimento.addListaRecebimentos(lista);
		}

		if (threadRecebimento != null) {
			threadRecebimento.start();
		}
	}

	/**
	 * Worker that takes batches in FIFO order, parses each with parseRes, reports the result and
	 * pauses 50 ms between batches. It ends and marks itself finished as soon as the list is
	 * empty.
	 */
	class ThreadRecebimento extends Thread {
		private ArrayList<List<String>> listaRecebimento = new ArrayList<>();
		private boolean encerrada = false;

		public ArrayList<List<String>> getListaRecebimento() {
			return listaRecebimento;
		}

		public void addListaRecebimentos(ArrayList<List<String>> msgs) {
			synchronized (InterfaceListener.this) {
				listaRecebimento.addAll(msgs);
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					List<String> m;
					// The empty check and the removal happen under the listener's monitor, the
					// same lock used by addListaRecebimentos and restartThreadRecebimento.
					synchronized (InterfaceListener.this) {
						if (listaRecebimento.isEmpty()) {
							encerrada = true;
							break;
						}
						m = listaRecebimento.remove(0);
					}
					String resultado = parseRes(m);

					if (resultado != null) {
						fireMensagemEnviada(resultado, 0, 10000);
					}
					sleep(50);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
