/*
 * Loads an external lab's exam catalogue from an XML file and writes each exam into the database
 * for one branch and lab code. importarExamesUnilab drives the flow: parseFile turns the XML into
 * a set of ExameUnilab objects through parseExameUnilab and its helpers for configurations, age
 * ranges, result lines and nested additional samples. inserirExamesUnilab then updates or inserts
 * each exam through one shared Statement while advancing an optional progress bar. Tag names are
 * matched case-insensitively throughout, and fields flagged with a cData attribute of sim are
 * rewritten in the DOM before they are read. Two query helpers read stored exams and a doctor's
 * abbreviation through PreparedStatements built on the connection from Conexao.getStatement.
 */
package evtevex.laboratorio.util.parsers.unilab;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import evtevex.util.xml.XMLUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServiceImportacaoUnilab

{

	public static final String FORMATO = "formato";

	public static final String FORMATACAO = "formatacao";

	public static final String CODIGO_LAYOUT = "codigo-layout";

	public static final String CABECALHO = "cabecalho";

	public static final String FORMATO_TEXTO = "formatotexto";

	public static final String VERSAO = "20060809";

	public static final String LISTA_EXAME_PROCEDIMENTOS = "ListaExameProcedimentos";

	public static final String LISTA_RESULTADOS_PROCEDIMENTOS = "ListaResultadoProcedimentos";

	// Nomes das Tags do XML de importação:
	public static final String TAG_REQUISICOES = "requisicoes";

	/**
	 * Root element name that parseFile requires, so any other root yields an empty set; getExames
	 * also uses it to pull the catalogue out of XML held as text.
	 */
	public static final String TAG_LISTA_EXAMES = "listaexames";

	/**
	 * Header children of the root (this one, emissor, datageracaoarquivo and vigenciaglobal) carry
	 * no exams and are skipped by parseFile.
	 */
	public static final String TAG_VERSAO = "versao";

	public static final String TAG_EMISSOR = "emissor";

	public static final String TAG_DATA_GERACAO_ARQUIVO = "datageracaoarquivo";

	public static final String TAG_VIGENCIA_GLOBAL = "vigenciaglobal";

	/**
	 * Container whose exame children become ExameUnilab objects; child elements with any other
	 * name inside it are ignored.
	 */
	public static final String TAG_EXAMES = "exames";

	public static final String TAG_EXAME = "exame";

	public static final String TAG_MNEMONICO = "mnemonico";

	public static final String TAG_NOME = "nome";

	public static final String TAG_SEXO = "sexo";

	public static final String TAG_METODO = "metodo";

	public static final String TAG_CODIGO_MTBI = "codigomtbi";

	public static final String TAG_NOME_MTBI = "nomemtbi";

	public static final String TAG_ALTERA_MTBI = "alteramtbi";

	public static final String TAG_VIGENCIA = "vigencia";

	public static final String TAG_PRAZO = "prazo";

	public static final String TAG_AGRUPAMENTO_AMOSTRA = "agrupamentoamostra";

	public static final String TAG_VOLUME_RECOMENDAVEL = "volumerecomendavel";

	public static final String TAG_CONSERVACAO = "conservacao";

	public static final String TAG_TEMPO_JEJUM = "tempodejejum";

	public static final String TAG_INSTRUCOES_PACIENTE = "instrucoespaciente";

	public static final String TAG_INSTRUCOES_SITE = "instrucoessite";

	public static final String TAG_INSTRUCOES_COLETA = "instrucoescoleta";

	public static final String TAG_INSTRUCOES_TRANSPORTE = "instrucoestransporte";

	public static final String TAG_POR_SEXO = "porsexo";

	public static final String TAG_POR_FAIXA_ETARIA = "porfaixaetaria";

	/**
	 * Exams nested under this tag are parsed by the same parseExameUnilab, so an additional sample
	 * can itself hold additional samples.
	 */
	public static final String TAG_AMOSTRA_ADICIONAL = "amostraadicional";

	public static final String TAG_CONFIGURACOES = "configuracoes";

	public static final String TAG_CONFIGURACAO = "configuracao";

	public static final String TAG_DESCRICAO = "descricao";

	public static final String TAG_SEXO_CONF = "sexoconf";

	public static final String TAG_FAIXA_ETARIA = "faixaetaria";

	public static final String TAG_DIAS_INICIO = "diasinicio";

	public static final String TAG_DIAS_FIM = "diasfim";

	public static final String TAG_BLOB = "blob";

	public static final String TAG_LINHAS_DE_RESULTADO = "linhasderesultado";

	public static final String TAG_LINHA_DE_RESULTADO = "linhaderesultado";

	public static final String TAG_RESULTADO = "resultado";

	public static final String TAG_RESULTADOS = "resultados";

	public static final String TAG_VARIAVEL = "variavel";

	public static final String TAG_IMPRESSO = "impresso";

	/**
	 * Also used by getUnidadeMedidaVariavel, upper-cased, as the suffix of a unit key.
	 */
	public static final String TAG_UNIDADE = "unidade";

	public static final String TAG_VALOR_DE_REFERENCIA = "valordereferencia";

	public static final String TAG_TIPO = "tipo";

	public static final String TAG_VALOR_RESULTADO = "valorresultado";

	public static final String TAG_OBRIGATORIO = "obrigatorio";

	public static final String TAG_LIMITES = "limites";

	public static final String TAG_INTEIROS = "inteiros";

	public static final String TAG_DECIMAIS = "decimais";

	public static final String TAG_SUPERIOR = "superior";

	public static final String TAG_INFERIOR = "inferior";

	public static final String TAG_MINIMO = "minimo";

	public static final String TAG_CODIGO_APOIADO = "codigoApoiado";

	public static final String TAG_CODIGO_APOIO = "codigoApoio";

	public static final String TAG_CODIGO = "codigo";

	public static final String EXAMES_EXCLUIDOS = "examesExcluidos";

	public static final String EXAMES_NAO_ENCONTRADOS = "naoEncontrados";

	public static final String TAG_CONVENIO = "convenio";

	public static final String TAG_POSTO_COLETA = "postoColeta";

	public static final String TAG_NUMERO_LOTE = "numerolote";

	public static final String TAG_LOTE_ENVIO = "loteenvio";

	public static final String TAG_DATA_GERACAO_LOTE = "datageracaolote";

	public static final String TAG_NOME_ARQUIVO = "nomearquivo";

	public static final String TAG_PEDIDOS = "pedidos";

	public static final String TAG_PEDIDO = "pedido";

	/**
	 * Same text as TAG_COD_PAC_LAB and TAG_CODIGO_MEDICO; matching is by element name only, so the
	 * enclosing element decides which code is meant.
	 */
	public static final String TAG_COD_PED_LAB = "codigo";

	public static final String TAG_LIVRE_APOIADO = "livreApoiado";

	public static final String TAG_PACIENTE = "paciente";

	public static final String TAG_COD_PAC_LAB = "codigo";

	public static final String TAG_IDADE = "idade";

	public static final String TAG_DATA_NASC = "dtnasc";

	public static final String TAG_HORA_COLETA = "HoraColeta";

	public static final String TAG_DATA_COLETA = "DataColeta";

	public static final String TAG_CONSERVANTE = "Conservante";

	public static final String TAG_DESC_MAT = "DescMat";

	public static final String TAG_COD_EXM_APOIO = "CodExmApoio";

	public static final String TAG_COD_EXM_LAB = "CodExmLab";

	public static final String TAG_ID_APOIADO = "idapoiado";

	public static final String TAG_DATA_LIBERACAO = "dataliberacao";

	public static final String TAG_NOME_MATERIAL_BIOLOGICO = "nomematerialbiologico";

	public static final String TAG_URGENTE = "urgente";

	public static final String TAG_DATA_HORA_COLETA = "datahoracoleta";

	public static final String TAG_NUMERO_AMOSTRA = "numeroamostra";

	public static final String TAG_LACTANTE = "lactante";

	public static final String TAG_HISTERECTOMIZADA = "histerectomizada";

	public static final String TAG_ALTURA = "altura";

	public static final String TAG_PESO = "peso";

	public static final String TAG_OBS_TECNICA = "obstecnica";

	public static final String TAG_OBSERVACAO = "observacao";

	public static final String TAG_CODIGO_MEDICO = "codigo";

	/**
	 * Equal to TAG_NOME, just as TAG_SEXO_MEDICO equals TAG_SEXO; a lookup by name alone cannot
	 * tell a doctor's field from an exam's.
	 */
	public static final String TAG_NOME_MEDICO = "nome";

	public static final String TAG_CONSELHO_MEDICO = "conselho";

	public static final String TAG_NUMERO_CONSELHO_MEDICO = "numeronoconselho";

	public static final String TAG_SEXO_MEDICO = "sexo";

	public static final String TAG_MEDICO = "medico";

	public static final String TAG_DUM = "dum";

	/**
	 * Instance constants, not static, so they are reached through an object; their values follow
	 * the lowercase column style of the SQL below, such as fil_codigo, exa_codigo and mco_codigo.
	 */
	public final String FIL_CODIGO = "fil_codigo";

	public final String REQ_CODIGO = "req_codigo";

	public final String REC_KODIGO = "rec_kodigo";

	public final String REQ_DATA = "req_data";

	public final String REQ_IDADE = "req_idade";

	public final String REQ_DUM = "req_dum";

	public final String REQ_PESO = "req_peso";

	public final String REQ_ALTURA = "req_altura";

	public final String REQ_OBSERVACAO = "req_obs";

	public final String PAC_CODIGO = "pac_codigo";

	public final String PAC_DATANASC = "pac_datanasc";

	public final String PAC_SEXO = "pac_sexo";

	public final String PAC_NOME = "pac_nome";

	public final String CODIGO_MATERIAL = "codigoMaterial";

	public final String CODIGO_EXAME = "codigoExame";

	public final String EXA_CODIGO = "exa_codigo";

	public final String EXA_DESCRICAO = "exa_descricao";

	public final String EXR_DATAMATERIAL = "exr_datamaterial";

	public final String MCO_CODIGO = "mco_codigo";

	public final String MED_CODIGO = "med_codigo";

	public final String MED_NOME = "med_nome";

	public final String MED_CRM = "med_crm";

	public final String MED_CONSELHO = "med_conselho";

	public final String MED_UF = "med_uf";

	/**
	 * Unlike its neighbours, this value carries no med_ prefix.
	 */
	public final String MED_SEXO = "sexo";

	/**
	 * Runs the whole import: parse, read stored rows, write each exam, then Conexao.arquivaSQL.
	 * Exceptions from reading the file, the query or the writes reach the caller. A file whose XML
	 * cannot be parsed yields an empty set after an error dialog, and then nothing is written.
	 */
	public Set<ExameUnilab> importarExamesUnilab(File file, int codigoLabExterno, JProgressBar progress, String filialPadrao) throws Exception

	{

		StringUtil.lerArquivoTexto(file.getPath());

		Set<ExameUnilab> exaNovos = parseFile(file);

		// Stored rows for this branch and lab are loaded before any write, so they reflect the
		// database as it was before this import.
		Set<ExameUnilab> exaVelhos = getExamesRelacionados(codigoLabExterno, filialPadrao);

		Statement st = Conexao.getStatement();

		// The bar is sized only when there is a Statement, at least one exam and a bar; with an
		// empty set it keeps its previous maximum and value.
		if (st != null && exaNovos.size() > 0 && progress != null)

		{

			progress.setMaximum(exaNovos.size());

			progress.setValue(0);

		}

		inserirExamesUnilab(filialPadrao, exaNovos, st, codigoLabExterno, progress);

		Conexao.arquivaSQL();

		// Afterwards exaVelhos holds the stored exams that the file no longer lists, compared by
		// ExameUnilab equality.
		exaVelhos.removeAll(exaNovos);

		return exaNovos;

	}

	/**
	 * Returns the parsed document or null. The return inside finally also discards any exception
	 * not caught above, so callers see only null on failure, after the error dialog shown against
	 * Laboratorio.getInstancia().
	 */
	private Document importarXML(File xml)

	{

		Document doc = null;

		try

		{

			doc = XMLUtil.analisarXML(xml);

		}

		catch (Exception e)

		{

			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());

		}

		finally

		{

			return doc;

		}

	}

	/**
	 * Files whose names do not end in xml (in any case), unparseable XML and documents with
	 * another root all give an empty set, never null. Example: a listaexames root holding versao,
	 * emissor and exames with two exame children yields two ExameUnilab objects, or one if
	 * ExameUnilab's equality treats them as the same.
	 */
	private Set<ExameUnilab> parseFile(File xml)

	{

		Set<ExameUnilab> mapExames = new HashSet<ExameUnilab>();

		if (xml.getName().toLowerCase().endsWith("xml"))

		{

			Document doc = importarXML(xml);

			if (doc != null)

			{

				Element raiz = doc.getDocumentElement();

				if (!raiz.getNodeName().equalsIgnoreCase(TAG_LISTA_EXAMES))

					return mapExames;

				if (raiz.getNodeName().equalsIgnoreCase(TAG_LISTA_EXAMES))

				{

					List<Element> filhos = XMLUtil.getElementosFilhos(raiz);

					for (Element e : filhos)

					{

						// Header elements are skipped here; any other unknown child also falls
						// through the exames test below and is ignored.
						if (e.getNodeName().equalsIgnoreCase(TAG_VERSAO) || //

								e.getNodeName().equalsIgnoreCase(TAG_EMISSOR) || //

								e.getNodeName().equalsIgnoreCase(TAG_DATA_GERACAO_ARQUIVO) || //

								e.getNodeName().equalsIgnoreCase(TAG_VIGENCIA_GLOBAL))

							continue;

						if (e.getNodeName().equalsIgnoreCase(TAG_EXAMES))

						{

							List<Element> exames = XMLUtil.getElementosFilhos(e);

							for (Element exame : exames)

							{

								if (exame.getNodeName().equalsIgnoreCase(TAG_EXAME))

								{

									List<Element> campos = XMLUtil.getElementosFilhos(exame);

									ExameUnilab exameUnilab = parseExameUnilab(campos);

									mapExames.add(exameUnilab);

								}

							}

						}

					}

				}

			}

		}

		return mapExames;

	}

	/**
	 * Keys are the mnemonic followed directly by nomemtbi with no separator, so ABC and XY give
	 * ABCXY. When two exams share a key, the one iterated later replaces the earlier, and HashSet
	 * iteration order is not defined.
	 */
	private static Map<String, ExameUnilab> exameMap(Set<ExameUnilab> exaNovos)

	{

		Map<String, ExameUnilab> listaExames = new HashMap<String, ExameUnilab>();

		for (ExameUnilab e : exaNovos)

		{

			listaExames.put(e.getMnemonico() + e.getNomemtbi(), e);

		}

		return listaExames;

	}

	/**
	 * For each exam the progress bar first moves one step. The row keyed by branch, lab code, the
	 * fixed value 10, mnemonic and MTBI code is then updated if existeExame finds it, and inserted
	 * otherwise. Any exception from these calls stops the loop, so later exams are not processed.
	 */
	private static void inserirExamesUnilab(String filial, Set<ExameUnilab> exames, Statement st, int codigoLabExterno, JProgressBar progress) throws Exception

	{

		for (ExameUnilab exameUnilab : exames)

		{

			if (progress != null)

			{

				progress.setValue(progress.getValue() + 1);

			}

			// A null or empty MTBI code (per Funcoes.textoVazio) is sent as an empty string, so
			// the existence check, the update and the insert all see the same key.
			if (IntegracaoLabExternoUtil.existeExame(st, filial, codigoLabExterno, 10, exameUnilab.getMnemonico(), !Funcoes.textoVazio(exameUnilab.getCodigoMtbi()) ? exameUnilab.getCodigoMtbi() : ""))

			{

				IntegracaoLabExternoUtil.updateExame(st, filial, codigoLabExterno, 10, exameUnilab.getMnemonico(), !Funcoes.textoVazio(exameUnilab.getCodigoMtbi()) ? exameUnilab.getCodigoMtbi() : "", exameUnilab.getNome(), exameUnilab.getXml(), exameUnilab.getNomemtbi());

			}

			else

			{

				IntegracaoLabExternoUtil.insertExame(st, filial, codigoLabExterno, 10, exameUnilab.getMnemonico(), !Funcoes.textoVazio(exameUnilab.getCodigoMtbi()) ? exameUnilab.getCodigoMtbi() : "", exameUnilab.getNome(), exameUnilab.getXml(), exameUnilab.getNomemtbi());

			}

		}

	}

	/**
	 * Walks the field elements of one exame in order. Unknown tag names are skipped, and a
	 * repeated tag calls its setter again. Returns a new object even for an empty list.
	 */
	public ExameUnilab parseExameUnilab(List<Element> campos)

	{

		ExameUnilab exameUnilab = new ExameUnilab();

		for (Element campo : campos)

		{

			// Reset for each field, so the cData flag of one element never carries over to the
			// next.
			boolean isCData = false;

			// The element's text is rewritten in the DOM itself through StringUtil.preencheCData
			// before any setter reads it, and the flag is then passed on to the setter.
			if (campo.hasAttribute("cData"))

				if (campo.getAttribute("cData").equalsIgnoreCase("sim"))

				{

					campo.setTextContent(StringUtil.preencheCData(campo.getTextContent(), true));

					isCData = true;

				}

			if (campo.getNodeName().equalsIgnoreCase(TAG_MNEMONICO))

			{

				exameUnilab.setMnemonico(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_NOME))

			{

				exameUnilab.setNome(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_SEXO))

			{

				exameUnilab.setSexo(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_METODO))

			{

				exameUnilab.setMetodo(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_CODIGO_MTBI))

			{

				exameUnilab.setCodigoMtbi(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_NOME_MTBI))

			{

				exameUnilab.setNomemtbi(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_ALTERA_MTBI))

			{

				exameUnilab.setAlteramtbi(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_VIGENCIA))

			{

				exameUnilab.setVigencia(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_PRAZO))

			{

				// Prazo ignores isCData and is read as an integer only when Funcoes.isNumeric
				// accepts the text; otherwise the field is left as it was.
				if (Funcoes.isNumeric(campo.getTextContent()))

				{

					exameUnilab.setPrazo(Integer.parseInt(campo.getTextContent()));

				}

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_AGRUPAMENTO_AMOSTRA))

			{

				exameUnilab.setAgrupamentoAmostra(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_VOLUME_RECOMENDAVEL))

			{

				exameUnilab.setVolumeRecomendavel(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_CONSERVACAO))

			{

				exameUnilab.setConservacao(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_TEMPO_JEJUM))

			{

				exameUnilab.setTempoDeJejum(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_INSTRUCOES_PACIENTE))

			{

				exameUnilab.setInstrucoesPaciente(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_INSTRUCOES_SITE))

			{

				exameUnilab.setInstrucoesSite(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_INSTRUCOES_COLETA))

			{

				exameUnilab.setInstrucoesColeta(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_INSTRUCOES_TRANSPORTE))

			{

				exameUnilab.setInstrucoesTransporte(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_POR_SEXO))

			{

				exameUnilab.setPorSexo(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_POR_FAIXA_ETARIA))

			{

				exameUnilab.setPorFaixaEtaria(campo.getTextContent(), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_AMOSTRA_ADICIONAL))

			{

				// Nested exams are parsed recursively through parseAmostraAdicional, which calls
				// back into this method.
				exameUnilab.setAmostraAdicional(parseAmostraAdicional(campo), isCData);

			}

			else if (campo.getNodeName().equalsIgnoreCase(TAG_CONFIGURACOES))

			{

				exameUnilab.setConfiguracoes(parseConfiguracoes(campo));

			}

		}

		return exameUnilab;

	}

	/**
	 * Every child element adds one Configuracao to the list, even when its name is not
	 * configuracao, in which case the added object stays empty. The list length therefore equals
	 * the number of children: three children, one with an unknown tag, give three entries, one of
	 * them blank.
	 */
	private List<Configuracao> parseConfiguracoes(Element campo)

	{

		List<Configuracao> configuracoes = new ArrayList<Configuracao>();

		List<Element> filhos = XMLUtil.getElementosFilhos(campo);

		for (Element e : filhos)

		{

			Configuracao configuracao = new Configuracao();

			if (e.getNodeName().equalsIgnoreCase(TAG_CONFIGURACAO))

			{

				List<Element> conf = XMLUtil.getElementosFilhos(e);

				for (Element tag : conf)

				{

					// Unlike parseExameUnilab, blank text is not rewritten here even when cData is
					// sim, and no flag is passed on.
					if (tag.hasAttribute("cData"))

						if (tag.getAttribute("cData").equalsIgnoreCase("sim") && !Funcoes.textoVazio(tag.getTextContent().trim()))

						{

							tag.setTextContent(StringUtil.preencheCData(tag.getTextContent(), true));

						}

					if (tag.getNodeName().equalsIgnoreCase(TAG_DESCRICAO))

					{

						configuracao.setDescricao(tag.getTextContent());

					}

					else if (tag.getNodeName().equalsIgnoreCase(TAG_SEXO_CONF))

					{

						configuracao.setSexoConf(tag.getTextContent());

					}

					else if (tag.getNodeName().equalsIgnoreCase(TAG_FAIXA_ETARIA))

					{

						configuracao.setFaixaEtaria(parseFaixaEtaria(tag));

					}

					else if (tag.getNodeName().equalsIgnoreCase(TAG_LINHAS_DE_RESULTADO))

					{

						configuracao.setLinhasDeResultado(parseLinhasResultado(tag));

					}

				}

			}

			configuracoes.add(configuracao);

		}

		return configuracoes;

	}

	/**
	 * Builds a variable's unit key by appending an underscore and UNIDADE: variable X1 gives
	 * X1_UNIDADE.
	 */
	public String getUnidadeMedidaVariavel(String variavel)

	{

		return String.format("%s_%s", variavel, TAG_UNIDADE.toUpperCase());

	}

	/**
	 * Reads exams from XML held as a string rather than a DOM. When the listaexames value is
	 * non-empty (per Funcoes.textoVazio), each exame value found in the whole input string, not
	 * only inside listaexames, is handed to the ExameUnilab string constructor.
	 */
	private Set<ExameUnilab> getExames(String xmlTabela, int codigoLabExterno)

	{

		HashSet<ExameUnilab> exames = new HashSet<ExameUnilab>();

		String tabela = StringUtil.getValor(xmlTabela, TAG_LISTA_EXAMES);

		if (!Funcoes.textoVazio(tabela))

			for (String exame : StringUtil.getValores(xmlTabela, TAG_EXAME))

			{

				ExameUnilab exameUnilab = new ExameUnilab(exame);

				exames.add(exameUnilab);

			}

		return exames;

	}

	/**
	 * Loads the exams stored for a branch and external lab. Returns an empty set when Conexao has
	 * no Statement. The return expression runs ExameUnilab.getExames before the finally block
	 * closes the PreparedStatement, so the result set is read while it is still open.
	 */
	private Set<ExameUnilab> getExamesRelacionados(int codigoLabExterno, String filialPadrao) throws SQLException

	{

		String SQL = "";

		Statement st = Conexao.getStatement();

		if (st != null)

		{

			StringBuilder bui = new StringBuilder("select \n");

			bui.append("  a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");

			bui.append("from examematcoletalabexterno a \n");

			bui.append("left join labexterno b \n");

			bui.append("  on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");

			bui.append("where \n");

			// Parameters are bound by position, 1 the branch and 2 the lab code; reordering these
			// conditions means reordering the setString and setInt calls below.
			bui.append("  b.fil_codigo = ? and \n");

			bui.append("  b.lae_codigo = ?");

			// Rows whose stored lab XML is null or empty are excluded, so only rows that hold XML
			// are returned.
			bui.append("  and a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");

			PreparedStatement ps = st.getConnection().prepareStatement(SQL + bui.toString());

			try

			{

				ps.setString(1, filialPadrao);

				ps.setInt(2, codigoLabExterno);

				return ExameUnilab.getExames(ps.executeQuery());

			}

			finally

			{

				ps.close();

			}

		}

		return new HashSet<ExameUnilab>();

	}

	/**
	 * Child elements that are not linhaderesultado still add an entry, a null, so list positions
	 * match child positions and readers must allow null.
	 */
	private List<LinhaResultado> parseLinhasResultado(Element linhas)

	{

		List<LinhaResultado> linhasResultado = new ArrayList<LinhaResultado>();

		List<Element> filhos = XMLUtil.getElementosFilhos(linhas);

		for (Element e : filhos)

		{

			LinhaResultado linha = null;

			if (e.getNodeName().equalsIgnoreCase(TAG_LINHA_DE_RESULTADO))

			{

				linha = getLinhaResultado(e);

			}

			linhasResultado.add(linha);

		}

		return linhasResultado;

	}

	/**
	 * Maps known child tags onto a new LinhaResultado; unknown tags are skipped, and no cData
	 * handling happens here, so text is stored exactly as it appears.
	 */
	private LinhaResultado getLinhaResultado(Element e)

	{

		List<Element> conf = XMLUtil.getElementosFilhos(e);

		LinhaResultado linha = new LinhaResultado();

		for (Element tag : conf)

		{

			if (tag.getNodeName().equalsIgnoreCase(TAG_VARIAVEL))

			{

				linha.setVariavel(tag.getTextContent());

			}

			else if (tag.getNodeName().equalsIgnoreCase(TAG_DESCRICAO))

			{

				linha.setDescricao(tag.getTextContent());

			}

			else if (tag.getNodeName().equalsIgnoreCase(TAG_UNIDADE))

			{

				linha.setUnidade(tag.getTextContent());

			}

			else if (tag.getNodeName().equalsIgnoreCase(TAG_VALOR_DE_REFERENCIA))

			{

				linha.setValorReferencia(tag.getTextContent());

			}

			else if (tag.getNodeName().equalsIgnoreCase(TAG_OBRIGATORIO))

			{

				linha.setObrigatorio(tag.getTextContent());

			}

			else if (tag.getNodeName().equalsIgnoreCase(TAG_TIPO))

			{

				linha.setTipo(tag.getTextContent());

			}

			else if (tag.getNodeName().equalsIgnoreCase(TAG_LIMITES))

			{

				linha.setLimites(parseLimites(tag));

			}

			else if (tag.getNodeName().equalsIgnoreCase(TAG_VALOR_RESULTADO))

			{

				linha.setLimites(parseLimites(tag));

			}

		}

		return linha;

	}

	private List<Limite> parseLimites(Element tag)

	{

		return null;

	}

	/**
	 * Both bounds go through Integer.parseInt with no guard, so empty or non-integer text throws
	 * NumberFormatException, which leaves this method and the whole exam parse. A bound whose tag
	 * is absent keeps whatever value FaixaEtaria starts with.
	 */
	private FaixaEtaria parseFaixaEtaria(Element tag)

	{

		List<Element> filhos = XMLUtil.getElementosFilhos(tag);

		FaixaEtaria fe = new FaixaEtaria();

		for (Element e : filhos)

		{

			if (e.hasAttribute("cData"))

				if (e.getAttribute("cData").equalsIgnoreCase("sim") && !Funcoes.textoVazio(e.getTextContent().trim()))

				{

					e.setTextContent(StringUtil.preencheCData(e.getTextContent(), true));

				}

			if (e.getNodeName().equalsIgnoreCase(TAG_DIAS_INICIO))

			{

				fe.setDiasInicio(Integer.parseInt(e.getTextContent()));

			}

			else if (e.getNodeName().equalsIgnoreCase(TAG_DIAS_FIM))

			{

				fe.setDiasFim(Integer.parseInt(e.getTextContent()));

			}

		}

		return fe;

	}

	/**
	 * Collects only exame children; each is parsed by parseExameUnilab, so nested exams follow the
	 * same field rules, including their own amostraadicional.
	 */
	private List<ExameUnilab> parseAmostraAdicional(Element campo)

	{

		List<ExameUnilab> amostraAdicionais = new ArrayList<ExameUnilab>();

		List<Element> filhos = XMLUtil.getElementosFilhos(campo);

		for (Element e : filhos)

		{

			if (e.getNodeName().equalsIgnoreCase(TAG_EXAME))

			{

				List<Element> exame = XMLUtil.getElementosFilhos(e);

				amostraAdicionais.add(parseExameUnilab(exame));

			}

		}

		return amostraAdicionais;

	}

	/**
	 * Cuts the text from the first opening linhasderesultado tag to the end of the first closing
	 * one, matched exactly and case-sensitively, and passes it through StringUtil.textoDB. It then
	 * appends a newline and the textoDB form of a fresh builder's XML after carregarXMLBuilder
	 * wraps that XML in CDATA. A missing opening tag makes indexOf return -1, and substring then
	 * throws StringIndexOutOfBoundsException.
	 */
	private static String montarXMLCamposResultados(String unilabXML)

	{

		String TAG_FIM_LINHA = "</linhasderesultado>";

		String TAG_INICIO_LINHA = "<linhasderesultado>";

		int beginIndex = unilabXML.indexOf(TAG_INICIO_LINHA);

		int endIndex = unilabXML.indexOf(TAG_FIM_LINHA) + TAG_FIM_LINHA.length();

		StringBuilder bui = new StringBuilder(StringUtil.textoDB(unilabXML.substring(beginIndex, endIndex)));

		bui.append('\n');

		XMLStringBuilder xml = new XMLStringBuilder();

		try

		{

			carregarXMLBuilder(xml);

		}

		catch (Exception e)

		{

			// A failure in the CDATA step is reported but not rethrown, so the method still
			// returns the cut-out result lines followed by whatever the builder holds.
			ErrorLogger.mostraMensagem(null, e.getMessage() + "Não foi possivel importar linhas de resultado", e.getStackTrace(), "ParserImportacaoUnilab: 220");

		}

		bui.append(StringUtil.textoDB(xml.getXML()));

		return bui.toString();

	}

	/**
	 * Reads the builder's current XML, surrounds it with CDATA markers and passes that to
	 * escrever; for builder text abc the written value is <![CDATA[abc]]>.
	 */
	protected static void carregarXMLBuilder(XMLStringBuilder xml) throws XMLStringBuilderException

	{

		String valor = xml.getXML();

		valor = "<![CDATA[" + valor + "]]>";

		xml.escrever(valor);

	}

	/**
	 * Defaults to M and returns F only when the first matching medico row has a med_abrev that,
	 * after trimming, ArraysUtil.contem finds among the four titles below. No Statement, no row,
	 * or a null or blank abbreviation all give M. Example: med_abrev " Dra. " trims to Dra. and
	 * gives F, while Dr. gives M.
	 */
	public String pegaSexoMedico(String filial, String crm, String uf, String conselho) throws SQLException

	{

		String medicas[] =

		{ "Dra.", "Sra.", "Profa. Dra.", "Enfa." };

		String sexo = "M";

		String SQL = "";

		Statement st = Conexao.getStatement();

		if (st != null)

		{

			StringBuilder bui = new StringBuilder("select med_abrev ");

			bui.append(" from medico \n");

			bui.append(" where \n");

			// Bound in order as branch, registration number, state and council; the four setString
			// calls below must keep that order.
			bui.append("  fil_codigo = ? and \n");

			bui.append("  med_crm = ? and \n");

			bui.append("  med_uf = ? and \n");

			bui.append("  med_conselho = ?");

			PreparedStatement ps = st.getConnection().prepareStatement(SQL + bui.toString());

			try

			{

				ps.setString(1, filial);

				ps.setString(2, crm);

				ps.setString(3, uf);

				ps.setString(4, conselho);

				ResultSet rs = ps.executeQuery();

				// Only the first row is read, even when several doctors match.
				if (rs.next())

				{

					String abrev = rs.getString("med_abrev");

					if (!Funcoes.textoVazio(abrev))

						if (ArraysUtil.contem(medicas, abrev.trim()))

						{

							sexo = "F";

						}

				}

			}

			finally

			{

				ps.close();

			}

		}

		return sexo;

	}

}
