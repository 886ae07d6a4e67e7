/*
 * Builds a lote of exams to send to an external lab of the DB type and gathers the labels to print
 * for one requisition. The two public entry points differ only in the CarregaExameRequisicao they
 * build, and both forward every other argument unchanged to criarLote. criarLote first asks
 * LoteDBDao whether anything is pending. It then loads the requisition records, reorders their
 * unexported exams by the requisition's own order through ordenarExames, and lets ExportacaoParaDB
 * create the lote. Finally it reads back the exams that carry a lote to build the result list and
 * the label text. All database work runs on the Statements the caller supplies.
 */
package evtevex.laboratorio.util.impressao.exame.externo.db;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.db2.ExportacaoParaDB;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicaoPadrao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregarExameRequisicaoFilial;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

public class LoteDB {

    /**
     * Only answers whether a call has anything to send; the other LoteDBDao checks used below are
     * static and called on the class.
     */
    private final LoteDBDao dao;
    /**
     * Handed only to the loaders built in the two entry points; criarLote makes its own
     * ExportacaoParaDB for selection, lote creation and printing.
     */
    private final ExportacaoParaDB db = new ExportacaoParaDB();

    public LoteDB(LoteDBDao dao) {
        this.dao = dao;
    }

    /**
     * Entry point for a filial requisition, identical to criarLotePadraoExame except that exams
     * are loaded through CarregarExameRequisicaoFilial.
     */
    public RetornoImpressaoEtiquetas criarLoteFilialExame(boolean isColetaWeb, LaboratorioExterno labExterno,
            String filial, String requisicao, String[] exames, int[] materiais, int tipoEtq, boolean agruparGuiasInterface,
            Statement st, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2,
            Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
            boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
            int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTuboTubo,
            boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
            String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
            String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular,
            Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno,
            boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {
        CarregaExameRequisicao carregarExameRequisicao = new CarregarExameRequisicaoFilial(db);

        return criarLote(isColetaWeb, labExterno, filial, requisicao, exames, materiais, carregarExameRequisicao,
                tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3,
                variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao,
                tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
                tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular,
                mapInfoComplementar, stEstorno, isApoioWeb, isImpressaoAutomatica);
    }

    /**
     * Entry point that loads exams through CarregaExameRequisicaoPadrao; everything else passes
     * straight to criarLote.
     */
    public RetornoImpressaoEtiquetas criarLotePadraoExame(boolean isColetaWeb, LaboratorioExterno labExterno,
            String filial, String requisicao, String[] exames, int[] materiais, int tipoEtq, boolean agruparGuiasInterface,
            Statement st, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2,
            Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
            boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
            int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTuboTubo,
            boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
            String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
            String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular,
            Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno,
            boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {
        CarregaExameRequisicao carregarExameRequisicao = new CarregaExameRequisicaoPadrao(db);

        return criarLote(isColetaWeb, labExterno, filial, requisicao, exames, materiais, carregarExameRequisicao,
                tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3,
                variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao,
                tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
                tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular,
                mapInfoComplementar, stEstorno, isApoioWeb, isImpressaoAutomatica);
    }

    /**
     * The returned exam list holds only exams found with a lote and not named in the DB error
     * list; it is empty when nothing is pending or when automatic sending is off outside web
     * support.
     */
    private RetornoImpressaoEtiquetas criarLote(boolean isColetaWeb, LaboratorioExterno labExterno, String filial,
            String requisicao, String[] exames, int[] materiais, CarregaExameRequisicao carregarExameRequisicao,
            int tipoEtq, boolean agruparGuiasInterface, Statement st, String filialPadrao, int agruparInterface,
            Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin,
            String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, int digitosTuboFilial,
            int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora,
            String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca,
            Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar,
            Statement stEstorno, boolean isApoioWeb, boolean isImpressaoAutomatica) throws ImpressaoException {
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();

        List<ExameMaterial> criados = new ArrayList<>();

        try {
            // Stays -1 unless lote creation runs; it is compared with each row's lex_codigo
            // further down.
            int lote = -1;

            // This local instance shadows the field, so selection, lote creation and printing use
            // it while the loader uses the field.
            ExportacaoParaDB db = new ExportacaoParaDB();
            boolean etiquetaSelecionada = false;


            // When nothing is pending the block is skipped and the fresh retorno comes back with
            // an empty exam list.
            if (this.dao.haExamesEnviarDB(filial, requisicao, exames, st, isApoioWeb)) {
                // Outside web support the lab must be set for automatic DB sending, otherwise the
                // call returns early with no lote and no labels.
                if (!isApoioWeb && !LoteDBDao.isEnvioAutomaticoDB(labExterno, st, filial)) {
                    retorno.setExames(criados);
                    return retorno;
                }

                try {

                    // The loader gets the requisition and filial but not the exames array;
                    // narrowing to chosen exams happens only in the tipoEtq 3 or 4 branch.
                    List<Registro> listaRequisicoesDB = carregarExameRequisicao.carregar(isColetaWeb, requisicao, filial,
                            labExterno, -1, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3,
                            variaveisLogin, digitosTuboFilial, digitosTuboRequisicao, imprimirEtiquetaTriagemSemMaterial,
                            imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
                            agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, 
                            arquivar, anular);
                    
                    // Reordering only rearranges the lists inside each record, so an empty result
                    // needs none.
                    if (!listaRequisicoesDB.isEmpty()){
                        ordenarExames(listaRequisicoesDB, st, isColetaWeb);
                    }
                    
                    List<Registro> listaRequisicoes = new ArrayList<>();
                    // Label types 3 and 4 shrink the batch to the one exam picked from exames; a
                    // match with no original hash is dropped, so the lote may get an empty list.
                    // Clearing the loaded list makes the choice below take the selection list.
                    if ((tipoEtq == 3) || (tipoEtq == 4)) {
                        Registro exa = db.getExameSelecionado(requisicao, exames, listaRequisicoesDB);
                        if ((exa != null) && (exa.getHashOriginal() != null) && (!exa.getHashOriginal().isEmpty())) {
                            listaRequisicoes.add(exa);
                        }
                        listaRequisicoesDB.clear();
                        etiquetaSelecionada = true;
                    }

                    // For other types, if the loader found nothing, both lists are empty and an
                    // empty list is passed. retorno is reassigned to what criarLote returns, so
                    // the error list read below comes from this call.
                    retorno = db.criarLote(listaRequisicoesDB.isEmpty() ? listaRequisicoes : listaRequisicoesDB,
                            etiquetaSelecionada, isColetaWeb, agruparInterface, st, stEtq2, stEtq3, variaveisLogin, agruparGuiasInterface,
                            imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                            imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
                            digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario,
                            tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno,
                            tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);
                    lote = retorno.getCodigoLote();
                    

                } catch (Exception e) {
                    // Any failure while loading or creating the lote is rethrown with this prefix;
                    // the outer catch wraps it once more keeping the message.
                    throw new ImpressaoException("Erro ao carregar requisicoes DB\n" + e.getMessage(), e);
                }

                // Reads back, for the caller's exames and materiais, the rows that now carry a
                // lote; rows of other lotes are told apart by lex_codigo below.
                List<Registro> examesComLote = LoteDBDao.verificaExamesComLote(filial, requisicao, exames, materiais, st, agruparGuiasInterface);

                List<String> lotesImpressos = new ArrayList<>();
                // Seeded with the bare lote number before any key is added.
                lotesImpressos.add(String.valueOf(lote));

                Set<String> listaEtiquetas = new HashSet<>();

                for (Registro r : examesComLote) {
                    String codigoExame = r.getString("codigoExame".toLowerCase());
                    int codigoMaterial = r.getInt("codigoMaterial".toLowerCase());
                    ExameMaterial exameMaterial = new ExameMaterial(codigoExame, codigoMaterial);

                    // int plus String concatenates, so the key is text, e.g. lex_codigo 12, exam
                    // GLI and material 3 give 12GLI3.
                    String chave = r.getInt("lex_codigo") + r.getString("codigoexame") + r.getString("codigomaterial");

                    // With an error list present, an exam counts as created only if no error entry
                    // has the same exam code, ignoring case, and the same material as text.
                    if(retorno.getListaErroRetornoDB() != null){
                        if(!retorno.getListaErroRetornoDB().stream().anyMatch(a -> (a.getExame().equalsIgnoreCase(codigoExame) && a.getCodigoMaterial().equalsIgnoreCase(String.valueOf(codigoMaterial))))){
                            criados.add(exameMaterial);
                            
                            // Each lote, exam and material key contributes labels once, and rows
                            // of the lote just created are skipped, so labels come only from the
                            // stored return of other lotes.
                            if ((!lotesImpressos.contains(chave)) && (r.getInt("lex_codigo") != lote)){
                                
                                // Under automatic printing the row is still marked as handled but
                                // no label text is taken.
                                if (!isImpressaoAutomatica) {
                                    // StringUtil.getValores pulls the values tagged etiqueta out
                                    // of the stored return text; the set drops repeats across
                                    // rows.
                                    String[] valores = StringUtil.getValores(r.getString("retornows"), "etiqueta");
                                    for (String eti : valores){
                                        listaEtiquetas.add(eti);
                                    }
                                }
                                
                                lotesImpressos.add(chave);
                            }
                        }
                    } else {   
                        // Same handling as the branch above, without the error filter: every row
                        // counts as created.
                        criados.add(exameMaterial);

                        
                        if ((!lotesImpressos.contains(chave)) && (r.getInt("lex_codigo") != lote)){
                            if (!isImpressaoAutomatica) {
                                String[] valores = StringUtil.getValores(r.getString("retornows"), "etiqueta");
                                for (String eti : valores){
                                    listaEtiquetas.add(eti);
                                }
                            }
                            
                            lotesImpressos.add(chave);
                        }
                    }
                }

                // Labels are joined with no separator, in the set's iteration order rather than
                // row order.
                StringBuilder etiquetas = new StringBuilder();

                for (String eti : listaEtiquetas){
                    etiquetas.append(eti);
                }
                
                // Runs even when no label was gathered, for example under automatic printing;
                // retorno and the caller's callbacks are passed along.
                db.imprimirEtiquetas(etiquetas, isColetaWeb, impressoras.getImpressoraDiagnosticosBrasil(),
                        tamanhoNomeImpressora, impressorasLocais, st, retorno, arquivar, anular);
                

            }
            // Set on every path reaching here, including when nothing was pending.
            retorno.setExames(criados);

            return retorno;
        } catch (Exception e1) { throw new ImpressaoException(e1.getMessage(), e1); }
    }
    
    /**
     * Rearranges each record's listaexames in place so its unexported exams follow the ordem
     * stored for the requisition's exams; exported exams keep their slots.
     */
    private void ordenarExames(List<Registro> listaRequisicoes, Statement st, boolean isColetaWeb){
        // ordena os exames nao exportados conforme a ordem dos exames da requisicao
        for (Registro regRequisicoes : listaRequisicoes) {   
            // The requisition is looked up by filial and requisition codes; the filial passed on
            // is the global Variaveis.filialPadrao, not the caller's filialPadrao.
            Map<String, Object> chave = new HashMap<>();
            chave.put("fil_codigo", regRequisicoes.getValor("fil_codigo"));
            chave.put("req_codigo", regRequisicoes.getValor("req_codigo"));
            List<ExameRequisicaoVO> examesRequisicao = null;
            
            try {
                examesRequisicao = new ExameRequisicaoService().getVOsIn(chave, st, Variaveis.filialPadrao, isColetaWeb);
            } catch (SQLException | ThreadDaoException ex) {
                // A lookup failure is only printed; examesRequisicao stays null and this record
                // keeps its order.
                ex.printStackTrace();
            }
            
            if (!Funcoes.objectIsNull(examesRequisicao)){
                // listaOriginal keeps the record's own list, while listaExame is rebound to a
                // filtered copy with only unexported exams.
                List<Registro> listaExame = (List<Registro>) regRequisicoes.getValor("listaexames");
                List<Registro> listaOriginal = listaExame;
                listaExame = listaExame.stream().filter(a -> !a.getBoolean("exa_exportado")).collect(Collectors.toList());
                List<Registro> listaBase = new ArrayList<>();
                // The loop walks this copy because listaExame changes while it runs.
                listaBase.addAll(listaExame);
                
                for (Registro r : listaBase) {
                    for (ExameRequisicaoVO vo : examesRequisicao) {
                        if (vo.getExame().getCodigo().equals(r.getString("exa_codigo"))){
                            // Each exam is taken out and put back at its ordem, clamped to the
                            // list end. E.g. [A,B,C] with C at ordem 0: removal gives [A,B],
                            // insertion at 0 gives [C,A,B]; ordem 5 would place it at index 2.
                            listaExame.remove(r);

                            int ordem = vo.getOrdem();
                            if (listaExame.size() < vo.getOrdem()){
                                ordem = listaExame.size();
                            }

                            listaExame.add(ordem, r);
                            // Only the first requisition exam with a matching code is used; exams
                            // with no match stay wherever the moves leave them.
                            break;
                        }
                    }
                }

                // The new order is written back into the record's list, in the slots of the
                // non-exported exams, so exported exams keep their places.
                int pos = 0;
                // Example: original [X exported, A, Y exported, B] with reordered [B, A] becomes
                // [X, B, Y, A]. Unexported slots equal listaExame's size, since each move removes
                // one element and adds one.
                for (int i = 0; i < listaOriginal.size(); i++) {
                    if (!listaOriginal.get(i).getBoolean("exa_exportado")) {
                        listaOriginal.set(i, listaExame.get(pos++));
                    }
                }
            }
        }
    }
}
