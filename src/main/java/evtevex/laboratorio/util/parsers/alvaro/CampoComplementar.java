/*
 * Immutable extra field made of a numeric code, a label and a report-list flag. Equality and
 * hashCode use only the code, so two instances with the same code but different labels count as
 * duplicates in sets and maps.
 */
package evtevex.laboratorio.util.parsers.alvaro;

public class CampoComplementar {
	private int codigo;
	private String label;
	private boolean listaLaudo;

	public CampoComplementar(int codigo, String label, boolean listaLaudo) {
		this.codigo = codigo;
		this.label = label;
		this.listaLaudo = listaLaudo;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getLabel() {
		return label;
	}

	public boolean isListaLaudo() {
		return listaLaudo;
	}

	@Override
	public int hashCode() {
		return codigo;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CampoComplementar other = (CampoComplementar) obj;
		if (codigo != other.codigo)
			return false;
		return true;
	}

	@Override
	protected CampoComplementar clone() throws CloneNotSupportedException {
		return new CampoComplementar(codigo, label, listaLaudo);
	}

}
