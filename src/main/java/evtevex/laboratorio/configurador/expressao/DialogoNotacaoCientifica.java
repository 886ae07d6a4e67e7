/*
 * Builds a dialog with one expression field plus variable, database, exam and arithmetic operator
 * buttons, and wraps the field's value as notacaocientifica(...). The constructors lay out the
 * content through iniciar before centering, and getExpressao reads the field back through the
 * shared key.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoNotacaoCientifica extends AbstractDialogoFuncao {

    /**
     * Key shared by field registration and by getExpressao, so renaming it in only one place
     * breaks the read-back.
     */
    private static final String EXPRESSAO = "Expressao";

    public DialogoNotacaoCientifica(Dialog pai) {
        super(pai, "Função Notação Cientifica");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    public DialogoNotacaoCientifica(Frame pai) {
        super(pai, "Função Notação Cientifica");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    @Override
    public String getExpressao() {
        // A field value of a * b yields notacaocientifica(a * b), with the value appended
        // unchanged.
        final StringBuilder bui = new StringBuilder("notacaocientifica(");
        bui.append(getValorParametro(EXPRESSAO));
        bui.append(")");
        return bui.toString();
    }

    private void iniciar() {
        addDescricao("Converte para notação cientifica o resultado de uma ");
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
        // Runs after all content is added, so that centering in the constructor works with the
        // final size.
        setSize(getPreferredSize());
    }
}
