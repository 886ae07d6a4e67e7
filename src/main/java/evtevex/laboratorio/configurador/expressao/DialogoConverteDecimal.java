/*
 * Dialog for the ConverteDecimal function, with one expression field and the shared button bar.
 * getExpressao wraps the field's text unchanged, for example valor becomes ConverteDecimal(valor).
 * The class is package-private, unlike its siblings, so only code in this package can create it.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

class DialogoConverteDecimal extends AbstractDialogoFuncao {

   private static final String EXPRESSAO = "Expressao";
   
   public DialogoConverteDecimal(Dialog pai) {
      super( pai, "Função ConverteDecimal" );
      
      iniciar();
      ScreenUtil.centralizar( this );
   }

   public DialogoConverteDecimal(Frame pai) {
      super( pai, "Função ConverteDecimal" );
      
      iniciar();
      ScreenUtil.centralizar( this );
   }
   
   @Override
   public String getExpressao() {
      // The function name keeps this capitalisation, unlike the lower-case names that the other
      // dialogs produce.
      StringBuilder bui = new StringBuilder("ConverteDecimal(");
      bui.append( getValorParametro( EXPRESSAO ) );
      bui.append(")");
      return bui.toString();
   }
   
   private void iniciar() {
      addDescricao( "Converte o valor em sua representação numérica em formato decimal" );
      addParametro( EXPRESSAO, "Expressão:" );
      
      BarraBotao barra = addBarraBotao();
      barra.addBotao( "Variáveis", acaoVariaveis );
      barra.addBotao( "Banco"    , acaoBanco     );
      barra.addBotao( "Exame"    , acaoExame     );
      barra.addBotao( "+", " + " );
      barra.addBotao( "-", " - " );
      barra.addBotao( "*", " * " );
      barra.addBotao( "/", " / " );
      
      // Sizing comes after all rows are added so that the preferred size includes them.
      setSize( getPreferredSize() );
   }
   
}
