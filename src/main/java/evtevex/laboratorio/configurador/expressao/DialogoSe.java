/*
 * Builds a dialog with three fields (condition, true value and false value) and joins them as
 * se(condition; true; false). It adds two button bars: one with variable, database, exam and
 * arithmetic buttons, and one with comparison and logical operators. The constructors lay out the
 * content before centering, and getExpressao reads the three fields back by their keys in a fixed
 * order.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Diálogo para inserir a função Se().
 * 
 * <p>
 * <code>
 * Se([condicao]; [verdadeiro]; [falso])
 * </code>
 * </p>
 * 
 */
class DialogoSe extends AbstractDialogoFuncao {

    /**
     * Lowercase keys; only their match with the getValorParametro calls in this class matters.
     */
    private static final String CONDICAO = "condicao";
    private static final String VERDADEIRO = "verdadeiro";
    private static final String FALSO = "falso";

    public DialogoSe(Dialog pai) {
        super(pai, "Função Se");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    public DialogoSe(Frame pai) {
        super(pai, "Função Se");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    @Override
    public String getExpressao() {
        // Example: condition x > 5, true value alto and false value baixo give se(x > 5; alto;
        // baixo). The fields always appear in the order condition, true, false, separated by "; ".
        final StringBuilder bui = new StringBuilder("se(");
        bui.append(getValorParametro(CONDICAO));
        bui.append("; ");
        bui.append(getValorParametro(VERDADEIRO));
        bui.append("; ");
        bui.append(getValorParametro(FALSO));
        bui.append(")");
        return bui.toString();
    }

    private void iniciar() {
        addDescricao("Verifica determinada condição. Retorna um valor para quando for");
        addDescricao("verdadeira ou um outro valor para quando for falsa.");
        addParametro(CONDICAO, "Condição");
        addParametro(VERDADEIRO, "Se verdadeira");
        addParametro(FALSO, "Se falsa");

        BarraBotao barra = addBarraBotao();
        barra.addBotao("Variáveis", acaoVariaveis);
        barra.addBotao("Banco", acaoBanco);
        barra.addBotao("Exame", acaoExame);
        barra.addBotao("+", " + ");
        barra.addBotao("-", " - ");
        barra.addBotao("/", " / ");
        barra.addBotao("*", " * ");

        // barra is reassigned to a second bar created by addBarraBotao, and the comparison and
        // logical buttons are added to that new bar.
        barra = addBarraBotao();
        barra.addBotao("=", " = ");
        barra.addBotao("<>", " <> ");
        barra.addBotao(">", " > ");
        barra.addBotao("<", " < ");
        barra.addBotao(">=", " >= ");
        barra.addBotao("<=", " <= ");
        // The labels E and Ou are capitalized, but the text passed with them is lowercase and
        // padded with spaces: " e " and " ou ".
        barra.addBotao("E", " e ");
        barra.addBotao("Ou", " ou ");
        // Runs after both bars exist, so the computed size covers both rows.
        setSize(getPreferredSize());
    }

}
