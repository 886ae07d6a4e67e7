/*
 * A dialog for keeping a list of germ descriptions paired with MV codes, stored as records of type
 * "G" whose configuration is a small XML string. Construction builds the layout and then loads the
 * stored records into a two-column table model. The user types a description and a code and
 * presses OK to append a row, or first presses Space on a row to load it and then overwrite it.
 * Delete removes a row after confirmation, and typing in the search field selects a matching row.
 * Salvar deletes every "G" record, inserts one per table row and then commits; linhaEdicao is the
 * edit state shared by these handlers.
 */
package evtevex.integracaohospitais.util.mv;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.integracaohospitais.DadosIntegracaoHospitalBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.integracaohospitais.DadosIntegracaoHospitalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

/**
 * Janela para associar germes a códigos do MV
 * 
 */
public class JanelaAssociacaoGermes extends AbstractDialogoOKCancelar {
	
	/**
	 * Column indexes into modeloAssoaciacao; they must follow the header order given at its
	 * creation: description first, MV code second.
	 */
	private static final int COLUNA_GERME = 0;
	private static final int COLUNA_CODIGO_MV = 1;
	
	private JLabel labelGermeDescricao = new JLabel("Descrição germe");
	private JLabel labelGermeCodigoMV = new JLabel("Código MV");
	private JLabel labelLocalizar = new JLabel("Localizar:");
	
	private TTextField textGermeDescricao = new TTextField(300, TTextField.TEXTO);
	private TTextField textGermeCodigoMV = new TTextField(4, TTextField.INTEIRO);
	private TTextField textLocalizar = new TTextField(50, TTextField.TEXTO);
	
	private JButton buttonOkAssociacao = new JButton("OK");
	
	private ModeloGridTable modeloAssoaciacao = new ModeloGridTable(new String[] {"Descrição Germe" , "Código MV"});
	private JTable tableAssociacao = new JTable(modeloAssoaciacao);
	private JScrollPane scrollAssociacao = new JScrollPane(tableAssociacao);
	
	private JPanel panelPesquisa = new JPanel(new BorderLayout());
	
	/**
	 * Index of the row loaded for editing with Space, or -1 when OK should append a new row. It is
	 * reset after a delete, a header click and each accepted OK, so a stale index never overwrites
	 * a row that has moved.
	 */
	private int linhaEdicao = -1;
	
	/**
	 * Returns null when the window is neither a Dialog nor a Frame, so callers must check the
	 * result.
	 */
	public static JanelaAssociacaoGermes novaInstancia(Window pai) {
	    
	    if(pai instanceof Dialog) {
	        return new JanelaAssociacaoGermes((Dialog)pai);
	    } else if(pai instanceof Frame) {
	        return new JanelaAssociacaoGermes((Frame)pai);
	    }
	    
	    return null;
	}
	
	/**
	 * Construtor com dialog pai
	 * @param pai
	 */
	public JanelaAssociacaoGermes(Dialog pai) {
		super(pai, "Associando germes");
		// The layout is built before loading; montaTela sorts column 0 first, which gives
		// carregarDados a sort column to keep.
		montaTela();
		carregarDados();
	}
	
	/**
	 * Construtor com frame pai
	 * @param pai
	 */
	public JanelaAssociacaoGermes(Frame pai) {
		super(pai, "Associando germes");
		montaTela();
		carregarDados();
	}
	
	/**
	 * Monta a tela de associacao
	 */
	private void montaTela() {
		
		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());
		
		Dimension d = null;
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 0;
		c.weighty = 0;
		
		labelGermeDescricao.setLabelFor(textGermeDescricao);
		labelGermeDescricao.setDisplayedMnemonic('D');
		panelCentral.add(labelGermeDescricao, c);
		
		c.gridx++;
		labelGermeCodigoMV.setLabelFor(textGermeCodigoMV);
		labelGermeCodigoMV.setDisplayedMnemonic('M');
		panelCentral.add(labelGermeCodigoMV, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		textGermeDescricao.setPreferredSize(d = new Dimension(20, 20));
		textGermeDescricao.setMinimumSize(d);
		panelCentral.add(textGermeDescricao, c);
		
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		textGermeCodigoMV.setPreferredSize(d = new Dimension(80, 20));
		textGermeCodigoMV.setMinimumSize(d = new Dimension(80, 20));
		panelCentral.add(textGermeCodigoMV, c);
		
		c.gridx++;
		buttonOkAssociacao.setMinimumSize(d = new Dimension(40, 20));
		buttonOkAssociacao.setPreferredSize(d);
		buttonOkAssociacao.setMargin(new Insets(1,1,1,1));
		buttonOkAssociacao.addActionListener(this);
		buttonOkAssociacao.setMnemonic('K');
		panelCentral.add(buttonOkAssociacao, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		
		modeloAssoaciacao.setColumnSize(new int[]{0, 80}, tableAssociacao);
		scrollAssociacao.setMinimumSize(d = new Dimension(20, 120));
		scrollAssociacao.setPreferredSize(d = new Dimension(20, 120));
		// The model itself listens for header clicks and sorts on them; the second listener drops
		// the edit index because sorting can move that row.
		tableAssociacao.getTableHeader().addMouseListener(modeloAssoaciacao);
		tableAssociacao.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// a reordenação pode mover a linha em edição
				linhaEdicao = -1;
			}
		});
		// This sets the sort column that the search field and later re-sorts both read.
		modeloAssoaciacao.ordenarColuna(0);
		panelCentral.add(scrollAssociacao, c);
		
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		panelCentral.add(panelPesquisa, c);
		panelPesquisa.add(labelLocalizar, BorderLayout.WEST);
		textLocalizar.setMinimumSize(d = new Dimension(20, 20));
		textLocalizar.setPreferredSize(d);
		panelPesquisa.add(textLocalizar, BorderLayout.CENTER);
		
		setSize(500, 350);
		setResizable(false);
		ScreenUtil.centralizar(this);
		montaListeners();
		
		// The inherited OK button becomes Salvar; its clicks reach actionPerformed, which saves
		// and then closes.
		getBotaoOK().setText("Salvar");
		getBotaoOK().setMnemonic('S');
		
		((JComponent)getContentPane()).getActionMap().remove("escape");
		
		ScreenUtil.requisitarFoco(textGermeDescricao);
		Funcoes.montaEnter(panelCentral);
	}
	
	/**
	 * Monta os listeners da tela (KeyListeners)
	 */
	private void montaListeners() {
		
		tableAssociacao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				
				// Delete needs a selected row; after removal linhaEdicao is cleared because the
				// rows below shift up one index.
				if(e.getKeyCode() == KeyEvent.VK_DELETE && tableAssociacao.getSelectedRow() > -1) {
					// The row is removed only when the message returns YES_OPTION.
					if(Funcoes.mensagem(JanelaAssociacaoGermes.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						modeloAssoaciacao.removeLine(tableAssociacao.getSelectedRow());
						linhaEdicao = -1;
					}
					
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE && tableAssociacao.getSelectedRow() > -1) {
					// Space copies the selected row into the input fields and remembers its index,
					// so the next OK replaces that row instead of adding one.
					linhaEdicao = tableAssociacao.getSelectedRow();
					textGermeDescricao.setText(modeloAssoaciacao.getValueAt(linhaEdicao, COLUNA_GERME).toString());
					textGermeCodigoMV.setText(modeloAssoaciacao.getValueAt(linhaEdicao, COLUNA_CODIGO_MV).toString());
					ScreenUtil.requisitarFoco(textGermeDescricao);
				}
				
			}
		});
		
		textLocalizar.addKeyListener(new KeyAdapter() {
		    @Override
		    public void keyReleased(KeyEvent e) {
		        
		        // Runs on every key release and searches the current sort column; -1 means no
		        // match and leaves the selection unchanged.
		        int linha = modeloAssoaciacao.localizarParcial(modeloAssoaciacao.getColunaOrdenacao(), textLocalizar.getText());
		        if(linha != -1) {
		            tableAssociacao.getSelectionModel().setSelectionInterval(linha, linha);
		            tableAssociacao.scrollRectToVisible(tableAssociacao.getCellRect(linha, 0, false));
		        }
		    }
		});
	}
	
	/**
	 * Carrega os dados gravados no banco
	 * de dados para serem editados
	 */
	private void carregarDados() {
		
		// Carregar dados do xml
		ArrayList<DadosIntegracaoHospitalBean> listaDados = null;
		
		try {
			// "G" is the same type that salvar removes and inserts, so load and save work on the
			// same set of records.
			listaDados = new DadosIntegracaoHospitalService().getBeans("G");
		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados das associações.\n" + e.getMessage(), e.getStackTrace());
			// Salvar is disabled after a failed load because salvar first deletes all "G" records;
			// saving an empty table would then clear the stored associations.
			getBotaoOK().setEnabled(false);
		}
		
		if(listaDados != null) {
			for(DadosIntegracaoHospitalBean dados : listaDados) {
				String xml = dados.getConfiguracao();
				// Records with no configuration text add no row.
				if(Funcoes.textoVazio(xml)) {
					continue;
				}
				// The values are read by the same tag names that salvar writes; a record saved
				// from the row {"Germe A", "12"} loads back as that same row.
				String germe = StringUtil.getValor(xml, "assocgerme", true);
				String codigoMV = StringUtil.getValor(xml, "assocmv", true);
				modeloAssoaciacao.addLine(new Object[]
				        {germe, codigoMV});
			}
		}
		// Sorts the loaded rows in the direction already set, without flipping it.
		modeloAssoaciacao.ordenarColunaSemTrocarSentido(modeloAssoaciacao.getColunaOrdenacao());
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Salvar runs the save and then disposes of the dialog; any other source goes to the
		// superclass handler.
		if(e.getSource() == getBotaoOK()) {
			salvar();
			dispose();
		} else if(e.getSource() == buttonOkAssociacao) {
			adicionaAssociacao();
		} else {
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Adiciona a associacão na tabela
	 */
	private void adicionaAssociacao() {
		
		String germe = textGermeDescricao.getText();
		String codigoMV = textGermeCodigoMV.getText();
		
		// The description is checked before the code, and focus moves to whichever field is empty.
		if(Funcoes.textoVazio(germe)) {
			Funcoes.mensagem(this, "A descrição do germe deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textGermeDescricao);
			return;
		}
		if(Funcoes.textoVazio(codigoMV)) {
			Funcoes.mensagem(this, "O código do MV do germe deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textGermeCodigoMV);
			return;
		}
		
		// The duplicate test ignores case and skips the row being edited. For example, adding "e.
		// coli" is rejected when "E. coli" exists, but editing the "E. coli" row may keep its own
		// name.
		for(int i = 0; i < modeloAssoaciacao.getRowCount(); i++) {
			// a linha em edição não conta como duplicada
			if(i != linhaEdicao && modeloAssoaciacao.getValueAt(i, COLUNA_GERME).toString().equalsIgnoreCase(germe)) {
				Funcoes.mensagem(this, "O germe já foi associado.", Funcoes.MENSAGEM_AVISO);
				return;
			}
		}
		
		// In edit mode both cells of the remembered row are overwritten in place, and the row
		// count stays the same.
		if(linhaEdicao > -1) {
			modeloAssoaciacao.setValueAt(textGermeDescricao.getText(), linhaEdicao, COLUNA_GERME);
			modeloAssoaciacao.setValueAt(textGermeCodigoMV.getText(), linhaEdicao, COLUNA_CODIGO_MV);
		} else {
			modeloAssoaciacao.addLine(new Object[]{
					germe,
					codigoMV});
		}
		
		
		// Clears the inputs, returns to append mode and re-sorts, so a new or renamed row moves to
		// its sorted place.
		textGermeDescricao.clear();
		textGermeCodigoMV.clear();
		
		linhaEdicao = -1;
		
		modeloAssoaciacao.ordenarColunaSemTrocarSentido(modeloAssoaciacao.getColunaOrdenacao());
		
		ScreenUtil.requisitarFoco(textGermeDescricao);
	}
	
	/**
	 * Salva os dados das associacões na tabela
	 */
	private void salvar() {
	    
	    // A single service instance handles both the removal and every insert of this save.
	    DadosIntegracaoHospitalService service = new DadosIntegracaoHospitalService();
	    try {
            // Every stored association of type "G" is removed first, and the rows in the table are
            // then inserted again. If loading failed, Salvar is disabled. If the removal fails,
            // nothing is inserted.
            service.removerAssociacoes("G");
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível remover as associações antigas.\n" + e.getMessage(), e.getStackTrace());
            return;
        }
	    
		// Criar XML
		for(int i = 0; i < modeloAssoaciacao.getRowCount(); i++) {
			String nomeGerme = modeloAssoaciacao.getValueAt(i, 0).toString();
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("assoc");
			xml.escrever("assocgerme", nomeGerme);
			xml.escrever("assocmv", modeloAssoaciacao.getValueAt(i, 1).toString());
			// A failure while closing the XML shows an error, and the loop still goes on to build
			// and insert the record.
			try {
                xml.fechar("assoc");
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível gerar xml de associação de germes.\n" + e.getMessage(), e.getStackTrace());
    		}
			
			// Salvar associação no banco de dados
			DadosIntegracaoHospitalBean bean = new DadosIntegracaoHospitalBean();
			bean.setCodigo(null);
			// Type "G" keeps the record inside the set that carregarDados reads, and the germ name
			// is also stored as the description.
			bean.setTipo("G");
			bean.setDescricao(nomeGerme);
			bean.setConfiguracao(xml.getXML());
			
			try {
                // An insert failure undoes the pending changes, including the removal, and stops
                // the save.
                service.insert(bean, null, Variaveis.filialPadrao, null);
            } catch (Exception e) {
                try {Conexao.anulaSQL();}catch (SQLException e1) { }
                ErrorLogger.mostraMensagem(this, "Não foi possível inserir associação.\n" + e.getMessage(), e.getStackTrace());
                return;
            }
		}
		
		try {
            // The commit runs once, after every row has been inserted; if it throws, the pending
            // work is undone with anulaSQL and the error is shown.
            Conexao.arquivaSQL();
        } catch (SQLException e) {
        	try {Conexao.anulaSQL();}catch (SQLException e1) { }
            ErrorLogger.mostraMensagem(this, "Não foi possível gravar associações.\n" + e.getMessage(), e.getStackTrace());
        }
	}
}
