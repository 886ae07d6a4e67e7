package evtevex.laboratorio.interfaceamento.interfaces.targa3000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

public class InterfaceListener extends AbstractInterfaceamentoListener {
	public static final int EQUIP_TIMEOUT = 5000;
	public static final int MAX_TENTATIVAS = 2;

	public static final int TIPO_REQ_NOVO = 0;
	public static final int TIPO_REQ_REPETICAO = 1;

	private String ultimaRequisicao = "";
	private String ultimoByteRecebido = "";

	private Map<Integer, String> msgErros = new HashMap<Integer, String>();
	private Timer porta = new Timer(30000, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (getPortaCOM() != null && !isTX() && !isRX() || (getPortaCOM() != null) && isRX() && ultimoByteRecebido.equals(String.valueOf((char) 4))) {

				try {
					if (frames.isEmpty()) {
						tratarStx();

					} else {
						getPortaCOM().write(String.valueOf((char) 2));
					}
				} catch (Exception ex) {
				}
			}

		}
	});

	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

	String int_codigo;
	String fil_codigo;
	String req_codigo;
	String mco_codigo;
	String rec_codigo;
	String pac_nome;
	String pac_exames;
	String pac_sexo;
	String req_idade;
	String req_data;
	String req_hora;
	String acao;

	int tx_counter = 0;
	Mensagem ultimoFrame;
	List<Mensagem> frames = new ArrayList<>();

	private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

	public InterfaceListener() {

		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		configuracao = new InterfaceConfiguracao();
		configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

		msgErros.put(1, "Comando desconhecido");
		msgErros.put(2, "Erro de Sintaxe");
		msgErros.put(3, "Teste não presente (verifique a lista de alternativos no equipamento/evtevex)");
		msgErros.put(4, "Todos os testes não estão disponíveis no protocolo (verifique a lista de alternativos no equipamento/evtevex)");
		msgErros.put(5, "Parâmetros incorretos");
		msgErros.put(6, "Lista de trabalho de pacientes completa");
		msgErros.put(7, "Paciente desconhecido");
		msgErros.put(8, "Padronização em progresso");
		msgErros.put(9, "Paciente em progresso");
		msgErros.put(12, "Posição não encontrada");
		msgErros.put(56, "Clone não possível");
		porta.start();
	}

	public String getErroTraduzido(String erro) {
		return erro;
	}

	@Override
	public String getMsgEnd() {
		return String.valueOf((char) 4);
	}

	@Override
	public String getMsgStart() {
		return String.valueOf((char) 2);
	}

	void limpaDadosRequisicao() {
		ultimoFrame = null;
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
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
			String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
			String exames, String acao) {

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
		this.pac_exames = exames;
		this.acao = acao;

		try {
			AbstractInterfaceamento equipamento = this.equipamento;

			if (acao.equalsIgnoreCase("C")) {
				return "";
			}

			fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
			req_codigo = StringUtil.preencheString(Integer.toString(Integer.parseInt(req_codigo)), ParametrosGerais.getDigitosTuboRequisicao(), '0',
					1);
			rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);

			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo).append(rec_codigo);
			String[] temp = exames.split(" ", 0);

			ArrayList<ExameMaterial> exa_lista = new ArrayList<>();
			ExameMaterial[] exas;

			for (String t : temp) {
				ExameMaterial exa = new ExameMaterial(t, new Integer(mco_codigo));
				exas = null;

				if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa.getString(), mco_codigo)) {
					exas = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa.getString(), mco_codigo);
				} else {
					exas = new ExameMaterial[] { new ExameMaterial(exa.getString(), Integer.parseInt(mco_codigo)) };
				}

				for (ExameMaterial e : exas) {
					if (!exa_lista.contains(e)) {
						exa_lista.add(e);
					}
				}
			}

			String clone = "N";


			StringBuilder worklist = new StringBuilder("PS").append(codigo.toString()).append(clone).append("00");

			worklist.append(StringUtil.preencheString(Integer.toString(exa_lista.size()), 2, '0', 1));

			for (ExameMaterial exa : exa_lista) {
				String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa.getNomeExame(), mco_codigo, int_codigo);

				worklist.append(exa_alternativo);
			}

			worklist = new StringBuilder(worklist).append(getMsgEnd());

			Mensagem m = new Mensagem(worklist.toString(), fil_codigo, int_codigo, req_codigo, rec_codigo, mco_codigo, exames);
			frames.add(m);

			setTX(EQUIP_TIMEOUT);
			tx_counter = 0;
			getPortaCOM().write(String.valueOf((char) 2));
			return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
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

	public void addRequisicaoLote(String requisicao, String tubo, String exames, String int_codigo, String mco_codigo) {
		try {

			String codigo = new StringBuilder(requisicao).append(StringUtil.preencheString(tubo, ParametrosGerais.getDigitosTuboTubo(), '0', 1))
					.toString();
			String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
			String rec_codigo = tubo;

			String[] temp = exames.split(" ", 0);

			ArrayList<ExameMaterial> exa_lista = new ArrayList<>();
			ExameMaterial[] exas;

			for (String t : temp) {
				ExameMaterial exa = new ExameMaterial(t, new Integer(mco_codigo));
				exas = null;

				if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa.getString(), mco_codigo)) {
					exas = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa.getString(), mco_codigo);
				} else {
					exas = new ExameMaterial[] { new ExameMaterial(exa.getString(), Integer.parseInt(mco_codigo)) };
				}

				for (ExameMaterial e : exas) {
					if (!exa_lista.contains(e)) {
						exa_lista.add(e);
					}
				}
			}

			String clone = "N";


			StringBuilder worklist = new StringBuilder("PS").append(codigo.toString()).append(clone).append("00");

			worklist.append(StringUtil.preencheString(Integer.toString(exa_lista.size()), 2, '0', 1));

			for (ExameMaterial exa : exa_lista) {
				String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa.getNomeExame(), mco_codigo, int_codigo);

				worklist.append(exa_alternativo);
			}

			worklist = new StringBuilder(worklist).append(getMsgEnd());

			frames.add(new Mensagem(String.valueOf((char) 2)));
			frames.add(new Mensagem(worklist.toString(), fil_codigo, int_codigo, req_codigo, rec_codigo, mco_codigo, exames));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
		}
	}

	public void enviarLote() throws IOException {
		setTX(EQUIP_TIMEOUT);
		tx_counter = 0;

		Mensagem m = frames.remove(0);

		if (m.isHandShake() == false) {
			fil_codigo = m.getFil_codigo();
			int_codigo = m.getInt_codigo();
			req_codigo = m.getReq_codigo();
			rec_codigo = m.getRec_codigo();
			mco_codigo = m.getMco_codigo();
			pac_exames = m.getPac_exames();
			acao = "N";
		}

		getPortaCOM().write(m.getMensagem());
	}

	@Override
	public String parse(String message) {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		try {

			if (message.toLowerCase().startsWith("y")) {
				getPortaCOM().write(String.valueOf((char) 6));
				encerrarTransmissao();
				if (frames.size() > 0) {
					enviarProximoFrame();
				}
				return "";
			}

			boolean resultadoOrfao = (buscaInicioResultado(message)) < 0 ? true : false;

			ArrayList<String> resultados = this.split(message);

			for (String s : resultados) {

				if (s.trim().length() < 11 && !resultadoOrfao) {
					continue;
				}

				String req_codigo = ultimaRequisicao;

				if (!resultadoOrfao) {
					req_codigo = s.substring(1, 11);
					s = s.substring(11);
					ultimaRequisicao = req_codigo;
				}

				try {
					Long.parseLong(req_codigo);
				} catch (Exception ex) {
					StringBuilder msg = new StringBuilder();
					msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
					msg.append(req_codigo);

					fireExcecaoEncontrada(msg.toString());
					continue;
				}

				if (req_codigo.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
					StringBuilder msg = new StringBuilder();
					msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
					msg.append(req_codigo);
					fireExcecaoEncontrada(msg.toString());
					continue;
				}

				String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
				String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
				req_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

				while (s.length() >= 21) {
					String emi_alternativo = s.substring(0, 3);
					String resultado = s.substring(15, 21);

					String int_codigo = this.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
					if (Funcoes.textoVazio(int_codigo)) {
						fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
					} else {

						ExameMaterial exame = this.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
						if (exame == null) {
							fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " "
									+ rec_codigo);
						} else {
							Map<String, Object> dados = new HashMap<>();

							int sit = -1;

							if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial())) {

								ExameMaterial[] examesPais = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, exame.getNomeExame(),
										exame.getCodigoMaterial());
								for (ExameMaterial examePai : examesPais) {
									sit = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, examePai.getNomeExame(), examePai.getCodigoMaterial(), rec_codigo,
											exame.getNomeExame(), exame.getCodigoMaterial());
								}
							} else {
								sit = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
							}

							if ((sit != 2) && (sit != 7)) {
								String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
								dados.put(campo, resultado.replaceAll("\\.", ","));
								this.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
							}
						}
					}

					if (s.length() >= 21) {
						s = s.substring(21);
					}
				}
			}

			Conexao.arquivaSQL();
			fireAtualizarTabela();

			return "";
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, String.format("Erro ao inserir resultados recebidos ao banco de dados %s\n", ultimaRequisicao) + ex.getMessage(),
					ex.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
				return String.format("Erro ao inserir resultados recebidos ao banco de dados %s", ultimaRequisicao);
			}
			return String.format("Erro ao inserir resultados recebidos ao banco de dados %s", ultimaRequisicao);
		} finally {
			Conexao.fecharStatement(st, st2);
		}

	}

	public void encerrarTransmissao() throws Exception {
		if ((tx_counter < MAX_TENTATIVAS) && (pac_exames != null)) {
			Statement st = Conexao.getStatement();

			for (String exame : pac_exames.split(" ")) {
				String int_codigo = this.int_codigo;

				if (int_codigo == null) {
					int_codigo = this.getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);
				}

				int sitAtual = this.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);

				int novaSit = sitAtual < 2 ? 1 : 3;

				if (!Funcoes.textoVazio(fil_codigo) && !Funcoes.textoVazio(req_codigo) && !Funcoes.textoVazio(rec_codigo) && !Funcoes.textoVazio(mco_codigo)) {

					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null,
							novaSit);
				}
			}

			Conexao.arquivaSQL();
			Conexao.fecharStatement(st);
			fireAtualizarTabela();
			fireMensagemEnviada(new StringBuilder("Pedido(s) enviado(s) com sucesso para ").append(pac_nome).toString(), 0, 10000);

			if (acao.equals("N")) {
				firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
			}

		}

		interromperTimer();
		getPortaCOM().clearInputString();
		limpaDadosRequisicao();
		setIdle();
		fireAtualizarTabela(0);

	}

	private void aguardarProximoFrame() throws Exception {

		setRX(EQUIP_TIMEOUT);
		this.fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}

	public void caracterNaoEsperado() throws Exception {
		String mensagem = "comando desconhecido";

		if (this.ultimoFrame != null) {
			if (ultimoFrame.getMensagem().startsWith("N")) {
				String errorCode = ultimoFrame.getMensagem().substring(1);
				if (Funcoes.isNumeric(errorCode)) {
					int erro = Integer.parseInt(errorCode);

					switch (erro) {
					case 2:
						mensagem = "erro de sintaxe";
						break;

					case 3:
						mensagem = "teste não localizado no equipamento";
						break;

					case 4:
						mensagem = "nenhum teste localizado no protocolo";
						break;

					case 5:
						mensagem = "parâmetros incorretos";
						break;

					case 6:
						mensagem = "worklist cheia";
						break;

					case 7:
						mensagem = "paciente desconhecido";
						break;

					case 8:
						mensagem = "'standardization' em progresso";
						break;

					case 9:
						mensagem = "processando paciente";
						break;

					case 12:
						mensagem = "posição não localizada";
						break;

					default:
						mensagem = "repetição não permitida";
						break;
					}
				}

				fireMensagemEnviada("Erro ao enviar (" + mensagem + ")...", 0, 10000);
				this.encerrarTransmissao();
			}
		}
	}

	private void tratarAcknowledge() throws Exception {
		System.out.println("ack recebido!");

		System.out.println(frames.size());
		System.out.println(isTX());

		if (isTX() || (frames.size() > 0)) {
			enviarProximoFrame();
		} else {
			caracterNaoEsperado();
		}
	}

	private void tratarStx() throws Exception {
		getPortaCOM().write(String.valueOf((char) 6));
	}

	@Override
	public void handShakeCharReceived(char c) {
		try {
			switch (c) {
			case '\u0002': {
				tratarStx();
				break;

			}

			case '\u0004': {
				tratarEndOfTransmission();
				break;
			}
			case '\u0006': {
				tratarAcknowledge();
				break;
			}
			default: {
				caracterNaoEsperado();
				break;
			}
			}

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			this.fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
			this.setIdle();
		}
	}

	private void tratarEndOfTransmission() {
		String msg = getPortaCOM().getInputString();
		if (Funcoes.textoVazio(msg) == false) {
			if (msg.startsWith("T")) {
				addListaRecebimento(msg);
				getPortaCOM().clearInputString();
			}
		}
	}

	@Override
	public void dataChanged() {

		try {
			String message = getPortaCOM().getInputString();

			if (!message.equals("")) {


				if (message.startsWith("T") && (message.length() <= 33) && message.endsWith(String.valueOf((char) 2))) {
					tratarStx();
				}

				if (isTX() && (message.length() == 2)) {
					if (message.charAt(0) == 'N') {
						this.envioRecusado(message);
						this.getPortaCOM().clearInputString();
						this.setIdle();
					}
				}

				if (message.length() == 1 && message.equals(String.valueOf((char) 2))) {
					getPortaCOM().clearInputString();
					tratarStx();
					ultimoByteRecebido = "";
					return;
				}
				if (message.length() == 1 && message.equalsIgnoreCase(String.valueOf((char) 6))) {
					getPortaCOM().clearInputString();
					ultimoByteRecebido = "";
					tratarAcknowledge();
					return;
				}

				if (message.length() == 3 && message.startsWith("y") && message.endsWith(String.valueOf((char) 2))) {
					ultimoByteRecebido = message.substring(2);
					message = message.substring(0, 2);
					getPortaCOM().clearInputString();
				}

				if ((message.startsWith("T")) && (message.length() > 33) && (message.endsWith(this.getMsgEnd()) || message.endsWith(this.getMsgStart()))) {

					if (message.endsWith(this.getMsgStart())) {
						getPortaCOM().clearInputString();
						tratarStx();
					}
				}

				if (Funcoes.textoVazio(message) == false) {
					if ((message.length() == 2) && (message.toLowerCase().startsWith("y"))) {
						System.out.println(String.format("Recebeu confirmação de envio %s %s %s", fil_codigo, req_codigo, rec_codigo));
						this.parse(message);
					} else {
						String resultado = message;
						addListaRecebimento(resultado);
						restartThreadRecebimento();
					}
				}

				if (this.isRX()) {
					this.aguardarProximoFrame();
				}
			} else {
				if (this.isRX()) {
					this.aguardarProximoFrame();
				}
			}
		} catch (Exception ex) {
			System.out.println("Q:" + ex.getMessage());

			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			this.fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
		}
	}

	private void envioRecusado(String message) {
		Integer errorCode = (int) message.charAt(1);
		if (msgErros.containsKey(errorCode)) {
			fireExcecaoEncontrada(String.format("Aparelho recusou o envio (%s - %s)", String.valueOf(errorCode), msgErros.get(errorCode)));
		} else {
			fireExcecaoEncontrada(String.format("Aparelho recusou o envio (Erro desconhecido)", String.valueOf(errorCode), msgErros.get(errorCode)));
		}
	}

	private void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
		this.restartThreadRecebimento();
	}

	private void restartThreadRecebimento() {
		if ((this.threadRecebimento == null) || this.threadRecebimento.isInterrupted() || !this.threadRecebimento.isAlive() || this.threadRecebimento.isEncerrada()) {
			if ((threadRecebimento != null) && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
				ArrayList<String> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento();
				threadRecebimento.addListaRecebimentos(lista);
			}
			if (threadRecebimento != null) {
				threadRecebimento.start();
			}
		}
	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		setIdle();
	}

	private void enviarProximoFrame() throws IOException {
		if (frames.size() > 0) {
			ultimoFrame = frames.remove(0);
			if (!ultimoFrame.isHandShake()) {
				fil_codigo = ultimoFrame.getFil_codigo();
				int_codigo = ultimoFrame.getInt_codigo();
				req_codigo = ultimoFrame.getReq_codigo();
				rec_codigo = ultimoFrame.getRec_codigo();
				mco_codigo = ultimoFrame.getMco_codigo();
				pac_exames = ultimoFrame.getPac_exames();
				acao = "N";
			}
			getPortaCOM().write(ultimoFrame.getMensagem());
		}
	}

	private String removeCarcteresControle(String mensagem) {

		StringBuilder retorno = new StringBuilder();
		char[] cSerie = mensagem.toCharArray();

		for (char c : cSerie) {
			if (String.valueOf(c).matches("[a-zA-Z0-9. ]")) {
				retorno.append(c);
			} else {
				retorno.append("");
			}
		}

		return retorno.toString();
	}

	private ArrayList<String> split(String mensagem) {
		ArrayList<String> split = new ArrayList<>();

		mensagem = removeCarcteresControle(mensagem);

		StringBuilder tmp = new StringBuilder();

		char[] cMensagem = mensagem.toCharArray();

		try {
			for (int i = 0; i < cMensagem.length; i++) {
				if ((cMensagem[i] == 84)
						&& ((cMensagem[i + 1] == 48) || (cMensagem[i + 1] == 49) || (cMensagem[i + 1] == 50) || (cMensagem[i + 1] == 51) || (cMensagem[i + 1] == 52)
								|| (cMensagem[i + 1] == 53) || (cMensagem[i + 1] == 54) || (cMensagem[i + 1] == 55) || (cMensagem[i + 1] == 56)
								|| (cMensagem[i + 1] == 57) || (cMensagem[i + 1] == 32) || (cMensagem[i + 1] == 45))) {

					if ((i != 0)
							&& ((cMensagem[i - 1] == 48) || (cMensagem[i - 1] == 49) || (cMensagem[i - 1] == 50) || (cMensagem[i - 1] == 51) || (cMensagem[i - 1] == 52)
									|| (cMensagem[i - 1] == 53) || (cMensagem[i - 1] == 54) || (cMensagem[i - 1] == 55) || (cMensagem[i - 1] == 56)
									|| (cMensagem[i - 1] == 57) || (cMensagem[i - 1] == 32) || (cMensagem[i - 1] == 45))) {
						split.add(tmp.toString());
						tmp.setLength(0);
					} else if (i == 0) {
						split.add(tmp.toString());
						tmp.setLength(0);
					}
				}

				tmp.append(cMensagem[i]);
			}
			split.add(tmp.toString());
		} catch (ArrayIndexOutOfBoundsException e) {
			this.fireMensagemEnviada("Não foi possível processar o resultado", 0, 10000);
		}

		return split;
	}

	@Override
	public void teste() {
		String msg = "T0102629304|GLU00.00000.314195.68[EOT]";
	}

	private int buscaInicioResultado(String mensagem) {
		mensagem = removeCarcteresControle(mensagem);

		char[] cMensagem = mensagem.toCharArray();

		try {
			for (int i = 0; i < cMensagem.length; i++) {
				if ((cMensagem[i] == 84)
						&& ((cMensagem[i + 1] == 48) || (cMensagem[i + 1] == 49) || (cMensagem[i + 1] == 50) || (cMensagem[i + 1] == 51) || (cMensagem[i + 1] == 52)
								|| (cMensagem[i + 1] == 53) || (cMensagem[i + 1] == 54) || (cMensagem[i + 1] == 55) || (cMensagem[i + 1] == 56)
								|| (cMensagem[i + 1] == 57) || (cMensagem[i + 1] == 32) || (cMensagem[i + 1] == 45))) {

					if ((i > 1)
							&& ((cMensagem[i - 1] == 48) || (cMensagem[i - 1] == 49) || (cMensagem[i - 1] == 50) || (cMensagem[i - 1] == 51) || (cMensagem[i - 1] == 52)
									|| (cMensagem[i - 1] == 53) || (cMensagem[i - 1] == 54) || (cMensagem[i - 1] == 55) || (cMensagem[i - 1] == 56)
									|| (cMensagem[i - 1] == 57) || (cMensagem[i - 1] == 32) || (cMensagem[i - 1] == 45))) {
						return i;
					} else if (i == 0) {
						return i;
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			this.fireMensagemEnviada("Não foi possível interpretar o resultado", 0, 10000);
		}

		return -1;
	}

	@Override
	protected void encerrar() {
		super.encerrar();
		if (this.porta != null)
			this.porta.stop();
	}

	class ThreadRecebimento extends Thread {

		private ArrayList<String> listaRecebimento = new ArrayList<>();
		private boolean encerrada = false;

		public synchronized ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}

		public synchronized void addListaRecebimento(String message) {
			listaRecebimento.add(message);
		}

		public synchronized void addListaRecebimentos(ArrayList<String> messages) {
			listaRecebimento.addAll(messages);
		}

		private synchronized boolean isEncerrada() {
			return encerrada;
		}

		private synchronized String proximaMensagem() {
			if (listaRecebimento.isEmpty()) {
				encerrada = true;
				return null;
			}
			return listaRecebimento.remove(0);
		}

		@Override
		public void run() {
			try {
				String message;
				while ((message = proximaMensagem()) != null) {

					String resultado = parse(message);

					if (resultado != null) {
						fireMensagemEnviada(resultado, 0, 10000);
					}

					Thread.sleep(200);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
