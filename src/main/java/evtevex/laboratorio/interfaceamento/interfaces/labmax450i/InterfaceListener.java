package evtevex.laboratorio.interfaceamento.interfaces.labmax450i;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.EncodingCharacters;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageQbp011;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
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

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceHl7Listener {

	private HashMap<String, String> mapaParametros = new HashMap<String, String>();

	public InterfaceListener() {
		super("Labmax 450I");
	}

	@Override
	public synchronized void dataChanged() {
		String message = getPortaCOM().removeInputString(getMsgEnd());
		if (!Funcoes.textoVazio(message) && messageParser.checkMessage(message)) {
			parse(message);
			if (getPortaCOM().getInputString().length() > 0) {
				dataChanged();
			}
		}
	}
	
	@Override
	public String parse(String text) {
		try {
			Message message;
			message = messageParser.textToMessageLabmax450I(text);
			if (message != null) {
				mensagemRecebida(message);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
		return null;
	}

	@Override
	protected void mensagemRecebida(Message message) {
		switch (message.getType()) {
			case ORU_R01: {
				messageOruR01Recebida((MessageOruR01) message);
				break;
			}
			case QBP_011: {
				messageQBPRecebida((MessageQbp011) message);
				break;
			}
			default: {
				fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
			}
		}
		
	}
	
	
	private void messageQBPRecebida(MessageQbp011 message) {
		String messageId = message.getMsh().getMessageControlId();
		try {
			String tuboId = message.getQpd().getValue();
			tuboId = tuboId.replace("^", "");
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			if (tuboId != null && !tuboId.trim().isEmpty() && tuboId != "null" && Funcoes.isNumeric(tuboId)
					&& tuboId.length() == digitosCodigoTubo) {
				DadosRequisicao dados = extrairTuboId(tuboId);
				Object[] req = getRequisicaoAba(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(), ABA_NAOENVIADOS);
				PanelAbaAbstrata aba = equipamento.getTab(0);
				// Se não achar em triagem, buscar em espera
				if (req == null) {
					req = getRequisicaoAba(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(), ABA_PENDENTES);
					aba = equipamento.getTab(1);
				}
				// Se não achar em digitação, buscar em liberação
				if (req == null) {
					req = getRequisicaoAba(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(), ABA_PRONTOS);
					aba = equipamento.getTab(2);
				}
				if (req == null) {
					fireExcecaoEncontrada("Nenhuma requisição encontrada.");
					return;
				}
				
				String exames = extrairExames(dados, req, aba);
								
				
				dados.setMcoCodigo((String) req[aba.getColIndice("Cód. Mat.")]);
				dados.setIntCodigo((String) req[aba.getColIndice("Interface")]);
				dados.setPacNome((String) req[aba.getColIndice("Paciente")]);
				dados.setPacIdade((String) req[aba.getColIndice("Ide")]);
				dados.setPacSexo((String) req[aba.getColIndice("S")]);
				dados.setRecTuboPai((String) req[aba.getColIndice("Tubo")]);
				dados.setData(TempoUtil.getCurrentDateBr());
				dados.setHora(TempoUtil.getCurrentTime());
				StringBuilder examesFilho = new StringBuilder();
				Set<String> tests = examesParaEnviar(exames, dados, examesFilho);
				
				if (possuiExames(tests)) {
					InfoExameRequisicao exame = new InfoExameRequisicao(dados.getFilCodigo(), dados.getReqCodigo(),
							dados.getMcoCodigo(), dados.getRecCodigo(), dados.getPacNome(), dados.getPacIdade(),
							dados.getPacSexo(), dados.getData(), dados.getHora(), exames);
					exame.setInterface(dados.getIntCodigo());
					
					if (!Funcoes.preencheZero(dados.getRecTuboPai(), ParametrosGerais.getDigitosTuboTubo())
							.equals(dados.getRecCodigo()) && !Funcoes.textoVazio(examesFilho.toString().trim())) {
						exame.setTuboPai(dados.getRecTuboPai());
						exame.setExamesFilho(examesFilho.toString().trim());
						exame.setCurva(true);
					}
					
					examesEnviadosPorSid.put(tuboId, exame);
					examesEnviadosPorMid.put(messageId, exame);
					getPacienteDataNascimento(dados.getFilCodigo(), dados.getReqCodigo());
					String nome = StringUtil.removerAcentos(dados.getPacNome());
					String pacienteId = BDUtil.getCodigoPaciente(dados.getFilCodigo(), dados.getReqCodigo());
					dados.setPacNome(nome);
					// Limitar o nome do paciente em 30 caracteres, se maior que isso
					if (!Funcoes.textoVazio(dados.getPacNome()) && dados.getPacNome().length() > 30) {
						dados.setPacNome(dados.getPacNome().substring(0, 30));
					}
					StringBuilder buf = new StringBuilder();
					buf.append('\u000b');
					buf.append(montaMSH(dados));
			        buf.append(montaMSA());
			        buf.append(montaQAK());
					buf.append(montaQPD(tuboId, pacienteId));
					buf.append(montaSPM());
					buf.append(montaOBR());
					Integer contador = 0;
					for (String test : tests) {
						contador++;
						buf.append(montaOBX(contador, test));
					}
					buf.append('\u001C').append('\r');
					((PortaSocketServer) getPortaCOM()).write(buf.toString());
					enviarRequisicao(dados.getPacNome(), dados.getPacSexo(), dados.getPacIdade(), dados.getData(),
							dados.getHora(), null, null, dados.getFilCodigo(), dados.getIntCodigo(), dados.getReqCodigo(),
							dados.getMcoCodigo(), dados.getRecCodigo(), exames, "A");
				}
			} else {
				fireExcecaoEncontrada("Nenhum código de requisição encontrado;");
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
			String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
			String mcoCodigo, String recCodigo, String exames, String acao) {
		if (acao.equals("A") || acao.equals("N")) {
			Statement st = Conexao.getStatement();
			try {
				String[] examesArray = exames.split(" ");
				for (String exame : examesArray) {
					int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recCodigo);
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame, mcoCodigo, intCodigo, null,
							(situacao < 2) ? 1 : 3);
				}
				Conexao.arquivaSQL();
				fireAtualizarTabela(0);
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
				}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st);
			}
		}
		return null;
	}
	
	@Override
	protected String getPacienteDataNascimento(String filial, String requisicao) {
		Date dateNascPac = BDUtil.getDataNacimentoPaciente(filial, requisicao);
		String dtNascPac = "";
		if (dateNascPac != null) {
			dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
		}
		return dtNascPac;
	}
	
	private Object montaOBX(Integer contador, String alternativo) {
		StringBuilder buf = new StringBuilder();
		buf.append("OBX|").append(contador).append("||").append(alternativo);
        buf.append("||||||||||||||||");
		buf.append('\r');
		return buf.toString();
	}

	private String montaOBR() {
		StringBuilder buf = new StringBuilder();
		buf.append("OBR|||||||||||||||||||||||||||||||||||||||||||||||||");
		buf.append('\r');
		return buf.toString();
	}

	private String montaSPM() {
		StringBuilder buf = new StringBuilder();
		buf.append("SPM||||SER|||||||||||||||||||||||||");
		buf.append('\r');
		return buf.toString();
	}

	private String montaMSH(DadosRequisicao dados) {
		
		StringBuilder buf = new StringBuilder();
		dados.getHora();
		String data = Funcoes.formataData("yyyyMMdd", Funcoes.getDataServidor());
		buf.append("MSH|^~\\&|^Jalis||^Labmax450i||").append(data).append("||RSP^WOS^RSP_K11|").append(data).append("||2.5||||||ASCII|||");
		buf.append('\r');
		return buf.toString();
	}
	
	private String montaMSA() {
		StringBuilder buf = new StringBuilder();
        Funcoes.formataData("yyyyMMddHHmmss", Funcoes.getDataHoraServidor());
        buf.append("MSA|AA|").append("||||");
        buf.append('\r');
        return buf.toString();
	}
	
	private String montaQAK() {
		StringBuilder buf = new StringBuilder();
		buf.append("QAK||OK|^^^^^^^^|||");
		buf.append('\r');
		return buf.toString();
	}
	
	private String montaQPD(String tuboID, String pacienteID) {
		StringBuilder buf = new StringBuilder();
		buf.append("QPD|^^^^^^^^|||");
		buf.append(tuboID).append("|");
		buf.append('\r');
		return buf.toString();
	}

	private String montaPID(String tuboId, String dataNascimento, String nome, String sexo) {
		StringBuilder buf = new StringBuilder();
		buf.append("PID|||").append(tuboId);
		buf.append("||");
		buf.append(nome.replaceAll(" ", "^")).append("||").append(dataNascimento).append("|").append(sexo).append("|||||||||||||||||||||||||||||||");
		buf.append('\r');
		return buf.toString();
	}
	
	private String extrairExames(DadosRequisicao dados, Object[] req, PanelAbaAbstrata aba) {
		String exames = "";
		if (req != null) {
			exames = (String) req[aba.getColIndice("Exame")];
		}
		if (req == null) {
			// Buscar na aba de espera
			req = getRequisicaoAba(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(), ABA_PENDENTES);
			aba = equipamento.getTab(1);
			exames = getExames(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(), req, aba, exames, 1);
			// Se não encontrou e o tubo pai não for igual ao tubo buscado, buscar códigos do tubo pai
			if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")],
					ParametrosGerais.getDigitosTuboFilial()).equals(dados.getRecCodigo())) {
				exames = getExames(dados.getFilCodigo(), dados.getReqCodigo(),
						(String) req[aba.getColIndice("Tubo")], req, aba, exames, 1);
			}
		}
		if (req == null) {
	// Se não achar em digitação, buscar em liberação
			req = getRequisicaoAba(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(), ABA_PRONTOS);
			aba = equipamento.getTab(2);
			exames = getExames(dados.getFilCodigo(), dados.getReqCodigo(), dados.getRecCodigo(),
					req, aba, exames, 2);
			// Se não encontrou e o tubo pai não for igual ao tubo buscado, buscar códigos do tubo pai
			if (Funcoes.textoVazio(exames) && req != null && !Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")],
					ParametrosGerais.getDigitosTuboFilial()).equals(dados.getRecCodigo())) {
				exames = getExames(dados.getFilCodigo(), dados.getReqCodigo(),
						(String) req[aba.getColIndice("Tubo")], req, aba, exames, 2);
			}
		}
		return exames;
	}
	
	private DadosRequisicao extrairTuboId(String tuboId) {
		DadosRequisicao dados = new DadosRequisicao();
		dados.setFilCodigo(tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial()));
		dados.setReqCodigo(tuboId.substring(ParametrosGerais.getDigitosTuboFilial()));
		dados.setRecCodigo(dados.getReqCodigo().substring(ParametrosGerais.getDigitosTuboRequisicao()));
		dados.setReqCodigo(dados.getReqCodigo().substring(0, ParametrosGerais.getDigitosTuboRequisicao()));

		// Pode ser um código impresso em etiqueta, verificar isso
		DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
		if (etiqueta != null) {
			dados.setFilCodigo(Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial()));
			dados.setReqCodigo(Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()));
			dados.setRecCodigo(Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo()));
		}
		return dados;
	}
	
	private Set<String> examesParaEnviar(String exames, DadosRequisicao dados, StringBuilder examesFilho) throws SQLException {
		List<ExameMaterial> examesDaRequisicao = new ArrayList<ExameMaterial>();
		String[] examesArray = exames.trim().split(" ", 0);
		for (String exame : examesArray) {
			examesDaRequisicao.add(new ExameMaterial(exame, new Integer(dados.getMcoCodigo())));
		}
		Date dataColeta = null;
		List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();
		for (ExameMaterial exame : examesDaRequisicao) {
			if (dataColeta == null) {
				dataColeta = BDUtil.getExmColeta(dados.getFilCodigo(), dados.getReqCodigo(),
								exame.getNomeExame(), exame.getCodigoMaterial());
			}
			Statement stSituacao = Conexao.getStatement();
			int situacao;
			try {
				situacao = getExameSituacao(stSituacao, dados.getFilCodigo(), dados.getIntCodigo(),
						dados.getReqCodigo(), exame.getNomeExame(), exame.getCodigoMaterial(), dados.getRecCodigo());
			} finally {
				Conexao.fecharStatement(stSituacao);
			}
			boolean curva = BDUtil.isExameCurva(dados.getFilCodigo(), dados.getIntCodigo(), exame.getNomeExame(),
					exame.getCodigoMaterial());
			if (BDUtil.isExameDesmembrado(dados.getFilCodigo(), dados.getIntCodigo(), exame.getString(),
					dados.getMcoCodigo())) {
				List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(dados.getFilCodigo(),
						dados.getIntCodigo(), exame.getString(), dados.getMcoCodigo()));
				if ((situacao != 0 && situacao != 1) || curva) {
					if (curva) {
						for (ExameMaterial exameFilho : examesFilhos) {
							int sitFilho = BDUtil.getDesmSituacao(dados.getFilCodigo(), dados.getIntCodigo(),
									dados.getReqCodigo(), exame.getNomeExame(), exame.getCodigoMaterial(),
									dados.getRecTuboPai(), exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());

							String tuboFilho = BDUtil.getExameDesmembradoTubo(dados.getFilCodigo(), dados.getReqCodigo(),
									dados.getRecTuboPai(), dados.getIntCodigo(), exameFilho.getNomeExame(),
									exameFilho.getCodigoMaterial());

							if ((sitFilho == 0 || sitFilho == 1 || sitFilho == 3) && Funcoes.preencheZero(tuboFilho,
									ParametrosGerais.getDigitosTuboTubo()).equals(dados.getRecCodigo())) {
								examesFilho.append(exameFilho.getNomeExame()).append(" ");
								examesParaEnviar.add(exameFilho);
							}
						}
					} else {
						for (ExameMaterial exameFilho : examesFilhos) {
							int sitFilho = BDUtil.getDesmSituacao(dados.getFilCodigo(), dados.getIntCodigo(), dados.getReqCodigo(),
									exame.getNomeExame(), exame.getCodigoMaterial(), dados.getRecCodigo(),
									exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
							if (sitFilho == 3) {
								examesParaEnviar.add(exameFilho);
							}
						}
					}
				} else {
					examesParaEnviar.addAll(examesFilhos);
				}
			} else if (situacao == 0 || situacao == 1 || situacao == 3) {
				examesParaEnviar.add(exame);
			}
		}
		Set<String> tests = new HashSet<String>();
		for (ExameMaterial exameParaEnviar : examesParaEnviar) {
			String test = BDUtil.getExmCodigoAlternativo(dados.getFilCodigo(), exameParaEnviar.getNomeExame(),
					dados.getMcoCodigo(), dados.getIntCodigo());
			if (test != null && !test.trim().isEmpty()) {
				tests.add(test);
			}
		}
		return tests;
	}
	

	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {
		confirmaRecebimentoResultado(oruR01);
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			String tuboId = oruR01.getObr().getPlacerOrderNumber();
			if (Funcoes.textoVazio(tuboId) || tuboId.length() != digitosCodigoTubo) {
				tuboId = oruR01.getSac().getId().trim().replace("^", "");
			}
			if (tuboId != null && tuboId.length() == digitosCodigoTubo && Funcoes.isNumeric(tuboId)) {
				String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
				DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
				if (etiqueta != null) {
					filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
					reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
					recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
				}
				for (MessageSegmentObx obx : oruR01.getObxList()) {
					String emiAlternativo = String.valueOf(obx.getObservationId());
					if (!Funcoes.textoVazio(emiAlternativo)) {
						int index = emiAlternativo.indexOf("^");
						if (index >= 0) {
							emiAlternativo = emiAlternativo.substring(0, index);
						}
					}
					
					String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
					ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
					
					if (exame != null) {
						Map<String, Object> dados = new HashMap<String, Object>();
						List<String> flags = new ArrayList<String>();
						if (obx.getAbnormalFlag() != null) {
							flags.add(obx.getAbnormalFlag().toString());
						}
						int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
								exame.getCodigoMaterial(), recCodigo);
						String campo = "resultado_quantitativo";
						String resultado = "";
						if (sit < 3) {
							campo = "resultado_quantitativo";
						} else {
							campo = "repeticao_quantitativo";
						}
						resultado = obx.getObservationValue().replace("^", "");
						resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(),
								exame.getCodigoMaterial(), intCodigo, reqCodigo);
						resultado = resultado.replace('.', ',');
						dados.put(campo, resultado);
						atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(),
								exame.getCodigoMaterial(), intCodigo, dados, flags);
					} else {
						fireExcecaoEncontrada("Exame " + emiAlternativo + " não localizado para requisição: " + reqCodigo);
					}
				}
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			}
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}
	}
	
	private void confirmaRecebimentoResultado(MessageOruR01 oruR01) {
		try {
			StringBuilder buf = new StringBuilder();
	        buf.append('\u000b');
			buf.append("MSH|^~\\&|^Jalis^||^Labmax450i^||").append(Funcoes.formataData("yyyyMMdd", new Date())).append("||")
			.append("ACK^R23^ACK").append("|").append(Funcoes.formataData("yyyyMMdd", Funcoes.getDataServidor())).append("||2.5||||||ASCII|||");
			buf.append('\r');
			buf.append("MSA|AA||||").append('\r');
			buf.append('\u001C');
			buf.append('\r');
			((PortaSocketServer) getPortaCOM()).write(buf.toString());
		} catch (IOException e) {
			fireExcecaoEncontrada("Falha ao enviar a confirmação de recebimento do resultado.");			
		}
	}
	
	@Override
	protected void enviaMensagem(String id, Message mensagem) {
		try {
			mensagem.getMsh().setEncodingCharacters(new EncodingCharacters('^', '~', '\\', '&'));
			mensagem.getMsh().setReceivingApplication(receivingApplication);
			mensagem.getMsh().setReceivingFacility(modelo);
			mensagem.getMsh().setDateTime(new Date());
			mensagem.getMsh().setProcessingId("P");
			mensagem.getMsh().setVersionId("2.3.1");
			mensagem.getMsh().setCharacterSet("ASCII");
			mensagem.setId(id);
	        ultimaMensagemEnviada = mensagem;
			tentativasEnvio++;
			((PortaSocketServer) getPortaCOM()).write(messageParser.messageToTextLabmax450i(mensagem, fieldSeparator));
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o equipamento.", e.getStackTrace());
		}
	}
	
	private boolean possuiExames(Set<String> tests) {
		if (tests.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	private void confirmaRecebimentoMensagem(MessageQbp011 message, String dataNascimento, String nome, String sexo) {
		try {
			String tuboId = message.getQpd().getValue();
			tuboId = tuboId.replace("^", "");
			StringBuilder buft = new StringBuilder();
	        buft.append('\u000b');
			buft.append("MSH|^~\\&|^Jalis||^Labmax450i||");
			buft.append(Funcoes.formataData("yyyyMMdd", Funcoes.getDataServidor()));
			buft.append("||ADT^A08^ADT_A01|");
			
			buft.append(Funcoes.formataData("yyyyMMdd", Funcoes.getDataServidor())).append("||2.5");
			buft.append("||||||UNICODE UTF-8|||").append('\r');
			buft.append("EVN||");
			buft.append(Funcoes.formataData("yyyyMMddhhmmss", Funcoes.getDataHoraServidor()));
			buft.append("||||").append('\r');
			buft.append(montaPID(tuboId, dataNascimento,nome, sexo));
			buft.append('\u001C');
			buft.append('\r');
			((PortaSocketServer) getPortaCOM()).write(buft.toString());
		} catch (IOException e) {
			fireExcecaoEncontrada("Falha ao enviar a confirmação para interface;");			
		}
	}
	
	@Override
	public void teste() {
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE, null, new String[] { "Query", "ACK", "Resultado" , "EOT" , "ENK"}, null);
		
		if(op == 0) {
			query();
		}else if(op == 1) {
			try {
				((PortaSocketServer) getPortaCOM()).write(String.valueOf((char) 5));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(op == 2) {
			resultado();
		}else if(op == 3) {
			try {
				((PortaSocketServer) getPortaCOM()).write(String.valueOf((char) 5));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(op == 4) {
			try {
				((PortaSocketServer) getPortaCOM()).write(String.valueOf((char) 5));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void resultado() {
		StringBuilder buf = new StringBuilder();
		buf.append((char) 11)
				.append("MSH|^~\\&|^Labmax450i^||^Jalis^||20210614^||OUL^R23^OUL_R23|20210614165347407||2.5^&&&&&&&&^&&&&&&&&||||||ASCII|||")
				.append('\r');
		buf.append("PID|||^^^&&^^&&^^^&&&&&&&&^&&&&&&&&||&&&&^^^^^^^^&&&&&&&&^^^&^&^||^||||||||||||||||||||||||||||||||")
				.append('\r');
		buf.append("SPM||||SER^^^^^^^^|||||||||||||||||||||||||").append('\r');
		buf.append("SAC|||010007627810^^^||||||||1^1^^|||||||||||||||||||||||||||||||||").append('\r');
		buf.append("OBR|||||||||||||||||||||||||||||||||||||||||||||||||").append('\r');
		buf.append("OBX|1|CWE|26^COL76^^^^^^^|1|281^^^^^^^^|mg/dL^^^^^^^^|||||F||^1|20210614165347^|||||").append('\r');
		buf.append("OBX|2|CWE|79^K^^^^^^^|1|4.3^^^^^^^^|mEq/L^^^^^^^^|||||F||^1|20180130092122^|||||").append('\r');
		buf.append("OBX|3|CWE|80^Cl^^^^^^^|1|101^^^^^^^^|mEq/L^^^^^^^^|||||F||^1|20180130092122^|||||").append('\r');
		buf.append((char) 28).append('\r');
		parse(equipamento.arruma(buf.toString()));
	}

	private void query() {
		
		String requisicao = JOptionPane.showInputDialog("Informe o código ");
		
		StringBuilder tmp = new StringBuilder();
		tmp.append((char) 11)
				.append("MSH|^~\\&|^Labmax450i^||^Jalis^||20180130^||QBP^WOS^QBP_Q11|20180130091821815||2.5^&&&&&&&&^&&&&&&&&||||||ASCII|||")
				.append('\r');
		tmp.append("QPD|^^^^^^^^||^^^&&^^&&^^^&&&&&&&&^&&&&&&&&|").append(requisicao).append("^^^|1^1^^").append('\r');
		tmp.append("RCP|||||||").append('\r');
		tmp.append((char) 28).append('\r');
		parse(tmp.toString());
	}

}
