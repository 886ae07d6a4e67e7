/*
 * Modal dialog where the user builds a list of destination-branch and exam pairs for copying exams
 * from the origin branch to other branches. The caller sets the origin with setFilialOrigem, may
 * preload rows with setDadosExportacao, and shows the dialog. After it closes, the caller reads
 * ok() and walks the rows with getDadosExportacaoCount and getDadosExportacao. Leaving a code
 * field looks up its description in the database, and F2 or the search buttons open a picker. OK
 * validates the pair and appends it to the table. codigoFilialExportacao scopes both the exam
 * lookup and the exam picker.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class ExportarExames extends JDialog implements ActionListener {

	private JPanel panelCentro = new JPanel(new GridBagLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar",'S',this, null, null);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar",'C',this, null, null);

	private JLabel labelFilial = new JLabel("Filial origem");
	private JLabel labelCodFilial = ComponenteFactory.novoJLabel("", null, BorderFactory.createTitledBorder(""));
	private JLabel labelDescFilial = ComponenteFactory.novoJLabel("", null, BorderFactory.createTitledBorder(""));
	private JLabel labelCodFilialDestino = ComponenteFactory.novoJLabel("Filial destino", null);
	private JLabel labelCodExame = ComponenteFactory.novoJLabel("Exame", null);

	private JButton buttonBuscaFilial = ComponenteFactory.novoJButton(this, null, null, true);
	private JButton buttonBuscaExame = ComponenteFactory.novoJButton(this, null, null, true);

	private JButton buttonOK = ComponenteFactory.novoJButton("OK", '\0', this, null, null);

	private TTextField txtCodFilial = new TTextField(5, TTextField.INTEIRO);
	private TTextField txtCodExame = new TTextField(5);

	private JLabel labelDescFilialDestino = ComponenteFactory.novoJLabel("", null, BorderFactory.createTitledBorder(""));
	private JLabel labelDescExame = ComponenteFactory.novoJLabel("", null, BorderFactory.createTitledBorder(""));

	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Cód.Filial","Filial","Cód.Exame","Exame"});
	private JTable tabela = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(tabela);

	private boolean ok = false;

	/**
	 * Names the branch used to look up exam codes. It is null until setFilialOrigem runs, which
	 * falls back to Variaveis.filialPadrao when given an empty code.
	 */
	private String codigoFilialExportacao = null;

	/**
	 * Column indexes of modelo, in the header order given when it is built.
	 */
	private final int CODIGO_FILIAL = 0;
	private final int DESCRICAO_FILIAL = 1;
	private final int CODIGO_EXAME = 2;
	private final int DESCRICAO_EXAME = 3;

	public ExportarExames(Frame owner) {
		super(owner, "Exportar exames entre filiais");

		montaTela();
		aplicaEventoFoco();
		aplicaKeyListener();
		Funcoes.montaEnter(panelBotoes);
		Funcoes.montaEnter(panelCentro);
	}

	/**
	 * Fixes a 600 by 300 modal window with a seven-column grid. Rows 0 and 1 show the origin
	 * caption, code and description, and row 2 holds the Filial destino and Exame captions. Row 3
	 * holds, left to right, branch code, branch search, branch description, exam code, exam
	 * search, exam description and OK. Row 4 is the table spanning all seven columns.
	 */
	private void montaTela() {
		setLayout(new BorderLayout());
		setResizable(false);
		setSize(600, 300);
		setLocationRelativeTo(getParent());
		setModal(true);

		// Non-focusable search buttons keep Tab moving between the code fields, and clicking one
		// does not take focus from a field.
		buttonBuscaFilial.setFocusable(false);
		buttonBuscaExame.setFocusable(false);

		txtCodExame.setUpperCase(true);

		modelo.setColumnSize(new int[] {70,0,70,0}, tabela);

		buttonOK.setMargin(new Insets(0, 0, 0, 0));

		txtCodFilial.setToolTipText("Código da filial destino para onde os exames serão exportados");
		txtCodExame.setToolTipText("Código do exame na filial origem a ser exportado para a filial destino");

		labelCodFilial.setHorizontalAlignment(JLabel.RIGHT);

		add(panelBotoes, BorderLayout.SOUTH);
		add(panelCentro, BorderLayout.CENTER);

		panelCentro.setBorder(ScreenUtil.criarBordaVazia());

		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);

		GridBagConstraints cons = new GridBagConstraints();

		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.NORTH;
		panelCentro.add(labelFilial, cons);

		cons.gridy = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		labelCodFilial.setPreferredSize(new Dimension(labelFilial.getPreferredSize().height, 20));
		labelCodFilial.setMinimumSize(new Dimension(labelFilial.getPreferredSize().height, 20));
		panelCentro.add(labelCodFilial, cons);

		// A gridwidth of 6 stretches the origin description over columns 1 to 6, level with
		// everything right of the branch code below.
		cons.gridx = 1;
		cons.weightx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.gridwidth = 6;
		labelDescFilial.setPreferredSize(new Dimension(70, 20));
		labelDescFilial.setMinimumSize(new Dimension(70, 20));
		panelCentro.add(labelDescFilial, cons);

		cons.gridx = 0;
		cons.gridy = 2;
		cons.weightx = 0;
		cons.gridwidth = 1;
		cons.fill = GridBagConstraints.NONE;
		panelCentro.add(labelCodFilialDestino, cons);

		cons.gridx = 3;
		panelCentro.add(labelCodExame, cons);

		cons.gridx = 0;
		cons.gridy = 3;
		cons.fill = GridBagConstraints.HORIZONTAL;

		txtCodFilial.setPreferredSize(new Dimension(labelCodFilialDestino.getPreferredSize().height, 20));
		txtCodFilial.setMinimumSize(new Dimension(labelCodFilialDestino.getPreferredSize().height, 20));
		panelCentro.add(txtCodFilial, cons);

		cons.gridx = 1;
		cons.fill = GridBagConstraints.NONE;
		buttonBuscaFilial.setPreferredSize(new Dimension(20, 20));
		buttonBuscaFilial.setMinimumSize(new Dimension(20, 20));
		panelCentro.add(buttonBuscaFilial, cons);

		cons.gridx = 3;
		cons.fill = GridBagConstraints.HORIZONTAL;
		txtCodExame.setPreferredSize(new Dimension(70, 20));
		txtCodExame.setMinimumSize(new Dimension(70, 20));
		panelCentro.add(txtCodExame, cons);

		cons.gridx = 4;
		buttonBuscaExame.setPreferredSize(new Dimension(20, 20));
		buttonBuscaExame.setMinimumSize(new Dimension(20, 20));
		panelCentro.add(buttonBuscaExame, cons);

		cons.gridx = 6;
		buttonOK.setPreferredSize(new Dimension(40, 20));
		buttonOK.setMinimumSize(new Dimension(40, 20));
		panelCentro.add(buttonOK, cons);

		// The two description labels carry weightx 1 (still set when column 5 is added), so they
		// absorb extra width while code fields and buttons keep their sizes.
		cons.gridx = 2;
		labelDescFilialDestino.setMinimumSize(new Dimension(100, 20));
		cons.weightx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		panelCentro.add(labelDescFilialDestino, cons);

		cons.gridx = 5;
		labelDescExame.setMinimumSize(new Dimension(100, 20));
		panelCentro.add(labelDescExame, cons);

		cons.gridx = 0;
		cons.gridy = 4;
		// weighty 1 on the last row gives the table all remaining height.
		cons.weighty = 1;
		cons.gridwidth = 7;
		cons.fill = GridBagConstraints.BOTH;

		panelCentro.add(scroll, cons);
	}

	private void aplicaEventoFoco() {
		txtCodFilial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The lookup runs only for a non-empty numeric code, because the code is appended
				// as a number to the fil_codigo condition. Otherwise the previous description
				// stays on screen.
				if(!Funcoes.textoVazio(txtCodFilial.getText()) && Funcoes.isNumeric(txtCodFilial.getText())) {
					try {
						labelDescFilialDestino.setText(
							DBUtil.getDescricao("select fil_descricao from filiais_postocoleta","fil_codigo = "+txtCodFilial.getText(),"fil_descricao")
						);
					} catch (SQLException ex) {
						// On a database error the message is shown and the description label keeps
						// its old text.
						ErrorLogger.mostraMensagem(ExportarExames.this, ex.getMessage(), ex.getStackTrace());
					}
				}
			}
		});

		txtCodExame.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Any non-empty exam code is looked up within codigoFilialExportacao, so
				// setFilialOrigem must run before the user types a code.
				if(!Funcoes.textoVazio(txtCodExame.getText())) {
					try {
						labelDescExame.setText(
							DBUtil.getDescricao("exa_codigo", "exa_descricao",txtCodExame.getText(),"exames",codigoFilialExportacao)
						);
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ExportarExames.this, ex.getMessage(), ex.getStackTrace());
					}
				}
			}
		});
	}

	private void aplicaKeyListener() {
		txtCodFilial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 opens the same branch picker as buttonBuscaFilial.
				if(e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaFilialDestino();
				}
			}
		});

		txtCodExame.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaExame();
				}
			}
		});

		tabela.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Acts only with a row selected. The row is removed only when the confirmation
				// returns YES_OPTION.
				if(e.getKeyCode() == KeyEvent.VK_DELETE && tabela.getSelectedRow() > -1) {
					if(Funcoes.mensagem(ExportarExames.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						modelo.removeLine(tabela.getSelectedRow());
					}
				}
			}
		});
	}

	private void pesquisaFilialDestino() {
		// A cancelled search returns null and leaves the field as it was. Either way focus goes
		// back to the field, so leaving it afterwards fires the description lookup.
		Hashtable resultado = Pesquisas.filial(getParent(), false);
		if(resultado != null)
			txtCodFilial.setText(resultado.get("fil_codigo").toString());
		txtCodFilial.requestFocus();
	}

	private void pesquisaExame() {
		// Opens the exam picker within the origin branch, with the same null and focus handling as
		// pesquisaFilialDestino.
		Hashtable resultado = Pesquisas.exame(getParent(), false, false, codigoFilialExportacao);
		if(resultado != null)
			txtCodExame.setText(resultado.get("exa_codigo").toString());
		txtCodExame.requestFocus();
	}

	/**
	 * Self-export is checked first: with origin label 3 and destination field 03, both parse to 3,
	 * so only a warning is shown. Otherwise a pair is added only when both codes are filled and
	 * neither description reads Não cadastrado. A pair already in the table is skipped, but the
	 * inputs are cleared in both cases. Focus returns to the branch field every time so the next
	 * pair can be typed.
	 */
	private void adicionaTabela() {
		if(!Funcoes.textoVazio(txtCodFilial.getText()) && Funcoes.isNumeric(labelCodFilial.getText())
			&& Integer.parseInt(txtCodFilial.getText()) == Integer.parseInt(labelCodFilial.getText())) {
			Funcoes.mensagem(this, "A filial não pode exportar exames para ela mesma", Funcoes.MENSAGEM_AVISO);
		} else if(!Funcoes.textoVazio(txtCodFilial.getText()) && !Funcoes.textoVazio(txtCodExame.getText())
			&& !labelDescFilialDestino.getText().equals("Não cadastrado") && !labelDescExame.getText().equals("Não cadastrado")
		) {
			// Duplicates are compared as text, so branch 3 and branch 03 count as different here.
			if(!localizar(txtCodFilial.getText(), txtCodExame.getText())) {
				modelo.addLine(new Object[] {
					txtCodFilial.getText(), labelDescFilialDestino.getText(), txtCodExame.getText(), labelDescExame.getText()
				});
			}
			txtCodFilial.clear();
			txtCodExame.clear();
			labelDescFilialDestino.setText("");
			labelDescExame.setText("");
		}
		txtCodFilial.grabFocus();
	}

	/**
	 * Scans rows in order and returns true at the first row whose branch and exam columns both
	 * equal the given strings. It returns false for an empty table.
	 */
	private boolean localizar(String codigo, String exame) {
		boolean retorno = false;
		for(int i = 0; i < modelo.getRowCount(); i++) {
			if(modelo.getValueAt(i, CODIGO_FILIAL).toString().equals(codigo) && modelo.getValueAt(i, CODIGO_EXAME).toString().equals(exame)) {
				retorno = true;
				break;
			}
		}
		return retorno;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonSalvar || e.getSource() == buttonCancelar) {
			// Both buttons end the dialog, but only Salvar sets ok. Dispose releases the window,
			// yet modelo stays readable through the getters afterwards.
			this.ok = e.getSource() == buttonSalvar;
			this.dispose();
		} else if(e.getSource() == buttonBuscaFilial) {
			pesquisaFilialDestino();
		} else if(e.getSource() == buttonBuscaExame) {
			pesquisaExame();
		} else if(e.getSource() == buttonOK) {
			adicionaTabela();
		}
	}

	public boolean ok() { return ok; }

	/**
	 * Informa a filial atual a partir da qual os exames serão exportados.
	 * @param codigo código da filial
	 * @param descricao descrição da filial
	 */
	public void setFilialOrigem(String codigo, String descricao) {
		// The label shows the given code even when empty, while lookups fall back to the default
		// branch.
		labelCodFilial.setText(codigo);
		labelDescFilial.setText(descricao);

		if(!Funcoes.textoVazio(codigo)) {
			codigoFilialExportacao = codigo;
		} else {
			codigoFilialExportacao = Variaveis.filialPadrao;
		}
	}

	/**
	 * Informa uma lista de exames para serem exportados para determinadas filiais.
	 *
	 * @param dados dados a serem exportados para as filiais destino
	 */
	public void setDadosExportacao(ArrayList<DadosExportaExames> dados) {
		// Rows are appended to whatever the table already holds, without the duplicate or
		// self-export checks of adicionaTabela. Call clearDados first to replace the list.
		if(dados == null) return;

		for(DadosExportaExames d : dados) {
			// The branch code is stored as text so localizar and getDadosExportacao treat
			// preloaded rows like typed ones.
			modelo.addLine(new Object[] {
				String.valueOf(d.getFilialDestino()), d.getDescricaoFilial(), d.getCodigoExame(), d.getDescricaoExame()
			});
		}
	}

	/**
	 * Retorna a quantidade de dados para exportação.
	 *
	 * @return quantidade de linhas da tabela de dados de exportação
	 */
	public int getDadosExportacaoCount() {
		return modelo.getRowCount();
	}

	/**
	 * Retorna as especificações de exportação informadas no modal.
	 * Para determinar quantas linhas possuem códigos exames, utilize {@code getDadosExportacaoCount()}.
	 *
	 * @param i linha da tabela com os dados para exportação
	 *
	 * @return objeto com os dados de exportação para a filial destino
	 */
	public DadosExportaExames getDadosExportacao(int i) {
		// With 2 rows, indexes 0 and 1 yield objects, while 2 or -1 yield null. Any index on an
		// empty table also yields null.
		if(i > -1 && i < modelo.getRowCount()) {
			return new DadosExportaExames(Integer.parseInt(modelo.getValueAt(i, CODIGO_FILIAL).toString()),
				modelo.getValueAt(i, DESCRICAO_FILIAL).toString(), modelo.getValueAt(i, CODIGO_EXAME).toString(),
				modelo.getValueAt(i, DESCRICAO_EXAME).toString()
			);
		}
		return null;
	}

	/**
	 * Remove todos os dados da tabela.
	 */
	public void clearDados() {
		modelo.clear();
	}

}
