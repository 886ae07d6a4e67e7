/*
 * Modal dialog that shows the given field names, one per line, in a read-only area beside an
 * editable area of labels, also one per line. Callers fill both areas with setCampos and setItens,
 * show the dialog, check ok() and then read getItens, which splits the edited text back into a
 * list of lines.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class DialogoRotulos extends JDialog implements ActionListener {

    private JTextArea textCampos = new JTextArea();
    private JTextArea textRotulos = new JTextArea();
    private JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
    /**
     * Set only by the two buttons, true for OK and false for Cancel; closing the window another
     * way leaves it at its last value, false for a new dialog.
     */
    private boolean ok;

    //------------------------------------------------------------------------------
    public static DialogoRotulos novaInstancia(Object pai) {
        if (pai instanceof Frame) {
            return new DialogoRotulos((Frame) pai);
        } else if (pai instanceof Dialog) {
            return new DialogoRotulos((Dialog) pai);
        }
        return null;
    }

    //------------------------------------------------------------------------------
    public DialogoRotulos(Frame pai) {
        super(pai, "Rótulos", true);
        iniciar();
    }

    //------------------------------------------------------------------------------
    public DialogoRotulos(Dialog pai) {
        super(pai, "Rótulos", true);
        iniciar();
    }

    //------------------------------------------------------------------------------
    public void setCampos(List<String> campos) {
        // A null list leaves the area's current text unchanged rather than clearing it.
        if (campos != null) {
            textCampos.setText(StringUtil.concatenarLinhas(campos.toArray(new String[campos.size()])));
        }
    }

    //------------------------------------------------------------------------------
    public void setItens(List<String> itens) {
        if (itens != null) {
            textRotulos.setText(StringUtil.concatenarLinhas(itens.toArray(new String[itens.size()])));
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonOk || o == buttonCancelar) {
            ok = o == buttonOk;
            dispose();
        }
    }

    //------------------------------------------------------------------------------
    public List<String> getItens() {
        // Built from the area's current text, not from what was passed to setItens, so it reflects
        // the user's edits even after Cancel; callers use ok() to decide whether to keep it.
        ArrayList<String> itens = new ArrayList<String>();
        for (String linha : StringUtil.separarLinhas(textRotulos.getText())) {
            itens.add(linha);
        }
        return itens;
    }

    //------------------------------------------------------------------------------
    public boolean ok() {
        return ok;
    }

    //------------------------------------------------------------------------------
    private void iniciar() {
        JPanel panel = ComponenteFactory.novoJPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3), BorderFactory.createEtchedBorder());
        panel.add(buttonOk);
        panel.add(buttonCancelar);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.SOUTH);
        getContentPane().add(panel = new JPanel(new BorderLayout()), BorderLayout.CENTER);
        // Field names sit in WEST at a fixed preferred width of 120, while the labels take the
        // CENTER.
        panel.add(textCampos, BorderLayout.WEST);
        panel.add(textRotulos, BorderLayout.CENTER);
        textCampos.setPreferredSize(new Dimension(120, 250));
        // Only the labels area can be edited; the names are for reference.
        textCampos.setEditable(false);
        textCampos.setBorder(BorderFactory.createTitledBorder(""));
        textRotulos.setPreferredSize(new Dimension(150, 250));
        textRotulos.setBorder(BorderFactory.createTitledBorder(""));
        pack();
        setSize(getPreferredSize());
        ScreenUtil.centralizar(DialogoRotulos.this);
    }
}
