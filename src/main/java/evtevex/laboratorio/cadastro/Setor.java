/*
 * Runs the Swing form for registering laboratory sectors: it creates, loads, edits and deletes
 * rows of the setores table for the default branch, and keeps the users who are told about
 * corrected reports. Editing starts in editar, which fills txtCodigo from a search dialog; the
 * sector is then loaded when that field loses focus. salvar validates the form, writes an INSERT
 * or UPDATE through SalvaDados and then rewrites the linked users. All actions share the inherited
 * status (1 idle, 2 new, 3 editing) and call controlaCampos after changing it. When the default
 * branch type is "A", jbInit adds a rateio type combo and a digital-signature panel, and salvar
 * and the loader read and write their extra columns.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.util.AvisarExameRetificado;
import evtevex.model.bean.cadastro.IdentificadorLaminaBean;
import evtevex.model.enums.EnumTipoRateio;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.IdentificadorLaminaVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorUsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.service.cadastro.IdentificadorLaminaService;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.util.CorComboBox;
import evtevex.util.DBUtil;
import evtevex.util.DialogoCor;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

public class Setor extends FrmCadPadrao {

	/**
	 * Action-command markers for comboCor: CANCELADO is set while the color is changed from code,
	 * so the combo's listener does not open the color dialog; OK switches the listener back on.
	 */
	private static String OK = "OK";
	private static String CANCELADO = "CANCELADO";

	private JLabel labelCodigo;
	private JLabel labelDescricao;
	private JLabel labelCor;
	private JLabel labelUsuario;
	private JLabel labelSigla;
	private JLabel labelResponsavel;
	private JLabel labelImpressora = new JLabel("Impressora:");
	private JLabel labelIdentificadorLamina = new JLabel("Ident. Lâmina:");
	private JLabel labelDescricaoIdentificadorLamina = new JLabel();
	private TTextField txtCodigo;
	private TTextField txtDescricao;
	private TTextField txtResponsavel;
	private TTextField txtCodUsuario;
	private TTextField txtDescUsuario;
	private TTextField txtSigla;
	private TTextField textIdentificadorLamina = new TTextField(10, TTextField.INTEIRO);
	private JButton buttonBuscaUsuario;
	private JButton buttonIdentificadorLamina = new JButton();
	private CorComboBox comboCor;
	/**
	 * Filled once, at construction, with the names of the local printers. A stored printer name is
	 * reselected by matching its text against these entries.
	 */
	private JComboBox comboImpressora = ComponenteFactory.novoJComboBox(Funcoes.getNomeImpressorasLocais());
	private JCheckBox checkMensagem = new JCheckBox("Enviar mensagens para o responsável");
	private JCheckBox checkMensagemLaudo = new JCheckBox("Enviar mensagens de laudo retificado");
	private JCheckBox checkAssinaDigital = new JCheckBox("Utiliza certificado/assinatura digital do Técnico");

	private JButton buttonUsuarios;

	private JLabel labelTipoRateioSetor = new JLabel("Tipo:");
	/**
	 * These texts are turned into stored codes by EnumTipoRateio.getCodigo in getTipoRateio, and
	 * back by getDescricao when a sector loads. The stored value is reselected only if the enum
	 * maps it to one of these exact strings.
	 */
	private JComboBox comboTipoRateioSetor = new JComboBox(new String[] { "Outros-terceiros", "Físico-químico",
			"Microbiológico", "Cromatografia" });
	/**
	 * Starts as "Tipo" and is replaced by the sector code after each save. getRetornoParaPesquisa
	 * hands it back together with the column name set_codigo.
	 */
	private String retornoParaPesquisa = "Tipo";
	private SetorService service = null;
	/**
	 * Users who get messages about corrected reports. It is loaded from the database with the
	 * sector, changed through the AvisarExameRetificado dialog, saved by salvarAssociacaoUsuario
	 * and replaced by an empty list in limparCampos.
	 */
	private List<SetorUsuarioVO> listaUsuario = new ArrayList<SetorUsuarioVO>();
	private JButton buttonBuscaUsuarioAssinatura = new JButton();
	private TTextField textUsuarioAssinatura = new TTextField(20, TTextField.TEXTO);
	private JLabel labelDescUsuarioAssinatura = new JLabel();
	private UsuarioVO usuarioAssinaturaAux = null;

	/**
	 * Registers the access code from getModuloAcesso, followed by the insert, edit and delete
	 * codes, which differ from it only in the last digit (1, 2 and 3).
	 */
	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0101900301"));
		setModuloEdita(Long.parseLong("0101900302"));
		setModuloApaga(Long.parseLong("0101900303"));
	}

	/**
	 * The service is created before jbInit because the focus listeners built there call it. A
	 * failure while building the form is shown through ErrorLogger and not rethrown. Upper-casing
	 * from the general parameters is then applied to the whole form, except the user code field,
	 * whose lookup already compares upper() on both sides.
	 */
	public Setor() {
		try {
			service = new SetorService();
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Setor");
		}
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		this.txtCodUsuario.setUpperCase(false);
	}

	/**
	 * Builds a null-layout panel in which every component has fixed bounds, then attaches all
	 * listeners. The base rows are 21 px apart: code at y 7, description at 28, responsible at 49,
	 * acronym at 70, and so on.
	 */
	public void jbInit() throws Exception {

		this.setName("Setor");
		this.setLabelDescricao("Cadastro de setores para realização de exames");
		this.setLabelFormulario("Cadastro de setores");
		this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_setor.jpg"));

		labelCodigo = new JLabel();
		labelResponsavel = new JLabel();

		txtCodigo = new TTextField(5, TTextField.INTEIRO);
		txtCodigo.setName("txtCodigo");
		txtDescricao = new TTextField(80);
		txtDescricao.setName("txtDescricao");
		txtResponsavel = new TTextField(80);
		txtResponsavel.setName("txtResponsavel");
		labelDescricao = new JLabel();
		labelCor = new JLabel();
		buttonBuscaUsuario = new JButton();
		labelUsuario = new JLabel();
		txtCodUsuario = new TTextField(20);
		txtCodUsuario.setName("txtCodUsuario");
		txtDescUsuario = new TTextField();
		txtDescUsuario.setName("txtDescUsuario");
		labelSigla = new JLabel();
		txtSigla = new TTextField(3);
		txtSigla.setName("txtSigla");

		comboCor = new CorComboBox();
		comboCor.setName("comboCor");

		labelCodigo.setDisplayedMnemonic('D');
		labelCodigo.setLabelFor(txtCodigo);
		labelCodigo.setText("Código:");
		labelCodigo.setBounds(new Rectangle(5, 9, 55, 14));
		txtCodigo.setText("");
		txtCodigo.setBounds(new Rectangle(97, 7, 69, 20));
		txtDescricao.setBounds(new Rectangle(97, 28, 400, 20));
		txtDescricao.setText("");
		labelDescricao.setBounds(new Rectangle(5, 30, 63, 14));
		labelDescricao.setText("Descrição:");
		labelDescricao.setLabelFor(txtDescricao);
		labelDescricao.setDisplayedMnemonic('R');
		labelResponsavel.setBounds(new Rectangle(5, 51, 90, 14));
		labelResponsavel.setText("Responsável:");
		txtResponsavel.setText("");
		txtResponsavel.setBounds(new Rectangle(97, 49, 400, 20));
		labelCor.setText("Cor:");
		labelCor.setBounds(new Rectangle(346, 72, 50, 14));
		comboCor.setBounds(new Rectangle(375, 70, 123, 20));
		labelSigla.setBounds(new Rectangle(5, 72, 35, 14));
		labelSigla.setText("Sigla:");
		txtSigla.setBounds(new Rectangle(97, 70, 116, 20));
		txtSigla.setText("");
		labelUsuario.setText("Usuário:");
		labelUsuario.setBounds(new Rectangle(5, 93, 63, 14));
		txtCodUsuario.setText("");
		txtCodUsuario.setBounds(new Rectangle(97, 91, 69, 20));
		buttonBuscaUsuario.setBounds(new Rectangle(167, 91, 20, 20));
		buttonBuscaUsuario.setFocusable(false);
		buttonBuscaUsuario.setText("");
		Funcoes.imagemPesquisa(buttonBuscaUsuario);
		txtDescUsuario.setText("");
		txtDescUsuario.setEditable(false);
		txtDescUsuario.setFocusable(false);
		txtDescUsuario.setBounds(new Rectangle(188, 91, 309, 20));
		labelImpressora.setBounds(new Rectangle(5, 114, 90, 14));
		comboImpressora.setBounds(new Rectangle(97, 112, 400, 20));
		comboImpressora.setName("comboImpressora");

		Funcoes.imagemPesquisa(buttonIdentificadorLamina);
		// Gives the read-only description label of the slide identifier a titled border, so it
		// looks like a box next to the code field.
		ScreenUtil.setBorda(new Component[] { this.labelDescricaoIdentificadorLamina }, new TitledBorder(""));
		this.labelIdentificadorLamina.setBounds(new Rectangle(5, 136, 90, 14));
		this.textIdentificadorLamina.setBounds(new Rectangle(97, 134, 69, 20));
		this.textIdentificadorLamina.setName("textIdentificadorLamina");
		buttonIdentificadorLamina.setFocusable(false);
		buttonIdentificadorLamina.setName("buttonIdentificadorLamina");
		this.buttonIdentificadorLamina.setBounds(167, 134, 20, 20);
		this.labelDescricaoIdentificadorLamina.setBounds(new Rectangle(188, 134, 309, 20));

		checkMensagem.setBounds(new Rectangle(97, 156, 400, 20));
		checkMensagemLaudo.setBounds(new Rectangle(97, 177, 247, 20));
		buttonUsuarios = new JButton("Usuários");
		buttonUsuarios.setBounds(new Rectangle(350, 177, 90, 20));
		buttonUsuarios.setEnabled(false);

		this.comboTipoRateioSetor.setName("comboTipoRateioSetor");
		checkMensagem.setName("checkMensagem");
		// Branch of type "A": the rateio combo takes y 156, so the two message checkboxes and the
		// Users button move down one row (156 to 177, and 177 to 198). The certificate panel then
		// sits below them at y 220.
		if (this.isFilialAlimentos()) {
			this.labelTipoRateioSetor.setBounds(new Rectangle(5, 158, 90, 14));
			this.comboTipoRateioSetor.setBounds(new Rectangle(97, 156, 200, 20));
			this.checkMensagem.setBounds(new Rectangle(97, 177, 400, 20));
			this.checkMensagemLaudo.setBounds(new Rectangle(97, 198, 247, 20));
			this.buttonUsuarios.setBounds(new Rectangle(350, 198, 90, 20));

			painelCentral.add(this.labelTipoRateioSetor);
			painelCentral.add(this.comboTipoRateioSetor);

			buttonBuscaUsuarioAssinatura = new JButton();
			buttonBuscaUsuarioAssinatura.addActionListener(Laboratorio.getInstancia());
			buttonBuscaUsuarioAssinatura.setBounds(70, 0, 20, 20);
			Funcoes.imagemPesquisa(buttonBuscaUsuarioAssinatura);
			textUsuarioAssinatura.setPreferredSize(new Dimension(80, 20));
			textUsuarioAssinatura.setName("textUsuarioCompras");
			textUsuarioAssinatura.setMinimumSize(new Dimension(80, 20));

			this.checkAssinaDigital.setBounds(0, 5, 300, 20);
			this.checkAssinaDigital.setSelected(false);

			textUsuarioAssinatura = new TTextField(20);
			textUsuarioAssinatura.setBounds(0, 0, 69, 20);
			labelDescUsuarioAssinatura = new JLabel();
			labelDescUsuarioAssinatura.setBounds(91, 0, 260, 20);

			// The certificate panel uses a null layout: the checkbox is on top, and the user code,
			// search button and name label sit in a sub-panel at (18, 32).
			JPanel panelCertificadoDigital = new JPanel(null);
			panelCertificadoDigital.setBorder(BorderFactory.createTitledBorder(""));
			panelCertificadoDigital.setBounds(97, 220, 400, 75);
			panelCertificadoDigital.add(checkAssinaDigital);

			JPanel panelPesquisaUsuario = new JPanel(null);
			panelPesquisaUsuario.setBounds(18, 32, 360, 30);
			panelPesquisaUsuario.add(textUsuarioAssinatura);
			panelPesquisaUsuario.add(buttonBuscaUsuarioAssinatura);
			panelPesquisaUsuario.add(labelDescUsuarioAssinatura);

			panelCertificadoDigital.add(panelPesquisaUsuario);
			ScreenUtil.setBorda(new JComponent[] { labelDescUsuarioAssinatura }, new TitledBorder(""));
			painelCentral.add(panelCertificadoDigital);
		}

		painelCentral.add(labelDescricao, null);
		painelCentral.add(labelCodigo, null);
		painelCentral.add(labelUsuario, null);
		painelCentral.add(labelCor, null);

		painelCentral.add(labelResponsavel, null);
		painelCentral.add(txtCodUsuario, null);
		painelCentral.add(buttonBuscaUsuario, null);
		painelCentral.add(txtDescUsuario, null);
		painelCentral.add(txtDescricao, null);
		painelCentral.add(txtResponsavel, null);
		painelCentral.add(txtCodigo, null);
		painelCentral.add(labelSigla, null);
		painelCentral.add(txtSigla, null);
		painelCentral.add(comboCor, null);

		painelCentral.add(labelImpressora);
		painelCentral.add(comboImpressora);
		painelCentral.add(checkMensagem);
		painelCentral.add(checkMensagemLaudo);
		painelCentral.add(buttonUsuarios);

		painelCentral.add(this.labelIdentificadorLamina);
		painelCentral.add(this.textIdentificadorLamina);
		painelCentral.add(this.buttonIdentificadorLamina);
		painelCentral.add(this.labelDescricaoIdentificadorLamina);

		// Called only after every component exists, because it changes the enabled state of all of
		// them, including the signature fields.
		this.controlaCampos();

		// Keeps the signature user field, button and label enabled only while the checkbox is
		// ticked. Unticking also clears them, so validaCampos and salvar never see a leftover
		// code.
		checkAssinaDigital.addItemListener(listener -> {
			/*
			 * Limpar campo de usuário, se o check estiver desmarcado.
			 */
			if (!this.checkAssinaDigital.isSelected()) {
				this.textUsuarioAssinatura.setText("");
				this.labelDescUsuarioAssinatura.setText("");
			}

			this.textUsuarioAssinatura.setEnabled(this.checkAssinaDigital.isSelected());
			this.buttonBuscaUsuarioAssinatura.setEnabled(this.checkAssinaDigital.isSelected());
			this.labelDescUsuarioAssinatura.setEnabled(this.checkAssinaDigital.isSelected());
		});

		// Leaving the signature user field looks up the user's name; this is also how the name
		// appears after a search dialog fills the code.
		this.textUsuarioAssinatura.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscandoInfoUsuarioAssinaDigital();
			}
		});
		// F2 in the signature user field clicks the search button, the same action pressioneiF2
		// runs.
		this.textUsuarioAssinatura.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonBuscaUsuarioAssinatura.doClick();
				}
			}
		});
		buttonBuscaUsuarioAssinatura.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaUsuarioAssinatura();
			}
		});
		buttonIdentificadorLamina.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pesquisaIdentificadorLamina();
			}
		});
		// Temporary focus loss, such as switching windows, is ignored, so no lookup or warning
		// dialog appears then. An emptied field just clears the description.
		textIdentificadorLamina.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary()) {
					if (!Funcoes.textoVazio(textIdentificadorLamina)) {
						buscaIdentificadorLamina();
					} else {
						labelDescricaoIdentificadorLamina.setText("");
					}
				}
			}
		});
		textIdentificadorLamina.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonIdentificadorLamina.doClick();
				}
			}
		});
		buttonBuscaUsuario.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaUsuario();
			}
		});
		// Opens the color dialog only when the custom-color entry is picked by the user, meaning
		// the command is OK. The chosen color is applied under CANCELADO, so the action event it
		// fires does not reopen the dialog.
		comboCor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (comboCor.getActionCommand() == Setor.OK
						&& comboCor.getSelectedIndex() == comboCor.getIndiceCorPersonalizada()) {
					DialogoCor dc = new DialogoCor((Frame) Setor.this.getTopLevelAncestor(), "Configurar cor", true);
					dc.setCor(comboCor.getCorSelecionada());
					dc.setVisible(true);
					if (dc.ok()) {
						comboCor.setActionCommand(Setor.CANCELADO);
						comboCor.setCorPersonalizada(dc.getCor());
						comboCor.setActionCommand(Setor.OK);
					}
				}
			}
		});
		// Gives the dialog the current list and, when it closes, rebuilds listaUsuario from what
		// it returns, stamping each entry with the default branch code.
		buttonUsuarios.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AvisarExameRetificado avisarRetificado = new AvisarExameRetificado(Laboratorio.getInstancia(),
						"Avisar exame retificado");
				avisarRetificado.setListaUsuarios(listaUsuario);
				avisarRetificado.setVisible(true);
				List<SetorUsuarioVO> usuarios = avisarRetificado.getListaUsuarios();
				listaUsuario.clear();
				for (SetorUsuarioVO setorUsuario : usuarios) {
					boolean adicionar = true;
					setorUsuario.setCodigoFilial(Integer.valueOf(Variaveis.filialPadrao));
					listaUsuario.add(setorUsuario);
				}
			}
		});
		// The Users button follows the corrected-report checkbox, because that user list is only
		// needed and checked while the box is ticked.
		checkMensagemLaudo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonUsuarios.setEnabled(checkMensagemLaudo.isSelected());
			}
		});
		// Looks up the typed user code ignoring case and replaces the field text with the code as
		// stored. An unknown code sets the name to "Não cadastrado", and validaCampos tests for
		// that exact text. On an SQL error the form goes back to status 1.
		txtCodUsuario.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (txtCodUsuario.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						ResultSet rs = null;
						try {
							// The escaped value is concatenated straight into the query text
							// inside upper(...), with no quotes added here.
							rs = Conexao.executeQuery(st, "select usr_codigo, usr_nome from usuario where upper(usr_codigo)=upper("
									+ txtCodUsuario.getTextDBEscape() + ")");
							if (rs.next()) {
								txtDescUsuario.setText(rs.getString("usr_nome"));
								txtCodUsuario.setText(rs.getString("usr_codigo"));
							} else {
								txtDescUsuario.setText("Não cadastrado");
							}
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Setor.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						}
					}
				}
			}
		});

		// A numeric code loads the sector of the default branch and fills every field. On success
		// txtCodigo is disabled, so the key cannot change during the edit. A code that is not
		// found shows a message and returns the form to status 1.
		txtCodigo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (txtCodigo.getText().trim().length() > 0 && Funcoes.isNumeric(txtCodigo.getText().trim())) {
					try {
						SetorVO setor = service.loadVO(Variaveis.filialPadrao, txtCodigo.getText());
						if (Funcoes.carregouVO(setor)) {
							txtDescricao.setText(setor.getDescricao());
							txtResponsavel.setText(setor.getResponsavel());
							txtCodUsuario.setText(setor.getUsuario().getCodigo());
							txtDescUsuario.setText(setor.getUsuario().getNome());
							txtSigla.setText(setor.getSigla());
							checkMensagem.setSelected(setor.getEnviarMensagem());
							checkMensagemLaudo.setSelected(setor.getEnviarMensagemRetificado());
							buttonUsuarios.setEnabled(setor.getEnviarMensagemRetificado());

							// Only branch type "A" has the signature columns. The name lookup runs
							// right away because no focus-lost event fires when the text is set
							// from code.
							if (isFilialAlimentos()) {
								checkAssinaDigital.setSelected(setor.getAssinarLaudoDigital());
								textUsuarioAssinatura.setText(setor.getUsuarioAssinaLaudoDigital());
								buscandoInfoUsuarioAssinaDigital();
							}

							// The stored color text is parsed with Color.decode and applied under
							// CANCELADO, so loading does not open the color dialog.
							if (!Funcoes.textoVazio(setor.getCor())) {
								comboCor.setActionCommand(Setor.CANCELADO);
								comboCor.setCorSelecionada(Color.decode(setor.getCor()));
								comboCor.setActionCommand(Setor.OK);
							}

							if (!Funcoes.textoVazio(setor.getImpressora())) {
								comboImpressora.setSelectedItem(setor.getImpressora());
							}

							if (isFilialAlimentos()) {
								comboTipoRateioSetor.setSelectedItem(EnumTipoRateio.getDescricao(setor.getTipoAlimentos()));
							}

							// Replaces listaUsuario with the users stored for this branch and
							// sector. validaCampos then finds it non-empty whenever
							// corrected-report messages were already set up.
							SetorService setorService = new SetorService();
							listaUsuario = setorService.buscaUsuarioSetor(Variaveis.filialPadrao,
									txtCodigo.getText());

							Integer codigoIdentificadorLamina = setor.getIdentificacaoLamina();
							if (contemLamina(codigoIdentificadorLamina)) {
								carregaDadosLamina(codigoIdentificadorLamina);
							}
							
							txtCodigo.setEnabled(false);
						} else {
							Funcoes.mensagem(Setor.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						}
					} catch (Exception sqlex) {
						ErrorLogger.mostraMensagem(Setor.this, sqlex.getMessage(), sqlex.getStackTrace(), "Setor");
					}
				}
			}

			// Builds a key map of branch and identifier code, reads the bean, and fills both the
			// code field and the description. A missing bean leaves both unchanged. A DAO error is
			// reported and the sector load goes on.
			private void carregaDadosLamina(Integer codigoIdentificadorLamina) {
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo", Variaveis.filialPadrao);
				chaves.put("ide_codigo", codigoIdentificadorLamina);

				try {
					IdentificadorLaminaBean identificador = (IdentificadorLaminaBean) new IdentificadorLaminaService().getBean(chaves);
					if (identificador != null) {
						textIdentificadorLamina.setText(identificador.getCodigo().toString());
						labelDescricaoIdentificadorLamina.setText(identificador.getDescricao());
					}

				} catch (ThreadDaoException e1) {
					ErrorLogger.mostraMensagem(Setor.this, "Não foi possível carregar dados do identificador de lâmina.\n" + e1.getMessage(), e1.getStackTrace());
				}
			}

			// A sector without a slide identifier stores null, and in that case the slide fields
			// are left as limparCampos left them.
			private boolean contemLamina(Integer codigoIdentificadorLamina) {
				return codigoIdentificadorLamina != null;
			}
		});
	}

	/**
	 * Same lookup as the user code listener, but for the digital-signature user. It writes the
	 * name into the label, or "Não cadastrado" when there is no match, and returns to status 1 on
	 * an SQL error.
	 */
	private void buscandoInfoUsuarioAssinaDigital() {
		if (textUsuarioAssinatura.getText().trim().length() > 0) {
			Statement st = Conexao.getStatement();
			if (st != null) {
				ResultSet rs = null;
				try {
					rs = Conexao.executeQuery(st, "select usr_codigo, usr_nome from usuario where upper(usr_codigo)=upper("
							+ textUsuarioAssinatura.getTextDBEscape() + ")");
					if (rs.next()) {
						labelDescUsuarioAssinatura.setText(rs.getString("usr_nome"));
						textUsuarioAssinatura.setText(rs.getString("usr_codigo"));
					} else {
						labelDescUsuarioAssinatura.setText("Não cadastrado");
					}
				} catch (SQLException sqlex) {
					Funcoes.mensagem(Setor.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
					setStatus(1);
					controlaCampos();
				}
			}
		}
	}

	/**
	 * Opens the sector search. It returns true only when a row was chosen, copying its set_codigo
	 * into txtCodigo. The focus request lets the focus-lost listener load the sector once the user
	 * leaves the field.
	 */
	private boolean pesquisar() {
		Hashtable resultado = Pesquisas.setor(getTopLevelAncestor(), false);
		boolean retorno = (resultado != null);
		if (retorno)
			txtCodigo.setText(resultado.get("set_codigo").toString());
		txtCodigo.requestFocus();
		return retorno;
	}

	/**
	 * Discards the form only after the user confirms with YES; any other answer leaves data and
	 * status as they are.
	 */
	public void cancelar() {
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Enters edit mode (status 3) only if a sector was picked; otherwise the form stays cleared in
	 * its current status.
	 */
	public void editar() {
		limparCampos();
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}

	/**
	 * After confirmation it sets status 1, then deletes the row keyed on branch and code, letting
	 * gravaAutoCopia apply the sector copy parameter. arquivaSQL runs after the delete, and
	 * anulaSQL when it throws. The fields are cleared in every case, even when nothing was picked.
	 */
	public void excluir() {
		limparCampos();
		if (pesquisar()) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?",
					Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				setStatus(1);
				controlaCampos();
				try {
					Statement statement = Conexao.getStatement();
					if (statement != null) {
						SalvaDados salvar = new SalvaDados("setores", SalvaDados.DELETE);
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("set_codigo", 2, false, true, txtCodigo.getText());
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaSetor());
						Conexao.arquivaSQL();
					}
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Setor");
					} catch (Exception exs) {
					}
				}
			}
		}
		limparCampos();
	}

	/**
	 * In status 1 the form hides at once; in status 2 or 3 it hides only after a YES answer.
	 */
	public void fechar() {
		if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?",
				Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			this.setVisible(false);
		}
	}

	/**
	 * Enters insert mode (status 2) and resets the custom color to black, so a new sector always
	 * saves a color.
	 */
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		comboCor.setCorPersonalizada(new Color(0, 0, 0));
		txtDescricao.grabFocus();
	}

	/**
	 * Saves only if validaCampos passes and a statement is available. In status 2 a new code comes
	 * from the setores sequence; otherwise the loaded code is reused as the key of the UPDATE.
	 */
	public void salvar() {
		if (validaCampos()) {
			Statement statement = Conexao.getStatement();
			if (statement != null) {
				try {
					String codigo = txtCodigo.getText();
					// Se está inserindo, obter sequencial
					if (getStatus() == 2)
						codigo = DBUtil.getSequencia(statement, "setores", true);
					SalvaDados salvar = new SalvaDados("setores",
							(getStatus() == 2) ? SalvaDados.INSERT
									: SalvaDados.UPDATE);
					// With quoting turned off, every text value below must come from
					// getTextDBEscape or textoDBEscape, which supply the SQL literal.
					salvar.setAdicionarAspasSimplesString(false);
					salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					salvar.adicionaCampo("set_codigo", 2, false, true, codigo);
					salvar.adicionaCampo("set_descricao", 0, true, false, txtDescricao.getTextDBEscape());
					salvar.adicionaCampo("set_responsavel", 0, true, false, txtResponsavel.getTextDBEscape());
					salvar.adicionaCampo("set_sigla", 0, true, false, txtSigla.getTextDBEscape());
					// Stored as the decimal ARGB integer: opaque black gives getRGB() = -16777216,
					// and Color.decode("-16777216") on load gives black again.
					salvar.adicionaCampo("set_cor", 0, true, false, StringUtil.textoDBEscape(String.valueOf(comboCor.getCorSelecionada().getRGB())));
					salvar.adicionaCampo("set_impressora", 0, true, false,
							(comboImpressora.getSelectedItem() != null) ? StringUtil.textoDBEscape(comboImpressora.getSelectedItem().toString()) : "");
					// An empty user code is stored as null; validaCampos already rejects an empty
					// code before this point.
					salvar.adicionaCampo("usr_codigo", 0, true, false, (Funcoes.textoVazio(txtCodUsuario.getText())) ? null : StringUtil.textoDBEscape(txtCodUsuario.getTextDB()));
					salvar.adicionaCampo("set_enviarmensagem", 4, true, false, checkMensagem.isSelected());
					salvar.adicionaCampo("set_enviarmensagemretificado", 4, true, false, checkMensagemLaudo.isSelected());
					salvar.adicionaCampo("ide_codigo", 2, true, false, textIdentificadorLamina.getText());

					// Extra columns for branch type "A". An empty signature user is written as the
					// text "null", which, with quoting off, becomes an SQL NULL.
					if (this.isFilialAlimentos()) {
						salvar.adicionaCampo("set_tipoalimentos", 0, true, false, StringUtil.textoDBEscape(this.getTipoRateio()));
						salvar.adicionaCampo("set_assinarlaudodigital", 4, false, false, this.checkAssinaDigital.isSelected());
						salvar.adicionaCampo("usr_codlaudodigital", 0, false, false,
								(StringUtil.isEmpty(this.textUsuarioAssinatura.getText())) ? "null" : StringUtil.textoDBEscape(this.textUsuarioAssinatura.getText()));
					}

					// Writes the sector through DBUtil with the sector copy parameter, passing the
					// table name and the numeric code; codigo must therefore parse as an int.
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaSetor(), "setores",
							Integer.parseInt(codigo));

					// Marcando o setor como alterado.
					Util.gravaAlteracaoSetor(statement, codigo);
					retornoParaPesquisa = codigo;
					// The user links are rewritten only while corrected-report messages are on.
					if (checkMensagemLaudo.isSelected()) {
						salvarAssociacaoUsuario(Integer.valueOf(codigo));
					}
					// arquivaSQL runs only after the sector, the change mark and the user links
					// are written, so any exception before it leads to anulaSQL instead.
					Conexao.arquivaSQL();
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Setor");
					} catch (Exception exs) {
					}
				}
				// The form is cleared and set back to idle whether the save worked or failed.
				limparCampos();
				setStatus(1);
				controlaCampos();
			}
			Conexao.fecharStatement(statement);
		}
	}

	/**
	 * Converts the selected combo text into the code stored in set_tipoalimentos.
	 */
	private String getTipoRateio() {
		return EnumTipoRateio.getCodigo(this.comboTipoRateioSetor.getSelectedItem().toString());
	}

	/**
	 * Branch type "A" switches on the rateio combo, the signature panel and their columns.
	 */
	private boolean isFilialAlimentos() {
		return Variaveis.tipoFilialPadrao.equals("A");
	}

	/**
	 * txtCodigo is editable only in status 3, so the user can type a code to load. The other
	 * fields are editable in status 2 or 3, and the signature fields also need their checkbox
	 * ticked. In status 1 everything is disabled.
	 */
	private void controlaCampos() {
		txtCodigo.setEnabled(getStatus() == 3);
		txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtResponsavel.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtCodUsuario.setEnabled(getStatus() == 3 || getStatus() == 2);
		txtSigla.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonBuscaUsuario.setEnabled(getStatus() == 3 || getStatus() == 2);
		comboCor.setEnabled(getStatus() == 3 || getStatus() == 2);
		comboImpressora.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkMensagem.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkMensagemLaudo.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonUsuarios.setEnabled(getStatus() == 3 || getStatus() == 2);

		textIdentificadorLamina.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonIdentificadorLamina.setEnabled(getStatus() == 3 || getStatus() == 2);

		this.comboTipoRateioSetor.setEnabled(getStatus() == 3 || getStatus() == 2);

		this.checkAssinaDigital.setEnabled(getStatus() == 3 || getStatus() == 2);
		this.buttonBuscaUsuarioAssinatura.setEnabled((getStatus() == 3 || getStatus() == 2) && this.checkAssinaDigital.isSelected());
		this.textUsuarioAssinatura.setEnabled((getStatus() == 3 || getStatus() == 2) && this.checkAssinaDigital.isSelected());
		this.labelDescUsuarioAssinatura.setEnabled((getStatus() == 3 || getStatus() == 2) && this.checkAssinaDigital.isSelected());
	}

	/**
	 * Defaults both message checkboxes to ticked and selects the first printer and rateio entries.
	 * listaUsuario becomes a new empty list instead of the old one being cleared.
	 */
	private void limparCampos() {
		txtCodigo.setText("");
		txtDescricao.setText("");
		txtResponsavel.setText("");
		txtCodUsuario.setText("");
		txtDescUsuario.setText("");
		txtSigla.setText("");
		checkMensagem.setSelected(true);
		checkMensagemLaudo.setSelected(true);
		textIdentificadorLamina.clear();
		labelDescricaoIdentificadorLamina.setText("");
		comboImpressora.setSelectedIndex(0);
		comboTipoRateioSetor.setSelectedIndex(0);
		checkAssinaDigital.setSelected(false);
		textUsuarioAssinatura.setText("");
		labelDescUsuarioAssinatura.setText("");
		listaUsuario = new ArrayList<SetorUsuarioVO>();
	}

	/**
	 * Checks in a fixed order and stops at the first failure, focusing the field at fault. For
	 * example, in status 3 the code "12a" fails with "valor incorreto", and an empty code fails
	 * with "não informado". Corrected-report messages also need at least one user in listaUsuario.
	 */
	public boolean validaCampos() {
		if (getStatus() == 3) {
			if (txtCodigo.getText().trim().length() == 0) {
				Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
				txtCodigo.grabFocus();
				return false;
			} else if (txtCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(txtCodigo.getText())) {
				Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
				txtCodigo.selectAll();
				txtCodigo.grabFocus();
				return false;
			}
		}
		if (isFilialAlimentos() && checkAssinaDigital.isSelected()
				&& Funcoes.textoVazio(this.textUsuarioAssinatura)) {
			Funcoes.mensagem(this, "É necessário informar o Técnico do certificado/assinatura digital.",
					Funcoes.MENSAGEM_AVISO);
			this.textUsuarioAssinatura.selectAll();
			this.textUsuarioAssinatura.grabFocus();
			return false;
		}
		if (txtDescricao.getText().trim().length() == 0) {
			Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
			txtDescricao.selectAll();
			txtDescricao.grabFocus();
			return false;
		}
		if (Funcoes.textoVazio(txtCodUsuario.getText())) {
			Funcoes.mensagem(this, "Usuário não informado", Funcoes.MENSAGEM_ERRO);
			txtCodUsuario.selectAll();
			txtCodUsuario.grabFocus();
			return false;
		}
		if (txtCodUsuario.getText().trim().length() > 0 && txtDescUsuario.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Usuário não localizado", Funcoes.MENSAGEM_ERRO);
			txtCodUsuario.selectAll();
			txtCodUsuario.grabFocus();
			return false;
		}
		if (checkMensagemLaudo.isSelected() && listaUsuario.isEmpty()) {
			Funcoes.mensagem(this, "Selecione usuário para enviar mensagem de retificação", Funcoes.MENSAGEM_ERRO);
			return false;
		}

		return true;
	}

	/**
	 * Fills the user code from the search dialog and gives the field focus, so its focus-lost
	 * lookup later fills the name.
	 */
	private void buscaUsuario() {
		Hashtable resultado = Pesquisas.usuario(getTopLevelAncestor(), true);
		if (resultado != null)
			txtCodUsuario.setText(resultado.get("usr_codigo").toString());
		txtCodUsuario.requestFocus();
	}

	/**
	 * Same as buscaUsuario, but for the signature user field; its focus-lost listener resolves the
	 * name.
	 */
	private void buscaUsuarioAssinatura() {
		Hashtable resultado = Pesquisas.usuario(getTopLevelAncestor(), true);
		if (resultado != null)
			this.textUsuarioAssinatura.setText(resultado.get("usr_codigo").toString());
		this.textUsuarioAssinatura.requestFocus();
	}

	/**
	 * Runs a search only when one of the two user code fields has focus; F2 anywhere else does
	 * nothing.
	 */
	public void pressioneiF2() {
		if (txtCodUsuario.hasFocus()) {
			buscaUsuario();
		} else if (this.textUsuarioAssinatura.hasFocus()) {
			this.buscaUsuarioAssinatura();
		}
	}

	/**
	 * Static so the access code can be read without building the form; defineAcessos registers it.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0101900300");
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	/**
	 * Names the column whose value getRetornoParaPesquisa supplies.
	 */
	@Override
	public String getCampoRetornoParaPesquisa() {
		return "set_codigo";
	}

	/**
	 * Reads the identifier bean for the default branch and the typed code. If found, it shows the
	 * description; if not, it warns, selects the text and puts focus back on the field.
	 */
	private void buscaIdentificadorLamina() {
		if (Funcoes.textoVazio(textIdentificadorLamina))
			return;

		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", Variaveis.filialPadrao);
		chaves.put("ide_codigo", textIdentificadorLamina.getText());

		try {
			IdentificadorLaminaBean bean = (IdentificadorLaminaBean) new IdentificadorLaminaService().getBean(chaves);

			if (bean != null) {
				labelDescricaoIdentificadorLamina.setText(bean.getDescricao());
			} else {
				Funcoes.mensagem(this, "Identificador de lâmina não localizado.", Funcoes.MENSAGEM_AVISO);
				textIdentificadorLamina.selectAll();
				ScreenUtil.requisitarFoco(textIdentificadorLamina);
			}

		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do identificador de lâmina.\n" + e.getMessage(), e.getStackTrace());
		}

	}

	/**
	 * Opens the identifier search. A null result, when the search is cancelled, leaves the fields
	 * unchanged; otherwise it fills both code and description.
	 */
	private void pesquisaIdentificadorLamina() {
		IdentificadorLaminaVO vo = new IdentificadorLaminaVO();
		vo = (IdentificadorLaminaVO) new IdentificadorLaminaService().pesquisaVO(this.getTopLevelAncestor(), vo,
				"Pesquisando Identificadores de Lâmina", true);
		if (vo != null) {
			textIdentificadorLamina.setText(vo.getCodigo().toString());
			labelDescricaoIdentificadorLamina.setText(vo.getDescricao());
		}
	}

	/**
	 * Clears the stored links first, then inserts each listed user with the sector code and type
	 * "R".
	 */
	private void salvarAssociacaoUsuario(Integer codigo) throws SQLException {
		SetorService service = new SetorService();
		removerUsuarios(service, codigo);
		for (SetorUsuarioVO setorUsuarioVO : listaUsuario) {
			setorUsuarioVO.setCodigoSetor(codigo);
			setorUsuarioVO.setTipo("R");
			service.inserirSetorUsuario(setorUsuarioVO);
		}
	}

	/**
	 * Drops every entry from listaUsuario while the corrected-report checkbox is unticked. It then
	 * asks the service to remove the stored links, using a key object of default branch and sector
	 * code.
	 */
	private void removerUsuarios(SetorService service, Integer codigo) throws SQLException {
		List<SetorUsuarioVO> removidos = new ArrayList<SetorUsuarioVO>();

		for (SetorUsuarioVO materialUsuario : this.listaUsuario) {
			if (!this.checkMensagemLaudo.isSelected()) {
				removidos.add(materialUsuario);
			}
		}

		for (SetorUsuarioVO materialUsuarioVO : removidos) {
			this.listaUsuario.remove(materialUsuarioVO);
		}

		service.removeUsuarios(this.listaUsuario, new SetorUsuarioVO(Integer.valueOf(Variaveis.filialPadrao), codigo));
	}
}
