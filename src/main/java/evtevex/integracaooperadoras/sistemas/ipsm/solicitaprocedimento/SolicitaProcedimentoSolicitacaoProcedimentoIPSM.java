/*
 * Another wrapper layer: it holds the SP/SADT request object, so one procedure request carries a
 * single such request, null until set.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class SolicitaProcedimentoSolicitacaoProcedimentoIPSM {

    private SolicitaProcedimentoSolicitacaoSPSADTipsm solicitacaoSPSADT;

    public SolicitaProcedimentoSolicitacaoSPSADTipsm getSolicitacaoSPSADT() {
        return solicitacaoSPSADT;
    }

    public void setSolicitacaoSPSADT(SolicitaProcedimentoSolicitacaoSPSADTipsm solicitacaoSPSADT) {
        this.solicitacaoSPSADT = solicitacaoSPSADT;
    }
}
