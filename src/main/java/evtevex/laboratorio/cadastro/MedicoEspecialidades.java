/*
 * A modal dialog in which the user builds a list of medical specialties as code and description
 * rows. A code typed in txtCodEsp is looked up in the especialidades table for
 * Variaveis.filialPadrao when the field loses focus. F2 or the search button fills the code from
 * Pesquisas.especialidade. The small OK button adds the pair to the grid, and the Delete key
 * removes the selected row. The caller loads rows with setEspecialidades, shows the dialog, which
 * blocks because it is modal, then checks isOK and reads the rows back with getEspecialidades as
 * DadosME objects.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

class MedicoEspecialidades extends JDialog implements DisposeListener {
	/**
	 * Holds the DadosME list. setEspecialidades may replace it with the caller's list, and
	 * getEspecialidades clears and refills whichever list it then holds.
	 */
	private ArrayList especialidades;

	private JPanel panel;

	private TTextField txtCodEsp;

	private TTextField txtDescEsp;

	private JButton botaoEsp;

	private JTable tabelaEsp;

	private JScrollPane scroll;

	private JButton botaoOK;

	private JLabel labelEsp;

	private ModeloGridTable modelo;

	/**
	 * These bottom-bar buttons close the dialog and set ok. They are separate from botaoOK, which
	 * only adds a row to the grid.
	 */
	private JButton buttonCancelar = new JButton("Cancelar");

	private JButton buttonOK = new JButton("OK");

	/**
	 * Stays false unless the bottom OK button was the last one used, so cancelling or closing the
	 * window leaves isOK false.
	 */
	private boolean				ok		= false;
	
	public static MedicoEspecialidades novaInstancia(
			final Component parent) {
		// Only Dialog and Frame parents are supported, and any other Component gets null, so
		// callers must check the result.
		if (parent instanceof Dialog)
			return new MedicoEspecialidades((Dialog) parent, "Especialidades");
		else if (parent instanceof Frame)
			return new MedicoEspecialidades((Frame) parent, "Especialidades");
		else
			return  null;
	}

	public MedicoEspecialidades(Dialog dialog, String title) {
		super(dialog, title);
		montaTela(dialog);
	}

	public MedicoEspecialidades(Frame frame, String title) {
		super(frame, title);
		// Only a Laboratorio frame registers this dialog as a DisposeListener. Dialog-owned
		// instances do not register.
		if (frame instanceof Laboratorio) {
			((Laboratorio) frame).addDisposeListener(this);
		}
		montaTela(frame);
	}

	private void montaTela(Component pai) {
		this.setName("MedicoEspecialidades");
		getContentPane().setLayout(new BorderLayout());
		especialidades = new ArrayList();
		panel = new JPanel(new GridBagLayout());
		panel.setBorder(ScreenUtil.criarBordaVazia());
		botaoEsp = new JButton("");
		Funcoes.imagemPesquisa(botaoEsp);
		txtCodEsp = new TTextField(5, TTextField.INTEIRO);
		txtCodEsp.setName("txtCodEsp");
		// The description is display-only and never takes focus. It is filled only by the
		// focus-lost lookup, so Tab and Enter move straight from the code to the buttons.
		txtDescEsp = new TTextField(80);
		txtDescEsp.setEditable(false);
		txtDescEsp.setName("txtDescEsp");
		txtDescEsp.setFocusable(false);
		
		botaoOK = new JButton("OK");
		botaoOK.setName("botaoOK");
		modelo = new ModeloGridTable(new String[] { "Código", "Especialidade" });
		tabelaEsp = new JTable(modelo);
		tabelaEsp.setName("tabelaEsp");
		// Fixes the code column at 70. The 0 given for the description column presumably leaves it
		// to fill the rest of the width.
		modelo.setColumnSize(new int[] { 70, 0 }, tabelaEsp);
		scroll = new JScrollPane(tabelaEsp);
		labelEsp = new JLabel("Especialidade");
		botaoOK.setMargin(new Insets(2, 2, 2, 2));
		botaoEsp.setFocusable(false);
		
		
		buttonCancelar.setName("botaoFechar");
		buttonCancelar.setMnemonic('C');
		buttonOK.setName("botaoOK");
		buttonOK.setMnemonic('O');
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.WEST;
		panel.add(labelEsp, c);
		c.gridy++;
		c.gridwidth = 1;
		txtCodEsp.setPreferredSize(new Dimension(50, 20));
		txtCodEsp.setMinimumSize(new Dimension(50, 20));
		txtCodEsp.setMaximumSize(new Dimension(50, 20));
		panel.add(txtCodEsp, c);
		c.gridx++;
		botaoEsp.setPreferredSize(new Dimension(20, 20));
		botaoEsp.setMinimumSize(new Dimension(20, 20));
		botaoEsp.setMaximumSize(new Dimension(20, 20));
		panel.add(botaoEsp, c);
		c.gridx++;
		c.gridwidth = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		txtDescEsp.setPreferredSize(new Dimension(100, 20));
		txtDescEsp.setMinimumSize(new Dimension(100, 20));
		txtDescEsp.setMaximumSize(new Dimension(100, 20));
		panel.add(txtDescEsp, c);
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx++;
		botaoOK.setPreferredSize(new Dimension(40, 20));
		botaoOK.setMinimumSize(botaoOK.getPreferredSize());
		botaoOK.setMaximumSize(botaoOK.getPreferredSize());
		panel.add(botaoOK, c);
		c.gridx = 0;
		c.gridy++;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		panel.add(scroll, c);
		c.gridy++;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonOK, buttonCancelar }), c);
		getContentPane().add(panel, BorderLayout.CENTER);
		// The dialog is made modal before it is shown, so the caller's setVisible(true) returns
		// only after one of the bottom buttons hides it.
		setSize(424, 322);
		setLocationRelativeTo(pai);
		setModal(true);

		Funcoes.montaEnter(panel);
		
		final String F2_PRESSIONADO = "F2_PRESSIONADO";
		// The third argument true binds F2 on key release, not on key press.
		txtCodEsp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), F2_PRESSIONADO);
		txtCodEsp.getActionMap().put(F2_PRESSIONADO, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evento) {
				buscaEsp();
			}
		});
		
		botaoOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The row is added only when the code is not empty and the lookup did not mark it
				// "Não cadastrado". Codes that localizar already finds in column 0 are skipped,
				// which keeps the codes unique. The fields are cleared and focus returns to the
				// code after every click, whether or not a row was added.
				if (!txtDescEsp.getText().equals("Não cadastrado")
						&& !Funcoes.textoVazio(txtCodEsp.getText())) {
					int pos = modelo.localizar(0, txtCodEsp.getText());
					if (pos < 0)
						modelo.addLine(new String[] { txtCodEsp.getText(),
								txtDescEsp.getText() });
				}
				txtCodEsp.clear();
				txtDescEsp.clear();
				txtCodEsp.grabFocus();
			}
		});

		botaoEsp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaEsp();
			}
		});

		buttonCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok = false;
				setVisible(false);
			}
		});
	
		
		buttonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok = true;
				setVisible(false);
				
			}
		});
		
		
		tabelaEsp.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// The row is removed only when Funcoes.mensagem returns 0 for the confirmation
					// question.
					if (Funcoes
							.mensagem(
									MedicoEspecialidades.this,
									"Deseja excluir o registro selecionado?",
									4) == 0) {
						modelo
								.removeLine(tabelaEsp
										.getSelectedRow());
					}
				}
			}
		});
		
		txtCodEsp.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A blank code skips the lookup and leaves the description as it was.
				if (txtCodEsp.getText().trim().length() > 0) {
					try {
						// When getStatement returns null, no query runs and the description keeps
						// its old text.
						java.sql.Statement st = Conexao.getStatement();
						if (st != null) {
							try {
								// o código é convertido para inteiro antes de entrar na consulta
								ResultSet rs = Conexao.executeQuery(st,
										"select esp_descricao from especialidades where fil_codigo = "
												+ Variaveis.filialPadrao
												+ " and esp_codigo="
												+ Integer.parseInt(txtCodEsp.getText().trim()));
								// A missing row writes the sentinel "Não cadastrado", which
								// botaoOK checks to refuse the add. For example, code 12 runs "...
								// fil_codigo = <filialPadrao> and esp_codigo=12".
								if (rs.next()) {
									txtDescEsp.setText(rs
											.getString("esp_descricao"));
								} else {
									txtDescEsp.setText("Não cadastrado");
								}
							} catch (SQLException sqlex) {
								Funcoes
										.mensagem(
												MedicoEspecialidades.this,
												"Situação inesperada."
														+ "\nMensagem apresentada:"
														+ sqlex.getMessage(),
												5);
							}
						}
					} catch (Exception ex) {
						Funcoes.mensagem(MedicoEspecialidades.this,
								"Situação inesperada."
										+ "\nMensagem apresentada:"
										+ ex.getMessage(),
								Funcoes.MENSAGEM_ERRO);
					}
				}
			}
		});		
	}

	public boolean isOK() {
		return ok;
	}
	
	/**
	 * Rebuilds the list from the grid each time. The code column holds strings, so each one is
	 * parsed back to an int, and a non-numeric code would throw NumberFormatException. Each call
	 * returns the same list object and replaces its contents.
	 */
	public ArrayList getEspecialidades() {
		DadosME dados;
		especialidades.clear();
		for (int i = 0; i < modelo.getRowCount(); i++) {
			dados = new DadosME(Integer.parseInt((String) modelo.getLine(i).get("Código")), (String) modelo.getLine(i).get("Especialidade"));
			especialidades.add(dados);
		}
		return especialidades;
	}

	/**
	 * A null argument keeps the current list. The rows are appended to the grid without clearing
	 * it first, so this is meant to be called once on a fresh dialog.
	 */
	public void setEspecialidades(ArrayList esp) {
		if (esp != null) 
			this.especialidades = esp;
		for (int i = 0; i < especialidades.size(); i++) {
			modelo.addLine(new Object[]{String.valueOf(((DadosME) especialidades.get(i)).getCodEspecialidade()), ((DadosME) especialidades.get(i)).getNomeEspecialidade()});
		}
	}
	
	/**
	 * The code is filled only when the search returns a result. Focus always goes back to the code
	 * field, so the focus-lost lookup runs when the user leaves it.
	 */
	private void buscaEsp(){
		Hashtable resultado;
		resultado = evtevex.comum.Pesquisas.especialidade(this, true);
		if (resultado != null) {
			this.txtCodEsp.setText((resultado.get("esp_codigo")
					.toString()));
		}
		txtCodEsp.requestFocus();
	}

}
