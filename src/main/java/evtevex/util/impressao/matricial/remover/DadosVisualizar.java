/*
 * Pairs one preview line's text with an effect code; ImpressaoMatricial creates one, with effect
 * 0, for each finished line.
 */
package evtevex.util.impressao.matricial.remover;

public class DadosVisualizar{

	private String texto;
	private int efeito;
	
	public DadosVisualizar(String texto,int efeito){
		this.texto = texto;
		this.efeito=efeito;
	}
	
	public String getTexto(){
		return texto;
	}
	
	public int getEfeito(){
		return efeito;
	}
}
