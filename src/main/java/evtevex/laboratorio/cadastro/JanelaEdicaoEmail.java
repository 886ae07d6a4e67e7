/*
 * Shows a modal dialog where a user edits an HTML e-mail template, its subject and, depending on
 * the e-mail type, a send time and a grouping option. The constructor stores the type, builds the
 * layout and toolbar in montaTela, then installs the custom editor kit and loads the given HTML,
 * subject, time and flag. Toolbar buttons and combos apply styled-text actions to the editor,
 * while the field button opens a menu whose items insert bracketed placeholders at the caret. The
 * caller shows the dialog and, once OK or Cancel hides it, reads getOK and then getEmail,
 * getAssuntoEmail, getHoraEnvioEmail and isAgruparMultiguia.
 */
package evtevex.laboratorio.cadastro;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.data.Handler;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.email.EditorHTMLCustomizadoEmail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.apache.commons.codec.binary.Base64;

/**
 * One listener method serves the OK and Cancel buttons, the colour, image, field and hyperlink
 * buttons and every field menu item, telling them apart by event source.
 */
class JanelaEdicaoEmail extends JDialog implements ActionListener {

	// paineis
	private JPanel panelJanela = new JPanel(new BorderLayout());
	/**
	 * panelAssunto sits at the top of panelJanela, panelCentral (toolbar over panelEditor) in the
	 * middle and panelRodape (checkbox left, buttons right) at the bottom.
	 */
	private JPanel panelRodape = new JPanel(new BorderLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelCheckBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel panelCentral = new JPanel(new BorderLayout());
	private JPanel panelAssunto = new JPanel(new GridBagLayout());
	private JPanel panelEditor = new JPanel(new GridBagLayout());

	// barra de ferramentas e editor de texto
	private JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
	private JEditorPane editorEmail = new JEditorPane();
	private JScrollPane scrollEmail = new JScrollPane(editorEmail);

	// checkbox
	private JCheckBox checkAgruparMultiguia = ComponenteFactory.novoJCheckBox("Agrupar requisições multiguias", 'A', this);

	// botoes
	private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);

	// botoes toolbar
	private JButton buttonCampos = new JButton();
	/**
	 * These buttons run StyledEditorKit actions directly; since a button is not a text component,
	 * each action falls back to the focused text component, which is why montaTela makes every
	 * toolbar control non-focusable.
	 */
	private JButton buttonNegrito = new JButton(new StyledEditorKit.BoldAction());
	private JButton buttonItalico = new JButton(new StyledEditorKit.ItalicAction());
	private JButton buttonSublinhado = new JButton(new StyledEditorKit.UnderlineAction());
	private JButton buttonCor = new JButton();
	private JButton buttonImagem = new JButton();
	private JButton buttonHyperLink = new JButton();
	private JButton buttonAlinhamentoEsquerda = new JButton(new StyledEditorKit.AlignmentAction("", StyleConstants.ALIGN_LEFT));
	private JButton buttonAlinhamentoDireita = new JButton(new StyledEditorKit.AlignmentAction("", StyleConstants.ALIGN_RIGHT));
	private JButton buttonAlinhamentoCentro = new JButton(new StyledEditorKit.AlignmentAction("", StyleConstants.ALIGN_CENTER));
	private JButton buttonAlinhamentoJustificado = new JButton(new StyledEditorKit.AlignmentAction("", StyleConstants.ALIGN_JUSTIFIED));

	// assunto
	private TTextField textAssuntoEmail = new TTextField(100, TTextField.TEXTO);
	private JLabel labelAssuntoEmail = new JLabel("Assunto:");

	private JComboBox comboFonte = new JComboBox(new String[] {
		"SansSerif",
		"Serif",
		"Monospaced",
		"Dialog",
		"DialogInput",
	});
	/**
	 * The sizes are autoboxed Integers, which the item listener in montaTela relies on when it
	 * casts the selected item.
	 */
	private JComboBox comboTamanho = new JComboBox(new Object[] {
		6,
		8,
		10,
		12,
		14,
		16,
		20,
		24,
		32,
		36,
		48,
		72,
	});
	private JLabel labelHoraEnvioEmail = new JLabel("Hora de envio:");
	/**
	 * Only placed on screen for ANIVERSARIO, where validaCampos also requires it.
	 */
	private TTextField textHoraEnvioEmail = new TTextField(5, TTextField.HORA);

	/**
	 * Filled once in montaTela with the placeholder names suited to tipoEmail.
	 */
	private JPopupMenu menuCampos = new JPopupMenu();

	/**
	 * Placeholder names for the field menu; choosing one inserts it in brackets, so nomePaciente
	 * becomes [nomePaciente]. These 12 names serve a null type and the default branch, and with
	 * chaveAcessoRequisicao appended they serve AGENDAMENTO, RESULTADO, REQUISICAO, ATRASO_ENTREGA
	 * and RECOLETA.
	 */
	private final String[] CAMPOS_DISPONIVEIS = {
		"codigoPaciente",
		"cpfPaciente",
		"senhaWebPaciente",
		"nomePaciente",
		"nomeSocialPaciente",
		"codigoRequisicao",
		"senhaWebRequisicao",
		"dataRequisicao",
		"dataEntregaPrevistaRequisicao",
		"horaEntregaPrevistaRequisicao",
		"codigoPacienteWeb",
		"dataHoraAgenda"
	};
	/**
	 * Used for RESULTADO_PDF; it holds the same nine names as the certificate list below, so a
	 * change to one does not reach the other.
	 */
	private final String[] CAMPOS_DISPONIVEIS_RESULTADO_PDF = {
			"codigoPaciente",
			"cpfPaciente",
			"senhaWebPaciente",
			"nomePaciente",
			"nomeSocialPaciente",
			"codigoRequisicao",
			"senhaWebRequisicao",
			"dataRequisicao",
			"chaveAcessoRequisicao"
	};
	private final String[] CAMPOS_DISPONIVEIS_RESULTADO_CERTIFICADO_ANALISE = {
			"codigoPaciente",
			"cpfPaciente",
			"senhaWebPaciente",
			"nomePaciente",
			"nomeSocialPaciente",
			"codigoRequisicao",
			"senhaWebRequisicao",
			"dataRequisicao",
			"chaveAcessoRequisicao"
	};
	/**
	 * Used for NOTA_FISCAL.
	 */
	private final String[] CAMPOS_DISPONIVEIS_NFSE = {
			"numeroNotaFiscal",
			"codigoVerificacaoNfse",
			"cnpjPrestador"
	};
	/**
	 * Shared by SENHA_WEB_MEDICO and SENHA_WEB_COLETADOR.
	 */
	private final String[] CAMPOS_DISPONIVEIS_SENHA_WEB_MEDICO = {
			"nomeMedico",
			"crmMedico",
			"enderecoEmailMedico",
			"senhaWebMedico",
			"tratamentoMedico"
	};

	/**
	 * Set true only when OK passes validaCampos; Cancel sets it false and closing the window
	 * leaves it unchanged, so the caller checks getOK before reading the edited values.
	 */
	private boolean isOk = false;
	/**
	 * May be null: the title then has no type suffix, the menu gets the default names and neither
	 * the time field nor the grouping box is shown.
	 */
	private EmailUtil.TipoEmail tipoEmail = null;

	public JanelaEdicaoEmail(Dialog pai, String email, EmailUtil.TipoEmail tipoEmail, String horaEnvioEmailAniversario, String assuntoEmail, boolean agruparMultiguia) {
		super(pai, "Editando e-mail" + ( tipoEmail == null ? "" : " de " + tipoEmail.getDescricao().toLowerCase() ));
		// Must be assigned before montaTela, which reads it to place the time field and the
		// grouping box and to fill the field menu.
		this.tipoEmail = tipoEmail;
		montaTela();
		// The kit is installed after montaTela's setContentType and before setText:
		// JEditorPane.setEditorKit swaps in a fresh document from the kit, so text set earlier
		// would be lost, and this order has the custom kit parse the HTML.
		editorEmail.setEditorKit(new EditorHTMLCustomizadoEmail());
		editorEmail.setText(email);
		// Empty values leave the fields blank; the grouping flag is applied even when its checkbox
		// is not on screen.
		if (!Funcoes.textoVazio(horaEnvioEmailAniversario))
			textHoraEnvioEmail.setText(horaEnvioEmailAniversario);
		if (!Funcoes.textoVazio(assuntoEmail))
			textAssuntoEmail.setText(assuntoEmail);
		checkAgruparMultiguia.setSelected(agruparMultiguia);
	}

	/**
	 * Returns null when the extracted content is empty or any step throws, otherwise a freshly
	 * wrapped HTML page.
	 */
	public String getEmail() {
		String conteudo = StringUtil.getValor(editorEmail.getText(), "body");
		if (Funcoes.textoVazio(conteudo))
			return null;

		// converte as quebras de linha em <br/> e monta o html completo
		try {
			// Only the exact pair \n\r becomes <br/>, so a\n\rb gives a<br/>b, while a lone \n or
			// the pair \r\n is kept.
			conteudo = conteudo.replaceAll("\n\r", "<br/>");
			StringBuilder buf = new StringBuilder();
			// The page is rebuilt around the extracted content with an empty head, so nothing
			// outside that content carries over.
			buf
				.append("<html>")
				.append("<head></head>")
				.append("<body>")
				.append(conteudo)
				.append("</body>")
				.append("</html>")
			;

			return buf.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reports the stored state even for types other than RESULTADO, where the checkbox is never
	 * shown.
	 */
	public boolean isAgruparMultiguia() {
		return checkAgruparMultiguia.isSelected();
	}

	/**
	 * Returns whatever the field holds; it is only required to be filled for ANIVERSARIO.
	 */
	public String getHoraEnvioEmail() {
		return textHoraEnvioEmail.getText();
	}

	public String getAssuntoEmail() {
		return textAssuntoEmail.getText();
	}

	/**
	 * Runs once, from the constructor, after tipoEmail is set.
	 */
	private void montaTela() {
		this.setContentPane(panelJanela);
		panelJanela.add(panelAssunto, BorderLayout.NORTH);
		panelJanela.add(panelCentral, BorderLayout.CENTER);
		panelJanela.add(panelRodape, BorderLayout.SOUTH);

		// Fixed 600x450 size; centralizar is called after it so it sees the final size.
		this.setSize(600, 450);
		this.setModal(true);
		this.setResizable(false);

		ScreenUtil.centralizar(this);

		JMenuItem item = new JMenuItem();
		// The 20x20 size is also used for the subject field, where it fixes the height while the
		// fill sets the width.
		Dimension dimensionBotao = new Dimension(20, 20);
		Dimension dimensionComboFonte = new Dimension(110, 20);
		Dimension dimensionComboTamanho = new Dimension(50, 20);
		Dimension dimensionTextHoraEnvio = new Dimension(50, 20);
		GridBagConstraints c;

		panelCentral.add(toolBar, BorderLayout.NORTH);
		panelCentral.add(panelEditor, BorderLayout.CENTER);
		panelCentral.setBorder(ScreenUtil.criarBordaVazia());

		// The editor scroll pane takes row 0 across two columns with both weights 1, so it absorbs
		// all spare space.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 1);
		c.weightx = 1;
		c.weighty = 1;
		panelEditor.add(scrollEmail, c);

		// For ANIVERSARIO a second row holds the label in column 0 and the time field in column 1,
		// both with zero weight, so they keep their preferred size under the editor.
		if (tipoEmail != null && tipoEmail == EmailUtil.TipoEmail.ANIVERSARIO) {
			c.gridy++;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			c.insets = new Insets(1, 1, 0, 0);
			c.weightx = 0;
			c.weighty = 0;
			panelEditor.add(labelHoraEnvioEmail, c);

			c.gridx++;
			textHoraEnvioEmail.setPreferredSize(dimensionTextHoraEnvio);
			textHoraEnvioEmail.setMinimumSize(dimensionTextHoraEnvio);
			panelEditor.add(textHoraEnvioEmail, c);
		}

		// Fresh constraints so nothing from the editor panel leaks into the subject row.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(3, 1, 3, 1);
		c.weightx = 0;
		c.weighty = 0;
		panelAssunto.add(labelAssuntoEmail, c);

		c.gridx++;
		// The subject field stretches horizontally while its label keeps its natural width.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		textAssuntoEmail.setPreferredSize(dimensionBotao);
		textAssuntoEmail.setMinimumSize(dimensionBotao);
		panelAssunto.add(textAssuntoEmail, c);
		panelAssunto.setBorder(ScreenUtil.criarBordaVazia());

		panelBotoes.add(buttonOK);
		panelBotoes.add(buttonCancelar);

		// Only RESULTADO gets the grouping box; otherwise panelCheckBox stays empty.
		if (isEmailResultados())
			panelCheckBox.add(checkAgruparMultiguia);

		panelRodape.add(panelCheckBox, BorderLayout.WEST);
		panelRodape.add(panelBotoes, BorderLayout.EAST);

		toolBar.setRollover(true);
		toolBar.setFloatable(false);
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT));

		buttonNegrito.setToolTipText("Negrito");
		buttonNegrito.setFocusable(false);
		buttonNegrito.setIcon(ImagemUtils.carregaImagemEvtevex("toolbar_negrito.gif"));
		buttonNegrito.setMinimumSize(dimensionBotao);
		buttonNegrito.setPreferredSize(dimensionBotao);
		// Clears the text taken from the action's name, such as font-bold, so only the icon shows.
		buttonNegrito.setText("");
		toolBar.add(buttonNegrito);

		buttonItalico.setToolTipText("Itálico");
		buttonItalico.setFocusable(false);
		buttonItalico.setIcon(ImagemUtils.carregaImagemEvtevex("toolbar_italico.gif"));
		buttonItalico.setMinimumSize(dimensionBotao);
		buttonItalico.setPreferredSize(dimensionBotao);
		buttonItalico.setText("");
		toolBar.add(buttonItalico);

		buttonSublinhado.setToolTipText("Sublinhado");
		buttonSublinhado.setFocusable(false);
		buttonSublinhado.setIcon(ImagemUtils.carregaImagemEvtevex("toolbar_sublinhado.gif"));
		buttonSublinhado.setMinimumSize(dimensionBotao);
		buttonSublinhado.setPreferredSize(dimensionBotao);
		buttonSublinhado.setText("");
		toolBar.add(buttonSublinhado);

		toolBar.addSeparator();

		comboFonte.setToolTipText("Fonte");
		comboFonte.setMinimumSize(dimensionComboFonte);
		comboFonte.setPreferredSize(dimensionComboFonte);
		toolBar.add(comboFonte);

		comboTamanho.setToolTipText("Tamanho da fonte");
		comboTamanho.setMinimumSize(dimensionComboTamanho);
		comboTamanho.setPreferredSize(dimensionComboTamanho);
		toolBar.add(comboTamanho);

		buttonCor.setToolTipText("Cor da fonte");
		buttonCor.setFocusable(false);
		buttonCor.setIcon(ImagemUtils.carregaImagemEvtevex("toolbar_cor_fonte.gif"));
		buttonCor.setMinimumSize(dimensionBotao);
		buttonCor.setPreferredSize(dimensionBotao);
		toolBar.add(buttonCor);

		toolBar.addSeparator();

		buttonAlinhamentoEsquerda.setToolTipText("Alinhar à esquerda");
		buttonAlinhamentoEsquerda.setFocusable(false);
		buttonAlinhamentoEsquerda.setIcon(ImagemUtils.carregaImagemEvtevex("toolbar_alinhamento_esquerda.gif"));
		buttonAlinhamentoEsquerda.setMinimumSize(dimensionBotao);
		buttonAlinhamentoEsquerda.setPreferredSize(dimensionBotao);
		toolBar.add(buttonAlinhamentoEsquerda);

		buttonAlinhamentoCentro.setToolTipText("Centralizar");
		buttonAlinhamentoCentro.setFocusable(false);
		buttonAlinhamentoCentro.setIcon(ImagemUtils.carregaImagemEvtevex("toolbar_alinhamento_centro.gif"));
		buttonAlinhamentoCentro.setMinimumSize(dimensionBotao);
		buttonAlinhamentoCentro.setPreferredSize(dimensionBotao);
		toolBar.add(buttonAlinhamentoCentro);

		buttonAlinhamentoDireita.setToolTipText("Alinhar à direita");
		buttonAlinhamentoDireita.setFocusable(false);
		buttonAlinhamentoDireita.setIcon(ImagemUtils.carregaImagemEvtevex("toolbar_alinhamento_direita.gif"));
		buttonAlinhamentoDireita.setMinimumSize(dimensionBotao);
		buttonAlinhamentoDireita.setPreferredSize(dimensionBotao);
		toolBar.add(buttonAlinhamentoDireita);

		buttonAlinhamentoJustificado.setToolTipText("Justificar");
		buttonAlinhamentoJustificado.setFocusable(false);
		buttonAlinhamentoJustificado.setIcon(ImagemUtils.carregaImagemEvtevex("toolbar_alinhamento_justificado.gif"));
		buttonAlinhamentoJustificado.setMinimumSize(dimensionBotao);
		buttonAlinhamentoJustificado.setPreferredSize(dimensionBotao);
		toolBar.add(buttonAlinhamentoJustificado);

		toolBar.addSeparator();

		buttonImagem.setToolTipText("Inserir imagem");
		buttonImagem.setFocusable(false);
		buttonImagem.setIcon(ImagemUtils.carregaImagemEvtevex("toolbar_imagem.gif"));
		buttonImagem.setMinimumSize(dimensionBotao);
		buttonImagem.setPreferredSize(dimensionBotao);
		toolBar.add(buttonImagem);

		buttonCampos.setToolTipText("Inserir campo de valor");
		buttonCampos.setFocusable(false);
		buttonCampos.setIcon(ImagemUtils.carregaImagemEvtevex("toolbar_campos_email.gif"));
		buttonCampos.setMinimumSize(dimensionBotao);
		buttonCampos.setPreferredSize(dimensionBotao);
		toolBar.add(buttonCampos);

		buttonHyperLink.setToolTipText("Inserir hyperlink no texto");
		buttonHyperLink.setFocusable(false);
		buttonHyperLink.setIcon(ImagemUtils.carregaImagemEvtevex("toolbar_campo_valor.gif"));
		buttonHyperLink.setMinimumSize(dimensionBotao);
		buttonHyperLink.setPreferredSize(dimensionBotao);
		toolBar.add(buttonHyperLink);

		Handler.install();

		editorEmail.setEditable(true);
		// Switches the editor to HTML; the constructor later replaces this kit with the custom
		// one.
		editorEmail.setContentType("text/html");

		// Non-focusable combos keep focus in the editor, so the font actions below find it as the
		// focused text component.
		comboFonte.setFocusable(false);
		comboTamanho.setFocusable(false);

		// The style and alignment buttons run their own actions; only these four need
		// actionPerformed.
		buttonCor.addActionListener(this);
		buttonImagem.addActionListener(this);
		buttonCampos.addActionListener(this);
		buttonHyperLink.addActionListener(this);

		comboFonte.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Reacting only to SELECTED skips the matching DESELECTED event, so each change
				// applies the font once.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					new StyledEditorKit.FontFamilyAction("", comboFonte.getSelectedItem().toString()).actionPerformed(null);
				}
			}
		});
		comboTamanho.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// The cast holds because comboTamanho was filled with Integer values.
					new StyledEditorKit.FontSizeAction("", (Integer)comboTamanho.getSelectedItem()).actionPerformed(null);
				}
			}
		});

		// Switching on an enum needs a non-null tipoEmail, so a null one gets the default field
		// list here without entering the switch, as the title and the checks above allow null. Each
		// case clears the menu and then adds the field names that this e-mail type can substitute.
		if (tipoEmail == null) {
			for (String campo : CAMPOS_DISPONIVEIS) {
				item = new JMenuItem(campo);
				menuCampos.add(item);
				item.addActionListener(this);
			}
		} else
		switch (tipoEmail) {
			case NOTA_FISCAL:
				// Each case clears the menu before refilling; it is empty here anyway, since
				// montaTela runs once.
				menuCampos.removeAll();
				for (String campo : CAMPOS_DISPONIVEIS_NFSE) {
					item = new JMenuItem(campo);
					menuCampos.add(item);
					item.addActionListener(this);
				}
				break;
			case RESULTADO_PDF:
				menuCampos.removeAll();
				for (String campo : CAMPOS_DISPONIVEIS_RESULTADO_PDF) {
					item = new JMenuItem(campo);
					menuCampos.add(item);
					item.addActionListener(this);
				}
				break;
			case RESULTADO_CERTIFICADO_ANALISE:
				menuCampos.removeAll();
				for (String campo : CAMPOS_DISPONIVEIS_RESULTADO_CERTIFICADO_ANALISE) {
					item = new JMenuItem(campo);
					menuCampos.add(item);
					item.addActionListener(this);
				}
				break;
			case SENHA_WEB_MEDICO:
			// Both password types fall through to the same five doctor names.
			case SENHA_WEB_COLETADOR:
				menuCampos.removeAll();
				for (String campo : CAMPOS_DISPONIVEIS_SENHA_WEB_MEDICO) {
					item = new JMenuItem(campo);
					menuCampos.add(item);
					item.addActionListener(this);
				}
				break;
			case AGENDAMENTO:
			{
				menuCampos.removeAll();
				for (String campo : CAMPOS_DISPONIVEIS) {
					item = new JMenuItem(campo);
					menuCampos.add(item);
					item.addActionListener(this);
				}
				// Appends chaveAcessoRequisicao after the 12 default names, for 13 items.
				item = new JMenuItem("chaveAcessoRequisicao");
				menuCampos.add(item);
				item.addActionListener(this);
				break;
			}
			// These four types get the same 13 items as AGENDAMENTO.
			case RESULTADO:
			case REQUISICAO:
			case ATRASO_ENTREGA:
			case RECOLETA:
			{
				menuCampos.removeAll();
				for (String campo : CAMPOS_DISPONIVEIS) {
					item = new JMenuItem(campo);
					menuCampos.add(item);
					item.addActionListener(this);
				}
				item = new JMenuItem("chaveAcessoRequisicao");
				menuCampos.add(item);
				item.addActionListener(this);
				break;
			}
			// Any other non-null type, such as ANIVERSARIO, gets the 12 default names without
			// chaveAcessoRequisicao.
			default:
				for (String campo : CAMPOS_DISPONIVEIS) {
					item = new JMenuItem(campo);
					menuCampos.add(item);
					item.addActionListener(this);
				}
				break;
		}

	}

	public boolean getOK () {
		return isOk;
	}

	/**
	 * Checks the subject first, then the time only for ANIVERSARIO; on failure it warns, focuses
	 * the empty field and returns false, so the dialog stays open.
	 */
	private boolean validaCampos() {
		if (Funcoes.textoVazio(textAssuntoEmail)) {
			Funcoes.mensagem(this, "O assunto do e-mail deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textAssuntoEmail);
			return false;
		}
		if (tipoEmail != null && tipoEmail == EmailUtil.TipoEmail.ANIVERSARIO && Funcoes.textoVazio(textHoraEnvioEmail)) {
			Funcoes.mensagem(this, "A hora de envio deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textHoraEnvioEmail);
			return false;
		}
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JMenuItem) {
			try {
				// Inserts the item text in brackets at the caret with no attributes, e.g.
				// [cpfPaciente]; any failure is swallowed and the document is left as the failed
				// call left it.
				editorEmail.getDocument().insertString(editorEmail.getCaretPosition(), "[" + ((JMenuItem)e.getSource()).getText() + "]", null);
			} catch (Exception e2) {
			}
		}
		else if (e.getSource() == buttonCampos)
			menuCampos.show(buttonCampos.getParent(), buttonCampos.getX(), buttonCampos.getY() + buttonCampos.getHeight());
		else if (e.getSource() == buttonCancelar) {
			isOk = false;
			setVisible(false);
		}
		else if (e.getSource() == buttonOK) {
			// The dialog only hides, and isOk only turns true, when validation passes.
			if (validaCampos()) {
				isOk = true;
				setVisible(false);
			}
		}
		else if (e.getSource() == buttonCor)
			escolheCor();
		else if (e.getSource() == buttonImagem)
			insereImagem();
		else if (e.getSource() == buttonHyperLink)
			configurarHyperLink();
	}

	/**
	 * Builds an anchor from the hyperlink dialog's answers and inserts it into the editor's HTML
	 * after the text run at the caret.
	 */
	private void configurarHyperLink() {
		JanelaHyperLink janela = JanelaHyperLink.getInstancia(Laboratorio.getInstancia(), "Inserindo HyperLink");
		janela.setVisible(true);
		if (janela.getOK()) {
			// An empty link inserts nothing, even after OK.
			if (Funcoes.textoVazio(janela.getLink()))
				return;

			StringBuilder buf = new StringBuilder();

			if (janela.getLink().contains("http"))
				buf.append("<a href=\"" + janela.getLink() + "\">");
			else
				// força o http
				buf.append("<a href=\"http://" + janela.getLink() + "\">");

			// Without an image the anchor shows getNomeLink; with one it wraps an inline base64
			// image labelled as PNG.
			if (janela.getImagem() == null) {
				buf.append(janela.getNomeLink());
			} else {
				String stringImagem = new Base64().encodeAsString(ImagemUtils.imageToByte(janela.getImagem()));
				buf.append("<img src=\"data:image/png;base64,");
				buf.append(cortarBase64EmColunas(stringImagem));
				buf.append("\"/>");
			}
			buf.append("</a>");

			// The cast requires the installed kit to produce an HTMLDocument.
			HTMLDocument doc = (HTMLDocument)editorEmail.getDocument();
			Element[] roots = doc.getRootElements();
			Element body = null;
			for (int i=0; i < roots[0].getElementCount(); i++) {
				Element element = roots[0].getElement(i);
				if (element.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
					body = element;
					break;
				}
			}
			Element aux;
			// insertAfterEnd puts the anchor after the end of the whole character run holding the
			// caret, not exactly at the caret.
			aux = doc.getCharacterElement(editorEmail.getCaretPosition());

			try {
				doc.insertAfterEnd(aux, buf.toString());
			} catch (BadLocationException | IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits base64 text into 150-character lines joined by \n: a 320-character string gives 150,
	 * \n, 150, \n, 20, and a 300-character one gives 150, \n, 150 with no trailing newline.
	 */
	private String cortarBase64EmColunas(String base64) {
		final int TAMANHO_MAX = 150;

		// Null or empty input yields an empty string.
		if (Funcoes.textoVazio(base64))
			return "";

		StringBuilder novo = new StringBuilder();

		int tamanho = base64.length();
		int cortar = 0;

		while (cortar < tamanho) {
			if (tamanho - cortar <= TAMANHO_MAX) {
				novo.append(base64.substring(cortar));
				// Setting cortar past tamanho ends the loop after the last, shorter piece.
				cortar = tamanho + 1;
			} else {
				novo.append(base64.substring(cortar, cortar + TAMANHO_MAX)).append("\n");
				cortar += TAMANHO_MAX;
			}
		}

		return novo.toString();
	}

	/**
	 * Lets the user pick an image file, loads it fully and inserts it as an inline base64 PNG data
	 * image after the text run at the caret.
	 */
	private void insereImagem() {
		JFileChooser file = ComponenteFactory.novoJFileChooser();
		file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
		if (file.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Toolkit.getImage loads asynchronously, so the tracker waits for the full image
			// before it is converted to bytes.
			MediaTracker tracker = new MediaTracker(this);
			Image imagem = Toolkit.getDefaultToolkit().getImage(file.getSelectedFile().getAbsolutePath());
			tracker.addImage(imagem, 0);
			try {
				tracker.waitForID(0);
			} catch (InterruptedException e1) {
				// An interruption is only printed; the error check below still runs.
				e1.printStackTrace();
			}
			// Unreadable or unsupported files end here with a warning and nothing inserted.
			if (tracker.isErrorAny()) {
				Funcoes.mensagem(this, "A imagem não é suportada.", Funcoes.MENSAGEM_AVISO);
				return;
			}

			String stringImagem = new Base64().encodeAsString(ImagemUtils.imageToByte(imagem));
			StringBuilder buf = new StringBuilder();

			buf.append("<img src=\"data:image/png;base64,");
			buf.append(cortarBase64EmColunas(stringImagem));

			buf.append("\"/>");

			try {
				HTMLDocument doc = (HTMLDocument)editorEmail.getDocument();

				Element[] roots = doc.getRootElements();
				Element body = null;
				for (int i=0; i < roots[0].getElementCount(); i++) {
					Element element = roots[0].getElement(i);
					if (element.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
						body = element;
						break;
					}
				}
				Element aux;
				// Uses the same insertion point as the hyperlink: after the character run holding
				// the caret.
				aux = doc.getCharacterElement(editorEmail.getCaretPosition());

				doc.insertAfterEnd(aux, buf.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isEmailResultados() {
		// True only for RESULTADO; null and every other type give false.
		return tipoEmail == EmailUtil.TipoEmail.RESULTADO;
	}

	private void escolheCor () {
		// The chooser opens with no initial colour and returns null on cancel, in which case
		// nothing is applied; otherwise the colour goes to the focused editor's selection.
		Color cor = JColorChooser.showDialog(this, "Escolha a cor", null);

		if (cor != null)
			new StyledEditorKit.ForegroundAction("", cor).actionPerformed(null);
	}

}
