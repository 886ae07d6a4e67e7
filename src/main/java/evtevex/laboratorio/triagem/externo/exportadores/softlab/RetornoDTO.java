package evtevex.laboratorio.triagem.externo.exportadores.softlab;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Resposta do SoftLab ao envio de um pedido: o código do pedido no LIS e os avisos de recusa.
 */
public class RetornoDTO {

	private String codigoLis;

	private List<AvisosDTO> avisos = new ArrayList<AvisosDTO>();

	public String getCodigoLis() {
		return codigoLis;
	}

	public void setCodigoLis(String codigoLis) {
		this.codigoLis = codigoLis;
	}

	public List<AvisosDTO> getAvisos() {
		return avisos;
	}

	public void setAvisos(List<AvisosDTO> avisos) {
		this.avisos = avisos == null ? new ArrayList<AvisosDTO>() : avisos;
	}

	public static RetornoDTO fromJson(String json) throws IOException {
		return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.readValue(json, RetornoDTO.class);
	}
}
