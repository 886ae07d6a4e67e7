/*
 * A Swing panel that finds laboratory requisitions in a date range, optionally narrowed by
 * collection, insurer, destination and exam filters, and exports their DialSist-ready results as a
 * pipe-separated text file. Consultar calls consultarRequisicoes, which fills modeloRequisicoes
 * with rows of the code, the patient name, a list of exams ready for export, a list of the other
 * exams, and the CPF. Selecting a row makes valueChanged copy the two lists into the exam grids,
 * where the renderers colour them. Exportar calls exportar, which builds the file from the ready
 * lists, saves it, marks those exams through DialSistService and queries again. The configuracao
 * string (laboratory code and name) is set by the Configurar dialog or restored from saved user
 * parameters, and gravarParametros stores it with the filters on each Consultar.
 */
package evtevex.laboratorio.exportacao.dialsist;

import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.util.CheckItemFiltro;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

/**
 * The panel is its own ActionListener for every button it creates and is passed as the listener
 * when the requisitions table is built, so valueChanged follows that table's selection.
 */
public class ExportarResultadoDialSist extends JPanel implements ActionListener, ListSelectionListener {

	private static final long ACESSO = Long.parseLong("0910001500");
	/**
	 * Index of the ready-exam list in a requisition row; it holds the same value as
	 * COLUNA_REQ_EXAMES.
	 */
	private final int COLUNA_EXAMES = 2;
	/**
	 * Tag name that wraps the laboratory code and name in configuracao, and the tag under which
	 * that value is kept inside the saved filter.
	 */
	private static String tagConfiguracao = "configuracao";

	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemDestino;
	private CheckItemFiltro itemExame;

	private TTextField textDataIni = new TTextField(0, TTextField.DATA);
	private TTextField textDataFin = new TTextField(0, TTextField.DATA);

	private JLabel labelDataIni = new JLabel("Data Inicial:");
	private JLabel labelDataFin = new JLabel("Data Final:");

	private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null);
	private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'E', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	private JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'F', this, null, null);

	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());
	private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);

	/**
	 * Only two headers are declared, but each row is added with five values (see the COLUNA_REQ_*
	 * and COLUNA_PAC_CPF indexes), and the extra values are read back by index.
	 */
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { "Requisição", "Paciente" });
	private DefaultTableCellRenderer rendererRequisicoes = null;
	private DefaultTableCellRenderer rendererExames = null;
	private DefaultTableCellRenderer rendererOutrosExames = null;

	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[] { 70, 0 });
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);

	/**
	 * Rows are added with five values, the last being the "enviado" flag, while four headers are
	 * declared; both exam grids share this shape.
	 */
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Cód.", "Mat.", "Exame", "Sit." });
	private ModeloGridTable modeloOutrosExames = new ModeloGridTable(new String[] { "Cód.", "Mat.", "Exame", "Sit." });

	private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, new int[] { 50, 30, 0, 20 });
	private JTable tableOutrosExames = ComponenteFactory.novoJTable(modeloOutrosExames, null, new int[] { 50, 30, 0, 20 });

	private JScrollPane scrollExames = new JScrollPane(tableExames);
	private JScrollPane scrollOutrosExames = new JScrollPane(tableOutrosExames);

	/**
	 * Starting divider position; carregarParametros replaces it with the saved value when one
	 * exists.
	 */
	private int posicaoDivisor = 350;

	private JLabel labelPacienteSemCPF = new JLabel("Paciente sem Nº do CPF informado");
	private JLabel labelExportado = new JLabel("Exportado");
	private JLabel labelSemConfiguracao = new JLabel("Sem Configuração");

	private static final String EXIBIR_EXAMES = "ExportarResultadoTexto.exibirExames";
	/**
	 * User-parameter keys: POSICAO_DIVISOR holds the divider location as a decimal string, and
	 * ULTIMO_FILTRO holds the last filters, dates and laboratory configuration in one tagged
	 * string.
	 */
	private static final String POSICAO_DIVISOR = "ExportarResultadoTexto.posicaoDivisor";
	private static final String ULTIMO_FILTRO = "ExportarResultadoTexto.ultimoFiltro";

	/**
	 * Tagged text with "codigo" and "nome"; while it is empty, exportar refuses to run.
	 */
	private String configuracao = new String();

	/**
	 * Indexes into a requisition row, matching the order of the values added in
	 * consultarRequisicoes.
	 */
	private final int COLUNA_REQ_CODIGO = 0;
	private final int COLUNA_REQ_NOME = 1;
	private final int COLUNA_REQ_EXAMES = 2;
	private final int COLUNA_REQ_OUTROSEXAMES = 3;
	private final int COLUNA_PAC_CPF = 4;

	private boolean codigoSelecionado;

	public ExportarResultadoDialSist() {
		montaTela();

		// Delete on the requisitions table asks for confirmation and then drops the selected row,
		// provided one is selected.
		tableRequisicoes.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (tableRequisicoes.getSelectedRow() > -1) {
						excluirRequisicao();
					}
				}
			}
		});
	}

	/**
	 * Builds the layout and then wires behaviour. The renderers must exist before
	 * setDefaultRenderer is called, and carregarParametros runs last so that saved filters, dates
	 * and divider position override the defaults set above.
	 */
	private void montaTela() {
		this.setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Exportar resultados DialSist", 
				"Exportação de resultados em arquivos txt para o sistema DialSist", "integracao/export_result_dialsist.jpg");
		Funcoes.montaEnter(this);

		Dimension dimensionFiltro = new Dimension(180, 20);
		Dimension dimensionText = new Dimension(90, 20);
		Dimension dimensionButton = new Dimension(20, 20);

		JPanel panelAux = new JPanel();
		panelAux.setLayout(new BorderLayout());
		add(panelAux, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panelAux.add(panel, BorderLayout.NORTH);
		panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
		panel.setLayout(new GridBagLayout());

		// Itens
		itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados("coletas", new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemColeta.setColunaHint(1);
		itemColeta.setPreferredSize(dimensionFiltro);
		itemColeta.setMinimumSize(dimensionFiltro);

		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
		itemConvenio.setColunaHint(1);
		itemConvenio.setPreferredSize(dimensionFiltro);
		itemConvenio.setMinimumSize(dimensionFiltro);

		itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
		itemExame.setDados("exames", new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemExame.setColunaHint(1);
		itemExame.setPreferredSize(dimensionFiltro);
		itemExame.setMinimumSize(dimensionFiltro);

		itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
		itemDestino.setDados("destino", new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemDestino.setColunaHint(1);
		itemDestino.setPreferredSize(dimensionFiltro);
		itemDestino.setMinimumSize(dimensionFiltro);

		// Insets
		Insets insetsNormal = new Insets(0, 0, 0, 0);
		Insets insetsEsquerda = new Insets(0, 20, 0, 0);
		// Ajusta no painelFiltro
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.NONE;
		cons.gridheight = 1;
		cons.gridwidth = 1;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = insetsNormal;
		cons.weightx = 0;
		cons.weighty = 0;
		// Linha 1
		panel.add(itemColeta, cons);
		cons.gridx++;
		cons.insets = insetsEsquerda;
		panel.add(itemDestino, cons);
		cons.gridx++;
		panel.add(labelDataIni, cons);
		cons.gridx++;
		cons.insets = insetsNormal;
		textDataIni.setPreferredSize(dimensionText);
		textDataIni.setMinimumSize(dimensionText);
		panel.add(textDataIni, cons);
		cons.gridx++;
		buttonDataIni.setPreferredSize(dimensionButton);
		buttonDataFin.setPreferredSize(dimensionButton);
		panel.add(buttonDataIni, cons);
		// Linha 2
		cons.gridy++;
		cons.gridx = 0;
		panel.add(itemConvenio, cons);
		cons.gridx++;
		cons.insets = insetsEsquerda;
		panel.add(itemExame, cons);
		cons.gridx++;
		panel.add(labelDataFin, cons);
		cons.gridx++;
		cons.insets = insetsNormal;
		textDataFin.setPreferredSize(dimensionText);
		textDataFin.setMinimumSize(dimensionText);
		panel.add(textDataFin, cons);
		cons.gridx++;
		buttonDataIni.setPreferredSize(dimensionButton);
		buttonDataFin.setPreferredSize(dimensionButton);
		panel.add(buttonDataFin, cons);
		// Consultar
		cons.gridx += 3;
		cons.gridwidth = 3;
		cons.anchor = GridBagConstraints.EAST;
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 1;
		panel.add(buttonConsultar, cons);

		// Grid central
		panelAux.add(splitCentral, BorderLayout.CENTER);
		splitCentral.setBorder(null);
		splitCentral.setDividerSize(3);
		splitCentral.setDividerLocation(posicaoDivisor);

		// Botoes
		panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		JPanel panelConfigurar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		JPanel panelBotao = new JPanel(new BorderLayout());
		panelAux.add(buttonNovo);
		panelAux.add(buttonExportar);
		panelAux.add(buttonFechar);
		panelConfigurar.add(buttonConfigurar);
		panelBotao.add(panelConfigurar, BorderLayout.WEST);
		panelBotao.add(panelAux, BorderLayout.CENTER);
		add(panelBotao, BorderLayout.SOUTH);
		
		final Font font = new Font(labelExportado.getFont().getName(), Font.PLAIN, 10);

		// Definindo os paineis
		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
		JPanel pnlCorLegendaSemCpf = new JPanel();
		pnlCorLegendaSemCpf.setPreferredSize(new Dimension(10, 10));
		pnlCorLegendaSemCpf.setBackground(Color.orange);
		labelPacienteSemCPF.setFont(font);
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
		JPanel panelSemCpf = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
		panelSemCpf.add(pnlCorLegendaSemCpf);
		panelSemCpf.add(labelPacienteSemCPF);

		panelRequisicoes.add(panelSemCpf, BorderLayout.SOUTH);

		panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelExames.add(scrollExames, BorderLayout.CENTER);

		JPanel panelOutrosExames = new JPanel(new BorderLayout());
		JPanel panelLabel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
		JPanel pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(Color.green);
		labelExportado.setFont(font);
		labelSemConfiguracao.setFont(font);

		panelOutrosExames.setPreferredSize(new Dimension(300, 200));
		panelOutrosExames.add(scrollOutrosExames, BorderLayout.CENTER);

		panelLabel.add(pnlCorLegenda);
		panelLabel.add(labelExportado);

		JPanel pnlCorLegendaConf = new JPanel();
		pnlCorLegendaConf.setPreferredSize(new Dimension(10, 10));
		pnlCorLegendaConf.setBackground(Color.green);
		pnlCorLegendaConf.setBackground(Color.red);
		panelLabel.add(pnlCorLegendaConf);
		panelLabel.add(labelSemConfiguracao);

		panelOutrosExames.add(panelLabel, BorderLayout.SOUTH);
		panelExames.add(panelOutrosExames, BorderLayout.SOUTH);

		// Renderizando as colunas
		tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(70);

		montaRendereres();

		tableExames.setDefaultRenderer(Object.class, rendererExames);
		tableOutrosExames.setDefaultRenderer(Object.class, rendererOutrosExames);
		tableRequisicoes.setDefaultRenderer(Object.class, rendererRequisicoes);

		montaListener();

		carregarParametros();
	}

	private void montaRendereres() {
		// Paints requisition rows. The orange test runs after the selection colours are applied,
		// so a row without a CPF stays orange even when selected; the focus-border handling
		// follows the default renderer.
		rendererRequisicoes = new DefaultTableCellRenderer() {
			@Override
			public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);

				setValue(value);

				if (selected) {
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				} else {
					setForeground(table.getForeground());
					setBackground(table.getBackground());
				}

				// Reads the CPF from index 4 of the model at the rendered row. When
				// Funcoes.temNumero rejects the text, for example an empty CPF, the cell turns
				// orange.
				if (!Funcoes.temNumero(modeloRequisicoes.getValueAt(row, 4).toString())) {
					c.setBackground(Color.ORANGE);
				}

				if (focused) {
					Border border = null;
					if (selected) {
						border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
					} else {
						border = UIManager.getBorder("Table.focusCellHighlightBorder");
					}
					((JComponent) c).setBorder(border);

					if (!selected && table.isCellEditable(row, column)) {
						Color col;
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

				return c;

			}
		};

		// Paints the ready-exam grid red for rows whose code matches an entry in the selected
		// requisition's other-exam list whose relationship XML has an empty "exportardialsist"
		// value.
		rendererExames = new DefaultTableCellRenderer() {
			@Override
			public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);

				setValue(value);

				if (selected) {
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				} else {
					setForeground(table.getForeground());
					setBackground(table.getBackground());
				}

				// Depends on a requisition being selected, since it reads the list from the
				// selected row; valueChanged only fills the exam grids while a row is selected.
				@SuppressWarnings("unchecked")
				ArrayList<Registro> configuracao = (ArrayList<Registro>) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQ_OUTROSEXAMES);
				if (configuracao.size() > 0) {
					for (Registro registro : configuracao) {
						if (modeloExames.getLine(row).get("Cód.").equals(registro.getString("exa_codigo"))) {
							if (Funcoes.textoVazio(StringUtil.getValor(registro.getString("xml"), "exportardialsist"))) {
								c.setBackground(Color.RED);
							}
						}

					}
				}

				return c;
			}
		};
		// Paints the other-exam grid. A matching entry turns red when its relationship lacks
		// "exportardialsist", and green when it has that value and exr_datadialsist is filled,
		// that is, when it has already been exported.
		rendererOutrosExames = new DefaultTableCellRenderer() {
			@Override
			public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);

				setValue(value);

				if (selected) {
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				} else {
					setForeground(table.getForeground());
					setBackground(table.getBackground());
				}

				@SuppressWarnings("unchecked")
				ArrayList<Registro> configuracao = (ArrayList<Registro>) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQ_OUTROSEXAMES);
				if (configuracao.size() > 0) {
					for (Registro registro : configuracao) {
						if (modeloOutrosExames.getLine(row).get("Cód.").equals(registro.getString("exa_codigo"))) {
							if (Funcoes.textoVazio(StringUtil.getValor(registro.getString("xml"), "exportardialsist"))) {
								c.setBackground(Color.RED);
							} else {
								if (!Funcoes.textoVazio(registro.getString("exr_datadialsist"))) {
									c.setBackground(Color.GREEN);
								}
							}
						}

					}

				}

				return c;
			}
		};
	}

	/**
	 * F2 inside either date field clicks that field's calendar button.
	 */
	private void montaListener() {
		textDataIni.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataIni.doClick();
				}
			}
		});

		textDataFin.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataFin.doClick();
				}
			}
		});
	}

	/**
	 * Dispatches every button by comparing it with the event source. Fechar hides the panel and
	 * empties its parent container. Novo clears the requisition and ready-exam grids, the dates
	 * and all four filters.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		if (o == buttonFechar) {
			setVisible(false);
			if (getParent() != null) {
				this.getParent().removeAll();
			}
		} else if (o == buttonNovo) {
			modeloRequisicoes.clear();
			modeloExames.clear();

			textDataIni.setText("");
			textDataFin.setText("");

			itemColeta.clear();
			itemConvenio.clear();
			itemDestino.clear();
			itemExame.clear();
		} else if (o == buttonConsultar) {
			consultarRequisicoes();
			// Parameters are saved after every Consultar, including when the date check in
			// consultarRequisicoes rejects the query.
			gravarParametros();
		} else if (o == buttonExportar) {
			try {
				exportar();
			} catch (ParseException e1) {
			    ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ExportarResultadoTexto: 278");
			}
		} else if (o == buttonDataIni) {
			// The calendar pop-up is anchored to the panel that holds the date button.
			Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) this.buttonDataIni.getParent(), false);
		} else if (o == buttonDataFin) {
			Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) this.buttonDataFin.getParent(), false);
		} else if (o == buttonConfigurar) {
			configurarLaboratorio();
		}
	}

	/**
	 * Pre-fills the dialog from the current configuracao and, only when it is confirmed with OK,
	 * rebuilds configuracao as a configuracao tag holding codigo and nome. The new value reaches
	 * the saved user parameters only at the next Consultar, because gravarParametros is called
	 * only there.
	 */
	private void configurarLaboratorio() {
		ConfiguracaoDialSist config = ConfiguracaoDialSist.novaInstancia(this.getTopLevelAncestor());
		if (!Funcoes.textoVazio(configuracao)) {
			config.setCodigoLaboratorio(StringUtil.getValor(configuracao, "codigo"));
			config.setNomeLaboratorio(StringUtil.getValor(configuracao, "nome"));
		}

		config.setVisible(true);

		if (config.getOK()) {
			try {
				XMLStringBuilder xml = new XMLStringBuilder();
				xml.abrir(ExportarResultadoDialSist.tagConfiguracao);
				xml.escrever("codigo", config.getCodigoLaboratorio());
				xml.escrever("nome", config.getNomeLaboratorio());
				xml.fechar(ExportarResultadoDialSist.tagConfiguracao);

				configuracao = xml.getXML();

			} catch (XMLStringBuilderException e1) {
			    ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ExportarResultadoTexto: 332");
			}
		}
	}

	/**
	 * Static, so the access code can be read without building the panel.
	 */
	public static long getModuloAcesso() {
		return ACESSO;
	}
	
	/**
	 * Both exam grids are cleared on each selection change, including changes fired while rows are
	 * removed or the model is cleared; they are refilled only when a row is selected and its
	 * column 2 holds a list. Any exception is shown through ErrorLogger.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		try { 
			modeloExames.clear();
			modeloOutrosExames.clear();
			
			if (tableRequisicoes.getSelectedRow() > -1 && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) != null 
					&& modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES);

				int i = 0;

				for (Registro r : exames) {
					i++;
					modeloExames.addLine(new Object[] { r.getString("exa_codigo"), r.getString("mco_abreviatura"), r.getString("exa_descricao"),
							r.getString("exr_situacao"), r.getBoolean("enviado"), });
				}
					
				@SuppressWarnings("unchecked")
				ArrayList<Registro> outrosExames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQ_OUTROSEXAMES);

				for(Registro registro: outrosExames) {
					rendererExames.setBackground(Color.RED);
					modeloOutrosExames.addLine(new Object[] { registro.getString("exa_codigo"), registro.getString("mco_abreviatura"), registro.getString("exa_descricao"),
							registro.getString("exr_situacao"), registro.getBoolean("enviado")});
				}
			}
		} catch (Exception e1) {
		    ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ExportarResultadoTexto: 315");
		}
	}

	/**
	 * Both dates must pass Funcoes.verificaData, or an error is shown and focus moves to the start
	 * date. Controls are disabled during the query, and the finally block re-enables them and
	 * removes the splash even when the query fails.
	 */
	private void consultarRequisicoes() {
		SplashMensagem spl = SplashMensagem.getInstancia(this);
		if (Funcoes.verificaData(textDataIni.getText()) && Funcoes.verificaData(textDataFin.getText())) {
			try {
				modeloRequisicoes.clear();
				habilitarDesabilitar(false);

				DialSistService dialService = new DialSistService();
				ArrayList<Registro> listaRegistro = dialService.consultaRequisicoes(itemColeta.getSelecionados(0), itemConvenio.getSelecionados(0),	itemDestino.getSelecionados(0), itemExame.getSelecionados(0), textDataIni.getText(), textDataFin.getText()); 

				for (final Registro registro : listaRegistro) {
					// Each requisition's exams are fetched one by one, and for each exam both its
					// result XML and its export relationship XML are looked up, so the number of
					// service calls grows with the number of exams.
					ArrayList<Registro> exames = dialService.pegaExamesRequisicao(registro.getString("req_codigo"),	itemExame.getSelecionados());
					final ArrayList<Registro> examesRel = new ArrayList<Registro>();
					final ArrayList<Registro> examesOutrosRel = new ArrayList<Registro>();
					
					for (Registro re : exames) {
						String xmlResultado = dialService.getXmlResultado(registro.getString("req_codigo"), re.getString("exa_codigo"), re.getInt("mco_codigo"));
						// The relationship is chosen from the branch, the patient's age and
						// year-month, the layout for the requisition's insurer and destination,
						// and the exam, material and method codes.
						String xml = ExameUtil.pegaRelacionamentoExportaTextoIdade(
								Variaveis.filialPadrao, 
								registro.getInt("req_idade"),
								registro.getString("req_anomes"), 
								ExameUtil.getCodigoLayout(Variaveis.filialPadrao, registro.getString("con_codigo"), registro.getString("des_codigo")), 
								re.getString("exa_codigo"), 
								re.getInt("mco_codigo"), 
								re.getString("met_codigo"));
						
						// Both XML strings are stored on the exam record so that exportar and the
						// renderers can read them later without querying again.
						re.setValor("xmlResultado", xmlResultado);
						re.setValor("xml", xml);
						
						// Exames com relacionamento DialSist, situação "C" ou "E" e ainda não exportados
						if (xml.contains("exportardialsist") && (re.getString("exr_situacao").equals("C") || re.getString("exr_situacao").equals("E")) && Funcoes.textoVazio(re.getString("exr_datadialsist"))) {
							examesRel.add(re);
						}else{
							examesOutrosRel.add(re);
						}
					}

					// Row values in the order the COLUNA_* indexes expect: code, name, ready list,
					// other list, CPF.
					modeloRequisicoes.addLine(new Object[] { registro.getString("req_codigo"), registro.getString("pac_nome"), examesRel, examesOutrosRel, registro.getString("pac_cpf")});

				}

			} catch (Exception e) {
			    ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " , e.getStackTrace(), "ExportarResultadoTexto: 333");
			}

			finally {
				habilitarDesabilitar(true);
				spl.apagar();
			}
		} else {
			Funcoes.mensagem(this, "Os filtros Data Inicial e Data Final devem ser informados!", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textDataIni);
		}
	}

	/**
	 * Each filter is restored only when its saved "sel" flag is true; dates and configuracao are
	 * always taken from the saved filter when the key exists. The saved divider value must be an
	 * integer string, as gravarParametros writes it.
	 */
	private void carregarParametros() {
		if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
			String filtroAtributos = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
			setAtributosFiltro(itemColeta, StringUtil.getValor(filtroAtributos, "coleta"));
			setAtributosFiltro(itemConvenio, StringUtil.getValor(filtroAtributos, "convenio"));
			setAtributosFiltro(itemDestino, StringUtil.getValor(filtroAtributos, "destino"));
			setAtributosFiltro(itemExame, StringUtil.getValor(filtroAtributos, "exame"));
			textDataIni.setText(StringUtil.getValor(filtroAtributos, "dataInicial"));
			textDataFin.setText(StringUtil.getValor(filtroAtributos, "dataFinal"));
			configuracao = StringUtil.getValor(filtroAtributos, tagConfiguracao);
		}
		if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR)) {
			posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));
			splitCentral.setDividerLocation(posicaoDivisor);
		}
	}

	/**
	 * Nests one tag per filter (sel flag plus selected items), the two dates and the configuration
	 * under a "filtro" tag, which is the same structure carregarParametros reads back.
	 */
	private void gravarParametros() {
		StringBuilder bui = new StringBuilder();
		
		bui.append(getAtributosFiltro(itemColeta, "coleta"));
		bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		bui.append(getAtributosFiltro(itemDestino, "destino"));
		bui.append(getAtributosFiltro(itemExame, "exame"));
		
		bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
		
		bui.append(StringUtil.getTag(tagConfiguracao, configuracao));
		
		ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
		ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(splitCentral.getDividerLocation()));
	}

	/**
	 * Locks the filters, buttons, dates and main tables while a query runs; Configurar and the
	 * other-exam table are not touched.
	 */
	private void habilitarDesabilitar(boolean valor) {
		tableRequisicoes.setEnabled(valor);
		if (tableExames != null) {
			tableExames.setEnabled(valor);
		}
		itemColeta.setEnabled(valor);
		itemConvenio.setEnabled(valor);
		itemDestino.setEnabled(valor);
		itemExame.setEnabled(valor);

		buttonConsultar.setEnabled(valor);
		buttonDataFin.setEnabled(valor);
		buttonDataIni.setEnabled(valor);
		buttonNovo.setEnabled(valor);
		buttonExportar.setEnabled(valor);
		buttonFechar.setEnabled(valor);

		labelDataIni.setEnabled(valor);
		labelDataFin.setEnabled(valor);

		textDataFin.setEnabled(valor);
		textDataIni.setEnabled(valor);
	}

	/**
	 * Stores whether the filter is active and the values from getSelecionados(0), both under the
	 * filter's own tag name.
	 */
	private String getAtributosFiltro(CheckItemFiltro item, String nome) {
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		return StringUtil.getTag(nome, bui.toString());
	}

	/**
	 * When "sel" is false or missing, the filter is left as it is.
	 */
	private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
		if (StringUtil.getBoolean(atributos, "sel")) {
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
		}
	}

	/**
	 * The removed row, along with its exam lists, is no longer included in the next export; a
	 * later Consultar lists it again if it still matches the filters.
	 */
	private void excluirRequisicao() {
		if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			// YES_OPTION removes the line from the model only.
			modeloRequisicoes.removeLine(tableRequisicoes.getSelectedRow());
		}
	}

	/**
	 * Needs configuracao to be filled. A first pass sets semCpf when any row's CPF fails
	 * Funcoes.temNumero. Then, for each requisition, each ready exam with a CPF and a result is
	 * matched against the configured campo entries, and each match becomes one file line. Exams
	 * are marked as exported only after the file has been saved.
	 */
	private void exportar() throws ParseException {
		if(Funcoes.textoVazio(configuracao)){
			Funcoes.mensagem(this, "Devem ser informados o Código e o Nome da Clínica, nas configurações da tela", Funcoes.MENSAGEM_ERRO);
			return;
		}
		
		String codigoLaboratorio = StringUtil.getValor(configuracao, "codigo");
		String nomeLaboratorio = StringUtil.getValor(configuracao, "nome");

		StringBuilder file = new StringBuilder();
		boolean semCpf = false;
		ArrayList<Registro> examesExportados = new ArrayList<Registro>();
		ArrayList<String> requisicoesExportadas = new ArrayList<String>();

		if (modeloRequisicoes != null && modeloRequisicoes.getRowCount() > 0) {
			for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
				String cpf = (String) modeloRequisicoes.getValueAt(i, 4);
				if (!Funcoes.temNumero(cpf)) {
					semCpf = true;
					break;
				}
			}
			
			for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
				final String MENSAGEM = "Exportando requisições... Aguarde...";
				ArrayList<String> requisicoesSemResultado = new ArrayList<String>();
				
				boolean semXml = false;
				boolean excluiRequisicao = true;
				
				try {
					excluiRequisicao = true;
					@SuppressWarnings("unchecked")
					ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(i, COLUNA_EXAMES);
					String requisicao = (String) modeloRequisicoes.getValueAt(i, COLUNA_REQ_CODIGO);
					
					for (Registro re : exames) {
						String xmlResultado = re.getString("xmlResultado");
						String xml = re.getString("xml");
						String cpfRequisicao = (String) modeloRequisicoes.getValueAt(i, COLUNA_PAC_CPF);
						String nomePaciente = (String) modeloRequisicoes.getValueAt(i, COLUNA_REQ_NOME);
						
						if (!Funcoes.temNumero(cpfRequisicao)){
							continue;
						}
										
						if (!semXml && Funcoes.textoVazio(xml)) {	
							// semXml is reset for every requisition, so this question can come up
							// once per requisition. Answering No returns at once and writes no
							// file, and no exam is marked as exported.
							if (!(semXml = (Funcoes.mensagem(this, "A exportação possui exames sem relacionamento!\n" + "Deseja continuar mesmo assim?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION))) {
								return;
							}
						}
						
						if (Funcoes.textoVazio(xmlResultado)) {
							requisicoesSemResultado.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + "\t" + re.getString("exa_codigo") + "-" + re.getString("exa_descricao"));
						} else {
							Map<String, Object> campos = Resultado.getCamposResultado(xmlResultado, false);					
							// The relationship XML is lower-cased before it is split into campo
							// entries, so the keys nome, codigoexame, nomeexame and unidademedida
							// are read in lower case.
							String[] exportar = StringUtil.getValores(StringUtil.getValor(xml, ConfiguradorExportacaoDialSist.TAG_EXAME_INTEGRACOES_INTEGRACAODIALSIST).toLowerCase(), "campo");
							// Every configured campo is compared with every result field, so an
							// exam writes one line for each campo whose nome equals a field name
							// ignoring case; for example, nome "hb" matches field "HB".
							for (String export : exportar) {									
								for (String s : campos.keySet()) {										
									try {
										// The lookup uses the lower-cased key, so a field whose
										// key has capitals, or whose value is null, is recorded as
										// not found and skipped.
										if (campos.get(s.toLowerCase()) == null) {
											requisicoesSemResultado.add("Campo: " + s.toLowerCase() + 
															" não localizado na requisição: " + 
															Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + 
															"\t" + re.getString("exa_codigo") + 
															"-" + re.getString("exa_descricao"));
											continue;
										} else {
			
											String nome = StringUtil.getValor(export.toLowerCase(), "nome");
											if (!Funcoes.textoVazio(nome)) {
												// Verifica se o nome é igual o resultado do layout
												if (nome.equalsIgnoreCase(s)) {
													String valorExame = campos.get(s.toLowerCase()).toString();
													String codigoExameDialSist = StringUtil.getValor(export.toLowerCase(), "codigoexame");
													String nomeExameDialSist = StringUtil.getValor(export.toLowerCase(), "nomeexame");
													String unidadeMedida = "";													
													
													if(!Funcoes.textoVazio(StringUtil.getValor(export.toLowerCase(), "unidademedida"))){
														// "unidademedida" names another result field; the
														// unit written is that field's trimmed value.
														unidadeMedida = campos.get(StringUtil.getValor(export.toLowerCase(), "unidademedida")).toString().trim();														
													}			
													String tipoResultado = StringUtil.getValor(export, "tipo");													
													String dataConferencia = Funcoes.formataData("dd/MM/yyyy", re.getDate("exr_datadigita"));
													
													// The result uses a decimal comma, for example
													// "12.5" becomes "12,5".
													valorExame = valorExame.replace('.', ',');
													
													// A newline goes only between records, so the file
													// has no trailing newline.
													if (file.length() > 0) {
														file.append("\n");
													}
													
													// Eight fixed fields come first, then a result slot
													// that depends on the type. After the date, numeric
													// gives "12,5||||", logical gives "|valor|||" and
													// text gives "||valor||", with spaces in text
													// replaced by "&&" (for example "pos alto" becomes
													// "pos&&alto"). Any other type adds only the final
													// empty field.
													file.append(StringUtil.removerAcentos(nomeLaboratorio)).append("|"); // Nome do Laboratorio
													file.append(codigoLaboratorio).append("|"); // Codigo do Laboratorio
													file.append(cpfRequisicao).append("|"); // CPF
													file.append(nomePaciente).append("|"); // Nome Paciente
													file.append(codigoExameDialSist).append("|"); // Codigo Exame (DialSist)
													file.append(StringUtil.removerAcentos(nomeExameDialSist)).append("|"); // Nome do Exame (DialSist)
													file.append(StringUtil.removerAcentos(unidadeMedida)).append("|"); // Unidade de Medida
													file.append(dataConferencia).append("|"); // Data de Conferencia do Resultado
													if (tipoResultado.equalsIgnoreCase(TipoDados.RESULTADO_NUMERICO.codigo)) {
														file.append(valorExame).append("|").append("||");
													} else if (tipoResultado.equalsIgnoreCase(TipoDados.RESULTADO_LOGICO.codigo)) {
														file.append("|");
														file.append(valorExame).append("||");
													} else if (tipoResultado.equalsIgnoreCase(TipoDados.RESULTADO_TEXTO.codigo)) {
														file.append("||");
														file.append(StringUtil.removerAcentos(valorExame).replaceAll(" ", "&&")).append("|");
													}
													file.append("|"); // Ultimo campo (VAZIO)
													// Não serão enviados os exames dos pacientes que não possuem o cpf informado.
													if (semCpf) {
														if(Funcoes.mensagem(this, "Não serão enviados no arquivo de integração, os exames do(s) Paciente(s) que não possuem CPF informado. Deseja continuar?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
															return;
														} else {
															semCpf = false;
														}
													}
	
													// The exam is only recorded here. It is marked as
													// exported after the file has been written.
													examesExportados.add(re);
													requisicoesExportadas.add(requisicao);
												}
											}
										}	
									} catch(Exception e){
										excluiRequisicao = false;
									}
								}
							}
						}
					}
				} catch (NullPointerException e) {
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoTexto (641)");		
				}
			}	
			
			// The save dialog is offered only when at least one line was written. The default name
			// is the laboratory name, a space, the month abbreviation and the four-digit year,
			// with ".txt".
			if (!Funcoes.textoVazio(file.toString())){
				JFileChooser f = ComponenteFactory.novoJFileChooser("","teste");
				FileFilter flt = ComponenteFactory.novoFileFilter("(*.txt)","txt");
					
				f.setSelectedFile(new File(nomeLaboratorio + " " + getMesAno() + ".txt"));
				f.setFileFilter(flt);
					
				if (f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
					String arquivo = f.getSelectedFile().getAbsolutePath();
					try {
						// The file is written before any exam is marked; if writing throws,
						// nothing is marked. If marking fails partway, exams marked before the
						// failure stay marked.
						StringUtil.escreverArquivoTexto(arquivo, file.toString());
						DialSistService dialService = new DialSistService();
						for (int j = 0; j < examesExportados.size(); j++) {
							dialService.atualizaExportacaoDialSist(examesExportados.get(j), requisicoesExportadas.get(j));
						}
						Funcoes.mensagem(this, "Exportação realizada com sucesso!\nArquivo: " + arquivo, Funcoes.MENSAGEM_INFORMACAO);
					} catch (Exception e) {
						Funcoes.mensagem(null, "Não foi possível finalizar a exportação.\n" + "Mensagem: "+ e.getMessage(), Funcoes.MENSAGEM_ERRO);
					}
					
					// After an approved save, the grid is queried again whether or not the export
					// succeeded, so exported exams move to the other list; cancelling the dialog
					// skips this reload.
					consultarRequisicoes();			
				}
			} else {
				Funcoes.mensagem(this, "Não foi possível realizar a exportação", Funcoes.MENSAGEM_INFORMACAO);
			}
		}
	}

	/**
	 * Maps the current two-digit month to a three-letter Portuguese abbreviation and appends the
	 * year; for example, month "03" gives "Mar" followed by the year.
	 */
	private String getMesAno() {
		String mes = Funcoes.formataData("MM", new Date());
		String ano = Funcoes.formataData("yyyy", new Date());
		String arquivo = "";

		switch (mes) {
		case "01":
			arquivo = "Jan";
			break;

		case "02":
			arquivo = "Fev";
			break;

		case "03":
			arquivo = "Mar";
			break;

		case "04":
			arquivo = "Abr";
			break;

		case "05":
			arquivo = "Mai";
			break;

		case "06":
			arquivo = "Jun";
			break;

		case "07":
			arquivo = "Jul";
			break;

		case "08":
			arquivo = "Ago";
			break;

		case "09":
			arquivo = "Set";
			break;

		case "10":
			arquivo = "Out";
			break;

		case "11":
			arquivo = "Nov";
			break;

		case "12":
			arquivo = "Dez";
			break;

		default:
			arquivo = null;
			break;
		}
		return arquivo + ano;
	}

	private Object gerarArquivo(Registro re) {
		return null;
	}

	/**
	 * Opens the calendar for whichever date field has focus, anchored to the whole panel; when
	 * neither field has focus, nothing happens.
	 */
	public void pressioneiF2() {
		if (textDataIni.hasFocus()) {
			Funcoes.mostraData(textDataIni, buttonDataIni, this, true);
		} else if (textDataFin.hasFocus()) {
			Funcoes.mostraData(textDataFin, buttonDataFin, this, true);
		}
	}
}
