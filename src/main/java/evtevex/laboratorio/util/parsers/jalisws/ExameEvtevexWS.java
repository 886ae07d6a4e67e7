/*
 * Models one external-laboratory exam and moves it between a DOM element, a tagged XML string and
 * database rows. The Element constructor and getExames(Element, Map) read attributes and child
 * sections through the private parse* methods, and the latter also emits one copy per alternative
 * material. getXml writes the tagged string that parseXml and its carregarXML* helpers read back,
 * so the tag names on both sides must stay in step. equals and hashCode key exams by code and
 * material, which is how the ResultSet-based getExames collapses duplicate rows in its set.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.laboratorio.util.parsers.alvaro.LinhaResultado;
import evtevex.laboratorio.util.parsers.alvaro.DadoAdicional;
import evtevex.laboratorio.util.parsers.alvaro.MaterialPossivel;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import evtevex.util.xml.XMLUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Cloneable so getExames(Element, Map) can copy a base exam once per material; Object.clone copies
 * fields shallowly, so the copies share the base's result-line, additional-data and
 * complementary-field lists.
 */
public class ExameEvtevexWS implements Cloneable {

    public static final String TAG_NUMERO_AMOSTRA = "numero-amostra";
    public static final String TAG_CODIGO_EXAME = "codigo-exame";
    public static final String TAG_CODIGO_MATERIAL = "codigo-material";
    private String codigo;
    private String descricao;
    private String material;
    private String materialDescricao;
    private List<LinhaResultado> linhasResultado = new ArrayList<>();
    /**
     * Filled only by the ResultSet constructor or by setters; neither getXml nor parseXml writes
     * or reads this field or the next two.
     */
    private String exameEvtevex;
    private String materialEvtevex;
    private String laboratorioExternoEvtevex;
    private String xmlEvtevex;
    private String dataAlteracao;
    private String valorReferencia;
    private List<DadoAdicional> dadosAdicionais = new ArrayList<>();
    private List<CampoComplementar> camposComplementares = new ArrayList<>();
    private String resultadoAntibiogramas;
    private String requisicao;
    private String unidade;
    private List<String> listaDesmembrados = new ArrayList<>();

    public List<String> getListaDesmembrados() {
        return listaDesmembrados;
    }

    public void setListaDesmembrados(List<String> listaDesmembrados) {
        this.listaDesmembrados = listaDesmembrados;
    }

    public void setRequisicao(String requisicao) {
        this.requisicao = requisicao;
    }

    public String getRequisicao() {
        return requisicao;
    }

    public String getResultadoAntibiogramas() {
        return resultadoAntibiogramas;
    }

    public void setResultadoAntibiogramas(String resultadoAntibiogramas) {
        this.resultadoAntibiogramas = resultadoAntibiogramas;
    }

    public ExameEvtevexWS() {
    }

    /**
     * Parses a string in the form getXml produces; a null string leaves every field at its
     * default.
     */
    public ExameEvtevexWS(String xml) {
        this.parseXml(xml);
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

    /**
     * @return the unidade
     */
    public String getUnidade() {
        return unidade;
    }

    /**
     * @param unidade the unidade to set
     */
    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public void setMaterialEvtevex(String materialEvtevex) {
        this.materialEvtevex = materialEvtevex;
    }

    /**
     * @return the xmlEvtevex
     */
    public String getXmlEvtevex() {
        return xmlEvtevex;
    }

    /**
     * @param xmlEvtevex the xmlEvtevex to set
     */
    public void setXmlEvtevex(String xmlEvtevex) {
        this.xmlEvtevex = xmlEvtevex;
    }

    /**
     * Returns the description alone, which may be null.
     */
    @Override
    public String toString() {
        return descricao;
    }

    /**
     * @return the codigo
     */
    public String getCodigo() {
        return codigo;
    }

    /**
     * @param codigo the codigo to set
     */
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    /**
     * @return the descricao
     */
    public String getDescricao() {
        return descricao;
    }

    /**
     * @param descricao the descricao to set
     */
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * @return the linhasResultado
     */
    public List<LinhaResultado> getLinhasResultado() {
        return linhasResultado;
    }

    /**
     * Returns the first line whose code equals the argument exactly, case included, or null when
     * none match; a null argument never matches because equals(null) is false.
     */
    public LinhaResultado getLinha(String codigo) {
        for (LinhaResultado linha : linhasResultado) {
            if (linha.getCodigo() != null && linha.getCodigo().equals(codigo)) {
                return linha;
            }
        }
        return null;
    }

    /**
     * @param linhasResultado the linhasResultado to set
     */
    public void setLinhasResultado(List<LinhaResultado> linhasResultado) {
        this.linhasResultado = linhasResultado;
    }

    /**
     * @return the material
     */
    public String getMaterial() {
        return material;
    }

    /**
     * @param material the material to set
     */
    public void setMaterial(String material) {
        this.material = material;
    }

    /**
     * @return the materialDescricao
     */
    public String getMaterialDescricao() {
        return materialDescricao;
    }

    /**
     * @param materialDescricao the materialDescricao to set
     */
    public void setMaterialDescricao(String materialDescricao) {
        this.materialDescricao = materialDescricao;
    }

    public String getLaboratorioExternoEvtevex() {
        return laboratorioExternoEvtevex;
    }

    public void setLaboratorioExternoEvtevex(String laboratorioExternoEvtevex) {
        this.laboratorioExternoEvtevex = laboratorioExternoEvtevex;
    }

    public String getDataAlteracao() {
        return dataAlteracao;
    }

    public void setDataAlteracao(String dataAlteracao) {
        this.dataAlteracao = dataAlteracao;
    }

    public void addDadoAdicional(DadoAdicional dadoAdicional) {
        dadosAdicionais.add(dadoAdicional);
    }

    public List<DadoAdicional> getDadosAdicionais() {
        return dadosAdicionais;
    }

    public void setDadosAdicionais(List<DadoAdicional> dadosAdicionais) {
        this.dadosAdicionais = dadosAdicionais;
    }

    public String getValorReferencia() {
        return valorReferencia;
    }

    public void setValorReferencia(String valorReferencia) {
        this.valorReferencia = valorReferencia;
    }

    public List<CampoComplementar> getCamposComplementares() {
        return camposComplementares;
    }

    /**
     * Needs a scrollable ResultSet, since first() moves back to the first row; an empty result
     * gives an empty set. Rows equal by code and material, ignoring case, keep only the first one
     * added, because HashSet.add does not replace an equal element.
     */
    public static Set<ExameEvtevexWS> getExames(ResultSet res) throws SQLException {
        Funcoes.validarNaoNull(res, "res");

        Set<ExameEvtevexWS> list = new HashSet<>();
        if (res.first()) {
            do {
                list.add(new ExameEvtevexWS(res));
            } while (res.next());
        }
        return list;
    }

    /**
     * Reads only the cursor's current row; the three internal codes come from their columns and
     * everything else comes from the XML in ele_xmllabexterno.
     */
    public ExameEvtevexWS(ResultSet res) throws SQLException {
        Funcoes.validarNaoNull(res, "res");

        this.exameEvtevex = res.getString("exa_codigo");
        this.materialEvtevex = res.getString("mco_codigo");
        this.laboratorioExternoEvtevex = res.getString("lae_codigo");
        this.parseXml(res.getString("ele_xmllabexterno"));
    }

    /**
     * Starts a new list so a second parse never appends to old lines. Tempos are stored
     * comma-joined, as getXml writes them, so "0,30,60" yields the three tempos "0", "30" and
     * "60".
     */
    private void carregarXMLLinhasResultado(String xml) {
        this.linhasResultado = new ArrayList<>();
        for (String linha : StringUtil.getValores(xml, "linha_resultado")) {
            LinhaResultado l = new LinhaResultado();
            l.setCodigo(StringUtil.getValor(linha, "codigo"));
            l.setDescricao(StringUtil.getValor(linha, "descricao"));
            l.setUnidade(StringUtil.getValor(linha, "unidade"));
            String stringTempos = StringUtil.getValor(linha, "tempos");
            if (stringTempos != null && !stringTempos.trim().isEmpty()) {
                for (String stringTempo : stringTempos.split(",")) {
                    l.addTempo(stringTempo);
                }
            }
            this.linhasResultado.add(l);
        }
    }

    private void carregarXMLDadosAdicionais(String xml) {
        this.dadosAdicionais = new ArrayList<DadoAdicional>();
        for (String dadoXml : StringUtil.getValores(xml, "dado")) {
            if (!Funcoes.textoVazio(dadoXml)) {
                String descricaoDadosAdicionais = StringUtil.getValor(dadoXml, "descricao");
                DadoAdicional dado = new DadoAdicional();
                // Without a descricao tag the whole dado text becomes the description and the unit
                // stays unset; blank dado entries were skipped above.
                if (Funcoes.textoVazio(descricaoDadosAdicionais)) {
                    dado.setDescricao(dadoXml);
                } else {
                    dado.setDescricao(descricaoDadosAdicionais);
                    dado.setUnidade(StringUtil.getValor(dadoXml, "unidade"));
                }
                this.dadosAdicionais.add(dado);
            }
        }
    }

    private void carregarXMLCamposCompl(String xml) {
        this.camposComplementares = new ArrayList<CampoComplementar>();
        for (String dadoXml : StringUtil.getValores(xml, "campo_compl")) {
            if (!Funcoes.textoVazio(dadoXml)) {
                // The codigo must be a decimal integer, or Integer.parseInt throws
                // NumberFormatException out of the whole parse. lista_laudo is true only for
                // "true" ignoring case, which matches the String.valueOf(boolean) that getXml
                // writes.
                int codigoCampo = Integer.parseInt(StringUtil.getValor(dadoXml, "codigo"));
                String label = StringUtil.getValor(dadoXml, "label");
                boolean listaLaudo = Boolean.parseBoolean(StringUtil.getValor(dadoXml, "lista_laudo"));
                this.camposComplementares.add(new CampoComplementar(codigoCampo, label, listaLaudo));
            }
        }
    }

    /**
     * Child sections are matched by name ignoring case, and unknown ones are ignored. A repeated
     * section replaces the earlier one's result. The material description is looked up in the map
     * by the default material code, and it stays null when the map is null or lacks that code.
     */
    public ExameEvtevexWS(Element element, Map<String, String> materiais) {
        this();
        setCodigo((element.getAttribute("codigo")));
        // Every acute accent character is removed from the description.
        setDescricao(element.getAttribute("descricao").replaceAll("´", ""));
        setMaterial(element.getAttribute("materialpadrao"));
        setDataAlteracao(element.getAttribute("dataalteracao"));

        if (materiais != null) {
            setMaterialDescricao(materiais.get(element.getAttribute("materialpadrao")));
        }
        if (element.hasChildNodes()) {
            List<Element> childs = XMLUtil.getElementosFilhos(element);
            for (Element c : childs) {
                if (c.getNodeName().equalsIgnoreCase("linhasresultado")) {
                    parseLinhas(c);
                } else if (c.getNodeName().equalsIgnoreCase("camposcomplementares")) {
                    parseCamposCompl(c);
                } else if (c.getNodeName().equalsIgnoreCase("valorreferencia")) {
                    if (c.getTextContent() != null) {
                        setValorReferencia(c.getTextContent().trim());
                    }
                } else if (c.getNodeName().equalsIgnoreCase("dadosAdicionais")) {
                    parseDadosAdicionais(c);
                }
            }
        }
    }

    /**
     * Returns the base exam first, then one clone for each possible material whose code differs
     * from the default, ignoring case. For example, default "A" with possible materials A, B and C
     * yields three exams with materials A, B and C in that order. Each clone takes its material
     * description from its own entry rather than from the map, and it shares the base's lists.
     */
    public static List<ExameEvtevexWS> getExames(Element element, Map<String, String> materiais) throws CloneNotSupportedException {
        List<ExameEvtevexWS> exames = new ArrayList<>();
        List<MaterialPossivel> materiaisPossiveis = new ArrayList<>();
        ExameEvtevexWS base = new ExameEvtevexWS();

        base.setCodigo((element.getAttribute("codigo")));
        base.setDescricao(element.getAttribute("descricao").replaceAll("´", ""));
        String codigoMaterialPadrao = element.getAttribute("materialpadrao");
        base.setMaterial(codigoMaterialPadrao);
        base.setDataAlteracao(element.getAttribute("dataalteracao"));

        if (materiais != null) {
            base.setMaterialDescricao(materiais.get(element.getAttribute("materialpadrao")));
        }
        if (element.hasChildNodes()) {
            List<Element> childs = XMLUtil.getElementosFilhos(element);
            for (Element c : childs) {
                if (c.getNodeName().equalsIgnoreCase("linhasresultado")) {
                    base.parseLinhas(c);
                } else if (c.getNodeName().equalsIgnoreCase("camposcomplementares")) {
                    base.parseCamposCompl(c);
                } else if (c.getNodeName().equalsIgnoreCase("valorreferencia")) {
                    if (c.getTextContent() != null) {
                        base.setValorReferencia(c.getTextContent().trim());
                    }
                } else if (c.getNodeName().equalsIgnoreCase("dadosAdicionais")) {
                    base.parseDadosAdicionais(c);
                } else if (c.getNodeName().equalsIgnoreCase("materiaispossiveis")) {
                    // If several materiaispossiveis sections appear, only the last one is kept.
                    materiaisPossiveis = base.parseMateriaisPossiveis(c);
                }
            }
        }
        exames.add(base);
        if (!materiaisPossiveis.isEmpty()) {
            for (MaterialPossivel mat : materiaisPossiveis) {
                if (!mat.getCodigo().equalsIgnoreCase(codigoMaterialPadrao)) {
                    ExameEvtevexWS exameMat = (ExameEvtevexWS) base.clone();
                    exameMat.setMaterial(mat.getCodigo());
                    exameMat.setMaterialDescricao(mat.getDescricao());
                    exames.add(exameMat);
                }
            }
        }
        return exames;
    }

    /**
     * Reads the codigo and descricao attributes of every child element; DOM getAttribute returns
     * an empty string for a missing attribute.
     */
    private List<MaterialPossivel> parseMateriaisPossiveis(Element c) {
        List<MaterialPossivel> materiais = new ArrayList<>();
        List<Element> l = XMLUtil.getElementosFilhos(c);
        for (Element e : l) {
            MaterialPossivel mat = new MaterialPossivel();
            mat.setCodigo(e.getAttribute("codigo"));
            mat.setDescricao(e.getAttribute("descricao"));
            materiais.add(mat);
        }
        return materiais;
    }

    public ExameEvtevexWS(Element element) {
        this(element, null);
    }

    /**
     * Builds a fresh list and installs it once the loop ends. The unit is set only when the
     * attribute exists, so otherwise it keeps LinhaResultado's default; tempos are split on
     * commas.
     */
    private void parseLinhas(Element linhas) {
        List<Element> l = XMLUtil.getElementosFilhos(linhas);
        ArrayList<LinhaResultado> linhasResultadoParse = new ArrayList<>();
        for (Element e : l) {
            LinhaResultado linha = new LinhaResultado();
            linha.setCodigo(e.getAttribute("codigo"));
            linha.setDescricao(e.getAttribute("descricao"));
            if (e.hasAttribute("unidade")) {
                linha.setUnidade(e.getAttribute("unidade"));
            }
            linhasResultadoParse.add(linha);

            String stringTempos = e.getAttribute("tempos");
            if (stringTempos != null && !stringTempos.trim().isEmpty()) {
                for (String stringTempo : stringTempos.split(",")) {
                    linha.addTempo(stringTempo);
                }
            }
        }
        setLinhasResultado(linhasResultadoParse);
    }

    /**
     * Empties the existing list in place before filling it. codigo must be an integer or parseInt
     * throws. lista_laudo counts as true only for "s" in either case, unlike the true/false text
     * of the string form.
     */
    private void parseCamposCompl(Element element) {
        List<Element> filhosElement = XMLUtil.getElementosFilhos(element);
        this.camposComplementares.clear();
        for (Element e : filhosElement) {
            int codigo = Integer.parseInt(e.getAttribute("codigo"));
            String label = e.getAttribute("label");
            boolean listaLaudo = e.getAttribute("lista_laudo").equalsIgnoreCase("s");
            this.camposComplementares.add(new CampoComplementar(codigo, label, listaLaudo));
        }
    }

    /**
     * An element with exactly two attributes is read as descricao plus unidade; for example
     * descricao="Peso" and unidade="kg" give description Peso and unit kg. Any other attribute
     * count, including one or none, uses the element's text as the description and leaves the unit
     * unset.
     */
    private void parseDadosAdicionais(Element element) {
        List<Element> filhosElement = XMLUtil.getElementosFilhos(element);
        this.dadosAdicionais.clear();
        for (Element e : filhosElement) {
            DadoAdicional dado = new DadoAdicional();
            if (e.getAttributes().getLength() == 2) {
                dado.setDescricao(e.getAttribute("descricao"));
                dado.setUnidade(e.getAttribute("unidade"));
            } else {
                dado.setDescricao(e.getTextContent());
            }
            this.dadosAdicionais.add(dado);
        }
    }

    /**
     * Reads everything from inside the exame tag, and each field is reassigned from what
     * StringUtil.getValor finds, so values set earlier are replaced. valor_referencia goes through
     * xmlToTexto, reversing the textoXML applied in getXml, and is then trimmed.
     */
    private void parseXml(String xml) {
        if (xml != null) {
            String exame = StringUtil.getValor(xml, "exame");
            codigo = StringUtil.getValor(exame, "codigo");
            descricao = StringUtil.getValor(exame, "descricao");
            material = StringUtil.getValor(exame, "material");
            materialDescricao = StringUtil.getValor(exame, "material_descricao");
            dataAlteracao = StringUtil.getValor(exame, "data_alteracao");
            valorReferencia = StringUtil.xmlToTexto(StringUtil.getValor(exame, "valor_referencia"));
            if (valorReferencia != null) {
                valorReferencia = valorReferencia.trim();
            }
            String linhasResultadoClone = StringUtil.getValor(exame, "linhas_resultado");
            String dadosAdicionaisClone = StringUtil.getValor(exame, "dados_adicionais");
            String camposCompl = StringUtil.getValor(exame, "campos_compl");

            this.carregarXMLLinhasResultado(linhasResultadoClone);
            this.carregarXMLDadosAdicionais(dadosAdicionaisClone);
            this.carregarXMLCamposCompl(camposCompl);
        }
    }

    /**
     * Produces alvaro wrapping exame, with the scalar fields first and then the additional data,
     * result lines and complementary fields sections, each written only when its list is
     * non-empty. The description passes through StringUtil.textoDB and the reference value through
     * textoXML, and a line's unit is left out when blank.
     */
    public String getXml() {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir("alvaro");
            xml.abrir("exame");
            xml.escrever("codigo", this.getCodigo());
            xml.escrever("descricao", StringUtil.textoDB(this.getDescricao()));
            xml.escrever("material", this.getMaterial());
            xml.escrever("data_alteracao", this.getDataAlteracao());
            xml.escrever("material_descricao", this.getMaterialDescricao());
            xml.escrever("valor_referencia", StringUtil.textoXML(this.getValorReferencia()));
            if (!dadosAdicionais.isEmpty()) {
                xml.abrir("dados_adicionais");
                for (DadoAdicional dado : dadosAdicionais) {
                    xml.abrir("dado");
                    xml.escrever("descricao", dado.getDescricao());
                    xml.escrever("unidade", dado.getUnidade());
                    xml.fechar("dado");
                }
                xml.fechar("dados_adicionais");
            }
            if (!linhasResultado.isEmpty()) {
                xml.abrir("linhas_resultado");
                for (LinhaResultado l : linhasResultado) {
                    xml.abrir("linha_resultado");
                    xml.escrever("codigo", l.getCodigo());
                    xml.escrever("descricao", l.getDescricao());
                    if (!Funcoes.textoVazio(l.getUnidade())) {
                        xml.escrever("unidade", l.getUnidade());
                    }
                    xml.escrever("tempos", StringUtil.implode(l.getTempos(), ","));
                    xml.fechar("linha_resultado");
                }
                xml.fechar("linhas_resultado");
            }
            if (!camposComplementares.isEmpty()) {
                xml.abrir("campos_compl");
                for (CampoComplementar campo : camposComplementares) {
                    xml.abrir("campo_compl");
                    xml.escrever("codigo", String.valueOf(campo.getCodigo()));
                    xml.escrever("label", campo.getLabel());
                    xml.escrever("lista_laudo", String.valueOf(campo.isListaLaudo()));
                    xml.fechar("campo_compl");
                }
                xml.fechar("campos_compl");
            }
            xml.fechar("exame");
            xml.fechar("alvaro");
        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), ExameEvtevexWS.class.getSimpleName());
        }
        return xml.getXML();        
    }

    /**
     * True only when a non-blank alvaro section holds a non-blank exame section, the shape getXml
     * writes; a blank or missing section gives false.
     */
    public static boolean isXmlValido(String xml) {
        String valorAlvaro = StringUtil.getValor(xml, "alvaro");
        if (valorAlvaro != null && valorAlvaro.trim().length() > 0) {
            String valorExame = StringUtil.getValor(valorAlvaro, "exame");
            if (valorExame != null && valorExame.trim().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty list when no statement is available or the code is not an integer. A
     * SQLException is logged with the SQL text, and the rows read so far are returned. Rows are
     * limited to fil_codigo equal to Variaveis.filialPadrao and are ordered by exam description,
     * then by material description ignoring case.
     */
    public static List<ExameEvtevexWS> getExamesImportados(String codigoLabExterno) {
        ArrayList<ExameEvtevexWS> exames = new ArrayList<ExameEvtevexWS>();
        Statement st = Conexao.getStatement();
        StringBuilder bui = new StringBuilder();
        // lae_codigo is numeric and goes into the SQL text unquoted, so only numbers are accepted
        if (st != null && codigoLabExterno != null && codigoLabExterno.trim().matches("-?\\d+")) {
            try {
                bui.append("select * \n");
                bui.append("from examesalvaro \n");
                bui.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("      lae_codigo = ").append(codigoLabExterno.trim()).append(" \n");
                bui.append("order by alv_descricaoexame, upper(alv_descricaomaterial) ");
                ResultSet res = Conexao.executeQuery(st, bui.toString());
                while (res.next()) {
                    ExameEvtevexWS exa = new ExameEvtevexWS();
                    exa.setCodigo(res.getString("alv_codexame"));
                    exa.setMaterial(res.getString("alv_codmaterial"));
                    exa.setMaterialDescricao(res.getString("alv_descricaomaterial"));
                    exa.setDescricao(res.getString("alv_descricaoexame"));
                    // When alv_xml is not null, parseXml reassigns code, description, material and
                    // material description from it, replacing the column values set above.
                    exa.parseXml(res.getString("alv_xml"));
                    exames.add(exa);
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + bui.toString(), e.getStackTrace(), ExameEvtevexWS.class.getSimpleName());
            }
        }
        return exames;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExameEvtevexWS)) {
            return false;
        }
        ExameEvtevexWS e = (ExameEvtevexWS) o;
        // Two exams are equal when both code and material match, ignoring case, so the
        // per-material clones from getExames stay distinct.
        return e.codigo.equalsIgnoreCase(codigo) && e.getMaterial().equalsIgnoreCase(material);
    }

    @Override
    public int hashCode() {
        // Only the code is hashed, ignoring case, so copies of one exam that differ only by
        // material share a hash.
        int h = 0;
        if (codigo != null) {
            for (int i = 0; i < codigo.length(); i++) {
                // Each character is folded through upper case and then lower case, the same
                // comparison equalsIgnoreCase makes, so codes equal under equals hash alike.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(codigo.charAt(i)));
            }
        }
        return h;
    }
}
