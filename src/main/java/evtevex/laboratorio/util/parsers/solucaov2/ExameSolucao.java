/*
 * Models one external-lab exam definition, with its result lines, extra data items and
 * complementary fields, and moves it between three forms: a DOM Element, a tagged text string kept
 * in database columns, and the text produced by getXml. The ResultSet and String constructors go
 * through parseXml, which fills the scalar fields and then hands each sub-section to a carregarXML
 * loader. The Element constructor instead walks the child nodes and sends each one to a parse
 * helper. getExames and getExamesImportados build collections of instances from queries. Identity
 * for equals, hashCode and the HashSet in getExames is the exam code compared without regard to
 * case.
 */
package evtevex.laboratorio.util.parsers.solucaov2;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.alvaro.CampoComplementar;
import evtevex.laboratorio.util.parsers.alvaro.DadoAdicional;
import evtevex.laboratorio.util.parsers.alvaro.LinhaResultado;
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
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

public class ExameSolucao {

    private String codigo;
    private String descricao;
    private String material;
    private String materialDescricao;
    /**
     * Replaced as a whole, never appended to, by carregarXMLLinhasResultado and parseLinhas;
     * getLinha and getXml read it in insertion order.
     */
    private ArrayList<LinhaResultado> linhasResultado = new ArrayList();
    private String exameEvtevex;
    private String materialEvtevex;
    private String laboratorioExternoEvtevex;
    private String xmlEvtevex;
    private String dataAlteracao;
    private String valorReferencia;
    /**
     * parseDadosAdicionais clears this list in place, so a list handed in through
     * setDadosAdicionais is emptied as well; carregarXMLDadosAdicionais instead swaps in a new
     * list.
     */
    private List<DadoAdicional> dadosAdicionais = new ArrayList();
    /**
     * There is no setter, so this list is filled only by parsing: parseCamposCompl clears it in
     * place, while carregarXMLCamposCompl replaces it with a new list.
     */
    private List<CampoComplementar> camposComplementares = new ArrayList();
    private String resultadoAntibiogramas;
    private String requisicao;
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

    public ExameSolucao() {
    }

    /**
     * A null string leaves every field at its default, so the object then has a null codigo.
     */
    public ExameSolucao(String xml) {
        parseXml(xml);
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

    public String getXmlEvtevex() {
        return xmlEvtevex;
    }

    public void setXmlEvtevex(String xmlEvtevex) {
        this.xmlEvtevex = xmlEvtevex;
    }

    /**
     * Returns only the description, which stays null on an object built with the no-argument
     * constructor until setDescricao is called.
     */
    @Override
    public String toString() {
        return descricao;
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

    public ArrayList<LinhaResultado> getLinhasResultado() {
        return linhasResultado;
    }

    /**
     * Linear search that returns the first line whose code matches the argument exactly, with case
     * counted. Lines with a null code are skipped, and a null or unknown argument yields null.
     */
    public LinhaResultado getLinha(String codigo) {
        for (LinhaResultado linha : linhasResultado) {
            if (linha.getCodigo() != null && linha.getCodigo().equals(codigo)) {
                return linha;
            }
        }
        return null;
    }

    public void setLinhasResultado(ArrayList<LinhaResultado> linhasResultado) {
        this.linhasResultado = linhasResultado;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getMaterialDescricao() {
        return materialDescricao;
    }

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
        this.dadosAdicionais.add(dadoAdicional);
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
     * res.first() rewinds the cursor, which JDBC allows only on a scrollable ResultSet; an empty
     * result gives an empty set. Because equality is by code, rows whose codes differ only in case
     * collapse into the first instance added.
     */
    public static Set<ExameSolucao> getExames(ResultSet res) throws SQLException {
        Funcoes.validarNaoNull(res, "res");
        HashSet<ExameSolucao> list = new HashSet();
        if (res.first()) {
            do {
                list.add(new ExameSolucao(res));
            } while (res.next());
        }
        return list;
    }

    /**
     * A <i>ResultSet</i> deve ser no mínimo a partir da tabela
     * <i>examematcoletalabexterno</i>
     *
     * @param res
     * @throws SQLException
     */
    public ExameSolucao(ResultSet res) throws SQLException {
        Funcoes.validarNaoNull(res, "res");
        // The three identifiers are taken straight from their columns; every other field comes
        // from the XML column through parseXml.
        exameEvtevex = res.getString("exa_codigo");
        materialEvtevex = res.getString("mco_codigo");
        laboratorioExternoEvtevex = res.getString("lae_codigo");
        parseXml(res.getString("ele_xmllabexterno"));
    }

    /**
     * Builds one line per linha_resultado entry. Example: tempos "10,20,30" adds the times "10",
     * "20" and "30" in order. Pieces are not trimmed, so "10, 20" yields " 20". A null or blank
     * tempos adds no times.
     */
    private void carregarXMLLinhasResultado(String xml) {
        linhasResultado = new ArrayList<>();
        for (String linha : StringUtil.getValores(xml, "linha_resultado")) {
            LinhaResultado l = new LinhaResultado();
            l.setCodigo(StringUtil.getValor(linha, "codigo"));
            l.setDescricao(StringUtil.getValor(linha, "descricao"));
            String stringTempos = StringUtil.getValor(linha, "tempos");
            if (stringTempos != null && !stringTempos.trim().isEmpty()) {
                for (String stringTempo : stringTempos.split(",")) {
                    l.addTempo(stringTempo);
                }
            }
            linhasResultado.add(l);
        }
    }

    /**
     * Empty entries are skipped. An entry with no descricao sub-value is taken whole as the
     * description and gets no unit; otherwise descricao and unidade are read separately.
     */
    private void carregarXMLDadosAdicionais(String xml) {
        dadosAdicionais = new ArrayList<>();
        for (String dadoXml : StringUtil.getValores(xml, "dado")) {
            if (!Funcoes.textoVazio(dadoXml)) {
                String descricao = StringUtil.getValor(dadoXml, "descricao");
                DadoAdicional dado = new DadoAdicional();
                if (Funcoes.textoVazio(descricao)) {
                    dado.setDescricao(dadoXml);
                } else {
                    dado.setDescricao(descricao);
                    dado.setUnidade(StringUtil.getValor(dadoXml, "unidade"));
                }
                dadosAdicionais.add(dado);
            }
        }
    }

    /**
     * codigo goes through Integer.valueOf, so a non-numeric value throws NumberFormatException out
     * of parseXml and the calling constructor. lista_laudo is true only for the text "true" in any
     * letter case, which is the form getXml writes.
     */
    private void carregarXMLCamposCompl(String xml) {
        camposComplementares = new ArrayList<>();
        for (String dadoXml : StringUtil.getValores(xml, "campo_compl")) {
            if (!Funcoes.textoVazio(dadoXml)) {
                int codigo = Integer.valueOf(StringUtil.getValor(dadoXml, "codigo"));
                String label = StringUtil.getValor(dadoXml, "label");
                boolean listaLaudo = Boolean.valueOf(StringUtil.getValor(dadoXml, "lista_laudo"));
                camposComplementares.add(new CampoComplementar(codigo, label, listaLaudo));
            }
        }
    }

    /**
     * Attributes give the scalar fields, and each recognised child, matched by name without regard
     * to case, goes to its parser; any other child is ignored. materiais maps a material code to
     * its description. A null map leaves materialDescricao unset, and a code missing from the map
     * also yields null.
     */
    public ExameSolucao(Element element, Hashtable<String, String> materiais) {
        this();
        setCodigo(element.getAttribute("codigo"));
        // Removes every U+00B4 acute accent character from the description.
        setDescricao(element.getAttribute("descricao").replaceAll("\u00b4", ""));
        setMaterial(element.getAttribute("materialpadrao"));
        setDataAlteracao(element.getAttribute("dataalteracao"));
        if (materiais != null) {
            setMaterialDescricao(materiais.get(element.getAttribute("materialpadrao")));
        }

        if (element.hasChildNodes()) {
            List<Element> childs = XMLUtil.getElementosFilhos(element);
            for (Element c : childs) {
                if (c.getNodeName().
                        equalsIgnoreCase("linhasresultado")) {
                    parseLinhas(c);
                } else if (c.getNodeName().equalsIgnoreCase("camposcomplementares")) {
                    parseCamposCompl(c);

                } else if (c.getNodeName().equalsIgnoreCase("valorreferencia")) {
                    if (c.getTextContent() != null) {
                        this.setValorReferencia(c.getTextContent().trim());
                    }
                } else if (c.getNodeName().equalsIgnoreCase("dadosAdicionais")) {
                    parseDadosAdicionais(c);
                }
            }
        }
    }

    public ExameSolucao(Element element) {
        this(element, null);
    }

    /**
     * Builds a fresh list and installs it through setLinhasResultado, replacing any earlier lines.
     * Each child element is one line, with tempos split on commas the same way as in
     * carregarXMLLinhasResultado.
     */
    private void parseLinhas(Element linhas) {
        List<Element> l = XMLUtil.getElementosFilhos(linhas);
        ArrayList<LinhaResultado> linhasResultado = new ArrayList();
        for (Element e : l) {
            LinhaResultado linha = new LinhaResultado();
            linha.setCodigo(e.getAttribute("codigo"));
            linha.setDescricao(e.getAttribute("descricao"));
            linhasResultado.add(linha);
            //tempos
            String stringTempos = e.getAttribute("tempos");
            if (stringTempos != null && !stringTempos.trim().isEmpty()) {
                for (String stringTempo : stringTempos.split(",")) {
                    linha.addTempo(stringTempo);
                }
            }
        }
        setLinhasResultado(linhasResultado);
    }

    /**
     * Here lista_laudo is true only for "s" or "S", unlike the text path, which expects "true". A
     * missing codigo attribute reads as an empty string under DOM rules, so Integer.valueOf throws
     * for it just as it does for non-numeric text.
     */
    private void parseCamposCompl(Element element) {
        List<Element> filhosElement = XMLUtil.getElementosFilhos(element);
        camposComplementares.clear();
        for (Element e : filhosElement) {
            int codigo = Integer.valueOf(e.getAttribute("codigo"));
            String label = e.getAttribute("label");
            boolean listaLaudo = e.getAttribute("lista_laudo").equalsIgnoreCase("s");
            camposComplementares.add(new CampoComplementar(codigo, label, listaLaudo));
        }
    }

    /**
     * The attribute count picks the form. With exactly two attributes they are read as descricao
     * and unidade, for example descricao="Peso" unidade="kg". With any other count, one or three
     * included, the element's text becomes the description and no unit is set.
     */
    private void parseDadosAdicionais(Element element) {
        List<Element> filhosElement = XMLUtil.getElementosFilhos(element);
        dadosAdicionais.clear();
        for (Element e : filhosElement) {
            DadoAdicional dado = new DadoAdicional();
            if (e.getAttributes().getLength() == 2) {
                dado.setDescricao(e.getAttribute("descricao"));
                dado.setUnidade(e.getAttribute("unidade"));
            } else {
                dado.setDescricao(e.getTextContent());
            }
            dadosAdicionais.add(dado);
        }
    }

    /**
     * Overwrites codigo, descricao, material, materialDescricao, dataAlteracao and valorReferencia
     * with the values extracted from the "exame" section. material and materialDescricao both come
     * from the same "material" value. A null xml changes nothing.
     */
    private void parseXml(String xml) {
        if (xml != null) {
            String exame = StringUtil.getValor(xml, "exame");
            codigo = StringUtil.getValor(exame, "cd_db");
            descricao = StringUtil.getValor(exame, "ds_exame");
            material = StringUtil.getValor(exame, "material");
            materialDescricao = StringUtil.getValor(exame, "material");
            dataAlteracao = StringUtil.getValor(exame, "data_alteracao_laudo");
            // The reference value is converted from XML text and trimmed when present.
            valorReferencia = StringUtil.xmlToTexto(StringUtil.getValor(exame, "valor_referencia"));
            if (valorReferencia != null){ valorReferencia = valorReferencia.trim(); }
            
            // All three sub-sections are extracted before the loaders run, and each loader
            // replaces its own list.
            String linhasResultado = StringUtil.getValor(exame, "linhas_resultado");
            String dadosAdicionais = StringUtil.getValor(exame, "dadosAdicionais");
            String camposCompl = StringUtil.getValor(exame, "campos_compl");
            carregarXMLLinhasResultado(linhasResultado);
            carregarXMLDadosAdicionais(dadosAdicionais);
            carregarXMLCamposCompl(camposCompl);
        }
    }

    /**
     * Writes the exam under an "alvaro" root with an "exame" child. The tag names differ from the
     * ones parseXml reads: codigo instead of cd_db, data_alteracao instead of
     * data_alteracao_laudo, and dados_adicionais instead of dadosAdicionais. If the builder
     * throws, the error is logged and whatever text was built up to that point is still returned.
     */
    public String getXml() {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir("alvaro");
            xml.abrir("exame");
            xml.escrever("codigo", getCodigo());
            xml.escrever("descricao", StringUtil.textoDB(getDescricao()));
            xml.escrever("material", getMaterial());
            xml.escrever("data_alteracao", getDataAlteracao());
            xml.escrever("material_descricao", getMaterialDescricao());
            xml.escrever("valor_referencia", StringUtil.textoXML(getValorReferencia()));

            // Each list section, this one and the two below, is written only when its list is
            // non-empty.
            if (dadosAdicionais.size() > 0) {
                xml.abrir("dados_adicionais");
                for (DadoAdicional dado : dadosAdicionais) {
                    xml.abrir("dado");
                    xml.escrever("descricao", dado.getDescricao());
                    xml.escrever("unidade", dado.getUnidade());
                    xml.fechar("dado");
                }
                xml.fechar("dados_adicionais");
            }

            if (linhasResultado.size() > 0) {
                xml.abrir("linhas_resultado");
                for (LinhaResultado l : linhasResultado) {
                    xml.abrir("linha_resultado");
                    xml.escrever("codigo", l.getCodigo());
                    xml.escrever("descricao", l.getDescricao());
                    // Times are joined with commas, the same separator the loaders split on.
                    xml.escrever("tempos", StringUtil.implode(l.getTempos(), ","));
                    xml.fechar("linha_resultado");
                }
                xml.fechar("linhas_resultado");
            }
            if (camposComplementares.size() > 0) {
                xml.abrir("campos_compl");
                for (CampoComplementar campo : camposComplementares) {
                    xml.abrir("campo_compl");
                    xml.escrever("codigo", String.valueOf(campo.getCodigo()));
                    xml.escrever("label", campo.getLabel());
                    // Written as "true" or "false", the form carregarXMLCamposCompl reads back
                    // with Boolean.valueOf.
                    xml.escrever("lista_laudo", String.valueOf(campo.isListaLaudo()));
                    xml.fechar("campo_compl");
                }
                xml.fechar("campos_compl");
            }

            xml.fechar("exame");
            xml.fechar("alvaro");
        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameSolucao: 291");
        }
        return xml.getXML();
    }

    /**
     * True only when a non-blank "alvaro" value contains a non-blank "exame" value, the same root
     * and child that getXml writes.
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
     * Loads the given lab's exams for Variaveis.filialPadrao, sorted by exam description.
     * codigoLabExterno is appended without quotes, so it must be numeric text. With no statement
     * the list is empty. A query failure is logged together with the SQL, and the list keeps only
     * the rows read before the failure.
     */
    public static List<ExameSolucao> getExamesImportados(String codigoLabExterno) {
        ArrayList<ExameSolucao> exames = new ArrayList();
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select * \n");
                bui.append("from examesalvaro \n");
                bui.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("      lae_codigo = ").append(codigoLabExterno).append(" \n");
                bui.append("order by alv_descricaoexame");
                // SQL is assigned inside the call so the catch block can report the statement
                // text.
                ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
                while (res.next()) {
                    ExameSolucao exa = new ExameSolucao();
                    exa.setCodigo(res.getString("alv_codexame"));
                    exa.setMaterial(res.getString("alv_codmaterial"));
                    exa.setMaterialDescricao(res.getString("alv_descricaomaterial"));
                    exa.setDescricao(res.getString("alv_descricaoexame"));
                    // parseXml runs after the column setters, so whenever alv_xml is not null it
                    // overwrites codigo, descricao, material and materialDescricao with values
                    // from the XML.
                    exa.parseXml(res.getString("alv_xml"));
                    exames.add(exa);
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ExameSolucao: 290");
            }
        }
        return exames;
    }

    /**
     * Two exams are equal when their codes match without regard to case. Both equals and hashCode
     * dereference codigo, so an instance needs a code before it is compared or placed in a hash
     * collection.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExameSolucao)) {
            return false;
        }
        ExameSolucao e = (ExameSolucao) o;
        return e.codigo.equalsIgnoreCase(this.codigo);

    }

    @Override
    public int hashCode() {
        // Uppercasing keeps the hash in line with the case-insensitive equals; for example, "ab1"
        // and "AB1" hash the same.
        return this.codigo.toUpperCase().hashCode();
    }
}
