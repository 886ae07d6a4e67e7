/*
 * Provides a Swing screen that finds laboratory requests of the default branch by date range and
 * optional filters, lists each request with its exams, and exports the exam results as
 * pipe-separated text. Consultar runs consultarRequisicoes: it reads requests, loads each exam's
 * result XML and relationship XML, applies the checkbox filters and fills both the requisicoes
 * list and the request table with matching indexes. Selecting a request row lists its exams,
 * colouring those without a relationship. Exportar then walks requisicoes, writes a header line
 * plus result lines per request, uploads each request by FTP when the stored configuration
 * connects, and offers to save whatever was not uploaded to a local .txt file. Filters, divider
 * position and FTP configuration are kept as user parameters between sessions.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.util.FtpUtil;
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
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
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
 * ActionListener handles the buttons and checkboxes created with this as listener;
 * ListSelectionListener refills the exam table from the selected request row.
 */
public class ExportarResultadoEvtevex extends JPanel implements ActionListener, ListSelectionListener {

	/**
	 * Key under which each exam Registro carries the result XML read by getXmlResultado; exportar
	 * treats an empty value as an exam without result.
	 */
	private static final String XML_RESULTADO = "xmlResultado";
	/**
	 * Key for the exam's relationship XML, which maps result fields to export positions; an empty
	 * value, or one lacking "exportarEvtevex", marks the exam as unrelated.
	 */
	private static final String XML = "xml";
	/**
	 * Key on each request Registro holding the exam list that survived the filters in
	 * consultarRequisicoes.
	 */
	private static final String LISTA_EXAMES = "listaexames";
	/**
	 * User parameter key for xmlConfiguracao, the FTP settings edited in configurar.
	 */
	private static final String EXPORTA_RESULTADO_EVTEVEX = "exportaResultadoEvtevex";
	/**
	 * Access code returned by getModuloAcesso, parsed once when the class loads.
	 */
	private static final long ACESSO = Long.parseLong("0910001100");
	/**
	 * Model column index of the exam list stored in each request row; consultarRequisicoes adds it
	 * as a third value beyond the model's two headers.
	 */
	private final int COLUNA_EXAMES = 2;
	//FILTROS
	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemDestino;
	private CheckItemFiltro itemExame;
	private JCheckBox itemRelacionamento;
	private JCheckBox checkExamesConferidos;
	private TTextField textDataIni = new TTextField(0, TTextField.DATA);
	private TTextField textDataFin = new TTextField(0, TTextField.DATA);
	private JLabel labelDataIni = new JLabel("Data Inicial:");
	private JLabel labelDataFin = new JLabel("Data Final:");
	private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	//BOTOES
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null);
	private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'E', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
	private JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'g', this, null, null);
	//REQUISICOES E EXAMES
	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());
	private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);
	//MODELOS
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[]{"Requisição", "Paciente"});
	/**
	 * Holds per-row colours for the exam table; it is emptied each time the exam table is cleared
	 * so colours never stay on another request's rows.
	 */
	private CorTableCellRenderer renderer = new CorTableCellRenderer();
	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[]{70, 0});
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Cód.", "Mat.", "Exame", "Sit."});
	private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, new int[]{50, 30, 0, 20});
	private JScrollPane scrollExames = new JScrollPane(tableExames);
	//DEMAIS
	private int posicaoDivisor = 350;
	/**
	 * FTP settings read by enviarFtp through the tags link, porta, diretorio, usuario and senha;
	 * empty until loaded from user parameters or set by configurar.
	 */
	private String xmlConfiguracao = "";
	//PARAMETROS
	private static final String EXIBIR_EXAMES = "ExportarResultadoEvtevex.exibirExames";
	/**
	 * Parameter key for the split divider location, written by gravarParametros and parsed as an
	 * int by carregarParametros.
	 */
	private static final String POSICAO_DIVISOR = "ExportarResultadoEvtevex.posicaoDivisor";
	/**
	 * Parameter key for the saved filter, built by gravarParametros and read back by
	 * carregarParametros.
	 */
	private static final String ULTIMO_FILTRO = "ExportarResultadoEvtevex.ultimoFiltro";
	/**
	 * First field of a request header line in the export text.
	 */
	private static final int REGISTRO_CABECALHO_REQUISICAO = 0;
	/**
	 * First field of each exam result line in the export text.
	 */
	private static final int REGISTRO_RESULTADO = 1;
	/**
	 * Lightened red shared by the legend swatch and by exam rows lacking a relationship, so both
	 * look the same.
	 */
	private static final Color COR_FALTA_RELACIONAMENTO = ScreenUtil.clarearCor(Color.RED, 120);
	//REQUISICOES
	private ArrayList<Registro> requisicoes = new ArrayList<>(); 

	/**
	 * Builds the screen and lets the Delete key remove the selected request from the table only,
	 * never from the database.
	 */
	public ExportarResultadoEvtevex() {
		montaTela();
		tableRequisicoes.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow() > -1)
					excluirRequisicao();
			}
		});
	}

	/**
	 * Lays out the filter grid, the split with request and exam tables and the bottom button bar,
	 * then restores saved parameters and clears the screen.
	 */
	private void montaTela() {
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Exportar resultados Evtevex", "Exportação de resultados para arquivos de texto", "integracao/export_evtevex.jpg");
		Dimension dimensionFiltro = new Dimension(180, 20);
		Dimension dimensionText = new Dimension(90, 20);
		Dimension dimensionButton = new Dimension(20, 20);

		JPanel panelAux = new JPanel();
		panelAux.setLayout(new BorderLayout());
		add(panelAux, BorderLayout.CENTER);
		//FILTROS
		JPanel panel = new JPanel();
		panelAux.add(panel, BorderLayout.NORTH);
		panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
		panel.setLayout(new GridBagLayout());

		buttonConfigurar.setToolTipText("Mostra as configurações para envio por FTP.");
		// The last argument limits the coleta lookup rows to the default branch; the other three
		// filters below use the same condition.
		itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados("coletas", new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		itemColeta.setColunaHint(1);
		itemColeta.setPreferredSize(dimensionFiltro);
		itemColeta.setMinimumSize(dimensionFiltro);
		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
		itemConvenio.setColunaHint(1);
		itemConvenio.setPreferredSize(dimensionFiltro);
		itemConvenio.setMinimumSize(dimensionFiltro);
		itemRelacionamento = ComponenteFactory.novoJCheckBox("Apenas relacionados", 'r', this, "Mostra apenas exames que estejam relacionados.");
		itemRelacionamento.setPreferredSize(dimensionFiltro);
		itemRelacionamento.setMinimumSize(dimensionFiltro);
		checkExamesConferidos = ComponenteFactory.novoJCheckBox("Apenas exames conferidos", 'C', this, "Mostra apenas exames que possuem todos os resultados");
		checkExamesConferidos.setPreferredSize(dimensionFiltro);
		checkExamesConferidos.setMinimumSize(dimensionFiltro);
		itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
		itemExame.setDados("exames", new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		itemExame.setColunaHint(1);
		itemExame.setPreferredSize(dimensionFiltro);
		itemExame.setMinimumSize(dimensionFiltro);
		itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
		itemDestino.setDados("destino", new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		itemDestino.setColunaHint(1);
		itemDestino.setPreferredSize(dimensionFiltro);
		itemDestino.setMinimumSize(dimensionFiltro);

		// i2 adds a 20-pixel left gap before the second filter column and before the date labels,
		// while i keeps the date field and its button flush.
		Insets i = new Insets(0, 0, 0, 0);
		Insets i2 = new Insets(0, 20, 0, 0);
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.NONE;
		cons.gridheight = 1;
		cons.gridwidth = 1;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = i;
		cons.weightx = 0;
		cons.weighty = 0;
		panel.add(itemColeta, cons);
		cons.gridx++;
		cons.insets = i2;
		panel.add(itemDestino, cons);
		cons.gridx++;
		panel.add(labelDataIni, cons);
		cons.gridx++;
		cons.insets = i;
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
		cons.insets = i2;
		panel.add(itemExame, cons);
		cons.gridx++;
		panel.add(labelDataFin, cons);
		cons.gridx++;
		cons.insets = i;
		textDataFin.setPreferredSize(dimensionText);
		textDataFin.setMinimumSize(dimensionText);
		panel.add(textDataFin, cons);
		cons.gridx++;
		buttonDataIni.setPreferredSize(dimensionButton);
		buttonDataFin.setPreferredSize(dimensionButton);
		panel.add(buttonDataFin, cons);

		// Third row: the two checkboxes, then Consultar at grid column 4 spanning three cells;
		// weightx 1 with EAST anchor pushes it to the right edge.
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		panel.add(itemRelacionamento, cons);
		cons.gridx++;
		cons.gridwidth = 2;
		cons.insets = i2;
		cons.fill = GridBagConstraints.HORIZONTAL;
		panel.add(checkExamesConferidos, cons);
		cons.gridx += 3;
		cons.gridwidth = 3;
		cons.insets = i;
		cons.anchor = GridBagConstraints.EAST;
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 1;
		panel.add(buttonConsultar, cons);

		//SUBPAINEIS
		panelAux.add(splitCentral, BorderLayout.CENTER);
		splitCentral.setBorder(null);
		splitCentral.setDividerSize(3);
		// Uses the field's initial value; carregarParametros runs later in this method.
		splitCentral.setDividerLocation(posicaoDivisor);

		JPanel panelCheck = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JPanel panelBotoes = new JPanel(new BorderLayout());

		JPanel panelConfigurador = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelConfigurador.add(buttonConfigurar);
		panelBotoes.add(panelConfigurador, BorderLayout.WEST);
		panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		panelAux.add(buttonNovo);
		panelAux.add(buttonExportar);
		panelAux.add(buttonFechar);
		panelBotoes.add(panelAux, BorderLayout.EAST);
		add(ComponenteFactory.novoJPanelBorderLayout(panelBotoes, null, null, null, panelCheck), BorderLayout.SOUTH);
		//ABA REQUISICOES
		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
		//ABA EXAMES
		panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelExames.add(scrollExames, BorderLayout.CENTER);
		panelExames.add(montaPanelLegendaExame(), BorderLayout.SOUTH);
		//INICIANDO TABELAS
		tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(70);
		//RENDERES
		tableExames.setDefaultRenderer(Object.class, renderer);
		// F2 in either date field opens the date picker by clicking the matching button.
		textDataIni.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buttonDataIni.doClick();
			}
		});
		textDataFin.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buttonDataFin.doClick();
			}
		});
		carregarParametros();
		limparCampos(true);
	}

	/**
	 * Builds the legend under the exam table: an 8x8 swatch in COR_FALTA_RELACIONAMENTO beside a
	 * 10-point label.
	 */
	private JPanel montaPanelLegendaExame() {
		JPanel panelLegenda = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel panelCorLegenda = new JPanel();
		
		panelCorLegenda.setPreferredSize(new Dimension(8, 8));
		panelCorLegenda.setBackground(COR_FALTA_RELACIONAMENTO);
		panelLegenda.add(panelCorLegenda);
		JLabel labelLegenda = new JLabel("Sem relacionamento");
		Font font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
		labelLegenda.setFont(font);
		panelLegenda.add(labelLegenda);
		return panelLegenda;
	}

	/**
	 * Dispatches by event source; Consultar and Configurar also persist parameters so the saved
	 * filter and FTP settings match what was just used.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonFechar) {
			// Closing hides the panel and empties its parent container, if it has one.
			setVisible(false);
			if (getParent() != null)
				getParent().removeAll();
		} else if (o == buttonNovo) {
			limparCampos(true);
		} else if (o == buttonConsultar) {
			// Parameters are saved after the query, so the stored filter is the one that produced
			// the current list.
			consultarRequisicoes();
			gravarParametros();
		} else if (o == buttonExportar) {
			try {
				// ParseException comes from date formatting during export and is shown to the user
				// instead of being thrown.
				exportar();
			} catch (ParseException e1) {
				ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace());
			}
		} else if (o == buttonDataIni) {
			Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), false);
		} else if (o == buttonDataFin) {
			Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), false);
		} else if (o == buttonConfigurar) {
			configurar();
			gravarParametros();
		}
	}

	/**
	 * Empties both tables, the requisicoes list and row colours; with isNovo true it also clears
	 * the four lookup filters, which a repeated query does not.
	 */
	private void limparCampos(boolean isNovo) {
		modeloRequisicoes.clear();
		modeloExames.clear();
		requisicoes.clear();
		renderer.limpar();
		if (isNovo) {
			itemColeta.clear();
			itemConvenio.clear();
			itemDestino.clear();
			itemExame.clear();
		}
		// requisicoes was just cleared, so Exportar ends disabled here; habilitarDesabilitar(true)
		// at the end of a query enables it again.
		buttonExportar.setEnabled(!requisicoes.isEmpty() && !isNovo);
	}

	/**
	 * Opens the configuration dialog with the current FTP XML; the edited XML replaces
	 * xmlConfiguracao only when getOK reports confirmation.
	 */
	private void configurar() {
		ConfiguradorResultadoExportacaoEvtevex config = ConfiguradorResultadoExportacaoEvtevex.novaInstancia(getTopLevelAncestor());
		config.setXml(xmlConfiguracao);
		config.setVisible(true);
		if (config.getOK()) {
			xmlConfiguracao = config.getXml();
		}
	}

	public static long getModuloAcesso() {
		return ACESSO;
	}

	/**
	 * Rebuilds the exam table for the selected request row; any exception is shown and leaves the
	 * table empty or partly filled.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		try {
			modeloExames.clear();
			renderer.limpar();
			// Proceeds only when a row is selected and its hidden column holds a value; a non-list
			// value is ignored.
			if (tableRequisicoes.getSelectedRow() > -1 && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) != null) {
				if (modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) instanceof ArrayList) {
					ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES);
					int i = 0;
					for (Registro r : exames) {
						if (Funcoes.textoVazio(r.getString(XML)) || !r.getString(XML).contains("exportarEvtevex")) {
							// Red marks an exam whose relationship XML is empty or lacks
							// "exportarEvtevex". The counter i follows the order in which lines are
							// added, so it matches the row index.
							renderer.setCorLinha(COR_FALTA_RELACIONAMENTO, i);
						}
						i++;
						// A fifth value, the "enviado" flag, is added beyond the four declared
						// headers.
						modeloExames.addLine(new Object[]{r.getString("exa_codigo"), r.getString("mco_abreviatura"), r.getString("exa_descricao"), r.getString("exr_situacao"), r.getBoolean("enviado")});
					}
				}
			}
		} catch (Exception e1) {
			ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace());
		}
	}

	/**
	 * Runs the request query and, for each request, the exam and result queries, keeping only
	 * requests with at least one exam that passes the checkboxes.
	 */
	private void consultarRequisicoes() {
		limparCampos(false);
		String SQL = "";
		// A start date is required; without it the method stops before touching the database,
		// after limparCampos(false) has already cleared the lists.
		if (Funcoes.textoVazio(textDataIni.getText())) {
			Funcoes.mensagem(this, "Informe no minímo a data inicial.", Funcoes.MENSAGEM_INFORMACAO);
			ScreenUtil.requisitarFoco(textDataIni);
			return;
		}
		ResultSet rs;
		// Two statements are used because the exam and result queries run while rs is still being
		// read; re-executing the same JDBC statement would close rs.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		SplashMensagem spl = SplashMensagem.getInstancia(this);
		try {
			modeloRequisicoes.clear();
			requisicoes.clear();
			// Controls stay disabled during the loop so no second query or export can start
			// mid-load.
			habilitarDesabilitar(false);
			if (st != null) {
				rs = Conexao.executeQuery(st, getSelectRequisicao());
				while (rs.next()) {
					// The exam query applies the exam filter again, so only filtered exams of the
					// request are examined.
					ArrayList<Registro> exames = pegaExamesRequisicao(st2, rs.getString("req_codigo"));
					ArrayList<Registro> examesRel = new ArrayList<>();
					for (Registro re : exames) {
						String xmlResultado = getXmlResultado(st2, rs.getString("req_codigo"), re.getString("exa_codigo"), re.getInt("mco_codigo"));
						// The relationship XML depends on branch, patient age and req_anomes, the
						// layout chosen by convênio and destino, and the exam, material and method
						// codes.
						String xml = ExameUtil.pegaRelacionamentoExportaTextoIdade(Variaveis.filialPadrao, rs.getInt("req_idade"), rs.getString("req_anomes"), ExameUtil.getCodigoLayout(Variaveis.filialPadrao, rs.getString("con_codigo"), rs.getString("des_codigo")), re.getString("exa_codigo"), re.getInt("mco_codigo"),
								re.getString("met_codigo"));
						re.setValor(XML_RESULTADO, xmlResultado);
						re.setValor(XML, xml);
						// An exam is kept when it passes the relationship filter, if checked (an
						// XML containing "exportarEvtevex"). It must also pass the conferred filter,
						// if checked (situação "C", in any case).
						if (!itemRelacionamento.isSelected()) {
							if (checkExamesConferidos.isSelected()) {
								if (re.getString("exr_situacao").equalsIgnoreCase("C"))
									examesRel.add(re);
							} else {
								examesRel.add(re);
							}
						} else {
							if (!Funcoes.textoVazio(xml) && xml.contains("exportarEvtevex")) {
								if (checkExamesConferidos.isSelected()) {
									if (re.getString("exr_situacao").equalsIgnoreCase("C"))
										examesRel.add(re);
								} else {
									examesRel.add(re);
								}
							}
						}
					}
					// A request with no surviving exam is dropped, so requisicoes and the table
					// rows grow together and share indexes.
					if (examesRel.size() > 0) {
						// Registro(rs) copies the current request row; the filtered exam list
						// travels with it for exportar.
						Registro req = new Registro(rs);
						req.setValor(LISTA_EXAMES, examesRel);
						requisicoes.add(req);
						modeloRequisicoes.addLine(new Object[]{rs.getString("req_codigo"), rs.getString("pac_nome"), examesRel});
						// Resets the selection to the first row after each added request, so the
						// exam table reflects row 0.
						tableRequisicoes.getSelectionModel().setSelectionInterval(0, 0);
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
		} finally {
			// Runs even after an error, so controls come back enabled and the splash is closed.
			habilitarDesabilitar(true);
			spl.apagar();
		}
	}

	/**
	 * Restores the saved filter only when present: each lookup filter is re-selected only if its
	 * sel tag is true, and both dates are copied as text.
	 */
	private void carregarParametros() {
		if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
			String str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
			setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));
			setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
			setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
			setAtributosFiltro(itemExame, StringUtil.getValor(str, "exame"));
			textDataIni.setText(StringUtil.getValor(str, "dataInicial"));
			textDataFin.setText(StringUtil.getValor(str, "dataFinal"));
		}

		// The divider value is parsed as an int; a non-numeric stored value raises
		// NumberFormatException here.
		if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR))
			posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));
		if (ParametrosUsuarios.contemParametro(EXPORTA_RESULTADO_EVTEVEX))
			xmlConfiguracao = ParametrosUsuarios.getValor(EXPORTA_RESULTADO_EVTEVEX);
	}

	/**
	 * Nests the four filter states and both date texts inside a "filtro" tag, the shape
	 * carregarParametros reads back, and also stores divider location and FTP XML.
	 */
	private void gravarParametros() {
		StringBuilder bui = new StringBuilder();
		bui.append(getAtributosFiltro(itemColeta, "coleta"));
		bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		bui.append(getAtributosFiltro(itemDestino, "destino"));
		bui.append(getAtributosFiltro(itemExame, "exame"));
		bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
		// The filter is stored as one tagged string under ULTIMO_FILTRO.
		ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
		ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(splitCentral.getDividerLocation()));
		ParametrosUsuarios.setValor(EXPORTA_RESULTADO_EVTEVEX, xmlConfiguracao);
	}

	/**
	 * Enables or disables the main controls together; used around the query to block input while
	 * it runs.
	 */
	private void habilitarDesabilitar(boolean valor) {
		tableRequisicoes.setEnabled(valor);
		if (tableExames != null)
			tableExames.setEnabled(valor);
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
	 * Builds the request SQL from the screen state; on a parse or other error the message is shown
	 * and the partly built text is returned.
	 */
	private String getSelectRequisicao() {
		// Dates are typed day-first and re-emitted month-first inside quotes for the database
		// literal.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		StringBuilder bui = new StringBuilder("select distinct ");
		try {
			bui.append(" a.fil_codigo, a.req_codigo, a.req_data, g.pac_codigo, g.pac_nome, g.pac_cpf, a.con_codigo, a.req_idade, a.req_anomes, a.des_codigo, g.pac_cpf, g.pac_cnpj, g.pac_tipopessoa, g.pac_razaosocial,");
			bui.append(" a.req_matricula, c.con_razao, c.con_cnpjcpf, e.cid_nome, e.cid_uf ");
			bui.append(" from requisicao a ");
			bui.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
			bui.append(" left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ");
			bui.append(" left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
			bui.append(" left join cidades e on e.fil_codigo = c.fil_codigo and e.cid_codigo = g.cid_codigo ");
			bui.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
			bui.append(" and a.req_excluida = false ");
			// With the conferred checkbox on, only requests with at least one signed exam row in
			// the join are listed; consultarRequisicoes then filters exams by situação "C".
			if (checkExamesConferidos.isSelected()) {
				bui.append(" and b.exr_dataassina is not null ");
			}
			// Each date condition is added only when Funcoes.verificaData accepts the text, so an
			// invalid end date is simply left out.
			if (Funcoes.verificaData(textDataIni.getText())) {
				if (bui.length() > 0)
					bui.append(" and ");
				bui.append(" a.req_data >= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataIni.getText())));
				bui.append("' ");
			}
			if (Funcoes.verificaData(textDataFin.getText())) {
				if (bui.length() > 0)
					bui.append(" and ");
				bui.append("a.req_data <= '");
				bui.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataFin.getText())));
				bui.append("' ");
			}
			// Coleta, destino and exame codes are quoted; convênio codes are emitted unquoted when
			// numeric, as valorSql decides.
			if (itemColeta.isSelected()) {
				addExpressao(bui, getExpressao("a.col_codigo", itemColeta.getSelecionados(0), true));
			}
			if (itemConvenio.isSelected()) {
				addExpressao(bui, getExpressao("a.con_codigo", itemConvenio.getSelecionados(0), false));
			}
			if (itemDestino.isSelected()) {
				addExpressao(bui, getExpressao("a.des_codigo", itemDestino.getSelecionados(0), true));
			}
			if (itemExame.isSelected()) {
				addExpressao(bui, getExpressao("b.exa_codigo", itemExame.getSelecionados(0), true));
			}
			// Results are ordered by patient name, which is the order of table rows and of the
			// exported text.
			bui.append(" order by g.pac_nome ");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		return bui.toString();
	}

	/**
	 * Returns the non-deleted exam rows of one request in the default branch, narrowed by the exam
	 * filter when selected; errors propagate to consultarRequisicoes.
	 */
	private ArrayList<Registro> pegaExamesRequisicao(Statement st, String requisicao) throws Exception {
		ArrayList<Registro> retorno = new ArrayList<>();
		ResultSet rs;
		StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, b.mco_abreviatura, ");
		buf.append(" a.met_codigo, c.exa_descricao, a.met_codigo, a.exr_datadigita, a.exr_dataassina, a.exr_situacao, a.exr_datamaterial, b.mco_descricao ");
		buf.append(" from examerequisicao a ");
		buf.append("\tleft join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
		buf.append("  left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
		buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append(" and a.req_codigo = ").append(requisicao);
		buf.append(" and a.exr_excluido = false ");
		if (itemExame.isSelected()) {
			addExpressao(buf, getExpressao("a.exa_codigo", itemExame.getSelecionados(0), true));
		}
		// The statement passed in is the caller's second one, so the caller's open request
		// ResultSet stays valid.
		rs = Conexao.executeQuery(st, buf);
		while (rs.next()) {
			retorno.add(new Registro(rs));
		}
		return retorno;
	}

	/**
	 * Appends "and " plus the expression and a space; null or empty expressions are skipped, e.g.
	 * getExpressao returning "" for no selected codes adds nothing.
	 */
	private void addExpressao(StringBuilder bui, String exp) {
		if (exp != null && exp.length() > 0) {
			if (bui.length() > 0)
				bui.append("and ");
			bui.append(exp);
			bui.append(' ');
		}
	}

	/**
	 * Wraps the checkbox state and selected codes in a tag named after the filter, e.g. the coleta
	 * filter becomes a "coleta" tag holding "sel" and "item" tags.
	 */
	private String getAtributosFiltro(CheckItemFiltro item, String nome) {
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		return StringUtil.getTag(nome, bui.toString());
	}

	/**
	 * Leaves the filter untouched when the saved sel value is false or absent.
	 */
	private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
		if (StringUtil.getBoolean(atributos, "sel")) {
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
		}
	}

	/**
	 * Método responsável por excuir a requisição da table, não no banco
	 */
	private void excluirRequisicao() {
		// Nothing changes unless the user answers yes to the confirmation.
		if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			// requisicoes and the table rows share indexes until an export empties the list. The
			// list entry is removed first because removing the model line changes the selected row.
			if (tableRequisicoes.getSelectedRow() < requisicoes.size())
				requisicoes.remove(tableRequisicoes.getSelectedRow());
			modeloRequisicoes.removeLine(tableRequisicoes.getSelectedRow());
		}
	}

	/**
	 * Exports every request in requisicoes, removes exported rows from the table and finally
	 * empties requisicoes, so a new query is needed before exporting again.
	 */
	private void exportar() throws ParseException {
		if (requisicoes != null && requisicoes.size() > 0) {
			@SuppressWarnings("unused")
			final String MENSAGEM = "Exportando requisições... Aguarde...";
			
			ArrayList<String> requisicoesSemResultado = new ArrayList<>();
			ArrayList<Registro> requisicoesExportadas = new ArrayList<>();
			ArrayList<Registro> listaExamesSemResultado = new ArrayList<>();
			StringBuilder file = new StringBuilder();
			int linha = 0;
			boolean semXml = false;
			boolean excluiRequisicao = true;
			//is ConexaoOk para evitar uma nova tentativa de enviar o arquivo.
			boolean isConexaoOk = enviarFtp(null, null, true);
			
			// The FTP connection is tested once before the loop; when the test fails, no upload is
			// attempted for any request and the text goes to the local file instead.
			for (Registro r : requisicoes) {
				try {
					excluiRequisicao = true;
					ArrayList<Registro> exames = ((ArrayList<Registro>) r.getValor(LISTA_EXAMES));
					// Remembers where this request's text starts so its header can be cut back out
					// when none of its exams has a result.
					int inicio = file.length();
					escreveCabecalho(file, r);
					String requisicao = formataCodigo(r);
					for (Registro re : exames) {
						String xmlResultado = re.getString(XML_RESULTADO);
						String xml = re.getString(XML);
						
						// The unrelated-exam question is asked at most once per export; answering
						// no returns at once, leaving requisicoes and the table as they are.
						if (!semXml && Funcoes.textoVazio(xml)) {
							if (!(semXml = Funcoes.mensagem(this, "A exportação possui exames sem relacionamento!\nDeseja continuar mesmo assim?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
								return;
							}
						}
						// Exams without result text are listed for the later report and counted,
						// then skipped without writing lines.
						if (Funcoes.textoVazio(xmlResultado)) {
							requisicoesSemResultado.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + "\t" + re.getString("exa_codigo") + "-" + re.getString("exa_descricao"));
							listaExamesSemResultado.add(re.clone());
							continue;
						}
						try {
							// Any failure while writing an exam keeps the request's row in the
							// table by setting excluiRequisicao to false; lines already appended
							// stay in the buffer.
							escreveExame(requisicoesSemResultado, file, requisicao, re, xmlResultado, xml);
						} catch (Exception e) {
							excluiRequisicao = false;
						}
					}

					// True when every exam of this request lacked a result, e.g. 2 of 2 exams
					// without result XML.
					boolean todosExamesSemResultado = listaExamesSemResultado.size() == exames.size();
					// The buffer is uploaded as one file; it is cleared only on success, so after
					// a failed upload it keeps growing with later requests.
					if (!todosExamesSemResultado && isConexaoOk) {
						boolean isEnviado = enviarFtp(file, r, false);
						if (isEnviado)
							file.setLength(0);
					}
					// Cuts the buffer back to inicio, removing the header written for a request
					// that has nothing to export.
					if (todosExamesSemResultado)
						file.setLength(inicio);
					if (todosExamesSemResultado)
						requisicoesExportadas.add(r.clone());
					listaExamesSemResultado.clear();
					// Removing row linha shifts later rows up, so linha advances only when a row
					// stays; e.g. three rows with the first exported: removeLine(0), and the
					// second becomes row 0.
					if (excluiRequisicao)
						modeloRequisicoes.removeLine(linha);
					else
						linha++;
				} catch (NullPointerException e) {
					// A NullPointerException while handling one request is shown and that row is
					// kept; the loop continues with the next request.
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
					linha++;
				}
			}
			// Whatever text was not uploaded is offered for saving locally; an empty buffer counts
			// as success without a dialog.
			boolean isGerado = gerarArquivoLocal(requisicoesExportadas, file, !isConexaoOk, requisicoesSemResultado);
			// The success message and clearing happen only when FTP connected, the local step
			// succeeded and no exam or field was missing.
			if (isConexaoOk && isGerado && requisicoesSemResultado.isEmpty()) {
				Funcoes.mensagem(this, "Exportação realizada com sucesso!", Funcoes.MENSAGEM_INFORMACAO);
				limparCampos(false);
			}
			// Missing results and missing fields are reported together in the SemResultado window,
			// one entry per line.
			if (requisicoesSemResultado.size() > 0) {
				Funcoes.mensagem(this, "Nem todos os exames foram exportados.", Funcoes.MENSAGEM_INFORMACAO);
				SemResultado sem = SemResultado.novaInstancia(getTopLevelAncestor());
				sem.setLocationRelativeTo(getTopLevelAncestor());
				sem.setRequisicoes(requisicoesSemResultado);
				sem.setVisible(true);
			}
			// Runs even after partial failure, so requisicoes no longer matches the table rows
			// that remain.
			requisicoes.clear();
		} else
			Funcoes.mensagem(this, "Nenhum registro foi selecionado.", Funcoes.MENSAGEM_INFORMACAO);
	}

	/**
	 * Saves the remaining export text to a .txt chosen by the user; returns true for an empty
	 * buffer, false when the dialog is cancelled or writing fails.
	 */
	private boolean gerarArquivoLocal(ArrayList<Registro> requisicoesExportadas, StringBuilder file, boolean gerarArquivo, ArrayList<String> requisicoesSemResultado) {
		if (Funcoes.textoVazio(file.toString())) {
			return true;
		}
		boolean retorno = false;
		JFileChooser f = ComponenteFactory.novoJFileChooser();
		FileFilter flt = ComponenteFactory.novoFileFilter("(*.txt)", "txt");
		f.setFileFilter(flt);
		// Nothing is written unless the save dialog is approved.
		if (f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			String arquivo = f.getSelectedFile().getAbsolutePath();
			// The extension check ignores case: "resultados" becomes "resultados.txt" while
			// "R.TXT" is kept.
			if (!arquivo.toUpperCase().endsWith(".TXT")) {
				arquivo = arquivo + ".txt";
			}
			try {
				try {
					// The success message is skipped when some results were missing, because
					// exportar shows its own notice for that case.
					StringUtil.escreverArquivoTexto(arquivo, file.toString());
					retorno = true;
					if(requisicoesSemResultado.isEmpty())
						Funcoes.mensagem(this, "Arquivo gerado com sucesso!\nArquivo: " + arquivo, Funcoes.MENSAGEM_INFORMACAO);
				} catch (Exception e) {
					Funcoes.mensagem(null, "Não foi possível exportar para o arquivo.\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
					retorno = false;
				}
			} catch (Throwable e) {
			}
		}
		return retorno;
	}

	/**
	 * With testarConexao true, only checks that an FtpUtil can be created; otherwise uploads file
	 * as a new remote text file named after the patient document and the current time.
	 */
	private boolean enviarFtp(StringBuilder file, Registro r, boolean testarConexao) {
		String link = StringUtil.getValor(xmlConfiguracao, "link");
		String porta = StringUtil.getValor(xmlConfiguracao, "porta");
		String diretorio = StringUtil.getValor(xmlConfiguracao, "diretorio");
		String usuario = StringUtil.getValor(xmlConfiguracao, "usuario");
		String senha = StringUtil.getValor(xmlConfiguracao, "senha");
		// An empty port falls back to 21, the standard FTP control port.
		if (Funcoes.textoVazio(porta))
			porta = "21";
		// Returns false without trying when link, directory, user and password are all empty, so
		// an unconfigured screen never attempts FTP.
		if (Funcoes.textoVazio(link) && Funcoes.textoVazio(diretorio) && Funcoes.textoVazio(usuario) && Funcoes.textoVazio(senha))
			return false;
		// The test returns true as soon as the FtpUtil constructor completes without an exception.
		if (testarConexao) {
			try {
				new FtpUtil(link + ":" + porta, usuario, senha);
				return true;
			} catch (Exception e) {
				Funcoes.mensagem(this, "Não foi possível conectar via FTP.\nVerifique sua conexão com a internet.", Funcoes.MENSAGEM_AVISO);
				return false;
			}
		}
		FtpUtil ftp;
		// Patient type "F" uses the CPF; any other type uses the CNPJ.
		String documento = r.getString("pac_tipopessoa").equals("F") ? r.getString("pac_cpf") : r.getString("pac_cnpj");
		// The name is the document with '.', '-' and '/' removed, followed by a ddMMyyyyHHmmssS
		// timestamp and ".txt", so two uploads for one patient get distinct names unless they fall
		// in the same millisecond.
		String nomeArquivo = StringUtil.limpaString(documento, new String[] { ".", "-", "/" }) + Funcoes.formataData("ddMMyyyyHHmmssS", new Date()) + ".txt";
		String dir = System.getProperty("user.home") + System.getProperty("file.separator");
		try {
			ftp = new FtpUtil(link + ":" + porta, usuario, senha);
			if (!ftp.isConnected())
				return false;
			// Uploads to the configured directory, then disconnects; an exception in either step
			// lands in the catch below.
			ftp.uploadAquivoTexto(file.toString(), nomeArquivo, diretorio);
			ftp.desconectar();
			return true;
		} catch (Exception e) {
			// A message that mentions the host is shown as a connection warning; any other failure
			// is shown with its stack trace. Both return false.
			if (e.getMessage().contains(link)) {
				Funcoes.mensagem(this, "Não foi possível enviar o arquivo via FTP.\nVerifique sua conexão com a internet.", Funcoes.MENSAGEM_AVISO);
				return false;
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível conectar no FTP." + e.getMessage(), e.getStackTrace());
			return false;
		}

	}

	/**
	 * Appends one line per related result field that exists in the exam's result; fields named by
	 * the relationship but absent from the result are reported and skipped.
	 */
	private void escreveExame(ArrayList<String> requisicoesSemResultado, StringBuilder file, String requisicao, Registro re, String xmlResultado, String xml) throws ParseException {
		Hashtable<String, CampoResultado> hash;
		// h maps result field names to values; lookups below lower-case the keys on this side.
		Map<String, Object> h = Resultado.getCamposResultado(xmlResultado, false);
		// hash maps relationship keys to CampoResultado entries carrying sequencial, origem,
		// descricaoResultado and posicao.
		hash = ConfiguradorExportacaoEvtevex.getRelacionamentoCampos(xml);
		Map<Integer, Object> mapOrdenado = new HashMap<>();
		for (String s : hash.keySet()) {
			// A relationship key with no value in the result adds a "Campo: ..." entry to the
			// missing list and writes nothing for that field.
			if (h.get(s.toLowerCase()) == null) {
				String requisicaoSemResultado = "Campo: " + s.toLowerCase() + " não localizado na requisição: " + Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + "\t" + re.getString("exa_codigo") + "-" + re.getString("exa_descricao");
				requisicoesSemResultado.add(requisicaoSemResultado);
				continue;
			}
			CampoResultado exameExportado = hash.get(s);
			// Keyed by the numeric sequencial; two fields with the same sequencial keep only the
			// last one, and a non-numeric value throws NumberFormatException.
			mapOrdenado.put(Integer.parseInt(exameExportado.sequencial), exameExportado);
		}
		// Each line is written in the key iteration order of mapOrdenado.
		for (Integer s : mapOrdenado.keySet()) {
			CampoResultado exameExportadoAux = (CampoResultado) mapOrdenado.get(s);
			String valorExame = (String) h.get(exameExportadoAux.origem.toLowerCase());
			// Decimal points become commas, e.g. "12.5" is written as "12,5".
			valorExame = valorExame.replace('.', ',');
			// Line layout: 1|protocol|exam code|material code|exam|material|signature date as
			// yyyy-MM-dd|sequencial|result description|posicao|value, ended by CRLF.
			file.append(REGISTRO_RESULTADO).append("|");// tipo de registro
			file.append(requisicao).append("|");// numero do protocolo
			file.append(re.getString("exa_codigo")).append("|");
			file.append(re.getString("mco_codigo")).append("|");
			file.append(re.getString("exa_descricao")).append("|");
			file.append(re.getString("mco_descricao")).append("|");
			file.append(Funcoes.formataData("yyyy-MM-dd", re.getDate("exr_dataassina"))).append("|");
			file.append(exameExportadoAux.sequencial).append("|");
			file.append(exameExportadoAux.descricaoResultado).append("|");
			file.append(exameExportadoAux.posicao).append("|");
			file.append(valorExame).append('\r').append('\n');
		}
	}

	private void escreveCabecalho(StringBuilder file, Registro r) {
		// Keeps digits only, e.g. "123.456.789-09" becomes "12345678909".
		String cpf = r.getString("pac_cpf").replaceAll(("[^0-9]"), "").trim();
		String cnpj = r.getString("pac_cnpj").replaceAll(("[^0-9]"), "").trim();
		file.append(REGISTRO_CABECALHO_REQUISICAO).append("|");// cabecalho
		file.append(formataCodigo(r)).append("|");// numero do protocolo
		file.append(r.getString("pac_codigo")).append("|");
		file.append(r.getString("pac_razaosocial")).append("|");
		file.append(r.getString("cid_nome")).append("|");
		file.append(r.getString("cid_uf")).append("|");
		file.append(cnpj).append("|");
		file.append(cpf).append('\r').append('\n');
	}

	/**
	 * Protocol number used in both line types: the branch code followed by the request code, each
	 * passed through preencheZero with digit counts from ParametrosGerais.
	 */
	private String formataCodigo(Registro req) {
		return Funcoes.preencheZero(req.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(req.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
	}

	/**
	 * Reads the exam's result through the database function pegaResultadoExame; returns "" when no
	 * row matches or the query fails.
	 */
	private String getXmlResultado(Statement st, String requisicao, String exame, int materialColetado) {
		ResultSet rs = null;
		try {
			StringBuilder buf = new StringBuilder("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado ");
			buf.append("from examerequisicao ");
			buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append(" and req_codigo = ").append(requisicao);
			buf.append(" and exa_codigo = ").append(valorSql(exame, true));
			buf.append(" and mco_codigo = ").append(materialColetado);
			buf.append(" and exr_excluido = false ");
			rs = Conexao.executeQuery(st, buf);
			// No matching non-deleted exam row yields "", which exportar treats as an exam without
			// result.
			if (!rs.next())
				return "";
			return rs.getString("exr_resultado");
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		return "";
	}

	/**
	 * F2 opens the date picker for whichever date field has focus; nothing happens otherwise.
	 */
	public void pressioneiF2() {
		if (textDataIni.hasFocus())
			Funcoes.mostraData(textDataIni, buttonDataIni, this, true);
		else if (textDataFin.hasFocus())
			Funcoes.mostraData(textDataFin, buttonDataFin, this, true);
	}

	/**
	 * Builds an OR group, e.g. ("a.col_codigo", {"1","2"}, true) gives "(a.col_codigo = '1' or
	 * a.col_codigo = '2')"; a null field or empty array gives "".
	 */
	public static String getExpressao(String campo, String[] valores, boolean aspas) {
		if (campo == null || valores == null || valores.length <= 0)
			return "";
		StringBuilder buf = new StringBuilder("(");
		for (int i = 0; i < valores.length; i++) {
			if (i > 0)
				buf.append(" or ");
			buf.append(campo);
			buf.append(" = ");
			buf.append(valorSql(valores[i], aspas));
		}
		return buf.append(")").toString();
	}

	/**
	 * Formats one SQL literal: with aspas false a numeric text is returned trimmed and unquoted,
	 * e.g. " 12 " becomes 12; anything else is quoted with single quotes doubled, e.g. O'Neil
	 * becomes 'O''Neil'.
	 */
	private static String valorSql(String valor, boolean aspas) {
		String texto = String.valueOf(valor);
		// The pattern accepts an optional minus sign and an optional decimal part, so "-3.5" stays
		// unquoted while "3a" is quoted.
		if (!aspas && texto.trim().matches("-?\\d+(\\.\\d+)?"))
			return texto.trim();
		return "'" + texto.replace("'", "''") + "'";
	}

}
