/*
 * Lets the user mark, per channel, whether automatic notices of a ready result and of a
 * recollection are blocked for a doctor, using a MedicoEnvioAutomaticoDTO supplied by the caller.
 * The constructor stores that DTO. montarTela then builds one titled panel of two checkboxes per
 * channel and preloads every checkbox from it. acaoOk copies all eight checkbox states back into
 * that same DTO object and returns true, so the caller reads the edited flags from the instance it
 * passed in. The Push panel is left out of the window when Variaveis.tipoFilialPadrao equals "A".
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.DisposeListener;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class MedicoSMSEmail
    extends AbstractDialogoOKCancelar
    implements DisposeListener, ActionListener {
  private static String TITULO = "Configurando envio automático";
  private JPanel panelSMS = new JPanel(new GridBagLayout());
  private JPanel panelEmail = new JPanel(new GridBagLayout());
  private JPanel panelPush = new JPanel(new GridBagLayout());
  private JPanel panelWhatsApp = new JPanel(new GridBagLayout());
  private JCheckBox checkBloquearSMSResultadoPronto = new
      JCheckBox("Não enviar SMS de aviso de resultado pronto");
  private JCheckBox checkBloquearSMSRecoleta = new
      JCheckBox("Não enviar SMS de aviso de recoleta");
  private JCheckBox checkBloquearEmailResultadoPronto = new
      JCheckBox("Não enviar e-mail de aviso de resultado pronto");
  private JCheckBox checkBloquearEmailRecoleta = new
      JCheckBox("Não enviar e-mail de aviso de recoleta");
  private JCheckBox checkBloquearPushResultadoPronto = new
      JCheckBox("Não enviar Push de aviso de resultado pronto");
  private JCheckBox checkBloquearPushRecoleta = new
      JCheckBox("Não enviar Push de aviso de recoleta");
  private JCheckBox checkBloquearWhatsAppResultadoPronto = new
      JCheckBox("Não enviar WhatsApp de aviso de resultado pronto");
  private JCheckBox checkBloquearWhatsAppRecoleta = new
      JCheckBox("Não enviar WhatsApp de aviso de recoleta");
  /**
   * Default instance, replaced in the constructor by the caller's DTO before the screen is built.
   */
  MedicoEnvioAutomaticoDTO medicoEnvioAutomatico = new
      MedicoEnvioAutomaticoDTO();
  /**
   * Read once per dialog; it decides whether the Push panel is shown and which window height and
   * row count are used.
   */
  private boolean isBaseAlimento = Variaveis.tipoFilialPadrao.equals("A");

  public MedicoSMSEmail(Frame pai, MedicoEnvioAutomaticoDTO
                        medicoEnvioAutomatico) {
    super(pai, TITULO);
    // Must come before montarTela, which reads the checkbox states from this field; swapping the
    // two lines would preload the checkboxes from the default DTO instead.
    this.medicoEnvioAutomatico = medicoEnvioAutomatico;
    montarTela();
    setLocationRelativeTo(pai);
  }

  /**
   * Writes every checkbox into the DTO, Push included; when the Push panel is hidden its
   * checkboxes still hold the values loaded in montarTela, so those two flags go back unchanged.
   * Always returns true.
   */
  protected boolean acaoOk() {
    medicoEnvioAutomatico.setBloquearSMSExamePronto(checkBloquearSMSResultadoPronto.isSelected());
    medicoEnvioAutomatico.setBloquearSMSRecoleta(checkBloquearSMSRecoleta.isSelected());
    medicoEnvioAutomatico.setBloquearEmailExamePronto(checkBloquearEmailResultadoPronto.isSelected());
    medicoEnvioAutomatico.setBloquearEmailRecoleta(checkBloquearEmailRecoleta.isSelected());
    medicoEnvioAutomatico.setBloquearPushExamePronto(checkBloquearPushResultadoPronto.isSelected());
    medicoEnvioAutomatico.setBloquearPushRecoleta(checkBloquearPushRecoleta.
                                                  isSelected());
    medicoEnvioAutomatico.setBloquearWhatsAppExamePronto(
        checkBloquearWhatsAppResultadoPronto.isSelected());
    medicoEnvioAutomatico.setBloquearWhatsAppRecoleta(
        checkBloquearWhatsAppRecoleta.isSelected());
    return true;
  }

  private void montarTela() {
    // Height follows the panel count: three panels of preferred height 90 fit in 290, four fit in
    // 380.
    this.setSize(new Dimension(365, isBaseAlimento ? 290 : 380));
    JPanel panelCentral = this.getPanelCentral();
    // One column with one row per channel panel; with type "A" the rows are SMS, E-mail and
    // WhatsApp, otherwise Push sits between E-mail and WhatsApp.
    panelCentral.setLayout(new GridLayout(isBaseAlimento ? 3 : 4, 1));
    panelCentral.add(panelSMS);
    panelCentral.add(panelEmail);
    if (!isBaseAlimento) {
      panelCentral.add(panelPush);
    }
    panelCentral.add(panelWhatsApp);

    // SMS
    GridBagConstraints gb = new GridBagConstraints();
    gb.gridx = 0;
    gb.gridy = 0;
    gb.fill = GridBagConstraints.BOTH;
    gb.weightx = 1.0;
    gb.weighty = 0.0;
    panelSMS.add(checkBloquearSMSResultadoPronto, gb);
    // The second checkbox goes to row 1, under the first, with the same column, fill and weights.
    gb.gridy++;
    panelSMS.add(checkBloquearSMSRecoleta, gb);
    panelSMS.setBorder(new TitledBorder("SMS"));
    panelSMS.setPreferredSize(new Dimension(355, 90));
    panelSMS.setVisible(true);
    // E-mail
    gb = new GridBagConstraints();
    gb.gridx = 0;
    gb.gridy = 0;
    gb.fill = GridBagConstraints.BOTH;
    gb.weightx = 1.0;
    gb.weighty = 0.0;
    panelEmail.add(checkBloquearEmailResultadoPronto, gb);
    gb.gridy++;
    panelEmail.add(checkBloquearEmailRecoleta, gb);
    panelEmail.setBorder(new TitledBorder("E-mail"));
    panelEmail.setPreferredSize(new Dimension(355, 90));
    panelEmail.setVisible(true);
    // Push
    gb = new GridBagConstraints();
    gb.gridx = 0;
    gb.gridy = 0;
    gb.fill = GridBagConstraints.BOTH;
    gb.weightx = 1.0;
    gb.weighty = 0.0;
    panelPush.add(checkBloquearPushResultadoPronto, gb);
    gb.gridy++;
    panelPush.add(checkBloquearPushRecoleta, gb);
    panelPush.setBorder(new TitledBorder("Push"));
    panelPush.setPreferredSize(new Dimension(355, 90));
    panelPush.setVisible(true);
    // WhatsApp
    gb = new GridBagConstraints();
    gb.gridx = 0;
    gb.gridy = 0;
    gb.fill = GridBagConstraints.BOTH;
    gb.weightx = 1.0;
    gb.weighty = 0.0;
    panelWhatsApp.add(checkBloquearWhatsAppResultadoPronto, gb);
    gb.gridy++;
    panelWhatsApp.add(checkBloquearWhatsAppRecoleta, gb);
    panelWhatsApp.setBorder(new TitledBorder("WhatsApp"));
    panelWhatsApp.setPreferredSize(new Dimension(355, 90));
    panelWhatsApp.setVisible(true);

    // Preloading happens after layout; these states are what acaoOk later copies back.
    checkBloquearSMSResultadoPronto.setSelected(medicoEnvioAutomatico.
        isBloquearSMSExamePronto());
    checkBloquearSMSRecoleta.setSelected(medicoEnvioAutomatico.
                                         isBloquearSMSRecoleta());
    checkBloquearEmailResultadoPronto.setSelected(medicoEnvioAutomatico.
        isBloquearEmailExamePronto());
    checkBloquearEmailRecoleta.setSelected(medicoEnvioAutomatico.
                                           isBloquearEmailRecoleta());
    checkBloquearPushResultadoPronto.setSelected(medicoEnvioAutomatico.
        isBloquearPushExamePronto());
    checkBloquearPushRecoleta.setSelected(medicoEnvioAutomatico.isBloquearPushRecoleta());
    checkBloquearWhatsAppResultadoPronto.setSelected(medicoEnvioAutomatico.
        isBloquearWhatsAppExamePronto());
    checkBloquearWhatsAppRecoleta.setSelected(medicoEnvioAutomatico.
                                              isBloquearWhatsAppRecoleta());
  }

}
