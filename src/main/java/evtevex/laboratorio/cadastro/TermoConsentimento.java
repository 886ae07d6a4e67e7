/*
 * Swing form, built on FrmCadPadrao, that creates, edits and deletes consent term records for the
 * default branch, and keeps a table of layout models for each term, each with a type (report or
 * exam) and a layout text. The form moves between status 1 (idle), 2 (new) and 3 (editing); novo,
 * editar, cancelar, salvar and excluir set the status, and controlaCampos then enables the fields
 * from it. Models enter the table through the code field, the search button or F2, and are
 * confirmed with OK through validaModelo and adicionaModeloTermo. The row selection sets
 * modeloSelecionado, which the Modelo popup menu edits in the exam configurator or the report
 * editor. salvar writes the term, deletes its model rows and reinserts the table rows, then calls
 * Conexao.arquivaSQL, or Conexao.anulaSQL on an exception.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.layout.TiposImpressao;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.model.bean.cadastro.exame.LayoutBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.ModeloTermoConsentimentoVO;
import evtevex.model.vo.cadastro.auxiliares.TermoConsentimentoVO;
import evtevex.relatorio.Editor;
import evtevex.service.cadastro.auxiliares.TermoConsentimentoService;
import evtevex.service.cadastro.exame.LayoutService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

public class TermoConsentimento extends FrmCadPadrao {

	// TABELA PARA OS MODELOS DE TERMOS DE CONSENTIMENTO EM CADA UMA DE SUAS LINHAS.

	private ModeloGridTable modelosTermo = null;
	private JTable tableTermo = null;
	private JScrollPane scroll = null;

	private TTextField txtCodTermo = ComponenteFactory.novoTTextField(20, 1);
	private TTextField txtDescTermo = ComponenteFactory.novoTTextField(80, 3);
	private TTextField txtCodModelo = new TTextField(9, TTextField.INTEIRO);
	private TTextField txtDescModelo = ComponenteFactory.novoTTextField(80, 3);

	private JLabel jLabelCodigoTermo = new JLabel("Código:");
	private JLabel jLabelDescricaoTermo = new JLabel("Descrição:");
	private JLabel jLabelModelo = new JLabel("Modelo");
	private JCheckBox checkInativo = new JCheckBox("Inativo");
	private JButton buttonDefPadrao = new JButton();
	private JButton buttonModelo = new JButton();
	private JButton buttonPesq = new JButton();
	private JButton buttonOK = new JButton();
	private TiposImpressao tipoImpressaoSelecionado = TiposImpressao.GRAFICA;

	// MENU APRESENTADO AO CLICAR NO BOTAO 'modelo'.
	private JPopupMenu menuModelo = new JPopupMenu("");
	private JMenu menuTipo = new JMenu("Tipo");
	private JCheckBoxMenuItem itemFormatoRelatorio = new JCheckBoxMenuItem("Formato Relatório");
	private JCheckBoxMenuItem itemFormatoExame = new JCheckBoxMenuItem("Formato Exame");
	private JMenu menuNovoAlterar = new JMenu("Novo/Alterar");
	private JMenuItem itemCabecalho = new JMenuItem("Cabeçalho");
	private JMenuItem itemCorpo = new JMenuItem("Corpo");
	private JMenuItem menuCopiar = new JMenuItem("Copiar modelo");

	// VARIAVEL PARA SALVAR LINHA ALTERADA
	private int linhaAlterada = -1;

	/**
	 * Column indexes into modelosTermo. The header names only three columns, but every row is
	 * added with a fourth value, the ModeloTermoConsentimentoVO itself, which is read back through
	 * COLUNA_OBJETO.
	 */
	private static final int COLUNA_CODIGO = 0;
	private static final int COLUNA_MODELO = 1;
	private static final int COLUNA_PADRAO = 2;
	private static final int COLUNA_OBJETO = 3;
	/**
	 * Values stored in a model's tipo: R for report format, edited in Editor, and E for exam
	 * format, edited in DialogoConfigurador. TERMO_VAZIO clears a layout when the type switches
	 * between them.
	 */
	private static final String TERMO_TIPO_RELATORIO = "R";
	private static final String TERMO_TIPO_EXAME = "E";
	private static final String TERMO_VAZIO = "";

	/**
	 * Set by salvar to the saved term code and returned by getRetornoParaPesquisa; it stays empty
	 * until a save reaches that point.
	 */
	private String retornoParaPesquisa = "";
	/**
	 * Default marker of the last layout looked up. validaModelo overwrites it from
	 * LayoutService.buscaModeloPadrao before using it, and whether it is empty decides if the new
	 * row becomes the default.
	 */
	private String modeloPadrao = "";
	private final TermoConsentimentoService service;
	private final ImprimirTermoConsentimento imprimirTermoConsentimento;

	private TermoConsentimentoVO termoConsentimento = null;

	/**
	 * Model of the selected row, or of the last row appended. The format items and the Cabeçalho,
	 * Corpo and Copiar actions change this object in place; because the same object sits in the
	 * row's hidden column, salvar sees those changes.
	 */
	private ModeloTermoConsentimentoVO modeloSelecionado;

	/**
	 * The services are created before montaTela, because the listeners it registers call them.
	 */
	public TermoConsentimento() {
		service = new TermoConsentimentoService();
		imprimirTermoConsentimento = new ImprimirTermoConsentimento();
		montaTela();
	}

	/**
	 * Permission codes, parsed from text, so the leading zero is dropped: "0105500104" becomes
	 * 105500104.
	 */
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0105500104"));
		setModuloEdita(Long.parseLong("0105500102"));
		setModuloApaga(Long.parseLong("0105500103"));
	}

	/**
	 * Static, so the access code can be read without building the form; defineAcessos reuses it.
	 */
	public static long getModuloAcesso() {
		return Long.valueOf("0105500101");
	}

	/**
	 * Builds two grids: painelCentral holds the code, the Inativo box, the description, the titled
	 * model panel, the two action buttons and a filler label; the inner panel holds the model
	 * code, the search button, the description, OK and the table. Then it registers the listeners;
	 * all fields start disabled until controlaCampos runs.
	 */
	public void montaTela() {
		setName("Termo de Consentimento");
		painelCentral.setLayout(new GridBagLayout());
		setLabelDescricao("Cadastro de termo de Consentimento");
		setLabelFormulario("Cadastro de termo de Consentimento");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_termo_consentimento.jpg"));

		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.EAST;
		c.anchor = GridBagConstraints.WEST; // Posição do componente
		// quando a área do painel é maior
		// que o componente
		c.insets = new Insets(1, 5, 0, 1); // Ao lado da margem do painel
		// insets(top,left,bottom,rigth);
		c.gridx = 0; // Posição X na grade
		c.gridy = 0; // Posição Y na grade
		c.weightx = 0.0; // Estica na horizontal
		c.weighty = 0.0; // Estica na vertical
		// Coluna 1
		painelCentral.add(jLabelCodigoTermo, c);
		c.gridx++;
		c.insets = new Insets(1, 25, 0, 1); // Ao lado do JLabel código
		txtCodTermo.setPreferredSize(new Dimension(70, 20)); // 20x20
		txtCodTermo.setMinimumSize(new Dimension(70, 20)); // 20x20
		txtCodTermo.setEnabled(false);
		txtCodTermo.setName("txtCodTermo");
		painelCentral.add(txtCodTermo, c);
		c.gridx++;
		c.weightx = 1.0; // Estica na horizontal
		// The 350-pixel left inset pushes the Inativo box far to the right of the code field on
		// the first row.
		c.insets = new Insets(1, 350, 0, 1);
		c.fill = GridBagConstraints.HORIZONTAL;
		checkInativo.setEnabled(false);
		painelCentral.add(checkInativo, c);
		// Linha 2
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST; // Posição do componente
		// quando a área do painel é maior
		// que o componente
		c.insets = new Insets(1, 5, 0, 1); // Ao lado da margem do painel
		// insets(top,left,bottom,rigth);
		c.gridx = 0; // Posição X na grade
		c.gridy++; // Posição Y na grade
		c.gridwidth = GridBagConstraints.REMAINDER; // Ocupa a grade toda
		c.gridheight = 1;
		c.weightx = 0.0;
		painelCentral.add(jLabelDescricaoTermo, c);
		c.gridx++;
		c.insets = new Insets(0, 25, 0, 50); // Ao lado da margem do painel
		c.fill = GridBagConstraints.NONE;
		txtDescTermo.setPreferredSize(new Dimension(500, 20)); // 20x20
		txtDescTermo.setMinimumSize(new Dimension(500, 20)); // 20x20
		txtDescTermo.setName("txtDescTermo");
		txtDescTermo.setEnabled(false);
		painelCentral.add(txtDescTermo, c);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Modelos para termo de consentimento"));
		panel.setPreferredSize(new Dimension(400, 400));
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 4;
		c.insets = new Insets(10, 60, 0, 150); // Ao lado da margem do painel
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST; // Posição do componente
		// quando a área do painel é maior
		// que o componente
		// Coluna 1
		painelCentral.add(panel, c);
		c.gridy++;
		c.gridwidth = GridBagConstraints.REMAINDER; // Ocupa a grade toda
		c.gridx = 0;
		c.anchor = GridBagConstraints.EAST; // Posição do componente
		// quando a área do painel é maior
		// que o componente
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 0, 0, 230); // Ao lado da margem do painel
		buttonDefPadrao.setText("Definir como padrão"); // Define nome do botão
		buttonDefPadrao.setMnemonic('D');
		buttonDefPadrao.setEnabled(false);
		painelCentral.add(buttonDefPadrao, c);

		c.gridx++; // Posição X na grade
		// Two increments place the Modelo button at column 2, to the right of the Definir como
		// padrão button.
		c.gridx++; // Posição X na grade
		c.insets = new Insets(1, 0, 0, 150); // Ao lado da margem do painel
		c.fill = GridBagConstraints.NONE;
		buttonModelo.setText("Modelo"); // Define nome do botão
		buttonModelo.setMnemonic('M');
		buttonModelo.setEnabled(false);
		painelCentral.add(buttonModelo, c);

		c.gridy++;
		// Muda o fill para BOTH
		// Permite variar os dois
		c.gridx = 0;
		c.weightx = 1.0; // Estica na horizontal
		// The empty label takes all the spare weight, so the rows above keep their preferred sizes
		// and stay at the top.
		c.weighty = 1.0; // Estica na vertical
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST; // Posição do componente
		JLabel labelEspaco = new JLabel();
		painelCentral.add(labelEspaco, c);

		GridBagConstraints cModelo = new GridBagConstraints();

		cModelo.fill = GridBagConstraints.EAST;
		cModelo.anchor = GridBagConstraints.WEST; // Posição do
		// componente
		// quando a área do
		// painel é maior
		// que o componente
		cModelo.gridx = 0; // Posição X na grade
		cModelo.gridy = 0; // Posição Y na grade
		cModelo.weightx = 0.0; // Estica na horizontal
		cModelo.weighty = 0.0; // Estica na vertical
		// Coluna 1
		cModelo.insets = new Insets(1, 3, 0, 1); // Ao lado do JLabel código
		panel.add(jLabelModelo, cModelo);
		cModelo.gridx = 0; // Posição X na grade
		cModelo.gridy++; // Posição Y na grade
		cModelo.insets = new Insets(1, 0, 0, 0); // Ao lado do JLabel código
		txtCodModelo.setPreferredSize(new Dimension(80, 20)); // 20x20
		txtCodModelo.setMinimumSize(new Dimension(80, 20)); // 20x20
		txtCodModelo.setEnabled(false);
		panel.add(txtCodModelo, cModelo);
		cModelo.insets = new Insets(1, 0, 0, 1); // Ao lado do JLabel código
		cModelo.gridx++;
		Funcoes.imagemPesquisa(buttonPesq);
		buttonPesq.setFocusable(false);
		buttonPesq.setMaximumSize(null);
		buttonPesq.setEnabled(false);
		buttonPesq.setPreferredSize(new Dimension(20, 20));
		buttonPesq.setMinimumSize(new Dimension(20, 20));
		panel.add(buttonPesq, cModelo);

		cModelo.gridx++;
		cModelo.weightx = 1.0; // Estica na horizontal
		cModelo.insets = new Insets(1, 0, 0, 0); // Ao lado da margem do
		// painel
		cModelo.fill = GridBagConstraints.HORIZONTAL;
		cModelo.anchor = GridBagConstraints.EAST; // Posição do componente
		// quando a área do
		// painel é maior
		// que o componente
		txtDescModelo.setPreferredSize(new Dimension(510, 20)); // 20x20
		txtDescModelo.setMinimumSize(new Dimension(510, 20)); // 20x20
		txtDescModelo.setEnabled(false);
		panel.add(txtDescModelo, cModelo);
		cModelo.gridx++;
		cModelo.weightx = 0.0; // Estica na horizontal
		cModelo.fill = GridBagConstraints.NONE;
		cModelo.insets = new Insets(1, 0, 0, 2); // Ao lado da margem do
		// painel
		buttonOK.setMargin(new Insets(1, 0, 1, 1));
		buttonOK.setText("OK"); // Define nome do botão
		buttonOK.setMnemonic('O');
		buttonOK.setPreferredSize(new Dimension(30, 20)); // 20x20
		buttonOK.setMinimumSize(new Dimension(30, 20)); // 20x20
		buttonOK.setEnabled(false);
		panel.add(buttonOK, cModelo);

		// TABELA TERMOS E CONSENTIMENTO

		modelosTermo = new ModeloGridTable(new String[] { "Código", "Modelo", "MP" }) {

			public Class<?> getColumnClass(int columnIndex) {
				// Column 0 is declared Integer because its cells hold layout codes that
				// adicionaModeloTermo later casts to Integer.
				Class[] valores = new Class[] { Integer.class, String.class, String.class };
				return valores[columnIndex];
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				boolean[] valores = new boolean[] { false, false, false };
				return valores[columnIndex];
			}
		};

		tableTermo = new JTable(modelosTermo);
		modelosTermo.setColumnSize(new int[] { 72, 0, 72 }, tableTermo);
		// Header clicks go to the model itself. adicionaModeloTermo later reads getColunaOrdenacao
		// from it and falls back to column 1 when that returns -1.
		tableTermo.getTableHeader().addMouseListener(modelosTermo);
		scroll = new JScrollPane(tableTermo);
		scroll.setPreferredSize(new Dimension(100, 100));
		scroll.setMinimumSize(new Dimension(100, 100));
		cModelo.insets = new Insets(1, 0, 0, 1);
		cModelo.weightx = 1.0; // Estica na horizontal
		cModelo.weighty = 1.0; // Estica na vertical
		cModelo.gridy++;
		cModelo.gridx = 0;
		cModelo.gridwidth = 5;
		cModelo.fill = GridBagConstraints.BOTH;
		panel.add(scroll, cModelo);

		menuTipo.add(itemFormatoRelatorio);
		menuTipo.add(itemFormatoExame);
		menuModelo.add(menuTipo);
		menuModelo.add(menuNovoAlterar);
		menuModelo.add(menuCopiar);

		tableTermo.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Skips events while the table is empty or nothing is selected. Otherwise the
				// row's object becomes modeloSelecionado and the two format checks mirror its
				// tipo; both end unchecked when the tipo is empty or is neither R nor E.
				if (modelosTermo.getRowCount() > 0 && tableTermo.getSelectedRow() > -1) {
					modeloSelecionado = (ModeloTermoConsentimentoVO) modelosTermo.getValueAt(tableTermo.getSelectedRow(), COLUNA_OBJETO);
					itemFormatoRelatorio.setSelected(!Funcoes.textoVazio(modeloSelecionado.getTipo()) && modeloSelecionado.getTipo().equals(TERMO_TIPO_RELATORIO));
					itemFormatoExame.setSelected(!Funcoes.textoVazio(modeloSelecionado.getTipo()) && modeloSelecionado.getTipo().equals(TERMO_TIPO_EXAME));
				}
			}
		});

		tableTermo.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				// Delete removes the selected row, only after a confirmation.
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					int row = ((JTable) e.getSource()).getSelectedRow();

					if (row >= 0) {
						int resp = 0;
						resp = Funcoes.mensagem(painelCentral, "Deseja remover o modelo?", Funcoes.MENSAGEM_PERGUNTA);

						// YES_OPTION from Funcoes.mensagem is taken as confirmation, as in every
						// confirmation in this class.
						if (resp == JOptionPane.YES_OPTION) {
							modelosTermo.removeLine(row);
						}
					}
					// ALTERAR LINHA SELECIONADA
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					// Space puts the row into edit mode. linhaAlterada remembers the row, so the
					// next OK replaces that row's code and description instead of appending, and
					// the duplicate check skips it.
					int row = ((JTable) e.getSource()).getSelectedRow();

					if (row >= 0) {
						linhaAlterada = row;
						txtCodModelo.setText(modelosTermo.getValueAt(row, COLUNA_CODIGO).toString());
						txtDescModelo.setText(modelosTermo.getValueAt(row, COLUNA_MODELO).toString());
						ScreenUtil.requisitarFoco(txtCodModelo);
						txtDescModelo.setEditable(false);
					}
				}
			}
		});

		txtCodModelo.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// Leaving the code field looks up the layout. Empty text clears the description.
				// Text made only of spaces passes this check but fails the trimmed one below, so
				// nothing changes. Non-numeric text is left as it is. A failed lookup or a null
				// bean writes Não cadastrado, which validaModelo rejects later.
				if (txtCodModelo.getText().isEmpty()) {
					txtDescModelo.setText("");
					return;
				}

				LayoutBean bean = null;

				if (txtCodModelo.getText().trim().length() > 0 && Funcoes.isNumeric(txtCodModelo.getText().trim())) {
					try {
						bean = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, txtCodModelo.getText());
					} catch (Exception e1) {
						txtDescModelo.setText("Não cadastrado");
						return;
					}

					if (bean != null) {
						// A found layout writes the bean's own code back into the field, next to
						// its description.
						txtCodModelo.setText(bean.getCodigo().toString());
						txtDescModelo.setText(bean.getDescricao());
					} else {
						txtDescModelo.setText("Não cadastrado");
					}
				}
			}
		});

		txtCodModelo.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisarModelos();
				}
			}
		});

		txtCodTermo.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					// F2 here clicks buttonPesq, whose action runs pesquisarModelos.
					buttonPesq.doClick();
				}
			}
		});

		txtCodTermo.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// A numeric code is loaded for the default branch. When the term is found,
				// preencherCampos fills the form and its models; when it is absent, focus moves to
				// the description. Any exception writes Não cadastrado into the description, and
				// non-numeric text is ignored.
				if (txtCodTermo.getText().isEmpty()) {
					txtDescTermo.setText("");
					return;
				}

				TermoConsentimentoVO vo = null;

				if (Funcoes.isNumeric(txtCodTermo.getText())) {
					try {

						vo = service.getTermoConsentimento(Variaveis.filialPadrao.toString(), Integer.parseInt(txtCodTermo.getText()));

						if (vo != null) {
							preencherCampos(vo);
						} else {
							txtDescTermo.grabFocus();
						}

					} catch (Exception e1) {
						txtDescTermo.setText("Não cadastrado");
						return;
					}
				}
			}
		});

		buttonPesq.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				pesquisarModelos();
			}

		});

		buttonOK.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				validaModelo();
			}

		});

		buttonModelo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Works only with a selected row. The Novo/Alterar submenu offers Cabeçalho and
				// Corpo for exam format and only Corpo otherwise. Adding an item that is already
				// in the submenu moves it instead of duplicating it, because Swing removes a
				// component from its old parent first. The popup opens just under the button, in
				// its parent's coordinates.
				if (tableTermo.getSelectedRow() > -1) {

					if (itemFormatoExame.isSelected()) {
						menuNovoAlterar.add(itemCabecalho);
						menuNovoAlterar.add(itemCorpo);
					} else {
						menuNovoAlterar.add(itemCorpo);
						menuNovoAlterar.remove(itemCabecalho);
					}

					menuModelo.show(buttonModelo.getParent(), (buttonModelo.getX()), (buttonModelo.getY() + buttonModelo.getHeight()));
				}
			}
		});

		buttonDefPadrao.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (tableTermo.getSelectedRow() > -1) {
					int linhaAtual = -1;

					// Clears the first row marked SIM, then marks the selected row, so a single
					// default remains. Focus returns to the table even when no row is selected.
					for (int i = 0; i < modelosTermo.getRowCount(); i++) {
						if (((String) modelosTermo.getValueAt(i, COLUNA_PADRAO)).equals("SIM")) {
							linhaAtual = i;
							modelosTermo.setValueAt("", i, COLUNA_PADRAO);
							break;
						}
					}

					modelosTermo.setValueAt("SIM", tableTermo.getSelectedRow(), COLUNA_PADRAO);
					tableTermo.revalidate();
					tableTermo.repaint();
				}
				tableTermo.grabFocus();
			}
		});

		itemFormatoExame.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Switching a model from report to exam empties its layout, because
				// validaModeloTermo reads exam layouts by corpo and cabecalho and report layouts
				// by bandas. Choosing exam when the tipo is empty or already E keeps the layout.
				// Unchecking does nothing, so the tipo keeps its last value.
				if (itemFormatoExame.isSelected()) {
					if (!Funcoes.textoVazio(modeloSelecionado.getTipo()) && modeloSelecionado.getTipo().equals(TERMO_TIPO_RELATORIO)) {
						modeloSelecionado.setLayout(TERMO_VAZIO);
					}
					modeloSelecionado.setTipo(TERMO_TIPO_EXAME);
					itemFormatoRelatorio.setSelected(false);
				}
			}
		});

		itemFormatoRelatorio.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Mirror of the exam item: leaving E for R clears the layout, and the exam check
				// is turned off.
				if (itemFormatoRelatorio.isSelected()) {
					if (!Funcoes.textoVazio(modeloSelecionado.getTipo()) && modeloSelecionado.getTipo().equals(TERMO_TIPO_EXAME)) {
						modeloSelecionado.setLayout(TERMO_VAZIO);
					}
					modeloSelecionado.setTipo(TERMO_TIPO_RELATORIO);
					itemFormatoExame.setSelected(false);
				}
			}
		});

		itemCabecalho.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Edits the header through configurar(true); the item is offered only in exam
				// format. An empty result, such as a cancelled dialog on an empty layout, leaves
				// the stored layout untouched.
				String xml = configurar(true);
				if (!Funcoes.textoVazio(xml)) {
					modeloSelecionado.setLayout(xml);
				}
			}
		});

		itemCorpo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String xml = configurar(false);

				if (!Funcoes.textoVazio(xml)) {
					// When neither format is checked, a non-empty result is typed as report. This
					// matches configurar, which opens the report editor whenever exam is not
					// checked.
					if (!itemFormatoExame.isSelected() && !itemFormatoRelatorio.isSelected()) {
						modeloSelecionado.setTipo(TERMO_TIPO_RELATORIO);
						itemFormatoRelatorio.setSelected(true);
					}

					modeloSelecionado.setLayout(xml);
				}
			}
		});

		menuCopiar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				copiarModelo();
			}
		});
	}

	public void keyPressed(KeyEvent e) {
		Object origem = e.getSource();

		// F2 in the model code field opens the layout search; any other key or source does nothing
		// here.
		if ((e.getKeyCode() == KeyEvent.VK_F2) && (origem == txtCodModelo)) {
			pesquisarModelos();
		}
	}

	private void controlaCampos() {
		// Enablement comes from the status: fields and buttons are on in status 2 and 3 and off
		// otherwise. txtDescModelo stays read-only, since it only shows looked-up text. Status 3
		// also enables Inativo and locks the term code, status 1 disables Inativo, and status 2
		// leaves that box as it was.
		txtDescTermo.setEnabled(habilitaDesabilitaCampo());
		txtCodTermo.setEditable(habilitaDesabilitaCampo());
		txtCodModelo.setEnabled(habilitaDesabilitaCampo());
		txtDescModelo.setEnabled(habilitaDesabilitaCampo());
		txtDescModelo.setEditable(false);
		buttonPesq.setEnabled(habilitaDesabilitaCampo());
		buttonOK.setEnabled(habilitaDesabilitaCampo());
		buttonDefPadrao.setEnabled(habilitaDesabilitaCampo());
		buttonModelo.setEnabled(habilitaDesabilitaCampo());

		if (getStatus() == 3) {
			checkInativo.setEnabled(true);
			txtCodTermo.setEditable(false);
		} else if (getStatus() == 1) {
			checkInativo.setEnabled(false);
		}
	}

	private boolean habilitaDesabilitaCampo() {
		// True in status 2 (new) and 3 (editing).
		return ((getStatus() == 3) || (getStatus() == 2));
	}

	private void limparCampos() {
		// Resets the texts, the model rows and the format checks, but not the status,
		// linhaAlterada or modeloSelecionado; callers set the status afterwards.
		txtCodTermo.setText("");
		txtDescTermo.setText("");
		txtCodModelo.setText("");
		txtDescModelo.setText("");
		modelosTermo.clear();
		checkInativo.setSelected(false);
		itemFormatoExame.setSelected(false);
		itemFormatoRelatorio.setSelected(false);
	}

	// Pesquisar Termos de Consentimento

	private TermoConsentimentoVO pesquisarTermos() {
		// Opens the term search, loads the chosen code for the default branch and fills the code,
		// description, Inativo and model rows. It returns null when the search is closed, and
		// returns null after a warning when loading throws.
		try {
			Hashtable resultado = Pesquisas.termoConsentimento(getTopLevelAncestor(), false);

			if (resultado == null) {
				return null;
			}

			// The search result is a Hashtable keyed by column name; mtc_codigo is parsed as an
			// int.
			TermoConsentimentoVO termo = service.getTermoConsentimento(Variaveis.filialPadrao, Integer.parseInt(resultado.get("mtc_codigo").toString()));

			txtCodTermo.setText(termo.getCodigo().toString());
			txtDescTermo.setText(termo.getDescricao());
			checkInativo.setSelected(termo.getInativo());

			if (termo == null) {
				return null;
			}

			buscarModelosTermo(txtCodTermo.getText());

			return termo;
		} catch (Exception e) {
			Funcoes.mensagem(this, "Erro ao carregar Termos.", Funcoes.MENSAGEM_AVISO);

			return null;
		}
	}

	private boolean pesquisar() {
		// Lighter search used by excluir: it only writes the chosen code into txtCodTermo and
		// reports whether a code was chosen, loading nothing else.
		Hashtable resultado = Pesquisas.termoConsentimento(getTopLevelAncestor(), false);

		boolean retorno = resultado != null;
		if (retorno) {
			txtCodTermo.setText(resultado.get("mtc_codigo").toString());
		}

		txtCodTermo.requestFocus();
		return retorno;
	}

	// PESQUISAR MODELOS DISPONIBILIZADOS PARA SELECAO

	private LayoutBean pesquisarModelos() {
		// Opens the layout search and copies the chosen code, description and layoutpadrao into
		// the fields. Its callers here ignore the returned bean; the visible effect is the filled
		// fields, which OK then turns into a row.
		try {
			Hashtable resultado = Pesquisas.layout(getTopLevelAncestor(), false);

			if (resultado == null) {
				return null;
			}

			// The layout is fetched before the fields are written, so an exception in the lookup
			// leaves the fields unchanged and shows the warning.
			LayoutBean layout = (LayoutBean) new LayoutService().get(Variaveis.filialPadrao, resultado.get("lay_codigo").toString());

			txtCodModelo.setText(resultado.get("lay_codigo").toString());
			txtDescModelo.setText((String) resultado.get("lay_descricao"));
			modeloPadrao = (String) resultado.get("layoutpadrao");

			if (layout == null) {
				return null;
			}

			return layout;
		} catch (Exception e) {
			Funcoes.mensagem(this, "Erro ao carregar modelos.", Funcoes.MENSAGEM_AVISO);

			return null;
		}
	}

	// Comandos
	public void novo() {
		// Starts a new term: an empty form in status 2 with the fields enabled.
		limparCampos();
		setStatus(2);
		txtDescTermo.grabFocus();
		controlaCampos();
	}

	public void cancelar() {
		// Only a YES answer discards the edits and returns to status 1; any other answer leaves
		// the form as it was.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	public void editar() {
		// Clears first, so models of an earlier term are not mixed in. If the search is closed or
		// fails, the form stays cleared in its current status.
		limparCampos();
		termoConsentimento = pesquisarTermos();

		if (termoConsentimento != null) {
			setStatus(3);
			controlaCampos();
			txtCodTermo.setEditable(false);
			txtDescTermo.grabFocus();
		}
	}

	// Salvar termo de consentimento e modelo
	public void salvar() {
		// A validation failure returns without touching the database or the form.
		if (!validaCampos()) {
			return;
		}

		Statement statement;
		statement = Conexao.getStatement();

		// A null statement skips the whole save, including the form reset at the end.
		if (statement != null) {
			try {
				String codigo = txtCodTermo.getText();

				// Status 2 takes the next code from the termoconsentimento sequence; status 3
				// keeps the code on screen.
				if (getStatus() == 2) {
					codigo = DBUtil.getSequencia(statement, "termoconsentimento", true);
				}

				SalvaDados salvar;
				// SALVAR DADOS
				salvar = new SalvaDados("termoconsentimento", (getStatus() == 2) ? SalvaDados.INSERT : SalvaDados.UPDATE);
				salvar.setAdicionarAspasSimplesString(true);
				salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				salvar.adicionaCampo("mtc_codigo", 2, false, true, codigo);
				salvar.adicionaCampo("mtc_descricao", 0, true, false, txtDescTermo.getText());
				salvar.adicionaCampo("mtc_inativo", 4, true, false, checkInativo.isSelected());
				// Integer.parseInt(codigo) throws NumberFormatException for a non-numeric code,
				// which the catch below handles with anulaSQL and an error dialog.
				DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaTermoConsentimento(), "termoconsentimento", Integer.parseInt(codigo));

				// SALVAR MODELOS
				salvar.limpar();
				// DELETE is the one excluir uses to delete. Every model row of this term is
				// removed first, and the current table rows are inserted again below.
				salvar.setTabela("modelotermoconsentimento");
				salvar.setOperacao(SalvaDados.DELETE);
				salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				salvar.adicionaCampo("mtc_codigo", 2, false, true, codigo);
				DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaTermoConsentimento());

				// From here the same SalvaDados instance inserts. When the table is empty it stays
				// on DELETE, but the loop below does not run.
				if (modelosTermo.getRowCount() > 0) {
					salvar.setOperacao(SalvaDados.INSERT);
				}

				// For each row, validaModeloTermo reduces the model's layout to either its full
				// text or empty text. For example, an R model whose layout has no bandas content
				// is stored with mmt_formato empty and mmt_tipo null, while an E model with a
				// corpo is stored whole with tipo E. A separate SalvaDados keyed on the term is
				// built and passed along.
				for (int i = 0; i < modelosTermo.getRowCount(); i++) {
					SalvaDados select = new SalvaDados();
					select.setTabela("termoconsentimento");
					select.setOperacao(SalvaDados.DELETE);
					select.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					select.adicionaCampo("mtc_codigo", 2, false, true, codigo);
					ModeloTermoConsentimentoVO modelo = (ModeloTermoConsentimentoVO) modelosTermo.getValueAt(i, COLUNA_OBJETO);
					String termo = validaModeloTermo(modelo.getLayout(), modelo.getTipo());

					salvar.limpar();
					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("mtc_codigo", 2, false, true, codigo);
					salvar.adicionaCampo("lay_codigo", 2, false, true, modelo.getCodLayout());
					// Any non-empty text in the MP column counts as default, not only SIM.
					salvar.adicionaCampo("mmt_padrao", 4, true, false, !Funcoes.textoVazio((String) modelosTermo.getValueAt(i, COLUNA_PADRAO)));
					salvar.adicionaCampo("mmt_formato", 0, true, false, termo);
					salvar.adicionaCampo("mmt_tipo", 0, true, false, Funcoes.textoVazio(termo) ? null : modelo.getTipo());
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaTermoConsentimento(), select);
				}

				// Records the code, including a newly generated one, so getRetornoParaPesquisa can
				// return the term just saved.
				retornoParaPesquisa = codigo;
				Conexao.arquivaSQL(); // Salvar Dados no Banco
			} catch (Exception ex) {
				// Any failure rolls back with anulaSQL, ignores an error from the rollback itself,
				// and shows the exception with its stack trace.
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}

				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "TermoConsentimento (650)");
			}

			// Runs after a success and after a failure alike: the form is cleared and set back to
			// status 1.
			limparCampos(); // DEPOIS DE SALVAR LIMPA
			setStatus(1); // ATUALIZA O STATUS PARA
			// DESABILITAR
			controlaCampos();
		}
	}

	private String validaModeloTermo(String termo, String tipoTermo) {
		// Returns the layout text when it holds content for its type, and empty text otherwise.
		// For E, the corpo or cabecalho value read through StringUtil.getValor must be non-empty;
		// for any other type, including R, the bandas value read with getTagValue must be. A null
		// layout or null type returns empty text. salvar and validaCampos both use this to decide
		// whether a model is configured.
		if (termo == null || tipoTermo == null) {
			return "";
		}

		if (tipoTermo.equals(TERMO_TIPO_EXAME)) {
			if (Funcoes.textoVazio(StringUtil.getValor(termo, "corpo")) && Funcoes.textoVazio(StringUtil.getValor(termo, "cabecalho"))) {
				return "";
			}
		} else if (Funcoes.textoVazio(getTagValue(termo, "bandas"))) {
			return "";
		}

		return termo;
	}

	// EXCLUIR TERMO DE CONSENTIMENTO
	public void excluir() {
		// Clears the form, lets the user pick a term, asks for confirmation and deletes the
		// termoconsentimento row by branch and code. The form is cleared again at the end,
		// whatever the outcome.
		limparCampos();

		if (pesquisar()) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				// Status 1 is set before the delete, so the form ends disabled even when the
				// delete fails.
				setStatus(1);
				controlaCampos();

				try {
					Statement statement;
					statement = Conexao.getStatement();

					if (statement != null) {
						SalvaDados salvar = new SalvaDados("termoconsentimento", SalvaDados.DELETE);
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("mtc_codigo", 2, false, true, txtCodTermo.getText());
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaTermoConsentimento());
						Conexao.arquivaSQL();
					}

				} catch (SQLException sqlex) {
					// SQL errors are rolled back and reported; other exceptions are reported
					// without a rollback.
					try {
						// Caso ocorra algum problema ao excluir os dados a
						// ..conexção ira retornar os dados
						Conexao.anulaSQL();
						Funcoes.mensagem(this, "Ocorreu uma situação inesperada ao efetuar a operação no banco de dados", Funcoes.MENSAGEM_ERRO);
					} catch (Exception ex) {
						Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + ex.getMessage(), Funcoes.MENSAGEM_ERRO);
					}
				} catch (Exception ex) {
					Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + ex.getMessage(), Funcoes.MENSAGEM_ERRO);
				}
			}
		}
		limparCampos();
	}

	public void fechar() {
		// In status 1 the form hides at once. In status 2 or 3 it hides only after a YES answer,
		// and the pending edits are not saved.
		if ((getStatus() == 1) || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
			this.setVisible(false);
		}
	}

	// Realiza validação dos campos que não podem ter valor nulo
	public boolean validaCampos() {
		// Checks run in order and stop at the first failure: a description is required only for a
		// new term, some row must carry a default marker, exam and report must not both be
		// checked, and at least one row must have a layout that validaModeloTermo accepts. An
		// empty table therefore fails at the default check.
		if (Funcoes.textoVazio(txtDescTermo) && (getStatus() == 2)) {
			Funcoes.mensagem(this, "Informe a descrição.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtDescTermo);
			return false;
		}

		if (validaMetodoPadrao()) {
			Funcoes.mensagem(this, "Defina um modelo como padrão.", Funcoes.MENSAGEM_AVISO);
			return false;
		}

		// The checks reflect only the selected model, so this test covers that model alone.
		if (itemFormatoExame.isSelected() && itemFormatoRelatorio.isSelected()) {
			Funcoes.mensagem(this, "Selecione apenas um formato de Termo consentimento.", Funcoes.MENSAGEM_AVISO);
			return false;
		}

		boolean layoutConfigurado = false;
		for (int i = 0; i < modelosTermo.getRowCount(); i++) {
			ModeloTermoConsentimentoVO modeloTermo = (ModeloTermoConsentimentoVO) modelosTermo.getValueAt(i, COLUNA_OBJETO);

			if (!Funcoes.textoVazio(validaModeloTermo(modeloTermo.getLayout(), modeloTermo.getTipo()))) {
				layoutConfigurado = true;
				break;
			}
		}

		if (!layoutConfigurado) {
			Funcoes.mensagem(this, "Não há modelo de Termo configurado.", Funcoes.MENSAGEM_AVISO);
			return false;
		}

		return true;
	}

	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	public String getCampoRetornoParaPesquisa() {
		// Pairs with getRetornoParaPesquisa: the value returned there belongs to the column
		// mtc_codigo.
		return "mtc_codigo";
	}

	private void validaModelo() {
		// OK handler. It rejects an empty code and the Não cadastrado text left by the focus
		// lookup, then builds a ModeloTermoConsentimentoVO for the default branch and passes it to
		// adicionaModeloTermo. After the two checks pass, the model fields and both format checks
		// are reset and focus returns to the code field, even when an exception is caught.
		if (txtCodModelo.getText().isEmpty()) {
			Funcoes.mensagem(this, "O código do modelo não foi informado.", Funcoes.MENSAGEM_AVISO);
			if (txtCodModelo.isEnabled() && txtCodModelo.isFocusable()) {
				txtCodModelo.grabFocus();
			}
			return;
		} else if (txtDescModelo.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Informe um modelo cadastrado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCodModelo);
			txtCodModelo.setText("");
			txtDescModelo.setText("");

			return;
		}

		// Inserir Filial
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		try {
			ModeloTermoConsentimentoVO modelo = new ModeloTermoConsentimentoVO();

			// A non-empty result marks the layout as default, and the loop below clears every SIM
			// mark. For example, rows [SIM, ''] plus a default layout become ['', ''] and a new
			// row whose MP cell holds the returned text as it is.
			modeloPadrao = new LayoutService().buscaModeloPadrao(Variaveis.filialPadrao, txtCodModelo.getText());

			modelo.setFilial(filial);
			modelo.setCodLayout(Integer.parseInt(txtCodModelo.getText()));
			modelo.setDescricao(txtDescModelo.getText());
			modelo.setModeloPadrao(!Funcoes.textoVazio(modeloPadrao));

			for (int j = 0; j < modelosTermo.getRowCount(); j++) {
				// The cast and equals need every MP cell to hold a non-null String.
				if (((String) modelosTermo.getValueAt(j, COLUNA_PADRAO)).equals("SIM") && (!Funcoes.textoVazio(modeloPadrao))) {
					modelosTermo.setValueAt("", j, COLUNA_PADRAO);
				}
			}

			adicionaModeloTermo(modelo, modeloPadrao);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		txtCodModelo.setText("");
		txtDescModelo.setText("");
		itemFormatoExame.setSelected(false);
		itemFormatoRelatorio.setSelected(false);
		ScreenUtil.requisitarFoco(txtCodModelo);
	}

	private void adicionaModeloTermo(ModeloTermoConsentimentoVO layout, String modeloPdr) {

		// Appends a row, or rewrites row linhaAlterada when Space put it in edit mode, after
		// rejecting a layout code already present in any other row; a code of 0 never counts as a
		// duplicate. On a duplicate it returns early and keeps linhaAlterada, so the next OK still
		// targets the same row.
		if (layout == null) {
			return;
		}

		// VALIDAÇÃO DE CÓDIGO
		for (int i = 0; i < modelosTermo.getRowCount(); i++) {
			if (i != linhaAlterada) {
				// Column 0 must hold an Integer; unboxing a null cell would throw.
				int aux = (Integer) modelosTermo.getValueAt(i, COLUNA_CODIGO);

				if (aux != 0 && aux == layout.getCodLayout()) {
					Funcoes.mensagem(this, "Modelo já inserido.", Funcoes.MENSAGEM_AVISO);
					if (txtCodModelo.isFocusable() && txtCodModelo.isEnabled()) {
						txtCodModelo.grabFocus();
					}
					return;
				}
			}
		}

		// Edit mode updates the visible cells and the hidden VO's code and description, keeping
		// its tipo and layout, and drops the VO built by validaModelo. A new row stores that VO
		// itself, which then becomes modeloSelecionado.
		if (linhaAlterada > -1) {
			modelosTermo.setValueAt(layout.getCodLayout(), linhaAlterada, COLUNA_CODIGO);
			modelosTermo.setValueAt(layout.getDescricao(), linhaAlterada, COLUNA_MODELO);
			modelosTermo.setValueAt(modeloPdr, linhaAlterada, COLUNA_PADRAO);
			ModeloTermoConsentimentoVO modeloAlterado = (ModeloTermoConsentimentoVO) modelosTermo.getValueAt(linhaAlterada, COLUNA_OBJETO);
			modeloAlterado.setCodLayout(layout.getCodLayout());
			modeloAlterado.setDescricao(layout.getDescricao());
		} else {
			modelosTermo.addLine(new Object[] { layout.getCodLayout(), layout.getDescricao(), modeloPdr, layout });

			modeloSelecionado = (ModeloTermoConsentimentoVO) modelosTermo.getValueAt(modelosTermo.getRowCount() - 1, COLUNA_OBJETO);
		}

		// Re-sorts by the current sort column, or by column 1 (Modelo) when there is none, without
		// flipping the direction. The last row after sorting is then selected, which may not be
		// the row just added.
		int ordem = (modelosTermo.getColunaOrdenacao() != -1 ? modelosTermo.getColunaOrdenacao() : 1);
		modelosTermo.ordenarColunaSemTrocarSentido(ordem);
		modelosTermo.fireTableDataChanged();
		TableUtil.selecionarLinha(tableTermo, tableTermo.getRowCount() - 1);

		controlaCampos();
		// Reset last, so a later OK appends again.
		linhaAlterada = -1;
	}

	// ----------------------------------------------------------------------------------------------------

	private String configurar(boolean isCabecalho) {
		// Starts from the selected model's layout, or from empty text when there is no model or no
		// layout. The exam configurator opens when exam is checked and the report editor
		// otherwise; the menu handlers store the returned text.
		String xml = (modeloSelecionado != null && !Funcoes.textoVazio(modeloSelecionado.getLayout()) ? modeloSelecionado.getLayout() : "");

		if (itemFormatoExame.isSelected()) {
			xml = editarFormatoExame(isCabecalho, xml);
		} else {
			xml = editarFormatoRelatorio(xml);
		}

		return xml;
	}

	private String editarFormatoExame(boolean isCabecalho, String xml) {
		String cabecalho = "";
		String xmlCorpo = "";

		// Edits one part of an exam layout, which holds a cabecalho part and a corpo part, in a
		// DialogoConfigurador, and merges the result back into the full text.
		DialogoConfigurador configurador = new DialogoConfigurador(Laboratorio.getInstancia(), "Configurando Termo de consentimento", true, true);
		configurador.setTipoConfiguracao(isCabecalho ? 1 : 0);
		configurador.setCamposBanco(Impressao.CAMPOS_TERMO_CONSENTIMENTO_TIPO_EXAME);

		if (!isCabecalho) {
			// For the body, cabecalho becomes the layout without its corpo part (only when a
			// header exists), stripped of alturaRodape and alturaSumario, and is passed as page
			// attributes. xmlCorpo becomes the layout without cabecalho and propriedades, but only
			// when a corpo value exists.
			cabecalho = Funcoes.textoVazio(getTagValue(xml, "cabecalho")) ? "" : removeTag(xml, "corpo");

			if (!Funcoes.textoVazio(xml)) {
				xmlCorpo = getTagValue(xml, "corpo");
				cabecalho = removeTag(cabecalho, "alturaRodape");
				cabecalho = removeTag(cabecalho, "alturaSumario");

				if (!Funcoes.textoVazio(xmlCorpo)) {
					xmlCorpo = removeTag(xml, "cabecalho");
					xmlCorpo = removeTag(xmlCorpo, "propriedades");
				}
			}

			if (!Funcoes.textoVazio(cabecalho)) {
				configurador.setAtributosDaPagina(cabecalho);
			}

			configurador.setAtributos(xmlCorpo);
			configurador.setVisible(true);

			// Three outcomes on OK. With content, only the new corpo value is spliced into the
			// existing layout, or the whole result is taken when the layout was empty. With an
			// empty corpo and an existing header, the header text alone is kept. With an empty
			// corpo and no header, the dialog result is taken. Cancelling returns the layout
			// unchanged.
			if (configurador.ok() && configurador.contemConfiguracao()) {
				xmlCorpo = getTagValue(configurador.getAtributos(), "corpo");
				xml = Funcoes.textoVazio(xml) ? configurador.getAtributos() : addValorTag(xml, "corpo", xmlCorpo);
			} else if (configurador.ok() && Funcoes.textoVazio(getTagValue(configurador.getAtributos(), "corpo")) && !Funcoes.textoVazio(cabecalho)) {
				cabecalho = removeTag(cabecalho, "corpo");
				xml = cabecalho;
			} else if (configurador.ok() && Funcoes.textoVazio(getTagValue(configurador.getAtributos(), "corpo"))) {
				xml = configurador.getAtributos();
			}

		} else {
			// For the header, the dialog receives the layout without corpo when a header exists,
			// and empty text otherwise. On OK with content, the dialog result becomes the base and
			// the old corpo value is put back into it. With an empty header result over an
			// existing layout, the old corpo is likewise added to the dialog result.
			if (!Funcoes.textoVazio(getTagValue(xml, "cabecalho"))) {
				cabecalho = removeTag(xml, "corpo");
			}

			configurador.setAtributos(cabecalho);
			configurador.setVisible(true);

			if (configurador.ok() && configurador.contemConfiguracao()) {
				if (!Funcoes.textoVazio(xml)) {
					cabecalho = configurador.getAtributos();
					xmlCorpo = getTagValue(xml, "corpo");

					xml = addValorTag(cabecalho, "corpo", xmlCorpo);
				} else {
					xml = configurador.getAtributos();
				}
			} else if (configurador.ok() && Funcoes.textoVazio(getTagValue(configurador.getAtributos(), "cabecalho")) && !Funcoes.textoVazio(xml)) {
				xmlCorpo = getTagValue(xml, "corpo");
				xml = addValorTag(configurador.getAtributos(), "corpo", xmlCorpo);
			}
		}

		return xml;
	}

	private String editarFormatoRelatorio(String xml) {

		// Report format is edited whole in Editor, with field names from
		// imprimirTermoConsentimento and QR code enabled. Both OK branches take getAtributos, so
		// on OK the editor's text is returned, empty or not; cancelling returns the input.
		Editor relatorio = new Editor(Laboratorio.getInstancia(), "Configurando Termo de consentimento", true);

		String[] campos = imprimirTermoConsentimento.getCampos(ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getColunasRodapeComprovante());

		// setCamposDoBanco is skipped when getCampos returns null.
		if (campos != null) {
			relatorio.setCamposDoBanco(campos);
		}

		relatorio.setHabilitarQRCode();
		relatorio.setAtributos(xml);
		relatorio.setVisible(true);

		if (relatorio.ok() && !relatorio.vazio()) {
			xml = relatorio.getAtributos();
		} else if (relatorio.ok() && relatorio.vazio()) {
			xml = relatorio.getAtributos();
		}

		relatorio = null;

		return xml;
	}

	private void copiarModelo() {
		// Copies the layout and type of another term's model, chosen in a search, into
		// modeloSelecionado, then syncs the two checks. The copy stays in memory until salvar. Any
		// exception in the search, the copy or the update shows a single warning.
		try {
			Hashtable resultado = Pesquisas.pesquisaLayoutTermoConsentimento(getTopLevelAncestor(), false);
			if (resultado != null) {
				ModeloTermoConsentimentoVO termoCopia = service.copiaModeloSelecionado(Variaveis.filialPadrao, resultado.get("lay_codigo").toString(),
						resultado.get("mtc_codigo").toString());

				modeloSelecionado.setLayout(termoCopia.getLayout());
				modeloSelecionado.setTipo(termoCopia.getTipo());
				itemFormatoRelatorio.setSelected(modeloSelecionado.getTipo().equals(TERMO_TIPO_RELATORIO));
				itemFormatoExame.setSelected(modeloSelecionado.getTipo().equals(TERMO_TIPO_EXAME));
			}
		} catch (Exception e) {
			Funcoes.mensagem(this, "Erro ao copiar Termos.", Funcoes.MENSAGEM_AVISO);
		}
	}

	// -------------------------------------------------------------------------------------------

	private void preencherCampos(TermoConsentimentoVO termo) {
		// Fills the form from a loaded term, locks the code, enables Inativo and appends the
		// term's models; rows already in the table are kept.
		if (termo == null) {
			return;
		}

		txtCodTermo.setEditable(false);
		txtCodTermo.setText(String.valueOf(termo.getCodigo()));
		txtDescTermo.setText(termo.getDescricao());
		checkInativo.setEnabled(true);
		checkInativo.setSelected(termo.getInativo());

		try {
			buscarModelosTermo(txtCodTermo.getText());
		} catch (Exception e1) {
			Funcoes.mensagem(this, "Erro ao carregar modelos.", Funcoes.MENSAGEM_AVISO);
		}
	}

	/**
	 * Retorna o valor de uma tag
	 */
	public static String getTagValue(String xml, String tagName) {
		// Takes the text between the first <tag> and the next </tag>; for example,
		// ("<a><corpo>x</corpo></a>", "corpo") gives "x". With no closing tag, the rest of the
		// text after <tag> is returned. Empty input, as judged by Funcoes.textoVazio, gives null,
		// and callers here wrap the result in textoVazio. A non-empty text without the opening tag
		// makes index [1] throw ArrayIndexOutOfBoundsException.
		if (Funcoes.textoVazio(xml)) {
			return null;
		}
		return xml.split("<" + tagName + ">")[1].split("</" + tagName + ">")[0];
	}

	/**
	 * Remove uma tag e seu valor de um XML
	 */
	public static String removeTag(String xml, String tag) {
		// Works on a copy through StringUtil.setValor with empty text; the input String cannot
		// change, so callers must use the returned text.
		StringBuilder sb = new StringBuilder(xml);
		StringUtil.setValor(sb, tag, "");
		return sb.toString();
	}

	/**
	 * Insere ou altera o valor de uma tag em um XML
	 */
	public static String addValorTag(String xml, String tag, String valor) {
		StringBuilder sb = new StringBuilder(xml);
		StringUtil.setValor(sb, tag, valor);
		return sb.toString();
	}

	/**
	 * Loads the term's models for the default branch and appends one row per model, marked SIM
	 * when its modeloPadrao is true, then selects row 0 through TableUtil. It checks txtCodTermo
	 * for a numeric code but queries with the codigo argument, which every caller here takes from
	 * that same field.
	 */
	private void buscarModelosTermo(String codigo) throws Exception {
		ArrayList<ModeloTermoConsentimentoVO> modelos = new ArrayList<ModeloTermoConsentimentoVO>();

		if (Funcoes.isNumeric(txtCodTermo.getText())) {

			modelos = service.buscarModelosTermo(Variaveis.filialPadrao, codigo);

			for (ModeloTermoConsentimentoVO modelo : modelos) {
				modelosTermo.addLine(new Object[] { modelo.getCodLayout(), modelo.getDescricao(), (modelo.getModeloPadrao() ? "SIM" : ""), modelo });
			}

			modelosTermo.fireTableDataChanged();
			TableUtil.selecionarLinha(tableTermo, 0);
		}
	}

	private boolean validaMetodoPadrao() {
		// Returns true when no row has a default marker, that is, when a default is still missing;
		// an empty table returns true.
		for (int i = 0; i < modelosTermo.getRowCount(); i++) {
			if (!Funcoes.textoVazio((String) modelosTermo.getValueAt(i, COLUNA_PADRAO))) {
				return false;
			}
		}
		return true;
	}
}
