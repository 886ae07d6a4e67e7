/*
 * Lets the user build a list of filial/convênio pairs in a four-column table, which callers fill
 * with adicionaFiliais and read back with getFiliais. The user types or searches a filial code and
 * a convênio code. The focus-lost handlers fill the read-only description fields from the
 * database, and OK validates the pair in adicionaFilialConvenio before adding it. A pending
 * multi-selection from the "+" button instead makes OK add one row per selected convênio. Double
 * click or space loads a row back into the fields so the next OK overwrites it, and Delete removes
 * it. When the integration type is "F", the filial widgets are not shown and the filial is fixed
 * to Variaveis.filialPadrao.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

class PesquisaFaturaPorFilial extends AbstractDialogoOKCancelar {

	JLabel labelFiliais = new JLabel("Filial:");
	TTextField txtCodFilial = new TTextField(5,TTextField.INTEIRO);
	JButton buscaFilial = new JButton();
	TTextField txtDescFilial = new TTextField();
	JLabel labelConvenio = new JLabel("Convênio:");
	TTextField txtCodConvenioFilial = new TTextField(5,TTextField.INTEIRO);
	JButton bBuscaConvenioFilial = new JButton();
	
	// Botão para abrir a seleção de convênios
	JButton buscaSelecionadaConvenio = ComponenteFactory.novoJButton("+",this);
	
	TTextField txtDescConvenioFilial = new TTextField();
	JButton bOKFilial = new JButton("OK");
	ModeloGridTable modeloFilial = new ModeloGridTable(new String[] {"Filial","Descrição","Convênio","Fantasia"});
	JTable tableFilial = new JTable(modeloFilial);
	JScrollPane scrollFilial = new JScrollPane(tableFilial);
	
	// Variáveis para armazenar os dados recebidos da seleção de convênios
	private String filtroFiltro = null;
	/**
	 * Filled only by the "+" dialog, with convênio codes as keys and descriptions as values. While
	 * it is non-empty, OK uses it instead of the typed convênio code. limpaCampos clears it in
	 * place, while the convênio focus-lost handler and the "+" dialog replace it with a new map.
	 */
	private Map<String, String> convenioCodigoDescricao = new HashMap<String, String>();

	/**
	 * Column positions follow the header order given to modeloFilial; getFiliais and
	 * adicionaFiliais use the literal positions 0 to 3 in the same order.
	 */
	private static final int COLUNA_CODIGO_FILIAL		= 0;
	private static final int COLUNA_DESCRICAO_FILIAL	= 1;
	private static final int COLUNA_CODIGO_CONVENIO		= 2;
	private static final int COLUNA_DESCRICAO_CONVENIO	= 3;
	
	/**
	 * Index of the row loaded by editaTableFilial, or -1 when OK should append a new row instead
	 * of overwriting one.
	 */
	private int linhaTableFilial = -1;
	/**
	 * Convênio code that may not be paired with the default filial, checked in
	 * adicionaFilialConvenio.
	 */
	private String codigoConvenioAtual = "";


	/**
	 * Any owner that is not a Frame is cast to Dialog, so an owner of another type throws
	 * ClassCastException.
	 */
	public static PesquisaFaturaPorFilial novaInstancia(Object owner) {
		return (owner instanceof Frame)
					? new PesquisaFaturaPorFilial((Frame) owner)
					: new PesquisaFaturaPorFilial((Dialog) owner);
	}
	
	public PesquisaFaturaPorFilial(Frame owner) {
		super(owner, "Filiais para faturar");
		montaTela();
		// Under integration type "F" the filial field is never added to the panel, so focus starts
		// on the convênio code.
		ScreenUtil.requisitarFoco((ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F"))?txtCodConvenioFilial:txtCodFilial);
	}
	
	public PesquisaFaturaPorFilial(Dialog owner) {
		super(owner, "Filiais para faturar");
		montaTela();
		ScreenUtil.requisitarFoco((ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F"))?txtCodConvenioFilial:txtCodFilial);		
	}
	
	/**
	 * An empty code disables the "+" button, and a later non-empty code does not enable it again.
	 */
	public void setCodigoConvenioAtual (String codigo) {
		codigoConvenioAtual = codigo;
		
		if (Funcoes.textoVazio(codigo)) {
			buscaSelecionadaConvenio.setEnabled(false);
		}
	}
	
	public void limparFiliais () {
		modeloFilial.clear();
	}
	
	/**
	 * Rows are appended as given, without the duplicate check that procuraFilial applies to rows
	 * added through OK.
	 */
	public void adicionaFiliais (List<FiliaisConvenios> f) {
		for (FiliaisConvenios c : f) {
			modeloFilial.addLine(new String[]{c.codigoFilial,c.descricaoFilial,c.codigoConvenio,c.descricaoConvenio});
		}
	}
	
	/**
	 * Builds a new list from the current table rows, calling toString on each cell in column
	 * order; a null cell would throw NullPointerException.
	 */
	public List<FiliaisConvenios> getFiliais () {
		List<FiliaisConvenios> retorno = new ArrayList<FiliaisConvenios>();
		for (int i=0;i<modeloFilial.getRowCount();i++) {
			retorno.add(new FiliaisConvenios(modeloFilial.getValueAt(i, 0).toString()
						,modeloFilial.getValueAt(i, 1).toString()
						,modeloFilial.getValueAt(i, 2).toString()
						,modeloFilial.getValueAt(i, 3).toString()));
		}
		return retorno;
	}
	
	/**
	 * Lays out one row of input widgets with the table below it, then attaches every listener;
	 * gridx is advanced after each widget so the columns stay in order.
	 */
	private void montaTela() {
		JPanel panel = getPanelCentral();
		
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1,1,0,0);
		c.weightx=0;
		c.weighty=0;
		
		// In "F" mode the filial widgets are skipped, but txtCodFilial still receives the default
		// filial. The convênio lookups and adicionaFilialConvenio need a non-empty filial code, so
		// they keep working.
		if (!ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F")) {
			panel.add(labelFiliais,c);
			c.gridx++;
			txtCodFilial.setPreferredSize(new Dimension(49,20));
			txtCodFilial.setMinimumSize(new Dimension(49,20));
			panel.add(txtCodFilial,c);
			c.gridx++;
			buscaFilial.setPreferredSize(new Dimension(20,20));
			buscaFilial.setMinimumSize(new Dimension(20,20));
			c.gridx++;
			Funcoes.imagemPesquisa(buscaFilial);
			buscaFilial.setFocusable(false);
			panel.add(buscaFilial,c);
			c.gridx++;
			c.weightx=1;
			c.fill = GridBagConstraints.HORIZONTAL;
			txtDescFilial.setPreferredSize(new Dimension(20,20));
			txtDescFilial.setMinimumSize(new Dimension(20,20));
			txtDescFilial.setEditable(false);
			txtDescFilial.setFocusable(false);
			panel.add(txtDescFilial,c);
			c.gridx++;
			c.weightx=0;
			c.fill = GridBagConstraints.NONE;
			// The wider left inset separates the convênio group from the filial group; it is
			// restored to 1 right after the convênio label.
			c.insets = new Insets(1,20,0,0);
		} else {
			txtCodFilial.setText(Variaveis.filialPadrao);
		}
		
		panel.add(labelConvenio,c);
		c.gridx++;
		c.insets = new Insets(1,1,0,0);		
		txtCodConvenioFilial.setPreferredSize(new Dimension(69,20));
		txtCodConvenioFilial.setMinimumSize(new Dimension(69,20));
		panel.add(txtCodConvenioFilial,c);
		c.gridx++;
		bBuscaConvenioFilial.setPreferredSize(new Dimension(20,20));
		bBuscaConvenioFilial.setMinimumSize(new Dimension(20,20));
		Funcoes.imagemPesquisa(bBuscaConvenioFilial);
		bBuscaConvenioFilial.setFocusable(false);
		panel.add(bBuscaConvenioFilial,c);
		
		// Botão de seleção de convênios
		montaButtonSelecionarConvenios (panel, c);
		
		c.gridx++;
		c.weightx=1;
		c.fill = GridBagConstraints.HORIZONTAL;
		txtDescConvenioFilial.setPreferredSize(new Dimension(20,20));
		txtDescConvenioFilial.setMinimumSize(new Dimension(20,20));
		txtDescConvenioFilial.setEditable(false);
		txtDescConvenioFilial.setFocusable(false);
		panel.add(txtDescConvenioFilial,c);
		c.gridx++;
		c.weightx=0;
		c.fill = GridBagConstraints.NONE;
		bOKFilial.setPreferredSize(new Dimension(40,20));
		bOKFilial.setMinimumSize(new Dimension(40,20));
		bOKFilial.setMargin(new Insets(0,0,0,0));
		c.insets = new Insets(1,1,0,1);
		bOKFilial.setMnemonic('K');
		panel.add(bOKFilial,c);
		
		c.gridy++;
		c.gridx = 0;
		// The table spans every column used by the input row above it.
		c.gridwidth = 11;
		c.insets = new Insets(1,1,0,0);
		c.fill = GridBagConstraints.BOTH;
		c.weightx=1;
		c.weighty=1;
		panel.add(scrollFilial,c);
		modeloFilial.setColumnSize(new int[]{70,0,70,0},tableFilial);
		setSize(600,300);
		setResizable(false);
		
		tableFilial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Delete asks for confirmation, and YES_OPTION removes the row. Space loads the row
				// for editing, the same as a double click.
				if (tableFilial.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE
						&& Funcoes.mensagem(PesquisaFaturaPorFilial.this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					int linhaRemovida = tableFilial.getSelectedRow();
					modeloFilial.removeLine(linhaRemovida);
					// Keeps the edited-row index pointing at the same row. For example, while row
					// 3 is being edited, deleting row 1 turns the index into 2. Deleting row 3
					// itself cancels the edit, so the next OK appends.
					if (linhaRemovida == linhaTableFilial)
						linhaTableFilial = -1;
					else if (linhaRemovida < linhaTableFilial)
						linhaTableFilial--;
				} else if (tableFilial.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_SPACE) 
					editaTableFilial(tableFilial.getSelectedRow());
			}
		});
		tableFilial.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && tableFilial.getSelectedRow() > -1)
					editaTableFilial(tableFilial.getSelectedRow());
			}
		});
		// A pending "+" selection wins over the typed convênio code. Each map entry goes through
		// adicionaFilialConvenio with the current filial. If a row was being edited, the first
		// accepted entry overwrites it and the later ones append.
		bOKFilial.addActionListener(action -> {
			
			// Ao clicar no botão OK adiciona os convênios selecionados
			if(convenioCodigoDescricao != null && !convenioCodigoDescricao.isEmpty()) {
				
				for (Map.Entry<String, String> entry : convenioCodigoDescricao.entrySet())
				{
					adicionaFilialConvenio(entry.getKey(), entry.getValue());
				}
				
				// The filial fields are cleared so the next entry starts blank, except in "F" mode
				// where the filial stays fixed.
				if (!ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F")) {
					txtCodFilial.setText("");
					txtDescFilial.setText("");
				}
				
				limpaCampos();
			}
			else if (!Funcoes.textoVazio(txtCodConvenioFilial.getText())) {
				adicionaFilialConvenio(txtCodConvenioFilial.getText(), txtDescConvenioFilial.getText());
				if (!ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F")) {
					txtCodFilial.setText("");
					txtDescFilial.setText("");
				}
				limpaCampos();
			}
			
			// Focus returns to the first visible code field.
			ScreenUtil.requisitarFoco((!ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F"))?txtCodFilial:txtCodConvenioFilial);
		});
		buscaFilial.addActionListener(action -> {
			buscaFilial();
		});
		bBuscaConvenioFilial.addActionListener(action -> {
			buscaConvenioFilial();
		});

		// Leaving the filial field looks up its description. codigoNumerico puts only parsed
		// digits into the filter, so "  007 " becomes "fil_codigo = 7". Non-numeric text raises
		// NumberFormatException, which is shown through ErrorLogger.
		txtCodFilial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodFilial.getText()))
					try {
						StringBuilder buf = new StringBuilder("fil_codigo = ");
						buf.append(codigoNumerico(txtCodFilial.getText()));
						txtDescFilial.setText(DBUtil.getDescricao("select fil_descricao from filiais_postocoleta",buf.toString(),"fil_descricao"));
					} catch (SQLException | NumberFormatException sqlex) {
						ErrorLogger.mostraMensagem(PesquisaFaturaPorFilial.this,sqlex.getMessage(),sqlex.getStackTrace(),"FaturaPorFilial");
					}
			}
		});
		txtCodConvenioFilial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// The lookup needs both codes, because the convênio description is searched for
				// that filial.
				if (!Funcoes.textoVazio(txtCodFilial.getText()) && !Funcoes.textoVazio(txtCodConvenioFilial.getText()))
					try {
						StringBuilder buf = new StringBuilder();
						buf.append(" fil_codigo = ").append(codigoNumerico(txtCodFilial.getText()));
						buf.append(" and con_codigo = ").append(codigoNumerico(txtCodConvenioFilial.getText()));
						txtDescConvenioFilial.setText(DBUtil.getDescricao("select con_fantasia from convenios",buf.toString(),"con_fantasia"));

						// Ao sair do campo reseta a seleção de convênios
						filtroFiltro = null;
						convenioCodigoDescricao = new HashMap<String, String>();
					} catch (SQLException | NumberFormatException sqlex) {
						ErrorLogger.mostraMensagem(PesquisaFaturaPorFilial.this,sqlex.getMessage(),sqlex.getStackTrace(),"FaturaPorFilial");
					}
			}
		});
		// F2 opens the filial search, the same as the search button.
		txtCodFilial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buscaFilial();
			}
		});
		txtCodConvenioFilial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buscaConvenioFilial();
			}
		});
	}
	
	/**
	 * Normalizes a code by parsing it as a long. Empty, non-numeric or out-of-range text throws
	 * NumberFormatException, which the focus handlers catch.
	 */
	private static String codigoNumerico(String texto) {
		return String.valueOf(Long.parseLong(texto.trim()));
	}
	
	// Monta o botão que abre o diálogo de seleção de convênios da filial
	private void montaButtonSelecionarConvenios(JPanel panel, GridBagConstraints c) {
		
		// A zero left inset places the "+" button right against the convênio search button.
		c.insets = new Insets(1,0,0,0);

		buscaSelecionadaConvenio.setPreferredSize(new Dimension(20,20));
		buscaSelecionadaConvenio.setMinimumSize(new Dimension(20,20));				
		c.gridx++;
		buscaSelecionadaConvenio.setForeground(new Color(255,103,1));
		buscaSelecionadaConvenio.setFocusable(false);
		panel.add(buscaSelecionadaConvenio, c);
		
		buscaSelecionadaConvenio.addActionListener(action -> {
			// The "+" dialog needs a filial code to list that filial's convênios. The previous
			// selection is passed back so it can start from it.
			if (!Funcoes.textoVazio(txtCodFilial.getText())) {
				
				DialogoFiltroConvenio filtro = DialogoFiltroConvenio.novaInstancia(Laboratorio.getInstancia(), filtroFiltro, txtCodFilial.getText());
				
				// On confirmation, the typed convênio code is cleared. The selection text is shown
				// in the description field, and the map becomes the pending selection for OK.
				if (filtro.ok()) {
					txtCodConvenioFilial.setText("");
					txtDescConvenioFilial.setText("");
					filtroFiltro = filtro.getConvenioSelecionadas();
					txtDescConvenioFilial.setText(filtroFiltro);
					convenioCodigoDescricao = filtro.getMapConvenioCodigoDescricao(); 
				}
			}
		});
	}
	
	// Limpa a seleção de convênios e os campos de convênio
	private void limpaCampos(){
		// Called after OK has consumed the selection, so the next OK falls back to the typed
		// convênio code.
		convenioCodigoDescricao.clear();
		filtroFiltro = null;
		txtCodConvenioFilial.setText("");
		txtDescConvenioFilial.setText("");
	}
	
	/**
	 * Validates one pair and writes it to the table, overwriting the row under edit or appending.
	 */
	private void adicionaFilialConvenio(String conCodigo, String conDescricao) {
		// In "F" mode the filial fields are reset to the defaults, because editaTableFilial may
		// have loaded another filial into them.
		if (ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F")) {
			txtCodFilial.setText(Variaveis.filialPadrao);
			txtDescFilial.setText(Variaveis.descricaoFilialPadrao);
		}
		
		// The pair is ignored when either code is blank or either description is "Não cadastrado".
		if (txtCodFilial.getText().trim().length() > 0 && conCodigo.trim().length() > 0 && !txtDescFilial.getText().equals("Não cadastrado") && !conDescricao.equals("Não cadastrado")) {
			// Exact text comparison. If filialPadrao is "1" and codigoConvenioAtual is "25",
			// filial "1" with convênio "25" shows an error and the table is unchanged, while "01"
			// would not match.
			if (txtCodFilial.getText().equals(String.valueOf(Variaveis.filialPadrao)) && conCodigo.equals(codigoConvenioAtual))
				Funcoes.mensagem(this,"O convênio não pode faturar ele mesmo",Funcoes.MENSAGEM_ERRO);
			else if (!procuraFilial(txtCodFilial.getText(),conCodigo)) {
				if (linhaTableFilial > -1) {
					modeloFilial.setValueAt(txtCodFilial.getText(),linhaTableFilial , COLUNA_CODIGO_FILIAL);
					modeloFilial.setValueAt(txtDescFilial.getText(),linhaTableFilial, COLUNA_DESCRICAO_FILIAL);
					modeloFilial.setValueAt(conCodigo, linhaTableFilial, COLUNA_CODIGO_CONVENIO);
					modeloFilial.setValueAt(conDescricao, linhaTableFilial, COLUNA_DESCRICAO_CONVENIO);
					linhaTableFilial = -1;
				} else {
					modeloFilial.addLine(new String[]{txtCodFilial.getText(),txtDescFilial.getText(),conCodigo,conDescricao});
				}
			} else
				linhaTableFilial = -1;
		}
	}
	
	/**
	 * Linear scan comparing the filial and convênio columns as exact strings. Cells are cast to
	 * String, which holds because every insert in this class stores strings.
	 */
	private boolean procuraFilial(String filial, String convenio) {
		boolean retorno = false;
		for (int i=0; i<modeloFilial.getRowCount(); i++) {
			retorno = ((String)modeloFilial.getValueAt(i, COLUNA_CODIGO_FILIAL)).equals(filial) && ((String)modeloFilial.getValueAt(i, COLUNA_CODIGO_CONVENIO)).equals(convenio);
			if (retorno)
				break;
		}
		return retorno;
	}
	
	/**
	 * Loads the row into the input fields so the next OK overwrites it. A pending "+" selection is
	 * left in place and still takes precedence at OK.
	 */
	private void editaTableFilial (int linha) {
		linhaTableFilial = linha;
		txtCodFilial.setText(modeloFilial.getValueAt(linhaTableFilial,COLUNA_CODIGO_FILIAL).toString());
		txtDescFilial.setText(modeloFilial.getValueAt(linhaTableFilial,COLUNA_DESCRICAO_FILIAL).toString());
		txtCodConvenioFilial.setText(modeloFilial.getValueAt(linhaTableFilial,COLUNA_CODIGO_CONVENIO).toString());
		txtDescConvenioFilial.setText(modeloFilial.getValueAt(linhaTableFilial,COLUNA_DESCRICAO_CONVENIO).toString());
		txtCodFilial.grabFocus();
	}
	
	/**
	 * Only the code is copied from the search result. The description is filled by the focus-lost
	 * handler when focus later leaves txtCodFilial.
	 */
	private void buscaFilial () {
		Hashtable resultado = Pesquisas.filial(this,true);
		if (resultado != null) {
			txtCodFilial.setText(resultado.get("fil_codigo").toString());
		}
		txtCodFilial.requestFocus();		
	}

	private void buscaConvenioFilial () {
		// The convênio search is filtered by filial, so nothing happens until a filial code is
		// present.
		if (txtCodFilial.getText().trim().length() > 0) {
			Hashtable resultado = Pesquisas.convenio(this,txtCodFilial.getText(),false,true);
	
			if (resultado != null) {
				txtCodConvenioFilial.setText(resultado.get("con_codigo").toString());
			}
			txtCodConvenioFilial.requestFocus();
		}
	}
}
