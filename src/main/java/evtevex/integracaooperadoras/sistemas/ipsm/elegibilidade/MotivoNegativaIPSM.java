/*
 * Holds one refusal reason as a codigoGlosa and descricaoGlosa pair. MotivosNegativaIPSM wraps it
 * inside the not-eligible receipt, and both fields stay null unless set.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

public class MotivoNegativaIPSM {
    private String codigoGlosa;
    private String descricaoGlosa;

    /**
     * Get e Set
     */
    public String getCodigoGlosa() {
        return codigoGlosa;
    }

    public String getDescricaoGlosa() {
        return descricaoGlosa;
    }

    public void setCodigoGlosa(String codigoGlosa) {
        this.codigoGlosa = codigoGlosa;
    }

    public void setDescricaoGlosa(String descricaoGlosa) {
        this.descricaoGlosa = descricaoGlosa;
    }
}
