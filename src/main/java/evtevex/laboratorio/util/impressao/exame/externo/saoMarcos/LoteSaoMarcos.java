/*
 * Builds a São Marcos external lab batch for a requisition and reports which exam/material pairs
 * received it. The two public entry points differ only in the CarregaExameRequisicao loader,
 * branch-specific or default, that they pass to criarLote. criarLote first asks the service
 * whether sending is allowed. It then loads the requisition records, narrows them to one exam for
 * selected-label types, and has the exporter create the batch. Only when a batch code above -1
 * comes back does it create containers and list the exams that now carry a batch. Any failure on
 * this path surfaces as an ImpressaoException.
 */
package evtevex.laboratorio.util.impressao.exame.externo.saoMarcos;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.saoMarcos.ExportacaoSaoMarcos;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicaoPadrao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregarExameRequisicaoFilial;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoteSaoMarcos {
    
    /**
     * Supplies the send check and the query for exams that received a batch.
     */
    private final ImpressaoSaoMarcosService service;
    /**
     * Exporter that finds the selected exam and creates the batch; the same instance is handed to
     * the loader so both work with one exporter.
     */
    private final ExportacaoSaoMarcos sm = new ExportacaoSaoMarcos();
    
    public LoteSaoMarcos(){
        service = new ImpressaoSaoMarcosService();
    }
    
    /**
     * Loads requisition exams with the branch-specific loader, then follows the shared batch path.
     */
    public RetornoImpressaoEtiquetas criarLoteFilialExame(boolean isColetaWeb, LaboratorioExterno labExterno, String filial, String requisicao, String[] exames, int[] materiais, int tipoEtq, boolean agruparGuiasInterface, Statement st, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException {
        CarregaExameRequisicao carregarExameRequisicao = new CarregarExameRequisicaoFilial(sm);
        return criarLote(isColetaWeb, labExterno, filial, requisicao, exames, materiais, carregarExameRequisicao, tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, retorno, arquivar, anular, mapInfoComplementar, stEstorno);
    }

    
    /**
     * Same as criarLoteFilialExame but with the default loader.
     */
    public RetornoImpressaoEtiquetas criarLotePadraoExame(boolean isColetaWeb, LaboratorioExterno labExterno, String filial, String requisicao, String[] exames, int[] materiais, int tipoEtq, boolean agruparGuiasInterface, Statement st, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException {
        CarregaExameRequisicao carregarExameRequisicao = new CarregaExameRequisicaoPadrao(sm);
        return criarLote(isColetaWeb, labExterno, filial, requisicao, exames, materiais, carregarExameRequisicao, tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, retorno, arquivar, anular, mapInfoComplementar, stEstorno);
    }
    
    /**
     * The incoming retorno is returned unchanged except for its exam list when no batch is
     * created; when one is, it is replaced by the exporter's result.
     */
    private RetornoImpressaoEtiquetas criarLote(boolean isColetaWeb, LaboratorioExterno labExterno, String filial, String requisicao, String[] exames, int[] materiais, CarregaExameRequisicao carregarExameRequisicao, int tipoEtq, boolean agruparGuiasInterface, Statement st, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, RetornoImpressaoEtiquetas retorno, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException{
        List<ExameMaterial> criados = new ArrayList<>();
        boolean etiquetaSelecionada = isEtiquetaSelecionada(tipoEtq);
        // Sentinel for "no batch"; it stays -1 when haExamesParaEnviarSM is false, so the
        // container step is skipped.
        int lote = -1;
        try {
            if (service.haExamesParaEnviarSM(filial, requisicao, exames, st)){
                List<Registro> listaRequisicoesSM = carregarExameRequisicao.carregar(isColetaWeb, requisicao, filial, labExterno, tipoEtq, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, digitosTuboFilial, digitosTuboRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular);                
                if (etiquetaSelecionada){
                    // For label types 3 and 4 the batch covers only the selected exam. If no such
                    // record is found, the full loaded list is kept.
                    Registro exa = sm.getExameSelecionado(requisicao, exames, listaRequisicoesSM);
                    if (carregouRegistro(exa)){
                        listaRequisicoesSM.clear();
                        listaRequisicoesSM.add(exa);
                    }
                }
                //Cria lote e preenche o retorno
                retorno = sm.criarLote(listaRequisicoesSM, etiquetaSelecionada, isColetaWeb, agruparInterface, st, stEtq, stEtq2, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);
                // The code read here decides the next step: a value of -1 or lower means nothing
                // was batched.
                lote = retorno.getCodigoLote();
            }
            if (criouLote(lote)){
                // Containers are created only after a batch exists, so the query below sees exams
                // already tied to it.
                ImprimirEtiquetasColetaTriagem.criaRecipiente(isColetaWeb, filial, requisicao, tipoEtq, true, true, st, stEtq, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface, agruparGuiasInterface, null, null);
                List<Registro> examesComLote = service.verificaExamesComLote(filial, requisicao, exames, materiais, st);
                //Preenche o retorno com os exames e materiais que receberam lote
                for (Registro exa : examesComLote){
                    // Column names are lowercased ("codigoexame", "codigomaterial") to match the
                    // keys the record holds.
                    ExameMaterial exameMaterial = new ExameMaterial(exa.getString("codigoExame".toLowerCase()), exa.getInt("codigoMaterial".toLowerCase()));
                    criados.add(exameMaterial);
                }
            }
        } catch (Exception e) {
            // Every exception, including those from the arquivar and anular callbacks, is wrapped
            // with the original message appended after a line break.
            throw new ImpressaoException("Erro ao carregar dados para o Lab. São Marcos \n" + e.getMessage(), e);
        }
        // criados is empty whenever no batch was created, so callers can tell no exam was sent.
        retorno.setExames(criados);
        return retorno;
    }

    private boolean criouLote(int lote){
        // Any code from 0 upward counts as a created batch; only the -1 sentinel and lower mean
        // none.
        return lote > -1;
    }
   
    private boolean carregouRegistro(Registro exa){
        return exa != null;
    }
   
    //Tipos de etiqueta de exames selecionados
    private boolean isEtiquetaSelecionada(int tipoEtq){
        // For example, tipoEtq 3 or 4 gives true and 2 gives false, which is what triggers the
        // single-exam narrowing in criarLote.
        return tipoEtq == 3 || tipoEtq == 4;
    }
    
    
}
