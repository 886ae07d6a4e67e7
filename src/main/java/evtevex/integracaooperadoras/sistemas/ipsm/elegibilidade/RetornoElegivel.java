/*
 * Root of an eligible reply, read from JSON by fromJson. It holds cabecalho plus
 * operadoraParaPrestador, which leads through respostaElegibilidade to the receipt.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RetornoElegivel {

    private RetornoElegivelOperadoraParaPrestadorIPSM operadoraParaPrestador;
    private VerificarElegibilidadeCabecalhoIpsmDTO cabecalho;

    /**
     * get e set
     */
    public RetornoElegivelOperadoraParaPrestadorIPSM getOperadoraParaPrestador() {
        return operadoraParaPrestador;
    }

    public void setOperadoraParaPrestador(RetornoElegivelOperadoraParaPrestadorIPSM operadoraParaPrestador) {
        this.operadoraParaPrestador = operadoraParaPrestador;
    }

    public VerificarElegibilidadeCabecalhoIpsmDTO getCabecalho() {
        return cabecalho;
    }

    public void setCabecalho(VerificarElegibilidadeCabecalhoIpsmDTO cabecalho) {
        this.cabecalho = cabecalho;
    }

    /**
     * Never throws and never returns null. On any failure, such as a null or malformed json, a
     * property the mapped types lack, or extra text after the root value, it returns a new
     * RetornoElegivel with all fields null. For example, a reply with motivosNegativa inside
     * reciboElegibilidade fails here because ReciboElegibilidadeIPSM has no such property.
     * RetornoNaoElegivel.fromJson reads that shape.
     */
    public static RetornoElegivel fromJson(String json) {
        RetornoElegivel dto = new RetornoElegivel();

        try {
            // FAIL_ON_TRAILING_TOKENS makes input with more content after the first complete JSON
            // value fail, instead of being read up to that value and the rest ignored.
            ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
            dto = mapper.readValue(json, RetornoElegivel.class);
        } catch (Exception ignored) {
        }

        return dto;
    }
}
