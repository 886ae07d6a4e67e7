/*
 * Holds a GuicheDTO array and offers static Jackson parsers for a JSON array of counters or a
 * single counter object.
 */
package evtevex.integracao.painelsenhas.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GuichesDTO {

	private GuicheDTO[] guiches;

	public GuicheDTO[] getGuichesDTO() {
		return guiches;
	}

	public void setGuichesDTO(GuicheDTO[] guichesDTO) {
		this.guiches = guichesDTO;
	}

	/**
	 * Returns null rather than an empty array when the JSON is malformed or not an array. It also
	 * returns null when the JSON has a field GuicheDTO lacks, because Jackson fails on unknown
	 * properties by default.
	 */
	public static GuicheDTO[] parse(String json) {
		ObjectMapper mapper = new ObjectMapper();
		GuicheDTO[] guiches = null;
		try {
			guiches = mapper.readValue(json, GuicheDTO[].class);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return guiches;
	}
	
	public static GuicheDTO parseGuiche(String json) {
		ObjectMapper mapper = new ObjectMapper();
		GuicheDTO guiches = null;
		try {
			guiches = mapper.readValue(json, GuicheDTO.class);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return guiches;
	}

}
