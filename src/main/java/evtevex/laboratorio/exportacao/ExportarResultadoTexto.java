/*
 * Swing panel that lists lab requisitions matching filters on coleta, convênio, destino, exame and
 * a date range, then writes their exam results to a fixed-width text file or an XML file.
 * Consultar builds the SQL from the filters and loads each requisition's exams. For each exam it
 * also loads the stored result and the field-relationship XML, and keeps the database rows in the
 * requisicoes list at the same index as the table rows. Selecting a requisition fills the exam
 * table and paints exams with no relationship in red. Exportar walks those rows, maps result
 * fields through the relationship, saves the file and then drops the exported rows. Filter choices
 * and the divider position are kept through ParametrosUsuarios.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.cadastro.ConfiguradorResultadoTexto;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.texto.CampoDetalhe;
import evtevex.laboratorio.exportacao.texto.CampoValor;
import evtevex.util.CheckItemFiltro;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.JOptionPane;

/**
 * The panel listens to its own buttons and to row selection, so actionPerformed and valueChanged
 * dispatch on the event source.
 */
public class ExportarResultadoTexto extends JPanel implements ActionListener, ListSelectionListener {
	/**
	 * Access code returned by getModuloAcesso, parsed from text once when the class loads.
	 */
	private static final long ACESSO = Long.parseLong("0906000101");
	/**
	 * Index of the third element of each row array added in consultarRequisicoes, which holds that
	 * requisition's exam list beyond the two named columns.
	 */
	private final int COLUNA_EXAMES = 2;

	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemDestino;
	private CheckItemFiltro itemExame;
	private JCheckBox itemRelacionamento;
	/**
	 * Date fields are read as dd/MM/yyyy, the pattern getSelectRequisicao parses with.
	 */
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

	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());
	private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);

	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[]{"Requisição", "Paciente"});
	/**
	 * Row colours for the exam table, indexed by row, cleared whenever the exam table is refilled
	 * or reset.
	 */
	private CorTableCellRenderer renderer = new CorTableCellRenderer();
	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[]{70, 0});
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Cód.", "Mat.", "Exame", "Sit."});
	private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, new int[]{50, 30, 0, 20});
	private JScrollPane scrollExames = new JScrollPane(tableExames);

	/**
	 * Switches exportar between fixed-width text lines and XML elements, and the save dialog
	 * between .txt and .xml.
	 */
	private JCheckBox checkGerarXML = new JCheckBox("Criar arquivo utilizando XML para os campos");
	/**
	 * Default split position; carregarParametros may replace it with the saved value.
	 */
	private int posicaoDivisor = 350;

	/**
	 * Keys under which this screen's settings are stored in ParametrosUsuarios.
	 */
	private static final String EXIBIR_EXAMES = "ExportarResultadoTexto.exibirExames";
	private static final String POSICAO_DIVISOR = "ExportarResultadoTexto.posicaoDivisor";
	private static final String ULTIMO_FILTRO = "ExportarResultadoTexto.ultimoFiltro";

	/**
	 * Database rows of the listed requisitions, at the same index as the rows of
	 * modeloRequisicoes; every add or remove must touch both, because exportar pairs them by
	 * position.
	 */
	private ArrayList<Registro> requisicoes = new ArrayList<>();

	/**
	 * Builds the screen, which also restores saved filters, then lets the Delete key remove the
	 * selected requisition.
	 */
	public ExportarResultadoTexto() {
		montaTela();

		tableRequisicoes.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete acts only when a row is selected; excluirRequisicao still asks for
				// confirmation.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow() > -1) {
					excluirRequisicao();
				}
			}
		});
	}

	/**
	 * Monta a tela
	 */
	private void montaTela() {
		this.setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Exportar resultados para texto",
				"Exportação de resultados para arquivos de texto", "integracao/export_result_text.jpg");

		// Shared sizes for the filter widgets, the date fields and the small date-picker buttons.
		Dimension dimensionFiltro = new Dimension(180, 20);
		Dimension dimensionText = new Dimension(90, 20);
		Dimension dimensionButton = new Dimension(20, 20);

		// Procedimentos para montar o painel de filtro
		JPanel panelAux = new JPanel();
		panelAux.setLayout(new BorderLayout());
		this.add(panelAux, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panelAux.add(panel, BorderLayout.NORTH);
		panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
		panel.setLayout(new GridBagLayout());

		// Each filter lists only rows of the current branch through the condition given here;
		// getSelectRequisicao later reads the codes from column 0 of the selection.
		itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados("coletas", new String[]{"col_codigo", "col_descricao"},
				new String[]{"Código", "Descrição"}, new int[]{70, 0});
		itemColeta.setColunaHint(1);
		itemColeta.setPreferredSize(dimensionFiltro);
		itemColeta.setMinimumSize(dimensionFiltro);

		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"},
				new String[]{"Código", "Fantasia"}, new int[]{70, 0});
		itemConvenio.setColunaHint(1);
		itemConvenio.setPreferredSize(dimensionFiltro);
		itemConvenio.setMinimumSize(dimensionFiltro);

		itemRelacionamento = ComponenteFactory.novoJCheckBox("Apenas exames com relacionamento", this);
		itemRelacionamento.setPreferredSize(dimensionFiltro);
		itemRelacionamento.setMinimumSize(dimensionFiltro);

		itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
		itemExame.setDados("exames", new String[]{"exa_codigo", "exa_descricao"},
				new String[]{"Código", "Descrição"}, new int[]{70, 0});
		itemExame.setColunaHint(1);
		itemExame.setPreferredSize(dimensionFiltro);
		itemExame.setMinimumSize(dimensionFiltro);

		itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
		itemDestino.setDados("destino", new String[]{"des_codigo", "des_descricao"},
				new String[]{"Código", "Descrição"}, new int[]{70, 0});
		itemDestino.setColunaHint(1);
		itemDestino.setPreferredSize(dimensionFiltro);
		itemDestino.setMinimumSize(dimensionFiltro);

		// insetsEsquerda leaves a 20-pixel gap before the second filter column and the date
		// labels.
		Insets insetsNormal = new Insets(0, 0, 0, 0);
		Insets insetsEsquerda = new Insets(0, 20, 0, 0);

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

		// Row 0 holds coleta, destino and the start date with its picker button; row 1 mirrors it
		// with convênio, exame and the end date.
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

		// Row 2: the relationship checkbox spans two cells, and Consultar starts at column 3,
		// spans three, and with weightx 1 and the EAST anchor sits at the right edge.
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 2;
		cons.fill = GridBagConstraints.HORIZONTAL;
		panel.add(itemRelacionamento, cons);

		cons.gridx += 3;
		cons.gridwidth = 3;
		cons.anchor = GridBagConstraints.EAST;
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 1;
		panel.add(buttonConsultar, cons);

		panelAux.add(splitCentral, BorderLayout.CENTER);
		splitCentral.setBorder(null);
		splitCentral.setDividerSize(3);
		splitCentral.setDividerLocation(posicaoDivisor);

		JPanel panelCheck = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panelCheck.add(checkGerarXML);

		// panelAux is reused here for the right-aligned action buttons, and the bottom strip
		// combines them with the XML checkbox panel.
		this.add(ComponenteFactory.novoJPanelBorderLayout(panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), null,
				null, null, panelCheck), BorderLayout.SOUTH);

		panelAux.add(buttonNovo);
		panelAux.add(buttonExportar);
		panelAux.add(buttonFechar);

		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
		panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelExames.add(scrollExames, BorderLayout.CENTER);

		tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(70);
		// Every exam-table cell uses the colour renderer, which is what lets valueChanged paint
		// whole rows.
		tableExames.setDefaultRenderer(Object.class, renderer);

		// F2 in a date field acts like a click on its picker button.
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

		// Runs last, so the saved filter values land in widgets that already exist.
		carregarParametros();
	}

	/**
	 * Eventos dos botões com esta classe como listener
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the component that fired the event.
		Object o = e.getSource();

		if (o == buttonFechar) {
			// Closing hides the panel and empties the container that holds it.
			setVisible(false);
			if (getParent() != null) {
				getParent().removeAll();
			}
		} else if (o == buttonNovo) {
			// Novo clears both tables, the requisition list, the row colours, the dates and the
			// four selection filters; the relationship and XML checkboxes keep their state.
			modeloRequisicoes.clear();
			modeloExames.clear();
			requisicoes.clear();
			renderer.limpar();
			textDataIni.setText("");
			textDataFin.setText("");
			itemColeta.clear();
			itemConvenio.clear();
			itemDestino.clear();
			itemExame.clear();
		} else if (o == buttonConsultar) {
			// Settings are saved after every query, even a failed one, since consultarRequisicoes
			// handles its own errors.
			consultarRequisicoes();
			gravarParametros();
		} else if (o == buttonExportar) {
			try {
				// A ParseException from exportar is shown in the error dialog.
				exportar();
			} catch (ParseException e1) {
				ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ExportarResultadoTexto: 278");
			}
		} else if (o == buttonDataIni) {
			Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), false);
		} else if (o == buttonDataFin) {
			Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), false);
		}
	}

	/**
	 * Exposes ACESSO without needing an instance.
	 */
	public static long getModuloAcesso() {
		return ACESSO;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Runs on every selection change and clears the exam table and its colours first, so an
		// empty selection leaves the table blank; otherwise it refills the table from the exam
		// list stored in the selected row.
		try {
			modeloExames.clear();
			renderer.limpar();
			if (tableRequisicoes.getSelectedRow() > -1 &&
					modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) != null
					&& modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) instanceof ArrayList) {
				ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES);
				// i counts the rows added so far, so a colour set before addLine applies to the
				// row about to be added; for example, a first exam with empty xml paints row 0.
				int i = 0;
				for (Registro r : exames) {
					// An empty relationship XML marks the exam as having no relationship.
					if (Funcoes.textoVazio(r.getString("xml"))) {
						renderer.setCorLinha(new Color(255, 91, 117), i);
					}
					i++;
					modeloExames.addLine(new Object[]{r.getString("exa_codigo"), r.getString("mco_abreviatura"),
							r.getString("exa_descricao"), r.getString("exr_situacao"), r.getBoolean("enviado")});
				}
			}
		} catch (Exception e1) {
			ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ExportarResultadoTexto: 315");
		}
	}

	/**
	 * Two statements are needed because rs stays open on st while st2 runs the per-requisition
	 * queries, and running a new query on the same JDBC Statement closes its open ResultSet.
	 */
	private void consultarRequisicoes() {
		String SQL = "";
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		SplashMensagem spl = SplashMensagem.getInstancia(this);

		ResultSet rs;
		try {
			modeloRequisicoes.clear();
			requisicoes.clear();
			// Widgets stay disabled during the query and are re-enabled in finally, where the
			// splash also closes, whatever the outcome.
			habilitarDesabilitar(false);

			if (st != null) {
				// SQL keeps the built text so the error dialog can show it.
				rs = Conexao.executeQuery(st, SQL = getSelectRequisicao());

				while (rs.next()) {
					// The exam list is read in full before getXmlResultado reuses st2 for each
					// exam.
					ArrayList<Registro> exames = pegaExamesRequisicao(st2, rs.getString("req_codigo"));
					ArrayList<Registro> examesRel = new ArrayList<>();
					for (Registro re : exames) {
						String xmlResultado = getXmlResultado(st2, rs.getString("req_codigo"),
								re.getString("exa_codigo"), re.getInt("mco_codigo"));
						// The relationship XML depends on branch, req_idade, req_anomes, the
						// layout chosen from convênio and destino, and the exam, material and
						// method.
						String xml = ExameUtil.pegaRelacionamentoExportaTextoIdade(Variaveis.filialPadrao, rs.getInt("req_idade"),
								rs.getString("req_anomes"), ExameUtil.getCodigoLayout(Variaveis.filialPadrao,
										rs.getString("con_codigo"), rs.getString("des_codigo")), re.getString("exa_codigo"),
								re.getInt("mco_codigo"), re.getString("met_codigo"));
						// Both XMLs are stored on the exam record, so valueChanged and exportar
						// need no further queries.
						re.setValor("xmlResultado", xmlResultado);
						re.setValor("xml", xml);
						// With the relationship checkbox on, exams whose xml is empty are dropped;
						// otherwise all are kept.
						if (!itemRelacionamento.isSelected()) {
							examesRel.add(re);
						} else if (!Funcoes.textoVazio(xml)) {
							examesRel.add(re);
						}
					}
					// A requisition is listed only if at least one exam remains, and the database
					// row and the table row are added together to keep their indexes aligned.
					if (examesRel.size() > 0) {
						requisicoes.add(new Registro(rs));
						modeloRequisicoes.addLine(new Object[]{rs.getString("req_codigo"), rs.getString("pac_nome"), examesRel});
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ExportarResultadoTexto: 333");
		} finally {
			habilitarDesabilitar(true);
			spl.apagar();
		}
	}

	private void carregarParametros() {
		// Restores the filter saved by gravarParametros: each filter's selection, then the two
		// date texts.
		if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
			String str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
			setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));
			setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
			setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
			setAtributosFiltro(itemExame, StringUtil.getValor(str, "exame"));
			textDataIni.setText(StringUtil.getValor(str, "dataInicial"));
			textDataFin.setText(StringUtil.getValor(str, "dataFinal"));
		}

		if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR)) {
			// The saved divider position is stored in posicaoDivisor; parseInt throws if the
			// stored text is not numeric.
			this.posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor("ExportarResultadoTexto.posicaoDivisor"));
		}
	}

	private void gravarParametros() {
		// Saves the filter as a nested tag string: filtro wraps coleta, convenio, destino and
		// exame (each with sel and item) plus dataInicial and dataFinal.
		StringBuilder bui = new StringBuilder();
		bui.append(getAtributosFiltro(itemColeta, "coleta"));
		bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		bui.append(getAtributosFiltro(itemDestino, "destino"));
		bui.append(getAtributosFiltro(itemExame, "exame"));
		bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));

		ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
		// The divider location is saved as the split pane currently shows it.
		ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(splitCentral.getDividerLocation()));
	}

	/**
	 * Habilita e desabilita áreas da tela
	 *
	 * @param valor TRUE habilitadas / FALSE desabilitadas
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
		itemRelacionamento.setEnabled(valor);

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
	 * Builds the requisition query for the current branch, excluding deleted requisitions and
	 * ordering by patient name; each active filter adds an and-condition.
	 */
	private String getSelectRequisicao() {
		// Date fields are parsed as dd/MM/yyyy and written into the SQL as MM/dd/yyyy, so day 5 of
		// month 3 appears as 03/05 followed by the year.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		StringBuilder bui = new StringBuilder("select distinct ");

		try {
			bui.append("  a.req_codigo, a.req_data, g.pac_codigo, g.pac_nome, a.con_codigo, a.req_idade, a.req_anomes, ");
			bui.append("  a.des_codigo, g.pac_cpf, g.pac_tipopessoa, ");
			bui.append("  a.req_matricula ");
			bui.append("from requisicao a ");
			// The exam join lets the exam filter match on b.exa_codigo, and distinct keeps a
			// single row per requisition when several of its exams match.
			bui.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
			bui.append("left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ");
			bui.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
			bui.append(" and a.req_excluida = false ");

			// A field that fails verificaData, including an empty one, adds no bound; the builder
			// already holds the select text, so the and prefix is always added.
			if (Funcoes.verificaData(textDataIni.getText())) {
				if (bui.length() > 0) {
					bui.append(" and ");
				}
				bui.append(" a.req_data >= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataIni.getText())));
				bui.append("' ");
			}
			if (Funcoes.verificaData(textDataFin.getText())) {
				if (bui.length() > 0) {
					bui.append(" and ");
				}
				bui.append("a.req_data <= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataFin.getText())));
				bui.append("' ");
			}

			if (itemColeta.isSelected()) {
				addExpressao(bui, getExpressao("a.col_codigo", itemColeta.getSelecionados(0), true));
			}
			if (itemConvenio.isSelected()) {
				// Convênio codes are compared without quotes; the other filters quote their
				// values.
				addExpressao(bui, getExpressao("a.con_codigo", itemConvenio.getSelecionados(0), false));
			}
			if (itemDestino.isSelected()) {
				addExpressao(bui, getExpressao("a.des_codigo", itemDestino.getSelecionados(0), true));
			}
			if (itemExame.isSelected()) {
				addExpressao(bui, getExpressao("b.exa_codigo", itemExame.getSelecionados(0), true));
			}

			bui.append(" order by g.pac_nome ");
		} catch (Exception e) {
			// On failure the error is shown and the partial text is still returned, so the caller
			// runs whatever was built.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoTexto: 455");
		}

		return bui.toString();
	}

	private ArrayList<Registro> pegaExamesRequisicao(Statement st, String requisicao)
			throws Exception {
		// Lists the non-deleted exams of one requisition with material abbreviation and exam
		// description.
		ArrayList<Registro> retorno = new ArrayList<>();
		StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, b.mco_abreviatura, ");
		buf.append(" a.met_codigo, c.exa_descricao, a.met_codigo, a.exr_datadigita, a.exr_situacao, a.exr_datamaterial ");
		buf.append("from examerequisicao a ");
		buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
		buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
		buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append(" and a.req_codigo = ").append(requisicao);
		buf.append(" and a.exr_excluido = false ");

		// The exam filter is applied again, so a requisition found through one exam lists only the
		// filtered exams.
		if (itemExame.isSelected()) {
			addExpressao(buf, getExpressao("a.exa_codigo", itemExame.getSelecionados(0), true));
		}

		ResultSet rs = Conexao.executeQuery(st, buf);
		while (rs.next()) {
			retorno.add(new Registro(rs));
		}
		return retorno;
	}

	/**
	 * Adiciona expressões ao StringBuilder
	 *
	 * @param bui   StringBuilder
	 * @param exp   Expressão
	 */
	private void addExpressao(StringBuilder bui, String exp) {
		// Prefixes "and " whenever the builder has text; a null or empty expression, such as
		// getExpressao returns with no values, adds nothing.
		if (exp != null && exp.length() > 0) {
			if (bui.length() > 0) {
				bui.append("and ");
			}
			bui.append(exp);
			bui.append(' ');
		}
	}

	/**
	 * Retorna somente árvore com 1 nível de elementos XML
	 *
	 * @param item  CheckItemFiltro que deve ser utilizado para obter os atributos
	 * @param nome  Nome do elemento
	 * @return String
	 */
	private String getAtributosFiltro(CheckItemFiltro item, String nome) {
		// Only the codes from column 0 of the selection are saved, matching what the query filters
		// on.
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		return StringUtil.getTag(nome, bui.toString());
	}

	/**
	 * Configura CheckItemFiltro através de atributos
	 *
	 * @param item      CheckItemFiltro que deve aplicados os atributos
	 * @param atributos String no padrão XML com 1 nível de elemento
	 */
	private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
		// Nothing changes when sel is false, so a filter that is already selected stays as it is.
		if (StringUtil.getBoolean(atributos, "sel")) {
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
		}
	}

	private void excluirRequisicao() {
		// Removes the row from requisicoes and from the table at the same index; the selected row
		// is read twice, but the table changes only on the second call.
		if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			requisicoes.remove(tableRequisicoes.getSelectedRow());
			modeloRequisicoes.removeLine(tableRequisicoes.getSelectedRow());
		}
	}

	private void exportar() throws ParseException {
		// Builds the whole export in memory, one line or element per related result field, before
		// asking for a file; requisicoes and the table rows are paired by the running index linha.
		if (requisicoes != null && requisicoes.size() > 0) {
			final String MENSAGEM = "Exportando requisições... Aguarde...";
			// Collects messages for exams with no result and for fields missing from a result,
			// shown afterwards in SemResultado.
			ArrayList<String> requisicoesSemResultado = new ArrayList<String>();
			StringBuilder file = new StringBuilder();
			int linha = 0;
			// semXml records that the user accepted exams without relationship, so the question is
			// asked at most once per export.
			boolean semXml = false;
			boolean excluiRequisicao = true;
			// Indexes of rows exported without error, removed only after the file is written.
			ArrayList<Integer> exportadas = new ArrayList<Integer>();
			for (Registro r : requisicoes) {
				try {
					// Reset for each requisition; any field error clears it so the row stays in
					// the table.
					excluiRequisicao = true;
					String requisicao = r.getString("req_codigo");
					ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(linha, COLUNA_EXAMES);
					for (Registro re : exames) {
						String xmlResultado = re.getString("xmlResultado");
						String xml = re.getString("xml");
						if (!semXml && Funcoes.textoVazio(xml)) {
							semXml = Funcoes.mensagem(this,
									"A exportação possui exames sem relacionamento!\nDeseja continuar mesmo assim?",
									Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
							// Answering no ends the whole export before anything is written or
							// removed.
							if (!semXml) {
								return;
							}
						}

						// An exam with no stored result is listed as the requisition padded to 8
						// characters, a tab and code-description, and then skipped.
						if (Funcoes.textoVazio(xmlResultado)) {
							requisicoesSemResultado.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + "\t" +
									re.getString("exa_codigo") + "-" + re.getString("exa_descricao"));
							continue;
						}
						// h maps result field names, looked up in lower case; hash maps the
						// relationship's field names, in insertion order, to CampoValor entries
						// whose getValor fills the exam column and whose details give value
						// substitutions.
						Map<String, Object> h = Resultado.getCamposResultado(xmlResultado, false);
						LinkedHashMap<String, CampoValor> hash = ConfiguradorResultadoTexto.getRelacionamentoCampos(xml);
						for (String s : hash.keySet()) {
							try {
								// A relationship field that the result lacks is reported and
								// skipped.
								if (h.get(s.toLowerCase()) == null) {
									requisicoesSemResultado.add("Campo: " + s.toLowerCase() + " não localizado na requisição: " +
											Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + "\t" +
											re.getString("exa_codigo") + "-" + re.getString("exa_descricao"));
									continue;
								}
								String valorExame = h.get(s.toLowerCase()).toString();
								CampoValor exameExportado = hash.get(s);
								// The first detail whose value equals the result, ignoring case,
								// replaces it with its troca text; unmatched values pass through
								// unchanged.
								for (CampoDetalhe c : exameExportado.getDetalhes()) {
									if (c.getValor().equalsIgnoreCase(valorExame)) {
										valorExame = c.getTroca();
										break;
									}
								}
								// The decimal point becomes a comma, so 12.5 is written as 12,5.
								valorExame = valorExame.replace('.', ',');

								// In the fixed-width line, the name loses its accents and is cut
								// to 40 characters; the field widths are 40, 20, 10, 10, 10, 15
								// and 11, which sum to 116 for values that fit. Value and
								// matrícula are filled with '0', and the CPF loses its dots and
								// dashes.
								if (!checkGerarXML.isSelected()) {
									file.append(StringUtil.preencheString(Funcoes.cortaString(
											StringUtil.removerAcentos(r.getString("pac_nome")), 40), 40, ' ',
											0));
									file.append(StringUtil.preencheString(StringUtil.removerAcentos(exameExportado.getValor()),
											20, ' ', 0));
									file.append(StringUtil.preencheString(Funcoes.formataData("dd/MM/yyyy",
											re.getDate("exr_datamaterial")), 10, ' ', 0));
									file.append(StringUtil.preencheString(valorExame, 10, '0',
											1));
									file.append(StringUtil.preencheString(StringUtil.removerAcentos(r.getString("req_matricula")),
											10, '0', 1));
									file.append(StringUtil.preencheString("", 15, ' ', 1));
									file.append(StringUtil.preencheString(StringUtil.limpaString(r.getString("pac_cpf"),
											new String[]{".", "-"}), 11, ' ', 1));
									file.append("\n");
								} else {
									// Writes one resultado element per field with the same data;
									// the CPF is written as stored, and the root element is added
									// when saving.
									file.append("<resultado>");

									file.append("<paciente>").append(StringUtil.removerAcentos(r.getString("pac_nome"))).
											append("</paciente>");
									file.append("<exame>").append(StringUtil.removerAcentos(exameExportado.getValor())).
											append("</exame>");
									file.append("<data>").append(
											Funcoes.formataData("dd/MM/yyyy", re.getDate("exr_datamaterial"))).append(
											"</data>");
									file.append("<valor>").append(valorExame).append("</valor>");
									file.append("<matricula>").append(StringUtil.removerAcentos(r.getString("req_matricula"))).
											append("</matricula>");
									file.append("<cpf>").append(r.getString("pac_cpf")).append("</cpf>");

									file.append("</resultado>");
									file.append("\n");
								}
							} catch (Exception e) {
								// An error on one field keeps the requisition in the table but
								// lets the remaining fields continue.
								excluiRequisicao = false;
							}
						}
					}
					// Linha exportada sai da tabela depois que o arquivo for gravado
					if (excluiRequisicao) {
						exportadas.add(linha);
					}
					// linha advances once per requisition, including after a NullPointerException,
					// so later rows stay paired with their table rows.
					linha++;
				} catch (NullPointerException e) {
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoTexto (641)");
					linha++;
				}
			}

			// With no line built, nothing is saved and the missing-result list is not shown.
			if (file.length() > 0) {
				JFileChooser f = ComponenteFactory.novoJFileChooser();
				FileFilter flt = ComponenteFactory.novoFileFilter("(*.txt)", "txt");
				if (checkGerarXML.isSelected()) {
					flt = ComponenteFactory.novoFileFilter("(*.xml)", "xml");
				}
				f.setFileFilter(flt);
				if (f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
					try {
						String arquivo = f.getSelectedFile().getAbsolutePath();
						if (checkGerarXML.isSelected()) {
							// The extension is added only when missing; the check ignores case, so
							// a name ending in .XML is kept as it is.
							if (!arquivo.toUpperCase().endsWith(".XML")) {
								arquivo += ".xml";
							}
							// XML output is wrapped in a resultados root element.
							StringUtil.escreverArquivoTexto(arquivo, "<resultados>\n" + file.toString() + "</resultados>");
						} else {
							if (!arquivo.toUpperCase().endsWith(".TXT")) {
								arquivo += ".txt";
							}
							StringUtil.escreverArquivoTexto(arquivo, file.toString());
						}
						// Rows are removed from the last index down so earlier indexes stay valid:
						// for exportadas [0, 2], row 2 goes first, then row 0, whereas the other
						// order would shift old row 2 to 1.
						for (int i = exportadas.size() - 1; i >= 0; i--) {
							int l = exportadas.get(i);
							requisicoes.remove(l);
							modeloRequisicoes.removeLine(l);
						}
						Funcoes.mensagem(this, "Exportação realizada com sucesso!\nArquivo: " + arquivo, Funcoes.MENSAGEM_INFORMACAO);
					} catch (Exception e) {
						Funcoes.mensagem(this, "Não foi possível exportar os resultados para o arquivo.\n" +
								"Mensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
					}
				}
				// Shown whether the file was saved or the dialog was cancelled.
				if (requisicoesSemResultado.size() > 0) {
					SemResultado sem = SemResultado.novaInstancia(this.getTopLevelAncestor());
					sem.setLocationRelativeTo(this.getTopLevelAncestor());
					sem.setRequisicoes(requisicoesSemResultado);
					sem.setVisible(true);
				}
			} else {
				Funcoes.mensagem(this, "Não foi possível realizar a exportação", Funcoes.MENSAGEM_INFORMACAO);
			}
		}
	}

	private String getXmlResultado(Statement st, String requisicao, String exame, int materialColetado) {
		// Gets the result of one exam and material in a requisition from the database function
		// pegaResultadoExame; it returns an empty string when no row matches or the query fails,
		// and exportar treats that as no result.
		try {
			StringBuilder buf = new StringBuilder("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo)");
			buf.append(" as exr_resultado ");
			buf.append("from examerequisicao ");
			buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append(" and req_codigo = ").append(requisicao);
			// The exam code is quoted, while requisition and material go in as numeric literals.
			buf.append(" and exa_codigo = '").append(exame).append("'");
			buf.append(" and mco_codigo = ").append(materialColetado);
			buf.append(" and exr_excluido = false ");

			ResultSet rs = Conexao.executeQuery(st, buf);
			if (!rs.next()) {
				return "";
			}
			return rs.getString("exr_resultado");
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoTexto: 581");
			return "";
		}
	}

	/**
	 * Se for pressionada a tecla F2 quando estiver focalizado em um campo de data, abre a seleção de data
	 */
	public void pressioneiF2() {
		// Public entry point for F2 from outside the fields' own key listeners; opens the picker
		// for whichever date field has focus, anchored to this panel, and does nothing otherwise.
		if (textDataIni.hasFocus()) {
			Funcoes.mostraData(textDataIni, buttonDataIni, this, true);
		} else if (textDataFin.hasFocus()) {
			Funcoes.mostraData(textDataFin, buttonDataFin, this, true);
		}
	}

	/**
	 * Cria uma String onde será considerado do modo: ([CAMPO] = [VALOR1] or [CAMPO] = [VALOR2], etc)
	 *
	 * @param campo   Requerido
	 * @param valores Tipo String[] que contém os valores que serão usados na expressão
	 * @param aspas   Se os valores terão ou não aspas
	 * @return String
	 */
	public static String getExpressao(String campo, String[] valores, boolean aspas) {
		// Example: campo a.col_codigo with valores {1, 2} and aspas true gives (a.col_codigo = '1'
		// or a.col_codigo = '2'); a null campo or a null or empty array gives an empty string.
		if (campo == null || valores == null || valores.length <= 0) {
			return "";
		}
		StringBuilder buf = new StringBuilder("(");
		for (int i = 0; i < valores.length; i++) {
			if (i > 0) {
				buf.append(" or ");
			}
			buf.append(campo);
			buf.append(" = ");
			if (aspas) {
				buf.append('\'');
			}
			buf.append(valores[i]);
			if (aspas) {
				buf.append('\'');
			}
		}
		return buf.append(")").toString();
	}
}
