/*
 * Runs a modal Swing dialog that configures SMS sending: which messages are on, the template
 * behind each one, the phones and hour for the financial summary, a sending window, and the
 * appointment reminder days. The caller builds it, loads the current values through the setters
 * (the boolean setters also enable or disable each row), sets the filial, and shows it. Each "..."
 * button opens a sub-dialog (EditorSMS, TelefonesResumo or AvisoAgendamentoSMS) and copies its
 * result back only when that dialog reports OK. OK runs validaCampos and hides the dialog only if
 * it passes, after which the caller reads ok() and the getters.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.matricial.EditorSMS;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Modal dialog that edits the SMS settings: which messages are sent, their templates, the
 * financial-summary phones and the sending hours. Each template lives in its frase* field. Its
 * text field only shows a confirmation once a template exists, and validation treats a message as
 * configured only when both its text field and its frase* template are non-empty.
 */
public class ConfiguradorDadosSMS extends JDialog implements ActionListener {

    private static final String FRASE_BOTAO_CONFIGURACAO = "Selecione os campos que serão apresentados na mensagem";
    private static final String CONFIGURANDO_CAMPOS = "Configurando campos";
    /**
     * Pattern used only when writing a Date into an hour field, e.g. 14:05 becomes "14:05"; the
     * getters read the text back through Funcoes.stringToTime instead of this pattern.
     */
    private static final String FORMATO_HORA = "HH:mm";
    /**
     * Shown in a message's text field in place of its template, which is never displayed itself;
     * validaCampos requires both this text and the frase* template for an enabled message.
     */
    private static final String MENSAGEM_CONFIGURADA_COM_SUCESSO = "Mensagem configurada com sucesso!";

    /**
     * Null layout: every child of this panel is placed by an explicit setBounds in montaTela, so a
     * component added without bounds would have no size.
     */
    private JPanel panelCentral         = new JPanel(null);
    private JPanel panelBotoes          = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * Both buttons pass this as their listener, so their clicks reach actionPerformed and are told
     * apart by source.
     */
    private JButton buttonSalvar        = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
    private JButton buttonCancelar      = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);

    /**
     * Templates set by EditorSMS or by the setFrase* methods; each stays null until one of them
     * assigns it, and the getters return it unchanged.
     */
    private String fraseAniversario;
    private String fraseRequisicao;
    private String fraseRecoleta;
    private String fraseSenhaWeb;
    private String fraseResultado;
    private String fraseAgendamento;

    private JCheckBox checkAniversario = ComponenteFactory.novoJCheckBox("Enviar SMS de aniversário", this);
    private TTextField txtFraseAniversario = new TTextField();
    private JButton buttonCamposAniversario = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

    private JCheckBox checkResultados = ComponenteFactory.novoJCheckBox("Enviar SMS de aviso resultados prontos", this);
    /**
     * Enabled only while checkResultados is selected; disabling it does not clear its own
     * selection, so isAgruparMultiguia can still return true with results switched off.
     */
    private JCheckBox checkAgruparMultiguia = ComponenteFactory.novoJCheckBox("Agrupar requisições multiguias", 'A', this);
    private TTextField txtFraseResultado = new TTextField();
    private JButton buttonCamposResultado = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

    private JCheckBox checkSenhaWeb = ComponenteFactory.novoJCheckBox("Enviar SMS com a senha web", this);
    private TTextField txtFraseSenhaWeb = new TTextField();
    private JButton buttonCamposSenhaWeb = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

    private JCheckBox checkRecoleta = ComponenteFactory.novoJCheckBox("Enviar SMS com aviso de recoleta de material", this);
    private TTextField txtFraseRecoleta = new TTextField();
    private JButton buttonCamposRecoleta = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

    private JCheckBox checkResumoFinanceiro = ComponenteFactory.novoJCheckBox("Enviar SMS de resumo financeiro", this);
    /**
     * Holds the phone list for the financial summary; montaTela makes it read-only, so it changes
     * only through the TelefonesResumo dialog or setFonesResumoFinanceiro.
     */
    private TTextField textFonesResumoFinanceiro = new TTextField();
    private JButton buttonFonesResumoFinanceiro = ComponenteFactory.novoJButton("...", this, "Configure os telefones que podem receber mensagens de resumo financeiro");

    private JCheckBox checkRequisicao = ComponenteFactory.novoJCheckBox("Enviar SMS de requisição", this);
    private TTextField textFraseRequisicao = new TTextField();
    private JButton buttonCamposRequisicao = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

    private JCheckBox checkAgendamento = ComponenteFactory.novoJCheckBox("Enviar SMS do agendamento", this);
    private TTextField textFraseAgendamento = new TTextField();
    private JButton buttonCamposAgendamento = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

    private JCheckBox checkAvisoAgendamento = ComponenteFactory.novoJCheckBox("Enviar SMS de aviso de agendamento", this);
    /**
     * Holds the reminder days as text, such as "1; 3; 7; ", filled only by
     * setTextAvisoAgendamento.
     */
    private TTextField textFraseAvisoAgendamento = new TTextField();
    private JButton buttonAvisoAgendamento = ComponenteFactory.novoJButton("...", this);

    /**
     * Five-column hour fields; their text is checked with Funcoes.verificaHora both in
     * validaCampos and in each getter.
     */
    private TTextField textHoraEnviarSMSResumo = new TTextField(5, TTextField.HORA);
    private TTextField textHoraInicial = new TTextField(5, TTextField.HORA);
    private TTextField textHoraFinal = new TTextField(5, TTextField.HORA);
    private TTextField textHoraEnvioSMSAniversario = new TTextField(5, TTextField.HORA);
    private TTextField textHoraEnvioSMSAgendamento = new TTextField(5, TTextField.HORA);

    private JLabel labelHoraAniversario = new JLabel("Horário para enviar SMS de aniversário:");
    private JLabel labelHoraAgendamento = new JLabel("Horário para enviar SMS de agendamento:");

    /**
     * True only after OK passes validaCampos; Cancel sets it back to false.
     */
    private boolean ok = false;
    /**
     * Passed to AvisoAgendamentoSMS.adicionaMensagemGrid, so it must be set before the reminder
     * dialog is opened.
     */
    private String filial = "";
    /**
     * Created on demand by the checkbox or by configuraAvisosSMS and dropped when the reminder
     * checkbox is cleared; the next open then starts from a fresh instance.
     */
    private AvisoAgendamentoSMS avisoAgendamentoSMS = null;
    /**
     * Reminder message records last accepted from AvisoAgendamentoSMS or given by the caller; null
     * until one of them sets it.
     */
    private List<Registro> mensagemSMSAvisoAgendamento = null;
    /**
     * Popup listing the field names of camposDisponiveis; each item routes back to
     * actionPerformed.
     */
    private JPopupMenu menuCampos = new JPopupMenu();
    /**
     * Text field where a chosen menu item's bracketed field name is inserted at the caret.
     */
    private TTextField campoParaAdicionar = null;

    /**
     * Field names offered to every EditorSMS and, in this order, as items of menuCampos.
     */
    public static final String[] camposDisponiveis = {"codigoPaciente", "cpfPaciente", "senhaWebPaciente",
            "nomePaciente", "codigoRequisicao", "senhaWebRequisicao", "dataRequisicao", "dataEntregaPrevistaRequisicao",
            "horaEntregaPrevistaRequisicao", "codigoPacienteWeb", "dataHoraAgenda", "primeiroNomePaciente",
            "nomeSocialPaciente", "primeiroNomeSocialPaciente", "codigoConvenio"};


    /**
     * Builds the components only; no setting is loaded here, so the caller fills the dialog
     * through the setters before showing it.
     */
    public ConfiguradorDadosSMS(Frame owner) {
        super(owner, "Dados SMS");

        montaTela();
    }


    /**
     * Sizes the dialog, adds every component to the absolute-layout panel, places each with
     * setBounds, and fills the field menu.
     */
    private void montaTela() {
        this.setLayout(new BorderLayout());
        // Fixed 710x500 with resizing off, so the 680-pixel-wide rows placed below always fit.
        this.setSize(710, 500);
        // Runs after setSize so the centering uses the final size.
        this.setLocationRelativeTo(this.getParent());
        // Being modal makes the caller's setVisible(true) block until OK or Cancel hides the
        // dialog, so ok() can be read right after.
        this.setModal(true);
        this.setResizable(false);
        this.add(panelCentral, BorderLayout.CENTER);
        this.add(panelBotoes, BorderLayout.SOUTH);

        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);

        panelCentral.add(txtFraseAniversario);
        panelCentral.add(txtFraseResultado);
        panelCentral.add(txtFraseSenhaWeb);
        panelCentral.add(txtFraseRecoleta);
        panelCentral.add(textFraseRequisicao);
        panelCentral.add(textFraseAgendamento);
        panelCentral.add(textFraseAvisoAgendamento);
        panelCentral.add(checkAniversario);
        panelCentral.add(checkResultados);
        panelCentral.add(checkAgruparMultiguia);
        panelCentral.add(checkSenhaWeb);
        panelCentral.add(checkRecoleta);
        panelCentral.add(checkRequisicao);
        panelCentral.add(checkAgendamento);
        panelCentral.add(checkAvisoAgendamento);
        panelCentral.add(buttonCamposAniversario);
        panelCentral.add(buttonCamposResultado);
        panelCentral.add(buttonCamposSenhaWeb);
        panelCentral.add(buttonCamposRecoleta);
        panelCentral.add(buttonCamposRequisicao);
        panelCentral.add(buttonCamposAgendamento);
        panelCentral.add(buttonAvisoAgendamento);
        panelCentral.add(textHoraEnvioSMSAgendamento);
        panelCentral.add(checkResumoFinanceiro);
        panelCentral.add(textFonesResumoFinanceiro);
        panelCentral.add(buttonFonesResumoFinanceiro);
        panelCentral.add(textHoraEnviarSMSResumo);
        panelCentral.add(textHoraInicial);
        panelCentral.add(textHoraFinal);
        panelCentral.add(textHoraEnvioSMSAniversario);

        
        // Each message row follows the same pattern: checkbox at y, a 652-wide text field at y+18
        // starting at x=8, and a 20x20 "..." button at x=660, right where the text field ends.
        checkAniversario.setBounds(new Rectangle(5, 12, 300, 15));
        txtFraseAniversario.setBounds(new Rectangle(8, 30, 652, 20));
        buttonCamposAniversario.setBounds(new Rectangle(660, 30, 20, 20));
        // Non-focusable, so Tab moves between text fields without stopping on the small buttons.
        buttonCamposAniversario.setFocusable(false);

        checkResultados.setBounds(new Rectangle(5, 52, 300, 15));
        checkAgruparMultiguia.setBounds(new Rectangle(305, 52, 300, 15));
        txtFraseResultado.setBounds(new Rectangle(8, 70, 652, 20));
        buttonCamposResultado.setBounds(new Rectangle(660, 70, 20, 20));
        buttonCamposResultado.setFocusable(false);

        checkSenhaWeb.setBounds(new Rectangle(5, 92, 300, 15));
        txtFraseSenhaWeb.setBounds(new Rectangle(8, 110, 652, 20));
        buttonCamposSenhaWeb.setBounds(new Rectangle(660, 110, 20, 20));
        buttonCamposSenhaWeb.setFocusable(false);

        checkRecoleta.setBounds(new Rectangle(5, 132, 360, 15));
        txtFraseRecoleta.setBounds(new Rectangle(8, 150, 652, 20));
        buttonCamposRecoleta.setBounds(new Rectangle(660, 150, 20, 20));
        buttonCamposRecoleta.setFocusable(false);

        checkResumoFinanceiro.setBounds(new Rectangle(5, 172, 360, 15));
        textFonesResumoFinanceiro.setBounds(8, 190, 652, 20);
        buttonFonesResumoFinanceiro.setBounds(new Rectangle(660, 190, 20, 20));
        buttonFonesResumoFinanceiro.setFocusable(false);

        checkRequisicao.setBounds(5, 212, 360, 15);
        textFraseRequisicao.setBounds(8, 230, 652, 20);
        buttonCamposRequisicao.setBounds(660, 230, 20, 20);
        buttonCamposRequisicao.setFocusable(false);

        checkAgendamento.setBounds(new Rectangle(5, 252, 360, 15));
        textFraseAgendamento.setBounds(new Rectangle(8, 268, 652, 20));
        buttonCamposAgendamento.setBounds(new Rectangle(660, 268, 20, 20));
        buttonCamposAgendamento.setFocusable(false);

        checkAvisoAgendamento.setBounds(5, 292, 360, 15);
        textFraseAvisoAgendamento.setBounds(8, 308, 652, 20);
        // Read-only because its text is a summary of days built by setTextAvisoAgendamento, not
        // something the user types.
        textFraseAvisoAgendamento.setEditable(false);
        buttonAvisoAgendamento.setBounds(660, 308, 20, 20);
        buttonAvisoAgendamento.setFocusable(false);

        labelHoraAgendamento.setBounds(new Rectangle(5, 330, 260, 20));
        this.panelCentral.add(labelHoraAgendamento);
        textHoraEnvioSMSAgendamento.setBounds(new Rectangle(260, 330, 70, 20));
        // Takes the checkbox state at build time; afterwards the checkbox handler and
        // setAvisoAgendamento keep the two in step.
        textHoraEnvioSMSAgendamento.setEnabled(checkAvisoAgendamento.isSelected());

        textFonesResumoFinanceiro.setEditable(false);
        JLabel lab1 = new JLabel("Horário para gerar o resumo financeiro:");
        lab1.setBounds(new Rectangle(5, 352, 260, 20));
        panelCentral.add(lab1);
        // All hour fields share x=260, lining up in one column under the row labels.
        textHoraEnviarSMSResumo.setBounds(260, 352, 70, 20);
        textHoraEnviarSMSResumo.setEnabled(checkResumoFinanceiro.isSelected());

        labelHoraAniversario.setBounds(new Rectangle(5, 374, 260, 20));
        // Only the hour fields are disabled here from their checkboxes; the phrase fields and
        // buttons stay enabled until the matching boolean setter or checkbox event runs.
        textHoraEnvioSMSAniversario.setEnabled(checkAniversario.isSelected());
        this.panelCentral.add(labelHoraAniversario);
        textHoraEnvioSMSAniversario.setBounds(260, 374, 70, 20);

        JLabel lab = new JLabel("Hora inicial:");
        lab.setBounds(new Rectangle(5, 396, 90, 20));
        this.panelCentral.add(lab);
        // Start and end hours share row y=396, the start field at x=82 and the end field at x=260
        // under the other hour fields.
        textHoraInicial.setBounds(82, 396, 70, 20);
        JLabel lab2 = new JLabel("Hora final:");
        lab2.setBounds(new Rectangle(187, 396, 80, 20));
        this.panelCentral.add(lab2);
        textHoraFinal.setBounds(260, 396, 70, 20);

        // Adiciona no menu os campos que podem ser usados
        for (String c : camposDisponiveis) {
            // Each item shows the bare field name; the handler wraps it in brackets when
            // inserting.
            JMenuItem item = new JMenuItem(c);
            menuCampos.add(item);
            item.addActionListener(this);
        }
    }


    /**
     * Dispatches on the event source: menu items, OK, Cancel, the "..." buttons and the
     * checkboxes, each with its own branch.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // A menu item inserts its name in brackets, e.g. "[nomePaciente]", at the caret of
        // campoParaAdicionar; any exception from the insertion is ignored.
        if (e.getSource() instanceof JMenuItem) {
            try {
                this.campoParaAdicionar.getDocument().insertString(campoParaAdicionar.getCaretPosition(), "["+((JMenuItem) e.getSource()).getText()+"]", null);
            } catch (Exception ex) {}
        } else if (e.getSource() == buttonCancelar) {
            // Cancel clears ok before hiding, so the caller sees a cancelled edit even if an
            // earlier OK had succeeded.
            ok = false;
            this.setVisible(false);
        } else if (e.getSource() == buttonCamposAniversario) {
            // The template editor gets the field list and the current template; its result is read
            // right after setVisible returns.
            EditorSMS editor = new EditorSMS(this, CONFIGURANDO_CAMPOS, true);
            editor.setCampoDoBanco(camposDisponiveis);
            editor.setFormato(fraseAniversario);
            editor.setVisible(true);
            // On cancel in the editor, both the text field and the stored template keep their old
            // values.
            if (editor.ok()) {
                // The confirmation text is set even when the editor returns an empty template;
                // validaCampos then still rejects it through the StringUtil.isEmpty check.
                txtFraseAniversario.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
                fraseAniversario = editor.getFormato();
            }
        } else if (e.getSource() == buttonCamposResultado) {
            EditorSMS editor = new EditorSMS(this, CONFIGURANDO_CAMPOS, true);
            editor.setCampoDoBanco(camposDisponiveis);
            editor.setFormato(fraseResultado);
            editor.setVisible(true);
            if (editor.ok()) {
                txtFraseResultado.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
                fraseResultado = editor.getFormato();
            }
        } else if (e.getSource() == buttonCamposSenhaWeb) {
            EditorSMS editor = new EditorSMS(this, CONFIGURANDO_CAMPOS, true);
            editor.setCampoDoBanco(camposDisponiveis);
            editor.setFormato(fraseSenhaWeb);
            editor.setVisible(true);
            if (editor.ok()) {
                txtFraseSenhaWeb.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
                fraseSenhaWeb = editor.getFormato();
            }
        } else if (e.getSource() == buttonCamposRecoleta) {
            EditorSMS editor = new EditorSMS(this, CONFIGURANDO_CAMPOS, true);
            editor.setCampoDoBanco(camposDisponiveis);
            editor.setFormato(fraseRecoleta);
            editor.setVisible(true);
            if (editor.ok()) {
                txtFraseRecoleta.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
                fraseRecoleta = editor.getFormato();
            }
        } else if (e.getSource() == buttonCamposRequisicao) {
            EditorSMS editor = new EditorSMS(this, CONFIGURANDO_CAMPOS, true);
            editor.setCampoDoBanco(camposDisponiveis);
            editor.setFormato(fraseRequisicao);
            editor.setVisible(true);
            if (editor.ok()) {
                textFraseRequisicao.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
                fraseRequisicao = editor.getFormato();
            }
        } else if (e.getSource() == checkAniversario) {
            // Each checkbox enables or disables the controls of its own row, matching what the
            // boolean setters do.
            txtFraseAniversario.setEnabled(checkAniversario.isSelected());
            buttonCamposAniversario.setEnabled(checkAniversario.isSelected());
            textHoraEnvioSMSAniversario.setEnabled(checkAniversario.isSelected());
        } else if (e.getSource() == checkResultados) {
            // Turning results off also disables the multi-guide grouping option that depends on
            // it.
            checkAgruparMultiguia.setEnabled(checkResultados.isSelected());
            txtFraseResultado.setEnabled(checkResultados.isSelected());
            buttonCamposResultado.setEnabled(checkResultados.isSelected());
        } else if (e.getSource() == checkSenhaWeb) {
            txtFraseSenhaWeb.setEnabled(checkSenhaWeb.isSelected());
            buttonCamposSenhaWeb.setEnabled(checkSenhaWeb.isSelected());
        } else if (e.getSource() == checkRecoleta) {
            txtFraseRecoleta.setEnabled(checkRecoleta.isSelected());
            buttonCamposRecoleta.setEnabled(checkRecoleta.isSelected());
        } else if (e.getSource() == checkRequisicao) {
            textFraseRequisicao.setEnabled(checkRequisicao.isSelected());
            buttonCamposRequisicao.setEnabled(checkRequisicao.isSelected());
        } else if (e.getSource() == checkResumoFinanceiro) {
            textFonesResumoFinanceiro.setEnabled(checkResumoFinanceiro.isSelected());
            buttonFonesResumoFinanceiro.setEnabled(checkResumoFinanceiro.isSelected());
            textHoraEnviarSMSResumo.setEnabled(checkResumoFinanceiro.isSelected());
        } else if (e.getSource() == checkAgendamento) {
            textFraseAgendamento.setEnabled(checkAgendamento.isSelected());
            buttonCamposAgendamento.setEnabled(checkAgendamento.isSelected());
        } else if (e.getSource() == checkAvisoAgendamento) {
            textFraseAvisoAgendamento.setEnabled(checkAvisoAgendamento.isSelected());
            buttonAvisoAgendamento.setEnabled(checkAvisoAgendamento.isSelected());
            textHoraEnvioSMSAgendamento.setEnabled(checkAvisoAgendamento.isSelected());
            // Selecting the reminder creates a new AvisoAgendamentoSMS; clearing it drops the
            // instance, while the stored messages and days text are kept.
            if (checkAvisoAgendamento.isSelected()) {
                avisoAgendamentoSMS = AvisoAgendamentoSMS.novaInstancia(this);
            } else {
                avisoAgendamentoSMS = null;
            }
        } else if (e.getSource() == buttonFonesResumoFinanceiro) {
            // novaInstancia may return null, in which case the button does nothing.
            TelefonesResumo fo = TelefonesResumo.novaInstancia(this);
            if (fo != null) {
                // Seeds the phone dialog with the current list, and copies the edited list back
                // only when it reports OK.
                fo.setTelefones(textFonesResumoFinanceiro.getText());
                fo.setVisible(true);
                if (fo.getOK()) {
                    textFonesResumoFinanceiro.setText(fo.getTelefones());
                }
            }
        } else if (e.getSource() == buttonAvisoAgendamento) {
            // Opens the reminder dialog, creating it first if needed.
            configuraAvisosSMS();
        } else if (e.getSource() == buttonCamposAgendamento) {
            EditorSMS editor = new EditorSMS(this, CONFIGURANDO_CAMPOS, true);
            editor.setCampoDoBanco(camposDisponiveis);
            editor.setFormato(fraseAgendamento);
            editor.setVisible(true);
            if (editor.ok()) {
                textFraseAgendamento.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
                fraseAgendamento = editor.getFormato();
            }
        } else if (e.getSource() == buttonSalvar) {
            // Validation shows its own warning on failure; the dialog is hidden only when ok
            // becomes true, otherwise it stays open for correction.
            ok = validaCampos();
            this.setVisible(!ok);
        }
    }


    /**
     * Checks the settings in a fixed order and stops at the first failure, showing a warning and,
     * for most checks, selecting and focusing the offending field; returns true only when every
     * check passes.
     */
    private boolean validaCampos() {
        // Checks the visible text and the frase* template: an enabled message needs the
        // confirmation text and the template, set by the editor or a setter, to be present.
        if (checkAniversario.isSelected() && (Funcoes.textoVazio(txtFraseAniversario.getText()) || StringUtil.isEmpty(fraseAniversario))) {
            Funcoes.mensagem(this, "Frase para SMS de aniversário não preenchida.", JOptionPane.WARNING_MESSAGE);
            txtFraseAniversario.selectAll();
            txtFraseAniversario.grabFocus();
            return false;
        }

        // Same rule as for the birthday row: an enabled message needs both its confirmation text
        // and its template.
        if (checkResultados.isSelected() && (Funcoes.textoVazio(txtFraseResultado.getText()) || StringUtil.isEmpty(fraseResultado))) {
            Funcoes.mensagem(this, "Frase para SMS de resultados não preenchida.", JOptionPane.WARNING_MESSAGE);
            txtFraseResultado.selectAll();
            txtFraseResultado.grabFocus();
            return false;
        }

        if (checkSenhaWeb.isSelected() && (Funcoes.textoVazio(txtFraseSenhaWeb.getText()) || StringUtil.isEmpty(fraseSenhaWeb))) {
            Funcoes.mensagem(this, "Frase para SMS de senha web não preenchida.", JOptionPane.WARNING_MESSAGE);
            txtFraseSenhaWeb.selectAll();
            txtFraseSenhaWeb.grabFocus();
            return false;
        }

        if (checkRecoleta.isSelected() && (Funcoes.textoVazio(txtFraseRecoleta.getText()) || StringUtil.isEmpty(fraseRecoleta))) {
            Funcoes.mensagem(this, "Frase para SMS de recoleta não preenchida.", JOptionPane.WARNING_MESSAGE);
            txtFraseRecoleta.selectAll();
            txtFraseRecoleta.grabFocus();
            return false;
        }

        if (checkRequisicao.isSelected() && (Funcoes.textoVazio(textFraseRequisicao.getText()) || StringUtil.isEmpty(fraseRequisicao))) {
            Funcoes.mensagem(this, "Frase para SMS de requisição não preenchida.", JOptionPane.WARNING_MESSAGE);
            textFraseRequisicao.selectAll();
            textFraseRequisicao.grabFocus();
            return false;
        }

        if (checkAgendamento.isSelected() && (Funcoes.textoVazio(textFraseAgendamento.getText()) || StringUtil.isEmpty(fraseAgendamento))) {
            Funcoes.mensagem(this, "Frase para SMS do agendamento não preenchida.", JOptionPane.WARNING_MESSAGE);
            textFraseAgendamento.selectAll();
            textFraseAgendamento.grabFocus();
            return false;
        }

        // The phone list is required when the summary is on; no field is focused because the list
        // is read-only.
        if (checkResumoFinanceiro.isSelected() && Funcoes.textoVazio(textFonesResumoFinanceiro.getText())) {
            Funcoes.mensagem(this, "Nenhum telefone para enviar a mensagem de resumo financeiro foi informado.", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // The summary hour may be blank, but if given it must be a valid hour.
        if (checkResumoFinanceiro.isSelected() && !Funcoes.textoVazio(textHoraEnviarSMSResumo.getText()) && !Funcoes.verificaHora(textHoraEnviarSMSResumo.getText())) {
            Funcoes.mensagem(this, "Hora para enviar resumo financeiro incorreta.", JOptionPane.WARNING_MESSAGE);
            textHoraEnviarSMSResumo.selectAll();
            textHoraEnviarSMSResumo.grabFocus();
            return false;
        }

        // The window check runs only when the summary hour, start and end all pass verificaHora;
        // it fails when comparaHora of the summary hour against the start is negative or against
        // the end is positive, so a zero result at either end passes.
        if (checkResumoFinanceiro.isSelected() && Funcoes.verificaHora(textHoraEnviarSMSResumo.getText()) && Funcoes.verificaHora(textHoraInicial.getText()) && Funcoes.verificaHora(textHoraFinal.getText()) &&
                (Funcoes.comparaHora(textHoraEnviarSMSResumo.getText(), textHoraInicial.getText()) < 0 || Funcoes.comparaHora(textHoraEnviarSMSResumo.getText(), textHoraFinal.getText()) > 0)) {
            Funcoes.mensagem(this, "A hora informada para gerar o resumo financeiro esta fora do intervalo de horário para enviar SMS.", JOptionPane.WARNING_MESSAGE);
            textHoraEnviarSMSResumo.selectAll();
            textHoraEnviarSMSResumo.grabFocus();
            return false;
        }

        // Start and end hours are optional, but if filled they must be valid; these checks run
        // whether or not any message is enabled.
        if (!Funcoes.textoVazio(textHoraInicial.getText()) && !Funcoes.verificaHora(textHoraInicial.getText())) {
            Funcoes.mensagem(this, "Hora inicial incorreta.", JOptionPane.WARNING_MESSAGE);
            textHoraInicial.selectAll();
            textHoraInicial.grabFocus();
            return false;
        }

        if (!Funcoes.textoVazio(textHoraFinal.getText()) && !Funcoes.verificaHora(textHoraFinal.getText())) {
            Funcoes.mensagem(this, "Hora final incorreta.", JOptionPane.WARNING_MESSAGE);
            textHoraFinal.selectAll();
            textHoraFinal.grabFocus();
            return false;
        }

        // The birthday hour is checked even when birthday messages are off.
        if (!Funcoes.textoVazio(textHoraEnvioSMSAniversario.getText()) && !Funcoes.verificaHora(textHoraEnvioSMSAniversario.getText())) {
            Funcoes.mensagem(this, "Hora para envio de SMS de aniversário incorreta.", JOptionPane.WARNING_MESSAGE);
            textHoraEnvioSMSAniversario.selectAll();
            textHoraEnvioSMSAniversario.grabFocus();
            return false;
        }

        // With the reminder on and days configured, a valid sending hour is required; this warning
        // focuses nothing.
        if (checkAvisoAgendamento.isSelected() && !Funcoes.textoVazio(textFraseAvisoAgendamento.getText()) && (Funcoes.textoVazio(textHoraEnvioSMSAgendamento.getText()) || !Funcoes.verificaHora(textHoraEnvioSMSAgendamento.getText()))) {
            Funcoes.mensagem(this, "Hora para envio SMS de agendamento não preenchida ou incorreta.", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // With the reminder on and no days configured this fails, so an enabled reminder always
        // needs at least one day and, through the previous check, a valid hour.
        if (checkAvisoAgendamento.isSelected() && Funcoes.textoVazio(textFraseAvisoAgendamento.getText())) {
            Funcoes.mensagem(this, "Frase para SMS de aviso de agendamento não preenchida.", JOptionPane.WARNING_MESSAGE);
            textFraseAvisoAgendamento.selectAll();
            textFraseAvisoAgendamento.grabFocus();
            return false;
        }

        return true;
    }


    /**
     * Lazily creates the reminder dialog, loads the messages of the current filial into its grid,
     * and on OK stores the returned records and shows their sorted days.
     */
    private void configuraAvisosSMS() {
        // novaInstancia may also return null, so the second test guards the rest.
        if (avisoAgendamentoSMS == null) {
            avisoAgendamentoSMS = AvisoAgendamentoSMS.novaInstancia(this);
        }
        if (avisoAgendamentoSMS != null) {
            // Uses getFilial(), which is "" unless setFilial was called first.
            avisoAgendamentoSMS.adicionaMensagemGrid(getFilial());
            avisoAgendamentoSMS.setVisible(true);
            if (avisoAgendamentoSMS.getOK()) {
                // The stored records and the days text come from the same getMensagensSMS result,
                // so they describe the same configuration.
                this.setMensagensAvisoAgendamento(avisoAgendamentoSMS.getMensagensSMS());
                this.setTextAvisoAgendamento(retornaDiasRegistro(avisoAgendamentoSMS.getMensagensSMS()));
            }
        }
    }


    /**
     * Collects the "dias" value of each record as an Integer and sorts ascending, keeping
     * duplicates; e.g. "7", "1", "3" give [1, 3, 7].
     */
    private ArrayList<Integer> retornaDiasRegistro(ArrayList<Registro> lista) {
        ArrayList<Integer> diasConfigurados = new ArrayList<>();
        for (Registro reg : lista) {
            // The value is cast to String and parsed, so a value that is not a String throws
            // ClassCastException and a non-numeric or null one throws NumberFormatException.
            diasConfigurados.add(Integer.valueOf((String) reg.getValor("dias")));
        }
        Collections.sort(diasConfigurados);
        return diasConfigurados;
    }


    /**
     * Result of the last OK or Cancel; false if neither was pressed.
     */
    public boolean ok() {
        return ok;
    }



    public boolean isAniversario() {
        return checkAniversario.isSelected();
    }



    /**
     * Selects the checkbox and enables or disables its row, including the birthday hour field;
     * setSelected alone does not fire the action listener, so this syncing is done here.
     */
    public void setAniversario(boolean aniversario) {
        checkAniversario.setSelected(aniversario);
        txtFraseAniversario.setEnabled(aniversario);
        buttonCamposAniversario.setEnabled(aniversario);
        textHoraEnvioSMSAniversario.setEnabled(aniversario);
    }



    public String getFraseAniversario() {
        return fraseAniversario;
    }



    /**
     * Stores the template; null or empty leaves the text field as it was, so an earlier
     * confirmation text is not cleared.
     */
    public void setFraseAniversario(String fraseAniversario) {
        this.fraseAniversario = fraseAniversario;
        if (!StringUtil.isEmpty(fraseAniversario)) {
            txtFraseAniversario.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
        }
    }



    public boolean isResultado() {
        return checkResultados.isSelected();
    }



    /**
     * Also enables or disables the grouping option, as the checkbox handler does.
     */
    public void setResultado(boolean resultado) {
        checkResultados.setSelected(resultado);
        checkAgruparMultiguia.setEnabled(resultado);
        txtFraseResultado.setEnabled(resultado);
        buttonCamposResultado.setEnabled(resultado);
    }



    public boolean isAgruparMultiguia() {
        return checkAgruparMultiguia.isSelected();
    }



    /**
     * Sets only the selection; its enabled state follows setResultado.
     */
    public void setAgruparMultiguia(boolean agrupar) {
        checkAgruparMultiguia.setSelected(agrupar);
    }



    public String getFraseResultado() {
        return fraseResultado;
    }



    public void setFraseResultados(String fraseResultado) {
        this.fraseResultado = fraseResultado;
        if (!StringUtil.isEmpty(fraseResultado)) {
            txtFraseResultado.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
        }
    }



    public boolean isSenhaWeb() {
        return checkSenhaWeb.isSelected();
    }



    public void setSenhaWeb(boolean senhaWeb) {
        checkSenhaWeb.setSelected(senhaWeb);
        txtFraseSenhaWeb.setEnabled(senhaWeb);
        buttonCamposSenhaWeb.setEnabled(senhaWeb);
    }



    public String getFraseSenhaWeb() {
        return fraseSenhaWeb;
    }



    public void setFraseSenhaWeb(String fraseSenhaWeb) {
        this.fraseSenhaWeb = fraseSenhaWeb;
        if (!StringUtil.isEmpty(fraseSenhaWeb)) {
            txtFraseSenhaWeb.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
        }
    }



    public boolean isRecoleta() {
        return checkRecoleta.isSelected();
    }



    public void setRecoleta(boolean recoleta) {
        checkRecoleta.setSelected(recoleta);
        txtFraseRecoleta.setEnabled(recoleta);
        buttonCamposRecoleta.setEnabled(recoleta);
    }



    public String getFraseRecoleta() {
        return fraseRecoleta;
    }



    public void setFraseRecoleta(String fraseRecoleta) {
        this.fraseRecoleta = fraseRecoleta;
        if (!StringUtil.isEmpty(fraseRecoleta)) {
            txtFraseRecoleta.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
        }
    }



    public boolean isResumoFinanceiro() {
        return checkResumoFinanceiro.isSelected();
    }



    /**
     * Enables the phone field, its button and the summary hour field together.
     */
    public void setResumoFinanceiro(boolean resumo) {
        checkResumoFinanceiro.setSelected(resumo);
        textFonesResumoFinanceiro.setEnabled(resumo);
        buttonFonesResumoFinanceiro.setEnabled(resumo);
        textHoraEnviarSMSResumo.setEnabled(resumo);
    }



    public String getFonesResumoFinanceiro() {
        return textFonesResumoFinanceiro.getText();
    }



    /**
     * Sets the text directly, bypassing the read-only state of the field.
     */
    public void setFonesResumoFinanceiro(String fones) {
        textFonesResumoFinanceiro.setText(fones);
    }



    /**
     * Formats the Date with HH:mm, e.g. 09:30; null clears the field.
     */
    public void setHoraAgendamento(Date hora) {
        if (hora != null) {
            textHoraEnvioSMSAgendamento.setText(Funcoes.formataData(FORMATO_HORA, hora));
        } else {
            textHoraEnvioSMSAgendamento.clear();
        }
    }



    public void setHoraInicial(Date hora) {
        if (hora != null) {
            textHoraInicial.setText(Funcoes.formataData(FORMATO_HORA, hora));
        } else {
            textHoraInicial.clear();
        }
    }



    public void setHoraFinal(Date hora) {
        if (hora != null) {
            textHoraFinal.setText(Funcoes.formataData(FORMATO_HORA, hora));
        } else {
            textHoraFinal.clear();
        }
    }



    public void setHoraSMSEnvioAniversario(Date hora) {
        if (hora != null) {
            textHoraEnvioSMSAniversario.setText(Funcoes.formataData(FORMATO_HORA, hora));
        } else {
            textHoraEnvioSMSAniversario.clear();
        }
    }



    /**
     * Returns null when the text does not pass verificaHora, including a blank field; otherwise
     * the parsed time.
     */
    public Date getHoraInicial() {
        if (Funcoes.verificaHora(textHoraInicial.getText())) {
            return Funcoes.stringToTime(textHoraInicial.getText());
        }
        return null;
    }



    public Date getHoraFinal() {
        if (Funcoes.verificaHora(textHoraFinal.getText())) {
            return Funcoes.stringToTime(textHoraFinal.getText());
        }
        return null;
    }



    public Date getHoraAgendamento() {
        if (Funcoes.verificaHora(textHoraEnvioSMSAgendamento.getText())) {
            return Funcoes.stringToTime(textHoraEnvioSMSAgendamento.getText());
        }
        return null;
    }



    public Date getHoraSMSEnvioAniversario() {
        if (Funcoes.verificaHora(textHoraEnvioSMSAniversario.getText())) {
            return Funcoes.stringToTime(textHoraEnvioSMSAniversario.getText());
        }
        return null;
    }



    public Date getHoraEnviarSMSResumoFinanceiro() {
        if (Funcoes.verificaHora(textHoraEnviarSMSResumo.getText())) {
            return Funcoes.stringToTime(textHoraEnviarSMSResumo.getText());
        }
        return null;
    }



    public void setHoraEnviarSMSResumoFinanceiro(Date hora) {
        if (hora != null) {
            textHoraEnviarSMSResumo.setText(Funcoes.formataData(FORMATO_HORA, hora));
        } else {
            textHoraEnviarSMSResumo.clear();
        }
    }



    public boolean isRequisicao() {
        return checkRequisicao.isSelected();
    }



    public boolean isAgendamento() {
        return checkAgendamento.isSelected();
    }



    public boolean isAvisoAgendamento() {
        return checkAvisoAgendamento.isSelected();
    }



    public void setRequisicao(boolean ativar) {
        checkRequisicao.setSelected(ativar);
        textFraseRequisicao.setEnabled(ativar);
        buttonCamposRequisicao.setEnabled(ativar);
    }



    public void setAgendamento(boolean ativar) {
        checkAgendamento.setSelected(ativar);
        textFraseAgendamento.setEnabled(ativar);
        buttonCamposAgendamento.setEnabled(ativar);
    }



    /**
     * Only syncs the controls; unlike the checkbox event, it does not create or drop the
     * AvisoAgendamentoSMS instance.
     */
    public void setAvisoAgendamento(boolean ativar) {
        checkAvisoAgendamento.setSelected(ativar);
        textFraseAvisoAgendamento.setEnabled(ativar);
        buttonAvisoAgendamento.setEnabled(ativar);
        textHoraEnvioSMSAgendamento.setEnabled(ativar);
    }



    /**
     * Joins the days with "; " after each one, e.g. [1, 3, 7] gives "1; 3; 7; "; an empty list
     * clears the field; the list must not be null since isEmpty is called on it.
     */
    public void setTextAvisoAgendamento(List<Integer> diasConfigurados) {
        String dias = "";
        if (!diasConfigurados.isEmpty()) {
            for (Integer d : diasConfigurados) {
                dias = dias + String.valueOf(d) + "; ";
            }
            textFraseAvisoAgendamento.setText(dias);
        } else {
            textFraseAvisoAgendamento.setText("");
        }
    }



    /**
     * Keeps the list reference as given; the dialog updates it only when the reminder dialog
     * returns OK.
     */
    public void setMensagensAvisoAgendamento(List<Registro> lista) {
        mensagemSMSAvisoAgendamento = lista;
    }



    /**
     * Returns the records last set or accepted, or null if none was.
     */
    public List<Registro> getMensagensAvisoAgendamento() {
        return mensagemSMSAvisoAgendamento;
    }



    public String getFraseRequisicao() {
        return fraseRequisicao;
    }



    public void setFraseRequisicao(String fraseRequisicao) {
        this.fraseRequisicao = fraseRequisicao;
        if (!StringUtil.isEmpty(fraseRequisicao)) {
            textFraseRequisicao.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
        }
    }



    public String getFraseAgendamento() {
        return fraseAgendamento;
    }



    public void setFraseAgendamento(String fraseAgendamento) {
        this.fraseAgendamento = fraseAgendamento;
        if (!StringUtil.isEmpty(fraseAgendamento)) {
            textFraseAgendamento.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
        }
    }



    public String getFilial() {
        return filial;
    }



    /**
     * Should be called before the dialog is shown, since configuraAvisosSMS reads it when the
     * reminder dialog opens.
     */
    public void setFilial(String filial) {
        this.filial = filial;
    }

} // fim da classe ConfiguradorDadosSMS
