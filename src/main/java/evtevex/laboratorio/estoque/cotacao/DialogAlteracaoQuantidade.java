package evtevex.laboratorio.estoque.cotacao;

import evtevex.util.Funcoes;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Esta classe solicita um novo valor ao usuário, para a alteração da quantidade
 * de materiais cotados. A variável spinner e label quantidades são
 * privadas,pois não necessitam de get() e set().
 */
class DialogAlteracaoQuantidade extends JDialog {

	private JLabel		labelQuantidade		= new JLabel("Nova Quantidade:");
	private JSpinner	spinnerQuantidade	= new JSpinner();
	private JButton		buttonOk			= new JButton("OK");
	private Double		novoValor			= -1D;

	/**
	 * O construtor da classe faz uma chamada ao metodo montaTela() que exige o
	 * valor original, seja ele qual for
	 * 
	 * @param valorOriginal
	 */
	public DialogAlteracaoQuantidade(Double valorOriginal) {
		this.montaTela(valorOriginal);
	}

	/**
	 * Metodo para montar a tela, recebe um valor para ser inicilizado no
	 * spinner, e coloca o foco para o usuário digitar sua ocorrencia.
	 * 
	 * @param valorOriginal
	 */
	public void montaTela(Double valorOriginal) {
		setTitle("Alterar quantidade");
		JPanel panelPrinc = new JPanel(new GridBagLayout());

		spinnerQuantidade.setModel(new SpinnerNumberModel(valorOriginal, 0D, null, 0.1D));
		spinnerQuantidade.setPreferredSize(new Dimension(70, 20));
		spinnerQuantidade.setMinimumSize(new Dimension(70, 20));

		buttonOk.setMnemonic('o');
		buttonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				novoValor = (Double) spinnerQuantidade.getValue();
				setVisible(false);
			}
		});

		JPanel panelBotao = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;
		panelPrinc.add(labelQuantidade, c);
		c.gridx++;
		panelPrinc.add(spinnerQuantidade, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelPrinc.add(new JLabel(), c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelPrinc.add(panelBotao, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(3, 2, 1, 1);
		c.weightx = 1;
		c.weighty = 0;
		panelBotao.add(new JLabel(), c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panelBotao.add(buttonOk, c);

		this.setContentPane(panelPrinc);
		this.pack();
		this.setPreferredSize(new Dimension(210, 35));
		this.setMinimumSize(new Dimension(210, 35));
		this.setResizable(false);

		Funcoes.montaEnter(panelPrinc);
		this.setLocationRelativeTo(this.getParent());
		this.setModal(true);
		this.setVisible(true);

		spinnerQuantidade.grabFocus();
	}

	/**
	 * Retorna o valor que o usuário digitou, caso nessessário retorna null
	 * 
	 * @return Double valor, ou null
	 */
	public Double getNovoValor() {
		return novoValor.doubleValue() == -1 ? null : novoValor;
	}
}
