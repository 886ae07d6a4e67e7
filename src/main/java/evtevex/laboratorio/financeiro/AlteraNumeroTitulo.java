/*
 * A modal dialog for editing the document number and type of a ReceberPagarBean. A constructor
 * builds the screen and loads the bean's current values into the fields. The caller then shows the
 * dialog, which blocks because it is modal, and reads isOk() and getTitulo() after it closes. OK
 * writes the edited values straight into the same bean that was passed in. Cancel leaves the bean
 * untouched.
 */
package evtevex.laboratorio.financeiro;

import evtevex.comum.Tipos;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The combo box holds display labels from Tipos.tipoDocumento, not the one-letter codes, so values
 * are translated in both directions.
 */
class AlteraNumeroTitulo extends JDialog {
	private JLabel labelNumero = new JLabel("Número do título:");
	private JLabel labelTipo = new JLabel("Tipo do título:");
	private TTextField textNumeroDocumento = new TTextField(40, TTextField.TEXTO);
	private JComboBox comboTipo = new JComboBox(new String[] { Tipos.tipoDocumento("B"), Tipos.tipoDocumento("D"),
			Tipos.tipoDocumento("C"), Tipos.tipoDocumento("A") });
	private JButton buttonOK = new JButton("OK");
	private JButton buttonCancelar = new JButton("Cancelar");
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelPrincipal = new JPanel(new GridBagLayout());

	ReceberPagarBean titulo = null;

	/**
	 * This stays false unless OK was the last button pressed, so callers can tell a confirmed edit
	 * from a cancelled one.
	 */
	private boolean isOk = false;

	public AlteraNumeroTitulo(Frame owner, ReceberPagarBean titulo) {
		super(owner, true);
		// With a null bean the dialog is returned without calling montarTela, so it has no
		// components, no buttons and no loaded data.
		if (titulo == null)
			return;
		this.titulo = titulo;
		montarTela();
	}

	public AlteraNumeroTitulo(Dialog owner, ReceberPagarBean titulo) {
		super(owner, true);
		if (titulo == null)
			return;
		this.titulo = titulo;
		montarTela();
	}

	private void montarTela() {
		setTitle("Número e tipo do título");
		setLayout(new BorderLayout());

		// The window's close button does nothing, so the dialog can only be dismissed through OK
		// or Cancel, and isOk always reflects one of them.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		add(panelPrincipal, BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.SOUTH);

		panelBotoes.add(buttonOK);
		panelBotoes.add(buttonCancelar);

		// INICIO DAS DECLARACOES DE 'panelPrincipal'

		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		panelPrincipal.add(labelNumero, c);

		c.gridx++;
		c.weightx = 1.0;
		textNumeroDocumento.setPreferredSize(new Dimension(20, 20));
		textNumeroDocumento.setMinimumSize(new Dimension(20, 20));

		panelPrincipal.add(textNumeroDocumento, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		panelPrincipal.add(labelTipo, c);

		c.gridx++;
		c.weightx = 1.0;
		comboTipo.setPreferredSize(new Dimension(20, 20));
		comboTipo.setMinimumSize(new Dimension(20, 20));

		panelPrincipal.add(comboTipo, c);

		// FIM DAS DECLARACOES DE 'panelPrincipal'

		this.setSize(240, 110);
		this.setResizable(false);
		Funcoes.montaEnter((JComponent) getContentPane());
		buttonOK.setMnemonic('O');
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOk = true;
				titulo.setNumeroDocumento(textNumeroDocumento.getTextDB());
				String tipo = (String) comboTipo.getSelectedItem();
				// Each label is matched back to its code case-insensitively. If no label matches,
				// the bean keeps its previous type.
				if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("B"))) {
					titulo.setTipoDocumento("B");
				} else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("D"))) {
					titulo.setTipoDocumento("D");
				} else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("C"))) {
					titulo.setTipoDocumento("C");
				} else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("A"))) {
					titulo.setTipoDocumento("A");
				}
				// Hiding the modal dialog returns control to the caller's setVisible(true) call.
				setVisible(false);
			}
		});
		buttonCancelar.setMnemonic('C');
		buttonCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOk = false;
				setVisible(false);
			}
		});

		// This must run after the components exist and after the bean has been assigned.
		preencheDados();

	}

	private void preencheDados() {
		textNumeroDocumento.setText(titulo.getNumeroDocumento());
		// If the bean's type has no label in the list, the non-editable combo keeps its current
		// selection.
		comboTipo.setSelectedItem(Tipos.tipoDocumento(titulo.getTipoDocumento()));
	}

	public ReceberPagarBean getTitulo() {
		return titulo;
	}

	/**
	 * The dialog is centred on its owner and the number field takes focus each time it is shown,
	 * before the modal call blocks.
	 */
	public void setVisible(boolean b) {
		if (b) {
			setLocationRelativeTo(getOwner());
			ScreenUtil.requisitarFoco(textNumeroDocumento);
		}

		super.setVisible(b);
	}

	public boolean isOk() {
		return isOk;
	}

}
