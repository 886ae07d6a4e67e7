/*
 * Lists, per representative, the commission owed on a branch's invoices, fiscal notes and settled
 * receivables, and turns the rows the user ticks into payable titles. Filtrar runs
 * pesquisaComissoes, which reads the branch's convenio-entity links, splits them by parcel type
 * and builds one SQL UNION with a branch per non-empty group, filling listaFaturas and the
 * representative combo. atualizarFaturas then copies listaFaturas into the table model, optionally
 * keeping one representative, and calculaTotalComissoes sums the rows shown. Each row's
 * DadosFaturaComissao sits in a hidden Objeto column, and its selecionado flag is kept in step
 * with the Sel cell. Gerar Títulos calls gerarTitulos, which writes one payable per ticked entry,
 * links it to the source receivable or invoices and closes the work per entry, then re-runs the
 * search; controlaCampos enables the fields only while the inherited status is 2 or 3.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.detalhes.Detalhes;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.FaturaReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarRPBean;
import evtevex.model.dao.cadastro.auxiliares.FilialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.financeiro.FaturaNotaFiscalService;
import evtevex.service.financeiro.FaturaReceberPagarService;
import evtevex.service.financeiro.FaturaService;
import evtevex.service.financeiro.ReceberPagarRPService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Component;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Screen built on FrmCadPadrao whose inherited edit, delete and save actions are hidden or empty;
 * only novo, cancelar and fechar change the inherited status that controlaCampos reads.
 */
public class Comissao extends FrmCadPadrao {

	private JPanel panelFiltros = new JPanel(new GridBagLayout());
	private JPanel panelFaturas = new JPanel(new GridBagLayout());
	private JPanel panelDetalhes = new JPanel(new GridBagLayout());
	private JPanel panelBotoes = new JPanel(new GridBagLayout());
	private JPanel panelLegendas = new JPanel(new GridBagLayout());

	private CheckItemFiltro itemFilial = null;
	private CheckItemFiltro itemConvenio = null;
	private JLabel labelCampoData = new JLabel();
	private JLabel labelDataInicial = new JLabel();
	private JLabel labelDataFinal = new JLabel();
	private JLabel labelRefinarDados = new JLabel();
	private JLabel labelAux2 = new JLabel();

	private JLabel labelTotalComissao = new JLabel();

	/**
	 * Model column indices, in the same order as the header names given to modeloFaturas in the
	 * constructor. The Objeto column is removed from the JTable's view but stays in the model, so
	 * these indices are always used against the model, never the view.
	 */
	private int POSICAO_COLUNA_NF = 0;
	private int POSICAO_COLUNA_CODIGO_CONVENIO = 1;
	private int POSICAO_COLUNA_FANTASIA_CONVENIO = 2;
	private int POSICAO_COLUNA_REPRESENTANTE = 3;
	private int POSICAO_COLUNA_PARCELA = 4;
	private int POSICAO_COLUNA_RECEBIDO = 5;
	private int POSICAO_COLUNA_COMISSAO = 6;
	private int POSICAO_COLUNA_SEL = 7;
	private int POSICAO_COLUNA_OBJETO = 8;

	/**
	 * The selected text is compared literally in pesquisaComissoes to pick the date column of the
	 * filter, and in gerarTitulos to decide whether the "Recebimento" due-date option is offered.
	 */
	private JComboBox comboCampoData = new JComboBox<String>(new String[] { "Emissão", "Vencimento", "Baixa" });
	private JComboBox comboRefinarDados = new JComboBox(new String[] {}) {
		@SuppressWarnings("unchecked")
		@Override
		public void addItem(Object anObject) {
			// Linear scan so that a name already present is not added again; pesquisaComissoes
			// calls addItem once per result row, and the same representative usually appears on
			// many rows.
			for (int i = 0; i < getItemCount(); i++) {
				if (getItemAt(i).equals(anObject)) {
					return;
				}
			}

			super.addItem(anObject);
		}
	};
	private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
	private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
	private JButton buttonDataInicial = new JButton();
	private JButton buttonDataFinal = new JButton();
	private JButton buttonFiltrar = new JButton();
	private JButton buttonGerarTitulos = new JButton();

	private JButton buttonSelecionarTudo = new JButton();
	private JButton buttonLimparSelecao = new JButton();
	private JButton buttonInverterSelecao = new JButton();

	/**
	 * When unchecked, pesquisaComissoes drops rows whose commission was already generated, so only
	 * pending rows are listed.
	 */
	private JCheckBox checkGerados = new JCheckBox("Mostrar gerados", false);

	/**
	 * Panel under the table that shows the figures of the selected row; the table's selection
	 * listener feeds it.
	 */
	private DetalhesFatura detalhesFatura = new DetalhesFatura();

	private JTable tableFaturas = null;
	private ModeloGridTable modeloFaturas = null;
	private JScrollPane scrollFaturas;

	/**
	 * Full result of the last search. The table holds a possibly filtered copy of it, while
	 * gerarTitulos walks this list and reads each entry's selecionado flag, so hidden rows that
	 * stay ticked are also processed.
	 */
	ArrayList<DadosFaturaComissao> listaFaturas = new ArrayList<DadosFaturaComissao>();

	/**
	 * Row background colours shared by FaturaRenderer and the legend panel: lightened green for
	 * generated commissions, lightened red for pending ones.
	 */
	private static final Color COR_JA_PAGO = ScreenUtil.clarearCor(Color.GREEN, 125);
	private static final Color COR_A_PAGAR = ScreenUtil.clarearCor(Color.RED, 125);

	/**
	 * Access code checked in controlaCampos before enabling Gerar Títulos.
	 */
	private static final Long ACESSO_GERAR_TITULOS = Long.parseLong("0600200901");

	/**
	 * Set while the model listener writes Sel values itself, so the nested tableChanged events it
	 * causes return at once instead of propagating again.
	 */
	private boolean flagAlteracao = false;
	
	public Comissao() {
		Funcoes.criaBarraDescricao(this, "Comissão", "Controle de comissões de representantes", "financeiro/comissao.jpg");

		// The screen never edits, deletes or saves a record of its own, so these inherited buttons
		// are hidden.
		botaoEditar.setVisible(false);
		botaoExcluir.setVisible(false);
		botaoSalvar.setVisible(false);

		painelCentral.setLayout(new GridBagLayout());

		// Model with nine columns; the last one, Objeto, carries the DadosFaturaComissao of the
		// row and is hidden from view.
		modeloFaturas = new ModeloGridTable(new String[] { "NF.", "Conv.", "Fantasia Convênio", "Representante", "Título", "Recebido", "Comissão", "Sel", "Objeto" }) {

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// Only the Sel cell can be edited, and only while the row's commission has not
				// been generated, so generated rows cannot be ticked from the table.
				if (modeloFaturas.getColumnNameSemCaracterEspecial(columnIndex).equalsIgnoreCase("Sel")) {
					DadosFaturaComissao fat = (DadosFaturaComissao) modeloFaturas.getValueAt(rowIndex, modeloFaturas.findColumn("Objeto"));
					if (fat.isComissaoGerada) {
						return false;
					} else {
						return true;
					}
				}

				return false;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// Reporting Boolean for Sel makes JTable use a checkbox editor for that column.
				if (modeloFaturas.getColumnNameSemCaracterEspecial(columnIndex).equalsIgnoreCase("Sel")) {
					return Boolean.class;
				} else {
					return super.getColumnClass(columnIndex);
				}
			}

			@Override
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();

				try {
					if (tableFaturas != null) {
						tableFaturas.removeColumn(tableFaturas.getColumn("Objeto"));
					}
				} catch (IllegalArgumentException e) {
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);

				try {
					tableFaturas.removeColumn(tableFaturas.getColumn("Objeto"));
				} catch (IllegalArgumentException e1) {
				}
			}
		};

		// Propagates a Sel change to every not-yet-generated row whose codigosFaturas string
		// matches, case-insensitively, that of the edited row. For example, if invoices "12, 15"
		// appear once for each of two representatives, ticking one of the rows ticks the other as
		// well.
		modeloFaturas.addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
				// Re-entry guard: the setValueAt calls below fire this listener again.
				if (flagAlteracao) {
					return;
				}
				
				// The row is taken from the table's current selection, not from the event, and the
				// new value is read back from the model.
				if (e.getColumn() == POSICAO_COLUNA_SEL) {
					int row = tableFaturas.getSelectedRow();
					
					if (row >= 0) {
						DadosFaturaComissao dadosFatura = ((DadosFaturaComissao) modeloFaturas.getValueAt(row, POSICAO_COLUNA_OBJETO));
						Boolean valor = (Boolean) modeloFaturas.getValueAt(row, POSICAO_COLUNA_SEL);
	
						for (int i = 0; i < modeloFaturas.getRowCount(); i++) {
							if (!((DadosFaturaComissao) modeloFaturas.getValueAt(i, POSICAO_COLUNA_OBJETO)).isComissaoGerada) {
								DadosFaturaComissao faturaAux = ((DadosFaturaComissao) modeloFaturas.getValueAt(i, POSICAO_COLUNA_OBJETO));
	
								if (faturaAux.codigosFaturas.equalsIgnoreCase(dadosFatura.codigosFaturas)) {
									// The object flag and the cell are written together so that
									// gerarTitulos, which reads the flag, and the checkbox agree.
									faturaAux.selecionado = valor;
									flagAlteracao = true;
									modeloFaturas.setValueAt(valor, i, POSICAO_COLUNA_SEL);
									flagAlteracao = false;
								}
							}
						}
					}
				}
			}
		});
		
		// The JTable is created only after the model, so the model overrides above check for a
		// null tableFaturas.
		tableFaturas = new JTable(modeloFaturas);
		// Hides the object column from the user; model reads still use POSICAO_COLUNA_OBJETO.
		tableFaturas.removeColumn(tableFaturas.getColumn("Objeto"));

		// Shows the figures of the selected row in detalhesFatura, or clears the panel when
		// nothing is selected.
		tableFaturas.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events fired while a selection is still being dragged.
				if (e.getValueIsAdjusting()) {
					return;
				}

				if (tableFaturas.getSelectedRow() >= 0) {
					DadosFaturaComissao fatura = ((DadosFaturaComissao) modeloFaturas.getValueAt(tableFaturas.getSelectedRow(), POSICAO_COLUNA_OBJETO));

					detalhesFatura.setValores(fatura.quantidadeRequisicoes, fatura.quantidadeExames, fatura.totalExamesFaturaRequisicao, fatura.totalMateriaisFaturaRequisicao, fatura.dataEmissaoFatura, fatura.dataVencimentoFatura, fatura.percentualComissao, fatura.dataBaixa, fatura.codigosFaturas, fatura.valorIss, fatura.valorCsll,
							fatura.valorIrrf, fatura.valorIssRetido, fatura.valorCofins, fatura.valorInss, fatura.valorPis);
				} else {
					detalhesFatura.limparDetalhes();
				}
			}
		});
		
		// Space toggles the Sel value of the selected row and of every other pending row with the
		// same invoice list, but only when the Sel column is not among the selected columns; in
		// that column the checkbox editor handles the key and the model listener propagates the
		// change.
		tableFaturas.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				int[] colunas = ((JTable) e.getSource()).getSelectedColumns();
				boolean colunaSelecionada = false;
				
				for (int i = 0; i < colunas.length; i++) {
					// Compares view column indices with the model index; they match because the
					// hidden Objeto column is the last one.
					if (colunas[i] == POSICAO_COLUNA_SEL) {
						colunaSelecionada = true;
						break;
					}
				}
				
				if (e.getKeyCode() == KeyEvent.VK_SPACE && !colunaSelecionada) {
					int row = ((JTable) e.getSource()).getSelectedRow();

					if (row >= 0) {
						DadosFaturaComissao dadosFatura = ((DadosFaturaComissao) modeloFaturas.getValueAt(row, POSICAO_COLUNA_OBJETO));
						// The new value is the inverse of the selected row's current Sel value,
						// and it is applied to the whole group.
						Boolean valor = !(Boolean) modeloFaturas.getValueAt(row, POSICAO_COLUNA_SEL);

						// Generated rows cannot be toggled, and neither can the rows grouped with
						// them through this key.
						if (dadosFatura.isComissaoGerada) {
							return;
						}
						
						for (int i = 0; i < modeloFaturas.getRowCount(); i++) {
							DadosFaturaComissao faturaAux = ((DadosFaturaComissao) modeloFaturas.getValueAt(i, POSICAO_COLUNA_OBJETO));

							if (faturaAux.isComissaoGerada) {
								continue;
							}

							if (faturaAux.codigosFaturas.equalsIgnoreCase(dadosFatura.codigosFaturas)) {
								modeloFaturas.setValueAt(valor, i, POSICAO_COLUNA_SEL);
								faturaAux.selecionado = valor;
							}
						}
					}
				}
			}
		});

		// One renderer serves both ordinary and Boolean cells so that every cell of a row gets the
		// same status colour.
		FaturaRenderer rendererFatura = new FaturaRenderer();
		tableFaturas.setDefaultRenderer(Object.class, rendererFatura);
		tableFaturas.setDefaultRenderer(Boolean.class, rendererFatura);
		modeloFaturas.setColumnSize(new int[] { 60, 60, 0, 0, 60, 85, 85, 25, 0 }, tableFaturas);
		// Registering the model on the header lets it react to header clicks for sorting.
		tableFaturas.getTableHeader().addMouseListener(modeloFaturas);

		scrollFaturas = new JScrollPane(tableFaturas);

		buttonFiltrar.setMnemonic('i');
		// Runs the search while a wait splash is shown, then recomputes the total and the enabled
		// state of the fields.
		buttonFiltrar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Desabilita o botão durante a pesquisa.
				buttonGerarTitulos.setEnabled(false);
				
				// Gerar Títulos is disabled just before this block; controlaCampos turns it back
				// on according to status and access once the search is done.
				try {
					SplashMensagem janelaEspera = SplashMensagem.getInstancia(Comissao.this);
					janelaEspera.mostrar("Buscando comissões. Aguarde.");
					// Order matters: the total and the enabled state both read the table that
					// pesquisaComissoes has just rebuilt.
					pesquisaComissoes();
					calculaTotalComissoes();
					controlaCampos();
					janelaEspera.apagar();
				} catch (Exception e1) {
					ErrorLogger.mostraMensagem(Comissao.this, e1.getMessage(), e1.getStackTrace(), "Comissao (353)");
				}
				
				// Habilita o botão novamente.
				SwingUtilities.invokeLater(new Runnable() {
					
					// Runs controlaCampos again after the events queued during the search have
					// been handled.
					@Override
					public void run() {
						controlaCampos();
					}
				});
			}
		});

		comboRefinarDados.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (comboRefinarDados.getSelectedIndex() == 0) {
					atualizarFaturas(null);
				} else {
					atualizarFaturas((String) comboRefinarDados.getSelectedItem());
				}

				calculaTotalComissoes();
			}
		});

		buttonSelecionarTudo.setText("Selecionar Todos");
		buttonSelecionarTudo.setMnemonic('S');
		// Ticks every pending row shown in the table, setting both the cell and the object flag;
		// generated rows are left as they are.
		buttonSelecionarTudo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (listaFaturas != null) {
					for (int i = 0; i < modeloFaturas.getRowCount(); i++) {
						DadosFaturaComissao fat = (DadosFaturaComissao) modeloFaturas.getValueAt(i, modeloFaturas.findColumn("Objeto"));

						if (fat.isComissaoGerada) {
							continue;
						}

						modeloFaturas.setValueAt(true, i, POSICAO_COLUNA_SEL);
						DadosFaturaComissao fatura = (DadosFaturaComissao) modeloFaturas.getValueAt(i, POSICAO_COLUNA_OBJETO);
						fatura.selecionado = true;
					}
				}
			}
		});

		buttonInverterSelecao.setText("Inverter Seleção");
		buttonInverterSelecao.setMnemonic('v');
		// Flips the Sel value of each pending row shown, writing the same inverted value to the
		// object flag.
		buttonInverterSelecao.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (listaFaturas != null) {
					for (int i = 0; i < modeloFaturas.getRowCount(); i++) {
						DadosFaturaComissao fat = (DadosFaturaComissao) modeloFaturas.getValueAt(i, modeloFaturas.findColumn("Objeto"));

						if (fat.isComissaoGerada) {
							continue;
						}

						// The cell's Boolean is read before writing, so each row is flipped from
						// its own state, not from the first row's.
						Boolean valor = (Boolean) modeloFaturas.getValueAt(i, POSICAO_COLUNA_SEL);
						
						modeloFaturas.setValueAt(!valor, i, POSICAO_COLUNA_SEL);
						DadosFaturaComissao fatura = (DadosFaturaComissao) modeloFaturas.getValueAt(i, POSICAO_COLUNA_OBJETO);
						fatura.selecionado = !valor;
					}
				}
			}
		});

		buttonLimparSelecao.setText("Limpar Seleção");
		buttonLimparSelecao.setMnemonic('L');
		// Unticks every row shown, generated or not, in both the cell and the object flag.
		buttonLimparSelecao.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (listaFaturas != null) {
					for (int i = 0; i < modeloFaturas.getRowCount(); i++) {
						modeloFaturas.setValueAt(false, i, POSICAO_COLUNA_SEL);
						DadosFaturaComissao fatura = (DadosFaturaComissao) modeloFaturas.getValueAt(i, POSICAO_COLUNA_OBJETO);
						fatura.selecionado = false;
					}
				}
			}
		});

		buttonGerarTitulos.setText("Gerar Títulos");
		buttonGerarTitulos.setMnemonic('G');
		// Generates titles for the ticked entries and then re-runs the search, keeping the
		// representative filter that was active.
		buttonGerarTitulos.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Returns without action when the button is disabled, which controlaCampos decides
				// from status and access.
				if (!buttonGerarTitulos.isEnabled()) {
					return;
				}
				
				boolean haSelecionados = false;

				// Only the rows shown in the table are checked for a tick before the method goes
				// on.
				for (int i = 0; i < modeloFaturas.getRowCount(); i++) {
					if (((Boolean) modeloFaturas.getValueAt(i, POSICAO_COLUNA_SEL)).booleanValue()) {
						haSelecionados = true;
						break;
					}
				}

				if (!haSelecionados) {
					Funcoes.mensagem(Comissao.this, "Nenhuma fatura foi selecionada.\nSelecione as faturas cujas comissões serão geradas.", Funcoes.MENSAGEM_AVISO);
					return;
				}
				
				// The filter value is read before doClick because the new search clears and
				// refills the combo; the previous representative is then reapplied to the table
				// and re-selected in the combo.
				gerarTitulos();
				String cadastro = (String) comboRefinarDados.getSelectedItem();
				buttonFiltrar.doClick();
				if (cadastro != null && !cadastro.equalsIgnoreCase("Todos")) {
					atualizarFaturas(cadastro);
				} else {
					atualizarFaturas(null);
				}
				comboRefinarDados.setSelectedItem(cadastro);
				calculaTotalComissoes();
			}
		});

		buttonDataInicial.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens the date picker that writes into the start-date field.
				Funcoes.mostraData(textDataInicial, buttonDataInicial, panelFiltros, true);
			}
		});

		buttonDataFinal.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(textDataFinal, buttonDataFinal, panelFiltros, true);
			}
		});

		// The same constraints object is reused for the whole filter panel, so each field changed
		// below carries over to the next add until it is reset.
		GridBagConstraints c = new GridBagConstraints();

		Insets inOriginal = c.insets;
		// Same insets as the default but with a 30-pixel left gap, used to space groups of fields
		// apart.
		Insets inEspaco = new Insets(inOriginal.top, 30, inOriginal.bottom, inOriginal.right);

		panelFiltros.setBorder(BorderFactory.createTitledBorder("Filtros"));
		panelFiltros.setLayout(new GridBagLayout());
		// Branch filter over the branch table; its selected values are branch codes that
		// pesquisaComissoes places directly in SQL.
		itemFilial = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", "");
		itemFilial.setDados("filiais_postocoleta", new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição Filial" }, new int[] { 70, 0 });
		itemFilial.setColunaHint(1);
		itemFilial.setTamanhoMinimoCheck(new Dimension(130, 20));
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		panelFiltros.add(itemFilial, c);

		c.gridx = 2;
		c.gridwidth = 3;
		c.insets = inEspaco;
		// The convenio list is restricted to the default branch from Variaveis, whatever branch is
		// chosen in the branch filter.
		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia Convênio" }, new int[] { 70, 0 });
		itemConvenio.setColunaHint(1);
		itemConvenio.setTamanhoMinimoCheck(new Dimension(130, 20));
		panelFiltros.add(itemConvenio, c);

		c.gridx = 5;
		panelFiltros.add(checkGerados, c);

		c.gridx = 8;
		c.gridwidth = 1;
		c.weightx = 1d;
		c.insets = inOriginal;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Empty label with weightx 1 that takes the spare width of the first row, keeping the
		// filters left-aligned.
		panelFiltros.add(new JLabel(), c);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		labelCampoData.setText("Campo Data:");
		labelCampoData.setMinimumSize(new Dimension(80, 20));
		labelCampoData.setPreferredSize(new Dimension(80, 20));
		panelFiltros.add(labelCampoData, c);

		c.gridx++;
		comboCampoData.setMinimumSize(new Dimension(100, 20));
		comboCampoData.setPreferredSize(new Dimension(100, 20));
		panelFiltros.add(comboCampoData, c);

		c.gridx++;
		c.insets = inEspaco;
		labelDataInicial.setText("Data Inicial:");
		panelFiltros.add(labelDataInicial, c);

		c.gridx++;
		c.insets = inOriginal;
		textDataInicial.setMinimumSize(new Dimension(85, 20));
		textDataInicial.setPreferredSize(new Dimension(85, 20));
		panelFiltros.add(textDataInicial, c);

		c.gridx++;
		buttonDataInicial.setFocusable(false);
		Funcoes.imagemPesquisa(buttonDataInicial);
		buttonDataInicial.setMinimumSize(new Dimension(20, 20));
		buttonDataInicial.setPreferredSize(new Dimension(20, 20));
		panelFiltros.add(buttonDataInicial, c);

		c.gridx++;
		c.insets = inEspaco;
		labelDataFinal.setText("Data Final:");
		panelFiltros.add(labelDataFinal, c);

		c.gridx++;
		c.insets = inOriginal;
		textDataFinal.setMinimumSize(new Dimension(85, 20));
		textDataFinal.setPreferredSize(new Dimension(85, 20));
		panelFiltros.add(textDataFinal, c);

		c.gridx++;
		buttonDataFinal.setFocusable(false);
		Funcoes.imagemPesquisa(buttonDataFinal);
		buttonDataFinal.setMinimumSize(new Dimension(20, 20));
		buttonDataFinal.setPreferredSize(new Dimension(20, 20));
		panelFiltros.add(buttonDataFinal, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1d;
		c.insets = inOriginal;
		buttonFiltrar.setText("Filtrar");
		// The filter button is placed in a right-aligned flow panel in the last cell, which has
		// weightx 1, so it sits at the right edge of the row.
		panelFiltros.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[] { buttonFiltrar }), c);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		// Filter panel at the top of painelCentral; the panels below are placed at grid rows 1 to
		// 4.
		painelCentral.add(panelFiltros, gridBagConstraints);

		panelFaturas.setBorder(BorderFactory.createTitledBorder("Comissões"));
		panelFaturas.setLayout(new GridBagLayout());

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		// The scroll pane spans the five columns of the row below it: label, combo, filler, "Valor
		// Total:" caption and total.
		panelFaturas.add(scrollFaturas, gridBagConstraints);

		// LABEL E COMBO PARA REFINAR DADOS:
		labelRefinarDados.setDisplayedMnemonic('R');
		labelRefinarDados.setLabelFor(comboRefinarDados);
		labelRefinarDados.setText("Representante:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelFaturas.add(labelRefinarDados, gridBagConstraints);

		comboRefinarDados.setMinimumSize(new java.awt.Dimension(180, 20));
		comboRefinarDados.setPreferredSize(new java.awt.Dimension(180, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelFaturas.add(comboRefinarDados, gridBagConstraints);

		// The constraints used for the combo are reused with gridx advanced, so the filler gets
		// column 2 and stretches to push the total to the right.
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx++;
		panelFaturas.add(new JLabel(), gridBagConstraints);

		gridBagConstraints.weightx = 0d;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.gridx++;
		panelFaturas.add(new JLabel("Valor Total: "), gridBagConstraints);

		gridBagConstraints.gridx++;
		labelTotalComissao.setText(Funcoes.formataDecimal(0d));
		labelTotalComissao.setHorizontalAlignment(JLabel.RIGHT);
		panelFaturas.add(labelTotalComissao, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;

		// weighty 1 gives the commission panel all the spare vertical space of the screen.
		painelCentral.add(panelFaturas, gridBagConstraints);

		panelDetalhes.setLayout(new GridBagLayout());

		// Fixed 60-pixel height, the same as DetalhesFatura sets for its expanded mode.
		detalhesFatura.setMinimumSize(new Dimension(10, 60));
		detalhesFatura.setPreferredSize(new Dimension(10, 60));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		panelDetalhes.add(detalhesFatura, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		painelCentral.add(panelDetalhes, gridBagConstraints);

		panelBotoes.setLayout(new GridBagLayout());
		// An empty titled border draws only the frame around the buttons.
		panelBotoes.setBorder(BorderFactory.createTitledBorder(""));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		panelBotoes.add(buttonSelecionarTudo, gridBagConstraints);

		gridBagConstraints.gridx++;
		panelBotoes.add(buttonLimparSelecao, gridBagConstraints);

		gridBagConstraints.gridx++;
		panelBotoes.add(buttonInverterSelecao, gridBagConstraints);

		gridBagConstraints.gridx++;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		// Stretching filler that pushes Gerar Títulos to the right end of the button row.
		panelBotoes.add(labelAux2, gridBagConstraints);

		gridBagConstraints.gridx++;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;
		panelBotoes.add(buttonGerarTitulos, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		painelCentral.add(panelBotoes, gridBagConstraints);

		panelLegendas.setLayout(new GridBagLayout());

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		painelCentral.add(panelLegendas, gridBagConstraints);

		// Final setup: draw the legend, set the enabled state for the current status, and make the
		// NF column the initial sort.
		montaPanelLegendas();
		controlaCampos();
		modeloFaturas.ordenarColuna(POSICAO_COLUNA_NF);
	}

	/**
	 * Sums valorComissao over every row currently in the model, ticked or not, so the total
	 * follows the representative filter. The sum is rounded once with HALF_UP to two places, while
	 * each row's cell is rounded on its own; two rows of 0.005 show 0.01 each, but the total of
	 * 0.010 shows 0.01.
	 */
	private void calculaTotalComissoes() {
		if (modeloFaturas != null) {
			BigDecimal total = BigDecimal.ZERO;

			for (int i = 0; i < modeloFaturas.getRowCount(); i++) {
				DadosFaturaComissao aux = (DadosFaturaComissao) modeloFaturas.getValueAt(i, POSICAO_COLUNA_OBJETO);
				total = total.add(aux.valorComissao);
			}

			total = total.setScale(2, RoundingMode.HALF_UP);
			labelTotalComissao.setText(Funcoes.formataDecimal(total.doubleValue()));
		}
	}

	/**
	 * Asks which date to use, then for each ticked entry of listaFaturas builds a payable of type
	 * P and origin C for the row's representative and links it to its source. An entry with a
	 * receivable is linked through ReceberPagarRP and the receivable is stamped with the
	 * commission user. Any other entry has its invoices stamped and linked through
	 * FaturaReceberPagar. Each entry's work is closed with Conexao.arquivaSQL before the next one.
	 */
	private void gerarTitulos() {
		ReceberPagarService service = new ReceberPagarService();
		FaturaService serviceFatura = new FaturaService();
		SeriesService serviceSerie = new SeriesService();
		FaturaReceberPagarService serviceFaturaRecPag = new FaturaReceberPagarService();
		ReceberPagarRPService serviceReceberPagarRP = new ReceberPagarRPService();

		// Only when the search used the settlement date is the settlement ("Recebimento") offered
		// as the title's due date.
		boolean dataBaixa = comboCampoData.getSelectedItem().equals("Baixa");

		Date dataSelecionada = null;
		String opcao = null;

		if (dataBaixa) {
			opcao = (String) JOptionPane.showInputDialog(this, "Qual das datas da fatura deve ser usada\ncomo vencimento do título?", "Escolha a data", JOptionPane.QUESTION_MESSAGE, null, new String[] { "Emissão Fatura", "Vencimento Fatura", "Recebimento", "Data fixa..." }, "Emissão Fatura");
		} else {
			opcao = (String) JOptionPane.showInputDialog(this, "Qual das datas da fatura deve ser usada\ncomo vencimento do título?", "Escolha a data", JOptionPane.QUESTION_MESSAGE, null, new String[] { "Emissão Fatura", "Vencimento Fatura", "Data fixa..." }, "Emissão Fatura");
		}

		// A closed or cancelled dialog returns null and nothing is generated.
		if (opcao == null) {
			return;
		}

		// A fixed date comes from the modal DateDialog; its return is null on cancel and otherwise
		// a text already validated as a date, parsed here with the dd/MM/yyyy pattern.
		if (opcao.equalsIgnoreCase("Data fixa...")) {
			DateDialog dialogData = new DateDialog(Laboratorio.getInstancia(), "Insira a data", "Data das comissões:");
			dialogData.setVisible(true);

			String data = dialogData.getRetorno();

			if (data == null) {
				return;
			}

			dataSelecionada = Funcoes.getData("dd/MM/yyyy", data);
		}

		SplashMensagem janelaEspera = SplashMensagem.getInstancia(this);
		janelaEspera.mostrar("Gerando comissões. Aguarde.");

		// PREENCHE A FILIAL:
		FilialVO filial = new FilialVO();

		// The default branch is loaded once and used for every title; if loading fails a warning
		// is shown and the loop goes on with this empty FilialVO.
		try {
			filial = (FilialVO) new FilialDao().getVO(Variaveis.filialPadrao);
		} catch (ThreadDaoException e1) {
			Funcoes.mensagem(this, "Filial não identificada.", Funcoes.MENSAGEM_AVISO);

		}

		// Iterates the full search result, including rows hidden by the representative filter, and
		// acts only on entries whose selecionado flag is true.
		for (int i = 0; i < listaFaturas.size(); i++) {
			DadosFaturaComissao fatura = listaFaturas.get(i);
			
			if (!fatura.selecionado) {
				continue;
			}

			// Situation A, type P and origin C are the values the search's comissaoGerada checks
			// look for, so these titles mark their rows as generated on the next search.
			ReceberPagarBean recpag = new ReceberPagarBean();
			recpag.setFilial(filial);
			recpag.setSituacao("A");
			recpag.setDataHora(new Date());

			// PREENCHE O USUARIO:
			UsuarioVO usuario = new UsuarioVO();
			// The user stored on the title is built from the login code only; the same object is
			// later written to the receivable or invoice as the commission user.
			usuario.setCodigo(Variaveis.login);
			recpag.setUsuario(usuario);

			recpag.setTipo("P");
			recpag.setTipoDocumento("D");

			// DATAS
			if (opcao.equalsIgnoreCase("Emissão Fatura")) {
				// The chosen date is used for due, competence and document dates alike; with
				// "Recebimento" it is the row's last settlement date from the search.
				recpag.setDataVencimento(fatura.dataEmissaoFatura);
				recpag.setDataCompetencia(fatura.dataEmissaoFatura);
				recpag.setDataDocumento(fatura.dataEmissaoFatura);
			} else if (opcao.equalsIgnoreCase("Vencimento Fatura")) {
				recpag.setDataVencimento(fatura.dataVencimentoFatura);
				recpag.setDataCompetencia(fatura.dataVencimentoFatura);
				recpag.setDataDocumento(fatura.dataVencimentoFatura);
			} else if (opcao.equalsIgnoreCase("Recebimento")) {
				recpag.setDataVencimento(fatura.dataBaixa);
				recpag.setDataCompetencia(fatura.dataBaixa);
				recpag.setDataDocumento(fatura.dataBaixa);
			} else if (opcao.equalsIgnoreCase("Data fixa...")) {
				recpag.setDataVencimento(dataSelecionada);
				recpag.setDataCompetencia(dataSelecionada);
				recpag.setDataDocumento(dataSelecionada);
			}

			// PREENCHENDO VALORES
			recpag.setTipoJuro("V");
			// The title's value is the unrounded commission; every rate and tax is zero, and the
			// bean returned by FinanceiroUtil.atualizaTotalSemRecalculo replaces recpag.
			recpag.setValor(fatura.valorComissao.doubleValue());
			recpag.setPercentualMulta(0d);
			recpag.setPercentualDesconto(0d);
			recpag.setPercentualAcrescimo(0d);
			recpag.setIrrfPercentual(0d);
			recpag.setIssPercentual(0d);
			recpag.setPisPercentual(0d);
			recpag.setCsllPercentual(0d);
			recpag.setCofinsPercentual(0d);
			recpag.setInssPercentual(0d);
			recpag.setValorMulta(0d);
			recpag.setValorDesconto(0d);
			recpag.setValorAcrescimo(0d);
			recpag.setTaxa(0d);
			recpag.setIrrfValor(0d);
			recpag.setIssValor(0d);
			recpag.setPisValor(0d);
			recpag.setCsllValor(0d);
			recpag.setCofinsValor(0d);
			recpag.setInssValor(0d);
			recpag.setPercentualJuro(0d);
			recpag.setValorJuro(0d);
			recpag.setOrigem("C");

			recpag = FinanceiroUtil.atualizaTotalSemRecalculo(recpag);

			recpag.setNumeroDocumento(null);
			recpag.setParcela(1);
			recpag.setCodigoDocumento(null);
			recpag.setDataProcessamento(new Date());
			// The observation carries the fiscal note code of the row, which is null for rows
			// without a note.
			recpag.setObservacao("PAGAMENTO DE COMISSÃO - NF CÓD.: " + fatura.codigoNotaFiscal + " - COMISSÃO GERADA MANUALMENTE.");
			recpag.setTipoCadastro("R");

			// PREENCHENDO SÉRIE:
			try {
				// Takes the first series found for the default branch; a HashSet has no defined
				// iteration order, so with several series any one of them may be chosen. On
				// failure the title goes on without a series.
				HashSet series = (HashSet) serviceSerie.loadVO(" where fil_codigo = " + Variaveis.filialPadrao);

				if (series != null) {
					Iterator<SeriesVO> it = series.iterator();

					if (it.hasNext()) {
						recpag.setSerie(it.next());
					}
				}
			} catch (Exception e3) {
				Funcoes.mensagem(this, "Série não identificada. - " + e3.getMessage(), Funcoes.MENSAGEM_AVISO);
			}

			// PREENCHE A ENTIDADE:
			EntidadeVO entidade = null;

			// The entity is the row's representative (codigoCadastro comes from ent_codigo); if it
			// cannot be loaded the entry is skipped after a warning.
			try {
				entidade = (EntidadeVO) new EntidadeService().getVO(String.valueOf(filial.getCodigo()), String.valueOf(fatura.codigoCadastro));
			} catch (Exception e) {
				Funcoes.mensagem(this, "Representante não identificado. - " + e.getMessage(), Funcoes.MENSAGEM_AVISO);
				continue;
			}

			recpag.setEntidade(entidade);

			// Rows with a receivable code come from the settlement and note branches, or from
			// invoice rows whose note has a receivable; they take this path, the rest take the
			// invoice path.
			if (fatura.codigoReceber != null && fatura.codigoReceber > 0) {
				ReceberPagarBean beanReceber = null;

				try {
					beanReceber = (ReceberPagarBean) service.get(String.valueOf(fatura.codigoFilial), String.valueOf(fatura.codigoReceber));
				} catch (Exception e2) {
					Funcoes.mensagem(this, "Não foi possível carregar dados do recebimento. - " + e2.getMessage(), Funcoes.MENSAGEM_AVISO);
				}

				// A receivable that failed to load skips the entry without writing anything.
				if (beanReceber == null) {
					continue;
				}

				// Skipped when the receivable already has a commission user and one of the row's
				// generation flags is set.
				if (beanReceber.getUsuarioComissao() != null && (fatura.comissaoAutomaticaGerada || fatura.comissaoManualGerada)) {
					Funcoes.mensagem(this, "A comissão do recebimento já foi gerada.\nNão é possível gerar novamente.", Funcoes.MENSAGEM_AVISO);
					continue;
				}

				try {
					// Writes the title, stamps the receivable with the commission user and today's
					// date, then inserts a type C link from the receivable (origin) to the new
					// title (destination). This is the link the settlement and invoice branches of
					// the search count. On any exception Conexao.anulaSQL is called and a warning
					// is shown.
					service.gravaAutoCopiaSemCommit(recpag, 0, Variaveis.filialPadrao, getCopiaFiliais());

					beanReceber.setUsuarioComissao(usuario);
					beanReceber.setDataComissao(new Date());
					service.updateComRetorno(beanReceber, 1, Variaveis.filialPadrao, getCopiaFiliais(), false);

					ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
					recPagRP.setFilialOrigem(beanReceber.getFilial());
					recPagRP.setReceberPagarOrigem((ReceberPagarVO) beanReceber.toVO());
					recPagRP.setFilialDestino(recpag.getFilial());
					recPagRP.setReceberPagarDestino((ReceberPagarVO) recpag.toVO());
					recPagRP.setTipo("C");
					
					serviceReceberPagarRP.insert(recPagRP, null, Variaveis.filialPadrao, getCopiaFiliais());
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}

					Funcoes.mensagem(this, "Não foi possível gerar título. - " + e.getMessage(), Funcoes.MENSAGEM_AVISO);
				}
			} else {
				// Invoice path: with a fiscal note, the invoices come from the note's invoice
				// links; without one, the codes are taken from the codigosFaturas text.
				Set<FaturaNotaFiscalBean> lista = null;

				if (fatura.codigoNotaFiscal != null && fatura.codigoNotaFiscal > 0) {
					try {
						lista = new FaturaNotaFiscalService().getFaturasNotaFiscal(String.valueOf(fatura.codigoFilial), String.valueOf(fatura.codigoNotaFiscal));
					} catch (Exception e2) {
						Funcoes.mensagem(this, "Fatura não identificada. - " + e2.getMessage(), Funcoes.MENSAGEM_AVISO);
					}
				} else {
					FaturaNotaFiscalBean aux = new FaturaNotaFiscalBean();
					aux.setFilial(filial);

					// Space and comma are both delimiters, so "12, 15" yields the tokens 12 and
					// 15, each parsed as an invoice code.
					StringTokenizer tokenizer = new StringTokenizer(fatura.codigosFaturas, ", ");
					HashSet set = new HashSet();

					while (tokenizer.hasMoreElements()) {
						FaturaVO fat = new FaturaVO();

						fat.setCodigo(Integer.parseInt(tokenizer.nextElement().toString()));

						aux.setFatura(fat);

						set.add(aux);
					}

					lista = set;
				}

				// For each invoice found, the commission user and date are set on it; the title is
				// written only before the first successful link, then the invoice is saved and
				// linked to the title with type C, the link the invoice branch of the search
				// counts.
				if (lista != null) {
					Iterator<FaturaNotaFiscalBean> it = lista.iterator();
					boolean tituloGravado = false;

					while (it.hasNext()) {
						FaturaBean beanFatura = null;
						FaturaNotaFiscalBean aux = it.next();

						try {
							beanFatura = (FaturaBean) serviceFatura.get(String.valueOf(aux.getFilial().getCodigo()), String.valueOf(aux.getFatura().getCodigo()));
						} catch (Exception e2) {
							Funcoes.mensagem(this, "Fatura não identificada. - " + e2.getMessage(), Funcoes.MENSAGEM_AVISO);
						}

						// An invoice that fails to load is skipped; the others of the same entry
						// are still processed.
						if (beanFatura == null) {
							continue;
						}

						beanFatura.setCodigoUsuarioComissao(usuario);
						beanFatura.setDataComissao(new Date());

						try {
							if (!tituloGravado) {
								service.gravaAutoCopiaSemCommit(recpag, 0, Variaveis.filialPadrao, getCopiaFiliais());
							}

							serviceFatura.gravaAutoCopiaSemCommit(beanFatura, 1, Variaveis.filialPadrao, getCopiaFiliais());

							// VINCULA O TÍTULO GERADO À FATURA:
							FaturaReceberPagarBean faturaPag = new FaturaReceberPagarBean();
							// The link takes the branch of the invoice, while the title itself
							// carries the default branch set earlier.
							faturaPag.setFilial(beanFatura.getFilial());
							faturaPag.setFatura((FaturaVO) beanFatura.toVO());
							faturaPag.setReceberPagar((ReceberPagarVO) recpag.toVO());
							faturaPag.setTipo("C");
							serviceFaturaRecPag.insert(faturaPag, null, Variaveis.filialPadrao, getCopiaFiliais());
							tituloGravado = true;
						} catch (Exception e) {
							try {
								Conexao.anulaSQL();
							} catch (SQLException e1) {
							}

							Funcoes.mensagem(this, "Não foi possível gerar título. - " + e.getMessage(), Funcoes.MENSAGEM_AVISO);
						}
					}
				}
			}

			try {
				// Closes the entry's work before the next one, so entries already processed stay
				// written even if a later entry fails; a failure here is only reported.
				Conexao.arquivaSQL();
			} catch (SQLException e) {
				Funcoes.mensagem(this, "Não foi possível gerar título. - " + e.getMessage(), Funcoes.MENSAGEM_AVISO);
			}
		}

		// The splash stays up for the whole loop, including the warning dialogs shown during it.
		janelaEspera.apagar();
	}

	/**
	 * Value passed as the copy-branch argument of every service call in gerarTitulos.
	 */
	private String getCopiaFiliais() {
		return null;
	}

	/**
	 * Builds the legend row: a 10x10 swatch of each status colour used by FaturaRenderer, each
	 * followed by its caption in 10-point plain text, and a stretching label at the end.
	 */
	private void montaPanelLegendas() {

		// LEGENDAS:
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

		JPanel pnlCorLegenda = null;
		JLabel lblLegenda = null;
		Font font = null;

		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_JA_PAGO);
		panelLegendas.add(pnlCorLegenda, c);

		lblLegenda = new JLabel("Título já gerado");
		font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		panelLegendas.add(lblLegenda, c);

		c.gridx++;
		// Two-space label used only as a gap between the two legend entries.
		panelLegendas.add(new JLabel("  "), c);

		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_A_PAGAR);
		c.gridx++;
		panelLegendas.add(pnlCorLegenda, c);

		lblLegenda = new JLabel("Título não gerado");
		font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		panelLegendas.add(lblLegenda, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelLegendas.add(new JLabel(""), c);
	}

	/**
	 * Filters and table are enabled only when the status is 2 or 3; novo sets 2 and cancelar sets
	 * 1. The representative combo also needs rows in the table, and Gerar Títulos also needs the
	 * access right.
	 */
	private void controlaCampos() {
		boolean habilitar = getStatus() == 2 || getStatus() == 3;

		itemFilial.setEnabled(habilitar);
		itemConvenio.setEnabled(habilitar);
		comboCampoData.setEnabled(habilitar);
		textDataInicial.setEnabled(habilitar);
		textDataFinal.setEnabled(habilitar);
		buttonFiltrar.setEnabled(habilitar);
		checkGerados.setEnabled(habilitar);
		buttonDataInicial.setEnabled(habilitar);
		buttonDataFinal.setEnabled(habilitar);

		tableFaturas.setEnabled(habilitar);
		comboRefinarDados.setEnabled(habilitar && modeloFaturas.getRowCount() > 0);
		buttonGerarTitulos.setEnabled(habilitar && Acesso.getAcesso(ACESSO_GERAR_TITULOS));
	}

	/**
	 * Builds and runs the commission search. A first query reads the branch's convenio-entity
	 * pairs with their parcel type; the pairs are split into invoice, note and settlement groups,
	 * and each non-empty group adds one parenthesised SELECT to a UNION restricted to its own
	 * pairs. Each result row becomes a DadosFaturaComissao in listaFaturas, and the table is then
	 * rebuilt showing all representatives.
	 */
	private void pesquisaComissoes() throws SQLException {
		ArrayList<ConvenioEntidade> listaFaturamento = new ArrayList<ConvenioEntidade>();
		ArrayList<ConvenioEntidade> listaNotaFiscal = new ArrayList<ConvenioEntidade>();
		ArrayList<ConvenioEntidade> listaBaixa = new ArrayList<ConvenioEntidade>();

		String filial = null;

		// No branch selected means the default branch; more than one selected shows a warning and
		// returns, leaving the previous results in place.
		if (itemFilial.getSelecionados() == null) {
			filial = Variaveis.filialPadrao;
		} else {
			if (itemFilial.getSelecionados().length > 1) {
				Funcoes.mensagem(this, "Somente uma filial pode ser selecionada.", Funcoes.MENSAGEM_AVISO);
				return;
			}

			filial = itemFilial.getSelecionados()[0];
		}

		StringBuilder buf = new StringBuilder();

		buf.append(" select cen_tipoparcela as tipo ");
		buf.append("       ,con_codigo as convenio ");
		buf.append("       ,ent_codigo as entidade ");
		buf.append("   from convenioentidade ");
		// The branch code is inserted as is, without quotes, so the filter's value must be numeric
		// text.
		buf.append("  where fil_codigo = ").append(filial);

		String[] convenio = itemConvenio.getSelecionados();

		// Selected convenio codes are inserted as an unquoted IN list; no selection means every
		// convenio of the branch.
		if (convenio != null) {
			buf.append("  and con_codigo IN (");

			for (int i = 0; i < convenio.length; i++) {
				buf.append(convenio[i]);

				if (i < convenio.length - 1) {
					buf.append(", ");
				}
			}

			buf.append(")");
		}

		buf.append("  order by cen_tipoparcela ");
		buf.append("          ,con_codigo ");
		buf.append("          ,ent_codigo ");

		ResultSet rsConvenioEntidade = Conexao.executeQuery(Conexao.getStatement(), buf);

		// Parcel types C and N both go to the invoice group, F goes to the note group and B to the
		// settlement group; a row with any other type is ignored.
		while (rsConvenioEntidade.next()) {
			if (rsConvenioEntidade.getString("tipo").equalsIgnoreCase("C") || rsConvenioEntidade.getString("tipo").equalsIgnoreCase("N")) {
				listaFaturamento.add(new ConvenioEntidade(rsConvenioEntidade.getInt("convenio"), rsConvenioEntidade.getInt("entidade")));
			} else if (rsConvenioEntidade.getString("tipo").equalsIgnoreCase("F")) {
				listaNotaFiscal.add(new ConvenioEntidade(rsConvenioEntidade.getInt("convenio"), rsConvenioEntidade.getInt("entidade")));
			} else if (rsConvenioEntidade.getString("tipo").equalsIgnoreCase("B")) {
				listaBaixa.add(new ConvenioEntidade(rsConvenioEntidade.getInt("convenio"), rsConvenioEntidade.getInt("entidade")));
			}
		}

		// With no pair in any group there is nothing to search; the table keeps whatever it showed
		// before.
		if (listaFaturamento.size() == 0 && listaNotaFiscal.size() == 0 && listaBaixa.size() == 0) {
			Funcoes.mensagem(this, "Não há dados de comissões.", Funcoes.MENSAGEM_AVISO);
			controlaCampos();
			return;
		}

		// The buffer is reused for the main query; its length tells the later branches whether a
		// UNION keyword is needed.
		buf.setLength(0);

		// Invoice branch: starts from fatura and groups by invoice code, so each row is one
		// invoice for one representative; note, receivable and settlement are left-joined so
		// invoices without them still appear.
		if (listaFaturamento.size() > 0) {
			buf.append("(select distinct nfi.nfi_codigo as codigoNotaFiscal ");
			buf.append("       ,nfi.nfi_numero as numeroNotaFiscal ");
			buf.append("       ,a.fil_codigo as codigoFilial ");
			buf.append("       ,con.con_codigo as codigoConvenio ");
			buf.append("       ,con.con_fantasia as fantasiaConvenio ");
			buf.append("       ,ent.ent_codigo as codigoEntidade ");
			buf.append("       ,ent.ent_razaosocial as razaoSocialCadastro ");
			// valores do título divididos pela quantidade de linhas agrupadas
			buf.append("       ,SUM(CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg.rpg_valortotal, 0) ELSE 0 END) / COUNT(1) as valorTotalBaixa ");
			// Commission on the invoice: exams plus materials plus additional plus collection
			// charge, less the discount percentage over exams and materials, times the
			// convenio-entity percentage. With exams 800, materials 200, additional 50, charge 10,
			// 10% discount and 5%: (1060 − 100) × 5 / 100 = 48.
			buf.append("       ,(a.fat_totalexames + a.fat_totalmateriais + a.fat_adicional + a.fat_despcobranca - ((a.fat_totalexames + a.fat_totalmateriais) * a.fat_percdesconto / 100)) * cen.cen_comissao / 100 as valorComissao ");

			buf.append("       ,SUM(CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg.rpg_issvalor, 0) ELSE 0 END) / COUNT(1) as valorIss ");
			buf.append("       ,SUM(CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg.rpg_csllvalor, 0) ELSE 0 END) / COUNT(1) as valorCsll ");
			buf.append("       ,SUM(CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg.rpg_irrfvalor, 0) ELSE 0 END) / COUNT(1) as valorIrrf ");
			buf.append("       ,SUM(CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg.rpg_issretidovalor, 0) ELSE 0 END) / COUNT(1) as valorIssRetido ");
			buf.append("       ,SUM(CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg.rpg_cofinsvalor, 0) ELSE 0 END) / COUNT(1) as valorCofins ");
			buf.append("       ,SUM(CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg.rpg_inssvalor, 0) ELSE 0 END) / COUNT(1) as valorInss ");
			buf.append("       ,SUM(CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg.rpg_pisvalor, 0) ELSE 0 END) / COUNT(1) as valorPis ");

			buf.append("       ,cen.cen_comissao as percentualComissao ");
			buf.append("       ,0 as quantidadeExames ");
			buf.append("       ,COUNT(1) as quantidadeRequisicoes ");
			buf.append("       ,SUM(fre.fre_totalmateriais) as totalMateriaisFaturaRequisicao ");
			buf.append("       ,SUM(fre.fre_totalexames) as totalExamesFaturaRequisicao ");
			// Latest settlement date cut to the day, shown as "Dt. Últ. Baixa" and usable as the
			// due date in gerarTitulos.
			buf.append("\t\t   ,cast(MAX(date_trunc('day', bxa.bxa_datahora)) as date) as dataBaixa ");
			buf.append("       ,MAX(rpg.rpg_codigo) as codigoReceber ");
			buf.append("       ,MAX(a.fat_dtemis) as dataEmissaoFatura ");
			buf.append("       ,MAX(a.fat_dtvenc) as dataVencimentoFatura ");
			// Comma-space list of invoice codes; rows are grouped and ticked together by this
			// exact text, and gerarTitulos and getQuantidadeExamesFaturas split or embed it.
			buf.append("       ,array_to_string(array_agg(distinct a.fat_codigo), ', ') as codigosFaturas ");
			buf.append("       ,'F' as tipoComissao "); // F = Faturamento
			// comissaoGerada is true when either count is above zero: payables with origin C and
			// type P linked to this invoice through faturareceberpagar with type C, or payables of
			// this entity with origin C linked through receberpagarrp with type C to a
			// non-cancelled receivable of the invoice's note. These are the two links gerarTitulos
			// writes.
			buf.append("       ,((select COUNT(1) ");
			buf.append("           from faturareceberpagar frp ");
			buf.append("           join receberpagar       rpg on frp.fil_codigo = rpg.fil_codigo and frp.rpg_codigo = rpg.rpg_codigo ");
			buf.append("          where rpg.rpg_origem = '").append("C").append("' ");
			buf.append("            and rpg.rpg_tipo = '").append("P").append("' ");
			buf.append("            and frp.fil_codigo = a.fil_codigo ");
			buf.append("            and frp.fat_codigo = a.fat_codigo ");
			buf.append("            and frp.frp_tipo = '").append("C").append("' ");
			buf.append("            and rpg.rpg_situacao IN ('").append("A").append("', '").append("Q").append("')) ");
			buf.append(" + ");
			buf.append("        (select COUNT(1) ");
			buf.append("           from receberpagarrp   rrp ");
			buf.append("           join receberpagar     rpg2 on rrp.fil_kodigo = rpg2.fil_codigo and rrp.rpg_kodigo = rpg2.rpg_codigo ");
			buf.append("          where rpg2.rpg_origem = '").append("C").append("' ");
			buf.append("            and rpg2.rpg_tipo = '").append("P").append("' ");
			buf.append("            and rpg2.ent_codigo = cen.ent_codigo ");
			buf.append("            and rrp.rrp_tipo = '").append("C").append("' ");
			buf.append("            and rrp.fil_codigo = a.fil_codigo ");
			buf.append("            and rrp.rpg_codigo IN (select rpg_codigo ");
			buf.append("                                     from receberpagar ");
			buf.append("                                    where fil_codigo = a.fil_codigo ");
			buf.append("                                      and nfi_codigo = nfi.nfi_codigo ");
			buf.append("                                      and rpg_origem = '").append("N").append("' ");
			buf.append("                                      and rpg_tipo = '").append("R").append("' ");
			buf.append("                                      and rpg_situacao <> '").append("C").append("') ");
			buf.append("            and rpg2.rpg_situacao <> '").append("X").append("')) > 0 as comissaoGerada ");
			buf.append("   from fatura a ");
			buf.append("   join faturarequisicao \t      fre on (a.fil_codigo = fre.fil_codigo and a.fat_codigo \t= fre.fat_codigo) ");
			buf.append("   join requisicao \t\t\t\t      req on (fre.fil_codigo = req.fil_codigo and fre.req_codigo = req.req_codigo) ");
			buf.append("   join convenios \t\t\t\t      con on (a.fil_codigo = con.fil_codigo and a.con_codigo \t= con.con_codigo) ");
			buf.append("   join convenioentidade \t      cen on (con.fil_codigo = cen.fil_codigo and con.con_codigo = cen.con_codigo) ");
			buf.append("   join entidade \t\t\t\t\t      ent on (cen.fil_codigo = ent.fil_codigo and cen.ent_codigo = ent.ent_codigo) ");
			buf.append("   left join faturanotafiscal   fnf on a.fil_codigo = fnf.fil_codigo and a.fat_codigo \t= fnf.fat_codigo ");
			// considerar somente nota diferente de cancelada
			buf.append("   left join notafiscal \t\t\t  nfi on fnf.fil_codigo = nfi.fil_codigo and fnf.nfi_codigo = nfi.nfi_codigo and nfi.usr_codcancelada IS NULL ");
			// Only receivables of origin N and type R in situation A or Q are joined, so other
			// receivables of the note leave the receivable columns null.
			buf.append("   left join receberpagar       rpg on nfi.fil_codigo = rpg.fil_codigo and nfi.nfi_codigo = rpg.nfi_codigo and rpg.rpg_origem = '").append("N").append("' and rpg.rpg_tipo = '").append("R").append("' and rpg.rpg_situacao IN ('").append("A").append("', '").append("Q").append("') ");
			// fazendo o matching do receberpagar no baixareceberpagar
			// somente as baixas sem cancelamento
			buf.append("   left join baixareceberpagar  brp on rpg.fil_codigo = brp.fil_codigo and rpg.rpg_codigo = brp.rpg_codigo ");
			// Settlements not in situation Q leave bxa null, so their values count as zero in the
			// CASE sums.
			buf.append("   left join baixa \t\t\t\t\t\t  bxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo and bxa.bxa_situacao = '").append("Q").append("' ");
			// Cancelled invoices are excluded.
			buf.append("  where a.fat_datacancelamento IS NULL ");
			buf.append("    and a.fil_codigo = ").append(filial);

			// Applied only when the field holds a valid date, which is rewritten as yyyy-MM-dd.
			// The combo picks emission, due or settlement date; in settlement mode rows without a
			// settlement have a NULL date, the comparison is not true, and they drop out.
			if (Funcoes.verificaData(textDataInicial.getText())) {
				buf.append(" and ").append(((comboCampoData.getSelectedItem().equals("Emissão")) ? "fat_dtemis" : (comboCampoData.getSelectedItem().equals("Vencimento")) ? "fat_dtvenc" : "date_trunc('day', bxa_datahora)")).append(" >= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText()));
				buf.append("'");
			}

			if (Funcoes.verificaData(textDataFinal.getText())) {
				buf.append(" and ").append(((comboCampoData.getSelectedItem().equals("Emissão")) ? "fat_dtemis" : (comboCampoData.getSelectedItem().equals("Vencimento")) ? "fat_dtvenc" : "date_trunc('day', bxa_datahora)")).append(" <= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText()));
				buf.append("'");
			}

			// Row-value filter over the group's pairs; pairs (3,7) and (3,9) yield
			// "(cen.con_codigo, cen.ent_codigo) IN (select 3, 7 UNION select 3, 9)".
			buf.append(" and (cen.con_codigo, cen.ent_codigo) IN (select ");

			for (int i = 0; i < listaFaturamento.size(); i++) {
				ConvenioEntidade aux = listaFaturamento.get(i);
				buf.append(aux.codigoConvenio).append(", ").append(aux.codigoEntidade);

				if (i < listaFaturamento.size() - 1) {
					buf.append(" UNION select ");
				}
			}

			buf.append(") ");

			buf.append("  group by nfi.nfi_codigo ");
			buf.append("          ,nfi.nfi_numero ");
			buf.append("          ,a.fat_codigo ");
			buf.append("          ,a.fil_codigo ");
			buf.append("          ,con.con_codigo ");
			buf.append("          ,con.con_fantasia ");
			buf.append("          ,cen.cen_comissao ");
			buf.append("          ,ent.ent_razaosocial ");
			buf.append("          ,ent.ent_codigo ");
			buf.append("          ,nfi.nfi_valortotal ");
			buf.append("          ,nfi.nfi_issvalor ");
			buf.append("          ,cen.ent_codigo ");
			buf.append(" having CASE WHEN MAX(nfi.nfi_codigo) IS NOT NULL THEN nfi.nfi_codigo IS NOT NULL ELSE true END ");
			// Each branch is wrapped in parentheses so it can keep its own ORDER BY inside the
			// UNION.
			buf.append(" order by nfi.nfi_codigo, ent.ent_razaosocial) ");
		}

		// Settlement branch: starts from receivables and joins settlements as inner joins, so only
		// receivables with a settlement in situation Q appear, one row per receivable and
		// settlement pair.
		if (listaBaixa.size() > 0) {
			if (buf.length() > 0) {
				buf.append(" UNION ");
			}

			buf.append("(select distinct nfi.nfi_codigo as codigoNotaFiscal ");
			buf.append("       ,nfi.nfi_numero as numeroNotaFiscal ");
			buf.append("       ,a.fil_codigo as codigoFilial ");
			buf.append("       ,con.con_codigo as codigoConvenio ");
			buf.append("       ,con.con_fantasia as fantasiaConvenio ");
			buf.append("       ,ent.ent_codigo as codigoEntidade ");
			buf.append("       ,ent.ent_razaosocial as razaoSocialCadastro ");
			
			// comissão calculada sobre o valor total do título menos o ISS
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(a.rpg_valortotal, 0) ELSE 0 END as valorTotalBaixa ");
			// Commission on the receivable net of ISS; a total of 1000 with ISS 50 at 5% gives
			// (1000 − 50) × 5 / 100 = 47.50.
			buf.append("       ,CASE WHEN a.rpg_codigo IS NOT NULL THEN ((COALESCE(a.rpg_valortotal, 0) - COALESCE(a.rpg_issvalor)) * cen.cen_comissao / 100) ELSE SUM((COALESCE(nfi.nfi_valortotal, 0) - COALESCE(nfi.nfi_issvalor, 0)) * cen.cen_comissao / 100) END as valorComissao ");

			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(a.rpg_issvalor, 0) ELSE 0 END as valorIss ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(a.rpg_csllvalor, 0) ELSE 0 END as valorCsll ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(a.rpg_irrfvalor, 0) ELSE 0 END as valorIrrf ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(a.rpg_issretidovalor, 0) ELSE 0 END as valorIssRetido ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(a.rpg_cofinsvalor, 0) ELSE 0 END as valorCofins ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(a.rpg_inssvalor, 0) ELSE 0 END as valorInss ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(a.rpg_pisvalor, 0) ELSE 0 END as valorPis ");

			buf.append("       ,cen.cen_comissao as percentualComissao ");
			buf.append("       ,0 as quantidadeExames ");
			buf.append("       ,COUNT(1) as quantidadeRequisicoes ");
			buf.append("       ,SUM(fre.fre_totalmateriais) as totalMateriaisFaturaRequisicao ");
			buf.append("       ,SUM(fre.fre_totalexames) as totalExamesFaturaRequisicao ");
			buf.append("\t\t   ,cast(MAX(date_trunc('day', bxa.bxa_datahora)) as date) as dataBaixa ");
			buf.append("       ,a.rpg_codigo as codigoReceber ");
			buf.append("       ,MAX(fat.fat_dtemis) as dataEmissaoFatura ");
			buf.append("       ,MAX(fat.fat_dtvenc) as dataVencimentoFatura ");
			buf.append("       ,array_to_string(array_agg(distinct fat.fat_codigo), ', ') as codigosFaturas ");
			buf.append("       ,'B' as tipoComissao "); // B = Baixa
			// Counts payables of origin C for this entity linked with type C through
			// receberpagarrp to this receivable, the link written by the receivable path of
			// gerarTitulos.
			buf.append("       ,(select COUNT(1) ");
			buf.append("           from receberpagarrp   rrp ");
			buf.append("           join receberpagar     rpg2 on rrp.fil_kodigo = rpg2.fil_codigo and rrp.rpg_kodigo = rpg2.rpg_codigo ");
			buf.append("          where rpg2.rpg_origem = '").append("C").append("' ");
			buf.append("            and rpg2.rpg_tipo = '").append("P").append("' ");
			buf.append("            and rpg2.ent_codigo = cen.ent_codigo ");
			buf.append("            and rrp.rrp_tipo = '").append("C").append("' ");
			buf.append("            and rrp.fil_codigo = a.fil_codigo ");
			buf.append("            and rrp.rpg_codigo = a.rpg_codigo ");
			buf.append("            and rpg2.rpg_situacao <> '").append("X").append("') > 0 as comissaoGerada ");
			buf.append("   from receberpagar     a ");
			buf.append("   join notafiscal       nfi on a.fil_codigo = nfi.fil_codigo and a.nfi_codigo = nfi.nfi_codigo ");
			buf.append("   join faturanotafiscal fnf on nfi.fil_codigo = fnf.fil_codigo and nfi.nfi_codigo = fnf.nfi_codigo ");
			buf.append("   join fatura           fat on fnf.fil_codigo = fat.fil_codigo and fnf.fat_codigo = fat.fat_codigo ");
			buf.append("   join faturarequisicao fre on fat.fil_codigo = fre.fil_codigo and fat.fat_codigo = fre.fat_codigo ");
			buf.append("   join requisicao \t\t\t req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
			buf.append("   join baixareceberpagar\tbrp on a.fil_codigo = brp.fil_codigo and a.rpg_codigo = brp.rpg_codigo ");
			buf.append("   join baixa \t\t\t\t\t\tbxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo ");
			buf.append("   join convenios \t\t\t con on nfi.fil_codigo = con.fil_codigo and nfi.con_codigo = con.con_codigo ");
			buf.append("   join convenioentidade cen on con.fil_codigo = cen.fil_codigo and con.con_codigo = cen.con_codigo ");
			buf.append("   join entidade \t\t\t\t ent on cen.fil_codigo = ent.fil_codigo and cen.ent_codigo = ent.ent_codigo ");
			buf.append("  where fat.fat_datacancelamento IS NULL ");
			// considerar somente nota diferente de cancelada
			buf.append("    and nfi.usr_codcancelada IS NULL ");
			// Only receivables of type R in situation Q or A are considered.
			buf.append("    and a.rpg_tipo = '").append("R").append("' and a.rpg_situacao IN ('").append("Q").append("', '").append("A").append("') ");
			// somente as baixas sem cancelamento
			buf.append("    and bxa.bxa_situacao = '").append("Q").append("' ");
			// The branch restriction is applied on the note here, while the invoice branch applies
			// it on the invoice.
			buf.append("    and nfi.fil_codigo = ").append(filial);

			if (Funcoes.verificaData(textDataInicial.getText())) {
				buf.append(" and ").append(((comboCampoData.getSelectedItem().equals("Emissão")) ? "fat_dtemis" : (comboCampoData.getSelectedItem().equals("Vencimento")) ? "fat_dtvenc" : "date_trunc('day', bxa_datahora)")).append(" >= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText()));
				buf.append("'");
			}

			if (Funcoes.verificaData(textDataFinal.getText())) {
				buf.append(" and ").append(((comboCampoData.getSelectedItem().equals("Emissão")) ? "fat_dtemis" : (comboCampoData.getSelectedItem().equals("Vencimento")) ? "fat_dtvenc" : "date_trunc('day', bxa_datahora)")).append(" <= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText()));
				buf.append("'");
			}

			buf.append(" and (cen.con_codigo, cen.ent_codigo) IN (select ");

			for (int i = 0; i < listaBaixa.size(); i++) {
				ConvenioEntidade aux = listaBaixa.get(i);
				buf.append(aux.codigoConvenio).append(", ").append(aux.codigoEntidade);

				if (i < listaBaixa.size() - 1) {
					buf.append(" UNION select ");
				}
			}

			buf.append(") ");

			buf.append("  group by nfi.nfi_codigo ");
			buf.append("          ,nfi.nfi_numero ");
			buf.append("          ,a.fil_codigo ");
			buf.append("          ,con.con_codigo ");
			buf.append("          ,con.con_fantasia ");
			buf.append("          ,bxa.bxa_codigo ");
			buf.append("          ,a.rpg_valortotal ");
			buf.append("          ,a.rpg_codigo ");
			buf.append("          ,cen.cen_comissao ");
			buf.append("          ,ent.ent_codigo ");
			buf.append("          ,ent.ent_razaosocial ");
			buf.append("          ,cen.ent_codigo ");
			buf.append(" order by nfi.nfi_codigo, ent.ent_razaosocial) ");
		}

		// Note branch: starts from non-cancelled fiscal notes, with commission on the note total
		// less its ISS, for example (500 − 25) × 4 / 100 = 19.
		if (listaNotaFiscal.size() > 0) {
			if (buf.length() > 0) {
				buf.append(" UNION ");
			}

			buf.append("(select distinct a.nfi_codigo as codigoNotaFiscal ");
			buf.append("       ,a.nfi_numero as numeroNotaFiscal ");
			buf.append("       ,a.fil_codigo as codigoFilial ");
			buf.append("       ,con.con_codigo as codigoConvenio ");
			buf.append("       ,con.con_fantasia as fantasiaConvenio ");
			buf.append("       ,ent.ent_codigo as codigoEntidade ");
			buf.append("       ,ent.ent_razaosocial as razaoSocialCadastro ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg2.rpg_valortotal, 0) ELSE 0 END as valorTotalBaixa ");
			buf.append("       ,(COALESCE(a.nfi_valortotal, 0) - COALESCE(a.nfi_issvalor, 0)) * cen.cen_comissao / 100 as valorComissao ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg2.rpg_issvalor, 0) ELSE 0 END as valorIss ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg2.rpg_csllvalor, 0) ELSE 0 END as valorCsll ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg2.rpg_irrfvalor, 0) ELSE 0 END as valorIrrf ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg2.rpg_issretidovalor, 0) ELSE 0 END as valorIssRetido ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg2.rpg_cofinsvalor, 0) ELSE 0 END as valorCofins ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg2.rpg_inssvalor, 0) ELSE 0 END as valorInss ");
			buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg2.rpg_pisvalor, 0) ELSE 0 END as valorPis ");
			buf.append("       ,cen.cen_comissao as percentualComissao ");
			buf.append("       ,0 as quantidadeExames ");
			buf.append("       ,COUNT(1) as quantidadeRequisicoes ");
			buf.append("       ,SUM(fre.fre_totalmateriais) as totalMateriaisFaturaRequisicao ");
			buf.append("       ,SUM(fre.fre_totalexames) as totalExamesFaturaRequisicao ");
			buf.append("\t\t   ,cast(MAX(date_trunc('day', bxa.bxa_datahora)) as date) as dataBaixa ");
			buf.append("       ,MAX(rpg2.rpg_codigo) as codigoReceber ");
			buf.append("       ,MAX(fat.fat_dtemis) as dataEmissaoFatura ");
			buf.append("       ,MAX(fat.fat_dtvenc) as dataVencimentoFatura ");
			buf.append("       ,array_to_string(array_agg(distinct fat.fat_codigo), ', ') as codigosFaturas ");
			buf.append("       ,'N' as tipoComissao "); // N = Nota
			// Generated when a payable of origin C, type P, situation Q or A is tied to the note
			// by nfi_codigo through the rpg join; rpg2 is the note's receivable of origin N, used
			// for settlement values and taxes.
			buf.append("       ,rpg.rpg_codigo IS NOT NULL as comissaoGerada ");
			buf.append("   from notafiscal       a ");
			buf.append("   join faturanotafiscal fnf on a.fil_codigo = fnf.fil_codigo and a.nfi_codigo = fnf.nfi_codigo ");
			buf.append("   join fatura           fat on fnf.fil_codigo = fat.fil_codigo and fnf.fat_codigo = fat.fat_codigo ");
			buf.append("   join faturarequisicao fre on fat.fil_codigo = fre.fil_codigo and fat.fat_codigo = fre.fat_codigo ");
			buf.append("   join requisicao \t\t\t req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
			buf.append("   join convenios \t\t\t con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
			buf.append("   join convenioentidade cen on con.fil_codigo = cen.fil_codigo and con.con_codigo = cen.con_codigo ");
			buf.append("   join entidade \t\t\t\t ent on cen.fil_codigo = ent.fil_codigo and cen.ent_codigo = ent.ent_codigo ");
			// verificar se a comissao da nf ja foi gerada
			buf.append("   left join receberpagar      rpg on a.fil_codigo = rpg.fil_codigo and a.nfi_codigo = rpg.nfi_codigo and rpg.rpg_tipo = '").append("P").append("' and rpg.rpg_situacao IN ('").append("Q").append("', '").append("A").append("') and rpg.rpg_origem = '").append("C").append("' ");
			// trazer os valores a receber da nota
			buf.append("   left join receberpagar      rpg2 on a.fil_codigo = rpg2.fil_codigo and a.nfi_codigo = rpg2.nfi_codigo and rpg2.rpg_tipo = '").append("R").append("' and rpg2.rpg_situacao IN ('").append("Q").append("', '").append("A").append("') and rpg2.rpg_origem = '").append("N").append("' ");
			buf.append("   left join baixareceberpagar brp on rpg2.fil_codigo = brp.fil_codigo and rpg2.rpg_codigo = brp.rpg_codigo ");
			buf.append("   left join baixa \t\t\t\t\t\t bxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo and bxa.bxa_situacao = '").append("Q").append("' ");
			buf.append("  where fat.fat_datacancelamento IS NULL ");
			// considerar somente nota diferente de cancelada
			buf.append("    and a.usr_codcancelada IS NULL ");
			// Same branch and date filters as the other branches, applied to the note's branch.
			buf.append("    and a.fil_codigo = ").append(filial);

			if (Funcoes.verificaData(textDataInicial.getText())) {
				buf.append(" and ").append(((comboCampoData.getSelectedItem().equals("Emissão")) ? "fat_dtemis" : (comboCampoData.getSelectedItem().equals("Vencimento")) ? "fat_dtvenc" : "date_trunc('day', bxa_datahora)")).append(" >= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText()));
				buf.append("'");
			}

			if (Funcoes.verificaData(textDataFinal.getText())) {
				buf.append(" and ").append(((comboCampoData.getSelectedItem().equals("Emissão")) ? "fat_dtemis" : (comboCampoData.getSelectedItem().equals("Vencimento")) ? "fat_dtvenc" : "date_trunc('day', bxa_datahora)")).append(" <= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText()));
				buf.append("'");
			}

			buf.append(" and (cen.con_codigo, cen.ent_codigo) IN (select ");

			for (int i = 0; i < listaNotaFiscal.size(); i++) {
				ConvenioEntidade aux = listaNotaFiscal.get(i);
				buf.append(aux.codigoConvenio).append(", ").append(aux.codigoEntidade);

				if (i < listaNotaFiscal.size() - 1) {
					buf.append(" UNION select ");
				}
			}

			buf.append(") ");

			buf.append("  group by a.nfi_codigo ");
			buf.append("          ,a.nfi_numero ");
			buf.append("          ,a.fil_codigo ");
			buf.append("          ,con.con_codigo ");
			buf.append("          ,con.con_fantasia ");
			buf.append("          ,bxa.bxa_codigo ");
			buf.append("          ,rpg2.rpg_valortotal ");
			buf.append("          ,rpg.rpg_codigo "); // outra comissao gerada
			buf.append("          ,cen.cen_comissao ");
			buf.append("          ,ent.ent_razaosocial ");
			buf.append("          ,ent.ent_codigo ");
			buf.append("          ,a.nfi_valortotal ");
			buf.append("          ,cen.ent_codigo ");
			buf.append(" order by a.nfi_codigo, ent.ent_razaosocial) ");
		}

		// The combined query runs only after the combo and the list are reset, so a failed query
		// leaves the previous results in place.
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		comboRefinarDados.removeAllItems();
		comboRefinarDados.addItem("Todos");
		listaFaturas.clear();

		while (rs.next()) {
			DadosFaturaComissao fatura = new DadosFaturaComissao();

			fatura.codigoFilial = rs.getInt("codigoFilial");
			fatura.codigoConvenio = rs.getInt("codigoConvenio");
			// getInt returns 0 for SQL NULL, so 0 is turned into null for note code, note number
			// and receivable code; the Título column and gerarTitulos rely on these nulls.
			fatura.codigoNotaFiscal = rs.getInt("codigoNotaFiscal") == 0 ? null : rs.getInt("codigoNotaFiscal");
			fatura.numeroNotaFiscal = rs.getInt("numeroNotaFiscal") == 0 ? null : rs.getInt("numeroNotaFiscal");
			fatura.fantasiaConvenio = rs.getString("fantasiaConvenio");
			fatura.percentualComissao = rs.getDouble("percentualComissao");
			fatura.razaoSocialCadastro = rs.getString("razaoSocialCadastro");
			fatura.totalExamesFaturaRequisicao = rs.getDouble("totalExamesFaturaRequisicao");
			fatura.totalMateriaisFaturaRequisicao = rs.getDouble("totalMateriaisFaturaRequisicao");
			fatura.valorComissao = rs.getBigDecimal("valorComissao");
			// Runs one extra query per row to sum the exam counts of its invoices.
			fatura.quantidadeExames = getQuantidadeExamesFaturas(rs.getInt("codigoFilial"), rs.getString("codigosFaturas"));
			fatura.quantidadeRequisicoes = rs.getInt("quantidadeRequisicoes");
			fatura.codigoReceber = rs.getInt("codigoReceber") == 0 ? null : rs.getInt("codigoReceber");
			fatura.dataBaixa = rs.getDate("dataBaixa");
			fatura.dataEmissaoFatura = rs.getDate("dataEmissaoFatura");
			fatura.dataVencimentoFatura = rs.getDate("dataVencimentoFatura");
			fatura.valorTotalBaixa = rs.getDouble("valorTotalBaixa");
			fatura.codigosFaturas = rs.getString("codigosFaturas");
			fatura.isComissaoGerada = rs.getBoolean("comissaoGerada");
			fatura.codigoCadastro = rs.getInt("codigoEntidade");
			fatura.valorIss = rs.getDouble("valorIss");
			fatura.valorIssRetido = rs.getDouble("valorIssRetido");
			fatura.valorCsll = rs.getDouble("valorCsll");
			fatura.valorIrrf = rs.getDouble("valorIrrf");
			fatura.valorCofins = rs.getDouble("valorCofins");
			fatura.valorInss = rs.getDouble("valorInss");
			fatura.valorPis = rs.getDouble("valorPis");			

			// Generated rows are read but dropped unless "Mostrar gerados" is ticked; kept rows
			// also add their representative to the combo, where duplicates are ignored.
			if (!checkGerados.isSelected() && fatura.isComissaoGerada) {
				continue;
			}

			listaFaturas.add(fatura);
			comboRefinarDados.addItem(fatura.razaoSocialCadastro);
		}

		atualizarFaturas(null);
	}

	/**
	 * Sums fat_qtdeexames over the invoices listed in codigosFaturas, placing the text "12, 15"
	 * directly inside IN (...). A SUM over no rows is NULL, which getInt reads as 0, and an SQL
	 * error also yields 0.
	 */
	private int getQuantidadeExamesFaturas(int codigoFilial, String codigosFaturas) {
		StringBuilder aux = new StringBuilder();

		aux.append(" select SUM(fat_qtdeexames) as qtde ");
		aux.append("   from fatura ");
		aux.append("  where fil_codigo = ").append(codigoFilial);
		aux.append("    and fat_codigo IN (").append(codigosFaturas).append(") ");

		try {
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), aux);

			if (!rs.next()) {
				return 0;
			}

			return rs.getInt("qtde");
		} catch (SQLException sqle) {
			return 0;
		}
	}

	/**
	 * Rebuilds the table from listaFaturas, keeping only rows whose representative name matches,
	 * ignoring case; null keeps every row.
	 */
	private void atualizarFaturas(String razaoSocialCadastro) {
		modeloFaturas.clear();

		for (int i = 0; i < listaFaturas.size(); i++) {
			DadosFaturaComissao fatura = listaFaturas.get(i);

			if (razaoSocialCadastro != null && !razaoSocialCadastro.equalsIgnoreCase(fatura.razaoSocialCadastro)) {
				continue;
			}

			// The commission cell is rounded HALF_UP to two places, so 12.345 shows as 12.35; the
			// object keeps the unrounded value for the total and the title.
			Double valor = fatura.valorComissao.setScale(2, RoundingMode.HALF_UP).doubleValue();

			// The Sel value comes from the object's flag, so ticks survive a change of
			// representative filter; Título shows the receivable code and Recebido the settled
			// total.
			modeloFaturas.addLine(new Object[] { fatura.numeroNotaFiscal, fatura.codigoConvenio, fatura.fantasiaConvenio, fatura.razaoSocialCadastro, fatura.codigoReceber, Funcoes.formataDecimal(fatura.valorTotalBaixa.doubleValue()), Funcoes.formataDecimal(valor.doubleValue()), fatura.selecionado, fatura });
		}

		// Re-sorts by the current sort column without flipping its direction, or by representative
		// when no column has been sorted yet.
		if (modeloFaturas.getColunaOrdenacao() != -1) {
			modeloFaturas.ordenarColunaSemTrocarSentido(modeloFaturas.getColunaOrdenacao());
		} else {
			modeloFaturas.ordenarColunaSemTrocarSentido(POSICAO_COLUNA_REPRESENTANTE);
		}
	}

	@Override
	public void cancelar() {
		// After confirmation, clears everything and returns to status 1, which disables the
		// filters and table.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	@Override
	public void pressioneiF2() {
		// F2 opens the date picker of whichever date field has focus.
		if (textDataInicial.hasFocus()) {
			buttonDataInicial.doClick();
		} else if (textDataFinal.hasFocus()) {
			buttonDataFinal.doClick();
		}
	}

	/**
	 * Resets the filters, lists and detail panel, then recomputes the total, which becomes 0 with
	 * the table empty.
	 */
	private void limparCampos() {
		itemFilial.clear();
		itemConvenio.clear();
		comboCampoData.setSelectedIndex(0);
		textDataInicial.setText("");
		textDataFinal.setText("");
		modeloFaturas.clear();
		comboRefinarDados.removeAllItems();
		detalhesFatura.limparDetalhes();
		checkGerados.setSelected(false);

		listaFaturas.clear();

		while (modeloFaturas.getRowCount() > 0) {
			modeloFaturas.removeLine(0);
		}

		calculaTotalComissoes();
	}

	@Override
	public void editar() {
	}

	@Override
	public void excluir() {
	}

	@Override
	public void fechar() {
		// Closes directly in status 1; in any other status the user must confirm first.
		if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}

	@Override
	public void novo() {
		// Status 2 enables the filters; focus moves to the branch filter when it can take it.
		limparCampos();
		setStatus(2);
		controlaCampos();

		if (itemFilial.isEnabled() && itemFilial.isFocusable()) {
			itemFilial.grabFocus();
		}
	}

	@Override
	public void salvar() {
	}

	@Override
	public boolean validaCampos() {
		return false;
	}

	/**
	 * Module access code of this screen.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0600200900");
	}

	/**
	 * Detail panel for the selected row: setValores stores the values and atualizarDados renders
	 * them as an HTML table, full when getSituacao returns 1 and otherwise only a "Detalhes"
	 * caption.
	 */
	private class DetalhesFatura extends Detalhes {

		private Integer qtdeRequisicoes = 0;
		private Integer qtdeExames = 0;
		private Double valorExames = 0d;
		private Double valorMateriais = 0d;
		private Double percComissao = 0d;
		private Date dataEmissao = null;
		private Date dataVencimento = null;
		private Date dataBaixa = null;
		private String codigosFaturas = "";
		private Double valorIss = 0d;
		private Double valorCsll = 0d;
		private Double valorIrrf = 0d;
		private Double valorIssRetido = 0d;
		private Double valorCofins = 0d;
		private Double valorInss = 0d;
		private Double valorPis = 0d;		

		public DetalhesFatura() {
			super(1, 15);

			setFont(getFont().deriveFont(11f));
		}

		@Override
		public void montaExpandido() {
			// The expanded mode needs 60 pixels for three rows of figures; the reduced mode below
			// keeps 20 pixels for the caption.
			setPreferredSize(new Dimension(10, 60));
			setMinimumSize(new Dimension(10, 60));

			super.montaExpandido();
		}

		@Override
		public void montaReduzido() {
			setPreferredSize(new Dimension(10, 20));
			setMinimumSize(new Dimension(10, 20));

			super.montaReduzido();
		}

		/**
		 * Stores every value and re-renders at once; null values show as empty cells.
		 */
		public void setValores(Integer qtdeRequisicoes, Integer qtdeExames, Double valorExames, Double valorMateriais, Date dataEmissao, Date dataVencimento, Double percComissao, Date dataBaixa, String codigosFaturas, Double valorIss, Double valorCsll, Double valorIrrf,
				Double valorIssRetido, Double valorCofins, Double valorInss, Double valorPis) {
			this.qtdeRequisicoes = qtdeRequisicoes;
			this.qtdeExames = qtdeExames;
			this.valorExames = valorExames;
			this.valorMateriais = valorMateriais;
			this.dataEmissao = dataEmissao;
			this.dataVencimento = dataVencimento;
			this.percComissao = percComissao;
			this.dataBaixa = dataBaixa;
			this.codigosFaturas = codigosFaturas;
			this.valorIss = valorIss;
			this.valorCsll = valorCsll;
			this.valorIrrf = valorIrrf;
			this.valorIssRetido = valorIssRetido;
			this.valorCofins = valorCofins;
			this.valorInss = valorInss;
			this.valorPis = valorPis;

			atualizarDados();
		}

		@Override
		protected void atualizarDados() {
			// Three rows of label and value pairs: counts, exam and material amounts, taxes,
			// percentage, last settlement date and invoice codes; amounts use the 0.00 pattern and
			// the date dd/MM/yyyy.
			StringBuilder html = new StringBuilder();

			html.append("<html>");
			html.append("<table style='font-size:10pt'>");
			html.append("<tr>");

			if (getSituacao() == 1) {
				html.append("<td><b>Qtde. Requisições:").append("</b></td>");
				html.append("<td align=\"right\" width=30>").append(qtdeRequisicoes == null ? "" : qtdeRequisicoes).append("</td>");
				html.append("<td width=6>-</td>");
				html.append("<td><b>Vl. Exames:").append("</b></td>");
				html.append("<td align=\"right\" width=60>").append(valorExames == null ? "" : Funcoes.formataDecimal("0.00", valorExames.doubleValue())).append("</td>");
				html.append("<td width=6>-</td>");
				html.append("<td><b>ISSQN:").append("</b></td>");
				html.append("<td align=\"right\" width=50>").append(valorIss == null ? "" : Funcoes.formataDecimal("0.00", valorIss.doubleValue())).append("</td>");
				html.append("<td width=6>-</td>");
				html.append("<td><b>CSLL:").append("</b></td>");
				html.append("<td align=\"right\" width=50>").append(valorCsll == null ? "" : Funcoes.formataDecimal("0.00", valorCsll.doubleValue())).append("</td>");
				html.append("<td width=6>-</td>");
				html.append("<td><b>IRRF:").append("</b></td>");
				html.append("<td align=\"right\" width=50>").append(valorIrrf == null ? "" : Funcoes.formataDecimal("0.00", valorIrrf.doubleValue())).append("</td>");
				html.append("</tr>");

				html.append("<tr>");
				html.append("<td><b>Qtde. Exames:").append("</b></td>");
				html.append("<td align=\"right\" width=30>").append(qtdeExames == null ? "" : qtdeExames).append("</td>");
				html.append("<td width=6>-</td>");
				html.append("<td><b>Vl. Materiais:").append("</b></td>");
				html.append("<td align=\"right\" width=60>").append(valorMateriais == null ? "" : Funcoes.formataDecimal("0.00", valorMateriais.doubleValue())).append("</td>");
				html.append("<td width=6>-</td>");
				html.append("<td><b>COFINS:").append("</b></td>");
				html.append("<td align=\"right\" width=50>").append(valorCofins == null ? "" : Funcoes.formataDecimal("0.00", valorCofins.doubleValue())).append("</td>");
				html.append("<td width=6>-</td>");
				html.append("<td><b>INSS:").append("</b></td>");
				html.append("<td align=\"right\" width=50>").append(valorInss == null ? "" : Funcoes.formataDecimal("0.00", valorInss.doubleValue())).append("</td>");
				html.append("<td width=6>-</td>");
				html.append("<td><b>PIS:").append("</b></td>");
				html.append("<td align=\"right\" width=50>").append(valorPis == null ? "" : Funcoes.formataDecimal("0.00", valorPis.doubleValue())).append("</td>");
				html.append("</tr>");

				html.append("<tr>");
				html.append("<td><b>% Comissão:").append("</b></td>");
				html.append("<td align=\"right\" width=30>").append(percComissao == null ? "" : Funcoes.formataDecimal("0.00", percComissao.doubleValue())).append("</td>");
				html.append("<td width=6>-</td>");
				html.append("<td><b>Dt. Últ. Baixa:").append("</b></td>");
				html.append("<td align=\"right\" width=75>").append(dataBaixa == null ? "" : Funcoes.formataData("dd/MM/yyyy", dataBaixa)).append("</td>");
				html.append("<td width=6>-</td>");
				html.append("<td><b>ISS ret.:").append("</b></td>");
				html.append("<td align=\"right\" width=50>").append(valorIssRetido == null ? "" : Funcoes.formataDecimal("0.00", valorIssRetido.doubleValue())).append("</td>");
				html.append("<td width=6>-</td>");
				html.append("<td><b>Faturas:").append("</b></td>");
				html.append("<td align=\"left\" colspan=3>").append(codigosFaturas == null ? "" : codigosFaturas).append("</td>");
			} else {
				html.append("<td><b>Detalhes").append("</b></td>");
			}

			html.append("</tr>");
			html.append("</table>");
			html.append("</html>");

			setDetalhes(html.toString());

			repaint();
		}

		/**
		 * Passing nulls to every argument blanks all cells while keeping the labels.
		 */
		public void limparDetalhes() {
			setValores(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
		}
	}

	/**
	 * Colours each row by commission status, darkens the colour when the row is selected, draws
	 * the focus border from UIManager, and shows Boolean cells as a centred checkbox that is
	 * disabled on generated rows.
	 */
	class FaturaRenderer extends DefaultTableCellRenderer {

		public FaturaRenderer() {
		}

		@Override
		public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
			Component c = null;

			// Non-Boolean values use the inherited label; a Boolean gets a new checkbox on each
			// call, showing the value.
			if (!(value instanceof Boolean)) {
				c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
			} else {
				c = new JCheckBox();
				((JCheckBox) c).setSelected(((Boolean) value).booleanValue());
				((JCheckBox) c).setHorizontalAlignment(JCheckBox.CENTER);
			}

			setValue(value);

			if (selected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			// The row's object decides the colour: pending rows get COR_A_PAGAR, generated rows
			// COR_JA_PAGO.
			if (modeloFaturas.getValueAt(row, POSICAO_COLUNA_OBJETO) != null) {
				DadosFaturaComissao fatura = (DadosFaturaComissao) modeloFaturas.getValueAt(row, POSICAO_COLUNA_OBJETO);

				if (!fatura.isComissaoGerada) {
					c.setBackground(COR_A_PAGAR);
				} else {
					c.setBackground(COR_JA_PAGO);
				}

				// The background was just set to a status colour, so a selected row keeps its
				// status hue but 30 steps darker instead of the table's selection colour.
				if (selected && c.getBackground() != table.getSelectionBackground()) {
					c.setBackground(ScreenUtil.escurecerCor(c.getBackground(), 30));
				}
			}

			if (focused) {
				Border border = null;

				if (selected) {
					border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
				} else {
					border = UIManager.getBorder("Table.focusCellHighlightBorder");
				}

				((JComponent) c).setBorder(border);

				// Focus colours from UIManager are applied only to an editable cell that is
				// focused but not selected, which is a Sel cell of a pending row.
				if (!selected && table.isCellEditable(row, column)) {
					Color col = null;

					col = UIManager.getColor("Table.focusCellForeground");

					if (col != null) {
						c.setForeground(col);
					}

					col = UIManager.getColor("Table.focusCellBackground");

					if (col != null) {
						c.setBackground(col);
					}
				}
			} else {
				((JComponent) c).setBorder(noFocusBorder);
			}

			// Disabling the checkbox on generated rows matches isCellEditable, which refuses edits
			// there.
			if (value instanceof Boolean) {
				DadosFaturaComissao fat = (DadosFaturaComissao) modeloFaturas.getValueAt(row, modeloFaturas.findColumn("Objeto"));

				if (fat.isComissaoGerada) {
					c.setEnabled(false);
				} else {
					c.setEnabled(true);
				}
			}

			return c;
		}
	}

	/**
	 * One search result row, filled in pesquisaComissoes and read by the table model, the
	 * renderer, the detail panel and gerarTitulos.
	 */
	class DadosFaturaComissao {

		// CONVENIO:
		Integer codigoConvenio;
		/**
		 * Convenio name shown in the Fantasia Convênio column.
		 */
		String fantasiaConvenio;
		Double percentualComissao;
		String tipoParcela;
		String tipoPagamento;

		// FORMAS PAGAMENTO:
		Integer codigoFormaPagamento;
		String descricaoFormaPagamento;

		// REPRESENTANTE:
		Integer codigoCadastro;
		String fantasiaCadastro;
		String razaoSocialCadastro;

		// FATURA:
		String codigosFaturas;
		Integer codigoNotaFiscal;
		Integer numeroNotaFiscal;

		// REQUISICOES DA FATURA DE FATURA REQUISICAO:
		Double totalMateriaisFaturaRequisicao;
		Double totalExamesFaturaRequisicao;
		/**
		 * Unrounded commission from SQL; the table rounds its copy, calculaTotalComissoes rounds
		 * the sum.
		 */
		BigDecimal valorComissao;

		// GERAÇÃO COMISSÃO:
		String codigoUsuarioComissao;
		Date dataComissao;

		// OUTROS
		Integer quantidadeExames;
		Integer quantidadeRequisicoes;
		Date dataEmissaoFatura;
		Date dataVencimentoFatura;
		Integer codigoFilial;
		/**
		 * True when the search found a commission link for the row; it blocks ticking, disables
		 * the checkbox and sets the green colour.
		 */
		Boolean isComissaoGerada = false;
		/**
		 * Receivable code, or null when the query had none; it chooses the path taken in
		 * gerarTitulos.
		 */
		Integer codigoReceber;
		Integer codigoBaixa;
		Date dataBaixa;
		Double valorTotalBaixa;
		Double valorBaixaComissao;
		Boolean comissaoAutomaticaGerada = false;
		Boolean comissaoManualGerada = false;
		Double valorIss = 0d;
		Double valorCsll = 0d;
		Double valorIrrf = 0d;
		Double valorIssRetido = 0d;
		Double valorCofins = 0d;
		Double valorInss = 0d;
		Double valorPis = 0d;
		/**
		 * The tick state that gerarTitulos reads; every selection action writes it together with
		 * the Sel cell.
		 */
		Boolean selecionado = false;

		/**
		 * Case-insensitive comparison against fantasiaCadastro.
		 */
		public boolean equalsCadastro(String fantasiaCadastro) {
			return this.fantasiaCadastro.equalsIgnoreCase(fantasiaCadastro);
		}
	}

	/**
	 * Modal dialog asking for one date, typed or picked; retorno stays null unless OK is pressed
	 * with a valid date, and the caller reads it with getRetorno after setVisible returns.
	 */
	class DateDialog extends JDialog implements ActionListener {

		JLabel labelMensagem = new JLabel();
		TTextField textData = new TTextField(10, TTextField.DATA);
		JButton buttonCancelar = new JButton("Cancelar");
		JButton buttonOk = new JButton("OK");
		JButton buttonData = new JButton();
		String retorno = null;

		public DateDialog(Frame owner, String titulo, String mensagem) {
			// Modal with the owner frame, so setVisible(true) in gerarTitulos blocks until dispose
			// is called.
			super(owner, true);
			setTitle(titulo);
			labelMensagem.setText(mensagem);

			setLayout(new GridBagLayout());

			buttonCancelar.setMnemonic('C');
			buttonCancelar.addActionListener(this);

			buttonOk.setMnemonic('O');
			buttonOk.addActionListener(this);

			buttonData.setFocusable(false);
			Funcoes.imagemPesquisa(buttonData);
			buttonData.setMinimumSize(new Dimension(20, 20));
			buttonData.setPreferredSize(new Dimension(20, 20));
			buttonData.addActionListener(this);

			textData.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {
					// F2 in the field opens the date picker, as on the main screen.
					if (e.getKeyCode() == KeyEvent.VK_F2) {
						buttonData.doClick();
					}
				}
			});

			GridBagConstraints c = new GridBagConstraints();

			c.gridy = 0;
			c.gridx = 0;
			c.weightx = 1d;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(labelMensagem, c);

			c.gridy++;
			c.gridwidth = 1;
			add(textData, c);

			c.gridx++;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0d;
			add(buttonData, c);

			JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panelBotoes.add(buttonOk);
			panelBotoes.add(buttonCancelar);

			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(panelBotoes, c);

			Funcoes.montaEnter((JComponent) getContentPane());

			// Fixed 180x110 size, not resizable, centred on screen.
			setMinimumSize(new Dimension(180, 110));
			setPreferredSize(new Dimension(180, 110));
			setResizable(false);

			ScreenUtil.centralizar(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// One listener serves all three buttons and tells them apart by source.
			if (e.getSource() == buttonCancelar) {
				retorno = null;
				dispose();
			} else if (e.getSource() == buttonOk) {
				// An empty or invalid date shows a warning, clears the field, refocuses it and
				// leaves the dialog open.
				if (Funcoes.textoVazio(textData) || !Funcoes.verificaData(textData.getText())) {
					Funcoes.mensagem(this, "Insira uma data válida.", Funcoes.MENSAGEM_AVISO);
					textData.clear();
					ScreenUtil.requisitarFoco(textData);
					return;
				}

				// Returns the text as typed; gerarTitulos parses it with the dd/MM/yyyy pattern.
				retorno = textData.getText();
				dispose();
			} else if (e.getSource() == buttonData) {
				Funcoes.mostraData(textData, buttonData, (JPanel) this.getContentPane(), true);
			}
		}

		public String getRetorno() {
			return retorno;
		}
	}
}
