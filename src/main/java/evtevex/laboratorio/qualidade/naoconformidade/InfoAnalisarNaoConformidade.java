/*
 * Swing form for analysing a nonconformity record: the user loads a record, sees only the sectors
 * whose responsible code matches the current login, writes a critique for each sector and adds the
 * users to be notified for it, then saves. State is kept in memory on the SetorNaoConformidadeVO
 * objects that ride in the sector table rows; valueChanged, getSetorSelecionado, the critique
 * focus handlers, addEnvolvido and salvar all read or write those same objects. Records come from
 * pesquisarNcf (situation "A", used by novo), from pesquisar (situation "L") or from the
 * constructor that takes a bean. salvar deletes and reinserts the current user's sector links and
 * their messages, rewrites sector critiques, sends messages, sets the situation to "L", and ends
 * with Conexao.arquivaSQL, or with Conexao.anulaSQL if any step throws.
 */
package evtevex.laboratorio.qualidade.naoconformidade;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.mensagens.NovaMensagem;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.NaoConformidadeBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeUsuarioBean;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.AnalisarNaoConformidadeService;
import evtevex.service.cadastro.NaoConformidadeService;
import evtevex.service.cadastro.SetorNaoConformidadeService;
import evtevex.service.cadastro.SetorNaoConformidadeUsuarioService;
import evtevex.service.cadastro.auxiliares.UsuarioMensagemService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Extends FrmCadPadraoBean, whose painelCentral, status and standard buttons it uses, and listens
 * to its own buttons, to the sector table selection and to focus changes on the critique area.
 */
public class InfoAnalisarNaoConformidade extends FrmCadPadraoBean implements ActionListener, ListSelectionListener, FocusListener {

	/**
	 * Index where each sector row keeps its SetorNaoConformidadeVO; the row arrays passed to
	 * addLine carry it as a fourth element after the three headed columns.
	 */
	private static final int POSICAO_SETOR_NCF = 3;
	private static final int POSICAO_SETOR_USUARIO_NCF = 4;

	private JLabel labelCodigo = new JLabel("Código:");
	private JLabel labelData = new JLabel("Data:");
	private JLabel labelUsuario = new JLabel("Usuário:");
	private JLabel labelCodEnvolvido = new JLabel("Usuário:");
	private JLabel labelVlrData = new JLabel();
	/**
	 * Code of the user to be added; it is resolved into notificado when the field loses focus or
	 * through the search dialog.
	 */
	private TTextField textCodEnvolvido = new TTextField(20, TTextField.TEXTO);
	private JLabel labelVlrUsr = new JLabel();
	private JLabel labelVlrCodigo = new JLabel();
	private JLabel labelVlrEnvolvido = new JLabel();
	private JTextArea textAreaDescricao = new JTextArea();
	private JTextArea textAreaCritica = new JTextArea();
	private JButton buttonAddEnvolvido = ComponenteFactory.novoJButton("OK",
			'K', this);
	private JButton buttonConfirmaCritica = ComponenteFactory.novoJButton(
			"Salvar crítica", 'M', this);
	private JButton buttonData = ComponenteFactory
			.novoJButton(this, true);
	private JButton buttonPesquisaEnvolvido = ComponenteFactory.novoJButton(
			this, true);
	private JButton buttonVisualizarNcf = new JButton();
	/**
	 * One row per sector owned by the current login: code, description, analysis date as
	 * dd/MM/yyyy, plus the sector object at POSICAO_SETOR_NCF.
	 */
	private ModeloGridTable modeloSetor = new ModeloGridTable(new String[] {
			"Código", "Decrição", "Análise" });
	private JTable tableSetor = ComponenteFactory.novoJTable(modeloSetor, this,
			new int[] { 80, 0, 125 });
	private JScrollPane scrollPaneSetor = new JScrollPane(tableSetor);
	/**
	 * Shows the user links of the selected sector only; each row carries its
	 * SetorNaoConformidadeUsuarioBean as a fifth element, and the table is rebuilt on every sector
	 * selection change.
	 */
	private ModeloGridTable modeloEnvolvido = new ModeloGridTable(new String[] {
			"Código", "Nome", "Notificado", "Leitura" });
	private JTable tableEnvolvido = new JTable(modeloEnvolvido);
	private JScrollPane scrollPaneEnvovido = new JScrollPane(tableEnvolvido);
	private NaoConformidadeService naoConformidadeService = new NaoConformidadeService();
	private AnalisarNaoConformidadeService analisarNaoConformidadeService = new AnalisarNaoConformidadeService();
	/**
	 * Starts as an empty bean and is replaced by each load; salvar and exibirDetalheNcf work on
	 * whatever record was loaded last.
	 */
	private NaoConformidadeBean naoConformidadeBean = new NaoConformidadeBean();
	private UsuarioService usuarioService = new UsuarioService();
	private SetorNaoConformidadeUsuarioService setorNaoConformidadeUsuarioService = new SetorNaoConformidadeUsuarioService();
	private UsuarioMensagemService usuarioMensagemService = new UsuarioMensagemService();
	private SetorNaoConformidadeService setorNaoConformidadeService = new SetorNaoConformidadeService();
	/**
	 * Only pesquisarNcf and pesquisar assign this; addEnvolvido attaches it to every new user
	 * link.
	 */
	private NaoConformidadeVO naoConformidadeVO;
	/**
	 * User picked in the entry field, set on focus loss or by pesquisaEnvolvido and reset to null
	 * once addEnvolvido adds it.
	 */
	private UsuarioVO notificado;
	/**
	 * Subject of the messages sent in salvar; the urgent subject replaces this one when the
	 * record's getUrgente is true.
	 */
	private static final String ASSUNTO_NCF_NAO_URGENTE = "Não conformidade aberta.";
	private static final String ASSUNTO_NCF_URGENTE = "URGENTE, não conformidade aberta.";

	/**
	 * Builds the screen and hides the delete button; the upper-case setting is applied after the
	 * try, so it still runs when building the screen throws.
	 */
	public InfoAnalisarNaoConformidade() {
		try {
			montarTela();
			botaoExcluir.setVisible(false);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}

	/**
	 * Loads a record for display: the passed bean only supplies the filial code and the record
	 * code, and the full bean is fetched again through naoConformidadeService.getBean.
	 */
	public InfoAnalisarNaoConformidade(NaoConformidadeBean naoConformidadeBean) {
		try {
			montarTela();
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", naoConformidadeBean.getFilial().getCodigo());
			chaves.put("nac_codigo", naoConformidadeBean.getCodigo());
			this.naoConformidadeBean = (NaoConformidadeBean) naoConformidadeService
					.getBean(chaves);
			// When the main sector list is empty the sectors are only in the temp list, so each
			// sector's temp user links are appended to its main link list, which valueChanged and
			// salvar read; a sector with two stored links ends up with those two in
			// getNaoConformidadeUsuarioBeans before the table is filled.
			if (this.naoConformidadeBean.getSetorNaoConformidadeVOs().isEmpty()) {
				for (SetorNaoConformidadeVO setorNaoConformidadeVO : this.naoConformidadeBean
						.getSetorNaoConformidadeVOsTemp()) {
					if (setorNaoConformidadeVO.getNaoConformidadeUsuarioBeansTemp() != null) {
						for (SetorNaoConformidadeUsuarioBean b : setorNaoConformidadeVO
								.getNaoConformidadeUsuarioBeansTemp()) {
							setorNaoConformidadeVO.getNaoConformidadeUsuarioBeans().add(b);
						}
					}
				}
			}
			preencherCampos(this.naoConformidadeBean);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Builds the components and then registers the module codes used for insert, edit and delete.
	 */
	private void montarTela() {
		jbInit();
		setModuloInsere(1300200101L);
		setModuloEdita(1300200102L);
		setModuloApaga(1300200103L);
	}

	/**
	 * Lays out painelCentral as stacked GridBag rows: header (code, date, user, details button),
	 * description, sectors table, involved users with their entry line, critique and the
	 * save-critique button.
	 */
	private void jbInit() {
		painelCentral.setLayout(new GridBagLayout());
		setIcone(ImagemUtils.carregaImagemEvtevex("cad_medico.jpg"));
		setLabelFormulario("Analisar não conformidade");
		setLabelDescricao("Analisar não conformidade");
		buttonVisualizarNcf.setText("+");
		buttonVisualizarNcf.setToolTipText("Visualizar detalhes da não conformidade");
		buttonVisualizarNcf.addActionListener(this);
		modeloEnvolvido.setColumnSize(new int[] { 80, 0, 125, 125 }, tableEnvolvido);
		ScreenUtil.setBorda(
				new JComponent[] { labelVlrUsr, labelVlrCodigo, labelVlrEnvolvido,
						labelVlrData }, new TitledBorder(""));
		textAreaDescricao.setWrapStyleWord(true);
		textAreaDescricao.setLineWrap(true);
		ScreenUtil.montaSaidaTextArea(textAreaDescricao);
		ScreenUtil.posicionaTextoTopo(textAreaDescricao);
		// The description is shown read-only in every mode.
		textAreaDescricao.setEditable(false);
		JScrollPane jScrollPaneDescricao = new JScrollPane(textAreaDescricao);
		textAreaCritica.setWrapStyleWord(true);
		textAreaCritica.setLineWrap(true);
		ScreenUtil.montaSaidaTextArea(textAreaCritica);
		ScreenUtil.posicionaTextoTopo(textAreaCritica);
		// The critique starts read-only; novo and preencherCampos make it editable only when at
		// least one sector row belongs to the current login.
		textAreaCritica.setEditable(false);
		JScrollPane jScrollPaneCritica = new JScrollPane(textAreaCritica);
		GridBagConstraints layoutPrincipal = new GridBagConstraints();
		layoutPrincipal.fill = GridBagConstraints.HORIZONTAL;
		layoutPrincipal.insets = new Insets(1, 2, 0, 1);
		layoutPrincipal.gridx = 0;
		layoutPrincipal.gridy = 0;
		layoutPrincipal.weightx = 0.0d;
		layoutPrincipal.weighty = 0.0d;
		layoutPrincipal.anchor = GridBagConstraints.WEST;
		GridBagConstraints layout = new GridBagConstraints();
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.insets = new Insets(1, 0, 0, 1);
		layout.gridx = 0;
		layout.gridy = 0;
		layout.weightx = 0.0d;
		layout.weighty = 0.0d;
		layout.anchor = GridBagConstraints.WEST;
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(labelCodigo, layout);
		layout.insets = new Insets(1, 1, 0, 1);
		layout.gridx++;
		labelVlrCodigo.setPreferredSize(new Dimension(100, 20));
		labelVlrCodigo.setMinimumSize(new Dimension(100, 20));
		panel.add(labelVlrCodigo, layout);
		layout.insets = new Insets(1, 20, 0, 1);
		layout.gridx++;
		panel.add(labelData, layout);
		layout.insets = new Insets(1, 1, 0, 0);
		layout.gridx++;
		labelVlrData.setMinimumSize(new Dimension(100, 20));
		labelVlrData.setPreferredSize(new Dimension(100, 20));
		panel.add(labelVlrData, layout);
		layout.insets = new Insets(1, 0, 0, 1);
		layout.gridx++;
		// The date button stays hidden; F2 on the date label clicks it, and actionPerformed
		// ignores it.
		buttonData.setVisible(false);
		buttonData.setMinimumSize(new Dimension(20, 20));
		buttonData.setPreferredSize(new Dimension(20, 20));
		panel.add(buttonData, layout);
		layout.insets = new Insets(1, 20, 0, 1);
		layout.gridx++;
		panel.add(labelUsuario, layout);
		layout.insets = new Insets(1, 1, 0, 1);
		layout.gridx++;
		labelVlrUsr.setMinimumSize(new Dimension(120, 20));
		labelVlrUsr.setPreferredSize(new Dimension(120, 20));
		panel.add(labelVlrUsr, layout);
		// The details button is added only when Acesso.getAcesso returns false for
		// getModuloAcessoOcultaDetalhe(); otherwise exibirDetalheNcf cannot be reached from this
		// form.
		if (!Acesso.getAcesso(getModuloAcessoOcultaDetalhe())) {
			layout.gridx++;
			buttonVisualizarNcf.setPreferredSize(new Dimension(20, 20));
			buttonVisualizarNcf.setMinimumSize(new Dimension(20, 20));
			buttonVisualizarNcf.setMargin(new Insets(0, 0, 0, 0));
			panel.add(buttonVisualizarNcf, layout);
		}
		painelCentral.add(panel, layoutPrincipal);
		
		layoutPrincipal.insets = new Insets(1, 0, 0, 1);
		layoutPrincipal.fill = GridBagConstraints.HORIZONTAL;
		layoutPrincipal.gridx++;
		// An empty label with weightx 1 takes the spare width of row 0, keeping the header panel
		// at its preferred size on the left.
		layoutPrincipal.weightx = 1.0d;
		painelCentral.add(new JLabel(), layoutPrincipal);

		layoutPrincipal.fill = GridBagConstraints.HORIZONTAL;
		layoutPrincipal.insets = new Insets(1, 0, 0, 1);
		layoutPrincipal.gridx = 0;
		layoutPrincipal.gridy++;
		layoutPrincipal.weightx = 0.0d;
		layoutPrincipal.weighty = 0.0d;
		layoutPrincipal.anchor = GridBagConstraints.WEST;
		JPanel panelNcf = new JPanel(new BorderLayout());
		panelNcf.setBorder(new TitledBorder("Descrição não conformidade"));
		panelNcf.add(jScrollPaneDescricao);
		layoutPrincipal.gridy++;
		layoutPrincipal.fill = GridBagConstraints.BOTH;
		layoutPrincipal.gridx = 0;
		layoutPrincipal.weightx = 1.0d;
		layoutPrincipal.weighty = 1.0d;
		// Spanning two columns lets each lower section cover both the header column and the filler
		// column.
		layoutPrincipal.gridwidth = 2;
		painelCentral.add(panelNcf, layoutPrincipal);
		JPanel panelSetoresEnvolvidos = new JPanel(new GridBagLayout());
		panelSetoresEnvolvidos.setBorder(new TitledBorder("Setores envolvidos"));
		GridBagConstraints layoutSetEnvolvido = new GridBagConstraints();
		layoutSetEnvolvido.insets = new Insets(1, 0, 0, 1);
		layoutSetEnvolvido.gridx = 0;
		layoutSetEnvolvido.gridy = 0;
		layoutSetEnvolvido.anchor = GridBagConstraints.WEST;
		layoutSetEnvolvido.weightx = 1.0d;
		layoutSetEnvolvido.weighty = 1.0d;
		layoutSetEnvolvido.fill = GridBagConstraints.BOTH;
		scrollPaneSetor.setPreferredSize(new Dimension(100, 100));
		panelSetoresEnvolvidos.add(scrollPaneSetor, layoutSetEnvolvido);
		layoutPrincipal.gridy++;
		layoutPrincipal.fill = GridBagConstraints.BOTH;
		layoutPrincipal.gridx = 0;
		layoutPrincipal.weighty = 1.0d;
		layoutPrincipal.weightx = 1.0d;
		layoutPrincipal.gridwidth = 2;
		painelCentral.add(panelSetoresEnvolvidos, layoutPrincipal);
		JPanel envolvidos = new JPanel(new GridBagLayout());
		envolvidos.setBorder(new TitledBorder("Usuários envolvidos"));
		GridBagConstraints layoutEnvolvidos = new GridBagConstraints();
		layoutEnvolvidos.insets = (layout.insets = new Insets(1, 1, 0, 1));
		layoutEnvolvidos.gridy = 0;
		layoutEnvolvidos.gridx = 0;
		// The users table spans the five cells of the entry line below it: label, code field,
		// search button, name label and OK button.
		layoutEnvolvidos.gridwidth = 5;
		layoutEnvolvidos.weightx = 1.0d;
		layoutEnvolvidos.weighty = 1.0d;
		layoutEnvolvidos.fill = GridBagConstraints.BOTH;
		envolvidos.add(scrollPaneEnvovido, layoutEnvolvidos);
		layoutEnvolvidos.gridy = 1;
		layoutEnvolvidos.gridwidth = 1;
		layoutEnvolvidos.weightx = 0.0d;
		layoutEnvolvidos.weighty = 0.0d;
		layoutEnvolvidos.fill = GridBagConstraints.HORIZONTAL;
		envolvidos.add(labelCodEnvolvido, layoutEnvolvidos);
		layoutEnvolvidos.gridx++;
		envolvidos.add(textCodEnvolvido, layoutEnvolvidos);
		layoutEnvolvidos.gridx++;
		envolvidos.add(buttonPesquisaEnvolvido, layoutEnvolvidos);
		layoutEnvolvidos.gridx++;
		// Only the name label grows horizontally, so the OK button stays at the right edge.
		layoutEnvolvidos.weightx = 1.0d;
		envolvidos.add(labelVlrEnvolvido, layoutEnvolvidos);
		layoutEnvolvidos.gridx++;
		layoutEnvolvidos.weightx = 0.0d;
		envolvidos.add(buttonAddEnvolvido, layoutEnvolvidos);
		layoutPrincipal.gridy++;
		layoutPrincipal.fill = GridBagConstraints.BOTH;
		layoutPrincipal.gridx = 0;
		layoutPrincipal.weighty = 1.0d;
		layoutPrincipal.weightx = 1.0d;
		layoutPrincipal.gridwidth = 2;
		painelCentral.add(envolvidos, layoutPrincipal);
		JPanel critica = new JPanel(new GridBagLayout());
		critica.setBorder(new TitledBorder("Crítica"));
		GridBagConstraints layoutcritica = new GridBagConstraints();
		layoutcritica.gridy = 0;
		layoutcritica.gridx = 0;
		layoutcritica.insets = (layout.insets = new Insets(1, 1,
				0, 1));
		layoutcritica.weighty = 1.0d;
		layoutcritica.weightx = 1.0d;
		layoutcritica.fill = GridBagConstraints.BOTH;
		critica.add(jScrollPaneCritica, layoutcritica);
		layoutPrincipal.gridy++;
		layoutPrincipal.fill = GridBagConstraints.BOTH;
		layoutPrincipal.gridx = 0;
		layoutPrincipal.weightx = 1.0d;
		layoutPrincipal.weighty = 1.0d;
		layoutPrincipal.gridwidth = 2;
		painelCentral.add(critica, layoutPrincipal);
		layoutPrincipal.gridy++;
		layoutPrincipal.fill = GridBagConstraints.HORIZONTAL;
		layoutPrincipal.weightx = 1.0d;
		layoutPrincipal.weighty = 0.0d;
		layoutPrincipal.gridwidth = 2;
		layoutPrincipal.insets = new Insets(0, 0, 0, 0);
		JPanel salvarCritica = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonConfirmaCritica.setPreferredSize(new Dimension(100, 25));
		salvarCritica.add(buttonConfirmaCritica);
		painelCentral.add(salvarCritica, layoutPrincipal);
		labelVlrData.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonData.doClick();
				}
			}
		});

		// F2 in the user code field opens the same search as the search button.
		textCodEnvolvido.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaEnvolvido();
				}
			}
		});

		// The form itself handles critique focus events, copying the text into the selected sector
		// on every focus change.
		textAreaCritica.addFocusListener(this);
		// On leaving the code field a non-empty code is looked up in Variaveis.filialPadrao; a hit
		// rewrites the field with the stored code and shows the name, a miss shows "Não
		// cadastrado" and selects the text for retyping, and any exception shows an error message.
		textCodEnvolvido.addFocusListener(new FocusAdapter() {
			
			public void focusLost(FocusEvent e) {
				try {
					if (!Funcoes.textoVazio(textCodEnvolvido.getText())) {
						notificado = (UsuarioVO)usuarioService.getVO(
								Variaveis.filialPadrao, textCodEnvolvido.getText());
						if (notificado != null) {
							textCodEnvolvido.setText(notificado.getCodigo().toString());
							labelVlrEnvolvido.setText(notificado.getNome());
						} else {
							labelVlrEnvolvido.setText("Não cadastrado");
							textCodEnvolvido.selectAll();
						}
					}
				} catch (Exception e1) {
					Funcoes.mensagem(painelCentral, "Procedência não identificada", Funcoes.MENSAGEM_ERRO);
				}
			}
		});
		// Hides the date and user header fields that limparCampos fills.
		controlaCampos();
	}

	/**
	 * Opens the user search over the main Laboratorio window; cancelling clears the field, the
	 * name label and notificado, so a later OK adds nothing.
	 */
	private void pesquisaEnvolvido() {
		notificado = (UsuarioVO)usuarioService.pesquisaVO(Laboratorio.getInstancia(),
				new UsuarioVO(), "Pesquisando usuários notificados", false);
		if (notificado != null) {
			labelVlrEnvolvido.setText(notificado.getNome());
			textCodEnvolvido.setText(notificado.getCodigo());
		} else {
			labelVlrEnvolvido.setText("");
			textCodEnvolvido.setText("");
			notificado = null;
		}
	}

	/**
	 * Dispatches by event source; events from the hidden date button fall through untouched.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() != buttonData) {
			if (e.getSource() == buttonPesquisaEnvolvido) {
				pesquisaEnvolvido();
			} else if (e.getSource() == buttonAddEnvolvido) {
				addEnvolvido();
			} else if (e.getSource() == buttonConfirmaCritica) {
				// An empty critique is rejected and focus goes back to the text area.
				if (Funcoes.textoVazio(textAreaCritica.getText())) {
					Funcoes.mensagem(this, "Crítica não informada.",
							Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textAreaCritica);
					return;
				}
				if (!Funcoes.textoVazio(textAreaCritica.getText())) {
					// The limit is 3000 characters: a critique of 3000 characters passes, one of
					// 3001 is refused.
					if (textAreaCritica.getText().length() > 3000) {
						Funcoes.mensagem(this,
								"A crítica excede o limite de 3000 caracteres.",
								Funcoes.MENSAGEM_AVISO);
						ScreenUtil.requisitarFoco(textAreaCritica);
						return;
					}
				}
				// Stores the critique and the current time as analysis date on the selected sector
				// object in memory only, then rewrites the row so column 2 shows the new date;
				// nothing is persisted until salvar, and with no selected row nothing happens and
				// no message appears.
				SetorNaoConformidadeVO setor = getSetorSelecionado();
				if (setor != null) {
					setor.setCritica(textAreaCritica.getText());
					setor.setDataAnaliseUsuario(Calendar.getInstance().getTime());
					modeloSetor.setValueAt(setor.getSetor().getCodigo(), tableSetor.getSelectedRow(), 0);
					modeloSetor.setValueAt(setor.getSetor().getDescricao(), tableSetor.getSelectedRow(), 1);
					modeloSetor.setValueAt(Funcoes.formataData("dd/MM/yyyy", setor.getDataAnaliseUsuario()), tableSetor.getSelectedRow(), 2);
					modeloSetor.setValueAt(setor, tableSetor.getSelectedRow(), POSICAO_SETOR_NCF);
					Funcoes.mensagem(
							this,
							"Crítica adicionada com sucesso para o setor "
									+ getSetorSelecionado().getSetor()
											.getDescricao() + ".",
							Funcoes.MENSAGEM_AVISO);
				}
			} else if (e.getSource() == buttonVisualizarNcf) {
				exibirDetalheNcf();
			}
		}
	}

	/**
	 * Access module code of this form, exposed statically so callers can check access before
	 * creating it.
	 */
	public static long getModuloAcesso() {
		return 1300200400L;
	}

	public static long getModuloAcessoOcultaDetalhe() {
		return 1300200404L;
	}

	/**
	 * Opens the full record view of the currently loaded bean in InfoAbrirNaoConformidade.
	 */
	private void exibirDetalheNcf() {
		InfoAbrirNaoConformidade abrirNaoConformidade = new InfoAbrirNaoConformidade(
				naoConformidadeBean);
		abrirNaoConformidade.visualizar();
	}

	/**
	 * Shows this form read-only inside a modal, non-resizable dialog of 770 by 580 pixels, hiding
	 * the editing and save buttons; the Fechar button disposes the dialog.
	 */
	public void visualizar() {
		final JDialog visDialog = new JDialog();
		visDialog.add(this);
		visDialog.setResizable(false);
		visDialog.setPreferredSize(new Dimension(770, 580));
		visDialog.setMinimumSize(new Dimension(770, 580));
		visDialog.setTitle("Visualizando detalhes da análise da não conformidade");
		visDialog.setModal(true);
		buttonConfirmaCritica.setVisible(false);
		botaoCancelar.setVisible(false);
		botaoEditar.setVisible(false);
		botaoExcluir.setVisible(false);
		botaoNovo.setVisible(false);
		botaoSalvar.setVisible(false);
		botaoFechar.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				visDialog.dispose();
			}
		});
		visDialog.setLocationRelativeTo(Laboratorio.getInstancia());
		visDialog.setVisible(true);
		visDialog.pack();
	}

	/**
	 * Adds notificado as a new link of the selected sector: the notified date is now, the read
	 * date stays null, and the filial comes from the user. The link goes into both the users table
	 * and the sector's main link list and is persisted only by salvar.
	 */
	private void addEnvolvido() {
		if (tableSetor.getSelectedRow() < 0) {
			Funcoes.mensagem(this, "Setor deve ser selecionado.",
					Funcoes.MENSAGEM_AVISO);
			return;
		}
		// With no user resolved the call does nothing, not even a message.
		if (notificado != null) {
			// localizar looks for the code in column 0 of the users table, which holds only the
			// selected sector's links, so a repeated code in the same sector is refused while the
			// same user can still be added to another sector.
			if (modeloEnvolvido.localizar(0, notificado.getCodigo()) == -1) {
				SetorNaoConformidadeUsuarioBean setorNaoConformidadeUsuarioBean = new SetorNaoConformidadeUsuarioBean();
				setorNaoConformidadeUsuarioBean.setDataLeitura(null);
				setorNaoConformidadeUsuarioBean.setDataNotificado(Calendar.getInstance().getTime());
				setorNaoConformidadeUsuarioBean.setFilial(notificado.getFilial());
				setorNaoConformidadeUsuarioBean.setNaoConformidade(naoConformidadeVO);
				setorNaoConformidadeUsuarioBean.setSetorNaoConformidadeVO(getSetorSelecionado());
				setorNaoConformidadeUsuarioBean.setUsuarioVO(notificado);
				// The notified and read columns are left empty for a new row; valueChanged fills
				// them from the bean the next time the sector is selected.
				modeloEnvolvido.addLine(
						new Object[] {
								setorNaoConformidadeUsuarioBean.getUsuarioVO().getCodigo(),
								setorNaoConformidadeUsuarioBean.getUsuarioVO().getNome(),
								null,
								null,
								setorNaoConformidadeUsuarioBean });
				if (getSetorSelecionado() != null) {
					getSetorSelecionado().getNaoConformidadeUsuarioBeans().add(
							setorNaoConformidadeUsuarioBean);
				}
				notificado = null;
				textCodEnvolvido.clear();
				labelVlrEnvolvido.setText("");
				ScreenUtil.requisitarFoco(textCodEnvolvido);
			} else {
				textCodEnvolvido.clear();
				labelVlrEnvolvido.setText("");
				ScreenUtil.requisitarFoco(textCodEnvolvido);
			}
		}
	}

	/**
	 * Besides locking both text areas, keeps the date and user header fields hidden even though
	 * limparCampos gives them values.
	 */
	protected void controlaCampos() {
		textAreaDescricao.setEditable(false);
		textAreaCritica.setEditable(false);
		labelData.setVisible(false);
		labelVlrData.setVisible(false);
		labelUsuario.setVisible(false);
		labelVlrUsr.setVisible(false);
	}

	private boolean habilitaDesabilitaCampo() {
		return (getStatus() == 3) || (getStatus() == 2);
	}

	/**
	 * Empties both tables and all fields, then shows the current login and today's date in the
	 * hidden header labels.
	 */
	protected void limparCampos() {
		modeloEnvolvido.clear();
		modeloSetor.clear();
		textAreaCritica.setText("");
		textAreaDescricao.setText("");
		textCodEnvolvido.clear();
		labelVlrData.setText("");
		labelVlrCodigo.setText("");
		labelVlrEnvolvido.setText("");
		labelVlrUsr.setText(Variaveis.login);
		labelVlrData.setText(Funcoes.formataData(Calendar.getInstance().getTime()));
	}

	/**
	 * Starts an analysis: pesquisarNcf picks a record, and only sectors whose responsible code
	 * equals the login, ignoring case, become rows; a record with three sectors of which one
	 * belongs to the current user yields one row. A cancelled search resets the form to status 1.
	 */
	public void novo() {
		super.novo();
		naoConformidadeBean = (NaoConformidadeBean) pesquisarNcf();
		if (naoConformidadeBean != null) {
			labelVlrCodigo.setText(naoConformidadeBean.getCodigo().toString());
			textAreaDescricao.setText(naoConformidadeBean.getDescricao());
			for (SetorNaoConformidadeVO setorNaoConformidadeVO : naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
				if (setorNaoConformidadeVO.getCodResponsavelSetor()
						.equalsIgnoreCase(Variaveis.login)) {
					modeloSetor.addLine(new Object[] {
							setorNaoConformidadeVO.getSetor().getCodigo(),
							setorNaoConformidadeVO.getSetor().getDescricao(),
							Funcoes.formataData("dd/MM/yyyy", setorNaoConformidadeVO.getDataAnaliseUsuario()),
							setorNaoConformidadeVO });
				}
			}
			if (modeloSetor.getRowCount() > 0) {
				// Selecting row 0 makes getSetorSelecionado return the first owned sector, whose
				// critique is shown below; the critique and user entry are enabled only in this
				// branch.
				tableSetor.getSelectionModel().setSelectionInterval(0, 0);
				textAreaCritica.setEditable(true);
				textCodEnvolvido.setEnabled(true);
				buttonPesquisaEnvolvido.setEnabled(true);
				buttonAddEnvolvido.setEnabled(true);
				if (getSetorSelecionado() != null) {
					textAreaCritica.setText(getSetorSelecionado().getCritica());
				}
			} else {
				textAreaCritica.setEditable(false);
				textCodEnvolvido.setEnabled(false);
				buttonPesquisaEnvolvido.setEnabled(false);
				buttonAddEnvolvido.setEnabled(false);
			}
		} else {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Opens the analysis search with situation "A", then reloads the chosen record by filial, code
	 * and situation and repeats the temp-to-main link copy. Returns null when the search is
	 * cancelled, or after showing the error when a step throws.
	 */
	private AbstractThreadBean pesquisarNcf() {
		try {
			naoConformidadeVO = (NaoConformidadeVO) analisarNaoConformidadeService
					.pesquisaVOAnaliseNcf(getTopLevelAncestor(),
							new NaoConformidadeVO(),
							"Pesquisando não conformidades", false,
							"A");
			if (naoConformidadeVO == null) {
				return null;
			}
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", naoConformidadeVO.getFilial().getCodigo());
			chaves.put("nac_codigo", naoConformidadeVO.getCodigo());
			chaves.put("nac_situacao", "A");
			naoConformidadeBean = (NaoConformidadeBean) naoConformidadeService
					.getBean(chaves);
			if (naoConformidadeBean.getSetorNaoConformidadeVOs().isEmpty()) {
				for (SetorNaoConformidadeVO setorNaoConformidadeVO : naoConformidadeBean
						.getSetorNaoConformidadeVOsTemp()) {
					if (setorNaoConformidadeVO.getNaoConformidadeUsuarioBeansTemp() != null) {
						for (SetorNaoConformidadeUsuarioBean b : setorNaoConformidadeVO
								.getNaoConformidadeUsuarioBeansTemp()) {
							setorNaoConformidadeVO.getNaoConformidadeUsuarioBeans()
									.add(b);
						}
					}
				}
			}
			return naoConformidadeBean;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		return null;
	}

	/**
	 * Same loading sequence as pesquisarNcf but with situation "L" in both the search and the key
	 * map; the result goes back to the base form for display.
	 */
	protected AbstractThreadBean pesquisar() {
		try {
			naoConformidadeVO = (NaoConformidadeVO) analisarNaoConformidadeService
					.pesquisaVOAnaliseNcf(getTopLevelAncestor(),
							new NaoConformidadeVO(),
							"Pesquisando não conformidades", false,
							"L");
			if (naoConformidadeVO == null) {
				return null;
			}
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", naoConformidadeVO.getFilial().getCodigo());
			chaves.put("nac_codigo", naoConformidadeVO.getCodigo());
			chaves.put("nac_situacao", "L");
			naoConformidadeBean = (NaoConformidadeBean) naoConformidadeService
					.getBean(chaves);
			if (naoConformidadeBean.getSetorNaoConformidadeVOs().isEmpty()) {
				SetorNaoConformidadeVO b = null;
				for (SetorNaoConformidadeVO setorNaoConformidadeVO : naoConformidadeBean
						.getSetorNaoConformidadeVOsTemp()) {
					b = setorNaoConformidadeVO;
					if (setorNaoConformidadeVO
							.getNaoConformidadeUsuarioBeansTemp() != null) {
						for (SetorNaoConformidadeUsuarioBean b1 : b
								.getNaoConformidadeUsuarioBeansTemp()) {
							b.getNaoConformidadeUsuarioBeans().add(b1);
						}
					}
				}
			}
			return naoConformidadeBean;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		return null;
	}

	protected AbstractThreadBean getBeanPreenchido() {
		return null;
	}

	/**
	 * Fills the form from a loaded record using the same ownership rule as novo. Rows are appended
	 * to whatever the sector table already holds, so it relies on the table being empty, as it is
	 * right after construction; a null bean resets the form to status 1.
	 */
	protected void preencherCampos(AbstractThreadBean bean) {
		naoConformidadeBean = (NaoConformidadeBean) bean;
		if (naoConformidadeBean != null) {
			textAreaDescricao.setText(naoConformidadeBean.getDescricao());
		}
		if (naoConformidadeBean != null) {
			labelVlrCodigo.setText(naoConformidadeBean.getCodigo().toString());
			textAreaDescricao.setText(naoConformidadeBean.getDescricao());
			for (SetorNaoConformidadeVO setorNaoConformidadeVO : naoConformidadeBean
					.getSetorNaoConformidadeVOsTemp()) {
				if (setorNaoConformidadeVO.getCodResponsavelSetor()
						.equalsIgnoreCase(Variaveis.login)) {
					modeloSetor.addLine(new Object[] {
							setorNaoConformidadeVO.getSetor().getCodigo(),
							setorNaoConformidadeVO.getSetor().getDescricao(),
							Funcoes.formataData("dd/MM/yyyy",
									setorNaoConformidadeVO.getDataAnaliseUsuario()),
							setorNaoConformidadeVO });
				}
			}
			if (modeloSetor.getRowCount() > 0) {
				tableSetor.getSelectionModel().setSelectionInterval(0, 0);
				textAreaCritica.setEditable(true);
				textCodEnvolvido.setEnabled(true);
				buttonPesquisaEnvolvido.setEnabled(true);
				buttonAddEnvolvido.setEnabled(true);
				if (getSetorSelecionado() != null) {
					textAreaCritica.setText(getSetorSelecionado().getCritica());
				}
			} else {
				textAreaCritica.setEditable(false);
				textCodEnvolvido.setEnabled(false);
				buttonPesquisaEnvolvido.setEnabled(false);
				buttonAddEnvolvido.setEnabled(false);
			}
		} else {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Returns null, and salvar passes this value as the copy-filial argument of every delete,
	 * insert and grava call.
	 */
	protected String getCopiaFiliais() {
		return null;
	}

	public boolean validaCampos() {
		return false;
	}

	public String getRetornoParaPesquisa() {
		return null;
	}

	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	/**
	 * Rebuilds the users table from the selected sector's main link list, formatting the notified
	 * and read dates as dd/MM/yyyy HH:mm, and shows that sector's critique; with no selection the
	 * table stays empty and the critique text is left as it was.
	 */
	public void valueChanged(ListSelectionEvent e) {
		modeloEnvolvido.clear();
		if (tableSetor.getSelectedRow() > -1) {
			SetorNaoConformidadeVO setorNaoConformidadeVO = getSetorSelecionado();
			if (setorNaoConformidadeVO != null) {
				if (setorNaoConformidadeVO.getNaoConformidadeUsuarioBeans() != null
						&& !setorNaoConformidadeVO.getNaoConformidadeUsuarioBeans()
								.isEmpty()) {
					for (SetorNaoConformidadeUsuarioBean conformidadeUsuarioBean : setorNaoConformidadeVO
							.getNaoConformidadeUsuarioBeans()) {
						modeloEnvolvido.addLine(new Object[] {
								conformidadeUsuarioBean.getUsuarioVO().getCodigo(),
								conformidadeUsuarioBean.getUsuarioVO().getDescricao(),
								Funcoes.formataData("dd/MM/yyyy HH:mm", conformidadeUsuarioBean.getDataNotificado()),
								Funcoes.formataData("dd/MM/yyyy HH:mm", conformidadeUsuarioBean.getDataLeitura()),
								conformidadeUsuarioBean });
					}
				}
				textAreaCritica.setText(setorNaoConformidadeVO.getCritica());
			}
		}
	}

	/**
	 * Reads the sector object kept at POSICAO_SETOR_NCF of the selected row, or returns null when
	 * no row is selected.
	 */
	private SetorNaoConformidadeVO getSetorSelecionado() {
		if (tableSetor.getSelectedRow() >= 0) {
			return (SetorNaoConformidadeVO) modeloSetor.getValueAt(tableSetor.getSelectedRow(),
							POSICAO_SETOR_NCF);
		}
		return null;
	}

	/**
	 * Copies the critique text into the selected sector when the area gains focus; text over 3000
	 * characters triggers the warning and is not copied.
	 */
	public void focusGained(FocusEvent e) {
		if (e.getSource().equals(textAreaCritica)) {
			if (!Funcoes.textoVazio(textAreaCritica.getText())) {
				if (textAreaCritica.getText().length() > 3000) {
					Funcoes.mensagem(this, "A crítica excede o limite de 3000 caracteres.",
							Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textAreaCritica);
					return;
				}
			}
			if (getSetorSelecionado() != null) {
				getSetorSelecionado().setCritica(textAreaCritica.getText());
			}
		}
	}

	/**
	 * Copies the edited critique into the selected sector when the area loses focus, so the text
	 * survives a sector switch even without Salvar crítica, though the analysis date is only
	 * stamped by that button. Text over 3000 characters is warned about, focus is requested back
	 * and nothing is stored.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource().equals(textAreaCritica)) {
			if (!Funcoes.textoVazio(textAreaCritica.getText())) {
				if (textAreaCritica.getText().length() > 3000) {
					Funcoes.mensagem(this, "A crítica excede o limite de 3000 caracteres.",
							Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textAreaCritica);
					return;
				}
			}
			if (getSetorSelecionado() != null) {
				getSetorSelecionado().setCritica(textAreaCritica.getText());
			}
		}
	}

	/**
	 * Persists the analysis in three passes over the temp sector list, each limited to sectors
	 * whose responsible code matches the login: delete the messages of stored links, delete the
	 * stored links, then save each sector and reinsert its links and messages. Afterwards the
	 * record is set to situation "L" and the form is reset.
	 */
	public void salvar() {
		try {
			String assuntoMsg = ASSUNTO_NCF_NAO_URGENTE;
			//se não conformidade urgente a mensagem será com a descrição URGENTE
			if (naoConformidadeBean.getUrgente()) {
				assuntoMsg = ASSUNTO_NCF_URGENTE;
			}
			StringBuilder setorSemCritica = new StringBuilder();
			for (int i = 0; i < modeloSetor.getRowCount(); i++) {
				SetorNaoConformidadeVO voTable = (SetorNaoConformidadeVO) modeloSetor.getValueAt(i, POSICAO_SETOR_NCF);
				if (Funcoes.textoVazio(voTable.getCritica())) {
					setorSemCritica.append(voTable.getSetor().getCodigo()).append(" - ");
					setorSemCritica.append(voTable.getSetor().getDescricao()).append("\n");
				}
			}
			// Built before the deletes and inserts below, so its usuarioNotificado checks run
			// against the state from before this save.
			Set<String> usuariosNotificar = getUsuarioNotificar();

			// Messages go first because each stored link's message beans are removed before the
			// link itself in the next pass.
			for (SetorNaoConformidadeVO setorVo : naoConformidadeBean.getSetorNaoConformidadeVOsTemp()) {
				if (setorVo != null) {
					if (setorVo.getCodResponsavelSetor().equalsIgnoreCase(
							Variaveis.login)) {
						if (setorVo.getNaoConformidadeUsuarioBeans() != null) {
							if (setorVo.getNaoConformidadeUsuarioBeansTemp() != null) {
								for (SetorNaoConformidadeUsuarioBean setorUser : setorVo
										.getNaoConformidadeUsuarioBeansTemp()) {
									for (UsuarioMensagemBean mensagemBean : setorUser
											.getUsuarioMensagemBeans()) {
										usuarioMensagemService.delete(mensagemBean,
												mensagemBean.getCodigo(),
												Variaveis.filialPadrao,
												getCopiaFiliais());
									}
								}
							}
						}
					}
				}
			}
			// Removes every stored link of the owned sectors; the links to keep are reinserted
			// from the main lists in the following pass.
			for (SetorNaoConformidadeVO vo : naoConformidadeBean
					.getSetorNaoConformidadeVOsTemp()) {
				if (vo != null) {
					if (vo.getCodResponsavelSetor().equalsIgnoreCase(
							Variaveis.login)) {
						if (vo.getNaoConformidadeUsuarioBeansTemp() != null) {
							for (SetorNaoConformidadeUsuarioBean beanSetorUser : vo
									.getNaoConformidadeUsuarioBeansTemp()) {
								setorNaoConformidadeUsuarioService.delete(
										beanSetorUser, Variaveis.filialPadrao);
							}
						}
					}
				}
			}
			// For each owned sector the critique and analysis date come from the table row with
			// the same sector code, then the sector is written with gravaAutoCopiaSemCommit and
			// each main-list link is reinserted with its messages. Example: stored links A and B
			// plus C added on screen are all deleted and then inserted as A, B and C; if only C is
			// in usuariosNotificar, only C gets a message.
			for (SetorNaoConformidadeVO setorVo : naoConformidadeBean
					.getSetorNaoConformidadeVOsTemp()) {
				if (setorVo != null) {
					if (setorVo.getCodResponsavelSetor().equalsIgnoreCase(
							Variaveis.login)) {
						for (int i = 0; i < modeloSetor.getRowCount(); i++) {
							SetorNaoConformidadeVO voTable = (SetorNaoConformidadeVO) modeloSetor
									.getValueAt(i, POSICAO_SETOR_NCF);
							if (voTable.getSetor().getCodigo()
									.equals(setorVo.getSetor().getCodigo())) {
								setorVo.setCritica(voTable.getCritica());
								setorVo.setDataAnaliseUsuario(voTable.getDataAnaliseUsuario());
								break;
							}
						}
						setorNaoConformidadeService.gravaAutoCopiaSemCommit(setorVo,
								1, Variaveis.filialPadrao, getCopiaFiliais());
						if (setorVo.getNaoConformidadeUsuarioBeans() != null
								&& !setorVo.getNaoConformidadeUsuarioBeans()
										.isEmpty()) {
							for (SetorNaoConformidadeUsuarioBean setorUser : setorVo
									.getNaoConformidadeUsuarioBeans()) {
								setorUser.setSetorNaoConformidadeVO(setorVo);
								// Each reinserted link is tied to the owning sector, to a VO of
								// the record and to the record's filial before insert.
								setorUser.setNaoConformidade((NaoConformidadeVO) naoConformidadeBean.toVO());
								setorUser.setFilial(naoConformidadeBean.getFilial());
								setorNaoConformidadeUsuarioService.insert(
										setorUser, 0, Variaveis.filialPadrao,
										getCopiaFiliais());
								for (UsuarioMensagemBean mensagemBean : setorUser
										.getUsuarioMensagemBeans()) {
									mensagemBean.setSetorNaoConformidadeVO(setorVo);
									usuarioMensagemService.insert(mensagemBean,
											0, Variaveis.filialPadrao,
											getCopiaFiliais());
								}
								// Messages are sent only while walking the links, so a sector
								// responsible placed in usuariosNotificar is messaged only if that
								// code is also one of the sector's links.
								if (usuariosNotificar.contains(setorUser
										.getUsuarioVO().getCodigo())) {
									// A fresh Statement is taken for each message and closed right
									// after it is sent.
									Statement st = Conexao.getStatement();
									NovaMensagem
											.enviarMensagemNcf(
													st,
													Variaveis.login,
													setorUser.getUsuarioVO()
															.getCodigo(),
													assuntoMsg,
													"Não conformidade com o código "
															+ naoConformidadeBean
																	.getCodigo()
															+ " adicionada sobre sua responsabilidade.",
													false, naoConformidadeBean
															.getFilial()
															.getCodigo(),
													naoConformidadeBean.getCodigo(),
													setorUser
															.getSetorNaoConformidadeVO()
															.getCodigo(),
													setorUser.getUsuarioVO()
															.getCodigo());
									st.close();
								}
							}
						}
					}
				}
			}
			// The situation is set to "L" only after all sector work succeeded, within the same
			// run that ends with arquivaSQL.
			naoConformidadeBean.setSituacao("L");
			naoConformidadeService.update(naoConformidadeBean,
					Variaveis.filialPadrao);
			Conexao.arquivaSQL();
			// After a successful save the form is cleared and put back into status 1, ready for
			// the next record.
			limparCampos();
			setStatus(1);
			controlaCampos();
		} catch (Exception e) {
			// Any exception during the save calls Conexao.anulaSQL first; if that also fails, both
			// errors are shown.
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e1.getMessage(), e1.getStackTrace());
			}
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Collects, for every sector row, the codes of users that usuarioNotificado reports as not yet
	 * notified for this record, reading the main link list or the temp list when the main one is
	 * null or empty. The Set keeps each code once, so a user linked to two sectors is counted
	 * once.
	 */
	private Set<String> getUsuarioNotificar() {
		// Usuários para mandar mensagem
		Set<String> usuariosNotificar = new HashSet<String>();
		for (int i = 0; i < modeloSetor.getRowCount(); i++) {
			SetorNaoConformidadeVO setorNcfBean = (SetorNaoConformidadeVO) modeloSetor
					.getValueAt(i, POSICAO_SETOR_NCF);
			if (setorNcfBean.getNaoConformidadeUsuarioBeans() != null
					&& !setorNcfBean.getNaoConformidadeUsuarioBeans().isEmpty()) {
				for (SetorNaoConformidadeUsuarioBean setorUser : setorNcfBean
						.getNaoConformidadeUsuarioBeans()) {
					if (!setorNaoConformidadeUsuarioService.usuarioNotificado(
							naoConformidadeBean.getCodigo(),
							setorUser.getUsuarioVO().getCodigo())) {
						usuariosNotificar.add(setorUser.getUsuarioVO().getCodigo());
					}
				}
			} else if (setorNcfBean.getNaoConformidadeUsuarioBeansTemp() != null
					&& !setorNcfBean.getNaoConformidadeUsuarioBeansTemp()
							.isEmpty()) {
				for (SetorNaoConformidadeUsuarioBean setorUser : setorNcfBean
						.getNaoConformidadeUsuarioBeansTemp()) {
					if (!setorNaoConformidadeUsuarioService.usuarioNotificado(
							naoConformidadeBean.getCodigo(),
							setorUser.getUsuarioVO().getCodigo())) {
						usuariosNotificar.add(setorUser.getUsuarioVO().getCodigo());
					}
				}
			}
			// The sector responsible is checked on every row, whether or not the sector has any
			// links.
			if (!setorNaoConformidadeUsuarioService.usuarioNotificado(
					naoConformidadeBean.getCodigo(),
					setorNcfBean.getCodResponsavelSetor())) {
				usuariosNotificar.add(setorNcfBean.getCodResponsavelSetor());
			}
		}
		return usuariosNotificar;
	}
}
