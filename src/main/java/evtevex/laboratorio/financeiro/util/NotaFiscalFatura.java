/*
 * Dialog that decides whether a fiscal note covers only the invoice it was opened for or groups
 * further invoices with it, keeping a table of invoice code, emission date and total. The caller
 * sets the current invoice with setFaturaAtual, shows the dialog, and afterwards reads
 * getOpcaoSelecionada, getFaturasSelecionadas and getValorFaturas. Rows arrive in two ways: by
 * typing a code, which is looked up when the field loses focus and then added with OK, or through
 * the filter dialog. Both paths read the fatura table for the default branch and skip cancelled
 * invoices. The table model and faturaAtual are the state every handler shares.
 */
package evtevex.laboratorio.financeiro.util;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

public class NotaFiscalFatura extends AbstractDialogoOKCancelar {
	
	/**
	 * Values returned by getOpcaoSelecionada: FATURA_ATUAL while the first radio button is
	 * selected, FATURA_AGRUPAR otherwise.
	 */
	public static final int FATURA_ATUAL = 1;
	public static final int FATURA_AGRUPAR = 2;
	
	/**
	 * Column indexes into modelo, in the same order as the headers Código, Data, Valor given to
	 * the model.
	 */
	private static final int COLUNA_CODIGO = 0;
	private static final int COLUNA_VENCIMENTO = 1;
	private static final int COLUNA_TOTAL = 2;	

	private JRadioButton radioFaturaAtual = ComponenteFactory.novoJRadioButton("Fatura atual", this);
	private JRadioButton radioOutras = ComponenteFactory.novoJRadioButton("Agrupar faturas", this);
	
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Código","Data","Valor"});
	private JTable table = new JTable(modelo);
	
	private TTextField textCodigoFatura = new TTextField(6, TTextField.INTEIRO);
	
	private JButton buttonBuscaFatura = ComponenteFactory.novoJButton(this, true);
	private JButton buttonOKFatura = ComponenteFactory.novoJButton("OK", this);
	private JLabel labelDataFatura = new JLabel("");
	private JLabel labelValorFatura = new JLabel("");
	private JButton buttonFiltrar = ComponenteFactory.novoJButton("Filtrar", 'i', this);
	
	/**
	 * Code of the invoice the note was opened for, set by setFaturaAtual and empty until then. Its
	 * row cannot be deleted, and it is the only row kept when the user switches back to the
	 * current-invoice option.
	 */
	private String faturaAtual = "";

	/**
	 * Picks the constructor that matches the owner's type. Any owner that is neither a Frame nor a
	 * Dialog gives null, so callers must check the result.
	 */
	public static NotaFiscalFatura novainstancia(Object owner) {
		if (owner instanceof Frame) {
			return new NotaFiscalFatura((Frame) owner, "Faturas");
		} else if (owner instanceof Dialog) {
			return new NotaFiscalFatura((Dialog) owner, "Faturas");
		}
		return null;		
	}
	
	public NotaFiscalFatura(Frame owner, String titulo) {
		super(owner, titulo);
		montaTela(owner);
	}
	
	public NotaFiscalFatura(Dialog owner, String titulo) {
		super(owner, titulo);
		montaTela(owner);
	}

	/**
	 * Builds the layout and wires the listeners. It runs from the constructor, before
	 * setFaturaAtual can be called, so the desabilitaOutras call here starts the dialog in
	 * current-invoice mode with the table still empty.
	 */
	private void montaTela(Component owner) {
		
		this.setSize(new Dimension(335, 300));
		this.setLocationRelativeTo(owner);
		
		radioFaturaAtual.setSelected(true);
		
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());

		ScreenUtil.setBorda(new Component[]{labelDataFatura, labelValorFatura}, new TitledBorder(""));

		desabilitaOutras();
		
		// Leaving the code field looks the invoice up, except when focus moves to the search
		// button. That button opens the search dialog instead, and would otherwise first trigger a
		// lookup of a partly typed code.
		textCodigoFatura.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (e.getOppositeComponent() != buttonBuscaFatura) {
					buscaFatura();
				}
			}
		});
		
		// F2 in the code field opens the same invoice search as the search button.
		textCodigoFatura.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaFatura();
				}
			}
		});
		
		// Any key pressed while a row is selected asks whether to delete that row. The row of
		// faturaAtual is refused with an error message; any other row is removed from the model.
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (table.getSelectedRow() > -1) {
					if (Funcoes.mensagem(NotaFiscalFatura.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						if (modelo.getValueAt(table.getSelectedRow(), COLUNA_CODIGO).toString().equals(faturaAtual)) {
							Funcoes.mensagem(NotaFiscalFatura.this, "A fatura atual não pode ser removida da nota fiscal", Funcoes.MENSAGEM_ERRO);
						} else {
							modelo.removeLine(table.getSelectedRow());							
						}
					}
				}
			}
		});

		ButtonGroup grupo = new ButtonGroup();
		grupo.add(radioFaturaAtual);
		grupo.add(radioOutras);

		// Rows 0 and 1 hold the radio buttons across four columns, and row 2 holds the caption.
		// Row 3 holds the code field, search button, date label, value label and OK button in
		// columns 0 to 4. Row 4 holds the table across five columns and takes all spare space. The
		// constraints object is reused, so each field that is set stays in effect for later
		// components until it is changed.
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridwidth = 4;
		panel.add(radioFaturaAtual, c);

		c.gridy = 1;
		panel.add(radioOutras, c);

		c.gridy = 2;
		
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.gridwidth = 1;
		panel.add(new JLabel("Fatura"), c);
		
		c.gridy = 3;
		textCodigoFatura.setPreferredSize(new Dimension(70, 20));
		textCodigoFatura.setMinimumSize(new Dimension(70, 20));
		panel.add(textCodigoFatura, c);

		c.gridx = 1;
		buttonBuscaFatura.setPreferredSize(new Dimension(20, 20));
		buttonBuscaFatura.setMinimumSize(new Dimension(20, 20));
		panel.add(buttonBuscaFatura, c);
		
		c.gridx = 2;
		labelDataFatura.setPreferredSize(new Dimension(100, 20));
		labelDataFatura.setMinimumSize(new Dimension(100, 20));
		panel.add(labelDataFatura, c);
		
		c.gridx = 3;
		labelValorFatura.setPreferredSize(new Dimension(100, 20));
		labelValorFatura.setMinimumSize(new Dimension(100, 20));
		panel.add(labelValorFatura, c);
		
		c.gridx = 4;
		buttonOKFatura.setPreferredSize(new Dimension(40, 20));
		buttonOKFatura.setMaximumSize(buttonOKFatura.getPreferredSize());
		buttonOKFatura.setMinimumSize(buttonOKFatura.getPreferredSize());
		panel.add(buttonOKFatura, c);
		
		c.gridwidth = 5;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridx = 0;
		c.gridy = 4;
		panel.add(new JScrollPane(table), c);

		// The filter button sits in the left-hand button panel, outside the grid.
		getPanelBotoesEsquerda().setLayout(new FlowLayout(FlowLayout.LEFT, 0, 3));

		getPanelBotoesEsquerda().add(buttonFiltrar);		
		
	}

	/**
	 * Puts the dialog in current-invoice mode: the entry controls and the filter are disabled and
	 * every grouped row is dropped. The current invoice's values are read before clear because
	 * clear discards them. If faturaAtual is not in the table, as before setFaturaAtual runs, the
	 * table ends up empty.
	 */
	private void desabilitaOutras() {
		
		textCodigoFatura.setEnabled(false);
		buttonOKFatura.setEnabled(false);
		buttonBuscaFatura.setEnabled(false);

		buttonFiltrar.setEnabled(false);

		// mantém apenas a fatura atual na tabela
		int pos = modelo.localizar(0, faturaAtual);
		String codigo = "";
		String data = "";
		String valor = "";
		if (pos > -1) {
			codigo = modelo.getValueAt(pos, COLUNA_CODIGO).toString();
			data = modelo.getValueAt(pos, COLUNA_VENCIMENTO).toString();
			valor = modelo.getValueAt(pos, COLUNA_TOTAL).toString();
		}
		modelo.clear();
		if (pos > -1) {
			modelo.addLine(new String[]{codigo, data, valor});
		}
		
	}
	
	/**
	 * Routes events from this dialog's own controls, which the factory registered with this dialog
	 * as listener. The grouping radio enables entry and focuses the code field; anything not
	 * recognised here goes to the superclass.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == radioFaturaAtual) {
			
			desabilitaOutras();
			
		} else if (e.getSource() == radioOutras) {
			
			textCodigoFatura.setEnabled(true);
			buttonOKFatura.setEnabled(true);
			buttonBuscaFatura.setEnabled(true);

			buttonFiltrar.setEnabled(true);
			
			ScreenUtil.requisitarFoco(textCodigoFatura);
			
		} else if (e.getSource() == buttonBuscaFatura) {
			
			pesquisaFatura();
			
		} else if (e.getSource() == buttonOKFatura) {
			
			adicionaFatura();
			
		} else if (e.getSource() == buttonFiltrar) {
			
			filtrar();
			
		} else {
			
			super.actionPerformed(e);
			
		}
		
		
	}

	/**
	 * Opens the invoice filter dialog and, when it is confirmed, appends each chosen invoice not
	 * yet in the table. Each invoice is re-read from fatura for the default branch, so one that is
	 * cancelled or belongs to another branch returns no row and is skipped without a message. One
	 * Statement serves every query and is closed in finally. Any exception stops the loop and is
	 * shown through ErrorLogger.
	 */
	private void filtrar() {
		
		DialogoFiltroFaturas filtro = DialogoFiltroFaturas.novaInstancia(this);
		if (filtro != null) {
			filtro.setVisible(true);
			if (filtro.getOk()) {
				List<Registro> registros = filtro.getFaturasSelecionadas();
				if (registros.size() > 0) {
					Statement st = Conexao.getStatement();
					try {
						for (Registro r : registros) {
							if (modelo.localizar(COLUNA_CODIGO, r.getString("fat_codigo")) < 0) {
								StringBuilder buf = new StringBuilder();
								buf.append("select fat_dtemis, ");
								// Total = exams + materials + additional + collection expense,
								// plus the surcharge percentage and minus the discount percentage,
								// both applied to exams + materials only. Example: 100 + 50 + 10 +
								// 5 + (150 × 10 / 100) − (150 × 20 / 100) = 150.
								buf.append("fat_totalexames + fat_totalmateriais + fat_adicional + fat_despcobranca + ((fat_totalexames + fat_totalmateriais) * fat_percacrescimo / 100) - ((fat_totalexames + fat_totalmateriais) * fat_percdesconto / 100) as total ");
								buf.append("from fatura ");
								buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
								buf.append(" and fat_codigo = ").append(r.getString("fat_codigo"));
								buf.append(" and fat_datacancelamento is null ");
								ResultSet rs = Conexao.executeQuery(st, buf);
								if (rs.next()) {
									modelo.addLine(new String[]{r.getString("fat_codigo"), Funcoes.formataData(rs.getDate("fat_dtemis")), Funcoes.formataDecimal(rs.getDouble("total"))});								
								}
							}
						}
					} catch (Exception e) {
						ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalFatura: 260");
					} finally {
						Conexao.fecharStatement(st);
					}
					
				}
				
			}
		}
		
	}
	
	/**
	 * Opens the invoice search. A null result means nothing was chosen and the field is left as it
	 * was. Focus returns to the code field, so leaving the field afterwards runs buscaFatura.
	 */
	private void pesquisaFatura() {
		Hashtable resultado = Pesquisas.fatura(this);
		if (resultado != null) {
			textCodigoFatura.setText(resultado.get("fat_codigo").toString());
		}
		textCodigoFatura.requestFocus();
	}
	
	/**
	 * Adds the typed invoice only when the field is filled, the date label holds a valid date and
	 * the value label is numeric, which happens once a buscaFatura lookup has filled them. A code
	 * already in the table is not added twice. The field and both labels are cleared in every
	 * case.
	 */
	private void adicionaFatura() {
		
		if (!Funcoes.textoVazio(textCodigoFatura.getText()) && Funcoes.verificaData(labelDataFatura.getText()) && Funcoes.isNumeric(labelValorFatura.getText())) {
			if (modelo.localizar(COLUNA_CODIGO, textCodigoFatura.getText()) < 0) {
				modelo.addLine(new String[]{textCodigoFatura.getText(), labelDataFatura.getText(), labelValorFatura.getText()});
			}
		}

		textCodigoFatura.clear();
		labelDataFatura.setText("");
		labelValorFatura.setText("");
		
		textCodigoFatura.grabFocus();
	}
	
	/**
	 * Fills the date and value labels for the typed code, using the same total expression as
	 * filtrar. Non-numeric text skips the query. When no uncancelled invoice of the default branch
	 * matches, the labels keep their previous text.
	 */
	private void buscaFatura() {
		if (Funcoes.isNumeric(textCodigoFatura.getText())) {
			Statement st = Conexao.getStatement();
			try {
				StringBuilder buf = new StringBuilder();
				buf.append("select fat_dtemis, ");
				buf.append("fat_totalexames + fat_totalmateriais + fat_adicional + fat_despcobranca + ((fat_totalexames + fat_totalmateriais) * fat_percacrescimo / 100) - ((fat_totalexames + fat_totalmateriais) * fat_percdesconto / 100) as total ");
				buf.append("from fatura ");
				buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
				buf.append(" and fat_codigo = ").append(textCodigoFatura.getText());
				buf.append(" and fat_datacancelamento is null ");
				ResultSet rs = Conexao.executeQuery(st, buf);
				if (rs.next()) {
					labelDataFatura.setText(Funcoes.formataData(rs.getDate("fat_dtemis")));
					labelValorFatura.setText(Funcoes.formataDecimal(rs.getDouble("total")));
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalFatura: 233");
			} finally {
				Conexao.fecharStatement(st);
			}
		}
	}
	
	public int getOpcaoSelecionada() {
		if (radioFaturaAtual.isSelected()) {
			return FATURA_ATUAL;
		} else {
			return FATURA_AGRUPAR;
		}
	}

	/**
	 * Returns the codes of every row in table order, including the current invoice. An empty table
	 * gives null rather than an empty array.
	 */
	public String[] getFaturasSelecionadas() {
		if (modelo.getRowCount() > 0) {
			ArrayList<String> a = new ArrayList<String>();
			for (int i=0; i< modelo.getRowCount(); i++) {
				a.add(modelo.getValueAt(i, COLUNA_CODIGO).toString());
			}
			return a.toArray(new String[a.size()]);
		} else {
			return null;
		}
	}

	/**
	 * Sums the Valor column of every row, converting each displayed total with
	 * Funcoes.limpaDecimal before Double.parseDouble. Text that still does not parse throws
	 * NumberFormatException, and an empty table gives 0.0.
	 */
	public Double getValorFaturas() {
		Double valor = 0.0;
		for (int i=0; i< modelo.getRowCount(); i++) {
			valor = valor + Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(i, COLUNA_TOTAL).toString()));
		}
		return valor;
	}
	
	/**
	 * Records the current invoice and adds its row. Called right after construction, it leaves the
	 * table holding this single row in current-invoice mode. Calling it again adds another row and
	 * points faturaAtual at the new code.
	 */
	public void setFaturaAtual(String fatura, String data, String valor) {
		faturaAtual = fatura;
		modelo.addLine(new String[]{fatura, data, valor});
	}
	
}
