/*
 * Connects the laboratory system to a hematology analyzer over a serial port, exchanging HL7
 * messages in both directions. dataChanged takes one framed message from the port buffer, strips
 * leading control characters and passes it to parse, which hands the decoded message to the
 * inherited mensagemRecebida; the ORM^O01 and ORU^R01 handlers are overridden here. For an order
 * query, the handler finds the tube's request in the not-sent, pending or ready tab, picks the
 * tests that may run and replies with an ORR^O02 carrying their test codes. For a result, the
 * handler reads each OBX listed in the parametros table, converts numbers and images, stores them
 * on every exam of the request and answers with an ACK. Both lookup tables are filled once in the
 * constructor and only read afterwards, and every outgoing message passes through enviaMensagem.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5150;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.ImageIO;
import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends InterfaceHl7Listener {

   /**
    * Prefix of an OBX observation value that carries a Base64 image; a value longer than the
    * prefix that starts with it, ignoring case, is decoded as an image instead of being read as a
    * number.
    */
   private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
   private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";

   //Tabela de parametros: resultados quantitativos e imagens
   private HashMap<String, String> parametros = new HashMap<String, String>();
   //Tabela para verificação de warning
   private Map<String, String> warning = new HashMap<String, String>();

   /**
    * Keys in both tables are whole OBX observation IDs in the form code^name^coding system and
    * must match the analyzer's text exactly, because buscaObxPeloObservationID compares with
    * equals; values are the result field names used as keys in the data map.
    */
   public InterfaceListener() {
      super("BC-5150");
      //Tabela de retorno do equipamento CBC no evtevex
      parametros.put("6690-2^WBC^LN", "leucocitos");
      parametros.put("704-7^BAS#^LN", "basofilos_contagem");
      parametros.put("706-2^BAS%^LN", "basofilos_percentual");
      parametros.put("751-8^NEU#^LN", "neutrofilo_contagem");
      parametros.put("770-8^NEU%^LN", "neutrofilo_percentual");
      parametros.put("711-2^EOS#^LN", "eosinofilos_contagem");
      parametros.put("713-8^EOS%^LN", "eosinofilos_percentual");
      parametros.put("731-0^LYM#^LN", "linfocitos_tipicos_contagem");
      parametros.put("736-9^LYM%^LN", "linfocitos_tipicos_percentual");
      parametros.put("742-7^MON#^LN", "monocitos_contagem");
      parametros.put("5905-5^MON%^LN", "monocitos_percentual");
      parametros.put("26477-0^*ALY#^LN", "linfocitos_atipicos_contagem");
      parametros.put("13046-8^*ALY%^LN", "linfocitos_atipicos_percentual");
      parametros.put("789-8^RBC^LN", "hemacias");
      parametros.put("718-7^HGB^LN", "hgb");
      parametros.put("787-2^MCV^LN", "vcm");
      parametros.put("785-6^MCH^LN", "hcm");
      parametros.put("786-4^MCHC^LN", "mchc");
      parametros.put("788-0^RDW-CV^LN", "rdw_cv");
      parametros.put("21000-5^RDW-SD^LN", "rdw_sd");
      parametros.put("4544-3^HCT^LN", "hct");
      parametros.put("777-3^PLT^LN", "plaquetas");
      parametros.put("32623-1^MPV^LN", "vpm");
      parametros.put("32207-3^PDW^LN", "pdw");
      parametros.put("10002^PCT^99MRC", "pct");
      parametros.put("10001^*LIC%^99MRC", "bastonados_percentual");
      parametros.put("10000^*LIC#^99MRC", "bastonados_contagem");
      parametros.put("15008^WBC Histogram. BMP^99MRC", "celldyn_histograma_wb1");
      parametros.put("15056^RBC Histogram. BMP^99MRC", "celldyn_histograma_rbc");
      parametros.put("15116^PLT Histogram. BMP^99MRC", "celldyn_histograma_plt");
      parametros.put("15200^WBC DIFF Scattergram. BMP^99MRC", "celldyn_histograma_wb2");
      // These binary histogram IDs map to the same fields as the BMP ones above, so when both
      // arrive in one message, which value stays in the data map depends on HashMap iteration
      // order.
      parametros.put("15000^WBC Histogram. Binary^99MRC", "celldyn_histograma_wb1");
      parametros.put("15050^RBC Histogram. Binary^99MRC", "celldyn_histograma_rbc");
      parametros.put("15100^PLT Histogram. Binary^99MRC", "celldyn_histograma_plt");

      //Tabela para verificação de warning
      warning.put("12000^WBC Abnormal scattergram^99MRC", "WBC Abnormal scattergram");
      warning.put("12001^WBC Abnormal histogram^99MRC", "WBC Abnormal histogram");
      warning.put("12002^Leucocytosis^99MRC", "Leucocytosis");
      warning.put("12003^Leucopenia^99MRC", "Leucopenia");
      warning.put("12004^Neutrophilia^99MRC", "Neutrophilia");
      warning.put("12005^Neutropenia^99MRC", "Neutropenia");
      warning.put("12006^Lymphocytosis^99MRC", "Lymphocytosis");
      warning.put("12007^Lymphopenia^99MRC", "Lymphopenia");
      warning.put("12008^Monocytosis^99MRC", "Monocytosis");
      warning.put("12009^Eosinophilia^99MRC", "Eosinophilia");
      warning.put("12010^Basophilia^99MRC", "Basophilia");
      warning.put("12011^WBC Abnormal^99MRC", "WBC Abnormal");
      warning.put("17790-7^WBC Left Shift?^LN", "WBC Left Shift");
      warning.put("34165-1^ImmGranulocytes?^LN", "IMM Granulocytes");
      warning.put("15192-8^Atypical Lymphs?^LN", "Atypical Lymphs");
      warning.put("34525-6^rstRBC^LN", "rstRBC");
      warning.put("12012^Erythrocytosis^99MRC", "Erythrocytosis");
      warning.put("12013^RBC Abnormal distribution^99MRC", "RBC Abnormal distribution");
      warning.put("15150-6^Anisocytosis^LN", "Anisocytosis");
      warning.put("15198-5^Macrocytes^LN", "Macrocytes");
      warning.put("15199-3^Microcytes^LN", "Mycrocytes");
      warning.put("10379-6^RBC Dual Pop^LN", "RBC Dual Pop");
      warning.put("12014^Anemia^99MRC", "Anemia");
      warning.put("15180-3^Hypochromia^LN", "Hypochromia");
      warning.put("12015^HGB Interfere^99MRC", "HGB Interfere");
      warning.put("12016^PLT Abnormal Distribution^99MRC", "PLT Abnormal Distribution");
      warning.put("12017^Thrombocytosis^99MRC", "Thrombocytosis");
      warning.put("12018^Thrombopenia^99MRC", "Thrombopenia");
      warning.put("7796-6^Platelet Clump?^LN", "Platelet Clump?");

      // The warnings are merged into parametros so the result loop also visits them; their field
      // name is the warning text itself, which is how retornaAlerta recognises them later.
      parametros.putAll(warning);
   }

   /**
    * Returns a 14-digit HL7 timestamp with the time set to midnight, e.g. a birth date of 5 March
    * 1980 gives "19800305000000"; an unknown date gives an empty string.
    */
   @Override
   protected String getPacienteDataNascimento(String filial, String requisicao) {
      Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
      if (nasc == null) {
         return "";
      }
      return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
   }

   /**
    * Every outgoing message gets its MSH header filled here just before it is written. The message
    * is stored as the last one sent and the attempt counter is raised before the write, so both
    * change even when the write fails. Errors are shown to the user and not rethrown, so callers
    * carry on as if the message was sent.
    */
   @Override
   protected void enviaMensagem(String id, Message mensagem) {
      try {
         // Component, repetition, escape and subcomponent separators, in that order.
         mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
         mensagem.getMsh().setSendingApplication("Mindray");
         mensagem.getMsh().setSendingFacility(this.modelo);
         mensagem.getMsh().setDateTime(new Date());
         mensagem.getMsh().setProcessingId("P");
         mensagem.getMsh().setVersionId("2.3.1");
         mensagem.getMsh().setCharacterSet("UNICODE");
         mensagem.setId(id);
         ultimaMensagemEnviada = mensagem;
         tentativasEnvio++;
         getPortaCOM().write(messageParser.messageToText(mensagem, this.fieldSeparator));
      } catch (Exception erro) {
         ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", erro.getStackTrace());
      }
   }

   /**
    * Saves an analyzer result on the matching exams. The ACK is built as accepted first and only
    * the exception path turns it into a rejection, so a tube code with the wrong length or
    * non-numeric characters is silently ignored and still acknowledged as accepted.
    */
   @Override
   protected void messageOruR01Recebida(MessageOruR01 oruR01) {

      //Configura a mensagem de retorno para o equipamento

      MessageAckR01 ackR01 = new MessageAckR01();
      // The ACK echoes the acknowledgment type the analyzer asked for in its own header.
      ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
      ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
      ackR01.getMsa().setTextMessage("Mensagem aceita");
      ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);


      // Both statements are used by atualizarDadosExame for every exam and are closed in the
      // finally block on every path.
      Statement stmt = Conexao.getStatement();
      Statement stmt2 = Conexao.getStatement();
      try {
         // Expected tube code length is the sum of three configured widths; with 2, 7 and 2
         // digits, "01123456702" splits into branch "01", request "1234567" and tube "02".
         int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                                 + ParametrosGerais.getDigitosTuboRequisicao()
                                 + ParametrosGerais.getDigitosTuboTubo();

         //Busca o ID do tubo (filial + requisicao + tubo)
         String tuboId = oruR01.getObr().getFilterOrderNumber();

         //se encontrar o tuboId
         if (tuboId != null
                 && tuboId.length() == digitosCodigoTubo
                 && Funcoes.isNumeric(tuboId)) {

            // The branch is taken first; the rest is then cut into request and tube, and the
            // request code is trimmed last so recCodigo is computed from the longer string.
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());

            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            //Confere se é amostra normal ou de controle
            MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "08003^Test Mode^99MRC");
            // sem OBX identificador de teste normal/controle
            if (obx == null) {
               // The ACK is sent as accepted before this return, and the finally still closes both
               // statements. The same holds for the two returns below.
               fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo);
               this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
               return;
            }
            // busca o emi_interno atraves do valor do obx identificador 
            // de teste normal/controle
            String emiAlternativo = obx.getObservationValue();
            // busca o int_codigo atraves do emi_interno
            String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
            // se não achou o int_codigo
            if (Funcoes.textoVazio(intCodigo)) {
               fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
               this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
               return;
            }


            // Only used to confirm that the request has an exam for this interface; the exams
            // actually updated come from getReqExamesMultGuia further down.
            ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
            if (exame == null) {
               fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
               this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
               return;
            } else {
               //Mapa de dados para atualização dos exames
               Map<String, Object> dados = new HashMap<String, Object>();
               //Lista de flags dos parâmetros
               List<String> flags = new ArrayList<String>();

               // Warnings are gathered apart so they can be appended after all abnormal-flag texts
               // in the final list.
               List<String> listaWarning = new ArrayList<String>();

               //Para cada parâmetro da tabela, busca o resultado no OBX
               for (Map.Entry<String, String> entry : parametros.entrySet()) {
                  // Iterates over the table rather than the message, so OBX segments whose ID is
                  // not in the table are never read.
                  String key = entry.getKey();
                  //Busca no segmento OBX o parâmetro que deve ser atualizado
                  obx = buscaObxPeloObservationID(oruR01.getObxList(), key);

                  // Parameters the analyzer did not report are skipped, so the data map holds only
                  // fields present in this message.
                  if (obx == null) {
                     continue;
                  }

                  //Verifica se tem flag anormal
                  if (obx.getAbnormalFlag() != null
                          && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)) {
                     // The text is the short name from the key followed by the flag, e.g. key
                     // "6690-2^WBC^LN" yields "WBC - " plus the flag's text.
                     flags.add(tratarDescricao(key) + " - " + obx.getAbnormalFlag().toString());
                  }

                  //Pega a tradução do parâmetro e coloca no mapa de dados
                  String campo = parametros.get(key);
                  String resultado = obx.getObservationValue();

                  //Coloca no warning
                  retornaAlerta(campo, listaWarning);

                  //Se for observation value é imagem
                  if (resultado.length() > IMAGE_BINARY_BASE64.length()
                          && resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64)) {
                     // The prefix is removed first so convertImg receives only the Base64 payload.
                     resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                     resultado = convertImg(reqCodigo, resultado);
                  } else if (resultado.length() > IMAGE_BMP_BASE64.length()
                          && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                     resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                     resultado = convertImg(reqCodigo, resultado);
                  } else {
                     // Decimal points become commas, e.g. "7.25" is stored as "7,25"; warning
                     // values pass through this branch too.
                     resultado = resultado.replace('.', ',');
                  }
                  dados.put(campo, resultado);
               }
               //Colocar todas as flags juntas no aviso final
               flags.addAll(listaWarning);
               //marca todos os exames de uma requisicao/guia
               List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
               // Every exam of the request or guide receives the same data map and flag list, not
               // only the exam found above.
               for (BDExame exa : exames) {
                  atualizarDadosExame(stmt, stmt2,
                          filCodigo, reqCodigo,
                          recCodigo, exa.getExame(),
                          exa.getMaterial(), intCodigo, dados, flags);
               }
               // Called once after all exams are updated, so a failure in any exam reaches the
               // catch block and anulaSQL is called instead.
               Conexao.arquivaSQL();
               fireAtualizarTabela();
            }
         }
      } catch (Exception erro) {
         // A failure while undoing is swallowed so that the rejection ACK below is still built and
         // sent.
         try {
            Conexao.anulaSQL();
         } catch (Exception erroAnulacao) {
         }
         // From here the ACK tells the analyzer the message was not stored.
         ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
         ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
         ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
         ErrorLogger.mostraMensagem(null, erro.getMessage(), erro.getStackTrace());
      } finally {
         // Runs also for the three early returns, so the statements are closed however the method
         // leaves.
         Conexao.fecharStatement(stmt, stmt2);
      }
      //Envia a mensagem de resposta para o equipamento
      this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
   }

   /**
    * Adds the field only when it is one of the warning table's values; numeric and image fields
    * have other names and never match.
    */
   private void retornaAlerta(String campo, List<String> listaWarning) {
      if (warning.containsValue(campo)) {
         listaWarning.add(campo);
      }
   }

   /**
    * Returns the second caret component, e.g. "6690-2^WBC^LN" gives "WBC"; text without a caret
    * comes back unchanged.
    */
   private String tratarDescricao(String descricao) {
      String[] campo = descricao.split("\\^");
      return campo != null && campo.length > 1
              ? campo[1] : descricao;
   }


	/**
	 * Decodes the Base64 image, writes it to a temporary PNG file, reads it back and re-encodes
	 * the bytes from ImagemUtils.imageToByte as Base64. If decoding or writing fails, for example
	 * because ImageIO.read returns null for an unknown format and ImageIO.write then throws, the
	 * error is reported and the Base64 text given in is returned unchanged.
	 */
	private String convertImg(String reqCodigo, String resultado) {
    	try {
	    	Base64 b64 = new Base64();
	    	BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
			ImageIO.getCacheDirectory();
			
			// The request code is part of the temporary file name prefix, and createTempFile adds
			// a unique suffix, so concurrent images of one request do not collide.
			File img = File.createTempFile("bc5150_"+reqCodigo, ".png");
			ImageIO.write(image, "png", img);
			
			BufferedImage imgNew = ImageIO.read(img);
			resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
			
			img.delete();
    	}catch(Exception e) {
    		fireExcecaoEncontrada("Arquivo de imagem inválido. Não há suporte para este formato de arquivo: "+reqCodigo);
    	}
    	
    	return resultado;
    }


    /**
     * Returns the first OBX in list order whose ID equals the given text exactly, or null when
     * none matches.
     */
    private MessageSegmentObx buscaObxPeloObservationID(List<MessageSegmentObx> listObx, String observationID) {
        for (MessageSegmentObx obx : listObx) {
            if (obx.getObservationId().equals(observationID)) {
                return obx;
            }
        }

        return null;
    }


	/**
	 * Answers the analyzer's order query for one tube with an ORR^O02. Every path that finds a
	 * problem in the tube code, the request or the test list replies with a rejection; an
	 * exception instead is only shown to the user and no reply is sent.
	 */
	@Override
	protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
		String messageId = ormO01.getMsh().getMessageControlId();
		MessageOrrO02 orrO02 = new MessageOrrO02();

		try {
			//Recebe o código do tubo
			String tuboId = ormO01.getOrc().getFilterOrderNumber();			
			
			//Valida o código do tubo
			int digitosCodigoTubo = (ParametrosGerais.getDigitosTuboFilial() +
					ParametrosGerais.getDigitosTuboRequisicao() +
					ParametrosGerais.getDigitosTuboTubo());
			// Rejects a null, blank or literal "null" tube code, and any code that is not numeric
			// or not exactly the configured length.
			if ((tuboId == null) || (tuboId.trim().isEmpty()) ||
					"null".equals(tuboId) ||
					!Funcoes.isNumeric(tuboId) || (tuboId.length() != digitosCodigoTubo)) {
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
			} else {
				// Same branch, request and tube split as in the result handler.
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				//Tenta buscar em todas as abas
				Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
				// Tabs are searched in the order not-sent, pending, ready, and aba always follows
				// the tab the row came from, because column positions are looked up on that tab.
				PanelAbaAbstrata aba = equipamento.getTab(0);
				if (req == null) {
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					aba = equipamento.getTab(1);
				}
				if (req == null) {
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
					aba = equipamento.getTab(2);
				}

				//Não achou
				if (req == null) {
					orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
					enviaMensagem(messageId, orrO02);
				} else {
					//Achou
					String exames = (String) req[aba.getColIndice("Exame")];
					String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];					
					String intCodigo = (String) req[aba.getColIndice("Interface")];
					String pacNome = (String) req[aba.getColIndice("Paciente")];
					String pacIdade = (String) req[aba.getColIndice("Ide")];
					String pacSexo = (String) req[aba.getColIndice("S")];
					String data = TempoUtil.getCurrentDateBr();
					String hora = TempoUtil.getCurrentTime();
					String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
					
					//Monta a lista de exames da requisição com o material
					List<ExameMaterial> examesDaRequisicao = new ArrayList<>();
					// The exam column holds names separated by spaces, and each is paired with the
					// same material code; a non-numeric code makes the Integer constructor throw,
					// ending in the catch block with no reply.
					for (String exame : exames.split(" ")) {
						examesDaRequisicao.add(new ExameMaterial(exame,
								new Integer(mcoCodigo)));
					}

					//Valida se podem ser realizados
        			Date dataColeta = null;
					List<ExameMaterial> examesParaEnviar = new ArrayList<>();
					//Para cada exame da requisição
					for (ExameMaterial exame : examesDaRequisicao) {
						//Data de coleta
						if (dataColeta == null) {
							// Looked up only until a non-null date is found.
							dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo,
									exame.getNomeExame(), exame.getCodigoMaterial());
						}
						//Situação
						Statement stmtSituacao = Conexao.getStatement();
						int situacao;
						// The statement is closed in finally even if the situation lookup throws.
						try {
							situacao = getExameSituacao(stmtSituacao, filCodigo, intCodigo,
									reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(),
									recCodigo);
						} finally {
							Conexao.fecharStatement(stmtSituacao);
						}
						//Se for desmembrado
						if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
							//Lista de exames filhos
							List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo,
									exame.getString(), mcoCodigo));
							//Nas situações 0 e 1, adiciona todos os filhos
							if ((situacao == 0) ||
									(situacao == 1)) {
								// In situations 0 and 1 a split exam sends every child, whatever
								// each child's own situation.
								examesParaEnviar.addAll(examesFilhos);
							//Nas demais, envia apenas os filhos na situação 3
							} else {
								//Percorre os filhos
								for (ExameMaterial exameFilho : examesFilhos) {
									// In any other situation each child's own situation is
									// checked, and only children in situation 3 are sent.
									int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo,
											exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo,
											exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									if (sitFilho == 3) {
										examesParaEnviar.add(exameFilho);
									}
								}
							}
						//Não é desmembrado: envia nas situações 0, 1 e 3
						} else if ((situacao == 0) ||
								(situacao == 1) ||
								(situacao == 3)) {
							// An exam that is not split is sent in situations 0, 1 and 3 and left
							// out otherwise.
							examesParaEnviar.add(exame);
						}
					}
					// The set keeps one copy of each test code, so two exams sharing a code
					// produce one Test Mode OBX; HashSet gives no order to the OBX segments.
					Set<String> tests = new HashSet<>();
					for (ExameMaterial exameParaEnviar : examesParaEnviar) {
						//Código do bc5150
						String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(),
								mcoCodigo, intCodigo);
						// Exams without a code for this interface are left out of the order.
						if ((test != null) && (!test.trim().isEmpty())) {
							tests.add(test);
						}
					}
					
					//Se nenhum exame pôde ser enviado
					if (tests.isEmpty()) {
						// Rejects the order when no exam yielded a test code, and reports the tube
						// to the user as well.
						orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
						enviaMensagem(messageId, orrO02);

						fireExcecaoEncontrada(tuboId+" - Nenhum exame enviado.");						
					} else {
						//Armazena o exame relacionado a requisição
						InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo,
								pacNome, pacIdade, pacSexo, data, hora, exames);

						// Stored under both the tube code and the message control ID; only the
						// tube entry is removed after sending.
						examesEnviadosPorSid.put(tuboId, exame);
						examesEnviadosPorMid.put(messageId, exame);

						// Accents are removed and the name is cut to at most 30 characters before
						// it goes into PID.
						pacNome = StringUtil.removerAcentos(pacNome);
						if (!Funcoes.textoVazio(pacNome) &&
								pacNome.length() > 30) {
							pacNome = pacNome.substring(0, 30);
						}

						StringBuilder pacIdentifier = new StringBuilder();
						// Identifier is branch plus request followed by empty components, e.g.
						// "01" and "1234567" give "011234567^^^^".
						pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

						// One timestamp is used for both the request time and the specimen receive
						// time.
						Date dataHoraRequisicao = new Date();

						orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
						orrO02.getPid().setId(1);
						orrO02.getPid().setPatientName("^"+pacNome);
						orrO02.getPid().setSex(pacSexo);
						orrO02.getPid().setDataOfBirth(pacNasc);
						orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
						orrO02.getOrc().setOrderControl("AF");
						// ORC and OBR both echo the tube code exactly as the query sent it.
						orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());
						orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
						orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
						orrO02.getObr().setCollectorIdentifier("MA");
						orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
						orrO02.getObr().setDiagnosticServSect("HM");

						MessageSegmentObx obx;
						//Take Mode
						obx = new MessageSegmentObx();
						obx.setId(1);
						obx.setValueType(MessageSegmentObx.ValueType.IS);
						obx.setObservationId("08001^Take Mode^99MRC");
						obx.setObservationValue("A");
						obx.setObserveResultStatus("F");
						orrO02.addObx(obx);
						//Blood Mode
						obx = new MessageSegmentObx();
						obx.setId(2);
						obx.setValueType(MessageSegmentObx.ValueType.IS);
						obx.setObservationId("08002^Blood Mode^99MRC");
						obx.setObservationValue("W");
						obx.setObserveResultStatus("F");
						orrO02.addObx(obx);
						//Test Mode
						for (String alternativo : tests) {
							obx = new MessageSegmentObx();
							// Every Test Mode segment gets set ID 3, and Ref Group below is always
							// 4, however many test codes are sent.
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

						// The reply is sent before the exams are moved to pending; the stored
						// entry is read from the tube map and then removed from it.
						enviaMensagem(messageId, orrO02);
                        alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
						examesEnviadosPorSid.remove(tuboId);
					}
				}
			}
		} catch(Exception ex) {
			// Only logged; the analyzer gets no reply for this query.
			ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(), ex.getStackTrace());
		}
	}


	/**
	 * Takes one message up to the end marker from the port buffer, removes characters before it
	 * and parses it. The method is synchronized, and the recursive call below runs on the same
	 * thread, so it re-enters the lock.
	 */
	@Override
	public synchronized void dataChanged() {
		String message = getPortaCOM().removeInputString(this.getMsgEnd());
        if(iniciaComSB(message) && terminaComSTX(message.trim())){
            message = removerSTX(message.trim());
        }

        if(iniciaComSB(message) && terminaComChar10(message.trim())){
            message = removerChar10(message.trim());
        }
		//Remove os STX que vêm antes do início da mensagem
		message = removerSTXNoInicio(message);
		//Valida
		if (!Funcoes.textoVazio(message) && this.messageParser.checkMessage(message)) {
			// Only a message that is not empty and passes checkMessage is parsed; anything else is
			// dropped.
			this.parse(message);
			//Processa o que restou no buffer
			if(getPortaCOM().getInputString().length() > 0){
				// Further messages already buffered are handled at once, but only after a valid
				// message; after an invalid one they wait for the next data event.
				dataChanged();
			}
		}
	}


	/**
	 * Counts character 2 occurrences before the first character 11 and removes that many
	 * characters from the start, e.g. two of them followed by character 11 and "MSH" leaves
	 * character 11 and "MSH". The count assumes those characters lead the text; with no character
	 * 11, every character 2 in the text is counted.
	 */
	private String removerSTXNoInicio(String message) {
		int contadorSTX = 0;
		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			if (c == 11) {
				break;
			}
			if (c == 2) {
				contadorSTX++;
			}
		}
		return message.substring(contadorSTX, message.length());
	}


	/**
	 * True when the text's first character is 11; text that Funcoes.textoVazio reports as empty
	 * gives false.
	 */
	private boolean iniciaComSB(String mensagem) {
        return ((!Funcoes.textoVazio(mensagem) && mensagem.charAt(0) == 11));
    }

    /**
     * True when the last character is 2; text that Funcoes.textoVazio reports as empty gives false
     * before the array is indexed.
     */
    private boolean terminaComSTX(String mensagem) {
        if (!Funcoes.textoVazio(mensagem)) {
            char[] array = mensagem.toCharArray();
            return array[array.length - 1] == 2;
        }
        return false;
    }

    /**
     * Removes every trailing character 2, not just one.
     */
    private String removerSTX(String mensagem) {
        String tmp = mensagem;
        while (terminaComSTX(tmp)) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }
        return tmp;
    }

    /**
     * True when the last character is a line feed (code 10).
     */
    private boolean terminaComChar10(String mensagem) {
        if (!Funcoes.textoVazio(mensagem)) {
            char[] array = mensagem.toCharArray();
            return array[array.length - 1] == 10;
        }
        return false;
    }

    /**
     * Removes every trailing line feed.
     */
    private String removerChar10(String mensagem) {
        String tmp = mensagem;
        while (terminaComChar10(tmp)) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }
        return tmp;
    }


	/**
	 * Returns null on success and an error text when the text cannot be decoded; exceptions other
	 * than ParseException raised while handling the message are not caught here.
	 */
	@Override
	public String parse(String text) {
		try{
			mensagemRecebida(messageParser.textToMessage(text));
			return null;
		} catch(ParseException e){
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
	}
}
