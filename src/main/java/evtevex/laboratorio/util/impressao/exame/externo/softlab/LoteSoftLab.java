/*
 * Builds SoftLab lots for the external-lab exams of one requisition and reports which
 * exam/material pairs ended up in a lot. The two public entry points differ only in the loader
 * strategy that reads the requisition rows, and both go through criarLote. criarLote checks with
 * the DAO that something is due to SoftLab and loads the requisitions. It reorders each
 * requisition's exams by their stored order and narrows the list to the selected exam for label
 * types 3 and 4. It hands the list to ExportacaoParaSoftLab.criarLote, then stores on the result
 * the exam/material pairs that the DAO reports as having a lot.
 */
package evtevex.laboratorio.util.impressao.exame.externo.softlab;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaSoftLab;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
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
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoteSoftLab {

    /**
     * Supplies the pending-exam check; the automatic-sending check and the lot lookup are static
     * calls on LoteSoftLabDao.
     */
    private final LoteSoftLabDao dao;
    /**
     * Only handed to the loader strategies. Lot creation itself runs on a new
     * ExportacaoParaSoftLab made in each criarLote call.
     */
    private final ExportacaoParaSoftLab softlab = new ExportacaoParaSoftLab();

    public LoteSoftLab(LoteSoftLabDao dao) {
        this.dao = dao;
    }

    /**
     * Loads the requisition rows with the standard loader and otherwise behaves exactly like
     * criarLote.
     */
    public RetornoImpressaoEtiquetas criarLotePadraoExame(LaboratorioExterno labExterno, String filial, String requisicao, String[] exames, int[] materiais, int tipoEtq, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno, boolean isApoioWeb) throws ImpressaoException {
        CarregaExameRequisicao carregarExameRequisicao = new CarregaExameRequisicaoPadrao(softlab);
        return criarLote(labExterno, filial, requisicao, exames, materiais, carregarExameRequisicao, tipoEtq, isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno, isApoioWeb);
    }

    /**
     * Loads the requisition rows with the branch loader and otherwise behaves exactly like
     * criarLote.
     */
    public RetornoImpressaoEtiquetas criarLoteFilialExame(LaboratorioExterno labExterno, String filial, String requisicao, String[] exames, int[] materiais, int tipoEtq, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno, boolean isApoioWeb) throws ImpressaoException {
        CarregaExameRequisicao carregarExameRequisicao = new CarregarExameRequisicaoFilial(softlab);
        return criarLote(labExterno, filial, requisicao, exames, materiais, carregarExameRequisicao, tipoEtq, isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno, isApoioWeb);
    }

    /**
     * When nothing is pending, returns retorno with an empty exam list. Any exception, including
     * SQL errors from the DAO and the loaders, is rethrown as ImpressaoException with the cause's
     * message appended.
     */
    private RetornoImpressaoEtiquetas criarLote(LaboratorioExterno labExterno, String filial, String requisicao, String[] exames, int[] materiais, CarregaExameRequisicao carregarExameRequisicao, int tipoEtq, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String,List<InfoComplementar>> mapInfoComplementar, Statement stEstorno, boolean isApoioWeb) throws ImpressaoException {
        List<ExameMaterial> criados = new ArrayList<ExameMaterial>();
        try {
            ExportacaoParaSoftLab exportacaoSoftLab = new ExportacaoParaSoftLab();
            boolean etiquetaSelecionada = false;
            if (dao.haExamesEnviarSoftLab(filial, requisicao, exames, st, isApoioWeb)) {
                // When isApoioWeb is false and the lab does not send automatically, no lot is made
                // and the caller's retorno comes back untouched, without setExames.
                if (!isApoioWeb && !LoteSoftLabDao.isEnvioAutomatico(labExterno)) {
                    return retorno;
                }
                // filial serves both as the requisition's branch and as the default branch, and st
                // serves both as the query statement and as the first label statement.
                List<Registro> listaRequisicoesSoftLab = carregaRequisicoesOrdenadas(isColetaWeb, labExterno, filial, requisicao, carregarExameRequisicao, agruparGuiasInterface, st, filial, agruparInterface, st, st2, st3, variaveisLogin, digitosTuboFilial, digitosTuboRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular);
                // The lot result replaces retorno, so the exam list below is set on whatever
                // ExportacaoParaSoftLab.criarLote returned.
                retorno = criaLote(requisicao, exames, tipoEtq, exportacaoSoftLab, etiquetaSelecionada, listaRequisicoesSoftLab, isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filial, stEstorno);

                // The pairs are read from the DAO after the lot is created, so they reflect what
                // the database holds at that point. Registro columns are read under lower-case
                // names.
                List<Registro> examesComLote = LoteSoftLabDao.verificaExamesComLote(filial, requisicao, exames, materiais, st, agruparInterface);
                for (Registro r : examesComLote) {
                    ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), r.getInt("codigoMaterial".toLowerCase()));
                    criados.add(exameMaterial);
                }
            }
            retorno.setExames(criados);
            return retorno;
        } catch (Exception e) {
            throw new ImpressaoException("Erro ao carregar requisicoes SoftLab\n" + e.getMessage(), e);
        }

    }

    /**
     * etiquetaSelecionada arrives false and becomes true only for label types 3 and 4. For those
     * types the caller's full list is cleared and only the record from getExameSelecionado is
     * kept, so an unmatched selection sends an empty list. For other types the full list is sent,
     * and an empty full list is swapped for the equally empty listaRequisicoes.
     */
    private RetornoImpressaoEtiquetas criaLote(String requisicao, String[] exames, int tipoEtq, ExportacaoParaSoftLab exportacaoSoftLab, boolean etiquetaSelecionada, List<Registro> listaRequisicoesSoftLab, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String,List<InfoComplementar>> mapInfoComplementar, String filialPadrao, Statement stEstorno) {
        List<Registro> listaRequisicoes = new ArrayList<Registro>();
        // tipos 3 e 4: etiqueta apenas do exame selecionado
        if (tipoEtq == 3 || tipoEtq == 4) {

            Registro exa = exportacaoSoftLab.getExameSelecionado(requisicao, exames, listaRequisicoesSoftLab);
            if (exa != null) {
                listaRequisicoes.add(exa);
            }
            listaRequisicoesSoftLab.clear();
            etiquetaSelecionada = true;
        }
        return exportacaoSoftLab.criarLote(listaRequisicoesSoftLab.isEmpty() ? listaRequisicoes : listaRequisicoesSoftLab, etiquetaSelecionada, isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);
    }

    /**
     * Loads the SoftLab requisition records through the given strategy and reorders the exams
     * inside each one, skipping the ordering when the result is empty. Loader exceptions propagate
     * to criarLote.
     */
    private List<Registro> carregaRequisicoesOrdenadas(boolean isColetaWeb, LaboratorioExterno labExterno, String filial, String requisicao, CarregaExameRequisicao carregarExameRequisicao, boolean agruparGuiasInterface, Statement st, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, int digitosFilial, int digitosRequisicao, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, Callable<Boolean> arquivar, Callable<Boolean> anular) throws Exception{
        List<Registro> listaRequisicoesSoftLab = carregarExameRequisicao.carregar(isColetaWeb, requisicao, filial, labExterno, -1, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, digitosFilial, digitosRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular);

        if(!listaRequisicoesSoftLab.isEmpty()){
            ordenarExames(isColetaWeb, listaRequisicoesSoftLab, st);
        }      

        return listaRequisicoesSoftLab;
    }

    /**
     * For each requisition record, fetches that branch and requisition's exam rows through
     * ExameRequisicaoService and reorders the record's listaexames in place. The service receives
     * the global Variaveis.filialPadrao rather than a parameter.
     */
    private void ordenarExames(boolean isColetaWeb, List<Registro> listaRequisicoes, Statement st) {
        for (Registro regRequisicoes : listaRequisicoes) {
            Map<String, Object> chave = new HashMap<String, Object>();
            chave.put("fil_codigo", regRequisicoes.getValor("fil_codigo"));
            chave.put("req_codigo", regRequisicoes.getValor("req_codigo"));
            List<ExameRequisicaoVO> listaExames = null;

            try {
                listaExames = new ExameRequisicaoService().getVOsIn(chave, st, Variaveis.filialPadrao, isColetaWeb);
            } catch (ThreadDaoException | SQLException ex) {
                // sem a ordem dos exames, a lista fica como foi carregada
            }
            // A null list, whether from the caught exception or from the service, leaves this
            // requisition's exams in load order.
            if (!Funcoes.objectIsNull(listaExames)) {
                List<Registro> listaExame = (List<Registro>) regRequisicoes.getValor("listaexames");
                // The copy fixes the iteration order and keeps adicionaListaExames from iterating
                // the list it removes from and inserts into, which would throw
                // ConcurrentModificationException.
                List<Registro> listaBase = new ArrayList<>();
                listaBase.addAll(listaExame);

                adicionaListaExames(listaExames, listaExame, listaBase);
            }
        }
    }

    /**
     * Takes each record in snapshot order and moves it to the ordem of the first exam VO with the
     * same code, treating ordem as a zero-based index clamped to the list end. Example: [A,B,C]
     * with A at ordem 5 leaves size 2 after removal, so ordem becomes 2 and the list becomes
     * [B,C,A]. Records without a matching VO stay in the list but shift as others move, and a
     * later move can displace an earlier one.
     */
    private void adicionaListaExames(List<ExameRequisicaoVO> listaExames, List<Registro> listaExame, List<Registro> listaBase) {
        for (Registro r : listaBase) {
            for (ExameRequisicaoVO bean : listaExames) {
                if (bean.getExame().getCodigo().equals(r.getString("exa_codigo"))) {
                    // Removing first means the clamp compares ordem with the size without r, so an
                    // ordem equal to that size appends.
                    listaExame.remove(r);
                    int ordem = bean.getOrdem();
                    if (listaExame.size() < bean.getOrdem()) {
                        ordem = listaExame.size();
                    }
                    listaExame.add(ordem, r);
                    break;
                }
            }
        }
    }
}
