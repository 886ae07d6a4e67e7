/*
 * Maintains, per branch, parent exam, parent material and health-plan agreement (convênio), a list
 * of child exams that are added together to a requisition, stored with aec_tipo 'R'. The header
 * row goes in agrupaexameconvenio and one row per child exam goes in exameagrupaexameconvenio. The
 * user fills the parent exam, its material and the agreement, then adds child exams with the OK
 * button; each child is priced through ExameUtil.calculaPrecoExame before it enters the table. The
 * status read by getStatus (1 idle, 2 set by novo, 3 editing, 4 set by excluir) decides which
 * fields controlaCampos enables. Focus-lost handlers run the database lookups that move the form
 * from new entry into editing an existing grouping.
 */
package evtevex.laboratorio.cadastro.agrupamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Inherits the toolbar actions (novo, salvar, editar, excluir, cancelar, fechar), the status value
 * and painelCentral from FrmCadPadrao, and overrides each action to work on one grouping key.
 */
public class AgrupaRequisicao extends FrmCadPadrao{

	/**
	 * Uses a null layout, so every child component is placed with setBounds. The widths that
	 * depend on the panel size are recomputed in posicionaComponentes whenever the panel is
	 * resized.
	 */
	private JPanel panelExame = new JPanel(null);
	private JLabel labelExamePai = new JLabel("Exame Pai:");
	private JLabel labelExameFilho = new JLabel("Exame:");
	private JLabel labelConvenio = new JLabel("Convênio:");
	private TTextField txtCodExamePai = new TTextField(5);
	/**
	 * Holds DadosMaterial items filled by ExameUtil.carregarMateriaisColeta. The selected item is
	 * the parent material (mco_codigo) used as part of the key in every query, save and delete.
	 */
	private SteppedComboBox comboExamePai = new SteppedComboBox();
	private TTextField txtCodExameFilho = new TTextField(5);
	private SteppedComboBox comboExameFilho = new SteppedComboBox();
	private TTextField txtCodConvenio = new TTextField(5, TTextField.INTEIRO);	
	/**
	 * validaCampos and the OK handler treat the text "Não cadastrado" in these description labels
	 * as a code that does not exist.
	 */
	private JLabel labelDescExamePai = new JLabel();
	private JLabel labelDescExameFilho = new JLabel();
	private JLabel labelDescConvenio = new JLabel();	
	private JButton buttonBuscaExamePai = new JButton();
	private JButton buttonBuscaExameFilho = new JButton();
	private JButton buttonBuscaConvenio = new JButton();
	private JButton buttonOK = new JButton("OK");
	/**
	 * Saved as aec_ignorarconvenio. buscaExamePai called with TIPO_BUSCA_EXAME looks only for
	 * groupings that have this flag set.
	 */
	private JCheckBox checkIgnorarConvenio = new JCheckBox("Permitir que todos os convênios utilizem este agrupamento");
	/**
	 * Created only when Variaveis.tipoFilialPadrao is "A". Otherwise it stays null, which is why
	 * controlaCamposTotalExame checks it before use.
	 */
	private JPanel panelTotal=null;
	/**
	 * Saved as aec_calcularpacote. Its change listener shows or hides panelTotal.
	 */
	private JCheckBox checkCalcularValorPacote = new JCheckBox("Calcular valores de pacote.");
	private JLabel labelPacote = new JLabel("Valor pacote:");
	private JLabel labelValorPacote = new JLabel("0,00",SwingConstants.RIGHT);
	private JLabel labelSomatorioExames = new JLabel("Somatório exames filhos:");
	private JLabel labelValorSomatorioExames = new JLabel("0,00",SwingConstants.RIGHT);
	private JLabel labelDesmembrar = new JLabel("Desmembrar:");
	/**
	 * The selected index is turned into the stored aec_calculapacote code by getCodigoDesmembrar,
	 * and back again by getIndexDesmembrar.
	 */
	private JComboBox comboDesmembrar = new JComboBox(new String[]{"Não desmembrar","Recalcular valores","Distribuir valores"});

	private JTable tableExames = new JTable();
	private JScrollPane scrollExames = new JScrollPane(tableExames);
	/**
	 * Only three column names are declared, but every addLine call passes a fourth value: the
	 * child exam price as a BigDecimal. calculaValorTotalFilhos reads that value back at
	 * COLUNA_VALOR_EXAME.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[] {"Código", "Material", "Exame"});
	private final int COLUNA_CODIGO_EXAME = 0;
	private final int COLUNA_MATERIAL = 1;
	private final int COLUNA_DESCRICAO_EXAME = 2;
	private final int COLUNA_VALOR_EXAME = 3;
	/**
	 * Passed to buscaExamePai to select groupings whose aec_ignorarconvenio is true. Any other
	 * value makes buscaExamePai select groupings whose flag is false.
	 */
	private final int TIPO_BUSCA_EXAME = 1;
	
	/**
	 * An exception from jbInit is only logged, so construction still completes even if the layout
	 * or listeners were set up only in part.
	 */
	public AgrupaRequisicao(){
		try{
			jbInit();
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AgrupaRequisicao");
		}
		txtCodExamePai.setUpperCase(true);
		txtCodExameFilho.setUpperCase(true);
	}	
	
	/**
	 * Stretches the description labels and moves OK to the right edge. For example, with a panel
	 * width of 600, labelDescExamePai gets width 332 and labelDescExameFilho gets 289, ending at x
	 * 552, just before OK at x 555.
	 */
	private void posicionaComponentes(){
		labelDescExamePai.setBounds(263, 5, panelExame.getWidth() - 268, 20);
		labelDescConvenio.setBounds(162, 26, panelExame.getWidth() - 167, 20);
		labelDescExameFilho.setBounds(263, 47, panelExame.getWidth() - 311, 20);
		buttonOK.setBounds(panelExame.getWidth() - 45, 47, 40, 20);
	}
	
	/**
	 * Builds the layout, applies the initial enabled state through controlaCampos, and then
	 * registers all listeners. The listeners run lookups and pricing as focus leaves each field.
	 */
	private void jbInit()
	throws Exception{
		setLabelDescricao("Agrupamento de exames a serem adicionados à requisição por convênio");
		setLabelFormulario("Agrupamento Exames/Requisição");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/exm_requisicao.jpg"));
		// A height of 69 fits the three rows placed at y 5, 26 and 47, each 20 pixels high (47 +
		// 20 = 67).
		panelExame.setPreferredSize(new Dimension(10, 69));
		labelExamePai.setBounds(2, 7, 69, 14);
		txtCodExamePai.setBounds(71, 5, 69, 20);		
		buttonBuscaExamePai.setBounds(141, 5, 20, 20);
		comboExamePai.setBounds(162, 5, 100, 20);		
		labelDescExamePai.setBounds(263, 5, 150, 20);
		labelConvenio.setBounds(2, 28, 69, 14);
		txtCodConvenio.setBounds(71, 26, 69, 20);		
		buttonBuscaConvenio.setBounds(141, 26, 20, 20);
		labelDescConvenio.setBounds(162, 26, 150, 20);
		labelExameFilho.setBounds(2, 49, 69, 14);
		txtCodExameFilho.setBounds(71, 47, 69, 20);		
		buttonBuscaExameFilho.setBounds(141, 47, 20, 20);
		comboExameFilho.setBounds(162, 47, 100, 20);	
		labelDescExameFilho.setBounds(263, 47, 150, 20);
		// These fixed bounds match what posicionaComponentes produces for a panel width of 459
		// (459 - 45 = 414), and they are replaced at the first resize.
		buttonOK.setBounds(414, 47, 40, 20);
		Funcoes.imagemPesquisa(buttonBuscaExamePai);
		Funcoes.imagemPesquisa(buttonBuscaExameFilho);
		Funcoes.imagemPesquisa(buttonBuscaConvenio);
		ScreenUtil.setBorda(new Component[]{labelDescExamePai, labelDescExameFilho, labelDescConvenio,
		                                    labelValorPacote, labelValorSomatorioExames}, new TitledBorder(""));
		painelCentral.setLayout(new BorderLayout());
		add(painelCentral, BorderLayout.CENTER);
		painelCentral.add(panelExame, BorderLayout.NORTH);
		painelCentral.add(scrollExames , BorderLayout.CENTER);
		JPanel panelAux = new JPanel();
		panelAux.setPreferredSize(new Dimension(5, 20));
		JPanel panelAux2 = new JPanel();
		panelAux2.setPreferredSize(new Dimension(5, 20));
		labelValorPacote.setPreferredSize(new Dimension(75, 20));
		labelValorSomatorioExames.setPreferredSize(new Dimension(75, 20));
		// The package value, the child-sum and the split (desmembrar) controls exist only for a
		// branch of type "A".
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
    		panelTotal = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT
    				, new Component[] {labelPacote, labelValorPacote, 
    				                   panelAux, labelSomatorioExames, labelValorSomatorioExames
    				                   , panelAux2, labelDesmembrar, comboDesmembrar
    		
    		});
    		panelTotal.setBorder(new javax.swing.border.TitledBorder("Detalhes"));
        }
		panelAux = new JPanel();
		panelAux.setPreferredSize(new Dimension(25, 20));
		JPanel panelDetalhes = new JPanel(new GridBagLayout());
		painelCentral.add(panelDetalhes, BorderLayout.SOUTH);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		// In the type "A" case the pacote checkbox and panelTotal take rows 0 and 1 through
		// gridy++. checkIgnorarConvenio is always added at the current gridy, so it is always the
		// last row.
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
    		panelDetalhes.add(checkCalcularValorPacote, c);
    		c.gridy++;
    		panelDetalhes.add(panelTotal, c);
    		c.gridy++;
    		// The checkbox starts unselected, so panelTotal starts hidden until the user ticks it.
    		panelTotal.setVisible(checkCalcularValorPacote.isSelected());
		}
		panelDetalhes.add(checkIgnorarConvenio, c);
		panelExame.add(labelExamePai);
		panelExame.add(labelExameFilho);
		panelExame.add(labelConvenio);
		panelExame.add(txtCodExamePai);
		panelExame.add(comboExamePai);
		panelExame.add(txtCodExameFilho);	
		panelExame.add(comboExameFilho);
		panelExame.add(txtCodConvenio);
		panelExame.add(labelDescExamePai);
		panelExame.add(labelDescExameFilho);
		panelExame.add(labelDescConvenio);
		panelExame.add(buttonBuscaExamePai);
		panelExame.add(buttonBuscaExameFilho);
		panelExame.add(buttonBuscaConvenio);
		panelExame.add(buttonOK);
		tableExames.setModel(modelo);
		modelo.setColumnSize(new int[] {100, 80, 0}, tableExames);
		buttonOK.setMargin(new Insets(2, 2, 2, 2));
		// Because the search buttons cannot take focus, clicking one does not fire the code
		// field's focusLost. buscaExame then puts focus back in the field, and the lookup runs
		// when the user leaves that field.
		buttonBuscaExamePai.setFocusable(false);
		buttonBuscaExameFilho.setFocusable(false);
		buttonBuscaConvenio.setFocusable(false);
		controlaCampos();
		panelExame.addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent e){
				posicionaComponentes();
			}
		});
		buttonBuscaExamePai.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				buscaExame(txtCodExamePai);
			}
		});
		
		buttonBuscaExameFilho.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				buscaExame(txtCodExameFilho);
			}
		});
		
		buttonBuscaConvenio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaConvenio();
			}
		});
		
		// Adds a child exam only when both the child code and the agreement are filled and neither
		// description label shows "Não cadastrado". If either check fails, nothing happens, not
		// even the clearing at the end.
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodExameFilho.getText()) && !labelDescExameFilho.getText().equals("Não cadastrado")
						&& !Funcoes.textoVazio(txtCodConvenio.getText()) && !labelDescConvenio.getText().equals("Não cadastrado")) {
					// Rejects a child that is the parent itself, which means the same code and a
					// material equal to the parent's selected material. The same code with a
					// different material is allowed.
					if (txtCodExameFilho.getText().equals(txtCodExamePai.getText()) 
							&& ((DadosMaterial)comboExameFilho.getSelectedItem()).equals(comboExamePai.getSelectedItem())) {
						Funcoes.mensagem(AgrupaRequisicao.this, "O exame não pode agrupar ele mesmo", Funcoes.MENSAGEM_AVISO);
					} else {
						try {
							DadosMaterial material = (DadosMaterial) comboExameFilho.getSelectedItem();
							DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao,
							                                                 txtCodExameFilho.getText(), material);
							DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(
									Variaveis.filialPadrao, Integer.parseInt(txtCodConvenio.getText()));
							// The returned codes 1, 6, 7 and 8 are treated as a refusal and lead
							// to the "not permitted for the agreement" message. Any other code
							// lets the exam be added.
							int p = ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, dadosExame,
							                                    material, dadosConvenio, true, false,
							                                    true, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));
							if (p != 1 && p != 6 && p != 7 && p != 8) {
								// A child already in the table with the same code and material is
								// skipped without a message, but the sum is still recalculated.
								boolean localizaExame = localizaExameFilho(txtCodExameFilho.getText(), material);
								if (localizaExame) {
									modelo.addLine(new Object[] {txtCodExameFilho.getText(),
									                             comboExameFilho.getSelectedItem(),
									                             labelDescExameFilho.getText(),
									                             dadosExame.getValor()});
								}
								calculaValorTotalFilhos();
							} else {
								Funcoes.mensagem(AgrupaRequisicao.this, "Exame não permitido para o convênio", Funcoes.MENSAGEM_AVISO);
							}
						} catch (SQLException sqlex) {
							Funcoes.mensagem(AgrupaRequisicao.this, "Erro ao obter os dados do exame", Funcoes.MENSAGEM_ERRO);
							ErrorLogger.mostraMensagem(AgrupaRequisicao.this, sqlex.getMessage(), sqlex.getStackTrace(),
									"AgrupaRequisicao");
						}
					}
					// Runs after every outcome of the inner branch: added, duplicate, refused or
					// SQL error. The child fields are always reset for the next entry.
					txtCodExameFilho.clear();
					comboExameFilho.removeAllItems();
					labelDescExameFilho.setText("");
					txtCodExameFilho.requestFocus();
				}
			}
		});
		
		// The Delete key removes the selected row only after confirmation, then recalculates the
		// child sum so the label matches the remaining rows.
		tableExames.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (tableExames.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (Funcoes.mensagem(AgrupaRequisicao.this, "Deseja excluir o registro selecionado?",
							Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
						modelo.removeLine(tableExames.getSelectedRow());
						calculaValorTotalFilhos();
					}
				}
			}
		});
		
		// First checks whether the parent exam already has a grouping open to all agreements. If
		// buscaExamePai returns true, it has already loaded the materials itself (or cleared the
		// form when the user declined), so materials are loaded here only when it returns false.
		txtCodExamePai.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					if (!Funcoes.textoVazio(txtCodExamePai.getText()) && !buscaExamePai(TIPO_BUSCA_EXAME)) {
						ExameUtil.carregarMateriaisColeta(txtCodExamePai.getText(), Variaveis.filialPadrao, comboExamePai);
					}
				} catch (SQLException ex) {
					ErrorLogger.mostraMensagem(AgrupaRequisicao.this, ex.getMessage(), ex.getStackTrace(), "AgrupaRequisicao");
				}
			}
		});
		
		txtCodExameFilho.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					if (!Funcoes.textoVazio(txtCodExameFilho.getText())) {
						ExameUtil.carregarMateriaisColeta(txtCodExameFilho.getText(), Variaveis.filialPadrao, comboExameFilho);
					}
				} catch (SQLException ex) {
					ErrorLogger.mostraMensagem(AgrupaRequisicao.this, ex.getMessage(), ex.getStackTrace(), "AgrupaRequisicao");
				}
			}
		});
		
		// Once the agreement is known and a parent material is selected, this handler prices the
		// parent exam into labelValorPacote and tries to load an existing grouping for this exact
		// key. If one is found, the form switches to status 3 so that saving replaces it.
		txtCodConvenio.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodConvenio.getText())) {
					// The filter looks like "fil_codigo = <branch> and con_codigo = <escaped
					// code>". It is passed to DBUtil.getDescricao together with the select and the
					// column to return.
					StringBuffer buf = new StringBuffer("fil_codigo = ");
					buf.append(Variaveis.filialPadrao);
					buf.append(" and con_codigo = ");					
					buf.append(txtCodConvenio.getTextDBEscape());
					try {
						String descricao = DBUtil.getDescricao("select con_fantasia from convenios",
								buf.toString(), "con_fantasia");
						labelDescConvenio.setText(descricao);
						DadosMaterial material = (DadosMaterial)comboExamePai.getSelectedItem();
						if (material != null) {
							calculaExame(labelValorPacote, material, txtCodExamePai.getText(),txtCodConvenio.getText());
							if (buscaDados()) {
								setStatus(3);
								controlaCampos();
							}
						}

					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(AgrupaRequisicao.this, ex.getMessage(), ex.getStackTrace(),
								"AgrupaRequisicao");
					}
				}
			}
		});
		
		// The parent description is looked up when focus leaves the material combo, not the code
		// field. The combo is normally visited right after the code, once its materials are
		// loaded.
		comboExamePai.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodExamePai.getText())) {
					StringBuffer buf = new StringBuffer("fil_codigo = ");
					buf.append(Variaveis.filialPadrao);
					buf.append(" and exa_codigo = ");					
					buf.append(txtCodExamePai.getTextDBEscape());
					try {
						String descricao = DBUtil.getDescricao("select exa_descricao from exames", buf.toString(),
								"exa_descricao");
						labelDescExamePai.setText(descricao);
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(AgrupaRequisicao.this, ex.getMessage(), ex.getStackTrace(),
								"AgrupaRequisicao");
					}
				}
			}
		});
		
		comboExameFilho.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodExameFilho.getText())) {
					StringBuffer buf = new StringBuffer("fil_codigo = ");
					buf.append(Variaveis.filialPadrao);
					buf.append(" and exa_codigo = ");					
					buf.append(txtCodExameFilho.getTextDBEscape());
					try {
						String descricao = DBUtil.getDescricao("select exa_descricao from exames", buf.toString(),
								"exa_descricao");
						labelDescExameFilho.setText(descricao);
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(AgrupaRequisicao.this, ex.getMessage(), ex.getStackTrace(),
								"AgrupaRequisicao");
					}
				}
			}
		});
		
		// Only ticking the box is validated; unticking it needs no check.
		checkIgnorarConvenio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (checkIgnorarConvenio.isSelected()) {
					validaQtdeAgrupamentoExame(txtCodExamePai.getText());
				}
			}
		});
		checkCalcularValorPacote.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				controlaCamposTotalExame();
			}
		});		
	}

	/**
	 * Does nothing when panelTotal was never created, which happens for branches not of type "A".
	 */
	private void controlaCamposTotalExame() {
		if (panelTotal!=null) {
			panelTotal.setVisible(checkCalcularValorPacote.isSelected());
		}
	}
	
	/**
	 * Loads the exam for the given material and the agreement, runs calculaPrecoExame, and writes
	 * the formatted dadosExame.getValor() into comp. Nothing happens when the exam code is empty,
	 * and only a JLabel target is updated. The agreement text is passed to Integer.parseInt, so
	 * callers pass a filled agreement code.
	 */
	public void calculaExame(Component comp, DadosMaterial material
			                , String exame, String convenio) {
		if (Funcoes.textoVazio(exame)) {
			return;
		}
		DadosExames dadosExame = null;
		try {
			dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao,
			                                                 exame , material);
			DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(
					Variaveis.filialPadrao, Integer.parseInt(convenio));
			if (dadosExame!=null) {
                ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, dadosExame,
                                            material, dadosConvenio, true, false,
                                            true, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));			    
			}
		} catch (SQLException e) {
			// On SQL failure the error is logged and the target label keeps its previous value.
			ErrorLogger.mostraMensagem(this,"Não foi possível calcular exame.\n" + e.getMessage(), e.getStackTrace());
			return;
		}
		if (comp instanceof JLabel) {
			if (dadosExame!=null) {
				((JLabel)comp).setText(Funcoes.formataDecimal(dadosExame.getValor().doubleValue()));
			}
		}
	}

	/**
	 * Sums the price stored in the fourth value of each table row, then applies the price scale
	 * and rounding mode from ParametrosGerais. For example, 12.50 + 7.345 = 19.845, which becomes
	 * 19.84 or 19.85 at two places depending on the configured rounding. An empty table shows
	 * zero.
	 */
	private void calculaValorTotalFilhos(){
		BigDecimal valorTotal = BigDecimal.ZERO;
		for (int i = 0; i < tableExames.getRowCount(); i++) {
			BigDecimal valor = (BigDecimal) modelo.getValueAt(i, COLUNA_VALOR_EXAME);
			valorTotal = valorTotal.add(valor);
		}
		valorTotal = valorTotal.setScale(ParametrosGerais.getCasasPrecoExame()
		                                , ParametrosGerais.getArredondamentoPrecoExame());
		labelValorSomatorioExames.setText(Funcoes.formataDecimal(valorTotal.doubleValue()));
	}

	
	/**
	 * Counts the agreements that already have type 'R' groupings for the exam in txtCodExamePai,
	 * counting only those whose header is not open to all agreements. The result decides whether
	 * the open-to-all checkbox may stay ticked.
	 */
	private void validaQtdeAgrupamentoExame(String codigoExame) {
		int qtde = 0;
		int ultimoConvenio = -1;
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append("select  a.con_codigo, count(a.exa_codigo) ");
		buf.append("from exameagrupaexameconvenio a ");
		buf.append("left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.con_codigo = c.con_codigo and a.aec_tipo = c.aec_tipo ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(Variaveis.filialPadrao);
		buf.append(" and a.exa_codigo = ");
		buf.append(txtCodExamePai.getTextDBEscape());
		buf.append(" and a.aec_tipo = '");
		buf.append("R");
		buf.append("' ");
		// With the left join, a row that has no matching header gives NULL for
		// aec_ignorarconvenio, and "not NULL" is not true in SQL. Such rows are therefore excluded
		// as well.
		buf.append("and not c.aec_ignorarconvenio ");
		buf.append("group by a.con_codigo ");
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// The first row sets ultimoConvenio and counts 1, and each later row with a different
			// con_codigo adds 1. Because the query groups by con_codigo, every row has a distinct
			// agreement, so three rows for agreements 3, 5 and 9 give qtde = 3.
			while (rs.next()) {
				if (ultimoConvenio == -1) {
					ultimoConvenio = rs.getInt("con_codigo");
					qtde++;
				}
				if (ultimoConvenio != rs.getInt("con_codigo")) {
					qtde++;
				}
			}
			// Since && binds tighter than ||, this reads as: while editing (status 3), any count
			// other than exactly 1, the grouping being edited, is refused; while creating (status
			// 2), any existing grouping is refused. Either way the box is unticked again.
			if ((qtde != 1 && getStatus() == 3) || qtde > 0 && getStatus() == 2) {
				Funcoes.mensagem(this, "Nâo é possível utilizar o agrupamento para todos os convênios,\n pois há configurações de agrupamento para o exame.", Funcoes.MENSAGEM_AVISO);
				checkIgnorarConvenio.setSelected(false);
			}
		} catch (Exception e) {
			Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + e.toString(), Funcoes.MENSAGEM_ERRO);
		}
	}

	/**
	 * Returns whether any matching grouping row exists. When one does, the user is asked whether
	 * to edit it: yes switches to status 3 and fills the form and table from the rows; no clears
	 * the form. When none exists, focus moves on to the agreement field.
	 */
	private boolean buscaExamePai(int tipoBusca) {
		boolean retorno = false;
		if (Funcoes.textoVazio(txtCodExamePai.getText())) {
			return retorno;
		}
        Statement st = Conexao.getStatement();
		StringBuffer buf = new StringBuffer("select a.con_codigo, a.mco_codigo, a.exa_kodigo, a.mco_kodigo, b.exa_descricao, " +
		                                    "c.aec_ignorarconvenio, c.aec_ignorarmaterial  ");
        buf.append(" ,c.aec_calculapacote, c.aec_calcularpacote ");
        buf.append("from exameagrupaexameconvenio a ");
		buf.append("left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.con_codigo = c.con_codigo and a.aec_tipo = c.aec_tipo ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(Variaveis.filialPadrao);
		buf.append(" and a.exa_codigo = ");
		buf.append(txtCodExamePai.getTextDBEscape());
		buf.append(" and a.aec_tipo = '");
		buf.append("R");
		buf.append("' ");
		if (tipoBusca == TIPO_BUSCA_EXAME) {
			buf.append("and c.aec_ignorarconvenio");
		} else {
			buf.append("and not c.aec_ignorarconvenio");
		}
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			retorno = rs.next();
			if (retorno) {
				if (Funcoes.mensagem(this, "O exame já possui agrupamento que permite a utilização para todos os convênios, deseja edita-lo?", 
						Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
					setStatus(3);
					controlaCampos();
					ExameUtil.carregarMateriaisColeta(txtCodExamePai.getText(), Variaveis.filialPadrao, comboExamePai);
					// The material, agreement and flags all come from the first returned row. The
					// query has no ORDER BY, so which grouping fills the form depends on the order
					// the database returns.
					int materialPai = rs.getInt("mco_codigo");
					int indiceMaterial = localizaMaterial(materialPai);
					if (indiceMaterial > -1)
						comboExamePai.setSelectedIndex(indiceMaterial);
					checkIgnorarConvenio.setSelected(rs.getBoolean("aec_ignorarconvenio"));
                    // setText does not fire the agreement field's focus listener, so the agreement
                    // description is looked up here directly.
                    txtCodConvenio.setText(rs.getString("con_codigo"));
                    comboDesmembrar.setSelectedIndex(getIndexDesmembrar(rs.getString("aec_calculapacote")));
					checkCalcularValorPacote.setSelected(rs.getBoolean("aec_calcularpacote"));
					if (!Funcoes.textoVazio(txtCodExamePai)) {
						buf.delete(0, buf.length());
						buf.append("fil_codigo = ");
						buf.append(Variaveis.filialPadrao);
						buf.append(" and con_codigo = ");					
						buf.append(rs.getString("con_codigo"));
						String descricao = DBUtil.getDescricao("select con_fantasia from convenios",
								buf.toString(), "con_fantasia");
						labelDescConvenio.setText(descricao);
					}
					// do/while, because the first row was already consumed by rs.next() above and
					// must still become a table row. Only the rows of the first row's material are
					// loaded.
					do {
						if (rs.getInt("mco_codigo") != materialPai)
							continue;
						DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, 
								rs.getInt("mco_kodigo"));
						DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao,
						                                                 rs.getString("exa_kodigo"), material);
						DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(
								Variaveis.filialPadrao, rs.getInt("con_codigo"));
						ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, dadosExame, material, dadosConvenio,
								true, false, true, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));
						modelo.addLine(new Object[] {rs.getString("exa_kodigo"), material, rs.getString("exa_descricao"),
						                             dadosExame.getValor()});
					} while (rs.next());
					txtCodExameFilho.requestFocus();
				} else {
					limparCampos();
					txtCodExamePai.requestFocus();
				}
			} else {
				txtCodConvenio.requestFocus();
			}
			// The ResultSet is closed only when the try block reaches this line. The statement
			// itself is closed after the catch in every case.
			rs.close();
		} catch (Exception ex) {
			Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + ex.toString(), Funcoes.MENSAGEM_ERRO);
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AgrupaRequisicao");
        }
		Conexao.fecharStatement(st);
		return retorno;
	}

	//Busca todos os exames filhos do agrupamento (pai=exame, convenio e material).
	private boolean buscaDados() {
		// Returns false without touching the table when the parent or agreement is empty.
		// Otherwise it clears the table before querying, so a search that finds nothing leaves an
		// empty table. The filter uses the material currently selected in comboExamePai.
		boolean retorno = false;
		if (Funcoes.textoVazio(txtCodExamePai.getText()) || Funcoes.textoVazio(txtCodConvenio.getText())) {
			return retorno;
		}
		modelo.clear();
		Statement st = Conexao.getStatement();
		StringBuffer buf = new StringBuffer("select a.exa_kodigo, a.mco_kodigo, b.exa_descricao, " +
		                                    "c.aec_ignorarconvenio, c.aec_calculapacote, c.aec_calcularpacote ");
		buf.append("from exameagrupaexameconvenio a ");
		buf.append("left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.con_codigo = c.con_codigo and a.aec_tipo = c.aec_tipo ");
		buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(Variaveis.filialPadrao);
		buf.append(" and a.exa_codigo = ");
		buf.append(txtCodExamePai.getTextDBEscape());
		buf.append(" and a.mco_codigo = ");
		buf.append(String.valueOf(((DadosMaterial)comboExamePai.getSelectedItem()).getCodigo()));
		buf.append(" and a.con_codigo = ");		
		buf.append(txtCodConvenio.getTextDBEscape());		
		buf.append(" and a.aec_tipo = '");
		buf.append("R");
		buf.append("' ");
		buf.append(" order by a.exa_kodigo, a.mco_kodigo ");
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());			
			// The header columns repeat on every joined row, so the checkbox and combo states are
			// taken from the first row only.
			retorno = rs.next();
			if (retorno) {
				checkIgnorarConvenio.setSelected(rs.getBoolean("aec_ignorarconvenio"));
				checkCalcularValorPacote.setSelected(rs.getBoolean("aec_calcularpacote"));
				comboDesmembrar.setSelectedIndex(getIndexDesmembrar(rs.getString("aec_calculapacote")));
				do {
					DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao,
							rs.getInt("mco_kodigo"));
					DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao,
					                                                 rs.getString("exa_kodigo"), material);
					DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(
							Variaveis.filialPadrao, Integer.parseInt(txtCodConvenio.getText()));
					ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, dadosExame, material, dadosConvenio,
							true, false, true, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));
					modelo.addLine(new Object[] {rs.getString("exa_kodigo"), material,
					                             rs.getString("exa_descricao"), dadosExame.getValor()});
				} while (rs.next());
				// After the rows are loaded, the parent package price and the child sum are
				// refreshed so that both labels match the loaded grouping.
				calculaExame(labelValorPacote, (DadosMaterial)comboExamePai.getSelectedItem(), 
				             		txtCodExamePai.getText(),txtCodConvenio.getText());
				            calculaValorTotalFilhos();
			}	
			rs.close();
			txtCodExameFilho.requestFocus();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AgrupaRequisicao");
        }
		Conexao.fecharStatement(st);
		return retorno;
	}	
	
	/**
	 * ExameUtil.localizaExame returns a negative value when no row matches both code and material.
	 * true therefore means the exam is not yet in the table and may be added.
	 */
	private boolean localizaExameFilho(String exame, DadosMaterial material) {
		int retorno = ExameUtil.localizaExame(exame, material, modelo, COLUNA_CODIGO_EXAME, COLUNA_MATERIAL);
		return retorno < 0;
	}
		
	/**
	 * F2 opens the search that belongs to whichever code field has focus. With focus anywhere
	 * else, it does nothing.
	 */
	@Override
	public void pressioneiF2() {
		if (txtCodExamePai.hasFocus()) {
			buscaExame(txtCodExamePai);
		} else if (txtCodExameFilho.hasFocus()) {
			buscaExame(txtCodExameFilho);
		} else if (txtCodConvenio.hasFocus()) {
			buscaConvenio();
		}
	}
	
	/**
	 * Fills the field from the exam search only when a choice was made. Focus is returned to the
	 * field either way, so that its focusLost handler loads the materials when the user moves on.
	 */
	private void buscaExame(TTextField campo) {
		Hashtable resultado = Pesquisas.exame(getTopLevelAncestor(), true, false);
		if (resultado != null) {
			campo.setText(resultado.get("exa_codigo").toString());
		}
		campo.requestFocus();
	}
	
	/**
	 * Unlike typing a code, choosing an agreement from the search prices the parent exam at once.
	 * The agreement description is still set by the focusLost handler when focus leaves the field.
	 */
	private void buscaConvenio() {
		Hashtable convenio = Pesquisas.convenio(getTopLevelAncestor(), true, false);
		if (convenio != null) {
			txtCodConvenio.setText(convenio.get("con_codigo").toString());
			DadosMaterial material = (DadosMaterial)comboExamePai.getSelectedItem();
			calculaExame(labelValorPacote, material, txtCodExamePai.getText(), txtCodConvenio.getText());
		}
		txtCodConvenio.grabFocus();
	}
	
	/**
	 * Clears everything before switching to status 2, so no rows left from an earlier grouping get
	 * saved under the new key.
	 */
	@Override
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtCodExamePai.requestFocus();
	}

	/**
	 * Replaces the whole grouping. It deletes the header by its key, inserts a new header with the
	 * current flags, then inserts one row per table line, all through the same statement. On
	 * success Conexao.arquivaSQL is called; on any exception Conexao.anulaSQL is tried instead.
	 * The form is cleared and returned to status 1 whichever path was taken.
	 */
	@Override
	public void salvar() {
		if (validaCampos()) {
			Statement st = Conexao.getStatement();
			try {
				SalvaDados salvar = new SalvaDados("agrupaexameconvenio", SalvaDados.DELETE);
				// String values are passed already processed by getTextDBEscape or
				// StringUtil.textoDBEscape, because this SalvaDados instance is told not to add
				// single quotes itself.
				salvar.setAdicionarAspasSimplesString(false);
				salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodExamePai.getTextDBEscape());
				salvar.adicionaCampo("mco_codigo", 2, false, true,
				                     Integer.valueOf(((DadosMaterial) comboExamePai.getSelectedItem()).getCodigo()));
				salvar.adicionaCampo("con_codigo", 2, false, true, txtCodConvenio.getText());
				salvar.adicionaCampo("aec_tipo", 0, false, true, StringUtil.textoDBEscape("R"));
				DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaRequisicao());
				// limpar drops the delete's fields so the same SalvaDados can be reused, now as an
				// INSERT into the header table with the full key plus the three option columns.
				salvar.limpar();
				salvar.setOperacao(SalvaDados.INSERT);
				salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodExamePai.getTextDBEscape());
				salvar.adicionaCampo("mco_codigo", 2, false, true,
				                     Integer.valueOf (((DadosMaterial) comboExamePai.getSelectedItem()).getCodigo()));
				salvar.adicionaCampo("con_codigo", 2, false, true, txtCodConvenio.getText());
				salvar.adicionaCampo("aec_tipo", 0, false, true, StringUtil.textoDBEscape("R"));
				salvar.adicionaCampo("aec_ignorarconvenio", 4, false, true, 
						Boolean.valueOf(checkIgnorarConvenio.isSelected()));
				salvar.adicionaCampo("aec_calculapacote", 0, false, true, 
						StringUtil.textoDBEscape(getCodigoDesmembrar(comboDesmembrar.getSelectedIndex())));
				salvar.adicionaCampo("aec_calcularpacote", 4, false, true, 
						Boolean.valueOf(checkCalcularValorPacote.isSelected()));

				DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaRequisicao());
				// The child rows keep the parent key and add exa_kodigo and mco_kodigo, taken from
				// the code and the DadosMaterial stored in each table row.
				salvar.setTabela("exameagrupaexameconvenio");
				salvar.setOperacao(SalvaDados.INSERT);
				for (int i = 0; i < tableExames.getRowCount(); i++) {
					salvar.limpar();
					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodExamePai.getTextDBEscape());
					salvar.adicionaCampo("mco_codigo", 2, false, true,
					                     Integer.valueOf (((DadosMaterial) comboExamePai.getSelectedItem()).getCodigo()));
					salvar.adicionaCampo("con_codigo", 2, false, true, txtCodConvenio.getText());
					salvar.adicionaCampo("aec_tipo", 0, false, true, StringUtil.textoDBEscape("R"));
					salvar.adicionaCampo("exa_kodigo", 0, false, true, 
							StringUtil.textoDBEscape(modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString()));
					salvar.adicionaCampo("mco_kodigo", 2, false, true,
							Integer.valueOf(((DadosMaterial)modelo.getValueAt(i, COLUNA_MATERIAL)).getCodigo()));
					DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaRequisicao());
				}
				
				Conexao.arquivaSQL();
			} catch(Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch(SQLException e) { }
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AgrupaRequisicao");
			}
			Conexao.fecharStatement(st);
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}
	
	/**
	 * Maps the combo index to the stored code: 0 to "N", 1 to "C", 2 to "R". Any other index, such
	 * as -1 when nothing is selected, also gives "N".
	 */
	public String getCodigoDesmembrar(int index){
		if (index==0){
			return "N";
		} else if (index==1){
			return "C";
		} else if (index==2){
			return "R";
		}
		return "N";
	}

	/**
	 * Does the reverse of getCodigoDesmembrar, ignoring case, so "r" becomes 2. An empty or
	 * unknown code becomes 0, and 2 turned into "R" and back again is 2.
	 */
	public int getIndexDesmembrar(String codigo){
		if (Funcoes.textoVazio(codigo)){
			return 0;
		} else if (codigo.equalsIgnoreCase("N")){
			return 0;
		} else if (codigo.equalsIgnoreCase("C")){
			return 1;
		} else if (codigo.equalsIgnoreCase("R")){
			return 2;
		}
		return 0;
	}
	
	/**
	 * Discards the edits only after confirmation; otherwise the form and its status stay as they
	 * are.
	 */
	@Override
	public void cancelar() {
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Clears the form, lets the user pick a grouping through pesquisar, and after confirmation
	 * deletes the header row by the same five-column key that salvar uses. Status 4 is set during
	 * the delete and status 1 afterwards.
	 */
	@Override
	public void excluir() {
		limparCampos();
		if (pesquisar()) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
				Statement st = Conexao.getStatement();
				try {
					setStatus(4);
					controlaCampos();
					SalvaDados salvar = new SalvaDados("agrupaexameconvenio", SalvaDados.DELETE);
					salvar.setAdicionarAspasSimplesString(false);
					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodExamePai.getTextDBEscape());
					salvar.adicionaCampo("mco_codigo", 2, false, true,
							Integer.valueOf (((DadosMaterial) comboExamePai.getSelectedItem()).getCodigo()));
					salvar.adicionaCampo("con_codigo", 2, false, true, txtCodConvenio.getText());
					salvar.adicionaCampo("aec_tipo", 0, false, true, StringUtil.textoDBEscape("R"));
					DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaRequisicao());
					Conexao.arquivaSQL();
				} catch(Exception ex) {
					try {
						Conexao.anulaSQL();
					} catch(SQLException e) { }
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AgrupaRequisicao");
				}
				Conexao.fecharStatement(st);
				
				limparCampos();
				setStatus(1);
				controlaCampos();
			}			
		}
	}
	
	/**
	 * Loads the picked grouping with buscaDados. If no rows exist for the chosen material and
	 * agreement, a warning is shown and the form goes back to status 1.
	 */
	@Override
	public void editar() {
		limparCampos();
		if (pesquisar()) {
			if (buscaDados()) {
				setStatus(3);
				controlaCampos();
			} else {
				Funcoes.mensagem(this, "Agrupamento não localizado", Funcoes.MENSAGEM_AVISO);
				setStatus(1);
				controlaCampos();
			}
		}
	}
	
	/**
	 * In status 1 the form closes without asking; in any other status it closes only after the
	 * user confirms.
	 */
	@Override
	public void fechar() {
		if (getStatus() == 1
				|| Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", 
						Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION){
			setVisible(false);
		}
	}
	
	/**
	 * Checks are made in order and stop at the first failure, moving focus to the field at fault.
	 * For example, an empty agreement is reported before an empty table.
	 */
	@Override
	public boolean validaCampos() {
		if (Funcoes.textoVazio(txtCodExamePai.getText())) {
			Funcoes.mensagem(this, "Exame pai não informado", Funcoes.MENSAGEM_ERRO);
			txtCodExamePai.grabFocus();
			return false;
		} else if (!Funcoes.textoVazio(txtCodExamePai.getText()) && labelDescExamePai.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Exame pai não localizado", Funcoes.MENSAGEM_ERRO);
			txtCodExamePai.grabFocus();
			return false;
		} else if (Funcoes.textoVazio(txtCodConvenio.getText())) {
			Funcoes.mensagem(this, "Convênio não informado", Funcoes.MENSAGEM_ERRO);
			txtCodConvenio.grabFocus();
			return false;
		} else if (!Funcoes.textoVazio(txtCodConvenio.getText()) && labelDescConvenio.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Convênio não localizado", Funcoes.MENSAGEM_ERRO);
			txtCodConvenio.grabFocus();
			return false;
		} else if (modelo.getRowCount() == 0) {
			Funcoes.mensagem(this, "Nenhum exame foi agrupado", Funcoes.MENSAGEM_ERRO);
			txtCodExameFilho.requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Resets every field, the table and both value labels, and leaves the status unchanged.
	 * Callers set the status themselves afterwards.
	 */
	private void limparCampos() {
		txtCodExamePai.clear();
		txtCodExameFilho.clear();
		txtCodConvenio.clear();
		labelDescExamePai.setText("");
		labelDescExameFilho.setText("");
		labelDescConvenio.setText("");
		checkIgnorarConvenio.setSelected(false);
		comboExamePai.removeAllItems();
		comboExameFilho.removeAllItems();
		modelo.clear();
		labelValorPacote.setText("0,00");
		labelValorSomatorioExames.setText("0,00");
		comboDesmembrar.setSelectedIndex(0);
		checkCalcularValorPacote.setSelected(false);
	}
	
	/**
	 * The key fields (parent exam, material, agreement) can be changed only in status 2. The child
	 * entry and the options are enabled in status 2 or 3. In status 1 and 4 everything shown here
	 * is disabled.
	 */
	private void controlaCampos() {
		txtCodExamePai.setEnabled(getStatus() == 2);
		txtCodExameFilho.setEnabled(getStatus() == 2 
				|| getStatus() == 3);
		txtCodConvenio.setEnabled(getStatus() == 2); 
		comboExamePai.setEnabled(getStatus() == 2);
		comboExameFilho.setEnabled(getStatus() == 2
				|| getStatus() == 3);
		buttonBuscaExamePai.setEnabled(getStatus() == 2);
		buttonBuscaConvenio.setEnabled(getStatus() == 2);
		buttonBuscaExameFilho.setEnabled(getStatus() == 2
				|| getStatus() == 3);
		buttonOK.setEnabled(getStatus() == 2
				|| getStatus() == 3);
		checkIgnorarConvenio.setEnabled(getStatus() == 2
				|| getStatus() == 3);
		comboDesmembrar.setEnabled(getStatus() == 2
				|| getStatus() == 3);
		checkCalcularValorPacote.setEnabled(getStatus() == 2
				|| getStatus() == 3);
		
	}
	
	/**
	 * Static so the access code can be read without building the form. defineAcessos passes it on
	 * as the module access value.
	 */
	public static long getModuloAcesso() {
	    return Long.parseLong("0101901220");
	}

	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0101901221"));
		setModuloEdita(Long.parseLong("0101901222"));
		setModuloApaga(Long.parseLong("0101901223"));
	}
	
	/**
	 * Returns whether the user picked a grouping. The codes and both descriptions are copied from
	 * the search result, the parent's materials are loaded, and the stored mco_codigo is selected
	 * when it is still among them.
	 */
	private boolean pesquisar() {
		Hashtable resultado = Pesquisas.agrupaRequisicao(getTopLevelAncestor(), false);
		boolean retorno = resultado != null;
		if (retorno) {
			txtCodExamePai.setText(resultado.get("exa_codigo").toString());
			labelDescExamePai.setText(resultado.get("exa_descricao").toString());
			txtCodConvenio.setText(resultado.get("con_codigo").toString());
			labelDescConvenio.setText(resultado.get("con_fantasia").toString());
			if (!Funcoes.textoVazio(txtCodExamePai.getText())) {
				try {
					ExameUtil.carregarMateriaisColeta(txtCodExamePai.getText(), 
							Variaveis.filialPadrao, comboExamePai, null, true);
					int material = localizaMaterial(Integer.parseInt(resultado.get("mco_codigo").toString()));
					if (material > -1) {
						comboExamePai.setSelectedIndex(material);
					}
				} catch (SQLException ex) {
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
							"AgrupaRequisicao");
				}
			}
		}
		txtCodConvenio.requestFocus();
		return retorno;
	}

	/**
	 * Searches comboExamePai in order and returns the first index whose DadosMaterial code
	 * matches, or -1 if none does. For example, with item codes 4, 7 and 9, the code 7 gives 1.
	 */
	private int localizaMaterial(int codigo) {
		int retorno = -1;
		for (int i = 0; i < comboExamePai.getItemCount(); i++) {
			DadosMaterial m = (DadosMaterial)comboExamePai.getItemAt(i);
			if (m.getCodigo() == codigo) {
				retorno = i;
				break;
			}
		}
		return retorno;
	}
	
	/**
	 * Returns an empty string, so this form supplies no value back to a search caller.
	 */
	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}
		
	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

}
