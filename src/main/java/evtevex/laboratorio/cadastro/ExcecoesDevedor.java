/*
 * Shows five check boxes in a dialog so the user can mark which access types (patient, doctor,
 * insurer, destination, fiscal/responsible) may view debtor requisitions on the web. Callers load
 * the current choices with setExcecoes and read each choice back through its own getter. The
 * window and its central panel come from AbstractDialogoOKCancelar, and both constructors fill
 * that panel once through montaTela.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Exceções de exibição do devedor web.
 *
 */

@SuppressWarnings("serial")
class ExcecoesDevedor extends AbstractDialogoOKCancelar {

	private JCheckBox checkPaciente = new JCheckBox("Paciente");
	private JCheckBox checkMedico = new JCheckBox("Médico");
	private JCheckBox checkConvenio = new JCheckBox("Convênio");
	private JCheckBox checkDestino = new JCheckBox("Destino");
	private JCheckBox checkEntidade = new JCheckBox("Fiscal/Responsável");

	/**
	 * Picks the constructor that matches the parent's runtime type. Any other parent, including
	 * null, yields null, so callers must check the result before showing it.
	 */
	public static ExcecoesDevedor novaInstancia(Object pai) {
	    if (pai instanceof Frame) {
	        return new ExcecoesDevedor((Frame) pai);
	    }
	    else if (pai instanceof Dialog) {
	        return new ExcecoesDevedor((Dialog) pai);
	    }

	    return null;
	}

	public ExcecoesDevedor(Frame pai) {
	    super(pai, "Exceções devedor web");
	    montaTela();
	}

	public ExcecoesDevedor(Dialog pai) {
	    super(pai, "Exceções devedor web");
        montaTela();
	}

	/**
	 * Fixes the window at 420 by 155, centred on the parent. It builds a two-column GridBagLayout
	 * with two explanatory labels spanning both columns on rows 0 and 1. Below them, Convênio and
	 * Médico sit on row 2, Paciente and Destino on row 3, and Fiscal/Responsável alone in column 0
	 * of row 4.
	 */
	private void montaTela() {
        setSize(new Dimension(420, 155));
        setLocationRelativeTo(getParent());
        setResizable(false);

        // Every box shares this 35 by 14 size. With fill HORIZONTAL and weightx 1 below, each box
        // still widens to its column, so the 35 acts only as a floor on width.
        Dimension dimension = new Dimension(35, 14);

        checkConvenio.setMinimumSize(dimension);
        checkConvenio.setPreferredSize(dimension);

        checkMedico.setMinimumSize(dimension);
        checkMedico.setPreferredSize(dimension);

        checkPaciente.setMinimumSize(dimension);
        checkPaciente.setPreferredSize(dimension);

        checkDestino.setMinimumSize(dimension);
        checkDestino.setPreferredSize(dimension);

        checkEntidade.setMinimumSize(dimension);
        checkEntidade.setPreferredSize(dimension);

        JPanel panelCentro = getPanelCentral();

        panelCentro.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(1, 1, 1, 1);
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridwidth = 2;

        panelCentro.add(new JLabel("Exceções para visualização de requisições devedoras na web."), c);

        c.gridy++;

        panelCentro.add(new JLabel("Selecione quais tipos de acesso poderão visualizar as requisições."), c);

        c.gridy++;
        // From here each box takes one column, so two boxes share a row.
        c.gridwidth = 1;

        panelCentro.add(checkConvenio, c);

        c.gridx++;

        panelCentro.add(checkMedico, c);

        c.gridx = 0;
        c.gridy++;

        panelCentro.add(checkPaciente, c);

        c.gridx++;

        panelCentro.add(checkDestino, c);

        c.gridx = 0;
        c.gridy++;

        panelCentro.add(checkEntidade, c);
    }

	/**
	 * The argument order (paciente, medico, convenio, entidade, destino) differs from the
	 * on-screen order, so callers must follow this signature. For example, setExcecoes(true,
	 * false, false, true, false) checks only Paciente and Fiscal/Responsável.
	 */
	public void setExcecoes(boolean paciente, boolean medico, boolean convenio, boolean entidade, boolean destino) {
	    checkConvenio.setSelected(convenio);
	    checkPaciente.setSelected(paciente);
	    checkMedico.setSelected(medico);
	    checkDestino.setSelected(destino);
	    checkEntidade.setSelected(entidade);
	}

	public boolean getExcecaoPaciente() {
        return checkPaciente.isSelected();
    }

	public boolean getExcecaoMedico() {
	    return checkMedico.isSelected();
	}

	public boolean getExcecaoConvenio() {
	    return checkConvenio.isSelected();
	}

	public boolean getExcecaoDestino() {
	    return checkDestino.isSelected();
	}

	public boolean getExcecaoEntidade() {
	    return checkEntidade.isSelected();
	}

}
