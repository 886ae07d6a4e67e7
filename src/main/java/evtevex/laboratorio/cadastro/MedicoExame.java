/*
 * A panel in which the user lists the exams linked to a doctor. Each row holds a code, a
 * description and three editable boolean flags: Paciente, Médico and Convênio. A code typed or
 * picked with F2 or the search button gets its description from DBUtil.getDescricao when the field
 * loses focus. The OK button adds the row with all flags false, and Delete removes the selected
 * row. setSituacaoCampos gates input: the constructor starts the panel DESABILITADO, and the key
 * handlers and actionPerformed act only while it is HABILITADO. getExames and setExames convert
 * between grid rows and ObjetoMedicoExame.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Pesquisas;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

class MedicoExame extends JPanel implements ActionListener {
	
	public static final int HABILITADO = 1;
	public static final int DESABILITADO = 2;

	/**
	 * These column indexes must match the header order in modeloExame, and getExames reads the
	 * cells through them.
	 */
	private final int COLUNA_CODIGO = 0;
	private final int COLUNA_DESCRICAO = 1;
	private final int COLUNA_PACIENTE = 2;
	private final int COLUNA_MEDICO = 3;
	private final int COLUNA_CONVENIO = 4;
	
	private TTextField textExame  = new TTextField(5);
	private JLabel labelExame = ComponenteFactory.novoJLabel("", new Dimension(10, 20), new TitledBorder(""));
	/**
	 * The search and OK buttons share this panel as their listener, and actionPerformed tells them
	 * apart by event source.
	 */
	private JButton buttonBuscaExame = ComponenteFactory.novoJButton(this, true);
	private ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Destino", "Paciente", "Médico", "Convênio"});
	@SuppressWarnings("serial")
	private JTable tableExame = new JTable(modeloExame) {
		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the three flag columns, 2 to 4, can be edited. The code and description come
			// from the lookup and stay read-only.
			return (col >= COLUNA_PACIENTE) && (col <= COLUNA_CONVENIO);
		}
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		// a classe da coluna vem do valor da primeira linha, para exibir as colunas booleanas como checkbox
		public Class getColumnClass(int col) {
			return getValueAt(0, col).getClass();
		}
	};
	private JButton buttonOKExame = ComponenteFactory.novoJButton("OK", (char) 0, this);
	
	/**
	 * Starts DESABILITADO so no exam can be added until the owner enables the panel.
	 */
	private int situacaoCampos = DESABILITADO;
	
	public MedicoExame() {
		montaTela();
		setSituacaoCampos(DESABILITADO);
	}
	
	public void limparExames(){
		modeloExame.clear();
	}
	
	public void definirUpperCase(){
		// DEIXA TUDO NO FORMATO UPPERCASE
		textExame.setUpperCase(true);
	}
	
	private void montaTela() {
		//EXAMES
		this.setName("MedicoExame");
		this.setSize(new Dimension(400,400));
		this.setLayout(new GridBagLayout());
		buttonBuscaExame.setFocusable(false);
		buttonBuscaExame.setName("buttonBuscaExame");
		modeloExame.setColumnSize(new int[]{70, 0, 60, 60, 60}, tableExame);
		montaControles();
				
		//Componentes da área de Exames
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		add(new JLabel("Exame"), c);
		c.gridx = 3;
		add(new JLabel(""), c);
				
		c.gridy = 1;
		c.gridx = 0;
		textExame.setPreferredSize(new Dimension(69, 20));
		textExame.setName("textExame");
		textExame.setMinimumSize(new Dimension(69, 20));
		add(textExame, c);					
						
		c.gridx = 1;
		buttonBuscaExame.setMinimumSize(new Dimension(20, 20));
		buttonBuscaExame.setPreferredSize(new Dimension(20, 20));				
		add(buttonBuscaExame, c);
				
		c.gridx = 3;
		buttonOKExame.setMinimumSize(new Dimension(40, 20));
		buttonOKExame.setName("buttonOKExame");		
		buttonOKExame.setPreferredSize(new Dimension(40, 20));		
		add(buttonOKExame, c);
			
		c.gridx = 2;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;				
		labelExame.setMinimumSize(new Dimension(100, 20));		
		add(labelExame, c);
					
		c.gridx = 0;
		c.gridy = 2;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 4;
		tableExame.setName("tableExame");
		add(new JScrollPane(tableExame), c);
	}

	@SuppressWarnings("serial")
	private void montaControles() {
		textExame.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (!Funcoes.textoVazio(textExame.getText())) {
						labelExame.setText(DBUtil.getDescricao("exa_codigo", "exa_descricao", textExame.getText(), "exames"));
					}
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(MedicoExame.this, e1.getMessage(), e1.getStackTrace(), "MedicoExame (2153)");
				}
			}
		});
		
		textExame.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 runs the search only while HABILITADO, and this is checked again here besides
				// the field being disabled.
				if (e.getKeyCode() == KeyEvent.VK_F2 && situacaoCampos == HABILITADO) {
					buscaExame();
				}
			}
		});
		
		tableExame.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The row is deleted only while HABILITADO, with a row selected, and after the
				// user answers YES to the confirmation.
				if (e.getKeyCode() == KeyEvent.VK_DELETE
						&& situacaoCampos == HABILITADO
						&& tableExame.getSelectedRow() > -1
						&& Funcoes.mensagem(MedicoExame.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
					modeloExame.removeLine(tableExame.getSelectedRow());
				}
				
			}
		});
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void buscaExame() {
		Hashtable resultado;
		// The search dialog is owned by the window that contains this panel, not by the panel
		// itself.
		resultado = Pesquisas.exame(this.getTopLevelAncestor(), true, false);
		if (resultado != null) {
			textExame.setText(resultado.get("exa_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textExame);
	}
	
	private void incluirExame() {
		// limpar is never set to false, so the fields are cleared and focus returns after every
		// attempt, whether or not a row was added.
		boolean limpar = true;
		if (!Funcoes.textoVazio(textExame.getText())){
			// The "Não cadastrado" text is taken to mean the lookup found nothing, so that code is
			// never added. A code that localizar finds in column 0 is skipped to keep the codes
			// unique.
			if (!labelExame.getText().equals("Não cadastrado")) {
				int pos = modeloExame.localizar(0, textExame.getText());
				if (pos == -1)
					modeloExame.addLine(new Object[]{textExame.getText(), labelExame.getText(), new Boolean(false), new Boolean(false), new Boolean(false)});
			}
		}
		if (limpar) {
			textExame.clear();
			labelExame.setText("");
			ScreenUtil.requisitarFoco(textExame);
		}
	}
		
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == buttonBuscaExame && situacaoCampos == HABILITADO) {
			buscaExame();
		} else if (e.getSource() == buttonOKExame && situacaoCampos == HABILITADO){
			incluirExame();
		}
	}
	
	public ArrayList<ObjetoMedicoExame> getExames() {
		ArrayList<ObjetoMedicoExame> o = new ArrayList<ObjetoMedicoExame>();
		for (int i = 0; i < modeloExame.getRowCount(); i++) {
			// The flag cells are cast to Boolean. Rows added by incluirExame hold Boolean values,
			// and the table edits those cells as checkboxes.
			o.add(new ObjetoMedicoExame(modeloExame.getValueAt(i, COLUNA_CODIGO).toString(),
					modeloExame.getValueAt(i, COLUNA_DESCRICAO).toString(), 
					((Boolean) modeloExame.getValueAt(i, COLUNA_PACIENTE)).booleanValue(), 
					((Boolean) modeloExame.getValueAt(i, COLUNA_MEDICO)).booleanValue(), 
					((Boolean) modeloExame.getValueAt(i, COLUNA_CONVENIO)).booleanValue()));
		}
		return o;
	}
		
	public void setExames(ArrayList<ObjetoMedicoExame> exames) {
		// Replaces the grid contents instead of appending, so calling it again does not duplicate
		// rows.
		modeloExame.clear();
		for (ObjetoMedicoExame o : exames) {
			modeloExame.addLine(new Object[]{o.codigoExame, o.descricaoExame, o.paciente, o.medico, o.convenio});
		}
	}

	public void setSituacaoCampos(int situacao) {
		// Enables or disables the code field and both buttons, and stores the state that the
		// handlers check.
		situacaoCampos = situacao;
		textExame.setEnabled(situacao == HABILITADO);
		buttonBuscaExame.setEnabled(situacao == HABILITADO);
		buttonOKExame.setEnabled(situacao == HABILITADO);
	}
}
