/*
 * Runs a modal Swing dialog that turns each kind of automatic e-mail on or off and holds, per
 * kind, the e-mail text and subject edited in a JanelaEdicaoEmail, plus an XML string edited in a
 * JanelaConfiguracaoEnvio. The on/off flags live only in the check boxes, and the texts live in
 * plain String fields that the sub-dialogs read and overwrite. A caller obtains the dialog through
 * getInstancia, loads saved values with setDados, and shows it with setVisible(true), which
 * returns once OK or Cancel hides it. It then checks getOk before reading the getters. The static
 * isFilialAlimentos flag changes labels, e-mail types, extra rows and the dialog height.
 */
package evtevex.laboratorio.cadastro;

import evtevex.laboratorio.util.EmailUtil.TipoEmail;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog state is split between the Swing check boxes, which the getters read directly, and the
 * String fields, which the sub-dialogs replace when they report OK; the class is its own
 * ActionListener for every button.
 */
public class ConfiguradorDadosEmail extends JDialog implements ActionListener {

    public static final String TAG_ENVIO_CONF_ENVIO = "confenvio";
    public static final String TAG_ENVIO_ENDERECO = "endereco";
    public static final String TAG_ENVIO_PORTA = "porta";
    public static final String TAG_ENVIO_REQUER_AUTENTICACAO = "requeraut";
    public static final String TAG_ENVIO_SEGURANCA = "seguranca";
    public static final String TAG_ENVIO_AUTENTICACAO = "autenticacao";
    public static final String TAG_ENVIO_NOME_USUARIO = "nomeusuario";
    public static final String TAG_ENVIO_SENHA = "senha";
    
    /**
     * Two-column grid: a check box on the left and its Configurar button on the right in each row.
     */
    private JPanel panelCentral = new JPanel(new GridBagLayout());
    private JPanel panelBotoes = new JPanel(new BorderLayout());
    private JPanel panelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel panelBotoesDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    
    /**
     * Field initializers run during construction, so these labels see whatever isFilialAlimentos
     * held when the constructor ran.
     */
    private JCheckBox checkAniversario = ComponenteFactory.novoJCheckBox("Enviar e-mail de aniversário", this);
    private JCheckBox checkResultados = ComponenteFactory.novoJCheckBox("Enviar e-mail de aviso de resultados prontos", this);
    private JCheckBox checkResultadosParaContatos = ComponenteFactory.novoJCheckBox("Enviar e-mail de resultados para contatos", this);
    /**
     * The isFilialAlimentos check picks the label when the instance is built, so getInstancia has
     * to assign the static flag before calling new.
     */
    private JCheckBox checkSenhaWeb = ComponenteFactory.novoJCheckBox(isFilialAlimentos ? "Enviar e-mail com a senha web para o cliente" : "Enviar e-mail com a senha web para o paciente", this);
    private JCheckBox checkRecoleta = ComponenteFactory.novoJCheckBox("Enviar e-mail de aviso de recoleta de material", this);
    private JCheckBox checkRequisicao = ComponenteFactory.novoJCheckBox("Enviar e-mail de requisição", this);
    private JCheckBox checkProposta = ComponenteFactory.novoJCheckBox("Enviar e-mail de proposta/orçamento", this);
    private JCheckBox checkCotacaoFornecedor = ComponenteFactory.novoJCheckBox("Enviar e-mail de cotacão para fornecedor ", this);
    private JCheckBox checkNotaFiscal = ComponenteFactory.novoJCheckBox("Enviar e-mail de NFS-e", this);
    private JCheckBox checkResultadoPdf = ComponenteFactory.novoJCheckBox("Enviar e-mail de resultado em PDF", this);
    private JCheckBox checkResultadoCertificadoAnalise = ComponenteFactory.novoJCheckBox("Enviar e-mail de resultado para certificado de análise", this);
    private JCheckBox checkDataEntrega = ComponenteFactory.novoJCheckBox("Enviar e-mail de atraso de entrega de resultado", this);
    private JCheckBox checkSenhaWebMedico = ComponenteFactory.novoJCheckBox(isFilialAlimentos ? "Enviar e-mail com a senha web para o coletador" : "Enviar e-mail com a senha web para o médico", this);
    private JCheckBox checkEnviarAgendamento = ComponenteFactory.novoJCheckBox("Enviar e-mail de agendamento", this);

    /**
     * OK and Cancel only set isOk and hide the dialog; all edits are already in the fields and
     * check boxes by then.
     */
    private JButton buttonSalvar = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
    /**
     * Opens JanelaConfiguracaoEnvio, whose result is kept in xmlConfiguracaoEnvio.
     */
    private JButton buttonContaEmail = ComponenteFactory.novoJButton("Configurações de envio", 'e', this, null, null);
    private JButton buttonAniversario = ComponenteFactory.novoJButton("Configurar", 'o', this);
    private JButton buttonResultado = ComponenteFactory.novoJButton("Configurar", 'n', this);
    private JButton buttonSenhaWeb = ComponenteFactory.novoJButton("Configurar", 'f', this);
    private JButton buttonRecoleta = ComponenteFactory.novoJButton("Configurar", 'i', this);
    private JButton buttonRequisicao = ComponenteFactory.novoJButton("Configurar", 'g', this);
    private JButton buttonProposta = ComponenteFactory.novoJButton("Configurar", 'u', this);
    /**
     * Several buttons share the same mnemonic character ('u', 'r' and 'f' each repeat).
     */
    private JButton buttonCotacaoFornecedor = ComponenteFactory.novoJButton("Configurar", 'u', this);
    private JButton buttonNotaFiscal = ComponenteFactory.novoJButton("Configurar", 'r', this);
    private JButton buttonResultadoPdf = ComponenteFactory.novoJButton("Configurar", 'a', this);
    private JButton buttonResultadoCertificadoAnalise = ComponenteFactory.novoJButton("Configurar", 'r', this);
    private JButton buttonDataEntrega = ComponenteFactory.novoJButton("Configurar", 'r', this);
    private JButton buttonSenhaWebMedico = ComponenteFactory.novoJButton("Configurar", 'f', this);
    private JButton buttonEnviarAgendamento = ComponenteFactory.novoJButton("Configurar", 'f', this);

    /**
     * Stays false until OK is pressed; Cancel resets it to false, and closing the window leaves it
     * as it was.
     */
    private boolean isOk = false;
    /**
     * Sent to and read back from the results editor only; also loaded by setDados and returned by
     * isEmailAgruparMultiguia.
     */
    private boolean emailAgruparMultiguia = false;

    // armazena as configurções de envio
    private String xmlConfiguracaoEnvio = null;
    /**
     * Each emailX / assuntoX pair is given to the JanelaEdicaoEmail for that kind and replaced
     * only when that window reports OK. These values can be null until setDados or an editor fills
     * them.
     */
    private String emailAniversario = null;
    private String emailResultados = null;
    private String emailSenhaWeb = null;
    private String emailRecoleta = null;
    private String emailRequisicao = null;
    private String emailProposta = null;
    private String emailCotacaoFornecedor = null;
    private String emailNotaFiscal = null;
    private String emailResultadoPdf = null;
    private String emailResultadoCertificadoAnalise = null;
    private String emailDataEntrega = null;
    private String emailAgendamento = null;    
    private String assuntoAniversario = null;
    private String assuntoResultados = null;
    private String assuntoSenhaWeb = null;
    private String assuntoRecoleta = null;
    private String assuntoRequisicao = null;
    private String assuntoProposta = null;
    private String assuntoCotacao = null;
    private String assuntoNotaFiscal = null;
    private String assuntoResultadoPdf = null;
    private String assuntoResultadoCertificadoAnalise = null;
    private String assuntoDataEntrega = null;
    /**
     * Used only by the birthday editor, which is the only editor given a non-null hour value.
     */
    private String horaGeracaoEmailAniversario = null;
    private String emailSenhaWebMedico = null;
    private String assuntoSenhaWebMedico  = null;
    private String assuntoAgendamento;

    /**
     * Static, so it is shared by every instance. The value from the latest getInstancia call
     * decides labels and rows for any dialog built afterwards.
     */
    private static boolean isFilialAlimentos = false;

    /**
     * Stores the flag first, then picks the JDialog constructor that matches the owner type. Any
     * other Window, or a null owner, gives null, so callers must handle a null result.
     */
    public static ConfiguradorDadosEmail getInstancia(Window owner, boolean isFilialAlimentos) {

        ConfiguradorDadosEmail.isFilialAlimentos = isFilialAlimentos;

        if (owner instanceof Frame) {
            return new ConfiguradorDadosEmail((Frame) owner);
        } else if (owner instanceof Dialog) {
            return new ConfiguradorDadosEmail((Dialog) owner);
        }

        // Reached for a null owner as well, since instanceof is false for null.
        return null;
    }

    /**
     * Both constructors differ only in the owner type passed to the JDialog super constructor;
     * montaTela does all the setup.
     */
    private ConfiguradorDadosEmail(Frame owner) {
        super(owner, "Dados E-mail");
        montaTela();
    }

    private ConfiguradorDadosEmail(Dialog owner) {
        super(owner, "Dados E-mail");
        montaTela();
    }

    /**
     * Builds the window, lays out one row per e-mail kind, and wires the item listener. It ends
     * with controlaCampos so the Configurar buttons start disabled for unchecked boxes.
     */
    private void montaTela() {
        setLayout(new BorderLayout());
        // Height grows by 20 pixels (400 to 420) when isFilialAlimentos adds the contacts row and
        // the certificate row.
        setSize(480, isFilialAlimentos ? 420 : 400);
        // Being modal makes setVisible(true) block the caller until OK or Cancel calls
        // setVisible(false).
        setModal(true);
        setResizable(false);
        // Called after setSize, so the centring works from the final 480-pixel width and chosen
        // height.
        ScreenUtil.centralizar(this);

        add(panelCentral, BorderLayout.CENTER);
        add(panelBotoes, BorderLayout.SOUTH);

        panelCentral.setBorder(ScreenUtil.criarBordaVazia());
        Insets insetNormal = new Insets(1, 1, 0, 1);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = insetNormal;
        // Only the first check box is added with weightx 1.0. GridBagLayout takes the largest
        // weight per column, so column 0 absorbs all spare width and the buttons column stays at
        // preferred size.
        c.weightx = 1.0;
        c.weighty = 0.0;

        checkAniversario.setMnemonic('a');
        panelCentral.add(checkAniversario, c);
        // Reset to 0 for the button and never restored; the column weight set by the first row is
        // enough for every later row.
        c.weightx = 0.0;
        c.gridx++;
        panelCentral.add(buttonAniversario, c);

        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = insetNormal;
        checkResultados.setMnemonic('r');
        panelCentral.add(checkResultados, c);

        c.gridx++;
        panelCentral.add(buttonResultado, c);

        // This sub-row sits directly under the results row and has no button. The 21-pixel left
        // inset indents it under its parent check box.
        if (isFilialAlimentos) {
            c.gridy++;
            c.gridx = 0;
            c.insets = new Insets(0, 21, 0, 0);

            checkResultadosParaContatos.setBounds(0, 0, 0, 0);
            checkResultadosParaContatos.setMargin(new Insets(0, 0, 0, 0));
            panelCentral.add(checkResultadosParaContatos, c);
        }

        // The insets are reset here because the optional row above may have left the 21-pixel
        // indent in the shared constraints object.
        c.gridy++;
        c.gridx = 0;
        c.insets = insetNormal;
        c.fill = GridBagConstraints.HORIZONTAL;
        checkSenhaWeb.setMnemonic('w');
        panelCentral.add(checkSenhaWeb, c);

        c.gridx++;
        panelCentral.add(buttonSenhaWeb, c);

        c.gridy++;
        c.gridx = 0;
        c.insets = insetNormal;
        c.fill = GridBagConstraints.HORIZONTAL;
        checkSenhaWebMedico.setMnemonic('m');
        panelCentral.add(checkSenhaWebMedico, c);

        c.gridx++;
        panelCentral.add(buttonSenhaWebMedico, c);

        c.gridy++;
        c.gridx = 0;
        c.insets = insetNormal;
        c.fill = GridBagConstraints.HORIZONTAL;
        checkRecoleta.setMnemonic('t');
        panelCentral.add(checkRecoleta, c);

        c.gridx++;
        panelCentral.add(buttonRecoleta, c);

        c.gridy++;
        c.gridx = 0;
        c.insets = insetNormal;
        c.fill = GridBagConstraints.HORIZONTAL;
        checkRequisicao.setMnemonic('q');
        panelCentral.add(checkRequisicao, c);

        c.gridx++;
        panelCentral.add(buttonRequisicao, c);

        c.gridy++;
        c.gridx = 0;
        c.insets = insetNormal;
        c.fill = GridBagConstraints.HORIZONTAL;
        checkProposta.setMnemonic('p');
        panelCentral.add(checkProposta, c);

        c.gridx++;
        panelCentral.add(buttonProposta, c);

        c.gridy++;
        c.gridx = 0;
        c.insets = insetNormal;
        c.fill = GridBagConstraints.HORIZONTAL;
        checkCotacaoFornecedor.setMnemonic('p');
        panelCentral.add(checkCotacaoFornecedor, c);

        c.gridx++;
        panelCentral.add(buttonCotacaoFornecedor, c);

        c.gridy++;
        c.gridx = 0;
        c.insets = insetNormal;
        c.fill = GridBagConstraints.HORIZONTAL;
        checkNotaFiscal.setMnemonic('n');
        panelCentral.add(checkNotaFiscal, c);

        c.gridx++;
        panelCentral.add(buttonNotaFiscal, c);

        c.gridy++;
        c.gridx = 0;
        c.insets = insetNormal;
        c.fill = GridBagConstraints.HORIZONTAL;
        checkNotaFiscal.setMnemonic('n');
        panelCentral.add(checkDataEntrega, c);

        c.gridx++;
        panelCentral.add(buttonDataEntrega, c);

        c.gridy++;
        c.gridx = 0;
        c.insets = insetNormal;
        c.fill = GridBagConstraints.HORIZONTAL;
        checkSenhaWebMedico.setMnemonic('m');
        panelCentral.add(checkEnviarAgendamento, c);

        c.gridx++;
        panelCentral.add(buttonEnviarAgendamento, c);

        c.gridy++;
        c.gridx = 0;
        c.insets = insetNormal;
        c.fill = GridBagConstraints.HORIZONTAL;
        checkResultadoPdf.setMnemonic('f');
        panelCentral.add(checkResultadoPdf, c);

        c.gridx++;
        panelCentral.add(buttonResultadoPdf, c);

        // The certificate row is added last and only for isFilialAlimentos. When it is not added,
        // the check box still exists, and setDados and its getter still use it.
        if (isFilialAlimentos) {
            c.gridy++;
            c.gridx = 0;
            c.insets = insetNormal;
            c.fill = GridBagConstraints.HORIZONTAL;
            checkResultadoCertificadoAnalise.setMnemonic('n');
            panelCentral.add(checkResultadoCertificadoAnalise, c);

            c.gridx++;
            panelCentral.add(buttonResultadoCertificadoAnalise, c);
        }

        // The account-settings button sits on the left and OK/Cancel on the right of the bottom
        // strip.
        panelBotoes.add(panelBotoesEsquerda, BorderLayout.WEST);
        panelBotoes.add(panelBotoesDireita, BorderLayout.EAST);

        panelBotoesDireita.add(buttonSalvar);
        panelBotoesDireita.add(buttonCancelar);
        panelBotoesEsquerda.add(buttonContaEmail);

        // listener
        ItemListener itemListener = new ItemListener() {

            // Swing fires this only when a box's selected state actually changes, so programmatic
            // setSelected calls in setDados also keep the buttons in step.
            public void itemStateChanged(ItemEvent e) {
                controlaCampos();
            }
        };

        // checkResultadosParaContatos gets no listener; its enabled state follows checkResultados
        // instead.
        checkAniversario.addItemListener(itemListener);
        checkResultados.addItemListener(itemListener);
        checkSenhaWeb.addItemListener(itemListener);
        checkRecoleta.addItemListener(itemListener);
        checkRequisicao.addItemListener(itemListener);
        checkProposta.addItemListener(itemListener);
        checkCotacaoFornecedor.addItemListener(itemListener);
        checkNotaFiscal.addItemListener(itemListener);
        checkResultadoPdf.addItemListener(itemListener);
        checkResultadoCertificadoAnalise.addItemListener(itemListener);
        checkDataEntrega.addItemListener(itemListener);
        checkSenhaWebMedico.addItemListener(itemListener);
        checkEnviarAgendamento.addItemListener(itemListener);

        // Needed once at start-up, because no item event fires for boxes that begin unchecked.
        controlaCampos();
    }

    /**
     * Callers should check this before trusting the getters, which return current values whether
     * the dialog was confirmed or cancelled.
     */
    public boolean getOk() {
        return this.isOk;
    }

    /**
     * Dispatches on the event source. Each Configurar branch opens an editor seeded with the
     * current text and subject, then copies its results back only when getOK is true. Those copies
     * take effect at once, even if this dialog is later cancelled.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonCancelar) {
            this.isOk = false;
            setVisible(false);
        } else if (e.getSource() == buttonSalvar) {
            this.isOk = true;
            setVisible(false);
        } else if (e.getSource() == buttonContaEmail) {
            // Passes the current XML plus the live check-box states and texts, so unsaved ticks in
            // this dialog are visible to the sending configuration window.
            JanelaConfiguracaoEnvio janelaEnvio = new JanelaConfiguracaoEnvio(this, xmlConfiguracaoEnvio);
            janelaEnvio.setDados(checkAniversario.isSelected(), emailAniversario,
                    checkResultados.isSelected(), emailResultados,
                    checkSenhaWeb.isSelected(), emailSenhaWeb,
                    checkRecoleta.isSelected(), emailRecoleta,
                    checkRequisicao.isSelected(), emailRequisicao,
                    checkCotacaoFornecedor.isSelected(), emailCotacaoFornecedor,
                    checkProposta.isSelected(), emailProposta,
                    checkNotaFiscal.isSelected(), emailNotaFiscal,
                    assuntoAniversario, assuntoResultados, assuntoSenhaWeb,
                    assuntoRecoleta, assuntoRequisicao, assuntoProposta,
                    assuntoCotacao, assuntoNotaFiscal,
                    checkDataEntrega.isSelected(), assuntoDataEntrega, emailDataEntrega,
                    checkSenhaWebMedico.isSelected(), emailSenhaWebMedico);
            janelaEnvio.setVisible(true);
            // Only the XML is taken back; the flags and texts passed in are not read back from
            // that window.
            if (janelaEnvio.getOK()) {
                xmlConfiguracaoEnvio = janelaEnvio.getXMLConfiguracao();
            }
        } else if (e.getSource() == buttonAniversario) {
            // The birthday editor is the only one given and returning an hour value.
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailAniversario, TipoEmail.ANIVERSARIO, horaGeracaoEmailAniversario, assuntoAniversario, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailAniversario = janelaEdicao.getEmail();
                horaGeracaoEmailAniversario = janelaEdicao.getHoraEnvioEmail();
                assuntoAniversario = janelaEdicao.getAssuntoEmail();
            }
        } else if (e.getSource() == buttonRecoleta) {
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailRecoleta, TipoEmail.RECOLETA, null, assuntoRecoleta, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailRecoleta = janelaEdicao.getEmail();
                assuntoRecoleta = janelaEdicao.getAssuntoEmail();
            }
        } else if (e.getSource() == buttonResultado) {
            // Only the results editor receives the grouping flag instead of false, and only this
            // branch reads it back.
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailResultados, TipoEmail.RESULTADO, null, assuntoResultados, emailAgruparMultiguia);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailResultados = janelaEdicao.getEmail();
                assuntoResultados = janelaEdicao.getAssuntoEmail();
                emailAgruparMultiguia = janelaEdicao.isAgruparMultiguia();
            }
        } else if (e.getSource() == buttonSenhaWeb) {
            // The e-mail type depends on the static flag: SENHA_WEB_CLIENTE for isFilialAlimentos,
            // SENHA_WEB otherwise. The next branch does the same with the COLETADOR and MEDICO
            // types.
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailSenhaWeb, (isFilialAlimentos ? TipoEmail.SENHA_WEB_CLIENTE : TipoEmail.SENHA_WEB), null, assuntoSenhaWeb, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailSenhaWeb = janelaEdicao.getEmail();
                assuntoSenhaWeb = janelaEdicao.getAssuntoEmail();
            }
        } else if (e.getSource() == buttonSenhaWebMedico) {
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailSenhaWebMedico, (isFilialAlimentos ? TipoEmail.SENHA_WEB_COLETADOR : TipoEmail.SENHA_WEB_MEDICO), null, assuntoSenhaWebMedico, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailSenhaWebMedico = janelaEdicao.getEmail();
                assuntoSenhaWebMedico = janelaEdicao.getAssuntoEmail();
            }
        } else if (e.getSource() == buttonRequisicao) {
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailRequisicao, TipoEmail.REQUISICAO, null, assuntoRequisicao, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailRequisicao = janelaEdicao.getEmail();
                assuntoRequisicao = janelaEdicao.getAssuntoEmail();
            }
        } else if (e.getSource() == buttonProposta) {
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailProposta, TipoEmail.PROPOSTA, null, assuntoProposta, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailProposta = janelaEdicao.getEmail();
                assuntoProposta = janelaEdicao.getAssuntoEmail();
            }
        } else if (e.getSource() == buttonCotacaoFornecedor) {
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailCotacaoFornecedor, TipoEmail.COTACAO_FORNECEDOR, null, assuntoCotacao, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailCotacaoFornecedor = janelaEdicao.getEmail();
                assuntoCotacao = janelaEdicao.getAssuntoEmail();
            }
        } else if (e.getSource() == buttonNotaFiscal) {
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailNotaFiscal, TipoEmail.NOTA_FISCAL, null, assuntoNotaFiscal, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailNotaFiscal = janelaEdicao.getEmail();
                assuntoNotaFiscal = janelaEdicao.getAssuntoEmail();
            }
        } else if (e.getSource() == buttonDataEntrega) {
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailDataEntrega, TipoEmail.ATRASO_ENTREGA, null, assuntoDataEntrega, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailDataEntrega = janelaEdicao.getEmail();
                assuntoDataEntrega = janelaEdicao.getAssuntoEmail();
            }
        } else if (e.getSource() == buttonResultadoPdf) {
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailResultadoPdf, TipoEmail.RESULTADO_PDF, null, assuntoResultadoPdf, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailResultadoPdf = janelaEdicao.getEmail();
                assuntoResultadoPdf = janelaEdicao.getAssuntoEmail();
            }
        } else if (e.getSource() == buttonEnviarAgendamento) {
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailAgendamento, TipoEmail.AGENDAMENTO, null, assuntoAgendamento, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailAgendamento = janelaEdicao.getEmail();
                assuntoAgendamento = janelaEdicao.getAssuntoEmail();
            }
        } else if (e.getSource() == buttonResultadoCertificadoAnalise) {
            JanelaEdicaoEmail janelaEdicao = new JanelaEdicaoEmail(this, emailResultadoCertificadoAnalise, TipoEmail.RESULTADO_CERTIFICADO_ANALISE, null, assuntoResultadoCertificadoAnalise, false);
            janelaEdicao.setVisible(true);
            if (janelaEdicao.getOK()) {
                emailResultadoCertificadoAnalise = janelaEdicao.getEmail();
                assuntoResultadoCertificadoAnalise = janelaEdicao.getAssuntoEmail();
            }
        }

    }

    /**
     * Keeps each Configurar button enabled exactly while its check box is ticked, and makes the
     * contacts option depend on the results option.
     */
    private void controlaCampos() {
        buttonAniversario.setEnabled(checkAniversario.isSelected());
        buttonResultado.setEnabled(checkResultados.isSelected());
        buttonSenhaWeb.setEnabled(checkSenhaWeb.isSelected());
        buttonRecoleta.setEnabled(checkRecoleta.isSelected());
        buttonRequisicao.setEnabled(checkRequisicao.isSelected());
        buttonProposta.setEnabled(checkProposta.isSelected());
        buttonCotacaoFornecedor.setEnabled(checkCotacaoFornecedor.isSelected());
        buttonNotaFiscal.setEnabled(checkNotaFiscal.isSelected());
        buttonResultadoPdf.setEnabled(checkResultadoPdf.isSelected());
        buttonResultadoCertificadoAnalise.setEnabled(checkResultadoCertificadoAnalise.isSelected());
        buttonDataEntrega.setEnabled(checkDataEntrega.isSelected());
        // Unticking results disables the contacts box and, below, also clears it. Ticking results
        // again only re-enables it, leaving it unchecked.
        checkResultadosParaContatos.setEnabled(checkResultados.isSelected());
        buttonSenhaWebMedico.setEnabled(checkSenhaWebMedico.isSelected());
        buttonEnviarAgendamento.setEnabled(checkEnviarAgendamento.isSelected());

        // Without this, a disabled but still selected contacts box would keep
        // getEnviaResultadosParaContatos returning true.
        if (!checkResultados.isSelected()) {
            checkResultadosParaContatos.setSelected(false);
        }

    }

    /**
     * Loads saved settings by position. Many neighbouring parameters share a type, so a caller
     * that swaps two booleans or two Strings still compiles but fills the wrong field. The order
     * also groups parameters unlike the fields; for example, emailAgruparMultiguia sits between
     * enviarEmailResultados and emailResultados. isOk is not touched.
     */
    public void setDados(final boolean enviarEmailAniversario, final String emailAniversario,
            final boolean enviarEmailResultados, final boolean emailAgruparMultiguia, final String emailResultados,
            final boolean enviarEmailSenhaWeb, final String emailSenhaWeb,
            final boolean enviarEmailRecoleta, final String emailRecoleta,
            final boolean enviarEmailRequisicao, final String emailRequisicao,
            final boolean enviarEmailProposta, final String emailProposta,
            final boolean enviarEmailCotacao, final String emailCotacao,
            final boolean enviarEmailNotaFiscal, final boolean enviarResultadoPdf,
            final boolean enviarResultadoCertificadoAnalise, final boolean checkResultadosParaContatos,
            final String emailNotaFiscal, final String emailResultadoPdf,
            final String emailResultadoCertificadoAnalise, final String xmlConfiguracaoEnvio,
            final String horaGeracaoEmailAniversario, final String assuntoAniversario,
            final String assuntoResultados, final String assuntoSenhaWeb,
            final String assuntoRecoleta, final String assuntoRequisicao,
            final String assuntoProposta, final String assuntoCotacao,
            final String assuntoNotaFiscal, final String assuntoResultadoPdf,
            final String assuntoResultadoCertificadoAnalise, final boolean enviarEmailDataEntrega,
            final String assuntoEmailDataEntrega, final String fraseEmailDataEntrega,
            final boolean enviarEmailSenhaWebMedico, final String assuntoSenhaWebMedico,
            final String fraseEmailSenhaWebMedico, final boolean enviarAgendamento,
            final String assuntoAgendamento, final String emailAgendamento) {

        // Each setSelected that changes a box's state fires the item listener, so the Configurar
        // buttons are refreshed as a side effect.
        checkAniversario.setSelected(enviarEmailAniversario);
        checkResultados.setSelected(enviarEmailResultados);
        checkSenhaWeb.setSelected(enviarEmailSenhaWeb);
        checkRecoleta.setSelected(enviarEmailRecoleta);
        checkRequisicao.setSelected(enviarEmailRequisicao);
        checkProposta.setSelected(enviarEmailProposta);
        checkCotacaoFornecedor.setSelected(enviarEmailCotacao);
        checkNotaFiscal.setSelected(enviarEmailNotaFiscal);
        checkResultadoPdf.setSelected(enviarResultadoPdf);
        checkResultadoCertificadoAnalise.setSelected(enviarResultadoCertificadoAnalise);
        checkDataEntrega.setSelected(enviarEmailDataEntrega);
        // Set after checkResultados and without a listener of its own, so the value given here is
        // kept as passed.
        this.checkResultadosParaContatos.setSelected(checkResultadosParaContatos);
        checkSenhaWebMedico.setSelected(enviarEmailSenhaWebMedico);
        checkEnviarAgendamento.setSelected(enviarAgendamento);


        // The editor text fields are filled from the matching parameters; for the delivery-date
        // and web-password-for-doctor kinds, the parameters named frase... supply them.
        this.emailAniversario = emailAniversario;
        this.emailResultados = emailResultados;
        this.emailAgruparMultiguia = emailAgruparMultiguia;

        this.emailSenhaWeb = emailSenhaWeb;
        this.emailRecoleta = emailRecoleta;
        this.emailRequisicao = emailRequisicao;
        this.emailProposta = emailProposta;
        this.emailCotacaoFornecedor = emailCotacao;
        this.emailNotaFiscal = emailNotaFiscal;
        this.emailResultadoPdf = emailResultadoPdf;
        this.emailResultadoCertificadoAnalise = emailResultadoCertificadoAnalise;
        this.emailDataEntrega = fraseEmailDataEntrega;

        this.assuntoAniversario = assuntoAniversario;
        this.assuntoResultados = assuntoResultados;
        this.assuntoSenhaWeb = assuntoSenhaWeb;
        this.assuntoRecoleta = assuntoRecoleta;
        this.assuntoRequisicao = assuntoRequisicao;
        this.assuntoProposta = assuntoProposta;
        this.assuntoCotacao = assuntoCotacao;
        this.assuntoNotaFiscal = assuntoNotaFiscal;
        this.assuntoResultadoPdf = assuntoResultadoPdf;
        this.assuntoResultadoCertificadoAnalise = assuntoResultadoCertificadoAnalise;
        this.assuntoDataEntrega = assuntoEmailDataEntrega;

        this.horaGeracaoEmailAniversario = horaGeracaoEmailAniversario;

        // Held as an opaque string; this class only passes it to JanelaConfiguracaoEnvio and
        // returns it.
        this.xmlConfiguracaoEnvio = xmlConfiguracaoEnvio;

        this.assuntoSenhaWebMedico = assuntoSenhaWebMedico;
        this.emailSenhaWebMedico = fraseEmailSenhaWebMedico;

        this.assuntoAgendamento = assuntoAgendamento;
        this.emailAgendamento = emailAgendamento;
    }

    /**
     * Reflects the last setDados value or the last confirmed results editor.
     */
    public boolean isEmailAgruparMultiguia() {
        return emailAgruparMultiguia;
    }

    /**
     * The enviar getters read the check boxes live, so they show the user's final ticks regardless
     * of OK or Cancel.
     */
    public boolean getEnviarEmailAniversario() {
        return this.checkAniversario.isSelected();
    }

    public boolean getEnviarEmailRecoleta() {
        return this.checkRecoleta.isSelected();
    }

    public boolean getEnviarEmailSenhaWeb() {
        return this.checkSenhaWeb.isSelected();
    }

    public boolean getEnviarEmailSenhaWebMedico() {
        return this.checkSenhaWebMedico.isSelected();
    }

    public boolean getEnviarEmailResultado() {
        return this.checkResultados.isSelected();
    }

    public boolean getEnviarEmailRequisicao() {
        return this.checkRequisicao.isSelected();
    }

    public boolean getEnviarEmailProposta() {
        return this.checkProposta.isSelected();
    }

    public boolean getEnviarEmailCotacao() {
        return this.checkCotacaoFornecedor.isSelected();
    }

    public boolean getEnviarEmailNotaFiscal() {
        return this.checkNotaFiscal.isSelected();
    }

    public boolean getEnviarEmailResultadoPdf() {
        return checkResultadoPdf.isSelected();
    }

    /**
     * Can be true even when the row is not shown, if setDados set it.
     */
    public boolean getEnviaResultadosParaContatos() {
        return checkResultadosParaContatos.isSelected();
    }

    public boolean getEnviarEmailResultadoCertificadoAnalise() {
        return checkResultadoCertificadoAnalise.isSelected();
    }

    /**
     * The text getters return the last value from setDados or from a confirmed editor, possibly
     * null.
     */
    public String getEmailAniversario() {
        return this.emailAniversario;
    }

    public String getEmailRecoleta() {
        return this.emailRecoleta;
    }

    public String getEmailSenhaWeb() {
        return this.emailSenhaWeb;
    }

    public String getEmailResultado() {
        return this.emailResultados;
    }

    public String getEmailRequisicao() {
        return this.emailRequisicao;
    }

    public String getEmailProposta() {
        return this.emailProposta;
    }

    public String getEmailColtacao() {
        return this.emailCotacaoFornecedor;
    }

    public String getEmailNotaFiscal() {
        return this.emailNotaFiscal;
    }

    public String getEmailResultadoPdf() {
        return this.emailResultadoPdf;
    }

    public String getEmailResultadoCertificadoAnalise() {
        return this.emailResultadoCertificadoAnalise;
    }

    /**
     * Changes only through setDados or a confirmed JanelaConfiguracaoEnvio.
     */
    public String getXMLConfiguracaoEnvioEmail() {
        return this.xmlConfiguracaoEnvio;
    }

    public String getHoraGeracaoEmailAniversario() {
        return this.horaGeracaoEmailAniversario;
    }

    public String getAssuntoEmailAniversario() {
        return this.assuntoAniversario;
    }

    public String getAssuntoEmailRecoleta() {
        return this.assuntoRecoleta;
    }

    public String getAssuntoEmailSenhaWeb() {
        return this.assuntoSenhaWeb;
    }

    public String getAssuntoEmailResultado() {
        return this.assuntoResultados;
    }

    public String getAssuntoEmailRequisicao() {
        return this.assuntoRequisicao;
    }

    public String getAssuntoEmailProposta() {
        return this.assuntoProposta;
    }

    public String getAssuntoEmailCotacaoFornecedor() {
        return this.assuntoCotacao;
    }

    public String getAssuntoEmailNotaFiscal() {
        return this.assuntoNotaFiscal;
    }

    public String getAssuntoResultadoCertificadoAnalise() {
        return assuntoResultadoCertificadoAnalise;
    }

    public String getAssuntoResultadoPdf() {
        return assuntoResultadoPdf;
    }

    public String getEmailDataEntrega() {
        return emailDataEntrega;
    }

    /**
     * These setters change single values without going through setDados; they do not refresh any
     * open editor.
     */
    public void setEmailDataEntrega(String emailDataEntrega) {
        this.emailDataEntrega = emailDataEntrega;
    }

    public String getAssuntoDataEntrega() {
        return assuntoDataEntrega;
    }

    public void setAssuntoDataEntrega(String assuntoDataEntrega) {
        this.assuntoDataEntrega = assuntoDataEntrega;
    }

    /**
     * Changing the box here fires the item listener, so the delivery-date Configurar button
     * follows the new state.
     */
    public void setEnviarEmailDataEntrega(boolean b) {
        this.checkDataEntrega.setSelected(b);
    }

    public boolean getEnviarEmailDataEntrega() {
        return checkDataEntrega.isSelected();
    }

    public String getEmailSenhaWebMedico() {
        return this.emailSenhaWebMedico;
    }

    public String getAssuntoEmailSenhaWebMedico() {
        return this.assuntoSenhaWebMedico;
    }

    public String getEmailAgendamento() {
        return emailAgendamento;
    }

    public void setEmailAgendamento(String emailAgendamento) {
        this.emailAgendamento = emailAgendamento;
    }

    public String getAssuntoAgendamento() {
        return assuntoAgendamento;
    }

    public void setAssuntoAgendamento(String assuntoAgendamento) {
        this.assuntoAgendamento = assuntoAgendamento;
    }

    /**
     * Reads the agendamento check box live, like the other enviar getters.
     */
    public boolean isEnviarEmailAgendamento() {
        return checkEnviarAgendamento.isSelected();
    }
    
    
}
