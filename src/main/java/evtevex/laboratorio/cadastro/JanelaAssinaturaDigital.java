/*
 * Modal dialog that edits the digital-signature settings: a certificate type, the users to warn
 * about certificate expiry, an optional reason and place of signing, and, for two sections titled
 * Responsável Técnico and its optional substitute, a .pfx certificate, its password, its checked
 * validity date and an optional logo. The static factory picks a constructor by parent window
 * type, and each constructor builds the screen, wires listeners and then loads the given values
 * through preencheDados. Button clicks go through actionPerformed, which updates the byte arrays
 * and changed flags and then calls controlaCampos to work out again which controls are enabled. On
 * OK, acaoOk re-checks passwords and validates again each certificate present, and the caller
 * reads the results back through the public getters.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Holds two parallel sets of controls and state, RT and RTSub, which are built, filled and
 * switched on and off by matching pairs of methods, so a change to one side usually needs the same
 * change on the other.
 */
class JanelaAssinaturaDigital extends AbstractDialogoOKCancelar
{
    /**
     * Fixed height in pixels of both logo previews; the paint overrides below scale images to it,
     * and their 13000 is this value times the 100 they later divide by.
     */
    private final int                                                 ALTURA_VISUALIZACAO_LOGO        = 130;
    private JLabel                                                    labelTipoCertificacao           = new JLabel("Tipo de certificação:");
    private JLabel                                                    labelUsuarioMsgVencimentoCertificado = new JLabel("Usuários de mensagem de vencimento de certificado:");
    private JLabel                                                    labelMotivoAssinatura           = new JLabel("Motivo da Assinatura (opcional):");
    private JLabel                                                    labelLocalAssinatura            = new JLabel("Local da Assinatura (opcional):");
    private JLabel                                                    labelCertificadoRT              = new JLabel("Certificado:");
    private JLabel                                                    labelCertificadoRTSub           = new JLabel("Certificado:");
    private JLabel                                                    labelSenhaRT                    = new JLabel("Senha:");
    private JLabel                                                    labelSenhaRTSub                 = new JLabel("Senha:");
    private JLabel                                                    labelLogoRT                     = new JLabel("Logo (opcional):");
    private JLabel                                                    labelLogoRTSub                  = new JLabel("Logo (opcional):");
    /**
     * Search dialog for picking users, created once with the window, so the same instance is
     * reused on every click of the search button.
     */
    private DialogoFiltro                                             dfUsuarioErro                   = DialogoFiltro.novaInstancia(this, "Pesquisando usuários");
    /**
     * Preselection handed to dfUsuarioErro, using key 0 as its only key, holding the user codes
     * currently shown in the users field.
     */
    private Map<Integer, String[]>                                    selecionadosdfUsuarioErro       = new HashMap<Integer, String[]>();
    /**
     * Paints only the border and then the icon scaled to ALTURA_VISUALIZACAO_LOGO pixels high and
     * centred horizontally, instead of the usual label painting, so label text and the default
     * icon placement are never drawn.
     */
    private JLabel                                                    labelVisualizacaoLogoRT         = new JLabel()
    {
        @Override
        public void paint(Graphics g)
        {
            super.paintBorder(g);
            ImageIcon imagem = (ImageIcon) this.getIcon();
            if (imagem != null)
            {
                // Scale factor in percent, computed with integer division before being stored as a
                // float: a 65-high image gives 13000/65 = 200, a 130-high one gives 100, and a
                // 300-high one gives 43, not 43.33. An icon height of zero would make this
                // division throw ArithmeticException.
                float proporcao = 13000 / imagem.getIconHeight();
                // Width scaled by the same percentage: 100 wide at 200 percent gives 200, and 400
                // wide and 300 high gives 400 * 43 / 100 = 172.
                int largura = (int) ((imagem.getIconWidth() * proporcao) / 100);
                // Caps the width at the label width while the height stays 130, so a capped image
                // is squeezed horizontally rather than shrunk evenly.
                if (largura > this.getWidth()) largura = this.getWidth();
                // The left offset centres the image: a 300-wide label with a 172-wide image starts
                // drawing at x = (300 - 172) / 2 = 64.
                g.drawImage(imagem.getImage(), (this.getWidth() - largura) / 2, 0, largura, ALTURA_VISUALIZACAO_LOGO, null);
            }
        }
    };
    /**
     * Same scaled painting as labelVisualizacaoLogoRT, used for the substitute's logo.
     */
    private JLabel                                                    labelVisualizacaoLogoRTSub      = new JLabel()
    {
        @Override
        public void paint(Graphics g)
        {
            super.paintBorder(g);
            ImageIcon imagem = (ImageIcon) this.getIcon();
            if (imagem != null)
            {
                float proporcao = 13000 / imagem.getIconHeight();
                int largura = (int) ((imagem.getIconWidth() * proporcao) / 100);
                if (largura > this.getWidth()) largura = this.getWidth();
                g.drawImage(imagem.getImage(), (this.getWidth() - largura) / 2, 0, largura, ALTURA_VISUALIZACAO_LOGO, null);
            }
        }
    };
    private JLabel                                                    labelValidadeRT                 = new JLabel("Validade:");
    private JLabel                                                    labelValidadeRTSub              = new JLabel("Validade:");
    /**
     * Shows the validity date as text. acaoOk and getValidadeRT treat empty text as not validated,
     * so this label also serves as the record of the last successful check.
     */
    private JLabel                                                    labelValidadeRTValor            = ComponenteFactory.novoJLabel("", null, ComponenteFactory.novoTitledEtchedBorder(""));
    private JLabel                                                    labelValidadeRTSubValor         = ComponenteFactory.novoJLabel("", null, ComponenteFactory.novoTitledEtchedBorder(""));
    private JButton                                                   buttonImportarCertificadoRT     = new JButton("Importar");
    private JButton                                                   buttonImportarCertificadoRTSub  = new JButton("Importar");
    private JButton                                                   buttonImportarLogoRT            = new JButton("Importar");
    private JButton                                                   buttonImportarLogoRTSub         = new JButton("Importar");
    private JButton                                                   buttonRemoverCertificadoRT      = new JButton("Remover");
    private JButton                                                   buttonRemoverCertificadoRTSub   = new JButton("Remover");
    private JButton                                                   buttonRemoverLogoRT             = new JButton("Remover");
    private JButton                                                   buttonRemoverLogoRTSub          = new JButton("Remover");
    private JButton                                                   buttonValidarRT                 = new JButton("Validar");
    private JButton                                                   buttonValidarRTSub              = new JButton("Validar");
    /**
     * Built by the factory with this dialog passed in. montaListeners does not register it, but
     * actionPerformed sends its clicks to buscaUsuarios.
     */
    private JButton                                                   buttonUsuarioMsgVencimentoCertificado = ComponenteFactory.novoJButton(this, true);
    /**
     * Comma-separated user codes. controlaCampos keeps the field non-editable, so it changes only
     * through buscaUsuarios or preencheDados.
     */
    private TTextField                                                textUsuarioMsgVencimentoCertificado = new TTextField(50, TTextField.TEXTO);
    private TTextField                                                textMotivoAssinatura            = new TTextField(50, TTextField.TEXTO);
    private TTextField                                                textLocalAssinatura             = new TTextField(50, TTextField.TEXTO);
    private TTextField                                                textSenhaAssinaturaRT           = new TTextField(50, TTextField.TEXTO);
    private TTextField                                                textSenhaAssinaturaRTSub        = new TTextField(50, TTextField.TEXTO);
    /**
     * Holds TipoCertificado items added in preencheDados, and stays empty when no TipoFilial is
     * given.
     */
    private JComboBox                                                 comboboxTipoCertificado         = ComponenteFactory.novoJComboBox(this);
    private JPanel                                                    panelRT                         = new JPanel(new GridBagLayout());
    private JPanel                                                    panelRTSub                      = new JPanel(new GridBagLayout());
    /**
     * Disabled indicator that controlaCampos ticks whenever certificadoRT is non-null, whether the
     * bytes came from preencheDados or from an import.
     */
    private JCheckBox                                                 checkCertificadoRTImportado     = new JCheckBox("Importado");
    private JCheckBox                                                 checkCertificadoRTSubImportado  = new JCheckBox("Importado");
    private String                                                    senhaRT                         = null;
    private String                                                    senhaRTSub                      = null;
    private String                                                    motivoAssinatura                = null;
    private String                                                    localAssinatura                 = null;
    /**
     * Raw bytes of the RT .pfx file. Null means no certificate, which disables the RT password,
     * validate, remove and logo-import controls.
     */
    private byte[]                                                    certificadoRT                   = null;
    private byte[]                                                    certificadoRTSub                = null;
    /**
     * Raw image bytes of the RT logo, null when there is none; removeCertificadoRT clears it
     * together with the certificate.
     */
    private byte[]                                                    logoRT                          = null;
    private byte[]                                                    logoRTSub                       = null;
    /**
     * Set to true after a successful import or any remove click and never reset inside this
     * dialog; exposed through getCertificadoRTAlterado so the caller can tell the certificate was
     * touched.
     */
    private boolean                                                   isCertificadoRTAlterado         = false;
    private boolean                                                   isCertificadoRTSubAlterado      = false;
    private boolean                                                   isLogoRTAlterado                = false;
    private boolean                                                   isLogoRTSubAlterado             = false;

    /**
     * Picks the constructor by parent type: a Dialog parent uses the Dialog constructor and any
     * other Window is cast to Frame, so the parent must be one of those two kinds or the cast
     * throws ClassCastException.
     */
    public static JanelaAssinaturaDigital getInstancia(Window janelaPai, byte[] certificadoRT, byte[] certificadoRTSub, String senhaRT, String senhaRTSub, String motivoAssinatura,
            String localAssinatura, byte[] logoAssinaturaRT, byte[] logoAssinaturaRTSub, TipoFilial tipoFilial, String tipoCertificado, Date validadeCertificadoRT, Date validadeCertificadoRTSub,
            String usuariosMensagemVencimento)
    {
        if (janelaPai instanceof Dialog) return new JanelaAssinaturaDigital((Dialog) janelaPai, "Assinatura Digital", certificadoRT, certificadoRTSub, senhaRT, senhaRTSub, motivoAssinatura,
                localAssinatura, logoAssinaturaRT, logoAssinaturaRTSub, tipoFilial, tipoCertificado, validadeCertificadoRT, validadeCertificadoRTSub, usuariosMensagemVencimento);
        else return new JanelaAssinaturaDigital((Frame) janelaPai, "Assinatura Digital", certificadoRT, certificadoRTSub, senhaRT, senhaRTSub, motivoAssinatura, localAssinatura, logoAssinaturaRT,
                logoAssinaturaRTSub, tipoFilial, tipoCertificado, validadeCertificadoRT, validadeCertificadoRTSub, usuariosMensagemVencimento);
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure, showing a warning and
     * focusing the control concerned: first both passwords, then for each certificate present that
     * a validity date is shown, then a fresh validation with the current password.
     */
    @Override
    protected boolean acaoOk()
    {
        // A certificate without a password cannot be validated, so this case is caught before any
        // validation is tried.
        if (certificadoRT != null && Funcoes.textoVazio(textSenhaAssinaturaRT))
        {
            Funcoes.mensagem(this, "A senha do certificado digital do responsável técnico deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textSenhaAssinaturaRT);
            return false;
        }
        if (certificadoRTSub != null && Funcoes.textoVazio(textSenhaAssinaturaRTSub))
        {
            Funcoes.mensagem(this, "A senha do certificado digital do responsável técnico substituto deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textSenhaAssinaturaRTSub);
            return false;
        }
        // Needs a date from an earlier successful Validar or from preencheDados, then validates
        // again anyway, because the password field stays editable after the date was shown.
        if (certificadoRT != null)
        {
            if (Funcoes.textoVazio(labelValidadeRTValor.getText()))
            {
                Funcoes.mensagem(this, "A validade do certificado não foi verificada.", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(buttonValidarRT);
                return false;
            }
            // validarCertificado rewrites the label on success and clears it on failure, so after
            // a failure the next OK stops at the empty-validity check above until Validar succeeds
            // again.
            if (!validarCertificado(certificadoRT, textSenhaAssinaturaRT.getText(), labelValidadeRTValor)) return false;
        }
        if (certificadoRTSub != null)
        {
            if (Funcoes.textoVazio(labelValidadeRTSubValor.getText()))
            {
                Funcoes.mensagem(this, "A validade do certificado substituto não foi verificada.", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(buttonValidarRTSub);
                return false;
            }
            if (!validarCertificado(certificadoRTSub, textSenhaAssinaturaRTSub.getText(), labelValidadeRTSubValor)) return false;
        }
        // Reached only when every certificate present has a password and validated; two null
        // certificates pass straight through.
        return true;
    }

    /**
     * Returns the current field text, not the value given to preencheDados, so edits made in the
     * dialog are what the caller receives.
     */
    public String getLocalAssinatura()
    {
        return textLocalAssinatura.getText();
    }

    public String getMotivoAssinatura()
    {
        return textMotivoAssinatura.getText();
    }

    /**
     * Returns the field text even when no substitute certificate is loaded, because preencheDados
     * fills this field whether or not certificadoRTSub is null.
     */
    public String getSenhaRTSub()
    {
        return textSenhaAssinaturaRTSub.getText();
    }

    public String getSenhaRT()
    {
        return textSenhaAssinaturaRT.getText();
    }

    /**
     * Returns the stored array itself; it is null after a remove or when no logo was loaded.
     */
    public byte[] getLogoAssinaturaRTSub()
    {
        return logoRTSub;
    }

    /**
     * Set only by the logo import and remove branches of actionPerformed.
     */
    public boolean getLogoAssinaturaRTSubAlterada()
    {
        return isLogoRTSubAlterado;
    }

    public byte[] getLogoAssinaturaRT()
    {
        return logoRT;
    }

    public boolean getLogoAssinaturaRTAlterada()
    {
        return isLogoRTAlterado;
    }

    public byte[] getCertificadoRTSub()
    {
        return certificadoRTSub;
    }

    public boolean getCertificadoRTSubAlterado()
    {
        return isCertificadoRTSubAlterado;
    }

    public byte[] getCertificadoRT()
    {
        return certificadoRT;
    }

    public boolean getCertificadoRTAlterado()
    {
        return isCertificadoRTAlterado;
    }

    /**
     * Parses the label with dd/MM/yyyy, the pattern validarCertificado writes. An empty label
     * yields null, so a failed or missing validation reads as no date.
     */
    public Date getValidadeRT()
    {
        if (!Funcoes.textoVazio(labelValidadeRTValor.getText())) return Funcoes.getData("dd/MM/yyyy", labelValidadeRTValor.getText());
        else return null;
    }

    public Date getValidadeRTSub()
    {
        if (!Funcoes.textoVazio(labelValidadeRTSubValor.getText())) return Funcoes.getData("dd/MM/yyyy", labelValidadeRTSubValor.getText());
        else return null;
    }

    /**
     * Casts the selected item, so it needs a selection, which exists only when preencheDados was
     * given a TipoFilial and added items.
     */
    public String getTipoCertificado()
    {
        return ((TipoCertificado) comboboxTipoCertificado.getSelectedItem()).codigo;
    }

    /**
     * Comma-separated user codes as last written by buscaUsuarios or preencheDados.
     */
    public String getUsuarioMsgVencimentoCertificado()
    {
        return textUsuarioMsgVencimentoCertificado.getText();
    }

    /**
     * Builds the controls first and then loads the given values, so preencheDados can end with
     * controlaCampos acting on fully built components.
     */
    private JanelaAssinaturaDigital(Dialog janelaPai, String titulo, byte[] certificadoRT, byte[] certificadoRTSub, String senhaRT, String senhaRTSub, String motivoAssinatura,
            String localAssinatura, byte[] logoAssinaturaRT, byte[] logoAssinaturaRTSub, TipoFilial tipoFilial, String tipoCertificado, Date validadeCertificadoRT, Date validadeCertificadoRTSub,
            String usuariosMensagemVencimento)
    {
        super(janelaPai, titulo);
        montaTela();
        preencheDados(certificadoRT, certificadoRTSub, senhaRT, senhaRTSub, motivoAssinatura, localAssinatura, logoAssinaturaRT, logoAssinaturaRTSub, tipoFilial, tipoCertificado, validadeCertificadoRT,
                validadeCertificadoRTSub, usuariosMensagemVencimento);
    }

    /**
     * Same two steps as the Dialog constructor, for a Frame parent.
     */
    private JanelaAssinaturaDigital(Frame pai, String titulo, byte[] certificadoRT, byte[] certificadoRTSub, String senhaRT, String senhaRTSub, String motivoAssinatura, String localAssinatura,
            byte[] logoAssinaturaRT, byte[] logoAssinaturaRTSub, TipoFilial tipoFilial, String tipoCertificado, Date validadeCertificadoRT, Date validadeCertificadoRTSub, String usuariosMensagemVencimento)
    {
        super(pai, titulo);
        montaTela();
        preencheDados(certificadoRT, certificadoRTSub, senhaRT, senhaRTSub, motivoAssinatura, localAssinatura, logoAssinaturaRT, logoAssinaturaRTSub, tipoFilial, tipoCertificado, validadeCertificadoRT,
                validadeCertificadoRTSub, usuariosMensagemVencimento);
    }

    /**
     * Builds a six-row grid in the base dialog's central panel: certificate type, expiry-warning
     * users with a search button, reason, place, then the RT and RTSub panels spanning all three
     * columns. The dialog is modal, not resizable and fixed at 500 by 610.
     */
    private void montaTela()
    {
        setModal(true);
        setResizable(false);
        ((JComponent) getContentPane()).getActionMap().remove("escape");
        JPanel panelCentral = getPanelCentral();
        panelCentral.setLayout(new GridBagLayout());
        // Shared 20x20 size used as preferred and minimum size for several controls; horizontal
        // fill then widens them to their grid cells.
        Dimension dim = new Dimension(20, 20);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        labelTipoCertificacao.setDisplayedMnemonic('u');
        labelTipoCertificacao.setLabelFor(comboboxTipoCertificado);
        panelCentral.add(labelTipoCertificacao, c);
        c.gridx++;
        c.gridwidth = 2;
        comboboxTipoCertificado.setPreferredSize(dim);
        comboboxTipoCertificado.setMinimumSize(dim);
        panelCentral.add(comboboxTipoCertificado, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        labelUsuarioMsgVencimentoCertificado.setDisplayedMnemonic('u');
        labelUsuarioMsgVencimentoCertificado.setLabelFor(textUsuarioMsgVencimentoCertificado);
        panelCentral.add(labelUsuarioMsgVencimentoCertificado, c);
        c.gridx++;
        // Only the users field gets horizontal weight in this row, so extra width goes to it while
        // the search button keeps its 20x20 size under fill NONE.
        c.weightx = 1;
        textUsuarioMsgVencimentoCertificado.setPreferredSize(new Dimension(153, 20));
        textUsuarioMsgVencimentoCertificado.setMinimumSize(new Dimension(153, 20));
        panelCentral.add(textUsuarioMsgVencimentoCertificado, c);
        c.weightx = 0;
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        buttonUsuarioMsgVencimentoCertificado.setPreferredSize(dim);
        buttonUsuarioMsgVencimentoCertificado.setMinimumSize(dim);
        panelCentral.add(buttonUsuarioMsgVencimentoCertificado, c);
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelMotivoAssinatura.setDisplayedMnemonic('u');
        labelMotivoAssinatura.setLabelFor(textMotivoAssinatura);
        panelCentral.add(labelMotivoAssinatura, c);
        c.gridx++;
        c.gridwidth = 2;
        textMotivoAssinatura.setPreferredSize(dim);
        textMotivoAssinatura.setMinimumSize(dim);
        panelCentral.add(textMotivoAssinatura, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        labelLocalAssinatura.setDisplayedMnemonic('L');
        labelLocalAssinatura.setLabelFor(textLocalAssinatura);
        panelCentral.add(labelLocalAssinatura, c);
        c.gridx++;
        c.gridwidth = 2;
        textMotivoAssinatura.setPreferredSize(dim);
        textMotivoAssinatura.setMinimumSize(dim);
        panelCentral.add(textLocalAssinatura, c);
        c.gridy++;
        c.gridx = 0;
        // Both certificate panels fill both directions across all three columns and get the same
        // vertical weight of 2, so they share the extra height evenly.
        c.weightx = 1;
        c.weighty = 2;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.BOTH;
        panelCentral.add(panelRT, c);
        c.gridy++;
        panelCentral.add(panelRTSub, c);
        montaPanelRT();
        montaPanelRTSub();
        Funcoes.montaEnter(panelCentral);
        montaListeners();
        setSize(500, 610);
        ScreenUtil.centralizar(this);
    }

    /**
     * Registers this dialog for the ten import, remove and validate buttons; each click reaches
     * actionPerformed, which tells them apart by source.
     */
    private void montaListeners()
    {
        buttonImportarCertificadoRT.addActionListener(this);
        buttonImportarCertificadoRTSub.addActionListener(this);
        buttonImportarLogoRT.addActionListener(this);
        buttonImportarLogoRTSub.addActionListener(this);
        buttonRemoverCertificadoRT.addActionListener(this);
        buttonRemoverCertificadoRTSub.addActionListener(this);
        buttonRemoverLogoRT.addActionListener(this);
        buttonRemoverLogoRTSub.addActionListener(this);
        buttonValidarRT.addActionListener(this);
        buttonValidarRTSub.addActionListener(this);
    }

    /**
     * Runs the base class handling first, then matches the source against each button. Every
     * import and remove branch ends with controlaCampos so enabled states follow the new data,
     * even when an import was cancelled and nothing changed.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        if (e.getSource() == buttonImportarCertificadoRT)
        {
            // Null means the chooser was cancelled or the file could not be read; the previous
            // certificate and its flag are then kept.
            byte[] arrayAux = importaCertificado();
            if (arrayAux != null)
            {
                certificadoRT = arrayAux;
                isCertificadoRTAlterado = true;
                Funcoes.mensagem(this, "Certificado importado com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
                ScreenUtil.requisitarFoco(textSenhaAssinaturaRT);
            }
            controlaCampos();
        }
        else if (e.getSource() == buttonImportarCertificadoRTSub)
        {
            byte[] arrayAux = importaCertificado();
            if (arrayAux != null)
            {
                certificadoRTSub = arrayAux;
                isCertificadoRTSubAlterado = true;
                Funcoes.mensagem(this, "Certificado importado com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
                ScreenUtil.requisitarFoco(textSenhaAssinaturaRTSub);
            }
            controlaCampos();
        }
        else if (e.getSource() == buttonImportarLogoRT)
        {
            // importaLogo already sets the preview icon on success, so only the bytes and the flag
            // are stored here.
            byte[] arrayAux = importaLogo(labelVisualizacaoLogoRT);
            if (arrayAux != null)
            {
                logoRT = arrayAux;
                isLogoRTAlterado = true;
            }
            controlaCampos();
        }
        else if (e.getSource() == buttonImportarLogoRTSub)
        {
            byte[] arrayAux = importaLogo(labelVisualizacaoLogoRTSub);
            if (arrayAux != null)
            {
                logoRTSub = arrayAux;
                isLogoRTSubAlterado = true;
            }
            controlaCampos();
        }
        else if (e.getSource() == buttonRemoverCertificadoRT)
        {
            // The remove branches mark the value changed even when it was already null.
            removeCertificadoRT();
            isCertificadoRTAlterado = true;
            controlaCampos();
        }
        else if (e.getSource() == buttonRemoverCertificadoRTSub)
        {
            removeCertificadoRTSub();
            isCertificadoRTSubAlterado = true;
            controlaCampos();
        }
        else if (e.getSource() == buttonRemoverLogoRT)
        {
            removeLogoRT();
            isLogoRTAlterado = true;
            controlaCampos();
        }
        else if (e.getSource() == buttonRemoverLogoRTSub)
        {
            removeLogoRTSub();
            isLogoRTSubAlterado = true;
            controlaCampos();
        }
        else if (e.getSource() == buttonUsuarioMsgVencimentoCertificado)
        {
            buscaUsuarios();
        }
        else if (e.getSource() == buttonValidarRT)
        {
            // The result shows only through the validity label and any warning. The boolean is
            // ignored here, unlike in acaoOk.
            validarCertificado(certificadoRT, textSenhaAssinaturaRT.getText(), labelValidadeRTValor);
        }
        else if (e.getSource() == buttonValidarRTSub)
        {
            validarCertificado(certificadoRTSub, textSenhaAssinaturaRTSub.getText(), labelValidadeRTSubValor);
        }
    }

    /**
     * Asks ResultadosUtil for the certificate's validity date using the given password. A date
     * fills the label as dd/MM/yyyy and returns true. A null date or any exception shows the same
     * warning, with Laboratorio.getInstancia() as parent rather than this dialog, clears the label
     * and returns false.
     */
    private boolean validarCertificado(byte[] certificado, String senhaCertificado, JLabel labelValidade)
    {
        try
        {
            Date data = ResultadosUtil.validarCertificado(certificado, senhaCertificado);
            if (data != null)
            {
                labelValidade.setText(Funcoes.formataData("dd/MM/yyyy", data));
                return true;
            }
            else
            {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível validar o certificado.\nVerifique se a senha está correta e se o certificado é válido.", Funcoes.MENSAGEM_AVISO);
                labelValidade.setText("");
            }
        }
        catch (Exception e)
        {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível validar o certificado.\nVerifique se a senha está correta e se o certificado é válido.", Funcoes.MENSAGEM_AVISO);
            labelValidade.setText("");
        }
        return false;
    }

    /**
     * Preloads the search with the codes already in the field and opens it filtered by the default
     * branch. On confirmation with a non-null selection it writes the chosen codes back, joined by
     * commas; otherwise the field keeps its text and the map keeps only the preload.
     */
    private void buscaUsuarios()
    {
        if (!Funcoes.textoVazio(textUsuarioMsgVencimentoCertificado))
        {
            // split keeps spaces, so "10, 20" preselects "10" and " 20"; text written back below
            // is joined with a bare "," separator.
            selecionadosdfUsuarioErro.put(0, textUsuarioMsgVencimentoCertificado.getText().split(","));
        }
        // Searches the usuario table, showing usr_codigo and usr_nome under the headers Código and
        // Nome with column widths 150 and 0, and passes the condition fil_codigo =
        // Variaveis.filialPadrao.
        dfUsuarioErro.setDados(selecionadosdfUsuarioErro, "usuario", new String[] { "usr_codigo", "usr_nome" }, new String[] { "Código", "Nome" }, new int[] { 150, 0 }, " fil_codigo = " + Variaveis.filialPadrao);
        dfUsuarioErro.setVisible(true);
        // Selections are kept only when getSelecionados(0) is non-null and ok() is true.
        if (dfUsuarioErro != null && dfUsuarioErro.getSelecionados(0) != null && dfUsuarioErro.ok())
        {
            selecionadosdfUsuarioErro.put(0, dfUsuarioErro.getSelecionados(0));
            textUsuarioMsgVencimentoCertificado.setText(StringUtil.implode(dfUsuarioErro.getSelecionados(0), ","));
        }
    }

    /**
     * Clears only the bytes and the preview; actionPerformed sets the changed flag.
     */
    private void removeLogoRTSub()
    {
        logoRTSub = null;
        labelVisualizacaoLogoRTSub.setIcon(null);
    }

    private void removeLogoRT()
    {
        logoRT = null;
        labelVisualizacaoLogoRT.setIcon(null);
    }

    /**
     * Returns the RT section to its empty state by clearing certificate, password, logo and
     * validity date. With certificadoRT and logoRT null, controlaCampos then disables the
     * password, validate, logo-import and both remove buttons.
     */
    private void removeCertificadoRT()
    {
        certificadoRT = null;
        textSenhaAssinaturaRT.clear();
        logoRT = null;
        labelVisualizacaoLogoRT.setIcon(null);
        labelValidadeRTValor.setText("");
        controlaCampos();
    }

    /**
     * Same reset as removeCertificadoRT for the substitute section.
     */
    private void removeCertificadoRTSub()
    {
        certificadoRTSub = null;
        textSenhaAssinaturaRTSub.clear();
        logoRTSub = null;
        labelVisualizacaoLogoRTSub.setIcon(null);
        labelValidadeRTSubValor.setText("");
        controlaCampos();
    }

    /**
     * Lets the user pick one file filtered to bmp, jpg, jpeg, gif or png and passes its absolute
     * path to carregaLogo. Returns null when the chooser is not approved.
     */
    private byte[] importaLogo(JLabel componente)
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            return carregaLogo(fileChooser.getSelectedFile().getAbsolutePath(), componente);
        }
        return null;
    }

    /**
     * Reads the whole file into a byte array for storage and loads the preview separately from the
     * same path through the default Toolkit. Any exception is reported through ErrorLogger and
     * yields null, which leaves the previous logo in place.
     */
    private byte[] carregaLogo(String caminhoImagem, JLabel componente)
    {
        try
        {
            File arquivo = new File(caminhoImagem);
            FileInputStream fais = null;
            ArrayList<Byte> dados = new ArrayList<Byte>();
            int carac = -1;
            try
            {
                fais = new FileInputStream(arquivo);
                // Reads one byte per call until read returns -1. Each int from 0 to 255 is
                // narrowed to a signed byte, so 200 is stored as -56 with the same bits.
                while ((carac = fais.read()) > -1)
                {
                    dados.add((byte) carac);
                }
            }
            finally
            {
                // Closes the stream whether or not reading failed. If opening failed, fais is
                // still null and the close is skipped.
                if (fais != null)
                {
                    fais.close();
                }
            }
            // Unboxes the list into a plain array. An empty file gives a zero-length array, not
            // null, so it still counts as an imported logo.
            byte[] array = new byte[dados.size()];
            for (int i = 0; i < dados.size(); i++)
            {
                array[i] = dados.get(i);
            }
            ImageIcon imagem = new ImageIcon();
            // This preview comes from the file path, while preencheDados builds its previews from
            // stored bytes.
            imagem.setImage(Toolkit.getDefaultToolkit().getImage(caminhoImagem));
            componente.setIcon(imagem);
            return array;
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar a imagem da logo.\n" + e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    /**
     * Same chooser flow as importaLogo, but filtered to .pfx files and with no preview.
     */
    private byte[] importaCertificado()
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de certificado", "pfx"));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            return carregaCertificado(fileChooser.getSelectedFile().getAbsolutePath());
        }
        return null;
    }

    /**
     * Reads the chosen file byte by byte exactly as carregaLogo does, without checking its
     * content; the certificate is checked only later by validarCertificado.
     */
    private byte[] carregaCertificado(String caminhoCertificado)
    {
        try
        {
            File arquivo = new File(caminhoCertificado);
            FileInputStream fais = null;
            ArrayList<Byte> dados = new ArrayList<Byte>();
            int carac = -1;
            try
            {
                fais = new FileInputStream(arquivo);
                while ((carac = fais.read()) > -1)
                {
                    dados.add((byte) carac);
                }
            }
            finally
            {
                if (fais != null)
                {
                    fais.close();
                }
            }
            byte[] array = new byte[dados.size()];
            for (int i = 0; i < dados.size(); i++)
            {
                array[i] = dados.get(i);
            }
            return array;
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar o certificado.\n" + e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    /**
     * Builds the RT section from two inner panels. panelCertificado holds the import and remove
     * row with the read-only Importado box, the password row with Validar, and the validity row.
     * panelLogo stacks the logo import and remove buttons beside a preview label that takes the
     * remaining width.
     */
    private void montaPanelRT()
    {
        panelRT.setBorder(new TitledBorder("Responsável Técnico"));
        Dimension dimVisualizacao = new Dimension(20, ALTURA_VISUALIZACAO_LOGO);
        JPanel panelLogo = new JPanel(new GridBagLayout());
        JPanel panelCertificado = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        panelCertificado.add(labelCertificadoRT, c);
        c.gridx++;
        buttonImportarCertificadoRT.setPreferredSize(new Dimension(90, buttonImportarCertificadoRT.getPreferredSize().height));
        buttonImportarCertificadoRT.setMnemonic('I');
        panelCertificado.add(buttonImportarCertificadoRT, c);
        c.gridx++;
        buttonRemoverCertificadoRT.setMnemonic('R');
        panelCertificado.add(buttonRemoverCertificadoRT, c);
        c.gridx++;
        // A left inset of 20 sets the Importado box apart from the buttons; the next row resets it
        // to 1.
        c.insets = new Insets(1, 20, 1, 1);
        checkCertificadoRTImportado.setEnabled(false);
        panelCertificado.add(checkCertificadoRTImportado, c);
        c.gridy++;
        c.gridx = 0;
        c.insets = new Insets(1, 1, 1, 1);
        labelSenhaRT.setDisplayedMnemonic('S');
        labelSenhaRT.setLabelFor(textSenhaAssinaturaRT);
        panelCertificado.add(labelSenhaRT, c);
        c.gridx++;
        // The password spans columns 1 to 3; gridx then moves from 1 to 5, which places Validar in
        // column 5 to the right of the field.
        c.gridwidth = 3;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCertificado.add(textSenhaAssinaturaRT, c);
        buttonValidarRT.setPreferredSize(new Dimension(80, 18));
        buttonValidarRT.setMinimumSize(new Dimension(80, 18));
        buttonValidarRT.setMnemonic('V');
        c.weightx = 1;
        c.weighty = 0;
        c.gridx+=4;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCertificado.add(buttonValidarRT, c);
        c.gridy++;
        c.gridx = 0;
        c.insets = new Insets(1, 1, 1, 1);
        labelValidadeRT.setLabelFor(labelValidadeRTValor);
        panelCertificado.add(labelValidadeRT, c);
        c.insets = new Insets(0, 1, 0, 1);
        labelValidadeRTValor.setPreferredSize(new Dimension(90, 18));
        labelValidadeRTValor.setMinimumSize(new Dimension(90, 18));
        c.gridx++;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        panelCertificado.add(labelValidadeRTValor, c);
        // Fresh constraints for placing the inner panels in panelRT: the certificate block across
        // two columns on row 0, and the logo buttons and preview side by side on row 1.
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelRT.add(panelCertificado, c);
        c.gridy++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        panelRT.add(panelLogo, c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // The preferred width is only 20, but weightx 1 with horizontal fill stretches the preview
        // across the free width while its height stays at ALTURA_VISUALIZACAO_LOGO.
        labelVisualizacaoLogoRT.setPreferredSize(dimVisualizacao);
        labelVisualizacaoLogoRT.setMinimumSize(dimVisualizacao);
        labelVisualizacaoLogoRT.setBorder(new TitledBorder(""));
        panelRT.add(labelVisualizacaoLogoRT, c);
        // Third set of constraints, for panelLogo: the label at (0,0), Importar at (1,0) and
        // Remover below it at (1,1).
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        panelLogo.add(labelLogoRT, c);
        c.gridx++;
        buttonImportarLogoRT.setMnemonic('t');
        panelLogo.add(buttonImportarLogoRT, c);
        c.gridy++;
        buttonRemoverLogoRT.setMnemonic('n');
        panelLogo.add(buttonRemoverLogoRT, c);
    }

    /**
     * Mirror of montaPanelRT for the substitute section, with its own controls and mnemonics, so
     * layout changes belong in both.
     */
    private void montaPanelRTSub()
    {
        panelRTSub.setBorder(new TitledBorder("Responsável Técnico Substituto (opcional)"));
        Dimension dimVisualizacao = new Dimension(20, ALTURA_VISUALIZACAO_LOGO);
        JPanel panelLogo = new JPanel(new GridBagLayout());
        JPanel panelCertificado = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        panelCertificado.add(labelCertificadoRTSub, c);
        c.gridx++;
        buttonImportarCertificadoRTSub.setPreferredSize(new Dimension(90, buttonImportarCertificadoRTSub.getPreferredSize().height));
        buttonImportarCertificadoRTSub.setMnemonic('p');
        panelCertificado.add(buttonImportarCertificadoRTSub, c);
        c.gridx++;
        buttonRemoverCertificadoRTSub.setMnemonic('e');
        panelCertificado.add(buttonRemoverCertificadoRTSub, c);
        c.gridx++;
        c.insets = new Insets(1, 20, 1, 1);
        checkCertificadoRTSubImportado.setEnabled(false);
        panelCertificado.add(checkCertificadoRTSubImportado, c);
        c.gridy++;
        c.gridx = 0;
        c.insets = new Insets(1, 1, 1, 1);
        labelSenhaRTSub.setDisplayedMnemonic('n');
        labelSenhaRTSub.setLabelFor(textSenhaAssinaturaRTSub);
        panelCertificado.add(labelSenhaRTSub, c);
        c.gridx++;
        c.gridwidth = 3;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCertificado.add(textSenhaAssinaturaRTSub, c);
        buttonValidarRTSub.setPreferredSize(new Dimension(80, 18));
        buttonValidarRTSub.setMinimumSize(new Dimension(80, 18));
        buttonValidarRTSub.setMnemonic('l');
        c.weightx = 1;
        c.weighty = 0;
        c.gridx+=4;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCertificado.add(buttonValidarRTSub, c);
        c.gridy++;
        c.gridx = 0;
        c.insets = new Insets(1, 1, 1, 1);
        labelValidadeRTSub.setLabelFor(labelValidadeRTSubValor);
        panelCertificado.add(labelValidadeRTSub, c);
        c.insets = new Insets(0, 1, 0, 1);
        labelValidadeRTSubValor.setPreferredSize(new Dimension(90, 18));
        labelValidadeRTSubValor.setMinimumSize(new Dimension(90, 18));
        c.gridx++;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        panelCertificado.add(labelValidadeRTSubValor, c);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelRTSub.add(panelCertificado, c);
        c.gridy++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        panelRTSub.add(panelLogo, c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        labelVisualizacaoLogoRTSub.setPreferredSize(dimVisualizacao);
        labelVisualizacaoLogoRTSub.setMinimumSize(dimVisualizacao);
        labelVisualizacaoLogoRTSub.setBorder(new TitledBorder(""));
        panelRTSub.add(labelVisualizacaoLogoRTSub, c);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        panelLogo.add(labelLogoRTSub, c);
        c.gridx++;
        buttonImportarLogoRTSub.setMnemonic('a');
        panelLogo.add(buttonImportarLogoRTSub, c);
        c.gridy++;
        buttonRemoverLogoRTSub.setMnemonic('m');
        panelLogo.add(buttonRemoverLogoRTSub, c);
    }

    /**
     * Stores the given arrays and strings as the starting state and fills the text fields. Shows
     * each logo preview only when its certificate is present, builds the certificate-type list
     * from tipoFilial, shows the stored validity dates and finally works out the enabled states.
     */
    private void preencheDados(byte[] certificadoRT, byte[] certificadoRTSub, String senhaRT, String senhaRTSub, String motivoAssinatura, String localAssinatura, byte[] logoAssinaturaRT,
            byte[] logoAssinaturaRTSub, TipoFilial tipoFilial, String tipoCertificado, Date validadeCertificadoRT, Date validadeCertificadoRTSub, String usuariosMensagemVencimento)
    {
        this.certificadoRT = certificadoRT;
        this.certificadoRTSub = certificadoRTSub;
        this.senhaRT = senhaRT;
        this.senhaRTSub = senhaRTSub;
        this.motivoAssinatura = motivoAssinatura;
        this.localAssinatura = localAssinatura;
        this.logoRT = logoAssinaturaRT;
        this.logoRTSub = logoAssinaturaRTSub;
        textMotivoAssinatura.setText(motivoAssinatura);
        textLocalAssinatura.setText(localAssinatura);
        // A logo without its certificate stays in logoRT but is not previewed, and controlaCampos
        // still enables its remove button because it checks logoRT alone.
        if (certificadoRT != null)
        {
            textSenhaAssinaturaRT.setText(senhaRT);
            if (logoRT != null)
            {
                labelVisualizacaoLogoRT.setIcon(new ImageIcon(logoRT));
            }
        }
        if (certificadoRTSub != null)
        {
            textSenhaAssinaturaRTSub.setText(senhaRTSub);
            if (logoRTSub != null)
            {
                labelVisualizacaoLogoRTSub.setIcon(new ImageIcon(logoRTSub));
            }
        }
        textSenhaAssinaturaRT.setText(senhaRT);
        textSenhaAssinaturaRTSub.setText(senhaRTSub);
        // The items depend on the branch type: code A, compared ignoring case, gets N, F and S,
        // and any other code gets N, F and U. With no TipoFilial the list stays empty.
        if (tipoFilial != null)
        {
            comboboxTipoCertificado.addItem(new TipoCertificado("N", Tipos.getTipoCertificacaoAssinatura("N")));
            comboboxTipoCertificado.addItem(new TipoCertificado("F", Tipos.getTipoCertificacaoAssinatura("F")));
            if (!tipoFilial.codigo.equalsIgnoreCase("A")) comboboxTipoCertificado.addItem(new TipoCertificado("U", Tipos.getTipoCertificacaoAssinatura("U")));
            if (tipoFilial.codigo.equalsIgnoreCase("A")) comboboxTipoCertificado.addItem(new TipoCertificado("S", Tipos.getTipoCertificacaoAssinatura("S")));
            // Selects with a new TipoCertificado built from the stored code, so whether it matches
            // a listed item depends on how TipoCertificado defines equality.
            if (tipoCertificado != null) comboboxTipoCertificado.setSelectedItem(new TipoCertificado(tipoCertificado, Tipos.getTipoCertificacaoAssinatura(tipoCertificado)));
            else comboboxTipoCertificado.setSelectedItem(0);
        }
        textUsuarioMsgVencimentoCertificado.setText(usuariosMensagemVencimento);
        // Dates are formatted by Funcoes.formataData, and getValidadeRT later parses this text
        // with dd/MM/yyyy.
        labelValidadeRTValor.setText(Funcoes.formataData(validadeCertificadoRT));
        labelValidadeRTSubValor.setText(Funcoes.formataData(validadeCertificadoRTSub));
        controlaCampos();
    }

    /**
     * Works out enabled states only from the current data, so it can follow any change. Each
     * section's password, validate, logo-import and certificate-remove controls follow the
     * certificate being present, and each logo-remove button follows only the logo being present.
     * Importing an RT certificate with no logo enables Validar and the logo Importar but leaves
     * the logo Remover disabled.
     */
    private void controlaCampos()
    {
        boolean ativarRT = (certificadoRT != null);
        boolean ativarRTSub = (certificadoRTSub != null);
        textSenhaAssinaturaRT.setEnabled(ativarRT);
        buttonImportarLogoRT.setEnabled(ativarRT);
        buttonRemoverCertificadoRT.setEnabled(ativarRT);
        checkCertificadoRTImportado.setSelected(ativarRT);
        buttonValidarRT.setEnabled(ativarRT);
        buttonRemoverLogoRT.setEnabled(logoRT != null);
        textSenhaAssinaturaRTSub.setEnabled(ativarRTSub);
        buttonImportarLogoRTSub.setEnabled(ativarRTSub);
        buttonRemoverCertificadoRTSub.setEnabled(ativarRTSub);
        checkCertificadoRTSubImportado.setSelected(ativarRTSub);
        // Sets the users field back to read-only on every call; its value changes only through
        // buscaUsuarios.
        textUsuarioMsgVencimentoCertificado.setEditable(false);
        buttonValidarRTSub.setEnabled(ativarRTSub);
        buttonRemoverLogoRTSub.setEnabled(logoRTSub != null);
    }
}
