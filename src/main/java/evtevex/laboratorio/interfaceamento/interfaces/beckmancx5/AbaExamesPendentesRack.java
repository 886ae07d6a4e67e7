/*
 * Pending-exams tab for the rack instrument. The inherited resend and result buttons are removed
 * and replaced by a Re-Enviar panel whose only button opens a RequisicaoRack dialog for the
 * selected exams. The dialog gets this tab, its column positions and a false final flag, the same
 * call the not-sent tab makes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx5;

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

public class AbaExamesPendentesRack extends AbaDefaultPendentes
{

    private JButton buttonRack = new BotaoNavegavel("Rack", 'A');

    public AbaExamesPendentesRack(JFrame parent, AbstractInterfaceamento equip)
    {
        super(parent, equip);
        // Both inherited buttons are taken out of the button panel before the new panel is added,
        // so resending from this tab goes through the rack dialog.
        button_panel.remove(jButtonReenviar);
        button_panel.remove(jButtonResultado);
        configPanelRack();
    }


    private void configPanelRack()
    {
        PanelBotoes rack = new PanelBotoes("Re-Enviar");
        Border b = ComponenteFactory.novoTitledEtchedBorder("Re-Enviar");

        rack.setBorder(b);
        ((FlowLayout)rack.getLayout()).setVgap(0);
        ((FlowLayout)rack.getLayout()).setHgap(0);
        rack.addButton(buttonRack, null, 'r', "Adiciona rack a requisição");
        jPanelHeader.add(rack, "West");

        buttonRack.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e)
            {
                rack();
            }

        });
    }


    private void rack()
    {
        // Does nothing when no exams are selected; the dialog reads the selected rows through the
        // column positions passed here.
        if (exames == null || exames.isEmpty())
            return;
        RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames, getColIndice("Multiguia")
                                                                            , getColIndice("Código")
                                                                            , getColIndice("Paciente")
                                                                            , getColIndice("Exame")
                                                                            , getColIndice("Rack")
                                                                            , getColIndice("Tubo")
                                                                            , getColIndice("Interface")
                                                                            , getColIndice("Cód. Mat.")
                                                                            , getColIndice("Cod. Apoiado")
                                                                            , this, false);

        tela.setVisible(true);
    }
}
