/*
 * Adds one wrapping layer around the procedure request object, giving the nesting level that holds
 * it; the field is null until the setter is called.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class SolicitaProcedimentoPrestadorOperadoraIPSM {

    private SolicitaProcedimentoSolicitacaoProcedimentoIPSM solicitacaoProcedimento;

    public SolicitaProcedimentoSolicitacaoProcedimentoIPSM getSolicitacaoProcedimento() {
        return solicitacaoProcedimento;
    }

    public void setSolicitacaoProcedimento(SolicitaProcedimentoSolicitacaoProcedimentoIPSM solicitacaoProcedimento) {
        this.solicitacaoProcedimento = solicitacaoProcedimento;
    }
}
