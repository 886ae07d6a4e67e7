/*
 * Edits a list of card brands, each with a card type and a payment term in days, inside a modal
 * dialog. The constructor builds the form and table, loads the given BandeirasCartoes array into
 * modeloBandeiras and orders it by brand. From then on the table model is the working copy. Ok
 * adds or updates rows, Delete and Space on the table remove or recall a row, and Salvar rebuilds
 * the array from the table. Callers read getSalvar and then getBandeiras once the dialog is
 * hidden; Cancelar leaves the passed array in place.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Tipos;
import evtevex.laboratorio.util.BandeirasCartoes;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class ConfiguraBandeirasCartoes extends JDialog implements ActionListener {

	/**
	 * Column indexes into modeloBandeiras, matching the header order and the order of every row
	 * passed to addLine.
	 */
	private final int COLUNA_BANDEIRA	= 0;
	private final int COLUNA_TIPO		= 1;
	private final int COLUNA_PRAZO		= 2;
	
	JLabel labelBandeira = new JLabel("Bandeira:");
	JLabel labelTipo = new JLabel("Tipo:");
	JLabel labelPrazo = new JLabel("Prazo (dias):");
	
	TTextField textBandeira = new TTextField(16, TTextField.TEXTO);
	TTextField textPrazo = new TTextField(3, TTextField.INTEIRO);
	
	/**
	 * The type column stores these labels from Tipos, and Salvar passes each one through
	 * Tipos.tipoCartao before building a BandeirasCartoes.
	 */
	JComboBox comboTipo = new JComboBox<Object>(new Object[] {Tipos.getTipoCartao("C"), Tipos.getTipoCartao("D")});
	
	JButton buttonOK = ComponenteFactory.novoJButton("Ok", 'O', this);
	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
	
	ModeloGridTable modeloBandeiras = new ModeloGridTable(new String[] {"Bandeiras", "Tipo", "Prazo"});
	
	JTable tableBandeiras = new JTable(modeloBandeiras);
	
	JScrollPane scrollBandeiras = new JScrollPane(tableBandeiras);
	JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	
	/**
	 * Holds the caller's array until Salvar replaces it with one built from the table; a null
	 * array loads nothing.
	 */
	BandeirasCartoes [] bandeiras = null;
	
	/**
	 * Starts true, so the dialog reports nothing to save unless Salvar was pressed, including when
	 * the window is closed from its title bar.
	 */
	boolean janelaCancelada = true;
	
	public ConfiguraBandeirasCartoes(BandeirasCartoes [] bandeiras, JFrame owner){
		super();
		
		this.bandeiras = bandeiras;
		
		setSize(350, 350);
		setModal(true);
		setResizable(false);
		setLocationRelativeTo(owner);
		setTitle("Bandeiras de cartões");
		
		labelBandeira.setDisplayedMnemonic('B');
		labelBandeira.setLabelFor(textBandeira);
		
		// Acts only with a selected row. Delete drops it from the model. Space copies its brand,
		// type and term into the form, so pressing Ok with the same brand and type overwrites that
		// row instead of adding one.
		tableBandeiras.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				int row = tableBandeiras.getSelectedRow();
				if(row >= 0){
					if(e.getKeyCode() == KeyEvent.VK_DELETE){
						modeloBandeiras.removeLine(row);
					}else if(e.getKeyCode() == KeyEvent.VK_SPACE){
						textBandeira.setText((String) modeloBandeiras.getValueAt(row, COLUNA_BANDEIRA));
						comboTipo.setSelectedItem(modeloBandeiras.getValueAt(row, COLUNA_TIPO));
						textPrazo.setText(modeloBandeiras.getValueAt(row, COLUNA_PRAZO).toString());
						ScreenUtil.requisitarFoco(textBandeira);
					}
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
		// Row 0 holds the brand field across four columns, row 1 the type, term and Ok, row 2 the
		// table, whose weighty of 1 gives it all extra height, and row 3 Salvar and Cancelar.
		panel.add(labelBandeira, c);
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(textBandeira, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		labelTipo.setDisplayedMnemonic('T');
		panel.add(labelTipo, c);
		c.gridx++;
		comboTipo.setPreferredSize(new Dimension(80, 20));
		comboTipo.setMinimumSize(new Dimension(80, 20));
		panel.add(comboTipo, c);
		c.gridx++;
		c.insets = new Insets(1, 20, 1, 1);
		labelPrazo.setDisplayedMnemonic('P');
		panel.add(labelPrazo, c);
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 1);
		textPrazo.setPreferredSize(new Dimension(20, 20));
		textPrazo.setMinimumSize(new Dimension(20, 20));
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(textPrazo, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panel.add(buttonOK, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 5;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panel.add(scrollBandeiras, c);
		modeloBandeiras.setColumnSize(new int[] {0, 70, 80}, tableBandeiras);
		tableBandeiras.getTableHeader().addMouseListener(modeloBandeiras);
		c.gridy++;
		c.gridwidth = 5;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(panelBotoes, c);
		
		// Rows are loaded first so that ordenarColuna orders the loaded rows.
		carregaBandeiras();
		
		modeloBandeiras.ordenarColuna(COLUNA_BANDEIRA);
		
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonOK){
			if(Funcoes.textoVazio(textBandeira)){
				Funcoes.mensagem(this, "A bandeira não foi informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textBandeira);
				return;
			}
			if(Funcoes.textoVazio(textPrazo)){
				Funcoes.mensagem(this, "O prazo de pagamento não foi informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textPrazo);
				return;
			}
			String bandeiraNovo = textBandeira.getText();
			String tipoNovo = comboTipo.getSelectedItem().toString();
			Integer prazoNovo = Integer.parseInt(Funcoes.textoVazio(textPrazo.getText()) ? "0" : textPrazo.getText());
			if(Funcoes.textoVazio(bandeiraNovo)){
				return;
			}
			// A row matches when its brand equals the new one ignoring case and its type is blank
			// or equal ignoring case. Every match takes the new type and term but keeps its own
			// brand spelling. Example: row (Visa, C label, 30) with input (visa, C label, 15)
			// becomes (Visa, C label, 15); the same input with the D label adds a new row instead.
			boolean adicionado = false;
			for(int i=0; i<modeloBandeiras.getRowCount(); i++){
				String auxBandeira = (String) modeloBandeiras.getValueAt(i, COLUNA_BANDEIRA);
				String auxTipo = (String) modeloBandeiras.getValueAt(i, COLUNA_TIPO);
				if(auxBandeira.equalsIgnoreCase(bandeiraNovo) && 
					(Funcoes.textoVazio(auxTipo) || auxTipo.equalsIgnoreCase(tipoNovo))){
					modeloBandeiras.setValueAt(tipoNovo, i, COLUNA_TIPO);
					modeloBandeiras.setValueAt(prazoNovo, i, COLUNA_PRAZO);
					adicionado = true;
				}
			}
			if(!adicionado){
				modeloBandeiras.addLine(new Object[] {bandeiraNovo, tipoNovo, prazoNovo});
			}
			// Only the brand is cleared, so type and term stay filled for the next entry.
			textBandeira.clear();
			textBandeira.grabFocus();
		}else if(e.getSource() == buttonCancelar){
			janelaCancelada = true;
			setVisible(false);
		}else if(e.getSource() == buttonSalvar){
			// The array follows the model's row order and has one element per row; an empty table
			// gives an empty array.
			this.bandeiras = new BandeirasCartoes[modeloBandeiras.getRowCount()];
			for(int i=0; i<modeloBandeiras.getRowCount(); i++){
				bandeiras[i] = new BandeirasCartoes(
						(String) modeloBandeiras.getValueAt(i, COLUNA_BANDEIRA), 
						Tipos.tipoCartao((String) modeloBandeiras.getValueAt(i, COLUNA_TIPO)), 
						(Integer) modeloBandeiras.getValueAt(i, COLUNA_PRAZO));
			}
			janelaCancelada = false;
			setVisible(false);
		}
	}
	
	private void carregaBandeiras(){
		if(this.bandeiras != null){
			for(int i=0; i<bandeiras.length; i++){
				BandeirasCartoes aux = bandeiras[i];
				if(aux != null){
					modeloBandeiras.addLine(new Object[] {aux.getBandeira(), Tipos.getTipoCartao(aux.getOperacao()), aux.getPrazo()});
				}
			}
		}
	}
	
	public boolean getSalvar(){
		return !janelaCancelada;
	}
	
	public BandeirasCartoes [] getBandeiras(){
		return this.bandeiras;
	}
	
}
