package evtevex.laboratorio.interfaceamento.interfaces.cdruby;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener {

	protected String host_fil_codigo = null;
	protected String host_req_codigo = null;
	protected String host_rec_codigo = null;
	protected boolean hostQuery = false;
	boolean exr_codigoapoiado = false;
	private ThreadRecebimento threadRecebimento = null;

	public InterfaceListener() {
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
		exr_codigoapoiado = DBUtil.campoExiste(Conexao.getStatement(), "examerequisicao", "exr_codigoapoiado");
		threadRecebimento = new ThreadRecebimento(this);
		threadRecebimento.setPriority(Thread.MAX_PRIORITY);
		threadRecebimento.start();
	}

	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}

	private void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	}

	private void restartThreadRecebimento() {
		if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
			if (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
				ArrayList<String> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento(this);
				threadRecebimento.addListaRecebimentos(lista);
			}
			threadRecebimento.start();
		}
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String pac_exames, String acao,
			HashMap<String, String> mapaParametros) {
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo,
				int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
			String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo, String pac_exames, String acao) {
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
			Statement st = Conexao.getStatement();
			String short_name = StringUtil.removerAcentos(pac_nome);
			if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);
			if (exr_codigoapoiado && rackposition != null && rackposition.length() == 12) {
				codigo.setLength(0);
				codigo.append(rackposition);
			}
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(),
					exa_lista[0].getCodigo().toString(), int_codigo);
			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			Conexao.fecharStatement(st);
			alternativos = pegaAlternativoUnico(alternativos);
			String nome = null;
			String sobrenome = short_name;
			tx_list.add("H|\\^&||||||||||P|LIS2-A\r");
			if (tx_list.size() < 0)
				throw new Exception("Não foi possível montar o cabeçalho de envio");
			String patient_id = req_codigo;
			String laboratory_pid = null;
			String pac_nascimento = "";
			String med_nome = "";
			String[] idadeNasc = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
			if (idadeNasc[2] != null && !idadeNasc[2].trim().isEmpty()) {
				Date nascimento = Funcoes.stringToDate(idadeNasc[2]);
				pac_nascimento = Funcoes.formataData("yyyyMMdd", nascimento);
			} else if (idadeNasc[0] != null && !idadeNasc[0].trim().isEmpty() && idadeNasc[1] != null) {
				Date dataReq = Funcoes.stringToDate("dd/MM/yyyy", req_data);
				int calendarField = Calendar.DATE;
				if (idadeNasc[1].equalsIgnoreCase("A")) {
					calendarField = Calendar.YEAR;
				} else if (idadeNasc[1].equalsIgnoreCase("M")) {
					calendarField = Calendar.MONTH;
				}
				Calendar nascimento = new GregorianCalendar();
				nascimento.setTime(dataReq);
				nascimento.add(calendarField, -(Integer.parseInt(idadeNasc[0])));
				pac_nascimento = Funcoes.formataData("yyyyMMdd", nascimento.getTime());
			}
			med_nome = BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo);
			if (med_nome.length() > 22) {
				med_nome = med_nome.substring(0, 22);
			}
			tx_list.add(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo,
					pac_nascimento, med_nome));
			if (tx_list.size() < 0)
				throw new Exception("Não foi possível montar o registro do paciente");
			tx_list.add(getDefaultOrderRecord(1, codigo.toString(), alternativos, exa_lista, null, "R", acao,
					tipo_amostra, "O"));
			if (tx_list.size() < 0)
				throw new Exception("Não foi possível montar o registro da requisicao");
			tx_list.add("L|1|N\r");
			if (tx_list.size() < 0)
				throw new Exception("Não foi possível montar o rodapé de envio");
			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			getPortaCOM().write(String.valueOf('\u0005'));
			return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"AbstractASTMInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
			return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
		}
	}

	private ExameMaterial[] pegaAlternativoUnico(ExameMaterial[] alternativos) {
		if (alternativos != null && alternativos.length > 1) {
			ExameMaterial[] tmp = new ExameMaterial[1];
			for (ExameMaterial exameMaterial : alternativos) {
				if (exameMaterial != null && tmp[0] == null) {
					tmp[0] = exameMaterial;
				}
				if (exameMaterial != null && exameMaterial.getNomeExame() != null
						&& exameMaterial.getNomeExame().equalsIgnoreCase("CBC")) {
					tmp[0] = exameMaterial;
				}
			}
			alternativos = tmp;
		}
		return alternativos;
	}

	@Override
	public void dataChanged() {
		try {
			String message = getPortaCOM().getInputString();
			if (message.length() == 2 && message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))) {
				getPortaCOM().write(String.valueOf('\u0006'));
			}
			message = getPortaCOM().removeInputString(getMsgEnd());
			if (!message.equals("")) {
				if (validaMensagemQuery(message)) {
					parse(message);
				} else {
					addListaRecebimento(message);
					restartThreadRecebimento();
				}
				getPortaCOM().write(String.valueOf('\u0006'));
				if (isRX()) {
					aguardarProximoFrame();
				}
			} else if (isRX()) {
				aguardarProximoFrame();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"AbstractASTMInterfaceamento: evento de dados recebidos");
			fireMensagemEnviada(
					new StringBuilder("Erro ao receber dados do equipamento: ").append(ex.getMessage()).toString(),
					1, 5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
		}
	}

	private boolean validaMensagemQuery(String message) {
		String[] messages = message.split(String.valueOf('\r'));
		if (messages != null && messages.length > 3 && messages[1].startsWith("Q")) {
			return true;
		}
		return false;
	}

	public String getDefaultOrderRecord(int order_sequence, String sample_id, ExameMaterial[] test_item_numbers,
			ExameMaterial[] test_item_names, String dilution, String priority, String action_code, String sample_type,
			String report_type) {
		StringBuilder record = new StringBuilder("O|");
		record.append(order_sequence);
		record.append("|");
		record.append(sample_id == null ? "" : sample_id);
		record.append("||");
		if (test_item_numbers != null && test_item_numbers[0] != null) {
			for (int i = 0; i < test_item_numbers.length; i++) {
				if (test_item_numbers[i] != null) {
					if (i > 0)
						record.append("\\");
					record.append("^^^");
					record.append(Funcoes.textoVazio(test_item_numbers[i].getNomeExame()) ? "CBC"
							: test_item_numbers[i].getNomeExame());
					record.append("^4");
					record.append(dilution == null ? "" : "^" + dilution);
				}
			}
		}
		record.append("|");
		record.append(priority == null ? "" : priority);
		record.append("||||||");
		record.append(action_code == null ? "" : action_code);
		record.append("||||");
		record.append(sample_type == null ? "" : sample_type);
		record.append("||||||||||");
		record.append(report_type == null ? "" : report_type);
		record.append("|");
		record.append('\r');
		return record.toString();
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
			message = message.substring(1, message.length() - 2);
			checksum = message.substring(message.length() - 2);
			termination = message.substring(message.length() - 3, message.length() - 2);
			message = message.substring(0, message.length() - 2);
			if (checkCRC(message, checksum)) {
				if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
					String anterior = rx_list.get(rx_list.getUltimoInserido());
					message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
					rx_list.remove(rx_list.getUltimoInserido());
				}
				middleFrame = false;
				rx_list.add(message);
				if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
					middleFrame = true;
					return "";
				} else {
					rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);
					while (!rx_list.isEmpty()) {
						String recordsString = rx_list.remove(0);
						recordsString = recordsString.substring(1, recordsString.length() - 1);
						String[] records = recordsString.split("\r");
						for (String record : records) {
							if (!record.trim().isEmpty()) {
								recordParser.recordFound(record);
							}
						}
					}
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
					return "";
				}
			} else {
				rx_list.clear();
				return "Erro ao receber bloco de dados: CRC incompatível!";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
			rx_list.clear();
			interromperTimer();
			setIdle();
			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
						"AbstractASTMInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}

	@Override
	public void responderRequest(String starting_range, String ending_range, String test_id) {
		try {
			if (Funcoes.textoVazio(starting_range)) {
				return;
			}
			starting_range = starting_range.substring(1);
			if (starting_range.length() != (ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
				return;
			}
			host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
			starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
			host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());
			hostQuery = true;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CellDyn Ruby: Host Query Response");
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
			String rack = null;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			String pac_exames = "";
			String acao = "A";
			Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);
			if (req != null) {
				pac_exames = (String) req[aba.getColIndice("Exame")];
			}
			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);
				if (req != null) {
					pac_exames += " ";
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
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
					if (req != null) {
						pac_exames += " ";
						List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
						for (Object[] r : reqs) {
							pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
						}
						pac_exames = pac_exames.trim();
					}
				}
			}
			if (req == null) {
				hostQuery = false;
				return;
			}
			if (exr_codigoapoiado) {
				if (req[aba.getColIndice("Cod. Apoiado")] != null
						&& !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
					String requisicao = (String) req[aba.getColIndice("Código")];
					if (ParametrosGerais.isAgruparGuiasInterface()) {
						requisicao = (String) req[aba.getColIndice("Multiguia")];
					}
					String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
					requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
							ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
					String tubo = (String) req[aba.getColIndice("Tubo")];
					tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
					fil_codigo = filial;
					req_codigo = requisicao;
					rec_codigo = tubo;
				}
			}
			pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
			pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
			data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
			hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
			if (!exr_codigoapoiado) {
				if (req[aba.getColIndice("Cod. Apoiado")] != null
						&& !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
					rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
				} else {
					rack = (String) req[aba.getColIndice("Cod. Apoiado")];
				}
			} else {
				rack = (String) req[aba.getColIndice("Cod. Apoiado")];
			}
			int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
			mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
			hostQuery = false;
			host_fil_codigo = null;
			host_req_codigo = null;
			host_rec_codigo = null;
			enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo,
					req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CellDyn Ruby: Host Query Response");
		}
	}

	@Override
	protected void encerrarTransmissao() throws Exception {
		if (tx_list.getUltimoLido() == (tx_list.size() - 1)) {
			Statement st = Conexao.getStatement();
			if (exames != null) {
				for (int i = 0; i < exames.length; i++) {
					if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {
						for (String exame : examesFilho) {
							int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i],
									mco_codigo, rec_tuboPai, exame, mco_codigo);
							BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
									exame, mco_codigo, rec_tuboPai,
									situacao < 2 ? 1 : 3);
						}
						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
								rec_codigo);
						if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
								rec_tuboPai)) {
							atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo,
									int_codigo, null,
									situacao < 2 ? 1 : 3);
						}
					} else if (!examesFilho.isEmpty()) {
						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
								rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo,
								int_codigo, null,
								situacao < 2 ? 1 : 3);
						BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
								rec_codigo,
								situacao < 2 ? 1 : 3);
					} else {
						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
								rec_codigo);
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo,
								int_codigo, null,
								situacao < 2 ? 1 : 3);
					}
				}
				Conexao.arquivaSQL();
				String acao = (ultima_acao.equals("C")) ? "excluido(s)" : "enviado(s)";
				fireMensagemEnviada(
						"Exame(s) " + acao + " com sucesso para " + pac_nome,
						0, 10000);
			} else {
				fireMensagemEnviada(
						new StringBuilder("Nenhum exame localizado para encerrar para ").append(pac_nome).toString(),
						0, 10000);
			}
			Conexao.fecharStatement(st);
		}
		interromperTimer();
		getPortaCOM().write(String.valueOf('\u0004'));
		getPortaCOM().clearInputString();
		if (ultima_acao.equals("N")) {
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
		}
		limpaDadosRequisicao();
		setIdle();
	}

	@Override
	public void teste() {
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE, null, new String[] { "Query", "ACK", "Resultado", "EOT" }, null);
		if (op == 0) {
			query();
		} else if (op == 1) {
			confirmacaoACK();
		} else if (op == 2) {
			resultado();
		} else if (op == 3) {
			finalizaTransmissao();
		}
	}

	private void query() {
		String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "01000");
		if (Funcoes.textoVazio(idAmostra)) {
			return;
		}
		StringBuilder tmp = new StringBuilder();
		tmp.append("[STX]1H|\\^&|||[SP][SP]36830BG^CDRuby^2.0ML^1.0|||||||P|LIS2-A[CR]");
		tmp.append("Q|1|^").append(idAmostra).append("[CR]");
		tmp.append("L|1|N[CR]");
		tmp.append("[ETX]05[LINE]");
		parse(equipamento.arruma(tmp.toString()));
	}

	private void finalizaTransmissao() {
		handShakeCharReceived('\u0004');
	}

	private void resultado() {
		String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "01000");
		if (Funcoes.textoVazio(idAmostra)) {
			return;
		}
		String alternativo = JOptionPane.showInputDialog(null, "Informe o  alternativo do exame?", "CBC");
		if (Funcoes.textoVazio(alternativo)) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		buf.append("[STX]1H|\\^&|||[SP][SP]36001BG^CDRuby^2.2[SP]ML^1.0|||||||P|LIS2-A[CR]");
		buf.append(
				"P|1||||JOAO[SP]EXEMPLO[SP]TESTE[SP]FICT||19780915|M|||||Carlos[SP]Modelo[SP]Ficticio[SP]Xy||^[CR]");
		buf.append("O|1|").append(idAmostra).append("|4642|^^^").append(alternativo).append("^4^2|||||||||||");
		buf.append(
				"Patient^||||||||||F[CR]");
		buf.append("R|1|^^^CBC^^^WBC|7.27|||||W||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|2|^^^CBC^^^NEU|4.44|||||W||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|3|^^^CBC^^^LYM|2.26|||||W||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|4|^^^CBC^^^MONO|.415|||||W||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|5|^^^CBC^^^EOS|.045|||||W||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|6|^^^CBC^^^BASO|.112|||||W||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|7|^^^CBC^^^RBC|5.95|||||F||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|8|^^^CBC^^^HGB|17.6|||||F||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|9|^^^CBC^^^HCT|54.1|||||F||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|10|^^^CBC^^^MCV|91.0|||||F||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|11|^^^CBC^^^MCH|29.5|||||F||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|12|^^^CBC^^^MCHC|32.5|||||F||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|13|^^^CBC^^^RDW|10.9|||||F||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|14|^^^CBC^^^PLT|178.|||||F||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|15|^^^CBC^^^MPV|10.3|||||F||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|16|^^^CBC^^^PCT|.184|||||F||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|17|^^^CBC^^^PDW|20.6|||||F||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|18|^^^CBC^^^%N|61.1|||||W||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|19|^^^CBC^^^%L|31.1|||||W||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|20|^^^CBC^^^%M|5.71|||||W||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|21|^^^CBC^^^%E|.620|||||W||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|22|^^^CBC^^^%B|1.53|||||W||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|23|^^^CBC^^^DFLT(N)|FLAG|||||||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|24|^^^CBC^^^DFLT(E)|FLAG|||||||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|25|^^^CBC^^^DFLT(L)|FLAG|||||||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|26|^^^CBC^^^DFLT(M)|FLAG|||||||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|27|^^^CBC^^^DFLT(B)|FLAG|||||||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|28|^^^CBC^^^WBC|FLAG|||||||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|29|^^^CBC^^^NRBC|FLAG|||||||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("R|30|^^^CBC^^^RRBC|FLAG|||||||Admin|20220512100205||[SP][SP]36001BG[CR]");
		buf.append("L|1|N[CR]");
		buf.append("[ETX]69[LINE]");
		parse(equipamento.arruma(buf.toString()));
	}

	private void confirmacaoACK() {
		handShakeCharReceived('\u0006');
	}

}
