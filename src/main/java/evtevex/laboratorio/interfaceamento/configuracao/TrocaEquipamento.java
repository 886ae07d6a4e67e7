/*
 * Moves exam and material interfacing setups from a source equipment to a destination equipment,
 * together with the interface requests and split-exam records still waiting on the source. The
 * constructor builds the dialog and ends with loadExames, which fills the left table with one
 * Object[] per exam, indexed by the EXM_ and INT_ constants. transferirExame moves rows between
 * the left and selected tables, pulling related split exams along. While rows are selected, both
 * equipment combos stay locked. Selecting a chosen exam shows its methods, where a double click or
 * space marks the default. The Transferir button then runs transferirExamesSelecionados, which
 * writes every chosen row to the database and reloads.
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.CodString;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.TabelaModelada;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

/**
 * The source combo holds EquipamentoFilial items and the destination combo holds CodString items.
 * Every handler casts getSelectedItem() to those types, so both combos must keep those item types.
 * All buttons and the source combo report to the one actionPerformed below.
 */
public class TrocaEquipamento extends JDialog implements ActionListener {

	// Campos do Vetor dos exames
	private static final int EXM_CODIGO = 0;
	/**
	 * Indexes into each exam row array. The first three line up with the three headings given to
	 * the exam tables. The rest hold data computed in loadExames that travels with the row when it
	 * moves between tables.
	 */
	private static final int EXM_DESCRICAO = 1;
	private static final int EXM_MATERIAL = 2;
	private static final int EXM_MATCODIGO = 3; 
	private static final int INT_CODIGO = 4;
	private static final int FIL_CODIGO = 5;
	private static final int EXM_DESMEMBRADO = 6;
	private static final int EXM_METODOS = 7;
	private static final int INT_NAOENVIADOS = 8;
	private static final int INT_PENDENTES = 9;
	private static final int INT_PRONTOS = 10;
	/**
	 * Equals INT_PRONTOS + 1, the length loadExames gives each row: 10 + 1 = 11.
	 */
	private static final int EXM_COLUNAS = 11;

	// Campos do Vetor dos Métodos
	private static final int MET_CODIGO = 0;
	/**
	 * Indexes into each method row array built by getExamesMetodos. MET_PADRAO holds the string
	 * "t" for the default method and "f" for the others.
	 */
	private static final int MET_DESCRICAO = 1;
	private static final int MET_PADRAO = 2;
	/**
	 * Length of each method row array, three slots.
	 */
	private static final int MET_COLUNAS = 3;

	/**
	 * These two strings are the items of comboMudarSituacao. Later checks compare the selected
	 * item to the STATUS_NAOENVIADO field with ==, so the combo must be given these same field
	 * objects.
	 */
	private String STATUS_NAOENVIADO = "Não Enviado";
	private String STATUS_PENDENTE = "Pendente";

	private JPanel panelEquipamento = new JPanel(new FlowLayout(FlowLayout.LEFT));
	/**
	 * Filled in the constructor from the caller's list of EquipamentoFilial. Changing it reloads
	 * the exam list.
	 */
	private JComboBox comboEquipamentoOrigem;
	/**
	 * Filled from BDUtil.getInterfaces for Variaveis.filialPadrao. Its CodString code is the
	 * int_codigo written by the transfer.
	 */
	private JComboBox comboEquipamentoDestino;
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton buttonFechar = new BotaoNavegavel("Fechar", 'F');
	private JButton buttonTransferir = new BotaoNavegavel("Transferir", 'T');

	/**
	 * Exams configured on the source equipment that are still available to pick.
	 */
	TabelaModelada tabelaExames = new TabelaModelada(new String[] { "Código", "Descrição", "Mat" });
	JScrollPane scrollExames = new JScrollPane(tabelaExames);

	/**
	 * Exams picked for transfer. Its row selection drives what the methods table shows.
	 */
	TabelaModelada tabelaSelecionado = new TabelaModelada(new String[] { "Código", "Descrição", "Mat" });
	JScrollPane scrollSelecionado = new JScrollPane(tabelaSelecionado);

	/**
	 * Methods of the exam selected in tabelaSelecionado. RendererMetodos shades the row whose
	 * MET_PADRAO is "t".
	 */
	TabelaModelada tabelaMetodoExame = new TabelaModelada(new String[] { "Código", "Descrição" });
	JScrollPane scrollMetodoExame = new JScrollPane(tabelaMetodoExame);

	JPanel panelCentroExames = new JPanel(new BorderLayout());
	JPanel panelBotoesTroca = new JPanel(new GridBagLayout());
	JButton buttonAdicionarExame = new JButton(">");
	JButton buttonRemoverExame = new JButton("<");

	JPanel panelCheckBox = new JPanel(new GridBagLayout());
	/**
	 * When checked, requests with situation 0 move to the destination. This is also the situation
	 * INT_NAOENVIADOS counts.
	 */
	JCheckBox checkExameNaoEnviados = new JCheckBox("Mover exames não enviados");
	/**
	 * When checked, requests with situation 1 move, optionally reset to 0 according to
	 * comboMudarSituacao.
	 */
	JCheckBox checkExameEnviados = new JCheckBox("Mover exames pendentes");

	/**
	 * Field initializers run in declaration order, so STATUS_NAOENVIADO and STATUS_PENDENTE
	 * already hold their text here. Moving those declarations below this line would fill the combo
	 * with nulls.
	 */
	JComboBox comboMudarSituacao = ComponenteFactory.novoJComboBox(new String[] {STATUS_NAOENVIADO, STATUS_PENDENTE});

	JPanel panelCentro = new JPanel(new BorderLayout());

	/**
	 * The equipment list must have at least one item: loadExames runs at the end of this
	 * constructor and reads fields from the source combo's selected item.
	 */
	public TrocaEquipamento(JFrame owner, ArrayList<EquipamentoFilial> equipamentos) {
		super(owner);
		setTitle("Troca de exames entre equipamentos");
		setModal(true);
		setResizable(false);
		// The window's close button does nothing. The dialog only hides through Fechar, which
		// calls setVisible(false) and lets the modal caller resume.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setSize(new Dimension(650, 550));
		setLayout(new BorderLayout());
		setLocationRelativeTo(owner);

		// Both boxes start checked, so by default both not-sent and pending requests go to the
		// destination.
		checkExameEnviados.setSelected(true);
		checkExameNaoEnviados.setSelected(true);

		// If building the combos throws SQLException, the trace is only printed and the
		// constructor goes on.
		try {
			Statement st = Conexao.getStatement();

			panelEquipamento.add(new JLabel("Equipamento Origem"));
			comboEquipamentoOrigem = ComponenteFactory.novoJComboBox(equipamentos.toArray());
			panelEquipamento.add(comboEquipamentoOrigem);
			panelEquipamento.add(new JLabel("Equipamento Destino"));
			// The destination list comes from the default branch, not from the caller's list, so
			// its items are CodString rather than EquipamentoFilial.
			comboEquipamentoDestino = ComponenteFactory.novoJComboBox(BDUtil.getInterfaces(Variaveis.filialPadrao));
			panelEquipamento.add(comboEquipamentoDestino);
			add(panelEquipamento, BorderLayout.NORTH);

			Conexao.fecharStatement(st);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Registered after the combo is filled, so building it does not trigger a reload.
		comboEquipamentoOrigem.addActionListener(this);

		buttonFechar.addActionListener(this);
		buttonTransferir.addActionListener(this);
		panelBotoes.add(buttonTransferir);
		panelBotoes.add(buttonFechar);
		add(panelBotoes, BorderLayout.SOUTH);

		// Fixes the code column (0) at 50 and the material column (2) at 40 in both exam tables.
		tabelaExames.forceSize(0, 50);
		tabelaExames.forceSize(2, 40);
		tabelaSelecionado.forceSize(0, 50);
		tabelaSelecionado.forceSize(2, 40);
		tabelaMetodoExame.forceSize(0, 50);
		// Registered for Object.class, so every cell of the methods table passes through
		// RendererMetodos.
		tabelaMetodoExame.setDefaultRenderer(Object.class, new RendererMetodos());

		// Keeps the methods table in step with the row selected among the chosen exams.
		tabelaSelecionado.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events fired while a selection is still changing, so the
				// methods load once per change.
				if (!e.getValueIsAdjusting())
				{
					int row = tabelaSelecionado.getSelectedRow();
					// After rows are removed, the selection can be -1 or point past the end. In
					// that case the methods table is emptied instead of read.
					if (row >= 0 && row < tabelaSelecionado.getRowCount())
						exibirMetodos(row);
					else
						while (tabelaMetodoExame.getRowCount() > 0)
							tabelaMetodoExame.deleteRow(0);
				}

			}
		});

		// A double click on a method makes it the default for the selected exam.
		tabelaMetodoExame.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (tabelaMetodoExame.getSelectedRow() >= 0 && e.getClickCount() == 2)
					trocarMetodo(tabelaMetodoExame.getSelectedRow());
			}
		});

		// The space key does the same as a double click, for keyboard users.
		tabelaMetodoExame.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (tabelaMetodoExame.getSelectedRow() >= 0 && e.getKeyCode() == KeyEvent.VK_SPACE)
					trocarMetodo(tabelaMetodoExame.getSelectedRow());
			}
		});

		JPanel panelExames = new JPanel(new BorderLayout());
		panelExames.add(scrollExames);
		panelExames.setBorder(ComponenteFactory.novoTitledEtchedBorder("Exames"));
		// The two exam panels are 250 wide each, leaving the middle of the 650-wide dialog for the
		// arrow buttons.
		panelExames.setPreferredSize(new Dimension(250, 380));

		JPanel panelSelecionado = new JPanel(new BorderLayout());
		panelSelecionado.add(scrollSelecionado, BorderLayout.CENTER);
		panelSelecionado.setBorder(ComponenteFactory.novoTitledEtchedBorder("Exames Selecionados"));
		panelSelecionado.setPreferredSize(new Dimension(250, 380));

		JPanel panelMetodo = new JPanel(new BorderLayout());
		panelMetodo.setBorder(ComponenteFactory.novoTitledEtchedBorder("Métodos do Exame"));
		panelMetodo.add(scrollMetodoExame, BorderLayout.CENTER);
		// The methods panel sits at the bottom of the chosen-exams panel, 100 high.
		panelMetodo.setPreferredSize(new Dimension(250, 100));

		panelSelecionado.add(panelMetodo, BorderLayout.SOUTH);

		panelCentroExames.add(panelExames, BorderLayout.WEST);
		panelCentroExames.add(panelSelecionado, BorderLayout.EAST);

		// painel central com a tabela de exames à esquerda e exames selecionados a direita
		GridBagConstraints c = new GridBagConstraints();
		// The arrow buttons stack in one column: > at row 0, < at row 1.
		c.gridx = 0;
		c.gridy = 0;

		// adicionando os botões de troca entre as tabelas
		buttonAdicionarExame.setMargin(new Insets(2, 2, 2, 2));
		buttonAdicionarExame.addActionListener(this);
		panelBotoesTroca.add(buttonAdicionarExame, c);
		c.gridy++;
		buttonRemoverExame.setMargin(new Insets(2, 2, 2, 2));
		buttonRemoverExame.addActionListener(this);
		panelBotoesTroca.add(buttonRemoverExame, c);
		panelCentroExames.add(panelBotoesTroca, BorderLayout.CENTER);
		panelCentro.add(panelCentroExames, BorderLayout.CENTER);

		/**
		 * Painel para as opções de trocas
		 */
		panelCheckBox.setBorder(ComponenteFactory.novoTitledEtchedBorder("Opções"));
		panelCheckBox.setPreferredSize(new Dimension(550, 100));
		// Enables the new-situation combo only while pending requests are set to move, since it
		// only affects the pending update and the split records.
		checkExameEnviados.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				comboMudarSituacao.setEnabled(checkExameEnviados.isSelected());
			}
		});
		comboMudarSituacao.setEnabled(false);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		panelCheckBox.add(checkExameNaoEnviados, c);
		c.gridy++;
		panelCheckBox.add(checkExameEnviados, c);
		c.gridy++;
		// The label sits in column 0 of row 2 and the combo in column 1.
		panelCheckBox.add(new JLabel("Mover pendentes com a situação"), c);
		c.gridx++;
		panelCheckBox.add(comboMudarSituacao, c);

		// An empty panel with weightx 1 and fill BOTH receives the spare width of the options
		// panel.
		c.gridwidth = 3;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		panelCheckBox.add(new JPanel(), c);

		panelCentro.add(panelCheckBox, BorderLayout.SOUTH);
		add(panelCentro, BorderLayout.CENTER);

		// Must run last: it reads the source combo and fills tabelaExames, which are both built
		// above.
		loadExames();
	}

	/**
	 * Tratar os eventos da tela
	 * 
	 * @param e
	 *            Parâmetro do Evento
	 */
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the source component. Fechar only hides the dialog, so its tables keep
		// their contents. The source combo can only fire while tabelaSelecionado is empty, because
		// transferirExame disables it otherwise. A reload therefore never strands chosen rows from
		// a different equipment.
		if (e.getSource() == buttonFechar)
			setVisible(false);
		else if (e.getSource() == buttonAdicionarExame)
			transferirExame(tabelaExames, tabelaSelecionado);
		else if (e.getSource() == buttonRemoverExame)
			transferirExame(tabelaSelecionado, tabelaExames);
		else if (e.getSource() == buttonTransferir)
			transferirExamesSelecionados();
		else if (e.getSource() == comboEquipamentoOrigem)
			loadExames();
	}

	/**
	 * Carregar a lista de exames que podem ser transferidos do equipamento selecionado
	 */
	private void loadExames() {
		// Reading the source combo's selection as EquipamentoFilial, builds one row per
		// exam/material set as default on that equipment. Each row also runs helper queries for
		// split exams, methods and three request counts. An exam with two methods costs seven
		// queries from this class, plus whatever BDUtil.getExamesFilhos runs.
		try {
			ArrayList<Object[]> exames = new ArrayList<Object[]>();
			Statement s = Conexao.getStatement();
			StringBuilder query = new StringBuilder();
			// The left joins keep a configuration row even when its exam or material has no match.
			// The description or abbreviation then comes back null.
			query.append(
					"select a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo, b.exa_descricao, ").append(
							"c.mco_abreviatura, a.int_codigo from examematinterface a left join exames b on a.fil_codigo = ").append(
									"b.fil_codigo and a.exa_codigo = b.exa_codigo left join materialcoleta c on a.fil_codigo ").append(
											"= c.fil_codigo and a.mco_codigo = c.mco_codigo where ");

			EquipamentoFilial e = (EquipamentoFilial) comboEquipamentoOrigem.getSelectedItem();
			// Branch and equipment codes are appended unquoted, as numbers.
			query.append(" a.fil_codigo = ").append(e.getFilial());
			query.append(" and a.int_codigo = ").append(e.getEquipamento());
			// Only rows with emi_padrao true are listed. The transfer sets that flag true on the
			// destination and false on the source, so a moved exam drops out of this list on
			// reload.
			query.append(" and emi_padrao = true order by exa_codigo");

			ResultSet rs = Conexao.executeQuery(s, query.toString());
			while (rs != null && rs.next()) {
				// Eleven slots, the same as EXM_COLUNAS.
				Object[] linha = new Object[INT_PRONTOS + 1];
				linha[FIL_CODIGO] = rs.getString("fil_codigo");
				linha[EXM_CODIGO] = rs.getString("exa_codigo");
				linha[EXM_MATCODIGO] = rs.getString("mco_codigo");
				linha[EXM_DESCRICAO] = rs.getString("exa_descricao");
				linha[EXM_MATERIAL] = rs.getString("mco_abreviatura");
				linha[EXM_DESMEMBRADO] = getExamesDesmPai(rs.getString("fil_codigo"), rs.getString("int_codigo"), rs.getString(
						"exa_codigo"), rs.getString("mco_codigo"));
				linha[EXM_METODOS] = getExamesMetodos(rs.getString("fil_codigo"), rs.getString("exa_codigo"), rs.getString("mco_codigo"));
				linha[INT_CODIGO] = rs.getString("int_codigo");
				// The three counts use situations 0, 1 and 2. The count for 2 uses the wider
				// filter in getQuantidadeExamesInterfaceamento.
				linha[INT_NAOENVIADOS] = getQuantidadeExamesInterfaceamento(rs.getString("fil_codigo"), rs.getString("int_codigo"), rs.getString(
						"exa_codigo"), rs.getString("mco_codigo"), 0);
				linha[INT_PENDENTES] = getQuantidadeExamesInterfaceamento(rs.getString("fil_codigo"), rs.getString("int_codigo"), rs.getString(
						"exa_codigo"), rs.getString("mco_codigo"), 1);
				linha[INT_PRONTOS] = getQuantidadeExamesInterfaceamento(rs.getString("fil_codigo"), rs.getString("int_codigo"), rs.getString(
						"exa_codigo"), rs.getString("mco_codigo"), 2);
				exames.add(linha);
			}
			// Replaces the whole left table. Rows already in tabelaSelecionado are untouched.
			tabelaExames.setData(exames);

			// Preselects the first exam so the > button has a target straight away.
			if (exames.size() > 0)
				tabelaExames.selectRow(0);
		} catch (SQLException ex) {
			// On failure the message is shown and the table keeps what it had before.
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar exames.", ex.getStackTrace());
		}
	}

	/**
	 * Transferir o exame entre as tabelas
	 * 
	 * @param origem
	 *            Tabela de onde o exame será retirado
	 * @param destino
	 *            tabela para onde o exame será enviado
	 */
	@SuppressWarnings("null")
	private void transferirExame(TabelaModelada origem, TabelaModelada destino) {
		// Serves both arrows: > passes (tabelaExames, tabelaSelecionado) and < passes the reverse.
		// The ready-requests prompt, destination check and same-equipment check therefore also run
		// when moving a row back.
		try {
			Statement st = Conexao.getStatement();

			// Locks both equipment combos whenever any exam is chosen, so the chosen rows always
			// belong to the current source and destination.
			comboEquipamentoDestino.setEnabled(tabelaSelecionado.getRowCount() == 0);
			comboEquipamentoOrigem.setEnabled(tabelaSelecionado.getRowCount() == 0);

			int row = origem.getSelectedRow();

			// With no row selected, only the combo lock is refreshed.
			if (row < 0) return;

			Object[] linha = origem.getRow(row);

			// The count was stored as an int and autoboxed, hence the Integer cast. Any ready
			// request that has not been exported asks for confirmation, and No cancels the move.
			if ((Integer) linha[INT_PRONTOS] > 0)
				if (Funcoes.mensagem(this, "Existem requisições prontas com este exame não exportadas no interfaceamento!\nDeseja continuar", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) return;

			CodString equipamento = (CodString) comboEquipamentoDestino.getSelectedItem();

			// The destination must already have an examematinterface row for the same branch, exam
			// and material. Otherwise the transfer would set the default flag on a row that does
			// not exist, so the move is refused.
			if (!existeConfiguracaoOutroEquipamento((String) linha[FIL_CODIGO], (String) linha[EXM_CODIGO], (String) linha[EXM_MATCODIGO],
					equipamento.getCodigo().toString())) {
				Funcoes.mensagem(this, "Não existe configuração deste exame para o equipamento de destino!\n" + "Antes de continuar é necessário criar a configuração.",
						Funcoes.MENSAGEM_AVISO);
				comboEquipamentoDestino.setEnabled(tabelaSelecionado.getRowCount() == 0);
				comboEquipamentoOrigem.setEnabled(tabelaSelecionado.getRowCount() == 0);

				return;
			}

			EquipamentoFilial equip = (EquipamentoFilial) comboEquipamentoOrigem.getSelectedItem();

			// Compared by intValue because the two combos return different wrapper types.
			if (equip.getEquipamento().intValue() == equipamento.getCodigo().intValue()) {
				Funcoes.mensagem(this, "Equipamento selecionado é o mesmo de Origem!", Funcoes.MENSAGEM_AVISO);
				return;
			}

			// Builds the group of rows that must move together. For each related exam e, it looks
			// through the source rows with e's exam code (material ignored) and adds their own
			// related exams without duplicates, then adds e itself. Example: row A lists [B], and
			// row B lists [A, C]. The list becomes [A, C, B]. The message shows C and B, and A
			// moves as the selected row.
			ExameMaterial[] exames = (ExameMaterial[]) linha[EXM_DESMEMBRADO];
			ArrayList<ExameMaterial> lista = new ArrayList<ExameMaterial>();
			if (exames != null && exames.length > 0) {
				for (ExameMaterial e : exames) {
					for (int i = 0; i < origem.getRowCount(); i++) {
						Object[] li = origem.getRow(i);

						if (li[EXM_CODIGO].toString().equalsIgnoreCase(e.getNomeExame())) {
							ExameMaterial[] exas = (ExameMaterial[]) li[EXM_DESMEMBRADO];
							for (ExameMaterial ex : exas)
								if (!lista.contains(ex)) lista.add(ex);
						}
					}
					lista.add(e);
				}

				StringBuilder msg = new StringBuilder();
				msg.append("O exame ").append(linha[EXM_DESCRICAO]).append(" é um exame desmembrado ou faz parte de um desmembramento.\n");
				msg.append("Os seguintes exames serão transferidos juntos:\n");
				// Leaves out entries with the same exam code as the selected row, which is already
				// named at the top. Descriptions are looked up in Variaveis.filialPadrao.
				for (ExameMaterial e : lista)
					if (!e.getNomeExame().equalsIgnoreCase(linha[EXM_CODIGO].toString())) msg.append(" - ").append(BDUtil.getExmDescricao(Variaveis.filialPadrao,
							e.getNomeExame())).append("\n");
				msg.append("Deseja continuar?");

				// Answering No leaves both tables unchanged.
				if (Funcoes.mensagem(this, msg.toString(), Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					// The selected row moves first, then each source row matching a group entry by
					// both exam code and material code.
					destino.addRow(linha);
					origem.deleteRow(row);

					for (ExameMaterial e : lista) {
						for (int i = 0; i < origem.getRowCount(); i++) {
							linha = origem.getRow(i);

							if (e.getNomeExame().toString().equalsIgnoreCase(linha[EXM_CODIGO].toString()) && e.getCodigoMaterial().toString().equalsIgnoreCase(
									linha[EXM_MATCODIGO].toString())) {
								destino.addRow(linha);
								origem.deleteRow(i);
							}
						}
					}
				}
			} else {
				// Exams with no split relation move alone, with no prompt.
				destino.addRow(linha);
				origem.deleteRow(row);
			}

			// Recomputed after the move. Moving the first exam out (count 1) locks the combos, and
			// moving the last one back with < (count 0) unlocks them.
			comboEquipamentoDestino.setEnabled(tabelaSelecionado.getRowCount() == 0);
			comboEquipamentoOrigem.setEnabled(tabelaSelecionado.getRowCount() == 0);

			Conexao.fecharStatement(st);
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "TrocaEquipamento: 276");
		}
	}

	/**
	 * Transferir os exames selecionados para o equipamento destino
	 */
	private void transferirExamesSelecionados() {
		// The splash message and the statement are released in the finally block, including on the
		// early returns below.
		SplashMensagem mensagem = SplashMensagem.getInstancia(this);
		Statement st = Conexao.getStatement();
		try {
			CodString equipamentoDestino = (CodString) comboEquipamentoDestino.getSelectedItem();
			EquipamentoFilial equipamentoOrigem = (EquipamentoFilial) comboEquipamentoOrigem.getSelectedItem();

			// Checked again here because the destination combo stays editable until the first exam
			// is chosen.
			if (equipamentoDestino.getCodigo().intValue() == equipamentoOrigem.getEquipamento().intValue()) {
				Funcoes.mensagem(this, "Equipamento selecionado é o mesmo de Origem!", Funcoes.MENSAGEM_AVISO);
				return;
			}

			if (tabelaSelecionado.getRowCount() == 0) {
				Funcoes.mensagem(this, "Nenhum exame foi selecionado para transferência", Funcoes.MENSAGEM_AVISO);
				return;
			}

			StringBuilder sql = new StringBuilder();
			ArrayList<ExameDesmembrado> examesDesmembrados = new ArrayList<ExameDesmembrado>();

			// All database changes for one chosen row go through the shared statement st. Split
			// records gathered in this loop are inserted only after every row is handled.
			for (int row = 0; row < tabelaSelecionado.getRowCount(); row++) {
				Object[] linha = tabelaSelecionado.getRow(row);

				// Sets emi_padrao true on the destination equipment's configuration for this
				// branch, exam and material. existeConfiguracaoOutroEquipamento already required
				// that configuration to exist.
				SalvaDados salvar = new SalvaDados("examematinterface", SalvaDados.UPDATE);
				salvar.adicionaCampo("fil_codigo", 2, false, true, linha[FIL_CODIGO]);
				salvar.adicionaCampo("exa_codigo", 0, false, true, linha[EXM_CODIGO]);
				salvar.adicionaCampo("mco_codigo", 2, false, true, linha[EXM_MATCODIGO]);
				salvar.adicionaCampo("int_codigo", 2, false, true, equipamentoDestino.getCodigo());
				salvar.adicionaCampo("emi_padrao", 4, false, false, true);
				DBUtil.gravaAutoCopia(linha[FIL_CODIGO].toString(), st, salvar, "fil_codigo", ParametrosGerais.getCopiaExame(), null, 1);

				// Reuses the same SalvaDados for the source equipment's row, this time writing
				// emi_padrao false. That clears the flag loadExames filters on.
				salvar.limpar();
				//desvincula do interfaceamento solicitante
				salvar.adicionaCampo("fil_codigo", 2, false, true, linha[FIL_CODIGO]);
				salvar.adicionaCampo("exa_codigo", 0, false, true, linha[EXM_CODIGO]);
				salvar.adicionaCampo("mco_codigo", 2, false, true, linha[EXM_MATCODIGO]);
				salvar.adicionaCampo("int_codigo", 2, false, true, equipamentoOrigem.getEquipamento());
				salvar.adicionaCampo("emi_padrao", 4, false, false, false);
				DBUtil.gravaAutoCopia(linha[FIL_CODIGO].toString(), st, salvar, "fil_codigo", ParametrosGerais.getCopiaExame(), null, 1);

				// Only the method marked "t", chosen in the methods table through trocarMetodo or
				// loaded from getMetodoPadrao, is written to examematcoleta. If none is marked,
				// examematcoleta is not written.
				ArrayList metodos = (ArrayList) linha[EXM_METODOS];

				for (int j = 0; j < metodos.size(); j++) {
					Object[] metodo = (Object[]) metodos.get(j);

					String padrao = (String) metodo[MET_PADRAO];

					if (padrao.equalsIgnoreCase("t")) {
						salvar.limpar();
						salvar.setTabela("examematcoleta");
						salvar.adicionaCampo("fil_codigo", 2, false, true, linha[FIL_CODIGO]);
						salvar.adicionaCampo("exa_codigo", 0, false, true, linha[EXM_CODIGO]);
						salvar.adicionaCampo("mco_codigo", 2, false, true, linha[EXM_MATCODIGO]);
						salvar.adicionaCampo("met_codigo", 2, false, false, metodo[MET_CODIGO]);
						DBUtil.gravaAutoCopia(linha[FIL_CODIGO].toString(), st, salvar, "fil_codigo", ParametrosGerais.getCopiaExame(), null, 1);
					}
				}
				// With both boxes unchecked, situacoes stays null and no desmembrado record is
				// moved, just as neither request update below runs.
				String[] situacoes = null;

				// Maps the checkboxes to split-record situations: both give {"0","1"}, only
				// not-sent gives {"0"}, and only pending gives {"1"}.
				if (checkExameNaoEnviados.isSelected() && checkExameEnviados.isSelected())
					situacoes = new String[] { "0", "1" };
				else if (checkExameNaoEnviados.isSelected())
					situacoes = new String[] { "0" };
				else if (checkExameEnviados.isSelected()) situacoes = new String[] { "1" };

				// descobre a existencia de exames desmembrados vinculados ao exame
				ArrayList<ExameDesmembrado> examesDesmembradosTmp = situacoes == null ? new ArrayList<ExameDesmembrado>() : getExamesDesmembrados(linha[FIL_CODIGO].toString(), linha[EXM_CODIGO].toString(),
						linha[EXM_MATCODIGO].toString(), equipamentoOrigem.getEquipamento().toString(), situacoes);

				if (examesDesmembradosTmp.size() > 0) examesDesmembrados.addAll(examesDesmembradosTmp);

				for (ExameDesmembrado e : examesDesmembradosTmp)
					e.deleteExame(st);

				// Moves situation-0 requests by changing only int_codigo. The source equipment in
				// the where clause keeps rows already moved from matching again.
				if (checkExameNaoEnviados.isSelected()) {
					sql.setLength(0);
					sql.append("update interfaceexamerequisicao set int_codigo = ").append(equipamentoDestino.getCodigo());
					sql.append(" where exa_codigo = ").append(textoSql(linha[EXM_CODIGO]));
					sql.append(" and fil_codigo = ").append(linha[FIL_CODIGO]);
					sql.append(" and mco_codigo = ").append(linha[EXM_MATCODIGO]);
					sql.append(" and int_codigo = ").append(equipamentoOrigem.getEquipamento());
					sql.append(" and ier_situacao = ").append(0);

					Conexao.executeUpdate(Variaveis.filialPadrao, st, sql.toString());
				}

				// Moves situation-1 requests. With "Não Enviado" chosen, it also resets them to 0.
				// This runs after the situation-0 update, so requests reset here are not picked up
				// by it.
				if (checkExameEnviados.isSelected()) {
					sql.setLength(0);
					sql.append("update interfaceexamerequisicao set int_codigo = ").append(equipamentoDestino.getCodigo());
					if (comboMudarSituacao.getSelectedItem() == STATUS_NAOENVIADO) sql.append(", ier_situacao = 0 ");
					sql.append(" where exa_codigo = ").append(textoSql(linha[EXM_CODIGO]));
					sql.append(" and fil_codigo = ").append(linha[FIL_CODIGO]);
					sql.append(" and mco_codigo = ").append(linha[EXM_MATCODIGO]);
					sql.append(" and int_codigo = ").append(equipamentoOrigem.getEquipamento());
					sql.append(" and ier_situacao = ").append(1);

					Conexao.executeUpdate(Variaveis.filialPadrao, st, sql.toString());
				}
			}

			// Reinserts each gathered split record under the destination code. When "Não Enviado"
			// is selected, their situation was already replaced with "0" in getExamesDesmembrados.
			for (ExameDesmembrado e : examesDesmembrados)
				e.insertExame(st, equipamentoDestino.getCodigo().toString());

			Conexao.arquivaSQL();

			Funcoes.mensagem(this, "Exames atualizados com sucesso!", Funcoes.MENSAGEM_AVISO);

			// Reloading drops the moved exams from the left list. Clearing the chosen table and
			// re-enabling the combos restores the state for a new transfer.
			loadExames();

			while (tabelaSelecionado.getRowCount() > 0)
				tabelaSelecionado.deleteRow(0);

			comboEquipamentoDestino.setEnabled(true);
			comboEquipamentoOrigem.setEnabled(true);

			// Both boxes go back to checked, the same default as at construction.
			checkExameEnviados.setSelected(true);
			checkExameEnviados.setEnabled(true);
			checkExameNaoEnviados.setSelected(true);
			checkExameNaoEnviados.setEnabled(true);

		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "TrocaEquipamento: 288");
		} catch (SalvaDadosException ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "TrocaEquipamento: 307");
		} finally {
			// Runs on success, on error and on the early returns alike.
			mensagem.apagar();
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Renderizar os métodos do exame, marcando o método padrão
	 */
	class RendererMetodos extends DefaultTableCellRenderer {
		/**
		 * Builds a fresh JLabel for each cell. The shading comes from column MET_PADRAO of
		 * tabelaMetodoExame at that row: gray when selected and light gray otherwise for the
		 * default method, and the look-and-feel selection color or white for the others.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
			Color cor = UIManager.getColor("Table.selectionBackground");

			JLabel label = new JLabel();
			label.setOpaque(true);
			label.setFont(table.getFont());
			label.setText((String) value);
			if (tabelaMetodoExame.getValueAt(row, MET_PADRAO).equals("t")) {
				if (selected)
					label.setBackground(Color.gray);
				else
					label.setBackground(Color.lightGray);
			} else {
				if (selected)
					label.setBackground(cor);
				else
					label.setBackground(Color.white);
			}
			return label;
		}
	}

	/**
	 * Retornar uma lista de exames que podem possuir relação de exame pai e filhos
	 * 
	 * @param fil_codigo
	 *            código da filial
	 * @param int_codigo
	 *            código do equipamento de interfaceamento
	 * @param exa_codigo
	 *            código do exame
	 * @param mco_codigo
	 *            código do material
	 * @return retorna um array de ExameMaterial contendo os exames pais e filhos
	 * @throws SQLException
	 */
	private ExameMaterial[] getExamesDesmPai(String fil_codigo, String int_codigo, String exa_codigo, String mco_codigo) throws SQLException {
		// Returns the exam/material pairs tied to this exam for this branch and equipment. These
		// are BDUtil.getExamesFilhos' children plus the rows of examematintdesmembrar whose
		// exa_kodigo and mco_kodigo equal this exam and material. The result is never null and is
		// empty when nothing is tied.
		Statement st = Conexao.getStatement();

		ExameMaterial[] exames = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa_codigo, mco_codigo);

		StringBuilder sql = new StringBuilder();

		sql.append("select exa_codigo, mco_codigo from examematintdesmembrar ");
		sql.append(" where fil_codigo = ").append(fil_codigo);
		sql.append(" and int_codigo = ").append(int_codigo);
		sql.append(" and exa_kodigo = ").append(textoSql(exa_codigo));
		sql.append(" and mco_kodigo = ").append(mco_codigo);

		ResultSet rst = Conexao.executeQuery(st, sql.toString());

		ArrayList<ExameMaterial> lista = new ArrayList<ExameMaterial>();

		// When children exist, a desmembrar row is added once for each child whose exam code and
		// material code both differ from it. Example: children X/1 and Y/2 with row Z/3 adds Z/3
		// twice, while row X/2 is added for neither child.
		if (exames.length > 0) {
			while (rst.next()) {
				for (ExameMaterial e : exames)
					if (!e.getNomeExame().toString().equalsIgnoreCase(rst.getString("exa_codigo")) && !e.getCodigoMaterial().toString().equalsIgnoreCase(
							rst.getString("mco_codigo"))) lista.add(new ExameMaterial(rst.getString("exa_codigo"), rst.getInt("mco_codigo")));
			}
		} else
			while (rst.next())
				lista.add(new ExameMaterial(rst.getString("exa_codigo"), rst.getInt("mco_codigo")));

		// Children always come after the desmembrar rows.
		for (ExameMaterial e : exames)
			lista.add(e);

		ExameMaterial[] retorno = new ExameMaterial[lista.size()];

		for (int i = 0; i < lista.size(); i++)
			retorno[i] = lista.get(i);

		return retorno;
	}

	/**
	 * Retornar a lista de métodos que podem ser utilizados por um exame de uma filial
	 * 
	 * @param fil_codigo
	 *            código da filial
	 * @param exa_codigo
	 *            código do exame
	 * @param mco_codigo
	 *            código do material
	 * @return retorna um ArrayList com os dados de cada método
	 * @throws SQLException
	 */
	private ArrayList getExamesMetodos(String fil_codigo, String exa_codigo, String mco_codigo) throws SQLException {
		// Lists each distinct method configured for the exam/material, with its description from
		// metodologia. Each method runs one getMetodoPadrao query to fill MET_PADRAO. An exam with
		// no methods gives an empty list.
		Statement st = Conexao.getStatement();

		StringBuilder sql = new StringBuilder();

		sql.append("select distinct ");
		sql.append(" b.met_codigo, met_descricao ");
		sql.append("from ");
		sql.append(" examelayoutmetodo a ");
		sql.append(" left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
		sql.append("where ");
		sql.append(" a.fil_codigo = ").append(fil_codigo).append(" and ");
		sql.append(" a.exa_codigo = ").append(textoSql(exa_codigo)).append(" and ");
		sql.append(" a.mco_codigo = ").append(mco_codigo);

		ResultSet rs = Conexao.executeQuery(st, sql.toString());

		ArrayList retorno = new ArrayList();
		while (rs.next()) {
			Object[] linha = new Object[MET_COLUNAS];

			linha[MET_CODIGO] = rs.getString("met_codigo");
			linha[MET_DESCRICAO] = rs.getString("met_descricao");
			linha[MET_PADRAO] = getMetodoPadrao(fil_codigo, exa_codigo, mco_codigo, rs.getString("met_codigo"));

			retorno.add(linha);
		}

		return retorno;
	}

	/**
	 * Verifica se o método é o padrão para um exame
	 * 
	 * @param fil_codigo
	 *            filial que será pesquisado
	 * @param exa_codigo
	 *            exame selecionado
	 * @param mco_codigo
	 *            material do exame
	 * @param met_codigo
	 *            método do exame
	 * @return retorna "t" se o método for o padrão, senão "f"
	 * @throws SQLException
	 */
	private String getMetodoPadrao(String fil_codigo, String exa_codigo, String mco_codigo, String met_codigo) throws SQLException {
		// Reads the first examematcoleta row for the exam/material and compares its met_codigo to
		// the given one, ignoring case. No row gives "f", so the exam then has no default.
		Statement st = Conexao.getStatement();

		StringBuilder sql = new StringBuilder();

		sql.append("select met_codigo ");
		sql.append("from ");
		sql.append(" examematcoleta ");
		sql.append("where ");
		sql.append(" fil_codigo = ").append(fil_codigo).append(" and ");
		sql.append(" exa_codigo = ").append(textoSql(exa_codigo)).append(" and ");
		sql.append(" mco_codigo = ").append(mco_codigo);

		try {
			ResultSet rs = Conexao.executeQuery(st, sql.toString());

			if (rs.next()) return rs.getString("met_codigo").equalsIgnoreCase(met_codigo) ? "t" : "f";

			return "f";
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Obtem a quantidade de exames de uma determinada situação de um equipamento
	 * 
	 * @param fil_codigo
	 *            código da filial
	 * @param int_codigo
	 *            código do equipamento de interfaceamento
	 * @param exa_codigo
	 *            código do exame
	 * @param mco_codigo
	 *            código do material
	 * @param situacao
	 *            situação que será pesquisada
	 * @return retorna a quantidade de exames de uma determinada situação no equipamento
	 * @throws SQLException
	 */
	private int getQuantidadeExamesInterfaceamento(String fil_codigo, String int_codigo, String exa_codigo, String mco_codigo, int situacao)
			throws SQLException {
		// Counts interface requests for one exam/material on one equipment. Situations other than
		// 2 match exactly, for example "ier.ier_situacao = 0". Situation 2 instead joins the
		// request and its exam row and counts ier_situacao 2 to 7. It leaves out the listed exam
		// statuses, deleted exams and deleted requests.
		Statement st = Conexao.getStatement();

		StringBuilder sql = new StringBuilder();

		sql.append("select count(*) as count ");
		sql.append("from ");
		sql.append(" interfaceexamerequisicao ier ");

		if (situacao == 2) {
			sql.append("JOIN requisicao req ON ier.fil_codigo = req.fil_codigo and ier.req_codigo = req.req_codigo ");
			sql.append("JOIN examerequisicao exr ON ier.fil_codigo = exr.fil_codigo and ier.req_codigo = exr.req_codigo");
			sql.append(" and ier.exa_codigo = exr.exa_codigo and ier.mco_codigo = exr.mco_codigo ");
		}

		sql.append("where ");
		sql.append(" ier.fil_codigo = ").append(fil_codigo).append(" and ");
		sql.append(" ier.exa_codigo = ").append(textoSql(exa_codigo)).append(" and ");
		sql.append(" ier.mco_codigo = ").append(mco_codigo).append(" and ");
		sql.append(" ier.int_codigo = ").append(int_codigo).append(" and ");

		if (situacao != 2)
			sql.append(" ier.ier_situacao = ").append(situacao);
		else {
			sql.append(" ier.ier_situacao >= ").append(situacao).append(" and ier.ier_situacao <= ").append(7);
			sql.append(" and exr.exr_situacao not in ( ");
			sql.append("'").append("T").append("', ");
			sql.append("'").append("A").append("', ");
			sql.append("'").append("F").append("', ");
			sql.append("'").append("R").append("', ");
			sql.append("'").append("N").append("', ");
			sql.append("'").append("C").append("', ");
			sql.append("'").append("L").append("', ");
			sql.append("'").append("E").append("', ");
			sql.append("'").append("I").append("' ");
			sql.append(") ");
			sql.append("and not exr.exr_excluido ");
			sql.append("and not req.req_excluida ");
		}

		try {
			ResultSet rs = Conexao.executeQuery(st, sql.toString());

			// count(*) always yields one row. The fallback of 0 only covers an empty result.
			if (rs.next()) return rs.getInt("count");

			return 0;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * carregar a lista de métodos de um exame
	 * 
	 * @param row
	 *            linha da tabela de exames que será pesquisada
	 */
	private void exibirMetodos(int row) {
		// Replaces the methods table with the EXM_METODOS list of the chosen row. An empty list
		// leaves the table empty.
		ArrayList metodos = (ArrayList) tabelaSelecionado.getValueAt(row, EXM_METODOS);
		while (tabelaMetodoExame.getRowCount() > 0)
			tabelaMetodoExame.deleteRow(0);

		for (int i = 0; i < metodos.size(); i++)
			tabelaMetodoExame.addRow((Object[]) metodos.get(i));
	}

	/**
	 * Trocar o método padrão do exame
	 * 
	 * @param row
	 *            linha da tabela com o método que passa a ser o padrão
	 */
	private void trocarMetodo(int row) {
		// Changes are made only in memory, on the row arrays: every method becomes "f" and the
		// chosen one "t". The database sees the choice only when transferirExamesSelecionados
		// writes the "t" method.
		Object[] exame = tabelaMetodoExame.getRow(row);
		for (int i = 0; i < tabelaMetodoExame.getRowCount(); i++) {
			Object[] linha = tabelaMetodoExame.getRow(i);

			linha[MET_PADRAO] = "f";
		}

		exame[MET_PADRAO] = "t";
		// The values were set straight into the row arrays, so the table is repainted to show the
		// new shading.
		tabelaMetodoExame.revalidate();
		tabelaMetodoExame.repaint();
	}

	/**
	 * Retornar a lista de exames desmembrados que estarão vinculados a um determinado equipamento
	 * 
	 * @param fil_codigo
	 *            código da filial
	 * @param exa_codigo
	 *            código do exame
	 * @param mco_codigo
	 *            código do material do exame
	 * @param int_codigo
	 *            código do equipamento
	 * @param situacoes
	 *            situações que serão pesquisadas
	 * @return retorna uma ArrayList de ExameDesmembrado
	 * @throws SQLException
	 */
	private ArrayList<ExameDesmembrado> getExamesDesmembrados(String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo, String[] situacoes)
			throws SQLException {
		// Loads the split records of one exam/material on the given equipment, limited to the
		// given situations. The situations are joined with StringUtil.implode and a comma into the
		// IN list, for example in( 0,1 ) for {"0","1"}. A null array drops the filter.
		ArrayList<ExameDesmembrado> exames = new ArrayList<ExameDesmembrado>();
		Statement st = Conexao.getStatement();

		StringBuilder sql = new StringBuilder();

		sql.append("select * from interfaceexamerequisicaodesm ");
		sql.append(" where fil_codigo = ").append(fil_codigo);
		sql.append(" and int_codigo = ").append(int_codigo);
		sql.append(" and exa_codigo = ").append(textoSql(exa_codigo));
		sql.append(" and mco_codigo = ").append(mco_codigo);

		if (situacoes != null) sql.append(" and erd_situacao in( ").append(StringUtil.implode(situacoes, ",")).append(" )");

		ResultSet rs = Conexao.executeQuery(st, sql.toString());

		while (rs.next()) {
			ExameDesmembrado exame = new ExameDesmembrado();
			exame.fil_codigo = rs.getString("fil_codigo");
			exame.int_codigo = rs.getString("int_codigo");
			exame.exa_codigo = rs.getString("exa_codigo");
			exame.mco_codigo = rs.getString("mco_codigo");
			exame.req_codigo = rs.getString("req_codigo");
			exame.rec_codigo = rs.getString("rec_codigo");
			exame.exa_kodigo = rs.getString("exa_kodigo");
			exame.mco_kodigo = rs.getString("mco_kodigo");
			// With "Não Enviado" selected, the stored situation is replaced with "0", so the
			// reinserted record starts over. This holds whichever checkboxes are set.
			if (comboMudarSituacao.getSelectedItem() == STATUS_NAOENVIADO) exame.erd_situacao = String.valueOf(0);
			else exame.erd_situacao = rs.getString("erd_situacao");
			exame.rec_kodigo = rs.getString("rec_kodigo");

			exames.add(exame);
		}

		return exames;
	}

	/**
	 * Verifica se exame que está sendo exportado possui a mesma configuração no equipamento de destino
	 * 
	 * @param fil_codigo
	 *            código da filial
	 * @param exa_codigo
	 *            código do exame
	 * @param mco_codigo
	 *            código do material
	 * @param int_codigo
	 *            código do Interfaceamento
	 * @return retorna verdadeiro se a mesma configuração de exame for encontrada
	 * @throws SQLException
	 */
	private boolean existeConfiguracaoOutroEquipamento(String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException {
		// True only when examematinterface has at least one row for this branch, equipment, exam
		// and material.
		Statement st = Conexao.getStatement();

		StringBuilder sql = new StringBuilder();

		sql.append("select count(*) as count from examematinterface ");
		sql.append(" where fil_codigo = ").append(fil_codigo);
		sql.append(" and int_codigo = ").append(int_codigo);
		sql.append(" and exa_codigo = ").append(textoSql(exa_codigo));
		sql.append(" and mco_codigo = ").append(mco_codigo);

		ResultSet rs = Conexao.executeQuery(st, sql.toString());

		if (rs.next()) return rs.getInt("count") > 0;

		return false;
	}

	/**
	 * Montar um literal de texto SQL, duplicando as aspas simples do valor
	 * 
	 * @param valor
	 *            valor que será colocado entre aspas
	 * @return retorna o literal entre aspas simples
	 */
	private static String textoSql(Object valor) {
		// Wraps the value in single quotes and doubles any quote inside, so ab'c becomes 'ab''c'.
		// A null value goes through String.valueOf and becomes 'null'.
		return "'" + String.valueOf(valor).replace("'", "''") + "'";
	}
}
