package evtevex.laboratorio.interfaceamento.interfaces.bactec;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.padroes.bdmodem.BdModemStandard;
import evtevex.laboratorio.interfaceamento.padroes.bdmodem.InterfaceBdModemListener;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Timer;

public class InterfaceListener extends InterfaceBdModemListener {

	private ThreadRecebimento threadRecebimento;

	private List<String> request = new ArrayList<String>();

	protected boolean hostQuery = false;
	protected String host_fil_codigo = "";
	protected String host_req_codigo = "";
	protected String host_rec_codigo = "";

	private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
	private Timer timerResultados;
	private Thread buscaResultados;

	public InterfaceListener() {
		RecordParser record = new RecordParser();
		record.setInterfaceBdModemListener(this);

		super.setBdModemRecordParser(record);

		MAX_PATIENT_NAME_CHARS = 40;

		threadRecebimento = new ThreadRecebimento(this);

		ConfiguracaoSerial configuracaoSerial = Variaveis.equipamentos.get(0);
		configuracao.setXmlVariaveis(configuracaoSerial
				.getVariaveisConfiguracao());

		if (Funcoes.isNumeric(configuracao.getTempoParaBuscarResultados())) {
			// tempo configurado em minutos
			int tempoIteracoesBuscarResultados = Integer
					.parseInt(configuracao.getTempoParaBuscarResultados()) * 60 * 1000;

			timerResultados = new Timer(tempoIteracoesBuscarResultados,
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								buscarResultadosPendentes();
							} catch (Exception e1) {
								ErrorLogger.mostraMensagem(null,
										e1.getMessage(), e1.getStackTrace());
							}
						}
					});

			timerResultados.start();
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
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String pac_exames, String acao, HashMap<String, String> mapaParametros) {
		if (acao.equals("R")) {
			try {
				this.sendRequestResultsRecord(req_codigo + rec_codigo);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(),
						e.getStackTrace());
			}
			return "";
		}
		return super.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data,
				hora, rackposition, prioridade, fil_codigo, int_codigo,
				req_codigo, mco_codigo, rec_codigo, pac_exames, acao,
				mapaParametros);
	}

	protected void buscarResultadosPendentes() {
		final ArrayList exames = getExamesAba(1);
		final PanelAbaAbstrata aba = getAba(ABA_PENDENTES);

		if (buscaResultados != null && !buscaResultados.isInterrupted()
				&& buscaResultados.isAlive()) {
			return;
		}

		buscaResultados = new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> requisicoes = new ArrayList<String>();
				for (int i = 0; i < exames.size(); i++) {
					Object[] req = (Object[]) exames.get(i);

					String requisicao = (String) req[aba.getColIndice("Código")];
					if (ParametrosGerais.isAgruparGuiasInterface()) {
						requisicao = (String) req[aba.getColIndice("Multiguia")];
					}

					String tubo = Funcoes.preencheZero(
							(String) req[aba.getColIndice("Tubo")],
							ParametrosGerais.getDigitosTuboTubo());

					String codigoBarra = requisicao + tubo;

					if (requisicoes.contains(codigoBarra)) {
						continue;
					}

					requisicoes.add(codigoBarra);

					int tentativas = 5;

					try {
						while ((getPortaCOM() == null || isTX() || isRX() || !isIdle())
								&& tentativas > 0) {
							Thread.sleep(5000);
							tentativas--;
						}

						if (tentativas <= 0) {
							System.out.println("Ocupado");
							break;
						}

						System.out.println("Requisitando " + codigoBarra);
						sendRequestResultsRecord(codigoBarra);

						System.out.println("aguarda receber o resultado "
								+ codigoBarra);
						Thread.sleep(5000);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		buscaResultados.start();
	}

	@Override
	protected void encerrar() {
		super.encerrar();

		if (timerResultados != null) {
			timerResultados.stop();
		}
	}

	public void sendRequestResultsRecord(String barcode) throws Exception {
		if (tx_list == null) {
			tx_list = new MemoryList<String>();
		}
		if (rx_list == null) {
			rx_list = new MemoryList<String>();
		}

		StringBuilder msg = new StringBuilder();
		msg.append(BdModemStandard.getDefaultHeaderRecord(DELIMITERS));
		String enquiry = "^" + barcode;
		msg.append(BdModemStandard.getDefaultEnquiryRecord(enquiry, null,
				"ALL", null, null, "P"));
		msg.append(BdModemStandard.getDefaultTerminationRecord("N"));

		tx_list.add(msg.toString());
		tx_list = makeFrames(tx_list);
		tx_list.resetUltimoLido();

		tx_list.resetUltimoLido();
		setTX(TIME_TX);
		tx_counter = 0;

		// caractere SYN (0x16) inicia a transmissao
		getPortaCOM().write(String.valueOf('\u0016'));
	}

	@Override
	public void sendRequestAllResultsRecord() throws Exception {
		sendRequestResultsRecord("ALL^ALL");
	}

	public void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
	}

	public void restartThreadRecebimento() {
		if (threadRecebimento != null && threadRecebimento.isAlive()) {
			return;
		}

		if (threadRecebimento != null && !threadRecebimento.isAlive()) {
			ArrayList<String> lista = threadRecebimento.getListaRecebimento();
			threadRecebimento = new ThreadRecebimento(this);
			threadRecebimento.addListaRecebimentos(lista);
		}

		if (threadRecebimento != null) {
			threadRecebimento.start();
		}
	}

	@Override
	protected void encerrarTransmissao() throws Exception {
		if (tx_list.getUltimoLido() == tx_list.size() - 1) {
			if (!Funcoes.textoVazio(fil_codigo)
					&& !Funcoes.textoVazio(req_codigo)
					&& !Funcoes.textoVazio(rec_codigo)
					&& !Funcoes.textoVazio(mco_codigo) && exames != null) {
				Statement st = Conexao.getStatement();

				for (int i = 0; i < exames.length; i++) {
					int situacao = getExameSituacao(st, fil_codigo, int_codigo,
							req_codigo, exames[i], mco_codigo, rec_codigo);

					atualizarSituacaoExame(st, fil_codigo, req_codigo,
							rec_codigo, exames[i], mco_codigo, int_codigo,
							null, (situacao < 2 ? 1 : 3));
				}
				Conexao.fecharStatement(st);
				Conexao.arquivaSQL();
				String acao = (ultima_acao.equals("C")) ? "excluido(s)"
						: "enviado(s)";
				fireMensagemEnviada("Exame(s) " + acao + " com sucesso para "
						+ pac_nome, 0, 10000);
			} else {
				fireMensagemEnviada(
						"Nenhum exame localizado para encerrar para " + pac_nome,
						0, 10000);
			}
		}

		interromperTimer();

		// caractere EOT (0x04)
		if (hostQuery || ultima_acao.equals("N")) {
			getPortaCOM().write(String.valueOf('\u0004'));
		}

		if (ultima_acao.equals("N")) {
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade,
					req_data, req_hora, pac_exames);
		}

		limpaDadosRequisicao();
		fireAtualizarTabela();
		fireAtualizarTabela(0);

		setIdle();

		if (request.size() == 0) {
			hostQuery = false;
		}
	}

	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}

	@Override
	public void responderRequest(String starting_range, String ending_range,
			String test_id) {
		try {
			if (!configuracao.getModoHostQuery()) {
				return;
			}

			if (starting_range.startsWith("^")) {
				starting_range = starting_range.substring(1);
			}

			if (Funcoes.textoVazio(starting_range)) {
				fireExcecaoEncontrada(String.format(
						"Amostra com o código fora do padrão %s ",
						starting_range));
				return;
			}

			if (starting_range.trim().length() != (ParametrosGerais
					.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais
					.getDigitosTuboTubo())) {
				fireExcecaoEncontrada(String.format(
						"Amostra com o código fora do padrão %s ",
						starting_range));
				return;
			}

			host_fil_codigo = starting_range.substring(0,
					ParametrosGerais.getDigitosTuboFilial());
			starting_range = starting_range.substring(ParametrosGerais
					.getDigitosTuboFilial());

			host_req_codigo = starting_range.substring(0,
					ParametrosGerais.getDigitosTuboRequisicao());
			host_rec_codigo = starting_range.substring(ParametrosGerais
					.getDigitosTuboRequisicao());

			hostQuery = true;

		} catch (Exception e) {
			ErrorLogger
					.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
	}

	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();

		if (hostQuery) {
			responseHostQuery();
		}
	}

	public void responseHostQuery() {
		try {
			String fil_codigo = host_fil_codigo;
			String req_codigo = host_req_codigo;
			String rec_codigo = host_rec_codigo;
			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			String pac_exames = null;
			String acao = "A";

			if (Funcoes.textoVazio(fil_codigo)
					|| Funcoes.textoVazio(req_codigo)
					|| Funcoes.textoVazio(rec_codigo)) {
				return;
			}

			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo,
					ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);

			if (req != null) {
				pac_exames = (String) req[aba.getColIndice("Exame")];
			}

			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);

				if (Funcoes.textoVazio(pac_exames) && req != null
						&& aba != null) {
					pac_exames = "";
				}

				if (req != null) {
					pac_exames += " ";

					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo,
							req_codigo, rec_codigo, ABA_PENDENTES);

					for (Object[] r : reqs) {
						pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
					}

					pac_exames = pac_exames.trim();
				}
			}

			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

				if (req != null) {
					aba = equipamento.getTab(2);
					pac_exames = "";

					if (req != null) {

						List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo,
								req_codigo, rec_codigo, ABA_PRONTOS);

						for (Object[] r : reqs) {
							if (Integer
									.parseInt((String) r[aba
											.getColIndice("Sit")]) > 2
									&& Integer
											.parseInt((String) r[aba
													.getColIndice("Sit")]) < 7) {
								pac_exames += (String) r[aba.getColIndice("Exame")]
										+ " ";
							}
						}

						pac_exames = pac_exames.trim();
					}

					if (Funcoes.textoVazio(pac_exames)) {
						req = null;
					}
				}
			}

			host_fil_codigo = null;
			host_req_codigo = null;
			host_rec_codigo = null;

			if (req != null) {
				pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba
						.getColIndice("Paciente")] : null;
				pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba
						.getColIndice("S")] : null;
				data = aba.getColIndice("Data") >= 0 ? (String) req[aba
						.getColIndice("Data")] : null;
				hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba
						.getColIndice("Hora")] : null;
				int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba
						.getColIndice("Interface")] : null;
				mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba
						.getColIndice("Cód. Mat.")] : null;

				enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "",
						prioridade, fil_codigo, int_codigo, req_codigo,
						mco_codigo, rec_codigo, pac_exames, acao);
			} else {
				this.enviarRequisicaoSemExame(fil_codigo, req_codigo, rec_codigo);
			}

		} catch (Exception e) {
			ErrorLogger
					.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			hostQuery = false;
		}
	}

	private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo,
			String rec_codigo) throws Exception {
		StringBuilder msg = new StringBuilder();
		StringBuilder codigo = new StringBuilder(fil_codigo);
		codigo.append(req_codigo);

		rec_codigo = Funcoes.preencheZero(rec_codigo,
				ParametrosGerais.getDigitosTuboTubo());
		codigo.append(rec_codigo);

		msg.append(BdModemStandard.getDefaultHeaderRecord(DELIMITERS));

		String patient_id = null;

		String laboratory_pid = req_codigo;
		msg.append(BdModemStandard.getDefaultPatientRecord(1, laboratory_pid,
				"", ""));

		msg.append(BdModemStandard.getDefaultOrderRecord(1, codigo.toString()));
		msg.append(BdModemStandard.getDefaultTerminationRecord());

		tx_list.add(msg.toString());

		tx_list = makeFrames(tx_list);
		tx_list.resetUltimoLido();

		setTX(TIME_TX);
		tx_counter = 0;
		resetCountFrame();

		// caractere SYN (0x16) inicia a transmissao
		getPortaCOM().write(String.valueOf('\u0016'));
	}

	@Override
	public void teste() {
		// simula o recebimento de ACK (0x06)
		this.handShakeCharReceived('\u0006');
		this.handShakeCharReceived('\u0006');
		this.handShakeCharReceived('\u0006');
		this.handShakeCharReceived('\u0006');
		this.handShakeCharReceived('\u0006');
		this.handShakeCharReceived('\u0006');
	}

}
