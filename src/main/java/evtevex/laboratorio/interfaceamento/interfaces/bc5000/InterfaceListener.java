/*
 * Links a laboratory system to a hematology analyzer over a serial port using HL7. It answers
 * order queries (ORM O01) with ORR O02 replies that list the tests to run for a tube. It stores
 * result messages (ORU R01) in the exam records and answers each with an ACK. Both handlers split
 * the same numeric tube barcode into branch, requisition and tube codes, using the digit counts
 * from ParametrosGerais. dataChanged takes framed text off the port, strips control characters and
 * passes it to the inherited parse, and enviaMensagem fills the MSH header and writes every reply.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5000;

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
import java.io.IOException;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import javax.imageio.ImageIO;
import org.apache.commons.codec.binary.Base64;

/*
 * HL7 interface for the BC-5000 analyzer: maps the OBX observation IDs to
 * result fields and warnings, and handles incoming ORU R01 result messages.
 */
public class InterfaceListener extends InterfaceHl7Listener {

    /**
     * Maps OBX observation IDs (code^text^coding system) to the field names stored in the per-exam
     * data map. The constructor also copies every warning entry in, so one loop reads both kinds.
     * Keys must match an incoming OBX observation ID exactly, because the lookup uses
     * String.equals.
     */
    private HashMap<String, String> parametros;
    /**
     * Maps the observation IDs of analyzer flag observations to their display text. retornaAlerta
     * tests membership by value, so each value here is both the field name written to the data map
     * and the text added to the flag list.
     */
    private Map<String, String> warning = new HashMap<String, String>();

    public InterfaceListener() {
        super("BC-5000");
        parametros = new HashMap<String, String>();
       parametros.put("6690-2^WBC^LN" , "leucocitos");
       parametros.put("704-7^BAS#^LN" , "basofilos_contagem");
        parametros.put("706-2^BAS%^LN" , "basofilos_percentual");
        parametros.put("751-8^NEU#^LN" ,"neutrofilo_contagem" );
        parametros.put("770-8^NEU%^LN" ,"neutrofilo_percentual");
        parametros.put("711-2^EOS#^LN" ,"eosinofilos_contagem");
        parametros.put("713-8^EOS%^LN" ,"eosinofilos_percentual");
        parametros.put("731-0^LYM#^LN" , "linfocitos_tipicos_contagem");
        parametros.put("736-9^LYM%^LN" , "linfocitos_tipicos_percentual");
        parametros.put("742-7^MON#^LN" , "monocitos_contagem");
        parametros.put("5905-5^MON%^LN" , "monocitos_percentual");
        parametros.put("26477-0^*ALY#^LN" ,"linfocitos_atipicos_contagem");
        parametros.put("13046-8^*ALY%^LN" , "linfocitos_atipicos_percentual");
        parametros.put("789-8^RBC^LN" , "hemacias");
        parametros.put("718-7^HGB^LN" , "hgb");
        parametros.put("787-2^MCV^LN" ,"vcm");
        parametros.put("785-6^MCH^LN" , "hcm");
        parametros.put("786-4^MCHC^LN" , "mchc");
        parametros.put("788-0^RDW-CV^LN" , "rdw_cv");
        parametros.put("21000-5^RDW-SD^LN", "rdw_sd");
        parametros.put("4544-3^HCT^LN" , "hct");
        parametros.put("777-3^PLT^LN" ,"plaquetas");
        parametros.put("32623-1^MPV^LN" , "vpm");
        parametros.put("32207-3^PDW^LN" , "pdw");
        parametros.put("10002^PCT^99MRC" , "pct");
        parametros.put("10001^*LIC%^99MRC" , "bastonados_percentual");
        parametros.put("10000^*LIC#^99MRC" ,"bastonados_contagem");
        // The WBC, RBC and PLT histogram fields each get two keys, an image variant and a binary
        // variant. The result loop walks keys in HashMap order, so if a message carries both
        // variants, the one visited later overwrites the field.
        parametros.put("15008^WBC Histogram. BMP^99MRC" , "celldyn_histograma_wb1");
        parametros.put("15056^RBC Histogram. BMP^99MRC" , "celldyn_histograma_rbc");
        parametros.put("15116^PLT Histogram. BMP^99MRC" , "celldyn_histograma_plt");
        parametros.put("15200^WBC DIFF Scattergram. BMP^99MRC" , "celldyn_histograma_wb2");
        parametros.put("15000^WBC Histogram. Binary^99MRC" , "celldyn_histograma_wb1");
        parametros.put("15050^RBC Histogram. Binary^99MRC" , "celldyn_histograma_rbc");
        parametros.put("15100^PLT Histogram. Binary^99MRC" , "celldyn_histograma_plt");
                 
        
        warning.put("12000^WBC Abnormal scattergram^99MRC", "WBC Abnormal scattergram");
        warning.put("12001^WBC Abnormal histogram^99MRC", "WBC Abnormal histogram");
        warning.put("12002^Leucocytosis^99MRC", "Leucocytosis");
        warning.put("12003^Leucopenia^99MRC", "Leucopenia");
        warning.put("12004^Neutrophilia^99MRC", "Neutrophilia");
        warning.put("12005^Neutropenia^99MRC", "Neutropenia");
        warning.put("12006^Lymphocytosis^99MRC", "Lymphocytosis");
        warning.put("12007^Lymphopenia^99MRC", "Lymphopenia");
        warning.put("12008^Monocytosis^99MRC", "Monocytosis");
        warning.put("12009^Eosinophilia^99MRC","Eosinophilia");
        warning.put("12010^Basophilia^99MRC" , "Basophilia");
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
        // Merging the warnings makes the result loop visit the warning observations too; for those
        // keys the field name and the flag text are the same string.
        parametros.putAll(warning);
    }

    /**
     * Prefixes that mark an OBX value as a Base64 payload. The result loop compares them
     * case-insensitively, strips them and passes the remainder to convertImg.
     */
    private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
    private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^";

    

    /**
     * Formats the birth date as yyyyMMdd followed by "000000", giving a 14-character timestamp
     * with a zero time of day. It returns an empty string when no birth date is found for the
     * requisition.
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
     * Every outgoing reply passes through here, so each gets the same header: the encoding
     * characters ^ ~ \ &, the facility taken from modelo, the current time and the fixed
     * processing, version and character-set values.
     */
    @Override
    protected void enviaMensagem(String id, Message mensagem) {
        try {
            mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
            mensagem.getMsh().setSendingApplication("Mindray");
            mensagem.getMsh().setSendingFacility(modelo);
            mensagem.getMsh().setDateTime(new Date());
            mensagem.getMsh().setProcessingId("P");
            mensagem.getMsh().setVersionId("2.3.1");
            mensagem.getMsh().setCharacterSet("UNICODE");
            
            mensagem.setId(id);
            // The message is recorded as the last sent and the attempt counter is raised before
            // the write. Both therefore reflect the attempt even if the port write throws.
            ultimaMensagemEnviada = mensagem;
            tentativasEnvio++;
            getPortaCOM().write(messageParser.messageToText(mensagem, fieldSeparator));
        } catch (IOException e) {
            // A write failure is only shown in an error dialog; the caller gets no signal that the
            // reply was not delivered.
            ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
        }
    }

    @Override
    protected void messageOruR01Recebida(MessageOruR01 oruR01) {

        // The ACK starts out as accepted, and only the catch block turns it into a rejection. A
        // barcode that fails validation therefore stores nothing but still receives an accepted
        // ACK.
        MessageAckR01 ackR01 = new MessageAckR01();

        ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
        ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
        ackR01.getMsa().setTextMessage("Mensagem aceita");
        ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

        // Both statements are passed to atualizarDadosExame for every exam and are closed in the
        // finally block on every path, including the early return.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            MessageSegmentObx obx;
            // The barcode length must equal the sum of the three digit counts. For example, with 2
            // branch, 6 requisition and 2 tube digits, a valid barcode has exactly 10 digits.
            int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo();

            String tuboId = oruR01.getObr().getFilterOrderNumber();
            if ((tuboId != null)
                    && (tuboId.length() == digitosCodigoTubo)
                    && Funcoes.isNumeric(tuboId)) {

                // With those counts, "0112345603" gives filCodigo "01". reqCodigo is first
                // "12345603", recCodigo is then "03", and reqCodigo is finally cut to "123456".
                String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                // The value of the Test Mode observation is used as the alternative exam code both
                // for finding the interface and for finding the exam.
                obx = buscaObxPeloObservationID(oruR01.getObxList(), "08003^Test Mode^99MRC");
                String emiAlternativo = obx.getObservationValue();

                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

                // An empty interface code means the tube cannot be tied to any interface, so
                // nothing is stored for this message.
                if(Funcoes.textoVazio(intCodigo)) {
                    fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: " +
                            filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                    // The accepted ACK is sent before returning; the finally block still closes
                    // both statements.
                    enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
                    return;
                }

                ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

                if (exame != null) {

                    Map<String,Object> dados = new HashMap<String, Object>();
                    List<String> flags = new ArrayList<String>();
                    List<String> listaWarning = new ArrayList<String>();

                    getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
                            exame.getCodigoMaterial(), recCodigo);

                    // Each known observation ID is searched for in the OBX list, and IDs absent
                    // from the message are skipped. The data map therefore holds only fields the
                    // analyzer actually sent.
                    for (String p : parametros.keySet()) {
                        obx = buscaObxPeloObservationID(oruR01.getObxList(),p);
                        if(obx == null){
                            continue;
                        }
                        // A non-normal abnormal flag adds an entry made of the ID's text
                        // component, " - " and the flag's string form; for key "6690-2^WBC^LN" it
                        // begins with "WBC - ".
                        if (obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)) {
                            flags.add(tratarDescricao(p) +" - "+ obx.getAbnormalFlag().toString());
                        }

                        String campo = parametros.get(p);
                        String resultado = obx.getObservationValue();
                        // A warning key adds its field name to listaWarning just because the
                        // observation is present, whatever its value.
                        retornaAlerta(campo,resultado,listaWarning);                                                                      

                        // A value counts as an image only when it is longer than the prefix and
                        // starts with it. Any other value has its decimal point turned into a
                        // comma, so "7.35" is stored as "7,35".
                        if(resultado.length()>IMAGE_BINARY_BASE64.length()&&resultado.substring(0, IMAGE_BINARY_BASE64.length())
                                                                                      .equalsIgnoreCase(IMAGE_BINARY_BASE64)){
                            resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
                            resultado = convertImg(reqCodigo, resultado, p);
                        }else if(resultado.length()>IMAGE_BMP_BASE64.length()&&resultado.substring(0,IMAGE_BMP_BASE64.length())
                                                                                       .equalsIgnoreCase(IMAGE_BMP_BASE64)){                            
                            resultado = resultado.substring(IMAGE_BMP_BASE64.length());
                            resultado = convertImg(reqCodigo, resultado, p);
                        }else{
                           resultado = resultado.replace('.', ','); 
                        }
                        dados.put(campo,  resultado);                        
                    }
                    // Warnings are appended after the abnormal-flag entries, so one list carries
                    // both kinds into every exam update.
                    flags.addAll(listaWarning);
                    // Every exam returned for this branch, interface, requisition and tube
                    // receives the same data map and flag list, not only the exam matched above.
                    List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);

                    for (BDExame exa : exames) {
                        atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exa.getExame(),exa.getMaterial(), intCodigo, dados, flags);
                    }

                    // arquivaSQL runs only after every exam update has finished without an
                    // exception. Any exception skips it and goes to the catch block, which calls
                    // anulaSQL instead.
                    Conexao.arquivaSQL();
                    fireAtualizarTabela();

                } else {
                    fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: " +
                            filCodigo + " " + reqCodigo + " " + recCodigo + " " + emiAlternativo);
                }
            }
        } catch (Exception e) {
            // A failure inside anulaSQL is swallowed so that the rejection ACK is still built and
            // sent below.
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

        // The ACK is sent here on every path except the early return for a missing interface,
        // which sends its own ACK.
        enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
    }
 /**
  * Adds campo when it is one of the warning texts. Because of the putAll in the constructor, that
  * happens exactly when the observation came from the warning map.
  */
 private void retornaAlerta(String campo,String resultado,List<String>listaWarning){
    if(warning.containsValue(campo)){
        listaWarning.add(campo);
    }
 }


	/**
	 * Returns the second ^-separated component, so "777-3^PLT^LN" gives "PLT". A string without ^
	 * splits into one element and is returned unchanged.
	 */
	private String tratarDescricao(String p) {

		String[] campo = p.split("\\^");

		return campo != null && campo.length > 1 ? campo[1] : p;
	}


	/**
	 * Decodes the Base64 text and reads it with ImageIO. It then writes the image as PNG to a
	 * temporary file, reads that file back and re-encodes its bytes as Base64.
	 */
	private String convertImg(String reqCodigo, String resultado, String p) {

		// Any exception, such as bad Base64 or an image format ImageIO cannot read, is reported to
		// listeners. In that case the Base64 text received is returned as it arrived, because
		// resultado is only reassigned after success.
		try { // converte para bufferedImage, png
			Base64 b64 = new Base64();
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
			ImageIO.getCacheDirectory();
			// The temporary file name starts with the requisition code. The file is deleted only
			// after the PNG has been read back.
			File img = File.createTempFile("bc5380_" + reqCodigo, ".png");
			ImageIO.write(image, "png", img);
			BufferedImage imgNew = ImageIO.read(img);
			resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
			img.delete(); // remove temporario
		} catch (Exception e) {
			fireExcecaoEncontrada("Arquivo de imagem inválido. Não há suporte para este formato de arquivo: " + reqCodigo);
		}
		return resultado;
	}


	/**
	 * Linear search that returns the first OBX whose observation ID is exactly equal, or null when
	 * none matches. If an ID repeats in a message, only its first occurrence is ever read.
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
	 * Replies to an analyzer order query for one tube. It finds the tube's requisition in the
	 * screen tabs, works out which exams still need running and sends an ORR O02. That reply names
	 * the tests as alternative codes, or rejects the query when nothing applies.
	 */
	@Override
	protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
		String messageId = ormO01.getMsh().getMessageControlId();
		MessageOrrO02 orrO02 = new MessageOrrO02();
		try {			
			String tuboId = ormO01.getOrc().getFilterOrderNumber();
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			// A missing, blank, non-numeric or wrong-length barcode is answered with a rejecting
			// ORR before any lookup is done.
			if (tuboId == null || tuboId.trim().isEmpty() || tuboId == "null" || !Funcoes.isNumeric(tuboId) || tuboId.length() != digitosCodigoTubo) {
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
			} else {
			
				// Extrai os dados da barra  
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial()); // filial
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial()); // requisicao + tubo
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao()); // tubo
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao()); // requisicao
							
				// Dados da requisição, procurada nas abas 0, 1 e 2
				Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
				PanelAbaAbstrata aba = equipamento.getTab(0);
				
				if (req==null) { 
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					aba = equipamento.getTab(1);
				}
				
				if (req==null) { 
					req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
					aba = equipamento.getTab(2);
				}
				
				if (req==null) {
					orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
					enviaMensagem(messageId, orrO02);
					return;
				} 
				
				// The Exame column holds exam names separated by spaces, and all of them get the
				// single material code from the Cód. Mat. column.
				String exames = (String)req[aba.getColIndice("Exame")];
				String mcoCodigo = (String)req[aba.getColIndice("Cód. Mat.")];
				String intCodigo = (String)req[aba.getColIndice("Interface")];
				String pacNome = (String)req[aba.getColIndice("Paciente")];
				String pacIdade = (String)req[aba.getColIndice("Ide")];
				String pacSexo = (String)req[aba.getColIndice("S")];
				String data = TempoUtil.getCurrentDateBr();
				String hora = TempoUtil.getCurrentTime();
				String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
			
				// captura a lista de exames da requisição
				List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
				for (String ex : exames.split(" ")) {
					// A material code that is not an integer makes new Integer throw. The outer
					// catch then only logs it, and no ORR is sent.
					examesDaRequisicao.add(new ExameMaterial(ex, new Integer(mcoCodigo))); 
				}
					
				// para cada exame da lista, verificar a situação
				Date dataColeta = null;
				List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
				for (ExameMaterial exame : examesDaRequisicao) {
					if (dataColeta == null) {
						dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial());
					}
					// seleção DESM x NORMAL
					Statement stSituacao = Conexao.getStatement();
					int situacao;
					try {
						situacao = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					} finally {
						Conexao.fecharStatement(stSituacao);
					}
					// For a split exam in situation 0 or 1 all child exams are sent; otherwise
					// only children whose own situation is 3 are sent. A non-split exam is sent in
					// situations 0, 1 and 3 and skipped otherwise.
					if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)){
						List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo)); 
						// verificar situacao
						if (situacao == 0 || situacao == 1) { // PED ou PRE
							examesParaEnviar.addAll(examesFilhos);
						} else {
							for (ExameMaterial exameFilho : examesFilhos) {
								int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
								if (sitFilho == 3) {
									examesParaEnviar.add(exameFilho);
								}
							}
						}
					} else {
						if (situacao == 0 || situacao == 1 || situacao == 3) {
							examesParaEnviar.add(exame);
						} else {
							continue;
						}
					}
				}
				
				// Captura os códigos alternativos dos exames da lista
				Set<String> tests = new HashSet<String>();
				for (ExameMaterial exame : examesParaEnviar) {
					String test = BDUtil.getExmCodigoAlternativo(filCodigo, exame.getNomeExame(), mcoCodigo, intCodigo);
					if (test != null && !test.trim().isEmpty())
						tests.add(test);
				}
				
				// Se não houver nenhum exame a ser enviado
				// envia NAK, erro e retorna
				if (tests.isEmpty()) {
					orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
					enviaMensagem(messageId, orrO02);
					fireExcecaoEncontrada(tuboId + " - Nenhum exame enviado.");
					return;
				}
				
				// The request is registered under both the tube ID and the message ID before the
				// reply is built. Only the tube-ID entry is removed after the status update.
				InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
				examesEnviadosPorSid.put(tuboId, exame); 
				examesEnviadosPorMid.put(messageId, exame);
				
				// The name has its accents removed and is cut to at most 30 characters before it
				// goes into PID.
				pacNome = StringUtil.removerAcentos(pacNome);
				if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30) {
					pacNome = pacNome.substring(0, 30);
				}	
				
				StringBuilder pacIdentifier = new StringBuilder();
				// The identifier is the branch code, then the requisition code, then "^^^^"; with
				// the codes above it is "01123456^^^^".
				pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
		
				Date dataHoraRequisicao = new Date();
				
				MessageSegmentObx obx;
				
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		
				orrO02.getPid().setId(1);
				// The name is placed in the second component of the field, after a leading ^.
				orrO02.getPid().setPatientName("^" + pacNome); 
				orrO02.getPid().setSex(pacSexo);
				orrO02.getPid().setDataOfBirth(pacNasc);
				orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
		
				orrO02.getOrc().setOrderControl("AF");
				orrO02.getOrc().setPlaceOrderNumber(ormO01.getOrc().getFilterOrderNumber());
		
				orrO02.getObr().setPlacerOrderNumber(ormO01.getOrc().getFilterOrderNumber());
				orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
				orrO02.getObr().setCollectorIdentifier("MA");
				orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
				orrO02.getObr().setDiagnosticServSect("HM");
		
				// The Take Mode, Blood Mode and Ref Group OBXs carry fixed values. Every Test Mode
				// OBX is given set ID 3, whatever number of test codes there are.
				obx = new MessageSegmentObx();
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
		
				for (Iterator<String> it = tests.iterator(); it.hasNext();) {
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
				
				// The reply is written before the exams are moved to pending. If that step throws,
				// the ORR has already gone out and the tube-ID entry is not removed.
				enviaMensagem(messageId, orrO02);
				
				// Altera a situação dos exames para pendentes
				alteraSituacaoParaPendentes(examesEnviadosPorSid.get(tuboId));
				
				// Remove da lista de exames aguardando envio
				examesEnviadosPorSid.remove(tuboId);
			}
		} catch (Exception ex) {
			// Exceptions are only shown in a dialog. One raised before a send leaves the
			// analyzer's query without any reply.
			ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(), ex.getStackTrace() );
		}
	}


	/**
	 * Synchronized so that port events cannot process messages concurrently. Each call removes
	 * text up to getMsgEnd from the port buffer, cleans its framing and parses it. It then calls
	 * itself again while input remains, handling one message per level.
	 */
	@Override
	public synchronized void dataChanged() {
		String message = getPortaCOM().removeInputString(getMsgEnd());

		// Trailing code-2 characters are stripped first and line feeds second, and only when the
		// text starts with code 11. Text ending in code 2 followed by a line feed therefore loses
		// the line feed but keeps the code-2 character.
		if (iniciaComSB(message) && terminaComSTX(message.trim())) {		
			message = removerSTX(message.trim());			
		}
		if (iniciaComSB(message) && terminaComChar10(message.trim())) {		
			message = removerChar10(message.trim());			
		}
		// Leading code-2 characters are dropped on every message, framed or not, before the format
		// check.
		message = removerSTXNoInicio(message);
		// Text that is empty or fails checkMessage is discarded. Any input still buffered then
		// waits for the next port event rather than being processed now.
		if (!Funcoes.textoVazio(message) && messageParser.checkMessage(message)) {
			
			parse(message);
			
			// Caso tenha mais mensagens datachanged é disparada novamente
			if (getPortaCOM().getInputString().length() > 0) {
				dataChanged();
			}
		}
	}


	/**
	 * Counts the code-2 characters that appear before the first code-11 character and removes that
	 * many characters from the front. For example, two code-2 characters followed by code 11 and
	 * "MSH" leaves code 11 and "MSH".
	 */
	private String removerSTXNoInicio(String message) {

		int contadorSTX = 0;
		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			if (c == (char)11) {
				break;
			}
			if (c == (char) 2) {
				contadorSTX++;
			}
		}
		return message.substring(contadorSTX, message.length());
	}


	/**
	 * True when the text is not empty and its first character has code 11.
	 */
	private boolean iniciaComSB(String mensagem) {
		return !Funcoes.textoVazio(mensagem) && mensagem.charAt(0) == (char)11;
	}


	/**
	 * True when the text is not empty and its last character has code 2. The emptiness check keeps
	 * the array index from going negative.
	 */
	private boolean terminaComSTX(String mensagem) {
		if (!Funcoes.textoVazio(mensagem)) {
			char[] array = mensagem.toCharArray();
			return array[array.length - 1] == 2;
		}
		return false;
	}

	
	/**
	 * Removes code-2 characters from the end one at a time. The loop stops once the text is empty
	 * or ends in another character.
	 */
	private String removerSTX(String mensagem) {
		
		String tmp = mensagem;
		
		while(terminaComSTX(tmp)) {		
			tmp = tmp.substring(0, tmp.length()-1);
		}
		
		return tmp;
	}

	
	/**
	 * True when the text is not empty and ends with a line feed (code 10).
	 */
	private boolean terminaComChar10(String mensagem) {
		if (!Funcoes.textoVazio(mensagem)) {
			char[] array = mensagem.toCharArray();
			return array[array.length - 1] == 10;
		}
		return false;
	}

	
	/**
	 * Removes trailing line feeds one at a time until the text is empty or ends in another
	 * character.
	 */
	private String removerChar10(String mensagem) {
		
		String tmp = mensagem;
		
		while(terminaComChar10(tmp)) {		
			tmp = tmp.substring(0, tmp.length()-1);
		}
		
		return tmp;
	}
}
