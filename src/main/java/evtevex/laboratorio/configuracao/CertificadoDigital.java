/*
 * Modal dialog for loading a .pfx certificate file, entering its password and checking it. The
 * bytes, password and validity date stay readable through getters. Importar reads the chosen file
 * into certificado, Validar or OK passes the bytes and password to
 * ResultadosUtil.validarCertificado and shows the returned date, and Remover clears everything.
 * The Aux fields keep the password and date last accepted so that Cancel can put them back. The
 * importado flag sets the controls' initial enabled state through habilitaBotoes, and the Importar
 * and Remover handlers then switch those controls directly.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Tela que mostra os dados do certificado digital para ser importado.
 *
 */
public class CertificadoDigital extends AbstractDialogoOKCancelar {

    private JButton botaoSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
    private JButton botaoFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JButton botaoImportar = ComponenteFactory.novoJButton("Importar", 'I', this);
    private JButton botaoRemover = ComponenteFactory.novoJButton("Remover", 'R', this);
    private JButton botaoValidar = ComponenteFactory.novoJButton("Validar", 'V', this);
    private JLabel labelCertificado = new JLabel("Certificado:");
    private JLabel labelSenha = new JLabel("Senha:");
    private JLabel labelValidade = new JLabel("Validade:");
    private JCheckBox checkImportado = new JCheckBox("Importado");
    private TTextField textSenhaCertificado = new TTextField(50);
    private TTextField textValidade = new TTextField();
    /**
     * Password and validity date as given to the constructor or as of the last successful
     * validation. Cancel restores the visible fields from these, and Remover and limpaCampos reset
     * them.
     */
    private String textSenhaCertificadoAux;
    /**
     * Validity date returned by the last validation, or the one passed in. It is null while none
     * is known.
     */
    private Date dateValidade = null;
    private Date dateValidadeAux = null;
    /**
     * Raw bytes of the loaded certificate file. Null means no certificate, in which case
     * validarCertificado returns true at once and acaoOk does not warn.
     */
    private byte[] certificado = null;
    /**
     * Read by habilitaBotoes at construction to enable or disable Remover, Validar and the
     * password field, and to tick the checkbox.
     */
    private boolean importado;

    /**
     * Picks the Frame or Dialog constructor from the owner's runtime type. Any other owner,
     * including null, yields null instead of a dialog.
     */
    public static CertificadoDigital novaInstancia(Component owner, byte[] certificado, String senha, Date dataValidade, boolean importado) {
        if (owner instanceof Frame) {
            return new CertificadoDigital((Frame) owner, certificado, senha, dataValidade, importado);
        }
        if (owner instanceof Dialog) {
            return new CertificadoDigital((Dialog) owner, certificado, senha, dataValidade, importado);
        }
        return null;
    }

    /**
     * Same owner dispatch for an empty dialog, also returning null for owners that are neither
     * Frame nor Dialog.
     */
    public static CertificadoDigital novaInstancia(Component owner) {
        if (owner instanceof Frame) {
            return new CertificadoDigital((Frame) owner);
        }
        if (owner instanceof Dialog) {
            return new CertificadoDigital((Dialog) owner);
        }
        return null;
    }

    /**
     * Clears the loaded bytes, the importado flag, the password and validity fields, the validity
     * date and the saved copies used on Cancel.
     */
    public void limpaCampos() {
        setCertificado(null);
        setImportado(false);
        getTextSenhaCertificado().setText("");
        getTextValidade().setText("");
        setDateValidade(null);
        setTextSenhaCertificadoAux("");
        setDateValidadeAux(null);
    }

    /**
     * Pre-fills from stored values and shows the date as dd/MM/yyyy. The Aux copies start equal to
     * the given password and date, so a Cancel before any validation restores them.
     */
    public CertificadoDigital(Frame owner, byte[] certificado, String senha, Date dataValidade, boolean importado) {
        super(owner, "Importando certificado digital");
        this.certificado = certificado;
        getTextSenhaCertificado().setText(senha);
        this.dateValidade = dataValidade;
        this.importado = importado;
        getTextValidade().setText(Funcoes.formataData("dd/MM/yyyy", dataValidade));
        this.textSenhaCertificadoAux = senha;
        this.dateValidadeAux = dataValidade;
        montaTela(owner);
    }

    /**
     * Same as the Frame constructor, except that the validity text field is not filled from
     * dataValidade.
     */
    public CertificadoDigital(Dialog owner, byte[] certificado, String senha, Date dataValidade, boolean importado) {
        super(owner, "Importando certificado digital");
        this.certificado = certificado;
        getTextSenhaCertificado().setText(senha);
        this.dateValidade = dataValidade;
        this.importado = importado;
        this.textSenhaCertificadoAux = senha;
        this.dateValidadeAux = dataValidade;
        montaTela(owner);
    }

    /**
     * Empty dialog with no certificate and importado false, so habilitaBotoes leaves Remover,
     * Validar and the password field disabled.
     */
    public CertificadoDigital(Frame owner) {
        super(owner, "Importando certificado digital");
        montaTela(owner);
    }

    public CertificadoDigital(Dialog owner) {
        super(owner, "Importando certificado digital");
        montaTela(owner);
    }

    /**
     * Lays out three grid rows: the certificate label, Importar, Remover and the checkbox; then
     * the password field with Validar; then the validity field. It sizes and centres the modal
     * window and finally applies the enabled states.
     */
    public void montaTela(Component owner) {
        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        // Kept false here. actionPerformed sets it to true only when Cancel is pressed, before the
        // base class handles the event.
        this.setUsuarioPodeCancelar(false);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 0, 0);
        c.weightx = 0.0;
        c.weighty = 0.0;
        panel.add(labelCertificado, c);
        c.gridx++;

        botaoImportar.setMinimumSize(new Dimension(90, 25));
        botaoImportar.setPreferredSize(new Dimension(90, 25));
        panel.add(botaoImportar, c);
        c.gridx++;

        botaoRemover.setMinimumSize(new Dimension(90, 25));
        botaoRemover.setPreferredSize(new Dimension(90, 25));
        panel.add(botaoRemover, c);
        c.gridx++;

        c.insets = new Insets(1, 20, 0, 0);
        // Display only: its ticked state comes from habilitaBotoes and the button handlers.
        checkImportado.setEnabled(false);
        panel.add(checkImportado, c);
        c.gridy++;

        c.gridx = 0;
        c.insets = new Insets(1, 1, 0, 0);
        panel.add(labelSenha, c);
        c.gridx++;

        // The password field spans the three columns under Importar, Remover and the checkbox. It
        // is the only cell given extra width (weightx 1.0), since weightx goes back to 0.0 for the
        // cells after it.
        c.weightx = 1.0;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        textSenhaCertificado.setMinimumSize(new Dimension(20, 20));
        textSenhaCertificado.setPreferredSize(new Dimension(20, 20));
        panel.add(textSenhaCertificado, c);
        c.gridx += 3;

        c.weightx = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        botaoValidar.setMinimumSize(new Dimension(64, 20));
        botaoValidar.setPreferredSize(new Dimension(64, 20));
        c.insets = new Insets(1, 1, 0, 1);
        panel.add(botaoValidar, c);
        c.gridy++;

        c.gridx = 0;
        c.insets = new Insets(1, 1, 0, 0);
        panel.add(labelValidade, c);
        c.gridx++;

        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        textValidade.setMinimumSize(new Dimension(83, 20));
        textValidade.setPreferredSize(new Dimension(83, 20));
        // Validity is never typed by the user. It is filled only from a validation result or a
        // stored date.
        textValidade.setEnabled(false);
        textValidade.setFocusable(false);
        panel.add(textValidade, c);

        // Fixed 500 by 150 modal window, centred on screen.
        this.setSize(500, 150);
        this.setModal(true);
        this.setResizable(false);
        ScreenUtil.centralizar(this);
        Funcoes.montaEnter(panel);

        habilitaBotoes();
    }

    /**
     * Warns and moves focus to Validar, returning false, when a certificate is loaded but no
     * validity date is shown. In every other case it returns true.
     */
    @Override
    protected boolean acaoOk() {
        if (null != certificado && Funcoes.textoVazio(textValidade.getText())) {
            Funcoes.mensagem(this, "A validade do certificado não foi verificada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(botaoValidar);
            return false;
        }

        return true;
    }

    /**
     * Mirrors importado: when true, Remover, Validar and the password field are enabled and the
     * checkbox is ticked; when false, all are disabled and the checkbox is cleared.
     */
    private void habilitaBotoes() {
        if (!importado) {
            this.botaoRemover.setEnabled(false);
            this.botaoValidar.setEnabled(false);
            this.textSenhaCertificado.setEnabled(false);
            this.checkImportado.setSelected(false);
        } else {
            this.botaoRemover.setEnabled(true);
            this.botaoValidar.setEnabled(true);
            this.textSenhaCertificado.setEnabled(true);
            this.checkImportado.setSelected(true);
        }
    }

    /**
     * Runs the branch for the pressed control and then hands the event to the base dialog, unless
     * validation failed.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Stays true for every source except a failed validarCertificado, which is the only case
        // where the base class handling is skipped.
        boolean valido = true;
        if (e.getSource() == botaoImportar) {
            // A cancelled file chooser or an unreadable file gives null and leaves the current
            // certificate as it was.
            byte[] cert = importaCertificado();
            if (cert != null) {
                this.certificado = cert;
                this.botaoValidar.setEnabled(true);
                this.textSenhaCertificado.setEnabled(true);
                this.checkImportado.setSelected(true);
                this.botaoRemover.setEnabled(true);
                this.importado = (this.textSenhaCertificado.toString().length() > 0 && this.textValidade.toString().length() > 0 && this.certificado != null);
            }
        } else if (e.getSource() == botaoRemover) {
            // Drops the certificate and every derived value, including the Aux copies, so a later
            // Cancel cannot bring them back.
            this.certificado = null;
            this.importado = false;
            this.botaoValidar.setEnabled(false);
            this.textSenhaCertificado.setText("");
            this.textSenhaCertificado.setEnabled(false);
            this.textValidade.setText("");
            this.checkImportado.setSelected(false);
            this.botaoRemover.setEnabled(false);
            this.dateValidade = null;
            textSenhaCertificadoAux = "";
            dateValidadeAux = null;

        } else if (e.getSource() == botaoValidar || e.getSource() == buttonOK) {
            valido = validarCertificado();
            if (valido) {
                textSenhaCertificadoAux = this.textSenhaCertificado.getText();
                dateValidadeAux = this.dateValidade;
            }
        } else if (e.getSource() == buttonCancelar) {
            // Puts back the password and date from the last accepted state before the base class
            // handles Cancel.
            this.setUsuarioPodeCancelar(true);
            this.textSenhaCertificado.setText(textSenhaCertificadoAux);
            this.dateValidade = dateValidadeAux;
            // The validity text is restored only when a saved date exists. With none, the field
            // keeps its current text.
            if (dateValidade != null) {
                this.textValidade.setText(Funcoes.formataData("dd/MM/yyyy", this.dateValidade));
            }
        }

        if (! valido) {
            return;
        }
        super.actionPerformed(e);
    }

    /**
     * With no certificate there is nothing to check, and it returns true. Otherwise it passes the
     * bytes and password to ResultadosUtil.validarCertificado and shows any date it returns.
     */
    private boolean validarCertificado() {
        try {
            if (this.certificado == null) {
                return true;
            }

            if (Funcoes.textoVazio(this.textSenhaCertificado.getText())) {
                ScreenUtil.requisitarFoco(textSenhaCertificado);
                // The empty message only routes control to the shared catch, which warns, clears
                // the validity text and returns false.
                throw new Exception("");
            }

            Date dataValidade = ResultadosUtil.validarCertificado(certificado, this.textSenhaCertificado.getText());
            // A null date warns and clears the validity text but still returns true, so acaoOk
            // then finds the field empty and returns false.
            if (dataValidade != null) {
                this.dateValidade = dataValidade;
                this.textValidade.setText(Funcoes.formataData("dd/MM/yyyy", dataValidade));
            } else {
                Funcoes.mensagem(this, "Não foi possível validar o certificado.\nVerifique se a senha está correta e se o certificado é válido.", JOptionPane.WARNING_MESSAGE);
                this.textValidade.setText("");
            }
            return true;
        } catch (Exception e) {
            Funcoes.mensagem(this, "Não foi possível validar o certificado.\nVerifique se a senha está correta e se o certificado é válido.", JOptionPane.WARNING_MESSAGE);
            this.textValidade.setText("");
            return false;
        }
    }

    /**
     * Lets the user pick one file, filtered to the pfx extension, and returns its bytes. It
     * returns null when the chooser closes without approval or loading fails.
     */
    private byte[] importaCertificado() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de certificado", "pfx"));
        int retorno = fileChooser.showOpenDialog(this);
        if (retorno == JFileChooser.APPROVE_OPTION) {
            return carregaCertificado(fileChooser.getSelectedFile().getAbsolutePath());
        }
        return null;
    }

    /**
     * Reads the file one byte at a time into a list, then copies it into an array of the same
     * size, so an empty file gives a zero-length but non-null array. Any exception is shown
     * through ErrorLogger with its message and stack trace, and the method returns null.
     */
    private byte[] carregaCertificado(String caminhoCertificado) {
        try {
            final File arquivo = new File(caminhoCertificado);
            FileInputStream fais = null;
            ArrayList<Byte> dados = new ArrayList<Byte>();
            int carac = -1;
            try {
                fais = new FileInputStream(arquivo);
                while ((carac = fais.read()) > -1) {
                    dados.add((byte) carac);
                }
            } finally {
                if (fais != null) {
                    fais.close();
                }
            }

            byte[] array = new byte[dados.size()];
            for (int i = 0; i < dados.size(); i++) {
                array[i] = dados.get(i);
            }
            return array;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar o certificado.\n" + e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    public JButton getBotaoSalvar() {
        return botaoSalvar;
    }

    public void setBotaoSalvar(JButton botaoSalvar) {
        this.botaoSalvar = botaoSalvar;
    }

    public JButton getBotaoFechar() {
        return botaoFechar;
    }

    public void setBotaoFechar(JButton botaoFechar) {
        this.botaoFechar = botaoFechar;
    }

    public JButton getBotaoImportar() {
        return botaoImportar;
    }

    /**
     * Like the other component setters, this only replaces the field. The panel keeps showing the
     * instance that montaTela added.
     */
    public void setBotaoImportar(JButton botaoImportar) {
        this.botaoImportar = botaoImportar;
    }

    public JButton getBotaoRemover() {
        return botaoRemover;
    }

    public void setBotaoRemover(JButton botaoRemover) {
        this.botaoRemover = botaoRemover;
    }

    public JButton getBotaoValidar() {
        return botaoValidar;
    }

    public void setBotaoValidar(JButton botaoValidar) {
        this.botaoValidar = botaoValidar;
    }

    public JLabel getLabelCertificado() {
        return labelCertificado;
    }

    public void setLabelCertificado(JLabel labelCertificado) {
        this.labelCertificado = labelCertificado;
    }

    public JLabel getLabelSenha() {
        return labelSenha;
    }

    public void setLabelSenha(JLabel labelSenha) {
        this.labelSenha = labelSenha;
    }

    public JLabel getLabelValidade() {
        return labelValidade;
    }

    public void setLabelValidade(JLabel labelValidade) {
        this.labelValidade = labelValidade;
    }

    public JCheckBox getCheckImportado() {
        return checkImportado;
    }

    public void setCheckImportado(JCheckBox checkImportado) {
        this.checkImportado = checkImportado;
    }

    public TTextField getTextSenhaCertificado() {
        return textSenhaCertificado;
    }

    public void setTextSenhaCertificado(TTextField textSenhaCertificado) {
        this.textSenhaCertificado = textSenhaCertificado;
    }

    public TTextField getTextValidade() {
        return textValidade;
    }

    public void setTextValidade(TTextField textValidade) {
        this.textValidade = textValidade;
    }

    public String getTextSenhaCertificadoAux() {
        return textSenhaCertificadoAux;
    }

    public void setTextSenhaCertificadoAux(String textSenhaCertificadoAux) {
        this.textSenhaCertificadoAux = textSenhaCertificadoAux;
    }

    public Date getDateValidade() {
        return dateValidade;
    }

    public void setDateValidade(Date dateValidade) {
        this.dateValidade = dateValidade;
    }

    public Date getDateValidadeAux() {
        return dateValidadeAux;
    }

    public void setDateValidadeAux(Date dateValidadeAux) {
        this.dateValidadeAux = dateValidadeAux;
    }

    public byte[] getCertificado() {
        return certificado;
    }

    public void setCertificado(byte[] certificado) {
        this.certificado = certificado;
    }

    public boolean isImportado() {
        return importado;
    }

    public void setImportado(boolean importado) {
        this.importado = importado;
    }
}
