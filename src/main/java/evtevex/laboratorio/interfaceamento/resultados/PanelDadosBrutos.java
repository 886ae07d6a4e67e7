/*
 * Shows one raw-data entry as a panel: a label with the date, the time and "por" followed by the
 * user, placed above a Digitacao loaded from the given result text with only the save button
 * shown. GridBagLayout puts the label in the top row, stretched across and given no extra height.
 * The form fills the row below and takes all extra space.
 */
package evtevex.laboratorio.interfaceamento.resultados;

import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

class PanelDadosBrutos extends JPanel {

    /**
     * The initializer's empty label is replaced in the constructor, before the label is added to
     * the panel.
     */
    private JLabel labelDataHora = new JLabel("");
    private Digitacao digi;

    public PanelDadosBrutos(java.util.Date dataHora, String usuario, String resultado) {
        // The kk pattern shows hours from 1 to 24.
        this.labelDataHora = new JLabel(Funcoes.formataData("dd/MM/yyyy kk:mm", dataHora) + " por " + usuario);
        this.digi = new Digitacao();
        this.digi.carregarCampos(resultado);
        this.digi.exibirBotaoFechar(false);
        this.digi.exibirBotaoImprimir(false);
        this.digi.exibirBotaoSalvar(true);
        this.digi.exibirBotaoSalvarParcial(false);
        this.digi.exibirCheckBoxImprimir(false);
        this.digi.setBackground(Color.WHITE);
        this.setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.weightx = 1;
        g.weighty = 0;
        g.gridx = 0;
        g.gridy = 0;
        g.fill = GridBagConstraints.HORIZONTAL;
        g.anchor = GridBagConstraints.WEST;
        this.add(this.labelDataHora, g);
        // The second row has weight 1 and fills both ways, so the form takes all the height left
        // over.
        g.gridy++;
        g.weighty = 1;
        g.fill = GridBagConstraints.BOTH;
        this.add(this.digi, g);
    }
}
