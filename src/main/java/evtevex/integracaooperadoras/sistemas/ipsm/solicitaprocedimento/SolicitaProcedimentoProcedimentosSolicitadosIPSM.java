/*
 * Pairs one procedure with the quantity asked for it; the request body holds an array of these,
 * one entry per requested procedure.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import java.math.BigInteger;

public class SolicitaProcedimentoProcedimentosSolicitadosIPSM {

    private SolicitaProcedimentoProcIPSM procedimento;
    /**
     * No range check is made, so zero, negative or null quantities are stored as given.
     */
    private BigInteger quantidadeSolicitada;

    public SolicitaProcedimentoProcIPSM getProcedimento() {
        return procedimento;
    }

    public void setProcedimento(SolicitaProcedimentoProcIPSM procedimento) {
        this.procedimento = procedimento;
    }

    public BigInteger getQuantidadeSolicitada() {
        return quantidadeSolicitada;
    }

    public void setQuantidadeSolicitada(BigInteger quantidadeSolicitada) {
        this.quantidadeSolicitada = quantidadeSolicitada;
    }
}
