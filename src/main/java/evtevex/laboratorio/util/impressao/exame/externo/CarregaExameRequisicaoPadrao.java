/*
 * Implements CarregaExameRequisicao by handing the whole load to
 * IntegracaoLabExterno.carregarRequisicao. It keeps no state other than the integration object
 * injected at construction, so one instance can serve repeated calls.
 */
package evtevex.laboratorio.util.impressao.exame.externo;

import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;

public class CarregaExameRequisicaoPadrao implements CarregaExameRequisicao {
    /**
     * Integration object that runs the actual load; set once in the constructor and reused on
     * every call.
     */
    private final IntegracaoLabExterno lab;

    public CarregaExameRequisicaoPadrao(IntegracaoLabExterno lab) {
        this.lab = lab;
    }

    @Override
    public List<Registro> carregar(boolean isColetaWeb, String requisicao, String filial, LaboratorioExterno labExterno, int tipoEtiqueta, boolean agruparGuiasInterface, Statement st, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, int digitosFilial, int digitosRequisicao, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, Callable<Boolean> arquivar, Callable<Boolean> anular) throws Exception {
        // Passes -1 in place of tipoEtiqueta, so the label type received never reaches the
        // integration. The digit counts move to after tipoExportacaoInterface, following the
        // target method's argument order rather than the interface's.
        return lab.carregarRequisicao(isColetaWeb, requisicao, filial, labExterno, -1, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosFilial, digitosRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular);
    }
}
