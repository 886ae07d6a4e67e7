/*
 * Middle level of the eligible reply, between RetornoElegivel and RespostaElegibilidadeIPSM. Its
 * one field binds the respostaElegibilidade JSON object.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

public class RetornoElegivelOperadoraParaPrestadorIPSM {

    private RespostaElegibilidadeIPSM respostaElegibilidade;


    /**
     * get e set
     */
    public RespostaElegibilidadeIPSM getRespostaElegibilidade() {
        return respostaElegibilidade;
    }

    public void setRespostaElegibilidade(RespostaElegibilidadeIPSM respostaElegibilidade) {
        this.respostaElegibilidade = respostaElegibilidade;
    }

}
