/*
 * Plain mutable holder for one result item: its number, a format code, name, unit of measure,
 * reference value, methodology and fixed observations. Each value has a matching getter and
 * setter, with no validation or derived state, so a field holds whatever was last set (null for
 * the strings and 0 for the ints until then).
 */
package evtevex.laboratorio.util.parsers.indlab;

public class CampoIndlab {

	private int itemNumero;
	/**
	 * Kept as a bare int; nothing here checks its range or meaning.
	 */
	private int formato;
	private String itemNome;
	private String unidadeMedida;
	private String vlrReferencia;
	private String metodologia;
	private String observacoesFixa;

	public int getItemNumero() {
		return itemNumero;
	}

	public void setItemNumero(int itemNumero) {
		this.itemNumero = itemNumero;
	}

	public String getItemNome() {
		return itemNome;
	}

	public void setItemNome(String itemNome) {
		this.itemNome = itemNome;
	}

	public String getUnidadeMedida() {
		return unidadeMedida;
	}

	public void setUnidadeMedida(String unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}

	public String getVlrReferencia() {
		return vlrReferencia;
	}

	public void setVlrReferencia(String vlrReferencia) {
		this.vlrReferencia = vlrReferencia;
	}

	public String getMetodologia() {
		return metodologia;
	}

	public void setMetodologia(String metodologia) {
		this.metodologia = metodologia;
	}

	public int getFormato() {
		return formato;
	}

	public void setFormato(int formato) {
		this.formato = formato;
	}

	public String getObservacoesFixa() {
		return observacoesFixa;
	}

	public void setObservacoesFixa(String observacoesFixa) {
		this.observacoesFixa = observacoesFixa;
	}

}
