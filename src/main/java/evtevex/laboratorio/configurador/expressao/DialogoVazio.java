/*
 * Collects an expression, a size and an alignment choice through the inherited parameter form and
 * turns them into the text of a vazio call. iniciar builds the form and the label-to-letter map.
 * getExpressao later reads the current field values, so the text reflects whatever is typed when
 * it is called. For example, expression x, size 10 and Direita give vazio(x; 10; "d").
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

class DialogoVazio extends AbstractDialogoFuncao {

  /**
   * The three labels are both the choices shown in the alignment list and the keys of alinhamento,
   * so a renamed label must change in both uses.
   */
  private static final String ESQ = "Esquerda";

  private static final String CEN = "Centralizado";

  private static final String DIR = "Direita";

  private static final String EXPRESSAO = "Expressao";

  private static final String TAMANHO = "Tamanho";

  private static final String ALINHAMENTO = "Alinhamento";

  private Map<String, String> alinhamento = new HashMap<>();

  /**
   * iniciar runs before centering so the dialog already has its preferred size when it is placed.
   */
  public DialogoVazio(Dialog pai) {
    super(pai, "Função Vazio");
    iniciar();
    ScreenUtil.centralizar(this);
  }

  public DialogoVazio(Frame pai) {
    super(pai, "Função Vazio");
    iniciar();
    ScreenUtil.centralizar(this);
  }

  @Override
  public String getExpressao() {
    StringBuilder bui = new StringBuilder("vazio(");
    bui.append(getValorParametro(EXPRESSAO));
    bui.append("; ");
    bui.append(getValorParametro(TAMANHO));
    bui.append("; \"");
    bui.append(getAlinhamento());
    bui.append("\")");
    return bui.toString();
  }

  private void iniciar() {
    addDescricao("Preenche com espaço vazio o resultado de uma determinada");
    addDescricao("expressão considerando o tamanho e o alinhamento");
    addParametro(EXPRESSAO, "Expressão:");
    addParametro(TAMANHO, "Tamanho:");
    addParametro(ALINHAMENTO, ALINHAMENTO, new String[] {ESQ, CEN, DIR});
    BarraBotao barra = addBarraBotao();
    barra.addBotao("Variáveis", acaoVariaveis);
    barra.addBotao("Banco", acaoBanco);
    barra.addBotao("Exame", acaoExame);
    barra.addBotao("+", " + ");
    barra.addBotao("-", " - ");
    barra.addBotao("*", " * ");
    barra.addBotao("/", " / ");
    alinhamento.put(ESQ, "e");
    alinhamento.put(CEN, "c");
    alinhamento.put(DIR, "d");
    setSize(getPreferredSize());
  }

  /**
   * Maps the chosen label to its letter; a value that is not one of the three labels yields an
   * empty string, so the third argument comes out as "".
   */
  private String getAlinhamento() {
    String tmp = alinhamento.get(getValorParametro(ALINHAMENTO));
    return tmp == null ? "" : tmp;
  }
}
