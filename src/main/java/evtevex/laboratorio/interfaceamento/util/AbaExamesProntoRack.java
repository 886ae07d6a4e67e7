/*
 * Rearranges the ready exams tab header by putting a "Re-Enviar" button group with a Rack button
 * and the superclass's checked_panel side by side in one west panel. The gaps are zeroed on the
 * shared layout before panel_west is built with it. checked_panel is taken out of the header
 * before it is added to panel_west. The Rack button opens a RequisicaoRack window over the tab's
 * exams.
 */
package evtevex.laboratorio.interfaceamento.util;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.util.componentes.BotaoNavegavel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class AbaExamesProntoRack extends AbaDefaultProntos {

	/**
	 * Left-aligned so the two grouped panels sit flush against the header's west edge.
	 */
	private FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
	private JPanel panel_west;

	/**
	 * Protected, so subclasses can reach the group.
	 */
	protected PanelBotoes rack_panel = new PanelBotoes("Re-Enviar");

	private JButton buttonRack = new BotaoNavegavel("Rack", 'A');

	public AbaExamesProntoRack(JFrame parent,
			AbstractInterfaceamento equip) {
		super(parent, equip);
		
		layout.setVgap(0);
		layout.setHgap(0);

		panel_west = new JPanel(layout);

		// Registers the Rack button with key 'A' and the tooltip text.
		rack_panel.addButton(buttonRack, null, 'A',
				"Adiciona rack a requisição");
		
		// move o painel de selecionados para o lado do painel de rack
		jPanelHeader.remove(checked_panel);
		
		// The order of these adds sets the left-to-right order: rack group first, then the
		// selection panel.
		panel_west.add(rack_panel);
		panel_west.add(checked_panel);

		// A single west component holds both panels, since BorderLayout keeps one component per
		// region.
		jPanelHeader.add(panel_west, BorderLayout.WEST);

		buttonRack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rack();
			}
		});
	}
	
	
	private void rack() {
		
		// Column indexes are resolved by header text when clicked; the flag is true, as in the
		// pending tab.
		RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames,
				this.getColIndice("Código"), this.getColIndice("Paciente"),
				this.getColIndice("Exame"), this.getColIndice("Rack"), this
						.getColIndice("Tubo"), true, this);

		tela.setVisible(true);
	}

}
