/*
 * Handles HL7 2.3.1 traffic for a hematology analyser by extending a generic HL7 listener. When
 * the device queries with an ORM^O01, the tube number is looked up in the three tabs of the
 * equipment screen and the exams still due are answered with an ORR^O02 listing their alternative
 * codes. Returned ORU^R01 results are matched to a fixed table of observation ids, reformatted
 * (decimal comma, PNG images) and written to every exam of the requisition, then acknowledged.
 * Each outgoing message passes through enviaMensagem, which fills the MSH header and writes to the
 * serial port.
 */
package evtevex.laboratorio.interfaceamento.interfaces.zybio5;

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

/**
 * Answers device queries and stores device results; the parametros table must be filled before any
 * ORU message arrives, which the constructor ensures.
 */
public class InterfaceListener extends InterfaceHl7Listener
{
	/**
	 * Result values that start with either prefix carry Base64 image data after it; the match
	 * ignores case and needs at least one character past the prefix.
	 */
	private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
	private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";
    
    /**
     * Maps the full OBX observation id (code^text^coding system) to the field name under which the
     * value is stored; only OBX segments whose id equals a key exactly are read.
     */
    private HashMap<String , String> parametros = new HashMap<String , String>();
    /**
     * Checked by value in retornaAlerta; nothing in the shown code puts entries into it.
     */
    private Map<String , String> warning = new HashMap<String , String>();

	public InterfaceListener()
	{
		// The name passed to the parent listener is the same one written as the sending
		// application in every outgoing MSH.
		super("Zybio5");
        
        parametros.put("6790-2^WBC^LN","leucocitos");
        parametros.put("704-7^BAS#^LN","basofilos_contagem");
        parametros.put("706-2^BAS%^LN","basofilos_percentual");
        parametros.put("751-8^NEU#^LN","neutrofilo_contagem");
        parametros.put("770-8^NEU%^LN","neutrofilo_percentual");
        parametros.put("711-2^EOS#^LN","eosinofilos_contagem");
        parametros.put("713-8^EOS%^LN","eosinofilos_percentual");
        parametros.put("731-0^LYM#^LN","linfocitos_tipicos_contagem");
        parametros.put("736-9^LYM%^LN","linfocitos_tipicos_percentual");
        parametros.put("742-7^MON#^LN","monocitos_contagem");
        parametros.put("5905-5^MON%^LN","monocitos_percentual");
        parametros.put("26477-0^*ALY#^LN","linfocitos_atipicos_contagem");
        parametros.put("13046-8^*ALY%^LN","linfocitos_atipicos_percentual");
        parametros.put("789-8^RBC^LN","hemacias");
        parametros.put("718-7^HGB^LN","hgb");
        parametros.put("787-2^MCV^LN","vcm");
        parametros.put("785-6^MCH^LN","hcm");
        parametros.put("786-4^MCHC^LN","mchc");
        parametros.put("788-0^RDW-CV^LN","rdw_cv");
        parametros.put("22000-5^RDW-SD^LN","rdw_sd");
        parametros.put("4544-3^HCT^LN","hct");
        parametros.put("777-3^PLT^LN","plaquetas");
        parametros.put("33623-1^MPV^LN","vpm");
        parametros.put("33207-3^PDW^LN","pdw");
        parametros.put("12003^PCT^99MRC","pct");
        parametros.put("11001^*LIC#^99MRC","bastonados_contagem");
        parametros.put("11002^*LIC%^99MRC","bastonados_percentual");
        parametros.put("49386-7^P-LCR^LN","plaquetas_lcr");
        parametros.put("35167-7^P-LCC^LN","plaquetas_lcc");
        // Both histogram keys carry a leading space in their text component, so only an OBX id
        // with that space in the same place can match.
        parametros.put("13054^ RBC Histogram.Binary^99MRC","celldyn_histograma_rbc");
        parametros.put("13104^ PLT Histogram.Binary^99MRC","celldyn_histograma_plt");
	}

	@Override
	protected String getPacienteDataNascimento(String filial, String requisicao)
	{
		// Returns the date as yyyyMMdd followed by a zero time; for example a birth on 5 March
		// 1990 gives "19900305000000", and an unknown date gives an empty string.
		Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
		if(nasc == null) return "";
		return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
	}

	@Override
	protected void enviaMensagem(String id, Message mensagem)
	{
		try
		{
			// The header is rebuilt on every send, so callers only fill the body segments and pass
			// the control id that ties the reply to the incoming message.
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setSendingApplication("Zybio5");
			mensagem.getMsh().setSendingFacility(modelo);
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setCharacterSet("UNICODE");
			mensagem.setId(id);

			// Recorded and counted before the write, so the counter also rises when the port write
			// fails.
			ultimaMensagemEnviada = mensagem;
			tentativasEnvio++;
			getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
		}
		catch(IOException e)
		{
			// A failed write is only shown to the user; the caller carries on as if the message
			// had gone out.
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}

	/**
	 * Stores one set of device results and always answers with an acknowledgement using the
	 * incoming control id, accepted unless an exception was caught.
	 */
	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01)
	{
		// The acknowledgement starts as accepted. Only the catch block turns it into a rejection.
		// The early return below sends it before leaving.
		MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		
		// Both statements are closed in the finally block, including on the early return.
		Statement st1 = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		
		try
		{
			// The tube number must have exactly as many digits as the filial, requisition and tube
			// parts together.
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + 
			ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
	        
		    String tuboId = oruR01.getObr().getFilterOrderNumber();
	        
	        // A tube number that fails these checks stores nothing but still gets an accepted
	        // acknowledgement at the end.
	        if(tuboId != null &&
		        tuboId.length() == digitosCodigoTubo &&
		        Funcoes.isNumeric(tuboId)
	        )
	        {
	            // REQUISICAO
	            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
	            // With 2, 8 and 2 digits, "010007661701" splits into filial "01", requisition
	            // "00076617" and tube "01".
	            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
	            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
	            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
	            
		        // The result is used without a null check, so a message lacking this segment
		        // raises an exception and ends in a rejection.
		        MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "03003^Test Mode^99MRC");		          
		        String emiAlternativo = obx.getObservationValue();
		        
		        // The test-mode value (for example "CBC+DIFF") selects the interface code together
		        // with the requisition keys.
		        String intCodigo = getIntCodigo(filCodigo , reqCodigo , recCodigo , emiAlternativo);
		        
		        if(Funcoes.textoVazio(intCodigo))
		        {
								this.fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + 
				filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
		        	// The acknowledgement still says accepted; because of the return, the send at
		        	// the end of the method is skipped, so only one reply goes out.
		        	enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
		        	return;
		        }
		        
	            // A null exam skips storage and only reports the problem; the reply stays
	            // accepted.
	            ExameMaterial exame = getReqExameLIS(filCodigo , intCodigo, reqCodigo , recCodigo , emiAlternativo);
	            if(exame != null)
	            {
		            Map<String, Object> dados = new HashMap<String, Object>();
		            List<String> flags = new ArrayList<String>();
		            List<String> listaWarning = new ArrayList<String>();
		            
		            getExameSituacao(st1, filCodigo , intCodigo , reqCodigo , exame.getNomeExame() , exame.getCodigoMaterial() , recCodigo);
		            
						// HashMap key order is unspecified, so the order of the flags list can
						// vary from one run to another.
						for(String p:  parametros.keySet())
		            {
		            	obx = buscaObxPeloObservationID(oruR01.getObxList(), p);
		            	// Parameters absent from this message are skipped and leave no entry in
		            	// dados.
		            	if (obx==null) continue;
		            	
		            	// Each non-normal flag becomes the short parameter name from
		            	// tratarDescricao, a dash and the flag's string form.
		            	if((obx.getAbnormalFlag() != null) && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL))
		            		flags.add(tratarDescricao(p)  + " - " + obx.getAbnormalFlag().toString());
		            	
						String campo = parametros.get(p);
						String resultado = obx.getObservationValue();
						
						// Runs on the raw value before any image or decimal conversion.
						retornaAlerta(campo ,resultado , listaWarning);
						
						// The binary prefix is tested first; both image branches remove the prefix
						// and pass only the Base64 body to convertImg.
						if(
							(resultado.length() > IMAGE_BINARY_BASE64.length()) && 
							(resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64))
						)
						{
							resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
							resultado = convertImg(reqCodigo, resultado, p);
						}                          
						else if(
							(resultado.length() > IMAGE_BMP_BASE64.length()) && 
							(resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64))
						)
						{
							resultado = resultado.substring(IMAGE_BMP_BASE64.length());
							resultado = convertImg(reqCodigo, resultado, p);
						}
						
						else{                                              
						    // Muda o . para , nos valores numéricos
						    resultado = resultado.replace('.', ',');
						}
						
						// For the sample line "6790-2^WBC^LN" with value 2.98, this stores
						// "leucocitos" mapped to "2,98".
						dados.put(campo, resultado);
		            }
					
		            // Warnings go after the abnormal flags, so every exam receives the same
		            // combined list.
		            flags.addAll(listaWarning);
					
					// The same result map and flags are written to every exam of the requisition,
					// not only to the one found above.
					List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo , intCodigo , reqCodigo , recCodigo);
	            	for(BDExame exa : exames)
					{
						atualizarDadosExame(st1, st2, filCodigo , reqCodigo , recCodigo , exa.getExame() , exa.getMaterial() , intCodigo , dados , flags);
					}             
	            	// Runs only once every exam has been updated; on any exception the catch block
	            	// calls anulaSQL instead.
	            	Conexao.arquivaSQL();
		        	fireAtualizarTabela();
	            }
	            else
	            {
			    	fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " +
			    		filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
	            }
	        }
		}
		catch (Exception e)
		{
			// Errors from anulaSQL are swallowed so that the rejection below is still built and
			// sent.
			try { Conexao.anulaSQL(); } catch (Exception ee) { }
			ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		finally
		{
			Conexao.fecharStatement(st1, st2);
		}
		
		// The acknowledgement is sent after the statements are closed; on success, on invalid tube
		// numbers and after a caught exception alike.
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}

	/**
	 * Adds the field name when the warning map holds it as a value; the result value is not
	 * consulted.
	 */
	private void retornaAlerta(String campo, String resultado, List<String> listaWarning)
	{
	    if(warning.containsValue(campo)) 
	    	listaWarning.add(campo);
	}
	
	private String tratarDescricao(String p)
	{
		// Takes the second caret-separated part, so "751-8^NEU#^LN" yields "NEU#"; an id without a
		// caret is returned whole.
		String[] campo = p.split("\\^");
		return(campo != null && campo.length > 1 ) ? campo[1] : p;
	}
	
	/**
	 * Turns Base64 image data into Base64 PNG data; an IOException propagates, so the ORU handler
	 * rejects the whole message.
	 */
	private String convertImg(String reqCodigo, String resultado, String p) throws IOException
	{
        Base64 b64 = new Base64();
        // ImageIO.read returns null when no installed reader recognises the bytes; the input
        // Base64 is then returned unchanged.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
        if (null != image)
        {
            ImageIO.getCacheDirectory();
            // The image is written as PNG to a temporary file and read back; the file name begins
            // with the requisition code.
            File img = File.createTempFile("zybio5_" + reqCodigo, ".png");
            ImageIO.write(image, "png", img);
            BufferedImage imgNew = ImageIO.read(img);
            
            // Codifica a imagem convertida em PNG como Base64.
            resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
            
            // Limpa as imagens temporárias
            img.delete();
        }
		// Holds either the PNG Base64 or, when decoding gave no image, the original string.
		return resultado;
	}
	
	private MessageSegmentObx buscaObxPeloObservationID(List<MessageSegmentObx> listObx, String observationID)
	{
		// Linear search with exact string equality; the first match wins and null means no segment
		// has that id.
		for(MessageSegmentObx obx : listObx)
		{
			if(obx.getObservationId().equals(observationID))
			{
				return obx;
			}
		}
		return null;
	}

	/**
	 * Answers a device order query for one tube; a rejection is sent when the tube is invalid,
	 * unknown or has no mapped exam, while an exception is only logged and no reply is sent.
	 */
	@Override
	protected void messageOrmO01Recebida(MessageOrmO01 ormO01)
	{
		String messageId = ormO01.getMsh().getMessageControlId();
		MessageOrrO02 orrO02 = new MessageOrrO02();

		try
		{
	        String tuboId = ormO01.getOrc().getFilterOrderNumber();
	        
	        int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + 
			ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
	        
	        // The tube must be non-blank, numeric and exactly as long as the configured digit
	        // total; otherwise the else branch rejects it.
	        if((tuboId != null) && !tuboId.trim().isEmpty() && 
		         (tuboId != "null") && Funcoes.isNumeric(tuboId) && 
		         (tuboId.length() == digitosCodigoTubo)
	        )
	        {
	            // REQUISICAO
	            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
	            // The split works as in messageOruR01Recebida: filial first, then requisition,
	            // then the rest as the tube code.
	            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
	            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
	            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				
				// Vai tentar buscar a requisição em todas as abas.
				Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
				// The tab index is switched together with each search, so the column lookups below
				// use the tab that actually returned the row.
				PanelAbaAbstrata aba = equipamento.getTab(0);
				
				if(req == null)
				{
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					aba = equipamento.getTab(1);
				}
				
				if(req == null)
				{
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
					aba = equipamento.getTab(2);
				}
				
				// Not found in any of the three tabs: the query is rejected and nothing else is
				// done.
				if(req == null)
				{
					orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				        	
					enviaMensagem(messageId, orrO02);
					return;
				}

				// Pega os dados da requisição na aba.
				String exames = (String) req[aba.getColIndice("Exame")];
				String mcoCodigo = (String) req[aba.getColIndice("C\u00f3d. Mat.")];
				String intCodigo = (String) req[aba.getColIndice("Interface")];
				String pacNome = (String) req[aba.getColIndice("Paciente")];
				String pacIdade = (String) req[aba.getColIndice("Ide")];
				String pacSexo = (String) req[aba.getColIndice("S")];
				String data = TempoUtil.getCurrentDateBr();
				String hora = TempoUtil.getCurrentTime();
				String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

				// Monta a lista de exames da requisição
				List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
				// The exam column holds space-separated names; all of them share the single
				// material code of the row.
				for (String exame : exames.split(" ", 0))
				{
					// A material code that is not numeric throws here, and the catch block only
					// logs it.
					examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
				}

				Date dataColeta = null;
				List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
				for (ExameMaterial exame : examesDaRequisicao)
				{
					// The collection date is looked up per exam only until a non-null date has
					// been found.
					if (dataColeta == null)
					{
						dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
					}
				
					// Each exam uses its own statement, closed in finally even when the situation
					// query fails.
					Statement stSituacao = Conexao.getStatement();
					int situacao;
					try {
						situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, 
						exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					} finally {
						Conexao.fecharStatement(stSituacao);
					}

					// A split exam is replaced by its child exams; the parent itself is never
					// sent.
					if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo))
					{
						List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
						
						// Se a situação do exame for 0 ou 1, envia todos os exames filhos
						if (situacao == 0 || situacao == 1)
						{
							// Situation 0 or 1 sends every child; for example a parent at
							// situation 3 sends only the children whose own situation is 3.
							examesParaEnviar.addAll(examesFilhos);
						}
						
						// Caso contrário, só envia os filhos com situação 3
						else
						{
							for (ExameMaterial exameFilho : examesFilhos)
							{
								int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, 
								exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
								exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								
								if(sitFilho == 3)
								{
									examesParaEnviar.add(exameFilho);
								}
							}
						}
					}
					
					// Só envia os exames com situação 0/1/3
					else if (situacao == 0 || situacao == 1 || situacao == 3)
					{
						// Exams in any other situation are left out of the reply.
						examesParaEnviar.add(exame);
					}
				}

				// Busca os códigos alternativos dos exames a enviar.
		        Set<String> tests = new HashSet<String>();
				for (ExameMaterial exameParaEnviar : examesParaEnviar)
		        {
		        	String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
		            // Codes go into a set, so exams sharing a code are sent once, and blank or
		            // missing codes are dropped.
		            if (test != null && !test.trim().isEmpty())
		        	{
		        		tests.add(test);
		        	}
		        }
                
		        // Exams that are all filtered out or unmapped give a rejection and an error
		        // report, with no record kept of the request.
		        if(tests.isEmpty())
		        {
		        	// Nenhum exame mapeado
		        	orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);

		        	enviaMensagem(messageId, orrO02);
					
					fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");					
		        }
		        else
		        {
		        	InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
					// Kept under both the tube number and the message control id; only the tube
					// entry is removed after sending.
					examesEnviadosPorSid.put(tuboId, exame);
					examesEnviadosPorMid.put(messageId, exame);
					
					pacNome = StringUtil.removerAcentos(pacNome);
					
					// Accents are removed first, then names longer than 30 characters are cut to
					// 30.
					if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30)
					{
						pacNome = pacNome.substring(0, 30);
					}

					// Monta o identificador do paciente
					StringBuilder pacIdentifier = new StringBuilder();
					// With filial "01" and requisition "00076617" the identifier becomes
					// "0100076617^^^^".
					pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
		                    
		                    // REQUISICAO DE EXAME
		                    Date dataHoraRequisicao = new Date();
		                    
		                    orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		                    
		                    orrO02.getPid().setId(1);
		                    orrO02.getPid().setPatientName("^" + pacNome);
		                    orrO02.getPid().setSex(pacSexo);
		                    orrO02.getPid().setDataOfBirth(pacNasc);
		                    orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
		                    
		                    // Both the ORC and the OBR echo the tube number received in the query.
		                    orrO02.getOrc().setOrderControl("AF");
		                    orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());
		                    orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
		                    orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
		                    orrO02.getObr().setCollectorIdentifier("MA");
		                    orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
		                    orrO02.getObr().setDiagnosticServSect("HM");
		                    
		                    // Fixed segments: take mode "A" and blood mode "W" come first, then
		                    // the tests, then the reference group.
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
		            
		                    // Every test segment carries id 3, and their order follows the HashSet
		                    // iteration, which is unspecified.
		                    for (Iterator<String> it = tests.iterator(); it.hasNext();)
		                    {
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
		                    
		                    enviaMensagem(messageId, orrO02);

		                    // Status changes only after the reply has been handed to
		                    // enviaMensagem; the tube entry is dropped right after.
		                    alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
		                    examesEnviadosPorSid.remove(tuboId);
		                }
	            }
	            else
	            {
	                // Also reached for a blank, non-numeric or wrongly sized tube number.
	                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
	        	
	                enviaMensagem(messageId, orrO02);
	            }
	    }
        catch (Exception ex)
		{
			// Only logged: the device receives no ORR for this query.
			ErrorLogger.mostraMensagem(null, 
		ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}     
       

	/**
	 * Feeds a fixed sample result message through the normal parse path, as if it had come from
	 * the device.
	 */
	@Override
	public void teste()
	{
		StringBuilder buf = new StringBuilder();
		
		// Twelve digits, inserted as the OBR filler order number, so it passes the tube check only
		// when the configured digit counts add up to 12.
		String requisicao = "010007661701";
		
		// Bracketed tokens such as [SB], [CR], [SP] and [EB] appear literally and are handed to
		// equipamento.arruma before parsing.
		buf.append("[SB]MSH|^~&|Z5|Zybio|||20210426152233||ORU^R01|202104261522335644|P|2.3.1||||||UNICODE[CR]");
		buf.append("PID|1||^^^^MR||^|||0[CR]");
		buf.append("PV1|1||^^|||||||||||||||||0[CR]");
		buf.append("OBR|1||" + requisicao + "|01001^Automated[SP]Count^99MRC|||" +
				"20210426111836|||||||||||||||||HM||||||||admin[CR]");
		buf.append("OBX|1|IS|03001^Take[SP]Mode^99MRC||O||||||F[CR]");
		buf.append("OBX|2|IS|03002^Blood[SP]Mode^99MRC||W||||||F[CR]");
		buf.append("OBX|3|IS|03003^Test[SP]Mode^99MRC||CBC+DIFF||||||F[CR]");
		buf.append("OBX|4|NM|31525-0^Age^LN||-1|yr|||||F[CR]");
		buf.append("OBX|5|IS|04001^Ref[SP]Group^99MRC||1||||||F[CR]");
		buf.append("OBX|6|NM|6790-2^WBC^LN||2.98|10^9/L|3.5000-9.5000|L~A|||F[CR]");
		buf.append("OBX|7|NM|751-8^NEU#^LN||1.79|10^9/L|1.8000-6.3000|L~A|||F[CR]");
		buf.append("OBX|8|NM|731-0^LYM#^LN||0.93|10^9/L|1.1000-3.2000|L~A|||F[CR]");
		buf.append("OBX|9|NM|742-7^MON#^LN||0.22|10^9/L|0.1000-0.6000|N|||F[CR]");
		buf.append("OBX|10|NM|711-2^EOS#^LN||0.03|10^9/L|0.0200-0.5200|N|||F[CR]");
		buf.append("OBX|11|NM|704-7^BAS#^LN||0.01|10^9/L|0.0000-0.0600|N|||F[CR]");
		buf.append("OBX|12|NM|770-8^NEU%^LN||60.3|%|40.0000-75.0000|N|||F[CR]");		
		buf.append("OBX|13|NM|736-9^LYM%^LN||31.1|%|20.0000-50.0000|N|||F[CR]");
		buf.append("OBX|14|NM|5905-5^MON%^LN||7.5|%|3.0000-10.0000|N|||F[CR]");
		buf.append("OBX|15|NM|713-8^EOS%^LN||0.9|%|0.4000-8.0000|N|||F[CR]");
		buf.append("OBX|16|NM|706-2^BAS%^LN||0.2|%|0.0000-1.0000|N|||F[CR]");
		buf.append("OBX|17|NM|26477-0^*ALY#^LN||0.03|10^9/L||N|||F[CR]");
		buf.append("OBX|18|NM|13046-8^*ALY%^LN||0.9|%||N|||F[CR]");
		buf.append("OBX|19|NM|11001^*LIC#^99MRC||0.01|10^9/L||N|||F[CR]");
		buf.append("OBX|20|NM|11002^*LIC%^99MRC||0.2|%||N|||F[CR]");
		buf.append("OBX|21|NM|789-8^RBC^LN||4.30|10^12/L|3.8000-5.8000|N|||F[CR]");
		buf.append("OBX|22|NM|718-7^HGB^LN||13.2|g/dL|11.5000-17.5000|N|||F[CR]");
		buf.append("OBX|23|NM|4544-3^HCT^LN||38.7|%|35.0000-50.0000|N|||F[CR]");
		buf.append("OBX|24|NM|787-2^MCV^LN||90.1|fL|82.0000-100.0000|N|||F[CR]");
		buf.append("OBX|25|NM|785-6^MCH^LN||30.7|pg|27.0000-34.0000|N|||F[CR]");
		buf.append("OBX|26|NM|786-4^MCHC^LN||34.1|g/dL|31.6000-35.4000|N|||F[CR]");
		buf.append("OBX|27|NM|788-0^RDW-CV^LN||11.9|%|11.5000-16.0000|N|||F[CR]");
		buf.append("OBX|28|NM|22000-5^RDW-SD^LN||39.5|fL|35.0000-56.0000|N|||F[CR]");
		buf.append("OBX|29|NM|777-3^PLT^LN||155|10^9/L|125.0000-350.0000|N|||F[CR]");
		buf.append("OBX|30|NM|33623-1^MPV^LN||10.1|fL|6.5000-12.0000|N|||F[CR]");
		buf.append("OBX|31|NM|33207-3^PDW^LN||16.3|fL|9.0000-17.0000|N|||F[CR]");
		buf.append("OBX|32|NM|12003^PCT^99MRC||0.156|%|0.1080-0.2820|N|||F[CR]");
		buf.append("OBX|33|NM|35167-7^P-LCC^LN||41|10^9/L|30.0000-90.0000|N|||F[CR]");
		buf.append("OBX|34|NM|49386-7^P-LCR^LN||26.3|%|11.0000-45.0000|N|||F[CR]");
		
		// Histograma de PLT e RBC
		buf.append("OBX|35|NM|13051^RBC[SP]Histogram.[SP]Left[SP]Line^99MRC||28||||||F[CR]");
		buf.append("OBX|36|NM|13052^RBC[SP]Histogram.[SP]Right[SP]Line^99MRC||230||||||F[CR]");
		// Its id has [SP] before "RBC", matching the leading space in the histogram key of the
		// parametros table.
		buf.append("OBX|37|ED|13054^[SP]RBC[SP]Histogram.Binary^99MRC||^Application^Octet-stream^Base64^AAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAgAEAAcACwALAAoACgAIAAYABQAEAAMAAwADAAIAAQABAAEAAgADAAMABAAEAAQABQAGAAkADQASABgAHwApADYASwBnAIgAtADmABoBYAGxARECegLeAkEDqAMRBIkE8AREBYIFlwWkBZ8FjAVnBTEF7gScBEYE6QOIAy4D0QJ8AjMC6gGuAXEBPAEIAeEAvwCjAJEAgQB0AGsAYgBbAFUATQBFAEEAPwA+AD4APQA5ADUAMgAwAC8ALgAtAC0AMAAvAC0AKgAmACQAIgAgACAAIQAiACEAIAAdAB0AHQAcAB0AHAAbABsAGgAXABYAFgAVABUAFAAUABUAFgAWABQAEQAPAA4ADQALAAsACgAJAAkACAAIAAgACAAHAAYABQAEAAMABAAEAAQABAADAAMAAwADAAMAAwADAAMAAwADAAMAAwADAAIAAQABAAEAAQABAAEAAQABAAAAAAAAAAAAAAABAAEAAQAAAAAAAAAAAAAAAAABAAEAAQABAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA||||||F[CR]");
		buf.append("OBX|38|NM|13101^PLT[SP]Histogram.[SP]Left[SP]Line^99MRC||2||||||F[CR]");
		buf.append("OBX|39|NM|13102^PLT[SP]Histogram.[SP]Right[SP]Line^99MRC||56||||||F[CR]");
                        
        // OBX 41 é enviado com valor vazio
		buf.append("OBX|40|ED|13104^[SP]PLT[SP]Histogram.Binary^99MRC||^Application^Octet-stream^Base64^gAAAAAAAAgAGAA4AGQAmADMAPgBHAE0AUABRAFEAUABOAEsASABEAEAAPAA5ADUAMQAtACgAJAAfABwAGQAXABUAEwASABEAEAAQAA8ADgANAAwACwAJAAgABwAGAAYABQAFAAUABQAEAAQABAAEAAQABAAEAAMAAwADAAMAAwADAAMAAwADAAMAAwADAAMABAAEAAQABAAEAAQABAAEAAUABgAHAAgACAAKAAsADQAPABEAEwAVABkAHQAjACgALwA2AD8ASgBWAGIAbgB6AIcAlQCmALkAzgDnAAEBHwE+AV4BgAGiAccB9AEvAo0COQPeBFsIiQ3IE4UY+RhyFsERog0=||||||F"
				+ "OBX|41|IS|14102^Leucopenia^99MRC||||||||F[CR]");
		buf.append("OBX|42|IS|09001^Remark^99MRC||||||||F[CR]");

		buf.append("[EB][CR]");

		// The cleaned text goes to the parent's parse, which dispatches the ORU to
		// messageOruR01Recebida and so writes results and sends an acknowledgement.
		parse(equipamento.arruma(buf.toString()));
	}
}
