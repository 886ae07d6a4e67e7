/*
 * Root of a not-eligible reply, read from JSON by fromJson. It holds cabecalho,
 * pedidoElegibilidade, and operadoraParaPrestador, which leads to the receipt with the refusal
 * reason. Apart from the not-eligible types along that path and the extra pedidoElegibilidade
 * field, it mirrors RetornoElegivel.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RetornoNaoElegivel {

    private RetornoNaoElegivelOperadoraParaPrestadorIPSM operadoraParaPrestador;
    private VerificarElegibilidadeCabecalhoIpsmDTO cabecalho;
    /**
     * ignoreUnknown on this property makes Jackson skip properties inside pedidoElegibilidade that
     * PedidoElegibilidadeIpsmDTO lacks, instead of failing the whole read. Unknown properties on
     * the other shown types still make fromJson fall back to an empty instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private PedidoElegibilidadeIpsmDTO pedidoElegibilidade;

    /**
     * get e set
     */
    public RetornoNaoElegivelOperadoraParaPrestadorIPSM getOperadoraParaPrestador() {
        return operadoraParaPrestador;
    }

    public void setOperadoraParaPrestador(RetornoNaoElegivelOperadoraParaPrestadorIPSM operadoraParaPrestador) {
        this.operadoraParaPrestador = operadoraParaPrestador;
    }

    public VerificarElegibilidadeCabecalhoIpsmDTO getCabecalho() {
        return cabecalho;
    }

    public void setCabecalho(VerificarElegibilidadeCabecalhoIpsmDTO cabecalho) {
        this.cabecalho = cabecalho;
    }

    public PedidoElegibilidadeIpsmDTO getPedidoElegibilidade() {
        return pedidoElegibilidade;
    }

    public void setPedidoElegibilidade(PedidoElegibilidadeIpsmDTO pedidoElegibilidade) {
        this.pedidoElegibilidade = pedidoElegibilidade;
    }

    /**
     * Same contract as RetornoElegivel.fromJson: it never throws and never returns null. Any
     * failure, trailing content after the root value included, gives a new instance with all
     * fields null. A motivoNegativa sent as a JSON array does not bind to the single
     * MotivoNegativaIPSM, so it also ends in that empty result.
     */
    public static RetornoNaoElegivel fromJson(String json) {
        RetornoNaoElegivel dto = new RetornoNaoElegivel();

        try {
            ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
            dto = mapper.readValue(json, RetornoNaoElegivel.class);
        } catch (Exception ignored) {
        }

        return dto;
    }
}
