/*
 * Links the laboratory system to one analyser over a serial port using HL7 messages. Incoming
 * messages are dispatched by type. Result messages (ORU^R01) have their sample id split into
 * branch, requisition and tube codes, are matched to exams, and are written to the database before
 * an ACK is returned. Query messages (QRY^Q02) look the tube up in the interface tabs, pick the
 * exams that still need running, and answer with a QCK^Q02 followed by a DSR^Q03 listing numeric
 * test codes. Exams sent are remembered by sample id and by message id, so that an accepting
 * ACK^Q03 can move them to pending; every outgoing message passes through enviaMensagem, which
 * fills the header and writes to the port.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts2800;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageDsrQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQckQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentDsp;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa.AckCode;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentQak.QueryResponseStatus;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.ResultSet;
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

/**
 * Interface HL7 do equipamento GTS 2800.
 */
public class InterfaceListener extends InterfaceHl7Listener
{
	/**
	 * Exam situation codes. Their order matters: in messageOruR01Recebida, any value below
	 * SIT_REPETINDO stores results in the first-run columns, and SIT_REPETINDO or higher stores
	 * them in the repetition columns.
	 */
	public static final int SIT_NAO_ENVIADO = 0;
	public static final int SIT_PENDENTE = 1;
	public static final int SIT_PRONTO = 2;
	public static final int SIT_REPETINDO = 3;
	public static final int SIT_COM_REPETICAO = 4;
	public static final int SIT_A_REPETIR = 5;
	public static final int SIT_EXCECAO = 6;
	public static final int SIT_PRONTO_VALIDADO = 7;
	public static final int SIT_EXPORTADO = 8;
	/**
	 * Sequence number written into DSP 22 of each DSR^Q03. It starts at 1 for each listener
	 * instance, is not persisted, and advances only when a reply with at least one test is built.
	 */
	private int amostra = 1;

	public InterfaceListener()
	{
		super("GTS 2800");
	}

	@Override
	protected void mensagemRecebida(Message mensagem)
	{
		// Each cast relies on getType matching the concrete message class. Any other type is only
		// reported to the user and gets no reply.
		switch (mensagem.getType())
		{
			case ORU_R01:
				messageOruR01Recebida((MessageOruR01) mensagem);
				break;
			case ORM_O01:
				messageOrmO01Recebida((MessageOrmO01) mensagem);
				break;
			case QRY_Q02:
				messageQryQ02Recebida((MessageQryQ02) mensagem);
				break;
			case ACK_Q03:
				messageAckQ03Recebida((MessageAckQ03) mensagem);
				break;
			default:
				fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
				break;
		}
	}

	/* (non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener#messageOruR01Recebida(evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01)
	 */
	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01)
	{
		// The ACK starts as accepted and is switched to rejected only in the catch block. An
		// invalid sample id therefore still receives an accepted ACK, because only an exception
		// changes it.
		MessageAckR01 ackR01 = new MessageAckR01();

		// Echoes the instrument's application-ack type back in the reply header.
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try
		{
			// The expected sample id length is the sum of the three configured widths, for example
			// 2 + 6 + 2 = 10.
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

			String tuboId = oruR01.getObr().getPlacerOrderNumber();
			// With widths 2, 6 and 2, the id "0112345603" gives filCodigo "01". The remainder
			// "12345603" gives recCodigo "03" from its tail and reqCodigo "123456" from its head.
			if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId))
			{
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				for (MessageSegmentObx obx : oruR01.getObxList())
				{
					// The OBX observation id is used as the exam's alternative code to resolve
					// both the interface code and the exam on this requisition.
					String emiAlternativo = String.valueOf(obx.getObservationId());

					String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
					ExameMaterial exame = this.getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
					// An OBX whose code matches no exam on the requisition is skipped without any
					// message.
					if (exame != null)
					{
						List<String> tubos = evtevex.laboratorio.interfaceamento.util.BDUtil.getExameDesmembradoTubos(filCodigo, reqCodigo, recCodigo, exame.getNomeExame(),
								exame.getCodigoMaterial(), intCodigo);
						for (String recKodigo : tubos)
						{
							BDUtil.getExameDesmembradosTubo(filCodigo, reqCodigo, recKodigo, intCodigo, exame.getCodigoMaterial());
						}

						Map<String, Object> dados = new HashMap<>();
						List<String> flags = new ArrayList<>();

						// At most one flag is passed per result: the OBX abnormal flag, when
						// present.
						if (obx.getAbnormalFlag() != null)
						{
							flags.add(obx.getAbnormalFlag().toString());
						}
						// verifica a situação do exame
						int sit = this.getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);

						// For value types other than NM and ST, an empty string is written to
						// resultado_quantitativo.
						String campo = "resultado_quantitativo";
						String resultado = "";

						switch (obx.getValueType())
						{
							case NUMERIC:
								// Situations SIT_NAO_ENVIADO, SIT_PENDENTE and SIT_PRONTO (0–2)
								// write the first-run column. A repeating or later situation
								// writes the repetition column, so the first result is kept.
								campo = sit < SIT_REPETINDO ? "resultado_quantitativo" : "repeticao_quantitativo";
								resultado = obx.getObservationValue();
								// The value is rounded by the exam's configured rules and then
								// stored with a decimal comma, so a reading such as 98.2 is
								// written as 98,2.
								resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, reqCodigo);
								resultado = resultado.replace('.', ',');
								break;
							case STRING:
								campo = sit < SIT_REPETINDO ? "resultado_qualitativo" : "repeticao_qualitativo";
								resultado = obx.getObservationValue();
								break;
							default:
								break;
						}

						dados.put(campo, resultado);

						this.atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
					}
				}
				// Conexao.arquivaSQL is reached only after every OBX of the message has been
				// handled. Any exception goes to the catch, which calls Conexao.anulaSQL instead,
				// so one message is applied as a unit.
				Conexao.arquivaSQL();

				fireAtualizarTabela();
			}
			else
			{
				// The sample is refused by message only. No rows are touched, and the ACK still
				// goes out as accepted.
				fireExcecaoEncontrada("Id da amostra inv\u00e1lido." + tuboId);
			}
		}
		catch (Exception e)
		{
			try
			{
				// A failure while calling anulaSQL is swallowed so that the ACK can still be
				// marked rejected and the original error shown.
				Conexao.anulaSQL();
			}
			catch (Exception ee)
			{
			}

			ackR01.getMsa().setAckCode(AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);

			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		finally
		{
			// Both statements are closed before the ACK is written, whether or not processing
			// failed.
			Conexao.fecharStatement(st, st2);
		}

		// The ACK is sent on every path and carries the control id of the ORU^R01 it answers.
		this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}

	@Override
	protected void messageAckQ03Recebida(MessageAckQ03 ackQ03)
	{
		// The MSA control id is the id used for the QCK/DSR replies, which is the QRY's own
		// control id. That id is the key examesEnviadosPorMid was filled with.
		String messageId = ackQ03.getMsa().getMessageControlId();
		if (messageId != null)
		{
			switch (ackQ03.getMsa().getAckCode())
			{
				case ACCEPTED:
					// The entry is removed so that it is handled only once. The exams it describes
					// move to pending.
					this.alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId));
					break;

				case ERROR:
				case REJECTED:
					// Error or reject ACKs are only reported; the stored entry stays in
					// examesEnviadosPorMid. Any other ack code is ignored.
					this.fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
					break;

				default:
					break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener#messageQryQ02Recebida(evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02)
	 */
	@Override
	public void messageQryQ02Recebida(MessageQryQ02 qryQ02)
	{
		// The query's control id is reused as the id of both replies and as the key stored in
		// examesEnviadosPorMid.
		String messageId = qryQ02.getMsh().getMessageControlId();
		MessageQckQ02 qckQ02 = new MessageQckQ02();

		qckQ02.getMsa().setAckCode(AckCode.ACCEPTED);
		qckQ02.getMsa().setTextMessage("Mensagem aceita");
		qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

		qckQ02.getErr().setErrorCode(0);

		// Every QCK and DSR sent by this handler carries query tag "SR".
		qckQ02.getQak().setQueryTag("SR");

		try
		{
			String tuboId = qryQ02.getQrd().getWhoSubjectFilter();

			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

			// A missing, blank, non-numeric or wrong-length id is answered with APPLICATION_REJECT
			// and nothing else.
			if (tuboId != null && !tuboId.trim().isEmpty() && tuboId != "null" && Funcoes.isNumeric(tuboId)
				&& tuboId.length() == digitosCodigoTubo)
			{
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				// When the label descriptor recognises the id, its parts replace the positional
				// split. Each part is zero-padded to the configured width.
				DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
				if (etiqueta != null)
				{
					filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
					reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
					recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
				}

				// Tabs are searched in order: not sent (0), pending (1), then ready (2). The first
				// tab holding the tube wins, and aba always points at that tab so that later
				// column lookups use its headers.
				Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
				PanelAbaAbstrata aba = equipamento.getTab(0);

				String exames = "";
				StringBuilder examesFilho = new StringBuilder();

				if (req != null)
				{
					// In the not-sent tab the exam list is read straight from the "Exame" column.
					// In the other two tabs it is built by getExames.
					exames = (String) req[aba.getColIndice("Exame")];

				}
				if (req == null)
				{
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					aba = equipamento.getTab(1);

					exames = this.getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
					// When no exams were found and the row's own tube differs from the queried
					// one, the lookup is repeated with the row's tube.
					if (Funcoes.textoVazio(exames.toString()) && req != null && !Funcoes.preencheZero(((String) req[aba.getColIndice("Tubo")]), ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo))
					{
						exames = this.getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
					}
				}
				if (req == null)
				{
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
					aba = equipamento.getTab(2);

					exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);
					if (Funcoes.textoVazio(exames.toString()) && req != null && !Funcoes.preencheZero(((String) req[aba.getColIndice("Tubo")]), ParametrosGerais.getDigitosTuboFilial()).equals(recCodigo))
					{
						exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
					}
				}

				// A tube found in no tab gets only a QCK with NO_DATA_FOUND.
				if (req == null)
				{
					qckQ02.getQak().setQueryResponseStatus(QueryResponseStatus.NO_DATA_FOUND);
					this.enviaMensagem(messageId, qckQ02);
					return;
				}

				String mcoCodigo = (String) req[aba.getColIndice("C\u00f3d. Mat.")];

				String intCodigo = (String) req[aba.getColIndice("Interface")];
				String pacNome = (String) req[aba.getColIndice("Paciente")];
				String pacIdade = (String) req[aba.getColIndice("Ide")];
				String pacSexo = (String) req[aba.getColIndice("S")];
				String recTuboPai = (String) req[aba.getColIndice("Tubo")];

				String data = TempoUtil.getCurrentDateBr();
				String hora = TempoUtil.getCurrentTime();

				List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
				// Exam names are space-separated and all share the row's material code; "GLI URE"
				// gives two entries. A non-numeric material code throws, and the outer catch then
				// logs it without sending any reply.
				for (String exame : exames.trim().split(" ", 0))
				{
					examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
				}

				Date dataColeta = null;
				List<ExameMaterial> examesParaEnviar = new ArrayList<>();
				for (ExameMaterial exame : examesDaRequisicao)
				{
					if (dataColeta == null)
					{
						dataColeta = evtevex.laboratorio.interfaceamento.util.BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
					}

					// A fresh statement is opened for each exam and always closed, even when the
					// situation lookup fails.
					Statement stSituacao = Conexao.getStatement();
					int situacao;
					try {
						situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					} finally {
						Conexao.fecharStatement(stSituacao);
					}
					boolean curva = evtevex.laboratorio.interfaceamento.util.BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
					// For a split exam there are three cases. In the first, not a curve and the
					// parent not sent or pending, every child is sent. In the second, a curve,
					// children are sent if their own situation is 0, 1 or 3 and their assigned
					// tube is the queried tube. In the third, every other case, only children in
					// SIT_REPETINDO are sent.
					if (evtevex.laboratorio.interfaceamento.util.BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo))
					{
						List<ExameMaterial> examesFilhos = Arrays.asList(evtevex.laboratorio.interfaceamento.util.BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
						if((situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE) && !curva){
							examesParaEnviar.addAll(examesFilhos);
						}
						else if (curva)
						{
							for (ExameMaterial exameFilho : examesFilhos)
							{
								int sitFilho = evtevex.laboratorio.interfaceamento.util.BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								String tuboFilho = evtevex.laboratorio.interfaceamento.util.BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								// The child's tube is zero-padded before comparing. With 2 tube
								// digits, "3" becomes "03" and matches recCodigo "03".
								if ((sitFilho == SIT_NAO_ENVIADO || sitFilho == SIT_PENDENTE || sitFilho == SIT_REPETINDO) && Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo))
								{
									// Only children chosen through the curve branch are gathered
									// here. That list later marks the request as a curve.
									examesFilho.append(exameFilho.getNomeExame()).append(" ");
									examesParaEnviar.add(exameFilho); 
								}
							}			
						}
						else 
						{
							for (ExameMaterial exameFilho : examesFilhos)
							{
								int sitFilho = evtevex.laboratorio.interfaceamento.util.BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								if ( sitFilho == SIT_REPETINDO)
								{
									examesParaEnviar.add(exameFilho); 
								}
							}			
						} 
					}
					else if (situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE || situacao == SIT_REPETINDO)
					{
						examesParaEnviar.add(exame);
					}
				}
				// Codes are collected in a set, so two exams with the same alternative code
				// produce one test. A HashSet keeps no order, so DSP order need not follow exam
				// order.
				Set<Integer> tests = new HashSet<>();
				for (ExameMaterial exameParaEnviar : examesParaEnviar)
				{
					String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);

					if (test != null && !test.trim().isEmpty())
					{
						// A non-numeric alternative code is reported and skipped. A blank one is
						// only printed to the console; neither blocks the other exams.
						if (Funcoes.isNumeric(test))
						{
							tests.add(Integer.valueOf(test));
						}
						else
						{
							this.fireExcecaoEncontrada(String.format("Amostra com exame configurado errado %s %s %s Alternativo %s corrija o Alternativo", filCodigo, reqCodigo, recCodigo, test));
						}
					}
					else
					{
						System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
					}
				}

				// When no exam produced a numeric code, the instrument gets NO_DATA_FOUND and the
				// user is warned.
				if (tests.isEmpty())
				{
					qckQ02.getQak().setQueryResponseStatus(QueryResponseStatus.NO_DATA_FOUND);

					this.enviaMensagem(messageId, qckQ02);
					this.fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
				}
				else
				{
					InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
					exame.setInterface(intCodigo);
					// The request is marked as a curve only when the queried tube is not the
					// parent tube and the curve branch picked at least one child.
					if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim()))
					{
						
						exame.setTuboPai(recTuboPai);
						exame.setExamesFilho(examesFilho.toString().trim());  
						exame.setCurva(true);
					}
					
					// Stored under both keys before the replies are written, so an ACK arriving
					// right after the DSR finds the entry.
					this.examesEnviadosPorSid.put(tuboId, exame);
					this.examesEnviadosPorMid.put(messageId, exame);

					String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
					// The sample type comes from the first exam to send. The list cannot be empty
					// here, because tests is not empty.
					String sampleType = evtevex.laboratorio.interfaceamento.util.BDUtil.getExmEquipamentoMaterial(filCodigo, examesParaEnviar.get(0).getNomeExame(), mcoCodigo, intCodigo);

					// Removendo caracteres especiais
					pacNome = StringUtil.removerAcentos(pacNome);

					String date = Funcoes.formataData("yyyyMMddHHmmss", new Date());

					if (!Funcoes.textoVazio(pacNome))
					{
						// The name is cut to 30 characters after accents are removed. Blank names
						// are left as they are.
						if (pacNome.length() > 30)
						{
							pacNome = pacNome.substring(0, 30);
						}
					}

					MessageDsrQ03 dsrQ03 = new MessageDsrQ03();
					dsrQ03.getMsa().setAckCode(AckCode.ACCEPTED);
					dsrQ03.getMsa().setTextMessage("Mensagem aceita");
					dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
					dsrQ03.getErr().setErrorCode(0);
					dsrQ03.getQak().setQueryResponseStatus(QueryResponseStatus.DATA_FOUND);
					dsrQ03.getQak().setQueryTag("SR");

					// The DSP segments are positional and numbered in order of addition. Adding or
					// removing one shifts every field after it, including the sample id at 21 and
					// the type at 26.
					dsrQ03.addDsp(new MessageSegmentDsp()); // 1
					dsrQ03.addDsp(new MessageSegmentDsp()); // 2
					dsrQ03.addDsp(new MessageSegmentDsp(pacNome)); // 3 nome do paciente
					dsrQ03.addDsp(new MessageSegmentDsp(pacNasc)); // 4 data de nascimento
					dsrQ03.addDsp(new MessageSegmentDsp(pacSexo)); // 5 sexo
					dsrQ03.addDsp(new MessageSegmentDsp()); // 6
					dsrQ03.addDsp(new MessageSegmentDsp()); // 7
					dsrQ03.addDsp(new MessageSegmentDsp()); // 8
					dsrQ03.addDsp(new MessageSegmentDsp()); // 9
					dsrQ03.addDsp(new MessageSegmentDsp()); // 10
					dsrQ03.addDsp(new MessageSegmentDsp()); // 11
					dsrQ03.addDsp(new MessageSegmentDsp()); // 12
					dsrQ03.addDsp(new MessageSegmentDsp()); // 13
					dsrQ03.addDsp(new MessageSegmentDsp()); // 14
					dsrQ03.addDsp(new MessageSegmentDsp()); // 15
					dsrQ03.addDsp(new MessageSegmentDsp()); // 16
					dsrQ03.addDsp(new MessageSegmentDsp()); // 17
					dsrQ03.addDsp(new MessageSegmentDsp()); // 18
					dsrQ03.addDsp(new MessageSegmentDsp()); // 19
					dsrQ03.addDsp(new MessageSegmentDsp()); // 20
					dsrQ03.addDsp(new MessageSegmentDsp(tuboId)); // 21 código da amostra
					dsrQ03.addDsp(new MessageSegmentDsp(String.valueOf(amostra++))); // 22 número sequencial da amostra
					dsrQ03.addDsp(new MessageSegmentDsp(date)); // 23 data e hora
					dsrQ03.addDsp(new MessageSegmentDsp()); // 24
					dsrQ03.addDsp(new MessageSegmentDsp()); // 25
					// When no equipment material is configured for the exam, "serum" is sent.
					dsrQ03.addDsp(new MessageSegmentDsp(!Funcoes.textoVazio(sampleType) ? sampleType : "serum")); // 26 tipo de amostra
					dsrQ03.addDsp(new MessageSegmentDsp()); // 27
					dsrQ03.addDsp(new MessageSegmentDsp()); // 28

					String tmp = "";
					// Each test code becomes its own DSP after the 28 fixed ones; code 2 is sent
					// as "2^^^".
					for (Integer test : tests)
					{
						tmp += test + "^^^";
						dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
					}

					// The QCK is sent before the DSR, and both carry the query's control id.
					qckQ02.getQak().setQueryResponseStatus(QueryResponseStatus.DATA_FOUND);
					this.enviaMensagem(messageId, qckQ02);
					this.enviaMensagem(messageId, dsrQ03);
				}
			}
			else
			{
				qckQ02.getQak().setQueryResponseStatus(QueryResponseStatus.APPLICATION_REJECT);
				this.enviaMensagem(messageId, qckQ02);
				return;
			}
		}
		catch (Exception ex)
		{
			// Any exception is only logged, so the instrument receives no reply for that query.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	private boolean isSituacaoValida(int situacao)
	{
		return situacao == SIT_NAO_ENVIADO || situacao == SIT_PENDENTE || situacao == SIT_REPETINDO;
	}

	private int getQtdeDigitosTubo()
	{
		return ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
			+ ParametrosGerais.getDigitosTuboTubo();
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener#enviaMensagem(java.lang.String, evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message)
	 */
	@Override
	protected void enviaMensagem(String id, Message mensagem)
	{
		try
		{
			// The header is overwritten on every outgoing message with fixed encoding characters,
			// sender names, processing id, version 2.3.1, charset and the current time.
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setSendingApplication("E-LAB");
			mensagem.getMsh().setSendingFacility("ES480");
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setCharacterSet("UNICODE");

			mensagem.setId(id);

			// The last message and the attempt counter are updated before writing, so they change
			// even when the write fails.
			ultimaMensagemEnviada = mensagem;
			tentativasEnvio++;

			// An IOException is only shown to the user. This method makes no retry.
			this.getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
		}
		catch (IOException e)
		{
			ErrorLogger.mostraMensagem(null, "Falha na comunica\u00e7\u00e3o com o equipamento.", e.getStackTrace());
		}
	}

	/* (non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener#teste()
	 */
	@Override
	public void teste()
	{
		StringBuilder buf = new StringBuilder();

		// Test helper. It asks for a tube and then feeds a fixed query or result text through
		// parse. Only the result text uses the typed tube, as the OBR placer order number.
		String tubo = Funcoes.showDigitacao(null, "Aten\u00e7\u00e3o", "Informe o tubo.", "");
		if (tubo != null && !tubo.trim().isEmpty() && Funcoes.isNumeric(tubo))
		{
			if (Funcoes.showPerguntaOpcoes(null, "Informe o tipo de Opera\u00e7\u00e3o", new String[] { "Query", "Resultado" }) == 0)
			{
				// The bracketed markers are passed through equipamento.arruma before parsing.
				buf.append("[SB]");
				buf.append("MSH|^~\\&|E-LAB|ES480|||20070301193232||QRY^Q02|1|P|2.3.1||||||UNICODE||[CR]");
				buf.append("QRD|20070301193232|R|D|1|||900^CH|010070294204|OTH|\"\"||T[CR]");
				buf.append("QRF|ES-480|20070301193241|20070301193241|||RCT|COR|ALL|[CR]");
				buf.append("[EB][CR]");
			}
			else
			{
				buf.append("[SB]");
				buf.append("MSH|^~\\&|E-LAB|ES-480|||20070415110202||ORU^R01|1|P|2.3.1||||0||UNICODE||[CR]");
				buf.append("PID|1||\"\"||Teste||19851001000000|M||||||||||||||||||||||[CR]");
				buf.append("OBR|1|").append(tubo).append("|10|E-LAB^ES-480|Y|20070413073253|20070413093253||||||||Serum||||||||||||||||||||||||||||||||");
				buf.append("OBX|1|NM|2|TBil|100|umol/L|0.00-1.00|H|||F||100|20070413093253|||[CR]");
				buf.append("OBX|2|NM|5|ALT|98.2|umol/L|||||||98.2|20070413093253|||");
				buf.append("OBX|3|NM|6|AST|26.4|umol/L|||||||26.4|20070413093253|| |");
				buf.append("[EB][CR]");
			}

			// The test message goes through the normal dispatch, so it updates the database and
			// sends replies on the port like real traffic.
			parse(equipamento.arruma(buf.toString()));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener#parse(java.lang.String)
	 */
	@Override
	public String parse(String text)
	{
		try
		{
			// A parse error returns an error text and skips dispatch. A null return means the
			// message was parsed and handled.
			Message message = messageParser.textToMessageGts1600(text);
			this.mensagemRecebida(message);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
		return null;
	}

	@Override
	protected String getPacienteDataNascimento(String filial, String requisicao)
	{
		String dataNasc = "";
		StringBuilder bui = new StringBuilder();
		
		// Branch and requisition are appended unquoted, so both must be numeric text, as the tube
		// codes split in this class are.
		bui.append("select p.pac_datanasc from requisicao r "); 
		bui.append("inner join paciente p on r.pac_codigo = p.pac_codigo and r.fil_codigo = p.fil_codigo "); 
		bui.append(" where r.fil_codigo = ").append(filial);
		bui.append(" and r.req_codigo = ").append(requisicao);
		
		Statement st = Conexao.getStatement();
		try
		{
			ResultSet rs = st.executeQuery(bui.toString());
			if (rs.next())
			{
				// Dashes are removed and the value is padded with zeros to 14 characters. For
				// example, "1985-10-01" becomes "19851001000000". When no row is found, an empty
				// string is returned, as it is when the birth date is empty.
				String valorDataNasc = rs.getString("pac_datanasc");
				dataNasc = valorDataNasc != null ? valorDataNasc.replace("-", "") : "";
				while(!dataNasc.isEmpty() && dataNasc.length() < 14)
				{
					dataNasc = dataNasc.concat("0");
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		Conexao.fecharStatement(st);
		
		return dataNasc;
	}
}
