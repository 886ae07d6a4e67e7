/*
 * Modal Swing dialog that edits the electronic billing settings for the Unimed Campinas protocol
 * and turns them to and from a tag-based text string. The expected sequence is: build the dialog,
 * load any stored settings with setXML, show it, then after it hides check ok() and, if true, read
 * getXML(). The full layout adds a doctors panel: a doctor is identified by council, CRM and UF,
 * either checked against the medico table when those fields lose focus or picked through a search
 * dialog. A UNCP code is then attached and the row goes into a table that getXML writes out. The
 * reduced layout shows only reference year and month, delivery number, delivery date and grade.
 * The medicoValido flag is shared by the validation, the search and the OK handler, and it decides
 * whether a doctor may be added.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * One actionPerformed serves every button, and it tells them apart by comparing the event source
 * with each button field.
 */
public class ConfigurarUnimedCampinas extends JDialog implements ActionListener {

	/**
	 * These keys are the tag names used both by setXML and by getXML, so renaming one stops
	 * settings that were saved earlier from loading into that field.
	 */
	public static final String CODIGO_EXECUTANTE = "codigoExecutante";
	public static final String DATA_ENTREGA = "dataEntrega";
	public static final String CODIGO_LOCAL = "codigoLocal";
	public static final String TIPO_ARQUIVO = "tipoArquivo";
	public static final String IDENTIFICADOR_LABORATORIO = "idLaboratorio";
	public static final String NUMERO_GERACAO = "numeroGeracao";
	public static final String ANO_REFERENCIA = "anoReferencia";
	public static final String MES_REFERENCIA = "mesReferencia";
	public static final String GRADE = "grade";
	public static final String MEDICOS = "medicos";

	/**
	 * The combo shows the description, while only the short code is written into the XML under
	 * TIPO_ARQUIVO.
	 */
	private enum TipoArquivo {

		ARQUIVO_LABORATORIO("AL", "Laboratórios"),
		ARQUIVO_SERVICOS_IMAGEM("AR", "Serviços de Imagem");

		public String codigo;
		public String descricao;

		TipoArquivo(String codigo, String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
		}

		/**
		 * Only a code equal to the laboratory code, ignoring case, maps to ARQUIVO_LABORATORIO;
		 * every other value, including null, falls back to ARQUIVO_SERVICOS_IMAGEM. For example
		 * "al" gives the laboratory type and "XX" gives the imaging type.
		 */
		public static TipoArquivo get(String codigo) {
			if (codigo != null && codigo.equalsIgnoreCase(ARQUIVO_LABORATORIO.codigo)) {
				return ARQUIVO_LABORATORIO;
			}
			return ARQUIVO_SERVICOS_IMAGEM;
		}

		/**
		 * Overridden so that the combo box shows the readable description instead of the constant
		 * name.
		 */
		@Override
		public String toString() {
			return this.descricao;
		}
	}

	private JLabel labelIdentLaboratorio = new JLabel("Ident. Laboratório:");
	private JLabel labelCodExecutante = new JLabel("Cód. Executante:");
	private JLabel labelCodLocal = new JLabel("Cód. Local (UNCP):");
	private JLabel labelTipoArquivo = new JLabel("Tipo arquivo:");
	private JLabel labelAnoReferencia = new JLabel("Ano Referência:");
	private JLabel labelMesReferencia = new JLabel("Mês Referência:");
	private JLabel labelNumeroEntrega = new JLabel("Número Entrega:");
	private JLabel labelDataEntrega = new JLabel("Data Entrega:");
	private JLabel labelGrade = new JLabel("Grade:");

	private JLabel labelConselho = new JLabel("Conselho");
	private JLabel labelCRM = new JLabel("CRM");
	private JLabel labelUF = new JLabel("UF");
	private JLabel labelUNCP = new JLabel("UNCP");
	/**
	 * Holds the doctor name found by validaMedico or buscaMedico; the OK handler copies its text
	 * into the new table row, so it must be filled before OK is pressed.
	 */
	private JLabel labelNomeMedico = new JLabel();

	private TTextField textAnoReferencia = new TTextField(4, TTextField.INTEIRO);
	private TTextField textNumeroEntrega = new TTextField(2, TTextField.INTEIRO);
	private TTextField textDataEntrega = new TTextField(8, TTextField.DATA);
	private TTextField textGrade = new TTextField(6, TTextField.INTEIRO);
	private TTextField textIdentLaboratorio = new TTextField(2, TTextField.INTEIRO);
	private TTextField textCodExecutante = new TTextField(11, TTextField.INTEIRO);
	private TTextField textCodLocal = new TTextField(4, TTextField.INTEIRO);
	private TTextField textCrmMedico = new TTextField(10, TTextField.INTEIRO);
	private TTextField textUncpMedico = new TTextField(4, TTextField.INTEIRO);

	/**
	 * The selected index, not the month text, is what getXML stores and what setXML restores, so
	 * the order of ConstantesGerais.MESES_ANO has to stay stable for saved settings to keep their
	 * month.
	 */
	private JComboBox comboMesReferencia = new JComboBox(ConstantesGerais.MESES_ANO);
	/**
	 * A JComboBox built from a non-empty array starts with its first item selected, so the
	 * laboratory type is the default even in the reduced layout, where this combo is never shown.
	 */
	private JComboBox comboTipoArquivo = new JComboBox(new TipoArquivo[]{TipoArquivo.ARQUIVO_LABORATORIO, TipoArquivo.ARQUIVO_SERVICOS_IMAGEM});
	private JComboBox comboConselhoMedico = new JComboBox(ConstantesGerais.CONSELHOS);
	private JComboBox comboEstadoMedico = new JComboBox(ConstantesGerais.ESTADOS);

	private JButton buttonDataEntrega = new JButton();
	private JButton buttonMedico = new JButton();
	private JButton buttonOkMedico = new JButton("OK");

	private JButton buttonSalvar = new JButton("Salvar");
	private JButton buttonCancelar = new JButton("Cancelar");

	/**
	 * Each row holds council, CRM, UF, name and UNCP in that column order, which the COLUNA_
	 * constants below must match.
	 */
	private ModeloGridTable modeloMedico = new ModeloGridTable(new String[]{"Cons.", "CRM", "UF", "Nome", "UNCP"});
	private JTable tableMedico = new JTable(modeloMedico);
	private JScrollPane scrollMedico = null;
	private JPanel panelUncpMedico = new JPanel(new GridBagLayout());
	/**
	 * Becomes true only after a database match in validaMedico or a pick in buscaMedico, and false
	 * again after each add or failed lookup; the OK button refuses to add a row while it is false.
	 */
	private boolean medicoValido = false;

	/**
	 * Column indices into modeloMedico; they must follow the header order given to the model
	 * above.
	 */
	private final int COLUNA_CONSELHO = 0;
	private final int COLUNA_CRM = 1;
	private final int COLUNA_UF = 2;
	private final int COLUNA_NOME = 3;
	private final int COLUNA_UNCP = 4;

	/**
	 * Result flag that the caller reads through ok() after the modal dialog hides; Cancelar sets
	 * it false and Salvar sets it true.
	 */
	private boolean ok = false;

	/**
	 * When configuracaoReduzida is true, only the reduced layout is built, without the doctors
	 * panel or the identifier, executor, local and file type fields; the other fields exist
	 * anyway, so setXML and getXML still read and write them.
	 */
	public ConfigurarUnimedCampinas(Window owner, boolean configuracaoReduzida) {
		super(owner, "Configurando Unimed de Campinas");
		if (configuracaoReduzida) {
			montaTelaReduzida();
		} else {
			montaTela();
		}
	}

	/**
	 * Same as passing false to the other constructor: always builds the full layout.
	 */
	public ConfigurarUnimedCampinas(Window owner) {
		super(owner, "Configurando Unimed de Campinas");
		montaTela();
	}

	/**
	 * Builds the full layout in three areas: a four-column grid of settings at NORTH, the doctors
	 * panel at CENTER and the Salvar and Cancelar buttons at SOUTH. It also registers the
	 * listeners exactly once, since each constructor calls only one of the two layout methods.
	 */
	private void montaTela() {
		this.setSize(new Dimension(500, 400));
		this.setResizable(false);
		this.setLocationRelativeTo(this.getOwner());
		this.setModal(true);
		// The window close button is ignored, so the dialog can only be hidden through Salvar or
		// Cancelar, and one of them always sets the ok flag before it closes.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		JPanel panelCentro = new JPanel(new GridBagLayout());
		this.setLayout(new BorderLayout());
		this.add(panelCentro, BorderLayout.NORTH);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;
		panelCentro.add(labelIdentLaboratorio, c);
		c.gridy++;
		panelCentro.add(labelCodLocal, c);
		c.gridy++;
		panelCentro.add(labelAnoReferencia, c);
		c.gridy++;
		panelCentro.add(labelNumeroEntrega, c);
		c.gridy++;
		panelCentro.add(labelGrade, c);

		// Segunda coluna
		c.gridy = 0;
		c.gridx++;
		textIdentLaboratorio.setToolTipText("Número indicador do laboratório na Unimed");

		Dimension d;
		// The same Dimension object is passed as both preferred and minimum size, which keeps
		// GridBagLayout from shrinking the field below its preferred width.
		textIdentLaboratorio.setPreferredSize(d = new Dimension(20, 20));
		textIdentLaboratorio.setMinimumSize(d);

		panelCentro.add(textIdentLaboratorio, c);
		c.gridy++;
		textCodLocal.setToolTipText("Número do local do prestador de serviço");
		textCodLocal.setPreferredSize(d = new Dimension(40, 20));
		textCodLocal.setMinimumSize(d);

		panelCentro.add(textCodLocal, c);
		c.gridy++;
		textAnoReferencia.setPreferredSize(d = new Dimension(40, 20));
		textAnoReferencia.setMinimumSize(d);
		panelCentro.add(textAnoReferencia, c);
		c.gridy++;
		textNumeroEntrega.setPreferredSize(d = new Dimension(20, 20));
		textNumeroEntrega.setMinimumSize(d);
		textNumeroEntrega.setToolTipText("1 = 1ª entrega, 2 = 2ª entrega, e assim sucessivamente");

		panelCentro.add(textNumeroEntrega, c);
		c.gridy++;
		textGrade.setPreferredSize(d = new Dimension(60, 20));
		textGrade.setMinimumSize(d);

		textGrade.setToolTipText("Posição atual da sequência de geração");

		panelCentro.add(textGrade, c);

		// Terceira coluna
		c.gridy = 0;
		c.gridx++;

		c.insets = new Insets(1, 20, 1, 1);
		panelCentro.add(labelCodExecutante, c);
		c.gridy++;
		panelCentro.add(labelTipoArquivo, c);
		c.gridy++;
		panelCentro.add(labelMesReferencia, c);
		c.gridy++;
		panelCentro.add(labelDataEntrega, c);

		// Quarta coluna
		c.gridy = 0;
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 1);
		// The executor code, file type and month widgets span two grid columns, so they line up
		// over the date field and its search button, which each take one column in the row below.
		c.gridwidth = 2;
		textCodExecutante.setToolTipText("Código do prestador (inclusive dígito verificador)");
		textCodExecutante.setPreferredSize(d = new Dimension(100, 20));
		textCodExecutante.setMinimumSize(d);


		panelCentro.add(textCodExecutante, c);
		c.gridy++;
		comboTipoArquivo.setPreferredSize(d = new Dimension(150, 20));
		comboTipoArquivo.setMinimumSize(d);

		panelCentro.add(comboTipoArquivo, c);
		c.gridy++;
		comboMesReferencia.setPreferredSize(d = new Dimension(100, 20));
		comboMesReferencia.setMinimumSize(d);

		panelCentro.add(comboMesReferencia, c);

		c.gridy++;
		c.gridwidth = 1;


		textDataEntrega.setPreferredSize(d = new Dimension(100, 20));
		textDataEntrega.setMinimumSize(d);

		textDataEntrega.setToolTipText("Data em que o arquivo será entregue à Unimed");
		panelCentro.add(textDataEntrega, c);
		c.gridx++;

		buttonDataEntrega.setPreferredSize(d = new Dimension(20, 20));
		buttonDataEntrega.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonDataEntrega);
		buttonDataEntrega.setFocusable(false);

		c.insets = new Insets(1, 0, 1, 1);
		panelCentro.add(buttonDataEntrega, c);

		// The gridy step of 2 leaves an empty row below the date row. There, a small label
		// spanning all columns with weightx 1 takes the spare horizontal width, so the settings
		// grid stays against the left edge.
		c.gridy += 2;
		c.gridx = 0;
		c.gridwidth = 6;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		JLabel labelAux = new JLabel();
		labelAux.setPreferredSize(d = new Dimension(10, 10));
		labelAux.setMinimumSize(d);

		panelCentro.add(labelAux, c);

		// -----------------------------------------------------------------------------------------------------------
		// Médicos da UNCP
		// -----------------------------------------------------------------------------------------------------------
		this.add(this.panelUncpMedico, BorderLayout.CENTER);
		this.panelUncpMedico.setBorder(new TitledBorder("UNCP - Médicos"));

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;

		this.panelUncpMedico.add(this.labelConselho, c);
		c.gridx++;
		this.panelUncpMedico.add(this.labelCRM, c);
		c.gridx++;
		this.panelUncpMedico.add(this.labelUF, c);
		c.gridx++;
		// This header label is added again later in the input row, and adding a component that is
		// already in the container moves it there, so in the end only the second placement shows.
		this.panelUncpMedico.add(this.labelNomeMedico, c);
		// Skipping two columns puts the UNCP header at gridx 5, over textUncpMedico. The input row
		// uses gridx 0 for council, 1 for CRM, 2 for UF, 3 for search, 4 for the name, 5 for UNCP
		// and 6 for the OK button.
		c.gridx += 2;
		this.panelUncpMedico.add(this.labelUNCP, c);
		c.gridy++;

		c.gridx = 0;
		this.comboConselhoMedico.setPreferredSize(d = new Dimension(80, 20));
		this.comboConselhoMedico.setMinimumSize(d);
		this.panelUncpMedico.add(this.comboConselhoMedico, c);
		c.gridx++;

		this.textCrmMedico.setPreferredSize(d = new Dimension(80, 20));
		this.textCrmMedico.setMinimumSize(d);
		this.panelUncpMedico.add(this.textCrmMedico, c);
		c.gridx++;

		this.comboEstadoMedico.setPreferredSize(d = new Dimension(50, 20));
		this.comboEstadoMedico.setMinimumSize(d);
		this.panelUncpMedico.add(this.comboEstadoMedico, c);
		c.gridx++;

		Funcoes.imagemPesquisa(this.buttonMedico);
		this.buttonMedico.setFocusable(false);
		this.buttonMedico.setPreferredSize(d = new Dimension(20, 20));
		this.buttonMedico.setMinimumSize(d);
		this.panelUncpMedico.add(this.buttonMedico, c);
		c.gridx++;

		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.labelNomeMedico.setPreferredSize(d = new Dimension(20, 20));
		this.labelNomeMedico.setMinimumSize(d);
		ScreenUtil.setBorda(new Component[]{labelNomeMedico}, new TitledBorder(""));
		this.panelUncpMedico.add(this.labelNomeMedico, c);
		c.gridx++;

		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		this.textUncpMedico.setPreferredSize(d = new Dimension(50, 20));
		this.textUncpMedico.setMinimumSize(d);
		this.panelUncpMedico.add(this.textUncpMedico, c);
		c.gridx++;

		this.buttonOkMedico.setMargin(new Insets(1, 1, 1, 1));
		this.buttonOkMedico.setPreferredSize(d = new Dimension(30, 20));
		this.buttonOkMedico.setMinimumSize(d);
		this.panelUncpMedico.add(this.buttonOkMedico, c);
		c.gridy++;

		c.gridx = 0;
		// The doctor table spans all seven columns of the input row and, with both weights at 1,
		// fills the rest of the panel.
		c.gridwidth = 7;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		this.modeloMedico.setColumnSize(new int[]{50, 80, 30, 0, 40}, this.tableMedico);
		this.tableMedico.getTableHeader().addMouseListener(this.modeloMedico);
		this.scrollMedico = new JScrollPane(tableMedico);

		this.panelUncpMedico.add(this.scrollMedico, c);

		// -----------------------------------------------------------------------------------------------------------

		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		buttonSalvar.setMnemonic('S');
		panelBotoes.add(buttonSalvar);
		buttonCancelar.setMnemonic('C');
		panelBotoes.add(buttonCancelar);

		this.add(panelBotoes, BorderLayout.SOUTH);

		buttonSalvar.addActionListener(this);
		buttonCancelar.addActionListener(this);
		buttonDataEntrega.addActionListener(this);
		this.buttonMedico.addActionListener(this);
		this.buttonOkMedico.addActionListener(this);

		// F2 in the date field opens the same date picker as the button, because that button is
		// not focusable and cannot be reached with the keyboard.
		textDataEntrega.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataEntrega.doClick();
				}
			}
		});

		// F2 in the CRM field runs the doctor search, for the same reason as the date field.
		this.textCrmMedico.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonMedico.doClick();
				}
			}
		});


		// Delete removes only the row returned by getSelectedRow, which is the first selected row;
		// nothing happens when no row is selected.
		this.tableMedico.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				int row = tableMedico.getSelectedRow();
				if (row > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
					modeloMedico.removeLine(row);
				}
			}
		});

		// Preselects the default UF from the general parameters, but only when it is not blank, so
		// the combo otherwise keeps its first entry.
		if (!Funcoes.textoVazio(ParametrosGerais.getUfDefault())) {
			this.comboEstadoMedico.setSelectedItem(ParametrosGerais.getUfDefault());
		}

		// Temporary focus losses, such as switching windows or opening a popup, are ignored. As a
		// result the database lookup runs only when focus really moves to another component after
		// the council, CRM or UF has been edited.
		FocusAdapter focus = new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (!e.isTemporary()) {
					validaMedico();
				}
			}
		};

		this.comboConselhoMedico.addFocusListener(focus);
		this.textCrmMedico.addFocusListener(focus);
		this.comboEstadoMedico.addFocusListener(focus);

		Funcoes.montaEnter(panelCentro);
		Funcoes.montaEnter(this.panelUncpMedico);
		Funcoes.montaEnter(panelBotoes);
	}

	/**
	 * Opens the doctor search dialog. On a pick it fills council, CRM, UF and name from the
	 * returned med_ keys, marks the doctor valid without a second query, and moves focus to the
	 * UNCP field. A null result means nothing was picked, and focus returns to the CRM field.
	 */
	private void buscaMedico() {

		Hashtable resultado = Pesquisas.medico(this, true);

		if (resultado != null) {
			this.comboConselhoMedico.setSelectedItem(resultado.get("med_conselho").toString());
			this.textCrmMedico.setText(resultado.get("med_crm").toString());
			this.comboEstadoMedico.setSelectedItem(resultado.get("med_uf").toString());
			this.labelNomeMedico.setText(resultado.get("med_nome").toString());
			this.medicoValido = true;
			ScreenUtil.requisitarFoco(this.textUncpMedico);
		} else {
			ScreenUtil.requisitarFoco(this.textCrmMedico);
		}
	}

	/**
	 * Builds a smaller three-column grid with only year, month, delivery number, delivery date and
	 * grade, plus the two action buttons. The doctor widgets are never placed or wired here.
	 */
	private void montaTelaReduzida() {
		this.setSize(new Dimension(430, 135));
		this.setResizable(false);
		this.setLocationRelativeTo(this.getOwner());
		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		JPanel panelCentro = new JPanel(new GridBagLayout());
		this.setLayout(new BorderLayout());
		this.add(panelCentro, BorderLayout.CENTER);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;

		panelCentro.add(labelAnoReferencia, c);
		c.gridy++;
		panelCentro.add(labelNumeroEntrega, c);
		c.gridy++;
		panelCentro.add(labelGrade, c);

		// Segunda coluna
		c.gridy = 0;
		c.gridx++;

		Dimension d;
		textAnoReferencia.setPreferredSize(d = new Dimension(40, 20));
		textAnoReferencia.setMinimumSize(d);
		panelCentro.add(textAnoReferencia, c);
		c.gridy++;
		textNumeroEntrega.setPreferredSize(d = new Dimension(20, 20));
		textNumeroEntrega.setMinimumSize(d);
		textNumeroEntrega.setToolTipText("1 = 1ª entrega, 2 = 2ª entrega, e assim sucessivamente");

		panelCentro.add(textNumeroEntrega, c);
		c.gridy++;
		textGrade.setPreferredSize(d = new Dimension(60, 20));
		textGrade.setMinimumSize(d);

		textGrade.setToolTipText("Posição atual da sequência de geração");

		panelCentro.add(textGrade, c);

		// Terceira coluna
		c.gridy = 0;
		c.gridx++;
		c.insets = new Insets(1, 20, 1, 1);

		panelCentro.add(labelMesReferencia, c);
		c.gridy++;
		panelCentro.add(labelDataEntrega, c);

		// Quarta coluna
		c.gridy = 0;
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 1);
		c.gridwidth = 2;
		comboMesReferencia.setPreferredSize(d = new Dimension(100, 20));
		comboMesReferencia.setMinimumSize(d);

		panelCentro.add(comboMesReferencia, c);

		c.gridy++;
		c.gridwidth = 1;


		textDataEntrega.setPreferredSize(d = new Dimension(100, 20));
		textDataEntrega.setMinimumSize(d);

		textDataEntrega.setToolTipText("Data em que o arquivo será entregue à Unimed");
		panelCentro.add(textDataEntrega, c);
		c.gridx++;

		buttonDataEntrega.setPreferredSize(d = new Dimension(20, 20));
		buttonDataEntrega.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonDataEntrega);
		buttonDataEntrega.setFocusable(false);

		c.insets = new Insets(1, 0, 1, 1);
		panelCentro.add(buttonDataEntrega, c);

		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);

		this.add(panelBotoes, BorderLayout.SOUTH);

		// Only the save, cancel and date buttons get this dialog as listener, so the doctor
		// buttons in actionPerformed can never fire in the reduced layout.
		buttonSalvar.addActionListener(this);
		buttonCancelar.addActionListener(this);
		buttonDataEntrega.addActionListener(this);

		textDataEntrega.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataEntrega.doClick();
				}
			}
		});

		Funcoes.montaEnter(panelCentro);
		Funcoes.montaEnter(panelBotoes);
	}

	/**
	 * Sends each button click to its branch. Salvar validates and hides, Cancelar hides, the date
	 * button opens the picker, OK adds or updates a doctor row, and the search button runs
	 * buscaMedico.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == buttonSalvar) {
			// Required fields are checked in screen order; the first empty one shows a warning,
			// gets focus and stops the save with the dialog still open.
			ok = true;
			// The reduced layout runs these same checks, and there the identifier, executor code,
			// local code and file type are not on screen, so they pass only when setXML has
			// already filled them.
			if (Funcoes.textoVazio(textIdentLaboratorio)) {
				Funcoes.mensagem(this, "A identificação do laboratório deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
				textIdentLaboratorio.grabFocus();
				return;
			}
			if (Funcoes.textoVazio(textCodExecutante)) {
				Funcoes.mensagem(this, "O código do executante deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
				textCodExecutante.grabFocus();
				return;
			}
			if (Funcoes.textoVazio(textCodLocal)) {
				Funcoes.mensagem(this, "O código do local deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
				textCodLocal.grabFocus();
				return;
			}
			if (comboTipoArquivo.getSelectedIndex() == -1) {
				Funcoes.mensagem(this, "O tipo de arquivo deve ser selecionado.", JOptionPane.WARNING_MESSAGE);
				comboTipoArquivo.grabFocus();
				return;
			}
			if (Funcoes.textoVazio(textAnoReferencia)) {
				Funcoes.mensagem(this, "O ano de referência deve ser preeenchido.", JOptionPane.WARNING_MESSAGE);
				textAnoReferencia.grabFocus();
				return;
			}
			if (comboMesReferencia.getSelectedIndex() == -1) {
				Funcoes.mensagem(this, "o mês de referência deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
				comboMesReferencia.grabFocus();
				return;
			}
			if (Funcoes.textoVazio(textNumeroEntrega)) {
				Funcoes.mensagem(this, "O número da entrega (no mês) deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
				textNumeroEntrega.grabFocus();
				return;
			}
			if (Funcoes.textoVazio(textDataEntrega)) {
				Funcoes.mensagem(this, "A data de entrega deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
				textDataEntrega.grabFocus();
				return;
			}
			if (Funcoes.textoVazio(textGrade)) {
				Funcoes.mensagem(this, "A grade atual deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
				textGrade.grabFocus();
				return;
			}

			// Because the dialog is modal, hiding it returns control to the code that called
			// setVisible(true), which then reads ok() and getXML().
			this.setVisible(false);
		} else if (e.getSource() == buttonCancelar) {
			ok = false;
			this.setVisible(false);
		} else if (e.getSource() == this.buttonDataEntrega) {
			// The date field's parent is cast to JPanel; in both layouts it is the panelCentro
			// grid, which is a JPanel.
			Funcoes.mostraData(this.textDataEntrega, this.buttonDataEntrega, (JPanel) this.textDataEntrega.getParent(), true);

		} else if (e.getSource() == this.buttonOkMedico) {

			// A row can be added only after the current council, CRM and UF have been confirmed by
			// validaMedico or buscaMedico, and any later edit triggers a fresh lookup when focus
			// leaves the field.
			if (this.medicoValido) {

				if (Funcoes.textoVazio(this.textUncpMedico)) {
					Funcoes.mensagem(this, "O UNCP do médico não foi informado.", JOptionPane.WARNING_MESSAGE);
					ScreenUtil.requisitarFoco(this.textUncpMedico);
					return;
				}

				String crm = this.textCrmMedico.getText();
				String conselho = this.comboConselhoMedico.getSelectedItem().toString();
				String uf = this.comboEstadoMedico.getSelectedItem().toString();
				String uncp = this.textUncpMedico.getText();
				String crmAux, conselhoAux, ufAux;

				boolean encontrado = false;

				// Council, CRM and UF, compared ignoring case, form the key of a row. A doctor
				// that is already listed gets only its UNCP replaced, and its name is left as is,
				// so no duplicate row is created.
				for (int i = 0; i < this.modeloMedico.getRowCount(); i++) {

					crmAux = this.modeloMedico.getValueAt(i, COLUNA_CRM).toString();
					conselhoAux = this.modeloMedico.getValueAt(i, COLUNA_CONSELHO).toString();
					ufAux = this.modeloMedico.getValueAt(i, COLUNA_UF).toString();


					if (crmAux.equalsIgnoreCase(crm)
							&& conselhoAux.equalsIgnoreCase(conselho)
							&& ufAux.equalsIgnoreCase(uf)) {
						this.modeloMedico.setValueAt(uncp, i, COLUNA_UNCP);
						encontrado = true;
						break;
					}
				}

				// No matching row, so the doctor is appended with the name currently shown in the
				// label.
				if (!encontrado) {
					this.modeloMedico.addLine(new Object[]{
								conselho,
								crm,
								uf,
								labelNomeMedico.getText(),
								uncp});
				}

				// Clears the CRM, name and UNCP and resets the flag, so the next doctor must be
				// validated again; council and UF keep their selection to speed up entry of
				// similar doctors.
				this.medicoValido = false;
				this.textCrmMedico.clear();
				this.labelNomeMedico.setText("");
				this.textUncpMedico.clear();
				ScreenUtil.requisitarFoco(this.textCrmMedico);

			} else {
				Funcoes.mensagem(this, "Selecione um médico válido.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(this.textCrmMedico);
			}

		} else if (e.getSource() == this.buttonMedico) {
			this.buscaMedico();
		}
	}

	/**
	 * Runs when focus leaves the council, CRM or UF. It searches the medico table of the default
	 * branch for that council, a case-insensitive CRM and that UF, and sets the name label and
	 * medicoValido from the result. A blank CRM clears the label and marks the doctor invalid
	 * without a query.
	 */
	private void validaMedico() {
		if (!Funcoes.textoVazio(this.textCrmMedico)) {
			Statement st = Conexao.getStatement();

			if (st != null) {
				try {

					StringBuilder buf = new StringBuilder();

					buf.append(" select med_nome ");
					buf.append("   from medico ");
					buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);

					buf.append("    and med_conselho = '").append(this.comboConselhoMedico.getSelectedItem()).append("' ");
					buf.append("    and upper(med_crm) = upper('").append(this.textCrmMedico.getTextDB()).append("') ");
					buf.append("    and med_uf = '").append(this.comboEstadoMedico.getSelectedItem()).append("' ");

					// Only the first matching row is read; when nothing matches, the label shows
					// the not-registered text and the flag goes false.
					ResultSet rs = Conexao.executeQuery(st, buf.toString());
					if (rs.next()) {
						this.labelNomeMedico.setText(rs.getString("med_nome"));
						this.medicoValido = true;
					} else {
						this.labelNomeMedico.setText("Não cadastrado");
						this.medicoValido = false;
					}
					rs.close();
				} catch (SQLException sqlex) {
					// On an SQL error the flag and label keep their previous values, and the error
					// is shown to the user.
					ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace());
				}
			}
			// The statement is handed back here, after the try block, so the call happens whether
			// the query succeeded, failed or was never run.
			Conexao.fecharStatement(st);
		} else {
			// limpa nome quando médico vazio
			this.labelNomeMedico.setText("");
			this.medicoValido = false;
		}
	}

	/**
	 * Loads stored settings into the widgets, reading each value by its tag name; a null string
	 * leaves the whole dialog unchanged. Doctor rows are appended to the table and not merged, so
	 * calling it twice lists the same doctors twice.
	 */
	public void setXML(String xml) {

		if (xml != null) {

			this.textIdentLaboratorio.setText(StringUtil.getValor(xml, IDENTIFICADOR_LABORATORIO));
			this.textCodExecutante.setText(StringUtil.getValor(xml, CODIGO_EXECUTANTE));
			this.textCodLocal.setText(StringUtil.getValor(xml, CODIGO_LOCAL));
			this.textAnoReferencia.setText(StringUtil.getValor(xml, ANO_REFERENCIA));
			this.textNumeroEntrega.setText(StringUtil.getValor(xml, NUMERO_GERACAO));
			this.textDataEntrega.setText(StringUtil.getValor(xml, DATA_ENTREGA));
			this.textGrade.setText(StringUtil.getValor(xml, GRADE));

			// A missing or blank file type selects the first combo entry, the laboratory type; any
			// other value goes through TipoArquivo.get.
			String tipoArquivo = StringUtil.getValor(xml, TIPO_ARQUIVO);
			if (tipoArquivo == null || Funcoes.textoVazio(tipoArquivo)) {
				this.comboTipoArquivo.setSelectedIndex(0);
			} else {
				this.comboTipoArquivo.setSelectedItem(TipoArquivo.get(tipoArquivo));
			}

			String mesReferencia = StringUtil.getValor(xml, MES_REFERENCIA);
			if (mesReferencia == null || Funcoes.textoVazio(mesReferencia)) {
				this.comboMesReferencia.setSelectedIndex(0);
			} else {
				// The stored value is the combo index written by getXML, so "3" selects the fourth
				// entry. Integer.parseInt throws NumberFormatException on non-numeric text, and
				// that exception is not caught here.
				this.comboMesReferencia.setSelectedIndex(Integer.parseInt(mesReferencia));
			}

			String crm;
			String conselho;
			String uf;
			String nome;
			String uncp;

			String xmlMedicos = StringUtil.getValor(xml, MEDICOS);
			if (xmlMedicos != null && !Funcoes.textoVazio(xmlMedicos)) {
				// Each medico element inside the medicos block becomes one table row, and its
				// child tags are read by name, so the tag order within a doctor does not matter.
				String[] arrayMedicos = StringUtil.getValores(xmlMedicos, "medico");
				if (arrayMedicos != null && arrayMedicos.length > 0) {
					String xmlMedico;
					for (int i = 0; i < arrayMedicos.length; i++) {
						xmlMedico = arrayMedicos[i];
						crm = StringUtil.getValor(xmlMedico, "crm");
						conselho = StringUtil.getValor(xmlMedico, "conselho");
						uf = StringUtil.getValor(xmlMedico, "uf");
						nome = StringUtil.getValor(xmlMedico, "nome");
						uncp = StringUtil.getValor(xmlMedico, "uncp");

						this.modeloMedico.addLine(new Object[]{
									conselho,
									crm,
									uf,
									nome,
									uncp
								});
					}
				}
			}

		}

	}

	/**
	 * Writes the settings back in the tag format that setXML reads, wrapped in a
	 * faturamentoEletronico root with the protocol name. The doctors block is written only when
	 * the table has rows, which setXML also accepts because it skips a missing medicos tag.
	 */
	public String getXML() {

		StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
		buf.append("<protocolo>").append(UnimedCampinas.getNomeProtocolo()).append("</protocolo>");
		buf.append(StringUtil.getTag(IDENTIFICADOR_LABORATORIO, this.textIdentLaboratorio.getText()));
		buf.append(StringUtil.getTag(CODIGO_EXECUTANTE, this.textCodExecutante.getText()));
		buf.append(StringUtil.getTag(CODIGO_LOCAL, this.textCodLocal.getText()));
		buf.append(StringUtil.getTag(ANO_REFERENCIA, this.textAnoReferencia.getText()));
		buf.append(StringUtil.getTag(NUMERO_GERACAO, this.textNumeroEntrega.getText()));
		buf.append(StringUtil.getTag(DATA_ENTREGA, this.textDataEntrega.getText()));
		buf.append(StringUtil.getTag(GRADE, this.textGrade.getText()));
		// The cast holds because the combo contains only TipoArquivo values, and it relies on an
		// item being selected, which is the default state of the combo.
		buf.append(StringUtil.getTag(TIPO_ARQUIVO, String.valueOf(((TipoArquivo) this.comboTipoArquivo.getSelectedItem()).codigo)));
		buf.append(StringUtil.getTag(MES_REFERENCIA, String.valueOf(this.comboMesReferencia.getSelectedIndex())));

		if (this.modeloMedico.getRowCount() > 0) {
			buf.append("<medicos>");
			for (int i = 0; i < this.modeloMedico.getRowCount(); i++) {
				buf.append("<medico>");
				// Doctor values are appended directly between their tags, in the order crm, uf,
				// conselho, nome, uncp; setXML reads them by tag name, so this order is free.
				buf.append("<crm>").append(this.modeloMedico.getValueAt(i, COLUNA_CRM)).append("</crm>");
				buf.append("<uf>").append(this.modeloMedico.getValueAt(i, COLUNA_UF)).append("</uf>");
				buf.append("<conselho>").append(this.modeloMedico.getValueAt(i, COLUNA_CONSELHO)).append("</conselho>");
				buf.append("<nome>").append(this.modeloMedico.getValueAt(i, COLUNA_NOME)).append("</nome>");
				buf.append("<uncp>").append(this.modeloMedico.getValueAt(i, COLUNA_UNCP)).append("</uncp>");
				buf.append("</medico>");
			}
			buf.append("</medicos>");
		}
		buf.append("</faturamentoEletronico>");
		return buf.toString();
	}

	/**
	 * Meaningful only after the modal dialog has hidden: true after Salvar passed its checks,
	 * false after Cancelar.
	 */
	public boolean ok() {
		return ok;
	}
}
