/*
 * Builds a dialog with one expression field and a button bar, and turns that field's value into
 * the call text extenso(...). Each constructor lays out the content through iniciar before it
 * centers the window. getExpressao reads the field back by the same key it was registered under.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

class DialogoExtenso extends AbstractDialogoFuncao {

    /**
     * Key shared by addParametro and getValorParametro, so both calls must see the same string or
     * the value cannot be read back.
     */
    private static final String EXPRESSAO = "Expressao";

    public DialogoExtenso(Dialog pai) {
        super(pai, "Função Extenso");
        iniciar();
        // Called after iniciar, so the size set by setSize(getPreferredSize()) is already in place
        // when the window is centered.
        ScreenUtil.centralizar(this);
    }

    public DialogoExtenso(Frame pai) {
        super(pai, "Função Extenso");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    @Override
    public String getExpressao() {
        // A field value of a + b yields extenso(a + b), because the text typed in the field is
        // appended unchanged between the parentheses.
        final StringBuilder bui = new StringBuilder("extenso(");
        bui.append(getValorParametro(EXPRESSAO));
        bui.append(")");
        return bui.toString();
    }

    private void iniciar() {
        addDescricao("Escreve por extenso o valor resultante de uma determinada");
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
        setSize(getPreferredSize());
    }

}
