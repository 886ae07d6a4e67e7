/*
 * A modal dialog keeps a one-column table of at most five host addresses. Typing a host and
 * pressing OK checks it against a pattern, refuses duplicates and appends it. Delete removes the
 * selected row after confirmation, and space moves the row back into the text field for editing. A
 * caller typically loads rows with setIps, shows the dialog, and after Fechar hides it reads the
 * rows back in table order with getIPs.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class JanelaIPIntegracao extends AbstractDialogoOKCancelar {

	private GridBagLayout grid = new GridBagLayout();
	private GridBagConstraints constraints = new GridBagConstraints();
	private JPanel panel = new JPanel(grid);
	private TTextField txtIP = new TTextField(100, TTextField.TEXTO);
	private JButton botaoOK = new JButton("OK");
	private JLabel labelAlternativo = new JLabel("Host");
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Host"});
	private JButton botaoFechar = new JButton("Fechar");
	private JTable tabela = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(tabela);
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	/**
	 * Returns null when owner is neither a Frame nor a Dialog, including a null owner. A JDialog
	 * owner takes the Dialog branch because JDialog extends Dialog.
	 */
	public static JanelaIPIntegracao novaInstancia(Object owner) {
		JanelaIPIntegracao novo = null;
		if (owner instanceof Frame) {
			novo = new JanelaIPIntegracao((Frame) owner, "Host Integração");
		}
		else if (owner instanceof Dialog) {
			novo = new JanelaIPIntegracao((Dialog) owner, "Host Integração");
		}
		return novo;
	}

	/**
	 * A caller whose static type is JDialog picks this overload as the most specific one; it
	 * builds the same screen as the Dialog overload.
	 */
	public JanelaIPIntegracao(JDialog owner, String title) {
		super(owner, title);
		montaTela(owner);
	}

	public JanelaIPIntegracao(Frame owner, String title) {
		super(owner, title);
		montaTela(owner);
	}

	public JanelaIPIntegracao(Dialog owner, String title) {
		super(owner, title);
		montaTela(owner);
	}

	/**
	 * The grid puts the label at row 0, the text field and OK at row 1, and the table at row 2.
	 * The table spans both columns and takes all extra height through weighty.
	 */
	private void montaTela(Window owner) {
		getContentPane().setLayout(new BorderLayout());
		setResizable(false);
		modelo.setColumnSize(new int[]{0}, tabela);
		botaoOK.setMargin(new Insets(0, 2, 0, 2));
		scroll.setBounds(new Rectangle(5, 41, 413, 217));
		scroll.setPreferredSize(new Dimension(new Dimension(250, 120)));
		botaoFechar.setMnemonic('F');
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		panelBotoes.add(botaoFechar);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = new Insets(1, 5, 1, 5);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(labelAlternativo, constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		botaoOK.setPreferredSize(new Dimension(35, 20));
		botaoOK.setMinimumSize(new Dimension(35, 20));
		panel.add(botaoOK, constraints);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.insets = new Insets(1, 5, 1, 5);
		txtIP.setPreferredSize(new Dimension(180, 20));
		txtIP.setMinimumSize(new Dimension(180, 20));
		panel.add(txtIP, constraints);
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1;
		constraints.gridwidth = 2;
		constraints.insets = new Insets(1, 5, 1, 5);
		panel.add(scroll, constraints);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(panelBotoes, BorderLayout.SOUTH);
		// pack must run before setLocation, because getSize is only meaningful after layout; owner
		// must be non-null for getBounds.
		pack();
		setLocation(ScreenUtil.getCentralizado(owner.getBounds(), getSize()));
		setModal(true);
		Funcoes.montaEnter(panel);
		Funcoes.montaEnter(panelBotoes);
		botaoOK.addActionListener(event -> {
			// Blank input is ignored: no message, and the field is left as it is.
			if (!Funcoes.textoVazio(txtIP.getText())) {
				String hostRegex = "^(https?://)?([a-zA-Z0-9\\.\\-]+)(:\\d+)$";
				if (!txtIP.getText().matches(hostRegex)) {
					Funcoes.mensagem(this, "Host inválido!\nInformar Protocolo e porta.\nEx.: 'http://host.com.br:8080'", JOptionPane.WARNING_MESSAGE);
					// The early return keeps the rejected text in the field so the user can
					// correct it.
					return;
				}
				// Any index above -1 counts as already present, so the same text cannot be added
				// twice.
				final int localizado = modelo.localizar(0, txtIP.getText());
				if (localizado > -1) {
					Funcoes.mensagem(this, "IP já foi adicionado.", JOptionPane.WARNING_MESSAGE);
				}
				else {
					// With five rows already, a sixth host is refused rather than replacing one.
					if (modelo.getRowCount() < 5) {
						modelo.addLine(new Object[]{txtIP.getText()});
					}
					else {
						Funcoes.mensagem(this, "Limite de IPs excedido. (máximo 5 IPs)", JOptionPane.WARNING_MESSAGE);
					}
				}
				// The field is cleared after an add, a duplicate or the limit message; it is not
				// cleared on a pattern failure.
				txtIP.clear();
				txtIP.grabFocus();
			}
		});
		// The dialog is hidden, not disposed, so getIPs still reads the table afterwards.
		botaoFechar.addActionListener(event -> setVisible(false));
		tabela.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE && tabela.getSelectedRow() > -1) {
					if (Funcoes.mensagem(JanelaIPIntegracao.this, "Deseja excluir o registro selecionado?",
							Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) modelo.removeLine(tabela.getSelectedRow());
				}
				else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					// The row is removed once its text is in the field; pressing OK then
					// revalidates it and appends it at the end.
					int linha = tabela.getSelectedRow();
					if (linha > -1) {
						String ip = (String) modelo.getValueAt(linha, 0);
						txtIP.setText(ip);
						modelo.removeLine(linha);
					}
				}
			}
		});
		ScreenUtil.requisitarFoco(txtIP);
	}

	/**
	 * Builds a new list on each call by reading column 0 of every row in table order.
	 */
	public List<String> getIPs() {
		ArrayList<String> ips = new ArrayList<>();
		for (int i = 0; i < modelo.getRowCount(); i++) {
			ips.add((String) modelo.getValueAt(i, 0));
		}
		return ips;
	}

	/**
	 * Clears the table first. These rows skip the pattern, duplicate and five-row checks, and a
	 * null list throws on the loop.
	 */
	public void setIps(List<String> ips) {
		modelo.clear();
		for (String s : ips) {
			modelo.addLine(new Object[]{s});
		}
	}
}
