/*
 * Adapts the pending exams tab by removing the superclass's resend button and adding a titled
 * "Repetir" button group with a Rack button in the header's west region. Clicking the button opens
 * a RequisicaoRack window over the tab's exams. Everything here runs after super(), which must
 * already have built button_panel, jButtonReenviar and jPanelHeader.
 */
package evtevex.laboratorio.interfaceamento.util;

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

	public AbaExamesPendentesRack(JFrame parent,
			AbstractInterfaceamento equip) {
		super(parent, equip);

		// Works only because the superclass constructor has already added this button to
		// button_panel.
		button_panel.remove(jButtonReenviar);
		
		configPanelRack();

	}

	private void configPanelRack() {

		// The same "Repetir" text is used for the group and its border title.
		PanelBotoes rack = new PanelBotoes("Repetir");

		Border b = ComponenteFactory.novoTitledEtchedBorder("Repetir");
		rack.setBorder(b);

		((FlowLayout) rack.getLayout()).setVgap(0);
		((FlowLayout) rack.getLayout()).setHgap(0);

		// Registers the Rack button in the group with key 'r' and the tooltip text.
		rack.addButton(buttonRack, null, 'r',
				"Adiciona rack a requisição");

		// Placed in the header's west region.
		jPanelHeader.add(rack, BorderLayout.WEST);

		buttonRack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rack();
			}
		});
	}

	private void rack() {
		
		// The same column lookup as the other rack tabs, with the flag set to true.
		RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames,
				this.getColIndice("Código"), this.getColIndice("Paciente"),
				this.getColIndice("Exame"), this.getColIndice("Rack"), this
						.getColIndice("Tubo"), true, this);

		tela.setVisible(true);
	}

}
