/*
 * Small OK/Cancel dialog that asks where to copy a material from: the selected table row, or an
 * exam picked through a search. Two grouped radio buttons decide getOpcaoSelecionada, and choosing
 * the second enables the search button. The search result fills the code, material and description
 * labels and keeps the material code apart. The caller reads getOpcaoSelecionada, getCodigoExame
 * and getCodigoMaterial once the dialog closes.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

class CopiarMaterial extends AbstractDialogoOKCancelar  implements ActionListener {

	JRadioButton radioCopiaTabela = ComponenteFactory.novoJRadioButton("Copiar da linha selecionada",'e',this,null,null);

	JRadioButton radioOutro = ComponenteFactory.novoJRadioButton("Copiar do exame selecionado",'o',this,null,null);

	JLabel labelCodigo = ComponenteFactory.novoJLabel("",new Dimension(69,20),new TitledBorder(""));

	JLabel labelMaterial = ComponenteFactory.novoJLabel("",new Dimension(69,20),new TitledBorder(""));

	JLabel labelDescricao = ComponenteFactory.novoJLabel("",new Dimension(69,20),new TitledBorder(""));

	JButton buttonBuscaExame = ComponenteFactory.novoJButton(this,null,new Dimension(20,20),true,false);

	ButtonGroup grupo = new ButtonGroup();

	/**
	 * Material code from the last successful search; it is kept here because labelMaterial shows
	 * the material description, not its code.
	 */
	private String codigoMaterialSelecionado = "";

	public static final int TABELA = 1;
	public static final int SELECAO = 2;

	/**
	 * Picks the constructor by owner type; an owner that is neither a Dialog nor a Frame yields
	 * null.
	 */
	public static CopiarMaterial getNovaInstancia(Object owner){
		if(owner instanceof Dialog){
			return new CopiarMaterial((Dialog)owner,"Copiar material");
		}
		else if(owner instanceof Frame){
			return new CopiarMaterial((Frame)owner,"Copiar material");
		}
		return null;
	}

	public CopiarMaterial(Dialog pai, String titulo) {
		super(pai, titulo);
		montarTela();
	}
	public CopiarMaterial(Frame pai, String titulo) {
		super(pai, titulo);
		montarTela();
	}

	/**
	 * Rows 0 and 1 hold the radios across four columns; row 2 holds the code label, search button
	 * and material label at their preferred sizes, with the description taking the remaining
	 * width.
	 */
	private void montarTela(){
		JPanel panel = this.getPanelCentral();
		panel.setLayout(new GridBagLayout());
		setSize(new Dimension(400,160));
		setResizable(false);

		radioCopiaTabela.setSelected(true);

		grupo.add(radioCopiaTabela);
		grupo.add(radioOutro);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panel.add(radioCopiaTabela, c);
		c.gridy = 1;

		panel.add(radioOutro, c);
		c.gridy = 2;
		c.gridwidth = 1;
		c.anchor= GridBagConstraints.WEST;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;

		labelCodigo.setMinimumSize(labelCodigo.getPreferredSize());
		panel.add(labelCodigo,c);
		c.gridx = 1;

		buttonBuscaExame.setMinimumSize(buttonBuscaExame.getPreferredSize());
		buttonBuscaExame.setMaximumSize(buttonBuscaExame.getPreferredSize());
		panel.add(buttonBuscaExame,c);
		c.gridx = 2;
		labelMaterial.setMinimumSize(labelMaterial.getPreferredSize());
		panel.add(labelMaterial,c);

		c.gridx = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		labelDescricao.setMinimumSize(labelDescricao.getPreferredSize());
		panel.add(labelDescricao,c);

	}

	/**
	 * An event from either radio enables the search button only if radioOutro fired. Switching
	 * back to radioCopiaTabela leaves the earlier search result in the labels. Sources not handled
	 * here go to the superclass.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == radioOutro || e.getSource() == radioCopiaTabela){
			buttonBuscaExame.setEnabled(e.getSource() == radioOutro);
		}
		else if(e.getSource() == this.buttonBuscaExame){
			buscaExame();
		}
		else {
			super.actionPerformed(e);
		}

	}

	/**
	 * A cancelled search returns null and leaves the labels and the material code as they were.
	 */
	private void buscaExame() {
		Hashtable resultado = Pesquisas
				.exameAMBSetor(this, false,false);
		if (resultado != null) {
			labelCodigo.setText(resultado.get("exa_codigo").toString());
			labelMaterial.setText(resultado.get("mco_descricao").toString());
			labelDescricao.setText(resultado.get("exa_descricao").toString());
			codigoMaterialSelecionado = resultado.get("mco_codigo").toString();
		}
	}
	/**
	 * @return TABELA when copying from the selected row, otherwise SELECAO.
	 */
	public int getOpcaoSelecionada() {
		// Reads the selection from the button model; because the two radios share a group,
		// anything other than the first radio counts as SELECAO.
		return radioCopiaTabela.getModel().isSelected()?TABELA:SELECAO;
	}

	/**
	 * Returns the code text put in the label by the last successful search.
	 */
	public String getCodigoExame(){
		return labelCodigo.getText();
	}
	public String getCodigoMaterial(){
		return codigoMaterialSelecionado;
	}
}
