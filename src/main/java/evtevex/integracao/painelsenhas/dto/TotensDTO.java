/*
 * Mirrors GuichesDTO for totems: it wraps a TotemDTO array behind getGuichesDTO and setGuichesDTO,
 * and parse binds a JSON array of totems with Jackson.
 */
package evtevex.integracao.painelsenhas.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class TotensDTO {

	private TotemDTO[] totens;

	public TotemDTO[] getGuichesDTO() {
		return totens;
	}

	public void setGuichesDTO(TotemDTO[] totensDTO) {
		this.totens = totensDTO;
	}

	/**
	 * Returns null when Jackson cannot read the JSON.
	 */
	public static TotemDTO[] parse(String json) {
		ObjectMapper mapper = new ObjectMapper();
		TotemDTO[] totensDTO = null;
		try {
			totensDTO = mapper.readValue(json, TotemDTO[].class);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return totensDTO;
	}

}
