/*
 * A modal dialog for browsing the logs of one interface by date. The user fills one or both dates
 * and presses Consultar; acaoConsultar validates them and asks the DAO for records of the default
 * filial and this interface. It then fills the one-column table with LogRegistroInterface objects.
 * Selecting a row fetches that record's communication text through the same DAO into a read-only
 * area, where the Localizar field highlights matches as the user types. The constructor must run
 * criarComponentes before the panel builders, because they read the fields it fills, and it blocks
 * in setVisible until Fechar disposes the modal dialog.
 */
package evtevex.laboratorio.cadastro.interfaceamento.consulta;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.interfaceamento.consulta.dao.ConsultaLogDao;
import evtevex.laboratorio.cadastro.interfaceamento.consulta.dao.ConsultaLogDaoImpl;
import evtevex.laboratorio.cadastro.util.text.HighlightException;
import evtevex.laboratorio.cadastro.util.text.TextAreaHighlighter;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class ConsultaLog {
	private static final int LARGURA_CAMPO_PADRAO = 120;
	/**
	 * Width of the two date-picker buttons beside the date fields.
	 */
	private static final int LARGURA_LUPA = 20;
	private static final int LARGURA_CAMPO_DATA = 100;
	/**
	 * Height shared by the date fields and their picker buttons.
	 */
	private static final int ALTURA_PADRAO = 23;

	private TTextField campoDataInicial;
	private TTextField campoDataFinal;
	private JLabel labelDataInicial;
	private JLabel labelDataFinal;
	private JTextArea campoComunicacao;
	private JLabel labelLocalizar;
	private JTextField campoLocalizar;
	private TextAreaHighlighter highlight;
	private JButton botaoFechar;
	private ModeloGridTable modeloRegistros;
	private ConsultaLogDao dao;
	/**
	 * Modal dialog that owns every panel; it is disposed by Fechar.
	 */
	private final JDialog frame;
	private final Component pai;
	/**
	 * Sent unchanged to the DAO on every query, so the dialog only ever lists logs of this one
	 * interface.
	 */
	private final Integer codigoInterface;
	private JButton botaoConsultar = new JButton("Consultar");
	/**
	 * Passes the field, the button and the field's parent panel to Funcoes.mostraData; the cast
	 * needs the field to sit in a JPanel, which holds once the filter panel is built.
	 */
	private JButton botaoDataInicial = ComponenteFactory  .novoJButton(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Funcoes.mostraData(campoDataInicial, botaoDataInicial, (JPanel) campoDataInicial.getParent(), true);
		}
	}, true);
	private JButton botaoDataFinal = ComponenteFactory.novoJButton( new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Funcoes.mostraData(campoDataFinal, botaoDataFinal, (JPanel) campoDataFinal.getParent(), true);
		}
	}, true);
	private JTable tableRegistros;
	private JScrollPane scrollComunicacao;

	/**
	 * The parent is the application's main Laboratorio instance, and because the dialog is modal
	 * this call returns only after the user closes it.
	 */
	public static ConsultaLog abrirTela(Integer codigoInterface, String nomeInterface) {
		return new ConsultaLog(Laboratorio.getInstancia(), codigoInterface, nomeInterface);
	}

	/**
	 * Fields are set before montarTela, since the layout code reads frame and pai and later
	 * queries read codigoInterface and dao.
	 */
	private ConsultaLog(Component pai, Integer codigoInterface, String nomeInterface) {
		this.pai = pai;
		this.frame = new JDialog();
		this.frame.setModal(true);
		this.codigoInterface = codigoInterface;
		this.dao = new ConsultaLogDaoImpl();
		montarTela(nomeInterface);
		this.frame.setResizable(true);
		this.frame.setVisible(true);
	}

	private void montarTela(String nomeInterface) {
		criarComponentes();
		// pai must already be showing on screen, or getLocationOnScreen throws.
		frame.setLocation(pai.getLocationOnScreen());
		frame.setLayout(new BorderLayout());
		frame.setTitle("Consulta log " + nomeInterface);
		// Filters go on top, the record list on the left, the communication text in the middle and
		// Fechar at the bottom.
		frame.add(intanciarPanelFiltro(), BorderLayout.NORTH);
		frame.add(intanciarPanelRegistros(), BorderLayout.WEST);
		frame.add(intanciarPanelComunicacao(), BorderLayout.CENTER);
		frame.add(intanciarPanelFechar(), BorderLayout.SOUTH);
		frame.setSize(new Dimension(720, 500));
		frame.setLocationRelativeTo(pai);
	}

	private void criarComponentes() {
		campoDataInicial = new TTextField(10, TTextField.DATA);
		// F2 in the field acts like a click on its picker button; the button is read from the
		// field at key time.
		campoDataInicial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					botaoDataInicial.doClick();
				}
			}
		});
		campoDataFinal = new TTextField(10, TTextField.DATA);
		campoDataFinal.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					botaoDataFinal.doClick();
				}
			}
		});
		labelDataInicial = new JLabel("Data Inicial:");
		labelDataFinal = new JLabel("Data Final:");
		campoComunicacao = new JTextArea();
		labelLocalizar = new JLabel("Localizar:");
		campoLocalizar = new JTextField();
		// The highlighter works on campoComunicacao, so searches apply to whatever record text is
		// currently loaded.
		highlight = new TextAreaHighlighter(campoComunicacao);
		botaoFechar = new JButton("Fechar");
		botaoFechar.setMnemonic('F');
		// Each cell holds the LogRegistroInterface itself, so the table shows its toString text
		// and carregarPanelComunicacao can cast it back.
		modeloRegistros = new ModeloGridTable(new String[] { "Data" });
		botaoConsultar = new JButton("Consultar");
		botaoDataInicial = ComponenteFactory  .novoJButton(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(campoDataInicial, botaoDataInicial, (JPanel) campoDataInicial.getParent(), true);
			}
		}, true);
		botaoDataFinal = ComponenteFactory.novoJButton(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(campoDataFinal, botaoDataFinal, (JPanel) campoDataFinal.getParent(), true);
			}
		}, true);
	}

	private JPanel intanciarPanelFechar() {
		JPanel panelFechar = new JPanel(new GridBagLayout());
		botaoFechar.setPreferredSize(new Dimension(75, 23));
		botaoFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.dispose();
			}
		});
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1.0;
		constraints.insets.right = 5;
		constraints.insets.bottom = 5;
		constraints.insets.top = 5;
		panelFechar.add(botaoFechar, constraints);
		Funcoes.montaEnter(panelFechar);
		return panelFechar;
	}

	private JPanel intanciarPanelComunicacao() {
		JPanel panelComunicacao = new JPanel(new GridBagLayout());
		campoComunicacao.setEditable(false);
		scrollComunicacao = new JScrollPane(campoComunicacao);
		panelComunicacao.setBorder(BorderFactory.createTitledBorder("Comunicação"));
		GridBagConstraints contraints = new GridBagConstraints();
		contraints.gridx = 0;
		contraints.gridy = 0;
		// Ten columns wide so that the row below can split into one column for the label and nine
		// for the search field.
		contraints.gridwidth = 10;
		contraints.weightx = 1.0;
		contraints.weighty = 1.0;
		contraints.fill = GridBagConstraints.BOTH;
		contraints.anchor = GridBagConstraints.NORTHWEST;
		panelComunicacao.add(scrollComunicacao, contraints);
		contraints.gridy++;
		contraints.weightx = 0;
		contraints.weighty = 0;
		contraints.gridwidth = 1;
		panelComunicacao.add(labelLocalizar, contraints);
		contraints.gridx++;
		contraints.gridwidth = 9;
		panelComunicacao.add(campoLocalizar, contraints);
		// Fires on every caret move as well as on each edit: the field turns white when
		// highlight.update returns true and red when it returns false, and a HighlightException is
		// shown in an error dialog.
		campoLocalizar.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				try {
					if (highlight.update(campoLocalizar.getText())) {
						campoLocalizar.setBackground(Color.white);
					} else {
						campoLocalizar.setBackground(Color.red);
					}
				} catch (HighlightException e1) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e1.getMessage(), e1.getStackTrace());
				}
			}
		});
		Funcoes.montaEnter(panelComunicacao);
		return panelComunicacao;
	}

	private JPanel intanciarPanelRegistros() {
		JPanel panelRegistros = new JPanel();
		tableRegistros = new JTable(modeloRegistros) {
			// super runs first so the selection is updated. Index -1 (no row) is skipped;
			// otherwise the record text is loaded and then the search is cleared, which re-runs
			// the highlighter against the new text.
			public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
				super.changeSelection(rowIndex, columnIndex, toggle, extend);
				if (rowIndex > -1) {
					carregarPanelComunicacao(rowIndex);
					campoLocalizar.setText("");
				}
			}
		};
		JScrollPane scroll = new JScrollPane(tableRegistros);
		modeloRegistros.setColumnSize(new int[] { 0 }, tableRegistros);
		scroll.setPreferredSize(new Dimension(160, 345));
		panelRegistros.setLayout(new BorderLayout());
		panelRegistros.setBorder(BorderFactory.createTitledBorder("Registros"));
		panelRegistros.add(scroll, BorderLayout.CENTER);
		Funcoes.montaEnter(panelRegistros);
		return panelRegistros;
	}

	/**
	 * The area is cleared first, so if the DAO fails or returns null it stays empty instead of
	 * showing the previous record's text.
	 */
	private void carregarPanelComunicacao(int linha) {
		campoComunicacao.setText("");
		LogRegistroInterface registro = (LogRegistroInterface) modeloRegistros.getValueAt(linha, 0);
		LogComunicacaoInterface logComunicacao = null;
		try {
			// The record's filial and id key the lookup of its communication text.
			logComunicacao = dao.buscarDadosComunicacao(registro.getfilial(), registro.getId());
		} catch (ConsultaLogException e) {
			ErrorLogger.mostraMensagem(frame, "Erro ao buscar Dados Comunicacao\n\n" + e.getMessage(), e.getStackTrace());
		}
		if (logComunicacao != null) {
			campoComunicacao.setText(logComunicacao.getLog());
		}
	}

	/**
	 * Lays out a single row left to right: label, field and picker button for each date, then
	 * Consultar.
	 */
	private JPanel intanciarPanelFiltro() {
		JPanel panelFiltro = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		panelFiltro.setBorder(BorderFactory.createTitledBorder("Filtros"));
		// Sizes the filter components and attaches Consultar's listener; montarTela runs once, so
		// the listener is attached once.
		intanciarCamposFiltro();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(3, 20, 8, 0);
		panelFiltro.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		panelFiltro.add(labelDataInicial, constraints);
		constraints.insets = new Insets(3, 5, 8, 0);
		constraints.gridx++;
		panelFiltro.add(campoDataInicial, constraints);
		constraints.insets = new Insets(3, 0, 8, 0);
		constraints.gridx++;
		panelFiltro.add(botaoDataInicial, constraints);
		constraints.gridx++;
		constraints.insets = new Insets(3, 20, 8, 0);
		panelFiltro.add(labelDataFinal, constraints);
		constraints.insets = new Insets(3, 5, 8, 0);
		constraints.gridx++;
		panelFiltro.add(campoDataFinal, constraints);
		constraints.insets = new Insets(3, 0, 8, 0);
		constraints.gridx++;
		panelFiltro.add(botaoDataFinal, constraints);
        constraints.insets = new Insets(3, 5, 8, 0);
		constraints.gridx++;
        // Only Consultar takes extra width, which keeps the date controls packed on the left.
        constraints.weightx = 1.0;
		panelFiltro.add(botaoConsultar, constraints);
		Funcoes.montaEnter(panelFiltro);
		return panelFiltro;
	}

	private void intanciarCamposFiltro() {
		Dimension dimensoesCampoData = new Dimension(LARGURA_CAMPO_DATA, ALTURA_PADRAO);
		campoDataInicial.setPreferredSize(dimensoesCampoData);
		Dimension dimensoesLupa = new Dimension(LARGURA_LUPA, ALTURA_PADRAO);
		botaoDataInicial.setPreferredSize(dimensoesLupa);
		Funcoes.imagemPesquisa(botaoDataInicial);
		campoDataFinal.setPreferredSize(dimensoesCampoData);
		botaoDataFinal.setPreferredSize(dimensoesLupa);
		botaoConsultar.setPreferredSize(new Dimension(90,23));
		botaoConsultar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				acaoConsultar();
			}
		});
	}

	/**
	 * Results and text are cleared before any check, so a rejected query leaves an empty list. The
	 * inner finally hides the splash on every path, early returns included. A ParseException gets
	 * its own message, while any other failure, such as from the DAO, reaches the outer catch and
	 * is shown as an error dialog.
	 */
	public void acaoConsultar() {
		try {
			SplashMensagem splash = SplashMensagem.getInstancia(frame);
			try {
				splash.mostrar("Consultando");
				limpaTela();
				// With both dates blank the method returns with no message and no query.
				if (datasEstaoVazias()) {
					return;
				}
				// Returns silently when either field's content fails its own validity check.
				if (datasSaoInvalidas()) {
					return;
				}
				// Order is compared only when both dates are filled; if one is blank, criarDate
				// turns it into null and the range is open on that side. An initial date later
				// than the final one stops the query and focuses the initial field.
				if (!dataInicialVazia() && !dataFinalVazia() && dataFinalMaiorQueInicial()) {
					mostrarErro("A data inicial não pode ser maior do que a data final.");
					campoDataInicial.grabFocus();
					return;
				}
				Date inicio = criarDate(campoDataInicial.getText());
				Date fim = criarDate(campoDataFinal.getText());
				// The filial is always the default one from Variaveis, not one picked in this
				// dialog.
				List<LogRegistroInterface> registros = dao.buscarRegistros(Integer.valueOf(Variaveis.filialPadrao), codigoInterface, inicio, fim);
				carregarRegistrosNoModelo(registros);
			} catch (ParseException pa) {
				mostrarErro("Data informada incorretamente.");
				return;
			} finally {
				splash.apagar();
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(frame, "Não foi possível buscar registro\n\n" + e.getMessage(), e.getStackTrace());
		}
	}

	private boolean dataInicialVazia() {
		return Funcoes.textoVazio(campoDataInicial.getText());
	}

	private boolean dataFinalVazia() {
		return Funcoes.textoVazio(campoDataFinal.getText());
	}

	private void mostrarErro(String mensagem) {
		Funcoes.mensagem(frame, mensagem, Funcoes.MENSAGEM_ERRO);
	}

	private boolean datasSaoInvalidas() {
		return !campoDataInicial.isConteudoValido() || !campoDataFinal.isConteudoValido();
	}

	private boolean dataFinalMaiorQueInicial() {
		return campoDataInicial.getData().after(campoDataFinal.getData());
	}

	private boolean datasEstaoVazias() {
		return dataInicialVazia() && dataFinalVazia();
	}

	/**
	 * Clearing campoLocalizar also triggers its caret listener, which resets the highlight.
	 */
	private void limpaTela() {
		modeloRegistros.clear();
		campoComunicacao.setText("");
		campoLocalizar.setText("");
	}

	/**
	 * Rows keep the order the DAO returned them in; an empty list leaves the table empty.
	 */
	private void carregarRegistrosNoModelo(List<LogRegistroInterface> registros) {
		for (LogRegistroInterface registro : registros) {
			modeloRegistros.addLine(new Object[] { registro });
		}
	}

	/**
	 * Blank text gives null, which the query treats as no limit; otherwise the text is parsed as
	 * day/month/year, and a parse failure throws ParseException to acaoConsultar.
	 */
	private Date criarDate(String text) throws ParseException {
		if (Funcoes.textoVazio(text)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyy");
		Date data = new Date();
		data = format.parse(text);
		return data;
	}
}
