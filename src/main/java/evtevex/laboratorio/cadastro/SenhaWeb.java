/*
 * A modal dialog for entering or generating a web password and choosing how to deliver it, either
 * for a patient or for a doctor identified by council, registration and state. Constructors and
 * setters fill the branch, patient, contact and doctor fields, and montaTela builds the form. The
 * Enviar button is enabled once, during construction, while the SMS, e-mail and WhatsApp menu
 * items are shown or hidden when the window opens, from database checks. E-mail is logged from
 * inside the dialog. SMS and WhatsApp only set flags, so once the dialog closes the caller reads
 * them and calls criarLogSms or criarLogWhatsapp.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Showing the dialog blocks because it is modal, and every button ends with setVisible(false). The
 * caller then reads the outcome through getSalvarPressionado, isEnviarSms, isEnviarWhatsapp,
 * isEmailEnviado and getSenha.
 */
public class SenhaWeb
	extends JDialog implements DisposeListener {
	private JLabel lblSenha = new JLabel(" Senha: ");
	private TTextField txtSenha = new TTextField(12);
	private JPanel panelCentro = new JPanel(new GridBagLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton btnSalvar = new JButton("OK");
	private JButton btnFechar = new JButton("Cancelar");
	private JButton btnGerar = new JButton("Gerar");
	private JButton buttonEnviar = new JButton("Enviar \u25bc");
	private JPopupMenu menuEnviar = new JPopupMenu();
	private JMenuItem buttonSMS = new JMenuItem("SMS");
	private JMenuItem buttonEmail = new JMenuItem("E-mail");
	private JMenuItem buttonWhatsapp = new JMenuItem("WhatsApp");
	private boolean filialPodeEnviarEmailMedico = false;
	private boolean filialPodeEnviarEmail = false;
	private String senha = "";
	/**
	 * Set to true only by OK. Cancel sets it to false, and the send items leave it as it was.
	 */
	private boolean salvarPressionado = false;
	/**
	 * Set only after the e-mail log is created without an exception. Cancel does not reset it.
	 */
	private boolean emailEnviado = false;
	private String celular = "";
	private String email = "";
	private String celularWhatsApp = "";
	/**
	 * Starts as the default branch and is replaced by the constructors that take a branch code, or
	 * by setFilial.
	 */
	private String codigoFilial = Variaveis.filialPadrao;
	private String codigoPaciente = "";
	private boolean acessoEmail = false;
	private boolean acessoSMS = false;
	private boolean acessoWhatsapp = false;
	private String crmMedico = "";
	private String conselho = "";
	private String ufMedico = "";
	private String emailMedico = "";
	/**
	 * Doctor contact e-mails. A non-empty list is enough to show the e-mail item even when
	 * emailMedico is empty.
	 */
	private ArrayList<String> emailMedicoContato;
	/**
	 * The SMS and WhatsApp flags are set by their menu items and cleared by Cancel. The caller
	 * uses them to decide whether to call the matching log method.
	 */
	private boolean enviarSms = false;
	private boolean enviarWhatsapp = false;
	private boolean isSenhaWebPaciente = false;
	private boolean filialEnviarSMSSenhaWeb = false;

	/**
	 * Picks the constructor that matches the owner type and returns null when the owner is neither
	 * a Frame nor a Dialog. A Dialog owner is cast to JDialog.
	 */
	public static SenhaWeb novaInstancia(Component owner, boolean isSenhaWebPaciente) {
		if (owner instanceof Frame) {
			return new SenhaWeb((Frame) owner, isSenhaWebPaciente);
		} else if (owner instanceof Dialog) {
			return new SenhaWeb((JDialog) owner, isSenhaWebPaciente);
		}
		return null;
	}

	/**
	 * Follows the same owner dispatch as the two-argument factory, but always builds a patient
	 * dialog with contacts.
	 */
	public static SenhaWeb novaInstancia(Component owner, String codigoFilial, String codigoPaciente,
			String[] celular, boolean acessoEmail, boolean acessoSMS, boolean acessoWhatsapp, String email) {
		if (owner instanceof Frame) {
			return new SenhaWeb((Frame) owner, codigoFilial, codigoPaciente, celular, acessoEmail, acessoSMS,
					acessoWhatsapp, email);
		} else if (owner instanceof Dialog) {
			return new SenhaWeb((JDialog) owner, codigoFilial, codigoPaciente, celular, acessoEmail, acessoSMS,
					acessoWhatsapp, email);
		}
		return null;
	}

	public SenhaWeb(Frame owner, boolean isSenhaWebPaciente) {
		super(owner);
		this.montaTela(isSenhaWebPaciente);
	}

	public SenhaWeb(JDialog owner, boolean isSenhaWebPaciente) {
		super(owner);
		this.montaTela(isSenhaWebPaciente);
	}

	/**
	 * celular must have at least two elements: index 0 is the SMS number and index 1 the WhatsApp
	 * number. The fields are assigned before montaTela, so the Enviar check sees them.
	 */
	public SenhaWeb(Frame owner, String codigoFilial, String codigoPaciente, String[] celular, boolean acessoEmail,
			boolean acessoSMS, boolean acessoWhatsapp, String email) {
		super(owner);
		this.codigoFilial = codigoFilial;
		this.codigoPaciente = codigoPaciente;
		this.celular = celular[0];
		this.celularWhatsApp = celular[1];
		this.acessoEmail = acessoEmail;
		this.acessoSMS = acessoSMS;
		this.acessoWhatsapp = acessoWhatsapp;
		this.email = email;
		this.montaTela(true);
	}

	public SenhaWeb(JDialog owner, String codigoFilial, String codigoPaciente, String[] celular, boolean acessoEmail,
			boolean acessoSMS, boolean acessoWhatsapp, String email) {
		super(owner);
		this.codigoFilial = codigoFilial;
		this.codigoPaciente = codigoPaciente;
		this.celular = celular[0];
		this.celularWhatsApp = celular[1];
		this.acessoEmail = acessoEmail;
		this.acessoSMS = acessoSMS;
		this.acessoWhatsapp = acessoWhatsapp;
		this.email = email;
		this.montaTela(true);
	}

	/**
	 * The Window-owner constructors also assign their fields before montaTela, because
	 * validaOpcoesEnviar reads them while the form is being built.
	 */
	public SenhaWeb(Window owner, boolean isSenhaWebPaciente, String conselho, String crmMedico, String ufMedico) {
		super(owner);
		this.conselho = conselho;
		this.crmMedico = crmMedico;
		this.ufMedico = ufMedico;
		this.montaTela(isSenhaWebPaciente);
	}

	public SenhaWeb(Window owner, boolean isSenhaWebPaciente, String email, String celular, boolean acessoSMS,
			boolean acessoEmail) {
		super(owner);
		this.email = email;
		this.celular = celular;
		this.acessoEmail = acessoEmail;
		this.acessoSMS = acessoSMS;
		this.montaTela(isSenhaWebPaciente);
	}

	public SenhaWeb(Window owner, boolean isSenhaWebPaciente, String conselho, String crmMedico, String ufMedico,
			String email, ArrayList<String> contatos, String celular, boolean acessoSMS, boolean acessoEmail) {
		super(owner);
		this.conselho = conselho;
		this.crmMedico = crmMedico;
		this.ufMedico = ufMedico;
		this.emailMedico = email;
		this.emailMedicoContato = contatos;
		this.celular = celular;
		this.acessoEmail = acessoEmail;
		this.acessoSMS = acessoSMS;
		this.montaTela(isSenhaWebPaciente);
	}

	/**
	 * Builds the layout and attaches all listeners. It runs the delivery checks once here for the
	 * Enviar button, and again in windowOpened for the menu items.
	 */
	private void montaTela(boolean isSenhaWebPaciente) {
		this.getContentPane().setLayout(new BorderLayout());
		this.setSize(335, 100);
		this.setTitle("Senha web");
		this.setModal(true);
		this.setResizable(false);
		this.isSenhaWebPaciente = isSenhaWebPaciente;
		ScreenUtil.centralizar(this);
		Funcoes.montaEnter(this.panelCentro);
		Funcoes.montaEnter(this.panelBotoes);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.txtSenha.setPreferredSize(new Dimension(181, 20));
		this.btnSalvar.setMnemonic('O');
		this.btnFechar.setMnemonic('C');
		this.btnGerar.setMnemonic('G');
		this.buttonSMS.setMnemonic('M');
		this.buttonEmail.setMnemonic('E');
		this.buttonWhatsapp.setMnemonic('W');
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.WEST;
		gridBagConstraints.insets.left = 5;
		this.panelCentro.add(this.lblSenha, gridBagConstraints);
		gridBagConstraints.insets.left = 2;
		gridBagConstraints.gridx++;
		gridBagConstraints.fill = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.gridwidth = 6;
		this.panelCentro.add(this.txtSenha, gridBagConstraints);
		this.addItensMenuEnviar();
		// panelBotoes uses FlowLayout, which ignores the constraints object. The buttons therefore
		// appear in the order they are added: Enviar, Gerar, OK, Cancelar.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		this.panelBotoes.add(this.buttonEnviar, gridBagConstraints);
		// Abre o menu de envio logo abaixo do botão
		this.buttonEnviar.addActionListener(action -> {
			this.menuEnviar.show(this.buttonEnviar.getParent(), this.buttonEnviar.getX(),
					this.buttonEnviar.getY() + this.buttonEnviar.getHeight());
		});
		// Evaluated at construction time. Setters called afterwards reach the windowOpened
		// visibility checks, but not this enabled state.
		this.buttonEnviar.setEnabled(this.validaOpcoesEnviar());
		gridBagConstraints.gridx++;
		gridBagConstraints.gridy = 0;
		this.panelBotoes.add(this.btnGerar, gridBagConstraints);
		gridBagConstraints.gridx++;
		this.panelBotoes.add(this.btnSalvar, gridBagConstraints);
		gridBagConstraints.gridx++;
		this.panelBotoes.add(this.btnFechar, gridBagConstraints);
		this.getContentPane().add(this.panelCentro, BorderLayout.WEST);
		this.getContentPane().add(this.panelBotoes, BorderLayout.SOUTH);
		// The menu item visibility is decided when the window first opens. Any exception from the
		// database checks is shown to the user, and the items keep their state from before the
		// failure.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				super.windowOpened(e);
				Conexao.getStatement();
				try {
					// In the patient case, SMS needs all of these: the branch flag, a patient
					// code, SMS access, and a phone number that is not empty after passing through
					// StringUtil.limpaString with the punctuation list. For example, "(11)
					// 9999-0000" with SMS access and code "123" shows SMS when the branch allows
					// it.
					if (isSenhaWebPaciente) {
						buttonSMS.setVisible(SMSUtil.isFilialEnviarSMSSenhaWeb(codigoFilial, Conexao.getStatement(),
								true)
								&& !Funcoes.textoVazio(codigoPaciente)
								&& acessoSMS
								&& !Funcoes.textoVazio(StringUtil.limpaString(celular,
										new String[] { "(", ")", "-", " ", ".", ";" })));
						// WhatsApp accepts either the SMS number or the dedicated WhatsApp number,
						// so a patient with only celular filled still sees the item.
						buttonWhatsapp.setVisible(WhatsAppUtil.isFilialEnviarWhatsappSenhaWeb(codigoFilial,
								Conexao.getStatement(), true)
								&& !Funcoes.textoVazio(codigoPaciente)
								&& acessoWhatsapp
								&& validaCelularWhatsapp());
						// The patient e-mail item is not disabled here, so it stays clickable with
						// an empty password. Its handler then generates one.
						buttonEmail.setVisible(EmailUtil.getFilialPodeEnviarEmailSenhaWeb(codigoFilial,
								Conexao.getStatement(), true)
								&& acessoEmail
								&& !Funcoes.textoVazio(email));
					} else {
						// Doctor dialogs offer e-mail only. Its visibility and enabled state come
						// from validaButtonEmail.
						buttonSMS.setVisible(false);
						buttonWhatsapp.setVisible(false);
						validaButtonEmail();
					}
				} catch (Exception e2) {
					ErrorLogger.mostraMensagem(SenhaWeb.this, "Não foi possível validar o envio da senha web",
							e2.getStackTrace());
				}
			}

			// Runs the same check as the outer validaCelularWhatsapp, on the same fields.
			private boolean validaCelularWhatsapp() {
				String[] mascara = new String[] { "(", ")", "-", " ", ".", ";" };
				return !Funcoes.textoVazio(StringUtil.limpaString(celular, mascara))
						|| !Funcoes.textoVazio(StringUtil.limpaString(celularWhatsApp, mascara));
			}
		});
		this.btnSalvar.addActionListener(e -> {
			this.salvarPressionado = true;
			this.setVisible(false);
		});
		// Clears the SMS and WhatsApp flags so that a cancelled dialog triggers no send by the
		// caller.
		this.btnFechar.addActionListener(e -> {
			this.salvarPressionado = false;
			this.enviarSms = false;
			this.enviarWhatsapp = false;
			this.setVisible(false);
		});
		// After generating a password, e-mail and WhatsApp are enabled because the field is no
		// longer empty. SMS is never disabled by the password state.
		this.btnGerar.addActionListener(e -> {
			this.gerarSenha();
			this.buttonEmail.setEnabled(!Funcoes.textoVazio(this.txtSenha.getText()));
			this.buttonWhatsapp.setEnabled(!Funcoes.textoVazio(this.txtSenha.getText()));
		});
		// Generates a password only when the field is empty, so a typed or previously set password
		// is kept. The send itself is left to the caller through isEnviarSms.
		this.buttonSMS.addActionListener(action -> {
			if (Funcoes.textoVazio(this.txtSenha.getText())) {
				this.gerarSenha();
			}
			this.enviarSms = true;
			this.setVisible(false);
		});
		this.buttonWhatsapp.addActionListener(action -> {
			if (Funcoes.textoVazio(this.txtSenha.getText())) {
				this.gerarSenha();
			}
			this.enviarWhatsapp = true;
			this.setVisible(false);
		});
		// Unlike SMS and WhatsApp, e-mail is logged immediately on a single statement, which is
		// closed in finally. The dialog then hides whether or not logging succeeded.
		this.buttonEmail.addActionListener(action -> {
			if (Funcoes.textoVazio(this.txtSenha.getText())) {
				this.gerarSenha();
			}
			Statement st = Conexao.getStatement();
			try {
				String baseWeb = DBUtil.buscaBaseWeb(st, this.codigoFilial);
				// Patient logs are keyed by branch and patient code. Doctor logs use the contact
				// list plus council, registration and state, together with the branch web base
				// looked up just before.
				if (this.isSenhaWebPaciente) {
					EmailUtil.criaLogEmailSemDadosRequisicao(this.codigoFilial, this.codigoPaciente, null, null,
							EmailUtil.TipoEmail.SENHA_WEB, st, false, ParametrosGerais.getDigitosTuboFilial(),
							ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(),
							baseWeb);
				} else {
					EmailUtil.criaLogEmailSenhaWebMedico(this.codigoFilial, this.emailMedicoContato, null,
							EmailUtil.TipoEmail.SENHA_WEB_MEDICO, st, false, this.crmMedico, this.ufMedico, this.conselho,
							baseWeb, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), 
							ParametrosGerais.getTipoIntegracao());
				}
				// Reached only when the log call did not throw, so isEmailEnviado reports a
				// recorded e-mail log.
				this.setEmailEnviado(true);
			} catch (Exception e) {
			} finally {
				Conexao.fecharStatement(st);
			}
			this.setVisible(false);
		});
		// Leaving the field updates e-mail and WhatsApp availability from whatever was typed, then
		// moves focus to OK.
		this.txtSenha.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buttonEmail.setEnabled(!Funcoes.textoVazio(txtSenha.getText()));
				buttonWhatsapp.setEnabled(!Funcoes.textoVazio(txtSenha.getText()));
				ScreenUtil.requisitarFoco(btnSalvar);
			}
		});
		this.repaint();
	}

	/**
	 * Used only for doctor dialogs. The item is shown when the branch allows doctor e-mails and an
	 * address exists, either emailMedico or a non-empty contact list. It is enabled only once a
	 * password is present. An exception is printed and leaves the item unchanged.
	 */
	private void validaButtonEmail() {
		try {
			this.filialPodeEnviarEmailMedico = EmailUtil.getFilialPodeEnviarEmailSenhaWebMedico(this.codigoFilial, this.crmMedico,
					this.ufMedico, this.emailMedico, Conexao.getStatement());
			this.filialPodeEnviarEmail = EmailUtil.getFilialPodeEnviarEmailSenhaWeb(this.codigoFilial,
					Conexao.getStatement(), true);
			this.buttonEmail.setVisible(this.filialPodeEnviarEmailMedico
					&& (!Funcoes.textoVazio(this.emailMedico)
							|| (this.emailMedicoContato != null && !this.emailMedicoContato.isEmpty())));
			this.buttonEmail.setEnabled(!Funcoes.textoVazio(this.txtSenha.getText()));
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the three branch flags in fields. If a query throws, any flags not yet assigned keep
	 * their previous value, false on first use.
	 */
	private boolean validaOpcoesEnviar() {
		try {
			this.filialEnviarSMSSenhaWeb = SMSUtil.isFilialEnviarSMSSenhaWeb(this.codigoFilial, Conexao.getStatement(),
					true);
			this.filialPodeEnviarEmail = EmailUtil.getFilialPodeEnviarEmailSenhaWeb(this.codigoFilial,
					Conexao.getStatement(), true);
			this.filialPodeEnviarEmailMedico = EmailUtil.getFilialPodeEnviarEmailSenhaWebMedico(this.codigoFilial,
					this.crmMedico, this.ufMedico, this.emailMedico, Conexao.getStatement());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Two conditions must hold. First, the role must have a branch channel: SMS or e-mail for
		// patients, doctor e-mail for doctors. Second, some contact must exist: a phone, a patient
		// e-mail, a doctor e-mail or contacts. For example, a doctor dialog with the doctor flag
		// true and one contact enables Enviar even with no phone.
		return (this.isSenhaWebPaciente && (this.filialEnviarSMSSenhaWeb || this.filialPodeEnviarEmail)
				|| !this.isSenhaWebPaciente && this.filialPodeEnviarEmailMedico)
				&& (this.validaCelularWhatsapp()
						|| !Funcoes.textoVazio(this.email)
						|| !Funcoes.textoVazio(this.emailMedico)
						|| (this.emailMedicoContato != null && !this.emailMedicoContato.isEmpty()));
	}

	/**
	 * A number counts as present when either phone field is non-empty after passing through
	 * StringUtil.limpaString with the same punctuation list used for display.
	 */
	private boolean validaCelularWhatsapp() {
		String[] mascara = new String[] { "(", ")", "-", " ", ".", ";" };
		return !Funcoes.textoVazio(StringUtil.limpaString(this.celular, mascara))
				|| !Funcoes.textoVazio(StringUtil.limpaString(this.celularWhatsApp, mascara));
	}

	private void addItensMenuEnviar() {
		this.menuEnviar.add(this.buttonEmail);
		this.menuEnviar.add(this.buttonSMS);
		this.menuEnviar.add(this.buttonWhatsapp);
	}

	/**
	 * Keeps the senha field and the text field equal. getSenha later rereads the text field, so
	 * edits made after generation still count.
	 */
	private void gerarSenha() {
		this.senha = Funcoes.gerarSenhaWeb();
		this.txtSenha.setText(this.senha);
	}

	/**
	 * Logs the SMS without checking the password field, using two statements that are closed
	 * together in finally. Exceptions are swallowed, so the caller gets no signal of failure.
	 */
	public void criarLogSms() {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			SMSUtil.criaLogSmsSemDadosRequisicao(this.codigoFilial, this.codigoPaciente, ExportaSMS.TipoSMS.SENHA_WEB, st, st2,
					ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
					ParametrosGerais.getTipoIntegracao(),
					ParametrosGerais.getConferencia(), ParametrosGerais.isOcultarApenasFaturamento(), false);
		} catch (Exception e) {
		} finally {
			Conexao.fecharStatement(st, st2);
		}
	}

	/**
	 * Does nothing when the password field is empty. Otherwise it logs the WhatsApp message,
	 * looking up the branch web base on the first statement during the call.
	 */
	public void criarLogWhatsapp() {
		if (!Funcoes.textoVazio(this.txtSenha.getText())) {
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			try {
				WhatsAppUtil.criaLogWhatsappSemDadosRequisicao(this.codigoFilial, this.codigoPaciente,
						TipoWhatsapp.SENHA_WEB, st, st2, 
						ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia(),
						ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
						DBUtil.buscaBaseWeb(st, this.codigoFilial));
			} catch (Exception e) {
			} finally {
				Conexao.fecharStatement(st, st2);
			}
		}
	}

	public void setSenha(String senha) {
		this.senha = senha;
		this.txtSenha.setText(senha);
	}

	/**
	 * Rereads the text field, so a password typed by hand is returned, not only one set through
	 * gerarSenha or setSenha.
	 */
	public String getSenha() {
		this.senha = this.txtSenha.getText();
		return this.senha;
	}

	/**
	 * Distinguishes OK from the send items and Cancel, since all of them simply hide the dialog.
	 */
	public boolean getSalvarPressionado() {
		return this.salvarPressionado;
	}

	public boolean isEmailEnviado() {
		return this.emailEnviado;
	}

	public void setEmailEnviado(boolean emailEnviado) {
		this.emailEnviado = emailEnviado;
	}

	public boolean isEnviarSms() {
		return this.enviarSms;
	}

	public boolean isEnviarWhatsapp() {
		return this.enviarWhatsapp;
	}

	public String getCelular() {
		return this.celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public void setFilial(String filial) {
		this.codigoFilial = filial;
	}

	public void setCodigoPaciente(String codigo) {
		this.codigoPaciente = codigo;
	}

	public String getEmailMedico() {
		return this.emailMedico;
	}

	public void setEmailMedico(String emailMedico) {
		this.emailMedico = emailMedico;
	}

	public void setEmailMedicoContato(ArrayList<String> emailMedicoContato) {
		this.emailMedicoContato = emailMedicoContato;
	}

}
