/*
 * Edits the settings of an outgoing mail server (address, port, security, authentication, user
 * name and password) in a modal dialog, and reads and writes them as a small XML string. The
 * caller builds the dialog with the current XML, which preencheValores parses into the fields. The
 * caller may then call setDados to enable the test menu entries and give each one a recipient and
 * subject. After the dialog is hidden, the caller reads getOK and getXMLConfiguracao. Each test
 * entry validates the fields and then runs EmailUtil on a background thread, using XML rebuilt
 * from the current fields. The thread reports progress in a message panel, and the test button
 * stays disabled until it finishes. getXMLConfiguracao writes the same tag names that
 * preencheValores reads, so the two methods must change together.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Formulário para definir as configurações de envio de e-mail.<br>
 * <br>
 * A janela recebe um XML com as configurações e marca as opções de envio de acordo com o que foi informado. Apenas as opções de envio disponíveis para configuração são permitidas.<br>
 * Ao ser selecionado qualquer das opções de envio, a tela envia um e-mail de teste para o endereço informado, mas não salva as configurações.
 */
class JanelaConfiguracaoEnvio extends JDialog implements ActionListener {
	
	/**
	 * Message kinds passed to atualizaLabel; each value selects one text and colour, and any other
	 * value leaves the label blank.
	 */
	private final int TIPO_ENVIO_FALHOU = 1;
	private final int TIPO_ENVIO_ENVIANDO = 2;
	private final int TIPO_ENVIO_SUCESSO = 3;
	private final int TIPO_TESTE_CONECTANDO = 4;
	private final int TIPO_TESTE_CONECTADO = 5;
	private final int TIPO_TESTE_FALHOU = 6;
	
	private JLabel labelServidor = new JLabel("Endereço:");
	private JLabel labelPorta = new JLabel("Porta:");
	private JLabel labelSeguranca = new JLabel("Tipo:");
	private JLabel labelAutenticacao = new JLabel("Tipo:");
	private JLabel labelNomeUsuario = new JLabel("Nome do usuário:");
	private JLabel labelSenha = new JLabel("Senha:");
	
	/**
	 * Shows the progress and result of the running test; it sits inside panelTesteConexao, which
	 * stays hidden until the first test.
	 */
	private JLabel labelTesteConexao = new JLabel();
	
	private TTextField textServidor = new TTextField(200, TTextField.TEXTO);
	private TTextField textNomeUsuario = new TTextField(200, TTextField.TEXTO);
	private TTextField textSenha = new TTextField(25, TTextField.TEXTO);
	
	/**
	 * Holds Integer items, so a port read from the XML is parsed to Integer before selection;
	 * setSelectedItem on this non-editable combo ignores a value that is not in the list, e.g.
	 * 2525 keeps the current port.
	 */
	private JComboBox<Object> comboPorta = new JComboBox<Object>(new Object[] {25, 465, 587});
	/**
	 * The index order 0, 1, 2 is mirrored by the codes SEM, TLS and SSL in preencheValores and
	 * getXMLConfiguracao; reordering these items changes what gets saved.
	 */
	private JComboBox<String> comboSeguranca = new JComboBox<String>(new String[] {"Sem criptografia", "Criptografia TLS", "Criptografia SSL"});
	/**
	 * The selected text is stored as-is in the autenticacao tag, and reading it back only selects
	 * it when the text matches one of these items exactly.
	 */
	private JComboBox<String> comboAutenticacao = new JComboBox<String>(new String[] {"PLAIN", "NTLM/SPA", "GSSAPI", "DIGEST-MD5", "CRAM-MD5", "Login", "POP antes de SMTP"});
	private JCheckBox checkRequerAutenticacao = new JCheckBox("Requer autenticação");
	
	private JPanel panelJanela = new JPanel(new GridBagLayout());
	private JPanel panelCentral = new JPanel(new GridBagLayout());
	private JPanel panelBotoes = new JPanel(new BorderLayout());
	private JPanel panelServidor = new JPanel(new GridBagLayout());
	private JPanel panelSeguranca = new JPanel(new GridBagLayout());
	private JPanel panelAutenticacao = new JPanel(new GridBagLayout());
	private JPanel panelTesteConexao = new JPanel(new BorderLayout());
	
	private JButton buttonOK = new JButton("OK");
	private JButton buttonCancelar = new JButton("Cancelar");
	private JButton buttonTesteConexao = new JButton("Teste de envio");
	
	/**
	 * Popup shown above the test button. Each item below is built with this dialog passed in, and
	 * actionPerformed tells the items apart by event source.
	 */
	private JPopupMenu menu = new JPopupMenu();
	/**
	 * Login is the only entry that setDados never enables or disables, and choosing it tests the
	 * connection without sending anything.
	 */
	private JMenuItem itemLogin = ComponenteFactory.novoJMenuItem(menu, "Login", this);
	private JMenuItem itemAniversario = ComponenteFactory.novoJMenuItem(menu, "Aniversário", this);
	private JMenuItem itemResultadosProntos = ComponenteFactory.novoJMenuItem(menu, "Resultados prontos", this);
	private JMenuItem itemSenhaWeb = ComponenteFactory.novoJMenuItem(menu, "Senha Web", this);
	private JMenuItem itemRecoletaMaterial = ComponenteFactory.novoJMenuItem(menu, "Recoleta de material", this);
	private JMenuItem itemRequisicao = ComponenteFactory.novoJMenuItem(menu, "Requisição", this);
	private JMenuItem itemProposta = ComponenteFactory.novoJMenuItem(menu, "Proposta", this);
	private JMenuItem itemCotacaoFornecedor = ComponenteFactory.novoJMenuItem(menu, "Cotacao fornecedor", this);
	private JMenuItem itemNFSe = ComponenteFactory.novoJMenuItem(menu, "NFS-e", this);
	private JMenuItem itemDataEntrega = ComponenteFactory.novoJMenuItem(menu, "Data de entrega", this);
	private JMenuItem itemSenhaWebMedico = ComponenteFactory.novoJMenuItem(menu, "Senha Web Médico", this);
	
	/**
	 * Set only when OK passes validation, and cleared by Cancelar; getOK returns it after the
	 * modal dialog closes.
	 */
	private boolean isOk = false;
	
	/**
	 * Recipient addresses for the test sends, null until setDados supplies them; they are passed
	 * unchanged to EmailUtil.enviaEmailTeste.
	 */
	private String emailAniversario = null;
	private String emailResultados = null;
	private String emailSenhaWeb = null;
	private String emailRecoleta = null;
	private String emailRequisicao = null;
	private String emailProposta = null;
	private String emailCotacaoFornecedor = null;
	private String emailNotaFiscal = null;
	private String emailDataEntrega = null;
	
	private String assuntoAniversario = null;
	private String assuntoResultados = null;
	private String assuntoSenhaWeb = null;
	private String assuntoRecoleta = null;
	private String assuntoRequisicao = null;
	private String assuntoProposta = null;
	private String assuntoCotacao = null;
	private String assuntoNotaFiscal = null;
	private String assuntoDataEntrega = null;
	
	/**
	 * Recipient and subject for the Senha Web Médico test entry; setDados assigns only the
	 * recipient.
	 */
	private String emailSenhaWebMedico = null;
	private String assuntoSenhaWebMedico = null;
	
	/** Formulário para definir as configurações de envio de E-mail. */
	public JanelaConfiguracaoEnvio(Dialog owner, String xmlConfiguracao) {
		super(owner, "Configurando envio de e-mail");
		// Building the screen first registers the checkbox listener, so when preencheValores ticks
		// Requer autenticação, controlaCampos runs and enables the dependent fields.
		montaTela();
		preencheValores(xmlConfiguracao);
	}
	
	/** Define os dados permitidos para envio de E-mail de teste. */
	public void setDados(boolean enviarEmailAniversario, String emailAniversario, boolean enviarEmailResultados, String emailResultados, boolean enviarEmailSenhaWeb, String emailSenhaWeb, boolean enviarEmailRecoleta,
						String emailRecoleta, boolean enviarEmailRequisicao, String emailRequisicao, boolean enviarEmailCotacaoFornecedor, String emailCotacaoFornecedor, boolean enviarEmailProposta, String emailProposta,
						boolean enviarEmailNotaFiscal, String emailNotaFiscal, String assuntoAniversario, String assuntoResultados, String assuntoSenhaWeb, String assuntoRecoleta, String assuntoRequisicao, String assuntoProposta,
						String assuntoCotacao, String assuntoNotaFiscal, boolean enviarDataEntrega, String assuntoDataEntrega, String emailDataEntrega, boolean enviarEmailSenhaWebMedico, String emailSenhaWebMedico) {
		
		// Each boolean enables or greys out one popup entry; note that the parameters are not in
		// the same order as the menu, e.g. enviarEmailCotacaoFornecedor comes before
		// enviarEmailProposta.
		itemAniversario.setEnabled(enviarEmailAniversario);
		itemResultadosProntos.setEnabled(enviarEmailResultados);
		itemSenhaWeb.setEnabled(enviarEmailSenhaWeb);
		itemRecoletaMaterial.setEnabled(enviarEmailRecoleta);
		itemRequisicao.setEnabled(enviarEmailRequisicao);
		itemProposta.setEnabled(enviarEmailProposta);
		itemCotacaoFornecedor.setEnabled(enviarEmailCotacaoFornecedor);
		itemNFSe.setEnabled(enviarEmailNotaFiscal);
		itemDataEntrega.setEnabled(enviarDataEntrega);
		itemSenhaWebMedico.setEnabled(enviarEmailSenhaWebMedico);
		
		// Stored for later use: the actual send happens only when the matching menu item fires
		// actionPerformed.
		this.emailAniversario = emailAniversario;
		this.emailResultados = emailResultados;
		this.emailSenhaWeb = emailSenhaWeb;
		this.emailRecoleta = emailRecoleta;
		this.emailRequisicao = emailRequisicao;
		this.emailProposta = emailProposta;
		this.emailCotacaoFornecedor = emailCotacaoFornecedor;
		this.emailNotaFiscal = emailNotaFiscal;
		
		this.assuntoAniversario = assuntoAniversario;
		this.assuntoResultados = assuntoResultados;
		this.assuntoSenhaWeb = assuntoSenhaWeb;
		this.assuntoRecoleta = assuntoRecoleta;
		this.assuntoRequisicao = assuntoRequisicao;
		this.assuntoProposta = assuntoProposta;
		this.assuntoCotacao = assuntoCotacao;
		this.assuntoNotaFiscal = assuntoNotaFiscal;
		
		this.assuntoDataEntrega = assuntoDataEntrega;
		this.emailDataEntrega = emailDataEntrega;
		
		this.emailSenhaWebMedico = emailSenhaWebMedico;
	}
	
	/** Define os valores atuais dos campos do formulário para alteração. */
	private void preencheValores(String xmlConfiguracao) {
		// Se não tem dados de configuração, cancela
		if (Funcoes.textoVazio(xmlConfiguracao))
			return;
		
		// Each value is read by tag name from the XML string; an empty or missing value leaves the
		// field at its default below.
		String endereco = StringUtil.getValor(xmlConfiguracao, "endereco");
		String porta = StringUtil.getValor(xmlConfiguracao, "porta");
		String requerAutenticacao = StringUtil.getValor(xmlConfiguracao, "requeraut");
		String seguranca = StringUtil.getValor(xmlConfiguracao, "seguranca");
		String autenticacao = StringUtil.getValor(xmlConfiguracao, "autenticacao");
		String nomeUsuario = StringUtil.getValor(xmlConfiguracao, "nomeusuario");
		String senha = StringUtil.getValor(xmlConfiguracao, "senha");
		
		if (!Funcoes.textoVazio(endereco))
			textServidor.setText(endereco);
		
		// Integer.parseInt throws NumberFormatException on a non-numeric port, which propagates
		// out of the constructor.
		if (!Funcoes.textoVazio(porta))
			comboPorta.setSelectedItem(Integer.parseInt(porta));
		
		// Any text other than true, ignoring case, clears the checkbox; e.g. "TRUE" ticks it and
		// "1" clears it.
		if (!Funcoes.textoVazio(requerAutenticacao))
			checkRequerAutenticacao.setSelected(requerAutenticacao.equalsIgnoreCase("true"));
		
		// Unknown codes leave the combo at its default index 0, which is Sem criptografia.
		if (!Funcoes.textoVazio(seguranca)) {
			if (seguranca.equals("SEM"))
				comboSeguranca.setSelectedIndex(0);
			else if (seguranca.equals("TLS"))
				comboSeguranca.setSelectedIndex(1);
			else if (seguranca.equals("SSL"))
				comboSeguranca.setSelectedIndex(2);
		}
		
		if (!Funcoes.textoVazio(autenticacao))
			comboAutenticacao.setSelectedItem(autenticacao);
		
		if (!Funcoes.textoVazio(nomeUsuario))
			textNomeUsuario.setText(nomeUsuario);
		
		if (!Funcoes.textoVazio(senha))
			textSenha.setText(senha);
	}
	
	private void montaTela() {
		// 280 pixels tall with the message panel hidden; controlaPanelTeste grows it to 340 when a
		// test first runs.
		setSize(450, 280);
		// Modal, so the caller's setVisible(true) blocks until OK or Cancelar hides the dialog.
		setModal(true);
		setResizable(false);
		ScreenUtil.centralizar(this);
		
		panelServidor.setBorder(new TitledBorder("Configuração do servidor"));
		panelSeguranca.setBorder(new TitledBorder("Segurança"));
		panelAutenticacao.setBorder(new TitledBorder("Autenticação"));
		
		// insetsEspaco adds 20 pixels on the left to separate the Porta label from the server text
		// field.
		Insets insetsNormal = new Insets(1, 1, 0, 0);
		Insets insetsEspaco = new Insets(1, 20, 0, 0);
		
		setContentPane(panelJanela);
		
		panelJanela.setBorder(ScreenUtil.criarBordaVazia());
		
		// The small 20x20 preferred size keeps the text fields from requesting width on their own,
		// so their width comes from the HORIZONTAL fill and weightx 1 instead.
		Dimension dimension = new Dimension(20, 20);
		Dimension dimensionSenha = new Dimension(120, 20);
		
		// Adiciona a tela principal
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		// Only the central panel gets vertical weight, so extra height goes to it and the message
		// and button rows keep their natural height.
		c.weighty = 1;
		panelJanela.add(panelCentral, c);
		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(1, 3, 1, 2);
		panelJanela.add(panelTesteConexao, c);
		c.gridy++;
		c.weighty = 0;
		c.insets = new Insets(0, 0, 0, 0);
		panelJanela.add(panelBotoes, c);
		
		// Adiciona os elementos centrais
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = insetsNormal;
		c.weightx = 1;
		c.weighty = 0;
		panelCentral.add(panelServidor, c);
		c.gridy++;
		panelCentral.add(panelSeguranca, c);
		c.gridy++;
		panelCentral.add(panelAutenticacao, c);
		
		// Adiciona os elementos da configuração do servidor
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = insetsNormal;
		c.weightx = 0;
		c.weighty = 0;
		panelServidor.add(labelServidor, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		textServidor.setPreferredSize(dimension);
		textServidor.setMinimumSize(dimension);
		panelServidor.add(textServidor, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		// The wider left inset applies only to the Porta label and is reset to insetsNormal before
		// the combo is added.
		c.insets = insetsEspaco;
		panelServidor.add(labelPorta, c);
		c.gridx++;
		c.insets = insetsNormal;
		panelServidor.add(comboPorta, c);
		c.gridy++;
		// Column 1 places the checkbox under the server text field instead of under its label.
		c.gridx = 1;
		panelServidor.add(checkRequerAutenticacao, c);
		
		// Adiciona os elementos da configuração da segurança
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = insetsNormal;
		c.weightx = 0;
		c.weighty = 0;
		panelSeguranca.add(labelSeguranca, c);
		c.gridx++;
		panelSeguranca.add(comboSeguranca, c);
		c.gridx++;
		// An empty label with all the horizontal weight pushes the security label and combo to the
		// left edge.
		c.weightx = 1;
		panelSeguranca.add(new JLabel(), c);
		
		// Adiciona os elementos da configuração da autenticacao
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = insetsNormal;
		c.weightx = 0;
		c.weighty = 0;
		panelAutenticacao.add(labelAutenticacao, c);
		c.gridx++;
		panelAutenticacao.add(comboAutenticacao, c);
		c.gridy++;
		c.gridx = 0;
		panelAutenticacao.add(labelNomeUsuario, c);
		c.gridx++;
		textNomeUsuario.setPreferredSize(dimension);
		textNomeUsuario.setMinimumSize(dimension);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelAutenticacao.add(textNomeUsuario, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panelAutenticacao.add(labelSenha, c);
		c.gridx++;
		// The password field has a fixed 120-pixel width and NONE fill, unlike the user name
		// field, which stretches.
		textSenha.setPreferredSize(dimensionSenha);
		textSenha.setMinimumSize(dimensionSenha);
		panelAutenticacao.add(textSenha, c);
		
		// Adiciona os botões
		JPanel panelBotoesEsquerdo = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonTesteConexao.setMnemonic('T');
		panelBotoesEsquerdo.add(buttonTesteConexao);
		panelBotoes.add(panelBotoesEsquerdo, BorderLayout.WEST);
		
		JPanel panelBotoesDireito = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonOK.setMnemonic('O');
		buttonCancelar.setMnemonic('C');
		panelBotoesDireito.add(buttonOK);
		panelBotoesDireito.add(buttonCancelar);
		panelBotoes.add(panelBotoesDireito, BorderLayout.EAST);
		
		panelTesteConexao.add(labelTesteConexao);
		panelTesteConexao.setBorder(new TitledBorder("Mensagens do teste de envio"));
		labelTesteConexao.setHorizontalAlignment(SwingConstants.CENTER);
		labelTesteConexao.setPreferredSize(new Dimension(450, 30));
		labelTesteConexao.setMinimumSize(new Dimension(450, 30));
		// Hidden until the first test, so the dialog opens at 280 pixels without an empty message
		// box.
		panelTesteConexao.setVisible(false);
		
		buttonOK.addActionListener(this);
		buttonCancelar.addActionListener(this);
		buttonTesteConexao.addActionListener(this);
		// Keeps the security, authentication, user and password controls enabled only while
		// authentication is required.
		checkRequerAutenticacao.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				controlaCampos();
			}
		});
		
		Funcoes.montaEnter(panelJanela);
		// Sets the initial enabled state, since the checkbox starts unticked and no item event has
		// fired yet.
		controlaCampos();
	}
	
	/** Faz o controle de habilitação dos campos de configurações. */
	private void controlaCampos() {
		// These fields are only disabled, not cleared, so getXMLConfiguracao still writes their
		// values when authentication is off.
		boolean enabled = checkRequerAutenticacao.isSelected();
		comboSeguranca.setEnabled(enabled);
		comboAutenticacao.setEnabled(enabled);
		textNomeUsuario.setEnabled(enabled);
		textSenha.setEnabled(enabled);
	}
	
	/** Faz o tratamento dos eventos dos botões. */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonOK) {
			// On failed validation the dialog stays open; validaCampos has already shown the
			// warning and moved the focus.
			if (validaCampos()) {
				isOk = true;
				setVisible(false);
			}
			
		} else if (e.getSource() == buttonCancelar) {
			isOk = false;
			setVisible(false);
			
		} else if (e.getSource() == buttonTesteConexao) {
			Dimension dim = menu.getPreferredSize();
			// The y coordinate puts the popup's bottom edge 1 pixel above the button; e.g. a
			// button at y 5 with a 200-pixel menu gives y -196 in the parent's coordinates.
			menu.show(buttonTesteConexao.getParent(), buttonTesteConexao.getX(), buttonTesteConexao.getY() - dim.height - 1);
			
		} else if (e.getSource() == itemLogin) {
			// Login only tests the connection; every other entry also sends a test message to its
			// stored recipient and subject.
			testarConexao();
			
		} else if (e.getSource() == itemSenhaWeb) {
			enviarEmailTeste(assuntoSenhaWeb, emailSenhaWeb);
			
		} else if (e.getSource() == itemProposta) {
			enviarEmailTeste(assuntoProposta, emailProposta);
			
		} else if (e.getSource() == itemCotacaoFornecedor) {
			enviarEmailTeste(assuntoCotacao, emailCotacaoFornecedor);
			
		} else if (e.getSource() == itemAniversario) {
			enviarEmailTeste(assuntoAniversario, emailAniversario);
			
		} else if (e.getSource() == itemRecoletaMaterial) {
			enviarEmailTeste(assuntoRecoleta, emailRecoleta);
			
		} else if (e.getSource() == itemRequisicao) {
			enviarEmailTeste(assuntoRequisicao, emailRequisicao);
			
		} else if (e.getSource() == itemResultadosProntos) {
			enviarEmailTeste(assuntoResultados, emailResultados);
			
		} else if (e.getSource() == itemNFSe) {
			enviarEmailTeste(assuntoNotaFiscal, emailNotaFiscal);
			
		} else if (e.getSource() == itemDataEntrega) {
			enviarEmailTeste(assuntoDataEntrega, emailDataEntrega);
			
		} else if (e.getSource() == itemSenhaWebMedico) {
			enviarEmailTeste(assuntoSenhaWebMedico, emailSenhaWebMedico);
		}
	}
	
	/** Verifica se os dados foram informados corretamente. */
	private boolean validaCampos() {
		// Verifica o endereço do servidor
		if (Funcoes.textoVazio(textServidor)) {
			// Checks run in a fixed order (server, then user name, then password), and only the
			// first empty field is reported.
			Funcoes.mensagem(this, "O servidor de e-mail deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textServidor);
			return false;
		} else if (checkRequerAutenticacao.isSelected()) {
			// Verifica se foi informado o nome do usuário
			if (Funcoes.textoVazio(textNomeUsuario)) {
				// The user name and password are required only while Requer autenticação is
				// ticked.
				Funcoes.mensagem(this, "O nome do usuário deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textNomeUsuario);
				return false;
			}
			// Verifica se foi informado a senha do usuário
			if (Funcoes.textoVazio(textSenha)) {
				Funcoes.mensagem(this, "A senha do usuário deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textSenha);
				return false;
			}
		}
		return true;
	}
	
	/** Retorna um XML com as configurações de envio de e-mail. */
	public String getXMLConfiguracao() {
		try {
			// Builds the XML from the current contents of the fields, so a test run also uses
			// values that have not been confirmed with OK.
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("confenvio");
			xml.escrever("endereco", textServidor.getText());
			xml.escrever("porta", comboPorta.getSelectedItem().toString());
			xml.escrever("requeraut", (checkRequerAutenticacao.isSelected() ? "true" : "false"));
			// Reverses the mapping in preencheValores: index 0, 1 and 2 become SEM, TLS and SSL.
			if (comboSeguranca.getSelectedIndex() == 0)
				xml.escrever("seguranca", "SEM");
			else if (comboSeguranca.getSelectedIndex() == 1)
				xml.escrever("seguranca", "TLS");
			else if (comboSeguranca.getSelectedIndex() == 2)
				xml.escrever("seguranca", "SSL");
			xml.escrever("autenticacao", comboAutenticacao.getSelectedItem().toString());
			xml.escrever("nomeusuario", textNomeUsuario.getText());
			xml.escrever("senha", textSenha.getText());
			xml.fechar("confenvio");
			return xml.getXML();
		} catch (Exception e) {
			// Any error while building the XML is shown to the user, and null is returned.
			ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML de configuração.\n" + e.getMessage(), e.getStackTrace());
			return null;
		}
	}
	
	/** Envia um e-mail para teste. */
	public void enviarEmailTeste(final String assunto, final String email) {
		// Valida os campos para ver se foram informados corretamente
		if (!validaCampos())
			return;
		
		// Disables the test button so that a second test cannot start before this thread
		// re-enables it.
		controlaCampos(true);
		controlaPanelTeste();
		atualizaLabel(labelTesteConexao, TIPO_TESTE_CONECTANDO, textServidor.getText());
		
		// The network calls run outside the calling thread, so the dialog stays responsive while
		// the connection and the send are attempted.
		new Thread() {
			public void run() {
				try {
					// Sending is attempted only after a connection test that uses the same
					// settings succeeds; otherwise the connection-failure message names the
					// server.
					if (EmailUtil.testarEmail(null, null, getXMLConfiguracao())) {
						// The progress and result messages show the user name field, not the
						// recipient passed in email.
						atualizaLabel(labelTesteConexao, TIPO_ENVIO_ENVIANDO, textNomeUsuario.getText());
						// The XML is rebuilt here and not cached, and the default branch in
						// Variaveis.filialPadrao is passed along with the subject and recipient.
						if (EmailUtil.enviaEmailTeste(getXMLConfiguracao(), Variaveis.filialPadrao, assunto, email))
							atualizaLabel(labelTesteConexao, TIPO_ENVIO_SUCESSO, textNomeUsuario.getText());
						else
							atualizaLabel(labelTesteConexao, TIPO_ENVIO_FALHOU, textNomeUsuario.getText());
					} else {
						atualizaLabel(labelTesteConexao, TIPO_TESTE_FALHOU, textServidor.getText());
					}
					// Re-enables the test button on both the success and failure paths.
					controlaCampos(false);
				} catch (Exception e) {
					// Any exception during the test or the send is reported as a send failure, and
					// the button is re-enabled.
					atualizaLabel(labelTesteConexao, TIPO_ENVIO_FALHOU, textNomeUsuario.getText());
					controlaCampos(false);
				}
			}
		}.start();
	}
	
	/** Faz o controle de habilitação dos campos e botões. */
	private void controlaCampos(boolean isTestando) {
		// Only the test button is affected; the settings fields stay editable during a test.
		buttonTesteConexao.setEnabled(!isTestando);
	}
	
	/**
	 * Atualiza a mensagem de envio de e-mail de teste.
	 * @param label Objeto JLabel a ser atualizado com a mensagem.
	 * @param tipo Tipo da mensagem a ser montada.
	 * @param endereco Usado para montar a mensagem.
	 */
	public void atualizaLabel(JLabel label, int tipo, String endereco) {
		// Resets the colour and text first, so an unknown message kind leaves the label blank
		// instead of showing the previous result.
		label.setForeground(null);
		label.setText("");
		if (tipo == TIPO_ENVIO_FALHOU) {
			label.setForeground(Color.red);
			label.setText("<html><center>FALHA ao enviar e-mail para \"" + (Funcoes.textoVazio(endereco) ? "" : endereco) + "\"</html>");
		} else if (tipo == TIPO_ENVIO_ENVIANDO) {
			label.setForeground(null);
			label.setText("<html><center>Enviando e-mail para \"" + (Funcoes.textoVazio(endereco) ? "" : endereco) + "\"</html>");
		} else if (tipo == TIPO_ENVIO_SUCESSO) {
			label.setForeground(Color.blue);
			label.setText("<html><center>E-mail enviado com SUCESSO para \"" + (Funcoes.textoVazio(endereco) ? "" : endereco) + "\"</html>");
		} else if (tipo == TIPO_TESTE_CONECTADO) {
			label.setForeground(Color.blue);
			label.setText("<html><center>Conectado com SUCESSO ao servidor \"" + (Funcoes.textoVazio(endereco) ? "" : endereco) + "\"</html>");
		} else if (tipo == TIPO_TESTE_CONECTANDO) {
			label.setForeground(null);
			label.setText("<html><center>Conectando ao servidor \"" + (Funcoes.textoVazio(endereco) ? "" : endereco) + "\"</html>");
		} else if (tipo == TIPO_TESTE_FALHOU) {
			label.setForeground(Color.red);
			// The <br> works because the label text is HTML, which splits the failure message over
			// two lines inside the 30-pixel-high label.
			label.setText("<html><center>FALHA ao conectar em \"" + (Funcoes.textoVazio(endereco) ? "" : endereco) + "\"<br>Verifique as configurações, usuário e senha</html>");
		}
	}
	
	/** Testa a conexão com o servidor de E-mail para verificar se está funcionando. */
	public void testarConexao() {
		// Valida os campos para ver se foram informados corretamente
		if (!validaCampos())
			return;
		
		// Same start sequence as enviarEmailTeste: validate, disable the button, show the panel,
		// then show the connecting message.
		controlaCampos(true);
		controlaPanelTeste();
		atualizaLabel(labelTesteConexao, TIPO_TESTE_CONECTANDO, textServidor.getText());
		
		new Thread() {
			public void run() {
				// Only checks the connection with the current XML and reports connected or failed,
				// naming the server.
				if (EmailUtil.testarEmail(null, null, getXMLConfiguracao())) {
					atualizaLabel(labelTesteConexao, TIPO_TESTE_CONECTADO, textServidor.getText());
				} else {
					atualizaLabel(labelTesteConexao, TIPO_TESTE_FALHOU, textServidor.getText());
				}
				controlaCampos(false);
			}
		}.start();
	}

	/** Faz o controle da visibilidade do panel com a mensagem de teste de envio. */
	private void controlaPanelTeste() {
		// Resizes only on the first test; later tests reuse the visible panel at the current size.
		if (!panelTesteConexao.isVisible()) {
			// Adds 60 pixels of height (280 to 340) to make room for the message panel.
			setSize(450, 340);
			panelTesteConexao.setVisible(true);
		}
	}
	
	/** Retorna <b>true</b> se a opção OK foi pressionada. Retorna <b>false</b>, caso contrário. */
	public boolean getOK() {
		// Read after the modal dialog closes; true only if the last close was through OK with
		// valid fields.
		return isOk;
	}
}
