package evtevex.laboratorio.interfaceamento.interfaces.gempremier3500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Classe para comunicação com o equipamento GEM PREMIER 3500
 * 
 * Eventos tratados: query order, resultado
 */
public class InterfaceListener extends InterfaceASTMListener {

	/**
	 * Nome atribuído para o exame no conjunto de resultados de gasometria
	 */
	public String NOME_EXAME = "GASO";

	/**
	 * Lista para armazenar solicitações de hostQuery
	 */
	private List<String> request = new ArrayList<String>();

	/**
	 * Armazena o tipo de uma solicitação hostQuery
	 */
	private int hostQuery = 0;

	/**
	 * Nenhum QUERY aguardando envio
	 */
	private final int NO_QUERY = 0;

	/**
	 * QUERY por ordem aguardando envio
	 */
	private final int QUERY_ORDER = 1;

	/**
	 * QUERY por demográficos aguardando envio
	 */
	private final int QUERY_DEMOGRAFICOS = 2;


	/**
	 * Utilizar protocolo hostquery
	 */
	private boolean modoHostQuery = false;

	public InterfaceListener() {
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		InterfaceamentoConfiguracao configuracao = new InterfaceamentoConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		modoHostQuery = configuracao.getModoHostQuery();
	}

	@Override
	public String parse(String message) {
		try {
			String checksum = null;
			String termination = null;
			int stx_index = message.indexOf(getMsgStart());
			if (stx_index < 0 || message.length() <= 5)
				return "Erro no bloco enviado pelo equipamento";
			if (stx_index > 0)
				message = message.substring(stx_index);
			else if (stx_index < 0)
				return "Erro no bloco enviado pelo equipamento";
			message = message.substring(2, message.length() - 2); // Identifica
			// e remove
			// o
			// cabeçalho
			// do
			// frame
			checksum = message.substring(message.length() - 2);
			termination = message.substring(message.length() - 3, message
					.length() - 2);
			message = message.substring(0, message.length() - 2); // Retira o
			// CRC da
			// string
			if (checkCRC(message, checksum)) {
				/*
				 * Se é um frame do meio, concatenar dado recebido do equipamento
				 * com o ultimo frame
				 */
				if (middleFrame
						&& !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
					String last = rx_list.get(rx_list.getUltimoInserido());
					message = last.substring(0, last.length() - 1) + message; // Retira
					// o \r do
					// ultimo
					// frame,
					// concatena
					// e
					// substitui
					rx_list.remove(rx_list.getUltimoInserido());
				}
				middleFrame = false;
				if (message.contains(String.valueOf('\r'))) {
					String[] tmp = message.split(String
							.format("[%s]", '\r'));
					for (String s : tmp)
						if (s.length() > 1)
							rx_list.add(s);
				} else {
					rx_list.add(message);
				}
				if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
					middleFrame = true;
					return "";
				} else { // modo conversa pois é terminação de frame 03
					// Removendo items repetidos após remontagem de frames
					rx_list = (MemoryList<String>) ListUtil
							.removeItemIgual(rx_list);
					while (!rx_list.isEmpty())
						recordParser.recordFound(rx_list.remove(0));
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH); // Aguarda
					// e
					// atualiza
					// as
					// abas
				}
			} else {
				rx_list.clear();
				return "Erro ao receber bloco de dados: CRC incompatível!";
			}
			return "";
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: parse");
			rx_list.clear();
			interromperTimer();
			setIdle();
			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e
								.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}

	@Override
	public void setPortaCOM(AbstractPort portaCOM) {
		super.setPortaCOM(portaCOM);
		if (portaCOM instanceof PortaCOM)
			((PortaCOM) portaCOM).setBuscaHandshakeMensagemInteira(true);
	}

	@Override
	public void dataChanged() {
		try {
			String message = getPortaCOM().getInputString();
			if (message.length() == 2
					&& message.equals(String.valueOf('\u0004')
							+ String.valueOf('\u0005')))
				getPortaCOM().write(String.valueOf('\u0006'));
			message = getPortaCOM().removeInputString(getMsgEnd());
			if (!message.equals("")) {
				getPortaCOM().write(String.valueOf('\u0006'));
				parse(message);
				if (isRX()) {
					aguardarProximoFrame();
				}
			} else {
				if (isRX()) {
					aguardarProximoFrame();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: evento de dados recebidos");
			fireMensagemEnviada(
					"Erro ao receber dados do equipamento: " + ex.getMessage(),
							1, 5 * 1000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
		}

	}


	@Override
	protected void encerrarTransmissao() throws Exception {
		if (tx_list.getUltimoLido() == tx_list.size() - 1) {
			Statement st = Conexao.getStatement();
			if (exames != null) {
				for (int i = 0; i < exames.length; i++) {
					if (!Funcoes.textoVazio(rec_tuboPai) && curva
							&& !examesFilho.isEmpty()) {
						for (String exame : examesFilho) {
							int situacao = BDUtil.getDesmSituacao(fil_codigo,
									int_codigo, req_codigo, exames[i],
									mco_codigo, rec_tuboPai, exame, mco_codigo);
							BDUtil.setExmSituacaoFilho(st, fil_codigo,
									int_codigo, req_codigo, exames[i],
									mco_codigo, exame, mco_codigo, rec_tuboPai,
									situacao < 2 ? 1 : 3);
						}
						int situacao = getExameSituacao(st, fil_codigo,
								int_codigo, req_codigo, exames[i], mco_codigo,
								rec_codigo);
						if (BDUtil.isGrupoInteiroPendente(fil_codigo,
								int_codigo, req_codigo, exames[i], mco_codigo,
								rec_tuboPai)) {
							atualizarSituacaoExame(st, fil_codigo, req_codigo,
									rec_tuboPai, exames[i], mco_codigo,
									int_codigo, null, situacao < 2 ? 1 : 3);
						}
					} else if (!examesFilho.isEmpty()) {
						int situacao = getExameSituacao(st, fil_codigo,
								int_codigo, req_codigo, exames[i], mco_codigo,
								rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo,
								rec_codigo, exames[i], mco_codigo, int_codigo,
								null, situacao < 2 ? 1 : 3);
						BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo,
								int_codigo, req_codigo, exames[i], mco_codigo,
								rec_codigo, situacao < 2 ? 1 : 3);
					} else {
						int situacao = getExameSituacao(st, fil_codigo,
								int_codigo, req_codigo, exames[i], mco_codigo,
								rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo,
								rec_codigo, exames[i], mco_codigo, int_codigo,
								null, situacao < 2 ? 1 : 3);
					}
				}
				Conexao.arquivaSQL();
				String acao = (ultima_acao.equals("C") ? "excluido(s)"
						: "enviado(s)");
				fireMensagemEnviada("Exame(s) " + acao + " com sucesso para "
						+ pac_nome, 0,
						10 * 1000);
			} else
				fireMensagemEnviada("Nenhum exame localizado para encerrar para "
						+ pac_nome, 0,
						10 * 1000);
			Conexao.fecharStatement(st);
		}
		interromperTimer();
		if (modoHostQuery) {
			getPortaCOM().write(String.valueOf('\u0004'));
			getPortaCOM().clearInputString();
		}
		if (ultima_acao.equals("N"))
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade,
					req_data, req_hora, pac_exames);
		limpaDadosRequisicao();
		fireAtualizarTabela();
		fireAtualizarTabela(0);
		setIdle();
	}


	@Override
	public void responderRequest(String starting_range, String ending_range,
			String statusCode) {
		if (statusCode.equalsIgnoreCase("D"))
			hostQuery = QUERY_DEMOGRAFICOS;
		else if (statusCode.equalsIgnoreCase("O"))
			hostQuery = QUERY_ORDER;
		try {
			int pos = 0;
			if (starting_range.startsWith("^"))
				pos = 1;
			String sampleId = starting_range.substring(pos).trim();
			if (Funcoes.textoVazio(sampleId))
				return;
			if (Funcoes.textoVazio(sampleId)) {
				fireExcecaoEncontrada(String.format(
						"Amostra com o código fora do padrão %s ", sampleId));
				hostQuery = NO_QUERY;
				return;
			}
			if (sampleId.trim().length() == ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
				if (!request.contains(sampleId))
					request.add(sampleId);
				return;
			} else {
				fireExcecaoEncontrada(String.format(
						"Amostra com o código fora do padrão %s ", sampleId));
				hostQuery = NO_QUERY;
				return;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
	}
	
	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		if (hostQuery > NO_QUERY && !request.isEmpty())
			responseHostQuery();
	}

	public void responseHostQuery() {
		try {
			if (request.isEmpty())
				return;
			String sampleId = request.remove(0);
			String codigoEtiqueta = sampleId; //Armazena o código original para rastreamento do requerimento
			String fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = sampleId.substring(0,
					ParametrosGerais.getDigitosTuboRequisicao());
			String rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			StringBuilder pac_exames = new StringBuilder("");
			String acao = "N";
			DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(codigoEtiqueta);
			if (dce != null){
				fil_codigo = Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial());
				req_codigo = Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
				rec_codigo = Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo());
			}
			Object[] req = getRequisicaoAba(fil_codigo, req_codigo,
					rec_codigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento
					.getTab(0);
			if (req != null)
				pac_exames.append((String) req[aba.getColIndice("Exame")]);
			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo,
						ABA_PENDENTES);
				aba = equipamento
						.getTab(1);
				if (Funcoes.textoVazio(pac_exames.toString()) && req != null
						&& aba != null)
					pac_exames.append((String) req[aba.getColIndice("Exame")])
					.append(" ");
				if (req != null) {
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo,
							req_codigo, rec_codigo,
							ABA_PENDENTES);
					for (Object[] r : reqs)
						pac_exames.append(
								(String) r[aba.getColIndice("Exame")]).append(
										" ");
				}
			}
			String situacao = null;
			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo,
						ABA_PRONTOS);
				if (req != null) {
					aba = equipamento
							.getTab(2);
					if (req != null) {
						String tuboPai = Funcoes.preencheZero(
								(String) req[aba.getColIndice("Tubo")],
								ParametrosGerais.getDigitosTuboTubo());
						List<Object[]> reqs = getTodasRequisicaoAba(
								fil_codigo,
								req_codigo,
								(tuboPai.equals(rec_codigo)) ? rec_codigo
										: tuboPai,
										ABA_PRONTOS);
						for (Object[] r : reqs) {
							if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2
									&& Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7) {
								situacao = (String) r[aba.getColIndice("Sit")];
								String exame = (String) r[aba.getColIndice("Exame")];
								mco_codigo = (String) req[aba.getColIndice("Cód. Mat.")];
								int_codigo = (String) req[aba.getColIndice("Interface")];
								if (BDUtil.isGrupoInteiroRepetido(fil_codigo,
										int_codigo, req_codigo, exame,
										mco_codigo,
										(tuboPai.equals(rec_codigo)) ? rec_codigo
												: tuboPai)) {
									pac_exames.append(exame).append(" ");
									acao = "A";
								} else {
									BDExame[] filhos = BDUtil.getDesmExamesFilhos(fil_codigo,
											int_codigo, req_codigo, exame,
											mco_codigo,
											(tuboPai.equals(rec_codigo)) ? rec_codigo
													: tuboPai);
									if (filhos != null)
										for (BDExame bdExame : filhos) {
											if (Funcoes
													.preencheZero(bdExame.getRecipienteFilho(),
															ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo)
													&& bdExame.getSituacao() > 2
													&& bdExame.getSituacao() < 7) {
												pac_exames.append(
														bdExame.getExame())
														.append(" ");
												acao = "A";
											}
										}
								}
							}
						}
					}
				}
			}
			if (req != null
					&& !Funcoes.textoVazio(pac_exames.toString())) {
				String req_codigoapoio = null;
				if (req[aba.getColIndice("Cod. Apoiado")] != null
						&& !Funcoes.textoVazio((String) req[aba
						                                    .getColIndice("Cod. Apoiado")])) {
					String requisicao = (String) req[aba.getColIndice("Código")];
					if (ParametrosGerais.isAgruparGuiasInterface())
						requisicao = (String) req[aba.getColIndice("Multiguia")];
					fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
					requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
							ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
					String tubo = (String) req[aba.getColIndice("Tubo")];
					tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
					req_codigo = requisicao;
					rec_codigo = tubo;
					if (req[aba.getColIndice("Cod. Apoiado")] != null
							&& !Funcoes.textoVazio((String) req[aba
							                                    .getColIndice("Cod. Apoiado")]))
						req_codigoapoio = (String) req[aba
						                               .getColIndice("Cod. Apoiado")];
				}
				pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba
				                                                            .getColIndice("Paciente")] : null;
				pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba
				                                                     .getColIndice("S")] : null;
				data = aba.getColIndice("Data") >= 0 ? (String) req[aba
				                                                    .getColIndice("Data")] : null;
				hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba
				                                                    .getColIndice("Hora")] : null;
				int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba
				                                                               .getColIndice("Interface")]
				                                                               : null;
				mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba
				                                                                .getColIndice("Cód. Mat.")]
				                                                                : null;
				HashMap<String, String> map = new HashMap<String, String>();
				if (!Funcoes.textoVazio(req_codigoapoio)) {
					map.put("codigoApoiado", req_codigoapoio);
					map.put("codigoEtiqueta", codigoEtiqueta);
					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
							"", prioridade, fil_codigo, int_codigo, req_codigo,
							mco_codigo, rec_codigo, pac_exames.toString()
							.trim(), acao, map);
				} else{
					map.put("codigoEtiqueta", codigoEtiqueta);
					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
							"", prioridade, fil_codigo, int_codigo, req_codigo,
							mco_codigo, rec_codigo, pac_exames.toString()
							.trim(), acao, map);
				}
			} else {
				fireExcecaoEncontrada(String.format("Nenhuma requisição encontrada para a amostra %s %s %s",
								fil_codigo, req_codigo, rec_codigo));
				if (!request.isEmpty())
					responseHostQuery();
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String pac_exames, String acao,
			HashMap<String, String> mapaParametros) {
		try {
			if (tx_list == null)
				tx_list = new MemoryList<>();
			if (rx_list == null)
				rx_list = new MemoryList<>();
			tx_list.clear();
			rx_list.clear();
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			this.exames = pac_exames.split(" ", 0);
			this.ultima_acao = acao;
			if (!modoHostQuery) {
				encerrarTransmissao();
				return "";
			}
			Statement st = Conexao.getStatement();
			String short_name = StringUtil.removerAcentos(pac_nome);
			if (short_name.length() > MAX_PATIENT_NAME_CHARS)
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			fil_codigo = Funcoes.preencheZero(fil_codigo,
					ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo,
					ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(fil_codigo)
			.append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);
			if (mapaParametros != null
					&& !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
				codigo.setLength(0);
				codigo.append(mapaParametros.get("codigoApoiado"));
			}
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(
					exames, mco_codigo);
			String tipo_amostra = BDUtil
					.getExmEquipamentoMaterial(fil_codigo, exa_lista[0]
							.getString(), exa_lista[0].getCodigo().toString(), int_codigo);
			if (Funcoes.textoVazio(tipo_amostra))
				tipo_amostra = "A";
			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo,
					int_codigo, exa_lista);
			ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			Conexao.fecharStatement(st);
			String nome = short_name;
			String sobrenome = null;
			tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS,
					PASSWORD, HOST_NAME, "", null, "", ""));
			if (tx_list.size() < 0)
				throw new Exception("Não foi possível montar o cabeçalho de envio");
			String laboratory_pid = codigo.toString();
			String sexo = "U"; // Sexo Ignorado
			if (pac_sexo.equalsIgnoreCase("F"))
				sexo = "F";
			else if (pac_sexo.equalsIgnoreCase("M"))
				sexo = "M";
			tx_list.add(ASTMStandard.getDefaultPatientRecord(1, "",
					laboratory_pid, nome, sobrenome, sexo));
			if (tx_list.size() < 0)
				throw new Exception("Não foi possível  montar o registro do paciente");
			// Caso uma requisição na forma de query seja recebida
			if (hostQuery > NO_QUERY  && hostQuery == QUERY_ORDER) {
				tx_list.add(ASTMStandard.getDefaultOrderRecord(1, codigo
						.toString(), null, null, null, null, null, tipo_amostra,
						null));
				if (tx_list.size() < 0)
					throw new Exception("Não foi possível montar o registro da requisicao");
			}
			tx_list.add(ASTMStandard.getDefaultTerminationRecord(""));
			if (tx_list.size() < 0)
				throw new Exception("Não foi possível montar o rodapé de envio");
			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			getPortaCOM().write(String.valueOf('\u0005'));
			hostQuery = NO_QUERY;
			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			hostQuery = NO_QUERY;
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
			"AbstractASTMInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger
				.mostraMensagem(null, ex.getMessage(), ex
						.getStackTrace(),
				"AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String pac_exames, String acao) {
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
				rackposition, prioridade, fil_codigo, int_codigo, req_codigo,
				mco_codigo, rec_codigo, pac_exames, acao, null);
	}

	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}

	@Override
	public void teste(){
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", 0, 0, null, new String[]{"Query","ACK","Resultado","EOT"}, null);			
		if(op == 0)
			query();
		else if(op == 1)
			confirmacaoACK();
		else if(op == 2)
			resultado();
		else if(op == 3)
			finalizaTransmissao();
	} 
	
	protected void finalizaTransmissao(){
		handShakeCharReceived('\u0004');		
	}
	
	protected void confirmacaoACK(){
		for(int i = 0; i < 10; i++)
			handShakeCharReceived('\u0006');
	}
	
	private void query(){
		String idAmosta = JOptionPane.showInputDialog("Informe o Id da amostra?");
		StringBuffer buf = new StringBuffer();
		buf.append("[STX]1H|\\^&|||GEM[SP]3500^7.2.5[SP][SP][SP][SP][SP]^16086827^^650504^2.4|||||||||20170411153130[CR]");
		buf.append("P|1||" + idAmosta + "[CR]");
		buf.append("O|1||93||||||||||||V");
		buf.append("R|1|^^^BEecf|4.");
		buf.append("2|mmol/L||||||||20170411153129[CR]");
		buf.append("R|2|^^^HCO3-|28.5|mmol/L[CR]");
		buf.append("R|3|^^^SO2c|57|%[CR]");
		buf.append("R|4|^^^TCO2|29.8|mmol/L[CR]");
		buf.append("R|5|^^^THbc||g/dL[ETB]02[LINE]");
		parse(equipamento.arruma(buf.toString()));
		buf.setLength(0); 
		buf.append("[STX]2||C[CR]");
		buf.append("R|6|^^^pCO2|43|mmHg[CR]");
		buf.append("R|7|^^^pH|7.43[CR]");
		buf.append("R|8|^^^pO2|29|mmHg[CR]");
		buf.append("R|9|^^^Temp|37.0|C[CR]");
		buf.append("L|1[CR]");
		buf.append("[ETX]B7[LINE]"); 
		parse(equipamento.arruma(buf.toString()));  
		finalizaTransmissao();
	}
	
	private void resultado(){ 
		String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra?");
		if(Funcoes.textoVazio(idAmostra))
			return;
		StringBuffer buf = new StringBuffer();
		buf.append("[STX]1H|\\^&|||GEM[SP]3500^7.2.5[SP][SP][SP][SP][SP]^16086827^^650504^2.4|||||||||20170411173209[CR]");
		buf.append("P|1||"+ idAmostra +"[CR]");
		buf.append("O|1||96||||||||||||V[CR]");
		buf.append("R|1|^^^BEecf|2.7|mmol/L||||||||20170411173207[CR]");
		buf.append("R|2|^^^HCO3-|27.3|mmol/L[CR]");
		buf.append("R|3|^^^SO2c|76|%[CR]");
		buf.append("R|4|^^^TCO2|28.6|mmol/L[CR]");
		buf.append("R|5|^^^THbc||g/dL[ETB]0E[LINE]");
		parse(equipamento.arruma(buf.toString()));  
		buf.setLength(0);
		buf.append("[STX]2||C[CR]");
		buf.append("R|6|^^^pCO2|43|mmHg[CR]");
		buf.append("R|7|^^^pH|7.41[CR]");
		buf.append("R|8|^^^pO2|40|mmHg[CR]");
		buf.append("R|9|^^^Temp|37.0|C[CR]");
		buf.append("L|1[CR]");
		buf.append("[ETX]AE[LINE]");
		parse(equipamento.arruma(buf.toString()));  
	}	
	
}
