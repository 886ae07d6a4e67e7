/*
 * Modal dialog holding fifteen check boxes of exam options plus OK and Cancelar buttons. A caller
 * sets each box through the set methods and then shows the dialog, which blocks because it is
 * modal. After the dialog hides, the caller reads ok() and the get methods, which return the
 * boxes' current selection. montaTela builds the layout once in the constructor. Each button press
 * records whether OK was used and hides the dialog, leaving the boxes and their state in place for
 * reading.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Package-private, so only classes in this package can open it; implementing ActionListener lets
 * both buttons report to the single actionPerformed.
 */
class Opcoes extends JDialog implements ActionListener
{
	/**
	 * Buttons sit right-aligned in this panel, which montaTela places at the south edge.
	 */
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	/**
	 * Holds one check box per grid row, rows 0 to 14 in the order montaTela adds them.
	 */
	private JPanel panelCentro = new JPanel(new GridBagLayout());
	private JCheckBox checkMarcarExterno = new JCheckBox("Material externo");
	private JCheckBox checkJejum = new JCheckBox("Solicitar jejum");
	private JCheckBox checkMedicamento = new JCheckBox("Solicitar medicamento");
	private JCheckBox checkDUM = new JCheckBox("Solicitar DUM");
	private JCheckBox checkPeso = new JCheckBox("Solicitar peso");
	private JCheckBox checkAltura = new JCheckBox("Solicitar altura");
	private JCheckBox checkVolume = new JCheckBox("Solicitar volume diurese");
	private JCheckBox checkTempo = new JCheckBox("Solicitar tempo diurese");
	private JCheckBox checkProcedencia = new JCheckBox("Solicitar procedência");
	private JCheckBox checkPeriodoGestacional = new JCheckBox("Solicitar período gestacional");
	private JCheckBox checkFotoPaciente = new JCheckBox("Exigir foto do paciente");
	private JCheckBox checkBiometriaPaciente = new JCheckBox("Exigir biometria do paciente");


	private JCheckBox checkPreparoEspecial = new JCheckBox("Preparo especial");
	private JCheckBox checkMaterialCongelado = new JCheckBox("Material congelado");
	private JCheckBox checkDuplaConferencia = new JCheckBox("Dupla conferência");


	/**
	 * The dialog itself is passed to the factory with each button; actionPerformed tells the two
	 * apart only by comparing the event source with buttonSalvar, so any other source counts as
	 * not OK.
	 */
	private JButton buttonSalvar = ComponenteFactory.novoJButton("OK", 'O', this, null, null, true);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null, true);
	/**
	 * Starts false and is rewritten on every button press; the window's own close control does not
	 * go through actionPerformed, so it leaves the last value in place.
	 */
	private boolean ok = false;

	/**
	 * Builds the layout before handing the panels to Funcoes.montaEnter, then fixes the size at
	 * 260 by 410 pixels centred on the owner. Because setModal(true) is applied here, a later
	 * setVisible(true) blocks the caller until a button hides the dialog.
	 */
	public Opcoes(JDialog owner)
	{
		super(owner, "Opções");
		montaTela();
		Funcoes.montaEnter(panelBotoes);
		Funcoes.montaEnter(panelCentro);
		setSize(new Dimension(260, 410));
		setLocationRelativeTo(owner);
		setModal(true);
		setResizable(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		// True only for OK; Cancelar yields false.
		ok = e.getSource() == buttonSalvar;
		// Hiding rather than disposing returns control to the blocked caller while keeping the
		// check boxes readable.
		this.setVisible(false);
	}

	public boolean ok()
	{
		return ok;
	}

	/**
	 * All boxes share one constraints object with horizontal fill and west anchor; only gridy
	 * changes between adds, and since gridx stays at its default each box lands in the first
	 * column of its own row.
	 */
	private void montaTela()
	{
		GridBagConstraints cons;
		cons = new GridBagConstraints();
		this.setLayout(new BorderLayout());
		this.add(panelBotoes, BorderLayout.SOUTH);
		this.add(panelCentro, BorderLayout.CENTER);
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);
		checkMarcarExterno.setToolTipText("Marca o material como sendo externo ao ser adiciona na requisição");
		checkJejum.setToolTipText("Indica que o exame deverá solicitar o tempo de jejum quando foi adicionado na requisição");
		checkMedicamento.setToolTipText("Indica que o exame deverá solicitar o medicamento que o paciente está utilizando");
		checkDUM.setToolTipText("Indica que o exame irá solicitar o D.U.M. da paciente");
		checkPeso.setToolTipText("Indica que o exame deverá solicitar o peso do paciente para ser adicionado na requisição");
		checkAltura.setToolTipText("Indica que o exame deverá solicitar a altura do paciente para ser adicionado na requisição");
		checkVolume.setToolTipText("Indica que o exame deverá solicitar o volume de diurese para ser adicionado na requisição");
		checkTempo.setToolTipText("Indica que o exame deverá solicitar o tempo de diurese para ser adicionado na requisição");
		checkProcedencia.setToolTipText("Indica que deverá solicitar a procedência do paciente para ser adicionado na requisição");
		checkPeriodoGestacional.setToolTipText("Indica que na inclusão do exame na requisição será solicitado o período gestacional de paciente gestante");
		checkFotoPaciente.setToolTipText("Indica que na inclusão do exame na requisição será solicitado a foto do paciente");
		// The html wrapper lets this tooltip break onto two lines at the br tag.
		checkBiometriaPaciente.setToolTipText("<html>Indica que na inclusão do exame na requisição ou na entrega do <br>resultado será solicitado a identificação biométrica do paciente</html>");
		checkPreparoEspecial.setToolTipText("Indica que o exame deve ser identificado como preparo especial");
		checkMaterialCongelado.setToolTipText("Indica que o exame será considerado como material congelado");
		checkDuplaConferencia.setToolTipText("Indica que o exame exige dupla conferência antes de ser liberado");
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.WEST;
		panelCentro.add(checkMarcarExterno, cons);
		cons.gridy = 1;
		panelCentro.add(checkJejum, cons);
		cons.gridy = 2;
		panelCentro.add(checkMedicamento, cons);
		cons.gridy = 3;
		panelCentro.add(checkDUM, cons);
		cons.gridy = 4;
		panelCentro.add(checkPeso, cons);
		cons.gridy = 5;
		panelCentro.add(checkAltura, cons);
		cons.gridy = 6;
		panelCentro.add(checkVolume, cons);
		cons.gridy = 7;
		panelCentro.add(checkTempo, cons);
		cons.gridy = 8;
		panelCentro.add(checkProcedencia, cons);
		// From here gridy increments from 8, so the remaining six boxes take rows 9 to 14.
		cons.gridy++;
		panelCentro.add(checkPeriodoGestacional, cons);
		cons.gridy++;
		panelCentro.add(checkFotoPaciente, cons);
		cons.gridy++;
		panelCentro.add(checkBiometriaPaciente, cons);
		cons.gridy++;
		panelCentro.add(checkPreparoEspecial, cons);
		cons.gridy++;
		panelCentro.add(checkMaterialCongelado, cons);
		cons.gridy++;
		panelCentro.add(checkDuplaConferencia, cons);
	}

	/**
	 * Setters only change the selection; they take effect for the user when called before the
	 * dialog is shown.
	 */
	public void setMarcarExterno(boolean b)
	{
		checkMarcarExterno.setSelected(b);
	}

	public void setJejum(boolean b)
	{
		checkJejum.setSelected(b);
	}

	public void setMedicamento(boolean b)
	{
		checkMedicamento.setSelected(b);
	}

	public void setDUM(boolean b)
	{
		checkDUM.setSelected(b);
	}

	public void setPeso(boolean b)
	{
		checkPeso.setSelected(b);
	}

	public void setAltura(boolean b)
	{
		checkAltura.setSelected(b);
	}

	public void setVolume(boolean b)
	{
		checkVolume.setSelected(b);
	}

	public void setTempo(boolean b)
	{
		checkTempo.setSelected(b);
	}

	public void setProcedencia(boolean b)
	{
		checkProcedencia.setSelected(b);
	}
	
	public void setPeriodoGestacional(boolean periodo)
	{
		checkPeriodoGestacional.setSelected(periodo);
	}
	public void setFotoPaciente(boolean b)
	{
		checkFotoPaciente.setSelected(b);
	}
	
	public void setBiometriaPaciente(boolean b)
	{
		checkBiometriaPaciente.setSelected(b);
	}
	
	public void setPreparoEspecial(boolean b)
	{
		checkPreparoEspecial.setSelected(b);
	}
	
	public void setMaterialCongelado(boolean b)
	{
		checkMaterialCongelado.setSelected(b);
	}

	public void setDuplaConferencia(boolean b)
	{
		checkDuplaConferencia.setSelected(b);
	}


	/**
	 * Getters read the live selection, so after Cancelar they still return whatever the user
	 * toggled; ok() is what tells an accepted dialog from a cancelled one.
	 */
	public boolean getMarcarExterno()
	{
		return checkMarcarExterno.isSelected();
	}

	public boolean getJejum()
	{
		return checkJejum.isSelected();
	}

	public boolean getMedicamento()
	{
		return checkMedicamento.isSelected();
	}

	public boolean getDUM()
	{
		return checkDUM.isSelected();
	}

	public boolean getPeso()
	{
		return checkPeso.isSelected();
	}

	public boolean getAltura()
	{
		return checkAltura.isSelected();
	}

	public boolean getVolume()
	{
		return checkVolume.isSelected();
	}

	public boolean getTempo()
	{
		return checkTempo.isSelected();
	}

	public boolean getProcedencia()
	{
		return checkProcedencia.isSelected();
	}
	
	public boolean getPeriodoGestacional()
	{
		return checkPeriodoGestacional.isSelected();
	}
	public boolean getFotoPaciente()
	{
		return checkFotoPaciente.isSelected();
	}
	
	public boolean getBiometriaPaciente()
	{
		return checkBiometriaPaciente.isSelected();
	}

	public boolean getPreparoEspecial()
	{
		return checkPreparoEspecial.isSelected();
	}
	
	public boolean getMaterialCongelado()
	{
		return checkMaterialCongelado.isSelected();
	}

	public boolean getDuplaConferencia()
	{
		return checkDuplaConferencia.isSelected();
	}

}
