/*
 * Shows a modal dialog that asks for a collector code in a masked field and resolves it to a user
 * login. Pressing OK runs a query for an active user whose collector code matches. On a match it
 * stores that user's code and hides the dialog. Otherwise it shows a message and keeps the dialog
 * open for another try. Cancel sets the result to false and hides the dialog. The caller shows the
 * dialog, and because it is modal, reads isOK and getLogin after setVisible(true) returns.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TPasswordField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class AlterarColetor extends JDialog implements ActionListener {

	private final JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private final JPanel panelCentro = new JPanel(new GridBagLayout());
	private final JLabel labelCodigo = new JLabel("Código coletor:");
	private final TPasswordField txtCodigo = new TPasswordField(10);

	private final JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null, true);
	private final JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this, null, null, true);

	/**
	 * Only actionPerformed sets this, so it stays false if the user never confirms a code that is
	 * found.
	 */
	private boolean ok = false;
	/**
	 * Stays empty until a lookup succeeds; a later failed lookup leaves the previous value in
	 * place.
	 */
	private String login = "";

	public AlterarColetor(Frame owner) {
		super(owner, "Alterar coletor");

		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1570)");
		}
	}

	private void jbInit() throws Exception {
		// Adicionando componentes
		setLayout(new BorderLayout());
		this.add(panelBotoes, BorderLayout.SOUTH);
		this.add(panelCentro, BorderLayout.CENTER);
		this.setSize(new Dimension(200, 112));
		this.setLocationRelativeTo(getParent());
		this.setModal(true);
		// The window's close button does nothing, so the modal dialog ends only through OK with a
		// matching code, Cancel, or a call from code.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Ajeitando painel de BOTOES
		panelBotoes.add(buttonOK);
		panelBotoes.add(buttonCancelar);

		// Borda do painel central
		panelCentro.setBorder(ScreenUtil.criarBordaVazia());

		Funcoes.montaEnter(panelBotoes);
		Funcoes.montaEnter(panelCentro);

		// Configura componentes
		java.awt.GridBagConstraints con = new java.awt.GridBagConstraints();
		con.gridx = 0;
		con.gridy = 0;
		con.fill = java.awt.GridBagConstraints.HORIZONTAL;
		con.anchor = java.awt.GridBagConstraints.WEST;
		panelCentro.add(labelCodigo, con);

		con.gridy = 1;
		// With fill HORIZONTAL and weightx 1, the field stretches to the panel width, so the 10 px
		// preferred width below only sets the height.
		con.weightx = 1;
		txtCodigo.setMinimumSize(new Dimension(10, 20));
		txtCodigo.setPreferredSize(new Dimension(10, 20));
		panelCentro.add(txtCodigo, con);

		// Focus is requested each time the dialog is shown, so the user can start typing the code
		// at once.
		this.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				txtCodigo.grabFocus();
			}
		});
	}
	
	/**
	 * The flag goes straight to setVisible, so passing false hides the Cancel button.
	 */
	public void setOcultarBotaoCancelar(boolean b) {
		buttonCancelar.setVisible(b);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCancelar) {
			ok = false;
			this.setVisible(false);
		} else if (e.getSource() == buttonOK) {

			// The typed characters are turned into a String only to check for blank input before
			// any query runs.
			if (!Funcoes.textoVazio(String.valueOf(txtCodigo.getPassword()))) {
				Statement st = Conexao.getStatement();

				StringBuilder bui = new StringBuilder("select usr_codigo from usuario where usr_codcoletor = '");
				bui.append(StringUtil.textoDB(String.valueOf(txtCodigo.getPassword())));
				// A user counts as active when usr_inativo is false or null.
				bui.append("' and (usr_inativo = false or usr_inativo is null) ");

				try {
					ResultSet rs = Conexao.executeQuery(st, bui.toString());

					// Only the first returned row is read; if several active users share the code,
					// whichever row comes first supplies the login.
					ok = rs.next();

					if (ok) {
						login = rs.getString("usr_codigo");
					} else {
						Funcoes.mensagem(this, "O código informado não foi localizado", JOptionPane.INFORMATION_MESSAGE);
						txtCodigo.selectAll();
						ScreenUtil.requisitarFoco(txtCodigo);
					}
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1631)");
				}

				// The statement is closed after both the success path and the caught-exception
				// path, because the catch above does not rethrow.
				Conexao.fecharStatement(st);
			} else {
				Funcoes.mensagem(this, "O código não foi informado", JOptionPane.INFORMATION_MESSAGE);
				txtCodigo.selectAll();
				ScreenUtil.requisitarFoco(txtCodigo);
			}

			// The dialog hides only after a successful lookup; blank input or an unknown code
			// leaves it open.
			if (ok) {
				this.setVisible(false);
			}
		}
	}

	public boolean isOK() {
		return ok;
	}

	public String getLogin() {
		return login;
	}
}
