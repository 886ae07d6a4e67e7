/*
 * Adds a "Rack" panel to the west side of the not-sent exams tab header, holding a Rack button
 * and, when one is supplied, the caller's urgency checkbox. Clicking the button opens a
 * RequisicaoRack window over the tab's exams. The superclass constructor must build jPanelHeader
 * first, and check_urgencia must be set before configPanelRack runs, because that method reads it.
 */
package evtevex.laboratorio.interfaceamento.util;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class AbaExamesNaoEnviadosRack extends AbaDefaultNaoEnviados {

	private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
	JPanel panel_rack = new JPanel(new FlowLayout());
	/**
	 * Null means no checkbox goes into the rack panel.
	 */
	protected JCheckBox check_urgencia = null;

	public AbaExamesNaoEnviadosRack(JFrame parent,
			AbstractInterfaceamento equip, JCheckBox urgencia) {
		super(parent, equip);

		// Assigned before configPanelRack, which checks it for null.
		check_urgencia = urgencia;
		configPanelRack();
	}

	private void configPanelRack() {

		Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");

		panel_rack.setBorder(b);

		((FlowLayout) panel_rack.getLayout()).setVgap(0);
		((FlowLayout) panel_rack.getLayout()).setHgap(0);

		// A fixed small size keeps the button compact inside the zero-gap flow panel.
		buttonRack.setMargin(new Insets(2, 5, 2, 5));
		buttonRack.setPreferredSize(new Dimension(50, 20));

		panel_rack.add(buttonRack);
		
		if (check_urgencia != null)
			panel_rack.add(check_urgencia);

		// A BorderLayout holds one component per region, so this takes the header's west slot.
		jPanelHeader.add(panel_rack, BorderLayout.WEST);

		buttonRack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rack();
			}
		});

	}

	private void rack() {

		// Column indexes are looked up by header text at each click, so they follow the table's
		// current columns. This tab passes false where the pending and ready tabs pass true.
		RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames,
				this.getColIndice("Código"), this.getColIndice("Paciente"),
				this.getColIndice("Exame"), this.getColIndice("Rack"), this
						.getColIndice("Tubo"), false, this);

		tela.setVisible(true);
	}

}
