/*
 * Handles HL7 messages from an analyser and replaces the dispatch of the bc5380 listener it
 * extends. mensagemRecebida routes each message by type. An ORR^O02 query is answered by filling
 * in the same message object, using request rows found in the equipment tabs, and sending it back.
 * An ORU^R01 result is mapped through the inherited parametros map into field values, which are
 * written for every exam of the request before an ACK is sent. Both paths split the numeric tube
 * id into filCodigo, reqCodigo and recCodigo using the digit counts in ParametrosGerais. Base64
 * image values are re-encoded as PNG by convertImg.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc20s;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrrO02;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQryQ02;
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

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.bc5380.InterfaceListener{

	/**
	 * Prefixes that mark an OBX value as Base64 image data; messageOruR01Recebida matches them
	 * case-insensitively at the start of the value and strips them before decoding.
	 */
	private static final String IMAGE_BMP_BASE64        = "^Image^BMP^Base64^";
	private static final String IMAGE_BINARY_BASE64 = "^Application^Octet-stream^Base64^" ;
	private static final String IMAGE_BINARY_OCTER_BASE64 = "^Application^Octer-stream^Base64^";
	
	/**
	 * Situation codes compared with the values from getExameSituacao and BDUtil.getDesmSituacao;
	 * isSituacaoValida accepts only SIT_NAO_ENVIADO, SIT_PENDENTE and SIT_REPETINDO.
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

	@Override
	protected void mensagemRecebida(Message message) {
		// Each cast relies on getType matching the concrete message class; an unknown type only
		// raises an exception event, and nothing is sent back to the equipment.
		switch (message.getType()) {
		case ORU_R01:
			messageOruR01Recebida((MessageOruR01) message);
			break;
		case QRY_Q02:
			messageQryQ02Recebida((MessageQryQ02) message);
			break;
		case ACK_Q03:
			messageAckQ03Recebida((MessageAckQ03) message);
			break;
		case ORM_O01:
			messageOrmO01Recebida((MessageOrmO01) message);
			break;
		case ORR_O02:
			messageOrro02Recebida((MessageOrrO02) message);
			break;
		default:
			fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
			break;
		}
	}
	
	/**
	 * Answers a query for one tube by reusing the received ORR object as the reply: it is sent
	 * REJECTED when the tube or its exams cannot be resolved, or ACCEPTED with PID, ORC, OBR and
	 * OBX segments filled in.
	 */
	private void messageOrro02Recebida(MessageOrrO02 orro02) {
		// The control id is the key for the reply in enviaMensagem and for the entry stored in
		// examesEnviadosPorMid.
		String messageId = orro02.getMsh().getMessageControlId();
		try {			
			String idTubo = orro02.getObr().getPlacerOrderNumber();
			int digitosCodigoTubo = getQtdeDigitosTubo();
			
			// The tube id must be all digits and exactly filial + requisição + tubo digits long;
			// otherwise the substring arithmetic below could go out of range, so the query is
			// rejected first.
			if(Funcoes.textoVazio(idTubo) || !Funcoes.isNumeric(idTubo) || idTubo.length() != digitosCodigoTubo) {
				orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orro02);
				return;
			}
			
			// Example with digit counts 2, 8 and 2: "010007507901" gives filCodigo "01", then the
			// remainder "0007507901" gives recCodigo "01" and reqCodigo "00075079".
			String filCodigo = idTubo.substring(0,ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = idTubo.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0,ParametrosGerais.getDigitosTuboRequisicao());
			// Tabs are searched in order: getTab(0), getTab(1) and getTab(2) are paired with
			// ABA_NAOENVIADOS, ABA_PENDENTES and ABA_PRONTOS, so aba always belongs to the tab
			// where the row was found.
			Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);
			if(isNull(req)){
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);
			}
			if(isNull(req)){
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
				aba = equipamento.getTab(2);
			}
			// A tube absent from all three tabs is rejected without raising an exception event.
			if(isNull(req)){
				orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orro02);
				return;
			}
			
			PanelAbaAbstrata abaExame = aba;
			// Row values are located by the exact column header text in the tab that held the row,
			// so these header strings must match the tab layouts.
			String exames = (String)req[aba.getColIndice("Exame")];
			PanelAbaAbstrata abaMaterial = aba;
			String mcoCodigo = (String)req[aba.getColIndice("Cód. Mat.")];
			PanelAbaAbstrata abaInterface = aba;
			String intCodigo = (String)req[aba.getColIndice("Interface")];
			PanelAbaAbstrata abaPaciente = aba;
			String pacNome = (String)req[aba.getColIndice("Paciente")];
			PanelAbaAbstrata abaIdade = aba;
			String pacIdade = (String)req[aba.getColIndice("Ide")];
			PanelAbaAbstrata abaSexo = aba;
			String pacSexo = (String)req[aba.getColIndice("S")];
	
			String data = TempoUtil.getCurrentDateBr();
			String hora = TempoUtil.getCurrentTime();
			String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);
			
			List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
			// The exam column holds space-separated exam names that all share the single material
			// code mcoCodigo; a non-numeric mcoCodigo makes new Integer throw, and the outer catch
			// then logs it and sends no reply.
			for (String exame : exames.split(" ", 0)) {
				examesDaRequisicao.add(new ExameMaterial(exame, new Integer(mcoCodigo)));
			}
			
			Date dataColeta = null;
			List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
			for (ExameMaterial exame : examesDaRequisicao) {
				
				dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo,exame.getNomeExame(),exame.getCodigoMaterial());
				
				// Each exam gets its own statement, which is closed in finally even if the
				// situation query throws.
				Statement stSituacao = Conexao.getStatement();
				int situacao;
				try {
					situacao = getExameSituacao(stSituacao,filCodigo,intCodigo,reqCodigo,exame.getNomeExame(),exame.getCodigoMaterial(),recCodigo);
				} finally {
					Conexao.fecharStatement(stSituacao);
				}
				// For a split exam, the children are sent in full while the parent is
				// SIT_NAO_ENVIADO or SIT_PENDENTE; once it has moved past those, only children
				// whose own situation is SIT_REPETINDO are sent.
				if(BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)){
					List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(),mcoCodigo));
					if(situacao!=SIT_NAO_ENVIADO && situacao!= SIT_PENDENTE){
						for (ExameMaterial exameFilho : examesFilhos) {
							int sitFilho = BDUtil.getDesmSituacao(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),exame.getCodigoMaterial(), recCodigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
							if (sitFilho == SIT_REPETINDO) {
								examesParaEnviar.add(exameFilho);
							}
						}
					}else{
						examesParaEnviar.addAll(examesFilhos);
					}		
				}else {
					if (isSituacaoValida(situacao)) {
						examesParaEnviar.add(exame);
					}				
				}
			}			
			
			// The set collapses exams that share an alternative code into one Test Mode OBX and
			// drops null or blank codes; HashSet iteration order is unspecified, so the order of
			// those segments is not fixed.
			Set<String> tests = new HashSet<String>();
			for (ExameMaterial exameParaEnviar : examesParaEnviar) {
				String test = BDUtil.getExmCodigoAlternativo(filCodigo, exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
				if(test != null && !test.trim().isEmpty())tests.add(test);
			}
						
			// Se não existe nenhum exame para ser enviado, envia a rejeição e registra uma exceção
			if (tests.isEmpty()) {
				orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orro02);
				fireExcecaoEncontrada(idTubo + " - Nenhum exame enviado.");
				return;
			}
			
			// Cria o objeto com os dados dos exames enviados
			InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, data, hora, exames);
			// The SID entry is read back by alteraSituacaoParaPendentes after sending and then
			// removed; the entry keyed by message id is left in place.
			examesEnviadosPorSid.put(idTubo, exame);
			examesEnviadosPorMid.put(messageId, exame);
			// Accents are stripped before truncation to 30 characters, so a 35-character name is
			// sent as its first 30 characters.
			pacNome = StringUtil.removerAcentos(pacNome);
			if(!Funcoes.textoVazio(pacNome) && pacNome.length() > 30){
				pacNome = pacNome.substring(0, 30);
			}
			StringBuilder pacIdentifier = new StringBuilder();
			// The identifier is filCodigo followed by reqCodigo and four component separators,
			// e.g. "0100075079^^^^" for the example above.
			pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");
			Date dataHoraRequisicao = new Date();
			
			// One timestamp, dataHoraRequisicao, is used for both the request time and the
			// specimen receive time.
			orro02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
			orro02.getPid().setId(1);
			orro02.getPid().setPatientName("^"+pacNome);
			orro02.getPid().setSex(pacSexo);
			orro02.getPid().setDataOfBirth(pacNasc);
			orro02.getPid().setPatientIdentifierList(pacIdentifier.toString());
			orro02.getOrc().setOrderControl("AF");
			orro02.getOrc().setPlaceOrderNumber(orro02.getObr().getPlacerOrderNumber());
			orro02.getObr().setPlacerOrderNumber(orro02.getObr().getPlacerOrderNumber());
			orro02.getObr().setRequestDateTime(dataHoraRequisicao);
			orro02.getObr().setCollectorIdentifier("MA");
			orro02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
			orro02.getObr().setDiagnosticServSect("HM");

			// Fixed segments come first, then one OBX per alternative code, each carrying Test
			// Mode in its observation id, and finally a Ref Group OBX with value "Geral".
			MessageSegmentObx obx = new MessageSegmentObx();
			obx.setId(1);
			obx.setValueType(MessageSegmentObx.ValueType.IS);
			obx.setObservationId("08001^Take Mode^99MRC");
			obx.setObservationValue("A");
			obx.setObserveResultStatus("F");
			orro02.addObx(obx);
			
			obx = new MessageSegmentObx();
			obx.setId(2);
			obx.setValueType(MessageSegmentObx.ValueType.IS);
			obx.setObservationId("08002^Blood Mode^99MRC");
			obx.setObservationValue("W");
			obx.setObserveResultStatus("F");
			orro02.addObx(obx);
			Iterator<String> it = tests.iterator();
			while(it.hasNext()){
				String alternativo = it.next();
				obx = new MessageSegmentObx();
				obx.setId(3);
				obx.setValueType(MessageSegmentObx.ValueType.IS);
				obx.setObservationId("08003^Test Mode^99MRC");
				obx.setObservationValue(alternativo);
				obx.setObserveResultStatus("F");
				orro02.addObx(obx);
			}
			
			obx = new MessageSegmentObx();
			obx.setId(4);
			obx.setValueType(MessageSegmentObx.ValueType.IS);
			obx.setObservationId("01002^Ref Group^99MRC");
			obx.setObservationValue("Geral");
			obx.setObserveResultStatus("F");
			orro02.addObx(obx);
			
			// The situation is changed only after enviaMensagem returns without throwing, so a
			// failed send leaves the exams in their current tab.
			enviaMensagem(messageId, orro02);
			alteraSituacaoParaPendentes(examesEnviadosPorSid.get(idTubo));
			examesEnviadosPorSid.remove(idTubo);
			
				
		} catch (Exception ex) {
			// Any failure here is only logged; no REJECTED reply is sent on this path.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}		
					
	}
	
	/**
	 * Used for exams that are not split; split exams are filtered by their own rule in
	 * messageOrro02Recebida.
	 */
	private boolean isSituacaoValida(int situacao) {
		return situacao == SIT_NAO_ENVIADO || 
				situacao == SIT_PENDENTE || 
				situacao == SIT_REPETINDO;
	}	
	/**
	 * Expected tube id length, e.g. 2 + 8 + 2 = 12 digits.
	 */
	private int getQtdeDigitosTubo() {
		return
				ParametrosGerais.getDigitosTuboFilial() +
				ParametrosGerais.getDigitosTuboRequisicao() + 
				ParametrosGerais.getDigitosTuboTubo();
	}

	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		// The ack starts as ACCEPTED; only the catch block switches it to REJECTED, so validation
		// failures that break out of fimRecebimento still acknowledge acceptance.
		MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);
		
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		fimRecebimento: {
		try {
			int digitosCodigoTubo = getQtdeDigitosTubo();
			
			// The tube id comes from the OBR filler order number here, while the ORR path reads
			// the placer order number.
			String tuboId = oruR01.getObr().getFilterOrderNumber();
			// verifica o codigo do tubo
			if(tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)){
				// fimRecebimento enviara a mensagem por conta dele de acordo com qual fluxo ela tiver
				break fimRecebimento;
			}
			// pega o filCodigo, reqCodigo e recCodigo do tuboId
			String filCodigo = tuboId.substring(0,ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0,ParametrosGerais.getDigitosTuboRequisicao());
			// The alternative exam code is taken from the Test Mode OBX, falling back to the Blood
			// Mode OBX when the first is absent.
			MessageSegmentObx obx = buscaObxPeloObservationID(oruR01.getObxList(), "08003^Test Mode^99MRC");
			if(isNull(obx)){
				obx = buscaObxPeloObservationID(oruR01.getObxList(), "08002^Blood Mode^99MRC");
			}
			if(isNull(obx)){
				fireExcecaoEncontrada("Não foi possível encontrar o alternativo do exame: "+filCodigo+" "+reqCodigo+" "+recCodigo);
				break fimRecebimento;
			}
			String emiAlternativo = obx.getObservationValue();
			// intCodigo and the exam are both resolved from the tube parts together with the
			// alternative code; an empty result raises an exception event and ends processing.
			String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo,emiAlternativo);
			if(Funcoes.textoVazio(intCodigo)){
				fireExcecaoEncontrada("Não foi possível encontrar a interface para a requisição: "+ filCodigo+" "+reqCodigo +" "+recCodigo+" "+emiAlternativo);
				break fimRecebimento;
			}
			
			ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
			if(exame != null){
	
				Map<String, Object> dados = new HashMap<String, Object>();
				List<String> flags = new ArrayList<String>();
				List<String> listaWarning = new ArrayList<String>();
				getExameSituacao(st,filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
				
				// parametros maps observation ids to field names; ids with no matching OBX are
				// skipped, so a partial result only fills the fields it carries.
				for (String p : parametros.keySet()) {
					
					obx = buscaObxPeloObservationID(oruR01.getObxList(),p);
					
					if (isNull(obx)) {
						continue;
					}
					
					// Non-normal flags are recorded as the second ^ component of the id plus the
					// flag, e.g. "LYM% - " followed by the flag text.
					if(obx.getAbnormalFlag() != null && !obx.getAbnormalFlag().equals(MessageSegmentObx.AbnormalFlag.NORMAL)){
						flags.add(tratarDescricao(p)+" - "+obx.getAbnormalFlag().toString());
					}
					
					String campo = parametros.get(p);
					String resultado = obx.getObservationValue();
					
					retornaAlerta(campo,resultado,listaWarning);
					
					// The value must be strictly longer than the prefix, so a bare prefix falls
					// through to the numeric branch.
					if(resultado.length() > IMAGE_BINARY_BASE64.length() 
							&& resultado.substring(0, IMAGE_BINARY_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_BASE64)){
						resultado = resultado.substring(IMAGE_BINARY_BASE64.length());
						resultado = convertImg(reqCodigo, resultado, p);
					}else if(resultado.length() > IMAGE_BMP_BASE64.length() 
							&& resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)){
						resultado = resultado.substring(IMAGE_BMP_BASE64.length());
						resultado = convertImg(reqCodigo, resultado, p);
					}else if(resultado.length() > IMAGE_BINARY_OCTER_BASE64.length() 
							&& resultado.substring(0, IMAGE_BINARY_OCTER_BASE64.length()).equalsIgnoreCase(IMAGE_BINARY_OCTER_BASE64)){
						resultado = resultado.substring(IMAGE_BINARY_OCTER_BASE64.length());
						resultado = convertImg(reqCodigo, resultado, p);
					}else{
						// Numeric results get a decimal comma, e.g. "5.2" is stored as "5,2".
						resultado = resultado.replace('.', ',');
					}
					
					dados.put(campo, resultado);
				}
				
				// Warning field names are appended after the abnormal-flag entries, and both lists
				// are passed to every exam update.
				flags.addAll(listaWarning);
				
				// The same dados and flags are written to every exam returned for the request, and
				// Conexao.arquivaSQL runs only after all of those updates finish.
				List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
				for (BDExame exa : exames) {						
					 atualizarDadosExame(st,st2,filCodigo, reqCodigo, recCodigo, exa.getExame(), exa.getMaterial(), intCodigo, dados, flags);
				}
				
				Conexao.arquivaSQL();
				fireAtualizarTabela();
	
			}else{
				fireExcecaoEncontrada("Nenhum exame foi encontrado para a requisição: "+filCodigo+" "+reqCodigo+" "+recCodigo+" "+emiAlternativo);
				break fimRecebimento;
			}
		} catch (Exception e) {
			try{
				// A failure in Conexao.anulaSQL is swallowed so that the ack is still switched to
				// REJECTED and the original error is logged.
				Conexao.anulaSQL();
			}catch(Exception ex){}
			
			ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(ErrorCondition.APPLICATION_INTERNAL_ERROR);
			
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			break fimRecebimento;
		}finally{
			// Both statements are closed on every path, including the breaks inside the block.
			Conexao.fecharStatement(st,st2);			
		}
		}
		
		// fim processo começa o envio da mensagem ao equipamento
		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
	}

	/**
	 * Decodes the Base64 payload; if ImageIO recognises no image format it returns null and the
	 * result becomes an empty string. Otherwise the image is written as PNG to a temporary file,
	 * read back, converted to bytes by ImagemUtils.imageToByte and Base64-encoded again. An
	 * IOException propagates to the caller's catch, which rejects the message.
	 */
	private String convertImg(String reqCodigo, String resultado, String p) throws IOException {
		Base64 b64 = new Base64();
		BufferedImage image = null;
		image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));			
		
		if(!isNull(image)){
			File img = null;
			ImageIO.getCacheDirectory();
			img = File.createTempFile("bc20s_"+reqCodigo, ".png");					
			ImageIO.write(image, "png", img);
			BufferedImage imgNew = ImageIO.read(img);
			resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
			img.delete();	
		}else{
			resultado = "";
		}
		return resultado;
	}
	
	/**
	 * Adds campo when it appears among the values of the inherited warning map, whatever the
	 * result value is.
	 */
	private void retornaAlerta(String campo, String resultado,	List<String> listaWarning) {
		if(warning.containsValue(campo)){
			listaWarning.add(campo);
		}
		
	}
	
	private boolean isNull(Object obx){
		return obx == null;		
	}
	
	/**
	 * Returns the second ^ component, e.g. "736-9^LYM%^LN" gives "LYM%"; an id with no ^ is
	 * returned unchanged.
	 */
	private String tratarDescricao(String p) {
		
		String[] campo = p.split("\\^");
		return (campo != null && campo.length > 1)?campo[1]:p;		
	}
	
	/**
	 * Returns the first OBX whose observation id equals the given string exactly, including case,
	 * or null when there is none.
	 */
	private MessageSegmentObx buscaObxPeloObservationID(List<MessageSegmentObx> listObx, String observationID){
		for (MessageSegmentObx obx : listObx) {
			if(obx.getObservationId().equals(observationID)){
				return obx;
			}
		}
		return null;
		
	}
	
	@Override
	public void teste(){
		StringBuilder buf = new StringBuilder();
		StringBuilder tmp = new StringBuilder();
		buf.append("[SB]MSH|^~\\&||Mindray|||20141105151358||ORR^O02||P|2.3.1||||||UNICODE[CR]");
		buf.append("MSA|AA|60PID|1||test1^^^^MR||^Tom||20080525000000|[CR]");
		buf.append("PV1|1||ICU^^BedNO1[CR]");
		buf.append("ORC|AF|010007507901|||[CR]");
		buf.append("OBR|1|010007507901||00001^Automated Count^99MRC||20090205100000||||S1||||20090203101020||||||||||HM||||||||A5[CR]");
		buf.append("OBX|1|IS|08002^Blood Mode^99MRC||W||||||F[CR]");
		buf.append("OBX|2|IS|08003^Test Mode^99MRC||CBC||||||F[CR]");
		buf.append("OBX|3|NM|30525-0^Age^LN||14|yr|||||F[CR]");
		buf.append("OBX|4|ST|01001^Remark^99MRC||R5||||||F[CR]");
		buf.append("[EB][CR]");
		
		// This 12-digit id passes the tube check only when the configured digit counts add up to
		// 12.
		String req = "010007507901";
		tmp.append("[SB]MSH|^~\\&|||||20150120161704||ORU^R01|1|P|2.3.1||||||UNICODE[CR][CR]");
		tmp.append("PID|1||binglihao^^^^MR||^zhangsan||19820123000000|Male[CR]");
		tmp.append("PV1|1|Zhuyuan|ICU^^chuanghao[CR]");
		tmp.append("OBR|1||").append(req).append("|00001^Automated[SP]Count^99MRC||20141013101300|20141013125435|||lisi||||20141013121200||||||||||HM||||||||Admin[CR]");
		tmp.append("OBX|1|IS|08001^Take Mode^99MRC||O||||||F[CR]");
		tmp.append("OBX|2|IS|08002^Blood Mode^99MRC||W||||||F[CR]");
		tmp.append("OBX|3|IS|01002^Ref Group^99MRC||Adult Male||||||F[CR]");
		tmp.append("OBX|4|NM|30525-0^Age^LN||32|yr|||||F[CR]");
		tmp.append("OBX|5|ST|01001^Remark^99MRC||beizhu||||||F[CR]");
		tmp.append("OBX|6|NM|6690-2^WBC^LN||5.2|10*9/L|4.0-10.0|N|||F[CR]");
		tmp.append("OBX|7|NM|731-0^LYM#^LN||2.2|10*9/L|0.8-4.0|N|||F[CR]");
		tmp.append("OBX|8|NM|736-9^LYM%^LN||42.4|%|20.0-40.0|H~N|||F[CR]");
		tmp.append("OBX|9|NM|789-8^RBC^LN||3.03|10*12/L|4.00-5.50|L~N|||F[CR]");
		tmp.append("OBX|10|NM|718-7^HGB^LN||96|g/L|120-160|L~N|||F[CR]");
		tmp.append("OBX|11|NM|787-2^MCV^LN||96.1|fL|80.0-100.0|N|||F[CR]");
		tmp.append("OBX|12|NM|785-6^MCH^LN||31.7|pg|27.0-34.0|N|||F[CR]");
		tmp.append("OBX|13|NM|786-4^MCHC^LN||330|g/L|320-360|N|||F[CR]");
		tmp.append("OBX|14|NM|788-0^RDW-CV^LN||17.8|%|11.0-16.0|H~N|||F[CR]");
		tmp.append("OBX|15|NM|21000-5^RDW-SD^LN||63.7|fL|35.0-56.0|H~N|||F[CR]");
		tmp.append("OBX|16|NM|4544-3^HCT^LN||29.1|%|40.0-54.0|L~N|||F[CR]");
		tmp.append("OBX|17|NM|777-3^PLT^LN||235|10*9/L|100-300|N|||F[CR]");
		tmp.append("OBX|18|NM|32623-1^MPV^LN||11.0|fL|6.5-12.0|N|||F[CR]");
		tmp.append("OBX|19|NM|32207-3^PDW^LN||16.5||15.0-17.0|N|||F[CR]");
		tmp.append("OBX|20|NM|10002^PCT^99MRC||0.258|%|0.108-0.282|N|||F[CR]");
		tmp.append("OBX|21|NM|10027^MID#^99MRC||0.7|10*9/L|0.1-1.5|N|||F[CR]");
		tmp.append("OBX|22|NM|10029^MID%^99MRC||12.5|%|3.0-15.0|N|||F[CR]");
		tmp.append("OBX|23|NM|10028^GRAN#^99MRC||2.4|10*9/L|2.0-7.0|N|||F[CR]");
		tmp.append("OBX|24|NM|10030^GRAN%^99MRC||45.1|%|50.0-70.0|L~N|||F[CR]");
		tmp.append("OBX|25|NM|10013^PLCC^99MRC||83|10*9/L|30-90|N|||F[CR]");
		tmp.append("OBX|26|NM|10014^PLCR^99MRC||35.2|%|11.0-45.0|N|||F[CR]");
		tmp.append("OBX|27|NM|15004^WBC Histogram. Meta Length^99MRC||1||||||F[CR]");
		tmp.append("OBX|28|NM|15009^WBC Histogram. Total^99MRC||128||||||F [CR]");
		tmp.append("OBX|29|NM|15010^WBC Lym left line.^99MRC||8||||||F[CR]");
		tmp.append("OBX|30|NM|15011^WBC Lym Mid line.^99MRC||26||||||F[CR]");
		tmp.append("OBX|31|NM|15012^WBC Mid Gran line.^99MRC||44||||||F[CR]");
		tmp.append("OBX|32|NM|15013^WBC Gran right line^99MRC||105||||||F[CR]");
		tmp.append("OBX|33|ED|15000^WBC Histogram. Binary^99MRC||^Application^Octer-stream^Base64^AAAAAAABAwkVKUZjdn59d21gUUQ6MSsmIh8dH");
		tmp.append("BsbGhgXFhYWFhcWFRQTExQUExIREhMUFRYYGhsbHB0dHR0fISMkJSYnKCoqKiooJyUiIB0bGhkYF");
		tmp.append("xYUEhEPDw0MCggHBgYFBAQDAwMCAgICAgEBAQEBAQEBAQEAAAAAAAAAAAA=||||||F[CR]");
		tmp.append("OBX|34|NM|15051^RBC Histogram. Left Line^99MRC||17||||||F[CR]");
		tmp.append("OBX|35|NM|15052^RBC Histogram. Right Line^99MRC||79||||||F[CR]");
		tmp.append("OBX|36|NM|15053^RBC Histogram. Binary Meta Length^99MRC||1||||||F[CR]");
		tmp.append("OBX|37|NM|15057^RBC Histogram. Total^99MRC||128||||||F[CR]");
		tmp.append("OBX|38|ED|15050^RBC Histogram. Binary^99MRC||^Application^Octer-stream^Base64^AAAAAAAAAAAAAAAAAAAAAAECAgMEBQUH");
		tmp.append("CQsPFBoiLDdFUl9sd3Z7fnx2bWhhWk9GPzk0LCYgGhURDgwLCQgHBwYFBAQDAwICAgIBAQICAgE");
		tmp.append("BAQEBAQEBAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
		tmp.append("AA=||||||F[CR]");
		tmp.append("OBX|39|NM|15111^PLT Histogram. Left Line^99MRC||3||||||F[CR]");
		tmp.append("OBX|40|NM|15112^PLT Histogram. Right Line^99MRC||96||||||F[CR]");
		tmp.append("OBX|41|NM|15113^PLT Histogram. Binary Meta Length^99MRC||1||||||F[CR]");
		tmp.append("OBX|42|NM|15117^PLT Histogram. Total^99MRC||128||||||F[CR]");
		tmp.append("OBX|43|ED|15100^PLT Histogram. Binary^99MRC||^Application^Octer-stream^Base64^AAUJDhQaISgxOkNNVl9lanB0eHt9fX59fHt5dnNvbG");
		tmp.append("hlYV5aVlNPTElGQ0E+PDk3NDIwLSspJyUjIR8dGxkXFhQTEhEREA8PDg0NDQ0NDQwMDAwMDAwM");
		tmp.append("DA0NDQ0ODg4PDw8PDw8PDw8PDw8PEBARERITExQVFRYWFhYWFxgYGBg=||||||F [CR]");
		tmp.append("[EB][CR]");
		
		parse(TestesInterface.arruma((tmp.toString())));
	}
}
