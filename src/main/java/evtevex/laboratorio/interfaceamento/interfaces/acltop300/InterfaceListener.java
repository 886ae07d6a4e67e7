package evtevex.laboratorio.interfaceamento.interfaces.acltop300;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class InterfaceListener extends InterfaceASTMListener {

	protected int MAX_PATIENT_NAME_CHARS = 20;
	protected int MAX_EXAMES = 10;
	protected boolean hostQuery = false;
	private List<String> request = new ArrayList<>();
	private InterfaceamentoConfiguracao configuracao;
	private ArrayList<InfoExameRequisicao> examesEnviados = new ArrayList<>();

	public InterfaceListener() {
		super();
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);

		setASTMRecordParser(record);

		this.INSTRUMENT_NAME = "top300";
		this.HOST_NAME = "top300";
		this.DELIMITERS = "@^\\";
		this.INSTRUMENT_SYSTEM_VERSION = "1394-97";
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		configuracao = new InterfaceamentoConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
	}

	@Override
	public void setPortaCOM(AbstractPort portaCOM) {
		super.setPortaCOM(portaCOM);
		if (portaCOM instanceof PortaSocketServer) {
			((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
		}

	}

	// Monta os registros de paciente e de pedido de uma amostra para a resposta ao host query
	private String enviarRequisicaoHostQuery(String pac_nome, String pac_sexo, String pac_idade, String data,
			String hora, String rackposition, String prioridade,
			String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String pac_exames,
			String acao, int sequence) {
		try {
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

			Statement st = Conexao.getStatement();

			// Montagem do nome do paciente: primeiro nome e, como sobrenome,
			// o maior entre o segundo e o terceiro nome
			String short_name = StringUtil.removerAcentos(pac_nome);
			String sobrenome = "";
			if (short_name.contains(" ")) {
				String[] aux = short_name.trim().split(" ");
				if (aux != null && aux.length > 2) {
					short_name = aux[0];
					if (aux[1].length() > aux[2].length()) {
						sobrenome = aux[1];
					} else {
						sobrenome = aux[2];
					}
				} else if (aux != null && aux.length == 2) {
					short_name = aux[0];
					sobrenome = aux[1];
				}

			}

			if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}
			if (sobrenome.length() > MAX_PATIENT_NAME_CHARS) {
				sobrenome = sobrenome.substring(0, MAX_PATIENT_NAME_CHARS);
			}

			final String nome = short_name;
			fil_codigo = Funcoes.preencheZero(fil_codigo,
					ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo,
					ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(fil_codigo);
			codigo.append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo,
					ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);

			// loop dos exames
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(
					this.exames, mco_codigo);

			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo,
					exa_lista[0].getString(), exa_lista[0].getCodigo()
							.toString(), int_codigo);
			if (Funcoes.textoVazio(tipo_amostra)) {
				tipo_amostra = "P";
			}

			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo,
					exa_lista);
			ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st,
					fil_codigo, int_codigo, exa_lista);

			Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo,
					req_codigo);

			// Inicio da montagem do bloco de dados a ser enviado ao equipamento
			StringBuilder msg = new StringBuilder();

			String patient_id = req_codigo;
			String laboratory_pid = null;

			msg.append(getPatientRecord(sequence, codigo.toString(),
					laboratory_pid, nome, sobrenome, pac_sexo, dataNasc));

			for (int i = 0; i < alternativos.length; i++) {
				msg.append(getOrderRecord(i + 1, codigo.toString(),
						alternativos[i], null, null, "R", null, tipo_amostra,
						"Q"));
			}

			return msg.toString();

		} catch (final Exception e) {
			final String filial = fil_codigo;
			final String requisicao = req_codigo;
			final String recipiente = rec_codigo;
			final String exames = pac_exames;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ErrorLogger.mostraMensagem(null, String.format("%s\nErro ao montar dados para enviar %s %s %s %s ", e.getMessage(), filial, requisicao, recipiente, exames), e.getStackTrace());
				}
			});
		}
		return "";
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
		try {
			Funcoes.mensagem(null, "Equipamento desenvolvido exclusivamente para funcionamento em modo host query não é possível enviar exames manualmente", Funcoes.MENSAGEM_AVISO);
			return "";
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

			}
			return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
		}

	}

	@Override
	public String parse(String message) {
		try {
			String checksum = null;
			String termination = null;
			int stx_index = message.indexOf(getMsgStart());
			if (stx_index < 0 || message.length() <= 5) {
				return "Erro no bloco enviado pelo equipamento";
			}
			if (stx_index > 0) {
				message = message.substring(stx_index);
			} else if (stx_index < 0) {
				return "Erro no bloco enviado pelo equipamento";
			}
			message = message.substring(2, message.length() - 2);
			checksum = message.substring(message.length() - 2);
			termination = message.substring(message.length() - 3,
					message.length() - 2);
			message = message.substring(0, message.length() - 2);

			if (checkCRC(message, checksum)) {

				if (middleFrame && (!rx_list.isEmpty()) && (rx_list.getUltimoInserido() < rx_list.size())) {
					String last = rx_list.get(rx_list.getUltimoInserido());
					message = last.substring(0, last.length() - 1) + message;
					rx_list.remove(rx_list.getUltimoInserido());
				}
				middleFrame = false;

				if (message.contains(String.valueOf('\r'))) {
					String[] tmp = message.split(String.format("[%s]", '\r'));
					for (String s : tmp) {
						if (s.length() > 1) {
							rx_list.add(s);
						}
					}
				}else{
					rx_list.add(message);
				}

				if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
					middleFrame = true;
					return "";
				}

				rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);

				while (!rx_list.isEmpty()) {
					recordParser.recordFound(rx_list.remove(0));
				}

				Conexao.arquivaSQL();

				RefreshTimer.waitAndRefresh(InterfaceListener.this, TIME_TO_REFRESH);
				return "";

			} else {
				rx_list.clear();
				return "Erro ao receber bloco de dados: CRC incompatível!";
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
			rx_list.clear();
			interromperTimer();
			setIdle();
			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}

	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id) {
		try {
			if (!Funcoes.textoVazio(starting_range) && starting_range.length() > 1) {
				String sampleId = starting_range.substring(1).trim();
				hostQuery = true;
				if (!Funcoes.textoVazio(sampleId)) {
					ArrayList<String> amostras = new ArrayList<String>();

					if (sampleId.contains("@^")) {
						amostras = StringUtil.explode(sampleId, "@^");
					} else {
						amostras.add(sampleId);
					}

					for (String amostra : amostras) {
						if (Funcoes.textoVazio(amostra)) {
							fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
						} else {

							if (amostra.trim().length() != ParametrosGerais
									.getDigitosTuboFilial()
									+ ParametrosGerais
											.getDigitosTuboRequisicao()
									+ ParametrosGerais.getDigitosTuboTubo()) {
								fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));

							} else {
								if (!request.contains(amostra)) {
									request.add(amostra);
								}
							}
						}
					}

					if (!request.isEmpty()) {
						hostQuery = true;
					} else {
						fireExcecaoEncontrada(String.format(
								"Pedido de amostra do aparelho sem nenhum Sample ID: %s",
								starting_range));
					}
				} else {
					fireExcecaoEncontrada(
							"Pedido de amostra do aparelho sem nenhum Sample ID");
				}
			}
		} catch (final Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
	}

	@Override
	public void handShakeCharReceived(char c) {
		try {
			switch (c) {
				case '\u0005':
					if (isTX() || (tx_list.size() > 0 && rx_counter < MAX_TENTATIVAS_RX && !request.isEmpty())) {
						getPortaCOM().write(String.valueOf('\u0015'));
						rx_counter++;
					} else {
						rx_counter = 0;
						tratarEnquiry();
					}
					break;

				case '\u0006':
					tratarAcknowledge();
					break;
				case '\u0004':
					tratarEndOfTX();
					break;

				case '\u0015':
					tratarNegativeAck();
					break;

				default:
					caracterNaoEsperado();
			}
		} catch (final Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
			fireMensagemEnviada(new StringBuilder("Erro ao estabelecer comunicação com o equipamento: ").append(ex.getMessage()).toString(), 1, 5000);
			if (tx_list.size() > 0) {
				limpaDadosRequisicao();
			}
			setIdle();
		}
	}

	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		if (hostQuery && !request.isEmpty()) {
			responseHostQuery();
		}
	}

	public void responseHostQuery() {
		try {

			if (request.isEmpty()) {
				return;
			}

			StringBuilder msg = new StringBuilder();
			msg.append(getHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

			int sequence = 1;
			while (!request.isEmpty()) {

				String sampleId = request.remove(0);

				String fil_codigo = sampleId.substring(0,
						ParametrosGerais.getDigitosTuboFilial());
				sampleId = sampleId.substring(ParametrosGerais
						.getDigitosTuboFilial());
				String req_codigo = sampleId.substring(0,
						ParametrosGerais.getDigitosTuboRequisicao());
				String rec_codigo = sampleId.substring(ParametrosGerais
						.getDigitosTuboRequisicao());

				String pac_nome = null;
				String pac_sexo = null;
				String pac_idade = null;
				String data = null;
				String hora = null;
				String rack = null;
				String prioridade = null;
				String int_codigo = null;
				String mco_codigo = null;
				String pac_exames = "";
				String acao = "A";

				// aba 0: pendentes; aba 1: enviados
				Object req[] = getRequisicaoAba(fil_codigo, req_codigo,
						rec_codigo, ABA_NAOENVIADOS);

				PanelAbaAbstrata aba = equipamento
						.getTab(0);

				if (req != null) {
					pac_exames = (String) req[aba.getColIndice("Exame")];
				}

				if (req == null) {
					req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo,
							ABA_PENDENTES);
					aba = equipamento.getTab(1);
					if (req != null) {
						pac_exames += " ";
						List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo,
								req_codigo, rec_codigo,
								ABA_PENDENTES);
						for (Object[] r : reqs) {
							pac_exames += (String) r[aba
									.getColIndice("Exame")] + " ";
						}
						pac_exames = pac_exames.trim();
					}
				}

				if (req != null) {

					pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba
							.getColIndice("Paciente")] : null;
					pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba
							.getColIndice("S")] : null;
					data = aba.getColIndice("Data") >= 0 ? (String) req[aba
							.getColIndice("Data")] : null;
					hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba
							.getColIndice("Hora")] : null;
					rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba
							.getColIndice("Rack")] : null;
					int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba
							.getColIndice("Interface")] : null;
					mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba
							.getColIndice("Cód. Mat.")] : null;

					String registros = enviarRequisicaoHostQuery(pac_nome, pac_sexo,
							pac_idade, data, hora, rack, prioridade, fil_codigo,
							int_codigo, req_codigo, mco_codigo, rec_codigo,
							pac_exames.trim(), acao, sequence++);

					if (!registros.isEmpty()) {
						msg.append(registros);
						InfoExameRequisicao infoExameRequisicao = new InfoExameRequisicao(
								fil_codigo, req_codigo, mco_codigo, rec_codigo,
								pac_nome, pac_idade, pac_sexo, data, hora,
								pac_exames.trim());
						infoExameRequisicao.setInterface(int_codigo);
						examesEnviados.add(infoExameRequisicao);
					}

				} else {
					fireExcecaoEncontrada(String.format(
							"Nenhuma requisição encontrada para a amostra %s %s %s", fil_codigo, req_codigo, rec_codigo));
				}

			} // fim do while !request
			msg.append(ASTMStandard.getDefaultTerminationRecord("F"));
			if (tx_list == null) {
				tx_list = new MemoryList<String>();
			}
			if (rx_list == null) {
				rx_list = new MemoryList<String>();
			}
			tx_list.clear();
			tx_list.add(msg.toString());

			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			getPortaCOM().write(String.valueOf('\u0005'));
			hostQuery = false;
			this.fil_codigo = null;
			this.int_codigo = null;
			this.req_codigo = null;
			this.pac_nome = null;
			this.pac_sexo = null;
			this.req_idade = null;
			this.req_data = null;
			this.req_hora = null;
			this.mco_codigo = null;
			this.rec_codigo = null;
			this.pac_exames = null;
			this.exames = null;
			this.ultima_acao = null;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
	}

	public void limparWorklistEnvio() {
		request.clear();
	}

	@Override
	protected void encerrarTransmissao() throws Exception {
		if (exames == null && configuracao.getModoHostQuery() && examesEnviados.size() > 0) {

			final ArrayList<InfoExameRequisicao> examesEnviadosAux = new ArrayList<InfoExameRequisicao>();

			for (InfoExameRequisicao infoExameRequisicao : examesEnviados) {
				examesEnviadosAux.add(infoExameRequisicao);
			}

			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						Statement st = Conexao.getStatement();
						for (int i = 0; i < examesEnviadosAux.size(); i++) {

							String fil_codigo = examesEnviadosAux.get(i).getFilial();
							String int_codigo = examesEnviadosAux.get(i).getInterface();
							String req_codigo = examesEnviadosAux.get(i).getCodigo();
							String mco_codigo = examesEnviadosAux.get(i).getMaterial();
							String rec_codigo = examesEnviadosAux.get(i).getRecipiente();
							String pac_nome = examesEnviadosAux.get(i).getNome();
							String[] exames = examesEnviadosAux.get(i).getExames().split(" ");

							if (exames != null && exames.length > 0) {
								
								for (int j = 0; j < exames.length; j++) {

									int situacao = getExameSituacao(st, fil_codigo, int_codigo,
											req_codigo, exames[j], mco_codigo, rec_codigo);

									atualizarSituacaoExame(st, fil_codigo,
											req_codigo, rec_codigo, exames[j], mco_codigo,
											int_codigo, null, situacao < 2 ? 1 : 3);
									System.out.println(String.format("Atualizando %s %s %s %s %s %s %s  ",fil_codigo,
											req_codigo, rec_codigo, exames[j], mco_codigo,
											int_codigo, situacao ));
								}

								Conexao.arquivaSQL();
								fireMensagemEnviada(new StringBuilder("Exame(s) enviado(s) com sucesso para ").append(pac_nome).toString(), 0, 10000);

								firePacienteEnviado(req_codigo, pac_nome,
										examesEnviadosAux.get(i).getSexo(), examesEnviadosAux.get(i).getIdade(),
										examesEnviadosAux.get(i).getData(), examesEnviadosAux.get(i).getHora(),
										examesEnviadosAux.get(i).getExames());
							}
						}

						fireAtualizarTabela();
						fireAtualizarTabela(0);

					} catch (SQLException e) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
							}
						});
					}

				}
			});
			th.start();
			examesEnviados.clear();

			interromperTimer();
			getPortaCOM().write(String.valueOf('\u0004'));
			setIdle();

		} else {
			super.encerrarTransmissao();
		}
	}

	@Override
	public String getErroTraduzido(String erro) {
		return erro;
	}

	private String getHeaderRecord(String delimiters, String password,
			String host, String receiver_id_name, String version_number) {

		Random r = new Random();
		long number1 = r.nextLong();
		if (number1 < 0) {
			number1 *= -1;
		}
		int number2 = r.nextInt(99999);
		if (number2 < 0) {
			number2 *= -1;
		}

		String number1Aux = String.valueOf(number1);
		if (number1Aux.length() > 10) {
			number1Aux = number1Aux.substring(0, 10);
		}

		String number2Aux = String.valueOf(number2);
		if (number2Aux.length() > 5) {
			number2Aux = number1Aux.substring(0, 5);
		}

		StringBuilder record = new StringBuilder("H|");

		// delimiters
		record.append(delimiters == null ? "" : delimiters);
		record.append("|");

		// message control ID (NNNNNNNNNN_EEEEE)
		record.append("<").append(number1Aux).append("_").append(number2).append(">");
		record.append("<").append(number1Aux).append("_").append(number2 + 1).append(">");
		record.append("|");

		// access password
		record.append(password == null ? "" : password);
		record.append("|");

		// sender ID
		record.append(host == null ? "" : host);
		record.append("||||");

		// receiver ID name
		record.append("|");
		record.append(receiver_id_name == null ? "" : receiver_id_name);

		record.append("||P|");
		// version number
		record.append(version_number);
		record.append("|");

		// date and time
		record.append(ASTMStandard.getCurrentMoment());

		// terminator
		record.append("|");
		record.append('\r');

		return record.toString();

	}

	private String getOrderRecord(int order_sequence, String sample_id,
			ExameMaterial test_item_numbers,
			ExameMaterial test_item_names, String dilution,
			String priority, String action_code, String sample_type,
			String report_type) {
		StringBuilder record = new StringBuilder("O|");

		// order sequence
		record.append(order_sequence);
		record.append("|");
		// sample id
		record.append(sample_id == null ? "" : sample_id);
		record.append("||");
		// test item(s) code(s)
		if (test_item_numbers != null) {
			record.append("^^^");
			record.append(test_item_numbers.getNomeExame());
			record.append(test_item_names == null ? ""
					: new StringBuilder().append('^').append(test_item_names.getNomeExame()).toString());

			// dilution
			record.append(dilution == null ? "" : "^" + dilution);
		}
		// priority
		record.append("|");
		record.append(priority == null ? "" : priority);
		record.append("||||||");
		// action code
		record.append(action_code == null ? "" : action_code);
		record.append("||||");
		// sample type
		record.append(sample_type == null ? "" : sample_type);
		record.append("||||||||||");
		// report type
		record.append(report_type == null ? "" : report_type);
		record.append("||||||");

		// add CR at the end
		record.append('\r');

		return record.toString();

	}

	private String getPatientRecord(int patient_sequence, String patient_id, String laboratory_pid,
			String pac_nome, String pac_sobrenome, String pac_sexo, Date dataNasc) {
		StringBuilder record = new StringBuilder("P|");

		// sequence number
		record.append(patient_sequence);
		record.append("|");
		// lab. assigned id
		record.append(patient_id == null ? "" : patient_id);
		record.append("|");
		// laboratory-assigned PID
		record.append(laboratory_pid == null ? "" : laboratory_pid);

		// patient name
		record.append("||");
		record.append(pac_sobrenome == null ? "" : pac_sobrenome);
		record.append(pac_nome == null ? "^^^^" : "^" + pac_nome + "^^^");

		// birthdate
		record.append("||");
		record.append(dataNasc == null ? "" : Funcoes.formataData("yyyyMMdd", dataNasc));
		// sex
		record.append("|");
		record.append(pac_sexo == null ? "" : pac_sexo);
		record.append("|||||");

		// add CR at the end
		record.append('\r');

		return record.toString();

	}

	@Override
	public void teste() {
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION,
				JOptionPane.YES_NO_OPTION, null, new String[]{"Query","ACK", "Resultado", "EOT", "NAK", "ENQ"}, null);

		if (op == 0) {
			query();
		} else if (op == 1) {
			handShakeCharReceived('\u0006');
		}else if (op == 2) {
			resultado();
		} else if (op == 3) {
			handShakeCharReceived('\u0004');
		} else if (op == 4) {
			handShakeCharReceived('\u0015');
		} else if (op == 5) {
			handShakeCharReceived('\u0005');
		}
	}

	private void query() {
		StringBuilder msg = new StringBuilder();
		msg.append("[STX]1H|@^\\|<1505245218_15231><1505245218_15232>||top300|||||top300||P|1394-97|20170912164018[CR]");
		msg.append("Q|1|^010004415004||||||||||O@N[CR]");
		msg.append("L|1|N[CR][ETX]AA[LINE]");
		msg.setLength(0);
		msg.append("[STX]1H|@^\\|<1505498065_22672><1505498065_22673>||top300|||||top300||P|1394-97|20170915145425[CR]");
		msg.append("Q|1|^012395601055@^012395539055@^012382874055||||||||||O@N[CR]");
		msg.append("L|1|N[CR][ETX]F8[LINE]");
		parse(equipamento.arruma(msg.toString()));
		handShakeCharReceived('\u0004');
	}

	private void resultado() {
		StringBuilder msg = new StringBuilder();
		msg.append("[STX]1H|@^\\|<1505496913_22605><1505497097_22621>||top300|||||top300||P|1394-97|20170915143817[CR]");
		msg.append("P|1||||^|||U|||||^[CR]");
		msg.append("O|1|012391722055|<1505496849_22582>|^^^131|R|20170915143513|||||||||P||||||||||O@F[CR]");
		msg.append("R|1|^^^131|10.9|s||N||F@V||SysAdmin^SysAdmin||2017[ETB]BD[LINE]");
		parse(equipamento.arruma(msg.toString()));
		msg.setLength(0);
		msg.append("[STX]20915143817|top300^03^1[CR]");
		msg.append("R|2|^^^131|108|%||H||F@V||SysAdmin^SysAdmin||20170915143817|top300^03^1[CR]");
		msg.append("C|1|I|5506^Acima[SP]intervalo[SP]normal^HN|I[CR]");
		msg.append("R|3|^^^131|0.93|INR||N||F@V||SysAdmin^SysAdmin||20170915143817|top300^03^1[CR]");
		msg.append("L|1|N[CR]");
		msg.append("[ETX]AA[LINE]");
		parse(equipamento.arruma(msg.toString()));

		msg.setLength(0);
		msg.append("[STX]1H|@^\\|<1505500420_22728><1505501565_22959>||top300|||||top300||P|1394-97|20170915155245[CR]");
		msg.append("P|1||||^|||U|||||^[CR]");
		msg.append("O|1|012391918055|<1505500414_22707>|^^^921|R|20170915153340|||||||||P||||||||||O@F[CR]");
		msg.append("R|1|^^^921|34.3|s||N||F@V||SysAdmin^SysAdmin||2017[ETB]A7[LINE]");
		parse(equipamento.arruma(msg.toString()));
		msg.setLength(0);
		msg.append("[STX]20915153920|top300^03^1[CR]");
		msg.append("R|2|^^^921|1.23|Ratio||N||F@V||SysAdmin^SysAdmin||20170915153920|top300^03^1[CR]");
		msg.append("L|1|N[CR][ETX]F8[LINE]");
		msg.append("");
		msg.append("");
		msg.append("");
		parse(equipamento.arruma(msg.toString()));
		parse(equipamento.arruma(msg.toString()));

	}
}
