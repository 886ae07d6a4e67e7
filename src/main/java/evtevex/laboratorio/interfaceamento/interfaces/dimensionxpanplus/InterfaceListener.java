/*
 * Runs a serial-port conversation with a laboratory analyzer that frames each message between STX
 * and ETX and separates fields with 0x1C. Input reaches parse through dataChanged. parse
 * acknowledges each chunk, buffers it until a frame ends in ETX, then acts on the first field.
 * Polls and calibration frames get fixed replies, and result frames are queued on
 * ThreadRecebimento. For query frames the tube is looked up in the not-sent, pending and ready
 * tabs, a D frame with the alternative exam codes is sent back, and exam situations are updated in
 * the database. The public enviarRequisicao marks ready exams with situation 5 so that a later
 * query sends them again as repeats, and the frame buffer and receiving thread are per-instance
 * state shared by all these calls.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dimensionxpanplus;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * <b>Interfaceador para o equipamento DimensionRxL.</b> <br>
 * Mensagens válidas:
 * <ul>
 * <li>Aceitação ou Rejeição de Requisição (M)
 * <li>Poll (P)
 * <li>Solicitação de Iniciar Amostra (D) – enviada por nós
 * <li>Host Information Response (I) 
 * <li>Resultado (R) 
 * </ul>
 */
public class InterfaceListener extends AbstractInterfaceamentoListener {
	
	// Caracteres de controle
	public static final char FIELDSEPARATOR = 0x1C;
	public static final String POLL = "P"; 
	public static final String SAMPLE_REQUEST = "D"; 
	public static final String REQUEST_ACCEPTANCE_MESSAGE = "M"; 
	public static final String QUERY_MESSAGE = "I"; 
	public static final String RESULT_MESSAGE = "R"; 
	public static final String CALIBRATION = "C"; 

	//Buffer
	private String mensagem = "";
	
	/**
	 * Holds the queue of result bodies that parse adds to; restartThreadRecebimento replaces this
	 * instance when it has stopped, carrying its queued list over.
	 */
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento(this);
	
	public InterfaceListener() {
		super();
		// The thread is running from construction on, before any port is set or any result has
		// been queued.
		threadRecebimento.start();
	}
	
	@Override
	public void setPortaCOM(AbstractPort portaCOM) {
		// Only a PortaCOM gets setBuscaHandshakeMensagemInteira(true); any other AbstractPort is
		// passed to the superclass unchanged.
		if (portaCOM instanceof PortaCOM) {
			((PortaCOM) portaCOM).setBuscaHandshakeMensagemInteira(true);
		}
		super.setPortaCOM(portaCOM);
	}
	
	@Override
	public void dataChanged() {
		String message = getPortaCOM().getInputString();
		// An empty input string means nothing new arrived; otherwise the text is parsed and the
		// port buffer cleared so the same characters are not parsed a second time.
		if (!message.equals("")) {
			parse(message);
			// Limpar buffer..
			getPortaCOM().clearInputString();
		}
	}
	
	@Override
	public void handShakeCharReceived(char c) {
	}
	
	@Override
	public String getMsgEnd() {
		// ETX (3) closes a frame and getMsgStart gives STX (2); parse strips one character for
		// each but searches for the same two characters directly, so changing these methods alone
		// would not change how frames are found.
		return String.valueOf((char) 3);
	}

	@Override
	public String getMsgStart() {
		return String.valueOf((char) 2);
	}
	
	@Override
	public String parse(String message) {
		try {
			// ACK (6) goes out for every chunk, before it is buffered and whether or not it
			// completes a frame.
			getPortaCOM().write(String.valueOf((char) 6));
			mensagem += message;
			// With no ETX, indexOf gives -1, which is below length - 1, so the first branch runs
			// and, since -1 is not above 0, the text simply stays buffered for the next call. An
			// ETX before the last character drops everything up to and including it, e.g. buffer
			// "xx<ETX><STX>P" keeps "<STX>P". Only a buffer whose last character is ETX is handled
			// as a complete frame.
			Integer posicaoEtx = mensagem.indexOf(String.valueOf((char)3)); //constante ETX
			if (posicaoEtx < mensagem.length() - 1) {
				if (posicaoEtx > 0 && posicaoEtx + 1 < mensagem.length()) {
					mensagem = mensagem.substring(posicaoEtx + 1);
				}
			} else if (mensagem.contains(String.valueOf((char)2)) && mensagem.contains(String.valueOf((char)3))) {
				// Drops the leading character as STX; the check above only proves STX and ETX both
				// occur somewhere in the buffer, not that STX is first.
				String msg = mensagem.substring(getMsgStart().length());
				if (msg.contains(String.valueOf((char)2))) {
					msg = mensagem.substring(getMsgStart().length());
				}
				
				if (!Funcoes.textoVazio(msg)) {
					// Removes the trailing ETX, e.g. "P<FS>00001<FS><ETX>" after STX becomes
					// "P<FS>00001<FS>".
					msg = msg.substring(0, msg.length() - getMsgEnd().length());
					
					// String.split drops trailing empty fields, so "P<FS>00001<FS>" gives [P,
					// 00001] and a frame with a trailing separator does not yield an empty last
					// field.
					String[] campos = msg.split(String.valueOf(FIELDSEPARATOR));
					
					//Checksum
					String checkSum = campos[campos.length - 1]; 
					ArrayList<String> fields = new ArrayList<String>();
					
					for (String c : campos) {
						fields.add(c);
					}
					
					// The type field is removed so that enviarRequisicao gets a list starting at
					// the tube id.
					String messageType = fields.remove(0);
					
					if (messageType.equalsIgnoreCase(POLL)) {
						this.responsePoll();
					} else if (messageType.equalsIgnoreCase(RESULT_MESSAGE)) {
						// The acceptance reply is written before the body is queued; the queued
						// text still begins with the R field, which parseResultado discards as its
						// first field.
						this.responseResultMessage();
						threadRecebimento.addListaRecebimento(msg);
						this.restartThreadRecebimento();
					} else if (messageType.equalsIgnoreCase(CALIBRATION)) {
						// Calibration frames get the same acceptance reply as results and are not
						// queued.
						this.responseResultMessage();
					} else if (messageType.equalsIgnoreCase(QUERY_MESSAGE)) {
						this.enviarRequisicao(fields);
					}
					
				}
				
				// The buffer is reset after every complete frame, including unknown types and
				// empty bodies.
				mensagem = "";
				
			}
		} catch (IOException e) {e.printStackTrace();} 
		return null;
	}
	
	/**
	 * Resposta para a mensagem recebida
	 * @throws IOException 
	 */
	private void responseResultMessage() throws IOException {
		// Fixed acceptance frame: type M, status A and a constant checksum field between STX and
		// ETX; nothing from the received message goes into it.
		StringBuilder resp = new StringBuilder();
		resp.append((char) 2);
		resp.append(REQUEST_ACCEPTANCE_MESSAGE).append(FIELDSEPARATOR).append("A").append(FIELDSEPARATOR).append("E2").append((char) 3);
		getPortaCOM().write(resp.toString());
	}

	/**
	 * Resposta para o poll
	 * @throws IOException 
	 */
	private void responsePoll() throws IOException {
		// Fixed reply to every poll: an N field and a constant checksum field, framed by STX and
		// ETX.
		StringBuilder resp = new StringBuilder();
		resp.append((char) 2);
		resp.append("N").append(FIELDSEPARATOR).append("6B").append((char) 3);
		getPortaCOM().write(resp.toString());		
	}
	
	/**
	 * Resposta para query
	 */
	@SuppressWarnings("resource")
	private void enviarRequisicao(ArrayList<String> fields) { 
		try {
			Statement st = Conexao.getStatement();
			// The first field after the type is the tube id; an empty one is reported and nothing
			// is sent back.
			String tubo = fields.remove(0);
			if (Funcoes.textoVazio(tubo)) {
				fireExcecaoEncontrada("Amostra não localizada.");
				return;
			}
			
			MensagemRecebida mensagem = new MensagemRecebida();
			List<String> listaExames = new ArrayList<String>();
			
			// The tube id is cut by configured digit counts, e.g. with 2 branch and 6 request
			// digits, "0112345601" gives branch "01", request "123456" and recipient "01"; the
			// recipient is whatever follows, so its length is not checked here.
			mensagem.setFilCodigo(tubo.substring(0, ParametrosGerais.getDigitosTuboFilial()));
			mensagem.setReqCodigo(tubo.substring(ParametrosGerais.getDigitosTuboFilial() , ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial()));
			mensagem.setRecCodigo(tubo.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
			mensagem.setExames(listaExames);
			mensagem.setRepeticao(false);
			
			//Action
			String acao = "A";
			
			// Tabs are tried in order: not-sent (0), then pending (1); req and aba end up on the
			// tab where the request was found, and the helpers fill mensagem with its exams and
			// data.
			Object[] req = this.getRequisicaoAba(mensagem.getFilCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo(), ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);
			
			if (req != null) {
				this.buscaExamesAbaNaoEnviados(mensagem);
			}
			
			if (req == null) {
				req = this.getRequisicaoAba(mensagem.getFilCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo(), ABA_PENDENTES);
				aba = equipamento.getTab(1);
				if (req != null) { //Solicitado repetição
					List<Object[]> reqs = this.getTodasRequisicaoAba(mensagem.getFilCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo(), ABA_PENDENTES);
					
					for (Object[] r : reqs) {
						this.buscaExamesAbaPendentes(mensagem);
					}
				}
			}

			//Se tem repetição 
			Object[] reqProntos = this.getRequisicaoAba(mensagem.getFilCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo(), ABA_PRONTOS);
			// The ready tab is checked even when an earlier tab matched; a hit there replaces req
			// and aba, and only ready rows in situation SIT_A_REPETIR add exams, through
			// buscaExamesAbaProntos.
			if (reqProntos != null) {
				req = reqProntos;
				aba = equipamento.getTab(2);
					if (req != null) { //Solicitado repetição
						List<Object[]> reqs = this.getTodasRequisicaoAba(mensagem.getFilCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo(), ABA_PRONTOS);
						
						for (Object[] r : reqs) {
							String situacao = String.valueOf(r[aba.getColIndice("Sit")]);
							
							if (!Funcoes.textoVazio(situacao)) {
								if (situacao.equalsIgnoreCase(PanelAbaAbstrata.SIT_A_REPETIR)) {
									this.buscaExamesAbaProntos(mensagem);
								}
							}
						}
					}
			}
			
			// When no exam was collected but the tube is in the ready tab, the exam of the first
			// matching ready row is sent as a repeat; a curve exam is repeated only if that row is
			// marked SIT_A_REPETIR, any other exam always.
			if (mensagem.getExames().isEmpty() && reqProntos != null) {
				String exa_codigo = String.valueOf(reqProntos[aba.getColIndice("Exame")]);
				mensagem.setIntCodigo(aba.getColIndice("Interface") >= 0 ? (String)req[aba.getColIndice("Interface")] : null);
				mensagem.setMcoCodigo(aba.getColIndice("Cód. Mat.") >= 0 ? (String)reqProntos[aba.getColIndice("Cód. Mat.")] : null);
				//Verificar se é curva. A curva não pode passar depois de n chegar os resultados.
				String situacao = String.valueOf(reqProntos[aba.getColIndice("Sit")]);
				
				if (BDUtil.isExameCurva(mensagem.getFilCodigo(), mensagem.getIntCodigo().toString(), exa_codigo, mensagem.getMcoCodigo())) {
					if (!Funcoes.textoVazio(situacao) && situacao.equalsIgnoreCase(PanelAbaAbstrata.SIT_A_REPETIR)) {
						mensagem.setExames(new ArrayList<String>());
						mensagem.getExames().add(exa_codigo);
						mensagem.setRepeticao(true);
					}
				} else {
					mensagem.setExames(new ArrayList<String>());
					mensagem.getExames().add(exa_codigo);
					mensagem.setRepeticao(true);
				}
			}
			
			StringBuilder message = new StringBuilder();
			ExameMaterial[] exa_lista = null;
			
			// No tab holds the request: the reply is a framed N whose checksum is taken over "N"
			// plus the separator, i.e. 78 + 28 = 106, hex 6A.
			if (req == null) {
				message.append("N").append(FIELDSEPARATOR);
				message.append(getChecksumMod256(message.toString())).append((char) 3);
				message.insert(0, (char) 2);
				getPortaCOM().write(message.toString());
				fireExcecaoEncontrada(String.format("Amostra não localizada id: %s %s %s", mensagem.getFilCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo()));
			} else { //Enviar para aba Iniciada
				exa_lista = enviarMensagemEquipamento(mensagem);
			}
			
			// Reached with null when no tab matched, when sending failed or when no exam had an
			// alternative code. Either way nothing changes in the database.
			if (exa_lista == null) {
				fireExcecaoEncontrada(String.format("Amostra não localizada id: %s %s %s", mensagem.getFilCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo()));
				return;
			}
			
			//Mudar a situação do exame
			for (ExameMaterial e : exa_lista) {
				// Requisição multi guia
				List<String> guias = BDUtil.getReqMultiGuias(mensagem.getFilCodigo(), mensagem.getReqCodigo());
				
				// Each sent exam is checked under every guide that BDUtil.getReqMultiGuias returns
				// for the request, so the matching guide is updated whichever one holds it.
				for (String guia : guias) {
					// Se é exame desmembrado atualizar os pais também
					if (BDUtil.existeDesmembramento(mensagem.getFilCodigo(), mensagem.getIntCodigo(), guia, mensagem.getRecCodigo(), e.getNomeExame(), e.getCodigoMaterial())) {
						// For a split exam every parent entry moves from split situation 0 to 1,
						// and from any other value to 3; the parent exam itself is moved the same
						// way only when BDUtil.isGrupoInteiroPendente holds for its group.
						ExameMaterial[] pais = BDUtil.getDesmExamesPai(mensagem.getFilCodigo(), mensagem.getIntCodigo(), guia, mensagem.getRecCodigo(), e.getNomeExame(), e.getCodigoMaterial());
						
						for (ExameMaterial p : pais) {
							String tuboPai = BDUtil.getExameDesmembradoTuboPai(mensagem.getFilCodigo(), guia, mensagem.getRecCodigo(), mensagem.getIntCodigo(), p.getNomeExame(), p.getCodigoMaterial());
							//Mudar situação Desm.
							int situacao = BDUtil.getDesmSituacao(mensagem.getFilCodigo(), mensagem.getIntCodigo(), guia, p.getNomeExame(), p.getCodigoMaterial(), tuboPai, e.getNomeExame(), e.getCodigoMaterial());
							BDUtil.setDesmSituacao(st, mensagem.getFilCodigo(), mensagem.getIntCodigo(), guia, p.getNomeExame(), p.getCodigoMaterial(), tuboPai, e.getNomeExame(), e.getCodigoMaterial(), (situacao == 0 ? 1 : 3));
							// Parar repetição dos pais
							if (BDUtil.isGrupoInteiroPendente(mensagem.getFilCodigo(), mensagem.getIntCodigo(), guia, p.getNomeExame(), p.getCodigoMaterial(), tuboPai)) {
								this.atualizarSituacaoExame(st, mensagem.getFilCodigo(), guia, tuboPai, p.getNomeExame(), p.getCodigoMaterial(), mensagem.getIntCodigo(), null, (situacao == 0 ? 1 : 3));
							}
						}
					} else {
						//Mudar situação Exm.
						int situacao = getExameSituacao(st, mensagem.getFilCodigo(), mensagem.getIntCodigo(), guia, e.getNomeExame(), mensagem.getMcoCodigo(), mensagem.getRecCodigo());
						
						// Exams in situation 0 or 1 move to 1, together with the rack from the tab
						// row; any other situation is left as it is.
						if (situacao == 0 || situacao == 1) { 
							//Só enviar para aba executar se o exame foi enviado ou importado
							this.atualizarSituacaoExame(st, mensagem.getFilCodigo(), guia, mensagem.getRecCodigo(), e.getNomeExame(), mensagem.getMcoCodigo(), mensagem.getIntCodigo(), mensagem.getRack(), 1);
						}
					}
				}
			}
			
			// Changes made through st are archived once, after all exams and guides, and only then
			// is the table refreshed.
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st);
			fireAtualizarTabela();
			
		} catch (IOException e) {
			e.printStackTrace();
		// Host Query Response (Envio para Aba Executando)
		} catch (Exception e) {
			// Any other exception, SQL errors included, is shown through ErrorLogger instead of
			// being thrown to the port listener.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DimensionRxL: Host Query Response");
		}
	}

	private ExameMaterial[] enviarMensagemEquipamento(MensagemRecebida mensagem) throws IOException, SQLException {
		Statement st = Conexao.getStatement();
		ExameMaterial[] alternativos;
		ExameMaterial[] exa_lista = null;
		
		// Each exam code is paired with the message's material code before the split step, which
		// needs exam and material together.
		exa_lista = ExamesUtil.anexarCodigoMaterial(mensagem.getExames(), mensagem.getMcoCodigo());
		
		// Os exames pais não são enviados para o analisador
		// Tratar aqui porém a lista é re-utilizada no código abaixo e no final da montagem da mensagem
		exa_lista = ExamesUtil.desmembrarExames(st, mensagem.getFilCodigo(), mensagem.getIntCodigo(), exa_lista);
		
		// Fazer o filtro aqui. A aba não impede alterar a situação p/enviado||importado
		if (mensagem.isRepeticao()) {
			// For repeats only exams in situation 5 or 3 are kept; 5 is the value the public
			// enviarRequisicao sets, and an exam with no situation of its own (-1) is judged by
			// its child's situation.
			List<ExameMaterial> tmp = new ArrayList<ExameMaterial>();
			int situacao;
			
			for (ExameMaterial ex : exa_lista) {
				situacao = BDUtil.getExmSituacao(mensagem.getFilCodigo(), mensagem.getIntCodigo(), mensagem.getReqCodigo(), ex.getNomeExame(), mensagem.getMcoCodigo(), mensagem.getRecCodigo());
				//Sem situação própria: buscar a situação do filho
				if (situacao == -1)
					situacao = BDUtil.getExmSituacaoFilho(mensagem.getFilCodigo(), mensagem.getIntCodigo(), mensagem.getReqCodigo(), ex.getNomeExame(), mensagem.getMcoCodigo(), mensagem.getRecCodigo());
				if (situacao == 5 || situacao == 3) {
					tmp.add(ex);
				}
			}
			
			exa_lista = tmp.toArray(new ExameMaterial[tmp.size()]);
		}
		
		// Restrições. External Order Information 
		ArrayList<ExameMaterial> exa_temp = new ArrayList<ExameMaterial>();
		
		// Keeps, once each, exams that exist in the request itself, as a split exam, or under any
		// additional guide; the contains checks depend on ExameMaterial equality for the
		// de-duplication.
		for (ExameMaterial e : exa_lista) {
			//Exame principal, reenviar encaminha para filtro de repetição.
			if (BDUtil.existeExame(mensagem.getFilCodigo(), mensagem.getIntCodigo(), mensagem.getReqCodigo(), e.getNomeExame(), e.getCodigoMaterial(), mensagem.getRecCodigo())) {
				if (!exa_temp.contains(e)) {
					exa_temp.add(e);
				} 
			//Exame desmembrado, reenviar encaminha para filtro de repetição.
			} else if (BDUtil.existeDesmembramento(mensagem.getFilCodigo(), mensagem.getIntCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo(), e.getNomeExame(), e.getCodigoMaterial())) {
				if (!exa_temp.contains(e)) {
					exa_temp.add(e);
				}
			//Processo p/exames guias adicionais
			} else {
				List<String> guias = BDUtil.getReqMultiGuias(mensagem.getFilCodigo(), mensagem.getReqCodigo());
				for (String guia : guias) {
					if (BDUtil.existeExame(mensagem.getFilCodigo(), mensagem.getIntCodigo(), guia, e.getNomeExame(), e.getCodigoMaterial(), mensagem.getRecCodigo())) {
						if (!exa_temp.contains(e)) {
							exa_temp.add(e);
						}
					}
					else if (BDUtil.existeDesmembramento(mensagem.getFilCodigo(), mensagem.getIntCodigo(), guia, mensagem.getRecCodigo(), e.getNomeExame(), e.getCodigoMaterial())) {
						if (!exa_temp.contains(e)) {
							exa_temp.add(e);
						}
					}
				}
			}
		}
		
		exa_lista = new ExameMaterial[exa_temp.size()];
		for (int i = 0; i < exa_temp.size(); i++) {
			exa_lista[i] = exa_temp.get(i);
		}
		
		// Apenas os Alternativos
		alternativos = ExamesUtil.getAlternativos(st, mensagem.getFilCodigo(), mensagem.getIntCodigo(), exa_lista);
		// The statement is closed before the frame is built, so getMaterialExame takes a statement
		// of its own.
		Conexao.fecharStatement(st);
		ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();
		
		//Devem ter nome e código material
		for (ExameMaterial e : alternativos) {
			// Alternatives without a name or material code are dropped and duplicates removed, so
			// the count written into the frame equals the number of codes listed after it.
			if (!Funcoes.textoVazio(e.getNomeExame()) && !Funcoes.textoVazio(e.getCodigoMaterial())) {
				if (!temporario.contains(e)) {
					temporario.add(e);
				}
			}
		}
		
		alternativos = new ExameMaterial[temporario.size()];
		
		for (int i = 0; i < temporario.size(); i++) {
			alternativos[i] = temporario.get(i);
		}
		
		//Msg
		if (alternativos.length == 0) {
			// With no alternatives only a warning is raised; if a patient name is known a frame
			// listing zero codes is still written below.
			fireExcecaoEncontrada(String.format("Nehnum exame para enviar para a amostra %s %s %s ", mensagem.getFilCodigo(), mensagem.getIntCodigo(), mensagem.getReqCodigo()));
		}
		
		//Montar e enviar a mensagem
		if (mensagem.getPacNome() != null) {
			// A null patient name stops the send and returns null, which the caller reports as a
			// sample not found.
			getPortaCOM().write(montarMensagemEnvio(mensagem, alternativos));
		} else {
			fireExcecaoEncontrada("paciente não encontrado.");
			return null;
		}
		
		// Returns the LIS exam list, not the alternatives, so the caller updates situations by LIS
		// exam code; null when no alternative was found.
		return alternativos.length == 0 ? null : exa_lista;
	}
	
	/**
	 * Metodo para montar a mensagem no padrão da query
	 * 
	 * @throws SQLException 
	 */
	private String montarMensagemEnvio(MensagemRecebida mensagem, ExameMaterial[] alternativos) throws SQLException {
		StringBuilder message = null;
		
		if (mensagem != null) {
			message = new StringBuilder();
			
			// Body of the D frame: type, two zero order fields and action A, then patient, tube,
			// material and the fixed sample fields.
			message.append(SAMPLE_REQUEST).append(FIELDSEPARATOR);
			//Pedido -> zeros
			message.append("0").append(FIELDSEPARATOR).append("0").append(FIELDSEPARATOR).append("A").append(FIELDSEPARATOR);
			
			//Nome do paciente
			String nomePaciente = "";
			// Patient name is cut to 27 characters and each space becomes a comma, e.g. "A B C" is
			// sent as "A,B,C".
			if (mensagem.getPacNome().length() > 27) {
				nomePaciente = mensagem.getPacNome().substring(0, 27);
			} else {
				nomePaciente = mensagem.getPacNome();
			}
			
			//ID paciente
			message.append(nomePaciente.replaceAll(" ", ","));
			message.append(FIELDSEPARATOR);
			
			//Tubo
			message.append(mensagem.getFilCodigo()).append(mensagem.getReqCodigo()).append(mensagem.getRecCodigo());
			message.append(FIELDSEPARATOR);
			
			//Material
			message.append(getMaterialExame(mensagem));
			message.append(FIELDSEPARATOR);
			
			//Prioridade
			message.append("");
			message.append(FIELDSEPARATOR);
			
			//Sala -> zeros
			message.append("0");
			message.append(FIELDSEPARATOR);
			
			//Tipo da amostra (Serum)
			message.append("1");
			message.append(FIELDSEPARATOR);
			
			//Diluente
			message.append("**");
			message.append(FIELDSEPARATOR);
			
			//Apresentação
			message.append("1");
			message.append(FIELDSEPARATOR);
			
			//Qtd. alternativos
			message.append(alternativos.length);
			
			// The alternatives count is followed by one field per alternative code, then a closing
			// separator before the checksum.
			for (ExameMaterial e : alternativos) {
				message.append(FIELDSEPARATOR);
				message.append(e.getNomeExame());
			}
			message.append(FIELDSEPARATOR);
			
			// STX is inserted at the front only after the body is complete. A checksum of the body
			// and ETX close the frame.
			String checksum = getChecksumMod256(message.toString());
			message.insert(0, (char) 2);
			message.append(checksum).append((char) 3);
		}	
		
		return message.toString();
	}
	
	/**
	 * Busca o material do exame
	 * 
	 * @throws SQLException 
	 */
	private String getMaterialExame(MensagemRecebida mensagem) throws SQLException {
		// Material code 1 is the default when no configuration row exists for branch, interface
		// and material, or its emi_material is empty.
		String material = "1"; // Serum 
		
		StringBuilder buf = new StringBuilder();
		buf.append("select exa_codigo, mco_codigo, emi_alternativo, emi_curva, emi_material from examematinterface ");
		buf.append("where fil_codigo = ?");
		buf.append(" and int_codigo = ?");
		buf.append(" and mco_codigo = ?");
		// With several matching rows only the first is read, and since there is no ORDER BY the
		// database decides which row that is.
		buf.append(" limit 1");
		
		@SuppressWarnings("resource")
		Statement st = Conexao.getStatement();
		try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
			ps.setString(1, mensagem.getFilCodigo());
			ps.setString(2, mensagem.getIntCodigo());
			ps.setString(3, mensagem.getMcoCodigo());
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				material = rs.getString("emi_material");
				
				if (Funcoes.textoVazio(material)) {
					material = "1";
				}
			}
		}
		Conexao.fecharStatement(st);
		
		return material;
	}

	/**
	 * Busca os exames para repetição
	 */
	private void buscaExamesAbaProntos(MensagemRecebida mensagem) {
		// Every ready row for the tube in SIT_A_REPETIR adds its exam and overwrites interface,
		// material, patient, sex, date, time and rack, so the last such row decides those values.
		// A column missing from the tab leaves its field null.
		PanelAbaAbstrata aba = equipamento.getTab(2);
		List<Object[]> reqs = this.getTodasRequisicaoAba(mensagem.getFilCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo(), ABA_PRONTOS);
		
		for (Object[] r : reqs) {
			String situacao = String.valueOf(r[aba.getColIndice("Sit")]);
		
			if (!Funcoes.textoVazio(situacao)) {
				if (situacao.equalsIgnoreCase(PanelAbaAbstrata.SIT_A_REPETIR)) {
					mensagem.getExames().add((String)r[aba.getColIndice("Exame")]);
					mensagem.setIntCodigo(aba.getColIndice("Interface") >= 0 ? (String)r[aba.getColIndice("Interface")] : null);
					mensagem.getExames().add((String)r[aba.getColIndice("Exame")]);
					mensagem.setMcoCodigo(aba.getColIndice("Cód. Mat.") >= 0 ? (String)r[aba.getColIndice("Cód. Mat.")] : null);
					mensagem.setPacNome(aba.getColIndice("Paciente") >= 0 ? (String)r[aba.getColIndice("Paciente")] : null);
					mensagem.setPacSexo(aba.getColIndice("S") >= 0 ? (String)r[aba.getColIndice("S")] : null);
					mensagem.setData(aba.getColIndice("Data") >= 0 ? (String)r[aba.getColIndice("Data")] : null);
					mensagem.setHora(aba.getColIndice("Hora") >= 0 ? (String)r[aba.getColIndice("Hora")] : null);
					mensagem.setRack(aba.getColIndice("Rack") >= 0 ? (String)r[aba.getColIndice("Rack")] : null);
					mensagem.setRepeticao(true);
				}
			}
		}
	}

	/**
	 * Busca os exames da aba 1 e os adiciona à lista de exames da mensagem
	 */
	private void buscaExamesAbaPendentes(MensagemRecebida mensagem) {
		// Appends to the exam list mensagem already holds; each pending row's Exame column may
		// hold several codes separated by spaces. Interface, material and patient fields are not
		// set here.
		Object[] req = this.getRequisicaoAba(mensagem.getFilCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo(), ABA_PENDENTES);
		PanelAbaAbstrata aba = equipamento.getTab(1);
		
		List<String> listaExames = mensagem.getExames();
		
		if (req != null) {
			List<Object[]> reqs = this.getTodasRequisicaoAba(mensagem.getFilCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo(), ABA_PENDENTES);
			
			for (Object[] r : reqs) {
				String examesLista = (String)r[aba.getColIndice("Exame")];
				String[] examesEnvio = examesLista.split(" ");
				
				for(int i = 0; i < examesEnvio.length; i++) {
					listaExames.add(examesEnvio[i]);
				}
			}
			
			mensagem.setExames(listaExames);
		}
	}

	/**
	 * Busca os exames e os dados da requisição na aba 0
	 */
	private void buscaExamesAbaNaoEnviados(MensagemRecebida mensagem) {
		// Replaces the exam list with the not-sent row's codes, split on spaces, and copies
		// interface, material, patient, date, time and rack from the row. A missing column gives
		// null, except Exame, which is read without a column check.
		Object[] req = this.getRequisicaoAba(mensagem.getFilCodigo(), mensagem.getReqCodigo(), mensagem.getRecCodigo(), ABA_NAOENVIADOS);
		PanelAbaAbstrata aba = equipamento.getTab(0);
		List<String> listaExames = new ArrayList<String>();
		
		if (req != null) {
			mensagem.setIntCodigo(aba.getColIndice("Interface") >= 0 ? (String)req[aba.getColIndice("Interface")] : null);
			String exames = (String)req[aba.getColIndice("Exame")];			
			String[] examesListas = exames.split(" ");
			
			for(int i = 0; i < examesListas.length; i++) {
				listaExames.add(examesListas[i]);
			}
			
			mensagem.setMcoCodigo(aba.getColIndice("Cód. Mat.") >= 0 ? (String)req[aba.getColIndice("Cód. Mat.")] : null);
			mensagem.setPacNome(aba.getColIndice("Paciente") >= 0 ? (String)req[aba.getColIndice("Paciente")] : null);
			mensagem.setPacSexo(aba.getColIndice("S") >= 0 ? (String)req[aba.getColIndice("S")] : null);
			mensagem.setData(aba.getColIndice("Data") >= 0 ? (String)req[aba.getColIndice("Data")] : null);
			mensagem.setHora(aba.getColIndice("Hora") >= 0 ? (String)req[aba.getColIndice("Hora")] : null);
			mensagem.setRack(aba.getColIndice("Rack") >= 0 ? (String)req[aba.getColIndice("Rack")] : null);
		}
		
		// The exam list is replaced even when no row is found, which leaves it empty.
		mensagem.setExames(listaExames);
	}
	
	/**
	 * Enviar requisição de repetição de exames
	 */
	@SuppressWarnings("resource")
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo,
			String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
		try {
			AbstractInterfaceamento equipamento = this.equipamento;
			// Only action A is handled: each space-separated exam code is set to situation 5 with
			// the rack position given, on its own tube or on the child tube of a curve exam found
			// by getTuboFilho, which is what a later query selects as a repeat.
			if (acao.equals("A")) {
				String[] exas = exames.split(" ");
				Statement st = Conexao.getStatement();

				PanelAbaAbstrata aba = this.getAba(ABA_PRONTOS);
				
				boolean curva = false;

				for (String exa_codigo : exas) {
					String tubo = this.getTuboFilho(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, aba, exa_codigo);
					
					this.atualizarSituacaoExame(st, fil_codigo, req_codigo, (!tubo.equals(rec_codigo) ? tubo : rec_codigo), exa_codigo, mco_codigo, int_codigo, rackposition, 5);
				}
				
				Conexao.arquivaSQL();
				Conexao.fecharStatement(st);
				// Only the ready tab (2) is refreshed after these updates.
				this.fireAtualizarTabela(2);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private void restartThreadRecebimento() {
		// A thread that is alive, not interrupted and not marked ended is still draining its list,
		// so nothing needs doing.
		if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
			return;
		} else {
			// A Java Thread cannot be started twice, so a finished thread, or one that already
			// found its list empty, is replaced by a new one that takes over its queued messages.
			if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
				ArrayList<String> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento(this);
				threadRecebimento.addListaRecebimentos(lista);
			}
			
			if (threadRecebimento != null) {
				threadRecebimento.start();
			}			
		}
	}

	/**
	 * Nothing is done on this event.
	 */
	@Override
	public void fcTimedOut(EventObject e) throws Exception {
	}
	
	/**
	 * Calcula o checksum (soma dos caracteres) com os dois últimos dígitos hexadecimais
	 */
	@SuppressWarnings("unused")
	private String getChecksumMod256(String s) {
		// Each character is cast to byte, so characters above 127 add negative values; the low
		// byte of the sum, and so the two hex digits kept, is still the sum modulo 256. E.g. "N"
		// plus the separator is 78 + 28 = 106, hex 6A.
		int sum = 0;
		
		for (int i = 0; i < s.length(); i++) {
			sum += (byte) s.charAt(i);
		}
		
		String checksum = Integer.toHexString(sum).toUpperCase();
		
		checksum = StringUtil.preencheString(checksum, 2, '0', 1);
		
		// Only the last two hex digits are returned, e.g. a sum of 300 is hex 12C and gives "2C";
		// a negative sum prints as eight hex digits and is cut the same way.
		return checksum.substring(checksum.length() - 2);
	}
	
	/**
	 * Para exames curva, o tubo deve ser o filho para informar a interface
	 * 
	 * @throws SQLException 
	 */
	private String getTuboFilho(String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, PanelAbaAbstrata aba, String exa_codigo) throws SQLException {
		// Scans every ready-tab row for the tube that has a non-empty "Tubos Filhos" list; rows
		// without one are skipped.
		List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

		for (Object[] req : reqs) {
			if (req[aba.getColIndice("Tubos Filhos")] == null) { 
				continue;
			}
			@SuppressWarnings("unchecked")
			ArrayList<String> tubosFilhos = (ArrayList<String>) req[aba.getColIndice("Tubos Filhos")];
			
			if (tubosFilhos.isEmpty()) { 
				continue; 
			}
			
			String exa = (String) req[aba.getColIndice("Exame")];
			
			// Only curve exams redirect to a child tube, and the tube of the child whose code
			// matches is used; the outer loop keeps going, so a later matching row overrides an
			// earlier one.
			if (BDUtil.isExameCurva(fil_codigo, int_codigo, exa, mco_codigo)) {
				ExameMaterial[] filhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa, mco_codigo);
				for (ExameMaterial exameMaterial : filhos) {
					if (exameMaterial.getNomeExame().equalsIgnoreCase(exa_codigo)) {
						String tubo = BDUtil.getExameDesmembradoTubo(fil_codigo, req_codigo, rec_codigo, int_codigo, exameMaterial.getNomeExame(), mco_codigo);
						if (tubo != null) {
							rec_codigo = tubo;
							break;
						}
					}
				}
			}
		}
		
		// Returns the recipient code it was given when no child tube matched.
		return rec_codigo;
	}

	protected void parseResultado(String message) {
		// Two statements are handed to atualizarResultadoExame and closed together in finally,
		// also after the early return below.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		
		try {
			String[] campos =  message.split(String.valueOf(FIELDSEPARATOR));
			ArrayList<String> fields = new ArrayList<String>();
			
			for (String c : campos) {
				fields.add(c);
			}

			// The body starts with the R type and a second field, both discarded; in the teste
			// sample the next field is a name, not numeric, so the tube id is taken from the field
			// after it.
			fields.remove(0); // Resultados
			fields.remove(0); // Tipo
			
			String req_codigo = fields.remove(0); //Requisicao (Tubo)
			
			// A requisição não é numerica. Está errada. Se existe um outro campo com código, utilize-o
			if (!Funcoes.isNumeric(req_codigo)) {
				req_codigo = fields.remove(0);
			}
			
			if (!Funcoes.isNumeric(req_codigo)) {
				fireExcecaoEncontrada("Código da  requisição inválida: " + req_codigo);
				return;
			}
			
			// The tube id must have branch + request + tube digits, e.g. 2 + 6 + 2 = 10
			// characters; "0112345601" then gives branch "01", request "123456" and recipient
			// "01".
			Integer digitosTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			if (req_codigo.length() != digitosTubo) {
				fireExcecaoEncontrada("Requisição não interfaceada: " + req_codigo);
			} else {
				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
				String emi_alternativo;
				String int_codigo;
				String ers_resultado;
				ExameMaterial exame;
				//Assay name
				fields.remove(0);
				//Order number
				fields.remove(0);
				// não vem 
				fields.remove(0);
				// Acc number
				fields.remove(0);
				// não vem 
				fields.remove(0);
				// data do item
				fields.remove(0);
				//não vem, é o rack da amostra
				int num_testes = Integer.parseInt(fields.remove(0));
				
				// Each test reads code, result and unit, then an optional numeric flag and an
				// optional empty field. In the teste sample the count is 2, and GLUC 33 and CRE2
				// 0.81 are read in turn.
				while (num_testes > 0) {
					emi_alternativo = fields.get(0).trim().toUpperCase();
					ers_resultado = fields.get(1).trim();
					// Unit of measure
					fields.get(2).trim();
					String error = "";
					// LIS flags
					if (fields.size() > 2 && Funcoes.isNumeric(fields.get(3))) {
						error = fields.get(3).trim();
						fields.remove(3);
					}
					// Se não tem resultado e tem error
					if (Funcoes.textoVazio(ers_resultado) && !Funcoes.textoVazio(error)) {
						// A flag with no result is reported and the test skipped; a result that
						// also carries a flag is stored as usual.
						fireExcecaoEncontrada("Resultado com exceção no aparelho: " + emi_alternativo + " para a requisição: " + fil_codigo + " " + req_codigo + " " + rec_codigo);
						fields.remove(0);
						fields.remove(0);
						fields.remove(0);
						if (Funcoes.textoVazio(fields.get(0))) {
							fields.remove(0);
						}
						num_testes--;
						continue;
					}
					// Se tem resultado e também tem erro soltar os dois.
					int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
					
					// When no interface code is found the pending tab is refreshed and the lookup
					// run once more before the test is skipped.
					if (Funcoes.textoVazio(int_codigo)) {
						//Atualizar aba
						fireAtualizarTabela(1);
						int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
						
						if (Funcoes.textoVazio(int_codigo)) {
							fireExcecaoEncontrada("Configuração de interfaceamento do exame " + emi_alternativo + " não foi encontrado para a requisição: " + fil_codigo + " " + req_codigo+ " " + rec_codigo);
							// Pular os campos deste teste
							fields.remove(0);
							fields.remove(0);
							fields.remove(0);
							if (Funcoes.textoVazio(fields.get(0))) {
								fields.remove(0);
							}
							num_testes--;
							continue;
						}
					}
					// The LIS exam is looked up directly first, then as a split child exam.
					exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
					//Busca exame filho
					if (exame == null) {
						exame = BDUtil.getReqExameFilhoLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
					}
					if (exame == null) {
						fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
					} else {
						// The decimal point becomes a comma before storing, so 0.81 is stored as
						// 0,81.
						atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, ers_resultado.replaceAll("\\.", ","));
					}
					fields.remove(0);
					fields.remove(0);
					fields.remove(0);
					//Alguns vem, outros não. Falha?
					if (Funcoes.textoVazio(fields.get(0))) {
						fields.remove(0); //Data hora & 
					}
					num_testes--;
				}
				// Results are archived once, after all tests, and only when the tube id had the
				// expected length.
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			}
		} catch (Exception e) {
			// Any exception, such as fields running out or a test count that is not a number, is
			// reported as one warning and not thrown.
			fireExcecaoEncontrada("Resultado não encontrado");
		} finally {
			Conexao.fecharStatement(st, st2);
		}
	}
	
	@Override
	public void teste() {
		// Builds a sample frame for the chosen option index and passes it to getPortaCOM().read.
		// Index 0 is a complete R frame with two tests, while 1 and 3 end without ETX and 2 holds
		// only a closing field and ETX, so these exercise the buffering in parse across calls.
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste",
				JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
				null, new String[] {"POLL", "Solicitar requisicao", "Resultado", "EOT"}, null);
		StringBuilder message = new StringBuilder();
		String tubo = JOptionPane.showInputDialog("Informe o tubo");

		if (op == 0) {
			//Resultado
			message.append((char) 2);
			message.append(RESULT_MESSAGE).append(FIELDSEPARATOR).append("0").append(FIELDSEPARATOR).append("FULANO,DE,TAL").append(FIELDSEPARATOR).append(tubo).append(FIELDSEPARATOR).append("1").append(FIELDSEPARATOR).append(FIELDSEPARATOR).append("0").append(FIELDSEPARATOR).append("373516150119").append(FIELDSEPARATOR).append("1").append(FIELDSEPARATOR).append("1").append(FIELDSEPARATOR).append("2").append(FIELDSEPARATOR).append("GLUC").append(FIELDSEPARATOR).append("33").append(FIELDSEPARATOR).append("U/L").append(FIELDSEPARATOR).append(FIELDSEPARATOR).append("CRE2").append(FIELDSEPARATOR).append("0.81").append(FIELDSEPARATOR).append("mg/dL").append(FIELDSEPARATOR).append(FIELDSEPARATOR).append("E7").append((char) 3);
		} else if (op == 1) {
			// QUERY_MESSAGE
			message.append((char) 2);
			message.append(REQUEST_ACCEPTANCE_MESSAGE).append(FIELDSEPARATOR).append("A").append(FIELDSEPARATOR).append(FIELDSEPARATOR).append("A").append(FIELDSEPARATOR).append("1").append(FIELDSEPARATOR).append("42").append(FIELDSEPARATOR).append("0E");
			message.append((char) 3);
			
			message.append((char) 2);
			message.append(QUERY_MESSAGE).append(FIELDSEPARATOR).append(tubo);
		} else if (op == 2){
			// EOT
			message.append(FIELDSEPARATOR).append("89").append((char) 3);			
		} else if (op == 3){
			// POLL
			message.append((char) 2);
			message.append(POLL).append(FIELDSEPARATOR).append("00001").append(FIELDSEPARATOR);			
		}

		getPortaCOM().read(message.toString(), message.toString().length());
	}
}
