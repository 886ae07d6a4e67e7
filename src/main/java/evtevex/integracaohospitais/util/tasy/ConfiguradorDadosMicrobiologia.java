/*
 * Swing OK/Cancel dialog where the user maps mapping fields (listaCampos) onto microorganism data
 * and attaches medications to each microorganism. The upper grid holds one row per microorganism,
 * and its last cell is that microorganism's ArrayList of DadosMedicamento. The lower grid shows
 * only the selected microorganism's medications and is rebuilt from that list by
 * atualizaMedicamentos. In each panel, OK adds or saves the form, Space loads a row for editing
 * and Delete removes it, while the isEditando/linhaEditando pairs track the row under edit.
 * isWebService adds a leading code column, shifting every index read through the getColuna
 * methods.
 */
package evtevex.integracaohospitais.util.tasy;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Classe destinada a configuração da associação dos dados de Microbiologia
 * com os campos do mapeamento.
 */
class ConfiguradorDadosMicrobiologia extends AbstractDialogoOKCancelar
{
	/** indice da coluna do codigo do microorganismo na tabela */
	private final int COLUNA_MICROORGANISMO_CODIGO_TASY = 0;
	
	/** indice da coluna do codigo do medicamento na tabela */
	private final int COLUNA_MEDICAMENTO_CODIGO_TASY = 0;
		
	/** label descritiva do código do microorganismo */
	private JLabel labelCodigoMicroorganismo = new JLabel("Cod.Tasy");
	
	/** label descritiva da descrição do microorganismo */
	private JLabel labelDescricaoMicroorganismo = new JLabel("Descrição");
	
	/** label descritiva da quantidade do microorganismo */
	private JLabel labelQuantidadeMicroorganismo = new JLabel("Quantidade");
	
	/** label descritiva da amostra do microorganismo */
	private JLabel labelAmostraMicroorganismo = new JLabel("Amostra");

	/** label descritiva do código do medicamento */
	private JLabel labelCodigoMedicamento = new JLabel("Cód. Tasy");
	
	/** label descritiva da descrição do medicamento */
	private JLabel labelDescricaoMedicamento = new JLabel("Descrição");
	
	/** label descritiva da descrição do resultado */
	private JLabel labelResultadoMedicamento = new JLabel("Resultado");
	
	
	/** campo de texto de código do microorganismo */
	private TTextField textCodigoMicroorganismo = new TTextField(10, TTextField.TEXTO);
	
	/** campo de texto de código do medicamento */
	private TTextField textCodigoMedicamento = new TTextField(10, TTextField.TEXTO);
	
	/** combo de descrição do microorganismo */
	private JComboBox comboDescricaoMicroorganismo = new JComboBox();
	
	/** combo de quantidade do microorganismo */
	private JComboBox comboQuantidadeMicroorganismo = new JComboBox();
	
	/** combo de amostra do microorganismo */
	private JComboBox comboAmostraMicroorganismo = new JComboBox();
	
	/** combo de descrição do medicamento */
	private JComboBox comboDescricaoMedicamento = new JComboBox();
	
	/** combo de resultado do medicamento */
	private JComboBox comboResultadoMedicamento = new JComboBox();
	

	/** botão ok do microorganismo */
	private JButton buttonOkMicroorganismo = new JButton("OK");
	
	/** botão ok do medicamento */
	private JButton buttonOkMedicamento = new JButton("OK");
	
	/**
	 * Opens the germ association window; montaPanelBotoes puts it in the base dialog's left button
	 * panel.
	 */
	private JButton buttonAssociarGermes = new JButton("Germes");
	
	/**
	 * Opens the medication association window; also placed in the left button panel by
	 * montaPanelBotoes.
	 */
	private JButton buttonAssociarMedicamentos = new JButton("Medicamentos");
	
	/** model de microorganismos */
	private ModeloGridTable modeloMicroorganismos = new ModeloGridTable(getCamposMicro());
	
	/** model de medicamentos */
	private ModeloGridTable modeloMedicamentos = new ModeloGridTable(getCamposMed());
	
	/** grid de microorganismos */
	private JTable tableMicroorganismos = new JTable(modeloMicroorganismos);
	
	/** grid de medicamentos */
	private JTable tableMedicamentos = new JTable(modeloMedicamentos);
	
	/** scroll de microorganismos */
	private JScrollPane scrollMicroorganismos = new JScrollPane(tableMicroorganismos);
	
	/** scroll de medicamentos */
	private JScrollPane scrollMedicamentos = new JScrollPane(tableMedicamentos);
	
	/** panel de microorganismos */
	private JPanel panelMicroorganismos = new JPanel(new GridBagLayout());
	
	/** panel de medicamentos */
	private JPanel panelMedicamentos = new JPanel(new GridBagLayout());
	
	
	/** flag indicando se está editando um microorganismo */
	private boolean isEditandoMicroorganismo = false;
	
	/** linha de microorganismo editando */
	private int linhaEditandoMicroorganismo = -1;
	
	/** flag indicando se está editando um medicamento */
	private boolean isEditandoMedicamento = false;
	
	/** linha de medicamento editando */
	private int linhaEditandoMedicamento = -1;
	
	
	/** lista de campos informados pelo usuário no mapeamento */
	private List<String> listaCampos = null;
	
	/**
	 * Selects the layout with a leading code column in both grids and visible code fields; it is
	 * set only by the Dialog constructor and must be set before montaTela, because the layout,
	 * headers and column getters all read it.
	 */
	private boolean isWebService = false;
	
	/**
	 * Stores the fields and the mode before building the screen, then loads the existing
	 * associations; preencheDados must come after montaTela because montaPanelMicroorganismos
	 * replaces the grid models, and rows added earlier would be lost with the old model.
	 */
	public ConfiguradorDadosMicrobiologia(Dialog pai, List<String> listacampos, List<DadosMicroorganismo> listaMicroorganismos, boolean isWebService)
	{
		super(pai, "Dados de Microbiologia");
		this.listaCampos = listacampos;
		this.isWebService = isWebService;
		montaTela();
		preencheDados(listaMicroorganismos);
	}
	
	/**
	 * Column holding the microorganism's medication list, stored after the visible cells: 3
	 * without the code column, 4 with it, e.g. row {codigo, descricao, quantidade, amostra, lista}
	 * has the list at 4.
	 */
	private int getColunaArrayMedicamentoMicro() {
		if (isWebService) {
			return 4;
		} else {
			return 3;
		}
	}
	/**
	 * Sample column: 2, or 3 when the code column comes first.
	 */
	private int getColunaAmostraMicro() {
		if (isWebService) {
			return 3;
		} else {
			return 2;
		}
	}
	/**
	 * Quantity column: 1, or 2 when the code column comes first.
	 */
	private int getColunaQuantidadeMicro() {
		if (isWebService) {
			return 2;
		} else {
			return 1;
		}
	}
	/**
	 * Microorganism description column: 0, or 1 when the code column comes first.
	 */
	private int getColunaDescricaoMicro() {
		if (isWebService) {
			return 1;
		} else {
			return 0;
		}
	}
	/**
	 * Medication description column: 0, or 1 when the code column comes first.
	 */
	private int getColunaDescricaoMedicamento() {
		if (isWebService) {
			return 1;
		} else {
			return 0;
		}
	}
	/**
	 * Medication result column: 1, or 2 when the code column comes first.
	 */
	private int getColunaMedicamentoResultado() {
		if (isWebService) {
			return 2;
		} else {
			return 1;
		}
	}
	
	/**
	 * Column of the DadosMedicamento object that atualizaMedicamentos stores after the visible
	 * cells: 2, or 3 with the code column; the key handlers and adicionaMedicamento read it to get
	 * back the object behind a grid row.
	 */
	private int getColunaObjetoMedicamento() {
		if (isWebService) {
			return 3;
		} else {
			return 2;
		}
	}
	
	/**
	 * The titulo argument is not used, since the title is fixed, and isWebService keeps its
	 * default false, so this dialog always uses the layout without code columns.
	 */
	public ConfiguradorDadosMicrobiologia(Frame pai, String titulo, List<String> listacampos, List<DadosMicroorganismo> listaMicroorganismos)
	{
		super(pai, "Dados de Microbiologia");
		this.listaCampos = listacampos;
		montaTela();
		preencheDados(listaMicroorganismos);
	}
	
	/**
	 * Adds the two association buttons with mnemonics e and m; each click builds a new window
	 * through novaInstancia, passing this dialog, and shows it.
	 */
	private void montaPanelBotoes() {
		JPanel panelBotoesEsquerda = getPanelBotoesEsquerda();
		buttonAssociarGermes.setMnemonic('e');
		buttonAssociarMedicamentos.setMnemonic('m');
		panelBotoesEsquerda.add(buttonAssociarGermes);
		panelBotoesEsquerda.add(buttonAssociarMedicamentos);
		
		buttonAssociarGermes.addActionListener(listener -> {
			JanelaAssociacaoGermes janela = JanelaAssociacaoGermes.novaInstancia(this);
			janela.setVisible(true);
		});
		
		buttonAssociarMedicamentos.addActionListener(listener -> {
			JanelaAssociacaoMedicamentos janela = JanelaAssociacaoMedicamentos.novaInstancia(this);
			janela.setVisible(true);
		});
	}
	
	/**
	 * Headers of the microorganism grid; the medication list stored in each row is not among them.
	 */
	private String [] getCamposMicro() {
		if (isWebService) {
			return new String [] {"Código","Descrição","Quantidade","Amostra"};
		} else {
			return new String [] {"Descrição","Quantidade","Amostra"};
		}
	}
	
	/**
	 * Headers of the medication grid; the DadosMedicamento object stored in each row is not among
	 * them.
	 */
	private String [] getCamposMed() {
		if (isWebService) {
			return new String [] {"Código","Descrição","Resultado"};
		} else {
			return new String [] {"Descrição","Resultado"};
		}
	}
	
	/**
	 * Preenche a tabela com os dados já associados.
	 * @param listaMicroorganismos - lista de dados de microorganismos
	 */
	private void preencheDados(List<DadosMicroorganismo> listaMicroorganismos)
	{
		// A null list leaves the grid empty, the same state getDadosMicroorganismos reports back
		// as null.
		if (listaMicroorganismos == null) return;
		
		for (DadosMicroorganismo microorganismo : listaMicroorganismos)
			if (isWebService) {
				// Each row keeps the microorganism's own medication list as its last cell, so
				// later changes made in the medication grid go to that list.
				modeloMicroorganismos.addLine(new Object [] 
						{microorganismo.getCodigo(), microorganismo.getDescricao(), microorganismo.getQuantidade(),  
						 microorganismo.getAmostra(), microorganismo.getMedicamentos()});
			} else {
				modeloMicroorganismos.addLine(new Object [] 
						{microorganismo.getDescricao(), microorganismo.getQuantidade(), 
						 microorganismo.getAmostra(), microorganismo.getMedicamentos()});
			}
	}
	
	
	/**
	 * Retorna a lista de microorganismo com seus medicamentos
	 * @return a lista de microorganismos
	 */
	public List<DadosMicroorganismo> getDadosMicroorganismos()
	{
		// An empty grid yields null rather than an empty list.
		if (modeloMicroorganismos.getRowCount() == 0) return null;
		
		ArrayList<DadosMicroorganismo> listaMicroorganismos = new ArrayList();
		
		for (int i = 0; i < modeloMicroorganismos.getRowCount(); i++)
		{
			// With the code column, column 0 is read as the code and the constructor taking a code
			// is used; otherwise the four-argument constructor is used and no code is read.
			if (isWebService) {
				listaMicroorganismos.add(new DadosMicroorganismo(
						(String) modeloMicroorganismos.getValueAt(i, 0),
						(String) modeloMicroorganismos.getValueAt(i, getColunaDescricaoMicro()), 
						(String) modeloMicroorganismos.getValueAt(i, getColunaQuantidadeMicro()), 
						(String) modeloMicroorganismos.getValueAt(i, getColunaAmostraMicro()), 
						(ArrayList<DadosMedicamento>) modeloMicroorganismos.getValueAt(i, getColunaArrayMedicamentoMicro())));
			} else {
				listaMicroorganismos.add(new DadosMicroorganismo(
						(String) modeloMicroorganismos.getValueAt(i, getColunaDescricaoMicro()), 
						(String) modeloMicroorganismos.getValueAt(i, getColunaQuantidadeMicro()), 
						(String) modeloMicroorganismos.getValueAt(i, getColunaAmostraMicro()), 
						(ArrayList<DadosMedicamento>) modeloMicroorganismos.getValueAt(i, getColunaArrayMedicamentoMicro())));
			}
		}
		
		return listaMicroorganismos;
	}
	/**
	 * Montando tela.
	 */
	private void montaTela() 
	{
		// The microorganism panel goes in row 0 spanning three cells and the medication panel in
		// row 1 spanning two; both have weight 1, so they share the extra height.
		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 1;
		c.weighty = 1;
		panelCentral.add(panelMicroorganismos, c);
		
		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 2;
		
		panelCentral.add(panelMedicamentos, c);
		
		// montaPanelMicroorganismos must run first: it recreates both grid models, tables and
		// scroll panes, and montaPanelMedicamentos then adds the new scrollMedicamentos and
		// attaches listeners to the new tableMedicamentos.
		montaPanelMicroorganismos();
		montaPanelMedicamentos();
		
		// Fixed 620 by 380 size, not resizable, centred on the screen.
		setSize(620, 380);
		setResizable(false);
		ScreenUtil.centralizar(this);
		
		Funcoes.montaEnter(panelCentral);
		
		montaPanelBotoes();
		
		// The combos are filled before controlaCamposMedicamento, which selects index 0 of the
		// medication description combo and so needs the blank item that atualizaCombos adds.
		atualizaCombos();
		controlaCamposMedicamento();
		ScreenUtil.requisitarFoco(comboDescricaoMicroorganismo);
	}
	
	
	/**
	 * Monta o panel de seleção e visualização de microorganismos.
	 */
	private void montaPanelMicroorganismos()
	{
		panelMicroorganismos.setBorder(new TitledBorder("Microorganismos"));
	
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
		
		// When the code label is present, every later label moves one cell right, and the field
		// row below does the same, so each label stays above its input.
		if (isWebService) {
			panelMicroorganismos.add(labelCodigoMicroorganismo, c);
			c.gridx++;
		}
		panelMicroorganismos.add(labelDescricaoMicroorganismo, c);
		c.gridx++;
		panelMicroorganismos.add(labelQuantidadeMicroorganismo, c);
		c.gridx++;
		panelMicroorganismos.add(labelAmostraMicroorganismo, c);
		
		c.gridy++;
		c.gridx = 0;
		if (isWebService) {
			textCodigoMicroorganismo.setPreferredSize(ConfiguradorExamesTasy.TAM_CAMPOS_TEXTO);
			textCodigoMicroorganismo.setMinimumSize(ConfiguradorExamesTasy.TAM_CAMPOS_TEXTO);
			panelMicroorganismos.add(textCodigoMicroorganismo, c);
			c.gridx++;
		}
		
		comboDescricaoMicroorganismo.setPreferredSize(ConfiguradorExamesTasy.TAM_CAMPOS_COMBO);
		comboDescricaoMicroorganismo.setMinimumSize(ConfiguradorExamesTasy.TAM_CAMPOS_COMBO);
		panelMicroorganismos.add(comboDescricaoMicroorganismo, c);
		c.gridx++;

		comboQuantidadeMicroorganismo.setPreferredSize(ConfiguradorExamesTasy.TAM_CAMPOS_COMBO);
		comboQuantidadeMicroorganismo.setMinimumSize(ConfiguradorExamesTasy.TAM_CAMPOS_COMBO);
		panelMicroorganismos.add(comboQuantidadeMicroorganismo, c);
		c.gridx++;
		
		comboAmostraMicroorganismo.setPreferredSize(ConfiguradorExamesTasy.TAM_CAMPOS_COMBO);
		comboAmostraMicroorganismo.setMinimumSize(ConfiguradorExamesTasy.TAM_CAMPOS_COMBO);
		panelMicroorganismos.add(comboAmostraMicroorganismo, c);
		c.gridx++;

		buttonOkMicroorganismo.setPreferredSize(ConfiguradorExamesTasy.TAM_BOTOES);
		buttonOkMicroorganismo.setMinimumSize(ConfiguradorExamesTasy.TAM_BOTOES);
		buttonOkMicroorganismo.setMargin(new Insets(1, 1, 1, 1));
		buttonOkMicroorganismo.addActionListener(this);
		panelMicroorganismos.add(buttonOkMicroorganismo, c);
		
		
		// The field initializers built these models while isWebService still held its default
		// false, so they are rebuilt here with headers for the current mode; the medication table
		// and scroll pane are rebuilt too, before montaPanelMedicamentos uses them.
		modeloMicroorganismos = new ModeloGridTable(getCamposMicro());
		modeloMedicamentos = new ModeloGridTable(getCamposMed());
		
		tableMicroorganismos = new JTable(modeloMicroorganismos);
		tableMedicamentos = new JTable(modeloMedicamentos);
		
		scrollMicroorganismos = new JScrollPane(tableMicroorganismos);
		scrollMedicamentos = new JScrollPane(tableMedicamentos);
		
		if (isWebService) {
			textCodigoMicroorganismo.setVisible(true);
		} else {
			textCodigoMicroorganismo.setVisible(false);
		}
		
		// The grid takes the next row across five cells and absorbs all extra space.
		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		
		panelMicroorganismos.add(scrollMicroorganismos, c);
		
		modeloMicroorganismos.setColumnSize(new int [] {80, 0, 0, 0}, tableMicroorganismos);
		
		// Moving the selection away from a row being edited discards the form and ends both edits;
		// the medication edit must end too, because atualizaMedicamentos then refills the
		// medication grid for the new microorganism and the saved medication row index no longer
		// refers to the same item.
		tableMicroorganismos.getSelectionModel().addListSelectionListener(listener ->
		{
			int row = tableMicroorganismos.getSelectedRow();
			if (isEditandoMicroorganismo && row != linhaEditandoMicroorganismo) {
				textCodigoMicroorganismo.clear();
				comboDescricaoMicroorganismo.setSelectedIndex(0);
				comboQuantidadeMicroorganismo.setSelectedIndex(0);
				comboAmostraMicroorganismo.setSelectedIndex(0);
				
				isEditandoMicroorganismo = false;
				linhaEditandoMicroorganismo = -1;
				
				isEditandoMedicamento = false;
				linhaEditandoMedicamento = -1;
			}
			// Runs on every selection change, including a cleared selection, which empties the
			// medication grid and disables its fields.
			atualizaMedicamentos();
			controlaCamposMedicamento();
		});
		
		tableMicroorganismos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e)
			{
				int row = tableMicroorganismos.getSelectedRow();
				if (row == -1) return;
				
				// Space loads the row into the form and records its index, so the next OK
				// overwrites that row instead of adding a new one.
				if (e.getKeyCode() == KeyEvent.VK_SPACE)
				{
					isEditandoMicroorganismo = true;
					linhaEditandoMicroorganismo = row;
					String codigo = (String) modeloMicroorganismos.getValueAt(row, 0);
					String descricao = (String) modeloMicroorganismos.getValueAt(row, getColunaDescricaoMicro());
					String quantidade = (String) modeloMicroorganismos.getValueAt(row, getColunaQuantidadeMicro());
					String amostra = (String) modeloMicroorganismos.getValueAt(row, getColunaAmostraMicro());
					
					textCodigoMicroorganismo.setText(codigo);
					comboDescricaoMicroorganismo.setSelectedItem(descricao);
					comboQuantidadeMicroorganismo.setSelectedItem(quantidade);
					comboAmostraMicroorganismo.setSelectedItem(amostra);
					
					ScreenUtil.requisitarFoco(comboDescricaoMicroorganismo);
				}
				else if (e.getKeyCode() == KeyEvent.VK_DELETE)
				{
					// Delete removes the row along with its medication list and cancels any edit,
					// since saved row indexes may now point at a different row.
					modeloMicroorganismos.removeLine(row);
					isEditandoMicroorganismo = false;
					linhaEditandoMicroorganismo = -1;
					
					isEditandoMedicamento = false;
					linhaEditandoMedicamento = -1;
					
					atualizaMedicamentos();
				}
			}
		});
	}
	
	
	/**
	 * Monta o panel de seleção e visualização de medicamentos.
	 */
	private void montaPanelMedicamentos()
	{
		panelMedicamentos.setBorder(new TitledBorder("Medicamentos"));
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
		
		// As in the microorganism panel, the code label and field take the first cell only in web
		// service mode, shifting the others one cell right.
		if (isWebService) {
			panelMedicamentos.add(labelCodigoMedicamento, c);
			c.gridx++;
		}
		panelMedicamentos.add(labelDescricaoMedicamento, c);
		c.gridx++;
		panelMedicamentos.add(labelResultadoMedicamento, c);
		
		c.gridy++;
		c.gridx = 0;
		if (isWebService) {
			textCodigoMedicamento.setPreferredSize(ConfiguradorExamesTasy.TAM_CAMPOS_TEXTO);
			textCodigoMedicamento.setMinimumSize(ConfiguradorExamesTasy.TAM_CAMPOS_TEXTO);
			panelMedicamentos.add(textCodigoMedicamento, c);
			c.gridx++;
		}

		comboDescricaoMedicamento.setPreferredSize(ConfiguradorExamesTasy.TAM_CAMPOS_COMBO);
		comboDescricaoMedicamento.setMinimumSize(ConfiguradorExamesTasy.TAM_CAMPOS_COMBO);
		panelMedicamentos.add(comboDescricaoMedicamento, c);
		c.gridx++;

		comboResultadoMedicamento.setPreferredSize(ConfiguradorExamesTasy.TAM_CAMPOS_COMBO);
		comboResultadoMedicamento.setMinimumSize(ConfiguradorExamesTasy.TAM_CAMPOS_COMBO);
		panelMedicamentos.add(comboResultadoMedicamento, c);
		c.gridx++;
		
		buttonOkMedicamento.setPreferredSize(ConfiguradorExamesTasy.TAM_BOTOES);
		buttonOkMedicamento.setMinimumSize(ConfiguradorExamesTasy.TAM_BOTOES);
		buttonOkMedicamento.setMargin(new Insets(1, 1, 1, 1));
		buttonOkMedicamento.addActionListener(this);
		panelMedicamentos.add(buttonOkMedicamento, c);
		
		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		panelMedicamentos.add(scrollMedicamentos, c);
		
		// Define a largura das colunas do grid de medicamentos
		modeloMedicamentos.setColumnSize(new int [] {80, 0, 0}, tableMedicamentos);
		// Em modo web service a largura fixa fica na coluna de descrição
		if (isWebService) {
			modeloMedicamentos.setColumnSize(new int [] {0, 80, 0, 0}, tableMedicamentos);
		}
		
		// Only cancels a medication edit when the selection leaves the row being edited, resetting
		// the form; unlike the microorganism grid it refreshes nothing.
		tableMedicamentos.getSelectionModel().addListSelectionListener(listener ->
		{
			int row = tableMedicamentos.getSelectedRow();
			
			if (isEditandoMedicamento && row != linhaEditandoMedicamento) {
				
				textCodigoMedicamento.clear();
				comboDescricaoMedicamento.setSelectedIndex(0);
				comboResultadoMedicamento.setSelectedIndex(0);
				
				isEditandoMedicamento = false;
				linhaEditandoMedicamento = -1;
			}
			
		});
		
		tableMedicamentos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e)
			{
				int row = tableMedicamentos.getSelectedRow();
				
				if (row == -1) return;
				
				// Space loads the selected medication; the code is read from the stored
				// DadosMedicamento object rather than from a grid cell.
				if (e.getKeyCode() == KeyEvent.VK_SPACE)
				{
					isEditandoMedicamento = true;
					linhaEditandoMedicamento = row;
					
					String codigo = ((DadosMedicamento) modeloMedicamentos.getValueAt(row, getColunaObjetoMedicamento())).getCodigo();
					String descricao = (String) modeloMedicamentos.getValueAt(row, getColunaDescricaoMedicamento());
					String resultado = (String) modeloMedicamentos.getValueAt(row, getColunaMedicamentoResultado());
					
					textCodigoMedicamento.setText(codigo);
					comboDescricaoMedicamento.setSelectedItem(descricao);
					comboResultadoMedicamento.setSelectedItem(resultado);
					
					ScreenUtil.requisitarFoco(comboDescricaoMedicamento);
				}
				else if (e.getKeyCode() == KeyEvent.VK_DELETE)
				{
					// Delete removes the medication object from the list of the currently selected
					// microorganism with List.remove(Object), which drops the first element equal
					// to it, then rebuilds the grid from that list; nothing happens when no
					// microorganism is selected.
					DadosMedicamento medicamento = (DadosMedicamento) modeloMedicamentos.getValueAt(row, getColunaObjetoMedicamento());
					
					int rowMicroorganismo = tableMicroorganismos.getSelectedRow();
					
					if (rowMicroorganismo > - 1) {
						ArrayList<DadosMedicamento> listaMedicamentos = (ArrayList<DadosMedicamento>) modeloMicroorganismos.getValueAt(rowMicroorganismo, getColunaArrayMedicamentoMicro());
						
						if (listaMedicamentos != null) {
							listaMedicamentos.remove(medicamento);
						}
						
						// Removal shifts the following rows, so any saved medication row index is
						// discarded.
						isEditandoMedicamento = false;
						linhaEditandoMedicamento = -1;
						
						atualizaMedicamentos();
					}
				}
			}
		});
	}
	
	
	/**
	 * Determina se os campos de seleção de um medicamento devem ficar habilitados.
	 */
	private void controlaCamposMedicamento()
	{
		// Medication inputs are enabled only while a microorganism is selected, because
		// adicionaMedicamento attaches new medications to the selected row.
		int row = tableMicroorganismos.getSelectedRow();
		boolean isEnabled = row > -1;
			
		textCodigoMedicamento.setEnabled(isEnabled);
		comboDescricaoMedicamento.setEnabled(isEnabled);
		comboResultadoMedicamento.setEnabled(isEnabled);
		
		// With no selection the form is reset; the result combo has no blank item and is empty
		// when no fields were supplied, hence the count check before selecting index 0.
		if (row == -1) {
			textCodigoMedicamento.clear();
			comboDescricaoMedicamento.setSelectedIndex(0);
			if (comboResultadoMedicamento.getItemCount() > 0) {
				comboResultadoMedicamento.setSelectedIndex(0);
			}
		}
	}
	
	
	/**
	 * Monta os resultados do medicamento associado ao microorganismo.
	 */
	private void atualizaMedicamentos()
	{
		// The grid is always cleared first, so with no selection or a null list it stays empty.
		modeloMedicamentos.clear();
		int row = tableMicroorganismos.getSelectedRow();
		
		if (row > - 1) {
			ArrayList<DadosMedicamento> listaMedicamentos = (ArrayList<DadosMedicamento>) modeloMicroorganismos.getValueAt(row, getColunaArrayMedicamentoMicro());
			
			if (listaMedicamentos == null) return;
			
			for (DadosMedicamento medicamento : listaMedicamentos)
				if (isWebService) {
					// Rows are added in list order with the object itself as the last cell, so a
					// grid row index equals the index in the microorganism's list;
					// adicionaMedicamento relies on this when skipping the edited row in its
					// duplicate check.
					modeloMedicamentos.addLine(new Object [] { medicamento.getCodigo(), medicamento.getDescricao(), medicamento.getResultado(), medicamento });
				} else {
					modeloMedicamentos.addLine(new Object [] { medicamento.getDescricao(), medicamento.getResultado(), medicamento });
				}
		}
	}
	
	
	/**
	 * Do tratamento dos eventos do usuário (botões).
	 * @param e -- ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The base dialog handles the event first; the two panel OK buttons are then told apart by
		// source, and validation runs only for the pressed button because && short-circuits.
		super.actionPerformed(e);
		
		if (e.getSource() == buttonOkMicroorganismo && validaMicroorganismo() == true)
		{
			adicionaMicroorganismo();
		}
		else if (e.getSource() == buttonOkMedicamento && validaMedicamento() == true)
		{
			adicionaMedicamento();
		}
	}
	
	
	/**
	 * Valida os campos de entrada do microorganismo.
	 * @return true se não existem campos vazios; false caso contrário
	 */
	private boolean validaMicroorganismo()
	{
		String codigoAux = textCodigoMicroorganismo.getText();
		String descricaoAux = (String) comboDescricaoMicroorganismo.getSelectedItem();
		String quantidadeAux = (String) comboQuantidadeMicroorganismo.getSelectedItem();
		
		// somente tranferir o foco|requisitar foco
		if (Funcoes.textoVazio(codigoAux) && Funcoes.textoVazio(descricaoAux)) {
			// With both code and description blank no warning is shown and focus just moves to the
			// code field, so OK on an empty form shows no message.
			ScreenUtil.requisitarFoco(textCodigoMicroorganismo);
			return false;
		} 
		
		if (Funcoes.textoVazio(codigoAux) && (this.isWebService)) {
			// Checks run in the order code (web service mode only), description, quantity; the
			// first empty one gets a warning and focus. The sample is not checked and may stay
			// blank.
			Funcoes.mensagem(this, "O código do microorganismo deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoMicroorganismo);
			return false;
		} else if (Funcoes.textoVazio(descricaoAux)) {
			Funcoes.mensagem(this, "O campo de descrição do microorganismo deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(comboDescricaoMicroorganismo);
			return false;
		} else if (Funcoes.textoVazio(quantidadeAux)) {
			Funcoes.mensagem(this, "O campo de quantidade do microorganismo deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(comboQuantidadeMicroorganismo);
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Valida os campos de entrada do medicamento.
	 * @return true se não existem campos vazios; false caso contrário
	 */
	private boolean validaMedicamento()
	{
		String codigoAux = textCodigoMedicamento.getText();
		String resultadoAux = (String) comboResultadoMedicamento.getSelectedItem();
		
		// somente tranferir o foco|requisitar foco
		if (Funcoes.textoVazio(codigoAux) && Funcoes.textoVazio(resultadoAux)) {
			// Same silent case as for microorganisms: code and result both blank only moves focus.
			ScreenUtil.requisitarFoco(textCodigoMedicamento);
			return false;
		} 
		
		// validação condicional de acordo com o modo de trabalho
		if (Funcoes.textoVazio(codigoAux) && (this.isWebService)) {
			// The medication description is never checked; only the code (web service mode) and
			// the result are required.
			Funcoes.mensagem(this, "O código do medicamento deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoMedicamento);
			return false;
		} else if (Funcoes.textoVazio(resultadoAux)) {
			Funcoes.mensagem(this, "O campo de resultado do microorganismo deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(comboResultadoMedicamento);
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Adiciona um microorganismo `a tabela para posterior associação com medicamento.
	 */
	private void adicionaMicroorganismo()
	{
		String codigo = textCodigoMicroorganismo.getText();
		String descricao = (String) comboDescricaoMicroorganismo.getSelectedItem();
		String quantidade = (String) comboQuantidadeMicroorganismo.getSelectedItem();
		String amostra = (String) comboAmostraMicroorganismo.getSelectedItem();
		
		boolean jaExiste = false;
		// Duplicate check compares the code with column 0 of every row except the one being
		// edited, so re-saving an edited row with its own code is not flagged; rows whose column 0
		// is empty never match.
		for (int i = 0; i < modeloMicroorganismos.getRowCount(); i++)
		{
			if (i != linhaEditandoMicroorganismo) {
				
				String codigoAux = (String) modeloMicroorganismos.getValueAt(i, 0);
				
				if (!Funcoes.textoVazio(codigoAux) && codigoAux.equals(codigo)) {
					jaExiste = true;
					break;
				}
			}
		}
		
		if (jaExiste) {
			Funcoes.mensagem(this, "O microorganismo já foi informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoMicroorganismo);
			return;
		}
		
		// While editing, the existing row is overwritten in place and keeps its medication list;
		// otherwise a new row gets a fresh empty list as its last cell.
		if (isEditandoMicroorganismo  && linhaEditandoMicroorganismo > -1) {
			if (isWebService) {
				modeloMicroorganismos.setValueAt(codigo, linhaEditandoMicroorganismo, 0);
			} 
			modeloMicroorganismos.setValueAt(descricao, linhaEditandoMicroorganismo, getColunaDescricaoMicro());
			modeloMicroorganismos.setValueAt(quantidade, linhaEditandoMicroorganismo, getColunaQuantidadeMicro());
			modeloMicroorganismos.setValueAt(amostra, linhaEditandoMicroorganismo, getColunaAmostraMicro());
		} else {
			if (isWebService) {
				modeloMicroorganismos.addLine(new Object [] {codigo, descricao, quantidade, amostra, new ArrayList<DadosMedicamento>()});
			} else {
				modeloMicroorganismos.addLine(new Object [] {descricao, quantidade, amostra, new ArrayList<DadosMedicamento>()});
			}
		}
		
		// Clearing the form and edit state after a save means the next OK adds a new row.
		textCodigoMicroorganismo.clear();
		comboDescricaoMicroorganismo.setSelectedIndex(0);
		comboQuantidadeMicroorganismo.setSelectedIndex(0);
		comboAmostraMicroorganismo.setSelectedIndex(0);
		
		isEditandoMicroorganismo = false;
		linhaEditandoMicroorganismo = -1;

		ScreenUtil.requisitarFoco(comboDescricaoMicroorganismo);
	}
	
	
	/**
	 * Adiciona um medicamento a um microorganismo específico.
	 */
	private void adicionaMedicamento()
	{
		String codigo = textCodigoMedicamento.getText();
		String descricao = (String) comboDescricaoMedicamento.getSelectedItem();
		String resultado = (String) comboResultadoMedicamento.getSelectedItem();
		
		// Medications always belong to the selected microorganism; without a selection nothing is
		// added.
		int rowMicroorganismo = tableMicroorganismos.getSelectedRow();
		if (rowMicroorganismo == -1) return;
		
		ArrayList<DadosMedicamento> listaMedicamentos = (ArrayList<DadosMedicamento>) modeloMicroorganismos.getValueAt(rowMicroorganismo, getColunaArrayMedicamentoMicro());
		
		if (listaMedicamentos != null) {
		
			boolean jaExiste = false;
			// Index i in the list matches the grid row index, since atualizaMedicamentos fills the
			// grid in list order, so skipping linhaEditandoMedicamento excludes the medication
			// being edited; entries with an empty code never count as duplicates.
			for (int i = 0; i < listaMedicamentos.size(); i++)
			{
				if (i != linhaEditandoMedicamento) {
					
					DadosMedicamento medicamento = listaMedicamentos.get(i);
					
					if (medicamento != null && !Funcoes.textoVazio(medicamento.getCodigo()) && medicamento.getCodigo().equals(codigo)) {
						jaExiste = true;
						break;
					}
				}
			}
			if (jaExiste) {
				Funcoes.mensagem(this, "O medicamento já foi informado.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textCodigoMedicamento);
				return;
			}
		}
		
		
		// Editing changes the DadosMedicamento object read from the grid row, the object
		// atualizaMedicamentos took from the microorganism's list, so the rebuild below shows the
		// new values.
		if (isEditandoMedicamento && linhaEditandoMedicamento > -1) {
			
			DadosMedicamento medicamento = (DadosMedicamento) modeloMedicamentos.getValueAt(linhaEditandoMedicamento, getColunaObjetoMedicamento());
			
			medicamento.setCodigo(codigo);
			medicamento.setDescricao(descricao);
			medicamento.setResultado(resultado);
			
			modeloMedicamentos.setValueAt(medicamento, linhaEditandoMedicamento, getColunaObjetoMedicamento());
		} else {
			
			if (listaMedicamentos == null) {
				listaMedicamentos = new ArrayList();
			}
			
			// A new medication is appended to the list held in the microorganism row.
			listaMedicamentos.add(new DadosMedicamento(codigo, descricao, resultado));
		}
		
		// Rebuilding the grid from the list after either branch keeps grid rows and list indexes
		// aligned.
		atualizaMedicamentos();
		
		textCodigoMedicamento.clear();
		comboDescricaoMedicamento.setSelectedIndex(0);
		comboResultadoMedicamento.setSelectedIndex(0);
		
		isEditandoMedicamento = false;
		linhaEditandoMedicamento = -1;
		
		ScreenUtil.requisitarFoco(comboDescricaoMedicamento);
	}
	
	/**
	 * Atualiza os itens dos combos conforme os campos fornecidos.
	 */
	private void atualizaCombos()
	{
		// Rebuilds all five combos from listaCampos, each listing the fields in the same order.
		comboDescricaoMicroorganismo.removeAllItems();
		comboQuantidadeMicroorganismo.removeAllItems();
		comboAmostraMicroorganismo.removeAllItems();
		comboDescricaoMedicamento.removeAllItems();
		comboResultadoMedicamento.removeAllItems();
		
		// Only these three get a leading blank item, so index 0 means "none" for them, while for
		// quantity and result index 0 is the first field.
		comboDescricaoMicroorganismo.addItem("");
		comboAmostraMicroorganismo.addItem("");
		comboDescricaoMedicamento.addItem("");
		
		if (listaCampos != null) 
		for (int i = 0; i< listaCampos.size(); i++) 
		{
			String campo = listaCampos.get(i);
			comboDescricaoMicroorganismo.addItem(campo);
			comboQuantidadeMicroorganismo.addItem(campo);
			comboAmostraMicroorganismo.addItem(campo);
			comboDescricaoMedicamento.addItem(campo);
			comboResultadoMedicamento.addItem(campo);
		}
		
		// The three combos with a blank item always have an entry and stay enabled; quantity and
		// result stay disabled when listaCampos is null or empty.
		comboDescricaoMicroorganismo.setEnabled(comboDescricaoMicroorganismo.getItemCount() > 0);
		comboQuantidadeMicroorganismo.setEnabled(comboQuantidadeMicroorganismo.getItemCount() > 0);
		comboAmostraMicroorganismo.setEnabled(comboAmostraMicroorganismo.getItemCount() > 0);
		comboDescricaoMedicamento.setEnabled(comboDescricaoMedicamento.getItemCount() > 0);
		comboResultadoMedicamento.setEnabled(comboResultadoMedicamento.getItemCount() > 0);
	}
	
	
	/**
	 * Valida se cada microorganismo possui ao menos um medicamento associado.
	 * @return true se não há erros; false caso contrário
	 */
	@Override
	protected boolean acaoOk() 
	{
		// Stops at the first microorganism whose list is null or empty, warns with its column 0
		// value and description, and returns false; an empty grid returns true.
		boolean haErros = false;
		
		for (int i = 0; i < modeloMicroorganismos.getRowCount(); i++)
		{
			ArrayList<DadosMedicamento> listaMedicamentos = (ArrayList<DadosMedicamento>) modeloMicroorganismos.getValueAt(i, getColunaArrayMedicamentoMicro());
			String codigo = (String) modeloMicroorganismos.getValueAt(i, 0);
			String descricao = (String) modeloMicroorganismos.getValueAt(i, getColunaDescricaoMicro());
			
			if (listaMedicamentos == null || listaMedicamentos.isEmpty()) {
				Funcoes.mensagem(this, "Pelo menos um medicamento deve ser associado ao microorganismo " +codigo+" \"" +descricao+ "\".", JOptionPane.WARNING_MESSAGE);
				haErros = true;
				break;
			}
		}
		
		return !haErros;
	}
	
}
