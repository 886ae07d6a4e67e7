/*
 * Builds a dialog with a single field labeled Campo and a bar holding only the Exame button, and
 * wraps the field's value as ValidarNormal(...). Each constructor runs iniciar before centering,
 * and getExpressao reads the field back by the CAMPO key.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Diálogo para inserir a função Validar Normal().
 * 
 * <p>
 * <code>
 * ValidarNormal([campo])
 * </code>
 * </p>
 * 
 */
class DialogoValidarNormal extends AbstractDialogoFuncao {

    /**
     * Key that must match between addParametro and getValorParametro.
     */
    private static final String CAMPO = "Campo";

    public DialogoValidarNormal(Dialog pai) {
        super(pai, "Função ValidarNormal");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    public DialogoValidarNormal(Frame pai) {
        super(pai, "Função ValidarNormal");
        iniciar();
        ScreenUtil.centralizar(this);
    }

    @Override
    public String getExpressao() {
        // Unlike the lowercase names in sibling dialogs, this call text starts with a capital
        // letter: a field value of glicose yields ValidarNormal(glicose).
        final StringBuilder bui = new StringBuilder("ValidarNormal(");
        bui.append(getValorParametro(CAMPO));        
        bui.append(")");
        return bui.toString();
    }

    private void iniciar() {
        addDescricao("Verifica se o valor digitado no campo está dentro dos valores normais informados");        
        addParametro(CAMPO, "Campo:");

        final BarraBotao barra = addBarraBotao();        
        barra.addBotao("Exame", acaoExame);               
        // Sizing happens after the single button is added, before the constructor centers the
        // window.
        setSize(getPreferredSize());
    }

}
