package evtevex.laboratorio.recepcao.coletar;
import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoExame;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.recepcao.selecionarimagem.SelecionarImagem;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.laboratorio.recepcao.util.MostrarObsDescricao;
import evtevex.laboratorio.recepcao.util.RenderColetarMaterial;
import evtevex.laboratorio.recepcao.util.RenderizarExameColeta;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Material collection screen.
 */
public class ColetarMaterial extends FrmPadrao implements ActionListener,
		ThreadFinalizadaListener {

	private JLabel labelObsColeta = new JLabel("Observações de coleta");

	/**
	 * panelCentro uses no layout manager. posicionaComponentes sets the bounds, at start and on
	 * every resize.
	 */
	public final JPanel panelCentro = new JPanel(null);

	protected final RenderColetarMaterial renderNormal = new RenderColetarMaterial();
	protected final RenderColetarMaterial renderUrgente = new RenderColetarMaterial();

	public static final JTable tableExame = new JTable();

	protected final JTextArea txtInfo = new JTextArea();

	protected final JButton buttonPergunta = new JButton("Perguntas");
	protected final JButton buttonNotificacao = new JButton("Notificação");

	protected final JPanel panelPergunta = new JPanel(new FlowLayout());

	protected final JScrollPane scrollUrgente = new JScrollPane(tableUrgente);
	protected final JScrollPane scrollNormal = new JScrollPane(tableNormal);
	protected final JScrollPane scrollExame = new JScrollPane(tableExame);
	protected final JScrollPane scrollInfo = new JScrollPane(txtInfo);

	protected final JPanel panelUrgente = new JPanel(new BorderLayout());
	protected final JPanel panelNormal = new JPanel(new BorderLayout());
	protected final JPanel panelExame = new JPanel(new BorderLayout());
	protected final JPanel panelInfo = new JPanel(new BorderLayout());
	protected final JPanel panelColetor = new JPanel(null);
	protected final JPanel panelBotoes = new JPanel(new BorderLayout());
	protected final JPanel panelBotoesA = new JPanel(new FlowLayout(FlowLayout.LEFT));
	protected final JPanel panelBotoesB = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	protected final DefaultListModel modeloUrgente = new DefaultListModel<>();
	protected final DefaultListModel modeloNormal = new DefaultListModel<>();

	/**
	 * Rows carry more columns than these three headers. This file uses 1 for the material, 3 for
	 * the exam, 4 for the collector, 5 for the time, 6 for external, 8 for the situation, 10 for
	 * the edit marker, 11 for the insurer, 12 for the printed label and 13 for the request exam.
	 */
	protected static final ModeloGridTable modeloExame = new ModeloGridTable(new String[] { "Código",
			"Mat.", "Exame" });

	protected final JButton buttonColetarTodos = new JButton("Coletar todos");
	protected final JButton buttonSalvar = new JButton("Salvar");
	protected final JButton buttonCancelar = new JButton("Cancelar");
	protected final JButton buttonFechar = new JButton("Fechar");

	protected final JButton buttonNaoColetado = new JButton("Não coletado");

	protected final JButton buttonBiometria = new JButton("Impressão digital");

	protected final JLabel labelSituacao = new JLabel("Situação:");
	protected final JLabel labelVSituacao = new JLabel();
	protected final JLabel labelUsuario = new JLabel("Usuário:");
	protected final JLabel labelVUsuario = new JLabel();
	protected final JLabel labelDataHora = new JLabel("Data/Hora:");
	protected final JLabel labelVDataHora = new JLabel();
	protected final JLabel labelRequisicao = new JLabel("Requisição:");
	protected final TTextField txtCodRequisicao = new TTextField(8, 1);
	protected final TAvisoLabel labelVPaciente = new TAvisoLabel();
	protected final JLabel labelIdade = new JLabel("Idade:");
	protected final JLabel labelVIdade = new JLabel();
	protected final JLabel labelSexo = new JLabel("Sexo:");
	protected final TAvisoLabel labelVSexo = new TAvisoLabel();

	protected final JLabel labelUsuarioReq = new JLabel("Usuário:");
	protected final JLabel labelVUsuarioReq = new JLabel();
	protected final JLabel labelConvenio = new JLabel("Convênio:");
	protected final JLabel labelVConvenio = new JLabel();
	protected final JLabel labelMedico = new JLabel("Médico:");
	protected final JLabel labelVMedico = new JLabel();

	protected MostrarObsDescricao mostrarObsDescricao = new MostrarObsDescricao(this);

	public JLabel labelClinicos = new JLabel("Clínicos:");
	public JTextArea txtClinicos = new JTextArea();
	public JScrollPane scrollClinicos = new JScrollPane(txtClinicos);

	public final JLabel labelMultiguia = ComponenteFactory.novoJLabel("", null,
			BorderFactory.createLineBorder(Color.RED));

	public JPanel panelObsColeta = ComponenteFactory.novoJPanelFlowLayout(0, labelObsColeta);

	protected final JToggleButton buttonChamar = new JToggleButton("Chamar");

	protected final JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções ▼", 'p', this);

	protected final JMenuItem itemFiltroEstacoes = ComponenteFactory.novoJMenuItem("Estações", this);
	protected final JMenuItem itemFiltroColeta = ComponenteFactory.novoJMenuItem("Coleta", this);
	protected final JMenuItem itemFiltroConvenios = ComponenteFactory.novoJMenuItem("Convênios", this);

	protected final JMenu itemTermoConsentimento = new JMenu(
			"Termo de consentimento");

	/**
	 * Configurando componentes
	 */
	public void jbInit() throws Exception {
		setName("ColetarMaterial");
		labelObsColeta.addMouseListener(mostrarObsDescricao);
		setLayout(new BorderLayout());
		// The collection-notes panel starts hidden.
		panelObsColeta.setVisible(false);
		Funcoes.criaBarraDescricao(this, "Coleta de material",
				"Coleta de materiais", "recepcao/coleta_material.jpg",
				this.labelFoto);
		add(panelCentro, BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.SOUTH);
		panelUrgente.add(scrollUrgente, BorderLayout.CENTER);
		panelNormal.add(scrollNormal, BorderLayout.CENTER);
		panelExame.add(scrollExame, BorderLayout.CENTER);
		panelExame.add(panelObsColeta, BorderLayout.SOUTH);
		panelInfo.add(scrollInfo, BorderLayout.CENTER);
		panelInfo.add(panelPergunta, BorderLayout.SOUTH);
		panelBotoes.add(panelBotoesA, BorderLayout.WEST);
		panelBotoes.add(panelBotoesB, BorderLayout.EAST);
		panelBotoesB.add(buttonColetarTodos);
		buttonColetarTodos.setName("buttonColetarTodos");
		panelBotoesB.add(buttonSalvar);
		buttonSalvar.setName("buttonSalvar");
		panelBotoesB.add(buttonCancelar);
		buttonCancelar.setName("buttonCancelar");
		panelBotoesB.add(buttonFechar);
		buttonFechar.setName("buttonFechar");
		panelBotoesA.add(buttonOpcoes);
		buttonOpcoes.setName("buttonOpcoes");
		panelBotoesA.add(buttonChamar);
		buttonChamar.setName("buttonChamar");
		panelBotoesA.add(buttonBiometria);
		buttonBiometria.setName("buttonBiometria");
		// The password button and label are added only for users with access.
		if (possuiAcesso()) {
			panelBotoesA.add(buttonSenha);
			panelBotoesA.add(lblSenhaGerada);
		}
		panelCentro.add(panelUrgente);
		panelCentro.add(panelNormal);
		panelCentro.add(panelExame);
		panelCentro.add(panelColetor);
		panelCentro.add(panelInfo);
		panelColetor.add(labelSituacao);
		panelColetor.add(labelVSituacao);
		panelColetor.add(labelUsuario);
		panelColetor.add(labelVUsuario);
		panelColetor.add(labelDataHora);
		panelColetor.add(labelVDataHora);
		panelColetor.add(buttonNaoColetado);
		buttonNaoColetado.setName("buttonNaoColetado");
		panelCentro.add(labelRequisicao);
		panelCentro.add(txtCodRequisicao);
		txtCodRequisicao.setName("txtCodRequisicao");
		panelCentro.add(buttonPesquisaRequisicao);
		buttonPesquisaRequisicao.setName("buttonPesquisaRequisicao");
		panelCentro.add(labelVPaciente);
		panelCentro.add(labelCamera);
		panelCentro.add(labelIdade);
		panelCentro.add(labelVIdade);
		panelCentro.add(labelSexo);
		panelCentro.add(labelVSexo);
		panelCentro.add(labelUsuarioReq);
		panelCentro.add(labelVUsuarioReq);
		panelCentro.add(labelClinicos);
		panelCentro.add(scrollClinicos);
		panelCentro.add(labelConvenio);
		panelCentro.add(labelVConvenio);
		panelCentro.add(labelMedico);
		panelCentro.add(labelVMedico);
		panelCentro.add(labelMultiguia);
		labelMultiguia.setVisible(false);
		labelMultiguia.setHorizontalAlignment(SwingConstants.CENTER);
		labelMultiguia.setForeground(Color.RED);
		txtClinicos.setBackground(labelVMedico.getBackground());
		txtClinicos.setName("txtClinicos");
		txtClinicos.setLineWrap(true);
		txtClinicos.setEditable(false);
		txtClinicos.setWrapStyleWord(true);
		scrollClinicos.setBorder(null);
		labelVUsuario.setToolTipText("F4 - alterar coletor");
		buttonChamar.addActionListener(this);
		buttonChamar.setName("buttonChamar");
		buttonSenha.addActionListener(this);
		buttonSenha.setName("buttonSenha");
		menuSenha.setName("menuSenha");
		menuSenha.add(itemSolicitarAtendimento);
		itemSolicitarAtendimento.setName("itemSolicitarAtendimento");
		menuSenha.add(itemSolicitarFila);
		itemSolicitarFila.setName("itemSolicitarFila");
		menuSenha.add(itemRepetirUltimaSenha);
		itemRepetirUltimaSenha.setName("itemRepetirUltimaSenha");
		menuSenha.add(itemChamarPacientePorNome);
		itemChamarPacientePorNome.setName("itemChamarPacientePorNome");
		menuPerguntas.setName("menuPerguntas");
		menuPerguntas.add(itemResponder);
		itemResponder.setName("itemResponder");
		menuPerguntas.add(itemVisualizar);
		itemVisualizar.setName("itemVisualizar");
		labelVSituacao.setOpaque(true);
		// modeloExame and tableExame are static, so rows left by an earlier instance of this
		// screen remain until they are cleared here.
		modeloExame.clear();
		acaoCancelar = false;
		montaMenuOpcoes();
		ScreenUtil.setBorda(new Component[] { labelVUsuario, labelVDataHora, labelVPaciente,
				labelVSituacao, labelVIdade, labelVMedico, labelVConvenio, labelVSexo, labelVUsuarioReq,
				txtClinicos }, BorderFactory.createTitledBorder(""));
		posicionaComponentes();
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK, true),
				"INFOREQUISICAO", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
							// The same glass pane instance is given to the dialog and is installed
							// again after setVisible returns.
							GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane().getGlassPane();
							InfoRequisicao info;
							if (getTopLevelAncestor() instanceof Frame) {
								info = new InfoRequisicao((Frame) getTopLevelAncestor(), glassPaneMensagem);
							} else {
								info = new InfoRequisicao((Dialog) getTopLevelAncestor(), glassPaneMensagem);
							}
							// The text is checked only for emptiness. Long.parseLong throws
							// NumberFormatException unless the text is digits.
							info.setRequisicao(Variaveis.filialPadrao, Long.parseLong(txtCodRequisicao.getText()));
							info.setVisible(true);
							getRootPane().setGlassPane(glassPaneMensagem);
						}
					}
				});
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2_PRESSIONADO",
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// F2 opens the search only when the request field is enabled and empty.
						// Otherwise it is passed to pressioneiF2.
						if (txtCodRequisicao.isEnabled()
								&& Funcoes.textoVazio(txtCodRequisicao)) {
							pesquisar();
						} else {
							pressioneiF2();
						}
					}
				});
		buttonColetarTodos.setMnemonic('T');
		buttonSalvar.setMnemonic('S');
		buttonCancelar.setMnemonic('C');
		buttonFechar.setMnemonic('F');
		buttonNaoColetado.setMnemonic('N');
		buttonBiometria.setMnemonic('g');
		panelUrgente.setBorder(BorderFactory.createTitledBorder("Urgentes"));
		panelNormal.setBorder(BorderFactory.createTitledBorder("Normal"));
		panelExame.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelInfo.setBorder(BorderFactory.createTitledBorder("Informações de coleta"));
		panelColetor.setBorder(BorderFactory.createTitledBorder("Coleta"));
		tableUrgente.setModel(modeloUrgente);
		tableUrgente.setName("tableUrgente");
		tableNormal.setModel(modeloNormal);
		tableNormal.setName("tableNormal");
		tableExame.setModel(modeloExame);
		tableExame.setName("tableExame");
		tableExame.setDefaultRenderer(Object.class, new RenderizarExameColeta(3, 6, "*", 8));
		tableExame.setToolTipText("Ctrl + H - informações do exame");

		tableNormal
				.setToolTipText("<html>Ctrl + I - Informaçoes da requisição<br>F2 - Localizar requisição</html>");
		tableUrgente.setToolTipText(tableNormal.getToolTipText());

		tableNormal.setName("tableNormal");
		tableNormal.setFixedCellHeight(50);
		// Urgent rows are 66 pixels tall when the urgent-situation filter is in use, matching the
		// extra situation line enabled on renderUrgente below.
		tableUrgente
				.setFixedCellHeight(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente) ? 66
						: 50);
		tableNormal.setCellRenderer(renderNormal);
		tableUrgente.setCellRenderer(renderUrgente);
		modeloExame.setColumnSize(new int[] { 60, 35, 0 }, tableExame);
		txtInfo.setName("txtInfo");
		txtInfo.setWrapStyleWord(true);
		txtInfo.setLineWrap(true);
		txtInfo.setBackground(scrollInfo.getBackground());

		txtInfo.setFocusable(false);
		txtInfo.setEditable(false);
		txtInfo.setBorder(null);
		scrollInfo.setBorder(null);
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "AlterarColetor",
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						AlterarColetor alterar = new AlterarColetor((Frame) getTopLevelAncestor());
						alterar.setOcultarBotaoCancelar(Acesso.getAcesso(ACESSO_IGNORAR_COLETOR));
						alterar.setVisible(true);
						if (alterar.isOK()) {
							loginColetor = alterar.getLogin();
							// The label is updated only when a collector is already shown. An
							// empty label stays empty after the change.
							if (!Funcoes.textoVazio(labelVUsuario.getText())) {
								labelVUsuario.setText(loginColetor);
							}
						}
					}
				});
		buttonPesquisaRequisicao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pesquisar();
			}
		});
		buttonPesquisaRequisicao.setName("buttonPesquisaRequisicao");
		buttonPergunta.setMnemonic('P');
		buttonPergunta.setName("buttonPergunta");
		panelPergunta.add(buttonPergunta);
		buttonNotificacao.setMnemonic('N');
		buttonNotificacao.setName("buttonNotificacao");
		panelPergunta.add(buttonNotificacao);
		// The questions panel starts hidden.
		panelPergunta.setVisible(false);

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		itemIgnorarBoxColeta.addActionListener(this);
		itemOrdenarPorDataAlteracao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The choice is saved as a tagged string in the user parameters and persisted
				// before the running thread is updated.
				String tmp = "<ordenarporalteracao>"
						+ itemOrdenarPorDataAlteracao.isSelected()
						+ "</ordenarporalteracao>";
				ParametrosUsuarios.setValor("ColetarMaterial.ordenarPorAlteracao", tmp);
				ParametrosUsuarios.salvarParametros(true);
				thread.setOrdenarPorDataAlteracao(itemOrdenarPorDataAlteracao.isSelected());
			}
		});
		itemOrdenarPorDataAlteracao.setName("itemOrdenarPorDataAlteracao");
		itemIgnorarBoxColeta.setName("itemIgnorarBoxColeta");
		buttonPergunta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menuPerguntas.show(panelPergunta, buttonPergunta.getX(),
						buttonPergunta.getY() + buttonPergunta.getHeight());
			}
		});
		buttonPergunta.setName("buttonPergunta");
		buttonFechar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The thread is told to stop before the screen is hidden.
				if (thread != null) {
					thread.setStop(true);
				}
				setVisible(false);
			}
		});
		buttonFechar.setName("buttonFechar");
		buttonCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Funcoes
						.mensagem(ColetarMaterial.this,
								"As informações adicionadas serão perdidas.", 4) == 0) {
					cancelar();
				}
			}
		});
		buttonCancelar.setName("buttonCancelar");
		buttonSalvar.setName("buttonSalvar");
		buttonSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A row counts as printed only if column 12 is true and its situation is T, R or
				// F. Column 12 must be a non-null Boolean, because unboxing a null throws.
				int qtdeImpressa = 0;
				for (int i = 0; i < modeloExame.getRowCount(); i++) {
					Boolean isEtiquetaImpressa = (Boolean) modeloExame
							.getValueAt(i, 12);
					String situacao = (String) modeloExame.getValueAt(i, 8);
					if ((isEtiquetaImpressa)
							&& (situacao.equalsIgnoreCase("T")
									|| situacao.equalsIgnoreCase("R") || situacao
									.equalsIgnoreCase("F"))) {
						qtdeImpressa++;
					}
				}

				// The count of unprinted rows includes printed rows in any other situation. For
				// example, with 3 rows, 2 printed in T and 1 unprinted, the counts are 2 and 1, so
				// access is validated.
				int qtdeNaoImpressa = modeloExame.getRowCount() - qtdeImpressa;

				/* Se houver etiquetas impressas e também etiquetas não impressas,
				verifica o acesso para alterar a situação sem impressão de etiqueta.
				*/
				boolean validandoAcesso = qtdeImpressa > 0 && qtdeNaoImpressa > 0 && naoAlterarSituacaoExameSemEtiqueta();
				salvar(validandoAcesso);
			}
		});
		buttonColetarTodos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				coletarTodos();
			}
		});
		buttonColetarTodos.setName("buttonColetarTodos");
		itemObs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Funcoes.isNumeric(txtCodRequisicao.getText())) {
					ObservacaoColeta obs = new ObservacaoColeta(
							(Frame) getTopLevelAncestor(), Variaveis.filialPadrao);
					obs.setLocationRelativeTo(ColetarMaterial.this);
					obs.setRequisicao(Variaveis.filialPadrao, txtCodRequisicao.getText());
					obs.setObs(observacaoSelecionada);
					obs.setVisible(true);
					if (obs.isOK()) {
						observacaoSelecionada = obs.getObs();
					}
				}
			}
		});
		itemObs.setName("itemObs");
		itemResponder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow() > -1) {
					DadosExames dados = (DadosExames) modeloExame.getValueAt(
							tableExame.getSelectedRow(), 3);
					String pergunta = dados.getRespostaPergunta();
					if (!Funcoes.textoVazio(dados.getPerguntas())
							&& Funcoes.textoVazio(pergunta)) {
						mostraPerguntas(dados.getPerguntas(), false,
								tableExame.getSelectedRow());
					} else if (!Funcoes.textoVazio(pergunta)) {
						mostraPerguntas(pergunta, false, tableExame.getSelectedRow());
					}
				}
			}
		});
		itemResponder.setName("itemResponder");
		itemVisualizar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow() > -1) {
					DadosExames d = (DadosExames) modeloExame.getValueAt(
							tableExame.getSelectedRow(), 3);
					if (!Funcoes.textoVazio(d.getRespostaPergunta())) {
						mostraPerguntas(d.getRespostaPergunta(), true, tableExame.getSelectedRow());
					}
				}
			}
		});
		itemVisualizar.setName("itemVisualizar");
		// Without a layout manager, children keep stale bounds unless they are placed again on
		// resize.
		panelCentro.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				posicionaComponentes();
			}
		});
		tableUrgente.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						// Intermediate selection events are ignored, so the request loads once per
						// final selection.
						if (e.getValueIsAdjusting()) {
							return;
						}
						// isCarregandoRequisicao is true only while a selection is being loaded.
						isCarregandoRequisicao = true;
						if (tableUrgente.getSelectedIndex() > -1) {
							atualizaDadosSelecaoUrgente();
							adicionarModelosTermoConsentimentoNoMenuImprimir();
						} else {
							setarCorPretaObsColeta();
							itemTermoConsentimento.removeAll();
						}
						isCarregandoRequisicao = false;
					}
				});
		tableNormal.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (e.getValueIsAdjusting()) {
							return;
						}
						isCarregandoRequisicao = true;
						atualizaTableNormal();
						isCarregandoRequisicao = false;
					}
				});
		tableExame.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						mostraInfoExame();

						// The menu text switches between singular and plural based on how many
						// rows are selected.
						if (tableExame.getSelectedRows().length > 1) {
							itemImprimirEtqColetaExame.setText("Etiqueta de coleta (selecionadas)");
							itemImprimirEtqTriagemExame.setText("Etiqueta de triagem (selecionadas)");
						} else {
							itemImprimirEtqColetaExame.setText("Etiqueta de coleta (selecionada)");
							itemImprimirEtqTriagemExame.setText("Etiqueta de triagem (selecionada)");
						}
					}
				});
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK, true),
				"TELA_INFORMACAO_EXAME", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The dialog opens even when no exam row is selected.
						InfoExame info = new InfoExame((JFrame) getTopLevelAncestor());
						if (tableExame.getSelectedRow() > -1) {
							DadosExames d = (DadosExames) modeloExame.getValueAt(
									tableExame.getSelectedRow(), 3);
							DadosMaterial m = (DadosMaterial) modeloExame.getValueAt(
									tableExame.getSelectedRow(), 1);
							DadosConvenios c = (DadosConvenios) modeloExame
									.getValueAt(tableExame.getSelectedRow(), 11);
							// The insurer in column 11 is optional. Without it, only the exam is
							// shown.
							if (c != null) {
								info.setExame(d, m, c);
							} else {
								info.setExame(d);
							}
						}
						info.setVisible(true);
					}
				});
		txtCodRequisicao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Temporary focus loss and moving focus to Fechar do not look up the code, so
				// closing the screen does not trigger a search.
				if (!e.isTemporary()
						&& e.getOppositeComponent() != buttonFechar
						&& !Funcoes.textoVazio(txtCodRequisicao.getText())) {
					posicionaCodigo(txtCodRequisicao.getText());
				}
			}
		});
		buttonNaoColetado.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow() > -1) {
					int linha = tableExame.getSelectedRow();

					// When the parameter is active, a row whose label (column 12) was not printed
					// cannot change situation. The same guard is repeated in the recollection and
					// external actions and inside the loop below.
					if (!(Boolean) modeloExame.getValueAt(linha, 12) && naoAlterarSituacaoExameSemEtiqueta()){
						msgNaoAlterarSituacaoExameSemEtiqueta(false, 0);
						return;
					}

					String situacao = modeloExame.getValueAt(linha, 8).toString();
					if (situacao.equals("A") || situacao.equals("C")
							|| situacao.equals("L") || situacao.equals("E")
							|| situacao.equals("I") || situacao.equals("P")
							|| situacao.equals("N")) {
						return;
					}
					// The collection time is set once, on the first change, and reused for later
					// changes on this screen.
					if (dataHoraColetaNovosExames == null) {
						dataHoraColetaNovosExames = new Date();
					}

					Integer[] linhasMaterial = pegaLinhasParaAlterar(linha,
							situacao);
					if (linhasMaterial.length > 1) {
						int mensagem = Funcoes
								.mensagem(ColetarMaterial.this,
										"Deseja alterar os outros exames com o mesmo material para a nova situação?",
										4);
						// Any reply other than 1 keeps every row with the same material. A reply
						// of 1 narrows the change to the selected row only, and the length check
						// in the loop below relies on that single-element array.
						if (mensagem == 1) {
							linhasMaterial = new Integer[] { tableExame.getSelectedRow() };
						}
					}
					if (situacao.equals("T") || situacao.equals("F")
							|| situacao.equals("R")) {
						if (Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) && situacao.equals("R") ) {
							Funcoes.mensagem(ColetarMaterial.this, "Usuário não possui permissão para alterar a situação de um exame em recoleta!", 1);
							return;
						}

						int codigoMaterial = ((DadosMaterial) modeloExame.getValueAt(linha, 1))
								.getCodigo();
						DadosRequisicao req = achaObjetoRequisicao(requisicaoSelecionada());

						if (req != null) {
							// This check applies only under the SALUX protocol. A null flag lets
							// collection proceed, and only an explicit false blocks it.
							if (ParametrosGerais.getProtocoloIntegracaoHospital().equals(ProtocoloIntegracaoHospital.SALUX)
									&& req.getEmColetaSalux() != null && !req.getEmColetaSalux()){
								Funcoes.mensagem(ColetarMaterial.this,
										"A Requisição deve estar 'EM COLETA' para que seus exames sejam coletados!",
										2);
								return;
							}

							boolean exige = false;
							// This loop runs only while the request has no verified fingerprint
							// and the patient has one on record. It stops at the first row in T
							// with the same material whose exam requires it.
							for (int i = 0; i < modeloExame.getRowCount() && !req.isBiometriaVerificada()
									&& biometriaPaciente!=null && !Funcoes.textoVazio(biometriaPaciente); i++) {
								if (codigoMaterial == ((DadosMaterial) modeloExame
										.getValueAt(i, 1)).getCodigo()
										&& modeloExame.getValueAt(i, 8).equals(
												"T")) {
									DadosExames exame = (DadosExames) modeloExame
											.getValueAt(i, 3);
									if (exame.isObrigaBiometriaPaciente()) {
										exige = true;
										break;
									}
								}
							}
							if (exige) {
								Funcoes.mensagem(ColetarMaterial.this,
										"Há exames que exigem a impressão digital do paciente.",
										2);
								if (!verificaImpressaoDigital()) {
									return;
								}

								// The flag is stored on the request, so the fingerprint is asked
								// at most once per request, not once per material.
								req.setBiometriaVerificada(true);
							}
						}
						labelVUsuario.setText(loginColetor);
						labelVDataHora.setText(Funcoes.formataData(new Date())
								+ " "
								+ Funcoes.formataHora(new Date(), false));
						// Toggle rule for the collect branch: a row in T goes back to " ", and a
						// row in F or R becomes T. Together with the else branch below, which
						// writes F, repeated presses on one row cycle " " → F → T → " ".
						String novaSituacao = situacao.equals("T") ? " " : "T";
						for (int i = 0; i < modeloExame.getRowCount(); i++) {

							// The per-row form of the printed-label guard. Rows skipped here keep
							// their situation even when they share the material.
							if (!(Boolean) modeloExame.getValueAt(i, 12) && naoAlterarSituacaoExameSemEtiqueta()){
								continue;
							}

							String situacaoAtual = modeloExame.getValueAt(i, 8) == null ? " "
									: modeloExame.getValueAt(i, 8).toString();

							// Se situação atual for A,C,L,E,I,P,N não será alterada
							// Se situação for R, não é alterada quando o usuário possui o acesso de não alterar recoleta
							if (situacaoAtual.equals("A") || situacaoAtual.equals("C")
									|| situacaoAtual.equals("L") || situacaoAtual.equals("E")
									|| situacaoAtual.equals("I") || situacaoAtual.equals("P")
									|| situacaoAtual.equals("N") || (Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) && situacaoAtual.equals("R"))) {
								continue;
							}

							if (codigoMaterial == ((DadosMaterial) modeloExame
									.getValueAt(i, 1)).getCodigo()
									&& ((modeloExame.getValueAt(i, 8).equals("T") || novaSituacao
											.equals("T")))
									&& (linhasMaterial.length != 1 || i == tableExame
											.getSelectedRow())) {
								DadosExames exame = (DadosExames) modeloExame
										.getValueAt(i, 3);
								DadosMaterial material = (DadosMaterial) modeloExame
										.getValueAt(i, 1);
								DadosExameRequisicao exameRequisicao = (DadosExameRequisicao) modeloExame
										.getValueAt(i, 13);

								if (situacao.equals("T")) {
									String descricaoMaterial = null;
									if (material != null
											&& material.getSolicitar()
											&& Funcoes.textoVazio(exameRequisicao
													.getDescricaoMaterial())) {
										descricaoMaterial = pedirDescricaoMaterial(
												descricaoMaterial, exame.getCodigo(), exame.getDescricao());
									}
									// descricaoMaterial stays null unless the prompt above ran. In
									// every other case this call writes null over any earlier
									// description.
									exameRequisicao.setDescricaoMaterial(descricaoMaterial);
									modeloExame.getValueAt(linha, 13);
								}
								// The delivery date is recalculated only when leaving T or F. The
								// values it needs come from req, the material and the exam on this
								// row.
								if (situacao.equals("T") || situacao.equals("F")) {
									Date novaDataHoraEntregaPrevista = recalculaDataEntrega(
											exameRequisicao.getDataHoraEntregraPrevista(),
											Variaveis.filialPadrao,
											exame.getCodPrazo(),
											exameRequisicao.getExame().getCodigo(),
											String.valueOf(material.getCodigo()),
											String.valueOf(req.getConvenio().getCodigo()),
											req.getCodigoDestino());
									((DadosExameRequisicao) modeloExame.getValueAt(i, 13))
										.setDataHoraEntregraPrevista(novaDataHoraEntregaPrevista);
								}
								modeloExame.setValueAt(loginColetor, i, 4);
								modeloExame.setValueAt(new Date(), i, 5);

								modeloExame.setValueAt(" ", i, 8);

								// Every change in this file writes "*" to column 10 along with the
								// edit. New row edits should keep doing the same.
								modeloExame.setValueAt("*", i, 10);
								modeloExame.setValueAt(situacao.equals("T") ? " "
										: "T", i, 8);
							}
						}
						mudaBotaoColeta(
								modeloExame.getValueAt(linha, 8).toString(),
								new Date());
					} else {
						// In this branch every row in linhasMaterial becomes F. The collector, the
						// collection time and the planned delivery date are cleared for each of
						// them.
						for (int linhaAlterar : linhasMaterial) {
							labelVUsuario.setText("");
							labelVDataHora.setText("");
							modeloExame.setValueAt("", linhaAlterar, 4);
							modeloExame.setValueAt(null, linhaAlterar, 5);

							modeloExame.setValueAt("*", linhaAlterar, 10);
							modeloExame.setValueAt("F", linhaAlterar, 8);
							mudaBotaoColeta(
									modeloExame.getValueAt(linhaAlterar, 8).toString(),
									null);
							((DadosExameRequisicao) modeloExame.getValueAt(linhaAlterar, 13))
									.setDataHoraEntregraPrevista(null);
						}
					}
					tableExame.repaint();
				}
			}
		});
		itemImagens.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (possuiLinhaSelecionada()) {
					DadosRequisicao req = achaObjetoRequisicao(requisicaoSelecionada());
					SelecionarImagem sel = SelecionarImagem
							.novaInstancia(getTopLevelAncestor());
					if (sel != null) {
						sel.setRequisicao(Variaveis.filialPadrao,
								String.valueOf(req.getCodigo()), null);
						sel.setVisible(true);
					}
				}
			}
		});
		itemRecoleta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow() > -1) {
					int linha = tableExame.getSelectedRow();

					if (!(Boolean) modeloExame.getValueAt(linha, 12) && naoAlterarSituacaoExameSemEtiqueta()){
						msgNaoAlterarSituacaoExameSemEtiqueta(false, 0);
						return;
					}

					// This assigns the field situacao, not a local variable. The loop below
					// overwrites it row by row.
					situacao = modeloExame.getValueAt(linha, 8).toString();
					if (situacao.equals("N") || situacao.equals("A")
							|| situacao.equals("C") || situacao.equals("L")
							|| situacao.equals("E") || situacao.equals("I")
							|| situacao.equals("P")) {
						return;
					}
					String materialSelecinado = modeloExame.getValueAt(linha, 1).toString();

					// Rows are grouped by the material's toString text, compared
					// case-insensitively below. The collect action instead compares material
					// codes.
					int qtdeExamesMesmoMaterial = getQuantidadeExamesMaterial(materialSelecinado);
					if (qtdeExamesMesmoMaterial > 1) {
						int resp = Funcoes
								.mensagem(
										ColetarMaterial.this,
										"Deseja alterar os outros exames com o mesmo material para a nova situação?",
										4);
						// A reply of 0 confirms. Every unlocked row with the same material then
						// goes to R, and its collector and time are cleared.
						if (resp == 0) {
							for (int i = 0; i < modeloExame.getRowCount(); i++) {
								situacao = modeloExame.getValueAt(i, 8).toString();

								if (situacao.equals("N")
										|| situacao.equals("A")
										|| situacao.equals("C")
										|| situacao.equals("L")
										|| situacao.equals("E")
										|| situacao.equals("I")
										|| situacao.equals("P")) {
									continue;
								}

								String materialLinha = modeloExame.getValueAt(i, 1).toString();
								if (!materialSelecinado.equalsIgnoreCase(materialLinha)) {
									continue;
								}

								modeloExame.setValueAt("", i, 4);
								modeloExame.setValueAt(null, i, 5);
								modeloExame.setValueAt("*", i, 10);
								modeloExame.setValueAt("R", i, 8);
							}
						} else {
							modeloExame.setValueAt("", linha, 4);
							modeloExame.setValueAt(null, linha, 5);
							modeloExame.setValueAt("*", linha, 10);
							modeloExame.setValueAt("R", linha, 8);
						}
					} else {
						modeloExame.setValueAt("", linha, 4);
						modeloExame.setValueAt(null, linha, 5);
						modeloExame.setValueAt("*", linha, 10);
						modeloExame.setValueAt("R", linha, 8);

						modeloExame.setValueAt(null, linha, 15);
						modeloExame.setValueAt(null, linha, 16);
						modeloExame.setValueAt(false, linha, 17);
					}
					labelVUsuario.setText("");
					labelVDataHora.setText("");
					mudaBotaoColeta(
							modeloExame.getValueAt(linha, 8).toString(), null);
					tableExame.repaint();
				}
			}
		});
		itemMarcarExterno.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow() > -1) {
					int linha = tableExame.getSelectedRow();

					if (!(Boolean)modeloExame.getValueAt(linha, 12) && naoAlterarSituacaoExameSemEtiqueta()){
						msgNaoAlterarSituacaoExameSemEtiqueta(false, 0);
						return;
					}

					String situacao = modeloExame.getValueAt(linha, 8).toString();
					if (situacao.equals("N") 
							|| situacao.equals("A")
							|| situacao.equals("C") 
							|| situacao.equals("L")
							|| situacao.equals("E") 
							|| situacao.equals("I")
							|| situacao.equals("P")) {
						return;
					}
					// A row is external when column 6 holds "*". The same marker is written back
					// together with the external flag on column 13's object.
					boolean externo = modeloExame.getValueAt(linha, 6) != null
							&& modeloExame.getValueAt(linha, 6).toString()
									.equals("*");

					int qtdeExamesMesmoMaterial = getQuantidadeExamesMaterial(modeloExame.getValueAt(linha, 1).toString());
					
					if (qtdeExamesMesmoMaterial > 1) {
						String mensagem = "Deseja alterar os outros exames com o mesmo material como externo?";
						if (externo) {
							mensagem = "Deseja remover a identificação de material externo de outros exames com o mesmo material?";
						}
						int resp = Funcoes.mensagem(ColetarMaterial.this,
								mensagem, 4);
						if (resp == 0) {
							for (int i = 0; i < modeloExame.getRowCount(); i++) {
								modeloExame.setValueAt(!externo ? "*" : "", i,
										6);
								modeloExame.setValueAt("*", i, 10);
								((DadosExameRequisicao) modeloExame.getValueAt(
										i, 13)).setExterno(!externo);
							}
						} else {
							modeloExame.setValueAt(!externo ? "*" : "", linha,
									6);
							modeloExame.setValueAt("*", linha, 10);
							((DadosExameRequisicao) modeloExame.getValueAt(linha, 13))
									.setExterno(!externo);
						}
					} else {
						modeloExame.setValueAt(!externo ? "*" : "", linha, 6);
						modeloExame.setValueAt("*", linha, 10);
						((DadosExameRequisicao) modeloExame.getValueAt(linha, 13)).setExterno(!externo);
					}
					tableExame.repaint();
				}
			}
		});
		labelCamera.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				showFotoPaciente(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				showFotoPaciente(false);
			}
		});
		// A non-empty filter is shown by renaming its menu item to "ativo".
		if (!Funcoes.textoVazio(filtroEstacoes)) {
			itemFiltroEstacoes.setText("Estações ativo");
		}
		if (!Funcoes.textoVazio(filtroColeta)) {
			itemFiltroColeta.setText("Coleta ativo");
		}
		if (!Funcoes.textoVazio(filtroConvenios)) {
			itemFiltroConvenios.setText("Convênio ativo");
		}
		itemIgnorarBoxColeta.setSelected(ParametrosLocais
				.isTrue("ignorarBoxColetarMaterial"));
		renderUrgente.setIgnorarBoxColeta(itemIgnorarBoxColeta.isSelected());
		// Only the urgent renderer shows the situation. The ignore-box setting applies to both
		// lists.
		renderUrgente.setApresentarSituacao(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente));
		renderNormal.setIgnorarBoxColeta(itemIgnorarBoxColeta.isSelected());
		// Fields are disabled before buscaDados loads the lists.
		controlaCampos(false);
		buscaDados();
		buttonBiometria.addActionListener(this);
		buttonSenha.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removing the item first keeps it in the menu at most once. It is added back only
				// when the panel returned an identifier.
				menuSenha.remove(itemUtilizarSenha);

				if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas
						.getIdentificador())) {
					itemUtilizarSenha.setText(getSenha());
					menuSenha.add(itemUtilizarSenha);
				}

				menuSenha.show(buttonSenha.getParent(), buttonSenha.getX(),
						buttonSenha.getY() + buttonSenha.getHeight());
			}
		});
		itemSolicitarAtendimento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				painelSenhaSolicitarAtendimento();
			}
		});
		itemSolicitarFila.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				painelSenhaSolicitarFila();
			}
		});
		itemRepetirUltimaSenha.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				painelRepetirUltimaSenha();
			}
		});
		itemChamarPacientePorNome.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				painelChamarPacientePorNome();
			}
		});
		itemUtilizarSenha.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				utilizarSenha();
			}
		});
		// Listeners are registered last, after all components and data are in place.
		montaListener();
	}

}
