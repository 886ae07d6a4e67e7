/*
 * Turns result XML into an ElementoHPardini tree. The private analisarXML overloads parse a file
 * or a stream into a DOM document through XMLUtil. analisar then copies the root and, recursively,
 * each child element with its attributes, plus the text of leaf elements. The public
 * analisarXMLSolucao methods chain these two steps with the handler from getErrorHandler. A
 * document that fails to parse becomes null and so gives a null tree, not an exception.
 */
package evtevex.laboratorio.util.parsers.solucao.resultado;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardiniImpl;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardiniException;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLUtil;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ParserResultadoSolucao extends ParserResultadoHPardini{

    /**
     * Element names of the XML, also used by CamposRelacionamentoSolucaoUtil and
     * CamposImportacaoHPardini.
     */
    public static final String ELEMENTO_EXAMES = "Exames";
    public static final String ELEMENTO_REGISTRO = "Registro";
    public static final String ELEMENTO_LOTE = "Lote";
    public static final String ELEMENTO_COD_EXAME = "CodExame";
    public static final String ELEMENTO_COD_MATERIAL = "CodMaterial";
    public static final String ELEMENTO_COD_AMOSTRA = "CodAmostra";

    /**
     * Exceptions from XMLUtil are shown to the user and give null. The outer catch turns any other
     * Throwable, including one raised while showing the message, into null.
     */
    private static Document analisarXML(File arquivo, ErrorHandler error) {
        Document doc = null;
        try{
            try{
                doc = XMLUtil.analisarXML(arquivo, error);
            }catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
            }
        }catch (Throwable e) {
            // qualquer outra falha resulta em documento nulo
        }
        return doc;
    }
    
    private static Document analisarXML(InputStream stream, ErrorHandler error){
        Document doc = null;
        try{
            try{
                doc = XMLUtil.analisarXML(stream, error);
            }catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
            }
        }catch (Throwable e) {
            // qualquer outra falha resulta em documento nulo
        }
        return doc;        
	}

	public static ElementoHPardini analisarXMLSolucao(File arquivoXML)
            throws ParserResultadoHPardiniException{
        ParserResultadoSolucao parser = new ParserResultadoSolucao();
        return parser.analisar(analisarXML(arquivoXML, getErrorHandler()));
    }
	
    public static ElementoHPardini analisarXMLSolucao(InputStream inputXML)
            throws ParserResultadoHPardiniException{
        ParserResultadoSolucao parser = new ParserResultadoSolucao();
        return parser.analisar(analisarXML(inputXML, getErrorHandler()));
    }

    @Override
    protected ElementoHPardini analisar(Document doc)
            throws ParserResultadoHPardiniException{
        ElementoHPardiniImpl resultado = null;
        // A null document gives null; the root element gets a null parent.
        if (doc != null){
            Element raiz = doc.getDocumentElement();
            resultado = new ElementoHPardiniImpl(null, raiz.getNodeName());
            carregarAtributosEFilhos(resultado, raiz, XMLUtil.getElementosFilhos(raiz));
        }
        return resultado;
    }

    /**
     * If atrsID maps this element's name to an attribute the element carries, that attribute
     * becomes the ID and is removed from the map, so it is not stored again as a plain attribute.
     * Children are then added in document order.
     */
    private void carregarAtributosEFilhos(ElementoHPardiniImpl elePai, Element pai, List<Element> filhos){
        String nome = pai.getNodeName();
        Map<String, String> atrs = XMLUtil.getAtributosDoElemento(pai);
        if (atrsID.containsKey(nome)){
            String atrID = atrsID.get(nome);
            if (atrs.containsKey(atrID)){
                elePai.setAtributoID(atrID, atrs.get(atrID));
                atrs.remove(atrID);
            }
        }
        for (String atr : atrs.keySet())
            elePai.setAtributo(atr, atrs.get(atr));
        for (Element ele : filhos){
            carregarAtributosEFilhos(addFilho(elePai, ele), ele, XMLUtil.getElementosFilhos(ele));
        }
    }

    private ElementoHPardiniImpl addFilho(ElementoHPardiniImpl eleHP, Element filho){
        ElementoHPardiniImpl eleFilho = null;
        // Only leaf elements get a value. getTextContent includes CDATA content, so text wrapped
        // by carregarCamposAutomaticamente is kept.
        if (XMLUtil.contemElementosFilhos(filho)){
            eleFilho = new ElementoHPardiniImpl(eleHP, filho.getNodeName());
        }else{
            eleFilho = new ElementoHPardiniImpl(eleHP, filho.getNodeName(), filho.getTextContent());
        }
        eleHP.addFilho(eleFilho);
        return eleFilho;
    }

    /**
     * error and fatalError only show the message and do not rethrow; warnings are ignored.
     */
    protected static ErrorHandler getErrorHandler(){
        return new ErrorHandler(){
            public void error(SAXParseException exception)
                    throws SAXException{
                Funcoes.mensagem(null, "O XML especificado está incorreto:\n" + exception.getMessage(), Funcoes.MENSAGEM_ERRO);
            }

            public void fatalError(SAXParseException exception)
                    throws SAXException{
                Funcoes.mensagem(null, "O XML especificado está incorreto:\n" + exception.getMessage(), Funcoes.MENSAGEM_ERRO);
            }

            public void warning(SAXParseException exception)
                    throws SAXException{}
        };
    }
}
