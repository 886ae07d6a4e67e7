/*
 * Pending tab for the Cobas Mira Plus that takes the inherited resend button out of the button
 * panel. In its place the header gets a "Re-Enviar" panel holding a Rack button, which opens the
 * RequisicaoRack dialog over the table. The curva, tuboFilho and rackPos fields are only stored
 * and read through their accessors here.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasmp;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.border.Border;

/**
 * Tela de Exames Pendentes para reenviar (abre a tela de RACK)
 */
public class AbaExamesPendentesRack extends AbaDefaultPendentes {

    private boolean curva;
    private int tuboFilho;
    private String rackPos;
    private JButton buttonRack = new BotaoNavegavel("Rack", 'A');

    public AbaExamesPendentesRack(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
        // The inherited resend button is removed so that resending goes through the rack dialog's
        // button instead.
        button_panel.remove(jButtonReenviar);
        configPanelRack();
    }

    public void setCurva(boolean curva) {
        this.curva = curva;
    }

    public void setTuboFilho(int tuboFilho) {
        this.tuboFilho = tuboFilho;
    }

    public void setRackPos(String rackPos) {
        this.rackPos = rackPos;
    }

    public boolean isCurva() {
        return curva;
    }

    public int getTuboFilho() {
        return tuboFilho;
    }

    private void configPanelRack() {
        PanelBotoes rack = new PanelBotoes("Re-Enviar");
        Border b = ComponenteFactory.novoTitledEtchedBorder("Re-Enviar");
        rack.setBorder(b);
        ((FlowLayout) rack.getLayout()).setVgap(0);
        ((FlowLayout) rack.getLayout()).setHgap(0);
        rack.addButton(buttonRack, null, 'r', "Adiciona rack a requisição");
        // Placed on the west side of the header, as the not-sent tab places its rack panel.
        jPanelHeader.add(rack, java.awt.BorderLayout.WEST);
        buttonRack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rack();
            }
        });
    }

    private void rack() {
        // Passes true where the not-sent tab passes false, with the same column indexes looked up
        // by header title.
        RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames, getColIndice("Código"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Rack"), getColIndice("Tubo"), getColIndice("Interface"), getColIndice("Cód. Mat."), true, this, getColIndice("Interface"), getColIndice("Cod. Apoiado"), getColIndice("Tubos Filhos"), getColIndice("Código Temp."));
        tela.setVisible(true);
    }
}
