/*
 * Number mask editor with six grouping presets, whose keys are limited to '.', ',', '#', newline
 * and backspace.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.Funcoes;

import java.awt.event.KeyEvent;

public class EditorMascaraNumero extends DefaultEditorMascara {
    public EditorMascaraNumero() {
        super(new String[] {"##","##,##","###,##","#.###,##",
              "#.###.###,##","###.###.###,##"});
    }

    public void keyTyped(KeyEvent e) {
        if (".,#\n\b".indexOf(e.getKeyChar()) < 0) {
            e.setKeyChar((char)0);
        }
    }

    public void setValor(Object valor) {
        // The selection made here runs under the "cancelado" action command, which is set back to
        // "ok" afterwards.
        combo.setActionCommand("cancelado");
        combo.setSelectedItem(valor);
        combo.setActionCommand("ok");
    }

    protected boolean validarValor(Object valor) {
        // Requires groups of # split by dots, with at most one comma part: "#.###,##" passes,
        // while "#,##,##" and null fail and show an error message.
        boolean retorno = valor != null && valor.toString().matches("#+(\\.#+)*(\\,#+)?");
        if (!retorno) {
            Funcoes.mensagem(getTopLevelAncestor(), "A máscara \""+valor+"\" não é válida.",
                             Funcoes.MENSAGEM_ERRO);
        }
        return retorno;
    }
    
}
