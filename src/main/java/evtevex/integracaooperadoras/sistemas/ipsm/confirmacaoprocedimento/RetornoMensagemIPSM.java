/*
 * Maps a JSON reply that carries a single mensagem field.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.confirmacaoprocedimento;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RetornoMensagemIPSM {

    private String mensagem;

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    /**
     * Never throws. If Jackson rejects the input (malformed JSON, content after the value, or an
     * unknown property under Jackson's default), the exception is swallowed and a new instance
     * with a null mensagem is returned.
     */
    public static RetornoMensagemIPSM fromJson(String json) {

        RetornoMensagemIPSM dto = new RetornoMensagemIPSM();
        try {

            ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
            dto = mapper.readValue(json, RetornoMensagemIPSM.class);

        } catch (Exception e) {
        }

        return dto;
    }

}
