/*
 * Collects, in a modal dialog, two codes for the executing professional: the council (CRM/CRF)
 * code and the CBO code. setXML fills both fields from a Registro, and the two getters return
 * whatever text the fields hold. actionPerformed only records whether Salvar was pressed and hides
 * the dialog. Nothing is validated, so empty codes can be confirmed.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ConfigurarSUSPelotas extends JDialog implements ActionListener {

    TTextField textCRMExecutante = new TTextField(7);
    TTextField textCBOExecutante = new TTextField(7);
    JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
    JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
    /**
     * False until the dialog is closed through Salvar; ok() reads it.
     */
    private boolean ok = false;

    public ConfigurarSUSPelotas(JFrame owner) {
        super(owner, "Configurando SUS (Pelotas-RS)");
        this.setSize(new Dimension(350, 160));
        this.setLocationRelativeTo(owner);
        this.setModal(true);
        JPanel panelCentro = new JPanel(new GridBagLayout());
        this.setLayout(new BorderLayout());
        this.add(panelCentro, BorderLayout.CENTER);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelCentro.add(new JLabel("Código (CRM/CRF) do executante"), c);
        c.gridy = 1;
        textCRMExecutante.setPreferredSize(new Dimension(350, 20));
        panelCentro.add(textCRMExecutante, c);
        c.gridy++;
        panelCentro.add(new JLabel("Código CBO do executante"), c);
        c.gridy++;
        textCBOExecutante.setPreferredSize(new Dimension(350, 20));
        panelCentro.add(textCBOExecutante, c);
        JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);
        c.gridy++;
        // The button panel sits in the grid's last row rather than in a BorderLayout region, so it
        // stays directly below the fields.
        panelCentro.add(panelBotoes, c);
        Funcoes.montaEnter(panelCentro);
        Funcoes.montaEnter(panelBotoes);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any source other than buttonSalvar, including Cancelar, leaves ok false.
        ok = e.getSource() == buttonSalvar;
        this.setVisible(false);
    }

    public boolean ok() {
        return ok;
    }

    /**
     * A null record leaves both fields unchanged. Otherwise they are set from the
     * conselhoExecutante and cboExecutante entries.
     */
    public void setXML(Registro r) {
        if (r != null) {
            this.textCRMExecutante.setText(r.getString("conselhoExecutante"));
            this.textCBOExecutante.setText(r.getString("cboExecutante"));
        }
    }

    public String getConselhoExecutante() {
        return this.textCRMExecutante.getText();
    }

    public String getCBOExecutante() {
        return this.textCBOExecutante.getText();
    }
}
