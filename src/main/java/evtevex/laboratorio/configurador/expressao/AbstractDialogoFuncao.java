/*
 * Builds a modal dialog for composing one function call of an expression. Subclasses stack
 * description rows, named parameter fields and rows of insertion buttons into three grid panels,
 * then read the typed values back to assemble the call text. The constructor runs iniciar first,
 * which places the panels and resets the three constraint objects, so subclass calls to
 * addDescricao, addParametro and addBarraBotao must come after super. Each add call advances its
 * own gridy, which keeps rows in call order. The OK and Cancelar buttons set the ok flag and
 * dispose the dialog.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DialogoLista;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractDialogoFuncao extends JDialog implements DialogoFuncao, evtevex.util.expressao.DialogoFuncao, ActionListener, DisposeListener {

   private JPanel             panelDescricao         = new JPanel(                 new GridBagLayout() );
   private JPanel             panelParametros        = ComponenteFactory.novoJPanel( new GridBagLayout(), BorderFactory.createTitledBorder( "" ) );
   private JPanel             panelBotoes            = new JPanel(                 new GridBagLayout() );
   private JPanel             panelCentro            = new JPanel(                 new GridBagLayout() );
   private JPanel             panelBarra             = ComponenteFactory.novoJPanel( new FlowLayout(FlowLayout.RIGHT, 3, 3), BorderFactory.createEtchedBorder() );
   private JButton            buttonOk               = ComponenteFactory.novoJButton( "OK"      , 'O', this, null, null );
   private JButton            buttonCancelar         = ComponenteFactory.novoJButton( "Cancelar", 'C', this, null, null );
   
   /**
    * Each constraint object is reused for every row of its panel: the add methods change gridx,
    * gridy and weightx before each add, relying on GridBagLayout copying the constraints when a
    * component is added.
    */
   private GridBagConstraints consDescricao          = new GridBagConstraints();
   private GridBagConstraints consParametros         = new GridBagConstraints();
   private GridBagConstraints consBotoes             = new GridBagConstraints();
   
   /**
    * Only actionPerformed changes this flag, so it stays false unless the OK button closed the
    * dialog.
    */
   private boolean            ok                     = false;
   
   /**
    * Maps each parameter key to its input component; a repeated key replaces the earlier mapping
    * while the earlier component stays on screen.
    */
   private Map<String,JComponent> parametros         = new HashMap<String,JComponent>();
   
   /**
    * These start as empty arrays rather than null, and the setters ignore null, so the list
    * actions always have an array to show.
    */
   protected String[]         variaveis              = new String[0];
   protected String[]         camposBanco            = new String[0];
   protected String[]         camposExame            = new String[0];
   
   /**
    * Opens a list of the print variables owned by this dialog and returns the chosen item, or an
    * empty string when the list is cancelled, so the button bar inserts nothing.
    */
   protected AcaoBotao       acaoVariaveis = new AcaoBotao() {
      @Override
      public String acionouBotao(DialogoFuncao pai) {
         DialogoLista dl = DialogoLista.novaInstancia( pai, "Variáveis de impressão" );
         dl.setItens( variaveis );
         dl.setVisible( true );
         if( dl.ok() ) {
            return dl.getItemSelecionado();
         }
         else {
            return "";
         }
      }
   };
   /**
    * Same as acaoVariaveis, but lists the database fields.
    */
   protected AcaoBotao       acaoBanco = new AcaoBotao() {
      @Override
      public String acionouBotao(DialogoFuncao pai) {
         DialogoLista dl = DialogoLista.novaInstancia( pai, "Campos do banco" );
         dl.setItens( camposBanco );
         dl.setVisible( true );
         if( dl.ok() ) {
            return dl.getItemSelecionado();
         }
         else {
            return "";
         }
      }
   };
   /**
    * Same as acaoVariaveis, but lists the exam fields.
    */
   protected AcaoBotao       acaoExame = new AcaoBotao() {
      @Override
      public String acionouBotao(DialogoFuncao pai) {
         DialogoLista dl = DialogoLista.novaInstancia( pai, "Campos do exame" );
         dl.setItens( camposExame );
         dl.setVisible( true );
         if( dl.ok() ) {
            return dl.getItemSelecionado();
         }
         else {
            return "";
         }
      }
   };
   
   
   /**
    * Both constructors create the dialog modal, so setVisible(true) blocks until OK or Cancelar
    * disposes it.
    */
   protected AbstractDialogoFuncao(Frame pai, String titulo) {
      super( pai, titulo, true );
      iniciar( pai, titulo );
   }
   
   protected AbstractDialogoFuncao(Dialog pai, String titulo) {
      super( pai, titulo, true );
      iniciar( pai, titulo );
   }
   
   @Override
   public void actionPerformed(ActionEvent e) {
      Object o = e.getSource();
      // Only the two bar buttons end the dialog; ok records whether OK was the one pressed.
      if( o == buttonOk || o == buttonCancelar ) {
         ok = o == buttonOk;
         dispose();
      }
   }

   @Override
   public boolean ok() {
      return ok;
   }

   @Override
   public void setVariaveis(String[] variaveis) {
      // A null array is ignored, so the previous list, initially empty, remains.
      if( variaveis != null ) {
         this.variaveis = variaveis;
      }
   }

   @Override
   public void setCamposBanco(String[] campos) {
      if( campos != null ) {
         this.camposBanco = campos;
      }
   }

   @Override
   public void setCamposExame(String[] campos) {
      if( campos != null ) {
         this.camposExame = campos;
      }
   }

   /**
    * Adds one description row. gridy is incremented first because row 0 holds the title placed by
    * iniciar, so the first description lands on row 1.
    */
   protected void addDescricao(String descricao) {
      consDescricao.gridy++;
      
      consDescricao.weightx = 0;
      consDescricao.gridx   = 0;
      // An empty 120x25 spacer in column 0 indents the text that goes into column 1.
      panelDescricao.add( ComponenteFactory.novoJPanel( new Dimension(120, 25) ), consDescricao );
      
      consDescricao.weightx = 0.5;
      consDescricao.gridx   = 1;
      panelDescricao.add( new JLabel( descricao ), consDescricao );
   }

   protected void addParametro(String chave, String titulo) {
      addParametro( chave, titulo, null );
   }
   
   /**
    * With valores the parameter becomes a combo box of those choices, otherwise a bordered text
    * field; only text fields can receive BarraBotao insertions, since it acts on the focused
    * JTextField.
    */
   protected void addParametro(String chave, String titulo, String[] valores) {
      JComponent comp = null;
      
      if( valores != null ) {
         comp = new JComboBox<String>( valores );
      }
      else {
         comp = new JTextField();
         comp.setBorder( BorderFactory.createTitledBorder( "" ) );
      }
      
      consParametros.weightx = 0;
      consParametros.gridx   = 0;
      panelParametros.add( ComponenteFactory.novoJLabel( titulo, new Dimension(120, 35) ), consParametros );
      
      consParametros.weightx = 0.5;
      consParametros.gridx   = 1;
      panelParametros.add( comp, consParametros );
      
      // Incremented after adding, unlike addDescricao, because this panel has no title row and the
      // first parameter belongs on row 0.
      consParametros.gridy ++;
      
      parametros.put( chave, comp );
   }
   
   /**
    * Returns the text field contents or the combo's selected item as text. An unknown or null key,
    * or a combo with no selection, yields an empty string, so getExpressao builds calls such as
    * copia(; ; ) instead of failing.
    */
   protected String getValorParametro(String chave) {
      if( chave != null ) {
         JComponent comp = parametros.get( chave );
         
         if( comp instanceof JTextField ) {
            return ((JTextField)comp).getText();
         }
         if( comp instanceof JComboBox ) {
            Object tmp = ((JComboBox<?>)comp).getSelectedItem();
            if( tmp != null ) {
               return tmp.toString();
            }
         }
      }
      return "";
   }
   
   /**
    * Each call adds a new button row below the previous one in panelBotoes; the caller fills the
    * returned bar with buttons.
    */
   protected BarraBotao addBarraBotao() {
      BarraBotao barra = new BarraBotao( this );
      panelBotoes.add( barra, consBotoes );
      consBotoes.gridy++;
      return barra;
   }
   
   /**
    * Executa a criação do Diálogo.
    */
   private void iniciar(Object pai, String titulo) {
      // Only an owner that is a Laboratorio gets this dialog registered as a dispose listener;
      // other Frame or Dialog owners skip this step.
      if( pai instanceof Laboratorio ) {
         ((Laboratorio)pai).addDisposeListener( this );
      }
      
      Funcoes.montaEnter( (JComponent)getContentPane() );
      
      getContentPane().setLayout( new BorderLayout() );
      getContentPane().add(panelCentro, BorderLayout.CENTER);
      getContentPane().add(panelBarra , BorderLayout.SOUTH);
      
      // The three panels stack in rows 0, 1 and 2 of panelCentro with equal weights, filling both
      // directions.
      GridBagConstraints cons = new GridBagConstraints();
      cons.insets  = new Insets(3, 0, 3, 0);
      cons.weightx = 0.5;
      cons.weighty = 0.5;
      cons.fill    = GridBagConstraints.BOTH;
      
      panelCentro.add(panelDescricao , cons);
      cons.gridy = 1;
      panelCentro.add(panelParametros, cons);
      cons.gridy = 2;
      panelCentro.add(panelBotoes    , cons);
      
      panelBarra.add( buttonOk );
      panelBarra.add( buttonCancelar );
      
      consDescricao.fill       = GridBagConstraints.BOTH;
      consDescricao.insets     = new Insets(2, 0, 2, 0);
      consDescricao.gridx      = 0;
      consDescricao.gridy      = 0;
      consDescricao.weightx    = 0.5;
      consDescricao.weighty    = 0.5;
      // The title spans both columns of row 0; gridwidth goes back to 1 so that later description
      // rows use two separate cells.
      consDescricao.gridwidth  = 2;
      panelDescricao.add( new JLabel( titulo ), consDescricao );
      consDescricao.gridwidth = 1;
      
      consParametros.fill      = GridBagConstraints.BOTH;
      consParametros.gridx     = 0;
      consParametros.gridy     = 0;
      consParametros.insets    = new Insets(1, 1, 1, 1);
      consParametros.weightx   = 0.5;
      consParametros.weighty   = 0.5;
      
      // Button bars start at row 0, and after this only gridy changes.
      consBotoes.fill = GridBagConstraints.BOTH;
      consBotoes.gridx   = 0;
      consBotoes.gridy   = 0;
      consBotoes.weightx = 0.5;
      consBotoes.weighty = 0.5;
   }
   
}
