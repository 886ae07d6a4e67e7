/*
 * Edits a table that links branch codes to codes at an operator, with each branch's description
 * looked up from `filiais_postocoleta`. The user types a branch code or picks one through the
 * search button. Leaving the field fills the description. Pressing OK appends a row or overwrites
 * the row being edited. Space on a table row loads it into the fields for editing, and Delete
 * removes it after confirmation. The shared field `alterandoLinha` ties these steps together and
 * is kept in step with deletions. Callers load rows with `setConveniosApoiado` and read them back
 * with `getFilialOperadora`.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Listens for its own OK button; every other action event goes to the superclass handler.
 */
class FilialOperadora extends AbstractDialogoOKCancelar implements ActionListener {

	private static final String TITULO = "Filiais Operadora";

	/**
	 * Column indexes follow the header order given to the model below.
	 */
	private static final int COLUNA_CODIGO_FILIAL = 0;
	private static final int COLUNA_DESCRICAO_FILIAL = 1;
	private static final int COLUNA_CODIGO_OPERADORA = 2;

	private JLabel labelCodigoFilial = new JLabel("Filial:");
	private TTextField textCodigoFilial = new TTextField(5, TTextField.INTEIRO);
	private JButton buttonBuscaFilial = ComponenteFactory.novoJButton(this, true);
	private JLabel labelDecricaoFilial = new JLabel("");

	private JLabel labelCodigoOperadora = new JLabel("Cód. na Operadora:");
	private TTextField textCodigoOperadora = new TTextField(30, TTextField.INTEIRO);
	JButton buttonOkRelacionamento = ComponenteFactory.novoJButton("OK", this);

	ModeloGridTable modeloFilialOperadora = new ModeloGridTable(new String[] { "Código", "Descrição", "Cód. na Operadora" });
	JTable tableFilialOperadora = new JTable(modeloFilialOperadora);
	JScrollPane scrollFilialOperadora = new JScrollPane(tableFilialOperadora);
	/**
	 * Edit mode marker: -1 means OK appends a new row, otherwise it holds the index of the row
	 * loaded with Space, which OK then overwrites.
	 */
	int alterandoLinha = -1;

	public FilialOperadora(Frame owner) {
		super(owner, TITULO);
		iniciar();
		setLocationRelativeTo(owner);
	}

	public FilialOperadora(Dialog owner) {
		super(owner, TITULO);
		iniciar();
		setLocationRelativeTo(owner);
	}

	/**
	 * Método para criar nova instância da classe, conforme o tipo de janela
	 * pai.
	 * 
	 * @param owner
	 *            Janela pai da nova instância
	 * @return Nova instância da classe.
	 */
	public static FilialOperadora novaInstancia(Object owner) {
		// A null owner is not a Frame, so it reaches the Dialog constructor; any other non-Frame,
		// non-Dialog owner makes the cast throw ClassCastException.
		return (owner instanceof Frame) ? new FilialOperadora((Frame) owner) : new FilialOperadora((Dialog) owner);
	}

	private void iniciar() {
		setSize(new Dimension(609, 300));
		setResizable(false);

		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		Dimension d = new Dimension(40, 20);

		GridBagConstraints c = new GridBagConstraints();

		// Row 0 holds seven cells at gridx 0 to 6: label, code field, search button, description,
		// operator label, operator field and OK button.
		c.gridx = 0;
		c.gridy = 0;
		panel.add(labelCodigoFilial, c);

		c.gridx++;
		c.insets = new Insets(0, 10, 0, 0);
		d = new Dimension(50, 20);
		textCodigoFilial.setPreferredSize(d);
		textCodigoFilial.setMinimumSize(d);
		textCodigoFilial.setMaximumSize(d);
		panel.add(textCodigoFilial, c);

		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		d = new Dimension(20, 20);
		buttonBuscaFilial.setPreferredSize(d);
		buttonBuscaFilial.setMinimumSize(d);
		buttonBuscaFilial.setMaximumSize(d);
		panel.add(buttonBuscaFilial, c);
		buttonBuscaFilial.addActionListener((action) -> {
			buscaFilial();
		});

		c.gridx++;
		d = new Dimension(180, 20);
		labelDecricaoFilial.setBorder(new TitledBorder(""));
		labelDecricaoFilial.setText("");
		labelDecricaoFilial.setPreferredSize(d);
		labelDecricaoFilial.setMinimumSize(d);
		labelDecricaoFilial.setMaximumSize(d);
		panel.add(labelDecricaoFilial, c);

		c.gridx++;
		c.insets = new Insets(0, 10, 0, 0);
		panel.add(labelCodigoOperadora, c);

		c.gridx++;
		d = new Dimension(120, 20);
		textCodigoOperadora.setBorder(new TitledBorder(""));
		textCodigoOperadora.setText("");
		textCodigoOperadora.setPreferredSize(d);
		textCodigoOperadora.setMinimumSize(d);
		textCodigoOperadora.setMaximumSize(d);
		panel.add(textCodigoOperadora, c);

		d = new Dimension(40, 20);
		buttonOkRelacionamento.setPreferredSize(d);
		buttonOkRelacionamento.setMinimumSize(d);
		buttonOkRelacionamento.setMaximumSize(d);
		c.gridx++;
		c.insets = new Insets(0, 1, 0, 0);
		panel.add(buttonOkRelacionamento, c);

		modeloFilialOperadora.setColumnSize(new int[] { 60, 0, 120 }, tableFilialOperadora);

		c.gridy++;
		c.insets = new Insets(0, 0, 0, 0);
		c.gridx = 0;
		// A width of 7 lets the table span all seven cells of the first row, and the weights give
		// it all spare space.
		c.gridwidth = 7;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		panel.add(scrollFilialOperadora, c);

		textCodigoFilial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// o código entra direto no filtro SQL, por isso só aceita dígitos
				if (!Funcoes.textoVazio(textCodigoFilial.getText()) && textCodigoFilial.getText().trim().matches("\\d+")) {
					try {
						// For code 12 the filter becomes "fil_codigo = 12", passed as the
						// condition of the description query.
						StringBuilder buf = new StringBuilder("fil_codigo = ");
						buf.append(textCodigoFilial.getText());
						labelDecricaoFilial.setText(DBUtil.getDescricao("select fil_descricao from filiais_postocoleta", buf.toString(), "fil_descricao"));
					} catch (SQLException sqlex) {
						ErrorLogger.mostraMensagem(FilialOperadora.this, sqlex.getMessage(), sqlex.getStackTrace(), "FilialExecutante");
					}
				}
			}
		});
		tableFilialOperadora.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected row only when the confirmation returns YES_OPTION; it
				// needs a selected row.
				if ((tableFilialOperadora.getSelectedRow() > -1) && (e.getKeyCode() == KeyEvent.VK_DELETE)) {
					if (Funcoes.mensagem(FilialOperadora.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						// Removing a row shifts the rows below it up, so the edit index is
						// adjusted to match.
						int linhaExcluida = tableFilialOperadora.getSelectedRow();
						modeloFilialOperadora.removeLine(linhaExcluida);
						// For example, while row 3 is being edited, deleting row 1 moves the
						// edited row to index 2, and deleting row 3 itself returns the dialog to
						// add mode.
						if (linhaExcluida == alterandoLinha) {
							alterandoLinha = -1;
						} else if (linhaExcluida < alterandoLinha) {
							alterandoLinha--;
						}
					}
				} else if ((tableFilialOperadora.getSelectedRow() > -1) && (e.getKeyCode() == KeyEvent.VK_SPACE)) {
					// Copies the row into the input fields and moves focus to the operator code,
					// ready for OK to overwrite this row.
					alterandoLinha = tableFilialOperadora.getSelectedRow();
					textCodigoFilial.setText(modeloFilialOperadora.getValueAt(alterandoLinha, COLUNA_CODIGO_FILIAL).toString());
					labelDecricaoFilial.setText(modeloFilialOperadora.getValueAt(alterandoLinha, COLUNA_DESCRICAO_FILIAL).toString());
					textCodigoOperadora.setText(modeloFilialOperadora.getValueAt(alterandoLinha, COLUNA_CODIGO_OPERADORA).toString());
					textCodigoOperadora.grabFocus();
				}
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonOkRelacionamento) {
			adicionaRelacionamentoFilialOperadora();
		} else {
			super.actionPerformed(e);
		}
	}

	private void adicionaRelacionamentoFilialOperadora() {
		if (Funcoes.textoVazio(textCodigoFilial.getText())) {
			Funcoes.mensagem(this, "Código da filial apoiado deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigoFilial);
			return;
		}

		if (Funcoes.textoVazio(textCodigoOperadora.getText())) {
			Funcoes.mensagem(this, "Código da operadora deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigoOperadora);
			return;
		}

		// The duplicate check runs only when adding, because in edit mode the row being changed
		// already holds its own code.
		if (alterandoLinha == -1 && modeloFilialOperadora.localizar(COLUNA_CODIGO_FILIAL, textCodigoFilial.getText()) >= 0) {
			Funcoes.mensagem(this, "Código da filial já está relacionado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigoFilial);
			return;
		}

		if (alterandoLinha == -1) {
			// The description stored is whatever the label shows, so it is empty if no lookup has
			// filled it.
			modeloFilialOperadora.addLine(new String[] { textCodigoFilial.getText(), labelDecricaoFilial.getText(), textCodigoOperadora.getText() });
		} else {
			modeloFilialOperadora.setValueAt(textCodigoFilial.getText(), alterandoLinha, COLUNA_CODIGO_FILIAL);
			modeloFilialOperadora.setValueAt(labelDecricaoFilial.getText(), alterandoLinha, COLUNA_DESCRICAO_FILIAL);
			modeloFilialOperadora.setValueAt(textCodigoOperadora.getText(), alterandoLinha, COLUNA_CODIGO_OPERADORA);
			// Returning to -1 means the next OK adds a new row again.
			alterandoLinha = -1;
		}

		limpaCampos();

		ScreenUtil.requisitarFoco(textCodigoFilial);
	}

	private void limpaCampos() {
		textCodigoFilial.clear();
		labelDecricaoFilial.setText("");
		textCodigoOperadora.clear();
	}

	private void buscaFilial() {
		Hashtable resultado = Pesquisas.filial(this, true);
		if (resultado != null) {
			// Only the code is filled from the search result; the description appears when the
			// code field later loses focus.
			textCodigoFilial.setText(resultado.get("fil_codigo").toString());
		}
		textCodigoFilial.requestFocus();
	}

	/**
	 * @return os relacionamentos filial/operadora da tabela
	 */
	public List<FilialOperadoraRelacionamentoDTO> getFilialOperadora() {
		// Builds a new DTO for each table row, in table order, from the cells' string values.
		List<FilialOperadoraRelacionamentoDTO> relac = new ArrayList<>();
		for (int i = 0; i < modeloFilialOperadora.getRowCount(); i++) {
			FilialOperadoraRelacionamentoDTO filOperRelacionamento = new FilialOperadoraRelacionamentoDTO();
			filOperRelacionamento.setCodigoFilial(modeloFilialOperadora.getValueAt(i, COLUNA_CODIGO_FILIAL).toString());
			filOperRelacionamento.setDescricaoFilial(modeloFilialOperadora.getValueAt(i, COLUNA_DESCRICAO_FILIAL).toString());
			filOperRelacionamento.setCodigoOperadora(modeloFilialOperadora.getValueAt(i, COLUNA_CODIGO_OPERADORA).toString());
			relac.add(filOperRelacionamento);
		}
		return relac;
	}

	/**
	 * @param conveniosApoiado
	 *            os relacionamentos filial/operadora a exibir na tabela
	 */
	public void setConveniosApoiado(List<FilialOperadoraRelacionamentoDTO> conveniosApoiado) {
		// Clears the model first, so the list replaces the table contents rather than adding to
		// them.
		modeloFilialOperadora.clear();
		for (FilialOperadoraRelacionamentoDTO c : conveniosApoiado) {
			// Calling `getDescricaoFilial` here may query the database for each DTO whose
			// description is empty.
			modeloFilialOperadora.addLine(new String[] { c.getCodigoFilial(), c.getDescricaoFilial(), c.getCodigoOperadora() });
		}
	}

}
