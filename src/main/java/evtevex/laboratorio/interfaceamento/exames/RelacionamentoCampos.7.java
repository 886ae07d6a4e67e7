package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import evtevex.util.logger.ErrorLogger;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Tela para relacionamento dos campos.
 */


public class RelacionamentoCampos
  extends JDialog
  implements InterfaceRelacionamento, DisposeListener,
  ActionListener {

  /**** Botão de opção que guarda o nome do campo relacionado ****/
  class RRadioButton extends JRadioButton {
    /**
     * Field name kept apart from the shown label, since the two can differ, as in the gas options.
     */
    String nome;

    public RRadioButton(String text, String nome_campo) {
      super();
      setText(text);
      nome = nome_campo;
    }

    /**
     * Returns the field name, not the label text.
     */
    public String getNomeCampo() {
      return nome;
    }
  }

  private RRadioButton rbDiamVoriconazol = new RRadioButton("DIAM", "Voriconazol_Diam");
  private RRadioButton rbCatVoriconazol = new RRadioButton("CAT", "Voriconazol_Cat");

  RRadioButton contagemBruta = new RRadioButton("Contagem Bruta Vermelho",
                                                "Contagem Bruta Vermelho");
  RRadioButton contagemCalculada = new RRadioButton("Contagem Calculada Vermelho",
                                                    "Contagem Calculada Vermelho");
  RRadioButton contagemEditada = new RRadioButton("Contagem Editada Vermelho",
                                                  "Contagem Editada Vermelho");

  RRadioButton contagemBrutaGas = new RRadioButton("Contagem Bruta Vermelho com Gás",
                                                   "Contagem Bruta Vermelho com g?s");
  RRadioButton contagemEditadaGas = new RRadioButton("Contagem Editada Vermelho com Gás",
                                                     "Contagem Editada Vermelho com g?s");
  RRadioButton contagemCalculadaGas = new RRadioButton(
      "Contagem Calculada Vermelho com Gás",
      "Contagem Calculada Vermelho com g?s");
   /* Contador Hematologico */

  private RRadioButton scat_wdfa = new RRadioButton("SCAT_WDFA", "scat_wdfa");
  private RRadioButton scat_wdf_cbc = new RRadioButton("SCAT_WDF_CBC", "scat_wdf_cbc");
  private RRadioButton dist_rbc = new RRadioButton("DIST_RBC", "dist_rbc");
  private RRadioButton dist_plt = new RRadioButton("DIST_PLT", "dist_plt");
  private RRadioButton sf_dss_pxsf_fsc_p = new RRadioButton("SF_DSS_PxSF_FSC_P",
      "sf_dss_pxsf_fsc_p");
  private RRadioButton hist_sf_fsc_p = new RRadioButton("HIST_SF_FSC_P", "hist_sf_fsc_p");
  private RRadioButton cw_ssh_axcw_fsc_w = new RRadioButton("CW_SSH_AxCW_FSC_W",
      "cw_ssh_axcw_fsc_w");
  private RRadioButton cw_fll_axcw_fsc_w = new RRadioButton("CW_FLL_AxCW_FSC_W",
      "cw_fll_axcw_fsc_w");
  private RRadioButton cb_flh_pxcb_fsc_p = new RRadioButton("CB_FLH_PxCB_FSC_P",
      "cb_flh_pxcb_fsc_p");
  private RRadioButton sf_fll_wxsf_fll_a = new RRadioButton("SF_FLL_WxSF_FLL_A",
      "sf_fll_wxsf_fll_a");
  private RRadioButton cw_flh_pxcw_fsc_p = new RRadioButton("CW_FLH_PxCW_FSC_P",
      "cw_flh_pxcw_fsc_p");
  private RRadioButton cw_ssh_pxcw_fll_p = new RRadioButton("CW_SSH_PxCW_FLL_P",
      "cw_ssh_pxcw_fll_p");
  private RRadioButton hist_cw_ssh_p = new RRadioButton("HIST_CW_SSH_P", "hist_cw_ssh_p");

  boolean fechouOk = false;
  boolean nenhum = false;
  String fil_codigo;
  String int_codigo;
  String exa_codigo;
  String mco_codigo;
  ExameMaterial filhos[];

  private RelacionamentoCampos(java.awt.Dialog parent, String fil_codigo, String exa_codigo,
                               String mco_codigo,
                               String int_codigo) {
    super(parent);
    try {

      // The codes are stored before jbInit() and carregaExamesDesmembrados(), so anything those
      // calls read from them is already set.
      this.fil_codigo = fil_codigo;
      this.exa_codigo = exa_codigo;
      this.mco_codigo = mco_codigo;
      this.int_codigo = int_codigo;

      jbInit();
      carregaExamesDesmembrados();

      // Only the Dialog-owned form requests focus and registers as a dispose listener.
      requestFocus();
      Laboratorio.getInstancia().addDisposeListener(this);

    }
    catch (Exception ex) {

      // A failure is only reported, so the dialog is still built and returned half initialised.
      ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace());
    }

  }

  private RelacionamentoCampos(java.awt.Frame parent, String fil_codigo, String exa_codigo,
                               String mco_codigo,
                               String int_codigo) {
    super(parent);
    try {

      this.fil_codigo = fil_codigo;
      this.exa_codigo = exa_codigo;
      this.mco_codigo = mco_codigo;
      this.int_codigo = int_codigo;

      jbInit();
      // Only the Frame-owned form clears the selected field here.
      this.setCampoSelecionado(null);
      carregaExamesDesmembrados();

    }
    catch (Exception ex) {

      // Unlike the Dialog constructor, the message is shown with the parent window as owner.
      ErrorLogger.mostraMensagem(parent, ex.toString(), ex.getStackTrace());
    }

  }

  /**
   * Picks the owner window from the component given. A JPanel uses its top-level ancestor; a
   * JFrame or JDialog is used directly; anything else, null included, falls back to
   * Laboratorio.getInstancia(). Returns null when a JPanel's top-level ancestor is neither a
   * Dialog nor a Frame, for example while the panel is not yet in a window.
   */
  public static RelacionamentoCampos getInstancia(Component parent, String fil_codigo,
                                                  String exa_codigo, String mco_codigo,
                                                  String int_codigo) {

    RelacionamentoCampos rel = null;

    if (parent instanceof JPanel) {
      if (((JPanel) parent).getTopLevelAncestor() instanceof java.awt.Dialog) {
        rel = new RelacionamentoCampos( (Dialog) ( (JPanel) parent).getTopLevelAncestor(),
                                       fil_codigo, exa_codigo, mco_codigo, int_codigo);
      }
      else if (((JPanel) parent).getTopLevelAncestor() instanceof java.awt.Frame) {
        rel = new RelacionamentoCampos( (Frame) ( (JPanel) parent).getTopLevelAncestor(),
                                       fil_codigo, exa_codigo, mco_codigo, int_codigo);
      }
    }
    else if (parent instanceof JFrame) {
      rel = new RelacionamentoCampos( (Frame) parent, fil_codigo, exa_codigo, mco_codigo,
                                     int_codigo);
    }
    else if (parent instanceof JDialog) {
      rel = new RelacionamentoCampos( (java.awt.Dialog) parent, fil_codigo, exa_codigo,
                                     mco_codigo, int_codigo);
    }
    else {
      rel = new RelacionamentoCampos(Laboratorio.getInstancia(), fil_codigo, exa_codigo, mco_codigo,
                                     int_codigo);
    }

    return rel;

  }


}
