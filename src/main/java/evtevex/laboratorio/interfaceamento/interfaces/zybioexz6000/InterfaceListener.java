/*
 * Exchanges HL7 messages with one analyzer model over a serial port: blood-count results come in,
 * and test orders are sent out. Raw text is parsed and passed to the inherited mensagemRecebida.
 * The overridden handlers then process the message. ORU^R01 results are matched to exam columns
 * through parametros, written to every exam of the tube's requisition, and acknowledged. ORM^O01
 * orders and QRY^Q02 queries look up the tube's row in the tabs, choose exams by status, and
 * translate them into alternative test codes. The reply is an ORR^O02, or a QCK^Q02 followed by a
 * DSR^Q03. Every outgoing message passes through enviaMensagem, which fills the MSH header and
 * updates the inherited send state.
 */
package evtevex.laboratorio.interfaceamento.interfaces.zybioexz6000;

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
 * Supplies the device-specific parts of the inherited HL7 listener: tube-code parsing, the
 * OBX-to-column map, and reply construction. The inherited fields (modelo, equipamento,
 * examesEnviadosPorSid, examesEnviadosPorMid, ultimaMensagemEnviada, tentativasEnvio) are used as
 * shared state between the handlers.
 */
public class InterfaceListener extends InterfaceHl7Listener{

    /**
     * The key is the full OBX observation id exactly as the device sends it, with its three
     * components joined by ^. The value is the exam data column that receives the result. Lookup
     * is by exact string equality, so a change in any component makes that result be skipped
     * silently. OBX ids not listed here are never copied.
     */
    private HashMap<String, String> parametros = new HashMap<>();
    /**
     * Only read by retornaAlerta, which checks whether a column name is stored here as a value
     * and, if so, adds that name to the result flags.
     */
    private Map<String, String> warning = new HashMap<>();

    /**
     * Passes the model label to the base listener, then fills the observation map. The map is
     * never changed after construction, so all handlers read the same mapping.
     */
    public InterfaceListener() {
        super("Zybio Exz 6000");
        
        parametros.put("6790-2^WBC^LN","leucocitos"); //Valor absoluto Leucócitos
        
        parametros.put("704-7^Bas#^LN","basofilos_contagem"); //Basófilos Contagem
        parametros.put("706-2^Bas%^LN","basofilos_percentual"); //Basófilos Percentual
        
        parametros.put("751-8^Neu#^LN","neutrofilo_contagem"); //Neutrófilos Contagem
        parametros.put("770-8^Neu%^LN","neutrofilo_percentual"); //Neutrófilos Percentual
        
        parametros.put("711-2^Eos#^LN","eosinofilos_contagem"); //Eosinófilos Contagem
        parametros.put("713-8^Eos%^LN","eosinofilos_percentual"); //Eosinófilos Percentual
        
        parametros.put("731-0^Lym#^LN","linfocitos_tipicos_contagem"); //Linfócitos Típicos Contagem
        parametros.put("736-9^Lym%^LN","linfocitos_tipicos_percentual"); //Linfócitos Típicos Percentual
    
        parametros.put("742-7^Mon#^LN","monocitos_contagem"); //Monócitos Contagem
        parametros.put("5905-5^Mon%^LN","monocitos_percentual"); //Monócitos Percentual
        
        parametros.put("26477-0^Aly#^LN","linfocitos_atipicos_contagem"); //Linfócitos Atípicos
        parametros.put("13046-8^Aly%^LN","linfocitos_atipicos_percentual"); //Linfócitos Atípicos
        
        parametros.put("789-8^RBC^LN","hemacias"); //Hemácias
        parametros.put("718-7^HGB^LN","hgb"); //Hemoglobina
        parametros.put("787-2^MCV^LN","vcm"); //VCM Volume Corpuscular Médio
        parametros.put("785-6^MCH^LN","hcm"); //HCM Hemoglobina Corpuscular Média
        parametros.put("786-4^MCHC^LN","mchc"); //CHCM Concentração de Hemoglobina Corpuscular Média
        parametros.put("788-0^RDW-CV^LN","rdw_cv"); //RDW - CV
        parametros.put("22000-5^RDW-SD^LN","rdw_sd"); //RDW - SD
        parametros.put("4544-3^HCT^LN","hct"); //Hematócrito
        parametros.put("777-3^PLT^LN","plaquetas"); //Plaquetas
        parametros.put("33623-1^MPV^LN","vpm"); //VPM - Volume Plaquetário Médio
        parametros.put("33207-3^PDW^LN","pdw"); //PDW - Amplitude de Distribuição de plaquetas
        parametros.put("12003^PCT^99MRC","pct"); //PCT Plaquetócrito
        
        //no resultado a contagem é um título no campo "bastonados_contagem" recebemos o percentual e valor absoluto 
        //no campo bastonodo_percentual
        parametros.put("11001^Lic#^LN","bastonados_percentual"); //Bastonados
        parametros.put("11002^Lic%^LN","bastonados_contagem"); //Bastonados
        
        // The two large-platelet observations go to separate columns, so both values can be stored
        // for the same sample.
        parametros.put("49386-7^P-LCR^LN","plaquetas_lcr"); //Plaquetas Grandes
        parametros.put("35167-7^P-LCC^LN","plaquetas_lcc"); //Plaquetas Grandes
    }

    /**
     * Returns null on success and an error text only when the parser throws ParseException.
     * Exceptions raised while the message is being handled are not caught here and reach the
     * caller.
     */
    @Override
    public String parse(String text) {
        try {
            // Uses the parser's variant for this device, not a generic text-to-message call, so
            // the inbound framing and field layout must match that variant.
            Message message = messageParser.textToMessageZybioExz6000(text);
            mensagemRecebida(message);
            return null;
        } catch (ParseException e) {
            e.printStackTrace();
            return "Erro ao efetuar o parse da mensagem";
        }
    }

    /**
     * Formats the birth date as yyyyMMdd. It returns an empty string when no date is found, so the
     * PID field and the DSP segment built from it stay empty instead of carrying the text null.
     */
    @Override
    protected String getPacienteDataNascimento(String filial, String requisicao) {
        Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
        if (nasc == null) {
            return "";
        } else {
            return Funcoes.formataData("yyyyMMdd", nasc);
        }
    }

    /**
     * Fills the MSH header of every outgoing message, so the handlers only build the body
     * segments. The id argument becomes the message id, and every caller passes the control id of
     * the message being answered. An IOException is shown to the user, and nothing is retried
     * here.
     */
    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            // The separators are given in the HL7 order: component, repetition, escape,
            // subcomponent. They must match what messageToText writes with fieldSeparator.
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Zybio Exz 6000");
            // The sending facility takes the inherited modelo value rather than the fixed label
            // used as sending application.
            mensagem.getMsh().setSendingFacility(modelo);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            mensagem.setId(id);
            // The last message and the attempt count are updated before the write, so a write that
            // fails with IOException is still counted as an attempt.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    /**
     * Handles a result message. The ACK starts as accepted and stays accepted when the tube code
     * is malformed, the Test Mode OBX is missing, or the interface or exam cannot be found. Those
     * cases only raise an exception event and drop the result. Only an exception thrown during
     * processing turns the ACK into a rejection.
     */
    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {
        MessageAckR01 ackR01 = new MessageAckR01();
        // The ACK repeats the application acknowledgment type requested by the incoming MSH.
        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        try {

            // A valid tube code is exactly as long as the filial, requisicao and tubo digit counts
            // added together, all taken from ParametrosGerais.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // The tube code is read from the OBR filler order number. The OBR field is not
            // trimmed, so surrounding blanks make the length check fail.
            String tuboId = oruR01.getObr().getFilterOrderNumber();
            
            
            // The null test comes first so that length() and isNumeric are never called on null.
            // The rejected value is included in the event text.
            if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)) {
                fireExcecaoEncontrada(String.format("Requisição fora do padrão do evtevex (%s) ou não interfaceada", tuboId));
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }

            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
                            

            // Splits the tube code by the configured widths. For example, with widths 2, 8 and 2,
            // the code 011234567802 gives filial 01 and remainder 1234567802. That remainder gives
            // tube 02 from index 8 and requisicao 12345678 from the first 8 digits.
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());

            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());

            // This step must come after recCodigo is taken, because it overwrites reqCodigo with
            // only its first part.
            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            
            // The Test Mode value is used as the alternative code that selects the interface and
            // the exam. A result without it is dropped with an accepted ACK.
            MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "03003^Test Mode^99MRC");
            if (obx == null) {
                fireExcecaoEncontrada("Log fora do padrão");
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }
            // The Test Mode value is passed to both getIntCodigo and getReqExameLIS as
            // emiAlternativo.
            String emiAlternativo = obx.getObservationValue();
            
            // An empty interface code means this tube and test mode do not belong to any
            // configured interface. The result is then dropped before any database write.
            String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
            if (Funcoes.textoVazio(intCodigo)) {
                fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo+ " "+emiAlternativo);
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }
            
            // A null exam stops processing with an accepted ACK. The rows that are updated later
            // come from BDUtil.getReqExamesMultGuia, not from this object.
            ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

            if (exame == null) {
                fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                return;
            }
            
            // dados maps each column name to the value text as it will be stored. flags collects
            // the abnormal-flag descriptions and warnings that are saved together with each exam.
            Map<String,Object> dados = new HashMap<>();
            List<String> flags = new ArrayList<>();
            List<String> listaWarning = new ArrayList<>();
            // Iterates the map, not the OBX list, so only known observations are read. Because the
            // map is a HashMap, the order in which flags are added is not fixed.
            for (Map.Entry<String, String> par : parametros.entrySet()) { //insere no hash os parâmetro recebido
                String chave = par.getKey();
                obx = buscaObxPeloObservationID(oruR01.getObxList(), chave);
                if (obx == null) {
                    continue;
                }
                // A missing flag or a NORMAL flag adds nothing. Any other flag adds text built
                // from the second id component and the flag's toString. For example, 718-7^HGB^LN
                // with a low flag gives "HGB - " followed by that flag's text.
                if (obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)) {
                    flags.add(tratarDescricao(chave) + " - " + obx.getAbnormalFlag().toString());
                }
                
                String campo = parametros.get(chave);
                String resultado = obx.getObservationValue();
                // Checks the column name, not the value, against the warning map, so a matching
                // column is reported whatever its result is.
                retornaAlerta(campo, listaWarning);
                // Changes the decimal point to a comma before storage, so 6.66 is stored as 6,66.
                // A null observation value throws here, and the whole message is rolled over into
                // a rejected ACK by the catch block.
                resultado =  resultado.replace('.',',');
                
                dados.put(campo, resultado);
                
            }
            // Warnings are appended after all abnormal flags, so they always appear at the end of
            // the list.
            flags.addAll(listaWarning);
            
            // Every exam and material of this requisition and tube on the interface receives the
            // same dados and flags. Exams that do not use some columns still receive the full map.
            List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
            for (BDExame exa : exames) {
                atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo, dados, flags);
            }

            // Conexao.arquivaSQL runs only after every exam has been updated. Any exception before
            // it leads to the catch block, which calls Conexao.anulaSQL instead. The table refresh
            // happens only on this success path.
            Conexao.arquivaSQL();
            fireAtualizarTabela();

        } catch (Exception e) {
            // A failure in Conexao.anulaSQL is ignored, so the rejected ACK is still built and
            // sent.
            try {
                Conexao.anulaSQL();
            } catch (Exception e1) {
            } 
            ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
            ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
            ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        // The ACK reuses the incoming message control id and goes out both after success and after
        // the catch. The early returns inside the try send it themselves before leaving.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }
    
    /**
     * Adds the column name to listaWarning when warning holds it as a value. Repeated calls for
     * the same column add it again each time.
     */
    private void retornaAlerta(String campo, List<String> listaWarning){
        if(warning.containsValue(campo)){
            listaWarning.add(campo);
        }
    }
    
    /**
     * Returns the second ^ component of an observation id, such as WBC from 6790-2^WBC^LN. It
     * returns the whole text when there is no ^. The caret is escaped because split takes a
     * regular expression.
     */
    private String tratarDescricao(String p) {
       String campo[] = p.split("\\^");
       return campo != null && campo.length > 1 ? campo[1] : p ;
    }

    /**
     * Linear search that returns the first OBX whose id equals the given text exactly, or null
     * when none matches. If the id appears more than once, later OBX segments with that id are
     * ignored.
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
     * Answers an order download with ORR^O02. The reply is rejected when the tube code is invalid,
     * when no tab holds the tube, or when no chosen exam has an alternative code. An exception is
     * only logged, and no ORR is sent for it.
     */
    @Override
    protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
        String messageId = ormO01.getMsh().getMessageControlId();
        MessageOrrO02 orrO02 = new MessageOrrO02();
        try {
            // Here the tube code comes from the ORC filler order number, not from the OBR as in
            // the result handler.
            String tuboId = ormO01.getOrc().getFilterOrderNumber();
           
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // The literal text null is compared case-sensitively here, while the query handler
            // ignores case.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId.equals("null") || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                return;
            }

            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());

            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());

            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

            // Searches the tabs in the order not sent, pending, ready. The panel is changed
            // together with the row, so the column indexes below are always read from the tab that
            // returned the row.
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
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                return;
            }
            // Columns are found by their header text. Renaming a header in a tab gives a wrong or
            // failing index here.
            String exames = (String) req[aba.getColIndice("Exame")];
            String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];
            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();
            String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

            List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
            // Exam names are separated by single spaces, and limit 0 drops trailing empty names. A
            // non-numeric material code makes new Integer throw, which ends the handler with no
            // reply.
            for (String exame : exames.split(" ", 0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }
            Date dataColeta = null;
            List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
            for (ExameMaterial exame : examesDaRequisicao) {
                // The collection date is looked up only for the first exam in the loop.
                if (dataColeta == null) {
                    dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                }
                // A new statement is opened for each exam and closed in finally, even when
                // getExameSituacao throws.
                Statement stSituacao = Conexao.getStatement();
                int situacao;
                try {
                    situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
                } finally {
                    Conexao.fecharStatement(stSituacao);
                }
                // For a split exam, status 0 or 1 sends all of its children. Any other status
                // sends only the children whose own status is 3. An exam that is not split is sent
                // when its status is 0, 1 or 3.
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                    if (situacao == 0 || situacao == 1) {
                        examesParaEnviar.addAll(examesFilhos);
                    } else {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == 3) {
                                examesParaEnviar.add(exameFilho);
                                }
                            }
                        }
                    } else if (situacao == 0 || situacao == 1 || situacao == 3) {
                    examesParaEnviar.add(exame);
                }
            }
            // The set removes duplicates, so two exams that share an alternative code produce one
            // Test Mode OBX. Set order is not fixed, so OBX order can differ between runs. Exams
            // without a code are skipped.
            Set<String> tests = new HashSet<String>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                if (test != null && !test.trim().isEmpty()) {
                    tests.add(test);
                }
            }
            // The rejected ORR is sent before the event is raised, so the device gets its answer
            // even if the event handling fails.
            if (tests.isEmpty()) {
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
                enviaMensagem(messageId, orrO02);
                fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                return;
            } else {
                // The request is registered by tube code and by message id before sending. Later
                // handling can then find it by either key.
                InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                examesEnviadosPorSid.put(tuboId, exame);
                examesEnviadosPorMid.put(messageId, exame);
                // Removes accents first, then cuts the name to 30 characters. A name of 35
                // characters keeps only its first 30.
                pacNome = StringUtil.removerAcentos(pacNome);
                if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                    pacNome = pacNome.substring(0, 30);
                }
                StringBuilder pacIdentifier = new StringBuilder();
                // The patient identifier is the filial code followed by the requisicao code and
                // four empty components.
                pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
                
                Date dataHoraRequisicao = new Date();
                
                orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                orrO02.getPid().setId(1);
                // The leading ^ leaves the first name component empty and puts the whole name in
                // the second component.
                orrO02.getPid().setPatientName("^" + pacNome);
                orrO02.getPid().setSex(pacSexo);
                orrO02.getPid().setDataOfBirth(pacNasc);
                orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
                orrO02.getOrc().setOrderControl("AF");
                // Both the ORC and the OBR echo the order number received from the device, so the
                // reply can be matched to the same tube.
                orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());

                orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
                orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
                orrO02.getObr().setCollectorIdentifier("MA");
                orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
                orrO02.getObr().setDiagnosticServSect("HM");

                // Fixed OBX segments are added in a set order: Take Mode A, Blood Mode W, one Test
                // Mode per alternative code, and Ref Group Geral. Every Test Mode segment is given
                // set id 3.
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

                for (String alternativo : tests) {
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

                // After the send, the tube's exams are moved to pending and the tube-code entry is
                // removed. The entry keyed by message id is kept.
                alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
                examesEnviadosPorSid.remove(tuboId);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Answers a sample query by tube code. On success it sends QCK^Q02 and then DSR^Q03, both with
     * the query's control id. An invalid tube, a tube missing from every tab, no sendable test, or
     * an exception only raises an event or a log entry, and no reply is sent.
     */
    @Override
    public void messageQryQ02Recebida(MessageQryQ02 qryQ02) {
        String messageId = qryQ02.getMsh().getMessageControlId();
        MessageQckQ02 qckQ02 = new MessageQckQ02();
        qckQ02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        qckQ02.getMsa().setTextMessage("Mensagem aceita");
        qckQ02.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
        qckQ02.getErr().setErrorCode(0);
        // The SR query tag is set on the QCK up front, but the QCK is sent only on the success
        // path.
        qckQ02.getQak().setQueryTag("SR");
        try {
            String tuboId = qryQ02.getQrd().getWhoSubjectFilter();

            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            // Unlike the order handler, the text null is rejected here in any letter case.
            if (tuboId == null || tuboId.trim().isEmpty() || tuboId.equalsIgnoreCase("null") || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
                fireExcecaoEncontrada("Não foi possível encontrar a interface para a amostra: " + tuboId);
                return;
            }
           
            String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());

            String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());

            reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            

            // When the label descriptor recognises the code, its filial, requisicao and tubo
            // replace the positional split. Each value is passed through Funcoes.preencheZero with
            // the configured width.
            DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
            if (etiqueta != null) {
                filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }
            
            // For the not-sent tab, the exam list is read straight from the Exame column. The
            // other tabs build it through getExames, with tab index 1 or 2.
            Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            
            String exames = "";
            StringBuilder examesFilho = new StringBuilder();
            if(req != null){
                exames = (String) req[aba.getColIndice("Exame")];
            }

            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                
                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 1);
                
                // If the row was found but no exams came back for the read tube, the lookup is
                // repeated with the row's own tube when it differs. This covers a read tube that
                // is not the row's tube.
                if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")],
                    ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
                }
            }
            if (req == null) {
                req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
                aba = equipamento.getTab(2);
                
                exames = getExames(filCodigo, reqCodigo, recCodigo, req, aba, exames, 2);

                if(Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")],
                        ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                    exames = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
                }
            } 
            if (req == null) {
                fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " + filCodigo + " " + reqCodigo + " " + recCodigo);
                return;
            }

            String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
            String intCodigo = (String) req[aba.getColIndice("Interface")];
            String pacCodigo = (String) req[aba.getColIndice("Código")];
            String pacNome = (String) req[aba.getColIndice("Paciente")];
            String pacIdade = (String) req[aba.getColIndice("Ide")];
            String pacSexo = (String) req[aba.getColIndice("S")];
            // recTuboPai is the tube stored in the row. It differs from recCodigo when a tube
            // other than the row's tube was read.
            String recTuboPai = (String) req[aba.getColIndice("Tubo")];
            String data = TempoUtil.getCurrentDateBr();
            String hora = TempoUtil.getCurrentTime();

            List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
            // The list is trimmed before splitting. An empty exam string still produces one
            // ExameMaterial with an empty name.
            for (String exame : exames.trim().split(" ", 0)) {
                examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
            }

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
                // Curve status decides whether children are filtered by their own tube. For a
                // curve exam, only the children collected on the read tube are sent.
                boolean curva = BDUtil.isExameCurva(filCodigo, intCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
                    List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo));
                    if (situacao == 0 || situacao == 1) {
                        // For a curve exam, child status is read under the parent tube. A child is
                        // sent only if its status is 0, 1 or 3 and its stored tube, after
                        // preencheZero, equals the read tube. Its name is also added to
                        // examesFilho.
                        if (curva) {
                            // envia apenas os filhos cujo tubo é o tubo lido
                            for (ExameMaterial exameFilho : examesFilhos) {
                                int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                if (sitFilho == 0 || sitFilho == 1 || sitFilho == 3) {
                                    if (Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                                        examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                        examesParaEnviar.add(exameFilho);
                                    }
                                }
                            }
                        } else {
                            // For a split exam that is not a curve, status 0 or 1 sends every
                            // child with no tube filtering.
                            examesParaEnviar.addAll(examesFilhos);
                        }
                    } else if (curva) {
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recTuboPai, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            String tuboFilho = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, recTuboPai, intCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == 0 || sitFilho == 1 || sitFilho == 3) {
                                if (Funcoes.preencheZero(tuboFilho, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
                                    examesFilho.append(exameFilho.getNomeExame()).append(" ");
                                    examesParaEnviar.add(exameFilho);
                                }
                            }
                        }
                    } else {
                        // For a non-curve split exam with any other status, child status is read
                        // under the read tube, not the parent tube, and only children with status
                        // 3 are sent.
                        for (ExameMaterial exameFilho : examesFilhos) {
                            int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                            if (sitFilho == 3) {
                                examesParaEnviar.add(exameFilho);
                            }
                        }
                    }
                } else if (situacao == 0 || situacao == 1 || situacao == 3) {
                    examesParaEnviar.add(exame);
                }
            }
            // A sendable exam without an alternative code is printed to standard output and left
            // out. Such an exam never reaches the device.
            Set<String> tests = new HashSet<String>();
            for (ExameMaterial exameParaEnviar : examesParaEnviar) {
                String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
                if (test == null || test.trim().isEmpty()) {
                    System.out.println("Exames para enviar sem alternativo: " + exameParaEnviar.getNomeExame());
                    continue;
                }
                tests.add(test);
            }
            // With no test code, only an event is raised, and no QCK or DSR is sent.
            if (tests.isEmpty()) {
           
                fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
                return;
          
            } else {
                // The request record also stores the interface code. When the read tube differs
                // from the parent tube and child names were collected, it is marked as a curve and
                // keeps the parent tube and the child list for later lookup.
                InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
                exame.setInterface(intCodigo);
                if (!Funcoes.preencheZero(recTuboPai, ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
                    exame.setTuboPai(recTuboPai);
                    exame.setExamesFilho(examesFilho.toString().trim());
                    exame.setCurva(true);
                }

                examesEnviadosPorSid.put(tuboId, exame);
                examesEnviadosPorMid.put(messageId, exame);
                
                // The birth date is fetched only on the success path. The name is cleaned in the
                // same way as in the order reply.
                String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
                pacNome = StringUtil.removerAcentos(pacNome);
                if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
                    pacNome = pacNome.substring(0, 30);
                }
                
                // The DSP segments are positional. The empty segments place the patient code,
                // name, birth date and sex, the tube code twice, W, one segment per test, and a
                // final T at fixed offsets. Adding or removing an empty DSP shifts every later
                // value.
                MessageDsrQ03 dsrQ03 = new MessageDsrQ03();

                dsrQ03.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
                dsrQ03.getMsa().setTextMessage("Mensagem aceita");
                dsrQ03.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
                dsrQ03.getErr().setErrorCode(0);
                dsrQ03.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                dsrQ03.getQak().setQueryTag("SR");
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp(pacCodigo));
                dsrQ03.addDsp(new MessageSegmentDsp(pacNome));
                dsrQ03.addDsp(new MessageSegmentDsp(pacNasc));
                dsrQ03.addDsp(new MessageSegmentDsp(pacSexo));
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp(tuboId));
                dsrQ03.addDsp(new MessageSegmentDsp(tuboId));
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp("W"));
                dsrQ03.addDsp(new MessageSegmentDsp());
                String tmp = "";
                // Each test gets its own DSP ending in three component separators. The order
                // follows the HashSet, so it is not fixed.
                for (String test : tests) {
                    tmp = tmp + test + "^^^";
                    dsrQ03.addDsp(new MessageSegmentDsp(test + "^^^"));
                }
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp());
                dsrQ03.addDsp(new MessageSegmentDsp("T"));
                // The QCK is marked data found and goes first, then the DSR with the data. Both
                // reuse the query's control id.
                qckQ02.getQak().setQueryResponseStatus(MessageSegmentQak.QueryResponseStatus.DATA_FOUND);
                enviaMensagem(messageId, qckQ02);
                enviaMensagem(messageId, dsrQ03);
            }
        } catch (Exception ex) {
            // Any exception is only logged, and no reply is sent. Entries already stored in the
            // sent-exam maps stay there.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Asks for a tube code, with a default offered, and places it in a fixed result message. The
     * text is passed through equipamento.arruma and then parse, so it runs the same result path as
     * data from the device. The bracketed SB, CR and EB markers are left for arruma to handle.
     */
    @Override
    public void teste() {
        StringBuilder buf = new StringBuilder();
        String tubo = Funcoes.showDigitacao(null, "Atenção", "Informe o tubo. (fil + req + tubo)", "010051554401");
        
        buf.append("[SB]MSH|^~\\&|Z6|Zybio|||20221104114717||ORU^R01|202211041147175910|P|2.3.1||||||UNICODE[CR]");
        buf.append("PID|1||^^^^MR||^|||O[CR]");
        buf.append("PV1|1||^^^|||||||||||||||||[CR]");
        // The typed tube code goes into the OBR field right after the set id, the field the result
        // handler reads as the filler order number.
        buf.append("OBR|1|"+tubo+"|3|01001^AutomatedCount^99MRC||20221104114710|20221104114710|||||||20221104114710||||||||||HM||||||||1[CR]");
        buf.append("OBX|1|IS|03001^Take Mode^99MRC||O||||||F[CR]");
        buf.append("OBX|2|IS|03002^Blood Mode^99MRC||W||||||F[CR]");
        // CBC+DIFF is the Test Mode value the result handler uses to resolve the interface and the
        // exam. The test only writes data if that code is configured for the tube's exams.
        buf.append("OBX|3|IS|03003^Test Mode^99MRC||CBC+DIFF||||||F[CR]");
        buf.append("OBX|4|NM|31525-0^Age^LN|||yr|||||F[CR]");
        buf.append("OBX|5|IS|04001^Ref Group^99MRC||1||||||F[CR]");
        buf.append("OBX|6|ST|03011^Tube Position^99MRC||||||||F[CR]");
        buf.append("OBX|7|IS|09001^Remark^99MRC||||||||F[CR]");
        buf.append("OBX|8|IS|03004^Sys Seq^99MRC||3||||||F[CR]");

        buf.append("OBX|9|NM|6790-2^WBC^LN||6.66|10*9/L|3.5000-9.5000|N|||F[CR]");

        buf.append("OBX|10|NM|751-8^Neu#^LN||5.02|10*9/L|1.8000-6.3000|N|||F[CR]");

        buf.append("OBX|11|NM|731-0^Lym#^LN||2.07|10*9/L|1.1000-3.2000|N|||F[CR]");

        buf.append("OBX|12|NM|742-7^Mon#^LN||0.27|10*9/L|0.1000-0.6000|N|||F[CR]");
        // Segments with an A~H or A~L flag exercise the abnormal-flag path. The ones flagged N add
        // nothing to flags.
        buf.append("OBX|13|NM|711-2^Eos#^LN||0.64|10*9/L|0.0200-0.5200|A~H|||F[CR]");
        buf.append("OBX|14|NM|704-7^Bas#^LN||0.04|10*9/L|0.0000-0.0600|N|||F[CR]");
        buf.append("OBX|15|NM|770-8^Neu%^LN||62.5|%|40.0000-75.0000|N|||F[CR]");

        buf.append("OBX|16|NM|736-9^Lym%^LN||25.7|%|20.0000-50.0000|N|||F[CR]");

        buf.append("OBX|17|NM|5905-5^Mon%^LN||3.3|%|3.0000-10.0000|N|||F[CR]");
        buf.append("OBX|18|NM|713-8^Eos%^LN||8.0|%|0.4000-8.0000|N|||F[CR]");
        buf.append("OBX|19|NM|706-2^Bas%^LN||0.5|%|0.0000-1.0000|N|||F[CR]");
        buf.append("OBX|20|NM|26477-0^Aly#^LN||0.64|10*9/L||N|||F[CR]");
        buf.append("OBX|21|NM|13046-8^Aly%^LN||0.6|%||N|||F[CR]");
        // These two ids are mapped in parametros with their targets crossed, as the constructor's
        // existing note describes.
        buf.append("OBX|22|NM|11001^Lic#^LN||15.15|10*9/L||N|||F[CR]");
        buf.append("OBX|23|NM|11002^Lic%^LN||15.2|%||N|||F[CR]");

        buf.append("OBX|24|NM|789-8^RBC^LN||5.20|10*12/L|3.8000-5.8000|N|||F[CR]");
        buf.append("OBX|25|NM|718-7^HGB^LN||83|g/L|115.0000-175.0000|A~L|||F[CR]");
        buf.append("OBX|26|NM|4544-3^HCT^LN||34.6|%|35.0000-50.0000|A~L|||F[CR]");
        buf.append("OBX|27|NM|787-2^MCV^LN||66.5|fL|82.0000-100.0000|A~L|||F[CR]");
        buf.append("OBX|28|NM|785-6^MCH^LN||16.0|pg|27.0000-34.0000|A~L|||F[CR]");
        buf.append("OBX|29|NM|786-4^MCHC^LN||241|g/L|316.0000-354.0000|A~L|||F[CR]");
        buf.append("OBX|30|NM|788-0^RDW-CV^LN||15.2|%|11.0000-16.0000|N|||F[CR]");
        buf.append("OBX|31|NM|22000-5^RDW-SD^LN||31.7|fL|35.0000-56.0000|A~L|||F[CR]");
        buf.append("OBX|32|NM|777-3^PLT^LN||177|10*9/L|125.0000-350.0000|N|||F[CR]");
        buf.append("OBX|33|NM|33623-1^MPV^LN||9.7|fL|6.5000-12.0000|N|||F[CR]");
        buf.append("OBX|34|NM|33207-3^PDW^LN||16.3|fL|9.0000-17.0000|N|||F[CR]");
        buf.append("OBX|35|NM|12003^PCT^99MRC||0.171|%|0.1080-0.2820|N|||F[CR]");
        buf.append("OBX|36|NM|49386-7^P-LCR^LN||27.9|%|11.0000-45.0000|N|||F[CR]");
        buf.append("OBX|37|NM|35167-7^P-LCC^LN||49|10*9/L|30.0000-90.0000|N|||F[CR]");
        // The last three observation ids are not keys in parametros, so the result handler ignores
        // them.
        buf.append("OBX|38|IS|15192-8^Atypical Lymphs?^LN||||||||F[CR]");
        buf.append("OBX|39|IS|14301^Erythrocytosis^99MRC||||||||F[CR]");
        buf.append("OBX|40|IS|14401^PLT Abnormal Distribution^99MRC||||||||F[CR]");
        
        buf.append("[EB][CR]");
        
        parse(equipamento.arruma(buf.toString()));
    }
}
