/*
 * Shows the pending exam tab, with the inherited re-send button replaced by a Rack button inside a
 * "Re-Enviar" panel. The Rack button opens RequisicaoRack in its pending mode, marked by the true
 * flag. The result action asks the first port's listener to fetch results, but only when that
 * listener is an InterfaceListener.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bravo;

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
	// BOTAO Rack
	private JButton buttonRack = new BotaoNavegavel("Rack", 'A');

	public AbaExamesPendentesRack(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
		// Once this button is removed, re-sending from this tab goes only through the Rack button
		// added below.
		button_panel.remove(jButtonReenviar);
		configPanelRack();
	}

	/**
	 * Configura o painel de Re-Envio
	 */
	private void configPanelRack() {
		PanelBotoes rack = new PanelBotoes("Re-Enviar");
		Border b = ComponenteFactory.novoTitledEtchedBorder("Re-Enviar");
		rack.setBorder(b);
		((FlowLayout) rack.getLayout()).setVgap(0);
		((FlowLayout) rack.getLayout()).setHgap(0);
		rack.addButton(buttonRack, null, 'r', "Adiciona rack a requisição");
		// Placed in the WEST slot of the inherited header.
		jPanelHeader.add(rack, BorderLayout.WEST);

		buttonRack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rack();
			}
		});
	}

	/**
	 * Abre o dialog de inclusao do RACK e manda exames para o equipamento
	 */
	private void rack() {
		RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames, getColIndice("Código"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Rack"), getColIndice("Tubo"), getColIndice("Interface"), getColIndice("Cód. Mat."), true, this);
		tela.setVisible(true);
	}
	
	protected void acaoBotaoResultado() 
	{
		// Only the first port configuration is consulted, so at least one must exist. Any other
		// listener type makes this action do nothing.
		if (getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceListener)
		{
			InterfaceListener ial = (InterfaceListener)getConfiguracoesPorta().get(0).getInterfacementoListener();
			ial.buscarResultados();
		}
	}
}
