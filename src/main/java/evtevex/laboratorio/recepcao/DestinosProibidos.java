/*
 * Panel that shows a comma-separated list of forbidden destination codes and a button that opens
 * DestinoProibidoWeb to edit them. On confirm the list is replaced, the label updated and each
 * registered DestinoAlterado notified; on cancel nothing changes. The button text depends on
 * whether the default filial type is "A".
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.Variaveis;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("nls")
class DestinosProibidos extends JPanel implements ActionListener
{
	JLabel label = new JLabel("");
	JButton button = ComponenteFactory.novoJButton(Variaveis.tipoFilialPadrao.equals("A") ? "Modal. proibidas na web" : "Destinos proibidos para web", this);
	/**
	 * Current codes; feeds the label and getDestinos.
	 */
	ArrayList<String> destinos = new ArrayList<String>();
	/**
	 * Listeners called after a confirmed edit; addDestinoAlteradoListener keeps out duplicates.
	 */
	ArrayList<DestinoAlterado> listener = new ArrayList<DestinoAlterado>();
	Component owner = null;

	public DestinosProibidos()
	{
		super(new GridBagLayout());
		setBackground(ConstantesGerais.COR_FUNDO_CREME);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		add(label, c);

		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.anchor = GridBagConstraints.EAST;
		add(button, c);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource()==button)
		{
			// Null when the top-level ancestor is neither Frame nor Dialog, in which case the
			// click does nothing.
			DestinoProibidoWeb dp = DestinoProibidoWeb.novaInstancia(getTopLevelAncestor());
			if (dp!=null)
			{
				// A copy is passed, so edits in the dialog leave this list alone until confirmed.
				dp.setDestinos(new ArrayList<String>(destinos));
				dp.setVisible(true);
				if (dp.getOK())
				{
					destinos = dp.getDestinos();
					// The array is built before setDestinos clears destinos, so clearing that same
					// list loses nothing.
					setDestinos(destinos.toArray(new String[destinos.size()]));
					fireDestinoAlterado();
				}
			}
		}
	}

	private void fireDestinoAlterado()
	{
		for (DestinoAlterado d: listener)
		{
			d.destinoAlterado();
		}
	}

	public void addDestinoAlteradoListener(DestinoAlterado l)
	{
		if (!listener.contains(l))
			listener.add(l);
	}

	/**
	 * Replaces the list and label; e.g. "A","B" shows "A, B". Listeners are not notified here.
	 */
	public void setDestinos(String...codigos)
	{
		StringBuilder buf = new StringBuilder();
		destinos.clear();
		for (String s: codigos)
		{
			destinos.add(s);
			if (buf.length()>0)
			{
				buf.append(", ");
			}
			buf.append(s);
		}
		label.setText(buf.toString());
	}

	public String[] getDestinos()
	{
		// An empty list gives null, not an empty array.
		return (destinos.size()==0 ? null : destinos.toArray(new String[destinos.size()]));
	}

	/**
	 * Clears without notifying listeners.
	 */
	public void limpar()
	{
		destinos.clear();
		label.setText("");
	}

	public void habilitarCampos(boolean b)
	{
		button.setEnabled(b);
	}
}
