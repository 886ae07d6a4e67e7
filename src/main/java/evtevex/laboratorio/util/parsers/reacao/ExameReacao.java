/*
 * Holds one exam from the Reação external lab's catalog: its code, name and default material,
 * additional data, a list of fields, and the local exam, material and lab codes mapped to it. An
 * instance can be filled from a database row, a DOM element, an XML string or setters. getXml
 * writes the nested layout that parseXml reads back, and the static helpers load exams from the
 * examesreacao table or from a query result. Equality and hashing use only the exam code, ignoring
 * case, so sets built here keep one exam per code.
 */
package evtevex.laboratorio.util.parsers.reacao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import evtevex.util.xml.XMLUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

public class ExameReacao {
	private String codigoExame;
	private String nomeExame;
	private String codigoMaterialPadrao;
	private String nomeMaterialPadrao;
	private String exameEvtevex;
	private String materialEvtevex;
	private String laboratorioExternoEvtevex;
	private String xmlEvtevex;
	private String usuario;
	private Integer codigoMetodo;
	/**
	 * Starts non-null because parseXml writes into it without creating it first.
	 */
	private DadoAdicional dadosAdicionais = new DadoAdicional();
	
	/**
	 * parseXml appends to this list, so parsing into an instance that already has fields adds to
	 * them.
	 */
	private List<CampoReacao> campos = new ArrayList<CampoReacao>();
	
	public static final String CODIGO_EXAME = "codigo_exame";
	public static final String NOME_EXAME = "nome_exame";
	public static final String CODIGO_MATERIAL_PADRAO = "codigo_material_padrao";
	public static final String NOME_MATERIAL_PADRAO = "nome_material_padrao";
	public static final String TAG_EXAME = "exame";
	public static final String TAG_EXAMES = "exames";
	public static final String TAG_ADICIONAIS = "adicionais";
	public static final String REQUISITOS = "requisitos";
	public static final String MATERIAL_COLETA = "material_coleta";
	public static final String TAG_CAMPOS = "campos";
	
	
	public static final String TAG_LAYOUT_RESULTADO = "layout_resultado";
	public static final String TAG_CODIGO_GRP_LAYOUT = "codigo_grupo_layout";
	public static final String TAG_DESCRICAO_GRUPO_LAYOUT = "descricao_grupo_layout";
	public static final String TAG_NU_LAYOUT = "nu_layout";
	
	public ExameReacao() { }
	
	public ExameReacao(String xml) {
		this.parseXml(xml);
	}
	
	public String getExameEvtevex() { return exameEvtevex; }

	public void setExameEvtevex(String exameEvtevex) { this.exameEvtevex = exameEvtevex; }

	public String getMaterialEvtevex() { return materialEvtevex; }

	public void setMaterialEvtevex(String materialEvtevex) { this.materialEvtevex = materialEvtevex; }

	public String getXmlEvtevex() { return xmlEvtevex; }
	
	public void setXmlEvtevex(String xmlEvtevex) { this.xmlEvtevex = xmlEvtevex; } 
		
	/**
	 * Returns the exam name, which is null until it is set or parsed.
	 */
	public String toString() { return  this.nomeExame; }
	
	public String getCodigoExame() { return codigoExame; }

	public void setCodigoExame(String codigoExame) { this.codigoExame = codigoExame; }

	public String getNomeExame() { return nomeExame; }

	public void setNomeExame(String nomeExame) { this.nomeExame = nomeExame; }

	public String getUsuario() { return usuario; }

	public void setUsuario(String usuario) { this.usuario = usuario; }

	public void setCodigoMetodo(Integer codigoMetodo) { this.codigoMetodo = codigoMetodo; }

	public String getCodigoMaterialPadrao() { return codigoMaterialPadrao; }

	public void setCodigoMaterialPadrao(String codigoMaterialPadrao) {
		this.codigoMaterialPadrao = codigoMaterialPadrao;
	}

	public String getNomeMaterialPadrao() {	return nomeMaterialPadrao; }

	public void setNomeMaterialPadrao(String nomeMaterialPadrao) {
		this.nomeMaterialPadrao = nomeMaterialPadrao;
	}
	
	public String getLaboratorioExternoEvtevex() { return laboratorioExternoEvtevex; }

	public void setLaboratorioExternoEvtevex(String laboratorioExternoEvtevex) {
		this.laboratorioExternoEvtevex = laboratorioExternoEvtevex;
	}

	/**
	 * Replaces the current additional data instead of adding to it, so it behaves the same as
	 * setDadosAdicionais.
	 */
	public void addDadoAdicional(DadoAdicional dadoAdicional) {
		this.dadosAdicionais = dadoAdicional;
	}
	
	public DadoAdicional getDadosAdicionais() {
		return this.dadosAdicionais;
	}

	public void setDadosAdicionais(DadoAdicional dadosAdicionais) {		
		this.dadosAdicionais = dadosAdicionais;
	}

	public List<CampoReacao> getCampos() { return campos; }
	
	public void setCampos(List<CampoReacao> campos) { this.campos = campos; }
	
	/**
	 * Appends one field to the current list.
	 */
	public void setCampo(CampoReacao campo) { campos.add(campo); }
	
	private void setXML(String xml) {
		StringUtil.getValor(xml, TAG_EXAME);
		String listaCampos = StringUtil.getValor(xml, TAG_CAMPOS);
		List<String> arrayCampos = StringUtil.getListValores(listaCampos, "campo", true);
		for (String xmlCampo : arrayCampos) {
			String codigo = StringUtil.getValor(xmlCampo, "codigo");
			String comentario = StringUtil.getValor(xmlCampo, "comentario");
			campos.add(new CampoReacao(codigo, comentario));
		}
	}
	
	/**
	 * res.first() moves to the first row whatever the cursor position is, so the ResultSet must
	 * allow scrolling. An empty result gives an empty set. Rows whose exam codes match ignoring
	 * case collapse into one, and HashSet.add keeps the row seen first.
	 */
	public static Set<ExameReacao> getExames(ResultSet res) throws SQLException {
		Funcoes.validarNaoNull(res, "res");
		Set<ExameReacao> list = new HashSet<ExameReacao>();
		ExameReacao exame;
		if (res.first()) {
			do {
				exame = new ExameReacao(res);
				list.add(exame);
			} while (res.next());			
		}
		return list;
	}

	/**
	 * The three mapping columns are read directly; the catalog fields come only from the XML
	 * column and stay null when it is null.
	 */
	public ExameReacao(ResultSet res) throws SQLException {
		Funcoes.validarNaoNull(res, "res");
		this.exameEvtevex = res.getString("exa_codigo");
		this.materialEvtevex = res.getString("mco_codigo");
		this.laboratorioExternoEvtevex = res.getString("lae_codigo");
		this.parseXml(res.getString("ele_xmllabexterno"));
	}

	private void carregarXMLDadosAdicionais(String xml){
		dadosAdicionais = new DadoAdicional();
		for (String dadoXml : StringUtil.getValores(xml, "adicionais") ) {
			if (!Funcoes.textoVazio(dadoXml)) {
				String requisitos = StringUtil.getValor(dadoXml, "requisitos");
				String materialColeta = StringUtil.getValor(dadoXml, "material_coleta");
				dadosAdicionais.setRequisitos(requisitos);
				dadosAdicionais.setMaterialColeta(materialColeta);
			}
		}
	}

	/**
	 * A missing attribute gives an empty string under DOM getAttribute, not null. Each child
	 * element rebuilds dadosAdicionais, so only the last child's data remains.
	 */
	public ExameReacao(Element element) {
		this();
		setCodigoExame(element.getAttribute(CODIGO_EXAME));
		setNomeExame(element.getAttribute(NOME_EXAME));
		setCodigoMaterialPadrao(element.getAttribute(CODIGO_MATERIAL_PADRAO));
		setNomeMaterialPadrao(element.getAttribute(NOME_MATERIAL_PADRAO));
		
		if (element.hasChildNodes()) {
			List<Element> childs = XMLUtil.getElementosFilhos(element); 
			for (Element c: childs) {
				parseDadosAdicionais(c);
			}
		}		
	}

	/**
	 * Within one element, each child overwrites both values, so the last grandchild's
	 * material_coleta and requisitos win.
	 */
	private void parseDadosAdicionais(Element element) {
		List<Element> filhosElement = XMLUtil.getElementosFilhos(element);
		dadosAdicionais = new DadoAdicional();
		for (Element e : filhosElement) {
			dadosAdicionais.setMaterialColeta(e.getAttribute("material_coleta"));
			dadosAdicionais.setRequisitos(e.getAttribute("requisitos"));
		}
	}

	/**
	 * Reads the block written by getXml: exam fields from inside exame, the two additional values
	 * from dados_adicionais, then one CampoReacao per campo entry in campos. A null XML leaves the
	 * instance as it is.
	 */
	private void parseXml(String xml) {
		if (xml == null) return;

		String exame = StringUtil.getValor(xml, "exame");
		this.codigoExame = StringUtil.getValor(exame, "codigo_exame");
		this.nomeExame = StringUtil.getValor(exame, "nome_exame");
		this.codigoMaterialPadrao = StringUtil.getValor(exame, "codigo_material_padrao");
		this.nomeMaterialPadrao = StringUtil.getValor(exame, "nome_material_padrao");
		String dadosAux = StringUtil.getValor(xml, "dados_adicionais");
		dadosAdicionais.setRequisitos(StringUtil.getValor(dadosAux, REQUISITOS));
		dadosAdicionais.setMaterialColeta(StringUtil.getValor(dadosAux, MATERIAL_COLETA));
		String listaCampos = StringUtil.getValor(xml, "campos");
		List<String> arrayCampos = StringUtil.getListValores(listaCampos, "campo", true);
		for (String xmlCampo : arrayCampos) {
			String codigo = StringUtil.getValor(xmlCampo, "codigo");
			String comentario = StringUtil.getValor(xmlCampo, "comentario");
			campos.add(new CampoReacao(codigo, comentario));
		}
	}

	/**
	 * Writes exames, then exame with its four fields, then dados_adicionais only when requisitos
	 * or material_coleta is non-null, then campos with each field's own XML. If the builder
	 * throws, the error is shown and whatever had been built up to that point is returned.
	 */
	public String getXml() {
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			xml.abrir(TAG_EXAMES);
			xml.abrir(TAG_EXAME);
			xml.escrever(CODIGO_EXAME, this.getCodigoExame() );
			xml.escrever(NOME_EXAME, this.getNomeExame() );
			xml.escrever(CODIGO_MATERIAL_PADRAO, this.getCodigoMaterialPadrao() );
			xml.escrever(NOME_MATERIAL_PADRAO, this.getNomeMaterialPadrao());
			if (dadosAdicionais != null && ( dadosAdicionais.getRequisitos() != null || dadosAdicionais.getMaterialColeta() != null)) {
				xml.abrir("dados_adicionais");
				xml.escrever(REQUISITOS, dadosAdicionais.getRequisitos());
				xml.escrever(MATERIAL_COLETA, dadosAdicionais.getMaterialColeta());
				xml.fechar("dados_adicionais");
			}
			xml.abrir(TAG_CAMPOS);
			for (CampoReacao campo : campos) campo.escreveXml(xml);
			xml.fechar(TAG_CAMPOS);
			xml.fechar(TAG_EXAME);
			xml.fechar(TAG_EXAMES);
		} catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		return xml.getXML();
	}
	
	/**
	 * Returns true only when a non-blank exames block contains a non-blank exame block; for
	 * example, an exames block holding only spaces gives false.
	 */
	public static boolean isXmlValido(String xml) {
		String valorReacao = StringUtil.getValor(xml, TAG_EXAMES);
		
		if (valorReacao == null || valorReacao.trim().length() < 1) 
			return false;
		
		String valorExame = StringUtil.getValor(valorReacao, TAG_EXAME);
		
		if (valorExame == null || valorExame.trim().length() < 1) 
			return false;
		
		return true; 
	}
	
	/**
	 * Returns an empty list when no statement is available or when the query fails; in that case
	 * the error and the SQL text are shown. The branch comes from Variaveis.filialPadrao in the
	 * SQL text, and the lab code is bound as the parameter.
	 */
	public static List<ExameReacao> getExamesImportados(String codigoLabExterno) {
		List<ExameReacao> exames = new ArrayList<ExameReacao>();
		Statement st = Conexao.getStatement();
		String SQL = "";
		ResultSet res;
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder();
				bui.append(" select * \n");
				bui.append("   from examesreacao \n");
				bui.append("  where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
				bui.append("        lae_codigo = ? \n");
				bui.append("  order by rea_descricaoexame ");
				// Assigning SQL inside the call makes the error message show the query that was
				// actually prepared.
				PreparedStatement ps = st.getConnection().prepareStatement(SQL = bui.toString());
				ps.setString(1, codigoLabExterno);
				res = ps.executeQuery();
				while (res.next()) {
					ExameReacao exa = new ExameReacao();
					exa.setCodigoExame(res.getString("rea_codexame"));
					exa.setCodigoMaterialPadrao(res.getString("rea_codmaterial"));
					exa.setNomeMaterialPadrao(res.getString("rea_descricaomaterial"));
					exa.setNomeExame(res.getString("rea_descricaoexame"));
					// Runs after the column setters, so when rea_xml is not null its exam code,
					// name and material values replace the column values, including with null when
					// a tag is missing.
					exa.parseXml(res.getString("rea_xml"));
					exames.add(exa);
				}
				ps.close();
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
			}
		}
		
		return exames;
	}
	
	/**
	 * A comparação é feita pelo código do exame.
	 */
	public boolean equals(Object o) {
		// Codes match ignoring case, so "ABC" equals "abc". Two exams with null codes are equal,
		// and a null code never equals a non-null one.
		if (!(o instanceof ExameReacao)) return false;
		ExameReacao e = (ExameReacao) o;
		if (e.codigoExame == null) return this.codigoExame == null;
		return e.codigoExame.equalsIgnoreCase(this.codigoExame);
	}
	
	/**
	 * O hashCode vem do código do exame, sem distinguir maiúsculas de minúsculas, como equals.
	 */
	public int hashCode() {
		// A null codigoExame gives 0. getExames stores exams in a HashSet, which calls this
		// method.
		return this.codigoExame == null ? 0 : this.codigoExame.toUpperCase().hashCode();
	}
}
