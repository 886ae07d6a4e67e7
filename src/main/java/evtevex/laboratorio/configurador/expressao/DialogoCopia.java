/*
 * Dialog for the copia function, which copies a number of characters from an expression's result,
 * starting at a given position. Three free-text fields, for expression, position and quantity,
 * feed getExpressao in that order, and their text is copied into the call as typed.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoCopia extends AbstractDialogoFuncao {

   private static final String EXPRESSAO  = "expressao";
   private static final String POSICAO    = "posicao";
   private static final String QUANTIDADE = "quantidade";
   
   public DialogoCopia(Dialog pai) {
      super( pai, "Função Copia" );
      
      iniciar();
      ScreenUtil.centralizar( this );
   }

   public DialogoCopia(Frame pai) {
      super( pai, "Função Copia" );
      
      iniciar();
      ScreenUtil.centralizar( this );
   }

   @Override
   public String getExpressao() {
      // For example, nome, 1 and 3 give copia(nome; 1; 3), with the parameters separated by "; ".
      StringBuilder bui = new StringBuilder("copia(");
      bui.append( getValorParametro( EXPRESSAO ) );
      bui.append("; ");
      bui.append( getValorParametro( POSICAO ) );
      bui.append("; ");
      bui.append( getValorParametro( QUANTIDADE ) );
      bui.append(")");
      return bui.toString();
   }
   
   private void iniciar() {
      // The description is split over two addDescricao calls, and each call becomes its own label
      // row.
      addDescricao( "Copia uma determinada quantidade de caracteres do resultado de" );
      addDescricao( "uma expressão a partir de uma determinada posição" );
      addParametro( EXPRESSAO , "Expressão:" );
      addParametro( POSICAO   , "Posição:" );
      addParametro( QUANTIDADE, "Quantidade:" );
      
      BarraBotao barra = addBarraBotao();
      barra.addBotao( "Variáveis", acaoVariaveis );
      barra.addBotao( "Banco"    , acaoBanco     );
      barra.addBotao( "Exame"    , acaoExame     );
      barra.addBotao( "+", " + " );
      barra.addBotao( "-", " - " );
      barra.addBotao( "*", " * " );
      barra.addBotao( "/", " / " );
      
      // Sizing comes after all five rows and the button bar are added.
      setSize( getPreferredSize() );
   }
   
}
