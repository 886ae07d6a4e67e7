/*
 * Represents one exam from the external lab's XML catalog and moves it between three forms: rows
 * of the examesunilab table, the XML text stored in them, and the fields of this object. The
 * static queries read rows by branch and lab code. Each row's XML goes through novaInstanciaExame,
 * which passes the exame element's children to ServiceImportacaoUnilab, and carregarXMLExame then
 * copies a few fields back. Setters that take an isCData flag record it per tag in camposCData,
 * and getXml turns those flags into cData attributes when it rebuilds the XML.
 */
package evtevex.laboratorio.util.parsers.unilab;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import evtevex.util.xml.XMLUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExameUnilab {

	private String mnemonico;

	/**
	 * Defaults to empty; the ResultSet constructor replaces it with the exa_codigo column, which
	 * may then be null.
	 */
	private String codExaEvtevex = "";

	/**
	 * Defaults to empty; the ResultSet constructor replaces it with the mco_codigo column.
	 */
	private String codMatEvtevex = "";

	/**
	 * Public and defaulted to empty; the ResultSet constructor replaces it with the lae_codigo
	 * column.
	 */
	public String codLabExterno = "";

	private String nome;

	private String materialDescricao;

	private String exameEvtevex;

	private String materialEvtevex;

	private String laboratorioExternoEvtevex;

	/**
	 * carregarXMLExame fills this with the getXml output of the parsed copy, while
	 * getExames(String) stores the raw unl_xml column here.
	 */
	private String xmlEvtevex;

	private String valorReferencia;

	private String sexo;

	private String metodo;

	private String codigoMtbi = "";

	private String nomemtbi;

	private String alteramtbi;

	private String vigencia;

	private Integer prazo;

	private String agrupamentoAmostra;

	private String volumeRecomendavel;

	private String numeroAmostra;

	private String dataLiberacao;

	private String conservacao;

	private String tempoDeJejum;

	private String instrucoesPaciente;

	private String instrucoesSite;

	private String instrucoesColeta;

	private String instrucoesTransporte;

	private String porSexo;

	private String porFaixaEtaria;

	private List<ExameUnilab> amostraAdicional = new ArrayList<ExameUnilab>();

	/**
	 * Written by getXml under configuracoes; every Configuracao that has result lines needs a
	 * FaixaEtaria with both day bounds set.
	 */
	private List<Configuracao> configuracoes = new ArrayList<Configuracao>();

	private String requisicao;

	private List<String> listaDesmembrados = new ArrayList<String>();

	private Registro registro;

	/**
	 * Maps a lower-case tag name to the isCData flag given to its setter; the last call for a tag
	 * wins, and a tag absent from the map gets no cData attribute in getXml.
	 */
	private Map<String, Boolean> camposCData = new HashMap<String, Boolean>();

	/**
	 * Contrutor para popular a classe apartir do <code>ResultSet</code> <code>res</code>
	 * 
	 * @param res
	 * @throws SQLException
	 * 
	 */
	public ExameUnilab(ResultSet res) throws SQLException {

		// The cursor must already be on a row. The XML column is read last, so the three codes are
		// set even when the XML yields nothing.
		Funcoes.validarNaoNull(res, "res");

		codExaEvtevex = res.getString("exa_codigo");
		codMatEvtevex = res.getString("mco_codigo");
		codLabExterno = res.getString("lae_codigo");
		// A null or unparseable ele_xmllabexterno leaves the XML-derived fields at their defaults.
		carregarXMLExame(res.getString("ele_xmllabexterno"));

	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo, boolean isCData) {

		this.camposCData.put("sexo", isCData);
		this.sexo = sexo;
	}

	public String getMetodo() {
		return metodo;
	}

	public void setMetodo(String metodo, boolean isCData) {
		this.camposCData.put("metodo", isCData);
		metodo = removerCData(metodo, isCData);
		this.metodo = metodo;
	}

	public String getCodigoMtbi() {
		return codigoMtbi;
	}

	public void setCodigoMtbi(String codigoMtbi, boolean isCData) {
		this.camposCData.put("codigomtbi", isCData);
		codigoMtbi = removerCData(codigoMtbi, isCData);
		this.codigoMtbi = codigoMtbi;
	}

	public String getNomemtbi() {
		return nomemtbi;
	}

	public void setNomemtbi(String nomemtbi, boolean isCData) {
		this.camposCData.put("nomemtbi", isCData);
		this.nomemtbi = removerCData(nomemtbi, isCData);
	}

	public String getAlteramtbi() {
		return alteramtbi;
	}

	public void setAlteramtbi(String alteramtbi, boolean isCData) {
		this.camposCData.put("alteramtbi", isCData);
		this.alteramtbi = removerCData(alteramtbi, isCData);
	}

	public String getVigencia() {
		return vigencia;
	}

	public void setVigencia(String vigencia, boolean isCData) {
		this.camposCData.put("vigencia", isCData);
		this.vigencia = removerCData(vigencia, isCData);
	}

	public Integer getPrazo() {
		return prazo;
	}

	public void setPrazo(Integer prazo) {
		this.prazo = prazo;
	}

	public String getAgrupamentoAmostra() {
		return agrupamentoAmostra;
	}

	public void setAgrupamentoAmostra(String agrupamentoAmostra, boolean isCData) {
		this.camposCData.put("agrupamentoamostra", isCData);
		this.agrupamentoAmostra = removerCData(agrupamentoAmostra, isCData);
	}

	public String getVolumeRecomendavel() {
		return volumeRecomendavel;
	}

	public void setVolumeRecomendavel(String volumeRecomendavel, boolean isCData) {
		this.camposCData.put("volumerecomendavel", isCData);
		this.volumeRecomendavel = removerCData(volumeRecomendavel, isCData);
	}

	public String getConservacao() {
		return conservacao;
	}

	public void setConservacao(String conservacao, boolean isCData) {
		this.camposCData.put("conservacao", isCData);
		this.conservacao = removerCData(conservacao, isCData);
	}

	public String getTempoDeJejum() {
		return tempoDeJejum;
	}

	public void setTempoDeJejum(String tempoDeJejum, boolean isCData) {
		this.camposCData.put("tempodejejum", isCData);
		this.tempoDeJejum = removerCData(tempoDeJejum, isCData);
	}

	public String getInstrucoesPaciente() {
		return instrucoesPaciente;
	}

	public void setInstrucoesPaciente(String instrucoesPaciente, boolean isCData) {
		this.camposCData.put("instrucoespaciente", isCData);
		this.instrucoesPaciente = removerCData(instrucoesPaciente, isCData);
	}

	public String getInstrucoesSite() {
		return instrucoesSite;
	}

	public void setInstrucoesSite(String instrucoesSite, boolean isCData) {
		this.camposCData.put("instrucoessite", isCData);
		this.instrucoesSite = removerCData(instrucoesSite, isCData);
	}

	public String getInstrucoesColeta() {
		return instrucoesColeta;
	}

	public void setInstrucoesColeta(String instrucoesColeta, boolean isCData) {
		this.camposCData.put("instrucoescoleta", isCData);
		this.instrucoesColeta = removerCData(instrucoesColeta, isCData);
	}

	public String getInstrucoesTransporte() {
		return instrucoesTransporte;
	}

	public void setInstrucoesTransporte(String instrucoesTransporte, boolean isCData) {
		this.camposCData.put("instrucoestransporte", isCData);
		this.instrucoesTransporte = removerCData(instrucoesTransporte, isCData);
	}

	public String getPorSexo() {
		return porSexo;
	}

	public void setPorSexo(String porSexo, boolean isCData) {
		this.camposCData.put("porsexo", isCData);
		this.porSexo = removerCData(porSexo, isCData);
	}

	public String getPorFaixaEtaria() {
		return porFaixaEtaria;
	}

	public void setPorFaixaEtaria(String porFaixaEtaria, boolean isCData) {
		this.camposCData.put("porfaixaetaria", isCData);
		this.porFaixaEtaria = removerCData(porFaixaEtaria, isCData);
	}

	public List<ExameUnilab> getAmostraAdicional() {
		return amostraAdicional;
	}

	public void setAmostraAdicional(List<ExameUnilab> amostraAdicional, boolean isCData) {
		this.camposCData.put("amostraadicional", isCData);
		this.amostraAdicional = amostraAdicional;
	}

	public List<Configuracao> getConfiguracoes() {
		return configuracoes;
	}

	public void setConfiguracoes(List<Configuracao> configuracoes) {
		this.configuracoes = configuracoes;
	}

	public String getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(String requisicao) {
		this.requisicao = requisicao;
	}

	public String getMnemonico() {
		return mnemonico;
	}

	public void setNome(String nome, boolean isCData) {
		this.camposCData.put("nome", isCData);
		this.nome = removerCData(nome, isCData);
	}

	public ExameUnilab() {
	}

	public ExameUnilab(String xml) {

		carregarXMLExame(xml);
	}

	/**
	 * Returns the same value as getMnemonico; the mnemonic is used as the exam code.
	 */
	public String getCodigo() {
		return mnemonico;
	}

	public void setMnemonico(String mnemonico, boolean isCData) {
		this.camposCData.put("mnemonico", isCData);
		this.mnemonico = removerCData(mnemonico, isCData);
	}

	public String getNome() {
		return nome;
	}

	public void setv(String nome) {
		this.nome = nome;
	}

	public String getMaterialDescricao() {
		return materialDescricao;
	}

	public void setMaterialDescricao(String materialDescricao) {
		this.materialDescricao = materialDescricao;
	}

	public String getExameEvtevex() {
		return exameEvtevex;
	}

	public void setExameEvtevex(String exameEvtevex) {
		this.exameEvtevex = exameEvtevex;
	}

	public String getMaterialEvtevex() {
		return materialEvtevex;
	}

	public void setMaterialEvtevex(String materialEvtevex) {
		this.materialEvtevex = materialEvtevex;
	}

	public String getLaboratorioExternoEvtevex() {
		return laboratorioExternoEvtevex;
	}

	public void setLaboratorioExternoEvtevex(String laboratorioExternoEvtevex) {
		this.laboratorioExternoEvtevex = laboratorioExternoEvtevex;
	}

	public String getXmlEvtevex() {
		return xmlEvtevex;
	}

	public void setXmlEvtevex(String xmlEvtevex) {
		this.xmlEvtevex = xmlEvtevex;
	}

	public String getValorReferencia() {
		return valorReferencia;
	}

	public void setValorReferencia(String valorReferencia) {
		this.valorReferencia = valorReferencia;
	}

	public List<String> getListaDesmembrados() {
		return listaDesmembrados;
	}

	public void setListaDesmembrados(List<String> listaDesmembrados) {
		this.listaDesmembrados = listaDesmembrados;
	}

	public String getNumeroAmostra() {
		return numeroAmostra;
	}

	public void setNumeroAmostra(String numeroAmostra) {
		this.numeroAmostra = numeroAmostra;
	}

	public String getDataLiberacao() {
		return dataLiberacao;
	}

	public void setDataLiberacao(String dataLiberacao) {
		this.dataLiberacao = dataLiberacao;
	}

	public Registro getRegistro() {
		return registro;
	}

	public void setRegistro(Registro registro) {
		this.registro = registro;
	}

	/**
	 * Retorna um conjunto de objetos <code>ExameUnilab</code> do laboratório com o código <code>codigoLaboratorio</code>
	 * 
	 * @param filial
	 * @param codigoLaboratorio
	 * @return
	 * @throws SQLException
	 */
	public static Set<ExameUnilab> getExames(Integer filial, Integer codigoLaboratorio) throws SQLException {

		// filial and codigoLaboratorio are appended without quotes, so a null argument becomes the
		// text null in the query.
		StringBuilder bui = new StringBuilder("select ");
		bui.append(" unl_xml from examesunilab ");
		bui.append(" where fil_codigo = ").append(filial);
		bui.append(" and lae_codigo = ").append(codigoLaboratorio);
		bui.append(" order by unl_codigoexame ");

		Statement st = Conexao.getStatement();
		ResultSet res = Conexao.executeQuery(st, bui);

		// ExameUnilab keeps Object identity equality, so each row becomes its own element;
		// iterating the HashSet does not follow the order by sequence.
		Set<ExameUnilab> exames = new HashSet<ExameUnilab>();
		while (res.next()) {

			exames.add(new ExameUnilab(res.getString("unl_xml")));
		}

		Conexao.fecharStatement(st);

		return exames;
	}

	/**
	 * Retorna a instância do objeto <code>ExameUnilab</code> correspondente ao <code>codExame</code> e ao <code>codMaterial</code>
	 * 
	 * @param filial
	 * @param codigoLaboratorio
	 * @param codExame
	 * @param codMaterial
	 * @return a instância de <code>ExameUnilab</code>, se não encontrar retorna <code>null</code>
	 * @throws SQLException
	 */
	public static ExameUnilab getExame(String filial, String codigoLaboratorio, String codExame, String codMaterial) throws SQLException {

		StringBuilder bui = new StringBuilder("select");
		bui.append(" unl_xml from examesunilab ");
		bui.append(" where fil_codigo = ").append(filial);
		bui.append(" and lae_codigo = ").append(codigoLaboratorio);
		// Only the exam code is quoted through DBUtil.bdText; the branch and lab codes are
		// inserted as given.
		bui.append(" and unl_codigoexame = ").append(DBUtil.bdText(codExame));

		// Without a material code, rows for any material of that exam match, and only the first
		// row returned is used.
		if (!Funcoes.textoVazio(codMaterial)) {

			bui.append(" and unl_codigomaterial = ").append(DBUtil.bdText(codMaterial));
		}

		Statement st = Conexao.getStatement();
		ResultSet res = Conexao.executeQuery(st, bui);

		ExameUnilab exame = null;
		if (res.next()) {

			exame = new ExameUnilab(res.getString("unl_xml"));
		}

		Conexao.fecharStatement(st);

		return exame;

	}

	/**
	 * Always uses the default branch (Variaveis.filialPadrao). The XML is not parsed: the raw
	 * column is stored in xmlEvtevex, and the material description goes into nomemtbi.
	 */
	public static Set<ExameUnilab> getExames(String codigoLaboratorio) throws SQLException {

		StringBuilder bui = new StringBuilder("select * ");
		bui.append(" from examesunilab ");
		bui.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		bui.append(" and lae_codigo = ").append(codigoLaboratorio);
		bui.append(" order by unl_codigoexame ");

		Statement st = Conexao.getStatement();
		ResultSet res = Conexao.executeQuery(st, bui);

		// The setters get isCData false, so each value passes through StringUtil.limpaCdata, and
		// camposCData records false for mnemonico, nome and nomemtbi; getXml then writes
		// cData="não" on nomemtbi only.
		Set<ExameUnilab> exames = new HashSet<ExameUnilab>();
		while (res.next()) {

			ExameUnilab exa = new ExameUnilab();
			exa.setMnemonico(res.getString("unl_codigoexame"), false);
			exa.setNome(res.getString("unl_descricaoexame"), false);
			exa.setNomemtbi(res.getString("unl_descricaomaterial"), false);
			exa.setXmlEvtevex(res.getString("unl_xml"));
			exames.add(exa);
		}

		Conexao.fecharStatement(st);

		return exames;
	}

	/**
	 * Retorna a instância de <code>ExameUnilab</code> montada a partir do <code>xml</code>
	 * 
	 * @param xml
	 * @return uma instância de <code>ExameUnilab</code>
	 */
	public static ExameUnilab novaInstancia(String xml) {

		// The null check runs before construction because the constructor ignores a null string
		// and would return an empty object.
		Funcoes.validarNaoNull(xml, "xml");

		return new ExameUnilab(xml);
	}

	public static ExameUnilab novaInstanciaExame(String xml) {

		ServiceImportacaoUnilab siu = new ServiceImportacaoUnilab();

		Funcoes.validarNaoNull(xml, "xml");

		ExameUnilab exameUnilab = null;
		try {
			Document doc = XMLUtil.analisarXMLString(xml);
			if (doc != null) {
				Element raiz = doc.getDocumentElement();
				// The root tag must match Protocolo.Unilab's name, ignoring case; any other root
				// yields null without a logged message.
				if (raiz.getNodeName().equalsIgnoreCase(Protocolo.Unilab.name())) {
					List<Element> filhos = XMLUtil.getElementosFilhos(raiz);
					// Each exame child is parsed in turn and replaces the previous result, so with
					// several exame elements only the last is returned.
					for (Element e : filhos) {
						if (e.getNodeName().equalsIgnoreCase("exame")) {
							exameUnilab = siu.parseExameUnilab(XMLUtil.getElementosFilhos(e));
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, parse errors included, is shown through ErrorLogger, and the method
			// returns the last exam parsed before the failure, or null.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel importar o resultado."+ "\n" + e.getMessage(), e.getStackTrace());
		}
		return exameUnilab;
	}

	/**
	 * Copies only five fields from the parsed instance. camposCData is not copied, so getXml on
	 * this object writes no cData attributes until flagged setters are called. xmlEvtevex receives
	 * the XML re-serialized from the parsed instance, not the input string.
	 */
	public void carregarXMLExame(String xml) {

		// A null xml is ignored, and a failed parse returns early, so in both cases the current
		// fields stay as they were.
		if (xml != null) {
			ExameUnilab e = novaInstanciaExame(xml);
			if (e == null) {
				return;
			}

			this.mnemonico = e.getMnemonico();
			this.nome = e.getNome();
			this.metodo = e.getMetodo();
			this.nomemtbi = e.getNomemtbi();
			this.codigoMtbi = e.getCodigoMtbi();
			this.setXmlEvtevex(e.getXml());
		}
	}

	/**
	 * Retorna se o xml é um xml de exames válido
	 * 
	 * @param xml
	 * @return <i>true</i> se os dados estiverem nas tags válidas de importação, caso contrario <i>false</i>
	 */
	public static boolean isXmlValido(String xml) {

		// Checks text only, without parsing: the content StringUtil.getValor finds under the
		// Unilab tag must be non-blank and must hold a non-blank exame tag. For example, an exame
		// tag holding only spaces returns false.
		String valorUnilab = StringUtil.getValor(xml, Protocolo.Unilab.name());

		if (valorUnilab != null && valorUnilab.trim().length() > 0) {
			String valorExame = StringUtil.getValor(valorUnilab, "exame");
			if (valorExame != null && valorExame.trim().length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retorna um conjunto de <code>ExameUnilab</code> apartir do <code>resultSet</code>
	 * 
	 * @param res
	 * @return um conjunto de <code>ExameUnilab</code>
	 * @throws SQLException
	 */
	public static Set<ExameUnilab> getExames(ResultSet res) throws SQLException {

		Funcoes.validarNaoNull(res, "res");

		HashSet<ExameUnilab> list = new HashSet<ExameUnilab>();
		// first() needs a scrollable ResultSet and throws SQLException on a forward-only one. It
		// also rewinds, so rows the caller already read are read again; an empty result gives an
		// empty set.
		if (res.first()) {

			do {

				list.add(new ExameUnilab(res));
			} while (res.next());
		}

		return list;
	}

	public String getXml() {

		XMLStringBuilder xml = new XMLStringBuilder();

		try {

			@SuppressWarnings("unused")
			ServiceImportacaoUnilab siu = new ServiceImportacaoUnilab();
			// Builds Unilab, then exame, with seven fields in a fixed order plus configuracoes.
			// Fields not written here, such as sexo, prazo or the instruction texts, cannot be
			// restored by parsing this output.
			xml.abrir(Protocolo.Unilab.name());
			xml.abrir("exame");
			xml.escrever("mnemonico", getMnemonico());
			// nome and metodo pass through StringUtil.textoDB; nome gets no cData attribute even
			// when its setter recorded one.
			xml.escrever("nome", StringUtil.textoDB(getNome()));

			xml.escrever("metodo", StringUtil.textoDB(getMetodo()), this.adicionaAtributosCData("metodo"));
			xml.escrever("nomemtbi", getNomemtbi(), this.adicionaAtributosCData("nomemtbi"));
			xml.escrever("codigomtbi", getCodigoMtbi(), this.adicionaAtributosCData("codigomtbi"));
			xml.escrever("vigencia", getVigencia(), this.adicionaAtributosCData("vigencia"));
			xml.escrever("tempodejejum", getTempoDeJejum(), this.adicionaAtributosCData("tempodejejum"));

			if (configuracoes.size() > 0) {
				xml.abrir("configuracoes");

				for (Configuracao conf : configuracoes) {
					xml.abrir("configuracao");
					// A configuration with no result lines is still written, as an empty
					// configuracao element. diasInicio and diasFim must be non-null, since
					// toString is called on them.
					if (conf.getLinhasDeResultado().size() > 0) {
						xml.escrever("descricao", conf.getDescricao());
						xml.escrever("sexoconf", conf.getSexoConf());
						xml.abrir("faixaetaria");
						xml.escrever("diasinicio", conf.getFaixaEtaria().getDiasInicio().toString());
						xml.escrever("diasfim", conf.getFaixaEtaria().getDiasFim().toString());
						xml.fechar("faixaetaria");

						xml.abrir("linhasderesultado");
						for (LinhaResultado l : conf.getLinhasDeResultado()) {
							xml.abrir("linhaderesultado");
							xml.escrever("variavel", l.getVariavel());
							xml.escrever("descricao", l.getDescricao());
							xml.escrever("unidade", l.getUnidade());
							xml.escrever("valordereferencia", l.getValorReferencia());
							xml.escrever("tipo", l.getTipo());
							xml.escrever("obrigatorio", l.getObrigatorio());
							xml.fechar("linhaderesultado");
						}
						xml.fechar("linhasderesultado");
					}
					xml.fechar("configuracao");
				}
				xml.fechar("configuracoes");
			}
			xml.fechar("exame");

			xml.fechar(Protocolo.Unilab.name());
		}
		catch (XMLStringBuilderException e) {
			// On a builder error the message is logged and the partly built XML is still returned.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUnilab: 291");
		}
		return xml.getXML();

	}

	/**
	 * Example: after setMetodo(x, true) this returns {cData=sim}, after setMetodo(x, false) it
	 * returns {cData=não}, and with no setter call it returns an empty map, so no attribute is
	 * written.
	 */
	private Map<String, String> adicionaAtributosCData(String tag) {
		Map<String, String> atributos = new HashMap<String, String>();
		if (this.camposCData.containsKey(tag)) {
			atributos.put("cData", camposCData.get(tag) ? "sim" : "não");
		}
		return atributos;
	}

	/**
	 * A value flagged as CDATA is kept verbatim; any other value passes through
	 * StringUtil.limpaCdata.
	 */
	private String removerCData(String valor, boolean isCData) {
		return !isCData ? StringUtil.limpaCdata(valor) : valor;
	}

	public void setCodExaEvtevex(String codExaEvtevex) {
		this.codExaEvtevex = codExaEvtevex;
	}

	public String getCodExaEvtevex() {
		return codExaEvtevex;
	}

	public void setCodMatEvtevex(String codMatEvtevex) {
		this.codMatEvtevex = codMatEvtevex;
	}

	public String getCodMatEvtevex() {
		return codMatEvtevex;
	}
}
