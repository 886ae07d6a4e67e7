/*
 * Pending exams tab for the SX140 interface. It drops the inherited resend button and puts a
 * "Re-Enviar" panel holding a Rack button in its place. That button opens RequisicaoRack over this
 * tab's rows. The result button asks the SX140 listener of the first port configuration to fetch
 * results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx140;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.border.Border;

public class AbaExamesPendentesRack extends AbaDefaultPendentes {

    private JButton buttonRack = new BotaoNavegavel("Rack", 'A');

    public AbaExamesPendentesRack(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
        // The inherited resend button is removed before the rack panel is added, so the header
        // offers only the rack-based resend.
        button_panel.remove(jButtonReenviar);
        configPanelRack();
    }

    private void configPanelRack() {
        PanelBotoes rack = new PanelBotoes("Re-Enviar");
        Border b = ComponenteFactory.novoTitledEtchedBorder("Re-Enviar");
        rack.setBorder(b);
        ((FlowLayout) rack.getLayout()).setVgap(0);
        ((FlowLayout) rack.getLayout()).setHgap(0);
        rack.addButton(buttonRack, null, 'r', "Adiciona rack a requisição");
        jPanelHeader.add(rack, BorderLayout.WEST);
        buttonRack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AbaExamesPendentesRack.this.rack();
            }
        });

    }

    private void rack() {
        // This is the same call the not-sent tab makes, except that the flag is true instead of
        // false.
        RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames, getColIndice("Código"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Rack"), getColIndice("Tubo"), getColIndice("Interface"), getColIndice("Cód. Mat."), true, this);
        tela.setVisible(true);
    }

    protected void acaoBotaoResultado() {
        // Only the first port configuration is checked; if its listener is of any other type, the
        // button does nothing.
        if (getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceListener) {
            InterfaceListener ial = (InterfaceListener) getConfiguracoesPorta().get(0).getInterfacementoListener();
            ial.buscarResultados();
        }
    }


}
