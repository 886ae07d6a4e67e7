/*
 * Turns a result XML file or stream into an ElementoHPardini tree. The static entry points parse
 * the XML through XMLUtil with an error handler that discards reports, and return null if parsing
 * fails. For a parsed document, analisar builds the root node from the document element.
 * carregarAtributosEFilhos then walks the DOM depth first, copying attributes and creating a node
 * for every child element. For element names registered in atrsID, the matching attribute becomes
 * the node's ID attribute.
 */
package evtevex.laboratorio.util.parsers.pardini.resultado;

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

public class ParserResultadoHPardini {

	/**
	 * Element and attribute names used in the result XML. ATRIBUTO_ID_EXAME and
	 * ATRIBUTO_ID_IDEXAME hold the same value, and so do ELEMENTO_NOME and ATRIBUTO_NOME.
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
	public static final String ELEMENTO_RESPONSAVEL_EXECUCAO = "responsavelExecucao";
	public static final String ELEMENTO_EXECUCAO_TERCEIRIZADA = "execucaoTerceirizada";
	public static final String ELEMENTO_CNES_LABORATORIO_EXTERNO = "CNESLaboratorioExecutante";
	public static final String ELEMENTO_CNES_LABORATORIO_EXTERNO_TERCEIRIZADO = "CNESLaboratorioExecutanteTerceirizado";
	public static final String ELEMENTO_NOME_LABORATORIO_EXTERNO = "NomeLaboratorioExecutante";
	public static final String ELEMENTO_NOME_LABORATORIO_EXTERNO_TERCEIRIZADO = "NomeLaboratorioExecutanteTerceirizado";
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
	 * Maps an element name to the name of the attribute that identifies it. Only elements listed
	 * here get an ID attribute on their nodes.
	 */
	protected HashMap<String, String> atrsID;

	/**
	 * Six element names have an ID attribute. Each call to a static entry point creates a new
	 * parser, so this map is rebuilt per parse.
	 */
	protected ParserResultadoHPardini() {
		this.atrsID = new HashMap<String, String>();
		this.atrsID.put(ELEMENTO_EXAME, ATRIBUTO_ID_EXAME);
		this.atrsID.put(ELEMENTO_INF_ADICIONAL, ATRIBUTO_ID_INF_ADICIONAL);
		this.atrsID.put(ELEMENTO_VALOR, ATRIBUTO_ID_VALOR);
		this.atrsID.put(ELEMENTO_ITEM_DE_EXAME, ATRIBUTO_ID_ITEM_DE_EXAME);
		this.atrsID.put(ELEMENTO_RESULTADO, ATRIBUTO_ID_RESULTADO);
		this.atrsID.put(ELEMENTO_LINHA, ATRIBUTO_ID_LINHA);
	}

	/**
	 * Any Exception or other Throwable thrown while parsing is caught here and turns into a null
	 * return.
	 */
	private static Document analisarXML(File arquivo, ErrorHandler error) {
		Document doc = null;
		try {
			doc = XMLUtil.analisarXML(arquivo, error);
		} catch (Exception e) {
			doc = null;
		} catch (Throwable e) {
		}
		return doc;
	}

	/**
	 * Unlike the File overload, this one catches only Exception, so an Error thrown during parsing
	 * propagates to the caller.
	 */
	private static Document analisarXML(InputStream stream, ErrorHandler error) {
		Document doc = null;
		try {
			doc = XMLUtil.analisarXML(stream, error);
		} catch (Exception e) {
			doc = null;
		}
		return doc;
	}
	
	/**
	 * Se retornar null -> ocorreu alguma exceção de analise ou o documento é
	 * Null
	 * 
	 * @param arquivoXML
	 * @return
	 * @throws ParserResultadoHPardiniException
	 */
	public static ElementoHPardini analisarXMLHPardini(File arquivoXML)
			throws ParserResultadoHPardiniException {
		// The returned tree is null when the file could not be parsed, because analisar maps a
		// null Document to null.
		ParserResultadoHPardini parser = new ParserResultadoHPardini();
		return parser.analisar(analisarXML(arquivoXML, getErrorHandler()));
	}

	/**
	 * Se retornar null -> ocorreu alguma exceção de analise ou o documento é
	 * Null
	 * 
	 * @param inputXML
	 * @return
	 * @throws ParserResultadoHPardiniException
	 */
	public static ElementoHPardini analisarXMLHPardini(InputStream inputXML)
			throws ParserResultadoHPardiniException {
		ParserResultadoHPardini parser = new ParserResultadoHPardini();
		return parser.analisar(analisarXML(inputXML, getErrorHandler()));
	}

	/**
	 * A null document gives a null result. The root node has no parent and is built without a text
	 * value, even if the document element holds only text.
	 */
	protected ElementoHPardini analisar(Document doc)
			throws ParserResultadoHPardiniException {
		ElementoHPardiniImpl resultado = null;
		if (doc != null) {
			Element raiz = doc.getDocumentElement();
			resultado = new ElementoHPardiniImpl(null, raiz.getNodeName());
			carregarAtributosEFilhos(resultado, raiz,
					XMLUtil.getElementosFilhos(raiz));
		}
		return resultado;
	}

	/**
	 * Carrega os atributos de pai, seja do tipo ID ou não ID.
	 * 
	 * @param elePai
	 * @param pai
	 * @param filhos
	 */
	private void carregarAtributosEFilhos(ElementoHPardiniImpl elePai,
			Element pai, List<Element> filhos) {
		String nome = pai.getNodeName();
		// Example: for <Exame idExame="7" Tipo="x">, idExame becomes the ID attribute and Tipo an
		// ordinary one. An Exame element without idExame gets no ID, so contemAtributoID stays
		// false.
		Map<String, String> atrs = XMLUtil.getAtributosDoElemento(pai);
		if (this.atrsID.containsKey(nome)) {
			String atrID = this.atrsID.get(nome);
			if (atrs.containsKey(atrID)) {
				elePai.setAtributoID(atrID, atrs.get(atrID));
				// Removed so the loop below does not store the ID again as an ordinary attribute.
				atrs.remove(atrID);
			}
		}

		for (String atr : atrs.keySet()) {
			elePai.setAtributo(atr, atrs.get(atr));
		}

		// Each child node is created and attached before its own attributes and children are
		// loaded. Children keep the order that XMLUtil.getElementosFilhos returns them in.
		for (Element ele : filhos) {
			carregarAtributosEFilhos(addFilho(elePai, ele), ele,
					XMLUtil.getElementosFilhos(ele));
		}
	}

	private ElementoHPardiniImpl addFilho(ElementoHPardiniImpl eleHP,
			Element filho) {
		ElementoHPardiniImpl eleFilho = null;
		// An element with child elements gets a null value, so any text mixed between its children
		// is dropped. A leaf element gets its text content as the value.
		if (XMLUtil.contemElementosFilhos(filho)) {
			eleFilho = new ElementoHPardiniImpl(eleHP, filho.getNodeName());
		} else {
			eleFilho = new ElementoHPardiniImpl(eleHP, filho.getNodeName(),
					filho.getTextContent());
		}
		eleHP.addFilho(eleFilho);
		return eleFilho;
	}

	/**
	 * ErrorHandler necessário para ignorar os erros de analise do documento
	 * XML.
	 * 
	 * @return
	 */
	protected static ErrorHandler getErrorHandler() {
		// Every callback is empty, so errors, warnings and fatal errors reported to this handler
		// are not rethrown by it. Any exception that still reaches analisarXML ends in a null
		// result.
		return new ErrorHandler() {

			@Override
			public void error(SAXParseException exception) throws SAXException {
			}

			@Override
			public void fatalError(SAXParseException exception)
					throws SAXException {
			}

			@Override
			public void warning(SAXParseException exception)
					throws SAXException {
			}
		};
	}

}
