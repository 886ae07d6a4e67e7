/*
 * Provides the Swing form that registers system users: their identity and password, user type,
 * collector code, default branch, images, digital certificate, access grants, permitted branches
 * and stock-alert materials. jbInit builds every field and wires the listeners. When focus leaves
 * the code field, an existing usuario row and its grants, branches and materials are loaded into
 * this form's fields and collections. salvar validates the form and writes the user through
 * UsuarioService and the password history, then applies the access grants and replaces the
 * permitted branches. All of these methods share the status kept by FrmCadPadrao (1 after novo is
 * cancelled or a save ends, 2 in novo, 3 in editar), so limparCampos must reset every per-record
 * field before the next record starts.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.camera.VisualizarFoto;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configuracao.material.AvisarMaterial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.material.MaterialUsuarioVO;
import evtevex.model.vo.configuracao.UsuarioFilialVO;
import evtevex.model.vo.configuracao.UsuarioSenhasVO;
import evtevex.service.configuracao.UsuarioFilialService;
import evtevex.service.configuracao.UsuarioSenhasService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.service.estoque.MaterialService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.LabelFotoCaptura;
import evtevex.util.LabelFotoCapturaListener;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TPasswordField;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.matricial.EditorExpressaoUsuario;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;

/**
 * Receives clicks from the buttons built through ComponenteFactory with this form as listener and
 * dispatches them by source in actionPerformed. Also listens for background threads through
 * ThreadFinalizadaListener so controlaCampos can lock the whole form while one runs.
 */
public class Usuario extends FrmCadPadrao implements ActionListener, ThreadFinalizadaListener {
	
	/**
	 * Field names offered by EditorExpressaoUsuario when the user composes the text of the
	 * digital-signature stamp. actionPerformed hands this array to the editor with
	 * setCampoDoBanco.
	 */
	private static final String[] CAMPOS_DISPONIVEIS = {
			"codigoPaciente", 
			"cpfPaciente", 
			"senhaWebPaciente", 
			"nomePaciente", 
			"codigoRequisicao", 
			"senhaWebRequisicao", 
			"dataRequisicao", 
			"dataEntregaPrevistaRequisicao", 
			"horaEntregaPrevistaRequisicao", 
			"codigoPacienteWeb", 
			"dataHoraAgenda", 
			"primeiroNomePaciente", 
			"nomeSocialPaciente", 
			"primeiroNomeSocialPaciente", 
			"codigoConvenio", 
			"dataHoraImpressao", 
			"descricaoSetorExamePadrao"
	};
	
	private JPopupMenu menuFoto = new JPopupMenu();
	private JMenuItem menuAlteraFoto = new JMenuItem("Adicionar/Alterar imagem");
	private JMenuItem menuRemoveFoto = new JMenuItem("Remover imagem");
	private JPopupMenu menuAssinatura = new JPopupMenu();
	private JMenuItem menuAlteraAssinatura = new JMenuItem("Adicionar/Alterar assinatura");
	private JMenuItem menuRemoveAssinatura = new JMenuItem("Remover assinatura");
	private JPopupMenu menuAssinaWeb = new JPopupMenu();
	private JMenuItem menuAlteraAssinaWeb = new JMenuItem("Adicionar/Alterar assinatura");
	private JMenuItem menuRemoveAssinaWeb = new JMenuItem("Remover assinatura");
	private JPopupMenu menuImpressaoDigital = new JPopupMenu();
	private JMenuItem menuCapturarImpressaoDigital = ComponenteFactory.novoJMenuItem(menuImpressaoDigital, "Adicionar/Alterar", this);
	private JMenuItem menuRemoverImpressaoDigital = ComponenteFactory.novoJMenuItem(menuImpressaoDigital, "Remover", this);
	private JMenuItem menuVerificarImpressaoDigital = ComponenteFactory.novoJMenuItem(menuImpressaoDigital, "Verificar", this);
	private JLabel labelUsuario;
	private TTextField txtCodigo = new TTextField(20);
	private TTextField txtNome = new TTextField(80);
	private TPasswordField txtSenha = new TPasswordField(20);
	private TPasswordField txtSenha2 = new TPasswordField(20);
	/**
	 * Password stored for the loaded user. The password document listener compares the field
	 * against it to decide whether the password was changed.
	 */
	private String senhaAnterior;
	/**
	 * Filled by buscaSenhasAnterioresUsuario with the most recent history rows. That method clears
	 * and returns this same list, so each search replaces the earlier result.
	 */
	private ArrayList<String> senhasAnteriores = new ArrayList<String>();
	/**
	 * Defaults to the moment the form is built and is replaced by usr_dataultimasenha when a
	 * loaded row has one. validaCampos passes it to Funcoes.validaPrazoSenha when the password was
	 * not changed.
	 */
	private java.util.Date dataUltimaSenha = new java.util.Date();
	/**
	 * True while the password text differs from senhaAnterior. It enables the repeated-password
	 * checks in validaCampos and makes salvar send a new last-password date on update.
	 */
	private boolean alterado = false;
	private TTextField txtCodTipo = new TTextField(5, TTextField.INTEIRO);
	private JButton buttonBuscaTipo;
	private TTextField txtDescTipo = new TTextField();
	private JLabel labelTipo;
	private JLabel labelNome;
	private JLabel labelSenha;
	private JLabel labelConfirmarSenha;
	private JLabel labelAssinatura = new JLabel("Laudo:");
	private JLabel labelVAssinatura = new JLabel();
	private JLabel labelColetor = new JLabel("Coletor:");
	private TPasswordField txtColetor = new TPasswordField(10);
	private JLabel labelFilial = new JLabel("Filial:");
	private JComboBox comboFilial = new JComboBox();
	private JButton buttonAcesso;
	private JPopupMenu menu;
	private JMenuItem menuNovo;
	private JMenuItem menuCopia;
	private ImageIcon imagemAssinatura;
	private ImageIcon imagemAssinaWeb;
	private ImageIcon fotoUsuario;
	private LabelFotoCaptura labelFoto;
	private JCheckBox checkSenha = new JCheckBox("Alterar senha no login");
	private JCheckBox checkInativo = new JCheckBox("Inativo");
	private JCheckBox checkWeb = new JCheckBox("Receber mensagens de erro da Web");
	private JButton buttonFiliais = ComponenteFactory.novoJButton("Filiais permitidas", this);
	private JLabel labelAssinaWeb = new JLabel("Web:");
	private JLabel labelVAssinaWeb = new JLabel();
	private JPanel panelAssinaturas = ComponenteFactory.novoJPanel(null, new TitledBorder("Assinaturas"));
	private JLabel labelPersonalizacaoAssinaturaDigital = new JLabel("Personalização do texto para Assinatura Digital (Certificado):");
	private JTextArea textPersonalizacaoAssinaturaDigital = new JTextArea(new TTextAreaDocument(200));
	private JButton buttonPersonalizacaoAssinaturaDigital = ComponenteFactory.novoJButton("...", this, "Selecione os campos que serão apresentados na assinatura digital");
	private JButton buttonCertificado = ComponenteFactory.novoJButton("Certificado Digital", 'g', this);
	
	/**
	 * Access code tested in defineAcessos to decide whether the Acessos button is shown.
	 */
	private final long mudarAcessos = Long.parseLong("0500500204");
	/**
	 * Both permissions are read once, when the form is built, so a later change in grants only
	 * takes effect on a new instance.
	 */
	private final boolean mudarFiliais = Acesso.getAcesso(Long.parseLong("0500500205"));
	private final boolean visualizarSenhaColetador = Acesso.getAcesso(Long.parseLong("0500500206"));
	/**
	 * Inactive flag as loaded from the database. salvar compares it with checkInativo so that the
	 * inactivation date is stamped only when the box goes from unticked to ticked.
	 */
	private boolean usuarioInativo = false;
	/**
	 * Code exactly as stored in usuario. Lookups match it case-insensitively, so an update must
	 * use this value as its key rather than what the user typed.
	 */
	private String codigoUsuario = "";
	/**
	 * Code of the last saved user, which the superclass reads through getRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa = "";
	/**
	 * Sent as the fingerprint value when a new user is inserted. On update the value is read from
	 * labelFoto instead.
	 */
	private String impressaoDigital = null;
	/**
	 * True only when the local parameter biometriaCaptura exists and its value is not "Sem
	 * biometria".
	 */
	private boolean mostrarImpressaoDigital = ParametrosLocais.existeParametro("biometriaCaptura") && !ParametrosLocais.getParametro("biometriaCaptura").equals("Sem biometria");
	
	/**
	 * Branch codes the user may work in. It is loaded from usuariofilial, replaced by the
	 * FiliaisPermitidas dialog, and rewritten in full on save.
	 */
	private ArrayList<Integer> filiaisPermitidas = new ArrayList<Integer>();
	/**
	 * listaModulos holds the access codes as the form currently wants them, and
	 * listaModulosOriginais holds them as loaded. salvar works out the inserts and deletes from
	 * the difference between the two sets.
	 */
	private HashSet<Long> listaModulos = new HashSet<Long>();
	private HashSet<Long> listaModulosOriginais = new HashSet<Long>();
	/**
	 * User type code at load time. salvar compares it with txtCodTipo to find out whether the type
	 * was changed during editing.
	 */
	private String codigoTipoOriginal = null;
	/**
	 * Set while a background thread runs, so that controlaCampos disables every field and button.
	 */
	private boolean isExecutando = false;
	/**
	 * Set by the DefAcesso dialog. When true, salvar removes all of the user's grants and inserts
	 * the whole current set instead of applying only the difference.
	 */
	private boolean isDesmarcarTodos = false;
	/**
	 * Lets the password listener skip the first insertion after limparCampos. Loading a record
	 * writes the stored password into txtSenha with setText, and that must not count as a change.
	 */
	private boolean isEditandoRegistro = false;
	/**
	 * Read once from the general parameters when the form is built.
	 */
	private boolean isPorTipoUsuario = ParametrosGerais.getTipoControleAcesso().equals("T");
	/**
	 * Prepared once in the constructor and reused for every access code written by salvar.
	 */
	PreparedStatement prstInsereAcessoUsuario = null;
	PreparedStatement prstRemoveAcessoUsuario = null;
	PreparedStatement prstRemoveTodosAcessosUsuario = null;
	/**
	 * Certificate dialog for the current record. It is rebuilt on load or on a new record and set
	 * to null by limparCampos.
	 */
	private CertificadoDigital certificado;
	private JPanel panelEstoque = ComponenteFactory.novoJPanel(null, new TitledBorder("Estoque"));
	private JButton buttonAvisarReposicao = new JButton("Avisar Reposição");
	private JButton buttonAvisarValidade = new JButton("Avisar Validade");
	/**
	 * Stock-alert materials for this user. Both alert dialogs share this one list, and each entry
	 * keeps its own material-user type.
	 */
	private List<MaterialUsuarioVO> listaMaterialUsuarios = new ArrayList<MaterialUsuarioVO>();

	/**
	 * Rebuilds the inherited button bar with a BorderLayout. The certificate button sits alone on
	 * the left and the standard buttons sit on the right in a fixed order. Each button is given a
	 * component name, which keeps them identifiable by name.
	 */
	private void montaBotoes() {
		// Criando o container para os botoes
		painelBotoes.removeAll();
		JPanel panelBotoesDireita = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		JPanel panelBotoesEsquerda = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		painelBotoes.setLayout( new BorderLayout() );
		painelBotoes.add( panelBotoesDireita, BorderLayout.EAST );
		painelBotoes.add( panelBotoesEsquerda, BorderLayout.WEST );
		
		//  Adicionando os botoes
		panelBotoesEsquerda.add( buttonCertificado );
		buttonCertificado.setName("buttonCertificado");
		panelBotoesDireita.add( botaoNovo );
		botaoNovo.setName("botaoNovo");
		panelBotoesDireita.add( botaoEditar );
		botaoEditar.setName("botaoEditar");
		panelBotoesDireita.add( botaoSalvar );
		botaoSalvar.setName("botaoSalvar");
		panelBotoesDireita.add( botaoCancelar );
		botaoCancelar.setName("botaoCancelar");
		panelBotoesDireita.add( botaoExcluir );
		botaoExcluir.setName("botaoExcluir");
		panelBotoesDireita.add( botaoFechar );
		botaoFechar.setName("botaoFechar");
	}

	/**
	 * jbInit runs first because it creates the components and listeners the form needs. The three
	 * access statements are prepared afterwards. Any exception from either step is only shown
	 * through ErrorLogger and construction goes on, so the statements can be left null.
	 */
	public Usuario() {
		try {
			jbInit();
			
			StringBuilder buf = new StringBuilder();
			buf.append(" insert into usuarioacesso ");
			buf.append(" (usr_codigo, ass_codigo) ");
			buf.append(" values (?, ?) ");
			prstInsereAcessoUsuario = Conexao.getPreparedStatement(buf.toString());

			buf.setLength(0);
			buf.append(" delete from usuarioacesso ");
			buf.append(" where usr_codigo = ? ");
			buf.append("   and ass_codigo = ? ");
			prstRemoveAcessoUsuario = Conexao.getPreparedStatement(buf.toString());

			buf.setLength(0);
			buf.append(" delete from usuarioacesso ");
			buf.append(" where usr_codigo = ? ");
			prstRemoveTodosAcessosUsuario = Conexao.getPreparedStatement(buf.toString());
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Usuario");
		}
		// Applied after the layout is built so that it reaches every field jbInit created.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}
	
	/**
	 * Creates and positions every component on absolute bounds and fills the branch combo. It
	 * attaches the image, access, type and code listeners and ends by building the button bar. All
	 * the behaviour that depends on status is checked inside the listeners when they fire, not
	 * here.
	 */
	public void jbInit() throws Exception {
		
		this.setName("Usuario");
		
		labelUsuario = new JLabel();
		buttonBuscaTipo = new JButton();
		labelNome = new JLabel();
		labelSenha = new JLabel();
		labelConfirmarSenha = new JLabel();
		labelTipo = new JLabel();
		// The capture label gets this form as owner. Its listener copies a captured picture into
		// fotoUsuario so that salvar encodes it like a file-chosen photo.
		labelFoto = new LabelFotoCaptura(this);
		labelFoto.setName("labelFoto");
		labelFoto.addFotoCapturaListener(new LabelFotoCapturaListener() {
			@Override
			public void fotoCapturada() {
				fotoUsuario = labelFoto.getFotoPaciente();
			}
			
		});
		buttonAcesso = new JButton("Acessos ▼");
		buttonAcesso.setName("buttonAcesso");
		menu = new JPopupMenu();
		menu.setName("menu");
		menuNovo = new JMenuItem("Novo/Alterar");
		menuNovo.setName("menuNovo");
		menuCopia = new JMenuItem("Copiar acessos");
		menuCopia.setName("menuCopia");
		menu.add(menuNovo);
		menu.add(menuCopia);
		// An echo char of 0 shows the collector code as plain text, but only for users holding the
		// permission read in visualizarSenhaColetador.
		if ( visualizarSenhaColetador ) {
			txtColetor.setEchoChar((char) 0);
		}
		
		this.setLabelDescricao("Cadastro de usuários e acessos ao sistema");
		this.setLabelFormulario("Cadastro de usuários");
		this.setIcone(ImagemUtils.carregaImagemEvtevex("configuracoes/cad_usuario.jpg"));
		// Also registers the stock button listeners, through montaListener.
		montaPanelEstoque();
		labelUsuario.setDisplayedMnemonic('D');
		labelUsuario.setLabelFor(txtCodigo);
		labelUsuario.setText("Usuário:");
		labelUsuario.setBounds(new Rectangle(7, 9, 55, 14));
		
		txtCodigo.setName("txtCodigo");
		txtCodigo.setText("");
		txtCodigo.setBounds(new Rectangle(90, 7, 400, 20));
		
		txtNome.setName("txtNome");
		txtNome.setBounds(new Rectangle(90, 28, 400, 20));
		txtNome.setText("");
		
		labelNome.setBounds(new Rectangle(7, 30, 63, 14));
		labelNome.setText("Nome:");
		labelNome.setLabelFor(txtNome);
		labelNome.setDisplayedMnemonic('R');
		
		txtSenha.setName("txtSenha");
		txtSenha.setBounds(new Rectangle(90, 49, 400, 20));
		txtSenha.setText("");
		// Keeps alterado in line with whether the password text still equals the stored one.
		txtSenha.getDocument().addDocumentListener(new DocumentListener(){
			@Override
			public void removeUpdate(DocumentEvent e) {
				// Every deletion re-evaluates the flag, so deleting back to the stored value
				// clears it again. For example, with a stored "abc", typing "d" gives "abcd" and
				// alterado true, and deleting the "d" sets it back to false.
				if (String.valueOf(txtSenha.getPassword()).equals(senhaAnterior)) {
					alterado = false;
				} else {
					alterado = true;
				}
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				// o primeiro evento de inserção apenas marca o registro como em edição
				if ( isEditandoRegistro && getStatus() != 2 ) {
					if (String.valueOf(txtSenha.getPassword()).equals(senhaAnterior)) {
						alterado = false;
					} else {
						alterado = true;
					}
				} else {
					isEditandoRegistro = true;
				}
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		
		txtSenha2.setName("txtSenha2");
		txtSenha2.setBounds(new Rectangle(90, 70, 400, 20));
		txtSenha2.setText("");
		
		labelSenha.setBounds(new Rectangle(7, 51, 63, 14));
		labelSenha.setText("Senha:");
		
		labelConfirmarSenha.setBounds(new Rectangle(7, 72, 75, 14));
		labelConfirmarSenha.setText("Confirmar:");
		
		labelTipo.setBounds(new Rectangle(7, 93, 75, 14));
		labelTipo.setText("Tipo:");
		
		txtDescTipo.setName("txtDescTipo");
	    // Read-only and never focused. It is filled only by the type lookups, and validaCampos
	    // treats the text "Não cadastrado" as an unknown type.
	    txtDescTipo.setEditable(false);
	    txtDescTipo.setFocusable(false);
	    
	    buttonBuscaTipo.setName("jButton1");
	    buttonBuscaTipo.setFocusable(false);
		Funcoes.imagemPesquisa(buttonBuscaTipo);
		
		txtCodTipo.setName("txtCodTipo");
		txtCodTipo.setBounds(new Rectangle(90, 91, 69, 20));
		txtDescTipo.setName("txtDescTipo");
		txtDescTipo.setBounds(new Rectangle(181, 91, 309, 20));
		
		buttonBuscaTipo.setBounds(new Rectangle(160, 91, 20, 20));
		
		labelVAssinatura.setHorizontalAlignment(SwingConstants.CENTER);
		labelVAssinatura.setBounds(new Rectangle(7, 27, 250, 200));
		labelVAssinatura.setToolTipText("<html>Clique sobre o texto/imagem para alterar a imagem <br>ou clique com o botão direito do mouse<br> sobre o texto/imagem para ver um menu de opções</html>");
		labelVAssinatura.setText("Clique para adicionar imagem");
		labelVAssinatura.setBorder(new TitledBorder(""));
		labelVAssinaWeb.setHorizontalAlignment(SwingConstants.CENTER);
		labelVAssinaWeb.setBounds(new Rectangle(277, 27, 250, 200));
		labelVAssinaWeb.setToolTipText("<html>Clique sobre o texto/imagem para alterar a imagem <br>ou clique com o botão direito do mouse<br> sobre o texto/imagem para ver um menu de opções</html>");
		labelVAssinaWeb.setText("Clique para adicionar imagem");
		labelVAssinaWeb.setBorder(new TitledBorder(""));
		
		labelAssinatura.setBounds(7, 13, 200, 14);
		labelAssinaWeb.setBounds(277, 13, 200, 14);
		
		// The personalization text area stays disabled. Its content is set only through the "..."
		// button, which opens EditorExpressaoUsuario.
		labelPersonalizacaoAssinaturaDigital.setBounds(7, 230, 550, 16);
		textPersonalizacaoAssinaturaDigital.setBounds(7, 247, 500, 20);
		textPersonalizacaoAssinaturaDigital.setBorder(new TitledBorder(""));
		textPersonalizacaoAssinaturaDigital.setEnabled(false);
		buttonPersonalizacaoAssinaturaDigital.setBounds(507, 247, 20, 20);
		
		labelColetor.setBounds(7, 112, 83, 14);
		txtColetor.setBounds(90, 112, 400, 20);
		txtColetor.setName("txtColetor");
		labelFilial.setBounds(7, 133, 83, 14);
		comboFilial.setBounds(90, 133, 400, 20);
		comboFilial.setName("comboFilial");
		checkSenha.setBounds(90, 154, 180, 20);
		checkSenha.setName("checkSenha");
		checkWeb.setBounds(90, 175, 245, 20);
		checkWeb.setName("checkWeb");
		checkInativo.setBounds(340, 154, 150, 20);
		checkInativo.setName("checkInativo");
		buttonFiliais.setBounds(495, 154, 130, 20);
		buttonFiliais.setName("buttonFiliais");
		buttonAcesso.setBounds(495, 175, 130, 20);
		buttonAcesso.setName("buttonAcesso");
		buttonAcesso.setMnemonic('e');
		panelEstoque.setBounds(90, 195, 537, 60);
		panelAssinaturas.setBounds(90, 260, 537, 275);
		// Hidden at start; controlaCampos shows the inactive box only in status 3, so a new user
		// can't be created inactive.
		checkInativo.setVisible(false);

		panelAssinaturas.setLayout(null);
		panelAssinaturas.add(labelVAssinatura);
		panelAssinaturas.add(labelVAssinaWeb);
		panelAssinaturas.add(labelAssinatura);
		panelAssinaturas.add(labelAssinaWeb);
		panelAssinaturas.add(labelPersonalizacaoAssinaturaDigital);
		panelAssinaturas.add(textPersonalizacaoAssinaturaDigital);
		panelAssinaturas.add(buttonPersonalizacaoAssinaturaDigital);
		
		// Lists branches ordered by code, each wrapped in a Filial holding code and description.
		// Any exception is ignored. With no rows, setSelectedIndex(0) throws inside the try and
		// leaves the combo empty, which is why limparCampos checks the item count before
		// selecting.
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, "select fil_codigo, fil_descricao from filiais_postocoleta order by fil_codigo");
			comboFilial.removeAllItems();
			while ( rs.next() ) {
				comboFilial.addItem(new Filial(rs.getInt("fil_codigo"), rs.getString("fil_descricao")));
			}
			comboFilial.setSelectedIndex(0);
		} catch (Exception e3) {
			// Ignorando
		}
		Conexao.fecharStatement(st);
		
		// Menu de alteração da assinatura
		menuAssinatura.add(menuAlteraAssinatura);
		menuAlteraAssinatura.setName("menuAlteraAssinatura");
		menuAssinatura.add(menuRemoveAssinatura);
		menuRemoveAssinatura.setName("menuRemoveAssinatura");
		// Menu de alteração da assinatura web
		menuAssinaWeb.add(menuAlteraAssinaWeb);
		menuAlteraAssinaWeb.setName("menuAlteraAssinaWeb");
		menuAssinaWeb.add(menuRemoveAssinaWeb);
		menuRemoveAssinaWeb.setName("menuRemoveAssinaWeb");
		menuAlteraAssinatura.setName("menuAlteraAssinatura");
		// Replaces the report-signature image with a chosen file. The existing ImageIcon is reused
		// when present, and the label's placeholder text and border are dropped.
		menuAlteraAssinatura.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser file = ComponenteFactory.novoJFileChooser();
				file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
				if (file.showOpenDialog(Usuario.this) == JFileChooser.APPROVE_OPTION) {
					if (imagemAssinatura == null) {
						imagemAssinatura = new ImageIcon();
					}
					imagemAssinatura.setImage(Toolkit.getDefaultToolkit().getImage(file.getSelectedFile().getAbsolutePath()));
					labelVAssinatura.setIcon(imagemAssinatura);
					labelVAssinatura.setText("");
					labelVAssinatura.setBorder(null);
				}
			}
		});
		menuAlteraAssinaWeb.setName("menuAlteraAssinaWeb");
		menuAlteraAssinaWeb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser file = ComponenteFactory.novoJFileChooser();
				file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
				if (file.showOpenDialog(Usuario.this) == JFileChooser.APPROVE_OPTION) {
					if (imagemAssinaWeb == null) {
						imagemAssinaWeb = new ImageIcon();
					}
					imagemAssinaWeb.setImage(Toolkit.getDefaultToolkit().getImage(file.getSelectedFile().getAbsolutePath()));
					labelVAssinaWeb.setIcon(imagemAssinaWeb);
					labelVAssinaWeb.setText("");
					labelVAssinaWeb.setBorder(null);
				}
			}
		});
		// Removing the image nulls the field, so salvar writes an empty string for the signature.
		menuRemoveAssinatura.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				imagemAssinatura = null;
				labelVAssinatura.setText("Clique para adicionar imagem");
				labelVAssinatura.setBorder(new TitledBorder(""));
				labelVAssinatura.setIcon(null);
			}
		});
		menuRemoveAssinaWeb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				imagemAssinaWeb = null;
				labelVAssinaWeb.setText("Clique para adicionar imagem");
				labelVAssinaWeb.setBorder(new TitledBorder(""));
				labelVAssinaWeb.setIcon(null);
			}
		});
		// Acts only in status 2 or 3. A right click opens the popup menu, and any other click
		// opens the file chooser directly with the same effect as the menu item.
		labelVAssinatura.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if ((getStatus() == 3 || getStatus() == 2) && e.getButton() == MouseEvent.BUTTON3) {
					menuAssinatura.show(labelVAssinatura, e.getX(), e.getY());
				} else if (getStatus() == 3 || getStatus() == 2) {
					JFileChooser file = ComponenteFactory.novoJFileChooser();
					file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
					if (file.showOpenDialog(Usuario.this) == JFileChooser.APPROVE_OPTION) {
						if (imagemAssinatura == null) {
							imagemAssinatura = new ImageIcon();
						}
						imagemAssinatura.setImage(Toolkit.getDefaultToolkit().getImage(file.getSelectedFile().getAbsolutePath()));
						labelVAssinatura.setIcon(imagemAssinatura);
						labelVAssinatura.setText("");
						labelVAssinatura.setBorder(null);
					}
				}
			}
		});
		// Same click rule as the report signature, applied to the web signature image.
		labelVAssinaWeb.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if ((getStatus() == 3 || getStatus() == 2) && e.getButton() == MouseEvent.BUTTON3) {
					menuAssinaWeb.show(labelVAssinaWeb, e.getX(), e.getY());
				} else if (getStatus() == 3 || getStatus() == 2) {
					JFileChooser file = ComponenteFactory.novoJFileChooser();
					file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
					if (file.showOpenDialog(Usuario.this) == JFileChooser.APPROVE_OPTION) {
						if (imagemAssinaWeb == null) {
							imagemAssinaWeb = new ImageIcon();
						}
						imagemAssinaWeb.setImage(Toolkit.getDefaultToolkit().getImage(file.getSelectedFile().getAbsolutePath()));
						labelVAssinaWeb.setIcon(imagemAssinaWeb);
						labelVAssinaWeb.setText("");
						labelVAssinaWeb.setBorder(null);
					}
				}
			}
		});
		// Menu de alteração da foto
		menuFoto.setName("menuFoto");
		menuFoto.add(menuAlteraFoto);
		menuAlteraFoto.setName("menuAlteraFoto");
		menuFoto.add(menuRemoveFoto);
		menuRemoveFoto.setName("menuRemoveFoto");

		// Loads a chosen photo into fotoUsuario. A photo larger than the label must be resized
		// first.
		menuAlteraFoto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser file = ComponenteFactory.novoJFileChooser();
				file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
				if (file.showOpenDialog(Usuario.this) == JFileChooser.APPROVE_OPTION) {
					if (fotoUsuario == null) {
						fotoUsuario = new ImageIcon();
					}
					fotoUsuario.setImage(Toolkit.getDefaultToolkit().getImage(file.getSelectedFile().getAbsolutePath()));
					// The label is 130x150, so for example an 800x600 file opens VisualizarFoto.
					// Confirming keeps the resized icon, and cancelling shows an error and drops
					// the photo.
					if ( fotoUsuario.getIconWidth() > labelFoto.getWidth() || fotoUsuario.getIconHeight() > labelFoto.getHeight() ) {
						VisualizarFoto v = VisualizarFoto.novaInstancia(getTopLevelAncestor());
						v.setFoto(fotoUsuario.getImage());
						v.setVisible(true);
						if ( v.isOK() ) {
							fotoUsuario = v.getImageIcon(); 
						} else {
							Funcoes.mensagem(Usuario.this, "Redimensione a imagem antes de adicionar ao usuário", Funcoes.MENSAGEM_ERRO);
							fotoUsuario = null;
						}
					}
					if ( fotoUsuario != null ) {
						labelFoto.setIcon(fotoUsuario);
						labelFoto.setBorder(null);
						labelFoto.setText("");
					}
				}
			}
		});
		// Restores the placeholder and nulls fotoUsuario. salvar then falls back to any photo
		// still held by labelFoto.
		menuRemoveFoto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				labelFoto.setText("<html><div align=center>Clique para <br>adicionar <br>imagem</div></html>");
				labelFoto.setIcon(null);
				labelFoto.setBorder(new TitledBorder(""));
				fotoUsuario = null;
			}
		});
		labelFoto.setName("labelFoto");
		labelFoto.setBounds(new Rectangle(495, 7, 130, 150));
		labelFoto.setToolTipText("<html>Clique sobre o texto/imagem para alterar a imagem <br>ou clique com o botão direito do mouse<br> sobre o texto/imagem para ver um menu de opções</html>");
		labelFoto.setHorizontalAlignment(SwingConstants.CENTER);
		labelFoto.setText("<html><div align=center>Clique para <br>adicionar <br>imagem</div></html>");
		labelFoto.setBorder(new TitledBorder(""));
		// Same behaviour as the menu item, reached by clicking the photo itself in status 2 or 3.
		// A right click opens the menu instead.
		labelFoto.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if ((getStatus() == 3 || getStatus() == 2) && e.getButton() == MouseEvent.BUTTON3) {
					menuFoto.show(labelFoto, e.getX(), e.getY());
				} else if (getStatus() == 3 || getStatus() == 2) {
					JFileChooser file = ComponenteFactory.novoJFileChooser();
					file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
					if (file.showOpenDialog(Usuario.this) == JFileChooser.APPROVE_OPTION) {
						if (fotoUsuario == null) {
							fotoUsuario = new ImageIcon();
						}
						fotoUsuario.setImage(Toolkit.getDefaultToolkit().getImage(file.getSelectedFile().getAbsolutePath()));
                        // verifica tamanho da imagem
                        if ( fotoUsuario.getIconWidth() > labelFoto.getWidth() || fotoUsuario.getIconHeight() > labelFoto.getHeight() ) {
							VisualizarFoto v = VisualizarFoto.novaInstancia(getTopLevelAncestor());
							v.setFoto(fotoUsuario.getImage());
							v.setVisible(true);
							if ( v.isOK() ) {
								fotoUsuario = v.getImageIcon(); 
							} else {
								Funcoes.mensagem(Usuario.this, "Redimensione a imagem antes de adicionar ao usuário", Funcoes.MENSAGEM_ERRO);
								fotoUsuario = null;
							}
						}
						if ( fotoUsuario != null ) {
							labelFoto.setIcon(fotoUsuario);
							labelFoto.setBorder(null);
							labelFoto.setText("");
						}
					}
				}
			}
		});
		buttonAcesso.setName("buttonAcesso");
		buttonAcesso.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The popup is shown just below the button. The coordinates are relative to
				// painelCentral, the panel the button sits in.
				menu.show(painelCentral, buttonAcesso.getX(), buttonAcesso.getY() + buttonAcesso.getHeight());
			}
		});
		// Opens DefAcesso on the current grants. Only OK replaces listaModulos and the "unmark
		// all" flag; cancelling leaves both unchanged. If reading the database configuration
		// fails, apenasAlimentos stays false.
		menuNovo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		        boolean apenasAlimentos = false;
		        Statement st = Conexao.getStatement();
		        try {
					apenasAlimentos = DBUtil.temApenasBaseAlimentos(st);
				} catch (Exception e2) {
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível buscar a configuração de base de dados", e2.getStackTrace());
				} finally {
					Conexao.fecharStatement(st);
				}
				DefAcesso da = new DefAcesso((Frame) getTopLevelAncestor(), "Definindo acessos para " + txtNome.getText(), apenasAlimentos);
				da.setListaAcesso(listaModulos);
				da.setVisible(true);
				if ( da.isOK() ) {
					listaModulos.clear();
					da.getListaAcessosSelecionados(listaModulos);
					isDesmarcarTodos = da.getDesmarcarTodos();
				}
			}
		});
		menuCopia.setName("menuCopia");
		// Copies another user's grants into listaModulos only. The originals still describe this
		// user, so on save the copied codes that are new get inserted and this user's codes that
		// are missing get deleted.
		menuCopia.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Hashtable resultado = Pesquisas.usuario((Frame) getTopLevelAncestor(), false);
				String codigo = "";
				if ( resultado != null ) {
					codigo = resultado.get("usr_codigo").toString();
				}
				if ( !Funcoes.textoVazio(codigo) ) {
					listaModulos.clear();
					carregaAcessosUsuario(codigo, listaModulos);
				}
			}
		});
		
		controlaCampos();
		
		painelCentral.add(labelUsuario, null);
		painelCentral.add(labelNome, null);
		painelCentral.add(labelSenha, null);
		painelCentral.add(labelConfirmarSenha, null);
		painelCentral.add(txtCodigo, null);
		painelCentral.add(txtNome, null);
		painelCentral.add(txtSenha, null);
		painelCentral.add(txtSenha2, null);
		painelCentral.add(labelTipo, null);
		painelCentral.add(txtCodTipo, null);
		painelCentral.add(txtDescTipo, null);
		painelCentral.add(buttonBuscaTipo, null);
		painelCentral.add(buttonAcesso, null);
		painelCentral.add(labelFoto, null);
		
		painelCentral.add(labelColetor);
		painelCentral.add(txtColetor);
		painelCentral.add(labelFilial);
		painelCentral.add(comboFilial);
		painelCentral.add(checkSenha);
		painelCentral.add(checkWeb);
		painelCentral.add(checkInativo);
		painelCentral.add(buttonFiliais);
		painelCentral.add(panelAssinaturas);
		painelCentral.add(panelEstoque);
		buttonFiliais.setVisible( mudarFiliais );
		buttonBuscaTipo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaTipo();
			}
		});
		// A temporary focus loss, such as switching windows, is ignored. Only active types are
		// found. A non-numeric or unknown code shows "Não cadastrado", which validaCampos later
		// rejects. A database error sends the form back to status 1.
		txtCodTipo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if ( !Funcoes.textoVazio(txtCodTipo.getText()) && !e.isTemporary()  ) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							long codigoTipo = Long.parseLong(txtCodTipo.getText().trim());
							StringBuilder buf = new StringBuilder();
							buf.append(" select tpu_descricao ");
							buf.append("   from tipousuario ");
							buf.append("  where tpu_codigo = ").append(codigoTipo);
							buf.append(" and tpu_inativo = false ");
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next()) {
								txtDescTipo.setText(rs.getString("tpu_descricao"));
							} else {
								txtDescTipo.setText("Não cadastrado");
							}
						} catch (NumberFormatException nfe) {
							txtDescTipo.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							ErrorLogger.mostraMensagem(Usuario.this, "Não foi possível carregar os acessos do usuário.\n"
									+ sqlex.getMessage(), sqlex.getStackTrace());
							setStatus(1);
							controlaCampos();
						} 
					}
				} 	
			}
		});
		// Main load path. Matching ignores case, and a hit fills every field, image and collection
		// from the row.
		txtCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtCodigo.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					try {
						if (st != null) {
							StringBuilder buf = new StringBuilder("select a.usr_codigo, a.usr_nome, a.usr_senha, a.usr_assinatura, ");
							buf.append("a.tpu_codigo, b.tpu_descricao, a.usr_foto, a.usr_codcoletor, a.usr_alterasenha, a.fil_codigo, ");
							buf.append("a.usr_inativo, a.usr_assinaturaweb, a.usr_datainativo, a.usr_digital, a.usr_mensagemweb ");
							buf.append(", a.usr_certificado, a.usr_senhacertificado, a.usr_validadecertificado, a.usr_dataultimasenha, a.usr_textoassinaturadigital ");
							buf.append(" from usuario a ");
							buf.append("left join tipousuario b on a.tpu_codigo = b.tpu_codigo ");
							buf.append("where upper(a.usr_codigo)=upper('");
							buf.append(txtCodigo.getTextDB().trim());
							buf.append("')");
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							// A row was found for the typed code.
							if (rs != null && rs.next()) {
								codigoUsuario = rs.getString("usr_codigo");
								txtNome.setText(rs.getString("usr_nome"));
								txtSenha.setText(rs.getString("usr_senha"));
								txtSenha2.setText(rs.getString("usr_senha"));
								senhaAnterior = rs.getString("usr_senha");
								txtCodTipo.setText(rs.getString("tpu_codigo"));
								
								textPersonalizacaoAssinaturaDigital.setText(rs.getString("usr_textoassinaturadigital"));

								// The type description is looked up again with a second statement
								// so that an inactive type shows "Não cadastrado".
								StringBuilder buffer = new StringBuilder();
								Statement sTipo = Conexao.getStatement();
								buffer.append(" select tpu_descricao ");
								buffer.append("   from tipousuario ");
								buffer.append("  where tpu_codigo = ").append(rs.getString("tpu_codigo"));
								buffer.append(" and tpu_inativo = false ");
								ResultSet rsTipo = Conexao.executeQuery(sTipo, buffer.toString());
								if (rsTipo.next()) {
									txtDescTipo.setText(rs.getString("tpu_descricao"));
								} else {
									txtDescTipo.setText("Não cadastrado");
								}
								Conexao.fecharStatement(sTipo);

								txtColetor.setText(rs.getString("usr_codcoletor"));
								checkSenha.setSelected(rs.getBoolean("usr_alterasenha"));
								checkWeb.setSelected(rs.getBoolean("usr_mensagemweb"));
								checkInativo.setSelected(rs.getBoolean("usr_inativo"));
								usuarioInativo = checkInativo.isSelected();
								Date dataInativo = rs.getDate("usr_datainativo");
								
								// The last password date is kept only when the row has one;
								// otherwise the previous value stays.
								java.sql.Timestamp aux = rs.getTimestamp("usr_dataultimasenha"); 
								if ( aux != null ) {
									dataUltimaSenha = new java.util.Date(aux.getTime());
								}
								
								// A null branch leaves filial at -1, no item matches, and the
								// combo keeps its current selection.
								int filial = -1;
								if (!DBUtil.campoNull(rs.getString("fil_codigo"))) {
									filial = rs.getInt("fil_codigo");
								}
								for (int i = 0; i < comboFilial.getItemCount(); i++) {
									if (((Filial) comboFilial.getItemAt(i)).getCodigo() == filial) {
										comboFilial.setSelectedIndex(i);
										break;
									}
								}

								// Images are stored as Base64 text. A decode failure is shown and
								// leaves the label on its placeholder.
								if (rs.getString("usr_assinatura") != null && !Funcoes.textoVazio(rs.getString("usr_assinatura"))) {
									if (imagemAssinatura != null) {
										imagemAssinatura = null;
									}
									String imagem64 = rs.getString("usr_assinatura");
									try {
										imagemAssinatura = new ImageIcon(new Base64().decode(imagem64));
										labelVAssinatura.setIcon(imagemAssinatura);
										labelVAssinatura.setBorder(null);
										labelVAssinatura.setText("");
									} catch (Exception ex) {
										ErrorLogger.mostraMensagem(Usuario.this, ex.getMessage(), ex.getStackTrace(), "Usuario: 588");
									}
								}
								if (rs.getString("usr_assinaturaweb") != null && !Funcoes.textoVazio(rs.getString("usr_assinaturaweb"))) {
									if (imagemAssinaWeb != null) {
										imagemAssinaWeb = null;
									}
									String imagem64 = rs.getString("usr_assinaturaweb");
									try {
										imagemAssinaWeb = new ImageIcon(new Base64().decode(imagem64));
										labelVAssinaWeb.setIcon(imagemAssinaWeb);
										labelVAssinaWeb.setBorder(null);
										labelVAssinaWeb.setText("");
									} catch (Exception ex) {
										ErrorLogger.mostraMensagem(Usuario.this, ex.getMessage(), ex.getStackTrace(), "Usuario: 601");
									}
								}
								// Foto
								if (rs.getString("usr_foto") != null && !Funcoes.textoVazio(rs.getString("usr_foto"))) {
									if (fotoUsuario != null) {
										fotoUsuario = null;
									}
									String foto64 = rs.getString("usr_foto");
									try {
										fotoUsuario = new ImageIcon(new Base64().decode(foto64));
										labelFoto.setIcon(fotoUsuario);
										labelFoto.setBorder(null);
										labelFoto.setText("");
									} catch (Exception ex) {
										ErrorLogger.mostraMensagem(Usuario.this, ex.getMessage(), ex.getStackTrace(), "Usuario");
									}
								}
								// Certificado
								if (rs.getString("usr_certificado") != null && !Funcoes.textoVazio(rs.getString("usr_certificado"))) {
									try {
										Base64 base64Certificado = new Base64();
										certificado = CertificadoDigital.novaInstancia(getTopLevelAncestor(), base64Certificado.decode(rs.getString("usr_certificado")), rs.getString("usr_senhacertificado"), rs.getDate("usr_validadecertificado"), true);
									} catch (Exception e1) {
										ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar os certificado digital do usuário." + "\n" + e1.getMessage(), e1.getStackTrace());
									}
								} else {
									certificado = CertificadoDigital.novaInstancia(getTopLevelAncestor());
								}
								// Impressão digital
								if (rs.getString("usr_digital") != null && !Funcoes.textoVazio(rs.getString("usr_digital"))) {
									labelFoto.setImpressaoDigital(rs.getString("usr_digital"));
								}
								// Typing an existing code while in status 2 switches the form to
								// editing. This way salvar updates the row instead of failing the
								// duplicate check in validaCampos.
								if (getStatus() == 2) {
									setStatus(3);
								}
								// The code field is locked once a record is loaded, so the key
								// can't change under the loaded data.
								txtCodigo.setEnabled(false);
								listaModulos.clear();
								listaModulosOriginais.clear();
								// Fills both sets with one query. Later changes touch only
								// listaModulos, which makes the originals the baseline for the
								// difference on save.
								carregaAcessosUsuario(txtCodigo.getText().trim(), listaModulos, listaModulosOriginais);
								
								carregarUsuarioMaterial();
									
								//Carrega filiais permitidas
								ResultSet rf = Conexao.executeQuery(st, "select fil_codigo from usuariofilial where upper(usr_codigo)=upper('" + txtCodigo.getTextDB().trim() + "') order by fil_codigo ");
								filiaisPermitidas.clear();
								while ( rf.next() ) {
									filiaisPermitidas.add(rf.getInt("fil_codigo"));
								}
								
								// The inactivation date is shown only when the user is marked
								// inactive and a date was recorded.
								if ( checkInativo.isSelected() && dataInativo != null ) {
									Funcoes.mensagem(Usuario.this, "Usuário inativo desde " + Funcoes.formataData(dataInativo), Funcoes.MENSAGEM_INFORMACAO);
								}
								
								// Called once the load succeeds; the SQLException path calls
								// Conexao.anulaSQL instead.
								Conexao.arquivaSQL();
								// Taken after the load so that salvar can tell whether the type
								// changed during editing.
								codigoTipoOriginal = txtCodTipo.getText();
								ScreenUtil.requisitarFoco(txtNome);
							} else {
								// An unknown code in status 3 cancels editing. In status 2 nothing
								// happens, because the new code is free to use.
								if (getStatus() == 3) {
									Funcoes.mensagem(Usuario.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
									setStatus(1);
									controlaCampos();
								}
							}
						}
						if (st != null) {
							st.close();
						}
					} catch (SQLException sqlex) {
						try {
							Conexao.anulaSQL();
						} catch (Exception ey) {
							// Ignora
						}
						ErrorLogger.mostraMensagem(Usuario.this, sqlex.getMessage(), sqlex.getStackTrace(), "Usuario");
					}
				}
			}
		});
		montaBotoes();
	}
	
	/**
	 * Replaces the material list with the rows for the default branch and the typed code. On an
	 * SQL error the message is shown and the previous list is kept.
	 */
	private void carregarUsuarioMaterial() {
		MaterialService materialService = new MaterialService();
		
		try {
			listaMaterialUsuarios = materialService.buscaMaterialUsuario(Variaveis.filialPadrao, txtCodigo.getText());
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar os materiais do usuário.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Both alert buttons get the same 135x20 size, and a 235x20 empty panel is added after them to
	 * pad the row.
	 */
	private void montaPanelEstoque() {
		Dimension d = new Dimension(135, 20);
		buttonAvisarReposicao.setPreferredSize(d);
		buttonAvisarReposicao.setMinimumSize(d);
		
		buttonAvisarValidade.setPreferredSize(d);
		buttonAvisarValidade.setMinimumSize(d);
		panelEstoque.setBorder(new TitledBorder("Estoque"));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		panelEstoque.add(buttonAvisarReposicao, gbc);
		gbc.gridx++;
		panelEstoque.add(buttonAvisarValidade, gbc);
		gbc.gridx++;
		gbc.gridwidth = 2;
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(235, 20));
		panel.setMinimumSize(new Dimension(235, 20));
		panelEstoque.add(panel, gbc);
		montaListener();
	}

	/**
	 * Each button opens AvisarMaterial on the shared list with its type flag, "R" for restocking
	 * or "L" for expiry. After the dialog closes, the list is rebuilt from the dialog's result and
	 * the default branch is stamped on every entry. The restocking path also stamps the typed user
	 * code.
	 */
	private void montaListener() {
		buttonAvisarReposicao.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				AvisarMaterial avisar = AvisarMaterial.novaInstancia(getTopLevelAncestor(), "Materiais para avisar reposição", "R");
				avisar.setListaMaterialUsuarios(listaMaterialUsuarios, "R");
				avisar.setVisible(true);
				
				List<MaterialUsuarioVO> usuarios = avisar.getListaMaterialUsuarios();
				listaMaterialUsuarios.clear();
				
				for (MaterialUsuarioVO materialUsuario: usuarios) {
					boolean adicionar = true;
					
					materialUsuario.setCodigoUsuario(txtCodigo.getText());
					materialUsuario.setCodigoFilial(Integer.valueOf(Variaveis.filialPadrao));
					materialUsuario.setTipoMaterialUsuario(materialUsuario.getTipoMaterialUsuario());
					
					listaMaterialUsuarios.add(materialUsuario);
				}
			}
		});
		buttonAvisarValidade.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				AvisarMaterial avisar = AvisarMaterial.novaInstancia(getTopLevelAncestor(), "Materiais para avisar vencimento", "L");
				avisar.setListaMaterialUsuarios(listaMaterialUsuarios, "L");				
				avisar.setVisible(true);
				
				List<MaterialUsuarioVO> usuarios = avisar.getListaMaterialUsuarios();
				listaMaterialUsuarios.clear();
				
				for (MaterialUsuarioVO materialUsuario: usuarios) {
					boolean adicionar = true;
					
					materialUsuario.setCodigoFilial(Integer.valueOf(Variaveis.filialPadrao));
					materialUsuario.setTipoMaterialUsuario(materialUsuario.getTipoMaterialUsuario());
					
					listaMaterialUsuarios.add(materialUsuario);
				}
			}
		});
	}
	
	/**
	 * The parameter is a varargs list of sets so that a single query can fill several of them;
	 * every access code found is added to each set. The code is compared in upper case. On an
	 * error the message is shown and the sets keep any rows already read.
	 */
	private void carregaAcessosUsuario(String codigoUsuario, HashSet<Long>... listaAcesso) {
		StringBuilder buf = new StringBuilder();
		buf.append(" select ass_codigo as acesso ");
		buf.append("   from usuarioacesso ");
		buf.append("  where upper(usr_codigo) = '").append(StringUtil.textoDB(codigoUsuario.toUpperCase())).append("' ");
		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()) {
				for ( HashSet<Long> lista : listaAcesso ) {
					lista.add(rs.getLong("acesso"));
				}
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os acessos do tipo de usuário." + "\n" + e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}
	
	/**
	 * Adds the type's access codes to each given set without clearing it first. That is why salvar
	 * clears listaModulos when the type changed, while a new user ends up with the DefAcesso
	 * choices plus the type's codes. A non-numeric code only shows a message.
	 */
	public void carregaAcessosTipoUsuario(String codigoTipoUsuario, HashSet<Long>... listaAcesso) {
		Statement st = Conexao.getStatement();
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select ass_codigo as acesso ");
			buf.append("   from tipousuarioacesso ");
			buf.append("  where tpu_codigo = ").append(Long.parseLong(codigoTipoUsuario.trim()));
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()) {
				for ( HashSet<Long> lista : listaAcesso ) {
					lista.add(rs.getLong("acesso"));
				}
			}
		} catch (NumberFormatException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os acessos do tipo de usuário." + "\n" + e.getMessage(), e.getStackTrace());
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os acessos do tipo de usuário." + "\n" + e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Registers the module codes the superclass checks for each operation. The Acessos button
	 * shows only with the matching permission and when the access control mode is "U".
	 */
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0500500201"));
		setModuloEdita(Long.parseLong("0500500202"));
		setModuloApaga(Long.parseLong("0500500203"));
		buttonAcesso.setVisible(Acesso.getAcesso(mudarAcessos) && ParametrosGerais.getTipoControleAcesso().equals("U"));
	}
	
	/**
	 * Module code of this form, also available statically to code that has no instance.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0500500200");
	}
	
	/**
	 * Opens the user search. On a pick it writes the code into the field and codigoUsuario, and
	 * returns whether anything was picked. Focus returns to the code field either way, so the row
	 * loads when focus next leaves it.
	 */
	private boolean pesquisar() {
		java.util.Hashtable resultado = Pesquisas.usuarioTipo(Laboratorio.getInstancia(), false);
		boolean retorno = resultado != null;
		if (retorno) {
			txtCodigo.setText(resultado.get("usr_codigo").toString());
			codigoUsuario = resultado.get("usr_codigo").toString();
		}
		txtCodigo.requestFocus();
		return retorno;
	}
	
	/**
	 * Clears the form and returns to status 1 only if the user confirms.
	 */
	public void cancelar() {
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}
	
	/**
	 * Gives the code field a TEXTO document for searching before clearing. Status 3 is set only
	 * when the search returns a user.
	 */
	public void editar() {
		txtCodigo.setDocument(new TTextField().criaDocument(20, TTextField.TEXTO));
		limparCampos();
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}
	
	/**
	 * Deletion runs only when DBUtil.checkPK passes for usr_codigo against paciente and setores.
	 * The grants are deleted before the user row. Each statement is also logged for every
	 * integration branch, and the form is cleared whatever happens.
	 */
	public void excluir() {
		limparCampos();
		if (pesquisar() && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setStatus(1);
			controlaCampos();
			try {
				Statement statement = Conexao.getStatement();
				if (statement != null && DBUtil.checkPK(this, statement, "usr_codigo", txtCodigo.getTextDB(), 0, new String[] {"paciente", "setores"} )) {
					// Exclui primeiro os acessos
					String s = "delete from usuarioacesso where upper(usr_codigo)=upper('" + txtCodigo.getTextDB() + "')";
					Conexao.execute(Variaveis.filialPadrao, statement, s, true);
					String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(statement);
					for (String filial : filiaisIntegracao) {
						IntegracaoUtil.insereComandoLog(statement, Variaveis.filialPadrao, filial, s);
					}
					// Exclui usuário
					s = "delete from usuario where upper(usr_codigo)=upper('" + txtCodigo.getTextDB() + "')";
					Conexao.execute(Variaveis.filialPadrao, statement, s, true);
					for (String filial : filiaisIntegracao) {
						IntegracaoUtil.insereComandoLog(statement, Variaveis.filialPadrao, filial, s);
					}
					Conexao.arquivaSQL();
				}
			} catch (SQLException sqlex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception ey) {
					// Ignora
				}
				ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "Usuario (545)");
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Usuario (547)");
			}
		}
		limparCampos();
	}
	
	/**
	 * Closes at once in status 1; in any other status the user must confirm first.
	 */
	public void fechar() {
		if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}
	
	/**
	 * A new record uses a CODIGO document for the code field. Clearing comes after the swap, so
	 * the new document starts empty.
	 */
	public void novo() {
		txtCodigo.setDocument(new TTextField().criaDocument(20, TTextField.CODIGO));
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtCodigo.grabFocus();
	}
	
	/**
	 * Runs only when validaCampos passes. It sorts out the grants, encodes the images, inserts or
	 * updates the user, writes the password history, grants, materials and branches, then calls
	 * Conexao.arquivaSQL, or Conexao.anulaSQL if anything throws.
	 */
	public void salvar() {
		if (validaCampos()) {
			
			//verifica se o tipo de usuário foi alterado
			if ( getStatus() == 3 && !Funcoes.textoVazio(codigoTipoOriginal) && !codigoTipoOriginal.equals(txtCodTipo.getText()) ) {
				if ( Funcoes.mensagem(this, "O tipo de acesso foi modificado. Os acessos do usuário serão atualizados.\nDeseja continuar?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION ) {
					listaModulos.clear();
					carregaAcessosTipoUsuario(txtCodTipo.getText(), listaModulos);
				} else {
					return;
				}
			} else if ( getStatus() == 2 ) {
				// A new user receives the type's grants on top of any grants picked in DefAcesso.
				carregaAcessosTipoUsuario(txtCodTipo.getText(), listaModulos);
			}
			
			Statement statement = Conexao.getStatement();
			if (statement != null) {
				SplashMensagem splash = SplashMensagem.getInstancia(this);
				try {
					String codigo = txtCodigo.getTextDB().trim();
					
					// Assinatura em base64
					Base64 base64e = new Base64();
					// Images are saved as Base64 text, and a missing image becomes an empty
					// string.
					String imagem64 = "";
					if ( imagemAssinatura != null ) {
						imagem64 = base64e.encodeAsString(ImagemUtils.imageToByte(imagemAssinatura.getImage()));
					}
					// Foto em base64
					String foto64 = "";
					// A photo chosen from a file wins; otherwise the picture captured by labelFoto
					// is used.
					if ( fotoUsuario != null ) {
						foto64 = base64e.encodeAsString(ImagemUtils.imageToByte(fotoUsuario.getImage()));
					} else if ( labelFoto.getFotoPaciente() != null ) {
						foto64 = base64e.encodeAsString(ImagemUtils.imageToByte(labelFoto.getFotoPaciente().getImage()));
					}
					
					// Assinatura Web em base64
					String imagemAssina64 = "";
					if ( imagemAssinaWeb != null ) {
						imagemAssina64 = base64e.encodeAsString(ImagemUtils.imageToByte(imagemAssinaWeb.getImage()));
					}
					
					// In upper-case mode the typed code may differ in case from the stored one, so
					// the stored code is fetched and used for grants and branches.
					if ( ParametrosGerais.getUpperCase() && getStatus() == 3 ) {
						codigo = new UsuarioService().buscaCodigo(codigo).getCodigo();
					}
					
					// Verifica se o código de coletor já está cadastrado
					if ( !Funcoes.textoVazio(txtColetor) ) {
						boolean codigoExiste = new UsuarioService().verificaCodigoColetadorUsuario(codigo, StringUtil.converteArrayCharString(txtColetor.getPassword()));
						if ( codigoExiste ) {
							Funcoes.mensagem(this, "O código de coletor informado já existe.\nInforme outro código de coletador.", Funcoes.MENSAGEM_AVISO);
							ScreenUtil.requisitarFoco(txtColetor);
							return;
						}
					}
					
					splash.mostrar("Aguarde.");
					
					// Every grant change below is copied to the command log of each branch
					// returned here.
					String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(statement);
					
					// These default to the text "null" and are replaced with escaped values for
					// each certificate part that is present.
					String textCertificado = "null";
					String certificadoValidade = "null";
					String certificadoSenha = "null";
					if ( null != certificado ) {
						textCertificado = certificado.getCertificado() != null ? StringUtil.textoDBEscape(base64e.encodeAsString(certificado.getCertificado())) : "null";
						certificadoValidade = certificado.getDateValidade() != null ? StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", certificado.getDateValidade())) : "null";
						certificadoSenha = certificado.getTextSenhaCertificado() != null ? StringUtil.textoDBEscape(certificado.getTextSenhaCertificado().getText()) : "null";
					}
					
					UsuarioVO usuarioVO = new UsuarioVO();
					UsuarioService usuarioService = new UsuarioService();
					
					boolean adicionarInformacoesCertificado = false;
					boolean adicionarDataInativo = false;
					boolean alterarDataMudancaSenha = false;
					
					if ( getStatus() == 2 ) {
						
						// Certificate data is saved only when a dialog exists and was confirmed
						// with OK.
						adicionarInformacoesCertificado = null != certificado && certificado.getOK();
						usuarioVO.setCodigo(txtCodigo.getTextDB());
						usuarioVO.setNome(txtNome.getTextDB());
						usuarioVO.setSenha(String.valueOf(txtSenha.getPassword()));
						usuarioVO.setTpuCodigo(txtCodTipo.getText());
						usuarioVO.setTextoAssinaturaDigital(textPersonalizacaoAssinaturaDigital.getText());
						usuarioVO.setAssinatura(imagem64);
						usuarioVO.setFoto(foto64);
						usuarioVO.setCodColetor(String.valueOf(txtColetor.getPassword()));
						FilialVO filialVO = new FilialVO();
						filialVO.setCodigo(((Filial) comboFilial.getSelectedItem()).getCodigo());
						usuarioVO.setFilial(filialVO);
						usuarioVO.setAlteraSenha(checkSenha.isSelected());
						usuarioVO.setMensagemWeb(checkWeb.isSelected());
						// New users are always saved as active.
						usuarioVO.setInativo(false);
						usuarioVO.setAssinaturaWeb(imagemAssina64);
						usuarioVO.setDigital(impressaoDigital);
						
						if (adicionarInformacoesCertificado) {
							usuarioVO.setCertificado(textCertificado);
							usuarioVO.setSenhaCertificado(certificadoSenha);
							usuarioVO.setValidadeCertificado(certificado.getDateValidade());
						}
						
						usuarioService.inserirUsuario(usuarioVO, "usuario", Variaveis.filialPadrao);
						
					} else if ( getStatus() == 3 ) {
						
						// The inactivation date is set only on the transition from active to
						// inactive, so saving an already inactive user keeps its original date.
						adicionarDataInativo = checkInativo.isSelected() && !usuarioInativo;
						adicionarInformacoesCertificado = certificado.getOK();
						alterarDataMudancaSenha = alterado;
						
						// The key is the code exactly as loaded, since the code field is locked
						// during editing.
						usuarioVO.setCodigo(codigoUsuario);
						usuarioVO.setNome(txtNome.getTextDB());
						usuarioVO.setSenha(String.valueOf(txtSenha.getPassword()));
						usuarioVO.setTpuCodigo(txtCodTipo.getText());
						usuarioVO.setAssinatura(imagem64);
						usuarioVO.setFoto(foto64);
						usuarioVO.setTextoAssinaturaDigital(textPersonalizacaoAssinaturaDigital.getText());
						usuarioVO.setAssinaturaWeb(imagemAssina64);
						usuarioVO.setCodColetor(String.copyValueOf(txtColetor.getPassword()));
						FilialVO filialVO = new FilialVO();
						filialVO.setCodigo(((Filial) comboFilial.getSelectedItem()).getCodigo());
						usuarioVO.setFilial(filialVO);
						usuarioVO.setAlteraSenha(checkSenha.isSelected());
						usuarioVO.setMensagemWeb(checkWeb.isSelected());
						usuarioVO.setInativo(checkInativo.isSelected());
						usuarioVO.setDigital(labelFoto.getImpressaoDigital());
						
						if (adicionarDataInativo) {
							usuarioVO.setDataInativo(new java.util.Date());
						}
						
						if (adicionarInformacoesCertificado) {
							usuarioVO.setCertificado(textCertificado);
							usuarioVO.setSenhaCertificado(certificadoSenha);
							usuarioVO.setValidadeCertificado(certificado.getDateValidade());
						}
						
						// When the password changed, a Timestamp of 0 milliseconds is passed as
						// the last-password date.
						if (alterarDataMudancaSenha) {
							usuarioVO.setDataUltimaSenha(new Timestamp(0));
						}
						
						usuarioService.atualizarUsuario(usuarioVO, Variaveis.filialPadrao);
					
					}
					
					// A history row with the current password is written on every save, whether
					// the user was inserted or updated.
					UsuarioSenhasVO usuarioSenhasVO = new UsuarioSenhasVO();
					usuarioSenhasVO.setUsrCodigo(usuarioVO.getCodigo());
					usuarioSenhasVO.setUsnSenha(usuarioVO.getSenha());
					
					UsuarioSenhasService usuarioSenhasService = new UsuarioSenhasService();
					
					usuarioSenhasService.inserir(usuarioSenhasVO, usuarioVO, Variaveis.filialPadrao);
					
					// With the "unmark all" flag the grants are rewritten in full. Otherwise only
					// the difference is applied: for example, originals {1,2,3} and current
					// {2,3,4} delete 1 and insert 4.
					if ( isDesmarcarTodos ) {
						removeTodosAcessosUsuario(statement, filiaisIntegracao, codigo);
						for (Long acesso : listaModulos) {
							adicionaAcessoUsuario(statement, filiaisIntegracao, codigo, acesso);
						}
					} else {
						// Exclui os acessos inexistentes da lista atual
						for ( Long acesso : listaModulosOriginais ) {
							if ( !listaModulos.contains(acesso) ) {
								removeAcessoUsuario(statement, filiaisIntegracao, codigo, acesso);
							}
						}
						// verifica os acessos novos da lista atual
						for (Long acesso : listaModulos) {
							if ( !listaModulosOriginais.contains(acesso) ) {
								adicionaAcessoUsuario(statement, filiaisIntegracao, codigo, acesso);
							}
						}
					}
					// Materials are saved after the grants and before the branches, all before
					// arquivaSQL, so a failure in any of them falls into the same catch.
					adicionarMateriaUsuario();
					//Grava filiais permitidas
					UsuarioFilialVO usuarioFilialVO = new UsuarioFilialVO();
					usuarioFilialVO.setUsrCodigo(codigo);
					UsuarioFilialService usuarioFilialService = new UsuarioFilialService();
					
					// Branches are replaced in full: all rows are deleted, then each code in the
					// list is inserted. An empty list leaves the user with no rows.
					usuarioFilialService.deletarAcessos(usuarioFilialVO, Variaveis.filialPadrao);
					if (filiaisPermitidas.size() > 0) {
						for (int i = 0; i < filiaisPermitidas.size(); i++) {
							usuarioFilialVO.setUsrCodigo(codigo);
							usuarioFilialVO.setFilCodigo(filiaisPermitidas.get(i));
							usuarioFilialService.inserirAcessos(usuarioFilialVO, Variaveis.filialPadrao);
						}
					}
					
					retornoParaPesquisa = codigo;
					
					Conexao.arquivaSQL();
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Usuario (687)");
					} catch (Exception ey) {
						// Ignora
					}
				} finally {
					splash.apagar();
				}
				// Whether the save worked or failed, the form is cleared and returns to status 1.
				limparCampos();
				setStatus(1);
				controlaCampos();
			}
		}
	}
	
	/**
	 * Removes the user's current material rows through removerUsuarios, then inserts every entry
	 * of the shared list under the typed code.
	 */
	private void adicionarMateriaUsuario() throws SQLException {
		MaterialService service = new MaterialService();
		
		removerUsuarios(service);

		for(MaterialUsuarioVO materialUsuarioVO : listaMaterialUsuarios) {
			materialUsuarioVO.setCodigoUsuario(txtCodigo.getText());
			service.inserirMaterialUsuario(materialUsuarioVO);
		}
	}

	/**
	 * Builds the removal key from the default branch and the typed code. A default branch that is
	 * not a number throws NumberFormatException.
	 */
	private void removerUsuarios(MaterialService service)
			throws NumberFormatException, SQLException {
		service.removeUsuarios(listaMaterialUsuarios, new MaterialUsuarioVO(Integer.valueOf(Variaveis.filialPadrao), txtCodigo.getText()));
	}
	
	
	/**
	 * Reads up to quantidadeSenhas history passwords, newest first by usn_codigo. For example,
	 * with 3 and five stored rows, only the three newest come back. On an error the message is
	 * shown and the cleared or partial list is returned.
	 */
	private ArrayList<String> buscaSenhasAnterioresUsuario(String usuario, int quantidadeSenhas) {
		senhasAnteriores.clear();
		
		 StringBuilder bui = new StringBuilder();
         bui.append("select usn_senha from usuariosenhas ");
         bui.append(" where usr_codigo = '").append(usuario).append("'");
         bui.append(" order by usn_codigo desc ");
         bui.append(" limit ").append(quantidadeSenhas);

         Statement st = Conexao.getStatement();
         
         try {
         	ResultSet rs = null;
         	try {
         		rs = st.executeQuery(bui.toString());
         		while (rs.next()) {
         			senhasAnteriores.add(rs.getString("usn_senha"));
         		}
         	} finally {
         		if ( rs != null ) { rs.close(); }
         	}
         } catch (SQLException e) {
         	ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar as senhas do usuário", e.getStackTrace());
         }
         return senhasAnteriores;
	}

	/**
	 * Runs the prepared insert for the real write, then builds the same statement as literal SQL
	 * text for each integration branch's command log.
	 */
	private void adicionaAcessoUsuario(Statement st, String[] filiaisIntegracao, String codigoUsuario, Long acesso) throws SQLException {
		prstInsereAcessoUsuario.setString(1, codigoUsuario);
		prstInsereAcessoUsuario.setLong(2, acesso);
		prstInsereAcessoUsuario.executeUpdate();
		StringBuilder buf = new StringBuilder();
		buf.append(" insert into usuarioacesso ");
		buf.append(" (usr_codigo, ass_codigo) ");
		buf.append(" values ('").append(codigoUsuario).append("',").append(acesso).append(") ");
		for (String filial : filiaisIntegracao) {
			IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
		}
	}

	/**
	 * Same pattern as adicionaAcessoUsuario: the prepared delete of one grant, then its SQL text
	 * logged for each integration branch.
	 */
	private void removeAcessoUsuario(Statement st, String[] filiaisIntegracao, String codigoUsuario, Long acesso) throws SQLException {
		prstRemoveAcessoUsuario.setString(1, codigoUsuario);
		prstRemoveAcessoUsuario.setLong(2, acesso);
		prstRemoveAcessoUsuario.executeUpdate();
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from usuarioacesso ");
		buf.append(" where usr_codigo = '").append(codigoUsuario).append("' ");
		buf.append("   and ass_codigo = ").append(acesso);
		for (String filial : filiaisIntegracao) {
			IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
		}
	}
	
	/**
	 * Deletes all of the user's grants in one statement and logs it the same way for each
	 * integration branch.
	 */
	private void removeTodosAcessosUsuario(Statement st, String[] filiaisIntegracao, String codigoUsuario) throws SQLException {
		prstRemoveTodosAcessosUsuario.setString(1, codigoUsuario);
		prstRemoveTodosAcessosUsuario.executeUpdate();
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from usuarioacesso ");
		buf.append(" where usr_codigo = '").append(codigoUsuario).append("' ");
		for (String filial : filiaisIntegracao) {
			IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
		}
	}

	/**
	 * Fields are editable only in status 2 or 3 and while no background thread runs. The inactive
	 * box is shown only in status 3. During a thread every button is disabled; otherwise the
	 * superclass decides through habilitaBotoes.
	 */
	private void controlaCampos() {
		boolean enabled = !isExecutando && (getStatus() == 3 || getStatus() == 2);
		txtCodigo.setEnabled(enabled);
		txtNome.setEnabled(enabled);
		txtSenha.setEnabled(enabled);
		txtSenha2.setEnabled(enabled); 
		txtCodTipo.setEnabled(enabled);
		buttonBuscaTipo.setEnabled(enabled);
		buttonAvisarReposicao.setEnabled(enabled);
		buttonAvisarValidade.setEnabled(enabled);
		labelVAssinatura.setEnabled(enabled);
		labelVAssinaWeb.setEnabled(enabled);
		buttonAcesso.setEnabled(enabled);
		labelFoto.setEnabled(enabled);
		txtColetor.setEnabled(enabled);
		comboFilial.setEnabled(enabled);
		checkSenha.setEnabled(enabled);
		checkWeb.setEnabled(enabled);
		checkInativo.setVisible(!isExecutando && (getStatus() == 3));
		checkInativo.setEnabled(!isExecutando && (getStatus() == 3));
		buttonFiliais.setEnabled(enabled);
		labelFoto.controlaCampos(enabled);
		buttonCertificado.setEnabled(enabled);
		buttonPersonalizacaoAssinaturaDigital.setEnabled(enabled);
		if ( isExecutando ) {
			botaoNovo.setEnabled(false);
			botaoEditar.setEnabled(false);
			botaoSalvar.setEnabled(false);
			botaoExcluir.setEnabled(false);
			botaoCancelar.setEnabled(false);
			botaoFechar.setEnabled(false);
		} else {
			habilitaBotoes();
		}
	}
	
	/**
	 * Resets everything that belongs to one record: fields, images, certificate, collections and
	 * flags. Without it a later save could write images or grants left from the previous user.
	 */
	private void limparCampos() {
		codigoUsuario = "";
		txtCodigo.setText("");
		txtNome.setText("");
		txtSenha.setText("");
		txtSenha2.setText("");
		txtCodTipo.setText("");
		txtColetor.setText("");
		txtDescTipo.setText("");
		checkSenha.setSelected(false);
		checkWeb.setSelected(false);
		if ( comboFilial.getItemCount() > 0 ) {
			comboFilial.setSelectedIndex(0);
		}
		listaModulos.clear();
		labelVAssinatura.setIcon(null);
		labelVAssinatura.setText("Clique para adicionar imagem");
		labelVAssinatura.setBorder(new TitledBorder(""));
		labelVAssinaWeb.setIcon(null);
		labelVAssinaWeb.setText("Clique para adicionar imagem");
		labelVAssinaWeb.setBorder(new TitledBorder(""));
		labelFoto.setIcon(null);
		labelFoto.setText("<html><div align=center>Clique para <br>adicionar <br>imagem</div></html>");
		labelFoto.setBorder(new TitledBorder(""));
		fotoUsuario = null;
		labelFoto.setFotoPaciente(null);
		imagemAssinatura = null;
		imagemAssinaWeb = null;
		checkInativo.setSelected(false);
		usuarioInativo = false;
		filiaisPermitidas.clear();
		impressaoDigital = null;
		isDesmarcarTodos = false;
		isEditandoRegistro = false;
		alterado = false;
		certificado = null;
		
		listaModulosOriginais.clear();
		listaModulos.clear();
		
		textPersonalizacaoAssinaturaDigital.setText("");
		
		// Case handling is applied again because the code field's document may have been swapped
		// by novo or editar.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}

	/**
	 * Checks run in a fixed order. The first failure shows its message, moves focus to the field
	 * concerned and returns false. In status 2 the code must not exist yet, ignoring case.
	 */
	public boolean validaCampos() {
		if ( getStatus() == 2 ) {
			Statement st = Conexao.getStatement();
			try {
				ResultSet rs = null;
				try {
					rs = Conexao.executeQuery(st, "select usr_codigo from usuario where upper(usr_codigo)=upper('"
						+ txtCodigo.getTextDB().trim() + "')");
					if ( rs != null && !DBUtil.resultIsEmpty(rs) ) {
						Funcoes.mensagem(this, "Usuário já cadastrado", Funcoes.MENSAGEM_ERRO);
						txtCodigo.grabFocus();
						return false;
					}
				} finally {
					if ( rs != null ) { rs.close(); }
				}
			} catch (SQLException sqlex) {
				Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + sqlex.getMessage(), Funcoes.MENSAGEM_ERRO);
				txtCodigo.grabFocus();
				return false;
			}  
		} else if (getStatus() == 2 ) {
			String usuario = txtCodigo.getText();
			if (!usuario.matches("[a-zA-z0-9_ .]*")) {
				Funcoes.mensagem(this, "Caracteres inválidos no código do usuário", Funcoes.MENSAGEM_ERRO);
				txtCodigo.grabFocus();
				return false;
			}
		}		
		// Required fields come first: code, name, a non-blank password and a matching
		// confirmation.
		if ( Funcoes.textoVazio(txtCodigo.getText()) ) {
			Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
			txtCodigo.grabFocus();
			return false;
		} else {
			if ( Funcoes.textoVazio(txtNome.getText()) ) {
				Funcoes.mensagem(this, "Campo nome não informado", Funcoes.MENSAGEM_ERRO);
				txtNome.selectAll();
				txtNome.grabFocus();
				return false;
			} else if ( txtSenha.getPassword().length == 0 || Funcoes.textoVazio(String.valueOf(txtSenha.getPassword())) ) {
				Funcoes.mensagem(this, "Campo senha não informado", Funcoes.MENSAGEM_ERRO);
				txtSenha.selectAll();
				txtSenha.grabFocus();
				return false;
			} else if ( txtSenha.getPassword().length > 0 && !String.valueOf(txtSenha.getPassword()).equals(String.valueOf(txtSenha2.getPassword())) ) {
				Funcoes.mensagem(this, "Senha incorreta", Funcoes.MENSAGEM_ERRO);
				txtSenha.selectAll();
				txtSenha.grabFocus();
				return false;
			// Validação senhas já utilizadas
			// Caso a quantidade de senhas repetidas nos ParametrosGerais seja 0, não verifica se a senha já foi utilizada anteriormente
			// Diferente de zero, verifica os N últimos registros de senha do usuário
			} else if (alterado && ParametrosGerais.getValidarSenhasRepitidas() > 0) { 
				senhasAnteriores = buscaSenhasAnterioresUsuario(txtCodigo.getTextDB().trim(), ParametrosGerais.getValidarSenhasRepitidas());
				if (null != senhasAnteriores && senhasAnteriores.size() > 0) {
					for (String senhaRepitida : senhasAnteriores) {
						if (String.valueOf(txtSenha.getPassword()).equals(senhaRepitida)) {
							Funcoes.mensagem(this, "Senha já utilizada. Digite novamente.", Funcoes.MENSAGEM_AVISO);
							txtSenha.selectAll();
							txtSenha.grabFocus();
							return false;
						}
					}
				}
			}
			if (alterado && ParametrosGerais.getValidarSenhasRepitidas() <= 0 && String.valueOf(txtSenha.getPassword()).equals(String.valueOf(senhasAnteriores))) {
				Funcoes.mensagem(this, "Senha já utilizada. Digite novamente.", Funcoes.MENSAGEM_AVISO);
				txtSenha.selectAll();
				txtSenha.grabFocus();
				return false;
			} else if (!alterado && ParametrosGerais.getPrazoValidadeSenha() > 0 && !Funcoes.validaPrazoSenha(dataUltimaSenha)) {
				Funcoes.mensagem(this, "Sua senha expirou, favor cadastrar uma nova senha.", Funcoes.MENSAGEM_AVISO);
				txtSenha.selectAll();
				txtSenha.grabFocus();
				return false;
			} else if ( !Funcoes.validaComplexidadeSenha(String.valueOf(txtSenha.getPassword()))) {
				txtSenha.selectAll();
				txtSenha.grabFocus();
				return false;
			} else if ( Funcoes.textoVazio(txtCodTipo.getText()) ) {
				Funcoes.mensagem(this, "Campo tipo não informado", Funcoes.MENSAGEM_ERRO);
				txtCodTipo.grabFocus();
				return false;
			} else if ( txtCodTipo.getText().trim().length() > 0 && txtDescTipo.getText().equals("Não cadastrado") ) {
				Funcoes.mensagem(this, "Tipo não localizado", Funcoes.MENSAGEM_ERRO);
				txtCodTipo.selectAll();
				txtCodTipo.grabFocus();
				return false;
			} else if (txtCodigo.getText().indexOf(",") > 0) {
				Funcoes.mensagem(this, "Caracteres não permitidos no código", Funcoes.MENSAGEM_ERRO);
				txtCodigo.selectAll();
				txtCodigo.grabFocus();
				return false;
			} 
			else if ( Variaveis.login.equalsIgnoreCase(txtCodigo.getText()) && filiaisPermitidas.size() > 0 && !filiaisPermitidas.contains(((Filial)comboFilial.getSelectedItem()).getCodigo()) ) {
				Funcoes.mensagem(this, "A filial padrão não é permitida para o usuário", Funcoes.MENSAGEM_ERRO);
				comboFilial.grabFocus();
				return false;
			}
		}	
		return true;
	}
	
	/**
	 * Writes the picked type code into the field and moves focus there, so the description is
	 * looked up when focus leaves it.
	 */
	private void buscaTipo() {
		Hashtable resultado = Pesquisas.tipoUsuario(Laboratorio.getInstancia(), true);
		if (resultado != null) {
			txtCodTipo.setText(resultado.get("tpu_codigo").toString());
		}
		txtCodTipo.requestFocus();
	}
	
	/**
	 * F2 opens the type search only while the type code field has focus.
	 */
	public void pressioneiF2() {
		if (txtCodTipo.hasFocus()) {
			buscaTipo();
		}
	}

	/**
	 * Dispatches by source. The personalization editor starts from the current text, and only its
	 * OK writes the result back.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonFiliais) {
			configurarFiliais();
		} else if (e.getSource() == buttonCertificado) {
			configurarCertificadoDigital();
		} else if ( e.getSource() == buttonPersonalizacaoAssinaturaDigital ) {
			EditorExpressaoUsuario editor = new EditorExpressaoUsuario(Laboratorio.getInstancia(), "Configurando campos", true);
			editor.setCampoDoBanco(CAMPOS_DISPONIVEIS);
			editor.setFormato(textPersonalizacaoAssinaturaDigital.getText());
			editor.setVisible(true);
			if (editor.ok()) {
				textPersonalizacaoAssinaturaDigital.setText(editor.getFormato());
			}
		}
	}

	/**
	 * Método que chama a tela de cadastro de certificado.
	 */
	private void configurarCertificadoDigital() {
		// In status 2 each click creates a fresh dialog, dropping anything entered before. In
		// editing the instance built at load is reused, and with no instance nothing opens.
		if (getStatus() == 2) {
			certificado = CertificadoDigital.novaInstancia(getTopLevelAncestor());
		}
		if (null != certificado) {
			certificado.setVisible(true);
		}
	}
	
	/**
	 * The dialog starts from the current branch list, and only OK replaces the list with its
	 * result.
	 */
	private void configurarFiliais() {
		FiliaisPermitidas f = FiliaisPermitidas.novaInstancia(getTopLevelAncestor());
		if ( f != null ) {
			f.setFiliais(filiaisPermitidas);
			f.setVisible(true);
			if ( f.isOK() ) {
				filiaisPermitidas = f.getFiliais();
			}
		}
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	/**
	 * Column name paired with getRetornoParaPesquisa when the superclass returns the saved user to
	 * a search.
	 */
	@Override
	public String getCampoRetornoParaPesquisa() {
		return "usr_codigo";
	}

	/**
	 * Locks the form while a background thread runs; threadFinalizada unlocks it again.
	 */
	@Override
	public void threadIniciada(EventObject e) {
		isExecutando = true;
		controlaCampos();
	}

	@Override
	public void threadFinalizada(EventObject e) {
		isExecutando = false;
		controlaCampos();
	}

}
