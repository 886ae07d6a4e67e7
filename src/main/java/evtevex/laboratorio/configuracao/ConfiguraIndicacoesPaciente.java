/*
 * Edits a list of patient indications in a modal dialog, each a String array of code, description
 * and an excluded flag. The constructor loads the given list: entries flagged "true" go straight
 * to indicacoesExcluidas, and the rest are cloned into indicacoes and shown in modeloIndicacao.
 * indicacoes and the table stay parallel by row index, which the add, edit and delete paths rely
 * on. editando holds the row being edited or -1. Salvar replaces indicacoes with the table rows
 * followed by the excluded entries that have a code.
 */
package evtevex.laboratorio.configuracao;

import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

class ConfiguraIndicacoesPaciente extends JDialog implements ActionListener {

	/**
	 * Positions within each indication array and model row; COLUNA_EXCLUIDO holds the text true
	 * for deleted entries.
	 */
	private final int COLUNA_CODIGO		= 0;
	private final int COLUNA_DESCRICAO	= 1;
	private final int COLUNA_EXCLUIDO	= 2;
	
	JLabel labelIndicacao = new JLabel("Indicação:");
	
	TTextField textIndicacao = new TTextField(80, TTextField.TEXTO);
	
	JButton buttonOK = ComponenteFactory.novoJButton("Ok", 'O', this);
	
	ModeloGridTable modeloIndicacao = new ModeloGridTable(new String[] {"Código", "Indicação"});
	
	JTable tableIndicacao = new JTable(modeloIndicacao);
	
	JScrollPane scrollIndicacao = new JScrollPane(tableIndicacao);
	JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
	
	/**
	 * Working list kept in step with the table rows; entries added in this dialog start with an
	 * empty code.
	 */
	ArrayList<String[]> indicacoes = new ArrayList<String[]>();
	/**
	 * Deleted entries, both those loaded already flagged and those removed with Delete.
	 */
	ArrayList<String[]> indicacoesExcluidas = new ArrayList<String[]>();
	
	/**
	 * -1 makes Ok add a new row; any other value is the row index that Ok overwrites.
	 */
	int editando = -1;
	
	boolean janelaCancelada = true;
	
	public ConfiguraIndicacoesPaciente(ArrayList<String[]> indicacoes){
		super();
		
		setSize(350, 400);
		setModal(true);
		setResizable(false);
		setLocationRelativeTo(getParent());
		
		modeloIndicacao.setColumnSize(new int[] {50, 0}, tableIndicacao);
		
		setTitle("Indicações de pacientes");
		
		labelIndicacao.setDisplayedMnemonic('I');
		labelIndicacao.setLabelFor(textIndicacao);
		
		tableIndicacao.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				int row = tableIndicacao.getSelectedRow();
				// Proceeds only when the confirmation returns YES_OPTION. The flag is set before
				// cloning so the kept copy carries it. The list entry is removed last because the
				// lines before read it by row. editando is reset because later rows shift up.
				if(row >= 0 && e.getKeyCode() == KeyEvent.VK_DELETE && Funcoes.mensagem(null, "Confirma exclusão da indicação" ,Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION){
					modeloIndicacao.removeLine(row);
					getIndicacoes().get(row)[2] = Boolean.toString(Boolean.TRUE);
					indicacoesExcluidas.add(getIndicacoes().get(row).clone());
					getIndicacoes().remove(row);
					textIndicacao.clear();
					editando = -1;
				}else if(row >= 0 && e.getKeyCode() == KeyEvent.VK_SPACE){
					textIndicacao.setText(modeloIndicacao.getValueAt(row, COLUNA_DESCRICAO).toString());
					editando = row;
				}
			}
		});
		
		tableIndicacao.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount()==2){
					editando =  tableIndicacao.getSelectedRow();
					textIndicacao.setText(modeloIndicacao.getValueAt(editando, COLUNA_DESCRICAO).toString());
				}
			}
		});
		
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);
		
		Container panel = getContentPane();
		Funcoes.montaEnter((JComponent) panel);
		panel.setLayout(new GridBagLayout());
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
		panel.add(labelIndicacao, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(textIndicacao, c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panel.add(buttonOK, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panel.add(scrollIndicacao, c);
		c.gridy++;
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(panelBotoes, c);
		
		carregaIndicacoes(indicacoes);
		
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonOK){
			if(Funcoes.textoVazio(textIndicacao.getText())){
				Funcoes.mensagem(this, "Indicação deve ser preenchida", Funcoes.MENSAGEM_AVISO);
				return;
			}
			// The duplicate check searches the description column and only applies when adding, so
			// an edit may keep a row's current text.
			int row = this.modeloIndicacao.localizar(COLUNA_DESCRICAO, textIndicacao.getText());
			if(row > -1 && editando == -1){
				Funcoes.mensagem(this, "Indicação já cadastrada.", Funcoes.MENSAGEM_AVISO);
				textIndicacao.selectAll();
				textIndicacao.grabFocus();
				return;
			}
			// A new entry gets an empty code and flag in both the table and the list. An edit
			// changes only the description at editando in both, so the row keeps its code.
			if(editando == -1){
				this.modeloIndicacao.addLine(new Object[] {"", textIndicacao.getText(), ""});
				getIndicacoes().add(new String[] {"", textIndicacao.getText(), ""});
			}else{
				this.modeloIndicacao.setValueAt(textIndicacao.getText(), editando, COLUNA_DESCRICAO);
				getIndicacoes().get(editando)[COLUNA_DESCRICAO] = textIndicacao.getText();
			}
			textIndicacao.clear();
			textIndicacao.grabFocus();
			editando = -1;
		}else if(e.getSource() == buttonCancelar){
			janelaCancelada = true;
			setVisible(false);
		}else if(e.getSource() == buttonSalvar){
			// Example: loading codes 1 and 2, deleting 2 and adding X saves 1 and X from the
			// table, followed by 2 flagged true.
			indicacoes = new ArrayList<String[]>();
			for (int i = 0; i < modeloIndicacao.getRowCount(); i++) {
				indicacoes.add(new String[] {
						modeloIndicacao.getValueAt(i, COLUNA_CODIGO).toString(),
						modeloIndicacao.getValueAt(i, COLUNA_DESCRICAO).toString(),
						modeloIndicacao.getValueAt(i, COLUNA_EXCLUIDO).toString()
				});
			}
			// excluded entries that already have a code are kept so the deletion can be persisted
			for (int i = 0; i < indicacoesExcluidas.size(); i++) {
				if (!Funcoes.textoVazio(indicacoesExcluidas.get(i)[0])) {
					indicacoes.add(indicacoesExcluidas.get(i).clone());
				}
			}
			janelaCancelada = false;
			setVisible(false);
		}
	}
	
	/**
	 * Each entry is cloned, so later edits to these arrays do not reach the caller's arrays; a
	 * null list loads nothing.
	 */
	private void carregaIndicacoes(ArrayList<String[]> indicacoes){
		if(indicacoes != null){
			for(int i=0; i<indicacoes.size(); i++){
				if(indicacoes.get(i)[2].equals(Boolean.toString(Boolean.TRUE))){
					indicacoesExcluidas.add(indicacoes.get(i).clone());
				}else{
					getIndicacoes().add(indicacoes.get(i).clone());
					modeloIndicacao.addLine(new Object[] {indicacoes.get(i)[0], indicacoes.get(i)[1], indicacoes.get(i)[2]});
				}
			}
		}
	}
	
	public boolean getSalvar(){
		return !janelaCancelada;
	}
	
	/**
	 * Before Salvar this is the working list; after Salvar it is the rebuilt list.
	 */
	public ArrayList<String[]> getIndicacoes(){
		return this.indicacoes;
	}
	
}
