/*
 * Holds one RedeWS exam with its material and result lines, and converts between those fields and
 * an XML text with a redews root, an exame element with the exam fields, and resultado blocks.
 * Objects are built from an XML string, from a database row whose ele_xmllabexterno column carries
 * that XML, or from the examesrede table by branch and external lab code. When the XML is not
 * null, parsing fills the fields and the linhasResultado list and then calls preencheXML. After
 * that, the xml field holds the regenerated text rather than the input. preencheXML and
 * preencheCampoResultado both rebuild result blocks from linhasResultado, so that list must be
 * loaded before either is called.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ExameRedeWS {

	private String codigo;
	private String descricao;
	private String descricaoMaterial;
	private String codigoMaterial;
	private int laboratorioExterno;
	private String exameEvtevex;	
	private String materialEvtevex;
	/**
	 * Last generated or assigned XML text. preencheXML overwrites it, and preencheCampoResultado
	 * reads it, so it must be non-null before that call.
	 */
	private String xml;
	private String recipiente;
	private int versao;
	private String data;
	
	/**
	 * A new list replaces this one on each non-null parse. It stays empty when the object is built
	 * without XML or from a null XML.
	 */
	private ArrayList<LinhaResultadoRedeWS> linhasResultado = new ArrayList<LinhaResultadoRedeWS>();

	public ExameRedeWS() {		
	}
	
	public ExameRedeWS(String xml) {
		parseXml(xml);
	}
	
	public ExameRedeWS(String codigo, String descricao, String descricaoMaterial, String recipiente, int versao, String data) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.descricaoMaterial = descricaoMaterial;
		this.recipiente = recipiente;
		this.versao = versao;
		this.data = data;
	}

	public String getXml() {
		return xml;
	}
	
	public void setXml(String xml) {
		this.xml = xml;
	}
	
	public String getCodigoMaterial() {
		return codigoMaterial;
	}
	
	/**
	 * Returns the live list, not a copy, so lines a caller adds here are written the next time
	 * preencheXML or preencheCampoResultado runs.
	 */
	public ArrayList<LinhaResultadoRedeWS> getLinhasResultado() {
		return this.linhasResultado;
	}
	
	public void setCodigoMaterial(String codigoMaterial) {
		this.codigoMaterial = codigoMaterial;
	}

	public int getLaboratorioExterno() {
		return laboratorioExterno;
	}

	public void setLaboratorioExterno(int laboratorioExterno) {
		this.laboratorioExterno = laboratorioExterno;
	}
	
	
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricaoMaterial() {
		return descricaoMaterial;
	}

	public void setDescricaoMaterial(String descricaoMaterial) {
		this.descricaoMaterial = descricaoMaterial;
	}

	public String getRecipiente() {
		return recipiente;
	}

	public void setRecipiente(String recipiente) {
		this.recipiente = recipiente;
	}

	public int getVersao() {
		return versao;
	}

	public void setVersao(int versao) {
		this.versao = versao;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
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

	/**
	 * Inspeciona se o xml possui a tag principal do Exame RedeWS. 
	 * 
	 * @param xml
	 * @return
	 */
	public static boolean isXmlValido(String xml) {

		// Both the redews content and the exame content inside it must be non-blank. For example,
		// an exame tag holding only spaces makes the text invalid.
		String valorRede = StringUtil.getValor(xml, "redews");
		
		if(valorRede != null && valorRede.trim().length() > 0) {
			// Verificando tag exame
			String valorExame = StringUtil.getValor(valorRede, "exame");
			if(valorExame != null && valorExame.trim().length() > 0) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Retorna todos os exames contidos no ResultSet.
	 * 
	 * @param res
	 * @return
	 */
	public static Set<ExameRedeWS> getExames(ResultSet res) throws SQLException {
		Funcoes.validarNaoNull(res, "res");
		// A HashSet gives no iteration order. The other getExames uses a LinkedHashSet to keep
		// query order.
		Set<ExameRedeWS> list = new HashSet<ExameRedeWS>();
		// res.first() moves the cursor back to the first row, so the ResultSet must be scrollable,
		// and an empty result returns an empty set. Each row goes through the ResultSet
		// constructor, so the query must select exa_codigo, mco_codigo, lae_codigo and
		// ele_xmllabexterno.
		if(res.first()) {
			do {
				list.add(new ExameRedeWS(res));
			} while(res.next());
		}
		return list;
	}
	
	/**
	 * Retorna todos os dados adicionais pelo codigo do laboratorio externo.
	 * 
	 * @param filial
	 * @param codigoLabExterno
	 * @return
	 */
	public static Set<ExameRedeWS> getExames(int filial, int codigoLabExterno) {
		// The LinkedHashSet keeps the exams in the red_codexame order returned by the query.
		Set<ExameRedeWS> exames = new LinkedHashSet<ExameRedeWS>();
		String sql = "select red_xml from examesrede where fil_codigo = ? and lae_codigo = ? order by red_codexame";
		PreparedStatement prst = Conexao.getPreparedStatement(sql);
		try {
			prst.setInt(1, filial); // filial
			prst.setInt(2, codigoLabExterno); // lab externo 			
			ResultSet rs = null;
			try {
				rs = prst.executeQuery();
				while (rs.next()) {
					// Each red_xml value goes through the XML constructor. A null column yields an
					// exam whose XML-derived fields stay unset.
					exames.add(new ExameRedeWS(rs.getString("red_xml"))); 
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} catch (Exception e) {
			// Any failure, including a non-numeric versao in one row's XML, is logged here. The
			// set built so far is then returned, so the caller gets a partial or empty result
			// instead of an exception.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameRede");
		} finally {
			try {
				// The statement is closed on every path, and a failure while closing is only
				// printed.
				prst.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return exames;
	}

	/**
	 * Construtor para dados adicionais vindos do BD
	 * 
	 * @param res
	 * @throws SQLException
	 */
	public ExameRedeWS(ResultSet res) throws SQLException {
		Funcoes.validarNaoNull(res, "res");
		this.exameEvtevex = res.getString("exa_codigo");
		this.materialEvtevex = res.getString("mco_codigo");
		this.codigo = res.getString("exa_codigo");
		this.codigoMaterial = res.getString("mco_codigo"); // material
		this.laboratorioExterno = res.getInt("lae_codigo");
		// This runs after the column reads. When ele_xmllabexterno is not null, the codigo taken
		// from exa_codigo is overwritten by the XML codigo tag, while exameEvtevex, materialEvtevex
		// and codigoMaterial keep the column values.
		parseXml(res.getString("ele_xmllabexterno"));
	}		

	/**
	 * Rebuilds the whole XML from the fields and linhasResultado and stores it in xml. Each result
	 * line becomes a resultado block whose data, hora and responsavel tags hold fixed placeholder
	 * names, not that line's values.
	 */
	public String preencheXML() {
		
		StringBuilder bui = new StringBuilder();
		bui.append("<redews>");
		bui.append("<exame>");
			bui.append(StringUtil.getTag("codigo", this.codigo)); 
			bui.append(StringUtil.getTag("descricao", this.descricao));
			bui.append(StringUtil.getTag("desc_material", this.descricaoMaterial));
			bui.append(StringUtil.getTag("recipiente", this.recipiente));
			// versao is written as its decimal text, so an unset version appears as "0".
			bui.append(StringUtil.getTag("versao", String.valueOf(this.versao)));
			// A null data is written as an empty tag value.
			bui.append(StringUtil.getTag("data", this.data != null ? this.data.toString() : ""));
			
			for (LinhaResultadoRedeWS linhaResultadoRedeWS : linhasResultado) {
				bui.append("<resultado>");
					bui.append(StringUtil.getTag("data", "data"));
					bui.append(StringUtil.getTag("desc_data", "Data da liberação do exame"));
					bui.append(StringUtil.getTag("hora", "hora"));
					bui.append(StringUtil.getTag("desc_hora", "Hora da liberação do exame"));
					bui.append(StringUtil.getTag("responsavel", "nomeResponsavel"));
					bui.append(StringUtil.getTag("desc_responsavel", "Responsável pela liberação do exame"));
					for (CamposRedeWS campo : linhaResultadoRedeWS.getCampos()) {
						// Fields with an empty apelido are left out. Each kept field expands into
						// six fixed campo entries whose descriptions end with its desc_apelido;
						// for example, apelido "HB" with desc_apelido "Hemoglobina" gives "Unidade
						// de medida Hemoglobina" and five more like it.
						if(!campo.getApelido().isEmpty()) {
							bui.append("<campos>");
								bui.append(StringUtil.getTag("apelido", campo.getApelido()));
								bui.append(StringUtil.getTag("desc_apelido", campo.getDescricaoApelido()));
								
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "unidadeMedida"));
									bui.append(StringUtil.getTag("descricao", "Unidade de medida "+campo.getDescricaoApelido()));
								bui.append("</campo>");
								
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "valorReferencia"));
									bui.append(StringUtil.getTag("descricao", "Valor de referência "+campo.getDescricaoApelido()));
								bui.append("</campo>");
								
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "metodologia"));
									bui.append(StringUtil.getTag("descricao", "Metodologia "+campo.getDescricaoApelido()));
								bui.append("</campo>");
								
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "culturaPositiva"));
									bui.append(StringUtil.getTag("descricao", "Cultura positiva "+campo.getDescricaoApelido()));
								bui.append("</campo>");
								
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "tsaRealizado"));
									bui.append(StringUtil.getTag("descricao", "TSA realizado "+campo.getDescricaoApelido()));
								bui.append("</campo>");
								
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "notaLaudo"));
									bui.append(StringUtil.getTag("descricao", "Nota laudo "+campo.getDescricaoApelido()));
								bui.append("</campo>");
								
							bui.append("</campos>");
						}						
					}
				bui.append("</resultado>");
			}
		bui.append("</exame>");
		bui.append("</redews>");
		
		this.xml = bui.toString();
		return this.xml;
		
	}
	
	/**
	 * Replaces only the content of the existing resultado tag in xml instead of rebuilding the
	 * whole document. Unlike preencheXML, all result lines are written one after another into that
	 * single tag, with no resultado element per line.
	 */
	public String preencheCampoResultado() {
		
		StringBuilder bui = new StringBuilder();
		String campos = "";
		// new StringBuilder(null) throws NullPointerException, so xml must already be set, for
		// example by preencheXML, parseXml or setXml.
		xml = removeTag(xml,"resultado");
		
		for (LinhaResultadoRedeWS linhaResultadoRedeWS : linhasResultado) {
					bui.append(StringUtil.getTag("data", "data"));
					bui.append(StringUtil.getTag("desc_data", "Data da liberação do exame"));
					bui.append(StringUtil.getTag("hora", "hora"));
					bui.append(StringUtil.getTag("desc_hora", "Hora da liberação do exame"));
					bui.append(StringUtil.getTag("responsavel", "nomeResponsavel"));
					bui.append(StringUtil.getTag("desc_responsavel", "Responsável pela liberação do exame"));
					for (CamposRedeWS campo : linhaResultadoRedeWS.getCampos()) {
						if(!campo.getApelido().isEmpty()) {
							bui.append("<campos>");
								bui.append(StringUtil.getTag("apelido", campo.getApelido()));
								bui.append(StringUtil.getTag("desc_apelido", campo.getDescricaoApelido()));
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "unidadeMedida"));
									bui.append(StringUtil.getTag("descricao", "Unidade de medida "+campo.getDescricaoApelido()));
								bui.append("</campo>");
								
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "valorReferencia"));
									bui.append(StringUtil.getTag("descricao", "Valor de referência "+campo.getDescricaoApelido()));
								bui.append("</campo>");
								
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "metodologia"));
									bui.append(StringUtil.getTag("descricao", "Metodologia "+campo.getDescricaoApelido()));
								bui.append("</campo>");
								
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "culturaPositiva"));
									bui.append(StringUtil.getTag("descricao", "Cultura positiva "+campo.getDescricaoApelido()));
								bui.append("</campo>");
								
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "tsaRealizado"));
									bui.append(StringUtil.getTag("descricao", "TSA realizado "+campo.getDescricaoApelido()));
								bui.append("</campo>");
								
								bui.append("<campo>");
									bui.append(StringUtil.getTag("codigo", "notaLaudo"));
									bui.append(StringUtil.getTag("descricao", "Nota laudo "+campo.getDescricaoApelido()));
								bui.append("</campo>");
							bui.append("</campos>");
						}						
					}						
				
		}
		// The generated content replaces the resultado content that was cleared above, and the
		// result becomes the new xml.
		campos = addValorTag(xml, "resultado", bui.toString());
		this.xml = campos;
		return this.xml;		
	}
	
	/**
	 * Remove conteudo da tag no xml
	 * 
	 * @param xml
	 * @param tag
	 * @return
	 */
	public static String removeTag(String xml, String tag) {		
		// Works on a copy in a StringBuilder because StringUtil.setValor edits a builder in place,
		// so the string passed in is left unchanged. A null xml throws NullPointerException here.
		StringBuilder sb = new StringBuilder(xml);
		StringUtil.setValor(sb, tag, "");
		return sb.toString();
	}
	
	/**
	 * Preenche conteudo da tag xml
	 * 
	 * @param xml
	 * @param tag
	 * @param valor
	 * @return
	 */
	public static String addValorTag(String xml, String tag, String valor) {
		// Same approach as removeTag, with the given value in place of an empty one.
		StringBuilder sb = new StringBuilder(xml);
		StringUtil.setValor(sb, tag, valor);		
		return sb.toString();
	}

		
	/**
	 * A null xml changes nothing, so values set earlier stay in place, such as the column values
	 * read in the ResultSet constructor.
	 */
	private void parseXml(String xml) {
		if(xml != null) {
			// Verificando tag exame
			String exame = StringUtil.getValor(xml, "exame");
			
			// Carregando valores do exame
			this.codigo = StringUtil.getValor(exame, "codigo"); 
			this.descricao = StringUtil.getValor(exame, "descricao");
			this.descricaoMaterial = StringUtil.getValor(exame, "desc_material");
			this.recipiente = StringUtil.getValor(exame, "recipiente");
			// An empty versao gives 0. Otherwise the text is parsed, so "3" gives 3, and a
			// non-numeric value throws NumberFormatException.
			this.versao = StringUtil.getValor(exame, "versao").isEmpty() ? 0 : Integer.valueOf( StringUtil.getValor(exame, "versao") );
			this.data = StringUtil.getValor(exame,  "data");
			
 
			// Carregando linhas de resultado
			String[] linhasResultado = StringUtil.getValores(xml, "resultado");
			carregarXMLLinhasResultado(linhasResultado);	
			
			// Regenerates xml from the parsed values, so the stored xml follows preencheXML's
			// layout and not the input string.
			preencheXML();
		}
	}
	
	private void carregarXMLLinhasResultado(String[] xml) {
	    // A new list is created on each call, so a second parse replaces the earlier lines instead
	    // of appending to them.
	    this.linhasResultado = new ArrayList<LinhaResultadoRedeWS>();
	    LinhaResultadoRedeWS l;
	    for (String linha : xml) {
	        l = new LinhaResultadoRedeWS();
	        l.setData(StringUtil.getValor(linha, "data"));
	        l.setDescricaoData(StringUtil.getValor(linha, "desc_data"));
	        l.setDescricaoHora(StringUtil.getValor(linha, "desc_hora"));
	        l.setHora(StringUtil.getValor(linha, "hora"));
	        l.setResponsavel(StringUtil.getValor(linha, "responsavel"));
	        l.setDescricaoResponsavel(StringUtil.getValor(linha, "desc_responsavel"));
	        // campos blocks are searched only inside this resultado block.
	        carregarXMLLinhasCampos(StringUtil.getValores(linha, "campos"), l);

	        this.linhasResultado.add(l);

	    }
	}
	
	/**
	 * Only apelido and desc_apelido are read. The nested campo entries are not kept, and
	 * preencheXML regenerates them from desc_apelido.
	 */
	private void carregarXMLLinhasCampos(String[] xml, LinhaResultadoRedeWS resultado) {

	    ArrayList<CamposRedeWS> campos = new ArrayList<CamposRedeWS>();
	    CamposRedeWS l;
	    for (String linha : xml) {
	        l = new CamposRedeWS();
	        l.setApelido(StringUtil.getValor(linha, "apelido"));
	        l.setDescricaoApelido(StringUtil.getValor(linha, "desc_apelido"));
	        campos.add(l);

	    }
	    
	    resultado.setLinhasCampos(campos);
	}
	
	
	
}
