/*
 * Lets the user build a table of day numbers, each paired with a title and a phrase, and hands it
 * back as a list of DiaTituloFraseDTO. setDias loads the rows. The fields plus the OK button
 * either add a row or overwrite the row opened for editing. Double-click or Space on a row opens
 * it, Delete removes it, and getDias reads the rows back. The "..." buttons open a shared popup of
 * field names that inserts "[name]" into the title or phrase at the caret. linhaAlterando is
 * shared by the add, edit and remove paths and holds the row under edit, or -1 when a new row is
 * being typed.
 */
package evtevex.laboratorio.cadastro.configurador;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class DialogoFraseDiasAgendamentoPushApp extends AbstractDialogoOKCancelar {

	private TTextField textDias = new TTextField(3, TTextField.INTEIRO);
	private TTextField textTitulo = new TTextField(300);
	private TTextField textFrase = new TTextField(3000);

	private JButton buttonCamposTitulo = ComponenteFactory.novoJButton("...", this, "Selecione os campos que serão apresentados na mensagem");
	private JButton buttonCamposFrase = ComponenteFactory.novoJButton("...", this, "Selecione os campos que serão apresentados na mensagem");
	private JButton buttonAdicionar = ComponenteFactory.novoJButton("OK", this);
	private JPopupMenu menuCampos = new JPopupMenu();
	/**
	 * Target of the next popup insertion; whichever "..." button opened the menu sets it, so the
	 * title and the phrase share one popup.
	 */
	private TTextField campoParaAdicionar = null;

	/**
	 * The header names two columns, but each row also carries the phrase as a third value, read
	 * and written at COLUNA_FRASE.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Dias", "Título" });
	private JTable table = new JTable(modelo);

	private final int COLUNA_DIA = 0;
	private final int COLUNA_TITULO = 1;
	private final int COLUNA_FRASE = 2;
	/**
	 * Index of the row loaded by editarItem, or -1 when the fields describe a new day;
	 * removerLinha shifts it so it keeps pointing at the same row.
	 */
	private int linhaAlterando = -1;

	public DialogoFraseDiasAgendamentoPushApp(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela(pai);
	}

	public DialogoFraseDiasAgendamentoPushApp(Frame pai, String titulo) {
		super(pai, titulo);
		montaTela(pai);
	}

	/**
	 * A Frame owner uses the Frame constructor; any other object is cast to Dialog.
	 */
	public static DialogoFraseDiasAgendamentoPushApp novaInstancia(Object pai) {
		if (pai instanceof Frame) {
			return new DialogoFraseDiasAgendamentoPushApp((Frame) pai, "Configurar títulos/frases");
		}
		return new DialogoFraseDiasAgendamentoPushApp((Dialog) pai, "Configurar títulos/frases");
	}

	private void montaTela(Component pai) {

		setSize(550, 400);
		setLocationRelativeTo(pai);
		setResizable(false);

		modelo.setColumnSize(new int[] { 80, 0 }, table);

		getPanelCentral().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// One constraints object is reused for every add, so each component inherits fill,
		// weights, width and insets from the previous one unless they are reset. Row 0 ends up as
		// label, day field, label, title field (column 3) and its "..." button (column 4).
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.0d;
		c.fill = GridBagConstraints.NONE;
		getPanelCentral().add(new JLabel("Dias:"), c);

		c.gridx++;
		textDias.setPreferredSize(new Dimension(80, 20));
		getPanelCentral().add(textDias, c);

		c.gridx++;
		getPanelCentral().add(new JLabel(" Título:"), c);

		c.gridx = 0;
		c.gridy++;
		getPanelCentral().add(new JLabel("Frase:"), c);

		Insets insets = c.insets;
		// Both "..." buttons sit in column 4, to the right of the title and phrase fields, with no
		// left inset.
		c.gridx = 4;
		c.gridy = 0;
		c.insets.left = 0;
		buttonCamposTitulo.setPreferredSize(new Dimension(20, 20));
		getPanelCentral().add(buttonCamposTitulo, c);

		c.gridy++;
		buttonCamposFrase.setPreferredSize(new Dimension(20, 20));
		getPanelCentral().add(buttonCamposFrase, c);

		textTitulo.setPreferredSize(new Dimension(100, 20));
		textFrase.setPreferredSize(new Dimension(100, 20));

		// The title field takes column 3 with weightx 1, so it receives the spare width of row 0.
		c.gridy = 0;
		c.gridx = 3;
		c.insets.left = insets.left;
		c.insets.right = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		getPanelCentral().add(textTitulo, c);

		// The phrase field starts at column 1 and spans 3 columns, so its right edge lines up with
		// the title field in column 3.
		c.gridy++;
		c.gridx = 1;
		c.gridwidth = 3;
		getPanelCentral().add(textFrase, c);

		// The OK button stays on row 1 because gridy is still 1; it goes in column 5, after the
		// phrase's "..." button, and does not stretch.
		c.gridx = 5;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0d;
		c.weighty = 0.0d;
		buttonAdicionar.setPreferredSize(new Dimension(40, 20));
		buttonAdicionar.setMaximumSize(buttonAdicionar.getPreferredSize());
		getPanelCentral().add(buttonAdicionar, c);

		// The table fills row 2 across all six columns and takes all of the vertical spare space.
		c.gridwidth = 6;
		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		c.insets.top = 2;
		getPanelCentral().add(new JScrollPane(table), c);

		buttonCamposFrase.setFocusable(false);
		buttonCamposTitulo.setFocusable(false);

		// Each menu item reports back to actionPerformed, which inserts the item's text wrapped in
		// brackets.
		for (String s : ConfiguradorAplicativoNovo.CAMPOS_DISPONIVEIS) {
			JMenuItem item = new JMenuItem(s);
			menuCampos.add(item);
			item.addActionListener(this);
		}

		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Double-click loads the selected row into the fields; getSelectedRow gives -1
				// when nothing is selected, and editarItem ignores that.
				if (e.getClickCount() == 2) {
					editarItem(table.getSelectedRow());

				}
			}
		});

		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Space edits and Delete removes the selected row, both behind the same -1 guard.
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					editarItem(table.getSelectedRow());
				}
				else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					removerLinha(table.getSelectedRow());
				}
			}

		});

		ScreenUtil.requisitarFoco(textDias);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Events from other sources are passed to the superclass handler in the final branch.
		if (e.getSource() == buttonAdicionar) {
			adicionarDia();
		}
		else if (e.getSource() == buttonCamposFrase) {
			campoParaAdicionar = textFrase;
			// The popup opens in the button's parent coordinates, just below the button: x is the
			// button's left edge and y its bottom edge.
			menuCampos.show(buttonCamposFrase.getParent(), buttonCamposFrase.getX(), buttonCamposFrase.getY() + buttonCamposFrase.getHeight());
		}
		else if (e.getSource() == buttonCamposTitulo) {
			campoParaAdicionar = textTitulo;
			menuCampos.show(buttonCamposTitulo.getParent(), buttonCamposTitulo.getX(), buttonCamposTitulo.getY() + buttonCamposTitulo.getHeight());
		}
		else if (e.getSource() instanceof JMenuItem) {
			// Inserting at the caret keeps the text already typed; for example, choosing item "X"
			// with the caret at the end of "Olá, " gives "Olá, [X]". Any exception from the
			// insertion is dropped, leaving the field unchanged.
			try {
				String texto = "[" + ((JMenuItem) e.getSource()).getText() + "]";
				campoParaAdicionar.getDocument().insertString(campoParaAdicionar.getCaretPosition(), texto, null);
			}
			catch (Exception e2) {
			}
		}
		else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Validates day, then title, then phrase, stopping at the first failure with a message and
	 * focus on that field. It then adds a row or updates the edited one and clears the fields.
	 */
	private void adicionarDia() {

		String dia = textDias.getText();

		if (!Funcoes.isNumeric(dia)) {
			Funcoes.mensagem(this, "Dia incorreto", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textDias);
			return;
		}
		else if (Funcoes.textoVazio(textTitulo)) {
			Funcoes.mensagem(this, "Título não informado", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textTitulo);
			return;
		}
		else if (Funcoes.textoVazio(textFrase)) {
			Funcoes.mensagem(this, "Frase não informada", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textFrase);
			return;
		}

		// Duplicate days are rejected only when adding. While editing, the day field is disabled
		// and holds the row's own day, so the match is expected and the title and phrase of
		// linhaAlterando are overwritten.
		boolean adicionado = diaJaAdicionado(dia);

		if (adicionado && linhaAlterando == -1) {
			Funcoes.mensagem(this, "Dia já adicionado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDias);
			return;
		}

		if (linhaAlterando > -1 && adicionado) {
			modelo.setValueAt(textTitulo.getText(), linhaAlterando, COLUNA_TITULO);
			modelo.setValueAt(textFrase.getText(), linhaAlterando, COLUNA_FRASE);
		}
		else {
			// Reached for a new, unique day, or when editing and the day matches no row; the day
			// is stored as the typed text.
			modelo.addLine(new String[] { textDias.getText(), textTitulo.getText(), textFrase.getText() });
		}

		limparCampos();
	}

	/**
	 * Returns to new-row mode: empties the fields, re-enables the day field that editarItem
	 * locked, and drops linhaAlterando.
	 */
	private void limparCampos() {
		textDias.clear();
		textTitulo.clear();
		textFrase.clear();
		textDias.setEnabled(true);
		linhaAlterando = -1;
		ScreenUtil.requisitarFoco(textDias);
	}

	/**
	 * Compares days as integers, so "07" matches an existing "7". dia must parse as an int, which
	 * adicionarDia checks before calling.
	 */
	private boolean diaJaAdicionado(String dia) {

		for (int i = 0; i < modelo.getRowCount(); i++) {
			String d = modelo.getValueAt(i, COLUNA_DIA).toString();
			if (Integer.parseInt(dia) == Integer.parseInt(d)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Enters edit mode for row linha: copies its three values into the fields and disables the day
	 * field so only the title and phrase can change. A value of -1 does nothing.
	 */
	private void editarItem(int linha) {
		if (linha > -1) {
			linhaAlterando = linha;
			textDias.setText(modelo.getValueAt(linha, COLUNA_DIA).toString());
			textTitulo.setText(modelo.getValueAt(linha, COLUNA_TITULO).toString());
			textFrase.setText(modelo.getValueAt(linha, COLUNA_FRASE).toString());
			textDias.setEnabled(false);
			ScreenUtil.requisitarFoco(textTitulo);
		}
	}

	private void removerLinha(int linha) {
		// The row is removed only after a Yes answer to the confirmation.
		if (linha > -1 && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			modelo.removeLine(linha);
			// Keeps linhaAlterando on the same row. If row 3 is being edited and row 1 is deleted,
			// it moves to 2; deleting the edited row itself returns to new-row mode.
			if (linha < linhaAlterando) {
				linhaAlterando--;
			}
			else if (linha == linhaAlterando) {
				linhaAlterando = -1;
			}
		}
	}

	/**
	 * Builds one DTO per table row, in table order, parsing the day text back to an int.
	 */
	public ArrayList<DiaTituloFraseDTO> getDias() {

		ArrayList<DiaTituloFraseDTO> retorno = new ArrayList<DiaTituloFraseDTO>();

		for (int i = 0; i < modelo.getRowCount(); i++) {
			DiaTituloFraseDTO dto = new DiaTituloFraseDTO();
			dto.setDia(Integer.parseInt(modelo.getValueAt(i, COLUNA_DIA).toString()));
			dto.setTitulo(modelo.getValueAt(i, COLUNA_TITULO).toString());
			dto.setFrase(modelo.getValueAt(i, COLUNA_FRASE).toString());
			retorno.add(dto);
		}

		return retorno;
	}

	public void setDias(ArrayList<DiaTituloFraseDTO> dias) {
		// Replaces rather than appends: the table is cleared, then each DTO becomes a row of day
		// text, title and phrase.
		modelo.clear();

		for (DiaTituloFraseDTO dto : dias) {
			modelo.addLine(new String[] { String.valueOf(dto.getDia()), dto.getTitulo(), dto.getFrase() });
		}
	}
}
