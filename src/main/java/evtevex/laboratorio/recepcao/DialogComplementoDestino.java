/*
 * Modal dialog that asks for a complement to a destination in one text field whose document is a
 * DocumentoFixo given the destination description. The close box is disabled, so the Ok button
 * hiding the dialog ends the wait, and the caller then reads getComplemento after setVisible(true)
 * returns.
 */
package evtevex.laboratorio.recepcao;

import evtevex.util.DocumentoFixo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

@SuppressWarnings("nls")
public class DialogComplementoDestino extends JDialog implements ActionListener
{
	private TTextField textComplemento = new TTextField();
	private DocumentoFixo docComplemento = new DocumentoFixo(textComplemento);
	private JButton buttonOk = new JButton("Ok");
	private JPanel panelBotoes = new JPanel(new FlowLayout());
	
	public DialogComplementoDestino(Frame owner, String descricaoDestino)
	{
		super(owner, true);
		montaTela(descricaoDestino);
	}
	
	public DialogComplementoDestino(java.awt.Dialog owner, String descricaoDestino)
	{
		super(owner, true);
		montaTela(descricaoDestino);
	}
	
	private void montaTela(String descricaoDestino)
	{
		setTitle("Informe o complemento do destino");
		// The close box does nothing; Ok is the way out.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setSize(new Dimension(310,100));
		ScreenUtil.centralizar(this);
		
		// The field must use this document before setFixo is applied with the description.
		textComplemento.setDocument(docComplemento);
		docComplemento.setFixo(textComplemento, descricaoDestino);
		
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 1;
		c.weighty = 0;
		getContentPane().add(textComplemento, c);
		
		// Row 1 holds the button panel, kept to the right and given the extra height.
		c.gridy++;
		c.weighty = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.EAST;
		getContentPane().add(panelBotoes, c);
		
		buttonOk.setMnemonic('O');
		buttonOk.addActionListener(this);
		panelBotoes.add(buttonOk);
		
		// Applies the shared Enter handling to the whole content pane.
		Funcoes.montaEnter((JComponent) getContentPane());
	}
	
	/**
	 * Returns the field's full text as stored by its document.
	 */
	public String getComplemento()
	{
		return textComplemento.getText();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == buttonOk)
		{
			// Hides rather than disposes, so the text is still there for getComplemento.
			setVisible(false);
		}
		
	}
	
}
