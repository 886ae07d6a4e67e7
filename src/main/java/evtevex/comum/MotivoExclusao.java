/*
 * A modal dialog that asks, in a single text area, for the reason a record is being deleted.
 * novaInstancia picks the Frame or Dialog constructor from the parent's runtime type, and both
 * build the same layout. The Cancel button is hidden and cancelling is switched off in the base
 * class. acaoOk rejects an empty reason, and getMotivo reads back the text as typed.
 */
package evtevex.comum;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MotivoExclusao extends AbstractDialogoOKCancelar {

    JTextArea textArea = new JTextArea(new TTextAreaDocument(200));

    /**
     * Returns null for any parent that is neither a Frame nor a Dialog, including null.
     */
    public static MotivoExclusao novaInstancia(Object pai) {
        if (pai instanceof Frame) {
            return new MotivoExclusao((Frame) pai, "Motivo exclusão");
        } else if (pai instanceof Dialog) {
            return new MotivoExclusao((Dialog) pai, "Motivo exclusão");
        }
        return null;
    }

    public MotivoExclusao(Dialog pai, String titulo) {
        super(pai, titulo);
        montarTela(pai);
    }

    public MotivoExclusao(Frame pai, String titulo) {
        super(pai, titulo);
        montarTela(pai);
    }

    private void montarTela(Component pai) {
        final JPanel p = getPanelCentral();
        p.setLayout(new BorderLayout());
        p.add(new JScrollPane(textArea), BorderLayout.CENTER);
        ScreenUtil.requisitarFoco(textArea);
        this.setResizable(false);
        this.setModal(true);
        this.setSize(new Dimension(300, 250));
        // Called after setSize so that centring over the parent uses the final 300×250 size.
        this.setLocationRelativeTo(pai);
        // Hides the Cancel button and, on the next line, turns off cancelling through the base
        // class.
        getBotaoCancelar().setVisible(false);
        this.setUsuarioPodeCancelar(false);
    }

    public String getMotivo() {
        return textArea.getText();
    }

    @Override
    protected boolean acaoOk() {
        // When Funcoes.textoVazio reports the text as empty, a notice is shown over this dialog
        // and false is returned; any other text returns true.
        if (Funcoes.textoVazio(textArea.getText())) {
            Funcoes.mensagem(this, "O motivo deve ser informado", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else {
            return true;
        }
    }
}
