/*
 * Handles the repeat-exam action on the ready-results tab for this equipment interface. The exams
 * of the selected table row are either shown in a SelecionaExame dialog, where the user marks what
 * to repeat, or marked for repeat directly. The marked entries are then matched against every row
 * of the ready table by request code, exam and material. For each match, exam situations, and
 * split or curve child situations, are set to 5 through one shared Statement. Conexao.arquivaSQL
 * is then called, and the matched rows' "Sit" column is set to 5.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125v2;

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
 * Changes AbaDefaultProntos only by overriding repetirExame; the table, columns, exam list,
 * equipment and parent frame all come from the superclass.
 */
public class AbaProntos extends AbaDefaultProntos {

    /**
     * Checked once when the class loads: debug output is on only if debug.evtevex exists in the
     * user's home directory.
     */
    static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home")+System.getProperty("file.separator")+"debug.evtevex");

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

      /**
       * Works in three phases: choose the exams to repeat, find the ready-table rows they match,
       * then write situation 5 to the database and the table. Does nothing when no row is
       * selected. A SQLException during the split check is only printed, while errors in the write
       * phase are shown through ErrorLogger.
       */
      @Override
        public void repetirExame(){
        int row = tabelaExames.getSelectedRow();
        if (row < 0) return;
        ArrayList requisicaoExames = this.getRequisicaoExames(row, exames);
        // ArrayList.clone is shallow, so the Object[] rows inside are still shared; only the list
        // itself is separate.
        requisicaoExames = (ArrayList) requisicaoExames.clone();
        // With more than one exam the dialog decides, and the list it returns replaces the local
        // one.
        if (requisicaoExames.size()>1){
            SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
            tela.setVisible(true);
            requisicaoExames = tela.getRequisicaoExames();
        } else{
            Object exame[] = ((Object[]) requisicaoExames.get(0));
            String aux = ((String) exame[getColIndice("Código")]);
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                aux = (String) exame[getColIndice("Multiguia")];
            }
            // The branch code is the first getDigitosTuboFilial characters of the request code, or
            // of the Multiguia code when guides are grouped; with 2 digits, "0412345" gives "04"
            // here and "12345" as the request at the later substring.
            String filCodigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String intCodigo = ((String) exame[getColIndice("Interface")]);
            String exaCodigo = ((String) exame[getColIndice("Exame")]);
            String mcoCodigo = ((String) exame[getColIndice("Cód. Mat.")]);
            try {
                // A split exam still opens the dialog so its child exams can be chosen; any other
                // single exam is marked SIT_REPETIR in place.
                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exaCodigo, mcoCodigo)){
                    SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
                    tela.setVisible(true);
                    requisicaoExames = tela.getRequisicaoExames();
                } else {
                    for (int i=0; i<requisicaoExames.size();i++){
                        Object []obj = ((Object[]) requisicaoExames.get(0));
                        if (null!=obj){
                            int col = getColIndice("Sit");
                            obj[col] = SelecionaExame.SIT_REPETIR;
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            
        }
        
        // exames collects the exam codes to repeat, and linhas the ready-table row indices they
        // were found in.
        ArrayList<String> exames = new ArrayList();
        ArrayList<Integer> linhas = new ArrayList();
        // After the loop this holds the last row of requisicaoExames, which later decides which
        // matched rows are written.
        Object []linhaRepeticao = null;
        for (int i=0; i<requisicaoExames.size();i++){
            linhaRepeticao = ((Object[]) requisicaoExames.get(i));
            String sit = (String)linhaRepeticao[getColIndice("Sit")];
            if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)){
                String reqRepetir = ((String)linhaRepeticao[getColIndice("Código")]);
                // When Código is blank, the column just to its left is taken as the request code;
                // the same fallback is used for ready rows and for the last selection row.
                if (Funcoes.textoVazio(reqRepetir)) reqRepetir = ((String)linhaRepeticao[getColIndice("Código")-1]);
                String exaRepetir = ((String)linhaRepeticao[getColIndice("Exame")]);
                String matRepetir = ((String)linhaRepeticao[getColIndice("Cód. Mat.")]);
                for (int j=0; j<this.tabelaExames.getRowCount(); j++){
                    Object []linhaProntos = this.tabelaExames.getRow(j);
                    String reqPronto = ((String)linhaProntos[getColIndice("Código")]);
                    if (Funcoes.textoVazio(reqPronto)) reqPronto = ((String)linhaProntos[getColIndice("Código")-1]);
                    if (reqRepetir.equalsIgnoreCase(reqPronto)){
                        String exaPronto = ((String)linhaProntos[getColIndice("Exame")]);
                        String matPronto = ((String)linhaProntos[getColIndice("Cód. Mat.")]);
                        // A ready row matches only when request, exam and material codes are all
                        // equal, ignoring case.
                        if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto)){
                            ArrayList desmembrado = null;
                            try {
                                // The last element of a selection row may hold its list of split
                                // child rows; anything that fails the cast counts as no list.
                                desmembrado = (ArrayList)linhaRepeticao[linhaRepeticao.length-1];
                            } catch (Exception e) {
                                desmembrado = null;
                            }
                            if (desmembrado!=null){
                                for (int k=0;k<desmembrado.size(); k++){
                                    Object exame[] = ((Object[]) desmembrado.get(k));
                                    // Each child row keeps its exam code at index 1 and its
                                    // situation in its last element, and only children marked
                                    // SIT_REPETIR are queued.
                                    String situacao = ((String)exame[exame.length-1]);
                                    if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) exames.add(((String)exame[1]));
                                }
                                linhas.add(j);
                            } else if (sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) || (requisicaoExames.size()==1)){
                                exames.add(exaPronto);
                                linhas.add(j);
                            }
                        }
                    }
                }
            }
        }
        // Nothing is written to the database or the table when no exam was queued.
        if (!exames.isEmpty()){
            try {
                for(Integer linha:linhas){
                    String aux = (String) tabelaExames.getValueAt(linha, getColIndice("Código"));
                    if (ParametrosGerais.isAgruparGuiasInterface()) aux = (String) tabelaExames.getValueAt(linha, getColIndice("Multiguia"));
                    if (Funcoes.textoVazio(aux)) continue;
                    String recCodigo = (String) tabelaExames.getValueAt(linha, getColIndice("Tubo"));
                    String mcoCodigo = (String) tabelaExames.getValueAt(linha, getColIndice("Cód. Mat."));
                    String filCodigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String intCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
                    String reqCodigo = aux.substring(ParametrosGerais.getDigitosTuboFilial());
                    // exaPai always comes from the first matched row and is used only for the
                    // curve-exam check.
                    String exaPai = (String) tabelaExames.getValueAt(linhas.get(0), getColIndice("Exame"));
                    
                    String codigoRequisicao = ((String) linhaRepeticao[getColIndice("Código")]);
                    if (Funcoes.textoVazio(codigoRequisicao)) codigoRequisicao = ((String) linhaRepeticao[getColIndice("Código")-1]);
                    // Rows whose code differs from the last selection row's request code are
                    // skipped, so only that request is written.
                    if (Funcoes.textoVazio(aux) || !aux.equals(codigoRequisicao)) continue;
                    // One Statement carries every situation update for this row and is handed to
                    // Conexao.arquivaSQL once, after all rows.
                    Statement st = Conexao.getStatement();
                    for (String exame:exames){
                        if (BDUtil.existeDesmembramento(filCodigo, intCodigo, reqCodigo, recCodigo, exame, mcoCodigo) ||
                                BDUtil.isExameCurva(filCodigo, intCodigo, exaPai, mcoCodigo)){
                            
                            // For split or curve exams, every tube in "Tubos Filhos" plus the
                            // row's own tube is walked.
                            List<String> listaTubos = (List<String>) tabelaExames.getValueAt(linha, getColIndice("Tubos Filhos"));
                            if (listaTubos != null && !Funcoes.textoVazio(recCodigo)) {
                                // The tube list is copied before the row's own tube is added, so
                                // the list stored in the table is not changed.
                                listaTubos = new ArrayList<String>(listaTubos);
                                listaTubos.add(recCodigo);
                            }
                            if (listaTubos != null) {
                                for (String tb : listaTubos) {
                                    String tubo = tb;
                                    // Each child exam-material found in a tube leads to its parent
                                    // exams, whose split and exam situations are set to 5.
                                    ExameMaterial exaFilho[] = BDUtil.getExameMaterialRecipiente(filCodigo, reqCodigo, tubo,intCodigo);
                                    for (ExameMaterial exameMaterial : exaFilho) {
                                        ExameMaterial exaPais[] = BDUtil.getDesmExamesPai(filCodigo, intCodigo, reqCodigo, tubo, exameMaterial.getString(), exameMaterial.getCodigo().toString());
                                        for (ExameMaterial ePai : exaPais) {
                                            BDUtil.setDesmSituacao(st, filCodigo, intCodigo, reqCodigo, ePai.getNomeExame(), mcoCodigo, recCodigo, exame, exameMaterial.getCodigo().toString(), 5);
                                            BDUtil.setExmSituacao(st, filCodigo, reqCodigo, ePai.getNomeExame(), mcoCodigo, 5, intCodigo, recCodigo);
                                        }
                                    }
                                }
                            }
                        }
                        
                        try {
                            // When the LIS parent exam of this tube is split and one of its
                            // children equals the queued exam, the parent's split and exam
                            // situations are also set to 5. A SQLException here is printed, and
                            // the update below still runs.
                            ExameMaterial exameMaterial = BDUtil.getReqExamePaiLIS(filCodigo, intCodigo, reqCodigo, recCodigo);
                            if (exameMaterial!=null){
                                if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exameMaterial.getString(), mcoCodigo)){
                                    ExameMaterial exameFilhos[] = BDUtil.getExamesFilhos(filCodigo, intCodigo, exameMaterial.getString(), mcoCodigo);
                                    for (ExameMaterial exameFilho:exameFilhos){
                                        if (exameFilho.getString().equals(exame)){
                                            BDUtil.setDesmSituacao(st, filCodigo, intCodigo, reqCodigo, exameMaterial.getString(), mcoCodigo, recCodigo, exame, mcoCodigo, 5);
                                            BDUtil.setExmSituacao(st, filCodigo, reqCodigo, exameMaterial.getString(), mcoCodigo, 5, intCodigo, recCodigo);
                                        }
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        
                        // The queued exam's own situation is set to 5 whatever the checks above
                        // found.
                        BDUtil.setExmSituacao(st, filCodigo, reqCodigo, exame, mcoCodigo, 5, intCodigo, recCodigo);
                    }
                }
                if(debug)System.out.println("Arquivando");
                // Table rows change only after this call, so if it throws, the error dialog is
                // shown and the table keeps its old values.
                Conexao.arquivaSQL();
                for(Integer i:linhas){
                    if(debug)System.out.println("Atualizando linha "+i);
                    atualizarRepeticaoLinha(i);
                }
                this.revalidate();
                this.repaint();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
            }
        }
    }
    
    /**
     * Writes "5" into the Sit column, matching the situation written to the database; negative
     * indices are ignored.
     */
    private void atualizarRepeticaoLinha(int linha){
        if (linha>-1 && linha<=this.tabelaExames.getRowCount()){
            tabelaExames.setValueAt(String.valueOf(5),linha,getColIndice("Sit"));
        }
    }

}
