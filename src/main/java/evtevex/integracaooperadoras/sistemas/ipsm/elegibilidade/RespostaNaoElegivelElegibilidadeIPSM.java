/*
 * Middle level of the not-eligible reply, shaped like RespostaElegibilidadeIPSM, except that its
 * reciboElegibilidade is the ReciboElegibilidadeNaoElegivelIPSM type, which adds the refusal
 * reason.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

public class RespostaNaoElegivelElegibilidadeIPSM {

    private ReciboElegibilidadeNaoElegivelIPSM reciboElegibilidade;

    /**
     * get e set
     */
    public ReciboElegibilidadeNaoElegivelIPSM getReciboElegibilidade() {
        return reciboElegibilidade;
    }

    public void setReciboElegibilidade(ReciboElegibilidadeNaoElegivelIPSM reciboElegibilidade) {
        this.reciboElegibilidade = reciboElegibilidade;
    }

}
