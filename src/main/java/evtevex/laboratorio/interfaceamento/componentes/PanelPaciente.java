/*
 * Shows a requisition code and a patient name in a titled, read-only panel laid out on one GridBag
 * row: label, fixed-width code field, label, then a name field that takes all spare width. Callers
 * fill it through showPacInfo, or through pacienteEnviado, which only forwards to it.
 */
package evtevex.laboratorio.interfaceamento.componentes;

import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class PanelPaciente extends JPanel {

    JLabel jLabelTubosNome = new JLabel("Nome");

    JLabel jLabelTubosCodigo = new JLabel("Código");

    JTextField jTextFieldTubosCodigo = new JTextField(0);

    JTextField jTextFieldTubosNome = new JTextField(2);

    /**
     * The title goes to the factory to build the etched border. The single constraint object c is
     * reused for every add, so each setting carries over to later components until it is changed.
     */
    public PanelPaciente(String title) {
	this.setLayout(new GridBagLayout());
	setBorder(ComponenteFactory.novoTitledEtchedBorder(title));

	GridBagConstraints c = new GridBagConstraints();

	c.gridx = 0;
	c.gridy = 0;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(5, 5, 0, 0);
	c.weightx = 0;
	c.gridwidth = 1;
	this.add(jLabelTubosCodigo, c);

	c.gridx = 1;
	c.insets = new Insets(2, 5, 0, 0);
	jTextFieldTubosCodigo.setPreferredSize(new Dimension(90, 17));
	jTextFieldTubosCodigo.setMinimumSize(new Dimension(90, 17));
	this.add(jTextFieldTubosCodigo, c);

	c.insets = new Insets(5, 5, 0, 5);
	c.gridx = 2;
	this.add(jLabelTubosNome, c);

	c.gridx = 3;
	// Only the name column gets weightx 1, so any extra panel width goes to it while the code
	// field stays at its 90x17 size.
	c.weightx = 1;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets(2, 5, 0, 5);
	jTextFieldTubosNome.setPreferredSize(new Dimension(90, 17));
	jTextFieldTubosNome.setMinimumSize(new Dimension(90, 17));
	this.add(jTextFieldTubosNome, c);


	// Both fields are read-only, so their text changes only through showPacInfo.
	jTextFieldTubosCodigo.setEditable(false);
	jTextFieldTubosNome.setEditable(false);
    }

    public void showPacInfo(String req_codigo, String pac_nome) {
	jTextFieldTubosCodigo.setText(req_codigo);
	jTextFieldTubosNome.setText(pac_nome);
    }

    public void pacienteEnviado(String req_codigo, String pac_nome) {
	showPacInfo(req_codigo, pac_nome);
    }
}
