/*
 * Swing form for billing lab exams in batches under one convênio: the user picks a convênio,
 * searches by requisition, main guide or exam guide, adds the result to the upper grid, ticks
 * exams in the lower grid and bills them. Searches run through pesquisar, which loads
 * DadosFaturamento objects with BuscaRequisicoes. It drops exams already listed, already billed or
 * marked not to bill, merges the rest with any row already holding that requisition, and keeps the
 * result in requisicaoAdicionando until adicionarRequisicao puts it in the grid. Each grid row
 * carries its DadosFaturamento in a sixth value. The exam grid mirrors the selected requisition,
 * and its checkboxes flip each exam's faturar flag through tableChanged. controlaCampos derives
 * the enabled state of the inputs from status, convênio, pending requisition and grid contents, so
 * it is rerun after each of them changes.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.CampoResultado;
import evtevex.laboratorio.util.faturamento.BuscaRequisicoes;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.FilialFaturaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.JOptionPane;

public class FaturaLote extends FrmCadPadrao implements ActionListener, KeyListener,
	FocusListener, ListSelectionListener, TableModelListener {
	
	/**
	 * Long.parseLong drops the leading zero, so the stored value is 600201100; getModuloAcesso
	 * hands it out.
	 */
	private static final long ACESSO_ACESSAR = Long.parseLong("0600201100");
	private static final long ACESSO_INCLUIR = Long.parseLong("0600201101");
	
	/**
	 * Key under which the chosen search mode is kept in the user parameters, giving
	 * "FaturaLote.ultimoFiltro".
	 */
	private static final String PARAMETROS_FATURA_LOTE = FaturaLote.class.getSimpleName() + ".ultimoFiltro";
	/*
	 * 
	 * Atributos
	 * 
	 */
		
	private enum ItensCombo {
		
		Requisicao(0, "Requisição"),
		Guia_Requisicao(1,"Guia Principal"),
		Guia(2,"Guia dos Exames");
		
		int codigo = -1;
		String descricao = "";
		
		ItensCombo(int codigo, String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
		}
		
		/**
		 * The combo shows this text, and the saved user parameter stores and matches it too, so
		 * renaming a description stops an earlier saved choice from being restored.
		 */
		@Override
		public String toString() {
			return descricao;
		}
	}
	
	private JButton buttonAdicionar = new JButton("Adicionar");
	private JButton buttonConvenio = new JButton();
	private JButton buttonPesquisar = new JButton();
	
	@SuppressWarnings("unchecked")
	private JComboBox comboPesquisar = new JComboBox(
			new DefaultComboBoxModel(
					new Object[]{ItensCombo.Requisicao,ItensCombo.Guia_Requisicao,ItensCombo.Guia}));
	
	private JLabel labelConvenio = new JLabel("Convênio:");
	private JLabel labelPaciente = new JLabel();
	
	private JLabel labelPesquisar = new JLabel("Pesquisar:");
	private JLabel labelVlrConvenio = new JLabel();
	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());
	
	private TTextField textConvenio = new TTextField(10, TTextField.INTEIRO);
	private TTextField textRequisicaoGuia = new TTextField(20, TTextField.TEXTO);
	
	private JScrollPane scrollRequisicoes = new JScrollPane();
	private JScrollPane scrollExames = new JScrollPane();
	
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(
			new String[]{"#","Requisição","Paciente","Convênio","Guia"});
	
	/**
	 * Exam grid model where only the "Sel." column can be edited and is typed Boolean so JTable
	 * draws it as a checkbox; edits there reach tableChanged.
	 */
	private ModeloGridTable modeloExames = new ModeloGridTable(
			new String[]{"Sel.","Código","Exame","Material","Guia"}) {
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == 0)
				return true;
			return false;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public Class getColumnClass(int c) {
			if (c == 0)
				return Boolean.class;
			return super.getColumnClass(c);
		}
	};
	
	private JTable tableRequisicoes = new JTable(modeloRequisicoes);
	private JTable tableExames = new JTable(modeloExames);
	
	/**
	 * Set only by preencheDadosConvenio; null means no convênio, which disables the search inputs
	 * in controlaCampos.
	 */
	private ConvenioVO convenioSelecionado = null;
	/**
	 * Result of the last search waiting for "Adicionar"; adicionarRequisicao consumes it and
	 * resets it to null, and controlaCampos enables the button only while it is set.
	 */
	private DadosFaturamento requisicaoAdicionando = null;
	
	/**
	 * Model column indexes for the requisition grid; the fifth index points past the five headers
	 * to the value that holds the DadosFaturamento object of the row.
	 */
	private final int COLUNA_NUMERO_REQUISICAO = 0;
	private final int COLUNA_CODIGO_REQUISICAO = 1;
	private final int COLUNA_PACIENTE_REQUISICAO = 2;
	private final int COLUNA_CONVENIO_REQUISICAO = 3;
	private final int COLUNA_GUIA_REQUISICAO = 4;
	private final int COLUNA_OBJETO_REQUISICAO = 5;
	
	/**
	 * Model column indexes for the exam grid; the fifth index holds the DadosExameFaturamento
	 * object of the row.
	 */
	private final int COLUNA_SELECAO_EXAME = 0;
	private final int COLUNA_CODIGO_EXAME = 1;
	private final int COLUNA_DESCRICAO_EXAME = 2;
	private final int COLUNA_MATERIAL_EXAME = 3;
	private final int COLUNA_GUIA_EXAME = 4;
	private final int COLUNA_OBJETO_EXAME = 5;
	
	/**
	 * Raised while the exam grid is being filled or updated by code, so tableChanged does not
	 * treat those updates as user clicks and flip exam flags.
	 */
	private boolean alterandoExames = false;
	
	public FaturaLote() {
		super();
		montaTela();
		
		// Runs after montaTela so every field built there gets the upper-case setting.
		Funcoes.defineUpperCase(
				this, 
				ParametrosGerais.getUpperCase());
		
	}
	
	/**
	 * Lays out the form on a GridBagLayout: convenio field, lookup button and name label on row 0;
	 * search mode, text, lookup button, patient label and "Adicionar" on row 1; the requisition
	 * and exam grids on rows 2 and 3. Both grids get weighty 1, so they split the extra height
	 * evenly, and gridwidth 7 spans every column above. Then it wires listeners and the F3/F4/Tab
	 * keys.
	 */
	private void montaTela() {
		
		// titulo
		Funcoes.criaBarraDescricao(this, "Faturamento por Lote","Busca de exames a faturar por requisição/guia","financeiro/faturamento_lote.jpg");
		ScreenUtil.setBorda(new Component[]{labelVlrConvenio, labelPaciente},new TitledBorder(""));
		
		// This form only adds and bills, so the inherited delete and edit buttons are hidden and
		// their methods are left empty.
		botaoExcluir.setVisible(false);
		botaoEditar.setVisible(false);
		
		// padrao 
		botaoSalvar.setText("Faturar");
		botaoSalvar.setMnemonic('t');
		
		// configura GridBagLayout
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		labelConvenio.setDisplayedMnemonic('o');
		labelConvenio.setLabelFor(textConvenio);
		painelCentral.add(labelConvenio, c);
		textConvenio.setPreferredSize(new Dimension(50, 20));
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		textConvenio.setPreferredSize(new Dimension(115, 20));
		textConvenio.setMinimumSize(new Dimension(115, 20));
		painelCentral.add(textConvenio, c);
		buttonConvenio.setPreferredSize(new Dimension(20, 20));
		buttonConvenio.setMinimumSize(new Dimension(20, 20));
		buttonConvenio.setFocusable(false);
		Funcoes.imagemPesquisa(buttonConvenio);
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		painelCentral.add(buttonConvenio, c);
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		labelVlrConvenio.setPreferredSize(new Dimension(20, 20));
		labelVlrConvenio.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(labelVlrConvenio, c);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		labelPesquisar.setDisplayedMnemonic('P');
		labelPesquisar.setLabelFor(comboPesquisar);
		painelCentral.add(labelPesquisar, c);
		comboPesquisar.setPreferredSize(new Dimension(120, 20));
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 2;
		comboPesquisar.setPreferredSize(new Dimension(135, 20));
		comboPesquisar.setMinimumSize(new Dimension(135, 20));
		painelCentral.add(comboPesquisar, c);
		textRequisicaoGuia.setPreferredSize(new Dimension(80, 20));
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		textRequisicaoGuia.setPreferredSize(new Dimension(100, 20));
		textRequisicaoGuia.setMinimumSize(new Dimension(100, 20));
		painelCentral.add(textRequisicaoGuia, c);
		buttonPesquisar.setPreferredSize(new Dimension(20, 20));
		buttonPesquisar.setMinimumSize(new Dimension(20, 20));
		buttonPesquisar.setFocusable(false);
		Funcoes.imagemPesquisa(buttonPesquisar);
		c = new GridBagConstraints();
		c.gridx = 4;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		painelCentral.add(buttonPesquisar, c);		
		c = new GridBagConstraints();
		c.gridx = 5;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		labelPaciente.setPreferredSize(new Dimension(20, 20));
		labelPaciente.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(labelPaciente, c);
		buttonAdicionar.setMargin(new Insets(0,0,0,0));
		buttonAdicionar.setPreferredSize(new Dimension(90, 20));
		buttonAdicionar.setMinimumSize(new Dimension(90, 20));
		buttonAdicionar.setMnemonic('A');
		c = new GridBagConstraints();
		c.gridx = 6;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		painelCentral.add(buttonAdicionar, c);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.weighty = 1;
		painelCentral.add(panelRequisicoes, c);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.weighty = 1;
		painelCentral.add(panelExames, c);
		
		// datagrids
		scrollRequisicoes = new JScrollPane(tableRequisicoes);
		scrollExames = new JScrollPane(tableExames);
		
		panelRequisicoes.setBorder(new TitledBorder("Requisições (F3)"));
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
		panelExames.setBorder(new TitledBorder("Exames (F4)"));
		panelExames.add(scrollExames, BorderLayout.CENTER);
		
		tableRequisicoes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableExames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Header clicks go to the models, which take care of column sorting.
		tableRequisicoes.getTableHeader().addMouseListener(modeloRequisicoes);
		tableExames.getTableHeader().addMouseListener(modeloExames);
		
		modeloRequisicoes.setColumnSize(new int[]{30,120,0,0,120},tableRequisicoes);		
		modeloExames.setColumnSize(new int[]{45, 80, 0, 150,120},tableExames);
		
		// listeners
		tableRequisicoes.getSelectionModel().addListSelectionListener(this);
		tableRequisicoes.addKeyListener(this);
		tableExames.addKeyListener(this);
		modeloExames.addTableModelListener(this);
		buttonConvenio.addActionListener(this);
		buttonPesquisar.addActionListener(this);
		textConvenio.addFocusListener(this);
		textRequisicaoGuia.addFocusListener(this);
		textConvenio.addKeyListener(this);
		textRequisicaoGuia.addKeyListener(this);
		
		buttonAdicionar.addActionListener(this);
		
		// keys
		
		tableRequisicoes.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "sair");
		tableRequisicoes.getActionMap().put("sair", new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
			}
		});
		
		tableExames.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "sair");
		tableExames.getActionMap().put("sair", new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
			}
		});
		
		// F3 is registered in all three input maps so it works whether focus is on the panel,
		// inside it, or elsewhere in the window.
		painelCentral.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("F3"),"tecla_F3");
		painelCentral.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F3"),"tecla_F3");
		painelCentral.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F3"),"tecla_F3");
		
		painelCentral.getActionMap().put("tecla_F3",  new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// With no selection yet, the first row is selected so valueChanged fills the exam
				// grid before focus arrives.
				if (tableRequisicoes.getSelectedRow() == -1
						&& tableRequisicoes.getRowCount() > 0) {
					tableRequisicoes.getSelectionModel().setSelectionInterval(0,0);
				}
				ScreenUtil.requisitarFoco(tableRequisicoes);
			}
		});
		
		// F4 works like F3, for the exam grid.
		painelCentral.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("F4"),"tecla_F4");
		painelCentral.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F4"),"tecla_F4");
		painelCentral.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F4"),"tecla_F4");
		
		painelCentral.getActionMap().put("tecla_F4",  new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (tableExames.getSelectedRow() == -1
						&& tableExames.getRowCount() > 0) {
					tableExames.getSelectionModel().setSelectionInterval(0,0);
				}
				ScreenUtil.requisitarFoco(tableExames);
			}
		});
		
		// Status here is whatever the inherited form starts with; controlaCampos enables inputs
		// only in status 2.
		controlaCampos();
		ScreenUtil.requisitarFoco(
				textConvenio
				);
	
		comboPesquisar.addFocusListener(this);
		
		// Initial sort keys: requisitions by the # column, exams by guide; later refreshes reuse
		// whatever column is current.
		modeloRequisicoes.ordenarColunaSemTrocarSentido(COLUNA_NUMERO_REQUISICAO);
		modeloExames.ordenarColunaSemTrocarSentido(COLUNA_GUIA_EXAME);
	}
	
	@Override
	public void novo() {
	  limparCampos();
	  setStatus(2);
	  controlaCampos();
	  
	  carregaParametrosUsuario();

    ScreenUtil.requisitarFoco(textConvenio);
	  
	}
	
	  /**
	   * Reads the saved value under the "campoPesquisa" tag and selects the combo item whose
	   * description matches it, ignoring case. An empty or unknown value leaves the combo as it
	   * is; for example "Guia Principal" selects Guia_Requisicao.
	   */
	  private void carregaParametrosUsuario() {
	    
	    String parametros = ParametrosUsuarios.getValor(PARAMETROS_FATURA_LOTE);
	    
	    if (!Funcoes.textoVazio(parametros)) {
	      
	      String tmp = StringUtil.getValor(parametros,"campoPesquisa");
	      
        if (!Funcoes.textoVazio(tmp)) {
          if (tmp.equalsIgnoreCase(ItensCombo.Requisicao.toString())) {
            comboPesquisar.setSelectedItem(ItensCombo.Requisicao);
          } 
          else if (tmp.equalsIgnoreCase(ItensCombo.Guia_Requisicao.toString())) {
            comboPesquisar.setSelectedItem(ItensCombo.Guia_Requisicao);
          } 
          else if (tmp.equalsIgnoreCase(ItensCombo.Guia.toString())) {
            comboPesquisar.setSelectedItem(ItensCombo.Guia);
          } 
        }
        
      }
      
    }

    /**
     * Saves the current search mode as its description wrapped in a campoPesquisa tag, the format
     * carregaParametrosUsuario reads back. It is called after each add, so the last mode used
     * becomes the default for the next batch.
     */
    private void gravaParametrosUsuario() {
      
      String param = "<campoPesquisa>" + comboPesquisar.getSelectedItem().toString() + "</campoPesquisa>";
      
      ParametrosUsuarios.setValor(PARAMETROS_FATURA_LOTE, param);
      
      ParametrosUsuarios.salvarParametros(true);
      
    }
    
    /**
     * Resets inputs, both grids and both pending objects; callers set the status and rerun
     * controlaCampos afterwards.
     */
    private void limparCampos() {
		
		textConvenio.clear();
		labelVlrConvenio.setText("");
		
		textRequisicaoGuia.clear();
		labelPaciente.setText("");
		
		modeloRequisicoes.clear();
		modeloExames.clear();
		
		convenioSelecionado = null;
		requisicaoAdicionando = null;
		
	}
	
	@Override
	public void salvar() {

		if (!validaCampos()) {
			return;
		}
		
		DialogVencimentoFatura dialogVencimento =
			new DialogVencimentoFatura(
					(Window)this.getTopLevelAncestor(),
					null);
		
		ScreenUtil.centralizar(dialogVencimento);
		
		dialogVencimento.setVisible(true);
		
		// Cancelling the due-date dialog stops before any list is built.
		if (!dialogVencimento.getOK()) {
			return;
		}
		
		Date vencimento = dialogVencimento.getVencimento();
		
		// Called again after validaCampos, so the list holds fresh clones of the rows, each with
		// its exams sorted by ordem.
		ArrayList<DadosFaturamento> lista = getDadosFaturar();
		
		try {
			
			int row = tableRequisicoes.getSelectedRow();
			
			JDialog dialog = new JDialog();
			
			FaturaExamesCompacta faturamento =
				new FaturaExamesCompacta(
						dialog,
						lista,
						vencimento,
						convenioSelecionado);
			
			faturamento.setBorder(ScreenUtil.criarBordaVazia());

			dialog.setSize(650,550);
			dialog.setResizable(false);
			dialog.setModal(true);
			dialog.setContentPane(faturamento);
			dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			
			dialog.setVisible(true);

			if (faturamento.getRetorno() != null) {
	        novo();
			}
			
		}
		catch(Exception e) {
			ErrorLogger.mostraMensagem(this,
					e.getMessage(),
					e.getStackTrace());
		}
		
	}
	
	  /**
	   * After billing, checks whether any listed exam is still unbilled and, if so, offers to keep
	   * only those; with none left, or on NO_OPTION, the form starts over.
	   */
	  private void atualizaDadosAposFaturar() {
	    if(haExamesNaoFaturados()) {
  	    int resp = 
  	      Funcoes.mensagem(this, 
  	          "Há exames não selecionados do faturamento atual.\nDeseja criar um novo faturamento com os dados desses exames?", 
  	          Funcoes.MENSAGEM_PERGUNTA, 
  	          true);
  
  	    // NO_OPTION discards everything. Otherwise the grid is rebuilt with only the
  	    // unbilled exams, renumbering the # column from 1 and dropping requisitions that end up
  	    // empty.
  	    if (resp == JOptionPane.NO_OPTION) {
  	      novo();
  	      return;
  	    }
  	    else {
  	      
          ArrayList<DadosFaturamento> listaRequisicoes = new ArrayList<DadosFaturamento>();
          
          for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
            
            DadosFaturamento requisicao = (DadosFaturamento) modeloRequisicoes.getValueAt(i, COLUNA_OBJETO_REQUISICAO);

            listaRequisicoes.add(requisicao);
            
          }
          
          modeloRequisicoes.clear();
          
          for (int i = 0; i < listaRequisicoes.size(); i++) {

            DadosFaturamento requisicao = listaRequisicoes.get(i);
            
            // The clone gives the loop a stable source while the live exam list of the requisition
            // is emptied and refilled with only the unbilled, non-null exams.
            ArrayList<DadosExameFaturamento> listaClone = (ArrayList<DadosExameFaturamento>) requisicao.getExames().clone();
            
            requisicao.getExames().clear();
            
            for (int j = 0; j < listaClone.size(); j++) {
              
              DadosExameFaturamento exame = listaClone.get(j);
              
              if (exame != null && !exame.getFaturado()) {
                requisicao.adicionaExame(exame);
              }
              
            }
            
            if (requisicao.getExamesCount() > 0) {
              
              modeloRequisicoes.addLine(
                  new Object[] {
                      modeloRequisicoes.getRowCount() + 1,
                      requisicao.getRequisicao(),
                      requisicao.getNomePaciente(),
                      requisicao.getConvenioFantasia(),
                      requisicao.getGuiaPrincipal(),
                      requisicao
                  }
              );
              
            }
            
          }
          
          // Reapplies the current sort, since rows were re-added in their old grid order.
          modeloRequisicoes.ordenarColunaSemTrocarSentido(modeloRequisicoes.getColunaOrdenacao()); 
  	      
  	      controlaCampos();
  	      // Selecting the first row makes valueChanged show its exams right away.
  	      tableRequisicoes.getSelectionModel().setSelectionInterval(0, 0);
  	      return;
  	    }
  	    
	    }

      novo();
	    
	  }

  @Override
	public void cancelar() {
		
		// The user is asked only when there is something to lose. YES_OPTION confirms, and
		// the form then returns to status 1.
		if(!haExamesNaoFaturados() ||
		  Funcoes.mensagem(
				this,
				"As informações adicionadas serão perdidas.",
				Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			
			limparCampos();
			setStatus(1);
			controlaCampos();

		}
			
	}

	@Deprecated
	@Override
	public void excluir() {
	}

	@Deprecated
	@Override
	public void editar() {
	}
	
	@Override
	public void fechar() {
		
		// In status 1 the window closes without asking. Otherwise the user is asked only when
		// unbilled exams would be lost, and YES_OPTION means confirmed.
		if (getStatus() == 1 ||
				!haExamesNaoFaturados() || 
				(haExamesNaoFaturados() &&
				Funcoes.mensagem(
						this,
						"Deseja excluir o registro selecionado?",
						Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
			
			setVisible(false);
			
		}
	}

	/**
	 * Scans every exam of every listed requisition and returns true at the first one not yet
	 * billed; an empty grid gives false, so cancelar and fechar then skip their questions.
	 */
	private boolean haExamesNaoFaturados() {


		for ( int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
		  
		  DadosFaturamento requisicao = (DadosFaturamento) modeloRequisicoes.getValueAt(i, COLUNA_OBJETO_REQUISICAO);
		  
		  for (int j = 0; j < requisicao.getExamesCount(); j++) {
		    
		    DadosExameFaturamento exame = requisicao.getExame(j);
		    
		    if (!exame.getFaturado()) {
		      return true;
		    }
		    
		  }
		  
		}
		
		return false;
		
	}
	
	@Override
	public boolean validaCampos() {
		
		ArrayList<DadosFaturamento> lista = getDadosFaturar();
		
		if (lista == null) {
			Funcoes.mensagem(
					this,
					"Nenhum exame selecionado para faturamento.",
					Funcoes.MENSAGEM_AVISO);
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Builds the list handed to billing from a clone of each listed requisition, keeping those
	 * with at least one exam and sorting their exams by getOrdemExame. It returns null instead of
	 * an empty list; validaCampos and controlaCampos test for that null.
	 */
	private ArrayList<DadosFaturamento> getDadosFaturar() {
		
		ArrayList<DadosFaturamento> listaRetorno = new ArrayList<DadosFaturamento>();

		for(int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
			
			DadosFaturamento requisicao = (DadosFaturamento)modeloRequisicoes.getValueAt(i, COLUNA_OBJETO_REQUISICAO);
			
			DadosFaturamento requisicaoClone = requisicao.clone();
			
			if (requisicaoClone.getExamesCount() > 0) {
				listaRetorno.add(requisicaoClone);
				Collections.sort(requisicaoClone.getExames(), new Comparator<DadosExameFaturamento>() {
					@Override
					public int compare(DadosExameFaturamento o1, DadosExameFaturamento o2) {
						return o1.getOrdemExame().compareTo(o2.getOrdemExame());
					}
				});
			}
			
		}
		
		if (listaRetorno.size() > 0) return listaRetorno;
		
		return null;
		
	}

	@Deprecated
	@Override
	public String getRetornoParaPesquisa() {
		return null;
	}

	@Deprecated
	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	public static long getModuloAcesso() {
		return ACESSO_ACESSAR;
	}
	
	/*
	 * 
	 * Eventos
	 * 
	 */

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonConvenio) {
			buscaConvenio();
		} 
		else if (e.getSource() == buttonPesquisar) {
			buscaRequisicao();
		} 
		else if (e.getSource() == buttonAdicionar) {
			adicionarRequisicao();
		}
	}
	
	/**
	 * Opens the requisition lookup limited to the default branch and the chosen convênio. It reads
	 * the code of convenioSelecionado, so it relies on controlaCampos enabling its button and
	 * field only when a convênio is set. A pick switches the mode to Requisicao and fills code and
	 * patient; a cancel clears both.
	 */
	private void buscaRequisicao() {

		Hashtable hash =
			Pesquisas.requisicao(
					getTopLevelAncestor(),
					Variaveis.filialPadrao,
					false,
					true, 
					null,
					null,
					convenioSelecionado.getCodigo().toString(),
					false,
					false,
					false,
					false
					);
	
		if (hash != null) {
			comboPesquisar.setSelectedItem(ItensCombo.Requisicao);
			textRequisicaoGuia.setText(hash.get("req_codigo").toString());
			labelPaciente.setText(hash.get("pac_nome").toString());
		}
		else {
			textRequisicaoGuia.clear();
			labelPaciente.setText("");
		}
		ScreenUtil.requisitarFoco(textRequisicaoGuia);
		
	}
	
	/**
	 * Lookup-dialog path: reloads the full ConvenioVO for the picked con_codigo on the default
	 * branch, then shows it. An empty result leaves the form unchanged, a failed load shows an
	 * error, and a cancelled dialog clears the convênio.
	 */
	private void buscaConvenio() {

		Hashtable conv =
			Pesquisas.convenio(
					Laboratorio.getInstancia(),
					Variaveis.filialPadrao, true, false);

		if (conv != null) {
			
			try {

				StringBuilder where = new StringBuilder();
				where.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
				where.append("   and con_codigo = ").append(conv.get("con_codigo"));

				Set<ConvenioVO> convenio = new ConvenioService().loadVO(where.toString());	
				
				if (convenio != null && convenio.size() > 0) {
	
					ConvenioVO auxVO = convenio.iterator().next();
					
					textConvenio.setText(auxVO.getCodigo().toString());	
					preencheDadosConvenio(auxVO);
				}
			}
			
			catch(Exception e) {
				ErrorLogger.mostraMensagem(this,
						"Convênio não identificado.\n" + e.getMessage(),
						e.getStackTrace());
			}
			
		}
				
		else {
			preencheDadosConvenio(null);
		}
		
	}
	
	/**
	 * Typed-code path, used by focusLost: loads the convênio with the given code for the given
	 * branch. A text that is not an integer throws in Integer.parseInt and ends in the error
	 * message, while an unknown code clears the selection and shows "Não cadastrado".
	 */
	private void buscaConvenio(String filial, String codigoConvenio) {
		
		try {
			
			StringBuilder where = new StringBuilder();
			where.append(" where fil_codigo = ").append(filial);
			where.append("   and con_codigo = ").append(Integer.parseInt(codigoConvenio));

			Set<ConvenioVO> convenio = new ConvenioService().loadVO(where.toString());	

			new FilialFaturaService().loadVO(where.toString());
			
			if (convenio != null && convenio.size() > 0) {

				ConvenioVO auxVO = convenio.iterator().next();
				
				textConvenio.setText(auxVO.getCodigo().toString());	
				preencheDadosConvenio(auxVO);
			}
			else {
				preencheDadosConvenio(null);
			}
			
		}
		
		catch(Exception e) {
			ErrorLogger.mostraMensagem(this,
					"Convênio não identificado.\n" + e.getMessage(),
					e.getStackTrace());
		}
		
	}
	
	/**
	 * Single place that sets convenioSelecionado. With null it clears the search text and shows
	 * "Não cadastrado". Focus then moves to the search mode on success, or back to the selected
	 * convênio text when something was typed.
	 */
	private void preencheDadosConvenio(ConvenioVO convenioVO) {
		
		convenioSelecionado = convenioVO;
		
		if (convenioVO != null) {
			labelVlrConvenio.setText(convenioVO.getFantasia());			
		} 
		else {
			labelVlrConvenio.setText("");
			textRequisicaoGuia.clear();
			labelVlrConvenio.setText("Não cadastrado");
		}
		
		controlaCampos();
		
		if (convenioSelecionado != null) {
			ScreenUtil.requisitarFoco(comboPesquisar);
		} 
		else if (!Funcoes.textoVazio(textConvenio.getText())) {
			textConvenio.selectAll();
			ScreenUtil.requisitarFoco(textConvenio);
		}
		
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_F2) {
			if (e.getSource() == textConvenio) {
				buscaConvenio();
			} 
			else if (e.getSource() == textRequisicaoGuia) {
				buscaRequisicao();
			}
		} 
		else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			if (e.getSource() == tableExames) {
				selecaoExame();
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			if (e.getSource() == tableRequisicoes) {
				removerRequisicao();
			}
		}
	}
	
	/**
	 * Space on the exam grid flips the selected exam by writing the inverse of its faturar flag
	 * into the checkbox column, which fires tableChanged. Column 0 is skipped, so a keypress there
	 * is left to the table's own editing of that cell.
	 */
	private void selecaoExame() {
		
		int col = tableExames.getSelectedColumn();
		int row = tableExames.getSelectedRow();
		
		if (row > -1) {		
			DadosExameFaturamento exame = (DadosExameFaturamento)modeloExames.getValueAt(row, COLUNA_OBJETO_EXAME);			
			if (col != 0) {
				modeloExames.setValueAt(!exame.getFaturar(), row, COLUNA_SELECAO_EXAME);
			}
		}
		
	}
	
	/**
	 * Runs after a checkbox change (see tableChanged). The exam's flag is already flipped, so acao
	 * is the new state. The first loop counts rows sharing its guide, with null matching null, and
	 * stops at two. For example, guides G1, G1 and none, toggling the first row counts 2 and asks
	 * whether to apply the same state to the other G1 row.
	 */
	private void acaoSelecionar(int col, int row, DadosExameFaturamento exame) {
		
		boolean acao = exame.getFaturar();
		String guiaAtual = exame.getCodigoGuia();
		
		int qtde = 0;
		
		for (int i = 0; i < modeloExames.getRowCount(); i++) {
			DadosExameFaturamento aux = (DadosExameFaturamento)modeloExames.getValueAt(
					i, COLUNA_OBJETO_EXAME);
			if ((guiaAtual == null && aux.getCodigoGuia() == null) ||
					(guiaAtual != null && aux.getCodigoGuia() != null && 
							guiaAtual.equalsIgnoreCase(aux.getCodigoGuia()))) {
				qtde++;
				if (qtde > 1) {
					break;
				}
			}
		}
		
		if (qtde > 1) {
			
			int resp = Funcoes.mensagem(
					this, 
					"Deseja " + 
					(acao ? "selecionar" : "desselecionar") +
					" os exames com a mesma guia?", 
					Funcoes.MENSAGEM_PERGUNTA,
					true);
			
			if (resp == JOptionPane.YES_OPTION) {

				for (int i = 0; i < modeloExames.getRowCount(); i++) {
					
					// The clicked row was already changed, so only the other rows with the same
					// guide get the flag set and the checkbox rewritten; alterandoExames, raised
					// by the caller, stops those writes from flipping the flags again.
					if (i != row) {
						
						DadosExameFaturamento aux =
							(DadosExameFaturamento)modeloExames.getValueAt(i, 
									COLUNA_OBJETO_EXAME);

						if ((guiaAtual == null && aux.getCodigoGuia() == null) ||
								(guiaAtual != null && aux.getCodigoGuia() != null && 
										guiaAtual.equalsIgnoreCase(aux.getCodigoGuia()))) {

							aux.setFaturar(acao);
							modeloExames.setValueAt(acao, i, 
									COLUNA_SELECAO_EXAME);
							
						}

					}
					
				}

			}			
		}
		
		controlaCampos();
		
	}
	
	/**
	 * Asks before removing the selected row; the # values of the remaining rows stay as they were.
	 */
	private void removerRequisicao() {
		
		int row = tableRequisicoes.getSelectedRow();
		
		if (row > -1) {

			int resp =
				Funcoes.mensagem(
						this,
						"Deseja remover a requisição?",
						Funcoes.MENSAGEM_PERGUNTA);
			
			if (resp == JOptionPane.YES_OPTION) {
				modeloRequisicoes.removeLine(row);
			}
			
		}
		
	}

	@Deprecated
	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Deprecated
	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Deprecated
	@Override
	public void focusGained(FocusEvent e) {
	}

	/**
	 * Runs when the search field loses focus with text in it. Each mode sends the typed text as
	 * just one of three filters: requisition code, main guide or exam guide. The results are
	 * reported, filtered against the grid, narrowed to one requisition (through SelecaoRequisicao
	 * when several are left), merged with any listed row of the same requisition and left in
	 * requisicaoAdicionando. The splash is hidden in finally, so every early return also removes
	 * it.
	 */
	private void pesquisar() {
		
		if (convenioSelecionado == null) {
			Funcoes.mensagem(this,
					"O convênio deve ser selecionado.",
					Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textConvenio);
			return;
		}
		
		if (Funcoes.textoVazio(textRequisicaoGuia)) {
			Funcoes.mensagem(this,
					"A requisição/guia deve ser informada.",
					Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textRequisicaoGuia);
			return;
		}
		
		SplashMensagem splash = SplashMensagem.getInstancia(this);
		
		splash.mostrar("Pesquisando, aguarde.");
		
		try {
			
      if (comboPesquisar.getSelectedItem().equals(ItensCombo.Requisicao)) {
        processarNumeroTubo(null, this.textRequisicaoGuia);
      }
			
			String codigoRequisicao =
				comboPesquisar.getSelectedItem().equals(ItensCombo.Requisicao) ?
						textRequisicaoGuia.getText() : null;
		
			String guiaRequisicao =
				comboPesquisar.getSelectedItem().equals(ItensCombo.Guia_Requisicao) ?
						textRequisicaoGuia.getText() : null;
				
			String guiaExame =
				comboPesquisar.getSelectedItem().equals(ItensCombo.Guia) ?
						textRequisicaoGuia.getText() : null;
						
			BuscaRequisicoes buscaReq = new BuscaRequisicoes();
			
		  String sql = 
			  buscaReq.sqlRequisicoes(
				  Conexao.getStatement(), 
				  Variaveis.filialPadrao.toString(),
				  convenioSelecionado.getCodigo().toString(),
				  codigoRequisicao, 
				  guiaRequisicao, 
				  guiaExame,
				  true,
				  true
			);
		  
			ArrayList<DadosFaturamento> listaFat = buscaReq.buscaDadosFaturamento(sql);
			
			// Counts run before filtering, so exams already in the grid still count as billable
			// here.
			verificaDadosEncontrados(listaFat);
			
			limparDadosRequisicoesEncontradas(listaFat);
			
			if (listaFat == null || listaFat.size() <= 0) {
				textRequisicaoGuia.selectAll();
				ScreenUtil.requisitarFoco(textRequisicaoGuia);
				return;
			}
			
			DadosFaturamento requisicao = null;
			
			// Several requisitions left after filtering: the user picks one, and a closed dialog
			// gives null, which ends the search below.
			if ( listaFat.size() > 1 ) {
			  
        try {
		    		
					SelecaoRequisicao selecao =
					  new SelecaoRequisicao(
							(Window)this.getTopLevelAncestor(),
							listaFat
							);
					
					ScreenUtil.centralizar(selecao);
					
					selecao.setVisible(true);
					
					requisicao = selecao.getRetorno();
					
        }
        catch(Exception e) {
  
				  ErrorLogger.mostraMensagem(this,
  						"Não foi possível iniciar a janela de seleção de requisição.\n" + e.getMessage(),
  						e.getStackTrace());
  
        	return;
        }				
				
        
			} 
			else {
			  requisicao = listaFat.get(0);
			}
			
			if (requisicao == null) {
				textRequisicaoGuia.selectAll();
				ScreenUtil.requisitarFoco(textRequisicaoGuia);				
				return;
			} 
			else if (guiaExame != null) {
			  
			  // In exam-guide mode, exams with a different guide are dropped while exams with no
			  // guide stay; i is stepped back after each removal so the next exam is not skipped.
			  ArrayList<DadosExameFaturamento> exames = requisicao.getExames();
			  
			  for (int i = 0; i < exames.size(); i++) {
			    
			    DadosExameFaturamento exame = exames.get(i);
			    
			    if (exame.getCodigoGuia() != null && 
			        !exame.getCodigoGuia().equalsIgnoreCase(guiaExame)) {
			      
			      exames.remove(exame);
			      i--;
			      
			    }
			    
			  }
			  
			}

			DadosFaturamento requisicaoEncontrada = null;
			
			// Finds a listed row for the same requisition number; unlike adicionarRequisicao, this
			// match ignores the branch.
			for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
				
			  DadosFaturamento aux =  (DadosFaturamento)modeloRequisicoes.getValueAt(
							i, 
							COLUNA_OBJETO_REQUISICAO 
							);
				
				if (requisicao.getRequisicao() == aux.getRequisicao()) {
			    requisicaoEncontrada = aux;
					break;
				}
				
			}
			
			if (requisicaoEncontrada != null) {

			  for (int i = 0; i < requisicao.getExames().size(); i++) {
			    
			    DadosExameFaturamento exame = requisicao.getExames().get(i);
			    
			    for (int j = 0; j < requisicaoEncontrada.getExames().size(); j++) {
			      
			      DadosExameFaturamento aux = requisicaoEncontrada.getExames().get(j);
			      
			      if (exame.getCodigoExame().equalsIgnoreCase(aux.getCodigoExame())) {
			        
			        requisicao.getExames().set(i, exame);
			        
			      }
			      
			    }
			    
			  }
			  
			}
			
			// The search result has no exams already in the grid
			// (limparDadosRequisicoesEncontradas removed them), so the listed exams missing from
			// it are appended. For example, grid exams A and B with a result of A, B and C leave
			// C, then give C, A, B, and adding replaces the row with that union.
			if (requisicaoEncontrada != null) {
			  
			  for (int i = 0; i < requisicaoEncontrada.getExames().size(); i++) {
			    
			    DadosExameFaturamento exame = requisicaoEncontrada.getExames().get(i);
			    
			    boolean encontrado = false;
			    
			    for (int j = 0; j < requisicao.getExames().size(); j++) {
			      
			      DadosExameFaturamento aux = requisicao.getExames().get(j);
			      
			      if (exame.getCodigoExame().equalsIgnoreCase(aux.getCodigoExame())) {
			        
			        encontrado = true;
			        break;
			        
			      }
			      
			    }
			    
			    if (!encontrado) {
			      requisicao.adicionaExame(exame);
			    }
			    
			  }
			  
			}
			
			if (requisicao != null) {
				labelPaciente.setText(requisicao.getNomePaciente());
				requisicaoAdicionando = requisicao;
				controlaCampos();
			}

			ScreenUtil.requisitarFoco(buttonAdicionar);
			
			return;
			
		} 
		catch (Exception e1) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível buscar requisições.\n" + e1.getMessage(),
					e1.getStackTrace());
			return;
		}
		finally {
			splash.apagar();
		}
		
	}
	
	/**
	 * Sorts every found exam into billed, marked not to bill, or billable, and warns only when
	 * none is billable. For example 2 billed and 1 not-to-bill exam show the base line, then
	 * "Foram encontrados 2 exames faturados." and "Foi encontrado 1 exame marcado para não
	 * faturar."; no exams at all give "Requisição inexistente.".
	 */
	private void verificaDadosEncontrados(ArrayList<DadosFaturamento> lista) {
		
		int qtdeFaturadas = 0;
		int qtdeNaoFaturar = 0;
		int qtdeOk = 0;
		
		if (lista != null)
		for (int i = 0; i < lista.size(); i++) {
			
		  DadosFaturamento requisicao = lista.get(i);
			
			ArrayList<DadosExameFaturamento> exames = requisicao.getExames();
			
			for (int j = 0; exames != null && j < exames.size(); j++) {
				
				DadosExameFaturamento exame = exames.get(j);
				if (exame.getFaturado()) {
					qtdeFaturadas++;
				}
				else if (!exame.getFaturar()) {
					qtdeNaoFaturar++;
				}
				else {
					qtdeOk++;
				}
				
			}
			
		}

		if (qtdeOk == 0) {
			
			if (qtdeFaturadas == 0 && qtdeNaoFaturar == 0) {
				Funcoes.mensagem(this,
						"Requisição inexistente.",
						Funcoes.MENSAGEM_AVISO);
			}
			else {
				StringBuilder buf = new StringBuilder();
				buf.append("Nenhum exame a faturar para a requisição.");
				if (qtdeFaturadas == 1) {
					buf.append("\nFoi encontrado 1 exame faturado.");
				}
				else if (qtdeFaturadas > 1) {
					buf.append("\nForam encontrados ").append(qtdeFaturadas).append(" exames faturados.");					
				}
				if (qtdeNaoFaturar == 1) {
					buf.append("\nFoi encontrado 1 exame marcado para não faturar.");
				}
				else if (qtdeNaoFaturar > 1) {
					buf.append("\nForam encontrados ").append(qtdeNaoFaturar).append(" exames marcados para não faturar.");					
				}
				Funcoes.mensagem(this,
						buf.toString(),
						Funcoes.MENSAGEM_AVISO);				
			}
			
			// The search text is cleared only when nothing is billable, so the user can type the
			// next code.
			textRequisicaoGuia.clear();
			ScreenUtil.requisitarFoco(textRequisicaoGuia);
			
		}

	}

	/**
	 * Works on the search result list in place: removes exams already in the grid for the same
	 * requisition, exam and material, already billed, or marked not to bill, then removes
	 * requisitions left with no exams. Both loops step their index back after a removal so the
	 * next element is not skipped.
	 */
	private void limparDadosRequisicoesEncontradas(ArrayList<DadosFaturamento> lista) {
	  
    if (lista != null)
	  for (int i = 0; i < lista.size(); i++) {
      
      DadosFaturamento requisicao = lista.get(i);
      
      if (requisicao != null) {
        
        ArrayList<DadosExameFaturamento> exames = requisicao.getExames();
        
        for (int j = 0; exames != null && j < exames.size(); j++) {
          
          DadosExameFaturamento exame = exames.get(j);
          if (isExameRequisicaoInserido(requisicao.getRequisicao(), exame.getCodigoExame(), exame.getCodigoMaterial()) ||
              exame.getFaturado() ||
              !exame.getFaturar()) {
            exames.remove(exame);
            j--;
          }
          
        }
        
        if (requisicao.getExamesCount() == 0) {
          lista.remove(requisicao);
          i--;
        }
        
      }
      
    }
	  
	}
	
	/**
	 * Derives the enabled state from status 2, the selected convênio, the pending requisition and
	 * grid contents. The convênio inputs lock as soon as any requisition is listed, so the
	 * convênio cannot change while requisitions for it are listed. Billing is enabled whenever
	 * getDadosFaturar finds anything, whatever the status, and each empty grid is taken out of
	 * focus traversal.
	 */
	private void controlaCampos() {
		
		boolean enabled = getStatus() == 2;
		
		boolean convenioAux = convenioSelecionado != null;
		boolean requisicaoAux = requisicaoAdicionando != null;
			
		textConvenio.setEnabled(enabled && modeloRequisicoes.getRowCount() == 0);
		buttonConvenio.setEnabled(enabled && modeloRequisicoes.getRowCount() == 0);
		comboPesquisar.setEnabled(enabled && convenioAux);
		
		textRequisicaoGuia.setEnabled(enabled && convenioAux);
		buttonPesquisar.setEnabled(enabled && convenioAux);
		buttonAdicionar.setEnabled(enabled && requisicaoAux);
		botaoSalvar.setEnabled(getDadosFaturar() != null);
		tableRequisicoes.setFocusable(modeloRequisicoes.getRowCount() > 0);
		tableExames.setFocusable(modeloExames.getRowCount() > 0);
		
	}
	
	/**
	 * Moves the pending search result into the grid. A row with the same branch and requisition
	 * number gets its object replaced, since pesquisar has already merged the old exams into it;
	 * otherwise a new row is appended with # set to the row count plus one. It then clears the
	 * search inputs, saves the search mode and returns focus to the search field.
	 */
	private void adicionarRequisicao() {
		
		if(requisicaoAdicionando != null) {

			int posicao = -1;
			
			for(int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
				
				DadosFaturamento aux = (DadosFaturamento)modeloRequisicoes.getValueAt(
						i,
						COLUNA_OBJETO_REQUISICAO);
				
				if (aux.getCodigoFilial() == requisicaoAdicionando.getCodigoFilial() &&
						aux.getRequisicao() == requisicaoAdicionando.getRequisicao()) {
					posicao = i;
					break;
				}
				
			}
			
			if (posicao > -1) {
				modeloRequisicoes.setValueAt(
						requisicaoAdicionando, 
						posicao,
						COLUNA_OBJETO_REQUISICAO);
				// The object value changed without touching the visible columns, so a full
				// data-changed event is fired to refresh the table and its listeners.
				modeloRequisicoes.fireTableDataChanged();
				tableRequisicoes.getSelectionModel().setSelectionInterval(posicao, posicao);
			}
			else {
				modeloRequisicoes.addLine(
								new Object[] {
										modeloRequisicoes.getRowCount() + 1,
										requisicaoAdicionando.getRequisicao(),
										requisicaoAdicionando.getNomePaciente(),
										requisicaoAdicionando.getConvenioFantasia(),
										requisicaoAdicionando.getGuiaPrincipal(),
										requisicaoAdicionando
								}
						);
				// The new row has # equal to the row count, which finds it even when the model has
				// put it at a different position.
				for(int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
                    if(Integer.parseInt(modeloRequisicoes.getValueAt(i, COLUNA_NUMERO_REQUISICAO).toString())
                            == modeloRequisicoes.getRowCount()) {
                        tableRequisicoes.getSelectionModel().setSelectionInterval(i, i);
                        break;
                    }
                }
			}
			
		}
		 
        // After the re-sort the row may have moved, so selecionarRequisicao looks it up again by
        // requisition number, and the selection triggers valueChanged to show its exams.
        modeloRequisicoes.ordenarColunaSemTrocarSentido(modeloRequisicoes.getColunaOrdenacao());
        
          
		if (requisicaoAdicionando != null) selecionarRequisicao(requisicaoAdicionando.getRequisicao());
		
		textRequisicaoGuia.clear();
		labelPaciente.setText("");
		
		requisicaoAdicionando = null;
		
		gravaParametrosUsuario();

		controlaCampos();		
		ScreenUtil.requisitarFoco(textRequisicaoGuia);

		
	}
	
	/**
	 * Selects the first row with that requisition number; no match leaves the selection unchanged.
	 */
	private void selecionarRequisicao(int codigoRequisicao) {

		for(int i = 0; i < modeloRequisicoes.getRowCount(); i++) {  
			DadosFaturamento aux = (DadosFaturamento)modeloRequisicoes.getValueAt(
					i, COLUNA_OBJETO_REQUISICAO);
			if (codigoRequisicao == aux.getRequisicao()) {
				tableRequisicoes.getSelectionModel().setSelectionInterval(i, i);
				break;
			}
		}

	}
	
	/**
	 * True when a listed row for that requisition already has an exam with the same code, ignoring
	 * case, and the same material; limparDadosRequisicoesEncontradas uses it to avoid adding an
	 * exam twice.
	 */
	protected boolean isExameRequisicaoInserido(int codigoRequisicao, String codigoExame, int codigoMaterial)
	{
		for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
		  
		  DadosFaturamento aux = (DadosFaturamento) modeloRequisicoes.getValueAt(
		      i,
		      COLUNA_OBJETO_REQUISICAO
		      );
			
			if (codigoRequisicao == aux.getRequisicao()) {
				
				for (int j = 0; j < aux.getExamesCount(); j++) {
					
				  DadosExameFaturamento exame = aux.getExame(j);
					
					if (codigoExame.equalsIgnoreCase(exame.getCodigoExame()) &&
							codigoMaterial == exame.getCodigoMaterial().intValue()) {
						return true;
					}
					
				}
				
			}
			
		}
		
		return false;
		
	}
	
	@Override
	public void focusLost(FocusEvent e) {
		// Temporary focus losses, such as switching windows or opening a popup, are ignored, so
		// only real moves between fields trigger lookups.
		if (!e.isTemporary()) {
			
			if (e.getSource() == textConvenio) {
				// A typed code is looked up only when it differs from the selected convênio, so
				// tabbing through an unchanged field does not search again; an emptied field
				// clears the selection.
				if (!Funcoes.textoVazio(textConvenio)) {
					if (convenioSelecionado == null ||
							convenioSelecionado.getCodigo().intValue() != Integer.parseInt(textConvenio.getText())) {
						buscaConvenio(Variaveis.filialPadrao.toString(), textConvenio.getText());
					}
				} 
				else {
					preencheDadosConvenio(null);
				}
			} 
			else if (e.getSource() == textRequisicaoGuia && e.getOppositeComponent() != comboPesquisar) {
				if (!Funcoes.textoVazio(textRequisicaoGuia)) {
					pesquisar();
				}
			} 
			else if (e.getSource() == comboPesquisar) {
				// The document type of the search field follows the mode: numeric for requisition
				// codes, text for either guide.
				textRequisicaoGuia.setDocument(CampoResultado.Tipo.TEXTO.codigo);
				if (comboPesquisar.getSelectedItem().equals(ItensCombo.Requisicao)) {
					textRequisicaoGuia.setDocument(CampoResultado.Tipo.NUMERO.codigo);
				}
			}
			
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		
		int row = tableRequisicoes.getSelectedRow();
		
		modeloExames.clear();
		
		if (row > -1) {
			
			DadosFaturamento req =
				(DadosFaturamento)modeloRequisicoes.getValueAt(
						row,
						COLUNA_OBJETO_REQUISICAO);
			
			if (req != null) {
				
				ArrayList<DadosExameFaturamento> exames = req.getExames();
				
				alterandoExames = true;
				
				if (exames != null) {
					
					for(int i = 0; i < exames.size(); i++) {
						
						DadosExameFaturamento exame = exames.get(i);
						
						if (exame != null) {
							
							modeloExames.addLine(
									new Object[] {
											exame.getFaturar(),
											exame.getCodigoExame(),
											exame.getNomeExame(),
											exame.getDescricaoMaterial(),
											exame.getCodigoGuia(),
											exame
							}
							);
						}
					}					
					modeloExames.ordenarColunaSemTrocarSentido(modeloExames.getColunaOrdenacao());
					alterandoExames = false;
				}
			}
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		
		final int row = e.getFirstRow();
		
		if (row > -1 &&
				modeloExames.getRowCount() > row &&
				!alterandoExames && 
				e.getType() == TableModelEvent.UPDATE) {		
				final DadosExameFaturamento exame = 
					(DadosExameFaturamento)modeloExames.getValueAt(row, COLUNA_OBJETO_EXAME);		
			if (exame != null) {
				exame.setFaturar(!exame.getFaturar());
			}		
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					if (row > -1 && e.getColumn() > -1) {
						alterandoExames = true;
						acaoSelecionar(e.getColumn(), row, exame);
						alterandoExames = false;
					}
				}
            });
		}		
	}
}
