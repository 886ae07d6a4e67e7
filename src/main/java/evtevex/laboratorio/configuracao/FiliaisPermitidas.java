/*
 * Modal dialog that lets the user build a list of branch codes, each checked against
 * filiais_postocoleta, and hands it back as integers. A caller seeds the grid with setFiliais,
 * shows the dialog, then reads isOK and getFiliais once it is hidden. Typing a code and leaving
 * the field fills its description from the database, F2 or the small button opens the branch
 * search, and the OK button beside the field appends the code and description to the grid. The
 * grid rows are the state that the setter, the add step, the Delete key and the getter all share.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.laboratorio.DisposeListener;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

/**
 * Permite ao usuário especificar as filiais ao nível de permissões.
 */
class FiliaisPermitidas extends JDialog implements DisposeListener, ActionListener {

	private JPanel panel = new JPanel(null);
	private TTextField textCodFilial = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescFilial = new TTextField();
	private JButton botaoFilial = ComponenteFactory.novoJButton(this, null, null, true);
	private JButton botaoOK = ComponenteFactory.novoJButton("OK", '\0', this);
	private JLabel labelFilial = new JLabel("Filial");
	private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Código", "Filial" });
	private JTable tabelaFilial = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(tabelaFilial);
	private JButton botaoSalvar = ComponenteFactory.novoJButton("OK", 'O', this);
	private JButton botaoFechar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	/**
	 * Becomes true only when the dialog is closed with botaoSalvar, and botaoFechar sets it back
	 * to false, so callers should check it before using getFiliais.
	 */
	private boolean ok = false;

	/**
	 * Picks the constructor that matches the owner's type; an owner that is neither a Frame nor a
	 * Dialog yields null, so callers must check the result.
	 */
	public static FiliaisPermitidas novaInstancia(Component owner) {
		if (owner instanceof java.awt.Frame) {
			return new FiliaisPermitidas((Frame) owner);
		} else if (owner instanceof java.awt.Dialog) {
			return new FiliaisPermitidas((Dialog) owner);
		}

		return null;
	}

	public FiliaisPermitidas(Frame owner) {
		super(owner, "Filiais permitidas");
		montaTela(owner);
	}

	public FiliaisPermitidas(Dialog owner) {
		super(owner, "Filiais permitidas");
		montaTela(owner);
	}

	private void montaTela(Component owner) {
		setLayout(new BorderLayout());
		textDescFilial.setEditable(false);
		textDescFilial.setFocusable(false);
		modelo.setColumnSize(new int[] { 70, 0 }, tabelaFilial);
		labelFilial.setBounds(new Rectangle(5, 4, 70, 15));
		textCodFilial.setBounds(new Rectangle(5, 19, 48, 20));
		botaoFilial.setBounds(new Rectangle(54, 19, 20, 20));
		textDescFilial.setBounds(new Rectangle(76, 19, 300, 20));
		botaoOK.setBounds(new Rectangle(378, 19, 40, 20));
		botaoOK.setMargin(new Insets(2, 2, 2, 2));
		botaoFilial.setFocusable(false);
		scroll.setBounds(new Rectangle(5, 41, 413, 217));
		botaoSalvar.setBounds(263, 261, 75, 25);
		botaoFechar.setBounds(341, 261, 75, 25);
		panel.add(labelFilial);
		panel.add(textCodFilial);
		panel.add(botaoFilial);
		panel.add(textDescFilial);
		panel.add(botaoOK);
		panel.add(scroll);
		panel.add(botaoSalvar);
		panel.add(botaoFechar);
		add(panel, BorderLayout.CENTER);
		setSize(438, 328);
		setLocation(ScreenUtil.getCentralizado(owner.getBounds(), getSize()));
		// Being modal, setVisible(true) blocks the caller until one of the closing buttons hides
		// the dialog, after which isOK and getFiliais can be read.
		setModal(true);
		setResizable(false);
		Funcoes.montaEnter(panel);
		textCodFilial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaFilial();
				}
			}
		});
		tabelaFilial.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// Asks for confirmation before removing the row at getSelectedRow from the
					// model.
					if (Funcoes.mensagem(FiliaisPermitidas.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						modelo.removeLine(tabelaFilial.getSelectedRow());
					}
				}
			}

		});
		textCodFilial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// A blank field skips the lookup, leaving the description as it was.
				if (!Funcoes.textoVazio(textCodFilial.getText())) {
					Statement st = Conexao.getStatement();
					try {
						if (st != null) {
							// o código é convertido para inteiro antes de entrar na consulta
							int codigo = Integer.parseInt(textCodFilial.getText().trim());
							ResultSet rs = Conexao.executeQuery(st, "select fil_descricao from filiais_postocoleta where fil_codigo = " + codigo);
							if (rs.next()) {
								textDescFilial.setText(rs.getString("fil_descricao"));
							} else {
								// adicionar checks for this exact text to refuse a code with no
								// match.
								textDescFilial.setText("Não cadastrado");
							}
						}
					} catch (Exception ex) {
						ErrorLogger.mostraMensagem(FiliaisPermitidas.this, ex.getMessage(), ex.getStackTrace(), "FiliaisPermitidas (990)");
					} finally {
						// The statement is released whether the lookup found a row, found nothing
						// or threw.
						Conexao.fecharStatement(st);
					}
				}
			}
		});
	}

	private void buscaFilial() {
		// A null result means the search was closed without a choice; only the code is copied in,
		// and the description is filled by the focus-lost lookup when the field later loses focus.
		Hashtable resultado = Pesquisas.filial(this, false);
		if (resultado != null) {
			textCodFilial.setText(resultado.get("fil_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textCodFilial);
	}

	public void actionPerformed(ActionEvent e) {
		// Both closing buttons hide the dialog, but only the save button leaves ok true.
		if (e.getSource() == botaoFechar || e.getSource() == botaoSalvar) {
			ok = e.getSource() == botaoSalvar;
			setVisible(false);
		} else if (e.getSource() == botaoOK) {
			adicionar();
		} else if (e.getSource() == botaoFilial) {
			buscaFilial();
		}
	}

	private void adicionar() {
		// The add is refused when the lookup marked the code as unknown or the field is blank;
		// either way the fields are still cleared and focus goes back to the code field.
		if (!textDescFilial.getText().equals("Não cadastrado") && !Funcoes.textoVazio(textCodFilial.getText())) {
			// The row is added only when localizar on column 0 gives a negative value for the
			// typed code, so re-entering a code already in the grid adds nothing.
			if (modelo.localizar(0, textCodFilial.getText()) < 0) {
				modelo.addLine(new String[] { textCodFilial.getText(), textDescFilial.getText() });
			}
		}
		textCodFilial.clear();
		textDescFilial.clear();
		ScreenUtil.requisitarFoco(textCodFilial);
	}

	public void setFiliais(ArrayList<Integer> filiais) {
		// A null or empty list returns before modelo.clear, so rows already in the grid stay.
		if (filiais == null || filiais.size() <= 0) {
			return;
		}
		Statement st = Conexao.getStatement();
		try {
			StringBuilder buf = new StringBuilder("select fil_codigo,fil_descricao from filiais_postocoleta where fil_codigo in (");
			modelo.clear();
			// Joins the codes with commas: [3, 8] gives "... in (3,8) order by fil_codigo"; codes
			// with no matching row simply add nothing to the grid.
			for (int i = 0; i < filiais.size(); i++) {
				buf.append(filiais.get(i));
				if (i < filiais.size() - 1) {
					buf.append(",");
				}
			}
			buf.append(") order by fil_codigo");
			ResultSet rs = Conexao.executeQuery(st, buf);
			while (rs.next()) {
				modelo.addLine(new String[] { rs.getString("fil_codigo"), rs.getString("fil_descricao") });
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(FiliaisPermitidas.this, ex.getMessage(), ex.getStackTrace(), "FiliaisPermitidas (1141)");
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	public boolean isOK() {
		return ok;
	}

	/**
	 * Rebuilds the list from column 0 on every call, skipping any cell that isNumeric rejects;
	 * rows "12" and "7" give [12, 7].
	 */
	public ArrayList<Integer> getFiliais() {
		ArrayList<Integer> retorno = new ArrayList<Integer>();
		for (int i = 0; i < modelo.getRowCount(); i++) {
			if (Funcoes.isNumeric(modelo.getValueAt(i, 0).toString())) {
				retorno.add(Integer.parseInt(modelo.getValueAt(i, 0).toString()));
			}
		}
		return retorno;
	}

}
