/*
 * Supplies the text that a bar button inserts, given the dialog that owns the bar.
 */
package evtevex.laboratorio.configurador.expressao;

public interface AcaoBotao {
   public String acionouBotao(DialogoFuncao pai);
}
