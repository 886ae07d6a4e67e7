/*
 * Marks exams from the ready-results table of the Sysmex XT2000i screen for repetition.
 * repetirExame takes the selected row and gathers its requisition's exam lines. When there are
 * several lines, or one desmembrado exam, the user picks them in SelecionaExame. The chosen lines
 * are matched back to table rows, and each matched exam code is set to SIT_REPETINDO through
 * BDUtil on the shared Conexao statement. The SQL is then archived and the affected rows are
 * reloaded.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFrame;

public class AbaProntos
    extends AbaDefaultProntos {
  /**
   * The table, columns and equipamento used by repetirExame come from AbaDefaultProntos.
   */
  public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
    super(parent, equip);
  }

  public void repetirExame() {
    // getSelectedRow gives -1 when nothing is selected, so the method does nothing.
    int row = tabelaExames.getSelectedRow();
    if (row < 0) {
      return;
    }
    /* Requisicao e exames solicitados. */
    ArrayList requisicaoExames;
    requisicaoExames = getRequisicaoExames(row, exames);
    // ArrayList.clone is shallow: the list is new, but it holds the same Object[] rows.
    requisicaoExames = (ArrayList) requisicaoExames.clone();
    // With several lines the user always chooses, and the dialog's list replaces the original.
    if (requisicaoExames.size() > 1) {
      SelecionaExame tela;
      tela = new SelecionaExame(equipamento,
                                requisicaoExames,
                                colunas,
                                colunasVisiveis,
                                colunasOcultas);
      tela.setVisible(true);
      requisicaoExames = tela.getRequisicaoExames();
    }
    else { // Verifica se o exame é desmenbrado.
      Object[] exame = (Object[]) requisicaoExames.get(0);
      String aux = (String) exame[getColIndice("Código")];
      // With grouped guides the multiguia code is the key. Its first getDigitosTuboFilial
      // characters are the filial code, for example "01" from "0112345" with 2 digits.
      if (ParametrosGerais.isAgruparGuiasInterface()) {
        aux = (String) exame[getColIndice("Multiguia")];
      }
      String fil_codigo = aux.substring(0,
          ParametrosGerais.getDigitosTuboFilial());
      String int_codigo = (String) exame[getColIndice("Interface")];
      String exa_codigo = (String) exame[getColIndice("Exame")];
      String mco_codigo = (String) exame[getColIndice("Cód. Mat.")];

      try {
        // A single line opens the selection screen only when it is desmembrado. On SQLException
        // the trace is printed and the line is kept as it is.
        if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo,
                                      mco_codigo)) {
          SelecionaExame tela;
          tela = new SelecionaExame(equipamento,
                                    requisicaoExames,
                                    colunas,
                                    colunasVisiveis,
                                    colunasOcultas);
          tela.setVisible(true);
          requisicaoExames = tela.getRequisicaoExames();
        }
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
    }

    // Collects the exam codes to repeat, separated by spaces. The trim test below tells whether
    // any code was added.
    String exames = " ";
    // Indexes of the matched table rows. The first one supplies tube and material, and all of them
    // are reloaded at the end.
    ArrayList<Integer> linhas = new ArrayList<Integer> ();

    for (int i = 0; i < requisicaoExames.size(); i++) {
      Object[] linhaRepeticao = (Object[]) requisicaoExames.get(i);
      String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
      if (ParametrosGerais.isAgruparGuiasInterface()) {
        reqRepetir = (String) linhaRepeticao[getColIndice("Multiguia")];
      }
      String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
      String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];

      // Each chosen line is compared with every table row. A match needs the same requisition (or
      // multiguia), exam and material code, all compared ignoring case.
      for (int j = 0; j < tabelaExames.getRowCount(); j++) {
        Object[] linhaProntos = tabelaExames.getRow(j);
        String reqPronto = (String) linhaProntos[getColIndice("Código")];
        if (ParametrosGerais.isAgruparGuiasInterface()) {
          reqPronto = (String) linhaProntos[getColIndice("Multiguia")];
        }
        if (reqRepetir.equalsIgnoreCase(reqPronto)) {
          String exaPronto = (String) linhaProntos[getColIndice("Exame")];
          String matPronto = (String) linhaProntos[getColIndice("Cód. Mat.")];
          if (exaRepetir.equalsIgnoreCase(exaPronto)
              && matRepetir.equalsIgnoreCase(matPronto)) {

            ArrayList desmembrado;
            // The last element is read as the list of split sub-items. If it is not an ArrayList,
            // the exception sets it to null and the line is treated as not split.
            try {
              desmembrado = (ArrayList)
                  linhaRepeticao[linhaRepeticao.length - 1];
            }
            catch (Exception e) {
              desmembrado = null;
            }
            if (desmembrado != null) { // Desmembrado
              for (int k = 0; k < desmembrado.size(); k++) {
                Object[] exame = (Object[]) desmembrado.get(k);
                String situacao = (String) exame[exame.length - 1];
                // Only sub-items whose last field is SIT_REPETIR add their code (index 1). The row
                // is recorded even if none qualify.
                if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
                  exames += exame[1] + " ";
                }
              }
              linhas.add(j);
            }
            else { // Não desmembrado
              // Situation of the chosen line, as set in SelecionaExame or carried from the table.
              String sit = (String) linhaRepeticao[getColIndice("Sit")];

              // Caso seja só uma linha, é possível que haja uma repetição do
              // exame inteiro (não como vários itens)
              if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)
                  || (requisicaoExames.size() == 1
                      && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO))) {
                exames += exaPronto + " ";
                linhas.add(j);
              }
            }

          }
        }
      }
    }

    if (exames.trim().length() > 0) {
      try {
        // Tube, material and patient fields are read from the first matched row only, so every
        // updated code shares them.
        String req_codigo = (String) tabelaExames.getValueAt(linhas.get(0),
            getColIndice("Código"));
        String rec_codigo = (String) tabelaExames.getValueAt(linhas.get(0),
            getColIndice("Tubo"));
        String mco_codigo = (String) tabelaExames.getValueAt(linhas.get(0),
            getColIndice("Cód. Mat."));
        String pac_sexo = (String) tabelaExames.getValueAt(linhas.get(0),
            getColIndice("S"));
        String pac_idade = (String) tabelaExames.getValueAt(linhas.get(0),
            getColIndice("Ide"));
        String pac_nome = (String) tabelaExames.getValueAt(linhas.get(0),
            getColIndice("Paciente"));
        String rack = (String) tabelaExames.getValueAt(linhas.get(0),
            getColIndice("Rack"));
        String tmp_hora = TempoUtil.getCurrentTime();
        String tmp_data = TempoUtil.getCurrentDateBr();

        if (ParametrosGerais.isAgruparGuiasInterface()) {
          req_codigo = (String) tabelaExames.getValueAt(linhas.get(0),
              getColIndice("Código Temp."));
        }
        // The filial prefix is split off the requisition code, for example "01987654" with 2
        // digits gives filial "01" and requisition "987654".
        String fil_codigo =
            req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String int_codigo = (String) tabelaExames.getValueAt(row,
            getColIndice("Interface"));
        req_codigo =
            req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

        try {
          // Atualiza todas as linhas afetadas
          Statement st = Conexao.getStatement();
          // Every space-separated code gets SIT_REPETINDO on the same Statement, and arquivaSQL
          // runs once after the loop. A failure here is shown by ErrorLogger, but the rows are
          // still reloaded.
          for (String s : exames.split(" ")) {
            BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo, s,
                                  mco_codigo, rec_codigo,
                                  Integer.valueOf(SIT_REPETINDO));
          }
          Conexao.arquivaSQL();
        }
        catch (Exception ex) {
          ErrorLogger.mostraMensagem(null,
                                     ex.toString() + "\n" + ex.getMessage(),
                                     ex.getStackTrace());
        }

        /* Exibe mensagens da interface. */
        equipamento.novaMensagem("",
                                      0,
                                      ("".startsWith("Erro") ? 5000 : 10000));

        // Refreshes each matched row from its new state, then revalidates and repaints the tab.
        for (Integer i : linhas) {
          reloadLinha(i);
        }
        revalidate();
        repaint();
      }
      catch (Exception ex) {
        // Any other failure, such as a missing column or a bad cast, is shown against the parent
        // window.
        ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
      }
    }
  }
}
