/*
 * Builds a dialog with an expression field and a day-count field, and combines them as
 * somaData(expression; days). It adds variable, database, exam and arithmetic buttons. Each
 * constructor lays out the content through iniciar before centering, and getExpressao reads the
 * two fields back by their keys in that order.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

class DialogoSomaData extends AbstractDialogoFuncao {

    private static final String EXPRESSAO = "Expressao";
    /**
     * Key for the day-count field; it must stay the same in addParametro and getValorParametro.
     */
    private static final String DIAS = "Dias";

    public DialogoSomaData(Dialog pai) {
        super(pai, "Função SomaData");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    public DialogoSomaData(Frame pai) {
        super(pai, "Função SomaData");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    @Override
    public String getExpressao() {
        // Example: an expression of dataColeta and a day count of 30 give somaData(dataColeta;
        // 30), with a camel-case function name and both values inserted as typed.
        final StringBuilder bui = new StringBuilder("somaData(");
        bui.append(getValorParametro(EXPRESSAO));
        bui.append("; ");
        bui.append(getValorParametro(DIAS));
        bui.append(")");
        return bui.toString();
    }

    private void iniciar() {
        addDescricao("Soma uma determinada quantidade de dias a uma");
        addDescricao("determinada data");
        addParametro(EXPRESSAO, "Expressão:");
        addParametro(DIAS, "Dias:");

        final BarraBotao barra = addBarraBotao();
        barra.addBotao("Variáveis", acaoVariaveis);
        barra.addBotao("Banco", acaoBanco);
        barra.addBotao("Exame", acaoExame);
        barra.addBotao("+", " + ");
        barra.addBotao("-", " - ");
        barra.addBotao("*", " * ");
        barra.addBotao("/", " / ");
        // Sizing comes after both fields and the button bar are added, so the window fits all of
        // them.
        setSize(getPreferredSize());
    }

}
