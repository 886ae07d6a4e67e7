/*
 * Groups the origin of a request: a nested provider identification object and a registry code kept
 * as text, both null until set.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class SolicitaProcedimentoOrigemIPSM {

    /**
     * Held by reference, so later changes to the passed object show through the getter.
     */
    private SolicitaProcedimentoOrigemIdentificadorPrestadorIPSM identificacaoPrestador;
    private String registroANS;

    public SolicitaProcedimentoOrigemIdentificadorPrestadorIPSM getIdentificacaoPrestador() {
        return identificacaoPrestador;
    }

    public void setIdentificacaoPrestador(SolicitaProcedimentoOrigemIdentificadorPrestadorIPSM identificacaoPrestador) {
        this.identificacaoPrestador = identificacaoPrestador;
    }

    public String getRegistroANS() {
        return registroANS;
    }

    public void setRegistroANS(String registroANS) {
        this.registroANS = registroANS;
    }
}
