/*
 * Holds one exam type's description, mapped with Jackson onto this class and the fields it
 * inherits from `IdentificacaoSoftLabDTO`. `fromJson` parses a JSON string and also keeps that
 * exact string in `jsonExameSoftLab`. `toJson` writes the object back out without that field. Both
 * conversions swallow their errors and return defaults, so callers must check the result's
 * contents rather than expect an exception.
 */
package evtevex.laboratorio.util.parsers.softlab.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class TipoDeExameDTO extends IdentificacaoSoftLabDTO {
	private String abreviacao;
	private boolean permiteComplemento;
	private boolean exigeJejum;
	private List<IdentificacaoSoftLabDTO> opcoesDeColeta;
	private List<CampoDeColetaDTO> camposDeColeta;
	private String ajuda;	
	/**
	 * Excluded from Jackson mapping, so it is filled only by `fromJson` and never appears in
	 * `toJson` output.
	 */
	@JsonIgnore
	private String jsonExameSoftLab;
	
	public String getAbreviacao() {
		return abreviacao;
	}
	
	public void setAbreviacao(String abreviacao) {
		this.abreviacao = abreviacao;
	}
	
	public boolean isPermiteComplemento() {
		return permiteComplemento;
	}
	
	public void setPermiteComplemento(boolean permiteComplemento) {
		this.permiteComplemento = permiteComplemento;
	}
	
	public boolean isExigeJejum() {
		return exigeJejum;
	}
	
	public void setExigeJejum(boolean exigeJejum) {
		this.exigeJejum = exigeJejum;
	}
	
	public List<IdentificacaoSoftLabDTO> getOpcoesDeColeta() {
		return opcoesDeColeta;
	}
	
	public void setOpcoesDeColeta(List<IdentificacaoSoftLabDTO> opcoesDeColeta) {
		this.opcoesDeColeta = opcoesDeColeta;
	}
	
	public List<CampoDeColetaDTO> getCamposDeColeta() {
		return camposDeColeta;
	}
	
	public void setCamposDeColeta(List<CampoDeColetaDTO> camposDeColeta) {
		this.camposDeColeta = camposDeColeta;
	}
	
	public String getAjuda() {
		return ajuda;
	}
	
	public void setAjuda(String ajuda) {
		this.ajuda = ajuda;
	}
	
	public String getJsonExameSoftLab() {
		return jsonExameSoftLab;
	}
	
	public void setJsonExameSoftLab(String jsonExameSoftLab) {
		this.jsonExameSoftLab = jsonExameSoftLab;
	}
	
	/**
	 * When parsing throws for any reason, such as malformed JSON or a property this class doesn't
	 * map, the caller gets the blank instance made first, with default fields and a null
	 * `jsonExameSoftLab`.
	 */
	public static TipoDeExameDTO fromJson(String json) {
		TipoDeExameDTO dto = new TipoDeExameDTO();
		try {
			// `FAIL_ON_TRAILING_TOKENS` makes input such as two concatenated objects fail, instead
			// of silently reading only the first one.
			ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
			dto = mapper.readValue(json, TipoDeExameDTO.class);
			// The raw input is kept only after a successful parse.
			dto.setJsonExameSoftLab(json);
		} catch (Exception e) {
			// Retorna novo objeto com valores default
		}
		
		return dto;
	}
	
	/**
	 * Returns "" when Jackson cannot serialize the object.
	 */
	public String toJson() {
		String json = "";
		try {
			json = new ObjectMapper().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			// Retorno Default
		}
		return json;
	}
	
	/**
	 * Hashing and equality are both left to the superclass implementation, so the fields declared
	 * here play no part in them in this class.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
}
