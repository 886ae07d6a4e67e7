/*
 * Builds a dialog with one expression field plus variable, database, exam and arithmetic operator
 * buttons, and wraps the field's value as tamanho(...). The constructors lay out the content first
 * and then center the window. getExpressao reads the field back through the EXPRESSAO key.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

class DialogoTamanho extends AbstractDialogoFuncao {

    /**
     * Key shared by field registration and by the read in getExpressao.
     */
    private static final String EXPRESSAO = "Expressao";

    public DialogoTamanho(Dialog pai) {
        super(pai, "Função Tamanho");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    public DialogoTamanho(Frame pai) {
        super(pai, "Função Tamanho");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    @Override
    public String getExpressao() {
        // A field value of nome yields tamanho(nome), with the value appended exactly as typed.
        final StringBuilder bui = new StringBuilder("tamanho(");
        bui.append(getValorParametro(EXPRESSAO));
        bui.append(")");
        return bui.toString();
    }

    private void iniciar() {
        addDescricao("Retorna a quantidade de caracteres do resultado de uma");
        addDescricao("determinada expressão");
        
        addParametro(EXPRESSAO, "Expressão:");

        final BarraBotao barra = addBarraBotao();
        barra.addBotao("Variáveis", acaoVariaveis);
        barra.addBotao("Banco", acaoBanco);
        barra.addBotao("Exame", acaoExame);
        barra.addBotao("+", " + ");
        barra.addBotao("-", " - ");
        barra.addBotao("*", " * ");
        barra.addBotao("/", " / ");
        // Done after every component exists, so the preferred size used for centering is final.
        setSize(getPreferredSize());
    }

}
