/*
 * Pending-exams tab for the Beckman CX. It removes the inherited resend and result buttons and
 * puts in their place a titled "Re-Enviar" group whose Rack button opens the RequisicaoRack dialog
 * over the current exams, with false as its final flag.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx;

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

public class AbaExamesPendentesRack extends AbaDefaultPendentes
{
	private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
	
	public AbaExamesPendentesRack(JFrame jframe, AbstractInterfaceamento equip) 
	{ 
		super(jframe, equip);
		// The buttons exist only after the base constructor has run, so they can be removed only
		// here.
		this.button_panel.remove(this.jButtonReenviar);
		this.button_panel.remove(this.jButtonResultado);
		configPanelRack(); 
	}
	
	private void configPanelRack()
	{
		PanelBotoes rack = new PanelBotoes("Re-Enviar");
		
		Border b = ComponenteFactory.novoTitledEtchedBorder("Re-Enviar");
		rack.setBorder(b);
		((FlowLayout)rack.getLayout()).setVgap(0);
		((FlowLayout)rack.getLayout()).setHgap(0);		
		// The button gets mnemonic 'r' and the text "Adiciona rack a requisição"; its click
		// handler is attached below.
		rack.addButton(this.buttonRack, null, 'r', "Adiciona rack a requisição");
		
		this.jPanelHeader.add(rack, BorderLayout.WEST);
		
		buttonRack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { rack(); }
		});
	}
	
	private void rack() 
	{ 
		// The same column titles as the not-sent tab are passed, so the dialog reads the rows the
		// same way.
		RequisicaoRack tela = new RequisicaoRack(this.parent, this.equipamento, this.exames, getColIndice("Código"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Rack"), getColIndice("Tubo"), getColIndice("Interface"), getColIndice("Cód. Mat."), this, false);
		tela.setVisible(true);
	}	
}
