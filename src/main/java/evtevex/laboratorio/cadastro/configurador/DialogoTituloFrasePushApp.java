/*
 * Edits one title and one phrase in a small OK/Cancel dialog. Callers fill it with setTitulo and
 * setFrase and read the results with getTitulo and getFrase. acaoOk returns false with a warning
 * while either field is empty. Each field has a "..." button that opens a shared popup of field
 * names, which inserts "[name]" at the caret of the field whose button opened it.
 */
package evtevex.laboratorio.cadastro.configurador;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class DialogoTituloFrasePushApp extends AbstractDialogoOKCancelar {
	private TTextField textTitulo = new TTextField(300);
	private TTextField textFrase = new TTextField(3000);

	private JButton buttonCamposTitulo = ComponenteFactory.novoJButton("...", this, "Selecione os campos que serão apresentados na mensagem");
	private JButton buttonCamposFrase = ComponenteFactory.novoJButton("...", this, "Selecione os campos que serão apresentados na mensagem");
	private JPopupMenu menuCampos = new JPopupMenu();
	/**
	 * Field that the next popup choice writes into; it is set just before the popup is shown.
	 */
	private TTextField campoParaAdicionar = null;

	public DialogoTituloFrasePushApp(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela(pai);
	}

	public DialogoTituloFrasePushApp(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela(pai);
	}

	/**
	 * A Frame owner uses the Frame constructor; any other object is cast to Dialog.
	 */
	public static DialogoTituloFrasePushApp novaInstancia(Object pai) {
		if (pai instanceof Frame) {
			return new DialogoTituloFrasePushApp((Frame) pai, "Configurar títulos/frases");
		}
		return new DialogoTituloFrasePushApp((Dialog) pai, "Configurar títulos/frases");
	}

	private void montaTela(Component pai) {
		setSize(550, 130);
		setLocationRelativeTo(pai);
		setResizable(false);

		getPanelCentral().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// One constraints object is reused, so values set for one component carry over to the
		// next. Labels go in column 0, fields in column 1 with weightx 1 so they take the spare
		// width, and "..." buttons in column 2.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.0d;
		c.fill = GridBagConstraints.NONE;
		getPanelCentral().add(new JLabel("Título:"), c);

		c.gridy++;
		getPanelCentral().add(new JLabel("Frase:"), c);

		Insets insets = c.insets;
		c.gridx = 2;
		c.gridy = 0;
		c.insets.left = 0;
		buttonCamposTitulo.setPreferredSize(new Dimension(20, 20));
		getPanelCentral().add(buttonCamposTitulo, c);

		c.gridy++;
		buttonCamposFrase.setPreferredSize(new Dimension(20, 20));
		getPanelCentral().add(buttonCamposFrase, c);

		textTitulo.setPreferredSize(new Dimension(100, 20));
		textFrase.setPreferredSize(new Dimension(100, 20));

		c.gridy = 0;
		c.gridx = 1;
		c.insets.left = insets.left;
		c.insets.right = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		getPanelCentral().add(textTitulo, c);

		c.gridy++;
		getPanelCentral().add(textFrase, c);

		// Every item reports back to actionPerformed, which inserts its label in brackets.
		for (String s : ConfiguradorAplicativoNovo.CAMPOS_DISPONIVEIS) {
			JMenuItem item = new JMenuItem(s);
			menuCampos.add(item);
			item.addActionListener(this);
		}
	}

	public void setFrase(String frase) {
		textFrase.setText(frase);
	}

	public void setTitulo(String titulo) {
		textTitulo.setText(titulo);
	}

	public String getFrase() {
		return textFrase.getText();
	}

	public String getTitulo() {
		return textTitulo.getText();
	}

	@Override
	public boolean acaoOk() {
		// Checks the title before the phrase, so only the first empty one is reported; true means
		// both have text.
		if (Funcoes.textoVazio(textTitulo)) {
			Funcoes.mensagem(this, "Título não informado", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		else if (Funcoes.textoVazio(textFrase)) {
			Funcoes.mensagem(this, "Frase não informada", Funcoes.MENSAGEM_AVISO);
			return false;
		}

		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == buttonCamposFrase) {
			campoParaAdicionar = textFrase;
			// The popup is placed in the parent's coordinates, just under the button.
			menuCampos.show(buttonCamposFrase.getParent(), buttonCamposFrase.getX(), buttonCamposFrase.getY() + buttonCamposFrase.getHeight());
		}
		else if (e.getSource() == buttonCamposTitulo) {
			campoParaAdicionar = textTitulo;
			menuCampos.show(buttonCamposTitulo.getParent(), buttonCamposTitulo.getX(), buttonCamposTitulo.getY() + buttonCamposTitulo.getHeight());
		}
		else if (e.getSource() instanceof JMenuItem) {
			// Inserting at the caret keeps the existing text around the new "[name]". Any
			// exception from the insertion is dropped, leaving the field as it was.
			try {
				String texto = "[" + ((JMenuItem) e.getSource()).getText() + "]";
				campoParaAdicionar.getDocument().insertString(campoParaAdicionar.getCaretPosition(), texto, null);
			}
			catch (Exception e2) {
			}
		}
		else {
			// Events from other sources are passed to the superclass handler.
			super.actionPerformed(e);
		}
	}
}
