package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dauto;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Factory;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOrmO01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.AbnormalFlag;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx.ValueType;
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
import java.text.ParseException;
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

public class InterfaceListener extends InterfaceHl7Listener {

	public Factory messageFactory;
	private HashMap<String, String> parametros = new HashMap<String, String>();
	private Map<String, String> warning = new HashMap<String, String>();
	private static final String IMAGE_BMP_BASE64 = "^Image^BMP^Base64^";
	private static final String IMAGE_PNG_BASE64 = "^Image^PNG^Base64^";

	public InterfaceListener() {
		super("maxcell500dauto");
		//CBC
		parametros.put("6690-2^WBC^LN","leucocitos");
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
		parametros.put("21000-5^RDW-SD^LN","rdw_sd");
		parametros.put("4544-3^HCT^LN","hct");
		parametros.put("777-3^PLT^LN","plaquetas");
		parametros.put("32623-1^MPV^LN","vpm");
		
		parametros.put("32207-3^PDW^LN","pdw");
		parametros.put("11003^PCT^99MRC","pct");
		parametros.put("11002^*LIC%^99MRC","bastonados_percentual");
		parametros.put("11001^*LIC#^99MRC","bastonados_contagem");

		parametros.put("48386-7^P-LCR^LN","plaquetas_lcr");
		parametros.put("34167-7^P-LCC^LN","plaquetas_lcc");
		parametros.put("12003^WBC Histogram. BMP^99MRC","celldyn_histograma_wb1");
		parametros.put("12053^RBC Histogram. BMP^99MRC","celldyn_histograma_rbc");	
		parametros.put("12103^PLT Histogram. BMP^99MRC","celldyn_histograma_plt");
		
		warning.put("13101^Leucocytosis^99MRC","Leucocytosis");
		warning.put("13102^Leucopenia^99MRC","Leucopenia");
		warning.put("13103^Neutrophilia^99MRC","Neutrophilia");
		warning.put("13104^Neutropenia^99MRC","Neutropenia");
		warning.put("13110^Neutrophilia^99MRC","Neutrophilia");
		warning.put("13111^Neutropenia^99MRC","Neutropenia");
		warning.put("13105^Lymphocytosis^99MRC","Lymphocytosis");
		warning.put("13106^Lymphopenia^99MRC","Lymphopenia");
		warning.put("13107^Monocytosis^99MRC","Monocytosis");
		warning.put("13108^Eosinophilia^99MRC","Eosinophilia");
		warning.put("13109^Basophilia^99MRC","Basophilia");
		warning.put("13113^Increased Mid Cells^99MRC","Increased Mid Cells");
		warning.put("13112^Decreased Mid Cells^99MRC","Decreased Mid Cells");
		warning.put("13001^Background/Aspiration Abn.^99MRC","Background/Aspiration Abn");
		warning.put("13005^Abnormal WBC Channel^99MRC","Abnormal WBC Channel");
		warning.put("13006^Abnormal DIFF Channel^99MRC","Abnormal DIFF Channel");
		warning.put("13202^RBC Clump?^99MRC","RBC Clump?");
		warning.put("13203^Iron Deficiency?^99MRC","Iron Deficiency?");
		warning.put("13205^Abnormal RBC Channel^99MRC","Abnormal RBC Channel");
		warning.put("13206^Abnormal HGB Channel^99MRC","Abnormal HBG Channel");
		warning.put("13701^CRP Increased^99MRC","CRP Increased");
		warning.put("13702^HS-CRP Increased^99MRC","HS-CRP Increased");
		warning.put("13601^Abnormal CRP Channel^99MRC","Abnormal CRP Channel");
		warning.put("34525-6^rstRBC^LN","rstRBC");
		warning.put("17790-7^WBC Left Shift?^LN","WBC Left Shift");
		warning.put("34165-1^ImmGranulocytes?^LN","IMM Granulocytes");
		warning.put("15192-8^Atypical Lymphs?^LN","Atypical Lymphs");
		warning.put("13002^WBC Abnormal^99MRC","WBC Abnormal");
		warning.put("13003^WBC Abnormal scattergram^99MRC","WBC Abnormal scattergram");
		warning.put("13004^WBC Abnormal histogram^99MRC","WBC Abnormal histogram");
		warning.put("13002^WBC Abnormal^99MRC","WBC Abnormal");
		warning.put("15150-6^Anisocytosis^LN","Anisocytosis");
		warning.put("15198-5^Macrocytes^LN","Macrocytes");
		warning.put("15199-3^Microcytes^LN","Mycrocytes");
		warning.put("15180-3^Hypochromia^LN","Hypochromia");
		warning.put("13301^Erythrocytosis^99MRC","Erythrocytosis");
		warning.put("13302^Anemia^99MRC","Anemia");
		warning.put("10379-6^RBC Dual Pop^LN","RBC Dual Pop");
		warning.put("13201^RBC Abnormal distribution^99MRC","RBC Abnormal distribution");
		warning.put("13204^HGB Interfere^99MRC","HGB Interfere");
		warning.put("13501^Thrombocytosis^99MRC","Thrombocytosis");
		warning.put("13502^Thrombopenia^99MRC","Thrombopenia");
		warning.put("13401^PLT Abnormal Distribution^99MRC","PLT Abnormal Distribution");
		warning.put("7796-6^Platelet Clump?^LN","Platelet Clump?");
		
		parametros.putAll(warning);
		
	}	
	
	@Override
	protected String getPacienteDataNascimento(String filial, String requisicao) {
		Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
		if (Funcoes.objectIsNull(nasc))
			return "";
		else
			return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
	}

	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		// 1. Envia ack para a mensagem recebida
		MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType(
				oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			/**
			 * Separando o código do tubo
			 */
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao()
					+ ParametrosGerais.getDigitosTuboTubo();
			String sid = oruR01.getObr().getFilterOrderNumber();
			if (sid == null || sid.length() != digitosCodigoTubo
					|| !Funcoes.isNumeric(sid)) {
				enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
				return;
			}

			String filCodigo = sid.substring(0,
					ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = sid
					.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo
					.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0,
					ParametrosGerais.getDigitosTuboRequisicao());
			/**
			 * Buscando a integracao.
			 * Envia o codigo alternativo
			 */

			evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx = null;
			obx = buscaObxPeloObservationID( oruR01.getObxList(), "02003^Test Mode^99MRC");
				String emiAlternativo = obx.getObservationValue();
			String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
			if (Funcoes.textoVazio(intCodigo)) {
				fireExcecaoEncontrada("N\u00e3o foi poss\u00ed\u00advel encontrar a interface para a requisi\u00e7\u00e3o:"
						+ " " + filCodigo + " " + reqCodigo + " " + recCodigo + " "
						+ emiAlternativo);
				enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
				return;
			}

			/**
			 * Valida se existe pelo menos um exame do LIS dentro da requisição
			 */

			ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo,
					reqCodigo, recCodigo, emiAlternativo);
			if (Funcoes.objectIsNull(exame)) {
				fireExcecaoEncontrada("Nenhum exame foi encontrado para a"
						+ " requisi\u00e7\u00e3o:" + " " + filCodigo + " " + reqCodigo
						+ " " + recCodigo + " " + emiAlternativo);
				enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);
				return;
			}

			Map<String, Object> dados = new HashMap<String, Object>();
			List<String> flags = new ArrayList<String>();
			List<String> listaWarning = new ArrayList<String>(); 
			String campo = null;
			String resultado = null;
			getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), 
					exame.getCodigoMaterial(), recCodigo);
			for (String p : parametros.keySet()) {
				obx = buscaObxPeloObservationID( oruR01.getObxList(), p);

				if (Funcoes.objectIsNull(obx)) {
					// PARÂMETRO NÃO ENCONTRADO
					continue;
				} else {
					// PARAMETRO ENCONTRADO
					if (!Funcoes.objectIsNull(obx.getAbnormalFlag()) && !obx.getAbnormalFlag().equals(AbnormalFlag.NORMAL)) {
						flags.add(tratarDescricao(p)+ " - "+obx.getAbnormalFlag().toString());
				
					}
					campo = parametros.get(p);
					resultado = obx.getObservationValue();
					retornaAlerta(campo, resultado, listaWarning);
					if (resultado.length() > IMAGE_PNG_BASE64.length()
							&& resultado.substring(0, IMAGE_PNG_BASE64.length())
							.equalsIgnoreCase(IMAGE_PNG_BASE64)) {
						resultado = resultado.substring(IMAGE_PNG_BASE64.length());
						resultado = convertImg(reqCodigo, resultado, p,"png");
					} else if (resultado.length() > IMAGE_BMP_BASE64.length()&& resultado.substring(0, IMAGE_BMP_BASE64.length()).equalsIgnoreCase(IMAGE_BMP_BASE64)) {
						resultado = resultado.substring(IMAGE_BMP_BASE64.length());
						resultado = convertImg(reqCodigo, resultado, p ,"bmp");
					}else{
						//Substitui o ponto pela virgula
						resultado = resultado.replace('.', ',');
						
					}
					

					dados.put(campo, resultado);

				}
			}
			flags.addAll(listaWarning);
			
			
			/**
			 * 1. Busca os exames em uma única SQL, pois se o exame for
			 * multiplo, retornará mais do que uma linha. 2. Após, varre os
			 * dados para atualizar o exames
			 */
			List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo,
					intCodigo, reqCodigo, recCodigo);
			for (BDExame exa : exames) {
				atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo,
						exa.getExame(), exa.getMaterial(), intCodigo, dados,
						flags);
			}
			Conexao.arquivaSQL();
			fireAtualizarTabela();

		}catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
			ackR01.getMsa().setTextMessage("Erro ao receber a mensagem");
			ackR01.getMsa().setErrorCondition(
					ErrorCondition.APPLICATION_INTERNAL_ERROR);
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}

		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);

	}
	private String convertImg(String reqCodigo, String resultado, String p, String extensaoArquivo) throws IOException {
		Base64 b64 = new Base64();
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(b64.decode(resultado)));
		ImageIO.getCacheDirectory();
		File img = File.createTempFile("maxcel500dauto_" + reqCodigo + "_"+ new Date().getTime(),"."+extensaoArquivo);
		ImageIO.write(image,extensaoArquivo, img);
		BufferedImage imgNew = ImageIO.read(img);
		resultado = b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
		img.delete();
		return resultado;
	}
	private void retornaAlerta(String campo, String resultado, List<String> listaWarning) {
		if (warning.containsValue(campo))
			listaWarning.add(campo);
		
	}

	private String tratarDescricao(String p) {
		String[] campo = p.split("\\^");
		return campo!= null && campo.length > 1 ? campo[1] : p;
		
	}
	private evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx buscaObxPeloObservationID(List<evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx> listObx,String observationID){
		for(evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx obx : listObx)
			if(obx.getObservationId().equals(observationID))
				return obx;
		return null;	
		
	}	

	@Override
	protected void messageOrmO01Recebida(MessageOrmO01 ormO01) {
		String messageId = ormO01.getMsh().getMessageControlId();
		MessageOrrO02 orrO02 = new MessageOrrO02();

		try {
			String sid = ormO01.getOrc().getFilterOrderNumber();
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao()
					+ ParametrosGerais.getDigitosTuboTubo();
			if (Funcoes.objectIsNull(sid) || sid.trim().isEmpty()
					|| (sid == "null") || !Funcoes.isNumeric(sid)
					|| sid.length() != digitosCodigoTubo) {
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
				return;
			}

			String filCodigo = sid.substring(0,
					ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = sid
					.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo
					.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0,
					ParametrosGerais.getDigitosTuboRequisicao());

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

			// Não encontrou nos dados pendentes.
			if (req == null) {
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
				return;
			}

			String exames = (String) req[aba.getColIndice("Exame")];
			String mcoCodigo = (String) req[aba.getColIndice("C\u00f3d. Mat.")];
			String intCodigo = (String) req[aba.getColIndice("Interface")];
			String pacNome = (String) req[aba.getColIndice("Paciente")];
			String pacIdade = (String) req[aba.getColIndice("Ide")];
			String pacSexo = (String) req[aba.getColIndice("S")];
			String data = TempoUtil.getCurrentDateBr();
			String hora = TempoUtil.getCurrentTime();
			String pacNasc = getPacienteDataNascimento(filCodigo, reqCodigo);

			// Retira a lista inicial de exames.
			List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
			for (String exame : exames.split(" ", 0))
				examesDaRequisicao.add(new ExameMaterial(exame, Integer
						.parseInt(mcoCodigo)));

			Date dataColeta = null;

			// Pegando apenas os exames com "situação = pendente"
			List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
			for (ExameMaterial exame : examesDaRequisicao) {
				if (dataColeta == null) {
					dataColeta = BDUtil.getExmColeta(filCodigo, reqCodigo,
							exame.getNomeExame(), exame.getCodigoMaterial());
				}
				Statement stSituacao = Conexao.getStatement();
				int situacao;
				try {
					situacao = getExameSituacao(stSituacao,
							filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
							exame.getCodigoMaterial(), recCodigo);
				} finally {
					Conexao.fecharStatement(stSituacao);
				}
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo,
						exame.getString(), mcoCodigo)) {
					List<ExameMaterial> examesFilhos = Arrays
							.asList(BDUtil.getExamesFilhos(filCodigo,
									intCodigo, exame.getString(), mcoCodigo));
					if (situacao == 0 || situacao == 1) {
						examesParaEnviar.addAll(examesFilhos);
						continue;
					}
					for (ExameMaterial exameFilho : examesFilhos) {
						int sitFilho = BDUtil.getDesmSituacao(filCodigo,
								intCodigo, reqCodigo, exame.getNomeExame(),
								exame.getCodigoMaterial(), recCodigo,
								exameFilho.getNomeExame(),
								exameFilho.getCodigoMaterial());
						if (sitFilho == 3)
							examesParaEnviar.add(exameFilho);
					}
					continue;
				}
				if (situacao == 0 || situacao == 1
						|| situacao == 3)
					examesParaEnviar.add(exame);
			}

			Set<String> tests = new HashSet<String>();
			for (ExameMaterial exameParaEnviar : examesParaEnviar) {
				String test = BDUtil.getExmCodigoAlternativo(filCodigo,
						exameParaEnviar.getNomeExame(), mcoCodigo, intCodigo);
				if (test == null || test.trim().isEmpty()) {
					continue;
				}
				tests.add(test);
			}
			if (tests.isEmpty()) {
				orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.REJECTED);
				enviaMensagem(messageId, orrO02);
				fireExcecaoEncontrada(sid + " - Nenhum exame enviado.");
				return;
			}
			InfoExameRequisicao exame = new InfoExameRequisicao(filCodigo,
					reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade,
					pacSexo, data, hora, exames);
			examesEnviadosPorSid.put(sid, exame);
			examesEnviadosPorMid.put(messageId, exame);

			pacNome = StringUtil.removerAcentos(pacNome);
			if (!Funcoes.textoVazio(pacNome) && pacNome.length() > 30)
				pacNome = pacNome.substring(0, 30);
			StringBuilder pacIdentifier = new StringBuilder();
			pacIdentifier.append(filCodigo).append(reqCodigo).append("^^^^");

			Date dataHoraRequisicao = new Date();

			// Preenchendo a resposta para o equipamento.
			orrO02.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
			orrO02.getPid().setId(1);
			orrO02.getPid().setPatientName("^" + pacNome);
			orrO02.getPid().setSex(pacSexo);
			orrO02.getPid().setDataOfBirth(pacNasc);
			orrO02.getPid().setPatientIdentifierList(pacIdentifier.toString());
			orrO02.getOrc().setOrderControl("AF");
			orrO02.getOrc().setFilterOrderNumber(
					ormO01.getOrc().getFilterOrderNumber());
			orrO02.getOrc().setOrderStatus("IP");
			orrO02.getObr().setFilterOrderNumber(
					ormO01.getOrc().getFilterOrderNumber());
			orrO02.getObr().setRequestDateTime(dataHoraRequisicao);
			orrO02.getObr().setCollectorIdentifier("MA");
			orrO02.getObr().setSpecimenReceiveDateTime(dataHoraRequisicao);
			orrO02.getObr().setDiagnosticServSect("HM");

			// Mode Type
			MessageSegmentObx obx = new MessageSegmentObx();
			obx.setId(1);
			obx.setValueType(ValueType.IS);
			obx.setObservationId("02001^Take Mode^99MRC");
			obx.setObservationValue("A");
			obx.setObserveResultStatus("F");
			orrO02.addObx(obx);

			obx = new MessageSegmentObx();
			obx.setId(2);
			obx.setValueType(ValueType.IS);
			obx.setObservationId("02002^Blood Mode^99MRC");
			obx.setObservationValue("W");
			obx.setObserveResultStatus("F");
			orrO02.addObx(obx);

			// Test Mode
			Iterator<String> it = tests.iterator();
			while (it.hasNext()) {
				String alternativo = it.next();
				obx = new MessageSegmentObx();
				obx.setId(3);
				obx.setValueType(ValueType.IS);
				obx.setObservationId("02003^Test Mode^99MRC");
				obx.setObservationValue(alternativo);
				obx.setObserveResultStatus("F");
				orrO02.addObx(obx);
			}

			obx = new MessageSegmentObx();
			obx.setId(4);
			obx.setValueType(ValueType.IS);
			obx.setObservationId("03001^Ref Group^99MRC");
			obx.setObservationValue("General");
			obx.setObserveResultStatus("F");
			orrO02.addObx(obx);

			enviaMensagem(messageId, orrO02);

			alteraSituacaoParaPendentes(examesEnviadosPorSid.get(sid));
			examesEnviadosPorSid.remove(sid);

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n"
					+ ex.getMessage(), ex.getStackTrace());
		}

	}

	@Override
	protected void enviaMensagem(String id, Message mensagem) {
		try {
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~','\\', '&'));
			mensagem.getMsh().setSendingApplication("DH56");
			mensagem.getMsh().setSendingFacility("Dymind");
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setCharacterSet("UNICODE");
			mensagem.setId(id);
			ultimaMensagemEnviada = mensagem;
			tentativasEnvio++;
			getPortaCOM().write(messageToText(mensagem, fieldSeparator));
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null,
					"Falha na comunica\u00e7\u00e3o com o equipamento.",
					e.getStackTrace());
		}
	}

	@Override
	public String parse(String text) {
		try {
			mensagemRecebida(messageParser.textToMessage(text));
		} catch (ParseException e) {
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
		return null;
	}

	@Override
	public void teste() {
		String tubo = Funcoes.showDigitacao(null, "Aten\u00e7\u00e3o",
				"Informe o tubo.", "fil + req + tubo");
		if (!tubo.trim().isEmpty()) {
			if (Funcoes.showPerguntaOpcoes(null,
					"Informe o tipo de Opera\u00e7\u00e3o",
					new String[] { "Query", "Resultado" }) == 0) {
				query(tubo);
			} else {
				resultado(tubo);
			}
		}
	}

	private void query(String tubo) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(
				"[SB]MSH|^~\\&|DF5x|Dymind|||20200319160223||ORM^O01|20200319_160223_292|P|2.3.1||||||UNICODE")
				.append("[CR]");
		buffer.append("ORC|RF||").append(tubo).append("||IP").append("[CR]");
		buffer.append("[EB][CR]");

		parse(TestesInterface.arruma(buffer.toString()));
	}

	public final String messageToText(Message message, char fieldSeparator) {
		StringBuilder builder = new StringBuilder();
		messageToText(message, fieldSeparator, builder);
		return builder.toString();
	}

	public final void messageToText(Message message, char fieldSeparator,
			StringBuilder builder) {
		builder.append('\u000B');

		for (MessageSegment messageSegment : message.getMessageSegments()) {
			messageSegmentToText(messageSegment, fieldSeparator, builder);
			if (messageSegment.getType().equals(MessageSegmentType.PID)) {
				builder.append('\r');
				builder.append("PV1|1|Inpatient|Surgical^1^2|||||||||||||||||Self-paid");
			}
			builder.append('\r');
		}

		builder.append('\u001c').append('\r');
	}

	public final void messageSegmentToText(MessageSegment messageSegment,
			char fieldSeparator, StringBuilder text) {
		String[] fields = messageSegment.getFields();

		text.append(messageSegment.getType().toString());

		for (int i = 0; i < fields.length; i++) {
			text.append(fieldSeparator);
			if (fields[i] != null) {
				text.append(fields[i]);
			}
		}

		text.append(fieldSeparator);
	}

	public void resultado(String tubo) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("[SB]MSH|^~\\&|DF5x|Dymind|||20220413142804||ORU^R01|"
				+ "20220413_142651_750|P|2.3.1||||||UNICODE[CR]");
		buffer.append("PID|1||010005422416^^^^MR||^TESTEEEE|||F[CR]");
		buffer.append("PV1|1|Inpatient|Internal medicine^1^2|||||||||||||||||Self-paid[CR]");
		buffer.append("OBR|1||")
				.append(tubo)
				.append("|01001^Automated Count^99MRC||20220413142605|20220413142651|||MA||||20220413142605||||||||||HM||||||||admin[CR]");
		buffer.append("OBX|1|IS|02001^Take Mode^99MRC||O||||||F[CR]");
		buffer.append("OBX|2|IS|02002^Blood Mode^99MRC||W||||||F[CR]");
		buffer.append("OBX|3|IS|02003^Test Mode^99MRC||CBC+DIFF||||||F[CR]");
		buffer.append("OBX|4|NM|30525-0^Age^LN|||yr|||||F[CR]");
		buffer.append("OBX|5|IS|09001^Remark^99MRC||||||||F[CR]");
		buffer.append("OBX|6|IS|03001^Ref Group^99MRC||General||||||F[CR]");
		buffer.append("OBX|7|NM|6690-2^WBC^LN||2,15|10*3/uL|3,50-9,50|L~A|||F[CR]");
		buffer.append("OBX|8|NM|770-8^NEU%^LN||62,7|%|40,0-75,0|~N|||F[CR]");
		buffer.append("OBX|9|NM|736-9^LYM%^LN||27,3|%|20,0-50,0|~N|||F[CR]");
		buffer.append("OBX|10|NM|5905-5^MON%^LN||8,4|%|3,0-10,0|~N|||F[CR]");
		buffer.append("OBX|11|NM|713-8^EOS%^LN||0,3|%|0,4-8,0|L~A|||F[CR]");
		buffer.append("OBX|12|NM|706-2^BAS%^LN||1,3|%|0,0-1,0|H~A|||F[CR]");
		buffer.append("OBX|13|NM|751-8^NEU#^LN||1,34|10*3/uL|1,80-6,30|L~A|||F[CR]");
		buffer.append("OBX|14|NM|731-0^LYM#^LN||0,59|10*3/uL|1,10-3,20|L~A|||F[CR]");
		buffer.append("OBX|15|NM|742-7^MON#^LN||0,18|10*3/uL|0,10-0,60|~N|||F[CR]");
		buffer.append("OBX|16|NM|711-2^EOS#^LN||0,01|10*3/uL|0,02-0,52|L~A|||F[CR]");
		buffer.append("OBX|17|NM|704-7^BAS#^LN||0,03|10*3/uL|0,00-0,06|~N|||F[CR]");
		buffer.append("OBX|18|NM|26477-0^*ALY#^LN||0,02|10*3/uL|0,00-0,20|~N|||F[CR]");
		buffer.append("OBX|19|NM|13046-8^*ALY%^LN||1,0|%|0,0-2,0|~N|||F[CR]");
		buffer.append("OBX|20|NM|11001^*LIC#^99MRC||0,01|10*3/uL|0,00-0,20|~N|||F[CR]");
		buffer.append("OBX|21|NM|11002^*LIC%^99MRC||0,4|%|0,0-2,5|~N|||F[CR]");
		buffer.append("OBX|22|NM|789-8^RBC^LN||4,76|10*6/uL|3,80-5,80|~N|||F[CR]");
		buffer.append("OBX|23|NM|718-7^HGB^LN||12,1|g/dL|11,5-17,5|~N|||F[CR]");
		buffer.append("OBX|24|NM|4544-3^HCT^LN||38,4|%|35,0-50,0|~N|||F[CR]");
		buffer.append("OBX|25|NM|787-2^MCV^LN||80,7|fL|82,0-100,0|L~A|||F[CR]");
		buffer.append("OBX|26|NM|785-6^MCH^LN||25,4|pg|27,0-34,0|L~A|||F[CR]");
		buffer.append("OBX|27|NM|786-4^MCHC^LN||31,5|g/dL|31,6-35,4|L~A|||F[CR]");
		buffer.append("OBX|28|NM|788-0^RDW-CV^LN||12,6|%|11,0-16,0|~N|||F[CR]");
		buffer.append("OBX|29|NM|21000-5^RDW-SD^LN||42,0|fL|35,0-56,0|~N|||F[CR]");
		buffer.append("OBX|30|NM|777-3^PLT^LN||199|10*3/uL|125-350|~N|||F[CR]");
		buffer.append("OBX|31|NM|32623-1^MPV^LN||9,1|fL|6,5-12,0|~N|||F[CR]");
		buffer.append("OBX|32|NM|32207-3^PDW^LN||11,6|fL|9,0-17,0|~N|||F[CR]");
		buffer.append("OBX|33|NM|11003^PCT^99MRC||0,181|%|0,108-0,282|~N|||F[CR]");
		buffer.append("OBX|34|IS|17790-7^WBC Left Shift?^LN||T||||||F[CR]");
		buffer.append("[EB][CR]");

		parse(TestesInterface.arruma(buffer.toString()));
	}
}
