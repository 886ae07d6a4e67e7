/*
 * Middle level of the not-eligible reply, between RetornoNaoElegivel and
 * RespostaNaoElegivelElegibilidadeIPSM. It keeps the same respostaElegibilidade property name as
 * the eligible tree.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

public class RetornoNaoElegivelOperadoraParaPrestadorIPSM {

    private RespostaNaoElegivelElegibilidadeIPSM respostaElegibilidade;


    /**
     * get e set
     */
    public RespostaNaoElegivelElegibilidadeIPSM getRespostaElegibilidade() {
        return respostaElegibilidade;
    }

    public void setRespostaElegibilidade(RespostaNaoElegivelElegibilidadeIPSM respostaElegibilidade) {
        this.respostaElegibilidade = respostaElegibilidade;
    }

}
