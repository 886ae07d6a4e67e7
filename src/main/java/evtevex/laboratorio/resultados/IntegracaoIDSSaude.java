package evtevex.laboratorio.resultados;

import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.ids.DadosErrosIntegracaoIds;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.IDSIntLabProxy;
import org.tempuri.IDSIntLab___ImportarResultadosExames;
import org.tempuri.IDSIntLab___ImportarResultadosExamesResponse;
import org.tempuri.TResExa;
import org.tempuri.TResult;

public class IntegracaoIDSSaude {

	static final String CABECALHO = "cabecalho";
	static final String CODIGO_LAYOUT = "codigoLayout";
	static final String HISTORICOS = "historicos";
	static final String MEDICAMENTOS = "medicamentos";
	static final String CID10 = "cid10";
	static final String SEM_LAYOUT = "semLayout";
	static final String METODOLOGIA_EXAME = "metodologiaExame";
	private static DadosErrosIntegracaoIds dadosErrosIntegracaoIds = new DadosErrosIntegracaoIds();
	public static final String MENSAGEM_RELACIONAMENTO = "O relacionamento com IDS Saúde não foi configurado.";

	public StringBuilder enviaResultadoIdsSaude(Statement st, int filial, int codigoIds, Registro dadosReq,
			String configuracaoIntegracaoIDS) {
		StringBuilder erro = new StringBuilder();
		String nomeProfissional;
		String cboProfissional;
		String mensagemErro = "";

		ArrayList<Registro> exames = new ArrayList<Registro>();

		if (!dadosReq.nulo("exame")) {
			exames.add((Registro) dadosReq.getValor("exame"));
		} else {
			exames.add(dadosReq);
		}

		if (exames != null && !exames.isEmpty()) {
			nomeProfissional = null;
			cboProfissional = null;

			String confIntegracao = configuracaoIntegracaoIDS;
			final String chaveAcesso = getChaveAcessoIds(dadosReq.getString("fil_codigo"), configuracaoIntegracaoIDS);
			String descricaoMetodoIds = null;

			if (!Funcoes.textoVazio(confIntegracao)) {
				confIntegracao = StringUtil.getValor(confIntegracao, "configuracaoIDS");
				nomeProfissional = StringUtil.getValor(confIntegracao, "nomeProf");
				cboProfissional = StringUtil.getValor(confIntegracao, "codCboProf");
			} else {
				mensagemErro = "As configurações padrão da integração com IDS Saúde não foram realizadas.";
				erro.append(mensagemErro);
				dadosErrosIntegracaoIds.errosProcesso
						.add(montaExcecao(null, "Erro", mensagemErro, null, null, null, null));
			}

			if (Funcoes.textoVazio(nomeProfissional)) {
				mensagemErro = "O nome do profissional executante não foi definido nas configurações padrão da integração com IDS Saúde.";
				erro.append("\n").append(mensagemErro);
				dadosErrosIntegracaoIds.errosProcesso
						.add(montaExcecao(null, "Erro", mensagemErro, null, null, null, null));
			}

			if (Funcoes.textoVazio(cboProfissional)) {
				mensagemErro = "A especialidade do profissional executante não foi definido nas configurações padrão da integração com IDS Saúde.";
				erro.append("\n").append(mensagemErro);
				dadosErrosIntegracaoIds.errosProcesso
						.add(montaExcecao(null, "Erro", mensagemErro, null, null, null, null));
			}

			final String linkComunicacao = StringUtil.getValor(confIntegracao, "link");

			final IDSIntLabProxy proxy = new IDSIntLabProxy();
			if (!Funcoes.textoVazio(linkComunicacao)) {
				proxy.setEndpoint(linkComunicacao);
			}

			final TResExa[] listaResultadosExames = new TResExa[exames.size()];

			final ArrayList<Registro> examesEnviados = new ArrayList<>();
			int pos = 0;
			for (Registro exame : exames) {

				final StringBuilder errosExames = new StringBuilder();

				String xmlAssociacao = ExameUtil.pegaRelacionamentoExportaTextoIdade(dadosReq.getString("fil_codigo"),
						dadosReq.getInt("req_idade"), dadosReq.getString("req_anomes"),
						dadosReq.getString("codigoLayout"), exame.getString("exa_codigo"),
						Integer.parseInt(exame.getString("mco_codigo")), exame.getString("met_codigo"), st);

				if (Funcoes.textoVazio(xmlAssociacao)) {
					errosExames.append("O relacionamento com IDS Saúde não foi configurado." + System.lineSeparator());
				} else {
					xmlAssociacao = StringUtil.getValor(xmlAssociacao, "integracaoIDS");

					if (Funcoes.textoVazio(xmlAssociacao)) {
						errosExames.append("O relacionamento com IDS Saúde não foi configurado." + System.lineSeparator());
					}
				}

				final Map<String, Object> mapaResultado = Resultado
						.getTodosCamposResultado("" + exame.getValor("exr_resultado"), false);

				final String[] camposAssociacao = StringUtil.getValores(xmlAssociacao, "campo");

				int qtdeCamposAssociacao = 0;
				int count = 0;
				final List<String> campos = new ArrayList<>();

				// somente os campos com campo do evtevex associado são enviados
				for (String aux : camposAssociacao) {
					count++;
					if (!Funcoes.textoVazio(StringUtil.getValor(aux, "campo_evtevex"))) {
						campos.add(aux);
						qtdeCamposAssociacao++;
					}
				}

				if (qtdeCamposAssociacao == 0) {
					errosExames.append(
							"O relacionamento de campos de resultado da integração com IDS Saúde não foi configurado.\n");
				}

				final TResult[] resultados = new TResult[qtdeCamposAssociacao];
				for (int i = 0; i < campos.size(); i++) {

					final String auxAssociacao = campos.get(i);

					final String campoEvtevex = StringUtil.getValor(auxAssociacao, "campo_evtevex");

					if (Funcoes.textoVazio(campoEvtevex)) {
						errosExames.append("Não há campo do evtevex configurado para: ").append(auxAssociacao);
					} else {
						String valorResultado = "";

						if (mapaResultado.get(campoEvtevex.toLowerCase()) != null) {
							valorResultado = (!Funcoes.textoVazio(mapaResultado.get(campoEvtevex.toLowerCase()).toString())
									&& !mapaResultado.get(campoEvtevex.toLowerCase()).toString()
											.equalsIgnoreCase("null"))
													? mapaResultado.get(campoEvtevex.toLowerCase()).toString()
													: "0";
						}

						final int codigoCampoIDS = Integer
								.parseInt(StringUtil.getValor(auxAssociacao, "codigo_campo"));
						if (!StringUtil.isEmpty(campoEvtevex)) {
							final TResult resultadoCampo = new TResult(codigoCampoIDS, valorResultado, "");
							resultados[i] = resultadoCampo;
						}
					}
				}

				if (!Funcoes.textoVazio(xmlAssociacao)) {

					final int codigoExameIDS = Integer
							.parseInt(StringUtil.getValor(xmlAssociacao, "codigo_exame"));
					final String siglaMaterialIds = StringUtil.getValor(xmlAssociacao, "sigla_material");

					String descricaoMaterialIds = StringUtil.getValor(xmlAssociacao, "descricao_material");
					descricaoMaterialIds = Funcoes.textoVazio(descricaoMaterialIds) ? "" : descricaoMaterialIds;

					final int codigoMetodoIds = Integer
							.parseInt(StringUtil.getValor(xmlAssociacao, "codigo_metodologia"));
					descricaoMetodoIds = StringUtil.getValor(xmlAssociacao, "descricao_metodologia");

					if (!Funcoes.textoVazio(descricaoMetodoIds)) {
						try {
							descricaoMetodoIds = buscaMetodo(st, descricaoMetodoIds, exame, dadosReq);
						} catch (SQLException e) {
							errosExames.append("Não há método configurado para o exame: ")
									.append(exame.getString("exa_codigo"));
						}
					}

					listaResultadosExames[pos++] = new TResExa(codigoExameIDS, "", nomeProfissional, cboProfissional,
							siglaMaterialIds, descricaoMaterialIds, codigoMetodoIds, descricaoMetodoIds, resultados);
					examesEnviados.add(exame.clone());
				}

				if (errosExames != null && !Funcoes.textoVazio(errosExames.toString())) {

					StringBuilder buf = new StringBuilder();

					buf.append("Filial: ").append(dadosReq.getString("fil_codigo")).append(", ");
					buf.append("  - Requisicão: ").append(dadosReq.getString("req_codigo")).append(", ");
					buf.append("\nConvênio: ").append(dadosReq.getString("con_codigo")).append(", ");
					buf.append("\nExame: ").append(exame.getString("exa_codigo")).append(", ");
					buf.append("\nmaterial: ").append(exame.getString("mco_codigo")).append(", ");
					buf.append("\nidade: ").append(dadosReq.getInt("req_idade")).append(" ")
							.append(dadosReq.getString("req_anomes")).append(", ");

					buf.append("\nlayout: ").append(dadosReq.getString(IntegracaoIDSSaude.CODIGO_LAYOUT)).append(", ");
					buf.append("\nmetodologia:").append(descricaoMetodoIds).append(".");
					buf.append("\nErros:\n");
					buf.append(errosExames.toString());

					atualizarLog(st, codigoIds, buf.toString(), true, "R");

					erro.append(buf.toString());
					dadosErrosIntegracaoIds.errosProcesso
							.add(montaExcecao(null, "Erro", buf.toString(), null, null, null, null));
					buf.setLength(0);
					errosExames.setLength(0);
				}
			}

			if (!examesEnviados.isEmpty()) {
				final IDSIntLab___ImportarResultadosExames enviarResultado = new IDSIntLab___ImportarResultadosExames(
						chaveAcesso,
						StringUtil.preencheString(dadosReq.getString("req_codigoapoiado"), 13, '0', 1),
						listaResultadosExames);

				IDSIntLab___ImportarResultadosExamesResponse resposta = new IDSIntLab___ImportarResultadosExamesResponse();
				try {
					resposta = proxy.importarResultadosExames(enviarResultado);
				} catch (Exception e) {
					examesEnviados.forEach(exa -> {
						final StringBuilder bui = new StringBuilder();
						bui.append(e.getMessage());
						erro.append(e.getMessage());
						atualizarLog(st, codigoIds, erro.toString(), true, "R");
					});
				}

				if (null != resposta && null != resposta.getResult()) {

					StringBuilder buf = new StringBuilder();

					buf.append("Filial: ").append(dadosReq.getString("fil_codigo"));
					buf.append("  - Requisição: ").append(dadosReq.getString("req_codigo")).append(", ");
					buf.append("\nConvênio: ").append(dadosReq.getString("con_codigo")).append(", ");
					buf.append("\nidade: ").append(dadosReq.getInt("req_idade")).append(" ")
							.append(dadosReq.getString("req_anomes")).append(", ");
					buf.append("\nlayout: ").append(dadosReq.getString(IntegracaoIDSSaude.CODIGO_LAYOUT))
							.append(",");
					for (Registro exa : examesEnviados) {
						buf.append("\nExame: ").append(exa.getString("exa_codigo")).append(", ");
						buf.append("\nmaterial: ").append(exa.getString("mco_codigo")).append(", ");
						buf.append("\nmetodologia: ").append(descricaoMetodoIds).append(".\n");
						buf.append(resposta.getResult());

						atualizarLog(st, codigoIds, buf.toString(), true, comFalha(resposta.getResult()) ? "R" : "E");
					}
				}
			}
		}
		return erro;
	}

	/**
	 * Verifica se a mensagem enviada pelo IDS é uma mensgem que significa que o
	 * exame foi importado com sucesso
	 * 
	 * @param mensagem mensagem a ser avaliada
	 * @return true - mensagem correta; false - mensagem errada
	 */
	private static boolean mensagemCorreta(String mensagem) {
		return mensagem.toUpperCase().indexOf("Resultado Importado".toUpperCase()) > -1;
	}

	/**
	 * Busca qual o método de trabalho está configurado no layout para um
	 * determinado exame: procura, no formato do layout do método, o componente
	 * cujo nome é igual à descrição da metodologia do IDS e retorna o texto dele.
	 * 
	 * @param st Statement ligada ao banco
	 * @param descricaoMetodoIds descrição da metodologia do IDS
	 * @param exame exame a ser buscado o método
	 * @param dadosReq dados da requisição
	 * @return descrição do método configurado no layout
	 * @throws SQLException
	 */
	private static String buscaMetodo(Statement st, String descricaoMetodoIds, Registro exame, Registro dadosReq)
			throws SQLException {
		String xmlLaudo = "";
		String metodo = "";
		final StringBuilder buf = new StringBuilder();
		buf.append("select elm_formato from examelayoutmetodo where fil_codigo = ")
				.append(dadosReq.getString("fil_codigo"));
		buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getString("exa_codigo")));
		buf.append(" and lay_codigo = ").append(dadosReq.getString(IntegracaoIDSSaude.CODIGO_LAYOUT));
		buf.append(" and met_codigo = ").append(exame.getString("met_codigo"));

		ResultSet rs = null;

		try {
			rs = st.executeQuery(buf.toString());

			while (rs.next()) {
				xmlLaudo = rs.getString(1);
			}
		} finally {
			DBUtil.fecharResultSet(rs);
		}

		final String[] componente = StringUtil.getValores(xmlLaudo, "componente");

		for (String campoSelecionado : componente) {
			if (StringUtil.getValor(campoSelecionado, "nome").equalsIgnoreCase(descricaoMetodoIds)) {
				metodo = StringUtil.getValor(campoSelecionado, "texto");
				break;
			}
		}
		return metodo;
	}

	/**
	 *
	 * Busca o código apoiado e o xml de agendamento IDS da requisição
	 *
	 * @param st         objeto com a conexão do banco
	 * @param filial     filial da requisição
	 * @param requisicao número da requisição
	 * @return objeto registro com os dados ou null se a requisição não existir
	 * @throws Exception se filial ou requisição não forem informadas
	 */
	public static Registro getCodigoIDS(Statement st, String filial, String requisicao) throws Exception {
		if (!Funcoes.textoVazio(filial) && !Funcoes.textoVazio(requisicao)) {
			final StringBuilder query = new StringBuilder();
			query.append("select req_codigoapoiado, req_xmlagendamentoids");
			query.append("  FROM requisicao a ");
			query.append(" WHERE a.fil_codigo = ? ");
			query.append("   AND a.req_codigo = ? ");

			final PreparedStatement ps = st.getConnection().prepareStatement(query.toString());
			ps.setInt(1, Integer.parseInt(filial));
			ps.setInt(2, Integer.parseInt(requisicao));
			final ResultSet rs = ps.executeQuery();
			Registro reg = null;
			if (rs.next()) {
				reg = new Registro(rs);
			}
			rs.close();
			DBUtil.fecharStatement(ps);

			return reg;
		} else {
			throw new Exception("Requisição não localizada. Filial: " + (filial == null ? "null" : filial)
					+ ", Requisição: " + (requisicao == null ? "null" : requisicao) + ".");
		}
	}

	/**
	 *
	 * Verifica se a requisição possui xml de agendamento IDS
	 *
	 * @param st         objeto com a conexão do banco
	 * @param filial     filial da requisição
	 * @param requisicao número da requisição
	 * @return true se a requisição tiver xml de agendamento IDS
	 * @throws Exception
	 */
	public static boolean temCodigoIDS(Statement st, String filial, String requisicao) throws Exception {
		boolean retorno = false;

		if (!Funcoes.textoVazio(filial) && !Funcoes.textoVazio(requisicao)) {
			final StringBuilder query = new StringBuilder();
			query.append("select req_xmlagendamentoids");
			query.append("  FROM requisicao a ");
			query.append(" WHERE a.fil_codigo = ? ");
			query.append("   AND a.req_codigo = ? ");

			final PreparedStatement ps = st.getConnection().prepareStatement(query.toString());
			ps.setInt(1, Integer.parseInt(filial));
			ps.setInt(2, Integer.parseInt(requisicao));
			final ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				retorno = !Funcoes.textoVazio(rs.getString(1));
			}
			rs.close();
			DBUtil.fecharStatement(ps);

			return retorno;
		} else {
			return retorno;
		}
	}

	/**
	 * Grava mensagem de log
	 * 
	 * @param st          statement
	 * @param dadosReq    requisição/paciente/exame
	 * @param exame       exame sendo enviado
	 * @param erro        log de erro
	 * @param isCorrigido não utilizado
	 * @param usuario     usuario logado
	 * @throws Exception
	 */
	private static void gravaLog_(Statement st, Registro dadosReq, Registro exame, StringBuilder erro, boolean isCorrigido,
			String usuario) throws Exception {
		final StringBuilder buf = new StringBuilder();

		final boolean falha = null == erro
				|| erro.toString().toUpperCase().indexOf("Resultado Importado".toUpperCase()) < 0;

		buf.append(
				"insert into logids (ids_datahora, ids_mensagem, ids_exportado, usr_codigo, fil_codigo, exa_codigo, mco_codigo, req_codigo, ids_falha) values (");
		buf.append("current_timestamp");
		buf.append(", ").append(StringUtil.textoDBEscape(erro.toString()));
		buf.append(", ").append(false);
		buf.append(", ").append(StringUtil.textoDBEscape(String.valueOf(usuario)));
		buf.append(", ").append(dadosReq.getString("fil_codigo"));
		buf.append(", ").append(StringUtil.textoDBEscape(exame.getString("exa_codigo")));
		buf.append(", ").append(exame.getString("mco_codigo"));
		buf.append(", ").append(dadosReq.getString("req_codigo"));
		buf.append(", ").append(falha);
		buf.append(")");

		try {
			st.execute(buf.toString());
		} catch (Exception e) {
			throw new Exception("Não foi possível inserir o log.\n" + e.getMessage());
		}
	}

	private static ArrayList<Registro> getDadosExamesConferidos(Statement st, String codigoFilial,
			String codigoRequisicao) throws SQLException {
		final StringBuilder bui = new StringBuilder();
		bui.append(" select exa_codigo ");
		bui.append("       ,mco_codigo ");
		bui.append("       ,met_codigo ");
		bui.append("       ,pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado ");
		bui.append("   from examerequisicao ");
		bui.append("  where fil_codigo = ").append(codigoFilial);
		bui.append("    and req_codigo = ").append(codigoRequisicao);
		bui.append("    and not exr_excluido ");
		bui.append("    and exr_situacao IN ('").append("C").append("', '")
				.append("I").append("', '").append("E").append("') ");

		final ArrayList<Registro> exames = new ArrayList<Registro>();

		final ResultSet rs = st.executeQuery(bui.toString());
		while (rs.next()) {
			exames.add(Registro.novoRegistro(new Object[] { "exa_codigo", rs.getString("exa_codigo"), "mco_codigo",
					rs.getString("mco_codigo"), "met_codigo", rs.getString("met_codigo"),
					"exr_resultado", rs.getString("exr_resultado") }));
		}
		rs.close();

		return exames;
	}

	/**
	 * Busca a chave de acesso para a filial passada por parâmetro no array de
	 * chaves. Dependendo da configuração, pode haver uma chave de acesso para cada
	 * filial.
	 * 
	 * @param codigoFilial codigo da filial da chave
	 * @return caso tenha a tag chavesAcesso(xml) com a filial, o retorno será a
	 *         chave de acesso da filial. Caso contrário, o retorno será a chave de
	 *         acesso configurada
	 */
	public static String getChaveAcessoIds(String codigoFilial, String configuracaoIntegracaoIDS) {

		if (!Funcoes.textoVazio(configuracaoIntegracaoIDS)) {
			String chaveAcesso = StringUtil.getValor(configuracaoIntegracaoIDS, "chaveAcesso");

			if (configuracaoIntegracaoIDS.indexOf("chavesAcesso") > -1) {
				final String xmlChaves = StringUtil.getValor(configuracaoIntegracaoIDS, "chavesAcesso");
				final String chaves[] = StringUtil.getValores(xmlChaves, "dadoFilial");
				String filial;

				if (chaves != null && chaves.length > 0) {
					for (String chave : chaves) {
						if (!Funcoes.textoVazio(chave)) {
							filial = StringUtil.getValor(chave, "codigoFilial");
							final String ch = StringUtil.getValor(chave, "chaveAcesso");

							if (filial.equals(codigoFilial)) {
								chaveAcesso = ch;
								break;
							}
						}
					}
				} // fim do if chaves != null && chaves.length > 0
			} // fim do if if(configuracaoIntegracaoIDS.indexOf("chavesAcesso") > -1)
			return chaveAcesso;
		} // fim do if(!Funcoes.textoVazio(configuracaoIntegracaoIDS))

		return null;
	}

	/**
	 * Pega o link de comunicação do WebService do IDS
	 * @param configuracaoIntegracaoIDS
	 * @return link de comunicação WebService IDS 
	 */
	public static String getLinkComunicacaoIDS(String configuracaoIntegracaoIDS) {
		final String confIntegracao = configuracaoIntegracaoIDS;

		if (!Funcoes.textoVazio(confIntegracao)) {
			final String linkComunicacao = StringUtil.getValor(confIntegracao, "link");
			if (!Funcoes.textoVazio(linkComunicacao)) {
				return linkComunicacao;
			}
		}
		return null;
	}

	/**
	 * Monta uma exceção personalizada
	 *
	 * @param exception exceção para extração das informacoes
	 * @param nomeProcesso identificação do processo que gerou o erro
	 * @param mensagem mensagem de erro a ser tratada
	 * @return exceção montada
	 */
	private static IntegracaoHospitalException montaExcecao(Exception exception, String nomeProcesso, String mensagem,
			HashMap<String, Object> chaves, ArrayList<String> xmls, String codigoFilialLog, Long codigoLog) {

		StringBuilder buf = new StringBuilder();

		if (nomeProcesso != null) {
			buf.append(nomeProcesso.toUpperCase());
		}

		if (exception != null && exception instanceof IntegracaoHospitalException) {
			buf.append(" - ").append(((IntegracaoHospitalException) exception).getMensagemErro());
		}

		if (mensagem != null) {
			buf.append(" - ").append(mensagem);
		}

		if (chaves != null) {
			buf.append(" - ");
			int i = 0;
			for (String chave : chaves.keySet()) {
				if (i > 0) {
					buf.append(", ");
				}
				Object valor = chaves.get(chave);
				buf.append(chave.toUpperCase()).append(" = ").append(valor == null ? "null" : valor.toString());
				i++;
			}
		}

		if (exception != null) {
			buf.append("\n").append(exception.toString());
		}

		final StringBuilder xmlAux = new StringBuilder();
		if (xmls != null) {
			for (String aux : xmls) {
				if (!Funcoes.textoVazio(xmlAux.toString())) {
					xmlAux.append("\n\n");
				}
				xmlAux.append(aux);
			}
		}

		String tmp = codigoFilialLog;
		if (tmp == null || !Funcoes.isNumeric(tmp)) {
			tmp = "1";
		}

		final IntegracaoHospitalException novaExcecao = new IntegracaoHospitalException(exception, Integer.valueOf(tmp),
				codigoLog, null, buf.toString(), xmlAux.toString(), null);

		if (exception != null) {
			novaExcecao.setStackTrace(exception.getStackTrace());
		}

		return novaExcecao;
	}

	/**
	 * Retorna os dados sobre a execução do IDS.
	 * 
	 * @return {@link DadosErrosIntegracaoIds}
	 */
	public DadosErrosIntegracaoIds getDadosErrosIntegracaoIds() {
		return dadosErrosIntegracaoIds;
	}

	/**
	 * Pega os dados da requisição: dados do paciente, médico, convênio, destino e
	 * do exame
	 *
	 * @param stTemporaria
	 * @param codigoFilial  filial
	 * @param codigoRequisicao  requisição
	 * @param exame      código do exame
	 * @param material    código do material
	 * @param protocoloIntegracaoHospital qual integração: salux, rnds ...
	 * @param codigoLayoutPadrao
	 * @return objeto com os dados montados
	 */
	public static Registro carregarDados(Statement stTemporaria, String codigoFilial, String codigoRequisicao,
			String exame, String material, ProtocoloIntegracaoHospital protocoloIntegracaoHospital, int codigoLayoutPadrao) {

		Registro dadosReq = null;
		PreparedStatement pst = null;
		try {
			final StringBuilder bui = new StringBuilder("select ");
			bui.append(
					"a.req_data,a.fil_codigo, a.req_codigo, a.req_guia, a.req_dum, a.req_idade, a.req_anomes, a.req_deveguia, a.des_codigo, a.req_obs, a.req_dclinicos, a.req_sanitariasproduto, ");
			bui.append("b.pac_codigo, b.pac_nome, b.pac_datanasc, b.pac_sexo, a.req_integracaohospital, ");
			bui.append("c.med_crm, c.med_nome, c.med_conselho, c.med_uf, c.med_cbo,");
			bui.append("d.con_codigo, d.con_fantasia, d.con_nr1via, ");
			bui.append("e.des_naoimprimir, e.des_impressora, e.des_descricao, ");
			bui.append("f.pri_impressora, a.req_perguntas, d.con_perguntarpercbalcao, ");
			bui.append("a.req_descricaoproduto, a.req_areaproduto, a.req_datarecebimentoproduto, ");
			bui.append(
					"b.pac_sif, a.req_lacreproduto, a.req_localcoletaproduto, a.req_numeroloteproduto, a.req_datafabricacao ");
			bui.append(", (a.req_total - a.req_totpago) as ").append("saldo_devedor").append(", a.req_codigoapoiado, ");
			bui.append(" a.req_xmlagendamentoids as xmlagendamentoids, ");
			bui.append(" g.col_marcarexterno as marcarExterno ");
			bui.append(", a.req_codigoipm as codigoIpm");
			bui.append(
					protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.SALUX ? ", a.req_idsolicitacaosalux " : "");
			// FROM
			bui.append(
					" from requisicao a left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
			bui.append(
					" left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf ");
			bui.append(" left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
			bui.append(" left join coletas g on a.fil_codigo = g.fil_codigo and a.col_codigo = g.col_codigo ");
			bui.append(" left join destino e on a.fil_codigo = e.fil_codigo and a.des_codigo = e.des_codigo ");
			bui.append(" left join prioridade f on d.fil_codigo = f.fil_codigo and d.pri_codigo = f.pri_codigo ");
			// WHERE
			bui.append(" where a.req_codigo = ").append(codigoRequisicao);
			bui.append(" and a.fil_codigo = ").append(codigoFilial);
			bui.append(" and a.req_excluida = false ");

			pst = stTemporaria.getConnection().prepareStatement(bui.toString());
			final ResultSet rs = pst.executeQuery();
			if (rs.next()) {
				dadosReq = new Registro(rs);
				// pega o código do layout
				dadosReq.setValor(CODIGO_LAYOUT, ExameUtil.getCodigoLayout(codigoFilial, rs.getString("con_codigo"),
						rs.getString("des_codigo"), stTemporaria, codigoLayoutPadrao));
				// pega o cabecalho
				dadosReq.setValor(CABECALHO,
						ExameUtil.getCabecalhoRodape(codigoFilial, dadosReq.getString(CODIGO_LAYOUT)));
				// carrega os históricos
				dadosReq.setValor(HISTORICOS, ExameUtil.getHistoricos(stTemporaria, null, codigoFilial));
				// carrega a lista de remédios
				dadosReq.setValor(MEDICAMENTOS, getMedicamentosRequisicao(stTemporaria, codigoFilial, codigoRequisicao));
				// carrega o cid10 do paciente da requisicao
				dadosReq.setValor(CID10, getCID10Requisicao(stTemporaria, codigoFilial, codigoRequisicao));
				// carrega o destino
				dadosReq.setValor("codigoDestino", rs.getString("des_codigo"));
				dadosReq.setValor("saldo_devedor", rs.getFloat("saldo_devedor") > 0);
				dadosReq.setValor("codigoIpm", rs.getString("codigoIpm"));
				// carrega os exames
				dadosReq.setValor("exame", carregarExames(stTemporaria, codigoFilial, codigoRequisicao, exame,
						material, rs.getString("con_codigo"), rs.getString("des_codigo"),
						rs.getInt("req_idade"), rs.getString("req_anomes"), protocoloIntegracaoHospital));
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
			return dadosReq;
		} finally {
			DBUtil.fecharPreparedStatement(pst);
		}
		return dadosReq;
	}

	/**
	 * Pega os medicamentos da requisição.
	 * 
	 * @param stTemporaria statement
	 * @param filial       filial
	 * @param requisicao   código da requisição
	 * @return modelo da tabela
	 */
	private static ModeloResultSet getMedicamentosRequisicao(Statement stTemporaria, String filial, String requisicao) {
		final ModeloResultSet modelo = new ModeloResultSet("Medicamento", "mto_descricao", "Dosagem",
				"rem_dosagem", "Data", "rem_datadose", "Hora", "rem_horadose");
		ResultSet rs = null;
		if (stTemporaria != null) {
			try {
				StringBuilder bui = new StringBuilder(
						"select a.rem_dosagem, a.rem_datadose, a.rem_horadose, b.mto_descricao, b.mto_indicacao, b.mto_interacao ");
				bui.append("from requisicaomedicamento a ");
				bui.append("left join medicamentos b on a.fil_codigo = b.fil_codigo and a.mto_codigo = b.mto_codigo ");
				bui.append("where a.fil_codigo = ").append(filial);
				bui.append(" and a.req_codigo = ").append(requisicao);

				rs = stTemporaria.executeQuery(bui.toString());
				modelo.carregarDeResultSet(rs);

				final SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy");
				final SimpleDateFormat hora = new SimpleDateFormat("HH:mm");
				for (Registro reg : modelo.getRegistros()) {
					Date d;
					reg.setValor("rem_datadose", (d = reg.getDate("rem_datadose")) != null ? data.format(d) : "");
					reg.setValor("rem_horadose", (d = reg.getDate("rem_horadose")) != null ? hora.format(d) : "");
				}
				rs.close();
			} catch (Exception e) {
				return modelo;
			} finally {
				DBUtil.fecharResultSet(rs);
			}
		}
		return modelo;
	}

	/**
	 * Pega os cid10 da requisição
	 * 
	 * @param stTemporaria statement
	 * @param filial          filial
	 * @param requisicao    código da requisição
	 * @return modelo da tabela
	 * @throws Exception
	 */
	private static ModeloResultSet getCID10Requisicao(Statement stTemporaria, String filial, String requisicao)
			throws Exception {

		final ModeloResultSet modelo = new ModeloResultSet("Código", "c10_codigo", "Descrição", "c10_descricao");

		ResultSet rs = null;
		if (stTemporaria != null) {
			try {
				StringBuilder bui = new StringBuilder("select a.c10_codigo, b.c10_descricao ");
				bui.append("from requisicaocid10 a ");
				bui.append("left join cid10 b on a.c10_codigo = b.c10_codigo ");
				bui.append("where a.fil_codigo = ").append(filial);
				bui.append(" and a.req_codigo = ").append(requisicao);

				rs = stTemporaria.executeQuery(bui.toString());
				modelo.carregarDeResultSet(rs);
			} catch (Exception e) {
				throw new Exception("Não foi possível localizar os dados do cid10 da requisição " + requisicao);
			} finally {
				DBUtil.fecharResultSet(rs);
			}
		}
		return modelo;
	}

	/**
	 * Carrega os dados dos exames
	 * 
	 * @param stTemporaria statement
	 * @param codigoFilial    código da filial
	 * @param codigoRequisicao    código da requisição
	 * @param exame        código do exame
	 * @param material      código do material
	 * @param convenio      convênio da requisição ou '' (importante para a
	 *                      formatação do laudo)
	 * @param destino        destino da requisição ou '' (importante para a
	 *                      formatação do laudo)
	 * @param idade         idade do paciente da requisição
	 * @param anoMes      tipo de idade do paciente: ano, mês, ''(importante para
	 *                      a formatação do laudo)
	 * @param protocoloIntegracaoHospital protocolo de integração com hospital
	 * @return Registro com os dados do exame
	 * @throws SQLException
	 */
	private static Registro carregarExames(Statement stTemporaria, String codigoFilial, String codigoRequisicao,
			String exame, String material, String convenio, String destino, int idade, String anoMes, ProtocoloIntegracaoHospital protocoloIntegracaoHospital) throws SQLException {

		Registro retorno = null;

		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			final StringBuilder bui = new StringBuilder("select ");
			bui.append(
					"  a.exr_situacao, pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, a.exr_resposta, a.exr_datadigita, a.exr_dataassina, a.exr_dataimpresso, a.exr_dataentreguerst, ");
			bui.append(
					"  a.exr_datamaterial, a.exr_vlrexame, a.exr_vlrmaterial, a.exr_descricaomaterial, a.exr_naofaturar, ");
			bui.append(
					"  a.usr_coddigitador, a.usr_codassina, a.usr_codimpressao, a.usr_codentrega, coalesce(a.exr_obs, '') as exr_obs, a.exr_ordem, coalesce(a.exr_motivocoletaincorreta, '') as exr_motivocoletaincorreta, a.exr_coletaincorreta,");
			bui.append("  usr_codtrocalayout, exr_datatrocalayout, ");
			bui.append("  (a.exr_datafatura is not null or a.exr_datafaturarepasse is not null) as faturado, ");
			bui.append(
					"  (select count(exa_codigo) from examerequisicaohistoricolaudo where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo) as laudoretificado, ");
			bui.append(" a.exr_datafatura, a.usr_codfatura, a.exr_datafaturarepasse, a.usr_codfaturarepasse, ");
			bui.append("  b.exa_codigo, b.exa_descricao, b.exa_salvaparcial, ");
			bui.append("  c.mco_codigo, c.mco_descricao, c.mco_abreviatura, c.mco_solicitarmat, ");
			bui.append("  d.prz_codigo, d.emc_solicitarjejum, d.emc_obrigavolume, d.emc_obrigatempodiurese, ");
			bui.append("  d.emc_pagina, d.emc_ordem, b.exa_soa, b.exa_coa, b.exa_inmetro, s.set_descricao, ");
			bui.append("  a.exr_datarepeticao, a.usr_codrepeticao, a.exr_motivorecoleta ");
			bui.append(" ,coalesce(a.met_codigo, d.met_codigo) as met_codigo ");
			bui.append(
					" ,a.usr_codtransportechegada, a.exr_datatransportechegada, a.req_codigo, a.fil_codigo, mr.mrc_descricao, a.exr_resultadoempdf, a.exr_notificacao, b.exa_corponotificacao, b.exa_cabecalhonotificacao ");

			bui.append(
					" , b.exa_importarpdf, (select distinct lae.lae_protocolo from labexterno lae join loteexternoexamerequisicao lte on lae.fil_codigo = lte.fil_codigo and lae.lae_codigo=lte.lae_codigo where lte.fil_codigo = a.fil_codigo and lte.req_codigo = a.req_codigo and lte.exa_codigo = a.exa_codigo  and  lte.mco_codigo = a.mco_codigo) as lae_protocolo ");
			bui.append(protocoloIntegracaoHospital == ProtocoloIntegracaoHospital.SALUX ? " , a.exr_sequencialsalux "
					: "");

			// FROM
			bui.append("from examerequisicao a ");
			bui.append("left join exames b on  a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
			bui.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo \n");
			bui.append(
					"left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
			bui.append(
					"left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true \n");
			bui.append("left join setores s on e.fil_codigo = s.fil_codigo and e.set_codigo = s.set_codigo ");
			bui.append("left join motivorecoleta mr on a.fil_codigo = mr.fil_codigo and a.mrc_codigo = mr.mrc_codigo ");
			// WHERE
			bui.append("where ");
			bui.append("  a.fil_codigo = ").append(codigoFilial);
			bui.append(" and a.req_codigo = ").append(codigoRequisicao);
			bui.append(" and a.exr_excluido = false ");
			if (!Funcoes.textoVazio(exame)) {
				bui.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
			}
			if (Funcoes.isNumeric(material)) {
				bui.append(" and a.mco_codigo = ").append(material);
			}
			pst = stTemporaria.getConnection().prepareStatement(bui.toString());
			rs = pst.executeQuery();
			if (rs.next()) {
				final Registro reg = new Registro(rs);
				final Registro tmp = selecionarExameDoPaciente(codigoFilial, codigoRequisicao, convenio, destino, exame,
						rs.getString("mco_codigo"), rs.getInt("met_codigo"), idade, anoMes);
				if (tmp != null) {
					reg.carregar(tmp);
				} else {
					reg.setValor("exr_situacao", SEM_LAYOUT);
				}
				reg.setValor(METODOLOGIA_EXAME, rs.getInt("met_codigo"));
				retorno = reg;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return retorno;
		} finally {
			DBUtil.fecharPreparedStatement(pst);
		}
		return retorno;
	}

	/**
	 * Pega dados relativos ao exame do paciente da requisicao
	 * 
	 * @param filial         filial da requisição
	 * @param requisicao   código da requisição
	 * @param convenio     código do convênio
	 * @param destino      código do destino
	 * @param exame       código do exame
	 * @param material     código do material
	 * @param codigoMetodologia
	 * @param idade        idade do paciente
	 * @param anoMes     tipo de idade do paciente
	 * @return Registro com os dados para impressão
	 */
	private static Registro selecionarExameDoPaciente(String filial, String requisicao, String convenio, String destino,
			String exame, String material, Integer codigoMetodologia, int idade, String anoMes) {

		final Registro reg = new Registro();
		final String lay_codigo = ExameUtil.getCodigoLayout(filial, convenio, destino);
		ExameUtil.pegaLayoutIdade(filial, idade, anoMes, lay_codigo, exame, Integer.parseInt(material),
				codigoMetodologia.intValue(), "elm_formato", reg);
		return reg;
	}

	/**
	 * Insere o log e valida se o material metodo está relacionado com algum código
	 * de exame do IDS.
	 * 
	 * @param st             Statement
	 * @param filial         código da filial
	 * @param requisicao     código da requisição
	 * @param idade          idade do paciente
	 * @param tipoIdade      tipo de idade
	 * @param exame          código do exame
	 * @param material       código do material
	 * @param codLayout      codigo do layout
	 * @param codMetodologia código da metodologia
	 * @param usuario        usuário logado
	 * @throws SQLException
	 */
	public static void inserirLogComValidacao(Statement st, int filial, int requisicao, int idade, String tipoIdade,
			String exame, int material, String codLayout, String codMetodologia, String usuario) throws SQLException {
		final String modelo = ExameUtil.pegaRelacionamentoExportaTextoIdade(String.valueOf(filial), idade, tipoIdade,
				codLayout, exame, material, codMetodologia, st);
		final String situacao = (!Funcoes.textoVazio(modelo) && modelo.contains("integracaoIDS")) ? "" : "N";
		final String mensagem = situacao.equals("N") ? MENSAGEM_RELACIONAMENTO : "";
		inserirLog(st, filial, requisicao, exame, material, mensagem, situacao, usuario);
	}

	/**
	 * Insere o log.
	 * 
	 * @param st         Statement
	 * @param filial     código da filial
	 * @param requisicao código da requisição
	 * @param exame      código do exame
	 * @param material   código do material
	 * @param mensagem   mensagem de erro
	 * @param situacao   situação do exame
	 * @param usuario    usuário logado
	 * @throws SQLException se desse problema no comando inserir 
	 */
	public static void inserirLog(Statement st, int filial, int requisicao, String exame, int material, String mensagem,
			String situacao, String usuario) throws SQLException {
		final StringBuilder buf = new StringBuilder();
		buf.append(
				"insert into logids (ids_datahora, ids_mensagem, ids_exportado, usr_codigo, fil_codigo, exa_codigo, mco_codigo, req_codigo, ids_situacao) values (");
		buf.append("current_timestamp");
		buf.append(", ").append(StringUtil.textoDBEscape(mensagem));
		buf.append(", ").append(false);
		buf.append(", ").append(StringUtil.textoDBEscape(String.valueOf(usuario)));
		buf.append(", ").append(filial);
		buf.append(", ").append(StringUtil.textoDBEscape(exame));
		buf.append(", ").append(material);
		buf.append(", ").append(requisicao);
		buf.append(", ").append(StringUtil.textoDBEscape(situacao));
		buf.append(")");

		st.execute(buf.toString());
	}

	
	/**
	 * Retorna se houve falha na integração.
	 * 
	 * @param mensagem a mensagem a ser analisada
	 * @return true se a mensagem não informa sucesso na operação; false, se houver sucesso
	 */
	private static boolean comFalha(String mensagem) {
		return null == mensagem || mensagem.toString().toUpperCase().indexOf("Resultado Importado".toUpperCase()) < 0;
	}
	
	/**
	 * Atualiza o log: mensagem, se foi exportado, situação e data e hora da
	 * exportação. Se não conseguir atualizar o log, adiciona o erro ao
	 * DadosErrosIntegracaoIds do processo.
	 * 
	 * @param st Statement
	 * @param codigoLog código do log
	 * @param mensagem        mensagem do envio
	 * @param exportado       indica se o exame foi exportado
	 * @param situacao        situação do exame
	 */
	public static void atualizarLog(Statement st, int codigoLog, String mensagem, boolean exportado,
			String situacao) {

		final StringBuilder buf = new StringBuilder();
		buf.append("update logids set ");
		buf.append("ids_mensagem = ").append(StringUtil.textoDBEscape(mensagem));
		buf.append(", ids_exportado = ").append(exportado);
		buf.append(", ids_situacao = ").append(StringUtil.textoDBEscape(situacao));
		buf.append(", ids_datahoraexportado = ")
				.append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())));
		buf.append(" where ids_codigo = ").append(codigoLog);
		
		try {
			st.execute(buf.toString());
		} catch (Exception e) {
			dadosErrosIntegracaoIds.errosProcesso.add(
					montaExcecao(null, "Erro", "Não foi possível atualizar o log de envio do RNDS", null, null, null, null));
		}
	}

	/**
	 * Insere o log sem mensagem e sem situação.
	 * 
	 * @param st             Statement
	 * @param filial         código da filial
	 * @param requisicao     código da requisição
	 * @param exame          código do exame
	 * @param material       código do material
	 * @param usuario        usuário logado
	 * @throws SQLException
	 */
	public static void adicionarLog(Statement st, int filial, int requisicao, String exame, int material, String usuario)
			throws SQLException {
		inserirLog(st, filial, requisicao, exame, material, "", "", usuario);
	}
}
