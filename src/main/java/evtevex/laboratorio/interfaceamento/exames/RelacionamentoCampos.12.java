package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import evtevex.util.componentes.BotaoNavegavel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RelacionamentoCampos extends JDialog
		implements InterfaceRelacionamento, DisposeListener, ActionListener {
	
	JPanel aclPanel = new JPanel(new GridBagLayout());
	JButton botaoRemover = new BotaoNavegavel("Remover", 'R');
	
	// Radio button that carries the name of the field it maps to
	class RRadioButton extends JRadioButton {
		/**
		 * Field name this button maps to, kept apart from the label text.
		 */
		String nome;
		public RRadioButton(String text, String nome_campo) {
			super();
			this.setText(text);
			nome = nome_campo;
		}
		public String getNomeCampo() {
			return nome;
		}
	}
	
	RRadioButton acl_time = new RRadioButton("Time", "acl_time");
	RRadioButton acl_ratio = new RRadioButton("Ratio", "acl_ratio");
	RRadioButton acl_inr = new RRadioButton("INR", "acl_inr");
	RRadioButton acl_activity = new RRadioButton("Activity", "acl_activity");
	RRadioButton acl_concentration = new RRadioButton("Concentration", "acl_concentration");
	
	
	/**
	 * Shares the caller's constraints and advances gridy after adding, so consecutive calls stack
	 * the buttons one row apart.
	 */
	private void adicionaCampoMicroScan(JPanel panel, RRadioButton radioButton,
			GridBagConstraints c) {
		panel.add(radioButton, c);
		c.gridy++;
	}
	private void montaPanelAcl() {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		
		aclPanel.add(acl_time, c);	c.gridy++;
		aclPanel.add(acl_ratio, c);c.gridy++;
		aclPanel.add(acl_inr, c);	c.gridy++;
		aclPanel.add(acl_activity, c);	c.gridy++;
		aclPanel.add(acl_concentration, c);
		
		// Filler panel that takes up the remaining space
		JPanel pnl = new JPanel();
		c.gridx = 0;
		// After the five buttons at rows 0 to 4, this moves the filler to row 5.
		c.gridy++;
		c.fill=GridBagConstraints.BOTH;
		c.weightx = 1;
		// Only the filler has vertical weight, so it takes all extra height and keeps the buttons
		// packed at the top.
		c.weighty = 1;
		c.gridwidth = 6;
		aclPanel.add(pnl, c);
	}
	
	public void desabilitarBotaoRemover() {
		botaoRemover.setVisible(false);
	}
}
