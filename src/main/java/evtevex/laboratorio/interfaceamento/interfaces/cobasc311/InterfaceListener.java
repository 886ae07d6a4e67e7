package evtevex.laboratorio.interfaceamento.interfaces.cobasc311;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceASTMListener {

	// dados do tubo e do rack para envio
	protected String host_fil_codigo = null, host_req_codigo = null, host_rec_codigo = null;

	protected boolean repeticao = false;

	protected String rackpos = null;

	protected boolean hostQuery = false;

	private Map<String, String> alarmList = new HashMap<>();

	protected static final String ENVIO_POR_QUERY = "TSDWN^REPLY";

	protected static final String ENVIO_POR_LOTE = "TSDWN^BATCH";

	// lista para prevenir que duas transmissões paralelas venham a substituir uma a outra
	protected List<InfoExameRequisicao> examesEnviados = new ArrayList<InfoExameRequisicao>();

	protected List<String> tubos = new ArrayList<String>();

	private final Object lockRecebimento = new Object();

	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	protected InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

	/**
	 * Construtor da classe
	 */
	public InterfaceListener() {
		// define o parser que irá fazer a interpretação dos registros
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);

		HOST_SYSTEM_VERSION = "1";
		INSTRUMENT_NAME = "c311";
		INSTRUMENT_SYSTEM_VERSION = "1";

		ConfiguracaoSerial configuracaoSerial = Variaveis.equipamentos.get(0);
		configuracao.setXmlVariaveis(configuracaoSerial.getVariaveisConfiguracao());

		alarmList();
	}

	protected void alarmList() {
		alarmList.put("1", "ADC abnormal");
		alarmList.put("2", "Cell blank abnormal");
		alarmList.put("3", "Sample short");
		alarmList.put("4", "Reagent short");
		alarmList.put("5", "ABS over");
		alarmList.put("6", "Prozone error");

		// Photometric Error
		alarmList.put("7", "Reaction limit over(all photometry points)");
		alarmList.put("8", "Reaction limit over(second and subsequent photometry points)");
		alarmList.put("9", "Reaction limit over(third and fourth and subsequent photometry points)");
		alarmList.put("10", "Linearity abnormal(nine or more)");
		alarmList.put("11", "Linearity abnormal(eight or less)");
		alarmList.put("12", "Standard Solution 1 Absorbance Abnormal");

		alarmList.put("13", "Duplicate Error");
		alarmList.put("14", "STD Error");
		alarmList.put("15", "Sensitivity Error");
		alarmList.put("16", "Calibration Error");
		alarmList.put("17", "Convergence Error");
		alarmList.put("18", "Noise error");
		alarmList.put("19", "Level error");
		alarmList.put("20", "Slope Error");
		alarmList.put("21", "ISE Slope Marginal");
		alarmList.put("22", "Internal Concentration Abnormal");
		alarmList.put("23", "Sample range over");
		alarmList.put("24", "Data error in Compensate test");
		alarmList.put("25", "Unable to calculate compensate test");
		alarmList.put("26", "PANIC value over (upper)");
		alarmList.put("27", "PANIC value over (lower)");
		alarmList.put("28", "Random Error [R-4s]");
		alarmList.put("29", "System Error 1 [2-2sA]");
		alarmList.put("30", "System Error 2 [2-2sW]");
		alarmList.put("31", "System Error 3 [4-1sA]");
		alarmList.put("32", "System Error 4 [4-1sW]");
		alarmList.put("33", "System Error 5 [10xA]");
		alarmList.put("34", "System Error 6 [10xW]");
		alarmList.put("35", "QC Error 1");
		alarmList.put("36", "QC Error 2");
		alarmList.put("37", "Calculated test error");
		alarmList.put("38", "Overflow");
		alarmList.put("39", "Calculation not possible");
		alarmList.put("40", "Outside of expected value(upper)");
		alarmList.put("41", "Outside of expected value(lower)");
		alarmList.put("42", "Edited test");
		alarmList.put("43", "Calibration result abnormal");
		alarmList.put("44", "Repeat limit over(upper)");
		alarmList.put("45", "Repeat limit over(lower)");
		alarmList.put("46", "ABS maximum over");
		alarmList.put("51", "Response Error 1");
		alarmList.put("52", "Response Error 2");
		alarmList.put("53", "Conditioning Error");
		alarmList.put("55", "ISE Range over");
		alarmList.put("56", "Kinetic unstable (Prozone error 2)");
		alarmList.put("57", "Serum index 1 interference");
		alarmList.put("58", "Serum index multiple interference");
		alarmList.put("59", "Mixing abnormal");
		alarmList.put("60", "Drop in ultrasonic output");
		alarmList.put("71", "Detergent short");
		alarmList.put("72", "Sample Clot");
		alarmList.put("101", "Expired reagent");
		alarmList.put("103", "Serum index interference lipaemia");
		alarmList.put("104", "Serum index interference hemolysis");
		alarmList.put("105", "Serum index interference icteric");
		alarmList.put("106", "Serum index interference lipaemia / hemolysis");
		alarmList.put("107", "Serum index interference lipaemia / icteric");
		alarmList.put("108", "Serum index interference hemolysis / icteric");
		alarmList.put("109", "Serum index interferencelipaemia / hemolysis / icteric");

	}

	@Override
	public String getErroTraduzido(String erro) {
		if (alarmList.containsKey(erro)) {
			return alarmList.get(erro);
		}
		return erro;
	}

	/**
	 * Prepara as requisições a serem enviadas para o equipamento em resposta a uma query
	 *
	 * @param starting_range
	 * @param ending_range
	 * @param test_id
	 */
	@Override
	public void responderRequest(final String starting_range, final String ending_range, final String test_id) {
		try {
			if (!configuracao.getModoHostQuery()) {
				return;
			}
			String[] instrumentSpecimentID = starting_range.split("/");
			if (instrumentSpecimentID.length >= 5) {
				String sampleId = instrumentSpecimentID[1].trim(); // atualiza o código da amostra
				String sequence = instrumentSpecimentID[2];
				String rackId = instrumentSpecimentID[3];
				String position = instrumentSpecimentID[4];
				String rackPos = String.format("%s^%s^%s", sequence, rackId, position);

				hostQuery = true;
				if (Funcoes.textoVazio(sampleId)) {
					fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
					return;
				}
				if (sampleId.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
						+ ParametrosGerais.getDigitosTuboTubo()) {
					fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
					return;
				}
				tubos.add(String.format("%s|%s", sampleId, rackPos));
			} else {
				instrumentSpecimentID = starting_range.split("\\^");
				if (instrumentSpecimentID.length >= 6) {
					String sampleId = instrumentSpecimentID[2].trim(); // atualiza o código da amostra
					String sequence = instrumentSpecimentID[3];
					String rackId = instrumentSpecimentID[4];
					String position = instrumentSpecimentID[5];
					String rackPos = String.format("%s^%s^%s", sequence, rackId, position);

					hostQuery = true;
					if (Funcoes.textoVazio(sampleId)) {
						fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
						return;
					}
					if (sampleId.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
							+ ParametrosGerais.getDigitosTuboTubo()) {
						fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
						return;
					}
					tubos.add(String.format("%s|%s", sampleId, rackPos));
				} else {
					fireExcecaoEncontrada(String.format("Solicitação inválida do equipamento %s", starting_range));
					return;
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Cobas C311: Host Query Response");
		}
	}

	/**
	 * Retira o próximo tubo da fila e separa os códigos de filial, requisição e tubo para a consulta
	 */
	protected void enviaProximaAmostra() {
		String[] partes = tubos.remove(0).split("[|]");

		String amostra = partes[0];
		rackpos = partes[1];
		// separa os códigos
		host_fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
		amostra = amostra.substring(ParametrosGerais.getDigitosTuboFilial());
		host_req_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
		host_rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboRequisicao());
		hostQuery = true;
	}

	/**
	 * Prepara o envio de um novo exame para o equipamento
	 *
	 * @param pac_nome O nome do paciente
	 * @param pac_sexo O sexo do paciente
	 * @param pac_idade A idade do paciente
	 * @param data A data da requisição
	 * @param hora A hora da requisição
	 * @param rackposition O rack position obtido no host query (se houver)
	 * @param prioridade A prioridade de exames
	 * @param fil_codigo O código da filial que requisitou o exame
	 * @param int_codigo O código da interface
	 * @param req_codigo O código da requisição do paciente
	 * @param mco_codigo O código do material do exame
	 * @param rec_codigo O código do recipiente do exame
	 * @param pac_exames A lista de exames sendo enviadas para o equipamento
	 * @param acao A ação tomada para o exame
	 * @return a mensagem de situação do envio
	 */
	@Override
	public String enviarRequisicao(
			String pac_nome,
			String pac_sexo,
			String pac_idade,
			String data,
			String hora,
			String rackposition,
			String prioridade,
			final String fil_codigo,
			final String int_codigo,
			final String req_codigo,
			final String mco_codigo,
			final String rec_codigo,
			final String pac_exames,
			final String acao){
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade,
				fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao, null);
	}

	@Override
	public String enviarRequisicao(
			String pac_nome,
			String pac_sexo,
			String pac_idade,
			String data,
			String hora,
			String rackposition,
			String prioridade,
			String fil_codigo,
			final String int_codigo,
			final String req_codigo,
			final String mco_codigo,
			String rec_codigo,
			String pac_exames,
			final String acao,
			final HashMap<String, String> mapaParametros) {
		try {
			tx_list.clear();
			rx_list.clear();

			this.req_codigo = req_codigo;
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.pac_nome = pac_nome;
			this.pac_sexo = pac_sexo;
			this.req_idade = pac_idade;
			this.req_data = data;
			this.req_hora = hora;
			this.mco_codigo = mco_codigo;
			this.rec_codigo = rec_codigo;
			this.pac_exames = pac_exames;
			this.exames = this.pac_exames.split(" ", 0);

			String short_name, tipo_amostra;

			StringBuilder frame;
			StringBuilder patient_id, sample_id, codigo;
			String nome, registro, cod;
			Date dateNascPac;
			String dtNascPac;
			Statement st;

			ultima_acao = acao;
			this.curva = false;
			rec_tuboPai = "";
			examesFilho = new LinkedList<String>();

			ExameMaterial alternativos[] = null, exa_lista[], listaCurva[] = null;
			List<ExameMaterial> exa_listaCurva;
			Map<String, List<ExameMaterial>> alternativosCurva = null;

			// cria o registro de nome do paciente
			short_name = StringUtil.removerAcentos(pac_nome);
			if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}

			dateNascPac = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
			dtNascPac = "";
			if (dateNascPac != null) {
				dtNascPac = Funcoes.formataData("yyyyMMdd", dateNascPac);
			}

			// cria o código principal da amostra
			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
			codigo.append(rec_codigo);

			// cria o código complementar da amostra
			sample_id = new StringBuilder(fil_codigo).append(req_codigo);

			// trabalha com a conexão
			st = Conexao.getStatement();

			exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

			// obtém o tipo de amostra
			tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

			if (Funcoes.textoVazio(tipo_amostra)) {
				tipo_amostra = "1";
			}

			if (!Funcoes.isNumeric(tipo_amostra)) {
				fireExcecaoEncontrada(String.format("Material alternativo para o equipamento deve ser numérico %s [%s]", exa_lista[0].getString(), tipo_amostra));
			}

			if (Funcoes.textoVazio(rackposition)) {
				rackposition = String.format("^^^^S%s^SC", tipo_amostra); // atualiza o rackposition padrão
			} else if (!rackposition.endsWith("^SC")) {
				rackposition = String.format("%s^^S%s^SC", rackposition, tipo_amostra);
			}

			// separa os exames começando pela separação de exames de curva
			exa_listaCurva = new ArrayList<ExameMaterial>();
			exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

			// verifica se existe exame desmembrado na lista de exames da requisição e faz a desmembração
			if (exa_lista != null) {
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			} else {
				exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
				if (hostQuery) {
					rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_lista[0].getNomeExame(),
							mco_codigo);
				}

				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));

			}

			// obtém os exames alternativos da lista de exames da requisição
			alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			alternativos = ExamesUtil.removeDuplicados(alternativos);

			// obtém os exames alternativos para curva
			if (!exa_listaCurva.isEmpty()) {
				if ((alternativos != null) && (alternativos.length == 1)){
					alternativos = null;
				}
				alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva,
						rec_tuboPai, hostQuery, examesFilho);
			}
			Conexao.fecharStatement(st);

			// 1. Monta o cabeçalho
			nome = short_name;

			frame = new StringBuilder();

			// monta o cabeçalho da mensagem
			frame.append(getHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION, "1", hostQuery ? ENVIO_POR_QUERY : ENVIO_POR_LOTE));

			// cria o registro do paciente
			// 2. Prepara o código do paciente
			patient_id = new StringBuilder();
			patient_id.append(fil_codigo).append(req_codigo);
			String laboratory_pid = null;

			registro = ASTMStandard.getDefaultPatientRecord(1, "", "", "", "", pac_sexo, dtNascPac, "");
			if (!hostQuery) {
				registro = "P|1" + '\r';
			}

			frame.append(registro);

			int tam = 13;
			if (Funcoes.isNumeric(configuracao.getTamanhoDoCodigoBarrasAparelho())) {
				tam = Integer.parseInt(configuracao.getTamanhoDoCodigoBarrasAparelho());
			}

			// cria os todos os registros dos exames alternativos
			int seq = 0;
			if (alternativos != null) {
				if (alternativos.length > 0) {
					seq++;
					registro = getOrderRecord(
							seq,
							Funcoes.preencheVazio(codigo.toString(), tam, Funcoes.ESQUERDA),
							rackposition,
							alternativos,
							"R",
							"A",
							tipo_amostra,
							"O");
					frame.append(registro);
				}
			}

			// cria um registro de solicitação para cada tubo dos exames de curva
			if (alternativosCurva != null) {
				if (alternativosCurva.size() > 0) {
					cod = sample_id.toString();

					this.curva = true;
					for (String key : alternativosCurva.keySet()) {
						sample_id.setLength(0);
						sample_id.append(cod);
						String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
						seq++;
						registro = getOrderRecord(
								seq,
								Funcoes.preencheVazio(sample_id.append(tubo).toString(), 13, Funcoes.ESQUERDA),
								rackposition,
								alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]),
								"R",
								"A",
								tipo_amostra,
								"O");
						frame.append(registro);
					}
				}
			}

			// cria o comentário
			StringBuilder comment = new StringBuilder("C|1|L|");
			comment.append(StringUtil.repeteCaractere(' ', 30)).append("^");
			comment.append(StringUtil.repeteCaractere(' ', 25)).append("^");
			comment.append(StringUtil.repeteCaractere(' ', 20)).append("^");
			comment.append(StringUtil.repeteCaractere(' ', 15)).append("^");
			comment.append(StringUtil.repeteCaractere(' ', 10)).append("|G").append('\r');
			registro = comment.toString();
			frame.append(registro);

			// fecha todos os registros abertos
			registro = getTermination();
			frame.append(registro);

			tx_list.add(frame.toString());

			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();

			setTX(TIME_TX);
			tx_counter = 0;
			// ENQ
			getPortaCOM().write(String.valueOf('\u0005'));

			hostQuery = false;

			InfoExameRequisicao infoExame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade,
					pac_sexo, data, hora, pac_exames);
			infoExame.setInterface(int_codigo);
			infoExame.setTuboPai(rec_tuboPai);
			infoExame.setExamesFilho(StringUtil.implode(examesFilho, " "));
			infoExame.setCurva(curva);
			examesEnviados.add(infoExame);

			return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			hostQuery = false;
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
			return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
		}
	}

	public String getTermination() {
		return "L|1|N" + '\r';
	}

	/**
	 * Trata finalização do lote usando ASTM e envia próximo lote se houver.
	 */
	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		if (hostQuery && tubos.size() == 0) {
			enviarRequisicaoSemExame("", "");
			hostQuery = false;
			return;
		}
		if (hostQuery && tubos.size() > 0) {
			enviaProximaAmostra();
			responseHostQuery();
		}
	}

	/**
	 * Limpa as listas da comunicação serial e os dados da requisição atual.
	 */
	@Override
	protected void limpaDadosRequisicao() {
		if (!middleFrame) {
			rx_list.clear();
		}
		tx_list.clear();

		fil_codigo = null;
		req_codigo = null;
		mco_codigo = null;
		rec_codigo = null;
		pac_nome = null;
		pac_sexo = null;
		req_idade = null;
		req_data = null;
		req_hora = null;
	}

	@Override
	protected void tratarAcknowledge() throws Exception {
		if (isTX()) {
			// testa se a transmissão acabou
			if (!tx_list.isEmpty() && (tx_list.getUltimoLido() == tx_list.size() - 1)) {
				encerrarTransmissao();

				if (tubos.size() > 0) {
					enviaProximaAmostra();
					responseHostQuery();
				}

			} else {
				enviarProximoFrame();
			}
		} else if (isRX()) {
			// o acknowledge não pode ser utilizado quando se está no modo RX
			caracterNaoEsperado();
		} else {
			// não ocorrerá recebimento de acknowledges em IDLE
			caracterNaoEsperado();
		}
	}

	@Override
	public String parse(String message) {
		try {
			int stx_index;
			String checksum = null, termination = null, last;
			String[] tmp;

			stx_index = message.indexOf(getMsgStart());
			if (stx_index < 0 || message.length() <= 5) {
				return "Erro no bloco enviado pelo equipamento";
			}
			if (stx_index > 0) {
				message = message.substring(stx_index);
			} else if (stx_index < 0) {
				return "Erro no bloco enviado pelo equipamento";
			}

			// tira os dois primeiros e os dois últimos caracteres do frame
			message = message.substring(2, message.length() - 2);

			// separa um pedaço para o CRC
			checksum = message.substring(message.length() - 2);

			// obtém o código de finalização do frame
			termination = message.substring(message.length() - 3, message.length() - 2);

			// separa o conteúdo sem o CRC
			message = message.substring(0, message.length() - 2);

			// testa o CRC
			if (checkCRC(message, checksum)) {
				// analisa a mensagem para registros
				if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
					// recupera o último record
					last = rx_list.get(rx_list.getUltimoInserido());

					// junta o último registro deste lote com o primeiro deste novo lote
					message = last.substring(0, last.length() - 1) + message;

					// remove o registro não concatenado
					rx_list.remove(rx_list.getUltimoInserido());
				}
				// define se ainda é um frame intermediário
				middleFrame = false;
				if (message.contains(String.valueOf('\r'))) {
					tmp = message.split(String.format("[%s]", '\r'));
					for (String linha : tmp) {
						if (linha.length() > 1) {
							rx_list.add(linha);
						}
					}
				} else {
					rx_list.add(message);
				}

				// testa se ainda é um frame intermediário
				if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
					// seta a flag para indicar frame intermediário
					middleFrame = true;
					return "";
				} else {
					rx_list = removeRegistrosIguais(rx_list);
					while (!rx_list.isEmpty()) {
						parseRecord(rx_list.remove(0));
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

	/**
	 * Remove registros repetidos, mantendo todos os registros de comentário
	 */
	private MemoryList<String> removeRegistrosIguais(MemoryList<String> lista) {
		MemoryList<String> resultado = new MemoryList<String>();
		for (int i = 0; i < lista.size(); i++) {
			String linha = lista.get(i);
			boolean repetido = false;
			for (int j = 0; !linha.startsWith("C|") && j < resultado.size(); j++) {
				repetido = repetido || linha.equals(resultado.get(j));
			}
			if (!repetido) {
				resultado.add(linha);
			}
		}
		return resultado;
	}

	/**
	 * Passa a linha para o parser que fará a extração dos dados
	 *
	 * @param s
	 *            a linha a ser analisada
	 * @throws Exception
	 */
	protected synchronized void parseRecord(String s) throws Exception {
		recordParser.recordFound(s);
	}

	/**
	 * Definidos um exame ou mais para ser(em) solicitado(s) usando a query do equipamento, envia o lote dos exames localizados
	 */
	public void responseHostQuery() {
		try {
			String sampleId = host_fil_codigo + host_req_codigo + host_rec_codigo;
			String fil_codigo = host_fil_codigo;
			String req_codigo = host_req_codigo;
			String rec_codigo = host_rec_codigo;
			String rack = rackpos, pac_nome = null, pac_sexo = null, pac_idade = null, data = null, hora = null, prioridade = null;
			String int_codigo = null, mco_codigo = null, pac_exames = null, acao = "A";
			Object req[];

			// obtém a requisição na primeira aba
			req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			PanelAbaAbstrata aba = equipamento.getTab(0);
			repeticao = false;

			if (req != null) {
				pac_exames = (String) req[aba.getColIndice("Exame")];
			}

			// se não encontrou tenta obter a requisição na segunda aba
			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);

				if (Funcoes.textoVazio(pac_exames) && req != null && aba != null) {
					pac_exames = (String) req[aba.getColIndice("Exame")];
				}

				if (req != null) {
					pac_exames += " ";
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);

					for (Object[] reqRow : reqs) {
						pac_exames += (String) reqRow[aba.getColIndice("Exame")] + " ";
					}
					pac_exames = pac_exames.trim();
				}
			}

			// se não encontrou tenta obter a requisição entre as requisições com resultados parciais
			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

				if (req != null) {
					aba = equipamento.getTab(2);

					if (Funcoes.textoVazio(pac_exames)) {
						pac_exames = (String) req[aba.getColIndice("Exame")];
					}

					if (req != null) {
						pac_exames += " ";

						// obtém uma lista com todas as requisições iguais
						List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
						for (Object[] reqRow : reqs) {
							pac_exames += (String) reqRow[aba.getColIndice("Exame")] + " ";
						}
						pac_exames = pac_exames.trim();
					}
				}
			}

			// limpa os códigos do tubo consultado
			host_fil_codigo = null;
			host_req_codigo = null;
			host_rec_codigo = null;

			if (req != null) {
				// envia a requisição para o equipamento
				String req_codigoapoio = null;
				if ((req[aba.getColIndice("Cod. Apoiado")] != null) && (!Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")]))) {
					String requisicao = (String) req[aba.getColIndice("Código")];

					if (ParametrosGerais.isAgruparGuiasInterface()) {
						requisicao = (String) req[aba.getColIndice("Multiguia")];
					}

					String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
					requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao()
							+ ParametrosGerais.getDigitosTuboFilial());
					String tubo = (String) req[aba.getColIndice("Tubo")];

					tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
					if ((req[aba.getColIndice("Cod. Apoiado")] != null) && (!Funcoes.textoVazio((String) req[aba.getColIndice("Cod. Apoiado")]))) {
						req_codigoapoio = (String) req[aba.getColIndice("Cod. Apoiado")];
					}

					fil_codigo = filial;
					req_codigo = requisicao;
					rec_codigo = tubo;
				}

				String paciente = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
				pac_nome = paciente;

				String sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
				pac_sexo = sexo;

				String dataValor = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
				data = dataValor;

				String horaValor = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
				hora = horaValor;

				String interfaceValor = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
				int_codigo = interfaceValor;

				String codMaterial = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
				mco_codigo = codMaterial;

				String apoiadoValor = aba.getColIndice("Cod. Apoiado") >= 0 ? (String) req[aba.getColIndice("Cod. Apoiado")] : null;
				String codigoApoiado = apoiadoValor;

				if (!Funcoes.textoVazio(req_codigoapoio)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("codigoApoiado", req_codigoapoio);

					if (!sampleId.equalsIgnoreCase(req_codigoapoio)) {
						map.put("codigoApoiado", sampleId);
					}

					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo,
							pac_exames, acao, map);
				} else {
					enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo,
							pac_exames, acao, null);
				}
			} else {
				enviarRequisicaoSemExame(fil_codigo, req_codigo);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Cobas C311: Host Query Response");
		}
	}

	protected void enviarRequisicaoSemExame(final String fil_codigo, final String req_codigo) {
		try {
			// cria a lista de envio se ainda não existir
			if (tx_list == null) {
				tx_list = new MemoryList<String>();
			}

			StringBuilder frame = new StringBuilder();
			// cria a lista de recebimento se ainda não existir
			if (rx_list == null) {
				rx_list = new MemoryList<String>();
			}

			// monta o cabeçalho da mensagem
			frame.append(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,	INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

			frame.append(ASTMStandard.getDefaultTerminationRecord("N"));

			tx_list.add(frame.toString());

			if (tx_list.size() < 0) {
				throw new Exception("Não foi possível montar o rodapé de envio");
			}

			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();

			setTX(TIME_TX);
			tx_counter = 0;
			// ENQ
			getPortaCOM().write(String.valueOf('\u0005'));

			hostQuery = false;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger
						.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
		}
	}

	/**
	 * Encerra a transmissão: atualiza os exames enviados, envia o EOT,
	 * limpa os dados da requisição, atualiza as tabelas e volta ao estado ocioso.
	 */
	@Override
	protected void encerrarTransmissao() throws Exception {
		while (!examesEnviados.isEmpty()) {
			encerrarTransmissao(examesEnviados.remove(0));
		}

		interromperTimer();

		// envia mensagem para encerrar o lote de transmissão (EOT)
		getPortaCOM().write(String.valueOf('\u0004'));

		if (ultima_acao.equals("N")) {
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
		}

		limpaDadosRequisicao();

		// executa os eventos
		if (ultima_acao.equals("N")) {
			fireAtualizarTabela(0);
		} else if (ultima_acao.equals("A")) {
			fireAtualizarTabela(2);
		}

		setIdle();
	}

	/**
	 * Atualiza as referencias aos exames da requisição que foram solicitados
	 *
	 * @param infoExame Informa os dados de exames enviados para o equipamento
	 * @throws Exception Quando ocorre alguma exceção SQL
	 */
	protected void encerrarTransmissao(InfoExameRequisicao infoExame) throws Exception {
		String[] exames;
		int situacao;

		String fil_codigo;
		String req_codigo;
		String mco_codigo; // material do exame desmembrado (filho) ou material de todo o exame
		String rec_tuboPai; // tubo do exame desmembrado pai do usado como filho
		String rec_codigo; // tubo do exame desmembrado filho ou igual ao tudo de todo o exame
		String int_codigo;
		boolean curva;

		String examesFilho[];

		Statement st = Conexao.getStatement();

		if (infoExame != null) {
			exames = infoExame.getExames().split(" ");
			fil_codigo = infoExame.getFilial();
			int_codigo = infoExame.getInterface();
			req_codigo = infoExame.getCodigo();
			mco_codigo = infoExame.getMaterial();
			rec_tuboPai = infoExame.getTuboPai();
			rec_codigo = infoExame.getRecipiente();
			curva = infoExame.isCurva();
			for (int i = 0; i < exames.length; i++) {

				examesFilho = infoExame.getExamesFilho().split(" ");
				if (!Funcoes.textoVazio(rec_tuboPai) && curva && (examesFilho != null) && (examesFilho.length > 0)) {

					// atualiza a situação de cada filho na tabela de desmembrados
					for (String exame : examesFilho) {
						situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
						BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai,
								situacao < 2 ? 1 : 3);
					}

					// obtém a situação do exame
					situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);

					if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {

						// atualiza a situação do exame no tubo pai
						atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null,
								situacao < 2 ? 1 : 3);
					}
				} else if ((examesFilho != null) && (examesFilho.length > 0)) { // atualiza o pai e todos os filhos
					situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
							situacao < 2 ? 1 : 3);

					// atualiza a situação de todos os filhos usando a do pai
					BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo,
							situacao < 2 ? 1 : 3);
				} else {
					situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null,
							situacao < 2 ? 1 : 3);
				}
			}

			Conexao.arquivaSQL();

			String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
			this.fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
		} else {
			this.fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
		}
		Conexao.fecharStatement(st);

		if (ultima_acao.equals("N")) {
			firePacienteEnviado(infoExame.getCodigo(), infoExame.getNome(), infoExame.getSexo(), infoExame.getIdade(), infoExame.getData(),
					infoExame.getHora(), infoExame.getExames());
		}
	}

	/**
	 * Prepara o registro de solicitação de um novo exame.
	 *
	 * @param order_sequence Número sequencial da solicitação
	 * @param sample_id Número identificador da amostra
	 * @param sample_id_type O tipo de amostra
	 * @param test_item_numbers Lista de items de testes a serem enviados
	 * @param priority A prioridade do teste em questão
	 * @param action_code O código da ação
	 * @param sample_type O tipo da amostra
	 * @param report_type O tipo de relatório
	 * @return a string representativa do registro
	 */
	protected String getOrderRecord(int order_sequence, final String sample_id, final String sample_id_type, final ExameMaterial[] test_item_numbers,
			final String priority, final String action_code, final String sample_type, final String report_type) {

		StringBuilder record = new StringBuilder("O|");
		record.append(order_sequence);
		record.append('|');

		// append the sample id
		record.append(sample_id == null ? "" : sample_id).append('|');

		// append the sample record id
		record.append(sample_id_type == null ? "" : sample_id_type).append('|');

		// append the test item numbers
		if ((test_item_numbers != null) && (test_item_numbers[0] != null)) {
			record.append("^^^");
			record.append(test_item_numbers[0].getNomeExame()).append("^");
			for (int i = 1; i < test_item_numbers.length; i++) {
				if (test_item_numbers[i] != null) {
					record.append("\\^^^");
					record.append(test_item_numbers[i].getNomeExame()).append("^");
				}
			}
		}

		// append the priority
		record.append('|').append(priority == null ? "" : priority);

		// append the record creation date
		record.append("||").append(ASTMStandard.getCurrentMoment());

		// append the sample collection date
		record.append("||||");

		// append the action code
		record.append(action_code == null ? "" : action_code);

		// append the lab field
		record.append("||||");

		// append sample type code
		record.append(sample_type == null ? "" : sample_type);

		// append the unused fields
		record.append("||||||||||");

		// append report type code
		record.append(report_type == null ? "" : report_type);

		// insert last
		record.append('\r');
		return record.toString();
	}

	/**
	 * Prepara o registro de cabeçalho da mensagem.
	 *
	 * @param delimiters
	 *            The array of delimiters to be used for the rest of the message.
	 * @param password
	 *            The message digest password.
	 * @param sender_id_name
	 *            The sender's name or other ID
	 * @param sender_id_system
	 *            A versão do sistema do remetente
	 * @param control
	 *            Usualmente vazio
	 * @param receiver_id_name
	 *            O identificador do receptor da solicitação do exame
	 * @param receiver_id_system
	 *            A versão do sistema do receptor
	 * @param version_number
	 *            The ASTM version
	 * @param modeMessage
	 *            O modo de envio da mensagem
	 * @return the string representation of the record.
	 */
	protected String getHeaderRecord(String delimiters, String password, String sender_id_name, String sender_id_system, String control,
			String receiver_id_name, String receiver_id_system, String version_number, String modeMessage){
		StringBuilder record = new StringBuilder("H|");
		record.append(delimiters == null ? "" : delimiters);
		record.append("||");
		record.append(password == null ? "" : password).append('|');
		record.append(sender_id_name == null ? "" : sender_id_name).append(sender_id_system == null ? "" : ("^" + sender_id_system));
		record.append("||||");
		record.append(control == null ? "" : control).append('|');
		record.append(receiver_id_name == null ? "" : receiver_id_name).append(receiver_id_system == null ? "" : ("^" + receiver_id_system)).append('|');
		record.append(modeMessage).append("|P|");
		record.append(version_number);
		// insert last
		record.append('\r');
		return record.toString();
	}
	
	@Override
	public void dataChanged() {
		try {
			// obtêm o que foi recebido na porta serial
			String message = getPortaCOM().getInputString();

			// testa se é uma mensagem de hostQuery (EOT + ENQ)
			if (message.length() == 2 && message.equals(String.valueOf('\u0004') + String.valueOf('\u0005'))) {
				if (hostQuery) {
					handShakeCharReceived('\u0004');
					return;
				} else {
					// ACK
					getPortaCOM().write(String.valueOf('\u0006'));
				}
			}

			// remove o pedaço do input string até o final da mensagem e retorna aquele que foi removido
			message = getPortaCOM().removeInputString(getMsgEnd());

			if (!message.equals("")) {
				// analisa e executa as mensagens recebidas na fila de recebimento
				addListaRecebimento(message);
				restartThreadRecebimento();
				// ACK
				getPortaCOM().write(String.valueOf('\u0006'));
				if (isRX()) {
					// preparar para receber o próximo lote
					aguardarProximoFrame();
				}
			} else {
				if (isRX()) {
					// preparar para receber o próximo lote
					aguardarProximoFrame();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
			fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);

			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
				// Abandona exceção
			}
		}
	}
	
	@Override
	public void teste() {
		StringBuilder b = new StringBuilder();
		b.append("[STX]1H|\\^&|||H7600^1|||||jalis|RSUPL^BATCH|P|1[CR]");
		b.append("P|1|||||||U||||||^[CR]");
		b.append("O|1|[SP]010002636904|0^50006^006^^S1^SC|^^^989^\\^^^990^\\^^^798^\\^^^418^\\^^^435^\\^^^717^\\^^^690^\\^^^781^|R||20170406093436||||N||||1|||||||20170406110130|||F[CR]");
		b.append("C|1|I|[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][ETB]39[LINE]");		
		this.parse(equipamento.arruma(b.toString()));
		
		b.setLength(0);
		b.append("[STX]2[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]^[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]^[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]^[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]^[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]|G[CR]");
		b.append("R|1|^^^989/|142|mmol/l||A||F||OPERADOR|||ISE1[CR]");
		b.append("C|1|I|43|I[CR]");
		b.append("R|2|^^^990/|4.53|mmol/l||A||F||OPERADOR|||ISE1[CR]");
		b.append("C|1|I|43|I[CR]");
		b.append("R|3|^^^798/|208.5|mg/dl||N||F||OPERADOR|||P[ETB]0B[LINE]");		
		this.parse(equipamento.arruma(b.toString()));
		
		b.setLength(0);
		b.append("[STX]31[CR]");
		b.append("C|1|I|0|I[CR]");
		b.append("R|4|^^^418/|27.2|mg/dl||N||F||OPERADOR|||P1[CR]");
		b.append("C|1|I|0|I[CR]");
		b.append("R|5|^^^435/|48.1|mg/dl||N||F||OPERADOR|||P1[CR]");
		b.append("C|1|I|0|I[CR]");
		b.append("R|6|^^^717/|83.4|mg/dl||N||F||OPERADOR|||P1[CR]");
		b.append("C|1|I|0|I[CR]");
		b.append("R|7|^^^690/|0.97|mg/dl||N||F||OPERADOR|||P1[CR]");
		b.append("C|1|I|0|I[CR]");
		b.append("R|8|^^^781/|107.6|mg[ETB]AE[LINE]");
		this.parse(equipamento.arruma(b.toString()));

		
		b.setLength(0);
		b.append("[STX]4/dl||N||F||OPERADOR|||P1[CR]C|1|I|0|I[CR]L|1|N[CR]");
		b.append("[ETX]79[LINE]");
		this.parse(equipamento.arruma(b.toString()));		
		b.setLength(0);
		
	}

	/**
	 * Adiciona item de mensagem na lista de mensagens recebidas e envia os itens recebidos para a thread para processar comando
	 *
	 * @param message Mensagem a ser analisada e executada
	 */
	protected void addListaRecebimento(String message) {
		synchronized (lockRecebimento) {
			// Adiciona o item na fila de recebimentos
			threadRecebimento.addListaRecebimento(message);

			// Reinicia a fila de recebimento
			restartThreadRecebimento();
		}
	}

	/**
	 * Reinicia fila de recebimento para executar comandos recebidos do analisador
	 * <p>
	 * Os dados são da serial, e podem estar em um ou mais frames separados por [STX] e [terminador] (este podendo ser [ETX] ou [ETB] ou ENQ ou EOT)
	 *
	 */
	protected void restartThreadRecebimento() {
		synchronized (lockRecebimento) {
		if ((threadRecebimento != null) && (!threadRecebimento.isInterrupted()) && (threadRecebimento.isAlive()) && (!threadRecebimento.finalizada)) {
			return;
		}

		// Cria nova thread de lista de recebimento
		if ((threadRecebimento != null) && (!threadRecebimento.isAlive() || threadRecebimento.finalizada)) {
			// Fixa a lista para que seja adicionado os itens não iniciados no novo thread de recebimento
			ArrayList<String> lista = threadRecebimento.getListaRecebimento();

			// Cria um novo objeto para thread de recebimento
			threadRecebimento = new ThreadRecebimento();

			// Adiciona a lista de para o novo thread
			threadRecebimento.addListaRecebimentos(lista);
		}

		// Inicia a fila de recebimento
		if (threadRecebimento != null) {
			threadRecebimento.start();
		}
		}
	}

	/**
	 * Executa comandos recebidos do equipamento.
	 * <p>
	 * Os dados são da serial que podem estar em um ou mais frames separados por [STX] e terminador,. O terminador pode ser [ETX] ou [ETB] ou ENQ ou EOT
	 * <p>
	 * A classe executa cada uma das mensagens e continua a fila de recebimento. Para cada mensagem podem haver um lote com um ou mais frames
	 *
	 */
	class ThreadRecebimento extends Thread {

		/**
		 * Lista dos recebimentos a serem executados
		 */
		private ArrayList<String> listaRecebimento = new ArrayList<String>();

		private boolean finalizada = false;

		public ArrayList<String> getListaRecebimento() {
			return this.listaRecebimento;
		}

		/**
		 * Adiciona um comando a fila de recebimento
		 *
		 * @param message
		 */
		public void addListaRecebimento(String message) {
			listaRecebimento.add(message);
		}

		/**
		 * Adiciona uma lista de comando a fila de recebimento
		 *
		 * @param messages
		 */
		public void addListaRecebimentos(ArrayList<String> messages) {
			listaRecebimento.addAll(messages);
		}

		/**
		 * Procedimento para executar a mensagem que está em andmento
		 */
		@Override
		public void run() {
			try {
				String message;
				while (true) {
					synchronized (lockRecebimento) {
						if (listaRecebimento.isEmpty()) {
							finalizada = true;
							break;
						}
						message = listaRecebimento.remove(0);
					}

					// Analisa e executa a mensagem recebida
					String resultado = parse(message);
					if (resultado != null) {
						fireMensagemEnviada(resultado, 0, 10000);
					}

					// Dá um tempo para o thread conseguir continuar a vida
					// normal apos analise e execução do comando recebido
					sleep(1000); // 1 segundo
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
