/*
 * Holds the acceptance-term response, which has a term version, an update date and the term text.
 * Jackson fills all three as plain strings.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

class RespostaRetornoTermoAceite {
    private String versaoTermo;
    /**
     * The date is kept as a String with no parsing, unlike the Date fields of the other responses,
     * so any format the server sends passes through unchanged.
     */
    private String dataAtualizacao;
    private String termoDeAceite;
    
	public String getVersaoTermo() {
		return versaoTermo;
	}
	
	@JsonProperty("versaoTermo")
	public void setVersaoTermo(String versaoTermo) {
		this.versaoTermo = versaoTermo;
	}
	
	public String getDataAtualizacao() {
		return dataAtualizacao;
	}
	
	@JsonProperty("dataAtualizacao")
	public void setDataAtualizacao(String dataAtualizacao) {
		this.dataAtualizacao = dataAtualizacao;
	}
	
	public String getTermoDeAceite() {
		return termoDeAceite;
	}
	
	@JsonProperty("termoDeAceite")
	public void setTermoDeAceite(String termoDeAceite) {
		this.termoDeAceite = termoDeAceite;
	}
}
