package evtevex.laboratorio.cadastro.labexterno;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Classe de dialogo geral para comportar o preenchimento de valor e prazo
 */
public class ConfiguracaoPrecoPrazo extends AbstractDialogoOKCancelar {

	public static final String TAG_PRECO = "preco";
	public static final String TAG_PRAZO = "prazo";

	private TTextField txtPreco = new TTextField(15, TTextField.DECIMAL, 4);
	private TTextField txtPrazo = ComponenteFactory.novoTTextField(3, 1);
	private JLabel lblPreco = ComponenteFactory.novoJLabel("Preço:", 'e', txtPreco);
	private JLabel lblPrazo = ComponenteFactory.novoJLabel("Prazo:", 'a', txtPrazo);

	/**
	 * Construtor com pai dialogo
	 * @param pai
	 */
	public ConfiguracaoPrecoPrazo(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Construtor com pai frame
	 * @param pai
	 */
	public ConfiguracaoPrecoPrazo(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	/**
	 * Chama o construtor passando o pai por referencia.
	 * @param owner
	 * @return ConfiguracaoPrecoPrazo, ou null se o pai nao for JDialog nem JFrame
	 */
	public static ConfiguracaoPrecoPrazo novaInstancia(Object owner, String titulo) {
		if (owner instanceof JDialog)
			return new ConfiguracaoPrecoPrazo((JDialog) owner, titulo);
		else if (owner instanceof JFrame)
			return new ConfiguracaoPrecoPrazo((JFrame) owner, titulo);
		return null;
	}

	/**
	 * Text is returned as typed, with no conversion; read it after the modal dialog closes.
	 */
	public String getPreco() {
		return txtPreco.getText();
	}

	public String getPrazo() {
		return txtPrazo.getText();
	}

	/**
	 * monta a tela
	 */
	private void montaTela() {
		//Ajeitando a tela
		setSize(280, 100);
		setLocationRelativeTo(this.getParent());
		setModal(true);
		setResizable(false);
		//Customizacoes da tela.
		Insets insets = new Insets(1, 1, 1, 1);
		// The 20-pixel left inset separates the prazo pair from the preco field on the same row.
		Insets insets2 = new Insets(1, 20, 0, 1);
		//Tamanhos
		Dimension d = new Dimension(80, 20);
		txtPreco.setPreferredSize(d);
		txtPreco.setMinimumSize(d);
		txtPrazo.setPreferredSize(d);
		txtPrazo.setMinimumSize(d);
		//label tem que ser do tamanho mais incomum e padrao que se tem de algum desses.
		d = new Dimension(40, 20);
		// Labels are fixed at 40x20, minimum included, so GridBagLayout cannot shrink them.
		lblPreco.setPreferredSize(d);
		lblPreco.setMinimumSize(d);
		lblPrazo.setPreferredSize(d);
		lblPrazo.setMinimumSize(d);
		//GridbagLayout para toda a tela.
		super.getPanelCentral().setLayout(new GridBagLayout());
		// Row 0 holds label, field, label, field in columns 0 to 3 with no horizontal weight,
		// anchored NORTH.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTH;
		c.weighty = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = insets;
		c.gridx = 0;
		c.gridy = 0;
		super.getPanelCentral().add(lblPreco, c);
		c.gridx++;
		super.getPanelCentral().add(txtPreco, c);
		//Campo Prazo de Entrega.
		c.anchor = GridBagConstraints.NORTH;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = insets2;
		c.gridx++;
		super.getPanelCentral().add(lblPrazo, c);
		c.insets = insets;
		c.gridx++;
		super.getPanelCentral().add(txtPrazo, c);
		c.gridx = 0;
		c.gridy++;
		//Essa configuracao do gridbag eh absolutamente indesejavel eu sei disso.
		c.weighty = 1;
		// The empty panel on row 1 spans five columns and takes the spare width, keeping the
		// fields at the left; it shares the spare height with row 0, whose NORTH anchor keeps the
		// fields at the top.
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 5;
		c.insets = insets;
		super.getPanelCentral().add(new JPanel(), c);
		//pede foco
		ScreenUtil.requisitarFoco(txtPreco);
		//centraliza
		ScreenUtil.centralizar(this);
	}

	/**
	 * Preenche os campos de preco e prazo a partir do XML.
	 */
	private void preencheCampos(String xml) throws Exception {
		if (!Funcoes.textoVazio(StringUtil.getValor(xml, TAG_PRECO))) {
			txtPreco.setText(StringUtil.getValor(xml, TAG_PRECO));
		}
		if (!Funcoes.textoVazio(StringUtil.getValor(xml, TAG_PRAZO))) {
			txtPrazo.setText(StringUtil.getValor(xml, TAG_PRAZO));
		}
	}

	/**
	 * Insere o codigo no primeiro componente da lista e limpa o texto do segundo.
	 * @param codigo
	 * @param txtCampos
	 */
	private void preencheCampos(String codigo, JComponent[] txtCampos) {
		((TTextField) txtCampos[0]).setText(codigo);
		((JLabel) txtCampos[1]).setText("");
	}

	/**
	 * Oque acontece se o usuario aperta o ok da janela.
	 */
	@Override
	protected boolean acaoOk() {
		// validaCampos always returns true, so OK always closes the dialog.
		if (validaCampos()) {
			return true;
		}
		return false;
	}

	private boolean validaCampos() {
		return true;
	}
}
