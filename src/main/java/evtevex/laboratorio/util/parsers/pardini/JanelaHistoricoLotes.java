/*
 * Shows a modal dialog with the lot history of one branch and one external laboratory, read from
 * the table labexternolotepardini. The constructor builds the components, lays out the window
 * through montaTela and then runs carregaDados. carregaDados queries the database through Conexao
 * and adds one table row per lot. Send and return timestamps are formatted as date and time, while
 * the forecast and the exam count are shown as the text the database returns. A load failure is
 * reported through ErrorLogger and leaves the dialog usable with whatever rows were read; Fechar
 * hides it.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class JanelaHistoricoLotes extends JDialog implements ActionListener 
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

   /**
    * filial and labExterno select the rows to load; both ints are appended directly into the query
    * text.
    */
   public JanelaHistoricoLotes(Frame pai, int filial, int labExterno)
   {
      super(pai);
      panelLogs = new JPanel(new java.awt.GridBagLayout());
      panelExcecao = new JPanel(new BorderLayout());
      panelBotoes = new JPanel(new BorderLayout());
      buttonFechar = new JButton("Fechar");
      modeloLogs = new ModeloGridTable(new String[]{"Lote",
         "Data envio", "Previsão retorno",
         "Data retorno", "Qtde Exames"
      });
      tableLogs = new JTable(modeloLogs);
      scrollLogs = new JScrollPane(tableLogs);

      setTitle("Histórico de solicitação de DE/PARA");
      setModal(true);
      montaTela();
      carregaDados(filial, labExterno);
   }

   private void carregaDados(int filial, int labExterno)
   {
      // Clears the model first, so only rows from this query are shown.
      modeloLogs.clear();

      StringBuilder buf = new StringBuilder();
      buf.append("select fil_codigo, lae_codigo, let_lote, let_datahoraenvio, let_dataprevisaoretorno, let_datahoraretornou, let_qtdeexamesenviados ");
      buf.append("from labexternolotepardini ");
      buf.append(" where ");
      buf.append(" fil_codigo = ").append(filial);
      buf.append(" and lae_codigo = ").append(labExterno);
      // Sorts by send time and then by lot, so the oldest send comes first, and lots sent at the
      // same instant are ordered by let_lote.
      buf.append(" order by let_datahoraenvio, let_lote");

      Statement st = Conexao.getStatement();
      try
      {
         // The query and the row reading run inside the try, so any error reaches the catch and is
         // shown to the user instead of propagating out of the constructor.
         ResultSet rs = Conexao.executeQuery(st, buf.toString());

         while (rs.next())
         {
            // Each row follows the header order: lot, send date, return forecast, return date and
            // exam count. A lot whose let_datahoraretornou is null, meaning it has no return yet,
            // gets an empty cell instead of a formatted date.
            modeloLogs.addLine(new Object[] {
               rs.getString("let_lote"),
               Funcoes.formataData("dd/MM/yyyy kk:mm", rs.getTimestamp("let_datahoraenvio")),
               rs.getString("let_dataprevisaoretorno"),
               (null != rs.getString("let_datahoraretornou"))
                  ? Funcoes.formataData("dd/MM/yyyy kk:mm", rs.getTimestamp("let_datahoraretornou"))
                  : "",
               rs.getString("let_qtdeexamesenviados") });
         }

         rs.close();
      }
      catch (Exception e)
      {
         // This catches any Exception, so the constructor still finishes. The dialog can then be
         // shown with the rows added before the failure.
         ErrorLogger.mostraMensagem(this, "N\u00e2o foi possível carregar o histórico dos lotes.\n" + e.getMessage(), e.getStackTrace());
      }
   }

   private void montaPanelLogs()
   {
      panelLogs.setBorder(new TitledBorder("Lotes"));

      GridBagConstraints c = new GridBagConstraints();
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
      modeloLogs.setColumnSize(new int[]
      {
         40, 70, 70, 0
      }, tableLogs);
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
      // Only panelLogs has a nonzero vertical weight, so all extra height goes to the lot table
      // and the button row stays at its preferred height.
      c.weighty = 0.4d;
      panelCentral.add(panelLogs, c);

      c.gridy++;
      c.weighty = 0.0d;
      panelCentral.add(panelBotoes, c);

      montaPanelLogs();
      montaPanelBotoes();

      Funcoes.montaEnter(panelLogs);

      // The size is fixed at 700 by 500. Centering after setSize uses these dimensions.
      setSize(700, 500);
      setResizable(false);
      ScreenUtil.centralizar(this);
   }

   private void montaPanelBotoes()
   {
      JPanel panelEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JPanel panelDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));

      // The empty left panel and the right panel keep Fechar at the right edge.
      panelBotoes.add(panelEsquerda, BorderLayout.WEST);
      panelBotoes.add(panelDireita, BorderLayout.EAST);

      panelDireita.add(buttonFechar);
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
