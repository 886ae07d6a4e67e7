/*
 * Backs the "ready results" tab for this instrument, where a user marks finished exams for
 * repetition or undoes that mark in the database. repetirExame starts from the selected table row
 * and collects the exams of its request. When the request has several exams, or its only exam is
 * split, a SelecionaExame dialog lets the user choose. Each chosen exam, its children and any
 * split parents then get situation code 3, and the affected rows are reloaded. estornarRepeticao
 * writes code 2 for the selected row's exam and its children. Both methods take the leading
 * getDigitosTuboFilial characters of the request code as the branch code and keep the rest as the
 * request code.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    public void repetirExame() {
        // With no selection getSelectedRow gives -1, and the method returns without touching the
        // database.
        int row = tabelaExames.getSelectedRow();

        if (row < 0) {
            return;
        }

        String reqSelecionada = (String) tabelaExames
                .getValueAt(row, getColIndice("Multiguia"));

        // ArrayList.clone is shallow: the list is new, but its Object[] rows are the same arrays
        // held for the table.
        @SuppressWarnings("unchecked")
        ArrayList<Object[]> requisicaoExames = (ArrayList<Object[]>) getRequisicaoExames(
                row, this.exames).clone();
        // With several exams in the request the user always chooses; a single exam opens the
        // dialog only when the database reports it as split.
        if (requisicaoExames.size() > 1) {
            /** abre a tela para selecionar os exames **/
            SelecionaExame tela = new SelecionaExame(equipamento,
                    requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
            tela.setVisible(true);

            /** atualiza com os exames selecionados **/
            requisicaoExames = tela.getRequisicaoExames();

            selecionaLinhaExame(reqSelecionada, requisicaoExames, tela);
        } else {
            Object[] exame = requisicaoExames.get(0);
            // VERIFICA SE O EXAME EH DESDOBRADO
            String aux = (String) exame[getColIndice("Código")];
            // When guides are grouped, the branch prefix is read from the Multiguia column instead
            // of Código.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                aux = (String) exame[getColIndice("Multiguia")];
            }
            // For example, with getDigitosTuboFilial of 2 and a code "0112345", fil_codigo becomes
            // "01".
            String fil_codigo = aux.substring(0, ParametrosGerais
                    .getDigitosTuboFilial());

            String int_codigo = (String) exame[getColIndice("Interface")];
            String exa_codigo = (String) exame[getColIndice("Exame")];
            String mco_codigo = (String) exame[getColIndice("Cód. Mat.")];

            // A SQLException from the split check is only printed, and the single exam goes on to
            // the matching loop without a dialog.
            try {
                if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo,
                        exa_codigo, mco_codigo)) {

                    /** abre a tela para selecionar os exames **/
                    SelecionaExame tela = new SelecionaExame(equipamento,
                            requisicaoExames, colunas, colunasVisiveis,
                            colunasOcultas);
                    tela.setVisible(true);

                    /** atualiza com os exames selecionados **/
                    requisicaoExames = tela.getRequisicaoExames();

                    selecionaLinhaExame(reqSelecionada, requisicaoExames, tela);

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Each collected exam code is appended followed by a space; the trim below tells whether
        // any was added, and the split later turns the string back into codes.
        String exames = " ";

        ArrayList<Integer> linhas = new ArrayList<Integer>();

        // Each row to repeat is matched against every table row by Código, Exame and Cód. Mat.,
        // ignoring case; the indexes of matching table rows go into linhas.
        for (int i = 0; i < requisicaoExames.size(); i++) {
            Object[] linhaRepeticao = requisicaoExames.get(i);
            String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
            String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
            String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];
            for (int j = 0; j < tabelaExames.getRowCount(); j++) {
                Object[] linhaProntos = tabelaExames.getRow(j);
                String reqPronto = (String) linhaProntos[getColIndice("Código")];
                if (reqRepetir.equalsIgnoreCase(reqPronto)) {
                    String exaPronto = (String) linhaProntos[getColIndice("Exame")];
                    String matPronto = (String) linhaProntos[getColIndice("Cód. Mat.")];
                    if (exaRepetir.equalsIgnoreCase(exaPronto)
                            && matRepetir.equalsIgnoreCase(matPronto)) {

                        // The row's last element holds the list of split sub-exams when there is
                        // one; any other value there makes the cast throw, which leaves null.
                        ArrayList desmembrado;
                        try {
                            desmembrado = (ArrayList) linhaRepeticao[linhaRepeticao.length - 1];
                        } catch (Exception e) {
                            desmembrado = null; // caso n tenha vetor desmembrado,
                            // sera null
                        }

                        if (desmembrado != null) {
                            for (int k = 0; k < desmembrado.size(); k++) {
                                Object[] exame = (Object[]) desmembrado
                                        .get(k);
                                // In each sub-exam row the last element is its situation and index
                                // 1 its code; only sub-exams marked SIT_REPETIR are collected.
                                String situacao = (String) exame[exame.length - 1];
                                if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
                                    exames += exame[1] + " ";
                                }
                            }

                            // The table row is recorded even when none of its sub-exams was
                            // marked.
                            linhas.add(Integer.valueOf(j));
                        } else {

                            // An unsplit row counts when it is marked SIT_REPETIR, or when it is
                            // the request's only exam and still SIT_PRONTO, so a lone exam is
                            // repeated without a dialog.
                            String sit = (String) linhaRepeticao[getColIndice("Sit")];
                            if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)
                                    || (requisicaoExames.size() == 1 && sit
                                    .equalsIgnoreCase(SelecionaExame.SIT_PRONTO))) {
                                exames += exaPronto + " ";
                                linhas.add(Integer.valueOf(j));
                            }
                        }
                    }
                }
            }
        }

        if (exames.trim().length() > 0) {
            try {
                // Request, tube, material, sex and interface are taken from the first matched
                // table row, and every collected exam code is written with those values.
                String req_codigo = (String) tabelaExames.getValueAt(linhas.get(0)
                        .intValue(), getColIndice("Código"));
                String rec_codigo = (String) tabelaExames.getValueAt(linhas.get(0)
                        .intValue(), getColIndice("Tubo"));
                String mco_codigo = (String) tabelaExames.getValueAt(linhas.get(0)
                        .intValue(), getColIndice("Cód. Mat."));
                String pac_sexo = (String) tabelaExames.getValueAt(linhas.get(0)
                        .intValue(), getColIndice("S"));

                // With grouped guides the code comes from the selected row's Código Temp. column
                // before the branch prefix is split off.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    req_codigo = (String) tabelaExames.getValueAt(row,
                            getColIndice("Código Temp."));
                }

                String fil_codigo = req_codigo.substring(0, ParametrosGerais
                        .getDigitosTuboFilial());
                String int_codigo = (String) tabelaExames.getValueAt(linhas.get(0)
                        .intValue(), getColIndice("Interface"));
                req_codigo = req_codigo.substring(ParametrosGerais
                        .getDigitosTuboFilial());

                String[] exas = exames.trim().split(" ");

                Statement st = Conexao.getStatement();
                for (String e : exas) {
                    // For every code, situation 3 goes on the exam and all its children, and, when
                    // the exam belongs to a split, also on each of its parent exams.
                    BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo,
                            e, mco_codigo, rec_codigo, 3);
                    BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo,
                            req_codigo, e, mco_codigo, rec_codigo, 3);
                    if (BDUtil.existeDesmembramento(fil_codigo, int_codigo,
                            req_codigo, rec_codigo, e, mco_codigo)) {

                        ExameMaterial[] exaPai = BDUtil.getDesmExamesPai(fil_codigo,
                                int_codigo, req_codigo, rec_codigo, e, mco_codigo);
                        for (ExameMaterial ePai : exaPai) {
                            BDUtil.setExmSituacao(st, fil_codigo, int_codigo,
                                    req_codigo, ePai.getNomeExame(), mco_codigo,
                                    rec_codigo, 3);
                        }
                    }
                }
                // The statement is closed and arquivaSQL called only after every exam is written.
                // An exception skips both, discards the pending changes and goes to the message below.
                st.close();
                Conexao.arquivaSQL();

                // Only the rows matched above are reloaded, then the panel is redrawn.
                for (Integer i : linhas) {
                    reloadLinha(i);
                }

                revalidate();
                repaint();

            } catch (Exception ex) {
                // A failure inside anulaSQL is only printed; the user still sees the original
                // error.
                try {
                    Conexao.anulaSQL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ErrorLogger.mostraMensagem(
                        parent,
                        ex.getMessage(),
                        ex.getStackTrace());
            }

        }
    }

    /**
     * Selects and scrolls to the first table row whose Exame equals the exam at the dialog's
     * chosen line and whose Multiguia equals the originally selected one. It does nothing when the
     * list is empty.
     */
    private void selecionaLinhaExame(String reqSelecionada,
                                     ArrayList<Object[]> requisicaoExames, SelecionaExame tela) {
        if (!requisicaoExames.isEmpty()) {
            /** então seleciona a linha da requisicao/exames escolhida **/
            String exameSelecionado = (String) requisicaoExames.get(
                    obterLinhaRepeticao(tela))[getColIndice("Exame")];

            for (int i = 0; i < tabelaExames.getRowCount(); i++) {
                Object[] linha = tabelaExames.getRow(i);

                String exameTabela = (String) linha[getColIndice("Exame")];
                String reqExameTabela = (String) linha[getColIndice("Multiguia")];

                if (exameSelecionado.equalsIgnoreCase(exameTabela)
                        && reqSelecionada.equalsIgnoreCase(reqExameTabela)) {
                    tabelaExames.setRowSelectionInterval(i, i);
                    tabelaExames.scrollRectToVisible(tabelaExames.getCellRect(i,
                            0, true));
                    break;
                }
            }
        }
    }

    /**
     * Writes situation code 2 for the selected row's exam and all its children, then reloads that
     * row and updates the buttons for it. Without a selection it only opens and closes a
     * statement.
     */
    @Override
    public void estornarRepeticao() {
        try {

            int row = tabelaExames.getSelectedRow();
            Statement st = Conexao.getStatement();

            if (row >= 0) {
                String req_codigo = (String) tabelaExames.getValueAt(row,
                        getColIndice("Código"));
                String exa_codigo = (String) tabelaExames.getValueAt(row,
                        getColIndice("Exame"));
                String mco_codigo = (String) tabelaExames.getValueAt(row,
                        getColIndice("Cód. Mat."));
                String rec_codigo = (String) tabelaExames.getValueAt(row,
                        getColIndice("Tubo"));

                // As in repetirExame, grouped guides take the code from Código Temp. before the
                // branch prefix is cut off.
                if (ParametrosGerais.isAgruparGuiasInterface()) {
                    req_codigo = (String) tabelaExames.getValueAt(row,
                            getColIndice("Código Temp."));
                }

                String fil_codigo = req_codigo.substring(0, ParametrosGerais
                        .getDigitosTuboFilial());
                String int_codigo = (String) tabelaExames.getValueAt(row,
                        getColIndice("Interface"));
                req_codigo = req_codigo.substring(ParametrosGerais
                        .getDigitosTuboFilial());
                BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo,
                        exa_codigo, mco_codigo, rec_codigo, 2);
                BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo,
                        req_codigo, exa_codigo, mco_codigo, rec_codigo,
                        2);
                Conexao.arquivaSQL();
                reloadLinha(row);
                validaBotoes(row);
            }

            // Runs even when no row is selected; an exception skips it.
            st.close();
        } catch (Exception ex) {
            // On any failure the pending SQL is discarded and the message shown; if either step
            // throws, that is only printed, and the whole exam table is reloaded in every case.
            try {
                Conexao.anulaSQL();
                ErrorLogger.mostraMensagem(
                        parent,
                        ex.toString() + "\n" + ex.getMessage(),
                        ex.getStackTrace());
            } catch (Exception e) {
                e.printStackTrace();
            }
            reloadExames();
        }
    }

    /**
     * Returns the row index the dialog reports as selected in its list of exams to repeat.
     */
    public int obterLinhaRepeticao(SelecionaExame tela) {
        return tela.retornaLinhaSelecionadaTabelaExamesRepetir();
    }

}
