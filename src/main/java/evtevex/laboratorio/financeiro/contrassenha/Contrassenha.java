/*
 * Swing form that turns a customer's password into a counter-password. It works in one of two
 * modes, chosen at construction: discount on exams, or minimum payment of a requisition. When
 * focus leaves the password field, the password is parsed. Long passwords yield a patient code and
 * a discount; in minimum-payment mode, short numeric ones load the requisition through
 * ContrasSenhaService. buscaDados then fills the requisition grid, whose rows carry extra values
 * that mostraInfoExame reads to fill the exam grid and the payment panel. The generate button asks
 * for a reason, computes the counter-password through ContrassenhaDesconto and records it through
 * the service, while controlaCampos keeps the enabling in step with status and
 * podeGerarContrassenha.
 */
package evtevex.laboratorio.financeiro.contrassenha;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.ContrassenhaDesconto;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.financeiro.ContrasSenhaService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class Contrassenha extends FrmPadrao
{
	// Tipo de contra senha, podendo ser solicitado no desconto ou pagamento
	// mínimo
	public static final int PAGAMENTOMINIMO = 1;
	public static final int EXAMES = 0;

	JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JPanel panelCentro = new JPanel(null);
	JButton buttonNovo = new JButton("Novo");
	JButton buttonGerar = new JButton("Gerar contrassenha");
	JButton buttonFechar = new JButton("Fechar");
	JLabel labelSenha = new JLabel("Senha:");
	TTextField txtSenha = new TTextField(11, TTextField.INTEIRO);
	JLabel labelPaciente = new JLabel("Paciente:");
	TTextField txtCodPaciente = new TTextField(15, TTextField.INTEIRO);
	JButton buttonBuscaPaciente = new JButton();
	JLabel labelValorPaciente = new JLabel();
	JLabel labelDesconto = new JLabel("Desconto:");
	JLabel labelValorDesconto = new JLabel();
	JLabel labelTotalPagar = new JLabel("Total a pagar:");
	JLabel labelValorTotalPagar = new JLabel("0,00");
	JLabel labelPagamento = new JLabel("Pagamento:");
	JLabel labelValorPagamento = new JLabel("0,00");
	JLabel labelPercentualConvenio = new JLabel("Percentual:");
	JLabel labelValorPercentualConvenio = new JLabel("00");
	JLabel labelPercentual = new JLabel("%");
	JTable tableRequisicao = new JTable();
	JTable tableExame = new JTable();
	JScrollPane scrollRequisicao = new JScrollPane(tableRequisicao);
	JScrollPane scrollExame = new JScrollPane(tableExame);
	/**
	 * Rows added by buscaDados hold eleven values although only three columns are titled. Indices
	 * 3 to 10 hold the Exames object and formatted money and percent strings, which
	 * mostraInfoExame reads back through the COLUNA_ constants.
	 */
	ModeloGridTable modeloRequisicao = new ModeloGridTable(new String[]
	{ "Código", "Data", "Convênio" });
	ModeloGridTable modeloExame = new ModeloGridTable(new String[]
	{ "Código", "Mat.", "Descrição" });
	JPanel panelRequisicao = new JPanel(new BorderLayout());
	JPanel panelExame = new JPanel(new BorderLayout());
	JPanel panelPagamento = new JPanel(null);
	JLabel labelTotal = new JLabel("Total:");
	JLabel labelPago = new JLabel("Pago:");
	JLabel labelPgDesconto = new JLabel("Desconto:");
	JLabel labelAcrescimo = new JLabel("Acréscimo:");
	JLabel labelValorTotal = new JLabel();
	JLabel labelValorPago = new JLabel();
	JLabel labelValorPgDesconto = new JLabel();
	JLabel labelValorPercentualDesconto = new JLabel();
	JLabel labelValorAcrescimo = new JLabel();
	JLabel labelValorPercentualAcrescimo = new JLabel();
	JLabel labelPercentual1 = new JLabel("%");
	JLabel labelPercentual2 = new JLabel("%");
	/**
	 * These are indices into modeloRequisicao rows as built in buscaDados. Index 6 (getDesconto)
	 * feeds the discount percentage label and 7 its value; 8 feeds the surcharge percentage and 9
	 * its value. Index 10, the convênio minimum percentage, has no constant here.
	 */
	final int COLUNA_EXAMES = 3;
	final int COLUNA_TOTAL = 4;
	final int COLUNA_PAGO = 5;
	final int COLUNA_DESCONTO = 6;
	final int COLUNA_VALORDESCONTO = 7;
	final int COLUNA_ACRESCIMO = 8;
	final int COLUNA_VALORACRESCIMO = 9;
	/**
	 * Starts at 1 and is set to 2 by Novo. controlaCampos enables the password, patient and search
	 * controls only while it is 2, so nothing can be typed until Novo is pressed.
	 */
	int status = 1;
	/**
	 * Defaults to 0, which equals EXAMES; the no-argument constructor relies on that.
	 */
	private int tipoContrassenha = 0;
	/**
	 * A new ContrasSenhaService is assigned here at each use rather than being reused.
	 */
	private ContrasSenhaService serviceContrassenha;

	/**
	 * Builds the discount-mode form. Any error during building is shown through ErrorLogger
	 * instead of being thrown, so the caller may receive a partly built form.
	 */
	public Contrassenha()
	{
		try
		{
			jbInit();

			Funcoes.criaBarraDescricao(this, "Contrassenha de Exames",
					"Validação de contrassenha de desconto",
					"financeiro/contra_senha.jpg");
		} catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"ContrassenhaExames");
		}
	}

	/**
	 * 
	 * @param tipoContrassenha
	 *        - Tipo de contra senha, podendo ser solicitado no desconto ou
	 *        pagamento mínimo
	 */
	public Contrassenha(int tipoContrassenha)
	{
		try
		{
			// Must be set before jbInit, which adds either the minimum-payment labels or the
			// discount labels depending on this value.
			this.tipoContrassenha = tipoContrassenha;
			jbInit();

			Funcoes.criaBarraDescricao(this, "Contrassenha de Pagamento Mínimo",
					"Validação de contrassenha de pagamento mínimo da requisição",
					"financeiro/contra_senha.jpg");
		} catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
					"ContrassenhaExames");
		}
	}

	/**
	 * Builds the layout, wires every listener and applies the initial enabling. panelCentro uses a
	 * null layout, so each child needs explicit bounds; the three large panels are sized by
	 * posicionaComponentes.
	 */
	public void jbInit() throws Exception
	{
		// layout principal
		this.setLayout(new BorderLayout());

		// adiciona componentes
		this.add(panelBotoes, BorderLayout.SOUTH);
		this.add(panelCentro, BorderLayout.CENTER);

		panelBotoes.add(buttonNovo);
		panelBotoes.add(buttonGerar);
		panelBotoes.add(buttonFechar);

		panelCentro.add(labelSenha);
		panelCentro.add(txtSenha);
		panelCentro.add(labelPaciente);
		panelCentro.add(txtCodPaciente);
		panelCentro.add(buttonBuscaPaciente);
		panelCentro.add(labelValorPaciente);
		// Only one of the two label sets is added. Both sets get the same row at y 50 below, so
		// they overlap in position but never appear together.
		if (tipoContrassenha == PAGAMENTOMINIMO)
		{
			panelCentro.add(labelTotalPagar);
			panelCentro.add(labelValorTotalPagar);
			panelCentro.add(labelPagamento);
			panelCentro.add(labelValorPagamento);
			panelCentro.add(labelPercentualConvenio);
			panelCentro.add(labelValorPercentualConvenio);
		} else
		{
			panelCentro.add(labelDesconto);
			panelCentro.add(labelValorDesconto);
			panelCentro.add(labelPercentual);
		}

		panelCentro.add(panelRequisicao);
		panelCentro.add(panelExame);
		panelCentro.add(panelPagamento);

		panelRequisicao.add(scrollRequisicao, BorderLayout.CENTER);
		panelExame.add(scrollExame, BorderLayout.CENTER);

		panelPagamento.add(labelTotal);
		panelPagamento.add(labelPago);
		panelPagamento.add(labelPgDesconto);
		panelPagamento.add(labelAcrescimo);
		panelPagamento.add(labelValorTotal);
		panelPagamento.add(labelValorPago);
		panelPagamento.add(labelValorPgDesconto);
		panelPagamento.add(labelValorPercentualDesconto);
		panelPagamento.add(labelValorAcrescimo);
		panelPagamento.add(labelValorPercentualAcrescimo);
		panelPagamento.add(labelPercentual1);
		panelPagamento.add(labelPercentual2);

		// define borda dos componentes
		panelRequisicao.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelExame.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelPagamento.setBorder(BorderFactory.createTitledBorder("Pagamentos"));

		// define dimensões dos campos
		labelSenha.setBounds(new Rectangle(5, 10, 69, 14));
		txtSenha.setBounds(new Rectangle(85, 8, 150, 20));

		labelPaciente.setBounds(new Rectangle(5, 31, 150, 14));
		txtCodPaciente.setBounds(new Rectangle(85, 29, 100, 20));
		buttonBuscaPaciente.setBounds(new Rectangle(186, 29, 20, 20));
		labelValorPaciente.setBounds(new Rectangle(207, 29, 240, 20));

		labelDesconto.setBounds(new Rectangle(5, 52, 79, 14));
		labelValorDesconto.setBounds(new Rectangle(85, 50, 69, 20));
		labelPercentual.setBounds(new Rectangle(155, 52, 20, 14));

		// pagamento
		labelTotalPagar.setBounds(new Rectangle(5, 52, 79, 14));
		labelValorTotalPagar.setBounds(new Rectangle(85, 50, 69, 20));

		labelPagamento.setBounds(new Rectangle(165, 52, 69, 14));
		labelValorPagamento.setBounds(new Rectangle(235, 50, 69, 20));

		labelPercentualConvenio.setBounds(new Rectangle(315, 52, 69, 14));
		labelValorPercentualConvenio.setBounds(new Rectangle(382, 50, 69, 20));

		labelTotal.setBounds(new Rectangle(5, 20, 69, 14));
		labelPago.setBounds(new Rectangle(5, 41, 69, 14));
		labelPgDesconto.setBounds(new Rectangle(130, 20, 69, 14));
		labelAcrescimo.setBounds(new Rectangle(130, 41, 69, 14));
		labelValorTotal.setBounds(new Rectangle(65, 18, 60, 20));
		labelValorPago.setBounds(new Rectangle(65, 39, 60, 20));
		labelValorPgDesconto.setBounds(new Rectangle(200, 18, 50, 20));
		labelValorPercentualDesconto.setBounds(new Rectangle(271, 18, 50, 20));
		labelValorAcrescimo.setBounds(new Rectangle(200, 39, 50, 20));
		labelValorPercentualAcrescimo.setBounds(new Rectangle(271, 39, 50, 20));
		labelPercentual1.setBounds(new Rectangle(251, 20, 14, 14));
		labelPercentual2.setBounds(new Rectangle(251, 41, 14, 14));

		// mnemonicos
		buttonNovo.setMnemonic('N');
		buttonGerar.setMnemonic('G');
		buttonFechar.setMnemonic('F');

		buttonBuscaPaciente.setFocusable(false);

		// alinhamento
		labelValorDesconto.setHorizontalAlignment(SwingConstants.RIGHT);
		labelValorPagamento.setHorizontalAlignment(SwingConstants.RIGHT);
		labelValorTotalPagar.setHorizontalAlignment(SwingConstants.RIGHT);
		labelValorPercentualConvenio.setHorizontalAlignment(SwingConstants.RIGHT);
		labelValorTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelValorPago.setHorizontalAlignment(SwingConstants.RIGHT);
		labelValorPgDesconto.setHorizontalAlignment(SwingConstants.RIGHT);
		labelValorPercentualDesconto.setHorizontalAlignment(SwingConstants.RIGHT);
		labelValorAcrescimo.setHorizontalAlignment(SwingConstants.RIGHT);
		labelValorPercentualAcrescimo.setHorizontalAlignment(SwingConstants.RIGHT);

		// liga model
		tableRequisicao.setModel(modeloRequisicao);
		tableExame.setModel(modeloExame);

		// define tamanhos
		modeloExame.setColumnSize(new int[]
		{ 60, 60, 0 }, tableExame);
		modeloRequisicao.setColumnSize(new int[]
		{ 80, 90, 0 }, tableRequisicao);

		// imagem pesquisa
		Funcoes.imagemPesquisa(buttonBuscaPaciente);

		// eventos
		posicionaComponentes();
		// With status still 1, this disables the input fields, and with no patient code it also
		// disables the generate button.
		controlaCampos();
		ScreenUtil.setBorda(
				new Component[]
				{ labelValorPaciente, labelValorDesconto, labelValorTotal, labelValorPago,
						labelValorPgDesconto, labelValorPercentualDesconto, labelValorAcrescimo,
						labelValorPercentualAcrescimo, labelValorTotalPagar, labelValorPagamento,
						labelValorPercentualConvenio }, BorderFactory.createTitledBorder(""));
		// Repositions the panels on every resize, because the null layout does not follow the
		// panel size on its own.
		panelCentro.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				posicionaComponentes();
			}
		});
		buttonFechar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only hides the form; the typed data and the grids stay as they are.
				setVisible(false);
			}
		});
		buttonBuscaPaciente.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buscaPaciente();
			}
		});
		buttonGerar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A missing password or patient clears the password and returns focus to it,
				// without generating anything.
				if (Funcoes.textoVazio(txtSenha.getText())
						|| Funcoes.textoVazio(txtCodPaciente.getText()))
				{
					txtSenha.setText("");
					ScreenUtil.requisitarFoco(txtSenha);
					return;
				}

				// Disabled while the reason dialog and the service calls run. It is re-enabled on
				// cancel and again after the try block, whether saving succeeded or failed.
				buttonGerar.setEnabled(false);

				String motivo = "";
				SolicitarMotivoContrassenha m = new SolicitarMotivoContrassenha(
						(Frame) getTopLevelAncestor());
				m.setVisible(true);

				// The dialog result is read as soon as setVisible returns; on cancel nothing is
				// generated or saved.
				if (!m.ok())
				{
					buttonGerar.setEnabled(true);
					return;
				} else
					motivo = m.getObs();

				// The counter-password is computed from the typed password alone. It is shown
				// before anything is saved, so it is displayed even if the insert below fails.
				String contra = ContrassenhaDesconto.gerarContraSenha(txtSenha.getText());
				Funcoes.mensagem(Contrassenha.this, "Contrassenha: " + contra, Funcoes.MENSAGEM_INFORMACAO);
				try
				{
					serviceContrassenha = new ContrasSenhaService();

					// Records the branch, the text of labelValorDesconto and the reason passed
					// through StringUtil.textoDB. The discount text is empty unless a password of
					// 10 or more characters set it.
					serviceContrassenha.inserirContrassenha(
							Variaveis.filialPadrao,
							labelValorDesconto.getText(),
							StringUtil.textoDB(motivo));

					// In minimum-payment mode, also updates the requisition record for this
					// password, passing Variaveis.login.
					if (tipoContrassenha == PAGAMENTOMINIMO)
					{
						serviceContrassenha.atualizarContrassenhaRequisicao(
								Variaveis.filialPadrao,
								txtSenha.getText(),
								Variaveis.login);
					}
				} catch (Exception ex)
				{
					try
					{
						// Conexao.anulaSQL is attempted first, and any failure of it is swallowed
						// so that the original error is the one reported.
						Conexao.anulaSQL();
					} catch (Exception e1)
					{
					}
					ErrorLogger.mostraMensagem(Contrassenha.this, ex.getMessage(),
							ex.getStackTrace(),
							"ContrassenhaExames");
				}

				buttonGerar.setEnabled(true);
			}
		});
		txtCodPaciente.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// An empty patient code means there is nothing to load.
				if (Funcoes.textoVazio(txtCodPaciente.getText()))
					return;
				// A password of 10 or more characters starting with "1" has already loaded the data
				// in the password's focus handler, so loading here is skipped to avoid a second query.
				if (!(txtSenha.getText().startsWith("1") && txtSenha.getText().length() >= 10))
					buscaDados();
			}
		});
		buttonNovo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				limpaCampos();
				// Setting status to 2 is what makes the input fields editable. limpaCampos runs
				// before this line, so its own controlaCampos call still sees the old status and
				// this later call applies the new one.
				status = 2;
				txtSenha.requestFocus();
				controlaCampos();
			}
		});

		// These three listeners refresh the payment panel and exam grid from the selected row on
		// focus, key release and click. buscaDados focuses the table after selecting row 0, which
		// reaches this focus handler.
		tableRequisicao.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				if (tableRequisicao.getSelectedRow() > -1)
					mostraInfoExame(tableRequisicao.getSelectedRow());
			}
		});
		tableRequisicao.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				if (tableRequisicao.getSelectedRow() > -1)
					mostraInfoExame(tableRequisicao.getSelectedRow());
			}
		});
		tableRequisicao.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (tableRequisicao.getSelectedRow() > -1)
					mostraInfoExame(tableRequisicao.getSelectedRow());
			}
		});
		txtSenha.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// Passwords shorter than 10 characters are not parsed. In minimum-payment mode, a
				// positive number is used as the key to look up a requisition.
				if (Funcoes.textoVazio(txtSenha.getText())
						|| txtSenha.getText().length() < 10)
				{
					if (PAGAMENTOMINIMO == tipoContrassenha)
					{
						try
						{
							if (!Funcoes.textoVazio(txtSenha.getText()))
							{
								// Integer.valueOf is reached only with fewer than 10 characters;
								// zero or negative values skip the lookup.
								if (Integer.valueOf(txtSenha.getText()) > 0)
									preencherContrassenha();
							}
						} catch (SQLException e1)
						{
							ErrorLogger.mostraMensagem(Contrassenha.this, e1.getMessage(),
									e1.getStackTrace(), "ContrassenhaExames");
						}
					}

				} else
				{
					// A password of 10 or more characters is parsed by position. With 1001215034,
					// characters 1 to 4 (0012) and 7 onward (034) form 0012034, which
					// Long.parseLong turns into patient 12034. Characters 5 and 6 (15) become the
					// discount 15.
					String senha = txtSenha.getText();

					// Only passwords starting with 1 carry a patient code; any other long password
					// clears the patient field, so the code must be typed or searched.
					if (senha.startsWith("1"))
					{
						Integer posicao = 7;
						String paciente = senha.substring(1, 5)
								+ senha.substring(posicao);
						if (Funcoes.isNumeric(paciente))
							txtCodPaciente.setText(String.valueOf(Long.parseLong(paciente)));

						// Called even when the extracted code was not numeric; buscaDados then
						// uses whatever the patient field already held, or returns if it is empty.
						buscaDados();
					} else txtCodPaciente.clear();

					// The patient field and its search button stay enabled only when no code was
					// derived, and in that case focus moves to the field.
					txtCodPaciente.setEnabled(Funcoes.textoVazio(txtCodPaciente.getText()));
					if (txtCodPaciente.isEnabled())
						txtCodPaciente.requestFocus();
					buttonBuscaPaciente.setEnabled(Funcoes.textoVazio(txtCodPaciente.getText()));

					// The discount is read from positions 5 and 6 for any long password, not only
					// for those starting with 1. A non-numeric pair leaves the previous discount
					// text in place.
					if (Funcoes.isNumeric(senha.substring(5, 7)))
						labelValorDesconto.setText(String.valueOf(Integer.parseInt(senha
								.substring(5, 7))));
				}
				// Recomputes the generate button now that the password, the patient or the
				// discount may have changed.
				controlaCampos();
			}
		});
	}

	/**
	 * Used in minimum-payment mode: looks up the requisition by the short numeric password and
	 * fills the total, the amount paid, the patient code and the convênio minimum percentage. A
	 * null result leaves every field unchanged. Setting the patient code here does not load the
	 * grids, because buscaDados runs only from the patient field's focus loss.
	 */
	private void preencherContrassenha() throws SQLException
	{
		serviceContrassenha = new ContrasSenhaService();
		ContrasSenhaRequisicaoVO contrasSenhaRequisicaoVO = serviceContrassenha
				.retornaContrassenhaRequisicao(Variaveis.filialPadrao, txtSenha.getText());

		if (contrasSenhaRequisicaoVO != null)
		{
			String valorTotalRequisicao = Funcoes.formataDecimal(contrasSenhaRequisicaoVO
					.getValorTotalRequisicao());
			labelValorTotalPagar.setText(valorTotalRequisicao);

			String valorPago = Funcoes.formataDecimal(contrasSenhaRequisicaoVO.getValorPago());
			labelValorPagamento.setText(valorPago);

			txtCodPaciente.setText(contrasSenhaRequisicaoVO.getPaciente().getCodigo()
					.toString());
			
			ScreenUtil.requisitarFoco(txtSenha);
			labelValorPercentualConvenio.setText(Funcoes.formataDecimal(contrasSenhaRequisicaoVO
					.getConvenio().getPercValorMinimoRequisicao().doubleValue()));
		}

	}

	/**
	 * Splits panelCentro into halves. For a 800 by 500 panel, the requisition panel gets 5,75 and
	 * size 395 by 421; the exam panel gets 400,75 and size 395 by 325; the payment panel starts at
	 * y 401 (75 + 325 + 1) with a fixed height of 95.
	 */
	private void posicionaComponentes()
	{
		// The patient name label stretches to 8 pixels short of the right edge (207 + width -
		// 215).
		labelValorPaciente.setBounds(new Rectangle(207, 29, panelCentro.getWidth() - 215, 20));

		panelRequisicao.setBounds(new Rectangle(5, 75, panelCentro.getWidth() / 2 - 5,
				panelCentro.getHeight() - 79));
		panelExame.setBounds(new Rectangle(panelCentro.getWidth() / 2, 75,
				panelCentro.getWidth() / 2 - 5, panelCentro.getHeight() - 75 - 100));
		panelPagamento.setBounds(new Rectangle(panelCentro.getWidth() / 2, panelExame.getY()
				+ panelExame.getHeight() + 1, panelCentro.getWidth() / 2 - 5, 95));

		panelRequisicao.revalidate();
	}

	/**
	 * Static module code for the discount mode. Parsing drops the leading zero, giving 600500000.
	 */
	public static long getModuloAcesso()
	{
		return Long.parseLong("0600500000"); // código do modulo
	}

	/**
	 * Returns the minimum-payment module code, which shares its leading digits with the access
	 * code that defineAcessos checks in that mode.
	 */
	public static long getModuloAcesso(int tipoContrassenha)
	{
		return Long.parseLong("0600600000"); // código do modulo
	}

	/**
	 * Shows or hides the generate button through an access check chosen by mode. This affects
	 * visibility only; the enabling set by controlaCampos still applies.
	 */
	public void defineAcessos()
	{
		if (tipoContrassenha == PAGAMENTOMINIMO)
			buttonGerar.setVisible(Acesso.getAcesso(Long.parseLong("0600600001")));
		else
			buttonGerar.setVisible(Acesso.getAcesso(Long.parseLong("0600500001")));
	}

	@Override
	public void pressioneiF2()
	{
		// Opens the patient search only while the patient code field has focus.
		if (txtCodPaciente.hasFocus())
			buscaPaciente();
	}

	private void buscaPaciente()
	{
		// A non-null result fills the code from its pac_codigo entry, and a null result leaves the
		// field as it was. Focus returns to the field in both cases, so leaving it afterwards runs
		// buscaDados.
		Hashtable resultado = Pesquisas.paciente(this.getTopLevelAncestor(),
				Variaveis.filialPadrao, true, false, false, false);

		if (resultado != null)
			txtCodPaciente.setText(resultado.get("pac_codigo").toString());
		txtCodPaciente.requestFocus();
	}

	/**
	 * Loads the patient's name, requisitions and the exams of each requisition into the grids. An
	 * unknown patient shows an error and returns focus to the code field, and a database error is
	 * reported through ErrorLogger.
	 */
	private void buscaDados()
	{
		if (Funcoes.textoVazio(txtCodPaciente.getText()))
			return;

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Both grids are cleared before querying, so an unknown patient or one with no
		// requisitions leaves them empty.
		modeloExame.clear();
		modeloRequisicao.clear();
		try
		{
			Statement st = Conexao.getStatement();
			Statement stExm = Conexao.getStatement();
			String paciente = new ContrasSenhaService().retornaPacienteNome(
					Variaveis.filialPadrao,
					txtCodPaciente.getText());
			if (!Funcoes.textoVazio(paciente))
			{
				serviceContrassenha = new ContrasSenhaService();
				List<RequisicaoContrassenhaVO> listaContrassenhaRequisicaoVO = serviceContrassenha
						.getDadosRequisicaoContrassenha(txtCodPaciente.getText());

				// With no requisitions, the looked-up name is still shown. Otherwise each row
				// overwrites the label with the name from its VO, so the last row's name remains.
				if (listaContrassenhaRequisicaoVO.isEmpty())
				{
					labelValorPaciente.setText(paciente);
				}
				for (RequisicaoContrassenhaVO contrassenhaRequisicaoVO : listaContrassenhaRequisicaoVO)
				{
					labelValorPaciente.setText(contrassenhaRequisicaoVO.getPacienteVO().getNome());
					String requisicao = contrassenhaRequisicaoVO.getRequisicaoVO().getCodigo()
							.toString();
					// carrega exames
					Exames e = serviceContrassenha.getDadosExameRequisicaoContrassenha(
							Variaveis.filialPadrao, requisicao);

					modeloRequisicao.addLine(
							new Object[]
							{ requisicao, 
								Funcoes.formataData(contrassenhaRequisicaoVO.getRequisicaoVO().getData()), 
								contrassenhaRequisicaoVO.getConvenioVO().getFantasia(),
								e, 
								Funcoes.formataDecimal(DBUtil.campoDouble(contrassenhaRequisicaoVO.getRequisicaoVO().getTotal())),
								Funcoes.formataDecimal(DBUtil.campoDouble(contrassenhaRequisicaoVO.getRequisicaoVO().getTotalPago())), 
								Funcoes.formataDecimal(DBUtil.campoDouble(contrassenhaRequisicaoVO.getRequisicaoVO().getDesconto())), 
								Funcoes.formataDecimal(DBUtil.campoDouble(contrassenhaRequisicaoVO.getRequisicaoVO().getValorDesconto())), 
								Funcoes.formataDecimal(DBUtil.campoDouble(contrassenhaRequisicaoVO.getRequisicaoVO().getAcrescimo())), 
								Funcoes.formataDecimal(DBUtil.campoDouble(contrassenhaRequisicaoVO.getRequisicaoVO().getValorAcrescimo())), 
								Funcoes.formataDecimal(DBUtil.campoDouble(contrassenhaRequisicaoVO.getConvenioVO().getPercValorMinimoRequisicao())) });
				}
			} else
			{
				Funcoes.mensagem(this, "Paciente não localizado", Funcoes.MENSAGEM_ERRO);
				txtCodPaciente.grabFocus();
			}
			// Selecting row 0 and focusing the table lets the table's focus listener fill the
			// detail panels for the first requisition.
			if (tableRequisicao.getRowCount() > 0)
				tableRequisicao.setRowSelectionInterval(0, 0);
			tableRequisicao.requestFocus();
			controlaCampos();
			st.close();
			stExm.close();
		} catch (SQLException exsql)
		{
			ErrorLogger.mostraMensagem(this, exsql.getMessage(), exsql.getStackTrace(),
					"ContrassenhaExames");
		}
		// Restores the cursor after both the success path and an SQLException.
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Copies the stored values of one requisition row into the payment panel, highlights an unpaid
	 * balance, and refills the exam grid from the row's Exames object.
	 */
	private void mostraInfoExame(int linha)
	{
		if (linha > modeloRequisicao.getRowCount())
			return;

		Exames exames = (Exames) modeloRequisicao.getValueAt(linha,
				Contrassenha.this.COLUNA_EXAMES);
		labelValorTotal.setText(modeloRequisicao.getValueAt(linha,
				Contrassenha.this.COLUNA_TOTAL).toString());
		labelValorPago.setText(modeloRequisicao.getValueAt(linha,
				Contrassenha.this.COLUNA_PAGO).toString());
		labelValorPgDesconto.setText(modeloRequisicao.getValueAt(linha,
				Contrassenha.this.COLUNA_VALORDESCONTO).toString());
		labelValorPercentualDesconto.setText(modeloRequisicao.getValueAt(linha,
				Contrassenha.this.COLUNA_DESCONTO).toString());
		labelValorAcrescimo.setText(modeloRequisicao.getValueAt(linha,
				Contrassenha.this.COLUNA_VALORACRESCIMO).toString());
		labelValorPercentualAcrescimo.setText(modeloRequisicao.getValueAt(linha,
				Contrassenha.this.COLUNA_ACRESCIMO).toString());

		// The paid amount turns red when the total exceeds it. For example, total 150,00 and paid
		// 100,00 compare as 150.0 > 100.0, so the label is highlighted; equal amounts clear the
		// highlight.
		if (Funcoes.isNumeric(labelValorTotal.getText())
				&& Funcoes.isNumeric(labelValorPago.getText())
				&& Double.parseDouble(Funcoes.limpaDecimal(labelValorTotal
						.getText())) > Double.parseDouble(labelValorPago.getText().replaceAll(
								",", ".")))
		{
			labelValorPago.setOpaque(true);
			labelValorPago.setBackground(Color.red);
		} else
		{
			labelValorPago.setOpaque(false);
			labelValorPago.setBackground(labelValorTotal.getBackground());
		}
		modeloExame.clear();

		// Lists the exam code, material description and exam description for each exam of the
		// requisition.
		for (int i = 0; i < exames.getExamesCount(); i++)
		{
			ExameRequisicaoVO e = exames.getExame(i);

			modeloExame.addLine(new String[]
			{ e.getExame().getCodigo(), e.getMaterial().getDescricao(),
					e.getExame().getDescricao() });
		}
	}

	/**
	 * Resets every field and grid to its starting text. The minimum-payment labels go back to 0,00
	 * and 00 rather than to empty.
	 */
	private void limpaCampos()
	{
		txtSenha.clear();
		txtCodPaciente.clear();
		labelValorPaciente.setText("");
		labelValorDesconto.setText("");
		labelValorTotal.setText("");
		labelValorPago.setText("");
		labelValorPgDesconto.setText("");
		labelValorPercentualDesconto.setText("");
		labelValorAcrescimo.setText("");
		labelValorPercentualAcrescimo.setText("");

		labelValorTotalPagar.setText("0,00");
		labelValorPagamento.setText("0,00");
		labelValorPercentualConvenio.setText("00");

		modeloRequisicao.clear();
		modeloExame.clear();

		controlaCampos();

		// Removes the red unpaid highlight that mostraInfoExame may have set.
		labelValorPago.setOpaque(false);
		labelValorPago.setBackground(labelValorTotal.getBackground());
	}

	/**
	 * Central enabling rule: the generate button follows podeGerarContrassenha, and the three
	 * input controls follow status.
	 */
	private void controlaCampos()
	{
		boolean podeGerarContrassenha = podeGerarContrassenha();
		buttonGerar.setEnabled(podeGerarContrassenha);
		txtSenha.setEnabled(status == 2);
		txtCodPaciente.setEnabled(status == 2);
		buttonBuscaPaciente.setEnabled(status == 2);
	}

	/**
	 * A patient code is always required. In discount mode, a password and a positive discount are
	 * also needed: password 1001215034 gives discount 15 and returns true, while a pair of 00 is
	 * stored as 0 and returns false.
	 */
	private boolean podeGerarContrassenha()
	{
		if (Funcoes.textoVazio(txtCodPaciente.getText()))
			return false;
		if (tipoContrassenha != PAGAMENTOMINIMO)
		{
			if (Funcoes.textoVazio(txtSenha.getText())
					|| labelValorDesconto.getText().isEmpty())
				return false;
			if (Long.parseLong(labelValorDesconto.getText()) <= 0)
				return false;
		}
		return true;
	}
}
