/*
 * Abstract Swing tab panel that shows lab exam rows in a TabelaModelada inside the top half of a
 * split pane, with a button panel, a hideable incremental search bar, a blinking tab alert and
 * right-click menus. Subclasses supply loadExames, getAtalhos, showPopupMenu and
 * exibeUltimoExportado. Columns are tracked by name in two lists, visible first and hidden after,
 * and getColIndice turns a name into a model index that every reader of tabelaExames relies on.
 * The Código column holds a branch prefix of ParametrosGerais.getDigitosTuboFilial() digits
 * followed by the requisition number, and several methods split it that way. reloadExames,
 * reloadLinha and the two enviarExamePara methods read that table and the database to refresh rows
 * or reset exam situations.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.abas.renderer.TabelaExamesRenderer;
import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TableUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.TabelaModelada;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;

public abstract class AbaPadrao extends JPanel
{
  public static final long PENDENTES_EXCLUIR = 1001002001L;

  public static final long PRONTOS_EXCLUIR = 1001003001L;
  public static final long PRONTOS_EXPORTAR = 1001003002L;
  public static final long PRONTOS_LIBERAR_UM = 1001003003L;
  public static final long PRONTOS_EDITAR = 1001003005L;
  public static final long PRONTOS_EDITAR_VALIDO = 1001003009L;
  
  /**
   * Column header names; they are both the header text added to tabelaExames and the keys looked
   * up by getColIndice, so renaming one changes both.
   */
  public static final String COL_CODIGO = "Código";
  public static final String COL_NOME = "Paciente";
  public static final String COL_SEXO = "Sexo";
  public static final String COL_IDADE = "Idade";
  public static final String COL_DATA = "Data";
  public static final String COL_HORA = "Hora";
  public static final String COL_MATERIAL = "Mat.";
  public static final String COL_EXAME = "Exame";
  public static final String COL_USUARIO = "Usuario";
  public static final String COL_SITUACAO = "Sit";
  public static final String COL_CONTADOR = "Contador";
  public static final String COL_FLAG = "F";
  public static final String COL_VALORALTERADO = "Valor Alterado";
  
  public static final String COL_MATCOD = "Cód. Mat.";
  public static final String COL_TUBO = "Tubo";
  public static final String COL_VALORES = "Valores";
  public static final String COL_DATAPREVISAO = "Previsão";
  public static final String COL_RACKPOS = "Rack";
  public static final String COL_URGENTE = "Urgente";
  public static final String COL_INTERFACE = "Interface";
  public static final String COL_ALTERNATIVO = "Alternativo";
  public static final String COL_EXAMEROTINA = "Exame da Rotina";
  public static final String COL_MULTIGUIA = "Multiguia";
  public static final String COL_CODIGOTEMP = "Código Temp.";
  public static final String COL_TUBOSFILHO = "Tubos Filhos";
  
  /**
   * Situation codes kept as strings because reloadLinha writes String.valueOf(situacao) into the
   * Sit column. SIT_RECOLETA is the only one declared as an int.
   */
  public static final String SIT_NAO_ENVIADO = String.valueOf(0);
  public static final String SIT_PENDENTE = String.valueOf(1);
  public static final String SIT_PRONTO = String.valueOf(2);
   public static final String SIT_REPETINDO = String.valueOf(3);
  public static final String SIT_A_REPETIR = String.valueOf(5);
  public static final String SIT_COM_REPETICAO = String.valueOf(4);
  public static final String SIT_PRONTO_VALIDADO = String.valueOf(7);
  public static final String SIT_EXPORTADO = String.valueOf(8);
  public static final int SIT_RECOLETA = 12;
  
  protected static final Cursor CURSOR_ESPERA = new Cursor(Cursor.WAIT_CURSOR);
  protected static final Cursor CURSOR_SETA = new Cursor(Cursor.DEFAULT_CURSOR);

  /**
   * Colors alternated by AlertThread on this tab's header; UIManager.getColor returns null when
   * the current look and feel has no such key.
   */
  protected Color COR_ALERTA     = SystemColor.inactiveCaption;
  protected Color COR_NORMAL     = UIManager.getColor("TabbedPane.unselectedTabBackground");
  protected Color TEXTO          = UIManager.getColor("TabbedPane.font");
  
  protected static final boolean ON = true;
  protected static final boolean OFF = false;
  
  // paineis
  protected JPanel jPanelMain = new JPanel(new BorderLayout());
  protected JPanel jPanelEquip = new JPanel(new BorderLayout());
  protected JPanel jPanelHeader = new JPanel(new BorderLayout());
  protected JPanel jPanelFoot = new JPanel(new BorderLayout());
  
  // botoes
  protected PanelBotoes button_panel = new PanelBotoes("Linha selecionada");

  // split panel
  protected JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

  // tabelas
  protected JScrollPane scrollExames = new JScrollPane();
  /**
   * Column-name to data-field pairs, filled only by the indexed addColVisivel; reloadLinha copies
   * exactly these fields from Exame.getDados into the row.
   */
  protected ArrayList<Coluna> colunas = new ArrayList<Coluna>();
  protected TabelaExamesRenderer renderer = new TabelaExamesRenderer();
  protected TabelaModelada tabelaExames = new TabelaModelada(new ArrayList<String>());
  /**
   * Visible names come first in the model, so their list position is their model index; hidden
   * names follow after all visible ones.
   */
  protected ArrayList<String> colunasVisiveis = new ArrayList<String>();
  protected ArrayList<String> colunasOcultas = new ArrayList<String>();

  /**
   * South strip whose preferred height is 0 while the search bar is hidden and 30 while it is
   * shown.
   */
  private JPanel jPanelInfo = new JPanel(new BorderLayout());

  private JPanel jPanelFind = new JPanel(new BorderLayout());
  /**
   * Null layout, so its children are positioned by the absolute bounds set in jbInit.
   */
  private JPanel jPanelFindLeft = new JPanel(null);
  private JTextField jTextFieldLocalizar = new JTextField();
  private JLabel jLabelLocalizar = new JLabel("Localizar:");
  private JLabel jLabelAlerta = new JLabel("Conteúdo não localizado!");

  /**
   * Current blinking thread; alertarUsuario replaces it and this_componentShown interrupts it.
   */
  AlertThread alerta = new AlertThread();

  /**
   * Popups filled in jbInit; which one appears for a row is decided by the subclass in
   * showPopupMenu.
   */
  protected JPopupMenu popupNaoEnviado = new JPopupMenu("Não Enviado");
  protected JPopupMenu popupPendente = new JPopupMenu("Pendete");
  protected JPopupMenu popupPronto = new JPopupMenu("Pronto");
  protected JMenuItem menuItemNaoEnviado = new JMenuItem("Enviar para aba de não enviados");
  protected JMenuItem menuItemPendente = new JMenuItem("Enviar para aba de exames em processamento");
  protected JMenuItem menuItemNaoEnviadoPronto = new JMenuItem("Enviar para aba de não enviados");
  protected JMenuItem menuItemPendentePronto = new JMenuItem("Enviar para aba de exames em processamento");
  
  /**
   * Filled by setFiliais, setColetas and setDestinos; protected so subclasses can read them.
   */
  protected String[] filiais;
  protected String[] coletas;
  protected String[] destinos; 

  protected int equipamento;
  
  /**
   * Exposed through setPermitirContadorCelulas and isPermitirContadorCelulas.
   */
  protected boolean permitirContadorCelulas = false;
  
  /**
   * Builds the layout through jbInit; any exception is shown through ErrorLogger instead of being
   * thrown, so construction always completes even if the panel is only partly built.
   */
  public AbaPadrao(LiberacaoExameMensagem liberacaoExameMensagem)
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "AbaPadrao:166");
    }
  }
  
  /**
   * Cria a aba com ou sem o destaque na coluna 'Valor Alterado'.
   * @param liberacaoExameMensagem
   * @param destacarExames
   */
  public AbaPadrao(LiberacaoExameMensagem liberacaoExameMensagem, boolean destacarExames)
  {
	  try
	  {
		  // The renderer flag is set before jbInit so the table is built with the chosen
		  // highlighting of the Valor Alterado column.
		  renderer.setDestacarValoresAlterados(destacarExames);
		  jbInit();
	  }
	  catch (Exception e)
	  {
		  ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "AbaPadrao:166");
	  }
  }

  private void jbInit() throws Exception
  {
    setLayout(new BorderLayout());

    jLabelLocalizar.setDisplayedMnemonic('F');
    jLabelLocalizar.setLabelFor(jTextFieldLocalizar);

    jLabelAlerta.setFont(new Font("Dialog", Font.BOLD, 11));
    jLabelAlerta.setForeground(Color.red);
    // Absolute bounds inside the null-layout jPanelFindLeft, to the right of the search field.
    jLabelAlerta.setBounds(new Rectangle(188, 6, 151, 15));
    jLabelAlerta.setVisible(false);

    scrollExames.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    add(jPanelMain, BorderLayout.CENTER);
    add(jPanelInfo, BorderLayout.SOUTH);

    jPanelEquip.add(jPanelHeader, BorderLayout.CENTER);

    jPanelHeader.add(button_panel, BorderLayout.CENTER);

    jPanelEquip.setFocusable(false);

    jLabelLocalizar.setBounds(new Rectangle(5, 6, 58, 15));
    jTextFieldLocalizar.setBounds(new Rectangle(62, 3, 121, 21));
    jPanelFind.setBorder(BorderFactory.createRaisedBevelBorder());
    jPanelFind.setPreferredSize(new Dimension(10, 30));
    // Height 0 keeps the search bar collapsed until showLocalizar grows it to 30.
    jPanelInfo.setPreferredSize(new Dimension(10, 0));
    jPanelMain.add(splitPane, BorderLayout.CENTER);
    splitPane.setBottomComponent(jPanelFoot);
    splitPane.setTopComponent(scrollExames);
    jPanelHeader.setPreferredSize(new Dimension(204, 50));

    jPanelFind.add(jPanelFindLeft, BorderLayout.CENTER);
    
    jPanelFindLeft.add(jTextFieldLocalizar, null);
    jPanelFindLeft.add(jLabelLocalizar, null);
    jPanelFindLeft.add(jLabelAlerta, null);
  
    scrollExames.setPreferredSize(new Dimension(700, 4));
    // F6 and F8 are mapped to "none" in all three input maps so JSplitPane's default bindings for
    // these keys (focus toggle and divider drag) do not fire from anywhere in the window.
    splitPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "none");
    splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "none");
    splitPane.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "none");
    splitPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");
    splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");
    splitPane.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");
    
    splitPane.setFocusable(false);
    
    // One-time setup on first show: attaches the table to the scroll pane and restores the divider
    // from the key "aba" plus the selected tab index, for example "aba2". It then removes listener
    // 0, which is this one because it was registered first. While the panel has no parent it stays
    // registered and runs again on the next show.
    addComponentListener(new java.awt.event.ComponentAdapter()
    {
    	@Override
      public void componentShown(ComponentEvent e)
      {
        scrollExames.setViewportView(tabelaExames);
        
        // restaura a posicao do divisor salva para a aba selecionada
        if ((JTabbedPane) AbaPadrao.this.getParent() != null)
        {
          int aba_sel = ((JTabbedPane) AbaPadrao.this.getParent()).getSelectedIndex();
          String loc = ParametrosLocais.getParametro("aba" + aba_sel);

          if (loc != null && !loc.equals(""))
          {
            splitPane.setDividerLocation(Integer.parseInt(loc));
          }
          removeComponentListener(AbaPadrao.this.getComponentListeners()[0]);
        }
      }
    });
    // Every resize of the table area stores the divider location under the same "aba" key and
    // writes the parameters out at once; a negative location is skipped.
    splitPane.getTopComponent().addComponentListener(new java.awt.event.ComponentAdapter()
    {
    	@Override
      public void componentResized(ComponentEvent e)
      {
        int loc = splitPane.getDividerLocation();
        if (loc >= 0)
        {
          int aba_sel = ((JTabbedPane) AbaPadrao.this.getParent()).getSelectedIndex();
          ParametrosLocais.setParametro("aba" + aba_sel, String.valueOf(loc));

          ParametrosLocais.salvaParametros();
        }
      }
    });
    // Runs on every show, unlike the one-time listener above.
    addComponentListener(new java.awt.event.ComponentAdapter()
    {
    	@Override
      public void componentShown(ComponentEvent e)
      {
        this_componentShown(e);
      }
    });
    // Each inserted or removed character reruns the search; changedUpdate only reports attribute
    // changes and is ignored.
    jTextFieldLocalizar.getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
    {
      @Override
      public void changedUpdate(DocumentEvent e)
      {}
      
      @Override
      public void insertUpdate(DocumentEvent e)
      {
        realizaBusca();
      }
      
      @Override
      public void removeUpdate(DocumentEvent e)
      {
        realizaBusca();
      }
    });
    // Enter moves focus to the table only when the last search found a match (realizaBusca_flag
    // false). Any other released key, including Enter after a failed search, calls showLocalizar
    // again.
    jTextFieldLocalizar.addKeyListener(new KeyAdapter()
    {
    	@Override
      public void keyReleased(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_ENTER && !realizaBusca_flag)
        {
          e.consume();
          tabelaExames.requestFocusInWindow();
        }
        else
        {
          showLocalizar();
        }
      }
    });
    // Key presses on the table go to jTextFieldLocalizar_keyPressed, which closes the search bar
    // on arrow navigation.
    tabelaExames.addKeyListener(new KeyAdapter()
    {
    	@Override
      public void keyPressed(KeyEvent e)
      {
        jTextFieldLocalizar_keyPressed(e);
      }
    });
    // Ctrl+L opens the search bar when the panel has focus, contains the focus, or sits in the
    // focused window.
    getInputMap(JPanel.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("control L"), "exibe");
    getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control L"), "exibe");
    getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control L"), "exibe");
    getActionMap().put("exibe", new AbstractAction("exibe")
    {
    	@Override
      public void actionPerformed(ActionEvent e)
      {
        showLocalizar();
      }
    });

    ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, true), "INFOREQUISICAO", new AbstractAction()
    {
    	@Override
      public void actionPerformed(ActionEvent e)
      {
        showReqInfo();
      }
    });

    // Not-sent rows can go to pending, pending rows to not-sent, and ready rows to either.
    popupNaoEnviado.add(menuItemPendente);
    
    popupPendente.add(menuItemNaoEnviado);
    
    popupPronto.add(menuItemNaoEnviadoPronto);
    popupPronto.add(menuItemPendentePronto);
    
    tabelaExames.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
    // The popup trigger is checked on both press and release because platforms differ on which
    // mouse event reports it.
    tabelaExames.addMouseListener(new MouseAdapter() {
    	@Override
    	public void mousePressed(MouseEvent e) { 
    		if (e.isPopupTrigger()) {
    			showPopupMenu(e);
    		} 
    	} 
    	
    	@Override
    	public void mouseReleased(MouseEvent e) {
    		if (e.isPopupTrigger()) {
    			showPopupMenu(e);
    		} 
    	}
    });
    
    menuItemPendente.addActionListener(new java.awt.event.ActionListener() {
    	@Override
    	public void actionPerformed(ActionEvent e) {
    		enviarExameParaPendente();
    	}
    });
    
    menuItemNaoEnviado.addActionListener(new java.awt.event.ActionListener() {
    	@Override
    	public void actionPerformed(ActionEvent e) {
    		enviarExameParaNaoEnviado();
    	}
    });
    
    menuItemPendentePronto.addActionListener(new java.awt.event.ActionListener() {
    	@Override
    	public void actionPerformed(ActionEvent e) {
    		enviarExameParaPendente();
    	}
    });
    
    menuItemNaoEnviadoPronto.addActionListener(new java.awt.event.ActionListener() {
    	@Override
    	public void actionPerformed(ActionEvent e) {
    		enviarExameParaNaoEnviado();
    	}
    });    
  }
  
  protected abstract void loadExames();
  
  /**
   * Abstract hooks that subclasses must supply.
   */
  public abstract String getAtalhos();

  public void setAmpulheta(boolean ampulheta_on)
  {
    Laboratorio.getInstancia().setCursor((ampulheta_on) ? CURSOR_ESPERA : CURSOR_SETA);
  }

  public int getRowCount()
  {
    return tabelaExames.getRowCount();
  }

  public int getSelectedRow()
  {
    return tabelaExames.getSelectedRow();
  }

  /**
   * Maps a column name to its model index: visible names by their own position, hidden names by
   * their position plus the visible count. Example: visible [Código, Paciente, Exame] and hidden
   * [Tubo, Interface] give Tubo 3, Interface 4 and any unknown name -1.
   */
  protected int getColIndice(String nome_coluna)
  {
    int c = colunasVisiveis.indexOf(nome_coluna);
    if (c >= 0)
    {
      return c;
    }
    c = colunasOcultas.indexOf(nome_coluna);
    if (c >= 0)
    {
      return colunasVisiveis.size() + c;
    }
    return -1;
  }
  
  protected int getColCount()
  {
    return colunasVisiveis.size() + colunasOcultas.size();
  }

  /**
   * Appends to the end of the visible list and the table but not to colunas, so reloadLinha does
   * not refresh this column from Exame data.
   */
  protected void addColVisivel(String nome_coluna)
  {
    colunasVisiveis.add(nome_coluna);
    tabelaExames.addColumn(nome_coluna);

  }

  /**
   * Records the name only; its index comes after all visible columns, so adding a visible column
   * later shifts every hidden index by one.
   */
  protected void addColOculta(String nome_coluna)
  {
    colunasOcultas.add(nome_coluna);
  }

  /**
   * Inserts at a given position, so the renderer's stored column indices are shifted by
   * corrigeIndices. Only this overload registers a Coluna, which reloadLinha later uses to refill
   * the column.
   */
  public void addColVisivel(int index, String nome_coluna, String nome_campo, boolean centralizada)
  {
    colunasVisiveis.add(index, nome_coluna);
    colunas.add(new Coluna(nome_coluna, nome_campo));
    tabelaExames.addColumn(index, nome_coluna, false);
    renderer.corrigeIndices(index);
    if (centralizada)
    {
      renderer.addColunaCentralizada(index);
    }
  }

  public void forceColSize(int index, int size)
  {
    tabelaExames.forceSize(index, size);
  }
  
  /**
   * Blinks only while this tab is not on screen. Any previous blinker is interrupted and a fresh
   * AlertThread started, since a thread cannot be restarted.
   */
  public void alertarUsuario()
  {
    if (!this.isShowing())
    {
      if (alerta != null && !alerta.isInterrupted())
      {
        alerta.interrupt();
      }
      alerta = new AlertThread();
      alerta.start();
    }
  }

  /**
   * Reloads all rows through loadExames while keeping the sort column and the selected exam. The
   * Código and Exame values of the selected row are remembered. After reloading and re-sorting, if
   * the same row index still holds that pair it is reselected; otherwise the table is scanned for
   * the pair. Example: row 4 held code 0010000456 with exam GLI, and after reload it sits at row
   * 7, so row 7 is selected. If the old index is now past the end, nothing is selected.
   */
  public void reloadExames()
  {
    // salva requisicao e exame da linha selecionada
    int selected = -1;
    String reqSel = "";
    String exaSel = "";

    int colCodigo = getColIndice(COL_CODIGO);
    int colExame = getColIndice(COL_EXAME);

    if (tabelaExames != null && tabelaExames.getRowCount() > 0 && colCodigo >= 0 && colExame >= 0)
    {
      selected = tabelaExames.getSelectedRow();

      if (selected >= 0 && selected < tabelaExames.getRowCount())
      {
        reqSel = (String) tabelaExames.getValueAt(selected, colCodigo);
        exaSel = (String) tabelaExames.getValueAt(selected, colExame);
      }
    }
    
    // Falls back to column 0 when there is no table to ask.
    int coluna_ordenada = 0;
    if (tabelaExames != null)
    {
      coluna_ordenada = tabelaExames.getColunaOrdenada();
    }

    // Recarrega a tabela.
    loadExames();

    // Reordena a tabela de acordo com a coluna ordenada anteriormente.
    tabelaExames.sortRowsByColumn(coluna_ordenada, true);

    // Busca requisicao e exame na tabela recarregada e seleciona a linha.
    try
    {
      // Checked against the reloaded row count; the old selection is restored only when that index
      // still exists.
      if (selected >= 0 && selected < tabelaExames.getRowCount())
      {
        int rowcount = tabelaExames.getRowCount();
        String req = (String) tabelaExames.getValueAt(selected, getColIndice(COL_CODIGO));
        String exa = (String) tabelaExames.getValueAt(selected, getColIndice(COL_EXAME));

        if (!reqSel.equalsIgnoreCase(req) || !exaSel.equalsIgnoreCase(exa))
        {
          for (int i = 0; i < rowcount; i++)
          {
            if (i > tabelaExames.getRowCount())
            {
              break;
            }

            req = (String) tabelaExames.getValueAt(i, getColIndice(COL_CODIGO));
            exa = (String) tabelaExames.getValueAt(i, getColIndice(COL_EXAME));

            if (reqSel.equalsIgnoreCase(req) && exaSel.equalsIgnoreCase(exa))
            {
              tabelaExames.selectRow(i);
              break;
            }
          }
        }
        else
        {
          tabelaExames.selectRow(selected);
        }
      }
    }
    catch (Exception e)
    {
        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "AbaPadrao: 552");
    }
    
    tabelaExames.revalidate();
    tabelaExames.grabFocus();
  }

  /**
   * Showing the tab stops any blinking alert, and AlertThread restores the normal color when
   * interrupted.
   */
  void this_componentShown(ComponentEvent e)
  {
    setCursor(CURSOR_ESPERA);
    setCursor(CURSOR_SETA);

    if (alerta != null && !alerta.isInterrupted())
    {
      alerta.interrupt();
    }
  }

  /**
   * True after the last search found no row; read by the Enter handling in jbInit.
   */
  protected boolean realizaBusca_flag = false;
  /**
   * Although a Thread is built, run() is called directly, so the search runs synchronously on the
   * calling thread, the event thread when triggered by typing. It scans the currently sorted
   * column for the first row whose lower-cased text starts with the lower-cased input, selects and
   * centres it, and clears the red alert. Example: sorted by Exame, typing "gl" selects the first
   * "Glicose" row. Empty input returns without touching colors or the flag.
   */
  public void realizaBusca()
  {
    Thread pesquisa = new Thread("Thread - Pesquisa (Abas)")
    {
    	@Override
      public void run()
      {
        String prefix = jTextFieldLocalizar.getText().toLowerCase();

        if (prefix.equals(""))
        {
          return;
        }

        Object cell;
        String value;
        int rows;
        int column;

        column = tabelaExames.getColunaOrdenada();
        rows = tabelaExames.getRowCount();

        for (int i = 0; i < rows; i++)
        {
          cell = tabelaExames.getValueAt(i, column);

          if (!(cell instanceof String))
          {
            // Scanning stops at the first non-String cell, including null, and falls through to
            // the not-found state.
            break;
          }

          value = ((String) cell).toLowerCase();

          if (value.startsWith(prefix))
          {
            tabelaExames.selectRow(i);
            TableUtil.scrollToCenter(tabelaExames, i);
            tabelaExames.repaint();
            jTextFieldLocalizar.setBackground(Color.white);
            jTextFieldLocalizar.setForeground(Color.black);
            jLabelAlerta.setVisible(false);
            realizaBusca_flag = false;
            return;
          }
        }
        // Not found: red field, beep, visible warning label and the flag set so Enter does not
        // leave the field.
        jTextFieldLocalizar.setBackground(Color.red);
        jTextFieldLocalizar.setForeground(Color.white);
        getToolkit().beep();
        jLabelAlerta.setVisible(true);
        realizaBusca_flag = true;
      }
    };
    pesquisa.run();
  }

  /**
   * Queued onto the event thread; it adds the search panel to the top of jPanelInfo, grows the
   * strip to 30 and focuses the field.
   */
  public void showLocalizar()
  {
    Runnable runnable = new Runnable()
    {
    	@Override
      public void run()
      {
        AbaPadrao.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        jPanelInfo.add(jPanelFind, BorderLayout.NORTH);
        jPanelInfo.setPreferredSize(new Dimension(10, 30));
        AbaPadrao.this.revalidate();
        AbaPadrao.this.repaint();
        jTextFieldLocalizar.grabFocus();

        AbaPadrao.this.setCursor(Cursor.getDefaultCursor());
      }
    };
    SwingUtilities.invokeLater(runnable);
  }

  /**
   * Runs immediately on the caller's thread. Setting the text to the typed character fires
   * insertUpdate, so a search starts with that first letter.
   */
  public void showLocalizar(char c)
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    jPanelInfo.add(jPanelFind, BorderLayout.NORTH);
    jPanelInfo.setPreferredSize(new Dimension(10, 30));
    revalidate();
    repaint();
    jTextFieldLocalizar.setText(String.valueOf(c));
    jTextFieldLocalizar.grabFocus();
    
    setCursor(Cursor.getDefaultCursor());
  }
  
  /**
   * Collapses the strip back to 0. Table focus is queued so it happens after the layout change is
   * processed.
   */
  public void hideLocalizar()
  {
    jPanelInfo.remove(jPanelFind);
    jPanelInfo.setPreferredSize(new Dimension(10, 0));
    jPanelInfo.revalidate();
    jPanelInfo.repaint();
    SwingUtilities.invokeLater(new Runnable()
    {
    	@Override
      public void run()
      {
        tabelaExames.grabFocus();
      }
    });
  }
  
  /**
   * Turns both null and the literal text "null" into an empty string.
   */
  public String notNull(String text)
  {
    return (text == null || text.equals("null")) ? "" : text;
  }

  /**
   * Opens the requisition info dialog for the selected row, or an empty one when nothing is
   * selected. With grouped guides enabled, the temporary code column is used instead of Código.
   * The code is split by the branch digit count; with 3 digits, "0010000456" gives branch "001"
   * and requisition 456. The glass pane captured before the dialog is reinstalled after it closes.
   */
  void showReqInfo()
  {
    int row = tabelaExames.getSelectedRow();
    GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) Laboratorio.getInstancia().getRootPane().getGlassPane();
    InfoRequisicao info = new InfoRequisicao(Laboratorio.getInstancia(), glassPaneMensagem);

    if (row >= 0 && row < tabelaExames.getRowCount())
    {
      String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGO));
      
      if(ParametrosGerais.isAgruparGuiasInterface())
      {
        req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGOTEMP));
      }
      
      String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
      req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

      if (!Funcoes.textoVazio(req_codigo))
      {
        info.setRequisicao(fil_codigo, Integer.parseInt(req_codigo));
      }
    }

    DialogUtil.centerAndShow(info, true, false);
    
    requestFocus();
    tabelaExames.grabFocus();

    Laboratorio.getInstancia().getRootPane().setGlassPane(glassPaneMensagem);
  }

  /**
   * Up or Down on the table closes the search bar when the selection can move. The current row is
   * reselected and the event is not consumed, so the table's own arrow handling still moves it.
   * With no selection and at least one row, row 0 is selected.
   */
  public void jTextFieldLocalizar_keyPressed(KeyEvent e)
  {
    int key = e.getKeyCode();
    int row = tabelaExames.getSelectedRow();
    
    if (key == KeyEvent.VK_UP && row >= 0 && row - 1 >= 0)
    {
      tabelaExames.selectRow(row);
      hideLocalizar();
    }
    else if (key == KeyEvent.VK_DOWN && row >= 0 && (row + 1 < tabelaExames.getRowCount()))
    {
      tabelaExames.selectRow(row);
      hideLocalizar();
    }
    else if ((key == KeyEvent.VK_DOWN || key == KeyEvent.VK_UP) && row < 0 && tabelaExames.getRowCount() > 0)
    {
      tabelaExames.selectRow(0);
      hideLocalizar();
    }
  }
  
  /**
   * Refreshes one row from the database: it builds an Exame from the row's branch, interface,
   * requisition, exam, material and tube codes and copies each registered Coluna field, with null
   * becoming "". It then writes situation, valor alterado (as a number, not text), user and an XML
   * rendering of the data map into their columns. On any failure the error is shown and the whole
   * table is reloaded instead. The hourglass cursor is shown meanwhile.
   */
  public void reloadLinha(int row)
  {
    setAmpulheta(true);
    
    if(row>=0 && row<tabelaExames.getRowCount())
    {
      String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGO));
      String exa_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_EXAME));
      String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_MATCOD));
      String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_TUBO));
      String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_INTERFACE));

      if(ParametrosGerais.isAgruparGuiasInterface())
      {
        req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGOTEMP));
      }
      
      String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
      req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

      try
      {
        Exame exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        int situacao = exame.getSituacaoExame();
        int valorAlterado = exame.getValorAlterado();
        String user = (!Funcoes.textoVazio(exame.getUsuarioExame())) ? exame.getUsuarioExame() : "";
        Map<String, Object> dados = exame.getDados();

        String xml = StringUtil.getXMLDeMap(dados);

        for (Coluna c : colunas)
        {
          tabelaExames.setValueAt(notNull((String) dados.get(c.getNomeCampo())), row, getColIndice(c.getNomeColuna()));
        }

        tabelaExames.setValueAt(String.valueOf(situacao), row, getColIndice(COL_SITUACAO));
        tabelaExames.setValueAt(valorAlterado, row, getColIndice(COL_VALORALTERADO));
        tabelaExames.setValueAt(String.valueOf(user), row, getColIndice(COL_USUARIO));
        tabelaExames.setValueAt(xml, row, getColIndice(COL_VALORES));
      }
      catch (Exception ex)
      {
        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "reloadLinha");
        reloadExames();
      }
    }

    setAmpulheta(false);
  }

  /**
   * Returns copies of the row arrays in exames whose branch, requisition number and tube equal
   * those of the given table row. Each array must be laid out by the same getColIndice positions.
   * Comparison is numeric, so with 3 branch digits "0010000456" and "001456" both give branch 1
   * and requisition 456. clone copies each array but not its elements.
   */
  protected ArrayList getRequisicaoExames(int row, ArrayList exames)
  {
    ArrayList requisicaoExames = new ArrayList();

    String aux = (String) tabelaExames.getValueAt(row, getColIndice(COL_CODIGO));

    int fil_codigo = Integer.parseInt(aux.substring(0, ParametrosGerais.getDigitosTuboFilial()));
    int req_codigo = Integer.parseInt(aux.substring(ParametrosGerais.getDigitosTuboFilial()));
    int rec_codigo = Integer.parseInt((String) tabelaExames.getValueAt(row, getColIndice(COL_TUBO)));

    for (int i = 0; i < exames.size(); i++)
    {
      Object[] exame = (Object[]) exames.get(i);

      aux = (String) exame[getColIndice(COL_CODIGO)];

      int filial = Integer.parseInt(aux.substring(0, ParametrosGerais.getDigitosTuboFilial()));
      int requisicao = Integer.parseInt(aux.substring(ParametrosGerais.getDigitosTuboFilial()));
      int tubo = Integer.parseInt((String) exame[getColIndice(COL_TUBO)]);

      if (fil_codigo == filial && req_codigo == requisicao && rec_codigo == tubo)
      {
        requisicaoExames.add(exame.clone());
      }
    }
    return requisicaoExames;
  }

  public TabelaModelada getTabela()
  {
    return tabelaExames;
  }

  public abstract void exibeUltimoExportado(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String usuario);

  public abstract void showPopupMenu(MouseEvent evento);

  /**
   * Low-priority thread that flips this tab's header between COR_ALERTA and COR_NORMAL every 500
   * ms until interrupted. The interrupt ends the loop through sleep's InterruptedException, even
   * if it arrives between sleeps, and the handler leaves the tab in COR_NORMAL.
   */
  class AlertThread extends Thread
  {
    public AlertThread()
    {
      setPriority(Thread.MIN_PRIORITY);
    }

    @Override
    public void run()
    {
      JTabbedPane pai = ((JTabbedPane) AbaPadrao.this.getParent());
      try
      {
        while (true)
        {
          pai.setBackgroundAt(pai.indexOfComponent(AbaPadrao.this), COR_ALERTA);
          pai.revalidate();
          pai.repaint();
          sleep(500);
          pai.setBackgroundAt(pai.indexOfComponent(AbaPadrao.this), COR_NORMAL);
          pai.revalidate();
          pai.repaint();
          sleep(500);
        }
      }
      catch (InterruptedException ex)
      {
        pai.setBackgroundAt(pai.indexOfComponent(AbaPadrao.this), COR_NORMAL);
      }
    }
  }
  
  /**
   * Pairs a table header name with the key of the matching value in the Exame.getDados map.
   */
  public class Coluna
  {
    private String nome_coluna;
    private String nome_campo;

    public Coluna(String nome_coluna, String nome_campo)
    {
      this.nome_coluna = nome_coluna;
      this.nome_campo = nome_campo;
    }

    public String getNomeColuna()
    {
      return nome_coluna;
    }

    public String getNomeCampo()
    {
      return nome_campo;
    }
  }
  
  /**
   * Resets each selected row's exams to situation 1 (pending) in the database. The row's Exame
   * text is split on spaces and paired with its material code. For each exam, split exams have all
   * their children set to 1 first, stored result XML is cleared, then the exam's own situation is
   * set. Updates share one Statement, closed in finally; a failure stops the remaining rows and is
   * shown through ErrorLogger.
   */
  public void enviarExameParaPendente()
  {
    if(tabelaExames.getSelectedRowCount() == 0)
    {
      return;
    }
    
    Statement st = null;
    
    try
    {
      st = Conexao.getStatement();
      
      for (int row : tabelaExames.getSelectedRows())
      {
        String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_CODIGO));
        String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_TUBO));
        String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_MATCOD));
        String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_SEXO));
        String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_IDADE));
        String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_NOME));
        String pac_exames = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_EXAME));
        String rack = null;
        // The rack position is read only when this tab has a Rack column; an empty rack picks the
        // setExmSituacao overload without it.
        if(getColIndice(COL_RACKPOS) >= 0)
        {
          rack = (String) tabelaExames.getValueAt(row, getColIndice(COL_RACKPOS));
        }
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_INTERFACE));
 
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

        // The Exame cell can list several exam names separated by spaces, for example "GLI URE"
        // gives two entries, each paired with the row's material code.
        ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(pac_exames.split(" "), mco_codigo);

        // situacao 1: pendente
        for(ExameMaterial e : exa_lista)
        {
          if(BDUtil.isExameDesmembrado(fil_codigo, int_codigo, e.getNomeExame(), e.getCodigoMaterial()))
          {
            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo, 1);
          }
          
          // Stored result values are cleared before the situation is reset.
          BDUtil.setExmXmlValores(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), mco_codigo, rec_codigo, "");
          
          if(Funcoes.textoVazio(rack))
          {
            BDUtil.setExmSituacao(st, fil_codigo, req_codigo, e.getNomeExame(), mco_codigo, 1, int_codigo, rec_codigo);
          }
          else
          {
            BDUtil.setExmSituacao(st, fil_codigo, req_codigo, e.getNomeExame(), mco_codigo, 1, rack, int_codigo, rec_codigo);
          }
        }
      }
      
      // Reached only when every update succeeded; an exception skips it.
      Conexao.arquivaSQL();
    }
    catch (final Exception ex)
    {
        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "AbaPadrao (1014)");
    }
    finally
    {
      try
      {
        if (st != null)
        {
          st.close();
        }
      }
      catch (SQLException ex)
      {
          ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "AbaPadrao (1020)");
      }
    }
  }
  
  /**
   * Same flow as enviarExameParaPendente but with situation 0 (not sent) and without passing a
   * rack position.
   */
  public void enviarExameParaNaoEnviado()
  {
    if(tabelaExames.getSelectedRowCount() == 0)
    {
      return;
    }
    
    Statement st = null;
    
    try
    {
      st = Conexao.getStatement();

      for (int row : tabelaExames.getSelectedRows())
      {
        String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_CODIGO));
        String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_TUBO));
        String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice(COL_MATCOD));
        String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_SEXO));
        String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_IDADE));
        String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_NOME));
        String pac_exames = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_EXAME));
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice(AbaPadrao.COL_INTERFACE));

        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

        ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(pac_exames.split(" "), mco_codigo);

        // situacao 0: nao enviado
        for(ExameMaterial e : exa_lista)
        {
          if(BDUtil.isExameDesmembrado(fil_codigo, int_codigo, e.getNomeExame(), e.getCodigoMaterial()))
          {
            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo, 0);
          }
          
          BDUtil.setExmXmlValores(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), mco_codigo, rec_codigo, "");
          
          BDUtil.setExmSituacao(st, fil_codigo, req_codigo, e.getNomeExame(), mco_codigo, 0, int_codigo, rec_codigo);
        }
      }
      
      // Like the pending case, reached only when no update threw.
      Conexao.arquivaSQL();
    }
    catch (final Exception ex)
    {
        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "AbaPadrao (1062)");
    }
    finally
    {
      try
      {
        if (st != null)
        {
          st.close();
        }
      }
      catch (SQLException ex)
      {
          ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "AbaPadrao (1068)");
      }
    }
  }
  
  public void setFiliais(String[] filiais)
  {
    this.filiais = filiais;
  }
  
  public void setColetas(String[] coletas)
  {
    this.coletas = coletas;
  }
  
  public void setDestinos(String[] destinos)
  {
    this.destinos = destinos;
  }
  
  /**
   * Stored for subclasses; nothing in this class reads it.
   */
  public void setEquipamento(int equipamento)
  {
    this.equipamento = equipamento;
  }
  
  public void setPermitirContadorCelulas(boolean p)
  {
    permitirContadorCelulas = p;
  }
  
  public boolean isPermitirContadorCelulas()
  {
    return permitirContadorCelulas;
  }
  
  /**
   * Empty here; subclasses that support editing results override it.
   */
  public void editarResultado(int row, boolean exportando)
  {
    
  }
}
