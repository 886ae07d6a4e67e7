/*
 * Builds a modal Swing dialog that lays out a value field, a percentage checkbox and an optional
 * description row on a grid, and blocks the caller until OK or Cancelar disposes it. setMensagem
 * and setValor fill in the label, title and fields before the dialog is shown, and the getters
 * read the fields back afterwards. Only the button handler writes the ok flag, so a fresh dialog
 * closed any other way reports false.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog for a value of the invoice total (additional, discount, expenses), typed as an
 * amount or as a percentage, with an optional description. The caller reads isOK(), getValor(),
 * isPercentual() and getDescricao() once it closes.
 */
public class AlterarValor extends JDialog implements ActionListener {

	private JButton buttonOK = new JButton("OK"),
			buttonCancelar = new JButton("Cancelar");

	private JLabel labelMensagem = new JLabel("Valor"),
			labelDescricao = new JLabel("Descrição");

	// até 4 casas: o percentual de desconto é guardado com 4 casas
	private TTextField txtValor = new TTextField(15, TTextField.DECIMAL, 4);
	private TTextField txtDescricao = new TTextField(100);
	private JCheckBox checkPercentual = new JCheckBox("Percentual (%)");

	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT)),
			panelCentro = new JPanel(new GridBagLayout());

	private boolean exibeDescricao = false;
	private boolean ok = false;

	/**
	 * @param exibeDescricao mostra o campo de descrição (adicional e desconto têm descrição).
	 */
	public AlterarValor(Window owner, boolean exibeDescricao) {
		super(owner, "Alterar valor");
		this.exibeDescricao = exibeDescricao;

		// Layout errors are shown to the user instead of being thrown, so the constructor always
		// returns a dialog, though it may be incomplete.
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());

		this.setResizable(false);
		this.setModal(true);
		// The taller height leaves room for the extra description row.
		this.setSize(new Dimension(320, exibeDescricao ? 170 : 130));
		// This is called after setSize so that centering uses the final dimensions.
		this.setLocationRelativeTo(this.getParent());

		this.add(panelBotoes, BorderLayout.SOUTH);
		this.add(panelCentro, BorderLayout.CENTER);

		panelCentro.setBorder(ScreenUtil.criarBordaVazia());

		// panels
		panelBotoes.add(buttonOK);
		panelBotoes.add(buttonCancelar);

		// mnemonicos
		buttonOK.setMnemonic('O');
		buttonCancelar.setMnemonic('C');

		buttonOK.addActionListener(this);
		buttonCancelar.addActionListener(this);

		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.NONE;
		cons.insets = new Insets(1, 1, 1, 5);
		panelCentro.add(labelMensagem, cons);

		cons.gridx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1;
		txtValor.setPreferredSize(new Dimension(20, 20));
		txtValor.setMinimumSize(new Dimension(20, 20));
		panelCentro.add(txtValor, cons);

		// The checkbox sits on row 1, column 1, under the value field, and keeps that field's
		// horizontal fill and weight.
		cons.gridy++;
		panelCentro.add(checkPercentual, cons);

		// The label column goes back to no fill and zero weight, so only the text field stretches,
		// as on row 0.
		if (exibeDescricao) {
			cons.gridy++;
			cons.gridx = 0;
			cons.fill = GridBagConstraints.NONE;
			cons.weightx = 0;
			panelCentro.add(labelDescricao, cons);

			cons.gridx = 1;
			cons.fill = GridBagConstraints.HORIZONTAL;
			cons.weightx = 1;
			txtDescricao.setPreferredSize(new Dimension(20, 20));
			txtDescricao.setMinimumSize(new Dimension(20, 20));
			panelCentro.add(txtDescricao, cons);
		}

		Funcoes.montaEnter(panelBotoes);
		Funcoes.montaEnter(panelCentro);
		ScreenUtil.requisitarFoco(txtValor);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Both buttons close the dialog, and only OK leaves ok true.
		ok = e.getSource() == buttonOK;
		dispose();
	}

	public boolean isOK() {
		return this.ok;
	}

	/** Texto do rótulo do valor, por exemplo "Desconto". */
	public void setMensagem(String mensagem) {
		this.labelMensagem.setText(mensagem);
		// mensagem must not be null, because toLowerCase is called on it. For example, "Desconto"
		// gives the title "Alterar desconto".
		this.setTitle("Alterar " + mensagem.toLowerCase());
	}

	/** Valor em moeda (não percentual). */
	public void setValor(double valor, String descricao) {
		setValor(valor, false, descricao);
	}

	public void setValor(double valor, boolean percentual, String descricao) {
		// o campo DECIMAL usa ponto como separador e aceita até 4 casas
		BigDecimal aux = BigDecimal.valueOf(valor);
		// Short values are padded to 2 decimals and longer ones are rounded to 4. For example,
		// 10.5 (scale 1) becomes "10.50", 3.14159 becomes "3.1416" with HALF_UP, and 7.125 stays
		// "7.125". Padding a scale only adds zeros, so setScale(2) needs no rounding mode.
		aux = aux.scale() < 2 ? aux.setScale(2) : aux.setScale(Math.min(aux.scale(), 4), RoundingMode.HALF_UP);
		this.txtValor.setText(aux.toPlainString());
		this.checkPercentual.setSelected(percentual);
		this.txtDescricao.setText(descricao == null ? "" : descricao);
	}

	/** Valor digitado; vazio vale 0. */
	public double getValor() {
		return Double.parseDouble(Funcoes.limpaDecimal(this.txtValor.getText()));
	}

	public boolean isPercentual() {
		return this.checkPercentual.isSelected();
	}

	public String getDescricao() {
		// The field exists even when its row is hidden, so this returns whatever text setValor
		// placed there, trimmed.
		return this.txtDescricao.getText().trim();
	}
}
