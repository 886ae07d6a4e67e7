package evtevex.laboratorio.interfaceamento.interfaces.opera;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.BaseRecebimento;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.ChemistryResult;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.Tipos;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.envio.InitializationMensagem;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.envio.ResultValidation;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.envio.TokenTransferMensagem;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.envio.WorkOrderMensagem;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.recebimento.ResultMensagem;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.recebimento.WorkOrderValidationMensagem;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import javax.swing.Timer;

public class InterfaceListener extends AbstractInterfaceamentoListener {

	private final int MAX_TENTATIVAS_ENVIO = 2;
	private final int INTERVALO_TENTATIVA_INICIALIZACAO = 2; // segundos
	private final int MAX_QT_ENVIO = 10, MAX_QT_RECEBIMENTO = 10;
	
	private char mt;
	private boolean aguardandoMt, master = true;
	private IMensagemEnvio ultimaMensagemEnviada;
	private int tentativasEnvio = 0;
	private Timer timerInicializacao;
	private java.util.Timer agendadorDeTarefas;
	private LinkedHashMap<String, WorkOrderMensagem> filaWorkOrdersPorTuboId;
	private Map<String, InfoExameRequisicao> exameRequisicaoPorTuboId;
	private List<String> tubosIdComErro;
	private int qtEnviados, qtRecebidos;

	public InterfaceListener() {
		this.exameRequisicaoPorTuboId = new HashMap<>();
		this.filaWorkOrdersPorTuboId = new LinkedHashMap<>();
		this.agendadorDeTarefas = new java.util.Timer();
		this.tubosIdComErro = new ArrayList<>();
		
		this.timerInicializacao = new Timer(INTERVALO_TENTATIVA_INICIALIZACAO * 1000, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				inicia();
			}
		});
		this.timerInicializacao.setInitialDelay(0);
		this.timerInicializacao.start();
	}
	
	@Override
	public String enviarRequisicao(final String strPacNome,
			final String strPacSexo, final String strPacIdade,
			final String strReqData, final String strRealTimeDate,
			final String strRackPosition, final String strPriority, String strFilCodigo,
			final String strIntCodigo, String strReqCodigo, final String strMcoCodigo,
			String strRecCodigo, final String strExamesNomes, final String strAcao) {

		strFilCodigo = Funcoes.preencheZero(strFilCodigo, ParametrosGerais.getDigitosTuboFilial());
		strReqCodigo = Funcoes.preencheZero(strReqCodigo, ParametrosGerais.getDigitosTuboRequisicao());
		strRecCodigo = Funcoes.preencheZero(strRecCodigo, ParametrosGerais.getDigitosTuboTubo());
		
		final String tuboId = strFilCodigo + strReqCodigo + strRecCodigo; // Identificador do tubo de coleta
		
		try {
			if (tuboId.length() > 12) {
				throw new Exception("tuboId não pode ter mais de 12 dígitos");
			}
			
			if (!strAcao.equalsIgnoreCase("N") && !strAcao.equalsIgnoreCase("A")) {
				return "Ação não suportada pelo equipamento";
			}
			
			if (tubosIdComErro.contains(tuboId)) {
				return "Erro: requisição contém exames com códigos alternativos inválidos";
			}
			
			if (!filaWorkOrdersPorTuboId.containsKey(tuboId)) {
				Statement st = Conexao.getStatement();
				String sql;
				
				sql = "select b.pac_codigo, b.pac_datanasc from requisicao a left join paciente b on b.pac_codigo = a.pac_codigo and b.fil_codigo = a.fil_codigo " +
					  "where a.fil_codigo = ? and req_codigo = ?";
				String pacCodigo;
				Date pacNascimento;
				try (PreparedStatement ps = st.getConnection().prepareStatement(sql)) {
					ps.setLong(1, Long.parseLong(strFilCodigo.trim()));
					ps.setLong(2, Long.parseLong(strReqCodigo.trim()));
					try (ResultSet rs = ps.executeQuery()) {
						rs.next();
						pacCodigo = rs.getString("pac_codigo");
						pacNascimento = rs.getDate("pac_datanasc");
					}
				} finally {
					Conexao.fecharStatement(st);
				}
				
				List<ExameMaterial> examesMateriais = new ArrayList<>();
				for (String exame: strExamesNomes.split(" ", 0)) {
					examesMateriais.add(new ExameMaterial(exame, new Integer(strMcoCodigo)));
				}
				
				// Códigos alternativos dos exames que foram requeridos pela requisição
				Set<ExameMaterial> examesNaoEnviados = new HashSet<>();
				Set<Integer> chemistryNumbers = new HashSet<>();
				ExameMaterial primeiroExame = null;
				for (ExameMaterial exame: examesMateriais) {
					if (primeiroExame == null) { // Pegar o primeiro para getExmColeta()
						primeiroExame = exame;
					}
					
					ExameMaterial[] exameMaterialFilhos;
					if (BDUtil.isExameDesmembrado(strFilCodigo, strIntCodigo, exame.getString(), strMcoCodigo)) {
						exameMaterialFilhos = BDUtil.getExamesFilhos(strFilCodigo, strIntCodigo, exame.getString(), strMcoCodigo);
					} else {
						exameMaterialFilhos = new ExameMaterial[] { exame };
					}
					
					for (ExameMaterial exameFilho: exameMaterialFilhos) {
						int chemistryNumber = 0;
						try {
							chemistryNumber = Integer.parseInt(BDUtil.getExmCodigoAlternativo(strFilCodigo,	exameFilho.getNomeExame(), strMcoCodigo, strIntCodigo));
						} catch(Exception e) { }
						
						if (chemistryNumber <= 0) {
							examesNaoEnviados.add(exameFilho);
							String msg = strReqCodigo + " - Exame " + exameFilho.getNomeExame() + " requisitado, mas seu código alternativo est\u00E1 incorreto ou n\u00e3o configurado";
							fireExcecaoEncontrada(msg);
							return "Erro: exame com código alternativo incorreto ou não configurado";
						}
						
						chemistryNumbers.add(chemistryNumber);
					}
				}
				
				if (Funcoes.textoVazio(examesNaoEnviados.toString())) {
					// Adiciona uma linha, usando o tubo como código interno
					equipamento.addLinhaErro(tuboId, examesNaoEnviados.toString().trim());
				}
								
				WorkOrderMensagem workOrder = new WorkOrderMensagem(tuboId);
				workOrder.setUpdateIndicator(strAcao.equalsIgnoreCase("A") ? WorkOrderMensagem.UpdateIndicators.UPDATE : WorkOrderMensagem.UpdateIndicators.NO_UPDATE);
				workOrder.setPacienteNome(StringUtil.removerAcentos(strPacNome));
				workOrder.setPacienteId(pacCodigo);
				workOrder.setPacienteNascimento(pacNascimento);
				workOrder.setColeta(BDUtil.getExmColeta(strFilCodigo, strReqCodigo, primeiroExame.getNomeExame(), primeiroExame.getCodigoMaterial()));
				if (strPacSexo != null) {
					if (strPacSexo.equalsIgnoreCase("M")) {
						workOrder.setPacienteSexo(WorkOrderMensagem.Sexos.MASCULINO);
					} else if (strPacSexo.equalsIgnoreCase("F")) {
						workOrder.setPacienteSexo(WorkOrderMensagem.Sexos.FEMININO);
					}
				}
				
				for (int chemistryNumber: chemistryNumbers) {
					workOrder.addChemistryNumber(chemistryNumber);
				}
				
				this.filaWorkOrdersPorTuboId.put(tuboId, workOrder);
				exameRequisicaoPorTuboId.put(tuboId, new InfoExameRequisicao(strFilCodigo, strReqCodigo, strMcoCodigo, strRecCodigo, 
																			 strPacNome, strPacIdade, strPacSexo, strReqData, strRealTimeDate, strExamesNomes));
			} else {
				return null;
			}

			return strPacNome + " colocado na fila de envio para o equipamento";
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}

		return null;
	}

	private void alteraSituacao(InfoExameRequisicao exameRequisicao) {
		try {
			Statement st = Conexao.getStatement();
			for (String exame : exameRequisicao.getExames().split(" ")) {
				String fil_codigo = exameRequisicao.getFilial();
				String req_codigo = exameRequisicao.getCodigo();
				String mco_codigo = exameRequisicao.getMaterial();
				String rec_codigo = exameRequisicao.getRecipiente();
				String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);
				
				int atual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, atual<2 ? 1 : 3);
				
				firePacienteEnviado(exameRequisicao.getCodigo(), exameRequisicao.getNome(), exameRequisicao.getSexo(), exameRequisicao.getIdade(), 
						exameRequisicao.getData(), exameRequisicao.getHora(), exameRequisicao.getExames());
			}
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
			fireAtualizarTabela(0);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
	}
	
	@Override
	public String getMsgEnd() {
		return String.valueOf('\u0003');
	}

	@Override
	public String getMsgStart() {
		return String.valueOf('\u0002');
	}

	@Override
	public void handShakeCharReceived(char c) {
		if (c == '\u0015') {
			mtRecebido(c);
		}
	}

	@Override
	public String parse(String strMensagem) {
		return null;
	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		reinicia();
	}

	@Override
	public void dataChanged() {
		String mensagemString = getPortaCOM().getInputString();
		
		if (mensagemString != null && !mensagemString.isEmpty()) {
			if (aguardandoMt) {
				mtRecebido(mensagemString.charAt(0));
				getPortaCOM().clearInputString();
			} else if (mensagemString.startsWith(getMsgStart()) && mensagemString.endsWith(getMsgEnd())) {
				BaseRecebimento mensagem = new BaseRecebimento(mensagemString);
				getPortaCOM().clearInputString();
				try {
					if (mensagem.getMt() == this.mt) {	
						if (mensagem.isLrcValido()) {
							nextMt();
							getPortaCOM().write(String.valueOf(mensagem.getMt()));
							mensagemRecebida(mensagem);
						} else {
							getPortaCOM().write(String.valueOf('\u0015'));
							fireExcecaoEncontrada("LRC inválido (" + mensagem + ")");
						}
					} else {
						fireExcecaoEncontrada("Mensagem com MT fora de sequ\u00eancia (" + mensagem + ")");
						reinicia();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void mtRecebido(char mt) {
		if (ultimaMensagemEnviada != null) {
			if (mt == ultimaMensagemEnviada.getMt()) {
				nextMt();
				this.aguardandoMt = false;
				this.tentativasEnvio = 0;
				mensagemEnviadaConfirmada(this.ultimaMensagemEnviada);
			} else if (mt == '\u0015') {
				if (this.tentativasEnvio <= MAX_TENTATIVAS_ENVIO) {
					enviaMensagem(this.ultimaMensagemEnviada);
				} else {
					String msg = "Esgotado o n\u00famero m\u00e1ximo de tentativas de envio (" + this.ultimaMensagemEnviada + ")";
					fireExcecaoEncontrada(msg);
					reinicia();
				}
			} else {
				String msg = "Confirmação de MT enviado pelo aparelho é diferente do MT da \u00faltima mensagem enviada (" + this.ultimaMensagemEnviada + ")";
				fireExcecaoEncontrada(msg);
				reinicia();
			}
		}
	}

	private void mensagemRecebida(BaseRecebimento baseMensagem) {
		switch (baseMensagem.getTipo()) {
			case RESULT:
				resultMensagemRecebida(new ResultMensagem(baseMensagem.getData()));
				break;
			case WORK_ORDER_VALIDATION:
				workOrderValidationMensagemRecebida(new WorkOrderValidationMensagem(baseMensagem.getData()));
				break;
			case TOKEN_TRANSFER:
				tokenTranferMensagemRecebida();
				break;
			default:
				fireExcecaoEncontrada("Mensagem de tipo desconhecido recebida");
		}
	}
	
	private void mensagemEnviadaConfirmada(IMensagemEnvio mensagem) {
		switch (mensagem.getTipo()) {
			case TOKEN_TRANSFER:
				tokenTranferMensagemConfirmada();
				break;
			case INITIALIZATION:
				initializationMensagemConfirmada();
				break;
			case RESULT_VALIDATION:
				resultValidationMensagemConfirmada((ResultValidation)mensagem);
				break;
			case WORK_ORDER:
				workOrderMensagemConfirmada();
				break;
		}
	}
	
	/* Envio */
	
	private void enviaMensagem(IMensagemEnvio mensagem) {
		try {
			this.ultimaMensagemEnviada = mensagem;
			this.aguardandoMt = true;
			this.tentativasEnvio++;
			getPortaCOM().write(mensagem.getTextoMensagem(this.mt));
			getPortaCOM().flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void inicia() {
		this.mt = '0';
		enviaMensagem(new InitializationMensagem());
		fireMensagemEnviada("Pedido de inicialização enviado", 0, 10000);
	}
	
	private void reinicia() {
		this.aguardandoMt = false;
		this.ultimaMensagemEnviada = null;
		this.tentativasEnvio = 0;
		this.master = true;
		zeraQtEnviadosRecebidos();
		
		getPortaCOM().clearInputString();
		
		this.timerInicializacao.start();
	}
	
	private char nextMt() {
		this.mt++;
		
		if (this.mt > 'Z') {
			this.mt = '0';
		}
		
		return this.mt;
	}
	
	private void enviaProximaWorkOrder() {
		if (this.master && !this.filaWorkOrdersPorTuboId.isEmpty()) {
			this.qtEnviados++;
			enviaMensagem(this.filaWorkOrdersPorTuboId.values().iterator().next());
		} else {
			enviaMensagem(new TokenTransferMensagem());
		}
	}

	private void zeraQtEnviadosRecebidos() {
		this.qtEnviados = 0;
		this.qtRecebidos = 0;
	}
	
	private void initializationMensagemConfirmada() {
		this.timerInicializacao.stop();
		fireMensagemEnviada("Comunicação iniciada", 0, 10000);
		enviaProximaWorkOrder();
	}

	private void resultValidationMensagemConfirmada(ResultValidation resultValidation) {
		switch (resultValidation.getFlag()) {
			case NOT_ACCEPT_AND_HOST_IS_MASTER:
				master = true;
				enviaProximaWorkOrder();
				break;
			case VALID_AND_HOST_IS_MASTER:
				master = true;
				enviaProximaWorkOrder();
				break;
			default:
				break;
		}
	}
	
	private void tokenTranferMensagemConfirmada() {
		this.master = false;
		zeraQtEnviadosRecebidos();
	}

	private void workOrderMensagemConfirmada() {
	}
	
	/* Recebimento */
	
	private void resultMensagemRecebida(ResultMensagem mensagem) {
		ResultValidation.Flags flagResultado = ResultValidation.Flags.VALID_AND_SEND_NEXT;
		
		this.qtRecebidos++;
		if (this.qtRecebidos >= MAX_QT_RECEBIMENTO && !this.filaWorkOrdersPorTuboId.isEmpty()) {
			zeraQtEnviadosRecebidos();
			flagResultado = ResultValidation.Flags.VALID_AND_HOST_IS_MASTER;
		}
		
		java.sql.Statement st = evtevex.comum.Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		try {
			String tuboId = mensagem.getTubeId();
			String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

			for (int chemistryNumber: mensagem.getChemistryNumbers()) {
				ChemistryResult result = mensagem.getChemistryResult(chemistryNumber);
				String emiAlternativo = String.valueOf(chemistryNumber);
				
				String int_codigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
				ExameMaterial exame = getReqExameLIS(filCodigo, int_codigo, reqCodigo, recCodigo, emiAlternativo);
				
				if (exame == null) {
					fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado para requisição " + 
							filCodigo + " " + reqCodigo + " " + recCodigo);
					continue;
				}

				if (result != null && result.getResult() != null && !result.getResult().isEmpty()) {
					Map<String, Object> dados = new HashMap<String, Object>();
					int sit = getExameSituacao(st, filCodigo, int_codigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
					
					String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
					
					dados.put(campo, result.getResult().replace('.', ','));
					dados.put("flag_alerta", result.getFlag());
					
					atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
				}		
			}

			Conexao.arquivaSQL();
			fireAtualizarTabela();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) { }
			flagResultado = ResultValidation.Flags.NOT_ACCEPT_AND_HOST_IS_MASTER;
			zeraQtEnviadosRecebidos();
			
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			e.printStackTrace();
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		
		enviaMensagem(new ResultValidation(flagResultado));
	}
	
	private void workOrderValidationMensagemRecebida(WorkOrderValidationMensagem mensagem) {
		if (this.ultimaMensagemEnviada != null && this.ultimaMensagemEnviada.getTipo() == Tipos.WORK_ORDER) {
			WorkOrderMensagem workOrderMensagem = (WorkOrderMensagem)this.ultimaMensagemEnviada;
			
			switch (mensagem.getFlag()) {
				case VALID:
					alteraSituacao(this.exameRequisicaoPorTuboId.get(workOrderMensagem.getTubeId()));
					break;
				case INVALID_CHEMISTRY_NUMBER:
					this.tubosIdComErro.add(workOrderMensagem.getTubeId());
					String msg = "A seguinte ordem de trabalho cont\u00e9m exames com c\u00f3digos alternativos inv\u00e1lidos: " + 
							workOrderMensagem;
					fireExcecaoEncontrada(msg);
					break;
				default:
					break;
			}
			
			this.filaWorkOrdersPorTuboId.values().remove(workOrderMensagem);
			
			if (this.qtEnviados >= MAX_QT_ENVIO) { // Próxima mensagem é um Token Transfer
				enviaMensagem(new TokenTransferMensagem());
			} else { // Próxima mensagem é a próxima work order, enviada com atraso
				agendadorDeTarefas.schedule(new TimerTask() {

					@Override
					public void run() {
						enviaProximaWorkOrder();
					}
				}, INTERVALO_TENTATIVA_INICIALIZACAO * 1000);
			}
		} else {
			String msg = "WorkOrderValidationMensagem recebida, por\u00e9m a \u00faltima mensagem enviada n\u00e3o é um WorkOrder (" + this.ultimaMensagemEnviada + ")";
			fireExcecaoEncontrada(msg);
			reinicia();
		}
	}

	private void tokenTranferMensagemRecebida() {		
		this.master = true;
		enviaProximaWorkOrder();
	}
}
