/*
 * Swing screen for browsing the audit trail of database changes and printing it as a report. The
 * user picks a configured table, a start date and optional end date, branch, user and key filters.
 * consultar turns these into a where clause for the traceability service, which fills the upper
 * grid with one row per log entry; each row also carries its LogRastreabilidadeBean as an extra
 * value beyond the visible columns. Selecting a row decodes that entry's operation text into
 * per-column old and new values and shows them in the lower grid, with changed cells highlighted.
 * imprimirRelatorio runs the same decoding for every listed entry, adds the logged-in branch's
 * data, and passes the rows to a stored report layout.
 */
package evtevex.laboratorio.configuracao.log;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.relatorios.log.RelatorioAuditoriaLog;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.log.AuditoriaTabelaDescricaoLogBean;
import evtevex.model.bean.log.AuditoriaTabelaDescricaoLogTabelaBean;
import evtevex.model.bean.log.LogRastreabilidadeBean;
import evtevex.relatorio.Gerador;
import evtevex.service.cadastro.FilialService;
import evtevex.service.log.AuditoriaTabelaDescricaoLogTabelaService;
import evtevex.service.log.AuditoriaTabelaDescricaoService;
import evtevex.service.log.LogRastreabilidadeService;
import evtevex.util.ArraysUtil;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Acts as its own ActionListener for the print, search, date and checkbox controls. As a
 * ThreadFinalizadaListener it gets start and end notifications that lock or unlock the inputs
 * through isExecutandoPesquisa.
 */
public class AuditoriaLog extends FrmCadPadraoBean implements ActionListener, ThreadFinalizadaListener {

	/**
	 * Keys of the variable map handed to the report generator in imprimirRelatorio; the report
	 * layout reads the filter values under these names.
	 */
	private static final String FILTRO_CHAVES = "filtroChaves";
	private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private static final String FILTRO_TABELA = "filtroTabela";
	private static final String FILTRO_USUARIO = "filtroUsuario";
	private static final String FILTRO_FILIAL = "filtroFilial";
	/**
	 * Indexes into rows of modeloMudanca. Those rows hold four values: the three visible columns
	 * plus, at index 3, the log bean that RendererLogs reads to decide the cell colour.
	 */
	private static final int COLUNA_MUDANCA_COLUNA = 0;
	private static final int COLUNA_MUDANCA_VALOR_ANTERIOR = 1;
	private static final int COLUNA_MUDANCA_VALOR_NOVO	= 2;
	private static final int COLUNA_MUDANCA_LOG	= 3;
	/**
	 * Each modeloLog row is added with six values, while only five column names are declared. The
	 * sixth value, at index 5, is the LogRastreabilidadeBean that selection and printing read
	 * back.
	 */
	private final int POSICAO_LOG_TABELA = 5;
	private CheckItemFiltro itemFiltroFilial = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", "");
	private CheckItemFiltro itemFiltroUsuario = new CheckItemFiltro("Usuário", "Filtrar", "Filtrando usuários", "");
	private JPanel painelOpcoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel panelFiltros = new JPanel(new GridBagLayout());
	private JPanel panelChave = new JPanel(new GridBagLayout());
	private JButton buttonImprimir = new JButton("Imprimir");
	private JButton buttonFiltrarFilial = new JButton("Filtrar");
	private JButton buttonFiltarUsuario = new JButton("Filtrar");
	private JButton buttonConsultar = new JButton("Consultar");
	private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);
	private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);
	private JCheckBox checkApenasAlterados = new JCheckBox("Apresentar apenas alterados", true);
	private JComboBox comboBoxTabela = null;
	private TTextField textFieldDataInicial = ComponenteFactory.novoTTextField(10, 4);
	private TTextField textFieldDataFinal = ComponenteFactory.novoTTextField(10, 4);
	private TTextField textFieldChaveConsulta = ComponenteFactory.novoTTextField(100, 3);
	private JLabel labelFilial = new JLabel("Filial:");
	private JLabel labelUsuario = new JLabel("Usuário:");
	private JLabel labelTabela = new JLabel("Tabela:");
	private JLabel labelDataInicial = new JLabel("Data Inicial:");
	private JLabel labelDataFinal = new JLabel("Data Final:");
	private JLabel labelChavePesquisa = new JLabel("Chave Pesquisa:");
	/**
	 * Upper grid listing log entries; consultar fills it, and imprimirRelatorio iterates over it.
	 */
	private ModeloGridTable modeloLog = new ModeloGridTable(new String[]{"Código", "Tipo Operação", "Data Hora", "Tabela", "Usuário"});
	private JTable tableLog = new JTable(modeloLog);
	private JScrollPane scrollPaneLog = new JScrollPane(tableLog);
	/**
	 * Lower grid with the decoded column changes of the selected log entry;
	 * adicionarDadosAlterados rebuilds it on every selection.
	 */
	private ModeloGridTable modeloMudanca = new ModeloGridTable(new String[]{"Coluna", "Valor Anterior", "Valor Novo"});
	private JTable tableMudanca = new JTable(modeloMudanca);
	private JScrollPane scrollPaneMudanca = new JScrollPane(tableMudanca);
	private AuditoriaTabelaDescricaoService auditoriaTabelaDescricaoService = new AuditoriaTabelaDescricaoService();
	private AuditoriaTabelaDescricaoLogTabelaService auditoriaTabelaDescricaoLogTabelaService = new AuditoriaTabelaDescricaoLogTabelaService();
	private LogRastreabilidadeService rastreabilidadeService = new LogRastreabilidadeService(); 
	private SplashMensagem mensagem = null;
	private JTextArea textAreaChave = new JTextArea();
	/**
	 * True while a notified thread is running. habilitaDesabilitaCampo then returns false, and
	 * controlaCampos disables every input and the cancel button.
	 */
	private boolean isExecutandoPesquisa = false;
	/**
	 * Related tables of the chosen audit table, loaded by consultar; their names form the
	 * ras_tabela in-list of the query.
	 */
	Set<AuditoriaTabelaDescricaoLogTabelaBean> auditoriaTabelaDescricaoLogTabelaBeans = null;
	HashMap<String, String> camposAtributosClasse = new HashMap<String, String>();

	/**
	 * The inherited new button is clicked only after montarTela, so every component its handling
	 * may touch already exists.
	 */
	public AuditoriaLog() {
		Funcoes.criaBarraDescricao(this, "Auditoria de log", "Logs de alterações de registros do sistema", "configuracoes/log_audit.jpg");
		montarTela();
		botaoNovo.doClick();
	}

	/**
	 * Hides the inherited edit, delete and save buttons and rebuilds the button bar. Print and the
	 * "only changed" checkbox go on the left; new, cancel and close go on the right.
	 * controlaCampos runs last, after montarPainelFiltro has created comboBoxTabela, which it
	 * dereferences.
	 */
	private void montarTela() {
		setModuloAcesso(getModuloAcesso());
		buttonConsultar.setMnemonic('s');
		botaoEditar.setVisible(false);
		botaoExcluir.setVisible(false);
		botaoSalvar.setVisible(false);
		painelBotoes.removeAll();
		painelBotoes.setLayout(new BorderLayout());
		painelOpcoes.add(buttonImprimir);
		painelOpcoes.add(checkApenasAlterados);
		painelBotoes.add(painelOpcoes, BorderLayout.WEST);
		painelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{botaoNovo, botaoCancelar, botaoFechar}), BorderLayout.EAST);
		buttonImprimir.setMnemonic('i');
		buttonImprimir.addActionListener(this);
		buttonConsultar.addActionListener(this);
		buttonFiltrarFilial.addActionListener(this);
		buttonFiltarUsuario.addActionListener(this);
		// Sets widths per column. The trailing entries match the column counts of each model (five
		// and three).
		modeloLog.setColumnSize(new int []{65, 100, 150, 0, 0}, tableLog);
		modeloMudanca.setColumnSize(new int []{0,0,0}, tableMudanca);
		tableLog.getTableHeader().addMouseListener(modeloLog);
		// Registered for Object.class, so every cell of the change grid goes through RendererLogs,
		// whatever its value type.
		tableMudanca.setDefaultRenderer(Object.class, new RendererLogs());
		tableMudanca.getTableHeader().addMouseListener(modeloMudanca);
		textAreaChave.setWrapStyleWord(true);
		textAreaChave.setLineWrap(true);
		ScreenUtil.montaSaidaTextArea(textAreaChave);
		ScreenUtil.posicionaTextoTopo(textAreaChave);
		montarPainelFiltro();
		controlaCampos();
	}
	
	/**
	 * Lays out painelCentral as four stacked rows: the filter panel, the log grid, the
	 * fixed-height key text area, and the change grid. Only the two grids get weighty 1, so they
	 * share any extra height. The filter panel uses an inner grid of up to nine columns. Row 0
	 * holds the branch filter and the table combo. Row 1 holds the user filter and the two date
	 * fields with their picker buttons. Row 2 holds the key field. Row 3 holds the search button.
	 */
	private void montarPainelFiltro() {		
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.WEST;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(1, 0, 0, 1);
		panelFiltros.setBorder(new TitledBorder("Filtros"));
		Insets padrao = new Insets(0,2,2,0);
		Insets espaco = new Insets(0,20,2,0);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0,2,2,0);
		c.gridwidth = 2;
		itemFiltroFilial.setDados("filiais_postocoleta", new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		itemFiltroFilial.setTamanhoMinimoCheck(new Dimension(130, 20));
		itemFiltroFilial.setTamanhoPreferidoCheck(new Dimension(130, 20));
		panelFiltros.add(itemFiltroFilial, c);
		// The combo is built here, not at field declaration, because montarListaTabela needs the
		// description service, and it may show an error dialog on this screen.
		comboBoxTabela = new JComboBox(montarListaTabela());
		comboBoxTabela.setPreferredSize(new Dimension(20, 20));
		comboBoxTabela.setMinimumSize(new Dimension(20,20));
		c.gridx += 2;
		c.gridwidth = 1;
		c.insets = espaco;
		panelFiltros.add(labelTabela, c);
		c.gridx ++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// A span of 7 makes the combo reach the same right edge as the date row, which uses
		// columns 2 through 8.
		c.gridwidth = 7;		
		c.insets = padrao;
		panelFiltros.add(comboBoxTabela, c);
		itemFiltroUsuario.setDados("usuario", new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
		itemFiltroUsuario.setTamanhoMinimoCheck(new Dimension(130, 20));
		itemFiltroUsuario.setTamanhoPreferidoCheck(new Dimension(130, 20));
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy ++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelFiltros.add(itemFiltroUsuario, c);
		c.gridwidth = 1;
		c.gridx += 2;
		c.insets = espaco;
		panelFiltros.add(labelDataInicial, c);
		c.gridx ++;
		c.insets = padrao;
		textFieldDataInicial.setPreferredSize(new Dimension(87, 20));
		textFieldDataInicial.setMinimumSize(new Dimension(87, 20));
		panelFiltros.add(textFieldDataInicial, c);
		c.gridx ++;
		c.insets = new Insets(0,0,2,0);
		buttonDataInicial.setPreferredSize(new Dimension(20, 20));
		buttonDataInicial.setMinimumSize(new Dimension(20, 20));
		panelFiltros.add(buttonDataInicial, c);
		c.gridx ++;
		c.insets = espaco;
		panelFiltros.add(labelDataFinal, c);
		c.gridx ++;
		c.insets = padrao;
		textFieldDataFinal.setPreferredSize(new Dimension(87, 20));
		textFieldDataFinal.setMinimumSize(new Dimension(87, 20));
		panelFiltros.add(textFieldDataFinal, c);
		c.gridx ++;
		c.insets = new Insets(0,0,2,0);
		buttonDataFinal.setPreferredSize(new Dimension(20, 20));
		buttonDataFinal.setMinimumSize(new Dimension(20, 20));
		panelFiltros.add(buttonDataFinal, c);
		c.gridx ++;
		c.weightx = 1.0;
		c.insets = padrao;
		c.fill = GridBagConstraints.HORIZONTAL;
		// An empty panel with weightx 1 soaks up the remaining width of the date row, so the date
		// fields keep their fixed size at the left.
		panelFiltros.add(new JPanel(), c);
		c.gridx = 0;
		c.gridy ++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panelFiltros.add(labelChavePesquisa, c);
		c.gridx ++;
		textFieldChaveConsulta.setPreferredSize(new Dimension(100, 20));
		textFieldChaveConsulta.setMinimumSize(new Dimension(100, 20));
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 8;
		panelFiltros.add(textFieldChaveConsulta, c);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 9;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		buttonConsultar.setPreferredSize(new Dimension(95, 20));
		buttonConsultar.setMinimumSize(new Dimension(95, 20));
		panelFiltros.add(buttonConsultar, c);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 0;
		painelCentral.add(panelFiltros, constraints);		
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1.0;
		constraints.gridx = 0;
		constraints.gridy++;
		painelCentral.add(scrollPaneLog, constraints);
		GridBagConstraints bagChave = new GridBagConstraints();
		bagChave.fill = GridBagConstraints.BOTH;
		bagChave.gridx = 0;
		bagChave.gridy = 0;
		bagChave.weightx = 1.0;
		bagChave.weighty = 1.0;
		JScrollPane jScrollPane = new JScrollPane(textAreaChave);
		textAreaChave.setEditable(false);
		// Preferred and minimum heights of 50 keep the key area small; its row has weighty 0, so
		// it never grows with the window.
		jScrollPane.setPreferredSize(new Dimension(40, 50));
		jScrollPane.setMinimumSize(new Dimension(40, 50));
		panelChave.add(jScrollPane, bagChave);
		panelChave.setBorder(new TitledBorder("Chave"));		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0;
		constraints.gridy ++;
		painelCentral.add(panelChave, constraints);	
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1.0;
		constraints.gridy++;
		painelCentral.add(scrollPaneMudanca, constraints);	
		// F2 in either date field opens the date picker, through the same action handler as the
		// calendar button.
		textFieldDataInicial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				 if (e.getKeyCode() == KeyEvent.VK_F2) {
					 buttonDataInicial.doClick();
				 }
			}
		});
		textFieldDataFinal.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				 if (e.getKeyCode() == KeyEvent.VK_F2) {
					 buttonDataFinal.doClick();
				 }
			}
		});
		checkApenasAlterados.addActionListener(this);
		tableLog.addMouseListener(modeloLog);
		// Selection changes fire repeatedly while the user drags; events still adjusting are
		// ignored, so the change grid is rebuilt once per final selection.
		tableLog.getSelectionModel().addListSelectionListener(e -> {
			if (e.getValueIsAdjusting()) {
				return;
			}
			logSelecionado(tableLog.getSelectedRow());
		});
	}

	/**
	 * Index -1 means no row is selected, which happens after the grid is cleared. A bean without
	 * operation text has nothing to decode, so the previous change grid is left as is. Decoding
	 * errors are shown in a dialog instead of being propagated to the Swing event thread.
	 */
	private void logSelecionado(int linha) {
		if (linha != -1) {
			LogRastreabilidadeBean logSelecionado = (LogRastreabilidadeBean) modeloLog.getValueAt(linha, POSICAO_LOG_TABELA);
			if (logSelecionado != null && logSelecionado.getOperacao() != null) {
				try {
					adicionarDadosAlterados(logSelecionado);
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível apresentar o log de alterações.\n" + ex.getMessage(), ex.getStackTrace());
				}
			}
		}
	}

	/**
	 * Picks the decoding format from the operation text. When it contains "campo" elements, each
	 * element carries its own name and its old and new values. Otherwise it holds positional new
	 * and old tuples that must be matched against a column list. The change grid is cleared before
	 * the empty-text check, so an entry with no operation leaves the grid empty.
	 */
	private void adicionarDadosAlterados(LogRastreabilidadeBean logSelecionado) throws Exception {
		modeloMudanca.clear();
		String xmlCampos = logSelecionado.getOperacao();
		String[] campos = StringUtil.getValores(xmlCampos,"campo");
		if (Funcoes.textoVazio(xmlCampos)) {
			return;
		}
		ArrayList<LogRegistroMudanca> mudancaBeanAuxs = new ArrayList<LogRegistroMudanca>();
		if (campos != null && campos.length > 0) {
			mudancaBeanAuxs = carregaCamposAntigo(logSelecionado, campos);
		} else {
			mudancaBeanAuxs = carregaCamposNovo(logSelecionado, xmlCampos);
		}
		// The key text is set only when there is something to decode; on the early return above,
		// the area keeps whatever it showed before.
		textAreaChave.setText(logSelecionado.getChave());
		for (LogRegistroMudanca alteracao : mudancaBeanAuxs) {
			// The "only changed" filter applies to updates only. For an update whose old and new
			// values are equal (both null counts as equal), the column is skipped. Inserts and
			// deletes always list every column.
			if (checkApenasAlterados.isSelected() && logSelecionado.getTipoOperacao().equalsIgnoreCase("U") &&  
					Objects.equals(alteracao.getValorAnterior(), alteracao.getValorNovo())) {
				continue;
			}			
			// Shows the field-style column name when the change bean has a non-empty one,
			// otherwise the raw database column name. The log bean is appended as the hidden
			// fourth value for the renderer.
			modeloMudanca.addLine(new Object[]{alteracao.getColunaAlteradaField() != null && !alteracao.getColunaAlteradaField().isEmpty() 
					? alteracao.getColunaAlteradaField() : alteracao.getColunaAlterada(), alteracao.getValorAnterior(), alteracao.getValorNovo(), logSelecionado});
		}		
	}

	/**
	 * Decodes the positional format. The column names come from the log entry itself, or else from
	 * the table's catalog. Each name consumes one value from the new tuple and one from the old
	 * tuple, in order. Inserts read no old values and deletes read no new values, so those sides
	 * stay null. A column with no remaining token gets null. Example: columns "{id,nome,obs}", new
	 * "(7,,x)" gives id=7, nome=null, obs=x.
	 */
	public static ArrayList<LogRegistroMudanca> carregaCamposNovo(LogRastreabilidadeBean logSelecionado, String xmlCampos) throws Exception {			
		ArrayList<LogRegistroMudanca> mudancaBeanAuxs = new ArrayList<LogRegistroMudanca>();
		final boolean isInsert = logSelecionado.getTipoOperacao().equalsIgnoreCase("I");
		final boolean isDelete = logSelecionado.getTipoOperacao().equalsIgnoreCase("D");
		String camposNew = StringUtil.getValor(xmlCampos, "new");		
		final String camposOld = StringUtil.getValor(xmlCampos, "old");		
		String camposNome = logSelecionado.getCampos();
		if (Funcoes.textoVazio(camposNome)) {
			camposNome = getCampos(logSelecionado.getTabela());
		}
		// Strips the braces around the column list, as returned for example by the array_agg text
		// form in getCampos, leaving plain comma-separated names.
		camposNome = camposNome.replace("{", "");
		camposNome = camposNome.replace("}", "");
		camposNew = camposNew.replace("(", "");
		camposNew = camposNew.replace(")", "");
		final String camposOldFinal = camposOld.replace("(", "").replace(")", "");
		// Delimitadores retornados como tokens para detectar valores vazios entre vírgulas
		StringTokenizer tokenizerNew = new StringTokenizer(camposNew, ",", true);
		StringTokenizer tokenizerOld = new StringTokenizer(camposOldFinal, ",", true);
		StringTokenizer tokenizerCampos = new StringTokenizer(camposNome, ",");				
		// Trace for new "7,,x": the tokens are "7" "," "," "x". For id, the code takes "7" and
		// then skips its trailing comma. For nome, it takes "," and maps it to null. For obs, it
		// takes "x", and nothing remains to skip. A comma read as the value marks an empty slot. A
		// real value is followed by one separator comma that must be consumed.
		while (tokenizerCampos.hasMoreTokens()) {
			final String campo = tokenizerCampos.nextToken();
			String valorNovo = null;
			if (!isDelete) {
				if (tokenizerNew.hasMoreTokens()) {
					valorNovo = tokenizerNew.nextToken();
					if (valorNovo.equals(",")) {
						valorNovo = null;
					} else {
						// Consumes the separator after a non-empty value; at the last column no
						// token remains, so the check avoids NoSuchElementException.
						if (tokenizerNew.hasMoreTokens()) {
							tokenizerNew.nextToken();
						}						
					}										
				}								
			}
			String valorAlterado = null;
			// Old values are absent from inserts; reading them would shift the tuple alignment for
			// nothing.
			if (!isInsert) {
				if (tokenizerOld.hasMoreTokens()) {
					valorAlterado = tokenizerOld.nextToken();
					if (valorAlterado.equals(",")) {
						valorAlterado = null;						
					} else {
						if (tokenizerOld.hasMoreTokens()) {
							tokenizerOld.nextToken();
						}						
					}										
				}				
			}
			LogRegistroMudanca mudancaBeanAux = new LogRegistroMudanca();
			mudancaBeanAux.setTabelaAlterada(logSelecionado.getTabela());
			mudancaBeanAux.setColunaAlterada(campo);
			mudancaBeanAux.setValorAnterior(valorAlterado);
			mudancaBeanAux.setValorNovo(valorNovo);
			mudancaBeanAux.setTipoOperacao(logSelecionado.getTipoOperacao());
			mudancaBeanAux.setCodigoLogTabela(logSelecionado.getCodigo().toString());
			mudancaBeanAux.setUsuarioAlteracao(logSelecionado.getUsuario());
			mudancaBeanAux.setChave(logSelecionado.getChave());
			mudancaBeanAux.setDataHoraAlteracao(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", logSelecionado.getDataHora()));
			mudancaBeanAuxs.add(mudancaBeanAux);			
		}
		return mudancaBeanAuxs;
	}	
	
	/**
	 * Reads a table's live column names from the PostgreSQL catalog. attnum > 0 drops system
	 * columns, NOT attisdropped drops removed columns, and ORDER BY attnum keeps declaration
	 * order, which positional decoding depends on. The name is embedded in a quoted literal cast
	 * to regclass, so an unknown table makes the query fail. Both a failure and an empty result
	 * become an Exception with the table name. The statement is closed in every case.
	 */
	private static String getCampos(String tabela) throws Exception {
		StringBuilder buf = new StringBuilder();		
		buf.append(" SELECT array_agg(col) as campos ");
		buf.append("   FROM (SELECT attname as col ");
		buf.append("           FROM pg_attribute ");
		buf.append("          WHERE attrelid = '").append(literalSql(tabela)).append("'::regclass ");
		buf.append("            AND attnum > 0 ");
		buf.append("            AND NOT attisdropped ");
		buf.append("          ORDER BY attnum) as tabela ");
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				return rs.getString("campos");
			}
			throw new Exception("Não foi possível obter os campos da tabela \"" + tabela + "\".");
		} catch (SQLException e) {
			throw new Exception("Não foi possível obter os campos da tabela \"" + tabela + "\".\n" + e.getMessage());
		} finally {
			Conexao.fecharStatement(st);
		}		
	}

	/**
	 * Decodes the per-field format: each "campo" element yields one change, with its own "nome",
	 * "new" and "old" parts. No positional alignment is involved, so insert and delete need no
	 * special handling here.
	 */
	public static ArrayList<LogRegistroMudanca> carregaCamposAntigo(LogRastreabilidadeBean logSelecionado, String[] campos) throws Exception {

		ArrayList<LogRegistroMudanca> mudancaBeanAuxs = new ArrayList<LogRegistroMudanca>();

		for (String campoXml : campos) {
			LogRegistroMudanca mudancaBeanAux = new LogRegistroMudanca();
			String atributoCampoBanco = StringUtil.getValor(campoXml,"nome");
			String valorNovo = StringUtil.getValor(campoXml,"new");
			String valorAlterado = StringUtil.getValor(campoXml,"old");
			mudancaBeanAux.setTabelaAlterada(logSelecionado.getTabela());
			mudancaBeanAux.setColunaAlterada(atributoCampoBanco);
			mudancaBeanAux.setValorAnterior(valorAlterado);
			mudancaBeanAux.setValorNovo(valorNovo);
			mudancaBeanAux.setTipoOperacao(logSelecionado.getTipoOperacao());
			mudancaBeanAux.setCodigoLogTabela(logSelecionado.getCodigo().toString());
			mudancaBeanAux.setUsuarioAlteracao(logSelecionado.getUsuario());
			mudancaBeanAux.setChave(logSelecionado.getChave());
			mudancaBeanAux.setDataHoraAlteracao(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", logSelecionado.getDataHora()));
			mudancaBeanAuxs.add(mudancaBeanAux);			
		}
		return mudancaBeanAuxs;
	}

	/**
	 * On failure the error is shown, and an empty array is returned so the combo is still built.
	 * consultar then stops with "Nenhuma tabela configurada" because the combo has no items.
	 */
	private Object[] montarListaTabela() {
		try {
			return auditoriaTabelaDescricaoService.getListaTabelaDescricaoUser();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível montar combo de tabelas.", e.getStackTrace());
			return Collections.EMPTY_LIST.toArray();
		}
	}

	/**
	 * Returns null when nothing is selected. consultar checks the item count before using it.
	 */
	private AuditoriaTabelaDescricaoLogBean getTabelaSelecionada() {
		return (AuditoriaTabelaDescricaoLogBean) comboBoxTabela.getSelectedItem();
	}

	 /**
	  * Builds a CheckItemFiltro whose progress text is "Filtrando " plus the title, then
	  * configures its data source, columns, ordering and hint column in one step.
	  */
	 public CheckItemFiltro filtroItens(String titulo, String filtro, String tabela, String[] campos, String[] colunas,
		 int[] tamanhoColunas, int colunaHint, int[] colunasSelecionaveis, int colunaOrdenacao, boolean considerarComoSelect, boolean pesquisaAvancada, boolean executarAoAbrir) {
		 CheckItemFiltro itemFiltro = new CheckItemFiltro(titulo, "Filtrar", "Filtrando " + titulo, filtro, colunasSelecionaveis, colunaOrdenacao, pesquisaAvancada);
		 itemFiltro.setDados(tabela, campos, colunas, tamanhoColunas, colunaOrdenacao, considerarComoSelect, pesquisaAvancada, executarAoAbrir);
		 itemFiltro.setColunaHint(colunaHint);
		 return itemFiltro;
	 }

	/**
	 * Access-module code of this screen. montarTela passes it to setModuloAcesso.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0501200000");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatch is by event source. The date buttons open a picker that writes into their
		// paired text field.
		if (e.getSource().equals(buttonImprimir)) {
			imprimirRelatorio();
		} else if (e.getSource().equals(buttonConsultar)) {
			consultar();
		} else if (e.getSource().equals(buttonDataInicial)) {
			Funcoes.mostraData(textFieldDataInicial, buttonDataInicial, panelFiltros, true);
		} else if (e.getSource().equals(buttonDataFinal)) {
			Funcoes.mostraData(textFieldDataFinal, buttonDataFinal, panelFiltros, true);
		} else if (e.getSource() == checkApenasAlterados) {
			if (tableLog.getSelectedRow() != -1) {
				logSelecionado(tableLog.getSelectedRow());
			}
		}
	}

	/**
	 * Builds the report rows from every log entry in the upper grid, not just the selected one.
	 * Each entry is decoded with the same two formats used on screen. The logged-in branch's
	 * address and identity fields are copied into every change bean. Each bean is then flattened
	 * by reflection into a row whose columns are named by camposBanco. Rows are sorted by log
	 * code, and the layout stored under the report's module code is run in preview, with the
	 * current filters as report variables.
	 */
	private void imprimirRelatorio() {
		try {
			mensagem = SplashMensagem.getInstancia(this);
			ModeloGridTable modeloImpressao = new ModeloGridTable(camposBanco());			
			// The branch comes from Variaveis.filialPadrao, not from the branch filter. Every
			// printed row carries that single branch's header data.
			FilialBean filialBeanLogada = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
			List<LogRegistroMudanca> mudancaBeanAuxs = new ArrayList<LogRegistroMudanca>();
			if (modeloLog.getRowCount() > 0) {
				mensagem.mostrar("Aguarde...");
			}
			for (int linha = 0; linha < modeloLog.getRowCount(); linha++) {
				LogRastreabilidadeBean logSelecionado = (LogRastreabilidadeBean) modeloLog.getValueAt(linha, POSICAO_LOG_TABELA);
				String xmlCampos = logSelecionado.getOperacao();
				String[] campos = StringUtil.getValores(xmlCampos, "campo");			
				if (campos == null || campos.length == 0) {
					mudancaBeanAuxs.addAll(carregaCamposNovo(logSelecionado, xmlCampos));
				} else {
					mudancaBeanAuxs.addAll(carregaCamposAntigo(logSelecionado, campos));
				}
				// Walks the whole accumulated list each time, so earlier beans are stamped again
				// with the same branch values. The end result is that every bean carries the
				// branch data.
				for (LogRegistroMudanca mudancaBeanAux : mudancaBeanAuxs) {
					mudancaBeanAux.setCepFilial(filialBeanLogada.getCep());
					mudancaBeanAux.setCNESFilial(filialBeanLogada.getCnes());
					mudancaBeanAux.setCnpjFilial(filialBeanLogada.getCnpj());
					mudancaBeanAux.setCodigoBairroFilial(filialBeanLogada.getBairro() != null ? filialBeanLogada.getBairro().getCodigo() : null);
					mudancaBeanAux.setCodigoCidadeFilial(filialBeanLogada.getCidade() != null ? filialBeanLogada.getCidade().getCodigo().toString() : null);
					mudancaBeanAux.setCodigoFilial(filialBeanLogada.getCodigo().toString());
					mudancaBeanAux.setComplementoFilial(filialBeanLogada.getComplemento());
					mudancaBeanAux.setDescricaoBairroFilial(filialBeanLogada.getBairro() != null ? filialBeanLogada.getBairro().getDescricao() : null);
					mudancaBeanAux.setDescricaoCidadeFilial(filialBeanLogada.getCidade() != null ? filialBeanLogada.getCidade().getNome() : null);
					mudancaBeanAux.setDescricaoFilial(filialBeanLogada.getDescricao());
					mudancaBeanAux.setEnderecoFilial(filialBeanLogada.getEndereco());
					mudancaBeanAux.setEstadoCidadeFilial(filialBeanLogada.getCidade() != null ? filialBeanLogada.getCidade().getUf() : null);
					mudancaBeanAux.setFaxFilial(filialBeanLogada.getFax());
					mudancaBeanAux.setFoneFilial(filialBeanLogada.getFone());
					mudancaBeanAux.setRazaoSocialFilial(filialBeanLogada.getRazaoSocial());
				}
			}
			Class<?> classGenerica = Class.forName(new LogRegistroMudanca().getClass().getCanonicalName());
			// Cada atributo declarado é lido pelo getter correspondente, na ordem de declaração
			for (LogRegistroMudanca mudancaBeanAux : mudancaBeanAuxs) {
				Object object = mudancaBeanAux;
				Object[] o = new Object[camposBanco().length];
				int i = 0;
				// The code relies on LogRegistroMudanca declaring its fields in the same order and
				// number as camposBanco. Field i fills column i, and a field without a public
				// no-argument getter leaves its column null after an error dialog.
				for (Field fildObject : object.getClass().getDeclaredFields()) {
					fildObject.setAccessible(true);
					try {
						Method method = classGenerica.getMethod(metodo(fildObject));
						// The operation code is stored as a single letter;
						// Tipos.getTipoOperacaoLog turns it into the display text used in the
						// upper grid.
						if (method.getName().equalsIgnoreCase("getTipoOperacao")) {
							o[i] = Tipos.getTipoOperacaoLog(method.invoke(object).toString());
						} else {							
							o[i] = method.invoke(object);	
						}						
					} catch (Exception e) {
						e.printStackTrace();
						ErrorLogger.mostraMensagem(this, "Método não encontrado : " + metodo(fildObject), e.getStackTrace());
					}
					i++;
				}
				modeloImpressao.addLine(o);
			}
			StringBuilder sql = new StringBuilder();
			sql.setLength(0);
			sql.append("select rel_xml from relatoriosistema where rel_codigo = ");
			sql.append(RelatorioAuditoriaLog.getModuloAcesso());
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());
			if (modeloImpressao.getRowCount() > 0) {
				// Sorts on codigoLogTabela, so changes from the same log entry stay together in
				// the report.
				modeloImpressao.ordenarColunaAvancado(modeloImpressao.findColumn("codigoLogTabela"), modeloImpressao.findColumn("codigoLogTabela"), 1, false);
				if (rs.next()) {
					Map<String, Object> variaveis = new HashMap<String, Object>();
					variaveis.put(FILTRO_FILIAL, itemFiltroFilial.getSelecionados(0));
					variaveis.put(FILTRO_USUARIO, itemFiltroUsuario.getSelecionados(0));										
					// toString of the selected combo item is the table label shown in the report
					// header.
					variaveis.put(FILTRO_TABELA, comboBoxTabela.getSelectedItem().toString());
					// Dates are passed back in dd/MM/yyyy for display. Empty fields become an
					// empty string, so the variables are always present.
					if (!Funcoes.textoVazio(textFieldDataInicial.getText())) {
						variaveis.put(FILTRO_DATA_INICIAL, Funcoes.formataData("dd/MM/yyyy", textFieldDataInicial.getText()));
					} else {
						variaveis.put(FILTRO_DATA_INICIAL, "");
					}
					if (!Funcoes.textoVazio(textFieldDataFinal.getText())) {
						variaveis.put(FILTRO_DATA_FINAL, Funcoes.formataData("dd/MM/yyyy", textFieldDataFinal.getText()));
					} else {
						variaveis.put(FILTRO_DATA_FINAL, "");
					}
					variaveis.put(FILTRO_CHAVES, textFieldChaveConsulta.getText());
					Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
					gerador.setPreVisualizar(true);
					gerador.executar(rs.getString("rel_xml"), modeloImpressao, variaveis);
				} else {
					Funcoes.mensagem(this, "Relatório não possui layout.", Funcoes.MENSAGEM_AVISO);
				}				
			} else {			
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
			}			
			// The splash is cleared on the normal path, in the catch and again in finally. Every
			// exit, including an exception before the splash is shown, ends with it hidden.
			mensagem.apagar();
		} catch (Exception e) {
			mensagem.apagar();
			ErrorLogger.mostraMensagem(this, "Não foi possível imprimir relatório de log.", e.getStackTrace());
		} finally {
			mensagem.apagar();
		}
	}

	/**
	 * Derives the getter name from a field name: "valorNovo" gives "getValorNovo". Only the first
	 * character is upper-cased, so fields whose getters follow another naming rule are not found.
	 */
	private String metodo(Field fildObject) {
		return "get".concat(fildObject.getName().substring(0, 1).toUpperCase() + fildObject.getName().
				substring(1, fildObject.getName().length()));
	}

	/**
	 * Requires at least one table in the combo and a start date; the end date is optional. Both
	 * grids are cleared before querying, so a failed query leaves them empty. Each early return
	 * after the splash is shown clears the splash again.
	 */
	private void consultar() {
		textAreaChave.setText("");
		if (comboBoxTabela.getItemCount() == 0) {
			Funcoes.mensagem(this, "Nenhuma tabela configurada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(comboBoxTabela);
			return;
		}
		if (Funcoes.textoVazio(textFieldDataInicial.getText())) {
			Funcoes.mensagem(this, "Informa a data inicial.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFieldDataInicial);
			return;
		}
		mensagem = SplashMensagem.getInstancia(this);
		mensagem.mostrar("Pesquisando. Aguarde...");
		modeloLog.clear();
		modeloMudanca.clear();
		StringBuilder sqlConsultaLog = new StringBuilder();
		StringBuilder tabelasRelacionadas = new StringBuilder();
		StringBuilder filial = new StringBuilder();
		StringBuilder usuarios = new StringBuilder();
		String[] filialSelecionada = itemFiltroFilial.getSelecionados(0);
		String[] usuariosSelecionados = itemFiltroUsuario.getSelecionados(0);
		AuditoriaTabelaDescricaoLogBean tabela = getTabelaSelecionada();
		// Dates are converted to yyyy-MM-dd and compared against ras_datahora cast to date, so
		// both bounds are inclusive whole days.
		String dataInicial = Funcoes.formataData("yyyy-MM-dd", textFieldDataInicial.getText());
		String dataFinal = null;
		if (!Funcoes.textoVazio(textFieldDataFinal)) {
			dataFinal = Funcoes.formataData("yyyy-MM-dd", textFieldDataFinal.getText());
		} 		
		try {
			auditoriaTabelaDescricaoLogTabelaBeans = auditoriaTabelaDescricaoLogTabelaService.getListaTabelaRelacionada(tabela.getCodigo());
		} catch (Exception e) {
			mensagem.apagar();
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar lista de tabelas relacionadas ao log.", e.getStackTrace());
			return;
		}
		montaSqlTabelaRelacionada(tabelasRelacionadas, auditoriaTabelaDescricaoLogTabelaBeans);
		// Entries are limited to the tables related to the selected audit table. For example,
		// related tables "exame" and "paciente" give ras_tabela in ('exame','paciente').
		sqlConsultaLog.append(" where ras_tabela in (").append(tabelasRelacionadas).append(")");
		sqlConsultaLog.append(" and cast(ras_datahora as date) >= '").append(literalSql(dataInicial)).append("'");
		if (dataFinal != null) {
			sqlConsultaLog.append(" and cast(ras_datahora as date) <= '").append(literalSql(dataFinal)).append("'");
		}
		montaSqlFilialUserSelecionados(filial, filialSelecionada);
		// Each helper call gets its own empty builder, because the helper puts a comma before
		// every value once the builder is non-empty.
		if (filialSelecionada != null && filialSelecionada.length > 0) {
			sqlConsultaLog.append(" and ras_filialorigem in(").append(filial.toString()).append(")");
		}
		montaSqlFilialUserSelecionados(usuarios, usuariosSelecionados);
		if (usuarios != null && !usuarios.toString().isEmpty()) {																	
			sqlConsultaLog.append(" and ras_loginusuario in(").append(usuarios).append(")");
		}
		if (!Funcoes.textoVazio(textFieldChaveConsulta.getText())) {
			// The key text matches anywhere inside ras_chave; single quotes are doubled so they
			// stay inside the SQL literal.
			sqlConsultaLog.append(" and ras_chave like '%").append(textFieldChaveConsulta.getText().replace("'", "''")).append("%'");
		}
		try {
			// The query orders by branch and time, but the grid is re-sorted by the "Data Hora"
			// column afterwards. The displayed order is the one set by that sort.
			sqlConsultaLog.append(" order by ras_filialorigem, ras_datahora");
			Set<LogRastreabilidadeBean> logRastreabilidadeBeans = rastreabilidadeService.load(sqlConsultaLog.toString());				
			for (LogRastreabilidadeBean log : logRastreabilidadeBeans) {
				modeloLog.addLine(new Object[]{log.getCodigo(), Tipos.getTipoOperacaoLog(log.getTipoOperacao()), Funcoes.formataData("dd/MM/yyyy HH:mm:ss", log.getDataHora()), 
					log.getTabela(), log.getUsuario(), log});
			}
			modeloLog.ordenarColunaSemTrocarSentido(modeloLog.findColumn("Data Hora"));
		} catch (Exception e) {
			mensagem.apagar();
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar lista de registro de logs", e.getStackTrace());
			return;
		}
		mensagem.apagar();
	}

	/**
	 * Appends each value as a quoted SQL literal, separated by commas. For example, {"1","2"}
	 * gives '1','2'. A null or empty array leaves the builder empty, and the callers then skip the
	 * clause.
	 */
	private void montaSqlFilialUserSelecionados(StringBuilder sql, String[] listaSelecionados) {
		if (listaSelecionados != null) {
			for (String selecionado : listaSelecionados) {
				// Separa os valores adjacentes com vírgula
				if (sql.length() > 0) {
					sql.append(",");
				}
				sql.append("'");
				sql.append(literalSql(selecionado));
				sql.append("'");
			}				
		}
	}

	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal; null is
	 * returned as null.
	 */
	private static String literalSql(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Builds the comma-separated list of quoted table names. Each name is trimmed before quoting.
	 */
	private void montaSqlTabelaRelacionada(StringBuilder tabelasRelacionadas,
			Set<AuditoriaTabelaDescricaoLogTabelaBean> auditoriaTabelaDescricaoLogTabelaBeans) {
		for (AuditoriaTabelaDescricaoLogTabelaBean auditoriaTabelaDescricaoLogTabelaBean : auditoriaTabelaDescricaoLogTabelaBeans) {
			if (tabelasRelacionadas.length() > 0) {
				tabelasRelacionadas.append(",");
			}
			tabelasRelacionadas.append("'");
			tabelasRelacionadas.append(literalSql(auditoriaTabelaDescricaoLogTabelaBean.getTabela().trim()));
			tabelasRelacionadas.append("'");
		}
	}

	/**
	 * Every input follows habilitaDesabilitaCampo. Printing is then disabled when the user has no
	 * access to the report module, even if the form state would allow it. Cancel is the inverse of
	 * the running flag, so it is off only while a notified thread runs.
	 */
	@Override
	protected void controlaCampos() {
		buttonConsultar.setEnabled(habilitaDesabilitaCampo());
		buttonDataFinal.setEnabled(habilitaDesabilitaCampo());
		buttonDataInicial.setEnabled(habilitaDesabilitaCampo());
		buttonFiltarUsuario.setEnabled(habilitaDesabilitaCampo());
		buttonFiltrarFilial.setEnabled(habilitaDesabilitaCampo());
		buttonImprimir.setEnabled(habilitaDesabilitaCampo());
		checkApenasAlterados.setEnabled(habilitaDesabilitaCampo());
		textFieldChaveConsulta.setEnabled(habilitaDesabilitaCampo());
		textFieldDataFinal.setEnabled(habilitaDesabilitaCampo());
		textFieldDataInicial.setEnabled(habilitaDesabilitaCampo());
		comboBoxTabela.setEnabled(habilitaDesabilitaCampo());
		itemFiltroFilial.setEnabled(habilitaDesabilitaCampo());
		itemFiltroUsuario.setEnabled(habilitaDesabilitaCampo());
		if (!Acesso.getAcesso(RelatorioAuditoriaLog.getModuloAcesso())) {
			buttonImprimir.setEnabled(false);
		}
		if (isExecutandoPesquisa) {
			botaoCancelar.setEnabled(false);
		} else {		
			botaoCancelar.setEnabled(true);
		}
	}

	/**
	 * While a notified thread runs, everything is disabled. Otherwise the result depends only on
	 * the inherited status value being 2 or 3.
	 */
	private boolean habilitaDesabilitaCampo() {
		if (isExecutandoPesquisa) {
			return false;
		}
		return getStatus() == 3 || getStatus() == 2;
	}

	@Override
	protected void limparCampos() {
		modeloLog.clear();
		modeloMudanca.clear();
		if (comboBoxTabela.getSelectedObjects() != null && comboBoxTabela.getSelectedObjects().length >0) {
			comboBoxTabela.setSelectedIndex(0);
		}
		textFieldChaveConsulta.setText("");
		textFieldDataFinal.setText("");
		textFieldDataInicial.setText("");
		itemFiltroFilial.setEnabled(false);
		itemFiltroUsuario.setEnabled(false);
		textAreaChave.setText("");
	}

	/**
	 * Column names of the print model: the branch constants followed by the change fields. The
	 * order must match the declared field order of LogRegistroMudanca, because imprimirRelatorio
	 * fills columns by field position.
	 */
	private String[] camposBanco() {
		return ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoLogTabela",
			"dataHoraAlteracao", "codigoUsuarioAlteracao", "tabelaAlterada", "tipoOperacao", "colunaAlterada",
			"valorAnterior", "valorNovo", "colunaAlteradaField", "chave"});
	}

	/**
	 * These inherited hooks return null, false or do nothing, because the screen only queries and
	 * prints; it never edits or saves a record.
	 */
	@Override
	protected AbstractThreadBean pesquisar() { return null; }

	@Override
	protected AbstractThreadBean getBeanPreenchido() { return null; }

	@Override
	protected void preencherCampos(AbstractThreadBean bean) { }

	@Override
	protected String getCopiaFiliais() { return null; }

	@Override
	public boolean validaCampos() { return false; }

	@Override
	public String getRetornoParaPesquisa() { return null; }

	@Override
	public String getCampoRetornoParaPesquisa() { return null; }

	@Override
	public void threadIniciada(EventObject e) {
		isExecutandoPesquisa = true;
		controlaCampos();
	}

	@Override
	public void threadFinalizada(EventObject e) {
		isExecutandoPesquisa = false;
		controlaCampos();
	}

	/**
	 * Colours whole rows of the change grid. Every cell of an insert or delete is red, because all
	 * of its values are new or removed. An update row is red only when its old and new values
	 * differ; null and null count as equal. Other rows are white. A new opaque JLabel is built for
	 * each cell, with the table's font, and null values are shown as empty text.
	 */
	class RendererLogs extends DefaultTableCellRenderer{

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column){

			// Reads the sibling cells of the same row from the model, so the colour is the same
			// for all three columns.
			ModeloGridTable modelo = (ModeloGridTable) table.getModel();
			String valorAnterior = (String) modelo.getValueAt(row, COLUNA_MUDANCA_VALOR_ANTERIOR);
			String valorNovo = (String) modelo.getValueAt(row, COLUNA_MUDANCA_VALOR_NOVO);
			LogRastreabilidadeBean log = (LogRastreabilidadeBean) modelo.getValueAt(row, COLUNA_MUDANCA_LOG);
			JLabel retorno = new JLabel();
			if (log.getTipoOperacao().equalsIgnoreCase("I") || 
					log.getTipoOperacao().equalsIgnoreCase("D") || 
					!Objects.equals(valorAnterior, valorNovo)) {
				retorno.setBackground(Color.RED);
			} else {			
				retorno.setBackground(Color.WHITE);
			}
			retorno.setFont(table.getFont());
			retorno.setText((value == null) ? "" : value.toString());
			retorno.setOpaque(true);
			return retorno;
		}
	}
}
