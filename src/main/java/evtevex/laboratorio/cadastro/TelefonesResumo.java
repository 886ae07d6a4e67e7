/*
 * Dialog that edits a list of mobile phone numbers kept as one semicolon-separated string.
 * setTelefones splits that string into one table row per number. The user adds numbers through the
 * masked field and its OK button, or removes the selected row with the Delete key. getTelefones
 * joins the rows back with semicolons. The table model is the only state these methods share, so
 * whatever setTelefones loads and the user changes is what getTelefones returns.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ComponenteUtils;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class TelefonesResumo extends AbstractDialogoOKCancelar {

	private TTextFieldTelefone textFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	private JButton buttonOKFone = ComponenteFactory.novoJButton("OK", 'O', this);
	/**
	 * Single-column model in which every row holds one phone number, stored as the masked text
	 * typed in the field.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Celular"});
	private JTable tabela = new JTable(modelo);
	
	/**
	 * Picks the constructor that matches the owner's runtime type. Any other Window, and null,
	 * yields null, so callers must check the result.
	 */
	public static TelefonesResumo novaInstancia(Window owner){
		if(owner instanceof Frame){
			return new TelefonesResumo((Frame) owner);
		} else if(owner instanceof Dialog){
			return new TelefonesResumo((Dialog) owner);
		} else {
			return null;
		}
		
	}

	public TelefonesResumo(Frame owner) {
		super(owner, "Telefones");
		montaTela();
	}

	public TelefonesResumo(Dialog owner) {
		super(owner, "Telefones");
		montaTela();
	}
	
	private void montaTela(){
        setSize(new Dimension(250, 300));
        setLocationRelativeTo(getParent());
		JPanel p = getPanelCentral();
		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		
		JLabel labelCelular = new JLabel("Celular:");
		// Alt+E moves focus to the phone field through setLabelFor.
		labelCelular.setDisplayedMnemonic(KeyEvent.VK_E);
		labelCelular.setLabelFor(textFone);
		p.add(labelCelular, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		textFone.setPreferredSize(new Dimension(70,20));
		textFone.setMinimumSize(new Dimension(70,20));
		p.add(textFone, c);

		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		buttonOKFone.setPreferredSize(new Dimension(40,20));
		buttonOKFone.setMinimumSize(new Dimension(40,20));
		buttonOKFone.setMaximumSize(new Dimension(40,20));
		p.add(buttonOKFone, c);
		
		// Second grid row: the table spans all three columns and takes all extra space in both
		// directions.
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 3;
		p.add(new JScrollPane(tabela), c);
		
		tabela.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected row only after the user answers yes. With no
				// selection, getSelectedRow gives -1 and nothing happens.
				if(e.getKeyCode() == KeyEvent.VK_DELETE){
					if(tabela.getSelectedRow() > -1){
							if (Funcoes.mensagem(
									TelefonesResumo.this,
									"Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
								modelo.removeLine(tabela.getSelectedRow());
							}
					}
				}
			}
		});
		// Applies the configured phone mask to the field before it first receives focus.
		TTextFieldTelefone[] telefones = {textFone};
		ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), telefones);
		ScreenUtil.requisitarFoco(textFone);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonOKFone){
			//Adiciona o telefone informado
			if(!Funcoes.textoVazio(StringUtil.limpaString(textFone.getText(), new String[]{"(", ")", "-"}))){
				// Duplicates are skipped: a row is added only when localizar returns a negative
				// result for the same text in column 0.
				if(modelo.localizar(0, textFone.getText()) < 0){
					modelo.addLine(new String[]{textFone.getText()});
				}
			}
			// Runs whether or not a row was added, so the field is always emptied and refocused
			// for the next entry.
			textFone.clear();
			ScreenUtil.requisitarFoco(textFone);
		} else {
			// Any other source falls through to the base dialog's handling.
			super.actionPerformed(e);
		}
	}

	@Override
	public boolean acaoOk() {
		// OK needs no validation here; the caller reads the rows through getTelefones.
		return true;
	}
	
	public void setTelefones(String valores){
		// Existing rows are dropped first, and a null or empty string leaves the table empty.
		// Example: "1111;2222" gives two rows; String.split drops trailing empty parts, so "1111;"
		// gives one row.
		modelo.clear();
		if(!Funcoes.textoVazio(valores)){
			String[] v = valores.split(";");
			for(String s : v){
				modelo.addLine(new String[]{s});
			}
		}
	}

	public String getTelefones(){
		StringBuilder buf = new StringBuilder();
		for(int i = 0; i < modelo.getRowCount(); i++){
			// The separator goes before every value except the first. Rows "1111" and "2222" give
			// "1111;2222", and an empty table gives an empty string.
			if(buf.length() > 0){
				buf.append(";");
			}
			buf.append(modelo.getValueAt(i, 0));
		}
		return buf.toString();
	}
}
