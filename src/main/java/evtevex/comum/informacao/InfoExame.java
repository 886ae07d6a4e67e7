/*
 * Shows a modal window with an exam's registered data: description, deadline, material, method,
 * AMB and CBHPM codes, sector, permission-gated text tabs, conservation data, and the collection
 * and triage containers. The user types an exam code, plus a branch code when the integration type
 * is not "N". Pressing F2 or the search button opens a lookup, and Enter loads the code with its
 * default material; both routes end in setExame. setExame fills the fields from a DadosExames,
 * reloads the container tables, then queries the database for diagnosis and interference text and,
 * when a material and an agreement are given, for the AMB code and deadline. Every query takes its
 * branch from getCodigoFilial, which falls back to Variaveis.filialPadrao, while the SQL uses the
 * numeric form from getCodigoFilialNumerico. The Modelo button previews the exam's default
 * result-entry layout, and the print button prints the collection instructions kept by the last
 * setExame.
 */
package evtevex.comum.informacao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.componente.TextoDigitacao;
import evtevex.laboratorio.digitacao.evento.DigitacaoAdapter;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.Impressao;
import evtevex.model.vo.triagem.RecipienteColetaVO;
import evtevex.model.vo.triagem.RecipienteTriagemVO;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * A single instance is its own ActionListener for the factory-built buttons and its own
 * KeyListener for the code and branch fields, so actionPerformed and keyPressed decide what to do
 * from the event source or the focused field.
 */
public class InfoExame extends JDialog implements DisposeListener, ActionListener, KeyListener {
	private GridBagLayout grid = new GridBagLayout();
	private GridBagConstraints constraints = new GridBagConstraints();

	private JButton buttonImprimirInstrucoes = ComponenteFactory.novoJButton("Imprimir instruções", this);
	/**
	 * Holds the collection instructions of the exam last passed to setExame. It starts empty and
	 * stays empty until an exam is loaded; imprimirInstrucoes returns at once while it is blank.
	 */
	private String instrucoesColeta = "";

	private JButton botaoFechar = new JButton("Fechar");

	/**
	 * Shown in red in the left button panel; setExame fills it only when the exam is flagged as
	 * not allowed, and otherwise sets it to an empty string.
	 */
	private JLabel labelBloqueado = new JLabel("");
	private JButton buttonModelo = ComponenteFactory.novoJButton("Modelo", 'M', this);
	private JPopupMenu menuModelo = new JPopupMenu();

	private JPanel panelBotaoA = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, this.labelBloqueado);
	private JPanel panelBotaoB = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { this.buttonImprimirInstrucoes, this.buttonModelo, this.botaoFechar });
	private JPanel panelBotao = ComponenteFactory.novoJPanelBorderLayout(null, null, null, this.panelBotaoB, this.panelBotaoA);

	/**
	 * Branch code field that accepts integers only. jbInit places it on screen only when
	 * integration is enabled, and getCodigoFilial reads it for every query.
	 */
	private TTextField textFilial = new TTextField(5, TTextField.INTEIRO);
	private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial", 'f', null, null, this);
	private JButton buttonFilial = ComponenteFactory.novoJButton(this, true);

	private JLabel label1 = new JLabel("Exame");
	private JLabel label2 = new JLabel("Prazo");
	private JLabel label3 = new JLabel("Método");
	private JLabel label4 = new JLabel("A.M.B.");
	private JLabel label5 = new JLabel("C.B.H.P.M.");
	private JLabel label6 = new JLabel("Setor");
	private JLabel labelMaterial = new JLabel("Material");

	private TTextField txtCodigo = new TTextField(5);
	private JButton buttonBuscaExame = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true, true);
	private JLabel labelDescricao = new JLabel();
	private JLabel labelPrazo = new JLabel();
	private JLabel labelAMB = new JLabel();
	private JLabel labelCBHPM = new JLabel();
	private JLabel labelSetor = new JLabel();
	private JLabel labelMetodo = new JLabel();
	private JLabel labelVMaterial = new JLabel();

	private TitledBorder borda = new TitledBorder("");

	private JTabbedPane aba = new JTabbedPane();
	private JTextArea coleta = new JTextArea();
	private JTextArea preparo = new JTextArea();
	private JTextArea prepAmostra = new JTextArea();
	private JTextArea inadequada = new JTextArea();
	private JTextArea diagnostico = new JTextArea();
	private JTextArea interferencia = new JTextArea();
	private JTextArea referencia = new JTextArea();
	private JTextArea procedimento = new JTextArea();
	private JTextArea mensagem = new JTextArea();
	private JPanel recipiente = new JPanel();
	private JPanel panelColeta = new JPanel();
	private JPanel panelTriagem = new JPanel();
	private JScrollPane scrollColeta = new JScrollPane(this.coleta);
	private JScrollPane scrollPreparo = new JScrollPane(this.preparo);
	private JScrollPane scrollPrepAmostra = new JScrollPane(this.prepAmostra);
	private JScrollPane scrollInadequada = new JScrollPane(this.inadequada);
	private JScrollPane scrollDiagnostico = new JScrollPane(this.diagnostico);
	private JScrollPane scrollInterferencia = new JScrollPane(this.interferencia);
	private JScrollPane scrollReferencia = new JScrollPane(this.referencia);
	private JScrollPane scrollProcedimento = new JScrollPane(this.procedimento);
	private JScrollPane scrollMensagem = new JScrollPane(this.mensagem);

	private JPanel panelConservacao = new JPanel(new BorderLayout());
	private JTextArea conservacao = new JTextArea();
	private JScrollPane scrollConservacao = new JScrollPane(this.conservacao);
	private JPanel panelConservacaoTop = new JPanel(null);

	private JLabel labelDia = new JLabel("Dias:");
	private JLabel labelTemperatura = new JLabel("Temperatura:");
	private JLabel labelConservacao = new JLabel("Conservação");
	private JLabel labelVDia = new JLabel();
	private JLabel labelVTemperaturaInicial = new JLabel();
	private JLabel labelCentigrado1 = new JLabel("C a ");
	private JLabel labelVTemperaturaFinal = new JLabel();
	private JLabel labelCentigrado2 = new JLabel("C");

	// Tabela de recipientes
	private JTable tableRecipCol;
	private JTable tableRecipTri;
	/**
	 * Both tables use the same six columns. The last column, Int., carries the container's
	 * interface flag as returned by the value object.
	 */
	private ModeloGridTable modeloRecipCol = new ModeloGridTable(new String[] { "Código", "Recipiente", "Qtde", "Volume", "Uni", "Int." });
	private ModeloGridTable modeloRecipTri = new ModeloGridTable(new String[] { "Código", "Recipiente", "Qtde", "Volume", "Uni", "Int." });

	/* ----------------- Chaves usadas no inputMap -------------------- */
	public static final String CHAVE_INPUTMAP = "TELA_INFORMACAO_EXAME";

	/**
	 * Retorna uma instancia de InfoExame.
	 * 
	 * @param owner
	 *            Parent da tela. Este argumento indirectamente define o tipo de
	 *            janela a ser utilizado. Use sempre um valor <code>JFrame</code> ou
	 *            <code>JDialog</code>, caso contrário, um valor <b><i>null</i></b> será
	 *            retornado.
	 */
	public static InfoExame novaInstancia(Object owner) {
		// The JDialog test comes first, so a JDialog owner gets the dialog-owned constructor. Any
		// other object, including null, yields null instead of a window.
		if (owner instanceof JDialog) {
			return new InfoExame((JDialog) owner);
		} else if (owner instanceof JFrame) {
			return new InfoExame((JFrame) owner);
		} else {
			return null;
		}
	}

	/**
	 * A failure in jbInit is shown to the user rather than thrown, so the caller still receives a
	 * dialog, although it may be only partly built.
	 */
	public InfoExame(JDialog owner) {
		super(owner);
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace(), "InfoExame");
		}
		ScreenUtil.requisitarFoco(this.textFilial.isVisible() ? this.textFilial : this.txtCodigo);
	}

	public InfoExame(JFrame owner) {
		super(owner);
		// Only when the owner is the main Laboratorio frame is the dialog registered as a dispose
		// listener; other JFrame owners skip this step.
		if (owner instanceof Laboratorio) {
			((Laboratorio) owner).addDisposeListener(this);
		}
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace(), "InfoExame");
		}
		ScreenUtil.requisitarFoco(this.textFilial.isVisible() ? this.textFilial : this.txtCodigo);
	}

	/**
	 * Builds the whole window in one pass. Some tabs are added only when the user's access allows
	 * them, the branch controls appear only when integration is on, and the layout uses a
	 * GridBagLayout whose rows are 0, 2, 3, 4 and 5.
	 */
	public void jbInit() throws Exception {
		this.setTitle("Informações de exame");
		this.setLayout(this.grid);
		this.setSize(new Dimension(640, 425));
		ScreenUtil.centralizar(this);
		this.setModal(true);
		this.setResizable(false);
		((JPanel) this.getContentPane()).setBorder(ScreenUtil.criarBordaVazia());
		// Whether the layout preview button is shown depends on an access check; it does not
		// change after construction.
		this.buttonModelo.setVisible(Acesso.getAcesso(Long.parseLong("0000100010")));
		this.buttonImprimirInstrucoes.setVisible(false);
		this.labelBloqueado.setForeground(Color.RED);
		this.txtCodigo.addKeyListener(this);
		this.textFilial.addKeyListener(this);
		// Each column's class is taken from the runtime type of the value in row 0, so the default
		// renderer follows whatever type the container value objects put in that column.
		tableRecipCol = new JTable() {
			public Class getColumnClass(int col) {
				return getValueAt(0, col).getClass();
			}
		};
		tableRecipTri = new JTable() {
			public Class getColumnClass(int col) {
				return getValueAt(0, col).getClass();
			}
		};
		tableRecipCol
				.setToolTipText("<html>Recipientes a serem utilizados para a criação de etiquetas de coleta<br>A coluna Int. indica que o recipiente vai ser enviado ao interfaceamento</html>");
		tableRecipTri
				.setToolTipText("<html>Recipientes a serem utilizados para a criação de etiquetas de triagem<br>A coluna Int. indica que o recipiente vai ser enviado ao interfaceamento</html>");
		tableRecipCol.setModel(modeloRecipCol);
		tableRecipTri.setModel(modeloRecipTri);
		this.botaoFechar.setMnemonic('F');

		// Each text tab is added only when the user holds the matching access right, and the order
		// of these checks fixes the tab order. The Recipiente tab is appended later with no check,
		// so it is always present and always last.
		if (Acesso.getAcesso(Long.parseLong("0000100001"))) {
			this.aba.add(this.scrollColeta, "Coleta");
		}
		if (Acesso.getAcesso(Long.parseLong("0000100002"))) {
			this.aba.add(this.scrollPreparo, "Preparo");
		}
		if (Acesso.getAcesso(Long.parseLong("0000100003"))) {
			this.aba.add(this.scrollPrepAmostra, "Prep. Amostra");
		}
		if (Acesso.getAcesso(Long.parseLong("0000100004"))) {
			this.aba.add(this.scrollInadequada, "Inadequada");
		}
		if (Acesso.getAcesso(Long.parseLong("0000100005"))) {
			this.aba.add(this.scrollDiagnostico, "Diagnóstico");
		}
		if (Acesso.getAcesso(Long.parseLong("0000100006"))) {
			this.aba.add(this.scrollInterferencia, "Interferência");
		}
		if (Acesso.getAcesso(Long.parseLong("0000100007"))) {
			this.aba.add(this.scrollReferencia, "Referência");
		}
		if (Acesso.getAcesso(Long.parseLong("0000100008"))) {
			this.aba.add(this.scrollProcedimento, "Procedimento");
		}
		if (Acesso.getAcesso(Long.parseLong("0000100009"))) {
			this.aba.add(this.panelConservacao, "Conservação");
		}
		if (Acesso.getAcesso(Long.parseLong("0000100011"))) {
			this.aba.add(this.scrollMensagem, "Mensagem");
		}
		this.txtCodigo.setUpperCase(true);
		this.txtCodigo.setEditable(true);
		this.txtCodigo.setToolTipText("F2 - Pesquisar exame");
		// Every information area is read-only and wraps at word boundaries, since the window only
		// displays data.
		this.coleta.setEditable(false);
		this.preparo.setEditable(false);
		this.prepAmostra.setEditable(false);
		this.inadequada.setEditable(false);
		this.diagnostico.setEditable(false);
		this.interferencia.setEditable(false);
		this.referencia.setEditable(false);
		this.procedimento.setEditable(false);
		this.conservacao.setEditable(false);
		this.mensagem.setEditable(false);
		this.coleta.setLineWrap(true);
		this.preparo.setLineWrap(true);
		this.prepAmostra.setLineWrap(true);
		this.inadequada.setLineWrap(true);
		this.diagnostico.setLineWrap(true);
		this.interferencia.setLineWrap(true);
		this.referencia.setLineWrap(true);
		this.procedimento.setLineWrap(true);
		this.conservacao.setLineWrap(true);
		this.mensagem.setLineWrap(true);
		this.coleta.setWrapStyleWord(true);
		this.preparo.setWrapStyleWord(true);
		this.prepAmostra.setWrapStyleWord(true);
		this.inadequada.setWrapStyleWord(true);
		this.diagnostico.setWrapStyleWord(true);
		this.interferencia.setWrapStyleWord(true);
		this.referencia.setWrapStyleWord(true);
		this.procedimento.setWrapStyleWord(true);
		this.conservacao.setWrapStyleWord(true);
		this.mensagem.setWrapStyleWord(true);
		ScreenUtil.setBorda(new Component[] { this.labelDescricao, this.labelPrazo, this.labelAMB, this.labelCBHPM, this.labelMetodo, this.labelVDia,
				this.labelVTemperaturaInicial, this.labelVTemperaturaFinal, this.labelSetor, this.labelVMaterial }, this.borda);

		// Any integration type other than "N" turns on the branch label, field and lookup button
		// in the search row.
		boolean integrar = !ParametrosGerais.getTipoIntegracao().equals("N");

		// montar pesquisa de exame
		JPanel panelCodigo = new JPanel(new GridBagLayout());
		Funcoes.montaEnter(panelCodigo);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		// With integration on, the branch label takes column 0 and the Exame label moves to column
		// 2, so it sits above txtCodigo. Traced through the adds below: textFilial goes to 0,
		// buttonFilial to 1, txtCodigo to 2, the search button to 3 and the description to 4.
		// Without integration, txtCodigo is at 0, the search button at 1 and the description at 2.
		if (integrar) {
			panelCodigo.add(this.labelFilial, c);
			c.gridx = 2;
		}
		panelCodigo.add(this.label1, c);
		c.gridy = 1;
		c.gridx = 0;
		this.txtCodigo.setPreferredSize(new Dimension(60, 20));
		this.txtCodigo.setMinimumSize(new Dimension(60, 20));
		this.textFilial.setPreferredSize(new Dimension(60, 20));
		this.textFilial.setMinimumSize(new Dimension(60, 20));
		this.buttonFilial.setPreferredSize(new Dimension(20, 20));
		this.buttonFilial.setMinimumSize(new Dimension(20, 20));
		this.buttonFilial.setMaximumSize(new Dimension(20, 20));
		this.labelDescricao.setPreferredSize(new Dimension(20, 20));

		if (integrar) {
			panelCodigo.add(this.textFilial, c);
			c.gridx++;
			panelCodigo.add(this.buttonFilial, c);
			c.gridx++;
		}
		panelCodigo.add(this.txtCodigo, c);
		c.gridx++;
		this.buttonBuscaExame.setPreferredSize(new Dimension(20, 20));
		this.buttonBuscaExame.setMinimumSize(new Dimension(20, 20));
		this.buttonBuscaExame.setMaximumSize(new Dimension(20, 20));
		panelCodigo.add(this.buttonBuscaExame, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelCodigo.add(this.labelDescricao, c);
		// The same constraints object is changed and reused for every row. GridBagLayout copies
		// the constraints when a component is added, so later changes do not move components that
		// were already placed.
		this.constraints.gridx = 0;
		this.constraints.gridy = 0;
		this.constraints.weightx = 1.0;
		this.constraints.gridwidth = 2;
		this.constraints.fill = GridBagConstraints.HORIZONTAL;
		this.add(panelCodigo, this.constraints);

		// material, prazo e metodo
		JPanel panelPrazo = new JPanel(new GridBagLayout());
		this.constraints.gridwidth = 1;
		this.constraints.gridx = 0;
		this.constraints.gridy = 2;
		this.constraints.gridwidth = 2;
		this.add(panelPrazo, this.constraints);
		// The helper constraints c still hold the values left over from the search row, so each
		// field that matters is set again here before the material, deadline and method labels are
		// placed.
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.0;
		c.weighty = 0.0;
		panelPrazo.add(this.labelMaterial, c);
		c.gridx++;
		panelPrazo.add(this.label2, c);
		c.gridx++;
		panelPrazo.add(this.label3, c);
		c.gridx = 0;
		c.gridy++;
		c.weightx = 1.0;
		// This left inset is never reset, so it also applies to every cell of the AMB, CBHPM and
		// sector row built next.
		c.insets = new Insets(0, 2, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		this.labelVMaterial.setPreferredSize(new Dimension(200, 20));
		this.labelVMaterial.setMinimumSize(new Dimension(200, 20));
		panelPrazo.add(this.labelVMaterial, c);
		c.gridx++;
		this.labelPrazo.setPreferredSize(new Dimension(200, 20));
		this.labelPrazo.setMinimumSize(new Dimension(200, 20));
		panelPrazo.add(this.labelPrazo, c);
		c.gridx++;
		this.labelMetodo.setPreferredSize(new Dimension(200, 20));
		this.labelMetodo.setMinimumSize(new Dimension(200, 20));
		panelPrazo.add(this.labelMetodo, c);

		// montar linha
		JPanel panelAMB = new JPanel(new GridBagLayout());
		this.constraints.gridx = 0;
		this.constraints.gridy = 3;
		this.add(panelAMB, this.constraints);
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.0;
		c.weighty = 0.0;
		panelAMB.add(this.label4, c);
		c.gridx = 1;
		panelAMB.add(this.label5, c);
		c.gridx = 2;
		panelAMB.add(this.label6, c);
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		this.labelAMB.setPreferredSize(new Dimension(100, 20));
		this.labelAMB.setMinimumSize(new Dimension(100, 20));
		panelAMB.add(this.labelAMB, c);
		c.gridx = 1;
		this.labelCBHPM.setPreferredSize(new Dimension(100, 20));
		this.labelCBHPM.setMinimumSize(new Dimension(100, 20));
		panelAMB.add(this.labelCBHPM, c);
		c.gridx = 2;
		this.labelSetor.setPreferredSize(new Dimension(100, 20));
		this.labelSetor.setMinimumSize(new Dimension(100, 20));
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelAMB.add(this.labelSetor, c);
		// The tab pane in row 4 is the only row with weighty 1 and fill BOTH, so it takes all the
		// extra height. Setting the constraints on the layout and then calling add without
		// constraints has the same effect as adding with them.
		this.constraints.gridx = 0;
		this.constraints.gridy = 4;
		this.constraints.weighty = 1.0;
		this.constraints.fill = GridBagConstraints.BOTH;
		this.grid.setConstraints(this.aba, this.constraints);
		this.add(this.aba);

		// barra de botoes
		this.constraints.gridx = 0;
		// weighty goes back to 0 here; otherwise the button bar would compete with the tabs for
		// vertical space.
		this.constraints.gridy = 5;
		this.constraints.fill = GridBagConstraints.HORIZONTAL;
		this.constraints.weightx = 1.0;
		this.constraints.weighty = 0.0;
		this.grid.setConstraints(this.panelBotao, this.constraints);
		this.add(this.panelBotao);

		panelColeta.setLayout(new BorderLayout());
		panelColeta.add(new JScrollPane(this.tableRecipCol), BorderLayout.CENTER);
		// The small preferred viewport keeps the triage table short in the SOUTH slot, while the
		// collection table in CENTER takes the rest of the Recipiente tab.
		this.tableRecipTri.setPreferredScrollableViewportSize(new Dimension(20, 35));
		panelTriagem.setLayout(new BorderLayout());
		panelTriagem.add(new JScrollPane(this.tableRecipTri), BorderLayout.CENTER);
		recipiente.setLayout(new BorderLayout());
		panelColeta.setBorder(new TitledBorder("Coleta"));
		recipiente.add(panelColeta, BorderLayout.CENTER);
		panelTriagem.setBorder(new TitledBorder("Triagem"));
		recipiente.add(panelTriagem, BorderLayout.SOUTH);

		aba.add(recipiente, "Recipiente");
		this.panelConservacao.add(this.scrollConservacao, BorderLayout.CENTER);
		this.panelConservacao.add(this.panelConservacaoTop, BorderLayout.NORTH);

		// The top panel has a null layout, so its labels are placed by the setBounds calls below.
		// The explicit preferred height is what gives it room in the NORTH slot of the
		// BorderLayout.
		this.panelConservacaoTop.setPreferredSize(new Dimension(100, 43));
		this.panelConservacaoTop.add(this.labelDia);
		this.panelConservacaoTop.add(this.labelTemperatura);
		this.panelConservacaoTop.add(this.labelConservacao);
		this.panelConservacaoTop.add(this.labelVDia);
		this.panelConservacaoTop.add(this.labelVTemperaturaInicial);
		this.panelConservacaoTop.add(this.labelVTemperaturaFinal);
		this.panelConservacaoTop.add(this.labelCentigrado1);
		this.panelConservacaoTop.add(this.labelCentigrado2);
		this.labelDia.setBounds(new Rectangle(5, 8, 69, 14));
		this.labelVDia.setBounds(new Rectangle(65, 6, 69, 20));
		this.labelTemperatura.setBounds(new Rectangle(180, 8, 89, 14));
		this.labelVTemperaturaInicial.setBounds(new Rectangle(270, 6, 40, 20));
		this.labelCentigrado1.setBounds(new Rectangle(312, 6, 26, 20));
		this.labelVTemperaturaFinal.setBounds(new Rectangle(340, 6, 40, 20));
		this.labelCentigrado2.setBounds(new Rectangle(382, 6, 16, 20));
		this.labelConservacao.setBounds(new Rectangle(5, 27, 100, 14));

		modeloRecipTri.setColumnSize(new int[] { 70, 0, 80, 80, 40, 40 }, tableRecipTri);
		modeloRecipCol.setColumnSize(new int[] { 70, 0, 80, 80, 40, 40 }, tableRecipCol);

		// Fechar only hides the dialog, so the same instance and its loaded data can be shown
		// again.
		this.botaoFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				InfoExame.this.setVisible(false);
			}
		});
		// The branch is checked only on a permanent focus loss that is not going to a button.
		// Tabbing away validates the code, while clicking the lookup button does not raise a "not
		// found" warning first.
		this.textFilial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary() && !(e.getOppositeComponent() instanceof JButton)) {
					buscaDadosFilial();
				}
			}
		});

		// Each time the window is shown with a blank but visible branch field, the default branch
		// is filled in. setFilial ignores a blank default, so the field then stays empty.
		this.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				if (Funcoes.textoVazio(InfoExame.this.textFilial.getText()) && InfoExame.this.textFilial.isVisible()) {
					InfoExame.this.setFilial(Variaveis.filialPadrao);
				}
			}
		});
	}

	// Repassar texto que sera exbido nas variaveis correspondentes
	public void setExame(DadosExames exame) {
		// With no material and no agreement, setExame skips the queries that replace the AMB code
		// and the deadline, and those labels show the exam's own values.
		setExame(exame, null, null);
	}

	/**
	 * A null exam fails the instanceof test, so nothing changes. Otherwise the fields are filled
	 * from the object first and only then refined from the database. Some of those values can be
	 * replaced by the query results further down.
	 */
	public void setExame(DadosExames exame, DadosMaterial material, DadosConvenios convenio) {
		if (exame instanceof DadosExames) {
			this.txtCodigo.setText(exame.getCodigo());
			this.labelDescricao.setText(exame.getDescricao());
			this.labelPrazo.setText(exame.getPrazo());
			this.labelVMaterial.setText(exame.getMaterialColetadoExame());
			this.labelMetodo.setText(exame.getDescMetodo());
			this.labelAMB.setText(exame.getAMB());
			this.labelCBHPM.setText(exame.getCBHPM());
			this.labelSetor.setText(exame.getDescricaoSetor());
			this.coleta.setText(exame.getColeta());
			this.preparo.setText(exame.getPreparo());
			this.prepAmostra.setText(exame.getPrepAmostra());
			this.inadequada.setText(exame.getInadequada());
			this.referencia.setText(exame.getReferencia());
			this.procedimento.setText(exame.getProcedimento());
			this.conservacao.setText(exame.getConservacao());
			this.mensagem.setText(exame.getMensagem());
			this.labelVDia.setText(exame.getDiasConservacao());
			this.labelVTemperaturaInicial.setText(exame.getTemperaturaConservacaoInicial());
			this.labelVTemperaturaFinal.setText(exame.getTemperaturaConservacaoFinal());

			// The container tables are reloaded for the current branch and the exam's collected
			// material; errors there are reported inside carregarRecipientes and do not stop the
			// rest of this method.
			carregarRecipientes(exame);
			// After setText the caret may sit at the end of the text, so each area is scrolled
			// back to its first line.
			ScreenUtil.posicionaTextoTopo(this.coleta);
			ScreenUtil.posicionaTextoTopo(this.preparo);
			ScreenUtil.posicionaTextoTopo(this.prepAmostra);
			ScreenUtil.posicionaTextoTopo(this.inadequada);
			ScreenUtil.posicionaTextoTopo(this.referencia);
			ScreenUtil.posicionaTextoTopo(this.procedimento);
			ScreenUtil.posicionaTextoTopo(this.conservacao);
			ScreenUtil.posicionaTextoTopo(this.mensagem);

			this.instrucoesColeta = exame.getInstrucoesColeta();
			// The print button is visible only while the loaded exam has non-blank collection
			// instructions.
			this.buttonImprimirInstrucoes.setVisible(!Funcoes.textoVazio(this.instrucoesColeta));

			this.labelBloqueado.setText(exame.getProibido() ? "Exame não permitido para cadastro" : "");
			// One statement serves all the queries below and is closed in finally, even on error.
			// A non-numeric branch makes getCodigoFilialNumerico throw SQLException, which the
			// catch reports. In that case, and on any query failure, the later queries are skipped
			// but the fields filled above keep their new values.
			Statement st = Conexao.getStatement();
			try {
				StringBuilder buf = new StringBuilder("select exa_diagnostico, exa_interferencia");
				buf.append(" from exames ");
				buf.append(" where fil_codigo = ");
				buf.append(this.getCodigoFilialNumerico());
				buf.append(" and exa_codigo = '");
				buf.append(exame.getCodigo());
				buf.append("'");
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				// Only the first matching row is read. If no row matches, the diagnosis and
				// interference areas keep the text they already held.
				if (rs.next()) {
					this.diagnostico.setText(rs.getString("exa_diagnostico"));
					this.interferencia.setText(rs.getString("exa_interferencia"));
				}
				// The AMB code and deadline are looked up per material and agreement only when
				// both are supplied.
				if(convenio != null && material != null) {
					buf.delete(0, buf.length());
					// With pricing by methodology, a methodology-specific AMB code is preferred.
					// NULLIF turns an empty methodology code into NULL, so COALESCE falls back to
					// the plain price-table code. For example, a dtm_codamb of '' and a dtp_codamb
					// of X gives X. The alias keeps the column name the same as in the other
					// branch, so one getString call serves both.
					if(ParametrosGerais.getPrecoMetodologia()) {
					    buf.append(" select COALESCE(NULLIF(dtm.dtm_codamb, ''), dtp.dtp_codamb) as dtp_codamb ");
					    buf.append("   from tabelaprecoexames tpe ");
					    buf.append("   left join detalhetabelaprecometodologia dtm on tpe.fil_codigo = dtm.fil_codigo and tpe.tpe_codigo = dtm.tpe_codigo and dtm.exa_codigo = '").append(exame.getCodigo()).append("' and dtm.mco_codigo = ").append(material.getCodigo()).append(" and dtm.met_codigo = ").append(exame.getCodMetodo());
					    buf.append("   left join detalhetabelapreco dtp on tpe.fil_codigo = dtp.fil_codigo and tpe.tpe_codigo = dtp.tpe_codigo and dtp.exa_codigo = '").append(exame.getCodigo()).append("' and dtp.mco_codigo = ").append(material.getCodigo());
					    buf.append("  where tpe.fil_codigo = ").append(getCodigoFilialNumerico());
					    buf.append("    and tpe.tpe_codigo = ").append(convenio.getTabela());	
					} else {
					    // pre preenche o codigo do AMB
					    buf.append(" select dtp_codamb ");
					    buf.append("   from detalhetabelapreco ");
					    buf.append("  where fil_codigo = ").append(getCodigoFilialNumerico());
					    buf.append("    and exa_codigo = '").append(exame.getCodigo()).append("' ");
					    buf.append("    and mco_codigo = ").append(material.getCodigo());
					    buf.append("    and tpe_codigo = ").append(convenio.getTabela());
					}
					rs = Conexao.executeQuery(st, buf.toString());
					// The AMB label is replaced only when the price table returns a row; otherwise
					// it keeps the exam's own AMB code set above.
					if (rs.next()) {
						this.labelAMB.setText(rs.getString("dtp_codamb"));
					}
					
					// preenche o prazo
					buf.delete(0, buf.length());
					buf.append("select a.prz_codigo, b.prz_descricao from examematconvenioprazo a ");
					buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
					buf.append("where a.fil_codigo = ").append(getCodigoFilialNumerico());
					buf.append(" and a.exa_codigo = '").append(exame.getCodigo());
					buf.append("' and a.mco_codigo = ").append(material.getCodigo());
					buf.append(" and a.con_codigo = ");
					buf.append(convenio.getCodigo());
					rs = Conexao.executeQuery(st, buf);
					if (rs.next()) {
						this.labelPrazo.setText(rs.getString("prz_descricao"));
					}
				}
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "InfoExame");
			} finally {
				Conexao.fecharStatement(st);
			}
		}
	}

	/**
	 * Each table is cleared and then refilled with one row per container: code and quantity as
	 * strings, then description, volume, unit and interface flag. If the collection lookup throws,
	 * the triage table is not reached and keeps its previous rows.
	 */
	private void carregarRecipientes(DadosExames exame) {
		List<RecipienteColetaVO> lista = null;
		try {
			lista = ExameUtil.getRecipientesColeta(getCodigoFilial(), exame.getCodigo(), exame.getCodigoMaterialColetado());
			modeloRecipCol.clear();
			for (RecipienteColetaVO recipienteColetaVO : lista) {
				modeloRecipCol.addLine(new Object[] { String.valueOf(recipienteColetaVO.getRecipiente().getCodigo()),
						recipienteColetaVO.getRecipiente().getDescricao(), String.valueOf(recipienteColetaVO.getQuantidade()),
						recipienteColetaVO.getVolume(), recipienteColetaVO.getUnidade(), recipienteColetaVO.getRco_interface() });
			}
			List<RecipienteTriagemVO> listaTriagem = null;
			listaTriagem = ExameUtil.getRecipientesTriagem(getCodigoFilial(), exame.getCodigo(), exame.getCodigoMaterialColetado());
			modeloRecipTri.clear();
			for (RecipienteTriagemVO recipienteTriagemVO : listaTriagem) {
				modeloRecipTri
						.addLine(new Object[] { String.valueOf(recipienteTriagemVO.getRecipiente().getCodigo()), recipienteTriagemVO.getRecipiente().getDescricao(),
								String.valueOf(recipienteTriagemVO.getQuantidade()), recipienteTriagemVO.getVolume(), recipienteTriagemVO.getUnidade(),
								recipienteTriagemVO.getRco_interface() });
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "InfoExame");
		}
	}

	/**
	 * A blank branch field falls back to the global default branch. Otherwise the typed text is
	 * returned untrimmed.
	 */
	private String getCodigoFilial() {
		if (Funcoes.textoVazio(this.textFilial.getText())) {
			return Variaveis.filialPadrao;
		}
		return this.textFilial.getText();
	}

	/**
	 * The branch is trimmed, parsed and printed back, so " 007" becomes "7" before it goes into
	 * SQL. A non-numeric value is turned into a SQLException, so callers handle it with their
	 * existing SQL error handling.
	 */
	private String getCodigoFilialNumerico() throws SQLException {
		String filial = this.getCodigoFilial();
		try {
			return String.valueOf(Long.parseLong(filial.trim()));
		} catch (NumberFormatException ex) {
			throw new SQLException("Código de filial inválido: " + filial);
		}
	}

	/**
	 * Does nothing while no exam code is typed. It looks up the layout format of the exam's
	 * default collection material and default layout, reading only the first row. Any error is
	 * reported and leaves the format empty, which suppresses the preview.
	 */
	private void mostraModeloPadrao() {
		if (Funcoes.textoVazio(this.txtCodigo.getText())) {
			return;
		}
		String modelo = "";
		Statement st = Conexao.getStatement();
		try {

			// busca o formato do layout padrao do exame
			StringBuilder buf = new StringBuilder();
			buf.append("select distinct d.elm_formato from examematcoleta c ");
			buf.append("left join examelayout a on c.fil_codigo = a.fil_codigo and c.exa_codigo = a.exa_codigo and c.mco_codigo = a.mco_codigo and a.ela_padrao = true ");
			buf.append("left join examelayoutmetodo d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo ");
			buf.append("and a.lay_codigo = d.lay_codigo and a.mco_codigo = d.mco_codigo ");
			buf.append("and a.ela_idadeini = d.ela_idadeini and a.ela_idadefim = d.ela_idadefim ");
			buf.append("and a.ela_idadeinitipo = d.ela_idadeinitipo and a.ela_idadefimtipo = d.ela_idadefimtipo ");
			buf.append("and d.met_codigo = d.met_codigo ");
			buf.append("where c.fil_codigo = ").append(this.getCodigoFilialNumerico());
			buf.append(" and c.exa_codigo = '").append(this.txtCodigo.getTextDB()).append("' ");
			buf.append("and c.emc_default = true ");
			ResultSet rs = Conexao.executeQuery(st, buf);
			if (rs.next()) {
				modelo = rs.getString("elm_formato");
			}
		} catch (SQLException sqlex) {
			ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "InfoExame (476)");
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "InfoExame (478)");
		} finally {
			Conexao.fecharStatement(st);
		}

		// The preview dialog is modal and owned by this window. It is built and shown only when a
		// non-blank format was found.
		if (!Funcoes.textoVazio(modelo)) {
			final JDialog dialogo = new JDialog(this, "Pre-visualização de digitação do exame", true);
			final Digitacao dig = new Digitacao();
			// Fixed sample earlier results, keyed 1 to 4, so the preview has previous-result data
			// to display. The ordering parameter "C" selects mode 0 and any other value selects
			// mode 1.
			Map<Integer, String> resAnte = new HashMap<Integer, String>();
			resAnte.put(1, "<campo1>10,50</campo1><dataResultado>10/08/2006</dataResultado><horaResultado>15:35</horaResultado>");
			resAnte.put(2, "<campo1>5,00</campo1><dataResultado>06/07/2006</dataResultado><horaResultado>09:23</horaResultado>");
			resAnte.put(3, "<campo1>8,45</campo1><dataResultado>25/06/2006</dataResultado><horaResultado>16:00</horaResultado>");
			resAnte.put(4, "<campo1>6,75</campo1><dataResultado>18/06/2006</dataResultado><horaResultado>10:50</horaResultado>");
			dig.carregarCampos(modelo, null, null, null, null, resAnte, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1);
			dig.setFocoPrimeiroCampo();
			// Only the close button is shown; save, partial save and print are hidden, so the
			// preview cannot store or print a result.
			dig.exibirBotaoFechar(true);
			dig.exibirBotaoSalvar(false);
			dig.exibirBotaoSalvarParcial(false);
			dig.exibirCheckBoxImprimir(false);
			dig.addDigitacaoListener(new DigitacaoAdapter() {
				public void acaoFechar(DigitacaoEvento e) {
					dialogo.dispose();
				}
			});

			// Enter clicks a focused button, moves to the next field from any other component, and
			// does nothing here when the focus is on a TextoDigitacao field, leaving the key to
			// that field.
			ScreenUtil.addActionMap(dig, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "ENTER", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					Component owner = FocusManager.getCurrentManager().getFocusOwner();
					if (owner instanceof JButton) {
						((JButton) owner).doClick();
					} else if (!(owner instanceof TextoDigitacao)) {
						dig.setFocoProximo();
					}
				}
			});

			// Escape closes the preview like the close button. Escape, Up and Down fire on key
			// release, while Enter fires on key press.
			ScreenUtil.addActionMap(dig, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "ESCAPE", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					dialogo.dispose();
				}
			});

			ScreenUtil.addActionMap(dig, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "UP", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					dig.setFocoAnterior();
				}
			});

			ScreenUtil.addActionMap(dig, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "DOWN", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					dig.setFocoProximo();
				}
			});

			// The dialog is packed and sized to its preferred size, then centred. Because it is
			// modal, setVisible blocks until it is disposed by close or Escape.
			dialogo.getContentPane().setLayout(new BorderLayout());
			dialogo.getContentPane().add(dig, BorderLayout.CENTER);
			dialogo.pack();
			dialogo.setSize(dialogo.getPreferredSize());
			ScreenUtil.centralizar(dialogo);
			dialogo.setVisible(true);
		}
	}

	/**
	 * Dispatches by event source for the four buttons created with this as listener. Fechar has
	 * its own listener and is not handled here.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.buttonModelo) {
			mostraModeloPadrao();
		} else if (e.getSource() == this.buttonBuscaExame) {
			buscaExame();
		} else if (e.getSource() == this.buttonFilial) {
			buscaFilial();
		} else if (e.getSource() == this.buttonImprimirInstrucoes) {
			imprimirInstrucoes();
		}
	}

	/**
	 * Returns at once when no instructions are loaded. Otherwise it needs a non-blank general
	 * layout for the current branch and the configured layout code; when none is found it shows an
	 * information message.
	 */
	private void imprimirInstrucoes() {
		if (Funcoes.textoVazio(this.instrucoesColeta)) {
			return;
		}

		Statement st = Conexao.getStatement();
		try {
			StringBuilder buf = new StringBuilder();

			buf.delete(0, buf.length());
			buf.append("select lay_geral from layout where fil_codigo = ");
			buf.append(this.getCodigoFilialNumerico());
			buf.append(" and lay_codigo = ");
			buf.append(ParametrosGerais.getLayCodigo());

			ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());
			if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_geral"))) {
				String layout = rsLayout.getString("lay_geral");
				// The printer comes from the local parameter, and the layout becomes the
				// document's header and footer, placed again on every page.
				Impressao impressao = new Impressao(ParametrosLocais.getParametro("impressoraInstrucaoColeta"));
				Documento doc = new Documento();

				doc.setSempreReposicionarEntrePaginas(true);
				doc.setCabecalhoRodape(layout);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("dataAtual", new Date());
				// The instructions are rendered through Resultado with the current date and a
				// layout version. The version is the instructions' versaoExame value, or "1" when
				// that value is empty.
				map.put("versaoLayout", !StringUtil.getValor(this.instrucoesColeta, "versaoExame").isEmpty() ? StringUtil.getValor(this.instrucoesColeta, "versaoExame") : "1");
				doc.addResultados(null, new String[] { new Resultado(this.instrucoesColeta, map).getResultado() });

				impressao.imprimir(doc);
				impressao = null;

			}
			else {
				Funcoes.mensagem(null, "Modelo não localizado ou não definido", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "InfoExame: 646");
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * A blank branch just moves the focus to the exam code. A non-blank branch that is not found,
	 * or whose lookup fails with SQLException, keeps the "Não cadastrado" text, shows a warning
	 * and returns the focus to the branch field.
	 */
	private void buscaDadosFilial() {
		if (!Funcoes.textoVazio(this.textFilial.getText())) {
			String descricao = "Não cadastrado";
			try {
				descricao = DBUtil.getDescricao("fil_codigo", "fil_descricao", this.textFilial.getText(), "filiais_postocoleta", true);
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "InfoExame (574)");
			}
			if (descricao.equals("Não cadastrado")) {
				Funcoes.mensagem(this, "Filial não localizada", JOptionPane.INFORMATION_MESSAGE);

				ScreenUtil.requisitarFoco(this.textFilial);
			}
		} else {
			ScreenUtil.requisitarFoco(this.txtCodigo);
		}
	}

	/**
	 * A blank value is ignored, so the current branch is never cleared through this method.
	 */
	public void setFilial(String filial) {
		if (!Funcoes.textoVazio(filial)) {
			this.textFilial.setText(filial);
		}
	}

	/**
	 * Busca exame com a pesquisa avancada
	 */
	private void buscaExame() {
		try {
			Hashtable resultado = Pesquisas.exameAMB(getParent(),getCodigoFilial(), false, true);
			if (resultado != null) {
				this.txtCodigo.setText(resultado.get("exa_codigo").toString());
				int codMaterial = Integer.parseInt(resultado.get("mco_codigo").toString());
				DadosMaterial mat = ExameUtil.getDadosMaterial(getCodigoFilial(), codMaterial);
				DadosExames exm = ExameUtil.getDadosExame(getCodigoFilial(), this.txtCodigo.getText(), mat);
				setExame(exm);
			}
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "InfoExame (581)");
		}
	}

	/**
	 * The focus returns to the branch field whether or not a branch was chosen. Leaving the field
	 * later then triggers the focusLost validation.
	 */
	private void buscaFilial() {
		Hashtable resultado = Pesquisas.filial(this, false);
		if (resultado != null) {
			this.textFilial.setText(resultado.get("fil_codigo").toString());
		}
		ScreenUtil.requisitarFoco(this.textFilial);
	}

	/**
	 * Busca exame informado
	 */
	private void buscaExameInformado() {
		try {
			if (!Funcoes.textoVazio(this.txtCodigo.getText())) {
				Integer codMaterial = ExameUtil.getMaterialPadrao(getCodigoFilial(), this.txtCodigo.getText());
				DadosMaterial mat = ExameUtil.getDadosMaterial(getCodigoFilial(), codMaterial.intValue());
				DadosExames exm = ExameUtil.getDadosExame(getCodigoFilial(), this.txtCodigo.getText(), mat);
				setExame(exm);
			}
		} catch (Exception e) {

			limparCampos();
			Funcoes.mensagem(this, "Não foi possível encontrar o exame.\nVerifique as configurações e tente novamente", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Clears every display field and both container tables. The typed exam code and the branch are
	 * left as they are, so the user can correct them and try again.
	 */
	private void limparCampos() {
		labelDescricao.setText("");
		labelPrazo.setText("");
		labelVMaterial.setText("");
		labelMetodo.setText("");
		labelAMB.setText("");
		labelCBHPM.setText("");
		labelSetor.setText("");
		coleta.setText("");
		preparo.setText("");
		prepAmostra.setText("");
		inadequada.setText("");
		referencia.setText("");
		procedimento.setText("");
		conservacao.setText("");
		mensagem.setText("");
		labelVDia.setText("");
		labelVTemperaturaInicial.setText("");
		labelVTemperaturaFinal.setText("");
		labelBloqueado.setText("");
		diagnostico.setText("");
		interferencia.setText("");
		labelPrazo.setText("");
		labelAMB.setText("");
		modeloRecipTri.clear();
		modeloRecipCol.clear();
	}

	/**
	 * F2 opens the lookup that matches the focused field, exam or branch. Enter in the exam code
	 * field loads the typed code on key press.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_F2) {
			if (txtCodigo.hasFocus()) {
				buscaExame();
			} else if (textFilial.hasFocus()) {
				buscaFilial();
			}
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (txtCodigo.hasFocus()) {
				buscaExameInformado();
			}
		}
	}

	/**
	 * The release of Enter in the exam code field is consumed, since the load already ran on the
	 * key press.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (txtCodigo.hasFocus()) {
				e.consume();
			}
		}
	}

	/**
	 * Required by KeyListener; typed characters need no handling here.
	 */
	public void keyTyped(KeyEvent e) {
	}

}
