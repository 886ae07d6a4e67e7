/*
 * Turns an exam layout or a saved result, given as exame XML text, into live typed-entry
 * components, and turns them back into XML. Construction reads the header and parameter tags into
 * the xml map and groups component XML by page counter. It then instantiates each component class
 * by reflection, stacks later pages under earlier ones, fills values from the database and
 * external maps, and subscribes expression, text, ruler, graph, image and shape components to the
 * fields they name. The instance keeps componentes, compResultado, compDigitavel and the symbol
 * table tabela as shared state, which later calls to gerarResultado, the validation checks, focus
 * navigation and limpar read and change. gerarResultado can recalculate, drop empty fields, close
 * the gaps they leave and serialize again. Static helpers build a throwaway instance from saved
 * XML to extract field maps, a JPEG snapshot, an HTML fragment through ConverteResultadoHTML, or
 * an export XML through ConverteResultadoExportacao.
 */
package evtevex.laboratorio.digitacao;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteEditor;
import evtevex.laboratorio.configurador.componente.ComponenteInterfaceamento;
import evtevex.laboratorio.configurador.componente.Dados;
import evtevex.laboratorio.configurador.componente.Dimensionavel;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.configurador.componente.Externo;
import evtevex.laboratorio.configurador.componente.Forma;
import evtevex.laboratorio.configurador.componente.Grafico;
import evtevex.laboratorio.configurador.componente.Historico;
import evtevex.laboratorio.configurador.componente.Imagem;
import evtevex.laboratorio.configurador.componente.ReguaReferencial;
import evtevex.laboratorio.configurador.componente.ResultadoAnterior;
import evtevex.laboratorio.configurador.componente.Rotulo;
import evtevex.laboratorio.configurador.componente.Rtf;
import evtevex.laboratorio.configurador.componente.Texto;
import evtevex.laboratorio.configurador.expressao.Token;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.digitacao.componente.CampoListaDigitacao;
import evtevex.laboratorio.digitacao.componente.ComponenteDigitacao;
import evtevex.laboratorio.digitacao.componente.ComponenteResultado;
import evtevex.laboratorio.digitacao.componente.ComponenteValor;
import evtevex.laboratorio.digitacao.componente.DadosDigitacao;
import evtevex.laboratorio.digitacao.componente.ExpressaoDigitacao;
import evtevex.laboratorio.digitacao.componente.ExternoDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoConfiguravelDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoQuadranteDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoReferenciaDigitacao;
import evtevex.laboratorio.digitacao.componente.GraficoResultadoAnteriorDigitacao;
import evtevex.laboratorio.digitacao.componente.HistoricoDigitacao;
import evtevex.laboratorio.digitacao.componente.ImagemDigitacao;
import evtevex.laboratorio.digitacao.componente.ReguaReferencialDigitacao;
import evtevex.laboratorio.digitacao.componente.ResultadoAnteriorDigitacao;
import evtevex.laboratorio.digitacao.componente.RtfDigitacao;
import evtevex.laboratorio.digitacao.componente.TextoDigitacao;
import evtevex.laboratorio.digitacao.evento.CampoRedimensionadoListener;
import evtevex.laboratorio.digitacao.evento.MensagemEvento;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.impressao.componente.ComponenteImpressao;
import evtevex.laboratorio.impressao.componente.FormaImpressao;
import evtevex.laboratorio.impressao.componente.GraficoImpressao;
import evtevex.laboratorio.impressao.componente.ImagemImpressao;
import evtevex.laboratorio.impressao.componente.ReguaReferencialImpressao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class Resultado {
	/**
	 * Key of the map returned by getResultadoHTML that holds the generated HTML; IMAGENS is the
	 * key of the companion map of base64 images indexed by image counter.
	 */
	public static final String LAUDO = "laudo";

	public static final String IMAGENS = "imagens";

	/**
	 * Accepted values of ordemAnteriores. With ANTERIOR_ORDEM_CRESCENTE, carregarResultadoAnterior
	 * first trims surplus previous results and then sorts oldest first; any other value sorts
	 * newest first.
	 */
	public static final int ANTERIOR_ORDEM_CRESCENTE = 0;

	public static final int ANTERIOR_ORDEM_DECRESCENTE = 1;

	/**
	 * Return codes of the verificarValidacao methods. VALIDACAO_VAZIA means the expression was
	 * absent or blank, so callers can tell "nothing to check" apart from a passed check.
	 */
	public static final int VALIDACAO_ERRO = 0;

	public static final int VALIDACAO_OK = 1;

	public static final int VALIDACAO_VAZIA = 2;

	/**
	 * Tag names and tipo values of the exame XML. The constructor compares tipo with PARCIAL and
	 * RESULTADO to decide whether components sit in the resultado element or in the page layout.
	 */
	static final String PARCIAL = "parcial";

	static final String IMPORTACAO = "importacao";

	static final String RESULTADO = "resultado";

	static final String CONFIGURACAO = "configuracao";

	static final String VERSAO = "versao";

	static final String PARAMETROS = "parametros";

	/**
	 * Key under which the parametros element is kept as read from the unwrapped input with
	 * different getValor flags; both gerarResultado overloads write this copy back, so the
	 * parameters round-trip as they arrived.
	 */
	static final String PARAMETROS_ORIGINAIS = "parametrosOriginal";

	static final String CONDICAO = "condicao";

	static final String MENSAGEM = "mensagem";

	static final String VALIDACAO = "validacao";

	static final String MENSAGEM_VALIDACAO = "mensagemValidacao";
	
	static final String VALIDACAO_COMPULSORIA = "validacaoCompulsoria";

	static final String MENSAGEM_COMPULSORIA = "mensagemCompulsoria";
	
	static final String VALIDACAO_RESULTADO_CRITICO = "validacaoResultadoCritico";

	static final String MENSAGEM_RESULTADO_CRITICO = "mensagemResultadoCritico";

	static final String TIPO = "tipo";

	/**
	 * Key for the versaoExameLabExterno tag value, which gerarResultado writes back under that tag
	 * name; VERSAO_LAYOUT_EXAME is used both as the key and as the tag name.
	 */
	static final String VERSAO_EXAME = "versao-exame";
	
	static final String VERSAO_LAYOUT_EXAME = "versaoExame";

	/**
	 * Symbol table shared by every expression-driven component. Value components are registered by
	 * name, so expressions, the condition and the validation messages all evaluate against the
	 * same live values.
	 */
	private TabelaSimbolos tabela = new TabelaSimbolos();

	/**
	 * Every built component, keyed by lowercase name. The LinkedHashMap keeps XML order, which
	 * getComponentes, gerarResultado and the HTML renderer follow; removerCampos deletes entries
	 * here, which drops them from the output.
	 */
	private Map<String, Dimensionavel> componentes = new LinkedHashMap<String, Dimensionavel>();
	
	/**
	 * Raw component XML per contadorPagina value. Reflow after removals and resizes uses it to
	 * stay within one page, and the zoom overload of gerarResultado reads unzoomed topo values
	 * from it.
	 */
	private HashMap<Integer, ArrayList<String>> componentesPorPagina = new HashMap<>();
	
	/**
	 * Bottom edge per page. It is first derived from topo plus altura in the XML and then replaced
	 * by the measured bottom once the page is built; calculaAlturaPaginaAnterior sums it to offset
	 * later pages.
	 */
	private HashMap<Integer, Integer> alturaMaximaPorPagina = new HashMap<>();

	/**
	 * Value-bearing fields by lowercase name, the lookup target when wiring listeners and the set
	 * that limpar, atualizar and getCamposInterfaceamento walk. removerCampos does not prune it.
	 */
	private Map<String, ComponenteResultado> compResultado = new HashMap<String, ComponenteResultado>();

	/**
	 * Header and parameter strings read from the input: version, tipo, condition, validation and
	 * message expressions, and color settings.
	 */
	private Map<String, String> xml = new HashMap<String, String>();

	/**
	 * Copy of the caller's database values with lowercased keys; every import and interface lookup
	 * lowercases its key before reading.
	 */
	private Map<String, Object> dadosBanco = new HashMap<String, Object>();

	private Map<String, Object> dadosExternos = new HashMap<String, Object>();

	/**
	 * Fields that accept typing, kept sorted by position through ScreenUtil.inserirOrdenadoXY.
	 * setFocoPrimeiro, setFocoProximo and setFocoAnterior walk this list in that order.
	 */
	private List<Component> compDigitavel = new ArrayList<Component>();

	/**
	 * Set until the first focus gain runs atualizar(); limpar sets it again. The focus listener
	 * also reads it to decide whether to select the field's whole text on that first focus.
	 */
	private boolean atualizar = true;

	private boolean modificarHistorico = false;

	/**
	 * When true, the partial getters pass removerVazio as false so empty fields stay in the XML,
	 * and resultadoCompleto(true) treats every empty field as missing.
	 */
	private boolean naoRemoverCamposParcial = false;
	
	/**
	 * Written to the output header only for versions 2.0 and 3.0; the constructor derives it from
	 * the parametros tag.
	 */
	private boolean reposicionarComponentesPorPagina = true;
	
	/**
	 * Replaced by the constructor with the input's versao tag, or "1" when getValor returns null
	 * for it.
	 */
	private String versaoXML = "3.0";
	
	/**
	 * Gates empty-field removal in the three-argument gerarResultado only; the zoom overload
	 * ignores it.
	 */
	private boolean isImportacaoUltimo = true;

	public boolean isNaoRemoverCamposParcial() {
		return naoRemoverCamposParcial;
	}

	/**
	 * Loads the layout in a fixed order: copy data maps, read header tags, group component XML by
	 * page, run a first pass that sets possuiMesmaVersao, build and fill each page's components,
	 * apply text growth, then wire listeners, focus the first field and load previous results.
	 */
	public Resultado(final Digitacao digitacao, String atributos,
			Map<String, Object> dados, Map<String, Object> externos,
			Map<String, String> historicos,
			Map<String, String> historicosPorMnemonico,
			Map<Integer, String> resAnterior, List<Component> componentesFoco,
			boolean edicao, int ordemAnteriores,
			boolean removerTagsHTMLResultadoAnterior, String resultadoAtual,
			boolean mostrar) {
		// Per-type lists filled during the page scan and wired only after the scan, so every
		// identifier lookup in compResultado can find fields declared later in the XML.
		List<ExpressaoDigitacao> exps = new ArrayList<ExpressaoDigitacao>();
		List<TextoDigitacao> textos = new ArrayList<TextoDigitacao>();
		List<ReguaReferencialDigitacao> reguas = new ArrayList<ReguaReferencialDigitacao>();
		Map<Integer, List<ResultadoAnteriorDigitacao>> mapResAnt = new HashMap<Integer, List<ResultadoAnteriorDigitacao>>();
		List<GraficoConfiguravelDigitacao> graficos = new ArrayList<GraficoConfiguravelDigitacao>();
		List<GraficoReferenciaDigitacao> graficosReferencia = new ArrayList<GraficoReferenciaDigitacao>();
		List<GraficoQuadranteDigitacao> graficosQuadrante = new ArrayList<GraficoQuadranteDigitacao>();
		List<GraficoResultadoAnteriorDigitacao> graficosResultadoAnterior = new ArrayList<GraficoResultadoAnteriorDigitacao>();
		List<ImagemDigitacao> imagens = new ArrayList<ImagemDigitacao>();
		List<FormaImpressao> formas = new ArrayList<FormaImpressao>();
		// Shows a field's message in the screen label, waits five seconds and clears it. It runs
		// on its own thread so the sleep never blocks the caller; without a screen or label
		// nothing happens.
		final MensagemListener ouvinteMensagem = new MensagemListener() {
			public void exibirMensagem(final MensagemEvento e) {
				new Thread("ThreadMensagemDigitacao") {
					public void run() {
						if (digitacao != null && digitacao.labelMensagem != null) {
							try {
								digitacao.labelMensagem.setText(e.getMensagem());
								Thread.sleep(5000);
								digitacao.labelMensagem.setText("");
							} catch (Exception ex) {
								ErrorLogger.mostraMensagem(null,
										ex.getMessage(), ex.getStackTrace(),
										"Resultado: 120");
							}
						}
					}
				}.start();
			}
		};
		// On focus, scrolls the field into view with a margin and runs the one-time recalculation.
		// The margin comes from translate and grow: bounds (100,200,50,20) become (85,185,70,40).
		FocusListener ouvinteFoco = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (digitacao != null && digitacao.panelArea != null) {
					Rectangle r = ((Component) e.getSource()).getBounds();
					r.translate(-5, -5);
					r.grow(10, 10);
					digitacao.panelArea.scrollRectToVisible(r);
					// The flag is read before atualizar() clears it, so the text is selected only
					// on the first focus after loading or after limpar.
					boolean tmp = atualizar;
					atualizar();
					if (tmp && e.getSource() instanceof CampoDigitacao) {
						((CampoDigitacao) e.getSource()).selectAll();
					}
				}
			}
		};

		try {
			// Keys are lowercased so lookups can ignore case; if two keys differ only in case, the
			// one iterated later wins. The symbol table receives the original map with the keys as
			// given.
			if (dados != null) {
				for (String chave : dados.keySet()) {
					dadosBanco.put(chave.toLowerCase(), dados.get(chave));
				}
				tabela.setDados(dados);
			}
			if (externos != null) {
				for (String chave : externos.keySet()) {
					dadosExternos.put(chave.toLowerCase(), externos.get(chave));
				}
			}

			String atributosOriginais = atributos;
			// An input with no versao tag is treated as version "1", which is neither the "1.0"
			// nor the "2.0" the history alignment checks compare against.
			versaoXML = StringUtil.getValor(atributos, VERSAO) == null ? "1" : StringUtil.getValor(atributos, VERSAO);
			// From here atributos holds only the content of the exame element, so every later tag
			// read is scoped to it.
			atributos = StringUtil.getValor(atributos, "exame");
			// The layout version falls back to "0" when blank; gerarResultado and the export
			// converter write it back unchanged.
			xml.put(VERSAO_LAYOUT_EXAME, Funcoes.textoVazio(StringUtil.getValor(atributos, VERSAO_LAYOUT_EXAME)) ? "0"	: StringUtil.getValor(atributos, VERSAO_LAYOUT_EXAME));
			xml.put(VERSAO, versaoXML);
			xml.put(TIPO, StringUtil.getValor(atributos, TIPO));
			xml.put(VERSAO_EXAME, StringUtil.getValor(atributos, "versaoExameLabExterno"));
			// tmp holds the parametros content, the source of the condition, validation and
			// message expressions and of the boolean options read below.
			String tmp = StringUtil.getValor(atributos, PARAMETROS);
			// The original parametros element is kept separately, read from the unwrapped input
			// with different getValor flags, so gerarResultado can write it back.
			xml.put(PARAMETROS_ORIGINAIS, StringUtil.getValor(atributosOriginais, PARAMETROS, false, null, false));
			xml.put(PARAMETROS, tmp);
			xml.put(CONDICAO, StringUtil.getValor(tmp, CONDICAO));
			xml.put(MENSAGEM, StringUtil.getValor(tmp, "mensagemErro"));
			xml.put(VALIDACAO, StringUtil.getValor(tmp, VALIDACAO));
			xml.put(MENSAGEM_VALIDACAO, StringUtil.getValor(tmp, MENSAGEM_VALIDACAO));

			xml.put(MENSAGEM_COMPULSORIA, StringUtil.getValor(tmp, MENSAGEM_COMPULSORIA));
			xml.put(VALIDACAO_COMPULSORIA, StringUtil.getValor(tmp, VALIDACAO_COMPULSORIA));
			xml.put(MENSAGEM_RESULTADO_CRITICO, StringUtil.getValor(tmp, MENSAGEM_RESULTADO_CRITICO));
			xml.put(VALIDACAO_RESULTADO_CRITICO, StringUtil.getValor(tmp, VALIDACAO_RESULTADO_CRITICO));
			
			xml.put("tipoconfiguracao",
					StringUtil.getValor(atributos, "tipoConfiguracao"));
			xml.put("corValorReferencia",
					StringUtil.getValor(tmp, "corValorReferencia"));
			// StringUtil.getBoolean reads these options from parametros; they later control
			// history editing and whether partial results keep empty fields.
			modificarHistorico = StringUtil.getBoolean(tmp,
					"modificarHistorico");
			naoRemoverCamposParcial = StringUtil.getBoolean(tmp,
					"naoRemoverParcial");

			// Repositioning defaults to true. It takes the tag's boolean only when the version is
			// not "1.0" and the tag is present and non-blank.
			reposicionarComponentesPorPagina = !versaoXML.equals("1.0") && StringUtil.getValor(tmp, "reposicionarComponentes").trim().length() != 0 
					? StringUtil.getBoolean(tmp, "reposicionarComponentes") : true;


			// Picks where the components are. Partial or final results keep them in the resultado
			// element; a layout with tipoConfiguracao "2" uses the page header items; any other
			// layout uses the page body items.
			if (xml.get(TIPO).equals(PARCIAL) || xml.get(TIPO).equals(RESULTADO)) {
				tmp = StringUtil.getValor(atributos, RESULTADO);
			} else if (xml.get("tipoconfiguracao").equals("2")) {
				tmp = StringUtil.getValor(atributos, "pagina");
				tmp = StringUtil.getValor(
						StringUtil.getValor(tmp, "itens"), "cabecalho");
			} else {
				tmp = StringUtil.getValor(atributos, "pagina");
				tmp = StringUtil.getValor(
						StringUtil.getValor(tmp, "itens"), "corpo");
			}
			// Groups component XML by page counter and records each page's lowest bottom edge.
			// Example: on page 1, items at topo 10 altura 20 and topo 100 altura 50 give a stored
			// height of 150.
			List<String> componentesLocalizados = StringUtil.getListValores(tmp, "componente");
			int componenteMaisDistante = 0;
			for (String item : componentesLocalizados) {
				String xmlItem = StringUtil.getValor(item, "atributos");
				int altura = StringUtil.getInt(xmlItem, "altura");
				int topo = StringUtil.getInt(xmlItem, "topo");
				// A missing or non-numeric contadorPagina places the component on page 1.
				int contador = StringUtil.getValor(xmlItem, "contadorPagina").matches("\\d+") ? 
						StringUtil.getInt(xmlItem, "contadorPagina") : 1;
				if(!componentesPorPagina.containsKey(contador)) {
					componentesPorPagina.put(contador, new ArrayList<String>());
				}
				
				componentesPorPagina.get(contador).add(item);
				
				// The running maximum restarts when a page counter is first seen, so each page's
				// height comes from its own items.
				if(!alturaMaximaPorPagina.containsKey(contador)){
					alturaMaximaPorPagina.put(contador, 0);
					componenteMaisDistante = 0;
				}
				
				if((topo + altura) > componenteMaisDistante){
					componenteMaisDistante = topo + altura;
				}
				
				alturaMaximaPorPagina.put(contador, componenteMaisDistante); 
			}
			
			// First pass: it only decides possuiMesmaVersao, which the import loading below uses
			// to filter versioned mappings; the component instances built here are inspected and
			// not kept in componentes.
			boolean possuiMesmaVersao = false;
						
			for (Integer pag : componentesPorPagina.keySet()) {
				List<String> valores = componentesPorPagina.get(pag);
				for (String item : valores) {
					// The tipo tag holds a fully qualified class name. A missing class or a
					// failing constructor throws, and the outer catch logs it, leaving the load
					// unfinished.
					Componente c = (Componente) Class.forName(StringUtil.getValor(item, TIPO)).newInstance();
					c.setAtributos(getAtributosComCoresDeReferencia(item));
					Component comp = c.getComponenteDigitacao(edicao);
					
					if (comp instanceof ComponenteResultado) {
						ComponenteResultado compRes = (ComponenteResultado) comp;
						// Stored now, but the second pass stores its own instance under the same
						// lowercase name, replacing this one.
						compResultado.put(compRes.getNome().toLowerCase(), compRes);
						
						Map<String, ProtocoloCampoImportacao> campos = compRes.getMapCampoDeImportacao();
						String versao = "";
						// The format code comes from the "superexame|codigoformato" database key;
						// when it is absent, versao stays empty.
						if(campos != null && dadosBanco.get("superexame|codigoformato") != null) {
							versao = dadosBanco.get("superexame|codigoformato").toString();
							String campoImportacao = campos.get(versao) != null ? campos.get(versao).campoImportacao.substring(campos.get(versao).campoImportacao.indexOf("SuperExame"), campos.get(versao).campoImportacao.length()) : compRes.getCampoDeImportacao();
							campoImportacao = campoImportacao.replace("|Formato|", "|");
						}
						
						// An empty versao is contained in every string, so without a format code
						// any relatable component with a non-blank import field sets the flag.
						if(compRes.isRelacionavelComCampoDeImportacao() && compRes.getCampoDeImportacao().trim().length() > 0 && compRes.getCampoDeImportacao().contains(versao)) {
							possuiMesmaVersao = true;
							// The break leaves only the inner loop, but once set the flag stays
							// true for the remaining pages.
							break;
						}	
					}
				}
			}
			
			// Second pass, page by page: builds the kept components, offsets them vertically,
			// fills values, measures text growth, and finally recomputes the page's height.
			for (Integer pag : componentesPorPagina.keySet()) {
				List<String> valores = componentesPorPagina.get(pag);
				int alturaMaximaDaPagina = 0;
				
				//Toda vez que o componente for de texto e redimensionar for true, verificar se ele redimensionou e aumentou de altura.
				HashMap<ComponenteDigitacao, Integer> componenteRedimensionado = new HashMap<>();
				
				//Pegar todas as variaveis das paginas, concatenar e verificar se possui um caractere especifico
				String componentesPorPaginaJuntos = "";
				// The page's component XML is concatenated so that, when growth is applied, a
				// component can be checked for membership in this page by searching for its nome
				// tag.
				for(String componenteAtual : valores){
					componentesPorPaginaJuntos = componentesPorPaginaJuntos.concat(componenteAtual);
				}
				
				// Fresh instances are built here; these are the ones stored in componentes and
				// compResultado.
				for (String item: valores) {
					Componente c = (Componente) Class.forName(StringUtil.getValor(item, TIPO)).newInstance();
					c.setAtributos(getAtributosComCoresDeReferencia(item));
					Component comp = c.getComponenteDigitacao(edicao);
					
					// History texts from version 1.0 or 2.0 inputs are forced to left alignment;
					// gerarResultado applies the matching setting to the owner when saving.
					if (comp instanceof TextoEstatico
                            && (((TextoEstatico) comp).getDono() instanceof Historico || ((TextoEstatico) comp)
                                    .getDono() instanceof HistoricoDigitacao)
                            && !Funcoes.textoVazio(versaoXML)
                            && (versaoXML.equalsIgnoreCase("1.0") || versaoXML.equalsIgnoreCase("2.0"))) {
                        ((TextoEstatico) comp).setHorizontalAlignment(TextoEstatico.LEFT);
                    }
					
					// Components on page 2 and later move down by the summed heights of the
					// earlier pages. Example: with page 1 at 500 and page 2 at 300, a page 3 item
					// at y 40 moves to 840.
					if(pag > 1) {
						comp.setBounds(comp.getX(), comp.getY() + calculaAlturaPaginaAnterior(alturaMaximaPorPagina, pag), comp.getWidth(), comp.getHeight());
					}
					
					// Components with the same lowercase name share one key: the later one
					// replaces the earlier in place, keeping the original insertion position.
					componentes.put(comp.getName().toLowerCase(), (Dimensionavel) comp);

					// Registering the value component under its name lets any expression,
					// condition or validation refer to it.
					if (comp instanceof ComponenteValor) {
						ComponenteValor compVlr = (ComponenteValor) comp;
						tabela.setSimbolo(compVlr.getNome(), compVlr);
					}

					// Shapes get the symbol table and are collected so ligarCampoForma can
					// subscribe them to the fields their condition names.
					if (comp instanceof FormaImpressao) {
						FormaImpressao forma = (FormaImpressao) comp;
						formas.add(forma);
						forma.setTabelaSimbolos(tabela);
					}

					// Only typed-entry components get the focus listener and the type-specific
					// wiring below; other components are placed and registered but not filled.
					if (comp instanceof ComponenteDigitacao) {
						comp.addFocusListener(ouvinteFoco);

						if (comp instanceof CampoDigitacao) {
							tabela.setCampoDigitacao((CampoDigitacao) comp);
						}

						// Expression fields are collected and wired to the identifiers in their
						// expression after the scan.
						if (comp instanceof ExpressaoDigitacao) {
							ExpressaoDigitacao exp = (ExpressaoDigitacao) comp;
							exps.add(exp);
							exp.setTabelaSimbolos(tabela);
						} else if (comp instanceof TextoDigitacao) {
							// Only texts with an expression are collected for wiring; texts
							// without one still reach the resize handling below.
							if (!Funcoes.textoVazio(((TextoDigitacao) comp).getExpressao())) {
								TextoDigitacao t = (TextoDigitacao) comp;
								textos.add(t);
								t.setTabelaSimbolos(tabela);
							}
							
							// Growth is measured only when no Digitacao screen is given, as when
							// the static helpers rebuild a saved result; the measured growth is
							// applied after all components of the page exist.
							if(((TextoDigitacao) comp).getRedimensionar() && Funcoes.objectIsNull(digitacao)){
								Rectangle posicaoOriginal = ((ComponenteDigitacao) comp).getDimensoes();
								
								Object valor = "";
								// Versioned import field ("~" in the name with a known format
								// code): the value is looked up through the same fallback chain as
								// in the import loading further down.
								if(((TextoDigitacao) comp).getCampoDeImportacao().contains("~")  
										&& dadosBanco.get("superexame|codigoformato") != null) {
									Map<String, ProtocoloCampoImportacao> campos = ((TextoDigitacao) comp).getMapCampoDeImportacao();

									if(campos != null) {
										String versao = dadosBanco.get("superexame|codigoformato").toString();
										String campoImportacao = campos.get(versao) != null ? campos.get(versao).campoImportacao.substring(campos.get(versao).campoImportacao.indexOf("SuperExame"), campos.get(versao).campoImportacao.length()) : ((TextoDigitacao) comp).getCampoDeImportacao();
										campoImportacao = campoImportacao.replace("|Formato|", "|");
										valor = dadosBanco.get(campoImportacao.toLowerCase());

										if(valor == null) {
											campoImportacao = campoImportacao.replace("|Formatos|", "|");
											valor = dadosBanco.get(campoImportacao.toLowerCase());
										}

										if(valor == null) {
											valor = dados.get(campoImportacao.toLowerCase() + "_" + comp.getName().toLowerCase());
										}

										if(valor == null) {
											int pos = campoImportacao.indexOf("|SuperExame");
											if(pos > -1) {
												valor = dadosBanco.get(campoImportacao.substring(pos + 1).toLowerCase());
											}
										}

										if(valor == null) {
											int pos = campoImportacao.indexOf("|");
											if(pos > -1) {
												valor = dadosBanco.get(campoImportacao.substring(pos + 1, campoImportacao.length()).toLowerCase());
											}
										}
									}
								}else{
									// Unversioned import: the plain key is tried first, then the
									// key suffixed with "_" and the component name.
									valor = dadosBanco.get(((TextoDigitacao) comp).getCampoDeImportacao().toLowerCase());

									if(valor == null) {
										valor = dadosBanco.get(((TextoDigitacao) comp).getCampoDeImportacao().toLowerCase() + "_" + comp.getName().toLowerCase());
									}
									
									// A non-empty value for a resizable text gets a trailing
									// newline when it lacks one, matching the import loading
									// further down.
									if (valor != null && valor.toString().trim().length() > 0 && comp instanceof TextoDigitacao 
											&& ((TextoDigitacao) comp).getRedimensionar() && !valor.toString().substring(valor.toString().length() - 1, valor.toString().length()).equals("\n")) {
										valor = valor.toString().concat("\n");
									}
								}
								
								Integer alturaMaximaPagina = null;
								
								// Usable page height is altura minus both margins from
								// propriedades; for example 1100 - 40 - 60 = 1000. Any missing or
								// non-numeric value leaves it null, and growth is then not
								// clamped.
								try{
									String propriedades = StringUtil.getValor(atributos, "propriedades");
									String altura = StringUtil.getValor(StringUtil.getValor(propriedades, "dimensoes"), "altura");
									String margemSuperior = StringUtil.getValor(propriedades, "margemSuperior");
									String margemInferior = StringUtil.getValor(propriedades, "margemInferior");
									alturaMaximaPagina = Integer.parseInt(altura) - Integer.parseInt(margemSuperior) - Integer.parseInt(margemInferior);
								}catch (Exception e){}
																
								if (Funcoes.objectIsNull(digitacao)) {	
									posicaoOriginal = ((ComponenteDigitacao) comp).getDimensoes();
									// The text is filled from dadosBanco under the lowercased
									// import field; for versioned names only the part after the
									// first "|" is used.
									String campoImportacao = ((TextoDigitacao) comp).getCampoDeImportacao().toLowerCase();
									
									// Example: an import field "~a|b" is read under the key "b".
									if(campoImportacao.contains("~")  
											&& dadosBanco.get("superexame|codigoformato") != null){
										campoImportacao = ((TextoDigitacao) comp).getCampoDeImportacao().toLowerCase();
										campoImportacao = campoImportacao.substring(campoImportacao.indexOf("|") + 1); 
									}
									
									// The text is set before measuring, so getPreferredSize
									// reflects the real content rather than the layout
									// placeholder.
									if (!Funcoes.objectIsNull(dadosBanco.get(campoImportacao))) {
										((TextoDigitacao) comp).setText(dadosBanco.get(campoImportacao).toString());
										((TextoDigitacao) comp).getDimensoes();
										int posicaoAtualAltura = ((TextoDigitacao) comp).getPreferredSize().height;
										
										if(!Funcoes.objectIsNull(alturaMaximaPagina)){
											// Growth may not pass the page bottom. Example: page
											// height 1000, component at y 900 with height 40 and
											// preferred height 200; the height is clamped to 100,
											// giving a growth of 60.
											if(posicaoAtualAltura > (alturaMaximaPagina - posicaoOriginal.y)){
												posicaoAtualAltura = (alturaMaximaPagina - posicaoOriginal.y);
											}
										}
										
										
										// Growth can be zero or negative; only positive values are
										// applied after the page loop.
										int diferencaAltura = posicaoAtualAltura - posicaoOriginal.height;

										// The first measurement recorded for a component is kept
										// if it is seen again.
										if(!componenteRedimensionado.containsKey(((TextoDigitacao) comp))){
											componenteRedimensionado.put(((TextoDigitacao) comp), diferencaAltura);
										}
									}
								} 
							}

						} else if (comp instanceof ReguaReferencialDigitacao) {
							// Rulers get the symbol table and are wired later by
							// ligarCampoReguaReferencial, according to their ruler type.
							ReguaReferencialDigitacao rd = (ReguaReferencialDigitacao) comp;
							reguas.add(rd);
							rd.setTabelaSimbolos(tabela);
						} else if (comp instanceof CampoDigitacao) {
							CampoDigitacao cd = (CampoDigitacao) comp;
							cd.setTabela(tabela);
						} else if (comp instanceof CampoListaDigitacao) {
							CampoListaDigitacao cld = (CampoListaDigitacao) comp;
							cld.setTabelaSimbolo(tabela);
						} else if (comp instanceof HistoricoDigitacao) {
							HistoricoDigitacao his = (HistoricoDigitacao) comp;
							// The history field gets the modificarHistorico option and both
							// history maps; a null map passed by a convenience constructor reaches
							// it unchanged.
							his.setPermissaoAlterar(modificarHistorico);
							his.setHistoricos(historicos, historicosPorMnemonico);
						} else if (comp instanceof DadosDigitacao) {
							DadosDigitacao dig = (DadosDigitacao) comp;
							// Data fields take their value straight from dadosBanco by their
							// lowercased column name; a missing key yields null.
							dig.setValor(dadosBanco.get(dig.getCampoBanco().toLowerCase()));
						} else if (comp instanceof ExternoDigitacao) {
							ExternoDigitacao ext = (ExternoDigitacao) comp;
							ext.setValor(dadosExternos.get(ext.getCampoExterno().toLowerCase()));
						} else if (comp instanceof ImagemDigitacao) {
							// Image source priority: a database column when one is set, else an
							// import expression containing "@", else the component's interface
							// field when it is a ComponenteInterfaceamento.
							ImagemDigitacao img = (ImagemDigitacao) comp;
							img.setTabelaSimbolos(tabela);
							imagens.add(img);
							
							String campoImportacao = img.getCampoDeImportacao();
							if (img.getCampoDoBanco().trim().length() > 0) {
								Object valorBanco = dadosBanco.get(img.getCampoDoBanco().toLowerCase());
								if (valorBanco != null) {
									img.setImagem(valorBanco.toString());
								}
								
							}else if(verificaCampoImportacaoImagem(campoImportacao)) {
								// The "@" form reads the raw dados map, not the lowercased copy,
								// under the text before the "@".
								setImagemCampoImportacao(dados, img,campoImportacao);
							} else if (comp instanceof ComponenteInterfaceamento) {
								ComponenteInterfaceamento inter = (ComponenteInterfaceamento) comp;
								Object valor = dadosBanco.get(inter.getCampoInterfaceamento().toLowerCase());
								if (valor != null && valor.toString().trim().length() > 0) {
									img.setImagem(valor.toString());
								}
							}
						} else if (comp instanceof ResultadoAnteriorDigitacao) {
							ResultadoAnteriorDigitacao ra = (ResultadoAnteriorDigitacao) comp;
							// Previous-result components are grouped by their ordem, so each group
							// later shows the same previous result.
							List<ResultadoAnteriorDigitacao> list = mapResAnt.get(ra.getOrdem());
							if (list == null) {
								mapResAnt.put(ra.getOrdem(), list = new ArrayList<ResultadoAnteriorDigitacao>());
							}
							list.add(ra);
						} else if (comp instanceof GraficoResultadoAnteriorDigitacao) {
							GraficoResultadoAnteriorDigitacao grafico = (GraficoResultadoAnteriorDigitacao) comp;
							// The graph gets its own shallow clone because
							// carregarResultadoAnterior may remove entries from the caller's map.
							// The cast requires a HashMap; another Map type throws
							// ClassCastException, which ends the load in the outer catch.
							HashMap clone = null;
							if (resAnterior != null) {
								clone = (HashMap) ((HashMap) resAnterior).clone();
							}
							String valorAtual = null;
							// The current value is taken from resultadoAtual in turn: the
							// tagResultado attribute match, then the tag named by the graph's
							// origin, then a scan of its componente elements for a matching nome
							// and its valorResultado.
							if (!Funcoes.textoVazio(resultadoAtual)) {
								String tagResultado = null;
								if (grafico.getDono() instanceof ComponenteEditor) {
									tagResultado = ((ComponenteEditor) grafico.getDono()).getTagResultado();
								}
								if (!Funcoes.textoVazio(tagResultado) && !tagResultado.equalsIgnoreCase("null")) {
									valorAtual = StringUtil.getValorAtributoTagCampo("tagResultado".toLowerCase(), tagResultado.toLowerCase(),
											resultadoAtual);
								}

								if (Funcoes.textoVazio(valorAtual)) {
									valorAtual = StringUtil.getValor(resultadoAtual, ((Grafico) grafico.getDono()).getOrigem().toLowerCase());
								}
								if (Funcoes.textoVazio(valorAtual)) {
									List<String> components = StringUtil.getListValores(resultadoAtual, "componente");
									for (String xml : components) {
										String atributs = StringUtil.getValor(xml, "atributos");
										String nome = StringUtil.getValor(atributs, "nome");
										if (nome.equalsIgnoreCase(((Grafico) grafico.getDono()).getOrigem())) {
											valorAtual = StringUtil.getValor(atributs, "valorResultado");
											break;
										}
									}
								}
							}
							grafico.setTabelaSimbolos(tabela);
							// ordemAnteriores 0 (ANTERIOR_ORDEM_CRESCENTE) makes the graph
							// ascending.
							grafico.setResultadosAnteriores(clone, ordemAnteriores == 0, valorAtual);
							graficosResultadoAnterior.add(grafico);
						} else if (comp instanceof GraficoConfiguravelDigitacao) {
							GraficoConfiguravelDigitacao grafico = (GraficoConfiguravelDigitacao) comp;
							graficos.add(grafico);
							grafico.setTabelaSimbolos(tabela);
						} else if (comp instanceof GraficoReferenciaDigitacao) {
							GraficoReferenciaDigitacao grafico = (GraficoReferenciaDigitacao) comp;
							graficosReferencia.add(grafico);
							grafico.setTabelaSimbolos(tabela);
						} else if (comp instanceof GraficoQuadranteDigitacao) {
							GraficoQuadranteDigitacao grafico = (GraficoQuadranteDigitacao) comp;
							graficosQuadrante.add(grafico);
							grafico.setTabelaSimbolos(tabela);
						} else if (comp instanceof RtfDigitacao) {
							RtfDigitacao rtfDigi = (RtfDigitacao) comp;
							if (!Funcoes.textoVazio(rtfDigi.getExpressao())) {
								rtfDigi.setTabelaSimbolos(tabela);
							}
						}

						// Registers the field, routes its messages to the screen label and gives
						// it the shared focus list; the instance from the first pass is replaced
						// under the same key.
						if (comp instanceof ComponenteResultado) {
							ComponenteResultado compRes = (ComponenteResultado) comp;
							compResultado.put(compRes.getNome().toLowerCase(), compRes);
							compRes.addMensagemListener(ouvinteMensagem);
							compRes.setComponentesFoco(componentesFoco);
							// Entry fields always load their default; history fields load theirs
							// only when their text is empty, so preset text survives.
							if (compRes instanceof CampoDigitacao) {
								((CampoDigitacao) compRes).carregarValorPadrao();
							} else if (compRes instanceof HistoricoDigitacao && Funcoes.textoVazio(((HistoricoDigitacao) compRes).getText())) {
								((HistoricoDigitacao) compRes).carregarValorPadrao();
							}
							// Fields that accept typing are inserted ordered by position, which
							// defines the Enter and back navigation order.
							if (compRes.digitavel()) {
								ScreenUtil.inserirOrdenadoXY((Component) compRes, compDigitavel);
							}
							// The interface value is looked up with the "_" plus component-name
							// suffix first, so two fields sharing one interface column can hold
							// different values; then the plain key is tried.
							if (comp instanceof ComponenteInterfaceamento
									&& ((ComponenteInterfaceamento) comp).getCampoInterfaceamento().trim().length() > 0) {
								ComponenteInterfaceamento inter = (ComponenteInterfaceamento) comp;
								Object valor = dadosBanco.get(inter.getCampoInterfaceamento().toLowerCase() + "_"
										+ comp.getName().toLowerCase());
								if (valor == null) {
									valor = dadosBanco.get(inter.getCampoInterfaceamento().toLowerCase());
								}
								if (valor != null && valor.toString().trim().length() > 0) {
									// The VAZIO marker stored for a list selection is written back
									// as an empty value.
									if (valor.toString().equals(CampoListaDigitacao.VAZIO)) {
										compRes.setValor("");
									} else {
										compRes.setValor(valor);
									}
								}
							}

							// The import value is chosen in one of three ways: versioned with a
							// known format code, versioned with several mappings but no format
							// code, or a plain key.
							if (compRes.isRelacionavelComCampoDeImportacao()) {
								
								if(compRes.getCampoDeImportacao().trim().length() > 0) {
									if(compRes.getCampoDeImportacao().contains("~")  
											&& dadosBanco.get("superexame|codigoformato") != null) {
										Object valor = null;
										Map<String, ProtocoloCampoImportacao> campos = compRes.getMapCampoDeImportacao();
										
										if(campos != null) {
											String versao = dadosBanco.get("superexame|codigoformato").toString();
											// The mapped import name for the current format code
											// is used from its "SuperExame" part onward; without a
											// mapping for that code, the component's own import
											// field is used. "|Formato|" is collapsed to "|".
											String campoImportacao = campos.get(versao) != null ? campos.get(versao).campoImportacao.substring(campos.get(versao).campoImportacao.indexOf("SuperExame"), campos.get(versao).campoImportacao.length()) : compRes.getCampoDeImportacao();
											campoImportacao = campoImportacao.replace("|Formato|", "|");
											valor = dadosBanco.get(campoImportacao.toLowerCase());

											// Fallbacks, in order: "|Formatos|" collapsed, the raw
											// dados map with the name suffix, the text from
											// "SuperExame" after "|SuperExame", and finally the
											// text after the first "|".
											if(valor == null) {
												campoImportacao = campoImportacao.replace("|Formatos|", "|");
												valor = dadosBanco.get(campoImportacao.toLowerCase());
											}

											if(valor == null) {
												valor = dados.get(campoImportacao.toLowerCase() + "_" + comp.getName().toLowerCase());
											}

											if(valor == null) {
												int pos = campoImportacao.indexOf("|SuperExame");
												if(pos > -1) {
													valor = dadosBanco.get(campoImportacao.substring(pos + 1).toLowerCase());
												}
											}

											if(valor == null) {
												int pos = campoImportacao.indexOf("|");
												if(pos > -1) {
													valor = dadosBanco.get(campoImportacao.substring(pos + 1, campoImportacao.length()).toLowerCase());
												}
											}
												
											// The value is assigned once per non-blank mapping
											// that passes the version test, so several passing
											// mappings set the same value again.
											if (valor != null && valor.toString().trim().length() > 0) {
												for(String camp : compRes.getMapCampoDeImportacao().keySet()) {
												if(!Funcoes.textoVazio(compRes.getMapCampoDeImportacao().get(camp).campoImportacao)) {
													// v1 is the mapping's version: the text between the
													// "~" and the first "|".
													String v1 = compRes.getMapCampoDeImportacao().get(camp).campoImportacao
														.substring(compRes.getMapCampoDeImportacao().get(camp).campoImportacao
																.indexOf("~") + 1, compRes.getMapCampoDeImportacao().get(camp)
																.campoImportacao.indexOf("|"));
												
													// When some component matched the format code, only
													// mappings of that version assign the value; when
													// none did, every mapping assigns it.
													if(possuiMesmaVersao && v1.equals(versao) ||  !possuiMesmaVersao){
														compRes.setValor(valor);	
													}													
												}
											}
										}
									}
								}else if(compRes.getCampoDeImportacao().contains("~")  && compRes.getMapCampoDeImportacao().size() > 1) {
										// No format code: the version of the imported data is
										// taken from the first dadosBanco key, in the map's
										// iteration order, that starts with "~" and contains "|".
										// Example: "~v2|peso" gives "v2".
										String versaoResultadoImportado = "";
										for (String chave : dadosBanco.keySet()) {
											if(chave.startsWith("~") && chave.contains("|")){
												versaoResultadoImportado = chave.substring(1, chave.indexOf("|"));
												break;
											}
										}
										
										if(!Funcoes.textoVazio(versaoResultadoImportado)) {
											for(Map.Entry<String, ProtocoloCampoImportacao> campo : compRes.getMapCampoDeImportacao().entrySet()) {
												if(!Funcoes.textoVazio(campo.getValue().campoImportacao)) {
													// Assumes each mapping starts with "~"; the version
													// is the text up to the first "|", and a mapping of
													// the same version loads its exact key, which may
													// yield null.
													String versaoConfigLaudo = campo.getValue().campoImportacao.substring(1,campo.getValue().campoImportacao.indexOf("|"));
													if(versaoConfigLaudo.equals(versaoResultadoImportado)) {
														Object valor = dadosBanco.get(campo.getValue().campoImportacao.toLowerCase());
														compRes.setValor(valor);	
													}
												}									
											}
										}								
									}else {
										// Plain import: the key alone first, then with the "_"
										// plus component-name suffix.
										Object valor = dadosBanco.get(compRes.getCampoDeImportacao().toLowerCase());

										if (valor == null) {
											valor = dadosBanco.get(compRes.getCampoDeImportacao().toLowerCase() + "_" + comp.getName().toLowerCase());
										}

										// Plain values go to non-RTF fields only when they are not
										// RTF text (starting with "{\rtf"), and resizable texts
										// get a trailing newline. RTF fields accept only values
										// that are RTF text.
										if (valor != null && valor.toString().trim().length() > 0 && !(comp instanceof RtfDigitacao)
												&& !valor.toString().startsWith("{\\rtf")) {
											if (comp instanceof TextoDigitacao 
													&& ((TextoDigitacao) comp).getRedimensionar() && !valor.toString().substring(valor.toString().length() - 1, valor.toString().length()).equals("\n")) {
												valor = valor.toString().concat("\n");
											}
											compRes.setValor(valor);
										} else if (valor != null && valor.toString().trim().length() > 0 && comp instanceof RtfDigitacao
												&& valor.toString().startsWith("{\\rtf")) {
											valor = valor.toString();
											compRes.setValor(valor);
										}
									}		
								}															
							}
						}
					}
					
					// Tracks the page's lowest bottom edge with the components as placed, before
					// growth is applied.
					final int altura1 = ((Dimensionavel) comp).getDimensoes().y + ((Dimensionavel) comp).getDimensoes().height;
					if(alturaMaximaDaPagina < altura1){
						alturaMaximaDaPagina = altura1;
					}
					
					
				}
				
				// Applies each positive growth: the grown component gets taller, and same-page
				// components whose top is at or below its original bottom move down by the same
				// amount.
				for(ComponenteDigitacao componenteDigitacao : componenteRedimensionado.keySet()){
					if(componenteRedimensionado.get(componenteDigitacao) > 0){
						// Bottom edge before the growth, taken before the loop changes the height.
						Rectangle recOriginal = componenteDigitacao.getDimensoes();
						for(Dimensionavel dim : componentes.values()){
							// Components whose nome tag is not in this page's concatenated XML are
							// skipped, so other pages are never shifted.
							if(!componentesPorPaginaJuntos.contains(StringUtil.getTag("nome", dim.getNome()))){
								continue;
							}
							
							if(dim.getNome().equals(componenteDigitacao.getNome())){
								Rectangle rec = dim.getDimensoes();
								rec.height = rec.height + componenteRedimensionado.get(componenteDigitacao);
								dim.setDimensoes(rec);
							}else if(dim.getDimensoes().getY() >= recOriginal.y + recOriginal.height){
								Rectangle rec = dim.getDimensoes();
								
								if(componenteRedimensionado.get(componenteDigitacao) > 0){
									rec.y = rec.y + componenteRedimensionado.get(componenteDigitacao);
								}
								
								dim.setDimensoes(rec);
							}
							
							// The page bottom is refreshed from every same-page component visited,
							// moved or not.
							final int altura1 = dim.getDimensoes().y + dim.getDimensoes().height;
							if(alturaMaximaDaPagina < altura1){
								alturaMaximaDaPagina = altura1;
							}
						}
					}
				}
				
				// Replaces the XML-derived page height with the measured one, so later pages are
				// offset by the real height.
				alturaMaximaPorPagina.put(pag, alturaMaximaDaPagina);
			}
			
			// Wiring runs after every page is built, so fields declared after their dependants are
			// still found in compResultado.
			ligarCampoExpressao(exps, compResultado);			
			ligarCampoTexto(textos, compResultado);
			ligarCampoReguaReferencial(reguas, compResultado);
			ligarCampoGrafico(graficos, compResultado);
			ligarCampoGraficoReferencia(graficosReferencia, compResultado);
			ligarCampoGraficoQuadrante(graficosQuadrante, compResultado);
			ligarCampoGraficoResultadoAnterior(graficosResultadoAnterior, compResultado);
			ligarCampoImagem(imagens, compResultado);
			ligarCampoForma(formas, compResultado);
			setFocoPrimeiro();
			// Previous results are loaded last because groups without data are removed through
			// removerCampos, which reflows components that must already exist.
			carregarResultadoAnterior(mapResAnt, resAnterior, ordemAnteriores, removerTagsHTMLResultadoAnterior);
		} catch (Exception ex) {
			// Any failure during the load is logged against the screen, and the instance keeps
			// whatever was built before the error.
			ErrorLogger.mostraMensagem(digitacao, ex.getMessage(), ex.getStackTrace(), "Resultado: 252");
		}
	}

	/**
	 * Delegates to the full constructor with mostrar set to true.
	 */
	public Resultado(Digitacao digitacao, String atributos, Map<String, Object> dados, Map<String, Object> externos,
			Map<String, String> historicos, Map<String, String> historicosPorMnemonico,
			Map<Integer, String> resAnterior, List<Component> componentesFoco, boolean edicao, int ordemAnteriores,
			boolean removerTagsHTMLResultadoAnterior, String resultadoAtual) {
		this(digitacao, atributos, dados, externos, historicos, historicosPorMnemonico, resAnterior, componentesFoco,
				edicao, ordemAnteriores, removerTagsHTMLResultadoAnterior, resultadoAtual, true);
	}

	/**
	 * 
	 * Metodo para setar imagem do banco de dados atraves do valor do
	 * resultado.getDadosBanco(), segundo uma expressao, que atualmente eh
	 * configurada somente pela propriedade "Campo de importacao"
	 * 
	 * @param img
	 *            representa a imagem localizada atraves do for
	 * @param campoImportacao
	 *            representa a expressao confirmada
	 */
	public void setImagemCampoImportacao(Map<String, Object> dados, ImagemDigitacao img, String campoImportacao) {
		// The key is the text before the first "@", read from the raw dados map; for example
		// "foto@" reads "foto". Null dados or a missing key leave the image unchanged.
		Object valor = dados != null ? dados.get(campoImportacao.substring(0, campoImportacao.indexOf("@"))) : null;
		if (valor != null) {
			img.setImagem(valor.toString());
		}
	}

	/**
	 * 
	 * Metedo para verificar se existe alguma imagem atraves do catractere no
	 * valor configurado na propriedade campo de importacao
	 * 
	 * @param campoImportacao
	 *            expressao a ser testada, sintaxe: expressao@
	 */
	public boolean verificaCampoImportacaoImagem(String campoImportacao) {
		// True only for a non-empty expression that contains "@", the marker of the database-image
		// syntax.
		return campoImportacao.length() > 0 && campoImportacao.contains("@");
	}

	/**
	 * When the item's colorirReferencia is "true", appends the corValorReferencia read from
	 * parametros to the component's attributes before they are applied.
	 */
	public String getAtributosComCoresDeReferencia(String item) {
		String atributos = StringUtil.getValor(item, "atributos");
		if (StringUtil.getValor(item, "colorirReferencia").equals("true")) {
			atributos = atributos.concat(StringUtil.getTag("corValorReferencia", xml.get("corValorReferencia")));
		}
		return atributos;
	}

	/**
	 * Metodo para calcular a altura dos componentes das paginas anteriores
	 * através do numero da pagina
	 * 
	 * @param paginas
	 *            - Map contendo todos as paginas
	 * @param paginaParaCalcular
	 *            - A pagina para calcular a altura
	 * @return A altura da pagina anterior anterior
	 */
	private int calculaAlturaPaginaAnterior(Map<Integer, Integer> paginas,
			int paginaParaCalcular) {
		// Sums the stored heights of pages 1 to paginaParaCalcular - 1, counting missing pages as
		// 0. Example: heights {1: 500, 2: 300} for page 3 give 800; page 1 gives 0.
		if (paginaParaCalcular > paginas.size() && (paginaParaCalcular - 1) <= 0) {
			return 0;
		}
		
		int retorno = 0;
		
		for(int i = (paginaParaCalcular - 1); i >= 1; i--){
			retorno += paginas.containsKey(i) ? paginas.get(i) : 0;
		}
		
		return retorno;
	}

	/**
	 * Convenience constructors without a screen; each passes null for the missing maps and lists,
	 * false for edicao unless given, and ordem 1 when none is given.
	 */
	public Resultado(String atributos, Map<String, Object> dados, Map<Integer, String> resAnterior, int ordemAnteriores) {
		this(null, atributos, dados, null, null, null, resAnterior, null, false, ordemAnteriores, false, null);
	}

	public Resultado(String atributos, Map<String, Object> dados, Map<Integer, String> resAnterior, int ordemAnteriores, Map<String, String> historicos,
			Map<String, String> historicosPorMnemonico) {
		this(null, atributos, dados, null, historicos, historicosPorMnemonico, resAnterior, null, false, ordemAnteriores, false, null);
	}

	public Resultado(String atributos, Map<String, Object> dados, Map<String, Object> externos,
			Map<Integer, String> resAnterior, int ordemAnteriores, boolean removerTagsHTMLResultadoAnterior) {
		this(null, atributos, dados, externos, null, null, resAnterior, null, false, ordemAnteriores, removerTagsHTMLResultadoAnterior, null);
	}

	public Resultado(String atributos, Map<String, Object> dados, Map<String, Object> externos,
			Map<Integer, String> resAnterior, Map<String, String> historicos, Map<String, String> historicosPorMnemonico, int ordemAnteriores,
			String resultadoAtual) {
		this(null, atributos, dados, externos, historicos, historicosPorMnemonico, resAnterior, null, false, ordemAnteriores, false, resultadoAtual);
	}

	public Resultado(String atributos) {
		this(null, atributos, null, null, null, null, null, null, false, 1, false, null);
	}

	/**
	 * The only shown convenience constructor that reaches the full constructor's mostrar parameter
	 * directly.
	 */
	public Resultado(String atributos, boolean edicao, boolean mostrarErrorLogger) {
		this(null, atributos, null, null, null, null, null, null, edicao, 1,
				false, null, mostrarErrorLogger);
	}

	public Resultado(String atributos, boolean edicao) {
		this(null, atributos, null, null, null, null, null, null, edicao, 1, false, null);
	}

	public Resultado(String atributos, Map<String, Object> dados) {
		this(null, atributos, dados, null, null, null, null, null, false, 1, false, null);
	}

	public Resultado(String atributos, Map<String, Object> dados, boolean edicao) {
		this(null, atributos, dados, null, null, null, null, null, edicao, 1,
				false, null);
	}

	/**
	 * Missing header keys read as an empty string instead of null.
	 */
	String getAtributo(String chave) {
		String valor = xml.get(chave);
		return valor == null ? "" : valor;
	}

	/**
	 * Returns the components in XML order, keeping only those that are AWT Components; the list is
	 * new on each call.
	 */
	public List<Component> getComponentes() {
		ArrayList<Component> comps = new ArrayList<Component>();
		for (Dimensionavel dim : componentes.values()) {
			if (dim instanceof Component) {
				comps.add((Component) dim);
			}
		}
		return comps;
	}

	void setFocoPrimeiro() {
		if (!compDigitavel.isEmpty()) {
			ScreenUtil.requisitarFoco(compDigitavel.get(0));
		}
	}

	/**
	 * Moves focus to the field after the focused one in position order; returns false when nothing
	 * in the list has focus or the focused field is the last.
	 */
	boolean setFocoProximo() {
		boolean encontrou = false;
		for (Component comp : compDigitavel) {
			if (comp.hasFocus()) {
				encontrou = true;
			} else if (encontrou) {
				ScreenUtil.requisitarFoco(comp);
				return true;
			}
		}
		return false;
	}
	
	public void setImportacaoUltimo(boolean isImportacaoUltimo) {
		this.isImportacaoUltimo = isImportacaoUltimo;
	}

	/**
	 * Requests focus for the field before the focused one; when the first field has focus, null is
	 * what gets passed to ScreenUtil.requisitarFoco.
	 */
	void setFocoAnterior() {
		Component anterior = null;
		for (Component comp : compDigitavel) {
			if (comp.hasFocus()) {
				ScreenUtil.requisitarFoco(anterior);
				break;
			} else {
				anterior = comp;
			}
		}
	}

	/**
	 * Clears every result field except database data fields, whose values come from the database,
	 * and re-arms the one-time recalculation on the next focus.
	 */
	void limpar() {
		for (ComponenteResultado comp : compResultado.values()) {
			if (!(comp instanceof DadosDigitacao)) {
				comp.limpar();
			}
		}
		atualizar = true;
	}

	/**
	 * Returns the first field, in position order, that must be filled (removerVazio false) and is
	 * empty, or null when there is none.
	 */
	Component getPrimeiroCampoVazio() {
		for (Component c : compDigitavel) {
			if (c instanceof ComponenteDigitacao && !((ComponenteDigitacao) c).removerVazio()
					&& ((ComponenteDigitacao) c).vazio()) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Returns the first focusable field of the given class in position order; a null class or no
	 * match returns null.
	 */
	Component getPrimeiroComponenteDoTipo(Class<? extends ComponenteDigitacao> tipo) {
		if (tipo != null) {
			for (Component c : compDigitavel) {
				if (tipo.isInstance(c)) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Returns false on the first typed-entry component that is empty and either mandatory, or of
	 * any kind when verificarSalvarParcial is set and the option to keep fields in partial results
	 * is on.
	 */
	public boolean resultadoCompleto(boolean verificarSalvarParcial) {
		for (Dimensionavel d : componentes.values()) {
			if (d instanceof ComponenteDigitacao) {
				if (((verificarSalvarParcial && naoRemoverCamposParcial) || !((ComponenteDigitacao) d).removerVazio())
						&& ((ComponenteDigitacao) d).vazio()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Name of the first empty mandatory component, in XML order, or an empty string when none is
	 * missing.
	 */
	public String getNomeCampoSemResultado() {
		for (Dimensionavel d : componentes.values()) {
			if (d instanceof ComponenteDigitacao) {
				if (!((ComponenteDigitacao) d).removerVazio() && ((ComponenteDigitacao) d).vazio()) {
					return ((ComponenteDigitacao) d).getNome();
				}
			}
		}
		return "";
	}

	public String getResultado() {
		return getResultado(true);
	}

	/**
	 * Final result: empty removable fields are dropped. With reprocessar false the values are
	 * serialized as they stand, with no recalculation, removal or text shrinking.
	 */
	public String getResultado(boolean reprocessar) {
		return gerarResultado(RESULTADO, true, reprocessar);
	}

	/**
	 * Final result without removing empty fields, always recalculated.
	 */
	public String getResultadoPergunta() {
		return gerarResultado(RESULTADO, false, true);
	}

	/**
	 * Partial result; empty fields are removed unless the option to keep them in partial results
	 * is on.
	 */
	public String getResultadoParcialValidandoCamposRemover() {
		return gerarResultado(PARCIAL, !naoRemoverCamposParcial, true);
	}

	public String getResultadoValidandoCamposRemover(boolean reprocessar) {
		return gerarResultado(RESULTADO, !naoRemoverCamposParcial, reprocessar);
	}

	public String getResultadoParcial() {
		return gerarResultado(PARCIAL, !naoRemoverCamposParcial, true);
	}

	/**
	 * Import result: tipo "importacao", empty fields removed, recalculated.
	 */
	public String getResultadoImportacao() {
		return gerarResultado(IMPORTACAO, true, true);
	}

	/**
	 * Gera o resultado parcial de acordo com o zoom passado como parametro
	 */
	public String getResultadoParcial(double zoom) {
		// Partial result through the zoom overload, which first restores unzoomed geometry.
		return gerarResultado(PARCIAL, !naoRemoverCamposParcial, true, zoom);
	}

	/**
	 * 
	 * Metodo para buscar os Campos de interfaceamento, com valores apenas dos
	 * campos de acordo com a configuracao.
	 * 
	 * @return Map<String,Object> campos
	 */
	public Map<String, Object> getCamposInterfaceamento() {
		// Maps each non-empty interface field to its string value. The first loop finds column
		// names used by more than one field: a name enters duplicados and leaves it on its first
		// sighting, so it stays only when seen again.
		Map<String, Object> campos = new HashMap<String, Object>();

		// Separa e tem somente valores unicos dentro de um vetor(elimina todas
		// as duplicidades)
		List<String> tmp = new ArrayList<String>();
		HashSet<String> duplicados = new HashSet<String>();
		for (ComponenteResultado comp : compResultado.values()) {
			if (!(comp instanceof ComponenteInterfaceamento) || comp.vazio()) {
				continue;
			} else if (((ComponenteInterfaceamento) comp).getCampoInterfaceamento().toLowerCase().equalsIgnoreCase("null")) {
				continue;
			}

			duplicados.add(((ComponenteInterfaceamento) comp).getCampoInterfaceamento().toLowerCase());
			if (!tmp.contains(((ComponenteInterfaceamento) comp).getCampoInterfaceamento().toLowerCase())) {
				tmp.add(((ComponenteInterfaceamento) comp).getCampoInterfaceamento().toLowerCase());
				duplicados.remove(((ComponenteInterfaceamento) comp).getCampoInterfaceamento().toLowerCase());
			}
		}

		ArrayList<String> listaAdicionados = new ArrayList<String>();
		for (ComponenteResultado comp : compResultado.values()) {
			if (!(comp instanceof ComponenteInterfaceamento) || comp.vazio()) {
				continue;
			}

			// Columns used once are stored under their name. For a shared column, the first field
			// in compResultado's iteration order takes the plain name and the others get "_" plus
			// their own name; two fields on "peso", A and B, give "peso" and "peso_B".
			if (!duplicados.contains(((ComponenteInterfaceamento) comp).getCampoInterfaceamento().toLowerCase())) {
				campos.put(((ComponenteInterfaceamento) comp).getCampoInterfaceamento().toLowerCase(), comp.getStringValor());
			} else {
				if (!listaAdicionados.contains(((ComponenteInterfaceamento) comp).getCampoInterfaceamento().toLowerCase())) {
					campos.put(((ComponenteInterfaceamento) comp).getCampoInterfaceamento().toLowerCase(), comp.getStringValor());
				} else {
					campos.put(((ComponenteInterfaceamento) comp).getCampoInterfaceamento().toLowerCase() + "_" + comp.getNome(), comp.getStringValor());
				}
				listaAdicionados.add(((ComponenteInterfaceamento) comp).getCampoInterfaceamento().toLowerCase());
			}
		}

		// Previous-result graphs are added under the lowercase name, "_" and the name, with every
		// "valor" in their value text replaced by "valoraux".
		for (Dimensionavel comp : componentes.values()) {
			if (comp instanceof GraficoResultadoAnteriorDigitacao) {
				String valor = ((GraficoResultadoAnteriorDigitacao) comp).getStringValor();
				valor = valor.replaceAll("valor", "valoraux");
				campos.put(((GraficoResultadoAnteriorDigitacao) comp).getNome().toLowerCase() + "_"
						+ ((GraficoResultadoAnteriorDigitacao) comp).getNome(), valor);
			}
		}
		return campos;
	}

	/**
	 * Builds the snapshot stored as a previous result: one tag per component whose owner is marked
	 * for previous results, then date and time tags. A null date or time is filled from the
	 * current clock as dd/MM/yyyy and HH:mm.
	 */
	public String getResultadoAnterior(Date dataBase, Date horaBase) {
		StringBuilder bui = new StringBuilder();

		for (Dimensionavel d : componentes.values()) {
			Componente comp = d.getDono();
			if (comp != null && comp.getResultadoAnterior()) {
				if (d instanceof ComponenteDigitacao) {
					// Typed-entry values are copied into the owner first, so the tag carries what
					// is on screen now.
					comp.setValorResultado(((ComponenteDigitacao) d).getStringValor());
				}
				// Editor owners add their tagResultado attribute, which carregarResultadoAnterior
				// and the graphs later match through StringUtil.getValorAtributoTagCampo.
				if (comp instanceof ComponenteEditor) {
					bui.append(StringUtil.getTag(comp.getNome().toLowerCase(), comp.getValorResultado(), "tagResultado", ((ComponenteEditor) comp)
							.getTagResultado()));
				} else {
					bui.append(StringUtil.getTag(comp.getNome().toLowerCase(), comp.getValorResultado()));
				}
			}
		}

		bui.append(StringUtil.getTag("dataResultado", new SimpleDateFormat("dd/MM/yyyy").format(dataBase != null ? dataBase : new Date())));
		bui.append(StringUtil.getTag("horaResultado", new SimpleDateFormat("HH:mm").format(horaBase != null ? horaBase : new Date())));

		return bui.toString();
	}

	public static Map<String, Object> getCamposResultado(String xmlResultado) {
		return getCamposResultado(xmlResultado, false);
	}

	/**
	 * Builds a screenless instance and maps each value component's lowercase name to its value.
	 * Static texts give their displayed text and null values become ""; any tipo other than
	 * resultado yields an empty map.
	 */
	public static Map<String, Object> getCamposResultado(String xmlResultado,
			boolean valoresOriginais) {
		Map<String, Object> campos = new HashMap<String, Object>();

		Resultado res = new Resultado(xmlResultado);

		if (res.xml.get(TIPO).equals(RESULTADO)) {
			for (Component comp : res.getComponentes()) {
				if (comp instanceof ComponenteValor) {
					ComponenteValor compVlr = (ComponenteValor) comp;
					campos
							.put(
									compVlr.getNome().toLowerCase(),
									valoresOriginais ? compVlr.getValorOriginal()
											: compVlr instanceof TextoEstatico ? ((TextoEstatico) compVlr)
													.getText() : compVlr.getValor() != null ? compVlr.getValor() : "");
				}
			}
		}
		return campos;
	}

	public static Map<String, Object> getTodosCamposResultado(
			String xmlResultado, boolean valoresOriginais) {
		// Like getCamposResultado, but dispatches by component type, so each component's value or
		// original value is taken from its own class's getter.
		Map<String, Object> campos = new HashMap<String, Object>();

		Resultado res = new Resultado(xmlResultado);
		if (res.xml.get(TIPO).equals(RESULTADO)) {
			for (Component comp : res.getComponentes()) {
				if (comp instanceof CampoDigitacao) {
					CampoDigitacao aux = (CampoDigitacao) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof ExpressaoDigitacao) {
					ExpressaoDigitacao aux = (ExpressaoDigitacao) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof HistoricoDigitacao) {
					HistoricoDigitacao aux = (HistoricoDigitacao) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof DadosDigitacao) {
					DadosDigitacao aux = (DadosDigitacao) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof ExternoDigitacao) {
					ExternoDigitacao aux = (ExternoDigitacao) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof ComponenteResultado) {
					ComponenteResultado aux = (ComponenteResultado) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof ComponenteValor) {
					ComponenteValor compVlr = (ComponenteValor) comp;
					campos.put(compVlr.getNome().toLowerCase(), valoresOriginais ? compVlr.getValorOriginal()
							: compVlr instanceof TextoEstatico ? ((TextoEstatico) compVlr).getText()
									: compVlr.getValor() != null ? compVlr.getValor() : "");
				}
			}
		}
		return campos;
	}

	/**
	 * Metodo que pega todos os campos do xml
	 */
	public static Map<String, Object> getTodosCamposResultado(String xmlResultado, boolean valoresOriginais, boolean mostrarErroLogger) {
		Map<String, Object> campos = new HashMap<String, Object>();

		// Uses the constructor that passes mostrarErroLogger through to the full constructor.
		Resultado res = new Resultado(xmlResultado, false, mostrarErroLogger);
		if (res.xml.get(TIPO).equals(RESULTADO)) {
			for (Component comp : res.getComponentes()) {
				if (comp instanceof CampoDigitacao) {
					CampoDigitacao aux = (CampoDigitacao) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof ExpressaoDigitacao) {
					ExpressaoDigitacao aux = (ExpressaoDigitacao) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof HistoricoDigitacao) {
					HistoricoDigitacao aux = (HistoricoDigitacao) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof DadosDigitacao) {
					DadosDigitacao aux = (DadosDigitacao) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof ExternoDigitacao) {
					ExternoDigitacao aux = (ExternoDigitacao) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof ComponenteResultado) {
					ComponenteResultado aux = (ComponenteResultado) comp;
					campos.put(aux.getNome().toLowerCase(), valoresOriginais ? aux.getValorOriginal() : aux.getValor());
				} else if (comp instanceof ComponenteValor) {
					ComponenteValor compVlr = (ComponenteValor) comp;
					campos.put(compVlr.getNome().toLowerCase(), valoresOriginais ? compVlr.getValorOriginal()
							: compVlr instanceof TextoEstatico ? ((TextoEstatico) compVlr).getText()
									: compVlr.getValor() != null ? compVlr.getValor() : "");
				}
			}
		}
		return campos;
	}

	/**
	 * Maps only static and typed texts to their displayed text, with "" for null.
	 */
	public static Map<String, Object> getCamposResultadoParaTexto(String xmlResultado) {
		Map<String, Object> campos = new HashMap<String, Object>();

		Resultado res = new Resultado(xmlResultado);
		if (res.xml.get(TIPO).equals(RESULTADO)) {
			for (Component comp : res.getComponentes()) {
				if (comp instanceof TextoEstatico) {
					TextoEstatico compVlr = (TextoEstatico) comp;
					campos.put(compVlr.getNome().toLowerCase(), compVlr.getText() != null ? compVlr.getText() : "");
				} else if (comp instanceof TextoDigitacao) {
					TextoDigitacao compVlr = (TextoDigitacao) comp;
					campos.put(compVlr.getNome().toLowerCase(), compVlr.getText() != null ? compVlr.getText() : "");
				}
			}
		}
		return campos;
	}

	/**
	 * Metodo que pega os campos de resultado anterior, graficos e expressoes
	 * do XML passado como parametro.
	 */
	public static Map<String, String> getCamposResultadoAnterior(String xmlResultado) {
		Map<String, String> campos = new HashMap<String, String>();
		String tipo = StringUtil.getValor(StringUtil.getValor(xmlResultado, "exame"), "tipo");

		if (tipo.equals(CONFIGURACAO) || tipo.equals(PARCIAL) || tipo.equals(RESULTADO)) {
			try {
				for (String item : StringUtil.getListValores(xmlResultado, "componente")) {
					Componente c = (Componente) Class.forName(StringUtil.getValor(item, TIPO)).newInstance();
					c.setAtributos(StringUtil.getValor(item, "atributos"));
					if (c instanceof ResultadoAnterior) {
						ResultadoAnterior compVlr = (ResultadoAnterior) c;
						campos.put(compVlr.getNome().toLowerCase(), compVlr.getOrigem() != null ? compVlr.getOrigem() : "");
					} else if (c instanceof ResultadoAnteriorDigitacao) {
						ResultadoAnteriorDigitacao compVlr = (ResultadoAnteriorDigitacao) c;
						campos.put(compVlr.getNome().toLowerCase(), compVlr.getOrigem() != null ? compVlr.getOrigem() : "");
					} else if (c instanceof Grafico) {
						Grafico compVlr = (Grafico) c;
						campos.put(compVlr.getNome().toLowerCase(), compVlr.getOrigem() != null ? compVlr.getOrigem() : "");
					} else if (c instanceof Expressao) {
						Expressao compVlr = (Expressao) c;
						campos.put(compVlr.getNome().toLowerCase(), compVlr.getNome() != null ? compVlr.getNome() : "");
					}
				}
			} catch (Exception e) {
				campos.clear();
			}
		}
		return campos;
	}

	/**
	 * Renders a saved result as a base64 JPEG at zoom 1.25. The width gets (int)(15 × 1.25) = 18
	 * extra pixels, and both sides are at least 1.
	 */
	public static String getResultadoImagemBase64(String resultado) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		double zoom = 1.25;
		int acrescimo = (int) (15 * zoom);

		Resultado res = new Resultado(resultado);

		if (res.xml.get(Resultado.TIPO).equals(Resultado.RESULTADO)) {
			try {
				List<Component> comps = res.getComponentes();
				Dimension dim = ScreenUtil.getAreaOcupada(comps, zoom, true);
				dim
						.setSize(Math.max(dim.width + acrescimo, 1), Math.max(dim.height, 1));

				BufferedImage bimg = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = bimg.createGraphics();
				g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

				// The white fill is drawn after scaling, so it covers dim times zoom in device
				// pixels.
				g2d.scale(zoom, zoom);
				g2d.setColor(Color.white);
				g2d.fillRect(0, 0, dim.width, dim.height);
				// Components are painted from last to first, so those earlier in the XML end up on
				// top. Only printable components are drawn, each with the origin moved to its
				// position and then moved back.
				ListIterator<Component> itr = comps.listIterator(comps.size());
				while (itr.hasPrevious()) {
					Component comp = itr.previous();
					if (comp instanceof ComponenteImpressao && ((ComponenteImpressao) comp).imprimir()) {
						g2d.setClip(comp.getX(), comp.getY(), (int) (comp.getWidth() * zoom), (int) (comp.getHeight() * zoom));
						g2d.translate(comp.getX(), comp.getY());
						comp.paint(g2d);
						g2d.translate(-comp.getX(), -comp.getY());
					}
				}
				ImageIO.write(bimg, "jpg", out);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Resultado: 548");
			}
		}

		// When tipo is not resultado or painting fails before writing, the encoded string holds
		// only the bytes written so far, possibly none.
		return new Base64().encodeAsString(out.toByteArray());
	}

	public static Map<String, Object> getResultadoHTML(String xmlResultado, List<Component> componentesRodapeExame, String requisicao, String exame,
			String material, String requisicaoImagemWeb, boolean adicionarImagemComoValorData, int alturaRodapeExame, int contadorPaginaExameImagem) {

		Resultado res = new Resultado(xmlResultado);

		if (res.xml.get(Resultado.TIPO).equals(Resultado.RESULTADO)) {
			// Returns null unless the XML is a final result. requisicaoImagemWeb fills the req
			// parameter of the generated image links.
			return new ConverteResultadoHTML(res.getComponentes(), componentesRodapeExame != null ? componentesRodapeExame
					: null, requisicaoImagemWeb, exame, material, adicionarImagemComoValorData, alturaRodapeExame, contadorPaginaExameImagem, true)
					.getMapResultadoImagens();
		}
		return null;
	}

	public static Map<String, Object> getResultadoHTML(String xmlResultado, List<Component> componentesRodapeExame, String requisicao, String exame,
			String material, String requisicaoImagemWeb, boolean adicionarImagemComoValorData, int alturaRodapeExame, int contadorPaginaExameImagem,
			boolean adicionarTagPHP) {

		Resultado res = new Resultado(xmlResultado);

		if (res.xml.get(Resultado.TIPO).equals(Resultado.RESULTADO)) {
			return new ConverteResultadoHTML(res.getComponentes(), componentesRodapeExame != null ? componentesRodapeExame
					: null, requisicaoImagemWeb, exame, material, adicionarImagemComoValorData, alturaRodapeExame, contadorPaginaExameImagem,
					adicionarTagPHP).getMapResultadoImagens();
		}
		return null;
	}

	public static String getResultadoExportacao(String xmlResultado, boolean tratarHTML) throws XMLStringBuilderException {
		Resultado res = new Resultado(xmlResultado);
		if (res.xml.get(TIPO).equals(RESULTADO)) {
			// Exports the names and values of a final result together with its layout version;
			// other tipos give an empty string.
			return new ConverteResultadoExportacao(res.getAtributo(VERSAO_LAYOUT_EXAME), res.getComponentes()).getXmlExportacao(tratarHTML);
		}
		return "";
	}

	public static String getResultadoExportacaoComCdata(String xmlResultado) throws XMLStringBuilderException {
		Resultado res = new Resultado(xmlResultado);
		if (res.xml.get(TIPO).equals(RESULTADO)) {
			return new ConverteResultadoExportacao(res.getAtributo(VERSAO_LAYOUT_EXAME), res.getComponentes()).getXmlExportacaoComCdata();
		}
		return "";
	}

	/**
	 * An absent or blank condition counts as satisfied; otherwise the condition is evaluated
	 * against the live symbol table after removing its CDATA wrapper.
	 */
	public boolean verificarCondicao() {
		String cond = StringUtil.limpaCdata(xml.get(CONDICAO));
		if (cond != null) {
			cond = cond.trim();
			if (cond.length() > 0) {
				Execucao exe = new Execucao(cond, tabela, 1);
				return exe.resultadoCondicao();
			}
		}
		return true;
	}

	/**
	 * Returns VALIDACAO_VAZIA for an absent or blank expression, otherwise VALIDACAO_OK or
	 * VALIDACAO_ERRO from evaluating it against the symbol table.
	 */
	public int verificarValidacao() {
		String validar = StringUtil.limpaCdata(xml.get(VALIDACAO));
		if (validar != null) {
			validar = validar.trim();
			if (validar.length() > 0) {
				Execucao exe = new Execucao(validar, tabela, 1);
				return exe.resultadoCondicao() ? VALIDACAO_OK : VALIDACAO_ERRO;
			}
		}
		return VALIDACAO_VAZIA;
	}

	public int verificarValidacaoCompulsoria() {
		String validar = StringUtil.limpaCdata(xml.get(VALIDACAO_COMPULSORIA));
		if (!Funcoes.objectIsNull(validar)) {
			validar = validar.trim();
			if (!validar.isEmpty()) {
				Execucao exe = new Execucao(validar, tabela, 1);
				return exe.resultadoCondicao() ? VALIDACAO_OK : VALIDACAO_ERRO;
			}
		}
		return VALIDACAO_VAZIA;
	}

	public int verificarValidacaoResultadoCritico() {
		String validar = StringUtil.limpaCdata(xml.get(VALIDACAO_RESULTADO_CRITICO));
		if (!Funcoes.objectIsNull(validar)) {
			validar = validar.trim();
			if (!validar.isEmpty()) {
				Execucao exe = new Execucao(validar, tabela, 1);
				return exe.resultadoCondicao() ? VALIDACAO_OK : VALIDACAO_ERRO;
			}
		}
		return VALIDACAO_VAZIA;
	}

	/**
	 * Evaluates the error message as an expression; String.valueOf turns a null result into the
	 * text "null", whereas the validation message getters return null.
	 */
	public String getMensagemErro() {
		Execucao exec = new Execucao(xml.get(MENSAGEM), tabela, 0);
		return String.valueOf(exec.resultadoExpressao());
	}

	public String getMensagemValidacao() {
		Execucao exec = new Execucao(xml.get(MENSAGEM_VALIDACAO), tabela, 0);
		Object mensagemValidacao = exec.resultadoExpressao();
		return mensagemValidacao == null ? null : String.valueOf(mensagemValidacao);
	}

	public String getMensagemValidacaoCompulsoria() {
		Execucao exec = new Execucao(xml.get(MENSAGEM_COMPULSORIA), tabela, 0);
		Object mensagemValidacao = exec.resultadoExpressao();
		return Funcoes.objectIsNull(mensagemValidacao) ? null : String.valueOf(mensagemValidacao);
	}
	
	public String getMensagemValidacaoResultadoCritico() {
		Execucao exec = new Execucao(xml.get(MENSAGEM_RESULTADO_CRITICO), tabela, 0);
		Object mensagemValidacao = exec.resultadoExpressao();
		return Funcoes.objectIsNull(mensagemValidacao) ? null : String.valueOf(mensagemValidacao);
	}

	/**
	 * Recalculates every component once in XML order, dispatching on its type. A value that
	 * depends on a component later in the order sees that component's value from before this pass.
	 */
	public void atualizarComponentes() {
		for (Dimensionavel dim : componentes.values()) {
			if (dim instanceof ExpressaoDigitacao) {
				((ExpressaoDigitacao) dim).executar();
			} else if (dim instanceof TextoDigitacao && ((TextoDigitacao) dim).getExpressao() != null) {
				((TextoDigitacao) dim).executar();
			} else if (dim instanceof ReguaReferencialDigitacao) {
				((ReguaReferencialDigitacao) dim).atualizar();
			} else if (dim instanceof CampoDigitacao) {
				((CampoDigitacao) dim).executar();
			} else if (dim instanceof CampoListaDigitacao) {
				((CampoListaDigitacao) dim).executar();
			} else if (dim instanceof ImagemDigitacao) {
				((ImagemDigitacao) dim).executar();
			} else if (dim instanceof FormaImpressao) {
				((FormaImpressao) dim).executar();
			} else if (dim instanceof GraficoConfiguravelDigitacao) {
				((GraficoConfiguravelDigitacao) dim).executar();
			} else if (dim instanceof GraficoReferenciaDigitacao) {
				((GraficoReferenciaDigitacao) dim).executar();
			} else if (dim instanceof GraficoResultadoAnteriorDigitacao) {
				((GraficoResultadoAnteriorDigitacao) dim).executar();
			} else if (dim instanceof GraficoQuadranteDigitacao) {
				((GraficoQuadranteDigitacao) dim).executar();
			} else if (dim instanceof CampoListaDigitacao) {
				if (((CampoListaDigitacao) dim).vazio()) {
					if (!isItemVazio(dim, ((CampoListaDigitacao) dim).getSelectedItem())) {
						((CampoListaDigitacao) dim).carregarValorPadrao();
					}

				}

			}
		}
	}

	/**
	 * True when the list's selection is non-blank and equals its configured empty item, ignoring
	 * case.
	 */
	private boolean isItemVazio(Dimensionavel dim, Object valor) {
		return valor != null && !Funcoes.textoVazio(valor.toString()) && valor.toString().equalsIgnoreCase(((CampoListaDigitacao) dim).getItemVazio());
	}

	/**
	 * Each identifier in an expression subscribes the expression to the field of that name,
	 * ignoring case; identifiers with no field, such as database names, are skipped.
	 */
	private void ligarCampoExpressao(List<ExpressaoDigitacao> exps, Map<String, ComponenteResultado> res) {
		for (ExpressaoDigitacao exp : exps) {
			for (String ident : Token.getIdentificadores(exp.getExpressao())) {
				ComponenteResultado comp = res.get(ident.toLowerCase());
				if (comp != null) {
					comp.addCampoListener(exp);
				}
			}
		}
	}

	private void ligarCampoImagem(List<ImagemDigitacao> exps, Map<String, ComponenteResultado> res) {
		for (ImagemDigitacao exp : exps) {
			for (String ident : Token.getIdentificadores(exp.getCondicao())) {
				ComponenteResultado comp = res.get(ident.toLowerCase());
				if (comp != null) {
					comp.addCampoListener(exp);
				}
			}
		}
	}

	private void ligarCampoForma(List<FormaImpressao> formas, Map<String, ComponenteResultado> res) {
		for (FormaImpressao f : formas) {
			for (String ident : Token.getIdentificadores(f.getCondicao())) {
				ComponenteResultado comp = res.get(ident.toLowerCase());
				if (comp != null) {
					comp.addCampoListener(f);
				}
			}
		}
	}
	
	private void ligarCampoTexto(List<TextoDigitacao> textos,
			Map<String, ComponenteResultado> res) {
		for (TextoDigitacao t : textos) {
			for (String ident : Token.getIdentificadores(t.getExpressao())) {
				ComponenteResultado comp = res.get(ident.toLowerCase());
				if (comp != null) {
					comp.addCampoListener(t);
				}
			}
		}
	}

	/**
	 * Ruler type 0 follows only its origin field, type 1 follows every field its expression names;
	 * other types are not subscribed.
	 */
	private void ligarCampoReguaReferencial(List<ReguaReferencialDigitacao> reguas, Map<String, ComponenteResultado> res) {
		for (ReguaReferencialDigitacao regua : reguas) {
			if (regua.getTipoRegua() == 0) {
				ComponenteResultado comp = res.get(regua.getOrigem().toLowerCase());
				if (comp != null) {
					comp.addCampoListener(regua);
				}
			} else if (regua.getTipoRegua() == 1) {
				for (String ident : Token.getIdentificadores(regua.getExpressao())) {
					ComponenteResultado comp = res.get(ident.toLowerCase());
					if (comp != null) {
						comp.addCampoListener(regua);
					}
				}
			}
		}
	}

	/**
	 * Previous-result graphs follow every result field and are drawn once right away with the
	 * loaded values.
	 */
	private void ligarCampoGraficoResultadoAnterior(List<GraficoResultadoAnteriorDigitacao> graficos, Map<String, ComponenteResultado> res) {
		for (GraficoResultadoAnteriorDigitacao grafico : graficos) {
			for (String key : res.keySet()) {
				ComponenteResultado comp = res.get(key.toLowerCase());
				if (comp != null) {
					comp.addCampoListener(grafico);
				}
			}

			grafico.atualizar();
		}
	}

	private void ligarCampoGrafico(List<GraficoConfiguravelDigitacao> graficos, Map<String, ComponenteResultado> res) {
		for (GraficoConfiguravelDigitacao grafico : graficos) {
			for (String key : res.keySet()) {
				ComponenteResultado comp = res.get(key.toLowerCase());
				if (comp != null) {
					comp.addCampoListener(grafico);
				}
			}

			grafico.atualizar();
		}
	}

	/**
	 * Reference graphs subscribe to every result field whether or not multiple fields are
	 * configured, then draw once.
	 */
	private void ligarCampoGraficoReferencia(List<GraficoReferenciaDigitacao> graficos, Map<String, ComponenteResultado> res) {
		for (GraficoReferenciaDigitacao grafico : graficos) {
			if (((Grafico) grafico.getDono()).getMultiplosCampos()) {
				for (String key : res.keySet()) {
					ComponenteResultado comp = res.get(key.toLowerCase());
					if (comp != null) {
						comp.addCampoListener(grafico);
					}
				}
			} else {
				for (String key : res.keySet()) {
					ComponenteResultado comp = res.get(key.toLowerCase());
					if (comp != null) {
						comp.addCampoListener(grafico);
					}
				}
			}

			grafico.atualizar();
		}
	}

	/**
	 * Quadrant graphs subscribe to their value field and then to every field. res.get(key) is
	 * called with no null check, which relies on the map holding no null values.
	 */
	private void ligarCampoGraficoQuadrante(List<GraficoQuadranteDigitacao> graficos, Map<String, ComponenteResultado> res) {
		for (GraficoQuadranteDigitacao grafico : graficos) {
			ComponenteResultado comp = res.get(((Grafico) grafico.getDono()).getCampoValor().toLowerCase());
			if (comp != null) {
				comp.addCampoListener(grafico);
			}

			for (String key : res.keySet()) {
				comp = res.get(key);
				comp.addCampoListener(grafico);
			}
			grafico.atualizar();
		}
	}

	/**
	 * Fills previous-result components from anterior, a map from position to saved snapshot XML.
	 * The map passed in is modified when entries are trimmed, which is why the graphs received a
	 * clone earlier.
	 */
	private void carregarResultadoAnterior(Map<Integer, List<ResultadoAnteriorDigitacao>> mapResAnt, Map<Integer, String> anterior, int ordem,
			boolean removerTagsHTML) {
		anterior = (anterior == null ? new HashMap<Integer, String>() : anterior);
		ArrayList<String> tmp = new ArrayList<String>();

		// In ascending order with more snapshots than groups, the surplus is dropped in the map's
		// iteration order and the rest are renumbered from 1. Example: keys 1 to 5 with 3 groups
		// drop keys 1 and 2 and renumber 3, 4, 5 as 1, 2, 3.
		if (ordem == ANTERIOR_ORDEM_CRESCENTE && anterior.size() > mapResAnt.size()) {
			ArrayList<Integer> marcaParaRemover = new ArrayList<Integer>();
			for (Integer chave : anterior.keySet()) {
				if (anterior.size() - marcaParaRemover.size() <= mapResAnt.size()) {
					break;
				}
				marcaParaRemover.add(chave);
			}

			for (Integer chave : marcaParaRemover) {
				anterior.remove(chave);
			}

			Map<Integer, String> novoAnterior = new HashMap<Integer, String>();
			int d = 0;
			for (Integer chave : anterior.keySet()) {
				novoAnterior.put(novoAnterior.size() + 1, anterior.get(chave));
			}

			if (novoAnterior != null) {
				anterior = novoAnterior;
			}
		}

		// For each ordem group, keeps the snapshots where any non-date, non-time component of the
		// group has a value, without duplicates, numbered from 1 in the order found.
		for (Integer chave : mapResAnt.keySet()) {

			ArrayList<String> listaExameControle = new ArrayList<String>();
			Map<Integer, String> anteriorLimpo = new HashMap<Integer, String>();

			for (int i = 0; i < mapResAnt.get(chave).size(); i++) {
				ResultadoAnteriorDigitacao componenteAtual = mapResAnt.get(chave).get(i);
				if (!componenteAtual.getOrigem().contains("data") && !componenteAtual.getOrigem().contains("hora")) {
					for (Integer posicao : anterior.keySet()) {
						String exameControle = anterior.get(posicao);

						String valor = null;
						if (!Funcoes.textoVazio(componenteAtual.getTagResultado())) {
							valor = StringUtil.getValorAtributoTagCampo("tagResultado".toLowerCase(),
									componenteAtual.getTagResultado().toLowerCase(), exameControle);
						}

						// Date and time origins, or a missing tagResultado match, fall back to
						// reading the tag named by the origin.
						if (componenteAtual.getOrigem().contains("data") || componenteAtual.getOrigem().contains("hora") || Funcoes.textoVazio(valor)) {
							valor = StringUtil.getValor(exameControle, componenteAtual.getOrigem().toLowerCase());
						}

						if (!Funcoes.textoVazio(valor) && !listaExameControle.contains(exameControle)) {
							anteriorLimpo.put(anteriorLimpo.size()+1, exameControle);
							listaExameControle.add(exameControle);
						}
					}
				}
			}

			if (null != anteriorLimpo && anteriorLimpo.size() > 0) {
				ArrayList<String> resultadosParaOrdenar = new ArrayList<String>(anteriorLimpo.values());
				// Sorts by dataResultado plus horaResultado, ascending or descending per ordem.
				// Pairs with a missing or invalid date or time compare as equal, so the sort keeps
				// their original order.
				Collections.sort(resultadosParaOrdenar, new Comparator<String>() {

					public int compare(String o1, String o2) {
						if (null != o1 && null != o2) {
							String data1 = StringUtil.getValor(o1, "dataResultado");
							String data2 = StringUtil.getValor(o2, "dataResultado");
							String hora1 = StringUtil.getValor(o1, "horaResultado");
							String hora2 = StringUtil.getValor(o2, "horaResultado");

							if (!Funcoes.textoVazio(hora1) && !Funcoes.textoVazio(hora2) && !Funcoes.textoVazio(data1) && !Funcoes.textoVazio(data2)
									&& StringUtil.verificaDataValida(data1) && StringUtil.verificaDataValida(data2)
									&& hora1.matches("([01]\\d|2[0-3]):[0-5]\\d") && hora2.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
								Date time1 = Funcoes.stringToDate("dd/MM/yyyy kk:mm", data1 + " " + hora1);
								Date time2 = Funcoes.stringToDate("dd/MM/yyyy kk:mm", data2 + " " + hora2);
								return null != time1 && null != time2 ? (ordem == ANTERIOR_ORDEM_CRESCENTE ? time1.compareTo(time2) : time2
										.compareTo(time1)) : 0;
							}
						}
						return 0;
					}
				});

				anteriorLimpo.clear();

				for (String s : resultadosParaOrdenar) {
					anteriorLimpo.put(anteriorLimpo.size() + 1, s);
				}
			}

			// The group with ordem n shows the n-th kept snapshot. Example: ordem 2 with three
			// kept snapshots shows the second after sorting.
			String str = anteriorLimpo.get(chave);
			// No snapshot for this position: the group's components and their linked components
			// are queued for removal so their space is reclaimed.
			if (str == null) {
				for (ResultadoAnteriorDigitacao rad : mapResAnt.get(chave)) {
					tmp.addAll(rad.getLigacoes());
					tmp.add(rad.getNome());
				}
			} else {
				str = StringUtil.getTagEmMinusculas(str);
				for (ResultadoAnteriorDigitacao rad : mapResAnt.get(chave)) {
					String valor = null;
					if (!Funcoes.textoVazio(rad.getTagResultado())) {
						valor = StringUtil.getValorAtributoTagCampo("tagResultado".toLowerCase(), rad.getTagResultado().toLowerCase(), str);
					}
					if (rad.getOrigem().contains("data") || rad.getOrigem().contains("hora") || Funcoes.textoVazio(valor)) {
						valor = StringUtil.getValor(str, rad.getOrigem().toLowerCase());
					}
					if (removerTagsHTML) {
						// When requested, tags matched by this pattern are removed from the value
						// before it is shown.
						valor = valor.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");
					}
					rad.setText(valor);
				}
			}
		}

		removerCampos(tmp);
	}

	/**
	 * Drops each named component from componentes and the focus list, then closes its vertical gap
	 * on its page. compResultado and the symbol table keep it, so expressions can still read its
	 * value.
	 */
	private void removerCampos(List<String> nomes) {
		if (nomes != null) {
			for (String nome : nomes) {
				nome = nome.toLowerCase();
				Dimensionavel comp = componentes.get(nome);

				if (comp != null) {
					if (compDigitavel.contains(comp)) {
						compDigitavel.remove(comp);
					}
					componentes.remove(nome);

					reajustar(comp, comp.getDimensoes());
				}
			}
		}
	}

	/**
	 * Closes the gap left by rec on the component's page. When another same-page component starts
	 * at or above rec.y, overlaps it vertically and extends more than 3 px below that line, the
	 * gap is kept so the neighbour is not overrun.
	 */
	private void reajustar(Dimensionavel componente, Rectangle rec) {
		boolean ok = true;
		
		HashMap<String, String> componentesNaPagina = new HashMap<>();
		// A name found on no page gives -1, leaving componentesNaPagina empty, so nothing moves.
		int paginaComponente = getPaginaComponente(componente.getNome());
		if(paginaComponente > -1 && componentesPorPagina.containsKey(paginaComponente)) {
			for(String c : componentesPorPagina.get(paginaComponente)) {
				componentesNaPagina.put(StringUtil.getValor(c, "nome").toLowerCase(), c);
			}
		}
		
		for (Dimensionavel comp : componentes.values()) {
			if (!componentesNaPagina.containsKey(comp.getNome().toLowerCase())) {
				continue;
			}
			
			Rectangle r = comp.getDimensoes();
			if (ScreenUtil.interceptaY(rec, r) && r.y <= rec.y && (r.y + r.height - 3) > rec.y) {
				ok = false;
				break;
			}
		}

		if (ok) {
			// tmp becomes the nearest top below rec.y, then the shift. Example: rec.y 100 with
			// tops 130 and 200 below gives a shift of 30, moving them to 100 and 170; with nothing
			// below, no component qualifies and nothing moves.
			int tmp = 0;
			for (Dimensionavel comp : componentes.values()) {
				if (componentesNaPagina.containsKey(comp.getNome().toLowerCase())) {
					Rectangle r = comp.getDimensoes();
					tmp = ((r.y > rec.y) && (tmp == 0 || r.y < tmp) ? r.y : tmp);
				}
			}

			tmp = tmp - rec.y;
			for (Dimensionavel comp : componentes.values()) {
				if (componentesNaPagina.containsKey(comp.getNome().toLowerCase())) {
					Rectangle r = comp.getDimensoes();
					if (r.y > rec.y) {
						comp.setDimensoes(new Rectangle(r.x, r.y - tmp, r.width, r.height));
					}
				}
			}
		}
	}
	
	/**
	 * True only when both names are found, ignoring case, in the XML of the same page.
	 */
	private boolean componentesNaMesmaPagina(String nomeComponente1, String nomeComponente2) {
		Integer pagina1 = null;
		Integer pagina2 = null; 
		
		for(Integer pag : componentesPorPagina.keySet()) {
			if(componentesPorPagina.containsKey(pag)) {
				for(String c : componentesPorPagina.get(pag)) {
					String nome = StringUtil.getValor(c, "nome");
					if(nome.equalsIgnoreCase(nomeComponente1)) {
						pagina1 = pag;
					} else if(nome.equalsIgnoreCase(nomeComponente2)) {
						pagina2 = pag;
					}
				}
			}
		}
		
		return pagina1 != null && pagina2 != null && pagina1.equals(pagina2);
	}
	
	/**
	 * Returns the first page, in the map's iteration order, whose XML has the name, ignoring case;
	 * -1 when none does.
	 */
	private Integer getPaginaComponente(String nomeComponente1) {
		Integer pagina1 = null;
		
		for(Integer pag : componentesPorPagina.keySet()) {
			if(componentesPorPagina.containsKey(pag)) {
				for(String c : componentesPorPagina.get(pag)) {
					String nome = StringUtil.getValor(c, "nome");
					if(nome.equalsIgnoreCase(nomeComponente1)) {
						return pag;
					} 
				}
			}
		}
		
		return -1;
	}

	/**
	 * Runs once per armed flag: empty fields load their defaults, every component is recalculated,
	 * and the flag is cleared until limpar arms it again.
	 */
	private void atualizar() {
		if (atualizar) {
			for (ComponenteResultado comp : compResultado.values()) {
				if (comp.vazio()) {
					comp.carregarValorPadrao();
				}
			}

			atualizarComponentes();

			atualizar = false;
		}
	}

	/**
	 * With reprocessar set, recalculates first, drops empty removable fields when removerVazio is
	 * set and importation-last is on, then shrinks texts to fit. The header and component XML are
	 * then written in XML order, so removals and reflow show in the output.
	 */
	public String gerarResultado(String tipo, boolean removerVazio, boolean reprocessar) {
		StringBuilder bui = new StringBuilder();

		if (reprocessar) {
			atualizarComponentes();
			if (removerVazio && isImportacaoUltimo) {
				removerCamposVazios();
			}
			ajustarComponentesDeTexto();
		}
		bui.append("<exame>");
		bui.append(StringUtil.getTag(VERSAO, versaoXML));
		bui.append(StringUtil.getTag(TIPO, tipo));
		bui.append(StringUtil.getTag("versaoExameLabExterno", xml.get(VERSAO_EXAME)));
		bui.append(StringUtil.getTag(VERSAO_LAYOUT_EXAME, xml.get(VERSAO_LAYOUT_EXAME)));

		// Heights are computed after any removal or shrinking, so they describe the layout being
		// written.
		bui.append(StringUtil.getTag("alturaResultado", String.valueOf(getAlturaResultado())));
		bui.append(StringUtil.getTag("alturaResultadoImpressao", String.valueOf(getAlturaResultadoParaImpressao())));

		if(versaoXML.equals("2.0") || versaoXML.equals("3.0")){
			bui.append(StringUtil.getTag("reposicionarComponentes", String.valueOf(reposicionarComponentesPorPagina)));
		}
		
		bui.append("<" + RESULTADO + ">");

		for (Dimensionavel c : componentes.values()) {
			Componente comp = c.getDono();

			if (comp != null) {
				if (comp instanceof Rtf && c instanceof ComponenteDigitacao) {
					ComponenteDigitacao dig = ((ComponenteDigitacao) c);
					// A field's value is saved when it is non-empty, or when removal is on and the
					// field is removable, and, for a partial result, only if the field allows
					// partial saving. Unsaved fields write an empty valorResultado.
					boolean salvo = ((removerVazio && dig.removerVazio()) || !dig.vazio()) && (tipo != PARCIAL || dig.salvarParcialmente());
					comp.setSalvoValor(salvo);
					comp.setValorResultado(salvo ? dig.getStringValor() : "");

					// A saved Rtf owner writes its own markup through getComponenteEvtevex. An
					// unsaved one falls back to the generic componente element with its
					// attributes.
					if (salvo && comp instanceof Rtf) {
						// A saved Rtf owner writes its own markup through getComponenteEvtevex; an
						// unsaved one falls back to the generic element with its attributes.
						bui.append(((Rtf) comp).getComponenteEvtevex());
					} else {
						bui.append("<componente>");
						bui.append(StringUtil.getTag(TIPO, comp.getClass().getName()));
						bui.append(StringUtil.getTag("atributos", comp.getAtributos()));
						bui.append("</componente>");
					}
				} else {
					if (c instanceof ComponenteDigitacao) {
						ComponenteDigitacao dig = (ComponenteDigitacao) c;
						boolean salvo = (removerVazio && dig.removerVazio() || !dig.vazio()) && (tipo != PARCIAL || dig.salvarParcialmente());
						comp.setSalvoValor(salvo);

						String versao = xml.get("versao");
						// History owners from version 1.0 or 2.0 inputs get alignment code 2
						// before their attributes are serialized.
						if ((comp instanceof Historico || comp instanceof HistoricoDigitacao) && !Funcoes.textoVazio(versao)
								&& (versao.equalsIgnoreCase("1.0") || versao.equalsIgnoreCase("2.0"))) {
							comp.setAlinhamentoHorizontal(2);
						}

						// List fields save the selected value rather than the display string.
						if (c instanceof CampoListaDigitacao) {
							comp.setValorResultado(salvo ? ((CampoListaDigitacao) c).getValorSelecionado().toString() : "");
						} else {
							comp.setValorResultado(salvo ? dig.getStringValor() : "");
						}
					}

					bui.append("<componente>");
					bui.append(StringUtil.getTag(TIPO, comp.getClass().getName()));
					bui.append(StringUtil.getTag("atributos", comp.getAtributos()));
					bui.append("</componente>");
				}
			}
		}
		bui.append("</" + RESULTADO + ">");

		// The parameters are written from the copy kept at load, not from the scoped parametros.
		bui.append(StringUtil.getTag(PARAMETROS, xml.get(PARAMETROS_ORIGINAIS)));
		bui.append("</exame>");

		return bui.toString();
	}

	/**
	 * Metodo para gerar o resultado com o zooming dado para converter o
	 * tamanho horizontal e vertical do componente para tamanho original
	 */
	public String gerarResultado(String tipo, boolean removerVazio, boolean reprocessar, double zoom) {
		StringBuilder bui = new StringBuilder();

		// Volta as dimensoes originais dos componentes, sem o zoom
		for (Dimensionavel c : componentes.values()) {
			Componente comp = c.getDono();
			if (comp != null) {
				comp = voltaPosicaoOriginal(comp, zoom);
			}
		}

		if (reprocessar) {
			atualizarComponentes();
			if (removerVazio) {
				removerCamposVazios();
			}
			ajustarComponentesDeTexto();
		}

		bui.append("<exame>");
		bui.append(StringUtil.getTag(VERSAO, versaoXML));
		bui.append(StringUtil.getTag(TIPO, tipo));
		bui.append(StringUtil.getTag("versaoExameLabExterno", xml.get(VERSAO_EXAME)));
		bui.append(StringUtil.getTag(VERSAO_LAYOUT_EXAME, xml.get(VERSAO_LAYOUT_EXAME)));

		bui.append(StringUtil.getTag("alturaResultado", String.valueOf(getAlturaResultado())));
		bui.append(StringUtil.getTag("alturaResultadoImpressao", String.valueOf(getAlturaResultadoParaImpressao())));
		bui.append(StringUtil.getTag("corValorReferencia", xml.get("corValorReferencia")));
		
		if(versaoXML.equals("2.0") || versaoXML.equals("3.0")){
			bui.append(StringUtil.getTag("reposicionarComponentes", String.valueOf(reposicionarComponentesPorPagina)));
		}
		
		bui.append("<" + RESULTADO + ">");
		for (Dimensionavel c : componentes.values()) {
			Componente comp = c.getDono();
			if (comp != null) {
				if (c instanceof ComponenteDigitacao) {
					ComponenteDigitacao dig = (ComponenteDigitacao) c;
					boolean salvo = (removerVazio || !dig.vazio()) && (tipo != PARCIAL || dig.salvarParcialmente());
					comp.setSalvoValor(salvo);

					String versao = xml.get("versao");
					if ((comp instanceof Historico || comp instanceof HistoricoDigitacao) && !Funcoes.textoVazio(versao)
							&& (versao.equalsIgnoreCase("1.0") || versao.equalsIgnoreCase("2.0"))) {
						comp.setAlinhamentoHorizontal(2);
					}

					// An unsaved list field keeps whatever valorResultado its owner already had,
					// unlike the other fields, which are blanked.
					if (c instanceof CampoListaDigitacao) {
						if (salvo) {
							comp.setValorResultado(((CampoListaDigitacao) c).getValorSelecionado().toString());
						}
					} else {
						comp.setValorResultado(salvo ? dig.getStringValor() : "");
					}
				}
				bui.append("<componente>");
				bui.append(StringUtil.getTag(TIPO, comp.getClass().getName()));
				bui.append(StringUtil.getTag("atributos", comp.getAtributos()));
				bui.append("</componente>");
			}
		}
		bui.append("</" + RESULTADO + ">");
		bui.append(StringUtil.getTag(PARAMETROS, xml.get(PARAMETROS_ORIGINAIS)));
		bui.append("</exame>");
		return bui.toString();
	}

	/**
	 * Metodo para volta a porcao original do componente
	 * 
	 * @param c
	 *            Componente
	 * @param zoom
	 *            tamanho do zoom para dar numeros originais aos componentes
	 * @return Componente modificado
	 */

	private Componente voltaPosicaoOriginal(Componente c, double zoom) {
		int valorEsquerda = c.getEsquerda();
		int valorTopo = c.getTopo();
		int width = 0;
		int height = 0;

		int pagina = c.getContadorPagina();
		if(pagina > 1) {
			List<String> valores = componentesPorPagina.get(pagina);
			for(String item : valores) {
				if(c.getNome().equals(StringUtil.getValor(item, "nome"))) {
					valorTopo = Integer.valueOf(StringUtil.getValor(item, "topo"));
					break;
				}
			}
		}
		else {
			valorTopo = (int) (valorTopo / zoom);	
		}

		if (c instanceof Texto) {
			width = (int) (((Texto) c).getWidth() / zoom);
			height = (int) (((Texto) c).getHeight() / zoom);
			c.setAltura(height);
			c.setLargura(width);
			valorEsquerda = (int) (valorEsquerda / zoom);
		} else if (c instanceof Campo) {
			width = (int) (((Campo) c).getWidth() / zoom);
			height = (int) (((Campo) c).getHeight() / zoom);
			c.setAltura(height);
			c.setLargura(width);
			valorEsquerda = (int) (valorEsquerda / zoom);
		} else if (c instanceof Expressao) {
			width = (int) (((Expressao) c).getWidth() / zoom);
			height = (int) (((Expressao) c).getHeight() / zoom);
			c.setAltura(height);
			c.setLargura(width);
			valorEsquerda = (int) (valorEsquerda / zoom);
		} else if (c instanceof ResultadoAnterior) {
			width = (int) (((ResultadoAnterior) c).getWidth() / zoom);
			height = (int) (((ResultadoAnterior) c).getHeight() / zoom);
			c.setAltura(height);
			c.setLargura(width);
			valorEsquerda = (int) (valorEsquerda / zoom);
		} else if (c instanceof Historico) {
			width = (int) (((Historico) c).getWidth() / zoom);
			height = (int) (((Historico) c).getHeight() / zoom);
			c.setAltura(height);
			c.setLargura(width);
			valorEsquerda = (int) (valorEsquerda / zoom);
		} else if (c instanceof Forma) {
			width = (int) (((Forma) c).getWidth() / zoom);
			height = (int) (((Forma) c).getHeight() / zoom);
			c.setAltura(height);
			c.setLargura(width);
			valorEsquerda = (int) (valorEsquerda / zoom);
		} else if (c instanceof Grafico) {
			valorEsquerda = (int) (valorEsquerda / zoom);
		} else if (c instanceof Imagem) {
			valorEsquerda = (int) (valorEsquerda / zoom);
		} else if (c instanceof ReguaReferencial) {
			width = (int) (((ReguaReferencial) c).getWidth() / zoom);
			height = (int) (((ReguaReferencial) c).getHeight() / zoom);
			c.setAltura(height);
			c.setLargura(width);
			valorEsquerda = (int) (valorEsquerda / zoom);
		} else if (c instanceof Rotulo) {
			width = (int) (((Rotulo) c).getWidth() / zoom);
			height = (int) (((Rotulo) c).getHeight() / zoom);
			c.setAltura(height);
			c.setLargura(width);
			valorEsquerda = (int) (valorEsquerda / zoom);
		} else if (c instanceof Dados) {
			width = (int) (((Dados) c).getWidth() / zoom);
			height = (int) (((Dados) c).getHeight() / zoom);
			c.setAltura(height);
			c.setLargura(width);
			valorEsquerda = (int) (valorEsquerda / zoom);
		} else if (c instanceof Externo) {
			width = (int) (((Externo) c).getWidth() / zoom);
			height = (int) (((Externo) c).getHeight() / zoom);
			c.setAltura(height);
			c.setLargura(width);
			valorEsquerda = (int) (valorEsquerda / zoom);
		}
		c.setEsquerda(valorEsquerda);
		c.setTopo(valorTopo);
		return c;
	}

	/**
	 * Collects fields to remove, together with their linked components. A list field counts as
	 * empty when it is removable and shows its empty item, or when validarItemVazio is off and the
	 * selection is blank; other fields count when empty and removable.
	 */
	private void removerCamposVazios() {
		ArrayList<String> nomes = new ArrayList<String>();
		HashMap<String, Boolean> componentesLigacoes = new HashMap<String, Boolean>();
		for (Dimensionavel dim : componentes.values()) {
			if (dim instanceof ComponenteDigitacao) {
				ComponenteDigitacao comp = (ComponenteDigitacao) dim;
				// se o valor do comboBox eh o valor padrao e estah configurado para
				// NAO REMOVER ITEM VAZIO, este campo vai ser removido
				boolean valorVazio = false;
				if (dim instanceof CampoListaDigitacao) {
					String selecaoCombo = null;
					if (!Funcoes.textoVazio((String) ((CampoListaDigitacao) dim).getSelectedItem())) {
						selecaoCombo = ((CampoListaDigitacao) dim).getSelectedItem().toString();
					}

					valorVazio = (((ComponenteDigitacao) dim).removerVazio() && ((CampoListaDigitacao) dim).getItemVazio().equals(selecaoCombo))
							|| !StringUtil.getBoolean(xml.get(PARAMETROS_ORIGINAIS), "validarItemVazio") && !Funcoes.objectIsNull(selecaoCombo)
							&& selecaoCombo.trim().isEmpty();
				}
				boolean removerLigacoes = false;
				if (valorVazio || comp.vazio() && comp.removerVazio()) {
					nomes.add(comp.getNome());
					removerLigacoes = true;
				}

				// A linked name is removed when any field listing it is itself removed; the flags
				// for one name are OR-ed across all fields. Example: an empty removable field
				// "obs" linked to "rotuloObs" removes both.
				if (comp.getLigacoes() != null) {
					for (String ligacao : comp.getLigacoes()) {
						Boolean valorLigacao = componentesLigacoes.get(ligacao);
						CampoListaDigitacao campoLista = null;
						if (comp instanceof CampoListaDigitacao) {
							campoLista = (CampoListaDigitacao) comp;

							// A removable list field showing its empty item recomputes the flag
							// from whether its own links include this name.
							if (campoLista.getItemVazio().equals(campoLista.getSelectedItem().toString()) && comp.removerVazio()) {
								removerLigacoes = campoLista.getLigacoes().contains(ligacao);
							}
						}
						componentesLigacoes.put(ligacao, valorLigacao == null ? removerLigacoes : valorLigacao | removerLigacoes);
					}
				}
			}
		}

		for (String aux : componentesLigacoes.keySet()) {
			if (componentesLigacoes.get(aux)) {
				nomes.add(aux);
			}
		}

		removerCampos(nomes);
	}

	/**
	 * Shrinks every non-empty typed text to its preferred height and pulls up the same-page
	 * components below. Example: a text at y 100 with height 80 shrinking to 30 gives a gap
	 * starting at 130, so a component at 180 moves up to 130.
	 */
	private void ajustarComponentesDeTexto() {
		for (Dimensionavel dim : componentes.values()) {
			if (dim instanceof TextoDigitacao && !((TextoDigitacao) dim).vazio()) {
				Rectangle rec = ajustarTextoDigitacao((TextoDigitacao) dim);
				if (rec != null) {
					reajustar(dim, rec);
				}
			}
		}
	}
	
	/**
	 * Lowest bottom edge over all remaining components, 0 when none are left.
	 */
	public int getAlturaResultado() {
		int altura = 0;
		for (Dimensionavel comp : componentes.values()) {
			Rectangle dim = comp.getDimensoes();
			int tmp = dim.y + dim.height;
			if (tmp > altura) {
				altura = tmp;
			}
		}

		return altura;
	}
	
	/**
	 * Same as getAlturaResultado, but counts only components whose print, result or entry
	 * interface says they print.
	 */
	public int getAlturaResultadoParaImpressao() {
		int altura = 0;

		for (Dimensionavel comp : componentes.values()) {
			if (comp instanceof ComponenteImpressao && ((ComponenteImpressao) comp).imprimir() || (comp instanceof ComponenteResultado)
					&& ((ComponenteResultado) comp).imprimir() || comp instanceof ComponenteDigitacao && ((ComponenteDigitacao) comp).imprimir()) {
				Rectangle dim = comp.getDimensoes();
				int tmp = dim.y + dim.height;
				if (tmp > altura) {
					altura = tmp;
				}
			}
		}

		return altura;
	}

	/**
	 * Returns null when the preferred height is not smaller, so only shrinking triggers reflow.
	 * Otherwise the text is cut to its preferred height, and the returned rectangle starts at the
	 * new bottom, which reajustar treats as the top of the freed gap.
	 */
	private Rectangle ajustarTextoDigitacao(TextoDigitacao text) {
		Rectangle recAntigo = text.getDimensoes();
		Dimension sizeNovo = text.getPreferredSize();
		
		if (sizeNovo.height >= recAntigo.height) {
			return null;
		}
		
		text.setDimensoes(recAntigo.x, recAntigo.y, recAntigo.width, sizeNovo.height);
		Rectangle retorno = new Rectangle(recAntigo.x, recAntigo.y + sizeNovo.height, recAntigo.width, sizeNovo.height);

		return retorno;
	}

	public void atualizarCamposExamesExternos(Map<String, Object> campos) {
		tabela.setDadosExternos(campos);
	}

	public void adicionaListenerTabelaSimbolos(TabelaSimbolosListener l) {
		if (l != null) {
			tabela.adicionaListener(l);
		}
	}

	/**
	 * Renders components as absolutely positioned HTML spans and images, with an optional footer
	 * block. Component bounds and fonts are changed in place while converting, so the components
	 * passed in should not be reused for screen display.
	 */
	private static class ConverteResultadoHTML {
		private static final double ZOOM_FONTE_TEXTO = 1.4;

		private static final double ZOOM_COMPONENTE_TEXTO = 1.335;

		private List<Component> comps;

		private List<Component> componentesRodapeExame;

		/**
		 * Scratch graphics used only to obtain font metrics for measuring text.
		 */
		private Graphics graphics = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();

		/**
		 * Base64 images keyed by image counter, filled only when images are emitted as links
		 * rather than inline data.
		 */
		private Map<Integer, String> imagens = new HashMap<Integer, String>();

		private String requisicao;

		private String exame;

		private String material;

		private boolean imagemComoData = false;

		/**
		 * Running image number, also used as the img parameter of generated links. A
		 * contadorPaginaExameImagem of 0 or more seeds it, so numbering can continue across exams.
		 */
		private int contadorImagens = 0;

		private final float ZOOM = 1.4f;

		private final float ZOOM_CAMPO_TEXTO = 1.4f;

		private final int LARGURA_MAXIMA_PAGINA_WEB = 800;

		private float zoom = ZOOM;

		private int alturaRodapeExame = 0;

		private boolean adicionarTagPHP = true;

		public ConverteResultadoHTML(List<Component> comps, List<Component> componentesRodapeExame, String requisicao, String exame, String material,
				boolean imagemComoData, int alturaRodapeExame, int contadorPaginaExameImagem, boolean adicionarTagPHP) {
			this.comps = comps;
			this.requisicao = requisicao;
			this.exame = exame;
			this.material = material;
			this.imagemComoData = true;
			this.componentesRodapeExame = componentesRodapeExame;
			this.alturaRodapeExame = alturaRodapeExame;
			this.adicionarTagPHP = adicionarTagPHP;

			if (contadorPaginaExameImagem > -1) {
				contadorImagens = contadorPaginaExameImagem;
			}
		}

		/**
		 * Scales the bounds, measures the occupied area, and writes a relative container with each
		 * printable component inside, from last to first. A negative footer height adds nothing to
		 * the container height.
		 */
		public Map<String, Object> getMapResultadoImagens() {
			double zoomGeral = 1;
			tratarDimensoes(comps);
			Dimension dim = ScreenUtil.getAreaOcupada(comps, zoomGeral, true);

			StringBuilder bui = new StringBuilder();
			// With adicionarTagPHP, the HTML is wrapped in "?>" and "<?", so it can be embedded in
			// the middle of a PHP block.
			if (adicionarTagPHP) {
				bui.append("?>\n");
			}
			bui.append("<div style=\"word-wrap: break-word;position: relative; ");
			bui.append("width: ").append(dim.width).append("px;");
			bui.append("height: ");
			bui.append(dim.height + (alturaRodapeExame < 0 ? 0 : alturaRodapeExame));
			bui.append("px;\">\n");
			ListIterator<Component> itr = comps.listIterator(comps.size());
			while (itr.hasPrevious()) {
				Component comp = itr.previous();
				if (comp instanceof ComponenteImpressao && ((ComponenteImpressao) comp).imprimir()) {
					bui.append("  ");
					if (comp instanceof TextoEstatico) {
						bui.append(getAtributosTextoEstatico((TextoEstatico) comp, false));
					} else if (comp instanceof TextoDigitacao) {
						bui.append(getAtributosTextoDigitacao((TextoDigitacao) comp, false));
					} else if (comp instanceof FormaImpressao) {
						bui.append(getAtributosFormaImpressao((FormaImpressao) comp, imagemComoData, false));
					} else if (comp instanceof ReguaReferencialImpressao) {
						bui
								.append(getAtributosReguaReferencialImpressao((ReguaReferencialImpressao) comp, imagemComoData,
										false));
					} else if (comp instanceof GraficoImpressao) {
						bui.append(getAtributosGraficoImpressao((GraficoImpressao) comp, imagemComoData, false));
					} else if (comp instanceof ImagemImpressao) {
						bui.append(getAtributosImagemImpressao((ImagemImpressao) comp, imagemComoData, false));
					}
					bui.append("\n");
				}
			}

			// Footer components that are not printable types are converted: data and expression
			// fields to static texts with the same box, font, value and owner, and image fields to
			// printable images, so the same renderers apply.
			if (componentesRodapeExame != null && componentesRodapeExame.size() > 0) {
				bui.append("<div style=\"word-wrap: break-word;position:absolute; bottom:1px; display:block;");
				bui.append(" width: ").append(dim.width - 2).append("px;");
				bui.append(" height:").append(alturaRodapeExame).append("px\">\n");

				itr = componentesRodapeExame.listIterator(componentesRodapeExame.size());
				while (itr.hasPrevious()) {
					Component comp = itr.previous();
					Component c = null;
					if (comp instanceof ComponenteImpressao) {
						c = comp;
					} else if (comp instanceof DadosDigitacao) {
						DadosDigitacao d = (DadosDigitacao) comp;
						TextoEstatico t = new TextoEstatico();
						t.setBackground(d.getBackground());
						t.setDimensoes(d.getDimensoes());
						t.setImprimir(d.imprimir());
						t.setValor(d.getValor());
						t.setText(d.getValor() != null ? d.getValor().toString() : d.getText());
						t.setFont(d.getFont());
						t.setDono(d.getDono());
						c = t;
					} else if (comp instanceof ExpressaoDigitacao) {
						ExpressaoDigitacao d = (ExpressaoDigitacao) comp;
						TextoEstatico t = new TextoEstatico();
						t.setBackground(d.getBackground());
						t.setDimensoes(d.getDimensoes());
						t.setImprimir(d.imprimir());
						t.setValor(d.getValor());
						t.setText(d.getValor() != null ? d.getValor().toString() : d.getText());
						t.setFont(d.getFont());
						t.setDono(d.getDono());
						c = t;
					} else if (comp instanceof ImagemDigitacao) {
						ImagemDigitacao i = (ImagemDigitacao) comp;
						ImagemImpressao ii = new ImagemImpressao();
						ii.setBackground(i.getBackground());
						ii.setDimensoes(i.getDimensoes());
						ii.setImprimir(i.imprimir());
						ii.setImagem(i.getImagem());
						ii.setDono(i.getDono());
						c = ii;
					}

					if (c != null && c instanceof ComponenteImpressao && ((ComponenteImpressao) c).imprimir()) {
						bui.append("  ");
						if (c instanceof TextoEstatico) {
							bui.append(getAtributosTextoEstatico((TextoEstatico) c, false));
						} else if (c instanceof TextoDigitacao) {
							bui.append(getAtributosTextoDigitacao((TextoDigitacao) c, false));
						} else if (c instanceof FormaImpressao) {
							bui.append(getAtributosFormaImpressao((FormaImpressao) c, imagemComoData, false));
						} else if (c instanceof ReguaReferencialImpressao) {
							bui.append(getAtributosReguaReferencialImpressao((ReguaReferencialImpressao) c, imagemComoData, false));
						} else if (c instanceof GraficoImpressao) {
							bui.append(getAtributosGraficoImpressao((GraficoImpressao) c, imagemComoData, false));
						} else if (c instanceof ImagemImpressao) {
							bui.append(getAtributosImagemImpressao((ImagemImpressao) c, imagemComoData, false));
						}
						bui.append("\n");
					}
				}

				bui.append("</div>\n");
			}

			bui.append("</div>");
			if (adicionarTagPHP) {
				bui.append("\n<?");
			}

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(LAUDO, bui.toString());
			map.put(IMAGENS, imagens);
			return map;
		}

		/**
		 * Scales every component's bounds by 1.4. Static texts get fonts 2 points larger and widen
		 * to the measured text, keeping the right edge when right-aligned: x 100 with width 50 and
		 * a text 80 wide becomes x 70 with width 80. Typed texts get fonts × 1.4, are capped at
		 * 800 px wide, and collapse to 0 × 0 when not printed.
		 */
		private void tratarDimensoes(List<Component> comps) {
			for (Component comp : comps) {
				Rectangle rec = comp.getBounds();
				zoom = ZOOM;
				if (comp instanceof TextoDigitacao) {
					zoom = ZOOM_CAMPO_TEXTO;
				}
				rec = new Rectangle((int) (rec.x * zoom), (int) (rec.y * zoom), (int) (rec.width * zoom), (int) (rec.height * zoom));

				if (comp instanceof TextoEstatico) {
					TextoEstatico text = (TextoEstatico) comp;

					Font fonte = text.getFont();
					fonte = new Font(fonte.getName(), fonte.getStyle(), (fonte.getSize() + 2));
					text.setFont(fonte);
					FontMetrics fm = graphics.getFontMetrics(fonte);
					int width = fm.stringWidth(text.getText());
					if (width > rec.width) {
						if (text.getHorizontalAlignment() == 4) {
							rec.x = rec.x - width + rec.width;
						}
						rec.width = width;
					}
				} else if (comp instanceof TextoDigitacao) {
					TextoDigitacao text = (TextoDigitacao) comp;

					Font fonte = text.getFont();
					fonte = new Font(fonte.getName(), fonte.getStyle(), (int) ((fonte.getSize()) * ZOOM_FONTE_TEXTO));
					text.setFont(fonte);
					graphics.getFontMetrics(fonte);
					if (text.imprimir()) {
						if (text.getPreferredSize().width > LARGURA_MAXIMA_PAGINA_WEB) {
							rec.width = LARGURA_MAXIMA_PAGINA_WEB;
						} else {
							rec.width = (int) ((text.getPreferredSize().width) * zoom);
						}

						rec.height = (int) (comp.getBounds().height * zoom);
					} else {
						rec.width = 0;
						rec.height = 0;
					}
				}
				comp.setBounds(rec);
			}
		}

		/**
		 * Text is vertically centred as one line: a box 30 high with a font height of 16 moves
		 * down 7 and becomes 16 high. Opaque texts first get a separate background span one layer
		 * below.
		 */
		private String getAtributosTextoEstatico(TextoEstatico texto, boolean alterarParaRodape) {
			String alteracaoParaRodape = "relative; float: left; ";
			if (!alterarParaRodape) {
				alteracaoParaRodape = "absolute; ";
			}
			StringBuilder bui = new StringBuilder("<span style=\"white-space:nowrap; z-index:10; position: ").append(alteracaoParaRodape);
			Rectangle rec = texto.getBounds();
			if (texto.isOpaque()) {
				bui.append("background-color: ");
				bui.append(StringUtil.getHexadecimal(texto.getBackground()));
				bui.append("; ");
				bui.append(getAtributosRetangulo(rec));
				bui.append("\"></span>\n<span style=\"z-index:11;position: ").append(alteracaoParaRodape);
			}
			bui.append("color: ");
			bui.append(StringUtil.getHexadecimal(texto.getForeground()));
			bui.append("; ");

			// Alignment 0 is written as centred and 4 as right-aligned; any other value adds no
			// text-align.
			if (texto.getHorizontalAlignment() == 0 || texto.getHorizontalAlignment() == 4) {
				bui.append("text-align: ");
				bui.append(texto.getHorizontalAlignment() == 0 ? "center; " : "right; ");
			}

			Font font = texto.getFont();
			FontMetrics fm = graphics.getFontMetrics(font);
			rec.y += (rec.height - fm.getHeight()) / 2;
			rec.height = fm.getHeight();
			bui.append(getAtributosFonte(font));
			bui.append(" ");
			bui.append(getAtributosRetangulo(rec));
			bui.append("\">");
			bui.append(StringUtil.tratarEntidadesHTML(texto.getText(), true, false));
			bui.append("</span>");
			return bui.toString();
		}

		/**
		 * Non-printing texts produce nothing; CR LF and lone CR are normalized to LF before entity
		 * escaping.
		 */
		private String getAtributosTextoDigitacao(TextoDigitacao texto,
				boolean alterarParaRodape) {
			if (!texto.imprimir()) {
				return "";
			}

			String alteracaoParaRodape = "relative; float: left; ";
			if (!alterarParaRodape) {
				alteracaoParaRodape = "absolute; ";
			}

			StringBuilder bui = new StringBuilder("<span style=\"word-wrap: break-word;position: ").append(alteracaoParaRodape);
			if (texto.isOpaque()) {
				bui.append("background-color: ");
				bui.append(StringUtil.getHexadecimal(texto.getBackground()));
				bui.append("; ");
			}

			Font fonte = texto.getFont();
			fonte = new Font(fonte.getName(), fonte.getStyle(), fonte.getSize());
			texto.setFont(fonte);

			Rectangle rec = texto.getBounds();
			bui.append("z-index:5; white-space: normal; color: ");
			bui.append(StringUtil.getHexadecimal(texto.getForeground()));
			bui.append("; ");
			bui.append(getAtributosFonte(texto.getFont()));
			bui.append(" ");
			bui.append(getAtributosRetangulo(rec));
			bui.append("\">");
			bui.append(StringUtil.tratarEntidadesHTML(texto.getText().replace("\r\n", "\n").replace("\r", "\n")));
			bui.append("</span>");
			return bui.toString();
		}

		/**
		 * Shape code 0 draws a filled bordered box, 2 a horizontal line centred in the box, 3 a
		 * vertical left border, and 1 an oval rendered to a PNG image. Example for code 2: box
		 * height 20 and thickness 2 move down 9 and become 4 high.
		 */
		private String getAtributosFormaImpressao(FormaImpressao forma, boolean imagemData, boolean alterarParaRodape) {
			String alteracaoParaRodape = "relative; float: left; ";
			if (!alterarParaRodape) {
				alteracaoParaRodape = "absolute; ";
			}
			StringBuilder bui = new StringBuilder("<span style=\"");
			if (forma.getForma() != 1 && forma.getForma() != 0) {
				bui.append("border: 0px; ");
			}
			bui.append("position: ").append(alteracaoParaRodape);
			Rectangle rec = forma.getBounds();
			if (forma.getForma() == 0) {
				bui.append("z-index:3; background-color: ");
				bui.append(StringUtil.getHexadecimal(forma.getCorPreenchimento()));
				bui.append("; border: ");
				bui.append(forma.getEspessura());
				bui.append("px ");
				bui.append(StringUtil.getHexadecimal(forma.getCorLinha()));
				bui.append(" solid; ");
				// The box shrinks by one pixel each way, so the border fits inside the original
				// size.
				rec.width--;
				rec.height--;
			} else if (forma.getForma() == 2) {
				bui.append("z-index:3; border-top:solid ");
				bui.append(StringUtil.getHexadecimal(forma.getCorLinha()));
				bui.append(" ");
				bui.append(forma.getEspessura());
				bui.append("px; ");

				rec.y += (rec.height - forma.getEspessura()) / 2;
				rec.height = forma.getEspessura() + 2;
			} else if (forma.getForma() == 3) {
				bui.append("z-index:1; border-left: solid  ");
				bui.append(StringUtil.getHexadecimal(forma.getCorLinha()));
				bui.append(" ");
				bui.append(forma.getEspessura());
				bui.append("px; ");

				rec.width = forma.getEspessura();
				rec.x += (rec.width / 2) - (forma.getEspessura() / 2);
			}
			bui.append(getAtributosRetangulo(rec));
			bui.append("\">");

			if (forma.getForma() == 1) {
				contadorImagens++;

				// The oval is drawn one pixel inside the image, so its outline is not clipped at
				// the right and bottom edges.
				BufferedImage buf = new BufferedImage(rec.width, rec.height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = buf.createGraphics();
				g.setColor(forma.getCorPreenchimento());
				g.fillOval(0, 0, rec.width - 1, rec.height - 1);
				g.setColor(forma.getCorLinha());
				g.drawOval(0, 0, rec.width - 1, rec.height - 1);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					ImageIO.write(buf, "png", baos);
				} catch (Exception ex) {
				}
				String imagemBase64 = new Base64().encodeAsString(baos.toByteArray());

				bui.append("<img width=\"");
				bui.append(rec.width);
				bui.append("\" height=\"");
				bui.append(rec.height);
				bui.append("\" border=\"0\" src=\"");
				// Linked mode stores the image under the new counter and points src at gerador.php
				// with the request, exam, material and image number; otherwise the image is
				// inlined as a data URI.
				if (!imagemData) {
					imagens.put(new Integer(contadorImagens), imagemBase64);
					bui.append("gerador.php?req=").append(requisicao);
					bui.append("&exm=").append(exame);
					bui.append("&mat=").append(material);
					bui.append("&img=").append(contadorImagens);
				} else {
					bui.append("data:image/jpg;base64,");
					bui.append(imagemBase64);
				}
				bui.append("\"></img>");
			}
			bui.append("</span>");
			return bui.toString();
		}

		/**
		 * Paints the ruler into a transparent image of its box size and emits it as a linked or
		 * inline image, taking the next counter.
		 */
		private String getAtributosReguaReferencialImpressao(ReguaReferencialImpressao regua, boolean imagemData, boolean alterarParaRodape) {
			String alteracaoParaRodape = "relative; float: left; ";
			if (!alterarParaRodape) {
				alteracaoParaRodape = "absolute; ";
			}

			StringBuilder bui = new StringBuilder("<span style=\"z-index:4; position: ").append(alteracaoParaRodape);
			Rectangle rec = regua.getBounds();
			bui.append(getAtributosRetangulo(rec));
			bui.append("\">");
			contadorImagens++;

			BufferedImage buf = new BufferedImage(rec.width, rec.height, BufferedImage.TYPE_INT_ARGB);
			regua.pintar(buf.createGraphics());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try {
				ImageIO.write(buf, "png", baos);
			} catch (Exception ex) {
			}
			String imagemBase64 = new Base64().encodeAsString(baos.toByteArray());
			bui.append("<img width=\"");
			bui.append(rec.width);
			bui.append("\" height=\"");
			bui.append(rec.height);
			bui.append("\" src=\"");
			if (!imagemData) {
				imagens.put(new Integer(contadorImagens), imagemBase64);
				bui.append("gerador.php?req=").append(requisicao);
				bui.append("&exm=").append(exame);
				bui.append("&mat=").append(material);
				bui.append("&img=").append(contadorImagens);
			} else {
				bui.append("data:image/jpg;base64,");
				bui.append(imagemBase64);
			}

			bui.append("\"></img></span>");

			return bui.toString();
		}

		/**
		 * Fills the graph's background colour first, then paints the graph over it, so transparent
		 * areas do not show through.
		 */
		private String getAtributosGraficoImpressao(GraficoImpressao grafico, boolean imagemData, boolean alterarParaRodape) {
			String alteracaoParaRodape = "relative; float: left; ";
			if (!alterarParaRodape) {
				alteracaoParaRodape = "absolute; ";
			}
			StringBuilder bui = new StringBuilder("<span style=\"background-color:white; z-index:4; position: ").append(alteracaoParaRodape);
			Rectangle rec = grafico.getBounds();

			bui.append(getAtributosRetangulo(rec));
			bui.append("\">");
			contadorImagens++;

			BufferedImage buf = new BufferedImage(rec.width, rec.height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = buf.createGraphics();
			g.setColor(grafico.getBackground());
			g.fillRect(0, 0, rec.width, rec.height);
			grafico.pintar(buf.createGraphics());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try {
				ImageIO.write(buf, "png", baos);
			} catch (Exception ex) {
			}
			String imagemBase64 = new Base64().encodeAsString(baos.toByteArray());
			bui.append("<img width=\"");
			bui.append(rec.width);
			bui.append("\" height=\"");
			bui.append(rec.height);
			bui.append("\" src=\"");
			if (!imagemData) {
				imagens.put(new Integer(contadorImagens), imagemBase64);
				bui.append("gerador.php?req=").append(requisicao);
				bui.append("&exm=").append(exame);
				bui.append("&mat=").append(material);
				bui.append("&img=").append(contadorImagens);
			} else {
				bui.append("data:image/jpg;base64,");
				bui.append(imagemBase64);
			}

			bui.append("\"></img></span>");

			return bui.toString();
		}

		/**
		 * Images are emitted only when printing, and only then do they consume a counter; the
		 * image text is already base64, so it is used as is.
		 */
		private String getAtributosImagemImpressao(ImagemImpressao imagem, boolean imagemData, boolean alterarParaRodape) {
			StringBuilder bui = new StringBuilder("");
			if (imagem.imprimir()) {
				contadorImagens++;

				String imagemBase64 = imagem.getImagem();
				String alteracaoParaRodape = "relative; float: left; ";
				if (!alterarParaRodape) {
					alteracaoParaRodape = "absolute; ";
				}

				Rectangle rec = imagem.getBounds();
				bui.append("<span style=\"z-index:4; position: ").append(alteracaoParaRodape);
				bui.append(getAtributosRetangulo(rec));
				bui.append("\">");
				bui.append("<img width=\"");
				bui.append(rec.width);
				bui.append("\" height=\"");
				bui.append(rec.height);
				bui.append("\" src=\"");
				if (!imagemData) {
					imagens.put(new Integer(contadorImagens), imagemBase64);
					bui.append("gerador.php?req=").append(requisicao);
					bui.append("&exm=").append(exame);
					bui.append("&mat=").append(material);
					bui.append("&img=").append(contadorImagens);
				} else {
					bui.append("data:image/jpg;base64,");
					bui.append(imagemBase64);
				}
				bui.append("\"></img></span>");
			}

			return bui.toString();
		}

		/**
		 * Emits family, bold, italic and size, with the point size written in px.
		 */
		private String getAtributosFonte(Font fonte) {
			StringBuilder bui = new StringBuilder();
			bui.append("font-family: '");
			bui.append(fonte.getFamily());
			bui.append("'; ");
			if (fonte.isBold()) {
				bui.append("font-weight: bold; ");
			}
			if (fonte.isItalic()) {
				bui.append("font-style: italic; ");
			}
			bui.append("font-size: ");
			bui.append(fonte.getSize());
			bui.append("px;");
			return bui.toString();
		}

		private String getAtributosRetangulo(Rectangle rec) {
			StringBuilder bui = new StringBuilder("left: ");
			bui.append(rec.x);
			bui.append("px; top: ");
			bui.append(rec.y);
			bui.append("px; width: ");
			bui.append(rec.width);
			bui.append("px; height: ");
			bui.append(rec.height);
			bui.append("px;");
			return bui.toString();
		}
	}

	/**
	 * Writes one componente element per component with its name and value: the text for static
	 * texts, the string value for result fields, and empty for anything else.
	 */
	private static class ConverteResultadoExportacao {
		private List<Component> comps;

		private String versaoResultado = "0";

		public ConverteResultadoExportacao(String versaoExame, List<Component> comps) {
			versaoResultado = versaoExame;
			this.comps = comps;
		}

		public String getXmlExportacao(boolean tratarHTML) throws XMLStringBuilderException {

			XMLStringBuilder xml = new XMLStringBuilder();

			xml.abrir(Resultado.RESULTADO);
			xml.escrever("versaoExame", versaoResultado);
			for (Component c : comps) {
				xml.abrir("componente");
				xml.escrever("nome", c.getName());

				String valor = "";
				if (c instanceof TextoEstatico) {
					valor = ((TextoEstatico) c).getText();
				} else if (c instanceof ComponenteResultado) {
					valor = ((ComponenteResultado) c).getStringValor();
				}
				// With tratarHTML, values go through HTML entity escaping before being written.
				xml.escrever("valor", tratarHTML ? StringUtil.tratarEntidadesHTML(valor) : valor);
				xml.fechar("componente");
			}

			xml.fechar(Resultado.RESULTADO);

			return xml.getXML();
		}

		public String getXmlExportacaoComCdata() throws XMLStringBuilderException {

			XMLStringBuilder xml = new XMLStringBuilder();

			xml.abrir(Resultado.RESULTADO);
			xml.escrever("versaoExame", versaoResultado);
			xml.abrir("componentes");

			for (Component c : comps) {
				xml.abrir("componente");
				xml.escrever("nome", c.getName());

				String valor = "";
				if (c instanceof TextoEstatico) {
					valor = ((TextoEstatico) c).getText();
				} else if (c instanceof ComponenteResultado) {
					valor = ((ComponenteResultado) c).getStringValor();
				}
				// Variant that nests the elements in a componentes element and wraps each value in
				// a CDATA section instead of escaping it.
				xml.escrever("valor", "<![CDATA[" + valor + "]]>");
				xml.fechar("componente");
			}
			xml.fechar("componentes");
			xml.fechar(Resultado.RESULTADO);

			return xml.getXML();
		}
	}

	/**
	 * Reloads a layout into this existing instance with a reduced version of the constructor's
	 * steps: data maps are merged in, and components are added to the existing maps. It has no
	 * first pass, color references, compulsory or critical validations, or shape wiring, and it
	 * does not focus a field.
	 */
	public void retornaValor(final Digitacao digitacao, String atributos,
			Map<String, Object> dados, Map<String, Object> externos,
			Map<String, String> historicos,
			Map<String, String> historicosPorMnemonico,
			Map<Integer, String> resAnterior, List<Component> componentesFoco,
			boolean edicao, int ordemAnteriores,
			boolean removerTagsHTMLResultadoAnterior, String resultadoAtual) {
		List<ExpressaoDigitacao> exps = new ArrayList<ExpressaoDigitacao>();
		List<TextoDigitacao> textos = new ArrayList<TextoDigitacao>();
		List<ReguaReferencialDigitacao> reguas = new ArrayList<ReguaReferencialDigitacao>();
		Map<Integer, List<ResultadoAnteriorDigitacao>> mapResAnt = new HashMap<Integer, List<ResultadoAnteriorDigitacao>>();
		List<GraficoConfiguravelDigitacao> graficos = new ArrayList<GraficoConfiguravelDigitacao>();
		List<GraficoReferenciaDigitacao> graficosReferencia = new ArrayList<GraficoReferenciaDigitacao>();
		List<GraficoQuadranteDigitacao> graficosQuadrante = new ArrayList<GraficoQuadranteDigitacao>();
		List<GraficoResultadoAnteriorDigitacao> graficosResultadoAnterior = new ArrayList<GraficoResultadoAnteriorDigitacao>();
		List<ImagemDigitacao> imagens = new ArrayList<ImagemDigitacao>();
		final MensagemListener ouvinteMensagem = new MensagemListener() {
			public void exibirMensagem(final MensagemEvento e) {
				new Thread("ThreadMensagemDigitacao") {
					public void run() {
						if (digitacao != null && digitacao.labelMensagem != null) {
							try {
								digitacao.labelMensagem.setText(e.getMensagem());
								Thread.sleep(5000);
								digitacao.labelMensagem.setText("");
							} catch (Exception ex) {
								ErrorLogger.mostraMensagem(null,
										ex.getMessage(), ex.getStackTrace(),
										"Resultado: 120");
							}
						}
					}
				}.start();
			}
		};
		FocusListener ouvinteFoco = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (digitacao != null && digitacao.panelArea != null) {
					Rectangle r = ((Component) e.getSource()).getBounds();
					r.translate(-5, -5);
					r.grow(10, 10);
					digitacao.panelArea.scrollRectToVisible(r);
					boolean tmp = atualizar;
					atualizar();
					if (tmp && e.getSource() instanceof CampoDigitacao) {
						((CampoDigitacao) e.getSource()).selectAll();
					}
				}
			}
		};

		try {
			// Keys are merged into the existing dadosBanco, so earlier values survive unless the
			// same lowercase key arrives again.
			if (dados != null) {
				for (String chave : dados.keySet()) {
					dadosBanco.put(chave.toLowerCase(), dados.get(chave));
				}
				tabela.setDados(dados);
			}
			if (externos != null) {
				for (String chave : externos.keySet()) {
					dadosExternos.put(chave.toLowerCase(), externos.get(chave));
				}
			}

			String atributosOriginais = atributos;
			versaoXML = StringUtil.getValor(atributos, VERSAO) == null ? "1" : StringUtil.getValor(atributos, VERSAO);
			atributos = StringUtil.getValor(atributos, "exame");
			xml.put(VERSAO_LAYOUT_EXAME, Funcoes.textoVazio(StringUtil.getValor(atributos, VERSAO_LAYOUT_EXAME)) ? "0"	: StringUtil.getValor(atributos, VERSAO_LAYOUT_EXAME));
			xml.put(VERSAO, versaoXML);
			xml.put(TIPO, StringUtil.getValor(atributos, TIPO));
			xml.put(VERSAO_EXAME, StringUtil.getValor(atributos, "versaoExameLabExterno"));
			String tmp = StringUtil.getValor(atributos, PARAMETROS);
			xml.put(PARAMETROS_ORIGINAIS, StringUtil.getValor(atributosOriginais, PARAMETROS, false, null, false));
			xml.put(PARAMETROS, tmp);
			xml.put(CONDICAO, StringUtil.getValor(tmp, CONDICAO));
			xml.put(MENSAGEM, StringUtil.getValor(tmp, "mensagemErro"));
			xml.put(VALIDACAO, StringUtil.getValor(tmp, VALIDACAO));
			xml.put(MENSAGEM_VALIDACAO, StringUtil.getValor(tmp, MENSAGEM_VALIDACAO));
			
			modificarHistorico = StringUtil.getBoolean(tmp,
					"modificarHistorico");
			naoRemoverCamposParcial = StringUtil.getBoolean(tmp,
					"naoRemoverParcial");
			
			reposicionarComponentesPorPagina = !versaoXML.equals("1.0") && StringUtil.getValor(tmp, "reposicionarComponentes").trim().length() != 0 
					? StringUtil.getBoolean(tmp, "reposicionarComponentes") : true;

			// Non-result types always read the page body here; tipoConfiguracao is not consulted.
			if (!xml.get(TIPO).equals(PARCIAL) && !xml.get(TIPO).equals(RESULTADO)) {
				tmp = StringUtil.getValor(atributos, "pagina");
				tmp = StringUtil.getValor(StringUtil.getValor(tmp, "itens"), "corpo");
			} else {
				tmp = StringUtil.getValor(atributos, RESULTADO);
			}
			List<String> componentesLocalizados = StringUtil.getListValores(tmp, "componente");
			int componenteMaisDistante = 0;
			for (String item : componentesLocalizados) {
				String xmlItem = StringUtil.getValor(item, "atributos");
				int altura = StringUtil.getInt(xmlItem, "altura");
				int topo = StringUtil.getInt(xmlItem, "topo");
				int contador = StringUtil.getValor(xmlItem, "contadorPagina").matches("\\d+") ? 
						StringUtil.getInt(xmlItem, "contadorPagina") : 1;
				if(!componentesPorPagina.containsKey(contador)) {
					componentesPorPagina.put(contador, new ArrayList<String>());
				}
				
				componentesPorPagina.get(contador).add(item);
								
				if(!alturaMaximaPorPagina.containsKey(contador)){
					alturaMaximaPorPagina.put(contador, 0);
					componenteMaisDistante = 0;
				}
				
				if((topo + altura) > componenteMaisDistante){
					componenteMaisDistante = topo + altura;
				}
				
				alturaMaximaPorPagina.put(contador, componenteMaisDistante); 
			}
			
			for (Integer pag : componentesPorPagina.keySet()) {
				List<String> valores = componentesPorPagina.get(pag);
				for (String item : valores) {
					Componente c = (Componente) Class.forName(StringUtil.getValor(item, TIPO)).newInstance();
					c.setAtributos(StringUtil.getValor(item, "atributos"));
					Component comp = c.getComponenteDigitacao(edicao);
					
					if(comp instanceof TextoEstatico
							&& (((TextoEstatico) comp).getDono() instanceof Historico
									|| ((TextoEstatico) comp).getDono() instanceof HistoricoDigitacao)
									&& !Funcoes.textoVazio(versaoXML) && (versaoXML.equalsIgnoreCase("1.0") || versaoXML.equalsIgnoreCase("2.0"))) {
						((TextoEstatico) comp).setHorizontalAlignment(TextoEstatico.LEFT);
					}
					
					if(pag > 1) {
						comp.setBounds(comp.getX(), comp.getY() + calculaAlturaPaginaAnterior(alturaMaximaPorPagina, pag), comp.getWidth(), comp.getHeight());
					}
					
					componentes.put(comp.getName().toLowerCase(), (Dimensionavel) comp);

					if (comp instanceof ComponenteValor) {
						ComponenteValor compVlr = (ComponenteValor) comp;
						tabela.setSimbolo(compVlr.getNome(), compVlr);
					}

					if (comp instanceof ComponenteDigitacao) {
						comp.addFocusListener(ouvinteFoco);

						if (comp instanceof CampoDigitacao) {
							tabela.setCampoDigitacao((CampoDigitacao) comp);
						}
						if (comp instanceof RtfDigitacao) {
							RtfDigitacao rtfDigi = (RtfDigitacao) comp;
							rtfDigi.setTabelaSimbolos(tabela);
						}

						if (comp instanceof ExpressaoDigitacao) {
							ExpressaoDigitacao exp = (ExpressaoDigitacao) comp;
							exps.add(exp);
							exp.setTabelaSimbolos(tabela);
						} else if (comp instanceof TextoDigitacao) {
							if (!Funcoes.textoVazio(((TextoDigitacao) comp).getExpressao())) {
								TextoDigitacao t = (TextoDigitacao) comp;
								textos.add(t);
								t.setTabelaSimbolos(tabela);
							}
							
							// With a screen present, growth is handled live: when a resizable text
							// grows, every component whose top is below its top moves down by the
							// growth, and the moved ones are passed to digitacao.redimensionar.
							// Example: growth 25 moves each lower component 25 px down.
							if(((TextoDigitacao) comp).getRedimensionar()) {
								((TextoDigitacao) comp).addCampoRedimensionadoListener(new CampoRedimensionadoListener() {

									@Override
									public void componenteRedimensionado(ComponenteResultado e, Dimension dimensaoAnterior, Dimension novaDimensao) {

										Rectangle posicaoAtual = e.getDimensoes();
										int diferencaAltura = novaDimensao.height - dimensaoAnterior.height;
										boolean alterouPosicao = false;
										ArrayList<Component> tmp = new ArrayList<>();
										if(diferencaAltura > 0){
											for(Dimensionavel dim : componentes.values()){
												if(dim.getDimensoes().getY() > posicaoAtual.y){
													Rectangle rec = dim.getDimensoes();
													rec.y = rec.y + diferencaAltura;
													dim.setDimensoes(rec);
													if (dim instanceof Component) {
														tmp.add((Component) dim);
													}
												}
											}
											if(tmp.size()>0){
												digitacao.redimensionar(tmp, true);
											}
										}
									}
								});
							}
						} else if (comp instanceof ReguaReferencialDigitacao) {
							ReguaReferencialDigitacao rd = (ReguaReferencialDigitacao) comp;
							reguas.add(rd);
							rd.setTabelaSimbolos(tabela);
						} else if (comp instanceof HistoricoDigitacao) {
							HistoricoDigitacao his = (HistoricoDigitacao) comp;
							his.setPermissaoAlterar(modificarHistorico);
							his.setHistoricos(historicos,
									historicosPorMnemonico);
						} else if (comp instanceof DadosDigitacao) {
							DadosDigitacao dig = (DadosDigitacao) comp;
							dig.setValor(dadosBanco.get(dig.getCampoBanco()
									.toLowerCase()));
						} else if (comp instanceof ExternoDigitacao) {
							ExternoDigitacao ext = (ExternoDigitacao) comp;
							ext.setValor(dadosExternos.get(ext
									.getCampoExterno().toLowerCase()));
						} else if (comp instanceof ImagemDigitacao) {
							ImagemDigitacao img = (ImagemDigitacao) comp;
							img.setTabelaSimbolos(tabela);
							imagens.add(img);
							// Here the interface field takes priority over the database column,
							// the reverse of the constructor; the "@" import syntax is not
							// handled.
							if (comp instanceof ComponenteInterfaceamento) {
								ComponenteInterfaceamento inter = (ComponenteInterfaceamento) comp;
								Object valor = dadosBanco.get(inter
										.getCampoInterfaceamento().toLowerCase());
								if (valor != null
										&& valor.toString().trim().length() > 0) {
									img.setImagem(valor.toString());
								}
							} else if (img.getCampoDoBanco().trim().length() > 0) {
								Object valorBanco = dadosBanco.get(img
										.getCampoDoBanco().toLowerCase());
								if (valorBanco != null) {
									img.setImagem(valorBanco.toString());
								}
							}
						} else if (comp instanceof ResultadoAnteriorDigitacao) {
							ResultadoAnteriorDigitacao ra = (ResultadoAnteriorDigitacao) comp;
							List<ResultadoAnteriorDigitacao> list = mapResAnt
									.get(ra.getOrdem());
							if (list == null) {
								mapResAnt.put(ra.getOrdem(),
										list = new ArrayList<ResultadoAnteriorDigitacao>());
							}
							list.add(ra);
						} else if (comp instanceof GraficoResultadoAnteriorDigitacao) {
							GraficoResultadoAnteriorDigitacao grafico = (GraficoResultadoAnteriorDigitacao) comp;
							HashMap clone = null;
							if (resAnterior != null) {
								clone = (HashMap) ((HashMap) resAnterior)
										.clone();
							}
							String valorAtual = null;
							if (!Funcoes.textoVazio(resultadoAtual)) {
								String tagResultado = null;
								if (grafico.getDono() instanceof ComponenteEditor) {
									tagResultado = ((ComponenteEditor) grafico
											.getDono()).getTagResultado();
								}
								if (!Funcoes.textoVazio(tagResultado)) {
									valorAtual = StringUtil
											.getValorAtributoTagCampo("tagResultado"
													.toLowerCase(), tagResultado
													.toLowerCase(), resultadoAtual);
								}

								if (Funcoes.textoVazio(valorAtual)) {
									valorAtual = StringUtil.getValor(
											resultadoAtual, ((Grafico) grafico
													.getDono()).getOrigem()
													.toLowerCase());
								}
							}
							grafico.setTabelaSimbolos(tabela);
							grafico.setResultadosAnteriores(clone,
									ordemAnteriores == ANTERIOR_ORDEM_CRESCENTE, valorAtual);
							graficosResultadoAnterior.add(grafico);
						} else if (comp instanceof GraficoConfiguravelDigitacao) {
							GraficoConfiguravelDigitacao grafico = (GraficoConfiguravelDigitacao) comp;
							graficos.add(grafico);
							grafico.setTabelaSimbolos(tabela);
						} else if (comp instanceof GraficoReferenciaDigitacao) {
							GraficoReferenciaDigitacao grafico = (GraficoReferenciaDigitacao) comp;
							graficosReferencia.add(grafico);
							grafico.setTabelaSimbolos(tabela);
						} else if (comp instanceof GraficoQuadranteDigitacao) {
							GraficoQuadranteDigitacao grafico = (GraficoQuadranteDigitacao) comp;
							graficosQuadrante.add(grafico);
							grafico.setTabelaSimbolos(tabela);
						}

						if (comp instanceof ComponenteResultado) {
							ComponenteResultado compRes = (ComponenteResultado) comp;
							compResultado.put(compRes.getNome().toLowerCase(),
									compRes);
							compRes.addMensagemListener(ouvinteMensagem);
							compRes.setComponentesFoco(componentesFoco);
							if (compRes instanceof CampoDigitacao) {
								((CampoDigitacao) compRes)
										.carregarValorPadrao();
							} else if (compRes instanceof HistoricoDigitacao
									&& Funcoes
											.textoVazio(((HistoricoDigitacao) compRes)
													.getText())) {
								((HistoricoDigitacao) compRes)
										.carregarValorPadrao();
							}
							if (compRes.digitavel()) {
								ScreenUtil.inserirOrdenadoXY(
										(Component) compRes, compDigitavel);
							}

							if (comp instanceof ComponenteInterfaceamento
									&& ((ComponenteInterfaceamento) comp)
											.getCampoInterfaceamento().trim()
											.length() > 0) {
								ComponenteInterfaceamento inter = (ComponenteInterfaceamento) comp;
								Object valor = dadosBanco.get(inter
										.getCampoInterfaceamento().toLowerCase()
										+ "_"
										+ comp.getName().toLowerCase());
								if (valor == null) {
									valor = dadosBanco.get(inter
											.getCampoInterfaceamento()
											.toLowerCase());
								}

								if (valor != null
										&& valor.toString().trim().length() > 0) {
									if (valor.toString().equals(CampoListaDigitacao.VAZIO)) {
										compRes.setValor("");
									} else {
										compRes.setValor(valor);
									}
								}
							}

							// Only the plain import lookup is done here, key alone and then with
							// the name suffix; versioned "~" import fields are not resolved.
							if (compRes.isRelacionavelComCampoDeImportacao()
									&& compRes.getCampoDeImportacao().trim()
											.length() > 0) {
								Object valor = dadosBanco.get(compRes
										.getCampoDeImportacao().toLowerCase());

								if (valor == null) {
									valor = dadosBanco.get(compRes
											.getCampoDeImportacao()
											.toLowerCase()
											+ "_"
											+ comp.getName().toLowerCase());
								}

								if (valor != null
										&& valor.toString().trim().length() > 0) {
									compRes.setValor(valor);
								}
							}
						}
					}
				}
			}

			ligarCampoExpressao(exps, compResultado);
			ligarCampoTexto(textos, compResultado);
			ligarCampoReguaReferencial(reguas, compResultado);
			ligarCampoGrafico(graficos, compResultado);
			ligarCampoGraficoReferencia(graficosReferencia, compResultado);
			ligarCampoGraficoQuadrante(graficosQuadrante, compResultado);
			ligarCampoGraficoResultadoAnterior(graficosResultadoAnterior,
					compResultado);
			ligarCampoImagem(imagens, compResultado);
			carregarResultadoAnterior(mapResAnt, resAnterior,
					ordemAnteriores,
					removerTagsHTMLResultadoAnterior);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(digitacao, e.getMessage(), e
					.getStackTrace(), "Resultado: 252");
		}
	}
}
