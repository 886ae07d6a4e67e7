/*
 * Edits a percentage-variation setting held as a ValoresPercentualDeltaCheck, either typed into a
 * decimal text field or picked in DialogoPercentualVariacao. Pressing Enter replaces the held
 * object with a new one that carries only the typed text. The "..." button appears on focus when
 * exactly one Campo or Dados is being edited, and it opens the dialog seeded with the current
 * object. Both paths end in fireChangeListener, and getValor returns whichever object is held at
 * that moment.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Dados;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;

public class EditorPercentual extends Editor {
	private TTextField edit    = new TTextField(12,TTextField.DECIMAL);
	private JButton    botao   = new JButton("...");
	private ValoresPercentualDeltaCheck valores;
	/**
	 * A fresh dialog replaces this one each time the button is pressed, so it picks up the current
	 * valores.
	 */
	private DialogoPercentualVariacao dialogoPercentual = new DialogoPercentualVariacao(null, "Selecione um percentual de variação:", valores);
	
	public EditorPercentual() {
		super();
		add(edit, BorderLayout.CENTER);
		edit.setBorder(null);
		edit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Typing discards any values picked earlier in the dialog and keeps only the
				// percentage text.
				valores = new ValoresPercentualDeltaCheck();
				valores.setPercentualVariacao(edit.getText());
				fireChangeListener();
			}
		});

		edit.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// The button is shown only for a single Campo or Dados selection. For any other
				// selection, focus changes nothing but the repaint and revalidate.
				if (componentes.length == 1 && (componentes[0] instanceof Campo || componentes[0] instanceof Dados)) {
					add(botao, BorderLayout.EAST);
					botao.setPreferredSize(new Dimension(20, 20));
					// o listener do botao e registrado uma unica vez
					if (botao.getActionListeners().length == 0)
					botao.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							dialogoPercentual = new DialogoPercentualVariacao(null, "Selecione um percentual de variação:", valores);
							dialogoPercentual.montaTela();
							
							dialogoPercentual.setVisible(true);
							// Only a confirmed, uncancelled dialog replaces the held values. The
							// returned percentage is parsed as a double and reformatted with
							// Funcoes.formataDecimal for display.
							if (dialogoPercentual.getOK() && !dialogoPercentual.getCancelado()) {
								valores = dialogoPercentual.getValores();
								edit.setText(Funcoes.formataDecimal(Double.parseDouble(valores.getPercentualVariacao().toString())));
								fireChangeListener();
							}
						}
					});
				}
				repaint();
				revalidate();
			}
		});
	}
	public Object getValor() {
		return valores;
	}
	public Object getValorUsuario() {
		if (valores!=null){
			return valores.toString();
		}
		return "";
	}
	public void setValor(ValoresPercentualDeltaCheck valor) {
		this.valores = valor;
		// This overload needs valor.toString() to be number text that Double.parseDouble accepts;
		// the field then shows it formatted by Funcoes.formataDecimal.
		edit.setText(Funcoes.formataDecimal(Double.parseDouble(getValorUsuario().toString())));
	}
	public ValoresPercentualDeltaCheck getValores() {
		return valores;
	}
	public void setValores(ValoresPercentualDeltaCheck valores) {
		this.valores = valores;
	}
	public void setValor(Object valor){
		// The Object overload casts, so valor must be a ValoresPercentualDeltaCheck or null. It
		// shows the value's toString unformatted, or "" for null.
		this.valores = (ValoresPercentualDeltaCheck) valor;
		edit.setText((String)getValorUsuario());
	}
}
