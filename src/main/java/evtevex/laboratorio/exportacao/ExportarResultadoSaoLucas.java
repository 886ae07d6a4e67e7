/*
 * Swing panel that lets the user filter laboratory requisitions, load them from the database in
 * pages of 60 rows, review each requisition's exams and write a fixed-width text file of exam
 * results. Consultar runs consultarRequisicoes, which keeps each requisition's data in the
 * requisicoes list and its kept exams, with their relationship and result XML, as a hidden third
 * value in the requisition table row. Selecting a row makes valueChanged rebuild the exam table
 * from that value. Exportar walks the list and the table rows by the same index, builds one
 * 305-character record per qualifying exam in preencheLinhaArquivo, and gerarArquivoTxt saves the
 * file and raises the nsga counter in the branch configuration XML. The last filter is stored in
 * and restored from the user parameters.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.service.cadastro.FilialService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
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
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
 * 
 * Classe ExportarResultadoSaoLucas realiza a exportaçao no padrao sao lucas
 * 
 * 
 *
 */
public class ExportarResultadoSaoLucas extends JPanel implements ActionListener, ListSelectionListener {

	/**
	 * Module code returned by getModuloAcesso, parsed from its string form into a long.
	 */
	private static final long ACESSO = Long.parseLong("0910000500");
	/**
	 * Permission code checked through Acesso.getAcesso in montaTela; the Configurar button is
	 * shown only when that check passes.
	 */
	private static final long CONFIGURAR = Long.parseLong("0910000501");
	/**
	 * Requisition table rows carry the exam list as a third value at index 2, which valueChanged
	 * and exportar read back.
	 */
	private final int COLUNA_EXAMES = 2;
	/**
	 * Legend for the exam rows that valueChanged paints red, those whose relationship XML is
	 * empty.
	 */
	private JLabel legendaVermelha = new JLabel("Exames sem relacionamento");
	private CheckItemFiltro itemColeta;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemDestino;
	private CheckItemFiltro itemExame;
	/**
	 * When checked, consultarRequisicoes keeps only exams whose relationship XML has a non-empty
	 * exportarsaolucas value.
	 */
	private JCheckBox itemRelacionamento;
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
	/**
	 * Only two headers are shown, but consultarRequisicoes adds a third element (the exam list) to
	 * each row, read back at column 2.
	 */
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { "Requisição", "Paciente" });
	/**
	 * Holds the red row colors of the exam table; it is cleared before the exam table is refilled
	 * or reset.
	 */
	private CorTableCellRenderer renderer = new CorTableCellRenderer();
	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[] { 70, 0 });
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
	/**
	 * Four headers, while valueChanged adds a fifth value, the enviado flag, to each row.
	 */
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Cód.", "Mat.", "Exame", "Sit." });
	private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, new int[] { 50, 30, 0, 20 });
	private JScrollPane scrollExames = new JScrollPane(tableExames);
	private JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'O', this);
	/**
	 * Default divider position in pixels; gravarParametros saves the split pane's current position
	 * under POSICAO_DIVISOR.
	 */
	private int posicaoDivisor = 350;
	/**
	 * Key under which the divider position is kept in ParametrosUsuarios.
	 */
	private static final String POSICAO_DIVISOR = "ExportarResultadoSaoLucas.posicaoDivisor";
	/**
	 * Key under which the last queried filter is kept, as nested tags built by gravarParametros.
	 */
	private static final String ULTIMO_FILTRO = "ExportarResultadoSaoLucas.ultimoFiltro";
	/**
	 * One Registro per row of modeloRequisicoes, in the same order: exportar pairs entry i with
	 * table row i and excluirRequisicao removes from both, so any other change must keep the two
	 * aligned.
	 */
	private ArrayList<Registro> requisicoes = new ArrayList<Registro>();

	/**
	 * Construtor da tela de exportação
	 */
	public ExportarResultadoSaoLucas() {
		// Builds the layout and restores the saved filter before the Delete key listener is
		// attached.
		montaTela();
		// Delete on a selected requisition asks for confirmation and then drops it from both the
		// list and the table.
		tableRequisicoes.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow() > -1) {
					excluirRequisicao();
				}
			}
		});
	}

	/**
	 * Função que cria a tela
	 */
	private void montaTela() {
		setLayout(new BorderLayout());
		// Adds the header bar with title, description and image.
		Funcoes.criaBarraDescricao(this, "Exportar São Lucas", "Exportação de resultados em arquivos para o sistema São Lucas", "integracao/export_result_saolucas.jpg");
		Dimension dimensionFiltro = new Dimension(150, 20);
		Dimension dimensionText = new Dimension(90, 20);
		Dimension dimensionButton = new Dimension(20, 20);
		JPanel panelAux = new JPanel();
		panelAux.setLayout(new BorderLayout());
		add(panelAux, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panelAux.add(panel, BorderLayout.NORTH);
		panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
		panel.setLayout(new GridBagLayout());
		legendaVermelha.setIcon(ImagemUtils.criarImagemLegenda(8, 8, Color.RED, Color.BLACK));
		legendaVermelha.setFont(new Font(legendaVermelha.getFont().getName(), Font.PLAIN, 10));
		// Every filter lookup is limited to the default branch by the where clause passed here;
		// setDados names the table, its code and description columns, headers and widths.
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
		itemRelacionamento = ComponenteFactory.novoJCheckBox("Apenas exames com relacionamento", this);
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
		// Columns after the first get a 20-pixel left gap so the filter groups stay apart.
		Insets insetsNormal = new Insets(0, 0, 0, 0);
		Insets insetsEsquerda = new Insets(0, 20, 0, 0);
		// The filter panel uses three rows: row 0 holds collection, destination and start date;
		// row 1 holds agreement, exam and end date; row 2 holds the relationship checkbox and
		// Consultar.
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
		buttonDataIni.setMinimumSize(dimensionButton);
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
		buttonDataFin.setPreferredSize(dimensionButton);
		buttonDataFin.setMinimumSize(dimensionButton);
		panel.add(buttonDataFin, cons);
		cons.gridy++;
		cons.gridx = 0;
		// The relationship checkbox spans the two filter columns and stretches horizontally.
		cons.gridwidth = 2;
		cons.fill = GridBagConstraints.HORIZONTAL;
		panel.add(itemRelacionamento, cons);
		// Consultar starts at column 3, spans three columns and takes all extra width (weightx 1),
		// anchored to the east edge.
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

		panelAux.add(legendaVermelha, BorderLayout.SOUTH);

		// The configure button appears only for users with the CONFIGURAR permission.
		buttonConfigurar.setVisible(Acesso.getAcesso(getModuloConfigurar()));
		// panelAux is reused for the south button bar; the earlier panel is already in place, so
		// the reassignment does not move it.
		add(ComponenteFactory.novoJPanelBorderLayout((panelAux = new JPanel(new BorderLayout())), null, null, null, null), BorderLayout.SOUTH);
		JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel configurar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		configurar.add(buttonConfigurar);
		botoes.add(buttonNovo);
		botoes.add(buttonExportar);
		botoes.add(buttonFechar);
		panelAux.add(configurar, BorderLayout.WEST);
		panelAux.add(botoes);
		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
		panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelExames.add(scrollExames, BorderLayout.CENTER);
		tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(70);
		// The renderer is set for every Object cell, so the row colors set in valueChanged reach
		// all exam columns.
		tableExames.setDefaultRenderer(Object.class, renderer);
		// F2 in a date field clicks its calendar button, the same path as a mouse click on it.
		textDataIni.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataIni.doClick();
				}
			}
		});
		textDataFin.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataFin.doClick();
				}
			}
		});
		// Runs last because it sets the state of the filter components created above.
		carregarParametros();
	}

	/**
	 * Método que trata os acontecimentos dos componentes
	 */
	public void actionPerformed(ActionEvent e) {
		// Actions are dispatched by comparing the event source with each button.
		Object o = e.getSource();

		if (o == buttonFechar) {
			// Fechar hides the panel and empties its parent container.
			setVisible(false);
			if (getParent() != null) {
				getParent().removeAll();
			}
		} else if (o == buttonNovo) {
			// Novo clears tables, list, row colors, dates and the four filters; the relationship
			// checkbox keeps its state.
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
			// The filter is saved only after a query runs, so the remembered filter is the last
			// one queried.
			consultarRequisicoes();
			gravarParametros();
		} else if (o == buttonExportar) {
			// Only ParseException reaches here; other failures are handled inside exportar.
			try {
				exportar();
			} catch (ParseException e1) {
				ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace());
			}
		} else if (o == buttonDataIni) {
			Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), false);
		} else if (o == buttonDataFin) {
			Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), false);
		} else if (o == buttonConfigurar) {
			configurarCampos();
		}
	}

	private void configurarCampos() {
		// The configuration XML is written to the branch row only when the configurator reports
		// OK.
		ConfiguradorXml configuradorXml = ConfiguradorXml.novaInstancia(Laboratorio.getInstancia(), false);
		if (configuradorXml.getOK()) {
			atualizarCampoXmlSaoLucas(configuradorXml.xmlConfiguracao());
		}
	}

	/**
	 * Writes the given XML into fil_configsaolucas of the default branch; single quotes are
	 * doubled, e.g. a'b is stored as a''b, and a null argument is appended as the text null.
	 */
	private void atualizarCampoXmlSaoLucas(String configuradorXml) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(" update filiais_postocoleta set fil_configsaolucas = '");
		// aspas simples duplicadas para não quebrar o literal SQL
		stringBuilder.append(configuradorXml == null ? null : configuradorXml.replace("'", "''"));
		stringBuilder.append("' ");
		stringBuilder.append("where fil_codigo = ").append(Variaveis.filialPadrao);
		// After a successful update Conexao.arquivaSQL is called; on SQLException Conexao.anulaSQL
		// is called instead.
		try {
			Conexao.executeUpdate(Variaveis.filialPadrao, Conexao.getStatement(), stringBuilder);
			Conexao.arquivaSQL();
		} catch (SQLException e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
				new Exception(e1);
			}
		}
	}

	/**
	 * Função que retorna o código do acesso
	 * 
	 * @return retorna código do acesso
	 */
	public static long getModuloAcesso() {
		// Returns the ACESSO module code.
		return ACESSO;
	}

	/**
	 * Returns the CONFIGURAR permission code that montaTela checks.
	 */
	public static long getModuloConfigurar() {
		return CONFIGURAR;
	}

	/**
	 * Método que é ativado quando um valor é selecionado na tabela
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Rebuilds the exam table from the list stored in column 2 of the selected requisition
		// row.
		try {
			modeloExames.clear();
			renderer.limpar();
			// Guards against no selection and against a row whose third value is missing or not a
			// list.
			if (tableRequisicoes.getSelectedRow() > -1 && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 2) != null
					&& modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 2) instanceof ArrayList) {
				ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 2);
				int i = 0;
				for (Registro r : exames) {
					// The color index is taken before i is incremented, so it equals the index of
					// the row added next.
					if (Funcoes.textoVazio(r.getString("xml"))) {
						renderer.setCorLinha(Color.RED, i);
					}
					i++;
					modeloExames.addLine(new Object[] { r.getString("exa_codigo"), r.getString("mco_abreviatura"), r.getString("exa_descricao"), r.getString("exr_situacao"), r.getBoolean("enviado") });
				}
			}
		} catch (Exception e1) {
			ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace());
		}
	}

	/**
	 * Função que consulta banco de acordo com o filtro selecionado para ser exportado
	 */
	private void consultarRequisicoes() {
		// Loads requisitions matching the filter, attaches their exams with result and
		// relationship XML, and fills both the list and the table.
		String SQL = "";
		// Two statements: st drives the paged requisition query while st2 runs the per-requisition
		// queries, since a JDBC Statement keeps only one open ResultSet and reusing st would close
		// the outer page.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		SplashMensagem spl = SplashMensagem.getInstancia(this);
		try {
			modeloRequisicoes.clear();
			requisicoes.clear();
			// Controls stay disabled during the load; the finally block re-enables them and hides
			// the splash, also on the early returns.
			habilitarDesabilitar(false);
			if (st == null) {
				return;
			}
			spl.mostrar("Aguarde... Buscando requisições");

			// The count covers joined rows (requisition by exam), not distinct requisitions, and
			// it lacks the exr_excluido filter of the page query, so it can be larger; that only
			// adds pages that return nothing.
			ResultSet rsQtd = Conexao.executeQuery(st, getSelectQuantidadeRequisicao());

			if (!rsQtd.next()) {
				return;
			}

			int qdt = rsQtd.getInt("qtd");

			if (qdt > 0) {
				// Page count: e.g. 130 rows gives 130 / 60 = 2, plus 2 = 4, and the loop below
				// runs five times at offsets 0, 60, 120, 180 and 240; the surplus pages are empty.
				qdt = (qdt / 60) + 2;
				int qtdOffSet = 0;
				// The set is kept across the pages. It stops a requisition, which appears once
				// per exam row, from being processed again, also when its rows span two 60-row
				// pages.
				Set<String> requisicoesSet = new HashSet<String>();

				for (int i = 0; i <= qdt; i++) {
					ResultSet rs = Conexao.executeQuery(st, getSelectRequisicao(qtdOffSet));

					while (rs.next()) {
						// A requisition appears once per exam row; its exams are loaded on the
						// first occurrence only.
						if (!requisicoesSet.contains(rs.getString("req_codigo"))) {
							ArrayList<Registro> exames = pegaExamesRequisicao(st2, rs.getString("req_codigo"));
							ArrayList<Registro> examesRel = new ArrayList<Registro>();
							for (Registro re : exames) {
								// Result XML comes from the database function for this exam and
								// material.
								String xmlResultado = getXmlResultado(st2, rs.getString("req_codigo"), re.getString("exa_codigo"), re.getInt("mco_codigo"));
								// Relationship XML is looked up from age, year-month, the layout
								// code of the agreement and destination, exam, material and
								// method.
								String xml = ExameUtil.pegaRelacionamentoExportaTextoIdade(Variaveis.filialPadrao, rs.getInt("req_idade"), rs.getString("req_anomes"), ExameUtil
										.getCodigoLayout(Variaveis.filialPadrao, rs.getString("con_codigo"), rs.getString("des_codigo")), re.getString("exa_codigo"), re.getInt("mco_codigo"),
										re.getString("met_codigo"));
								// Both values are stored before xml is replaced by an empty
								// string, so the stored xml can be null; later checks use
								// textoVazio.
								re.setValor("xmlResultado", xmlResultado);
								re.setValor("xml", xml);
								if (xml == null) {
									xml = "";
								}
								String configuracao = StringUtil.getValor(xml, "exportarsaolucas");

								// Unchecked filter keeps every exam; checked keeps only exams
								// whose relationship has an exportarsaolucas configuration.
								if (!itemRelacionamento.isSelected()) {
									examesRel.add(re);
								} else {
									if (!Funcoes.textoVazio(configuracao)) {
										examesRel.add(re);
									}
								}
							}
							// A requisition enters the list, the set and the table only when at
							// least one exam was kept.
							if (examesRel.size() > 0) {
								requisicoes.add(new Registro(rs));
								requisicoesSet.add(rs.getString("req_codigo"));
								modeloRequisicoes.addLine(new Object[] { rs.getString("req_codigo"), rs.getString("pac_nome"), examesRel });
							}
						}
					}
					// Advances to the next 60-row page after calling Conexao.arquivaSQL and
					// requesting garbage collection.
					qtdOffSet += 60;
					Conexao.arquivaSQL();
					System.gc();
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
		} finally {
			habilitarDesabilitar(true);
			spl.apagar();
		}
	}

	/**
	 * Método que aplica o último filtro utilizado.
	 */
	private void carregarParametros() {
		// Restores the filter saved by gravarParametros; missing keys leave the components at
		// their defaults.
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
			// The stored divider value is parsed with Integer.parseInt, which throws
			// NumberFormatException on non-numeric text.
			posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));
		}
	}

	/**
	 * Método que grava o último filtro utilizado.
	 */
	private void gravarParametros() {
		// Builds nested tags: filtro holding coleta, convenio, destino and exame (each with sel
		// and item) plus dataInicial and dataFinal.
		StringBuilder bui = new StringBuilder();
		bui.append(getAtributosFiltro(itemColeta, "coleta"));
		bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		bui.append(getAtributosFiltro(itemDestino, "destino"));
		bui.append(getAtributosFiltro(itemExame, "exame"));
		bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
		ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
		ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(splitCentral.getDividerLocation()));
	}

	/**
	 * Método que habilita ou desabilita componentes
	 * 
	 * @param valor
	 *                do componente
	 */
	private void habilitarDesabilitar(boolean valor) {
		tableRequisicoes.setEnabled(valor);
		// The null check covers calls before tableExames is assigned.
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
	 * Função que monta o select de acordo com o filtro selecionado.
	 * 
	 * @return retorna query para o select
	 */
	private String getSelectRequisicao(int qtdOffSet) {
		// Builds one page of the requisition query with one row per requisition and exam
		// combination, applying the date and filter conditions also used by the count query.
		StringBuilder bui = new StringBuilder("select distinct ");
		try {
			bui.append(
					"  a.req_codigo, a.req_data, g.pac_codigo, g.pac_nome, a.con_codigo, a.req_idade, a.req_anomes, a.des_codigo, g.pac_cpf, g.pac_tipopessoa, ")
					.append("  a.req_matricula, a.req_prontuario, b.exr_datadigita, cast(b.exr_datamaterial as date), a.con_codigo, a.med_conselho, a.med_crm, ")
					.append("  a.med_uf, a.req_matricula, a.req_guia, c.tpe_codigo, b.exa_codigo, ")
					.append("  a.fil_codigo, b.mco_codigo, tpe.tpe_tabelaans, dtp.dtp_codamb ").append(" from requisicao a ")
					.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ")
					.append(" left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ")
					.append(" left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ")
					.append(" left join tabelaprecoexames tpe on a.fil_codigo = tpe.fil_codigo and tpe.tpe_codigo = c.tpe_codigo ")
					.append(" left join detalhetabelapreco dtp on a.fil_codigo = dtp.fil_codigo and dtp.exa_codigo = b.exa_codigo and dtp.tpe_codigo = tpe.tpe_codigo")
					.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and a.req_excluida = false and b.exr_excluido = false ");
			// Dates are added only when verificaData accepts the text, converted to yyyy-MM-dd
			// literals; an empty field adds no bound.
			if (Funcoes.verificaData(textDataIni.getText())) {
				if (bui.length() > 0) {
					bui.append(" and ");
				}
				bui.append(" a.req_data >= '").append(Funcoes.formataData("yyyy-MM-dd", textDataIni.getText())).append("' ");
			}
			if (Funcoes.verificaData(textDataFin.getText())) {
				if (bui.length() > 0) {
					bui.append(" and ");
				}
				bui.append("a.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", textDataFin.getText())).append("' ");
			}
			if (itemColeta.isSelected()) {
				// Collection, destination and exam codes are always quoted; agreement codes are
				// written bare when numeric.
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

			// The fixed order keeps pages stable and a requisition's rows contiguous, so offset
			// and limit 60 step through the result without gaps.
			bui.append(" order by a.fil_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo ");
			bui.append(" offSet ").append(qtdOffSet).append(" limit 60 ");

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		return bui.toString();
	}

	/**
	 * Counts rows for the same joins and filters as getSelectRequisicao, so the page count matches
	 * the query it bounds.
	 */
	private String getSelectQuantidadeRequisicao() {
		StringBuilder bui = new StringBuilder("select count(1) as qtd ");
		try {
			bui.append(" from requisicao a ").append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ")
					.append(" left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ")
					.append(" left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ")
					.append(" left join tabelaprecoexames tpe on a.fil_codigo = tpe.fil_codigo and tpe.tpe_codigo = c.tpe_codigo ")
					.append(" left join detalhetabelapreco dtp on a.fil_codigo = dtp.fil_codigo and dtp.exa_codigo = b.exa_codigo and dtp.tpe_codigo = tpe.tpe_codigo")
					.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and a.req_excluida = false ");
			if (Funcoes.verificaData(textDataIni.getText())) {
				if (bui.length() > 0) {
					bui.append(" and ");
				}
				bui.append(" a.req_data >= '").append(Funcoes.formataData("yyyy-MM-dd", textDataIni.getText())).append("' ");
			}
			if (Funcoes.verificaData(textDataFin.getText())) {
				if (bui.length() > 0) {
					bui.append(" and ");
				}
				bui.append("a.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", textDataFin.getText())).append("' ");
			}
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
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		return bui.toString();
	}

	/**
	 * Loads the non-deleted exams of one requisition with material abbreviation, description, ANS
	 * table and AMB code; the exam filter is applied again so only the chosen exams come back.
	 */
	private ArrayList<Registro> pegaExamesRequisicao(Statement st, String requisicao) throws Exception {
		ArrayList<Registro> retorno = new ArrayList<Registro>();
		StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, b.mco_abreviatura, ");
		buf.append(" a.met_codigo, c.exa_descricao, a.met_codigo, a.exr_datadigita, a.exr_situacao, a.exr_datamaterial, tpe.tpe_tabelaans, dtp.dtp_codamb ")
				.append("from examerequisicao a ").append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ")
				.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ")
				.append("left join requisicao req on a.fil_codigo = req.fil_codigo and req.req_codigo = a.req_codigo ")
				.append("left join convenios con on a.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ")
				.append("left join tabelaprecoexames tpe on a.fil_codigo = tpe.fil_codigo and tpe.tpe_codigo = con.tpe_codigo ")
				.append("left join detalhetabelapreco dtp on a.fil_codigo = dtp.fil_codigo and dtp.exa_codigo = a.exa_codigo and dtp.tpe_codigo = tpe.tpe_codigo and b.mco_codigo = dtp.mco_codigo ")
				.append("where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and a.req_codigo = ").append(literalSql(requisicao)).append(" and a.exr_excluido = false ");
		if (itemExame.isSelected()) {
			addExpressao(buf, getExpressao("a.exa_codigo", itemExame.getSelecionados(0), true));
		}
		// Errors propagate to consultarRequisicoes, which stops the whole load and shows the
		// message.
		ResultSet rs = Conexao.executeQuery(st, buf);
		while (rs.next()) {
			retorno.add(new Registro(rs));
		}
		return retorno;
	}

	/**
	 * Skips null or empty expressions and prefixes the rest with "and ", so an unselected filter
	 * adds nothing.
	 */
	private void addExpressao(StringBuilder bui, String exp) {
		if (exp != null && exp.length() > 0) {
			if (bui.length() > 0)
				bui.append("and ");
			bui.append(exp).append(' ');
		}
	}

	/**
	 * Wraps a filter's selected flag and its selected codes from column 0 under the given tag
	 * name.
	 */
	private String getAtributosFiltro(CheckItemFiltro item, String nome) {
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		return StringUtil.getTag(nome, bui.toString());
	}

	/**
	 * Restores codes only when the saved sel flag is true; an unselected saved filter leaves the
	 * component untouched.
	 */
	private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
		if (StringUtil.getBoolean(atributos, "sel")) {
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
		}
	}

	/**
	 * Método que realiza a exclusão de uma requisição selecionada na tabela.
	 */
	private void excluirRequisicao() {
		// The selected row is read again for the table after removing from the list, which is
		// valid because requisicoes is not the table's model.
		if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			requisicoes.remove(tableRequisicoes.getSelectedRow());
			modeloRequisicoes.removeLine(tableRequisicoes.getSelectedRow());
		}
	}

	/**
	 * Função que realiza a exportação.
	 * 
	 * @throws ParseException
	 */
	private void exportar() throws ParseException {
		// Nothing to export when the list or the table is empty; the table is cleared after each
		// export, so a second click without a new query ends here.
		if (requisicoes == null || requisicoes.size() <= 0 || modeloRequisicoes.getRowCount() <= 0) {
			return;
		}
		StringBuilder configXmlFilial = new StringBuilder();
		try {
			// The branch's São Lucas configuration must be present; otherwise the user is warned
			// and sent to the configure button.
			configXmlFilial.append(((FilialBean) new FilialService().get(Variaveis.filialPadrao)).getConfigSaoLucas());
			if (Funcoes.textoVazio(configXmlFilial.toString())) {
				Funcoes.mensagem(this, "Configurações inválidas", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(buttonConfigurar);
				return;
			} else {
				// A validating instance lists configuration fields left empty; the export stops
				// and the configurator opens.
				ConfiguradorXml configuradorXmlValidar = ConfiguradorXml.novaInstancia(Laboratorio.getInstancia(), true);
				if (configuradorXmlValidar.getPossuiCampoVazio()) {
					SemResultadoSaoLucas sem = SemResultadoSaoLucas.novaInstancia(getTopLevelAncestor(), "Campos sem configuração");
					sem.setLocationRelativeTo(getTopLevelAncestor());
					sem.setCampoSemConfiguracao(configuradorXmlValidar.getCampoSemConfiguracao());
					sem.setVisible(true);
					configurarCampos();
					return;
				}
			}
		} catch (Exception e1) {
			// Exceptions in the configuration step are discarded and the export goes on.
			new Exception(e1);
		}

		final String MENSAGEM = "Exportando requisições... Aguarde...";
		SplashMensagem splashMensagem = new SplashMensagem();
		splashMensagem.mostrar("Exportando requisições... Aguarde...");
		int contadorLinha = 0;
		StringBuilder file = new StringBuilder();
		ArrayList<String> requisicoesSemResultado = new ArrayList<String>();
		ArrayList<String> problemas = new ArrayList<String>();
		// Table row index advanced together with the list iteration, relying on the list and the
		// table staying aligned.
		int linhaTabela = 0;
		// Record sequence for field 004 starts at 1 and rises only when a line is actually
		// written, so written lines are numbered without gaps.
		int sequenciaRegistro = 1;
		// The question about exams without relationship is asked once; Yes suppresses it for the
		// rest of the run, No abandons the export with nothing written.
		boolean semXml = false;
		for (Registro r : requisicoes) {
			try {
				ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(linhaTabela, 2);
				String requisicao = r.getString("req_codigo");
				String paciente = r.getString("pac_nome");
				String prontuario = r.getString("req_prontuario");
				String cpf = r.getString("pac_cpf");
				for (Registro re : exames) {
					String xmlResultado = re.getString("xmlResultado");
					String xml = re.getString("xml");
					if (!semXml && Funcoes.textoVazio(xml)) {
						semXml = Funcoes.mensagem(this, "A exportação possui exames sem relacionamento.\nDeseja continuar mesmo assim ?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
						if (semXml == false) {
							splashMensagem.apagar();
							return;
						}
					}
					// Exams with no result go to the report as the requisition code padded to 8, a
					// tab, then code-description; exams with a result but no relationship produce
					// no line.
					if (Funcoes.textoVazio(xmlResultado)) {
						requisicoesSemResultado.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA) + "\t" + re.getString("exa_codigo") + "-" + re.getString("exa_descricao"));
					} else {
						if (!Funcoes.textoVazio(xml)) {
							if (preencheLinhaArquivo(file, sequenciaRegistro, r, re, configXmlFilial, problemas)) {
								sequenciaRegistro++;
							}
						}
					}
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
			linhaTabela++;
		}
		try {
			modeloRequisicoes.clear();
			// The file is offered for saving only when at least one line was built and no problem
			// was recorded; any problem blocks the whole file.
			if (file.length() > 0 && problemas.isEmpty()) {
				gerarArquivoTxt(file, requisicoesSemResultado, configXmlFilial, problemas);
			}
			splashMensagem.apagar();
			// Exams without result and validation problems are then shown in one dialog.
			if (requisicoesSemResultado.size() > 0 || problemas.size() > 0) {
				SemResultadoSaoLucas sem = SemResultadoSaoLucas.novaInstancia(getTopLevelAncestor(), "Requisições sem resultado");
				sem.setLocationRelativeTo(getTopLevelAncestor());
				sem.setRequisicoes(requisicoesSemResultado, problemas);
				sem.setVisible(true);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		} finally {
			splashMensagem.apagar();
		}
	}

	/**
	 * Validates one exam of a requisition, then assembles fields 001 to 020 into a single record;
	 * returns true only when the record was appended to file.
	 */
	private boolean preencheLinhaArquivo(StringBuilder file, int sequenciaRegistro, Registro r, Registro re, StringBuilder configXmlFilial, ArrayList<String> problemas) throws ParseException {
		boolean adicionou = false;
		StringBuilder linhasRequisicao = new StringBuilder();

		// Each missing required field records a message for the requisition and returns false.
		if (Funcoes.textoVazio(r.getString("med_conselho"))) {
			problemas.add(r.getString("req_codigo") + " - campo conselho do médico não informado.");
			return false;
		}

		if (Funcoes.textoVazio(r.getString("med_crm"))) {
			problemas.add(r.getString("req_codigo") + " - campo crm do médico não informado.");
			return false;
		}

		if (Funcoes.textoVazio(r.getString("med_uf"))) {
			problemas.add(r.getString("req_codigo") + " - campo UF do médico não informado.");
			return false;
		}

		// Proceeds only when the material date exists and formats to a non-empty yyyyMMdd string;
		// otherwise a missing-date problem is recorded.
		if (re.getDate("exr_datamaterial") != null && (re.getDate("exr_datamaterial") == null || !Funcoes.textoVazio(Funcoes.formataData("yyyyMMdd", re.getDate("exr_datamaterial"))))) {

			if (Funcoes.textoVazio(r.getString("req_matricula"))) {
				problemas.add(r.getString("req_codigo") + " - campo matrícula não informado.");
				return false;
			}

			if (Funcoes.textoVazio(r.getString("req_guia"))) {
				problemas.add(r.getString("req_codigo") + " - campo código da autorização não informado (guia da requisição).");
				return false;
			}

			if (Funcoes.textoVazio(re.getString("dtp_codamb"))) {
				problemas.add(r.getString("req_codigo") + " (Exame: " + re.getString("exa_codigo") + ") - campo código AMB não informado.");
				return false;
			}

			// Field widths in order: 6, 8, 6, 6, 9, 6, 6, 7, 6, 2, 8, 17, 18, 2, 8, 15 plus 40,
			// 120, 7, 6, 2, adding up to 305.
			linhasRequisicao.append(StringUtil.removerAcentos(getObterCodigoPrestadorOperadora(configXmlFilial))); // 001
			linhasRequisicao.append(StringUtil.removerAcentos(getDataGeracaoArquivo())); // 002
			linhasRequisicao.append(StringUtil.removerAcentos(getNumeroSerquencialArquivo(configXmlFilial)));// 003
			linhasRequisicao.append(StringUtil.removerAcentos(getSequencialRegistroArquivo(sequenciaRegistro)));// 004
			linhasRequisicao.append(StringUtil.removerAcentos(getOrdemServicoLaboratorio(r, re))); // 005
			linhasRequisicao.append(StringUtil.removerAcentos(getCodigoLocalColetaExame(configXmlFilial))); // 006
			linhasRequisicao.append(StringUtil.removerAcentos(getCodigoConvenio(r, re))); // 007
			linhasRequisicao.append(StringUtil.removerAcentos(getCodigoConselhoProfissionalSolicitante(r, re))); // 008
			linhasRequisicao.append(StringUtil.removerAcentos(getNumeroConselhoProfissionalSolicitante(r, re))); // 009
			linhasRequisicao.append(StringUtil.removerAcentos(getUfConselhoProfissionalSolicitante(r, re))); // 010
			linhasRequisicao.append(StringUtil.removerAcentos(getDataColetaExame(r, re))); // 011
			linhasRequisicao.append(StringUtil.removerAcentos(getMatriculaCodigoBeneficiario(r, re))); // 012

			linhasRequisicao.append(StringUtil.removerAcentos(getNumeroAutorizacaoConvenio(r, re))); // 013
			linhasRequisicao.append(StringUtil.removerAcentos(getCodigoTabelaProcedimento(r, re))); // 014
			linhasRequisicao.append(StringUtil.removerAcentos(getCodigoTuss(r, re))); // 015

			String resultadoNumeric = StringUtil.removerAcentos(getResultadoAnaliseNumerico(r, re));
			// Field 016: a numeric result fills the 15-character part with 40 spaces after it;
			// otherwise 15 spaces come first and the text result fills the 40-character part.
			if ((!Funcoes.textoVazio(resultadoNumeric) && Funcoes.isNumeric(resultadoNumeric))) {
				linhasRequisicao.append(Funcoes.preencheVazio(resultadoNumeric, 15, Funcoes.ESQUERDA)); // 016
				linhasRequisicao.append(Funcoes.preencheVazio(StringUtil.removerAcentos(""), 40, Funcoes.DIREITA));// 016
			} else {
				linhasRequisicao.append(Funcoes.preencheVazio("", 15, Funcoes.ESQUERDA));// 016
				linhasRequisicao.append(Funcoes.preencheVazio(StringUtil.removerAcentos(getResultadoAnaliseTexto(r, re)), 40, Funcoes.DIREITA));// 016
			}

			// Both branches append the 120-character observation; the empty case skips accent
			// removal.
			if (Funcoes.textoVazio(getObservacaoResultado(r, re))) {
				linhasRequisicao.append(getObservacaoResultado(r, re)); // 017
			} else {
				linhasRequisicao.append(StringUtil.removerAcentos(getObservacaoResultado(r, re))); // 017
			}

			linhasRequisicao.append(StringUtil.removerAcentos(getCodigoConselhoProfExecutante(configXmlFilial))); // 018
			linhasRequisicao.append(StringUtil.removerAcentos(getNumeroConselhoProfExecutante(configXmlFilial))); // 019
			linhasRequisicao.append(StringUtil.removerAcentos(getUfConselhoProfExecutante(configXmlFilial))); // 020

			// A record of any other length, e.g. one-letter UF in field 010, which is truncated
			// but not padded, is dropped with no problem entry.
			if (linhasRequisicao.toString().length() == 305) {
				// Uppercased and trimmed before writing, so trailing padding of the last field is
				// not in the file.
				file.append(linhasRequisicao.toString().toUpperCase().trim());
				file.append("\n");
				adicionou = true;
			}
			linhasRequisicao.setLength(0);
		} else {
			problemas.add(r.getString("req_codigo") + " - campo data do material não informado.");
			return adicionou;
		}
		return adicionou;
	}

	/**
	 * Writes the file to the chosen path, adding .txt unless the name already ends in it in any
	 * case, then raises the file counter.
	 */
	private void gerarArquivoTxt(StringBuilder file, ArrayList<String> requisicoesSemResultado, StringBuilder configXmlFilial, ArrayList<String> problemas) throws IOException, Exception {

		JFileChooser f = ComponenteFactory.novoJFileChooser();
		f.setFileFilter(ComponenteFactory.novoFileFilter("(*.txt)", "txt"));
		if (f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			String arquivo = f.getSelectedFile().getAbsolutePath();
			if (!arquivo.toUpperCase().endsWith(".TXT")) {
				arquivo += ".txt";
			}

			StringUtil.escreverArquivoTexto(arquivo, file.toString());

			// Counter rule: nsga 7 makes field 003 of this file 000008, and 8 is stored here, so
			// the next file gets 000009; an empty nsga counts as 0.
			String xmlTag = StringUtil.getValor(configXmlFilial.toString(), "configSaoLucas");
			String valor = StringUtil.getValor(xmlTag.toString(), "nsga");
			if (Funcoes.textoVazio(valor)) {
				valor = "0";
			}
			Integer sequenciaArquivo = Integer.valueOf(valor) + 1; // Deverá ser sequencial, incrementando a cada geração do arquivo.
			StringUtil.setValor(configXmlFilial, "nsga", sequenciaArquivo.toString());
			atualizarCampoXmlSaoLucas(configXmlFilial.toString());
			Funcoes.mensagem(this, "Exportação realizada com sucesso!\nArquivo: " + arquivo, Funcoes.MENSAGEM_INFORMACAO);
		}

		// A cancelled save writes nothing and leaves the counter unchanged, but the list of exams
		// without result is still shown.
		if (requisicoesSemResultado.size() > 0) {
			SemResultadoSaoLucas sem = SemResultadoSaoLucas.novaInstancia(getTopLevelAncestor(), "Requisições sem resultado");
			sem.setLocationRelativeTo(getTopLevelAncestor());
			sem.setRequisicoes(requisicoesSemResultado, problemas);
			sem.setVisible(true);
		}
	}

	/**
	 * Field 002, the current date as yyyyMMdd, taken again for each line.
	 */
	private String getDataGeracaoArquivo() {
		return Funcoes.formataData("yyyyMMdd", Calendar.getInstance().getTime());
	}

	/**
	 * Field 020, the upe configuration value truncated to 2 and padded to 2.
	 */
	private String getUfConselhoProfExecutante(StringBuilder xml) {
		String retorno = StringUtil.getValor(StringUtil.getValor(xml.toString(), "configSaoLucas"), "upe");
		if (retorno.length() > 2) {
			retorno = retorno.substring(0, 2);
		}
		return Funcoes.preencheVazio(retorno, 2, Funcoes.DIREITA);
	}

	// 019
	private String getNumeroConselhoProfExecutante(StringBuilder xml) {
		String retorno = StringUtil.getValor(StringUtil.getValor(xml.toString(), "configSaoLucas"), "npe");
		if (retorno.length() > 6) {
			retorno = retorno.substring(0, 6);
		}
		return Funcoes.preencheVazio(retorno, 6, Funcoes.DIREITA);
	}

	// 018
	private String getCodigoConselhoProfExecutante(StringBuilder xml) {
		// Dots and hyphens are removed before truncating: 12.345-6 becomes 123456, then padded to
		// 7.
		String retorno = StringUtil.getValor(StringUtil.getValor(xml.toString(), "configSaoLucas"), "cpe");

		retorno = retorno.replaceAll("\\.", "");
		retorno = retorno.replaceAll("\\-", "");

		if (retorno.length() > 7) {
			retorno = retorno.substring(0, 7);
		}
		return Funcoes.preencheVazio(retorno, 7, Funcoes.DIREITA);
	}

	// 017
	private String getObservacaoResultado(Registro r, Registro re) {
		String resultado = getValorObsResultado(re);
		if (resultado == null) {
			resultado = "";
		}
		resultado = StringUtil.removerAcentos(resultado);
		if (resultado.length() > 120) {
			return resultado.substring(0, 120);
		}
		return Funcoes.preencheVazio(resultado, 120, Funcoes.DIREITA);
	}

	/**
	 * Takes the first configured campo of tipo textobservacao, looks up its campomodelo in
	 * lowercase in the result fields, and strips tags such as b and i, e.g. "<b>x</b>" becomes
	 * "x"; no matching campo gives an empty string.
	 */
	private String getValorObsResultado(Registro re) {
		String resultado = "";
		Map<String, Object> camposResultado = Resultado.getCamposResultado(re.getString("xmlResultado"));
		String[] campos = StringUtil.getValores(StringUtil.getValor(re.getString("xml"), "exportarsaolucas"), "campo");
		for (String campo : campos) {
			String campoModelo = StringUtil.getValor(campo, "campomodelo");
			String tipo = StringUtil.getValor(campo, "tipo");
			if (tipo.equalsIgnoreCase("textobservacao")) {
				resultado = (String) camposResultado.get(campoModelo.toLowerCase());
				break;
			}
		}

		if (resultado != null) {
			resultado = resultado.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");
		}

		return resultado;
	}

	// 016
	private String getResultadoAnaliseTexto(Registro r, Registro re) {
		Map<String, Object> camposResultado = Resultado.getCamposResultado(re.getString("xmlResultado"));
		String xml = StringUtil.getValor(re.getString("xml"), "exportarsaolucas");
		String resultado = "";
		String[] campos = StringUtil.getValores(xml, "campo");
		for (String campo : campos) {
			String campoModelo = StringUtil.getValor(campo, "campomodelo");
			String tipo = StringUtil.getValor(campo, "tipo");
			if (tipo.equalsIgnoreCase("resultadotexto")) {
				resultado = (String) camposResultado.get(campoModelo.toLowerCase());
				break;
			}
		}

		if (resultado == null) {
			resultado = "";
		}

		if (resultado != null) {
			resultado = resultado.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");
		}

		resultado = StringUtil.removerAcentos(resultado);

		if (resultado.length() > 40) {
			return resultado.substring(0, 40);
		}
		return Funcoes.preencheVazio(resultado, 40, Funcoes.DIREITA);
	}

	// 016
	private String getResultadoAnaliseNumerico(Registro r, Registro re) {
		Map<String, Object> camposResultado = Resultado.getCamposResultado(re.getString("xmlResultado"));
		String xml = StringUtil.getValor(re.getString("xml"), "exportarsaolucas");
		String resultado = "";
		String[] campos = StringUtil.getValores(xml, "campo");
		for (String campo : campos) {
			String campoModelo = StringUtil.getValor(campo, "campomodelo");
			String tipo = StringUtil.getValor(campo, "tipo");
			if (tipo.equalsIgnoreCase("resultadonumerico")) {
				resultado = (String) camposResultado.get(campoModelo.toLowerCase());
				break;
			}
		}

		if (resultado == null) {
			resultado = "";
		}

		if (resultado.length() > 15) {
			return resultado.substring(0, 15);
		}
		return Funcoes.preencheVazio(resultado, 15, Funcoes.ESQUERDA);
	}

	// 015
	private String getCodigoTuss(Registro r, Registro re) {
		String tuss = re.getString("dtp_codamb");

		tuss = tuss.trim().replaceAll("\\.", "");
		tuss = tuss.trim().replaceAll("\\-", "");

		if (tuss.length() > 8) {
			return tuss.substring(0, 8);
		}
		return Funcoes.preencheVazio(tuss, 8, Funcoes.DIREITA);
	}

	// 014
	private String getCodigoTabelaProcedimento(Registro r, Registro re) {
		if (re.getString("tpe_tabelaans").length() > 2) {
			return re.getString("tpe_tabelaans").substring(0, 2);
		}
		return Funcoes.preencheZero(r.getString("tpe_tabelaans"), 2);
	}

	// 013
	private String getNumeroAutorizacaoConvenio(Registro r, Registro re) {
		if (r.getString("req_guia").length() > 18) {
			return r.getString("req_guia").substring(0, 18);
		}
		return Funcoes.preencheVazio(r.getString("req_guia"), 18, Funcoes.DIREITA);
	}

	// 012
	private String getMatriculaCodigoBeneficiario(Registro r, Registro re) {
		if (r.getString("req_matricula").trim().length() > 17) {
			return r.getString("req_matricula").substring(0, 17);
		}

		return Funcoes.preencheVazio(r.getString("req_matricula").trim(), 17, Funcoes.DIREITA);
	}

	// 011
	private String getDataColetaExame(Registro r, Registro re) {
		try {
			return Funcoes.formataData("yyyyMMdd", re.getDate("exr_datamaterial"));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível converter data de coleta.", e.getStackTrace());
			return null;
		}
	}

	// 010
	private String getUfConselhoProfissionalSolicitante(Registro r, Registro re) {
		if (r.getString("med_uf").length() > 2) {
			return r.getString("med_uf").substring(0, 2);
		}
		return r.getString("med_uf");
	}

	// 009
	private String getNumeroConselhoProfissionalSolicitante(Registro r, Registro re) {
		String crm = r.getString("med_crm");
		if (crm == null) {
			crm = "";
		}
		crm = crm.replaceAll("\\.", "");
		if (crm.length() > 6) {
			return crm.substring(0, 6);
		}
		return Funcoes.preencheVazio(crm, 6, Funcoes.DIREITA);
	}

	// 008
	private String getCodigoConselhoProfissionalSolicitante(Registro r, Registro re) {
		String conselho = r.getString("med_conselho");
		if (conselho == null) {
			conselho = "";
		}
		conselho = conselho.replaceAll("\\.", "");
		if (conselho.length() > 7) {
			return conselho.substring(0, 7);
		}
		return Funcoes.preencheVazio(conselho, 7, Funcoes.DIREITA);
	}

	// 007
	private String getCodigoConvenio(Registro r, Registro re) {
		// requisicao.con_codigo
		if (r.getString("con_codigo").length() > 6) {
			return r.getString("con_codigo").substring(0, 6);
		}
		return Funcoes.preencheZero(r.getString("con_codigo"), 6);
	}

	// 006
	private String getCodigoLocalColetaExame(StringBuilder xml) {
		String retorno = StringUtil.getValor(StringUtil.getValor(xml.toString(), "configSaoLucas"), "clce");
		if (retorno.length() > 6) {
			retorno = retorno.substring(0, 6);
		}
		return Funcoes.preencheZero(retorno, 6);
	}

	// 005
	private String getOrdemServicoLaboratorio(Registro r, Registro re) {
		return Funcoes.preencheZero(r.getString("req_codigo"), 9);
	}

	// 003
	private String getNumeroSerquencialArquivo(StringBuilder xml) {
		String retorno = StringUtil.getValor(StringUtil.getValor(xml.toString(), "configSaoLucas"), "nsga");
		if (retorno.length() > 6) {
			retorno = retorno.substring(0, 6);
		}
		if (Funcoes.textoVazio(retorno)) {
			retorno = "0";
		}
		return Funcoes.preencheZero(Integer.parseInt(retorno) + 1, 6);
	}

	// 004
	private String getSequencialRegistroArquivo(int sequenciaRegistro) {
		return Funcoes.preencheZero(sequenciaRegistro, 6);
	}

	// 001
	private String getObterCodigoPrestadorOperadora(StringBuilder xml) {
		String retorno = StringUtil.getValor(StringUtil.getValor(xml.toString(), "configSaoLucas"), "cpo");
		if (retorno.length() > 6) {
			retorno = retorno.substring(0, 6);
		}
		return Funcoes.preencheZero(retorno, 6);
	}

	/**
	 * Returns the result produced by pegaResultadoExame for one non-deleted exam and material, an
	 * empty string when no row matches, and an empty string after showing the error when the query
	 * fails.
	 */
	private String getXmlResultado(Statement st, String requisicao, String exame, int materialColetado) {
		try {
			StringBuilder buf = new StringBuilder("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado ");
			buf.append("from examerequisicao ").append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" and req_codigo = ").append(literalSql(requisicao))
					.append(" and exa_codigo = ").append(literalSql(exame)).append(" and mco_codigo = ").append(materialColetado)
					.append(" and exr_excluido = false ");
			ResultSet rs = Conexao.executeQuery(st, buf);
			if (!rs.next()) {
				return "";
			}
			return rs.getString("exr_resultado");
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			return "";
		}
	}

	/**
	 * Método que trata o acontecimento do F2
	 */
	public void pressioneiF2() {
		if (textDataIni.hasFocus()) {
			Funcoes.mostraData(textDataIni, buttonDataIni, this, true);
		} else if (textDataFin.hasFocus()) {
			Funcoes.mostraData(textDataFin, buttonDataFin, this, true);
		}
	}

	/**
	 * Função que monta a expressão do select
	 * 
	 * @param campo
	 *                do where
	 * @param valores
	 *                selecionados pelo usuário
	 * @param aspas
	 *                para incluir
	 * @return retorna expressão para o select
	 */
	public static String getExpressao(String campo, String[] valores, boolean aspas) {
		// Example: campo a.con_codigo with values 12 and A'1, aspas false, gives (a.con_codigo =
		// 12 or a.con_codigo = 'A''1'); null or empty input gives "", which addExpressao ignores.
		if (campo != null && valores != null && valores.length > 0) {
			StringBuilder buf = new StringBuilder("(");
			for (int i = 0; i < valores.length; i++) {
				if (i > 0) {
					buf.append(" or ");
				}
				buf.append(campo).append(" = ");
				String valor = String.valueOf(valores[i]);
				// Unquoted output only when aspas is false and the value is an optional minus,
				// digits and an optional decimal part.
				if (aspas || !valor.matches("-?\\d+(\\.\\d+)?")) {
					buf.append(literalSql(valor));
				} else {
					buf.append(valor);
				}
			}
			return buf.append(")").toString();
		}
		return "";
	}

	/**
	 * Quotes a value for SQL by doubling its single quotes; a null becomes the text 'null'.
	 */
	private static String literalSql(String valor) {
		return "'" + String.valueOf(valor).replace("'", "''") + "'";
	}
}
