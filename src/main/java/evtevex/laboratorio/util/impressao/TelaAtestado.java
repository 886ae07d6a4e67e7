/*
 * Modal dialog that wraps a Digitacao form. It loads the form's fields, lets the user fill them in
 * and reports whether the user saved and what text was entered. Callers construct it, call
 * setPerguntas, then call setVisible(true), which blocks until Save or Close hides the dialog.
 * After that, getSalvarPressionado and getAtestado give the outcome.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.digitacao.evento.DigitacaoListener;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

class TelaAtestado extends JDialog implements DisposeListener {

	private Digitacao digitacao = new Digitacao();

	private boolean salvarPressionado = false;
	/**
	 * Starts as the empty string, so getAtestado returns "" when the dialog is closed without
	 * saving.
	 */
	private String digitado = "";

	public TelaAtestado(Frame owner) {
		super(owner);
		try {
			jbInit();
		} catch (Exception ex) {
			// Setup errors are shown to the user instead of thrown, so the constructor can return
			// a partly built dialog.
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	public TelaAtestado(Dialog owner) {
		super(owner);
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}

	public void setPerguntas(String perguntas, HashMap<String, Object> dados) {
		digitacao.carregarCampos(perguntas, dados);
		// Packing after the fields are loaded sizes the dialog to fit the new form, and the dialog
		// is then re-centred on its parent.
		this.pack();
		this.setSize(this.getPreferredSize());
		this.setLocationRelativeTo(this.getParent());
		digitacao.setFocoPrimeiroCampo();
	}

	public void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) does not return until acaoSalvar or
		// acaoFechar calls setVisible(false).
		setModal(true);
		this.setLayout(new BorderLayout());
		this.setTitle("Atestado");
		this.setLocationRelativeTo(this.getParent());
		this.getContentPane().add(digitacao, BorderLayout.CENTER);
		digitacao.exibirCheckBoxImprimir(false);
		digitacao.exibirBotaoFechar(true);

		// The action fires when Enter is released: if a button has focus it is clicked, otherwise
		// focus moves to the next field.
		ScreenUtil.addActionMap(digitacao, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "enter",
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						Component owner = FocusManager.getCurrentManager().getFocusOwner();
						if (owner instanceof JButton) {
							((JButton) owner).doClick();
						}
						else {
							digitacao.setFocoProximo();
						}
					}
				});

		digitacao.addDigitacaoListener(new DigitacaoListener() {

			public void acaoSalvar(DigitacaoEvento e) {
				salvarPressionado = true;
				// The result is read before the reference is dropped. The null check stops a
				// second save event from failing, and in that case the first result is kept.
				if (digitacao != null) {
					digitado = digitacao.getResultado();
					digitacao = null;
				}
				setVisible(false);
			}

			public void acaoSalvarParcial(DigitacaoEvento e) {
			}

			public void acaoImprimir(DigitacaoEvento e) {
			}

			public void acaoFechar(DigitacaoEvento digitacaoEvento) {
				// Close only clears the flag, so digitado keeps any value from an earlier save.
				salvarPressionado = false;
				setVisible(false);
			}

			@Deprecated
			public void acaoRemover(DigitacaoEvento e) {
			}
		});

		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				// Focus goes to the first field each time the dialog is shown, unless the form has
				// already been released by a save.
				if (digitacao != null) {
					digitacao.setFocoPrimeiroCampo();
				}
			}
		});
	}

	public boolean getSalvarPressionado() {
		return salvarPressionado;
	}

	public String getAtestado() {
		return digitado;
	}

}
