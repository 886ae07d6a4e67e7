/*
 * Extends the default not-sent tab with an optional rack button. The constructor looks at the
 * listener of the selected port configuration. Only when that listener is this package's
 * InterfaceListener and enviarMontandoRack returns true is the panel built and placed on the west
 * of the header. Pressing the button opens a RequisicaoRack dialog over the tab's exam list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys1800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Tab for exams not yet sent to the Urisys 1800. When the port's listener sends by rack, a "Rack"
 * button is added to the default header to build the rack with RequisicaoRack.
 */
public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

	private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
	JPanel panel_rack = new JPanel(new FlowLayout());

	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);

		// With no selected port the listener is null, instanceof fails, and no button is added.
		ConfiguracaoSerial c = getConfiguracaoPortaSelecionada();
		AbstractInterfaceamentoListener listener = c != null ? c.getInterfacementoListener() : null;
		// Checked once at construction; a later change of the setting does not add or remove the
		// button on this tab.
		if (listener instanceof InterfaceListener && ((InterfaceListener) listener).enviarMontandoRack()) {
			configPanelRack();
		}
	}

	private void configPanelRack() {
		Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");
		panel_rack.setBorder(b);

		((FlowLayout) panel_rack.getLayout()).setVgap(0);
		((FlowLayout) panel_rack.getLayout()).setHgap(0);

		// A small margin and a fixed 50x20 size keep the button inside the zero-gap titled panel.
		buttonRack.setMargin(new Insets(2, 5, 2, 5));
		buttonRack.setPreferredSize(new Dimension(50, 20));

		panel_rack.add(buttonRack);
		jPanelHeader.add(panel_rack, BorderLayout.WEST);

		buttonRack.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				rack();
			}

		});
	}

	private void rack() {
		// Column indexes are found by header text when the button is pressed, so these names must
		// match the tab's headers exactly, including the accented Código.
		RequisicaoRack tela =
				new RequisicaoRack(
					parent,
					equipamento,
					exames,
					this.getColIndice("C\u00f3digo"),
					this.getColIndice("Paciente"),
					this.getColIndice("Exame"),
					this.getColIndice("Rack"),
					this.getColIndice("Tubo"),
					this.getColIndice("Interface"),
					this.getColIndice("C\u00f3d. Mat."),
					this.getColIndice("Cod. Apoiado"),
					false,
					this);
		tela.setVisible(true);
	}
}
