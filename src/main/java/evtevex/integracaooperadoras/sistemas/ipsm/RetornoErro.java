/*
 * Reads a JSON object holding a validarCampos string array with Jackson. Any failure returns an
 * empty instance whose validarCampos is null, and callers never see an exception. Failures include
 * malformed JSON, text after the object, and unknown properties, which Jackson rejects by default.
 */
package evtevex.integracaooperadoras.sistemas.ipsm;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RetornoErro {
	
	private String[] validarCampos;

	public String[] getValidarCampos() {
		return validarCampos;
	}

	public void setValidarCampos(String[] validarCampos) {
		this.validarCampos = validarCampos;
	}
	
	
	public static RetornoErro fromJson(String json) {
		RetornoErro dto = new RetornoErro();

		try {
			ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
			dto = mapper.readValue(json, RetornoErro.class);
		}catch (Exception e) {
			// falha na leitura: retorna o objeto vazio
		}
		return dto;
	}
	
	
	

}
