/*
 * Swing panel that serves as the editable page of a layout designer. It stores the page size,
 * margins and area heights as integers, and it derives the rectangles of the body, header,
 * summary, exam footer and footer areas from them through retanguloArea. It draws the page, a
 * grid, the area outlines, guide lines, signature and reference placeholders, links between
 * components and a message banner. Components are kept per page number in itens, and
 * itensPaginaAtual aliases the list of the page being shown. PanelControlePagina calls back
 * through AcaoPaginasListener to swap that list and the Swing children. getAtributos writes the
 * layout as nested tags through StringUtil, and setAtributos rebuilds it from them.
 */
package evtevex.laboratorio.configurador.pagina;

import evtevex.laboratorio.configurador.Constantes;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteEditor;
import evtevex.laboratorio.configurador.componente.Historico;
import evtevex.laboratorio.configurador.propriedade.Gerenciador;
import evtevex.laboratorio.configurador.selecao.PreSelecao;
import evtevex.laboratorio.configurador.selecao.Selecao;
import evtevex.laboratorio.digitacao.componente.HistoricoDigitacao;
import evtevex.laboratorio.impressao.CampoAssinaturaLaudo;
import evtevex.laboratorio.util.parsers.CamposDesmembramento;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.CarregaCamposImportacaoResultado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.indlab.resultado.CamposRelacionamentoIndlabUtil;
import evtevex.laboratorio.util.parsers.mercolabws.resultado.CamposRelacionamentoMercolabUtil;
import evtevex.laboratorio.util.parsers.pardini.resultado.CamposRelacionamentoHPardiniUtil;
import evtevex.laboratorio.util.parsers.shift.CamposRelacionamentoShiftUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Objeto principal do configurador
 * 
 */

public class Pagina extends JPanel implements Dimensao, Margem, AcaoPaginasListener
{
  
  /**
   * Property table manager built in adicionarSelecao on top of the selection object, so it only
   * exists after construction has finished.
   */
  public Gerenciador getGerenciador() {
		return gerenciador;
	}

static final ImageIcon ICON_ERROR = ImagemUtils.carregaImagemEvtevex("dialog_error.gif");
  
  static final ImageIcon ICON_INFO = ImagemUtils.carregaImagemEvtevex("dialog_info.gif");

  /**
   * Height of the message banner drawn over the top of the page: the info icon's height plus 10,
   * or 40 when that icon could not be loaded.
   */
  static final int TAMANHO_MENSAGEM_CONFIGURADOR = ICON_INFO != null ? ICON_INFO.getIconHeight() + 10 : 40;
  
  /**
   * The banner starts this far above the page's top edge, both when it is drawn and when mouse
   * hits are tested against it.
   */
  static final int DIFERENCA_MARGEM_MENSAGEM_CONFIGURADOR = 5;
  
  /**
   * Codes 0 to 5 serve two roles: CORPO, CABECALHO_RODAPE and CABECALHO are values of
   * tipoConfiguracao, while CORPO, CABECALHO, RODAPE, SUMARIO and RODAPE_EXAME are the local codes
   * passed to retanguloArea and stored on components.
   */
  public static final int CORPO = 0;

  public static final int CABECALHO_RODAPE = 1;

  public static final int CABECALHO = 2;
  
  public static final int RODAPE = 3;
  
  public static final int SUMARIO = 4;
  
  public static final int RODAPE_EXAME = 5;

  /**
   * Snap distance used by grudarRetangulo: a rectangle corner within 4 units of a guide line is
   * moved onto it.
   */
  public static final int PROXIMIDADE_LINHA = 4;

  /**
   * Gap kept between stacked areas, such as summary above footer, and the smallest width or height
   * that retanguloRedimensionado allows.
   */
  public static final int DISTANCIA_MINIMA = 10;

  /**
   * COR_1 and COR_2 alternate on grid lines. COR_1 also fills the signature and reference
   * placeholders.
   */
  private static final Color COR_1 = new Color(233, 233, 233);

  private static final Color COR_2 = new Color(246, 246, 246);

  private static final Color COR_BORDA_ASSINATURA = new Color(200, 200, 200);

  /**
   * Offset of the page from the panel edge on every side. Every page rectangle starts at (MARGEM,
   * MARGEM), and setTamanho adds it twice to the preferred size.
   */
  private static final int MARGEM = 15;

  private static final Font FONTE = new Font("Arial", Font.PLAIN, 12);
  
  private Font fontePadrao = FONTE;

  /**
   * The four margins are in the same units as tamanho. They are written only by repintarMargem,
   * and their positions 0 to 3 mean left, right, top and bottom.
   */
  private int margemEsquerda;

  private int margemDireita;

  private int margemInferior;

  private int margemSuperior;

  /**
   * Selects which areas exist. CORPO has one body area, CABECALHO_RODAPE has header, summary, exam
   * footer and footer, and CABECALHO has only a header.
   */
  private int tipoConfiguracao;

  private int alturaCabecalho;

  private int alturaRodape;

  private int alturaSumario;
  
  private int alturaRodapeExame;

  /**
   * Stored in page units. The float overloads convert with a factor of 28, the same factor the
   * other centimetre methods use.
   */
  private int distanciaExames;
  
  private boolean exibirSumario;
  
  private boolean exibirRodapeExame = false;

  /**
   * Summary and footer signature settings. A tipo of 0 with a given altura forces a minimum height
   * on that area, as setAssinaturaSumario and getAlturaOcupada show.
   */
  private ParametrosAssinatura assSumario;
  
  private ParametrosAssinatura assRodape;
  
  private String parametroAreaLivre;
  
  private String parametrosLinhaCorpo;
  
  private String separadorExames = ",";

  private String separadorCOA = ",";

  private String separadorSOA = ",";
  
  private int alinhamentoReferenciaSumario = SwingConstants.LEFT;

  private Font fonteReferenciaSumario = null;

  private int alturaReferenciaSumario = 0;

  private int posicaoReferenciaSumario = 0;
  
  private boolean identificadorReferencia = false;

  private int posicaoXIdentificadorReferencia = 0;
  
  private int posicaoYIdentificadorReferencia = 0;
  
  private Font fonteIdentificadorReferencia = null;
  
  private String[] listaVariaveis;

  /**
   * Null until setTamanho runs. retanguloArea and getAltura handle null, but getDimensoes,
   * retanguloPagina, the paint methods and getAtributos read it directly, so a size must be set
   * before those are used.
   */
  private Dimension tamanho;

  private ArrayList<LinhaGuia> linhasGuias;

  /**
   * Page number to that page's component list. Pages start at 1, the constructor creates page 1,
   * and the page handlers keep the keys contiguous.
   */
  private Map<Integer, List<Componente>> itens;
  
  /**
   * Alias of one list inside itens, so changes through it update the map. List index i corresponds
   * to Swing child index i + 2, because the pre-selection and selection panels are children 0 and
   * 1. Index 0 is the topmost component.
   */
  private List<Componente> itensPaginaAtual;

  /**
   * Saved getTopo and getEsquerda values, recorded by the travar methods before a geometry change
   * and written back by atualizarItensTravados afterwards. Entries stay until the next
   * destravarItens call.
   */
  private Map<Componente, Integer> itensTravadosTopo;
  
  private Map<Componente, Integer> itensTravadosEsquerda;

  private Regua reguaHoriz;

  private Regua reguaVerti;

  private PreSelecao preSelecao;

  private Selecao selecao;

  private Gerenciador gerenciador;

  /** Indica que o usuario esta criando um novo componente */
  private Class novoComponente;
  
  private String[] camposBanco = {};

  private CampoAssinaturaLaudo[] camposAssinatura = null;
  
  private String camposExternos[] = {};
  
  /**
   * Stored and returned as given. This class only passes the map through and never reads its
   * contents.
   */
  private Map<String, Map<String, String>> historicos = new HashMap<String, Map<String, String>>();
  
  private boolean exibirLinhasGuias = true;

  private boolean exibirLigacoes = false;
  
  private InterfaceRelacionamento interRel;
  
  private Protocolo protocolo;
  
  public Map<String, CamposImportacao> mapsCampoImportacao;
  
  private CamposImportacao camposImportacao;
  
  /**
   * Receives one entry per non-null result of the split-exam branch of
   * carregarCamposImportacaoLabExternoAutomaticamente. Entries are appended on each call.
   */
  private ArrayList<CamposImportacao> camposImportacaoDesm = new ArrayList<CamposImportacao>();
  
  /**Armazena as últimas alterações realizadas na página**/
  private ArrayList<String> voltaAlteracoes = new ArrayList<String>();
  
  /**Listas que armazena as mensagens do usuário**/
  private ArrayList<MensagensConfigurador> mensagens = new ArrayList<MensagensConfigurador>();

  
 /**
  * Stored and returned as given.
  */
 private ArrayList<Componente> resultadosAnteriores = new ArrayList<Componente>();
  
  /**
   * Seven colours used in turn by desenharLigacoes. The index moves on once per linking component
   * and wraps back to the first colour after the last.
   */
  private Color[] coresLigacao = {Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN,  Color.GRAY, Color.MAGENTA, Color.ORANGE};
  
  
	/**
	 * Page navigation control. It shares the itens map through setPaginas and reports page changes
	 * back to this panel as its listener.
	 */
	private PanelControlePagina controlePaginas = new PanelControlePagina();
	
	
  private String tags = null;
  
  /**
   * Maps a tag to the editor component that uses it. Empty tags and null editors are never stored.
   */
  private HashMap<String, ComponenteEditor> listaTagsEmUso = new HashMap<String, ComponenteEditor>();
  
  private String parametros = null;
  
  private String conferenciaAutomaticaResultado = null;
  
  private String mascaraPdf = "";
  
  private String qualidadeImagensLaudo;

	private boolean resultadoCampo;

  /**
   * Cria uma nova pagina
   */
  public Pagina()
  {
    // Order matters here. itens must hold page 1 before the control receives the map. The rulers
    // need this panel. adicionarSelecao must run before any component is added so that the
    // selection panels take child indices 0 and 1.
    super();

    margemEsquerda = 0;
    
    margemDireita = 0;
    
    margemInferior = 0;
    
    margemSuperior = 0;
    
    tipoConfiguracao = CORPO;
    
    alturaCabecalho = 0;
    
    alturaRodape = 0;
    
    alturaSumario = 0;
    
    alturaRodapeExame = 20;
    
    distanciaExames = 0;
    
    exibirSumario = true;
    
    exibirRodapeExame = false;
    
    assSumario = ParametrosAssinatura.novaInstanciaLimpa();
    
    assRodape = ParametrosAssinatura.novaInstanciaLimpa();
    
    linhasGuias = new ArrayList<LinhaGuia>();
    
    itens = new HashMap<Integer, List<Componente>>();
    
    itens.put(1, new ArrayList<Componente>());
    
    // Page 1 is the one shown after construction, so later adds go to itens.get(1).
    itensPaginaAtual = itens.get(1);
    
		itensTravadosTopo = new HashMap<Componente, Integer>();
	
		itensTravadosEsquerda = new HashMap<Componente,Integer>();
	
		controlePaginas.setPaginas(itens);
        
		tamanho = null;
    
    reguaHoriz = new Regua(Regua.HORIZONTAL, this);
    
    reguaVerti = new Regua(Regua.VERTICAL, this);
    
    novoComponente = null;
    
    adicionarSelecao();
    
    controlePaginas.addAcaoPaginasListener(this);
  }

  /**
   * Adds the pre-selection and selection panels as the first two children. The selection also
   * listens to mouse clicks and drags on the page, and the property manager is built on it.
   */
  private void adicionarSelecao()
  {
    /** ADD * */
    
    add(preSelecao = new PreSelecao(), null);
    
    add(selecao = new Selecao(this, preSelecao), null);

    gerenciador = new Gerenciador(selecao);
    
    
    /** LISTENERS * */
    
    this.addMouseListener(selecao);
    
    this.addMouseMotionListener(selecao);
  }
  
  public String[] getListaVariaveis() {
	// Callers get null for both a null array and an empty array, never an empty array.
	if(listaVariaveis != null && listaVariaveis.length>0) {
		return listaVariaveis;
	}
	return null;
}

public void setListaVariaveis(String[] listaVariaveis) {
	this.listaVariaveis = listaVariaveis;
}

public boolean isResultadoCampo() {
	return resultadoCampo;
}

public void setResultadoCampo(boolean resultadoCampo) {
	this.resultadoCampo = resultadoCampo;
}

public Regua getReguaVertical() {
    return reguaVerti;
  }

  public Regua getReguaHorizontal() {
    return reguaHoriz;
  }

  /**
   * Indica que o usuario quer colocar um novo componente na pagina
   * 
   * @param componente
   *          Classe do componente que o usuário quer adicionar na pagina.
   */
  public void setNovoComponente(Class componente)
  {
    // While this is non-null, preSelecionar and selecionar do nothing with the dragged area and
    // criarNovoComponente builds an instance of this class.
    novoComponente = componente;
  }

  public boolean criandoComponente()
  {
    return novoComponente != null;
  }

  /**
   * Appends the component as the bottom-most child and adds it to the list of the page shown. Null
   * is ignored.
   */
  public void addComponente(Componente comp)
  {
    if (comp != null) {
      add((Component) comp);
      itensPaginaAtual.add(comp);
    }
  }

  /**
   * Used as an undo stack of XML snapshots. Null is not pushed.
   */
  public void adicionaAlteracao(String xml) {
  	if(xml!=null) {
  		voltaAlteracoes.add(xml);
  	}
  }

  /**
   * Pops the most recent snapshot. An empty stack yields the empty string, not null.
   */
  public String pegaUltimaAlteracaoRealizada() {
  	  	
  	String ultima = "";
  	
  	if(voltaAlteracoes.size()>0) {
  		ultima = voltaAlteracoes.get(voltaAlteracoes.size()-1);
  		voltaAlteracoes.remove((voltaAlteracoes.size()-1));
  	}
  	
  	return ultima;
  }
  
  /**
   * Retorna um ArrayList com todos os componentes adicionados
   * @return Lista com componentes em uso nas páginas
   */
  public List<Componente> getComponentes()
  {
  	// Flattens every page's list into a new list. Pages come in HashMap iteration order, and list
  	// order is kept within each page.
  	List<Componente> retorno = new ArrayList<Componente>();
  	itens.forEach((k,v) -> retorno.addAll(v));
  	return retorno;
  }
  
  /**
   * Retorna um array com todos os componentes adicionados
   * @return Array com componentes em uso nas páginas
   */
  public Componente[] getComponentesParaArray()
  {
  	List<Componente> retorno = new ArrayList<Componente>();
  	itens.forEach((k,v) -> retorno.addAll(v));
    return retorno.toArray(new Componente[retorno.size()]);
  }
  
  /**
   * Retorna a lista de componentes de uma página especificada
   * @param pagina Número da página solicitada
   * @return Lista de componentes contida na página
   */
  public List<Componente> getComponentesPagina(int pagina) {
  	// Returns null when the number is greater than the page count. For example, with 3 pages,
  	// asking for page 4 gives null and page 3 gives its list.
  	return itens.size() >= pagina ? itens.get(pagina) : null;
  }

  public void setTipoConfiguracao(String tipo)
  {
    // Text that does not parse as an integer is ignored and the current type is kept.
    if (StringUtil.validaInteiro(tipo)) {
      setTipoConfiguracao(Integer.parseInt(tipo));
    }
  }

  public void setTipoConfiguracao(int tipo)
  {
    tipoConfiguracao = tipo;
  }

  public boolean getExibirLinhasGuias()
  {
    return exibirLinhasGuias;
  }

  /**
   * Guide lines are still kept when this is false. Only paintComponent and the rulers stop showing
   * them.
   */
  public void setExibirLinhasGuias(boolean mostrar)
  {
    exibirLinhasGuias = mostrar;
    
    reguaHoriz.setExibirLinhasGuias(mostrar);
    
    reguaVerti.setExibirLinhasGuias(mostrar);
  }

  /**
   * Only paintComponent reads the flag, so the repaint is what makes the change visible.
   */
  public void setExibirLigacoes(boolean mostrar)
  {
    exibirLigacoes = mostrar;
    
    revalidate();
    
    repaint();
  }
  
  public int getTipoConfiguracao()
  {
    return tipoConfiguracao;
  }

  public Rectangle getDimensoes()
  {
    // The rectangle is shifted by MARGEM because the page is drawn inset in the panel. It returns
    // the same rectangle as retanguloPagina.
    return new Rectangle(MARGEM, MARGEM, tamanho.width, tamanho.height);
  }

  public int getDistanciaEntreExames()
  {
    return distanciaExames;
  }

  public float getDistanciaEntreExamesCentimetros()
  {
    // Converts stored units to centimetres with a factor of 28. For example, 56 gives 2.0.
    return distanciaExames / 28f;
  }

  public void setDistanciaEntreExames(int distancia)
  {
    distanciaExames = distancia;
  }

  public void setDistanciaEntreExames(float distancia)
  {
    // Truncates rather than rounds. For example, 1.5 cm gives (int) 42.0 = 42, and 1.52 gives 42
    // as well.
    distanciaExames = (int) (28f * distancia);
  }
  
  public void setDistanciaEntreExames(String distancia)
  {
    // Non-numeric text leaves the distance unchanged.
    if (StringUtil.validaDouble(distancia)) {
      setDistanciaEntreExames(Float.parseFloat(distancia));
    }
  }
  
  public void setTamanho(String largura, String altura)
  {
    if (StringUtil.validaInteiro(largura) && StringUtil.validaInteiro(altura)) {
      setTamanho(Integer.parseInt(largura), Integer.parseInt(altura));
    }
  }

  /**
   * Before resizing, every component's left value is recorded, and so is the top value of
   * components in the footer, and in the summary and exam footer when those are shown. Those areas
   * are measured from the page bottom. Because the areas are computed with the old size, they must
   * be read before tamanho changes. atualizarItensTravados then writes the saved values back once
   * the rulers and preferred size follow the new size.
   */
  public void setTamanho(int largura, int altura)
  {
    destravarItens();
    
    travarItensEsquerda();

    /*Trava os itens que estão do lado de rodapé*/
    travarItensTopo(RODAPE);
	if(exibirSumario)
		travarItensTopo(SUMARIO);
	if(exibirRodapeExame)
		travarItensTopo(RODAPE_EXAME);
    
    tamanho = new Dimension(largura, altura);
    
    reguaHoriz.setComprimento(largura);
    
    reguaVerti.setComprimento(altura);
    
    setPreferredSize(new Dimension(largura + MARGEM * 2, altura + MARGEM * 2));
    
    /*Reposiciona os itens que estavam travados agora com as novas posições*/
    atualizarItensTravados();
  }

  public void setTamanho(double largura, double altura)
  {
    // Centimetres to units, truncated. For example, 21.0 x 29.7 gives 588 x 831, since 29.7 * 28 =
    // 831.6.
    setTamanho((int) (28 * largura), (int) (28 * altura));
  }

  /**
   * @param tam Tamanho da página em centímetros
   */
  public void setTamanho(double[] tam)
  {
    // Arrays that are null or not exactly two long are ignored. Index 0 is the width and index 1
    // is the height, matching getTamanho.
    if (tam != null && tam.length == 2) {
      setTamanho(tam[0], tam[1]);
    }
  }
  
  /**
   * Verifica se o sumário está habilitado
   * @return true se estiver ativo
   */
  public boolean exibeSumario()
  {
    return exibirSumario;
  }
  
  /**
   * Verifica se rodapé dos exames está habilitado
   * @return true se estiver ativo
   */
  public boolean isExibirRodapeExame()
  {
    return exibirRodapeExame;
  }
  

  /**
   * Valida se o sumário sempre vai ter altura suficiente para referências
   * @return true se estiver ativo
   */
  public boolean validaAlturaSumarioReferencia()
  {
    // Checks that the reference block, placed posicaoReferenciaSumario below the summary top, ends
    // inside the summary. For example, with a summary at y=600 and height 80, posicao 30 and
    // altura 40 end at 670, which is within 680, so the result is true.
    Rectangle rec =  this.retanguloArea(Pagina.SUMARIO);

    int y = rec.y + this.getPosicaoReferenciaSumario();
    
    return (y + this.getAlturaReferenciaSumario()) <= (rec.y + rec.height);
  }
  
  public void setAlturaCabecalho(String altura)
  {
    if (StringUtil.validaInteiro(altura)) {
      setAlturaCabecalho(Integer.parseInt(altura));
    }
  }
  
  /**
   * The height is clamped to at least 10, then to at most the height left after the margins, the
   * summary plus gap, the footer and one gap. For example, with height 800, margins 30 and 30,
   * summary 100, footer 60 and a request of 700: espaco = 800-30-30-110-60-10 = 560, so 560 is
   * stored. The repaint covers the union of the old and new header rectangles.
   */
  public void setAlturaCabecalho(int altura)
  {
    int tmp = altura < 10 ? 10 : altura;
    
    if (tamanho != null) {
      int sumario = exibirSumario ? alturaSumario + DISTANCIA_MINIMA : 0;
      
      int espaco = tamanho.height - margemSuperior - margemInferior - sumario - alturaRodape - DISTANCIA_MINIMA;

      tmp = tmp > espaco ? espaco : tmp;
      
      Rectangle rec = retanguloArea(CABECALHO);
      
      rec.add(new Rectangle(rec.x, rec.y, rec.width, tmp));
      
      repaint(rec.x, rec.y, rec.width + 1, rec.height + 1);
    }
    
    alturaCabecalho = tmp;
  }

  public void setAlturaCabecalho(double altura)
  {
    setAlturaCabecalho((int) (28 * altura));
  }
  
  public int getAlturaCabecalho()
  {
    // Returns -1 for a body-only page, even though a stored value exists.
    if (tipoConfiguracao != CABECALHO_RODAPE && tipoConfiguracao != CABECALHO) {
      return -1;
    }
    
    return alturaCabecalho;
  }
  
  public void setAlturaRodape(String altura)
  {
    if (StringUtil.validaInteiro(altura)) {
      setAlturaRodape(Integer.parseInt(altura));
    }
  }

  /**
   * Same clamping as the header, with the header height taking the footer's place in the space
   * budget. Components in the footer, and in the summary and exam footer when shown, are locked
   * while the footer is still at its old size. Listeners of the selection are told after
   * alturaRodape changes and before the locked positions are written back.
   */
  public void setAlturaRodape(int altura)
  {
    int tmp = altura < 10 ? 10 : altura;

    if (tamanho != null) {
      int sumario = exibirSumario ? alturaSumario + DISTANCIA_MINIMA : 0;
      
      int espaco = tamanho.height - margemSuperior - margemInferior - alturaCabecalho - sumario - DISTANCIA_MINIMA;

      tmp = tmp > espaco ? espaco : tmp;
      
      Rectangle rec = retanguloArea(SUMARIO);
      
      rec.add(retanguloArea(RODAPE));
      
      rec.add(new Rectangle(rec.x, rec.y - tmp - rec.height, rec.width, tmp));
      
      repaint(rec.x, rec.y, rec.width + 1, rec.height + 1);
    }
    
    destravarItens();
    
    /*Trava os itens que estão do lado de rodapé*/
    travarItensTopo(RODAPE);
	if(exibirSumario)
		travarItensTopo(SUMARIO);
	if(exibirRodapeExame)
		travarItensTopo(RODAPE_EXAME);

    alturaRodape = tmp;
    
    selecao.fireDadosAlterados();
    
    atualizarItensTravados();
  }

  public void setAlturaRodape(double altura)
  {
    setAlturaRodape((int) (28 * altura));
  }

  public int getAlturaRodape()
  {
    // Only a header and footer page reports the footer height. Other types get -1.
    if (tipoConfiguracao == CABECALHO_RODAPE) {
      return alturaRodape;
    }
    
    return -1;
  }
  
  public void setAlturaSumario(String altura)
  {
    if (StringUtil.validaInteiro(altura)) {
      setAlturaSumario(Integer.parseInt(altura));
    }
  }

  public void setAlturaRodapeExame(String altura)
  {
    if (StringUtil.validaInteiro(altura)) {
      setAlturaRodapeExame(Integer.parseInt(altura));
    }
  }
  
  /**
   * Does nothing while the summary is hidden, so callers must enable it first. The minimum height
   * is the reference height when a reference is shown, that height is above 10 and the request is
   * below it. Otherwise the minimum is 10. For example, a reference height of 50 with a request of
   * 30 gives 50, and a reference height of 8 with a request of 5 gives 10. The result is then
   * capped by the free space.
   */
  public void setAlturaSumario(int altura)
  {
    if (exibirSumario) {
	      int tmp = (assSumario.exibirReferencia() && getAlturaReferenciaSumario()>10) && altura<getAlturaReferenciaSumario() ? getAlturaReferenciaSumario() : altura < 10 ? 10 : altura;
	      
	      if (tamanho != null) {
	        int espaco = tamanho.height - margemSuperior - margemInferior - alturaCabecalho - alturaRodape
	            - DISTANCIA_MINIMA * 2;
	        
	        tmp = tmp > espaco ? espaco : tmp;
	        
	        Rectangle rec = retanguloArea(RODAPE);
	        
	        rec.add(new Rectangle(rec.x, rec.y - tmp - rec.height, rec.width, tmp));
	        
	        repaint(rec.x, rec.y, rec.width + 1, rec.height + 1);
	      }
	      
	      destravarItens();
	  
	      /*Trava os itens que estão no sumário*/
	      travarItensTopo(SUMARIO);
	      
	      alturaSumario = tmp;
	      
	      atualizarItensTravados();
	    }
  }
  
  /**
   * Ignored while the exam footer is hidden. The height is clamped to 10 or more, capped by the
   * space left after the margins, header, footer and two gaps, and only components inside the exam
   * footer are locked.
   */
  public void setAlturaRodapeExame(int altura)
  {
    if (exibirRodapeExame) {
      int tmp = altura < 10 ? 10 : altura;
	      
      if (tamanho != null) {
	        int espaco = tamanho.height - margemSuperior - margemInferior - alturaCabecalho - alturaRodape
	            - DISTANCIA_MINIMA * 2;
	        
	        tmp = tmp > espaco ? espaco : tmp;
	        
	        Rectangle rec = retanguloArea(RODAPE);
	        
	        int alturaSumarioTmp = 0;
	        if (exibirSumario){
	        	Rectangle recSumario = retanguloArea(SUMARIO);
	        	alturaSumarioTmp = recSumario.height;
	        }
	        // The repaint region is stretched upward from the footer past the summary's height,
	        // because the exam footer sits above the summary.
	        rec.add(new Rectangle(rec.x, rec.y - (tmp + alturaSumarioTmp) - rec.height, rec.width, tmp));
	        
	        repaint(rec.x, rec.y, rec.width + 1, rec.height + 1);
	      }
	      
	      destravarItens();
	  
	      /*Trava os itens que estão no rodapé do exame*/
	      travarItensTopo(RODAPE_EXAME);
	      
	      alturaRodapeExame = tmp;
	      
	      atualizarItensTravados();
	    }
  }

  public void setAlturaSumario(double altura)
  {
    setAlturaSumario((int) (28 * altura));
  }

  public int getAlturaSumario()
  {
    // Like the other area getters, this returns -1 unless the type is CABECALHO_RODAPE.
    if (tipoConfiguracao == CABECALHO_RODAPE) {
      return alturaSumario;
    }
    
    return -1;
  }
  
  public void setAlturaRodapeExame(double altura)
  {
	    setAlturaRodapeExame((int) (28 * altura));
  }
  
  public int getAlturaRodapeExame()
  {
    if (tipoConfiguracao == CABECALHO_RODAPE) {
      return alturaRodapeExame;
    }
    
    return -1;
  }
  
  public void setMargem(double margem, int pos)
  {
    // Centimetres to units with the factor 28, truncated.
    setMargem((int) (28 * margem), pos);
  }

  public void setMargem(String margem, int pos)
  {
    if (StringUtil.validaInteiro(margem)) {
      setMargem(Integer.parseInt(margem), pos);
    }
  }

  /**
   * Position 0 is left, 1 right, 2 top and 3 bottom, matching getMargem. A left change locks every
   * component's left value. A top change locks the header's components and a bottom change locks
   * the footer's and the summary's. A right change moves nothing. The new value is stored by
   * repintarMargem, so it takes effect only once a size has been set.
   */
  public void setMargem(int margem, int pos)
  {
    switch (pos) {
    case 0:
      destravarItens();
      
      travarItensEsquerda();
      
      reguaHoriz.setMargem(margem, 3);
      
      repintarMargem(margem, 0);
      
      atualizarItensTravados();
      
      break;
    
    case 1:
      reguaHoriz.setMargem(margem, 2);
      
      repintarMargem(margem, 1);
      
      break;
    
    case 2:
      destravarItens();
      
      /*Trava os itens que estão do lado de cabeçalho*/
      travarItensTopo(CABECALHO);
    
      reguaVerti.setMargem(margem, 2);

      repintarMargem(margem, 2);
      
      atualizarItensTravados();
      
      break;
    
    case 3:
      destravarItens();
      
      /*Trava os itens que estão do lado de rodapé*/
      travarItensTopo(RODAPE);
      
      // The exam footer is not locked here, unlike in setTamanho and setAlturaRodape.
      if(exibirSumario)
    	  travarItensTopo(SUMARIO);
      
      reguaVerti.setMargem(margem, 3);

      repintarMargem(margem, 3);
      
      atualizarItensTravados();
      
      break;
    }
  }

  public int getAltura()
  {
    return tamanho != null ? tamanho.height : 0;
  }

  public double getAlturaCentimetros()
  {
    return tamanho != null ? tamanho.height / 28d : 0;
  }

  public int getAlturaOcupada()
  {
    // For header page types, the header and footer heights plus one gap are counted whether or not
    // components fill them. The body type measures its components instead.
    if (tipoConfiguracao == CABECALHO_RODAPE || tipoConfiguracao == CABECALHO) {
      return alturaCabecalho + alturaRodape + DISTANCIA_MINIMA;
    }
    else {
      return getAlturaOcupada(CORPO);
    }
  }
  
  /**
   * Measures the lowest component bottom among components intersecting the area, relative to the
   * area top. A tipo-0 signature then raises the result to its own height. For example, an area at
   * y=700 with component bottoms 720 and 745 gives 45, and a signature of height 60 raises that to
   * 60.
   */
  public int getAlturaOcupada(int local)
  {
    Rectangle rec = retanguloArea(local);
    
    int altura = 0;

    if (rec != null) {
      Iterator itr = componentesNoRetangulo(rec).iterator();

      while (itr.hasNext()) {
        Rectangle tmp = ((Componente) itr.next()).getDimensoes();
        
        if ((tmp.y + tmp.height) > altura) {
          altura = tmp.y + tmp.height;
        }
      }
      
      altura = altura - rec.y;
    }
    
    ParametrosAssinatura ass = local == SUMARIO ? assSumario : (local == RODAPE ? assRodape : null);
    
    altura = (ass != null && ass.getTipo() == 0 && altura < ass.getAltura()) ? ass.getAltura() : altura;

    return altura;
  }

  /**
   * Only components on the page shown are measured. The result is the rightmost edge relative to
   * the left margin line, and 0 when the page has no components.
   */
  public int getLarguraOcupada()
  {
    int largura = 0;

    if (!itensPaginaAtual.isEmpty()) {
      Iterator itr = itensPaginaAtual.iterator();
      
      while (itr.hasNext()) {
        Rectangle rec = ((Componente) itr.next()).getDimensoes();
        
        if ((rec.x + rec.width) > largura) {
          largura = rec.x + rec.width;
        }
      }
      
      largura = largura - (MARGEM + margemEsquerda);
    }
    
    return largura;
  }

  /**
   * Rightmost component edge in the area, relative to the area's left side.
   */
  public int getLarguraOcupada(int local)
  {
    Rectangle rec = retanguloArea(local);
    
    int largura = 0;

    if (rec != null) {
      Iterator itr = componentesNoRetangulo(rec).iterator();

      while (itr.hasNext()) {
        Rectangle tmp = ((Componente) itr.next()).getDimensoes();

        if ((tmp.x + tmp.width) > largura) {
          largura = tmp.x + tmp.width;
        }
      }

      largura = largura - rec.x;
    }

    return largura;
  }

  public int getLargura()
  {
    return tamanho != null ? tamanho.width : 0;
  }

  public double getLarguraCentimetros()
  {
    return tamanho != null ? tamanho.width / 28d : 0;
  }

  /**
   * @return Array com duas posições, onde a primeira posição indica a largura e
   *         a segunda a altura.
   */
  public double[] getTamanho()
  {
    return new double[] { getLarguraCentimetros(),
        getAlturaCentimetros() };
  }

  /**
   * Codes 0 to 3 are left, right, top and bottom. Any other code gives 0.
   */
  public int getMargem(int pos)
  {
    switch (pos) {
    case 0:
      return margemEsquerda;
    
    case 1:
      return margemDireita;
    
    case 3:
      return margemInferior;
    
    case 2:
      return margemSuperior;
    }
    
    return 0;
  }

  /**
   * @return Array com quatro posições, onde cada posição representa o valor da margem
   *         a esquerda, direita, superior e inferior respectivamente.
   */
  public double[] getMargens()
  {
    // The order is left, right, top, bottom, which is the order setMargens expects, not the
    // numeric position order.
    return new double[] { margemEsquerda / 28d, margemDireita / 28d,  margemSuperior / 28d,  margemInferior / 28d };
  }

  /**
   * @param margens Array de doubles com quatro posições, onde cada posição representa o valor da margem
   *         a esquerda, direita, superior e inferior respectivamente.
   */
  public void setMargens(double[] margens)
  {
    setMargem(margens[0], 0);
    
    setMargem(margens[1], 1);
	
    setMargem(margens[2], 2);
	
    setMargem(margens[3], 3);
  }

  public double getMargemCentimetros(int pos)
  {
    switch (pos) {
    case 0:
      return margemEsquerda / 28d;
    
    case 1:
      return margemDireita / 28d;
    
    case 3:
      return margemInferior / 28d;
    
    case 2:
      return margemSuperior / 28d;
    }
    
    return 0;
  }

  public Rectangle retanguloPagina()
  {
    return new Rectangle(MARGEM, MARGEM, tamanho.width, tamanho.height);
  }

  /**
   * For CORPO, every local gets the area inside the margins. For CABECALHO, every local gets the
   * header. For CABECALHO_RODAPE, the areas stack upward from the bottom margin: footer, a gap,
   * the summary, a gap, then the exam footer. For example, with height 800, bottom margin 20,
   * footer 60, summary 100 and exam footer 20, the footer starts at 15+800-20-60=735, the summary
   * at 625 and the exam footer at 595. A hidden or unknown area, or a missing size, gives an empty
   * Rectangle, which contains and intersects nothing.
   */
  public Rectangle retanguloArea(int local)
  {

    if (tamanho != null) {
      if (tipoConfiguracao == CORPO) {
        return new Rectangle(MARGEM + margemEsquerda, MARGEM + margemSuperior,
          tamanho.width - margemDireita - margemEsquerda, tamanho.height - margemSuperior - margemInferior);
      }
      else if (tipoConfiguracao == CABECALHO_RODAPE) {

        switch (local) {
          case CABECALHO:
            return new Rectangle(MARGEM + margemEsquerda, MARGEM + margemSuperior,
              tamanho.width - margemDireita - margemEsquerda, alturaCabecalho);
    
          case RODAPE:
            return new Rectangle(MARGEM + margemEsquerda, MARGEM + tamanho.height - margemInferior - alturaRodape, tamanho.width - margemDireita
              - margemEsquerda, alturaRodape);
    
          case SUMARIO:
            if(exibirSumario)
            	return new Rectangle(MARGEM + margemEsquerda, MARGEM + tamanho.height - margemInferior - alturaRodape - alturaSumario
                - DISTANCIA_MINIMA, tamanho.width - margemDireita - margemEsquerda, alturaSumario);
            break;
            
          case RODAPE_EXAME:
                if(exibirRodapeExame)
                	return new Rectangle(MARGEM + margemEsquerda, MARGEM + tamanho.height - margemInferior - alturaRodape - (exibirSumario ? alturaSumario + DISTANCIA_MINIMA : 0) - alturaRodapeExame
                		- DISTANCIA_MINIMA, tamanho.width - margemDireita - margemEsquerda, alturaRodapeExame);
                break;
        }
      }
      else if (tipoConfiguracao == CABECALHO) {
        return new Rectangle(MARGEM + margemEsquerda, MARGEM + margemSuperior,
          tamanho.width - margemDireita - margemEsquerda, alturaCabecalho);
      }
    }
    
    return new Rectangle();
  }

  public ParametrosAssinatura getAssinaturaSumario()
  {
    return assSumario;
  }

  public void setAssinaturaSumario(ParametrosAssinatura param)
  {
    assSumario = param;
    
    // A tipo-0 signature taller than the summary grows the summary. A shorter one leaves the
    // height as it is.
    if (param != null && param.getTipo() == 0 && param.getAltura() > alturaSumario) {
      setAlturaSumario(param.getAltura());
    }
  }

  public ParametrosAssinatura getAssinaturaRodape()
  {
    return assRodape;
  }

  public void setAssinaturaRodape(ParametrosAssinatura param)
  {
    assRodape = param;
    
    // Same rule for the footer. Growing goes through setAlturaRodape, so the clamping and locking
    // there apply.
    if (param != null && param.getTipo() == 0 && param.getAltura() > alturaRodape) {
      setAlturaRodape(param.getAltura());
    }
  }

  public void setParametrosAreaLivre(String xml)
  {
    this.parametroAreaLivre = xml;
  }

  public void setParametrosLinhasCorpo(String xml)
  {
    this.parametrosLinhaCorpo = xml;
  }

  public void setSeparadorExames(String s)
  {
    this.separadorExames = s;
  }

  public void setSeparadorCOA(String s)
  {
    this.separadorCOA = s;
  }

  public void setSeparadorSOA(String s)
  {
    this.separadorSOA = s;
  }
  
  public void setQualidadeImagensLaudo(String qualidadeImagensLaudo) {
  	this.qualidadeImagensLaudo = qualidadeImagensLaudo;
  }

  public String getParametrosAreaLivre()
  {
    return this.parametroAreaLivre;
  }

  public String getParametrosLinhasCorpo()
  {
    return this.parametrosLinhaCorpo;
  }

  public String getSeparadorExames()
  {
    return this.separadorExames;
  }

  public String getSeparadorCOA()
  {
    return this.separadorCOA;
  }

  public String getSeparadorSOA()
  {
    return this.separadorSOA;
  }
  
  public String getQualidadeImagensLaudo() {
  	return qualidadeImagensLaudo;
  }

  public int getAlinhamentoReferenciaSumario()
  {
    return this.alinhamentoReferenciaSumario;
  }

  public Font getFonteReferenciaSumario()
  {
    return this.fonteReferenciaSumario;
  }
  
  public int getAlturaReferenciaSumario()
  {
    return this.alturaReferenciaSumario;
  }
  
  public int getPosicaoReferenciaSumario()
  {
    return this.posicaoReferenciaSumario;
  }
  
  public boolean getIdentificadorReferencia()
  {
    return this.identificadorReferencia;
  }
  
  public int getPosicaoXIdentificadorReferencia()
  {
    return this.posicaoXIdentificadorReferencia;
  }
  
  public int getPosicaoYIdentificadorReferencia()
  {
    return this.posicaoYIdentificadorReferencia;
  }
  
  public Font getFonteIdentificadorReferencia()
  {
    return this.fonteIdentificadorReferencia;
  }
  
  public void setIdentificadorReferencia(boolean b)
  {
    this.identificadorReferencia = b;
  }
  public void setPosicaoXIdentificadorReferencia(int posicao)
  {
    this.posicaoXIdentificadorReferencia = posicao;
  }
  
  public void setPosicaoYIdentificadorReferencia(int posicao)
  {
    this.posicaoYIdentificadorReferencia = posicao;
  }
  
  public void setFonteIdentificadorReferencia(Font fonte)
  {
    this.fonteIdentificadorReferencia = fonte;
  }

  public void setAlinhamentoReferenciaSumario(int alinha)
  {
    this.alinhamentoReferenciaSumario = alinha;
  }

  public void setFonteReferenciaSumario(Font f)
  {
    this.fonteReferenciaSumario = f;
  }

  public void setAlturaReferenciaSumario(int altura)
  {
      this.alturaReferenciaSumario = altura;
  }

  public void setPosicaoReferenciaSumario(int posicao)
  {
      this.posicaoReferenciaSumario = posicao;
  }
  
  public int localPonto(Point ponto)
  {
    // Areas are tested in this order: header, summary, footer, then exam footer. The first match
    // wins, and a point outside every area gives -1. A hidden exam footer has an empty rectangle,
    // so it never matches.
    if (tipoConfiguracao == CORPO && retanguloArea(CORPO).contains(ponto)) {
      return CORPO;
    }
    
    else if (tipoConfiguracao == CABECALHO_RODAPE) {
	      if (retanguloArea(CABECALHO).contains(ponto)) {
	        return CABECALHO;
	      }
	      
	      if(exibirSumario){
		        if (retanguloArea(SUMARIO).contains(ponto)) {
			          return SUMARIO;
			        }
	      }
	      
	      if (retanguloArea(RODAPE).contains(ponto)) {
	          return RODAPE;
	        }
	      
	      else if (retanguloArea(RODAPE_EXAME).contains(ponto)) {
	          return RODAPE_EXAME;
	        }
    }
    
    else if (tipoConfiguracao == CABECALHO && retanguloArea(CABECALHO).contains(ponto)) {
      return CABECALHO;
    }
    
    return -1;
  }

  public int localRetangulo(Rectangle retangulo)
  {
    // Only the rectangle's top-left corner is tested, through contemRec. A rectangle starting in
    // one area and reaching into another counts as the first. The exam footer is checked before
    // the footer here.
    if (tipoConfiguracao == CORPO && contemRec(CORPO, retangulo)) {
      return CORPO;
    }else if (tipoConfiguracao == CABECALHO_RODAPE) {
      if (contemRec(CABECALHO, retangulo)) {
        return CABECALHO;
      }
      
      if(exibirSumario){
	        if (contemRec(SUMARIO, retangulo)) {
		          return SUMARIO;
		        }
      }
      
      if(exibirRodapeExame){
	        if (contemRec(RODAPE_EXAME, retangulo)) {
		          return RODAPE_EXAME;
		        }
      }
      
      if (contemRec(RODAPE, retangulo)) {
          return RODAPE;
        }
    }
    else if (tipoConfiguracao == CABECALHO && contemRec(CABECALHO, retangulo)) {
      return CABECALHO;
    }

    return -1;
  }

  /**
   * Adiciona uma nova linha guia
   * 
   * @param linha
   *          LinhaGuia a ser adicionada
   */
  public void adicionarLinhaGuia(LinhaGuia linha)
  {
    if (linha != null) {
      if (linha.horizontal() && reguaVerti != null) {
        reguaVerti.adicionarLinhaGuia(linha);
        
        linha.setPaginaRegua(this, reguaVerti);
      }
      else if (linha.vertical() && reguaHoriz != null) {
        reguaHoriz.adicionarLinhaGuia(linha);
        
        linha.setPaginaRegua(this, reguaHoriz);
      }
      
      linhasGuias.add(linha);
    }
  }

  /**
   * Remove uma linha guia
   * 
   * @param linha
   */
  public void removerLinhaGuia(LinhaGuia linha)
  {
    // Only resizable lines can be removed. Fixed lines loaded through setLinhaGuiaCabecalho stay.
    // The repaint covers a one-unit strip at the line's position across the whole panel.
    if (linha != null && linha.getRedimensionar()) {
      if (linha.horizontal() && reguaVerti != null) {
        reguaVerti.removerLinhaGuia(linha);
      }
      else if (linha.vertical() && reguaHoriz != null) {
        reguaHoriz.removerLinhaGuia(linha);
      }
      
      linhasGuias.remove(linha);

      if (linha.horizontal()) {
        repaint(0, linha.getPosicao(), this.getWidth(), 1);
      }
      else {
        repaint(linha.getPosicao(), 0, 1, this.getHeight());
      }
    }
  }

  /**
   * Inicia a préSelecao
   */
  public void iniciaPreSelecao()
  {
    preSelecao.removerSelecao();
  }
  
  /**
   * Faz a préseleção somente se o retangulo esta inteiramente em um mesmo local
   * 
   * @param area
   *          Retângulo que faz a pre-seleção.
   */
  public void preSelecionar(Rectangle area)
  {
    // The first pre-selected component is saved before the pre-selection is cleared. It is
    // restored only when the new area selected something. Nothing is pre-selected while a new
    // component is being placed, or when the area touches components of different areas.
    Componente prim = preSelecao.getPrimeiro();
    
    boolean ok = false;
    
    preSelecao.removerSelecao();
    
    if (novoComponente == null && componentesMesmoLocal(area)) {
      Iterator itr = componentesNoRetangulo(area).iterator();
      
      while (itr.hasNext()) {
        preSelecao.selecionar((Componente) itr.next());
        
        if (!ok)
          ok = true;
      }
    }

    if (ok) {
      preSelecao.setPrimeiro(prim);
    }
  }

  /**
   * Faz a seleção somente se o retangulo esta inteiramente em um mesmo local
   * 
   * @param area
   *          Retângulo que faz a pre-seleção.
   */
  public void selecionar(Rectangle area)
  {
    // The current first pre-selected component is promoted into the selection, then pre-selection
    // is cleared. Listener notification is switched off during the bulk add and on again
    // afterwards, so listeners are not called once per component.
    selecao.removerSelecao();
    
    selecao.selecionar(preSelecao.getPrimeiro());
    
    preSelecao.removerSelecao();
    
    if (novoComponente == null && componentesMesmoLocal(area)) {
      selecao.setAvisarOuvintes(false);
      
      Iterator itr = componentesNoRetangulo(area).iterator();
      
      while (itr.hasNext()) {
        selecao.selecionar((Componente) itr.next());
      }
      
      selecao.setAvisarOuvintes(true);
    }
  }

  /**
   * Cria o novo componente que o usuário esta tentando adicionar na pagina.
   * 
   * @param area
   *          Area onde o componente vai ser adicionado.
   * @return
   */
  public Componente criarNovoComponente(Rectangle area)
  {
    // Works only when a component class is pending and the drawn rectangle starts inside an area.
    // A zero-width or zero-height drag takes the component's own default size. The rectangle is
    // pushed inside its area, the local is recomputed from the adjusted rectangle, and the
    // component is inserted at child 2 and list index 0, which makes it the topmost. The pending
    // class is then cleared, and any exception is logged through ErrorLogger.
    Componente comp = null;
    
    if (novoComponente != null && localRetangulo(area) != -1) {
      try {
        comp = (Componente) novoComponente.newInstance();
        
        int w = area.width == 0 ? comp.getLargura() : area.width;
        
        int h = area.height == 0 ? comp.getAltura() : area.height;
        
        area.setBounds(area.x, area.y, w, h);
        
        area = ajustarParaLocal(area);
        
        // gerarNome checks names on every page, so the new name is unique across the whole
        // document.
        comp.setNome(gerarNome(comp.getNomeBase()));
        
        comp.setDimensoes(area);
        
        comp.setLocal(localRetangulo(area));
        
        comp.setPagina(this);
        
        comp.setContadorPagina(controlePaginas.getPaginaAtual());
        
        add((Component) comp, 2);
        
        itensPaginaAtual.add(0, comp);
        
        comp.atualizar();
        
        novoComponente = null;
      }catch (Exception e) {
      	ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Pagina: 1045");
      }
    }
    
    return comp;
  }

  /**
   * Returns components on the page shown whose bounds intersect the rectangle, keeping list order.
   * An empty rectangle matches nothing.
   */
  public ArrayList componentesNoRetangulo(Rectangle retangulo)
  {
    ArrayList<Componente> retorno = new ArrayList<Componente>();
    
    Iterator<Componente> itr = itensPaginaAtual.iterator();
    
    while (itr.hasNext()) {
      Componente comp = itr.next();
      
      Rectangle tmp = comp.getDimensoes();
      
      if (retangulo.intersects(tmp)){
        retorno.add(comp);
      }
    }
    
    return retorno;
  }

  /**
   * Retorna um retangulo que será o retangulo arrastado, ou seja, deve esta
   * dentro da area passada como limite.
   */
  public static Rectangle retanguloArrastado(Rectangle retangulo,
      Rectangle areaLimite)
  {
    // Keeps a moved rectangle inside the limit, with 2 units of slack on the low side and 3 on the
    // high side. The size never changes. For example, with a limit x=100 and width 400, a
    // rectangle at x=450 and width 80 overflows 500, so x becomes 500-80+3 = 423.
    int x, y;

    if (retangulo.x < areaLimite.x) {
      x = areaLimite.x - 2;
    }else if (retangulo.x + retangulo.width > areaLimite.x + areaLimite.width) {
      x = areaLimite.x + areaLimite.width - retangulo.width + 3;
    }else {
      x = retangulo.x;
    }
    
    if (retangulo.y < areaLimite.y) {
      y = areaLimite.y - 2;
    }
    else if (retangulo.y + retangulo.height > areaLimite.y + areaLimite.height) {
      y = areaLimite.y + areaLimite.height - retangulo.height + 3;
    }else {
      y = retangulo.y;
    }

    return new Rectangle(x, y, retangulo.width, retangulo.height);
  }

  /**
   * Ajusta o retângulo passado como redimensionado de acordo com a area
   * limite.
   * 
   * @param velho
   *          Retângulo original.
   * @param novo
   *          Novo retângulo.
   * @param areaLimite
   *          Area de limite do novo retangulo.
   * @return O novo retângulo ajustado dentro da area limite.
   */
  public static Rectangle retanguloRedimensionado(Rectangle velho,
      Rectangle novo, Rectangle areaLimite)
  {
    // Each axis is clamped independently. If the new edge crosses the limit, the opposite edge of
    // the old rectangle is kept. If the size drops below DISTANCIA_MINIMA, it is set to 10 and
    // anchored on the old edge facing away from the drag. For example, old x=100 and width 50
    // dragged to new x=145 and width 5 gives x = 100+50-10 = 140 and width 10.
    int x, y, width, height;

    if (novo.x < areaLimite.x - 2) {
      x = areaLimite.x - 2;
      width = velho.x + velho.width - x;
    }else if (novo.x + novo.width > areaLimite.x + areaLimite.width + 3) {
      x = velho.x;
      width = areaLimite.x + areaLimite.width - x + 3;
    }else if (novo.width < DISTANCIA_MINIMA) {
      x = (novo.x > velho.x) ? velho.x + velho.width - DISTANCIA_MINIMA : velho.x;
      width = DISTANCIA_MINIMA;
    }else {
      x = novo.x;
      width = novo.width;
    }

    if (novo.y < areaLimite.y - 2) {
      y = areaLimite.y - 2;
      height = velho.y + velho.height - y;
    }else if (novo.y + novo.height > areaLimite.y + areaLimite.height + 3) {
      y = velho.y;
      height = areaLimite.y + areaLimite.height - y + 3;
    }else if (novo.height < DISTANCIA_MINIMA) {
      y = (novo.y > velho.y) ? velho.y + velho.height - DISTANCIA_MINIMA : velho.y;
      height = DISTANCIA_MINIMA;
    }else {
      y = novo.y;
      height = novo.height;
    }

    return new Rectangle(x, y, width, height);
  }

  /**
   * Modifica a posição do retângulo passado de acordo com as linhas guias
   * existentes.
   * 
   * @param retangulo
   *          Área a ser ajustada
   * @return A nova área.
   */
  public Rectangle grudarRetangulo(Rectangle retangulo)
  {
    // Only the top-left corner snaps. Lines are tried in list order, and a later close line
    // overrides an earlier one. For example, a horizontal line at 200 moves a rectangle at y=197
    // to y=200, and one at y=194 stays.
    Rectangle tmp = new Rectangle(retangulo);

    LinhaGuia[] linhas = linhasGuias.toArray(new LinhaGuia[linhasGuias.size()]);

    for (int i = 0; i < linhas.length; i++) {
      int dist = PROXIMIDADE_LINHA;

      if (linhas[i].horizontal() && Math.abs(linhas[i].getPosicao() - tmp.y) <= dist) {
        tmp.setLocation(tmp.x, linhas[i].getPosicao());
      }
      else if (linhas[i].vertical() && Math.abs(linhas[i].getPosicao() - tmp.x) <= dist) {
        tmp.setLocation(linhas[i].getPosicao(), tmp.y);
      }
    }

    return tmp;
  }

  /**
   * Retorna o componente que está visivel sobre uma posição
   * 
   * @param x
   * @param y
   * @return
   */
  public Componente componenteContemPonto(int x, int y)
  {
    // The point must be strictly inside a component. When several contain it, a later candidate
    // replaces the current one only if both its width and height are no larger, so the smallest
    // overlapping component tends to win. Children that are not Componente, such as the selection
    // panels, are skipped.
    Componente item = null;

    Component[] itens = getComponents();

    for (int i = 0; i < itens.length; i++) {
      if (itens[i] instanceof Componente) {
          Rectangle rec = itens[i].getBounds();

          if (x > rec.x && x < rec.x + rec.width && y > rec.y && y < rec.y + rec.height
              && (item == null || rec.width <= item.getLargura() && rec.height <= item.getAltura())) {
            item = (Componente) itens[i];
          }
      }
    }
  
    return item;
  }
  
  public boolean mouseSobreMensagemConfigurador(int x, int y)
  {
    // Uses the same rectangle that desenharMensagens fills, with strict bounds. It tests even when
    // no message is shown.
    Rectangle rec = new Rectangle(MARGEM, MARGEM - DIFERENCA_MARGEM_MENSAGEM_CONFIGURADOR, tamanho.width, TAMANHO_MENSAGEM_CONFIGURADOR);
    
    if (x > rec.x && x < rec.x + rec.width && y > rec.y && y < rec.y + rec.height)
    	return true;
    
    return false;
  }

  /**
   * Procura uma linha guia próxima a uma posição.
   * 
   * @param x
   * @param y
   * @param proximidade
   *          Proximidade
   * @return A linha guia no posição ou nulo.
   */
  public LinhaGuia getLinhaNaPosicao(int x, int y, int proximidade)
  {
    // Returns the first line in insertion order within the inclusive distance on its own axis. A
    // horizontal line compares to y and a vertical line compares to x.
    Iterator iter = linhasGuias.iterator();
    
    while (iter.hasNext()) {
      LinhaGuia linha = (LinhaGuia) iter.next();
      
      if (( linha.horizontal() && (y - proximidade <= linha.getPosicao()) && (linha.getPosicao() <= y + proximidade))
          || (linha.vertical() && (x - proximidade <= linha.getPosicao()) && (linha.getPosicao() <= x + proximidade))) {
        return linha;
      }
    }
    
    return null;
  }

  /**
   * Indica se na posição passada existe uma margem.
   * 
   * @param x
   * @param y
   * @param proximidade
   *          Distância máxima para retorno
   * @return A ID da margem na posição passada, ou -1 caso não tenha.
   */
  public int getMargemNaPosicao(int x, int y, int proximidade)
  {
    // Hits count only strictly between the left and right margins and strictly within the
    // distance. The header's bottom edge returns 2 and the footer's top edge returns 3, the same
    // codes setMargem uses for top and bottom. The summary's and exam footer's top edges return
    // SUMARIO and RODAPE_EXAME. Edges are tried from top to bottom, and the first match wins.
    if (tipoConfiguracao == CABECALHO_RODAPE) {
      int x1 = MARGEM + margemEsquerda;
      
      int x2 = MARGEM + tamanho.width - margemDireita;
      
      if (x > x1 && x < x2) {
        int tmpY = MARGEM + margemSuperior + alturaCabecalho;

        if (tmpY > y - proximidade && tmpY < y + proximidade) {
          return 2;
        }
        
        if(exibeSumario()){
	        tmpY = MARGEM + tamanho.height - margemInferior - alturaRodape - alturaSumario - DISTANCIA_MINIMA;
	        
	        if (tmpY > y - proximidade && tmpY < y + proximidade) {
	          return SUMARIO;
	        }
        }

        if(isExibirRodapeExame()){
	          tmpY = MARGEM + tamanho.height - margemInferior 
	          											- alturaRodape 
	          											- (exibeSumario() ? alturaSumario + DISTANCIA_MINIMA : 0) 
	          											- alturaRodapeExame 
	          											- DISTANCIA_MINIMA;
		        
		        if (tmpY > y - proximidade && tmpY < y + proximidade) {
		          return RODAPE_EXAME;
		        }
        }
        
        tmpY = MARGEM + tamanho.height - margemInferior - alturaRodape;

        if (tmpY > y - proximidade && tmpY < y + proximidade) {
          return 3;
        }
      }
    }
    else if (tipoConfiguracao == CABECALHO) {
      int x1 = MARGEM + margemEsquerda;
      int x2 = MARGEM + tamanho.width - margemDireita;

      if (x > x1 && x < x2) {
        int tmpY = MARGEM + margemSuperior + alturaCabecalho;

        if (tmpY > y - proximidade && tmpY < y + proximidade) {
          return 2;
        }
      }
    }

    return -1;
  }

  /**
   * Retorna a JTable de modificação das propriedades dos componentes da pagina.
   */
  public JTable getTablePropriedades()
  {
    return gerenciador.getTabelaPropriedades();
  }

  /**
   * Remove um componente da pagina
   * 
   * @param c
   *          Componente a ser removido.
   */
  public void removerComponente(Componente c)
  {
    // Removes the component from both the list of the page shown and the Swing children. Other
    // pages' lists are untouched.
    itensPaginaAtual.remove(c);
    
    remove((Component) c);
  }

  /**
   * Remove todos os componentes de uma area da pagina
   * 
   * @param local
   *          Local da pagina onde os componentes serão deletados.
   */
  public void removerComponenteLocal(int local)
  {
    // The selection is cleared when it sits in that area. Only components on the page shown are
    // removed.
    if(selecao.getLocal()==local) {
    	selecao.removerSelecao();
    }
    Iterator itr = componentesNoRetangulo(retanguloArea(local)).iterator();
    
    while (itr.hasNext()) {
      removerComponente((Componente) itr.next());
    }
    
  }
  
  /**
   * Indica se o sumário deve ser exibido
   * 
   * @param exibir
   */
  public void setExibirSumario(boolean exibir)
  {
    // Components are removed while the flag is still true. Once the summary is hidden,
    // retanguloArea(SUMARIO) is empty and would find nothing to remove. Setting the same value
    // does nothing.
    if (exibirSumario != exibir) {
      if (!exibir) {
        removerComponenteLocal(SUMARIO);
      }
      
      exibirSumario = exibir;
      
      this.revalidate();
      
      this.repaint();
    }
  }

  /**
   * Indica se o rodapé do exame deve ser exibido
   * 
   * @param exibir
   */
  public void setExibirRodapeExame(boolean exibir)
  {
    // Same ordering reason as setExibirSumario: the exam footer's components are removed before
    // its rectangle becomes empty.
    if (exibirRodapeExame != exibir) {
      if (!exibir) {
        removerComponenteLocal(RODAPE_EXAME);
      }
      
      exibirRodapeExame = exibir;
      
      this.revalidate();
      
      this.repaint();
    }
  }
  
  /**
   * Retorna os atributos da página e dos seus componentes.
   * 
   * @return Atributos gerados em XML
   */
  public String getAtributos()
  {
    // Builds a propriedades block and an itens block. The reference settings are written only for
    // header page types. Components from every page are written, and each one first gets its map
    // key as page number. A body page puts them all under corpo. Other types group them by
    // getLocal under the four area tags, and a local outside those four is not written.
    StringBuilder bui = new StringBuilder();
    
    bui.append(StringUtil.getTag("tipoConfiguracao", String.valueOf(tipoConfiguracao)));
    
    bui.append(StringUtil.getTag("margemEsquerda", String.valueOf(margemEsquerda)));
    
    bui.append(StringUtil.getTag("margemDireita", String.valueOf(margemDireita)));
    
    bui.append(StringUtil.getTag("margemInferior", String.valueOf(margemInferior)));
    
    bui.append(StringUtil.getTag("margemSuperior", String.valueOf(margemSuperior)));
    
    bui.append(StringUtil.getTag("alturaCabecalho", String.valueOf(alturaCabecalho)));
    
    bui.append(StringUtil.getTag("alturaSumario", String.valueOf(alturaSumario)));
    
    bui.append(StringUtil.getTag("alturaRodape", String.valueOf(alturaRodape)));
    
    bui.append(StringUtil.getTag("alturaRodapeExame", String.valueOf(alturaRodapeExame)));
    
    bui.append(StringUtil.getTag("exibirSumario", String.valueOf(exibirSumario)));
    
    bui.append(StringUtil.getTag("exibirRodapeExame", String.valueOf(exibirRodapeExame)));
    
    bui.append(StringUtil.getTag("dimensoes", StringUtil.getTag("largura", String.valueOf(tamanho.width)) + StringUtil.getTag("altura", String.valueOf(tamanho.height))));
    
    bui.append(StringUtil.getTag("distanciaExames", String.valueOf(distanciaExames)));
    
    bui.append(StringUtil.getTag("assinaturaSumario", assSumario.getAtributos()));
    
    bui.append(StringUtil.getTag("assinaturaRodape", assRodape.getAtributos()));
    
    bui.append(StringUtil.getTag("linhasGuia", getAtributosLinhaGuia()));
    
    bui.append(StringUtil.getTag("parametrosAreaLivre", getParametrosAreaLivre()));
    
    bui.append(StringUtil.getTag("parametrosLinhasCorpo", parametrosLinhaCorpo));
    
    bui.append(StringUtil.getTag("separadorExames", getSeparadorExames()));
    
    bui.append(StringUtil.getTag("separadorCOA", getSeparadorCOA()));
    
    bui.append(StringUtil.getTag("separadorSOA", getSeparadorSOA()));
    
    bui.append(StringUtil.getTag("qualidadeImagensLaudo", getQualidadeImagensLaudo()));
    
	  if(tipoConfiguracao==CABECALHO_RODAPE ||tipoConfiguracao==CABECALHO){
		  bui.append("<referencias>");
			  
		  bui.append(StringUtil.getTag("alinhamentoReferenciaSumario", String.valueOf(getAlinhamentoReferenciaSumario())));
		  bui.append(StringUtil.getTag("fonteReferenciaSumario", fonteReferenciaSumario != null ? StringUtil.getFonteAtributos(fonteReferenciaSumario) : ""));
		  bui.append(StringUtil.getTag("alturaReferenciaSumario", String.valueOf(getAlturaReferenciaSumario())));
		  bui.append(StringUtil.getTag("posicaoReferenciaSumario", String.valueOf(getPosicaoReferenciaSumario())));
		  
		  bui.append("<identificadorReferencias>");
	  	  
		  bui.append(StringUtil.getTag("imprimirIdentificadorReferencia", getIdentificadorReferencia() ? "true" : "false"));
		  bui.append(StringUtil.getTag("fonteIdentificadorReferencia", fonteIdentificadorReferencia != null ? StringUtil.getFonteAtributos(fonteIdentificadorReferencia) : ""));
		  bui.append(StringUtil.getTag("posicaoXIdentificadorReferencia", String.valueOf(getPosicaoXIdentificadorReferencia())));
		  bui.append(StringUtil.getTag("posicaoYIdentificadorReferencia", String.valueOf(getPosicaoYIdentificadorReferencia())));
		  
		  bui.append("</identificadorReferencias>");
		  
	 	  bui.append("</referencias>");
	  }
    
    /*Bloco para guardar dados dos componentes*/
    StringBuilder cabecalho = new StringBuilder();
    
    StringBuilder corpo = new StringBuilder();
    
    StringBuilder sumario = new StringBuilder();
    
    StringBuilder rodape = new StringBuilder();
    
    StringBuilder rodapeExame = new StringBuilder();
    
  	for (Integer contadorPagina: itens.keySet()) {

  		List<Componente> comps = getComponentesPagina(contadorPagina);

      for (Componente com : comps) {
    	  
    	  com.setContadorPagina(contadorPagina);
    	  
        String atr = StringUtil.getTag("componente", StringUtil.getTag("tipo", com.getClass().getName()) + StringUtil.getTag("atributos", com.getAtributos()));
        
        if(tipoConfiguracao==CORPO){
          corpo.append(atr);
        }else{
        	switch (com.getLocal()) {
	  			case Pagina.CABECALHO:
	  				cabecalho.append(atr);
	  				break;
	  				
	  			case Pagina.RODAPE:
	  				rodape.append(atr);
	  				break;
	  				
	  			case Pagina.SUMARIO:
	  				sumario.append(atr);
	  				break;
	  			
            case Pagina.RODAPE_EXAME:
            	rodapeExame.append(atr);
	  				break;
  			}
        }
      }
    }

    /*Concatena as tags de todos os componente*/
    StringBuilder tmp = new StringBuilder();
    
    tmp.append(StringUtil.getTag("cabecalho", cabecalho.toString()));
    
    tmp.append(StringUtil.getTag("corpo", corpo.toString()));
    
    tmp.append(StringUtil.getTag("sumario", sumario.toString()));
    
    tmp.append(StringUtil.getTag("rodape", rodape.toString()));
   
    tmp.append(StringUtil.getTag("rodapeExame", rodapeExame.toString()));
    
    return StringUtil.getTag("propriedades", bui.toString()) + StringUtil.getTag("itens", tmp.toString());
  }
  
  /**
   * Adiciona as linhas guias não redimensionáveis contidas no XML passado
   * @param xml
   */
  public void setLinhaGuiaCabecalho(String xml) {
	 
		// Lines from this source are added as non-resizable. They are not written by getAtributos
		// and cannot be removed through removerLinhaGuia.
		if(!Funcoes.textoVazio(xml))
			setAtributosLinhaGuia(xml, false);
  }

  /**
   * Passa os atributos passados na tag para a classe principal, depois disso
   * carrega os componentes com os seus respectivos atributos.
   * @param atr Atributos do modelo.
 * @param versao Versão do XML.
   */
  public void setAtributos(String atr, String versao)
  {
    // Blank input does nothing. The type is set first because every margin and height setter
    // branches on it. setExibirSumario and setExibirRodapeExame run before their height setters,
    // which ignore hidden areas. For a body page, only the type, guide lines and components are
    // applied from the text.
    if (atr.trim().length() > 0) {
    	
      String prop = StringUtil.getValor(atr, "propriedades");
      
      setTipoConfiguracao(StringUtil.getValor(prop, "tipoConfiguracao"));
      
      if(tipoConfiguracao == CABECALHO_RODAPE || tipoConfiguracao ==	CABECALHO){
    	  setMargem(StringUtil.getValor(prop, "margemEsquerda"), 0);
          
          setMargem(StringUtil.getValor(prop, "margemDireita"), 1);
          
          setMargem(StringUtil.getValor(prop, "margemInferior"), 3);
          
          setMargem(StringUtil.getValor(prop, "margemSuperior"), 2);
          
          setAlturaCabecalho(StringUtil.getValor(prop, "alturaCabecalho"));
          
          setExibirSumario(StringUtil.getBoolean(StringUtil.getValor(prop, "exibirSumario")));
          
          setExibirRodapeExame(StringUtil.getBoolean(StringUtil.getValor(prop, "exibirRodapeExame")));
          
          setAlturaSumario(StringUtil.getValor(prop, "alturaSumario"));
       
          setAlturaRodapeExame(StringUtil.getValor(prop, "alturaRodapeExame"));
          
          setAlturaRodape(StringUtil.getValor(prop, "alturaRodape"));
       
          String tmp = StringUtil.getValor(prop, "dimensoes");
          
          setTamanho(StringUtil.getValor(tmp, "largura"), StringUtil.getValor(tmp, "altura"));
          
          distanciaExames = StringUtil.getInt(prop, "distanciaExames");
       
          // The signatures are replaced directly, not through setAssinaturaSumario and
          // setAssinaturaRodape, so the loaded heights are not grown to fit the signatures.
          assSumario = ParametrosAssinatura.novaInstancia(StringUtil.getValor(prop, "assinaturaSumario"));
          
          assRodape = ParametrosAssinatura.novaInstancia(StringUtil.getValor(prop, "assinaturaRodape"));
          
          setParametrosAreaLivre(StringUtil.getValor(prop,"parametrosAreaLivre"));
          
          setSeparadorExames(StringUtil.getValor(prop,"separadorExames"));
          
          setSeparadorCOA(StringUtil.getValor(prop,"separadorCOA"));

          setSeparadorSOA(StringUtil.getValor(prop,"separadorSOA"));
          
          setQualidadeImagensLaudo(StringUtil.getValor(prop,"qualidadeImagensLaudo"));

          tmp = StringUtil.getValor(prop,"parametrosLinhasCorpo");
          
          if(!Funcoes.textoVazio(tmp))
        	  setParametrosLinhasCorpo(tmp);
          
          tmp = StringUtil.getValor(prop, "referencias");
          
          setAlinhamentoReferenciaSumario(StringUtil.getInt(tmp, "alinhamentoReferenciaSumario"));
          setFonteReferenciaSumario(StringUtil.getFonte(StringUtil.getValor(tmp, "fonteReferenciaSumario")));
          setAlturaReferenciaSumario(StringUtil.getInt(tmp, "alturaReferenciaSumario"));
          setPosicaoReferenciaSumario(StringUtil.getInt(tmp, "posicaoReferenciaSumario"));
          
          tmp = StringUtil.getValor(tmp, "identificadorReferencias");
          
          // The identifier settings are left unchanged when that block is missing or blank.
          if(tmp.trim().length() > 0)
          {
            setIdentificadorReferencia(StringUtil.getBoolean(tmp, "imprimirIdentificadorReferencia"));              
            setFonteIdentificadorReferencia(StringUtil.getFonte(StringUtil.getValor(tmp, "fonteIdentificadorReferencia")));
            setPosicaoXIdentificadorReferencia(StringUtil.getInt(tmp, "posicaoXIdentificadorReferencia"));              
            setPosicaoYIdentificadorReferencia(StringUtil.getInt(tmp, "posicaoYIdentificadorReferencia"));              
          }
      }
      
      setAtributosLinhaGuia(StringUtil.getValor(prop, "linhasGuia"), true);
      
      carregarComponentes(atr, versao);
    }
  }

  /**
   * Método usado para carregar os componentes 
 * @param atr Atributos XML do modelo.
 * @param versao Versão do XML.
 */
private void carregarComponentes(String atr, String versao) {
    // Each entry names a class that is instantiated by reflection. The page is set before
    // setAtributos. A component becomes a Swing child only when it lies in an area and belongs to
    // the page shown, but every component goes into itens. Any exception stops the remaining
    // entries and is logged. The control's page count then becomes the number of map keys.
    try {
      
      String tmp = StringUtil.getValor(atr, "itens");
      
      String[] itens = carregarItens(tmp);
      
      for (int i = 0; i< itens.length; i++) {
        tmp = StringUtil.getValor(itens[i], "tipo");

        @SuppressWarnings("deprecation")
		Componente comp = (Componente) Class.forName(tmp).newInstance();
        
        comp.setPagina(this);
        
        comp.setAtributos(StringUtil.getValor(itens[i], "atributos"));        
        
        if(componenteEstaNaPagina(comp)){
	        add((Component) comp);
        }
        
        if (versaoXMLAbaixo3(comp, versao)) {
            comp.setAlinhamentoHorizontal(2);
        }
        
        adicionarItensNaPagina(comp);
        
        organizarItensNaPagina();
        
      }

      // The control's count follows the keys, which organizarItensNaPagina has made contiguous
      // from 1.
      controlePaginas.setTotalPaginas(this.itens.size());
    
	} catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Pagina: 1434");
    }
   
}
  
/**
 * Requires both a valid area for the component's bounds and a page number equal to the page shown.
 */
private boolean componenteEstaNaPagina(Componente comp) {
	
	return localRetangulo(comp.getDimensoes()) != -1 && comp.getContadorPagina().equals(controlePaginas.getPaginaAtual());
	
}

/**
 * Método que separa os componentes individualmente.
 * @param tmp String com os atributos XML dos componentes.
 * @return Array com o XML de cada componente
 */
private String[] carregarItens(String tmp) {
	
	// The concatenation order is header, exam footer, summary, footer. Components are appended in
	// that order, so header components end up nearest the top of the stacking order.
	String itens[];
	if(tipoConfiguracao==Pagina.CORPO)
		itens = StringUtil.getValores(StringUtil.getValor(tmp, "corpo"), "componente");
	else{
		itens = StringUtil.getValores(StringUtil.getValor(tmp, "cabecalho"), "componente");
		itens = ArraysUtil.concatenar(itens, StringUtil.getValores(StringUtil.getValor(tmp, "rodapeExame"), "componente"));
		itens = ArraysUtil.concatenar(itens, StringUtil.getValores(StringUtil.getValor(tmp, "sumario"), "componente"));
		itens = ArraysUtil.concatenar(itens, StringUtil.getValores(StringUtil.getValor(tmp, "rodape"), "componente"));
	}
	return itens;
}

/**
 * Método auxiliar para verificar se a versão do XML de um componente de histórico é 1.0 ou 2.0
 * @param comp Componente que está sendo carregado
 * @param versao Versão do XML
 * @return Resultado lógico com a validação da versão
 */
private boolean versaoXMLAbaixo3(Componente comp, String versao) {
	// True only for the two history component types with a version of exactly 1.0 or 2.0, ignoring
	// case. Those components then get horizontal alignment 2.
	return (((comp instanceof Historico) || (comp instanceof HistoricoDigitacao)) && 
			!Funcoes.textoVazio(versao) && (versao.equalsIgnoreCase("1.0") || versao.equalsIgnoreCase("2.0")));
}

/**
 * Método que existe para distribuir os componentes na lista principal 
 * @param comp Componente criado e validado
 */
private void adicionarItensNaPagina(Componente comp) {
	
	// Page-1 components go to itensPaginaAtual, which is page 1's list only while page 1 is shown,
	// as it is after construction. Other pages get their list created on first use.
	if (comp.getContadorPagina().equals(1)) {
		itensPaginaAtual.add(comp);
	} else {
		if (!itens.containsKey(comp.getContadorPagina())) {
			itens.put(comp.getContadorPagina(), new ArrayList<Componente>());
		}
		itens.get(comp.getContadorPagina()).add(comp);
    }	
}

/** 
 * Cria listas vazias para as páginas anteriores à maior página que ainda não possuem componentes 
 */
private void organizarItensNaPagina() {
    // Fills the gaps below the highest page number with empty lists. For example, keys {1, 4}
    // become {1, 2, 3, 4}.
    Integer maior = 0;
    for (Integer pg : itens.keySet()) {
  	  if (pg > maior) {
  		  maior = pg;
  	  }
    }
    
    for (Integer pg = 1; pg < maior; pg++) {
  	  if (!itens.containsKey(pg)) {
  		  itens.put(pg, new ArrayList<Componente>());
  	  }
    }
}

  /**
   * Coloca o componente no topo na pagina.
   * 
   * @param c
   */
  public void moverTopo(Componente c)
  {
    // Child index 2 is the topmost component slot, so pos > 2 means the component can still move
    // up. Both the list and the children are moved to the front.
    int pos = ScreenUtil.indiceComponente(this, (Component) c);
    
    if (pos > 2) {
      remove((Component) c);
      
      itensPaginaAtual.remove(c);
      
      itensPaginaAtual.add(0, c);
      
      add((Component) c, 2);
      
      revalidate();
      
      repaint();
    }
  }

  /**
   * Move o componente uma posição acima.
   * 
   * @param c
   */
  public void moverAcima(Componente c)
  {
    // The list index is the child index minus 2. For example, a child at 5 sits at list index 3
    // and moves to list index 2 and child 4, one step toward the top.
    int pos = ScreenUtil.indiceComponente(this, (Component) c);
    
    if (pos > 2) {
      itensPaginaAtual.remove(c);
      
      remove((Component) c);
      
      itensPaginaAtual.add(pos - 3, c);
      
      add((Component) c, pos - 1);
      
      revalidate();
      
      repaint();
    }
  }

  /**
   * Move o componente uma posição abaixo
   * 
   * @param c
   */
  public void moverAbaixo(Componente c)
  {
    // The last child cannot go lower. For example, a child at 4 (list index 2) moves to list index
    // 3, and since it was removed first, re-adding it at child 5 places it after its old lower
    // neighbour.
    int pos = ScreenUtil.indiceComponente(this, (Component) c);
    
    if (pos != 1 && pos < getComponentCount() - 1) {
      itensPaginaAtual.remove(c);
      
      remove((Component) c);
      
      itensPaginaAtual.add(pos - 1, c);
      
      add((Component) c, pos + 1);
      
      revalidate();
      
      repaint();
    }
  }

  /**
   * Move o componente para a base da pagina
   * 
   * @param c
   */
  public void moverBase(Componente c)
  {
    int pos = ScreenUtil.indiceComponente(this, (Component) c);
    
    // Moves the component to the end of both the list and the children, so it is painted under
    // everything else.
    if (pos != -1 && pos < getComponentCount() - 1) {
      itensPaginaAtual.remove(c);
      
      remove((Component) c);
      
      itensPaginaAtual.add(c);
      
      add((Component) c);
      
      revalidate();
      
      repaint();
    }
  }

  /**
   * Remove todos os componentes da Pagina
   */
  public void limpar()
  {
    // Iterates over a copy because removerLinhaGuia edits linhasGuias. Fixed lines survive. Only
    // the page shown is emptied, and the other pages' lists in itens remain.
    Iterator itr = ((ArrayList) linhasGuias.clone()).iterator();
    
    while (itr.hasNext()) {
      removerLinhaGuia((LinhaGuia) itr.next());
    }
    
    selecao.removerSelecao();
    
    Iterator itr1 = itensPaginaAtual.iterator();
    
    while (itr1.hasNext()) {
      this.remove((Component) itr1.next());
    }
    
    itensPaginaAtual.clear();
  }

  public void setCamposBanco(String[] campos)
  {
    camposBanco = campos;
  }
  
  public String[] getCamposBanco()
  {
    return camposBanco;
  }
  
  public void setCamposAssinatura(CampoAssinaturaLaudo[] campos)
  {
    camposAssinatura = campos;
  }
  
  public CampoAssinaturaLaudo[] getCamposAssinatura()
  {
    return camposAssinatura;
  }
  
  public void setCamposExternos(String[] campos)
  {
	  // Null is ignored, so the previous array is kept.
	  if(campos != null)
	      camposExternos = campos;
  }
  
  public String[] getCamposExternos() {
	return camposExternos;
}
 
  
  public void setHistoricos(Map<String, Map<String,String>> historicos) {
	this.historicos = historicos;
}
  
public void setTags(String tags){
	this.tags = tags;
}

public String getTags() {
	return this.tags;
}

public void setConferenciaAutomaticaResultado(String conferenciaAutomaticaResultado) {
	this.conferenciaAutomaticaResultado = conferenciaAutomaticaResultado;
}

public String getConferenciaAutomaticaResultado() {
	return conferenciaAutomaticaResultado;
}

public String getParametros() {
	return parametros;
}

public void setParametros(String parametros) {
	this.parametros = parametros;
}

public Map<String, Map<String, String>> getHistoricos() {
	return historicos;
}

public void setCamposResultadoAnterior(ArrayList<Componente> campos)
  {
    resultadosAnteriores = campos;
  }
  
  public ArrayList<Componente> getCamposResultadoAnterior()
  {
    return resultadosAnteriores;
  }

  public void setRedimensionavel(boolean valor)
  {
    reguaHoriz.setRedimensionavel(valor);
    reguaVerti.setRedimensionavel(valor);
  }
  
  /**
   * Records getTopo for components that intersect the area as currently computed. Callers run it
   * before changing the geometry, so the old area is what gets matched.
   */
  public void travarItensTopo(int local)
  {
	  Iterator itr = componentesNoRetangulo(retanguloArea(local)).iterator();
	    
	    while (itr.hasNext()) {
	    	Componente c = (Componente) itr.next();
	    	itensTravadosTopo.put(c, new Integer(c.getTopo()));
	    }
  }
  
  /**
   * Records getEsquerda for every component on the page shown, whatever area it is in.
   */
  public void travarItensEsquerda()
  {
	  Iterator itr = itensPaginaAtual.iterator();
	    
	    while (itr.hasNext()) {
	    	Componente c = (Componente) itr.next();
	    	itensTravadosEsquerda.put(c, new Integer(c.getEsquerda()));
	    }
  }
  
  public void destravarItens()
  {
	  itensTravadosTopo.clear();
	  itensTravadosEsquerda.clear();
  }
	
  /**
   * Writes back every saved top and left value. A component in both maps gets both values
   * restored.
   */
  public void atualizarItensTravados()
  {
	  Iterator itr = itensTravadosTopo.keySet().iterator();

	    while (itr.hasNext()) {
	    	Componente c = (Componente) itr.next();
	    	c.setTopo(itensTravadosTopo.get(c).intValue());
	    }
	    
	  Iterator itr1 = itensTravadosEsquerda.keySet().iterator();

	    while (itr1.hasNext()) {
	    	Componente c = (Componente) itr1.next();
	    	c.setEsquerda(itensTravadosEsquerda.get(c).intValue());
	    }
  }
  
  public void setInterfaceRelacionamento(InterfaceRelacionamento inter)
  {
	  interRel = inter;  
  }
  
  public InterfaceRelacionamento getInterfaceRelacionamento()
  {
	  return interRel;  
  }

public CamposImportacao getCamposImportacao() {
	return camposImportacao;
}

public void setVersaoSelecionada(CamposImportacao camposImportacao) {
	this.camposImportacao = camposImportacao;
	// The version object's toString form is what the selection receives.
	selecao.atualizarVersaoCampoImportacao(camposImportacao.toString());
}

public ArrayList<CamposImportacao> getCamposImportacaoDesm() {
	return camposImportacaoDesm;
}

public Map<String, CamposImportacao> getMapsCampoImportacao() {
	return mapsCampoImportacao;
}

public void setMapsCampoImportacao(Map<String, CamposImportacao> mapsCampoImportacao) {
	this.mapsCampoImportacao = mapsCampoImportacao;
}

/**
 * Searches every page and ignores case, so "Texto1" and "texto1" count as the same name.
 */
public boolean contemComponenteComNome(String nome) {
	for (Integer key : itens.keySet()) {
		List<Componente> lst = itens.get(key);
		for (Componente c : lst) {
			if (c.getNome().equalsIgnoreCase(nome)) {
				return true;
			}
		}
	}
	return false;
}

/**
 * Searches only the page shown, unlike contemComponenteComNome, so links to components on other
 * pages are not resolved.
 */
public Componente getComponenteComNome(String nome) {
	for (Componente comp : itensPaginaAtual) {
		if (comp.getNome().equalsIgnoreCase(nome)) {
			return comp;
		}
	}
	return null;
}

public Font getFontePadrao() {
	return fontePadrao;
}

public void setFontePadrao(Font fonte) {
	fontePadrao = fonte;
}

/**
 * Tries the base name with suffixes 1, 2 and so on until a free one is found. For example, with
 * Texto1 and Texto2 on any page, Texto3 is returned.
 */
public String gerarNome(String nomeBase) {
	int num = 1;
	while (contemComponenteComNome(nomeBase + String.valueOf(num))) {
		num++;
	}
	return nomeBase + String.valueOf(num);
}
  
public CamposImportacao carregarCamposImportacaoLabExternoAutomaticamente(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno, boolean automaticamente, Integer codigoMaterialPai) {
	
	// Passes a null split list, so the single-exam branch is used.
	return carregarCamposImportacaoLabExternoAutomaticamente(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno, automaticamente, null, codigoMaterialPai);
	
}

/**
 * The protocol and exam code must not be null, and the protocol is kept for getProtocolo. With a
 * non-empty split list, each entry is loaded and every non-null result is appended to
 * camposImportacaoDesm, so campos ends as the last entry's result. Without a list, one load is
 * made. camposImportacao changes only when the final result is non-null.
 */
public CamposImportacao carregarCamposImportacaoLabExternoAutomaticamente(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno, boolean automaticamente, ArrayList<CamposDesmembramento> listaDesm, Integer codigoMaterialPai) {
	
	Funcoes.validarNaoNull(protocolo, "protocolo");
	Funcoes.validarNaoNull(codExameLabExterno, "codExameLabExterno");
	this.protocolo = protocolo;
	CamposImportacao campos = null;
	
	if (listaPreenchida(listaDesm)) {
		
		try {
		
			for (CamposDesmembramento campo : listaDesm) {
				
				// In automatic mode each entry uses its own material. In manual mode every entry
				// uses codigoMaterialPai.
				campos = automaticamente ? CarregaCamposImportacaoResultado.carregarCamposAutomaticamente(protocolo, codigoLabExterno, campo.getCodigoLabExterno(), campo.getXmlLabExterno(), campo.getCodigo(), campo.getMaterial()) : CarregaCamposImportacaoResultado.carregarCampos(protocolo, codigoLabExterno, campo.getCodigoLabExterno(), campo.getXmlLabExterno(), campo.getCodigo(), codigoMaterialPai);
				
				if(possuiCamposImportacao(campos))
					camposImportacaoDesm.add(campos);
				
			}
			
		} catch(Exception e) {
			
		     ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), e.getMessage());
		     
		}
		
	} else {
		
		try {
			
			campos = automaticamente ? CarregaCamposImportacaoResultado.carregarCamposAutomaticamente(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno, null, codigoMaterialPai) : CarregaCamposImportacaoResultado.carregarCampos(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno, null, codigoMaterialPai);
			
		} catch (SQLException e) {
			
		     ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), e.getMessage());
		     
		}
		
	}
	
	if(possuiCamposImportacao(campos))
		camposImportacao = campos;
	
	return campos;
	
}
  
private boolean possuiCamposImportacao(CamposImportacao campos) {
	
	return campos != null;
	
}

private boolean listaPreenchida(ArrayList<CamposDesmembramento> listaDesm) {
	
	return listaDesm != null && !listaDesm.isEmpty();
	
}

public Map<String, CamposImportacao> carregarCamposImportacaoAutomaticamentePardini(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno, Integer codigoMaterialPai) {

	Funcoes.validarNaoNull(protocolo, "protocolo");
	Funcoes.validarNaoNull(codExameLabExterno, "codExameLabExterno");
	this.protocolo = protocolo;
	// The result replaces mapsCampoImportacao whatever it holds, so a later call for another lab
	// overwrites an earlier map.
	Map<String, CamposImportacao> campos = CamposRelacionamentoHPardiniUtil.carregarListaCamposImportacaoPorVersao(codigoLabExterno,codExameLabExterno, null, codigoMaterialPai);
	setMapsCampoImportacao(campos);
	return campos;
}

public Map<String, CamposImportacao> carregarCamposImportacaoAutomaticamenteIndlab(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno, Integer codigoMaterialPai) {

	Funcoes.validarNaoNull(protocolo, "protocolo");
	Funcoes.validarNaoNull(codExameLabExterno, "codExameLabExterno");
	this.protocolo = protocolo;
	// Same pattern as the Pardini loader, using the Indlab helper.
	Map<String, CamposImportacao> campos = CamposRelacionamentoIndlabUtil.carregarListaCamposImportacaoPorVersao(codigoLabExterno,codExameLabExterno, null, codigoMaterialPai);
	setMapsCampoImportacao(campos);
	return campos;
}




  public Map<String, CamposImportacao> carregarCamposImportacaoAutomaticamenteMercolab(Protocolo protocolo,
			String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno, Integer codigoMaterialPai) {

		Funcoes.validarNaoNull(protocolo, "protocolo");
		Funcoes.validarNaoNull(codExameLabExterno, "codExameLabExterno");
		this.protocolo = protocolo;
		// Unlike the Pardini and Indlab loaders, this one also passes the exam XML to its helper.
		Map<String, CamposImportacao> campos = CamposRelacionamentoMercolabUtil.carregarListaCamposImportacaoPorVersao(
				codigoLabExterno, codExameLabExterno, null, codigoMaterialPai, xmlExameLabExterno);
		setMapsCampoImportacao(campos);
		return campos;
	}

	public Map<String, CamposImportacao> carregarCamposImportacaoAutomaticamenteShift(Protocolo protocolo,
			String codigoLabExterno, String codExameLabExterno, Integer codigoMaterialPai) {

		Funcoes.validarNaoNull(protocolo, "protocolo");
		Funcoes.validarNaoNull(codExameLabExterno, "codExameLabExterno");
		this.protocolo = protocolo;
		// This loader takes no XML parameter and passes only the codes and the material.
		Map<String, CamposImportacao> campos = CamposRelacionamentoShiftUtil
				.carregarListaCamposImportacaoPorVersao(codigoLabExterno, codExameLabExterno, codigoMaterialPai);
		setMapsCampoImportacao(campos);
		return campos;
	}

public Protocolo getProtocolo() {
	return protocolo;
}

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
   */
  @Override
  protected void paintComponent(Graphics g)
  {
    // Painted from back to front: the page and grid, the area outlines and placeholders, guide
    // lines, links, and finally the message banner so that it covers everything else.
    super.paintComponent(g);

    desenharPagina(g);
    
    desenharGrade(g);
    
    desenharMargens(g);
    
    if (exibirLinhasGuias)
      desenharLinhasGuias(g);
   
      if (exibirLigacoes) {
    	  desenharLigacoes(g);
      }
    
    desenharMensagens(g);
  }
  
  /**
   * Desenha as ligações que existem entre componentes da página
   * @param g
   */
  private void desenharLigacoes(Graphics g) {
	  
      // Each link name is resolved on the page shown. The line's start point depends on the
      // relative position. A parent below its child starts at the parent's top, a parent above its
      // child starts at the parent's bottom, and an equal x or y uses the fallback line.
      int cor = 0;

      for (Componente c : itensPaginaAtual) {
        
        if(c.getLigacoes().size() > 0) {
        
          for(String s : c.getLigacoes()) {
            
            Componente comp = getComponenteComNome(s);
            
            if(comp != null) {
          	  
              g.setColor(coresLigacao[cor]);
              
              Rectangle pai = c.getDimensoes();
              Rectangle filho = comp.getDimensoes();
              
              if((pai.x < filho.x && pai.y > filho.y) || (pai.x > filho.x && pai.y > filho.y))
            	  g.drawLine(pai.x+1, pai.y, filho.x+1, filho.y+1);
              else if((pai.x < filho.x && pai.y < filho.y) || (pai.x > filho.x && pai.y < filho.y))
            	  g.drawLine(pai.x+1, pai.y+c.getAltura(), filho.x+1, filho.y+1);
              else
            	  g.drawLine(pai.x+1, pai.y, filho.x, filho.y+3);
            }
          }
          
          cor++;
        }
        
        // Wraps the colour index after the seventh colour, so the next linking component starts
        // again with blue.
        if(cor > coresLigacao.length-1) {
      	  cor = 0;
        }
      }
  }
 
  /**
   * Modifica a posição do retângulo passado de acordo com a area que está.
   * 
   * @param rec
   *          Área a ser ajustada
   * @return A nova área.
   */
  private Rectangle ajustarParaLocal(Rectangle rec)
  {
    // The target area is the one holding the rectangle's top-left corner. Overflow on the right or
    // bottom shifts the rectangle back in. Underflow on the left or top moves it to the area edge
    // and stretches it to the area's full width or height. For example, in an area at x=100 with
    // width 400, a rectangle at x=450 and width 80 moves to x=420.
    Rectangle area = retanguloArea(localPonto(rec.getLocation()));
   
    Rectangle tmp = new Rectangle(rec);
    
    if (area != null) {
      if (tmp.x + tmp.width > (area.x + area.width)) {
        tmp.setBounds(area.x + area.width - tmp.width, tmp.y, tmp.width, tmp.height);
      }
      
      if (tmp.x < area.x) {
        tmp.setBounds(area.x, tmp.y, area.width, tmp.height);
      }

      if (tmp.y + tmp.height > (area.y + area.height)) {
        tmp.setBounds(tmp.x, area.y + area.height - tmp.height, tmp.width, tmp.height);
      }
      
      if (tmp.y < area.y) {
        tmp.setBounds(tmp.x, area.y, tmp.width, area.height);
      }
    }

    return tmp;
  }

  /**
   * Tests only the rectangle's location point, so the size does not matter.
   */
  private boolean contemRec(int local, Rectangle rec)
  {
    Rectangle area = retanguloArea(local);

    if (area != null)
      return area.contains(rec.getLocation());

    return false;
  }

  /**
   * Returns true only when at least one component intersects the area and all of them share one
   * local. An empty area returns false, so an empty drag selects nothing.
   */
  private boolean componentesMesmoLocal(Rectangle area)
  {
    int local = -1;
    
    Iterator itr = componentesNoRetangulo(area).iterator();
    
    while (itr.hasNext()) {
      Componente comp = (Componente) itr.next();
      
      if(local == -1) {
        local = comp.getLocal();
      }
      else {
        if(local!=comp.getLocal()) {
          return false;
        }
      }
    }
    
    return local != -1;
  }

  /**
   * Redesenha somente a margem que foi alterada
   */
  private void repintarMargem(int novaMargem, int pos)
  {
    // The fields change only when a size exists and the type is one of the three known ones. The
    // old rectangles are captured first and joined with the new ones, so the repaint clears both
    // positions.
    if (tamanho != null) {
      if (tipoConfiguracao == CORPO) {
        Rectangle rec1 = retanguloArea(CORPO);

        switch (pos) {
          case 0:
            margemEsquerda = novaMargem;
            
            break;
    
          case 1:
            margemDireita = novaMargem;
            
            break;
    
          case 2:
            margemSuperior = novaMargem;
            
            break;
    
          case 3:
            margemInferior = novaMargem;
            
            break;
        }

        rec1.add(retanguloArea(CORPO));

        repaint(rec1.x, rec1.y, rec1.width + 1, rec1.height + 1);
      }else if (tipoConfiguracao == CABECALHO_RODAPE) {
        Rectangle rec1 = retanguloArea(CABECALHO);
        Rectangle rec2 = exibirSumario ? retanguloArea(SUMARIO) : null;
        Rectangle rec3 = retanguloArea(RODAPE);
        Rectangle rec4 = retanguloArea(RODAPE_EXAME);

        switch (pos) {
          case 0:
            margemEsquerda = novaMargem;
            break;
    
          case 1:
            margemDireita = novaMargem;
            break;
    
          case 2:
            margemSuperior = novaMargem;
            break;
    
          case 3:
            margemInferior = novaMargem;

            break;
        }

        if(exibirSumario){
	        rec2.add(retanguloArea(SUMARIO));
	
	        repaint(rec2.x, rec2.y, rec2.width + 1, rec2.height + 1);
        }
        
        if(exibirRodapeExame){
            rec4.add(retanguloArea(RODAPE_EXAME));
        
            repaint(rec4.x, rec4.y, rec4.width + 1, rec4.height + 1);
        }

        rec1.add(retanguloArea(CABECALHO));

        rec3.add(retanguloArea(RODAPE));

        // The area label is drawn with its baseline on the top edge, so the repaint starts
        // DISTANCIA_MINIMA higher to cover the text.
        repaint(rec1.x, rec1.y - DISTANCIA_MINIMA, rec1.width + 1, rec1.height + 1);

        repaint(rec3.x, rec3.y, rec3.width + 1, rec3.height + 1);
      }else if (tipoConfiguracao == CABECALHO) {
        Rectangle rec1 = retanguloArea(CABECALHO);

        switch (pos) {
          case 0:
            margemEsquerda = novaMargem;
            break;
    
          case 1:
            margemDireita = novaMargem;
            break;
    
          case 2:
            margemSuperior = novaMargem;
            break;
    
          case 3:
            margemInferior = novaMargem;
            break;
        }

        rec1.add(retanguloArea(CABECALHO));

        repaint(rec1.x, rec1.y - DISTANCIA_MINIMA, rec1.width + 1, rec1.height + 1);
      }
    }
  }

  /**
   * Desenha a area da pagina
   */
  private void desenharPagina(Graphics g)
  {
    // A white sheet with a black border, plus two grey strips offset to the right and bottom that
    // act as a drop shadow.
    g.setColor(Color.WHITE);

    g.fillRect(MARGEM, MARGEM, tamanho.width, tamanho.height);

    g.setColor(Color.BLACK);

    g.drawRect(MARGEM, MARGEM, tamanho.width, tamanho.height);

    g.setColor(Color.GRAY);

    g.fillRect(MARGEM + tamanho.width + 1, MARGEM + 4, 2, tamanho.height - 1);

    g.fillRect(MARGEM + 3, MARGEM + tamanho.height + 1, tamanho.width, 3);
    
    desenharMensagens(g);
  }
  
  /**
   * Only the newest message is shown. Message tipo 1 uses the info icon and any other tipo uses
   * the error icon.
   */
  public void desenharMensagens(Graphics g)
  {
    if(mensagens.size() > 0) {
      
      MensagensConfigurador mensagem = mensagens.get(mensagens.size()-1);

      g.setColor(Constantes.COR_FUNDO_CREME);
      
      g.fillRect(MARGEM, MARGEM - DIFERENCA_MARGEM_MENSAGEM_CONFIGURADOR, tamanho.width, TAMANHO_MENSAGEM_CONFIGURADOR);
  
      g.setColor(Color.YELLOW);
  
      g.drawRect(MARGEM, MARGEM - DIFERENCA_MARGEM_MENSAGEM_CONFIGURADOR, tamanho.width, TAMANHO_MENSAGEM_CONFIGURADOR);
  
      ImageIcon img = ICON_ERROR;
      
      if (img != null) {
  	  	if(mensagem.getTipo() == 1)
  	  		img = ICON_INFO;
  	  	
          g.drawImage(img.getImage(), MARGEM + 5, MARGEM + 2, img.getImageObserver());
        
      }
  
      g.setColor(Color.BLACK);
  
      g.setFont(FONTE);
  
      g.drawString(mensagem.getMensagem(), MARGEM + 10 + img.getIconWidth(), MARGEM + 20);
    }
    
  }

  /**
   * Desenha a grade da pagina
   */
  private void desenharGrade(Graphics g)
  {
    // Lines are spaced 14 units apart, half the factor of 28 used for centimetres. COR_2 and COR_1
    // alternate. For example, the first vertical line is at x = 15+14 = 29 and the next at 43.
    double umMeio = 14;

    int contador = 1;

    for (double i = MARGEM + umMeio; i < MARGEM + tamanho.width; i += umMeio) {
      g.setColor(contador == -1 ? COR_1 : COR_2);

      g.drawLine((int) i, MARGEM + 1, (int) i, MARGEM + tamanho.height - 1);

      contador *= -1;
    }

    contador = 1;

    for (double i = MARGEM + umMeio; i < MARGEM + tamanho.height; i += umMeio) {
      g.setColor(contador == -1 ? COR_1 : COR_2);

      g.drawLine(MARGEM + 1, (int) i, MARGEM + tamanho.width - 1, (int) i);

      contador *= -1;
    }
  }

  /**
   * Desenha as margens da pagina
   */
  private void desenharMargens(Graphics g)
  {
    // On a header and footer page, the summary placeholder is painted before the dashed outlines
    // so the outlines stay on top. A summary signature takes precedence over the reference block.
    if (tipoConfiguracao == CORPO) {
      desenharMargem(g, CORPO);
    }
    
    else if (tipoConfiguracao == CABECALHO_RODAPE) {
      desenharMargem(g, CABECALHO);
    
      if ((assSumario).exibir()) {
        pintarAssinatura(g, SUMARIO);
      }
      else if (assSumario.exibirReferencia()) {
    	  pintarReferencia(g);
      }
      
      if (assRodape.exibir()) {
        pintarAssinatura(g, RODAPE);
      }
      
      if(exibirSumario){
    	  desenharMargem(g, SUMARIO);
      }
      
      if(exibirRodapeExame)
    	  desenharMargem(g, RODAPE_EXAME);
      
      desenharMargem(g, RODAPE);
      
    }
    
    else if (tipoConfiguracao == CABECALHO) {
      desenharMargem(g, CABECALHO);
    }
  }

  /**
   * Draws the area as a dashed box whose top edge leaves a gap for the label. The caller's stroke
   * is saved and restored afterwards. The body label includes the page number shown.
   */
  private void desenharMargem(Graphics g, int local)
  {
    if (tamanho != null) {
      Graphics2D g2d = (Graphics2D) g;
      
      Stroke strokeTmp = g2d.getStroke();

      g2d.setFont(this.getFontePadrao());
      
      g2d.setColor(Color.blue);
      
      g2d.setStroke(Regua.TRACEJADO);
      
      Rectangle rec = retanguloArea(local);
      
      String rotulo = "";
      
      switch (local) {
        case CORPO:
          rotulo = "Corpo (Página: " + controlePaginas.getPaginaAtual() + ")";
          break;
          
        case CABECALHO:
          rotulo = "Cabeçalho";
          break;
        
        case RODAPE:
          rotulo = "Rodapé";
          break;
          
        case SUMARIO:
          rotulo = "Sumário";
          break;
          
        case RODAPE_EXAME:
        	rotulo = "Rodapé do exame";
          break;            
      }
      
      int w = g2d.getFontMetrics().stringWidth(rotulo);

      g2d.drawLine(rec.x, rec.y, rec.x + 10, rec.y);
      
      g2d.drawLine(rec.x + 12 + w, rec.y, rec.x + rec.width, rec.y);
      
      g2d.drawString(rotulo, rec.x + 11, rec.y);
      
      g2d.drawLine(rec.x, rec.y, rec.x, rec.y + rec.height);
      
      g2d.drawLine(rec.x, rec.y + rec.height, rec.x + rec.width, rec.y + rec.height);
      
      g2d.drawLine(rec.x + rec.width, rec.y, rec.x + rec.width, rec.y + rec.height);
      
      g2d.setStroke(strokeTmp);
    }
  }

  /**
   * A footer signature with tipo 0, posicao 11 and an absolute offset strictly inside the footer
   * height is placed at that offset from the top. Otherwise posicao 1 puts it at the area top for
   * tipo 0, or just above the area for other tipos, and any other posicao aligns it with the area
   * bottom.
   */
  private void pintarAssinatura(Graphics g, int local)
  {
    if (local == SUMARIO || local == RODAPE) {
      ParametrosAssinatura assina = local == SUMARIO ? assSumario : assRodape;

      Rectangle rec = retanguloArea(local);

      int h = assina.getAltura();

      int y = rec.y;

      if (local == RODAPE && assina.getTipo() == 0 && assina.getPosicao() == 11 && 
    		  (assina.getPosicaoAbsoluto() > 0 && assina.getPosicaoAbsoluto() < rec.height)) {
        y += assina.getPosicaoAbsoluto();
      }
      else{
          if (assina.getPosicao() == 1) {
            y += assina.getTipo() == 0 ? 0 : -h;
          }
          
          else {
            y += rec.height - h;
          }
      }

      g.setColor(COR_1);

      g.fillRect(rec.x, y, rec.width, h);
      

      g.setColor(COR_BORDA_ASSINATURA);

      g.drawRect(rec.x, y, rec.width, h);
      

      g.setFont(new Font("Arial", Font.BOLD, 20));

      g.setColor(COR_BORDA_ASSINATURA);
      
      String texto = local == SUMARIO ? "Assinatura Sumário" : "Assinatura Rodapé";
      
      FontMetrics met = g.getFontMetrics();
      
      int yTmp = y + (met.getHeight() + h) / 2 - met.getDescent();
      
      int textoW = met.stringWidth(texto);

      // Alignment 2 puts the text at the left, 0 centres it, and any other value puts it at the
      // right.
      int x = assina.getAlinhamento() ==  2
          ? rec.x
          : (assina.getAlinhamento() ==  0 
        		  ? rec.x + (rec.width - textoW) / 2 
        		  : rec.x + rec.width - textoW);
      
      g.drawString(texto, x, yTmp);

      if (assina.getCampoBanco() != null) {
        
    	g.setFont(new Font("Arial", Font.BOLD, 12));
      
    	  met = g.getFontMetrics();
      
    	  texto = "(" + assina.getCampoBanco().getDescricao() + ")";
        // The bank field name is centred under the title in a smaller bold font.
        g.drawString(texto, x + (textoW - met.stringWidth(texto)) / 2, yTmp + met.getHeight() - met.getDescent());
      }
    }
  }
  
  /**
   * Painted only when the summary is shown, a reference is enabled and its height is positive. The
   * grey block is clipped to the summary. The part that would stick out is painted pink below it.
   * For example, with summary height 80, posicao 50 and altura 40, the grey block is 30 high and
   * the pink block 10.
   */
  private void pintarReferencia(Graphics g) {
	    ParametrosAssinatura assina = assSumario;

	    if (exibirSumario && assina.exibirReferencia() && getAlturaReferenciaSumario()>0) {
		      Rectangle rec = retanguloArea(Pagina.SUMARIO);

		      int y = rec.y + getPosicaoReferenciaSumario();
		      int h = y + getAlturaReferenciaSumario() > rec.y + rec.height ? rec.height - getPosicaoReferenciaSumario() : getAlturaReferenciaSumario();
		      
		        g.setColor(Pagina.COR_1);
		        g.fillRect(rec.x, y, rec.width, h);
		        
		        g.setColor(COR_BORDA_ASSINATURA);
		        
		        g.drawRect(rec.x, y, rec.width, h);
		        if((y + getAlturaReferenciaSumario()) > (rec.y + rec.height) ) {
		        	g.setColor(Color.PINK);
		        	g.fillRect(rec.x, y + (rec.height - getPosicaoReferenciaSumario()), rec.width, getAlturaReferenciaSumario() - (rec.height - getPosicaoReferenciaSumario()));
		        }
		   
		        g.setFont(new Font("Arial", Font.BOLD, 20));
		        
		        g.setColor(COR_BORDA_ASSINATURA);
		        
		        String texto = "Referências" ;
		        FontMetrics met = g.getFontMetrics();
		        int yTmp = y + (met.getHeight() + h) / 2 - met.getDescent();
		        int textoW = met.stringWidth(texto);

		        int x = getAlinhamentoReferenciaSumario() ==  2 
		              ? rec.x 
		              : (getAlinhamentoReferenciaSumario() ==  0
		            		  ? rec.x + (rec.width - textoW) / 2 
		            		  : rec.x + rec.width - textoW);
		             
		        g.drawString(texto, x, yTmp);
		 }
  }

  /**
   * Desenha as linhas guias da pagina
   * 
   * @param g
   *          Graphics usado para pintar.
   */
  private void desenharLinhasGuias(Graphics g)
  {
    // Lines span only the current clip, which keeps partial repaints cheap. Positions of 15 or
    // less are not drawn.
    Rectangle area = g.getClipBounds();

    Iterator iter = linhasGuias.iterator();
    
    while (iter.hasNext()) {
      LinhaGuia linha = (LinhaGuia) iter.next();
      
      g.setColor(linha.getCor());
      
      if(linha.getPosicao() > 15) {
        if (linha.horizontal()) {
          g.drawLine(area.x, linha.getPosicao(), area.x + area.width, linha.getPosicao());
        }
        else {
          g.drawLine(linha.getPosicao(), area.y, linha.getPosicao(), area.y + area.height);
        }
      }
    }
  }

  /**
   * Retorna os atributos das linhas guias redimensionaveis da classe.
   * 
   * @return Atributos em XML adequados as linas guias.
   */
  private String getAtributosLinhaGuia()
  {
    // Only resizable lines are written, each one as its position and orientation.
    StringBuilder bui = new StringBuilder();

    Iterator itr = linhasGuias.iterator();

    while (itr.hasNext()) {
      LinhaGuia linha = (LinhaGuia) itr.next();

      if (linha.getRedimensionar()) {
        String tmp = StringUtil.getTag("pos", String.valueOf(linha.getPosicao())) + StringUtil.getTag("orientacao", String.valueOf(linha.getOrientacao()));
        
        bui.append(StringUtil.getTag("linhaGuia", tmp));
      }
    }

    return bui.toString();
  }

  /**
   * Rebuilds each line from its pos and orientacao tags. The flag decides whether it is a user
   * line or a fixed one.
   */
  private void setAtributosLinhaGuia(String atr, boolean redimensionar)
  {
    String[] linhas = StringUtil.getValores(atr, "linhaGuia");
    
    for (int i = 0; i < linhas.length; i++) {
      int pos = StringUtil.getInt(linhas[i], "pos");

      int orientacao = StringUtil.getInt(linhas[i], "orientacao");
      
      LinhaGuia linha = new LinhaGuia(orientacao, redimensionar);

      linha.setPosicao(pos);

      adicionarLinhaGuia(linha);
    }
  }
  
  /**
   * Define as margens e o tamanho da página a partir do XML do modelo
   * @param xmlExame XML do modelo
   */
  public void setMargensFromXML(String xmlExame)
  {
    // The header height is folded into the top margin, and the footer, visible summary and visible
    // exam footer heights are folded into the bottom margin. The body area then spans the space
    // between the other model's header and footer areas. For example, a top margin of 20 with a
    // header of 100 gives 120. Null input does nothing.
    if ( xmlExame != null) {
        String propriedades = StringUtil.getValor(StringUtil.getValor(xmlExame, "pagina"), "propriedades");

        setMargem(StringUtil.getValor(propriedades, "margemEsquerda"), 0);
        
        setMargem(StringUtil.getValor(propriedades, "margemDireita"), 1);
        
        setMargem(StringUtil.getInt(propriedades, "margemSuperior") + StringUtil.getInt(propriedades, "alturaCabecalho"), 2);
     
        setMargem(StringUtil.getInt(propriedades, "margemInferior") + StringUtil.getInt(propriedades, "alturaRodape") + 
                  (StringUtil.getBoolean(propriedades, "exibirSumario") ? StringUtil.getInt(propriedades, "alturaSumario") : 0) + 
        		  (StringUtil.getBoolean(propriedades, "exibirRodapeExame") ? StringUtil.getInt(propriedades, "alturaRodapeExame") : 0), 3);
     
        setTamanho(StringUtil.getValor(propriedades, "largura"), StringUtil.getValor(propriedades, "altura"));
    }
  }
  
	/**Adiciona mensagens a função de desenhar mensagens do usuário na página
	 * @param msg Classe com o conjunto de atributos necessários para representar uma mensagem para o usuário
	 * **/
  public void addMensagensUsuario(MensagensConfigurador msg) {
	// The newest message is the one displayed. It stays until removerUltimaMensagem is called.
	mensagens.add(msg);
	if(mensagens.size()>0) {
		this.revalidate();
		this.repaint();
	}
  }

	/**Remove mensagem do usuario na página
	 * **/
  public void removerUltimaMensagem() {
	// Dropping the newest message shows the previous one, if any.
	if(mensagens.size()>0) {
		mensagens.remove((mensagens.size()-1));
		this.revalidate();
		this.repaint();
	}
  }
  
  public PanelControlePagina getControlePaginas() {
	return controlePaginas;
}
  
  public int getPaginaSelecionada() {
	  return controlePaginas.getPaginaAtual();
}
  
  /**
   * Detaches the page's components from the panel but keeps them in itens, and clears both
   * selections first. An unknown page number only clears the selections.
   */
  private void removeComponentesPagina(int pagina) {
  	preSelecao.removerSelecao();
  	selecao.removerSelecao();
  	if(getComponentesPagina(pagina)!=null) {
          for(Componente c: getComponentesPagina(pagina)) {
          	remove((Component)c);
          }
          
      }    
  }

	@Override
	public void paginaAdicionada(int paginaAtual, int novaPaginaSelecionada) {
  	// A page past the end gets a new empty list. Otherwise the lists from that page upward shift
  	// up one key and the inserted page gets an empty list. For example, with pages 1 to 3 and an
  	// insert at 2, the result is 1, empty, old 2, old 3. If the page shown was the insert index,
  	// its components have moved up one, so that key is the one detached.
  	if(itens.size()<novaPaginaSelecionada) {
  		itens.put(itens.size()+1, new ArrayList<Componente>());
  		removeComponentesPagina(paginaAtual);
  	}
  	else {
  		ArrayList<Componente> componenteAtual = new ArrayList<Componente>();
  		int quantidadePaginas = itens.size()+1;
  		for(int pagina = novaPaginaSelecionada; pagina <=quantidadePaginas; pagina++) {
  			if(novaPaginaSelecionada ==pagina) {
  				componenteAtual = (ArrayList<Componente>) itens.get(pagina); 
  				itens.put(pagina, new ArrayList<Componente>());	  				
  			}
  			else {
  				ArrayList<Componente> componenteAnterior = componenteAtual;
  				componenteAtual = (ArrayList<Componente>) itens.get(pagina);
  				itens.put(pagina, componenteAnterior);  				
  			}
  		}
  		if(paginaAtual==novaPaginaSelecionada) {
  			paginaAtual++;
  		}
  		removeComponentesPagina(paginaAtual);
   	}
  	
  	int novaPagina = novaPaginaSelecionada;
  	// Attaching the new page's components waits for the event queue. The component's selection and
  	// page references are reset before it is added.
  	SwingUtilities.invokeLater(new Runnable() {

          @Override
          public void run() {
          	itensPaginaAtual = itens.get(novaPagina);
          	for(Componente c: itensPaginaAtual) {
          		c.setSelecao(selecao);
          		c.setPagina(Pagina.this);
          		add((Component)c);
          	}
          	revalidate();
              repaint();
          }
      });
  	
  	
	}

	@Override
	public void proximaPagina() {
	  	// Uses getPaginaAtual()-1 as the page being left and detaches its components. The page now
	  	// reported as current is attached later on the event thread. A missing list is skipped.
	  	if(controlePaginas.getPaginaAtual() <= itens.size()) {
	  		removeComponentesPagina(controlePaginas.getPaginaAtual()-1);
	  		SwingUtilities.invokeLater(new Runnable() {
		        @Override
		        public void run() {
		          itensPaginaAtual = itens.get(controlePaginas.getPaginaAtual());
		          if(itensPaginaAtual!=null) {
		        	for(Componente c: itensPaginaAtual) {
		        		c.setSelecao(selecao);
		        		add((Component)c);
		        	}
		          }
		          	revalidate();
		        	repaint();
		        }
		  	});  		
	  	}
	}

	@Override
	public void paginaAnterior() {
	  	// Uses getPaginaAtual()+1 as the page being left. The new current page's list is attached
	  	// later.
	  	if(controlePaginas.getPaginaAtual() >= 1) {
	  		removeComponentesPagina(controlePaginas.getPaginaAtual() + 1);
	  		SwingUtilities.invokeLater(new Runnable() {

		        @Override
		        public void run() {
		        	itensPaginaAtual = itens.get(controlePaginas.getPaginaAtual());
		        	for(Componente c: itensPaginaAtual) {
		        		c.setSelecao(selecao);
		        		add((Component)c);
		        	}
		        	revalidate();
		        	repaint();
		        }
		    });    		
	  	}
	}

	@Override
	public void paginaRemovida(int paginaRemovida, int novaPaginaSelecionada) {
    // Works only when more than one page exists. The removed page's components are detached, then
    // each following list moves down one key to close the gap. For example, removing 2 from pages
    // 1 to 4 gives 1, old 3, old 4.
    if (controlePaginas.getTotalPaginas() > 1) {
      removeComponentesPagina(paginaRemovida);
      itens.remove(Integer.valueOf(paginaRemovida));
      for (int i = paginaRemovida; i <= itens.size(); i++) {
        if (itens.get(i) == null && itens.get(i+1) != null) {
          itens.put(i, itens.get(i+1));
          itens.remove(Integer.valueOf(i+1));
        }
      }    		
  	}
  	
  	SwingUtilities.invokeLater(new Runnable() {

		@Override
		public void run() {
			// The control's current page is attached after the removal, even when no page was
			// removed.
			itensPaginaAtual = itens.get(controlePaginas.getPaginaAtual());
        	for(Componente c: itensPaginaAtual) {
        		c.setSelecao(selecao);
        		add((Component)c);
        	}
			revalidate();
			repaint();
		}
	});
   	}

	public String getMascaraPdf() {
		return mascaraPdf;
	}

	public void setMascaraPdf(String mascaraPdf) {
		this.mascaraPdf = mascaraPdf;
	}

	public HashMap<String, ComponenteEditor> getTagsEmUso() {
		return this.listaTagsEmUso;		
	}

	/**
	 * Blank tags and null editors are ignored. A tag already in use is reassigned to the new
	 * editor.
	 */
	public void adicionaTagEmUso(String tag, ComponenteEditor componente) {
		if(!Funcoes.textoVazio(tag) && componente != null) {
			listaTagsEmUso.put(tag, componente);
		}
	}

	public void removeTagEmUso(String tag) {
		if(!Funcoes.textoVazio(tag)) {
			listaTagsEmUso.remove(tag);
		}
	}
	
	private boolean existeCampo(CamposDesmembramento campo) {
		return campo != null;
	}

}
