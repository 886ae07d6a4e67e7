/*
 * Wraps a single MotivoNegativaIPSM, so the refusal reason binds as one nested object rather than
 * as a list.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

public class MotivosNegativaIPSM {
    private MotivoNegativaIPSM motivoNegativa;

    /**
     * get e set
     */
    public void setMotivoNegativa(MotivoNegativaIPSM motivoNegativa) {
        this.motivoNegativa = motivoNegativa;
    }

    public MotivoNegativaIPSM getMotivoNegativa() {
        return motivoNegativa;
    }

}
