/*
 * Shows the lots of one material in a Swing dialog: a table, the current stock and remaining
 * totals, and a colour legend. The constructors store their inputs and call montaTela, which
 * builds the grid and calls carregaDadosLotes. carregaDadosLotes loads lots through MaterialDao
 * into two cached lists, fills the table and refreshes the totals. The checkbox switches which
 * cached list is shown. When the "Associar lotes" button is visible and pressed, the dialog opens
 * AssociarLote and keeps its chosen insert/remove pairs, which callers read back through the
 * public getters. The "Mov." column and its button editor exist only for users with the
 * ACESSO_VISUALIZAR_LANCAMENTOS_LOTE permission.
 */
package evtevex.laboratorio.estoque;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.estoque.util.ButtonRenderer;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.dao.estoque.MaterialDao;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dialogo com as informacoes dos lotes de um material
 */
public class VisualizarLoteMaterial extends AbstractDialogoOKCancelar{
	/**
	 * The permission code is parsed from text, and the static flag below is evaluated once when
	 * the class is initialized. Later permission changes in the same run do not change the column
	 * layout.
	 */
	private static final long ACESSO_VISUALIZAR_LANCAMENTOS_LOTE = Long.parseLong("0101300304");
	private static boolean acessoVisualizarLancamentosLote = Acesso.getAcesso(ACESSO_VISUALIZAR_LANCAMENTOS_LOTE);

	/**
	 * COLUNA_OBJETO is the index where each row array stores its MaterialLoteBean, past the named
	 * columns: 8 when the "Mov." column exists and 7 when it does not. COLUNA_LANCAMENTOS is only
	 * read in the permission branch, so its clash with 7 in the other layout has no effect.
	 */
	private static final int COLUNA_LOTE = 0, COLUNA_DATA = 1, COLUNA_VALIDADE = 2, COLUNA_CELULA = 3, COLUNA_QUANTIDADE = 4, COLUNA_RESTANTE = 5, COLUNA_OBSERVACAO = 6, COLUNA_LANCAMENTOS = 7, COLUNA_OBJETO = (acessoVisualizarLancamentosLote?8:7);

	private static final String PARAMETROS_VISUALIZAR_LOTE = "VisualizarLoteMaterial.ultimoFiltro";
	private static final String PARAMETRO_MOSTRAR_LOTES_CONSUMIDOS = "mostrarconsumidos";

	private JLabel labelVlrQtdeTotal = new JLabel("0,00"), labelVlrQtdeRestanteTotal = new JLabel("0,00");
	private JPanel panelLotes = new JPanel(new BorderLayout()), panelTotal = new JPanel(new GridBagLayout()), panelLegenda = new JPanel(new GridBagLayout());
	private JCheckBox checkMostrarLotesConsumidos = new JCheckBox("Mostrar lotes consumidos");
	private ModeloGridTable modeloLotes = null;
	private JTable tableLotes = null;
	private JScrollPane scrollLotes = null;
	/**
	 * lotes always points at whichever cached list is on screen. lotesAbertos and lotesConsumidos
	 * are each loaded from MaterialDao at most once per dialog, then reused on every reload.
	 */
	private ArrayList<MaterialLoteBean> lotes = null, lotesConsumidos = null, lotesAbertos = null;
	private String codigoUnidade = "";
	private Double saldoAtual = null;
	private Double saldoRestanteLote = null;
	private String descricaoMaterial = null;
	private boolean isMostrarLoteConsumido = false;
	private boolean isMostrarBotaoAssociarLotes = false;
	private MaterialBean materialBean = new MaterialBean();
	protected JButton buttonAssociarLote = ComponenteFactory.novoJButton("Associar lotes", 'L', this);
	/**
	 * Pairs of a lot and one of its stock movements. AssociarLote fills the insert list, and
	 * carregaDadosLotesAssociar rebuilds it when associating starts.
	 */
	private List<MaterialLoteLancamentoInserir> loteLanctoInserir = new ArrayList<MaterialLoteLancamentoInserir>();
	private List<MaterialLoteLancamentoInserir> loteLanctoRemover = new ArrayList<MaterialLoteLancamentoInserir>();
	/**
	 * The same pairs as two-element lists [MaterialLoteBean, MaterialLoteLanctoEstoqueBean], which
	 * is the form AssociarLote receives. The caller's lists are used as given until a confirmed
	 * association replaces them with fresh lists.
	 */
	private List<List<Object>> listsLotesTemp = new ArrayList<List<Object>>();
	private List<List<Object>> listsLotesTempRemover = new ArrayList<List<Object>>();
	private String codigoMaterial;
	
	/**
	 * The lotes argument is overwritten by the first carregaDadosLotes call inside montaTela, so
	 * the table shows the lots MaterialDao loads for beanMat. descricaoUnidade ends up in
	 * codigoUnidade and is shown in parentheses beside both totals.
	 */
	public VisualizarLoteMaterial(Dialog pai, String descricaoMaterial, String descricaoUnidade, ArrayList<MaterialLoteBean> lotes, Double saldoAtual, MaterialBean beanMat, List<List<Object>> loteLanctoInserir, List<List<Object>> loteLanctoRemover, boolean isMostrarBotaoAssociarLotes, String codigoMaterial) {
		super(pai, "Lotes do material"+(Funcoes.textoVazio(descricaoMaterial)?"":" - "+descricaoMaterial));
		this.lotes = lotes;
		this.codigoUnidade = descricaoUnidade;
		this.saldoAtual = saldoAtual;
		this.descricaoMaterial = descricaoMaterial;
		this.materialBean = beanMat;
		this.listsLotesTemp = loteLanctoInserir;
		this.listsLotesTempRemover = loteLanctoRemover;
		this.isMostrarBotaoAssociarLotes = isMostrarBotaoAssociarLotes;
		this.codigoMaterial = codigoMaterial;
		montaTela();
	}

	/**
	 * Same as the Dialog-owned constructor, but owned by a Frame.
	 */
	public VisualizarLoteMaterial(Frame pai, String descricaoMaterial, String descricaoUnidade, ArrayList<MaterialLoteBean> lotes, Double saldoAtual, MaterialBean beanMat, List<List<Object>> loteLanctoInserir, List<List<Object>> loteLanctoRemover, boolean isMostrarBotaoAssociarLotes, String codigoMaterial) {
		super(pai, "Lotes do material"+(Funcoes.textoVazio(descricaoMaterial)?"":" - "+descricaoMaterial));
		this.lotes = lotes;
		this.codigoUnidade = descricaoUnidade;
		this.saldoAtual = saldoAtual;
		this.descricaoMaterial = descricaoMaterial;
		this.materialBean = beanMat;
		this.listsLotesTemp = loteLanctoInserir;
		this.listsLotesTempRemover = loteLanctoRemover;
		this.isMostrarBotaoAssociarLotes = isMostrarBotaoAssociarLotes;
		this.codigoMaterial = codigoMaterial;
		montaTela();
	}
	
	private void montaTela() {
		// With the permission, an eighth "Mov." column reports Set.class and is the only editable
		// column. That lets the Set renderer and editor registered below draw and handle it as a
		// button, while every other column is a read-only String.
		if (acessoVisualizarLancamentosLote){
			modeloLotes = new ModeloGridTable(new String[]{"Lote", "Data", "Validade", "Célula", "Qtde.", "Restante", "Observação", "Mov."});
			tableLotes = new JTable(modeloLotes) {
				public Class getColumnClass(int column) {
					if (column==COLUNA_LANCAMENTOS) {
						return Set.class;
					} else return String.class;
				}
				public boolean isCellEditable(int row, int column) {
					if (column==COLUNA_LANCAMENTOS) {
						return true;
					} else {
						return false;
					}
				}
			};
			tableLotes.setRowHeight(20);
			modeloLotes.setColumnSize(new int[]{100, 80, 80, 0, 60, 70, 0, 30}, tableLotes);
		} else {
			modeloLotes = new ModeloGridTable(new String[]{"Lote", "Data", "Validade", "Célula", "Qtde.", "Restante", "Observação"});
			tableLotes = new JTable(modeloLotes);
			modeloLotes.setColumnSize(new int[]{100, 80, 80, 0, 60, 70, 0}, tableLotes);
		}
		
		JPanel panelCentral = getPanelCentral();
		
		panelCentral.setLayout(new GridBagLayout());

		RendererLotes loteRenderer = new RendererLotes();
		loteRenderer.setDataAtual(Funcoes.getDataServidor());
		ButtonRenderer buttonRenderer = new ButtonRenderer();
		ButtonEditor buttonEditor = new ButtonEditor();
		tableLotes.getTableHeader().addMouseListener(modeloLotes);
		scrollLotes = new JScrollPane(tableLotes);
		
		// String columns fall back to this Object renderer through JTable's superclass lookup, so
		// one renderer colours every text cell.
		tableLotes.setDefaultRenderer(Object.class, loteRenderer);
		if (acessoVisualizarLancamentosLote){
			tableLotes.setDefaultRenderer(Set.class, buttonRenderer);
			tableLotes.setDefaultEditor(Set.class, buttonEditor);
		}

		setResizable(false);
		setSize(750, 450);
		
		// //// **** LOTES
		panelLotes.add(scrollLotes, BorderLayout.CENTER);
		panelLotes.add(checkMostrarLotesConsumidos, BorderLayout.SOUTH);

		// //// **** PAINEL PRINCIPAL
		Insets insetPadrao = new Insets(1, 0, 0, 1);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, insetPadrao.bottom, insetPadrao.right);
		// coluna 0

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor=GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 1;

		panelLotes.setBorder(new TitledBorder("Lotes"));
		panelCentral.add(panelLotes, c);
		
		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelCentral.add(panelTotal, c);

		c.gridy++;
		panelCentral.add(panelLegenda, c);
		
		montaPanelTotal();
		montaPanelLegenda();

		Funcoes.montaEnter(panelCentral);
		Funcoes.defineUpperCase(panelCentral, ParametrosGerais.getUpperCase());
		
		ScreenUtil.centralizar(this);

		// The window's close control does nothing on its own here; actionPerformed hides the
		// dialog when Fechar is pressed.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		carregaParametrosUsuario();

		// The data is loaded before sorting so the validity sort applies to real rows. The result
		// is ascending by expiry date, soonest first.
		carregaDadosLotes(false);
		
		modeloLotes.setSentidoOrdenacao(ModeloGridTable.SENTIDO_ASC);
		modeloLotes.ordenarColunaSemTrocarSentido(VisualizarLoteMaterial.COLUNA_VALIDADE);

		// The listener is attached after the first load, so building the screen does not trigger a
		// second load. Each toggle flips the flag and redraws from the cached lists, hitting
		// MaterialDao only the first time a list is needed.
		checkMostrarLotesConsumidos.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				isMostrarLoteConsumido = e.getStateChange()==ItemEvent.SELECTED;
				carregaDadosLotes(false);
			}
		});
		
		// The button is visible only when the user has the AssociarLote permission and the caller
		// asked for it.
		buttonAssociarLote.setVisible(Acesso.getAcesso(AssociarLote.getAcessoAssociarLote()) && isMostrarBotaoAssociarLotes);
		getPanelBotoesEsquerda().add(buttonAssociarLote);
		
		// OK is relabelled "Fechar" and Cancel is hidden, so the dialog offers a single way out.
		buttonOK.setText("Fechar");
		buttonOK.setMnemonic('e');
		buttonCancelar.setVisible(false);
	}
	
	private void carregaParametrosUsuario() {
	}

	private void salvaParametrosUsuario() {
	}

	/**
	 * Sums every lot in lotes whose removido flag is false, including lots that carregaDadosLotes
	 * left out of the table for lacking a cell. Example: lots of 10 (4 consumed) and 5 (0
	 * consumed) give 15 total and 11 remaining. saldoRestanteLote keeps the remaining sum for
	 * AssociarLote.
	 */
	private void atualizarTotais() {
		Double qtde = 0.0;
		Double qtdeRestante = 0.0;
		for (MaterialLoteBean aux : lotes) {
			if(aux.getRemovido()) continue;
			qtde += aux.getQuantidade();
			qtdeRestante += (aux.getQuantidade() - aux.getQuantidadeConsumida());
		}
		labelVlrQtdeTotal.setText(Funcoes.formataDecimal(qtde!=null?qtde:0));
		saldoRestanteLote = qtdeRestante;
		labelVlrQtdeRestanteTotal.setText(Funcoes.formataDecimal(qtdeRestante!=null?qtdeRestante:0));
	}

	/**
	 * The left side shows saldoAtual, fixed at construction. The right side shows
	 * labelVlrQtdeRestanteTotal, which atualizarTotais rewrites on each reload. Both halves get
	 * weightx 1 and split the extra width.
	 */
	private void montaPanelTotal() {
		JPanel panelEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelEsquerda.add(new JLabel("Estoque atual:"));
		panelEsquerda.add(new JLabel(Funcoes.formataDecimal(saldoAtual)));
		panelEsquerda.add(new JLabel("("+codigoUnidade+")"));
		
		JPanel panelDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelDireita.add(new JLabel("Restante:"));
		panelDireita.add(labelVlrQtdeRestanteTotal);
		panelDireita.add(new JLabel("("+codigoUnidade+")"));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		
		c.weightx = 1;
		panelTotal.add(panelEsquerda, c);

		c.gridx++;
		panelTotal.add(panelDireita, c);

	}
	
	/**
	 * Builds three swatch-and-label pairs in a row, using the same SolicitarLoteMaterial colours
	 * that RendererLotes applies. Expired lots get a cell background colour, while consumed and
	 * in-consumption lots get a text colour.
	 */
	private void montaPanelLegenda() {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;
		JPanel pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10,10));
		pnlCorLegenda.setBackground(SolicitarLoteMaterial.COR_LOTE_CONSUMIDO);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		panelLegenda.add(pnlCorLegenda,c);
		
		JLabel lblLegenda = new JLabel("Lote consumido");
		Font font = new Font(lblLegenda.getFont().getName(),Font.PLAIN,10);
		lblLegenda.setFont(font);
		
		c.gridx++;
		panelLegenda.add(lblLegenda, c);
		c.gridx++;
		panelLegenda.add(new JLabel("  "), c);
		
		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10,10));
		pnlCorLegenda.setBackground(SolicitarLoteMaterial.COR_LOTE_EM_CONSUMO);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		c.gridx++;
		panelLegenda.add(pnlCorLegenda, c);
		
		lblLegenda = new JLabel("Lote em consumo");
		font = new Font(lblLegenda.getFont().getName(),Font.PLAIN,10);
		lblLegenda.setFont(font);

		c.gridx++;
		panelLegenda.add(lblLegenda, c);
		c.gridx++;
		panelLegenda.add(new JLabel("  "), c);
		
		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10,10));
		pnlCorLegenda.setBackground(SolicitarLoteMaterial.COR_LOTE_VENCIDO);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		c.gridx++;
		panelLegenda.add(pnlCorLegenda, c);
		
		lblLegenda = new JLabel("Lote vencido");
		font = new Font(lblLegenda.getFont().getName(),Font.PLAIN,10);
		lblLegenda.setFont(font);
		
		c.gridx++;
		panelLegenda.add(lblLegenda, c);
		
		// para posicionar as legendas ao lado esquerdo
		c.gridx++;
		c.weightx=1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelLegenda.add(new JLabel(""), c);
	}

	/**
	 * isAssociandoLotes forces the list loaded with the DAO's last argument true and clears
	 * loteLanctoInserir so it can be rebuilt. Otherwise the checkbox picks between that list and
	 * the one loaded with false. Each DAO call fills materialBean, and its lots are captured right
	 * away, before the next call replaces them. A failure is only printed. The affected cache
	 * stays null, so lotes can be null, which leaves the table empty and the totals unchanged.
	 */
	private void carregaDadosLotes(boolean isAssociandoLotes) {
		modeloLotes.clear();
		if(isAssociandoLotes) loteLanctoInserir.clear();
		try {
			//carrega lotes consumidos
			if(lotesConsumidos == null && (isMostrarLoteConsumido || isAssociandoLotes)){
				new MaterialDao().carregarDadosLotes(materialBean, null, null, true);
				lotesConsumidos = materialBean.getLotes();
			}
			//carrega lotes abertos
			if(lotesAbertos == null && !isMostrarLoteConsumido){
				new MaterialDao().carregarDadosLotes(materialBean, null, null, false);
				lotesAbertos = materialBean.getLotes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The consumed list serves both the checkbox view and associating; the open list is used
		// only when neither applies.
		lotes = !isMostrarLoteConsumido && !isAssociandoLotes?lotesAbertos:lotesConsumidos;
		
		if (lotes!=null) {
			for (MaterialLoteBean aux : lotes) {
				String observacao = aux.getObservacao();
				// Line breaks are turned into spaces so a multi-line observation fits on one table
				// row.
				if (!Funcoes.textoVazio(observacao)) {
					observacao=observacao.replace("\n", " ");
				}
				
				LancamentoEstoqueVO lanctoEntrada = aux.getLancamentoEstoqueEntrada();
				
				CelulaEstoqueVO celula = null;
				if (lanctoEntrada!=null) {
					celula = lanctoEntrada.getCelula();
				}
				
				// A missing quantity or consumed amount counts as zero. Example: quantity 10 with
				// 3.5 consumed shows 6,5 as restante.
				Double restante = (aux.getQuantidade()==null?0:aux.getQuantidade())-(aux.getQuantidadeConsumida()==null?0:aux.getQuantidadeConsumida());
				
				// Only lots whose entry movement has a storage cell get a row.
				if (celula!=null) {
					if (acessoVisualizarLancamentosLote){
						// The movement set sits under "Mov." for the button editor, and the bean
						// goes last at COLUNA_OBJETO for the renderer and editor to read.
						modeloLotes.addLine(new Object[] {aux.getLote(), Funcoes.formataData(aux.getDataLote()), Funcoes.formataData(aux.getValidadeLote()), celula, Funcoes.formataDecimal(aux.getQuantidade()), Funcoes.formataDecimal(restante), observacao, aux.getLancamentosEstoque(), aux});
					} else {
						modeloLotes.addLine(new Object[] {aux.getLote(), Funcoes.formataData(aux.getDataLote()), Funcoes.formataData(aux.getValidadeLote()), celula, Funcoes.formataDecimal(aux.getQuantidade()), Funcoes.formataDecimal(restante), observacao, aux});
					}
				}
			}
			// Clearing and refilling the model drops the order, so the current sort column is
			// reapplied.
			modeloLotes.ordenarColunaSemTrocarSentido(modeloLotes.getColunaOrdenacao());
			atualizarTotais();
			// Runs after the totals, so saldoRestanteLote is up to date before actionPerformed
			// passes it to AssociarLote.
			if(isAssociandoLotes) carregaDadosLotesAssociar();
		}
	}
	
	/**
	 * Marks each lot for alteration and each of its movements as editable, and records one insert
	 * pair per movement. listsLotesTemp is seeded only while it is empty, so selections from an
	 * earlier confirmed association are kept for the next opening.
	 */
	private void carregaDadosLotesAssociar() {
		if (lotes!=null) {
			for (MaterialLoteBean aux : lotes) {
				for(MaterialLoteLanctoEstoqueBean bean:aux.getLancamentosEstoque()){
					aux.setAlterar(true);
					bean.setEditar(true);
					loteLanctoInserir.add(new MaterialLoteLancamentoInserir(aux, bean));
				}
			}
			if(listsLotesTemp.isEmpty()) listsLotesTemp.addAll(getLoteLanctoInserir());
		}
	}
	
	/**
	 * Fechar just hides the dialog. "Associar lotes" reloads in associating mode, passes the lots,
	 * the material and both balances under fixed map keys, and reads AssociarLote's result right
	 * after constructing it. Only a confirmed result replaces the insert/remove pairs and the
	 * lists handed to the next opening. The normal view is then redrawn from the cached lists
	 * either way.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==buttonOK) {
			
			salvaParametrosUsuario();
			
			setVisible(false);
		}else if(e.getSource().equals(buttonAssociarLote)){
			carregaDadosLotes(true);
			Map<Object, Object> params = new HashMap<Object, Object>();
			params.put("lotes",lotes);
			params.put("material", materialBean);
			params.put("saldoAtual", saldoAtual);
			params.put("saldoRestanteLote", saldoRestanteLote);
			
			AssociarLote associarLote = new AssociarLote(Laboratorio.getInstancia(), "Associar lotes", params, listsLotesTemp, listsLotesTempRemover);
			if(associarLote.getOK()) {
				setLoteAssociar(associarLote.getLotesInserir());
				setLoteLanctoRemover(associarLote.getListRemover());
				listsLotesTemp = getLoteLanctoInserir();
				listsLotesTempRemover = getLoteLanctoTempRemover();
			}

			carregaDadosLotes(false);
		}
	}
	
	/**
	 * Returns the removal pairs taken from the last confirmed AssociarLote, or the initial empty
	 * list.
	 */
	public List<MaterialLoteLancamentoInserir> getLoteLanctoRemover() {
		return loteLanctoRemover;
	}

	public void setLoteLanctoRemover(
			List<MaterialLoteLancamentoInserir> loteLanctoRemover) {
		this.loteLanctoRemover = loteLanctoRemover;
	}

	/**
	 * Replaces the list rather than copying it, so later changes through the returned list are
	 * seen here.
	 */
	private void setLoteAssociar(List<MaterialLoteLancamentoInserir> lotesInserir) {
		loteLanctoInserir = lotesInserir;
	}
	
	/**
	 * Builds a new list on each call, with each entry holding the lot first and the movement
	 * second. A movement whose tipo is anything other than "S" passes through.
	 */
	public List<List<Object>> getLoteLanctoInserir(){
		List<List<Object>> list = new ArrayList<List<Object>>();
		for(MaterialLoteLancamentoInserir obj : loteLanctoInserir){
			//ignora lancamentos do tipo "S"
			if(!obj.getMaterialLoteLanctoEstoqueBean().getLancamento().getTipo().equals("S")){
				List<Object> obList = new ArrayList<Object>();
				obList.add(obj.getMaterialLoteBean());
				obList.add(obj.getMaterialLoteLanctoEstoqueBean());
				list.add(obList);
			}
		}
		return list;
	}
	
	/**
	 * Same conversion as getLoteLanctoInserir, but every removal pair is kept.
	 */
	public List<List<Object>> getLoteLanctoTempRemover(){
		List<List<Object>> list = new ArrayList<List<Object>>();
		for(MaterialLoteLancamentoInserir obj : loteLanctoRemover){
			List<Object> obList = new ArrayList<Object>();
			obList.add(obj.getMaterialLoteBean());
			obList.add(obj.getMaterialLoteLanctoEstoqueBean());  
			list.add(obList);
		}
		
		return list;
	}

	/**
	 * Colours every text cell from the row's MaterialLoteBean. The background shows expiry against
	 * the date set once in montaTela, and the text colour shows consumption.
	 */
	class RendererLotes extends DefaultTableCellRenderer{
		
		private Date dataAtual;
		
		public void setDataAtual(Date dataAtual) {
			this.dataAtual = dataAtual;
		}
		
		public Component getTableCellRendererComponent(JTable table,	
				Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			MaterialLoteBean obj = (MaterialLoteBean) modeloLotes.getValueAt(row, COLUNA_OBJETO);
			if(obj!=null){
				// A validade strictly before dataAtual counts as expired. Selected expired rows
				// use a darker shade from ScreenUtil.escurecerCor so the selection stays visible.
				if(obj.getValidadeLote().compareTo(dataAtual)<0){ //lote vencido
					if(!isSelected){
						comp.setBackground(SolicitarLoteMaterial.COR_LOTE_VENCIDO);
					}else{
						comp.setBackground(ScreenUtil.escurecerCor(SolicitarLoteMaterial.COR_LOTE_VENCIDO, 30));
					}
				}else{
					if(!isSelected){
						comp.setBackground(UIManager.getColor("TableHeader.cellBackground"));
					}else{
						comp.setBackground(UIManager.getColor("TableHeader.focusCellBackground"));
					}
				}
				
				// cor da fonte conforme o consumo do lote
				if(obj.getQuantidade().doubleValue() == obj.getQuantidadeConsumida().doubleValue()){ //lote consumido
					comp.setForeground(SolicitarLoteMaterial.COR_LOTE_CONSUMIDO);
				}else if(obj.getQuantidadeConsumida()> 0 ){ //lote em consumo
					comp.setForeground(SolicitarLoteMaterial.COR_LOTE_EM_CONSUMO);
				}else{
					comp.setForeground(table.getForeground());
				}
			}
			
			// JTable prepares this renderer for the hovered cell before asking for a tooltip, and
			// this renderer sets none of its own. Setting the table's tooltip here therefore makes
			// it show that cell's full text.
			Object valor = table.getValueAt(row, column);
			if(valor!=null && !Funcoes.textoVazio(valor.toString())){
				table.setToolTipText(valor.toString());
			}else{
				table.setToolTipText(null);
			}
			
			return comp;
		}
	}
	
	/**
	 * Editor for the "Mov." column: it starts editing with a button, and the button's click ends
	 * editing. The value JTable then reads is what opens the movement details window.
	 */
	class ButtonEditor extends DefaultCellEditor {
		  private JButton button;
		  int linha = -1;
	  
	  public ButtonEditor() {
	    // DefaultCellEditor needs a component to construct; the checkbox only satisfies that, and
	    // the button is what the table shows.
	    super(new JCheckBox());
	    button = new JButton();
	    button.setOpaque(true);
	    Funcoes.imagemPesquisa(button);
	    button.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	        fireEditingStopped();
	      }
	    });
	  }

	  public Component getTableCellEditorComponent(JTable table, Object value,
	                   boolean isSelected, int row, int column) {
	    if (isSelected) {
	      button.setForeground(table.getSelectionForeground());
	      button.setBackground(table.getSelectionBackground());
	    } else {
	      button.setForeground(table.getForeground());
	      button.setBackground(table.getBackground());
	    }
	    // Remembers the edited row for getCellEditorValue, which runs when the button stops
	    // editing.
	    linha = row;
	    return button;
	  }

	  public Object getCellEditorValue() {
	    // Reads column 0 for the lot code, COLUNA_CELULA for the cell and COLUNA_OBJETO for the
	    // bean, then opens JanelaDetalhamentoLancamentos with the lot's integer code. Returning
	    // the same set writes the cell back unchanged.
	    if (linha>-1) {
	    	
	    	String lote = (String)modeloLotes.getValueAt(linha, 0);
	    	Set<MaterialLoteLanctoEstoqueBean> loteLancamentos = (Set<MaterialLoteLanctoEstoqueBean>)modeloLotes.getValueAt(linha, COLUNA_LANCAMENTOS);
	    	CelulaEstoqueVO celula = (CelulaEstoqueVO)modeloLotes.getValueAt(linha, 3);
	    	MaterialLoteBean obj = (MaterialLoteBean)modeloLotes.getValueAt(linha, COLUNA_OBJETO);
	    	JanelaDetalhamentoLancamentos janela = new JanelaDetalhamentoLancamentos(VisualizarLoteMaterial.this, descricaoMaterial, lote, loteLancamentos, celula, obj.getCodigo().intValue());
	    	janela.setVisible(true);
	    	return loteLancamentos;
	    } else {
	    	return null;
	    }
	  }

	  /**
	   * Resetting linha first means a stop that goes through this method reads null and opens no
	   * details window.
	   */
	  public boolean stopCellEditing() {
	    linha =-1;
	    return super.stopCellEditing();
	  }

	  protected void fireEditingStopped() {
	    super.fireEditingStopped();
	  }
	}

	/**
	 * Exposes the permission code so other screens can check or grant this access.
	 */
	public static long getModuloVisualizarLancamentosLote() {
		return ACESSO_VISUALIZAR_LANCAMENTOS_LOTE;
	}
	

}
