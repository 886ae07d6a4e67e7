package evtevex.laboratorio.digitacao.componente;

import java.awt.Font;
import java.text.AttributedString;

/**
 * One run of RTF text with a single font: the text, its attributes, the font, and where the run
 * starts and ends in pixels inside the paragraph.
 */
public class RtfAtributo {

	private String conteudo;
	private AttributedString atributos;
	private Font fonte;
	private int inicio;
	private int fim;

	public String getConteudo() {
		return conteudo;
	}

	public void setConteudo(String conteudo) {
		this.conteudo = conteudo;
	}

	public AttributedString getAtributos() {
		return atributos;
	}

	public void setAtributos(AttributedString atributos) {
		this.atributos = atributos;
	}

	public Font getFonte() {
		return fonte;
	}

	public void setFonte(Font fonte) {
		this.fonte = fonte;
	}

	public int getInicio() {
		return inicio;
	}

	public void setInicio(int inicio) {
		this.inicio = inicio;
	}

	public void setFim(int fim) {
		this.fim = fim;
	}
}
