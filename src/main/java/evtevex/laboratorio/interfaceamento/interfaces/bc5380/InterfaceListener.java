/*
 * Handles the HL7 exchange with an analyzer over a serial port. An order query (ORM^O01) is
 * answered with an ORR^O02 that lists the alternative codes of the exams to run for a tube. A
 * result message (ORU^R01) has its values stored and is acknowledged with an ACK^R01. Both
 * handlers split the numeric tube ID into filCodigo, reqCodigo and recCodigo using the digit
 * counts in ParametrosGerais. Every outgoing message passes through enviaMensagem, which fills the
 * MSH header, records the message as the last one sent and counts the attempt before writing to
 * the port.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5380;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends InterfaceHl7Listener
{
	/**
	 * Prefixes that mark an OBX value as a Base64 image payload. They are matched
	 * case-insensitively, and only when the value is strictly longer than the prefix.
	 */
	private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
	private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";
	/**
	 * Maps a complete caret-joined OBX observation ID to the field name used as the key in the
	 * result map. After the constructor it also holds every warning entry. Several IDs share one
	 * field name, such as the BMP and Binary forms of the same histogram.
	 */
	protected HashMap<String, String> parametros = new HashMap<String, String>();
	/**
	 * Maps warning observation IDs to labels. retornaAlerta checks the labels with containsValue,
	 * so a label doubles as the field name once it is merged into parametros.
	 */
	protected Map<String, String> warning = new HashMap<String, String>();

	public InterfaceListener()
	{
		super("BC-5380");

		this.parametros.put("6690-2^WBC^LN", "leucocitos");
		this.parametros.put("704-7^BAS#^LN", "basofilos_contagem");
		this.parametros.put("706-2^BAS%^LN", "basofilos_percentual");
		this.parametros.put("751-8^NEU#^LN", "neutrofilo_contagem");
		this.parametros.put("770-8^NEU%^LN", "neutrofilo_percentual");
		this.parametros.put("711-2^EOS#^LN", "eosinofilos_contagem");
		this.parametros.put("713-8^EOS%^LN", "eosinofilos_percentual");
		this.parametros.put("731-0^LYM#^LN", "linfocitos_tipicos_contagem");
		this.parametros.put("736-9^LYM%^LN", "linfocitos_tipicos_percentual");
		this.parametros.put("742-7^MON#^LN", "monocitos_contagem");
		this.parametros.put("5905-5^MON%^LN", "monocitos_percentual");
		this.parametros.put("26477-0^*ALY#^LN", "linfocitos_atipicos_contagem");
		this.parametros.put("13046-8^*ALY%^LN", "linfocitos_atipicos_percentual");
		this.parametros.put("789-8^RBC^LN", "hemacias");
		this.parametros.put("718-7^HGB^LN", "hgb");
		this.parametros.put("787-2^MCV^LN", "vcm");
		this.parametros.put("785-6^MCH^LN", "hcm");
		this.parametros.put("786-4^MCHC^LN", "mchc");
		this.parametros.put("788-0^RDW-CV^LN", "rdw_cv");
		this.parametros.put("21000-5^RDW-SD^LN", "rdw_sd");
		this.parametros.put("4544-3^HCT^LN", "hct");
		this.parametros.put("777-3^PLT^LN", "plaquetas");
		this.parametros.put("32623-1^MPV^LN", "vpm");
		this.parametros.put("32207-3^PDW^LN", "pdw");
		this.parametros.put("10002^PCT^99MRC", "pct");
		this.parametros.put("10001^*LIC%^99MRC", "bastonados_percentual");
		this.parametros.put("10000^*LIC#^99MRC", "bastonados_contagem");
		this.parametros.put("15008^WBC Histogram. BMP^99MRC", "celldyn_histograma_wb1");
		this.parametros.put("15056^RBC Histogram. BMP^99MRC", "celldyn_histograma_rbc");
		this.parametros.put("15116^PLT Histogram. BMP^99MRC", "celldyn_histograma_plt");
		this.parametros.put("15200^WBC DIFF Scattergram. BMP^99MRC", "celldyn_histograma_wb2");
		this.parametros.put("15000^WBC Histogram. Binary^99MRC", "celldyn_histograma_wb1");
		this.parametros.put("15050^RBC Histogram. Binary^99MRC", "celldyn_histograma_rbc");
		this.parametros.put("15100^PLT Histogram. Binary^99MRC", "celldyn_histograma_plt");

		this.warning.put("12000^WBC Abnormal scattergram^99MRC", "WBC Abnormal scattergram");
		this.warning.put("12001^WBC Abnormal histogram^99MRC", "WBC Abnormal histogram");
		this.warning.put("12002^Leucocytosis^99MRC", "Leucocytosis");
		this.warning.put("12003^Leucopenia^99MRC", "Leucopenia");
		this.warning.put("12004^Neutrophilia^99MRC", "Neutrophilia");
		this.warning.put("12005^Neutropenia^99MRC", "Neutropenia");
		this.warning.put("12006^Lymphocytosis^99MRC", "Lymphocytosis");
		this.warning.put("12007^Lymphopenia^99MRC", "Lymphopenia");
		this.warning.put("12008^Monocytosis^99MRC", "Monocytosis");
		this.warning.put("12009^Eosinophilia^99MRC", "Eosinophilia");
		this.warning.put("12010^Basophilia^99MRC", "Basophilia");
		this.warning.put("12011^WBC Abnormal^99MRC", "WBC Abnormal");
		this.warning.put("17790-7^WBC Left Shift?^LN", "WBC Left Shift");
		this.warning.put("34165-1^ImmGranulocytes?^LN", "IMM Granulocytes");
		this.warning.put("15192-8^Atypical Lymphs?^LN", "Atypical Lymphs");
		this.warning.put("34525-6^rstRBC^LN", "rstRBC");
		this.warning.put("12012^Erythrocytosis^99MRC", "Erythrocytosis");
		this.warning.put("12013^RBC Abnormal distribution^99MRC", "RBC Abnormal distribution");
		this.warning.put("15150-6^Anisocytosis^LN", "Anisocytosis");
		this.warning.put("15198-5^Macrocytes^LN", "Macrocytes");
		this.warning.put("15199-3^Microcytes^LN", "Mycrocytes");
		this.warning.put("10379-6^RBC Dual Pop^LN", "RBC Dual Pop");
		this.warning.put("12014^Anemia^99MRC", "Anemia");
		this.warning.put("15180-3^Hypochromia^LN", "Hypochromia");
		this.warning.put("12015^HGB Interfere^99MRC", "HGB Interfere");
		this.warning.put("12016^PLT Abnormal Distribution^99MRC", "PLT Abnormal Distribution");
		this.warning.put("12017^Thrombocytosis^99MRC", "Thrombocytosis");
		this.warning.put("12018^Thrombopenia^99MRC", "Thrombopenia");
		this.warning.put("7796-6^Platelet Clump?^LN", "Platelet Clump?");
		// The merge makes the result loop visit warning IDs too. Their values are stored under the
		// label, and the label is added to the warnings list.
		this.parametros.putAll(this.warning);
	}

	@Override
	protected String getPacienteDataNascimento( String filial, String requisicao )
	{
		// An empty string is returned when no birth date exists, and that value goes straight into
		// the PID date of birth.
		Date nasc = BDUtil.getDataNacimentoPaciente( filial, requisicao );
		if ( nasc == null )
		{
			return "";
		}
		// The date is padded to a full HL7 timestamp at midnight. For example, 5 March 2001
		// becomes "20010305" + "000000" = "20010305000000".
		return Funcoes.formataData( "yyyyMMdd", nasc ) + "000000";
	}

	@Override
	protected void enviaMensagem( String id, Message mensagem )
	{
		try
		{
			// The MSH header is overwritten here for every message type, so callers only need to
			// fill the MSA and body segments.
			mensagem.getMsh().setEncodingCharacters( new EncodingCharacters( '^', '~', '\\', '&' ) );
			mensagem.getMsh().setSendingApplication( "Mindray" );
			mensagem.getMsh().setSendingFacility( this.modelo );
			mensagem.getMsh().setDateTime( new Date() );
			mensagem.getMsh().setProcessingId( "P" );
			mensagem.getMsh().setVersionId( "2.3.1" );
			mensagem.getMsh().setCharacterSet( "UNICODE" );
			mensagem.setId( id );
			// The message is recorded and the attempt counted before the write. A write that fails
			// with IOException is still counted; it is only reported and not retried here.
			this.ultimaMensagemEnviada = mensagem;
			this.tentativasEnvio++;

			getPortaCOM().write( this.messageParser.messageToText( mensagem, this.fieldSeparator ) );
		}
		catch ( IOException e )
		{
			ErrorLogger.mostraMensagem( null, "Falha na comunicação com o equipamento.", e.getStackTrace() );
		}
	}

	@Override
	protected void messageOruR01Recebida( MessageOruR01 oruR01 )
	{
		// The ACK starts as accepted and is changed to rejected only in the catch block. An
		// invalid tube ID, or a requisition with no exam, still gets an accepted ACK.
		MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType( oruR01.getMsh().getApplicationAckType() );
		ackR01.getMsa().setAckCode( MessageSegmentMsa.AckCode.ACCEPTED );
		ackR01.getMsa().setTextMessage( "Mensagem aceita" );
		ackR01.getMsa().setErrorCondition( ErrorCondition.MESSAGE_ACCEPTED );

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try
		{
			// With, for example, 2, 7 and 2 digits, a valid tube ID has 11 digits. "01123456702"
			// gives filCodigo "01", then "123456702", then recCodigo "02" and reqCodigo "1234567".
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

			String tuboId = oruR01.getObr().getFilterOrderNumber();
			if ( ( tuboId != null ) && ( tuboId.length() == digitosCodigoTubo ) && ( Funcoes.isNumeric( tuboId ) ) )
			{

				String filCodigo = tuboId.substring( 0, ParametrosGerais.getDigitosTuboFilial() );
				String reqCodigo = tuboId.substring( ParametrosGerais.getDigitosTuboFilial() );
				String recCodigo = reqCodigo.substring( ParametrosGerais.getDigitosTuboRequisicao() );
				reqCodigo = reqCodigo.substring( 0, ParametrosGerais.getDigitosTuboRequisicao() );

				// The Test Mode value is the same observation that messageOrmO01Recebida sends out
				// with each alternative code. Here it becomes emiAlternativo, which selects the
				// interface. If no such OBX exists, obx is null, and the resulting exception turns
				// the ACK into a rejection.
				MessageSegmentObx obx = buscaObxPeloObservationID( oruR01.getObxList(), "08003^Test Mode^99MRC" );
				String emiAlternativo = obx.getObservationValue();
				String intCodigo = getIntCodigo( filCodigo, reqCodigo, recCodigo, emiAlternativo );
				if ( Funcoes.textoVazio( intCodigo ) )
				{
					fireExcecaoEncontrada( "Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo );
					// The accepted acknowledgement is sent before returning; finally still closes
					// the statements.
					enviaMensagem( oruR01.getMsh().getMessageControlId(), ackR01 );
					return;
				}

				ExameMaterial exame = getReqExameLIS( filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo );
				if ( exame != null )
				{
					Map<String, Object> dados = new HashMap<String, Object>();
					List<String> flags = new ArrayList<String>();
					List<String> listaWarning = new ArrayList<String>();

					getExameSituacao( st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo );

					// HashMap key order is unspecified. When one message carries two IDs that
					// share a field name, the one visited later replaces the other in dados.
					for ( String p : this.parametros.keySet() )
					{
						obx = buscaObxPeloObservationID( oruR01.getObxList(), p );
						if ( obx == null )
						{
							continue;
						}
						// Any flag other than NORMAL is reported as the second caret component of
						// the ID plus the flag text. For example, "6690-2^WBC^LN" gives "WBC - "
						// followed by the flag.
						if ( ( obx.getAbnormalFlag() != null ) && ( !obx.getAbnormalFlag().equals( MessageSegmentObx.AbnormalFlag.NORMAL ) ) )
						{
							flags.add( tratarDescricao( p ) + " - " + obx.getAbnormalFlag().toString() );
						}
						String campo = this.parametros.get( p );
						String resultado = obx.getObservationValue();

						// Reaching this call means the OBX exists, so the label of a warning ID is
						// listed whatever its value.
						retornaAlerta( campo, resultado, listaWarning );

						// For binary payloads, ImageIO.read returns null when no reader recognises
						// the bytes. ImageIO.write then throws IllegalArgumentException on the
						// null image, and only this parameter is skipped.
						if ( ( resultado.length() > IMAGE_BINARY_BASE64.length() ) && ( resultado.substring( 0, IMAGE_BINARY_BASE64.length() ).equalsIgnoreCase( IMAGE_BINARY_BASE64 ) ) )
						{
							resultado = resultado.substring( IMAGE_BINARY_BASE64.length() );
							try
							{
								resultado = convertImg( reqCodigo, resultado, p );
							}
							catch ( IllegalArgumentException e )
							{
								continue;
							}
						}
						else if ( ( resultado.length() > IMAGE_BMP_BASE64.length() ) && ( resultado.substring( 0, IMAGE_BMP_BASE64.length() ).equalsIgnoreCase( IMAGE_BMP_BASE64 ) ) )
						{
							// The BMP branch has no local catch. A decoding failure here goes to
							// the outer catch, which rejects the whole message.
							resultado = resultado.substring( IMAGE_BMP_BASE64.length() );
							resultado = convertImg( reqCodigo, resultado, p );
						}
						else
						{
							// Numeric values get a decimal comma before storage, so "12.5" becomes
							// "12,5". Warning values pass through this branch as well.
							resultado = resultado.replace( '.', ',' );
						}
						dados.put( campo, resultado );
					}
					// Warning labels go after the abnormal-flag entries in the list stored with
					// the results.
					flags.addAll( listaWarning );
					// The same dados map and flags list are written to each exam that
					// getReqExamesMultGuia returns for the requisition, not only to the exam found
					// above.
					List<BDExame> exames = BDUtil.getReqExamesMultGuia( filCodigo, intCodigo, reqCodigo, recCodigo );
					for ( BDExame exa : exames )
					{
						atualizarDadosExame( st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo, dados, flags );
					}

					// Conexao.arquivaSQL is reached only after every exam has been updated. Any
					// exception jumps to the catch, which calls Conexao.anulaSQL instead.
					Conexao.arquivaSQL();
					fireAtualizarTabela();
				}
				else
				{
					fireExcecaoEncontrada( "Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo );
				}
			}
		}
		catch ( Exception e )
		{
			// A failure inside anulaSQL is swallowed, so the ACK is still marked rejected and
			// sent.
			try
			{
				Conexao.anulaSQL();
			}
			catch ( Exception e1 )
			{
			}

			ackR01.getMsa().setAckCode( MessageSegmentMsa.AckCode.REJECTED );
			ackR01.getMsa().setTextMessage( "Erro ao receber a mensagem" );
			ackR01.getMsa().setErrorCondition( ErrorCondition.APPLICATION_INTERNAL_ERROR );
			ErrorLogger.mostraMensagem( null, e.getMessage(), e.getStackTrace() );
		}
		finally
		{
			Conexao.fecharStatement( st, st2 );
		}
		// Exactly one ACK per ORU leaves from here, except on the interface-not-found path, which
		// sends its own. The ACK carries the control ID of the received message.
		enviaMensagem( oruR01.getMsh().getMessageControlId(), ackR01 );
	}

	/**
	 * The resultado argument is not consulted. Only whether campo is one of the warning labels
	 * decides if it is listed.
	 */
	private void retornaAlerta( String campo, String resultado, List<String> listaWarning )
	{
		if ( warning.containsValue( campo ) )
		{
			listaWarning.add( campo );
		}
	}

	/**
	 * Returns the second caret-separated component of an observation ID, or the whole ID when it
	 * has no caret. For example, "777-3^PLT^LN" gives "PLT".
	 */
	private String tratarDescricao( String p )
	{
		String[] campo = p.split( "\\^" );
		return ( campo != null && campo.length > 1 ) ? campo[1] : p;
	}

	/**
	 * Decodes the Base64 image and writes it to a temporary PNG file, which is read back. The
	 * result is converted to bytes with ImagemUtils and Base64-encoded again, so dados stores this
	 * re-encoded string rather than the received one. The temporary file name starts with the
	 * requisition code.
	 */
	private String convertImg( String reqCodigo, String resultado, String p )
			throws IOException
	{
		Base64 b64 = new Base64();
		BufferedImage image = ImageIO.read( new ByteArrayInputStream( b64.decode( resultado ) ) );

		javax.imageio.ImageIO.getCacheDirectory();
		File img = File.createTempFile( "bc5380_" + reqCodigo, ".png" );
		ImageIO.write( image, "png", img );

		BufferedImage imgNew = ImageIO.read( img );
		resultado = b64.encodeAsString( ImagemUtils.imageToByte( imgNew ) );
		img.delete();
		return resultado;
	}

	/**
	 * Returns the first OBX in list order whose ID equals the given string exactly, including case
	 * and every component. Returns null when none matches.
	 */
	private MessageSegmentObx buscaObxPeloObservationID( List<MessageSegmentObx> listObx, String observationID )
	{
		for ( MessageSegmentObx obx : listObx )
		{
			if ( obx.getObservationId().equals( observationID ) )
			{
				return obx;
			}
		}
		return null;
	}

	@Override
	protected void messageOrmO01Recebida( MessageOrmO01 ormO01 )
	{
		String messageId = ormO01.getMsh().getMessageControlId();
		MessageOrrO02 orrO02 = new MessageOrrO02();

		try
		{
			String tuboId = ormO01.getOrc().getFilterOrderNumber();
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			// Rejected requests get an ORR holding only the MSA code. The tube ID is read from the
			// ORC filler order number, whereas the ORU handler reads it from the OBR.
			if ( ( tuboId == null ) || ( tuboId.trim().isEmpty() ) || ( tuboId == "null" ) || ( !Funcoes.isNumeric( tuboId ) ) || ( tuboId.length() != digitosCodigoTubo ) )
			{
				orrO02.getMsa().setAckCode( MessageSegmentMsa.AckCode.REJECTED );
				enviaMensagem( messageId, orrO02 );
				return;
			}

			String filCodigo = tuboId.substring( 0, ParametrosGerais.getDigitosTuboFilial() );
			String reqCodigo = tuboId.substring( ParametrosGerais.getDigitosTuboFilial() );
			String recCodigo = reqCodigo.substring( ParametrosGerais.getDigitosTuboRequisicao() );
			reqCodigo = reqCodigo.substring( 0, ParametrosGerais.getDigitosTuboRequisicao() );

			// The three tabs are searched in the order ABA_NAOENVIADOS, ABA_PENDENTES, then
			// ABA_PRONTOS. aba is switched along with req, so the column indices below come from
			// the same tab as the row.
			Object[] req = getRequisicaoAba( filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS );

			PanelAbaAbstrata aba = this.equipamento.getTab( 0 );
			if ( req == null )
			{
				req = getRequisicaoAba( filCodigo, reqCodigo, recCodigo, ABA_PENDENTES );
				aba = this.equipamento.getTab( 1 );
				if ( req == null )
				{
					req = getRequisicaoAba( filCodigo, reqCodigo, recCodigo, ABA_PRONTOS );
					aba = this.equipamento.getTab( 2 );
				}
			}

			if ( req == null )
			{
				orrO02.getMsa().setAckCode( MessageSegmentMsa.AckCode.REJECTED );
				enviaMensagem( messageId, orrO02 );
				return;
			}

			PanelAbaAbstrata abaExames = aba;
			// Row cells are looked up by column header text and cast to String. The Exame cell
			// holds several exam names separated by spaces.
			String exames = (String) req[aba.getColIndice( "Exame" )];
			PanelAbaAbstrata abaMcoCodigo = aba;
			String mcoCodigo = (String) req[aba.getColIndice( "Cód. Mat." )];
			PanelAbaAbstrata abaIntCodigo = aba;
			String intCodigo = (String) req[aba.getColIndice( "Interface" )];
			PanelAbaAbstrata abaPacNome = aba;
			String pacNome = (String) req[aba.getColIndice( "Paciente" )];
			PanelAbaAbstrata abaPacIdade = aba;
			String pacIdade = (String) req[aba.getColIndice( "Ide" )];
			PanelAbaAbstrata abaPacSexo = aba;
			String pacSexo = (String) req[aba.getColIndice( "S" )];
			String data = TempoUtil.getCurrentDateBr();
			String hora = TempoUtil.getCurrentTime();
			String pacNasc = getPacienteDataNascimento( filCodigo, reqCodigo );

			List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
			for ( String exame : exames.split( " ", 0 ) )
			{
				// mcoCodigo must parse as an integer. Otherwise the exception reaches the outer
				// catch, which only logs it, and no ORR is sent.
				examesDaRequisicao.add( new ExameMaterial( exame, new Integer( mcoCodigo ) ) );
			}

			Date dataColeta = null;

			List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
			for ( ExameMaterial exame : examesDaRequisicao )
			{
				if ( dataColeta == null )
				{
					dataColeta = BDUtil.getExmColeta( filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial() );
				}

				// Each exam reads its situation on its own statement, which is closed even when
				// the query throws.
				Statement stSituacao = Conexao.getStatement();
				int situacao;
				try
				{
					situacao = getExameSituacao( stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo );
				}
				finally
				{
					Conexao.fecharStatement( stSituacao );
				}

				// For exams that are split into child exams: when the parent's situation is 0 or
				// 1, all children are sent. Otherwise only the children whose own situation is 3
				// are sent. Exams that are not split are sent when their situation is 0, 1 or 3.
				if ( BDUtil.isExameDesmembrado( filCodigo, intCodigo, exame.getString(), mcoCodigo ) )
				{
					List<ExameMaterial> examesFilhos = Arrays.asList( BDUtil.getExamesFilhos( filCodigo, intCodigo, exame.getString(), mcoCodigo ) );
					if ( ( situacao == 0 ) || ( situacao == 1 ) )
					{
						examesParaEnviar.addAll( examesFilhos );
					}
					else
					{
						for ( ExameMaterial exameFilho : examesFilhos )
						{
							int sitFilho = BDUtil.getDesmSituacao( filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial() );
							if ( sitFilho == 3 )
							{
								examesParaEnviar.add( exameFilho );
							}
						}
					}
				}
				else if ( ( situacao == 0 ) || ( situacao == 1 ) || ( situacao == 3 ) )
				{
					examesParaEnviar.add( exame );
				}
			}

			// The set removes duplicate alternative codes when several exams map to the same code.
			// Null or blank codes are dropped. The iteration order of the codes is unspecified.
			Set<String> tests = new HashSet<String>();
			for ( ExameMaterial exameParaEnviar : examesParaEnviar )
			{
				String test = BDUtil.getExmCodigoAlternativo( filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo );
				if ( ( test != null ) && ( !test.trim().isEmpty() ) )
				{
					tests.add( test );
				}
			}

			// When no alternative code is found, the analyzer gets a rejection and the screen gets
			// an exception event, but nothing is stored in the sent-exam maps.
			if ( tests.isEmpty() )
			{
				orrO02.getMsa().setAckCode( MessageSegmentMsa.AckCode.REJECTED );
				enviaMensagem( messageId, orrO02 );
				fireExcecaoEncontrada( tuboId + " - Nenhum exame enviado." );
			}
			else
			{
				InfoExameRequisicao exame = new InfoExameRequisicao( filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames );

				// The request is indexed both by tube ID and by message control ID. Only the tube
				// entry is removed after sending.
				this.examesEnviadosPorSid.put( tuboId, exame );
				this.examesEnviadosPorMid.put( messageId, exame );

				pacNome = StringUtil.removerAcentos( pacNome );
				// The name is stripped of accents and cut to 30 characters, so a 35-character name
				// keeps its first 30.
				if ( ( !Funcoes.textoVazio( pacNome ) ) && ( pacNome.length() > 30 ) )
				{
					pacNome = pacNome.substring( 0, 30 );
				}

				StringBuilder pacIdentifier = new StringBuilder();
				// The patient identifier is filCodigo followed by reqCodigo and empty components.
				// For example, "01" and "1234567" give "011234567^^^^".
				pacIdentifier.append( filCodigo ).append( reqCodigo ).append( "^^^^" );
				Date dataHoraRequisicao = new Date();

				orrO02.getMsa().setAckCode( MessageSegmentMsa.AckCode.ACCEPTED );
				orrO02.getPid().setId( 1 );
				// The leading caret places the name in the second component of the name field.
				orrO02.getPid().setPatientName( "^" + pacNome );
				orrO02.getPid().setSex( pacSexo );
				orrO02.getPid().setDataOfBirth( pacNasc );
				orrO02.getPid().setPatientIdentifierList( pacIdentifier.toString() );

				orrO02.getOrc().setOrderControl( "AF" );
				orrO02.getOrc().setPlaceOrderNumber( ormO01.getOrc().getFilterOrderNumber() );
				orrO02.getObr().setPlacerOrderNumber( ormO01.getOrc().getFilterOrderNumber() );
				orrO02.getObr().setRequestDateTime( dataHoraRequisicao );
				orrO02.getObr().setCollectorIdentifier( "MA" );
				orrO02.getObr().setSpecimenReceiveDateTime( dataHoraRequisicao );
				orrO02.getObr().setDiagnosticServSect( "HM" );

				MessageSegmentObx obx = new MessageSegmentObx();
				obx.setId( 1 );
				obx.setValueType( MessageSegmentObx.ValueType.IS );
				obx.setObservationId( "08001^Take Mode^99MRC" );
				obx.setObservationValue( "A" );
				obx.setObserveResultStatus( "F" );
				orrO02.addObx( obx );

				obx = new MessageSegmentObx();
				obx.setId( 2 );
				obx.setValueType( MessageSegmentObx.ValueType.IS );
				obx.setObservationId( "08002^Blood Mode^99MRC" );
				obx.setObservationValue( "W" );
				obx.setObserveResultStatus( "F" );
				orrO02.addObx( obx );

				// Each alternative code becomes its own Test Mode OBX, and all of them carry ID 3.
				// Take Mode and Blood Mode come first, and Ref Group comes last with ID 4.
				for ( Iterator<String> it = tests.iterator(); it.hasNext(); )
				{
					String alternativo = it.next();

					obx = new MessageSegmentObx();
					obx.setId( 3 );
					obx.setValueType( MessageSegmentObx.ValueType.IS );
					obx.setObservationId( "08003^Test Mode^99MRC" );
					obx.setObservationValue( alternativo );
					obx.setObserveResultStatus( "F" );
					orrO02.addObx( obx );
				}

				obx = new MessageSegmentObx();
				obx.setId( 4 );
				obx.setValueType( MessageSegmentObx.ValueType.IS );
				obx.setObservationId( "01002^Ref Group^99MRC" );
				obx.setObservationValue( "Geral" );
				obx.setObserveResultStatus( "F" );
				orrO02.addObx( obx );

				enviaMensagem( messageId, orrO02 );

				// The pending-status update reads the entry stored above, so the put must come
				// before this call. The removal afterwards leaves only the entry keyed by message
				// ID.
				alteraSituacaoParaPendentes( this.examesEnviadosPorSid.get( tuboId ) );
				this.examesEnviadosPorSid.remove( tuboId );
			}

		}
		catch ( Exception ex )
		{
			ErrorLogger.mostraMensagem( null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace() );
		}
	}

	@Override
	public void teste()
	{
		StringBuilder tmp = new StringBuilder();
		// The sample ORM^O01 uses bracketed markers for the framing and carriage-return
		// characters, which TestesInterface.arruma handles before parse. Its ORC filler field is
		// the tube ID that the order handler validates against the configured digit counts.
		tmp.append( "[SB]MSH|^~\\&|BC-5380|Mindray|||20180709121620||ORM^O01|205|P|2.3.1||||||UNICODE[CR]" );
		tmp.append( "ORC|RF||010005499204||IP[CR]" );

		tmp.append( "[EB][CR]" );
		parse( TestesInterface.arruma( tmp.toString() ) );
	}
}
