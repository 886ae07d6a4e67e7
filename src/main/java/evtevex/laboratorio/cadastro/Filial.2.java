package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.util.CEP;
import evtevex.util.ComponenteUtils;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Branch and collection point registration screen. It is built on FrmCadPadrao and also serves as
 * the action listener for its own buttons.
 */
public class Filial extends FrmCadPadrao implements ActionListener {
    private JButton buttonWeb = ComponenteFactory.novoJButton("Web", 'W', this, null, null);
    private JButton buttonExportarExame = ComponenteFactory.novoJButton("Exportar Exames", 'x', this, null, null);
    private JButton buttonEnviarSms = ComponenteFactory.novoJButton("Enviar SMS", (char) 0, this, null, null);
    private JButton buttonPerguntas = ComponenteFactory.novoJButton("Perguntas", (char) 0, this, null, null);
    private JButton buttonEnviarEmail = ComponenteFactory.novoJButton("Enviar E-mail", (char) 0, this, null, null);
    private JButton buttonAssinaturaDigital = ComponenteFactory.novoJButton("Assinatura Digital", (char) 0, this, null, null);
    private JButton buttonConfigNfse = ComponenteFactory.novoJButton("Config. NFS-e", (char) 0, this, null, null);
    private JButton buttonAplicativo = ComponenteFactory.novoJButton("Aplicativo", (char) 0, this, null, null);
    private JButton buttonWhatsApp = ComponenteFactory.novoJButton("WhatsApp", (char) 0, this, null, null);

    /**
     * Three branch types, coded "C", "V" and "A". Each shown label comes from Tipos.tipoFilial for
     * its code.
     */
    private JComboBox comboTipoFilial = new JComboBox(new TipoFilial[] {
        new TipoFilial("C", Tipos.tipoFilial("C")),
        new TipoFilial("V", Tipos.tipoFilial("V")),
        new TipoFilial("A", Tipos.tipoFilial("A"))
    });

    private JLabel jLabel1 = new JLabel("Código:");
    private JLabel jLabel11 = new JLabel("Razão Social:");
    private JLabel jLabel2 = new JLabel("Descrição:");

    private JLabel jLabel3 = new JLabel("Cidade:");
    private JLabel jLabel4 = new JLabel("Endereço:");
    private JLabel jLabel12 = new JLabel("CNPJ:");
    private JLabel jLabel5 = new JLabel("Complemento:");
    private JLabel jLabel6 = new JLabel("Bairro:");
    private JLabel jLabel7 = new JLabel("CEP:");
    private JLabel jLabel8 = new JLabel("Fone:");
    private JLabel jLabel9 = new JLabel("Fax:");
    private JLabel jLabel10 = new JLabel("Responsável:");
    private JLabel labelCNES = new JLabel("CNES:");
    private JLabel labelCodigoCNAE = new JLabel("CNAE:");
    private JLabel labelRegimeEspecialTributacao = new JLabel("Regime Trib.:");
    private JLabel labelInscricaoMunicipal = new JLabel("Inscrição Municipal:");
    private JLabel labelPadraoLayout = new JLabel("Layout NFSe:");
    private JLabel labelUsuarioCompras = new JLabel("Compras:");
    private JLabel labelUsuarioEstoque = new JLabel("Estoque:");
    private JLabel labelDescUsuarioCompras = new JLabel();
    private JLabel labelDescUsuarioEstoque = new JLabel();
    private JLabel labelLabExternoPadrao = new JLabel("Lab. Externo.:");
    private TTextField txtCodigo = new TTextField(5, 1);
    private TTextField txtDescricao = new TTextField(80);
    private TTextField txtRazaoSocial = new TTextField(100);

    private TTextField txtCidade = new TTextField(5, 1);
    private TTextField txtDescCidade = new TTextField(80);
    private TTextField txtDescBairro = new TTextField(80);
    private TTextField txtEndereco = new TTextField(80);
    private TTextField txtCnpj = new TTextField(18, 7);
    private TTextField txtComplemento = new TTextField(50);
    private TTextField txtCodBairro = new TTextField(5);
    private TTextField txtCEP = new TTextField(9, 9);
    private TTextFieldTelefone txtFax = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField txtResponsavel = new TTextField(80);
    private TTextField textCNES = new TTextField(7);
    private TTextField textCodigoCNAE = new TTextField(9, 3);
    private TTextField textInscricaoMunicipal = new TTextField(15, 3);

    private TTextField textUsuarioCompras = new TTextField(20, 3);
    private TTextField textUsuarioEstoque = new TTextField(20, 3);

    private TTextField txtCodLabExternoPadrao = new TTextField(5, 1);
    private TTextField txtDescLabExternoPadrao = new TTextField(80);

    private JButton buttonBuscaCidade = new JButton();
    private JButton buttonBuscaBairro = new JButton();
    private JButton buttonBuscaUsuarioCompras = new JButton();
    private JButton buttonBuscaUsuarioEstoque = new JButton();
    private JButton buttonBuscaLabExterno = new JButton();

    private JButton bBuscaCep = ComponenteFactory.novoJButton(this, true);

    private JCheckBox checkExportarExames = ComponenteFactory.novoJCheckBox("Exportar exames para filiais", 'f', this);

    /**
     * Builds the branch form with absolute setBounds coordinates. Field rows step 21 pixels (y =
     * 7, 28, 49, 70, 91 …), which is a 20-pixel field plus a 1-pixel gap. Moving one row means
     * shifting every row below it.
     */
    public void jbInit() throws Exception {
        this.setName("Filial");
        this.setLabelDescricao("Cadastro de filiais/postos de coleta");
        this.setLabelFormulario("Cadastro de filiais/postos de coleta");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_filial.jpg"));

        // The same phone mask read from ParametrosGerais when the two fields were built is applied
        // to both again here.
        ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), txtFone, txtFax);

        // setLabelFor makes the mnemonic move focus to the code field.
        this.jLabel1.setDisplayedMnemonic('D');
        this.jLabel1.setLabelFor(txtCodigo);
        this.jLabel1.setBounds(new Rectangle(5, 9, 55, 14));
        this.txtCodigo.setText("");
        this.txtCodigo.setName("txtCodigo");
        this.txtCodigo.setBounds(new Rectangle(97, 7, 69, 20));
        JLabel label = new JLabel("Tipo Filial:");
        label.setBounds(new Rectangle(292, 9, 70, 14));
        this.comboTipoFilial.setBounds(new Rectangle(357, 7, 296, 20));
        this.comboTipoFilial.setName("comboTipoFilial");
        this.txtDescricao.setBounds(new Rectangle(97, 28, 556, 20));
        this.txtDescricao.setName("txtDescricao");
        this.txtDescricao.setText("");
        this.jLabel2.setBounds(new Rectangle(5, 30, 63, 14));
        // With the label bound to the description field, its mnemonic moves focus there.
        this.jLabel2.setLabelFor(txtDescricao);
        this.jLabel2.setDisplayedMnemonic('R');
        this.jLabel11.setBounds(new Rectangle(5, 51, 90, 14));
        this.txtRazaoSocial.setText("");
        this.txtRazaoSocial.setName("txtRazaoSocial");
        this.txtRazaoSocial.setBounds(new Rectangle(97, 49, 556, 20));
        this.jLabel3.setBounds(new Rectangle(5, 72, 63, 14));
        this.txtCidade.setText("");
        this.txtCidade.setName("txtCidade");
        this.txtCidade.setBounds(new Rectangle(97, 70, 69, 20));
        this.buttonBuscaCidade.setBounds(new Rectangle(167, 70, 20, 20));
        this.buttonBuscaCidade.setName("buttonBuscaCidade");
        // Search buttons are not focusable, so Tab goes from a code field straight to the next
        // input.
        this.buttonBuscaCidade.setFocusable(false);
        this.buttonBuscaCidade.setText("");
        Funcoes.imagemPesquisa(this.buttonBuscaCidade);

        this.txtDescCidade.setText("");
        this.txtDescCidade.setName("txtDescCidade");
        // Description fields are read-only and skipped by Tab. They are filled only by the lookups
        // on focus loss or by loading a record.
        this.txtDescCidade.setEditable(false);
        this.txtDescCidade.setFocusable(false);
        this.txtDescCidade.setBounds(new Rectangle(188, 70, 465, 20));
        this.jLabel12.setBounds(new Rectangle(5, 156, 63, 14));
        this.txtCnpj.setText("");
        this.txtCnpj.setName("txtCnpj");
        this.txtCnpj.setBounds(new Rectangle(97, 154, 139, 20));
        this.jLabel4.setBounds(new Rectangle(5, 93, 63, 14));
        this.txtEndereco.setText("");
        this.txtEndereco.setName("txtEndereco");
        this.txtEndereco.setBounds(new Rectangle(97, 91, 556, 20));
        this.jLabel5.setBounds(new Rectangle(5, 114, 92, 14));
        this.txtComplemento.setText("");
        this.txtComplemento.setName("txtComplemento");
        this.txtComplemento.setBounds(new Rectangle(97, 112, 556, 20));
        this.jLabel6.setBounds(new Rectangle(5, 135, 63, 14));
        this.txtCodBairro.setText("");
        this.txtCodBairro.setName("txtCodBairro");
        this.txtCodBairro.setBounds(new Rectangle(97, 133, 69, 20));
        this.buttonBuscaBairro.setBounds(new Rectangle(167, 133, 20, 20));
        this.buttonBuscaBairro.setName("buttonBuscaBairro");
        this.buttonBuscaBairro.setFocusable(false);
        this.buttonBuscaBairro.setText("");
        Funcoes.imagemPesquisa(this.buttonBuscaBairro);

        this.txtDescBairro.setText("");
        this.txtDescBairro.setName("txtDescBairro");
        this.txtDescBairro.setEditable(false);
        this.txtDescBairro.setFocusable(false);
        this.txtDescBairro.setBounds(new Rectangle(188, 133, 300, 20));
        this.jLabel7.setBounds(new Rectangle(506, 135, 35, 14));
        this.txtCEP.setBounds(new Rectangle(540, 133, 92, 20));
        this.txtCEP.setName("txtCEP");
        this.txtCEP.setText("");
        this.bBuscaCep.setBounds(new Rectangle(633, 133, 20, 20));
        this.bBuscaCep.setName("bBuscaCep");
        this.bBuscaCep.setFocusable(false);
        this.bBuscaCep.setText("");
        Funcoes.imagemPesquisa(this.bBuscaCep);
        
        this.txtFax.clear();
        this.txtFax.setName("txtFax");
        this.txtFax.setBounds(new Rectangle(541, 154, 112, 20));
        this.jLabel8.setBounds(new Rectangle(261, 156, 63, 14));
        this.jLabel9.setBounds(new Rectangle(509, 156, 35, 14));
        this.txtFone.setBounds(new Rectangle(301, 154, 116, 20));
        this.txtFone.setName("txtFone");
        this.txtFone.clear();
        this.jLabel10.setBounds(new Rectangle(5, 177, 85, 14));
        this.txtResponsavel.setText("");
        this.txtResponsavel.setName("txtResponsavel");
        this.txtResponsavel.setBounds(new Rectangle(97, 175, 556, 20));
        this.labelCNES.setBounds(5, 198, 85, 14);
        this.textCNES.setBounds(97, 196, 69, 20);
        this.textCNES.setName("textCNES");
        this.labelCodigoCNAE.setBounds(257, 198, 85, 14);
        this.textCodigoCNAE.setBounds(301, 196, 69, 20);
        this.textCodigoCNAE.setName("textCodigoCNAE");
        this.labelInscricaoMunicipal.setBounds(419, 198, 130, 14);
        this.textInscricaoMunicipal.setBounds(541, 196, 112, 20);
        this.textInscricaoMunicipal.setName("textInscricaoMunicipal");
        this.labelRegimeEspecialTributacao.setBounds(5, 219, 85, 14);
        this.comboRegimeEspecialTributacao.setBounds(97, 217, 320, 20);
        this.comboRegimeEspecialTributacao.setName("comboRegimeEspecialTributacao");
        this.labelPadraoLayout.setBounds(454, 219, 130, 14);
        this.comboPadraoLayout.setBounds(541, 217, 112, 20);
        this.comboPadraoLayout.setName("comboPadraoLayout");
        // The popup list is 150 pixels wide while the combo itself is 112, so entries are not cut
        // off at the combo's width.
        this.comboPadraoLayout.setPopupWidth(150);
        this.labelLabExternoPadrao.setBounds(new Rectangle(5, 239, 80, 14));
        this.labelLabExternoPadrao.setToolTipText("Laboratório externo padrão");
        this.txtCodLabExternoPadrao.setText("");
        this.txtCodLabExternoPadrao.setName("txtCodLabExternoPadrao");
        this.txtCodLabExternoPadrao.setBounds(new Rectangle(97, 239, 69, 20));
        this.buttonBuscaLabExterno.setBounds(new Rectangle(167, 239, 20, 20));
        this.buttonBuscaLabExterno.setName("buttonBuscaLabExterno");
        this.buttonBuscaLabExterno.setFocusable(false);
        this.buttonBuscaLabExterno.setText("");
        Funcoes.imagemPesquisa(this.buttonBuscaLabExterno);

        this.txtDescLabExternoPadrao.setText("");
        this.txtDescLabExternoPadrao.setName("txtDescLabExternoPadrao");
        this.txtDescLabExternoPadrao.setEditable(false);
        this.txtDescLabExternoPadrao.setFocusable(false);
        this.txtDescLabExternoPadrao.setBounds(new Rectangle(188, 239, 465, 20));
        // Check boxes sit in two columns, x = 97 and x = 400, with rows 15 pixels apart starting
        // at y = 261.
        this.checkExportarExames.setBounds(new Rectangle(97, 261, 300, 14));
        this.checkExportarExames.setName("checkExportarExames");
        this.checkExportarApoio.setBounds(new Rectangle(97, 276, 300, 14));
        this.checkExportarApoio.setName("checkExportarApoio");
        this.checkOcultarMedicamentos.setBounds(new Rectangle(97, 291, 300, 14));
        this.checkOcultarMedicamentos.setName("checkOcultarMedicamentos");
        this.checkIncentivoFiscal.setBounds(new Rectangle(97, 306, 300, 14));
        this.checkIncentivoFiscal.setName("checkIncentivoFiscal");
        this.checkNaoComporNfsePj.setBounds(new Rectangle(97, 321, 300, 14));
        this.checkNaoComporNfsePj.setName("checkNaoComporNfsePj");
        this.checkOptanteSimplesNacional.setBounds(97, 351, 350, 14);
        this.checkOptanteSimplesNacional.setName("checkOptanteSimplesNacional");
        this.checkIntegrarFilial.setBounds(new Rectangle(400, 261, 350, 14));
        this.checkIntegrarFilial.setName("checkIntegrarFilial");
        this.checkIncentivadorCultural.setBounds(400, 276, 350, 14);
        this.checkIncentivadorCultural.setName("checkIncentivadorCultural");
        this.checkEnviarSms.setBounds(400, 291, 350, 14);
        this.checkEnviarSms.setName("checkEnviarSms");
        this.checkAplicativo.setBounds(400, 306, 300, 14);
        this.checkAplicativo.setName("checkAplicativo");
        this.checkWhatsApp.setBounds(400, 336, 300, 14);
        this.checkWhatsApp.setName("checkWhatsApp");
        this.checkNaoComporNfsePf.setBounds(97, 336, 300, 14);
        this.checkNaoComporNfsePf.setName("checkNaoComporNfsePf");
        this.checkEnviarEmail.setBounds(400, 321, 300, 14);
        this.checkEnviarEmail.setName("checkEnviarEmail");
        // Action buttons form two rows at y = 435 and y = 460. Each button starts 1 pixel after
        // the previous one ends, for example 99 + 130 = 229, so the next starts at 230.
        this.buttonExportarExame.setBounds(new Rectangle(99, 435, 130, 23));
        this.buttonExportarExame.setName("buttonExportarExame");
        this.buttonPerguntas.setBounds(new Rectangle(230, 435, 100, 23));
        this.buttonPerguntas.setName("buttonPerguntas");
        this.buttonWeb.setBounds(new Rectangle(331, 435, 100, 23));
        this.buttonWeb.setName("buttonWeb");
        this.buttonEnviarSms.setBounds(new Rectangle(432, 435, 103, 23));
        this.buttonEnviarSms.setName("buttonEnviarSms");
        this.buttonEnviarEmail.setBounds(new Rectangle(536, 435, 117, 23));
        this.buttonEnviarEmail.setName("buttonEnviarEmail");
        // Zero margins let longer captions fit in the 100- to 130-pixel widths.
        this.buttonAssinaturaDigital.setMargin(new Insets(0, 0, 0, 0));
        this.buttonAssinaturaDigital.setName("buttonAssinaturaDigital");
        this.buttonAssinaturaDigital.setBounds(new Rectangle(99, 460, 130, 23));
        this.buttonAssinaturaDigital.setName("buttonAssinaturaDigital");
        this.buttonConfigNfse.setMargin(new Insets(0, 0, 0, 0));
        this.buttonConfigNfse.setName("buttonConfigNfse");
        this.buttonConfigNfse.setBounds(new Rectangle(230, 460, 100, 23));
        this.buttonAplicativo.setMargin(new Insets(0, 0, 0, 0));
        this.buttonAplicativo.setName("buttonAplicativo");
        this.buttonAplicativo.setBounds(new Rectangle(331, 460, 100, 23));
        this.buttonWhatsApp.setMargin(new Insets(0, 0, 0, 0));
        this.buttonWhatsApp.setName("buttonWhatsApp");
        this.buttonWhatsApp.setBounds(new Rectangle(432, 460, 103, 23));

        JPanel panelResponsaveis = new JPanel(new GridBagLayout());
        panelResponsaveis.setBorder(new TitledBorder("Usuários Responsáveis"));
        // The panel spans y 368 to 438 (368 + 70), between the last check box row at 351 and the
        // first button row.
        panelResponsaveis.setBounds(97, 368, 558, 70);

        // These two buttons report to this form's own actionPerformed. The city, neighbourhood and
        // external lab buttons use their own anonymous listeners further down.
        buttonBuscaUsuarioCompras.addActionListener(this);
        buttonBuscaUsuarioCompras.setName("buttonBuscaUsuarioCompras");
        buttonBuscaUsuarioEstoque.addActionListener(this);
        buttonBuscaUsuarioEstoque.setName("buttonBuscaUsuarioEstoque");
        buttonBuscaUsuarioCompras.setFocusable(false);
        buttonBuscaUsuarioEstoque.setFocusable(false);
        // Preferred and minimum sizes are set alike. When the panel is too narrow for preferred
        // sizes, GridBagLayout falls back to minimum sizes, and this keeps the 20x20 buttons and
        // the 80-pixel code fields from shrinking.
        buttonBuscaUsuarioCompras.setPreferredSize(new Dimension(20, 20));
        buttonBuscaUsuarioCompras.setMinimumSize(new Dimension(20, 20));
        buttonBuscaUsuarioEstoque.setPreferredSize(new Dimension(20, 20));
        buttonBuscaUsuarioEstoque.setMinimumSize(new Dimension(20, 20));
        textUsuarioCompras.setPreferredSize(new Dimension(80, 20));
        textUsuarioCompras.setName("textUsuarioCompras");
        textUsuarioCompras.setMinimumSize(new Dimension(80, 20));
        textUsuarioEstoque.setPreferredSize(new Dimension(80, 20));
        textUsuarioEstoque.setName("textUsuarioEstoque");
        textUsuarioEstoque.setMinimumSize(new Dimension(80, 20));
        // The description labels start with no text. Without a set size an empty JLabel would
        // collapse and the row would lose its 20-pixel height.
        labelDescUsuarioCompras.setPreferredSize(new Dimension(20, 20));
        labelDescUsuarioCompras.setMinimumSize(new Dimension(20, 20));
        labelDescUsuarioEstoque.setPreferredSize(new Dimension(20, 20));
        labelDescUsuarioEstoque.setMinimumSize(new Dimension(20, 20));

        ScreenUtil.setBorda(new JComponent[]{
                labelDescUsuarioCompras, labelDescUsuarioEstoque}, new TitledBorder(""));

        Funcoes.imagemPesquisa(buttonBuscaUsuarioCompras);
        Funcoes.imagemPesquisa(buttonBuscaUsuarioEstoque);

        // One constraints object is reused for every cell. GridBagLayout keeps its own copy on
        // each add, so changing c afterwards does not move cells already added.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 1, 1, 0);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;

        panelResponsaveis.add(labelUsuarioCompras, c);
        c.gridx++;
        panelResponsaveis.add(textUsuarioCompras, c);
        textUsuarioCompras.setName("textUsuarioCompras");
        c.gridx++;
        panelResponsaveis.add(buttonBuscaUsuarioCompras, c);
        buttonBuscaUsuarioCompras.setName("buttonBuscaUsuarioCompras");
        c.gridx++;
        // Only the description column takes extra width (weightx 1, fill HORIZONTAL). The label,
        // code field and button keep their fixed sizes.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelResponsaveis.add(labelDescUsuarioCompras, c);
        c.gridy++;
        c.gridx = 0;
        // Weight and fill go back to 0 and NONE before the second row. Otherwise the Estoque label
        // would stretch like the description cell before it.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        panelResponsaveis.add(labelUsuarioEstoque, c);
        c.gridx++;
        panelResponsaveis.add(textUsuarioEstoque, c);
        textUsuarioEstoque.setName("textUsuarioEstoque");
        c.gridx++;
        panelResponsaveis.add(buttonBuscaUsuarioEstoque, c);
        buttonBuscaUsuarioEstoque.setName("buttonBuscaUsuarioEstoque");
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelResponsaveis.add(labelDescUsuarioEstoque, c);

        // F2 triggers the search button through doClick, so keyboard and mouse take the same path
        // through this form's actionPerformed.
        textUsuarioCompras.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonBuscaUsuarioCompras.doClick();
                }
            }
        });

        textUsuarioEstoque.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonBuscaUsuarioEstoque.doClick();
                }
            }
        });

        // Runs on every focus loss, whatever the field holds, including an empty value.
        textUsuarioCompras.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                buscaUsuarioCompras();
            }
        });

        textUsuarioEstoque.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                buscaUsuarioEstoque();
            }
        });

        // Everything is added to painelCentral and placed by the bounds set above. The Usuários
        // Responsáveis panel arranges its own children.
        painelCentral.add(label);
        painelCentral.add(this.comboTipoFilial);
        painelCentral.add(this.jLabel2, null);
        painelCentral.add(this.jLabel1, null);
        painelCentral.add(this.jLabel10, null);
        painelCentral.add(this.jLabel8, null);
        painelCentral.add(this.jLabel6, null);
        painelCentral.add(this.jLabel5, null);
        painelCentral.add(this.jLabel4, null);
        painelCentral.add(this.jLabel3, null);
        painelCentral.add(this.jLabel11, null);
        painelCentral.add(this.jLabel12, null);
        painelCentral.add(this.txtFone, null);
        painelCentral.add(this.txtCodBairro, null);
        painelCentral.add(this.buttonBuscaBairro, null);
        painelCentral.add(this.txtDescBairro, null);
        painelCentral.add(this.txtComplemento, null);
        painelCentral.add(this.txtCnpj, null);
        painelCentral.add(this.txtEndereco, null);
        painelCentral.add(this.txtCidade, null);
        painelCentral.add(this.txtDescricao, null);
        painelCentral.add(this.txtRazaoSocial, null);
        painelCentral.add(this.txtCodigo, null);
        painelCentral.add(this.buttonBuscaCidade, null);
        painelCentral.add(this.txtDescCidade, null);
        painelCentral.add(this.jLabel7, null);
        painelCentral.add(this.txtCEP, null);
        painelCentral.add(this.bBuscaCep, null);
        painelCentral.add(this.txtFax, null);
        painelCentral.add(this.jLabel9, null);
        painelCentral.add(this.txtResponsavel, null);
        painelCentral.add(this.checkExportarExames);
        this.checkExportarExames.setName("checkExportarExames");
        painelCentral.add(this.checkExportarApoio);
        this.checkExportarApoio.setName("checkExportarApoio");
        painelCentral.add(this.checkOcultarMedicamentos);
        this.checkOcultarMedicamentos.setName("checkOcultarMedicamentos");
        painelCentral.add(this.checkEnviarSms);
        this.checkEnviarSms.setName("checkEnviarSms");
        painelCentral.add(this.checkAplicativo);
        this.checkAplicativo.setName("checkAplicativo");
        painelCentral.add(this.checkWhatsApp);
        this.checkWhatsApp.setName("checkWhatsApp");
        painelCentral.add(this.checkNaoComporNfsePf);
        this.checkNaoComporNfsePf.setName("checkNaoComporNfsePf");
        painelCentral.add(this.checkNaoComporNfsePj);
        this.checkNaoComporNfsePj.setName("checkNaoComporNfsePj");
        painelCentral.add(this.checkEnviarEmail);
        this.checkEnviarEmail.setName("checkEnviarEmail");
        painelCentral.add(this.buttonWeb);
        this.buttonWeb.setName("buttonWeb");
        painelCentral.add(this.buttonExportarExame);
        this.buttonExportarExame.setName("buttonExportarExame");
        painelCentral.add(this.buttonPerguntas);
        this.buttonPerguntas.setName("buttonPerguntas");
        painelCentral.add(this.buttonEnviarSms);
        this.buttonEnviarSms.setName("buttonEnviarSms");
        painelCentral.add(this.buttonEnviarEmail);
        this.buttonEnviarEmail.setName("buttonEnviarEmail");
        painelCentral.add(this.buttonAssinaturaDigital);
        this.buttonAssinaturaDigital.setName("buttonAssinaturaDigital");
        painelCentral.add(this.buttonConfigNfse);
        this.buttonConfigNfse.setName("buttonConfigNfse");
        painelCentral.add(this.buttonAplicativo);
        this.buttonAplicativo.setName("buttonAplicativo");
        painelCentral.add(this.buttonWhatsApp);
        this.buttonWhatsApp.setName("buttonWhatsApp");
        painelCentral.add(labelCNES);
        painelCentral.add(textCNES);
        this.textCNES.setName("textCNES");
        painelCentral.add(this.checkIntegrarFilial);
        this.checkIntegrarFilial.setName("checkIntegrarFilial");
        painelCentral.add(labelRegimeEspecialTributacao);
        painelCentral.add(comboRegimeEspecialTributacao);
        this.comboRegimeEspecialTributacao.setName("comboRegimeEspecialTributacao");
        painelCentral.add(checkOptanteSimplesNacional);
        this.checkOptanteSimplesNacional.setName("checkOptanteSimplesNacional");
        painelCentral.add(checkIncentivadorCultural);
        this.checkIncentivadorCultural.setName("checkIncentivadorCultural");
        painelCentral.add(labelCodigoCNAE);
        painelCentral.add(textCodigoCNAE);
        this.textCodigoCNAE.setName("textCodigoCNAE");
        painelCentral.add(labelInscricaoMunicipal);
        painelCentral.add(textInscricaoMunicipal);
        this.textInscricaoMunicipal.setName("textInscricaoMunicipal");
        painelCentral.add(labelPadraoLayout);
        painelCentral.add(comboPadraoLayout);
        this.comboPadraoLayout.setName("comboPadraoLayout");

        painelCentral.add(panelResponsaveis);
        painelCentral.add(this.checkIncentivoFiscal);
        this.checkIncentivoFiscal.setName("checkIncentivoFiscal");
        painelCentral.add(this.labelLabExternoPadrao, null);
        painelCentral.add(this.txtCodLabExternoPadrao, null);
        this.txtCodLabExternoPadrao.setName("txtCodLabExternoPadrao");
        painelCentral.add(this.txtDescLabExternoPadrao, null);
        this.txtDescLabExternoPadrao.setName("txtDescLabExternoPadrao");
        painelCentral.add(this.buttonBuscaLabExterno, null);
        this.buttonBuscaLabExterno.setName("buttonBuscaLabExterno");

        // Field states are set once after every component is on the panel and before any listener
        // is attached, so no listener fires during setup.
        this.controlaCampos();

        // LISTENERS

        this.buttonBuscaCidade.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buscaCidade();
            }
        });

        this.buttonBuscaBairro.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buscaBairro();
            }
        });

        this.txtCEP.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    // F2 runs the same CEP search as the search button. It fills address, city
                    // code and name, and neighbourhood code and name from the CEP.
                    CEP.buscarCEP(null, txtCEP, txtEndereco, txtCidade, txtDescCidade, txtCodBairro, txtDescBairro, Filial.this);
                }
            }
        });

        this.txtCEP.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Validation runs only for a non-empty CEP and only when focus moves to another
                // component in the same container as txtCEP. If focus goes to another window,
                // getOppositeComponent is null and the check is skipped. If it goes to a component
                // outside this container, the check is also skipped, so the user can still leave
                // the form. An invalid CEP pulls focus back to the field.
                if (!Funcoes.textoVazio(txtCEP) && (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() == txtCEP.getParent())) {
                    boolean validaCEP = CEP.cepValido(txtCEP);
                    if (!validaCEP) {
                        ScreenUtil.requisitarFoco(txtCEP);
                    }
                }
            }
        });

        this.bBuscaCep.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Focus goes back to the CEP field after the search. The button is not focusable,
                // so without this focus would stay wherever it was before the click.
                CEP.buscarCEP(null, txtCEP, txtEndereco, txtCidade, txtDescCidade, txtCodBairro, txtDescBairro, Filial.this);
                ScreenUtil.requisitarFoco(txtCEP);
            }
        });

        this.buttonBuscaLabExterno.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buscaLabExterno();
            }
        });

        txtDescricao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Razão social is filled from the description only while it is blank. A name the
                // user typed is never overwritten.
                if (txtRazaoSocial.getText().trim().length() == 0) {
                    txtRazaoSocial.setText(txtDescricao.getText());
                }
            }
        });

        txtCidade.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Os valores entram direto no SQL, por isso só códigos numéricos são aceitos
                if (txtCidade.getText().trim().length() > 0 && Funcoes.isNumeric(txtCidade.getText().trim())
                        && (Funcoes.textoVazio(txtCodigo.getText()) || Funcoes.isNumeric(txtCodigo.getText()))) {
                    try {
                        // Cities are looked up per branch: the typed branch code is used when
                        // present, otherwise Variaveis.filialPadrao. For example, a blank code and
                        // city 12 give "fil_codigo = <filialPadrao> and cid_codigo = 12".
                        StringBuilder buf = new StringBuilder("fil_codigo = ");
                        buf.append(Funcoes.textoVazio(txtCodigo.getText()) ? Variaveis.filialPadrao : txtCodigo.getText());
                        buf.append(" and cid_codigo = ");
                        buf.append(txtCidade.getText().trim());
                        // The description is built as name plus state in parentheses. A row with
                        // cid_nome "Curitiba" and cid_uf "PR" shows "Curitiba (PR)".
                        txtDescCidade.setText(DBUtil.getDescricao("select " +
                                "(cid_nome || ' (' || cid_uf || ')') as cid_nome from cidades", buf.toString(), "cid_nome"));
                    } catch (SQLException sqlex) {
                        // On a failed lookup the error is shown, the status is set to 1 and the
                        // field states are recomputed. A non-numeric city code skips the query,
                        // and the old description stays.
                        ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Filial");
                        setStatus(1);
                        controlaCampos();
                    }
                }
            }
        });

        txtCodBairro.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // A blank neighbourhood code skips the lookup and leaves the description as it
                // was. The lookup also needs a statement from Conexao; without one nothing
                // changes.
                if (txtCodBairro.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            // The typed branch code goes along with the neighbourhood code, so the
                            // description comes from that branch's rows.
                            txtDescBairro.setText(DBUtil.getDescricao("bai_codigo", "bai_descricao",
                                    txtCodBairro.getText(), "bairro", txtCodigo.getText()));
                        } catch (SQLException sqlex) {
                            ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Filial");
                            setStatus(1);
                            controlaCampos();
                        }
                    }
                }
            }
        });

        txtCodLabExternoPadrao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Same rule as the neighbourhood lookup: a blank code or no statement leaves the
                // description unchanged.
                if (txtCodLabExternoPadrao.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            txtDescLabExternoPadrao.setText(DBUtil.getDescricao("lae_codigo", "lae_descricao",
                                    txtCodLabExternoPadrao.getText(), "labexterno", txtCodigo.getText()));
                        } catch (SQLException sqlex) {
                            ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Filial");
                            setStatus(1);
                            controlaCampos();
                        }
                    }
                }
            }
        });

        // Loads the whole record when the code is a non-empty numeric string. Any other text
        // leaves every field untouched.
        txtCodigo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(txtCodigo.getText()) && Funcoes.isNumeric(txtCodigo.getText())) {
                    Statement st = Conexao.getStatement();
                    // Two statements are taken up front: st for the push and WhatsApp phrase
                    // lists, st2 for the ROL access list. The finally block closes both whether
                    // the load succeeds, finds nothing or throws.
                    Statement st2 = Conexao.getStatement();
                    try {
                        FilialVOAux filial = filialService.buscaFilial(txtCodigo.getText());
                        // When no branch matches, the form refuses editing: it shows the message,
                        // sets status 1 and recomputes the field states.
                        if (carregouVO(filial)) {
                            txtDescricao.setText(filial.getDescricao());
                            txtRazaoSocial.setText(filial.getRazaoSocial());
                            txtCnpj.setText(filial.getCnpj());
                            setCidade(filial);
                            txtEndereco.setText(filial.getEndereco());
                            txtComplemento.setText(filial.getComplemento());
                            setBairro(filial);
                            txtCEP.setText(filial.getCep());
                            txtFone.setText(filial.getFone());
                            txtFax.setText(filial.getFax());
                            txtResponsavel.setText(filial.getResponsavel());
                            textCNES.setText(filial.getCnes());
                            checkExportarExames.setSelected(filial.isExportarexames());
                            checkEnviarSms.setSelected(filial.isEnviarSMS());
                            checkEnviarEmail.setSelected(filial.isEnviarEmail());
                            checkAplicativo.setSelected(filial.isAplicativo());
                            checkWhatsApp.setSelected(filial.isWhatsApp());
                            checkNaoComporNfsePf.setSelected(filial.isNaoComporNfseFisica());
                            checkNaoComporNfsePj.setSelected(filial.isNaoComporNfseJuridica());
                            marcaSmsParaEnviar(filial);
                            setTextoSMS(filial);
                            usarAcessosWebFilialPrincipal = filial.isAcessosWebPrincipal();
                            fonesSMSResumoFinanceiro = filial.getFoneSmsResumo();
                            horaSMSResumoFinanceiro = filial.getSmshoraResumoFinanceiro();
                            horaAgendamentoSMS = filial.getSmsAgendamento();
                            horaInicialSMS = filial.getSmsHoraInicial();
                            horaFinalSMS = filial.getSmsHoraFinal();
                            horaSMSEnvioAniversario = filial.getSmsHoraAniversario();
                            checkExportarApoio.setSelected(filial.isFilApoio());
                            checkOcultarMedicamentos.setSelected(filial.isOcultarMedicamento());
                            checkIntegrarFilial.setSelected(filial.isIntegrar());
                            marcaEmailParaEnviar(filial);
                            setTextoEmail(filial);
                            getAssuntoEmail(filial);
                            checkAplicativo.setSelected(filial.isAplicativo());
                            checkWhatsApp.setSelected(filial.isWhatsApp());

                            enviarPushAgendamento = filial.isEnviarPushAgendamento();
                            enviarPushAgruparMultiguia = filial.isEnviarPushAgruparMultiguia();
                            enviarPushAniversario = filial.isEnviarPushAniversario();
                            enviarPushDiasAgendamento = filial.isEnviarPushDiasAgendamento();
                            enviarPushExamesProntos = filial.isEnviarPushResultados();
                            enviarPushRecoleta = filial.isEnviarPushRecoleta();
                            enviarPushRequisicao = filial.isEnviarPushRequisicao();
                            frasePushAgendamento = filial.getFrasePushAgendamento();
                            frasePushAniversario = filial.getFrasePushAniversario();
                            frasePushExamesProntos = filial.getFrasePushResultados();
                            frasePushRecoleta = filial.getFrasePushRecoleta();
                            frasePushRequisicao = filial.getFrasePushRequisicao();
                            tituloPushAgendamento = filial.getTituloPushAgendamento();
                            tituloPushAniversario = filial.getTituloPushAniversario();
                            tituloPushExamesProntos = filial.getTituloPushResultados();
                            tituloPushRecoleta = filial.getTituloPushRecoleta();
                            tituloPushRequisicao = filial.getTituloPushRequisicao();
                            horaInicialPush = filial.getHoraInicialEnviarPush();
                            horaFinalPush = filial.getHoraFinalEnviarPush();
                            horaPushEnvioAniversario = filial.getHoraEnvioPushAniversario();
                            horaPushEnvioDiasAgendamento = filial.getHorarioEnviarPushDiasAgendamento();
                            frasesPushDiasAgendamento = filialService.buscaFrasesDiaAgendamento(st, filial.getCodigo());
                            frasesWhatsappDiasAgendamento = filialService.buscaFrasesWppDiaAgendamento(st, filial.getCodigo());

                            enviarWhatsAppAniversario = filial.isEnviarWhatsappAniversario();
                            enviarWhatsAppExamesProntos = filial.isEnviarWhatsappResultados();
                            enviarWhatsAppAgruparMultiguia = filial.isWhatsappAgruparMultiguia();
                            enviarWhatsAppSenhaWeb = filial.isEnviarWhatsappSenhaWeb();
                            enviarWhatsAppRecoleta = filial.isEnviarWhatsappRecoleta();
                            enviarWhatsAppRequisicao = filial.isEnviarWhatsappRequisicao();
                            enviarWhatsAppAgendamento = filial.isEnviarWhatsappAgendamento();
                            enviarWhatsAppAvisoAgendamento = filial.isEnviarWhatsappDiasAgendamento();
                            enviarWhatsAppResumoFinanceiro = filial.isEnviarWhatsappResumoFinanceiro();

                            fraseWhatsAppAniversario = filial.getFraseWhatsappAniversario();
                            fraseWhatsAppExamesProntos = filial.getFraseWhatsappResultados();
                            fraseWhatsAppParaSenhaWeb = filial.getFraseWhatsappSenhaWeb();
                            fraseWhatsAppRecoleta = filial.getFraseWhatsappRecoleta();
                            fraseWhatsAppRequisicao = filial.getFraseWhatsappRequisicao();
                            fraseWhatsAppAgendamento = filial.getFraseWhatsappAgendamento();
                            fonesWhatsAppResumoFinanceiro = filial.getFonesWhatsappResumo();
                            horaFinalWhatsApp = filial.getHoraFinalEnviarWhatsapp();
                            horaInicialWhatsApp = filial.getHoraInicialEnviarWhatsapp();
                            horaWhatsAppResumoFinanceiro = filial.getHorarioEnviarWhatsappResumoFinanceiro();
                            horaWhatsAppEnvioAniversario = filial.getHoraEnvioWhatsappAniversario();
                            horaWhatsappEnvioDiasAgendamento = filial.getHorarioEnviarWhatsappDiasAgendamento();

                            xmlConfiguracaoEnvioEmail = filial.getConfiguracaoEmail();
                            // The stored time is kept as text in "HH:mm" form, for example 14:05.
                            horaGeracaoEmailAniversario = Funcoes.formataData("HH:mm", filial.getEmailHoraAniversario());
                            xmlNfse = filial.getConfigNFSE();
                            setLabExterno(filial);
                            setTipoBase(filial);

                            // These flags are taken after setCidade and setBairro have filled the
                            // code fields. They record whether the loaded record had a city and a
                            // neighbourhood. They must be set before controlaCampos, which runs
                            // next.
                            possuiuRegistroBairro = !Funcoes.textoVazio(txtCodBairro);
                            possuiuRegistroCidade = !Funcoes.textoVazio(txtCidade);
                            controlaCampos();
                            setDadosExportacaoWeb(filial);
                            qtdePaginaRequisicao = filial.getWebRequisicaoPagina();
                            enviarImagemConvenio = filial.isWebImagemConvenio();
                            enviarImagemDestino = filial.isWebImagemDestino();
                            setPadraoLayoutNFSE(filial);
                            perguntas = filial.getPerguntas();
                            setRegimeTributacao(filial);
                            checkOptanteSimplesNacional.setSelected(filial.getSimplesNacional());
                            checkIncentivadorCultural.setSelected(filial.isIncentivoCultural());
                            checkIncentivoFiscal.setSelected(filial.isIncentivoFiscal());
                            textCodigoCNAE.setText(filial.getCnae());
                            textInscricaoMunicipal.setText(filial.getInscricaoMunicipal());
                            textUsuarioCompras.setText(filial.getCodCompras());
                            textUsuarioEstoque.setText(filial.getCodEstoque());
                            // These run after the codes are set, so the description labels show
                            // the loaded users and not the previous ones.
                            buscaUsuarioCompras();
                            buscaUsuarioEstoque();
                            carregarListaFilialAcessoROL(st2, txtCodigo.getText());
                            setDadosAssinaturaDigital(filial);
                            dadosExportacao.addAll(filialService.buscaConfigExportacaoExames(txtCodigo.getText()));
                            filiaisWeb = filialService.buscaConfigIntegracaoExportaWeb(txtCodigo.getText());
                            usuariosMensagemVencimento = filialService.buscaResponsavelCertificado(txtCodigo.getText());
                            // The code field is locked once a record is loaded, so the key of the
                            // record being edited cannot change under it.
                            txtCodigo.setEnabled(false);
                        } else {
                            Funcoes.mensagem(Filial.this, "Código não localizado, edição não permitida", 5);
                            setStatus(1);
                            controlaCampos();
                        }
                    } catch (Exception sqlex) {
                        ErrorLogger.mostraMensagem(Filial.this, sqlex.getMessage(), sqlex.getStackTrace(), "Filial (408)");
                    } finally {
                        Conexao.fecharStatement(st, st2);
                    }
                }
            }
        });

        // Runs on every selection change of the layout combo and enables or disables the NFS-e
        // config button to match.
        comboPadraoLayout.addActionListener(e -> {
            // Apenas ativado o botão de config caso o layout seja da enotas ou da tecnospeed
            boolean ativaBotaoConfig = comboPadraoLayout.getSelectedItem().equals(
                    TecnospeedUtil.Padrao.ENOTAS) || comboPadraoLayout.getSelectedItem().equals(TecnospeedUtil.Padrao.TECNOSPEED);
            buttonConfigNfse.setEnabled(ativaBotaoConfig);
        });

    }

}
