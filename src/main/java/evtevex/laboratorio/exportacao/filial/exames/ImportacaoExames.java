/*
 * Imports exam registration data from XML into the current branch's tables, either from one local
 * file or from several files picked from a remote catalogue. The panel's Novo button starts a
 * ThreadImportar, which asks for the source, reads the XML as text and hands it to parse. parse
 * writes the exam row first and then its materials, histories, groups, sectors and layouts,
 * linking each one to the exam. The progress bar, time label and log text area are shared between
 * the panel and the thread, and the thread reports its end through AvisaFinal listeners so the
 * panel can re-enable Fechar. Every SQL statement comes from Conexao and is limited to the branch
 * in Variaveis.filialPadrao.
 */
package evtevex.laboratorio.exportacao.filial.exames;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.DBUtil;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.Tempo;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.TabelaModelada;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;

/**
 * Import panel that is also the ActionListener for its own two buttons; actionPerformed tells them
 * apart by event source, so any new button needs its own branch there.
 */
public class ImportacaoExames extends FrmPadrao implements ActionListener
{
	/**
	 * Catalogue document fetched by lerInternet; it must hold an exames element with one exame
	 * child per downloadable file, each carrying codigo, descricao and arquivo.
	 */
	public static final String ADDRESS = "http://servidor.example/exames/exames.xml";
	/**
	 * Prefix for each exam download: lerInternet concatenates it with the arquivo value chosen in
	 * the catalogue table, with no separator added, so arquivo must be a name relative to this
	 * prefix.
	 */
	public static final String EXAMES = "http://servidor.example/exames/";

	private JButton buttonNovo = new JButton("Novo");
	private JButton buttonFechar = new JButton("Fechar");
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	/**
	 * Shared with ThreadImportar, which resets its maximum and value at the start of each run and
	 * advances it as sections are written.
	 */
	private JProgressBar progresso = new JProgressBar();
	/**
	 * Handed to every Tempo the thread creates, and placed right-aligned above the progress bar by
	 * montaCentro.
	 */
	private JLabel labelTempo = new JLabel("00:00:00");
	private JPanel panelCentro = new JPanel(new GridBagLayout());
	/**
	 * Import log; the thread clears it at the start of each run and appends one line per message,
	 * and jbInit makes it read-only.
	 */
	private JTextArea texto = new JTextArea();
	private JScrollPane scroll = new JScrollPane(this.texto);

	/**
	 * Any exception from building the layout is shown through ErrorLogger instead of being thrown,
	 * so the panel object is still created even if jbInit stops partway.
	 */
	public ImportacaoExames()
	{
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Builds the panel: buttons on the south edge, the log, time label and progress bar in the
	 * centre, then wires both buttons to actionPerformed.
	 */
	private void jbInit() throws Exception
	{
		this.buttonFechar.setMnemonic('F');
		this.buttonNovo.setMnemonic('N');

		setLayout(new BorderLayout());

		add(this.panelBotoes, BorderLayout.SOUTH);
		add(this.panelCentro, BorderLayout.CENTER);

		this.panelBotoes.add(this.buttonNovo);
		this.panelBotoes.add(this.buttonFechar);

		Funcoes.criaBarraDescricao(this, "Importar exames", "Importa um arquivo com informações de cadastro de exame", "integracao/importar_exames_xml.jpg");
		montaCentro();

		// Both buttons report to this panel; the split by source happens in actionPerformed.
		this.buttonFechar.addActionListener(this);
		this.buttonNovo.addActionListener(this);
		this.buttonNovo.grabFocus();
		// Non-opaque so the scroll pane background shows through; not editable because only the
		// thread writes to it.
		this.texto.setOpaque(false);
		this.texto.setEditable(false);
	}

	/**
	 * Stacks three rows in one column: the log in row 0 takes all extra width and height (weights
	 * 1.0), while rows 1 and 2 only stretch horizontally.
	 */
	private void montaCentro()
	{
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.BOTH;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.weightx = 1.0;
		cons.weighty = 1.0;
		this.panelCentro.add(this.scroll, cons);
		// Row 1 keeps weightx 1.0 but drops weighty to 0, so the time label never takes extra
		// vertical space from the log.
		cons.gridy = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.EAST;
		cons.weighty = 0;
		this.labelTempo.setHorizontalAlignment(JLabel.RIGHT);
		this.panelCentro.add(this.labelTempo, cons);
		// Row 2 reuses the row 1 constraints unchanged, so the progress bar also fills
		// horizontally with no vertical weight.
		cons.gridy = 2;
		this.panelCentro.add(this.progresso, cons);
	}

	/**
	 * Parses a fixed digit string into a Long; the leading zero is lost in the parse, so the
	 * returned value is 902000400.
	 */
	public static Long getModuloAcesso()
	{
		return Long.parseLong("0902000400");
	}

	/**
	 * Fechar only hides the panel; Novo starts a new import. Other sources are ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == this.buttonFechar)
			setVisible(false);
		else if (e.getSource() == this.buttonNovo)
			importaDados();
	}

	/**
	 * Creates a fresh ThreadImportar on every click, since a Thread can only be started once;
	 * com_alerta, timer and path therefore start clean for each import.
	 */
	private void importaDados()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			// Fechar stays disabled until the thread calls threadParada through the listener added
			// below.
			this.buttonFechar.setEnabled(false);
			ThreadImportar importar = new ThreadImportar(this.progresso, this.labelTempo, this.texto);
			importar.addAvisaFinal(new AvisaFinal()
			{
				@Override
				public void threadParada()
				{
					ImportacaoExames.this.buttonFechar.setEnabled(true);
				}
			});
			// start returns at once, so the wait cursor only covers the setup, not the import
			// itself.
			importar.start();
			setCursor(Cursor.getDefaultCursor());
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
		// Runs after both the normal path and the catch, so the cursor is restored even if
		// creating or starting the thread fails.
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Chooser filter for lerArquivo: directories always pass so the user can navigate, and files
	 * pass when their lower-cased name ends in .xml, so EXAMES.XML is accepted as well.
	 */
	private class FiltroXML extends FileFilter
	{
		@Override
		public boolean accept(File f)
		{
			return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
		}

		@Override
		public String getDescription()
		{
			return ".xml files";
		}
	}

	/**
	 * One instance paints every cell of the selection column in the catalogue table, reconfigured
	 * on each call before being returned.
	 */
	public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer
	{
		CheckBoxRenderer()
		{
			setHorizontalAlignment(JLabel.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Copies the table's selection or normal colours so the checkbox blends with the row
			// it sits in.
			if (isSelected)
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			// A null cell paints as unchecked; a non-null value is cast to Boolean, so any other
			// type in this column throws ClassCastException.
			setSelected((value != null && ((Boolean) value).booleanValue()));
			return this;
		}
	}

	/**
	 * Worker that runs one import: it picks the source, reads the XML, writes it with parse and
	 * the insereDados methods, logs to the shared text area and notifies AvisaFinal listeners when
	 * it stops.
	 */
	private class ThreadImportar extends Thread
	{
		/**
		 * Only this constant is compared in run: answer 0 reads a file, and any answer other than
		 * 0 or 2 goes to lerInternet.
		 */
		private static final int ORIGEM_ARQUIVO = 0;
		private static final int ORIGEM_INTERNET = 0;

		private static final int UPDATE_ONE = 0;
		private static final int UPDATE_ALL = 1;
		private static final int IGNORE_ONE = 2;
		private static final int IGNORE_ALL = 3;

		private JProgressBar progresso;
		/**
		 * Elapsed-time clock, created only after the user commits to a file or a download list, so
		 * it can still be null when an early exit checks it.
		 */
		private Tempo timer;
		private JLabel labelTempo;
		private JTextArea texto;
		/**
		 * Last folder used for file imports, read from and saved to the local parameter
		 * xmlExameImportacaoArquivo.
		 */
		private String path;
		/**
		 * Listeners notified by fireAvisaFinal in the order they were added; an ArrayList keeps
		 * duplicates, so a listener added twice is called twice.
		 */
		private ArrayList<AvisaFinal> listenerList = new ArrayList<AvisaFinal>();
		/**
		 * Set by any insereDados method that skips an item; run resets it, and within one import
		 * it stays true once set, so the success message for a later file also reflects warnings
		 * from earlier ones.
		 */
		private boolean com_alerta = false;

		/**
		 * Keeps references to the panel's own components, so everything the thread shows appears
		 * directly in the panel.
		 */
		public ThreadImportar(JProgressBar barra, JLabel tempo, JTextArea texto)
		{
			super("Thread - Exportar exames");
			this.progresso = barra;
			this.labelTempo = tempo;
			this.texto = texto;
		}

		public void limpaMensagem()
		{
			this.texto.setText("");
		}

		public void mostraMensagem(String mensagem)
		{
			// Adds a newline after every message, so each call becomes exactly one log line.
			this.texto.append(new StringBuilder(mensagem).append("\n").toString());
		}

		public void addAvisaFinal(AvisaFinal listener)
		{
			this.listenerList.add(listener);
		}

		public void removeAvisaFinal(AvisaFinal listener)
		{
			this.listenerList.remove(listener);
		}

		/**
		 * Iterates the live list, so a listener must not add or remove listeners from inside
		 * threadParada or the iteration fails.
		 */
		private void fireAvisaFinal()
		{
			for (AvisaFinal c : this.listenerList)
				c.threadParada();
		}

		/**
		 * Turns an XML value into a numeric SQL literal: null or the text "null" (any case,
		 * surrounding spaces ignored) gives the unquoted literal null; otherwise the trimmed text
		 * must parse as a BigDecimal. For example " 12.5 " gives 12.5 and "12a" throws
		 * SQLException, which ends the current parse.
		 */
		private String numero(String valor) throws SQLException
		{
			if (valor == null || valor.trim().equalsIgnoreCase("null"))
				return "null";
			try
			{
				// Parsing is used only as validation; the result is dropped and the original
				// trimmed text goes into the SQL, so "1E3" is written as 1E3, not 1000.
				new BigDecimal(valor.trim());
			}
			catch (NumberFormatException ex)
			{
				throw new SQLException("Valor numérico inválido: " + valor);
			}
			return valor.trim();
		}

		/**
		 * Top-level flow of one import; any exception from either branch is caught here, reported
		 * and followed by Conexao.anulaSQL, and Novo is re-enabled at the end in every case.
		 */
		@Override
		public void run()
		{
			try
			{
				limpaMensagem();
				// Disabled for the whole run and re-enabled in the last line of run, so a second
				// import cannot start while this one is active.
				ImportacaoExames.this.buttonNovo.setEnabled(false);
				// A file import needs one step for reading plus six from parse; lerInternet grows
				// this maximum once it knows how many files were chosen.
				this.progresso.setMaximum(6);
				this.progresso.setValue(0);
				com_alerta = false;
				// Answer 2 is the third option, Cancelar; 0 is Arquivo and any other value,
				// including 1, goes to lerInternet.
				int resposta = Funcoes.showPerguntaOpcoes(null, "Deseja importar de um arquivo ou Internet?", new String[]
				{ "Arquivo", "Internet", "Cancelar" });
				if (resposta == 2)
				{
					// Listeners must still be told the thread is done, otherwise Fechar would stay
					// disabled after a cancel.
					fireAvisaFinal();
					return;
				}
				if (resposta == ORIGEM_ARQUIVO)
					lerArquivo();
				else
					lerInternet();
			}
			catch (Exception ex)
			{
				// The failure path calls Conexao.anulaSQL before showing the error; an
				// SQLException from that call is dropped so the original error is the one
				// reported.
				try
				{
					Conexao.anulaSQL();
				}
				catch (SQLException e)
				{
				}
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
			ImportacaoExames.this.buttonNovo.setEnabled(true);
		}

		/**
		 * Lets the user pick one XML file, reads it fully into memory and passes it to parse; on
		 * success it calls Conexao.arquivaSQL and logs the result. fireAvisaFinal runs whether or
		 * not a file was chosen.
		 */
		public void lerArquivo() throws Exception
		{
			JFileChooser file = ComponenteFactory.novoJFileChooser();
			file.setFileSelectionMode(JFileChooser.FILES_ONLY);
			file.setFileFilter(new ImportacaoExames.FiltroXML());
			file.setApproveButtonText("Importar");
			file.setApproveButtonMnemonic('I');
			// Opens the chooser in the last folder used, when one was saved and is not blank.
			this.path = ParametrosLocais.getParametro("xmlExameImportacaoArquivo");
			if (this.path != null && this.path.trim().equals("") == false)
				file.setCurrentDirectory(new File(this.path));
			int opcao = file.showOpenDialog(ImportacaoExames.this);
			if (opcao == JFileChooser.APPROVE_OPTION)
			{
				// The clock starts only once a file was approved, so cancelling the chooser never
				// starts it.
				this.timer = new Tempo(this.labelTempo);
				this.timer.start();
				File exame = new File(file.getSelectedFile().toString());
				String newpath = exame.getParent();
				// Saves the file's parent folder only when it differs from the stored one, sparing
				// a write when the same folder is reused.
				if (this.path == null || this.path.equals(newpath) == false)
					ParametrosLocais.setParametro("xmlExameImportacaoArquivo", newpath);
				FileReader leitor = null;
				StringBuilder xml = new StringBuilder();
				try
				{
					leitor = new FileReader(exame);
					// Reads one character at a time while the reader reports data ready;
					// FileReader decodes with the platform default charset, and the stream is
					// closed in finally even if reading fails.
					while (leitor.ready())
						xml.append((char) leitor.read());
				}
				finally
				{
					if (leitor != null)
						leitor.close();
				}
				// Counts reading the file as one progress step before parse adds its own six.
				this.progresso.setValue(this.progresso.getValue() + 1);
				// A false result means the user declined to update an exam that already exists;
				// nothing else in parse returns false.
				if (parse(xml.toString()))
				{
					this.timer.stop();
					// Conexao.arquivaSQL is called only on this success path; when parse throws,
					// run calls Conexao.anulaSQL instead.
					Conexao.arquivaSQL();
					mostraMensagem(this.com_alerta ? "Importação realizada, porém alguns problemas foram encontrados" : "Arquivo importado com sucesso");
					mostraMensagem("Fim da importação");
				}
				else
				{
					mostraMensagem("Importação cancelada!");
				}
				// Stops the clock again after both branches so the cancel path also stops it.
				this.timer.stop();
			}
			fireAvisaFinal();
		}

		/**
		 * Set by the OK button of the catalogue dialog and read after the dialog closes; it is
		 * reset at the start of each lerInternet call so a previous choice does not carry over.
		 */
		boolean fechou_ok = false;
		/**
		 * Downloads the catalogue, shows it as a checkable table, then downloads and parses each
		 * chosen file in turn. A file that cannot be fetched or is empty is logged and skipped, a
		 * declined exam is logged as cancelled, and any exception aborts the rest with
		 * Conexao.anulaSQL.
		 */
		public void lerInternet() throws Exception
		{
			// Three visible columns: code, description and an unnamed checkbox column; each row
			// also carries a fourth value with the file name, read back by index 3.
			TabelaModelada tabela = new TabelaModelada(new String[]
			{ "Código", "Descrição", "" });
			tabela.forceSize(0, 70);
			tabela.forceSize(2, 35);
			JScrollPane scroll = new JScrollPane(tabela);
			JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JDialog dlg = new JDialog();
			JButton ok = new BotaoNavegavel("OK",'O');
			JButton cancel = new BotaoNavegavel("Cancelar",'C');
			fechou_ok = false;
			// getRootPane().getParent() is the JDialog holding the button, so hiding it closes the
			// dialog; fechou_ok is then seen as true by the code after the dialog call.
			ok.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					((JButton) e.getSource()).getRootPane().getParent().setVisible(false);
					fechou_ok = true;
				}
			});
			// Cancel notifies listeners right away and closes the dialog; fechou_ok stays false,
			// so the code after the dialog call also returns.
			cancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					fireAvisaFinal();
					((JButton) e.getSource()).getRootPane().getParent().setVisible(false);
				}
			});
			// Clicks on column 2 flip the Boolean stored there; clicks elsewhere only select,
			// because the checkbox column is driven from here and not by an editor.
			tabela.addMouseListener(new java.awt.event.MouseAdapter()
			{
				public void mouseClicked(java.awt.event.MouseEvent e)
				{
					TabelaModelada tabela = (TabelaModelada) e.getSource();
					Point p = e.getPoint();
					int row = tabela.rowAtPoint(p);
					int column = tabela.columnAtPoint(p);
					if (column == 2)
					{
						// Assumes the cell holds a Boolean, which holds because every row is added
						// with false in this column.
						boolean valor_atual = (Boolean) tabela.getValueAt(row, column);
						tabela.setValueAt(!valor_atual, row, column);
					}
				}
			});
			try
			{
				// Renders the Boolean column as a centred checkbox instead of text.
				tabela.getColumnModel().getColumn(2).setCellRenderer(new CheckBoxRenderer());
				dlg.setLayout(new BorderLayout());
				dlg.add(scroll, BorderLayout.CENTER);
				dlg.add(botoes, BorderLayout.SOUTH);
				dlg.setSize(new Dimension(400, 300));
				dlg.setPreferredSize(new Dimension(400, 300));
				botoes.add(ok);
				botoes.add(cancel);
				URL url = new URL(ADDRESS);
				HttpURLConnection lista;
				try
				{
					// A failure to open the connection is handled locally with a friendly message;
					// failures while reading are left to the outer catch, which aborts the whole
					// import.
					lista = (HttpURLConnection) url.openConnection();
				}
				catch (IOException ex)
				{
					// timer is normally still null here, since it is only created after the user
					// picks files; the check keeps a stop from an earlier path from throwing.
					if (this.timer != null)
						this.timer.stop();
					fireAvisaFinal();
					mostraMensagem("Não foi possível conectar ao servidor de exames. Verifique sua conexão com a Internet ou tente mais tarde.");
					return;
				}
				// Reads the catalogue byte by byte; each byte becomes one char with the same
				// value, 0 to 255, and the loop ends at end of stream (-1).
				BufferedInputStream in = new BufferedInputStream(lista.getInputStream());
				StringBuilder xml = new StringBuilder();
				int lido;
				while ((lido = in.read()) != -1)
					xml.append((char) lido);
				if (xml.length() > 0)
				{
					// Only the content of the exames element is scanned; an empty catalogue or one
					// without that element ends with a warning in the log and no dialog.
					String conteudo = StringUtil.getValor(xml.toString(), "exames");
					if (conteudo.length() > 0)
					{
						String[] exames = StringUtil.getValores(conteudo, "exame");
						if (exames.length > 0)
						{
							for (String exame : exames)
							{
								String codigo = StringUtil.getValor(exame,"codigo");
								String descricao = StringUtil.getValor(exame,"descricao");
								Boolean select = false;
								String arquivo = StringUtil.getValor(exame,"arquivo");
								// Rows are added sorted, so table order may differ from catalogue
								// order; the selection loop below works on table order.
								tabela.addSortedRow(new Object[]
								{ codigo, descricao, select, arquivo });
							}
							// fechou_ok is read right after this call, so the user's choice only
							// counts once this call returns with the dialog closed.
							DialogUtil.centerAndShow(dlg, true,false);
							if (!fechou_ok)
							{
								fireAvisaFinal();
								return;
							}
							// Collects the file names (column 3) of every checked row; an OK with
							// nothing checked ends the import like a cancel.
							ArrayList<String> arquivos = new ArrayList<String>();
							for (int i = 0; i < tabela.getRowCount(); i++)
								if (((Boolean) tabela.getValueAt(i, 2)).booleanValue())
									arquivos.add((String) tabela.getValueAt(i, 3));
							if (arquivos.size() == 0)
							{
								fireAvisaFinal();
								return;
							}
							// One step for the catalogue download, then the maximum grows by five
							// per extra file: with 3 files it goes from 6 to 6 + 3*5 - 5 = 16.
							this.progresso.setValue(this.progresso.getValue() + 1);
							this.progresso.setMaximum(this.progresso.getMaximum() + ((arquivos.size() * 5) - 5));
							this.timer = new Tempo(this.labelTempo);
							this.timer.start();
						// Label used by the continue statements below to move to the next file
						// when one cannot be downloaded or is empty.
						loop_exames:
							for (String arquivo : arquivos)
							{
								// The file URL is built by appending the catalogue's arquivo value
								// directly to the EXAMES prefix.
								url = new URL(EXAMES.concat(arquivo));
								HttpURLConnection c;
								try
								{
									c = (HttpURLConnection) url.openConnection();
									in = new BufferedInputStream(c.getInputStream());
								}
								catch (IOException ex)
								{
									// A missing or unreachable file is skipped with a message
									// instead of stopping the remaining downloads.
									mostraMensagem("Arquivo não encontrado (" + arquivo + ") - Importação ignorada");
									continue loop_exames;
								}
								xml = new StringBuilder();
								while ((lido = in.read()) != -1)
									xml.append((char) lido);
								// An empty body is treated the same as a missing file.
								if (xml.length() <= 0)
								{
									mostraMensagem("Arquivo não encontrado (" + arquivo + ") - Importação ignorada");
									continue loop_exames;
								}
								if (parse(xml.toString()))
								{
									mostraMensagem(this.com_alerta ? "Importação realizada, porém alguns problemas foram encontrados" : "Arquivo importado com sucesso");
									mostraMensagem("Arquivo (" + arquivo + ") importado...\n");
								}
								else
								{
									// A declined exam still advances the bar by five, keeping
									// later files roughly in step with the enlarged maximum.
									this.progresso.setValue(this.progresso.getValue() + 5);
									mostraMensagem("Importação cancelada (" + arquivo + ")!");
								}
								// Stops the clock when the current name equals the last selected
								// name; the stop after the loop covers the case where the last
								// file was skipped by continue.
								if (arquivo.equals(arquivos.get(arquivos.size() - 1)))
									this.timer.stop();
							}
							// Conexao.arquivaSQL runs once, after every selected file has been
							// tried, not after each file.
							Conexao.arquivaSQL();
							this.timer.stop();
							mostraMensagem("Fim da importação");
							fireAvisaFinal();
						}
						else
							mostraMensagem("Alerta! Não há exames disponíveis para download.");
					}
					else
						mostraMensagem("Alerta! O arquivo importado está vazio.");
				}
				else
					mostraMensagem("Alerta! O arquivo importado está vazio.");
				// On the warning paths (empty catalogue or no exams) a clock that is still running
				// is stopped here.
				if (this.timer != null && this.timer.isRunning())
					this.timer.stop();
			}
			catch (Exception e)
			{
				// Any unexpected error stops everything: Conexao.anulaSQL is called, its own
				// SQLException is dropped, listeners are notified and the error is shown and
				// logged.
				e.printStackTrace();
				try
				{
					Conexao.anulaSQL();
				}
				catch (SQLException ex)
				{
				}
				if (this.timer != null)
					this.timer.stop();
				fireAvisaFinal();
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
				mostraMensagem("Alerta! Erro encontrado, importação abortada!");
			}
		}

		/**
		 * Writes one exam document in fixed order: exam, materials, histories, groups, sectors,
		 * layouts, advancing the bar once after each (six steps). A missing or blank metaexame
		 * element writes nothing and still returns true; false only means the user refused to
		 * update an existing exam.
		 */
		public boolean parse(String xml) throws Exception
		{
			String exame = StringUtil.getValor(xml, "metaexame");
			if (exame != null && exame.trim().equals("") == false)
			{
				String exa_codigo = insereDadosExame(exame);
				if (exa_codigo == null)
					return false;
				this.progresso.setValue(this.progresso.getValue() + 1);
				// Materials come before layouts because insereDadosLayouts skips any layout whose
				// material has no examematcoleta row for this exam, and those rows are created
				// here.
				insereDadosMateriais(exa_codigo, StringUtil.getValor(exame, "materiais"));
				this.progresso.setValue(this.progresso.getValue() + 1);
				insereDadosHistoricos(exa_codigo, StringUtil.getValor(exame, "historicos"));
				this.progresso.setValue(this.progresso.getValue() + 1);
				insereDadosGrupos(exa_codigo, StringUtil.getValor(exame, "grupos"));
				this.progresso.setValue(this.progresso.getValue() + 1);
				insereDadosSetores(exa_codigo, StringUtil.getValor(exame, "setores"));
				this.progresso.setValue(this.progresso.getValue() + 1);
				insereDadosLayouts(exa_codigo, StringUtil.getValor(exame, "layouts"));
				this.progresso.setValue(this.progresso.getValue() + 1);
			}
			return true;
		}

		/**
		 * Inserts the exam for the current branch, or updates it after confirmation if one with
		 * the same code exists. Returns the code used for all link tables, or null when the user
		 * answers No, which makes parse return false.
		 */
		public String insereDadosExame(String exame) throws SQLException
		{
			System.gc();
			Statement s = Conexao.getStatement();

			// Every field is taken by tag name from the metaexame fragment; text fields are quoted
			// through DBUtil.bdText and numeric ones checked by numero.
			String exa_codigo = StringUtil.getValor(exame, "codigoexame");
			String exa_sexo = StringUtil.getValor(exame, "sexoexame");
			String exa_descricao = StringUtil.getValor(exame, "descricaoexame");
			String exa_horaentrada = StringUtil.getValor(exame, "horaEntradaexame");
			String exa_horasaida = StringUtil.getValor(exame, "horasaidaexame");
			String exa_filtro = StringUtil.getValor(exame, "filtroexame");
			String exa_proibido = StringUtil.getValor(exame, "proibidoexame");
			String exa_diagnostico = StringUtil.getValor(exame, "diagnosticoexame");
			String exa_interferencia = StringUtil.getValor(exame, "interferenciaexame");
			String exa_sinonimo = StringUtil.getValor(exame, "sinonimoexame");
			String exa_salvaparcial = StringUtil.getValor(exame, "salvaparcialexame");
			String exa_idademax = StringUtil.getValor(exame, "idademaxexame");
			String exa_idademin = StringUtil.getValor(exame, "idademinexame");
			String exa_idademaxtipo = StringUtil.getValor(exame, "tipoidademaxexame");
			String exa_idademintipo = StringUtil.getValor(exame, "tipoIdademinexame");
			String exa_proibidoweb = StringUtil.getValor(exame, "proibidowebexame");
			String exa_qtdeamostras = StringUtil.getValor(exame, "quantidadeamostrasexame");
			String exa_autorizacao = StringUtil.getValor(exame, "autorizacaoexame");

			// Existence is checked per branch, so the same exam code in another branch does not
			// count as a duplicate.
			if (DBUtil.existeExame(s, Variaveis.filialPadrao, exa_codigo))
			{
				// Only an explicit NO_OPTION aborts; any other answer goes on and updates the
				// existing row.
				int resposta = Funcoes.showPerguntaSimNao(null, "Filial cadastrado", new StringBuilder("O exame ").append(exa_codigo).append(" já está cadastrado nesta filial.\nDeseja atualizar?").toString());
				if (resposta == JOptionPane.NO_OPTION)
					return null;

				mostraMensagem(new StringBuilder("Atualizando exame ").append(exa_codigo).append("...").toString());
				StringBuilder query = new StringBuilder();
				query.append("update exames set exa_sexo = ");
				query.append(DBUtil.bdText(exa_sexo));
				query.append(", exa_descricao = ");
				query.append(DBUtil.bdText(exa_descricao));
				query.append(", exa_horaentrada = ");
				query.append(DBUtil.bdText(exa_horaentrada));
				query.append(", exa_horasaida = ");
				query.append(DBUtil.bdText(exa_horasaida));
				query.append(", exa_filtro = ");
				query.append(DBUtil.bdText(exa_filtro));
				query.append(", exa_proibido = ");
				query.append(DBUtil.bdText(exa_proibido));
				query.append(",  exa_diagnostico = ");
				query.append(DBUtil.bdText(exa_diagnostico));
				query.append(", exa_interferencia = ");
				query.append(DBUtil.bdText(exa_interferencia));
				query.append(", exa_sinonimo = ");
				query.append(DBUtil.bdText(exa_sinonimo));
				query.append(", exa_salvaparcial = ");
				query.append(DBUtil.bdText(exa_salvaparcial));
				query.append(",  exa_idademax = ");
				// numero throws SQLException for a non-numeric value, abandoning this exam before
				// anything is executed and sending the import to its failure path.
				query.append(numero(exa_idademax));
				query.append(",  exa_idademin = ");
				query.append(numero(exa_idademin));
				query.append(",  exa_idademaxtipo = ");
				query.append(DBUtil.bdText(exa_idademaxtipo));
				query.append(", exa_idademintipo = ");
				query.append(DBUtil.bdText(exa_idademintipo));
				query.append(", exa_proibidoweb = ");
				query.append(numero(exa_proibidoweb));
				query.append(",  exa_qtdeamostras = ");
				query.append(numero(exa_qtdeamostras));
				query.append(",  exa_autorizacao = ");
				query.append(DBUtil.bdText(exa_autorizacao));
				// The update is limited to this branch and exam code, so rows of other branches
				// are never touched.
				query.append(" where fil_codigo = ");
				query.append(Variaveis.filialPadrao);
				query.append(" and exa_codigo = ");
				query.append(DBUtil.bdText(exa_codigo));
				s.executeUpdate(query.toString());
			}
			else
			{
				mostraMensagem(new StringBuilder("Inserindo exame ").append(exa_codigo).append("...").toString());
				StringBuilder query = new StringBuilder();
				query.append("insert into exames (fil_codigo, exa_codigo, exa_sexo, exa_descricao, ");
				query.append("exa_horaentrada, exa_horasaida, exa_filtro, exa_proibido, ");
				query.append("exa_diagnostico, exa_interferencia, exa_sinonimo, exa_salvaparcial, ");
				query.append("exa_idademax, exa_idademin, exa_idademaxtipo, exa_idademintipo, ");
				query.append("exa_proibidoweb, exa_qtdeamostras, exa_autorizacao) values (");
				query.append(Variaveis.filialPadrao);
				query.append(", ");
				query.append(DBUtil.bdText(exa_codigo));
				query.append(", ");
				query.append(DBUtil.bdText(exa_sexo));
				query.append(", ");
				query.append(DBUtil.bdText(exa_descricao));
				query.append(", ");
				query.append(DBUtil.bdText(exa_horaentrada));
				query.append(", ");
				query.append(DBUtil.bdText(exa_horasaida));
				query.append(", ");
				query.append(DBUtil.bdText(exa_filtro));
				query.append(", ");
				query.append(DBUtil.bdText(exa_proibido));
				query.append(", ");
				query.append(DBUtil.bdText(exa_diagnostico));
				query.append(", ");
				query.append(DBUtil.bdText(exa_interferencia));
				query.append(", ");
				query.append(DBUtil.bdText(exa_sinonimo));
				query.append(", ");
				query.append(DBUtil.bdText(exa_salvaparcial));
				query.append(", ");
				query.append(numero(exa_idademax));
				query.append(", ");
				query.append(numero(exa_idademin));
				query.append(", ");
				query.append(DBUtil.bdText(exa_idademaxtipo));
				query.append(", ");
				query.append(DBUtil.bdText(exa_idademintipo));
				query.append(", ");
				query.append(numero(exa_proibidoweb));
				query.append(", ");
				query.append(numero(exa_qtdeamostras));
				query.append(", ");
				query.append(DBUtil.bdText(exa_autorizacao));
				query.append(")");
				s.executeUpdate(query.toString());
			}
			// Returns the code as read from the XML, for both the update and the insert path.
			return exa_codigo;
		}

		/**
		 * Handles the grupos fragment: a group must already exist in this branch; if its
		 * description differs the user chooses between updating and ignoring, and then the
		 * exam-material-group link is added if missing. Missing groups are only logged, never
		 * created.
		 */
		public void insereDadosGrupos(String exa_codigo, String grupos) throws SQLException
		{
			String[] groups = StringUtil.getValores(grupos, "grupo");
			Statement s = Conexao.getStatement();
			for (String grupo : groups)
			{
				// Declared inside the loop, so each group starts with both flags false.
				boolean updateall = false;
				boolean ignoreall = false;

				String grp_codigo = StringUtil.getValor(grupo, "codigogrupo");
				String grp_descricao = StringUtil.getValor(grupo, "descricaogrupo");
				String mco_codigo = StringUtil.getValor(grupo, "codigomaterial");

				// Looks up the current description to detect both a missing group and a
				// conflicting one.
				StringBuilder check = new StringBuilder("select grp_descricao from grupo where fil_codigo = ");
				check.append(Variaveis.filialPadrao);
				check.append(" and grp_codigo = ");
				check.append(DBUtil.bdText(grp_codigo));
				ResultSet rs = null;
				String old_descricao = null;
				try
				{
					rs = s.executeQuery(check.toString());
					if (rs != null && rs.next())
						old_descricao = rs.getString("grp_descricao");
				}
				finally
				{
					if (rs != null)
						rs.close();
				}
				// A missing row leaves old_descricao null and so does a stored null description;
				// both are reported as a group that does not exist.
				if (old_descricao == null)
				{
					mostraMensagem(new StringBuilder("ALERTA! O grupo de código ").append(grp_codigo).append(" não existe nesta filial. Inserção ignorada...").toString());
					this.com_alerta = true;
				}
				else
				{
					boolean updateone = false;
					boolean ignoreone = false;

					// Equal descriptions need no question and go straight to the update and link
					// step.
					if (!grp_descricao.equals(old_descricao))
					{
						if (ignoreall)
							continue;
						if (updateall)
							updateone = true;
						else
						{
							int resposta = Funcoes.showPerguntaOpcoes(null, new StringBuilder("O grupo de código ").append(grp_codigo).append(" sendo importado é:\n").append(grp_descricao).append("\n").append("Entretanto, o grupo encontrado na base de dados desta filial é:\n").append(old_descricao).append("\n\nGostaria de atualizar para o grupo importado?").toString(), new String[]
							{ "Atualizar", "Atualizar Todos", "Ignorar", "Ignorar Todos" });
							// A result outside 0..3 falls to default, which skips this group
							// without any change.
							switch (resposta)
							{
								case UPDATE_ONE:
									updateone = true;
									break;
								case UPDATE_ALL:
									updateall = updateone = true;
									break;
								case IGNORE_ALL:
									ignoreall = true;
								case IGNORE_ONE:
									ignoreone = true;
									break;
								default:
									continue;
							}
						}
					}
					else
						updateone = true;
					// Even with equal descriptions the update runs, rewriting the same value,
					// before the link check.
					if (!ignoreone && updateone)
					{
						StringBuilder query = new StringBuilder();
						query.append("update grupo set grp_descricao = ");
						query.append(DBUtil.bdText(grp_descricao));
						query.append(" where fil_codigo = ");
						query.append(Variaveis.filialPadrao);
						query.append(" and grp_codigo = ");
						query.append(DBUtil.bdText(grp_codigo));
						s.executeUpdate(query.toString());

						query = new StringBuilder();
						query.append("select grp_codigo from examematgrupo where fil_codigo = ");
						query.append(Variaveis.filialPadrao);
						query.append(" and exa_codigo = ");
						query.append(DBUtil.bdText(exa_codigo));
						query.append(" and grp_codigo = ");
						query.append(DBUtil.bdText(grp_codigo));
						// mco_codigo comes from the group element itself and is checked by numero,
						// so a non-numeric value aborts the exam.
						query.append(" and mco_codigo = ").append(numero(mco_codigo));
						ResultSet res = null;
						try
						{
							res = s.executeQuery(query.toString());
							// An existing link skips the insert; continue leaves through the
							// finally, which closes the ResultSet.
							if (res != null && res.next())
								continue;
							query = new StringBuilder();
							query.append("insert into examematgrupo (exa_codigo, fil_codigo, grp_codigo, mco_codigo) values (");
							query.append(DBUtil.bdText(exa_codigo));
							query.append(", ");
							query.append(Variaveis.filialPadrao);
							query.append(", ");
							query.append(DBUtil.bdText(grp_codigo)).append(", ").append(numero(mco_codigo));
							query.append(") ");
							s.executeUpdate(query.toString());
						}
						finally
						{
							if (res != null)
								res.close();
						}
					}
				}
			}
		}

		/**
		 * Handles the setores fragment: a sector must already exist; conflicts are resolved by
		 * dialog, then the sector's description, colour, abbreviation and responsible person are
		 * rewritten and the exam-sector link is updated or inserted with its print flags.
		 */
		public void insereDadosSetores(String exa_codigo, String setores) throws SQLException
		{
			String[] sets = StringUtil.getValores(setores, "setor");
			Statement s = Conexao.getStatement();
			for (String setor : sets)
			{
				boolean updateall = false;
				boolean ignoreall = false;

				String set_codigo = StringUtil.getValor(setor, "codigosetor");
				String set_descricao = StringUtil.getValor(setor, "descricaosetor");
				String ese_printmapa = StringUtil.getValor(setor, "imprimirmapasetor");
				String ese_default = StringUtil.getValor(setor, "padraosetor");
				String ese_printetqcoleta = StringUtil.getValor(setor, "imprimiretqcoletasetor");
				String ese_printetqtriagem = StringUtil.getValor(setor, "imprimiretqtriagemsetor");
				String set_cor = StringUtil.getValor(setor, "corsetor");
				String set_sigla = StringUtil.getValor(setor, "siglasetor");
				String set_responsavel = StringUtil.getValor(setor, "responsavelsetor");

				StringBuilder check = new StringBuilder("select set_descricao from setores where fil_codigo = ");
				check.append(Variaveis.filialPadrao);
				check.append(" and set_codigo = ");
				// Sector codes are numeric here (numero), unlike group codes, which are quoted.
				check.append(numero(set_codigo));
				ResultSet rs = null;
				try
				{
					rs = s.executeQuery(check.toString());
					String old_descricao = null;
					if (rs != null && rs.next())
						old_descricao = rs.getString("set_descricao");
					// A missing sector only logs a warning and sets com_alerta; nothing is
					// inserted into setores.
					if (old_descricao == null)
					{
						mostraMensagem(new StringBuilder("ALERTA! O setor de código ").append(set_codigo).append(" não existe nesta filial. Inserção ignorada...").toString());
						this.com_alerta = true;
					}
					else
					{
						boolean updateone = false;
						boolean ignoreone = false;

						// The question covers only the description, but on Atualizar the colour,
						// abbreviation and responsible person are overwritten as well.
						if (!set_descricao.equals(old_descricao))
						{
							if (ignoreall)
								continue;
							if (updateall)
								updateone = true;
							else
							{
								int resposta = Funcoes.showPerguntaOpcoes(null, new StringBuilder("O setor de código ").append(set_codigo).append(" sendo importado é:\n").append(set_descricao).append("\n").append("Entretanto, o setor encontrado na base de dados desta filial é:\n").append(old_descricao).append("\n\nGostaria de atualizar para o setor importado?").toString(), new String[]
								{ "Atualizar", "Atualizar Todos", "Ignorar", "Ignorar Todos" });
								switch (resposta)
								{
									case UPDATE_ONE:
										updateone = true;
										break;
									case UPDATE_ALL:
										updateall = updateone = true;
										break;
									case IGNORE_ALL:
										ignoreall = true;
									case IGNORE_ONE:
										ignoreone = true;
										break;
									default:
										continue;
								}
							}
						}
						else
							updateone = true;

						if (ignoreone)
							continue;

						if (updateone)
						{
							StringBuilder query = new StringBuilder();
							query.append("update setores set set_descricao = ");
							query.append(DBUtil.bdText(set_descricao));
							query.append(", set_cor = ");
							query.append(DBUtil.bdText(set_cor));
							query.append(", set_sigla = ");
							query.append(DBUtil.bdText(set_sigla));
							query.append(", set_responsavel = ");
							query.append(DBUtil.bdText(set_responsavel));
							query.append(" where fil_codigo = ");
							query.append(Variaveis.filialPadrao);
							query.append(" and set_codigo = ");
							query.append(numero(set_codigo));
							s.executeUpdate(query.toString());

							// Upsert of the exam-sector link keyed by branch, exam and sector: an
							// existing row gets its four flags replaced, otherwise a new one is
							// inserted.
							query = new StringBuilder();
							query.append("select set_codigo from examesetor where fil_codigo = ");
							query.append(Variaveis.filialPadrao);
							query.append(" and exa_codigo = ");
							query.append(DBUtil.bdText(exa_codigo));
							query.append(" and set_codigo = ");
							query.append(numero(set_codigo));
							ResultSet res = null;
							try
							{
								res = s.executeQuery(query.toString());
								if (res != null && res.next())
								{
									query = new StringBuilder();
									query.append("update examesetor set ese_printmapa = ");
									query.append(DBUtil.bdText(ese_printmapa));
									query.append(", ese_default = ");
									query.append(DBUtil.bdText(ese_default));
									query.append(", ese_printetqcoleta = ");
									query.append(DBUtil.bdText(ese_printetqcoleta));
									query.append(", ese_printetqtriagem = ");
									query.append(DBUtil.bdText(ese_printetqtriagem));
									query.append(" where fil_codigo = ");
									query.append(Variaveis.filialPadrao);
									query.append(" and set_codigo = ");
									query.append(numero(set_codigo));
									query.append(" and exa_codigo = ");
									query.append(DBUtil.bdText(exa_codigo));
									s.executeUpdate(query.toString());
								}
								else
								{
									query = new StringBuilder();
									query.append("insert into examesetor (exa_codigo, fil_codigo, set_codigo, ");
									query.append("ese_printmapa, ese_default, ese_printetqcoleta, ese_printetqtriagem) values (");
									query.append(DBUtil.bdText(exa_codigo));
									query.append(", ");
									query.append(Variaveis.filialPadrao);
									query.append(", ");
									query.append(numero(set_codigo));
									query.append(", ");
									query.append(DBUtil.bdText(ese_printmapa));
									query.append(", ");
									query.append(DBUtil.bdText(ese_default));
									query.append(", ");
									query.append(DBUtil.bdText(ese_printetqcoleta));
									query.append(", ");
									query.append(DBUtil.bdText(ese_printetqtriagem));
									query.append(")");
									s.executeUpdate(query.toString());
								}
							}
							finally
							{
								if (res != null)
									res.close();
							}
						}
					}
				}
				finally
				{
					if (rs != null)
						rs.close();
				}
			}
		}

		/**
		 * Handles the materiais fragment: the material, its methodology and its delivery period
		 * must all exist in this branch, and methodology and period descriptions must match
		 * exactly; otherwise the material is skipped with a warning. Then the material is updated
		 * after any needed confirmation and the exam-material row is updated or inserted with all
		 * its collection fields.
		 */
		public void insereDadosMateriais(String exa_codigo, String materiais) throws SQLException
		{
			String[] mats = StringUtil.getValores(materiais, "material");

			Statement s = Conexao.getStatement();
			mats_loop: for (String material : mats)
			{
				boolean updateall = false;
				boolean ignoreall = false;

				String mco_codigo = StringUtil.getValor(material, "codigomatcoleta");
				String mco_abreviatura = StringUtil.getValor(material, "abreviaturamatcoleta");
				String mco_descricao = StringUtil.getValor(material, "descricaomatcoleta");

				StringBuilder check = new StringBuilder("select mco_descricao, mco_abreviatura from materialcoleta where fil_codigo = ");
				check.append(Variaveis.filialPadrao);
				check.append(" and mco_codigo = ");
				check.append(numero(mco_codigo));
				ResultSet rs = null;
				try
				{
					rs = s.executeQuery(check.toString());
					String old_descricao = null;
					String old_abreviatura = null;
					// No row for the material code means it does not exist in this branch; the
					// item is logged and the loop moves to the next material.
					if (!(rs != null && rs.next()))
					{
						mostraMensagem(new StringBuilder("ALERTA! O material de código ").append(mco_codigo).append(" (").append(mco_abreviatura).append(") não existe nesta filial. Inserção ignorada...").toString());
						com_alerta = true;
						continue mats_loop;
					}
					old_descricao = rs.getString("mco_descricao");
					old_abreviatura = rs.getString("mco_abreviatura");

					// The remaining fields are read only after the material is known to exist,
					// because the other paths skip the item.
					String mco_solicitarmat = StringUtil.getValor(material, "solicitarmatcoleta");
					String emc_default = StringUtil.getValor(material, "materialpadraoexamematcoleta");
					String emc_pergunta = StringUtil.getValor(material, "perguntaexamematcoleta");
					String emc_preparo = StringUtil.getValor(material, "preparoexamematcoleta");
					String emc_prepamostra = StringUtil.getValor(material, "preparoamostraexamematcoleta");
					String emc_inadequada = StringUtil.getValor(material, "inadequadaexamematcoleta");
					String prz_codigo = StringUtil.getValor(material, "codigoprazoentrega");
					String prz_descricao = StringUtil.getValor(material, "descricaoprazoentrega");
					String met_codigo = StringUtil.getValor(material, "codigometodologia");
					String met_descricao = StringUtil.getValor(material, "descricaometodologia");
					String emc_ordem = StringUtil.getValor(material, "ordemexamematcoleta");
					String emc_pagina = StringUtil.getValor(material, "paginaexamematcoleta");
					String emc_codigocbhpm = StringUtil.getValor(material, "codigocbhpmexamematcoleta");
					String emc_codigoamb = StringUtil.getValor(material, "codigoambexamematcoleta");
					String emc_conservacao = StringUtil.getValor(material, "conservacaoexamematcoleta");
					String emc_diasconserva = StringUtil.getValor(material, "diasconservaexamematcoleta");
					String emc_temperaturainicial = StringUtil.getValor(material, "tempinicialexamematcoleta");
					String emc_temperaturafinal = StringUtil.getValor(material, "tempfinalexamematcoleta");
					String emc_referencia = StringUtil.getValor(material, "referenciaexamematcoleta");
					String emc_procedimento = StringUtil.getValor(material, "procedimentoexamematcoleta");
					String emc_instrucaocoleta = StringUtil.getValor(material, "instrucaoexamematcoleta");
					String emc_solicitarjejum = StringUtil.getValor(material, "solicitarjejumexamematcoleta");
					String emc_obrigamedicamento = StringUtil.getValor(material, "obrigamedicamentoexamematcoleta");
					String emc_instrcoleta = StringUtil.getValor(material, "instrucaocoletaexamematcoleta");
					String emc_marcarexterno = StringUtil.getValor(material, "marcarexternoexamematcoleta");
					String emc_obrigadum = StringUtil.getValor(material, "obrigadumexamematcoleta");
					String emc_obrigapeso = StringUtil.getValor(material, "obrigapesoexamematcoleta");
					String emc_obrigaaltura = StringUtil.getValor(material, "obrigaalturaexamematcoleta");
					String emc_obrigavolume = StringUtil.getValor(material, "obrigavolumeexamematcoleta");
					String emc_obrigatempodiurese = StringUtil.getValor(material, "obrigatempodiureseexamematcoleta");

					// The methodology must exist and carry exactly the imported description; there
					// is no update dialog for it, only a warning and a skip.
					check = new StringBuilder("select met_descricao from metodologia where fil_codigo = ");
					check.append(Variaveis.filialPadrao);
					check.append(" and met_codigo = ");
					check.append(numero(met_codigo));
					ResultSet ms = null;
					String oldmet_descricao = null;
					try
					{
						ms = s.executeQuery(check.toString());
						if (ms != null && ms.next())
							oldmet_descricao = ms.getString("met_descricao");
					}
					finally
					{
						if (ms != null)
							ms.close();
					}
					if (oldmet_descricao == null)
					{
						mostraMensagem(new StringBuilder("ALERTA! A metodologia de código ").append(met_codigo).append(" não existe nesta filial. Inserção ignorada...").toString());
						com_alerta = true;
						continue;
					}
					if (!oldmet_descricao.equals(met_descricao))
					{
						mostraMensagem(new StringBuilder("ALERTA! A metodologia de código ").append(met_codigo).append(" importada difere da encontrada nesta filial. Inserção ignorada...").toString());
						com_alerta = true;
						continue;
					}

					// Same rule for the delivery period: missing or differing description means
					// the material is skipped, leaving its earlier link rows as they were.
					check = new StringBuilder("select prz_descricao from prazoentrega where fil_codigo = ");
					check.append(Variaveis.filialPadrao);
					check.append(" and prz_codigo = ");
					check.append(numero(prz_codigo));
					ResultSet ps = null;
					String oldprz_descricao = null;
					try
					{
						ps = s.executeQuery(check.toString());
						if (ps != null && ps.next())
							oldprz_descricao = ps.getString("prz_descricao");
					}
					finally
					{
						if (ps != null)
							ps.close();
					}
					if (oldprz_descricao == null)
					{
						mostraMensagem(new StringBuilder("ALERTA! O prazo de entrega de código ").append(prz_codigo).append(" não existe nesta filial. Inserção ignorada...").toString());
						com_alerta = true;
						continue;
					}
					if (!oldprz_descricao.equals(prz_descricao))
					{
						mostraMensagem(new StringBuilder("ALERTA! O prazo de entrega de código ").append(prz_codigo).append(" importado difere do encontrado nesta filial. Inserção ignorada...").toString());
						com_alerta = true;
						continue;
					}

					boolean updateone = false;
					boolean ignoreone = false;

					// Both description and abbreviation must match to skip the question; a change
					// in either one asks the user.
					if (mco_descricao.equals(old_descricao) && mco_abreviatura.equals(old_abreviatura))
						updateone = true;
					else
					{
						if (ignoreall)
							continue;
						if (updateall)
							updateone = true;
						else
						{
							int resposta = Funcoes.showPerguntaOpcoes(null, new StringBuilder("O material de código ").append(mco_codigo).append(" (").append(mco_abreviatura).append(") sendo importado é:\n").append(mco_descricao).append("\n").append("Entretanto, o material encontrado na base de dados desta filial é:\n").append(" (").append(old_abreviatura).append(") ").append(old_descricao).append("\n\nGostaria de atualizar para o material importado?").toString(), new String[]
							{ "Atualizar", "Atualizar Todos", "Ignorar", "Ignorar Todos" });
							switch (resposta)
							{
								case UPDATE_ONE:
									updateone = true;
									break;
								case UPDATE_ALL:
									updateall = updateone = true;
									break;
								case IGNORE_ALL:
									ignoreall = true;
								case IGNORE_ONE:
									ignoreone = true;
									break;
								default:
									continue;
							}
						}
					}

					if (ignoreone)
						continue;

					if (updateone)
					{
						// Updates the shared material row for the branch, which affects every exam
						// that uses this material, not only the one being imported.
						StringBuilder query = new StringBuilder();
						query.append("update materialcoleta set mco_abreviatura = ");
						query.append(DBUtil.bdText(mco_abreviatura));
						query.append(", mco_descricao = ");
						query.append(DBUtil.bdText(mco_descricao));
						query.append(", mco_solicitarmat = ");
						query.append(DBUtil.bdText(mco_solicitarmat));
						query.append(" where fil_codigo = ");
						query.append(Variaveis.filialPadrao);
						query.append(" and mco_codigo = ");
						query.append(numero(mco_codigo));
						s.executeUpdate(query.toString());

						// Upsert keyed by branch, exam and material; the existing row gets every
						// field overwritten, including prz_codigo and met_codigo that were
						// validated above.
						query = new StringBuilder();
						query.append("select mco_codigo from examematcoleta where fil_codigo = ");
						query.append(Variaveis.filialPadrao);
						query.append(" and exa_codigo = ");
						query.append(DBUtil.bdText(exa_codigo));
						query.append(" and mco_codigo = ");
						query.append(numero(mco_codigo));
						ResultSet res = null;
						try
						{
							res = s.executeQuery(query.toString());
							if (res != null && res.next())
							{
								query = new StringBuilder();
								query.append("update examematcoleta set emc_default = ");
								query.append(DBUtil.bdText(emc_default));
								query.append(", emc_pergunta = ");
								query.append(DBUtil.bdText(emc_pergunta));
								query.append(", emc_preparo = ");
								query.append(DBUtil.bdText(emc_preparo));
								query.append(", emc_prepamostra = ");
								query.append(DBUtil.bdText(emc_prepamostra));
								query.append(", emc_inadequada = ");
								query.append(DBUtil.bdText(emc_inadequada));
								query.append(", prz_codigo = ");
								query.append(numero(prz_codigo));
								query.append(", met_codigo = ");
								query.append(numero(met_codigo));
								query.append(", emc_ordem = ");
								query.append(numero(emc_ordem));
								query.append(", emc_pagina = ");
								query.append(numero(emc_pagina));
								query.append(", emc_codigocbhpm = ");
								query.append(DBUtil.bdText(emc_codigocbhpm));
								query.append(", emc_codigoamb = ");
								query.append(DBUtil.bdText(emc_codigoamb));
								query.append(", emc_conservacao = ");
								query.append(DBUtil.bdText(emc_conservacao));
								query.append(", emc_diasconserva = ");
								query.append(numero(emc_diasconserva));
								query.append(", emc_temperaturainicial = ");
								query.append(DBUtil.bdText(emc_temperaturainicial));
								query.append(", emc_temperaturafinal = ");
								query.append(DBUtil.bdText(emc_temperaturafinal));
								query.append(", emc_referencia = ");
								query.append(DBUtil.bdText(emc_referencia));
								query.append(", emc_procedimento = ");
								query.append(DBUtil.bdText(emc_procedimento));
								query.append(", emc_instrucaocoleta = ");
								query.append(DBUtil.bdText(emc_instrucaocoleta));
								query.append(", emc_solicitarjejum = ");
								query.append(DBUtil.bdText(emc_solicitarjejum));
								query.append(", emc_obrigamedicamento = ");
								query.append(DBUtil.bdText(emc_obrigamedicamento));
								query.append(", emc_instrcoleta = ");
								query.append(DBUtil.bdText(emc_instrcoleta));
								query.append(", emc_marcarexterno = ");
								query.append(DBUtil.bdText(emc_marcarexterno));
								query.append(", emc_obrigadum = ");
								query.append(DBUtil.bdText(emc_obrigadum));
								query.append(", emc_obrigapeso = ");
								query.append(DBUtil.bdText(emc_obrigapeso));
								query.append(", emc_obrigaaltura = ");
								query.append(DBUtil.bdText(emc_obrigaaltura));
								query.append(", emc_obrigavolume = ");
								query.append(DBUtil.bdText(emc_obrigavolume));
								query.append(", emc_obrigatempodiurese = ");
								query.append(DBUtil.bdText(emc_obrigatempodiurese));
								query.append(" where fil_codigo = ");
								query.append(Variaveis.filialPadrao);
								query.append(" and exa_codigo = ");
								query.append(DBUtil.bdText(exa_codigo));
								query.append(" and mco_codigo = ");
								query.append(numero(mco_codigo));
								s.executeUpdate(query.toString());
							}
							else
							{
								// A new exam-material row is what later lets insereDadosLayouts
								// accept layouts for this material.
								query = new StringBuilder();
								query.append("insert into examematcoleta (exa_codigo, fil_codigo, mco_codigo, emc_default, ");
								query.append("emc_pergunta, emc_preparo, emc_prepamostra, emc_inadequada, prz_codigo, ");
								query.append("met_codigo, emc_ordem, emc_pagina, emc_codigocbhpm, emc_codigoamb, ");
								query.append("emc_conservacao, emc_diasconserva, emc_temperaturainicial, emc_temperaturafinal, ");
								query.append("emc_referencia, emc_procedimento, emc_instrucaocoleta, emc_solicitarjejum, ");
								query.append("emc_obrigamedicamento, emc_instrcoleta, emc_marcarexterno, emc_obrigadum, ");
								query.append("emc_obrigapeso, emc_obrigaaltura, emc_obrigavolume, emc_obrigatempodiurese) values (");
								query.append(DBUtil.bdText(exa_codigo));
								query.append(", ");
								query.append(Variaveis.filialPadrao);
								query.append(", ");
								query.append(numero(mco_codigo));
								query.append(", ");
								query.append(DBUtil.bdText(emc_default));
								query.append(", ");
								query.append(DBUtil.bdText(emc_pergunta));
								query.append(", ");
								query.append(DBUtil.bdText(emc_preparo));
								query.append(", ");
								query.append(DBUtil.bdText(emc_prepamostra));
								query.append(", ");
								query.append(DBUtil.bdText(emc_inadequada));
								query.append(", ");
								query.append(numero(prz_codigo));
								query.append(", ");
								query.append(numero(met_codigo));
								query.append(", ");
								query.append(numero(emc_ordem));
								query.append(", ");
								query.append(numero(emc_pagina));
								query.append(", ");
								query.append(DBUtil.bdText(emc_codigocbhpm));
								query.append(", ");
								query.append(DBUtil.bdText(emc_codigoamb));
								query.append(", ");
								query.append(DBUtil.bdText(emc_conservacao));
								query.append(", ");
								query.append(numero(emc_diasconserva));
								query.append(", ");
								query.append(DBUtil.bdText(emc_temperaturainicial));
								query.append(", ");
								query.append(DBUtil.bdText(emc_temperaturafinal));
								query.append(", ");
								query.append(DBUtil.bdText(emc_referencia));
								query.append(", ");
								query.append(DBUtil.bdText(emc_procedimento));
								query.append(", ");
								query.append(DBUtil.bdText(emc_instrucaocoleta));
								query.append(", ");
								query.append(DBUtil.bdText(emc_solicitarjejum));
								query.append(", ");
								query.append(DBUtil.bdText(emc_obrigamedicamento));
								query.append(", ");
								query.append(DBUtil.bdText(emc_instrcoleta));
								query.append(", ");
								query.append(DBUtil.bdText(emc_marcarexterno));
								query.append(", ");
								query.append(DBUtil.bdText(emc_obrigadum));
								query.append(", ");
								query.append(DBUtil.bdText(emc_obrigapeso));
								query.append(", ");
								query.append(DBUtil.bdText(emc_obrigaaltura));
								query.append(", ");
								query.append(DBUtil.bdText(emc_obrigavolume));
								query.append(", ");
								query.append(DBUtil.bdText(emc_obrigatempodiurese));
								query.append(") ");
								s.executeUpdate(query.toString());
							}
						}
						finally
						{
							if (res != null)
								res.close();
						}
					}
				}
				finally
				{
					if (rs != null)
						rs.close();
				}
			}
		}

		/**
		 * Handles the historicos fragment: each history must already exist in this branch; after
		 * any conflict choice its description is rewritten and the exam-history link is inserted
		 * if missing.
		 */
		public void insereDadosHistoricos(String exa_codigo, String historicos) throws SQLException
		{
			String[] hists = StringUtil.getValores(historicos, "historico");

			Statement s = Conexao.getStatement();
			hist_loop: for (String historico : hists)
			{
				boolean updateall = false;
				boolean ignoreall = false;

				String his_codigo = StringUtil.getValor(historico, "codigohistorico");
				String his_descricao = StringUtil.getValor(historico, "descricaohistorico");

				StringBuilder check = new StringBuilder("select his_descricao from historicos where fil_codigo = ");
				check.append(Variaveis.filialPadrao);
				check.append(" and his_codigo = ");
				// The lookup quotes the code as text through DBUtil.bdText.
				check.append(DBUtil.bdText(his_codigo));
				ResultSet rs = null;
				try
				{
					rs = s.executeQuery(check.toString());
					String old_descricao = null;
					if (rs != null && rs.next())
						old_descricao = rs.getString("his_descricao");
					// A missing history is logged and skipped; it is never created here.
					if (old_descricao == null)
					{
						mostraMensagem(new StringBuilder("ALERTA! O histórico de código ").append(his_codigo).append(" não existe nesta filial. Inserção ignorada...").toString());
						com_alerta = true;
						continue hist_loop;
					}

					boolean updateone = false;
					boolean ignoreone = false;

					// A differing description triggers the same four-way dialog used for groups,
					// sectors and materials.
					if (!his_descricao.equals(old_descricao))
					{
						if (ignoreall)
							continue;
						if (updateall)
							updateone = true;
						else
						{
							int resposta = Funcoes.showPerguntaOpcoes(null, new StringBuilder("O histórico de código ").append(his_codigo).append(" sendo importado é:\n").append(his_descricao).append("\n").append("Entretanto, o histórico encontrado na base de dados desta filial é:\n").append(old_descricao).append("\n\nGostaria de atualizar para o histórico importado?").toString(), new String[]
							{ "Atualizar", "Atualizar Todos", "Ignorar", "Ignorar Todos" });
							switch (resposta)
							{
								case UPDATE_ONE:
									updateone = true;
									break;
								case UPDATE_ALL:
									updateall = updateone = true;
									break;
								case IGNORE_ALL:
									ignoreall = true;
								case IGNORE_ONE:
									ignoreone = true;
									break;
								default:
									continue;
							}
						}
					}
					else
						updateone = true;

					if (ignoreone)
						continue;

					if (updateone)
					{
						StringBuilder query = new StringBuilder();
						query.append("update historicos set his_descricao = ");
						query.append(DBUtil.bdText(his_descricao));
						query.append(" where fil_codigo = ");
						query.append(Variaveis.filialPadrao);
						query.append(" and his_codigo = ");
						// The update takes the code through numero, so a non-numeric history code
						// throws here and aborts the exam.
						query.append(numero(his_codigo));
						s.executeUpdate(query.toString());

						query = new StringBuilder();
						query.append("select his_codigo from examehistorico where fil_codigo = ");
						query.append(Variaveis.filialPadrao);
						query.append(" and exa_codigo = ");
						query.append(DBUtil.bdText(exa_codigo));
						query.append(" and his_codigo = ");
						query.append(DBUtil.bdText(his_codigo));
						ResultSet res = null;
						try
						{
							res = s.executeQuery(query.toString());
							// An existing link skips the insert; continue still runs the inner and
							// outer finally blocks, closing both ResultSets.
							if (res != null && res.next())
								continue;
							query = new StringBuilder();
							query.append("insert into examehistorico (exa_codigo, fil_codigo, his_codigo) values (");
							query.append(DBUtil.bdText(exa_codigo));
							query.append(", ");
							query.append(Variaveis.filialPadrao);
							query.append(", ");
							query.append(DBUtil.bdText(his_codigo));
							query.append(") ");
							s.executeUpdate(query.toString());
						}
						finally
						{
							if (res != null)
								res.close();
						}
					}
				}
				finally
				{
					if (rs != null)
						rs.close();
				}
			}
		}

		/**
		 * Handles the layouts fragment passed by parse in the parameter named materiais. Each
		 * layout must exist and its material must already be linked to this exam; after any
		 * conflict choice the layout row is rewritten, the exam-layout row is upserted and every
		 * layoutmetodo child is upserted into examelayoutmetodo.
		 */
		public void insereDadosLayouts(String exa_codigo, String materiais) throws SQLException
		{
			String[] lays = StringUtil.getValores(materiais, "layout");

			Statement s = Conexao.getStatement();
			layout_loop: for (String layout : lays)
			{
				boolean updateall = false;
				boolean ignoreall = false;

				String lay_codigo = StringUtil.getValor(layout, "codigolayout");
				String lay_descricao = StringUtil.getValor(layout, "descricaolayout");

				StringBuilder check = new StringBuilder("select lay_descricao from layout where fil_codigo = ");
				check.append(Variaveis.filialPadrao);
				check.append(" and lay_codigo = ");
				check.append(numero(lay_codigo));
				ResultSet rs = null;
				try
				{
					rs = s.executeQuery(check.toString());
					String old_descricao = null;
					// No layout row means the layout does not exist in this branch; the item is
					// logged and skipped.
					if (!(rs != null && rs.next()))
					{
						mostraMensagem(new StringBuilder("ALERTA! O layout de código ").append(lay_codigo).append(" não existe nesta filial. Inserção ignorada...").toString());
						com_alerta = true;
						continue layout_loop;
					}
					old_descricao = rs.getString("lay_descricao");
					String mco_codigo = StringUtil.getValor(layout, "codigomatcoleta");
					String ela_idadefim = StringUtil.getValor(layout, "idadefimexamelayout");
					String ela_idadeini = StringUtil.getValor(layout, "idadeiniexamelayout");
					String ela_idadefimtipo = StringUtil.getValor(layout, "tipoidadefimexamelayout");
					String ela_idadeinitipo = StringUtil.getValor(layout, "tipoidadeiniexamelayout");
					String ela_padrao = StringUtil.getValor(layout, "padraoexamelayout");
					String lay_cabec = StringUtil.getValor(layout, "cabecalholayout");
					String lay_comprovante = StringUtil.getValor(layout, "comprovantelayout");
					String lay_tipolaudo = StringUtil.getValor(layout, "tipolaudolayout");
					String lay_tipomapa = StringUtil.getValor(layout, "tipomapalayout");
					String lay_tipocomprovante = StringUtil.getValor(layout, "tipocomprovantelayout");
					String lay_tipocarteira = StringUtil.getValor(layout, "tipocarteiralayout");
					String lay_carteira = StringUtil.getValor(layout, "carteiralayout");
					String lay_cabecmapa = StringUtil.getValor(layout, "mapacabecalholayout");
					String lay_tipoorcamento = StringUtil.getValor(layout, "tipoorcamentolayout");
					String lay_tiporecibo = StringUtil.getValor(layout, "tiporecibolayout");
					String lay_orcamento = StringUtil.getValor(layout, "orcamentolayout");
					String lay_recibo = StringUtil.getValor(layout, "recibolayout");
					String lay_etqcol = StringUtil.getValor(layout, "etiquetacoletalayout");
					String lay_etqtri = StringUtil.getValor(layout, "etiquetatriagemlayout");
					String lay_tipoetqcol = StringUtil.getValor(layout, "tipoetqcoletalayout");
					String lay_tipoetqtri = StringUtil.getValor(layout, "tipoetqtriagemlayout");
					String lay_capa = StringUtil.getValor(layout, "capalayout");
					String lay_tipocapa = StringUtil.getValor(layout, "tipocapalayout");
					String lay_tipogeral = StringUtil.getValor(layout, "tipogerallayout");
					String lay_geral = StringUtil.getValor(layout, "gerallayout");
					String lay_tipoanexo = StringUtil.getValor(layout, "tipoanexolayout");
					String lay_anexo = StringUtil.getValor(layout, "anexolayout");
					String lay_tipoatacompanha = StringUtil.getValor(layout, "tipoatacompanhalayout");
					String lay_tipoatpaciente = StringUtil.getValor(layout, "tipoatpacientelayout");
					String lay_tipoetqapoio = StringUtil.getValor(layout, "tipoetqapoiolayout");
					String lay_atacompanha = StringUtil.getValor(layout, "atacompanhalayout");
					String lay_atpaciente = StringUtil.getValor(layout, "atpacientelayout");
					String lay_etqapoio = StringUtil.getValor(layout, "etqapoiolayout");
					// Method entries nested under this layout, written after the exam-layout row
					// inside the update branch below.
					String[] metodos = StringUtil.getValores(layout, "layoutmetodo");

					// Requires the exam-material link created by insereDadosMateriais; a material
					// skipped earlier in parse causes its layouts to be skipped here.
					check = new StringBuilder("select mco_codigo from examematcoleta where fil_codigo = ");
					check.append(Variaveis.filialPadrao);
					check.append(" and mco_codigo = ");
					check.append(numero(mco_codigo));
					check.append(" and exa_codigo = ");
					check.append(DBUtil.bdText(exa_codigo));
					ResultSet ms = null;
					try
					{
						ms = s.executeQuery(check.toString());
						if (!(ms != null && ms.next()))
						{
							mostraMensagem(new StringBuilder("ALERTA! O material de exame para os códigos ").append(mco_codigo).append(" e ").append(exa_codigo).append(" não existe nesta filial. Inserção ignorada...").toString());
							com_alerta = true;
							continue layout_loop;
						}
					}
					finally
					{
						if (ms != null)
							ms.close();
					}

					boolean updateone = false;
					boolean ignoreone = false;

					// The question covers only the description, yet on Atualizar every layout
					// column listed below is overwritten.
					if (!lay_descricao.equals(old_descricao))
					{
						if (ignoreall)
							continue;
						if (updateall)
							updateone = true;
						else
						{
							int resposta = Funcoes.showPerguntaOpcoes(null, new StringBuilder("O layout de código ").append(lay_codigo).append(" sendo importado é:\n").append(lay_descricao).append("\n").append("Entretanto, o layout encontrado na base de dados desta filial é:\n").append(old_descricao).append("\n\nGostaria de atualizar para o layout importado?").toString(), new String[]
							{ "Atualizar", "Atualizar Todos", "Ignorar", "Ignorar Todos" });
							switch (resposta)
							{
								case UPDATE_ONE:
									updateone = true;
									break;
								case UPDATE_ALL:
									updateall = updateone = true;
									break;
								case IGNORE_ALL:
									ignoreall = true;
								case IGNORE_ONE:
									ignoreone = true;
									break;
								default:
									continue;
							}
						}
					}
					else
						updateone = true;

					if (ignoreone)
						continue;

					if (updateone)
					{
						// Rewrites the shared layout row for the branch, so the change reaches
						// every exam that uses this layout.
						StringBuilder query = new StringBuilder();
						query.append("update layout set lay_descricao = ");
						query.append(DBUtil.bdText(lay_descricao));
						query.append(", lay_cabec = ");
						query.append(DBUtil.bdText(lay_cabec));
						query.append(", lay_comprovante = ");
						query.append(DBUtil.bdText(lay_comprovante));
						query.append(", lay_tipolaudo = ");
						query.append(DBUtil.bdText(lay_tipolaudo));
						query.append(", lay_tipomapa = ");
						query.append(DBUtil.bdText(lay_tipomapa));
						query.append(", lay_tipocomprovante = ");
						query.append(DBUtil.bdText(lay_tipocomprovante));
						query.append(", lay_tipocarteira = ");
						query.append(DBUtil.bdText(lay_tipocarteira));
						query.append(", lay_carteira = ");
						query.append(DBUtil.bdText(lay_carteira));
						query.append(", lay_cabecmapa = ");
						query.append(DBUtil.bdText(lay_cabecmapa));
						query.append(", lay_tipoorcamento = ");
						query.append(DBUtil.bdText(lay_tipoorcamento));
						query.append(", lay_tiporecibo = ");
						query.append(DBUtil.bdText(lay_tiporecibo));
						query.append(", lay_orcamento = ");
						query.append(DBUtil.bdText(lay_orcamento));
						query.append(", lay_recibo = ");
						query.append(DBUtil.bdText(lay_recibo));
						query.append(", lay_etqcol = ");
						query.append(DBUtil.bdText(lay_etqcol));
						query.append(", lay_etqtri = ");
						query.append(DBUtil.bdText(lay_etqtri));
						query.append(", lay_tipoetqcol = ");
						query.append(DBUtil.bdText(lay_tipoetqcol));
						query.append(", lay_tipoetqtri = ");
						query.append(DBUtil.bdText(lay_tipoetqtri));
						query.append(", lay_capa = ");
						query.append(DBUtil.bdText(lay_capa));
						query.append(", lay_tipocapa = ");
						query.append(DBUtil.bdText(lay_tipocapa));
						query.append(", lay_tipogeral = ");
						query.append(DBUtil.bdText(lay_tipogeral));
						query.append(", lay_geral = ");
						query.append(DBUtil.bdText(lay_geral));
						query.append(", lay_tipoanexo = ");
						query.append(DBUtil.bdText(lay_tipoanexo));
						query.append(", lay_anexo = ");
						query.append(DBUtil.bdText(lay_anexo));
						query.append(", lay_tipoatacompanha = ");
						query.append(DBUtil.bdText(lay_tipoatacompanha));
						query.append(", lay_tipoatpaciente = ");
						query.append(DBUtil.bdText(lay_tipoatpaciente));
						query.append(", lay_tipoetqapoio = ");
						query.append(DBUtil.bdText(lay_tipoetqapoio));
						query.append(", lay_atacompanha = ");
						query.append(DBUtil.bdText(lay_atacompanha));
						query.append(", lay_atpaciente = ");
						query.append(DBUtil.bdText(lay_atpaciente));
						query.append(", lay_etqapoio = ");
						query.append(DBUtil.bdText(lay_etqapoio));
						query.append(" where fil_codigo = ");
						query.append(Variaveis.filialPadrao);
						query.append(" and lay_codigo = ");
						query.append(numero(lay_codigo));
						s.executeUpdate(query.toString());

						// Exam-layout rows are keyed by branch, exam, layout and material; the age
						// range and type are data, updated in place when the key matches.
						query = new StringBuilder();
						query.append("select lay_codigo from examelayout where fil_codigo = ");
						query.append(Variaveis.filialPadrao);
						query.append(" and exa_codigo = ");
						query.append(DBUtil.bdText(exa_codigo));
						query.append(" and lay_codigo = ");
						query.append(numero(lay_codigo));
						query.append(" and mco_codigo = ");
						query.append(numero(mco_codigo));
						ResultSet res = null;
						try
						{
							res = s.executeQuery(query.toString());
							if (res != null && res.next())
							{
								query = new StringBuilder();
								query.append("update examelayout set ela_idadefim = ");
								query.append(numero(ela_idadefim));
								query.append(", ela_idadeini = ");
								query.append(numero(ela_idadeini));
								query.append(", ela_idadefimtipo = ");
								query.append(DBUtil.bdText(ela_idadefimtipo));
								query.append(", ela_idadeinitipo = ");
								query.append(DBUtil.bdText(ela_idadeinitipo));
								query.append(", ela_padrao = ");
								query.append(DBUtil.bdText(ela_padrao));
								query.append(" where fil_codigo = ");
								query.append(Variaveis.filialPadrao);
								query.append(" and exa_codigo = ");
								query.append(DBUtil.bdText(exa_codigo));
								query.append(" and lay_codigo = ");
								query.append(numero(lay_codigo));
								query.append(" and mco_codigo = ");
								query.append(numero(mco_codigo));
								s.executeUpdate(query.toString());
							}
							else
							{
								query = new StringBuilder();
								query.append("insert into examelayout (exa_codigo, fil_codigo, mco_codigo, lay_codigo, ");
								query.append("ela_idadefim, ela_idadeini, ela_idadefimtipo, ela_idadeinitipo, ela_padrao) ");
								query.append("values (");
								query.append(DBUtil.bdText(exa_codigo));
								query.append(", ");
								query.append(Variaveis.filialPadrao);
								query.append(", ");
								query.append(numero(mco_codigo));
								query.append(", ");
								query.append(numero(lay_codigo));
								query.append(", ");
								query.append(numero(ela_idadefim));
								query.append(", ");
								query.append(numero(ela_idadeini));
								query.append(", ");
								query.append(DBUtil.bdText(ela_idadefimtipo));
								query.append(", ");
								query.append(DBUtil.bdText(ela_idadeinitipo));
								query.append(", ");
								query.append(DBUtil.bdText(ela_padrao));
								query.append(")");
								s.executeUpdate(query.toString());
							}

							// Metodos
							for (String elm : metodos)
							{
								// Each method entry is keyed by the full exam-layout key plus the
								// age range, age types and method code.
								String met_codigo = StringUtil.getValor(elm, "codigometodo");
								String elm_formato = StringUtil.getValor(elm, "formatoexamelayoutmetodo");
								String elm_mapa = StringUtil.getValor(elm, "mapaexamelayoutmetodo");
								String elm_normal = StringUtil.getValor(elm, "normalexamelayoutmetodo");

								query = new StringBuilder();
								query.append("select met_codigo from examelayoutmetodo where fil_codigo = ");
								query.append(Variaveis.filialPadrao);
								query.append(" and exa_codigo = ");
								query.append(DBUtil.bdText(exa_codigo));
								query.append(" and mco_codigo = ");
								query.append(numero(mco_codigo));
								query.append(" and lay_codigo = ");
								query.append(numero(lay_codigo));
								query.append(" and ela_idadeini = ");
								query.append(DBUtil.bdText(ela_idadeini));
								query.append(" and ela_idadefim = ");
								query.append(DBUtil.bdText(ela_idadefim));
								query.append(" and ela_idadeinitipo = ");
								query.append(DBUtil.bdText(ela_idadeinitipo));
								query.append(" and ela_idadefimtipo = ");
								query.append(DBUtil.bdText(ela_idadefimtipo));
								query.append(" and met_codigo = ");
								query.append(numero(met_codigo));
								// Method lookups and writes use their own statement from Conexao
								// rather than s.
								Statement smet = Conexao.getStatement();
								ResultSet metset = null;
								try
								{
									metset = smet.executeQuery(query.toString());
									if (metset != null && metset.next())
									{
										// Clears and refills the same StringBuilder instead of
										// creating a new one, so the select text is gone once this
										// branch starts.
										query = query.delete(0, query.length());
										query.append("update examelayoutmetodo set elm_formato = ");
										query.append(DBUtil.bdText(elm_formato));
										query.append(", elm_mapa = ");
										query.append(DBUtil.bdText(elm_mapa));
										query.append(", elm_normal = ");
										query.append(DBUtil.bdText(elm_normal));
										query.append(" where fil_codigo = ");
										query.append(Variaveis.filialPadrao);
										query.append(" and exa_codigo = ");
										query.append(DBUtil.bdText(exa_codigo));
										query.append(" and mco_codigo = ");
										query.append(numero(mco_codigo));
										query.append(" and lay_codigo = ");
										query.append(numero(lay_codigo));
										query.append(" and ela_idadeini = ");
										query.append(numero(ela_idadeini));
										query.append(" and ela_idadefim = ");
										query.append(numero(ela_idadefim));
										query.append(" and ela_idadeinitipo = ");
										query.append(DBUtil.bdText(ela_idadeinitipo));
										query.append(" and ela_idadefimtipo = ");
										query.append(DBUtil.bdText(ela_idadefimtipo));
										query.append(" and met_codigo = ");
										query.append(numero(met_codigo));
										smet.executeUpdate(query.toString());
									}
									else
									{
										// When no row matched the full key, a new method row is
										// inserted with the layout's current age range and types.
										query = query.delete(0, query.length());
										query.append("insert into examelayoutmetodo (fil_codigo, exa_codigo, ");
										query.append("lay_codigo, mco_codigo, ela_idadeini, ela_idadefim, ");
										query.append("ela_idadeinitipo, ela_idadefimtipo, met_codigo, ");
										query.append("elm_formato, elm_mapa, elm_normal) values (");
										query.append(Variaveis.filialPadrao);
										query.append(", ");
										query.append(DBUtil.bdText(exa_codigo));
										query.append(", ");
										query.append(numero(lay_codigo));
										query.append(", ");
										query.append(numero(mco_codigo));
										query.append(", ");
										query.append(numero(ela_idadeini));
										query.append(", ");
										query.append(numero(ela_idadefim));
										query.append(", ");
										query.append(DBUtil.bdText(ela_idadeinitipo));
										query.append(", ");
										query.append(DBUtil.bdText(ela_idadefimtipo));
										query.append(", ");
										query.append(numero(met_codigo));
										query.append(", ");
										query.append(DBUtil.bdText(elm_formato));
										query.append(", ");
										query.append(DBUtil.bdText(elm_mapa));
										query.append(", ");
										query.append(DBUtil.bdText(elm_normal));
										query.append(")");
										smet.executeUpdate(query.toString());
									}
								}
								finally
								{
									if (metset != null)
										metset.close();
								}
							}
							// Fim Metodos
						}
						finally
						{
							if (res != null)
								res.close();
						}
					}
				}
				finally
				{
					if (rs != null)
						rs.close();
				}
			}
		}
	}
}
