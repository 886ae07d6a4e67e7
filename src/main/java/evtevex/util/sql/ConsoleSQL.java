/*
 * A Swing panel lets the user type SQL, run it against the shared connection, and see a result
 * table, a change message or an error in the lower pane. The editor text is split on semicolons
 * that sit outside single quotes, and bracketed placeholders are filled in through a dialog before
 * anything runs. An Executar thread runs every statement but the last only for its effect, then
 * shows the last one's outcome, while driving a progress bar and a one-second clock label. The
 * same button stops a run by clearing executando and cancelling the Statement kept in st. Each
 * run's text goes into a bounded history, browsable with Alt+arrows or a side list, and the last
 * result model or the SQL text can be exported to a file.
 */
package evtevex.util.sql;

import evtevex.comum.Conexao;
import evtevex.laboratorio.ControlaTempoInativo;
import evtevex.util.Funcoes;
import evtevex.util.NumeroLinhas;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.JOptionPane;

public class ConsoleSQL extends JPanel implements ActionListener {

	/**
	 * Used to centre the separator and variable dialogs on the whole screen.
	 */
	private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	
	private JTextPane textSQL = ComponenteFactory.novoJTextPane(null, new Font("Monospaced", Font.PLAIN, 12));
	private SQLStyledDocument styledDoc = new SQLStyledDocument();
	private JPanel panelRetorno = new JPanel(new BorderLayout());
	private JPanel panelBase = new JPanel(new BorderLayout());
	private JProgressBar progress = new JProgressBar();
	private JButton buttonImportar = ComponenteFactory.novoJButton("Importar", 'I', this, null, null);
	private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'x', this, null, null);
	private JButton buttonExecParar = ComponenteFactory.novoJButton("Executar", 'E', this, null, null);
	private JButton buttonLimpar = ComponenteFactory.novoJButton("Limpar", 'L', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	private JSplitPane split;
	/**
	 * Model of the table currently shown; null whenever no result table is on screen, which keeps
	 * Exportar disabled and is what the result export writes.
	 */
	private TableModel modeloConsulta;
	private DefaultListModel modelHistorico = new DefaultListModel();
	private JList listHistorico = null;
	private JScrollPane scrollHistorico = null;
	private JButton buttonHistorico = ComponenteFactory.novoJButton("Histórico", 'H', this, null, null);
	private JSplitPane splitHistorico = null;
	private JPopupMenu popupExportar = new JPopupMenu();
	private JMenuItem itemExportarSQL = new JMenuItem("Instrução SQL");
	private JMenuItem itemExportarResultado = new JMenuItem("Resultado");
	/**
	 * History cursor for Alt+Left/Alt+Right: -1 before the first run, then set to one past the
	 * newest entry after each run.
	 */
	private int posHistorico = -1;
	/**
	 * True while an Executar thread runs; the stop button clears it, and the loop checks it before
	 * each statement.
	 */
	private boolean executando;
	/**
	 * Set when any statement returns an update count instead of a result set; closing asks for
	 * confirmation only then, and a stop or an error resets it.
	 */
	private boolean alterouBanco;
	private JLabel labelCronometro = new JLabel("", JLabel.CENTER);
	/**
	 * Ticks back into actionPerformed once a second to refresh the elapsed-time label.
	 */
	private Timer cronometro = new Timer(1000, this);
	private long tempo = 0;
	/**
	 * Statement of the current run, kept in a field so the event thread can cancel it while
	 * Executar is blocked in execute.
	 */
	private Statement st = null;
	private Executar executar;

	public ConsoleSQL() {
		setLayout(new BorderLayout());

		Funcoes.criaBarraDescricao(this, "Console SQL", "Executa comandos SQL na base de dados", "configuracoes/console_sql.jpg");

		JScrollPane scroll = new JScrollPane(textSQL);
		scroll.setRowHeaderView(new NumeroLinhas(textSQL));
		textSQL.setStyledDocument(styledDoc);
		// Every edit re-evaluates the buttons, so Executar and Limpar follow whether the editor is
		// blank.
		textSQL.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				habilitarDesabilitarBotoes();
			}

			public void insertUpdate(DocumentEvent e) {
				habilitarDesabilitarBotoes();
			}

			public void removeUpdate(DocumentEvent e) {
				habilitarDesabilitarBotoes();
			}
		});

		// Editor on top, results plus progress bar below; this split is moved inside
		// splitHistorico while the history list is shown.
		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scroll, panelBase);
		split.setDividerLocation(100);
		split.setDividerSize(2);
		panelBase.add(panelRetorno, BorderLayout.CENTER);
		panelBase.add(progress, BorderLayout.SOUTH);
		add(split, BorderLayout.CENTER);

		JPanel panel;
		add(panel = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		JPanel panelAux;
		panel.add(panelAux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)), BorderLayout.WEST);
		panelAux.add(buttonImportar);
		panelAux.add(buttonExportar);
		panel.add(panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.CENTER);
		panelAux.add(buttonExecParar);
		panelAux.add(buttonHistorico);
		panelAux.add(buttonLimpar);
		panelAux.add(buttonFechar);
		progress.setVisible(false);

		habilitarDesabilitarBotoes();
		definirTeclas();
		// Zero initial delay makes the first tick fire as soon as the timer starts, so the clock
		// appears at once.
		cronometro.setInitialDelay(0);

		itemExportarResultado.addActionListener(this);
		itemExportarSQL.addActionListener(this);
		popupExportar.add(itemExportarResultado);
		popupExportar.add(itemExportarSQL);

		ScreenUtil.requisitarFoco(textSQL);
	}

	public static long getModuloAcesso() {
		return 500700000;
	}

	/**
	 * One listener serves the buttons, both export menu items and the timer, telling them apart by
	 * source identity.
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		if (o == cronometro) {
			// Post-increment shows the current count and leaves the next one for the following
			// tick; Executar resets tempo to zero.
			labelCronometro.setText(StringUtil.formataSegundos(tempo++));
		} else if (o == buttonFechar) {
			// Closing clears the whole parent container, not just this panel, and hides the panel.
			if (!alterouBanco || Funcoes.mensagem(this, "Deseja cancelar as alterações", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				if (getParent() != null) {
					getParent().removeAll();
				}
				setVisible(false);
			}
		} else if (o == buttonExecParar) {
			// Stopping relies on two steps: the cleared flag ends the loop before the next
			// statement, and cancel asks the driver to abort the one in progress.
			if (executando) {
				executando = false;
				try {
					if (st != null) {
						st.cancel();
					}
				} catch (SQLException ex) {
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
				}
			} else {
				buttonExecParar.setText("Parar");
				buttonExecParar.setMnemonic('P');
				executar = new Executar();
				executar.start();
			}
		} else if (o == buttonLimpar) {
			textSQL.setText("");
			limparRetorno();
			ScreenUtil.requisitarFoco(textSQL);
		} else if (o == buttonImportar) {
			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Instruções SQL (*.sql)", "sql"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				limparRetorno();
				try {
					textSQL.setText(StringUtil.lerArquivoTexto(chooser.getSelectedFile().getPath()));
				} catch (Exception e2) {
					Funcoes.mensagem(this, "Não foi possível ler o arquivo.\nMensagem: " + e2.getMessage(), Funcoes.MENSAGEM_ERRO);
				}
				ScreenUtil.requisitarFoco(textSQL);
			}
		} else if (o == buttonExportar) {
			popupExportar.show(buttonExportar.getParent(), buttonExportar.getX(), buttonExportar.getY() + buttonExportar.getHeight());
		} else if (o == buttonHistorico) {
			// Toggle: the first press wraps split with a history list on the right; the next
			// discards the list and puts split back. Entries live in modelHistorico, so they
			// survive the toggle.
			if (listHistorico == null) {
				listHistorico = new JList(modelHistorico);
				listHistorico.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2) {
							carregaHistorico();
						}
					}
				});
				scrollHistorico = new JScrollPane(listHistorico);
				scrollHistorico.setBorder(ComponenteFactory.novoTitledEtchedBorder("Histórico"));
				splitHistorico = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, split, scrollHistorico);
				splitHistorico.setDividerLocation(400);
				splitHistorico.setDividerSize(4);
				add(splitHistorico, BorderLayout.CENTER);
			} else {
				remove(splitHistorico);
				scrollHistorico = null;
				splitHistorico = null;
				listHistorico = null;
				add(split, BorderLayout.CENTER);
			}
			revalidate();
			repaint();
		} else if (o == itemExportarResultado) {
			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			FileFilter html;
			chooser.addChoosableFileFilter(html = ComponenteFactory.novoFileFilter("Documento HTML (*.html)", "html"));
			FileFilter txt;
			chooser.addChoosableFileFilter(txt = ComponenteFactory.novoFileFilter("Arquivo texto formatado em colunas (*.txt)", "txt"));
			FileFilter csv;
			chooser.addChoosableFileFilter(csv = ComponenteFactory.novoFileFilter("Arquivo texto com valores separados por vírgula (*.csv)", "csv"));
			chooser.setFileFilter(html);
			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				ExportaConsulta exporta = null;
				String arquivo = chooser.getSelectedFile().getPath();
				// A typed .html or .txt extension wins; otherwise the selected filter decides. For
				// example "dados.csv" with the HTML filter selected still gets the HTML exporter,
				// because the filter is checked before the typed extension.
				if (!arquivo.endsWith(".html") && !arquivo.endsWith(".txt")) {
					if (chooser.getFileFilter() == html) {
						exporta = ExportadorFactory.novoExportaConsulta("html", ' ');
					} else if (chooser.getFileFilter() == txt) {
						exporta = ExportadorFactory.novoExportaConsulta("txt", ' ');
					} else if (chooser.getFileFilter() == csv || arquivo.endsWith(".csv")) {
						SolicitarSeparador tela = new SolicitarSeparador();
						tela.setLocation(ScreenUtil.getCentralizado(new Rectangle(0, 0, screenSize.width, screenSize.height), tela.getSize()));
						tela.setVisible(true);
						// The separator is read from the dialog after it has been shown.
						exporta = ExportadorFactory.novoExportaConsulta("csv", tela.getSeparador());
						tela = null;
					}
				} else {
					exporta = ExportadorFactory.novoExportaConsulta(arquivo.substring(arquivo.lastIndexOf('.') + 1), ' ');
				}

				// When no branch matched, exporta stays null and nothing is written.
				if (exporta != null) {
					exporta.exportar(modeloConsulta, chooser.getSelectedFile().getPath());
				}
			}
		} else if (o == itemExportarSQL) {
			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			FileFilter sql;
			chooser.addChoosableFileFilter(sql = ComponenteFactory.novoFileFilter("Arquivo SQL (*.sql)", "sqls"));
			chooser.setFileFilter(sql);
			if (chooser.showSaveDialog(this) ==  JFileChooser.APPROVE_OPTION) {
				ExportaConsulta exporta = null;
				String arquivo = chooser.getSelectedFile().getPath();
				try {
					// The raw editor text is written to the chosen path as typed, with no
					// extension added.
					StringUtil.escreverArquivoTexto(arquivo, textSQL.getText());
				} catch (IOException e1) {
					Funcoes.mensagem(this, "Não foi possível exportar o SQL.\nMensagem: " + e1.getMessage(), Funcoes.MENSAGEM_ERRO);
				} catch (Exception e1) {
					Funcoes.mensagem(this, "Não foi possível exportar o SQL.\nMensagem: " + e1.getMessage(), Funcoes.MENSAGEM_ERRO);
				}
			}
		}
	}

	private JTextArea carregarMensagem(String mensagem) {
		JTextArea text = new JTextArea(mensagem);
		text.setEditable(false);
		return text;
	}

	/**
	 * Copies the whole result set into memory, stores the new model in modeloConsulta for export,
	 * and sizes columns from metadata.
	 */
	private JScrollPane carregarTabela(ResultSet res) throws SQLException {
		List<String> cols = new ArrayList<String>();
		List<Object[]> dados = new ArrayList<Object[]>();
		ResultSetMetaData metaData = res.getMetaData();
		for (int col = 1; col <= metaData.getColumnCount(); col++) {
			cols.add(metaData.getColumnLabel(col));
		}
		// first() moves the cursor back to the first row and returns false on an empty result,
		// leaving a table with headers only.
		if (res.first()) {
			do {
				Object[] linha = new Object[metaData.getColumnCount()];
				for (int col = 1; col <= metaData.getColumnCount(); col++) {
					linha[col - 1] = res.getObject(col);
				}
				dados.add(linha);
			} while (res.next());
		}
		modeloConsulta = new DefaultTableModel(dados.toArray(new Object[dados.size()][]), cols.toArray(new Object[cols.size()]));
		JTable table = new JTable(modeloConsulta);
		table.getTableHeader().setReorderingAllowed(false);
		FontMetrics fm = table.getFontMetrics(table.getFont());
		TableColumnModel model = table.getColumnModel();
		for (int i = 0; i < metaData.getColumnCount(); i++) {
			int displaySize = metaData.getColumnDisplaySize(i + 1);
			int labelSize = fm.stringWidth(metaData.getColumnLabel(i + 1) + "  ");
			// Width is the larger of the driver's display size and the label's pixel width plus
			// two spaces; e.g. display size 10 and a 60 px label give 60.
			model.getColumn(i).setPreferredWidth(Math.max(displaySize, labelSize));
		}
		// Columns stretch when their total fits the panel; otherwise auto-resize is off so the
		// horizontal scroll bar can appear.
		table.setAutoResizeMode(model.getTotalColumnWidth() < panelRetorno.getWidth() ? JTable.AUTO_RESIZE_ALL_COLUMNS : JTable.AUTO_RESIZE_OFF);
		JScrollPane scroll = new JScrollPane();
		scroll.setViewportView(table);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		table.tableChanged(null);
		return scroll;
	}

	/**
	 * Keeps at most 50 entries, dropping the oldest: the 51st add reaches size 51, removes index
	 * 0, and leaves the cursor at 50, one past the newest.
	 */
	private void adicionarAoHistorico(String sql) {
		modelHistorico.addElement(sql);
		if (modelHistorico.getSize() > 50) {
			modelHistorico.remove(0);
		}
		posHistorico = modelHistorico.getSize();
	}

	/**
	 * Quotes preceded by a backslash do not toggle the quoted state. Each piece goes through
	 * parseVariaveis, so placeholder prompts happen here in text order, and is keyed by the editor
	 * offset of its first non-blank character. For "select 1; update t" the second key is 10:
	 * offset 9 after the semicolon, plus one skipped space. LinkedHashMap keeps statement order.
	 */
	private Map<Integer, String> getSQLs() {
		Map<Integer, String> sqls = new LinkedHashMap<Integer, String>();
		int offset = 0;
		boolean aspas = false;
		String str = textSQL.getText();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == ';' && !aspas) {
				adicionarSQL(sqls, offset, parseVariaveis(str.substring(offset, i)));
				offset = i + 1;
			} else if (ch == '\'' && (i == 0 || str.charAt(i - 1) != '\\')) {
				aspas = !aspas;
			}
		}
		// Text after the last semicolon becomes the final statement; a trailing semicolon followed
		// only by blanks adds nothing.
		if (offset < str.length()) {
			adicionarSQL(sqls, offset, parseVariaveis(str.substring(offset, str.length())));
		}
		return sqls;
	}

	/**
	 * pos advances together with the skipped whitespace so the key points at real text; blank
	 * pieces such as the one between ";;" are dropped.
	 */
	private void adicionarSQL(Map<Integer, String> map, int pos, String sql) {
		int aux = 0;
		while (aux < sql.length() && Character.isWhitespace(sql.charAt(aux))) {
			aux++;
			pos++;
		}
		if (aux < sql.length()) {
			map.put(pos, sql.substring(aux));
		}
	}

	class Executar extends Thread {
		public void run() {
			executando = true;
			habilitarDesabilitarBotoes();
			// The inactivity timer is paused for the run and restarted at the end only if it was
			// counting before.
			boolean contando = ControlaTempoInativo.contando();
			if (contando) {
				ControlaTempoInativo.parar();
			}
			limparRetorno();
			labelCronometro.setText(StringUtil.formataSegundos(tempo = 0));
			panelRetorno.add(labelCronometro, BorderLayout.CENTER);
			cronometro.start();
			Map<Integer, String> sqls = getSQLs();
			// Keys are copied to an array so statements can be indexed; posSQL tracks the current
			// one for error reporting and selection on stop.
			Integer[] pos = sqls.keySet().toArray(new Integer[sqls.keySet().size()]);
			int posSQL = 0;
			try {
				// History gets the raw editor text, placeholders included, so running it again
				// prompts again.
				adicionarAoHistorico(textSQL.getText());
				// The progress bar appears only when there is more than one statement.
				if (sqls.size() > 1) {
					progress.setMaximum(sqls.size());
					progress.setValue(0);
					progress.setVisible(true);
					panelBase.revalidate();
					panelBase.repaint();
				}
				st = Conexao.getStatement();
				if (st != null) {
					// Every statement but the last runs only for its effect; a false from execute
					// means an update count, which marks the database as changed.
					for (posSQL = 0; executando && posSQL < pos.length - 1; posSQL++) {
						if (!st.execute(sqls.get(pos[posSQL]))) {
							alterouBanco = true;
						}
						progress.setValue(progress.getValue() + 1);
					}
					// Only the last statement's outcome is displayed: a result set as a table,
					// anything else as a message.
					if (executando) {
						posSQL = pos.length - 1;
						boolean retorno = st.execute(sqls.get(pos[posSQL]));
						cronometro.stop();
						limparRetorno();
						if (retorno) {
							panelRetorno.add(carregarTabela(st.getResultSet()), BorderLayout.CENTER);
						} else {
							alterouBanco = true;
							panelRetorno.add(carregarMensagem("Alterou registros"), BorderLayout.CENTER);
						}
						progress.setValue(progress.getMaximum());
					}
				}
				// On success the editor is cleared, since the text is already in history.
				if (executando) {
					textSQL.setText("");
				} else {
					Conexao.anulaSQL();
					// On stop the statement at posSQL is selected, from its key to its key plus
					// its length; a key of 10 and a 20-character statement select 10 to 30.
					textSQL.select(pos[posSQL], pos[posSQL] + sqls.get(pos[posSQL]).length());
					alterouBanco = false;
					cronometro.stop();
					limparRetorno();
				}
			} catch (SQLException e) {
				anularSQL();
				reportarErro(sqls.get(pos[posSQL]), e.getMessage());
				alterouBanco = false;
			} catch (OutOfMemoryError error) {
				anularSQL();
				reportarErro(sqls.get(pos[posSQL]), "Sem memória suficiente para execução");
				alterouBanco = false;
			}
			// Cleanup runs after success, stop or a caught error: button label, progress bar,
			// button states, inactivity timer and focus.
			executando = false;
			buttonExecParar.setText("Executar");
			buttonExecParar.setMnemonic('E');
			progress.setVisible(false);
			panelBase.revalidate();
			panelBase.repaint();
			panelRetorno.revalidate();
			panelRetorno.repaint();
			habilitarDesabilitarBotoes();
			if (contando) {
				ControlaTempoInativo.iniciar();
			}
			ScreenUtil.requisitarFoco(textSQL);
		}
	}

	/**
	 * Errors from Conexao.anulaSQL are shown instead of thrown, so the original failure still gets
	 * reported.
	 */
	private void anularSQL() {
		try {
			Conexao.anulaSQL();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}

	private void reportarErro(String sql, String mensagem) {
		textSQL.setText(sql);
		JTextArea text = new JTextArea(mensagem);
		text.setForeground(Color.red);
		text.setEditable(false);
		limparRetorno();
		panelRetorno.add(text, BorderLayout.CENTER);
		panelRetorno.revalidate();
		panelRetorno.repaint();
	}

	/**
	 * Executar stays enabled while running because it acts as Stop; Limpar is also enabled when
	 * only results remain; Exportar needs a results model.
	 */
	private void habilitarDesabilitarBotoes() {
		boolean textVazio = textSQL.getText().trim().length() == 0;
		buttonImportar.setEnabled(!executando);
		buttonExportar.setEnabled(!executando && modeloConsulta != null);
		buttonExecParar.setEnabled(executando || !textVazio);
		buttonLimpar.setEnabled(!textVazio || panelRetorno.getComponentCount() > 0);
		buttonFechar.setEnabled(!executando);
	}

	private void limparRetorno() {
		panelRetorno.removeAll();
		panelRetorno.revalidate();
		panelRetorno.repaint();
		// Dropping the model disables export until another query shows a table.
		modeloConsulta = null;
	}

	/**
	 * Runs on a double-click; with nothing selected the editor is left alone.
	 */
	private void carregaHistorico() {
		int index = listHistorico.getSelectedIndex();
		if (index >= 0) {
			textSQL.setText((String) modelHistorico.get(index));
		}
	}

	private void definirTeclas() {
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_DOWN_MASK), "anterior", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Alt+Left steps back and wraps from -1 to the newest entry; at -1 the editor is
				// emptied. With 3 entries and the cursor at 3: 2, 1, 0, then -1 (empty), then 2.
				posHistorico = posHistorico < 0 ? modelHistorico.getSize() - 1 : posHistorico - 1;
				textSQL.setText(posHistorico < 0 ? "" : (String) modelHistorico.getElementAt(posHistorico));
			}
		});
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_DOWN_MASK), "posterior", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Alt+Right steps forward; at the size the editor is emptied, and from there or
				// beyond it wraps to 0. With 3 entries: 2 goes to 3 (empty), then 0.
				posHistorico = posHistorico >= modelHistorico.getSize() ? 0 : posHistorico + 1;
				textSQL.setText(posHistorico >= modelHistorico.getSize() ? "" : (String) modelHistorico.getElementAt(posHistorico));
			}
		});
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK), "focoSQL", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				ScreenUtil.requisitarFoco(textSQL);
			}
		});
	}

	/**
	 * Each [name] pair, brackets included, is shown in the dialog and replaced by the returned
	 * value; String.valueOf turns a null value into "null". A later '[' resets the start, a ']'
	 * with no '[' is ignored, and brackets inside quotes are prompted too.
	 */
	private String parseVariaveis(String sql) {
		SolicitarVariavel tela = new SolicitarVariavel();
		tela.setLocation(ScreenUtil.getCentralizado(new Rectangle(0, 0, screenSize.width, screenSize.height), tela.getSize()));
		int ini = -1;
		int fim = -1;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '[') {
				ini = i;
			} else if (c == ']' && ini >= 0) {
				fim = i;
			}
			if (ini >= 0 && fim > ini) {
				tela.setVariavelNome(sql.substring(ini, fim + 1).trim());
				tela.setVisible(true);
				String valor = String.valueOf(tela.getValor());
				sql = sql.substring(0, ini) + valor + sql.substring(fim + 1);
				// Scanning resumes after the inserted value, so brackets in it are not parsed
				// again: "id=[x]" with value 7 becomes "id=7", and i is set to 3 so the next pass
				// reads index 4.
				i = ini + valor.length() - 1;
				ini = -1;
				fim = -1;
			}
		}
		return sql;
	}

}
