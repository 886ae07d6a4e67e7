/*
 * Edits the porte/value list of a CBHPM price table. Rows carry porte, formatted value and, in a
 * third unheaded column, a situation code as a string: 2 for a porte added here, 3 for one edited
 * or re-added, otherwise the loaded value. setPortes loads the list; the two fields plus OK add or
 * update a row; Space or double-click copies a row back into the fields; Delete removes one unless
 * TabelaPrecoService finds it in use. getPortes returns the rows followed by every removed porte
 * marked 4.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.service.cadastro.TabelaPrecoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class DialogoPortes extends AbstractDialogoOKCancelar {

	private JLabel labelPorte = new JLabel("Porte");
	private JLabel labelValor = new JLabel("Valor");

	private TTextField textPorte = new TTextField(3);
	private TTextField textValor = new TTextField(8, TTextField.DECIMAL, 2);

	private JButton buttonAdicionar = ComponenteFactory.novoJButton("OK", 'K', this);

	private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Porte", "Valor" });
	private JTable tabela = new JTable(modelo);

	/**
	 * Keyed by porte so that re-adding a deleted porte finds and drops its entry here.
	 */
	private Map<String,PorteTabelaCBHPM> removidos = new HashMap<String, PorteTabelaCBHPM>();

	private String codigoTabela = "";

	public DialogoPortes(Dialog pai, String titulo, String codigoTabela) {
		super(pai, titulo);
		this.codigoTabela = codigoTabela;
		montaTela();
	}

	public DialogoPortes(Frame pai, String titulo, String codigoTabela) {
		super(pai, titulo);
		this.codigoTabela = codigoTabela;
		montaTela();
	}

	public static DialogoPortes novaInstancia(Object pai, String codigoTabela){
		if (pai instanceof Frame){
			return new DialogoPortes((Frame)pai, "Portes CBHPM", codigoTabela);
		}else {
			return new DialogoPortes((Dialog)pai, "Portes CBHPM", codigoTabela);
		}
	}

	private void montaTela(){

		setSize(new Dimension(200,400));

		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());

		modelo.setColumnSize(new int[] { 40, 0 }, tabela);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx =0;
		c.gridy= 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panel.add(labelPorte,c);
		c.gridx++;
		panel.add(labelValor,c);

		c.gridx = 0;
		c.gridy ++;
		textPorte.setPreferredSize(new Dimension(69,20));
		textPorte.setMinimumSize(new Dimension(69,20));
		panel.add(textPorte,c);
		// The constraints object is reused, so the button goes into column 2 before weightx and
		// HORIZONTAL fill are set, and only the value field stretches with the dialog.
		c.gridx = 2;
		buttonAdicionar.setPreferredSize(new Dimension(40,20));
		buttonAdicionar.setMinimumSize(new Dimension(40,20));
		panel.add(buttonAdicionar,c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		textValor.setPreferredSize(new Dimension(69,20));
		textValor.setMinimumSize(new Dimension(69,20));
		panel.add(textValor,c);
		c.gridx = 0;
		c.gridy ++;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		// The table spans all three columns and, with weighty 1.0 and BOTH fill, takes the
		// remaining height.
		c.gridwidth = 3;
		panel.add(new JScrollPane(tabela),c);
		
		tabela.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					editarLinha(tabela.getSelectedRow());
				} else if (e.getKeyCode() == KeyEvent.VK_DELETE && (tabela.getSelectedRow() > -1 && Funcoes.mensagem(DialogoPortes.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
					String porte = (String) modelo.getValueAt(tabela.getSelectedRow(),0);
					// The value is read before the row goes so the removed entry keeps it.
					double valor = Double.parseDouble(Funcoes.limpaDecimal((String) modelo.getValueAt(tabela.getSelectedRow(),1)));
					TabelaPrecoService service = new TabelaPrecoService();
					// A porte still used by a differentiated exam price in the default filial for
					// this table is kept, with a warning.
					if(service.verificarPorteUsadoPrecoDiferenciado(Variaveis.filialPadrao, codigoTabela, porte)){
						Funcoes.mensagem(DialogoPortes.this, 
								"O porte "+porte+" está configurado em algum exame com preço diferenciado.\n"+
								"Não é possível remover este porte.",
						JOptionPane.WARNING_MESSAGE);
						return;
					}else{ 
						// A porte added since the last save (2) is not stored, so only the row goes.
						if (!String.valueOf(2).equals(modelo.getValueAt(tabela.getSelectedRow(), 2))) {
							removidos.put(porte, new PorteTabelaCBHPM(porte, valor));
						}
						modelo.removeLine(tabela.getSelectedRow());
					}	
				}
			}
		});
		
		tabela.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editarLinha(tabela.getSelectedRow());
				}
			}
		});

		ScreenUtil.requisitarFoco(tabela);
	}

	public Map<String,PorteTabelaCBHPM> getRemovidos() {
		return removidos;
	}

	/**
	 * Disabling the porte field makes the next OK update this same porte through novoPorte's
	 * lookup instead of adding a row.
	 */
	private void  editarLinha(int linha){
		if(linha < modelo.getRowCount()){
			textPorte.setText(modelo.getValueAt(linha, 0).toString());
			textValor.setText(modelo.getValueAt(linha, 1).toString());
			textPorte.setEnabled(false);
			textValor.selectAll();
			ScreenUtil.requisitarFoco(textValor);
		}
	}

	public void actionPerformed(ActionEvent e){
		if (e.getSource() == buttonAdicionar) {
			novoPorte();
		} else {
			super.actionPerformed(e);
		}
	}

	private void novoPorte(){
		String porte = textPorte.getText();
		// A value that Funcoes.isNumeric rejects is taken as 0.0.
		double valor = Funcoes.isNumeric(textValor.getText())?Double.parseDouble(Funcoes.limpaDecimal(textValor.getText())):0.;
		int pos = -1;
		if (Funcoes.textoVazio(porte)) {
			Funcoes.mensagem(this, "Campo Porte não informado", JOptionPane.WARNING_MESSAGE);
		} else {
			// Existing porte: the value is overwritten and a blank or "1" situation becomes 3,
			// while 2 stays 2 so a row added in this session is still sent as new.
			if ((pos = modelo.localizar(0,porte)) > -1){
				modelo.setValueAt(Funcoes.formataDecimal(valor),pos,1);
				if((modelo.getValueAt(pos, 2) == null || modelo.getValueAt(pos, 2).toString().isEmpty()) || modelo.getValueAt(pos, 2).toString().equals(String.valueOf(1))){
					modelo.setValueAt(String.valueOf(3), pos, 2);
				}
			} else {
				// New porte: if it was deleted earlier it comes back as 3 and leaves removidos,
				// otherwise 2; deleting "1A" and adding "1A" again gives 3.
				int situacao = removidos.remove(porte) != null ? 3 : 2;
				modelo.addLine(new String[]{porte,Funcoes.formataDecimal(valor),String.valueOf(situacao)});
			}
			textPorte.clear();
			textValor.clear();
			// Re-enables the porte field after an edit started by editarLinha.
			if(!textPorte.isEnabled()){
				textPorte.setEnabled(true);
			}
			ScreenUtil.requisitarFoco(textPorte);
		}
	}

	public void setPortes(ArrayList<PorteTabelaCBHPM> portes){
		modelo.clear();
		for (PorteTabelaCBHPM p : portes) {
			// Entries already marked 4 stay out of the grid but go into removidos, so getPortes
			// returns them again; removidos is not cleared here.
			if (p.getSituacao() == 4) {
				removidos.put(p.getPorte(),p);
			} else {
				modelo.addLine(new String[]{p.getPorte(),Funcoes.formataDecimal(p.getValor()),String.valueOf(p.getSituacao())});
			}
		}
	}

	public ArrayList<PorteTabelaCBHPM> getPortes() {
		ArrayList<PorteTabelaCBHPM> retorno = new ArrayList<PorteTabelaCBHPM>();
		for (int i = 0; i < modelo.getRowCount(); i++) {
			// Rows whose value is not numeric are left out; situation 2 or 3 is copied onto the
			// porte, any other is not set here.
			if(Funcoes.isNumeric(modelo.getValueAt(i, 1).toString())){
				PorteTabelaCBHPM porte = new PorteTabelaCBHPM(
						modelo.getValueAt(i, 0).toString(), Double.parseDouble(Funcoes.limpaDecimal((modelo.getValueAt(i, 1).toString()))));
				if((modelo.getValueAt(i, 2) != null) && modelo.getValueAt(i, 2).toString().equals(String.valueOf(2))){
					porte.setSituacao(2);
				}else if (modelo.getValueAt(i, 2) != null && modelo.getValueAt(i, 2).toString().equals(String.valueOf(3))) {
					porte.setSituacao(3);
				}
				retorno.add(porte);
			}
		}
		// Removed portes are appended after the rows, each forced to situation 4.
		for (PorteTabelaCBHPM porte : removidos.values()) {
			porte.setSituacao(4);
			retorno.add(porte);
		}
		return retorno;
	}
	
}
