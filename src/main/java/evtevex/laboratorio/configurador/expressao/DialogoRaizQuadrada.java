package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Builds a dialog with one expression field plus variable, database, exam and arithmetic operator
 * buttons, and wraps the field's value as raizquadrada(...). Each constructor runs iniciar, which
 * ends by sizing the window, and only then centers it.
 */
public class DialogoRaizQuadrada extends AbstractDialogoFuncao {

    /**
     * Key shared by addParametro and getValorParametro, so both must use the same string.
     */
    private static final String EXPRESSAO = "Expressao";

    public DialogoRaizQuadrada(Dialog pai) {
        super(pai, "Função Raiz Quadrada");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    public DialogoRaizQuadrada(Frame pai) {
        super(pai, "Função Raiz Quadrada");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    @Override
    public String getExpressao() {
        // A field value of area yields raizquadrada(area), with the text inserted unchanged and
        // the function name in lowercase.
        final StringBuilder bui = new StringBuilder("raizquadrada(");
        bui.append(getValorParametro(EXPRESSAO));
        bui.append(")");
        return bui.toString();
    }

    private void iniciar() {
        addDescricao("Calcula o valor da raiz quadrada resultante de uma determinada");
        addDescricao("expressão");
        addParametro(EXPRESSAO, "Expressão:");

        final BarraBotao barra = addBarraBotao();
        barra.addBotao("Variáveis", acaoVariaveis);
        barra.addBotao("Banco", acaoBanco);
        barra.addBotao("Exame", acaoExame);
        barra.addBotao("+", " + ");
        barra.addBotao("-", " - ");
        barra.addBotao("*", " * ");
        barra.addBotao("/", " / ");
        // Sizing is the last step, after both the description and the buttons exist.
        setSize(getPreferredSize());
    }
}
