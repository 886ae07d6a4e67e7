/*
 * Swing dialog that edits one hospital-integration setup held as an XML string. The constructor
 * builds the form and wires its listeners, then fills the fields from the incoming XML. When the
 * user presses OK, the fields are validated and the caller reads the edited settings back through
 * getXmlIntegracaoHospital. The station code is looked up in the station service, either when the
 * field loses focus or through a search dialog, and the description label also carries the "Não
 * cadastrado" marker that validation checks. Two checkbox-and-combo pairs decide whether exam
 * exclusion and inclusion notices are sent, and to which active user code.
 */
package evtevex.integracaohospitais.util.sinconecta;

import evtevex.integracaohospitais.util.AbstractConfiguradorConveniosIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfiguradorConvenioSinconecta extends AbstractConfiguradorConveniosIntegracaoHospital {

    /**
     * Tag names shared by carregarDadosXml when reading and getXmlIntegracaoHospital when writing,
     * so saved settings load back into the same fields; changing one side alone would leave a
     * field blank on reload. The station tag is the literal "estacaoIntegradora" on both sides.
     */
    public static final String TAG_LINK_CONSULTA = "webServiceCadastro";
    public static final String TAG_LINK_ENVIO_RESULTADO = "webServiceSADT";
    public static final String TAG_LOGIN = "login";
    public static final String TAG_SENHA = "senha";
    public static final String TAG_AVISO_EXCLUSAO = "avisoExclusao";
    public static final String TAG_AVISO_INCLUSAO = "avisoInclusao";
    public static final String TAG_USUARIO_EXCLUSAO = "usuarioExclusao";
    public static final String TAG_USUARIO_INCLUSAO = "usuarioInclusao";
    /**
     * Fixed first entry of both user combos, offered next to the real user codes; a loaded
     * selection is matched against it by plain equality like any other item.
     */
    public static final String USUARIO_RESPONSAVEL_SETOR = "Responsável do Setor";

    private static final String TITULO = "Configurando Integração Sinconecta";

    private TTextField txtEstacao = new TTextField(10, TTextField.INTEIRO);
    private JLabel lblEstacaoDescricao = new JLabel();
    private JLabel lblEstacao = new JLabel("Estação integradora:");
    private JButton btnPesquisa = new JButton();
    private JLabel lblLinkConsulta = new JLabel("Link Consulta:");
    private TTextField txtLinkConsulta = new TTextField();
    private JLabel lblLinkEnvioReultados = new JLabel("Link Env. Resultados:");
    private TTextField txtLinkEnvioResultados = new TTextField();
    private JLabel lblLogin = new JLabel("Login:");
    private TTextField txtLogin = new TTextField();
    private JLabel labelSenha = new JLabel("Senha:");
    private TTextField txtSenha = new TTextField();
    private JCheckBox checkPedidoExclusaoExames = new JCheckBox("Avisar pedidos de Exclusão de exames");
    private JCheckBox checkPedidoInclusaoExames = new JCheckBox("Avisar pedidos de Inclusão de exames");
    private JComboBox<String> comboExclusaoExames = new JComboBox<>();
    private JComboBox<String> comboInclusaoExames = new JComboBox<>();

    /**
     * Picks the constructor by owner type: any Dialog parent uses the Dialog overload and
     * everything else is cast to Frame, so a parent that is neither throws ClassCastException.
     */
    public static AbstractConfiguradorConveniosIntegracaoHospital novaInstancia(Object pai, String xmlIntegracaoHospital) {
        return pai instanceof Dialog ? new ConfiguradorConvenioSinconecta((Dialog) pai, xmlIntegracaoHospital) : new ConfiguradorConvenioSinconecta((Frame) pai, xmlIntegracaoHospital);
    }

    /**
     * The field is set before construirTela because construirTela ends in carregarDadosXml, which
     * reads xmlIntegracaoHospital.
     */
    private ConfiguradorConvenioSinconecta(Dialog pai, String xmlIntegracaoHospital) {
        super(pai, TITULO, xmlIntegracaoHospital);
        this.xmlIntegracaoHospital = xmlIntegracaoHospital;
        construirTela();
    }

    private ConfiguradorConvenioSinconecta(Frame pai, String xmlIntegracaoHospital) {
        super(pai, TITULO, xmlIntegracaoHospital);
        this.xmlIntegracaoHospital = xmlIntegracaoHospital;
        construirTela();
    }

    /**
     * Order matters: sizes are set before the panels are laid out, and listeners are attached
     * before the XML is loaded, so every field already exists and is wired when carregarDadosXml
     * fills it.
     */
    private void construirTela() {
        Funcoes.imagemPesquisa(btnPesquisa);
        setUsuarioPodeCancelar(false);
        setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());
        ScreenUtil.setBorda(new Component[]{lblEstacaoDescricao}, new TitledBorder(""));

        dimensionarComponenets();
        JPanel panelPrincipal = getPanelCentral();
        JPanel painelNorte = construirPainelNorte();
        JPanel painelSul = construirpainelSul();
        panelPrincipal.setLayout(new BorderLayout());
        panelPrincipal.add(painelNorte, BorderLayout.NORTH);
        panelPrincipal.add(painelSul, BorderLayout.CENTER);
        Funcoes.montaEnter(panelPrincipal);
        setSize(new Dimension(545, 255));
        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(txtEstacao);
        adicionarEventos();
        // Calling setSelected on a JCheckBox from code does not fire its ActionListener, so the
        // load path fills and enables the combos itself through the preencheValores methods.
        carregarDadosXml();

    }

    /**
     * The station row is built from a 70-wide code field, a 30-wide button and a 287-wide
     * description, while each other text field is 390 wide; minimum and preferred sizes are both
     * set so GridBagLayout keeps these widths.
     */
    private void dimensionarComponenets() {
        Dimension tamanhoCaixaTexto = new Dimension(390, 20);
        Dimension tamanhoBotao = new Dimension(30, 20);
        Dimension tamanhoCaixaTextoMenor = new Dimension(70, 20);
        txtEstacao.setMinimumSize(tamanhoCaixaTextoMenor);
        txtEstacao.setPreferredSize(tamanhoCaixaTextoMenor);
        lblEstacaoDescricao.setMinimumSize(new Dimension(287, 20));
        lblEstacaoDescricao.setPreferredSize(new Dimension(287, 20));
        txtLinkConsulta.setMinimumSize(tamanhoCaixaTexto);
        txtLinkConsulta.setPreferredSize(tamanhoCaixaTexto);
        txtLinkEnvioResultados.setMinimumSize(tamanhoCaixaTexto);
        txtLinkEnvioResultados.setPreferredSize(tamanhoCaixaTexto);
        txtLogin.setMinimumSize(tamanhoCaixaTexto);
        txtLogin.setPreferredSize(tamanhoCaixaTexto);
        txtSenha.setMinimumSize(tamanhoCaixaTexto);
        txtSenha.setPreferredSize(tamanhoCaixaTexto);
        btnPesquisa.setMinimumSize(tamanhoBotao);
        btnPesquisa.setPreferredSize(tamanhoBotao);
    }

    /**
     * Row 0 holds the label, station code, search button and description in columns 0 to 3. Rows 1
     * to 4 each place a label in column 0 and a field that starts at column 1 and spans 8 columns
     * (9 for the password). The west anchor with zero weight keeps everything at preferred size
     * and packed to the left.
     */
    private JPanel construirPainelNorte() {
        JPanel painelNorte = new JPanel();
        painelNorte.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0;
        c.gridwidth = 1;
        c.insets = new Insets(1, 1, 0, 0);
        // Alt+O moves focus to the station code field through setLabelFor.
        lblEstacao.setDisplayedMnemonic('o');
        lblEstacao.setLabelFor(txtEstacao);
        painelNorte.add(lblEstacao, c);
        c.gridx++;
        painelNorte.add(txtEstacao, c);
        c.gridx++;
        painelNorte.add(btnPesquisa, c);
        c.gridx++;
        c.gridwidth = 1;
        painelNorte.add(lblEstacaoDescricao, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        painelNorte.add(lblLinkConsulta, c);
        c.gridx++;
        c.gridwidth = 8;
        painelNorte.add(txtLinkConsulta, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        painelNorte.add(lblLinkEnvioReultados, c);
        c.gridx++;
        c.gridwidth = 8;
        painelNorte.add(txtLinkEnvioResultados, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        painelNorte.add(lblLogin, c);
        c.gridx++;
        c.gridwidth = 8;
        painelNorte.add(txtLogin, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        painelNorte.add(labelSenha, c);
        c.gridx++;
        c.gridwidth = 9;
        painelNorte.add(txtSenha, c);
        return painelNorte;
    }

    private JPanel construirpainelSul() {
        JPanel painelSul = new JPanel();
        // Zero rows lets the grid add rows as needed, and each row pairs a checkbox with its
        // combo.
        GridLayout layoutSul = new GridLayout(0, 2);
        layoutSul.setVgap(5);
        painelSul.setLayout(layoutSul);
        // The combos stay disabled until their checkbox is ticked or the loaded XML turns them on.
        comboExclusaoExames.setEnabled(false);
        comboInclusaoExames.setEnabled(false);
        painelSul.setBorder(new TitledBorder("Avisos"));
        painelSul.add(checkPedidoExclusaoExames);
        painelSul.add(comboExclusaoExames);
        painelSul.add(checkPedidoInclusaoExames);
        painelSul.add(comboInclusaoExames);
        return painelSul;
    }

    /**
     * There are three ways to resolve the station: the button, F2 in the code field, and leaving
     * the field. Leaving the field looks up the typed code, and an empty code clears both the code
     * and the description.
     */
    private void adicionarEventos() {
        btnPesquisa.addActionListener(event -> pesquisarEstacao());
        txtEstacao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                pesquisarEstacaoPorCodigo(txtEstacao.getText());
            }
        });
        txtEstacao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisarEstacao();
                }
            }
        });

        // Ticking the box reloads the users from the database with no preselection, so any earlier
        // choice goes back to the first entry. Unticking only disables the combo; saving ignores
        // its value while the box is unchecked.
        checkPedidoExclusaoExames.addActionListener(event -> {
            JCheckBox check = (JCheckBox) event.getSource();
            if (check.isSelected()) {
                preencherComboBox(comboExclusaoExames, "");
                comboExclusaoExames.setEnabled(true);
            } else {
                comboExclusaoExames.setEnabled(false);
            }
        });

        checkPedidoInclusaoExames.addActionListener(event -> {
            JCheckBox check = (JCheckBox) event.getSource();
            if (check.isSelected()) {
                preencherComboBox(comboInclusaoExames, "");
                comboInclusaoExames.setEnabled(true);
            } else {
                comboInclusaoExames.setEnabled(false);
            }
        });
    }

    /**
     * Loads the active users through the filter clause, sorts their codes in natural String order,
     * then rebuilds the combo with the sector entry first. Adding to an empty combo selects that
     * first entry. A non-editable JComboBox ignores setSelectedItem for a value not in its list,
     * so an unknown saved code leaves the sector entry selected. If loading throws, removeAllItems
     * has not run yet, so the combo keeps its old items and an error is shown.
     */
    private void preencherComboBox(JComboBox<String> combo, String itemSelecionado) {
        UsuarioService service = new UsuarioService();
        try {
            List<UsuarioVO> usuarios = new ArrayList<>(service.loadVO(" where usr_inativo = false"));
            List<String> codigos = usuarios.stream().map(u -> u.getCodigo()).sorted().collect(Collectors.toList());
            combo.removeAllItems();
            combo.addItem(USUARIO_RESPONSAVEL_SETOR);
            codigos.forEach(combo::addItem);
            if (!Funcoes.textoVazio(itemSelecionado)) {
                combo.setSelectedItem(itemSelecionado);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(ConfiguradorConvenioSinconecta.this, "Erro ao buscar usuários.", e.getStackTrace());
        }
    }

    /**
     * With no XML, every field stays blank. The user for a notice is read only when its flag
     * equals the lowercase text of Boolean.TRUE. For example, avisoExclusao "true" with
     * usuarioExclusao "ABC" ticks the exclusion box and selects ABC. A flag of "false" gives an
     * empty user, and that pair is left untouched.
     */
    private void carregarDadosXml() {
        if (!Funcoes.textoVazio(xmlIntegracaoHospital)) {
            String codigoEstacao = StringUtil.getValor(xmlIntegracaoHospital, "estacaoIntegradora");
            String linkConsulta = StringUtil.getValor(xmlIntegracaoHospital, TAG_LINK_CONSULTA);
            String linkEnvioResultados = StringUtil.getValor(xmlIntegracaoHospital, TAG_LINK_ENVIO_RESULTADO);
            String login = StringUtil.getValor(xmlIntegracaoHospital, TAG_LOGIN);
            String senha = StringUtil.getValor(xmlIntegracaoHospital, TAG_SENHA);
            String t = Boolean.TRUE.toString().toLowerCase();
            String avisoExclusaoExames = StringUtil.getValor(xmlIntegracaoHospital, TAG_AVISO_EXCLUSAO);
            String usuarioExclusaoExames = avisoExclusaoExames.equals(t) ? StringUtil.getValor(xmlIntegracaoHospital, TAG_USUARIO_EXCLUSAO) : "";
			preencheValoresUsuarioExclusao(usuarioExclusaoExames);
			String avisoInclusaoExames = StringUtil.getValor(xmlIntegracaoHospital, TAG_AVISO_INCLUSAO);
			String usuarioInclusaoExames = avisoInclusaoExames.equals(t) ? StringUtil.getValor(xmlIntegracaoHospital, TAG_USUARIO_INCLUSAO) : "";
			preencheValoresUsuarioInclusao(usuarioInclusaoExames);

            // The code is resolved through the service rather than copied as text, so the
            // description label is filled. An unknown code shows "Não cadastrado" instead, which
            // blocks OK.
            if (!Funcoes.textoVazio(codigoEstacao)) {
                pesquisarEstacaoPorCodigo(codigoEstacao);
            }
            // Values that Funcoes.textoVazio treats as empty become an empty field rather than
            // being copied as they are.
            txtLinkConsulta.setText(!Funcoes.textoVazio(linkConsulta) ? linkConsulta : "");
            txtLinkEnvioResultados.setText(!Funcoes.textoVazio(linkEnvioResultados) ? linkEnvioResultados : "");
            txtLogin.setText(!Funcoes.textoVazio(login) ? login : "");
            txtSenha.setText(!Funcoes.textoVazio(senha) ? senha : "");

        }

    }

    /**
     * Acts only for a non-empty user, so a disabled notice leaves the checkbox unchecked and the
     * combo disabled and empty.
     */
    private void preencheValoresUsuarioInclusao(String usuarioInclusaoExames) {
		if(!Funcoes.textoVazio(usuarioInclusaoExames)) {
			checkPedidoInclusaoExames.setSelected(true);
			preencherComboBox(comboInclusaoExames, usuarioInclusaoExames);
			comboInclusaoExames.setEnabled(true);
		}
	}

	/**
	 * Exclusion counterpart of preencheValoresUsuarioInclusao, with the same rule: only a
	 * non-empty user ticks the box and fills the combo.
	 */
	private void preencheValoresUsuarioExclusao(String usuarioExclusaoExames) {
		if (!Funcoes.textoVazio(usuarioExclusaoExames)) {
		    checkPedidoExclusaoExames.setSelected(true);
		    preencherComboBox(comboExclusaoExames, usuarioExclusaoExames);
		    comboExclusaoExames.setEnabled(true);
		}
	}

    @Override
    public void actionPerformed(ActionEvent e) {
        // OK closes the dialog only after validation passes, and sets ok so the caller knows the
        // result should be read. Cancel closes without setting it.
        if (e.getSource() == buttonOK) {
            if (camposPreenchidos()) {
                ok = true;
                dispose();
            }
        }
        if (e.getSource() == btnPesquisa) {
            pesquisarEstacao();
        }
        if (e.getSource() == buttonCancelar) {
            dispose();
        }
    }

    /**
     * Checks run in screen order and stop at the first failure, showing a warning and moving focus
     * to that field. The station counts as missing when its code is empty or the label holds
     * exactly the "Não cadastrado" marker from pesquisarEstacaoPorCodigo. The notice combos are
     * not checked here.
     */
    private boolean camposPreenchidos() {
        if (Funcoes.textoVazio(txtEstacao.getText()) || lblEstacaoDescricao.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "A estação integradora deve ser informada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtEstacao);
            return false;
        }
        if (Funcoes.textoVazio(txtLinkConsulta)) {
            Funcoes.mensagem(this, "O Link para consultar as Solicitações do Hospital deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtLinkConsulta);
            return false;
        }
        if (Funcoes.textoVazio(txtLinkEnvioResultados)) {
            Funcoes.mensagem(this, "O Link para envio dos Resultados dos Exames deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtLinkEnvioResultados);
            return false;
        }
        if(Funcoes.textoVazio(txtLogin)) {
            Funcoes.mensagem(this, "O Login de autenticação do Laboratório deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtLogin);
            return false;
        }
        if(Funcoes.textoVazio(txtSenha)) {
            Funcoes.mensagem(this, "A Senha de autenticação do Laboratório deve ser informada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(txtSenha);
            return false;
        }
        return true;
    }

    /**
     * An empty code clears the code and the description. A found station puts the code from the
     * record back into the field, shows its description and moves focus to the consult link. A
     * missing one shows the marker and keeps focus on the code. A failed lookup reports the error
     * and clears both, so a stale description cannot pass validation.
     */
    private void pesquisarEstacaoPorCodigo(String codigoEstacao) {
        if (Funcoes.textoVazio(codigoEstacao)) {
            txtEstacao.clear();
            lblEstacaoDescricao.setText("");
            return;
        }
        try {
            EstacaoVO estacaoVO = (EstacaoVO) new EstacaoService().getVO(codigoEstacao);
            if (estacaoVO != null) {
                txtEstacao.setText(estacaoVO.getCodigo().toString());
                lblEstacaoDescricao.setText(estacaoVO.getDescricao());
                ScreenUtil.requisitarFoco(txtLinkConsulta);
            } else {
                lblEstacaoDescricao.setText("Não cadastrado");
                ScreenUtil.requisitarFoco(txtEstacao);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(ConfiguradorConvenioSinconecta.this, "Erro ao buscar estação.", e.getStackTrace());
            txtEstacao.clear();
            lblEstacaoDescricao.setText("");
            ScreenUtil.requisitarFoco(txtEstacao);
        }
    }

    /**
     * Both fields are cleared before the search result is applied, so a null result from the
     * search dialog leaves the station empty rather than keeping the previous one.
     */
    private void pesquisarEstacao() {
        EstacaoService estacaoService = new EstacaoService();
        EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
        txtEstacao.clear();
        lblEstacaoDescricao.setText("");
        if (estacaoVO != null) {
            txtEstacao.setText(estacaoVO.getCodigo().toString());
            lblEstacaoDescricao.setText(estacaoVO.getDescricao());
        }
    }

    @Override
    public String getXmlIntegracaoHospital() {
        // Writes a root element with the protocol name first, then every field in a fixed order. A
        // notice's user tag is written empty whenever its flag is false, which matches the load
        // side reading the user only when the flag is "true".
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir("xmlconveniohospital");
        xml.escrever("protocolo", ProtocoloIntegracaoHospital.SINCONECTA.getNome());
        xml.escrever("estacaoIntegradora", txtEstacao.getText());
        xml.escrever(TAG_LINK_CONSULTA, txtLinkConsulta.getText());
        xml.escrever(TAG_LINK_ENVIO_RESULTADO, txtLinkEnvioResultados.getText());
        xml.escrever(TAG_LOGIN, txtLogin.getText());
        xml.escrever(TAG_SENHA, txtSenha.getText());
        String t = Boolean.TRUE.toString().toLowerCase();
        String f = Boolean.FALSE.toString().toLowerCase();
        String avisoExclusao = checkPedidoExclusaoExames.isSelected() ? t : f;
        xml.escrever(TAG_AVISO_EXCLUSAO, avisoExclusao);
        xml.escrever(TAG_USUARIO_EXCLUSAO, avisoExclusao.equals(t) ? (String) comboExclusaoExames.getSelectedItem() : "");
        String avisoInclusao = checkPedidoInclusaoExames.isSelected() ? t : f;
        xml.escrever(TAG_AVISO_INCLUSAO, avisoInclusao);
        xml.escrever(TAG_USUARIO_INCLUSAO, avisoInclusao.equals(t) ? (String) comboInclusaoExames.getSelectedItem() : "");

        // fechar declares a checked XMLStringBuilderException; when it is thrown, the method still
        // goes on to return the text the builder holds.
        try {
            xml.fechar("xmlconveniohospital");
        } catch (XMLStringBuilderException e) {
        }
        // Collapses the result to a single line by removing every line break and space character
        // in the whole string, values included.
        return xml.getXML().replaceAll("\n", "").replaceAll(" ", "");
    }
}
