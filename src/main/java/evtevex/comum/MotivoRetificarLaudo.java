/*
 * A modal dialog that collects, in a single text area, the reason for a report rectification.
 * novaInstancia chooses the constructor from whether the parent is a Frame or a Dialog, and both
 * build the same 300×250 layout. Unlike MotivoExclusao, this dialog leaves the Cancel button and
 * cancelling untouched. acaoOk rejects an empty reason, and getMotivo returns the text as typed.
 */
package evtevex.comum;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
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

public class MotivoRetificarLaudo extends AbstractDialogoOKCancelar {

    JTextArea textArea = new JTextArea(new TTextAreaDocument(200));

    /**
     * Returns null for any parent that is neither a Frame nor a Dialog, including null.
     */
    public static MotivoRetificarLaudo novaInstancia(Object pai) {
        if (pai instanceof Frame) {
            return new MotivoRetificarLaudo((Frame) pai, "Motivo de retificação de laudo");
        } else if (pai instanceof Dialog) {
            return new MotivoRetificarLaudo((Dialog) pai, "Motivo de retificação de laudo");
        }
        return null;
    }

    public MotivoRetificarLaudo(Dialog pai, String titulo) {
        super(pai, titulo);
        montarTela(pai);
    }

    public MotivoRetificarLaudo(Frame pai, String titulo) {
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
        // Positioned after setSize so that centring over the parent uses the final size.
        this.setLocationRelativeTo(pai);
    }

    public String getMotivo() {
        return textArea.getText();
    }

    @Override
    protected boolean acaoOk() {
        if (Funcoes.textoVazio(textArea.getText())) {
            // The notice is parented to Laboratorio.getInstancia() rather than to this dialog, so
            // it is placed relative to that window.
            Funcoes.mensagem(Laboratorio.getInstancia(), "O motivo deve ser informado", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else {
            return true;
        }
    }
}
