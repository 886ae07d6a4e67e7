/*
 * Holds one generated declaration file as a name and its content string; the constructor takes the
 * name first, then the content.
 */
package evtevex.integracao.dmed;

public class ArquivoDeclaracaoEletronica {
	
	private String xml;
	private String nome;
	
	public ArquivoDeclaracaoEletronica(String nome, String xml) {
		this.xml = xml;
		this.nome= nome;
	}
	
	public String getXML() {
		return xml;
	}
	
	public String getNome() {
		return nome;
	}

}
