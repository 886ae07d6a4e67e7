package evtevex.laboratorio.interfaceamento.interfaces.metrolab2300plus;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm2.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Message;
import evtevex.laboratorio.interfaceamento.padroes.astm2.MessageReceivedListener;
import evtevex.laboratorio.interfaceamento.padroes.astm2.MessageSentCallback;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RangeId;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Record;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RecordType;
import evtevex.laboratorio.interfaceamento.padroes.astm2.UniversalTestId;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.MessageHeader;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.MessageTerminator;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.PatientInformation;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.RequestInformation;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.Result;
import evtevex.laboratorio.interfaceamento.padroes.astm2.records.TestOrder;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterfaceListener extends InterfaceASTMListener implements MessageReceivedListener
{

	/**
	 * Ids de tubos enviados ao equipamento e ainda não confirmados,
	 * usados para evitar o reenvio da mesma requisição
	 */
	private List<String> tuboIdEnviados;

	private List<String> listaEnviados;

	protected boolean curva = false;

	protected String[] exames;

	protected String fil_codigo;

	protected String req_codigo;

	protected String mco_codigo;

	protected String rec_codigo;

	protected String pac_nome;

	protected String pac_exames;

	protected String pac_sexo;

	protected String req_idade;

	protected String req_data;

	protected String req_hora;

	protected String rec_tuboPai = "";

	protected List<String> examesFilho = new LinkedList<>();

	protected MemoryList<String> tx_list = new MemoryList<>();

	private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

	private final static String CODIGO_APOIO_FILHO = "codigoApoioFilho";

	public InterfaceListener()
	{
		this.tuboIdEnviados = new ArrayList<>();
		this.listaEnviados = new LinkedList<>();

		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		this.configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
	}

	public InterfaceConfiguracao getConfiguracao()
	{
		return configuracao;
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String rackposition, String req_prioridade, String fil_codigo,
			String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao)
	{
		return enviarRequisicao(pac_nome, pac_sexo, req_idade, req_data, req_hora, rackposition, req_prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao, null);
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String rackposition, String req_prioridade, String fil_codigo,
			String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao, HashMap<String, String> parametros)
	{
		this.exames = exames.split(" ", 0);

		Statement st = Conexao.getStatement();

		ExameMaterial[] listaCurva = null;
		String fil_codigo_ = fil_codigo;
		String req_codigo_ = req_codigo;
		ExameMaterial[] exa_lista = null;
		String rec_codigo_ = evtevex.util.Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());

		String exr_codigoapoiado = parametros != null ? parametros.get("codigoApoiado") : "";

		String tuboId;

		if (!evtevex.util.Funcoes.textoVazio(exr_codigoapoiado)) {
			tuboId = exr_codigoapoiado;
		} else {
			tuboId = evtevex.util.Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial()) + evtevex.util.Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao()) + evtevex.util.Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
		}
		try {
			if (tuboIdEnviados.contains(tuboId) || (configuracao.getManterListaDeEnviados() && listaEnviados.contains(tuboId))) {
				Conexao.fecharStatement(st);
				return null;
			}

			if (curva) {
				exa_lista = BDUtil.getExameMaterialRecipiente(fil_codigo_, req_codigo_, rec_codigo_, int_codigo);
			} else {
				exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, mco_codigo);
			}

			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo_, int_codigo, exa_lista);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			return "Erro ao enviar exames: " + e.getMessage();
		}
		Date dataColeta = null;
		List<ExameMaterial> examesParaEnviar = new ArrayList<ExameMaterial>();

		try {

			if (exa_lista != null) {
				for (ExameMaterial exame : exa_lista) {

					// A data de coleta é obtida apenas uma vez, a partir do primeiro exame
					if (dataColeta == null) {
						dataColeta = BDUtil.getExmColeta(fil_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial());
					}

					if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame.getNomeExame(), exame.getCodigoMaterial())) {

					System.out.println("Enviando desmembrado " + exame.getNomeExame());

						//Pegando exames filhos do desmembrado
						ExameMaterial[] exameMaterialFilhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exame.getString(), exame.getCodigoMaterial());
						for (ExameMaterial exameFilho : exameMaterialFilhos) {

							String rec_kodigo = BDUtil.getExameDesmembradoTubo(fil_codigo, req_codigo, rec_codigo, int_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
							if (rec_kodigo == null) {

								Integer[] reqs = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, false);
								for (Integer req : reqs) {
									rec_kodigo = BDUtil.getExameDesmembradoTubo(fil_codigo, req.toString(), rec_codigo, int_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
									if (rec_kodigo != null) {
										break;
									}
								}
							}

							if (rec_kodigo == null) {
								fireExcecaoEncontrada(String.format("Não encontrado o recipiente para o exame filho: %s", exameFilho.getNomeExame()));
							} else {
								rec_kodigo = evtevex.util.Funcoes.preencheZero(rec_kodigo, ParametrosGerais.getDigitosTuboTubo());
								if (rec_codigo_.equalsIgnoreCase(rec_kodigo)) {
									examesParaEnviar.add(exameFilho);
				 				} else {
									// Exame filho em outro recipiente: enviado em uma requisição separada
									List<ExameMaterial> examesDaRequisicaoFilho = new ArrayList<>();
									examesDaRequisicaoFilho.add(exameFilho);

									String codigoApoiado = BDUtil.getCodigoApoioRecipiente(Integer.parseInt(fil_codigo_), Integer.parseInt(req_codigo_), exame.getNomeExame(), Integer.parseInt(exame.getCodigoMaterial()), Integer.parseInt(rec_kodigo));
									if (parametros != null) {
										if (parametros.containsKey(CODIGO_APOIO_FILHO)) {
											parametros.remove(CODIGO_APOIO_FILHO);
											parametros.put(CODIGO_APOIO_FILHO, codigoApoiado);
										} else {
											parametros.put(CODIGO_APOIO_FILHO, codigoApoiado);
										}
									}

									enviarRequisicao(fil_codigo_, req_codigo_, rec_codigo_, rec_kodigo, pac_nome, mco_codigo, int_codigo, pac_sexo, req_idade, req_data, req_hora, dataColeta, examesDaRequisicaoFilho, exames, parametros);
								}
							}
						}
					} else {
						int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);

						if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame.getString(), mco_codigo)) {
							List<ExameMaterial> examesFilhos = Arrays.asList(BDUtil.getExamesFilhos(fil_codigo, int_codigo, exame.getString(), mco_codigo));

							if (situacao == 0 || situacao == 1) {
								examesParaEnviar.addAll(examesFilhos);
							} else {
								for (ExameMaterial exameFilho : examesFilhos) {
									int sitFilho = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());

									if (sitFilho == 3) {
										examesParaEnviar.add(exameFilho);
									}
								}
							}
						} else {
							if (situacao == 0 || situacao == 1 || situacao == 3) {
								examesParaEnviar.add(exame);
							}
						}
					}
				}
			}
			Conexao.fecharStatement(st);

			TestOrder testOrder = new TestOrder();
			PatientInformation patientInfo = new PatientInformation();
			Message messageResp = new Message();

			messageResp.addRecord(new MessageHeader());
			messageResp.addRecord(patientInfo);
			messageResp.addRecord(testOrder);
			messageResp.addRecord(new MessageTerminator());

			patientInfo.setName(StringUtil.removerAcentos(pac_nome));
			testOrder.setSpecimenId(tuboId);

			this.tuboIdEnviados.add(tuboId);
			if (configuracao.getManterListaDeEnviados()) {
				listaEnviados.add(tuboId);
			}

			// gambiarra para excluir repetidos..
			Set<String> tests = obtemAlternativos(fil_codigo, mco_codigo, int_codigo, examesParaEnviar);

			if (tests.isEmpty()) {
				this.tuboIdEnviados.remove(tuboId);
			}
			if (!tests.isEmpty()) {
				for (String test : tests) {
					UniversalTestId universalTestId = new UniversalTestId();
					universalTestId.setTestNumber(String.valueOf(test));

					testOrder.addUniversalTestId(universalTestId);
				}

				testOrder.setReportType(TestOrder.ReportType.FINAL_RESULTS);
				testOrder.setSpecimenDate(dataColeta);

				addMessageToSend(messageResp, new MessageSentCallback()
				{

					@Override
					public void messageSent(Message message, MessageSentResult result)
					{
						tuboIdEnviados.remove(tuboId);
						if (result == MessageSentResult.SUCCESS) {
							try {
								Statement st = Conexao.getStatement();

								for (String exame : exames.split(" ")) {
									int atual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
									atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, atual < 2 ? 1 : 3);
								}
								Conexao.fecharStatement(st);

								Conexao.arquivaSQL();
							} catch (Exception e) {
								try
								{
									Conexao.anulaSQL();
								}
								catch (SQLException e3)
								{
								}
								ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
							}

							firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, exames);
							fireAtualizarTabela(0);
						}
					}
				});
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try
			{
				Conexao.anulaSQL();
			}
			catch (SQLException e2)
			{
			}
			return "Erro ao enviar exames: " + e.getMessage();
		}
		return null;
	}

	private void enviarRequisicao(String fil_codigo, String req_codigo, String rec_codigo, String rec_kodigo, String pac_nome, String mco_codigo, String int_codigo, String pac_sexo, String req_idade, String req_data, String req_hora, Date dataColeta, List<ExameMaterial> examesParaEnviar, String exames, HashMap<String, String> parametros) throws SQLException
	{
		String tuboId;

		if (!((parametros == null) || evtevex.util.Funcoes.textoVazio(parametros.get(CODIGO_APOIO_FILHO)))) {
			tuboId = parametros.get(CODIGO_APOIO_FILHO);
		} else {
			tuboId = evtevex.util.Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial()) + evtevex.util.Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao()) + evtevex.util.Funcoes.preencheZero(rec_kodigo, ParametrosGerais.getDigitosTuboTubo());
		}

		if (tuboIdEnviados.contains(tuboId) || (configuracao.getManterListaDeEnviados() && listaEnviados.contains(tuboId))) {
			return;
		}

		TestOrder testOrder = new TestOrder();
		PatientInformation patientInfo = new PatientInformation();
		Message messageResp = new Message();

		messageResp.addRecord(new MessageHeader());
		messageResp.addRecord(patientInfo);
		messageResp.addRecord(testOrder);
		messageResp.addRecord(new MessageTerminator());

		patientInfo.setName(StringUtil.removerAcentos(pac_nome));
		testOrder.setSpecimenId(tuboId);

		this.tuboIdEnviados.add(tuboId);
		if (configuracao.getManterListaDeEnviados()) {
			listaEnviados.add(tuboId);
		}

		System.out.println(tuboId);

		// gambiarra para excluir repetidos..
		Set<String> tests = obtemAlternativos(fil_codigo, mco_codigo, int_codigo, examesParaEnviar);

		if (tests.isEmpty()) {
			this.tuboIdEnviados.remove(tuboId);
			testOrder.setReportType(TestOrder.ReportType.NO_RECORD);

			fireExcecaoEncontrada(fil_codigo + req_codigo + rec_kodigo + " - Nenhum exame enviado.");
		} else {
			for (String test : tests) {
				UniversalTestId universalTestId = new UniversalTestId();
				universalTestId.setTestNumber(String.valueOf(test));

				testOrder.addUniversalTestId(universalTestId);
			}

			testOrder.setReportType(TestOrder.ReportType.FINAL_RESULTS);
			testOrder.setSpecimenDate(dataColeta);

			addMessageToSend(messageResp, new MessageSentCallback()
			{

				@Override
				public void messageSent(Message message, MessageSentResult result)
				{
					if (result == MessageSentResult.SUCCESS) {
						try {
							Statement st = Conexao.getStatement();

							tuboIdEnviados.remove(tuboId);
							for (String exame : exames.split(" ")) {
								int atual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
								atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, atual < 2 ? 1 : 3);
							}
							Conexao.fecharStatement(st);

							Conexao.arquivaSQL();
						} catch (Exception e) {
							try
							{
								Conexao.anulaSQL();
							}
							catch (SQLException e1)
							{
							}
							ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
						}

						firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, exames);
						fireAtualizarTabela(0);
					}
				}
			});
		}
	}

	private Set<String> obtemAlternativos(String fil_codigo, String mco_codigo, String int_codigo, List<ExameMaterial> examesParaEnviar) throws SQLException
	{
		Set<String> tests = new HashSet<String>();
		for (ExameMaterial exameParaEnviar : examesParaEnviar) {
				System.out.println(exameParaEnviar.getNomeExame());
			String test = BDUtil.getExmCodigoAlternativo(fil_codigo, exameParaEnviar.getNomeExame(), mco_codigo, int_codigo);
			if (test != null && !test.trim().isEmpty()) {
				tests.add(test);
			}
		}
		return tests;
	}

	@Override
	protected MessageReceivedListener getMessageReceivedListener()
	{
		return this;
	}

	@Override
	public void messageReceived(Message message)
	{
		for (Record r : message.getRecords()) {
			if (r.getType() == RecordType.RESULT) {
				measureData(message);
				break;
			} else {
				System.out.println("Registro recebido do tipo=" + r.getType().getId());
			}
		}
	}

	/**
	 * <p>
	 * Envia quests para um grupo de IDs individualmente.
	 * </p>
	 * <p>
	 * <strong>Cuidados:</strong> verificar se não pode se enviar um grupo ao
	 * invés de um por vez
	 * </p>
	 *
	 * @param requisicoes
	 *            Lista de IDs
	 */
	public void buscarResultadosIndividuais(List<String> requisicoes)
	{
		for (String req : requisicoes) {
			RequestInformation r = new RequestInformation();
			RangeId range = new RangeId();
			range.setSpecimenId(req);

			r.setStartingRange(range);
			r.setEndingRange(range);
			r.setRequestInfoStatus(RequestInformation.RequestInfoStatus.REQUEST_RESULTS_PENDING);

			Message m = new Message();

			m.addRecord(new MessageHeader());
			m.addRecord(r);
			m.addRecord(new MessageTerminator());

			addMessageToSend(m);
		}
	}

	public void buscarResultados(Date inicio, Date fim)
	{
		RequestInformation requestInfo = new RequestInformation();

		requestInfo.setBeginningRequestResults(inicio);
		requestInfo.setEndingRequestResults(fim);
		requestInfo.setRequestInfoStatus(RequestInformation.RequestInfoStatus.REQUEST_RESULTS_PENDING);

		Message message = new Message();

		message.addRecord(new MessageHeader());
		message.addRecord(requestInfo);
		message.addRecord(new MessageTerminator());

		addMessageToSend(message);
	}

	private void measureData(Message message)
	{
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		try {
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

			String tuboId = null;
			String req_pai = null;

			for (Record r : message.getRecords()) {
				if (r.getType() == RecordType.TEST_ORDER) {
					TestOrder testOrder = (TestOrder) r;

					String tuboIdAtual = testOrder.getSpecimenId();

					if (!matches(tuboIdAtual)) {
						tuboId = null;
						fireExcecaoEncontrada(String.format("Código da etiqueta está incorreto: %s", tuboIdAtual));
						continue;
					} else {
						DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboIdAtual);
						req_pai = tuboIdAtual;
						if (etiqueta != null) {
							tuboIdAtual = evtevex.util.Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial()) + evtevex.util.Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()) + evtevex.util.Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
						}
					}

					if ((tuboIdAtual == null) || (tuboIdAtual.length() != digitosCodigoTubo) || !evtevex.util.Funcoes.isNumeric(tuboIdAtual)) {
						fireExcecaoEncontrada(String.format("Id da amostra fora do padrão: %s", tuboIdAtual));
						tuboId = null;
						continue;
					}

					tuboId = tuboIdAtual;
				} else if (r.getType() == RecordType.RESULT) {
					Result result = (Result) r;

					if (tuboId == null) {
						fireExcecaoEncontrada(String.format("Exame alternativo %s não localizado sem id da amostra", result.getUniversalTestId().getTestNumber()));
						continue;
					}

					String emiAlternativo = result.getUniversalTestId().getTestNumber();
					String filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
					String reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
					String recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
					reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

					String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
					if (ParametrosGerais.isAgruparGuiasInterface() && intCodigo == null) { //vejo se eh multiguia
						filCodigo = req_pai.substring(0, ParametrosGerais.getDigitosTuboFilial());
						reqCodigo = req_pai.substring(ParametrosGerais.getDigitosTuboFilial());
						recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
						reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

						intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
					}
					ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

					if (exame != null) {
						Map<String, Object> dados = new HashMap<>();

						int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);

						String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
						String resultado = result.getMeasurementValue().replace('.', ',');

						dados.put(campo, resultado);

						atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados);

						if (configuracao.getAtualizarProntosPorResultado()) {
							Conexao.arquivaSQL();
							fireAtualizarTabela(2);
							fireAtualizarTabela(1);
						}
						continue;
					}
					fireExcecaoEncontrada(String.format("Exame alternativo %s não localizado para amostra: %s", emiAlternativo, tuboId));
				} else {
					tuboId = null;
					continue;
				}
			}

			if (!configuracao.getAtualizarProntosPorResultado()) {
				Conexao.arquivaSQL();
				fireAtualizarTabela(2);
				fireAtualizarTabela(1);
			}

			st.close();
		} catch (Exception e) {
			try
			{
				Conexao.anulaSQL();
			}
			catch (Exception e1)
			{
			}
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}
	}

	private boolean matches(String texto)
	{
		return texto.matches("[0-9]+");
	}

	@Override
	public void dataChanged(String value)
	{
		try {
			if ((value != null) && packetParser.checkFormat(value)) {
				getPortaCOM().clearInputString();
				try {
					String data = value.substring(2, value.length() - 5);
					if (!evtevex.util.Funcoes.textoVazio(data)) {
						packetRecebido(data);
						enviarHandShake('\u0006');
					} else {
						enviarHandShake('\u0015');
					}
				} catch (Exception e) {
					enviarHandShake('\u0015');
				}
			} else {
				enviarHandShake('\u0015');
			}
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Falha na comunicação");
		}
	}

	@Override
	public void teste()
	{
		handShakeCharReceived((char) 5);
		dataChanged(equipamento.arruma("[STX]1H|\\^&|[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]2P|1||||PACIENTE[SP]DE[SP]TESTE|||F[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]3O|1|010070329804|123037|^^^POT|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]4R|1|^^^K|6,155|g/dL|6,1^6,1|N||F||||20230901162810[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]5O|2|010070329801|123038|^^^HEMOG|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]6R|1|^^^HEMOG|99,66|mg/dL|10^10|N||F||||20230901162852[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]7O|3|010070329801|123038|^^^TIPSA|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]0R|1|^^^TIPSA|16,87|U/L|0^0|N||F||||20230901163517[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]1O|4|010070329804|123038|^^^FOSFO|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]2R|1|^^^FOS|3,399|mg/dL|2,5^2,5|N||F||||20230901162543[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]3O|5|010070329808|123038|^^^TAP|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]4R|1|^^^TAP|2,98|mg/dL|0,4^0,4|N||F||||20230901162908[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]5O|6|010070329807|123038|^^^KPTT|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]6R|1|^^^KPTT|8,192|mg/dl|8,5^8,5|N||F||||20230901162642[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]7O|7|010070329804|123037|^^^CAL|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]0R|1|^^^COD|3,431|g/dL|3,5^3,5|N||F||||20230901162756[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]1O|8|010070329804|123037|^^^TGP|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]2R|1|^^^TGP|3,431|g/dL|3,5^3,5|N||F||||20230901162756[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]3O|9|010070329804|123037|^^^CREAT|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]4R|1|^^^CREAT|3,431|g/dL|3,5^3,5|N||F||||20230901162756[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]5O|10|010070329804|123037|^^^SODIO|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]6R|1|^^^Na|3,431|g/dL|3,5^3,5|N||F||||20230901162756[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]7O|11|010070329804|123037|^^^UREIA|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]0R|1|^^^UREIA|3,431|g/dL|3,5^3,5|N||F||||20230901162756[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]1O|12|010070329704|123037|^^^HDL|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]2R|1|^^^HDL|47,64|mg/dL|40^40|N||F||||20230901162629[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]3O|13|010070329710|123037|^^^GLICO|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]4R|1|^^^GLICO|92,9|mg/dL|70^70|N||F||||20230901162725[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]5O|14|010070329704|123037|^^^FERRO|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]6R|1|^^^FERRO|36,17|ng/mL|0^0|N||F||||20230901162737[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]7O|15|010070329704|123037|^^^FERRI|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]0R|1|^^^FERRI|64,86|ug/dL|60^60|N||F||||20230901162658[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]1O|16|010070329704|123037|^^^FAL|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]2R|1|^^^FALCAO|76,7|U/L|1^1|N||F||||20230901162839[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]3O|17|010070329704|123037|^^^COL|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]4R|1|^^^COL|148,5|mg/dL|0^0|N||F||||20230901162712[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]5O|18|010070329704|123037|^^^AURIC|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]6R|1|^^^AURICO|4,481|mg/dL|2^2|N||F||||20230901162616[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]7O|19|010070329714|123037|^^^ALUMI|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]0R|1|^^^ALUMI|4,481|mg/dL|2^2|N||F||||20230901162616[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]1O|20|010070329704|123037|^^^PTF|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]2R|1|^^^PTF|4,481|mg/dL|2^2|N||F||||20230901162616[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]3O|21|010070329704|123037|^^^CFF|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]4R|1|^^^CFF|4,481|mg/dL|2^2|N||F||||20230901162616[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]5O|22|010070329704|123037|^^^PTHIN|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]6R|1|^^^PERTIN|4,481|mg/dL|2^2|N||F||||20230901162616[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]7O|23|010070329707|123037|^^^LDL|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]0R|1|^^^LDL|4,481|mg/dL|2^2|N||F||||20230901162616[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]1O|24|010070329704|123037|^^^TRIG|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]2R|1|^^^TRIG|4,481|mg/dL|2^2|N||F||||20230901162616[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]3O|25|010070329704|123037|^^^HCV|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]4R|1|^^^UNICV|4,481|mg/dL|2^2|N||F||||20230901162616[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]5O|26|010070329704|123037|^^^HBS|||||||||||||||||||||Q[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]6R|1|^^^HBS|4,481|mg/dL|2^2|N||F||||20230901162616[CR][ETX]99[LINE]"));
		dataChanged(equipamento.arruma("[STX]7L|1|N[CR][ETX]99[LINE]"));
		handShakeCharReceived((char) 4);
	} //fim metodo Teste

	public void addExameFilho(String exame)
	{
		this.examesFilho.add(exame);
	}

	public void setCurva(boolean curva)
	{
		this.curva = curva;
	}

	public boolean isCurva()
	{
		return curva;
	}

	public void setTuboPai(String rec_tuboPai)
	{
		this.rec_tuboPai = rec_tuboPai;
	}
}
