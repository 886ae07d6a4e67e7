/*
 * Holds one external-lab exam definition (code, description, material, result lines, additional
 * data, complementary fields, reference value, antibiogram) and converts it between DOM elements
 * from the lab catalogue, a tag-based XML string stored in the database, and database rows. The
 * Element constructor and the static getExames(Element, Hashtable) read attributes and child
 * elements through the parse* helpers. The String and ResultSet constructors and
 * getExamesImportados go through parseXml and its carregarXML* helpers. getXml writes the tags
 * that parseXml reads back. Equality uses code plus material, so a Set keeps one exam per
 * code/material pair.
 */
package evtevex.laboratorio.util.parsers.alvaro;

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
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

public class ExameAlvaro implements Cloneable
{
	public static final String TAG_NUMERO_AMOSTRA = "numero-amostra";
	public static final String TAG_CODIGO_EXAME = "codigo-exame";
	public static final String TAG_CODIGO_MATERIAL = "codigo-material";
	
    private String codigo;
    private String descricao;
    private String material;
    private String materialDescricao;
    private ArrayList<LinhaResultado> linhasResultado = new ArrayList<LinhaResultado>();
    private String exameEvtevex; // Codigo evtevex do exame
    private String materialEvtevex; // Codigo evtevex do material
    private String laboratorioExternoEvtevex; // Codigo evtevex do laboratorio externo
    private String xmlEvtevex;
    private String dataAlteracao;
    private String valorReferencia;
    private List<DadoAdicional> dadosAdicionais = new ArrayList<DadoAdicional>();
    private List<CampoComplementar> camposComplementares = new ArrayList<CampoComplementar>();
    private String resultadoAntibiogramas;
    private String requisicao;
    private String unidade;
    private List<String> listaDesmembrados = new ArrayList<String>();
    public static final String TAG_FORMATO_PDF      = "formato_pdf";
    /**
     * Serialized under formato_pdf as SIM or NAO; parseXml sets it true only when that tag holds
     * exactly SIM.
     */
    private boolean formatoPDF;
    public static final String SIM = "SIM";
    public static final String NAO = "NAO";
    /**
     * Starts non-null, and every parse path writes into this same instance rather than replacing
     * it, so getXml always emits an antibiograma block unless setAntibiograma(null) was called.
     */
    private Antibiograma antibiograma = new Antibiograma();
    
    public List<String> getListaDesmembrados()
    {
		return listaDesmembrados;
	}
    
    public void setListaDesmembrados(List<String> listaDesmembrados)
    {
		this.listaDesmembrados = listaDesmembrados;
	}
    
    public void setRequisicao(String requisicao)
    {
		this.requisicao = requisicao;
	}
    
    public String getRequisicao()
    {
		return requisicao;
	}
    
    public String getResultadoAntibiogramas()
    {
		return resultadoAntibiogramas;
	}
    
    public void setResultadoAntibiogramas(String resultadoAntibiogramas)
    {
		this.resultadoAntibiogramas = resultadoAntibiogramas;
	}
    
    public ExameAlvaro()
    {
    }
    
    /**
     * A null xml leaves every field at its default, because parseXml does nothing in that case.
     */
    public ExameAlvaro(String xml)
    {
    	parseXml(xml);
    }
    
    public String getExameEvtevex()
    {
		return exameEvtevex;
	}
    
    public void setExameEvtevex(String exameEvtevex)
    {
		this.exameEvtevex = exameEvtevex;
	}
    
    public String getMaterialEvtevex()
    {
		return materialEvtevex;
	}
    
    public String getUnidade()
    {
		return unidade;
	}
    
    public void setUnidade(String unidade)
    {
		this.unidade = unidade;
	}
    
    public void setMaterialEvtevex(String materialEvtevex)
    {
		this.materialEvtevex = materialEvtevex;
	}
    
    public String getXmlEvtevex()
    {
		return xmlEvtevex;
	}
    
    public void setXmlEvtevex(String xmlEvtevex)
    {
		this.xmlEvtevex = xmlEvtevex;
	}
    
    @Override
    public String toString()
    {
        return descricao;
    }

    public String getCodigo()
    {
        return codigo;
    }

    public void setCodigo(String codigo)
    {
        this.codigo = codigo;
    }

    public String getDescricao()
    {
        return descricao;
    }

    public void setDescricao(String descricao)
    {
        this.descricao = descricao;
    }

    public ArrayList<LinhaResultado> getLinhasResultado()
    {
        return linhasResultado;
    }
    
    public Antibiograma getAntibiograma() 
    {
		return antibiograma;
	}
    
    public void setAntibiograma(Antibiograma antibiograma) 
    {
		this.antibiograma = antibiograma;
	}

    /**
     * Returns the first line whose code equals the argument, or null when none matches; lines with
     * a null code are skipped, and a null argument never matches.
     */
    public LinhaResultado getLinha(String codigo)
    {
        for (LinhaResultado linha : linhasResultado)
        {
            if (linha.getCodigo() != null && linha.getCodigo().equals(codigo))
            {
                return linha;
            }
        }
        return null;
    }

    public void setLinhasResultado(ArrayList<LinhaResultado> linhasResultado)
    {
        this.linhasResultado = linhasResultado;
    }

    public String getMaterial()
    {
        return material;
    }

    public void setMaterial(String material)
    {
        this.material = material;
    }

    public String getMaterialDescricao()
	{
		return materialDescricao;
	}
    
    public void setMaterialDescricao(String materialDescricao)
	{
		this.materialDescricao = materialDescricao;
	}
    
    public String getLaboratorioExternoEvtevex()
    {
        return laboratorioExternoEvtevex;
    }
    
    public void setLaboratorioExternoEvtevex(String laboratorioExternoEvtevex)
    {
        this.laboratorioExternoEvtevex = laboratorioExternoEvtevex;
    }
    
    public String getDataAlteracao()
	{
		return dataAlteracao;
	}
    
    public void setDataAlteracao(String dataAlteracao)
	{
		this.dataAlteracao = dataAlteracao;
	}

	public void addDadoAdicional(DadoAdicional dadoAdicional)
    {
        dadosAdicionais.add(dadoAdicional);
    }
    
    public List<DadoAdicional> getDadosAdicionais()
    {
        return dadosAdicionais;
    }
    
    public void setDadosAdicionais(List<DadoAdicional> dadosAdicionais)
    {
        this.dadosAdicionais = dadosAdicionais;
    }

	public String getValorReferencia() 
	{
		return valorReferencia;
	}

	public void setValorReferencia(String valorReferencia) 
	{
		this.valorReferencia = valorReferencia;
	}

    public List<CampoComplementar> getCamposComplementares()
    {
        return camposComplementares;
    }

    /**
     * Metodo que retorna todos os exames a partir de um ResultSet
     * @param res Consulta feita ao banco de dados com o resultado dos Exames
     * @return Conjunto com todos os Exames do resultSet
     * @throws SQLException
     */
    public static Set<ExameAlvaro> getExames(ResultSet res) throws SQLException
    {
    	// res.first() rewinds to the first row whatever the cursor position, so the ResultSet must
    	// be scrollable. An empty result gives an empty set. Rows with the same code and material
    	// collapse into the first one added, because HashSet.add keeps the existing element.
    	Funcoes.validarNaoNull(res, "res");
    	HashSet<ExameAlvaro> list = new HashSet<ExameAlvaro>();
    	if(res.first())
    	{
    		do
        	{
        		list.add(new ExameAlvaro(res));
        	}while(res.next());
    	}
    	return list;
    }
    
    /**
     * Reads the row under the current cursor: the three evtevex codes come from their own columns,
     * and everything else comes from the XML in ele_xmllabexterno.
     */
    public ExameAlvaro(ResultSet res) throws SQLException
    {
    	Funcoes.validarNaoNull(res, "res");
    	exameEvtevex = res.getString("exa_codigo");
    	materialEvtevex = res.getString("mco_codigo");
    	laboratorioExternoEvtevex = res.getString("lae_codigo");
		parseXml(res.getString("ele_xmllabexterno"));
    }
    
    /**
     * Replaces the list instead of clearing it. tempos is split on commas without trimming, so
     * "0,30,60" gives the three tempos "0", "30" and "60", and "0, 30" keeps a leading space on "
     * 30".
     */
    private void carregarXMLLinhasResultado(String xml)
    {
    	linhasResultado = new ArrayList<LinhaResultado>();
		for (String linha : StringUtil.getValores(xml, "linha_resultado"))
		{
			LinhaResultado l = new LinhaResultado();
			l.setCodigo(StringUtil.getValor(linha, "codigo"));
			l.setDescricao(StringUtil.getValor(linha, "descricao"));
			l.setUnidade(StringUtil.getValor(linha, "unidade"));
			String stringTempos = StringUtil.getValor(linha, "tempos");
			if(stringTempos != null && !stringTempos.trim().isEmpty())
			{
				for(String stringTempo : stringTempos.split(","))
				{
					l.addTempo(stringTempo);
				}
			}
			linhasResultado.add(l);
		}
    }
    
    /**
     * Blank dado entries are skipped. A dado that has a descricao subtag keeps its descricao and
     * unidade separately.
     */
    private void carregarXMLDadosAdicionais(String xml)
    {
    	dadosAdicionais = new ArrayList<DadoAdicional>();
		for (String dadoXml : StringUtil.getValores(xml, "dado"))
		{
			if (!Funcoes.textoVazio(dadoXml))
			{
				String descricao = StringUtil.getValor(dadoXml, "descricao");
				DadoAdicional dado = new DadoAdicional();
				if (Funcoes.textoVazio(descricao))
				{
					// Dado adicional inserido direto da descricao no XML
					dado.setDescricao(dadoXml);
				}
				else
				{
					dado.setDescricao(descricao);
					dado.setUnidade(StringUtil.getValor(dadoXml, "unidade"));
				}
				dadosAdicionais.add(dado);
			}
		}
    }
    
    /**
     * Writes into the existing antibiograma object, so any reference to it held elsewhere sees the
     * new values.
     */
    private void carregarXMLAntibiograma(String xml)
    {
    	antibiograma.setAntibiotico(StringUtil.getValor(xml, "antibiotico"));
    	antibiograma.setResistencia(StringUtil.getValor(xml, "resistencia"));
    	antibiograma.setMic(StringUtil.getValor(xml, "mic"));
    }
    
    /**
     * codigo must be an integer, or Integer.valueOf throws NumberFormatException and parsing
     * stops. lista_laudo is true only for "true" in any case, which matches what getXml writes
     * with String.valueOf.
     */
    private void carregarXMLCamposCompl(String xml)
    {
    	camposComplementares = new ArrayList<CampoComplementar>();
		for (String dadoXml : StringUtil.getValores(xml, "campo_compl"))
		{
			if (!Funcoes.textoVazio(dadoXml))
			{
				int codigo = Integer.valueOf(StringUtil.getValor(dadoXml, "codigo"));
				String label = StringUtil.getValor(dadoXml, "label");
				boolean listaLaudo = Boolean.valueOf(StringUtil.getValor(dadoXml, "lista_laudo"));
				camposComplementares.add(new CampoComplementar(codigo, label, listaLaudo));
			}
		}
    }
    
    /**
     * Reads a catalogue element. materiais maps material codes to descriptions; when it is null,
     * materialDescricao stays null. The acute accent character U+00B4 is stripped from the
     * description. The antibiogram is first taken from the element's own attributes and then
     * overwritten by an antibiograma child if one exists. Child names are matched
     * case-insensitively, other children are ignored, and unlike getExames(Element, Hashtable)
     * this constructor does not expand materiaispossiveis.
     */
    public ExameAlvaro(Element element, Hashtable<String, String> materiais)
    {
    	this();
        setCodigo(element.getAttribute("codigo"));
        setDescricao(element.getAttribute("descricao").replaceAll("\u00b4", ""));
        setMaterial(element.getAttribute("materialpadrao"));
        setDataAlteracao(element.getAttribute("dataalteracao"));
        if(materiais != null)
        {
        	setMaterialDescricao(materiais.get(element.getAttribute("materialpadrao")));
        }
        antibiograma.setAntibiotico(element.getAttribute("antibiograma"));
    	antibiograma.setResistencia(element.getAttribute("resistencia"));
    	antibiograma.setMic(element.getAttribute("mic"));
    	
        if (element.hasChildNodes())
        {
            List<Element> childs = XMLUtil.getElementosFilhos(element);
            for (Element c : childs)
            {
                if (c.getNodeName().equalsIgnoreCase("linhasresultado"))
                {
                    parseLinhas(c);
                    continue;
                }
                if (c.getNodeName().equalsIgnoreCase("camposcomplementares"))
                {

                    parseCamposCompl(c);
                    continue;
                }
                if(c.getNodeName().equalsIgnoreCase("valorreferencia"))
				{
                	if(c.getTextContent() != null)
                	{
                		setValorReferencia(c.getTextContent().trim());
                	}
                	continue;
				}
                if(c.getNodeName().equalsIgnoreCase("dadosAdicionais"))
                {
                	parseDadosAdicionais(c);
                	continue;
                }
                if(c.getNodeName().equalsIgnoreCase("antibiograma"))
                {
                	parseAntibiograma(c);
                }
            }
        }
    }
    
    /**
     * Builds one base exam, then one copy per possible material other than the default, compared
     * case-insensitively. With materialpadrao "SG" and possible materials SG, UR and FE, the
     * result is base (SG), UR and FE, so three exams. Here the antibiogram comes only from an
     * antibiograma child, not from the element's attributes.
     */
    public static List<ExameAlvaro> getExames(Element element, Hashtable<String, String> materiais) throws Exception
    {
    	List<ExameAlvaro> exames = new ArrayList<ExameAlvaro>();
    	List<MaterialPossivel> materiaisPossiveis = new ArrayList<MaterialPossivel>();
    	ExameAlvaro base = new ExameAlvaro();
    	
    	base.setCodigo(element.getAttribute("codigo"));
        base.setDescricao(element.getAttribute("descricao").replaceAll("\u00b4", ""));
        String codigoMaterialPadrao = element.getAttribute("materialpadrao");
        base.setMaterial(codigoMaterialPadrao);
        base.setDataAlteracao(element.getAttribute("dataalteracao"));
        
        if(materiais != null)
        	base.setMaterialDescricao(materiais.get(element.getAttribute("materialpadrao")));

    	if (element.hasChildNodes())
    	{
    		List<Element> childs = XMLUtil.getElementosFilhos(element);
    		for (Element c : childs)
    		{
    			if (c.getNodeName().equalsIgnoreCase("linhasresultado"))
    			{
    				base.parseLinhas(c);
    				continue;
    			}
    			if (c.getNodeName().equalsIgnoreCase("camposcomplementares"))
    			{
    				base.parseCamposCompl(c);
    				continue;
    			}
    			if(c.getNodeName().equalsIgnoreCase("valorreferencia"))
    			{
    				if(c.getTextContent() != null)
    				{
    					base.setValorReferencia(c.getTextContent().trim());
    				}
    				continue;
    			}
    			if(c.getNodeName().equalsIgnoreCase("dadosAdicionais"))
    			{
    				base.parseDadosAdicionais(c);
    				continue;
    			}
    			if(c.getNodeName().equalsIgnoreCase("materiaispossiveis"))
    			{
    				materiaisPossiveis = base.parseMateriaisPossiveis(c);
    				continue;
    			}
    			if(c.getNodeName().equalsIgnoreCase("antibiograma"))
    			{
    				base.parseAntibiograma(c);
    			}
    		}
    	}
    	exames.add(base);
    	
    	if(!materiaisPossiveis.isEmpty())
    	{
    		for(MaterialPossivel mat : materiaisPossiveis)
    		{
    			if(mat.getCodigo().equalsIgnoreCase(codigoMaterialPadrao))
    			{
    				continue;
    			}
    			// Object.clone makes a shallow copy, so every copy shares the base's result-line
    			// list, additional-data list, complementary-field list and antibiograma object;
    			// changing those through one exam changes them for all.
    			ExameAlvaro exameMat = (ExameAlvaro)base.clone();
    			exameMat.setMaterial(mat.getCodigo());
    			exameMat.setMaterialDescricao(mat.getDescricao());
    			
    			exames.add(exameMat);
    		}
    	}
    	
    	return exames;
    }
    
    /**
     * Every child element becomes a material regardless of its tag name; missing attributes come
     * back as empty strings from getAttribute.
     */
    private List<MaterialPossivel> parseMateriaisPossiveis(Element c)
    {
		List<MaterialPossivel> materiais = new ArrayList<MaterialPossivel>();
		List<Element> l = XMLUtil.getElementosFilhos(c);
		for (Element e : l)
        {
			MaterialPossivel mat = new MaterialPossivel();
			mat.setCodigo(e.getAttribute("codigo"));
			mat.setDescricao(e.getAttribute("descricao"));
			
			materiais.add(mat);
        }
		
		return materiais;
	}

	public ExameAlvaro(Element element)
	{
		this(element, null);
	}

    /**
     * Every child element becomes a result line and the whole list is replaced. unidade is set
     * only when the attribute exists. getAttribute returns "" for a missing tempos, so a line
     * without tempos gets none.
     */
    private void parseLinhas(Element linhas)
    {
        List<Element> l = XMLUtil.getElementosFilhos(linhas);
        ArrayList<LinhaResultado> linhasResultado = new ArrayList<LinhaResultado>();
        for (Element e : l)
        {
        	LinhaResultado linha = new LinhaResultado();
            linha.setCodigo(e.getAttribute("codigo"));
            linha.setDescricao(e.getAttribute("descricao"));
            if(e.hasAttribute("unidade"))
            {
            	linha.setUnidade(e.getAttribute("unidade"));
            }
            
            linhasResultado.add(linha);
            
            String stringTempos = e.getAttribute("tempos");
			if(stringTempos != null && !stringTempos.trim().isEmpty())
			{
				for(String stringTempo : stringTempos.split(","))
				{
					linha.addTempo(stringTempo);
				}
			}
        }
        setLinhasResultado(linhasResultado);
    }

    /**
     * Clears the current list in place, which also empties it for any shallow copy that shares it.
     * lista_laudo "S" or "s" means true. A codigo that is missing or not numeric throws
     * NumberFormatException.
     */
    private void parseCamposCompl(Element element)
    {
        List<Element> filhosElement = XMLUtil.getElementosFilhos(element);
        camposComplementares.clear();
        for (Element e : filhosElement)
        {
            int codigo = Integer.valueOf(e.getAttribute("codigo"));
            String label = e.getAttribute("label");
            boolean listaLaudo = e.getAttribute("lista_laudo").equalsIgnoreCase("s");
            camposComplementares.add(new CampoComplementar(codigo, label, listaLaudo));
        }
    }
	
    private void parseDadosAdicionais(Element element)
	{
		List<Element> filhosElement = XMLUtil.getElementosFilhos(element);
        dadosAdicionais.clear();
        for (Element e : filhosElement)
        {
        	DadoAdicional dado = new DadoAdicional();
        	// An element with one attribute, or three or more, also falls through to its text
        	// content.
        	if(e.getAttributes().getLength() == 2) //0=Nao 2=Possui os attrs
        	{
        		dado.setDescricao(e.getAttribute("descricao"));
        		dado.setUnidade(e.getAttribute("unidade"));
        	}
        	else
        	{
        		dado.setDescricao(e.getTextContent());
        	}
        	
            dadosAdicionais.add(dado);
        }
	}
    
    /**
     * Any exception is printed and swallowed, so fields set before the failure keep their new
     * values.
     */
    private void parseAntibiograma(Element element)
    {
    	try 
    	{
    		antibiograma.setAntibiotico(element.getAttribute("antibiotico"));
    		antibiograma.setResistencia(element.getAttribute("resistencia"));
    		antibiograma.setMic(element.getAttribute("mic"));
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Fields are filled only when xml is not null. The reference value goes through xmlToTexto and
     * then trim, which undoes the textoXML escaping done in getXml. Each list helper builds a new
     * list, while the antibiogram is updated in place.
     */
    private void parseXml(String xml)
    {
    	if(xml != null)
    	{
    		String exame = StringUtil.getValor(xml, "exame");
    		codigo = StringUtil.getValor(exame, "codigo");
    		descricao = StringUtil.getValor(exame, "descricao");
    		material = StringUtil.getValor(exame, "material");
    		materialDescricao = StringUtil.getValor(exame, "material_descricao");
    		dataAlteracao = StringUtil.getValor(exame, "data_alteracao");
    		valorReferencia = StringUtil.xmlToTexto(StringUtil.getValor(exame, "valor_referencia"));
    		formatoPDF = StringUtil.getValor(exame, TAG_FORMATO_PDF).equals(SIM);
    		if(valorReferencia != null)
    		{
    			valorReferencia = valorReferencia.trim();
    		}
    		
    		String linhasResultado = StringUtil.getValor(exame, "linhas_resultado");
    		String dadosAdicionais = StringUtil.getValor(exame, "dados_adicionais");
    		String camposCompl = StringUtil.getValor(exame, "campos_compl");
    		String antibiogramaParse = StringUtil.getValor(exame, "antibiograma"); 
    		
    		carregarXMLLinhasResultado(linhasResultado);
    		carregarXMLDadosAdicionais(dadosAdicionais);
    		carregarXMLCamposCompl(camposCompl);
    		carregarXMLAntibiograma(antibiogramaParse);
    	}
    }
    
    /**
     * Blocks for empty lists are omitted, and parseXml turns an omitted block back into an empty
     * list. If the builder throws, the error is logged and the partial XML built so far is
     * returned.
     */
    public String getXml()
    {
    	XMLStringBuilder xml = new XMLStringBuilder();
    	
    	try
    	{
	    	xml.abrir("alvaro");
	    	xml.abrir("exame");
	    	xml.escrever("codigo", getCodigo());
	    	xml.escrever("descricao", StringUtil.textoDB(getDescricao()));
	    	xml.escrever("material", getMaterial());
	    	xml.escrever("data_alteracao", getDataAlteracao());
	    	xml.escrever("material_descricao", getMaterialDescricao());
	    	xml.escrever("valor_referencia", StringUtil.textoXML(getValorReferencia()));
	    	
	    	// Dados Adicionais
	    	if (!dadosAdicionais.isEmpty())
	    	{
	    		xml.abrir("dados_adicionais");
	    		for (DadoAdicional dado : dadosAdicionais)
	    		{
	    			xml.abrir("dado");
	    			xml.escrever("descricao", dado.getDescricao());
	    			xml.escrever("unidade", dado.getUnidade());
	    			xml.fechar("dado");
	    		}
	    		xml.fechar("dados_adicionais");
	    	}
	    	
	    	// Linhas de resultado
	    	if (!linhasResultado.isEmpty())
	    	{
	    		xml.abrir("linhas_resultado");
	    		for (LinhaResultado l : linhasResultado)
		    	{
		    		xml.abrir("linha_resultado");
		    		xml.escrever("codigo", l.getCodigo());
		    		xml.escrever("descricao", l.getDescricao());
		    		if(!Funcoes.textoVazio(l.getUnidade()))
		    		{
		    			xml.escrever("unidade", l.getUnidade());
		    		}
		    		// Joined with commas, which carregarXMLLinhasResultado splits again.
		    		xml.escrever("tempos", StringUtil.implode(l.getTempos(), ","));
		    		// Tag names embed the line code: code "HB" with description "Hemoglobina"
		    		// writes valorRef_HB with the text "Vlr. ref./p Hemoglobina".
		    		xml.escrever("valorRef_" + l.getCodigo(), "Vlr. ref./p " + l.getDescricao());
		    		xml.escrever("metodologia_" + l.getCodigo(), "Unidade de p/" + l.getDescricao());
		    		xml.fechar("linha_resultado");
		    	}
	    		xml.fechar("linhas_resultado");
	    	}
	    	
	    	// Campos complementares
	    	if (!camposComplementares.isEmpty())
	    	{
		    	xml.abrir("campos_compl");
		    	for (CampoComplementar campo : camposComplementares)
		    	{
		    		xml.abrir("campo_compl");
		    		xml.escrever("codigo", String.valueOf(campo.getCodigo()));
		    		xml.escrever("label", campo.getLabel());
		    		xml.escrever("lista_laudo", String.valueOf(campo.isListaLaudo()));
		    		xml.fechar("campo_compl");
		    	}
		    	xml.fechar("campos_compl");
	    	}
	    	xml.escrever(TAG_FORMATO_PDF, formatoPDF ? SIM : NAO);
	    	
	    	if(antibiograma != null)
	    	{
		    	xml.abrir("antibiograma");
		    	xml.escrever("antibiotico", getAntibiograma().getAntibiotico());
		    	xml.escrever("resistencia", getAntibiograma().getResistencia());
		    	xml.escrever("mic", getAntibiograma().getMic());
		    	xml.fechar("antibiograma");
	    	}

	    	xml.fechar("exame");
	    	xml.fechar("alvaro");
    	}
    	catch (XMLStringBuilderException e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameAlvaro: 291");
		}
    	return xml.getXML();
    }
    
    /**
     * Returns true only when a non-blank alvaro tag contains a non-blank exame tag.
     */
    public static boolean isXmlValido(String xml)
    {
    	String valorAlvaro = StringUtil.getValor(xml, "alvaro");
    	if (valorAlvaro != null && valorAlvaro.trim().length() > 0)
    	{
	    	String valorExame = StringUtil.getValor(valorAlvaro, "exame");
	    	if (valorExame != null && valorExame.trim().length() > 0)
	    	{
	    		return true;
	    	}
    	}
    	return false;
    }
    
	/**
	 * Lists the exams imported for the default branch and one external lab, ordered by exam
	 * description and then by upper-cased material description. Returns an empty list when no
	 * statement is available or when the query fails; the failure is logged together with its SQL.
	 */
	public static List<ExameAlvaro> getExamesImportados(String codigoLabExterno)
	{
		ArrayList<ExameAlvaro> exames = new ArrayList<ExameAlvaro>();
		Statement st = Conexao.getStatement();
		String SQL = "";
		PreparedStatement ps = null;
		if (st != null)
		{
			try
			{
				StringBuilder bui = new StringBuilder("select * \n");
				bui.append("from examesalvaro \n");
				bui.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
				bui.append("      lae_codigo = ? \n");
				bui.append("order by alv_descricaoexame, upper(alv_descricaomaterial) ");
				
				// SQL is assigned inside the call so that the catch block can include the query
				// text in its log message.
				ps = st.getConnection().prepareStatement(SQL = bui.toString());
				// The lab code is bound as NUMERIC even though it is passed as a String.
				ps.setObject(1, codigoLabExterno, Types.NUMERIC);
				ResultSet res = ps.executeQuery();
				while (res.next())
				{
					ExameAlvaro exa = new ExameAlvaro();
					exa.setCodigo(res.getString("alv_codexame"));
					exa.setMaterial(res.getString("alv_codmaterial"));
					exa.setMaterialDescricao(res.getString("alv_descricaomaterial"));
					exa.setDescricao(res.getString("alv_descricaoexame"));
					// Runs after the column setters, so whenever alv_xml is not null the code,
					// material and descriptions are reassigned from the XML.
					exa.parseXml(res.getString("alv_xml"));
					exames.add(exa);
				}
			}
			catch (SQLException e)
			{
				ErrorLogger.mostraMensagem(
						null, e.getMessage() + "\nSQL: " + SQL, 
						e.getStackTrace(), "ExameAlvaro: 290");
			}
			finally
			{
				// Closing the statement also closes its ResultSet.
				if (ps != null)
				{
					try
					{
						ps.close();
					}
					catch (SQLException e)
					{
					}
				}
			}
		}
		return exames;
	}

	@Override
	public boolean equals(Object o)
	{
		// Se o objeto recebido nao for um exame
		// o metodo retorna false
		if(!(o instanceof ExameAlvaro))
		{
			return false;
		}
		
		// Daqui em diante o objeto recebido (o) e um exame
		ExameAlvaro e = (ExameAlvaro)o;
		// Code and material are both compared case-insensitively.
		return e.codigo.equalsIgnoreCase(this.codigo) && 
			 e.getMaterial().equalsIgnoreCase(this.material);
	}
	
	@Override
	public int hashCode()
	{
		// Uses only the code, so exams that differ only in material share a hash bucket.
		return codigo.hashCode();
	}
	
	public boolean isFormatoPDF()
	{
		return formatoPDF;
	}
	
	public void setFormatoPDF(boolean formatoPDF)
	{
		this.formatoPDF = formatoPDF;
	}

}
