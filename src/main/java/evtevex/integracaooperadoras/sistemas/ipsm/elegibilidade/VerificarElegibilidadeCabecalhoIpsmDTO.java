/*
 * Holds the header of an IPSM eligibility request: origin and destination provider blocks, the
 * standard version string and the transaction identification.
 * VerificarElegibilidadeIpsmUtil.montaInformacoesElegibilidade fills it, and Jackson serialises it
 * through its getters.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class VerificarElegibilidadeCabecalhoIpsmDTO {
    private VerificarElegibilidadeOrigemIpsmDTO origem;
    private VerificarElegibilidadeDestinoIpsmDTO destino;
    private String versaoPadrao;
    private VerificarElegibilidadeIdentificacaoTrasacaoIpsmDTO identificacaoTransacao;

    public VerificarElegibilidadeOrigemIpsmDTO getOrigem() {
        return origem;
    }

    public void setOrigem(VerificarElegibilidadeOrigemIpsmDTO origem) {
        this.origem = origem;
    }

    public VerificarElegibilidadeDestinoIpsmDTO getDestino() {
        return destino;
    }

    public void setDestino(VerificarElegibilidadeDestinoIpsmDTO destino) {
        this.destino = destino;
    }

    public String getVersaoPadrao() {
        return versaoPadrao;
    }

    public void setVersaoPadrao(String versaoPadrao) {
        this.versaoPadrao = versaoPadrao;
    }

    public VerificarElegibilidadeIdentificacaoTrasacaoIpsmDTO getIdentificacaoTransacao() {
        return identificacaoTransacao;
    }

    public void setIdentificacaoTransacao(VerificarElegibilidadeIdentificacaoTrasacaoIpsmDTO identificacaoTransacao) {
        this.identificacaoTransacao = identificacaoTransacao;
    }

    /**
     * Serialises the given header with a new ObjectMapper, taking the JSON field names from the
     * getters. If Jackson throws JsonProcessingException, it is caught and the initial empty
     * string is returned, so callers see only that empty value.
     */
    public static String toJson(VerificarElegibilidadeCabecalhoIpsmDTO autenticacao) {
		String json = "";
		try {
			json = new ObjectMapper().writeValueAsString(autenticacao);
		} catch (JsonProcessingException e) {
		}
		return json;
	}
}
