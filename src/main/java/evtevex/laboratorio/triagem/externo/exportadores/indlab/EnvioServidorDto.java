/*
 * Carries one batch submission for the lab server: the branch, the external lab code and
 * description, the batch id, the file name, the XML and the path, plus the server's reply once
 * sent. Two constructors fill it from two different lab models. toJson turns it into the request
 * body, and the reply field is left out of that body. IndLabComunicacao then writes the reply back
 * onto this same object.
 */
package evtevex.laboratorio.triagem.externo.exportadores.indlab;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

public class EnvioServidorDto {

	private Integer filial;
	private Integer codigoLabExterno;
	private String descricaoLabExterno;
	private String lote;
	private String nomeArquivo;
	private String xml;
	private String path;
	/**
	 * Jackson applies this to the whole property, getter included, so the reply stored here never
	 * goes out in a later toJson call.
	 */
	@JsonIgnore
	private RespostaEnvioServidorDto respostaEnvio;

	public EnvioServidorDto() {

	}

	/**
	 * codigoLab is parsed with Integer.valueOf, so it must be a decimal integer string or a
	 * NumberFormatException is thrown. lote and xml stay null and are serialized as null.
	 */
	public EnvioServidorDto(LaboratorioExterno labExterno, Integer filial, String nomeArquivo, String path) {
		this.filial = filial;
		this.codigoLabExterno = Integer.valueOf(labExterno.codigoLab);
		this.descricaoLabExterno = labExterno.descricao;
		this.nomeArquivo = nomeArquivo;
		this.path = path;
	}

	/**
	 * Takes the branch code from the lab's filial, so getFilial() must return an object here.
	 */
	public EnvioServidorDto(LabExternoVO labExterno, String lote, String xml, String nomeArquivo, String path) {
		this.filial = labExterno.getFilial().getCodigo();
		this.codigoLabExterno = labExterno.getCodigo();
		this.descricaoLabExterno = labExterno.getDescricao();
		this.lote = lote;
		this.xml = xml;
		this.nomeArquivo = nomeArquivo;
		this.path = path;
	}

	public Integer getFilial() {
		return filial;
	}

	public void setFilial(Integer filial) {
		this.filial = filial;
	}

	public Integer getCodigoLabExterno() {
		return codigoLabExterno;
	}

	public void setCodigoLabExterno(Integer codigoLabExterno) {
		this.codigoLabExterno = codigoLabExterno;
	}

	public String getDescricaoLabExterno() {
		return descricaoLabExterno;
	}

	public void setDescricaoLabExterno(String descricaoLabExterno) {
		this.descricaoLabExterno = descricaoLabExterno;
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public RespostaEnvioServidorDto getRespostaEnvio() {
		return respostaEnvio;
	}

	public void setRespostaEnvio(RespostaEnvioServidorDto respostaEnvio) {
		this.respostaEnvio = respostaEnvio;
	}

	/**
	 * A new ObjectMapper is built on each call. Keys follow the getter names, for example
	 * "codigoLabExterno" and "nomeArquivo", and respostaEnvio is left out.
	 */
	public String toJson() throws JsonProcessingException {
		return new ObjectMapper().writeValueAsString(this);
	}

}
