/*
 * Shows a Swing screen that reads a delimited text file into a grid and writes chosen columns of
 * it into the price details of a table stored in the database. The constructor loads saved user
 * settings, builds the panels and fills the table combo with the price tables of the default
 * branch. "Processar" reads the file on a worker thread and replaces the grid model with one row
 * per well-formed line. "Importar" then runs one SQL update per grid row on another worker thread,
 * using that model, the selected table and the column numbers typed in. modeloExames exists only
 * after a file has been processed, so import needs that step first. Closing saves the settings
 * back.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

/**
 * Classe de Importação de Tabelas de Preço
 */

public class ImportacaoTabelaPreco extends JPanel implements ActionListener {

	/**
	 * Parsed from a string, so the leading zero is dropped and the stored value is 500800000; it
	 * is exposed through getModuloAcesso.
	 */
	private final static long ACESSO = Long.parseLong("0500800000");

	//
	// Declaracao dos Componentes da Tela
	//

	// Paineis
	private JPanel panelCentral = ComponenteFactory.novoJPanel(new BorderLayout(), null);
	/**
	 * Row 0 holds the path, the open button and the process button; row 1 holds a nested panel
	 * with the delimiter, the column fields and the quotes checkbox.
	 */
	private JPanel panelArquivo = ComponenteFactory.novoJPanel(new GridBagLayout(), null);
	private JLabel labelArquivo = ComponenteFactory.novoJLabel("Arquivo:", new Dimension(80, 20));
	private TTextField textArquivo = ComponenteFactory.novoTTextField(255, 3);
	private JButton buttonAbrirArquivo = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonProcessarArquivo = ComponenteFactory.novoJButton("Processar", 'P', this, null, null);
	private JCheckBox checkRemoveAspas = ComponenteFactory.novoJCheckBox("Remove aspas", 'R');
	private JLabel labelDelimitador = ComponenteFactory.novoJLabel("Delimitador:", new Dimension(80, 20));
	/**
	 * This text goes straight to String.split, which reads it as a regular expression, not as a
	 * literal character.
	 */
	private TTextField textDelimitador = ComponenteFactory.novoTTextField(1, 3);
	private JLabel labelColunaExame = ComponenteFactory.novoJLabel("Coluna Exame:", new Dimension(100, 20));
	/**
	 * Holds a grid model column index read by importarTabela; column 0 of the model is the line
	 * number, so file field n (counted from 0) sits in model column n + 1.
	 */
	private TTextField textColunaExame = ComponenteFactory.novoTTextField(1, 1);
	private JLabel labelColunaMaterial = ComponenteFactory.novoJLabel("Coluna Material:", new Dimension(100, 20));
	private TTextField textColunaMaterial = ComponenteFactory.novoTTextField(1, 1);

	/**
	 * Top side of splitCentral: the grid fills the centre and the table and column controls sit
	 * below it.
	 */
	private JPanel panelItens = ComponenteFactory.novoJPanel(new BorderLayout(), null);

	// Tabela de Exames
	private ModeloGridTable modeloExames;
	private JTable tableExames;
	/**
	 * Its viewport gets a new JTable each time a file is processed.
	 */
	private JScrollPane scrollExames = new JScrollPane();
	/**
	 * A single renderer is shared by every grid built here; choosing a file clears it, and a
	 * finished import marks the AMB and Valor columns in yellow.
	 */
	private CorTableCellRenderer renderer = new CorTableCellRenderer();

	private JPanel panelTabela = ComponenteFactory.novoJPanel(new GridBagLayout(), null);
	private JLabel labelTabela = ComponenteFactory.novoJLabel("Tabela:", new Dimension(85, 20));
	private JComboBox comboTabelas = ComponenteFactory.novoJComboBox(this);
	private JLabel labelAMB = ComponenteFactory.novoJLabel("Coluna AMB:", new Dimension(90, 20));
	/**
	 * Must be 4 or more and different from the Valor column, or importarTabela refuses to run.
	 */
	private TTextField textColunaAMB = ComponenteFactory.novoTTextField(3, 1);
	private JLabel labelValor = ComponenteFactory.novoJLabel("Coluna Valor:", new Dimension(90, 20));
	private TTextField textColunaValor = ComponenteFactory.novoTTextField(3, 1);
	private JButton buttonImportar = ComponenteFactory.novoJButton("Importar", 'I', this, null, null);

	// Console de Retorno
	private JPanel panelRetorno = ComponenteFactory.novoJPanel(new BorderLayout(), null);
	/**
	 * Left pane of the result area: one line per imported grid row, success or not found.
	 */
	private JTextArea textStatus = new JTextArea();
	/**
	 * Right pane: lines with the wrong field count and SQL failures.
	 */
	private JTextArea textErros = new JTextArea();
	private JScrollPane scrollStatus = new JScrollPane(textStatus);
	private JScrollPane scrollErros = new JScrollPane(textErros);
	private JSplitPane splitRetorno = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollStatus, scrollErros);

	/**
	 * Splits the grid area from the status and error panes below it.
	 */
	private JSplitPane splitCentral = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelItens, splitRetorno);

	private JPanel panelBotoes = ComponenteFactory.novoJPanel(new FlowLayout(FlowLayout.RIGHT), null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);

	//
	// Declaracao dos Parametros de Usuario
	//

	private static final String POSICAO_DIVISOR_CENTRAL = "ImportacaoTabelaPreco.posicaoDivisorCentral";
	/**
	 * Keys under which settings are stored in ParametrosUsuarios: carregarParametros reads them at
	 * build time and gravarParametros writes them when the screen closes.
	 */
	private static final String POSICAO_DIVISOR_RETORNO = "ImportacaoTabelaPreco.posicaoDivisorRetorno";
	private static final String ULTIMA_IMPORTACAO = "ImportacaoTabelaPreco.ultimaImportacao";

	private static final String REMOVE_ASPAS_IMPORTACAO = "ImportacaoTabelaPreco.removeAspasImportacao";
	private static final String DELIMITADOR_IMPORTACAO = "ImportacaoTabelaPreco.delimitadorImportacao";
	private static final String COLUNA_EXAME_IMPORTACAO = "ImportacaoTabelaPreco.colunaExameImportacao";
	private static final String COLUNA_MATERIAL_IMPORTACAO = "ImportacaoTabelaPreco.colunaMaterialImportacao";
	private static final String ARQUIVO_IMPORTACAO = "ImportacaoTabelaPreco.arquivoImportacao";

	/**
	 * Divider positions in pixels, used only when no saved value exists.
	 */
	private int posicaoDivisorCentral = 350;
	private int posicaoDivisorRetorno = 350;

	/**
	 * Holds the same TabelaPreco objects added to comboTabelas.
	 */
	private ArrayList<TabelaPreco> tabelas = new ArrayList<>();

	/**
	 * Set in importarTabela before the worker thread starts, and used by that thread for every
	 * update.
	 */
	private Statement st;

	/**
	 * Construtor Padrão da Classe
	 */
	public ImportacaoTabelaPreco() {
		// All setup happens here, so each new instance runs the database query of carregarTabelas.
		construirTela();
	}

	/**
	 * Construção da Tela
	 */
	private void construirTela() {

		setLayout(new BorderLayout());

		Funcoes.criaBarraDescricao(this, "Importação de Tabela de Preço", "Realiza a importação de tabelas de preço no formato CSV",
				"importar_csv.jpg");

		// Runs before configuraSplitsScroll so saved divider positions are already in the fields
		// when the splits are set, and before the combo is filled.
		carregarParametros();

		add(panelCentral, BorderLayout.CENTER);

		criaPanelArquivo();
		criaPanelIntes();
		criaPanelTabela();
		configuraSplitsScroll();
		criarPanelBotoes();

		textStatus.setEditable(false);
		textErros.setEditable(false);

		// Runs last; a SQLException only shows a message and leaves the combo empty.
		carregarTabelas();

	}

	private void criaPanelArquivo() {

		GridBagConstraints cons = new GridBagConstraints();

		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.ipadx = 5;
		cons.weightx = 0.0;
		cons.gridx = 0;
		cons.gridy = 0;
		panelArquivo.add(labelArquivo, cons);

		textArquivo.setMinimumSize(new Dimension(200, 20));
		textArquivo.setPreferredSize(new Dimension(200, 20));
		cons.weightx = 1.0;
		cons.gridx = 1;
		cons.ipadx = 5;
		panelArquivo.add(textArquivo, cons);

		cons.weightx = 0.0;
		cons.gridx = 2;
		cons.ipadx = 5;
		buttonAbrirArquivo.setFocusable(false);
		buttonAbrirArquivo.setPreferredSize(new Dimension(20, 20));
		buttonAbrirArquivo.setMinimumSize(new Dimension(20, 20));
		panelArquivo.add(buttonAbrirArquivo, cons);

		cons.weightx = 0.0;
		cons.gridx = 3;
		cons.ipadx = 5;
		buttonProcessarArquivo.setFocusable(false);
		buttonProcessarArquivo.setPreferredSize(new Dimension(100, 20));
		buttonProcessarArquivo.setMinimumSize(new Dimension(100, 20));
		panelArquivo.add(buttonProcessarArquivo, cons);

		// Nested panel spanning the whole second row (gridwidth REMAINDER), so its fields line up
		// on their own grid.
		JPanel temp = new JPanel(new GridBagLayout());

		cons.weightx = 0.0;
		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.gridx = 0;
		cons.gridy = 1;
		panelArquivo.add(temp, cons);

		// Fresh constraints so the fill, weight and gridwidth of the first row do not carry into
		// the nested panel.
		cons = new GridBagConstraints();
		cons.ipadx = 5;
		cons.gridx = 0;
		cons.gridy = 0;
		temp.add(labelDelimitador, cons);

		cons.gridx = 1;
		cons.ipadx = 5;
		textDelimitador.setMinimumSize(new Dimension(50, 20));
		textDelimitador.setPreferredSize(new Dimension(50, 20));
		temp.add(textDelimitador, cons);

		cons.ipadx = 5;
		cons.gridx = 2;
		cons.gridy = 0;
		temp.add(labelColunaExame, cons);

		cons.gridx = 3;
		cons.ipadx = 5;
		textColunaExame.setMinimumSize(new Dimension(50, 20));
		textColunaExame.setPreferredSize(new Dimension(50, 20));
		temp.add(textColunaExame, cons);

		cons.ipadx = 5;
		cons.gridx = 2;
		cons.gridy = 0;
		temp.add(labelColunaExame, cons);

		cons.gridx = 3;
		cons.ipadx = 5;
		textColunaExame.setMinimumSize(new Dimension(50, 20));
		textColunaExame.setPreferredSize(new Dimension(50, 20));
		temp.add(textColunaExame, cons);

		cons.ipadx = 5;
		cons.gridx = 4;
		cons.gridy = 0;
		temp.add(labelColunaMaterial, cons);

		cons.gridx = 5;
		cons.ipadx = 5;
		textColunaMaterial.setMinimumSize(new Dimension(50, 20));
		textColunaMaterial.setPreferredSize(new Dimension(50, 20));
		temp.add(textColunaMaterial, cons);

		// Only the checkbox gets horizontal fill and weight, so it takes any extra width and the
		// fields keep their size.
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1.0;

		cons.ipadx = 5;
		cons.gridx = 6;
		temp.add(checkRemoveAspas, cons);

		panelCentral.add(panelArquivo, BorderLayout.NORTH);

	}

	private void criaPanelIntes() {

		panelItens.add(scrollExames, BorderLayout.CENTER);

	}

	/**
	 * Places the table combo, the AMB and Valor column fields and the import button in one row
	 * under the grid.
	 */
	private void criaPanelTabela() {

		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;

		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0.0;
		cons.gridwidth = 1;
		panelTabela.add(labelTabela, cons);

		cons.weightx = 1.0;
		comboTabelas.setMinimumSize(new Dimension(200, 20));
		comboTabelas.setPreferredSize(new Dimension(200, 20));
		cons.gridx = 1;
		panelTabela.add(comboTabelas, cons);

		cons.weightx = 0.0;
		cons.gridx = 2;
		panelTabela.add(labelAMB, cons);

		textColunaAMB.setMinimumSize(new Dimension(50, 20));
		textColunaAMB.setPreferredSize(new Dimension(50, 20));
		cons.gridx = 3;
		panelTabela.add(textColunaAMB, cons);

		cons.gridx = 4;
		panelTabela.add(labelValor, cons);

		textColunaValor.setMinimumSize(new Dimension(50, 20));
		textColunaValor.setPreferredSize(new Dimension(50, 20));
		cons.gridx = 5;
		panelTabela.add(textColunaValor, cons);

		cons.gridx = 6;
		panelTabela.add(buttonImportar, cons);

		panelItens.add(panelTabela, BorderLayout.SOUTH);

	}

	/**
	 * Static, so the access code can be read without building the screen.
	 */
	public static long getModuloAcesso() {
		return ACESSO;
	}

	/**
	 * Each setting is applied only if a saved value exists; stored divider values go through
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException during construction.
	 */
	private void carregarParametros() {

		if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR_CENTRAL)) {
			posicaoDivisorCentral = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR_CENTRAL));
		}

		if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR_RETORNO)) {
			posicaoDivisorRetorno = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR_RETORNO));
		}

		if (ParametrosUsuarios.contemParametro(REMOVE_ASPAS_IMPORTACAO)) {
			checkRemoveAspas.setSelected(Boolean.parseBoolean(ParametrosUsuarios.getValor(REMOVE_ASPAS_IMPORTACAO)));
		}

		if (ParametrosUsuarios.contemParametro(DELIMITADOR_IMPORTACAO)) {
			textDelimitador.setText(ParametrosUsuarios.getValor(DELIMITADOR_IMPORTACAO));
		}

		if (ParametrosUsuarios.contemParametro(COLUNA_EXAME_IMPORTACAO)) {
			textColunaExame.setText(ParametrosUsuarios.getValor(COLUNA_EXAME_IMPORTACAO));
		}

		if (ParametrosUsuarios.contemParametro(COLUNA_MATERIAL_IMPORTACAO)) {
			textColunaMaterial.setText(ParametrosUsuarios.getValor(COLUNA_MATERIAL_IMPORTACAO));
		}

		if (ParametrosUsuarios.contemParametro(ARQUIVO_IMPORTACAO)) {
			textArquivo.setText(ParametrosUsuarios.getValor(ARQUIVO_IMPORTACAO));
		}

	}

	/**
	 * Stores the current divider positions, which the user may have dragged, together with the
	 * field contents, so the next opening restores them.
	 */
	private void gravarParametros() {

		ParametrosUsuarios.setValor(POSICAO_DIVISOR_CENTRAL, String.valueOf(splitCentral.getDividerLocation()));
		ParametrosUsuarios.setValor(POSICAO_DIVISOR_RETORNO, String.valueOf(splitRetorno.getDividerLocation()));
		ParametrosUsuarios.setValor(REMOVE_ASPAS_IMPORTACAO, checkRemoveAspas.isSelected() ? "true" : "false");
		ParametrosUsuarios.setValor(DELIMITADOR_IMPORTACAO, textDelimitador.getText());
		ParametrosUsuarios.setValor(COLUNA_EXAME_IMPORTACAO, textColunaExame.getText());
		ParametrosUsuarios.setValor(COLUNA_MATERIAL_IMPORTACAO, textColunaMaterial.getText());
		ParametrosUsuarios.setValor(ARQUIVO_IMPORTACAO, textArquivo.getText());

	}

	private void configuraSplitsScroll() {

		panelCentral.add(splitCentral, BorderLayout.CENTER);
		splitCentral.setBorder(null);
		splitCentral.setDividerSize(3);
		splitCentral.setDividerLocation(posicaoDivisorCentral);

		splitRetorno.setBorder(null);
		splitRetorno.setDividerSize(3);
		splitRetorno.setDividerLocation(posicaoDivisorRetorno);

		scrollErros.setBorder(BorderFactory.createTitledBorder("Erros"));
		scrollStatus.setBorder(BorderFactory.createTitledBorder("Status"));

	}

	private void criarPanelBotoes() {
		panelBotoes.add(buttonFechar);
		panelCentral.add(panelBotoes, BorderLayout.SOUTH);
	}

	/**
	 * Dispatches by event source; the four buttons are the listeners registered with this panel
	 * through the factory.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		Object o = e.getSource();

		if (o == buttonFechar) {

			// Settings are saved before the panel is hidden and taken off its parent.
			gravarParametros();

			setVisible(false);
			if (getParent() != null) {
				// Clears every child of the parent container, not just this panel.
				getParent().removeAll();
			}

		} else if (o == buttonAbrirArquivo) {
			abrirArquivo();
		} else if (o == buttonProcessarArquivo) {
			processarArquivo();
		} else if (o == buttonImportar) {
			importarTabela();
		}

	}

	/**
	 * Seleciona o Arquivo de Importação
	 */
	private void abrirArquivo() {

		JFileChooser f = ComponenteFactory.novoJFileChooser();
		FileFilter flt = ComponenteFactory.novoFileFilter("(*.csv)", "csv");

		f.setFileFilter(flt);

		if (f.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			textArquivo.setText(f.getSelectedFile().getAbsolutePath());
		}

		// Runs even when the dialog is cancelled, so earlier column highlighting is dropped either
		// way.
		renderer.limpar();
	}

	/**
	 * Carrega o Arquivo para ser Processado
	 */
	private void processarArquivo() {

		// The file is read and parsed off the event thread, so the screen stays responsive with
		// large files.
		new Thread() {
			public void run() {

				if (Funcoes.textoVazio(textArquivo.getText())) {
					return;
				}

				String delimitador = textDelimitador.getText();
				// Zero means the first line is both used to count columns and imported as a data
				// row.
				int linhasPula = 0;
				String arquivo = "";

				try {
					arquivo = StringUtil.lerArquivoTexto(textArquivo.getText());
				} catch (Exception e1) {
					Funcoes.mensagem(null, "Não foi possível ler o arquivo.\nMensagem: " + e1.getMessage(), Funcoes.MENSAGEM_ERRO);
					return;
				}

				// Lines are split on "\n" or "\r\n", so Windows line endings leave no "\r" at the
				// end of each line's last field.
				String[] linhas = arquivo.split("\r?\n");

				// Field count of the first line plus one for the line-number column; for "A;B;C;D"
				// with delimiter ";" this gives 4 + 1 = 5 model columns.
				int qtdeColunas = linhas[linhasPula].split(delimitador).length + 1;
				String[] nomeColunas = new String[qtdeColunas];
				int[] tamanhoColunas = new int[qtdeColunas];

				// Model columns 0 to 4 get fixed headers and sizes; any column from 5 on is named
				// "Col n".
				nomeColunas[0] = "Linha";
				tamanhoColunas[0] = 35;

				nomeColunas[1] = "Exa.";
				tamanhoColunas[1] = 70;

				nomeColunas[2] = "Mat.";
				tamanhoColunas[2] = 70;

				nomeColunas[3] = "Exame";
				tamanhoColunas[3] = 85;

				nomeColunas[4] = "Material";
				tamanhoColunas[4] = 85;

				for (int i = 5; i < qtdeColunas; i++) {
					nomeColunas[i] = "Col " + Integer.toString(i);
					tamanhoColunas[i] = 75;
				}

				// A new model and table replace the previous ones, so rows from an earlier file
				// are discarded.
				modeloExames = new ModeloGridTable(nomeColunas);
				tableExames = ComponenteFactory.novoJTable(modeloExames, null, tamanhoColunas);
				tableExames.setDefaultRenderer(Object.class, renderer);
				tableExames.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				scrollExames.setViewportView(tableExames);

				for (int linha = linhasPula; linha < linhas.length; linha++) {
					try {
						String lin[] = new String[qtdeColunas];
						String cols[];

						// Quotes are stripped from the whole line before splitting, so a delimiter
						// inside quotes still splits the field.
						if (checkRemoveAspas.isSelected()) {
							cols = StringUtil.removeCaractere(linhas[linha], '"').split(delimitador);
						} else {
							cols = linhas[linha].split(delimitador);
						}

						// String.split drops trailing empty fields, so "a;b;;" yields 2 fields; a
						// line like that is reported here and left out of the grid.
						if (cols.length + 1 != qtdeColunas) {
							textErros.append("Erro na linha : " + Integer.toString(linha + 1) + " (Colunas diferentes)\n");
						} else {

							// Line numbers shown in the grid and in the error messages start at 1.
							lin[0] = Integer.toString(linha + 1);

							for (int i = 1; i < qtdeColunas; i++) {
								lin[i] = cols[i - 1];
							}

							modeloExames.addLine(lin);
						}

					} catch (Exception e) {
						textErros.append(" 1 - Erro na linha : " + Integer.toString(linha) + "(" + e.getMessage() + ")\n");
					}

				}

				// Repaints the panel so the new table shows.
				repaint();

			}
		}.start();

	}

	/**
	 * Carrega as Tabelas de Preço da Filial Padrão
	 */
	private void carregarTabelas() {

		// Reads code and description of every price table for Variaveis.filialPadrao, sorted by
		// description, and adds each one to both tabelas and the combo.
		try {

			StringBuilder sql = new StringBuilder();

			sql.append("select tpe_codigo, tpe_descricao ");
			sql.append("from tabelaprecoexames ");
			sql.append("where fil_codigo = ").append(Variaveis.filialPadrao);
			sql.append(" order by tpe_descricao");

			// This local statement is separate from the field st and is closed after the loop.
			Statement st = Conexao.getStatement();
			ResultSet rs = Conexao.executeQuery(st, sql.toString());

			tabelas.clear();

			while (rs.next()) {
				TabelaPreco tab = new TabelaPreco();
				tab.codigo = rs.getInt("tpe_codigo");
				tab.descricao = rs.getString("tpe_descricao");
				tabelas.add(tab);
				comboTabelas.addItem(tab);
			}

			st.close();

		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoTabelaPreco: 370");
		}

	}

	/**
	 * Executa a Importação dos Valores no SQL
	 */
	private void importarTabela() {

		// The statement is obtained on the event thread. Only the error pane is cleared, so status
		// lines build up across imports.
		st = Conexao.getStatement();
		textErros.setText("");

		new Thread() {

			public void run() {

				// Integer.parseInt throws NumberFormatException on empty or non-numeric text,
				// which ends the worker thread before any update runs.
				int colAMB = Integer.parseInt(textColunaAMB.getText());
				int colValor = Integer.parseInt(textColunaValor.getText());
				int colExame = Integer.parseInt(textColunaExame.getText());
				int colMaterial = Integer.parseInt(textColunaMaterial.getText());

				// Somente permite Colunas a partir da 4 e diferentes
				if (!(colAMB < 4 || colValor < 4 || colAMB == colValor)) {

					StringBuilder sql = new StringBuilder();

					String amb;
					String valor;
					String exame;
					String material;

					// The selected table's codigo limits every update to that table.
					TabelaPreco tab = (TabelaPreco) comboTabelas.getSelectedItem();

					// Walks every grid row; each row leads to exactly one update statement.
					for (int linha = 0; linha < modeloExames.getRowCount(); linha++) {

						amb = modeloExames.getValueAt(linha, colAMB).toString();
						// A decimal comma becomes a point, so "12,50" is turned into "12.50"
						// before the numeric check.
						valor = modeloExames.getValueAt(linha, colValor).toString().replace(',', '.');
						exame = modeloExames.getValueAt(linha, colExame).toString().trim();
						material = modeloExames.getValueAt(linha, colMaterial).toString();

						// An empty or non-numeric value is written as the SQL literal null; only
						// values that pass Funcoes.isNumeric go through limpaDecimal.
						valor = !Funcoes.textoVazio(valor) && Funcoes.isNumeric(valor) ? Funcoes.limpaDecimal(valor) : "null";

						// Aspas simples duplicadas e material somente numerico para nao alterar o comando SQL
						sql.setLength(0);
						sql.append("update detalhetabelapreco set dtp_valor = ").append(valor).append(",");
						sql.append(" dtp_codamb = '").append(amb.replace("'", "''")).append("', ");
						sql.append(" dtp_proibido = false");
						sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
						sql.append(" and tpe_codigo = ").append(tab.codigo);
						sql.append(" and exa_codigo = '").append(exame.replace("'", "''")).append("'");
						// A non-numeric material gives "mco_codigo = null", which in SQL matches
						// no row, so that row is reported as not found.
						sql.append(" and mco_codigo = ").append(Funcoes.isNumeric(material.trim()) ? material.trim() : "null");

						try {

							// The affected-row count decides the message: more than zero means
							// success, zero means no detail row matched exame, material and table.
							if(Conexao.executeUpdate(Variaveis.filialPadrao, st, sql.toString()) > 0){
								textStatus.append("Exa: " + exame + " /Mat: " + material + "  --> Importado com sucesso\n");
							}
							else {
								textStatus.append("Exa: " + exame + " /Mat: " + material + "  --> Exame/Material Não localizado\n");
							}

							Conexao.arquivaSQL();

						} catch (SQLException e) {
							// A failing row is logged and anulaSQL is called, and the loop goes on
							// to the next row.
							try {
								textErros.append("Exa: " + exame + " /Mat: " + material + "  --> Erro ao importar (" + e.getMessage() + ")\n");
								Conexao.anulaSQL();
							} catch (SQLException e1) {
								e1.printStackTrace();
							}

						}

					}

					// Shown once after every row has been tried, whatever the count of failures.
					Funcoes.mensagem(null, "Importação concluida!", Funcoes.MENSAGEM_INFORMACAO);

					// Marks the two written columns in the shared renderer; the repaint below
					// makes the colours show.
					renderer.setCorColuna(Color.YELLOW, colAMB);
					renderer.setCorColuna(Color.YELLOW, colValor);

					repaint();

				} else {
					// Shown when the AMB or Valor column check fails; no statement runs in that
					// case.
					Funcoes.mensagem(null, "As colunas AMB e Valor estão fora do escopo permitido!", Funcoes.MENSAGEM_ERRO);
				}

			}

		}.start();

	}

}
