package evtevex.laboratorio.interfaceamento.interfaces.sysmexca600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener {
	protected String host_fil_codigo = null;
	protected String host_req_codigo = null;
	protected String host_rec_codigo = null;
	protected String rack = "";

	protected String rackPos = "";
	protected String idTestAtribute = "";
	protected boolean hostQuery = false;
	protected boolean hostQueryVazio = false;

	boolean exr_codigoapoiado = false;

	public InterfaceListener() {
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
	}

	/** Constante de ação para cancelar o exame enviado. */
	public static final String ACAO_CANCELAR = "C";

	/**
	 * Devolve a string de erro sem tradução.
	 * 
	 * @param erro
	 *            String de erro.
	 */
	public String getErroTraduzido(String erro) {
		return erro;
	}

	/**
	 * Método chamado no processamento do RequestInformationRecord. Guarda o
	 * rack, a posição, o atributo do teste e o código da amostra (filial,
	 * requisição e tubo) para a resposta do host query.
	 * 
	 * @param starting_range
	 *            Rack^posição^id da amostra^atributo.
	 * @param ending_range
	 *            Não utilizado.
	 * @param test_id
	 *            Não utilizado.
	 */
	public void responderRequest(String starting_range, String ending_range,
			String test_id) {
		try {
			if (Funcoes.textoVazio(starting_range)) { // Se starting_range vier
														// vazio não fazer nada
				return;
			}

			String[] infAgrupada = starting_range.split("\\^");
			if (infAgrupada.length < 4) {
				return;
			}
			rack = infAgrupada[0].trim();
			rackPos = infAgrupada[1].trim();
			idTestAtribute = infAgrupada[3].trim();

			String idTest = infAgrupada[2].trim();
			host_fil_codigo = idTest.substring(0,
					ParametrosGerais.getDigitosTuboFilial());
			host_req_codigo = idTest.substring(
					ParametrosGerais.getDigitosTuboFilial(),
					ParametrosGerais.getDigitosTuboRequisicao()
							+ ParametrosGerais.getDigitosTuboFilial());
			host_rec_codigo = idTest.substring(ParametrosGerais
					.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao());

			hostQuery = true;
			hostQueryVazio = false;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(),
					e.getStackTrace(), "CA-600: Host Query Response");
		}
	}

	/**
	 * Envia a requisição para o equipamento. Monta os registros de envio,
	 * atualiza a situação dos exames e inicia a transmissão.
	 */

	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition, String prioridade,
			String fil_codigo, String int_codigo, String req_codigo,
			String mco_codigo, String rec_codigo,
			String pac_exames, java.lang.String acao) {

		try {
			if (tx_list == null)
				tx_list = new MemoryList<String>();
			if (rx_list == null)
				rx_list = new MemoryList<String>();

			tx_list.clear();
			if (rx_list != null) {
				rx_list.clear();
			}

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
			exames = pac_exames.trim().split(" ", 0);
			this.ultima_acao = acao;

			String tipo_amostra = null;
			ExameMaterial exa_lista[] = null;
			ExameMaterial alternativos[] = null;

			Statement st = Conexao.getStatement();

			String short_name = StringUtil.removerAcentos(pac_nome);

			if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}

			// Gerar Codigo

			fil_codigo = StringUtil.preencheString(fil_codigo,
					ParametrosGerais.getDigitosTuboFilial(), '0', 1);

			StringBuilder codigo = new StringBuilder(fil_codigo)
					.append(req_codigo);

			Integer[] multiguias = verificaAgrupaMultiguias(fil_codigo,
					req_codigo);

			for (Integer multiguia : multiguias) {
				if (exames != null) {
					exa_lista = getDesmExamesPai(fil_codigo, int_codigo,
							multiguia.toString(), exames[0], mco_codigo);

					if (exa_lista.length <= 0) {
						exa_lista = ExamesUtil.anexarCodigoMaterial(exames,
								mco_codigo);
					}
				}
			}

			rec_codigo = StringUtil.preencheString(rec_codigo,
					ParametrosGerais.getDigitosTuboTubo(), '0', 1);
			codigo.append(rec_codigo);

			rec_tuboPai = rec_codigo;
			String situacaoProcesso;

			if (existeExames()) {
				// prepara os exames
				exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

				// pega o tipo de amostra
				tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo,
						exa_lista[0].getString(),
						exa_lista[0].getCodigo().toString(), int_codigo);

				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo,
						int_codigo, exa_lista);
				alternativos = ExamesUtil.getAlternativos(st, fil_codigo,
						int_codigo, exa_lista);

				ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();
				for (ExameMaterial e : alternativos) {
					if (!temporario.contains(e)) {
						temporario.add(e);
					}
				}

				alternativos = new ExameMaterial[temporario.size()];
				for (int i = 0; i < temporario.size(); i++) {
					ExameMaterial em = temporario.get(i);
					em.setString(em.getString() + "0");
					alternativos[i] = em;
				}
			}

			String nome = short_name;
			// gerar o header
			tx_list.add(getDefaultHeaderRecord(DELIMITERS, HOST_NAME));

			// gerar o registro do paciente
			tx_list.add(getDefaultPatientRecord());

			if (!Funcoes.textoVazio(rackposition)
					&& !rackposition.startsWith("\\^"))
				rackposition = "^" + rackposition;

			int processo = getSitucaoProcesso(fil_codigo, int_codigo,req_codigo, rec_codigo, exa_lista, st);

			if (isRepeticao(processo))
				situacaoProcesso = "S";
			else
				situacaoProcesso = "R";

			int seq = 1;
			if (validaListaExames(alternativos))
				tx_list.add(getDefaultOrderRecord(seq++,
						codigo.toString(), alternativos, situacaoProcesso));

			// Gerar o footer
			tx_list.add("L|1|N\r");

			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;

			if (validaListaExames(exa_lista)) {
				for (ExameMaterial e : exa_lista) {

					int situacao = getExameSituacao(st, fil_codigo, int_codigo,
							req_codigo, e.getNomeExame(),
							e.getCodigoMaterial(), rec_codigo);

					atualizarSituacaoExame(st, fil_codigo, req_codigo,
							rec_codigo, e.getNomeExame(), e.getCodigoMaterial(),
							int_codigo, rackposition,
							situacao < 2 ? 1 : 3);
				}
				Conexao.arquivaSQL();
				fireMensagemEnviada("Exame(s) "
						+ (acao.equals(ACAO_CANCELAR) ? "excluido(s)"
								: "enviado(s)") + " com sucesso para "
						+ pac_nome, 0, 10000);
			}
			Conexao.fecharStatement(st);
			getPortaCOM().write(String.valueOf('\u0005'));

			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(),
						ex.getStackTrace());
			}

			return "Erro ao enviar exames: " + e.toString();
		}
	}

	private String getDefaultHeaderRecord(String delimiters,
			String sender_id_name) {
		StringBuilder record = new StringBuilder("H|");
		record.append(delimiters == null ? "" : delimiters);
		record.append("|||");
		record.append(sender_id_name == null ? "" : sender_id_name);
		record.append("^^^^");

		record.append("|||||CA-600");

		record.append('\r');
		return record.toString();
	}

	private String getDefaultPatientRecord() {
		StringBuilder record = new StringBuilder("P|");
		record.append(1);

		record.append('\r');
		return record.toString();
	}

	private String getDefaultOrderRecord(int order_sequence, String sample_id,
			ExameMaterial test_item_numbers[], String priority) {
		StringBuilder record = new StringBuilder("O|");

		record.append(order_sequence);// número sequencial do registro
		record.append("|");

		String specimenID = rack + "^" + rackPos + "^";

		String codReq = sample_id == null ? "" : sample_id; // Specimen ID
		if (codReq.length() < 15) {
			while (codReq.length() < 15)
				codReq = " " + codReq; // req c/ branco na frente
		}

		specimenID += codReq;
		specimenID += "^" + idTestAtribute; // Specimen ID field
		record.append(specimenID);

		record.append("||");

		if (test_item_numbers != null) {
			if (test_item_numbers[0] != null) {
				record.append("^^^");
				record.append(test_item_numbers[0].getNomeExame());
				record.append("^^100");

				for (int i = 1; i < test_item_numbers.length; i++)
					if (test_item_numbers[i] != null) {
						record.append("\\^^^");
						record.append(test_item_numbers[i].getNomeExame());
						record.append("^^100");
					}
			}
		}

		record.append("|");

		record.append(priority == null ? "" : priority);

		record.append("|");

		record.append(ASTMStandard.getCurrentMoment());

		record.append("|||||").append(
				ACAO_CANCELAR.equals(ultima_acao) ? ACAO_CANCELAR : "N");

		record.append('\r');
		return record.toString();
	}

	private boolean validaListaExames(ExameMaterial exa_lista[]) {
		return exa_lista != null;
	}

	private boolean existeExames() {
		return exames != null && exames.length > 0;
	}

	private boolean isRepeticao(int processo) {
		return processo == 3;
	}

	private int getSitucaoProcesso(String fil_codigo, String int_codigo,
			String req_codigo, String rec_codigo, ExameMaterial exa_lista[],
			Statement st) throws SQLException {
		int situacaoRotina = -1;
		situacaoRotina = getExameSituacao(st, fil_codigo, int_codigo,
				req_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo()
						.toString(), rec_codigo);

		return situacaoRotina < 2 ? 1 : 3;
	}

	public static synchronized ExameMaterial[] getDesmExamesPai(
			String fil_codigo, String int_codigo, String req_codigo,
			String exa_kodigo, String mco_kodigo) throws SQLException {
		StringBuilder query = new StringBuilder();

		query.append("select exa_codigo, mco_codigo from ");
		query.append("interfaceexamerequisicaodesm ");
		query.append("where fil_codigo = ?");
		query.append(" and int_codigo = ?");
		query.append(" and req_codigo = ?");
		query.append(" and exa_kodigo = ?");
		query.append(" and mco_codigo = ?");
		query.append(" order by exa_codigo desc");

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		setCodigoNumerico(ps, 1, fil_codigo);
		setCodigoNumerico(ps, 2, int_codigo);
		setCodigoNumerico(ps, 3, req_codigo);
		ps.setString(4, exa_kodigo);
		setCodigoNumerico(ps, 5, mco_kodigo);

		ResultSet rs = ps.executeQuery();

		int i = DBUtil.qtdeRegistros(rs);

		ExameMaterial pais[] = new ExameMaterial[i];

		while (rs != null && rs.next())
			pais[--i] = new ExameMaterial(rs.getString("exa_codigo"),
					rs.getInt("mco_codigo"));
		ps.close();
		return pais;
	}

	private static void setCodigoNumerico(PreparedStatement ps, int indice,
			String valor) throws SQLException {
		if (valor == null || valor.trim().length() == 0) {
			ps.setNull(indice, Types.BIGINT);
			return;
		}
		try {
			ps.setLong(indice, Long.parseLong(valor.trim()));
		} catch (NumberFormatException e) {
			throw new SQLException("Código inválido: " + valor);
		}
	}

	private Integer[] verificaAgrupaMultiguias(String fil_codigo,
			String req_codigo) throws SQLException {
		Integer multiguias[] = null;
		multiguias = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo,
				true);

		boolean agruparMultiguias = isAgruparMultiguias(fil_codigo, multiguias);

		if (!agruparMultiguias)
			multiguias = new Integer[] { Integer.parseInt(req_codigo) };
		return multiguias;
	}

	private boolean isAgruparMultiguias(String fil_codigo, Integer[] multiguias)
			throws SQLException {
		return ParametrosGerais.isAgruparGuiasInterface()
				|| DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao
						.getStatement(), fil_codigo, multiguias);
	}

	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		if (hostQuery) {
			responseHostQuery();
		}
	}

	/**
	 * Método chamado quando ocorre <i>host query</i> de um equipamento. Deve
	 * encontrar a requisição correspondente para efetuar o envio correto
	 * (chamando o <i>enviarRequisicao()</i>).
	 * 
	 */
	public void responseHostQuery() {
		try {
			Object req[] = null;

			String fil_codigo = host_fil_codigo;
			String req_codigo = host_req_codigo;
			String rec_codigo = host_rec_codigo;
			String pac_nome = null;
			String pac_sexo = null;
			String pac_idade = null;
			String data = null;
			String hora = null;
			String rack = this.rack;
			String prioridade = null;
			String int_codigo = null;
			String mco_codigo = null;
			String pac_exames = "";
			String acao = "A";

			req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);

			PanelAbaAbstrata aba = equipamento.getTab(0);

			if (req != null) {
				pac_exames = (String) req[aba.getColIndice("Exame")];
			}

			if (req == null) {
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				aba = equipamento.getTab(1);
				if (req != null) {
					pac_exames += " ";
					List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo,
							req_codigo, rec_codigo, ABA_PENDENTES);
					for (Object[] r : reqs) {
						pac_exames += (String) r[aba.getColIndice("Exame")]
								+ " ";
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
						List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo,
								req_codigo, rec_codigo, ABA_PRONTOS);
						for (Object[] r : reqs) {
							pac_exames += (String) r[aba.getColIndice("Exame")]
									+ " ";
						}
						pac_exames = pac_exames.trim();
					}
				}
			}

			if (req != null) {

				if (exr_codigoapoiado) {
					if (req[aba.getColIndice("Cod. Apoiado")] != null
							&& !Funcoes
									.textoVazio((String) req[aba
											.getColIndice("Cod. Apoiado")])) {

						String requisicao = (String) req[aba
								.getColIndice("Código")];

						if (ParametrosGerais.isAgruparGuiasInterface()) {
							requisicao = (String) req[aba
									.getColIndice("Multiguia")];
						}

						String filial = requisicao.substring(0,
								ParametrosGerais.getDigitosTuboFilial());
						requisicao = requisicao.substring(
								ParametrosGerais.getDigitosTuboFilial(),
								ParametrosGerais.getDigitosTuboRequisicao()
										+ ParametrosGerais
												.getDigitosTuboFilial());

						String tubo = (String) req[aba.getColIndice("Tubo")];
						tubo = Funcoes.preencheZero(tubo,
								ParametrosGerais.getDigitosTuboTubo());

						fil_codigo = filial;
						req_codigo = requisicao;
						rec_codigo = tubo;
					}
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

				hostQuery = false;

				enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
						rack, prioridade, fil_codigo, int_codigo, req_codigo,
						mco_codigo, rec_codigo, pac_exames, acao);

				host_fil_codigo = null;
				host_req_codigo = null;
				host_rec_codigo = null;

				this.rack = "";
				rackPos = "";
				idTestAtribute = "";
				return;
			}
			hostQueryVazio = true;
			hostQuery = false;

			enviarRequisicaoSemExame(fil_codigo, req_codigo);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(),
					e.getStackTrace(), "CA-600: Host Query Response");
		}
	}

	/**
	 * Método chamado no caso de host query quando nenhuma requisição é
	 * encontrada. Envia apenas o cabeçalho, o registro do paciente e a
	 * terminação.
	 */
	private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
		try {
			if (tx_list == null)
				tx_list = new MemoryList<String>();
			if (rx_list == null)
				rx_list = new MemoryList<String>();

			tx_list.clear();

			// header
			tx_list.add(ASTMStandard.getDefaultHeaderRecord(
					DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null,
					INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
			if (tx_list.size() < 0)
				throw new Exception(
						"Não foi possível montar o cabeçalho de envio");

			String nome = BDUtil.getNomePaciente(fil_codigo, req_codigo);

			// patient
			tx_list.add(ASTMStandard.getDefaultPatientRecord(1,
					req_codigo, null, nome, null, pac_sexo));
			if (tx_list.size() < 0)
				throw new Exception(
						"Não foi possível  montar o registro do paciente");

			// Gerar o footer
			tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
			if (tx_list.size() < 0)
				throw new Exception(
						"Não foi possível montar o rodapé de envio");

			tx_list = makeFrames(tx_list);
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;

			getPortaCOM().write(String.valueOf('\u0005'));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"AbstractASTMInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger
						.mostraMensagem(
								null,
								ex.getMessage(),
								ex.getStackTrace(),
								"AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
		}
	}

	/**
	 * Solicita ao usuário os comandos a serem enviados e os processa
	 * internamente.
	 */
	public void teste() {
		int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste",
				JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
				null, new String[] { "Query", "ACK", "Resultado", "EOT" }, null);
		switch (op) {
		case 0:
			query();
			break;
		case 1:
			confirmacaoACK();
			break;
		case 2:
			resultado();
			break;
		case 3:
			finalizaTransmissao();
			break;
		}
	}

	private void query() {
		String idAmostra = JOptionPane.showInputDialog(null,
				"Informe o Id da amostra?", "");

		if (Funcoes.textoVazio(idAmostra))
			return;

		parse(equipamento
				.arruma("[STX]1H|\\^&|||CA-600^[SP]00-28||||||||1[CR][ETX]26[LINE]"));
		parse(equipamento
				.arruma("[STX]2Q|1|000004^01^[SP][SP][SP][SP][SP]"
						+ idAmostra
						+ "^B||^^^040^TP[SP][SP][SP][SP][SP][SP]\\^^^050^TTPA[SP][SP][SP][SP]\\^^^060^Fbg[SP][SP][SP][SP][SP]\\^^^610^DDi[SP][SP][SP][SP][SP]|O|20230106051700[CR][ETX]EC[LINE]"));
		parse(equipamento
				.arruma("[STX]3L|1|N[CR][ETX]06[LINE]"));

		handShakeCharReceived('\u0004');

		for (int i = 0; i < 10; i++) {
			handShakeCharReceived('\u0006');
		}

	}

	private void resultado() {
		List<String> aux = new ArrayList<String>();

		aux.add(equipamento.arruma("[ENQ]"));
		aux.add(equipamento.arruma("[STX]1"));
		aux.add(equipamento
				.arruma("H|\\^&|||CA-600^[SP]00-28||||||||1[CR]"));
		aux.add(equipamento.arruma("[ETX]26[LINE]"));

		aux.add(equipamento.arruma("[STX]2P"));
		aux.add(equipamento.arruma("|1[CR]"));
		aux.add(equipamento.arruma("[ETX]3F[LINE]"));

		aux.add(equipamento.arruma("[STX]3O|"));
		aux.add(equipamento
				.arruma("1||000003^01^[SP][SP][SP]010015559208^B^||R||||||N[CR]"));
		aux.add(equipamento.arruma("[ETX]BC[LINE]"));

		aux.add(equipamento.arruma("[STX]4R|1|^^^041^TP"));
		aux.add(equipamento
				.arruma("[SP][SP][SP][SP][SP][SP]^100^1|[SP]10.1|sec[SP][SP]||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]EA[LINE]"));

		aux.add(equipamento.arruma("[STX]5R|2|^^^0"));
		aux.add(equipamento
				.arruma("42^PT%[SP][SP][SP][SP][SP]^100^1|[SP]20.0|%[SP][SP][SP][SP]||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]26[LINE]"));

		aux.add(equipamento.arruma("[STX]6R|3|"));
		aux.add(equipamento
				.arruma("^^^044^PT[SP]INR[SP][SP]^100^1|[SP]2.03|-[SP][SP][SP][SP]||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]AC[LINE]"));

		aux.add(equipamento.arruma("[STX]1R|6|^"));
		aux.add(equipamento
				.arruma("^^061^Fbg[SP][SP][SP][SP][SP]^100^1|[SP]2.8|sec[SP][SP]||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]3E[LINE]"));

		aux.add(equipamento.arruma("[STX]2R|7|^^^062^Fb"));
		aux.add(equipamento
				.arruma("g[SP]C.[SP][SP]^100^1|[SP][SP]200|mg/dL||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]A5[LINE]"));

		aux.add(equipamento.arruma("[STX]3L|1|N[CR]"));
		aux.add(equipamento.arruma("[ETX]06[LINE]"));// Final

		aux.add(equipamento.arruma("[EOT]"));

		aux.add(equipamento.arruma("[ENQ]"));
		aux.add(equipamento.arruma("[STX]1"));
		aux.add(equipamento
				.arruma("H|\\^&|||CA-600^[SP]00-28||||||||1[CR]"));
		aux.add(equipamento.arruma("[ETX]26[LINE]"));

		aux.add(equipamento.arruma("[STX]2P"));
		aux.add(equipamento.arruma("|1[CR]"));
		aux.add(equipamento.arruma("[ETX]3F[LINE]"));

		aux.add(equipamento.arruma("[STX]3O|"));
		aux.add(equipamento
				.arruma("1||000003^01^[SP][SP][SP]010015559108^B^||R||||||N[CR]"));
		aux.add(equipamento.arruma("[ETX]BC[LINE]"));

		aux.add(equipamento.arruma("[STX]4R|1|^^^041^TP"));
		aux.add(equipamento
				.arruma("[SP][SP][SP][SP][SP][SP]^100^1|[SP]12.1|sec[SP][SP]||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]EA[LINE]"));

		aux.add(equipamento.arruma("[STX]5R|2|^^^0"));
		aux.add(equipamento
				.arruma("42^PT%[SP][SP][SP][SP][SP]^100^1|[SP]95.0|%[SP][SP][SP][SP]||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]26[LINE]"));

		aux.add(equipamento.arruma("[STX]6R|3|"));
		aux.add(equipamento
				.arruma("^^^044^PT[SP]INR[SP][SP]^100^1|[SP]1.03|-[SP][SP][SP][SP]||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]AC[LINE]"));

		aux.add(equipamento.arruma("[STX]7R|4|^^^051^"));
		aux.add(equipamento
				.arruma("TTPA[SP][SP][SP][SP]^100^1|[SP]25.6|sec[SP][SP]||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]4F[LINE]"));

		aux.add(equipamento.arruma("[STX]0"));
		aux.add(equipamento
				.arruma("R|5|^^^053^RATIO[SP][SP][SP]^100^1|[SP]0.95|-[SP][SP][SP][SP]||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]A4[LINE]"));

		aux.add(equipamento.arruma("[STX]1R|6|^"));
		aux.add(equipamento
				.arruma("^^061^Fbg[SP][SP][SP][SP][SP]^100^1|[SP]10.8|sec[SP][SP]||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]3E[LINE]"));

		aux.add(equipamento.arruma("[STX]2R|7|^^^062^Fb"));
		aux.add(equipamento
				.arruma("g[SP]C.[SP][SP]^100^1|[SP][SP]189|mg/dL||N||||||20250110095000[CR]"));
		aux.add(equipamento.arruma("[ETX]A5[LINE]"));

		aux.add(equipamento.arruma("[STX]3L|1|N[CR]"));
		aux.add(equipamento.arruma("[ETX]06[LINE]"));// Final

		aux.add(equipamento.arruma("[EOT]"));

		for (String linha : aux)
			getPortaCOM().read(linha, linha.length());

		finalizaTransmissao();
	}

	private void finalizaTransmissao() {
		handShakeCharReceived('\u0004');
	}

	private void confirmacaoACK() {
		handShakeCharReceived('\u0006');
	}

}
