/*
 * Carries a code, a Protocolo and the base names of two images, one for exam printing and one for
 * result printing. Names come either from a given array or from the protocol's unfocused names,
 * and the getters append "_on" when focus is requested.
 */
package evtevex.util.menu;

import evtevex.laboratorio.util.parsers.Protocolo;

public class LabExternoConstraints {

	private int codigo;

	private Protocolo protocolo;

	private String imgImpExames;

	private String imgImpResultado;

	public LabExternoConstraints() {
		protocolo = null;
	}

	public LabExternoConstraints(int codigo,
			Protocolo protocolo,
			String[] img) {
		this.codigo = codigo;
		this.protocolo = protocolo;
		// A non-null array needs at least two elements: index 0 is the exam image and index 1 the
		// result image.
		if (img != null) {
			imgImpExames = img[0];
			imgImpResultado = img[1];
		} else {
			imgImpExames = protocolo.getImgImpExames(false);
			imgImpResultado = protocolo.getImgImpResultado(false);
		}
	}

	public int getCodigo() {
		return codigo;
	}

	public Protocolo getProtocolo() {
		return protocolo;
	}

	public String getImgImpExames(boolean foco) {
		// For example, base name "x" with foco true gives "x_on", and with foco false gives "x".
		return imgImpExames.concat(foco ? "_on" : "");
	}

	public String getImgImpResultado(boolean foco) {
		return imgImpResultado.concat(foco ? "_on" : "");
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setProtocolo(Protocolo protocolo) {
		this.protocolo = protocolo;
		// Fills only names that are still null, so names taken from the constructor's array
		// survive a later protocol change.
		if (imgImpExames == null) {
			imgImpExames = protocolo.getImgImpExames(false);
		}
		if (imgImpResultado == null) {
			imgImpResultado = protocolo.getImgImpResultado(false);
		}
	}
}
