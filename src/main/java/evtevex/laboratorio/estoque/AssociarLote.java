/*
 * Runs a modal OK/Cancel dialog in which the user ties lots of one material to the uncancelled
 * entry launches of that material in the Variaveis.filialPadrao branch. buscarLancamento fills the
 * launch table from the database. montaLancamentosMemoria then adds the caller's in-memory lots
 * and any launch they reference. From there, selecting a launch drives the lot form, the cyan row
 * marks and the totals labels. addLote validates the form and appends or rewrites a lot row, and
 * the Delete key moves a row into listRemover. The constructor blocks in setVisible, so the caller
 * reads getLotesInserir and getListRemover only after the dialog closes.
 */
package evtevex.laboratorio.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.LancamentoEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AssociarLote extends AbstractDialogoOKCancelar implements ActionListener {
    /**
     * Returned by getAcessoAssociarLote; the value is parsed once from its digit string when the
     * class loads.
     */
    private static final long ACESSO_ASSOCIAR_LOTE = Long.parseLong("0101300305");

    /**
     * Index of the hidden column in modeloLote that holds each row's
     * MaterialLoteLancamentoInserir, just after the six headed columns. Column 7 holds the Boolean
     * flag for rows appended or rewritten in this dialog. Both addLine calls on modeloLote supply
     * eight values, so both indexes exist on every row.
     */
    private static final int OBJETO_LOTE = 6;

    private JLabel labelLote = new JLabel("Lote:");
    private JLabel labelQtdLote = new JLabel("Qtde. lote:");
    private JLabel labelData = new JLabel("Data:");
    private JLabel labelValidade = new JLabel("Validade:");
    private JLabel labelObs = new JLabel("Observação");
    private JLabel labelEntradaAtual = new JLabel("Entrada atual:");
    private JLabel labelQtdLoteConsuminda = new JLabel("Qtde. Cons.:");
    private JLabel labelVlrUnidadeMedida = new JLabel("");
    private JLabel labelUnidadeMedida = new JLabel("");
    private JLabel labelDescricaoLancto = new JLabel("");

    private TTextField textQtdeLoteConsumida = new TTextField();

    private TTextField textLote = new TTextField();
    private TTextField textQtdeLote = new TTextField();
    private TTextField textData = new TTextField(10, TTextField.DATA);
    private TTextField textValidade = new TTextField(10, TTextField.DATA);
    private JTextArea textObs = new JTextArea();

    private JButton buttonData = ComponenteFactory.novoJButton(null, true);
    private JButton buttonValidade = ComponenteFactory.novoJButton(null, true);
    private JButton buttonAdicionar = ComponenteFactory.novoJButton("Adicionar", 'A', null);

    /**
     * The headed columns hold formatted text. Sums are taken from the bean in column OBJETO_LOTE
     * rather than from these strings. The one exception is validar's check on non-alterable lots,
     * which parses column 3.
     */
    private ModeloGridTable modeloLote = new ModeloGridTable(new String[] { "Lote", "Data", "Validade", "Qtde.",
            "Lancto.", "Qtde. Cons." });
    private JTable tableLote = new JTable(modeloLote);
    private JScrollPane scrollPaneLote = new JScrollPane(tableLote);

    /**
     * Only the first column has a header. Each row also carries the date, the quantity, the
     * LancamentoEstoqueBean at index 3, the launch code at index 4 (searched with localizar to
     * avoid duplicates) and the database-associated quantity at index 5. Column 0 holds the HTML
     * card from getDescricaoLancamento.
     */
    private ModeloGridTable modeloLcto = new ModeloGridTable(new String[] { "" });
    private JTable tableLcto = new JTable(modeloLcto);
    private JScrollPane scrollPaneLcto = new JScrollPane(tableLcto);

    private JPanel paneLcto = new JPanel(new BorderLayout());
    private JPanel panelDataValidade = new JPanel(new GridBagLayout());
    private JPanel paneLote = new JPanel(new GridBagLayout());
    
    /**
     * Filled from the params keys saldoAtual and saldoRestanteLote in montaTela. getRestanteLote
     * subtracts the lot total from saldoAtual, while validarAssociacao and
     * getQuantidadeAssociarOriginal read saldoAtual from params directly.
     */
    private Double saldoAtual = 0d;
    private Double saldoRestante = 0d;

    /**
     * Row of modeloLote under edit, or -1. While it is not -1, header clicks do not sort, the
     * new-row limit checks in validar are skipped and addLote rewrites this row instead of
     * appending. Sorting is blocked because it would leave the index pointing at another row.
     */
    private int editandoLinha = -1;

    private LancamentoEstoqueService lancamentoEstoqueService = new LancamentoEstoqueService();
    /**
     * Replaced by the constructor argument; the keys read from it are "material" (cast to
     * MaterialBean) and "saldoAtual".
     */
    private Map<Object, Object> params = new HashMap<Object, Object>();

    /**
     * renderer marks launch rows through marcarLanctoAssociado, and rendererLote marks the lot
     * rows of the selected launch through marcarLoteLanctoSelecionado. Each is reset with limpar
     * before its marks are painted again.
     */
    private CorTableCellRenderer renderer = new CorTableCellRenderer();
    private CorTableCellRenderer rendererLote = new CorTableCellRenderer();

    private JLabel legenda = new JLabel("Lançamentos associados");

    /**
     * Lots taken out of the composition. It is seeded from listsLotesRemover in
     * montaLancamentosMemoria and grows with each confirmed Delete.
     */
    List<MaterialLoteLancamentoInserir> listRemover = new ArrayList<MaterialLoteLancamentoInserir>();

    /**
     * Set by a successful addLote and by a confirmed Delete. Either this or a true column-7 flag
     * makes Cancel ask before discarding.
     */
    private boolean dadoEditado = false;

    /**
     * Stores params, builds and fills the dialog, then shows it. setVisible(true) on a modal
     * dialog blocks until the dialog closes, so the caller's reads through the getters happen
     * after the user is done.
     */
    public AssociarLote(Frame pai, String titulo, 
			Map<Object, Object> params, 
			List<List<Object>> listsLotesTemp,
			List<List<Object>> listsLotesRemover) {
	super(pai, titulo);

	this.params = params;

	montaTela(params, listsLotesTemp, listsLotesRemover);
	
	setResizable(false);
	setSize(793, 600);
	
	ScreenUtil.centralizar(this);
	
	// Modality is set before setVisible so that the call blocks; size and centring are applied
	// before the dialog appears.
	setModal(true);
	setVisible(true);
    }

    /**
     * Returns the row objects of the lot table in current display order. This includes rows loaded
     * from listsLotesTemp and rows added here; the column-7 flag is not consulted.
     */
    public List<MaterialLoteLancamentoInserir> getLotesInserir() {
	List<MaterialLoteLancamentoInserir> list = new ArrayList<MaterialLoteLancamentoInserir>();

	for (int i = 0; i < modeloLote.getRowCount(); i++) {
	    list.add((MaterialLoteLancamentoInserir) modeloLote.getValueAt(i, OBJETO_LOTE));
	}

	return list;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	// OK closes only after validarAssociacao passes. Cancel asks before discarding when rows were
	// added, changed or removed; NO_OPTION keeps the dialog open.
	if (e.getSource().equals(buttonOK)) {
	    if (!validarAssociacao()) {
		return;
	    }
	} else if (e.getSource().equals(buttonCancelar)) {
	    if (getPossuiLoteRecemCriado() || dadoEditado) {
		if (Funcoes.mensagem(Laboratorio.getInstancia(), "Os dados do lançamento serão perdidos. Deseja continuar?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
		    return;
		}
	    }
	}

	super.actionPerformed(e);
    }

    /**
     * Two confirmations before closing with OK. Funcoes.mensagem returning NO_OPTION keeps the
     * dialog open.
     */
    private boolean validarAssociacao(){
	// Compares the summed lot quantities with the summed launch quantities in the table. For
	// example, lots of 8 against launches of 10 prompts, and NO_OPTION keeps the dialog open.
	if (getTotalLotesModelo() < getQuantidadeLancanmeto()) {
	    int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "A quantidate dos lotes é menor do que a quantidade "
									+ "dos lançamentos. Deseja continuar?", Funcoes.MENSAGEM_PERGUNTA);
	    if (resp == JOptionPane.NO_OPTION) {
		return false;
	    }
	}

	// The launch total minus the consumed total is compared with the saldoAtual passed in.
	// Launches 15, consumed 3 and saldoAtual 12 match, so the dialog closes without a question.
	// The mixed double and Double operands are unboxed, so the comparison is numeric.
	Double totalLancto = getQuantidadeLancanmeto();
	Double totalConsumida = getQuantidadeConsumida();
	Double totalEstoque = Double.parseDouble(params.get("saldoAtual").toString());

	if ((totalLancto - totalConsumida) != totalEstoque) {
	    // Caso a quantidade consumida seja igual a quantidade a consumir não exibe mensagem
	    if (getQuantidadeConsumida().doubleValue() == getQuantidadeAssociarOriginal().doubleValue()) {
		return true;
	    }

	    int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "A Quantidade consumida foi " +
									Funcoes.formataDecimal(getQuantidadeConsumida()) +
									", a quantidade correta para consumo deveria ser " +
									Funcoes.formataDecimal(getQuantidadeAssociarOriginal()) +
									" . Deseja continuar?", Funcoes.MENSAGEM_PERGUNTA);

	    if (resp == JOptionPane.NO_OPTION) {
		return false;
	    }
	}

	return true;
    }

    
    public static long getAcessoAssociarLote() {
	return ACESSO_ASSOCIAR_LOTE;
    }

    /**
     * True when any lot row has true in column 7, that is, was appended or rewritten by addLote in
     * this dialog. Rows loaded from listsLotesTemp carry false.
     */
    private boolean getPossuiLoteRecemCriado() {
	for (int i = 0; i < modeloLote.getRowCount(); i++) {
	    Boolean loteRecente = (Boolean) modeloLote.getValueAt(i, 7);
	    if (loteRecente) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Lays out the launch panel on the left and the lot form with its table on the right, loads
     * data, and only then attaches the selection listeners. The order matters:
     * montaLancamentosMemoria selects launch rows to rebuild their cards before those listeners
     * exist, so those selections trigger none of the listener side effects.
     */
    private void montaTela(Map<Object, Object> params, List<List<Object>> listsLotesTemp,
                           List<List<Object>> listsLotesRemover) {
	getPanelCentral().setLayout(new GridBagLayout());

	modeloLcto.setColumnSize(new int[] { 70, 0, 70, }, tableLcto);
	modeloLote.setColumnSize(new int[] { 0, 85, 85, 70, 60, 70 }, tableLote);

	// Tall launch rows give room to the multi-line HTML card in column 0, which the renderer keeps
	// aligned to the top.
	tableLcto.setRowHeight(88);
	tableLcto.setRowMargin(2);

	legenda.setIcon(ImagemUtils.criarImagemLegenda(10, 10, Color.CYAN, Color.BLACK));
	legenda.setFont(new Font(legenda.getFont().getName(), Font.PLAIN, 10));

	renderer.setVerticalAlignment(SwingConstants.TOP);
	tableLcto.getColumnModel().getColumn(0).setCellRenderer(renderer);
	
	// Direct casts require both keys to hold Double values; validarAssociacao instead parses
	// saldoAtual from its text.
	saldoAtual = (Double) params.get("saldoAtual");
	saldoRestante = (Double) params.get("saldoRestanteLote");

	ScreenUtil.setBorda(new JComponent[] { labelUnidadeMedida, labelVlrUnidadeMedida }, new TitledBorder(""));

	GridBagConstraints bag = new GridBagConstraints();
	bag.gridx = 0;
	bag.gridy = 0;
	bag.fill = GridBagConstraints.VERTICAL;
	bag.weightx = 0;
	bag.weighty = 1;

	GridBagConstraints bagLote = new GridBagConstraints();
	bagLote.gridx = 0;
	bagLote.gridy = 0;
	bagLote.fill = GridBagConstraints.HORIZONTAL;
	bagLote.weightx = 0;
	bagLote.weighty = 0;
	bagLote.insets = new Insets(1, 1, 1, 2);

	GridBagConstraints bagConsumida = new GridBagConstraints();
	bagConsumida.gridx = 0;
	bagConsumida.gridy = 0;
	bagConsumida.fill = GridBagConstraints.HORIZONTAL;
	bagConsumida.weightx = 0;
	bagConsumida.weighty = 0;
	bagConsumida.insets = new Insets(1, 1, 1, 1);

	GridBagConstraints bagValidade = new GridBagConstraints();
	bagValidade.gridx = 0;
	bagValidade.gridy = 0;
	bagValidade.fill = GridBagConstraints.NONE;
	bagValidade.anchor = GridBagConstraints.WEST;
	bagValidade.weightx = 0;
	bagValidade.weighty = 0;
	bagValidade.insets = new Insets(1, 0, 1, 0);

	paneLcto.setPreferredSize(new Dimension(270, 100));
	paneLcto.setMinimumSize(new Dimension(270, 100));
	paneLcto.setBorder(new TitledBorder("Lançamentos"));
	paneLcto.add(scrollPaneLcto);

	// inclusão do painel de lançamentos

	getPanelCentral().add(paneLcto, bag);

	// inclusão da label e text do lote

	paneLote.add(labelLote, bagLote);
	bagLote.insets = new Insets(1, 1, 1, 0);

	bagLote.gridx++;
	bagLote.gridwidth = 3;

	textLote.setPreferredSize(new Dimension(201, 20));
	textLote.setMinimumSize(new Dimension(201, 20));

	paneLote.add(textLote, bagLote);

	bagLote.gridwidth = 1;
	bagLote.insets = new Insets(1, 1, 1, 1);

	// inclusão da label e text da qtde. do lote

	bagLote.insets = new Insets(0, 20, 1, 0);
	bagLote.gridx = bagLote.gridx + 3;

	paneLote.add(labelQtdLote, bagLote);

	bagLote.insets = new Insets(0, 1, 0, 0);
	bagLote.gridx++;

	textQtdeLote.setPreferredSize(new Dimension(90, 20));
	textQtdeLote.setMinimumSize(new Dimension(90, 20));

	paneLote.add(textQtdeLote, bagLote);

	bagLote.insets = new Insets(1, 1, 1, 2);
	bagLote.gridx++;

	// inclusão da label da unidade de medida
	labelVlrUnidadeMedida.setPreferredSize(new Dimension(100, 19));
	labelVlrUnidadeMedida.setMinimumSize(new Dimension(100, 19));

	paneLote.add(labelVlrUnidadeMedida, bagLote);
	bagLote.insets = new Insets(0, 1, 0, 0);

	panelDataValidade.add(labelData, bagValidade);
	bagValidade.insets = new Insets(1, 1, 1, 0);

	bagValidade.gridx++;

	textData.setPreferredSize(new Dimension(90, 20));
	textData.setMinimumSize(new Dimension(90, 20));

	panelDataValidade.add(textData, bagValidade);
	bagValidade.gridx++;
	bagValidade.insets = new Insets(0, 1, 1, 0);

	buttonData.setPreferredSize(new Dimension(20, 19));
	buttonData.setMinimumSize(new Dimension(20, 19));

	panelDataValidade.add(buttonData, bagValidade);
	bagValidade.insets = new Insets(0, 20, 1, 0);
	bagValidade.gridx++;

	panelDataValidade.add(labelValidade, bagValidade);
	bagValidade.insets = new Insets(0, 1, 0, 0);
	bagValidade.gridx++;

	textValidade.setPreferredSize(new Dimension(90, 20));
	textValidade.setMinimumSize(new Dimension(90, 20));

	panelDataValidade.add(textValidade, bagValidade);
	bagValidade.gridx++;
	bagValidade.insets = new Insets(0, 1, 1, 0);

	buttonValidade.setPreferredSize(new Dimension(20, 19));
	buttonValidade.setMinimumSize(new Dimension(20, 19));

	panelDataValidade.add(buttonValidade, bagValidade);
	bagValidade.gridx++;
	bagValidade.insets = new Insets(0, 20, 1, 0);

	panelDataValidade.add(labelQtdLoteConsuminda, bagValidade);
	bagValidade.weightx = 1;
	bagValidade.fill = GridBagConstraints.HORIZONTAL;

	bagValidade.gridx++;
	bagValidade.insets = new Insets(0, 0, 1, 0);

	panelDataValidade.add(textQtdeLoteConsumida, bagValidade);

	// inclusão do painel de data e validade

	bagLote.gridx = 0;
	bagLote.gridy++;
	bagLote.gridwidth = 8;
	bagLote.fill = GridBagConstraints.HORIZONTAL;

	paneLote.add(panelDataValidade, bagLote);

	// inclusão da label obs

	bagLote.gridx = 0;
	bagLote.gridwidth = 8;
	bagLote.fill = GridBagConstraints.HORIZONTAL;
	bagLote.insets = new Insets(1, 1, 1, 1);
	bagLote.gridy++;

	paneLote.add(labelObs, bagLote);

	// inclusão do texto obs

	bagLote.gridy++;

	textObs.setPreferredSize(new Dimension(100, 50));
	textObs.setMinimumSize(new Dimension(100, 50));

	JScrollPane scrollPane = new JScrollPane(textObs);
	scrollPane.setPreferredSize(new Dimension(100, 50));
	scrollPane.setMinimumSize(new Dimension(100, 50));

	paneLote.add(scrollPane, bagLote);

	bagLote.insets = new Insets(0, 0, 0, 0);

	// inclusão do botão adicionar

	bagLote.gridy++;

	JPanel panelAdicionar = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	buttonAdicionar.setPreferredSize(new Dimension(100, 20));
	buttonAdicionar.setMinimumSize(new Dimension(100, 20));

	panelAdicionar.add(buttonAdicionar);

	paneLote.add(panelAdicionar, bagLote);

	// inclusão da tabela de lotes

	JPanel panelTableLote = new JPanel(new BorderLayout());
	panelTableLote.setBorder(new TitledBorder("Informações dos lotes"));
	panelTableLote.add(scrollPaneLote);

	bagLote.fill = GridBagConstraints.BOTH;
	bagLote.gridx = 0;
	bagLote.gridy++;
	bagLote.weightx = 1;
	bagLote.weighty = 1;
	bagLote.gridwidth = 11;

	paneLote.add(panelTableLote, bagLote);

	paneLote.setBorder(new TitledBorder("Lotes"));
	bag.fill = GridBagConstraints.BOTH;
	bag.weightx = 1;
	bag.gridx++;

	getPanelCentral().add(paneLote, bag);

	// inclusão da label entrada atual

	bag.gridx = 0;
	bag.weighty = 0;
	bag.fill = GridBagConstraints.HORIZONTAL;
	bag.gridy++;
	bag.gridwidth = 2;

	JPanel panelEntradaAtual = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	panelEntradaAtual.add(labelEntradaAtual);
	
	getPanelCentral().add(labelDescricaoLancto, bag);
	
	bag.gridx++;
	
	getPanelCentral().add(panelEntradaAtual, bag);
	
        bag.gridx = 0;
        bag.weighty = 0;
        bag.fill = GridBagConstraints.HORIZONTAL;
        bag.gridy++;
	bag.gridx = 0;
	bag.gridwidth = 2;
	
	JPanel panelLegenda = new JPanel(new FlowLayout(FlowLayout.LEFT));
	panelLegenda.add(legenda);

	getPanelCentral().add(panelLegenda, bag);

	textObs.setWrapStyleWord(true);
	textObs.setLineWrap(true);
	
	ScreenUtil.montaSaidaTextArea(textObs);
	ScreenUtil.posicionaTextoTopo(textObs);

	// Database launches are loaded first so that montaLancamentosMemoria adds only launches whose
	// code is not yet in column 4.
	buscarLancamento(params);
	montaLancamentosMemoria(listsLotesTemp, listsLotesRemover);
	atualizarQtdeLanctoAssociar();

	// After the loading loop in montaLancamentosMemoria, the last launch row is still selected
	// whenever that loop ran over any rows. The quantity field therefore starts with that launch's
	// uncovered amount.
	if (tableLcto.getSelectedRow() > -1) {
	    textQtdeLote.setText(Funcoes.formataDecimal(getLanctoSelecionado().getQuantidade() - getTotalLoteAtingiuLimiteQtdeLancto()));
	}
	labelVlrUnidadeMedida.setText(((MaterialBean) params.get("material")).getUnidadeMedida().getCodigo());
	
	labelEntradaAtual.setText(getEntradaAtual());

	// modeloLcto serves as its own mouse listener on the table and header. The lot header gets a
	// wrapper that forwards clicks to the model only when no row is under edit.
	tableLcto.addMouseListener(modeloLcto);
	tableLcto.getTableHeader().addMouseListener(modeloLcto);

	tableLcto.setDefaultRenderer(String.class, renderer);
	
	tableLote.addMouseListener(modeloLote);
	tableLote.getTableHeader().addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseClicked(MouseEvent e) {
		if (editandoLinha == -1) {
		    modeloLote.mouseClicked(e);
		}
	    }
	});

	// rendererLote covers every Object-typed column, so the cyan marks span all visible lot
	// columns.
	tableLote.setDefaultRenderer(Object.class, rendererLote);

	// Marks the launches that already have lot rows before any launch is chosen, then focuses the
	// lot text field.
	marcarLanctoAssociado();
	ScreenUtil.requisitarFoco(textLote);

        // Selecting a lot selects its launch. When that changes the launch, the launch listener
        // below clears the lot selection and reselects every lot of the launch, after which the
        // clicked lot alone is selected again.
        tableLote.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (tableLote.getSelectedRow() > -1) {
                    MaterialLoteLancamentoInserir novoLote = (MaterialLoteLancamentoInserir)modeloLote.getValueAt(tableLote.getSelectedRow(), OBJETO_LOTE);
                    
                    for (int i = 0; i < modeloLcto.getRowCount(); i++) {

                        LancamentoEstoqueBean lancamentoBean = (LancamentoEstoqueBean) modeloLcto.getValueAt(i, 3);

                        if (novoLote.getMaterialLoteLanctoEstoqueBean().getLancamento().getCodigo().equals(lancamentoBean.getCodigo())) {
                            tableLcto.getSelectionModel().setSelectionInterval(i, i);
                            for (int x = 0; x < modeloLote.getRowCount(); x++) {
                                if (modeloLote.getValueAt(x, OBJETO_LOTE) == novoLote) {
                                    tableLote.getSelectionModel().setSelectionInterval(x, x);
                                }
                            }
                            return;
                        }
                    }
                } else {
                    return;
                }
            }
        });
        
        // A new launch selection refills the quantity field with the launch's uncovered amount,
        // marks and selects that launch's lots, and updates the entry label. Example: launch
        // quantity 10, lot rows 6 and database-associated 4 give 10 - (6 - 4) = 8 in the field.
        tableLcto.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            @Override
            public void valueChanged(ListSelectionEvent e) {
        	// Clearing first drops any lot selected under the previous launch;
        	// marcarLoteLanctoSelecionado then selects the new launch's lots.
        	tableLote.clearSelection();
                
                if (tableLcto.getSelectedRow() != -1) {
		    textQtdeLote.setText(Funcoes.formataDecimal(getLanctoSelecionado().getQuantidade() - getTotalLoteAtingiuLimiteQtdeLancto()));
        	    
        	    marcarLoteLanctoSelecionado();
        	    labelEntradaAtual.setText(getEntradaAtual());
        	}
            }
        });
	
	buttonAdicionar.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		addLote();
	    }
	});

	buttonData.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		Funcoes.mostraData(textData, buttonData, panelDataValidade, true);
	    }
	});

	buttonValidade.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		Funcoes.mostraData(textValidade, buttonValidade, panelDataValidade, true);
	    }
	});

	textData.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_F2) {
		    buttonData.doClick();
		}
	    }
	});

	// Enter or Space on a lot row loads that row into the form for editing.
	tableLote.addKeyListener(new KeyAdapter() {
	   @Override
	   public void keyPressed(KeyEvent e) {
	    if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
		editarLinhaLote();
	    }
	   }
	});
	
	textValidade.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_F2) {
		    buttonValidade.doClick();
		}
	    }
	});
	
	// Delete removes the selected lot row after confirmation, unless the selected launch came from
	// a transfer (origin "T"). Every dependent display is then refreshed. verificarStatusExcluir
	// is used here instead of verificarStatus, so a launch left without lot rows reads "Não
	// associado".
	tableLote.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
		    int row = ((JTable) e.getSource()).getSelectedRow();
		    if (row >= 0) {
            		// Checks the selected launch, which the lot-table selection listener keeps in
            		// step with the lot that was clicked.
            		if (getLanctoSelecionado().getTipoOrigem().equalsIgnoreCase("T")) {
        		    Funcoes.mensagem(Laboratorio.getInstancia(), "Lote não pode ser excluído. Lançamento possui como origem uma transferência entre estoques.", JOptionPane.WARNING_MESSAGE);
        		    return;
        		}
            		
            		int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja remover o lote da composição?", Funcoes.MENSAGEM_PERGUNTA);
            		if (resp == JOptionPane.YES_OPTION) {
            		    // The row object is saved before removeLine, because the row and its
            		    // column 6 value are gone afterwards.
            		    listRemover.add((MaterialLoteLancamentoInserir) modeloLote.getValueAt(row, OBJETO_LOTE));
            		    modeloLote.removeLine(row);
                		    dadoEditado = true;
                		    labelEntradaAtual.setText(getEntradaAtual());
                		    textQtdeLote.setText(Funcoes.formataDecimal(getLanctoSelecionado().getQuantidade() - getTotalLoteAtingiuLimiteQtdeLancto()));
                		    atualizarQtdeLanctoAssociar();
                		    marcarLanctoAssociado();
        		        marcarLoteLanctoSelecionado();
        		        verificarStatusExcluir();
        		        // Any edit index is dropped, since removing a row shifts the indexes of
        		        // the rows below it.
        		        editandoLinha = -1;
            		}
        	    }

		}
	    }
	});

	// Exactly one launch is auto-selected, and this now fires the launch listener. With several
	// launches, or none, the selection is cleared and both quantity fields are emptied, so the
	// user has to pick a launch.
	if (modeloLcto.getRowCount() == 1) {
	    tableLcto.getSelectionModel().setSelectionInterval(0, 0);
	    if (tableLcto.getSelectedRow() > -1) {
		textQtdeLote.setText(Funcoes.formataDecimal(getLanctoSelecionado().getQuantidade() - getTotalLoteAtingiuLimiteQtdeLancto()));
	    }
	    
	    marcarLoteLanctoSelecionado();
	} else {
	    tableLcto.clearSelection();
	    textQtdeLote.setText("");
	    textQtdeLoteConsumida.setText("");
	}
    }
    
    /**
     * Returns the field itself, so later changes to the list are visible to the caller.
     */
    public List<MaterialLoteLancamentoInserir> getListRemover() {
	return listRemover;
    }

    /**
     * Clears the lot-row marks, orders the lot table on the launch-code column, then paints cyan
     * and selects the rows of the selected launch. The selection is one interval from the first
     * match to the last. It relies on the ordering on column 4 just before it to keep rows with
     * the same code next to each other.
     */
    private void marcarLoteLanctoSelecionado() {
        rendererLote.limpar();
            
        LancamentoEstoqueVO lancamentoEstoqueVo = getLanctoSelecionado();
                
        modeloLote.ordenarColunaSemTrocarSentido(4);
        
        int posInicial = -1;
        int posFinal = -1;
        
        for (int i = 0; i < modeloLote.getRowCount(); i++) {
            MaterialLoteLancamentoInserir novoLote = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(i, OBJETO_LOTE);
            
            if (novoLote.getMaterialLoteLanctoEstoqueBean().getLancamento().getCodigo().equals(lancamentoEstoqueVo.getCodigo())) {
                if (posInicial == -1) {
                    posInicial = i;
                }
                
                posFinal = i;
                
                rendererLote.setCorLinha(Color.CYAN, i);
            }
        }        
        
        tableLote.getSelectionModel().setSelectionInterval(posInicial, posFinal);
        
        tableLote.repaint();
    }
    
    /**
     * Records the selected lot row as editandoLinha, enables or locks the identity fields by the
     * launch's origin, selects the lot's launch and copies the lot into the form. Selecting the
     * launch fires its listener, which overwrites the quantity field with the uncovered amount.
     * That is why the form fields are filled only after that loop.
     */
    protected void editarLinhaLote() {
        editandoLinha = tableLote.getSelectedRow();
        
        if (editandoLinha > -1) {
            
    		editarloteLancamentoTransf();
            
            MaterialLoteLancamentoInserir novoLote = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(editandoLinha, OBJETO_LOTE);
            
            if (novoLote != null) {
                for (int i = 0; i < modeloLcto.getRowCount(); i++) {
                    LancamentoEstoqueBean lancamentoBean = (LancamentoEstoqueBean) modeloLcto.getValueAt(i, 3);
    
    		    if (novoLote.getMaterialLoteLanctoEstoqueBean().getLancamento().getCodigo().equals(lancamentoBean.getCodigo())) {
    			tableLcto.getSelectionModel().setSelectionInterval(i, i);
    		    }
    		}
    
    		textLote.setText(novoLote.getMaterialLoteBean().getLote());
    		textQtdeLote.setText(Funcoes.formataDecimal(novoLote.getMaterialLoteBean().getQuantidade()));
    		textData.setText(Funcoes.formataData(novoLote.getMaterialLoteBean().getDataLote()));
    		textValidade.setText(Funcoes.formataData(novoLote.getMaterialLoteBean().getValidadeLote()));
    		textObs.setText(novoLote.getMaterialLoteBean().getObservacao());
    
    		// A lot loaded without a consumed quantity is shown with zero.
    		if (novoLote.getMaterialLoteBean().getQuantidadeConsumida() != null) {
    		    textQtdeLoteConsumida.setText(Funcoes.formataDecimal(novoLote.getMaterialLoteBean().getQuantidadeConsumida()));
    		} else {
    		    textQtdeLoteConsumida.setText(Funcoes.formataDecimal(0d));
    		}
    
    		// Both tables are disabled so that the launch and lot selections stay fixed while the
    		// form holds this row; addLote enables them again.
    		tableLcto.setEnabled(false);
    		tableLote.setEnabled(false);
            }
	}
    }
    
    /**
     * For a selected launch of origin "T", the lot name, quantity and both dates with their picker
     * buttons are disabled. Consumed quantity and observation stay editable. Any other origin
     * re-enables the six controls.
     */
    private void editarloteLancamentoTransf() {
	if (getLanctoSelecionado().getTipoOrigem().equalsIgnoreCase("T")) {
	    textLote.setEnabled(false);
	    textQtdeLote.setEnabled(false);
	    textData.setEnabled(false);
	    textValidade.setEnabled(false);
	    buttonData.setEnabled(false);
	    buttonValidade.setEnabled(false);
	} else {
	    textLote.setEnabled(true);
	    textQtdeLote.setEnabled(true);
	    textData.setEnabled(true);
	    textValidade.setEnabled(true);
	    buttonData.setEnabled(true);
	    buttonValidade.setEnabled(true);
	}
	
    }

    /**
     * Popula as tabelas com os lotes armazenados nas listas.
     *
     * @param listsLotesTemp
     * @param listsLotesRemover
     */
    @SuppressWarnings("rawtypes")
    private void montaLancamentosMemoria(List<List<Object>> listsLotesTemp, List<List<Object>> listsLotesRemover) {
	
	// Each inner list is scanned by type; the last MaterialLoteBean and the last
	// MaterialLoteLanctoEstoqueBean found are kept, and other objects are ignored. Any exception
	// stops the rest of both loops and shows one message.
	try {
	    /*	Insere dados na lista de lotes para remover */
	    for (List<Object> lisObjects : listsLotesRemover) {
		MaterialLoteBean materialLoteBean = null;
		MaterialLoteLanctoEstoqueBean materialLoteLanctoEstoqueBean = null;

		for (Object object : lisObjects) {
		    if (object instanceof MaterialLoteBean) {
			materialLoteBean = (MaterialLoteBean) object;
		    } else if (object instanceof MaterialLoteLanctoEstoqueBean) {
			materialLoteLanctoEstoqueBean = (MaterialLoteLanctoEstoqueBean) object;
		    }
		}
		
		// Removal entries keep the beans as found; either is null when the inner list had no
		// object of that type.
		listRemover.add(new MaterialLoteLancamentoInserir(materialLoteBean, materialLoteLanctoEstoqueBean));
	    }

	    /* Insere dados na lista de lotes */
	    for (List<Object> lisObjects : listsLotesTemp) {
		MaterialLoteBean materialLoteBean = null;
		MaterialLoteLanctoEstoqueBean materialLoteLanctoEstoqueBean = null;

		for (Object object : lisObjects) {
		    if (object instanceof MaterialLoteBean) {
			materialLoteBean = (MaterialLoteBean) object;
		    } else if (object instanceof MaterialLoteLanctoEstoqueBean) {
			materialLoteLanctoEstoqueBean = (MaterialLoteLanctoEstoqueBean) object;
		    }
		}
		
		// Loaded rows carry false in column 7, so by themselves they do not make Cancel ask.
		// Column 6 wraps the lot bean together with the result of clonar() on the link bean.
		modeloLote.addLine(new Object[] { 
			    				materialLoteBean.getLote(),
			    				Funcoes.formataData(materialLoteBean.getDataHoraCriacao()), 
			    				Funcoes.formataData(materialLoteBean.getValidadeLote()),
			    				Funcoes.formataDecimal(materialLoteBean.getQuantidade()),
			    				materialLoteLanctoEstoqueBean.getLancamento().getCodigo(), 
			    				Funcoes.formataDecimal(materialLoteBean.getQuantidadeConsumida()),
			    				new MaterialLoteLancamentoInserir(materialLoteBean, (MaterialLoteLanctoEstoqueBean) materialLoteLanctoEstoqueBean.clonar()),
			    				false
			    				});

		// The launch is reloaded from the database. When that yields null, the lot row stays but
		// no launch row is added for it.
		LancamentoEstoqueBean lanctoEstBean = converterParaLancamentoBean(materialLoteLanctoEstoqueBean);

		// localizar on the code text in column 4 finds a row that already exists. A launch shared
		// by several lots, or already loaded by buscarLancamento, therefore appears only once. Its
		// card uses the link quantity as the remaining amount.
		if (lanctoEstBean != null && modeloLcto.localizar(4, lanctoEstBean.getCodigo().toString()) == -1) {
		    modeloLcto.addLine(new Object[] { 
						    getDescricaoLancamento(lanctoEstBean, materialLoteLanctoEstoqueBean.getQuantidade()),
						    Funcoes.formataData(lanctoEstBean.getDataHora()), 
						    Funcoes.formataDecimal(lanctoEstBean.getQuantidade().doubleValue()), 
						    lanctoEstBean,
						    lanctoEstBean.getCodigo(),
						    getQuantidadeAssociada(materialLoteBean.getMaterial().getCodigo().toString(), materialLoteLanctoEstoqueBean.getLancamento().getCodigo().toString())
		    				});
		}
		
	    }

	    // Ordering on column 4 groups each launch's lots next to each other.
	    modeloLote.ordenarColunaSemTrocarSentido(4);
	    
	    // verificarStatus acts only on the selected launch row, so each row is selected in turn to
	    // rebuild every card; the last row stays selected.
	    for (int i = 0; i < modeloLcto.getRowCount(); i++) {
		tableLcto.getSelectionModel().setSelectionInterval(i, i);
		verificarStatus();
	    }
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar lançamento.",
		    e.getStackTrace());
	}
    }

    /**
     * Busca o lançamento de entrada associado ao lote.
     *
     * @param materialLoteLanctoEstoqueBean
     * @return o lançamento encontrado ou null
     */
    private LancamentoEstoqueBean converterParaLancamentoBean(
	    MaterialLoteLanctoEstoqueBean materialLoteLanctoEstoqueBean) {
	// Filters on the link's launch branch and code and on type 'E'. When several rows come back,
	// the first element of the set's array is used. A failure shows a message and returns null, as
	// does an empty result.
	try {
	    Set<LancamentoEstoqueBean> beans = new LancamentoEstoqueService()
		    .load(" where fil_codigo = "
			    + materialLoteLanctoEstoqueBean.getLancamento().getFilial().getCodigo()
			    + " and lce_codigo = "
			    + materialLoteLanctoEstoqueBean.getLancamento().getCodigo()
			    + " and lce_tipo = '" + "E" + "' ");

	    if (beans == null || beans.isEmpty()) {
		return null;
	    }

	    return (LancamentoEstoqueBean) beans.toArray()[0];
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar lançamento.",
		    e.getStackTrace());

	    return null;
	}
    }

    /**
     * True when the lot rows together exactly use up saldoAtual; for example, saldoAtual 12 with
     * lots of 7 and 5.
     */
    private boolean getAtingiuLimite() {
	return getRestanteLote() == 0;
    }

    /**
     * Adiciona o lote.
     */
    private void addLote() {
	// validar shows its own messages and moves focus, so a false result leaves the form as typed.
	if (validar()) {
	    MaterialLoteLancamentoInserir selecionado = null;
	    MaterialLoteLanctoEstoqueBean materialLoteLanctoEstoqueBean = new MaterialLoteLanctoEstoqueBean();
	    MaterialLoteBean novoLote = new MaterialLoteBean();

	    // When editing, the row object is read at the lot table's current selected row, and both
	    // tables are enabled again.
	    if (editandoLinha > -1) {
		selecionado = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(tableLote.getSelectedRow(), OBJETO_LOTE);
		tableLcto.setEnabled(true);
		tableLote.setEnabled(true);
	    }

	    FilialVO filialVO = new FilialVO();
	    filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

	    UsuarioVO usuarioVO = new UsuarioVO();
	    usuarioVO.setCodigo(Variaveis.login);

	    // A lot with a positive database code is kept through clonar() and flagged not to insert.
	    // A lot without one, whether new or edited before it was ever saved, is built afresh with
	    // branch, creation time, user and material, and flagged for insertion.
	    if (selecionado != null && selecionado.getMaterialLoteBean().getCodigo() != null
		    && selecionado.getMaterialLoteBean().getCodigo() > 0) {
		novoLote = (MaterialLoteBean) selecionado.getMaterialLoteBean().clonar();
		novoLote.setInserir(false);
		materialLoteLanctoEstoqueBean.setInserir(false);
	    } else {
		novoLote.setInserir(true);
		materialLoteLanctoEstoqueBean.setInserir(true);
		novoLote.setFilial(filialVO);
		novoLote.setDataHoraCriacao(new Date());
		novoLote.setUsuarioCriacao(usuarioVO);
		novoLote.setMaterial((MaterialVO) ((MaterialBean) params.get("material")).toVO());
		novoLote.setRemovido(false);
		novoLote.setLoteEntrada(true);
	    }

	    // Dates are parsed as dd/MM/yyyy after validar has checked them. Quantity text goes
	    // through limpaDecimal before Double.valueOf, and a blank consumed quantity is stored as
	    // 0.
	    novoLote.setDataLote(Funcoes.stringToDate("dd/MM/yyyy", textData.getText()));
	    novoLote.setLote(textLote.getText());
	    novoLote.setQuantidade(Double.valueOf(Funcoes.limpaDecimal(textQtdeLote.getText())));
	    novoLote.setValidadeLote(Funcoes.stringToDate("dd/MM/yyyy", textValidade.getText()));
	    novoLote.setObservacao(textObs.getText());
	    if (!Funcoes.textoVazio(textQtdeLoteConsumida.getText())) {
		novoLote.setQuantidadeConsumida(Double.valueOf(Funcoes.limpaDecimal(textQtdeLoteConsumida.getText())));
	    } else {
		novoLote.setQuantidadeConsumida(0d);
	    }

	    // The link records the selected launch and the same typed quantity as the lot.
	    materialLoteLanctoEstoqueBean.setFilial(filialVO);
	    materialLoteLanctoEstoqueBean.setLancamento(getLanctoSelecionado());
	    materialLoteLanctoEstoqueBean.setMaterialLote((MaterialLoteVO) novoLote.toVO());
	    materialLoteLanctoEstoqueBean.setQuantidade(Double.valueOf(Funcoes.limpaDecimal(textQtdeLote.getText())));

	    // Editing rewrites all eight cells of the row in place, including a new row object and
	    // true in column 7; otherwise a new row is appended.
	    if (editandoLinha > -1) {
		modeloLote.setValueAt(novoLote.getLote(), editandoLinha, 0);
		modeloLote.setValueAt(textData.getText(), editandoLinha, 1);
		modeloLote.setValueAt(textValidade.getText(), editandoLinha, 2);
		modeloLote.setValueAt(Funcoes.formataDecimal(novoLote.getQuantidade()), editandoLinha, 3);
		modeloLote.setValueAt(materialLoteLanctoEstoqueBean.getLancamento().getCodigo(), editandoLinha, 4);
		modeloLote.setValueAt(Funcoes.formataDecimal(novoLote.getQuantidadeConsumida().doubleValue()), editandoLinha, 5);
		modeloLote.setValueAt(new MaterialLoteLancamentoInserir(novoLote, materialLoteLanctoEstoqueBean), editandoLinha, OBJETO_LOTE);
		modeloLote.setValueAt(true, editandoLinha, 7);
	    } else {
		modeloLote.addLine(new Object[] { novoLote.getLote(), 
						  textData.getText(),
						  textValidade.getText(), 
						  Funcoes.formataDecimal(novoLote.getQuantidade()),
						  materialLoteLanctoEstoqueBean.getLancamento().getCodigo(), 
						  Funcoes.formataDecimal(novoLote.getQuantidadeConsumida().doubleValue()),
						  new MaterialLoteLancamentoInserir(novoLote, materialLoteLanctoEstoqueBean),
						  true
					     });
	    }
	    
	    // Uncovered amount of the launch after the change: launch quantity minus (its lot rows
	    // minus the database-associated quantity). Example: 10 - (12 - 0) = -2 takes the rollback
	    // branch below.
	    Double diferenca = getLanctoSelecionado().getQuantidade() - getTotalLoteAtingiuLimiteQtdeLancto();
	    
	    if (!(diferenca < 0)) {
		ScreenUtil.requisitarFoco(textLote);
	    }
	    
	    // Rollback re-enters editing of the row and puts the earlier quantity back into novoLote,
	    // which is the bean now stored in column 6. It restores the visible cells, warns and
	    // returns with editing still active.
	    if (diferenca < 0) {
		ScreenUtil.requisitarFoco(textQtdeLote);
		
		tableLote.getSelectionModel().setSelectionInterval(editandoLinha, editandoLinha);
		editarLinhaLote();
		
		novoLote.setQuantidade(selecionado.getMaterialLoteBean().getQuantidade());
		modeloLote.setValueAt(textLote.getText(), editandoLinha, 0);
		modeloLote.setValueAt(textData.getText(), editandoLinha, 1);
		modeloLote.setValueAt(textValidade.getText(), editandoLinha, 2);
		modeloLote.setValueAt(Funcoes.formataDecimal(selecionado.getMaterialLoteBean().getQuantidade()), editandoLinha, 3);
		modeloLote.setValueAt(Funcoes.formataDecimal(selecionado.getMaterialLoteBean().getQuantidadeConsumida().doubleValue()), editandoLinha, 5);
		
		Funcoes.mensagem(Laboratorio.getInstancia(), "A Quantidade do lote é superior a quantidade total do lançamento selecionado.", JOptionPane.WARNING_MESSAGE);
		return;
	    }
	    
	    if (editandoLinha > -1) {
                editandoLinha = -1;
            }
	    
            // Success path: ends editing, clears the form and refills the quantity with the new
            // uncovered amount. It then refreshes the labels, regroups and re-marks the rows, and
            // rebuilds the selected launch's card. The six identity controls are enabled again in
            // case a "T" launch had locked them.
            dadoEditado = true;
	    limpar();
	    
	    textQtdeLote.setText(Funcoes.formataDecimal(getLanctoSelecionado().getQuantidade() - getTotalLoteAtingiuLimiteQtdeLancto()));
	    labelEntradaAtual.setText(getEntradaAtual());	    
	    atualizarQtdeLanctoAssociar();
	    
	    modeloLote.ordenarColunaSemTrocarSentido(4);
	    
	    marcarLanctoAssociado();
	    marcarLoteLanctoSelecionado();
	    
	    verificarStatus();
	    
	    textLote.setEnabled(true);
	    textQtdeLote.setEnabled(true);
	    textData.setEnabled(true);
	    textValidade.setEnabled(true);
	    buttonData.setEnabled(true);
	    buttonValidade.setEnabled(true);
	}
    }

    /**
     * Rebuilds the HTML card in column 0 of the selected launch with its uncovered amount (launch
     * quantity minus its lot rows net of the database-associated quantity). The card reads
     * "Parcial. associado" while that amount is above zero. Exceptions go to ErrorLogger.
     */
    private void verificarStatus() {
	try {
	    if (getLanctoSelecionado() != null) {
		Double restante = getLanctoSelecionado().getQuantidade()
			- getTotalLoteAtingiuLimiteQtdeLancto();
		LancamentoEstoqueBean bean = (LancamentoEstoqueBean) modeloLcto
			.getValueAt(tableLcto.getSelectedRow(), 3);
		modeloLcto.setValueAt(getDescricaoLancamento(bean, restante), tableLcto.getSelectedRow(), 0);
	    }
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
	}
    }

    /**
     * Same as verificarStatus but through getDescricaoLancamentoExcluir, which also reports "Não
     * associado" once the launch has no lot row left.
     */
    private void verificarStatusExcluir() {
        try {
            if (getLanctoSelecionado() != null) {
        	Double restante = getLanctoSelecionado().getQuantidade()
        		- getTotalLoteAtingiuLimiteQtdeLancto();
        	LancamentoEstoqueBean bean = (LancamentoEstoqueBean) modeloLcto
        		.getValueAt(tableLcto.getSelectedRow(), 3);
        	modeloLcto.setValueAt(getDescricaoLancamentoExcluir(bean, restante), tableLcto.getSelectedRow(), 0);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Paints cyan every launch row that has at least one lot row. The inner break stops at the
     * first launch with the lot's code; the localizar checks keep launch codes unique in the
     * table.
     */
    private void marcarLanctoAssociado() {
	renderer.limpar();

	for (int i = 0; i < modeloLote.getRowCount(); i++) {
	    MaterialLoteLancamentoInserir novoLote = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(i, OBJETO_LOTE);

	    for (int x = 0; x < modeloLcto.getRowCount(); x++) {
		LancamentoEstoqueBean lancamentoBean = (LancamentoEstoqueBean) modeloLcto.getValueAt(x, 3);

		if (novoLote.getMaterialLoteLanctoEstoqueBean().getLancamento().getCodigo()
			.equals(lancamentoBean.getCodigo())) {
		    renderer.setCorLinha(Color.CYAN, x);
		    break;
		}
	    }
	}

	tableLcto.repaint();
    }

    /**
     * True when the selected launch quantity exactly equals its lot rows minus the
     * database-associated quantity. Example: launch 10, lot rows 14 and associated 4 give 10 ==
     * 10. Any exception, including one with no launch selected, is shown and gives false.
     */
    private boolean getLoteAtingiuLimiteQtdeLancto() {
	try {
	    LancamentoEstoqueVO lanctoEstVo = getLanctoSelecionado();
	    Double totalLoteLancamento = 0d;

	    for (int i = 0; i < modeloLote.getRowCount(); i++) {
		MaterialLoteLancamentoInserir lancamentoInserir = (MaterialLoteLancamentoInserir) modeloLote
			.getValueAt(i, 6);

		if (lancamentoInserir.getMaterialLoteLanctoEstoqueBean().getLancamento().getCodigo()
			.equals(lanctoEstVo.getCodigo())) {
		    totalLoteLancamento += lancamentoInserir.getMaterialLoteBean().getQuantidade();
		}
	    }
	    
	    return lanctoEstVo.getQuantidade() == (totalLoteLancamento 
						    - getQuantidadeAssociada(getCodigoMaterial(), lanctoEstVo.getCodigo().toString()));
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
	}
	
	return false;
    }

    /**
     * Lot total of the selected launch, net of what the database already associates with it; e.g.
     * lot rows 6 and 3 with associated 4 give 5. With no launch selected it returns 0 without
     * querying. If the query fails, the unreduced sum is returned after the message.
     */
    private Double getTotalLoteAtingiuLimiteQtdeLancto() {
	Double totalLoteLancamento = 0d;
	LancamentoEstoqueVO lanctoEstVo = getLanctoSelecionado();
	
	try {
	    for (int i = 0; i < modeloLote.getRowCount(); i++) {
		MaterialLoteLancamentoInserir lancamentoInserir = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(i, 6);
	    
		if (lanctoEstVo != null && lancamentoInserir.getMaterialLoteLanctoEstoqueBean().getLancamento()
			.getCodigo().equals(lanctoEstVo.getCodigo())) {
		    totalLoteLancamento += lancamentoInserir.getMaterialLoteBean().getQuantidade();
		}
	    }
	   
	    if (lanctoEstVo != null) {
		return totalLoteLancamento - getQuantidadeAssociada(getCodigoMaterial(), lanctoEstVo.getCodigo().toString());
	    } else {
		return totalLoteLancamento;
	    }
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
	}
	
	return totalLoteLancamento;
    }

    /**
     * True when any lot row belongs to the selected launch; false when no launch is selected.
     */
    private boolean getLanctoPossuiLoteAssociado() {
	Double totalLoteLancamento = 0d;
	LancamentoEstoqueVO lanctoEstVo = getLanctoSelecionado();
	
	try {
	    
	    for (int i = 0; i < modeloLote.getRowCount(); i++) {
		MaterialLoteLancamentoInserir lancamentoInserir = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(i, 6);
	    
		if (lanctoEstVo != null && lancamentoInserir.getMaterialLoteLanctoEstoqueBean().getLancamento()
			.getCodigo().equals(lanctoEstVo.getCodigo())) {
		    return true;
		}
	    }
	   
	    return false;
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
	}
	
	return false;
    }
    
    private String getCodigoMaterial() {
	return ((MaterialBean) params.get("material")).getCodigo().toString();
    }

    /**
     * Label text: the lot total of the selected launch, followed by the material's unit code in
     * parentheses.
     */
    private String getEntradaAtual() {
	return "Entrada atual: " + Funcoes.formataDecimal(getTotalLotesLimiteLancamento()) + " (" + ((MaterialBean) params.get("material")).getUnidadeMedida().getCodigo() + ")";
    }

    /**
     * Obtém o total restante para o lote, verificando a qtde. já preenchida.
     *
     * @return
     */
    private Double getRestanteLote() {

	// Example: saldoAtual 12 with lots of 5 and 4 leaves 3.
	Double totalRestante = saldoAtual - getTotalLotesLimite();

	return totalRestante;
    }

    /**
     * Clears the six input fields only; editandoLinha and the enabled state are reset by the
     * callers.
     */
    private void limpar() {
	textLote.clear();
	textQtdeLote.clear();
	textQtdeLoteConsumida.clear();
	textData.clear();
	textValidade.clear();
	textObs.setText("");
    }

    /**
     * Checks run in order and stop at the first failure, which focuses the offending field; empty
     * required fields fail with no message. Which limit checks apply depends on editandoLinha: new
     * rows and edited rows take different paths.
     */
    private boolean validar() {
	if (tableLcto.getSelectedRow() < 0) {
	    Funcoes.mensagem(Laboratorio.getInstancia(), "Selecione um lançamento.", JOptionPane.WARNING_MESSAGE);
	    // Selects the first launch for the user, which fires the launch listener, but still
	    // returns false, so Adicionar must be pressed again.
	    if (tableLcto.getRowCount() > 0) {
		tableLcto.getSelectionModel().setSelectionInterval(0, 0);
	    }
	    
	    return false;
	}

	if (Funcoes.textoVazio(textLote)) {
	    ScreenUtil.requisitarFoco(textLote);
	    return false;
	}
	
	if (Funcoes.textoVazio(textQtdeLote)) {
	    ScreenUtil.requisitarFoco(textQtdeLote);
	    return false;
	} else {
	    // Unparsable text and values of zero or below are both refused.
	    try {
        	    if (Double.valueOf(Funcoes.limpaDecimal(textQtdeLote.getText())) <= 0) {
        		Funcoes.mensagem(Laboratorio.getInstancia(), "Quantidade inválida.", JOptionPane.WARNING_MESSAGE);
        		ScreenUtil.requisitarFoco(textQtdeLote);
        		return false;
        	    }
            } catch (NumberFormatException e) {
        	Funcoes.mensagem(Laboratorio.getInstancia(), "Valor informado na quantidade é inválido.", JOptionPane.WARNING_MESSAGE);
        	ScreenUtil.requisitarFoco(textQtdeLote);
        	return false;
            }
	}

	if (Funcoes.textoVazio(textData)) {
	    ScreenUtil.requisitarFoco(textData);
	    return false;
	}

	if (Funcoes.textoVazio(textValidade)) {
	    ScreenUtil.requisitarFoco(textValidade);
	    return false;
	}

	if (!Funcoes.verificaData(textData.getText())) {
	    Funcoes.mensagem(Laboratorio.getInstancia(), "Data inválida.", JOptionPane.WARNING_MESSAGE);
	    ScreenUtil.requisitarFoco(textData);
	    return false;
	}

	if (!Funcoes.verificaData(textValidade.getText())) {
	    Funcoes.mensagem(Laboratorio.getInstancia(), "Validade inválida.", JOptionPane.WARNING_MESSAGE);
	    ScreenUtil.requisitarFoco(textValidade);
	    return false;
	}

	// Refuses when Funcoes.comparaData returns a positive value for the lot date against the
	// expiry date.
	if (Funcoes.comparaData(textData.getText(), textValidade.getText()) > 0) {
	    Funcoes.mensagem(Laboratorio.getInstancia(), "A data de validade deve ser maior que a data do lote.",
		    JOptionPane.WARNING_MESSAGE);
	    ScreenUtil.requisitarFoco(textValidade);
	    return false;
	}
	
	// Database check for edits, applied only when the launch already has an associated quantity;
	// query errors are shown and the check is skipped. Example: associated 4 and remaining 6 give
	// a ceiling of 10. Changing a lot from 3 to 5 with launch rows totalling 7 rises by 2 to a
	// total of 9, which is accepted. Changing it to 12 rises by 9, more than 6, and is refused.
	if (editandoLinha > -1) {
	    try {
		Double associado = getQuantidadeAssociada(getCodigoMaterial(), getLanctoSelecionado().getCodigo().toString());
		
		if (associado > 0) {
		    MaterialLoteLancamentoInserir loteSelecionado = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(editandoLinha, OBJETO_LOTE);
		    
		    // qtde is the change from the link's earlier quantity. totalLancto is the launch's lot
		    // sum with the old quantity replaced by the typed one.
		    Double qtde = Double.valueOf(Funcoes.limpaDecimal(textQtdeLote.getText())) - loteSelecionado.getMaterialLoteLanctoEstoqueBean().getQuantidade();
		    Double faltaAssociar = getRestanteLancamento(getCodigoMaterial(), getLanctoSelecionado().getCodigo().toString());
		    Double total = faltaAssociar + associado;
		    Double totalLancto = getTotalLotesLimiteLancamento() - loteSelecionado.getMaterialLoteLanctoEstoqueBean().getQuantidade() + Double.valueOf(Funcoes.limpaDecimal(textQtdeLote.getText()));
		    
		    if (qtde > faltaAssociar || 
			    totalLancto > total ) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "A Quantidade do lote é superior a quantidade total do lançamento selecionado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textQtdeLote);
			return false;
		    }
		}
	    } catch (Exception e) {
		ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
	    }
	}

	// For new rows only: refuses once the launch is exactly used up, then refuses a quantity that
	// would overshoot it. Example: launch 10 with 8 already counted refuses 3, since 8 + 3 = 11.
	if (getLoteAtingiuLimiteQtdeLancto() && editandoLinha == -1) {
	    Funcoes.mensagem(Laboratorio.getInstancia(),
		    "Quantidade total dos lotes para o lançamento já foi atingida.", JOptionPane.WARNING_MESSAGE);
	    ScreenUtil.requisitarFoco(textQtdeLote);
	    return false;
	}

	if (getTotalLoteAtingiuLimiteQtdeLancto() + Double.valueOf(Funcoes.limpaDecimal(textQtdeLote.getText())) > getLanctoSelecionado()
		.getQuantidade() && editandoLinha == -1) {
	    Funcoes.mensagem(Laboratorio.getInstancia(), "Quantidade do lote excede a quantidade do lançamento.",
		    JOptionPane.WARNING_MESSAGE);
	    ScreenUtil.requisitarFoco(textQtdeLote);
	    return false;
	}
	
	if (editandoLinha > -1) {
	    MaterialLoteLancamentoInserir loteSelecionado = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(editandoLinha, OBJETO_LOTE);
	    
	    LancamentoEstoqueVO lanctoEstVo = getLanctoSelecionado();
	
	    Double totalLoteLancamento = 0d;
	    
	    for (int i = 0; i < modeloLote.getRowCount(); i++) {
		MaterialLoteLancamentoInserir lancamentoInserir = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(i, OBJETO_LOTE);
	    
		if (lancamentoInserir.getMaterialLoteLanctoEstoqueBean().getLancamento().getCodigo()
			.equals(lanctoEstVo.getCodigo())) {
		    totalLoteLancamento += lancamentoInserir.getMaterialLoteBean().getQuantidade();
		}
	    }
	    
	    // Applies to edited lots whose getAlterar is false. The launch's lot total is added once
	    // and subtracted once, so the right side reduces to typed quantity minus column 3 minus
	    // link quantity. For example, typed 12, column 5 and link 5 give 2, which is compared with
	    // the launch quantity.
	    if (!loteSelecionado.getMaterialLoteBean().getAlterar() && (lanctoEstVo.getQuantidade() < totalLoteLancamento 
		    	    - Double.valueOf(Funcoes.limpaDecimal(modeloLote.getValueAt(editandoLinha, 3).toString()))
		    	    + Double.valueOf(Funcoes.limpaDecimal(textQtdeLote.getText())) 
		    	    - loteSelecionado.getMaterialLoteLanctoEstoqueBean().getQuantidade()
		    	    - totalLoteLancamento)) {
		Funcoes.mensagem(Laboratorio.getInstancia(), "Quantidade do lote excede a quantidade do lançamento.",
			JOptionPane.WARNING_MESSAGE);
		ScreenUtil.requisitarFoco(textQtdeLote);
		return false;
	    }
	    
	    // An edited lot stays on its launch; the code in its link must equal the selected launch's
	    // code.
	    if (editandoLinha > -1 && !loteSelecionado.getMaterialLoteLanctoEstoqueBean().getLancamento().getCodigo().equals(getLanctoSelecionado().getCodigo())) {
	        Funcoes.mensagem(Laboratorio.getInstancia(), "O lançamento associoado ao lote é diferente do lançamento que está selecionado. ", JOptionPane.WARNING_MESSAGE);
	        return false;
	    }
	}
	
	// Uses the table as it stands, before the typed lot is added. Launch quantities minus the lots
	// net of all associated quantities must not go below zero.
	if (getQuantidadeAssociar() < 0d) {
	    Funcoes.mensagem(Laboratorio.getInstancia(), "Quantidade do lote excede a quantidade do lançamento.",
		    JOptionPane.WARNING_MESSAGE);
	    ScreenUtil.requisitarFoco(textQtdeLote);
	    return false;
	}
	
	// A blank or zero consumed quantity passes, and addLote stores blank as 0. A value above the
	// lot quantity, a negative value or unparsable text is refused.
	if (!Funcoes.textoVazio(textQtdeLoteConsumida.getText())) {
	    try {
		Double qtdeConsumida = Double.valueOf(Funcoes.limpaDecimal(textQtdeLoteConsumida.getText()));
		Double qtdeLote = Double.valueOf(Funcoes.limpaDecimal(textQtdeLote.getText()));
	        
		if (qtdeConsumida > 0d) {
		    if (qtdeConsumida > qtdeLote) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Quantidade consumida deve ser menor ou igual a quantidade do lote.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textQtdeLoteConsumida);
			return false;
		    }
		} else if (qtdeConsumida < 0d) {
		    Funcoes.mensagem(Laboratorio.getInstancia(), "Quantidade consumida inválida.", JOptionPane.WARNING_MESSAGE);
		    ScreenUtil.requisitarFoco(textQtdeLoteConsumida);
		    return false;
		}
            } catch (NumberFormatException e) {
        	Funcoes.mensagem(Laboratorio.getInstancia(), "Quantidade consumida inválida.", JOptionPane.WARNING_MESSAGE);
		ScreenUtil.requisitarFoco(textQtdeLoteConsumida);
		return false;
            }
	}

	return true;

    }

    /**
     * Obtém o lançamento selecionado da table.
     *
     * @return
     */
    private LancamentoEstoqueVO getLanctoSelecionado() {
	// Converts the bean at column 3 of the selected launch row through toVO on each call; returns
	// null when no launch is selected.
	int linha = tableLcto.getSelectedRow();
	
	if (linha >= 0) {
	    LancamentoEstoqueBean bean = (LancamentoEstoqueBean) modeloLcto.getValueAt(linha, 3);
	    return (LancamentoEstoqueVO) bean.toVO();
	} else {
	    return null;
	}
    }

    /**
     * Sum of all lot quantities minus the database-associated quantity of every listed launch;
     * e.g. lots 9 with associated 4 give 5. getQuantidadeAssociar subtracts this result.
     */
    private Double getTotalLotes() {
	Double totalLotes = 0d;

	for (int i = 0; i < modeloLote.getRowCount(); i++) {
	    MaterialLoteLancamentoInserir novoLote = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(i, OBJETO_LOTE);

	    if (novoLote != null) {
		totalLotes += novoLote.getMaterialLoteBean().getQuantidade();
	    }
	}
	
	return totalLotes 
		- getTotalQuantidateAssociada();
    }
    
    /**
     * Plain sum of every lot row's quantity, used by validarAssociacao. getTotalLotesLimite
     * computes the same sum for getRestanteLote.
     */
    private Double getTotalLotesModelo() {
	Double totalLotes = 0d;

	for (int i = 0; i < modeloLote.getRowCount(); i++) {
	    MaterialLoteLancamentoInserir novoLote = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(i, OBJETO_LOTE);

	    if (novoLote != null) {
		totalLotes += novoLote.getMaterialLoteBean().getQuantidade();
	    }
	}
	
	return totalLotes;
    }
    
    private Double getTotalLotesLimite() {
	Double totalLotes = 0d;

	for (int i = 0; i < modeloLote.getRowCount(); i++) {
	    MaterialLoteLancamentoInserir novoLote = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(i, OBJETO_LOTE);

	    if (novoLote != null) {
		totalLotes += novoLote.getMaterialLoteBean().getQuantidade();
	    }
	}
	
	return totalLotes;
    }

    /**
     * Sum of the lot rows of the selected launch only, or 0 with no launch selected. The selected
     * launch is converted again on each iteration.
     */
    private Double getTotalLotesLimiteLancamento() {
	Double totalLotes = 0d;

	for (int i = 0; i < modeloLote.getRowCount(); i++) {
	    MaterialLoteLancamentoInserir novoLote = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(i, OBJETO_LOTE);

	    if (novoLote != null &&
		    getLanctoSelecionado() != null &&
		    getLanctoSelecionado().getCodigo().equals(novoLote.getMaterialLoteLanctoEstoqueBean().getLancamento().getCodigo())) {
		totalLotes += novoLote.getMaterialLoteBean().getQuantidade();
	    }
	}
	
	return totalLotes;
    }
    
    /**
     * Adds up getQuantidadeAssociada over the listed launches, one query per row. On failure, the
     * partial sum so far is returned after the message.
     */
    private Double getTotalQuantidateAssociada() {
	Double totalLotes = 0d;
	
	try {
	    for (int i = 0; i < modeloLcto.getRowCount(); i++) {
		LancamentoEstoqueBean lancamentoBean = (LancamentoEstoqueBean) modeloLcto.getValueAt(i, 3);
	
		if (lancamentoBean != null) {
		    totalLotes += getQuantidadeAssociada(getCodigoMaterial(), lancamentoBean.getCodigo().toString());
		}
	    }
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
	}
	
	return totalLotes;
    }
    
    /**
     * Returns the codes of the material's uncancelled entry launches ('E') in the
     * Variaveis.filialPadrao branch, newest first, as one comma-separated string for an IN clause,
     * e.g. "42,17,5". Returns null when there are none. The left join to materiallote can repeat a
     * launch, which distinct collapses.
     */
    private String getCodigoLoteDivergencia(String codigoMaterial) throws SQLException {
	String codigoLancamentos = "";
	
	StringBuilder sql = new StringBuilder();
	
	sql.append(" SELECT distinct(a.lce_codigo)   ");
	sql.append(" \t FROM lanctoestoque a  ");
	sql.append(" \t LEFT JOIN materiallote mll ON mll.fil_codigo = a.fil_codigo  ");
	sql.append(" \t  AND mll.mat_codigo = a.mat_codigo  ");
	sql.append(" \tWHERE a.fil_codigo = ").append(Variaveis.filialPadrao);
	sql.append(" \t  AND a.mat_codigo = ").append(codigoMaterial);
	sql.append("    AND a.lce_tipo = 'E' ");
	sql.append("    AND a.lce_datahoracancelamento is null ");
	sql.append(" order by a.lce_codigo desc ");
	
	ResultSet result = Conexao.executeQuery(Conexao.getStatement(), sql.toString());
	
	while(result.next()) {
	    codigoLancamentos += result.getString("lce_codigo") + ",";
	}
	
	// Drops the comma appended after the last code.
	if (!Funcoes.textoVazio(codigoLancamentos)) {
	    return codigoLancamentos.substring(0, codigoLancamentos.length() - 1);
	}
	
	return null;
    }
    
    /**
     * Launch quantity minus the summed link quantities in materiallotelanctoestoque. Only launches
     * still above their linked sum, or with no link, pass the filter. Because mll_removido is
     * tested on the left-joined lot row, a launch whose material has no lot row returns no result.
     * No result gives 0, and getDouble reads a NULL restante (no links, so a NULL sum) as 0.
     * Example: launch 10 with links of 3 and 4 gives 3.
     */
    private double getRestanteLancamento(String codigoMaterial, String codigoLancamento) throws SQLException {
	String codigoLancamentos = "";
	
	StringBuilder sql = new StringBuilder();
	sql.append("SELECT a.lce_codigo, ");
	sql.append(" a.lce_quantidade  - (SELECT sum(mll_quantidade)  ");
	sql.append("   FROM materiallotelanctoestoque  ");
	sql.append("  WHERE lce_codigo = a.lce_codigo  ");
	sql.append("   AND fil_codigo = a.fil_codigo) as restante ");
	sql.append(" \t FROM lanctoestoque a  ");
	sql.append(" \t LEFT JOIN materiallote mll ON mll.fil_codigo = a.fil_codigo  ");
	sql.append(" \t  AND mll.mat_codigo = a.mat_codigo  ");
	sql.append(" \t LEFT JOIN materiallotelanctoestoque mle ON mle.fil_codigo = mll.fil_codigo ");
	sql.append(" \t  AND mle.lce_codigo = a.lce_codigo  ");
	sql.append(" \t  AND mle.mll_codigo = mll.mll_codigo  ");
	sql.append(" \tWHERE a.fil_codigo = ").append(Variaveis.filialPadrao);
	sql.append(" \t  AND a.lce_tipo = 'E' ");
	sql.append(" \t  AND a.lce_datahoracancelamento IS NULL ");
	sql.append(" \t  AND a.mat_codigo = ").append(codigoMaterial);
	sql.append(" \t  AND a.lce_codigo = ").append(codigoLancamento);
	sql.append("    AND a.lce_tipo = 'E' ");
	sql.append("    AND a.lce_datahoracancelamento is null ");
	sql.append(" \t  AND (a.lce_quantidade > ");
	sql.append(" \t      (SELECT sum(mll_quantidade) ");
	sql.append(" \t      FROM materiallotelanctoestoque ");
	sql.append(" \t      WHERE lce_codigo = a.lce_codigo ");
	sql.append(" \t        AND fil_codigo = a.fil_codigo) ");
	sql.append(" \t       \t\tOR a.lce_codigo NOT IN ");
	sql.append(" \t      (SELECT lce_codigo ");
	sql.append(" \t       \t FROM materiallotelanctoestoque ");
	sql.append(" \t        WHERE fil_codigo = a.fil_codigo ");
	sql.append(" \t          AND lce_codigo = a.lce_codigo) ) and mll.mll_removido = false  ");
	sql.append(" \tGROUP BY a.lce_codigo,restante ");
	
	ResultSet result = Conexao.executeQuery(Conexao.getStatement(), sql.toString());
	
	if (result.next()) {
	    return result.getDouble("restante");
	}
	
	return 0d;
    }
    
    /**
     * Same filter as getRestanteLancamento, but returns the summed link quantity itself. A launch
     * fully covered by its links fails the filter and gives 0, and so does one without links.
     * Example: launch 10 with links of 3 and 4 gives 7; links summing to 10 give 0.
     */
    private double getQuantidadeAssociada(String codigoMaterial, String codigoLancamento) throws SQLException {
	String codigoLancamentos = "";
	
	StringBuilder sql = new StringBuilder();
	
	sql.append("SELECT a.lce_codigo, ");
	sql.append(" (SELECT sum(mll_quantidade)  ");
	sql.append("   FROM materiallotelanctoestoque  ");
	sql.append("  WHERE lce_codigo = a.lce_codigo  ");
	sql.append("   AND fil_codigo = a.fil_codigo) as restante ");
	sql.append(" \t FROM lanctoestoque a  ");
	sql.append(" \t LEFT JOIN materiallote mll ON mll.fil_codigo = a.fil_codigo  ");
	sql.append(" \t  AND mll.mat_codigo = a.mat_codigo  ");
	sql.append(" \t LEFT JOIN materiallotelanctoestoque mle ON mle.fil_codigo = mll.fil_codigo ");
	sql.append(" \t  AND mle.lce_codigo = a.lce_codigo  ");
	sql.append(" \t  AND mle.mll_codigo = mll.mll_codigo  ");
	sql.append(" \tWHERE a.fil_codigo = ").append(Variaveis.filialPadrao);
	sql.append(" \t  AND a.lce_tipo = 'E' ");
	sql.append(" \t  AND a.lce_datahoracancelamento IS NULL ");
	sql.append(" \t  AND a.mat_codigo = ").append(codigoMaterial);
	sql.append(" \t  AND a.lce_codigo = ").append(codigoLancamento);
	sql.append("    AND a.lce_tipo = 'E' ");
	sql.append("    AND a.lce_datahoracancelamento is null ");
	sql.append(" \t  AND (a.lce_quantidade > ");
	sql.append(" \t      (SELECT sum(mll_quantidade) ");
	sql.append(" \t      FROM materiallotelanctoestoque ");
	sql.append(" \t      WHERE lce_codigo = a.lce_codigo ");
	sql.append(" \t        AND fil_codigo = a.fil_codigo) ");
	sql.append(" \t       \t\tOR a.lce_codigo NOT IN ");
	sql.append(" \t      (SELECT lce_codigo ");
	sql.append(" \t       \t FROM materiallotelanctoestoque ");
	sql.append(" \t        WHERE fil_codigo = a.fil_codigo ");
	sql.append(" \t          AND lce_codigo = a.lce_codigo) ) and mll.mll_removido = false  ");
	sql.append(" \tGROUP BY a.lce_codigo,restante ");
	
	ResultSet result = Conexao.executeQuery(Conexao.getStatement(), sql.toString());
	
	if (result.next()) {
	    return result.getDouble("restante");
	}
	
	return 0d;
    }

    /**
     * The inner joins require at least one link row for the launch. True therefore means the
     * database links part, but not all, of the launch quantity; e.g. 10 against links of 7 gives
     * 3, which is above 0.
     */
    private boolean getAssociacaoParcial(String codigoMaterial, String codigoLancamento) throws SQLException {
	String codigoLancamentos = "";
	
	StringBuilder sql = new StringBuilder();
	sql.append("SELECT a.lce_codigo, ");
	sql.append(" a.lce_quantidade  - (SELECT sum(mll_quantidade)  ");
	sql.append("   FROM materiallotelanctoestoque  ");
	sql.append("  WHERE lce_codigo = a.lce_codigo  ");
	sql.append("   AND fil_codigo = a.fil_codigo) as restante ");
	sql.append(" \t FROM lanctoestoque a  ");
	sql.append(" \t INNER JOIN materiallote mll ON mll.fil_codigo = a.fil_codigo  ");
	sql.append(" \t  AND mll.mat_codigo = a.mat_codigo  ");
	sql.append(" \t INNER JOIN materiallotelanctoestoque mle ON mle.fil_codigo = mll.fil_codigo ");
	sql.append(" \t  AND mle.lce_codigo = a.lce_codigo  ");
	sql.append(" \t  AND mle.mll_codigo = mll.mll_codigo  ");
	sql.append(" \tWHERE a.fil_codigo = ").append(Variaveis.filialPadrao);
	sql.append(" \t  AND a.lce_tipo = 'E' ");
	sql.append(" \t  AND a.lce_datahoracancelamento IS NULL ");
	sql.append(" \t  AND a.mat_codigo = ").append(codigoMaterial);
	sql.append(" \t  AND a.lce_codigo = ").append(codigoLancamento);
	sql.append("    AND a.lce_tipo = 'E' ");
	sql.append("    AND a.lce_datahoracancelamento is null ");
	sql.append(" \t  AND (a.lce_quantidade > ");
	sql.append(" \t      (SELECT sum(mll_quantidade) ");
	sql.append(" \t      FROM materiallotelanctoestoque ");
	sql.append(" \t      WHERE lce_codigo = a.lce_codigo ");
	sql.append(" \t        AND fil_codigo = a.fil_codigo) ");
	sql.append(" \t       \t\tOR a.lce_codigo NOT IN ");
	sql.append(" \t      (SELECT lce_codigo ");
	sql.append(" \t       \t FROM materiallotelanctoestoque ");
	sql.append(" \t        WHERE fil_codigo = a.fil_codigo ");
	sql.append(" \t          AND lce_codigo = a.lce_codigo) ) and mll.mll_removido = false  ");
	sql.append(" \tGROUP BY a.lce_codigo,restante ");
	
	ResultSet result = Conexao.executeQuery(Conexao.getStatement(), sql.toString());
	
	if (result.next()) {
	    return (result.getDouble("restante") > 0);
	}
	
	return false;
    }
    
    /**
     * Busca lançamentos no banco.
     *
     * @param params
     */
    private void buscarLancamento(Map<Object, Object> params) {
	try {

	    // The code list is queried here and again inside the load filter. With no codes, nothing
	    // is loaded and the launch table is left as it was.
	    String lotes = getCodigoLoteDivergencia(((MaterialBean) params.get("material")).getCodigo().toString());
	    
	    if (!Funcoes.textoVazio(lotes)) {
	        // The Conexao session flag is switched on only around the load. The finally block
	        // switches it off on every exit, including when no code was found or an error
	        // occurred.
	        Conexao.setSessaoConexao(true);
	    	Set lancamentos = lancamentoEstoqueService.load(" where lce_codigo in ( "
	    		+ getCodigoLoteDivergencia(((MaterialBean) params.get("material")).getCodigo().toString()) + ") "
	    		+ " and lce_tipo = '" + "E" + "' order by lce_codigo desc ");
	    	
	            if (lancamentos != null && !lancamentos.isEmpty()) {
	            	for (Object object : lancamentos) {
	            	    LancamentoEstoqueBean lanctoEstBean = (LancamentoEstoqueBean) object;
	            	    
	            	    // A positive remaining amount replaces the bean quantity, so the table
	            	    // shows only the uncovered part. A result of 0 (fully linked, no link, or
	            	    // no row) keeps the full launch quantity. Example: launch 10 with links of
	            	    // 7 becomes 3.
	            	    Double restante = getRestanteLancamento(((MaterialBean) params.get("material")).getCodigo().toString(), lanctoEstBean.getCodigo().toString());
	            	    
	            	    if (restante != null && restante > 0d) {
	            		lanctoEstBean.setQuantidade(restante);
	            	    }
	            	    
	            	    // Column 5 stores the database-associated quantity for the launch.
	            	    if (modeloLcto.localizar(4, lanctoEstBean.getCodigo().toString()) == -1) {
	        		    modeloLcto.addLine(new Object[] { 
	        			    			    getDescricaoLancamento(lanctoEstBean, lanctoEstBean.getQuantidade()), 
	        						    Funcoes.formataData(lanctoEstBean.getDataHora()), 
	        						    Funcoes.formataDecimal(lanctoEstBean.getQuantidade().doubleValue()), 
	        						    lanctoEstBean, 
	        						    lanctoEstBean.getCodigo(), 
	        						    getQuantidadeAssociada(((MaterialBean) params.get("material")).getCodigo().toString(), lanctoEstBean.getCodigo().toString())
	        						   });
	                }
	            }
	    	}
	    
	    }
	    
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar lançamentos.", e.getStackTrace());
	} finally {
	    Conexao.setSessaoConexao(false);
	}
    }
    
    /**
     * Builds the HTML card for launch column 0. The "Qtde." value is fetched again through
     * lancamentoEstoqueService.get, so it shows the stored launch quantity even when the row bean
     * holds only the uncovered part. Status is "Não associado" when the database has no partial
     * link and getTotalLoteAtingiuLimiteQtdeLancto, which looks at the selected launch, is 0.
     * Otherwise it is "Parcial. associado" for a positive quantidadeRestante and "Associado" when
     * not.
     */
    private String getDescricaoLancamento(LancamentoEstoqueBean lanctoEstBean, Double quantidadeRestante) throws Exception {
	StringBuilder descricao = new StringBuilder();

	descricao.append("<html>");
	descricao.append("\t<body>");
	descricao.append("\t\t<table style='font-size:8px'>");
	descricao.append("\t\t\t<tr>");
	descricao.append("\t\t\t\t<td height=10 style='width:80px'>");
	descricao.append("\t\t\t\t\t<b>").append("Código: ").append("</b>").append(lanctoEstBean.getCodigo());
	descricao.append("\t\t\t\t</td>");
	descricao.append("\t\t\t\t<td height=10  style='width:160px'>");
	descricao.append("\t\t\t\t\t<b>").append("Data: ");
	descricao.append("   \t\t\t  </b>").append(Funcoes.formataData("dd/MM/yyyy hh:mm", lanctoEstBean.getDataHora()));
	descricao.append("\t\t\t\t</td>");
	descricao.append("\t\t\t</tr>");
	descricao.append("\t\t\t<tr>");
	descricao.append("\t\t\t\t<td height=10>");
	descricao.append("\t \t  \t\t<b>").append("Tipo: ").append("</b>").append(getTipoLancamento(lanctoEstBean));
	descricao.append("\t  \t\t</td>");
	descricao.append("\t \t\t\t<td height=10>");
	descricao.append("\t  \t\t\t<b>").append("Usuário: ").append("</b>");
	descricao.append(lanctoEstBean.getUsuario().getCodigo());
	descricao.append("\t\t  \t</td>");
	descricao.append("\t\t\t</tr>");
	descricao.append("\t\t\t<tr>");
	descricao.append("    \t\t<td height=10>");
	descricao.append("\t  \t\t\t<b>").append("Qtde.: ").append("</b>").append(
						Funcoes.formataDecimal(lancamentoEstoqueService.get(
											lanctoEstBean.getFilial().getCodigo().toString(), 
											lanctoEstBean.getCodigo().toString()).getQuantidade().doubleValue()));
	descricao.append("    \t\t</td>");
	descricao.append("    \t\t<td height='10' colspan='2'>");
	descricao.append("\t  \t\t\t<span><b>").append("Status: </b><span>");
	
	try {
	    if (!getAssociacaoParcial(getCodigoMaterial(), lanctoEstBean.getCodigo().toString()) && getTotalLoteAtingiuLimiteQtdeLancto() == 0d) {
		descricao.append("<span style='color:red'><b>").append("Não associado").append("</b></span>");
	    } else {
		if (quantidadeRestante > 0) {
		    descricao.append("<span style='color:red'><b>").append("Parcial. associado").append("</b></span>");
		} else {
		    descricao.append("<span style='color:black'><b>").append("Associado").append("</b></span>");
		}
	    }
	} catch (Exception e) {
	    // A failure while deciding the status is reported with an empty message and leaves the
	    // status cell blank; the rest of the card is still returned.
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "", e.getStackTrace());
	}

	descricao.append("    \t\t</td>");
	descricao.append("    \t</tr>");
	
	descricao.append("    \t<tr>");
	descricao.append("    \t\t<td colspan='2' height=10 >");
	descricao.append("<div style='overflow:none; width:200px; height:12px; font-size:8px'>");
	descricao.append("\t    \t\t<b>").append("Célula: ").append("</b>").append(getDescricaoCelulaEstoque(lanctoEstBean));
	descricao.append("</div>");
	descricao.append("\t\t\t\t</td>");
	descricao.append("\t\t\t</tr>");
	descricao.append("\t\t</table>");
	descricao.append("  </body>");
	descricao.append("</html>");
	
	return descricao.toString().trim();
    }
    
    /**
     * Builds the same card, but the status test groups as (no partial link and a zero net total)
     * or no lot row for the selected launch; either case gives "Não associado".
     */
    private String getDescricaoLancamentoExcluir(LancamentoEstoqueBean lanctoEstBean, Double quantidadeRestante) throws Exception {
	StringBuilder descricao = new StringBuilder();

	descricao.append("<html>");
	descricao.append("\t<body>");
	descricao.append("\t\t<table style='font-size:8px'>");
	descricao.append("\t\t\t<tr>");
	descricao.append("\t\t\t\t<td height=10 style='width:80px'>");
	descricao.append("\t\t\t\t\t<b>").append("Código: ").append("</b>").append(lanctoEstBean.getCodigo());
	descricao.append("\t\t\t\t</td>");
	descricao.append("\t\t\t\t<td height=10  style='width:160px'>");
	descricao.append("\t\t\t\t\t<b>").append("Data: ");
	descricao.append("   \t\t\t  </b>").append(Funcoes.formataData("dd/MM/yyyy hh:mm", lanctoEstBean.getDataHora()));
	descricao.append("\t\t\t\t</td>");
	descricao.append("\t\t\t</tr>");
	descricao.append("\t\t\t<tr>");
	descricao.append("\t\t\t\t<td height=10>");
	descricao.append("\t \t  \t\t<b>").append("Tipo: ").append("</b>").append(getTipoLancamento(lanctoEstBean));
	descricao.append("\t  \t\t</td>");
	descricao.append("\t \t\t\t<td height=10>");
	descricao.append("\t  \t\t\t<b>").append("Usuário: ").append("</b>");
	descricao.append(lanctoEstBean.getUsuario().getCodigo());
	descricao.append("\t\t  \t</td>");
	descricao.append("\t\t\t</tr>");
	descricao.append("\t\t\t<tr>");
	descricao.append("    \t\t<td height=10>");
	descricao.append("\t  \t\t\t<b>").append("Qtde.: ").append("</b>").append(
						Funcoes.formataDecimal(lancamentoEstoqueService.get(
											lanctoEstBean.getFilial().getCodigo().toString(), 
											lanctoEstBean.getCodigo().toString()).getQuantidade().doubleValue()));
	descricao.append("    \t\t</td>");
	descricao.append("    \t\t<td height='10' colspan='2'>");
	descricao.append("\t  \t\t\t<span><b>").append("Status: </b><span>");
	
	try {
	    if (!getAssociacaoParcial(getCodigoMaterial(), lanctoEstBean.getCodigo().toString()) && getTotalLoteAtingiuLimiteQtdeLancto() == 0d || !getLanctoPossuiLoteAssociado()) {
		descricao.append("<span style='color:red'><b>").append("Não associado").append("</b></span>");
	    } else {
		if (quantidadeRestante > 0) {
		    descricao.append("<span style='color:red'><b>").append("Parcial. associado").append("</b></span>");
		} else {
		    descricao.append("<span style='color:black'><b>").append("Associado").append("</b></span>");
		}
	    }
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "", e.getStackTrace());
	}

	descricao.append("    \t\t</td>");
	descricao.append("    \t</tr>");
	
	descricao.append("    \t<tr>");
	descricao.append("    \t\t<td colspan='2' height=10 >");
	descricao.append("<div style='overflow:none; width:200px; height:12px; font-size:8px'>");
	descricao.append("\t    \t\t<b>").append("Célula: ").append("</b>").append(getDescricaoCelulaEstoque(lanctoEstBean));
	descricao.append("</div>");
	descricao.append("\t\t\t\t</td>");
	descricao.append("\t\t\t</tr>");
	descricao.append("\t\t</table>");
	descricao.append("  </body>");
	descricao.append("</html>");
	
	return descricao.toString().trim();
    }

    /**
     * Descriptions longer than 35 characters are cut to 35, lowercased and followed by "...", so a
     * 40-character text becomes 38. Shorter ones keep their case.
     */
    private String getDescricaoCelulaEstoque(LancamentoEstoqueBean lanctoEstBean) {
	
	if (lanctoEstBean.getCelulaEstoque().getDescricao().length() > 35) {
	    return lanctoEstBean.getCelulaEstoque().getDescricao().substring(0, 35).toLowerCase() + "...";
	} else {
	    return lanctoEstBean.getCelulaEstoque().getDescricao();
	}
	
    }

    /**
     * "E" in any letter case reads "Entrada"; every other type reads "Saída".
     */
    private String getTipoLancamento(LancamentoEstoqueBean lanctoEstBean) {
	if (lanctoEstBean.getTipo().equalsIgnoreCase("E")) {
	    return "Entrada";
	} else {
	    return "Saída";
	}
    }

    /**
     * Atualiza a descrição com as quantidades a associar, a consumir e consumida.
     */
    private void atualizarQtdeLanctoAssociar() {
	
	// Example: 10 to associate, 3 to consume and 2 consumed shows the 2 in red, because it differs
	// from 3.
	Double associar = getQuantidadeAssociar();
	Double consumir = getQuantidadeAssociarOriginal();
	Double consumida = getQuantidadeConsumida();
		
	boolean isConsumidoDiferente = (consumir.doubleValue() != consumida.doubleValue());
	
	labelDescricaoLancto.setText("<html>Qtde. a associar: " + 
							Funcoes.formataDecimal(associar) + 
							" (" + ((MaterialBean) params.get("material")).getUnidadeMedida().getCodigo() + ")" +
							" | Qtde. a consumir: " + 
							Funcoes.formataDecimal(consumir) + 
							" | Qtde. consumida: " + (isConsumidoDiferente ? "<font color = 'red'>" : "") + Funcoes.formataDecimal(consumida) + "</font></html>");
    }

    /**
     * Sum of the consumed quantity held in every lot row's bean.
     */
    private Double getQuantidadeConsumida() {
	Double qtde = 0d;

	for (int i = 0; i < modeloLote.getRowCount(); i++) {
	    MaterialLoteLancamentoInserir materialLoteLancamentoInserir = (MaterialLoteLancamentoInserir) modeloLote.getValueAt(i, OBJETO_LOTE);

	    qtde = qtde + materialLoteLancamentoInserir.getMaterialLoteBean().getQuantidadeConsumida();
	}

	return qtde;
    }


    /**
     * Launch quantities in the table minus getTotalLotes. Example: launches 10 and 5, lots 9 and
     * associated 4 give 15 - 5 = 10.
     */
    private Double getQuantidadeAssociar() {
	Double qtde = 0d;

	for (int i = 0; i < modeloLcto.getRowCount(); i++) {
	    LancamentoEstoqueBean lanctoEstBean = (LancamentoEstoqueBean) modeloLcto.getValueAt(i, 3);
	    qtde = qtde + lanctoEstBean.getQuantidade();
	}

	return qtde - getTotalLotes();
    }

    /**
     * Sum of the launch bean quantities as held in the table, which buscarLancamento may have
     * reduced to the uncovered part.
     */
    private Double getQuantidadeLancanmeto() {
	Double qtde = 0d;

	for (int i = 0; i < modeloLcto.getRowCount(); i++) {
	    LancamentoEstoqueBean lanctoEstBean = (LancamentoEstoqueBean) modeloLcto.getValueAt(i, 3);
	    qtde = qtde + lanctoEstBean.getQuantidade();
	}

	return qtde;
    }

    /**
     * Stored launch quantities, fetched per row from the service, minus saldoAtual; e.g. 15 - 12 =
     * 3. A failure is reported and gives 0.
     */
    private Double getQuantidadeAssociarOriginal() {
	try {
	    Double qtde = 0d;

	    for (int i = 0; i < modeloLcto.getRowCount(); i++) {
		LancamentoEstoqueBean lanctoEstBean = (LancamentoEstoqueBean) modeloLcto.getValueAt(i, 3);
		qtde = qtde + lancamentoEstoqueService.get(lanctoEstBean.getFilial().getCodigo().toString(), lanctoEstBean.getCodigo().toString()).getQuantidade();
	    }

	    // saldoAtual is parsed from its text, so any value whose toString is numeric works here.
	    return qtde - Double.parseDouble(params.get("saldoAtual").toString());
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
	}
	
	return 0d;
    }
}
