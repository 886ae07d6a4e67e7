/*
 * Carries the header's transaction identification: date, time, sequence number and transaction
 * type. All are plain strings copied unchanged from the request info and configuration, and the
 * builder in VerificarElegibilidadeIpsmUtil fixes the type to VERIFICA_ELEGIBILIDADE.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class VerificarElegibilidadeIdentificacaoTrasacaoIpsmDTO {
    /**
     * Taken as given from InfoEnvioElegibilidadeIpsmDTO.getData; no date formatting happens in
     * this class.
     */
    private String dataRegistroTransacao;

    @JsonIgnoreProperties(ignoreUnknown = true)
    private String sequencialTransacao;
    private String horaRegistroTransacao;
    /**
     * montaInformacoesElegibilidade sets this only to the constant VERIFICA_ELEGIBILIDADE.
     */
    private String tipoTransacao;

    public String getDataRegistroTransacao() {
        return dataRegistroTransacao;
    }

    public void setDataRegistroTransacao(String dataRegistroTransacao) {
        this.dataRegistroTransacao = dataRegistroTransacao;
    }

    public String getSequencialTransacao() {
        return sequencialTransacao;
    }

    public void setSequencialTransacao(String sequencialTransacao) {
        this.sequencialTransacao = sequencialTransacao;
    }

    public String getHoraRegistroTransacao() {
        return horaRegistroTransacao;
    }
    
    public void setHoraRegistroTransacao(String horaRegistroTransacao) {
        this.horaRegistroTransacao = horaRegistroTransacao;
    }

    public String getTipoTransacao() {
        return tipoTransacao;
    }

    public void setTipoTransacao(String tipoTransacao) {
        this.tipoTransacao = tipoTransacao;
    }

    /**
     * Serialises with a new ObjectMapper; a JsonProcessingException yields the empty string
     * instead of propagating.
     */
    public static String toJson(VerificarElegibilidadeIdentificacaoTrasacaoIpsmDTO autenticacao) {
		String json = "";
		try {
			json = new ObjectMapper().writeValueAsString(autenticacao);
		} catch (JsonProcessingException e) {
		}
		return json;
	}
}
