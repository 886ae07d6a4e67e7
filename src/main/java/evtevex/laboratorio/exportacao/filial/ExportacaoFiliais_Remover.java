/*
 * Builds a three-step Swing wizard: pick table definitions, filter their rows, then hand the
 * chosen tables to an export run toward a destination filial code. A CardLayout holds the steps.
 * Step 0 is a check-box list of each field declared exactly as TabelaExportacao, found by
 * reflection. Step 1 pairs the ticked tables with a row table. Step 2 has the destination field, a
 * log area and a progress bar. abaSelecionada tracks the shown card, and arrumaBotoes uses it to
 * rebuild the footer, while listaTabelas and listaTabelasSelecionada carry the tables between
 * steps. The ListenerExportacao callbacks switch the footer buttons on and off around the export.
 */
package evtevex.laboratorio.exportacao.filial;

import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.RowSorter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

 /**
  * Acts as its own ActionListener for the footer and step buttons, as the ListSelectionListener of
  * the selected-table list, and as the ListenerExportacao handed to ThreadExportacao in exportar.
  */
 public class ExportacaoFiliais_Remover extends FrmPadrao implements ActionListener,
 ListSelectionListener, ListenerExportacao {

   /**
    * Footer buttons. Only those that arrumaBotoes adds for the current step are on screen;
    * Anterior is not added in jbInit, so it first appears after moving to step 1. The factory is
    * given this frame, whose actionPerformed tells the buttons apart by source.
    */
   private JButton  buttonFechar = ComponenteFactory.novoJButton( "Fechar", 'F', this, null, null, true),
                    buttonProximo = ComponenteFactory.novoJButton( "Próximo", 'P', this, null, null, true),
                    buttonAnterior = ComponenteFactory.novoJButton( "Anterior", 'A', this, null, null, true),
                    buttonNovo = ComponenteFactory.novoJButton( "Novo", 'N', this, null, null, true);

   //aba panelCentral
   private JPanel panelCentral = new JPanel(new CardLayout()),
                  panelBotoes = new JPanel( new FlowLayout( FlowLayout.RIGHT) ),
                  panelRodape = new JPanel( new BorderLayout() );

   //1ª aba panelCentral
   private JCheckBoxList listCheckBox = new JCheckBoxList();
   /**
    * Step 0 card content. listCheckBox holds listaTabelas in the same order, which
    * selecionarTodasTabelas relies on when it uses one index for both.
    */
   private JScrollPane scrollList = new JScrollPane( listCheckBox );
   private JPanel panelList = new JPanel( new BorderLayout() ),
                  panelListBotoes = new JPanel( new FlowLayout( FlowLayout.LEFT) );
   /**
    * Ticks every table in step 0 that is not yet ticked.
    */
   private JButton buttonTodasTabelas = ComponenteFactory.novoJButton( "Selecionar Todas", 'S', this, null, null, true);

   //2ª aba panelCentral
   private JPanel panelCentralFiltro = new JPanel( new BorderLayout() );

   /**
    * Left side of step 1, listing only the tables ticked in step 0; jbInit fixes its width at 250
    * pixels.
    */
   private JPanel panelTabelas = new JPanel( new BorderLayout() );
   /**
    * Row i here is element i of listaTabelasSelecionada; valueChanged, marcarTodos, desmarcarTodos
    * and adicionarLinha all index that list with this list's selected index.
    */
   private JList listTabelas = new JList();
   private JScrollPane scrollTabelas = new JScrollPane( listTabelas);

   private JPanel panelFiltro = new JPanel( new BorderLayout() );
   /**
    * Shows the filtered rows of the table picked in listTabelas; a click or the Space key on a row
    * toggles it through adicionarLinha.
    */
   private JTable tableFiltro = new JTable();
   /**
    * Replaced by configModel each time a table is picked in listTabelas and null until the first
    * pick; proximo gives tableFiltro a different model without touching this field.
    */
   private DefaultTableModel model = null;
   private JScrollPane scrollFiltro = new JScrollPane( tableFiltro );
   private JPanel panelFiltroBotoes = new JPanel( new FlowLayout( FlowLayout.RIGHT) );
   /**
    * Plain buttons not built by ComponenteFactory, so jbInit registers this frame as their
    * listener itself.
    */
   private JButton buttonFiltroTodos = new JButton( "Todos"),
                   buttonFiltroNenhum = new JButton( "Nenhum");
                   /**
                    * Holds buttonTodasTabelasFiltro under the selected-table list.
                    */
                   private JPanel panelFiltroTabelasBotoes = new JPanel( new FlowLayout( FlowLayout.LEFT) );
   /**
    * Filters and marks all rows of each step-1 table that was not picked as a dependency.
    */
   private JButton buttonTodasTabelasFiltro = ComponenteFactory.novoJButton( "Selecionar Todas", 'S', this, null, null, true);

   /**
    * Every table found by reflection in novo, in the order listCheckBox shows them.
    */
   private ArrayList listaTabelas = new ArrayList();
   /**
    * The tables ticked when entering step 1, rebuilt by proximo and passed as is to
    * ThreadExportacao by exportar.
    */
   private ArrayList listaTabelasSelecionada = new ArrayList();

   //3ª aba panelCentral
   private JPanel panelExportacao = new JPanel( new GridBagLayout() );
   private JLabel labelFilial = new JLabel( "Filial Destino");
   /**
    * Destination filial code; exportar turns its text into an int with Integer.parseInt.
    */
   private TTextField textFilial = ComponenteFactory.novoTTextField( 5, 1);
   /**
    * Icon-only lookup button, wired to Pesquisas.filial in jbInit.
    */
   private JButton buttonFilial = new JButton();
   /**
    * Shown only on step 2, where arrumaBotoes places it between Anterior and Fechar.
    */
   private JButton buttonExportar = ComponenteFactory.novoJButton( "Exportar", 'E', this, null, null, true);

   /**
    * Both go to ThreadExportacao; the text area also collects the messages passed to
    * erroExportacao.
    */
   private JProgressBar progressExportacao = new JProgressBar();
   private JTextArea textExportacao = new JTextArea();
   private JScrollPane scrollExportacao = new JScrollPane( textExportacao );

   /**
    * Index of the shown card: 0 table choice, 1 filter, 2 export. Only proximo and anterior change
    * it, each moving the CardLayout by one card to keep the two in step.
    */
   private int abaSelecionada = 0;

   /**
    * An exception while building the screen is shown through ErrorLogger, and the frame is still
    * created, possibly half built.
    */
   public ExportacaoFiliais_Remover() {
     try {
        jbInit();
      }
      catch(Exception ex) {
        ErrorLogger.mostraMensagem( null, ex.getMessage(), ex.getStackTrace() );
        }
      }

    /**
     * Builds the three cards and the footer, wires the listeners, then calls novo to load the
     * tables. It runs from the constructor after all field initializers, including the table
     * definitions at the end of the class, so they already exist when novo reads them.
     */
    private void jbInit() throws Exception
    {
      setLayout( new BorderLayout() );
      // Adds the title strip with its description and image.
      Funcoes.criaBarraDescricao( this, "Exportação entre filiais",
                  "Exporta os cadastros entre filiais", "export_filial.jpg");

      add( panelCentral, BorderLayout.CENTER );
      add( panelRodape, BorderLayout.SOUTH );
      panelRodape.add( panelBotoes, BorderLayout.SOUTH );

      // The first footer matches what arrumaBotoes builds for step 0: Novo, Próximo, Fechar.
      panelBotoes.add( buttonNovo );
      panelBotoes.add( buttonProximo );
      panelBotoes.add( buttonFechar );

      panelList.add( scrollList, BorderLayout.CENTER );
      panelList.add( panelListBotoes, BorderLayout.SOUTH );
      panelListBotoes.add( buttonTodasTabelas );

      // Fixes the selected-table panel at 250 pixels wide; in a BorderLayout WEST region only the
      // preferred width counts, and the height stretches with the card.
      Dimension d = new Dimension( 250, 20);
      panelTabelas.setPreferredSize( d );
      panelTabelas.setMaximumSize( d );
      panelTabelas.setMinimumSize( d );
      panelTabelas.setSize( d );

      panelCentralFiltro.add( panelTabelas, BorderLayout.WEST );
      panelTabelas.add( scrollTabelas, BorderLayout.CENTER );
      panelTabelas.add( panelFiltroTabelasBotoes, BorderLayout.SOUTH );
      panelTabelas.setBorder( BorderFactory.createTitledBorder( "Tabelas Selecionadas" ) );

      panelFiltroTabelasBotoes.add( buttonTodasTabelasFiltro );

      panelCentralFiltro.add( panelFiltro, BorderLayout.CENTER );
      panelFiltro.add( scrollFiltro, BorderLayout.CENTER );
      panelFiltro.add( panelFiltroBotoes, BorderLayout.SOUTH );
      panelFiltro.setBorder( BorderFactory.createTitledBorder( "Filtro" ) );

      panelFiltroBotoes.add( buttonFiltroNenhum );
      panelFiltroBotoes.add( buttonFiltroTodos );

      // The factory buttons receive this frame when created; these two plain buttons need it added
      // here.
      buttonFiltroNenhum.addActionListener( this );
      buttonFiltroTodos.addActionListener( this );

      // Pins the code field at 70 by 21 pixels; GridBagLayout falls back to the minimum size when
      // space is short, so setting it keeps the field from collapsing.
      d = new Dimension( 70, 21);
      textFilial.setPreferredSize( d );
      textFilial.setSize( d );
      textFilial.setMaximumSize( d );
      textFilial.setMinimumSize( d );

      buttonFilial.addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent e) {
          // Opens the filial lookup owned by the top-level window; a null result means nothing was
          // picked, and the field keeps its text.
          Hashtable resultado = Pesquisas.filial( getTopLevelAncestor(), true );
          if( resultado != null ) {
            // The chosen row carries the code under the key fil_codigo, and toString turns it into
            // the field text.
            textFilial.setText(resultado.get( "fil_codigo" ).toString() );
            }
          // Focus goes back to the field whether or not a filial was picked.
          textFilial.grabFocus();
          }
        });

      // Row 0 holds label, code field and lookup button in columns 0 to 2 with default
      // constraints, so they keep their preferred sizes.
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      panelExportacao.add( labelFilial, c);
      c.gridx ++;
      panelExportacao.add( textFilial, c);
      c.gridx ++;
      panelExportacao.add( buttonFilial, c);
      // Row 1: the log area spans five columns and takes all spare width and height.
      c.gridy ++;
      c.gridx = 0;
      c.gridwidth = 5;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.BOTH;
      panelExportacao.add( scrollExportacao, c);
      // Row 2 keeps fill BOTH and the five-column span, but weighty 0 gives the progress bar no
      // extra height, so it stays at its preferred height under the log.
      c.gridy ++;
      c.weighty = 0.0;
      panelExportacao.add( progressExportacao, c);

      // The names c1 to c3 only register the cards; navigation uses next and previous, so this add
      // order is the step order and must match abaSelecionada's 0, 1, 2.
      panelCentral.add( panelList, "c1");
      panelCentral.add( panelCentralFiltro, "c2");
      panelCentral.add( panelExportacao, "c3");

      // Read-only log; erroExportacao appends to it, and it is handed to ThreadExportacao.
      textExportacao.setEditable( false );
      textExportacao.setAutoscrolls( true );

      // Picking a table in step 1 reaches valueChanged, which fills the filter table.
      listTabelas.addListSelectionListener( this );

      // With VERTICAL_WRAP and a visible row count of -1, the list fills each column down to the
      // visible height and then starts a new column, so many tables fit side by side.
      listCheckBox.setLayoutOrientation( JList.VERTICAL_WRAP );
      listCheckBox.setVisibleRowCount(-1);

      // Replaces only the Object renderer; columns that getColumnClass reports as Boolean or a
      // Number still get JTable's own renderers for those types.
      tableFiltro.setDefaultRenderer( Object.class, new DefaultTableCellRenderer() );
      // Each click toggles the selected row; with no selected row the index is -1, which
      // adicionarLinha ignores.
      tableFiltro.addMouseListener( new MouseAdapter() {
        public void mouseClicked( MouseEvent e) {
          adicionarLinha( tableFiltro.getSelectedRow() );
          }
        });

      // Space toggles the selected row exactly as a click does.
      tableFiltro.addKeyListener( new KeyAdapter() {
        public void keyPressed( KeyEvent e) {
          if( e.getKeyCode() == KeyEvent.VK_SPACE ) {
            adicionarLinha( tableFiltro.getSelectedRow() );
            }
          }
        });

      // Kept square and out of the focus cycle, so Tab moves from the code field past the button.
      buttonFilial.setPreferredSize( new Dimension( 20, 20) );
      buttonFilial.setFocusable(false);
      Funcoes.imagemPesquisa( buttonFilial );

      // Loads the table definitions into the step-0 list before the screen is first shown.
      novo();
    }//fim jbInit

    public static long getModuloAcesso() {
      // Parsed from a string because a Java literal starting with 0 is octal, and the digit 9
      // would not compile; the result is 902000100, without the leading zero.
      return Long.parseLong( "0902000100" );
      }

    /**
     * Routes each button to its handler by comparing the event source; an event from any other
     * source does nothing.
     */
    public void actionPerformed( ActionEvent e ) {
      if( e.getSource() == buttonFechar ) {
        setVisible( false );
        }
      else if( e.getSource() == buttonProximo ) {
        proximo();
        }
      else if( e.getSource() == buttonAnterior ) {
        anterior();
        }
      else if( e.getSource() == buttonFiltroTodos ) {
        marcarTodos();
        }
      else if( e.getSource() == buttonFiltroNenhum ) {
        desmarcarTodos();
        }
      else if( e.getSource() == buttonExportar ) {
        exportar();
        }
      else if( e.getSource() == buttonNovo ) {
        novo();
        }
      else if( e.getSource() == buttonTodasTabelas ) {
        selecionarTodasTabelas();
        }
      else if( e.getSource() == buttonTodasTabelasFiltro ) {
        selecionarTodasTabelasFiltro();
        }
    }

    /**
     * Runs filtrar and marcarTodos on each step-1 table not picked as a dependency, so every one
     * is loaded and fully marked even if it was never opened in the filter table. The visible
     * filter table is not reloaded here.
     */
    @SuppressWarnings( "unchecked" )
    private void selecionarTodasTabelasFiltro() {
      for( int i = 0; i < listaTabelasSelecionada.size(); i++ ) {
        TabelaExportacao tab = (TabelaExportacao)listaTabelasSelecionada.get( i );
        // Tables picked as a dependency are skipped, the same rule marcarTodos, desmarcarTodos and
        // adicionarLinha keep.
        if( !tab.isDependenciaSelecionada() ) {
          try {
            tab.filtrar();
            }
          catch( Exception e) {
            e.printStackTrace();
            }
          // Runs even when filtrar failed just before; the failure only prints its stack trace.
          tab.marcarTodos();
          }
        }
      }

    /**
     * Ticks every unticked table in step 0. It reads the table from listCheckBox's model at index
     * i while looping over listaTabelas, so both must hold the same tables in the same order, as
     * novo sets them.
     */
    private void selecionarTodasTabelas() {
      for( int i = 0; i < listaTabelas.size(); i++ ) {
        TabelaExportacao tab = (TabelaExportacao)listCheckBox.getModel().getElementAt( i );
        // A table already ticked is not passed to marcarTabela again.
        if( !tab.isSelecionada() ) {
          listCheckBox.marcarTabela( i );
          }
        }
      }

    /**
     * Resets step 0. It empties both list views and both backing lists, then rebuilds listaTabelas
     * by reflection over this class's declared fields, clearing each table's tick and dependency
     * flag before listCheckBox shows them again.
     */
    private void novo() {
      listCheckBox.setListData( new Object[0] );
      listTabelas.setListData( new Object[0] );
      listaTabelas.clear();
      listaTabelasSelecionada.clear();

      // getDeclaredFields returns fields in no set order, so the step-0 order is whatever
      // reflection yields. Only fields whose declared type is exactly TabelaExportacao pass the ==
      // test; TabelaAgregadaExportacao fields are left out and reach the export only through the
      // arrays of the tables that list them.
      Field[] campos = this.getClass().getDeclaredFields();
      for( Field f : campos ) {
        if( f.getType() == TabelaExportacao.class ) {
          f.setAccessible( true );
          try {
            TabelaExportacao t = (TabelaExportacao)f.get( this );
            // Clearing both flags means Novo discards every tick and dependency mark from an
            // earlier round.
            t.selecionar( false );
            t.setDependenciaSelecionada( false );
            listaTabelas.add( t );
            }
          catch( IllegalArgumentException e ) {
            ErrorLogger.mostraMensagem( null, e.getMessage(), e.getStackTrace() );
            }
          catch( IllegalAccessException e ) {
            ErrorLogger.mostraMensagem( null, e.getMessage(), e.getStackTrace() );
            }
          }
        }

      // Shows the rebuilt tables in the same order as listaTabelas.
      listCheckBox.setListData( listaTabelas.toArray() );
    }

    /**
     * Marks all rows of the table picked in step 1 and reloads the filter table from its
     * linhasFiltradas.
     */
    @SuppressWarnings( "unchecked" )
    private void marcarTodos() {
      // Nothing to do until a table is picked.
      if( listTabelas.getSelectedIndex() < 0 ) return;
      TabelaExportacao tab = (TabelaExportacao)listaTabelasSelecionada.get( listTabelas.getSelectedIndex());
      // A table picked as a dependency of another keeps its rows unchanged.
      if( tab.isDependenciaSelecionada() ) return;
      tab.marcarTodos();
      // Removes rows from the front until the model is empty, keeping the columns, sorter and
      // widths from configModel. The rows are then added back in linhasFiltradas order, so model
      // row i again matches element i, which adicionarLinha relies on.
      while( model.getRowCount() > 0 ) {
        model.removeRow( 0 );
        }
      for( Object o : tab.linhasFiltradas ) {
        model.addRow( (Object[])o );
        }
    }

    /**
     * Mirror of marcarTodos: clears the marks through tab.desmarcarTodos under the same two
     * guards, then reloads the rows the same way, so the model keeps matching linhasFiltradas by
     * index.
     */
    @SuppressWarnings( "unchecked" )
    private void desmarcarTodos() {
      if( listTabelas.getSelectedIndex() < 0 ) return;
      TabelaExportacao tab = (TabelaExportacao)listaTabelasSelecionada.get( listTabelas.getSelectedIndex());
      if( tab.isDependenciaSelecionada() ) return;
      tab.desmarcarTodos();
      while( model.getRowCount() > 0 ) {
        model.removeRow( 0 );
        }
      for( Object o : tab.linhasFiltradas ) {
        model.addRow( (Object[])o );
        }
    }

    /**
     * Moves one card forward and updates the footer, rebuilding the selected-table list when the
     * move lands on step 1.
     */
    private void proximo() {
      // Gives the filter table an empty model with no columns, so no rows of the previous table
      // stay on screen after the move.
      tableFiltro.setModel( new DefaultTableModel( (Object[][])null, new String[0]));
      ((java.awt.CardLayout)panelCentral.getLayout()).next( panelCentral );
      abaSelecionada ++;
      arrumaBotoes();
      if( abaSelecionada == 1 ) {
        // Selection is cleared before the backing list is emptied. valueChanged indexes
        // listaTabelasSelecionada with the selected index, and this keeps it from reading a row
        // the rebuilt list may no longer have.
        listTabelas.clearSelection();
        listaTabelasSelecionada.clear();
        // Keeps the step-0 order: with tables A, B, C where A and C are ticked, row 0 is A and row
        // 1 is C.
        for( Object o : listaTabelas ) {
          if( ((TabelaExportacao)o).isSelecionada() ) {
            listaTabelasSelecionada.add( o );
            }
          }
        // From here on, row i of listTabelas is element i of listaTabelasSelecionada.
        listTabelas.setListData( listaTabelasSelecionada.toArray() );
        }
      }

    /**
     * Moves one card back and updates the footer. Unlike proximo it rebuilds no list, so the
     * step-1 tables stay those ticked when the step was entered.
     */
    private void anterior() {
      ((java.awt.CardLayout)panelCentral.getLayout()).previous( panelCentral );
      abaSelecionada --;
      arrumaBotoes();
    }

    /**
     * Rebuilds the footer for the current step: Novo and Próximo on step 0, Anterior and Próximo
     * on step 1, Anterior and Exportar on step 2, with Fechar always last. Any other index leaves
     * only Fechar.
     */
    private void arrumaBotoes() {
      panelBotoes.removeAll();
      if( abaSelecionada == 0 ) {
        panelBotoes.add( buttonNovo );
        panelBotoes.add( buttonProximo );
        }
      else if( abaSelecionada == 1 ) {
        panelBotoes.add( buttonAnterior );
        panelBotoes.add( buttonProximo );
        }
      else if( abaSelecionada == 2 ) {
        panelBotoes.add( buttonAnterior );
        panelBotoes.add( buttonExportar );
        }
      panelBotoes.add( buttonFechar );
      // The panel is already on screen when its children change, so revalidate and repaint are
      // needed to lay out and draw the new set of buttons.
      panelBotoes.revalidate();
      panelBotoes.repaint();
    }

    /**
     * Fills the filter table when a table is picked in step 1. The table runs filtrar, configModel
     * builds a fresh model for its columns, and each filtered row is added in linhasFiltradas
     * order, so model row i is element i, the match adicionarLinha relies on.
     */
    @SuppressWarnings( "unchecked" )
    public void valueChanged( ListSelectionEvent e ) {
      // Skips the intermediate events of a press or drag, so filtrar runs once for each finished
      // pick.
      if( e.getValueIsAdjusting() ) return;
      // Index -1 comes from a cleared selection, such as the one in proximo; nothing is loaded
      // then.
      if( listTabelas.getSelectedIndex() < 0 ) return;
      TabelaExportacao tab = (TabelaExportacao)listaTabelasSelecionada.get( listTabelas.getSelectedIndex() );
      try {
        tab.filtrar();
        configModel( tab );
        for( Object o : tab.linhasFiltradas ) {
          model.addRow( (Object[])o );
          }
        }
      catch( Exception e1) {
       // A failure in filtrar or in building the model only prints the stack trace, and the filter
       // table is left with its previous or a partly filled model.
       e1.printStackTrace();
       }
    }

    /**
     * Builds a new table model with the picked table's column names, installs it with a fresh
     * sorter, then sizes the columns from getTamanhoColunas. The anonymous model captures the
     * final parameter, so its editability follows the table's dependency flag at each call.
     */
    private void configModel( final TabelaExportacao tab ) {
      model = null;
      model = new DefaultTableModel( (Object[][])null, tab.getNomesColunas() ) {
        // Cells of a table picked as a dependency are read-only. Otherwise only the column at
        // getNomesColunas().length - 1 is editable; with two names, that is column 1.
        public boolean isCellEditable( int row, int column ) {
          if( tab.isDependenciaSelecionada() ) return false;
          return (column == tab.getNomesColunas().length -1 );
          }
          // Reports the class of the row-0 value in the column, or Object when the model is empty,
          // the index is out of range or that value is null. JTable and TableRowSorter use it to
          // pick type-aware rendering, editing and sorting: a Boolean shows as a check box, and an
          // Integer column sorts by number rather than as text.
          public Class getColumnClass( int column ) {
            Class returno;
            if( getRowCount() > 0 && column >= 0 && column < getColumnCount() && getValueAt( 0, column ) != null ) {
              returno = getValueAt( 0, column ).getClass();
              }
            else {
              returno = Object.class;
              }
            return returno;
            }
        };
      tableFiltro.setModel( model );
      // A new sorter for each model, so sorting never refers to an earlier table's model; view and
      // model row order can then differ, which is why adicionarLinha converts the index.
      RowSorter<TableModel> sorter = new TableRowSorter<TableModel>( model );
      tableFiltro.setRowSorter( sorter );

      // A width of 0 leaves the column at JTable's default so it can take spare width; a nonzero
      // width sets the column's width, maximum and preferred width. With {70, 0}, column 0 is
      // capped at 70 pixels and column 1 stretches.
      for( int i = 0; i < tab.getTamanhoColunas().length; i++ ) {
        if( tab.getTamanhoColunas()[i] != 0 ) {
          tableFiltro.getColumnModel().getColumn( i ).setWidth( tab.getTamanhoColunas()[i] );
          tableFiltro.getColumnModel().getColumn( i ).setMaxWidth( tab.getTamanhoColunas()[i] );
          tableFiltro.getColumnModel().getColumn( i ).setPreferredWidth( tab.getTamanhoColunas()[i] );
          }
        }
        // The column right after those covered by getTamanhoColunas is pinned at exactly 50
        // pixels, with width, maximum, minimum and preferred all equal; with {70, 0} this is
        // column 2.
        tableFiltro.getColumnModel().getColumn( tab.getTamanhoColunas().length ).setWidth( 50 );
        tableFiltro.getColumnModel().getColumn( tab.getTamanhoColunas().length ).setMaxWidth( 50 );
        tableFiltro.getColumnModel().getColumn( tab.getTamanhoColunas().length ).setMinWidth( 50 );
        tableFiltro.getColumnModel().getColumn( tab.getTamanhoColunas().length ).setPreferredWidth( 50 );
    }

    /**
     * Toggles one row of the picked table in its linhasSelecionadas: a row already there is
     * removed, otherwise it is added and selecionaDependencias is called with it.
     */
    @SuppressWarnings( "unchecked" )
    private void adicionarLinha( int linha ) {
      // Needs a picked table, since the row is looked up through listaTabelasSelecionada.
      if( listTabelas.getSelectedIndex() < 0 ) return;
      if( linha >= 0 ) {
        // The sorter can reorder the view, so the view index becomes a model index, which matches
        // linhasFiltradas because the model was filled in that order.
        linha = tableFiltro.convertRowIndexToModel( linha );
        TabelaExportacao tab = (TabelaExportacao)listaTabelasSelecionada.get( listTabelas.getSelectedIndex() );
        // Rows of a table picked as a dependency cannot be toggled.
        if( tab.isDependenciaSelecionada() ) return;
        Object l = tab.linhasFiltradas.get( linha );
        Object[] lf = (Object[])l;

        boolean achou = false;

        // Matches rows by value on every column but the last, so {5, "Centro", x} matches a stored
        // {5, "Centro", y}; the first match found ends the search.
        for( Object o : tab.linhasSelecionadas ) {
          Object[] ls = (Object[])o;
          boolean selecionada = true;
          for( int i = 0; i < (lf.length -1); i++ ) {
            if( lf[ i ].equals( ls[ i ] ) == false ) {
              selecionada = false;
              break;
              }
            }
          if( selecionada ) {
            achou = true;
            // Keeps the stored array for removal: arrays compare by identity in equals, so remove
            // needs the very element the list holds, not lf.
            l = o;
            break;
            }
          }

        if( achou ) {
          tab.linhasSelecionadas.remove( l );
          }
        else {
          // Only an added row calls selecionaDependencias; removing a row does not call it.
          tab.linhasSelecionadas.add( l );
          tab.selecionaDependencias( l );
          }
        } //fim if
      }

    /**
     * Checks that a destination code was entered and that at least one table reached step 1,
     * showing a warning and returning if not. It then starts ThreadExportacao with the live
     * listaTabelasSelecionada, the parsed code, the progress bar, the log area and this frame.
     */
    private void exportar() {
      String filial = textFilial.getText();
      // Funcoes.textoVazio decides what counts as empty; parsing happens only after this check
      // passes.
      if( Funcoes.textoVazio( filial ) ) {
        Funcoes.mensagem( this, "Filial de destino não esta selecionada!", Funcoes.MENSAGEM_AVISO);
        return;
        }
      // An empty list means step 1 had no ticked tables.
      if( listaTabelasSelecionada.size() == 0 ) {
        Funcoes.mensagem( this, "Filial de destino não esta selecionada!", Funcoes.MENSAGEM_AVISO);
        return;
        }

        // For text that is not a decimal integer, Integer.parseInt throws NumberFormatException
        // out of this method, before any export starts.
        ThreadExportacao exp = new ThreadExportacao( this, listaTabelasSelecionada, Integer.parseInt( filial), progressExportacao, textExportacao);
        exp.start();
    }

    public void inicioExportacaoTabela( TabelaExportacao tabela ) {

    }

    public void terminoExportacaoTabela( TabelaExportacao tabela ) {

    }

    /**
     * Appends the error to the log and lets the user go back or close, while Exportar stays
     * disabled.
     */
    public void  erroExportacao( String erro ) {
      textExportacao.append( erro );
      buttonAnterior.setEnabled( true );
      buttonExportar.setEnabled( false );
      buttonFechar.setEnabled( true );
    }

    /**
     * Locks going back, exporting and closing for the length of the run.
     */
    public void inicioExportacao() {
      buttonAnterior.setEnabled( false );
      buttonExportar.setEnabled( false );
      buttonFechar.setEnabled( false );
    }

    /**
     * Re-enables only Fechar; Anterior and Exportar stay disabled, leaving Fechar as the only
     * usable footer button.
     */
    public void terminoExportacao() {
      buttonFechar.setEnabled( true );
      }


  /**
   * Table definitions. Field initializers run in textual order before the constructor body, and
   * the compiler rejects a simple-name use of a field declared further down, so each table listed
   * in another's arrays sits above it. Each field typed TabelaExportacao shows up in step 0
   * through novo. In most calls the header names and the width array line up by position, as
   * Código, Descrição, UF with 70, 0, 50 here.
   */
  TabelaExportacao tabCidade = new TabelaExportacao(
            "Cidade", "cidades", new String[] { "cid_codigo" }, new String[] { "cid_codigo", "cid_nome", "cid_uf" },
            new String[] { "cid_codigo", "cid_nome", "cid_uf" },
            new String[] { "Código", "Descrição", "UF" },
            new int[] { 70, 0, 50 }, 1, 1, null, null );

      /**
       * No arrays of its own; tabDestino, tabColeta, tabConvenio, tabMedico and tabPaciente list
       * it.
       */
      TabelaExportacao tabBairro = new TabelaExportacao(
            "Bairro", "bairro", new String[] { "bai_codigo" }, new String[] { "bai_codigo", "bai_descricao" },
            new String[] { "bai_codigo", "bai_descricao" },
            new String[] { "Código", "Descrição" },
            new int[] { 70, 0 }, 1, 1, null, null );

      /**
       * Its TabelaExportacao array lists tabCidade and tabBairro, declared just above; the final
       * null means no aggregate tables.
       */
      TabelaExportacao tabDestino = new TabelaExportacao(
            "Destino", "destino", new String[] { "des_codigo" }, new String[] { "des_codigo", "des_descricao" },
            new String[] { "des_codigo", "des_descricao" },
            new String[] { "Código", "Descrição" },
            new int[] { 70, 0 }, 1, 1, new TabelaExportacao[] { tabCidade, tabBairro }, null );

      TabelaExportacao tabColeta = new TabelaExportacao(
              "Coleta", "coletas", new String[] { "col_codigo" }, new String[] { "col_codigo", "col_descricao" },
              new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1,
              new TabelaExportacao[] { tabCidade, tabBairro }, null );

      TabelaExportacao tabAla = new TabelaExportacao(
              "Ala", "alahospital", new String[] { "ala_codigo" }, new String[] { "ala_codigo", "ala_descricao" },
              new String[] { "ala_codigo", "ala_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      TabelaExportacao tabFeriado = new TabelaExportacao(
              "Feriado", "feriados", new String[] { "fer_dia" }, new String[] { "fer_dia", "fer_motivo" },
              new String[] { "fer_dia", "fer_motivo" }, new String[] { "Data", "Motivo" },
              new int[] { 100, 0 }, 1, 1, null, null );

      TabelaExportacao tabSituacao = new TabelaExportacao(
              "Situação", "situacao", new String[] { "sit_codigo" }, new String[] { "sit_codigo", "sit_descricao" },
              new String[] { "sit_codigo", "sit_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      TabelaExportacao tabSetor = new TabelaExportacao(
              "Setor", "setores", new String[] { "set_codigo" },
              new String[] { "set_codigo", "set_descricao" },
              new String[] { "set_codigo", "set_descricao" },
              new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      TabelaExportacao tabMetodologia = new TabelaExportacao(
              "Metodologia", "metodologia", new String[] { "met_codigo" }, new String[] { "met_codigo", "met_descricao" },
              new String[] { "met_codigo", "met_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      TabelaExportacao tabMaterialColetado = new TabelaExportacao(
              "Mat. Coletado", "materialcoleta", new String[] { "mco_codigo" }, new String[] { "mco_codigo", "mco_descricao" },
              new String[] { "mco_codigo", "mco_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      TabelaExportacao tabHistorico = new TabelaExportacao(
              "Histórico", "historicos", new String[] { "his_codigo" }, new String[] { "his_codigo", "his_descricao" },
              new String[] { "his_codigo", "his_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      TabelaExportacao tabEspecialidade = new TabelaExportacao(
              "Especialidade", "especialidades", new String[] { "esp_codigo" }, new String[] { "esp_codigo", "esp_descricao" },
              new String[] { "esp_codigo", "esp_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      TabelaExportacao tabPrioridade = new TabelaExportacao(
              "Prioridade", "prioridade", new String[] { "pri_codigo" }, new String[] { "pri_codigo", "pri_descricao" },
              new String[] { "pri_codigo", "pri_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      /**
       * Reached only through tabTabelaPreco's aggregate array, since novo skips fields of this
       * type. Its second array, tpe_codigo, equals the key array given to tabTabelaPreco.
       */
      TabelaAgregadaExportacao tabTabelaPrecoPorte = new TabelaAgregadaExportacao(
              "Tabela Preço Exames -Porte", "tabelaprecoexamesporte", new String[] { "tpe_codigo", "tpp_porte" },
              new String[] { "tpe_codigo" }, new String[] { "tpe_codigo", "tpp_porte" } );

      TabelaExportacao tabTabelaPreco = new TabelaExportacao(
              "Tabela de Preços", "tabelaprecoexames", new String[] { "tpe_codigo" },
              new String[] { "tpe_codigo", "tpe_descricao" },
              new String[] { "tpe_codigo", "tpe_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null,
                      new TabelaAgregadaExportacao[] { tabTabelaPrecoPorte } );

      TabelaExportacao tabLayout = new TabelaExportacao(
              "Layout", "layout", new String[] { "lay_codigo" },
              new String[] { "lay_codigo", "lay_descricao" },
              new String[] { "lay_codigo", "lay_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      /**
       * In each convênio aggregate the second array is con_codigo, the same key array given to
       * tabConvenio.
       */
      TabelaAgregadaExportacao tabConvenioVencimento = new TabelaAgregadaExportacao(
              "Convênios - Vencimento", "conveniosvencimento", new String[] { "con_codigo", "cpv_diavenc" },
              new String[] { "con_codigo" }, new String[] { "con_codigo", "cpv_diavenc" } );

      TabelaAgregadaExportacao tabConvenioDesconto = new TabelaAgregadaExportacao(
              "Convênios - Desconto", "conveniodesconto", new String[] { "con_codigo", "cde_desconto", "tpu_codigo" },
              new String[] { "con_codigo" }, new String[] { "con_codigo", "cde_desconto", "tpu_codigo" } );

      TabelaAgregadaExportacao tabDespCobranca = new TabelaAgregadaExportacao(
              "Convênios - Despesas Cobrança", "despcobranca", new String[] { "con_codigo", "dco_codigo" },
              new String[] { "con_codigo" }, new String[] { "con_codigo", "dco_codigo" } );

      TabelaAgregadaExportacao tabAdicionalFatura = new TabelaAgregadaExportacao(
              "Convênios - Adicional Fatura", "adicionalfatura", new String[] { "con_codigo", "adc_codigo" },
              new String[] { "con_codigo" }, new String[] { "con_codigo", "adc_codigo" } );

      TabelaAgregadaExportacao tabDestinoConvLayout = new TabelaAgregadaExportacao(
              "Convênios - Destino Layout", "destinoconvlayout", new String[] { "con_codigo", "lay_codigo", "des_codigo" },
              new String[] { "con_codigo" }, new String[] { "con_codigo", "lay_codigo", "des_codigo" } );

      /**
       * Lists seven tables, among them tabCidade and tabBairro, which tabDestino and tabColeta in
       * the same array also list, plus the five convênio aggregates declared above.
       */
      TabelaExportacao tabConvenio = new TabelaExportacao(
              "Convênio", "convenios", new String[] { "con_codigo" },
              new String[] { "con_codigo", "con_fantasia" },
              new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1,
              new TabelaExportacao[] { tabPrioridade, tabDestino, tabColeta, tabTabelaPreco, tabLayout, tabCidade, tabBairro },
                  new TabelaAgregadaExportacao[] { tabConvenioVencimento, tabConvenioDesconto, tabDespCobranca,
                  tabAdicionalFatura, tabDestinoConvLayout } );

      /**
       * These four médico aggregates repeat tabMedico's three-column key as both first and second
       * array; only the third array adds the linked column, here con_codigo.
       */
      TabelaAgregadaExportacao tabMedicoConvenio = new TabelaAgregadaExportacao(
              "Médico - Convênios", "medicoconvenio",
              new String[] { "med_conselho", "med_crm", "med_uf" },
              new String[] { "med_conselho", "med_crm", "med_uf" },
              new String[] { "med_conselho", "med_crm", "med_uf", "con_codigo" } );

      TabelaAgregadaExportacao tabMedicoEspecialidades = new TabelaAgregadaExportacao(
              "Médico - Especialidades", "medicoespecialidades",
              new String[] { "med_conselho", "med_crm", "med_uf" },
              new String[] { "med_conselho", "med_crm", "med_uf" },
              new String[] { "med_conselho", "med_crm", "med_uf", "esp_codigo" } );

      TabelaAgregadaExportacao tabMedicoConvenioTiss = new TabelaAgregadaExportacao(
              "Médico - Convênio TISS", "medicoconveniotiss",
              new String[] { "med_conselho", "med_crm", "med_uf" },
              new String[] { "med_conselho", "med_crm", "med_uf" },
              new String[] { "med_conselho", "med_crm", "med_uf", "con_codigo" } );

      TabelaAgregadaExportacao tabMedicoDestino = new TabelaAgregadaExportacao(
              "Médico - Destino", "medicodestino",
              new String[] { "med_conselho", "med_crm", "med_uf" },
              new String[] { "med_conselho", "med_crm", "med_uf" },
              new String[] { "med_conselho", "med_crm", "med_uf", "des_codigo" } );

      /**
       * Unlike the four médico aggregates above, here the first array already has the fourth
       * column, matching the third array.
       */
      TabelaAgregadaExportacao tabMedicoConvenioProibido = new TabelaAgregadaExportacao(
              "Médico - Convênio Proibido", "medicoconvenioproibido",
              new String[] { "med_conselho", "med_crm", "med_uf", "con_codigo" },
              new String[] { "med_conselho", "med_crm", "med_uf" },
              new String[] { "med_conselho", "med_crm", "med_uf", "con_codigo" } );

      TabelaAgregadaExportacao tabMedicoExameWeb = new TabelaAgregadaExportacao(
              "Médico - Exame WEB", "medicoexameweb",
              new String[] { "med_conselho", "med_crm", "med_uf", "exa_codigo" },
              new String[] { "med_conselho", "med_crm", "med_uf" },
              new String[] { "med_conselho", "med_crm", "med_uf", "exa_codigo" } );

      /**
       * Three-column key; the four headers line up with widths 70, 70, 70, 0, so only Nome
       * stretches. Its array includes tabConvenio, which itself lists tabCidade and tabBairro
       * again.
       */
      TabelaExportacao tabMedico = new TabelaExportacao(
              "Médico", "medico", new String[] { "med_conselho", "med_crm", "med_uf" },
              new String[] { "med_conselho", "med_crm", "med_uf", "med_nome" },
              new String[] { "med_conselho", "med_crm", "med_uf", "med_nome" },
              new String[] { "Cons.", "Código", "Estado", "Nome" },
              new int[] { 70, 70, 70, 0 }, 1, 1, new TabelaExportacao[] { tabCidade, tabBairro, tabConvenio, tabEspecialidade },
                  new TabelaAgregadaExportacao[] { tabMedicoConvenio, tabMedicoEspecialidades, tabMedicoConvenioTiss,
                  tabMedicoConvenioProibido, tabMedicoExameWeb } );

      TabelaExportacao tabGrupo = new TabelaExportacao(
              "Grupo", "grupo", new String[] { "grp_codigo" }, new String[] { "grp_codigo", "grp_descricao" },
              new String[] { "grp_codigo", "grp_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      TabelaExportacao tabPrazoEntrega = new TabelaExportacao(
              "Prazo de Entrega", "prazoentrega", new String[] { "prz_codigo" }, new String[] { "prz_codigo", "prz_descricao" },
              new String[] { "prz_codigo", "prz_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      TabelaExportacao tabInterface = new TabelaExportacao(
              "Interface", "interface", new String[] { "int_codigo" }, new String[] { "int_codigo", "int_descricao" },
              new String[] { "int_codigo", "int_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1,
              new TabelaExportacao[] { tabSetor }, null );

      TabelaExportacao tabTipoMaterial = new TabelaExportacao(
              "Tipo de Material", "tipomaterial", new String[] { "tpm_codigo" }, new String[] { "tpm_codigo", "tpm_descricao" },
              new String[] { "tpm_codigo", "tpm_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      /**
       * Reached only through tabUnidadeMedida's aggregate array.
       */
      TabelaAgregadaExportacao tabConversaoUnidade = new TabelaAgregadaExportacao(
              "Unidade de Medida - Conversão", "conversaounidade", new String[] { "unm_codigo", "unm_coddestino" },
              new String[] { "unm_codigo" }, new String[] { "unm_codigo", "unm_coddestino" } );

      TabelaExportacao tabUnidadeMedida = new TabelaExportacao(
              "Unidade de Medida", "unidademedida", new String[] { "unm_codigo" },
              new String[] { "unm_codigo", "unm_descricao" }, new String[] { "unm_codigo", "unm_descricao" },
              new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null,
                  new TabelaAgregadaExportacao[] { tabConversaoUnidade } );

      /**
       * Lists tabUnidadeMedida, and tabRecipiente below lists both tables, so unidade de medida is
       * reached by two paths.
       */
      TabelaExportacao tabMaterial = new TabelaExportacao(
              "Material", "material", new String[] { "mat_codigo" },
              new String[] { "mat_codigo", "mat_descricao" },
              new String[] { "mat_codigo", "mat_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, new TabelaExportacao[] { tabTipoMaterial, tabUnidadeMedida }, null );

      TabelaExportacao tabPrincipioAtivo = new TabelaExportacao(
              "Princípio Ativo", "principios", new String[] { "prc_codigo" }, new String[] { "prc_codigo", "prc_descricao" },
              new String[] { "prc_codigo", "prc_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      TabelaAgregadaExportacao tabRecipMaterial = new TabelaAgregadaExportacao(
              "Recipiente - Material", "recipmaterial", new String[] { "rec_codigo", "mat_codigo" },
              new String[] { "rec_codigo" }, new String[] { "rec_codigo", "mat_codigo" } );

      TabelaExportacao tabRecipiente = new TabelaExportacao(
              "Recipiente", "recipientes", new String[] { "rec_codigo" }, new String[] { "rec_codigo", "rec_descricao" },
              new String[] { "rec_codigo", "rec_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1,
              new TabelaExportacao[] { tabUnidadeMedida, tabMaterial }, new TabelaAgregadaExportacao[] { tabRecipMaterial } );

      /**
       * Each exame aggregate from here on has exa_codigo, the key given to tabExame, as its second
       * array, with equal first and third arrays.
       */
      TabelaAgregadaExportacao tabExameSetor = new TabelaAgregadaExportacao(
              "Exame - Setor", "examesetor", new String[] { "exa_codigo", "set_codigo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "set_codigo" } );

      TabelaAgregadaExportacao tabExameHistorico = new TabelaAgregadaExportacao(
              "Exame - Historico", "examehistorico", new String[] { "exa_codigo", "his_codigo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "his_codigo" } );

      TabelaAgregadaExportacao tabExameGrupo = new TabelaAgregadaExportacao(
              "Exame - Grupo", "examegrupo", new String[] { "exa_codigo", "grp_codigo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "grp_codigo" } );

      TabelaAgregadaExportacao tabRecipColeta = new TabelaAgregadaExportacao(
              "Exame - Recipiente Coleta", "recipcoleta", new String[] { "rec_codigo", "exa_codigo", "mco_codigo" },
              new String[] { "exa_codigo" }, new String[] { "rec_codigo", "exa_codigo", "mco_codigo" } );

      TabelaAgregadaExportacao tabRecipTriagem = new TabelaAgregadaExportacao(
              "Exame - Recipiente Triagem", "reciptriagem", new String[] { "rec_codigo", "exa_codigo", "mco_codigo" },
              new String[] { "exa_codigo" }, new String[] { "rec_codigo", "exa_codigo", "mco_codigo" } );

      TabelaAgregadaExportacao tabMaterialExame = new TabelaAgregadaExportacao(
              "Exame - Material Exame", "materialexame", new String[] { "exa_codigo", "mco_codigo", "mat_codigo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "mco_codigo", "mat_codigo" } );

      TabelaAgregadaExportacao tabExameLayout = new TabelaAgregadaExportacao(
              "Exame - Layout", "examelayout", new String[] { "exa_codigo", "lay_codigo", "mco_codigo",
                  "ela_idadeini", "ela_idadefim", "ela_idadeinitipo", "ela_idadefimtipo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "lay_codigo", "mco_codigo", "ela_idadeini",
                  "ela_idadefim", "ela_idadeinitipo", "ela_idadefimtipo" } );

      TabelaAgregadaExportacao tabExamesPrincipios = new TabelaAgregadaExportacao(
              "Exame - Princípios", "examesprincipios", new String[] { "exa_codigo", "mco_codigo", "prc_codigo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "mco_codigo", "prc_codigo" } );

      TabelaAgregadaExportacao tabExamesMatConvenio = new TabelaAgregadaExportacao(
              "Exame - Material Convênio", "examesmatconvenio", new String[] { "exa_codigo", "mco_codigo", "con_codigo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "mco_codigo", "con_codigo" } );

      TabelaAgregadaExportacao tabExameMatInterface = new TabelaAgregadaExportacao(
              "Exame - Material Interface", "examematinterface", new String[] { "exa_codigo", "mco_codigo", "int_codigo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "mco_codigo", "int_codigo" } );

      TabelaAgregadaExportacao tabExameMatIntDesmembrar = new TabelaAgregadaExportacao(
              "Exame - Material Interface Desmembrar", "examematintdesmembrar", new String[] { "exa_codigo", "mco_codigo", "int_codigo", "exa_kodigo", "mco_kodigo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "mco_codigo", "int_codigo", "exa_kodigo", "mco_kodigo" } );

      TabelaAgregadaExportacao tabExameMatConvenioPrazo = new TabelaAgregadaExportacao(
              "Exame - Convênio Prazo", "examematconvenioprazo", new String[] { "exa_codigo", "mco_codigo", "con_codigo", "prz_codigo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "mco_codigo", "con_codigo", "prz_codigo" } );

      TabelaAgregadaExportacao tabDetalheTabelaPreco = new TabelaAgregadaExportacao(
              "Tabela Preço Exames - Detalhe", "detalhetabelapreco", new String[] { "exa_codigo", "mco_codigo", "tpe_codigo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "mco_codigo", "tpe_codigo" } );

      TabelaAgregadaExportacao tabExameMatColeta = new TabelaAgregadaExportacao(
              "Exame - Material Coleta", "examematcoleta", new String[] { "exa_codigo", "mco_codigo" },
              new String[] { "exa_codigo" }, new String[] { "exa_codigo", "mco_codigo" } );

      /**
       * Lists twelve tables and twelve aggregates, each declared above it as the initializer order
       * demands.
       */
      TabelaExportacao tabExame = new TabelaExportacao(
              "Exame", "exames", new String[] { "exa_codigo" }, new String[] { "exa_codigo", "exa_descricao" },
              new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1,
              new TabelaExportacao[] { tabSetor, tabHistorico, tabGrupo, tabMaterialColetado, tabMaterial, tabLayout,
                  tabPrincipioAtivo, tabInterface, tabPrazoEntrega, tabRecipiente, tabMetodologia, tabTabelaPreco },
                  new TabelaAgregadaExportacao[] { tabExameMatColeta, tabExameSetor, tabExameHistorico, tabExameGrupo,
                  tabRecipColeta, tabRecipTriagem, tabDetalheTabelaPreco, tabExamesPrincipios, tabExamesMatConvenio, 
                  tabExameMatInterface, tabExameMatIntDesmembrar, tabExameMatConvenioPrazo } );

      TabelaExportacao tabLaboratorioExterno = new TabelaExportacao(
              "Lab. Externo", "labexterno", new String[] { "lae_codigo" }, new String[] { "lae_codigo", "lae_descricao" },
              new String[] { "lae_codigo", "lae_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      TabelaExportacao tabBanco = new TabelaExportacao(
              "Banco", "banco", new String[] { "bac_codigo" }, new String[] { "bac_codigo", "bac_descricao" },
              new String[] { "bac_codigo", "bac_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      /**
       * Two-column key age_codigo plus bac_codigo, lining up with the headers Código and Banco;
       * lists tabBanco, declared just above.
       */
      TabelaExportacao tabAgencia = new TabelaExportacao(
              "Agência", "agencia", new String[] { "age_codigo", "bac_codigo" }, new String[] { "age_codigo", "bac_codigo", "age_descricao" },
              new String[] { "age_codigo", "bac_codigo", "age_descricao" }, new String[] { "Código", "Banco", "Desc. Agência" },
              new int[] { 70, 70, 0 }, 1, 1, new TabelaExportacao[] { tabBanco }, null );

      TabelaExportacao tabHistoricoPadrao = new TabelaExportacao(
              "Histórico Padrão", "historicopadrao", new String[] { "hpa_codigo" }, new String[] { "hpa_codigo", "hpa_descricao" },
              new String[] { "hpa_codigo", "hpa_descricao" }, new String[] { "Código", "Descrição" },
              new int[] { 70, 0 }, 1, 1, null, null );

      /**
       * Lists tabBanco directly as well as through tabAgencia.
       */
      TabelaExportacao tabConta = new TabelaExportacao(
              "Conta", "contacorrente", new String[] { "cco_reduzido" }, new String[] { "cco_reduzido", "cco_conta", "cco_titular" },
              new String[] { "cco_reduzido", "cco_conta", "cco_titular" }, new String[] { "Código", "Conta", "Titular" },
              new int[] { 70, 100, 0 }, 1, 1,
              new TabelaExportacao[] { tabAgencia, tabBanco, tabHistoricoPadrao }, null );

      TabelaExportacao tabPlanoConta = new TabelaExportacao(
              "Plano de Conta", "planoconta", new String[] { "plc_reduzido" }, new String[] { "plc_reduzido", "plc_conta", "plc_descricao" },
              new String[] { "plc_reduzido", "plc_conta", "plc_descricao" }, new String[] { "Código", "Conta", "Descrição" },
              new int[] { 70, 70, 0 }, 1, 1, null, null );

      TabelaExportacao tabMedicamento = new TabelaExportacao(
              "Medicamento", "medicamentos", new String[] { "mto_codigo" }, new String[] { "mto_codigo", "mto_descricao", "mto_fabricante" },
              new String[] { "mto_codigo", "mto_descricao", "mto_fabricante" }, new String[] { "Código", "Descrição", "Fabricante" },
              new int[] { 70, 0, 150 }, 1, 1, null, null );

      /**
       * The concatenation yields the text aec_tipo = 'F', the same text passed to
       * tabExameFaturamento below.
       */
      TabelaAgregadaExportacao tabExameAgrupaExameConvenioFaturamento = new TabelaAgregadaExportacao(
              "Agrupa/Faturamento - Exames", "exameagrupaexameconvenio", new String[] { "exa_codigo", "mco_codigo", "con_codigo", "exa_kodigo", "mco_kodigo", "aec_tipo" },
              new String[] { "exa_codigo", "mco_codigo", "con_codigo", "exa_kodigo", "mco_kodigo", "aec_tipo" }, new String[] { "aec_tipo = '" + "F" + "'" } );
      /**
       * Faturamento view of agrupaexameconvenio. The trailing array carries the text aec_tipo =
       * 'F', and the two ints are 0, 0 where most tables pass 1, 1.
       */
      TabelaExportacao tabExameFaturamento = new TabelaExportacao(
              "Agrupa/Faturamento", "agrupaexameconvenio", new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" },
              new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" }, new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" },
              new String[] { "Exame", "Mat.", "Conv.", "Tipo" },
              new int[] { 70, 30, 35, 35 }, 0, 0, new TabelaExportacao[] { tabExame, tabMaterialColetado, tabConvenio },
              new TabelaAgregadaExportacao[] { tabExameAgrupaExameConvenioFaturamento }, new String[] { "aec_tipo = '" + "F" + "'" } );

      /**
       * Same table and columns as the aggregate above, but with the text aec_tipo = 'R'.
       */
      TabelaAgregadaExportacao tabExameAgrupaExameConvenioRequisicao = new TabelaAgregadaExportacao(
              "Agrupa/Faturamento - Exames", "exameagrupaexameconvenio", new String[] { "exa_codigo", "mco_codigo", "con_codigo", "exa_kodigo", "mco_kodigo", "aec_tipo" },
              new String[] { "exa_codigo", "mco_codigo", "con_codigo", "exa_kodigo", "mco_kodigo", "aec_tipo" }, new String[] { "aec_tipo = '" + "R" + "'" } );
      /**
       * Requisição view of the same agrupaexameconvenio table, differing from the faturamento one
       * in its display name, headers and the R filter text.
       */
      TabelaExportacao tabExameRequisicao = new TabelaExportacao(
              "Agrupa/Requisição", "agrupaexameconvenio", new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" },
              new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" }, new String[] { "exa_codigo", "mco_codigo", "con_codigo", "aec_tipo" },
              new String[] { "Exame", "Mat.", "Conv.", "Tipo", "Descrição", "Material", "Convênio" },
              new int[] { 70, 30, 35, 35 }, 0, 0, new TabelaExportacao[] { tabExame, tabMaterialColetado, tabConvenio },
              new TabelaAgregadaExportacao[] { tabExameAgrupaExameConvenioRequisicao }, new String[] { "aec_tipo = '" + "R" + "'" } );

      /**
       * Two-column key con_codigo plus sit_codigo, both shown at 70 pixels; lists tabConvenio and
       * tabSituacao.
       */
      TabelaExportacao tabExamesSituacao = new TabelaExportacao(
              "Agrupa/Situação", "agrupasituacao", new String[] { "con_codigo", "sit_codigo" },
              new String[] { "con_codigo", "sit_codigo" }, new String[] { "con_codigo", "sit_codigo" }, new String[] { "Código", "Situação"},
              new int[] { 70, 70 }, 1, 1, new TabelaExportacao[] { tabConvenio, tabSituacao }, null );

      TabelaAgregadaExportacao tabPacienteMedicamento = new TabelaAgregadaExportacao(
              "Paciente - Medicamento", "pacientemedicamento", new String[] { "pac_codigo", "mto_codigo" },
              new String[] { "pac_codigo" }, new String[] { "pac_codigo", "mto_codigo" } );

      /**
       * Declared after every table its arrays list, five tables including tabMedico and
       * tabConvenio; its one aggregate has pac_codigo, this table's key, as its second array.
       */
      TabelaExportacao tabPaciente = new TabelaExportacao(
              "Paciente", "paciente", new String[] { "pac_codigo" }, new String[] { "pac_codigo", "pac_nome"},
              new String[] { "pac_codigo", "pac_nome" }, new String[] { "Código", "Nome" },
              new int[] { 70, 0 }, 1, 1, new TabelaExportacao[] { tabBairro, tabCidade, tabConvenio, tabMedico, tabMedicamento }, new TabelaAgregadaExportacao[] { tabPacienteMedicamento } );
}
