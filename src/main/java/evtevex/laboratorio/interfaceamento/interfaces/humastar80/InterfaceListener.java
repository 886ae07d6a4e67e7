/*
 * Handles serial traffic with the analyzer in both directions. enviarRequisicao turns a
 * requisition's exams into work data records and writes them as 'R' packets behind a prologue, or
 * holds them while a batch is running. Incoming text is split into carriage-return frames in
 * dataChanged and queued to a worker thread, which passes each frame to parse. There, a prologue
 * sets how many result lines follow, and each result line is stored by resultadoRecebido. Tube ids
 * are the filial, requisition and tube codes, zero-padded to configured widths and concatenated,
 * and results are split back the same way.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar80;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.DataRecordParser;
import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.Packet;
import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.PacketParser;
import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.datarecords.PrologueDataRecord;
import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.datarecords.ResultDataRecord;
import evtevex.laboratorio.interfaceamento.interfaces.humastar80.util.datarecords.WorkDataRecord;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterfaceListener extends AbstractInterfaceamentoListener
{
	/**
	 * Result lines still expected after the last prologue; at zero, the next 'R' packet is read as
	 * a prologue.
	 */
	private int linesToReceive;
	private PacketParser packetParser;
	private DataRecordParser dataRecordParser;
	/**
	 * Shared across calls, so a batch keeps adding to this list until a call made with the batch
	 * flag off writes and clears it.
	 */
	private List<WorkDataRecord> workDataRecords = new ArrayList<WorkDataRecord>();
	/**
	 * Full width of a tube id, the sum of the three configured digit counts; results whose id has
	 * another length are rejected.
	 */
	private int digitosCodigoTubo;
	/**
	 * Receive wait in milliseconds passed to setRX while buffered data is incomplete.
	 */
	private int TIME_RX = 15000;
	/**
	 * Worker that parses queued frames; once it has finished, it is replaced with a fresh thread.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	/** Creates a new instance of InterfaceListener */
	public InterfaceListener()
	{
		super();
		digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
		linesToReceive = 0;
		packetParser = new PacketParser();
		dataRecordParser = new DataRecordParser();
	}

	/**
	 * Returns null on success, an empty string for action A, or a message when no test could be
	 * sent or an exception occurred. It is synchronized because it changes the shared record list.
	 */
	public synchronized String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition,
				String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, String acao)
	{
		Statement st = Conexao.getStatement();
		try
		{
			AbstractInterfaceamento e = equipamento;
			if (acao.equalsIgnoreCase("A"))
			{
				// ---------------------------------------------------------------------------------
				// encerra a transmissão e atualiza a situação dos exames
				// ---------------------------------------------------------------------------------
				encerrarTransmissao(filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, exames, st);
				return "";
			}
			// ---------------------------------------------------------------------------------
			// faz o id para o tubo
			// ---------------------------------------------------------------------------------
			String tuboId = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial())
					+ Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao())
					+ Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
			// ---------------------------------------------------------------------------------
			// monta a lista de exames da requisição
			// ---------------------------------------------------------------------------------
			List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
			// Exam codes are space-separated and all share one material code, which must parse as
			// an integer or the catch returns an error message.
			for (String exame : exames.split(" ", 0))
			{
				examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
			}
			// cria o workDataRecord para cada exame que será mandado
			Integer age = null;
			// 1 = sexo desconhecido, 0 = masculino
			int sexo = 1;
			// Any sex other than M, including null, stays at 1.
			if ((pacSexo != null) && pacSexo.equalsIgnoreCase("M"))
			{
				sexo = 0;
			}
			List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
			String[] idade = BDUtil.getIdadeNacimentoPaciente(filCodigo, reqCodigo);
			// Age is set only when the unit element is A and the value element is numeric;
			// otherwise the records carry no age.
			if ((idade != null) && idade[1].equalsIgnoreCase("A") && Funcoes.isNumeric(idade[0]))
			{
				age = Integer.parseInt(idade[0]);
			}
			for (ExameMaterial exame : examesDaRequisicao)
			{
				// Situation 0 or 1 sends the exam, or all of its children when it is split.
				// Situation 3 sends a plain exam, but for a split exam only the children in
				// situation 3. Any other situation sends nothing.
				int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo))
				{
					List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
					if ((situacao == 0) || (situacao == 1))
					{
						examesParaEnviar.addAll(examesFilhos);
					}
					else
					// caso contrário envia somente os exames filhos com situação 3
					{
						for (ExameMaterial exameFilho : examesFilhos)
						{
							int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
										exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
							if (sitFilho == 3)
							{
								examesParaEnviar.add(exameFilho);
							}
						}
					}
				}
				else if ((situacao == 0) || (situacao == 1) || (situacao == 3))
				{
					examesParaEnviar.add(exame);
				}
			}
			// Because this is a set, exams sharing one alternative code produce a single test, and
			// exams with no alternative code are dropped.
			Set<String> tests = new HashSet<String>();
			for (ExameMaterial exameParaEnviar : examesParaEnviar)
			{
				// pesquisa a equivalencia para o exame
				String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
				if (test != null && !test.trim().isEmpty())
				{
					tests.add(test);
				}
			}
			for (String test : tests)
			{
				// monta o WorkDataRecord para cada teste
				WorkDataRecord workDataRecord = new WorkDataRecord(tuboId, StringUtil.removerAcentos(pacNome), test);
				workDataRecord.setSex(sexo);
				if (age != null)
				{
					workDataRecord.setAge(age);
				}
				workDataRecords.add(workDataRecord);
			}
			// This checks the shared list, so during a batch, records held from earlier calls also
			// count as something to send.
			if (workDataRecords.isEmpty())
			{
				String msg = String.format("Sem teste para enviar verifique o paciente %s %s %s %s", filCodigo, reqCodigo, recCodigo, exames);
				fireExcecaoEncontrada(msg);
				return msg;
			}
			else
			{
				AbaExamesNaoEnviados aba = (AbaExamesNaoEnviados) getAba(ABA_NAOENVIADOS);
				// In batch mode the records stay in the list, and the call made with the flag off
				// sends them all under one prologue.
				if (!aba.isLote())
				{
					enviaWorkDataRecords(workDataRecords);
					workDataRecords.clear();
				}
			}
			// This also runs in batch mode, so exam situations change before the held records
			// reach the port.
			encerrarTransmissao(filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo, exames, st);
			Conexao.arquivaSQL();
			firePacienteEnviado(reqCodigo, pacNome, pacSexo, pacIdade, data, hora, exames);
			// The table refresh is skipped while a batch is in progress.
			if (!((AbaExamesNaoEnviados) getAba(ABA_NAOENVIADOS)).isLote())
			{
				fireAtualizarTabela(0);
			}
			return null;
		}
		catch (Exception e)
		{
			// This also drops any records being held for a batch.
			workDataRecords.clear();
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try
			{
				Conexao.anulaSQL();
			}
			catch (SQLException e1)
			{
			}
			return "Erro ao enviar exames: " + e.getMessage();
		}
		finally
		{
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Each exam moves to situation 1 if its current situation is below 2, otherwise to 3; for
	 * example, 0 becomes 1 and 2 becomes 3.
	 */
	private void encerrarTransmissao(String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String exames, Statement st)
				throws SQLException
	{
		for (String exame : exames.split(" "))
		{
			int atual = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
			atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null, atual < 2 ? 1 : 3);
		}
	}

	/**
	 * Writes one prologue packet carrying the record count, then one packet per record, all with
	 * head char 'R'; three records produce four writes.
	 */
	private void enviaWorkDataRecords(List<WorkDataRecord> workDataRecords) throws IOException
	{
		
			if (!workDataRecords.isEmpty())
			{
				int numberOfLines = workDataRecords.size();
				PrologueDataRecord prologueDataRecord = new PrologueDataRecord(numberOfLines);
				List<Packet> packets = new ArrayList<Packet>();
				packets.add(new Packet('R', dataRecordParser.dataRecordToString(prologueDataRecord)));
				for (WorkDataRecord workDataRecord : workDataRecords)
				{
					packets.add(new Packet('R', dataRecordParser.dataRecordToString(workDataRecord)));
				}
				for (Packet packet : packets)
				{
					getPortaCOM().write(packetParser.packetToString(packet));
				}
			}
		
	}

	public String getMsgEnd()
	{
		return "" + '\r';
	}

	public String getMsgStart()
	{
		return "";
	}

	/**
	 * Every path returns an empty string, which is non-null, so the worker always fires it as a
	 * message.
	 */
	public synchronized String parse(String message)
	{
		try
		{
			// Text that is only the carriage return, or does not end with it, is ignored.
			if (message != null && message.endsWith(getMsgEnd()) && (message.length() > getMsgEnd().length()))
			{
				Packet packet = packetParser.stringToPacket(message);
				if (packet != null && packet.getHeadChar() == 'R')
				{
					// Example: a prologue announcing 3 sets the counter to 3; the next three 'R'
					// packets are read as results, counting down to 0, after which a prologue is
					// expected again.
					if (linesToReceive == 0)
					{
						PrologueDataRecord prologueDataRecord = (PrologueDataRecord) dataRecordParser.stringToDataRecord(DataRecordParser.Type.PROLOGUE, packet.getData());
						if (prologueDataRecord != null)
						{
							linesToReceive = prologueDataRecord.getNumberOfLines();
						}
					}
					else
					{
						// The count goes down before parsing, so a result line that fails to parse
						// still uses up one slot.
						linesToReceive--;
						ResultDataRecord resultDataRecord = (ResultDataRecord) dataRecordParser.stringToDataRecord(DataRecordParser.Type.RESULT, packet.getData());
						if (resultDataRecord != null)
						{
							resultadoRecebido(resultDataRecord);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Errors from parsing or from database writes roll back pending SQL.
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			fireMensagemEnviada("Erro ao receber dados do equipamento", 1, 5000);
			try
			{
				Conexao.anulaSQL();
			}
			catch (SQLException e)
			{
			}
		}
		return "";
	}

	public void handShakeCharReceived(char c)
	{

	}

	/**
	 * Called while the buffered text is incomplete; it extends the receive wait and shows that
	 * data is arriving.
	 */
	private void aguardarProximoFrame() throws Exception
	{
		setRX(TIME_RX);
		fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}

	public void dataChanged()
	{
		dataChanged(getPortaCOM().getInputString());
	}

	/**
	 * The buffer counts as complete when characters 2 to 6 of the first frame hold a number equal
	 * to the count of frames after it. Example: a header announcing 00003 followed by three frames
	 * splits into four pieces, so all are queued; with only two following, it waits for more.
	 */
	public void dataChanged(String data)
	{
		try
		{
			if (!Funcoes.textoVazio(data) && data.contains(getMsgEnd()))
			{
				String[] frames = data.split("" + '\r');
				// A first frame of 7 characters or fewer leaves the buffer untouched until more
				// data arrives.
				if (frames != null && frames.length > 0 && (frames[0].length() > 7))
				{
					String lines = frames[0].substring(2, 7).trim();
					if (Funcoes.isNumeric(lines) && Integer.parseInt(lines) == (frames.length - 1))
					{
						for (String line : frames)
						{
							// Frames shorter than 9 characters are reported instead of queued, and
							// each queued frame gets its carriage return back so that parse
							// accepts it.
							if (!Funcoes.textoVazio(line) && line.length() >= 9)
							{
								addListaRecebimento(line + '\r');
							}
							else
							{
								fireExcecaoEncontrada(String.format("Erro ao receber dados do equipamento (%s)", line + '\r'));
							}
						}
						restartThreadRecebimento();
						// Clearing the port buffer after queuing keeps the same frames from being
						// read again.
						getPortaCOM().clearInputString();
						setIdle();
					}
					else
					{
						aguardarProximoFrame();
					}
				}
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			fireMensagemEnviada("Erro ao receber dados do equipamento", 1, 5000);
		}
	}

	/**
	 * A rejected result only raises an exception notice. A valid one has its tube id split by the
	 * configured widths, and the exam is located by using the test name as the alternative code.
	 */
	private void resultadoRecebido(ResultDataRecord resultado) throws Exception
	{
		if (!resultado.isResultOk())
		{
			fireExcecaoEncontrada(resultado.getPid() + ": resultado com erro");
			return;
		}
		String tuboId = resultado.getPid().trim();
		if ((tuboId != null) && (tuboId.length() == digitosCodigoTubo) && Funcoes.isNumeric(tuboId))
		{
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			// Example with widths 2, 6 and 2: id 0112345603 gives filial 01, requisition 123456
			// and tube 03.
			String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			String emiAlternativo = resultado.getTestName();
			String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
			ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
			if (exame != null)
			{
				Map<String, Object> dados = new HashMap<String, Object>();
				int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
				// Exams in situation 3 or above receive the value in the repetition fields instead
				// of the first-result fields.
				String campoQuant = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
				String campoQuali = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
				String valorResultado = resultado.getResult();
				StringBuilder valorResultadoQuant = new StringBuilder();
				// The quantitative value is the leading run of digits and dots. For 12.5 mg it is
				// 12,5, while the qualitative field keeps 12,5 mg; a result that starts with a
				// letter gives an empty quantitative value.
				for (char c : valorResultado.toCharArray())
				{
					if (c == '.' || Character.isDigit(c))
					{
						valorResultadoQuant.append(c);
					}
					else
					{
						break;
					}
				}
				dados.put(campoQuant, valorResultadoQuant.toString().replace('.', ','));
				dados.put(campoQuali, valorResultado.replace('.', ','));
				atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados);
			}
			else
			{
				fireExcecaoEncontrada(String.format("Exame não localizada para a amostra %s alternativo %s", resultado.getPid(), emiAlternativo));
			}
			// Archiving and the table refresh happen whether or not the exam was found.
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st, st2);
			fireAtualizarTabela();
		}
		else
		{
			fireExcecaoEncontrada(resultado.getPid() + ": id da amostra fora do padrão ");
		}
	}

	public void fcTimedOut(EventObject e) throws Exception
	{

	}

	/**
	 * Queues the frame, then makes sure a worker is running to drain it.
	 */
	private void addListaRecebimento(String message)
	{
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	}

	/**
	 * A live thread still draining its list picks up the new message, so nothing else is needed.
	 * A finished thread, or one that already found its list empty, cannot take it, so a new one
	 * is created and leftover messages are carried over.
	 */
	private void restartThreadRecebimento()
	{
		if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())
		{
			return;
		}
		if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada()))
		{
			ArrayList<String> lista = threadRecebimento.getListaRecebimento();
			threadRecebimento = new ThreadRecebimento();
			threadRecebimento.addListaRecebimentos(lista);
		}
		if (threadRecebimento != null)
		{
			threadRecebimento.start();
		}
	}

	/**
	 * Takes messages from the front of its list one at a time, pausing 450 ms between them. It
	 * sets its finished flag under the list lock when it finds the list empty, and
	 * restartThreadRecebimento then replaces it for any message added later.
	 */
	class ThreadRecebimento extends Thread
	{
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private boolean encerrada = false;

		public ArrayList<String> getListaRecebimento()
		{
			return listaRecebimento;
		}

		private boolean isEncerrada()
		{
			synchronized (listaRecebimento)
			{
				return encerrada;
			}
		}

		public void addListaRecebimento(String message)
		{
			synchronized (listaRecebimento)
			{
				listaRecebimento.add(message);
			}
		}

		public void addListaRecebimentos(ArrayList<String> messages)
		{
			synchronized (listaRecebimento)
			{
				listaRecebimento.addAll(messages);
			}
		}

		public void run()
		{
			try
			{
				while (true)
				{
					String message;
					synchronized (listaRecebimento)
					{
						if (listaRecebimento.isEmpty())
						{
							encerrada = true;
							break;
						}
						message = listaRecebimento.remove(0);
					}
					// Parsing runs outside the lock, so new frames can be queued meanwhile.
					String resultado = parse(message);
					if (resultado != null)
					{
						fireMensagemEnviada(resultado, 0, 10000);
					}
					sleep(450);
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
