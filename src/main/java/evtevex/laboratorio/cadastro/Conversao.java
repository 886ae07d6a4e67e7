/*
 * Modal dialog in which the user builds a table of unit-of-measure conversions, each row holding a
 * target unit code, its description, an operation (Multiplicar or Dividir) and a factor. The
 * caller sets unidadePai, may preload rows with setConversao, shows the dialog, then reads isOK
 * and getConversao, which turns the table rows into DadosConversao objects. Leaving the code field
 * looks the unit up in unidademedida for the default branch, and the row-add button accepts only
 * codes that this lookup found. Both constructors run iniciar; only the Frame constructor with a
 * Laboratorio owner also registers the dialog as a dispose listener.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.JOptionPane;

@SuppressWarnings("unchecked")
class Conversao extends JDialog implements DisposeListener {

	/**
	 * List handed back by getConversao; it is cleared and refilled from the table on every call,
	 * and after setConversao with a non-null argument it is the caller's own list object.
	 */
	private ArrayList conversao;

	private JPanel panel;

	private TTextField txtCodUnidade, txtDescUnidade, txtFator;

	private JLabel labelComissao;

	private JButton botaoConv;

	private JTable tabelaUnidade;

	private JScrollPane scroll;

	private JButton botaoOK;

	private JLabel labelConv;

	private ModeloGridTable modelo;

	private JButton botaoCancelar;

	private JButton botaoSalvar;

	private JComboBox comboOperacao;

	/**
	 * Code of the unit being converted from; the row-add action compares the typed code to it, so
	 * it must be set before the user adds rows.
	 */
	private String unidadePai;

	/**
	 * True only after the OK (Salvar) button closes the dialog; Cancelar sets it back to false.
	 */
	private boolean ok = false;

	public Conversao(Frame owner, String title) {
		super(owner, title);
		if(owner instanceof Laboratorio){
			((Laboratorio)owner).addDisposeListener(this);
		}
		iniciar(owner, title);
	}
	public Conversao(Dialog owner, String title) {
		super(owner, title);
		iniciar(owner, title);
	}

	/**
	 * Builds the GridBag form and wires every listener; the rows are labels, then the entry line
	 * of six cells, then the table, then the OK/Cancelar panel.
	 */
	public void iniciar(Component owner, String title){
		this.getContentPane().setLayout(new BorderLayout());
		this.setResizable(false);
		this.conversao = new ArrayList();

		JPanel panelBotoes = new JPanel(new java.awt.FlowLayout(
				java.awt.FlowLayout.RIGHT));
		Dimension dimensionPanel = new Dimension(200, 200);
		this.panel = new JPanel(new GridBagLayout());
		this.panel.setBorder(ScreenUtil.criarBordaVazia());
		this.botaoConv = new JButton("");
		Funcoes.imagemPesquisa(this.botaoConv);
		this.txtCodUnidade = new TTextField(8);
		this.txtFator = new TTextField(10, TTextField.DECIMAL, 4);
		this.txtDescUnidade = new TTextField(80);
		// The description is filled only by the database lookup or the not-registered text, so it
		// is read-only and skipped by focus traversal.
		this.txtDescUnidade.setEditable(false);
		this.txtDescUnidade.setFocusable(false);
		this.botaoOK = new JButton("OK");
		this.modelo = new ModeloGridTable(new String[] { "C\u00f3digo", "Unidade",
				"Opera\u00e7\u00e3o", "Fator" });
		this.tabelaUnidade = new JTable(this.modelo);
		this.modelo.setColumnSize(new int[] { 70, 0, 80, 70 },
				this.tabelaUnidade);
		this.scroll = new JScrollPane(this.tabelaUnidade);
		this.scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.labelConv = new JLabel("Unidade");
		this.labelComissao = new JLabel("Fator");
		this.botaoOK.setMargin(new Insets(2, 2, 2, 2));
		this.botaoConv.setFocusable(false);
		this.botaoCancelar = new JButton("Cancelar");
		this.botaoCancelar.setMnemonic('C');
		this.botaoSalvar = new JButton("OK");
		this.botaoSalvar.setMnemonic('O');

		this.comboOperacao = new JComboBox(new String[] { "Multiplicar",
				"Dividir" });
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// Runs after the labels, code field, factor field and botaoOK exist, since it binds
		// mnemonics to them.
		this.addMnemonic();
		// labelConv
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panel.add(labelConv, gridBagConstraints);
//		 labelComissao
		gridBagConstraints.gridx = 4;
		this.panel.add(labelComissao, gridBagConstraints);

//		 codigo
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy++;
		this.txtCodUnidade.setPreferredSize(dimensionPanel = new Dimension(48, 20));
		this.txtCodUnidade.setMinimumSize(dimensionPanel);
		this.panel.add(this.txtCodUnidade, gridBagConstraints);

//		 button
		gridBagConstraints.gridx++;
		this.botaoConv.setPreferredSize(dimensionPanel = new Dimension(20, 20));
		this.botaoConv.setMinimumSize(dimensionPanel);
		this.panel.add(this.botaoConv, gridBagConstraints);

//		 txtDesc
		gridBagConstraints.gridx++;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		// dimensionPanel still holds the 20x20 size of the search button; the HORIZONTAL fill with
		// weightx 1 is what stretches this field across the spare width.
		this.txtDescUnidade.setPreferredSize(dimensionPanel);
		this.txtDescUnidade.setMaximumSize(dimensionPanel);
		this.panel.add(this.txtDescUnidade, gridBagConstraints);

//		 combo
		gridBagConstraints.gridx++;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weightx = 0;
		this.comboOperacao.setPreferredSize(dimensionPanel = new Dimension(100, 20));
		this.comboOperacao.setMinimumSize(dimensionPanel);
		this.panel.add(this.comboOperacao, gridBagConstraints);

//		 txtFator
		gridBagConstraints.gridx++;
		this.txtFator.setPreferredSize(dimensionPanel);
		this.txtFator.setMinimumSize(dimensionPanel);
		this.panel.add(this.txtFator, gridBagConstraints);

//		 botaoOK
		gridBagConstraints.gridx++;
		this.botaoOK.setPreferredSize(dimensionPanel = new Dimension(40, 20));
		this.botaoOK.setMinimumSize(dimensionPanel);
		this.panel.add(this.botaoOK, gridBagConstraints);

//		 scroll
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy++;
		// Six columns match the six cells of the entry row (x 0 to 5), so the table spans the
		// whole form and takes all extra height through weighty 1.
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		this.panel.add(this.scroll, gridBagConstraints);

//		 botoes
		gridBagConstraints.gridy++;
		// gridx stays 0 and gridwidth stays 6, so the button panel spans the full width, while
		// weighty 0 leaves the extra height with the table.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weighty = 0.0;
		panelBotoes.add(this.botaoSalvar);
		panelBotoes.add(this.botaoCancelar);
		this.panel.add(panelBotoes, gridBagConstraints);

		this.getContentPane().add(this.panel, BorderLayout.CENTER);
		this.setSize(500, 250);
		this.setLocation(ScreenUtil.getCentralizado(owner.getBounds(), getSize()));
		this.setModal(true);
		Funcoes.montaEnter(panel);


		// F2, on key release while the code field has focus, opens the same unit search as the
		// search button.
		this.txtCodUnidade.getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true),
				"F2_PRESSIONADO");
		this.txtCodUnidade.getActionMap().put("F2_PRESSIONADO",
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						buscaUnidade();
					}
				});

		this.botaoOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A code equal to unidadePai, ignoring case, is refused, because a unit cannot
				// convert to itself.
				if(!Funcoes.textoVazio(txtCodUnidade.getText()) && unidadePai.equalsIgnoreCase(txtCodUnidade.getText())){
					Funcoes
							.mensagem(Conversao.this,
									"A unidade n\u00e3o pode ser convertida para ela mesma",
									Funcoes.MENSAGEM_INFORMACAO);
					txtCodUnidade.selectAll();
					txtCodUnidade.grabFocus();
				}else if(!txtDescUnidade.getText().equals("N\u00e3o cadastrado") && txtCodUnidade.getText().trim().length()>0 && !Funcoes.textoVazio(txtFator.getText())){
					// A code already in column 0 is skipped without a message; otherwise the
					// factor text is parsed to a double and reformatted with the field's decimal
					// mask, and getConversao later passes that cell through Funcoes.limpaDecimal
					// before parsing.
					if (modelo.localizar(0, txtCodUnidade.getText()) < 0)
						modelo
								.addLine(new String[] {
										txtCodUnidade.getText(),
										txtDescUnidade.getText(),
										(String) comboOperacao.getSelectedItem(),
										Funcoes
												.formataDecimal(
														txtFator.getMaskDecimal(),
														Double
																.parseDouble(txtFator
																		.getText())) });
				}
				// This runs after every branch above: with no factor it sends focus to the factor
				// field; otherwise it clears code, description and factor, even after a refused or
				// duplicate entry, and returns to the code field.
				if(Funcoes.textoVazio(txtFator.getText())) {
					txtFator.grabFocus();
				}
				else {
					txtDescUnidade.clear();
					txtCodUnidade.clear();
					txtFator.clear();
					txtCodUnidade.grabFocus();
				}
			}
		});

		this.botaoConv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaUnidade();
			}
		});

		this.botaoCancelar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes only when the confirmation returns YES_OPTION; ok = false tells the caller
				// to discard the rows.
				if(Funcoes.mensagem(Conversao.this, "As informa\u00e7\u00f5es adicionadas ser\u00e3o perdidas.",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
					ok = false;
					setVisible(false);
				}
			}
		});

		this.botaoSalvar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Because the dialog is modal, hiding it returns control to the caller's
				// setVisible(true), which then reads isOK and getConversao.
				ok = true;
				setVisible(false);
			}
		});

		this.tabelaUnidade.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Delete works only with a row selected, and the row is removed only when the
				// confirmation returns 0.
				if (tabelaUnidade.getSelectedRow() > -1) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						if (Funcoes
								.mensagem(Conversao.this,
										"Deseja excluir o registro selecionado?",
										4) == 0) {
							modelo.removeLine(tabelaUnidade
									.getSelectedRow());
						}
					}
				}
			}
		});

		this.txtCodUnidade.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				// On leaving a non-blank code, the unit is searched in the default branch ignoring
				// case; a match replaces the typed text with the stored code and fills the
				// description, and no match writes the not-registered text that blocks the add
				// action.
				if (txtCodUnidade.getText().trim().length() > 0) {
					try {
						Statement st = Conexao.getStatement();
						if (st != null) {
							try {
								ResultSet rs = Conexao.executeQuery(st,
										"select unm_descricao, unm_codigo from unidademedida where fil_codigo = "
											+ Variaveis.filialPadrao
											+ " and upper(unm_codigo)=upper("
											+ txtCodUnidade
													.getTextDBEscape() + ")");
								if (rs.next()) {
									txtDescUnidade.setText(rs
											.getString("unm_descricao"));
									txtCodUnidade.setText(rs
											.getString("unm_codigo"));
								} else {
									txtDescUnidade.setText("N\u00e3o cadastrado");
								}
							} catch (SQLException sqlex) {
								Funcoes
								.mensagem(
										Conversao.this,
										"Situa\u00e7\u00e3o inesperada.\nMensagem apresentada:",
										5);
							}
						}
					} catch (Exception ex) {
						Funcoes
						.mensagem(
								Conversao.this,
								"Situa\u00e7\u00e3o inesperada.\nMensagem apresentada:"
									+ ex.getMessage(), Funcoes.MENSAGEM_ERRO);
					}
				}
			}
		});

		Funcoes.defineUpperCase(panel, ParametrosGerais.getUpperCase());
	}

	private void addMnemonic() {
		this.labelConv.setLabelFor(this.txtCodUnidade);
		this.labelConv.setDisplayedMnemonic('U');
		this.labelComissao.setLabelFor(this.txtFator);
		this.labelComissao.setDisplayedMnemonic('F');
		this.botaoOK.setMnemonic('O');
	}

	/**
	 * Rebuilds the list from the current table rows, reading cells by their column headers; each
	 * factor cell goes through Funcoes.limpaDecimal and then Double.parseDouble, which throws
	 * NumberFormatException if the text does not parse.
	 */
	public ArrayList getConversao() {
		conversao.clear();
		for (int i = 0; i < modelo.getRowCount(); i++) {
			String fator = Funcoes.limpaDecimal(
					(String) modelo.getLine(i).get("Fator"));
			conversao.add(new DadosConversao(
					(String) modelo.getLine(i).get("C\u00f3digo"),
					(String) modelo.getLine(i).get("Unidade"),
					(String) modelo.getLine(i).get("Opera\u00e7\u00e3o"), Double
							.parseDouble(fator)));
		}
		return conversao;
	}
	/**
	 * A null argument keeps the current list; rows are appended to the table without clearing it
	 * or checking for duplicate codes, so calling this twice repeats the rows.
	 */
	public void setConversao(ArrayList conv){
		if(conv != null){
			this.conversao = conv;
		}
		for (int i = 0; i < conversao.size(); i++){
			double fator = ((DadosConversao)conversao.get(i)).getFator();
			modelo.addLine(new Object[] {
					String.valueOf(((DadosConversao)conversao.get(i)).getCodigo()),
					((DadosConversao)conversao.get(i)).getDescricao(),
					((DadosConversao)conversao.get(i)).getOperacao(),
					Funcoes.formataDecimal(this.txtFator.getMaskDecimal(),fator)});
		}
	}

	/**
	 * A selection only sets the code; because focus returns to the code field, the description
	 * lookup runs when focus next leaves it.
	 */
	private void buscaUnidade(){
		Hashtable resultado = Pesquisas
				.unidadeMedida(this, true);
		if (resultado != null){
			txtCodUnidade.setText(resultado.get("unm_codigo").toString());
		}
		txtCodUnidade.requestFocus();
	}
	/**
	 * @return Returns the ok.
	 */
	public boolean isOK() {
		return ok;
	}
	/**
	 * @param unidadePai The unidadePai to set.
	 */
	public void setUnidadePai(String unidadePai) {
		this.unidadePai = unidadePai;
	}

}
