/*
 * Swing screen that moves receivable titles between the situation codes "A", "V", "T" and "S" in
 * two stages before writing them. Titles picked in DialogBuscaTitulos are loaded through
 * ReceberPagarDao, validated and listed in the upper grid. The action buttons set the new code on
 * each checked bean, move it to the lower grid and keep its prior code in a hidden column so
 * Remover Alteração can undo the change. Saving stamps user and date on each changed bean, writes
 * it through ReceberPagarService, may print a notice for each "V" title, and then clears both
 * grids. Inputs are enabled only while the inherited status is 2, which novo sets and cancelar and
 * salvar reset to 1.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioAvisoCobranca;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.financeiro.ReceberPagarDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

/**
 * Reuses painelCentral, painelBotoes, the base buttons and getStatus/setStatus from FrmCadPadrao.
 * When a title moves between grids, the same ReceberPagarBean instance travels in the hidden
 * "Objeto" column, so a situation set while it is in one grid is what the other grid receives.
 */
public class ProtestoTitulos extends FrmCadPadrao{
	/**
	 * The upper table lists titles waiting for a new situation. The lower one lists titles that
	 * already have one and are pending save.
	 */
	private JTable tableSelecionados, tableAlterados;
	private ModeloGridTable modelSelecionados, modelAlterados;
	private JScrollPane scrollSelecionados, scrollAlterados;
	
	/**
	 * F2 in this field opens the search dialog. The field is cleared and refocused after each
	 * title is added.
	 */
	private TTextField textCodigo = new TTextField(8, TTextField.TEXTO);
	
	private JLabel labelCodigo = new JLabel("Código:");
	
	/**
	 * Read in salvar: when checked, one RelatorioAvisoCobranca is created and used for every saved
	 * title whose situation is "V".
	 */
	private JCheckBox checkEmitirAviso = new JCheckBox("Emitir Aviso de Cobrança ao salvar");
	
	/**
	 * Used only by salvar to write each changed title.
	 */
	private ReceberPagarService service = new ReceberPagarService();
	
	private JPanel panelBusca = new JPanel(new GridBagLayout());
	private JPanel panelLegendas = new JPanel(new GridBagLayout());
	private JPanel panelSelecionados = new JPanel(new GridBagLayout());
	private JPanel panelAlterados = new JPanel(new GridBagLayout());
	
	private JButton buttonBusca = new JButton();
	private JButton buttonCartorio = new JButton("Cartório");
	private JButton buttonProtesto = new JButton("Protesto");
	private JButton buttonAviso = new JButton("Aviso de Cobrança");
	private JButton buttonAberto = new JButton("Aberto");
	private JButton buttonSelecionarTodos = new JButton("Selecionar Todos");
	private JButton buttonLimparSelecao = new JButton("Limpar Seleção");
	private JButton buttonRemover = new JButton("Remover Alteração");
	private JButton buttonSelecionarTodosAlterados = new JButton("Selecionar Todos");
	private JButton buttonLimparSelecaoAlterados = new JButton("Limpar Seleção");
	
	/**
	 * Public colors built with ScreenUtil.clarearCor from base colors with the value 125.
	 * montaPainelLegendas shows them as swatches beside the matching labels.
	 */
	public static final Color COR_PROTESTO = ScreenUtil.clarearCor(Color.YELLOW, 125);
	public static final Color COR_CARTORIO = ScreenUtil.clarearCor(Color.GREEN, 125);
	public static final Color COR_AVISO_COBRANCA = ScreenUtil.clarearCor(Color.BLUE, 125);
	
	public ProtestoTitulos(){
		super();

		painelCentral.setLayout(new GridBagLayout());
		Funcoes.criaBarraDescricao(this, "Protesto de Títulos", "Protesto de títulos a receber", "financeiro/protesto_titulos.jpg");
		// The inherited buttons are removed here and re-added by montaPainelBotoes at the end of
		// the constructor, in this screen's own order and layout.
		painelBotoes.removeAll();
		painelBotoes.setLayout(new GridBagLayout());
		
		// Column order matters because adicionaTitulo builds rows in exactly this order, with the
		// bean itself in "Objeto". Only "Sel" is editable, and it is typed Boolean so it shows as
		// a check box.
		modelSelecionados = new ModeloGridTable(new String[]{"Cadastro", "Documento","Vencimento", "Valor", "Total", "Dias Atraso", "Sel", "Objeto"}){
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if(getColumnNameSemCaracterEspecial(columnIndex).equalsIgnoreCase("Sel")) return true;
				return false;
			}
			
			public Class getColumnClass(int c) {
				if(getColumnNameSemCaracterEspecial(c).equalsIgnoreCase("Sel")) return Boolean.class;
				return super.getColumnClass(c);
			}
			
			// ModeloGridTable handles the header click first, then "Objeto" is hidden again. The
			// IllegalArgumentException that JTable.getColumn throws when the column is already
			// absent from the view is ignored.
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableSelecionados.removeColumn(tableSelecionados.getColumn("Objeto"));	
				} catch (IllegalArgumentException e1) {}
				
			}
		};
		tableSelecionados = new JTable(modelSelecionados);
		tableSelecionados.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				// Space toggles "Sel" on the selected row from any cell. When a "Sel" column is
				// among the selected columns, the key is left to the table's own editing of that
				// check cell. Example: the row's "Sel" is false and focus is on "Documento"; space
				// sets it to true.
				if(e.getKeyCode() == KeyEvent.VK_SPACE){
					int[] colunas = ((JTable)e.getSource()).getSelectedColumns();
					boolean colunaSelecionada = false;
					for (int i = 0; i < colunas.length; i++) {
						if(modelSelecionados.getColumnNameSemCaracterEspecial(colunas[i]).equalsIgnoreCase("Sel")){
							colunaSelecionada = true;
							break;
						}
					}
					int row = ((JTable)e.getSource()).getSelectedRow();
					if(row >= 0 && !colunaSelecionada){
						Boolean valor = (Boolean) modelSelecionados.getValueAt(row, modelSelecionados.findColumn("Sel"));
						modelSelecionados.setValueAt(!valor, row, modelSelecionados.findColumn("Sel"));
					}
				}
			}
		});
		// One width per model column in model order, hidden columns included.
		modelSelecionados.setColumnSize(new int[]{
			0, 
			90, 
			90, 
			90, 
			90, 
			90,
			20,
			0
			}, tableSelecionados);
		// This removes the column from the view only. The model still holds the bean, so
		// getValueAt with findColumn("Objeto") keeps working.
		tableSelecionados.removeColumn(tableSelecionados.getColumn("Objeto"));
		tableSelecionados.getTableHeader().addMouseListener(modelSelecionados);
		// One renderer instance serves the Object cells of both tables.
		TituloRenderer rendererTitulo =  new TituloRenderer();
		tableSelecionados.setDefaultRenderer(Object.class, rendererTitulo);
		scrollSelecionados = new JScrollPane(tableSelecionados);
		
		
		// Same columns as the upper model plus "Sit Ant". It stores the situation code the title
		// had before it was moved, and removerAlteracao reads it back.
		modelAlterados = new ModeloGridTable(new String[]{"Cadastro", "Documento","Vencimento", "Valor", "Total", "Dias Atraso", "Sel", "Objeto", "Sit Ant"}){
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if(getColumnNameSemCaracterEspecial(columnIndex).equalsIgnoreCase("Sel")) return true;
				return false;
			}
			
			public Class getColumnClass(int c) {
				if(getColumnNameSemCaracterEspecial(c).equalsIgnoreCase("Sel")) return Boolean.class;
				return super.getColumnClass(c);
			}
			
			// Hides both extra columns again after ModeloGridTable handles the header click.
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableAlterados.removeColumn(tableAlterados.getColumn("Objeto"));
					tableAlterados.removeColumn(tableAlterados.getColumn("Sit Ant"));
				} catch (IllegalArgumentException e1) {}
			}
		};
		tableAlterados = new JTable(modelAlterados);
		tableAlterados.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				// Same space-key toggle as the upper table, applied to this table's "Sel" column.
				if(e.getKeyCode() == KeyEvent.VK_SPACE){
					int[] colunas = ((JTable)e.getSource()).getSelectedColumns();
					boolean colunaSelecionada = false;
					for (int i = 0; i < colunas.length; i++) {
						if(modelAlterados.getColumnNameSemCaracterEspecial(colunas[i]).equalsIgnoreCase("Sel")){
							colunaSelecionada = true;
							break;
						}
					}
					int row = ((JTable)e.getSource()).getSelectedRow();
					if(row >= 0 && !colunaSelecionada){
						Boolean valor = (Boolean) modelAlterados.getValueAt(row, modelAlterados.findColumn("Sel"));
						modelAlterados.setValueAt(!valor, row, modelAlterados.findColumn("Sel"));
					}
				}
			}
		});
		modelAlterados.setColumnSize(new int[]{
			0, 
			90, 
			90, 
			90, 
			90, 
			90,
			20,
			0,
			0
		}, tableAlterados);
		// Both extra columns stay in the model so removerAlteracao and salvar can still read them.
		tableAlterados.removeColumn(tableAlterados.getColumn("Objeto"));
		tableAlterados.removeColumn(tableAlterados.getColumn("Sit Ant"));
		tableAlterados.getTableHeader().addMouseListener(modelAlterados);
		tableAlterados.setDefaultRenderer(Object.class, rendererTitulo);
		scrollAlterados = new JScrollPane(tableAlterados);
		
		Dimension d;
		textCodigo.setPreferredSize(d = new Dimension(80, 20));
		textCodigo.setMinimumSize(d);
		textCodigo.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_F2){
					buscaTitulos();
				}
			}
		});
		
		buttonBusca.setPreferredSize(d = new Dimension(20, 20));
		buttonBusca.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBusca);
		// The search button and F2 in the code field both lead to buscaTitulos.
		buttonBusca.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				buscaTitulos();
			}
		});
		

		// Each action button only forwards to its method. The mnemonic letters across all nine
		// buttons are distinct, so no two Alt shortcuts share a key.
		buttonCartorio.setMargin(new Insets(1,1,1,1));
		buttonCartorio.setMnemonic('t');
		buttonCartorio.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				enviarCartorio();
			}
		});
		

		buttonProtesto.setMargin(new Insets(1,1,1,1));
		buttonProtesto.setMnemonic('P');
		buttonProtesto.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				enviarProtesto();
			}
		});
		
		buttonAberto.setMargin(new Insets(1,1,1,1));
		buttonAberto.setMnemonic('A');
		buttonAberto.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				enviarAberto();
			}
		});
		
		buttonAviso.setMargin(new Insets(1,1,1,1));
		buttonAviso.setMnemonic('v');
		buttonAviso.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				enviarAviso();
			}
		});
		
		buttonRemover.setMargin(new Insets(1,1,1,1));
		buttonRemover.setMnemonic('R');
		buttonRemover.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				removerAlteracao();
			}
		});
		
		buttonSelecionarTodos.setMargin(new Insets(1,1,1,1));
		buttonSelecionarTodos.setMnemonic('e');
		buttonSelecionarTodos.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				selecionarTodos();
			}
		});
		
		buttonSelecionarTodosAlterados.setMargin(new Insets(1,1,1,1));
		buttonSelecionarTodosAlterados.setMnemonic('o');
		buttonSelecionarTodosAlterados.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				selecionarTodosAlterados();
			}
		});
		
		buttonLimparSelecao.setMargin(new Insets(1,1,1,1));
		buttonLimparSelecao.setMnemonic('L');
		buttonLimparSelecao.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				limparSelecao();
			}
		});
		
		buttonLimparSelecaoAlterados.setMargin(new Insets(1,1,1,1));
		buttonLimparSelecaoAlterados.setMnemonic('i');
		buttonLimparSelecaoAlterados.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				limparSelecaoAlterados();
			}
		});

		// Four rows stack vertically in painelCentral. The two grid panels both have weighty 1.0,
		// so they split extra height equally while the search and legend rows keep their preferred
		// height.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		montaPainelBusca();
		painelCentral.add(panelBusca, c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		montaPainelSelecionados();
		painelCentral.add(panelSelecionados, c);
		
		c.gridy++;
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		montaPainelAlterados();
		painelCentral.add(panelAlterados, c);
		
		c.gridy++;
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		montaPainelLegendas();
		painelCentral.add(panelLegendas, c);
		
		montaPainelBotoes();
		
		// Sets the enabled state from the current status. Inputs turn on only when the status is
		// 2.
		controlaCampos();
	}

	/**
	 * Places the checkbox at the left, then a weighted empty label as spacer. The spacer pushes
	 * the inherited botaoNovo, botaoSalvar, botaoCancelar and botaoFechar to the right.
	 */
	private void montaPainelBotoes(){
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		painelBotoes.add(checkEmitirAviso, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		painelBotoes.add(new JLabel(), c);
		
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		painelBotoes.add(botaoNovo, c);
		c.gridx++;
		painelBotoes.add(botaoSalvar, c);
		c.gridx++;
		painelBotoes.add(botaoCancelar, c);
		c.gridx++;
		painelBotoes.add(botaoFechar, c);
	}
	
	/**
	 * Sets every row's "Sel" and then fires a full data change so the check boxes repaint. An
	 * empty model just fires the event.
	 */
	private void selecionarTodos(){
		for (int i = 0; i < modelSelecionados.getRowCount(); i++) {
			modelSelecionados.setValueAt(true, i, modelSelecionados.findColumn("Sel"));
		}
		modelSelecionados.fireTableDataChanged();
	}
	
	private void limparSelecao() {
		for (int i = 0; i < modelSelecionados.getRowCount(); i++) {
			modelSelecionados.setValueAt(false, i, modelSelecionados.findColumn("Sel"));
		}
		modelSelecionados.fireTableDataChanged();
	}
	
	/**
	 * Same as selecionarTodos, applied to the lower grid.
	 */
	private void selecionarTodosAlterados() {
		for (int i = 0; i < modelAlterados.getRowCount(); i++) {
			modelAlterados.setValueAt(true, i, modelAlterados.findColumn("Sel"));
		}
		modelAlterados.fireTableDataChanged();
	}
	
	private void limparSelecaoAlterados() {
		for (int i = 0; i < modelAlterados.getRowCount(); i++) {
			modelAlterados.setValueAt(false, i, modelAlterados.findColumn("Sel"));
		}
		modelAlterados.fireTableDataChanged();
	}
	
	/**
	 * Moves every checked title whose code is not already "V" to the lower grid with "V". The bean
	 * is changed in place and its old code is passed on for "Sit Ant". Titles already at "V" stay
	 * where they are and remain checked.
	 */
	private void enviarAviso(){
		for (int i = 0; i < modelSelecionados.getRowCount(); i++) {
			Boolean bool;
			if((bool = (Boolean) modelSelecionados.getValueAt(i, modelSelecionados.findColumn("Sel"))) != null && bool.booleanValue() == true){
				ReceberPagarBean titulo = (ReceberPagarBean) modelSelecionados.getValueAt(i, modelSelecionados.findColumn("Objeto"));
				String situacao;
				if(!(situacao = titulo.getSituacao()).equalsIgnoreCase("V")){
					titulo.setSituacao("V");
					adicionaTituloAlterado(titulo, situacao);
					modelSelecionados.removeLine(i);
					// removeLine shifts later rows up, so the index steps back to revisit the same
					// slot. Example with rows 0 to 2 all checked: i=0 is removed, i becomes -1 and
					// then 0 again, now pointing at the former row 1, so no row is skipped.
					i--;
				}
			}
		}
	}
	
	/**
	 * Same as enviarAviso but with code "T".
	 */
	private void enviarCartorio(){
		for (int i = 0; i < modelSelecionados.getRowCount(); i++) {
			Boolean bool;
			if((bool = (Boolean) modelSelecionados.getValueAt(i, modelSelecionados.findColumn("Sel"))) != null && bool.booleanValue() == true){
				ReceberPagarBean titulo = (ReceberPagarBean) modelSelecionados.getValueAt(i, modelSelecionados.findColumn("Objeto"));
				String situacao;
				if(!(situacao = titulo.getSituacao()).equalsIgnoreCase("T")){
					titulo.setSituacao("T");
					adicionaTituloAlterado(titulo, situacao);
					modelSelecionados.removeLine(i);
					i--;
				}
			}
		}
		
	}
	
	/**
	 * Same as enviarAviso but with code "S".
	 */
	private void enviarProtesto(){
		for (int i = 0; i < modelSelecionados.getRowCount(); i++) {
			Boolean bool;
			if((bool = (Boolean) modelSelecionados.getValueAt(i, modelSelecionados.findColumn("Sel"))) != null && bool.booleanValue() == true){
				ReceberPagarBean titulo = (ReceberPagarBean) modelSelecionados.getValueAt(i, modelSelecionados.findColumn("Objeto"));
				String situacao;
				if(!(situacao = titulo.getSituacao()).equalsIgnoreCase("S")){
					titulo.setSituacao("S");
					adicionaTituloAlterado(titulo, situacao);
					modelSelecionados.removeLine(i);
					i--;
				}
			}
		}
		
	}
	
	/**
	 * Same as enviarAviso but with code "A".
	 */
	private void enviarAberto(){
		for (int i = 0; i < modelSelecionados.getRowCount(); i++) {
			Boolean bool;
			if((bool = (Boolean) modelSelecionados.getValueAt(i, modelSelecionados.findColumn("Sel"))) != null && bool.booleanValue() == true){
				ReceberPagarBean titulo = (ReceberPagarBean) modelSelecionados.getValueAt(i, modelSelecionados.findColumn("Objeto"));
				String situacao;
				if(!(situacao = titulo.getSituacao()).equalsIgnoreCase("A")){
					titulo.setSituacao("A");
					adicionaTituloAlterado(titulo, situacao);
					modelSelecionados.removeLine(i);
					i--;
				}
			}
		}
		
	}
	
	/**
	 * Undoes moves for each checked lower row. The bean gets its "Sit Ant" code back and is listed
	 * again in the upper grid, then the lower row is dropped. adicionaTitulo skips the bean if an
	 * equal one is already in the upper grid, and the index steps back after each removal.
	 */
	private void removerAlteracao(){
		for (int i = 0; i < modelAlterados.getRowCount(); i++) {
			Boolean bool;
			if((bool = (Boolean) modelAlterados.getValueAt(i, modelAlterados.findColumn("Sel"))) != null && bool.booleanValue() == true){
				ReceberPagarBean titulo = (ReceberPagarBean) modelAlterados.getValueAt(i, modelAlterados.findColumn("Objeto"));
				titulo.setSituacao((String) modelAlterados.getValueAt(i, modelAlterados.findColumn("Sit Ant")));
				adicionaTitulo(titulo);
				modelAlterados.removeLine(i);
				i--;
			}
		}
	}
	
	/**
	 * Builds a lower-grid row from the bean. The equality check stops the same title from
	 * appearing twice in this grid.
	 */
	private void adicionaTituloAlterado(ReceberPagarBean titulo, String situacaoAnterior){
		if(titulo == null) return;
		
		if(tituloAlteradoAdicionado(titulo)) return;
		
		String cadastro = "";
		// The display name depends on the title's tipo: "P" uses the paciente's nome, "O" the
		// convenio's fantasia, and anything else the entidade's fantasia.
		if(titulo.getTipoCadastro().equalsIgnoreCase("P")){
			cadastro = titulo.getPaciente().getNome();
		}else if(titulo.getTipoCadastro().equalsIgnoreCase("O")){
			cadastro = titulo.getConvenio().getFantasia();
		}else{
			cadastro = titulo.getEntidade().getFantasia();
		}
		
		// Values must follow the model's column order, with the previous situation last in "Sit
		// Ant". "Dias Atraso" comes from Funcoes.daysBetween with the current date and the due
		// date.
		modelAlterados.addLine(new Object[]{
				cadastro,
				titulo.getNumeroDocumento(),
				Funcoes.formataData("dd/MM/yyyy", titulo.getDataVencimento()),
				Funcoes.formataDecimal(titulo.getValor().doubleValue()),
				Funcoes.formataDecimal(titulo.getValorTotal().doubleValue()),
				Funcoes.daysBetween(new Date(), titulo.getDataVencimento()),
				new Boolean(false),
				titulo,
				situacaoAnterior
		});
		
		textCodigo.setText("");
		if(textCodigo.isFocusable())
			textCodigo.grabFocus();
	}
	
	/**
	 * Linear scan using ReceberPagarBean.equals. Rows whose bean is null are skipped, and an empty
	 * grid returns false.
	 */
	private boolean tituloSelecionadoAdicionado(ReceberPagarBean bean){
		for (int i = 0; i < modelSelecionados.getRowCount(); i++) {
			if(modelSelecionados.getValueAt(i, modelSelecionados.findColumn("Objeto")) != null){
				ReceberPagarBean beanModel = (ReceberPagarBean) modelSelecionados.getValueAt(i, modelSelecionados.findColumn("Objeto"));
				if(beanModel.equals(bean)) return true;
			}
			
		}
		return false;
	}
	
	private boolean tituloAlteradoAdicionado(ReceberPagarBean bean){
		for (int i = 0; i < modelAlterados.getRowCount(); i++) {
			if(modelAlterados.getValueAt(i, modelAlterados.findColumn("Objeto")) != null){
				ReceberPagarBean beanModel = (ReceberPagarBean) modelAlterados.getValueAt(i, modelAlterados.findColumn("Objeto"));
				if(beanModel.equals(bean)) return true;
			}
			
		}
		return false;
	}
	
	/**
	 * Shows the search dialog and reads the rows it returns. Nothing happens when the result is
	 * null or empty. Otherwise each row's "Código" value loads a bean for Variaveis.filialPadrao,
	 * which is validated and then added.
	 */
	private void buscaTitulos(){
		List<HashMap<String, Object>> titulos = null;
		
		DialogBuscaTitulos diag = new DialogBuscaTitulos(Laboratorio.getInstancia());
		titulos = diag.getTitulosSelecionados();
		diag.setVisible(false);
		diag = null;
		if(titulos != null && titulos.size() > 0){
			Iterator it = titulos.iterator();
			int i = 0;
			int qtde = titulos.size();
			SplashMensagem janelaEspera = SplashMensagem.getInstancia(this);
			janelaEspera.mostrar("Adicionando títulos");
			while(it.hasNext()){
				HashMap<String, Object> reg = (HashMap<String, Object>) it.next();
				// Example with qtde 3: i runs 1, 2, 3, giving 100/3=33, then 66, then 100. The
				// integer division happens before the float cast, so arredondar adds no decimals.
				janelaEspera.setText("Adicionando títulos - " + (int) Funcoes.arredondar((float) (++i * 100 / qtde), 2) + "%");
				ReceberPagarBean titulo = null;
				try {
					// A load failure shows a warning and leaves titulo null, so that code is
					// skipped and the loop goes on.
					titulo = (ReceberPagarBean) new ReceberPagarDao().getBean(Variaveis.filialPadrao, String.valueOf(reg.get("Código")));
				} catch (ThreadDaoException e) {
					Funcoes.mensagem(this, "Não foi possível carregar os dados do título.", Funcoes.MENSAGEM_AVISO);
				}
				// validaTitulo shows its own message for each rejected title, so one search can
				// raise several warnings.
				if(titulo != null && validaTitulo(titulo)){
					adicionaTitulo(titulo);
				}
			}
			janelaEspera.apagar();
		}
	}
	
	/**
	 * Same as adicionaTituloAlterado but for the upper grid, with no "Sit Ant". Called by
	 * buscaTitulos and removerAlteracao.
	 */
	private void adicionaTitulo(ReceberPagarBean titulo){
		if(titulo == null) return;
		
		if(tituloSelecionadoAdicionado(titulo)) return;
		
		String cadastro = "";
		if(titulo.getTipoCadastro().equalsIgnoreCase("P")){
			cadastro = titulo.getPaciente().getNome();
		}else if(titulo.getTipoCadastro().equalsIgnoreCase("O")){
			cadastro = titulo.getConvenio().getFantasia();
		}else{
			cadastro = titulo.getEntidade().getFantasia();
		}
		
		modelSelecionados.addLine(new Object[]{
				cadastro,
				titulo.getNumeroDocumento(),
				Funcoes.formataData("dd/MM/yyyy", titulo.getDataVencimento()),
				Funcoes.formataDecimal(titulo.getValor().doubleValue()),
				Funcoes.formataDecimal(titulo.getValorTotal().doubleValue()),
				Funcoes.daysBetween(new Date(), titulo.getDataVencimento()),
				new Boolean(false),
				titulo
		});
		
		textCodigo.setText("");
		if(textCodigo.isFocusable())
			textCodigo.grabFocus();
	}
	
	/**
	 * Accepts only situation "A", "S", "V" or "T" (case-insensitive) together with type "R". The
	 * type check runs only when the situation passed, so each title gets at most one message. On
	 * rejection the code text is selected and focused.
	 */
	private boolean validaTitulo(ReceberPagarBean titulo){
		boolean erro = false;
		if(titulo.getSituacao() == null || !(titulo.getSituacao().equalsIgnoreCase("A") || 
				titulo.getSituacao().equalsIgnoreCase("S") || titulo.getSituacao().equalsIgnoreCase("V") || 
				titulo.getSituacao().equalsIgnoreCase("T"))){
			// The code is passed through Tipos.tipoSituacaoReceberPagar for display in the
			// message.
			Funcoes.mensagem(this, "Somente títulos com situação 'Aberto' podem ser protestados.\nA situação do título é: '" + Tipos.tipoSituacaoReceberPagar(titulo.getSituacao()) + "'.", Funcoes.MENSAGEM_AVISO);
			erro = true;
		}
		
		if(!erro && (titulo.getTipo() == null || titulo.getTipo().equalsIgnoreCase("R") == false)){
			Funcoes.mensagem(this, "Somente títulos a receber podem ser protestados.", Funcoes.MENSAGEM_AVISO);
			erro = true;
		}
		
		if(erro){
			textCodigo.selectAll();
			if(textCodigo.isFocusable())
				textCodigo.grabFocus();
			return false;
		}
		return true;
	}	

	/**
	 * Label, field and search button keep their natural size. A trailing weighted empty label
	 * takes the leftover width and holds them at the left.
	 */
	private void montaPainelBusca(){
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1,1,1,1);
		c.weightx = 0.0;
		c.weighty = 0.0;
		panelBusca.add(labelCodigo, c);
		
		c.gridx++;
		panelBusca.add(textCodigo, c);

		c.gridx++;
		panelBusca.add(buttonBusca, c);
		
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelBusca.add(new JLabel(), c);
		
	}
	
	/**
	 * Builds three 10x10 color swatches, each followed by a 10-point label, separated by two-space
	 * labels, with a weighted filler at the end.
	 */
	private void montaPainelLegendas(){
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1,1,1,1);
		c.weightx = 0.0;
		c.weighty = 0.0;
		
		JPanel pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_AVISO_COBRANCA);
		panelLegendas.add(pnlCorLegenda, c);

		JLabel lblLegenda = new JLabel("Aviso de Cobrança");
		Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		panelLegendas.add(lblLegenda, c);
		

		c.gridx++;
		panelLegendas.add(new JLabel("  "), c);
		
		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_CARTORIO);
		c.gridx++;
		panelLegendas.add(pnlCorLegenda, c);

		lblLegenda = new JLabel("Cartório");
		font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		panelLegendas.add(lblLegenda, c);
		
		c.gridx++;
		panelLegendas.add(new JLabel("  "), c);
		
		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_PROTESTO);
		c.gridx++;
		panelLegendas.add(pnlCorLegenda, c);

		lblLegenda = new JLabel("Protesto");
		font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		panelLegendas.add(lblLegenda, c);
		
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelLegendas.add(new JLabel(), c);
		
	}
	
	/**
	 * gridwidth 7 lets the scroll pane span the seven cells of the button row below: two selection
	 * buttons, a stretching spacer and four action buttons.
	 */
	private void montaPainelSelecionados(){
		panelSelecionados.setBorder(BorderFactory.createTitledBorder("Títulos Selecionados"));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 7;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1,1,1,1);
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelSelecionados.add(scrollSelecionados, c);
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		panelSelecionados.add(buttonSelecionarTodos, c);
		c.gridx++;
		panelSelecionados.add(buttonLimparSelecao, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelSelecionados.add(new JLabel(), c);
		c.gridx++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		panelSelecionados.add(buttonAviso, c);
		c.gridx++;
		panelSelecionados.add(buttonCartorio, c);
		c.gridx++;
		panelSelecionados.add(buttonProtesto, c);
		c.gridx++;
		panelSelecionados.add(buttonAberto, c);
	}
	
	/**
	 * gridwidth 4 matches the row below: two selection buttons, the spacer and the remove button.
	 */
	private void montaPainelAlterados(){
		panelAlterados.setBorder(BorderFactory.createTitledBorder("Títulos Alterados"));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 4;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1,1,1,1);
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelAlterados.add(scrollAlterados, c);
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		panelAlterados.add(buttonSelecionarTodosAlterados, c);
		c.gridx++;
		panelAlterados.add(buttonLimparSelecaoAlterados, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelAlterados.add(new JLabel(), c);
		c.gridx++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		panelAlterados.add(buttonRemover, c);
	}
	
	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}

	@Override
	public void cancelar() {
		// Continues only when the confirmation dialog returns YES_OPTION; any other answer
		// keeps the current lists.
		if(Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) return;
		// Same reset that salvar ends with: empty grids and status back to 1.
		limparCampos();
		setStatus(1);
		controlaCampos();
	}
	
	/**
	 * Clears both grids and the checkbox. Situation changes already set on the dropped beans are
	 * not written, since only salvar writes them.
	 */
	private void limparCampos(){
		textCodigo.setText("");
		modelSelecionados.clear();
		modelAlterados.clear();
		checkEmitirAviso.setSelected(false);
	}
	
	/**
	 * Overrides with empty bodies, so these base actions do nothing on this screen.
	 */
	@Override
	@Deprecated
	public void editar() {}

	@Override
	@Deprecated
	public void excluir() {}
	
	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	@Override
	public void fechar() {
		// In status 1 the window hides at once. Otherwise it hides only if the question returns 0,
		// which is JOptionPane.YES_OPTION.
		if( getStatus() != 1 ){
			if(Funcoes.mensagem( this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA ) != 0 )
				return;
		}
		this.setVisible( false );
	}

	@Override
	public void novo() {
		limparCampos();
		// Status 2 is what controlaCampos checks to enable the inputs, so it must be set before
		// that call.
		setStatus( 2 );
		controlaCampos();
		if(textCodigo.isEnabled()){
			if(textCodigo.isFocusable())
				textCodigo.grabFocus();
		}
	}

	@Override
	public void salvar() {
		// validaCampos rejects the save when the lower grid is empty.
		if(validaCampos() == false) return;
		
		RelatorioAvisoCobranca relatorioAviso = null;
		if(checkEmitirAviso.isSelected()){
			relatorioAviso = new RelatorioAvisoCobranca(false);
		}
		
		// Each row is handled in turn: stamp user and date, write through the service, then call
		// Conexao.arquivaSQL. A failure calls Conexao.anulaSQL and shows a warning, and the loop
		// moves on to the next row.
		for (int i = 0; i < modelAlterados.getRowCount(); i++) {
			ReceberPagarBean bean = (ReceberPagarBean) modelAlterados.getValueAt(i, modelAlterados.findColumn("Objeto"));
			bean = configuraDataAlteracaoTitulo(bean);
			try {
				service.gravaAutoCopiaSemCommit(bean, 1, Variaveis.filialPadrao, getCopiaFiliais());
				Conexao.arquivaSQL();

				// A notice is printed only for titles now at "V", and only after their write and
				// arquivaSQL have not thrown.
				if(checkEmitirAviso.isSelected() && bean.getSituacao().equalsIgnoreCase("V") && relatorioAviso != null){
					relatorioAviso.imprimirPressionado(String.valueOf(bean.getCodigo()));
				}

			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				Funcoes.mensagem(this, "Não foi possível salvar as alterações nos títulos. - " + e.getMessage(), Funcoes.MENSAGEM_AVISO);
			}
		}
		// Both grids are cleared and the status returns to 1 after the loop, even when some rows
		// failed.
		limparCampos();
		setStatus(1);
		controlaCampos();
	}
	
	/**
	 * Protected hook whose result is passed as the last argument of gravaAutoCopiaSemCommit. It
	 * returns null here, and a subclass can override it.
	 */
	protected String getCopiaFiliais(){
		return null;
	}

	private void controlaCampos(){
		// Everything is enabled only in status 2. The four action buttons and the checkbox also
		// need Acesso.getAcesso to approve their module code.
		boolean habilitar = getStatus() == 2;
		
		textCodigo.setEnabled(habilitar);
		
		buttonBusca.setEnabled(habilitar);
		buttonSelecionarTodos.setEnabled(habilitar);
		buttonLimparSelecao.setEnabled(habilitar);
		buttonCartorio.setEnabled(habilitar && Acesso.getAcesso(getModuloCartorio()));
		buttonProtesto.setEnabled(habilitar && Acesso.getAcesso(getModuloProtesto()));
		buttonAberto.setEnabled(habilitar && Acesso.getAcesso(getModuloReabrir()));
		buttonAviso.setEnabled(habilitar && Acesso.getAcesso(getModuloAviso()));
		checkEmitirAviso.setEnabled(habilitar && Acesso.getAcesso(getModuloEmitirAviso()));
		buttonSelecionarTodosAlterados.setEnabled(habilitar);
		buttonLimparSelecaoAlterados.setEnabled(habilitar);
		buttonRemover.setEnabled(habilitar);
		
		tableSelecionados.setEnabled(habilitar);
		tableAlterados.setEnabled(habilitar);
	}
	
	/**
	 * Stamps a UsuarioVO coded with Variaveis.login and the current time on the pair matching the
	 * code: "T" sets the cartório fields, "S" the protesto fields, "V" the aviso fields. "A",
	 * other codes, a null situation and a null bean pass through unchanged. The same instance is
	 * returned.
	 */
	private ReceberPagarBean configuraDataAlteracaoTitulo(ReceberPagarBean bean){
		if(bean != null && bean.getSituacao() != null){
			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
			if(bean.getSituacao().equalsIgnoreCase("T")){
				bean.setUsuarioCartorioCobranca(usuario);
				bean.setDataCartorioCobranca(new Date());
			} else if(bean.getSituacao().equalsIgnoreCase("S")){
				bean.setUsuarioProtestoCobranca(usuario);
				bean.setDataProtestoCobranca(new Date());
			} else if(bean.getSituacao().equalsIgnoreCase("V")){
				bean.setUsuarioAvisoCobranca(usuario);
				bean.setDataAvisoCobranca(new Date());
			} 
		}
		return bean;
	}
	
	@Override
	public boolean validaCampos() {
		/* Campos Obrigatórios */
		if(modelAlterados.getRowCount() <= 0){
			Funcoes.mensagem(this, "Não há títulos alterados.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		return true;
	}
	
	/**
	 * Each module code is parsed from its digit string, and parseLong drops the leading zero.
	 * Example: "0600400901" becomes 600400901. The cartório, protesto, reabrir, aviso and
	 * emitir-aviso codes feed controlaCampos.
	 */
	public static long getModuloAcesso(){
		return Long.parseLong("0600400900");
	}
	
	public static long getModuloCartorio(){
		return Long.parseLong("0600400901");
	}
	
	public static long getModuloProtesto(){
		return Long.parseLong("0600400902");
	}
	
	public static long getModuloReabrir(){
		return Long.parseLong("0600400903");
	}
	
	public static long getModuloAviso(){
		return Long.parseLong("0600400904");
	}
	
	public static long getModuloEmitirAviso(){
		return Long.parseLong("0600400905");
	}
}
