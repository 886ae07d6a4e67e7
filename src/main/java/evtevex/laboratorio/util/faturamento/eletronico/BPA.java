/*
 * Builds BPA billing files for an invoice and supports the BPA editing window of the billing
 * screen. criarArquivo asks the user for the production year and month, stores the convenio's
 * billing XML in the static config record, and calls gerarArquivo. gerarArquivo creates a fresh
 * BPA, which empties the static linhas list, and lets getDadosRequisicao turn each grouped exam
 * row of getSql into a numbered DadosLinha; header and exam lines are written only when header
 * validation finds no problems. configurar, criaXML and parseDadosXML write and read the same XML
 * tags named by the TAG constants. For editing a requisition, verificaErrosFatura records missing
 * data, the preenche methods push data into the static fields of JanelaConfiguracaoFaturamentoBPA,
 * getValoresPreenchidos reads them back, getCamposIncorretosBPA maps problems to fields, and
 * gravaAlteracoes saves the changes.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.AbstractErroFaturamento;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DetalhamentoErroFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.PadraoLogradouro;
import evtevex.laboratorio.recepcao.util.RacaCorPaciente;
import evtevex.laboratorio.util.faturamento.eletronico.bpa.ConfigurarBPA;
import evtevex.laboratorio.util.faturamento.eletronico.bpa.DadosHeader;
import evtevex.laboratorio.util.faturamento.eletronico.bpa.DadosLinha;
import evtevex.laboratorio.util.faturamento.eletronico.bpa.OrgaoDestino;
import evtevex.laboratorio.util.faturamento.eletronico.bpa.OrigemInformacoes;
import evtevex.laboratorio.util.faturamento.eletronico.bpa.Raca;
import evtevex.laboratorio.util.faturamento.eletronico.bpa.TipoBPA;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.DadosTiss;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JFrame;

/**
 * Implements the BPA protocol on the shared billing interfaces. The state that has to outlive one
 * call, the lines and the convenio configuration, is static, so every instance sees the same list
 * and the same record.
 */
@SuppressWarnings("unchecked")
public class BPA extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

	/**
	 * Tag names in the convenio's billing XML. StringUtil.getValor, getInt and getBoolean look
	 * values up by these names, and criaXML writes elements with the same names, so a rename has
	 * to change both sides together.
	 */
	public static final String TAGANOPRODUCAO = "AnoProducao";
	public static final String TAGMESRODUCAO = "MesProducao";
	public static final String TAGNOMEDESTINO = "NomeDestino";
	public static final String TAGCNPJRESPONSAVEL = "CnpjResponsavel";
	public static final String TAGNOMEORGAOORIGEM = "NomeOrgaoOrigem";
	public static final String TAGSIGLAORGAOORIGEM = "SiglaOrgaoOrigem";
	public static final String TAGCNSPROFISSIONAL = "CnsProfissional";
	public static final String TAGCBOPADRAO = "CBOPadrao";
	public static final String TAGCID10PADRAO = "CID10Padrao";
	public static final String TAGCARATERATENDIMENTO = "CaraterAtendimento";
	public static final String TAGORGAODESTINO = "OrgaoDestino";
	/**
	 * The constant name differs from its value: it selects the ConsideraCBOExecutante tag.
	 * ignorarCboMedico reads that tag as a boolean, and when it is true getCbo uses the default
	 * CBO for every line.
	 */
	public static final String TAGIGNORARCOBOSMEDICO = "ConsideraCBOExecutante";

	/**
	 * Header of the file being built. gerarArquivo fills the header of the new BPA it creates, not
	 * the header of the instance it runs on.
	 */
	private DadosHeader header;
	/**
	 * Static, so all BPA objects share one list. Each constructor call replaces it with an empty
	 * one, and gerarArquivo relies on that so the load starts with no lines.
	 */
	private static ArrayList<DadosLinha> linhas;
	/**
	 * Static convenio configuration. criarArquivo stores the raw XML under con_faturaeletronica
	 * and the convenio under con_codigo, and the loaders and getExtensaoArquivo read that key.
	 * configurar replaces the whole record with the output of parseDadosXML.
	 */
	private static Registro config = new Registro();
	/**
	 * Sheet number and position within the sheet for consolidated lines, with the same pair below
	 * for individualized lines. The infoPagina methods advance them on the instance that runs the
	 * load.
	 */
	int folhaConsolidado = 1;
	int seqFolhaConsolidado = 0;
	int folhaIndividualizado = 1;
	int seqFolhaIndividualizado = 0;
	String xmlBPA;

	/**
	 * Supplies the convenio's billing XML that criarArquivo hands to the year/month dialog.
	 */
	ConvenioService convenioService;
	/**
	 * Service and classification list collected by ConfigurarBPA. It is handed back to the dialog
	 * on the next configurar call through getListaDadosAdicionais.
	 */
	Object[] listaServicosClassificacao;
	/**
	 * Display texts for the attendance character. Index 0 is the no-information entry, so each
	 * entry from 1 to 6 sits at the index equal to its leading number.
	 */
	public static final String[] CARATER_ATENDIMENTO = {"- SEM INFORMAÇÃO",
			"1 - ELETIVO", "2 - URGÊNCIA",
			"3 - ACIDENTE NO LOCAL DE TRABALHO OU A SERVIÇO DA EMPRESA",
			"4 - ACIDENTE NO TRAJETO PARA O TRABALHO",
			"5 - OUTROS TIPOS DE ACIDENTES DE TRÂNSITO",
			"6 - OUTROS TIPOS DE LESÕES E EVEN. POR AGENTES QUÍMICOS OU FÍSICOS"};

	/**
	 * Replaces the static linhas list with a new empty one, so creating any BPA clears the lines
	 * seen by all instances.
	 */
	public BPA() {
		header = new DadosHeader();
		BPA.linhas = new ArrayList<DadosLinha>();
		convenioService = new ConvenioService();
	}

	public DadosHeader getHeader() {
		return header;
	}

	/**
	 * A null line is ignored. Any other line goes into the static list shared by every instance.
	 */
	public void adicionarLinha(DadosLinha dadosLinha) {
		if (dadosLinha != null)
			linhas.add(dadosLinha);
	}

	/**
	 * Protocol name that criaXML writes into the protocolo element and that both parse methods
	 * store under the protocolo key.
	 */
	public static String getNomeProtocolo() {
		return "BPA";
	}

	/**
	 * The extension comes from the month stored in config. It depends on config holding
	 * con_faturaeletronica, which criarArquivo sets.
	 */
	public static String getExtensaoArquivo() {
		String xml = config.getString("con_faturaeletronica");
		return extensaoArquivoBPA(xml);
	}

	/**
	 * Strips a leading zero from the MesProducao value and maps 1 to 12 onto three-letter
	 * Portuguese month names. For example "03" becomes "3" and returns "Mar". Any other value,
	 * such as "13" or an empty tag, returns null.
	 */
	private static String extensaoArquivoBPA(String xml) {
		String mesArquivo = StringUtil.getValor(xml, BPA.TAGMESRODUCAO);
		switch (validarExtensaoArquivo(mesArquivo)) {
			case "1":
				return "Jan";
			case "2":
				return "Fev";
			case "3":
				return "Mar";
			case "4":
				return "Abr";
			case "5":
				return "Mai";
			case "6":
				return "Jun";
			case "7":
				return "Jul";
			case "8":
				return "Ago";
			case "9":
				return "Set";
			case "10":
				return "Out";
			case "11":
				return "Nov";
			case "12":
				return "Dez";
			default:
				return null;
		}
	}

	/**
	 * Only a value that starts with 0 is changed, and then every 0 in it is removed, so "07"
	 * becomes "7". "10" is kept because it does not start with 0. A null argument throws
	 * NullPointerException at startsWith.
	 */
	public static String validarExtensaoArquivo(String mesArquivo) {
		if (mesArquivo.startsWith("0")) {
			return mesArquivo.replaceAll("0", "");
		}
		return mesArquivo;
	}

	/**
	 * Entry point for file generation. Returns an empty list when the year/month dialog is not
	 * confirmed or an exception occurs. Returns null when gerarArquivo returns null, which happens
	 * when some exams have no BPA type.
	 */
	@Override
	public ArrayList<evtevex.laboratorio.util.faturamento.eletronico.ArquivoFaturamentoEletronico> criarArquivo(
			Object owner, int codigoFatura, String codigoConvenio,
			String diretorioArquivos) {
		ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();
		Statement st = Conexao.getStatement();

		try {
			String codigoDaFilial = Variaveis.filialPadrao;
			// This XML only seeds the year/month dialog. The value read from the invoice query
			// below replaces it.
			String xmlFaturaEletronica = convenioService.getXmlDoConvenio(codigoDaFilial, codigoConvenio);
			// método que garante que o usuário já tenha informado o ANO/MÊS para o arquivo BPA
			boolean isOK = verificaConfiguracaoAnoMes(codigoDaFilial, codigoConvenio, xmlFaturaEletronica);

			// No query or file generation happens unless the dialog reports that the year and
			// month were confirmed.
			if (isOK) {
				// Looks up the invoice's convenio, together with its stored billing XML and
				// invoice order. A cancelled invoice returns no row.
				StringBuilder buf = new StringBuilder();
				buf.append("select a.con_codigo, b.con_faturaeletronica, b.con_ordemfatura ");
				buf.append("from fatura a ");
				buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
				buf.append("where a.fil_codigo = ").append(codigoDaFilial);
				buf.append(" and a.fat_codigo = ").append(codigoFatura);
				buf.append(" and a.fat_datacancelamento is null ");
				ResultSet rs = Conexao.executeQuery(st, buf);
				String ordemFatura = null;

				// With no row, config keeps whatever an earlier call stored, and ordemFatura stays
				// null.
				if (rs.next()) {
					// aproveitando que a query já traz essas informações em uma
					// tacada só, pega aqui a faturaeletronica e guarda no registro config
					xmlFaturaEletronica = rs.getString("con_faturaeletronica");
					// Stored statically so that getExtensaoArquivo and the line loaders, which
					// take no XML argument, can reach the XML.
					config.setValor("con_faturaeletronica", xmlFaturaEletronica);
					config.setValor("con_codigo", codigoConvenio);
					ordemFatura = rs.getString("con_ordemfatura");
				}
				// config is assigned when the class loads, and configurar only stores the
				// parseDadosXML result of non-empty XML. It is therefore not null here, and
				// gerarArquivo runs whenever isOK holds.
				if (config != null)
					retorno = gerarArquivo(owner, st, codigoFatura,
							codigoConvenio, ordemFatura, rs);
			}
		} catch (Exception ex) {
			// Rolls back the pending SQL. A failure of the rollback itself is dropped, so the
			// message shown is about the original exception.
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "BPA");
			return retorno;
		} finally {
			// Closes the invoice statement on every path, including the return inside the catch.
			Conexao.fecharStatement(st);
		}
		return retorno;
	}

	// mostra o form que pede os dados ANO/MÊS para o arquivo BPA e sempre verifica
	// se o usuário informou antes de gravar informações no bd
	private boolean verificaConfiguracaoAnoMes(String filial, String convenio, String xmlFaturamento) {
		// This local config shadows the static config field; only the dialog is touched here. The
		// dialog receives the filial, the convenio and the current XML, and its isOk answer is
		// read after setVisible(true) returns.
		ConfigurarCompetenciaProcedimentoBPA config = new ConfigurarCompetenciaProcedimentoBPA(Laboratorio.getInstancia());
		config.setCodigoFilial(String.valueOf(filial));
		config.setCodigoConvenio(String.valueOf(convenio));
		config.setXML(xmlFaturamento);
		config.setVisible(true);

		return config.isOk();
	}

	/**
	 * Loads the invoice lines into a fresh BPA, fills its header from the stored XML and returns
	 * one file. The file name is "BPA" + year + two-digit month, so AnoProducao A with MesProducao
	 * 3 gives "BPA" + A + "03". Returns null when getDadosRequisicao returns false.
	 */
	public ArrayList<evtevex.laboratorio.util.faturamento.eletronico.ArquivoFaturamentoEletronico> gerarArquivo(
			Object owner, Statement st, int codigoFatura,
			String codigoConvenio, String ordemFatura, ResultSet re)
			throws SQLException {

		StringBuilder conteudo = new StringBuilder();
		// Constructing this BPA empties the static linhas list. This must happen before
		// getDadosRequisicao adds this invoice's lines.
		BPA bpa = new BPA();
		// método que pega os dados do DB, para então preencher os dados do HEADER
		if (getDadosRequisicao(codigoFatura, bpa)) {
			// Every header field below is read from the same con_faturaeletronica XML that
			// criarArquivo stored.
			bpa.getHeader().setAnoProducao(StringUtil.getInt(config.getValor(
					"con_faturaeletronica").toString(), BPA.TAGANOPRODUCAO));
			bpa.getHeader().setMesProducao(StringUtil.getInt(config.getValor(
					"con_faturaeletronica").toString(), BPA.TAGMESRODUCAO));
			
			bpa.getHeader()
					.setNomeDestino(StringUtil.getValor(
							config.getValor("con_faturaeletronica").toString(),
							BPA.TAGNOMEDESTINO));
			bpa.getHeader()
					.setCnpjResponsavel(StringUtil.getValor(
							config.getValor("con_faturaeletronica").toString(),
							BPA.TAGCNPJRESPONSAVEL));
			bpa.getHeader()
					.setNomeOrgaoOrigem(
							StringUtil.getValor(
									config.getValor("con_faturaeletronica")
											.toString(),
									BPA.TAGNOMEORGAOORIGEM));
			bpa.getHeader()
					.setSiglaOrgaoOrigem(
							StringUtil.getValor(
									config.getValor("con_faturaeletronica")
											.toString(),
									BPA.TAGSIGLAORGAOORIGEM));
			bpa.getHeader()
					.setCnsProfissional(
							StringUtil.getValor(
									config.getValor("con_faturaeletronica")
											.toString(), BPA.TAGCNSPROFISSIONAL));
			// Only an exact match with the string form of ESTADUAL selects the state destination.
			// Any other text falls back to MUNICIPAL.
			String orgao = StringUtil.getValor(config.getValor(
					"con_faturaeletronica").toString(), BPA.TAGORGAODESTINO);
			if (orgao.equals(OrgaoDestino.ESTADUAL.toString()))
				bpa.getHeader().setOrgaoDestino(OrgaoDestino.ESTADUAL);
			else
				bpa.getHeader().setOrgaoDestino(OrgaoDestino.MUNICIPAL);

			StringBuilder nomeArquivo = new StringBuilder();
			nomeArquivo
					.append("BPA")
					.append(StringUtil.getInt(config.getValor(
							"con_faturaeletronica").toString(),
							BPA.TAGANOPRODUCAO));
			// The month is zero-padded to two digits, so 3 becomes "03" in the file name.
			nomeArquivo
					.append(Funcoes.preencheZero(
							StringUtil.getInt(config.getValor(
									"con_faturaeletronica").toString(),
									BPA.TAGMESRODUCAO), 2));

			// o conteúdo só é gerado se os dados não tiverem inconsistências
			if (bpa.getHeader().validarDados(linhas).size() <= 0) {
				// Writes the header line first, then the exam lines, both from the same static
				// list that was just validated.
				conteudo.append(bpa.getHeader().gerarLinha(linhas));
				conteudo.append(bpa.getHeader().gerarLinhasExames(linhas));
			}

			// The file is returned even when validation reported problems; in that case its
			// content is empty.
			ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();
			retorno.add(new ArquivoFaturamentoEletronico(nomeArquivo.toString(),
					conteudo.toString()));
			return retorno;
		} else {
			return null;
		}
	}

	/**
	 * Método getDadosRequisicao
	 * Carrega as linhas do BPA da fatura.
	 * 
	 * @param codigoFatura
	 * @param bpa
	 * @return false se houver exames sem tipo BPA configurado
	 */
	@SuppressWarnings("resource")
	private boolean getDadosRequisicao(int codigoFatura, BPA bpa) {
		// Adds one DadosLinha to bpa for each row of getSql, numbering sheets as it goes. The
		// numbering compares each row's patient with the previous one, so it depends on the order
		// by filial, requisition and patient in getSql.
		Statement st = Conexao.getStatement();
		// Patient of the previous individualized line, and below, of the previous consolidated
		// line. Both are empty until the first row seeds them.
		String codPacIndividualizado = "";
		String codPacConsolidado = "";
		// Exams that have no BPA type, keyed by exam code so a repeated exam is listed once. Each
		// value reads "description (code)".
		HashMap<String, String> examesNaoConfigurados = new HashMap<>();
		try {
			// If the main query or any row throws, control goes to the catch. Lines already added
			// stay in the static list.
			ResultSet rs = Conexao.executeQuery(st, getSql(codigoFatura));
			
			// valores padrão da configuração do convênio
			String cboPadrao = StringUtil.getValor(config.getValor(
					"con_faturaeletronica").toString(), BPA.TAGCBOPADRAO);
			String cid10Padrao = StringUtil.getValor(config.getValor(
					"con_faturaeletronica").toString(), BPA.TAGCID10PADRAO);

			while (rs.next()) {
				
				DadosLinha dadosLinha = new DadosLinha();// instanciando um novo objeto
														// DadosLinha a cada volta
														// no loop, sempre vazio

				// coletando dados do exame que são usados direta ou indiretamente na
				// geração do arquivo BPA
				String codigoProcedimento = rs.getString("dtp_codamb");
				String tipoBPA = rs.getString("exa_tipobpa");
				String racaPaciente = rs.getString("pac_cor");
				int nacionalidadePaciente = rs.getInt("nli_codigo");
				int etniaPaciente = rs.getInt("ein_codigo");
				// The CBO is resolved once per row: the doctor's CBO, or the default when that is
				// empty, or always the default when ConsideraCBOExecutante is true.
				String cbo = getCbo(rs.getString("med_cbo"), cboPadrao);
				String ibgeCidade = rs.getString("cid_codigoibge");
				// serviço e classificação do procedimento, consultados na tabela ambbpa
				ResultSet servico = getInfoServico(codigoProcedimento);

				// Both trackers are empty only before the first row is processed. Seeding them
				// with that row's patient puts the first line on sheet 1, position 1; without the
				// seed the patient-change branch would open sheet 2.
				if (Funcoes.textoVazio(codPacIndividualizado)
						&& Funcoes.textoVazio(codPacConsolidado)) {
					codPacIndividualizado = rs.getString("pac_codigo");
					codPacConsolidado = rs.getString("pac_codigo");
				}

				// Set on every row, so the header ends up with the CNES of the last row read.
				bpa.getHeader().setCnesRealizante(rs.getString("fil_cnes"));
				if (!Funcoes.textoVazio(cbo))
					dadosLinha.setCodigoCBO(cbo);

				// The procedure code is parsed as a long after removeCaracteresNaoNumericos. An
				// empty code gives 0.
				dadosLinha
						.setCodigoProcedimento(!Funcoes
								.textoVazio(codigoProcedimento) ? Long
								.parseLong(StringUtil
										.removeCaracteresNaoNumericos(codigoProcedimento))
								: 0);

				// exames sem tipo BPA são listados para o usuário
				if (Funcoes.textoVazio(tipoBPA)) {
					// The row is still added to bpa below, with no type and no sheet. The false
					// returned after the loop stops gerarArquivo from producing a file.
					if (!examesNaoConfigurados.containsKey(rs.getString("exa_codigo"))) {
						examesNaoConfigurados.put(rs.getString("exa_codigo"),
										rs.getString("exa_descricao") + " (" + rs.getString("exa_codigo") + ")");
					}
				}
				else if (tipoBPA.equalsIgnoreCase(TipoBPA.INDIVIDUALIZADO
						.getSigla())) {
					// Individualized lines are numbered against the previous individualized
					// patient. Only this type also carries the requisition and the filial.
					infoPaginaIndividualizado(codPacIndividualizado, rs, dadosLinha);
					dadosLinha.setTipo(TipoBPA.INDIVIDUALIZADO);
					// The tracker is updated after numbering, so the next row is compared with
					// this one.
					codPacIndividualizado = rs.getString("pac_codigo");
					dadosLinha.setRequisicao(rs.getInt("req_codigo"));
					dadosLinha.setFilial(rs.getInt("fil_codigo"));
				} else {
					// Any non-empty type other than the individualized sigla is treated as
					// consolidated.
					infoPaginaConsolidado(codPacConsolidado, rs, dadosLinha);
					dadosLinha.setTipo(TipoBPA.CONSOLIDADO);
					codPacConsolidado = rs.getString("pac_codigo");
				}

				// contagem counts the non-null procedure codes in the group. It is 0 when the
				// price table had no matching row.
				dadosLinha.setQuantidade(rs.getInt("contagem"));
				dadosLinha.setOrigemInformacoes(OrigemInformacoes.OUTROS_SISTEMAS);
				dadosLinha.setDataAtendimento(rs.getDate("req_dtfatura"));
				// Uses the requisition's CID-10 when present, otherwise the convenio default.
				dadosLinha
						.setCid10(!Funcoes.textoVazio(rs.getString("c10_codigo")) ? rs
								.getString("c10_codigo") : cid10Padrao);
				// The attendance character comes from the convenio XML, so every line gets the
				// same value.
				dadosLinha.setCaraterAtendimento(StringUtil
						.getValor(
								config.getValor("con_faturaeletronica")
										.toString(), BPA.TAGCARATERATENDIMENTO));
				dadosLinha.setAutorizacaoEstabelecimento(rs
						.getString("exr_codautorizacao"));
				// Codes P, N, B, A and M map to Raca values. Any other non-empty code leaves the
				// line's race unset.
				if (!Funcoes.textoVazio(racaPaciente)) {
					switch (racaPaciente) {
					case "P":
						dadosLinha.setRacaPaciente(Raca.PARDA);
						break;
					case "N":
						dadosLinha.setRacaPaciente(Raca.NEGRO);
						break;
					case "B":
						dadosLinha.setRacaPaciente(Raca.BRANCO);
						break;
					case "A":
						dadosLinha.setRacaPaciente(Raca.AMARELA);
						break;
					case "M":
						dadosLinha.setRacaPaciente(Raca.INDIGENA);
						break;
					}
				}
				dadosLinha
						.setEtniaPaciente(etniaPaciente == 0 ? 0 : etniaPaciente);
				// JDBC getInt returns 0 for SQL NULL, so a missing nationality is written as 10.
				dadosLinha.setNacionalidadePaciente(nacionalidadePaciente == 0 ? 10
						: nacionalidadePaciente);

				// getInfoServico returns a ResultSet already positioned on its row. Its statement
				// is closed here once the two values have been read.
				if (servico != null) {
					dadosLinha.setCodigoServico(servico.getInt("abp_servico"));
					dadosLinha
							.setClassificacaoServico(servico.getInt("abp_classificacao"));
					Conexao.fecharStatement(servico.getStatement());
				} else {
					dadosLinha.setCodigoServico(0);
					dadosLinha.setClassificacaoServico(0);
				}
				// -1 marks a missing team sequence and, below, a missing team area.
				dadosLinha
						.setSequenciaEquipe(Funcoes.textoVazio(rs
								.getString("uns_sequencialequipe")) ? -1 : rs
								.getInt("uns_sequencialequipe"));
				dadosLinha
						.setCodigoAreaEquipe(Funcoes.textoVazio(rs
								.getString("uns_areaequipe")) ? -1 : rs
								.getInt("uns_areaequipe"));

				dadosLinha.setCnpjOPM("");
				// req_cartaosus already holds the requisition's card or, when that is missing, the
				// patient's card (see getSql). An empty value becomes "".
				dadosLinha.setCnsPaciente(!Funcoes.textoVazio(rs
						.getString("req_cartaosus")) ? rs
						.getString("req_cartaosus") : "");
				dadosLinha.setSexoPaciente(rs.getString("pac_sexo"));
				dadosLinha.setNomePaciente(rs.getString("pac_nome"));
				dadosLinha.setDataNascimentoPaciente(rs.getDate("pac_datanasc"));
				dadosLinha.setIdade(rs.getInt("req_idade"));
				// An IBGE code of up to 6 characters is kept. A longer one keeps its first 6, so
				// "1234567" becomes "123456". An empty code leaves the field unset.
				if (!Funcoes.textoVazio(ibgeCidade) && ibgeCidade.length() <= 6) {

					dadosLinha.setIbgeCidadePaciente(ibgeCidade);
				} else if (!Funcoes.textoVazio(ibgeCidade)) {
					// código IBGE com mais de 6 dígitos é truncado
					ibgeCidade = ibgeCidade.substring(0, 6);
					dadosLinha.setIbgeCidadePaciente(ibgeCidade);
				}

				dadosLinha.setCepPaciente(rs.getString("pac_cep"));
				// An unknown or missing street-type code falls back to the rua code.
				PadraoLogradouro logradouro = PadraoLogradouro.get(rs
						.getString("pac_tipologradouroendereco"));
				if (logradouro != null)
					dadosLinha.setLogradouroPaciente(logradouro.getCodigo());
				else
					dadosLinha
							.setLogradouroPaciente(PadraoLogradouro.TIPO_LOGRADOURO_RUA
									.getCodigo());
				dadosLinha.setEnderecoPaciente(rs.getString("pac_endereco"));
				dadosLinha.setNumeroPaciente(rs.getString("pac_numeroendereco"));
				dadosLinha.setComplementoPaciente(rs.getString("pac_complemento"));

				dadosLinha
						.setBairroPaciente(Funcoes.textoVazio(rs
								.getString("bai_descricao")) ? "" : rs
								.getString("bai_descricao"));
				dadosLinha.setTelefonePaciente(rs.getString("pac_fone"));
				dadosLinha.setEmailPaciente(rs.getString("pac_email"));
				dadosLinha.setIdentificaoNacionalEquipe(0);

				// Goes into the static list, which gerarArquivo later validates and writes.
				bpa.adicionarLinha(dadosLinha);
			}
		} catch (Exception e) {
			// On any failure the SQL is rolled back, the error is shown and false is returned,
			// which makes gerarArquivo return null.
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "BPA");
			return false;
		} finally {
			Conexao.fecharStatement(st);
		}
		
		
		// Checked after the statement is closed. Any exam without a BPA type opens
		// VisualizaErrosBPA with the list and makes the whole load fail.
		if (!examesNaoConfigurados.isEmpty() && null != examesNaoConfigurados) {
			VisualizaErrosBPA.novaInstancia(Laboratorio.getInstancia(),
					"Exames não configurados.", examesNaoConfigurados, false);
			return false;
		}
		return true;
	}

	/**
	 * Método getCbo
	 * Resgata o CBO do médico ou, na falta dele, o CBO padrão da configuração;
	 * se configurado para ignorar o CBO do médico, usa sempre o padrão.
	 * @param cbo 
	 * @param cboPadrao 
	 * @return String Cbo
	 */
	private String getCbo(String cbo, String cboPadrao) {
		// The doctor's CBO is stored as XML. Its codigo element is read and passed through
		// removeCaracteresNaoNumericos.
		if (!Funcoes.textoVazio(cbo)) {
			cbo = StringUtil.removeCaracteresNaoNumericos(StringUtil.getValor(cbo, "codigo"));
		} else if (!Funcoes.textoVazio(cboPadrao)) {
			cbo = StringUtil.removeCaracteresNaoNumericos(cboPadrao);
		}
		// Applied last, so when the flag is true the default wins even over a filled doctor's CBO.
		// When both values are empty and the flag is false, the input is returned unchanged.
		if (ignorarCboMedico()) {
			cbo = StringUtil.removeCaracteresNaoNumericos(cboPadrao);
		}
		return cbo;
	}

	/**
	 * Método ignorarCboMedico
	 * Indica se o cbo da tabela médico deve ser substituído pelo CBO padrão das configurações do convênio.
	 * @return Boolean 
	 */
	private boolean ignorarCboMedico() {
		// Parses the flag from the raw XML on every call, which means once per row during loading.
		boolean ignorarCbo = StringUtil.getBoolean(config.getValor(
				"con_faturaeletronica").toString(), BPA.TAGIGNORARCOBOSMEDICO);
		return ignorarCbo;
	}

	/**
	 * A sheet holds at most 20 lines, and each change of patient opens a new sheet. Starting from
	 * sheet 1, position 0: a line for the same patient gives 1/1, then 1/2, and so on up to 1/20;
	 * the next same-patient line gives 2/1. A different patient always moves to the next sheet at
	 * position 1.
	 */
	private void infoPaginaIndividualizado(String codPacAnterior, ResultSet rs,
			DadosLinha dadosLinha) throws SQLException {
		if (codPacAnterior.equalsIgnoreCase(rs.getString("pac_codigo"))) {
			if (seqFolhaIndividualizado < 20) {
				seqFolhaIndividualizado++;
			} else {
				this.folhaIndividualizado++;
				seqFolhaIndividualizado = 1;
			}
			dadosLinha.setFolha(folhaIndividualizado);
			dadosLinha.setSequencialFolha(seqFolhaIndividualizado);
		} else {
			this.folhaIndividualizado++;
			seqFolhaIndividualizado = 1;
			dadosLinha.setFolha(folhaIndividualizado);
			dadosLinha.setSequencialFolha(seqFolhaIndividualizado);
		}
	}

	/**
	 * Same numbering as infoPaginaIndividualizado but on the consolidated counters, so the two
	 * types count sheets independently.
	 */
	private void infoPaginaConsolidado(String codPacAnterior, ResultSet rs,
			DadosLinha dadosLinha) throws SQLException {
		if (codPacAnterior.equalsIgnoreCase(rs.getString("pac_codigo"))) {
			if (this.seqFolhaConsolidado < 20) {
				this.seqFolhaConsolidado++;
			} else {
				this.folhaConsolidado++;
				this.seqFolhaConsolidado = 1;
			}
			dadosLinha.setFolha(this.folhaConsolidado);
			dadosLinha.setSequencialFolha(this.seqFolhaConsolidado);
		} else {
			this.folhaConsolidado++;
			this.seqFolhaConsolidado = 1;
			dadosLinha.setFolha(this.folhaConsolidado);
			dadosLinha.setSequencialFolha(this.seqFolhaConsolidado);
		}
	}

	/**
	 * Looks up the service and classification for a procedure in ambbpa of the default filial.
	 * When removeCaracteresNaoNumericos leaves at least 2 characters, the last character is
	 * dropped before matching, so "12345" is looked up as "1234". A shorter code is matched
	 * without dropping anything.
	 */
	private ResultSet getInfoServico(String codigoProcedimento) {
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		String tmp = codigoProcedimento;

		if (!Funcoes.textoVazio(tmp)
				&& StringUtil.removeCaracteresNaoNumericos(tmp).trim().length() >= 2) {
			tmp = StringUtil.removeCaracteresNaoNumericos(tmp);
			tmp = tmp.substring(0, tmp.trim().length() - 1);
		}
		buf.append("SELECT abp_servico, abp_classificacao ");
		buf.append("FROM ambbpa ");
		buf.append("WHERE fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append(" AND abp_codigoamb = '")
				.append(StringUtil.removeCaracteresNaoNumericos(tmp))
				.append("'");

		// On a hit the ResultSet stays open on its row, and the caller must close its statement.
		// On a miss or an SQLException the statement is closed here and null is returned.
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next())
				return rs;
			else {
				Conexao.fecharStatement(st);
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Conexao.fecharStatement(st);
			return null;
		}
	}

	/**
	 * Método getSql - consulta com as informações que interessam para o método gerarArquivo
	 * 
	 * @param codigoFatura
	 * @return
	 */
	private StringBuilder getSql(int codigoFatura) {
		// Returns one row per group of requisition, patient, exam and procedure code. Because the
		// price table is left-joined and count ignores NULLs, an exam with no matching price row
		// still appears, with contagem 0.
		StringBuilder buf = new StringBuilder();

		buf.append("select ");
		// The methodology setting switches both the counted column and the price table. When it is
		// on, dtm_codamb from detalhetabelaprecometodologia, which is also matched on method, is
		// aliased to dtp_codamb so the reader uses a single column name.
		buf.append(ParametrosGerais.getPrecoMetodologia() ? "count(dtm_codamb)" : "count(dtp_codamb)");
		buf.append(" as contagem ");
		buf.append("      ,b.fil_codigo ");
		buf.append("      ,b.req_dtfatura ");
		buf.append("      ,b.req_codigo ");
		buf.append("      ,b.fil_codigo ");
		buf.append("      ,c.pac_nome ");
		buf.append("      ,c.pac_datanasc ");
		buf.append("      ,b.req_data ");
		buf.append("      ,b.med_crm ");
		buf.append("      ,exm.exa_descricao ");
		buf.append("      ,exm.exa_codigo ");
		buf.append("      ,c.pac_codigo ");
		buf.append("      ,c.pac_sexo ");
		buf.append("      ,c.pac_endereco ");
		buf.append("      ,c.ein_codigo ");
		buf.append("      ,c.nli_codigo ");
		buf.append("      ,c.pac_numeroendereco ");
		buf.append("      ,c.pac_fone ");
		buf.append("      ,ba.bai_descricao ");
		buf.append("      ,c.pac_cep ");
		buf.append("      ,b.req_matricula ");
		buf.append("      ,exr.exr_datadigita ");
		buf.append("      ,cid.cid_codigoibge ");
		buf.append("      ,fil.fil_cnes ");
		buf.append("      ,b.uns_codigo ");
		buf.append("      ,medi.med_cbo");
		buf.append("      ,medi.med_nome ");
		buf.append("      ,medi.med_uf");
		buf.append("      ,exr.exr_codautorizacao");
		buf.append("      ,exm.exa_tipobpa");
		buf.append("      ,reqC.c10_codigo");
		// Uses the requisition's card unless it is null or empty, and then the patient's card.
		buf.append("      ,COALESCE(NULLIF(b.req_cartaosus, ''), c.pac_cartaosus)   as req_cartaosus");
		buf.append("      ,uns.uns_sequencialequipe");
		buf.append("      ,uns.uns_areaequipe");
		buf.append("      ,c.pac_tipologradouroendereco");
		buf.append("      ,c.pac_complemento");
		buf.append("      ,c.pac_email");
		buf.append("      ,c.pac_cor");
		buf.append("      ,b.req_idade");
		buf.append(ParametrosGerais.getPrecoMetodologia() ? " ,n.dtm_codamb as dtp_codamb" : " ,n.dtp_codamb");
		buf.append("  from faturarequisicao a ");
		buf.append("  join faturaexamerequisicao e on a.fil_codigo = e.fil_codigo and a.fil_kodigo = e.fil_kodigo and a.fat_codigo = e.fat_codigo and a.req_codigo = e.req_codigo ");
		buf.append("  join requisicao b on a.fil_kodigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
		buf.append("  left join requisicaocid10 reqC ON reqC.req_codigo = b.req_codigo AND reqC.fil_codigo = b.fil_codigo");
		buf.append("  join medico medi  on medi.med_crm = b.med_crm and medi.fil_codigo = b.fil_codigo and medi.med_uf = b.med_uf and medi.med_conselho = b.med_conselho");
		buf.append("  join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo ");
		buf.append("  join fatura fat on a.fil_codigo = fat.fil_codigo and a.fat_codigo = fat.fat_codigo ");
		buf.append("  join exames exm on e.fil_kodigo = exm.fil_codigo and e.exa_codfilho = exm.exa_codigo ");
		buf.append("  join convenios con on b.fil_codigo = con.fil_codigo and b.con_codigo = con.con_codigo ");
		buf.append("  left join bairro ba on c.fil_codigo = ba.fil_codigo and c.bai_codigo = ba.bai_codigo ");
		buf.append("  join examerequisicao exr on b.fil_codigo = exr.fil_codigo and b.req_codigo = exr.req_codigo and e.exa_codigo = exr.exa_codigo and e.mco_codigo = exr.mco_codigo ");
		buf.append("  left join cidades cid on c.fil_codigo = cid.fil_codigo and c.cid_codigo = cid.cid_codigo ");
		buf.append("  left join filiais_postocoleta fil on b.fil_codigo = fil.fil_codigo ");
		buf.append("  left join unidadesaude uns on b.fil_codigo = uns.fil_codigo ");
		buf.append("                            and b.uns_codigo = uns.uns_codigo ");

		if (ParametrosGerais.getPrecoMetodologia())
			buf.append("  left join detalhetabelaprecometodologia n on e.fil_codigo = n.fil_codigo and e.exa_codfilho = n.exa_codigo and e.mco_codfilho = n.mco_codigo and con.tpe_codigo = n.tpe_codigo and exr.met_codigo = n.met_codigo ");
		else
			buf.append("  left join detalhetabelapreco n on e.fil_codigo = n.fil_codigo and e.exa_codfilho = n.exa_codigo and e.mco_codfilho = n.mco_codigo and con.tpe_codigo = n.tpe_codigo ");

		buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and a.fat_codigo = ").append(codigoFatura);
		buf.append("   and fat.fat_datacancelamento is null ");
		// Deleted requisitions and cancelled invoices are left out.
		buf.append("   and b.req_excluida = false ");
		buf.append(" group by b.fil_codigo ");
		buf.append("         ,b.req_dtfatura ");
		buf.append("         ,b.req_codigo ");
		buf.append("         ,b.fil_codigo ");
		buf.append("         ,c.pac_nome ");
		buf.append("         ,c.pac_datanasc ");
		buf.append("         ,b.req_data ");
		buf.append("         ,b.med_crm ");
		buf.append("         ,exm.exa_descricao ");
		buf.append(ParametrosGerais.getPrecoMetodologia() ? " ,n.dtm_codamb" : " ,n.dtp_codamb");
		buf.append("         ,c.pac_codigo ");
		buf.append("         ,c.pac_sexo ");
		buf.append("         ,c.pac_mae ");
		buf.append("         ,c.pac_endereco ");
		buf.append("         ,c.pac_numeroendereco ");
		buf.append("         ,c.pac_fone ");
		buf.append("         ,c.pac_cartaosus ");
		buf.append("         ,ba.bai_descricao ");
		buf.append("         ,c.pac_cep ");
		buf.append("         ,c.pac_cpf ");
		buf.append("         ,b.req_matricula ");
		buf.append("         ,exr.exr_datadigita ");
		buf.append("         ,cid.cid_codigoibge ");
		buf.append("         ,fil.fil_cnes ");
		buf.append("         ,b.uns_codigo ");
		buf.append("         ,medi.med_cbo");
		buf.append("         ,medi.med_nome");
		buf.append("         ,medi.med_uf");
		buf.append("         ,exr.exr_codautorizacao");
		buf.append("         ,reqC.c10_codigo");
		buf.append("         ,b.req_cartaosus");
		buf.append("         ,exm.exa_tipobpa");
		buf.append("         ,exm.exa_codigo ");
		buf.append("         ,uns.uns_sequencialequipe");
		buf.append("         ,uns.uns_areaequipe");
		buf.append("         ,c.pac_tipologradouroendereco");
		buf.append("         ,c.pac_complemento");
		buf.append("         ,c.pac_email");
		buf.append("         ,c.pac_cor");
		buf.append("         ,b.req_idade");
		buf.append("      \t ,c.ein_codigo ");
		buf.append("      \t ,c.nli_codigo ");
		// Ordering by filial, requisition and patient keeps each requisition's rows together. The
		// patient-change sheet numbering in getDadosRequisicao depends on that order.
		buf.append(" order by b.fil_codigo ");
		buf.append("         ,b.req_codigo");
		buf.append("         ,c.pac_codigo");
		return buf;
	}

	/**
	 * 
	 * @param st
	 * @param codigoFatura
	 * @param ordemFatura
	 * @return lista vazia; as requisições lidas não são convertidas
	 * @throws SQLException
	 * @throws XMLStringBuilderException
	 */
	@SuppressWarnings("unused")
	private ArrayList<DadosTiss> carregaRequisicoesFaturamento(Statement st,
			int codigoFatura, String ordemFatura) throws SQLException,
			XMLStringBuilderException {

		// Lists the invoice's non-deleted requisitions in the order chosen for the convenio.
		StringBuilder bui = new StringBuilder();
		bui.append("select a.req_codigo ");
		bui.append("      ,a.fil_kodigo ");
		// isRepasse is true when the requisition's repasse convenio equals the convenio of the
		// invoice row. A NULL comparison becomes false.
		bui.append("      ,COALESCE(c.con_codrepasse = a.con_codigo, false) as isRepasse ");
		// Name used for ordering: the holder's name when the convenio's con_titdep is 'T' and the
		// requisition has a non-blank holder, otherwise the patient's name.
		bui.append("      ,CASE WHEN con.con_titdep = 'T' THEN COALESCE(NULLIF(TRIM(c.req_titular), ''), pac.pac_nome) ELSE pac.pac_nome END as ordemPaciente ");
		bui.append("  from faturarequisicao a ");
		bui.append("  join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
		bui.append("  join requisicao c on a.fil_kodigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
		bui.append("  join paciente pac on c.fil_codigo = pac.fil_codigo and c.pac_codigo = pac.pac_codigo ");
		bui.append("  join convenios con on b.fil_codigo = con.fil_codigo and b.con_codigo = con.con_codigo ");
		bui.append("  join medico med on c.fil_codigo = med.fil_codigo and c.med_crm = med.med_crm and c.med_uf = med.med_uf and c.med_conselho = med.med_conselho ");
		bui.append(" where b.fil_codigo = ").append(Variaveis.filialPadrao);
		bui.append("   and b.fat_codigo = ").append(codigoFatura);
		bui.append("   and b.fat_datacancelamento is null ");
		bui.append("   and c.req_excluida = false ");
		bui.append(" order by  ");
		// A null order or "R" sorts by filial and requisition. Each other known letter puts its
		// own column first; for example "P" sorts by requisition date and then patient name.
		if (ordemFatura != null && !ordemFatura.equals("R")) {
			if (ordemFatura.equals("D")) {
				bui.append(" c.req_data, c.fil_codigo, c.req_codigo ");
			} else if (ordemFatura.equals("F")) {
				bui.append(" c.req_dtfatura, c.fil_codigo, a.req_codigo ");
			} else if (ordemFatura.equals("N")) {
				bui.append(" ordemPaciente, c.fil_codigo, a.req_codigo ");
			} else if (ordemFatura.equals("G")) {
				bui.append(" c.req_guia, c.fil_codigo, a.req_codigo ");
			} else if (ordemFatura.equals("M")) {
				bui.append(" c.req_matricula, c.fil_codigo, a.req_codigo ");
			} else if (ordemFatura.equals("E")) {
				bui.append(" med.med_nome, c.fil_codigo, a.req_codigo ");
			} else if (ordemFatura.equals("C")) {
				bui.append(" med.med_crm, c.fil_codigo, a.req_codigo ");
			} else if (ordemFatura.equals("X")) {
				bui.append(" c.req_data, c.fil_codigo, a.req_codigo ");
			} else if (ordemFatura.equals("T")) {
				bui.append(" c.des_codigo, c.fil_codigo, a.req_codigo ");
			} else if (ordemFatura.equals("P")) {
				bui.append(" c.req_data, pac.pac_nome, c.fil_codigo, a.req_codigo ");
			} else if (ordemFatura.equals("W")) {
				bui.append(" c.ent_codempresa, c.fil_codigo, c.req_codigo ");
			}
		} else {
			bui.append(" c.fil_codigo, a.req_codigo ");
		}
		// The convenio code is appended as the final sort key in every case.
		bui.append(" ,c.con_codigo ");

		ResultSet rs = Conexao.executeQuery(st, bui);

		ArrayList<Requisicao> requisicoes = new ArrayList<Requisicao>();
		while (rs.next()) {
			requisicoes.add(new Requisicao(rs.getInt("fil_kodigo"), rs
					.getInt("req_codigo"), rs.getBoolean("isRepasse")));
		}
		return new ArrayList<DadosTiss>();
	}

	@Override
	public String configurar(JFrame parent, String xml) {
		String retorno = xml;
		ConfigurarBPA conf = new ConfigurarBPA(parent,
				getListaDadosAdicionais());
		conf.setXML(xml);
		conf.setVisible(true);
		if (conf.ok()) {
			retorno = criaXML(conf);
			config = parseDadosXML(retorno);
			if (conf.getArrayServicosClassificacao().size() > 0)
				setListaDadosAdicionais(conf.getArrayServicosClassificacao()
						.toArray());
		}
		return retorno;
	}

	@Override
	public boolean solicitarDiretorioNoInicio() {
		return false;
	}

	@Override
	public String[] situacoesPermitidasExame(String xml) {
		return null;
	}

	@Override
	public boolean validarCasasDecimais() {
		return true;
	}

	@Override
	public String getCodificacaoArquivo() {
		return null;
	}

	/**
	 * Rebuilds the problem list of every requisition in the list. The list is cleared before the
	 * billing flag is checked, so requisitions not marked for billing end with no problems. Null
	 * entries are skipped, and a null or empty list or a null configuration does nothing.
	 */
	@Override
	public void verificaErrosFatura(
			ArrayList<DadosFaturamento> requisicoes,
			Registro configuracaoConvenio) {
		if (requisicoes != null && requisicoes.size() > 0
				&& configuracaoConvenio != null) {
			for (int k = 0; k < requisicoes.size(); k++) {
				DadosFaturamento requisicaoFaturada = requisicoes.get(k);

				if (requisicaoFaturada != null) {
					// limpa os problemas existentes, pois o usuário pode ter modificado
					// os dados e não será realizada nova consulta para validar as
					// pendências.
					requisicaoFaturada.clearProblemas();
					if (requisicaoFaturada.getFaturar()) {
						if (Funcoes.textoVazio(requisicaoFaturada
								.getEnderecoPaciente())) {
							requisicaoFaturada
									.addProblema(new DetalhamentoErroFaturamento(
											ErrosFaturamento.ENDERECO_PACIENTE,
											null, null));
						}
						if (Funcoes.textoVazio(requisicaoFaturada
								.getLogradouroPaciente())) {
							requisicaoFaturada
									.addProblema(new DetalhamentoErroFaturamento(
											ErrosFaturamento.LOGRADOURO, null, null));
						}
						if (Funcoes.textoVazio(requisicaoFaturada.getCepPaciente())) {
							requisicaoFaturada
									.addProblema(new DetalhamentoErroFaturamento(
											ErrosFaturamento.CEP, null, null));
						}
						if (Funcoes.textoVazio(requisicaoFaturada.getCidadePaciente())) {
							requisicaoFaturada
									.addProblema(new DetalhamentoErroFaturamento(
											ErrosFaturamento.CIDADE, null, null));
						}
						if (Funcoes
								.textoVazio(requisicaoFaturada.getBairroPaciente())) {
							requisicaoFaturada
									.addProblema(new DetalhamentoErroFaturamento(
											ErrosFaturamento.BAIRRO, null, null));
						}
						if (Funcoes.textoVazio(requisicaoFaturada
								.getNumeroEndereco())) {
							requisicaoFaturada
									.addProblema(new DetalhamentoErroFaturamento(
											ErrosFaturamento.NUMERO_ENDERECO, null,
											null));
						}
						if (Funcoes.textoVazio(requisicaoFaturada.getCodigoIbge())) {
							requisicaoFaturada
									.addProblema(new DetalhamentoErroFaturamento(
											ErrosFaturamento.CODIGO_IBGE, null, null));
						}

						if (Funcoes.textoVazio(requisicaoFaturada
								.getCodigoCnesExecutante())) {
							requisicaoFaturada
									.addProblema(new DetalhamentoErroFaturamento(
											ErrosFaturamento.CODIGO_CNES, null, null));
						}
						// The professional CNS is checked in the requisition's own billing XML,
						// not in the static config.
						if (Funcoes.textoVazio(StringUtil.getValor(
								requisicaoFaturada.getFaturaEletronica(),
								BPA.TAGCNSPROFISSIONAL))) {
							requisicaoFaturada
									.addProblema(new DetalhamentoErroFaturamento(
											ErrosFaturamento.CNS_PROFISSIONAL, null,
											null));
						}
						if (Funcoes.textoVazio(requisicaoFaturada.getXmlCbo())) {
							requisicaoFaturada
									.addProblema(new DetalhamentoErroFaturamento(
											ErrosFaturamento.CODIGO_CBO, null, null));
						}
						if(Funcoes.textoVazio(requisicaoFaturada.getNacionalidadePaciente())) {
							requisicaoFaturada
							.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.NACIONALIDADE_PACIENTE, null, null));
						}
						if(Funcoes.textoVazio(requisicaoFaturada.getRacaCorPaciente())) {
							requisicaoFaturada
							.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.RACA_COR_PACIENTE, null, null));
						}
						if(!Funcoes.textoVazio(requisicaoFaturada.getRacaCorPaciente()) && 
								(requisicaoFaturada.getRacaCorPaciente().equals("O")
										|| requisicaoFaturada.getRacaCorPaciente().equals("I"))) {
							requisicaoFaturada
							.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.RACA_COR_PACIENTE, null, null));
						}
						// Code M, which getDadosRequisicao maps to INDIGENA, also requires an
						// ethnicity.
						if(!Funcoes.textoVazio(requisicaoFaturada.getRacaCorPaciente()) && 
								requisicaoFaturada.getRacaCorPaciente().equals("M") 
								&& Funcoes.textoVazio(requisicaoFaturada.getEtniaPaciente())) {
							requisicaoFaturada
							.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.ETNIA_PACIENTE, null, null));
						}
					}
				}
			}
		}
	}

	@Override
	public ArrayList<GuiaVirtual.Campo> getCamposObrigatorios(String versao) {

		return null;
	}

	@Override
	public int[] getColunasObrigatoriasSolicitados() {
		// Five mandatory columns, indices 0 to 4, the same count as the values in each row that
		// preencheValoresTabelas adds.
		return new int[] { 0, 1, 2, 3, 4 };
	}

	@Override
	public int[] getColunasObrigatoriasExecutados() {
		return new int[] { 0, 1, 2, 3, 4 };
	}

	@Override
	public ArrayList<AbstractFaturamentoEletronico.ErroCampo> getCamposIncorretos(DadosFaturamento requisicao,
			String guia) {
		return null;
	}

	@Override
	public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasSolicitados(
			DadosFaturamento requisicao, String guia) {
		return null;
	}

	@Override
	public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasExecutados(
			DadosFaturamento requisicao, String guia) {
		return null;
	}

	@Override
	public Registro parseXMLConfiguracao(String xml) {
		if (xml != null && !Funcoes.textoVazio(xml)) {
			Registro reg = new Registro();
			reg.setValor("protocolo", BPA.getNomeProtocolo());
			reg.setValor("anoProducao", StringUtil.getValor(xml, "AnoProducao"));
			reg.setValor("mesProducao", StringUtil.getValor(xml, "MesProducao"));
			reg.setValor("nomeDestino", StringUtil.getValor(xml, "NomeDestino"));
			reg.setValor("cnpjResponsavel",
					StringUtil.getValor(xml, "CnpjResponsavel"));
			reg.setValor("nomeOrgaoOrigem",
					StringUtil.getValor(xml, "NomeOrgaoOrigem"));
			reg.setValor("siglaOrgaoOrigem",
					StringUtil.getValor(xml, "SiglaOrgaoOrigem"));
			reg.setValor("cnsProfissional",
					StringUtil.getValor(xml, "CnsProfissional"));
			reg.setValor("CBOPadrao", StringUtil.getValor(xml, "CBOPadrao"));
			reg.setValor("CID10Padrao", StringUtil.getValor(xml, "CID10Padrao"));
			reg.setValor("caraterAtendimento",
					StringUtil.getValor(xml, "CaraterAtendimento"));
			reg.setValor("orgaoDestino", StringUtil.getValor(xml, "OrgaoDestino"));
			return reg;
		} else
			return null;
	}

	/**
	 * Writes edited requisition data back to the database. The patient's address, CNS, race and
	 * nationality, the city's IBGE code and the requisition's CNS are updated only when the filial
	 * and patient codes are positive. The BPA type of each exam is then saved when the filial is
	 * positive. Any exception rolls back, shows a message and returns false.
	 */
	@Override
	public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia,
			Registro configuracao) {
		// One builder is shared and reset with setLength(0) before each statement, so no earlier
		// SQL is carried into the next one.
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		ResultSet rs = null;

		try {

			if (temAtualizacao(requisicao)) {
				buf.setLength(0);
				buf.append(" update paciente set ");
				buf.append("     pac_endereco = ")
						.append(StringUtil.textoDBEscape(requisicao
								.getEnderecoPaciente()));
				buf.append("    ,pac_tipologradouroendereco = ")
						.append(StringUtil.textoDBEscape(requisicao
								.getLogradouroPaciente()));
				buf.append("    ,pac_cep = ")
						.append(StringUtil.textoDBEscape(requisicao.getCepPaciente()));
				buf.append("    ,bai_codigo = ").append(
						StringUtil.textoDBEscape(requisicao.getBairroPaciente()));
				buf.append("    ,cid_codigo = ")
						.append(StringUtil.textoDBEscape(requisicao
								.getCidadePaciente()));
				buf.append("    ,pac_cartaosus = ")
						.append(StringUtil.textoDBEscape(requisicao.getCnsPaciente()));
				buf.append("    ,pac_numeroendereco = ").append(
						StringUtil.textoDBEscape(requisicao.getNumeroEndereco()));
				buf.append("    ,pac_complemento = ")
						.append(StringUtil.textoDBEscape(requisicao.getComplementoEndereco()));
				buf.append("    ,nli_codigo = ").
						append(StringUtil.textoDBEscape(requisicao.getNacionalidadePaciente()));
				buf.append("    ,pac_cor = ").
						append(StringUtil.textoDBEscape(requisicao.getRacaCorPaciente()));
				// Ethnicity is written only when it is filled, so an empty value keeps the one
				// already stored.
				if (!Funcoes.textoVazio(requisicao.getEtniaPaciente()))
					buf.append("    ,ein_codigo = ").
							append(StringUtil.textoDBEscape(requisicao.getEtniaPaciente()));
				buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
				buf.append("    and pac_codigo = ")
						.append(requisicao.getCodigoPaciente());

				Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()),
						st, buf.toString());
			}
			// Updates the shared cidades row, so the new IBGE code applies to every patient of
			// that city in the filial.
			if (temAtualizacao(requisicao)) {
				buf.setLength(0);
				buf.append(" update cidades ");
				buf.append("    set cid_codigoibge = ")
						.append(StringUtil.textoDBEscape(requisicao.getCodigoIbge()));
				buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
				buf.append("    and cid_codigo = ")
						.append(StringUtil.textoDBEscape(requisicao.getCidadePaciente()));
				Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()),
						st, buf.toString());
			}
			if (temAtualizacao(requisicao)) {
				buf.setLength(0);
				buf.append(" update requisicao set ");
				buf.append(" req_cartaosus = ")
						.append(StringUtil.textoDBEscape(requisicao.getCnsPaciente()));
				buf.append("  where fil_codigo = ").append(requisicao.getCodigoFilial());
				buf.append("    and req_codigo = ").append(requisicao.getRequisicao());

				Conexao.executeUpdate(String.valueOf(requisicao.getCodigoFilial()),
						st, buf.toString());
			}
			// atualiza o tipoBPA de cada exame
			if (requisicao.getCodigoFilial() > 0) {
				for (int i = 0; i < requisicao.getExamesCount(); i++) {
					DadosExameFaturamento exame = requisicao.getExame(i);
					buf.setLength(0);
					String codigo = exame.getCodigoExame();
					SalvaDados salvar = new SalvaDados("exames", SalvaDados.UPDATE);
					// SalvaDados does not add quotes here, so each value is stored exactly as
					// textoDBEscape returns it.
					salvar.setAdicionarAspasSimplesString(false);
					salvar.adicionaCampo("fil_codigo", 2, false, true,
							Variaveis.filialPadrao);
					salvar.adicionaCampo("exa_codigo", 2, false, true,
							StringUtil.textoDBEscape(codigo));
					salvar.adicionaCampo("exa_tipobpa", 0, false, false,
							StringUtil.textoDBEscape(exame.getTipoBPA()));
					// gravaAutoCopia receives the getCopiaExame setting, and arquivaSQL runs after
					// each exam.
					DBUtil.gravaAutoCopia(st, salvar, "fil_codigo",
							ParametrosGerais.getCopiaExame());
					Conexao.arquivaSQL();
				}
			}
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível atualizar dados. " + e.getMessage(),
					e.getStackTrace());
			return false;
		} finally {
			if (st != null)
				Conexao.fecharStatement(st);
		}
		return true;
	}

	/**
	 * Guard for the three row updates: both the filial and the patient code must be positive.
	 */
	private boolean temAtualizacao(DadosFaturamento requisicao) {
		return requisicao.getCodigoFilial() > 0
				&& requisicao.getCodigoPaciente() > 0;
	}

	/**
	 * Copies the requisition's data and its convenio values into the static fields of
	 * JanelaConfiguracaoFaturamentoBPA. The convenio values come from the requisition's own
	 * billing XML rather than from config.
	 */
	@Override
	public void preencheValoresCampos(DadosFaturamento requisicao,
			Registro configuracaoEletronico, String guia) {
		JanelaConfiguracaoFaturamentoBPA.codigoConvenio.setValor(Integer
				.toString(requisicao.getCodigoConvenio()));
		JanelaConfiguracaoFaturamentoBPA.descricaoConvenio.setValor(requisicao
				.getRazaoConvenioPrincipal());
		JanelaConfiguracaoFaturamentoBPA.codigoCNES.setValor(requisicao
				.getCodigoCnesExecutante());

		JanelaConfiguracaoFaturamentoBPA.cnpjResponsavel.setValor(StringUtil
				.getValor(requisicao.getFaturaEletronica(),
						BPA.TAGCNPJRESPONSAVEL));
		JanelaConfiguracaoFaturamentoBPA.nomdeDestino.setValor(StringUtil
				.getValor(requisicao.getFaturaEletronica(), BPA.TAGNOMEDESTINO));
		JanelaConfiguracaoFaturamentoBPA.caraterAtendimento
				.setValor(StringUtil.getValor(requisicao.getFaturaEletronica(),
						BPA.TAGCARATERATENDIMENTO));
		JanelaConfiguracaoFaturamentoBPA.cnsProfissional.setValor(StringUtil
				.getValor(requisicao.getFaturaEletronica(),
						BPA.TAGCNSPROFISSIONAL));
		JanelaConfiguracaoFaturamentoBPA.codigoCid10Convenio
				.setValor(StringUtil.getValor(requisicao.getFaturaEletronica(),
						BPA.TAGCID10PADRAO));
		JanelaConfiguracaoFaturamentoBPA.nomeOrgaoOrigem
				.setValor(StringUtil.getValor(requisicao.getFaturaEletronica(),
						BPA.TAGNOMEORGAOORIGEM));
		JanelaConfiguracaoFaturamentoBPA.siglaOrgaoOrigem
				.setValor(StringUtil.getValor(requisicao.getFaturaEletronica(),
						BPA.TAGSIGLAORGAOORIGEM));
		JanelaConfiguracaoFaturamentoBPA.orgaoDestino
				.setValor(StringUtil.getValor(requisicao.getFaturaEletronica(),
						BPA.TAGORGAODESTINO));
		JanelaConfiguracaoFaturamentoBPA.cboExecutante
				.setValor(StringUtil.getValor(requisicao.getFaturaEletronica(),
						BPA.TAGCBOPADRAO));
		JanelaConfiguracaoFaturamentoBPA.codigoRequisicao.setValor(Integer
				.toString(requisicao.getRequisicao()));
		JanelaConfiguracaoFaturamentoBPA.nomePaciente.setValor(requisicao
				.getNomePaciente());
		JanelaConfiguracaoFaturamentoBPA.nomeMedico.setValor(requisicao
				.getNomeMedico());
		// The doctor's CBO is the codigo element of the requisition's CBO XML.
		JanelaConfiguracaoFaturamentoBPA.cboMedico.setValor(StringUtil
				.getValor(requisicao.getXmlCbo(), "codigo"));
		// Race, ethnicity and nationality also decide which of their fields stay editable.
		preencherRacaCorPaciente(requisicao);
		preencherEtniaPaciente(requisicao);
		preencherNacionalidadePaciente(requisicao);
		JanelaConfiguracaoFaturamentoBPA.lograudouroPaciente
				.setValor(Tipos.tipoLogradouroDescricao(requisicao
						.getLogradouroPaciente()));
		JanelaConfiguracaoFaturamentoBPA.lograudouroPaciente
				.setValor(Tipos.tipoLogradouroDescricao(requisicao
						.getLogradouroPaciente()));
		JanelaConfiguracaoFaturamentoBPA.enderecoPaciente
				.setValor(requisicao.getEnderecoPaciente());
		JanelaConfiguracaoFaturamentoBPA.numeroEndereco.setValor(requisicao
				.getNumeroEndereco());
		JanelaConfiguracaoFaturamentoBPA.complementoEndereco
				.setValor(requisicao.getComplementoEndereco());

		JanelaConfiguracaoFaturamentoBPA.bairroEnderecoDescricao
				.setValor(requisicao.getBairroPacienteDescricao());
		JanelaConfiguracaoFaturamentoBPA.bairroEndereco.setValor(requisicao
				.getBairroPaciente());
		JanelaConfiguracaoFaturamentoBPA.cidadeEndereco.setValor(requisicao
				.getCidadePaciente());
		JanelaConfiguracaoFaturamentoBPA.cidadeEnderecoDesc.setValor(requisicao
				.getCidadePacienteNome());
		JanelaConfiguracaoFaturamentoBPA.codigoIbge.setValor(requisicao
				.getCodigoIbge());
		JanelaConfiguracaoFaturamentoBPA.cepEndereco.setValor(requisicao
				.getCepPaciente());
		JanelaConfiguracaoFaturamentoBPA.codigoCnsPasciente
				.setValor(requisicao.getCnsPaciente());
	}
	
	/**
	 * Shows the recorded race/colour, or NAO_INFORMADO when none is recorded. The field is
	 * editable only for OUTRO or NAO_INFORMADO, so any other recorded value is locked.
	 */
	private void preencherRacaCorPaciente(DadosFaturamento requisicao){
		RacaCorPaciente rcp = RacaCorPaciente.NAO_INFORMADO;
		String codRacaCor = requisicao.getRacaCorPaciente();
		if(!Funcoes.textoVazio(codRacaCor))
			rcp = RacaCorPaciente.getRacaCorPorCodigo(codRacaCor);
		boolean racaCorNaoInformada = rcp.equals(RacaCorPaciente.OUTRO) || rcp.equals(RacaCorPaciente.NAO_INFORMADO);

		// Habilita racaCor caso não esteja preenchido. Do contrário, ignore-o.
		JanelaConfiguracaoFaturamentoBPA.racaCorPaciente
				.setValor(rcp.toString());
		JanelaConfiguracaoFaturamentoBPA.racaCorPaciente
				.setEnabled(racaCorNaoInformada);
	}

	/**
	 * Disables the ethnicity description only for an indigenous patient whose ethnicity code and
	 * description are both filled. It never re-enables the field, so otherwise the field keeps
	 * whatever enabled state the window gave it.
	 */
	private void preencherEtniaPaciente(DadosFaturamento requisicao) {
		String codEtnia = requisicao.getEtniaPaciente();
		String descricaoEtnia = requisicao.getEtniaDescricao();
		String codRacaCor = requisicao.getRacaCorPaciente();
		RacaCorPaciente rcp = RacaCorPaciente.NAO_INFORMADO;
		
		if(!Funcoes.textoVazio(codRacaCor))
			rcp = RacaCorPaciente.getRacaCorPorCodigo(codRacaCor);
		
		JanelaConfiguracaoFaturamentoBPA.etniaPaciente
				.setValor(codEtnia);
		JanelaConfiguracaoFaturamentoBPA.etniaPacienteDesc
				.setValor(descricaoEtnia);
		if (rcp.equals(RacaCorPaciente.INDIGENA) &&
				!Funcoes.textoVazio(codEtnia) &&
				!Funcoes.textoVazio(descricaoEtnia)) {
			
			JanelaConfiguracaoFaturamentoBPA.etniaPacienteDesc.setEnabled(false);
		}
	}
	
	/**
	 * Each nationality field is editable only while its own value is empty.
	 */
	private void preencherNacionalidadePaciente(DadosFaturamento requisicao) {
		String nacionalidade = requisicao.getNacionalidadePaciente();
		String descricaoNacionalidade = requisicao.getNacionalidadeDescricao();
		
		JanelaConfiguracaoFaturamentoBPA.nacionalidadePaciente.setValor(nacionalidade);
		JanelaConfiguracaoFaturamentoBPA.nacionalidadePacienteDesc.setValor(descricaoNacionalidade);
		JanelaConfiguracaoFaturamentoBPA.nacionalidadePaciente.setEnabled(Funcoes.textoVazio(nacionalidade));
		JanelaConfiguracaoFaturamentoBPA.nacionalidadePacienteDesc.setEnabled(Funcoes.textoVazio(descricaoNacionalidade));
	}

	@Override
	public void preencheValoresTabelas(DadosFaturamento requisicao, String guia) {
		// With AMB grouping, exams sharing an AMB code are gathered (date, table type, names, count,
		// total, exams) and enter the table together, one exam per row, as each row keeps the exam
		// that the window hands back to the requisition.
		if (requisicao != null) {
			// Clears the rows of the previous requisition first, because the table is static.
			JanelaConfiguracaoFaturamentoBPA.procedimentos.clear();
			boolean isAgruparAmb = requisicao.getAgruparAmb();
			LinkedHashMap<String, Object> listaExames = new LinkedHashMap<>();
			for (int i = 0; i < requisicao.getExamesCount(); i++) {
				DadosExameFaturamento exame = requisicao.getExame(i);
				// Grouped exams are only collected here and added to the table after the loop.
				// Rows therefore come out by AMB code in first-seen order: exams A (code X), B
				// (code Y) and C (code X) give rows A, C, B.
				if (isAgruparAmb) {
					Object obj = null;
					if ((obj = listaExames.get(exame.getCodigoAMB())) != null) {
						if (obj instanceof Object[]) {
							Object[] linha = (Object[]) obj;

							if (linha != null) {
								linha[2] = linha[2] + ", "
										+ exame.getNomeExame();
								// For each further exam in a group, the name is appended after ",
								// ", the count goes up by one, the value is added and the exam is
								// appended to the array at index 5.
								linha[3] = Integer.parseInt(linha[3].toString()) + 1;
								linha[4] = (Double) linha[4]
										+ exame.getValorTotalExame().doubleValue();
								linha[5] = ArraysUtil.concatenar(
										(DadosExameFaturamento[]) linha[5],
										new DadosExameFaturamento[] { exame });
							}
						}
					} else {
						listaExames.put(exame.getCodigoAMB(), new Object[] {
								exame.getDataExame(),
								requisicao.getTipoTabela(),
								exame.getNomeExame(), 1,
								exame.getValorTotalExame().doubleValue(),
								new DadosExameFaturamento[] { exame } });
					}
				} else {

					String exameTipoBPA = Funcoes.textoVazio(exame.getTipoBPA()) ? "I" : exame.getTipoBPA();
					boolean exameBPAIndividualizado = exameTipoBPA.equalsIgnoreCase("I");
					boolean exameBPAConsolidado = exameTipoBPA.equalsIgnoreCase("C");
					JanelaConfiguracaoFaturamentoBPA.procedimentos.addLinha(new Object[] { exame.getCodigoAMB(), exame.getNomeExame(), exameBPAIndividualizado, exameBPAConsolidado, exame });
				}
			}
			// Each exam of each group becomes its own row and carries the exam object at index 4.
			for (Object linha : listaExames.values()) {
				for (DadosExameFaturamento exame : (DadosExameFaturamento[]) ((Object[]) linha)[5]) {
					String exameTipoBPA = Funcoes.textoVazio(exame.getTipoBPA()) ? "I" : exame.getTipoBPA();
					JanelaConfiguracaoFaturamentoBPA.procedimentos.addLinha(new Object[] { exame.getCodigoAMB(), exame.getNomeExame(), exameTipoBPA.equalsIgnoreCase("I"), exameTipoBPA.equalsIgnoreCase("C"), exame });
				}
			}
		}
	}

	/**
	 * Reads the window fields back into the requisition, using "" for empty fields and null for an
	 * empty bairro code. An exception is shown as a warning; fields set before it keep their new
	 * values.
	 */
	@Override
	public void getValoresPreenchidos(DadosFaturamento requisicao,
			ArrayList<DadosExameFaturamento> exames,
			Registro configuracaoEletronico) {

		try {
			Object logradouroPaciente = JanelaConfiguracaoFaturamentoBPA.lograudouroPaciente.getValor();
			if (logradouroPaciente != null) {
				requisicao.setLogradouroPaciente(Tipos
						.tipoLogradouro(logradouroPaciente.toString()));
			} else {
				requisicao.setLogradouroPaciente("");
			}

			Object enderecoPaciente = JanelaConfiguracaoFaturamentoBPA.enderecoPaciente.getValor();
			if (enderecoPaciente != null) {
				requisicao.setEnderecoPaciente(enderecoPaciente.toString());
			} else {
				requisicao.setEnderecoPaciente("");
			}

			Object cidadeEndereco = JanelaConfiguracaoFaturamentoBPA.cidadeEndereco.getValor();
			if (cidadeEndereco != null) {
				// pega o código, pois o usuário pode ter modificado o nome
				requisicao.setCidadePaciente(cidadeEndereco.toString());
				requisicao.setCidadePacienteNome(JanelaConfiguracaoFaturamentoBPA
						.cidadeEnderecoDesc.getValor().toString());
			} else {
				requisicao.setCidadePaciente("");
				requisicao.setCidadePacienteNome("");
			}

			Object bairroEndereco = JanelaConfiguracaoFaturamentoBPA.bairroEndereco.getValor();
			if (bairroEndereco != null) {
				// pega o código, pois o usuário pode ter modificado o nome
				requisicao.setBairroPaciente(bairroEndereco.toString());
				requisicao.setBairroPacienteDescricao("");
			} else {
				requisicao.setBairroPaciente(null);
				requisicao.setBairroPacienteDescricao("");
			}

			Object numeroEndereco = JanelaConfiguracaoFaturamentoBPA.numeroEndereco
					.getValor();
			if (numeroEndereco != null) {
				requisicao.setNumeroEndereco(numeroEndereco.toString());
			} else {
				requisicao.setNumeroEndereco("");
			}

			Object cepEndereco = JanelaConfiguracaoFaturamentoBPA.cepEndereco
					.getValor();
			if (cepEndereco != null) {
				requisicao.setCepPaciente(cepEndereco.toString());
			} else {
				requisicao.setCepPaciente("");
			}

			Object codigoIbge = JanelaConfiguracaoFaturamentoBPA.codigoIbge
					.getValor();
			if (codigoIbge != null) {
				requisicao.setCodigoIbge(codigoIbge.toString());
			} else {
				requisicao.setCodigoIbge("");
			}

			Object codigoCnsDoPaciente = JanelaConfiguracaoFaturamentoBPA.codigoCnsPasciente
					.getValor();
			if (codigoCnsDoPaciente != null) {
				requisicao.setCnsPaciente(codigoCnsDoPaciente.toString());
			} else {
				requisicao.setCnsPaciente("");
			}

			Object complementoEndPaciente = JanelaConfiguracaoFaturamentoBPA.complementoEndereco
					.getValor();
			if (complementoEndPaciente != null) {
				requisicao.setComplementoEndereco(complementoEndPaciente.toString());
			} else {
				requisicao.setComplementoEndereco("");
			}		
			
			// The race field holds a RacaCorPaciente. An empty field stores the code of
			// NAO_INFORMADO.
			RacaCorPaciente racaCorPaciente = (RacaCorPaciente) JanelaConfiguracaoFaturamentoBPA.racaCorPaciente.getValor();
			requisicao.setRacaCorPaciente(racaCorPaciente != null ? racaCorPaciente.getCodigo() :
				RacaCorPaciente.NAO_INFORMADO.getCodigo());
			
			Object etniaPaciente = JanelaConfiguracaoFaturamentoBPA.etniaPaciente.getValor();
			if (etniaPaciente != null) {
				requisicao.setEtniaPaciente(etniaPaciente.toString());
				requisicao.setEtniaDescricao(JanelaConfiguracaoFaturamentoBPA
						.etniaPacienteDesc.getValor().toString());
			} else {
				requisicao.setEtniaPaciente("");
				requisicao.setEtniaDescricao("");
			}
			
			Object nacionalidadePaciente = JanelaConfiguracaoFaturamentoBPA.nacionalidadePaciente.getValor();
			if (nacionalidadePaciente != null) {
				requisicao.setNacionalidadePaciente(nacionalidadePaciente.toString());
				requisicao.setNacionalidadeDescricao(JanelaConfiguracaoFaturamentoBPA
						.nacionalidadePacienteDesc.getValor().toString());
			} else {
				requisicao.setNacionalidadePaciente("");
				requisicao.setNacionalidadeDescricao("");
			}

			// The exams edited in the table replace the requisition's list last, so an exception
			// earlier leaves the old exams in place.
			requisicao.setExames(exames);
		} catch (Exception e) {
			Funcoes.mensagem(Laboratorio.getInstancia(), e.getMessage(),
					Funcoes.MENSAGEM_AVISO);
		}		
	}

	/**
	 * Copies the edited address, IBGE code, CEP and CNS to every other requisition of the same
	 * patient, matching on the patient code of requisicao. The modified object itself is skipped
	 * by identity. Race, ethnicity and nationality are not copied. Any null argument makes the
	 * call do nothing.
	 */
	@Override
	public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes,
			DadosFaturamento requisicao, DadosFaturamento requisicaoModificada,
			Registro configuracaoEletronico,
			Registro configuracaoEletronicoModificada) {

		if (requisicoes == null || requisicao == null
				|| requisicaoModificada == null
				|| configuracaoEletronico == null
				|| configuracaoEletronicoModificada == null) {
			return;
		}

		for (int i = 0; i < requisicoes.size(); i++) {
			DadosFaturamento requisicaoAux = requisicoes.get(i);

			if (requisicaoAux != requisicaoModificada
					&& requisicao.getCodigoPaciente() == requisicaoAux.getCodigoPaciente()) {
				requisicaoAux.setLogradouroPaciente(requisicaoModificada.getLogradouroPaciente());
				requisicaoAux.setEnderecoPaciente(requisicaoModificada.getEnderecoPaciente());
				requisicaoAux.setNumeroEndereco(requisicaoModificada.getNumeroEndereco());
				requisicaoAux.setBairroPaciente(requisicaoModificada.getBairroPaciente());
				requisicaoAux.setCidadePaciente(requisicaoModificada.getCidadePaciente());
				requisicaoAux.setComplementoEndereco(requisicaoModificada.getComplementoEndereco());
				requisicaoAux.setCodigoIbge(requisicaoModificada.getCodigoIbge());
				requisicaoAux.setCepPaciente(requisicaoModificada.getCepPaciente());
				requisicaoAux.setCnsPaciente(requisicaoModificada.getCnsPaciente());
			}
		}
	}

	// erros de validação dos dados da fatura BPA
	private static enum ErrosFaturamento implements AbstractErroFaturamento {
		/**
		 * getCamposIncorretosBPA compares these codes, 1 to 14, to choose the window field to
		 * mark. toString returns the description.
		 */
		ENDERECO_PACIENTE(1, "Endereço do paciente não informado."),
		LOGRADOURO(2, "Logradouro do paciente não informado."),
		NUMERO_ENDERECO(3, "Número do endereço do paciente não informado."),
		BAIRRO(4, "Bairro do paciente não informado."),
		CEP(5, "CEP do paciente não informado."),
		CIDADE(6, "Cidade do paciente não informada."),
		CODIGO_IBGE(7, "Código IBGE da Cidade/Município não informado."),
		CNS_PROFISSIONAL(8, "CNS Profissional não informado na configuração BPA."),
		CNS_PACIENTE(9, "CNS do paciente não informado"),
		CODIGO_CNES(10, "CNES não informado na Filial."),
		CODIGO_CBO(11, "CBO do profissional não informado."),
		RACA_COR_PACIENTE(12, "Raça/cor do paciente não informado"),
		ETNIA_PACIENTE(13, "Etnia do paciente indígena não informada"),
		NACIONALIDADE_PACIENTE(14, "Nacionalidade do paciente não informada");

		private int codigoErro = 0;
		private String descricao = null;

		ErrosFaturamento(Integer codigoErro, String descricao) {
			this.codigoErro = codigoErro;
			this.descricao = descricao;
		}

		@Override
		public String toString() {
			return descricao;
		}

		@Override
		public int getCodigoErro() {
			return codigoErro;
		}
	}

	/**
	 * Same mapping as parseXMLConfiguracao plus consideraCBOExecutante. configurar stores the
	 * result as the static config.
	 */
	private Registro parseDadosXML(String xml) {
		if (xml != null && !Funcoes.textoVazio(xml)) {
			Registro reg = new Registro();
			reg.setValor("protocolo", BPA.getNomeProtocolo());
			reg.setValor("anoProducao", StringUtil.getValor(xml, "AnoProducao"));
			reg.setValor("mesProducao", StringUtil.getValor(xml, "MesProducao"));
			reg.setValor("nomeDestino", StringUtil.getValor(xml, "NomeDestino"));
			reg.setValor("cnpjResponsavel", StringUtil.getValor(xml, "CnpjResponsavel"));
			reg.setValor("nomeOrgaoOrigem",	StringUtil.getValor(xml, "NomeOrgaoOrigem"));
			reg.setValor("siglaOrgaoOrigem", StringUtil.getValor(xml, "SiglaOrgaoOrigem"));
			reg.setValor("cnsProfissional", StringUtil.getValor(xml, "CnsProfissional"));
			reg.setValor("CBOPadrao", StringUtil.getValor(xml, "CBOPadrao"));
			reg.setValor("CID10Padrao", StringUtil.getValor(xml, "CID10Padrao"));
			reg.setValor("caraterAtendimento", StringUtil.getValor(xml, "CaraterAtendimento"));
			reg.setValor("orgaoDestino", StringUtil.getValor(xml, "OrgaoDestino"));
			reg.setValor("consideraCBOExecutante", StringUtil.getValor(xml, "ConsideraCBOExecutante"));
			return reg;
		} else
			return null;
	}

	/**
	 * Writes the dialog's values as the XML that is read back through the TAG constants.
	 * CaraterAtendimento is stored as the combo's selected index. OrgaoDestino is stored as the
	 * selected item's text, which gerarArquivo compares with OrgaoDestino.ESTADUAL. The CBO flag
	 * goes through Funcoes.booleanToString. A null dialog returns "".
	 */
	private String criaXML(ConfigurarBPA r) {
		int seq = 0;
		if (r == null)
			return "";
		StringBuilder buf = new StringBuilder(
				"<faturamentoEletronico>");
		buf.append("<protocolo>").append(BPA.getNomeProtocolo()).append("</protocolo>");
		buf.append("<NomeDestino>").append(r.getTextNomeDestino()).append("</NomeDestino>");
		buf.append("<NomeOrgaoOrigem>").append(r.getTextNomeOrgaoOrigem()).append("</NomeOrgaoOrigem>");
		buf.append("<SiglaOrgaoOrigem>").append(r.getTextSiglaOrgaoOrigem()).append("</SiglaOrgaoOrigem>");
		buf.append("<CnpjResponsavel>").append(r.getTextCNPJResponsavel()).append("</CnpjResponsavel>");
		buf.append("<AnoProducao>").append(r.getTextAnoProducao()).append("</AnoProducao>");
		buf.append("<MesProducao>").append(r.getTextMesProducao()).append("</MesProducao>");
		buf.append("<CnsProfissional>").append(r.getTextCnsProfissional()).append("</CnsProfissional>");
		buf.append("<CBOPadrao>").append(r.getTextCBOPadrao()).append("</CBOPadrao>");
		buf.append("<CID10Padrao>").append(r.getTextCID10Padrao()).append("</CID10Padrao>");
		buf.append("<CaraterAtendimento>").append(r.getComboCaraterAtendimento().getSelectedIndex()).append("</CaraterAtendimento>");
		buf.append("<OrgaoDestino>").append(r.getComboOrgaoDestino().getSelectedItem()).append("</OrgaoDestino>");
		buf.append("<ConsideraCBOExecutante>").append(Funcoes.booleanToString(r.getCheckIgnorarCBOSMedico().isSelected())).append("</ConsideraCBOExecutante>");
		buf.append("</faturamentoEletronico>");

		return buf.toString();
	}

	@Override
	public Object[] getListaDadosAdicionais() {
		return listaServicosClassificacao;
	}

	@Override
	public void setListaDadosAdicionais(Object[] listaDadosAdicionais) {
		this.listaServicosClassificacao = listaDadosAdicionais;
	}

	/**
	 * Turns each recorded problem into the window field to mark, chosen by error code. A code with
	 * no branch adds nothing, and an empty result is returned as null rather than as an empty
	 * list.
	 */
	@Override
	public ArrayList<AbstractFaturamentoEletronico.ErroCampoBPA> getCamposIncorretosBPA(
			DadosFaturamento requisicao, String guia) {
		ArrayList<AbstractFaturamentoEletronico.ErroCampoBPA> lista = new ArrayList<>();
		
		for (int i = 0; i < requisicao.getListaProblemas().size(); i++) {
			DetalhamentoErroFaturamento erro = requisicao.getListaProblemas().get(i);

			int codigoErro = erro.getErro().getCodigoErro();
			if (codigoErro == ErrosFaturamento.ENDERECO_PACIENTE.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(JanelaConfiguracaoFaturamentoBPA.enderecoPaciente, erro));
			} else if (codigoErro == ErrosFaturamento.LOGRADOURO
					.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.lograudouroPaciente, erro));
			} else if (codigoErro == ErrosFaturamento.CIDADE.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.cidadeEnderecoDesc, erro));
			} else if (codigoErro == ErrosFaturamento.BAIRRO.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.bairroEnderecoDescricao, erro));
			} else if (codigoErro == ErrosFaturamento.CEP.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.cepEndereco, erro));
			} else if (codigoErro == ErrosFaturamento.NUMERO_ENDERECO.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.numeroEndereco, erro));
			} else if (codigoErro == ErrosFaturamento.CODIGO_IBGE.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.codigoIbge, erro));
			} else if (codigoErro == ErrosFaturamento.CODIGO_CNES.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.codigoCNES, erro));
			} else if (codigoErro == ErrosFaturamento.CODIGO_CBO.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.cboExecutante, erro));
			} else if (codigoErro == ErrosFaturamento.CNS_PROFISSIONAL.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.cnsProfissional, erro));
			} else if (codigoErro == ErrosFaturamento.RACA_COR_PACIENTE.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.racaCorPaciente, erro));
			} else if (codigoErro == ErrosFaturamento.ETNIA_PACIENTE.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.etniaPacienteDesc, erro));
			} else if (codigoErro == ErrosFaturamento.NACIONALIDADE_PACIENTE.getCodigoErro()) {
				lista.add(new AbstractFaturamentoEletronico.ErroCampoBPA(
						JanelaConfiguracaoFaturamentoBPA.nacionalidadePacienteDesc, erro));
			} 
		}
		return lista.size() > 0 ? lista : null;
	}

	/**
	 * Window fields that this protocol reports as mandatory for BPA.
	 */
	@Override
	public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA() {
		ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> campos = new ArrayList<>();
		campos.add(JanelaConfiguracaoFaturamentoBPA.enderecoPaciente);
		campos.add(JanelaConfiguracaoFaturamentoBPA.lograudouroPaciente);
		campos.add(JanelaConfiguracaoFaturamentoBPA.bairroEnderecoDescricao);
		campos.add(JanelaConfiguracaoFaturamentoBPA.cidadeEnderecoDesc);
		campos.add(JanelaConfiguracaoFaturamentoBPA.numeroEndereco);
		campos.add(JanelaConfiguracaoFaturamentoBPA.codigoIbge);
		campos.add(JanelaConfiguracaoFaturamentoBPA.codigoCnsPasciente);
		campos.add(JanelaConfiguracaoFaturamentoBPA.cepEndereco);
		campos.add(JanelaConfiguracaoFaturamentoBPA.bairroEnderecoDescricao);
		campos.add(JanelaConfiguracaoFaturamentoBPA.bairroEndereco);
		campos.add(JanelaConfiguracaoFaturamentoBPA.racaCorPaciente);
		campos.add(JanelaConfiguracaoFaturamentoBPA.etniaPaciente);
		campos.add(JanelaConfiguracaoFaturamentoBPA.etniaPacienteDesc);
		campos.add(JanelaConfiguracaoFaturamentoBPA.nacionalidadePaciente);
		campos.add(JanelaConfiguracaoFaturamentoBPA.nacionalidadePacienteDesc);

		return campos;
	}
}
