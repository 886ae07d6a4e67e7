package evtevex.laboratorio.interfaceamento.padroes.hl7;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageParser;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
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
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classe que represeta a estrutura de recepcção e envio de mensagens HL7.<BR>
 * Deve ser estendida para criar classes referentes aos equipamentos que utilizam a mesma estrutura.<BR>
 */
public abstract class InterfaceHl7Listener extends AbstractInterfaceamentoListener {

	/** Objeto que implementa a codificação e decodificação HL7 */
	protected MessageParser messageParser;
	/**
	 * Read by messageAckQ03Recebida to know what an ACK^Q03 refers to.
	 */
	protected Message ultimaMensagemEnviada;
	protected int tentativasEnvio = 0;
	/**
	 * Filled when exams are offered to the instrument. Entries are removed once the situation is
	 * updated.
	 */
	protected Map<String, InfoExameRequisicao> examesEnviadosPorSid;
	/**
	 * Keyed by the received message control id.
	 */
	protected Map<String, InfoExameRequisicao> examesEnviadosPorMid;

	/** Separados de campo das mensagens codificadas */
	protected char fieldSeparator = '|';

	/** Modelo do equipamento na interface */
	protected String modelo = "BS380";
	
	/**
	 * Written into MSH receiving application on every send. The one-argument constructor keeps
	 * this default.
	 */
	protected String receivingApplication = "Mindray";

	/**
	 * Construtor padrão absoluto.
	 * @param modelo Modelo do equipamento na interface.
	 */
	public InterfaceHl7Listener(String modelo) {
		this.modelo = modelo;
		messageParser = new MessageParser();
		examesEnviadosPorSid = new HashMap<String, InfoExameRequisicao>();
		examesEnviadosPorMid = new HashMap<String, InfoExameRequisicao>();
	}
	
	/**
	 * Construtor padrão absoluto.
	 * @param modelo Modelo do equipamento na interface.
	 * @param receivingApplication Nome do equipamento na interface.
	 */
	public InterfaceHl7Listener(String modelo, String receivingApplication) {
		this.modelo = modelo;
		this.receivingApplication = receivingApplication;
		messageParser = new MessageParser();
		examesEnviadosPorSid = new HashMap<String, InfoExameRequisicao>();
		examesEnviadosPorMid = new HashMap<String, InfoExameRequisicao>();
	}

	/**
	 * Método para enviar uma determinada requisição para o equipamento.<BR>
	 * Este método é utilizando na enfileiragem de uma requisição, gravando em banco a situação do exame.<BR>
	 * Certificar-se de que a interface de destino funciona com o status de requisição AG.<BR>
	 */
	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, 
			String rackposition, String prioridade,
			String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo,
			String exames, String acao) {
		// Only action "A" touches the database, and the method always returns null.
		if (acao.equals("A")) {
			Statement st = Conexao.getStatement();
			try {
				for (String exame : exames.split(" ")) {
					int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
					// Situations 0 and 1 become 1, and anything from 2 up becomes 3.
					// messageOruR01Recebida writes results into the repeticao_ columns from
					// situation 3 on.
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null, (situacao < 2 ? 1 : 3));
				}
				// One commit for all exams. Any failure rolls back the whole request, and a failed
				// rollback is ignored.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			} catch (Exception e) {
				// Anula as alterações feitas no BD desta requisição
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
				}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		return null;
	}

	/**
	 * Altera a situação dos exames solicitados no BD para Anl ou Rpt
	 */
	protected void alteraSituacaoParaPendentes(InfoExameRequisicao exameRequisicao) {
		Statement st = Conexao.getStatement();
		try {
			if ((exameRequisicao != null) && (exameRequisicao.getExames() != null)) {
				for (String exame : exameRequisicao.getExames().split(" ")) {
					String fil_codigo = exameRequisicao.getFilial();
					String req_codigo = exameRequisicao.getCodigo();
					String mco_codigo = exameRequisicao.getMaterial();
					String rec_codigo = exameRequisicao.getRecipiente();
					String recTuboPai = exameRequisicao.getTuboPai();
					String int_codigo = exameRequisicao.getInterface();
					System.out.println("int_codigo = " + int_codigo);
					
					if ((recTuboPai != null) && (exameRequisicao.isCurva())) {
						recTuboPai = Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo());
						
						// Os exames dos tubos filhos de um desmembramento curva ficam com o código da interface em branco.
						// Como a regra de desmembramento de requisições curva sempre causa o desmembramento de uma amostra em 1 só,
						// tomamos o código de interface do primeiro.
						int_codigo = getIntCodigo(fil_codigo, req_codigo, recTuboPai, exame, mco_codigo);
						
						int situacao = -1;
						// In a curve split, each child exam gets its situation from its own split
						// record, using the same 0-1 to 1, 2-and-up to 3 mapping.
						for (String exameFilho : exameRequisicao.getExamesFilho().split(" ")) {
							// Seta a situação do exame filho de acordo com a situação obtida
							situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai, exameFilho, mco_codigo);
							BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, exameFilho, mco_codigo, recTuboPai, (situacao < 2 ? 1 : 3));
						}

						situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai);
						// The parent exam is updated only when the whole group of children is
						// pending.
						if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai)) {
							atualizarSituacaoExame(st, fil_codigo, req_codigo, recTuboPai, exame, mco_codigo, int_codigo, null, (situacao < 2 ? 1 : 3));
						}
					} else {
						// The interface code stored with the request takes precedence. It is
						// looked up only when missing.
						if (int_codigo == null) {
							int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);
						}
						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, (situacao < 2 ? 1 : 3));
					}

					// Fired once per exam, each time with the full exam string of the request.
					firePacienteEnviado(
							exameRequisicao.getCodigo(), exameRequisicao.getNome(), 
							exameRequisicao.getSexo(), exameRequisicao.getIdade(), 
							exameRequisicao.getData(), exameRequisicao.getHora(),
							exameRequisicao.getExames()
					);
				}
			}
			// A single commit covers every exam of the request. A null request only commits and
			// refreshes.
			Conexao.arquivaSQL();
			fireAtualizarTabela(0);
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException sQLException) {
			}
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Uma mensagem HL7 sempre termina com FS (caractere 28 do ASCII) CR (caractere 13 do ASCII).<BR>
	 * @return A string de término de uma mensagem HL7.<BR>
	 */
	@Override
	public String getMsgEnd() {
		// FS CR closes the MLLP frame, and removeInputString in dataChanged cuts messages at this
		// string.
		return String.valueOf(((char) 28)) + String.valueOf(((char) 13));
	}

	/**
	 * Uma mensagem HL7 sempre inicia com VT (caractere 11 do ASCII).<BR>
	 * @return A string de início de uma mensagem HL7.<BR>
	 */
	@Override
	public String getMsgStart() {
		// VT opens the MLLP frame.
		return String.valueOf(((char) 11));
	}

	/**
	 * Não utilizado no protocolo HL7
	 */
	@Override
	public void handShakeCharReceived(char c) {
		// Do nothing
	}

	/**
	 * Não utilizado no protocolo HL7
	 */
	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		// Do nothing
	}

	/**
	 * Retorna uma descrição do erro caso tenha ocorrido.<BR>
	 * Retorna null caso contrário.<BR>
	 */
	@Override
	public String parse(String text) {
		try {
			// Only ParseException becomes an error text. Exceptions raised while handling the
			// message propagate to the caller.
			Message message = messageParser.textToMessage(text);
			mensagemRecebida(message);
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
	}

	/**
	 * Evento executado quando a COM recebe algum dado.<BR>
	 * Este método não é executado pelo sistema diretamente.<BR>
	 * É chamado pelo kernel da COM e encaminha os dados para o parse.<BR>
	 */
	@Override
	public synchronized void dataChanged() {
		// Takes one message up to the FS CR terminator. The method calls itself while input
		// remains, so several messages arriving together are handled one by one. A message that
		// fails checkMessage stops this loop.
		String message = getPortaCOM().removeInputString(getMsgEnd());
		if (!Funcoes.textoVazio(message)) {
			// Verifica a coerência da mensagem
			if (messageParser.checkMessage(message)) {
				parse(message);
				if (getPortaCOM().getInputString().length() > 0) {
					dataChanged();
				}
			}
		}
	}

	/**
	 * Recebe um objeto do tipo Message com uma mensage qualquer recebida e efetua o tratamento conforme o tipo de mensagem.<BR>
	 * @param message Mensagem HL7 codificada em um objeto do tipo Message.<BR>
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
			
		default:
			// Deve ser desenvolvido o tratamento para outros tipos de mensagens
			fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
		}
	}

	/**
	 * Envia um objeto do tipo Message para a interface.<BR>
	 * Falhas de comunicação pela COM são exibidas ao usuário.<BR>
	 * @param id Identificador da mensagem.<BR>
	 * @param mensagem Objeto do tipo Message que se deseja codificar e enviar para a interface.<BR>
	 */
	protected void enviaMensagem(String id, Message mensagem) {
		try {
			// Every outgoing message has these header fields overwritten here, so the handlers
			// need not set them. The receiving facility carries modelo.
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setReceivingApplication(receivingApplication);
			mensagem.getMsh().setReceivingFacility(modelo);
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setCharacterSet("ASCII");
			mensagem.setId(id);
			// The message is recorded as last sent and counted before the write, so a failed write
			// still counts and still replaces the previous one.
			ultimaMensagemEnviada = mensagem;
			// Counts every send. Nothing in this class resets it.
			tentativasEnvio++;
			getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}
	
	/**
	 * Envia uma lista de objetos do tipo Message para a interface.<BR>
	 * @param mensagens Lista de objetos do tipo Message que se deseja codificar e enviar para a interface.<BR>
	 */
	protected void enviaMensagens(List<Message> mensagens) {
		// Ids run 1, 2, 3 in list order, independent of any received control id.
		int id = 1;
		for (Message mensagem : mensagens) {
			enviaMensagem(String.valueOf(id), mensagem);
			id++;
		}
	}

	/**
	 * Método para tratamento de mensagens ORU^R01<BR>
	 * Essas mensagens são geradas pelo equipamento conforme seu critério de análise.<BR>
	 * Na maioria das vezes a geração da mensagem é automática, ou seja, o equipamento gera a mensagem e envia para o LIS sem nenhuma requisição específica.<BR>
	 * Neste método é preciso implementar o tratamento para a mensagem em conformidade com os exames e condições do equipamento e LIS.<BR>
	 */
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		// Cria a mensagem que será retornada para a interface
		MessageAckR01 ackR01 = new MessageAckR01();

		// Especificado no cabeçalho qual o tipo de reconhecimento é válido para esta mensagem
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());

		// Como não temos um processamento aqui, definimos os campos da MSA como definitivo e positivo
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		try {
			// Neste ponto deve haver um tratamento mais específico tendo em vista os exames do equipamento e o LIS
			// O exemplo abaixo é para mensagens ORU^R01 assíncronas (geradas automaticamente pelo equipamento sem requisição LIS -> equipamento)
			// Outro tipo possível seria o de mensagens ORU^R01 em resposta a uma ORM^O01 (requisição equipamento -> LIS)

			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			String tuboId = oruR01.getObr().getPlacerOrderNumber();

			// Verifica se a mensagem recebida é válida comparando o tamanho do código de barras e se ele é numérico
			if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
				// Separa o campo tubo_id nos seus devidos comportamentos
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				// Positional split of the barcode. With 2 filial, 6 requisição and 2 tubo digits,
				// "0112345603" gives filial "01", requisição "123456" and tubo "03".
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				// Compatibilidade com a codificação de etiqueta
				DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
				// When the label descriptor recognises the code, its parts replace the positional
				// split, zero-padded to the configured widths.
				if (etiqueta != null) {
					filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
					reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
					recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
				}
				
				// Deve ser estudado qual tipo de tratamento tem que ser efetuado conforme o equipamento e o LIS
				// Em uma codificação ORU^R01 sempre devem ter segmentos OBX
				for (MessageSegmentObx obx : oruR01.getObxList()) {
					String emiAlternativo = String.valueOf(obx.getObservationId());
					// The OBX observation id is used as the exam's alternative code to find the
					// interface and the exam.
					String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
					ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
					if (exame != null) {
						Map<String, Object> dados = new HashMap<String, Object>();
						List<String> flags = new ArrayList<String>();
						
						// Flag de anormalidade do resultado
						if (obx.getAbnormalFlag() != null) {
							flags.add(obx.getAbnormalFlag().toString());
						}
						
						// Verifica a situação pertinente para repetição ou não do exame com o resultado obtido
						int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
						
						String campo = "resultado_quantitativo";
						String resultado = "";
						// Value types other than NUMERIC and STRING still write an empty string
						// into resultado_quantitativo.
						switch (obx.getValueType()) {
						case NUMERIC:
							// From situation 3 on, the value goes to the repetition columns
							// instead of the first result.
							campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
							resultado = obx.getObservationValue();
							resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, reqCodigo);
							// Rounding happens on the dotted value before the decimal point
							// becomes a comma, so 12.345 rounded to 2 places is stored as "12,35".
							resultado = resultado.replace('.', ',');
							break;
							
						case STRING:
							campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
							resultado = obx.getObservationValue();
							break;
							
						default:
							break;
						}
						dados.put(campo, resultado);
						atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
					}
				}
				// One commit covers every OBX of the message. Any exception rolls all of them back
				// and turns the reply into REJECTED with an internal error.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			}
		} catch (Exception e) {
			// Anula as alterações feitas no BD desta requisição
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}

		// Envia a mensagem de resposta para o equipamento
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}

	/**
	 * Método para implementação de mensagem QRY^Q02<BR>
	 * @param qryQ02<BR>
	 */
	public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
		String messageId = qryQ02.getMsh().getMessageControlId();

		// Declaração de mensagens que serão utilizadas na resposta
		MessageQckQ02 qckQ02 = new MessageQckQ02();

		// Define no cabeçalho qual o tipo de reconhecimento da mensagem é válido
		// Como não temos um processamento aqui definimos os campos como definitivo e positivo
		qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		qckQ02.getMsa().setTextMessage("Mensagem aceita");
		qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		qckQ02.getErr().setErrorCode(0);
		qckQ02.getQak().setQueryTag("SR");

		try {
			String tuboId = qryQ02.getQrd().getWhoSubjectFilter();
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			// Verifica se o campo tem um valor em branco, nulo ou se é espaço
			if (tuboId != null && !tuboId.trim().isEmpty() && tuboId != "null" && Funcoes.isNumeric(tuboId) && tuboId.length() == digitosCodigoTubo) {
				// Separa o campo tubo_id nos seus devidos comportamentos
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				// Compatibilidade com a codificação de etiqueta
				DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
				if (etiqueta != null) {
					filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
					reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
					recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
				}
				
				// Obtém a requisição conforme a interface acionada pelo código da barra
				Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
				PanelAbaAbstrata aba = equipamento.getTab(0);
				String exames = "";
				StringBuilder examesFilho = new StringBuilder();
				if (req != null) {
					exames = (String) req[aba.getColIndice("Exame")];
				}
				if (req == null) {		
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					aba = equipamento.getTab(1);
					
					exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, ABA_PENDENTES);
					// Se for encontrado amostras desmembradas em 1 aliquota houve mudanca do tubo pai no resultado na requisicao
					if (Funcoes.textoVazio(exames) && req != null) {
						// No exams for the scanned tube in a found row means a split moved them.
						// The row's own tube is then queried.
						if (!Funcoes.preencheZero((String)req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
							exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, ABA_PENDENTES);
						}
					}
				}
				if (req == null) {		
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
					aba = equipamento.getTab(2);
					exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, ABA_PRONTOS);
					// Se for encontrado amostras desmembradas em 1 aliquota houve mudanca do tubo pai no resultado na requisicao
					if (Funcoes.textoVazio(exames) && req != null) {
						if (!Funcoes.preencheZero((String)req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)) {
							exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, ABA_PRONTOS);
						}
					}

				}
				if (req == null) {
					// Sem dados na requisição
					qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
					enviaMensagem(messageId, qckQ02);
					return;
				}

				String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
				String intCodigo = (String) req[aba.getColIndice("Interface")];
				String pacNome = (String) req[aba.getColIndice("Paciente")];
				String pacIdade = (String) req[aba.getColIndice("Ide")];
				String pacSexo = (String) req[aba.getColIndice("S")];
				String recTuboPai = (String) req[aba.getColIndice("Tubo")];
				String data = TempoUtil.getCurrentDateBr();
				String hora = TempoUtil.getCurrentTime();

				
				// Monta a lista de exames da requisição
				List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
				// An empty exam string still yields one entry with an empty name. A non-numeric
				// material code throws in new Integer, and the outer catch logs it without sending
				// any reply.
				for (String exame : exames.trim().split(" ", 0)) {
					examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
				}

				// Itera para obter os exames solicitados porém verificando a situação de cada um
				Date dataColeta = null;
				List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
				for (ExameMaterial exame : examesDaRequisicao) {
					if (dataColeta == null) {
						dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());							
					}
					Statement stSituacao = Conexao.getStatement();
					int situacao;
					try {
						situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					} finally {
						Conexao.fecharStatement(stSituacao);
					}
					boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
					// Se o exame é desmembrado, são considerados os exames filhos
					if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
						List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
						
						// For a split exam: if the parent is in situation 0 or 1 and is not a
						// curve, all children go. A curve sends children in situation 0, 1 or 3
						// that belong to the scanned tube. Otherwise only children in situation 3
						// go.
						if ((situacao != 0 && situacao != 1) || curva) {
							if (curva) {
								
								for (ExameMaterial exameFilho : examesFilhos) {
									// Envia apenas os filhos nas situações 0, 1 ou 3 que pertencem ao tubo lido
									int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									if ((sitFilho == 0 || sitFilho == 1 || sitFilho == 3) 
											&& Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
										// Only curve children are collected here. Their names
										// later mark the request as curve with a parent tube.
										examesFilho.append(exameFilho.getNomeExame()).append(" ");
										examesParaEnviar.add(exameFilho);
									}
								}
								
							} else {
								
								for (ExameMaterial exameFilho : examesFilhos) {
									// Envia apenas os filhos na situação 3
									int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									if (sitFilho == 3) {
										examesParaEnviar.add(exameFilho);
									}
								}
							
							}
						} else {
							examesParaEnviar.addAll(examesFilhos);
						}
					} else if (situacao == 0 || situacao == 1 || situacao == 3) {
						examesParaEnviar.add(exame);
					}
				}
				
				// Itera para obter os códigos dos exames de acordo com a interface
				Set<Integer> tests = new HashSet<Integer>();
				for (ExameMaterial exameParaEnviar: examesParaEnviar) {
					String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
					// Exams without an alternative code are only printed and left out. Non-numeric
					// codes are reported to the user and also left out.
					if (test == null || test.trim().isEmpty()) {
						System.out.println("Exames para enviar sem alternativo: "+exameParaEnviar.getNomeExame());
					} else {
						if (Funcoes.isNumeric(test)) {
							tests.add(Integer.valueOf(test));
						} else {
							fireExcecaoEncontrada(String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo", filCodigo, reqCodigo, recCodigo, test));
						}
					}
				}

				// With no code to send, only QCK^Q02 with NO_DATA_FOUND goes out and no DSR^Q03
				// follows.
				if(tests.isEmpty()) {
					qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
					enviaMensagem(messageId, qckQ02);
					fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
				} else { 
					// Registra o envio dos exames da requisicao para a interface, atualizando o BD
					InfoExameRequisicao exame = new InfoExameRequisicao(
							filCodigo, reqCodigo, mcoCodigo, 
							recCodigo,
							pacNome, pacIdade, pacSexo, 
							data, hora,
							exames);
					exame.setInterface(intCodigo);
					// Se a amostra é desmembrada em tubos filhos - recTuboPai é preenchido
					if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
						exame.setTuboPai(recTuboPai);
						exame.setExamesFilho(examesFilho.toString().trim());
						exame.setCurva(true);
					}
					
					
					// Keyed by the full barcode, the same value placed in DSP index 20, so the
					// ACK^Q03 can find this entry.
					examesEnviadosPorSid.put(tuboId, exame);
					examesEnviadosPorMid.put(messageId, exame);
	
					String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
					pacNome = StringUtil.removerAcentos(pacNome);
					// Limita o nome do paciente a 30 caracteres
					if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
						pacNome = pacNome.substring(0, 30);
					}
					MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
					// Define no cabeçalho qual o tipo de reconhecimento da mensagem é válido
					// Como não temos um processamento aqui definimos os campos como definitivo e positivo
					dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
					dsrQ03.getMsa().setTextMessage("Mensagem aceita");
					dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
					dsrQ03.getErr().setErrorCode(0);
					dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
					dsrQ03.getQak().setQueryTag("SR");
					// Preenche os campos vazios
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					// Define o nome do paciente
					dsrQ03.addDsp(new MessageSegmentDsp(pacNome));
					// Define a data de nascimento do paciente
					dsrQ03.addDsp(new MessageSegmentDsp(pacNasc));
					// Define o sexo do paciente
					dsrQ03.addDsp(new MessageSegmentDsp(pacSexo));
					// Preenche os campos vazios
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					// Preenche o campo tubo_id
					dsrQ03.addDsp(new MessageSegmentDsp(tuboId));
					// Preenche os campos vazios
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
					dsrQ03.addDsp(new MessageSegmentDsp());
	
					// Preenche a lista de códigos de exames
					String tmp = "";
					for (Integer test : tests) {
						tmp += test + "^^^";
						// Each code becomes its own DSP line after index 27, for example 12
						// becomes "12^^^".
						dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
					}
	
					// Envia a confirmação da consulta e os dados da requisição
					qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
					// QCK^Q02 must go before DSR^Q03 so that the DSR is left in
					// ultimaMensagemEnviada. messageAckQ03Recebida reads the tube id back from it.
					enviaMensagem(messageId, qckQ02);
					enviaMensagem(messageId, dsrQ03);
				}
			} else {
				// An empty, non-numeric or wrong-length tube id is answered with
				// APPLICATION_REJECT.
				qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
				enviaMensagem(messageId, qckQ02);
			}
		} catch (Exception ex) {
			// Any exception ends the query without sending a reply.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Método para implementar a indicação de data de nascimento do paciente
	 * @param filial Filial da requisição do paciente
	 * @param requisicao Requisição do paciente
	 * @return String contendo a data de nascimento<BR>
	 */
	protected String getPacienteDataNascimento(String filial, String requisicao) {
		// Returns an empty birth date unless a subclass overrides it, so DSP index 3 is blank.
		return "";
	}

	/**
	 * Obtém a string de exames tanto do tubo da tab como das indicadas na requisição pelo usuário
	 * @return String com os exames da requisição (solicitados no atendimento e os agendados pelo usuário).
 	 */
	protected String getExames(String filCodigo, String reqCodigo, String recCodigo, Object[] req, PanelAbaAbstrata aba, String exames, int abaSelecionada) {
		if (req != null) {
			// Existing exams come first, and the rows are appended with spaces and trimmed. An
			// empty start with rows "A" and "B" gives "A B". A null request returns the input
			// unchanged.
			exames += " ";
			List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, abaSelecionada);
			for (Object[] r : reqs) {
				exames += (String) r[aba.getColIndice("Exame")] + " ";
			}
			exames = exames.trim();
		}
		return exames;
	}

	/**
	 * Método para tratar mensagens ORM^O01 recebidas pela interface.<BR>
	 * @param ormO01<BR>
	 */
	protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
		String messageId = ormO01.getMsh().getMessageControlId();

		// Declaração de mensagens que serão utilizadas na resposta
		MessageOrrO02 orrO02 = new MessageOrrO02();

		try {
			String tuboId = ormO01.getOrc().getFilterOrderNumber();
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			// Verifica se o campo tem um valor em branco, nulo ou se é espaço
			if (tuboId != null && !tuboId.trim().isEmpty() && tuboId != "null" && Funcoes.isNumeric(tuboId) && tuboId.length() == digitosCodigoTubo) {
				// Separa o campo tubo_id nos seus devidos comportamentos
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				// Here the barcode is split only by position. The label descriptor is not
				// consulted in this handler.
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				// Obtém a requisição conforme a interface acionada pelo código da barra
				Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
				PanelAbaAbstrata aba = equipamento.getTab(0);
				if (req == null) {		
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					aba = equipamento.getTab(1);
				}
				if (req == null) {		
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
					aba = equipamento.getTab(2);
				}
				if (req == null) {
					// Sem dados na requisição
					orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
					enviaMensagem(messageId, orrO02);
					return;
				}

				// For every tab the exams come from the single row found, not from all rows of the
				// tube.
				String exames = (String) req[aba.getColIndice("Exame")];
				String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
				String intCodigo = (String) req[aba.getColIndice("Interface")];
				String pacNome = (String) req[aba.getColIndice("Paciente")];
				String pacIdade = (String) req[aba.getColIndice("Ide")];
				String pacSexo = (String) req[aba.getColIndice("S")];
				String data = TempoUtil.getCurrentDateBr();
				String hora = TempoUtil.getCurrentTime();
				
				// Monta a lista de exames da requisição
				List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
				for (String exame : exames.split(" ", 0)) {
					examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
				}
				
				// Itera para obter os exames solicitados porém verificando a situação de cada um
				Date dataColeta = null;
				List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
				for (ExameMaterial exame : examesDaRequisicao) {
					if (dataColeta == null) {
						dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());							
					}
					Statement stSituacao = Conexao.getStatement();
					int situacao;
					try {
						situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					} finally {
						Conexao.fecharStatement(stSituacao);
					}
					
					// Se o exame é desmembrado, são considerados os exames filhos
					if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
						List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
						// Without curve handling, a split exam sends all children when the parent
						// is in situation 0 or 1, and otherwise only children in situation 3.
						if (situacao != 0 && situacao != 1) {
							for (ExameMaterial exameFilho : examesFilhos) {
								// Envia apenas os filhos na situação 3
								int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								if (sitFilho == 3) {
									examesParaEnviar.add(exameFilho);
								}
							}
						} else {
							examesParaEnviar.addAll(examesFilhos);
						}	
					} else if (situacao == 0 || situacao == 1 || situacao == 3) {
						examesParaEnviar.add(exame);
					}
				}
				
				// Itera para obter os códigos dos exames de acordo com a interface
				Set<String> tests = new HashSet<String>();
				for (ExameMaterial exameParaEnviar: examesParaEnviar) {
					String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
					// O exame não possui código alternativo então não pode ser enviado para o equipamento
					if (test != null && !test.trim().isEmpty()) {
						tests.add(test);
					}
				}

				if(tests.isEmpty()) {
					// Envia uma mensagem rejeitada (pois todos os dados são corretos porém o exame não está reconhecido para as etiquetas codificadas da interface
					// O operador do LIS deve verificar o motivo do equipamento não reconhecer este tipo de exame
					orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
					enviaMensagem(messageId, orrO02);
					fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
				} else {
					// Registra o envio dos exames da requisicao para a interface, atualizando o BD
					InfoExameRequisicao exame = new InfoExameRequisicao(
							filCodigo, reqCodigo, mcoCodigo, 
							recCodigo, 
							pacNome, pacIdade, pacSexo, 
							data, hora,
							exames);
					examesEnviadosPorSid.put(tuboId, exame);
					examesEnviadosPorMid.put(messageId, exame);
	
					pacNome = StringUtil.removerAcentos(pacNome);
					// Limita o nome do paciente a 30 caracteres
					if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
						pacNome = pacNome.substring(0, 30);
					}
	
					// Define no cabeçalho qual o tipo de reconhecimento da mensagem é válido
					// Como não temos um processamento aqui podemos definir os campos como definitivo e positivo
					StringBuilder pacIdentifier = new StringBuilder();
					// The patient identifier is filial plus requisição followed by "^^^^". For
					// "01" and "123456" this gives "01123456^^^^".
					pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
					Date dataHoraRequisicao = new Date();
					
					// Define a partir dos dados obtidos
					orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
					orrO02.getPid().setId(1);
					// The leading "^" places the name in the second component of the field.
					orrO02.getPid().setPatientName("^"+pacNome);
					orrO02.getPid().setSex(pacSexo);
					orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
					orrO02.getOrc().setOrderControl("AF");
					orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());
					orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
					orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
					orrO02.getObr().setCollectorIdentifier("MA");
					orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
					orrO02.getObr().setDiagnosticServSect("HM");
					
					MessageSegmentObx obx = new MessageSegmentObx();
					obx.setId(1);
					obx.setValueType(MessageSegmentObx.ValueType.IS);
					obx.setObservationId("08001^Take Mode^99MRC");
					obx.setObservationValue("A");
					obx.setObserveResultStatus("F");
					orrO02.addObx(obx);
					
					obx = new MessageSegmentObx();
					obx.setId(2);
					obx.setValueType(MessageSegmentObx.ValueType.IS);
					obx.setObservationId("08002^Blood Mode^99MRC");
					obx.setObservationValue("W");
					obx.setObserveResultStatus("F");
					orrO02.addObx(obx);
					
					// Every test OBX carries id 3, between the fixed ids 1, 2 and 4. The tests
					// follow the HashSet order.
					Iterator<String> it = tests.iterator();
					while (it.hasNext()) {
						String alternativo = it.next();
						obx = new MessageSegmentObx();
						obx.setId(3);
						obx.setValueType(MessageSegmentObx.ValueType.IS);
						obx.setObservationId("08003^Test Mode^99MRC");
						obx.setObservationValue(alternativo);
						obx.setObserveResultStatus("F");
						orrO02.addObx(obx);
					}
	
					obx = new MessageSegmentObx();
					obx.setId(4);
					obx.setValueType(MessageSegmentObx.ValueType.IS);
					obx.setObservationId("01002^Ref Group^99MRC");
					obx.setObservationValue("Geral");
					obx.setObserveResultStatus("F");
					orrO02.addObx(obx);
					
					// Envia a mensagem
					enviaMensagem(messageId, orrO02);

					// The situation is updated right after sending, without waiting for an
					// acknowledgement as the QRY path does. The map entry is used and dropped at
					// once.
					alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
					examesEnviadosPorSid.remove(tuboId);
				}
			} else {
				// Envia uma mensagem rejeitada indicando que a mensagem não atende as especificações da interface
				// A mensagem deve ser revisada no equipamento e LIS
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Método para tratar mensagens ACK^Q03 recebidas pela interface.<BR>
	 * @param ackQ03<BR>
	 */
	protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
		// Neste ponto podemos verificar se a mensagem foi aceita negativa ou positivamente
		if (ultimaMensagemEnviada != null && ultimaMensagemEnviada.getType() == MessageType.DSR_Q03) {
			MessageDsrQ03 dsrQ03 = (MessageDsrQ03) ultimaMensagemEnviada;
			// The tube id sits at DSP index 20 because messageQryQ02Recebida adds it after 2 empty
			// lines, name, birth date, sex and 15 more empty lines (indices 0 to 19). Moving any
			// of those addDsp calls breaks this lookup.
			String tuboId = dsrQ03.getDspList().get(20).getDataLine();
			switch (ackQ03.getMsa().getAckCode()) {
			case ACCEPTED:
				// A tube id missing from the map gives null, and alteraSituacaoParaPendentes then
				// only commits and refreshes. On ERROR or REJECTED the entry is kept, so a later
				// accepted answer can still mark it.
				alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
				examesEnviadosPorSid.remove(tuboId);
				break;

			case ERROR:
			case REJECTED:
				// Recurso sem tratamento
				fireExcecaoEncontrada("Erro ao enviar " + dsrQ03.getDspList().get(20));
				break;

			default:
				// Recurso sem tratamento
				break;
			}
		}
	}
}
