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

/**
 * Listener for the BC-5150 over HL7. Each ORU^R01 is mapped through the OBX tables below into exam
 * fields, and one ACK is always sent back, either accepted or rejected.
 */
public class InterfaceListener extends InterfaceHl7Listener {

   private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
   private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";

   //Tabela de parametros: resultados quantitativos e imagens
   private HashMap<String, String> parametros = new HashMap<String, String>();
   //Tabela para verificação de warning
   private Map<String, String> warning = new HashMap<String, String>();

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
      // The BMP and Binary histogram keys share one field. If a message carries both, only one
      // survives, and which one depends on HashMap iteration order.
      parametros.put("15008^WBC Histogram. BMP^99MRC", "celldyn_histograma_wb1");
      parametros.put("15056^RBC Histogram. BMP^99MRC", "celldyn_histograma_rbc");
      parametros.put("15116^PLT Histogram. BMP^99MRC", "celldyn_histograma_plt");
      parametros.put("15200^WBC DIFF Scattergram. BMP^99MRC", "celldyn_histograma_wb2");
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
      warning.put("12008^Monocytosis^99MRC^", "Monocytosis");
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
      warning.put("12017^Thrombocytos is^99MRC", "Thrombocytosis");
      warning.put("12018^Thrombopenia^99MRC", "Thrombopenia");
      warning.put("7796-6^Platelet Clump?^LN", "Platelet Clump?");

      // Warning keys are merged into parametros so the result loop visits them too. Their value
      // goes into the data map and retornaAlerta collects their description.
      parametros.putAll(warning);
   }

   @Override
   protected String getPacienteDataNascimento(String filial, String requisicao) {
      Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
      if (nasc == null) {
         return "";
      }
      // Pads the date to 14 digits, e.g. 1990-03-05 becomes "19900305000000". An unknown birth
      // date yields "".
      return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
   }

   @Override
   protected void enviaMensagem(String id, Message mensagem) {
      try {
         mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
         mensagem.getMsh().setSendingApplication("Mindray");
         mensagem.getMsh().setSendingFacility(this.modelo);
         mensagem.getMsh().setDateTime(new Date());
         mensagem.getMsh().setProcessingId("P");
         mensagem.getMsh().setVersionId("2.3.1");
         mensagem.getMsh().setCharacterSet("UNICODE");
         mensagem.setId(id);
         // The message is kept and the counter is raised before the write, so a failed write still
         // counts as an attempt.
         ultimaMensagemEnviada = mensagem;
         tentativasEnvio++;
         getPortaCOM().write(messageParser.messageToText(mensagem, this.fieldSeparator));
      } catch (Exception erro) {
         // Send failures are only shown, never rethrown, so callers such as messageOruR01Recebida
         // carry on.
         ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", erro.getStackTrace());
      }
   }

   @Override
   protected void messageOruR01Recebida(MessageOruR01 oruR01) {

      //Configura a mensagem de retorno para o equipamento

      MessageAckR01 ackR01 = new MessageAckR01();
      // The ACK echoes the ack type the equipment asked for in its message.
      ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
      ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
      ackR01.getMsa().setTextMessage("Mensagem aceita");
      ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);


      Statement stmt = Conexao.getStatement();
      Statement stmt2 = Conexao.getStatement();
      try {
         // The tube ID is branch + requisition + tube digits. For example, 2+6+2 gives 10, so
         // "0112345601" splits into "01", "123456" and "01". A null, wrong-length or non-numeric
         // ID stores nothing and still gets an accepted ACK.
         int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                                 + ParametrosGerais.getDigitosTuboRequisicao()
                                 + ParametrosGerais.getDigitosTuboTubo();

         //Busca o ID do tubo (filial + requisicao + tubo)
         String tuboId = oruR01.getObr().getFilterOrderNumber();

         //se encontrar o tuboId
         if (tuboId != null
                 && tuboId.length() == digitosCodigoTubo
                 && Funcoes.isNumeric(tuboId)) {

            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
            // The tube part is cut from reqCodigo before the next line truncates it, so this order
            // must be kept.
            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());

            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            //Confere se é amostra normal ou de controle
            MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "08003^Test Mode^99MRC");
            // sem OBX identificador de teste normal/controle
            if (obx == null) {
               // This return happens inside the try, so the finally still closes both statements
               // and the ACK still goes out as accepted. The same holds for the two returns below.
               fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo);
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
               return;
            }


            ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
            if (exame == null) {
               fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
               return;
            } else {
               //Mapa de dados para atualização dos exames
               Map<String, Object> dados = new HashMap<String, Object>();
               //Lista de flags dos parâmetros
               List<String> flags = new ArrayList<String>();

               List<String> listaWarning = new ArrayList<String>();

               //Para cada parâmetro da tabela, busca o resultado no OBX
               for (Map.Entry<String, String> entry : parametros.entrySet()) {
                  String key = entry.getKey();
                  //Busca no segmento OBX o parâmetro que deve ser atualizado
                  obx = buscaObxPeloObservationID(oruR01.getObxList(), key);

                  if (obx == null) {
                     continue;
                  }

                  //Verifica se tem flag anormal
                  if (obx.getAbnormalFlag() != null
                          && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)) {
                     // The flag text uses the key's second component, e.g. "6690-2^WBC^LN" gives
                     // "WBC - " plus the flag.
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
                     resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                     resultado = convertImg(reqCodigo, resultado);
                  } else if (resultado.length() > IMAGE_BMP_BASE64.length()
                          && resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
                     resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                     resultado = convertImg(reqCodigo, resultado);
                  } else {
                     // Non-image values, warning entries included, get a decimal comma, e.g.
                     // "4.52" becomes "4,52".
                     resultado = resultado.replace('.', ',');
                  }
                  dados.put(campo, resultado);
               }
               //Colocar todas as flags juntas no aviso final
               flags.addAll(listaWarning);
               //marca todos os exames de uma requisicao/guia
               List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
               // The same data map and flags are written to every exam of the requisition/guide.
               for (BDExame exa : exames) {
                  atualizarDadosExame(stmt, stmt2,
                          filCodigo, reqCodigo,
                          recCodigo, exa.getExame(),
                          exa.getMaterial(), intCodigo, dados, flags);
               }
               // This runs only after every exam is updated, so a failure in any exam reaches
               // anulaSQL instead.
               Conexao.arquivaSQL();
               fireAtualizarTabela();
            }
         }
      } catch (Exception erro) {
         try {
            // A failure here is ignored so the rejected ACK below is still built and sent.
            Conexao.anulaSQL();
         } catch (Exception erroAnulacao) {
         }
         // Any exception after the ACK was prepared turns it into a rejection with an
         // internal-error condition.
         ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
         ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
         ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
         ErrorLogger.mostraMensagem(null, erro.getMessage(), erro.getStackTrace());
      } finally {
         // Runs on every path, including the early returns.
         Conexao.fecharStatement(stmt, stmt2);
      }
      //Envia a mensagem de resposta para o equipamento
      this.enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
   }

   /**
    * A warning is listed whenever its OBX is present, whatever its value or abnormal flag. The
    * test matches the translated field name against the warning descriptions.
    */
   private void retornaAlerta(String campo, List<String> listaWarning) {
      if (warning.containsValue(campo)) {
         listaWarning.add(campo);
      }
   }

   private String tratarDescricao(String descricao) {
      String[] campo = descricao.split("\\^");
      // Returns the second '^' component, or the whole text when there is none.
      return campo != null && campo.length > 1
              ? campo[1] : descricao;
   }
}
