/*
 * Builds a dialog with one field labeled Campo plus variable, database, exam and operator buttons,
 * and turns the field's value into pegaValorCampo("..."). Unlike the single-expression dialogs,
 * the value is wrapped in double quotes. iniciar runs before the window is centered, and
 * getExpressao reads the field back through the EXPRESSAO key.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoPegaValorCampo extends AbstractDialogoFuncao {

    /**
     * Stored under the key Expressao even though the on-screen label is Campo:, and getExpressao
     * reads it with this same key.
     */
    private static final String EXPRESSAO = "Expressao";

    public DialogoPegaValorCampo(Dialog pai) {
        super(pai, "Função PegaValorCampo");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    public DialogoPegaValorCampo(Frame pai) {
        super(pai, "Função PegaValorCampo");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    private void iniciar() {
        addDescricao("Pega o valor de um campo, permitindo a auto-referencia");
        addParametro(EXPRESSAO, "Campo:");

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

    /**
     * O nome do campo vai entre aspas.
     */
    @Override
    public String getExpressao() {
        // A field value of Hemoglobina yields pegaValorCampo("Hemoglobina"), with a camel-case
        // function name and the value placed inside the quotes as typed.
        StringBuilder bui = new StringBuilder();
        bui.append("pegaValorCampo(\"");
        bui.append(getValorParametro(EXPRESSAO));
        bui.append("\")");
        return bui.toString();
    }

}
