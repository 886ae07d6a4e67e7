/*
 * Shows a modal login dialog that checks a user either by code and password against the usuario
 * table or, when a fingerprint device is configured, by matching a captured fingerprint against
 * stored ones. On success it loads access rights, records the login time, may store the user as
 * the last one used, hides itself and stops the on-screen clock. Callers then read getRetorno,
 * getLogin, getNomeUsuario and getFilial. Closing by Escape, Cancel or the window's close box is
 * refused while web or interface exports are running. The static atualizarLogoutUsuario closes
 * this station's open usuariologin rows for a user.
 */
package evtevex.comum;

import evtevex.comum.informacao.InfoConvenio;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Biometria;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TPasswordField;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class Senha extends JDialog {
	/**
	 * Outcome codes used only inside the two login handlers; OK decides whether the dialog closes,
	 * the other two choose which field gets focus and which message is shown.
	 */
	private final int USUARIO_NOTFOUND = 1;
	private final int SENHA_INCORRETA = 2;
	private final int OK = 3;

	private String mensagem = "";
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	FlowLayout flowLayout1 = new FlowLayout();
	JLabel labelRelogio = new JLabel("relogio");
	JLabel labelLogo = new JLabel();
	ImageIcon icone;
	JPanel painelprincipal = new JPanel();
	JPanel panel1 = new JPanel();
	JPanel jPanel1 = new JPanel(new BorderLayout());
	JPanel jPanel2 = new JPanel(new BorderLayout());
	JPanel centro = new JPanel();
	JPanel west = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	JPanel east = new JPanel();
	JPanel north = new JPanel();
	JPanel south = new JPanel();
	JPanel usuario = new JPanel();
	JPanel senha = new JPanel();
	JPanel botoes = new JPanel();
	Relogio relogio;

	JButton botaoOK = new JButton("Entrar");
	JButton botaoCancelar = new JButton("Cancelar");

	TTextField txtUsuario;
	TPasswordField txtSenha;
	JLabel labelUsuario = new JLabel("Usuário:");
	JLabel labelSenha = new JLabel("Senha:");
	BorderLayout borderLayout4 = new BorderLayout();
	FlowLayout flowLayout5 = new FlowLayout(FlowLayout.LEFT, 0, 10);
	JLabel labelFinger = new JLabel(ImagemUtils.carregaImagemEvtevex("finger.png"));

	public static final int BOTAO_OK = 1;
	public static final int BOTAO_CANCELAR = 2;
	/**
	 * Starts as BOTAO_CANCELAR, so any way of leaving the dialog other than a successful login
	 * reports cancel through getRetorno.
	 */
	private int botaoPressionado = BOTAO_CANCELAR;
	private boolean saveLogin = true;
	private String login = "";
	private String nomeUsuario = "";
	private String filial = "";
	/**
	 * Evaluated at construction: true only when the biometriaCaptura parameter exists and is not
	 * "Sem biometria"; it controls the fingerprint icon's visibility and whether F4 is bound.
	 */
	public boolean usarBiometria = ParametrosLocais.existeParametro("biometriaCaptura") && !ParametrosLocais.getParametro("biometriaCaptura").equals("Sem biometria");
	/**
	 * Placeholder text colour and field border colour, both gray lightened by 52 through
	 * ScreenUtil.clarearCor.
	 */
	private Color cor = ScreenUtil.clarearCor(Color.GRAY, 52);
	private Color corBorda = ScreenUtil.clarearCor(Color.GRAY, 52);
	/**
	 * Horizontal text offset past the 40-pixel icon strip drawn inside each field; used both as
	 * the empty border's left inset and as the placeholder's x position, so typed text and
	 * placeholder line up.
	 */
	private int left = 48;
	private int bottom = 10;

	//construtor da classe senha
	public Senha() {
		// When the dialog has an owner window, the 16x16 application icon is set on that owner.
		if (getOwner() != null) {
			ImageIcon icone16x16 = ImagemUtils.carregaImagemEvtevex("icone16x16.png");
			getOwner().setIconImage(icone16x16.getImage());
		}
		// Any failure while building the dialog is printed and reported through ErrorLogger
		// instead of being thrown, so the dialog object is still returned.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem
				(null, ex.getMessage(), ex.getStackTrace(), "Senha");
		}
	}
	//inicialização dos componentes
	public void jbInit() throws Exception {

		getContentPane().setLayout(borderLayout1);
		painelprincipal.setLayout(borderLayout4);
		flowLayout5.setAlignment(FlowLayout.RIGHT);
		usuario.setPreferredSize(new Dimension(300, 40));
		usuario.setRequestFocusEnabled(true);
		centro.setPreferredSize(new Dimension(507, 50));
		botoes.setPreferredSize(new Dimension(300, 72));
		senha.setPreferredSize(new Dimension(300, 40));
		this.setResizable(false);
		this.setTitle("Controle de Acesso");
		labelUsuario.setBackground(Color.black);
		labelUsuario.setForeground(Color.black);
		labelSenha.setForeground(Color.black);
		getContentPane().add(painelprincipal, BorderLayout.CENTER);
		this.setModal(true);
		this.setAlwaysOnTop(true);
		// With a fixed preferred size on the dialog itself, pack sizes it to 410x392 no matter
		// what is added afterwards.
		this.setPreferredSize(new Dimension(410, 392));
		this.pack();
		botaoOK.setMnemonic('E');
		botaoCancelar.setMnemonic('C');
		panel1.setLayout(borderLayout2);
		panel1.setPreferredSize(new Dimension(200, 150));
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		painelprincipal.setBackground(new Color(204, 204, 204));
		icone = ImagemUtils.carregaImagemEvtevex("logo_evtevex_login.png");
		labelLogo.setText("");
		labelLogo.setIcon(icone);
		centro.setLayout(flowLayout5);
		usuario.setLayout(new GridBagLayout());
		senha.setLayout(new GridBagLayout());
		botoes.setLayout(new GridBagLayout());

		painelprincipal.add(panel1, BorderLayout.NORTH);
		panel1.add(labelLogo, BorderLayout.NORTH);
		painelprincipal.add(jPanel2, BorderLayout.CENTER);
		painelprincipal.add(jPanel1, BorderLayout.SOUTH);
		labelFinger.setVisible(usarBiometria);
		jPanel1.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.CENTER,
				labelRelogio), BorderLayout.CENTER);
		jPanel1.add(labelFinger, BorderLayout.EAST);
		labelFinger.setToolTipText("<html>Pressione <b>F4</b> para ativar o login por biometria</html>");
		// F4 is bound only when biometrics are enabled; the key stroke fires on release, and the
		// handler checks usarBiometria again before capturing.
		if (usarBiometria) {
			ScreenUtil.addActionMap(jPanel1, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true), "BuscaBiometriaLogin", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if (usarBiometria) {
						short id = Biometria.getDispositivo(ParametrosLocais.getParametro("biometriaCaptura"));
						String digital = Biometria.capturar(id, true);
						// An empty capture ends the handler silently, with no message and no
						// query.
						if (!Funcoes.textoVazio(
								digital)) {
							SplashMensagem splash =
								new SplashMensagem();
							splash.mostrar("Verificando digitais...");
							Statement st = Conexao.getStatement();
							try {
								// Loads every active user with a non-empty stored fingerprint and
								// compares each in turn with the capture; the first match wins and
								// the loop stops at the break.
								ResultSet rs = Conexao.
										executeQuery(st,
												"select usr_digital, usr_codigo, usr_senha, usr_nome, fil_codigo, usr_alterasenha from usuario where usr_inativo = false and usr_digital is not null and length(usr_digital) > 0");
								int founded = USUARIO_NOTFOUND;
								while (rs.next()) {
									if (Biometria.
											comparar(
													digital,
													rs.getString("usr_digital"))) {
										login = rs.getString("usr_codigo");
										nomeUsuario =
											rs.getString("usr_nome");
										// filial is overwritten only when the row has a filial
										// code, so otherwise it keeps its earlier value, which
										// starts as "".
										if (!DBUtil.campoNull(rs.getString("fil_codigo"))) {
											filial = rs.getString("fil_codigo");
										}
										founded = OK;
										// A user flagged for a forced password change must
										// complete AlterarSenha; cancelling returns from the
										// handler with the dialog still open, while the finally
										// block still closes the statement and the splash.
										if (rs.getBoolean("usr_alterasenha")) {
											AlterarSenha alterar =
												new AlterarSenha(
													Senha.this, login);
											alterar.setVisible(true);
											if (alterar.getCancelar()) {
												return;
											}
										}
										// Loads access rights and updates the last login date and
										// time; on SQLException Conexao.anulaSQL is called and
										// login still goes ahead, because BOTAO_OK is set after
										// this block. Unlike the password path, no usuariologin
										// row is inserted here.
										try {
											Acesso.carregarAcessos(login);
											Conexao.
													execute(
													Variaveis.filialPadrao,
													st, "update usuario set usr_lastdtlogin=current_date, usr_lasttimelogin=current_time where usr_codigo='" +
													StringUtil.
													textoDB(login) +
													"'");
											Conexao.
													arquivaSQL();
										} catch (SQLException sqlex) {
											Conexao.
													anulaSQL();
										}

										botaoPressionado = Senha.this.BOTAO_OK;
										if (saveLogin) {
											ParametrosLocais.setParametro("ultimoUsuario",
													login);
											ParametrosLocais.
													salvaParametros();
										}
										Senha.
												this.setVisible(false);
										relogio.stopRelogio();
										break;
									}
								}
								// Still USUARIO_NOTFOUND when no stored fingerprint matched the
								// capture.
								if (founded == USUARIO_NOTFOUND) {
									Funcoes.
											mensagem(
											Senha.this,
											"Usuário não localizado",
											JOptionPane.INFORMATION_MESSAGE);
									txtUsuario.selectAll();
									txtUsuario.grabFocus();
								}
							} catch (Exception e1) {
								ErrorLogger.mostraMensagem(
										Senha.this,
										e1.getMessage(), e1.getStackTrace(),
										"Senha: 226");
							} finally {
								Conexao.fecharStatement(st);
								splash.apagar();
							}
						}
					}
				}
			});
		}

		// mensagem is read only here, during jbInit, which the constructor already runs.
		if (!Funcoes.textoVazio(mensagem)) {
			north.add(new JLabel(mensagem));
		}

		labelRelogio.setFont(labelRelogio.getFont().deriveFont(10F));
		// The clock updates labelRelogio until stopRelogio is called after a successful login or
		// when the window is closed.
		relogio = new Relogio(labelRelogio);
		relogio.start();
		final Image imageUsuario = ImagemUtils.carregaImagemEvtevex("icon_user.png").getImage();
		final Image imageSenha = ImagemUtils.carregaImagemEvtevex("icon_password.png").getImage();

		// Draws a rounded field: background first, then the normal text painting, then a white
		// 40-pixel strip with the user icon at (10,10) and a divider at x=40. When the field is
		// empty, "Usuário" is drawn at x=left with its baseline at height/2+5, for example 20 for
		// a 30-pixel field.
		txtUsuario = new TTextField(20) {
			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(getBackground());
				g.fillRoundRect(0, 0, getWidth() - 1,  getHeight() - 1, 6, 6);

				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g;

				g2.setColor(Color.WHITE);
				g2.fillRoundRect(0, 0, 40,  getHeight(), 6, 6);
				g2.setColor(corBorda);
				g2.drawLine(40, 0, 40,  getHeight());
				g2.drawImage(imageUsuario, 10, 10, null);
				if (getText().length() == 0) {
					g2.setColor(cor);
					g2.drawString("Usuário", left, getHeight() / 2 + 5);
				}
			}

			@Override
			protected void paintBorder(Graphics g) {
				pintarBorda(g, getWidth(), getHeight());
			}
		};

		// Same drawing as the user field, with the password icon and a "Senha" placeholder shown
		// while no characters have been typed.
		txtSenha = new TPasswordField(20) {
			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(getBackground());
				g.fillRoundRect(0, 0, getWidth() - 1,  getHeight() - 1, 6, 6);

				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g;

				g2.setColor(Color.WHITE);
				g2.fillRoundRect(0, 0, 40,  getHeight(), 6, 6);
				g2.setColor(corBorda);
				g2.drawLine(40, 0, 40, getHeight());
				g2.drawImage(imageSenha, 10, 10, null);
				if (getPassword()== null || getPassword().length== 0) {
					g2.setColor(cor);
					g2.drawString("Senha", left, getHeight() / 2 + 5);
				}
			}

			@Override
			protected void paintBorder(Graphics g) {
				pintarBorda(g, getWidth(), getHeight());
			}
		};

		// The 48-pixel left inset keeps typed text clear of the icon strip painted over the
		// field's left edge.
		txtSenha.setBorder(BorderFactory.createEmptyBorder(1, left, 1, 1));
		txtUsuario.setBorder(BorderFactory.createEmptyBorder(1, left, 1, 1));

		JLabel labelPortal = new JLabel(" Portal do Cliente", ImagemUtils.carregaImagemEvtevex("icon_portal.png"), JLabel.LEFT);
		labelPortal.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		labelPortal.setFont(labelPortal.getFont().deriveFont(Font.BOLD));
		// Clicking the label opens the portal address in the default browser when the platform
		// supports Desktop; failures are only printed.
		labelPortal.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (Desktop.isDesktopSupported()) {
					Desktop desk = Desktop.getDesktop();
					try {
						desk.browse(new URI("https://portal.example"));
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}

			}
		});

		// Each text field fills its 300x40 wrapper panel in both directions.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1d;
		c.weighty = 1d;
		c.fill = GridBagConstraints.BOTH;
		usuario.add(txtUsuario, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1d;
		c.weighty = 1d;
		c.fill = GridBagConstraints.BOTH;
		senha.add(txtSenha, c);

		// Button row: the portal label keeps its natural size on the west, and the panel holding
		// the OK button takes the remaining width with the button right-aligned. The same
		// constraints object is reused, so gridy and weighty stay 0 for the second cell.
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0d;
		c.weighty = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		botoes.add(labelPortal, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		c.insets.right = 0;
		botoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, botaoOK), c);
		botaoOK.setForeground(Color.WHITE);
		botaoOK.setFont(botaoOK.getFont().deriveFont(Font.BOLD));
		botaoOK.setPreferredSize(new Dimension(80, 30));
		botaoOK.setBackground(new Color(248,99, 0));
		botaoOK.setBorderPainted(false);
		botaoCancelar.setPreferredSize(new Dimension(80, 36));
		centro.add(usuario, null);
		centro.add(senha, null);
		centro.add(botoes, null);
		east.setPreferredSize(new Dimension(50, 10));
		jPanel2.add(west, BorderLayout.WEST);
		jPanel2.add(east, BorderLayout.EAST);
		jPanel2.add(north, BorderLayout.NORTH);
		jPanel2.add(south, BorderLayout.SOUTH);
		jPanel2.add(centro, BorderLayout.CENTER);
		//tamanho dos campos de usuário e senha, respectivamente.
		txtUsuario.setPreferredSize(new Dimension(169, 30));
		txtSenha.setPreferredSize(new Dimension(169, 30));
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());

		// Pre-fills the code of the last user saved by a successful login with saveLogin on.
		txtUsuario.setText(ParametrosLocais.getParametro("ultimoUsuario"));

		labelUsuario.setDisplayedMnemonic('U');
		labelUsuario.setLabelFor(txtUsuario);

		labelSenha.setDisplayedMnemonic('S');
		labelSenha.setLabelFor(txtSenha);

		Funcoes.montaEnter(painelprincipal);

		// Escape, on key release, anywhere inside the main panel runs FECHA, which applies the
		// same export guard as the Cancel button.
		painelprincipal.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "FECHA");
		painelprincipal.getActionMap().put("FECHA",
				new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// While a web or interface export is running, closing is refused with a warning
				// whose wording depends on whether the filial exports PDFs or HTML, including the
				// number of exports still pending.
				if ((Variaveis.exportandoParaWeb || Variaveis.exportandoInterface) && (Laboratorio.getFilialExportaPDFWeb())) {
					Funcoes.mensagem(Senha.this,
							"Há PDFs de resultado sendo gerados (" + Laboratorio.getThreadCriaPdfWeb().getQuantidadeExportacao() + " restantes).\n" +
							"O sistema somente poderá ser fechado após a conclusão da geração dos PDFs.", JOptionPane.WARNING_MESSAGE);
				} else if ((Variaveis.exportandoParaWeb || Variaveis.exportandoInterface) && (!Laboratorio.getFilialExportaPDFWeb())) {
					Funcoes.mensagem(Senha.this,
							"Há html de resultado sendo gerados  (" + Laboratorio.getThreadCriaPdfWeb().getQuantidadeExportacao() + "  restantes).\n" +
							"O sistema somente poderá ser fechado após a conclusão da geração dos HTMLs.", JOptionPane.WARNING_MESSAGE);
				} else {
					botaoPressionado = Senha.this.BOTAO_CANCELAR;
					Senha.this.setVisible(false);
				}
			}
		});

		// Password login: looks up an active user whose code matches the typed text ignoring case,
		// then compares the stored password with the typed one.
		botaoOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int founded = USUARIO_NOTFOUND;
				login = txtUsuario.getText();
				Statement st = Conexao.getStatement();
				try {
					ResultSet rs = Conexao.executeQuery(st,
							"select usr_codigo, usr_senha, usr_nome, fil_codigo, usr_alterasenha, usr_dataultimasenha from usuario " +
							"where upper(usr_codigo)=upper('" + txtUsuario.getTextDB() + "') and usr_inativo = false");

					// A missing row or a null stored password both count as user not found.
					if (rs != null && rs.next() && !DBUtil.campoNull(rs.getString("usr_senha"))) {
						 // The comparison is exact and case-sensitive, and an empty typed password
						 // never passes, even against an empty stored value.
						 if (rs.getString("usr_senha").equals(String.valueOf(txtSenha.getPassword())) && txtSenha.getPassword().length > 0) {
							founded = OK;
							login = rs.getString("usr_codigo");
							nomeUsuario = rs.getString("usr_nome");
							if (!DBUtil.campoNull(rs.getString("fil_codigo"))) {
								filial = rs.getString("fil_codigo");
							}

							// Forced change comes first; the expiry check below runs only when a
							// validity period above zero is configured, and a missing last-change
							// date counts as expired. Cancelling either AlterarSenha leaves the
							// dialog open.
							if(isAlterarSenha(rs)){
								AlterarSenha alterar = new AlterarSenha(Senha.this, login);
								alterar.setVisible(true);
								if(alterar.getCancelar()){
								   return;
								}
							}

							Timestamp dataTimesTamp = rs.getTimestamp("usr_dataultimasenha");
							if (ParametrosGerais.getPrazoValidadeSenha() > 0) {
								if(null == dataTimesTamp || !Funcoes.validaPrazoSenha(new Date(dataTimesTamp.getTime()))){
									Funcoes.mensagem(Laboratorio.getInstancia(), "Sua senha expirou, favor cadastrar uma nova senha.", JOptionPane.WARNING_MESSAGE);
									AlterarSenha alterar = new AlterarSenha(Senha.this, login);
									alterar.setVisible(true);
									if(alterar.getCancelar()){
									   return;
									}
								}
							}
						} else {
							founded = SENHA_INCORRETA;
						}
					} else {
						founded = USUARIO_NOTFOUND;
					}
					// The result set is read completely and closed before the same Statement is
					// reused for the update and insert below.
					if (rs != null) {
						rs.close();
					}
					// Records the login: updates the last date and time and inserts a usuariologin
					// row with this station's code; atualizarLogoutUsuario later sets the logout
					// time on rows like this one.
					if (founded == OK) {
						try {
							Acesso.carregarAcessos(login);
							StringBuilder buf = new StringBuilder();
							buf.append("update usuario set usr_lastdtlogin=current_date, usr_lasttimelogin=current_time where upper(usr_codigo)=upper('" +
									StringUtil.textoDB(login) + "')");

							Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
							buf.setLength(0);

							buf.append("insert into usuariologin (usr_codigo, ulo_datahoralogin, est_codigo) values (" +
									StringUtil.textoDBEscape(login)+ ", current_timestamp, "+ Variaveis.codigoEstacao +")");
							Conexao.execute(Variaveis.filialPadrao, st, buf.toString());

							Conexao.arquivaSQL();

							// Sets the main window's shortcut icons according to the user's access
							// to each module code, so access rights must be loaded first.
							Laboratorio.setIconInfoConvenio(Acesso.getAcesso(InfoConvenio.getModuloAcesso()));
							Laboratorio.setIconOrcamento(Acesso.getAcesso(Long.parseLong("0000400000")));
							Laboratorio.setIconLancamento(Acesso.getAcesso(Long.parseLong("0000500000")));
							Laboratorio.setIconeSenhaAtendimento(Acesso.getAcesso(Long.parseLong("0000600000")));
							Laboratorio.setIconImpressora(Acesso.getAcesso(Long.parseLong("0000700000")));
						} catch (SQLException sqlex) {
							Conexao.anulaSQL();
						}
					}
				} catch (SQLException sqlex) {
					ErrorLogger.mostraMensagem(
							Senha.this, sqlex.getMessage(), sqlex.getStackTrace(), "Senha");
				} finally {
					Conexao.fecharStatement(st);
				}

				// OK closes the dialog and stops the clock; an unknown user gets the code field
				// selected, a wrong password gets the password field selected.
				if (founded == OK) {
					botaoPressionado = Senha.this.BOTAO_OK;
					if (saveLogin) {
						ParametrosLocais.setParametro("ultimoUsuario", login);
						ParametrosLocais.salvaParametros();
					}
					Senha.this.setVisible(false);
					relogio.stopRelogio();
				}
				else if (founded == USUARIO_NOTFOUND) {
					Funcoes.mensagem(Senha.this, "Usuário não localizado", JOptionPane.INFORMATION_MESSAGE);
					txtUsuario.selectAll();
					txtUsuario.grabFocus();
				} else {
					Funcoes.mensagem(Senha.this, "Senha incorreta", JOptionPane.INFORMATION_MESSAGE);
					txtSenha.selectAll();
					txtSenha.grabFocus();
				}
			}
		});

		botaoCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ((Variaveis.exportandoParaWeb || Variaveis.exportandoInterface) && (Laboratorio.getFilialExportaPDFWeb())) {
					Funcoes.mensagem(Senha.this,
							"Há PDFs de resultado sendo gerados (" + Laboratorio.getThreadCriaPdfWeb().getQuantidadeExportacao() + " restantes).\n" +
							"O sistema somente poderá ser fechado após a conclusão da geração dos PDFs.", JOptionPane.WARNING_MESSAGE);
				} else if ((Variaveis.exportandoParaWeb || Variaveis.exportandoInterface) && (!Laboratorio.getFilialExportaPDFWeb())) {
					Funcoes.mensagem(Senha.this,
							"Há html de resultado sendo gerados  (" + Laboratorio.getThreadCriaPdfWeb().getQuantidadeExportacao() + "  restantes).\n" +
							"O sistema somente poderá ser fechado após a conclusão da geração dos HTMLs.", JOptionPane.WARNING_MESSAGE);
				} else {
					botaoPressionado = Senha.this.BOTAO_CANCELAR;
					Senha.this.setVisible(false);
				}
			}
		});

		this.setName("Senha");
		botaoOK.setName("botaoOK");
		botaoCancelar.setName("botaoCancelar");
		txtSenha.setName("txtSenha");
		txtUsuario.setName("txtUsuario");
	}

	/**
	 * Replaces the fields' border with an antialiased 1.2-pixel rounded rectangle in corBorda,
	 * drawn one pixel inside the width and height so its right and bottom edges stay within the
	 * component.
	 */
	private void pintarBorda(Graphics g, int largura, int altura) {
		Graphics2D g2 = (Graphics2D) g;
		RenderingHints qualityHints =
				new RenderingHints(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
		qualityHints.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHints(qualityHints);
		g2.setStroke(new BasicStroke(1.2F));
		g2.setColor(corBorda);
		g2.drawRoundRect(0, 0, largura - 1,  altura - 1, 6, 6);
	}

	private boolean isAlterarSenha(ResultSet rs) throws SQLException {
		return rs.getBoolean("usr_alterasenha");
	}

	/**
	 * On a close request during an export, the warning is shown and super is skipped, so the
	 * default close handling never runs. Otherwise the clock is stopped and cleared before normal
	 * handling, and getRetorno keeps BOTAO_CANCELAR unless a login already set BOTAO_OK.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if ((Variaveis.exportandoParaWeb || Variaveis.exportandoInterface) && (Laboratorio.getFilialExportaPDFWeb())) {
				Funcoes.mensagem(Senha.this,
						"Há PDFs de resultado sendo gerados (" + Laboratorio.getThreadCriaPdfWeb().getQuantidadeExportacao() + " restantes).\n" +
						"O sistema somente poderá ser fechado após a conclusão da geração dos PDFs.", JOptionPane.WARNING_MESSAGE);
				this.setVisible(true);
				return;
			} else if ((Variaveis.exportandoParaWeb || Variaveis.exportandoInterface) && (!Laboratorio.getFilialExportaPDFWeb())) {
				Funcoes.mensagem(Senha.this,
						"Há html de resultado sendo gerados  (" + Laboratorio.getThreadCriaPdfWeb().getQuantidadeExportacao() + "  restantes).\n" +
						"O sistema somente poderá ser fechado após a conclusão da geração dos HTMLs.", JOptionPane.WARNING_MESSAGE);
				this.setVisible(true);
				return;
			}
			relogio.stopRelogio();
			relogio = null;
		}
		super.processWindowEvent(e);
	}

	/**
	 * Sets the logout time on every usuariologin row for this user code, matched ignoring case, at
	 * this station that has no logout yet; SQL errors are only printed.
	 */
	public static void atualizarLogoutUsuario(String ultimoLogin) {
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append("update usuariologin set ulo_datahoralogout = current_timestamp where ");
		buf.append("       upper(usr_codigo)=upper(" + StringUtil.textoDBEscape(ultimoLogin)).append(")");
		buf.append("   and est_codigo = ").append(Variaveis.codigoEstacao);
		buf.append("   and ulo_datahoralogout is null ");

		try {
			Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
			Conexao.arquivaSQL();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * With false, a successful login does not overwrite the saved ultimoUsuario parameter.
	 */
	public void setSaveLogin(boolean save) {
		saveLogin = save;
	}

	/**
	 * Returns BOTAO_OK only after a successful login, otherwise BOTAO_CANCELAR.
	 */
	public int getRetorno() {
		return botaoPressionado;
	}
	/**
	 * After a successful login this is the code as stored in the database; after a failed password
	 * attempt it holds the text that was typed.
	 */
	public String getLogin() {
		return login;
	}

	public String getNomeUsuario(){
		return nomeUsuario;
	}

	/**
	 * Recupera a filial pertecente ao usuário.
	 * 
	 * @return código da Filial
	 */
	public String getFilial() {
		return filial;
	}

	/**
	 * Must be set before jbInit runs to appear above the fields; the constructor already calls
	 * jbInit.
	 */
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
}
