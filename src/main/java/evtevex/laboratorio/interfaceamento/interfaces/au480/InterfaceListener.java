package evtevex.laboratorio.interfaceamento.interfaces.au480;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.exames.ResolvedorResultado;
import evtevex.laboratorio.interfaceamento.padroes.olympus.InterfaceOlympusListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceOlympusListener {

	private static final int MAX_PACIENTE_NAME = 20;
	private static final String REQUISICAO_NAO_ENCONTRADA_OU_NAO_INTERFACEADA = "Requisição não encontrada ou não interfaceada: ";
	private static final String ERRO_NAO_ENCONTRADA_NENHUMA_REQUISICAO = "Erro: Não foi encontrada nenhuma requisição com esse código";

	private Map<String, String> flagsResultado = new HashMap<String, String>();

	protected Map<String, InfoExameRequisicao> examesEnviados = new HashMap<String, InfoExameRequisicao>();

	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
			String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
			String mcoCodigo, String recCodigo, String exames, String acao) {
		return enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rackposition, prioridade, filCodigo, intCodigo,
				reqCodigo, mcoCodigo, recCodigo, exames, acao, "", null);
	}

	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
			String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
			String mcoCodigo, String recCodigo, String exames, String acao, String codigoApoiado) {
		return enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rackposition, prioridade, filCodigo, intCodigo,
				reqCodigo, mcoCodigo, recCodigo, exames, acao, codigoApoiado, null);
	}

	@Override
	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
			String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
			String mcoCodigo, String recCodigo, String exames, String acao, HashMap<String, String> mapaParametros) {
		return enviarRequisicao(pacNome, pacSexo, pacIdade, data, hora, rackposition, prioridade, filCodigo, intCodigo,
				reqCodigo, mcoCodigo, recCodigo, exames, acao, "", mapaParametros);
	}

	public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora,
			String rackposition, String prioridade, String filCodigo, String intCodigo, String reqCodigo,
			String mcoCodigo, String recCodigo, String exames, String acao, String codigoApoiado,
			HashMap<String, String> mapaParametros) {
		try {
			filCodigo = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial());
			reqCodigo = Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao());
			recCodigo = Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());

			StringBuilder codigo = getEtiqueta(filCodigo, reqCodigo, codigoApoiado);

			String[] idade = BDUtil.getIdadeNacimentoPaciente(filCodigo, reqCodigo);
			int mes = getMesNacPaciente(idade);
			formataIdade(idade);
			pacNome = formataNomePaciente(pacNome);

			Statement st = Conexao.getStatement();
			ExameMaterial[] exaLista = ExamesUtil.anexarCodigoMaterial(exames.split(" "), mcoCodigo);
			exaLista = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, exaLista);

			/** pegar os alternativos dos exames com desmembramento **/
			ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, exaLista);
			alternativos = ExamesUtil.removeDuplicados(alternativos);

			String temp = " ";
			if (exaLista != null && exaLista.length > 0) {
				temp = ExamesUtil.getMaterialAlternativo(st, filCodigo, intCodigo, exaLista);
			}
			Conexao.fecharStatement(st);

			String sampleType = " ";
			if (!Funcoes.textoVazio(temp.trim())) {
				sampleType = temp;
			}

			StringBuilder message = montaMensagem(pacNome, pacSexo, rackposition, prioridade, codigo,
					Arrays.asList(alternativos), sampleType, idade, mes, recCodigo);

			boolean isCurva = false;
			if (mapaParametros != null) {
				isCurva = Boolean.parseBoolean(mapaParametros.get("POSSUI_CURVA"));
			}
			enviaMensagemParaEquipamento(pacNome, pacSexo, pacIdade, data, hora, filCodigo, intCodigo, reqCodigo,
					mcoCodigo, recCodigo, exames, message, isCurva, recCodigo);

			return new StringBuilder("Enviando ").append(pacNome).append(" para o equipamento").toString();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
		}
		return null;
	}

	private void enviaMensagemParaEquipamento(String pacNome, String pacSexo, String pacIdade, String data,
			String hora, String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo, String recCodigo,
			String exames, StringBuilder message, boolean curva, String recTudoPai) throws IOException {
		StringBuilder examesFilho = new StringBuilder();
		ultimoEnvio = message.toString();
		ultimo_enviado = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo,
				data, hora, exames);
		ultimo_enviado.setInterface(intCodigo);
		ultimo_enviado.setCurva(curva);
		ultimo_enviado.setTuboPai(recTudoPai);
		ultimo_enviado.setExamesFilho(examesFilho.toString().trim());
		getPortaCOM().write(message.toString());
	}

	private StringBuilder getEtiqueta(String filCodigo, String reqCodigo, String codigoApoiado) {
		StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo);
		if (!Funcoes.textoVazio(codigoApoiado)) {
			codigo.setLength(0);
			codigo.append(codigoApoiado);
		}
		return codigo;
	}

	private String formataNomePaciente(String pacNome) {
		if (pacNome.length() > MAX_PACIENTE_NAME) {
			pacNome = pacNome.substring(0, MAX_PACIENTE_NAME);
		}
		return pacNome;
	}

	private void formataIdade(String[] idade) {
		if (Funcoes.textoVazio(idade[1])) {
			idade[1] = "a";
		}
		if (Funcoes.textoVazio(idade[0])) {
			idade[0] = "";
		}
	}

	private int getMesNacPaciente(String[] idade) {
		int mes;
		if (!Funcoes.textoVazio(idade[2])) {
			mes = Integer.parseInt(Funcoes.formataData("MM", Funcoes.getData("dd/MM/yyyy", idade[2]))) - 1;
		} else {
			mes = Integer.parseInt(Funcoes.formataData("MM", Funcoes.getData("dd/MM/yyyy", TempoUtil.getCurrentDateBr())))
					- 1;
		}
		return mes;
	}

	private StringBuilder montaMensagem(String pacNome, String pacSexo, String rackposition, String prioridade,
			StringBuilder codigo, List<ExameMaterial> alternados, String sampleType, String[] idade, int mes,
			String recipiente) {
		StringBuilder message = new StringBuilder();
		message.append(getMsgStart());

		message.append(prioridade); // P | S
		message.append(rackposition); // 000031
		message.append(sampleType); // SERUM
		message.append(proximaPosicao); // 0002
		// 0 = codigo
		message.append(StringUtil.preencheString(codigo.toString() + recipiente, 26, ' ', 1));
		// 6 = codigo de impressão do paciente
		message.append("    ");
		// 10 = genero
		message.append("E");
		message.append(pacSexo);

		message.append(StringUtil.preencheString(idade[1].equalsIgnoreCase("a") ? idade[0] : "0", 3, '0', 1));
		// 11 = idade em anos
		// 14 = idade em meses
		message.append(StringUtil.preencheString(Integer.toString(mes), 2, '0', 1));
		// 16 nome paciente
		message.append(StringUtil.preencheString(pacNome, 20, ' ', 0));
		// 36 sobrenome paciente
		message.append(StringUtil.preencheString("", 20, ' ', 0));
		// 56 código paciente
		message.append(StringUtil.preencheString("", 20, ' ', 0));
		// 76 quarto paciente
		message.append(StringUtil.preencheString("", 20, ' ', 0));
		// 96 nome médico
		message.append(StringUtil.preencheString("", 20, ' ', 0));
		// 116 sobrenome médico
		message.append(StringUtil.preencheString("", 20, ' ', 0));
		// 136

		for (ExameMaterial e : alternados) {
			if (!Funcoes.textoVazio(e.getNomeExame())) {
				message.append(Funcoes.preencheZero(e.getNomeExame(), 3));
				message.append("0");
			}
		}

		message.append(getMsgEnd());
		return message;
	}

	@Override
	protected void retransmitir() {
		if (ultimoEnvio != null) {
			super.retransmitir();
		}
	}

	@Override
	protected void confirmaTransmissao() {
		super.confirmaTransmissao();
		ultimo_enviado = null;
		ultimoEnvio = null;
	}

	/**
	 * Método responsável por receber os dados do equipamento e tratá-los para o
	 * Evtevex.
	 * 
	 * @param message
	 *            String enviada do equipamento.
	 * @return String devolvida ao equipamento.
	 * @throws Exception
	 *             Erros de SQL..
	 */
	@Override
	public String parseNormalSampleResult(String message) throws Exception {

		String requisicao;
		// leitura do n° da requisição
		requisicao = message.substring(17, 42).trim();

		if (requisicao.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo()) {
			fireExcecaoEncontrada(REQUISICAO_NAO_ENCONTRADA_OU_NAO_INTERFACEADA + requisicao);
			return ERRO_NAO_ENCONTRADA_NENHUMA_REQUISICAO;
		}

		String filCodigo = "";
		String recCodigo = "";

		DescritorCodigoEtiqueta codigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(requisicao);
		if (codigoEtiqueta != null) {
			filCodigo = Funcoes.preencheZero(codigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
			recCodigo = Funcoes.preencheZero(codigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
			requisicao = Funcoes.preencheZero(codigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
		} else {
			filCodigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String reqCodigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
					(requisicao.length() - ParametrosGerais.getDigitosTuboTubo()));
			recCodigo = requisicao.substring((requisicao.length() - ParametrosGerais.getDigitosTuboTubo()));
			requisicao = StringUtil.removeZerosEsquerda(reqCodigo);
		}

		if (!Funcoes.isNumeric(filCodigo)) {
			String msg = "A mensagem recebida do equipamento não refere-se à uma filial válida ou uma mensagem de controle foi recebida e deve ser ignorada. Filial da mensagem = \""
					+ filCodigo + "\". Mensagem recebida = \"" + message + "\".";
			fireExcecaoEncontrada(msg);
			return msg;
		}

		if (!Funcoes.isNumeric(requisicao)) {
			String msg = "A mensagem recebida do equipamento não refere-se à uma requisição válida ou uma mensagem de controle foi recebida e deve ser ignorada. Requisição da mensagem = \""
					+ requisicao + "\". Mensagem recebida = \"" + message + "\".";
			fireExcecaoEncontrada(msg);
			return msg;
		}

		if (!Funcoes.isNumeric(recCodigo)) {
			String msg = "A mensagem recebida do equipamento não refere-se à um recipiente válido ou uma mensagem de controle foi recebida e deve ser ignorada. Recipiente da mensagem = \""
					+ recCodigo + "\". Mensagem recebida = \"" + message + "\".";
			fireExcecaoEncontrada(msg);
			return msg;
		}

		return parseResultados(filCodigo, requisicao, recCodigo, message.substring(113, message.length() - 1), false);
	}

	/**
	 * 
	 * Método responsável por verificar se os dados enviados do equipamento
	 * pertencem ao EvteVex e enviá-los para serem armazenados.<br>
	 * 
	 * @param filCodigo
	 *            Código da filial.
	 * @param reqCodigo
	 *            Código da requisição.
	 * @param recCodigo
	 *            Código do tubo/recipiente.
	 * @param message
	 *            Mensagem de dados do equipamento.
	 * @param repeticao
	 *            Informe se os resultados serão de uma repetição de exame.
	 * @return Mensagem de recebimento dos dados.
	 * @throws Exception
	 *             Erros de SQL..
	 */
	private String parseResultados(String filCodigo, String reqCodigo, String recCodigo, String message,
			boolean repeticao) throws Exception {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			String regex = "(\\d{3})\\s+([\\d.]+[a-zA-Z#()]?)";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(message);

			while (matcher.find()) {
				String emiAlternativo = StringUtil.removeZerosEsquerda(matcher.group(1));
				String resultadoComFlag = matcher.group(2);
				String resultado = resultadoComFlag.replaceAll("[^\\d.]", "");
				String flag = resultadoComFlag.replaceAll("[\\d.]", "");
				flag = flag.isEmpty() ? "" : flag;

				String reqCod = Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao());
				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo, reqCod);

				if (intCodigo == null) {
					requisicaoNaoEncontrada(filCodigo, reqCodigo, recCodigo, emiAlternativo);
					continue;
				}

				ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCod, recCodigo, emiAlternativo);

				if (exame == null) {
					requisicaoNaoEncontrada(filCodigo, reqCodigo, recCodigo, emiAlternativo);
					continue;
				}

				int sit = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
						exame.getCodigoMaterial(), recCodigo);
				String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
				Map<String, Object> dados = new HashMap<String, Object>();
				dados.put(campo, resultado.replace(".", ","));

				if (sit == 3 || sit == 2) {
					atualizarSituacaoExame(st, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(),
							exame.getCodigoMaterial(), intCodigo, null, (sit < 3 ? 2 : 4));
				}

				boolean validarLiberado = !resultado.equals("EXCEÇÃO");
				List<String> flags = retornaFlags(flag);
				atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(),
						exame.getCodigoMaterial(), intCodigo, dados, flags, validarLiberado);

				List<String> requisicoes = getMultiguia(filCodigo, reqCodigo);

				for (String req : requisicoes) {
					if (BDUtil.existeDesmembramento(filCodigo, intCodigo, req, recCodigo, exame.getNomeExame(),
							exame.getCodigoMaterial())) {
						if (BDUtil.existeExame(filCodigo, intCodigo, reqCodigo, exame.getNomeExame(),
								exame.getCodigoMaterial(), recCodigo)) {
							ResolvedorResultado.salvaDados(st, st2, filCodigo, intCodigo, req, exame.getNomeExame(),
									exame.getCodigoMaterial(), recCodigo, null, null, dados, null, false, this);
						}
					}
				}
			}
			Conexao.arquivaSQL();
			if (!equipamento.getStatusFecharInterfaceamento().isExportando()) {
				fireAtualizarTabela(2);
			}
		} catch (Exception e) {
			requisicaoNaoEncontrada(filCodigo, reqCodigo, recCodigo, "");
			return "Dados recebidos com sucesso";
		} finally {
			Conexao.fecharStatement(st, st2);
		}

		return "Dados recebidos com sucesso";
	}

	private List<String> getMultiguia(String filCodigo, String reqCodigo) throws SQLException {
		List<String> requisicoes = new ArrayList<String>();
		if (ParametrosGerais.isAgruparGuiasInterface()) {
			requisicoes = BDUtil.getReqMultiGuias(filCodigo, reqCodigo);
		} else {
			requisicoes.add(reqCodigo);
		}
		return requisicoes;
	}

	@Override
	public String getIntCodigo(String filCodigo, String reqCodigo, String recCodigo, String emiAlternativo,
			String reqCod) throws SQLException {
		String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
		if (intCodigo == null && ParametrosGerais.getTipoExportacaoInterface().equals("T")) {
			getAba(ABA_PENDENTES).reloadExames();
			intCodigo = getIntCodigo(filCodigo, reqCod, recCodigo, emiAlternativo);
		}
		return intCodigo;
	}

	private void requisicaoNaoEncontrada(String filCodigo, String reqCodigo, String recCodigo, String emiAlternativo) {
		fireExcecaoEncontrada(
				"Código LIS do exame " + emiAlternativo + " não encontrado para requisição " + filCodigo
						+ " " + reqCodigo + " " + recCodigo);
	}

	/**
	 * Converte a mensagem enviada pelo equipamento em mensagem para EvteVex.
	 * 
	 * @param message
	 *            - String enviada do equipamento.
	 * @param normal
	 *            - indica se o envio é normal (true) ou STAT (false).
	 * @return String devolvida ao equipamento.
	 * @throws SQLException
	 */
	@Override
	public String parseInquirySample(String message, boolean normal) throws SQLException {
		hostQuery = true;
		String rackPosition = message.substring(5, 11);
		proximaPosicao = Funcoes.preencheZero(message.substring(12, 16), 4);

		String reqCodigo = message.substring(30, message.length() - 1).trim();
		StringBuilder pacExames = new StringBuilder("");
		String filCodigo = "";
		String recCodigo = "";
		String reqCodigoOriginal = "";

		if (Funcoes.textoVazio(rackPosition)) {
			fireExcecaoEncontrada(String.format("Envio manual ou sem informar a rack e prioridade não permitido %s %s %s ",
					filCodigo, reqCodigo, recCodigo));
			return "Envio manual ou sem informar a rack e prioridade não permitido";
		}

		int tamEtiqueta = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();

		if (reqCodigo.length() < tamEtiqueta) {
			fireExcecaoEncontrada("Código de etiqueta não corresponde as configurações do evtevex: " + reqCodigo);
			return ERRO_NAO_ENCONTRADA_NENHUMA_REQUISICAO;
		}

		if (!Funcoes.textoVazio(reqCodigo) && reqCodigo.length() == tamEtiqueta) {
			reqCodigoOriginal = reqCodigo;
			filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			recCodigo = reqCodigo.substring(
					ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial(),
					ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
		}

		if (!Funcoes.isNumeric(filCodigo)) {
			String msg = "A mensagem recebida do equipamento não refere-se à uma filial válida ou uma mensagem de controle foi recebida e deve ser ignorada. Filial da mensagem = \""
					+ filCodigo + "\". Mensagem recebida = \"" + message + "\".";
			fireExcecaoEncontrada(msg);
			return msg;
		}

		if (!Funcoes.isNumeric(reqCodigo)) {
			String msg = "A mensagem recebida do equipamento não refere-se à uma requisição válida ou uma mensagem de controle foi recebida e deve ser ignorada. Requisição da mensagem = \""
					+ reqCodigo + "\". Mensagem recebida = \"" + message + "\".";
			fireExcecaoEncontrada(msg);
			return msg;
		}

		if (!Funcoes.isNumeric(recCodigo)) {
			String msg = "A mensagem recebida do equipamento não refere-se à um recipiente válido ou uma mensagem de controle foi recebida e deve ser ignorada. Recipiente da mensagem = \""
					+ recCodigo + "\". Mensagem recebida = \"" + message + "\".";
			fireExcecaoEncontrada(msg);
			return msg;
		}

		DescritorCodigoEtiqueta codigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(reqCodigoOriginal);
		if (codigoEtiqueta != null) {
			filCodigo = Funcoes.preencheZero(codigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
			recCodigo = Funcoes.preencheZero(codigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
			reqCodigo = Funcoes.preencheZero(codigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
			String reqMae = BDUtil.getReqMultiGuiaMae(filCodigo, reqCodigo);
			if (!codigoEtiqueta.getRequisicao().equals(reqMae)) {
				reqCodigo = Funcoes.preencheZero(reqMae, ParametrosGerais.getDigitosTuboRequisicao());
			}
		}

		Object[] req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_NAOENVIADOS);
		PanelAbaAbstrata aba = equipamento.getTab(0);
		String examesTemp = "";
		if (req != null) {
			examesTemp = (String) req[aba.getColIndice("Exame")];
		}

		if (req == null) {
			req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PENDENTES);
			aba = equipamento.getTab(1);
			examesTemp = getExames(filCodigo, reqCodigo, recCodigo, req, aba, examesTemp, 1);

			if (Funcoes.textoVazio(examesTemp) && req != null) {
				if (!Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial())
						.equals(recCodigo)) {
					examesTemp = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba,
							examesTemp, 1);
				}
			}
		}

		if (req == null) {
			req = getRequisicaoAba(filCodigo, reqCodigo, recCodigo, ABA_PRONTOS);
			aba = equipamento.getTab(2);
			examesTemp = getExames(filCodigo, reqCodigo, recCodigo, req, aba, examesTemp, 2);

			if (Funcoes.textoVazio(examesTemp) && req != null) {
				if (!Funcoes.preencheZero((String) req[aba.getColIndice("Tubo")], ParametrosGerais.getDigitosTuboFilial())
						.equals(recCodigo)) {
					examesTemp = getExames(filCodigo, reqCodigo, (String) req[aba.getColIndice("Tubo")], req, aba,
							examesTemp, 2);
				}
			}
		}

		if (!Funcoes.textoVazio(examesTemp)) {
			pacExames.append(examesTemp);
		}

		if (req != null) {
			String rack = (String) req[aba.getColIndice("Rack")];
			if (rack == null) {
				rack = "";
			}
			String requisicao = (String) req[aba.getColIndice("Código")];
			if (ParametrosGerais.isAgruparGuiasInterface()) {
				requisicao = (String) req[aba.getColIndice("Multiguia")];
			}
			String intCodigo = (String) req[aba.getColIndice("Interface")];
			String mcoCodigo = (String) req[aba.getColIndice("Cód. Mat.")];
			String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
					ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial());
			String tubo = (String) req[aba.getColIndice("Tubo")];
			tubo = Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());

			ArrayList<String> tubosFilho = null;
			if (req[aba.getColIndice("Tubos Filhos")] != null) {
				tubosFilho = ((ArrayList<String>) req[aba.getColIndice("Tubos Filhos")]);
				StringBuilder examesNovos = new StringBuilder();
				// Verifica se existe desmembramento como tudo filho para esse exame
				if (aba.getColIndice("Sit") != -1) {
					for (String exame : pacExames.toString().split(" ")) {
						BDExame[] exames = BDUtil.getDesmExamesFilhos(filCodigo, intCodigo, reqCodigo, exame, mcoCodigo,
								tubo, recCodigo);
						if (exames != null && exames.length > 0) {
							for (BDExame exa : exames) {
								if (exa.getSituacao() == 3) {
									examesNovos.append(exa.getExame()).append(" ");
								}
							}
						} else if (BDUtil.isExameCurva(filCodigo, intCodigo, exame, mcoCodigo)) {
							List<BDExame> curva = BDUtil.getDesmExamesFilhosX(filCodigo, intCodigo, reqCodigo, exame,
									mcoCodigo);
							for (BDExame exameCurva : curva) {
								if (exameCurva.getRecipienteFilho().equals(String.valueOf(recCodigo))) {
									if (exameCurva.getSituacao() == 3) {
										examesNovos.append(exameCurva.getExame()).append(" ");
									}
								}
							}
						} else {
							// captura a situacao do exame nesse tudo
							Statement stSituacao = Conexao.getStatement();
							int sit;
							try {
								sit = getExameSituacao(stSituacao, filCodigo, intCodigo, reqCodigo, exame,
										mcoCodigo, recCodigo);
							} finally {
								Conexao.fecharStatement(stSituacao);
							}
							if (sit == 3) {
								examesNovos.append(exame).append(" ");
							}
						}
					}
				}

				if (!Funcoes.textoVazio(examesNovos.toString())) {
					pacExames.setLength(0); // zera exames
					pacExames.append(examesNovos.toString().trim());
				}
			}

			String codigoApoiado = "";
			if (exr_codigoapoiado) {
				if (!filCodigo.equalsIgnoreCase(filial)) {
					String[] exames = pacExames.toString().trim().split(" ");
					for (String exame : exames) {
						String[] codigoEvtevex = BDUtil.getCodigoEvtevex(filCodigo, reqCodigo, recCodigo, intCodigo, exame,
								mcoCodigo);
						if (codigoEvtevex != null && !Funcoes.textoVazio(codigoEvtevex[0])) {
							codigoApoiado = String.format("%s%s%s", filCodigo, reqCodigo, recCodigo);
							filCodigo = filial;
							reqCodigo = StringUtil.preencheString(codigoEvtevex[1], ParametrosGerais.getDigitosTuboRequisicao(), '0',
									1);
							recCodigo = StringUtil.preencheString(codigoEvtevex[2], ParametrosGerais.getDigitosTuboTubo(), '0', 1);
							break;
						}
					}
				}
			}

			if (rack.equalsIgnoreCase(rackPosition)
					|| (filCodigo.equalsIgnoreCase(filial) && reqCodigo.equalsIgnoreCase(requisicao)
							&& (recCodigo.equalsIgnoreCase(tubo) || (tubosFilho != null && tubosFilho
									.contains(String.valueOf(Integer.parseInt(recCodigo)))))))
				return enviarRequisicao((String) req[aba.getColIndice("Paciente")], (String) req[aba.getColIndice("S")],
						(String) req[aba.getColIndice("Ide")], TempoUtil.getCurrentDateBr(), TempoUtil.getCurrentTime(),
						rackPosition, (normal ? "S " : "SH"), filCodigo, intCodigo, reqCodigo, mcoCodigo, recCodigo,
						pacExames.toString().trim(), "N", codigoApoiado);
		}

		fireExcecaoEncontrada(
				REQUISICAO_NAO_ENCONTRADA_OU_NAO_INTERFACEADA + filCodigo + reqCodigo + recCodigo);

		return "Erro: Não foi encontrada nenhuma requisição com esse código";
	}

	protected String getExames(String filCodigo, String reqCodigo, String recCodigo, Object[] req,
			PanelAbaAbstrata aba, String exames, int abaSelecionada) {
		if (req != null) {
			exames += " ";
			List<Object[]> reqs = getTodasRequisicaoAba(filCodigo, reqCodigo, recCodigo, abaSelecionada);
			for (Object[] r : reqs) {
				exames += (String) r[aba.getColIndice("Exame")] + " ";
			}
			exames = exames.trim();
		}
		return exames;
	}

	private List<String> retornaFlags(String flag) {
		List<String> flags = new ArrayList<>();
		parseFlags();
		if (this.flagsResultado.containsKey(flag)) {
			flags.add(this.flagsResultado.get(flag));
		}
		return flags;
	}

	public Map<String, String> parseFlags() {
		flagsResultado.put("d", "Excluded from QC by user");
		flagsResultado.put("e", "Data edited by user");
		flagsResultado.put("(", "Shortage of detergent for contamination parameters");
		flagsResultado.put("Wa", "Result has been analyzed with an erroneous cuvette");
		flagsResultado.put("R", "Insufficient reagent");
		flagsResultado.put("#", "Insufficient sample");
		flagsResultado.put("%", "Clot detected");
		flagsResultado.put("?", "Unable to calculate a result");
		flagsResultado.put("n", "LIH test not performed");
		flagsResultado.put("l", "Result may be affected by lipemia");
		flagsResultado.put("i", "Result may be affected by icterus");
		flagsResultado.put("h", "Result may be affected by hemolysis");
		flagsResultado.put("Y", "Reagent blank OD at last photometric point high");
		flagsResultado.put("U", "Reagent blank OD at last photometric point low");
		flagsResultado.put("y", "Reagent blank/routine OD at first photometric point high");
		flagsResultado.put("u", "Reagent blank/routine OD at first photometric point low");
		flagsResultado.put("@", "OD is higher than 3.0");
		flagsResultado.put("$", "Not enough data to determine linearity of reaction");
		flagsResultado.put("D", "OD of reaction is higher than maximum OD range");
		flagsResultado.put("B", "OD of reaction is lower than minimum OD range");
		flagsResultado.put("*", "Linearity error and/or Reverse reaction error");
		flagsResultado.put("&", "Prozone test data is abnormal");
		flagsResultado.put("Z", "Prozone error");
		flagsResultado.put("E", "Overreaction in a rate assay detected");
		flagsResultado.put("Fx", "Result (OD) is higher than the dynamic range");
		flagsResultado.put("Gx", "Result (OD) is lower than the dynamic range");
		flagsResultado.put("!", "Unable to calculate concentration");
		flagsResultado.put(")", "Reagent lot no. used at sample analysis is different from that used at calibration analysis");
		flagsResultado.put("a", "Reagent expired");
		flagsResultado.put("ba", "Calibration expired");
		flagsResultado.put("bh", "No valid calibration used");
		flagsResultado.put("bn", "Master curve used");
		flagsResultado.put("bz", "Calibration curve for Prozone data used");
		flagsResultado.put("F", "Result is higher than the dynamic range");
		flagsResultado.put("G", "Result is lower than the dynamic range");
		flagsResultado.put("Tx", "Abnormality found in inner check of HbA1c");
		flagsResultado.put("ph", "Result is higher than the upper panic value");
		flagsResultado.put("pl", "Result is lower than the low panic value");
		flagsResultado.put("T", "Abnormality found in inter-chemistry check");
		flagsResultado.put("P", "Positive");
		flagsResultado.put("N", "Negative");
		flagsResultado.put("H", "Result is higher than reference range");
		flagsResultado.put("L", "Result is lower than reference range");
		flagsResultado.put("J", "Result is higher than the repeat decision range");
		flagsResultado.put("K", "Result is lower than the repeat decision range");
		flagsResultado.put("fh", "Result is higher than the repeat run reflex range.");
		flagsResultado.put("fl", "Result is lower than the repeat run reflex range");
		flagsResultado.put("Va", "The result of multiple measurement alienation check is NG");
		flagsResultado.put("8Q", "QC deviation error");
		flagsResultado.put("xQ", "Failure of one control used in multirule QC");
		flagsResultado.put("1Q", "QC data exceeds the range entered in the Single Check Level field");
		flagsResultado.put("2Q", "QC data exceeds 13S control range");
		flagsResultado.put("3Q", "QC data exceeds 22S control range");
		flagsResultado.put("4Q", "QC data exceeds R4S control range");
		flagsResultado.put("5Q", "QC data exceeds 41S control range");
		flagsResultado.put("6Q", "A preset number of consecutive QC results fall on one side of the mean");
		flagsResultado.put("7Q", "Consecutive QC results show steadily increasing or decreasing values");
		flagsResultado.put("S", "Sample repeated and original results replaced by repeat result");
		flagsResultado.put("/", "Test pending or not analyzed");
		flagsResultado.put("r", "Data transmitted to host");
		flagsResultado.put("c", "Data corrected by user");
		return flagsResultado;
	}

	/**
	 * Método chamado automaticamente pelo serialport
	 */
	@Override
	public void dataChanged() {
		try {
			String message = getPortaCOM().removeInputString(getMsgEnd());
			if (!Funcoes.textoVazio(message)) {
				if (iniciarComSTX(message) && terminaComETX(message)) {
					addListaRecebimento(message);
					restartThreadRecebimento();
					if (!Funcoes.textoVazio(getPortaCOM().getInputString())) {
						dataChanged();
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
				// ignora
			}
		}
	}

	private boolean iniciarComSTX(String mensagem) {
		return !Funcoes.textoVazio(mensagem) && mensagem.charAt(0) == '\u0002';
	}

	private boolean terminaComETX(String mensagem) {
		if (!Funcoes.textoVazio(mensagem)) {
			char[] array = mensagem.toCharArray();
			return array[array.length - 1] == '\u0003';
		}
		return false;
	}

	@Override
	public void teste() {
		String idAmostra = JOptionPane.showInputDialog(null, "Informe o Id da amostra?", "0100514369");
		parse(equipamento.arruma("[STX]D[SP]01001207[SP]0107[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]"
				+ idAmostra
				+ "[SP][SP][SP][SP]EM05702MARIA[SP]FULANO[SP]SOUZA[SP]K[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]008[SP]143.4[SP][SP]014[SP][SP]0.23[SP][SP]018[SP][SP]47.2[SP][SP]020[SP]107.1[SP][SP]025[SP][SP]1.03[SP][SP]027[SP]115.4[SP][SP]028[SP]265.0[SP][SP]029[SP][SP]48.7[SP][SP]098[SP][SP][SP]4.6[SP][SP][ETX]"));
	}
}
