/*
 * Connects the lab system to an analyzer that speaks HL7 over a socket, in both directions.
 * Incoming bytes are cut into frames in dataChanged, parsed by the MessageParser and passed by
 * mensagemRecebida to one handler per message type. Result messages (ORU^R01) write values into
 * the exam records. Worklist queries (QRY^Q02 and ORM^O01) look up the tube in the not-sent,
 * pending and ready tabs and answer with the tests to run. Requests answered through DSR^Q03 are
 * kept in examesEnviadosPorSid until the analyzer's ACK^Q03 arrives, and are then moved to pending
 * status. Every reply goes out through enviaMensagem, which fills the MSH header and records the
 * last message sent.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7Socket;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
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
import evtevex.laboratorio.interfaceamento.padroes.socket.InterfaceSocketListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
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
  * Abstract base for HL7 analyzer drivers. The serial or socket port, the equipment tabs and the
  * database helpers such as getRequisicaoAba, getExameSituacao and atualizarSituacaoExame are
  * inherited from InterfaceSocketListener. Subclasses pass the model and can override hooks such
  * as getPacienteDataNascimento.
  */
 public abstract class InterfaceHl7SocketListener extends InterfaceSocketListener
{

	/**
	 * Converts between raw frame text and Message objects, both for parsing input and for
	 * serializing replies.
	 */
	protected MessageParser messageParser;
	/**
	 * Set by enviaMensagem before each write. messageAckQ03Recebida reads it to find the DSR^Q03
	 * that an incoming ACK^Q03 refers to, so any send in between makes that ACK be ignored.
	 */
	protected Message ultimaMensagemEnviada;
	/**
	 * Incremented on every enviaMensagem call and never reset in this class.
	 */
	protected int tentativasEnvio = 0;
	/**
	 * Requests sent to the analyzer, keyed by the full tube id. An entry is removed once the
	 * request has been moved to pending status.
	 */
	protected Map<String, InfoExameRequisicao> examesEnviadosPorSid;
	/**
	 * The same requests keyed by the MSH control id of the query they answered.
	 */
	protected Map<String, InfoExameRequisicao> examesEnviadosPorMid;
	/**
	 * Field separator handed to messageToText when replies are serialized.
	 */
	protected char fieldSeparator = '|';
	/**
	 * Sent as the MSH receiving facility of every outgoing message; both constructors overwrite
	 * it.
	 */
	protected String modelo = "BS380";
	/**
	 * Sent as the MSH receiving application. It keeps this default unless the two-argument
	 * constructor is used.
	 */
	protected String receivingApplication = "Mindray";

	public InterfaceHl7SocketListener(String modelo)
	{
		this.modelo = modelo;
		this.messageParser = new MessageParser();
		this.examesEnviadosPorSid = new HashMap<>();
		this.examesEnviadosPorMid = new HashMap<>();
	}

	public InterfaceHl7SocketListener(String modelo, String receivingApplication)
	{
		this.modelo = modelo;
		this.receivingApplication = receivingApplication;
		this.messageParser = new MessageParser();
		this.examesEnviadosPorSid = new HashMap<>();
		this.examesEnviadosPorMid = new HashMap<>();
	}

	/**
	 * Marks each exam in the space-separated list as sent, but only when acao is "A"; any other
	 * action does nothing. Every call returns null. All updates share one statement and are
	 * committed together, and any exception rolls them all back and is logged.
	 */
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao)
	{
		if (acao.equals("A")) {
			Statement st = Conexao.getStatement();
			try
			{
				for (String exame : exames.split(" ")) {
					int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
					// The new status depends on the current one. A current status of 0 or 1
					// becomes 1, and 2 or above becomes 3.
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null, situacao < 2 ? 1 : 3);
				}

				Conexao.arquivaSQL();
				fireAtualizarTabela();
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException sQLException) {
				}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(new Statement[] { st });
			}
		}
		return null;
	}

	/**
	 * Sets the sent exams to status 1 or 3 and commits. Any exception rolls the changes back and
	 * is logged.
	 */
	protected void alteraSituacaoParaPendentes(InfoExameRequisicao exameRequisicao) {
		Statement st = Conexao.getStatement();
		try {
   	  	// A request without an exam list only raises the "no sample" event in the else branch. A
   	  	// null request changes nothing, but the commit and table refresh still run.
   	  	if ((exameRequisicao != null) && (exameRequisicao.getExames() != null)) {
   	  		for (String exame : exameRequisicao.getExames().split(" ")) {
   	  			String fil_codigo = exameRequisicao.getFilial();
   	  			String req_codigo = exameRequisicao.getCodigo();
   	  			String mco_codigo = exameRequisicao.getMaterial();
   	  			String rec_codigo = exameRequisicao.getRecipiente();
   	  			String recTuboPai = exameRequisicao.getTuboPai();
   	  			String int_codigo = exameRequisicao.getInterface();
   	  			// Curve requests are stored against the parent tube, so the interface code is
   	  			// looked up again with the zero-padded parent tube. Each child exam is then
   	  			// updated first.
   	  			if ((recTuboPai != null) && (exameRequisicao.isCurva())) {
   	  				recTuboPai = Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo());
   	  				int_codigo = getIntCodigo(fil_codigo, req_codigo, recTuboPai, exame, mco_codigo);
   	  				int situacao = -1;
   	  				for (String exameFilho : exameRequisicao.getExamesFilho().split(" ")) {
   	  					situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai, exameFilho, mco_codigo);
   	  					BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, exameFilho, mco_codigo, recTuboPai, situacao < 2 ? 1 : 3);
   	  				}
   	  				// The parent's status is read after the child updates in the same transaction.
   	  				// The parent itself is changed only when BDUtil reports that the whole group
   	  				// is pending.
   	  				situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai);
   	  				if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, recTuboPai))
   	  					atualizarSituacaoExame(st, fil_codigo, req_codigo, recTuboPai, exame, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
   					} else {
   	  					// An interface code already set on the request, as in the query path, is
   	  					// reused; otherwise it is looked up from the tube.
   	  					if (int_codigo == null) {
   	  						int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);
   	  					}
   	  					int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
   	  					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
   					}
   	  				// Runs inside the exam loop, so the "patient sent" event fires once per exam,
   	  				// not once per request.
   	  				firePacienteEnviado(exameRequisicao.getCodigo(), exameRequisicao.getNome(), exameRequisicao.getSexo(), exameRequisicao.getIdade(), exameRequisicao.getData(), exameRequisicao.getHora(), exameRequisicao.getExames());
   	  			}

   	  	}
   	  	else if (exameRequisicao != null) {
   	  		fireExcecaoEncontrada("Nenhuma amostra encontrada com o ID " + exameRequisicao.getTuboPai());
   	  	}
   	  	// One commit covers every exam of the request, and the table is then refreshed.
   	  	Conexao.arquivaSQL();fireAtualizarTabela(0);
	  		}
	  		catch (Exception e) {
   	  		try {
   	  			Conexao.anulaSQL();
   	  		} catch (SQLException sQLException) {
   	  		}
   	  		ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
   	  	} finally {
   	  		Conexao.fecharStatement(new Statement[] { st });
   	  	}
	}


  public String getMsgEnd()
  {
    // End of a frame: character 28 followed by a carriage return, the trailing block of HL7
    // minimal lower-layer framing. dataChanged splits the input stream on this marker.
    return String.valueOf((char)28) + String.valueOf('\r');
  }

  public String getMsgStart()
  {
    // Start-block character (code 11) that opens each frame.
    return String.valueOf((char)11);
  }

  public void handShakeCharReceived(char c)
  {
  }

  public void fcTimedOut(EventObject e)
    throws Exception
  {
  }

  /**
   * Returns null on success and an error text when the parser raises ParseException. Other runtime
   * exceptions from the handlers are not caught here.
   */
  public String parse(String text)
  {
    try
    {
      mensagemRecebida(this.messageParser.textToMessage(text));
      return null;
    } catch (ParseException e) {
      e.printStackTrace();
    }return "Erro ao efetuar o parse da mensagem";
  }

  /**
   * Synchronized so that only one frame is handled at a time. It removes everything up to the next
   * end marker and parses it if the text is non-empty and passes checkMessage. It then recurses
   * while input remains, so several frames arriving in one read are all processed.
   */
  public synchronized void dataChanged()
  {
    String message = getPortaCOM().removeInputString(getMsgEnd());
    if ((!Funcoes.textoVazio(message)) && (this.messageParser.checkMessage(message))) {
      parse(message);
      if (getPortaCOM().getInputString().length() > 0)
        dataChanged();
    }
  }

  protected void mensagemRecebida(Message message) {
    // Each cast relies on the parser building the subclass that matches the reported type. Any
    // other type, such as an unexpected ACK, only raises an exception event.
    switch (message.getType()) {
    case ORU_R01:
      messageOruR01Recebida((MessageOruR01)message);
      break;
    case QRY_Q02:
      messageQryQ02Recebida((MessageQryQ02)message);
      break;
    case ACK_Q03:
      messageAckQ03Recebida((MessageAckQ03)message);
      break;
    case ORM_O01:
      messageOrmO01Recebida((MessageOrmO01)message);
      break;
    default:
      fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
    }
  }

  /**
   * Fills the MSH header the same way for every reply: encoding characters, receiver, current
   * time, processing id "P", version 2.3.1 and ASCII. The control id comes from the caller, so
   * replies echo the id of the message they answer. The message is recorded as the last one sent
   * before the write, so it is recorded even if the write then fails with an IOException, which is
   * only logged.
   */
  protected void enviaMensagem(String id, Message mensagem) {
    try {
      mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
      mensagem.getMsh().setReceivingApplication(this.receivingApplication);
      mensagem.getMsh().setReceivingFacility(this.modelo);
      mensagem.getMsh().setDateTime(new Date());
      mensagem.getMsh().setProcessingId("P");
      mensagem.getMsh().setVersionId("2.3.1");
      mensagem.getMsh().setCharacterSet("ASCII");
      mensagem.setId(id);
      this.ultimaMensagemEnviada = mensagem;
      this.tentativasEnvio += 1;
      getPortaCOM().write(this.messageParser.messageToText(mensagem, this.fieldSeparator));
    }
    catch (IOException e) {
      ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
    }
  }

  /**
   * Numbers the messages 1, 2, 3… in list order and uses that number as each one's control id.
   */
  protected void enviaMensagens(List<Message> mensagens) {
    int id = 1;
    for (Message mensagem : mensagens) {
      enviaMensagem(String.valueOf(id), mensagem);
      id++;
    }
  }

  protected void messageOruR01Recebida(MessageOruR01 oruR01) {
    // The ACK starts as accepted and is switched to rejected only if an exception occurs. It is
    // sent after the finally block, so the analyzer gets an ACK even when the tube id is invalid.
    MessageAckR01 ackR01 = new MessageAckR01();
    ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
    ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
    ackR01.getMsa().setTextMessage("Mensagem aceita");
    ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
    Statement st = Conexao.getStatement();
    Statement st2 = Conexao.getStatement();
    try
    {
      // The tube id is filial, requisition and tube digits run together. For example, with 2, 6
      // and 2 digits the id must be exactly 10 numeric characters.
      int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
      String tuboId = oruR01.getObr().getPlacerOrderNumber();
      if ((tuboId == null) || (tuboId.length() != digitosCodigoTubo) || (!Funcoes.isNumeric(tuboId))) {
        fireExcecaoEncontrada("Id da amostra inválido." + tuboId);
      } else {
        // Splits by position. With 2/6/2 digits, "0112345603" gives filial "01", requisition
        // "123456" and tube "03".
        String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
        String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
        // Each OBX is one test result, identified by the analyzer's alternative exam code, which
        // is mapped back to the interface code and then to the lab exam.
        for (MessageSegmentObx obx : oruR01.getObxList()) {
          String emiAlternativo = String.valueOf(obx.getObservationId());
          String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
          if (intCodigo == null) {
            fireExcecaoEncontrada("Exame não localizado para a interface " + tuboId + " alternativo " + emiAlternativo);
          }
          ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
          if (exame == null) {
            fireExcecaoEncontrada("Exame não localizado para a interface " + tuboId + " interface código" + intCodigo);
          }
          else
          {
            Map<String, Object> dados = new HashMap<>();
            List<String> flags = new ArrayList<>();
            // Only the single abnormal flag of the OBX, if present, is passed on.
            if (obx.getAbnormalFlag() != null) {
              flags.add(obx.getAbnormalFlag().toString());
            }
            // Status is read before writing. Statuses below 3 fill the result columns, and 3 or
            // above fill the repetition columns.
            int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);

            String campo = "resultado_quantitativo";
            String resultado = "";

            // Value types other than STRING and NUMERIC keep the quantitative field with an empty
            // result.
            switch (obx.getValueType()) {
            case STRING:
              campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
              resultado = obx.getObservationValue();
              break;
            case NUMERIC:
              campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";

              resultado = obx.getObservationValue();

              // The numeric value is rounded by the inherited helper, and the decimal point is
              // then turned into a comma, so "12.5" is stored as "12,5".
              resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, reqCodigo);

              resultado = resultado.replace('.', ',');
            }

            dados.put(campo, resultado);
            atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
          }
        }
        // One commit covers all OBX segments of the message. An exception in any of them rolls
        // back every one and turns the ACK into a rejection.
        Conexao.arquivaSQL();
        fireAtualizarTabela();
      }
    } catch (Exception e) {
      try {
        Conexao.anulaSQL();
      } catch (Exception exception) {
      }
      ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
      ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
      ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
    } finally {
      Conexao.fecharStatement(new Statement[] { st, st2 });
    }
    enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
  }

  public void messageQryQ02Recebida(MessageQryQ02 qryQ02)
  {
    // Both the QCK^Q02 and any DSR^Q03 reply reuse this control id, and it is also the key in
    // examesEnviadosPorMid.
    String messageId = qryQ02.getMsh().getMessageControlId();
    MessageQckQ02 qckQ02 = new MessageQckQ02();
    qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
    qckQ02.getMsa().setTextMessage("Mensagem aceita");
    qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
    qckQ02.getErr().setErrorCode(0);
    qckQ02.getQak().setQueryTag("SR");
    try {
      String tuboId = qryQ02.getQrd().getWhoSubjectFilter();
      int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
      // Null is checked first so that trim and the other checks never see null. An id that fails
      // any test gets an application-reject QCK and nothing else.
      if ((tuboId == null) || (tuboId.trim().isEmpty()) || (tuboId == "null") || (!Funcoes.isNumeric(tuboId)) || (tuboId.length() != digitosCodigoTubo)) {
        qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.APPLICATION_REJECT);
        enviaMensagem(messageId, qckQ02);
      } else {
        String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
        String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

        // The tabs are searched in order: not sent (tab 0), then pending (tab 1), then ready (tab
        // 2). aba always follows the tab the row came from, because column positions are looked up
        // on it.
        Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
        PanelAbaAbstrata aba = this.equipamento.getTab(0);
        String exames = "";
        StringBuilder examesFilho = new StringBuilder();
        if (req != null)
          exames = (String)req[aba.getColIndice("Exame")];
        if (req == null) {
          req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
          aba = this.equipamento.getTab(1);
          // For the pending and ready tabs the exams of every row for this tube are joined by
          // getExames, not just those of the first row.
          exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
          // If no exam was found for the requested tube but the row belongs to a different tube
          // after zero-padding, the exams are collected again under that row's tube, as happens
          // for children of a curve.
          if ((Funcoes.textoVazio(exames)) && (req != null) && (!Funcoes.preencheZero((String)req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)))
          {
            exames = getExames(filCodigo, reqCodigo, (String)req[aba.getColIndice("Tubo")], req, aba, exames, 1);
          }
        }
        if (req == null) {
          req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
          aba = this.equipamento.getTab(2);
          exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
          if ((Funcoes.textoVazio(exames)) && (req != null) && (!Funcoes.preencheZero((String)req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo)))
          {
            exames = getExames(filCodigo, reqCodigo, (String)req[aba.getColIndice("Tubo")], req, aba, exames, 2);
          }
        }

        if (req == null) {
          qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
          enviaMensagem(messageId, qckQ02);
        } else {
          String mcoCodigo = (String)req[aba.getColIndice("Cód. Mat.")];
          String intCodigo = (String)req[aba.getColIndice("Interface")];

          String pacNome = (String)req[aba.getColIndice("Paciente")];
          String pacIdade = (String)req[aba.getColIndice("Ide")];
          String pacSexo = (String)req[aba.getColIndice("S")];

          String recTuboPai = (String)req[aba.getColIndice("Tubo")];

          String data = TempoUtil.getCurrentDateBr();
          String hora = TempoUtil.getCurrentTime();

          List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
          // Every exam gets the row's material code. A non-numeric code throws here, and the outer
          // catch logs it without sending any reply.
          for (String exame : exames.trim().split(" ", 0)) {
            examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
          }
          Date dataColeta = null;
          List<ExameMaterial> examesParaEnviar = new ArrayList<>();
          for (ExameMaterial exame : examesDaRequisicao) {
            if (dataColeta == null) {
              dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
            }
            // A separate statement is opened for each status read and closed in finally, even when
            // the read fails.
            Statement stSituacao = Conexao.getStatement();
            int situacao;
            try {
              situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
            } finally {
              Conexao.fecharStatement(stSituacao);
            }

            boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
            // Split exams are sent as their children. Status 0 or 1 without a curve sends all
            // children. A curve sends the children whose status is 0, 1 or 3 and whose own tube
            // matches the requested tube. Otherwise only children in status 3 are sent.
            if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
              List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
              if (((situacao == 0) || (situacao == 1)) && (!curva)) {
                examesParaEnviar.addAll(examesFilhos);
              }
              else if (curva) {
                for (ExameMaterial exameFilho : examesFilhos) {
                  int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());

                  String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                  if (((sitFilho == 0) || (sitFilho == 1) || (sitFilho == 3)) && (Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo))) {
                    // The names of the curve children that match are collected here so that the
                    // request can later be marked as a curve with its parent tube.
                    examesFilho.append(exameFilho.getNomeExame()).append(" ");
                    examesParaEnviar.add(exameFilho);
                  }
                }
              } else {
                for (ExameMaterial exameFilho : examesFilhos) {
                  int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());

                  if (sitFilho == 3)
                    examesParaEnviar.add(exameFilho);
                }
              }
            } else if ((situacao == 0) || (situacao == 1) || (situacao == 3))
            {
              examesParaEnviar.add(exame);
            }
          }
          // A set of integers removes duplicate alternative codes. Codes that are missing are only
          // printed, non-numeric codes raise an event, and both are left out.
          Set<Integer> tests = new HashSet<>();
          for (ExameMaterial exameParaEnviar : examesParaEnviar) {
            String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
            if ((test == null) || (test.trim().isEmpty())) {
              System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
            }
            else if (!Funcoes.isNumeric(test)) {
              fireExcecaoEncontrada(String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo", new Object[] { filCodigo, reqCodigo, recCodigo, test }));
            } else {
              tests.add(Integer.valueOf(test));
            }
          }
          // If no sendable test remains, the query is answered with no data found, no DSR is built
          // and nothing is stored.
          if (tests.isEmpty()) {
            qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.NO_DATA_FOUND);
            enviaMensagem(messageId, qckQ02);
            fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
          } else {
            InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);

            exame.setInterface(intCodigo);

            // The request is marked as a curve when the requested tube differs from the row's tube
            // and at least one curve child matched. alteraSituacaoParaPendentes then updates
            // through the parent tube.
            if ((!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) && (!Funcoes.textoVazio(examesFilho.toString().trim()))) {
              exame.setTuboPai(recTuboPai);
              exame.setExamesFilho(examesFilho.toString().trim());
              exame.setCurva(true);
            }
            // The tube-id entry waits here until messageAckQ03Recebida sees the analyzer accept
            // the DSR.
            this.examesEnviadosPorSid.put(tuboId, exame);
            this.examesEnviadosPorMid.put(messageId, exame);

            String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
            pacNome = StringUtil.removerAcentos(pacNome);
            // After accents are removed the name is cut to 30 characters, so a 35-character name
            // keeps only its first 30.
            if ((!Funcoes.textoVazio(pacNome)) && (pacNome.length() > 30)) {
              pacNome = pacNome.substring(0, 30);
            }
            MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
            dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
            dsrQ03.getMsa().setTextMessage("Mensagem aceita");
            dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
            dsrQ03.getErr().setErrorCode(0);
            dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
            dsrQ03.getQak().setQueryTag("SR");
            // DSP segments are positional: index 2 is the name, 3 the birth date, 4 the sex and 20
            // the tube id. The twenty-one calls up to and including the tube id fix those
            // positions, and messageAckQ03Recebida reads index 20. One DSP per test follows, in
            // the set's iteration order.
            dsrQ03.addDsp(new MessageSegmentDsp());
            dsrQ03.addDsp(new MessageSegmentDsp());
            dsrQ03.addDsp(new MessageSegmentDsp(pacNome));
            dsrQ03.addDsp(new MessageSegmentDsp(pacNasc));
            dsrQ03.addDsp(new MessageSegmentDsp(pacSexo));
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
            dsrQ03.addDsp(new MessageSegmentDsp(tuboId));
            dsrQ03.addDsp(new MessageSegmentDsp());
            dsrQ03.addDsp(new MessageSegmentDsp());
            dsrQ03.addDsp(new MessageSegmentDsp());
            dsrQ03.addDsp(new MessageSegmentDsp());
            dsrQ03.addDsp(new MessageSegmentDsp());
            dsrQ03.addDsp(new MessageSegmentDsp());
            dsrQ03.addDsp(new MessageSegmentDsp());
            String tmp = "";
            for (Integer test : tests) {
              tmp = tmp + test + "^^^";
              dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
            }

            // The QCK goes out first and the DSR second, so the DSR becomes ultimaMensagemEnviada,
            // which the ACK^Q03 handler requires.
            qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
            enviaMensagem(messageId, qckQ02);
            enviaMensagem(messageId, dsrQ03);
          }
        }
      }
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
    }
  }

  protected String getPacienteDataNascimento(String filial, String requisicao)
  {
    // Returns an empty birth date, so the DSP birth-date line stays blank unless a subclass
    // overrides this.
    return "";
  }

  /**
   * With a null row the given exam text is returned unchanged. Otherwise the Exame column of every
   * row of the tube in the chosen tab is appended and the result trimmed. For example, "" with
   * rows "A" and "B" gives "A B".
   */
  protected String getExames(String filCodigo, String reqCodigo, String recCodigo, Object[] req, PanelAbaAbstrata aba, String exames, int abaSelecionada)
  {
    if (req != null) {
      exames = exames + " ";
      List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, abaSelecionada);
      for (Object[] r : reqs) {
        exames = exames + (String)r[aba.getColIndice("Exame")] + " ";
      }
      exames = exames.trim();
    }
    return exames;
  }

  private void messageOrmO01Recebida(MessageOrmO01 ormO01) {
    String messageId = ormO01.getMsh().getMessageControlId();
    MessageOrrO02 orrO02 = new MessageOrrO02();
    try {
      String tuboId = ormO01.getOrc().getFilterOrderNumber();
      int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
      // Same tube-id validation as the query path, but a failure is answered with a rejected
      // ORR^O02.
      if ((tuboId == null) || (tuboId.trim().isEmpty()) || (tuboId == "null") || (!Funcoes.isNumeric(tuboId)) || (tuboId.length() != digitosCodigoTubo)) {
        orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
        enviaMensagem(messageId, orrO02);
      } else {
        String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
        String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
        reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

        // Same tab search order as the query path, but only the Exame column of the row that was
        // found is used.
        Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
        PanelAbaAbstrata aba = this.equipamento.getTab(0);

        if (req == null) {
          req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
          aba = this.equipamento.getTab(1);
        }
        if (req == null) {
          req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
          aba = this.equipamento.getTab(2);
        }

        if (req == null) {
          orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);

          enviaMensagem(messageId, orrO02);
        } else {
          String exames = (String)req[aba.getColIndice("Exame")];
          String mcoCodigo = (String)req[aba.getColIndice("Cód. Mat.")];
          String intCodigo = (String)req[aba.getColIndice("Interface")];

          String pacNome = (String)req[aba.getColIndice("Paciente")];
          String pacIdade = (String)req[aba.getColIndice("Ide")];
          String pacSexo = (String)req[aba.getColIndice("S")];

          String data = TempoUtil.getCurrentDateBr();
          String hora = TempoUtil.getCurrentTime();

          List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
          for (String exame : exames.split(" ", 0)) {
            examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
          }
          Date dataColeta = null;
          List<ExameMaterial> examesParaEnviar = new ArrayList<>();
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

            // Same selection of split and non-split exams as the query path, without the curve
            // branch.
            if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
              List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
              if ((situacao == 0) || (situacao == 1)) {
                examesParaEnviar.addAll(examesFilhos);
              } else {
                for (ExameMaterial exameFilho : examesFilhos) {
                  int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());

                  if (sitFilho == 3)
                    examesParaEnviar.add(exameFilho);
                }
              }
            } else if ((situacao == 0) || (situacao == 1) || (situacao == 3))
            {
              examesParaEnviar.add(exame);
            }
          }
          // The alternative codes are kept as strings and are not checked for being numeric here.
          // The set removes duplicates.
          Set<String> tests = new HashSet<>();
          for (ExameMaterial exameParaEnviar : examesParaEnviar) {
            String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
            if ((test != null) && (!test.trim().isEmpty())) {
              tests.add(test);
            }
          }
          if (tests.isEmpty()) {
            orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            enviaMensagem(messageId, orrO02);
            fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
          } else {
            InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);

            this.examesEnviadosPorSid.put(tuboId, exame);
            this.examesEnviadosPorMid.put(messageId, exame);
            pacNome = StringUtil.removerAcentos(pacNome);
            if ((!Funcoes.textoVazio(pacNome)) && (pacNome.length() > 30)) {
              pacNome = pacNome.substring(0, 30);
            }
            StringBuilder pacIdentifier = new StringBuilder();
            // Patient id is filial followed by requisition and four component separators, for
            // example "01" and "123456" give "01123456^^^^".
            pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
            Date dataHoraRequisicao = new Date();

            orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);

            orrO02.getPid().setId(1);
            orrO02.getPid().setPatientName("^" + pacNome);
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
            Iterator<String> it;
            // Each test becomes its own OBX, and all of them carry set id 3.
            for (it = tests.iterator(); it.hasNext(); ) { String alternativo = it.next();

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

            enviaMensagem(messageId, orrO02);
            // Unlike the DSR path, no acknowledgment is awaited: the exams go to pending right
            // after the ORR is written, and the entry is removed at once.
            alteraSituacaoParaPendentes(this.examesEnviadosPorSid.get(tuboId));
            this.examesEnviadosPorSid.remove(tuboId);
          }
        }
      }
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
    }
  }

  protected void messageAckQ03Recebida(MessageAckQ03 ackQ03)
  {
    // Acts only when the last message sent was a DSR^Q03, because that message is the only link
    // between this ACK and a tube.
    if ((this.ultimaMensagemEnviada != null) && (this.ultimaMensagemEnviada.getType() == MessageType.DSR_Q03)) {
      MessageDsrQ03 dsrQ03 = (MessageDsrQ03)this.ultimaMensagemEnviada;
      // Position 20 holds the tube id put there by messageQryQ02Recebida, and it is the key into
      // examesEnviadosPorSid.
      String tuboId = dsrQ03.getDspList().get(20).getDataLine();

      // Accepted moves the stored request to pending and forgets it. Rejected or error only raises
      // an event and keeps the entry. Other ack codes do nothing.
      switch (ackQ03.getMsa().getAckCode()) {
      case ACCEPTED:
        alteraSituacaoParaPendentes(this.examesEnviadosPorSid.get(tuboId));
        this.examesEnviadosPorSid.remove(tuboId);
        break;
      case REJECTED:
      case ERROR:
        fireExcecaoEncontrada("Erro ao enviar " + dsrQ03.getDspList().get(20));
      }
    }
  }
}
