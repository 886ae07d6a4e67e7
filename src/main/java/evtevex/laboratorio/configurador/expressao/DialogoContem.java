/*
 * Dialog for the contem function, which its description says finds one text inside another. It has
 * two free-text parameters, the expression and the text to find, plus the shared button bar.
 * getExpressao joins the two values without adding quotes, so any quotes must be typed by the
 * user.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoContem extends AbstractDialogoFuncao {

   private static final String EXPRESSAO  = "Expressao";
   private static final String EXPRESSAO2 = "Expressao2";
   
   public DialogoContem(Dialog pai) {
      super( pai, "Função Contem" );
      
      iniciar();
      ScreenUtil.centralizar( this );
   }

   public DialogoContem(Frame pai) {
      super( pai, "Função Contem" );
      
      iniciar();
      ScreenUtil.centralizar( this );
   }

   @Override
   public String getExpressao() {
      // For example, nome and "Sr" give contem(nome; "Sr"), and two empty fields give contem(; ).
      StringBuilder bui = new StringBuilder("contem(");
      bui.append( getValorParametro( EXPRESSAO ) );
      bui.append("; ");
      bui.append( getValorParametro( EXPRESSAO2 ) );
      bui.append(")");
      return bui.toString();
   }
   
   private void iniciar() {
      addDescricao( "Localiza um texto digitado dentro de outro" );
      addParametro( EXPRESSAO , "Expressão:" );
      addParametro( EXPRESSAO2, "Localizar" );
      
      BarraBotao barra = addBarraBotao();
      barra.addBotao( "Variáveis", acaoVariaveis );
      barra.addBotao( "Banco"    , acaoBanco     );
      barra.addBotao( "Exame"    , acaoExame     );
      barra.addBotao( "+", " + " );
      barra.addBotao( "-", " - " );
      barra.addBotao( "*", " * " );
      barra.addBotao( "/", " / " );
      
      // Sizes the dialog to fit every row added above, so it must follow them and run before the
      // constructor centres the dialog.
      setSize( getPreferredSize() );
   }
   
}
