/*
 * Panel row with a day checkbox, a whole-number quantity field and a " caixas" label. The quantity
 * field is editable only while the box is checked. Clicking the box toggles the field and, when it
 * becomes enabled, selects its text and takes focus. getQuantidade returns 0 unless the box is
 * checked and the text is numeric, so an unchecked or empty row counts as zero.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ObjetoDiasCaixa extends JPanel
{
	JCheckBox  checkDia;
	TTextField textQtde;

	public ObjetoDiasCaixa(String dia)
	{
		super(new FlowLayout(FlowLayout.LEFT, 1, 1));

		setPreferredSize(new Dimension(200, 21));
		
		checkDia = new JCheckBox();
		checkDia.setText(dia);
		checkDia.setPreferredSize(new Dimension(100, 20));
		checkDia.setMaximumSize(new Dimension(100, 20));
		checkDia.setMinimumSize(new Dimension(100, 20));

		textQtde = new TTextField(3, TTextField.INTEIRO);
		textQtde.setPreferredSize(new Dimension(50, 20));
		textQtde.setMaximumSize(new Dimension(50, 20));
		textQtde.setMinimumSize(new Dimension(50, 20));

		add(checkDia);
		add(textQtde);
		add(new JLabel(" caixas"));
		
		textQtde.setEnabled(false);

		checkDia.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				textQtde.setEnabled(checkDia.isSelected());
				if(textQtde.isEnabled())
				{
					textQtde.selectAll(); textQtde.grabFocus();
				}
			}
		});
	}
	
	public void setSelecionado(boolean selecionado)
	{
		checkDia.setSelected(selecionado);
		textQtde.setEnabled(selecionado);
	}

	public void setQuantidade(int qtde)
	{
		textQtde.setText(String.valueOf(qtde));
		// A positive amount checks the box, but the field's enabled state is left unchanged. Zero
		// or less never unchecks it.
		if(qtde > 0 && !checkDia.isSelected())
			checkDia.setSelected(true);
	}
	
	public boolean getSelecionado()
	{
		return checkDia.isSelected(); 
	}
	
	public int getQuantidade()
	{
		if(     checkDia.isSelected()
			 && Funcoes.isNumeric(textQtde.getText()))
		{
			return Integer.parseInt(textQtde.getText());
		}
		else
		{
			return 0;
		}
	}
	
	@Override
	public void setEnabled(boolean habilitado)
	{
		checkDia.setEnabled(habilitado);
		// The field is enabled only when the panel is enabled and the box is checked.
		textQtde.setEnabled(checkDia.isSelected() && habilitado);
	}
	
	public void limpar()
	{
		// Setting the box in code fires no ActionEvent, so the field may stay enabled until
		// setSelecionado or setEnabled runs.
		checkDia.setSelected(false);
		textQtde.setText("");
	}
}
