/*
 * Modal font picker made of a family list filled from the fonts installed on the machine, a style
 * combo, an editable size combo and a sample label. Every change in the list or the combos calls
 * atualizarAmostra, which rebuilds the Font through getFonte and applies it to the sample, so the
 * sample always shows what getFonte would return. A caller creates the dialog, may preset it with
 * setFonte, then shows it, and reads ok() and getFonte() after a button disposes it.
 */
package evtevex.util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Diálogo modal para escolha de fonte: família, estilo e tamanho, com amostra
 */
public class DialogoFonte extends JDialog implements ActionListener, ListSelectionListener {

    /**
     * The order matters: getFonte uses the selected index directly as the Font style.
     */
    private static final String[] ESTILOS = { "Normal", "Negrito", "Itálico", "Negrito itálico" };
    private static final Integer[] TAMANHOS = { 6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 32, 36, 48, 72 };

    /**
     * The family names come from the local graphics environment, so the list depends on the fonts
     * installed where the program runs.
     */
    private JList<String> listFamilias = new JList<String>(
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    private JComboBox<String> comboEstilo = new JComboBox<String>(ESTILOS);
    private JComboBox<Integer> comboTamanho = new JComboBox<Integer>(TAMANHOS);
    private JLabel labelAmostra = new JLabel("AaBbCc 123", SwingConstants.CENTER);
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
    private JButton buttonOk = new JButton("Ok");
    private JButton buttonCancelar = new JButton("Cancelar");

    private boolean ok = false;

    public DialogoFonte(Frame pai, String titulo, boolean modal) {
        super(pai, titulo, modal);
        iniciar();
    }

    public DialogoFonte(Dialog pai, String titulo, boolean modal) {
        super(pai, titulo, modal);
        iniciar();
    }

    /**
     * Cria o diálogo modal sobre pai; null quando pai não é Frame nem Dialog
     */
    public static DialogoFonte novaInstancia(Object pai, String titulo) {
        if (pai instanceof Frame) {
            return new DialogoFonte((Frame) pai, titulo, true);
        } else if (pai instanceof Dialog) {
            return new DialogoFonte((Dialog) pai, titulo, true);
        }
        return null;
    }

    public boolean ok() {
        return ok;
    }

    /**
     * Fonte inicial do diálogo; null mantém a padrão (Dialog, normal, 12)
     */
    public void setFonte(Font fonte) {
        if (fonte == null) {
            return;
        }
        listFamilias.setSelectedValue(fonte.getFamily(), true);
        // Masking keeps only the bold and italic bits, which always gives an index from 0 to 3, a
        // valid entry of ESTILOS.
        comboEstilo.setSelectedIndex(fonte.getStyle() & (Font.BOLD | Font.ITALIC));
        // editável: aceita também tamanhos fora da lista
        comboTamanho.setSelectedItem(Integer.valueOf(fonte.getSize()));
        atualizarAmostra();
    }

    public Font getFonte() {
        // Falls back to the logical Dialog family when no family is selected.
        String familia = listFamilias.getSelectedValue() == null ? Font.DIALOG : listFamilias.getSelectedValue();
        // índices de ESTILOS seguem Font.PLAIN, BOLD, ITALIC, BOLD|ITALIC
        int estilo = comboEstilo.getSelectedIndex() < 0 ? Font.PLAIN : comboEstilo.getSelectedIndex();
        // Because the combo is editable, the item may be a String the user typed rather than an
        // Integer, so it is parsed from toString.
        Object tamanho = comboTamanho.getSelectedItem();
        int tam = 12;
        if (tamanho != null) {
            try {
                // For example, a typed "13 " gives 13, while "abc" or an empty entry keeps the
                // default of 12.
                tam = Integer.parseInt(tamanho.toString().trim());
            } catch (NumberFormatException e) {
                tam = 12;
            }
        }
        return new Font(familia, estilo, tam);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonOk || o == buttonCancelar) {
            ok = (o == buttonOk);
            dispose();
        } else {
            atualizarAmostra();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Fires on every selection change in the family list, including the intermediate events of
        // an adjustment.
        atualizarAmostra();
    }

    private void atualizarAmostra() {
        labelAmostra.setFont(getFonte());
    }

    private void iniciar() {
        listFamilias.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The initial selections are made before any listener is registered, so they do not
        // trigger updates on a half-built dialog; the explicit atualizarAmostra call near the end
        // covers them instead.
        listFamilias.setSelectedValue(Font.DIALOG, true);
        // The combo has to be editable before the default size is set, so that sizes outside
        // TAMANHOS can also be selected later.
        comboTamanho.setEditable(true);
        comboTamanho.setSelectedItem(Integer.valueOf(12));

        JPanel panelCampos = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        panelCampos.add(new JLabel("Fonte"), c);
        c.gridx = 1;
        panelCampos.add(new JLabel("Estilo"), c);
        c.gridx = 2;
        panelCampos.add(new JLabel("Tamanho"), c);

        c.gridy = 1;
        c.gridx = 0;
        // The scrolled list spans two grid rows and takes all extra space (both weights 1, fill
        // BOTH), so it is the part that grows when the dialog is resized.
        c.gridheight = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        JScrollPane scrollFamilias = new JScrollPane(listFamilias);
        scrollFamilias.setPreferredSize(new Dimension(200, 160));
        panelCampos.add(scrollFamilias, c);
        // These constraints are reset so that the combos do not stretch vertically and sit at the
        // top of their cells.
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.gridx = 1;
        panelCampos.add(comboEstilo, c);
        c.gridx = 2;
        panelCampos.add(comboTamanho, c);

        labelAmostra.setBorder(BorderFactory.createTitledBorder("Amostra"));
        labelAmostra.setPreferredSize(new Dimension(300, 70));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panelCampos, BorderLayout.CENTER);
        JPanel panelSul = new JPanel(new BorderLayout());
        panelSul.add(labelAmostra, BorderLayout.CENTER);
        panelSul.add(panelBotoes, BorderLayout.SOUTH);
        getContentPane().add(panelSul, BorderLayout.SOUTH);
        panelBotoes.setBorder(BorderFactory.createEtchedBorder());
        panelBotoes.add(buttonOk);
        panelBotoes.add(buttonCancelar);

        buttonOk.addActionListener(this);
        buttonCancelar.addActionListener(this);
        comboEstilo.addActionListener(this);
        comboTamanho.addActionListener(this);
        listFamilias.addListSelectionListener(this);
        getRootPane().setDefaultButton(buttonOk);

        // The sample is refreshed once here because the listeners only react to later changes.
        atualizarAmostra();
        pack();
        ScreenUtil.centralizar(this);
    }
}
