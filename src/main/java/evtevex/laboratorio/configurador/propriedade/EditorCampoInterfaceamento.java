/*
 * Edits a text property whose value lives only in the label. The button hands the current text to
 * the page's InterfaceRelacionamento and shows it; on confirmation the selected field is stored
 * and listeners are notified. Nothing happens without a page or a relationship interface.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.InterfaceRelacionamento;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorCampoInterfaceamento extends Editor
{
	private JLabel label = new JLabel();
	private JButton button = new JButton("...");
	
	public EditorCampoInterfaceamento()
	{
		add(label, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		
		button.setPreferredSize(new Dimension(20, 20));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(pagina != null)
				{
					InterfaceRelacionamento inter = pagina.getInterfaceRelacionamento();
					
					if(inter != null)
					{
						inter.setCampoSelecionado(label.getText());
						
						inter.mostrar();
						if(inter.ok())
						{
							setValor(inter.getCampoSelecionado());
							fireChangeListener();
						}
					}
				}
			}
		});
	}
	
	@Override
	public void setValor(Object valor)
	{
		// Null becomes the empty string, so the text handed back by getValor and getValorUsuario
		// is never null.
		label.setText(valor == null ? "" : valor.toString());
	}

	@Override
	public Object getValor()
	{
		return label.getText();
	}

	@Override
	public Object getValorUsuario()
	{
		return label.getText();
	}
}
