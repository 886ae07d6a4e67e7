package evtevex.laboratorio.interfaceamento.interfaces.dxh560;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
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

	// Tubo solicitado pelo equipamento (host query)
	protected String hostFilCodigo = null;
	protected String hostReqCodigo = null;
	protected String hostRecCodigo = null;
	protected boolean hostQuery    = false;

	boolean exrCodigoapoiado = false;

	public InterfaceListener() {
		RecordParser interfaceRecord = new RecordParser();
		interfaceRecord.setInterfaceASTMListener(this);
		super.setASTMRecordParser(interfaceRecord);
		exrCodigoapoiado = DBUtil.campoExiste(Conexao.getStatement(), "examerequisicao", "exr_codigoapoiado");
	}

	/**
	 * Define o que fazer quando alguma dado for reconhecido.
	 */
	@Override
	public void dataChanged() {
		try {
			String message = getPortaCOM().getInputString();
			// EOT seguido de ENQ: o equipamento quer iniciar uma transmissão
			if (message.length() == 2 && message.equals("" + '\u0004' + '\u0005')) {
				getPortaCOM().write("" + '\u0006');
			}
			message = getPortaCOM().removeInputString(getMsgEnd());
			if (!message.equals("")) {
				String retorno = parse(message);
				getPortaCOM().write(retorno.startsWith("Erro") ? "" + '\u0015' : "" + '\u0006');
				if (isRX()) {
					aguardarProximoFrame();
				}
			} else if (isRX()) {
				aguardarProximoFrame();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"Dxh560: evento de dados recebidos");
			this.fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(),1,5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
		}
	}

	@Override
	public String parse(String message) {
		try {
			String checksum = null;
			String termination = null;
			int stxIndex = message.indexOf(getMsgStart());
			if (stxIndex < 0 || message.length() <= 5) {
				return "Erro no bloco enviado pelo equipamento";
			}
			if(stxIndex > 0) {
				message = message.substring(stxIndex);
			} else if (stxIndex < 0) {
				return "Erro no bloco enviado pelo equipamento";
			}
			message = message.substring(1, message.length() - 2);
			checksum = message.substring(message.length() - 2);
			termination = message.substring(message.length() - 3, message.length() - 2);
			message = message.substring(0, message.length() - 2);
			if (checkCRC(message, checksum)) {
				if (this.middleFrame && !this.rx_list.isEmpty() && this.rx_list.getUltimoInserido() < this.rx_list.size()) {
					String anterior = this.rx_list.get(this.rx_list.getUltimoInserido());
					message = anterior.substring(0, anterior.length() - 1) + message.substring(1);
					this.rx_list.remove(this.rx_list.getUltimoInserido());
				}
				this.middleFrame = false;
				this.rx_list.add(message);
				if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
					this.middleFrame = true;
					return "";
				} else {
					this.rx_list = (MemoryList) ListUtil.removeItemIgual(this.rx_list);
					while(!this.rx_list.isEmpty()) {
						String recordsString = this.rx_list.remove(0);
						recordsString = recordsString.substring(1, recordsString.length()-1);
						String records[] = recordsString.split("\r");
						for (String recordParse : records) {
							if (!recordParse.trim().isEmpty()) {
								this.recordParser.recordFound(recordParse);
							}
						}
					}
					Conexao.arquivaSQL();
					RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
					return "";
				}
			} else {
				this.rx_list.clear();
				return "Erro ao receber bloco de dados: CRC incompatível!";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
					"Dxh560: parse");
			this.rx_list.clear();
			this.interromperTimer();
			this.setIdle();
			try {
				Conexao.anulaSQL();
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
						"Dxh560: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}

	/**
	 * Traduz o possíveis erros de envio.
	 */
	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}

	/**
	 * Envia o/os exames/requisição do paciente e tubo informado.
	 */
	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade,
			String data,String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String pacExames, String acao,
			HashMap<String, String> mapaParametros) {

		return this.enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rackposition, prioridade, filCodigo, intCodigo, reqCodigo,
				mcoCodigo, recCodigo, pacExames, acao);
	}

	/**
	 * Envia o/os exames/requisição do paciente e tubo informado.
	 */
	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade,
			String data,String hora, String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo, String pacExames, String acao) {
		try {
			if(tx_list==null) {
				tx_list = new MemoryList<String>();
			}
			if(rx_list==null) {
				rx_list = new MemoryList<String>();
			}
			tx_list.clear();
			rx_list.clear();
			this.fil_codigo = filCodigo;
			this.int_codigo = intCodigo;
			this.req_codigo = reqCodigo;
			this.pac_nome = pacNome;
			this.pac_sexo = pacSexo;
			this.req_idade = pacIdade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mcoCodigo;
			this.rec_codigo = recCodigo;
			this.pac_exames = pacExames;
			this.exames = pacExames.split(" ");
			this.ultima_acao = acao;

			// Instancia variaveis
			Statement st = Conexao.getStatement();

			// Pacote
			String shortName = StringUtil.removerAcentos(pacNome);
			if (shortName.length() > MAX_PATIENT_NAME_CHARS) {
				shortName = shortName.substring(0, MAX_PATIENT_NAME_CHARS);
			}
			filCodigo = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial());
			reqCodigo = Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao());
			StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo);
			recCodigo = Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(recCodigo);
			if(exrCodigoapoiado && rackposition != null && rackposition.length() == 12) {
				codigo.setLength(0);
				codigo.append(rackposition);
			}
			ExameMaterial[] exaLista = ExamesUtil.anexarCodigoMaterial(this.exames, mcoCodigo);
			String tipoAmostra = BDUtil.getExmEquipamentoMaterial(filCodigo, exaLista[0].getString(), exaLista[0].getCodigo().toString(), intCodigo);
			exaLista = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, exaLista);
			ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, exaLista);
			Conexao.fecharStatement(st);
			String nome = null;
			String sobrenome = shortName;
			// Adicionar o cabeçalho
			tx_list.add(getHeaderRecord());
			if(tx_list.isEmpty()) {
				throw new Exception("Não foi possível montar o cabeçalho de envio");
			}
			// Adicionar o nome do paciente
			String patientId = reqCodigo;
			String pacNascimento = "";
			String[] idadeNasc = BDUtil.getIdadeNacimentoPaciente(filCodigo, reqCodigo);
			if(idadeNasc[2] != null && !idadeNasc[2].trim().isEmpty()) {
				Date nascimento = Funcoes.stringToDate(idadeNasc[2]);
				pacNascimento = Funcoes.formataData("yyyyMMdd", nascimento);
			} else if(idadeNasc[0] != null && !idadeNasc[0].trim().isEmpty() && idadeNasc[1] != null) {
				// Sem data de nascimento: estimada a partir da idade e da data da requisição
				Date dataReq = Funcoes.stringToDate("dd/MM/yyyy", req_data);
				int calendarField = (idadeNasc[1].equalsIgnoreCase("A") ? Calendar.YEAR
									: (idadeNasc[1].equalsIgnoreCase("M") ? Calendar.MONTH
									: Calendar.DAY_OF_MONTH));
				Calendar nascimento = new GregorianCalendar();
				nascimento.setTime(dataReq);
				nascimento.add(calendarField, -Integer.parseInt(idadeNasc[0]));
				pacNascimento = Funcoes.formataData("yyyyMMdd", nascimento.getTime());
			}
			tx_list.add(getPatientRecord(1, patientId, nome, sobrenome, pacNascimento));
			if(tx_list.isEmpty()) {
				throw new Exception("Não foi possível montar o registro do paciente");
			}
			// Adicionar dados do exame
			tx_list.add(getOrderRecord(codigo.toString(), alternativos, exaLista, "R", acao, tipoAmostra, "O"));
			// Adicionar o comentário
			tx_list.add(getCommentRecord());
			if(tx_list.isEmpty()) {
				throw new Exception("Não foi possível montar o registro da comentário");
			}
			// Adicionar o rodapé
			tx_list.add(getTerminatorRecord());
			if(tx_list.isEmpty()) {
				throw new Exception("Não foi possível montar o rodapé de envio");
			}
			// Organizar frames
			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			// Encaminhar para o equipamento
			setTX(TIME_TX);
			tx_counter = 0;
			getPortaCOM().write("" + '\u0005');
			return "Enviando requisição de " + pacNome;
		} catch(Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Dxh560: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch(SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Dxh560: exceção em envio de requisição");
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	/**
	 * Gera o cabeçalho da requisição (H).
	 *
	 * @return
	 */
	private String getHeaderRecord() {
		return "H|!~|||JALIS|||||||P|LIS2-A|\r";
	}

	/**
	 * Gera o nome do paciente da requisição (P)
	 *
	 * @param patientSequence
	 * @param patientId
	 * @param pacNome
	 * @param pacSobrenome
	 * @param pacNascimento
	 * @return
	 */
	private String getPatientRecord(int patientSequence, String patientId, String pacNome, String pacSobrenome, String pacNascimento) {
		StringBuilder patientRecord = new StringBuilder();
		patientRecord.append("P|");
		patientRecord.append(patientSequence);
		patientRecord.append("||");
		patientRecord.append(patientId == null ? "" : patientId).append("!");
		patientRecord.append("||");
		patientRecord.append(pacSobrenome == null ? "" : pacSobrenome);
		patientRecord.append(pacNome == null ? "!" : ("!" + pacNome + "!"));
		patientRecord.append("!!!||");
		patientRecord.append(pacNascimento == null ? "" : pacNascimento);
		patientRecord.append("!!!!|");
		patientRecord.append("U!|||||");
		patientRecord.append("|||||||||||||||||||||");
		patientRecord.append('\r');
		return patientRecord.toString();
	}

	/**
	 * Gera o registro de dados do exame da requisição (O).
	 *
	 * @param sampleId
	 * @param testItemNumbers
	 * @param testItemNames
	 * @param priority
	 * @param actionCode
	 * @param sampleType
	 * @param reportType
	 * @return
	 */
	private String getOrderRecord(String sampleId, ExameMaterial[] testItemNumbers, ExameMaterial[] testItemNames,
			String priority, String actionCode, String sampleType, String reportType) {
		StringBuilder orderRecord = new StringBuilder("O|");
		orderRecord.append("1");
		orderRecord.append("|");
		orderRecord.append(sampleId == null ? "" : sampleId);
		orderRecord.append("!||");

		if (testItemNumbers != null && testItemNumbers[0] != null) {
			for (int i = 0; i < testItemNumbers.length; i++) {
				if(testItemNumbers[i] != null) {
					orderRecord.append(i>0 ? "\\" : "").append("!!!");
					orderRecord.append(Funcoes.textoVazio(testItemNumbers[i].getNomeExame()) ? "CD" : testItemNumbers[i].getNomeExame());
				}
			}
		}
		orderRecord.append("|||||||");
		orderRecord.append("C".equalsIgnoreCase(actionCode) ? "C" : "N").append("||||");
		orderRecord.append("WB");
		orderRecord.append('\r');
		return orderRecord.toString();
	}

	/**
	 * Gera o registro do comentário da requisição (C).
	 *
	 * @return
	 */
	private String getCommentRecord() {
		return "C|1|L||I\r";
	}

	/**
	 * Gera o rodapé da requisição (L).
	 *
	 * @return
	 */
	private String getTerminatorRecord() {
		return "L|1|N\r";
	}


	/**
	 * Guarda o tubo solicitado pelo equipamento (host query), respondido ao fim da transmissão.
	 */
	@Override
	public void responderRequest(String startingRange, String endingRange, String testId) {
		try {

			if(Funcoes.textoVazio(startingRange)) {
				return;
			}
			startingRange = startingRange.substring(1);
			if(startingRange.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
				return;
			}
			this.hostFilCodigo = startingRange.substring(0, ParametrosGerais.getDigitosTuboFilial());
			startingRange = startingRange.substring(ParametrosGerais.getDigitosTuboFilial());
			this.hostReqCodigo = startingRange.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
			this.hostRecCodigo = startingRange.substring(ParametrosGerais.getDigitosTuboRequisicao());
			this.hostQuery = true;

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Dxh560: Host Query Response");
		}
	}

	/**
	 * Ao fim da transmissão de dados.
	 *
	 */
	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		if(this.hostQuery) {
			this.responseHostQuery();
		}
	}

	/**
	 * Procura o tubo solicitado nas abas e envia a requisição correspondente ao equipamento.
	 */
	public void responseHostQuery() {
		try {
			String filCodigo = this.hostFilCodigo;
			String reqCodigo = this.hostReqCodigo;
			String recCodigo = this.hostRecCodigo;

			String pacNome = null;
			String pacSexo = null;
			String pacIdade = null;
			String data = null;
			String hora = null;
			String rack = null;
			String prioridade = null;
			String intCodigo = null;
			String mcoCodigo = null;
	        String pacExames = null;
			String acao = "A";
			Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = this.equipamento.getTab(0);
			if (req != null) {
	        	pacExames = (String) req[aba.getColIndice("Exame")];
			}
			if (req == null) {
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
				aba = this.equipamento.getTab(1);
				if(req != null) {
					pacExames = "";
					List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
					for(Object[] r : reqs) {
						pacExames += (String) r[aba.getColIndice("Exame")] + " ";
					}
					pacExames = pacExames.trim();
				}
			}
			if (req == null) {
				req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
				if(req != null) {
					aba = this.equipamento.getTab(2);
					if(req != null) {
						pacExames = "";
						List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
						for(Object[] r : reqs) {
							pacExames += (String) r[aba.getColIndice("Exame")] + " ";
						}
						pacExames = pacExames.trim();
					}
				}
			}
			if (req == null) {
				this.hostQuery = false;
				return;
			}
			if (exrCodigoapoiado && req[aba.getColIndice("Cod. Apoiado")] != null && !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
				String requisicao = (String) req[aba.getColIndice("Código")];
				if(ParametrosGerais.isAgruparGuiasInterface()) {
					requisicao = (String) req[aba.getColIndice("Multiguia")];
				}
				String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
				requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
						ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
				String tubo = (String) req[aba.getColIndice("Tubo")];
				tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
				filCodigo = filial;
				reqCodigo = requisicao;
				recCodigo = tubo;
			}
			pacNome = (aba.getColIndice("Paciente") >= 0) ? (String) req[aba.getColIndice("Paciente")] : null;
			pacSexo = (aba.getColIndice("S") >= 0) ? (String) req[aba.getColIndice("S")] : null;
			data = (aba.getColIndice("Data") >= 0) ? (String) req[aba.getColIndice("Data")] : null;
			hora = (aba.getColIndice("Hora") >= 0) ? (String) req[aba.getColIndice("Hora")] : null;
			if(!exrCodigoapoiado && req[aba.getColIndice("Cod. Apoiado")] != null && !Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")])) {
				rack = (aba.getColIndice("Rack") >= 0) ? (String) req[aba.getColIndice("Rack")] : null;
			} else {
				rack = (String) req[aba.getColIndice("Cod. Apoiado")];
			}
			intCodigo = (aba.getColIndice("Interface") >= 0) ? (String) req[aba.getColIndice("Interface")] : null;
			mcoCodigo = (aba.getColIndice("Cód. Mat.") >= 0) ? (String) req[aba.getColIndice("Cód. Mat.")] : null;

			this.hostQuery    = false;

			this.hostFilCodigo    = null;
			this.hostReqCodigo    = null;
			this.hostRecCodigo    = null;

			this.enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rack, prioridade, filCodigo, intCodigo,
					reqCodigo, mcoCodigo, recCodigo, pacExames, acao);

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Dxh560: Host Query Response");
		}
	}

	/**
	 * Executado para encerrar a transmissão/recebimento de dados com o equipamento.
	 *
	 * @throws Exception
	 */
	@Override
	protected void encerrarTransmissao() throws Exception {

		if(this.tx_list.getUltimoLido() == this.tx_list.size()-1) {
			Statement st = Conexao.getStatement();
			if(this.exames != null) {
				for(int i = 0; i < this.exames.length; i++) {
					if(!Funcoes.textoVazio(this.rec_tuboPai) && this.curva && !this.examesFilho.isEmpty()) {
						for(String exame : this.examesFilho) {
							int situacao = BDUtil.getDesmSituacao(this.fil_codigo, this.int_codigo, this.req_codigo,
								this.exames[i], this.mco_codigo, this.rec_tuboPai, exame, this.mco_codigo);
							BDUtil.setExmSituacaoFilho(st, this.fil_codigo, this.int_codigo, this.req_codigo,
								this.exames[i], this.mco_codigo, exame, this.mco_codigo, this.rec_tuboPai, situacao < 2 ? 1 : 3);
						}
						int situacao = getExameSituacao(st, this.fil_codigo, this.int_codigo, this.req_codigo,
							 										 this.exames[i], this.mco_codigo, this.rec_codigo);
				        if(BDUtil.isGrupoInteiroPendente(this.fil_codigo, this.int_codigo, this.req_codigo,
							   										   this.exames[i], this.mco_codigo, this.rec_tuboPai)) {
				        	atualizarSituacaoExame(st, this.fil_codigo, this.req_codigo, this.rec_tuboPai, this.exames[i], this.mco_codigo, this.int_codigo, null, (situacao < 2 ? 1 : 3));
						}
					} else if(!examesFilho.isEmpty()) {
						int situacao = getExameSituacao(st, this.fil_codigo, this.int_codigo, this.req_codigo,
																 this.exames[i], this.mco_codigo, this.rec_codigo);
						atualizarSituacaoExame(st, this.fil_codigo, this.req_codigo, this.rec_codigo, this.exames[i], this.mco_codigo, this.int_codigo, null, (situacao < 2 ? 1 : 3));
						BDUtil.setExmSituacaoTodosFilhos(st, this.fil_codigo, this.int_codigo, this.req_codigo,
								 this.exames[i], this.mco_codigo, this.rec_codigo, (situacao < 2 ? 1 : 3));
					} else {
						int situacao = getExameSituacao(st, this.fil_codigo, this.int_codigo, this.req_codigo,
								 									 this.exames[i], this.mco_codigo, this.rec_codigo);
						atualizarSituacaoExame(st, this.fil_codigo, this.req_codigo, this.rec_codigo, this.exames[i], this.mco_codigo, this.int_codigo, null, (situacao < 2 ? 1 : 3));
					}
				}
				Conexao.arquivaSQL();
				String acao = this.ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
				this.fireMensagemEnviada("Exame(s) "+acao+" com sucesso para " + this.pac_nome,0,10000);
			} else {
				this.fireMensagemEnviada("Nenhum exame localizado para encerrar para " + this.pac_nome,0,10000);
			}
			Conexao.fecharStatement(st);
		}
		this.interromperTimer();
		this.getPortaCOM().write("" + '\u0004');
		this.getPortaCOM().clearInputString();
		if(this.ultima_acao.equals("N")) {
			this.firePacienteEnviado(this.req_codigo, this.pac_nome, this.pac_sexo, this.req_idade,
					this.req_data, this.req_hora, this.pac_exames);
		}
		this.limpaDadosRequisicao();
		this.setIdle();
		this.getAba(2).reloadExames();
	}

	/**
	 * Simula o recebimento de resultados do equipamento para o tubo informado.
	 */
	@Override
	public void teste() {
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste",
				JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
				null, new String[] { "Resultado", "Repetição" }, null);
		String requisicao = JOptionPane.showInputDialog("Informe o tubo: ", "010051553601");
		if(op == 0) {
			this.testeResultado(requisicao);
		} else if(op == 1) {
			this.testeRepeticao(requisicao);
		}
	}

	/**
	 * Simula o recebimento de resultados de repetição para o tubo informado.
	 */
	private void testeRepeticao(String requisicao) {
		if(!Funcoes.textoVazio(requisicao)) {
			List<String> resultado = new ArrayList<String>();
			resultado.add(TestesInterface.arruma("[ENQ]"));
			resultado.add(TestesInterface.arruma("[STX]1H|!~|||DxH[SP]560!01|||||||P|LIS2-A2|20250108150229[CR][ETX]E0[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]2P|1||!||!!!!||!!!!|U!||||||||||||||||||||||||||[CR][ETX]DA[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]3O|1|" + requisicao + "!|16660!01061|!!!CD|||||||||||WB|!!!!||||||||||||||[CR][ETX]EA[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]4R|1|!!!WBC|12.78[SP]![SP][SP]h|x10e3/uL||0.2[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]FA[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]5R|2|!!!RBC|12.42[SP]![SP][SP]l|x10e6/uL||0.2[SP]to[SP]8|A||||LABADMIN||20250108150227|01[CR][ETX]6C[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]6R|3|!!!HGB|12.34![SP][SP]l|g/dL||0.2[SP]to[SP]25|A||||LABADMIN||20250108150227|01[CR][ETX]8A[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]7R|4|!!!HCT|12.3![SP][SP]l|%||0[SP]to[SP]85|A||||LABADMIN||20250108150227|01[CR][ETX]F3[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]0R|5|!!!MCV|12.0[SP]![SP][SP][SP]|fL||50[SP]to[SP]150|||||LABADMIN||20250108150227|01[CR][ETX]74[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]1R|6|!!!MCH|12.2![SP][SP][SP]|pg||0[SP]to[SP]99.9|||||LABADMIN||20250108150227|01[CR][ETX]6F[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]2R|7|!!!MCHC|12.9![SP][SP][SP]|g/dL||0[SP]to[SP]99.9|||||LABADMIN||20250108150227|01[CR][ETX]2D[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]3R|8|!!!RDW|12.2![SP][SP][SP]|%||10[SP]to[SP]40|||||LABADMIN||20250108150227|01[CR][ETX]93[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]4R|9|!!!RDW-SD|12.4[SP]![SP][SP][SP]|fL||15[SP]to[SP]150|||||LABADMIN||20250108150227|01[CR][ETX]3F[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]5R|10|!!!PLT|12.5[SP]![SP][SP][SP]|x10e3/uL||7[SP]to[SP]2000|||||LABADMIN||20250108150227|01[CR][ETX]89[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]6R|11|!!!MPV|12.11[SP][SP]![SP][SP][SP]|fL||5[SP]to[SP]25|||||LABADMIN||20250108150227|01[CR][ETX]6F[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]7R|12|!!!LY|21.23[SP][SP]![SP][SP]l|%||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]44[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]0R|13|!!!MO|12.97[SP][SP]![SP][SP]l|%||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]3F[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]1R|14|!!!NE|12.83[SP]![SP][SP]h|%||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]4A[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]2R|15|!!!EO|12.40[SP][SP]![SP][SP][SP]|%||0[SP]to[SP]100|||||LABADMIN||20250108150227|01[CR][ETX]A2[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]3R|16|!!!BA|12.57[SP][SP]![SP][SP][SP]|%||0[SP]to[SP]100|||||LABADMIN||20250108150227|01[CR][ETX]9A[CR][LF]"));
			resultado.add(TestesInterface.arruma("[STX]4R|17|!!!LY#|12.51[SP][SP]![SP][SP]l|x10e3/uL||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]A4[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]5R|18|!!!MO#|12.45[SP][SP]![SP][SP][SP]|x10e3/uL||0[SP]to[SP]100|||||LABADMIN||20250108150227|01[CR][ETX]13[CR][LF]"));
			resultado.add(TestesInterface.arruma("[STX]6R|19|!!!NE#|12.37[SP]![SP][SP]h|x10e3/uL||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]A9[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]7R|20|!!!EO#|12.32[SP][SP]![SP][SP][SP]|x10e3/uL||0[SP]to[SP]100|||||LABADMIN||20250108150227|01[CR][ETX]02[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]0R|21|!!!BA#|12.13[SP][SP]![SP][SP]h|x10e3/uL||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]73[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]1L|1|N[CR][ETX]04[LINE]"));
			resultado.add(TestesInterface.arruma("[EOT]"));
			for(String res : resultado) {
				getPortaCOM().read(res, res.length());
			}
		}
	}

	/**
	 * Simula o recebimento de resultados para o tubo informado.
	 */
	private void testeResultado(String requisicao) {
		if(!Funcoes.textoVazio(requisicao)) {
			List<String> resultado = new ArrayList<String>();
			resultado.add(TestesInterface.arruma("[ENQ]"));
			resultado.add(TestesInterface.arruma("[STX]1H|!~|||DxH[SP]560!01|||||||P|LIS2-A2|20250108150229[CR][ETX]E0[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]2P|1||!||!!!!||!!!!|U!||||||||||||||||||||||||||[CR][ETX]DA[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]3O|1|" + requisicao + "!|16660!01061|!!!CD|||||||||||WB|!!!!||||||||||||||[CR][ETX]EA[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]4R|1|!!!WBC|22.78[SP]![SP][SP]h|x10e3/uL||0.2[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]FA[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]5R|2|!!!RBC|4.42[SP]![SP][SP]l|x10e6/uL||0.2[SP]to[SP]8|A||||LABADMIN||20250108150227|01[CR][ETX]6C[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]6R|3|!!!HGB|13.34![SP][SP]l|g/dL||0.2[SP]to[SP]25|A||||LABADMIN||20250108150227|01[CR][ETX]8A[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]7R|4|!!!HCT|39.3![SP][SP]l|%||0[SP]to[SP]85|A||||LABADMIN||20250108150227|01[CR][ETX]F3[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]0R|5|!!!MCV|89.0[SP]![SP][SP][SP]|fL||50[SP]to[SP]150|||||LABADMIN||20250108150227|01[CR][ETX]74[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]1R|6|!!!MCH|30.2![SP][SP][SP]|pg||0[SP]to[SP]99.9|||||LABADMIN||20250108150227|01[CR][ETX]6F[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]2R|7|!!!MCHC|33.9![SP][SP][SP]|g/dL||0[SP]to[SP]99.9|||||LABADMIN||20250108150227|01[CR][ETX]2D[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]3R|8|!!!RDW|13.2![SP][SP][SP]|%||10[SP]to[SP]40|||||LABADMIN||20250108150227|01[CR][ETX]93[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]4R|9|!!!RDW-SD|40.4[SP]![SP][SP][SP]|fL||15[SP]to[SP]150|||||LABADMIN||20250108150227|01[CR][ETX]3F[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]5R|10|!!!PLT|261.5[SP]![SP][SP][SP]|x10e3/uL||7[SP]to[SP]2000|||||LABADMIN||20250108150227|01[CR][ETX]89[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]6R|11|!!!MPV|9.11[SP][SP]![SP][SP][SP]|fL||5[SP]to[SP]25|||||LABADMIN||20250108150227|01[CR][ETX]6F[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]7R|12|!!!LY|2.23[SP][SP]![SP][SP]l|%||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]44[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]0R|13|!!!MO|1.97[SP][SP]![SP][SP]l|%||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]3F[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]1R|14|!!!NE|93.83[SP]![SP][SP]h|%||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]4A[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]2R|15|!!!EO|1.40[SP][SP]![SP][SP][SP]|%||0[SP]to[SP]100|||||LABADMIN||20250108150227|01[CR][ETX]A2[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]3R|16|!!!BA|0.57[SP][SP]![SP][SP][SP]|%||0[SP]to[SP]100|||||LABADMIN||20250108150227|01[CR][ETX]9A[CR][LF]"));
			resultado.add(TestesInterface.arruma("[STX]4R|17|!!!LY#|0.51[SP][SP]![SP][SP]l|x10e3/uL||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]A4[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]5R|18|!!!MO#|0.45[SP][SP]![SP][SP][SP]|x10e3/uL||0[SP]to[SP]100|||||LABADMIN||20250108150227|01[CR][ETX]13[CR][LF]"));
			resultado.add(TestesInterface.arruma("[STX]6R|19|!!!NE#|21.37[SP]![SP][SP]h|x10e3/uL||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]A9[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]7R|20|!!!EO#|0.32[SP][SP]![SP][SP][SP]|x10e3/uL||0[SP]to[SP]100|||||LABADMIN||20250108150227|01[CR][ETX]02[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]0R|21|!!!BA#|0.13[SP][SP]![SP][SP]h|x10e3/uL||0[SP]to[SP]100|A||||LABADMIN||20250108150227|01[CR][ETX]73[LINE]"));
			resultado.add(TestesInterface.arruma("[STX]1L|1|N[CR][ETX]04[LINE]"));
			resultado.add(TestesInterface.arruma("[EOT]"));
			for(String res : resultado) {
				getPortaCOM().read(res, res.length());
			}
		}
	}

}
