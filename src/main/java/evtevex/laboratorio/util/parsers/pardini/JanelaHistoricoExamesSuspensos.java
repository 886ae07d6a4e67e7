/*
 * Shows a modal dialog that lists suspended exams from a RetornoHistoricoExameSuspensoJSON, with
 * one table row for each ExameRetornoSuspenso. Both constructors create the same components and
 * then call construir. construir sets the title and modality, lays out the window through
 * montaTela, and only then fills the table model through carregaDados. The table reads straight
 * from modeloLogs, so rows added to the model appear in tableLogs with no further wiring. The
 * Fechar button hides the dialog through actionPerformed; because the dialog is modal, a caller's
 * setVisible(true) returns at that point.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class JanelaHistoricoExamesSuspensos extends JDialog implements ActionListener 
{
   private final int COLUNA_LOTE = 0;
   private final int COLUNA_DATA_ENVIO = 1;
   private final int COLUNA_PREVISAO_RETORNO = 2;
   private final int COLUNA_DATA_RETORNO = 3;
   private final int COLUNA_QTDE_ENVIADA = 4;

   private JPanel panelLogs;
   private JPanel panelExcecao;
   private JPanel panelBotoes;
   private JButton buttonFechar;
   private ModeloGridTable modeloLogs;
   private JTable tableLogs;
   private JScrollPane scrollLogs;

   public JanelaHistoricoExamesSuspensos(Frame pai, RetornoHistoricoExameSuspensoJSON historico)
   {
      super(pai);
      panelLogs = new JPanel(new GridBagLayout());
      panelExcecao = new JPanel(new BorderLayout());
      panelBotoes = new JPanel(new BorderLayout());
      buttonFechar = new JButton("Fechar");
      // The order of these headers is the order in which carregaDados must place each row's
      // values.
      modeloLogs = new ModeloGridTable(new String[]{"Exame",
         "Material", "Código",
         "Motivo", "Detalhes"
      });
      tableLogs = new JTable(modeloLogs);
      scrollLogs = new JScrollPane(tableLogs);

      construir(historico);
   }

   /**
    * Builds the same dialog as the Frame constructor, but with a dialog as its owner.
    */
   public JanelaHistoricoExamesSuspensos(Dialog pai, RetornoHistoricoExameSuspensoJSON historico)
   {
      super(pai);
      panelLogs = new JPanel(new GridBagLayout());
      panelExcecao = new JPanel(new BorderLayout());
      panelBotoes = new JPanel(new BorderLayout());
      buttonFechar = new JButton("Fechar");
      modeloLogs = new ModeloGridTable(new String[]{"Exame",
         "Material", "Código",
         "Motivo", "Detalhes"});
      tableLogs = new JTable(modeloLogs);
      scrollLogs = new JScrollPane(tableLogs);

      construir(historico);
   }

   private void construir(RetornoHistoricoExameSuspensoJSON historico)
   {
      setTitle("Histórico de exames suspensos");
      setModal(true);
      montaTela();
      carregaDados(historico);
   }

   private void carregaDados(RetornoHistoricoExameSuspensoJSON historico)
   {
      // Clears the model first, so the table shows only this history. A null history or a null
      // list leaves the table empty instead of failing.
      modeloLogs.clear();
      if (null != historico && null != historico.getSuspensos())
      {
         for (ExameRetornoSuspenso suspenso : historico.getSuspensos())
         {
            // Values follow the header order: exam description, material description, exam code,
            // reason and reason details.
            modeloLogs.addLine(new Object[] {suspenso.getDescExmLab(),
               suspenso.getDescMatLab(), suspenso.getCodExmLab(),
               suspenso.getMotivoSuspensao(), suspenso.getDetalhesMotivoSuspensao()
            });
         }
      }
   }

   private void montaPanelLogs()
   {
      panelLogs.setBorder(new TitledBorder("Exames"));

      GridBagConstraints c = new GridBagConstraints();
      // Fill BOTH with both weights at 1 lets the scroll pane take all the space of the titled
      // panel.
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.BOTH;
      c.gridx = 0;
      c.gridy = 0;
      c.insets = new Insets(1, 1, 1, 1);
      c.weightx = 1d;
      c.weighty = 1d;
      c.gridwidth = 3;
      panelLogs.add(scrollLogs, c);

      // tamanho das colunas
      modeloLogs.setColumnSize(new int[] { 250, 90, 80, 60, 0 }, tableLogs);
   }

   private void montaTela()
   {
      JPanel panelCentral = (JPanel) getContentPane();

      panelCentral.setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.BOTH;
      c.gridheight = 1;
      c.gridwidth = 1;
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 1d;
      // Only panelLogs has a nonzero vertical weight, so all extra height of the window goes to
      // the table and the button row keeps its preferred height.
      c.weighty = 0.4d;
      panelCentral.add(panelLogs, c);

      c.gridy++;
      c.weighty = 0.0d;
      panelCentral.add(panelBotoes, c);

      montaPanelLogs();
      montaPanelBotoes();

      Funcoes.montaEnter(panelLogs);

      // The size is fixed at 880 by 500 and cannot be changed. Centering runs after setSize, so it
      // uses these final dimensions.
      setSize(880, 500);
      setResizable(false);
      ScreenUtil.centralizar(this);
   }

   private void montaPanelBotoes()
   {
      JPanel panelEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JPanel panelDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));

      // The empty left panel and the right panel keep Fechar at the right edge of the button row.
      panelBotoes.add(panelEsquerda, BorderLayout.WEST);
      panelBotoes.add(panelDireita, BorderLayout.EAST);

      panelDireita.add(buttonFechar);
      // Alt+F triggers the same action as clicking Fechar.
      buttonFechar.setMnemonic('F');

      buttonFechar.addActionListener(this);
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Hides the dialog rather than disposing of it, so the same object can be shown again.
      if (e.getSource() == buttonFechar)
         setVisible(false);
   }
}
