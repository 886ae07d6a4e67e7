/*
 * Provides a modal dialog where the user builds a list of up to ten field and value pairs, the
 * associations. The field choices come from a search layout that is read from the database when
 * the dialog is built. OK adds the typed value with the selected field, ignoring case when it
 * checks for duplicates. Delete removes the selected row after the user confirms, and Space moves
 * the row back into the editors. getAssociacoes and setAssociacoes convert between the table rows
 * and CamposAssociacao objects, and Fechar only hides the dialog so the rows can still be read
 * after it closes.
 */
package evtevex.laboratorio.relatorios.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

class JanelaAssociacoes extends AbstractDialogoOKCancelar {

	// Componentes graficos
	private GridBagLayout grid = new GridBagLayout();
	private GridBagConstraints constraints = new GridBagConstraints();
	private JPanel panel = new JPanel(grid);
	private TTextField txtValor = new TTextField(30, TTextField.TEXTO);
	private JComboBox comboCampos = new JComboBox();
	private JButton botaoOK = new JButton("OK");
	private JLabel labelCampo = new JLabel("Valor:");
	private JLabel labelComboCampos = new JLabel("Campo:");
	/**
	 * The table rows are the only store of associations; column 0 holds the field and column 1 the
	 * value, both as strings.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Campo", "Valor"});
	private JButton botaoFechar = new JButton("Fechar");
	private JTable tabela = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(tabela);
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private int linhaAlterada = -1;

	/**
	 * Picks the constructor that matches the owner's type and returns null for any other owner,
	 * including null.
	 */
	public static JanelaAssociacoes novaInstancia(Object owner){
		if (owner instanceof Frame)
			return new JanelaAssociacoes((Frame)owner, "Associações");
		else if (owner instanceof Dialog)
			return new JanelaAssociacoes((Dialog) owner, "Associações");
		else
			return null;
	}
	
	public JanelaAssociacoes(Frame owner, String title) {
		super(owner, title);
		montaTela(owner);
	}
	
	public JanelaAssociacoes(Dialog owner, String title){
		super(owner, title);
		montaTela(owner);
	}
	
	/**
	 * Lays out a grid: labels in row 0, the combo box, text field and OK button in row 1, and the
	 * table spanning four columns in row 2. It then sizes the dialog, centres it on the owner and
	 * makes it modal.
	 */
	private void montaTela(Window owner) {

		getContentPane().setLayout(new BorderLayout());
		this.setResizable(false);

		modelo.setColumnSize(new int[]{180,0},tabela);

		// Componentes gráficos
		botaoOK.setMargin(new Insets(2, 2, 2, 2));

		scroll.setBounds(new Rectangle(5, 41, 413, 217));
		scroll.setPreferredSize(new Dimension(new Dimension(345, 180)));
		botaoFechar.setMnemonic('F');
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		
		panelBotoes.add(botaoFechar);

		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor =GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, 1, 1, 2);
		labelComboCampos.setPreferredSize(new Dimension(50,20));
		panel.add(labelComboCampos, constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.anchor =GridBagConstraints.WEST;
		comboCampos.setPreferredSize(new Dimension(150,20));
		panel.add(comboCampos, constraints);
		
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		labelCampo.setPreferredSize(new Dimension(50,20));
		panel.add(labelCampo, constraints);
		
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, 0, 1, 1);
		txtValor.setPreferredSize(new Dimension(150,21));
		txtValor.setMinimumSize(new Dimension(150,21));
		panel.add(txtValor, constraints);
		
		constraints.gridx = 3;
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.NONE;
		botaoOK.setPreferredSize(new Dimension(40,20));
		botaoOK.setMinimumSize(new Dimension(40,20));
		panel.add(botaoOK, constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 4;
		panel.add(scroll,constraints);
		
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);

		// pack must run before the dialog is centred, because the centring uses the size that pack
		// computes.
		pack();
		this.setLocation(ScreenUtil.getCentralizado(owner.getBounds(),this.getSize()));
		this.setModal(true);
		Funcoes.montaEnter(panel);
		Funcoes.montaEnter(panelBotoes);
		
		botaoOK.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Blank input returns here, before the text is cleared and focus is reset.
				if(Funcoes.textoVazio(txtValor.getText()))
					return;
				
				// evita adicionar a mesma associação duas vezes
				boolean isLocalizado = false;

				// proura objeto no modelo para verificar se já possui esta associação
				for(int i=0; i<modelo.getRowCount(); i++){

					String campo = (String)modelo.getValueAt(i,0);
					String valor = (String)modelo.getValueAt(i,1);

					if(campo.equalsIgnoreCase(comboCampos.getSelectedItem().toString()) && valor.equalsIgnoreCase(txtValor.getText())){
						isLocalizado = true;
						break;
					}
				}

				if(isLocalizado){
					Funcoes.mensagem(JanelaAssociacoes.this,"Associação já foi adicionada.",Funcoes.MENSAGEM_AVISO);
				}else{
					// The limit is checked only after the duplicate test, so with ten rows a
					// duplicate shows the duplicate warning, not the limit warning.
					if(modelo.getRowCount()<10){
						if(comboCampos.getSelectedItem() != null){
							modelo.addLine(new Object[]{comboCampos.getSelectedItem(), txtValor.getText()});
						}else{
							Funcoes.mensagem(JanelaAssociacoes.this,"Nenhum campo selecionado.",Funcoes.MENSAGEM_AVISO);
						}
					}else{
						Funcoes.mensagem(JanelaAssociacoes.this,"Limite de associações excedido (máximo 10 associações).",Funcoes.MENSAGEM_AVISO);
					}
				}

				// Runs after adding a row and after each warning, so the user always starts the
				// next entry with an empty field.
				txtValor.clear();
				txtValor.grabFocus();
			}

		});


		botaoFechar.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {

				// Hides the dialog without disposing of it, so the model and its rows stay
				// available to getAssociacoes.
				setVisible(false);

			}

		});

		tabela.addKeyListener(new KeyAdapter(){

			@Override
			public void keyPressed(KeyEvent e) {
				// Delete needs both a selected row and a YES answer; if either is missing, the key
				// falls through to the Space test, which does nothing for Delete.
				if(e.getKeyCode()==KeyEvent.VK_DELETE && tabela.getSelectedRow()>-1 && Funcoes.mensagem(JanelaAssociacoes.this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION){
					modelo.removeLine(tabela.getSelectedRow());
				}else if(e.getKeyCode()==KeyEvent.VK_SPACE){
					int linha = tabela.getSelectedRow();
					if(linha>-1){
						String item = (String)modelo.getValueAt(linha, 0);
						String valor = (String)modelo.getValueAt(linha, 1);
						txtValor.setText(valor);
						comboCampos.setSelectedItem(item);
						modelo.removeLine(linha);
					}
				}
			}

		});
		
		// Runs last, after the layout and listeners are in place, so the combo box is filled even
		// if the query fails and only an error message is shown.
		carregaLegendas();

	}

	/**
	 * Returns new objects in table row order; an empty table gives an empty list.
	 */
	public ArrayList<CamposAssociacao> getAssociacoes(){

		ArrayList<CamposAssociacao> associacoes = new ArrayList<CamposAssociacao>();

		for(int i=0; i<modelo.getRowCount(); i++){
			CamposAssociacao novo = new CamposAssociacao();
			novo.setCampo((String) modelo.getValueAt(i, 0));
			novo.setValor((String) modelo.getValueAt(i, 1));
			associacoes.add(novo);
		}

		return associacoes;
	}

	/**
	 * Replaces every row with the given list; the ten-row limit and the duplicate check apply only
	 * through OK, so this can load more rows than that or repeat a pair.
	 */
	public void setAssociacoes(ArrayList<CamposAssociacao> campos){

		modelo.clear();

		for(int i=0; i<campos.size(); i++){
			modelo.addLine(new Object[]{ campos.get(i).getCampo(), campos.get(i).getValor()});
		}
	}
	
	/**
	 * Reads the supplier search layout for the default branch and layout code, then adds each
	 * result field name it yields to the combo box.
	 */
	private void carregaLegendas(){
		Statement st = Conexao.getStatement();
		// This local variable hides the table model field inside this method. It stays empty when
		// the query returns no row, and the empty text is still passed to getCamposResultado.
		String modelo = "";
		
		try{
			
			StringBuilder b = new StringBuilder();
			
			b.append("select lay_pesquisafornecedor from layout ");
			b.append("where fil_codigo = ").append(Variaveis.filialPadrao);
			b.append("  and lay_codigo = ").append(ParametrosGerais.getLayCodigo());
			
			ResultSet rs = Conexao.executeQuery(st, b);
			
			if(rs.next())
				modelo = rs.getString(1);
			
		}catch(Exception e){
			ErrorLogger.mostraMensagem(this,"Não foi possível carregar layout de pesquisa de fornecedor.\n"+e.getMessage(),e.getStackTrace());
		}finally{
			// Closes the statement whether the query succeeded or failed.
			Conexao.fecharStatement(st);
		}
		
		// getString returns null for an SQL NULL column, in which case no fields are added.
		if(modelo!=null){
			String[] tmp = DialogoConfigurador.getCamposResultado(modelo.toString());
			
			for(String campo:tmp)
				comboCampos.addItem(campo);
		}
	}

}
