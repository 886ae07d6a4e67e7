/*
 * Builds a dialog with one expression field plus variable, database, exam and arithmetic operator
 * buttons, and wraps the field's value as log10(...). Each constructor calls iniciar and then
 * centers the window, which is already sized by then.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

class DialogoLog10 extends AbstractDialogoFuncao {

    /**
     * Key passed both to addParametro and to getValorParametro, so the two must match.
     */
    private static final String EXPRESSAO = "Expressao";

    public DialogoLog10(Dialog pai) {
        super(pai, "Função Log10");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    public DialogoLog10(Frame pai) {
        super(pai, "Função Log10");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    @Override
    public String getExpressao() {
        // A field value of x / 2 yields log10(x / 2), with the function name written in lowercase.
        final StringBuilder bui = new StringBuilder("log10(");
        bui.append(getValorParametro(EXPRESSAO));
        bui.append(")");
        return bui.toString();
    }

    private void iniciar() {
        addDescricao("Calcula o valor do log na base 10 resultante de uma determinada");
        addDescricao("expressão");
        addParametro(EXPRESSAO, "Expressão:");

        final BarraBotao barra = addBarraBotao();
        barra.addBotao("Variáveis", acaoVariaveis);
        barra.addBotao("Banco", acaoBanco);
        barra.addBotao("Exame", acaoExame);
        // Each operator button gets its symbol padded with one space on each side as its second
        // argument.
        barra.addBotao("+", " + ");
        barra.addBotao("-", " - ");
        barra.addBotao("*", " * ");
        barra.addBotao("/", " / ");
        // Done last, so the preferred size includes every component that iniciar added.
        setSize(getPreferredSize());
    }

}
