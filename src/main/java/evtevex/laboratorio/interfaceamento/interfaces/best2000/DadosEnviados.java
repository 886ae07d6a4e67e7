/*
 * Pairs a branch code with an interface code as a value key; equals compares both fields and
 * hashCode hashes their concatenation, so equal pairs share a hash, while ("1","23") and
 * ("12","3") share one without being equal.
 */
package evtevex.laboratorio.interfaceamento.interfaces.best2000;

import java.util.Objects;

class DadosEnviados {
	String filCodigo;
	String intCodigo;

	public DadosEnviados(String filCodigo, String intCodigo) {
		this.filCodigo = filCodigo;
		this.intCodigo = intCodigo;
	}

	@Override
	public String toString() {
		return filCodigo + intCodigo;
	}

	@Override
	public int hashCode() {
		return (filCodigo + intCodigo).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DadosEnviados other = (DadosEnviados) obj;
		return Objects.equals(filCodigo, other.filCodigo)
				&& Objects.equals(intCodigo, other.intCodigo);
	}
}
