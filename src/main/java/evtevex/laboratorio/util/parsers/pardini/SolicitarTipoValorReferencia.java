/*
 * Asks the user, in a small OK/Cancel dialog, which kind of reference value to use. The choice is
 * made in a three-item combo, and getTipoReferencia reads back its selected index. A factory picks
 * the Dialog or Frame constructor from the parent. Both constructors build the same layout through
 * montaTela.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SolicitarTipoValorReferencia extends AbstractDialogoOKCancelar {
    /**
     * The order of the choices sets the returned index: 0 Estruturado, 1 Bloco texto, 2
     * Individualizado.
     */
    private JComboBox comboTipo = new JComboBox(new String[] {"Estruturado", "Bloco texto", "Individualizado"});

    public static SolicitarTipoValorReferencia getInstancia(Object pai) {
        // pai must be a Dialog or a Frame; any other value that is not a Dialog fails the Frame
        // cast.
        if (pai instanceof Dialog)
            return new SolicitarTipoValorReferencia((Dialog) pai, "Referência");
        else
            return new SolicitarTipoValorReferencia((Frame) pai, "Referência");
    }

    public SolicitarTipoValorReferencia(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela(pai);
    }

    public SolicitarTipoValorReferencia(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela(pai);
    }

    private void montaTela(Component pai) {
        JPanel p = getPanelCentral();
        p.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 0;
        c.weightx = 0; c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel("Tipo de valor de referência"), c);

        Insets in = c.insets;

        comboTipo.setPreferredSize(new Dimension(100, 20));
        // The label spans two grid columns in row 0; the combo sits in row 1, in one column,
        // stretched horizontally with weightx 1.
        c.gridy++;
        c.weightx = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.right = 0;
        p.add(comboTipo, c);

        setSize(180, 120);
        setLocationRelativeTo(pai);
        // Preselects index 1, so a user who just confirms gets Bloco texto.
        comboTipo.setSelectedIndex(1);
        ScreenUtil.requisitarFoco(comboTipo);
    }

    /**
     * Returns the position in the choice list, not the label text.
     */
    public int getTipoReferencia() {
        return comboTipo.getSelectedIndex();
    }

}
