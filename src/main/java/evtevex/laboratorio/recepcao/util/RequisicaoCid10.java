/*
 * Dialog for building a list of CID-10 codes. The user types a code or opens the search with F2 or
 * the button; the description is looked up in table cid10 when the field loses focus, and OK adds
 * code and description to the grid. Callers fill the grid with setSelecionados and read the codes
 * back with getSelecionados. Delete removes the selected row after a confirmation. labelVDescricao
 * carries state from the focus handler to adicionarCid, which uses whatever description was loaded
 * last.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class RequisicaoCid10 extends AbstractDialogoOKCancelar {

	TTextField textCodigo = new TTextField(5);
	
	JLabel labelCodigo = new JLabel("Código");
	
	JLabel labelDescricao = new JLabel("Descrição");
	
	JButton buttonBuscaCid = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	
	JLabel labelVDescricao = ComponenteFactory.novoJLabel("", new Dimension(20,20), new TitledBorder(""));
	
	JButton buttonOKCid = ComponenteFactory.novoJButton("OK", '\0', this, null, new Dimension(40,20));
	
	ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código", "Descrição"});
	
	JTable tabela = new JTable(modelo);
	
	private final int
				COLUNA_CODIGO = 0,
				COLUNA_DESCRICAO = 1;
	
	/**
	 * Returns null when the owner is neither a Frame nor a Dialog, so callers need a null check.
	 */
	public static RequisicaoCid10 getNovaInstancia(Object classePai) {
		if (classePai instanceof Frame) {
			return new RequisicaoCid10((Frame)classePai);
		} else if (classePai instanceof Dialog) {
			return new RequisicaoCid10((Dialog)classePai);
		}
		return null;
	}

	public RequisicaoCid10(Frame owner) {
		super(owner, "CID-10");
		
		montaTela();
	}

	public RequisicaoCid10(Dialog owner) {
		super(owner, "CID-10");

		montaTela();
	}
	
	private void montaTela() {
		
		this.setSize(new Dimension(400, 350));
		this.setResizable(false);
		
		modelo.setColumnSize(new int[]{70,0}, tabela);
		
		// Because the search button cannot take focus, clicking it does not trigger the field's
		// focusLost lookup.
		buttonBuscaCid.setFocusable(false);
		
		textCodigo.setUpperCase(true);
		
		JPanel painel = super.getPanelCentral();
		painel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		// Columns 0 and 1 hold the code label, field and search button, column 2 the stretching
		// description, and column 3 the OK button; row 2 is the table spanning all four columns.
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		
		painel.add(labelCodigo, c);
		c.gridy = 1;
		
		textCodigo.setPreferredSize(new Dimension(69, 20));
		textCodigo.setMinimumSize(textCodigo.getPreferredSize());
		
		painel.add(textCodigo, c);
		c.gridx = 1;
		buttonBuscaCid.setMinimumSize(buttonBuscaCid.getPreferredSize());
		painel.add(buttonBuscaCid, c);
		c.gridx = 3;
		buttonOKCid.setMinimumSize(buttonOKCid.getPreferredSize());
		painel.add(buttonOKCid, c);
		
		c.gridx = 2;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		painel.add(labelDescricao, c);
		c.gridy = 1;
		labelVDescricao.setMinimumSize(labelVDescricao.getPreferredSize());
		painel.add(labelVDescricao, c);
		
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 4;
		
		painel.add(new JScrollPane(tabela), c);
		
		textCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evento) {
				if (!Funcoes.textoVazio(textCodigo.getText())) {
					try {
						// Single quotes are doubled so the typed code stays inside the SQL string
						// literal. A blank field skips the lookup and keeps the previous
						// description.
						labelVDescricao.setText(DBUtil.getDescricao("select c10_descricao from cid10", 
								"c10_codigo = '" + textCodigo.getText().replace("'", "''") + "'", "c10_descricao"));
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(RequisicaoCid10.this, ex.getMessage(), ex.getStackTrace(), "RequisicaoCid10 (108)");
					}
				}
			}
		});

		textCodigo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evento) {
				if (evento.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaCid();
				}
			}
		});
		
		tabela.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evento) {
				if (evento.getKeyCode() == KeyEvent.VK_DELETE) {
					if( tabela.getSelectedRow()>-1){
						// Only a YES answer removes the row, and focus then returns to the code
						// field.
						if (Funcoes.mensagem(RequisicaoCid10.this, "Deseja excluir o registro selecionado?", 
								Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
							modelo.removeLine(tabela.getSelectedRow());
							textCodigo.grabFocus();
						}
					}
				}
			}
		});
		
		ScreenUtil.requisitarFoco(textCodigo);
		
	}
	
	private void pesquisaCid() {
		// A null result leaves the field unchanged; focus returns to the field in either case.
		Hashtable<String,?> resultado = Pesquisas.cid10(this, true);
		if(resultado!=null){
			textCodigo.setText(resultado.get("c10_codigo").toString());
		}
		textCodigo.grabFocus();
	}
	
	public void adicionarCid() {
		// Adds only when a code is typed and its description is not "Não cadastrado", and skips a
		// code already in the grid, so no code appears twice. The inputs are cleared in every
		// case.
		if ( ( !Funcoes.textoVazio(textCodigo.getText()) ) && 
				( !labelVDescricao.getText().equalsIgnoreCase("Não cadastrado") ) ) {
			if (modelo.localizar(COLUNA_CODIGO, textCodigo.getText()) < 0) {
				modelo.addLine(new String[]{textCodigo.getText(), labelVDescricao.getText()});
			}
		}
		textCodigo.clear();
		labelVDescricao.setText("");
		textCodigo.grabFocus();
	}
	
	@Override
	public void actionPerformed(ActionEvent evento) {
		
		// Clicks from the two local buttons are handled here; every other event goes to the
		// superclass.
		if (evento.getSource() == buttonBuscaCid) {
			pesquisaCid();
		} else if (evento.getSource() == buttonOKCid) {
			adicionarCid();
		} else {
			super.actionPerformed(evento);
		}
	}
	
	public void setSelecionados(String[] selecionados) {
		// Clearing first means a null array leaves an empty grid, and blank entries are skipped.
		// An SQLException stops the loop but keeps the rows added before it.
		modelo.clear();
		if (selecionados != null) {
			try {
				String descricao;
				for (String s : selecionados) {
					if (!Funcoes.textoVazio(s)) {
						// Aspas simples escapadas para o literal SQL
						descricao = DBUtil.getDescricao("select c10_descricao from cid10", 
								"c10_codigo = '" + s.replace("'", "''") + "'", "c10_descricao");
						modelo.addLine(new String[]{s, descricao});
					}
				}				
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoCid10 (108)");
			}
		}
	}
	
	public String[] getSelecionados() {
		// Codes are returned in grid order; an empty grid gives an empty array, not null.
		String[] retorno = new String[modelo.getRowCount()];
		int indice = 0;
		for (int i = 0; i < modelo.getRowCount(); i++) {
			retorno[indice++] = modelo.getValueAt(i, COLUNA_CODIGO).toString();
		}
		return retorno;
	}

}
