/*
 * Reads and interprets external-lab batch rows, which pair the loteexternorequisicao table with
 * loteexternoexamerequisicao. The Map-based lookups turn key/value pairs into a where clause and
 * return a bean or VO only when exactly one row matches. The two requisicaoEnviada readers load
 * the stored web-service reply (leq_retornows) of each matching batch row and wrap it in a
 * solicitacoes root. They walk every solicitacao and its samples, collect the exam codes written
 * in each sample, and match them against the batch exams returned by pegaExamesRequisicao to build
 * Registro results. The other helpers query batch exams, excluded exams, exams sent elsewhere,
 * active batch-exam counts and one batch's exam rows. Filial, request, batch and lab codes arrive
 * as strings and are appended straight into the SQL, while exam codes are bound as parameters.
 */
package evtevex.model.dao.triagem;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.triagem.LoteExternoExameRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.LoteExternoExameRequisicaoVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements the multi-key lookup contract. The single-code overloads and the filial/code overload
 * all return null, so only the Map overloads actually locate a record.
 */
public class LoteExternoExameRequisicaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves
{
	/**
	 * Each map entry becomes "key=value", with the value formatted by getValorParaBanco, and the
	 * entries are joined with " and ". For example, {fil_codigo=1, req_codigo=20} gives " where
	 * fil_codigo=1 and req_codigo=20" if both values render as plain numbers. The map needs at
	 * least one key, because an empty map leaves " where " with no condition after it.
	 */
	@Override
	public AbstractThreadBean getBean(final Map<String, Object> chaves) throws ThreadDaoException
	{
		final List<String> wheres = new ArrayList<String>();

		for (final String chave : chaves.keySet())
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));

		final String where = " where " + StringUtil.implode(wheres, " and ");

		final Set aux = this.load(LoteExternoExameRequisicaoBean.class, where);

		// A null, empty or multi-element result all give null, so keys that match several rows
		// never return an arbitrary one.
		if (aux == null || aux.size() == 0 || aux.size() > 1) return null;

		// The set holds exactly one element here, so the first array slot is the only bean.
		return (LoteExternoExameRequisicaoBean) aux.toArray()[0];
	}

	/**
	 * Mirrors getBean(Map) but loads through loadVO into LoteExternoExameRequisicaoVO objects. It
	 * follows the same rule: null unless exactly one row matches.
	 */
	@Override
	public AbstractThreadVO getVO(final Map<String, Object> chaves) throws ThreadDaoException
	{
		final List<String> wheres = new ArrayList<String>();

		for (final String chave : chaves.keySet())
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));

		final String where = " where " + StringUtil.implode(wheres, " and ");

		final Set aux = this.loadVO(LoteExternoExameRequisicaoVO.class, where);

		if (aux == null || aux.size() == 0 || aux.size() > 1) return null;

		return (LoteExternoExameRequisicaoVO) aux.toArray()[0];
	}

	/**
	 * Always null; lookups by a single code are not supported, so callers must use the Map
	 * overload.
	 */
	@Override
	public AbstractThreadBean getBean(final String codigo) throws ThreadDaoException
	{
		return null;
	}

	/**
	 * Always null, like getBean(String); use getVO(Map) instead.
	 */
	@Override
	public AbstractThreadVO getVO(final String codigo) throws ThreadDaoException
	{
		return null;
	}

	/**
	 * Parses one XML fragment and returns the named attribute of its root element. For example,
	 * with <amostra identificacao="7" material="2"/> and "material" it returns "2". DOM
	 * getAttribute returns an empty string when the attribute is missing, never null. The fragment
	 * must be well formed with a single root, or parse throws and the exception reaches the
	 * caller.
	 */
	private String obterAtributoTagInformacao(final String xml,
											  final String atributo) throws Exception
	{
		// The accent-stripped text is turned into bytes with the platform default charset, then
		// read back as UTF-8.
		final InputStream is = new ByteArrayInputStream(StringUtil.removerAcentos(xml.toString()).getBytes());
		final Reader reader = new InputStreamReader(is, "UTF-8");
		final InputSource io = new InputSource(reader);
		io.setEncoding("UTF-8");

		// obtem a fabrica de DocumentBuilder
		final DocumentBuilderFactory factoryDocBuilder = DocumentBuilderFactory.newInstance();

		// nao resolve entidades nem DTDs externos
		factoryDocBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factoryDocBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factoryDocBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factoryDocBuilder.setExpandEntityReferences(false);

		// cria o DocumentBuilder
		final DocumentBuilder dbf = factoryDocBuilder.newDocumentBuilder();

		// A new factory and builder are created on every call, so nothing is shared between calls
		// or threads.
		final Document doc = dbf.parse(io);

		final Element raiz = doc.getDocumentElement();

		return raiz.getAttribute(atributo);
	}

	/**
	 * Builds one Registro per solicitacao found in the stored replies of the request's active
	 * batches for the external lab configured for filialPadrao. If no lab is found, it returns an
	 * empty list. Each result carries the sample list, the exams not sent to the lab, the
	 * baseBarras and idAlvaro attributes, and the batch key columns. st serves the lab,
	 * multi-guide and exam lookups, while st2 runs the main query, so the open ResultSet is not
	 * closed by those nested queries.
	 */
	public List<Registro> requisicaoEnviadaParaAlvaro(final String requisicaoParam,
													  final String filialParam,
													  final boolean organizaEtiqueta,
													  final Statement st,
													  final Statement st2,
													  final boolean agruparGuiasInterface,
													  final String filialPadrao) throws Exception
	{
		final List<Registro> listaRegistro = new ArrayList<>();

		final LaboratorioExterno labExterno = UtilExportadores.localizaLabExterno(filialPadrao, st);

		Registro retorno = null;

		if (labExterno != null)
		{
			// requisicaoParam must parse as an integer, or Integer.valueOf throws
			// NumberFormatException before any query runs.
			final Integer[] req = new Integer[]
				{ Integer.valueOf(requisicaoParam) };

			// With agruparGuiasInterface the request codes come from
			// RecepcaoUtil.verificaMultiGuias; otherwise only this request is searched.
			final Integer[] multiguias = agruparGuiasInterface ? RecepcaoUtil.verificaMultiGuias(st, filialParam, requisicaoParam, true, false) : req;
			final StringBuilder sql = new StringBuilder();
			sql.append(" select * ");
			sql.append(" from loteexternorequisicao lot ");
			sql.append(" join loteexternoexamerequisicao lotex on (lot.fil_kodigo = lotex.fil_kodigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo) ");
			sql.append(" where ");
			sql.append(" lot.fil_codigo = ").append(filialParam);
			// The codes are joined with commas, so {120, 121} yields "in( 120,121)".
			sql.append(" and lot.req_codigo in( ").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(")");
			sql.append(" and lot.fil_kodigo=").append(filialParam);
			sql.append(" and lot.lae_codigo = ").append(labExterno.codigoLab);
			// These three conditions skip reversed batch rows and rows that have no stored reply.
			sql.append(" and leq_dataestorno is null ");
			sql.append(" and leq_retornows is not null ");
			sql.append(" and lot.usr_codestorno is null ");
			// The row with the highest batch code is processed, and so appended, first.
			sql.append(" order by lot.lex_codigo desc ");
			// Runs on st2 because the loop issues other queries through st. Executing a new query
			// on the same JDBC Statement would close this ResultSet.
			final ResultSet rs = st2.executeQuery(sql.toString());
			if (rs.next())
			{
				do
				{
					// These collections are recreated for every result row. chavesControle drops
					// duplicate samples, exameControle gathers exam codes of kept samples, and
					// examesRequisicaoAlvaroAmostra accumulates matched exams across all
					// solicitacoes and samples of the row.
					final List<Registro> listAmostras = new ArrayList<>();
					final Set<String> chavesControle = new HashSet<String>();
					final Set<String[]> controleExamesNaoALvaro = new HashSet<String[]>();
					final Set<String> exameControle = new HashSet<String>();
					final Set<ExameAlvaro> examesRequisicaoAlvaroAmostra = new HashSet<ExameAlvaro>();

					retorno = new Registro();

					String leq_retornows = rs.getString("leq_retornows");

					// A bare reply is wrapped so it has one root. For example, "<solicitacao
					// .../>" becomes "<solicitacoes><solicitacao .../></solicitacoes>". A reply
					// that already contains either tag is left as is.
					if (leq_retornows != null && !leq_retornows.contains("<solicitacoes>") && !leq_retornows.contains("</solicitacoes>"))
						leq_retornows = "<solicitacoes>" + rs.getString("leq_retornows") + "</solicitacoes>";

					if (!Funcoes.textoVazio(leq_retornows))
					{
						// The solicitacao fragments are reversed, so the last one in the reply is
						// handled first.
						final List<String> solicitacoes = StringUtil.getListValoresTagAberta(leq_retornows.toString(), "solicitacao", false);

						Collections.reverse(solicitacoes);

						for (final String solicitacao : solicitacoes)
						{
							// Fetched again for every solicitacao. It holds the batch's exams with
							// their lab XML and is later turned into ExameAlvaro objects.
							final List<Registro> examesRequisicaoEvtevexLabExterno = pegaExamesRequisicao(rs.getString("lae_codigo"), rs.getString("req_codigo"),
									rs.getString("fil_kodigo"), rs.getString("lex_codigo"), st, filialPadrao);
							String idLis = obterAtributoTagInformacao(solicitacao, "idLis");
							final List<String> amostras = StringUtil.getListValoresTagAberta(solicitacao, "amostra", false);

							// When the solicitacao has no idLis, the first sample's identificacao
							// is used. In that case a solicitacao with no amostra throws
							// IndexOutOfBoundsException.
							if (Funcoes.textoVazio(idLis))
								idLis = obterAtributoTagInformacao(amostras.get(0), "identificacao");

							// Samples are also processed last to first. Together with the
							// duplicate check below, this means the last sample with a given key
							// is the one kept.
							Collections.reverse(amostras);
							for (final String amostra : amostras)
							{
								final Registro registroAmostra = new Registro();
								String chave = "";

								//bloco que retorna o conteudo do tipo de amostra
								registroAmostra.setValor("descricao", obterAtributoTagInformacao(amostra, "descricao"));

								//bloco que retorna o conteudo do tipo de amostra
								registroAmostra.setValor("identificacao", obterAtributoTagInformacao(amostra, "identificacao"));

								//bloco que retorna o conteudo do tipo de amostra
								registroAmostra.setValor("material", obterAtributoTagInformacao(amostra, "material"));

								//verificando consistencia do retorno na hora da montagem
								chave = obterAtributoTagInformacao(amostra, "identificacao")
										+ obterAtributoTagInformacao(amostra, "material")
										+ obterAtributoTagInformacao(amostra, "lote");

								//BLOCO DE RETORNO 1 - TAGS DO ARQUIVO
								final Set<String> exame = new HashSet<String>();

								// The sample text, as rewritten by StringUtil.escreveCabecalho, is
								// parsed into a DOM. The root's child elements are then searched
								// for exame descendants.
								final String novoLayout = StringUtil.escreveCabecalho(amostra);

								final Document doc = XMLUtil.analisarXML(new ByteArrayInputStream(novoLayout.toString().getBytes()));
								final Element raiz = doc.getDocumentElement();

								final List<Element> exames = XMLUtil.getElementosFilhos(raiz);

								if (exames != null && !exames.isEmpty())
								{
									for (final Element exa : exames)
									{
										final NodeList nodeList = exa.getElementsByTagName("exame");
										final int qtd = nodeList.getLength();

										if (qtd > 0)
										{
											// Walks the exame nodes from last to first. An element
											// with text, such as <exame>GLI</exame>, contributes
											// "GLI". An empty one contributes the value of its
											// first attribute, so <exame codigo="GLI"/> also gives
											// "GLI". Blank values are skipped.
											for (int i = qtd; i > 0; i--)
											{
												Node node = nodeList.item(i - 1);

												if (null != node && !Funcoes.textoVazio(node.getTextContent()))
													exame.add(node.getTextContent());
												else
												{
													final NamedNodeMap nameNoed = node.getAttributes();
													node = nameNoed.item(0);

													if (null != node && !Funcoes.textoVazio(node.getTextContent()))
														exame.add(node.getTextContent());
												}
											}
										}
										else if (amostra.contains("<exame"))
										{
											final List<String> examesLis = StringUtil.getListValoresTagAberta(amostra, "exame", false);
											final Document docExa = XMLUtil.analisarXML(new ByteArrayInputStream(amostra.toString().getBytes()));
											final Element raizExa = doc.getDocumentElement();

											final List<Element> examesExa = XMLUtil.getElementosFilhos(raiz);
											for (final Element exameEx : exames)
												if (!Funcoes.textoVazio(exameEx.getAttribute("exame")))
													exame.add(exameEx.getAttribute("exame"));
										}
									}
								}

								// Stored as a HashSet, so repeated codes in one sample count once
								// and order is not kept.
								registroAmostra.setValor("exame", exame);

								// Each batch exam becomes an ExameAlvaro built from its lab XML
								// (ele_xmllabexterno). It carries the local exam code, the XML,
								// the material and the request, so a match can be traced back to
								// the local exam.
								final List<ExameAlvaro> examesRequisicaoAlvaroAmostraTemp = new ArrayList<ExameAlvaro>();
								for (final Registro registro : examesRequisicaoEvtevexLabExterno)
								{
									// Exame Evtevex (ARRAYLIST)
									final ExameAlvaro alv = new ExameAlvaro(registro.getString("ele_xmllabexterno"));
									alv.setExameEvtevex(registro.getString("exa_codigo"));
									alv.setXmlEvtevex(registro.getString("ele_xmllabexterno"));
									alv.setMaterialEvtevex(registro.getString("mco_codigo"));
									alv.setRequisicao(registro.getString("req_codigo"));
									examesRequisicaoAlvaroAmostraTemp.add(alv);
								}

								// An exam matches when a code read from the sample equals
								// ExameAlvaro.getCodigo() exactly, including case.
								for (final ExameAlvaro exameAlvaro : examesRequisicaoAlvaroAmostraTemp)
									for (final String e : exame)
									{
										if (e.equals(exameAlvaro.getCodigo()))

										{
											examesRequisicaoAlvaroAmostra.add(exameAlvaro);
											examesRequisicaoEvtevexLabExterno.remove(e);
										}
									}

								registroAmostra.setValor("examesRequisicaoAlvaro", examesRequisicaoAlvaroAmostra);

								//bloco que retorna o conteudo do tipo de amostra
								registroAmostra.setValor("layout", StringUtil.getValor(amostra, "layout").replaceAll("&#xD;", "\r\n").trim() + '\n');

								// Only the first sample seen with a given key is added, and only
								// its exam codes reach exameControle.
								if (!chavesControle.contains(chave))
								{
									listAmostras.add(registroAmostra);

									chavesControle.add(chave);

									for (final String exa : exame)
										if (!exameControle.contains(exa))
											exameControle.add(exa);
								}
							}

							// Records the request's exams that are not in the lab batch list.
							// pegaExamesRequisicaoNaoAlvaro returns null when there are none.
							controleExamesNaoALvaro.add(pegaExamesRequisicaoNaoAlvaro(rs.getString("req_codigo"), rs.getString("fil_kodigo"), examesRequisicaoEvtevexLabExterno, st));

							retorno.setValor("examesNaoAlvaro", controleExamesNaoALvaro);
							retorno.setValor("amostras", listAmostras);

							// baseBarras and idAlvaro come from the solicitacao root element and
							// are empty strings when absent.
							retorno.setValor("baseBarras", obterAtributoTagInformacao(solicitacao, "baseBarras"));
							retorno.setValor("idAlvaro", obterAtributoTagInformacao(solicitacao, "idAlvaro"));

							// The key columns come from the current batch row. For numeric
							// columns, getInt returns 0 when the column is SQL NULL.
							retorno.setValor("lae_codigo", rs.getInt("lae_codigo"));
							retorno.setValor("lex_codigo", rs.getInt("lex_codigo"));
							retorno.setValor("fil_kodigo", rs.getInt("fil_kodigo"));
							retorno.setValor("fil_codigo", rs.getInt("fil_codigo"));
							retorno.setValor("req_codigo", rs.getInt("req_codigo"));
							retorno.setValor("exa_codigo", rs.getString("exa_codigo"));
							retorno.setValor("mco_codigo", rs.getInt("mco_codigo"));
							listaRegistro.add(retorno);
						}
					}
				}
				while (rs.next());
			}
		}

		return listaRegistro;
	}

	//método para verificação do retorno dos nós filhos da tag <solicitacao>
	public List<Registro> requisicaoEnviadaParaEvtevexWS(final String requisicaoParam,
													   final String filialParam,
													   final boolean organizaEtiqueta,
													   final Statement st,
													   final Statement st2,
													   final String filialPadrao) throws Exception
	{
		final List<Registro> listaRegistro = new ArrayList<>();

		// The lab is located through the global Variaveis.filialPadrao. The filialPadrao argument
		// is used only in pegaExamesRequisicao.
		final LaboratorioExterno labExterno = UtilExportadores.localizaLabExternoEvtevexWS(Variaveis.filialPadrao, st);

		Registro retorno = null;

		if (labExterno != null)
		{
			// Multi-guide grouping is always on here; there is no flag to restrict the search to
			// this single request.
			final Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(st, filialParam, requisicaoParam, true, false);
			final StringBuilder sql = new StringBuilder();

			sql.append(" select * ");
			sql.append(" from loteexternorequisicao lot ");
			sql.append(" join loteexternoexamerequisicao lotex on (lot.fil_kodigo = lotex.fil_kodigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo) ");
			sql.append(" where ");
			sql.append(" lot.fil_codigo = ").append(filialParam);
			sql.append(" and lot.req_codigo in( ").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(")");
			sql.append(" and lot.fil_kodigo=").append(filialParam);
			sql.append(" and lot.lae_codigo = ").append(labExterno.codigoLab);
			sql.append(" and leq_dataestorno is null ");
			sql.append(" and leq_retornows is not null ");
			sql.append(" and lot.usr_codestorno is null ");
			sql.append(" order by lot.lex_codigo desc ");
			// The main query uses st, so the lookups made inside the loop go through st2 to keep
			// this ResultSet open.
			final ResultSet rs = st.executeQuery(sql.toString());
			if (rs.next())
			{
				do
				{
					final List<Registro> listAmostras = new ArrayList<>();
					final Set<String> chavesControle = new HashSet<String>();
					final Set<String[]> controleExamesNaoALvaro = new HashSet<String[]>();
					final Set<String> exameControle = new HashSet<String>();
					final Set<ExameAlvaro> examesRequisicaoAlvaroAmostra = new HashSet<ExameAlvaro>();

					retorno = new Registro();

					String leq_retornows = rs.getString("leq_retornows");

					if (leq_retornows != null && !leq_retornows.contains("<solicitacoes>") && !leq_retornows.contains("</solicitacoes>"))
						leq_retornows = "<solicitacoes>" + rs.getString("leq_retornows") + "</solicitacoes>";

					if (!Funcoes.textoVazio(leq_retornows))
					{
						final List<String> solicitacoes = StringUtil.getListValoresTagAberta(leq_retornows.toString(), "solicitacao", false);

						Collections.reverse(solicitacoes);

						for (final String solicitacao : solicitacoes)
						{
							final List<Registro> examesRequisicaoEvtevexLabExterno = pegaExamesRequisicao(rs.getString("lae_codigo"), rs.getString("req_codigo"),
									rs.getString("fil_kodigo"), rs.getString("lex_codigo"), st2, filialPadrao);
							String idLis = obterAtributoTagInformacao(solicitacao, "idLis");
							// Samples are the solicitacao fragments inside each solicitacao, not
							// amostra tags, so descricao, identificacao, material and lote are
							// read from those elements.
							final List<String> amostras = StringUtil.getListValoresTagAberta(solicitacao, "solicitacao", false);

							if (Funcoes.textoVazio(idLis))
								idLis = obterAtributoTagInformacao(amostras.get(0), "identificacao");

							Collections.reverse(amostras);
							for (final String amostra : amostras)
							{
								final Registro registroAmostra = new Registro();
								String chave = "";

								//bloco que retorna o conteudo do tipo de amostra
								registroAmostra.setValor("descricao", obterAtributoTagInformacao(amostra, "descricao"));

								//bloco que retorna o conteudo do tipo de amostra
								registroAmostra.setValor("identificacao", obterAtributoTagInformacao(amostra, "identificacao"));

								//bloco que retorna o conteudo do tipo de amostra
								registroAmostra.setValor("material", obterAtributoTagInformacao(amostra, "material"));

								//verificando consistencia do retorno na hora da montagem
								chave = obterAtributoTagInformacao(amostra, "identificacao")
										+ obterAtributoTagInformacao(amostra, "material")
										+ obterAtributoTagInformacao(amostra, "lote");

								//BLOCO DE RETORNO 1 - TAGS DO ARQUIVO
								final Set<String> exame = new HashSet<String>();

								final String novoLayout = StringUtil.escreveCabecalho(amostra);

								final Document doc = XMLUtil.analisarXML(new ByteArrayInputStream(novoLayout.toString().getBytes()));
								final Element raiz = doc.getDocumentElement();

								final List<Element> exames = XMLUtil.getElementosFilhos(raiz);

								if (exames != null && !exames.isEmpty())
								{
									for (final Element exa : exames)
									{
										final NodeList nodeList = exa.getElementsByTagName("exame");
										final int qtd = nodeList.getLength();

										if (qtd > 0)
										{
											for (int i = qtd; i > 0; i--)
											{
												Node node = nodeList.item(i - 1);

												if (null != node && !Funcoes.textoVazio(node.getTextContent()))
													exame.add(node.getTextContent());
												else
												{
													final NamedNodeMap nameNoed = node.getAttributes();
													node = nameNoed.item(0);

													if (null != node && !Funcoes.textoVazio(node.getTextContent()))
														exame.add(node.getTextContent());
												}
											}
										}
										else if (amostra.contains("<exame"))
										{
											final List<String> examesLis = StringUtil.getListValoresTagAberta(amostra, "exame", false);
											final Document docExa = XMLUtil.analisarXML(new ByteArrayInputStream(amostra.toString().getBytes()));
											final Element raizExa = doc.getDocumentElement();

											final List<Element> examesExa = XMLUtil.getElementosFilhos(raiz);
											for (final Element exameEx : exames)
												if (!Funcoes.textoVazio(exameEx.getAttribute("exame")))
													exame.add(exameEx.getAttribute("exame"));
										}
									}
								}

								registroAmostra.setValor("exame", exame);

								final List<ExameAlvaro> examesRequisicaoAlvaroAmostraTemp = new ArrayList<ExameAlvaro>();
								for (final Registro registro : examesRequisicaoEvtevexLabExterno)
								{
									// Exame Evtevex (ARRAYLIST)
									final ExameAlvaro alv = new ExameAlvaro(registro.getString("ele_xmllabexterno"));
									alv.setExameEvtevex(registro.getString("exa_codigo"));
									alv.setXmlEvtevex(registro.getString("ele_xmllabexterno"));
									alv.setMaterialEvtevex(registro.getString("mco_codigo"));
									alv.setRequisicao(registro.getString("req_codigo"));
									examesRequisicaoAlvaroAmostraTemp.add(alv);
								}

								for (final ExameAlvaro exameAlvaro : examesRequisicaoAlvaroAmostraTemp)
									for (final String e : exame)
									{
										if (e.equals(exameAlvaro.getCodigo()))
										{
											examesRequisicaoAlvaroAmostra.add(exameAlvaro);
											examesRequisicaoEvtevexLabExterno.remove(e);
										}
									}

								registroAmostra.setValor("examesRequisicaoAlvaro", examesRequisicaoAlvaroAmostra);

								//bloco que retorna o conteudo do tipo de amostra
								registroAmostra.setValor("layout", StringUtil.getValor(solicitacao, "layout").replaceAll("&#xD;", "\r\n").trim() + '\n');

								if (!chavesControle.contains(chave))
								{
									listAmostras.add(registroAmostra);

									chavesControle.add(chave);

									for (final String exa : exame)
										if (!exameControle.contains(exa))
											exameControle.add(exa);
								}
							}

							retorno.setValor("amostras", listAmostras);

							// Read again from the solicitacao itself, so the identificacao
							// fallback computed above does not reach the result.
							retorno.setValor("idLis", obterAtributoTagInformacao(solicitacao, "idLis"));

							retorno.setValor("lae_codigo", rs.getInt("lae_codigo"));
							retorno.setValor("lex_codigo", rs.getInt("lex_codigo"));
							retorno.setValor("fil_kodigo", rs.getInt("fil_kodigo"));
							retorno.setValor("fil_codigo", rs.getInt("fil_codigo"));
							retorno.setValor("req_codigo", rs.getInt("req_codigo"));
							retorno.setValor("exa_codigo", rs.getString("exa_codigo"));
							retorno.setValor("mco_codigo", rs.getInt("mco_codigo"));

							listaRegistro.add(retorno);
						}
					}
				}
				while (rs.next());
			}
		}

		return listaRegistro;
	}

	/**
	 * Returns one Registro per active batch exam of one lab, batch and request group. a.fil_codigo
	 * must equal filialPadrao and a.fil_kodigo the request's filial. Left joins add the material
	 * abbreviation, exam description, exam-request details and lab XML. When a joined row is
	 * missing, those fields are null but the batch exam is still returned.
	 */
	public ArrayList<Registro> pegaExamesRequisicao(final String laboratorioExterno,
													final String requisicao,
													final String filialDaRequisicao,
													final String lote,
													final Statement st,
													final String filialPadrao) throws Exception
	{
		final ArrayList<Registro> retorno = new ArrayList<Registro>();

		final Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(st, filialDaRequisicao, requisicao, true, false);

		final StringBuilder buf = new StringBuilder("select a.fil_codigo, a.lex_codigo, a.req_codigo, a.lae_codigo ,a.fil_kodigo, a.exa_codigo, a.mco_codigo, b.mco_abreviatura, c.exa_descricao ");
		buf.append(", e.exr_descricaomaterial, e.exr_datamaterial, e.exr_volumediurese, e.exr_tempodiurese, f.ele_xmllabexterno ");
		buf.append(" from loteexternoexamerequisicao a ");
		buf.append(" inner join loteexternorequisicao lex on lex.fil_codigo = a.fil_codigo and lex.req_codigo = a.req_codigo and lex.lae_codigo = a.lae_codigo and lex.lex_codigo = a.lex_codigo ");
		buf.append(" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
		buf.append(" left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
		buf.append(" left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
		buf.append(" left join examerequisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
		// The lab XML is reached through examematcoleta (d), so an exam without a
		// collection-material row never gets ele_xmllabexterno.
		buf.append(" left join examematcoletalabexterno f on d.fil_codigo = f.fil_codigo and d.exa_codigo = f.exa_codigo and d.mco_codigo = f.mco_codigo and d.lae_codigo = f.lae_codigo ");
		buf.append(" where a.fil_codigo = ").append(filialPadrao);
		buf.append(" and a.fil_kodigo = ").append(filialDaRequisicao);
		buf.append(" and lex.leq_dataestorno is null and a.usr_codestorno  is null ");
		buf.append(" and a.req_codigo in( ").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(") ");
		buf.append(" and a.lex_codigo = ").append(lote);
		buf.append(" and a.lae_codigo = ").append(laboratorioExterno);
		final ResultSet rs = st.executeQuery(buf.toString());

		// Each row is wrapped in a new Registro built from the ResultSet's current row.
		while (rs.next())
			retorno.add(new Registro(rs));

		return retorno;
	}

	/**
	 * Finds the batch rows for one exam that the lab has reported as excluded. If the exam is in
	 * the batch, it reads the stored reply through UtilExportadores.retornoWs, collects the
	 * codigoExame of every deletado child marked excluido="true", and adds a detail row when the
	 * exam's lab code is among them. If the exam is not in the batch, it falls back to
	 * exam-request rows flagged as excluded. It returns an empty list when nothing qualifies.
	 */
	public ArrayList<Registro> pegaExamesEstornados(final String laboratorioExterno,
													final String requisicao,
													final String filialDaRequisicao,
													final String lote,
													final ExameAlvaro exame,
													final Statement st,
													final String filialPadrao) throws Exception
	{
		final ArrayList<Registro> retorno = new ArrayList<Registro>();

		final Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(st, filialDaRequisicao, requisicao, true, false);

		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			StringBuilder buf = new StringBuilder("select a.fil_codigo, a.lex_codigo, a.req_codigo, a.lae_codigo ,a.fil_kodigo, a.exa_codigo, a.mco_codigo, b.mco_abreviatura, c.exa_descricao ");
			buf.append(", e.exr_descricaomaterial, e.exr_datamaterial, e.exr_volumediurese, e.exr_tempodiurese, f.ele_xmllabexterno ");
			buf.append(" from loteexternoexamerequisicao a ");
			buf.append(" inner join loteexternorequisicao lex on lex.fil_codigo = a.fil_codigo and lex.req_codigo = a.req_codigo and lex.lae_codigo = a.lae_codigo and lex.lex_codigo = a.lex_codigo ");
			buf.append(" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
			buf.append(" left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
			buf.append(" left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
			buf.append(" left join examerequisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
			buf.append(" left join examematcoletalabexterno f on d.fil_codigo = f.fil_codigo and d.exa_codigo = f.exa_codigo and d.mco_codigo = f.mco_codigo and d.lae_codigo = f.lae_codigo ");
			buf.append(" where a.fil_codigo = ").append(filialPadrao);
			buf.append(" and a.fil_kodigo = ").append(filialDaRequisicao);
			buf.append(" and a.req_codigo in( ").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(") ");
			buf.append(" and a.lex_codigo = ").append(lote);
			buf.append(" and a.lae_codigo = ").append(laboratorioExterno);
			buf.append(" and a.exa_codigo = ? ");
			ps = st.getConnection().prepareStatement(buf.toString());
			ps.setString(1, exame.getExameEvtevex());
			// The local exam code is bound as a parameter. Whether the batch contains it decides
			// which of the two branches runs.
			rs = ps.executeQuery();

			if (rs.next())
			{
				final Registro registro = new Registro();
				// Carries the request's filial and code, which UtilExportadores.retornoWs receives
				// together with the lab, batch and statement.
				registro.setValor("fil_codigo", filialDaRequisicao);
				registro.setValor("req_codigo", requisicao);

				String leqRetornows = UtilExportadores.retornoWs(registro, laboratorioExterno, lote, st, filialPadrao);

				if (!Funcoes.textoVazio(leqRetornows))
				{
					if (leqRetornows != null && !leqRetornows.contains("<solicitacoes>") && !leqRetornows.contains("</solicitacoes>"))
						leqRetornows = "<solicitacoes>" + leqRetornows + "</solicitacoes>";

					final Set<String> exameList = new HashSet<String>();

					// A plain substring test; replies without "exclusoes" leave exameList empty,
					// so no row is added.
					if (leqRetornows.contains("exclusoes"))
					{
						final List<String> solicitacoes = StringUtil.getListValoresTagAberta(leqRetornows.toString(), "exclusoes", false);
						Collections.reverse(solicitacoes);
						for (final String solicitacao : solicitacoes)
						{
							final List<String> exclusoes = StringUtil.getListValoresTagAberta(solicitacao, "deletado", false);
							for (final String excluido : exclusoes)
							{
								final Document doc = XMLUtil.analisarXML(new ByteArrayInputStream(excluido.toString().getBytes()));
								final Element raiz = doc.getDocumentElement();
								final List<Element> exames = XMLUtil.getElementosFilhos(raiz);
								if (exames != null && !exames.isEmpty())
								{
									for (final Element exa : exames)
									{
										final String codigoExame = exa.getAttribute("codigoExame");
										final String excluidoExame = exa.getAttribute("excluido");

										// Boolean.valueOf is true only for "true", ignoring case.
										// A missing attribute reads as "" and is ignored.
										if (Boolean.valueOf(excluidoExame))
											exameList.add(codigoExame);
									}
								}
							}
						}
					}

					// rs is already on its first row, so this do-while repeats the check for that
					// row and then for each later row of the first query.
					do
					{
						for (final String exameExcluido : exameList)
							if (exameExcluido.equalsIgnoreCase(exame.getCodigo()))
							{
								buf = new StringBuilder("select a.fil_codigo, a.lex_codigo, a.req_codigo, a.lae_codigo ,a.fil_kodigo, a.exa_codigo, a.mco_codigo, b.mco_abreviatura, c.exa_descricao ");
								buf.append(", e.exr_descricaomaterial, e.exr_datamaterial, e.exr_volumediurese, e.exr_tempodiurese, f.ele_xmllabexterno ");
								buf.append(" from loteexternoexamerequisicao a ");
								buf.append(" inner join loteexternorequisicao lex on lex.fil_codigo = a.fil_codigo and lex.req_codigo = a.req_codigo and lex.lae_codigo = a.lae_codigo and lex.lex_codigo = a.lex_codigo ");
								buf.append(" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
								buf.append(" left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
								buf.append(" left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
								buf.append(" left join examerequisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
								buf.append(" left join examematcoletalabexterno f on d.fil_codigo = f.fil_codigo and d.exa_codigo = f.exa_codigo and d.mco_codigo = f.mco_codigo and d.lae_codigo = f.lae_codigo ");
								buf.append(" where a.fil_codigo = ").append(filialPadrao);
								buf.append(" and a.fil_kodigo = ").append(filialDaRequisicao);
								buf.append(" and a.req_codigo in( ").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(") ");
								buf.append(" and a.lex_codigo = ").append(lote);
								buf.append(" and a.lae_codigo = ").append(laboratorioExterno);
								buf.append(" and a.exa_codigo = ? ");

								// The try-with-resources closes ps2, and closing a JDBC statement
								// also closes rs2.
								try (PreparedStatement ps2 = st.getConnection().prepareStatement(buf.toString()))
								{
									ps2.setString(1, exame.getExameEvtevex());
									final ResultSet rs2 = ps2.executeQuery();

									if (rs2.next())
										retorno.add(new Registro(rs2));
								}
							}
					}
					while (rs.next());
				}
			}
			else
			{
				buf = new StringBuilder("select * ");
				buf.append(" from examerequisicao a ");
				buf.append(" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
				buf.append(" left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
				buf.append(" left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
				buf.append(" left join examerequisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
				buf.append(" left join examematcoletalabexterno f on d.fil_codigo = f.fil_codigo and d.exa_codigo = f.exa_codigo and d.mco_codigo = f.mco_codigo ");
				buf.append(" where a.fil_codigo = ").append(filialPadrao);
				buf.append(" and a.req_codigo in( ").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(") ");
				buf.append(" and a.exa_codigo = ? ");
				// exr_excluido is used directly as a boolean condition. The row must also have a
				// user recorded in usr_codexcluido.
				buf.append(" and a.exr_excluido and a.usr_codexcluido is not null ");
				// The first result set and statement are closed before they are replaced, so the
				// finally block only has to close the new pair.
				rs.close();
				ps.close();
				ps = st.getConnection().prepareStatement(buf.toString());
				ps.setString(1, String.valueOf(exame));
				rs = ps.executeQuery();

				if (rs.next())
					do
						retorno.add(new Registro(rs));
					while (rs.next());
			}
		}
		finally
		{
			// Closes whichever result set and statement are current, whichever branch ran and even
			// when an exception is thrown.
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}

		return retorno;
	}

	/**
	 * Returns the exam codes of the request group that are not in the given batch list, or null
	 * when the list is empty or no such exam exists. There is one placeholder per batch exam, so
	 * three exams give "not in(?,?,?)", with the codes bound in list order.
	 */
	public String[] pegaExamesRequisicaoNaoAlvaro(final String requisicao,
												  final String filialDaRequisicao,
												  final List<Registro> examesRequisicaoEvtevexLabExterno,
												  final Statement st) throws Exception
	{
		String[] retorno = null;

		// The multi-guide codes are looked up before the empty check, so that query runs even when
		// there is nothing to compare.
		final Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(st, filialDaRequisicao, requisicao, true, false);

		if (!examesRequisicaoEvtevexLabExterno.isEmpty())
		{
			final ArrayList<String> retornoAux = new ArrayList<String>();

			final List<String> exames = new ArrayList<String>();
			final List<String> marcadores = new ArrayList<String>();
			for (final Registro registro : examesRequisicaoEvtevexLabExterno)
			{
				exames.add(String.valueOf(registro.getString("exa_codigo")));
				marcadores.add("?");
			}

			final StringBuilder buf = new StringBuilder("select exa_codigo ");
			buf.append(" from examerequisicao a ");
			buf.append(" where a.fil_codigo = ").append(filialDaRequisicao);
			buf.append(" and a.req_codigo in( ").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(") ");
			buf.append(" and a.exa_codigo not in(").append(StringUtil.implode(marcadores, ",")).append(");");
			try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString()))
			{
				for (int i = 0; i < exames.size(); i++)
					ps.setString(i + 1, exames.get(i));

				final ResultSet rs = ps.executeQuery();

				while (rs.next())
					retornoAux.add(rs.getString("exa_codigo"));
			}

			if (!retornoAux.isEmpty())
			{
				retorno = new String[retornoAux.size()];

				// Copies the collected codes in query order into an array of exactly that size.
				for (int i = 0; i < retornoAux.size(); i++)
					retorno[i] = retornoAux.get(i);
			}
		}

		return retorno;
	}

	/**
	 * True when at least one active batch-exam row exists for this filial, request, exam and
	 * material. The exam code is bound as a parameter and the other codes are appended as text.
	 */
	public boolean retornaQuantidadeExameLabExterno(final String filialPadrao,
													final String requisicao,
													final String exame,
													final String material,
													final String filialExame,
													final Statement st) throws SQLException
	{
		final StringBuilder sql = new StringBuilder();
		sql.append("  select count(1) as qtde from loteexternoexamerequisicao ");
		sql.append("where \n");
		sql.append("  fil_kodigo = ").append(filialExame).append(" and \n");
		sql.append("  req_codigo = ").append(requisicao).append(" and \n");
		sql.append("  exa_codigo = ? and \n");
		sql.append("  mco_codigo = ").append(material).append(" and \n");
		sql.append("  ler_datahoraestorno is null and \n ");
		sql.append("  usr_codestorno is null ");

		try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString()))
		{
			ps.setString(1, exame);
			final ResultSet res = ps.executeQuery();

			// count(1) yields one row, so the answer is simply whether that count is above zero.
			if (res.next())
				return res.getInt("qtde") > 0;
		}

		return false;
	}

	/**
	 * Always null; lookup by filial and code is not supported.
	 */
	@Override
	public AbstractThreadVO getVO(final String filial,
								  final String codigo) throws ThreadDaoException
	{
		return null;
	}

	/**
	 * Lists one batch's exam rows for the filial, lab and request, with every column as a String.
	 * The batch number is the requisicao's "novoLote" field when present, otherwise labExternoCod.
	 * For example, novoLote=42 gives "lex_codigo = 42". No reversal filter is applied, so reversed
	 * rows are included.
	 */
	public ArrayList<Registro> verificaExamesMultiguia(final Registro requisicao,
													   final String reqCodigo,
													   final String codLabExterno,
													   final String filial,
													   final String labExternoCod,
													   final Statement st) throws SQLException
	{
		final ArrayList<Registro> exames = new ArrayList<Registro>();
		final StringBuilder buf = new StringBuilder();
		buf.append("select fil_codigo, lex_codigo, lae_codigo, req_codigo, exa_codigo, mco_codigo, fil_kodigo  ");
		buf.append(" from loteexternoexamerequisicao where ");
		buf.append(" fil_kodigo = ").append(filial);
		buf.append(" and lae_codigo = ").append(codLabExterno);
		buf.append(" and lex_codigo = ").append(requisicao.possuiCampo("novoLote") ? requisicao.getString("novoLote") : labExternoCod);
		buf.append(" and req_codigo = ").append(reqCodigo);

		final ResultSet rs = st.executeQuery(buf.toString());

		// The do-while after the first next() adds one Registro per row. If there are no rows, the
		// list stays empty.
		if (rs.next())
			do
			{
				final Registro r = new Registro();

				r.setValor("fil_codigo", rs.getString("fil_codigo"));
				r.setValor("lex_codigo", rs.getString("lex_codigo"));
				r.setValor("lae_codigo", rs.getString("lae_codigo"));
				r.setValor("req_codigo", rs.getString("req_codigo"));
				r.setValor("exa_codigo", rs.getString("exa_codigo"));
				r.setValor("mco_codigo", rs.getString("mco_codigo"));
				r.setValor("fil_kodigo", rs.getString("fil_kodigo"));

				exames.add(r);
			}
			while (rs.next());

		return exames;
	}
}
