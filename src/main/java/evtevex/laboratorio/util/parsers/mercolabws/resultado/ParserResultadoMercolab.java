/*
 * Parses a results XML document, given as a File or an InputStream, into a tree of
 * ElementoHPardiniImpl nodes that mirrors the DOM element by element. Each static entry point
 * creates a fresh parser and parses with an ErrorHandler that shows errors to the user. The
 * resulting Document goes to analisar, which builds the root node and recurses through
 * carregarAtributosEFilhos and addFilho. Elements named in atrsID have their id attribute stored
 * apart from their other attributes. When parsing fails, the Document is null and the result is
 * null rather than an exception.
 */
package evtevex.laboratorio.util.parsers.mercolabws.resultado;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardiniImpl;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardiniException;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Classe para mapear um falso HPardini a partir do XML.<br>
 * 
 * @see ErrorHandler
 */
public class ParserResultadoMercolab {

    /**
     * Nomes dos elementos do XML de resultados usados na importação (name() é o nome da tag).
     */
    public enum Tags {
        /**
         * Tag names as enum constants, so name() gives the exact element name. The same names also
         * appear as string constants below.
         */
        CodPedLab, CodPedApoio, SuperExame, MaterialNome
    }

	
	/**
	 * Element names (ELEMENTO_), attribute names (ATRIBUTO_) and attribute values (VALOR_) of the
	 * results XML. DOM name matching is case-sensitive, so these must match the tags exactly.
	 */
	public static final String ELEMENTO_RESULTADOS = "Resultados";
	public static final String ELEMENTO_PROTOCOLO = "Protocolo";
	public static final String ELEMENTO_COD_LAB = "CodLab";
	public static final String ELEMENTO_CONTROLE_DE_LOTE = "ControleDeLote";
	public static final String ELEMENTO_EMISSOR = "Emissor";
	public static final String ELEMENTO_DATA_EMISSAO = "DataEmissao";
	public static final String ELEMENTO_HORA_EMISSAO = "HoraEmissao";
	public static final String ELEMENTO_PERIODO = "Periodo";
	public static final String ELEMENTO_DATA_INICIAL = "DataInicial";
	public static final String ELEMENTO_DATA_FINAL = "DataFinal";
	public static final String ELEMENTO_HORA_INICIAL = "HoraInicial";
	public static final String ELEMENTO_HORA_FINAL = "HoraFinal";
	public static final String ELEMENTO_PEDIDO = "Pedido";
	public static final String ELEMENTO_COD_PED_APOIO = "CodPedApoio";
	public static final String ELEMENTO_COD_PED_LAB = "CodPedLab";
	public static final String ELEMENTO_NOME = "Nome";
	public static final String ELEMENTO_SUPER_EXAME = "SuperExame";
	public static final String ELEMENTO_MATERIAL_NOME = "MaterialNome";
	public static final String ELEMENTO_EXAME_NOME = "ExameNome";
	public static final String ELEMENTO_COD_EXM_APOIO = "CodExmApoio";
	public static final String ELEMENTO_COD_EXM_LAB = "CodExmLab";
	public static final String ELEMENTO_CODIGO_FORMATO = "CodigoFormato";
	public static final String ELEMENTO_EXAME = "Exame";
	public static final String ATRIBUTO_ID_EXAME = "idExame";
	public static final String ELEMENTO_METODO = "Metodo";
	public static final String ELEMENTO_INTERPRETACAO = "Interpretacao";
	public static final String ELEMENTO_OBSERVACAO = "Observacao";
	public static final String ELEMENTO_NOTA = "Nota";
	public static final String ELEMENTO_COMENTARIO_DO_PATOLOGISTA = "ComentarioDoPatologista";
	public static final String ELEMENTO_CONDICAO_DA_AMOSTRA = "CondicaoDaAmostra";
	public static final String ELEMENTO_ESTIMULO = "Estimulo";
	public static final String ELEMENTO_INF_ADICIONAL = "InfAdicional";
	public static final String ATRIBUTO_ID_INF_ADICIONAL = "idInfAdicional";
	public static final String ELEMENTO_DESCRICAO = "Descricao";
	public static final String ELEMENTO_VALOR = "Valor";
	public static final String ATRIBUTO_NOME = "Nome";
	public static final String ATRIBUTO_CASAS_DECIMAIS = "CasasDecimais";
	public static final String ATRIBUTO_TAMANHO_MAXIMO = "TamanhoMaximo";
	public static final String ATRIBUTO_TIPO = "Tipo";
	public static final String VALOR_ALFANUMERICO = "alfanumerico";
	public static final String VALOR_DECIMAL = "decimal";
	public static final String ATRIBUTO_ID_VALOR = "idValor";
	public static final String ELEMENTO_UNIDADE = "Unidade";
	public static final String ELEMENTO_ITEM_DE_EXAME = "ItemDeExame";
	public static final String ATRIBUTO_ID_ITEM_DE_EXAME = "idItemDeExame";
	public static final String ATRIBUTO_ID_IDEXAME = "idExame";
	public static final String ELEMENTO_RESULTADO = "Resultado";
	public static final String ATRIBUTO_ID_RESULTADO = "idResultado";
	public static final String ELEMENTO_CONTEUDO = "Conteudo";
	public static final String ELEMENTO_UNIDADE_DE_MEDIDA = "UnidadeDeMedida";
	public static final String ELEMENTO_VALOR_DE_REFERENCIA = "ValorDeReferencia";
	public static final String ELEMENTO_VALOR_REFERENCIA_BLOCO_TEXTO = "ValorReferenciaBlocoTexto";
	public static final String ELEMENTO_GRAFICO = "Grafico";
	public static final String ELEMENTO_TABELA = "Tabela";
	public static final String ELEMENTO_LINHA = "Linha";
	public static final String ATRIBUTO_ID_LINHA = "idLinha";
	public static final String ELEMENTO_PARAMETRO1 = "Parametro1";
	public static final String ELEMENTO_PARAMETRO2 = "Parametro2";
	public static final String ELEMENTO_UNIDADE_DO_PARAMETRO1 = "UnidadeDoParametro1";
	public static final String ELEMENTO_UNIDADE_DO_PARAMETRO2 = "UnidadeDoParametro2";
	public static final String ELEMENTO_CATEGORIA1 = "Categoria1";
	public static final String ELEMENTO_CATEGORIA2 = "Categoria2";
	public static final String ELEMENTO_CATEGORIA3 = "Categoria3";
	public static final String ELEMENTO_VALOR1 = "Valor1";
	public static final String ELEMENTO_VALOR2 = "Valor2";	
	public static final String ELEMENTO_UNIDADE_DO_VALOR = "UnidadeDoValor";
	public static final String ELEMENTO_UNIDADE_PRODUTIVA = "UnidadeProdutiva";
	public static final String ELEMENTO_FORMATOS = "Formatos";
	public static final String ELEMENTO_FORMATO = "Formato";
	
	/**
	 * Each key is an element name and its value is the attribute treated as that element's id, so
	 * an element name can have only one id attribute. Elements not listed here get all their
	 * attributes as plain ones.
	 */
	protected HashMap<String, String> atrsID = new HashMap<String, String>(); // Map[ElementoId, nomeAtributo]
		
	/**
	 * Registers the six element types that carry an id, for example Exame with idExame and Linha
	 * with idLinha. The constructor is protected, so outside code goes through the static
	 * analisarXMLHPardini methods or a subclass.
	 */
	protected ParserResultadoMercolab(){
		atrsID.put(ELEMENTO_EXAME, ATRIBUTO_ID_EXAME);
		atrsID.put(ELEMENTO_INF_ADICIONAL, ATRIBUTO_ID_INF_ADICIONAL);
		atrsID.put(ELEMENTO_VALOR, ATRIBUTO_ID_VALOR);			
		atrsID.put(ELEMENTO_ITEM_DE_EXAME, ATRIBUTO_ID_ITEM_DE_EXAME);			
		atrsID.put(ELEMENTO_RESULTADO, ATRIBUTO_ID_RESULTADO);
		atrsID.put(ELEMENTO_LINHA, ATRIBUTO_ID_LINHA);
	}
	
	/**
	 * An Exception from XMLUtil is shown through ErrorLogger with its message and stack trace. Any
	 * other Throwable is caught without a message. In both cases null is returned.
	 */
	private static Document analisarXML(File arquivo, ErrorHandler error){
		Document doc = null;
		try{
			try{
				doc = XMLUtil.analisarXML(arquivo, error);
			} catch (Exception e) {ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());}
		} catch (Throwable e) {}
		return doc;
	}

	/**
	 * Stream counterpart of the File variant, with the same error handling.
	 */
	private static Document analisarXML(InputStream stream, ErrorHandler error){
		Document doc = null;
		try{
			try{
				doc = XMLUtil.analisarXML(stream, error);
			} catch (Exception e) {ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());}
		} catch (Throwable e) {}
		return doc;
	}
	
	/**
	 * A failed parse gives a null Document, which yields null here rather than an exception.
	 */
	public static ElementoHPardini analisarXMLHPardini(File arquivoXML) throws ParserResultadoHPardiniException{
		ParserResultadoMercolab parser = new ParserResultadoMercolab();
		return parser.analisar(analisarXML(arquivoXML, getErrorHandler()));		
	}
	
	public static ElementoHPardini analisarXMLHPardini(InputStream inputXML) throws ParserResultadoHPardiniException{
		ParserResultadoMercolab parser = new ParserResultadoMercolab();
		return parser.analisar(analisarXML(inputXML, getErrorHandler()));		
	}

	/**
	 * A null Document returns null. The root node gets a null parent and the root element's name.
	 * Its attributes and children are loaded by the same recursion as every other element.
	 */
	protected ElementoHPardini analisar(Document doc) throws ParserResultadoHPardiniException{
		ElementoHPardiniImpl resultado = null;
		if(doc!=null){			
			Element raiz = doc.getDocumentElement();
			resultado = new ElementoHPardiniImpl(null, raiz.getNodeName());
			
			carregarAtributosEFilhos(resultado, raiz, XMLUtil.getElementosFilhos(raiz));			
		}
		return resultado;
	}
	
	/**
	 * A depth-first copy of one element. Its attributes go onto elePai, then each child element
	 * becomes a node through addFilho and is processed the same way, so recursion depth equals the
	 * XML nesting depth.
	 */
	private void carregarAtributosEFilhos(ElementoHPardiniImpl elePai, Element pai, List<Element> filhos){
		String nome = pai.getNodeName();
		Map<String, String> atrs = XMLUtil.getAtributosDoElemento(pai);			
		
		if(atrsID.containsKey(nome)){
			String atrID = atrsID.get(nome);
			// For example, <Exame idExame="10" Nome="X"> calls setAtributoID("idExame", "10") and
			// removes idExame from atrs, so only Nome is copied by the loop below. Without the
			// removal, idExame would also become a plain attribute. If the element lacks its id
			// attribute, all its attributes stay plain.
			if(atrs.containsKey(atrID)){
				elePai.setAtributoID(atrID, atrs.get(atrID));
				atrs.remove(atrID);
			}
		}
		
		for (String atr : atrs.keySet()) 
			elePai.setAtributo(atr, atrs.get(atr)); 
		 
		// Children are appended in the order XMLUtil.getElementosFilhos returns them. Each node is
		// attached before its own subtree is loaded.
		for (Element ele : filhos) {
			carregarAtributosEFilhos(addFilho(elePai, ele), ele, XMLUtil.getElementosFilhos(ele));				
		}
	}
	
	/**
	 * When XMLUtil.contemElementosFilhos is true, the node gets no text value, so text beside
	 * child elements is not kept. Otherwise getTextContent becomes the value; for example,
	 * <CodPedLab>123</CodPedLab> gives a leaf named CodPedLab with "123".
	 */
	private ElementoHPardiniImpl addFilho(ElementoHPardiniImpl eleHP, Element filho) {
		ElementoHPardiniImpl eleFilho = null;
		if (XMLUtil.contemElementosFilhos(filho))
			eleFilho = new ElementoHPardiniImpl(eleHP, filho.getNodeName());
		else
			eleFilho = new ElementoHPardiniImpl(eleHP, filho.getNodeName(), filho.getTextContent());
		
		eleHP.addFilho(eleFilho);		
		return eleFilho;
	}
	
	/**
	 * Errors and fatal errors show a message with the parser's text and return without rethrowing,
	 * and warnings are ignored. A new handler is built on each call and keeps no state.
	 */
	protected static ErrorHandler getErrorHandler(){
		return new ErrorHandler(){
			public void error(SAXParseException exception) throws SAXException {
				Funcoes.mensagem(null, "O XML especificado está incorreto:\n"+ exception.getMessage(), Funcoes.MENSAGEM_ERRO);
			}
			public void fatalError(SAXParseException exception) throws SAXException {				
				Funcoes.mensagem(null, "O XML especificado está incorreto:\n"+ exception.getMessage(), Funcoes.MENSAGEM_ERRO);
			}				
			public void warning(SAXParseException exception) throws SAXException {} };
	}
}
