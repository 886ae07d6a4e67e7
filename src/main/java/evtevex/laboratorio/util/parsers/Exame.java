/*
 * Holds one exam as a code string, an int material code and optional external-lab XML, with
 * getters and setters for the first two. equals and hashCode both use only code and material,
 * which keeps them consistent for hash-based collections. The XML is ignored by both, so exams
 * that differ only in XML are equal.
 */
package evtevex.laboratorio.util.parsers;

public class Exame {

	private String codigoExame;
	private int codigomaterial;
	/**
	 * Stays null when the two-argument constructor is used, and no setter can fill it later.
	 */
	private String xmlLabExterno;

	public Exame(String codigoExame, int codigomaterial, String xmlLabExterno) {
		this.codigoExame = codigoExame;
		this.codigomaterial = codigomaterial;
		this.xmlLabExterno = xmlLabExterno;
	}

	public Exame(String codigoExame, int codigomaterial) {
		this.codigoExame = codigoExame;
		this.codigomaterial = codigomaterial;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}

	public int getCodigomaterial() {
		return codigomaterial;
	}

	public void setCodigomaterial(int codigomaterial) {
		this.codigomaterial = codigomaterial;
	}

	public String getXmlLabExterno() {
		return xmlLabExterno;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((codigoExame == null) ? 0 : codigoExame.hashCode());
		result = prime * result + codigomaterial;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Exame other = (Exame) obj;
		if (codigoExame == null) {
			if (other.codigoExame != null)
				return false;
		} else if (!codigoExame.equals(other.codigoExame))
			return false;
		if (codigomaterial != other.codigomaterial)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Joins code and material with a pipe. For example, code "HB" with material 3 gives
		// "HB|3", and a null code prints as "null".
		return String.format("%s|%s", getCodigoExame(), getCodigomaterial());
	}

}
