/*
 * Builds a dialog with one expression field and a bar holding only the Variáveis, Banco and Exame
 * buttons, with no arithmetic operator buttons. The field's value is wrapped as limpamascara(...).
 * The constructors lay out the content first and then center the window.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Diálogo para inserir a função LimpaMascara.
 */
public class DialogoLimpaMascara extends AbstractDialogoFuncao {

    /**
     * Key used both to register the field and to read it back in getExpressao.
     */
    private static final String EXPRESSAO = "Expressao";

    public DialogoLimpaMascara(Dialog pai) {
        super(pai, "Função Limpar Máscara");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    public DialogoLimpaMascara(Frame pai) {
        super(pai, "Função Limpar Máscara");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    @Override
    public String getExpressao() {
        // An expression value of campo1 yields limpamascara(campo1), with the text appended as
        // typed.
        final StringBuilder bui = new StringBuilder("limpamascara(");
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
        // Sizing runs after every row and button has been added, so the preferred size takes all
        // of them into account before the constructor centers the window.
        setSize(getPreferredSize());
    }
}
