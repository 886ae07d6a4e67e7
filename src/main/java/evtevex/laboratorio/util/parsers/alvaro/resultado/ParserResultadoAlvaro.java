package evtevex.laboratorio.util.parsers.alvaro.resultado;

import evtevex.laboratorio.Laboratorio;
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

public class ParserResultadoAlvaro {

	/* ElementoAlvaro de bloco Resultados */
	public static final String ELEMENTO_RESULTADOS = "Resultados";

	/* ElementoAlvaro de bloco Protocolo */
	public static final String ELEMENTO_PROTOCOLO = "Protocolo";
	public static final String ELEMENTO_COD_LAB = "CodLab";
	public static final String ELEMENTO_CONTROLE_DE_LOTE = "ControleDeLote";
	public static final String ELEMENTO_EMISSOR = "Emissor";
	public static final String ELEMENTO_DATA_EMISSAO = "DataEmissao";
	public static final String ELEMENTO_HORA_EMISSAO = "HoraEmissao";

	/* ElementoAlvaro de bloco Periodo */
	public static final String ELEMENTO_PERIODO = "Periodo";
	public static final String ELEMENTO_DATA_INICIAL = "DataInicial";
	public static final String ELEMENTO_DATA_FINAL = "DataFinal";
	public static final String ELEMENTO_HORA_INICIAL = "HoraInicial";
	public static final String ELEMENTO_HORA_FINAL = "HoraFinal";

	/* ElementoAlvaro de bloco Pedido */
	public static final String ELEMENTO_PEDIDO = "Pedido";
	public static final String ELEMENTO_COD_PED_APOIO = "CodPedApoio";
	public static final String ELEMENTO_COD_PED_LAB = "CodPedLab";
	public static final String ELEMENTO_NOME = "Nome";
	public static final String ELEMENTO_SUPER_EXAME = "SuperExame";
	public static final String ELEMENTO_MATERIAL_NOME = "MaterialNome";

	/* ElementoAlvaro de bloco SuperExame */
	public static final String ELEMENTO_EXAME_NOME = "ExameNome";
	public static final String ELEMENTO_COD_EXM_APOIO = "CodExmApoio";
	public static final String ELEMENTO_COD_EXM_LAB = "CodExmLab";
	public static final String ELEMENTO_CODIGO_FORMATO = "CodigoFormato";
	public static final String ELEMENTO_EXAME = "Exame";

	/* ElementoAlvaro de bloco Exame */
	public static final String ATRIBUTO_ID_EXAME = "idExame";
	public static final String ELEMENTO_METODO = "Metodo";
	public static final String ELEMENTO_INTERPRETACAO = "Interpretacao";
	public static final String ELEMENTO_OBSERVACAO = "Observacao";
	public static final String ELEMENTO_NOTA = "Nota";
	public static final String ELEMENTO_COMENTARIO_DO_PATOLOGISTA = "ComentarioDoPatologista";
	public static final String ELEMENTO_CONDICAO_DA_AMOSTRA = "CondicaoDaAmostra";
	public static final String ELEMENTO_ESTIMULO = "Estimulo";

	/* ElementoAlvaro de bloco InfAdicional */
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

	/* ElementoAlvaro de bloco Valor */
	public static final String ATRIBUTO_ID_VALOR = "idValor";
	public static final String ELEMENTO_UNIDADE = "Unidade";
	public static final String ELEMENTO_ITEM_DE_EXAME = "ItemDeExame";

	/* ElementoAlvaro de bloco ItemDeExame */
	public static final String ATRIBUTO_ID_ITEM_DE_EXAME = "idItemDeExame";
	public static final String ELEMENTO_RESULTADO = "Resultado";

	/* ElementoAlvaro de bloco Resultado */
	public static final String ATRIBUTO_ID_RESULTADO = "idResultado";
	public static final String ELEMENTO_CONTEUDO = "Conteudo";
	public static final String ELEMENTO_UNIDADE_DE_MEDIDA = "UnidadeDeMedida";
	public static final String ELEMENTO_VALOR_DE_REFERENCIA = "ValorDeReferencia";
	public static final String ELEMENTO_TABELA = "Tabela";

	/* ElementoAlvaro de bloco Tabela */
	public static final String ELEMENTO_LINHA = "Linha";

	/* ElementoAlvaro de bloco Linha */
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

	/**
	 * Maps an element name to the attribute that serves as its ID. Only Exame is registered, so
	 * idInfAdicional, idValor and the other id attributes are stored as ordinary attributes.
	 */
	private HashMap<String, String> atrsID;

	/**
	 * Private: instances are only created by the static entry points, one per parse, so atrsID is
	 * never shared between parses.
	 */
	private ParserResultadoAlvaro() {
		atrsID = new HashMap<String, String>();
		atrsID.put(ELEMENTO_EXAME, ATRIBUTO_ID_EXAME);
	}

	/**
	 * Returning from finally means this method never throws. On any failure the message is shown
	 * and null is returned.
	 */
	private static Document analisarXML(File arquivo, ErrorHandler error) {
		Document doc = null;
		try {
			doc = XMLUtil.analisarXML(arquivo, error);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			return doc;
		}
	}

	private static Document analisarXML(InputStream stream, ErrorHandler error) {
		Document doc = null;
		try {
			doc = XMLUtil.analisarXML(stream, error);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			return doc;
		}
	}

	/**
	 * Cria uma tree (árvore) dos dados contidos no arquivo informado<br>
	 * O XML é analisado com o ErrorHandler padrão, que exibe uma mensagem em caso de erro no XML.<br>
	 * @param arquivoXML
	 * @return elemento raiz, de onde pode ser procurado os filhos de cada elemento, ou null se o XML não puder ser analisado
	 * @throws ParserResultadoAlvaroException
	 */
	public static ElementoAlvaro analisarXMLHPardini(File arquivoXML) throws ParserResultadoAlvaroException {
		// A document that cannot be parsed reaches analisar as null, so this returns null rather
		// than throwing.
		ParserResultadoAlvaro parser = new ParserResultadoAlvaro();
		return parser.analisar(analisarXML(arquivoXML, getErrorHandler()));
	}

	/**
	 * Cria uma tree (árvore) dos dados contidos no stream informado<br>
	 * O XML é analisado com o ErrorHandler padrão, que exibe uma mensagem em caso de erro no XML.<br>
	 * @param inputXML
	 * @return elemento raiz, de onde pode ser procurado os filhos de cada elemento, ou null se o XML não puder ser analisado
	 * @throws ParserResultadoAlvaroException
	 */
	public static ElementoAlvaro analisarXMLHPardini(InputStream inputXML) throws ParserResultadoAlvaroException {
		ParserResultadoAlvaro parser = new ParserResultadoAlvaro();
		return parser.analisar(analisarXML(inputXML, getErrorHandler()));
	}

	/**
	 * The root gets a null parent. Its attributes and whole subtree are loaded before the root is
	 * returned.
	 */
	private ElementoAlvaro analisar(Document doc) throws ParserResultadoAlvaroException {
		ElementoAlvaro resultado = null;
		if (doc != null) {
			Element raiz = doc.getDocumentElement();
			resultado = new ElementoAlvaro(null, raiz.getNodeName());
			carregarAtributosEFilhos(resultado, raiz, XMLUtil.getElementosFilhos(raiz));
		}
		return resultado;
	}

	private void carregarAtributosEFilhos(ElementoAlvaro elePai, Element pai, List<Element> filhos) {
		String nome = pai.getNodeName();
		Map<String, String> atrs = XMLUtil.getAtributosDoElemento(pai);
		// The ID attribute is removed from the map after being set, so the loop below does not
		// also store it as a plain attribute.
		if (atrsID.containsKey(nome)) {
			String atrID = atrsID.get(nome);
			if (atrs.containsKey(atrID)) {
				elePai.setAtributoID(atrID, atrs.get(atrID));
				atrs.remove(atrID);
			}
		}
		for (String atr : atrs.keySet()) {
			elePai.setAtributo(atr, atrs.get(atr));
		}

		// Recursion depth equals the XML nesting depth. Children are appended in the order
		// getElementosFilhos returns them.
		for (Element ele : filhos) {
			carregarAtributosEFilhos(addFilho(elePai, ele), ele, XMLUtil.getElementosFilhos(ele));
		}
	}

	private ElementoAlvaro addFilho(ElementoAlvaro eleHP, Element filho) {
		ElementoAlvaro eleFilho = null;
		// Only leaf elements keep text. Text mixed in beside child elements of a non-leaf element
		// is not stored.
		if (XMLUtil.contemElementosFilhos(filho)) {
			eleFilho = new ElementoAlvaro(eleHP, filho.getNodeName());
		} else {
			eleFilho = new ElementoAlvaro(eleHP, filho.getNodeName(), filho.getTextContent());
		}
		eleHP.addFilho(eleFilho);
		return eleFilho;
	}

	/**
	 * Retorna um ErrorHandler padrão<br>
	 * Se houver algum erro no XML, uma mensagem é exibida; avisos são ignorados<br>
	 * @return ErrorHandler padrão
	 */
	private static ErrorHandler getErrorHandler() {
		// The handler shows a message and does not rethrow. Whether parsing then stops is left to
		// XMLUtil and the underlying parser.
		return new ErrorHandler() {

			@Override
			public void error(SAXParseException exception) throws SAXException {
				// A null parent is passed, so the message is not tied to any window.
				Funcoes.mensagem(null, "O XML especificado está incorreto:\n" + exception.getMessage(), Funcoes.MENSAGEM_ERRO);
			}

			@Override
			public void fatalError(SAXParseException exception) throws SAXException {
				Funcoes.mensagem(null, "O XML especificado está incorreto:\n" + exception.getMessage(), Funcoes.MENSAGEM_ERRO);
			}

			// Warnings are ignored on purpose and never reach the user.
			@Override
			public void warning(SAXParseException exception) throws SAXException {
			}
		};
	}

}
