/*
 * Ready-results tab for the MH-Lab PKL125 that replaces the default repeat-exam action.
 * repetirExame takes the selected table row and lets the user choose which exams of that
 * requisition to repeat, through SelecionaExame when there are several exams or the exam is split
 * into sub-exams. It then finds the matching table rows and writes situation 5 to the database for
 * each exam, for any split or curve child exams, and for parent exams found through the LIS
 * lookup. Finally it calls Conexao.arquivaSQL once and sets the "Sit" cell of every touched row to
 * "5" through atualizarRepeticaoLinha.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * Aba de exames prontos do MH-Lab PKL125.
 */
public class AbaProntos extends AbaDefaultProntos {

    /**
     * Ativa mensagens de depuracao quando o arquivo debug.evtevex existe na pasta do usuario.
     */
    static boolean debug = Funcoes
            .arquivoExiste(System.getProperty("user.home")
                    + System.getProperty("file.separator") + "debug.evtevex");

    /**
     * Instantiates a new aba prontos.
     *
     * @param parent
     *            the parent
     * @param equip
     *            the equip
     */
    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    /**
     * Repetir exame.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void repetirExame() {
        // Nothing happens when no row is selected (index -1).
        int row = tabelaExames.getSelectedRow();
        if (row < 0) {
            return;
        }

        ArrayList requisicaoExames = getRequisicaoExames(row, this.exames);
        // ArrayList.clone copies only the list, so the row arrays are still shared with the tab's
        // data, and marking a row's "Sit" below changes them too.
        requisicaoExames = (ArrayList) requisicaoExames.clone();

        // A requisition with several exams always goes through the selection dialog, and the list
        // is replaced by what the dialog returns.
        if (requisicaoExames.size() > 1) {
            SelecionaExame tela = new SelecionaExame(this.equipamento,
                    requisicaoExames, colunas, colunasVisiveis,
                    colunasOcultas);
            tela.setVisible(true);
            requisicaoExames = tela.getRequisicaoExames();
        } else {

            Object[] exame = (Object[]) requisicaoExames.get(0);
            String aux = (String) exame[getColIndice("Código")];
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                aux = (String) exame[getColIndice("Multiguia")];
            }
            // The filial code is the first getDigitosTuboFilial characters of the requisition
            // code, taken from "Multiguia" instead of "Código" when guides are grouped. With 2
            // digits, "0312345" gives "03", and the update pass takes the rest, "12345", as the
            // requisition number.
            String fil_codigo = aux.substring(0,ParametrosGerais.getDigitosTuboFilial());
            String int_codigo = (String) exame[getColIndice("Interface")];
            String exa_codigo = (String) exame[getColIndice("Exame")];
            String mco_codigo = (String) exame[getColIndice("Cód. Mat.")];

            // Verificar se exames desmembrados.
            try {
                // A single exam that is split into sub-exams still needs the dialog, so the user
                // can pick which sub-exams to repeat.
                if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo,
                        exa_codigo, mco_codigo)) {
                    SelecionaExame tela = new SelecionaExame(this.equipamento,
                            requisicaoExames, colunas, colunasVisiveis,
                            colunasOcultas);

                    tela.setVisible(true);
                    requisicaoExames = tela.getRequisicaoExames();
                } else {
                    // marca o exame como repetir
                    for (int i = 0; i < requisicaoExames.size(); i++) {
                        // In this branch the one row's "Sit" is set to SIT_REPETIR, so the
                        // matching pass below picks it up.
                        Object[] obj = (Object[]) requisicaoExames.get(0);

                        if (null != obj) {
                            int col = this.getColIndice("Sit");
                            obj[col] = SelecionaExame.SIT_REPETIR;
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // exames collects the exam codes to repeat and linhas the table rows they came from.
        // linhaRepeticao keeps the last chosen row read and is used again in the update pass.
        ArrayList<String> exames = new ArrayList<String>();
        ArrayList<Integer> linhas = new ArrayList<Integer>();
        Object[] linhaRepeticao = null;
        for (int i = 0; i < requisicaoExames.size(); i++) {
            linhaRepeticao = (Object[]) requisicaoExames.get(i);

            String sit = (String) linhaRepeticao[this.getColIndice("Sit")];
            if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
                String reqRepetir = (String) linhaRepeticao[this
                        .getColIndice("Código")];

                if (Funcoes.textoVazio(reqRepetir)) {
                    // An empty "Código" falls back to the column just before it. The same fallback
                    // is used for table rows and in the update pass, so all three must stay in
                    // step.
                    reqRepetir = (String) linhaRepeticao[this.getColIndice("Código") - 1];
                }
                String exaRepetir = (String) linhaRepeticao[this
                        .getColIndice("Exame")];
                String matRepetir = (String) linhaRepeticao[this
                        .getColIndice("Cód. Mat.")];

                for (int j = 0; j < tabelaExames.getRowCount(); j++) {
                    Object[] linhaProntos = tabelaExames.getRow(j);
                    String reqPronto = (String) linhaProntos[this
                            .getColIndice("Código")];

                    if (Funcoes.textoVazio(reqPronto)) {
                        reqPronto = (String) linhaProntos[this.getColIndice("Código") - 1];
                    }

                    // A table row matches when requisition, exam and material all agree, compared
                    // ignoring case. Several table rows can match, and each one is recorded.
                    if (reqRepetir.equalsIgnoreCase(reqPronto)) {
                        String exaPronto = (String) linhaProntos[this
                                .getColIndice("Exame")];
                        String matPronto = (String) linhaProntos[this
                                .getColIndice("Cód. Mat.")];
                        String recPronto = (String) linhaProntos[this
                                .getColIndice("Tubo")];

                        if (exaRepetir.equalsIgnoreCase(exaPronto)
                                && matRepetir.equalsIgnoreCase(matPronto)) {
                            ArrayList desmembrado;
                            try {
                                // The last element of a chosen row holds the list of sub-exams
                                // when the exam is split. Any other value makes the cast fail and
                                // is treated as not split.
                                desmembrado = (ArrayList) linhaRepeticao[linhaRepeticao.length - 1];
                            } catch (Exception e) {
                                desmembrado = null;
                            }
                            if (desmembrado != null) {
                                for (int k = 0; k < desmembrado.size(); k++) {
                                    Object[] exame = (Object[]) desmembrado
                                            .get(k);
                                    // Each sub-exam's situation is its last element and its exam
                                    // code sits at index 1. Only sub-exams marked SIT_REPETIR are
                                    // added, but the table row is recorded even if none is.
                                    String situacao = (String) exame[exame.length - 1];
                                    if (situacao
                                            .equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
                                        exames.add((String) exame[1]);
                                    }
                                }
                                linhas.add(j);
                            } else if (sit
                                    .equalsIgnoreCase(SelecionaExame.SIT_REPETIR)
                                    || requisicaoExames.size() == 1) {
                                exames.add(exaPronto);
                                linhas.add(j);
                            }
                        }
                    }
                }
            }
        }

        if (exames.size() > 0) {
            try {
                for (Integer linha : linhas) {
                    String aux = (String) tabelaExames.getValueAt(linha,
                            this.getColIndice("Código"));
                    if (ParametrosGerais.isAgruparGuiasInterface()) {
                        aux = (String) tabelaExames.getValueAt(linha,
                                this.getColIndice("Multiguia"));
                    }
                    // Rows with no requisition code are skipped.
                    if (Funcoes.textoVazio(aux)) {
                        continue;
                    }
                    String rec_codigo = (String) tabelaExames.getValueAt(linha,
                            this.getColIndice("Tubo"));
                    String mco_codigo = (String) tabelaExames.getValueAt(linha,
                            this.getColIndice("Cód. Mat."));
                    String pac_sexo = (String) tabelaExames.getValueAt(linha,
                            this.getColIndice("S"));
                    String pac_idade = (String) tabelaExames.getValueAt(linha,
                            this.getColIndice("Ide"));
                    String pac_nome = (String) tabelaExames.getValueAt(linha,
                            this.getColIndice("Paciente"));
                    String rack = (String) tabelaExames.getValueAt(linha,
                            this.getColIndice("Rack"));
                    String fil_codigo = aux.substring(0,ParametrosGerais.getDigitosTuboFilial());
                    // For every recorded row, the interface code is read from the originally
                    // selected row and exaPai from the first recorded row.
                    String int_codigo = (String) tabelaExames.getValueAt(row,
                            this.getColIndice("Interface"));
                    String req_codigo = aux.substring(ParametrosGerais.getDigitosTuboFilial());
                    String exaPai = (String) tabelaExames.getValueAt(linhas.get(0),
                            this.getColIndice("Exame"));

                    String codigoRequisicao = (String) linhaRepeticao[this
                            .getColIndice("Código")];

                    if (Funcoes.textoVazio(codigoRequisicao)) {
                        codigoRequisicao = (String) linhaRepeticao[this.getColIndice("Código") - 1];
                    }

                    // Database writes happen only for rows whose code equals that of the last
                    // chosen row.
                    if (!Funcoes.textoVazio(aux)
                            && aux.equals(codigoRequisicao)) {
                        // One Statement from Conexao is shared by all situation updates for this
                        // row.
                        Statement st = Conexao.getStatement();

                        for (String exame : exames) {
                            // 1º verificar se exames desmembrados
                            if (BDUtil.existeDesmembramento(fil_codigo,
                                    int_codigo, req_codigo, rec_codigo, exame,
                                    mco_codigo)||BDUtil.isExameCurva(fil_codigo, int_codigo, exaPai, mco_codigo)) {
                                // The table's child tube list is copied before the row's own tube
                                // is added, so the list held in the table is left unchanged. When
                                // the list is null, no tubes are processed, even if the row has a
                                // tube.
                                List<String> listaTubos = (List<String>) tabelaExames
                                        .getValueAt(linha, this.getColIndice("Tubos Filhos"));
                                if(listaTubos != null && !Funcoes.textoVazio(rec_codigo)){
                                    listaTubos = new ArrayList<String>(listaTubos);
                                    listaTubos.add(rec_codigo);
                                }
                                if(listaTubos != null) for(String tb : listaTubos){
                                    String tubo = tb;
                                    Integer tuboPai = BDUtil.getTuboPai(fil_codigo,
                                            req_codigo, tubo, int_codigo);
                                    ExameMaterial[] exaFilhos =  BDUtil.getExameMaterialRecipiente(fil_codigo, req_codigo, tubo, int_codigo);
                                    for(ExameMaterial exameMaterial : exaFilhos){
                                        // Each exam and material held in a child tube is mapped to
                                        // its parent exams, and every parent gets both its split
                                        // situation and its exam situation set to 5.
                                        ExameMaterial[] exaPais = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, tubo, exameMaterial.getString(), exameMaterial.getCodigo().toString());

                                        for(ExameMaterial ePai : exaPais){
                                            BDUtil.setDesmSituacao(st, fil_codigo,
                                                    int_codigo, req_codigo, ePai.getNomeExame(), mco_codigo,
                                                    rec_codigo, exame, exameMaterial.getCodigo().toString(),
                                                    5);

                                            BDUtil.setExmSituacao(st, fil_codigo, req_codigo, ePai.getNomeExame(), mco_codigo,
                                                    5,int_codigo, rec_codigo);
                                        }
                                    }

                                }

                            }

                            try{
                                // A second lookup finds the parent exam recorded for this tube.
                                // When that parent is split and has a child equal to the current
                                // exam, the parent and its split entry also get situation 5. An
                                // SQLException here is printed and the loop goes on.
                                ExameMaterial exameMaterial = BDUtil.getReqExamePaiLIS(fil_codigo,
                                        int_codigo, req_codigo, rec_codigo);
                                if(exameMaterial!=null){
                                    if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exameMaterial.getString(), mco_codigo)){
                                        ExameMaterial[] exameFilhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo,
                                                exameMaterial.getString(), mco_codigo);
                                        for (ExameMaterial exameFilho : exameFilhos) {
                                            if (exameFilho.getString().equals(exame)) {
                                                BDUtil.setDesmSituacao(st, fil_codigo,int_codigo, req_codigo,
                                                        exameMaterial.getString(), mco_codigo, rec_codigo,
                                                        exame, mco_codigo, 5);

                                                BDUtil.setExmSituacao(st, fil_codigo,
                                                        req_codigo, exameMaterial.getString(), mco_codigo,
                                                        5, int_codigo, rec_codigo);
                                            }
                                        }
                                    }

                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            // The exam itself always gets situation 5, whether or not either
                            // branch above ran.
                            BDUtil.setExmSituacao(st, fil_codigo, req_codigo,
                                    exame, mco_codigo,
                                    5, int_codigo, rec_codigo);

                        }
                    }
                }
                if (debug)
                    System.out.println("Arquivando");
                // Called once, after every recorded row has been processed and before the table is
                // touched.
                Conexao.arquivaSQL();
                for (Integer i : linhas) {
                    if (debug)
                        System.out.println("Atualizando linha " + i);
                    // The screen is updated only after arquivaSQL returns. Any exception is shown
                    // to the user through ErrorLogger, and rows not yet reached keep their old
                    // "Sit" value.
                    atualizarRepeticaoLinha(i);
                }
                revalidate();
                repaint();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(parent, ex.getMessage(),
                        ex.getStackTrace());
            }
        }
    }

    /**
     * Atualizar repeticao linha.
     *
     * @param linha
     *            the linha
     */
    private void atualizarRepeticaoLinha(int linha) {
        // Writes the text "5", the same situation code stored in the database, into the "Sit"
        // column for a non-negative row index.
        if (linha > -1 && linha <= (tabelaExames.getRowCount())) {
            tabelaExames.setValueAt(String
                    .valueOf(5), linha, this
                    .getColIndice("Sit"));
        }
    }
}
