/*
 * Dialog for the data function, which formats a date value using a mask chosen in a combo box
 * filled from StringUtil.MASCARAS_DATA. getExpressao quotes the mask but leaves the expression as
 * typed.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoData extends AbstractDialogoFuncao {

   private static final String EXPRESSAO = "Expressao";
   private static final String MASCARA   = "Mascara";
   
   public DialogoData(Dialog pai) {
      super( pai, "Função Data" );
      
      iniciar();
      ScreenUtil.centralizar( this );
   }

   public DialogoData(Frame pai) {
      super( pai, "Função Data" );
      
      iniciar();
      ScreenUtil.centralizar( this );
   }

   @Override
   public String getExpressao() {
      StringBuilder bui = new StringBuilder("data(");
      bui.append( getValorParametro( EXPRESSAO ) );
      // The mask is wrapped in double quotes, so a field dataExame and a selected mask M give
      // data(dataExame; "M"); with no selection the result is data(dataExame; "").
      bui.append("; \"");
      bui.append( getValorParametro( MASCARA ) );
      bui.append("\")");
      return bui.toString();
   }
   
   private void iniciar() {
      addDescricao( "Formata o valor de um campo de data conforme uma determinada" );
      addDescricao( "máscara" );
      addParametro( EXPRESSAO, "Expressão:" );
      // Passing the mask array makes this parameter a combo box, so the button bar cannot insert
      // text into it.
      addParametro( MASCARA  , "Máscara", StringUtil.MASCARAS_DATA );
      
      BarraBotao barra = addBarraBotao();
      barra.addBotao( "Variáveis", acaoVariaveis );
      barra.addBotao( "Banco"    , acaoBanco     );
      barra.addBotao( "Exame"    , acaoExame     );
      barra.addBotao( "+", " + " );
      barra.addBotao( "-", " - " );
      barra.addBotao( "*", " * " );
      barra.addBotao( "/", " / " );
      
      setSize( getPreferredSize() );
   }
   
}
