/*
 * A modal dialog for editing chart legends, one entry per chart field. Each combo item is a
 * CampoLegenda holding a field id, its legend text and a hide flag, and the combo is the only
 * place these are kept. setCampos and setXML merge entries into it, and getXML writes every item
 * back out as config-legendas XML. Picking a field loads its values into the text box and
 * checkbox. The typed legend is written back to the selected item on Enter, on focus change and on
 * OK, and a checkbox click writes the hide flag. Whichever of setXML or setCampos adds a field
 * first keeps it, because later duplicates are skipped.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class DialogoConfigurarLegenda
        extends AbstractDialogoOKCancelar
        implements ActionListener, FocusListener {

    /**
     * The factory receives this dialog as its second argument, and actionPerformed handles this
     * checkbox as the source of hide toggles.
     */
    private JCheckBox checkOcultar = ComponenteFactory.novoJCheckBox("Ocultar campo/legenda", this);
    private JComboBox comboCampos = new JComboBox();
    private TTextField textLegenda = new TTextField(50);

    public DialogoConfigurarLegenda(Frame pai, String titulo) {
        super(pai, titulo);

        montaTela();
    }

    private void montaTela() {
        setSize(new Dimension(400, 140));
        setLocationRelativeTo(getParent());
        setModal(true);

        // Copying the text both when the field gains focus and when it loses focus keeps the
        // selected item in step even if the user never presses Enter.
        textLegenda.addFocusListener(this);

        JPanel panelCentral = getPanelCentral();
        panelCentral.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;

        panelCentral.add(new JLabel("Campo:"), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Preferred and minimum sizes of 100x20 stop GridBagLayout from collapsing the combo when
        // the dialog is narrow.
        comboCampos.setPreferredSize(new Dimension(100, 20));
        comboCampos.setMinimumSize(new Dimension(100, 20));
        panelCentral.add(comboCampos, c);

        c.gridx = 0;
        c.gridy ++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        panelCentral.add(new JLabel("Legenda:"), c);
        c.gridx ++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        textLegenda.setPreferredSize(new Dimension(100, 20));
        textLegenda.setMinimumSize(new Dimension(100, 20));
        panelCentral.add(textLegenda, c);

        // gridx is still 1 here, so the checkbox sits in the second column of the third row, under
        // the legend box.
        c.gridy ++;
        panelCentral.add(checkOcultar, c);

        comboCampos.addActionListener(this);
        textLegenda.addActionListener(this);

        ScreenUtil.requisitarFoco(comboCampos);
    }

    @Override
    public boolean acaoOk() {
        // No check is made here; the pending legend is already copied into the item in
        // actionPerformed before the superclass handles OK.
        return true;
    }

    /**
     * Merges field names into the combo without losing existing legends. For example, if the combo
     * holds Nome with legend Paciente and campos is [nome, Idade], nome is skipped as a
     * case-insensitive duplicate and Idade is added with an empty legend, not hidden.
     */
    public void setCampos(ArrayList<String> campos) {
        ArrayList<CampoLegenda> temp = new ArrayList<CampoLegenda>();
        for (int i = 0; i < comboCampos.getItemCount(); i++) {
            temp.add((CampoLegenda) comboCampos.getItemAt(i));
        }

        for (String campo : campos) {
            CampoLegenda l = new CampoLegenda(campo, "", false);
            if (!campoJaInserido(l, temp))
                temp.add(l);

        }

        comboCampos.removeAllItems();

        for (CampoLegenda c : temp) {
            comboCampos.addItem(c);
        }
    }

    /**
     * A null candidate counts as already present, so it is never added, and items whose campo is
     * null never match.
     */
    private boolean campoJaInserido(CampoLegenda campo, ArrayList<CampoLegenda> campos) {
        if (campo == null)
            return true;

        for (CampoLegenda c : campos) {
            if (c.campo != null && c.campo.equalsIgnoreCase(campo.campo))
                return true;
        }

        return false;
    }

    public void setXML(String xml) {
        // A null document, or an empty or missing config-legendas body, leaves the combo
        // unchanged.
        if (xml == null || Funcoes.textoVazio(StringUtil.getValor(xml, "config-legendas")))
            return;

        ArrayList<CampoLegenda> temp = new ArrayList<CampoLegenda>();
        for (int i = 0; i < comboCampos.getItemCount(); i++) {
            temp.add((CampoLegenda) comboCampos.getItemAt(i));
        }

        // Each campo block supplies an id, a texto and an oculto flag, and entries already in the
        // combo keep their values over the XML's.
        String[] campos = StringUtil.getValores(xml, "campo");
        for (String c : campos) {
            String id = StringUtil.getValor(c, "id");
            String legenda = StringUtil.getValor(c, "texto");
            boolean ocultar = StringUtil.getBoolean(c, "oculto");

            CampoLegenda l = new CampoLegenda(id, legenda, ocultar);
            if (!campoJaInserido(l, temp))
                temp.add(l);
        }

        comboCampos.removeAllItems();

        for (CampoLegenda c : temp) {
            comboCampos.addItem(c);
        }
    }

    /**
     * Writes the same tags setXML reads, in combo order. For example, a single visible Idade entry
     * gives config-legendas, then campo, then id Idade, an empty texto and oculto false.
     */
    public String getXML() {
        StringBuilder buf = new StringBuilder();

        buf.append("<config-legendas>");
        for (int i = 0; i < comboCampos.getItemCount(); i++) {
            CampoLegenda c = (CampoLegenda) comboCampos.getItemAt(i);

            buf.append("<campo>");
            buf.append("<id>").append(c.campo).append("</id>");
            buf.append("<texto>").append(c.legenda).append("</texto>");
            buf.append("<oculto>").append(c.ocultar ? "true" : "false").append("</oculto>");
            buf.append("</campo>");
        }
        buf.append("</config-legendas>");

        return buf.toString();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == comboCampos) {
            campoSelecionado();
        } else if (e.getSource() == checkOcultar) {
            ocultarSelecionado();
        } else if (e.getSource() == textLegenda) {
            configurarLegenda();
        } else {
            // The legend is committed before the superclass handles the button, so text typed but
            // not yet committed by Enter or a focus change is kept.
            if (e.getSource().equals(buttonOK)) {
                configurarLegenda();
            }
            super.actionPerformed(e);
        }
    }

    private void configurarLegenda() {
        // This guard skips the write while the combo is empty or has no selection, such as before
        // setCampos or setXML fills it.
        if (comboCampos.getItemCount() > 0 && comboCampos.getSelectedItem() != null) {
            ((CampoLegenda)comboCampos.getSelectedItem()).legenda = textLegenda.getText();
        }
    }

    private void campoSelecionado() {
        // Shows the stored legend and hide flag of the newly chosen field.
        if (comboCampos.getSelectedIndex() > -1 && comboCampos.getItemCount() > 0
            && comboCampos.getSelectedItem() != null) {
            CampoLegenda l = (CampoLegenda) comboCampos.getSelectedItem();
            textLegenda.setText(l.legenda);
            checkOcultar.setSelected(l.ocultar);
        }
    }

    private void ocultarSelecionado() {
        // A hidden field's legend cannot be edited while the box is ticked.
        textLegenda.setEnabled(!checkOcultar.isSelected());
        if (comboCampos.getItemCount() > 0 && comboCampos.getSelectedItem() != null) {
            ((CampoLegenda)comboCampos.getSelectedItem()).ocultar = checkOcultar.isSelected();
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        configurarLegenda();
    }

    @Override
    public void focusLost(FocusEvent e) {
        configurarLegenda();
    }
}
