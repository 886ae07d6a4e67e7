/*
 * Displays the last patient sent in a titled, read-only panel. Code and name sit on the first two
 * rows, then age, sex, date, time and exams sit under their labels on rows 2 and 3. It implements
 * ListenerPacienteEnviado, so an event source can call pacienteEnviado, which writes all seven
 * strings into the fields through showPacInfo. The constructor builds the layout in jbInit and
 * shows any failure through ErrorLogger instead of throwing it.
 */
package evtevex.laboratorio.interfaceamento.componentes;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class PanelPacienteEnviado extends JPanel implements ListenerPacienteEnviado {

	private static int MARGEM = 10;

	JLabel jLabelTubosHora = new JLabel("Hora");

	JLabel jLabelTubosSexo = new JLabel("Sexo");

	JLabel jLabelTubosData = new JLabel("Data");

	JLabel jLabelTubosIdade = new JLabel("Idade");

	JLabel jLabelTubosNome = new JLabel("Nome");

	JLabel jLabelTubosCodigo = new JLabel("Código");

	JLabel jLabelTubosExames = new JLabel("Exames");

	JTextField jTextFieldTubosCodigo = new JTextField(0);

	JTextField jTextFieldTubosIdade = new JTextField(0);

	JTextField jTextFieldTubosData = new JTextField(0);

	JTextField jTextFieldTubosHora = new JTextField(0);

	JTextField jTextFieldTubosNome = new JTextField(2);

	JTextField jTextFieldTubosSexo = new JTextField(0);

	JTextField jTextFieldTubosExames = new JTextField(2);
	
	/**
	 * Any exception from jbInit is printed and shown to the user with this panel as parent, not
	 * propagated, so construction always returns a panel.
	 */
	public PanelPacienteEnviado(AbstractInterfaceamento equipamento) {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Builds a five-column GridBag grid. The constraint object c is reused, so gridwidth, fill,
	 * weightx and insets must be reset before each add, or they carry over from the previous
	 * component.
	 */
	private void jbInit() throws Exception {
		this.setLayout(new GridBagLayout());
		setBorder(ComponenteFactory.novoTitledEtchedBorder("Último Paciente Enviado"));

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(5, 5, 0, 0);
		c.weightx = 0;
		this.add(jLabelTubosCodigo, c);

		// The name label starts at column 1 and spans four columns (1 to 4), matching the name
		// field placed below it.
		c.insets = new Insets(5, 5, 0, 5);
		c.gridx = 1;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(jLabelTubosNome, c);

		// gridwidth and fill go back to 1 and NONE here because the name label left them at 4 and
		// HORIZONTAL.
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(2, 5, 0, 0);
		jTextFieldTubosCodigo.setPreferredSize(new Dimension(90, 17));
		jTextFieldTubosCodigo.setMinimumSize(new Dimension(90, 17));
		c.weightx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		this.add(jTextFieldTubosCodigo, c);

		// The name field spans columns 1 to 4 with weightx 1, so it stretches across the width
		// that the code column leaves free.
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 5, 0, 5);
		c.gridwidth = 4;
		jTextFieldTubosNome.setPreferredSize(new Dimension(90, 17));
		jTextFieldTubosNome.setMinimumSize(new Dimension(90, 17));
		this.add(jTextFieldTubosNome, c);

		// Row 2 holds one label per column. With gridwidth 1 and fill NONE, each label sits at the
		// west edge of its cell.
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.insets = new Insets(5, 5, 0, 0);
		this.add(jLabelTubosIdade, c);

		c.gridx = 1;
		this.add(jLabelTubosSexo, c);

		c.gridx = 2;
		this.add(jLabelTubosData, c);

		c.gridx = 3;
		this.add(jLabelTubosHora, c);

		// Only the exams column gets weight and horizontal fill, so it takes the spare width on
		// rows 2 and 3.
		c.gridx = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = new Insets(5, 5, 0, 5);
		this.add(jLabelTubosExames, c);

		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2, 5, 0, 0);
		jTextFieldTubosIdade.setPreferredSize(new Dimension(90, 17));
		jTextFieldTubosIdade.setMinimumSize(new Dimension(90, 17));
		this.add(jTextFieldTubosIdade, c);

		c.gridx = 1;
		// Sex gets a narrower 35-pixel field, and time gets 60 pixels. Age and date keep 90
		// pixels, and exams gets 100.
		jTextFieldTubosSexo.setPreferredSize(new Dimension(35, 17));
		jTextFieldTubosSexo.setMinimumSize(new Dimension(35, 17));
		this.add(jTextFieldTubosSexo, c);

		c.gridx = 2;
		jTextFieldTubosData.setPreferredSize(new Dimension(90, 17));
		jTextFieldTubosData.setMinimumSize(new Dimension(90, 17));
		this.add(jTextFieldTubosData, c);

		c.gridx = 3;
		jTextFieldTubosHora.setPreferredSize(new Dimension(60, 17));
		jTextFieldTubosHora.setMinimumSize(new Dimension(60, 17));
		this.add(jTextFieldTubosHora, c);

		c.gridx = 4;
		c.insets = new Insets(2, 5, 0, 5);
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		jTextFieldTubosExames.setPreferredSize(new Dimension(100, 17));
		jTextFieldTubosExames.setMinimumSize(new Dimension(100, 17));
		this.add(jTextFieldTubosExames, c);


		// An empty panel on row 4 spans all five columns with weighty 1 and absorbs extra height.
		// Without it, GridBagLayout would centre rows 0 to 3 vertically instead of keeping them at
		// the top.
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.BOTH;
		this.add(new JPanel(), c);

		jTextFieldTubosHora.setEditable(false);
		jTextFieldTubosData.setEditable(false);
		jTextFieldTubosIdade.setEditable(false);
		jTextFieldTubosCodigo.setEditable(false);
		jTextFieldTubosNome.setEditable(false);
		jTextFieldTubosExames.setEditable(false);
		jTextFieldTubosSexo.setEditable(false);

		// The fields are also made unfocusable, so keyboard focus traversal skips them entirely.
		jTextFieldTubosHora.setFocusable(false);
		jTextFieldTubosData.setFocusable(false);
		jTextFieldTubosIdade.setFocusable(false);
		jTextFieldTubosCodigo.setFocusable(false);
		jTextFieldTubosNome.setFocusable(false);
		jTextFieldTubosExames.setFocusable(false);
		jTextFieldTubosSexo.setFocusable(false);
	}

	/**
	 * Arguments are matched to fields by name, not by screen order: the name is second here but
	 * appears on row 1 below the code.
	 */
	public void showPacInfo(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data,
			String req_hora, String pac_exames) {
		jTextFieldTubosCodigo.setText(req_codigo);
		jTextFieldTubosSexo.setText(pac_sexo);
		jTextFieldTubosIdade.setText(req_idade);
		jTextFieldTubosData.setText(req_data);
		jTextFieldTubosHora.setText(req_hora);
		jTextFieldTubosNome.setText(pac_nome);
		jTextFieldTubosExames.setText(pac_exames);
	}

	/**
	 * This is the listener callback; it passes the seven values unchanged to showPacInfo.
	 */
	@Override
	public void pacienteEnviado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data,
			String req_hora, String pac_exames) {
		showPacInfo(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
	}
}
