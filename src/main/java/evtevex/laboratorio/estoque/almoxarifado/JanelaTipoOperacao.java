/*
 * A modal dialog offering two stock operation types and returning the code of the chosen one. The
 * combo shows the display texts that `Tipos.getTipoOperacaoEstoque` gives for codes "B" and "N".
 * On OK, `Tipos.tipoOperacaoEstoque` maps the selected text back to its code, which is stored, and
 * the dialog is hidden. After the modal call returns, the caller reads the code with `getOk`.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Tipos;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class JanelaTipoOperacao
extends JDialog implements ActionListener {
    JLabel labelOperacao = new JLabel("Selecione a operação");
    JButton buttonOk = new JButton("Ok");

    /**
     * The entries are display texts, not codes, so the two `Tipos` lookups must stay inverse to
     * each other or `actionPerformed` will return a wrong code.
     */
    JComboBox comboOperacao = new JComboBox(new String[] {
            Tipos.getTipoOperacaoEstoque("B"),
            Tipos.getTipoOperacaoEstoque("N")
    });

    /**
     * Null until OK is pressed, so null from `getOk` means no operation was confirmed.
     */
    String retorno = null;


    public JanelaTipoOperacao(Window owner) {
        super(owner);

        setModal(true);
        setTitle("Operação de estoque");
        setResizable(false);
        setSize(new Dimension(220, 110));

        montaTela();

        Funcoes.montaEnter((JComponent) getContentPane());

        ScreenUtil.centralizar(this);

        ScreenUtil.requisitarFoco(comboOperacao);
    }
    private void montaTela() {
        JPanel panel = (JPanel) getContentPane();
        panel.setLayout(new BorderLayout());

        buttonOk.setMnemonic('O');

        JPanel panelBotao = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotao.add(buttonOk);

        comboOperacao.setPreferredSize(new Dimension(20, 20));
        comboOperacao.setMinimumSize(new Dimension(20, 20));

        JPanel panelCentral = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1D;
        c.weighty = 0D;

        panelCentral.add(labelOperacao, c);
        c.gridy++;
        panelCentral.add(comboOperacao, c);

        panel.add(panelCentral, BorderLayout.CENTER);
        panel.add(panelBotao, BorderLayout.SOUTH);

        buttonOk.addActionListener(this);
    }
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonOk) {
            // The combo is built from a non-empty array, so it starts with its first item selected
            // and `getSelectedItem` is never null here.
            retorno = Tipos.tipoOperacaoEstoque(comboOperacao.getSelectedItem().toString());
            setVisible(false);
        }
    }
    public String getOk() {
        return retorno;
    }
}
