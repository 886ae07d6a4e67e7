/*
 * Shows a read-only, modal dialog with the analysis date, sector description and critique of one
 * nonconformity sector record. The VO passed in supplies only the three key parts: filial,
 * nonconformity and sector code. montarTela builds the grid and then loads the full bean through
 * SetorNaoConformidadeService. Cancel is hidden and disabled, so OK is the only way to confirm. If
 * any key part is missing, or the lookup returns nothing, the dialog opens with empty fields. A
 * failed lookup is logged and reported to the user instead of being thrown.
 */
package evtevex.laboratorio.qualidade.naoconformidade;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.SetorNaoConformidadeBean;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.service.cadastro.SetorNaoConformidadeService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class DetalheCritica extends AbstractDialogoOKCancelar {

  private SetorNaoConformidadeVO setorNaoConformidadeVO = null;
  private SetorNaoConformidadeService setorNaoConformidadeService = new SetorNaoConformidadeService();

  private JTextArea textAreaDescricao = new JTextArea();
  private JScrollPane jScrollPaneDescricao = new JScrollPane(textAreaDescricao);

  private JLabel labelDataAnalise = new JLabel();
  private JLabel labelVlerSetor = new JLabel();

  /**
   * montarTela runs before setLocationRelativeTo, so the fixed 500×400 size is already set when
   * the dialog is positioned against its parent.
   */
  public DetalheCritica(Dialog pai, String titulo, SetorNaoConformidadeVO resultado) {
    super(pai, titulo);
    this.setorNaoConformidadeVO = resultado;
    this.montarTela();
    this.setLocationRelativeTo(pai);
  }

  /**
   * Row 0 holds four cells: the "Análise:" label, the date, the "Setor:" label and the sector
   * description. Row 1 is the critique area, which spans all four columns with weight 1 in both
   * directions, so it takes all the remaining space.
   */
  private void montarTela() {
    JPanel p = this.getPanelCentral();
    p.setLayout(new GridBagLayout());
    this.setResizable(false);
    this.setModal(true);
    this.setSize(new Dimension(500, 400));

    GridBagConstraints layoutPrincipal = new GridBagConstraints();
    layoutPrincipal.fill = GridBagConstraints.WEST;
    layoutPrincipal.insets = new Insets(1, 1, 0, 1);
    layoutPrincipal.gridx = 0;
    layoutPrincipal.gridy = 0;
    layoutPrincipal.weightx = 0D;
    layoutPrincipal.weighty = 0D;
    layoutPrincipal.anchor = GridBagConstraints.WEST;

    this.textAreaDescricao.setWrapStyleWord(true);
    this.textAreaDescricao.setLineWrap(true);
    ScreenUtil.montaSaidaTextArea(this.textAreaDescricao);
    ScreenUtil.posicionaTextoTopo(this.textAreaDescricao);
    this.textAreaDescricao.setEditable(false);

    this.getPanelCentral().add(new JLabel("Análise:"), layoutPrincipal);

    this.labelDataAnalise.setBorder(new TitledBorder(""));
    this.labelDataAnalise.setPreferredSize(new Dimension(100, 20));
    this.labelDataAnalise.setMinimumSize(new Dimension(100, 20));
    layoutPrincipal.gridx++;
    this.getPanelCentral().add(this.labelDataAnalise, layoutPrincipal);

    // The wider left inset applies only to the "Setor:" label, which separates it from the date;
    // it is reset right after so the sector field stays close to its label.
    layoutPrincipal.insets = new Insets(1, 20, 0, 1);
    layoutPrincipal.gridx ++;
    this.getPanelCentral().add(new JLabel("Setor:"), layoutPrincipal);
    layoutPrincipal.insets = new Insets(1, 1, 0, 1);

    this.labelVlerSetor.setBorder(new TitledBorder(""));
    this.labelVlerSetor.setPreferredSize(new Dimension(400, 20));
    this.labelVlerSetor.setMinimumSize(new Dimension(400, 20));
    layoutPrincipal.gridx++;
    this.getPanelCentral().add(this.labelVlerSetor, layoutPrincipal);

    layoutPrincipal.gridx = 0;
    layoutPrincipal.gridy++;
    layoutPrincipal.fill = GridBagConstraints.BOTH;
    layoutPrincipal.gridwidth = 4;
    layoutPrincipal.weightx = 1;
    layoutPrincipal.weighty = 1;
    this.getPanelCentral().add(this.jScrollPaneDescricao, layoutPrincipal);

    // With cancel both hidden and disallowed, the user can only close the dialog through OK.
    this.getBotaoCancelar().setVisible(false);
    this.setUsuarioPodeCancelar(false);

    // The lookup needs all of filial, nonconformity and sector code. If any of them is null, the
    // query is skipped and the labels and text area stay empty.
    if (this.setorNaoConformidadeVO != null && this.setorNaoConformidadeVO.getFilial() != null && this.setorNaoConformidadeVO.getNaoConformidade() != null) {
      try {
        if (this.setorNaoConformidadeVO.getCodigo() != null) {

          // These map keys are the column names the service uses to find a single record.
          Map<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("fil_codigo", this.setorNaoConformidadeVO.getFilial().getCodigo());
          chaves.put("nac_codigo", this.setorNaoConformidadeVO.getNaoConformidade().getCodigo());
          chaves.put("sna_codigo", this.setorNaoConformidadeVO.getCodigo());

          SetorNaoConformidadeBean setorNaoConformidadeBean = (SetorNaoConformidadeBean) setorNaoConformidadeService.getBean(chaves);
          if (setorNaoConformidadeBean != null) {
            // The sector description is read from the bean's nested setor, so the bean's setor
            // must be non-null. Any exception here, including from the service, falls into the
            // catch below.
            this.labelDataAnalise.setText(Funcoes.formataData(setorNaoConformidadeBean.getDataAnaliseUsuario()));
            this.textAreaDescricao.setText(setorNaoConformidadeBean.getCritica());
            this.labelVlerSetor.setText(setorNaoConformidadeBean.getSetor().getDescricao());
          }
        }
      } catch (Exception e) {
        // The error is printed and also shown through ErrorLogger, and the dialog still opens with
        // whatever was filled in before the failure.
        e.printStackTrace();
        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar setor não conformidade.", e.getStackTrace());
      }
    }
  }

  /**
   * Same setup as the Dialog-parent constructor, for use with a Frame parent.
   */
  public DetalheCritica(Frame pai, String titulo, SetorNaoConformidadeVO resultado) {
    super(pai, titulo);
    this.setorNaoConformidadeVO = resultado;
    this.montarTela();
    this.setLocationRelativeTo(pai);
  }
}
