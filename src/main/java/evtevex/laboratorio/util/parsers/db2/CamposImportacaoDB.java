/*
 * Builds the ordered list of importable fields, mapping field code to display label, for one exam
 * of an external laboratory, along with that exam's code and version. All the work happens in the
 * constructor, and the getters only hand back what it stored. The exam definition in xmlDB is read
 * in one of two ways. If it has no XML declaration, its values are read by tag name and its
 * parameters come from ParserImportacaoDB.getExame. Otherwise it is parsed as a DOM and the exame
 * element matching the support lab's cd_db is searched for.
 */
package evtevex.laboratorio.util.parsers.db2;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class CamposImportacaoDB implements CamposImportacao {

    /**
     * Insertion order is kept, so the fixed fields come first and then the parameters in the order
     * they are read. A repeated code replaces the label but keeps its first position. The "" key
     * labelled "Nenhum" is the option for no field.
     */
    LinkedHashMap<String, String> linhas = new LinkedHashMap<String, String>();
    private String versao;
    private String codigoExame;
    private String codigoExamePai;
    private Integer codigoMaterialPai;

    public CamposImportacaoDB(String xmlDB, String xmlExameLabApoio, String codigoLabExterno, String codigoExameLabApoio, String codigoExamePai, Integer codigoMaterialPai) {
        this.codigoExamePai = codigoExamePai;
        this.codigoMaterialPai = codigoMaterialPai;
        linhas.put("", "Nenhum");
        linhas.put("NumeroAtendimentoDB", "Código da requisição no DB");
        linhas.put("CodigoExameDB", "Código do exame no DB");
        linhas.put("ds_exame", "Descrição do exame no DB");
        linhas.put("metodologia", "Metodologia");
        linhas.put("material", "material");
        linhas.put("Observacao1", "Valor da Observação 1");
        linhas.put("Observacao2", "Valor da Observação 2");
        linhas.put("Observacao3", "Valor da Observação 3");
        linhas.put("Observacao4", "Valor da Observação 4");
        linhas.put("Observacao5", "Valor da Observação 5");
        linhas.put("NomeLiberadorClinico", "Nome do Liberador Clínico");
        linhas.put("DataHoraLiberacaoClinica", "Data/Hora liberação clínica");
        linhas.put("CNES", "CNES / Unidade responsável pelo exame");
        Registro exame = ParserImportacaoDB.getExame(xmlExameLabApoio, null, null);
        // Only text containing an XML declaration takes the DOM path; anything else is read tag by
        // tag.
        if (xmlDB.indexOf("?xml version") < 0) {
            codigoExame = StringUtil.getValor(xmlDB, "cd_db");
            versao = StringUtil.getValor(xmlDB, "data_alteracao");
            // When data_alteracao is empty, the version comes from data_alteracao_laudo instead.
            if (Funcoes.textoVazio(versao)) {
                versao = StringUtil.getValor(xmlDB, "data_alteracao_laudo");
            }
            Map<String, Registro> parametros = exame.getValor("parametros", Map.class);
            // Only a map that exists and is empty triggers a second read, this time from xmlDB. A
            // null map skips parameter loading entirely.
            if (parametros != null && parametros.size() == 0) {
                exame = ParserImportacaoDB.getExame(xmlDB, null, null);
                parametros = exame.getValor("parametros", Map.class);
            }
            // Each parameter adds three keys. For example, cd_parametro "HB" with ds_parametro
            // "Hemoglobina" gives "HB"→"Hemoglobina", "valorRef_HB"→"Vlr. ref. /p Hemoglobina "
            // and "unidade_HB"→"Unidade de /p Hemoglobina ".
            if (parametros != null && parametros.size() > 0) {
                for (String key : parametros.keySet()) {
                    String codigo = parametros.get(key).getString("cd_parametro");
                    String descricao = parametros.get(key).getString("ds_parametro");
                    String unidade = parametros.get(key).getString("unidade");
                    linhas.put(codigo, descricao);
                    linhas.put(String.format("%s_%s", "valorRef", codigo), String.format("Vlr. ref. /p %s ", descricao));
                    linhas.put(String.format("%s_%s", "unidade", codigo), String.format("Unidade de /p %s ", descricao));
                }
            }
        } else {
            try {
                // setFeature throws ParserConfigurationException if the parser implementation does
                // not know a feature; the catch below handles that.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Nao resolve entidades nem DTDs externos
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setXIncludeAware(false);
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                org.w3c.dom.Document doc = db.parse(new InputSource(new StringReader(xmlDB)));
                //Obtem o elemento raiz para procurar os exames
                org.w3c.dom.Element elem = doc.getDocumentElement();
                //Obtem a lista de exames
                NodeList nl = elem.getElementsByTagName("exame");
                // The exam is matched by comparing this cd_db case-insensitively with each exame
                // element's cd_db attribute. If nothing matches, codigoExame and versao stay null.
                String tempExame = StringUtil.getValor(xmlExameLabApoio, "cd_db");
                for (int i = 0; i < nl.getLength(); i++) {
                    Element tagExame = (Element) nl.item(i);
                    if (tagExame.getAttribute("cd_db").equalsIgnoreCase(tempExame)) {
                        // The stored code keeps the casing of the XML attribute, not that of the
                        // support lab text.
                        codigoExame = tagExame.getAttribute("cd_db");
                        versao = tagExame.getAttribute("data_alteracao");
                        List<Element> childs = XMLUtil.getElementosFilhos(tagExame);
                        for (Element c : childs) {
                            // Only direct children named parametros (in any case) are read. Each
                            // of their child elements is one parameter, keyed by its cd_db
                            // attribute, and no valorRef or unidade entries are added on this
                            // path.
                            if (c.getNodeName().equalsIgnoreCase("parametros")) {
                                List<Element> l = XMLUtil.getElementosFilhos(c);
                                for (Element e : l) {
                                    String linhaCodigo = e.getAttribute("cd_db");
                                    String linhaDescricao = e.getAttribute("ds_parametro");
                                    linhas.put(linhaCodigo, linhaDescricao);
                                }
                            }
                        }
                        // The first matching exame wins; any later duplicates are ignored.
                        break;
                    }
                }
            } catch (Exception e) {
                // On any failure the map keeps the fixed entries plus whatever parameters were
                // added before the error.
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object getCamposImportacao() {
        // Returns the field itself, so callers share the same map instance.
        return linhas;
    }

    @Override
    public String getCodigoExameLabExterno() {
        return codigoExame;
    }

    @Override
    public String getVersao() {
        return versao;
    }

    @Override
    public Object getCodigoExame() {
        // Returns the parent exam code given to the constructor, not the external lab's code.
        return codigoExamePai;
    }

    @Override
    public Integer getMaterialPaiDesm() {
        return codigoMaterialPai;
    }
}
