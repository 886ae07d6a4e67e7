/*
 * Loads an existing fatura on a background thread and turns it into an editable Swing table with
 * one row per requisição, holding its exams and materials, followed by a grand-total row. run
 * builds the main query through sqlFaturadas and checks whether the fatura is already conferida or
 * has a nota fiscal attached. It then walks the result set, grouping consecutive rows into
 * DadosFaturamento objects through adicionaRequisicao, adicionaExame and pegaMateriais. Table
 * listeners recompute totals through Calculos, and calculaCotaExame charges unmet exam quotas.
 * Setters such as setCodigoFatura and setPararSeConferida must be called before start, and
 * registered ThreadFinalizadaListeners are told when run begins and ends.
 */
package evtevex.laboratorio.util.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.TabelaANS;
import evtevex.comum.TelaLocalizar;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosExamePaiAgrupamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosMaterialFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.eletronico.AbstractFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.FabricaFaturaEletronica;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.enums.EnumTipoRateio;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Classe para auxiliar o processo de faturamento.
 *
 * Esta classe efetua a busca da fatura que for passada, analisando todas
 * as requisições associadas. Internamente, chama as classes para efetuar os
 * cálculos dos valores, conforme a configuração do convênio.
 */
public class BuscaFatura extends Thread implements LinhasRemovidasListener {

	/**
	 * Lista de listeners de atualizações.
	 */
	private final EventListenerList listenerList = new EventListenerList();

	/**
	 * Holds the progress bar while loading; when loading stops early (already conferida, blocking
	 * nota fiscal, or no rows) its contents are replaced by status labels.
	 */
	private final JPanel panelProgresso;

	/**
	 * Single-column grid placed below the progress area; mostraMensagem appends one label per
	 * message here.
	 */
	private final JPanel panelMensagens;

	/**
	 * Host panel supplied by the caller; run empties it and, on the Swing thread, switches it to
	 * BorderLayout with the table's scroll pane in the center once loading succeeds.
	 */
	private final JPanel panel;

	/**
	 * Caller's button, enabled again when run stops, both on the early returns and in the final
	 * cleanup.
	 */
	private final JButton button;

	private final Frame owner;

	/**
	 * Created in run only when the query returns rows; the key, selection and row-removal handlers
	 * assume it exists.
	 */
	private JTable tabela;

	private JScrollPane scroll;

	/**
	 * Row model whose last row is the DadosTotalGeral once loading completes; valorRestante,
	 * linhaRemovida and the selection handler all read the total at getRowCount() - 1.
	 */
	private LinhasTabela modeloTabela;

	/**
	 * Progress bar whose maximum is reset to the number of result rows; each pass of the grouping
	 * loop adds one.
	 */
	private JProgressBar progresso;

	/**
	 * Vertical offset handed to the next mostraMensagem label, starting at 5 and growing by 15 per
	 * label.
	 */
	private int linha = 5;

	/**
	 * Raw fatura code from setCodigoFatura; it reaches SQL only through codigoFaturaNumerico.
	 */
	private String codigoFatura;

	/**
	 * Sort code of the fatura's convênio, read from the ordemFatura column of the first row;
	 * together with an A-type filial, the value S turns on food-type grouping in
	 * isOrdenaFaturaAlimentos.
	 */
	private String ordemFatura = null;

	/**
	 * Whether both editors show the selection checkbox; run passes false instead whenever a
	 * warning popup was produced.
	 */
	private boolean showCheckBox = false;

	/**
	 * When true, a fatura with a conference date ends run with a label instead of being loaded.
	 */
	private boolean pararSeConferida = false;

	/**
	 * Set in run when the fatura has a conference date and loading still continues; read back
	 * through getConferida.
	 */
	private boolean conferida = false;

	/**
	 * When false, an attached open or printed nota fiscal blocks loading; when true the nota only
	 * adds a warning to the popup.
	 */
	private boolean permitirAbrirConferida = false;

	/**
	 * Controls whether the conferida and nota fiscal warnings are put into the popup.
	 */
	private boolean mostrarMensagemSeConferida = true;

	private boolean acessoAlterarTodosCamposFatEletronico = false;

	/**
	 * Passed unchanged to both EditorDadosFaturamento instances built in run.
	 */
	private boolean isVerificarConferidos = false;

	/**
	 * Starts from the global exam-price decimals; run replaces it when the convênio opts into its
	 * own setting, and it is then copied into every DadosFaturamento, every exam and the total.
	 */
	private int casasDecimais = ParametrosGerais.getCasasPrecoExame();

	/**
	 * Rounding mode paired with casasDecimais, chosen the same way and copied into the same
	 * objects.
	 */
	private RoundingMode tipoArredondamento = ParametrosGerais.getArredondamentoPrecoExame();

	/**
	 * Cache of child-exam data keyed as filial.exame.material, recreated at the start of every
	 * run.
	 */
	private Map<String, DadosExames> listaExames;

	/**
	 * Cache of child material data keyed as filial.material, recreated at the start of every run.
	 */
	private Map<String, DadosMaterial> listaMateriais;

	/**
	 * AMB code lookup keyed as filial.exame.material.convênio plus an optional .metodologia
	 * suffix; adicionaExame reads it and falls back to ExameUtil on a miss.
	 */
	private Map<String, String> listaAMB;

	private ConvenioService convenioService = new ConvenioService();

	private ExameService exameService = new ExameService();

	/**
	 * Convênio of the first result row; stays null until run reads a row, so the selection handler
	 * and calculaCotaExame only work after rows were loaded.
	 */
	private Integer codigoConvenio = null;

	/**
	 * Optional label set through setAtualizaLabelValorRestante; when present, each selection
	 * change writes the recalculated total into it.
	 */
	private JLabel labelValorRestante = null;

	/**
	 * One Registro per requisição flagged deveGuia, holding the flag, filial and requisição codes;
	 * setRequisicoesSemPedidoGuia can replace it with a caller's list so entries land there.
	 */
	private List<Registro> requisicoesSemPedidoGuia = new ArrayList<>();

	/**
	 * Same as the seven-argument constructor, plus the popup switch; the delegating call has to
	 * come first, so the extra flags are assigned after it.
	 */
	public BuscaFatura(Frame owner, JPanel panel, JButton button, boolean showCheckBox, boolean permitirAbrirConferida,
			boolean mostrarMensagemSeConferida, boolean isVerificarConferidos, ThreadFinalizadaListener telaListener) {
		this(owner, panel, button, showCheckBox, permitirAbrirConferida, isVerificarConferidos, telaListener);
		this.mostrarMensagemSeConferida = mostrarMensagemSeConferida;
		this.isVerificarConferidos = isVerificarConferidos;
	}

	/**
	 * Lays out the host panel and registers the optional listener; no database work happens until
	 * run. The caller must pass a non-null panel, because its layout is replaced at once.
	 */
	public BuscaFatura(Frame owner, JPanel panel, JButton button, boolean showCheckBox, boolean permitirAbrirConferida,
			boolean isVerificarConferidos, ThreadFinalizadaListener telaListener) {
		// Gives the thread a fixed name so it can be told apart from other threads in dumps and
		// logs.
		super("Thread - busca faturamento");
		this.setPriority(NORM_PRIORITY);
		this.panel = panel;
		this.button = button;
		this.owner = owner;
		this.showCheckBox = showCheckBox;
		this.permitirAbrirConferida = permitirAbrirConferida;
		this.isVerificarConferidos = isVerificarConferidos;

		this.panel.setLayout(new GridBagLayout());

		panelMensagens = new JPanel(new GridLayout(0, 1));

		panelProgresso = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		// The progress area takes the first grid cell and all extra space in both directions.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		this.panel.add(panelProgresso, c);

		// The message panel goes one grid row lower and gets no extra space, so it keeps its
		// natural height.
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;

		this.panel.add(panelMensagens, c);

		if (telaListener != null) {
			this.addThreadListener(telaListener);
		}
	}

	/**
	 * Performs the whole load: main query, conferida and nota fiscal checks, building the table
	 * and its handlers, grouping rows into requisições, and the electronic-billing error check.
	 * Every exit, including the early returns, passes through finally, which closes both
	 * statements, enables the button and fires threadFinalizada.
	 */
	public void run() {

		// The caches are recreated here, so each run of the thread starts without exam, material
		// or AMB data from a previous load.
		listaExames = new HashMap<String, DadosExames>();
		listaMateriais = new HashMap<String, DadosMaterial>();
		listaAMB = new HashMap<String, String>();

		// The bar starts at a 0–100 range only to show text; its maximum is reset to the row count
		// once the query has run.
		progresso = new JProgressBar(0, 100);
		progresso.setMinimumSize(new Dimension(300, 20));
		progresso.setPreferredSize(new Dimension(300, 20));
		progresso.setStringPainted(true);
		panelProgresso.add(progresso);
		panelProgresso.revalidate();

		progresso.setString("Analisando filtros...");

		// st first serves the two lookups inside sqlFaturadas and then the main query; stTemp is
		// handed to adicionaRequisicao.
		Statement st = Conexao.getStatement();
		Statement stTemp = Conexao.getStatement();
		ResultSet rs;
		DadosFaturamento d;
		DadosTotalGeral total = null;
		String sql;

		// Listeners hear about the start before any query runs; the matching fireTerminouExecucao
		// sits in finally, so each start is paired with an end.
		this.fireIniciouExecucao();

		try {

			String mensagemPopUp = null;

			progresso.setString("Selecionando requisições...");

			// Building the query already reads the fatura and its convênio on st; an invalid
			// fatura code surfaces here as SQLException and is reported by the outer catch.
			sql = this.sqlFaturadas(st);

			try {
				sleep(10);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			rs = Conexao.executeQuery(st, sql);

			try {
				sleep(10);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			StringBuilder buf = new StringBuilder();

			// The first row supplies the per-fatura values (base convênio, sort code, convênio
			// code, conference date), which the query repeats on every row.
			if (rs.next()) {
				casasDecimais = ParametrosGerais.getCasasPrecoExame();
				tipoArredondamento = ParametrosGerais.getArredondamentoPrecoExame();

				// The convênio looked up is conveniobase, the fatura's own convênio embedded by
				// sqlFaturadas, not the convênio of an individual requisição.
				DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao,
						rs.getInt("conveniobase"));

				if (!Funcoes.objectIsNull(dadosConvenio) && dadosConvenio.getConvenioUtilizarCasasDecimais()) {
					casasDecimais = dadosConvenio.getConvenioCasasPrecoExame();
					tipoArredondamento = dadosConvenio.getConvenioTipoArredondamentoPrecoRoundingMode();
				}
				// Both values are needed later: ordemFatura by isOrdenaFaturaAlimentos in the
				// loop, codigoConvenio by the quota and electronic-billing checks.
				ordemFatura = rs.getString("ordemFatura");
				codigoConvenio = rs.getInt("con_codigo");

				// Se a data de conferência for informada, significa que
				// a fatura já foi conferida
				if (!DBUtil.campoNull(rs.getString("fat_dtconferencia"))) {
					// Returning here still runs the outer finally, so statements are closed and
					// listeners are told the thread ended.
					if (pararSeConferida) {
						panelProgresso.removeAll();
						panelProgresso.add(new JLabel("Fatura já conferida"));
						panelProgresso.revalidate();
						panelProgresso.repaint();
						Conexao.fecharStatement(st);

						button.setEnabled(true);

						return;
					} else {
						conferida = true;
						if (mostrarMensagemSeConferida) {
							mensagemPopUp = "A fatura já foi conferida.";
						}
					}
				}

				String situacaoNotaFiscal = null;
				String numeroNotaFiscal = null;
				Boolean isEletronica = false;

				// Testa se a fatura possui alguma nota fiscal
				Statement stNota = Conexao.getStatement();
				try {
					StringBuilder bufNota = new StringBuilder();
					bufNota.append(" select nfi_situacao as situacao ");
					bufNota.append("       ,nfi_numero as numero ");
					bufNota.append("       ,nfi.nfi_numerorps IS NOT NULL as isEletronica ");
					bufNota.append("   from faturanotafiscal fnf ");
					bufNota.append(
							"   join notafiscal nfi on fnf.fil_codigo = nfi.fil_codigo and fnf.nfi_codigo = nfi.nfi_codigo ");
					// Nota sem número RPS: aberta ou impressa |
					// Nota com número RPS (eletrônica): somente aberta
					bufNota.append(
							"                  and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('");
					bufNota.append("A");
					bufNota.append("', '");
					bufNota.append("I");
					bufNota.append("')) ");
					bufNota.append("                   or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao = '");
					bufNota.append("A");
					bufNota.append("') ) ");
					bufNota.append("  where fnf.fil_codigo = ").append(Variaveis.filialPadrao);
					// A non-numeric fatura code throws here, inside this inner try, so it is
					// reported as a nota fiscal lookup failure and loading goes on.
					bufNota.append("    and fnf.fat_codigo = ").append(codigoFaturaNumerico());
					ResultSet rsNota = Conexao.executeQuery(stNota, bufNota.toString());
					if (rsNota.next()) {
						// situacaoNotaFiscal stays null unless the row's situation is A or I, and
						// the later checks test only that null.
						if (rsNota.getString("situacao") != null
								&& (rsNota.getString("situacao").equalsIgnoreCase("A")
										|| rsNota.getString("situacao")
												.equalsIgnoreCase("I")
										|| rsNota.getString("situacao")
										.equalsIgnoreCase("A"))) {
							situacaoNotaFiscal = rsNota.getString("situacao");
							numeroNotaFiscal = rsNota.getString("numero");
							isEletronica = rsNota.getBoolean("isEletronica");
						}
					}

				} catch (Exception e) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
							"Não foi possível buscar as notas fiscais associadas à fatura.\n" + e.getMessage(),
							e.getStackTrace());
				} finally {
					Conexao.fecharStatement(stNota);
				}

				// Without permission to open such faturas, any matching nota stops the load: an
				// open nota asks for it to be reversed, any other (printed) one asks for it to be
				// cancelled, and both show the nota number.
				if (!permitirAbrirConferida) {
					if (situacaoNotaFiscal != null) {
						GridBagConstraints c = new GridBagConstraints();
						c.gridx = 0;
						c.gridy = 0;
						if (situacaoNotaFiscal.equalsIgnoreCase("A")) {
							panelProgresso.removeAll();
							panelProgresso.add(new JLabel("A fatura possui uma nota fiscal aberta."), c);
							c.gridy++;
							panelProgresso.add(new JLabel("Estorne a nota fiscal antes de prosseguir."), c);
							c.gridy++;
							panelProgresso.add(new JLabel("Nota Fiscal número: \"" + numeroNotaFiscal + "\"."), c);
							panelProgresso.revalidate();
							panelProgresso.repaint();
						} else {
							panelProgresso.removeAll();
							panelProgresso.add(new JLabel("A fatura possui uma nota fiscal impressa."), c);
							c.gridy++;
							panelProgresso.add(new JLabel("Cancele a nota fiscal antes de prosseguir."), c);
							c.gridy++;
							panelProgresso.add(new JLabel("Nota Fiscal número: " + numeroNotaFiscal + "."), c);
							panelProgresso.revalidate();
							panelProgresso.repaint();
						}

						// Early stop: the statement is closed and the button enabled here, and
						// finally then runs the shared cleanup.
						Conexao.fecharStatement(st);
						button.setEnabled(true);
						return;
					}
				} else {
					// Warnings stack: a conferida fatura with a nota gives a two-line popup, the
					// conferida line first.
					if (situacaoNotaFiscal != null && mostrarMensagemSeConferida) {
						if (mensagemPopUp != null) {
							mensagemPopUp += "\nA fatura possui uma ou mais notas fiscais associadas.";
						} else {
							mensagemPopUp = "A fatura possui uma ou mais notas fiscais associadas.";
						}
					}
				}

				// The popup is raised before the table is built, and its presence also decides
				// below whether checkboxes are shown.
				if (mensagemPopUp != null) {
					Funcoes.mensagem(Laboratorio.getInstancia(), mensagemPopUp, JOptionPane.WARNING_MESSAGE);
				}

				// The progress maximum equals the number of result rows, and each pass of the
				// grouping loop advances the bar by one.
				int maximoProgresso = DBUtil.qtdeRegistros(rs);

				progresso.setMaximum(maximoProgresso);
				progresso.setString("Validando requisições...");

				tabela = new JTable();
				modeloTabela = new LinhasTabela();
				tabela.setModel(modeloTabela);

				scroll = new JScrollPane(tabela);
				// Renderer and editor are two separate EditorDadosFaturamento instances with
				// identical settings; when any warning was produced no selection checkboxes are
				// shown.
				tabela.setDefaultRenderer(Object.class, new EditorDadosFaturamento(tabela,
						(mensagemPopUp == null ? showCheckBox : false), ordemFatura, isVerificarConferidos));

				tabela.setDefaultEditor(Object.class, new EditorDadosFaturamento(tabela,
						(mensagemPopUp == null ? showCheckBox : false), ordemFatura, isVerificarConferidos));

				// Keyboard handling for the selected row: Space clicks the requisição checkbox
				// through doClick so the checkbox's own listeners run, Left collapses and Right
				// expands the row, then the table is repainted at that row.
				tabela.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (tabela.getSelectedRow() >= 0) {
							// The cast holds because the default editor for Object was set to
							// EditorDadosFaturamento just above.
							EditorDadosFaturamento editor = (EditorDadosFaturamento) tabela
									.getCellEditor(tabela.getSelectedRow(), 0);
							if (e.getKeyCode() == KeyEvent.VK_SPACE) {
								JCheckBox check = editor.getCheckBoxRequisicao();
								if (check != null) {
									check.doClick();
								}
							} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
								editor.recolher();
								FuncoesGerais.repaintTabela(panel, tabela.getSelectedRow());
							} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
								editor.expandir();
								FuncoesGerais.repaintTabela(panel, tabela.getSelectedRow());
							}
						}
					}
				});

				tabela.setShowGrid(false);

				// The tooltip lists the two shortcuts handled by the second key listener below.
				buf.delete(0, buf.length());
				buf.append("<html>Ctrl + I - informações da requisição<br>");
				buf.append("F2 - localizar requisição</html>");
				tabela.setToolTipText(buf.toString());

				// Removing rows through the model calls linhaRemovida, which recomputes the total
				// row.
				modeloTabela.addLinhasRemovidasListener(this);

				tabela.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						// F2 opens a search over four fields and selects the first matching row,
						// scrolling it into view; a search with no match leaves the selection as
						// it was.
						if (e.getKeyCode() == KeyEvent.VK_F2) {
							TelaLocalizar localizar = new TelaLocalizar(owner);
							localizar.adicionaCampo("Requisição", "Paciente", "Matrícula", "Titular");
							localizar.setVisible(true);
							if (localizar.isOK()) {
								int campo = localizar.getPosicaoCampo();
								int linha = -1;
								// A requisição search is left-padded to eight digits before being
								// parsed, e.g. 123 becomes 00000123 and then matches requisição
								// 123, so leading zeros do not matter.
								String buscar = (campo == 0 ? Funcoes.preencheZero(localizar.getTexto(), 8)
										: localizar.getTexto());

								DadosFaturamento dados;

								for (int i = 0; i < tabela.getRowCount(); i++) {
									if (tabela.getValueAt(i, 0) instanceof DadosFaturamento) {

										dados = (DadosFaturamento) tabela.getValueAt(i, 0);

										if (dados != null) {
											// Requisição compares as a number, patient name
											// matches a case-insensitive prefix, and matrícula and
											// titular need a full case-insensitive match;
											// non-DadosFaturamento rows such as the total are
											// skipped.
											if (campo == 0 && Funcoes.isNumeric(buscar)
													&& dados.getRequisicao() == Integer.parseInt(buscar)) {
												linha = i;
												break;
											} else if (campo == 1 && dados.getNomePaciente() != null && dados
													.getNomePaciente().toUpperCase().startsWith(buscar.toUpperCase())) {
												linha = i;
												break;
											} else if (campo == 2 && dados.getMatricula() != null
													&& dados.getMatricula().equalsIgnoreCase(buscar)) {
												linha = i;
												break;
											} else if (campo == 3 && dados.getNomeTitular() != null
													&& dados.getNomeTitular().equalsIgnoreCase(buscar)) {
												linha = i;
												break;
											}
										}
									}
								}

								if (linha > -1) {
									tabela.setRowSelectionInterval(linha, linha);
									tabela.scrollRectToVisible(tabela.getCellRect(linha, 0, false));
								}

							}
						} else if (e.getKeyCode() == KeyEvent.VK_I && e.isControlDown() && tabela.getSelectedRow() > -1
								&& tabela.getValueAt(tabela.getSelectedRow(), 0) instanceof DadosFaturamento
								&& owner instanceof Laboratorio) {
							GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) ((Laboratorio) owner)
									.getRootPane().getGlassPane();
							InfoRequisicao info = new InfoRequisicao(owner, glassPaneMensagem);

							DadosFaturamento dados = (DadosFaturamento) tabela
									.getValueAt(tabela.getSelectedRow(), 0);
							info.setRequisicao(String.valueOf(dados.getCodigoFilial()), dados.getRequisicao());
							info.setVisible(true);

							((Laboratorio) owner).getRootPane().setGlassPane(glassPaneMensagem);
						}
					}
				});

				((EditorDadosFaturamento) tabela.getDefaultEditor(Object.class)).addSelecaoListener(new SelecaoListener() {
					// Runs when the editor reports a selection change: recomputes that
					// requisição's total, then the total row, refreshes the remaining-value label
					// and, when the convênio uses exam quotas, adds the quota difference through
					// calculaCotaExame.
					public void selecionado() {
						Statement st = Conexao.getStatement();
						try {
							// The requisição is taken from the row selected at this moment, so the
							// handler depends on the table selection matching the row whose
							// checkbox changed.
							DadosFaturamento dados = (DadosFaturamento) modeloTabela.getValueAt(tabela.getSelectedRow(), 0);
							Calculos.calculaTotalRequisicao(dados, BuscaFatura.this.casasDecimais, BuscaFatura.this.tipoArredondamento);

							// The total row is the last row, hence getRowCount() - 1.
							Calculos.calculaTotal(st, modeloTabela.getRowCount() - 1, tabela, modeloTabela);
							if (!Funcoes.objectIsNull(labelValorRestante)) {
								StringBuilder mensagem = new StringBuilder("Valor restante a faturar: R$ ");
								mensagem.append(BuscaFatura.this.valorRestante()).append(".");
								labelValorRestante.setText(mensagem.toString());
								labelValorRestante.updateUI();
							}

							// The quota flag is read from the service on every selection, using
							// the requisição's filial and the convênio of the first result row.
							if (new ConvenioService().getConvenioUtilizaCotaExame(dados.getCodigoFilial() + "",
									BuscaFatura.this.codigoConvenio.toString())) {
								calculaCotaExame(modeloTabela.getRowCount() - 1);
							}

							tabela.repaint();
						} catch (Exception ex) {
							ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "BuscaFatura");
						}
						// The catch does not rethrow, so the statement is closed after both
						// success and failure.
						Conexao.fecharStatement(st);
					}
				});

				// Keeps the total row unselectable: choosing the last row clears the selection at
				// once.
				tabela.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if (tabela.getSelectedRow() == tabela.getRowCount() - 1) {
							tabela.getSelectionModel().clearSelection();
						}
					}
				});

				scroll.setBounds(5, 70, panel.getWidth() - 10, 200);

				// The value -1 in both marks that no requisição has been read yet, which sends the
				// first row into the first branch of the loop.
				int requisicaoAnterior = -1;
				int filialAnterior = -1;
				// The first DadosFaturamento is prepared before the loop; later ones are created
				// each time the group key changes.
				d = new DadosFaturamento();
				d.setCasasDecimais(casasDecimais);
				d.setTipoArredondamento(tipoArredondamento);
				boolean requisicaoAdicionada = false;

				// Columns are looked up by lowercased name, so mixed-case aliases such as
				// codigoCBHPM are read as codigocbhpm; for a name selected twice, the later put
				// replaces the earlier index.
				HashMap<String, Integer> hashColunas = new HashMap<String, Integer>();
				ResultSetMetaData rsMeta = rs.getMetaData();

				for (int j = 1; j <= rsMeta.getColumnCount(); j++) {
					hashColunas.put(rsMeta.getColumnName(j).toLowerCase(), j);
				}

				// Holds the food type of the previous requisição group, starting empty, so the
				// first group always differs from it.
				String rateio = "";

				// Per-food-type counters and sums, filled only under food-type ordering and copied
				// into the shared total on each matching row.
				Integer qMicrobiologia = 0;
				Integer qFisicoQuimico = 0;
				Integer qOutros = 0;
				Integer qCromatografia = 0;
				BigDecimal totalMicrobiologia = new BigDecimal(0);
				BigDecimal totalFisicoQuimico = new BigDecimal(0);
				BigDecimal totalOutros = new BigDecimal(0);
				BigDecimal totalCromatografia = BigDecimal.ZERO;

				while (rs.next()) {

					// The fatura columns are the same on every row, so the DadosTotalGeral is
					// built once, from the first row the loop reads, and then shared by every
					// DadosFaturamento.
					if (total == null) {
						total = new DadosTotalGeral();
						total.setQtdeGuias(rs.getInt(hashColunas.get("fat_qtdeguias")));
						total.setAdicional(rs.getBigDecimal(hashColunas.get("fat_adicional")));
						total.setCobranca(rs.getBigDecimal(hashColunas.get("fat_despcobranca")));
						total.setMensagem(rs.getString(hashColunas.get("fat_mensagem")));
						total.setPercentualBonus(rs.getBigDecimal(hashColunas.get("fat_percdesconto")));
						total.setPercentualAcrescimo(rs.getBigDecimal(hashColunas.get("fat_percacrescimo")));
						total.setQtdeExames(rs.getInt(hashColunas.get("fat_qtdeexames")));
						total.setQtdeRequisicoes(rs.getInt(hashColunas.get("fat_qtderequisicao")));
						total.setTotalExames(rs.getBigDecimal(hashColunas.get("fat_totalexames")));
						total.setTotalExamesCH(rs.getBigDecimal(hashColunas.get("fat_totalexamesch")));
						total.setTotalMateriais(rs.getBigDecimal(hashColunas.get("fat_totalmateriais")));
						total.setCodigoConvenio(rs.getInt(hashColunas.get("con_codigo")));
						total.setCodigoFatura(rs.getInt(hashColunas.get("fat_codigo")));
						total.setDescricaoAcrescimo(rs.getString(hashColunas.get("fat_descricaoacrescimo")));
						total.setDescricaoDesconto(rs.getString(hashColunas.get("fat_descricaodesconto")));
						total.setVencimento(rs.getDate(hashColunas.get("fat_dtvenc")));
						total.setCasasDecimais(casasDecimais);
						total.setTipoArredondamento(tipoArredondamento);

						// Example: exams 1000 plus materials 200 is 1200; a 10 bonus percentage
						// gives 1200 - 120 = 1080; adding 50 adicional and 20 cobrança gives 1150.
						BigDecimal soma = total.getTotalExames().add(total.getTotalMateriais());

						if (total.getPercentualBonus().compareTo(BigDecimal.ZERO) > 0) {
							// divide with only a rounding mode keeps the scale of the dividend, so
							// the discount has the same scale as the sum.
							soma = soma.subtract(soma.multiply(total.getPercentualBonus()).divide(new BigDecimal(100),
								ParametrosGerais.getArredondamentoPrecoExame()));
						}

						total.setTotal(soma.add(total.getAdicional()).add(total.getCobranca()));
					}

					// Counts rows rather than requisições and adds each row's fer_total, before
					// adicionaExame decides whether that exam is kept; e.g. two microbiology rows
					// of 30 and 45 give a count of 2 and a sum of 75.
					if (this.isOrdenaFaturaAlimentos()) {
						// Verifica se eh Microbiologia
						if (EnumTipoRateio.isMicrobiologico(rs.getString("set_tipoalimentos"))) {
							totalMicrobiologia = totalMicrobiologia.add(rs.getBigDecimal("fer_total"));
							qMicrobiologia++;
							total.setQtdeMicrobiologia(qMicrobiologia);
							total.setTotalMicrobiologia(totalMicrobiologia);
						}

						// Fisico Quimico
						if (EnumTipoRateio.isFisicoQuimico(rs.getString("set_tipoalimentos"))) {
							totalFisicoQuimico = totalFisicoQuimico.add(rs.getBigDecimal("fer_total"));
							qFisicoQuimico++;
							total.setQtdeFiscoQuimico(qFisicoQuimico);
							total.setTotalFisicoQuimico(totalFisicoQuimico);
						}

						// Outros
						if (EnumTipoRateio.isOutros(rs.getString("set_tipoalimentos"))) {
							totalOutros = totalOutros.add(rs.getBigDecimal("fer_total"));
							qOutros++;
							total.setQtdeOutros(qOutros);
							total.setTotalOutros(totalOutros);
						}

						// Cromatografia
						if (EnumTipoRateio.isCromatografia(rs.getString("set_tipoalimentos"))) {
							totalCromatografia = totalCromatografia.add(rs.getBigDecimal("fer_total"));
							qCromatografia++;
							total.setQtdeCromatografia(qCromatografia);
							total.setTotalCromatografia(totalCromatografia);
						}
					}

					// The first row opens the first group; requisicaoAdicionada keeps this setup
					// from running twice.
					if (filialAnterior == -1 && requisicaoAnterior == -1) {
						filialAnterior = rs.getInt(hashColunas.get("fil_kodigo"));
						requisicaoAnterior = rs.getInt(hashColunas.get("req_codigo"));

						if (!requisicaoAdicionada) {
							d.setDadosTotalGeral(total);

							// Marks a requisição whose food type differs from the previous
							// group's, i.e. the first requisição of each type; equalsIgnoreCase
							// returns false for a null type, so a null type always sets the flag.
							if (!rateio.equalsIgnoreCase(rs.getString("set_tipoalimentos"))) {
								// Seta a rateio no objeto
								d.setRateio(true);
							}

							d.setTipoRateio(rs.getString("set_tipoalimentos"));

							rateio = d.getTipoRateio() != null ? d.getTipoRateio() : "";

							adicionaRequisicao(d, rs, stTemp, hashColunas);
							requisicaoAdicionada = true;
						}
						adicionaExame(d, rs, hashColunas);

					} else if ((this.isOrdenaFaturaAlimentos() && !rateio.equalsIgnoreCase(rs.getString("set_tipoalimentos")))
							|| filialAnterior != rs.getInt(hashColunas.get("fil_kodigo"))
							|| requisicaoAnterior != rs.getInt(hashColunas.get("req_codigo"))) {
						filialAnterior = rs.getInt(hashColunas.get("fil_kodigo"));
						requisicaoAnterior = rs.getInt(hashColunas.get("req_codigo"));
						// A finished group enters the table only if at least one exam was kept; a
						// requisição whose rows were all courtesy or repeated is dropped.
						if (d.getExamesCount() > 0) {
							Calculos.calculaTotalRequisicao(d, casasDecimais, tipoArredondamento);

							modeloTabela.adicionaLinha(d);
						}

						// A fresh DadosFaturamento gets the same decimals, rounding and shared
						// total as the first one.
						d = new DadosFaturamento();

						if (!rateio.equalsIgnoreCase(rs.getString("set_tipoalimentos"))) {
							// Seta a rateio no objeto
							d.setRateio(true);
						}

						d.setTipoRateio(rs.getString("set_tipoalimentos"));

						d.setCasasDecimais(casasDecimais);
						d.setTipoArredondamento(tipoArredondamento);

						rateio = d.getTipoRateio() != null ? d.getTipoRateio() : "";

						d.setDadosTotalGeral(total);

						adicionaRequisicao(d, rs, stTemp, hashColunas);

						requisicaoAdicionada = true;
						adicionaExame(d, rs, hashColunas);
					} else if (filialAnterior == rs.getInt(hashColunas.get("fil_kodigo"))
							&& requisicaoAnterior == rs.getInt(hashColunas.get("req_codigo"))) {
						adicionaExame(d, rs, hashColunas);
					}

					progresso.setValue(progresso.getValue() + 1);
				}

				// The loop only flushes a group when the next one starts, so the last group is
				// flushed here.
				if (d.getExamesCount() > 0) {
					Calculos.calculaTotalRequisicao(d, casasDecimais, tipoArredondamento);
					modeloTabela.adicionaLinha(d);
				}

				// The total is appended after every requisição, which is what all the
				// getRowCount() - 1 lookups rely on.
				if (total != null) {
					modeloTabela.adicionaLinha(total);
				}

				// The progress widgets are removed here, and the layout change and the table are
				// applied on the Swing event thread.
				panel.removeAll();

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						panel.setLayout(new BorderLayout());
						panel.add(scroll, BorderLayout.CENTER);
						panel.revalidate();
					}
				});

				// Focus goes to the table so the keyboard shortcuts work without a click.
				tabela.requestFocus();
			} else {
				// The fatura produced no rows (unknown, cancelled, or with no requisições), so
				// only a label is shown and modeloTabela stays null.
				panelProgresso.removeAll();
				panelProgresso.add(new JLabel("Não há requisições para a fatura selecionada"));
				panelProgresso.revalidate();
				panelProgresso.repaint();
			}

			// The electronic-billing check runs only when a table was built.
			if (modeloTabela != null) {
				buf.setLength(0);

				buf.append(" select con_faturaeletronica ");
				buf.append("   from convenios ");
				buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
				buf.append("    and con_codigo = ").append(codigoConvenio);

				// Verifica os erros da fatura conforme a configuração eletrônica do convênio
				st = Conexao.getStatement();

				try {

					ResultSet rsAux = Conexao.executeQuery(st, buf.toString());

					if (rsAux.next()) {
						String xml = rsAux.getString("con_faturaeletronica");

						// The protocolo tag of the convênio's configuration XML selects the
						// electronic-billing implementation, which then parses the same XML into a
						// Registro.
						if (xml != null && !Funcoes.textoVazio(xml)) {
							String protocolo = StringUtil.getValor(xml, "protocolo");

							FaturamentoEletronico fat = FabricaFaturaEletronica.novoFaturamentoEletronico(protocolo);

							Registro reg = ((AbstractFaturamentoEletronico) fat).parseXMLConfiguracao(xml);

							ArrayList<DadosFaturamento> requisicoes = new ArrayList<DadosFaturamento>();

							// Pega todos os dados da tabela
							for (int i = 0; i < modeloTabela.getRowCount(); i++) {
								if (modeloTabela.getValueAt(i, 1) instanceof DadosFaturamento) {
									requisicoes.add((DadosFaturamento) modeloTabela.getValueAt(i, 1));
								}
							}

							// Testa as requisições
							((AbstractFaturamentoEletronico) fat).verificaErrosFatura(requisicoes, reg);
						}
					}
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
							"Não foi possível buscar configuração de eletrônico do convênio.\n" + ex.getMessage(),
							ex.getStackTrace());
				} finally {
					Conexao.fecharStatement(st);
				}
			}
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "BuscaFatura (263)");
		} finally {
			// Shared cleanup for every exit path, including the early returns above.
			Conexao.fecharStatement(st);
			Conexao.fecharStatement(stTemp);
			if (button != null) {
				button.setEnabled(true);
			}

			this.fireTerminouExecucao();
			System.gc();
		}
	}

	/**
	 * True only for a filial of type A whose fatura sort code is S; ordemFatura must already be
	 * read, which run does before the loop that calls this.
	 */
	private boolean isOrdenaFaturaAlimentos() {
		return Variaveis.tipoFilialPadrao.equals("A")
				&& ordemFatura.equalsIgnoreCase("S");
	}

	/**
	 * Returns the formatted total of the last row when it is a DadosTotalGeral, otherwise a
	 * formatted zero, e.g. while no total row exists yet.
	 */
	private final String valorRestante() {
		String valor = Funcoes.formataDecimal(0);

		if (!Funcoes.objectIsNull(modeloTabela.getValueAt(modeloTabela.getRowCount() - 1, 0))
				&& modeloTabela.getValueAt(modeloTabela.getRowCount() - 1, 0) instanceof DadosTotalGeral) {

			valor = Funcoes.formataDecimal(
					((DadosTotalGeral) modeloTabela.getValueAt(modeloTabela.getRowCount() - 1, 0)).getTotal().doubleValue());
		}

		return valor;
	}

	/**
	 * Optional; once set, every selection change writes "Valor restante a faturar" with the new
	 * total into this label.
	 */
	public void setAtualizaLabelValorRestante(JLabel label) {
		labelValorRestante = label;
	}

	/**
	 * Charges exam quotas the convênio contracted but did not use. It counts billed exams per
	 * convênio, exam, material and metodologia, compares each count with the contracted quantity,
	 * and adds price times shortfall to valorAdicional; contracted exams never performed are
	 * charged in full. The sum goes into the total through reprocessaAdicional, and a message
	 * listing the exams is written.
	 */
	private void calculaCotaExame(int linhaTotal) {
		try {
			List<ConvenioCotaExameBeanAux> convenioCotaExameBeanAuxs = new ArrayList<ConvenioCotaExameBeanAux>();
			BigDecimal valorAdicional = BigDecimal.ZERO;
			valorAdicional.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());

			// linhaTotal must point at the DadosTotalGeral row, which callers pass as the last
			// row.
			DadosTotalGeral dadosTotalGeral = (DadosTotalGeral) modeloTabela.getValueAt(linhaTotal, 0);

			List<ConvenioCotaExameBeanAux> examCotaMsg = new ArrayList<ConvenioCotaExameBeanAux>();

			StringBuilder msg = new StringBuilder();

			// Tracks parents already counted for the current requisição, so grouped child exams
			// count their parent once.
			Integer codigoRequisicaoAnterior = 0;
			ArrayList<DadosExamePaiAgrupamento> listaPai = new ArrayList<DadosExamePaiAgrupamento>();

			for (int i = 0; i < modeloTabela.getRowCount(); i++) {
				if (modeloTabela.getValueAt(i, 0) instanceof DadosFaturamento) {
					DadosFaturamento requisicao = (DadosFaturamento) modeloTabela.getValueAt(i, 0);

					ArrayList<DadosExameFaturamento> exames = requisicao.getExames();

					// A requisição whose situação is registered for the convênio in the
					// quota-situation table is left out entirely; an empty set means it takes
					// part.
					Set situacoesAcordado = convenioService.loadCotaExameSituacao(" where fil_codigo = "
							+ requisicao.getCodigoFilial() + " and con_codigo = " + requisicao.getCodigoConvenio()
							+ " and sit_codigo = " + requisicao.getCodigoSituacao());

					if (situacoesAcordado.isEmpty()) {
						for (DadosExameFaturamento dadosExameFaturamento : exames) {
							// Only exams marked for billing take part in the count.
							if (dadosExameFaturamento.getFaturar()) {
								// An exam is treated as a child when its code or material differs
								// from its parent's.
								if (!dadosExameFaturamento.getCodigoExame()
										.equalsIgnoreCase(dadosExameFaturamento.getExamePai().getCodigo())
										|| dadosExameFaturamento.getCodigoMaterial() != dadosExameFaturamento
												.getExamePai().getMaterial()) {
									// The first child of a parent in a requisição records the
									// parent and goes on; later children of the same parent in the
									// same requisição are skipped with continue. The list is
									// cleared when a child from a different requisição arrives.
									if (!(listaPai.contains(dadosExameFaturamento.getExamePai())
											&& codigoRequisicaoAnterior == requisicao.getRequisicao())) {
										if (codigoRequisicaoAnterior != requisicao.getRequisicao()) {
											// limpa a lista
											listaPai.clear();
										}
										listaPai.add(dadosExameFaturamento.getExamePai());
									} else {
										continue;
									}
								}

								ConvenioCotaExameBeanAux cotaExameBeanAux = new ConvenioCotaExameBeanAux();
								// The branch depends on whether listaPai holds any parent: when
								// empty, the exam counts under its own code and value; otherwise
								// it counts under the parent's code with a recomputed price.
								if (listaPai == null || listaPai.isEmpty()) {
									cotaExameBeanAux.setCon_codigo(requisicao.getCodigoConvenio());
									cotaExameBeanAux.setExa_codigo(dadosExameFaturamento.getCodigoExame());
									cotaExameBeanAux.setMco_codigo(dadosExameFaturamento.getCodigoMaterial());
									cotaExameBeanAux.setDadosExamePai(dadosExameFaturamento.getExamePai());

									// The metodologia goes into the key only when pricing by
									// metodologia is on, while met_codigo_orginal always keeps it
									// for pricing.
									if (ParametrosGerais.getPrecoMetodologia()
											&& dadosExameFaturamento.getCodigoMetodologia() != null) {
										cotaExameBeanAux
												.setMet_codigo(Integer.parseInt(dadosExameFaturamento.getCodigoMetodologia()));
									} else {
										cotaExameBeanAux.setMet_codigo(0);
									}

									if (dadosExameFaturamento.getCodigoMetodologia() != null) {
										cotaExameBeanAux
												.setMet_codigo_orginal(Integer.parseInt(dadosExameFaturamento.getCodigoMetodologia()));
									} else {
										cotaExameBeanAux.setMet_codigo_orginal(0);
									}

									cotaExameBeanAux.setValorTotalExame(dadosExameFaturamento.getValorTotalExame());

									// contains and indexOf use ConvenioCotaExameBeanAux's equals,
									// so a matching bean only has its quantity incremented, while
									// a new bean is incremented once and then added.
									if (!convenioCotaExameBeanAuxs.contains(cotaExameBeanAux)) {
										cotaExameBeanAux.somaQuantidadeExame();
										convenioCotaExameBeanAuxs.add(cotaExameBeanAux);
									} else {
										int posicao = convenioCotaExameBeanAuxs.indexOf(cotaExameBeanAux);
										convenioCotaExameBeanAuxs.get(posicao).somaQuantidadeExame();
									}
								} else {
									cotaExameBeanAux.setCon_codigo(requisicao.getCodigoConvenio());
									cotaExameBeanAux.setExa_codigo(dadosExameFaturamento.getExamePai().getCodigo());
									cotaExameBeanAux.setMco_codigo(dadosExameFaturamento.getExamePai().getMaterial());

									if (ParametrosGerais.getPrecoMetodologia()
											&& dadosExameFaturamento.getCodigoMetodologia() != null) {
										cotaExameBeanAux
												.setMet_codigo(Integer.parseInt(dadosExameFaturamento.getCodigoMetodologia()));
									} else {
										cotaExameBeanAux.setMet_codigo(0);
									}

									if (dadosExameFaturamento.getCodigoMetodologia() != null) {
										cotaExameBeanAux
												.setMet_codigo_orginal(Integer.parseInt(dadosExameFaturamento.getCodigoMetodologia()));
									} else {
										cotaExameBeanAux.setMet_codigo_orginal(0);
									}

									// The row's value belongs to the child, so the parent's price
									// is computed again from the parent exam code, the row's
									// material and the requisição's convênio.
									DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(
											String.valueOf(requisicao.getCodigoFilial()),
											dadosExameFaturamento.getCodigoMaterial());
									DadosExames dadosExames = ExameUtil.getDadosExame(
											String.valueOf(requisicao.getCodigoFilial()),
											dadosExameFaturamento.getExamePai().getCodigo(), dadosMaterial);
									DadosConvenios dadosConvenios = ConvenioUtil.getDadosConvenios(
											String.valueOf(requisicao.getCodigoFilial()), requisicao.getCodigoConvenio());

									ExameUtil.calculaPrecoExame(String.valueOf(requisicao.getCodigoFilial()), dadosExames,
											dadosMaterial, dadosConvenios, false, true, true, null, null,
											(dadosExameFaturamento.getCodigoMetodologia() == null ? null
													: Integer.valueOf(Integer.parseInt(dadosExameFaturamento.getCodigoMetodologia()))));
									cotaExameBeanAux.setValorTotalExame(dadosExames.getValorExame());
									// soma a quantidade dos exames filhos

									if (!convenioCotaExameBeanAuxs.contains(cotaExameBeanAux)) {
										cotaExameBeanAux.somaQuantidadeExame();
										convenioCotaExameBeanAuxs.add(cotaExameBeanAux);
									} else {
										int posicao = convenioCotaExameBeanAuxs.indexOf(cotaExameBeanAux);
										convenioCotaExameBeanAuxs.get(posicao).somaQuantidadeExame();
									}
								}

								// Remembered so the next exam can tell whether it belongs to the
								// same requisição.
								if (codigoRequisicaoAnterior != requisicao.getRequisicao()) {
									codigoRequisicaoAnterior = requisicao.getRequisicao();
								}
							}
						}
					}
				}
			}

			// Guarda os dados da cota de exame
			List<ConvenioCotaExameBeanAux> acordados = exameService.getAcordados(codigoConvenio.toString());

			Integer qtdRealizada;
			Integer qtdAcordada;
			Integer diferenca;
			for (ConvenioCotaExameBeanAux convenioCotaExameBeanAux : convenioCotaExameBeanAuxs) {

				// The contracted entries matching this bean's exam, material and metodologia.
				List<ConvenioCotaExameBeanAux> exameCota = exameService.obterCotaExame(convenioCotaExameBeanAux);
				/*
				 * Se o exame estiver em cota e o consumo for menor que o acordado,
				 * a diferença deve ser faturada
				 */

				qtdRealizada = convenioCotaExameBeanAux.getCct_quantidade();

				for (ConvenioCotaExameBeanAux map : exameCota) {
					qtdAcordada = map.getCct_quantidade();
					// Example: 10 contracted and 7 performed give a difference of 3; at 15.00 per
					// exam, 45.00 is added, while performing 10 or more adds nothing.
					diferenca = qtdAcordada - qtdRealizada;

					if (diferenca > 0) {
						// adiciona o valor a somar
						valorAdicional = valorAdicional.add(convenioCotaExameBeanAux.getValorTotalExame()
								.multiply(new BigDecimal(diferenca.intValue())));

						convenioCotaExameBeanAux.setAcordada(qtdAcordada);
						convenioCotaExameBeanAux.setDiferenca(diferenca);
						examCotaMsg.add(convenioCotaExameBeanAux);
					}
					// Removal uses the bean's equals, so a matched contract is not charged again
					// in the loop over remaining quotas.
					acordados.remove(map);
				}
			}

			// Contracted exams that were never performed have no requisição price, so the price is
			// computed from the stored codes and the whole quantity is charged; e.g. 5 contracted
			// at 20.00 adds 100.00, and the message shows it as reached 0.
			if (!acordados.isEmpty()) {
				for (ConvenioCotaExameBeanAux convenioCotaExameBeanAux : acordados) {
					// como só tem os códigos de filial, convênio, material e
					// exames, é preciso calcular o preço do exame, já que não
					// há requisição para calcular diretamente
					DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(
							convenioCotaExameBeanAux.getFil_codigo().toString(),
							convenioCotaExameBeanAux.getMco_codigo());
					DadosExames dadosExames = ExameUtil.getDadosExame(
							convenioCotaExameBeanAux.getFil_codigo().toString(), convenioCotaExameBeanAux.getExa_codigo(),
							dadosMaterial);
					DadosConvenios dadosConvenios = ConvenioUtil
							.getDadosConvenios(convenioCotaExameBeanAux.getFil_codigo().toString(),
									convenioCotaExameBeanAux.getCon_codigo());
					// calcula do preço
					ExameUtil.calculaPrecoExame(convenioCotaExameBeanAux.getFil_codigo().toString(), dadosExames,
							dadosMaterial, dadosConvenios, false, true, true, null, null,
							convenioCotaExameBeanAux.getMet_codigo_orginal());
					// apresentar como diferença
					valorAdicional = valorAdicional.add(dadosExames.getValorExame()
							.multiply(new BigDecimal(convenioCotaExameBeanAux.getCct_quantidade())));
					convenioCotaExameBeanAux.setAcordada(convenioCotaExameBeanAux.getCct_quantidade());
					convenioCotaExameBeanAux.setDiferenca(convenioCotaExameBeanAux.getCct_quantidade());
					convenioCotaExameBeanAux.setCct_quantidade(0);
					examCotaMsg.add(convenioCotaExameBeanAux);
				}
			}

			// Applied even when nothing was added, so the total's additional value is recalculated
			// on every call.
			dadosTotalGeral.reprocessaAdicional(valorAdicional);

			// Each entry reads like "X (cota contratada 10, cota atingida 7, diferenca 3)" inside
			// a sentence that ends the list.
			if (!examCotaMsg.isEmpty()) {
				msg.append("O valor adicional refere-se aos exames: ");

				for (ConvenioCotaExameBeanAux convenioCotaExameBeanAux : examCotaMsg) {
					msg.append(convenioCotaExameBeanAux.getExa_codigo()).append(" ");
					msg.append("(cota contratada ").append(convenioCotaExameBeanAux.getAcordada()).append(", ");
					msg.append("cota atingida ").append(convenioCotaExameBeanAux.getCct_quantidade()).append(", ");
					msg.append("diferenca ").append(convenioCotaExameBeanAux.getDiferenca()).append(") ");
				}

				msg.append("que não atingiram o valor mínimo contratado.");

				dadosTotalGeral
						.setMensagem((dadosTotalGeral.getMensagem() != null
								&& !Funcoes.textoVazio(dadosTotalGeral.getMensagem().trim())
								? " " + msg.toString()
								: msg.toString()));
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível recalcular cotas de exames",
					e.getStackTrace());
		}
	}

	/**
	 * Copies the requisição-level columns of the current row into d: filial, doctor, patient,
	 * convênio settings, guide data and electronic-billing protocol. fil_kodigo is the
	 * requisição's filial, while fil_codigo comes from the billed exam row.
	 */
	private void adicionaRequisicao(DadosFaturamento d, ResultSet rs, Statement st, HashMap<String, Integer> hashColunas)
			throws SQLException {

		d.setCodigoFilial(rs.getInt(hashColunas.get("fil_kodigo")));
		d.setCnpjFilial(rs.getString(hashColunas.get("fil_cnpj")));
		d.setRazaoSocialFilial(rs.getString(hashColunas.get("fil_razaosocial")));

		int codigoDaFilial = rs.getInt(hashColunas.get("fil_codigo"));
		d.setRequisicao(codigoDaFilial);

		d.setFaturar(true);
		d.setRequisicaoExpandida(true);
		d.setGuiaConferida(rs.getBoolean(hashColunas.get("guiaconferida")));

		int codigoDoConvenio = rs.getInt(hashColunas.get("con_codigo"));
		d.setCodigoConvenio(codigoDoConvenio);
		d.setConvenioRazao(rs.getString(hashColunas.get("con_razao")));
		d.setConvenioFantasia(rs.getString(hashColunas.get("con_fantasia")));

		d.setNomeMedico(rs.getString(hashColunas.get("med_nome")));
		d.setCRMMedico(rs.getString(hashColunas.get("med_crm")));
		d.setUFMedico(rs.getString(hashColunas.get("med_uf")));
		d.setConselhoMedico(rs.getString(hashColunas.get("med_conselho")));
		// med_cbo is read by column name rather than through hashColunas.
		String cbosDoMedico = rs.getString("med_cbo");

		// When the doctor has no CBO, the convênio's CBOPadrao tag is used; a lookup failure is
		// reported and the CBO stays empty.
		if (Funcoes.textoVazio(cbosDoMedico)) {
			try {
				cbosDoMedico = this.buscaCbosDoConvenio(codigoDaFilial, codigoDoConvenio);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
		}

		d.setXmlCbo(cbosDoMedico);
		d.setValorBalcao(rs.getBigDecimal(hashColunas.get("con_percpgto")));
		d.setNomePaciente(rs.getString(hashColunas.get("pac_nome")));
		d.setCodigoPaciente(rs.getInt(hashColunas.get("pac_codigo")));
		d.setDataRequisicao(rs.getDate(hashColunas.get("req_data")));
		d.setDataFaturaRequisicao(rs.getDate(hashColunas.get("req_dtfatura")));
		d.setHoraRequisicao(rs.getTime(hashColunas.get("req_hora")));
		d.setHoraFaturaRequisicao(rs.getTime(hashColunas.get("req_horafatura")));
		d.setRequisicao(rs.getInt(hashColunas.get("req_codigo")));

		d.setCodigoColeta(rs.getString(hashColunas.get("col_codigo")));
		d.setCodigoDestino(rs.getString(hashColunas.get("des_codigo")));
		// A null situação is stored as -1, because getInt would return 0 for null.
		d.setCodigoSituacao((DBUtil.campoNull(rs.getString(hashColunas.get("sit_codigo"))) ? -1
				: rs.getInt(hashColunas.get("sit_codigo"))));
		d.setDescricaoSituacao(rs.getString(hashColunas.get("sit_descricao")));
		d.setDescricaoColeta(rs.getString(hashColunas.get("col_descricao")));
		d.setDescricaoDestino(rs.getString(hashColunas.get("des_descricao")));
		d.setNomeTitular(rs.getString(hashColunas.get("req_titular")));

		d.setFaturarFaltaMaterial(rs.getBoolean(hashColunas.get("con_fatfmaterial")));
		d.setFaturarRecoleta(rs.getBoolean(hashColunas.get("con_faturarrecoleta")));
		d.setValorMulta(rs.getBigDecimal(hashColunas.get("con_multa")));
		d.setValorMora(rs.getBigDecimal(hashColunas.get("con_mora")));
		d.setValorBonus(rs.getBigDecimal(hashColunas.get("con_bonus")));
		d.setValorAcrescimo(rs.getBigDecimal(hashColunas.get("con_acrescimo")));
		d.setTipoCalculoFatura(rs.getString(hashColunas.get("con_tpcalcfatu")));
		d.setTipoCalculoCH(rs.getString(hashColunas.get("con_tpcalcch")));
		d.setCobrarMaterial(rs.getBoolean(hashColunas.get("con_cobrmaterial")));
		d.setPercentualBalcaoMaterial(rs.getBigDecimal(hashColunas.get("con_percpgtomaterial")));
		d.setValorCHConvenio(rs.getBigDecimal(hashColunas.get("con_valorch")));
		d.setOrdemFatura(rs.getString(hashColunas.get("con_ordemfatura")));
		d.setTitularDependente(rs.getString(hashColunas.get("con_titdep")));
		d.setFaturarFiliais(rs.getBoolean(hashColunas.get("con_fatfiliais")));
		d.setCnpjCpf(rs.getString(hashColunas.get("con_cnpjcpf")));
		d.setDeveGuia(rs.getBoolean(hashColunas.get("req_deveguia")));
		d.setCodigoAla(rs.getString(hashColunas.get("ala_codigo")));
		d.setDescricaoAla(rs.getString(hashColunas.get("ala_descricao")));
		d.setQuarto(rs.getString(hashColunas.get("req_quarto")));
		d.setLeito(rs.getString(hashColunas.get("req_leito")));
		d.setTabelaTipoCBHPM(rs.getBoolean(hashColunas.get("tpe_tipocbhpm")));
		// A null ANS table column is passed as an empty string to the type lookup.
		d.setTipoTabela(TabelaANS.TiposTabela.getTipo(
				rs.getString(hashColunas.get("tpe_tabelaans")) == null ? "" : rs.getString(hashColunas.get("tpe_tabelaans"))));
		d.setCodigoTabelaPreco(rs.getInt(hashColunas.get("tpe_codigo")));
		d.setDataInicioFatura(rs.getDate(hashColunas.get("fat_dtinicio")));
		d.setDataFinalFatura(rs.getDate(hashColunas.get("fat_dtfim")));
		d.setCidadeConvenio(rs.getString(hashColunas.get("cid_nome")));
		d.setUfConvenio(rs.getString("cid_uf"));
		d.setCodigoConvenioPrincipal(rs.getInt(hashColunas.get("codigoconvenioprincipal")));
		d.setRazaoConvenioPrincipal(rs.getString(hashColunas.get("razaoconvenioprincipal")));
		d.setFantasiaConvenioPrincipal(rs.getString(hashColunas.get("fantasiaconvenioprincipal")));
		d.setBairroPaciente(rs.getString("bai_codigo"));
		d.setEnderecoPaciente(rs.getString("pac_endereco"));
		d.setComplementoEndereco(rs.getString("pac_complemento"));
		d.setLogradouroPaciente(rs.getString("pac_tipologradouroendereco"));
		d.setCepPaciente(rs.getString("pac_cep"));
		d.setCidadePaciente(rs.getString("cid_codigo"));
		d.setCidadePacienteNome(rs.getString("cidadepaciente"));
		d.setCodigoIbge(rs.getString("cid_codigoibge"));
		d.setBairroPacienteDescricao(rs.getString("bai_descricao"));
		d.setNumeroEndereco(rs.getString("pac_numeroendereco"));
		d.setCnsPaciente(rs.getString("req_cartaosus"));

		// When the requisição's repasse convênio equals the row's convênio, the repasse guide,
		// plan, matrícula and card fields are used; otherwise the regular ones.
		if (codigoDoConvenio == rs.getInt(hashColunas.get("con_codrepasse"))) {
			d.setGuiaRepasse(rs.getString(hashColunas.get("req_guiarepasse")));
			d.setValidadeGuiaRepasse(rs.getDate(hashColunas.get("req_validadeguiarepasse")));
			d.setGuiaPrincipal(rs.getString(hashColunas.get("req_guiaprincipalrepasse")));
			d.setMatricula(rs.getString(hashColunas.get("req_matricularepasse")));
			d.setNomePlano(rs.getString(hashColunas.get("req_nomeplanorepasse")));
			d.setValidadeCarteira(rs.getDate(hashColunas.get("req_validadecarteirarepasse")));
		} else {

			d.setGuia(rs.getString(hashColunas.get("req_guia")));
			d.setGuiaPrincipal(rs.getString(hashColunas.get("req_guiaprincipal")));
			d.setMatricula(rs.getString(hashColunas.get("req_matricula")));
			d.setNomePlano(rs.getString(hashColunas.get("req_nomeplano")));
			d.setValidadeCarteira(rs.getDate(hashColunas.get("req_validadecarteira")));
		}

		// The configuration text is reduced to its protocolo tag value, which is stored only when
		// non-empty; the full XML is stored separately.
		String nomeProtocolo = rs.getString(hashColunas.get("con_faturaeletronica"));
		if (!Funcoes.textoVazio(nomeProtocolo)) {
			nomeProtocolo = StringUtil.getValor(nomeProtocolo, "protocolo");

			if (nomeProtocolo != null && !Funcoes.textoVazio(nomeProtocolo))
				d.setProtocoloEletronico(nomeProtocolo);
		}

		d.setCodigoMedicoOperadora(rs.getString(hashColunas.get("mec_codigooperadora")));
		d.setFaturaEletronica(rs.getString(hashColunas.get("con_faturaeletronica")));
		d.setNomeProtocolo(nomeProtocolo);
		d.setCpfMedico(rs.getString(hashColunas.get("med_cpf")));
		d.setCodigoCnesExecutante(rs.getString(hashColunas.get("fil_cnes")));
		d.setNacionalidadePaciente(rs.getString(hashColunas.get("nli_codigo")));
		d.setRacaCorPaciente(rs.getString(hashColunas.get("pac_cor")));

		// Called after every setter, with false and true.
		d.setDadosAlterados(false, true);

		// Registration depends on deveGuia, which was set above from req_deveguia.
		adicionarRequisicaoSemPedidoGuia(d);
	}

	/**
	 * Adds a Registro with the deveGuia flag, filial and requisição codes to
	 * requisicoesSemPedidoGuia, but only for requisições flagged deveGuia.
	 */
	private void adicionarRequisicaoSemPedidoGuia(DadosFaturamento dadosFaturamento) {
		if (dadosFaturamento.getDeveGuia()) {
			Registro registro = new Registro();
			registro.setValor("deveGuia", dadosFaturamento.getDeveGuia());
			registro.setValor("codigoFilial", dadosFaturamento.getCodigoFilial());
			registro.setValor("codigoRequisicao", dadosFaturamento.getRequisicao());
			requisicoesSemPedidoGuia.add(registro);
		}
	}

	/**
	 * Loads the convênio bean for the given filial and convênio codes and returns the CBOPadrao
	 * tag value of its electronic-billing text; DAO errors propagate to the caller, which reports
	 * them.
	 */
	private String buscaCbosDoConvenio(int codigoDaFilial, int codigoDoConvenio) throws ThreadDaoException {
		HashMap<String, Object> condicoesParaBuscarOBean = new HashMap<String, Object>();
		condicoesParaBuscarOBean.put("fil_codigo", codigoDaFilial);
		condicoesParaBuscarOBean.put("con_codigo", codigoDoConvenio);
		ConvenioBean bean = (ConvenioBean) convenioService.getBean(condicoesParaBuscarOBean);
		String faturaEletronica = bean.getFaturaEletronica();
		String tagDoCBOPadrao = "CBOPadrao";
		return StringUtil.getValor(faturaEletronica, tagDoCBOPadrao);
	}

	/**
	 * Turns the current row into a DadosExameFaturamento and adds it to d, with materials when the
	 * convênio charges them. A row that names a child exam is billed with the child's code,
	 * material, name, AMB and CBHPM, keeps the parent as DadosExamePaiAgrupamento, and takes the
	 * grouped-guide columns.
	 */
	private void adicionaExame(DadosFaturamento d, ResultSet rs, HashMap<String, Integer> hashColunas) throws SQLException {
		Statement stTemp = Conexao.getStatement();

		// Courtesy exams, those with a courtesy date, are never billed.
		if (!DBUtil.campoNull(rs.getString(hashColunas.get("exr_datacortesia")))) {
			return;
		}

		// A row whose exam code and material are already in d is skipped, so each pair is added
		// once per requisição.
		if (localizaExame(d, rs.getString(hashColunas.get("exa_codigo")), rs.getInt(hashColunas.get("mco_codigo")))) {
			return;
		}

		DadosExameFaturamento dados = new DadosExameFaturamento(rs.getString(hashColunas.get("exa_codigo")));

		dados.setCodigoMaterial(rs.getInt(hashColunas.get("mco_codigo")));
		dados.setCodigoAutorizacao(rs.getString(hashColunas.get("exr_codautorizacao")));
		dados.setDataAutorizacao(rs.getDate(hashColunas.get("exr_dataautorizacao")));
		dados.setValidadeAutorizacao(rs.getDate(hashColunas.get("exr_datavalidadeautorizacao")));
		dados.setNomeExame(rs.getString(hashColunas.get("exa_descricao")));
		dados.setDataExame(rs.getDate(hashColunas.get("exr_data")));
		dados.setDataColeta(rs.getDate(hashColunas.get("exr_datamaterial")));
		dados.setDataConferencia(rs.getDate(hashColunas.get("exr_dataassina")));
		dados.setCodigoUsuarioExame(rs.getString(hashColunas.get("usr_codigo")));
		dados.setDescricaoMaterial(rs.getString(hashColunas.get("mco_descricao")));
		dados.setAbreviaturaMaterial(rs.getString(hashColunas.get("mco_abreviatura")));
		dados.setCodigoAMB(rs.getString(hashColunas.get("codigoamb")));
		dados.setCodigoCBHPM(rs.getString(hashColunas.get("codigocbhpm")));
		dados.setMotivoPrazo(rs.getString(hashColunas.get("exr_motivoprazo")));
		dados.setSituacaoExame(rs.getString(hashColunas.get("exr_situacao")));
		dados.setCodigoMetodologia(rs.getString(hashColunas.get("met_codigo")));
		dados.setTipoBPA(rs.getString("exa_tipobpa"));
		dados.setTipoAlimentos(rs.getString("set_tipoalimentos"));

		// Materials are fetched before any child substitution, so the query uses the row's own
		// exam and material codes.
		if (d.getCobrarMaterial()) {
			pegaMateriais(d, dados);
		}

		// Se houver exame filho, o exame é faturado com os dados do filho
		if (!DBUtil.campoNull(rs.getString(hashColunas.get("exa_codfilho")))
				|| !Funcoes.textoVazio(rs.getString(hashColunas.get("exa_codfilho")))) {
			// Prepara o objeto para o exame pai
			DadosExamePaiAgrupamento pai = new DadosExamePaiAgrupamento(
					rs.getString(hashColunas.get("exa_codigo")),
					rs.getInt(hashColunas.get("mco_codigo"))
			);

			// Obtém os dados do material
			DadosMaterial dadosMaterial = listaMateriais
					.get(rs.getString(hashColunas.get("fil_kodigo")) + "." + rs.getInt(hashColunas.get("mco_codfilho")));

			if (dadosMaterial == null) {
				dadosMaterial = ExameUtil.getDadosMaterial(rs.getString(hashColunas.get("fil_kodigo")), rs.getInt(hashColunas.get("mco_codfilho")));

				listaMateriais.put(rs.getString(hashColunas.get("fil_kodigo")) + "." + rs.getInt(hashColunas.get("mco_codfilho")),dadosMaterial);
			}

			// Busca os dados do exame filho

			DadosExames exm = listaExames.get(rs.getString(hashColunas.get("fil_kodigo")) + "." + rs.getString(hashColunas.get("exa_codfilho")) + "." + dadosMaterial.getCodigo());

			if (exm == null) {
				exm = ExameUtil.getDadosExame(rs.getString(hashColunas.get("fil_kodigo")), rs.getString(hashColunas.get("exa_codfilho")), dadosMaterial);

				listaExames.put(rs.getString(hashColunas.get("fil_kodigo")) + "." + rs.getString(hashColunas.get("exa_codfilho")) + "." + dadosMaterial.getCodigo(), exm);
			}

			dados.setCodigoExame(rs.getString(hashColunas.get("exa_codfilho")));
			dados.setCodigoMaterial(rs.getInt(hashColunas.get("mco_codfilho")));
			dados.setCodigoAutorizacao(rs.getString(hashColunas.get("exr_codautorizacao")));
			dados.setNomeExame(exm.getDescricao());
			dados.setDataExame(rs.getDate(hashColunas.get("exr_data")));
			dados.setCodigoUsuarioExame(rs.getString(hashColunas.get("usr_codigo")));
			dados.setDescricaoMaterial(dadosMaterial.getDescricao());
			dados.setAbreviaturaMaterial(dadosMaterial.getAbreviatura());
			dados.setTipoBPA(rs.getString("exa_tipobpa"));

			// Example key: filial 1, child exam X, material 2, convênio 10 and metodologia 3 give
			// "1.X.2.10.3"; without metodologia the suffix is left off.
			String amb = listaAMB
					.get(rs.getString(hashColunas.get("fil_kodigo")) + "." + rs.getString(hashColunas.get("exa_codfilho"))
							+ "." + rs.getInt(hashColunas.get("mco_codfilho")) + "."
							+ rs.getInt(hashColunas.get("con_codigo"))
							+ (rs.getString(hashColunas.get("met_codigo")) == null ? ""
									: "." + rs.getInt(hashColunas.get("met_codigo"))));

			if (amb == null) {
				amb = ExameUtil.getCodigoAMB(rs.getString(hashColunas.get("fil_kodigo")),
						rs.getString(hashColunas.get("exa_codfilho")), rs.getInt(hashColunas.get("mco_codfilho")),
						rs.getInt(hashColunas.get("con_codigo")),
						(rs.getString(hashColunas.get("met_codigo")) == null ? null
								: rs.getInt(hashColunas.get("met_codigo"))));
			}

			dados.setCodigoAMB(amb);
			dados.setCodigoCBHPM(exm.getCBHPM());
			dados.setMotivoPrazo(rs.getString(hashColunas.get("exr_motivoprazo")));
			dados.setSituacaoExame(rs.getString(hashColunas.get("exr_situacao")));
			dados.setExamePai(pai, true);

			// Dados de guia por agrupamento
			dados.setCodigoGuia(rs.getString(hashColunas.get("exr_guia")));
			dados.setDataGuia(rs.getDate(hashColunas.get("exr_dataguia")));
			dados.setValidadeGuia(rs.getDate(hashColunas.get("exr_validadeguia")));
			dados.setDeveGuia(rs.getBoolean(hashColunas.get("exr_deveguia")));

		}

		dados.setCasasDecimais(casasDecimais);
		dados.setTipoArredondamento(tipoArredondamento);
		// Both the exam value and its total start from fer_total, as stored for the fatura.
		dados.setValorExame(rs.getBigDecimal(hashColunas.get("fer_total")));
		dados.setValorTotalExame(rs.getBigDecimal(hashColunas.get("fer_total")));
		dados.setValorCHExame(rs.getBigDecimal(hashColunas.get("fer_totalch")));
		dados.setValorCH(rs.getBigDecimal(hashColunas.get("fer_valorch")));
		dados.setValorBalcao(rs.getBigDecimal(hashColunas.get("fer_vlrbalcaoconvenio")));
		dados.setValorMaterial(rs.getBigDecimal(hashColunas.get("exr_vlrmaterial")));

		// The IPERGS note is set only when the column is not null, because getInt would turn null
		// into 0.
		if (!DBUtil.campoNull(rs.getString(hashColunas.get("fer_notaipergs")))) {
			dados.setNotaIPERGS(rs.getInt(hashColunas.get("fer_notaipergs")));
		}

		dados.setDadosAlterados(false, true);

		d.adicionaExame(dados);

	}

	/**
	 * Linear scan of d's exams comparing code and material; an empty requisição returns false.
	 */
	private boolean localizaExame(DadosFaturamento d, String exame, int material) {
		for (int i = 0; i < d.getExamesCount(); i++) {
			DadosExameFaturamento exm = d.getExame(i);

			if (exm.getCodigoExame().equals(exame) && exm.getCodigoMaterial() == material) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reads the materials recorded for this exam in this requisição, prices each, and attaches
	 * them to the exam in mat_codigo order. Calculation type T takes the material table's unit
	 * price; any other type takes the value stored with the requisição.
	 */
	private void pegaMateriais(DadosFaturamento d, DadosExameFaturamento dados) throws SQLException {
		Statement stMaterial = Conexao.getStatement();

		StringBuilder buf = new StringBuilder("select a.mat_codigo, a.mer_qtde, a.mer_valor, ");
		buf.append("b.mat_descricao, b.mat_valorunit, c.mex_cobrarbalcao ");
		buf.append("from materialexamerequis a ");

		buf.append("left join material b on a.fil_codigo = b.fil_codigo and a.mat_codigo = b.mat_codigo ");
		buf.append(
				"left join materialexame c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.mat_codigo = c.mat_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(d.getCodigoFilial());
		buf.append(" and a.req_codigo = ");
		buf.append(d.getRequisicao());
		buf.append(" and a.exa_codigo = '");
		buf.append(dados.getCodigoExame());
		buf.append("' and a.mco_codigo = ");
		buf.append(String.valueOf(dados.getCodigoMaterial()));
		buf.append(" order by a.mat_codigo ");

		DadosMaterialFaturamento mat;
		BigDecimal valor;
		ResultSet rsMaterial = null;

		try {

			rsMaterial = stMaterial.executeQuery(buf.toString());

			while (rsMaterial.next()) {
				mat = new DadosMaterialFaturamento();
				mat.setCodigo(rsMaterial.getInt("mat_codigo"));
				mat.setDescricao(rsMaterial.getString("mat_descricao"));

				if (d.getTipoCalculoFatura().equals("T")) {
					valor = rsMaterial.getBigDecimal("mat_valorunit");
				} else {
					valor = rsMaterial.getBigDecimal("mer_valor");
				}

				// The balcão discount applies only when the convênio percentage is above zero and
				// the material-exam link says to charge balcão; e.g. 40.00 with 25 percent becomes
				// 40.00 - 10.00 = 30.00.
				if (d.getPercentualBalcaoMaterial() != null
						&& d.getPercentualBalcaoMaterial().compareTo(BigDecimal.ZERO) > 0 && !DBUtil.campoNull(rsMaterial.getString("mex_cobrarbalcao"))
						&& rsMaterial.getBoolean("mex_cobrarbalcao")) {
					valor = valor.subtract(valor.multiply(d.getPercentualBalcaoMaterial()).divide(new BigDecimal(100),
							ParametrosGerais.getArredondamentoPrecoExame()));
				}

				mat.setValor(valor);
				mat.setQuantidade(rsMaterial.getBigDecimal("mer_qtde"));

				dados.adicionaMaterial(mat);
			}
		} finally {
			if (rsMaterial != null) {
				rsMaterial.close();
			}
		}

		Conexao.fecharStatement(stMaterial);

	}

	/**
	 * Adds one label to panelMensagens, refreshes the window and moves linha down by 15 for the
	 * next label.
	 */
	private void mostraMensagem(String mensagem) {
		JLabel label = new JLabel(mensagem);
		panelMensagens.add(label);
		label.setBounds(10, linha, 350, 25);
		panelMensagens.revalidate();
		panelMensagens.getTopLevelAncestor().repaint();
		linha += 15;
	}

	/**
	 * Called by the model after rows are removed; recomputes the total row at the end of the table
	 * and repaints, reporting errors instead of throwing.
	 */
	public void linhaRemovida() {
		Statement st = Conexao.getStatement();
		try {
			Calculos.calculaTotal(st, modeloTabela.getRowCount() - 1, tabela, modeloTabela);
			tabela.repaint();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "BuscaFatura");
		}
		Conexao.fecharStatement(st);
	}

	/**
	 * Must be called before start, since run reads the code for its first query.
	 */
	public void setCodigoFatura(String codigo) {
		codigoFatura = codigo;
	}

	/**
	 * Turns the code into a plain number for SQL concatenation, e.g. " 00123 " becomes "123"; a
	 * null code yields the text null, and a non-numeric code throws SQLException.
	 */
	private String codigoFaturaNumerico() throws SQLException {
		if (codigoFatura == null) {
			return "null";
		}
		try {
			return String.valueOf(Long.parseLong(codigoFatura.trim()));
		} catch (NumberFormatException e) {
			throw new SQLException("Código de fatura inválido: " + codigoFatura, e);
		}
	}

	/**
	 * Meaningful only after run has read the fatura; false before that.
	 */
	public boolean getConferida() {
		return conferida;
	}

	/**
	 * Must be set before start to take effect for the conferida check.
	 */
	public void setPararSeConferida(boolean b) {
		pararSeConferida = b;
	}

	/**
	 * Builds the main SELECT: one row per billed exam of the fatura, joined with requisição,
	 * patient, doctor, convênio, price tables and setor, and sorted by the convênio's sort code.
	 * It first reads the fatura's convênio and that convênio's sort code on st.
	 */
	private String sqlFaturadas(Statement st) throws SQLException {

		// Defaults used when the fatura is missing or cancelled: order by requisição and base
		// convênio 0.
		String ordemFatura = "R";
		String codigoConvenioBase = "0";

		StringBuilder sb = new StringBuilder();
		sb.append("select con_codigo from fatura where fil_codigo = ").append(Variaveis.filialPadrao);
		sb.append(" and fat_codigo = ").append(codigoFaturaNumerico());
		sb.append(" and fat_datacancelamento is null ");

		ResultSet rsOrdem = Conexao.executeQuery(st, sb.toString());

		sb.delete(0, sb.length());

		// A cancelled or unknown fatura returns no row, leaving sb empty so the second lookup is
		// skipped.
		if (rsOrdem.next()) {
			codigoConvenioBase = rsOrdem.getString("con_codigo");
			sb.append("select con_ordemfatura from convenios where fil_codigo = ").append(Variaveis.filialPadrao);
			sb.append(" and con_codigo = ").append(codigoConvenioBase);
		}

		rsOrdem.close();

		if (sb.length() > 0) {
			rsOrdem = Conexao.executeQuery(st, sb.toString());

			if (rsOrdem.next()) {
				ordemFatura = rsOrdem.getString("con_ordemfatura");
			}

			rsOrdem.close();
		}

		// Query de busca de exames
		StringBuilder buf = new StringBuilder("");

		buf.append("select freq.con_codigo ");
		// The base convênio is embedded as a literal column, so run can read it from the first row
		// without another query.
		buf.append("      ,").append(codigoConvenioBase).append(" as conveniobase");
		buf.append("      ,b.req_codigo ");
		buf.append("      ,fexr.fil_codigo ");
		buf.append("      ,g.con_razao ");
		buf.append("      ,g.con_fantasia ");
		buf.append("      ,ent.ent_razaosocial ");
		buf.append("      ,f.med_nome ");
		buf.append("      ,g.con_percpgtomaterial ");
		buf.append("      ,f.med_cpf ");
		buf.append("      ,f.med_crm ");
		buf.append("      ,f.med_uf ");
		buf.append("      ,mec.mec_codigooperadora ");
		buf.append("      ,fexr.fer_total ");
		buf.append("      ,fexr.fer_totalch ");
		buf.append("      ,freq.fil_kodigo ");
		buf.append("      ,fil.fil_cnpj ");
		buf.append("      ,fil.fil_razaosocial ");
		buf.append("      ,fil.fil_cnes ");
		buf.append("      ,g.con_faturaeletronica ");
		buf.append("      ,fexr.fer_valorch ");
		buf.append("      ,b.req_matricula ");
		buf.append("      ,b.req_nomeplano ");
		buf.append("      ,a.fat_codigo ");
		buf.append("      ,a.fat_mensagem ");
		buf.append("      ,a.fat_adicional ");
		buf.append("      ,a.fat_despcobranca ");
		buf.append("      ,a.fat_percdesconto ");
		buf.append("      ,a.fat_percacrescimo ");
		buf.append("      ,a.fat_dtconferencia ");
		buf.append("      ,a.fat_totalmateriais ");
		buf.append("      ,a.fat_totalexamesch ");
		buf.append("      ,a.fat_totalexames ");
		buf.append("      ,a.fat_qtderequisicao ");
		buf.append("      ,a.fat_qtdeexames ");
		buf.append("      ,a.fat_descricaodesconto ");
		buf.append("      ,a.fat_descricaoacrescimo ");
		buf.append("      ,a.fat_dtvenc ");
		buf.append("      ,a.fat_dtinicio ");
		buf.append("      ,a.fat_dtfim ");
		buf.append("      ,f.med_conselho ");
		buf.append("      ,f.med_cbo ");
		buf.append("      ,fexr.fer_totalmateriais as exr_vlrmaterial ");
		buf.append("      ,fexr.fer_vlrbalcaoconvenio ");
		buf.append("      ,j.pac_nome, fexr.exa_codigo ");
		buf.append("      ,fexr.mco_codigo ");
		buf.append("      ,fexr.exa_codfilho ");
		buf.append("      ,fexr.mco_codfilho ");
		buf.append("      ,b.req_data ");
		buf.append("      ,b.req_dtfatura ");
		buf.append("      ,b.req_hora ");
		buf.append("      ,b.req_horafatura ");
		// Turns the guide conference date into a boolean: true when a date exists.
		buf.append("      ,(b.req_dataguiaconferida is not null) as guiaconferida ");
		buf.append("      ,b.col_codigo ");
		buf.append("      ,b.des_codigo ");
		buf.append("      ,b.sit_codigo ");
		buf.append("      ,m.emc_codigocbhpm as codigoCBHPM ");
		buf.append("      ,h.sit_descricao ");
		buf.append("      ,k.col_descricao ");
		buf.append("      ,l.des_descricao ");
		buf.append("      ,b.req_titular ");
		buf.append("      ,g.con_percpgto ");
		buf.append("      ,g.con_fatfmaterial ");
		buf.append("      ,g.con_faturarrecoleta ");
		buf.append("      ,g.con_multa ");
		buf.append("      ,g.con_mora ");
		buf.append("      ,g.con_bonus ");
		buf.append("      ,g.con_acrescimo ");
		buf.append("      ,g.con_tpcalcfatu ");
		buf.append("      ,g.con_tpcalcch ");
		buf.append("      ,g.con_cobrmaterial ");
		buf.append("      ,g.con_valorch ");
		buf.append("      ,g.con_ordemfatura ");
		buf.append("      ,g.con_titdep ");
		buf.append("      ,g.con_fatfiliais ");
		buf.append("      ,g.con_cnpjcpf ");
		buf.append("      ,cidconv.cid_nome ");
		buf.append("      ,cidconv.cid_uf ");
		// The sort code is embedded as a literal column for run to read; a null code from the
		// database is written as the text null.
		buf.append("      ,'").append(ordemFatura).append("' as ordemFatura ");

		buf.append("      ,b.req_deveguia ");
		buf.append("      ,b.req_quarto ");
		buf.append("      ,b.req_leito ");

		buf.append("      ,b.ala_codigo ");
		buf.append("      ,ala.ala_descricao ");
		buf.append("      ,t.tpe_codigo ");
		buf.append("      ,t.tpe_uco ");
		buf.append("      ,t.tpe_tipocbhpm ");
		buf.append("      ,t.tpe_tabelaans ");
		buf.append("      ,fexr.fer_notaipergs ");
		buf.append("      ,b.con_codrepasse ");
		buf.append("      ,b.req_guia ");
		buf.append("      ,b.req_guiaprincipal ");
		buf.append("      ,b.req_validadeguia ");
		buf.append("      ,b.req_guiarepasse ");
		buf.append("      ,b.req_guiaprincipalrepasse ");
		buf.append(" \t\t\t,b.req_matricularepasse ");
		buf.append(" \t\t\t,b.req_nomeplanorepasse ");
		buf.append(" \t\t\t,b.req_validadeguiarepasse ");

		buf.append("      ,b.req_validadecarteira ");
		buf.append("      ,b.req_validadecarteirarepasse ");
		buf.append("      ,b.req_cartaosus ");
		buf.append(" \t\t\t,COALESCE(conprinc.con_codigo, g.con_codigo) as codigoConvenioPrincipal ");
		buf.append(" \t\t\t,COALESCE(conprinc.con_razao, g.con_razao) as razaoConvenioPrincipal ");
		buf.append(" \t\t\t,COALESCE(conprinc.con_fantasia, g.con_fantasia) as fantasiaConvenioPrincipal ");
		buf.append("      ,fexr.met_codigo ");
		// Usado como ORDEM no order by
		buf.append(
				"      ,CASE WHEN g.con_titdep = 'T' THEN COALESCE(NULLIF(TRIM(b.req_titular), ''), j.pac_nome) ELSE j.pac_nome END as ordemPaciente ");
		buf.append("      ,exr.exa_codigo ");
		buf.append("      ,exr.exr_data ");
		buf.append("      ,exr.exr_dataassina ");
		buf.append("      ,exr.exr_datamaterial ");
		buf.append("      ,exr.exr_vlrmaterial ");
		buf.append("\t\t  ,exr.exr_codautorizacao ");
		buf.append("\t\t  ,exr.exr_dataautorizacao ");
		buf.append("\t\t  ,exr.exr_datavalidadeautorizacao ");
		buf.append("      ,exr.mco_codigo ");
		buf.append("      ,exr.usr_codigo ");
		buf.append("      ,exa.exa_descricao ");
		buf.append("      ,exa.exa_tipobpa ");
		buf.append("      ,mco.mco_descricao ");
		buf.append("      ,mco.mco_abreviatura ");
		buf.append("       ,d.set_codigo ");
		buf.append("       ,set.set_tipoalimentos ");
		buf.append("      ,exr.exr_situacao ");
		buf.append("      ,exr.exr_datacortesia ");
		buf.append("      ,exr.exr_motivoprazo ");
		buf.append("      ,exr.exr_situacao ");
		// Agrupamento de guias
		buf.append("      ,COALESCE(exg.exg_guia, exr.exr_guia) as exr_guia ");
		buf.append("      ,COALESCE(exg.exg_dataguia, exr.exr_dataguia) as exr_dataguia ");
		buf.append("      ,COALESCE(exg.exg_validadeguia, exr.exr_validadeguia) as exr_validadeguia ");
		buf.append("      ,COALESCE(exg.exg_deveguia, exr.exr_deveguia) as exr_deveguia ");

		// With pricing by metodologia, the metodologia price and AMB code are preferred, an empty
		// metodologia AMB falling back to the regular table.
		if (ParametrosGerais.getPrecoMetodologia()) {
			buf.append("      ,COALESCE(dtm.dtm_valor, n.dtp_valor) as dtp_valor ");
			buf.append("      ,COALESCE(NULLIF(dtm.dtm_codamb, ''), n.dtp_codamb) as codigoAMB ");
		} else {
			buf.append("      ,n.dtp_valor ");
			buf.append("      ,n.dtp_codamb as codigoAMB ");
		}

		buf.append(
				"       ,CASE WHEN g.con_titdep = 'T' THEN COALESCE(NULLIF(TRIM(b.req_titular), ''), j.pac_nome) ELSE j.pac_nome end ");
		buf.append("       ,j.pac_codigo ");
		buf.append("       ,j.pac_endereco ");
		buf.append("       ,j.pac_tipologradouroendereco ");
		buf.append("       ,j.pac_cep ");
		buf.append("       ,j.bai_codigo ");
		buf.append("       ,j.cid_codigo ");
		buf.append("       ,j.pac_complemento ");
		buf.append("       ,j.pac_numeroendereco ");
		buf.append("       ,j.pac_cartaosus ");
		buf.append("       ,j.pac_cor ");
		buf.append("       ,j.nli_codigo ");
		buf.append("       ,cid.cid_codigoibge ");
		buf.append("       ,cid.cid_nome as cidadePaciente");
		buf.append("       ,bai.bai_descricao ");
		buf.append("       ,exa.exa_tipobpa ");
		buf.append("       ,a.fat_qtdeguias ");
		// Driving table of billed exams; the other tables are left-joined onto it, except the
		// filial join, which drops rows without a matching filial.
		buf.append(" from faturaexamerequisicao fexr ");
		buf.append(
				" left join faturarequisicao freq on fexr.fil_codigo = freq.fil_codigo and fexr.fat_codigo = freq.fat_codigo and fexr.fil_kodigo = freq.fil_kodigo and fexr.req_codigo = freq.req_codigo ");
		buf.append(" join filiais_postocoleta fil on freq.fil_kodigo = fil.fil_codigo ");
		buf.append(" left join fatura a on fexr.fil_codigo = a.fil_codigo and fexr.fat_codigo = a.fat_codigo ");
		buf.append(
				" left join requisicao b on freq.fil_kodigo = b.fil_codigo and freq.req_codigo = b.req_codigo ");

		buf.append(
				" left join examerequisicao exr on freq.fil_kodigo = exr.fil_codigo and freq.req_codigo = exr.req_codigo and fexr.exa_codigo = exr.exa_codigo and fexr.mco_codigo = exr.mco_codigo ");
		buf.append(" left join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
		buf.append(
				" left join materialcoleta mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
		// Agrupamento de guias
		buf.append(
				" left join examerequisicaoguiaagrupada exg on exr.fil_codigo = exg.fil_codigo and exr.exa_codigo = exg.exa_codigo and exr.mco_codigo = exg.mco_codigo and exg.exa_codfilho = fexr.exa_codfilho and exg.mco_codfilho = fexr.mco_codfilho and exg.req_codigo = fexr.req_codigo ");

		buf.append(
				" left join medico f on b.fil_codigo = f.fil_codigo and b.med_conselho = f.med_conselho and b.med_crm = f.med_crm and b.med_uf = f.med_uf ");
		buf.append(
				" left join medicoconveniotiss mec on b.fil_codigo = mec.fil_codigo and b.con_codigo = mec.con_codigo and b.med_conselho = mec.med_conselho and b.med_crm = mec.med_crm and b.med_uf = mec.med_uf ");
		buf.append(" left join convenios g on freq.fil_codigo = g.fil_codigo and freq.con_codigo = g.con_codigo ");
		buf.append(
				" left join cidades cidconv on g.fil_codigo = cidconv.fil_codigo and g.cid_codigo = cidconv.cid_codigo ");
		buf.append(
				" left join situacao h on b.fil_codigo = h.fil_codigo and b.sit_codigo = h.sit_codigo ");

		// Only the exam's default setor is joined, so each exam row gets one set_tipoalimentos.
		buf.append(
				" left join examesetor d on fexr.fil_codigo = d.fil_codigo and fexr.exa_codigo = d.exa_codigo and d.ese_default = true ");
		buf.append(
				" left join setores set ON d.fil_codigo = set.fil_codigo and d.set_codigo   = set.set_codigo");

		buf.append(
				" left join paciente j on b.fil_codigo = j.fil_codigo and b.pac_codigo = j.pac_codigo ");
		buf.append("   left join cidades cid on j.fil_codigo = cid.fil_codigo and j.cid_codigo \t= cid.cid_codigo ");
		buf.append("   left join bairro bai on j.fil_codigo = bai.fil_codigo and j.bai_codigo \t= bai.bai_codigo ");
		buf.append(" left join coletas k on b.fil_codigo  = k.fil_codigo and b.col_codigo = k.col_codigo ");
		buf.append(" left join destino l on b.fil_codigo = l.fil_codigo and b.des_codigo = l.des_codigo ");
		buf.append(
				" left join alahospital ala on b.fil_codigo = ala.fil_codigo and b.ala_codigo = ala.ala_codigo ");
		// Joined on the child exam and material, giving the CBHPM code of the exam actually
		// billed.
		buf.append(" left join examematcoleta m on fexr.fil_kodigo = m.fil_codigo and fexr.exa_codfilho = m.exa_codigo and fexr.mco_codfilho = m.mco_codigo  ");

		if (ParametrosGerais.getPrecoMetodologia()) {
			buf.append(
					" left join detalhetabelaprecometodologia dtm on fexr.met_codigo IS NOT NULL and fexr.fil_codigo = dtm.fil_codigo and fexr.exa_codigo = dtm.exa_codigo and fexr.mco_codigo = dtm.mco_codigo and g.tpe_codigo = dtm.tpe_codigo and fexr.met_codigo = dtm.met_codigo ");
		}

		buf.append(
				" left join detalhetabelapreco n on fexr.fil_codigo = n.fil_codigo and fexr.exa_codigo = n.exa_codigo and fexr.mco_codigo = n.mco_codigo and g.tpe_codigo = n.tpe_codigo ");
		buf.append(
				" left join tabelaprecoexames t on n.fil_codigo = t.fil_codigo and n.tpe_codigo = t.tpe_codigo ");

		buf.append(
				" left join convenios \t     \tconprinc on b.fil_codigo = conprinc.fil_codigo and b.con_codigo      \t\t= conprinc.con_codigo ");
		buf.append(
				" left join conveniosrepasse\tcre \t\t on g.fil_codigo = cre.fil_codigo \t\t and conprinc.con_codigo \t= cre.con_codigo    \tand g.con_codigo = cre.con_codrepasse ");

		buf.append(
				" left join entidade ent on b.fil_codigo = ent.fil_codigo and b.ent_codempresa = ent.ent_codigo ");
		// Restricts rows to this fatura in the default filial, skips a cancelled fatura and
		// excluded requisições.
		buf.append(" where fexr.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append(" and fexr.fat_codigo = ").append(codigoFaturaNumerico());
		buf.append(" and a.fat_datacancelamento is null ");
		buf.append(" and b.req_excluida = false ");
		buf.append(" order by ");

		// Each sort code puts its own keys first and then filial and requisição, so the rows of
		// one requisição stay together; e.g. D sorts by requisição date, then filial, then
		// requisição. An unmatched code adds nothing here.
		if (ordemFatura == null || ordemFatura.equals("R")) {
			buf.append(" freq.fil_kodigo, b.req_codigo, ");
		} else if (ordemFatura.equals("D")) {
			buf.append(" b.req_data, freq.fil_kodigo, b.req_codigo, ");
		} else if (ordemFatura.equals("F")) {
			buf.append(" b.req_dtfatura, freq.fil_kodigo, b.req_codigo, ");
		} else if (ordemFatura.equals("N")) {
			buf.append(" ordemPaciente, freq.fil_kodigo, b.req_codigo, ");
		} else if (ordemFatura.equals("G")) {
			buf.append(" b.req_guia, freq.fil_kodigo, b.req_codigo, ");
		} else if (ordemFatura.equals("M")) {
			buf.append(" b.req_matricula, freq.fil_kodigo, b.req_codigo, ");
		} else if (ordemFatura.equals("E")) {
			buf.append(" f.med_nome, freq.fil_kodigo, b.req_codigo, ");
		} else if (ordemFatura.equals("C")) {
			buf.append(" f.med_crm, freq.fil_kodigo, b.req_codigo, ");
		} else if (ordemFatura.equals("X")) {
			buf.append(" b.req_data, exr.exr_guia, freq.fil_kodigo, b.req_codigo, ");
		} else if (ordemFatura.equals("T")) {
			buf.append(" b.des_codigo, freq.fil_kodigo, b.req_codigo, ");
		} else if (ordemFatura.equals("P")) {
			buf.append(" b.req_data, j.pac_nome, freq.fil_kodigo, b.req_codigo, ");
		} else if (ordemFatura.equals("S")) {
			// Food-type sort puts set_tipoalimentos first, which is what lets run start a new
			// group whenever the type changes.
			buf.append(" set_tipoalimentos,  b.req_data, j.pac_nome, b.fil_codigo, b.req_codigo, d.set_codigo, ");
		} else if (ordemFatura.equals("W")) {
			buf.append(" ent.ent_razaosocial, b.fil_codigo, b.req_codigo, ");
		} else if (ordemFatura.equals("Z")) {
			buf.append(" ent.ent_razaosocial, ordemPaciente, freq.fil_kodigo, b.req_codigo, ");
		}

		// The principal convênio is always the last requisição-level key, and every branch above
		// ends with a comma to precede it.
		buf.append(" conprinc.con_codigo ");

		// Exam order within a requisição follows the receipt setting: A uses the stored exam
		// order, C exam and material codes, P page and position, optionally preceded by setor.
		if (ParametrosGerais.getOrdemComprovante().equals("A")) { // Alfabética
			buf.append(" ,exr.exr_ordem, exr.exa_codigo, exr.mco_codigo ");
		} else {
			if (ParametrosGerais.getOrdenarSetor()) {
				buf.append(" ,d.set_codigo ");
			}

			if (ParametrosGerais.getOrdemComprovante().equals("C")) { // Código
				buf.append(" ,exr.exa_codigo, exr.mco_codigo ");
			} else if (ParametrosGerais.getOrdemComprovante().equals("P")) { // Personalizada
				buf.append(" ,emc_pagina, emc_ordem, exr.exa_codigo, exr.mco_codigo ");
			}
		}

		return buf.toString();
	}

	/**
	 * Listeners added after run has fired its start event only receive the end event.
	 */
	public void addThreadListener(ThreadFinalizadaListener listener) {
		this.listenerList.add(ThreadFinalizadaListener.class, listener);
	}

	public void removeThreadListener(ThreadFinalizadaListener listener) {
		this.listenerList.remove(ThreadFinalizadaListener.class, listener);
	}

	/**
	 * Notifies each registered listener that run started, passing this thread as the event source.
	 */
	private void fireIniciouExecucao() {
		ThreadFinalizadaListener[] lis = listenerList.getListeners(ThreadFinalizadaListener.class);

		for (int i = 0; i < lis.length; i++) {
			lis[i].threadIniciada(new EventObject(this));
		}
	}

	/**
	 * Notifies each registered listener that run ended; called from finally, so it also follows
	 * early stops and errors.
	 */
	private void fireTerminouExecucao() {
		ThreadFinalizadaListener[] lis = listenerList.getListeners(ThreadFinalizadaListener.class);

		for (int i = 0; i < lis.length; i++) {
			lis[i].threadFinalizada(new EventObject(this));
		}
	}

	/**
	 * Replaces the list that adicionarRequisicaoSemPedidoGuia fills; setting it before start lets
	 * the caller read the collected requisições afterwards.
	 */
	public void setRequisicoesSemPedidoGuia(List<Registro> requisicoesSemPedidoGuia) {
		this.requisicoesSemPedidoGuia = requisicoesSemPedidoGuia;
	}

}
