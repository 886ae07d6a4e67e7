package evtevex.laboratorio.interfaceamento.interfaces.architectsr1000i;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.architect.InterfaceListener {

	private String host_fil_codigo = null;
	private String host_req_codigo = null;
	private String host_rec_codigo = null;
	protected boolean hostQuery = false;
	protected boolean envioVazio = false;
	protected ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	protected RecordParser recordResult = new RecordParser();
	private List<String> mensagens = new ArrayList<String>();
	private boolean query = false;
	protected InterfaceConfiguracao configuracao;

	public InterfaceListener() {
		super();
		final RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		this.recordResult.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);

		final ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		this.configuracao = new InterfaceConfiguracao();
		this.configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
	}

	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		if (this.hostQuery) {
			this.responseHostQuery();
		}
	}

	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id) {
		starting_range = starting_range.substring(1);
		if (starting_range.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
			return;
		}

		final String fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
		starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
		final String req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
		final String rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());

		this.host_fil_codigo = fil_codigo;
		this.host_req_codigo = req_codigo;
		this.host_rec_codigo = rec_codigo;
		this.hostQuery = true;
	}

	@Override
	protected void encerrarTransmissao() throws Exception {
		if (!this.envioVazio) {
			super.encerrarTransmissao();
		} else {
			this.envioVazio = false;
			this.interromperTimer();
			this.getPortaCOM().write(String.valueOf('\u0004')); // EOT
			this.getPortaCOM().clearInputString();
			this.limpaDadosRequisicao();
			this.setIdle();
		}
	}

	@Override
	public void dataChanged() {
		try {
			// chegou um frame
			String message = this.getPortaCOM().getInputString();
			if (message.length() == 2 && ((message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))))) {
				this.getPortaCOM().write(String.valueOf('\u0006')); // ACK
			}

			// in ASTM, there can be multiple messages.
			message = this.getPortaCOM().removeInputString(this.getMsgEnd());

			if (!message.equals("")) {
				// uma mensagem para remover
				if ((message.charAt(0) == '\u0005') && (message.length() > 1)
				        && (message.charAt(message.length() - 1) == '\u0005')) {
					this.getPortaCOM().clearInputString();
					// handshake
					this.handShakeCharReceived('\u0005');
				} else {
					this.getPortaCOM().write(String.valueOf('\u0006')); // ACK
					if (this.isRX()) {
						this.aguardarProximoFrame();
					}

					// Header
					if (message.substring(2, 3).equalsIgnoreCase("H")) {
						this.query = false;
					}

					// Query
					if (message.substring(2, 3).equalsIgnoreCase("Q")) {
						this.query = true;
					}
					this.mensagens.add(message);

					if (this.query) {
						while (this.mensagens.size() > 0) {
							final String resultado = this.parse(this.mensagens.remove(0));
							if (resultado != null && resultado.startsWith("Erro")) {
								this.fireExcecaoEncontrada(resultado);
							}
						}
					}

					// Terminator
					if (message.substring(2, 3).equalsIgnoreCase("L")) {
						this.query = false;
						while (this.mensagens.size() > 0) {
							this.addListaRecebimento(this.mensagens.remove(0));
						}
						this.restartThreadRecebimento();
					}
				}
			} else if (this.isRX()) {
				this.aguardarProximoFrame();
			}
		} catch (final Exception ex) {
			this.fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
			try {
				Conexao.anulaSQL();
			} catch (final SQLException e) {
			}
		}
	}

	@Override
	public String enviarRequisicao(final String pac_nome, final String pac_sexo, final String pac_idade, final String data, final String hora, final String rackposition, final String prioridade, String fil_codigo, final String int_codigo, String req_codigo, final String mco_codigo,
	        String rec_codigo, final String pac_exames, final String acao) {
		try {
			if (this.isTX()) {
				this.fireExcecaoEncontrada("Aparelho já está transmitindo aguarde o termino para enviar outro paciente");
				return "Aparelho já está transmitindo aguarde o termino para enviar outro paciente";
			}

			if (this.tx_list == null) {
				this.tx_list = new MemoryList<String>();
			}
			if (this.rx_list == null) {
				this.rx_list = new MemoryList<String>();
			}
			this.tx_list.clear();
			this.rx_list.clear();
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
			this.curva = false;
			this.rec_tuboPai = "";
			this.examesFilho = new LinkedList<String>();
			this.ultima_acao = acao;

			Map<String, List<ExameMaterial>> alternativosCurva = null;
			final Statement st = Conexao.getStatement();
			ExameMaterial[] alternativos = null;
			ExameMaterial[] exa_lista = null;
			ExameMaterial[] listaCurva = null;
			final List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();

			String short_name = StringUtil.removerAcentos(pac_nome);
			if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}

			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			final StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);
			final StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);

			// aqui separa exames normais e de curva
			exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, mco_codigo);
			final String exame = exa_lista[0].toString();
			exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

			String tipo_amostra = "";
			if (exa_lista != null) {
				// aqui desmembrar exames
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
				tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
				if (Funcoes.textoVazio(tipo_amostra)) {
					tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
				}
				exa_lista = ExamesUtil.removeDuplicados(exa_lista);
				alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			}

			// aqui verifica exames de curva
			if (!exa_listaCurva.isEmpty()) {
				final List<String> exameCurva = new ArrayList<String>();
				for (final ExameMaterial exameMaterial : exa_listaCurva) {
					exameCurva.add(exameMaterial.getNomeExame());
				}
				if (Funcoes.textoVazio(this.rec_tuboPai)) {
					this.rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
				}
				if (Funcoes.textoVazio(tipo_amostra)) {
					tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(), exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
				}
				listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
				listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
				alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, this.rec_tuboPai, true, this.examesFilho);
			}
			Conexao.fecharStatement(st);

			if (Funcoes.textoVazio(tipo_amostra)) {
				if (exa_lista != null) {
					for (final ExameMaterial ex : exa_lista) {
						tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);
						if (!Funcoes.textoVazio(tipo_amostra)) {
							break;
						}
					}
				}

				if (Funcoes.textoVazio(tipo_amostra)) {
					for (final String exFilho : this.examesFilho) {
						tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
						if (!Funcoes.textoVazio(tipo_amostra)) {
							break;
						}
					}
				}
			}

			if ((alternativos != null) && (exa_lista != null) && (alternativos.length == exa_lista.length)) {
				final List<Integer> remov = new ArrayList<Integer>();
				for (int i = 0; i < alternativos.length; i++) {
					if (Funcoes.textoVazio(alternativos[i].getNomeExame()) || alternativos[i].getNomeExame().equals("null")) {
						this.fireExcecaoEncontrada(String.format("Exame %s sem alternativo configurado verifique!", exa_lista[i].getNomeExame()));
						remov.add(i);
					}
				}

				final int[] r = new int[remov.size()];
				for (int j = 0; j < r.length; j++) {
					r[j] = remov.get(j);
				}

				if (remov.size() > 0) {
					alternativos = ArraysUtil.remover(alternativos, r);
					exa_lista = ArraysUtil.remover(exa_lista, r);
				}
			}

			// Construcao
			String nome = short_name;
			String sobrenome = null;

			// Registro de Header
			this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

			if (this.tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o cabeçalho de envio");
			}

			// Registro de Paciente
			String laboratory_pid = null;
			final String patient_id = req_codigo;

			final Date dt = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
			String dataNasc = "";
			if (dt != null) {
				dataNasc = Funcoes.formataData("yyyyMMdd", dt);
			}
			final String t = ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo, dataNasc, "");

			this.tx_list.add(t);

			if (this.tx_list.size() < 0) {
				throw new Exception("Não foi possível  montar o registro do paciente");
			}

			// Registro de Requisicao de Exames
			int seq = 0;

			// aqui monta lista do mesmo tubo
			if ((alternativos != null) && (alternativos.length > 0)) {
				// montar lista de exames
				seq++;
				final String t2 = ASTMStandard.getDefaultOrderRecord(seq, codigo.toString(), alternativos, exa_lista, null, "R", acao, tipo_amostra, (this.hostQuery || this.configuracao.getModoHostQuery() == true ? "Q" : "O"));

				this.tx_list.add(t2);
			}

			if (alternativosCurva != null && alternativosCurva.size() > 0) {
				final String cod = sample_id.toString();
				this.curva = true;
				for (final String key : alternativosCurva.keySet()) {
					sample_id.setLength(0);
					sample_id.append(cod);
					final String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
					seq++;
					final String t2 = ASTMStandard.getDefaultOrderRecord(seq, sample_id.append(tubo).toString(), alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), null, null, "R", acao,
					        tipo_amostra, (this.hostQuery || this.configuracao.getModoHostQuery() == true ? "Q" : "O"));

					this.tx_list.add(t2);
				}
			}

			if (this.tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o registro da requisicao");
			}

			this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));

			if (this.tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o rodapé de envio");
			}

			// Monta frames
			this.tx_list = this.makeFrames(this.tx_list);
			this.tx_list.resetUltimoLido();
			this.setTX(TIME_TX);
			this.tx_counter = 0;
			this.getPortaCOM().write(String.valueOf('\u0005')); // ENQ

			this.hostQuery = false;

			return "Enviando requisição de " + pac_nome;

		} catch (final Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
			this.hostQuery = false;
			try {
				Conexao.anulaSQL();
			} catch (final SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
			}

			return "Erro ao enviar exames: " + e.toString();
		}
	}

	public String parseResult(String message) {
		try {

			String checksum = null;
			String termination = null;

			if (message.indexOf(this.getMsgStart()) < 0) {
				return "Erro no bloco enviado pelo equipamento";
			}
			if (message.length() > 5) {
				// descarta o que vier antes do STX
				if (message.indexOf(this.getMsgStart()) > 0) {
					message = message.substring(message.indexOf(this.getMsgStart()));
				} else if (message.indexOf(this.getMsgStart()) < 0) {
					return "Erro no bloco enviado pelo equipamento";
				}
				message = message.substring(1, message.length() - 2);
			} else {
				return "Erro no bloco enviado pelo equipamento";
			}
			checksum = message.substring(message.length() - 2);
			termination = message.substring(message.length() - 3, message.length() - 2);
			message = message.substring(0, message.length() - 2);
			if (this.checkCRC(message, checksum)) {
				if (this.middleFrame && !this.rx_list.isEmpty() && this.rx_list.getUltimoInserido() < this.rx_list.size()) {
					System.out.println(message);
					String anterior = this.rx_list.get(this.rx_list.getUltimoInserido());
					message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
					System.out.println(message);
					this.rx_list.remove(this.rx_list.getUltimoInserido());
				}
				this.middleFrame = false;
				this.rx_list.add(message);
				if (termination.equalsIgnoreCase(this.getMiddleFrameEnd())) {
					this.middleFrame = true;
					return "";
				}

				this.rx_list = (MemoryList<String>) ListUtil.removeItemIgual(this.rx_list);
				while (!this.rx_list.isEmpty()) {
					final String s = this.rx_list.remove(0);
					this.recordResult.recordFound(s);
				}
				Conexao.arquivaSQL();
				RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
				return "";
			} else {
				this.rx_list.clear();
				return "Erro ao receber bloco de dados: CRC incompatível!";
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
			this.rx_list.clear();
			this.interromperTimer();
			this.setIdle();
			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (final SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}

		}
	}

	public void responseHostQuery() {
		try {
			String fil_codigo = this.host_fil_codigo;
			String req_codigo = this.host_req_codigo;
			String rec_codigo = this.host_rec_codigo;
			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String rack = null;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			final StringBuilder pac_exames = new StringBuilder("");
			String situacao = null;
			final String acao = "A";

			Object[] req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 0);
			PanelAbaAbstrata aba = this.equipamento.getTab(0);
			if (req != null) {
				pac_exames.append((String) req[aba.getColIndice("Exame")]);
			}

			if (!this.configuracao.getNaoEnviarExamesPendentes() && req == null) {
				req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
				aba = this.equipamento.getTab(1);
				if (req != null) {
					final List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
					for (final Object[] r : reqs) {
						pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
					}
				}
			}

			if (req == null) {
				req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
				if (req != null) {
					aba = this.equipamento.getTab(2);
					if (req != null) {
						final List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
						for (final Object[] r : reqs) { // somente exames com situacao > 2
							if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) {
								situacao = (String) r[aba.getColIndice("Sit")];
								pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
							}
						}
					}
				}
			}

			if (req == null) {
				aba = this.equipamento.getTab(0);
				aba.reloadExames();
				req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 0);
				if (req != null) {
					pac_exames.append((String) req[aba.getColIndice("Exame")]);
				}
			}

			if (!this.configuracao.getNaoEnviarExamesPendentes() && req == null) {
				aba = this.equipamento.getTab(1);
				aba.reloadExames();
				req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
				if (req != null) {
					final List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
					for (final Object[] r : reqs) {
						pac_exames.append((String) r[aba.getColIndice("Exame")]).append(" ");
					}
				}
			}

			if (req != null) {
				pac_nome = (aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null);
				pac_sexo = (aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null);
				data = (aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null);
				hora = (aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null);
				rack = (aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null);
				int_codigo = (aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null);
				mco_codigo = (aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null);

				final String rec_codigoPai = (aba.getColIndice("Tubo") >= 0 ? (String) req[aba.getColIndice("Tubo")] : null);

				if (Funcoes.textoVazio(pac_exames.toString())) {
					pac_exames.append((aba.getColIndice("Exame") >= 0 ? (String) req[aba.getColIndice("Exame")] : ""));
				}

				if (situacao == null) {
					situacao = (aba.getColIndice("Sit") >= 0 ? (String) req[aba.getColIndice("Sit")] : null);
				}

				this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames.toString().trim(), acao);
			} else {
				this.fireExcecaoEncontrada(String.format("Código da requisição não localizado nos dados recebidos %s %s %s", fil_codigo, req_codigo, rec_codigo));
				this.enviarRequisicaoSemExame(fil_codigo, req_codigo, rec_codigo);
			}

			this.hostQuery = false;
			this.host_fil_codigo = null;
			this.host_req_codigo = null;
			this.host_rec_codigo = null;
		} catch (final Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response");
		}
	}

	private void enviarRequisicaoSemExame(final String fil_codigo, final String req_codigo, final String rec_codigo) {
		try {

			final String sample = String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo);

			if (this.tx_list == null) {
				this.tx_list = new MemoryList<String>();
			}
			if (this.rx_list == null) {
				this.rx_list = new MemoryList<String>();
			}
			this.tx_list.clear();
			this.rx_list.clear();

			// Registro de Header
			this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

			if (this.tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o cabeçalho de envio");
			}

			// Registro de Paciente
			String nome = "";
			if (!Funcoes.textoVazio(fil_codigo) && !Funcoes.textoVazio(req_codigo)) {
				nome = BDUtil.getNomePaciente(fil_codigo, req_codigo);
			}
			this.tx_list.add(ASTMStandard.getDefaultPatientRecord(1, req_codigo, null, nome, null, this.pac_sexo));

			if (this.tx_list.size() < 0) {
				throw new Exception("Não foi possível  montar o registro do paciente");
			}

			// Registro de Requisicao de Exames

			final String t2 = ASTMStandard.getDefaultOrderRecord(1, sample, null, null, null, "R", "N", "S", (this.hostQuery || this.configuracao.getModoHostQuery() == true ? "Q" : "O"));

			this.tx_list.add(t2);

			this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));

			if (this.tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o rodapé de envio");
			}

			// Monta frames
			this.tx_list = this.makeFrames(this.tx_list);
			this.tx_list.resetUltimoLido();
			this.setTX(TIME_TX);
			this.tx_counter = 0;
			this.getPortaCOM().write(String.valueOf('\u0005')); // ENQ

			this.envioVazio = true;

		} catch (final Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (final SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
			}

		}
	}

	public void addListaRecebimento(final String message) {
		this.threadRecebimento.addListaRecebimento(message);
		this.restartThreadRecebimento();
	}

	public void restartThreadRecebimento() {
		if ((this.threadRecebimento != null) && !this.threadRecebimento.isInterrupted() && this.threadRecebimento.isAlive() && !this.threadRecebimento.encerrado) {
			return;
		}
		if ((this.threadRecebimento != null) && (!this.threadRecebimento.isAlive() || this.threadRecebimento.encerrado)) {
			final ArrayList<String> lista = this.threadRecebimento.getListaRecebimento();
			this.threadRecebimento = new ThreadRecebimento();
			this.threadRecebimento.addListaRecebimentos(lista);
		}
		if (this.threadRecebimento != null) {
			this.threadRecebimento.start();
		}
	}

	class ThreadRecebimento extends Thread {

		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private volatile boolean encerrado = false;

		public ThreadRecebimento() {
		}

		private String proximoRecebimento() {
			synchronized (this.listaRecebimento) {
				if (this.listaRecebimento.isEmpty()) {
					this.encerrado = true;
					return null;
				}
				return this.listaRecebimento.remove(0);
			}
		}

		public ArrayList<String> getListaRecebimento() {
			return this.listaRecebimento;
		}

		public void addListaRecebimento(final String message) {
			synchronized (this.listaRecebimento) {
				this.listaRecebimento.add(message);
			}
		}

		public void addListaRecebimentos(final ArrayList<String> messages) {
			synchronized (this.listaRecebimento) {
				this.listaRecebimento.addAll(messages);
			}
		}

		public boolean listaDeExamesProcessando() {
			synchronized (this.listaRecebimento) {
				return this.listaRecebimento.size() > 0;
			}
		}

		@Override
		public void run() {
			try {
				String message;
				while ((message = this.proximoRecebimento()) != null) {
					final String resultado = InterfaceListener.this.parseResult(message);
					if (resultado != null) {
						InterfaceListener.this.fireMensagemEnviada(resultado, 0, 10000);
					}
					sleep(450);
				}
				if (!InterfaceListener.this.equipamento.getStatusFecharInterfaceamento().isExportando()) {
					InterfaceListener.this.fireAtualizarTabela(2);
				}
			} catch (final InterruptedException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getErroTraduzido(final String erro) {
		return erro;
	}

	@Override
	public void teste() {
		// Teste
		final int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.OK_OPTION, JOptionPane.YES_OPTION, null, new String[] { "Query", "ACK", "Resultado" }, null);
		if (op == 0) {
			this.query();
		} else if (op == 1) {
			for (int i = 0; i < 12; i++) {
				this.handShakeCharReceived('\u0006');
			}
		} else if (op == 2) {
			this.resultado();
		}
	}

	private void query() {
		final String idAmosta = JOptionPane.showInputDialog("Informe o Id da amostra");
		// Query dos exames
		this.parse(this.equipamento.arruma("[STX]1H|\\^&|||ASI^1.0^s/n^H1P1O1R1Q1L1C1|||||My^Host^System||P|1|19930631[CR][ETX]FF[LINE]"));
		this.parse(this.equipamento.arruma("[STX]2Q|1|^" + idAmosta + "||^^^ALL||||||||O[CR][ETX]FF[LINE]"));
		this.parse(this.equipamento.arruma("[STX]3L|1|N[CR][ETX]FF[LINE]"));
		this.handShakeCharReceived('\u0004');

	}

	private void resultado() {
		final String idAmostra1 = JOptionPane.showInputDialog("Informe o Id da amostra");
		final String alternativo = JOptionPane.showInputDialog("Informe o Alternativo");

		final HashMap<String, String> res = new HashMap<String, String>();
		if (!Funcoes.textoVazio(idAmostra1) && !Funcoes.textoVazio(alternativo)) {
			res.put(alternativo, String.valueOf(Math.random() * 100));

			// Resultados de Teste
			this.parseResult(this.equipamento.arruma("[STX]1H|\\^&|||ASI^1.0^s/n^H1P1O1R1Q1L1C1|||||My^Host^System||P|1|19930631[CR][ETX]FF[LINE]"));
			this.parseResult(this.equipamento.arruma("[STX]2P|1||PID0001||Doe^John|Smith|19500522|M|||||Jones^Bob^^^Dr|||||300.0^AnxietyÉ.0^Depression|[CR][ETX]FF[LINE]"));
			for (final String key : res.keySet()) {
				this.parseResult(this.equipamento.arruma("[STX]3O|1|" + idAmostra1 + "||^^^" + key + "^Test10^protocol1|S|19930631|19930629||||||||SERUM|Miller^John^^^Dr|||||||||O|[CR][ETX]FF[LINE]"));
				this.parseResult(this.equipamento.arruma("[STX]4R|1|^^^" + key + "^B-hCG^UNDILUTED^P^47331M100^00788^^F|" + res.get(key) + "|mIU/mL|0.35 TO 4.94|EXP^<||F||||19990715081030|I20100[CR][ETX]FF[LINE]"));
				this.parseResult(this.equipamento.arruma("[STX]5C|1|I|Accidently deleted result and had to reenter|G [CR][ETX]FF[LINE]"));
			}
			this.parseResult(this.equipamento.arruma("[STX]1L|1|N[CR][ETX]FF[LINE]"));
		}
	}
}
