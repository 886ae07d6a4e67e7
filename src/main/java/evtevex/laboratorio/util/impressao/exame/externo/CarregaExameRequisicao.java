/*
 * Defines one operation that loads the exam rows of a requisition for an external lab as a list of
 * Registro, so callers can swap how the loading is done; implementations may throw any Exception.
 */
package evtevex.laboratorio.util.impressao.exame.externo;

import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;

public interface CarregaExameRequisicao {
    /**
     * The Statements and the arquivar and anular callbacks belong to the caller; the shown
     * implementations pass the callbacks on unchanged.
     */
    List<Registro> carregar(boolean isColetaWeb, String requisicao, String filial, LaboratorioExterno labExterno, int tipoEtiqueta, boolean agruparGuiasInterface, Statement st, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, int digitosFilial, int digitosRequisicao, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, Callable<Boolean> arquivar, Callable<Boolean> anular) throws Exception;
}
