/*
 * Swing form for registering external laboratories, built on FrmCadPadrao. jbInit lays out the
 * widgets and wires the listeners. When focus leaves the code field, one row of table labexterno
 * for the current branch (Variaveis.filialPadrao) is loaded into the widgets and into the
 * configuracao and xmlParametrosRelacionamento fields. The inherited status drives the screen:
 * novo sets 2, editar sets 3 after a search, and cancelar, salvar and excluir return to 1;
 * controlaCampos re-enables widgets after each change. salvar writes the row with SalvaDados and
 * DBUtil.gravaAutoCopia, creates per-branch lot sequences and commits with Conexao.arquivaSQL,
 * rolling back with anulaSQL on failure. Protocol-specific work (configuration, exam list import,
 * De/Para export and import, acceptance terms, web model) goes to objects returned by the
 * factories for the selected Protocolo.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.exame.ExameMaterial;
import evtevex.laboratorio.cadastro.exame.externo.ExameLaboratorioExternoService;
import evtevex.laboratorio.cadastro.exame.externo.LaboratorioExternoException;
import evtevex.laboratorio.cadastro.labexterno.ConfiguracaoExamesLaboratorioExterno;
import evtevex.laboratorio.cadastro.labexterno.ConfiguracaoParametroRelacionamento;
import evtevex.laboratorio.cadastro.labexterno.ImportadorExames;
import evtevex.laboratorio.cadastro.labexterno.RelacionamentoLabExterno;
import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.AbstractIntegracaoProtocolo;
import evtevex.laboratorio.util.parsers.DialogoImportacaoLabExterno;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.FabricaImportador;
import evtevex.laboratorio.util.parsers.FabricaIntegracaoLabExterno;
import evtevex.laboratorio.util.parsers.NomeModeloWeb;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RetornoIntegracaoDePara;
import evtevex.laboratorio.util.parsers.pardini.JanelaHistoricoLotes;
import evtevex.model.vo.cadastro.exame.LabExternoVersaoTermoVO;
import evtevex.service.cadastro.exame.LabExternoVersaoTermoService;
import evtevex.util.ComponenteUtils;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.JOptionPane;

/**
 * The class implements ActionListener so that buttons created with this as their listener are
 * dispatched in actionPerformed by event source. Those buttons are parameter relationship, logs,
 * user search, lot history and suspended exams.
 */
@SuppressWarnings("serial")
public class LabExterno extends FrmCadPadrao implements ActionListener {
	/**
	 * The first item is the empty string, followed by every Protocolo value. getSelectedItem can
	 * therefore be a String, which is why the listeners test instanceof Protocolo before casting.
	 */
	private JComboBox comboProtocolo = new JComboBox();
	private JLabel labelCodigo = new JLabel("Código:");

	/**
	 * Holds the laboratory code and accepts integers only. controlaCampos lets the user type into
	 * it only in status 3, and the field is locked again once a record has loaded.
	 */
	private TTextField txtCodigo = new TTextField(5, TTextField.INTEIRO);

	private TTextField txtDescricao = new TTextField(80);
	private JLabel labelNome = new JLabel("Nome:");
	private JLabel labelProtocolo = new JLabel("Protocolo:");

	private TTextField txtResponsavel = new TTextField(100);
	private TTextField txtContato = new TTextField(100);
	private TTextField txtEmail = new TTextField(100);
	private TTextField txtSite = new TTextField(100);
	private TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());

	private JLabel labelContato = new JLabel("Contato:");
	private JLabel labelFone = new JLabel("Fone:");
	private JLabel labelEmail = new JLabel("E-mail:");
	private JLabel labelSite = new JLabel("Site:");
	private JLabel labelResponsavel = new JLabel("Responsável:");

	/**
	 * The listeners for Configurar, the exam list import and Relacionamento are passed as null
	 * here and attached later in jbInit.
	 */
	private JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'f', null);
	private JButton buttonImportarListaExames = ComponenteFactory.novoJButton("Importar lista de exames", 'i', null);

	/**
	 * Created with this as its listener, so a click reaches actionPerformed, which opens
	 * configuraParametrosRelacionamento.
	 */
	private JButton buttonParametrosRelacionamento = ComponenteFactory.novoJButton("Parâm. de relacionamento", 'p',
			this);
	private JButton buttonRelacionamento = ComponenteFactory.novoJButton("Relacionamento", 'r', null);
	private JButton buttonLog = ComponenteFactory.novoJButton("Logs", 'L', this);
	private JLabel labelUltimaAtualizacao = new JLabel();

	/**
	 * Code of the user who confirms imported results. It is enabled only while
	 * checkConferirAutomatico is selected, and it is resolved to a name by its focus-lost
	 * listener.
	 */
	private TTextField textCodigoUsuario = new TTextField(20);
	private JButton buttonBuscaUsuario = ComponenteFactory.novoJButton(this, true);
	private JLabel labelUsuario = new JLabel("");

	private JCheckBox checkInativo = ComponenteFactory.novoJCheckBox("Inativo", 'I');
	private JCheckBox checkAgruparMultiguia = ComponenteFactory.novoJCheckBox("Agrupar requisições multiguias", 'A');
	private JCheckBox checkIgnorarConfiguracaoProtocolo = ComponenteFactory.novoJCheckBox(
			"Ignorar configuração de protocolo na atualização da lista de exames", 'g');
	/**
	 * Turning automatic conferral on or off enables or disables the user field and the search
	 * button. Switching it on also clears any previous user, so a new one has to be chosen before
	 * validaCampos will pass.
	 */
	private JCheckBox checkConferirAutomatico = ComponenteFactory.novoJCheckBox(
			"Conferir resultado importado automaticamente", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					textCodigoUsuario.setEnabled(checkConferirAutomatico.isSelected());
					buttonBuscaUsuario.setEnabled(checkConferirAutomatico.isSelected());
					if (checkConferirAutomatico.isSelected()) {
						textCodigoUsuario.clear();
						labelUsuario.setText("");
					}
				}
			});
	/**
	 * Hidden when built. The protocol combo listener shows it only in status 3 and only when the
	 * selected protocol supports De/Para import and export.
	 */
	private JPanel panelIntegracaoDePara;
	private JButton buttonExportarDePara = new JButton("Exportar lista");
	private JButton buttonImportarDePara = new JButton("Importar lista");
	private JButton buttonHistoricoLotes = ComponenteFactory.novoJButton("Histórico", this);
	private JButton buttonHistoricoSuspensos = ComponenteFactory.novoJButton("Exames suspensos", this);
	private JLabel labelTermoAceite = new JLabel("");
	private JButton buttonVerTermoAceite = new JButton("Visualizar");
    private JButton buttonModeloWeb = new JButton("Modelo para importação");
	/**
	 * Shown only while the De/Para panel is visible and the protocol asks for an acceptance term.
	 */
	private JPanel panelTermoAceite = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[] {
			labelTermoAceite, buttonVerTermoAceite });
	/**
	 * Protocol configuration XML kept without its paramrelacionamento tag. On load that tag is
	 * split off into xmlParametrosRelacionamento, and salvar appends it back before writing
	 * lae_configuracao.
	 */
	private String configuracao = "";
    /**
     * Selected web import model, starting at -1. It is set when a record loads or when the model
     * dialog returns OK, and salvar writes it to lae_codigomodeloweb.
     */
    private int codigoModeloWeb = -1;
	/**
	 * salvar sets this to the saved code, and the search caller reads it through
	 * getRetornoParaPesquisa together with the column name lae_codigo.
	 */
	private String retornoParaPesquisa = "";

	/**
	 * The paramrelacionamento XML. Null means no parameters, and
	 * getTagCompletaParametrosRelacionamento turns null into an empty string when saving.
	 */
	private String xmlParametrosRelacionamento = null;

	private final ExameLaboratorioExternoService service = new ExameLaboratorioExternoService();
	/**
	 * Set handed to the price configuration window, which may fill it. salvar passes it to
	 * service.atualizar and then clears it, and limparCampos also clears it, so entries never
	 * carry over to another record.
	 */
	private final HashSet<ExameMaterial> exames = new HashSet<ExameMaterial>();
	/**
	 * Opens price configuration for the current branch and the code in txtCodigo. Integer.valueOf
	 * would throw on an empty code, but controlaCampos enables this button only when the code
	 * field is not empty.
	 */
	private JButton buttonPrecos = ComponenteFactory.novoJButton("Preços", 'o', new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			new ConfiguracaoExamesLaboratorioExterno(Integer.valueOf(Variaveis.filialPadrao), Integer.valueOf(txtCodigo.getText()), exames);
		}
	});
	/**
	 * Registers the base module code and the insert, edit and delete module codes with the base
	 * form, each parsed from a fixed digit string.
	 */
	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0101901401"));
		setModuloEdita(Long.parseLong("0101901402"));
		setModuloApaga(Long.parseLong("0101901403"));
	}

	/** Construtor */
	public LabExterno() {
		// Any exception from jbInit is shown through ErrorLogger instead of propagating, so the
		// form is still constructed even if layout or wiring stopped part way.
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "LabExterno (49)");
		}
          // Keeps user codes in the case typed, unlike the other fields, which jbInit later sets
          // through Funcoes.defineUpperCase. The replacement document passes every insertion
          // straight to PlainDocument unchanged.
          textCodigoUsuario.setUpperCase(false);
          textCodigoUsuario.setDocument(new PlainDocument() {                   
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {            
                  super.insertString(offs, str, a);    
            }
        });            
          
	}

	/**
	 * Places labels in grid column 0 and editors in column 1, one row per field, then stacks the
	 * option panels and checkboxes below and attaches all listeners. It must run before any
	 * listener fires because the listeners use panelIntegracaoDePara, which is assigned here.
	 */
	public void jbInit() throws Exception {
		setLabelDescricao("Cadastro de laboratórios externos para envio de solicitação de exames");
		setLabelFormulario("Cadastro de laboratórios externos");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/p_externo.jpg"));
		ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), txtFone);
		painelCentral.setLayout(new GridBagLayout());

		labelCodigo.setDisplayedMnemonic('D');
		labelCodigo.setLabelFor(txtCodigo);
		txtCodigo.setPreferredSize(new Dimension(69, 20));

		txtDescricao.setPreferredSize(new Dimension(400, 20));
		labelNome.setLabelFor(txtDescricao);
		labelNome.setDisplayedMnemonic('m');

		comboProtocolo.setPreferredSize(new Dimension(400, 20));
		txtSite.setPreferredSize(new Dimension(400, 20));
		txtEmail.setPreferredSize(new Dimension(400, 20));

		txtResponsavel.setPreferredSize(new Dimension(400, 20));
		txtContato.setPreferredSize(new Dimension(280, 20));
		txtFone.setPreferredSize(new Dimension(150, 20));

		JPanel panelEspaco = new JPanel();
		panelEspaco.setPreferredSize(new Dimension(20, 20));

		JPanel panelContato = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		 panelContato.setPreferredSize(new Dimension(100, 20));
		panelContato.add(txtContato);
		panelContato.add(panelEspaco);
		panelContato.add(labelFone);
		panelContato.add(txtFone);

		// One constraints object is reused for the whole grid; gridy is incremented before each
		// new row and the other properties carry over until changed.
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		painelCentral.add(labelCodigo, c);
		c.gridy++;
		painelCentral.add(labelNome, c);
		c.gridy++;
		painelCentral.add(labelProtocolo, c);
		c.gridy++;
		painelCentral.add(labelSite, c);
		c.gridy++;
		painelCentral.add(labelEmail, c);
		c.gridy++;
		painelCentral.add(labelResponsavel, c);
		c.gridy++;
		painelCentral.add(labelContato, c);

		// Switches to the editor column. weightx is 1 from the description row onward so the
		// editors take the extra width while the labels keep their natural size.
		c.gridy = 0;
		c.gridx = 1;
		painelCentral.add(txtCodigo, c);
		c.weightx = 1;
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(txtDescricao, c);
		c.gridy++;
		painelCentral.add(comboProtocolo, c);
		c.gridy++;
		painelCentral.add(txtSite, c);
		c.gridy++;
		painelCentral.add(txtEmail, c);
		c.gridy++;
		painelCentral.add(txtResponsavel, c);
		c.gridy++;
		painelCentral.add(panelContato, c);

		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		painelCentral.add(checkConferirAutomatico, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy++;
		painelCentral.add(montaPanelUsuario(), c);
		c.gridy++;
		painelCentral.add(montaPanelConfiguracoes(), c);
		c.gridy++;
		panelIntegracaoDePara = montaPanelIntegracaoDePara();
		painelCentral.add(panelIntegracaoDePara, c);
		c.gridy++;
		painelCentral.add(montaPanelLog(), c);
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		painelCentral.add(checkInativo, c);
		c.gridy++;
		painelCentral.add(checkAgruparMultiguia, c);
		c.gridy++;
		painelCentral.add(checkIgnorarConfiguracaoProtocolo, c);

		// A filler panel spanning both columns with weighty 1 absorbs the remaining height and
		// keeps the fields pinned to the top.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		painelCentral.add(new JPanel(), c);

		ScreenUtil.setBorda(new Component[] { labelUsuario }, new TitledBorder(""));
		// Sets the initial enabled states from the status the form currently holds.
		controlaCampos();

		// The empty first entry is what limparCampos selects through index 0, and it is the value
		// validaCampos rejects as no protocol chosen.
		comboProtocolo.addItem("");
		for (Protocolo p : Protocolo.values()) {
			comboProtocolo.addItem(p);
		}

		// Checks three things in order before opening the relationship window: exams have been
		// imported for this protocol and code, relationship parameters with a non-empty metodo
		// value exist, and the code field is not empty.
		buttonRelacionamento.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int qtImportados = 0;
				try {
					// If qtExamesImportados throws NumberFormatException, the exception is
					// swallowed and qtImportados stays 0. Execution then falls into the
					// list-not-imported message below instead of failing.
					qtImportados = FabricaConfigurador.qtExamesImportados(((Protocolo) comboProtocolo
							.getSelectedItem()), txtCodigo.getText());
				} catch (NumberFormatException e1) {
					/*
					 * Capturada justamente porque nada aconteceu
					 */
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
							"Não foi possível obter informações dos exames importados.\n" + e1.getMessage(), e1
									.getStackTrace());
					return;
				}

				// A count of zero or less stops here and moves focus to the import button, so the
				// user cannot start relationships before an import.
				if (qtImportados <= 0) {
					Funcoes
							.mensagem(
									LabExterno.this,
									"A lista de exames não foi importada.\nÉ necessário importar a lista de exames para iniciar o relacionamento.",
									2);
					ScreenUtil.requisitarFoco(buttonImportarListaExames);
					return;
				}

				// Both the XML and its metodo value must be present. For example, XML holding only
				// an empty paramrelacionamento tag still fails the check.
				if (Funcoes.textoVazio(xmlParametrosRelacionamento)
						|| Funcoes.textoVazio(StringUtil.getValor(xmlParametrosRelacionamento, "metodo"))) {
					Funcoes.mensagem(LabExterno.this, "Os parâmetros de relacionamento devem ser configurados.",
							Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(buttonParametrosRelacionamento);
				} else {
					// With an empty code the click does nothing.
					if (Funcoes.textoVazio(txtCodigo)) {
					} else {
						RelacionamentoLabExterno relacionamento = RelacionamentoLabExterno.novaInstancia(txtCodigo
								.getText(), (Protocolo) comboProtocolo.getSelectedItem(), Laboratorio.getInstancia(),
								xmlParametrosRelacionamento);
						relacionamento.setVisible(true);
					}
				}
			}
		});

		buttonImportarListaExames.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				carregaImportador();
			}
		});

		// Runs on every selection change, including the setSelectedItem call made while loading a
		// record and the setSelectedIndex(0) call in limparCampos. It recomputes which
		// protocol-specific controls are shown and enabled.
		comboProtocolo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				boolean isProtocolo = comboProtocolo.getSelectedItem() instanceof Protocolo;
				boolean importarDePara = isProtocolo
						&& ((Protocolo) comboProtocolo.getSelectedItem()).isImportarExportarDePara();
				boolean solicitarTermoAceite = isProtocolo
						&& ((Protocolo) comboProtocolo.getSelectedItem()).isApresentarTermoAceite();
                boolean importarModeloLayoutWeb = isProtocolo
                        && ((Protocolo) comboProtocolo.getSelectedItem()).isImportarModeloLayoutWeb();
				buttonConfigurar.setEnabled(isProtocolo);
				// The De/Para panel requires status 3. In a new record (status 2) it stays hidden
				// even for protocols that support it, because there is no saved code yet.
				panelIntegracaoDePara
						.setVisible(getStatus() == 3 && isProtocolo && importarDePara);
				// The term panel and the web model button follow the De/Para panel, so neither can
				// appear while that panel is hidden.
				panelTermoAceite.setVisible(panelIntegracaoDePara.isVisible() && solicitarTermoAceite);
                buttonModeloWeb.setVisible(panelIntegracaoDePara.isVisible() && importarModeloLayoutWeb);				
				// Integer.parseInt on txtCodigo runs only when the panel is visible, which already
				// requires status 3.
				if (solicitarTermoAceite && panelIntegracaoDePara.isVisible()) {
					atualizarLabelTermoAceite(getFabricaIntegracao(), Integer.parseInt(Variaveis.filialPadrao),
							Integer.parseInt(txtCodigo.getText()));
				}
			}
		});

		// Opens the protocol configurator on the in-memory configuration. It hashes the XML before
		// and after the dialog to warn the user to save when the content changed.
		buttonConfigurar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!(comboProtocolo.getSelectedItem() instanceof Protocolo)) {
					return;
				}
				AbstractConfiguradorProtocolo c = FabricaConfigurador.novoConfiguradorProtocolo(getTopLevelAncestor(),
						((Protocolo) comboProtocolo.getSelectedItem()), txtCodigo.getText(), Variaveis.filialPadrao);

				// The hash stays null when no configuration existed. A first configuration
				// therefore never triggers the changed-settings warning, and neither does a hash
				// that calculaHash returned as empty.
				String codigoHash = null;
				if (!Funcoes.textoVazio(configuracao)) {
					codigoHash = calculaHash(configuracao);
				}

				c.setXML(configuracao, true);
				c.setVisible(true);
				if (c.getOK()) {
					// Only the in-memory field is replaced; nothing reaches the database until
					// salvar runs.
					configuracao = c.getXML();

					String codigoHashAtual = calculaHash(configuracao);

					if (!Funcoes.textoVazio(codigoHash) && !codigoHash.equalsIgnoreCase(codigoHashAtual)) {
						Funcoes
								.mensagem(
										Laboratorio.getInstancia(),
										"Configurações foram alteradas, clique em salvar antes de executar qualquer operação.",
										Funcoes.MENSAGEM_AVISO);
					}
				}
			}
		});

		// Looks up the typed code case-insensitively in table usuario. On a match it replaces the
		// text with the stored code, normalizing its case, and shows the user's name. Otherwise it
		// shows "Não cadastrado", which validaCampos treats as invalid.
		textCodigoUsuario.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (textCodigoUsuario.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							ResultSet rs = Conexao.executeQuery(st,
									"select usr_codigo, usr_nome from usuario where upper(usr_codigo)=upper("
											+ textCodigoUsuario.getTextDBEscape() + ")");
							if (rs.next()) {
								labelUsuario.setText(rs.getString("usr_nome"));
								textCodigoUsuario.setText(rs.getString("usr_codigo"));
							} else {
								labelUsuario.setText("Não cadastrado");
							}
						} catch (SQLException sqlex) {
							// A database error returns the form to status 1 and refreshes which
							// widgets are enabled.
							Funcoes.mensagem(LabExterno.this, "Situação inesperada.\nMensagem apresentada:",
									Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						}
					}
				}
			}
		});

		// Fires only for a non-empty numeric code. It reads the row for the current branch and
		// code, joined with usuario so the conferring user's name comes in the same query.
		txtCodigo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodigo.getText()) && Funcoes.isNumeric(txtCodigo.getText())) {
					Statement st = Conexao.getStatement();
					try {
						if (st != null) {
							StringBuffer buf = new StringBuffer(
									"select a.lae_descricao, a.lae_configuracao, a.lae_protocolo, a.lae_contato, a.lae_inativo, ");

							buf.append("a.lae_email, a.lae_site, a.lae_fone, a.lae_responsavel, a.lae_conferirautomatico, a.usr_codconferir, b.usr_nome, a.lae_ultimaimportacaoexames ");
							buf.append(" ,lae_agruparmultiguias, lae_codigomodeloweb ");
							buf.append(" ,lae_ignorarcopiaconfiguracao ");
							buf
									.append("from labexterno a left join usuario b on a.usr_codconferir = b.usr_codigo where a.fil_codigo = ");
							buf.append(Variaveis.filialPadrao);
							buf.append(" and a.lae_codigo = ");
							buf.append(txtCodigo.getText());

							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next()) {

								txtDescricao.setText(rs.getString("lae_descricao"));

								String protocolo = rs.getString("lae_protocolo");
								// Selecting the protocol fires the combo listener, which updates
								// the De/Para panel and the term label for this code.
								comboProtocolo.setSelectedItem(Protocolo.getProtocolo(protocolo));

								txtContato.setText(rs.getString("lae_contato"));
								txtEmail.setText(rs.getString("lae_email"));
								txtSite.setText(rs.getString("lae_site"));
								txtFone.setText(rs.getString("lae_fone"));
								txtResponsavel.setText(rs.getString("lae_responsavel"));

								// A stored last-import timestamp enables the Logs button and shows
								// the date as dd/MM/yyyy HH:mm:ss. A null timestamp disables the
								// button and blanks the label.
								Date dateAtualizacao = rs.getTimestamp("lae_ultimaimportacaoexames");
								if (dateAtualizacao != null) {
									buttonLog.setEnabled(true);
									labelUltimaAtualizacao.setText("Data da última importação: "
											+ Funcoes.formataData("dd/MM/yyyy HH:mm:ss", dateAtualizacao));
								} else {
									buttonLog.setEnabled(false);
									labelUltimaAtualizacao.setText("");
								}
								// Splits the stored XML in two. Whatever StringUtil.getValor
								// returns for paramrelacionamento is wrapped back in that tag, for
								// example a value X becomes
								// <paramrelacionamento>X</paramrelacionamento>. The tag is then
								// removed from configuracao, so salvar can append the two parts
								// again.
								configuracao = rs.getString("lae_configuracao");
								if (!Funcoes.textoVazio(configuracao)) {
									xmlParametrosRelacionamento = "<paramrelacionamento>";
									xmlParametrosRelacionamento += StringUtil.getValor(configuracao,
											"paramrelacionamento");
									xmlParametrosRelacionamento += "</paramrelacionamento>";
									if (!Funcoes.textoVazio(xmlParametrosRelacionamento)) {
										configuracao = StringUtil.removerTagCompletaXML(configuracao,
												"paramrelacionamento", true);
									}
								}
								checkConferirAutomatico.setSelected(rs.getBoolean("lae_conferirautomatico"));
								// The user is filled in only when automatic conferral is on and
								// usr_codconferir is not null.
								if (checkConferirAutomatico.isSelected() && !DBUtil.campoNull(rs.getString("usr_codconferir"))) {
									textCodigoUsuario.setText(rs.getString("usr_codconferir"));
									labelUsuario.setText(rs.getString("usr_nome"));
								}
								checkInativo.setSelected(rs.getBoolean("lae_inativo"));
								checkAgruparMultiguia.setSelected(rs.getBoolean("lae_agruparmultiguias"));
								checkIgnorarConfiguracaoProtocolo.setSelected(rs.getBoolean("lae_ignorarcopiaconfiguracao"));
                                // JDBC getInt returns 0 for a SQL NULL, so a record without a
                                // model yields 0 here, not -1.
                                codigoModeloWeb = rs.getInt("lae_codigomodeloweb");
								// Locks the code once a record is loaded so the code being edited
								// cannot change before salvar uses it.
								txtCodigo.setEnabled(false);
								textCodigoUsuario.setEnabled(checkConferirAutomatico.isSelected());
								buttonBuscaUsuario.setEnabled(checkConferirAutomatico.isSelected());
								txtDescricao.grabFocus();
							} else {
								// An unknown code cancels the edit by returning to status 1.
								Funcoes.mensagem(LabExterno.this,
										"Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
								setStatus(1);
								controlaCampos();
							}
						}

						st.close();
					} catch (SQLException sqlex) {
						ErrorLogger.mostraMensagem(LabExterno.this, sqlex.getMessage(), sqlex.getStackTrace(),
								"LabExterno (116)");
					}
				}
			}
		});
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		txtEmail.setUpperCase(false);
		txtSite.setUpperCase(false);
	}

	/**
	 * Records acceptance of the given term version by the user. When commit is true, this method
	 * commits on success and rolls back on failure, ignoring an error from the rollback itself.
	 * Any failure ends in an error message. Nothing happens for a null integration.
	 */
	private void aceitarTermoAceite(AbstractIntegracaoProtocolo integra, int filial, int labExterno, String versao,
			String usuario, boolean commit) {

		if (integra != null) {
			try {
				integra.aceitarTermoAceite(filial, labExterno, versao, usuario);
				if (commit) {
					Conexao.arquivaSQL();
				}
			} catch (Exception e) {
				if (commit) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}
				}
				Funcoes.mensagem(this, "Ocorreu uma falha ao aceitar o termo de aceite", Funcoes.MENSAGEM_ERRO);
			}
		}
	}

	/**
	 * Picks one of four texts. No integration gives "não identificado", no term found gives "não
	 * localizado", a term without an acceptance date gives "não aceito", and otherwise it shows
	 * the acceptance date as dd/MM/yyyy kk:mm and the accepting user.
	 */
	private void atualizarLabelTermoAceite(AbstractIntegracaoProtocolo integra, int filial, int labExterno) {
		String mensagem = "Termo de aceite não identificado";
		if (integra != null) {
			LabExternoVersaoTermoVO bean = integra.getTermoDeAceite(filial, labExterno);
			if (bean != null) {
				if (bean.getDataHoraAceite() != null) {
					mensagem = "Termo aceito em " + Funcoes.formataData("dd/MM/yyyy kk:mm", bean.getDataHoraAceite())
							+ " por " + bean.getUsuarioAceite();
				} else {
					mensagem = "Termo não aceito";
				}
			} else {
				mensagem = "Termo de aceite não localizado";
			}
		}
		labelTermoAceite.setText(mensagem);
	}

	/**
	 * Casts the selected combo item to Protocolo and asks the factory for its integration. Callers
	 * check for a null result before using it.
	 */
	private AbstractIntegracaoProtocolo getFabricaIntegracao() {
		Protocolo p = (Protocolo) comboProtocolo.getSelectedItem();
		return FabricaIntegracaoLabExterno.novaIntegracaoLabExterno(p);
	}

	/**
	 * Row 0 holds the four De/Para buttons side by side. Row 1 spans those four columns with a
	 * sub-panel where the term panel takes the spare width and the web model button sits at its
	 * natural size.
	 */
	private JPanel montaPanelIntegracaoDePara() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder("Integração De/Para"));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.weighty = 0;
		c.weightx = 1;
		c.insets = new Insets(0, 2, 2, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		panel.add(buttonExportarDePara, c);
		c.gridx++;
		panel.add(buttonImportarDePara, c);
		c.gridx++;
		panel.add(buttonHistoricoLotes, c);
		c.gridx++;
		panel.add(buttonHistoricoSuspensos, c);
		
        JPanel panelTemp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1;
        gc.gridx = 0;
        gc.gridy = 0;
        panelTemp.add(panelTermoAceite,gc);
        gc.weightx = 0;
        gc.fill = GridBagConstraints.NONE;
        gc.gridx = 2;
        panelTemp.add(buttonModeloWeb, gc);
        
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 4;
		panel.add(panelTemp, c);
		
		// Starts hidden; only the protocol combo listener makes the panel visible.
		panel.setVisible(false);
		// An accepted term is shown read-only. An unaccepted term is shown for acceptance, and an
		// OK records it for Variaveis.login, commits, and refreshes the label.
		buttonVerTermoAceite.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractIntegracaoProtocolo integra = getFabricaIntegracao();
				if (integra != null) {
					int filial = Integer.parseInt(Variaveis.filialPadrao);
					int labExterno = Integer.parseInt(txtCodigo.getText());
					LabExternoVersaoTermoVO termo = integra.getTermoDeAceite(filial, labExterno);
					if (termo != null) {
						if (termo.getDataHoraAceite() != null) {
							VisualizarTermoAceito v = new VisualizarTermoAceito(Laboratorio.getInstancia());
							v.setTermoAceito(termo.getTermo());
							v.setVisible(true);
						} else {
							ApresentarTermoAceite a = new ApresentarTermoAceite(Laboratorio.getInstancia());
							a.setTermoAceite(termo.getTermo());
							a.setVisible(true);
							if (a.getOK()) {
								aceitarTermoAceite(integra, filial, labExterno, termo.getVersao(), Variaveis
										.login, true);
								atualizarLabelTermoAceite(integra, filial, labExterno);
							}
						}
					} else {
						Funcoes.mensagem(LabExterno.this,
								"Não foi possível identificar o termo de aceite do laboratório",
								Funcoes.MENSAGEM_AVISO);
					}
				}
			}
		});

        // Fetches model names with the fixed arguments 1 and 24 and opens a selector preselected
        // with the current model. The chosen code stays in memory until salvar writes it. A null
        // list opens nothing.
        buttonModeloWeb.addActionListener(new ActionListener() {

                           @Override
                           public void actionPerformed(ActionEvent e) {
                                  AbstractIntegracaoProtocolo in = getFabricaIntegracao();
                                  NomeModeloWeb[] modelos = in.importarNomesModelosWeb(1, 24);
                                  if (modelos != null) {
                                         SelecionarModeloImportacaoWeb mo = new SelecionarModeloImportacaoWeb(Laboratorio
                                                       .getInstancia(), modelos);
                                         mo.setCodigoModeloSelecionado(codigoModeloWeb);
                                         mo.setVisible(true);
                                         if (mo.getOK()) {
                                                codigoModeloWeb = mo.getCodigoModeloSelecionado();
                                         }
                                  }
                           }
                    });

		// The export runs in stages: valid protocol configuration, reachable server, an acceptance
		// term present locally or importable, the term accepted, then the data is sent. Each
		// failed stage shows a message and stops the later ones.
		buttonExportarDePara.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Protocolo p = (Protocolo) comboProtocolo.getSelectedItem();
				AbstractIntegracaoProtocolo integra = getFabricaIntegracao();
				if (integra != null) {
					if (!integra.validarConfiguracaoParaExportar(configuracao)) {
						Funcoes
								.mensagem(LabExterno.this,
										"É necessário configurar o protocolo antes de exportar os exames",
										2);
						// doClick runs the Configurar listener synchronously. The validation right
						// after is therefore repeated against the configuration as it stands once
						// that listener returns.
						buttonConfigurar.doClick();
					}

					if (!integra.validarConfiguracaoParaExportar(configuracao)) {
						Funcoes
								.mensagem(LabExterno.this,
										"Não é possível exportar a lista de exames sem a configuração do protocolo",
										Funcoes.MENSAGEM_AVISO);
					} else {
						if (!integra.pingar()) {
							Funcoes
									.mensagem(
											LabExterno.this,
											"<html>Não foi possível conectar com o servidor do laboratório de apoio, verifique sua internet ou se possui algum bloqueio para o endereço <b>lab2lab.grupopardini.com.br</b> e tente novamente.</html>",
											Funcoes.MENSAGEM_ERRO);
						} else {
							int f = Integer.parseInt(Variaveis.filialPadrao);
							int l = Integer.parseInt(txtCodigo.getText());

							// True when the protocol needs no term, or when it does and a term
							// exists or could be imported. For example, a protocol requiring a
							// term with nothing stored locally triggers an import attempt inside
							// temTermoDeAceiteCadastrado.
							boolean temTermoImportado = !p.isApresentarTermoAceite()
									|| (p.isApresentarTermoAceite() && temTermoDeAceiteCadastrado(integra, f, l));

							if (!temTermoImportado) {
								Funcoes
										.mensagem(
												LabExterno.this,
												"Não foi localizado nenhum termo de aceite, verifique a conexão com a internet ou o código e senha informado na configuração. A exportação não será realizada",
												Funcoes.MENSAGEM_AVISO);
							}

							// The acceptance state is read for every protocol. Data is sent only
							// when aceito ends up true, either from this call or from the
							// acceptance dialog below.
							boolean aceito = integra.isTermoAceito(f, l);

							// The dialog is shown only when the protocol requires a term, the term
							// is not yet accepted, and a term exists. Refusing leaves aceito false
							// and blocks the send.
							if (p.isApresentarTermoAceite() && !aceito && temTermoImportado) {
								LabExternoVersaoTermoVO termoBean = integra.getTermoDeAceite(f, l);
								if (termoBean != null) {
									ApresentarTermoAceite termo = new ApresentarTermoAceite(Laboratorio
											.getInstancia());
									termo.setTermoAceite(termoBean.getTermo());
									termo.setVisible(true);
									aceito = termo.getOK();
									if (!aceito) {
										Funcoes
												.mensagem(
														LabExterno.this,
														"Não é possível enviar os dados de exames sem concordar com o termo",
														Funcoes.MENSAGEM_AVISO);
									} else {
										aceitarTermoAceite(integra, f, l, termoBean.getVersao(), Variaveis
												.login, true);
										atualizarLabelTermoAceite(integra, f, l);
									}
								}
							}
							if (aceito) {
								// A successful result lists its messages in a dialog. A failed one
								// joins its messages with newlines into the error text. A null
								// result shows nothing.
								RetornoIntegracaoDePara ret = integra.enviarDados(Integer.parseInt(Variaveis
										.filialPadrao), Integer.parseInt(txtCodigo.getText()), configuracao);
								if (null != ret) {
									if (ret.isSucesso()) {
										ApresentarMensagens apresentar = new ApresentarMensagens(Laboratorio
												.getInstancia());
										apresentar.setTexto(converterParaTexto(ret.getMensagens()));
										apresentar.setVisible(true);
									} else {
										String mensagens = "";
										for (String s : ret.getMensagens()) {
											if (!Funcoes.textoVazio(mensagens)) {
												mensagens += "\n";
											}
											mensagens += s;
										}
										Funcoes
												.mensagem(
														LabExterno.this,
														"Não foi possível exportar os exames para o servidor de relacionamento.\nMensagem apresentada:"
																+ mensagens, Funcoes.MENSAGEM_ERRO);
									}
								}
							}
						}
					}
				}
			}
		});

		// Imports the De/Para list only when both the protocol configuration and the relationship
		// parameters validate. On success it commits; on any exception it rolls back, ignoring a
		// rollback error, and shows the message.
		buttonImportarDePara.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractIntegracaoProtocolo integra = getFabricaIntegracao();
				RetornoIntegracaoDePara resultado = null;
				if (integra != null) {
					if (integra.validarConfiguracaoParaImportar(configuracao, xmlParametrosRelacionamento)) {
						try {
							resultado = integra.importarDados(Integer.parseInt(Variaveis.filialPadrao), Integer
									.parseInt(txtCodigo.getText()), configuracao, xmlParametrosRelacionamento);
							Conexao.arquivaSQL();
						} catch (Exception e2) {
							try {
								Conexao.anulaSQL();
							} catch (SQLException e1) {
							}
							e2.printStackTrace();
							Funcoes.mensagem(LabExterno.this,
									"Não foi possível importar a lista de exames do laboratório\n" + e2.getMessage(),
									Funcoes.MENSAGEM_AVISO);
						}
					} else {
						Funcoes
								.mensagem(
										LabExterno.this,
										"As configurações estão incompletas, verifique a configuração do protocolo e os parâmetros de relacionamento",
										Funcoes.MENSAGEM_AVISO);
					}
					// resultado stays null when validation failed or the import threw, so messages
					// appear only for an import call that returned. The unblock window opens only
					// when that result also reports success.
					if (resultado != null && resultado.getMensagens() != null && resultado.getMensagens().length > 0) {
						ApresentarMensagens apresentar = new ApresentarMensagens(Laboratorio.getInstancia());
						apresentar.setTexto(converterParaTexto(resultado.getMensagens()));
						apresentar.setVisible(true);

						if (resultado.isSucesso()) {
							DesbloquearExames desbloquear = new DesbloquearExames(Laboratorio.getInstancia(), Integer
									.parseInt(txtCodigo.getText()));
							desbloquear.carregarExames(resultado.getImportados());
							desbloquear.setVisible(true);
						}
					}
				}
			}
		});

		return panel;
	}

	/**
	 * Checks for the newest locally stored term. If none is found, it imports one using the
	 * codigoProtocolo and senhaWeb values from the configuration and reads again. Exceptions show
	 * a message and keep whatever result was reached, and this method neither commits nor rolls
	 * back.
	 */
	private boolean temTermoDeAceiteCadastrado(AbstractIntegracaoProtocolo integra, int filial, int labExterno) {
		boolean retorno = false;
		LabExternoVersaoTermoService termoService = new LabExternoVersaoTermoService();
		try {
			try {
				LabExternoVersaoTermoVO termoVO = termoService.getTermoAceiteMaisNovo(filial, labExterno);
				retorno = termoVO != null;
				if (!retorno) {
					String codigoLCEvtevex = StringUtil.getValor(configuracao, "codigoProtocolo");
					String senhaEvtevex = StringUtil.getValor(configuracao, "senhaWeb");
					integra.importarTermoAceite(filial, labExterno, codigoLCEvtevex, senhaEvtevex);
					termoVO = termoService.getTermoAceiteMaisNovo(filial, labExterno);
					retorno = termoVO != null;
				}
			} catch (Exception e1) {
				Funcoes.mensagem(LabExterno.this,
						"Não foi possível importar o termo de aceite inicial.\nMensagem apresentada: "
								+ e1.getMessage(), Funcoes.MENSAGEM_ERRO);
			}
		} catch (Throwable e) {
			// qualquer outro erro é ignorado e mantém o retorno obtido até aqui
		}
		return retorno;
	}

	/**
	 * Appends a newline after each message, so {"a","b"} becomes "a\nb\n". A null array gives an
	 * empty string.
	 */
	private String converterParaTexto(String[] mensagens) {
		StringBuilder buf = new StringBuilder();
		if (mensagens != null) {
			for (String s : mensagens) {
				buf.append(s).append("\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Two-column grid with import and configure in row 0, parameters and relationship in row 1,
	 * and prices alone in row 2.
	 */
	private JPanel montaPanelConfiguracoes() {
		JPanel panelConfiguracoes = new JPanel(new GridBagLayout());
		panelConfiguracoes.setBorder(new TitledBorder("Configurações"));
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = new Insets(0, 2, 2, 0);

		panelConfiguracoes.add(buttonImportarListaExames, c);
		c.gridx++;
		panelConfiguracoes.add(buttonConfigurar, c);
		c.gridx = 0;
		c.gridy++;
		panelConfiguracoes.add(buttonParametrosRelacionamento, c);

		c.gridx++;
		panelConfiguracoes.add(buttonRelacionamento, c);
		c.gridx = 0;
		c.gridy++;
		panelConfiguracoes.add(buttonPrecos, c);
		return panelConfiguracoes;
	}

	/**
	 * The last-import label takes the spare width with a minimum of 333 pixels, and the Logs
	 * button keeps its natural size on the right.
	 */
	private JPanel montaPanelLog() {
		JPanel panelLog = new JPanel(new GridBagLayout());
		panelLog.setBorder(new TitledBorder("Última atualização"));
		GridBagConstraints cLog = new GridBagConstraints();

		// painel de log
		cLog.gridx = 0;
		cLog.gridy = 0;
		cLog.anchor = GridBagConstraints.WEST;
		cLog.fill = GridBagConstraints.HORIZONTAL;
		cLog.weightx = 1;
		cLog.insets = new Insets(0, 2, 2, 0);

		labelUltimaAtualizacao.setPreferredSize(new Dimension(500, 20));
		labelUltimaAtualizacao.setMinimumSize(new Dimension(333, 20));
		panelLog.add(labelUltimaAtualizacao, cLog);
		cLog.gridx++;
		cLog.fill = GridBagConstraints.NONE;
		cLog.weightx = 0;
		panelLog.add(buttonLog, cLog);
		return panelLog;
	}

	/**
	 * Lays out the user code field, the search button and the user name label in one row. The name
	 * label takes the spare width and shows the result of the focus-lost lookup.
	 */
	private JPanel montaPanelUsuario() {
		textCodigoUsuario.setPreferredSize(new Dimension(100, 20));
		textCodigoUsuario.setMinimumSize(new Dimension(100, 20));
		buttonBuscaUsuario.setPreferredSize(new Dimension(20, 20));
		buttonBuscaUsuario.setMinimumSize(new Dimension(20, 20));
		labelUsuario.setPreferredSize(new Dimension(80, 20));

		JPanel panelUsuario = new JPanel(new GridBagLayout());
		panelUsuario.setBorder(new TitledBorder("Usuário de conferência"));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;

		panelUsuario.add(labelUsuario, c);
		c.gridx++;
		Insets in = c.insets;
		in.right = 1;
		c.insets = in;
		panelUsuario.add(textCodigoUsuario, c);
		c.gridx++;
		panelUsuario.add(buttonBuscaUsuario, c);
		c.weightx = 1;
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelUsuario.add(labelUsuario, c);
		return panelUsuario;
	}

	/**
	 * Returns the hash from StringUtil.calcularCodigoHash. If the algorithm is unavailable, it
	 * shows the error and returns an empty string, which the Configurar listener treats as no
	 * previous hash.
	 */
	public String calculaHash(String xml) {
		String codigoHash = "";
		try {
			codigoHash = StringUtil.calcularCodigoHash(xml);

		} catch (NoSuchAlgorithmException e1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível calcular o hash."
					+ e1.getMessage(), e1.getStackTrace());
			return "";
		}
		return codigoHash;
	}

	/**
	 * F2 opens the user search only while the user code field has focus; elsewhere it does
	 * nothing.
	 */
	public void pressioneiF2() {
		if (textCodigoUsuario.hasFocus()) {
			pesquisaUsuario();
		}
	}

	/** pesquisar */
	private boolean pesquisar() {
		// Returns true when the search window returned a row and copies its lae_codigo into
		// txtCodigo. The record itself is loaded later by txtCodigo's focus-lost listener when
		// focus leaves the field.
		Hashtable resultado = Pesquisas.labexterno(getTopLevelAncestor(), false, true);
		boolean retorno = resultado != null;
		if (retorno) {
			txtCodigo.setText(resultado.get("lae_codigo").toString());
		}
		txtCodigo.requestFocus();
		return retorno;
	}

	/** carrega a importação das listas de exames */
	protected void carregaImportador() {
		// Resolves the protocol from the combo text and checks the importer's access module before
		// opening the importer. After the importer window returns, it re-reads the last import
		// timestamp to refresh the Logs button and label. Every exception ends in an error
		// message.
		try {
			Protocolo p = Protocolo.getProtocolo(comboProtocolo.getSelectedItem().toString());
			if (Acesso.getAcesso(FabricaImportador.getModuloAcesso(p))) {
				AbstractImportadorLabExterno importadorExame = FabricaImportador.novoImportadorLabExterno(Integer
						.parseInt(txtCodigo.getText()), p);

				ImportadorExames importador = ImportadorExames.novaInstancia(getTopLevelAncestor(), importadorExame);
				importador.setVisible(true);

				Statement st = Conexao.getStatement();
				StringBuffer buf = new StringBuffer("select lae_ultimaimportacaoexames ");
				buf.append("from labexterno where fil_codigo = ");
				buf.append(Variaveis.filialPadrao);
				buf.append(" and lae_codigo = ");
				buf.append(txtCodigo.getText());

				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					Date dateAtualizacao = rs.getTimestamp("lae_ultimaimportacaoexames");
					if (dateAtualizacao != null) {
						buttonLog.setEnabled(true);
						labelUltimaAtualizacao.setText("Data da última importação: "
								+ Funcoes.formataData("dd/MM/yyyy HH:mm:ss", dateAtualizacao));
					} else {
						buttonLog.setEnabled(false);
						labelUltimaAtualizacao.setText("");
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(),
					"Não foi possível apresentar o importador de exames", e.getStackTrace());
		}
	}

	/** cancelar */
	public void cancelar() {
		// Only a Yes answer discards the form; any other answer keeps the current data and status.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/** editar */
	public void editar() {
		// Clears the form before searching so nothing from the previous record remains. Status 3
		// is set only when a row was chosen, which also enables typing in the code field.
		limparCampos();
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}

	/** excluir */
	public void excluir() {
		// The code chosen in the search stays in txtCodigo through the status change. The delete,
		// keyed by branch and code, then runs with the copy parameter, the lot sequences are
		// dropped and the work is committed. Any failure rolls back and shows the error. The form
		// is cleared in every case.
		limparCampos();
		if (pesquisar()) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				setStatus(1);
				controlaCampos();
				try {
					Statement statement = Conexao.getStatement();
					if (statement != null) {
						SalvaDados salvar = new SalvaDados("labexterno", SalvaDados.DELETE);
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("lae_codigo", 2, false, true, txtCodigo.getText());
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno());
		                removerSequence(statement, txtCodigo.getText());
						Conexao.arquivaSQL();
					}
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (Exception e1) {
					}
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(),
							"LabExterno (187)");
				}
			}
		}
		limparCampos();
	}

    /**
     * Drops the sequence named codigolote_<branch>_<code>_sequence when pg_class lists it, first
     * for the current branch and then for each branch in the filiais value of the copy parameter.
     * For example, branch 1 and code 7 give codigolote_1_7_sequence. The lookup uses its own
     * statement, and the drop runs through the statement passed in.
     */
    private void removerSequence(Statement st, String codigoLabExterno) {
        StringBuilder buf = new StringBuilder();
        ResultSet rs = null;
        Statement stament = Conexao.getStatement();
        try {
            buf.append("select c.relname from pg_class c ");
            buf.append("where c.relname = 'codigolote_")
            .append(Variaveis.filialPadrao)
            .append("_")
            .append(codigoLabExterno)
            .append("_sequence'");
            
            rs = Conexao.executeQuery(stament, buf.toString());
            if (rs.next()) {
                Conexao.execute(Variaveis.filialPadrao, st, "drop sequence codigolote_" 
                        + Variaveis.filialPadrao 
                        + "_" + codigoLabExterno 
                        +"_sequence");
            }
            
            if (ParametrosGerais.getCopiaLabExterno() != null){
                String filiasAutoCopia = StringUtil.getValor(ParametrosGerais.getCopiaLabExterno(), "filiais");
                // The filiais value is split on commas, so "2,3" checks and drops the sequences of
                // branches 2 and 3.
                String[] codigosFiliais = filiasAutoCopia.split(",");
                for (String codigoFilial : codigosFiliais) {
                    buf.setLength(0);
                    buf.append("select c.relname from pg_class c ");
                    buf.append("where c.relname = 'codigolote_")
                    .append(codigoFilial)
                    .append("_")
                    .append(codigoLabExterno)
                    .append("_sequence'");
                    rs = Conexao.executeQuery(stament, buf.toString());
                    if (rs.next()) {
                       Conexao.execute(Variaveis.filialPadrao, st, "drop sequence codigolote_" 
                                +  codigoFilial 
                                + "_" + codigoLabExterno 
                                +"_sequence");
                    }
                }
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }


    /** fechar */
	public void fechar() {
		// In status 1 the window closes at once; in any other status it closes only after a Yes
		// answer.
		if (getStatus() == 1
				|| Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}

	/** novo */
	public void novo() {
		// Starts a blank record in status 2. The code field stays empty and disabled because the
		// code is generated in salvar.
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtDescricao.grabFocus();
	}

	/** salvar */
	public void salvar() {
		// Nothing is written unless validaCampos passes and a statement is available.
		if (validaCampos()) {
			Statement statement = Conexao.getStatement();
			if (statement != null) {
				try {
					// pega o código
					String codigo;
					// A new record (status 2) takes its code from the labexterno sequence; an edit
					// reuses the loaded code.
					if (getStatus() == 2) {
						codigo = DBUtil.getSequencia(statement, "labexterno", true);
					} else {
						codigo = txtCodigo.getText();
					}

					SalvaDados salvar = new SalvaDados("labexterno",
							getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
					// Quoting is turned off, so each string value is escaped beforehand with
					// getTextDBEscape or StringUtil.textoDBEscape.
					salvar.setAdicionarAspasSimplesString(false);
					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("lae_codigo", 2, false, true, codigo);

					salvar.adicionaCampo("lae_descricao", 0, true, false, txtDescricao
							.getTextDBEscape());
					salvar.adicionaCampo("lae_site", 0, true, false, txtSite.getTextDBEscape());
					salvar.adicionaCampo("lae_email", 0, true, false, txtEmail.getTextDBEscape());
					salvar.adicionaCampo("lae_contato", 0, true, false, txtContato.getTextDBEscape());
					salvar.adicionaCampo("lae_fone", 0, true, false, txtFone.getTextDBEscape());
					salvar.adicionaCampo("lae_responsavel", 0, true, false, txtResponsavel
							.getTextDBEscape());
					salvar.adicionaCampo("lae_protocolo", 0, true, false, StringUtil
							.textoDBEscape(comboProtocolo.getSelectedItem().toString()));
					// The relationship parameters are appended back to the protocol configuration,
					// reversing the split made when the record was loaded.
					salvar.adicionaCampo("lae_configuracao", 0, true, false, StringUtil
							.textoDBEscape(configuracao + getTagCompletaParametrosRelacionamento()));
					salvar.adicionaCampo("lae_conferirautomatico", 4, true, false, checkConferirAutomatico
							.isSelected());
					salvar.adicionaCampo("lae_inativo", 4, true, false, checkInativo.isSelected());
					salvar.adicionaCampo("lae_agruparmultiguias", 4, true, false, checkAgruparMultiguia
							.isSelected());
					salvar.adicionaCampo("lae_ignorarcopiaconfiguracao", 4, true, false, checkIgnorarConfiguracaoProtocolo
						.isSelected());
                    salvar.adicionaCampo("lae_codigomodeloweb", 2, true, false, codigoModeloWeb);
					// usr_codconferir is written as null when automatic conferral is off or the
					// user code field is empty.
					if (checkConferirAutomatico.isSelected()) {
						salvar.adicionaCampo("usr_codconferir", 0, true, false,
								!Funcoes.textoVazio(textCodigoUsuario.getText()) ? StringUtil
										.textoDBEscape(textCodigoUsuario.getText()) : null);
					} else {
						salvar.adicionaCampo("usr_codconferir", 0, true, false, null);
					}
					// With the ignore option checked, the row is first written without
					// lae_configuracao using the copy parameter. The column is then re-added and
					// the row written again with a copy parameter built by
					// StringUtil.getTag("filiais", "").
					if (checkIgnorarConfiguracaoProtocolo.isSelected()) {
						salvar.removerCampo("lae_configuracao");
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno(), "labexterno", Integer.parseInt(codigo));
						salvar.adicionaCampo("lae_configuracao", 0, true, false, StringUtil
								.textoDBEscape(configuracao + getTagCompletaParametrosRelacionamento()));
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", StringUtil.getTag("filiais", ""), "labexterno", Integer.parseInt(codigo));
					} else {
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaLabExterno(), "labexterno", Integer.parseInt(codigo));
					}

                    // Creates the lot sequences, resets the in-memory configuration, records the
                    // code for the search caller and stores the exam price changes before
                    // committing. An error inside atualizarExames is shown there and does not
                    // cause a rollback.
                    criarSequence(statement, codigo);
					configuracao = "";
					retornoParaPesquisa = codigo;
					atualizarExames();
					Conexao.arquivaSQL();
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "LabExterno (240)");
					} catch (Exception e) {
					}
				}
				// After both success and failure the form is cleared and returned to status 1, so
				// edits from a failed save are not kept on screen.
				limparCampos();
				setStatus(1);
				controlaCampos();
			}
		}
	}

	/**
	 * Sends the collected exam changes to the service and clears the set only when the service did
	 * not throw. On failure the entries stay for a later save, and the error is shown.
	 */
	private void atualizarExames() {
		try {
			service.atualizar(exames);
			exames.clear();
		} catch (LaboratorioExternoException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
	}

    /**
     * Mirror of removerSequence: it creates codigolote_<branch>_<code>_sequence when pg_class does
     * not list it, for the current branch and for each branch in the filiais value of the copy
     * parameter. Saving an existing record therefore leaves its sequences untouched.
     */
    private void criarSequence(Statement st, String codigoLabExterno) {
        StringBuilder buf = new StringBuilder();
        ResultSet rs = null;
        Statement stament = Conexao.getStatement();
        try {
            buf.append("select c.relname from pg_class c ");
            buf.append("where c.relname = 'codigolote_")
            .append(Variaveis.filialPadrao)
            .append("_")
            .append(codigoLabExterno)
            .append("_sequence'");
            
            rs = Conexao.executeQuery(stament, buf.toString());
            if (!rs.next()) {
                Conexao.execute(Variaveis.filialPadrao, st, "create sequence codigolote_" 
                        + Variaveis.filialPadrao 
                        + "_" + codigoLabExterno 
                        +"_sequence");
            }
            
            if (ParametrosGerais.getCopiaLabExterno() != null){
                String filiasAutoCopia = StringUtil.getValor(ParametrosGerais.getCopiaLabExterno(), "filiais");
                String[] codigosFiliais = filiasAutoCopia.split(",");
                for (String codigoFilial : codigosFiliais) {
                    buf.setLength(0);
                    buf.append("select c.relname from pg_class c ");
                    buf.append("where c.relname = 'codigolote_")
                    .append(codigoFilial)
                    .append("_")
                    .append(codigoLabExterno)
                    .append("_sequence'");
                    rs = Conexao.executeQuery(stament, buf.toString());
                    if (!rs.next()) {
                       Conexao.execute(Variaveis.filialPadrao, st, "create sequence codigolote_" 
                                +  codigoFilial 
                                + "_" + codigoLabExterno 
                                +"_sequence");
                    }
                }
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

	/**
	 * Converts a missing parameter XML into an empty string so concatenation in salvar never
	 * writes the text "null".
	 */
	private String getTagCompletaParametrosRelacionamento() {
		return xmlParametrosRelacionamento == null ? "" : xmlParametrosRelacionamento;
	}

	/** controla campos */
	private void controlaCampos() {
		// Status 2 or 3 makes the form editable, but the code field is typed only in status 3.
		// Buttons that need a code also require a non-empty code field, so in a new record import,
		// parameters, relationship and prices stay disabled until the record is saved and
		// reopened. Inativo, multiguide grouping and the ignore option are editable only in status
		// 3.
		buttonLog.setEnabled(getStatus() == 3);
		txtCodigo.setEnabled(getStatus() == 3);
		txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtSite.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtEmail.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtFone.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtResponsavel.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtContato.setEnabled(getStatus() == 3 || getStatus() == 2);
		comboProtocolo.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonConfigurar
				.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonImportarListaExames.setEnabled(!Funcoes.textoVazio(txtCodigo)
				&& (getStatus() == 3 || getStatus() == 2));
		buttonParametrosRelacionamento.setEnabled(!Funcoes.textoVazio(txtCodigo)
				&& (getStatus() == 3 || getStatus() == 2));
		buttonRelacionamento.setEnabled(!Funcoes.textoVazio(txtCodigo)
				&& (getStatus() == 3 || getStatus() == 2));
		buttonPrecos.setEnabled(!Funcoes.textoVazio(txtCodigo)
				&& (getStatus() == 3 || getStatus() == 2));
		checkConferirAutomatico
				.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkInativo.setEnabled(getStatus() == 3);
		checkAgruparMultiguia.setEnabled(getStatus() == 3);
		checkIgnorarConfiguracaoProtocolo.setEnabled(getStatus() == 3);
		textCodigoUsuario.setEnabled(checkConferirAutomatico.isSelected()
				&& (getStatus() == 3 || getStatus() == 2));
		buttonBuscaUsuario.setEnabled(checkConferirAutomatico.isSelected()
				&& (getStatus() == 3 || getStatus() == 2));
	}

	/** limpa os campos */
	private void limparCampos() {
		// Selecting index 0 fires the combo listener, which hides the De/Para panel and disables
		// Configurar.
		txtCodigo.setText("");
		txtDescricao.setText("");
		txtFone.clear();
		txtResponsavel.setText("");
		txtEmail.setText("");
		txtSite.setText("");
		txtContato.setText("");
		comboProtocolo.setSelectedIndex(0);
		checkConferirAutomatico.setSelected(false);
		checkInativo.setSelected(false);
		checkAgruparMultiguia.setSelected(false);
		checkIgnorarConfiguracaoProtocolo.setSelected(false);
		textCodigoUsuario.clear();
		labelUsuario.setText("");
		configuracao = "";
		labelUltimaAtualizacao.setText("");
		xmlParametrosRelacionamento = null;
		labelTermoAceite.setText("");
		exames.clear();
	}

	/** valida campos */
	public boolean validaCampos() {
		// Runs its checks in order and stops at the first failure, focusing the offending field.
		// The code is checked only in status 3, because a new record gets its code at save.
		if (getStatus() == 3) {
			if (txtCodigo.getText().trim().length() == 0) {
				Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
				txtCodigo.grabFocus();
				return false;
			}
			if (txtCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(txtCodigo.getText())) {
				Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
				txtCodigo.selectAll();
				txtCodigo.grabFocus();
				return false;
			}
		}
		if (Funcoes.textoVazio(txtDescricao.getText())) {
			Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
			txtDescricao.selectAll();
			txtDescricao.grabFocus();
			return false;
		}
		// A null item makes the condition true through the second branch, and the empty first
		// entry makes it true through textoVazio, so both are reported as no protocol.
		if (comboProtocolo.getSelectedItem() != null ? Funcoes.textoVazio(comboProtocolo.getSelectedItem().toString())
				: comboProtocolo.getSelectedItem() == null) {
			Funcoes.mensagem(this, "Campo protocolo não informado", Funcoes.MENSAGEM_ERRO);
			comboProtocolo.grabFocus();
			return false;
		}
		// The e-mail needs an @ after position 0. For example, "@x" is rejected and "a@x" passes,
		// while an empty e-mail is allowed.
		if (!Funcoes.textoVazio(txtEmail.getText()) && txtEmail.getText().indexOf("@") <= 0) {
			Funcoes.mensagem(this, "Campo e-mail inválido", Funcoes.MENSAGEM_ERRO);
			txtEmail.selectAll();
			txtEmail.grabFocus();
			return false;
		}
		// && binds tighter than ||, so the error appears when conferral is on and the name label
		// reads "Não cadastrado", or when conferral is on and the user code is empty.
		if (checkConferirAutomatico.isSelected() && labelUsuario.getText().equalsIgnoreCase("Não cadastrado")
				|| (Funcoes.textoVazio(textCodigoUsuario.getText()) && checkConferirAutomatico.isSelected())) {
			Funcoes.mensagem(this, "Usuário de conferência deve ser informado.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textCodigoUsuario);
			return false;
		}
		return true;
	}

	/** Defina o código do modulo de acesso */
	public static long getModuloAcesso() {
		// Base access module of this form, reused by defineAcessos and available without an
		// instance.
		return Long.parseLong("0101901400");
	}

	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	public String getCampoRetornoParaPesquisa() {
		// Column name that pairs with getRetornoParaPesquisa, telling the search caller which
		// column the returned code belongs to.
		return "lae_codigo";
	}

	/**
	 * Dispatches by event source. Logs opens the import log dialog for the current branch and
	 * code.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonBuscaUsuario) {
			pesquisaUsuario();
		} else if (e.getSource() == buttonParametrosRelacionamento) {
			configuraParametrosRelacionamento();
		} else if (e.getSource().equals(buttonLog)) {
			DialogoImportacaoLabExterno dialogoImportacaoLabExterno = DialogoImportacaoLabExterno.novaInstancia(
					Laboratorio.getInstancia(), Variaveis.filialPadrao, txtCodigo.getText());
			dialogoImportacaoLabExterno.setVisible(true);
		} else if (e.getSource() == buttonHistoricoLotes) {
			apresentarHistoricoLote();
		} else if (e.getSource() == buttonHistoricoSuspensos) {
			apresentarHistoricoExamesSuspensos();
		}

	}

	private void apresentarHistoricoLote() {
		// Opens the lot history only when both the branch and the code are numeric; otherwise it
		// shows a warning.
		if (Funcoes.isNumeric(Variaveis.filialPadrao) && Funcoes.isNumeric(txtCodigo.getText())) {
			JanelaHistoricoLotes his = new JanelaHistoricoLotes(Laboratorio.getInstancia(), Integer
					.parseInt(Variaveis.filialPadrao), Integer.parseInt(txtCodigo.getText()));
			if (null != his) {
				his.setVisible(true);
			}
		} else {
			Funcoes.mensagem(this, "Não foi possível identificar o laboratório externo", Funcoes.MENSAGEM_AVISO);
		}
	}

	private void apresentarHistoricoExamesSuspensos() {
		// The splash is shown while the integration looks up suspended exams and is hidden
		// afterwards, whether or not the lookup ran.
		SplashMensagem s = SplashMensagem.getInstancia(this);
		s.mostrar("Verificando exames suspensos...");
		AbstractIntegracaoProtocolo integra = getFabricaIntegracao();

		if (Funcoes.isNumeric(Variaveis.filialPadrao) && Funcoes.isNumeric(txtCodigo.getText()) && null != integra) {

			integra.apresentarHistoricoExamesSuspensos(Laboratorio.getInstancia(), configuracao);
		} else {
			Funcoes.mensagem(this, "Não foi possível identificar o laboratório externo", Funcoes.MENSAGEM_AVISO);
		}
		s.apagar();
		s.setFinalizada(true);
		s = null;

	}

	/**
	 * The dialog edits a copy of the parameter XML that is kept only on OK. The change stays in
	 * memory until salvar appends it to lae_configuracao.
	 */
	private void configuraParametrosRelacionamento() {
		ConfiguracaoParametroRelacionamento janela = ConfiguracaoParametroRelacionamento
				.novaInstancia(Laboratorio.getInstancia());
		if (janela != null) {
			janela.setXml(xmlParametrosRelacionamento);
			janela.setVisible(true);
			if (janela.getOK()) {
				xmlParametrosRelacionamento = janela.getXml();
			}
		}
	}

	/** pesquisar o usuário */
	private void pesquisaUsuario() {
		// Copies the chosen user code into the field and returns focus there. The name is then
		// resolved by the field's focus-lost listener when the user moves on.
		Hashtable resultado = Pesquisas.usuario(getTopLevelAncestor(), true);
		if (resultado != null) {
			textCodigoUsuario.setText(resultado.get("usr_codigo").toString());
		}
		textCodigoUsuario.requestFocus();
	}
}
