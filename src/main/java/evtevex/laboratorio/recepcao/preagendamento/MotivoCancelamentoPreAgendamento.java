/*
 * Asks for the reason a pre-scheduling is being cancelled, in a text area built on a
 * TTextAreaDocument constructed with 200. The window close button does not close the dialog, it
 * only warns that a reason is required. OK is refused while the text is blank, and Cancel disposes
 * the dialog; callers read the text through getDescricaoMotivo.
 */
package evtevex.laboratorio.recepcao.preagendamento;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class MotivoCancelamentoPreAgendamento
        extends AbstractDialogoOKCancelar {

    JTextArea textMotivo = new JTextArea(new TTextAreaDocument(200));

    public MotivoCancelamentoPreAgendamento(Frame owner) {
        super(owner, "Motivo de cancelamento");
        iniciar();
        setLocationRelativeTo(owner);
    }

    private void iniciar() {
        setUsuarioPodeCancelar(true);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE set above, closing the window leaves it open and only shows
        // this warning.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Funcoes.mensagem(MotivoCancelamentoPreAgendamento.this, "O motivo deve ser informado", Funcoes.MENSAGEM_AVISO);
            }
        });
        //montar o painel central.
        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        // The label gets mnemonic 'D' and is linked to textMotivo, so the shortcut moves focus to
        // the text area.
        panel.add(ComponenteFactory.novoJLabel("Motivo", 'D', null, textMotivo), c);
        c.weightx = 1.0; // priorizar largura
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy++;//linha pra baixo
        // BOTH replaces the HORIZONTAL fill set just above, so the text area grows in both
        // directions with the dialog.
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1.0; // prioridade para altura
        panel.add(new JScrollPane(textMotivo), c);
        setSize(new Dimension(300, 200));
        ScreenUtil.requisitarFoco(textMotivo);
    }

    @Override
    public boolean acaoOk() {
            // Blank text, as judged by Funcoes.textoVazio, keeps the dialog open: a warning is
            // shown, focus returns to the text area and false tells the base dialog the OK action
            // failed.
            if (Funcoes.textoVazio(textMotivo.getText())) {
                Funcoes.mensagem(this,
                        "O motivo do cancelamento não foi informado.",
                        Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textMotivo);
                return false;
            }
        return true;
    }

    @Override
    public void acaoCancelar() {
            // Cancelling disposes the dialog directly, with no check on the text.
            dispose();
    }

    /**
     * Define a descrição do motivo do cancelamento.
     * @param motivo o motivo do cancelamento.
     */
    public void setDescricaoMotivo(String motivo) {
        textMotivo.setText(motivo);
    }

    /**
     * Retorna a descrição do motivo do cancelamento.
     * @return se houver retorna o motivo do cancelamento.
     */
    public String getDescricaoMotivo() {
        return textMotivo.getText();
    }
}
