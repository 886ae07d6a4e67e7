/*
 * Models the root of a procedure-request response, holding the header and the operator-to-provider
 * body, and parses it from JSON in fromJson.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RetornoSolicitaProcedimentoIPSM {

	private RetornoSolicitaProcedimentoOperadoraPrestadorIPSM operadoraParaPrestador;
	private RetornoSolicitaProcedimentoCabecalhoIPSM cabecalho;

	public RetornoSolicitaProcedimentoOperadoraPrestadorIPSM getOperadoraParaPrestador() {
		return operadoraParaPrestador;
	}

	public void setOperadoraParaPrestador(RetornoSolicitaProcedimentoOperadoraPrestadorIPSM operadoraParaPrestador) {
		this.operadoraParaPrestador = operadoraParaPrestador;
	}

	public RetornoSolicitaProcedimentoCabecalhoIPSM getCabecalho() {
		return cabecalho;
	}

	public void setCabecalho(RetornoSolicitaProcedimentoCabecalhoIPSM cabecalho) {
		this.cabecalho = cabecalho;
	}

	/**
	 * Never returns null: any parse error, such as an unknown key or malformed text, is swallowed
	 * and the empty instance built first is returned, which cannot be told apart from parsing {}.
	 */
	public static RetornoSolicitaProcedimentoIPSM fromJson(String json) {
		RetornoSolicitaProcedimentoIPSM dto = new RetornoSolicitaProcedimentoIPSM();

		try {
			// Rejects content after the root value, so two concatenated objects also end in the
			// empty result.
			ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
			dto = mapper.readValue(json, RetornoSolicitaProcedimentoIPSM.class);
		} catch (Exception e) {
			// em caso de falha na leitura, retorna o objeto vazio
		}

		return dto;
	}
}
