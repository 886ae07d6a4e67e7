/*
 * Modal dialog that asks for an authorization code in one text field under a label, laid out in a
 * two-row grid. The Cancel button from the base dialog is hidden, and the action named "escape" is
 * removed from the content pane's action map. getInstancia picks the constructor matching the
 * owner's type; both constructors build the screen through montaTela, and getAutorizacao reads the
 * entered text once the dialog is closed.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DialogAutorizacaoDigitacaoConferencia extends AbstractDialogoOKCancelar {

    private TTextField txtAutorizacao = new TTextField(30);
    private JLabel labelAutorizacao = new JLabel("Código de autorização para realização do exame");

    /**
     * Gives null for an owner that is neither a Dialog nor a Frame, including a null owner, so
     * callers must check the result.
     */
    public static DialogAutorizacaoDigitacaoConferencia getInstancia(Window owner) {
	if (owner instanceof Dialog) {
	    return new DialogAutorizacaoDigitacaoConferencia((Dialog) owner);
	}
	if (owner instanceof Frame) {
	    return new DialogAutorizacaoDigitacaoConferencia((Frame) owner);
	}
	return null;
    }

    public DialogAutorizacaoDigitacaoConferencia(Dialog owner) {
	super(owner, "Autorização");
	montaTela();
    }

    public DialogAutorizacaoDigitacaoConferencia(Frame owner) {
	super(owner, "Autorização");
	montaTela();
    }

    private void montaTela() {
	// Being modal, showing the dialog blocks the caller until it closes, which is when
	// getAutorizacao should be read.
	setModal(true);
	setResizable(false);
	((JComponent) this.getContentPane()).getActionMap().remove("escape");
	JPanel panelCentral = getPanelCentral();
	panelCentral.setLayout(new GridBagLayout());
	// The same 280 by 20 size is used for the label and the field, and it fits within the 300-wide
	// window set at the end.
	Dimension dim = new Dimension(280, 20);
	GridBagConstraints c = new GridBagConstraints();
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridheight = 1;
	c.gridwidth = 1;
	c.gridx = 0;
	c.gridy = 0;
	c.insets = new Insets(1, 1, 1, 1);
	c.weightx = 0;
	c.weighty = 0;

	// With Cancel hidden, only the base dialog's OK button is left to close the dialog.
	this.buttonCancelar.setVisible(false);

	labelAutorizacao.setPreferredSize(dim);
	labelAutorizacao.setMinimumSize(dim);
	panelCentral.add(labelAutorizacao, c);
	// Moves to the next grid row so the text field sits below the label in the same column.
	c.gridy++;

	txtAutorizacao.setPreferredSize(dim);
	txtAutorizacao.setMinimumSize(dim);
	panelCentral.add(txtAutorizacao, c);

	ScreenUtil.requisitarFoco(txtAutorizacao);

	// The size is set before centering so that centralizar positions the window by its final
	// dimensions.
	this.setSize(300, 140);
	ScreenUtil.centralizar(this);
    }

    public String getAutorizacao() {
	// Leading and trailing spaces are removed, so " 123 " comes back as "123".
	return txtAutorizacao.getText().trim();
    }
}
