/*
 * Dialog that keeps a grid of branch and agreement pairs, each row holding a branch code and
 * description and an agreement code and trade name. The caller loads rows with adicionaFiliais,
 * may set codigoConvenioAtual, and reads the result back with getFiliais. While open, code fields
 * look up their descriptions in the database when they lose focus. OK adds the typed pair or
 * overwrites the row being edited. Delete removes a row, and Space or a double click loads a row
 * into the fields for editing. When the integration type is "F", the branch fields are never shown
 * and the branch is fixed to Variaveis.filialPadrao.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

class FaturaPorFilial extends AbstractDialogoOKCancelar {

	JLabel jLabel42 = new JLabel("Filial:");
	JLabel jLabel42C = new JLabel("Convênio:");
	TTextField txtCodFilial = new TTextField(5, TTextField.INTEIRO);
	TTextField txtCodConvenioFilial = new TTextField(5, TTextField.INTEIRO);
	JButton bOKFilial = new JButton("OK");
	JButton bBuscaFilial = new JButton();
	JButton bBuscaConvenioFilial = new JButton();
	TTextField txtDescFilial = new TTextField();
	TTextField txtDescConvenioFilial = new TTextField();
	/**
	 * Column order must match the COLUNA_ constants, because getFiliais and procuraFilial read
	 * cells by the literal indexes 0 to 3.
	 */
	ModeloGridTable modeloFilial = new ModeloGridTable(new String[] { "Filial", "Descrição", "Convênio", "Fantasia" });
	JTable tableFilial;
	JScrollPane scrollFilial;
	private final int COLUNA_CODIGO_FILIAL = 0;
	private final int COLUNA_DESCRICAO_FILIAL = 1;
	private final int COLUNA_CODIGO_CONVENIO = 2;
	private final int COLUNA_DESCRICAO_CONVENIO = 3;
	/**
	 * -1 means OK appends a new row. editaTableFilial sets it so the next OK overwrites that row,
	 * and it returns to -1 after any accepted OK.
	 */
	private int linhaTableFilial = -1;
	/**
	 * OK compares the typed agreement code against this. Since OK also requires a non-empty
	 * agreement code, the self-billing check can only trigger after a caller has set a non-empty
	 * value here.
	 */
	private String codigoConvenioAtual = "";

	/**
	 * Returns null when the owner is neither a Frame nor a Dialog, so callers must handle a
	 * missing dialog.
	 */
	public static FaturaPorFilial novaInstancia(Object owner) {
		if (owner instanceof Frame)
			return new FaturaPorFilial((Frame) owner);
		if (owner instanceof Dialog)
			return new FaturaPorFilial((Dialog) owner);
		return null;
	}

	public FaturaPorFilial(Frame owner) {
        super(owner, "Filiais para faturar");
		tableFilial = new JTable(modeloFilial);
		scrollFilial = new JScrollPane(tableFilial);
		montaTela();
		// The first focus goes to the agreement field in "F" mode, because montaTela never adds
		// the branch field to the panel there.
		if (ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F"))
			ScreenUtil.requisitarFoco(txtCodConvenioFilial);
		else
			ScreenUtil.requisitarFoco(txtCodFilial);
	}

	public FaturaPorFilial(Dialog owner) {
        super(owner, "Filiais para faturar");
		tableFilial = new JTable(modeloFilial);
		scrollFilial = new JScrollPane(tableFilial);
		montaTela();
		if (ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F"))
			ScreenUtil.requisitarFoco(txtCodConvenioFilial);
		else
			ScreenUtil.requisitarFoco(txtCodFilial);
	}

	public void setCodigoConvenioAtual(String codigo) {
		codigoConvenioAtual = codigo;
	}

	public void limparFiliais() {
		modeloFilial.clear();
	}

	/**
	 * Appends every entry as given, with none of the duplicate or self-billing checks that OK
	 * applies, and leaves any edit in progress untouched.
	 */
	public void adicionaFiliais(ArrayList<FiliaisConvenios> f) {
		for (FiliaisConvenios c : f) {
			modeloFilial.addLine(new String[] { c.codigoFilial, c.descricaoFilial,
				c.codigoConvenio, c.descricaoConvenio });
		}
		
	}

	/**
	 * Builds a fresh list from the grid each time, calling toString on every cell, so each of the
	 * four cells in every row must be non-null.
	 */
	public ArrayList<FiliaisConvenios> getFiliais() {
		ArrayList<FiliaisConvenios> retorno = new ArrayList<FiliaisConvenios>();
		for (int i = 0; i < modeloFilial.getRowCount(); i++) {
			retorno.add(new FiliaisConvenios(modeloFilial.getValueAt(i, 0).toString(),
					modeloFilial.getValueAt(i, 1).toString(),
					modeloFilial.getValueAt(i, 2).toString(),
					modeloFilial.getValueAt(i, 3).toString()));
		}
		return retorno;
	}

	private void montaTela() {
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 0.0D;
		c.weighty = 0.0D;
		// Outside "F" mode the branch label, code, search button and description take grid columns
		// 0 to 3. In "F" mode the branch code is only preset and the agreement widgets start at
		// column 0.
		if (!ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F")) {
			panel.add(jLabel42, c);
			c.gridx++;
			txtCodFilial.setPreferredSize(new Dimension(69, 20));
			txtCodFilial.setMinimumSize(new Dimension(69, 20));
			panel.add(txtCodFilial, c);
			c.gridx++;
			bBuscaFilial.setPreferredSize(new Dimension(20, 20));
			bBuscaFilial.setMinimumSize(new Dimension(20, 20));
			Funcoes.imagemPesquisa(bBuscaFilial);
			bBuscaFilial.setFocusable(false);
			panel.add(bBuscaFilial, c);
			c.gridx++;
			c.weightx = 1.0D;
			c.fill = GridBagConstraints.HORIZONTAL;
			txtDescFilial.setPreferredSize(new Dimension(20, 20));
			txtDescFilial.setMinimumSize(new Dimension(20, 20));
			txtDescFilial.setEditable(false);
			txtDescFilial.setFocusable(false);
			panel.add(txtDescFilial, c);
			c.gridx++;
			c.weightx = 0.0D;
			c.fill = GridBagConstraints.NONE;
			// The wider left inset before the agreement label separates the agreement group from
			// the branch group.
			c.insets = new Insets(1, 20, 0, 0);
		} else
			txtCodFilial.setText(Variaveis.filialPadrao);
		panel.add(jLabel42C, c);
		c.gridx++;
		c.insets = new Insets(1, 1, 0, 0);
		txtCodConvenioFilial.setPreferredSize(new Dimension(69, 20));
		txtCodConvenioFilial.setMinimumSize(new Dimension(69, 20));
		panel.add(txtCodConvenioFilial, c);
		c.gridx++;
		bBuscaConvenioFilial.setPreferredSize(new Dimension(20, 20));
		bBuscaConvenioFilial.setMinimumSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(bBuscaConvenioFilial);
		bBuscaConvenioFilial.setFocusable(false);
		panel.add(bBuscaConvenioFilial, c);
		c.gridx++;
		c.weightx = 1.0D;
		c.fill = GridBagConstraints.HORIZONTAL;
		txtDescConvenioFilial.setPreferredSize(new Dimension(20, 20));
		txtDescConvenioFilial.setMinimumSize(new Dimension(20, 20));
		txtDescConvenioFilial.setEditable(false);
		txtDescConvenioFilial.setFocusable(false);
		panel.add(txtDescConvenioFilial, c);
		c.gridx++;
		c.weightx = 0.0D;
		c.fill = GridBagConstraints.NONE;
		bOKFilial.setPreferredSize(new Dimension(40, 20));
		bOKFilial.setMinimumSize(new Dimension(40, 20));
		bOKFilial.setMargin(new Insets(0, 0, 0, 0));
		c.insets = new Insets(1, 1, 0, 1);
		bOKFilial.setMnemonic('K');
		panel.add(bOKFilial, c);
		c.gridy++;
		c.gridx = 0;
		// Spans the nine columns used outside "F" mode: four branch widgets, four agreement
		// widgets and the OK button.
		c.gridwidth = 9;
		c.insets = new Insets(1, 1, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0D;
		c.weighty = 1.0D;
		panel.add(scrollFilial, c);
		modeloFilial.setColumnSize(new int[] { 70, 0, 70, 0 }, tableFilial);
		setSize(600, 300);
		setResizable(false);
		tableFilial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// A row is removed only when the confirmation returns YES_OPTION.
				if (tableFilial.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE &&
						Funcoes.mensagem(FaturaPorFilial.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					int linha = tableFilial.getSelectedRow();
					modeloFilial.removeLine(linha);
					// Keeps the edit index on the same logical row after a deletion. For example,
					// if row 3 is being edited and row 1 is deleted, the edited row becomes 2.
					// Deleting the edited row itself cancels the edit.
					if (linha == linhaTableFilial)
						linhaTableFilial = -1;
					else if (linha < linhaTableFilial)
						linhaTableFilial--;
				} else if (tableFilial.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_SPACE)
					editaTableFilial(tableFilial.getSelectedRow());
			}
		});
		tableFilial.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && tableFilial.getSelectedRow() > -1)
					editaTableFilial(tableFilial.getSelectedRow());
			}
		});
		bOKFilial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// In "F" mode the hidden branch fields are reset to the default branch on every
				// OK, so each added row uses that branch.
				if (ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F")) {
					txtCodFilial.setText(Variaveis.filialPadrao);
					txtDescFilial.setText(Variaveis.descricaoFilialPadrao);
				}
				// Accepts the input only when both codes are filled and neither description shows
				// "Não cadastrado".
				if (txtCodFilial.getText().trim().length() > 0 &&
					txtCodConvenioFilial.getText().trim().length() > 0 &&
					!txtDescFilial.getText().equals("Não cadastrado") &&
					!txtDescConvenioFilial.getText().equals("Não cadastrado")) {
					// Rejects the pair made of the default branch and the current agreement. The
					// default branch is compared through String.valueOf.
					if (txtCodFilial.getText().equals(String.valueOf(Variaveis.filialPadrao)) &&
						txtCodConvenioFilial.getText().equals(codigoConvenioAtual))
						Funcoes.mensagem(FaturaPorFilial.this, "O convênio não pode faturar ele mesmo", Funcoes.MENSAGEM_ERRO);
					else if (!procuraFilial(txtCodFilial.getText(), txtCodConvenioFilial.getText()))
						if (linhaTableFilial > -1) {
							modeloFilial.setValueAt(txtCodFilial.getText(), linhaTableFilial, COLUNA_CODIGO_FILIAL);
							modeloFilial.setValueAt(txtDescFilial.getText(), linhaTableFilial, COLUNA_DESCRICAO_FILIAL);
							modeloFilial.setValueAt(txtCodConvenioFilial.getText(), linhaTableFilial,
								COLUNA_CODIGO_CONVENIO);
							modeloFilial.setValueAt(txtDescConvenioFilial.getText(), linhaTableFilial,
								COLUNA_DESCRICAO_CONVENIO);
							linhaTableFilial = -1;
						} else {
							modeloFilial.addLine(new String[] { txtCodFilial.getText(), txtDescFilial.getText(),
								txtCodConvenioFilial.getText(), txtDescConvenioFilial.getText() });
						}
					// Clearing runs whenever the validation above passed, even after the
					// self-billing error or a skipped duplicate, so the user must retype.
					if (!ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F")) {
						txtCodFilial.setText("");
						txtDescFilial.setText("");
					}
					txtCodConvenioFilial.setText("");
					txtDescConvenioFilial.setText("");
					linhaTableFilial = -1;
				}
				if (!ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("F"))
					ScreenUtil.requisitarFoco(txtCodFilial);
				else
					ScreenUtil.requisitarFoco(txtCodConvenioFilial);
			}

		});
		bBuscaFilial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaFilial();
			}

		});
		bBuscaConvenioFilial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaConvenioFilial();
			}

		});
		txtCodFilial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// After the branch description is looked up, descreveConvenio refreshes the
				// agreement name, because that lookup filters on the branch too.
				if (!Funcoes.textoVazio(txtCodFilial.getText()))
					try {
						StringBuilder buf = new StringBuilder("fil_codigo = ");
						// Only the parsed number reaches the where clause. For example, " 007 "
						// becomes "7", and "7a" raises an SQLException that the catch below shows
						// to the user.
						buf.append(codigoNumerico(txtCodFilial.getText()));
						txtDescFilial.setText(DBUtil.getDescricao("select fil_descricao from filiais_postocoleta",
								buf.toString(), "fil_descricao"));
						descreveConvenio();
					} catch (SQLException sqlex) {
						ErrorLogger.mostraMensagem(FaturaPorFilial.this, sqlex.getMessage(),
								sqlex.getStackTrace(), "FaturaPorFilial");
					}
			}

		});
		txtCodConvenioFilial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				descreveConvenio();
			}

		});
		txtCodFilial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buscaFilial();
			}

		});
		txtCodConvenioFilial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buscaConvenioFilial();
			}

		});
	}

	/**
	 * Runs only when both codes are filled. Otherwise the agreement description keeps whatever
	 * text it had.
	 */
	private void descreveConvenio() {
		if (!Funcoes.textoVazio(txtCodFilial.getText()) &&
				!Funcoes.textoVazio(txtCodConvenioFilial.getText()))
			try {
				StringBuilder buf = new StringBuilder("fil_codigo = ");
				buf.append(codigoNumerico(txtCodFilial.getText()));
				buf.append(" and con_codigo = ");
				buf.append(codigoNumerico(txtCodConvenioFilial.getText()));
				txtDescConvenioFilial.setText(DBUtil.getDescricao("select con_fantasia from convenios",
						buf.toString(), "con_fantasia"));
			} catch (SQLException sqlex) {
				ErrorLogger.mostraMensagem(FaturaPorFilial.this, sqlex.getMessage(),
						sqlex.getStackTrace(), "FaturaPorFilial");
			}
	}

	/**
	 * Turns a NumberFormatException, whether from non-digit text or a value beyond the long range,
	 * into an SQLException so callers handle it in their single SQL catch. For example, "0012"
	 * gives "12".
	 */
	private static String codigoNumerico(String texto) throws SQLException {
		try {
			return String.valueOf(Long.parseLong(texto.trim()));
		} catch (NumberFormatException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Compares the typed text exactly, with no numeric normalisation, so "012" and "12" count as
	 * different branches. Stops at the first match and returns false for an empty grid.
	 */
	private boolean procuraFilial(String filial, String convenio) {
		boolean retorno = false;
		for (int i = 0; i < modeloFilial.getRowCount(); i++) {
			retorno = ((String) modeloFilial.getValueAt(i, 0)).equals(filial)
					&& ((String) modeloFilial.getValueAt(i, 2)).equals(convenio);
			if (retorno)
				break;
		}
		return retorno;
	}

	/**
	 * Copies the row's stored descriptions into the fields without a new database lookup. OK then
	 * overwrites this row instead of appending.
	 */
	private void editaTableFilial(int linha) {
		linhaTableFilial = linha;
		txtCodFilial.setText(modeloFilial.getValueAt(linhaTableFilial, COLUNA_CODIGO_FILIAL).toString());
		txtDescFilial.setText(modeloFilial.getValueAt(linhaTableFilial, COLUNA_DESCRICAO_FILIAL).toString());
		txtCodConvenioFilial.setText(modeloFilial.getValueAt(linhaTableFilial, COLUNA_CODIGO_CONVENIO).toString());
		txtDescConvenioFilial
				.setText(modeloFilial.getValueAt(linhaTableFilial, COLUNA_DESCRICAO_CONVENIO).toString());
		txtCodFilial.grabFocus();
	}

	/**
	 * Only the code comes from the search result. The description is filled by the focus listener
	 * when the code field later loses focus.
	 */
	private void buscaFilial() {
		Hashtable resultado = Pesquisas.filial(this, true);
		if (resultado != null)
			txtCodFilial.setText(resultado.get("fil_codigo").toString());
		txtCodFilial.requestFocus();
	}

	private void buscaConvenioFilial() {
		// The agreement search needs a branch code to pass to Pesquisas.convenio, so with an empty
		// branch field nothing happens.
		if (txtCodFilial.getText().trim().length() > 0) {
			Hashtable resultado = Pesquisas.convenio(this, txtCodFilial.getText(), false, true);
			if (resultado != null)
				txtCodConvenioFilial.setText(resultado.get("con_codigo").toString());
			txtCodConvenioFilial.requestFocus();
		}
	}

}
