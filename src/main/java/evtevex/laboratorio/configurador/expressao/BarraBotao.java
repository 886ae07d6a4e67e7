/*
 * Holds one row of small buttons for a function dialog. When a button is pressed, it asks its
 * AcaoBotao for text and inserts that text at the caret of whichever text field in the owning
 * dialog has focus. The buttons cannot take focus, so pressing one leaves focus on the field being
 * edited.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

public class BarraBotao extends JPanel {

   private AbstractDialogoFuncao pai;

   /**
    * Package-private, so bars are created through AbstractDialogoFuncao.addBarraBotao, which also
    * places them in the dialog.
    */
   BarraBotao(AbstractDialogoFuncao pai) {
      super( new FlowLayout(FlowLayout.LEFT, 3, 3) );
      Funcoes.validarNaoNull( pai, "pai" );

      setBorder( null );

      this.pai = pai;
   }

   public void addBotao(String titulo, AcaoBotao acao) {
      Funcoes.validarNaoNull( titulo, "titulo" );
      Funcoes.validarNaoNull( acao, "acao" );

      JButton button = new JButton( titulo );
      // Without this, a click would move focus to the button, and getFocusOwner would no longer
      // return the text field.
      button.setFocusable( false );

      Insets margem = button.getMargin();
      margem.left  = 7;
      margem.right = 7;
      button.setMargin( margem );

      // Widens narrow buttons, such as the one-character operators, to at least 50 pixels; wider
      // titles keep their preferred size.
      Dimension dim = button.getPreferredSize();
      if( dim.width < 50 ) {
         dim.width = 50;
         button.setPreferredSize( dim );
      }

      // Insere o retorno da ação na posição do cursor do campo de texto em foco
      button.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Does nothing when focus is on a combo box or nowhere in the dialog, since those are
            // not JTextField instances.
            Component comp = pai.getFocusOwner();
            if( comp instanceof JTextField ) {
               try {
                  JTextField text = (JTextField)comp;
                  Document doc = text.getDocument();
                  doc.insertString( text.getCaretPosition(), acao.acionouBotao( pai ), null );
               }
               catch( Exception ex ) {
                  ErrorLogger.mostraMensagem( null, ex.getMessage(), ex.getStackTrace(), "BarraBotao: 69" );
               }
            }
         }
      });

      add( button );
   }

   /**
    * Wraps a fixed string, for example " + " with its surrounding spaces, as an action that
    * ignores the dialog.
    */
   public void addBotao(String titulo, final String retorno) {
      addBotao( titulo, new AcaoBotao() {
         @Override
         public String acionouBotao(DialogoFuncao pai) {
            return retorno;
         }
      });
   }

}
