/*
 * Ready-results tab used by the BioHadD10 interface, overriding two default actions. repetirExame
 * takes the selected row and gathers the exams that share its tube, letting the user pick through
 * SelecionaExame when there are several or the exam is split. It matches the picks back to table
 * rows by request, exam and material, writes situation 5 for them and for related parent exams
 * through BDUtil, then archives the SQL and reloads the rows it touched. editarResultado checks
 * access and the row's situation, may open a composite repeat editor first, then opens the
 * single-result editor and refreshes according to how that dialog closed.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bioradd10;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.AbstractEditarRepeticaoComposta;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    public void repetirExame() {
        // When nothing is selected, the row is -1 and the method does nothing.
        int row = tabelaExames.getSelectedRow();
        if (row < 0) {
            return;
        }
        //pega os dados da linha
        ArrayList requisicaoExames = getRequisicaoExames(row, exames);
        // This is a shallow copy of the list from getRequisicaoExames, so the row arrays inside it
        // are still shared.
        requisicaoExames = (ArrayList) requisicaoExames.clone();

        if (requisicaoExames.size() > 1) {
            //exite mais de um exame no mesmo tubo
            SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
            tela.setVisible(true);
            // The user's selection replaces the list, and its rows drive the matching loop below.
            requisicaoExames = tela.getRequisicaoExames();
        }else{
            //um único exame também abre a seleção quando for desmembrado
            Object[] exame = (Object[]) requisicaoExames.get(0);
            String aux = (String) exame[getColIndice("Código")];
            if(ParametrosGerais.isAgruparGuiasInterface()){
                aux = (String) exame[getColIndice("Multiguia")];
            }
            // The branch code is the first getDigitosTuboFilial characters of the request code, or
            // of "Multiguia" when guides are grouped. For example, with 2 digits, "01123456" gives
            // branch "01".
            String filCodigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String intCodigo = (String) exame[getColIndice("Interface")];
            String exaCodigo = (String) exame[getColIndice("Exame")];
            String mcoCodigo = (String) exame[getColIndice("Cód. Mat.")];
            try {
                // The selection dialog opens for a single exam only when the database reports this
                // exam and material as split for the branch and interface. On a SQLException the
                // trace is printed and the one-exam list is kept.
                if(BDUtil.isExameDesmembrado(filCodigo, intCodigo, exaCodigo, mcoCodigo)){
                    SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
                    tela.setVisible(true);
                    requisicaoExames = tela.getRequisicaoExames();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        //repete exames->inicio-----------------------------------------------------------------------------
        ArrayList<String> exames = new ArrayList();
        ArrayList<Integer> linhas = new ArrayList();

        Object[] linhaRepeticao = null;

        for (int i = 0; i < requisicaoExames.size(); i++) {

            linhaRepeticao = (Object[]) requisicaoExames.get(i);

            String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
            // When "Código" is empty, the column just before it supplies the request code. Table
            // rows use the same fallback, so both sides are compared like for like.
            if (Funcoes.textoVazio(reqRepetir)) {
                reqRepetir = (String) linhaRepeticao[getColIndice("Código") - 1];
            }
            String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
            String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];

            for (int j = 0; j < tabelaExames.getRowCount(); j++) {
                Object[] linhaProntos = tabelaExames.getRow(j);
                String reqPronto = (String) linhaProntos[getColIndice("Código")];

                if (Funcoes.textoVazio(reqPronto)) {
                    reqPronto = (String) linhaProntos[getColIndice("Código") - 1];
                }
                if (reqRepetir.equalsIgnoreCase(reqPronto)) {

                    String exaPronto = (String) linhaProntos[getColIndice("Exame")];
                    String matPronto = (String) linhaProntos[getColIndice("Cód. Mat.")];

                    // A table row counts as the one being repeated only when request, exam and
                    // material all match, ignoring case.
                    if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto)) {
                        ArrayList desmembrado;
                        try {
                            // The last slot of a selection row may hold a list of split child
                            // exams. If that cast throws, for instance a ClassCastException when
                            // the slot holds something else, the value becomes null and the row is
                            // treated as a plain exam.
                            desmembrado = (ArrayList) linhaRepeticao[linhaRepeticao.length - 1];
                        } catch (Exception e) {
                            desmembrado = null;
                        }
                        if (desmembrado != null) {
                            for (int k = 0; k < desmembrado.size(); k++) {
                                Object[] exame = (Object[]) desmembrado.get(k);
                                // Each child entry carries its situation in its last slot and its
                                // exam code at index 1. Only children marked SIT_REPETIR are
                                // queued, but the table row is recorded even if none of them are.
                                String situacao = (String) exame[exame.length - 1];

                                if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
                                    exames.add((String) exame[1]);
                                }
                            }
                            linhas.add(j);
                        } else {
                            String sit = (String) linhaRepeticao[getColIndice("Sit")];
                            // Without child data, the exam is queued when it is marked
                            // SIT_REPETIR, or whenever it was the only exam, which covers the case
                            // where no selection dialog was shown.
                            if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)
                                    || requisicaoExames.size() == 1) {
                                exames.add(exaPronto);
                                linhas.add(j);
                            }
                        }
                    }
                }
            }
        }
        // Nothing is written to the database when no exam was queued.
        if (!exames.isEmpty()) {
            try {
                //marca os exames selecionados para repetição
                for (Integer linha : linhas) {

                    // Column 0 holds the branch followed by the request code. With grouped guides
                    // column 0 is "Multiguia", so the row's own code comes from "Código Temp.".
                    String aux = (String) tabelaExames.getValueAt(linha, 0);
                    if (ParametrosGerais.isAgruparGuiasInterface()) {
                        aux = (String) tabelaExames.getValueAt(linha, getColIndice("Código Temp."));
                    }
                    String recCodigo = (String) tabelaExames.getValueAt(linha, getColIndice("Tubo"));
                    String mcoCodigo = (String) tabelaExames.getValueAt(linha, getColIndice("Cód. Mat."));
                    
                    // aux is split into a branch prefix and a request suffix. For example, with 2
                    // branch digits, "01123456" gives branch "01" and request "123456".
                    String filCodigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String intCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
                    String reqCodigo = aux.substring(ParametrosGerais.getDigitosTuboFilial());
                    // exaPai is the exam of the first recorded row and is the exam used in the
                    // curve check below.
                    String exaPai = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Exame"));

                    String codigoRequisicao = (String) linhaRepeticao[getColIndice("Código")];
                    if (Funcoes.textoVazio(codigoRequisicao)) {
                        codigoRequisicao = (String) linhaRepeticao[getColIndice("Código") - 1];
                    }
                    // At this point linhaRepeticao still holds the last selection row handled by
                    // the matching loop. The database writes run only for table rows whose code
                    // equals that row's request code, again falling back to the column before
                    // "Código".
                    if (!Funcoes.textoVazio(aux) //Se tem código
                            && aux.equals(codigoRequisicao)) {
                        // One Statement from Conexao carries every update, and Conexao.arquivaSQL
                        // is called once after all rows are processed.
                        Statement st = Conexao.getStatement();
                        for (String exame : exames) {
                            // Split or curve exams also mark, for every child tube in "Tubos
                            // Filhos" and the row's own tube, each parent exam of that tube's exams.
                            if (BDUtil.existeDesmembramento(filCodigo, intCodigo, reqCodigo, recCodigo, exame, mcoCodigo)
                                    || BDUtil.isExameCurva(filCodigo, intCodigo, exaPai, mcoCodigo)
                                    ) {
                                List<String> listaTubos = (List) tabelaExames.getValueAt(linha, getColIndice("Tubos Filhos"));
                                // The row's own tube is added to a copy of the child tube list,
                                // which leaves the list held by the table unchanged. When the
                                // column is null, no tube is visited.
                                if (listaTubos != null && !Funcoes.textoVazio(recCodigo)) {
                                    listaTubos = new ArrayList<String>(listaTubos);
                                    listaTubos.add(recCodigo);
                                }

                                if (listaTubos != null) {
                                    for (String tb : listaTubos) {
                                        String tubo = tb;

                                        ExameMaterial[] exaFilho = BDUtil.getExameMaterialRecipiente(filCodigo, reqCodigo, tubo, intCodigo);

                                        for (ExameMaterial exameMaterial : exaFilho) {
                                            // For each exam found in a tube, its parent exams are
                                            // looked up in the split records, and each parent gets
                                            // situation 5 in both the split record and the exam
                                            // record.
                                            ExameMaterial[] exaPais = BDUtil.getDesmExamesPai(filCodigo, intCodigo, reqCodigo, tubo, exameMaterial.getString(), exameMaterial.getCodigo().toString());
                                            for (ExameMaterial ePai : exaPais) {
                                                BDUtil.setDesmSituacao(st, filCodigo, intCodigo, reqCodigo, ePai.getNomeExame(), mcoCodigo, recCodigo, exame, exameMaterial.getCodigo().toString(), 5);
                                                BDUtil.setExmSituacao(st, filCodigo, reqCodigo, ePai.getNomeExame(), mcoCodigo, 5, intCodigo, recCodigo);
                                            }
                                        }
                                    }
                                }
                            }
                            try {
                                // Separately, if the tube's LIS parent exam is split and one of
                                // its children is the exam being repeated, that parent is also set
                                // to situation 5. SQL errors in this step are printed and do not
                                // stop the remaining updates.
                                ExameMaterial exameMaterial = BDUtil.getReqExamePaiLIS(filCodigo, intCodigo, reqCodigo, recCodigo);

                                if (exameMaterial != null && BDUtil.isExameDesmembrado(filCodigo, intCodigo, exameMaterial.getString(), mcoCodigo)) {

                                    ExameMaterial[] exameFilhos = BDUtil.getExamesFilhos(filCodigo, intCodigo, exameMaterial.getString(), mcoCodigo);
                                    for (ExameMaterial exameFilho : exameFilhos) {
                                        if (exameFilho.getString().equals(exame)) {
                                            BDUtil.setDesmSituacao(st, filCodigo, intCodigo, reqCodigo, exameMaterial.getString(), mcoCodigo, recCodigo, exame, mcoCodigo, 5);
                                            BDUtil.setExmSituacao(st, filCodigo, reqCodigo, exameMaterial.getString(), mcoCodigo, 5, intCodigo, recCodigo);
                                        }
                                    }

                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            // Every queued exam is itself set to situation 5, regardless of the
                            // outcome of the split and curve checks above.
                            BDUtil.setExmSituacao(st, filCodigo, reqCodigo, exame, mcoCodigo, 5, intCodigo, recCodigo);
                        }
                    }
                }
                // Any exception in this block, including SQL errors from BDUtil, is reported
                // through ErrorLogger and skips the archive and reload steps.
                Conexao.arquivaSQL();
                //atualiza linhas
                for (Integer i : linhas) {
                    // Each touched row is reloaded so the table shows its new situation.
                    reloadLinha(i);
                }

                revalidate();
                repaint();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
            }
        }
        //repete exames->final-----------------------------------------------------------------------------
    }
    
    @Override
    public void editarResultado(int row, boolean exportando) {
        // The whole method depends on access code 1001003005L. Without it, only the permission
        // message is shown.
        if (Acesso.getAcesso(1001003005L)) {
            // This checks only that the table has rows; the row argument itself is not
            // range-checked.
            if (tabelaExames.getRowCount() > 0) {
                String reqCodigo = (String) tabelaExames.getValueAt(row, 0);
                String pacNome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
                String pacSexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
                String exaCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
                String mcoCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
                String recCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
                String situacao = (String) tabelaExames.getValueAt(row, getColIndice("Sit"));
                String intCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
                String metCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Cod. Método"));

                boolean permiteSalvar = true;
                // Rows that are repeating or waiting to repeat can still be opened, but
                // permiteSalvar stops the editor from saving them.
                if (situacao.equals(SIT_REPETINDO) || situacao.equals(SIT_A_REPETIR)) {
                    permiteSalvar = false;
                }
                if(ParametrosGerais.isAgruparGuiasInterface()){
                    // With grouped guides, column 0 holds the "Multiguia", so the code is split
                    // from "Código Temp." instead, using the same branch-prefix rule as in
                    // repetirExame.
                    reqCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Código Temp."));
                }
                String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial());
                String usrCodigo = Variaveis.login;
                Statement st = Conexao.getStatement();

                //verifica se controlador esta validando
                if (Acesso.getAcesso(1001003009L) || !(situacao.equals(SIT_PRONTO_VALIDADO) || situacao.equals(SIT_REPETINDO))) {
                    //exame com repetição: abre primeiro a edição composta
                    if (situacao.equals(SIT_COM_REPETICAO)) {
                        // After the composite editor closes, the row and buttons are reloaded
                        // whatever the outcome. Only a close through OK goes on to the
                        // single-result editor.
                        AbstractEditarRepeticaoComposta telaComposta = new EditarRepeticaoCompostaHematologia(parent, filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo, pacNome, usrCodigo);
                        DialogUtil.centerAndShow(telaComposta, true, false);
                        reloadLinha(row);
                        validaBotoes(row);

                        if (!telaComposta.fechouOK()) {
                            return;
                        }
                    }

                    if (parent != null) {
                        EditarResultado dlg = exportaExameApenasUm(exportando, reqCodigo, pacNome, pacSexo, exaCodigo, mcoCodigo, recCodigo, intCodigo, permiteSalvar, filCodigo, usrCodigo, st, metCodigo, false);
                        // A null dialog ends the method without any refresh.
                        if (dlg == null) {
                            return;
                        }
                        // Saving reloads the row, its buttons and the history from the "Valores"
                        // column, then moves the selection on. Saving and exporting reloads the
                        // whole exam list instead.
                        if (dlg.fechouSalvar()) {
                            reloadLinha(row);
                            validaBotoes(row);
                            his_panel.loadHistoricos((String)tabelaExames.getValueAt(row, getColIndice("Valores")));
                            tabelaExames.stepSelection();
                        } else if (dlg.fechouSalvarEExportar()) {
                            reloadExames();
                        }
                    } else {
                        Funcoes.mensagem(this, "Impossível editar resultado!", Funcoes.MENSAGEM_AVISO);
                    }
                } else {
                    equipamento.novaMensagem((situacao.equals(SIT_PRONTO_VALIDADO)
                            ? "Exame já validado! Somente exames não validados podem ser editados."
                            : "O sistema está aguardando o resultado da repetição pelo equipamento."), 1, 5000);
                }
            }
        } else {
            equipamento.novaMensagem("Você não possui permissão para editar resultados", 1, 5000);
        }
    }

    
}
