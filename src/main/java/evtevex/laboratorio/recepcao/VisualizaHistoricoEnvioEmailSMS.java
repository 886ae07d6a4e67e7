/*
 * Shows the email and SMS sending logs of one patient side by side in a modal dialog, each in its
 * own scroll pane. Only a "Fechar" button is visible, because OK is hidden. The caller must set
 * the branch and patient codes before calling carregaLogEmailSms, since that method reads them to
 * fill both panels.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.recepcao.panel.log.email.PanelLogEmail;
import evtevex.laboratorio.recepcao.panel.log.sms.PanelLogSms;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Mostra o log de envio de email+sms em uma tela de diálogo.
 */
public class VisualizaHistoricoEnvioEmailSMS extends AbstractDialogoOKCancelar {

    private static final String TITULO = "Histórico de Envio (Email/SMS)";

    // ATRIBUTOS DA TABELA A SER USADO NO DIÁLOGO
    private String filial;
    /**
     * The branch and patient codes stay null until their setters run. The load methods read them
     * through the getters.
     */
    private String codigoPaciente;

    private JScrollPane scrollPaneEmail;
    private PanelLogEmail panelEmail;
    private JScrollPane scrollPaneSms;
    private PanelLogSms panelSms;

    /**
     * A Dialog or Frame parent picks the matching constructor. Anything else, including null,
     * gives null.
     */
    public static VisualizaHistoricoEnvioEmailSMS novaInstancia(Object parent) {
        if (parent instanceof Dialog) {
            return new VisualizaHistoricoEnvioEmailSMS((Dialog) parent, TITULO);
        } else if (parent instanceof Frame) {
            return new VisualizaHistoricoEnvioEmailSMS((Frame) parent, TITULO);
        } else {
            return null;
        }
    }

    public VisualizaHistoricoEnvioEmailSMS(Dialog parent, String titulo) {
        super(parent, titulo);
        montaTela();
        // This runs after montaTela because centring uses the window size, and montaTela is where
        // the 750x400 size is set.
        setLocationRelativeTo(parent);
    }

    public VisualizaHistoricoEnvioEmailSMS(Frame parent, String titulo) {
        super(parent, titulo);
        montaTela();
        setLocationRelativeTo(parent);
    }

    private void montaTela() {
        JPanel panel = getPanelCentral();
        panel.setLayout(new BorderLayout());

        setResizable(false);
        setSize(new Dimension(750, 400));
        setModal(true);

        // Both log panels share this one Dimension, so each asks for 350x300. Two of them fit side
        // by side in the 750-pixel dialog.
        Dimension envioChildDimension = new Dimension(350, 300);

        // PAINEL E-MAIL ENVIADO
        this.panelEmail = new PanelLogEmail();
        panelEmail.setPreferredSize(envioChildDimension);
        panelEmail.setBorder(BorderFactory.createTitledBorder("E-MAIL"));
        scrollPaneEmail = new JScrollPane(panelEmail);

        // PAINEL SMS ENVIADO
        this.panelSms = new PanelLogSms();
        panelSms.setPreferredSize(envioChildDimension);
        panelSms.setBorder(BorderFactory.createTitledBorder("SMS"));
        scrollPaneSms = new JScrollPane(panelSms);

        this.getBotaoOK().setVisible(false);
        this.getBotaoCancelar().setText("Fechar");

        // Each wheel or arrow step scrolls 16 pixels.
        scrollPaneEmail.getVerticalScrollBar().setUnitIncrement(16);
        scrollPaneSms.getVerticalScrollBar().setUnitIncrement(16);

        // In a BorderLayout the WEST pane keeps its preferred 350-pixel width, and the SMS pane in
        // CENTER takes the rest.
        panel.add(scrollPaneEmail, BorderLayout.WEST);
        panel.add(scrollPaneSms, BorderLayout.CENTER);
    }

    /**
     * Carrega os logs de email e SMS do paciente
     */
    public void carregaLogEmailSms() {
        if (panelEmail != null) {
            // Both panels are created by montaTela in every constructor, so the null checks pass
            // once construction is done.
            carregaLogEmail();
        }
        if (panelSms != null) {
            this.carregaLogSms();
        }
    }

    private void carregaLogSms() {
        // Only the patient code is checked. The branch code is passed as it is, and it is still
        // null if setCodigoFilial was never called.
        if (!Funcoes.textoVazio(this.getCodigoPaciente())) {
            this.panelSms.carregarLog(this.getCodigoFilial(), this.getCodigoPaciente());
        }
    }

    private void carregaLogEmail() {
        if (!Funcoes.textoVazio(this.getCodigoPaciente())) {
            this.panelEmail.carregarLog(this.getCodigoFilial(), this.getCodigoPaciente());
        }
    }

    public String getCodigoFilial() {
        return filial;
    }

    public void setCodigoFilial(String filial) {
        this.filial = filial;
    }

    public String getCodigoPaciente() {
        return codigoPaciente;
    }

    public void setCodigoPaciente(String codigoPaciente) {
        this.codigoPaciente = codigoPaciente;
    }

}
