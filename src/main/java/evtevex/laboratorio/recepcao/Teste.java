/*
 * Builds a Swing window whose constructor lays out three regions in a BorderLayout: a search row
 * along the top, a two-column table on the left, and a central detail area with read-only value
 * boxes, two tables and a payer data panel. The three table models are created as field
 * initializers, before the constructor body runs, so each JTable can be bound to its model as soon
 * as it is created. After each table is created, its column widths are applied through its model's
 * setColumnSize. The main method builds and shows the frame on the event dispatch thread.
 */
package evtevex.laboratorio.recepcao;

import evtevex.util.ModeloGridTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Only the three tables, their models and three text fields are kept as fields. Every label,
 * button and panel is a local, so after construction it can be reached only through the component
 * tree.
 */
public class Teste extends JFrame {

	private JTextField textPagador;
	private JTable tableRequisicoes;
	private JTable tableExames;
	private JTable tablePagamentos;
	/**
	 * The two headers here are matched by the two-entry width array passed to setColumnSize when
	 * tableRequisicoes is created.
	 */
	private ModeloGridTable modelRequisicoes = new ModeloGridTable(new String[]{"Requisição","Nota Fiscal"});
	/**
	 * The five headers are matched one to one, in order, by the five-entry width array given to
	 * setColumnSize right after tableExames is created.
	 */
	private ModeloGridTable modelExames = new ModeloGridTable(new String[]{"#","Código","Exame","Material","Valor"});
	/**
	 * The five headers are matched one to one, in order, by the width array given to setColumnSize
	 * after tablePagamentos is created.
	 */
	private ModeloGridTable modelPagamentos = new ModeloGridTable(new String[]{"Data","Tipo","Conta","Usuário","Valor"});
	private JTextField textNomePagador;
	private JTextField textCpfPagador;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// invokeLater queues construction on the event dispatch thread, where Swing components are
		// meant to be created and changed. Any exception thrown while building the frame is only
		// printed, so the window simply never appears.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Teste frame = new Teste();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public Teste() {
		// setBounds below replaces this size, so the frame opens at 771x494 at screen position
		// 100,100, not at 800x600.
		setSize(new Dimension(800, 600));
		setMaximumSize(new Dimension(800, 600));
		// Closing this window ends the whole JVM, not just the frame.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 771, 494);
		// Zero gaps between regions: the search row goes NORTH, the requisitions list WEST and the
		// detail panel CENTER, which receives all remaining space.
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		JPanel panelPesquisa = new JPanel();
		getContentPane().add(panelPesquisa, BorderLayout.NORTH);
		// Holds one row of five cells, gridx 0 to 4, each anchored WEST.
		panelPesquisa.setLayout(new GridBagLayout());
		
		JLabel labelPagador = new JLabel("Pagador:");
		GridBagConstraints gbc_labelPagador = new GridBagConstraints();
		gbc_labelPagador.anchor = GridBagConstraints.WEST;
		gbc_labelPagador.insets = new Insets(0, 0, 0, 0);
		gbc_labelPagador.gridx = 0;
		gbc_labelPagador.gridy = 0;
		panelPesquisa.add(labelPagador, gbc_labelPagador);
		
		textPagador = new JTextField();
		// Both preferred and minimum sizes are set because GridBagLayout falls back to minimum
		// sizes when the preferred sizes do not fit. This keeps the field at least 100x20 when the
		// window is narrowed.
		textPagador.setPreferredSize(new Dimension(100, 20));
		textPagador.setMinimumSize(new Dimension(100, 20));
		GridBagConstraints gbc_textPagador = new GridBagConstraints();
		gbc_textPagador.anchor = GridBagConstraints.WEST;
		gbc_textPagador.insets = new Insets(0, 0, 0, 0);
		gbc_textPagador.gridx = 1;
		gbc_textPagador.gridy = 0;
		panelPesquisa.add(textPagador, gbc_textPagador);
		textPagador.setColumns(10);
		
		// The button has no text and is held to a 20x20 square by its preferred and minimum sizes.
		JButton buttonPesquisa = new JButton("");
		buttonPesquisa.setPreferredSize(new Dimension(20, 20));
		buttonPesquisa.setMinimumSize(new Dimension(20, 20));
		GridBagConstraints gbc_buttonPesquisa = new GridBagConstraints();
		gbc_buttonPesquisa.anchor = GridBagConstraints.WEST;
		gbc_buttonPesquisa.insets = new Insets(0, 0, 0, 0);
		gbc_buttonPesquisa.gridx = 2;
		gbc_buttonPesquisa.gridy = 0;
		panelPesquisa.add(buttonPesquisa, gbc_buttonPesquisa);
		
		JLabel labelNomePagador = new JLabel("");
		labelNomePagador.setPreferredSize(new Dimension(20, 20));
		labelNomePagador.setMinimumSize(new Dimension(20, 20));
		// A TitledBorder with an empty title and a null border draws only the look-and-feel's
		// default outline. This makes the empty label look like a read-only value box, and the
		// same pattern is used for every value label below.
		labelNomePagador.setBorder(new TitledBorder(null, "",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_labelNomePagador = new GridBagConstraints();
		// The label in column 3 is the only cell in this row with weightx, so it takes all the
		// extra width. The Carregar button in column 4 is therefore pushed to the right edge.
		gbc_labelNomePagador.weightx = 1.0;
		gbc_labelNomePagador.fill = GridBagConstraints.HORIZONTAL;
		gbc_labelNomePagador.anchor = GridBagConstraints.WEST;
		gbc_labelNomePagador.insets = new Insets(0, 0, 0, 0);
		gbc_labelNomePagador.gridx = 3;
		gbc_labelNomePagador.gridy = 0;
		panelPesquisa.add(labelNomePagador, gbc_labelNomePagador);
		
		JButton buttonCarregar = new JButton("Carregar");
		// A 1-pixel margin leaves room for the button text inside the fixed 80x20 size, which the
		// default margins would crowd.
		buttonCarregar.setMargin(new Insets(1, 1, 1, 1));
		buttonCarregar.setPreferredSize(new Dimension(80, 20));
		buttonCarregar.setMinimumSize(new Dimension(80,20));
		GridBagConstraints gbc_buttonCarregar = new GridBagConstraints();
		gbc_buttonCarregar.insets = new Insets(0, 0, 0, 0);
		gbc_buttonCarregar.anchor = GridBagConstraints.WEST;
		gbc_buttonCarregar.gridx = 4;
		gbc_buttonCarregar.gridy = 0;
		panelPesquisa.add(buttonCarregar, gbc_buttonCarregar);
		
		JPanel panelDados = new JPanel();
		panelDados.setBorder(new TitledBorder(null, "",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		getContentPane().add(panelDados, BorderLayout.CENTER);
		// In this grid, rows 0 to 2 hold label and value pairs over columns 0 to 6. Rows 3 and 4
		// hold the two tables, and row 5 holds the payer panel. GridBagLayout places each child by
		// its gridx and gridy, not by the order of the add calls, which is why the additions below
		// jump between rows.
		panelDados.setLayout(new GridBagLayout());
		
		JLabel labelRequisicao = new JLabel("Requisição:");
		GridBagConstraints gbc_labelRequisicao = new GridBagConstraints();
		gbc_labelRequisicao.insets = new Insets(0, 0, 5, 5);
		gbc_labelRequisicao.anchor = GridBagConstraints.WEST;
		gbc_labelRequisicao.gridx = 0;
		gbc_labelRequisicao.gridy = 0;
		panelDados.add(labelRequisicao, gbc_labelRequisicao);
		
		JLabel labelVlrPaciente = new JLabel("");
		labelVlrPaciente.setMinimumSize(new Dimension(20, 20));
		labelVlrPaciente.setPreferredSize(new Dimension(20, 20));
		labelVlrPaciente.setBorder(new TitledBorder(null, "",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_labelVlrPaciente = new GridBagConstraints();
		// The right inset is zero because this cell ends at the last column. Cells that end before
		// the last column keep a 5-pixel right gap.
		gbc_labelVlrPaciente.insets = new Insets(0, 0, 5, 0);
		gbc_labelVlrPaciente.fill = GridBagConstraints.HORIZONTAL;
		// Spans columns 3 to 6 of row 0, so it lines up above the four doctor value boxes in row
		// 1. It also stretches with column 6, which carries the row's weightx.
		gbc_labelVlrPaciente.gridwidth = 4;
		gbc_labelVlrPaciente.anchor = GridBagConstraints.WEST;
		gbc_labelVlrPaciente.gridx = 3;
		gbc_labelVlrPaciente.gridy = 0;
		panelDados.add(labelVlrPaciente, gbc_labelVlrPaciente);
		
		// This value box sits in column 1 of row 0, beside the Requisição label, even though it is
		// added after the wider box in column 3.
		JLabel labelVlrRequisicao = new JLabel("");
		labelVlrRequisicao.setMinimumSize(new Dimension(90, 20));
		labelVlrRequisicao.setPreferredSize(new Dimension(90, 20));
		labelVlrRequisicao.setBorder(new TitledBorder(null, "",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_labelVlrRequisicao = new GridBagConstraints();
		gbc_labelVlrRequisicao.insets = new Insets(0, 0, 5, 5);
		gbc_labelVlrRequisicao.anchor = GridBagConstraints.WEST;
		gbc_labelVlrRequisicao.gridx = 1;
		gbc_labelVlrRequisicao.gridy = 0;
		panelDados.add(labelVlrRequisicao, gbc_labelVlrRequisicao);
		
		JLabel labelData = new JLabel("Data:");
		GridBagConstraints gbc_labelData = new GridBagConstraints();
		gbc_labelData.insets = new Insets(0, 0, 5, 5);
		gbc_labelData.anchor = GridBagConstraints.WEST;
		gbc_labelData.gridx = 0;
		gbc_labelData.gridy = 1;
		panelDados.add(labelData, gbc_labelData);
		
		JLabel labelPaciente = new JLabel("Paciente:");
		GridBagConstraints gbc_labelPaciente = new GridBagConstraints();
		// The 20-pixel left inset separates this second label column from the value boxes in
		// column 1.
		gbc_labelPaciente.insets = new Insets(0, 20, 5, 5);
		gbc_labelPaciente.anchor = GridBagConstraints.WEST;
		gbc_labelPaciente.gridx = 2;
		// Placed at row 0, column 2, next to the request number. Its declaration between the Data
		// entries has no effect on placement.
		gbc_labelPaciente.gridy = 0;
		panelDados.add(labelPaciente, gbc_labelPaciente);
		
		JLabel labelVlrData = new JLabel("");
		labelVlrData.setMinimumSize(new Dimension(90, 20));
		labelVlrData.setPreferredSize(new Dimension(90, 20));
		labelVlrData.setBorder(new TitledBorder(null, "",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_labelVlrData = new GridBagConstraints();
		gbc_labelVlrData.insets = new Insets(0, 0, 5, 5);
		gbc_labelVlrData.anchor = GridBagConstraints.WEST;
		gbc_labelVlrData.gridx = 1;
		gbc_labelVlrData.gridy = 1;
		panelDados.add(labelVlrData, gbc_labelVlrData);
		
		JLabel labelMedico = new JLabel("Médico:");
		GridBagConstraints gbc_labelMedico = new GridBagConstraints();
		gbc_labelMedico.insets = new Insets(0, 20, 5, 5);
		gbc_labelMedico.anchor = GridBagConstraints.WEST;
		gbc_labelMedico.gridx = 2;
		gbc_labelMedico.gridy = 1;
		panelDados.add(labelMedico, gbc_labelMedico);
		
		JLabel labelVlrConselhoMedico = new JLabel("");
		// In row 1, the doctor's values fill columns 3 to 6. The first three have fixed widths of
		// 50, 70 and 30 pixels, and the last one stretches.
		labelVlrConselhoMedico.setMinimumSize(new Dimension(50, 20));
		labelVlrConselhoMedico.setPreferredSize(new Dimension(50, 20));
		labelVlrConselhoMedico.setBorder(new TitledBorder(null, "",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_labelVlrConselhoMedico = new GridBagConstraints();
		gbc_labelVlrConselhoMedico.insets = new Insets(0, 0, 5, 5);
		gbc_labelVlrConselhoMedico.anchor = GridBagConstraints.WEST;
		gbc_labelVlrConselhoMedico.gridx = 3;
		gbc_labelVlrConselhoMedico.gridy = 1;
		panelDados.add(labelVlrConselhoMedico, gbc_labelVlrConselhoMedico);
		
		JLabel labelVlrCodigoMedico = new JLabel("");
		labelVlrCodigoMedico.setMinimumSize(new Dimension(70, 20));
		labelVlrCodigoMedico.setPreferredSize(new Dimension(70, 20));
		labelVlrCodigoMedico.setBorder(new TitledBorder(null, "",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_labelVlrCodigoMedico = new GridBagConstraints();
		gbc_labelVlrCodigoMedico.insets = new Insets(0, 0, 5, 5);
		gbc_labelVlrCodigoMedico.anchor = GridBagConstraints.WEST;
		gbc_labelVlrCodigoMedico.gridx = 4;
		gbc_labelVlrCodigoMedico.gridy = 1;
		panelDados.add(labelVlrCodigoMedico, gbc_labelVlrCodigoMedico);
		
		JLabel labelUFMedico = new JLabel("");
		labelUFMedico.setMinimumSize(new Dimension(30, 20));
		labelUFMedico.setPreferredSize(new Dimension(30, 20));
		labelUFMedico.setBorder(new TitledBorder(null, "",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_labelUFMedico = new GridBagConstraints();
		gbc_labelUFMedico.insets = new Insets(0, 0, 5, 5);
		gbc_labelUFMedico.anchor = GridBagConstraints.WEST;
		gbc_labelUFMedico.gridx = 5;
		gbc_labelUFMedico.gridy = 1;
		panelDados.add(labelUFMedico, gbc_labelUFMedico);
		
		JLabel labelVlrMedico = new JLabel("");
		labelVlrMedico.setMinimumSize(new Dimension(20, 20));
		labelVlrMedico.setPreferredSize(new Dimension(20, 20));
		labelVlrMedico.setBorder(new TitledBorder(null, "",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_labelVlrMedico = new GridBagConstraints();
		gbc_labelVlrMedico.insets = new Insets(0, 0, 5, 0);
		gbc_labelVlrMedico.fill = GridBagConstraints.HORIZONTAL;
		// weightx 1.0 makes column 6 absorb extra width. A column takes the largest weight of its
		// cells, so the patient box spanning columns 3 to 6 also widens as the window grows.
		gbc_labelVlrMedico.weightx = 1.0;
		gbc_labelVlrMedico.anchor = GridBagConstraints.WEST;
		gbc_labelVlrMedico.gridx = 6;
		gbc_labelVlrMedico.gridy = 1;
		panelDados.add(labelVlrMedico, gbc_labelVlrMedico);
		
		tableExames = new JTable(modelExames);
		// One width per header, in header order.
		modelExames.setColumnSize(new int[]{20,60,0,90,80}, tableExames);
		
		JPanel panelExames = new JPanel();
		panelExames.setBorder(new TitledBorder(null, "Exames",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_panelExames = new GridBagConstraints();
		gbc_panelExames.insets = new Insets(0, 0, 5, 0);
		// Both table panels have weighty 1.0, so rows 3 and 4 split any extra height equally. The
		// label rows and the payer panel keep their preferred heights.
		gbc_panelExames.weighty = 1.0;
		// Spans all seven columns, 0 to 6, so the table fills the full width of the detail panel.
		gbc_panelExames.gridwidth = 7;
		gbc_panelExames.fill = GridBagConstraints.BOTH;
		gbc_panelExames.gridx = 0;
		// Row 3 sits below the subtotal row 2, which is added near the end of the constructor.
		gbc_panelExames.gridy = 3;
		panelDados.add(panelExames, gbc_panelExames);
		panelExames.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollExames = new JScrollPane(tableExames);
		panelExames.add(scrollExames);
		
		tablePagamentos = new JTable(modelPagamentos);
		// Five widths, one per payment header, in order.
		modelPagamentos.setColumnSize(new int[]{60,70,0,0,80}, tablePagamentos);
		
		JPanel panelPagamentos = new JPanel();
		panelPagamentos.setBorder(new TitledBorder(null, "Pagamentos",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_panelPagamentos = new GridBagConstraints();
		gbc_panelPagamentos.insets = new Insets(0, 0, 5, 0);
		gbc_panelPagamentos.weighty = 1.0;
		gbc_panelPagamentos.gridwidth = 7;
		gbc_panelPagamentos.fill = GridBagConstraints.BOTH;
		gbc_panelPagamentos.gridx = 0;
		gbc_panelPagamentos.gridy = 4;
		panelDados.add(panelPagamentos, gbc_panelPagamentos);
		panelPagamentos.setLayout(new BorderLayout(0, 0));
		
		// The scroll pane fills the CENTER of the BorderLayout, and the table scrolls vertically
		// inside it.
		panelPagamentos.add(new JScrollPane(tablePagamentos));
		
		JPanel panelPagador = new JPanel();
		panelPagador.setBorder(new TitledBorder(null, "Dados do Pagador",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_panelPagador = new GridBagConstraints();
		gbc_panelPagador.insets = new Insets(0, 0, 5, 0);
		gbc_panelPagador.gridwidth = 7;
		// With no weighty, this panel stays at its preferred height at the bottom, while the
		// tables above take the extra space.
		gbc_panelPagador.fill = GridBagConstraints.BOTH;
		gbc_panelPagador.gridx = 0;
		gbc_panelPagador.gridy = 5;
		panelDados.add(panelPagador, gbc_panelPagador);
		// A separate four-cell grid, so its columns do not line up with the columns of panelDados.
		panelPagador.setLayout(new GridBagLayout());
		
		JLabel labelNomePagador_1 = new JLabel("Nome:");
		GridBagConstraints gbc_labelNomePagador_1 = new GridBagConstraints();
		gbc_labelNomePagador_1.anchor = GridBagConstraints.WEST;
		gbc_labelNomePagador_1.gridx = 0;
		gbc_labelNomePagador_1.gridy = 0;
		panelPagador.add(labelNomePagador_1, gbc_labelNomePagador_1);
		
		textNomePagador = new JTextField();
		GridBagConstraints gbc_textNomePagador = new GridBagConstraints();
		gbc_textNomePagador.fill = GridBagConstraints.HORIZONTAL;
		// The name field alone has weightx, so it takes all the extra width of the payer row. The
		// CPF label and field stay at the right.
		gbc_textNomePagador.weightx = 1.0;
		gbc_textNomePagador.anchor = GridBagConstraints.WEST;
		gbc_textNomePagador.gridx = 1;
		gbc_textNomePagador.gridy = 0;
		panelPagador.add(textNomePagador, gbc_textNomePagador);
		
		JLabel labelCpfPagador = new JLabel("CPF:");
		GridBagConstraints gbc_labelCpfPagador = new GridBagConstraints();
		gbc_labelCpfPagador.insets = new Insets(0, 20, 0, 0);
		gbc_labelCpfPagador.anchor = GridBagConstraints.WEST;
		gbc_labelCpfPagador.gridx = 2;
		gbc_labelCpfPagador.gridy = 0;
		panelPagador.add(labelCpfPagador, gbc_labelCpfPagador);
		
		textCpfPagador = new JTextField();
		GridBagConstraints gbc_textCpfPagador = new GridBagConstraints();
		gbc_textCpfPagador.anchor = GridBagConstraints.WEST;
		gbc_textCpfPagador.gridx = 3;
		gbc_textCpfPagador.gridy = 0;
		panelPagador.add(textCpfPagador, gbc_textCpfPagador);
		// The CPF field has no preferred size set, so its width comes from this 10-column count.
		textCpfPagador.setColumns(10);
		
		JLabel labelSubtotal = new JLabel("Subtotal:");
		GridBagConstraints gbc_labelSubtotal = new GridBagConstraints();
		gbc_labelSubtotal.anchor = GridBagConstraints.WEST;
		gbc_labelSubtotal.gridx = 0;
		// Row 2 lies between the doctor row and the exams table, despite being added after both
		// tables.
		gbc_labelSubtotal.gridy = 2;
		panelDados.add(labelSubtotal, gbc_labelSubtotal);
		
		JLabel labelVlrSubtotal = new JLabel("");
		labelVlrSubtotal.setPreferredSize(new Dimension(90, 20));
		labelVlrSubtotal.setMinimumSize(new Dimension(90, 20));
		labelVlrSubtotal.setBorder(new TitledBorder(null, "",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_labelVlrSubtotal = new GridBagConstraints();
		gbc_labelVlrSubtotal.anchor = GridBagConstraints.WEST;
		gbc_labelVlrSubtotal.gridx = 1;
		gbc_labelVlrSubtotal.gridy = 2;
		panelDados.add(labelVlrSubtotal, gbc_labelVlrSubtotal);
		
		JLabel labelTotal = new JLabel("Total:");
		GridBagConstraints gbc_labelTotal = new GridBagConstraints();
		gbc_labelTotal.insets = new Insets(0, 20, 0, 0);
		gbc_labelTotal.anchor = GridBagConstraints.WEST;
		gbc_labelTotal.gridx = 2;
		gbc_labelTotal.gridy = 2;
		panelDados.add(labelTotal, gbc_labelTotal);
		
		JLabel labelVlrTotal = new JLabel("");
		labelVlrTotal.setPreferredSize(new Dimension(20, 20));
		labelVlrTotal.setMinimumSize(new Dimension(20, 20));
		labelVlrTotal.setBorder(new TitledBorder(null, "",
				TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		GridBagConstraints gbc_labelVlrTotal = new GridBagConstraints();
		gbc_labelVlrTotal.fill = GridBagConstraints.HORIZONTAL;
		gbc_labelVlrTotal.anchor = GridBagConstraints.WEST;
		// Spans columns 3 and 4 and stretches horizontally within them.
		gbc_labelVlrTotal.gridwidth = 2;
		gbc_labelVlrTotal.gridx = 3;
		gbc_labelVlrTotal.gridy = 2;
		panelDados.add(labelVlrTotal, gbc_labelVlrTotal);
		
		JPanel panelRequisicoes = new JPanel();
		// BorderLayout gives a WEST component its preferred width and the full height between
		// NORTH and SOUTH.
		getContentPane().add(panelRequisicoes, BorderLayout.WEST);
		panelRequisicoes.setLayout(new BorderLayout(0, 0));
		
		tableRequisicoes = new JTable(modelRequisicoes);
		// The two 80-pixel column widths add up to the scroll pane's 160-pixel preferred width.
		modelRequisicoes.setColumnSize(new int[]{80,80}, tableRequisicoes);
		
		JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
		// With horizontal scrolling turned off, the columns must fit the 160-pixel width of the
		// WEST region.
		scrollRequisicoes.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Only the 160-pixel width matters here. The 20-pixel height is replaced, because
		// BorderLayout stretches a WEST component to the full height of its region.
		scrollRequisicoes.setPreferredSize(new Dimension(160, 20));
		scrollRequisicoes.setMinimumSize(new Dimension(160, 20));
		panelRequisicoes.add(scrollRequisicoes);
	}
}
