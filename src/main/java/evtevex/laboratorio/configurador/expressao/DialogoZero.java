/*
 * Collects an expression and a target size in the inherited parameter form and assembles them into
 * a zero call, such as zero(x; 8) for expression x and size 8. It builds the same button bar of
 * variable, bank, exam and arithmetic operator buttons as DialogoVazio.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

class DialogoZero extends AbstractDialogoFuncao {

  private static final String EXPRESSAO = "Expressao";

  private static final String TAMANHO = "Tamanho";

  public DialogoZero(Dialog pai) {
    super(pai, "Função Zero");
    iniciar();
    ScreenUtil.centralizar(this);
  }

  public DialogoZero(Frame pai) {
    super(pai, "Função Zero");
    iniciar();
    ScreenUtil.centralizar(this);
  }

  /**
   * Both field values are inserted verbatim and unchecked, so whether the call is well formed is
   * left to whatever later parses the text.
   */
  @Override
  public String getExpressao() {
    StringBuilder bui = new StringBuilder("zero(");
    bui.append(getValorParametro(EXPRESSAO));
    bui.append("; ");
    bui.append(getValorParametro(TAMANHO));
    bui.append(")");
    return bui.toString();
  }

  private void iniciar() {
    addDescricao("Preenche o resultado de uma expressão com zeros à esquerda");
    addDescricao("até um determinado tamanho");
    addParametro(EXPRESSAO, "Expressão:");
    addParametro(TAMANHO, "Tamanho");
    BarraBotao barra = addBarraBotao();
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
