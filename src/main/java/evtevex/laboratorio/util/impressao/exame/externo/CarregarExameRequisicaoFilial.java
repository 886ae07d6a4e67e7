/*
 * Implements CarregaExameRequisicao by handing the load to
 * IntegracaoLabExterno.carregarRequisicaoPelaFilial. It keeps no state other than the injected
 * integration object.
 */
package evtevex.laboratorio.util.impressao.exame.externo;

import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;

public class CarregarExameRequisicaoFilial implements CarregaExameRequisicao  {
    /**
     * Integration object that runs the per-filial load; set once in the constructor and reused on
     * every call.
     */
    private final IntegracaoLabExterno lab;

    public CarregarExameRequisicaoFilial(IntegracaoLabExterno lab) {
        this.lab = lab;
    }

    @Override
    public List<Registro> carregar(boolean isColetaWeb, String requisicao, String filial, LaboratorioExterno labExterno, int tipoEtiqueta, boolean agruparGuiasInterface, Statement st, String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, int digitosFilial, int digitosRequisicao, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, Callable<Boolean> arquivar, Callable<Boolean> anular) throws Exception {
        // Passes -1 in place of tipoEtiqueta. Only st, stEtq and stEtq2 are forwarded, and stEtq3
        // is not passed. Arguments are reordered to the target's signature: filialPadrao comes
        // before st, and agruparInterface comes after variaveisLogin.
        return lab.carregarRequisicaoPelaFilial(isColetaWeb, requisicao, filial, labExterno, -1, agruparGuiasInterface, filialPadrao, st, stEtq, stEtq2, variaveisLogin, agruparInterface, digitosFilial, digitosRequisicao, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular);
    }
}
