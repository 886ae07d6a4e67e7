/*
 * Builds a dialog with an expression field and a mask field, and combines them into
 * numero(expression; "mask"). The mask field is registered with StringUtil.MASCARAS_NUMERO as an
 * extra argument. The constructors lay out the content before centering, and getExpressao reads
 * both fields back by their keys.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;

import java.awt.Dialog;
import java.awt.Frame;

class DialogoNumero extends AbstractDialogoFuncao {
  
  private static final String EXPRESSAO = "Expressao";
  /**
   * Second key; it must match between addParametro and getValorParametro just as EXPRESSAO does.
   */
  private static final String MASCARA = "Mascara";
  
  public DialogoNumero(Dialog pai) {
    super(pai, "Função Número");
    iniciar();
    ScreenUtil.centralizar(this);
  }
  
  public DialogoNumero(Frame pai) {
    super(pai, "Função Número");
    iniciar();
    ScreenUtil.centralizar(this);
  }
  
  @Override
  public String getExpressao() {
    // Example: an expression of valor * 2 and a mask of 0.00 give numero(valor * 2; "0.00").
    final StringBuilder bui = new StringBuilder("numero(");
    bui.append(getValorParametro(EXPRESSAO));
    // The expression is written bare, while the mask is placed verbatim inside double quotes,
    // which the closing append ends together with the parenthesis.
    bui.append("; \"");
    bui.append(getValorParametro(MASCARA));
    bui.append("\")");
    return bui.toString();
  }
  
  private void iniciar() {
    addDescricao("Formata o número resultante de determinada expressão conforme");
    addDescricao("uma determinada máscara");
    
    addParametro(EXPRESSAO, "Expressão:");
    // The third argument passes StringUtil.MASCARAS_NUMERO along with the mask field.
    addParametro(MASCARA, "Máscara:", StringUtil.MASCARAS_NUMERO);
    
    final BarraBotao barra = addBarraBotao();
    barra.addBotao("Variáveis", acaoVariaveis);
    barra.addBotao("Banco", acaoBanco);
    barra.addBotao("Exame", acaoExame);
    barra.addBotao("+", " + ");
    barra.addBotao("-", " - ");
    barra.addBotao("*", " * ");
    barra.addBotao("/", " / ");
    setSize(getPreferredSize());
  }
  
}
