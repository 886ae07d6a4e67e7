/*
 * Describes a complementary field by numeric code, label and a listaLaudo flag, with identity
 * resting only on the code.
 */
package evtevex.laboratorio.util.parsers.jalisws;

public class CampoComplementar {

	public CampoComplementar(int codigo, String label, boolean listaLaudo) {
		this.codigo = codigo;
		this.label = label;
		this.listaLaudo = listaLaudo;
	}

	private int codigo;

	private String label;

	private boolean listaLaudo;

	public int getCodigo() {
		return codigo;
	}

	public String getLabel() {
		return label;
	}

	public boolean isListaLaudo() {
		return listaLaudo;
	}

	/**
	 * Returns the code itself, consistent with equals: two fields with code 5 but different labels
	 * hash and compare equal.
	 */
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

	/**
	 * Never throws despite its declaration; it returns a new instance with the same three values.
	 */
	@Override
	protected CampoComplementar clone() throws CloneNotSupportedException {
		return new CampoComplementar(codigo, label, listaLaudo);
	}

}
