/*
 * Modal dialog listing eight check boxes, each a requirement that its tooltip ties to a
 * requisition field: registration, guide validity and number, card validity, plan name, health
 * unit, SUS card and token. Callers create it through novaInstacia or a constructor, preset each
 * box with the setters, and show it. Once setVisible returns, they read ok() and the getters. Both
 * buttons go through actionPerformed, which records whether Salvar was pressed and hides the
 * window without disposing it, so the box states stay readable afterwards.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class Exigencias extends JDialog implements ActionListener {

	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelCentro = new JPanel(new GridBagLayout());

	private JCheckBox checkObrigaMat = new JCheckBox("Matrícula obrigatória");
	private JCheckBox checkValidadeGuia = new JCheckBox("Validade da guia");
	private JCheckBox checkCodigoGuia = new JCheckBox("Número de guia obrigatório");
	private JCheckBox checkNomePlano = new JCheckBox("Plano obrigatório");
	private JCheckBox checkValidadeCarteira = new JCheckBox("Validade da carteira");
	private JCheckBox checkUnidadeSaude = new JCheckBox("Unidade de saúde");
	private JCheckBox checkCartaoSus = new JCheckBox("Cartão SUS");
	private JCheckBox checkToken = new JCheckBox("Token");
	private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null, true);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null, true);

	/**
	 * Holds the result of the last button press and is overwritten on every press. It stays false
	 * when the window is closed before any button is used.
	 */
	private boolean ok = false;

	public Exigencias(Frame owner) {
		super(owner, "Exigências");
		montaTela(owner);
	}

	public Exigencias(Dialog owner) {
		super(owner, "Exigências");
		montaTela(owner);
	}

	/**
	 * Dispatches on the owner's runtime type, like the constructors; a null owner or one that is
	 * not a Frame or Dialog returns null.
	 */
	public static Exigencias novaInstacia(Component owner) {
		if(owner instanceof Frame) {
			return new Exigencias((Frame) owner);
		} else if (owner instanceof Dialog) {
			return new Exigencias((Dialog) owner);
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Is true only when Salvar is the source; any other source, such as Cancelar, gives false.
		this.ok = e.getSource() == buttonSalvar;
		// Hiding instead of disposing ends the caller's modal wait while keeping the check boxes
		// and ok intact for the getters.
		setVisible(false);
	}

	public boolean ok() {
		return this.ok;
	}

	/**
	 * Fixes a 215 by 245 modal window centred on the owner, puts Salvar and Cancelar right-aligned
	 * at the bottom, and stacks the boxes in the centre panel.
	 */
	private void montaTela(Component owner) {
		Funcoes.montaEnter(panelBotoes);
		Funcoes.montaEnter(panelCentro);
		setSize(new Dimension(215,245));
		setLocationRelativeTo(owner);
		setModal(true);
		setResizable(false);

		GridBagConstraints cons = new GridBagConstraints();
		setLayout(new BorderLayout());

		add(panelBotoes,BorderLayout.SOUTH);
		add(panelCentro,BorderLayout.CENTER);

		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);

		checkObrigaMat.setToolTipText("Exige o preenchimento do campo da matrícula do paciente na requisição");
		checkValidadeGuia.setToolTipText("Pede ao usuário a data de validade da guia ao adicionar uma nova requisição");
		checkCodigoGuia.setToolTipText("Exige o preenchimento do campo guia na requisição");
		checkValidadeCarteira.setToolTipText("Exige o preenchimento do campo de data de validade da carteirinha na requisição");
		checkNomePlano.setToolTipText("Exige o preenchimento do campo com o nome do plano na requisição");
		checkUnidadeSaude.setToolTipText("Exige o preenchimento do campo da unidade de saúde");
		checkCartaoSus.setToolTipText("Exige o preenchimento do campo da cartão sus");
		checkToken.setToolTipText("Exige o preenchimento do token");

		// gridx stays RELATIVE, so each box given an explicit gridy lands in column 0 of its own
		// row. The first add uses the still-RELATIVE gridy for row 0, and the rest run down to row
		// 7. Fill HORIZONTAL with anchor WEST keeps the boxes left-aligned at a common width.
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.WEST;
		panelCentro.add(checkObrigaMat,cons);
		cons.gridy = 1; panelCentro.add(checkValidadeGuia,cons);
		cons.gridy = 2; panelCentro.add(checkCodigoGuia,cons);
		cons.gridy = 3; panelCentro.add(checkValidadeCarteira,cons);
		cons.gridy = 4; panelCentro.add(checkNomePlano,cons);
		cons.gridy = 5; panelCentro.add(checkUnidadeSaude,cons);
		cons.gridy = 6; panelCentro.add(checkCartaoSus,cons);
		cons.gridy = 7; panelCentro.add(checkToken,cons);
	}

	/**
	 * Each setter and getter pairs with a single box; getObrigaMaterial and setObrigaMaterial act
	 * on the box labelled Matrícula obrigatória.
	 */
	public void setObrigaMaterial(boolean b) {
		checkObrigaMat.setSelected(b);
	}

	public void setObrigaValidadeGuia(boolean b) {
		checkValidadeGuia.setSelected(b);
	}

	public void setObrigaCodigoGuia(boolean b) {
		checkCodigoGuia.setSelected(b);
	}

	public void setObrigaValidadeCarteira(boolean b) {
		checkValidadeCarteira.setSelected(b);
	}

	public void setObrigaNomePlano(boolean b) {
		this.checkNomePlano.setSelected(b);
	}

	public void setObrigaUnidadeSaude(boolean b) {
		this.checkUnidadeSaude.setSelected(b);
	}

	public void setObrigaToken(boolean b) {
		this.checkToken.setSelected(b);
	}

	public boolean getObrigaMaterial() {
		return checkObrigaMat.isSelected();
	}

	public boolean getObrigaValidadeGuia() {
		return checkValidadeGuia.isSelected();
	}

	public boolean getObrigaCodigoGuia() {
		return checkCodigoGuia.isSelected();
	}

	public boolean getObrigaValidadeCarteira() {
		return checkValidadeCarteira.isSelected();
	}

	public boolean getObrigaNomePlano() {
		return this.checkNomePlano.isSelected();
	}

	public boolean getObrigaUnidadeSaude() {
		return this.checkUnidadeSaude.isSelected();
	}

	public boolean getObrigaToken() {
		return this.checkToken.isSelected();
	}

	public boolean getObrigaCartaoSus() {
		return this.checkCartaoSus.isSelected();
	}

	/**
	 * The SUS card pair sits apart from the others but works the same way on checkCartaoSus.
	 */
	public void setObrigaCartaoSus(boolean b) {
		this.checkCartaoSus.setSelected(b);
	}
}
