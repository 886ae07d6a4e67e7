/*
 * Drives a serial link with a hematology analyzer. Outgoing: enviarRequisicao builds one framed
 * worklist record per tube, writes it and arms the TX timer; the single-character ACK/NAK/CAN/DEL
 * replies are handled on the Swing event thread, which retransmits, records the tube's situation,
 * or gives up. Incoming: dataChanged cuts each ETX-terminated frame from the port, acknowledges
 * it, and queues it for ThreadRecebimento. That thread calls parse, which checks the checksum and
 * stores either the numeric blood-count results or a rendered histogram image for every exam of
 * the tube. Request fields stored on the instance between sending and the reply form the shared
 * state that the handshake handlers read and limpaDadosRequisicao clears.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends AbstractInterfaceamentoListener
{
	/**
	 * Exam name used in every database lookup here, both when the collection time is sent and when
	 * received results are matched to an exam.
	 */
	private String NOME_EXAME = "HEMOG";
	/**
	 * Patient names are cut or padded to exactly this many characters before they go into the
	 * worklist record.
	 */
	protected int MAX_PATIENT_NAME_CHARS = 28;
	/**
	 * Value handed to setTX, setRX and setPausa whenever a timer is armed while waiting on the
	 * equipment.
	 */
	public static final int EQUIP_TIMEOUT = 5000;
	/**
	 * Retransmission limit. With the counter reset to 0 on send, two NAKs cause two resends, and a
	 * third NAK ends the transmission without marking the tube.
	 */
	public static final int MAX_TENTATIVAS = 2;
	public static final int TIPO_REQ_NOVO = 0;
	public static final int TIPO_REQ_REPETICAO = 1;

	/**
	 * Fields of the request being sent; result parsing keeps its own codes.
	 */
	String int_codigo, fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_exames, pac_sexo, req_idade, req_data, req_hora;
	/**
	 * frame holds the last packet written, so it can be resent on NAK; fcTimedOut also treats a
	 * non-null frame as a request still in progress.
	 */
	String acao, frame;
	/**
	 * Number of retransmissions of the current frame; encerrarTransmissao only updates the
	 * database while it is below MAX_TENTATIVAS.
	 */
	int tx_counter = 0;

	/**
	 * Worker that drains received frames; a finished thread cannot be started again, so
	 * restartThreadRecebimento replaces it.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	/**
	 * Returns the error text unchanged; no translation is applied.
	 */
	public String getErroTraduzido(String erro)
	{
		return erro;
	}

	/**
	 * STX (2) and ETX (3) frame each outgoing record, and parse strips them from each incoming
	 * one.
	 */
	@Override
	public String getMsgEnd()
	{
		return String.valueOf((char) 3);
	}

	@Override
	public String getMsgStart()
	{
		return String.valueOf((char) 2);
	}

	/**
	 * Leaves fil_codigo, int_codigo, acao and pac_exames in place; only the per-tube fields and
	 * frame are cleared, and a null frame then means no request is pending.
	 */
	void limpaDadosRequisicao()
	{
		this.frame = null;
		this.req_codigo = null;
		this.mco_codigo = null;
		this.rec_codigo = null;
		this.pac_nome = null;
		this.pac_sexo = null;
		this.req_idade = null;
		this.req_data = null;
		this.req_hora = null;
	}

	/**
	 * Envia requisicao para o equipamento.
	 * @param pac_nome - Nome do cliente.
	 * @param rackposition
	 * @param prioridade
	 * @param fil_codigo - Filial da requisicao.
	 * @param int_codigo - Id de integracao do exame.
	 * @param req_codigo - Numero da requisicao.
	 * @param mco_codigo - Codigo do material de coleta.
	 * @param rec_codigo - Numero do frasco.
	 * @param exames - Lista de exames da requisicao para gerar resumo.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao)
	{
		// The raw parameters are kept on the instance for the handshake handlers; the padded
		// copies built below exist only in local variables.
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

		try
		{
			// Barcode code = padded branch + request number + padded tube number. Example with 2
			// branch and 2 tube digits: "1", "123456", "3" give "0112345603".
			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
			codigo.append(rec_codigo);
			// Names longer than 28 characters are cut to 28; shorter ones are padded with spaces
			// to 28. Accents are then removed.
			pac_nome = StringUtil.removerAcentos(pac_nome.length() > MAX_PATIENT_NAME_CHARS ? pac_nome.substring(0, MAX_PATIENT_NAME_CHARS) : StringUtil.preencheString(pac_nome, MAX_PATIENT_NAME_CHARS, ' ', 0));
			String medico = BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo);
			if (Funcoes.textoVazio(medico))
				medico = "----------------------";
			// A name over 22 characters is cut to 21 and then padded back to 22 by the next test,
			// so a 30-character name becomes its first 21 characters plus one space.
			if (medico.length() > 22)
				medico = medico.substring(0, 21);
			if (medico.length() < 22)
				medico = StringUtil.preencheString(medico, 22, ' ', 0);

			// The birth date is only used when the lookup returns exactly three elements;
			// otherwise the "--/--/----" placeholder is sent.
			String[] idade = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
			String dataNasc = "--/--/----";
			if (idade != null && idade.length == 3) {
				dataNasc = idade[2];
				// Converts day-first to month-first only when the value is exactly 10 characters;
				// for example "25/12/1980" becomes "12/25/1980". Other lengths are sent as stored.
				if (!Funcoes.textoVazio(dataNasc) && dataNasc.trim().length() == 10)
					dataNasc = Funcoes.formataData("MM/dd/yyyy", Funcoes.stringToDate("dd/MM/yyyy", dataNasc));
			}

			String dataColeta = "--/--/----";
			String horaColeta = "--:--";
			// Collection date and time come from the exam's collection record for this material;
			// without one, placeholders are sent.
			Date dtColeta = BDUtil.getExmColeta(fil_codigo, req_codigo, NOME_EXAME, mco_codigo);
			if (dtColeta != null) {
				dataColeta = Funcoes.formataData("MM/dd/yyyy", dtColeta);
				horaColeta = Funcoes.formataData("HH:mm", dtColeta);
			}

			// The record is a comma-separated list of quoted text fields followed by two unquoted
			// numeric fields, each ending in a comma, in the order the comments below give.
			StringBuilder worklist = new StringBuilder();
			//C CODIGO fmt="12"
			worklist.append("\"").append(StringUtil.preencheString(codigo.toString(), 12, ' ', 0)).append("\",");
			//N NOME
			worklist.append("\"").append(pac_nome).append("\",");
			//ID fmt="16"	
			worklist.append("\"").append(StringUtil.preencheString(codigo.toString(), 16, ' ', 0)).append("\",");
			//S SEXO fmt="1"
			if (Funcoes.textoVazio(pac_sexo))
				worklist.append("\"-\",");
			else
				worklist.append("\"").append(pac_sexo).append("\",");
			//D NASCIMENTO Data MM/dd/yyyy
			worklist.append("\"").append(dataNasc).append("\",");
			//D COLETA Data MM/dd/yyyy
			worklist.append("\"").append(dataColeta).append("\",");
			//H COLETA Time HH:mm
			worklist.append("\"").append(horaColeta).append("\",");
			//H MEDICO fmt=22
			if (Funcoes.textoVazio(medico))
				worklist.append("\"----------------------\",");
			else
				worklist.append("\"").append(medico).append("\",");
			//MODALIDADE Numerico.
			worklist.append("1,");
			//REPETIÇÃO Numerico. Caso seja:
			// 1 = REPETIÇÃO
			// 0 = NOVO
			worklist.append("1,");
			// FIM do pedido de exame

			//Cálculo do CRC e montagem do pacote
			String checksum = Checksum.getChecksumMod256(worklist.toString());
			// The checksum is computed over the body only, before STX is prepended, and is placed
			// just before ETX. parse expects the same layout, with a two-character checksum, on
			// incoming frames.
			worklist = new StringBuilder(this.getMsgStart()).append(worklist).append(checksum).append(this.getMsgEnd());

			// Stored before writing so that a NAK can resend exactly the same bytes.
			this.frame = worklist.toString();
			// The TX state and timer must be set before the write, so that the handshake handlers
			// and fcTimedOut see a transmission in progress when the reply or timeout arrives.
			this.setTX(InterfaceListener.EQUIP_TIMEOUT);
			tx_counter = 0;
			this.getPortaCOM().write(worklist.toString());
			return "Enviando requisição de " + pac_nome;
		}
		catch (Exception e)
		{
			// Any failure before the write means nothing is sent; pending SQL is discarded through
			// anulaSQL and the error text is returned to the caller.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try
			{
				Conexao.anulaSQL();
			}
			catch (SQLException ex)
			{
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}

			return "Erro ao enviar exames: " + e.toString();
		}
	}

	/**
	 * Adicionar informacoes recebidas no banco de dados.
	 * @param message - String contendo toda a mensagem recebida.
	 */
	@Override
	public synchronized String parse(String message)
	{
		// Returns "" for frames that need no message, an "Erro" text on failure, or the text
		// produced by the image or result parser. It is synchronized because ThreadRecebimento
		// instances call it.
		String retorno = null;
		String checksum = null;
		//Retira os STX e ETX do começo e do fim da mensagem
		if (message.startsWith(getMsgStart()))
			message = message.replaceFirst(getMsgStart(), "");
		// replaceFirst treats the marker as a regular expression; STX and ETX are plain control
		// characters there, so only the first occurrence of each is removed.
		if (message.endsWith(getMsgEnd()))
			message = message.replaceFirst(getMsgEnd(), "");
		//Separa o checksum
		try
		{
			// The last two characters are the checksum. A frame shorter than two characters after
			// stripping ends here with the index error message.
			checksum = message.substring(message.length() - 2);
			message = message.substring(0, message.length() - 2);
		}
		catch (StringIndexOutOfBoundsException e)
		{
			return "Erro ao verificar Checksum. Índice fora do tamanho do bloco de dados.";
		}

		//Verifica checksum
		if (this.checksum(message, checksum))
		{
			//Transfere a string para arraylist
			ArrayList<String> fields = new ArrayList<String>();
			// StringTokenizer skips empty tokens, so two adjacent commas produce no field; every
			// later field then shifts one position left in the fixed positions read below.
			StringTokenizer tokenizer = new StringTokenizer(message, ",");
			while (tokenizer.hasMoreElements())
			{
				fields.add(tokenizer.nextToken());
			}
			//Faz o PARSER de acordo com o solicitado
			if (fields == null || fields.isEmpty())
				return "Erro ao realizar parse dos dados recebidos";
			// Eighteen header tokens are removed in order, whatever their content. What remains
			// starts with the first result value or, for images, with the scale factor.
			try
			{
				//O primeiro TOKEN indica o tipo de informação recebida (resultado ou histograma)
				String test_type = fields.remove(0);
				test_type = test_type.replaceAll("\"", "");
				//Metainformação da integração
				fields.remove(0);
				//Data e Hora
				fields.remove(0);
				//Rack Position
				String ier_rackpos = fields.remove(0).trim();
				//Priority
				fields.remove(0);
				//ScaleFactor
				fields.remove(0);
				//ID (Codigo da Requisicao)
				String id = fields.remove(0).replaceAll("\"", "").trim();
				//LiteralTest
				fields.remove(0);
				//PriorityTest
				fields.remove(0);
				//TestType
				fields.remove(0);
				//RepeatCount
				fields.remove(0);
				//ID Laboratory
				fields.remove(0);
				fields.remove(0);
				//Leituras na flowcell
				//CountingRunCount
				fields.remove(0);
				//DilutionRunCount
				fields.remove(0);
				//HgbRunCount
				fields.remove(0);
				fields.remove(0);
				fields.remove(0);
				//Parametros especificos do teste de hemograma
				if (test_type.equals("   "))
				{
					// Result frames are those whose type is three spaces once the quotes are
					// removed.
					retorno = parseResults(fields, id, ier_rackpos);
					// A null from parseResults means the id was ignored or reported through
					// fireExcecaoEncontrada, so no message is returned and nothing is archived.
					if (retorno == null)
						return "";
					else if (retorno.startsWith("Erro"))
						return retorno;
					else
					{
						// After a successful store, the pending SQL is archived and a table
						// refresh is scheduled with a delay of 2000.
						Conexao.arquivaSQL();
						RefreshTimer.waitAndRefresh(this, 2000);
						return retorno;
					}
				}
				// WB1, WB2, RBC, PLT and NOC frames carry histogram channels; each type goes to
				// parseImagem under its own name and is then archived and refreshed the same way.
				// Any other type falls through to the final empty return.
				if (test_type.equalsIgnoreCase("WB1"))
				{
					retorno = parseImagem("WB1", fields, id, ier_rackpos);
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, 2000);
					return retorno;
				}
				if (test_type.equalsIgnoreCase("WB2"))
				{
					retorno = parseImagem("WB2", fields, id, ier_rackpos);
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, 2000);
					return retorno;
				}
				if (test_type.equalsIgnoreCase("RBC"))
				{
					retorno = parseImagem("RBC", fields, id, ier_rackpos);
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, 2000);
					return retorno;
				}
				if (test_type.equalsIgnoreCase("PLT"))
				{
					//Platelet Distribution
					retorno = parseImagem("PLT", fields, id, ier_rackpos);
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, 2000);
					return retorno;
				}
				if (test_type.equalsIgnoreCase("NOC"))
				{
					retorno = parseImagem("NOC", fields, id, ier_rackpos);
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, 2000);
					return retorno;
				}
			}
			catch (SQLException ex)
			{
				// On a database error, pending SQL is discarded and the same error text is
				// returned whether or not anulaSQL succeeds.
				ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
				try
				{
					Conexao.anulaSQL();
					return "Erro ao inserir resultados recebidos ao banco de dados";
				}
				catch (SQLException e)
				{
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
					return "Erro ao inserir resultados recebidos ao banco de dados";
				}

			}
			// Reached for an unrecognized test type after a valid checksum.
			return "";
		}
		else
		{
			return "Erro ao receber resultado: CRC Mismatch!";
		}

	}

	/**
	 * Expects fields to start at the first result value and consumes 22 values in fixed order: six
	 * absolute WBC counts, seven red-cell indices, four platelet values, then five percentages.
	 * Every exam of the tube is updated with the same map.
	 */
	private String parseResults(ArrayList<String> fields, String id, String ier_rackpos) throws SQLException
	{
		//Primeiro: salva os resultados recebidos nas variaveis da interface
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try
		{
			try
			{
				// Only all-digit ids belong to a request; "BACKGROUND" runs are dropped silently,
				// and any other non-number is reported.
				Long.parseLong(id);
			}
			catch (Exception ex)
			{
				if (id.equals("BACKGROUND"))
					return null;
				fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);
				return null;
			}
			// The id must have exactly branch + request + tube digits, using the same lengths
			// enviarRequisicao used to build it.
			if (id.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())
			{
				fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);
				return null;
			}
			// Splits the id back into its parts. With 2, 6 and 2 digits, "0112345603" gives branch
			// "01", request "123456" and tube "03".
			String fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String rec_codigo = id.substring(id.length() - ParametrosGerais.getDigitosTuboTubo());
			String req_codigo = id.substring(ParametrosGerais.getDigitosTuboFilial(), id.length() - ParametrosGerais.getDigitosTuboTubo());

			// A null int_codigo means the tube has no matching integrated exam; the situation
			// lookup only chooses the wording of the reported error.
			String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);

			if (int_codigo == null)
			{
				// mco_codigo here is the instance field left by the last sent request; the
				// received id does not carry a material code.
				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, NOME_EXAME, mco_codigo, rec_codigo);
				StringBuilder s = new StringBuilder();
				s.append("Não foi possível encontrar o exame! O exame encontra-se ");
				if (situacao == 8)
					s.append("exportado!");
				else
					s.append("sem situação!");
				s.append("(").append(id).append(")");
				fireExcecaoEncontrada(s.toString());
				return null;
			}
			//Cria o map que sera alimentado com os dados de resultados
			Map<String, Object> hemograma = new HashMap<String, Object>();
			//ier.rack_position INTEGER,
			hemograma.put("rack_position", ier_rackpos);
			//WBC
			hemograma.put("leucocitos", fields.remove(0).replaceFirst("\\.", ","));
			//NEU#
			hemograma.put("segmentados_contagem", fields.remove(0).replaceFirst("\\.", ","));
			//LYMPH#
			hemograma.put("linfocitos_tipicos_contagem", fields.remove(0).replaceFirst("\\.", ","));
			//MONO#
			hemograma.put("monocitos_contagem", fields.remove(0).replaceFirst("\\.", ","));
			//EO#
			hemograma.put("eosinofilos_contagem", fields.remove(0).replaceFirst("\\.", ","));
			//BASO#
			hemograma.put("basofilos_contagem", fields.remove(0).replaceFirst("\\.", ","));
			//RBC
			hemograma.put("hemacias", fields.remove(0).replaceFirst("\\.", ","));
			//HGB
			hemograma.put("hgb", fields.remove(0).replaceFirst("\\.", ","));
			//HCT
			hemograma.put("hct", fields.remove(0).replaceFirst("\\.", ","));
			//Mean Corpuscular Volume
			hemograma.put("vcm", fields.remove(0).replaceFirst("\\.", ","));
			//Mean Corpuscular Hemoglobin
			hemograma.put("hcm", fields.remove(0).replaceFirst("\\.", ","));
			//Mean Corpuscular Hemoglobin Concentration
			hemograma.put("chcm", fields.remove(0).replaceFirst("\\.", ","));
			//Red blood cell Distribution Width
			hemograma.put("rdw", fields.remove(0).replaceFirst("\\.", ","));
			//PLT
			hemograma.put("plaquetas", fields.remove(0).replaceFirst("\\.", ","));
			//MPV
			hemograma.put("vpm", fields.remove(0).replaceFirst("\\.", ","));
			//PCT
			hemograma.put("pct", fields.remove(0).replaceFirst("\\.", ","));
			//Platelet Distribution Width
			hemograma.put("pdw", fields.remove(0).replaceFirst("\\.", ","));
			//NEU
			hemograma.put("segmentados_percentual", fields.remove(0).replaceFirst("\\.", ","));
			//LYMPH
			hemograma.put("linfocitos_tipicos_percentual", fields.remove(0).replaceFirst("\\.", ","));
			//MONO
			hemograma.put("monocitos_percentual", fields.remove(0).replaceFirst("\\.", ","));
			//EO
			hemograma.put("eosinofilos_percentual", fields.remove(0).replaceFirst("\\.", ","));
			//BASO
			hemograma.put("basofilos_percentual", fields.remove(0).replaceFirst("\\.", ","));
			//Adicionar campos nao traduzidos
			hemograma.put("promielocitos_contagem", "0");
			// Differential fields that the equipment does not report are stored as "0", so each of
			// them gets a value.
			hemograma.put("promielocitos_percentual", "0");
			hemograma.put("mielocitos_contagem", "0");
			hemograma.put("mielocitos_percentual", "0");
			hemograma.put("metamielocitos_contagem", "0");
			hemograma.put("metamielocitos_percentual", "0");
			hemograma.put("bastonados_contagem", "0");
			hemograma.put("bastonados_percentual", "0");
			hemograma.put("linfocitos_atipicos_contagem", "0");
			hemograma.put("linfocitos_atipicos_percentual", "0");

			// Values from the equipment use a decimal point; each is stored with its first point
			// replaced by a comma, for example "12.5" becomes "12,5".
			List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

			for (BDExame exame : exames)
			{
				// The two statements opened above are shared by every exam update and closed once
				// in the finally block.
				atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(), int_codigo, hemograma);
			}
		}
		catch (Exception ex)
		{
			// Any failure while parsing or storing is logged and turned into "", so the caller
			// still archives the SQL and refreshes.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
			return "";
		}
		finally
		{
			// Runs on every path, including the early null returns for invalid ids.
			Conexao.fecharStatement(st, st2);
		}
		return "";
	}

	/**
	 * Verifica se a linha checksum eh igual ao checksum da linha data.
	 * @param dado String com o dado a ser checkado.
	 * @param checksum String com o checksum do dado.
	 * @return <b>True</b> se o dado for igual ao checksum.
	 */
	public boolean checksum(String dado, String checksum)
	{
		// Recomputes the mod-256 checksum of the frame body and compares the text exactly, so case
		// and length must match what Checksum produces.
		String c = Checksum.getChecksumMod256(dado);
		return c.equals(checksum);
	}

	/**
	 * Coloca o listener em IDLE, limpa os dados da requisicao e a entrada da porta rs232.
	 */
	public void encerrarTransmissao() throws Exception
	{
		// The database is only updated when a positive reply arrived within the retry limit:
		// situation 1 when acao is "N", 3 otherwise. New requests also notify listeners of the
		// patient sent.
		if (tx_counter < MAX_TENTATIVAS)
		{
			Statement st = Conexao.getStatement();
			atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, this.acao.equals("N") ? 1 : 3);
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
			this.fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
			if (this.acao.equals("N"))
				this.firePacienteEnviado(req_codigo, this.pac_nome, this.pac_sexo, this.req_idade, this.req_data, this.req_hora, this.pac_exames);
		}
		// These steps run on every path, after the fields were read above; clearing the data first
		// would pass nulls to the update.
		interromperTimer();
		this.getPortaCOM().clearInputString();
		limpaDadosRequisicao();
		this.fireAtualizarTabela(0);
		setIdle();
	}

	/**
	 * Encerra transmissao se ja houve um numero maior ou igual ao maximo de tentativas definidas por MAX_TENTATIVAS,
	 * caso contrario retransmite requisicao.
	 */
	private void retransmitirRecusado() throws Exception
	{
		// Worked case: after the first NAK the counter is 0, so the frame is resent and the
		// counter becomes 1. After the second NAK it becomes 2. On the third NAK, 2 >= 2 ends the
		// transmission, and because 2 is not below the limit the tube is not marked.
		if (tx_counter >= MAX_TENTATIVAS)
		{
			encerrarTransmissao();
			return;
		}
		// The TX timer is re-armed before each resend, so a missing reply to the retransmission
		// still reaches fcTimedOut.
		this.setTX(InterfaceListener.EQUIP_TIMEOUT);
		this.getPortaCOM().write(frame);
		tx_counter++;
	}

	/**
	 * Atualiza a situacao do tubo quando o equipamento informa que a requisicao ja existe.
	 */
	public void requisicaoExistente() throws Exception
	{
		// Marks the tube with the same situation codes as a successful send, but without checking
		// the retry counter and without the new-patient notification.
		Statement st = Conexao.getStatement();
		atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, this.acao.equals("N") ? 1 : 3);
		Conexao.fecharStatement(st);
		Conexao.arquivaSQL();
		this.fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10000);
		interromperTimer();
		this.getPortaCOM().clearInputString();
		limpaDadosRequisicao();
		this.fireAtualizarTabela(0);
		setIdle();
	}

	/**
	 * Encerra transmissao dos dados e exibe uma mensagem de acordo com o problema.
	 */
	public void alertarWorklistFull() throws Exception
	{
		// Raising the counter to the limit makes encerrarTransmissao skip the database update and
		// its success message, so only the error below is shown.
		tx_counter = MAX_TENTATIVAS;
		encerrarTransmissao();
		this.fireMensagemEnviada("Erro: O worklist está cheio ou o código de barras está desligado.", 1, 5000);
	}

	/**
	 * Aguarda proximo envio de dados.
	 */
	private void aguardarProximoFrame() throws Exception
	{
		// Re-arms the RX timer after each frame, so the timeout only fires once the equipment
		// stops sending.
		this.setRX(InterfaceListener.EQUIP_TIMEOUT);
		this.fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}

	/**
	 * Limpa os dados e pausa o listener quando o timer expira durante a transmissao.
	 */
	private void abortarTransmissao() throws Exception
	{
		limpaDadosRequisicao();
		// The pause uses the equipment timeout, while abortarRecepcao pauses for 3000.
		this.setPausa(EQUIP_TIMEOUT);
		this.fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
	}

	/**
	 * Limpa os dados e pausa o listener quando o timer expira durante a recepcao.
	 */
	private void abortarRecepcao() throws Exception
	{
		limpaDadosRequisicao();
		this.setPausa(3000);
	}

	/**
	 * Control characters that arrive outside a transmission, or are not recognized, are ignored.
	 */
	public void caracterNaoEsperado() throws Exception
	{
	}

	private void tratarAcknowledge() throws Exception
	{
		if (isTX())
		{
			// An acknowledged request is always marked, whatever the retry count.
			tx_counter = 0;
			encerrarTransmissao();
		}
		else
			caracterNaoEsperado();
	}

	/**
	 * Each reply handler acts only while a transmission is in progress; NAK retransmits, CAN ends
	 * with the worklist-full error, and DEL treats the request as already existing.
	 */
	private void tratarNegativeAck() throws Exception
	{
		if (isTX())
			retransmitirRecusado();
		else
			caracterNaoEsperado();
	}

	private void tratarCancel() throws Exception
	{
		if (isTX())
			alertarWorklistFull();
		else
			caracterNaoEsperado();
	}

	private void tratarDelete() throws Exception
	{
		if (isTX())
			requisicaoExistente();
		else
			caracterNaoEsperado();
	}

	/**
	 * Recebendo caracteres de controle (ACK, NAK, CAN, DEL) do equipamento.
	 */
	@Override
	public void handShakeCharReceived(final char c)
	{
		// The handling is posted to the Swing event thread, so replies and data frames are
		// processed one at a time, in arrival order, on that thread.
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					switch (c)
					{
						//ACK = acknowledge
						case (char) 6:
							tratarAcknowledge();
							break;

						//NAK = negative acknowledge
						case (char) 21:
							tratarNegativeAck();
							break;

						//CAN= cancel
						case (char) 24:
							tratarCancel();
							break;

						//DEL= delete
						case (char) 127:
							tratarDelete();
							break;

						default:
							caracterNaoEsperado();
							break;
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
					InterfaceListener.this.fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
					setIdle();
				}
			}
		};
		// Any exception while handling a reply is shown to the user and returns the listener to
		// idle.
		SwingUtilities.invokeLater(run);
	}

	/**
	 * Recebendo uma stream de dados enviado por equipamento.
	 */
	@Override
	public void dataChanged()
	{
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Takes text from the port input up to the end marker; an empty string means
					// no complete frame has arrived yet.
					String message = getPortaCOM().removeInputString(getMsgEnd());

					if (!message.equals(""))
					{
						// The frame is queued before the ACK is written, so it is stored even if
						// the write fails; parsing happens later on the worker thread.
						addListaRecebimento(message);
						restartThreadRecebimento();
						// Each received frame is acknowledged with ACK (6) as soon as it is taken
						// from the buffer, before parse has verified its checksum.
						getPortaCOM().write((char) 6 + "");

						if (isRX())
							aguardarProximoFrame();
					}
					else if (isRX())
						aguardarProximoFrame();
				}
				catch (Exception ex)
				{
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
					InterfaceListener.this.fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
					try
					{
						Conexao.anulaSQL();
					}
					catch (SQLException e)
					{
					}
				}
			}
		};
		SwingUtilities.invokeLater(run);
	}

	/**
	 * Tratando timeout de resposta do equipamento.
	 */
	@Override
	public void fcTimedOut(EventObject e) throws Exception
	{
		try
		{
			// A timeout during TX aborts the send. During RX, the listener pauses only if a
			// request frame is still set, otherwise it goes idle. In any other state it goes idle.
			if (isTX())
				abortarTransmissao();
			else if (isRX())
			{
				if (this.frame != null)
					abortarRecepcao();
				else
					setIdle();
			}
			else
				setIdle();
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			limpaDadosRequisicao();
			setIdle();
		}
	}

	/**
	 * Queues the frame on the current worker and makes sure a worker is running to drain it.
	 */
	private void addListaRecebimento(String message)
	{
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	}

	private void restartThreadRecebimento()
	{
		// A live worker will pick up the new entry from the shared list, so nothing else is
		// needed.
		if (this.threadRecebimento != null && !this.threadRecebimento.isInterrupted() && this.threadRecebimento.isAlive())
			return;
		else if (this.threadRecebimento != null && !this.threadRecebimento.isAlive())
		{
			// Messages still pending in a finished worker are copied into its replacement so none
			// are lost. The first call also lands here, because the initial worker has never been
			// started.
			ArrayList<String> lista = this.threadRecebimento.getListaRecebimento();
			this.threadRecebimento = new ThreadRecebimento();
			this.threadRecebimento.addListaRecebimentos(lista);
		}

		if (this.threadRecebimento != null)
			this.threadRecebimento.start();
	}

	/**
	 * Same id checks and split as parseResults. The remaining fields are drawn as a histogram, and
	 * the Base64 PNG-style image bytes are stored under the column for the frame type on every
	 * exam of the tube.
	 */
	private String parseImagem(String tipo, ArrayList<String> fields, String id, String ier_rackpos)
	{
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try
		{
			try
			{
				Long.parseLong(id);
			}
			catch (Exception ex)
			{
				if (id.equals("BACKGROUND"))
					return null;
				fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);
				return null;
			}
			if (id.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())
			{
				fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + id);
				return null;
			}
			String fil_codigo = id.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String rec_codigo = id.substring(id.length() - ParametrosGerais.getDigitosTuboTubo());
			String req_codigo = id.substring(ParametrosGerais.getDigitosTuboFilial(), id.length() - ParametrosGerais.getDigitosTuboTubo());

			String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
			if (int_codigo == null)
			{
				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, NOME_EXAME, mco_codigo, rec_codigo);
				StringBuilder s = new StringBuilder();
				s.append("Não foi possível encontrar o exame! O exame encontra-se ");
				if (situacao == 8)
					s.append("exportado!");
				else
					s.append("sem situação!");
				s.append("(").append(id).append(")");
				fireExcecaoEncontrada(s.toString());
				return null;
			}
			// The first remaining token is taken off as the scale factor, so only channel values
			// reach criarImagem.
			String scaleFactor = fields.remove(0);

			//TODO Tratar scaleFactor
			BufferedImage b = criarImagem(fields);
			//Produz uma imagem para ser salva no banco de dados
			Image i = Toolkit.getDefaultToolkit().createImage(b.getSource());
			// The image is converted to bytes by ImagemUtils and stored as Base64 text.
			String foto64 = new Base64().encodeAsString(ImagemUtils.imageToByte(i));
			//Salva a Base64 no BD
			// celldyn_histograma_wb1
			// celldyn_histograma_wb2
			// celldyn_histograma_rbc
			// celldyn_histograma_wic
			// celldyn_histograma_plt
			Map<String, Object> dados = new HashMap<String, Object>();
			// The NOC type is stored in the wic column. An unknown type leaves the map empty, but
			// the exams are still passed to atualizarDadosExame.
			if (tipo.equalsIgnoreCase("WB1"))
				dados.put("celldyn_histograma_wb1", foto64);
			else if (tipo.equalsIgnoreCase("WB2"))
				dados.put("celldyn_histograma_wb2", foto64);
			else if (tipo.equalsIgnoreCase("PLT"))
				dados.put("celldyn_histograma_plt", foto64);
			else if (tipo.equalsIgnoreCase("RBC"))
				dados.put("celldyn_histograma_rbc", foto64);
			else if (tipo.equalsIgnoreCase("NOC"))
				dados.put("celldyn_histograma_wic", foto64);

			List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

			for (BDExame exame : exames)
			{
				atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getExame(), exame.getMaterial(), int_codigo, dados);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
			return "";
		}
		finally
		{
			Conexao.fecharStatement(st, st2);
		}
		return "";
	}

	/**
	 * Draws the channels as a polyline on a 133x133 image: two pixels per channel starting at x=2,
	 * with each value halved for height. Values above 256 go above the top edge, and channels past
	 * about 65 fall beyond the right edge.
	 */
	private BufferedImage criarImagem(ArrayList<String> channels)
	{
		int width = 133;
		int height = 133;
		BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		//Cria o grafico
		//Cria o graphics e fundo branco
		Graphics g = b.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		//Desenha o eixo X e Y
		g.drawLine(2, 0, 2, 133);
		g.drawLine(0, 131, 133, 131);
		//Cria variaveis auxiliares
		int x = 2, x1 = 2, y = 0, y1 = 0, v = 0;
		for (int i = 0; i < channels.size(); i++)
		{
			try
			{
				v = Integer.parseInt(channels.get(i));
			}
			catch (NumberFormatException e)
			{
				v = 0;
			}
			// Integer division: v=100 gives 133-50-5=78, v=0 gives 128, and v=256 gives 0.
			// Non-numeric tokens count as 0.
			y1 = (height - (v / 2) - 5);
			// The first point has no predecessor, so its segment starts and ends at the same
			// point; x1 starts at 2 for the same reason.
			if (i == 0)
				y = y1;
			g.drawLine(x, y, x1, y1);
			x = x1;
			x1 += 2;
			y = y1;
		}
		return b;
	}

	/**
	 * Worker that holds the queue of received frames and parses them in order. It stops when the
	 * queue is empty, and restartThreadRecebimento starts a new one for later frames.
	 */
	class ThreadRecebimento extends Thread
	{
		private ArrayList<String> listaRecebimento = new ArrayList<String>();

		public ArrayList<String> getListaRecebimento()
		{
			return listaRecebimento;
		}

		public void addListaRecebimento(String message)
		{
			listaRecebimento.add(message);
		}

		public void addListaRecebimentos(ArrayList<String> messages)
		{
			listaRecebimento.addAll(messages);
		}

		@Override
		public void run()
		{
			try
			{
				// Each frame is removed before parsing, so a frame that fails is not retried. A
				// null result produces no message.
				while (listaRecebimento.size() > 0)
				{
					String message = listaRecebimento.remove(0);
					String resultado = parse(message);

					if (resultado != null)
						fireMensagemEnviada(resultado, 0, 10000);

					// Waits 450 between frames; an interruption during this wait ends the loop,
					// leaving any remaining frames for the next worker.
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
