/*
 * Middle level of the eligible reply: holds the ReciboElegibilidadeIPSM under reciboElegibilidade,
 * below RetornoElegivelOperadoraParaPrestadorIPSM.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

public class RespostaElegibilidadeIPSM {

    private ReciboElegibilidadeIPSM reciboElegibilidade;

    /**
     * get e set
     */
    public ReciboElegibilidadeIPSM getReciboElegibilidade() {
        return reciboElegibilidade;
    }

    public void setReciboElegibilidade(ReciboElegibilidadeIPSM reciboElegibilidade) {
        this.reciboElegibilidade = reciboElegibilidade;
    }

}
