package evtevex.comum.padroes;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.relatorio.Editor;
import evtevex.relatorio.bean.RetornoFiltroIdade;
import evtevex.util.CheckItemFiltro;
import evtevex.util.CheckItemFiltroArray;
import evtevex.util.DocumentoMascara;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.componentes.FiltroFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Holds the filter registry, the paging state and the report-model persistence shared by all
 * report screens; this class is its own listener for every button it creates.
 */
public abstract class FrmRelPadrao extends FrmPadrao implements ActionListener, ImprimirRelatorioListener
{

   /**
    * Base web address for model downloads; importarLayoutDaWeb appends codigoAcesso passed through
    * Funcoes.preencheZero with width 10, then ".xml".
    */
   private static final String URL_IMPORTA_LAYOUT_WEB = "https://suporte.laudos.example/relatorios/";
   /**
    * Pixels of panelCard height kept free for the border and the navigation buttons. With a height
    * of 500, a new page starts once the accumulated filter height exceeds 415.
    */
   private static final int INSET_FILTRO = 85;

   /**
    * Right-hand area for subclass content; it takes all the extra width and the extra height of
    * the top row.
    */
   protected JPanel panelCentro = new JPanel();

   /**
    * Left filter column; exibirFiltros empties and rebuilds it on every call.
    */
   protected JPanel panelCard = new JPanel(new BorderLayout());
   private JPanel panelBotoes = new JPanel(new BorderLayout());

   protected JPanel panelBotoesE = new JPanel(new FlowLayout());
   private JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));
   /**
    * Every button is created with this as its listener, and actionPerformed tells them apart by
    * object identity.
    */
   protected JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null, true);
   private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, true);
   protected JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'C', this, null, null, true);
   /**
    * Hidden again by every exibirFiltros call and shown only by a Shift+click on Configurar, so it
    * disappears after a resize or a page change.
    */
   protected JButton buttonImportarLayout = ComponenteFactory.novoJButton("Importar da web", 'M', this, null, null, true);
   private JButton buttonProximo = ComponenteFactory.novoJButton("Próximo ►", 'P', this, null, null);
   private JButton buttonAnterior = ComponenteFactory.novoJButton("◄ Anterior", 'A', this, null, null);

   /**
    * Maps each filter name to its panel. Insertion order is both the display order and the order
    * of the variable names given to the Editor. Registering an existing name replaces the panel
    * but keeps its original position.
    */
   private LinkedHashMap<String, Component> componentes = new LinkedHashMap<String, Component>();
   /**
    * Age filters are stored here as well as in componentes, and getFiltroIdade reads their combo
    * from this map.
    */
   private LinkedHashMap<String, Component> componentesComboIdade = new LinkedHashMap<String, Component>();
   /**
    * Listeners run by Imprimir; duplicates are kept, so a listener added twice runs twice.
    */
   private ArrayList<ImprimirRelatorioListener> relatorioList = new ArrayList<ImprimirRelatorioListener>();
   /**
    * Extra variable names passed to the Editor after the filter names.
    */
   private ArrayList<String> variaveis = new ArrayList();
   /**
    * Key of the model row in relatoriosistema. The value -1 makes configurarRelatorio return at
    * once, but the other queries still use it as is.
    */
   private long codigoAcesso = -1;
   /**
    * Database field names handed to the Editor; when null, setCamposDoBanco is not called.
    */
   private String[] campos;

   /**
    * Index of the filter page on display; exibirFiltros steps it back when it points past the last
    * page.
    */
   private int paginaAtiva = 0;
   /**
    * Recomputed by each exibirFiltros call and used to enable Próximo.
    */
   private boolean haProxima = false;

   /**
    * Title given to montaBarraDescricao; it is the basis of the backup file name.
    */
   private String tituloTelaRelatorio = "";
   private GridBagConstraints constraints = new GridBagConstraints();

   /**
    * Any exception from building the UI is shown through ErrorLogger and not rethrown, so
    * construction still returns an object.
    */
   public FrmRelPadrao()
   {
      try
      {
         jbInit();
      }
      catch (Exception ex)
      {
         ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "FrmRelPadrao");
      }
   }

   /**
    * Returns the live map, so entries added or removed by a caller show up on the next
    * exibirFiltros call.
    */
   public LinkedHashMap<String, Component> getComponentes()
   {
      return componentes;
   }

   public ArrayList<String> getVariaveis()
   {
      return variaveis;
   }

   /**
    * Builds a two-column grid. The filter column sits on the left across both rows, the content
    * panel is top right and the button bar is bottom right.
    */
   private void jbInit() throws Exception
   {
      JPanel panelGridBagLayout = new JPanel(new GridBagLayout());
      panelGridBagLayout.setBorder(ScreenUtil.criarBordaVazia());

      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      // The column spans both rows and has weightx 0, so it keeps its preferred width (the 225 set
      // on panelAux) while panelCentro takes the rest.
      c.gridheight = 2;
      c.fill = GridBagConstraints.VERTICAL;
      c.weightx = 0;
      c.weighty = 1;
      panelGridBagLayout.add(panelCard, c);

      c.gridx = 1;
      c.gridheight = 1;
      c.fill = GridBagConstraints.BOTH;
      c.weightx = 1;
      panelGridBagLayout.add(panelCentro, c);

      // The button row has weighty 0, so it keeps its own height and panelCentro absorbs all the
      // vertical slack.
      c.gridy = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1;
      c.weighty = 0;
      panelGridBagLayout.add(panelBotoes, c);

      panelBotoes.add(panelBotoesE, BorderLayout.WEST);
      panelBotoes.add(panelBotoesD, BorderLayout.EAST);

      panelBotoesE.add(buttonConfigurar);
      buttonConfigurar.setName("buttonConfigurar");
      panelBotoesE.add(buttonImportarLayout);
      buttonImportarLayout.setName("buttonImportarLayout");

      panelBotoesD.add(buttonFechar);
      buttonFechar.setName("buttonFechar");

      setLayout(new BorderLayout());
      add(panelGridBagLayout, BorderLayout.CENTER);

      // Page capacity depends on the height of panelCard, so every resize repaginates the filters.
      addComponentListener(new ComponentAdapter()
      {
         @Override
         public void componentResized(ComponentEvent e)
         {
            exibirFiltros();
         }
      });

      // Subclass filters are added after this constructor returns, so this first call only builds
      // the empty frame and the buttons. The filters appear on a later call, such as the one made
      // by the resize listener.
      exibirFiltros();
      setName("FrmRelPadrao");
   }

   /**
    * Detects a filter panel whose only child is a JCheckBox. Such panels keep the height that
    * adicionaFiltroCheck gave them, while every other panel is forced to 20 px.
    */
   private boolean isFiltroCheck(JPanel panel)
   {
      return panel.getComponentCount() == 1 && panel.getComponent(0) instanceof JCheckBox;
   }

   /**
    * Splits componentes into pages by accumulated preferred height and shows only the page at
    * paginaAtiva. For example, with a height of 300 the limit is 215; each 20 px filter adds 20,
    * so the check first fails at the twelfth filter (220 > 215). Page 0 therefore holds 11
    * filters. While panelCard still has height 0, the limit is -85, so every filter, the first
    * included, opens a new page and page 0 stays empty.
    */
   private void exibirFiltros()
   {
      int somaAlturaComponentes = 0;
      panelCard.removeAll();
      Integer paginaAtual = 0;
      haProxima = false;

      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.weightx = 1;

      GridBagConstraints cAux = new GridBagConstraints();
      cAux.gridy = 0;
      cAux.gridx = 0;
      cAux.fill = GridBagConstraints.HORIZONTAL;
      cAux.weightx = 1;
      cAux.gridwidth = 2;
      cAux.insets = new Insets(0, 0, 0, 0);

      JPanel panelAux = new JPanel(new GridBagLayout());
      panelAux.setBorder(new TitledBorder("Filtro"));
      panelAux.setPreferredSize(new Dimension(225, 400));
      panelAux.setMinimumSize(new Dimension(225, 400));
      panelCard.add(panelAux, BorderLayout.CENTER);

      // Distribui os filtros em páginas conforme a altura disponível
      for (Component c : componentes.values())
      {
         if (c instanceof JPanel && !isFiltroCheck((JPanel) c))
         {
            // Fixes regular filters at 20 px, so that each one counts the same toward the page
            // limit.
            c.setPreferredSize(new Dimension(100, 20));
            c.setMinimumSize(new Dimension(100, 20));
         }

         // The limit is tested against the height accumulated before this filter, so a filter that
         // starts under the limit is placed on the page even if it runs past it.
         if (somaAlturaComponentes > panelCard.getBounds().getHeight() - INSET_FILTRO)
         {
            // Próximo is enabled only when a page break happens after the active page has started.
            if (paginaAtual == paginaAtiva)
            {
               haProxima = true;
            }
            paginaAtual++;
            // The counter restarts at zero, and this filter's own height is added below as the
            // first entry of the new page.
            somaAlturaComponentes = 0;
         }

         if (paginaAtual == paginaAtiva)
         {
            panelAux.add(c, cAux);
            cAux.gridy++;
         }
         somaAlturaComponentes += c.getPreferredSize().height;
         constraints.gridy++;
      }

      // When the active page is past the last one, which happens after the window grows, this
      // steps back one page and redraws. The recursion continues until a page has filters or page
      // 0 is reached.
      if (panelAux.getComponentCount() == 0 && paginaAtiva > 0)
      {
         paginaAtiva--;
         exibirFiltros();
         return;
      }

      adicionarBotoes(panelAux, cAux);
      // Hides the import button on each re-layout, undoing any earlier Shift+click reveal.
      buttonImportarLayout.setVisible(false);

      panelCard.revalidate();
      panelCard.repaint();
   }

   /**
    * Appends a stretch spacer and then the navigation and print buttons below the filters, using
    * the constraints left behind by exibirFiltros (gridy is already one past the last filter).
    */
   private void adicionarBotoes(JPanel panel, GridBagConstraints c)
   {
      // espaçador que empurra os botões para o fim do painel
      c.gridy++;

      // The spacer takes weighty 1 and absorbs the spare height, which keeps the buttons at the
      // bottom of the filter box.
      c.gridwidth = 2;
      c.weighty = 1;
      c.fill = GridBagConstraints.BOTH;
      panel.add(new JLabel(), c);

      c.fill = GridBagConstraints.NONE;
      c.weighty = 0;
      c.gridy++;
      c.gridwidth = GridBagConstraints.REMAINDER;

      buttonAnterior.setPreferredSize(new Dimension(100, 20));
      buttonAnterior.setMinimumSize(new Dimension(100, 20));
      c.insets = new Insets(10, 0, 0, 0);
      c.gridwidth = 1;
      c.gridx = 0;
      // Anterior is usable only from page 1 onward.
      buttonAnterior.setEnabled(paginaAtiva > 0);

      panel.add(buttonAnterior, c);
      buttonAnterior.setName("buttonAnterior");

      buttonProximo.setEnabled(haProxima);
      buttonProximo.setPreferredSize(new Dimension(100, 20));
      buttonProximo.setMinimumSize(new Dimension(100, 20));
      c.gridx = 1;
      panel.add(buttonProximo, c);
      buttonProximo.setName("buttonProximo");

      buttonImprimir.setPreferredSize(new Dimension(100, 25));
      buttonImprimir.setMinimumSize(new Dimension(100, 25));
      c.insets = new Insets(0, 0, 0, 0);
      c.gridy++;
      // Adding a component that is already in the panel moves it, so the final add in the branches
      // below decides where Imprimir ends up.
      panel.add(buttonImprimir, c);
      buttonImprimir.setName("buttonImprimir");

      // With a single page, both navigation buttons are hidden and Imprimir is indented 100 px on
      // its own row.
      if (!buttonAnterior.isEnabled() && !buttonProximo.isEnabled())
      {
         buttonAnterior.setVisible(false);
         buttonProximo.setVisible(false);
         c.insets = new Insets(0, 100, 0, 0);
         c.gridy++;
         panel.add(buttonImprimir, c);
         buttonImprimir.setName("buttonImprimir");
      }
      else
      {
         buttonAnterior.setVisible(true);
         buttonProximo.setVisible(true);
         // A 5 px bottom gap is added under Imprimir only when a next page exists.
         if (buttonProximo.isEnabled())
         {
            c.insets = new Insets(0, 0, 5, 0);
         }
         else
         {
            c.insets = new Insets(0, 0, 0, 0);
         }
         c.gridy++;
         panel.add(buttonImprimir, c);
         buttonImprimir.setName("buttonImprimir");
      }
   }

   /**
    * Static and constant: it returns -1, the same value that marks codigoAcesso as unset.
    */
   public static long getModuloAcesso()
   {
      return -1;
   }

   /**
    * Sets the key used by every relatoriosistema query and by the web file name; call it before
    * the user can press Configurar or Imprimir.
    */
   protected void setModuloAcesso(long acesso)
   {
      codigoAcesso = acesso;
   }

   /**
    * Controls only the visibility of Configurar, through Acesso.getAcesso for the given code,
    * which is independent of codigoAcesso.
    */
   protected void setModuloConfigurar(long acesso)
   {
      buttonConfigurar.setVisible(Acesso.getAcesso(acesso));
   }

   protected void setCamposConfigurador(String[] campos)
   {
      this.campos = campos;
   }

   protected void habilitaBotaoImprimir(boolean b)
   {
      buttonImprimir.setEnabled(b);
   }

   @Deprecated
   protected void montaTela()
   {
   }

   /**
    * Keeps the title as the basis of the backup file name before the description bar is built.
    */
   protected void montaBarraDescricao(String titulo, String descricao, String imagem)
   {
      tituloTelaRelatorio = titulo;
      Funcoes.criaBarraDescricao(this, titulo, descricao, imagem);
   }

   protected void adicionaNomeVariavel(String nome)
   {
      this.variaveis.add(nome);
   }

   /**
    * Each adicionaItemFiltro overload stores a FiltroFactory item filter under nome, and a
    * repeated nome replaces the earlier widget. The overloads differ only in which optional
    * arguments they forward.
    */
   protected void adicionaItemFiltro(String nome, String titulo, String tabela,
           String filtro, int colunaHint,
           String[] campos, String[] colunas, int[] tamanhoColunas)
   {
      componentes.put(nome, FiltroFactory.filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint));
   }

   protected void adicionaItemFiltro(String nomeFiltro, String titulo, String[] arrayDados, String[] campos)
   {
      componentes.put(nomeFiltro, FiltroFactory.filtroItens(titulo, arrayDados, campos));
   }

   /**
    * Forwards colunaHint twice, followed by the fixed flags false and true, to the advanced
    * factory overload together with executarAoAbrir.
    */
   protected void adicionaItemFiltroAvancado(String nome, String titulo, String tabela,
           String filtro, int colunaHint,
           String[] campos, String[] colunas, int[] tamanhoColunas, boolean executarAoAbrir,
           int[] colunasSelecionaveis)
   {
      componentes.put(nome, FiltroFactory.filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunasSelecionaveis, colunaHint, false, true, executarAoAbrir));
   }

   /**
    * Returns the stored object cast to CheckItemFiltro, so the caller can adjust it after
    * registration.
    */
   protected CheckItemFiltro adicionaRetornaItemFiltro(String nome, String titulo, String tabela,
           String filtro, int colunaHint,
           String[] campos, String[] colunas, int[] tamanhoColunas)
   {
      componentes.put(nome, FiltroFactory.filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint));
      return (CheckItemFiltro) componentes.get(nome);
   }

   protected CheckItemFiltro adicionaRetornaItemFiltroAvancado(String nome, String titulo, String tabela,
           String filtro, int colunaHint,
           String[] campos, String[] colunas, int[] tamanhoColunas, boolean executarAoAbrir,
           int[] colunasSelecionaveis)
   {
      componentes.put(nome, FiltroFactory.filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunasSelecionaveis, colunaHint, false, true, executarAoAbrir));
      return (CheckItemFiltro) componentes.get(nome);
   }

   protected void adicionaItemFiltro(String nome, String titulo, String tabela,
           String filtro, int colunaHint,
           String[] campos, String[] colunas, int[] tamanhoColunas,
           boolean considerarComoSelect)
   {
      componentes.put(nome, FiltroFactory.filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, considerarComoSelect));
   }

   protected void adicionaItemFiltro(String nome, String titulo, String tabela,
           String filtro, int colunaHint,
           String[] campos, String[] colunas, int[] tamanhoColunas,
           int colunaOrdenacao)
   {
      componentes.put(nome, FiltroFactory.filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunaOrdenacao));
   }

   protected void adicionaItemFiltro(String nome, String titulo, String tabela,
           String filtro, int colunaHint,
           String[] campos, String[] colunas, int[] tamanhoColunas,
           int colunaOrdenacao,
           boolean considerarComoSelect)
   {
      componentes.put(nome, FiltroFactory.filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunaOrdenacao, considerarComoSelect));
   }

   protected void adicionaItemFiltro(String nome, String titulo, String tabela,
           String filtro, int colunaHint,
           String[] campos, String[] colunas, int[] tamanhoColunas,
           int[] colunasSelecionaveis)
   {
      componentes.put(nome, FiltroFactory.filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunasSelecionaveis));
   }

   protected void adicionaItemFiltro(String nome, String titulo, String tabela,
           String filtro, int colunaHint,
           String[] campos, String[] colunas, int[] tamanhoColunas,
           int[] colunasSelecionaveis,
           boolean considerarComoSelect)
   {
      componentes.put(nome, FiltroFactory.filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunasSelecionaveis, considerarComoSelect));
   }

   protected void adicionaItemFiltro(String nome, String titulo, String tabela,
           String filtro, int colunaHint,
           String[] campos, String[] colunas, int[] tamanhoColunas,
           int[] colunasSelecionaveis,
           int colunaOrdenacao)
   {
      componentes.put(nome, FiltroFactory.filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunasSelecionaveis, colunaOrdenacao));
   }

   protected void adicionaItemFiltro(String nome, String titulo, String tabela,
           String filtro, int colunaHint,
           String[] campos, String[] colunas, int[] tamanhoColunas,
           int[] colunasSelecionaveis,
           int colunaOrdenacao,
           boolean considerarComoSelect)
   {
      componentes.put(nome, FiltroFactory.filtroItens(titulo, filtro, tabela, campos, colunas, tamanhoColunas, colunaHint, colunasSelecionaveis, colunaOrdenacao, considerarComoSelect));
   }

   protected void adicionaFiltroData(String nome, String titulo)
   {
      componentes.put(nome, FiltroFactory.filtroData(titulo));
   }

   protected void adicionaFiltroHora(String nome, String titulo)
   {
      componentes.put(nome, FiltroFactory.filtroHora(titulo));
   }

   /**
    * Registers the panel under the same name in both maps, which is what allows getFiltroIdade to
    * find its combo.
    */
   protected void adicionaFiltroIdade(String nome, String titulo, int selecaoInicial)
   {
      JPanel jPanel = FiltroFactory.filtroIdade(titulo, selecaoInicial);
      componentes.put(nome, jPanel);
      componentesComboIdade.put(nome, jPanel);
   }

   /**
    * Takes the child at index 1 as the hour field. This relies on the child order of the panel
    * built by the factory; another order would fail the cast.
    */
   protected TTextField adicionaRetornaFiltroHora(String nome, String titulo)
   {
      componentes.put(nome, FiltroFactory.filtroHora(titulo));
      JPanel aux = (JPanel) componentes.get(nome);
      return (TTextField) aux.getComponent(1);
   }

   protected void adicionaFiltroTexto(String nome, String titulo, int qtdeCaracteres)
   {
      componentes.put(nome, FiltroFactory.filtroTexto(titulo, qtdeCaracteres));
   }

   protected void adicionaFiltroComPesquisa(String nome, String titulo, int qtdeCaracteres, ActionListener action, int tipoCampo)
   {
      componentes.put(nome, FiltroFactory.filtroTextoComPesquisa(titulo, qtdeCaracteres, action, tipoCampo));
   }

   protected void adicionaFiltroNumero(String nome, String titulo, int qtdeCaracteres)
   {
      componentes.put(nome, FiltroFactory.filtroNumero(titulo, qtdeCaracteres));
   }

   protected void adicionaFiltroCombo(String nome, String titulo, Object[] itens, int selecaoInicial)
   {
      componentes.put(nome, FiltroFactory.filtroCombo(titulo, selecaoInicial, itens));
   }

   protected void adicionaFiltroComboPopupWidth(String nome, String titulo, Object[] itens, int selecaoInicial, int tamanhoPopup)
   {
      componentes.put(nome, FiltroFactory.filtroComboPopupWidth(titulo, selecaoInicial, tamanhoPopup, itens));
   }

   /**
    * Same child-index rule as adicionaRetornaFiltroHora: the combo is taken as child 1 of the
    * factory panel.
    */
   protected JComboBox adicionaRetornaFiltroCombo(String nome, String titulo, Object[] itens, int selecaoInicial)
   {
      componentes.put(nome, FiltroFactory.filtroCombo(titulo, selecaoInicial, itens));
      JPanel aux = (JPanel) componentes.get(nome);
      return (JComboBox) aux.getComponent(1);
   }

   protected TTextField adicionaRetornaFiltroData(String nome, String titulo)
   {
      componentes.put(nome, FiltroFactory.filtroData(titulo));
      JPanel aux = (JPanel) componentes.get(nome);
      return (TTextField) aux.getComponent(1);
   }

   /**
    * Sizes a check filter at 18 px plus 11 for each extra HTML line, matched case-insensitively
    * and only when both "<html>" and "<br>" appear. "<html>a<br>b<br>c" splits into 3 parts and
    * gives 18 + 22 = 40. A trailing "<br>" adds nothing, because split drops trailing empty
    * strings.
    */
   protected void adicionaFiltroCheck(String nome, String titulo, boolean selecionado)
   {
      int altura = 18;
      if (titulo != null && titulo.toLowerCase().indexOf("<html>") > -1 && titulo.toLowerCase().indexOf("<br>") > -1)
      {
         String[] linhas = titulo.toLowerCase().split("<br>");
         for (int i = 1; i < linhas.length; i++)
         {
            altura += 11;
         }
      }
      JPanel p = FiltroFactory.filtroCheck(titulo, selecionado, altura);
      p.setPreferredSize(new Dimension(100, altura));
      p.setMinimumSize(new Dimension(100, altura));
      p.setMaximumSize(new Dimension(100, altura));
      componentes.put(nome, p);
   }

   /**
    * Unlike adicionaFiltroCheck, it uses the factory's default size, and it returns child 0 as the
    * checkbox.
    */
   protected JCheckBox adicionaRetornaFiltroCheck(String nome, String titulo, boolean selecionado)
   {
      componentes.put(nome, FiltroFactory.filtroCheck(titulo, selecionado));
      JPanel aux = (JPanel) componentes.get(nome);
      return (JCheckBox) aux.getComponent(0);
   }

   protected void adicionaFiltroDecimal(String nome, String titulo, int qtdeCaracteres)
   {
      componentes.put(nome, FiltroFactory.filtroDecimal(titulo, qtdeCaracteres));
   }

   /**
    * Returns null when the name is unknown, when the filter reports isSelected false, or when the
    * column yields a null or empty array, so callers never receive an empty array. The component
    * must be a CheckItemFiltro, or the cast fails.
    */
   protected String[] getSelecionadosFiltro(String nome, int coluna)
   {
      Component c = componentes.get(nome);
      if (c != null && ((CheckItemFiltro) c).isSelected()
              && ((CheckItemFiltro) c).getSelecionados(coluna) != null
              && ((CheckItemFiltro) c).getSelecionados(coluna).length > 0)
      {
         String[] selecionados = ((CheckItemFiltro) c).getSelecionados(coluna);
         if (selecionados != null && selecionados.length > 0)
         {
            return selecionados;
         }
      }
      return null;
   }

   /**
    * Joins the selected values with commas and optionally wraps each one in single quotes. For
    * example, ["3","7"] with aspas gives "'3','7'". It returns null rather than "" when nothing is
    * selected.
    */
   protected String getSelecionadosFiltroValores(String nome, int coluna, boolean filtroAvancado, boolean aspas)
   {
      StringBuilder vlrSelecionados = new StringBuilder();
      String[] selecionados = null;

      if (filtroAvancado)
      {
         selecionados = getSelecionadosFiltroAvancado(nome, coluna);
      }
      else
      {
         selecionados = getSelecionadosFiltro(nome, coluna);
      }

      if (selecionados != null && selecionados.length > 0)
      {
         for (int i = 0; i < selecionados.length; i++)
         {
            if (i >= 1)
            {
               vlrSelecionados.append(",");
            }
            if (aspas)
            {
               vlrSelecionados.append("'");
            }
            vlrSelecionados.append(selecionados[i]);
            if (aspas)
            {
               vlrSelecionados.append("'");
            }
         }
         // substring from 0 to the full length yields the whole built text.
         return vlrSelecionados.substring(0, vlrSelecionados.length());
      }
      return null;
   }

   /**
    * Appends a clause only when something is selected. For example, with concat "and cod in" and
    * the values 3 and 7, it appends " and cod in ( 3,7 ) ". Otherwise sql is left untouched.
    */
   protected void getSelecionadosFiltroValoresConcat(String nomeFiltro, int coluna, StringBuilder sql, String concat, boolean filtroAvancado, boolean aspas)
   {
      String selecionados = this.getSelecionadosFiltroValores(nomeFiltro, coluna, filtroAvancado, aspas);
      if (selecionados != null)
      {
         sql.append(" ").append(concat).append(" ( ").append(selecionados).append(" ) ");
      }
   }

   /**
    * Same rules as getSelecionadosFiltro, but for CheckItemFiltroArray and always reading column
    * 0.
    */
   protected String[] getSelecionadosFiltroArray(String nome)
   {
      Component c = componentes.get(nome);
      if (c != null
              && ((CheckItemFiltroArray) c).isSelected()
              && ((CheckItemFiltroArray) c).getSelecionados(0) != null
              && ((CheckItemFiltroArray) c).getSelecionados(0).length > 0)
      {
         String[] selecionados = ((CheckItemFiltroArray) c).getSelecionados(0);
         if (selecionados != null && selecionados.length > 0)
         {
            return selecionados;
         }
      }
      return null;
   }

   /**
    * Same null rules, reading getSelecionadosAvancado for the given column.
    */
   protected String[] getSelecionadosFiltroAvancado(String nome, int coluna)
   {
      Component c = componentes.get(nome);
      if (c != null
              && ((CheckItemFiltro) c).isSelected()
              && ((CheckItemFiltro) c).getSelecionadosAvancado(coluna) != null
              && ((CheckItemFiltro) c).getSelecionadosAvancado(coluna).length > 0)
      {
         String[] selecionados = ((CheckItemFiltro) c).getSelecionadosAvancado(coluna);
         if (selecionados != null && selecionados.length > 0)
         {
            return selecionados;
         }
      }
      return null;
   }

   /**
    * Same null rules, returning every advanced selection without picking a column.
    */
   protected Object[] getSelecionadosFiltroAvancado(String nome)
   {
      Component c = componentes.get(nome);
      if (c != null
              && ((CheckItemFiltro) c).isSelected()
              && ((CheckItemFiltro) c).getSelecionadosAvancado() != null
              && ((CheckItemFiltro) c).getSelecionadosAvancado().length > 0)
      {
         Object[] selecionados = ((CheckItemFiltro) c).getSelecionadosAvancado();
         if (selecionados != null && selecionados.length > 0)
         {
            return selecionados;
         }
      }
      return null;
   }

   protected String getFiltroData(String nome)
   {
      return getFiltroTexto(nome);
   }

   protected String getFiltroHora(String nome)
   {
      return getFiltroTexto(nome);
   }

   /**
    * Reads the first TTextField child of the named panel. It returns "" when the name is unknown
    * or the panel has no such field; a registered non-JPanel would fail the cast.
    */
   protected String getFiltroTexto(String nome)
   {
      Component c = componentes.get(nome);

      JPanel p = (JPanel) c;
      if (p != null)
      {
         for (int i = 0; i < p.getComponentCount(); i++)
         {
            if (p.getComponent(i) instanceof TTextField)
            {
               return ((TTextField) p.getComponent(i)).getText();
            }
         }
      }
      return "";
   }

   /**
    * Same lookup as getFiltroTexto: the text of the first TTextField child, or "".
    */
   protected String getFiltroNumero(String nome)
   {
      Component c = componentes.get(nome);

      JPanel p = (JPanel) c;
      if (p != null)
      {
         for (int i = 0; i < p.getComponentCount(); i++)
         {
            if (p.getComponent(i) instanceof TTextField)
            {
               return ((TTextField) p.getComponent(i)).getText();
            }
         }
      }
      return "";
   }

   /**
    * Same lookup as getFiltroTexto, returning the raw text of the field.
    */
   protected String getFiltroDecimal(String nome)
   {
      Component c = componentes.get(nome);

      JPanel p = (JPanel) c;
      if (p != null)
      {
         for (int i = 0; i < p.getComponentCount(); i++)
         {
            if (p.getComponent(i) instanceof TTextField)
            {
               return ((TTextField) p.getComponent(i)).getText();
            }
         }
      }
      return "";
   }

   /**
    * Same lookup as getFiltroTexto, applied to the search-field panel.
    */
   protected String getFiltroComPesquisa(String nome)
   {
      Component c = componentes.get(nome);
      JPanel p = (JPanel) c;
      if (p != null)
      {
         for (int i = 0; i < p.getComponentCount(); i++)
         {
            if (p.getComponent(i) instanceof TTextField)
            {
               return ((TTextField) p.getComponent(i)).getText();
            }
         }
      }
      return "";
   }

   /**
    * Returns the selected item of the first JComboBox child, or "" when none is found. The result
    * can be null when the combo has no selection.
    */
   protected Object getFiltroCombo(String nome)
   {
      Component c = componentes.get(nome);

      JPanel p = (JPanel) c;
      if (p != null)
      {
         for (int i = 0; i < p.getComponentCount(); i++)
         {
            if (p.getComponent(i) instanceof JComboBox)
            {
               return ((JComboBox) p.getComponent(i)).getSelectedItem();
            }
         }
      }
      return "";
   }

   /**
    * Builds the result from two lookups, the combo from componentesComboIdade and the text field
    * from componentes, which hold the same panel unless the name was re-registered. Neither loop
    * stops early, so the last matching child wins. An unknown name yields a bean with neither
    * value set.
    */
   protected RetornoFiltroIdade getFiltroIdade(String nome)
   {
      RetornoFiltroIdade filtroIdadeBean = new RetornoFiltroIdade();

      Component c = componentesComboIdade.get(nome);
      JPanel p = (JPanel) c;
      if (p != null)
      {
         for (int i = 0; i < p.getComponentCount(); i++)
         {
            if (p.getComponent(i) instanceof JComboBox)
            {
               filtroIdadeBean.setTipoIdade((String) ((JComboBox) p.getComponent(i)).getSelectedItem());
            }
         }
      }

      Component cCombo = componentes.get(nome);
      p = (JPanel) cCombo;
      if (p != null)
      {
         for (int i = 0; i < p.getComponentCount(); i++)
         {
            if (p.getComponent(i) instanceof TTextField)
            {
               filtroIdadeBean.setIdade(((TTextField) p.getComponent(i)).getText());
            }
         }
      }

      return filtroIdadeBean;
   }

   /**
    * Returns -1 both for an unknown name and for a combo with no selection.
    */
   protected int getFiltroComboIndice(String nome)
   {
      Component c = componentes.get(nome);
      JPanel p = (JPanel) c;
      if (p != null)
      {
         for (int i = 0; i < p.getComponentCount(); i++)
         {
            if (p.getComponent(i) instanceof JComboBox)
            {
               return ((JComboBox) p.getComponent(i)).getSelectedIndex();
            }
         }
      }
      return -1;
   }

   /**
    * Returns false for an unknown name or a panel without a checkbox.
    */
   protected boolean getFiltroCheck(String nome)
   {
      Component c = componentes.get(nome);
      JPanel p = (JPanel) c;
      if (p != null)
      {
         for (int i = 0; i < p.getComponentCount(); i++)
         {
            if (p.getComponent(i) instanceof JCheckBox)
            {
               return ((JCheckBox) p.getComponent(i)).isSelected();
            }
         }
      }
      return false;
   }

   /**
    * Listeners registered here are the only work Imprimir triggers, apart from the date check and
    * the silent model import.
    */
   public void adicionaRelatorioListener(ImprimirRelatorioListener l)
   {
      relatorioList.add(l);
   }

   public void removeRelatorioListener(ImprimirRelatorioListener l)
   {
      relatorioList.remove(l);
   }

   /**
    * Checks every TTextField in every registered filter, including those on pages not shown.
    * Fields with a TDocument of type DATA, or a DocumentoMascara of tipo 4, are tested with
    * Funcoes.verificaData, and empty text passes. The first invalid date shows a warning, gets
    * focus and returns false.
    */
   public boolean validarComponentesData()
   {
      for (String s : componentes.keySet())
      {
         Component c = componentes.get(s);
         if (c instanceof JPanel)
         {
            JPanel p = (JPanel) c;
            if (p != null)
            {
               for (int i = 0; i < p.getComponentCount(); i++)
               {
                  TTextField.TDocument doc = null;
                  DocumentoMascara plainDocument = null;
                  if (p.getComponent(i) instanceof TTextField
                          && !(((TTextField) p.getComponent(i)).getDocument() instanceof DocumentoMascara))
                  {
                     doc = (TTextField.TDocument) ((TTextField) p.getComponent(i)).getDocument();
                  }
                  else if (p.getComponent(i) instanceof TTextField
                          && ((TTextField) p.getComponent(i)).getDocument() instanceof DocumentoMascara)
                  {
                     plainDocument = (DocumentoMascara) ((TTextField) p.getComponent(i)).getDocument();
                  }
                  if (doc != null && doc.getTipoDocumento() == TTextField.DATA)
                  {
                     String data = ((TTextField) p.getComponent(i)).getText();
                     if (!Funcoes.textoVazio(data) && !Funcoes.verificaData(data))
                     {
                        Funcoes.mensagem(this, "A data informada não é válida", Funcoes.MENSAGEM_AVISO);
                        ScreenUtil.requisitarFoco(p.getComponent(i));
                        return false;
                     }
                  }
                  else if (plainDocument != null && plainDocument.getTipoDocumento() == 4)
                  {
                     String data = ((TTextField) p.getComponent(i)).getText();
                     if (!Funcoes.textoVazio(data) && !Funcoes.verificaData(data))
                     {
                        Funcoes.mensagem(this, "A data informada não é válida", Funcoes.MENSAGEM_AVISO);
                        ScreenUtil.requisitarFoco(p.getComponent(i));
                        return false;
                     }
                  }
               }
            }
         }
      }
      return true;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Fechar only hides the screen.
      if (e.getSource() == buttonFechar)
      {
         setVisible(false);
      }
      else if (e.getSource() == buttonImprimir)
      {
         // Validation happens before the button is disabled, so an invalid date leaves Imprimir
         // usable.
         if (!validarComponentesData())
         {
            return;
         }
         // Nothing here turns Imprimir back on; that is left to the listeners or subclasses
         // through habilitaBotaoImprimir.
         habilitaBotaoImprimir(false);
         for (final ImprimirRelatorioListener i : relatorioList)
         {
            // Each listener gets its own thread, so listeners run concurrently and off the event
            // thread. Each thread checks the model and may import it silently before calling
            // imprimirPressionado.
            new Thread()
            {
               @Override
               public void run()
               {
                  if (!modeloConfigurado())
                  {
                     importarLayoutDaWeb(false);
                  }
                  i.imprimirPressionado();
               }
            }.start();
         }
      }
      else if (e.getSource() == buttonConfigurar)
      {
         // Shift+clique exibe o botão de importação da web
         if ((e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK)
         {
            buttonImportarLayout.setVisible(true);
         }
         else
         {
            // Imports the web model silently when no model is stored, so the editor opens with it
            // instead of an empty layout.
            if (!modeloConfigurado())
            {
               importarLayoutDaWeb(false);
            }
            configurarRelatorio();//cria a opção de configuração para o usuario
         }
      }
      else if (e.getSource() == buttonProximo)
      {
         // Paging only changes paginaAtiva; exibirFiltros clamps it if the page no longer exists.
         paginaAtiva++;
         exibirFiltros();
      }
      else if (e.getSource() == buttonAnterior)
      {
         paginaAtiva--;
         exibirFiltros();
      }
      else if (e.getSource() == buttonImportarLayout)
      {
         importarLayoutDaWeb(true);
      }
   }

   /**
    * Loads the stored model, opens a modal Editor with the database fields and the variable names,
    * and saves on OK. It does nothing while codigoAcesso is -1. A failed save calls
    * Conexao.anulaSQL and shows the error, and exceptions thrown during that recovery are
    * discarded.
    */
   private void configurarRelatorio()
   {
      if (codigoAcesso == -1)
      {
         return;
      }

      try
      {
         Statement st = Conexao.getStatement();
         StringBuilder buf = new StringBuilder("select rel_xml from relatoriosistema where rel_codigo = ");
         buf.append(codigoAcesso);
         ResultSet rs = Conexao.executeQuery(st, buf.toString());
         String modelo = "";
         if (rs.next())
         {
            modelo = rs.getString("rel_xml");
         }
         Editor editor = new Editor((JFrame) getTopLevelAncestor(), "Configurando relatório", true);
         if (campos != null)
         {
            editor.setCamposDoBanco(campos);
         }
         if (!Funcoes.textoVazio(modelo))
         {
            // Reads rel_xml again from the same current row; this runs only when the first read
            // was not empty.
            editor.setAtributos(rs.getString("rel_xml"));
         }
         // Filter names come first, in registration order, followed by the names from
         // adicionaNomeVariavel.
         String[] var = new String[componentes.size() + variaveis.size()];
         int i = 0;
         for (String c : componentes.keySet())
         {
            var[i++] = c;
         }
         for (String c : variaveis)
         {
            var[i++] = c;
         }
         editor.setVariaveis(var);
         // The dialog is modal, so this blocks until the user closes it, and editor.ok() then
         // reflects the user's choice.
         editor.setVisible(true);
         if (editor.ok())
         {
            try
            {
               // The edited XML goes through getAtributosEditor before the save, and the save is
               // confirmed with Conexao.arquivaSQL only if salvarAtributos does not throw.
               salvarAtributos(st, codigoAcesso, getAtributosEditor(editor.getAtributos()));
               Conexao.arquivaSQL();
            }
            catch (Exception ex)
            {
               try
               {
                  Conexao.anulaSQL();
                  ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FrmRelPadrao");
               }
               catch (Exception e)
               {
               }
            }
         }
      }
      catch (Exception ex)
      {
         ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FrmRelPadrao");
      }
   }

   /**
    * Requires valor to be non-null; an empty array leaves the filter unchanged. Otherwise it sets
    * the values for the column and marks the filter selected.
    */
   protected void setSelecionadosFiltro(String nome, int coluna, String[] valor)
   {
      Component c = componentes.get(nome);
      if (c != null && valor.length > 0)
      {
         ((CheckItemFiltro) c).setSelecionados(valor, coluna);
         ((CheckItemFiltro) c).setSelected(true);
      }
   }

   protected void setSelecionadosFiltroArray(String nome, int coluna, String[] valor)
   {
      Component c = componentes.get(nome);
      if (valorSelecionado(c, valor))
      {
         ((CheckItemFiltroArray) c).setSelecionados(valor, coluna);
         ((CheckItemFiltroArray) c).setSelected(true);
      }
   }

   /**
    * Shared guard: true only for a registered component and a non-empty array, and it throws when
    * valor is null.
    */
   private boolean valorSelecionado(Component c, String[] valor)
   {
      return c != null && valor.length > 0;
   }

   /**
    * Same guard as setSelecionadosFiltro, applied to the advanced selection.
    */
   protected void setSelecionadosFiltroAvancado(String nome, Object[] valores)
   {
      Component c = componentes.get(nome);
      if (c != null && valores.length > 0)
      {
         ((CheckItemFiltro) c).setSelecionadosAvancado(valores);
         ((CheckItemFiltro) c).setSelected(true);
      }
   }

   protected void setFiltroData(String nome, String valor)
   {
      setFiltroTexto(nome, valor);
   }

   /**
    * Despite its name, it writes valor into the hour field through setFiltroTexto.
    */
   protected void getFiltroHora(String nome, String valor)
   {
      setFiltroTexto(nome, valor);
   }

   /**
    * Sets every TTextField child, while the getter reads only the first. The name must be
    * registered, because a missing one leaves p null.
    */
   protected void setFiltroTexto(String nome, String valor)
   {
      Component c = componentes.get(nome);
      JPanel p = (JPanel) c;
      for (int i = 0; i < p.getComponentCount(); i++)
      {
         if (p.getComponent(i) instanceof TTextField)
         {
            ((TTextField) p.getComponent(i)).setText(valor);
         }
      }
   }

   /**
    * Same rule as setFiltroTexto: every TTextField child gets the value, and the name must be
    * registered.
    */
   protected void setFiltroNumero(String nome, String valor)
   {
      Component c = componentes.get(nome);

      JPanel p = (JPanel) c;
      for (int i = 0; i < p.getComponentCount(); i++)
      {
         if (p.getComponent(i) instanceof TTextField)
         {
            ((TTextField) p.getComponent(i)).setText(valor);
         }
      }
   }

   /**
    * Same rule as setFiltroTexto, applied to the search-field panel.
    */
   protected void setFiltroComPesquisa(String nome, String valor)
   {
      Component c = componentes.get(nome);
      JPanel p = (JPanel) c;
      for (int i = 0; i < p.getComponentCount(); i++)
      {
         if (p.getComponent(i) instanceof TTextField)
         {
            ((TTextField) p.getComponent(i)).setText(valor);
         }
      }
   }

   /**
    * Sets the selection on every JComboBox child; the name must be registered.
    */
   protected void setFiltroCombo(String nome, Object valor)
   {
      Component c = componentes.get(nome);

      JPanel p = (JPanel) c;
      for (int i = 0; i < p.getComponentCount(); i++)
      {
         if (p.getComponent(i) instanceof JComboBox)
         {
            ((JComboBox) p.getComponent(i)).setSelectedItem(valor);
         }
      }
   }

   /**
    * valor must be a decimal index within the combo's range. Integer.parseInt throws on other
    * text, and setSelectedIndex rejects indexes out of range.
    */
   protected void setFiltroComboPorIndice(String nome, String valor)
   {
      Component c = componentes.get(nome);

      JPanel p = (JPanel) c;
      for (int i = 0; i < p.getComponentCount(); i++)
      {
         if (p.getComponent(i) instanceof JComboBox)
         {
            ((JComboBox) p.getComponent(i)).setSelectedIndex(Integer.parseInt(valor));
         }
      }
   }

   /**
    * Sets every JCheckBox child of the named panel; the name must be registered.
    */
   protected void setFiltroCheck(String nome, boolean valor)
   {
      Component c = componentes.get(nome);

      JPanel p = (JPanel) c;
      for (int i = 0; i < p.getComponentCount(); i++)
      {
         if (p.getComponent(i) instanceof JCheckBox)
         {
            ((JCheckBox) p.getComponent(i)).setSelected(valor);
         }
      }
   }

   /**
    * Requests focus for the whole filter panel, not for a field inside it.
    */
   protected void requisitaFocoComponente(String nome)
   {
      JComponent component = (JComponent) componentes.get(nome);
      ScreenUtil.requisitarFoco(component);
   }

   /**
    * True when a row exists for codigoAcesso and its rel_xml is not empty. If the query fails, it
    * shows a message and returns true, so callers skip the web import. The result set and
    * statement are closed in every case.
    */
   private boolean modeloConfigurado()
   {

      Statement st = Conexao.getStatement();
      ResultSet rs = null;
      boolean retorno = true;
      try
      {
         StringBuilder buf = new StringBuilder();
         buf.setLength(0);
         buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(codigoAcesso);
         rs = Conexao.executeQuery(st, buf.toString());

         // rs.next() runs first, so getString is reached only when a row exists.
         retorno = rs.next() && !Funcoes.textoVazio(rs.getString(1));
      }
      catch (Exception e)
      {
         ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível verificar o modelo configurado", e.getStackTrace());
         return retorno;
      }
      finally
      {
         Conexao.fecharResultSet(rs);
         Conexao.fecharStatement(st);
      }
      return retorno;
   }

   /**
    * Downloads the model for codigoAcesso and rejects it when isRelatorioVazio says it has no
    * bands. It then updates the existing row after a confirmation and a local backup, or inserts a
    * new row. The same SQL runs on the default branch and is logged for every other integration
    * branch. Messages appear only when mostrarMensagem is true, so the silent calls from Imprimir
    * and Configurar drop any error.
    */
   private void importarLayoutDaWeb(boolean mostrarMensagem)
   {
      SplashMensagem splashMensagem = new SplashMensagem();
      splashMensagem.mostrar("Aguarde, importando modelo do relatório...");

      String mensagemErro = "";
      try
      {
         Statement st = Conexao.getStatement();
         StringBuilder buf = new StringBuilder();

         String urlAddress = URL_IMPORTA_LAYOUT_WEB + Funcoes.preencheZero(codigoAcesso, 10) + ".xml";
         String status = "";
         URL url = new URL(urlAddress);

         HttpURLConnection lista = (HttpURLConnection) url.openConnection();
         BufferedInputStream in = new BufferedInputStream(lista.getInputStream());

         StringBuilder xml = new StringBuilder();
         // Reads the response one byte at a time and appends each byte as one char.
         for (int valor = in.read(); valor != -1; valor = in.read())
         {
            xml.append((char) valor);
         }

         if (xml.length() > 0)
         {
            // Throws the private marker exception so that the catch below can give the
            // empty-layout message.
            if (isRelatorioVazio(xml.toString()))
            {
               throw new RelatorioVazioException();
            }

            buf.setLength(0);
            buf.append("select rel_codigo, rel_xml from relatoriosistema where rel_codigo = ");
            buf.append(codigoAcesso);
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            if (rs.next())
            {
               // Answering anything other than Yes returns before any write; the finally block
               // still hides the splash.
               int resposta = Funcoes.mensagem(Laboratorio.getInstancia(), "Já existe um modelo, deseja substituir?", Funcoes.MENSAGEM_PERGUNTA);
               if (resposta != JOptionPane.YES_OPTION)
               {
                  return;
               }
               // The current model is written to a file before it is replaced. A failure there
               // only shows a warning, and the update still goes ahead.
               gerarBackupModeloRelatorio(rs);
               buf.setLength(0);
               buf.append("update relatoriosistema set rel_xml = '");
               buf.append(StringUtil.textoDB(xml.toString()));
               buf.append("' where rel_codigo = ");
               buf.append(codigoAcesso);
               status = "atualizado";
            }
            else
            {
               buf.setLength(0);
               buf.append("insert into relatoriosistema(rel_codigo, rel_xml) values (");
               buf.append(codigoAcesso);
               buf.append(", '");
               buf.append(StringUtil.textoDB(xml.toString()));
               buf.append("')");
               status = "inserido";
            }

            // The row is written on the default branch first. Each other branch from
            // IntegracaoUtil receives the identical command text, and arquivaSQL runs only after
            // all of them have been logged.
            Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
            String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);
            for (String filial : filiaisIntegracao)
            {
               if (!filial.equals(Variaveis.filialPadrao))
               {
                  IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
               }
            }
            Conexao.arquivaSQL();

            if (mostrarMensagem)
            {
               Funcoes.mensagem(Laboratorio.getInstancia(),
                       "Modelo do relatório " + status + " com sucesso.",
                       Funcoes.MENSAGEM_INFORMACAO);
            }
         }
         else
         {
            // A response with no bytes gives its own message, and nothing is written.
            mensagemErro = "O arquivo importado está vazio.";
         }
      }
      catch (RelatorioVazioException e)
      {
         mensagemErro = "O layout do relatório da web está vazio.";
      }
      catch (FileNotFoundException e)
      {
         mensagemErro = "Não foi possível importar modelo da web. Arquivo não foi encontrado.";
      }
      catch (MalformedURLException e)
      {
         mensagemErro = "Endereço da web incorreto.";
      }
      catch (UnknownHostException e)
      {
         mensagemErro = "Verifique a conexão com a internet.";
      }
      catch (IOException e)
      {
         mensagemErro = "Leitura de dados incorreta.\nMensagem: " + e.getMessage();
      }
      catch (Exception e)
      {
         mensagemErro = "Não foi possível importar modelo da web.\nMensagem: " + e.getMessage();
         // Only the generic branch calls Conexao.anulaSQL; I/O errors occur before any SQL is run.
         try
         {
            Conexao.anulaSQL();
         }
         catch (SQLException e1)
         {
            mensagemErro = mensagemErro + "\nNão foi possível efeturar rollback de alterações.\n" + e.getMessage();
         }
      }
      finally
      {
         splashMensagem.apagar();
      }

      if (mostrarMensagem && !Funcoes.textoVazio(mensagemErro))
      {
         Funcoes.mensagem(Laboratorio.getInstancia(),
                 mensagemErro,
                 Funcoes.MENSAGEM_AVISO);
      }
   }

   /**
    * Returns false only when the text has a relatorio value containing bandas, which in turn
    * yields at least one banda, as extracted by StringUtil.getValor and getValores. Null, empty or
    * incomplete XML counts as empty.
    */
   public static boolean isRelatorioVazio(String xml)
   {
      if (Funcoes.textoVazio(xml))
      {
         return true;
      }

      String tagRelatorio = StringUtil.getValor(xml, "relatorio");
      if (Funcoes.textoVazio(tagRelatorio))
      {
         return true;
      }

      String tagBandas = StringUtil.getValor(tagRelatorio, "bandas");
      if (Funcoes.textoVazio(tagBandas))
      {
         return true;
      }

      String[] bandas = StringUtil.getValores(tagBandas, "banda");
      if (bandas == null || bandas.length == 0)
      {
         return true;
      }

      return false;
   }

   /**
    * Writes the current model to the user's home directory. The file name is the screen title with
    * accents removed, repeated spaces collapsed and spaces turned into underscores, followed by a
    * timestamp; "Mapa de Coleta" becomes "Mapa_de_Coleta_" plus the timestamp and ".xml". Any
    * failure is reported as a warning and not rethrown.
    */
   private void gerarBackupModeloRelatorio(ResultSet rsBackup) throws SQLException, IOException
   {
      try
      {
         tituloTelaRelatorio = StringUtil.removerAcentos(tituloTelaRelatorio);
         tituloTelaRelatorio = StringUtil.removeEspacosDuplicados(tituloTelaRelatorio);
         tituloTelaRelatorio = tituloTelaRelatorio.trim().replace(" ", "_");
         tituloTelaRelatorio = tituloTelaRelatorio + "_" + Funcoes.formataData("dd_MM_yyyy_HH_mm_ss", Calendar.getInstance().getTime()) + ".xml";

         String acessoBackup = "" + rsBackup.getLong("rel_codigo");
         String xmlBackup = rsBackup.getString("rel_xml");
         // Accepts only letters, digits, '-', '_' and '.' ending in .xml. A title with other
         // characters, such as a slash or parentheses, falls back to the rel_codigo followed by
         // ".xml".
         Pattern pattern = Pattern.compile("^[a-zA-Z0-9-_\\.]+\\.(xml|XML)$");
         Matcher matcher = pattern.matcher(tituloTelaRelatorio);

         if (!matcher.find())
         {
            tituloTelaRelatorio = acessoBackup + ".xml";
         }
         FileWriter file = null;
         try
         {
            // Cria arquivo de backup do modelo atual.
            file = new FileWriter(System.getProperty("user.home").toString() + "/" + tituloTelaRelatorio);
            file.write(xmlBackup);
         }
         finally
         {
            if (file != null)
            {
               file.close();
            }
         }
      }
      catch (Exception e)
      {
         Funcoes.mensagem(Laboratorio.getInstancia(),
                 "Não foi possível criar o arquivo de backup.",
                 Funcoes.MENSAGEM_AVISO);
      }
   }

   /**
    * Inserts or updates the model row for acesso, then logs the same command for every integrated
    * branch other than the default one. It throws on failure and leaves Conexao.arquivaSQL or
    * Conexao.anulaSQL to the caller. atributos comes already escaped by getAtributosEditor.
    */
   protected void salvarAtributos(Statement st, long acesso, String atributos) throws SQLException
   {
      StringBuilder buf = new StringBuilder();
      buf.delete(0,
              buf.length());
      buf.append("select rel_codigo from relatoriosistema where rel_codigo = ");
      buf.append(acesso);
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      buf.delete(0, buf.length());
      // The same builder now holds the write statement, and the identical text is both executed
      // and logged for the other branches.
      if (rs.next())
      {
         buf.append("update relatoriosistema set rel_xml = '");
         buf.append(atributos);
         buf.append("' where rel_codigo = ");
         buf.append(acesso);
      }
      else
      {
         buf.append("insert into relatoriosistema(rel_codigo, rel_xml) values (");
         buf.append(acesso);
         buf.append(", '");
         buf.append(atributos);
         buf.append("')");
      }
      Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
      String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);
      for (String filial : filiaisIntegracao)
      {
         if (!filial.equals(Variaveis.filialPadrao))
         {
            IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
         }
      }
   }

   /**
    * Escapes the editor's XML with StringUtil.textoDB before it is placed between single quotes in
    * the SQL; subclasses can override it.
    */
   protected String getAtributosEditor(String atributos)
   {
      return StringUtil.textoDB(atributos);
   }

   /**
    * Returns "" when no row exists for codigoAcesso, and the stored value as is otherwise.
    */
   protected String carregarXMLModelo() throws SQLException
   {
      Statement st = Conexao.getStatement();
      StringBuilder buf = new StringBuilder("select rel_xml from relatoriosistema where rel_codigo = ");
      buf.append(codigoAcesso);
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      String modelo = "";
      if (rs.next())
      {
         modelo = rs.getString("rel_xml");
      }
      return modelo;
   }

   /**
    * Used only inside importarLayoutDaWeb, to route a downloaded model without bands to its own
    * message.
    */
   private class RelatorioVazioException extends Exception
   {

   }
}
