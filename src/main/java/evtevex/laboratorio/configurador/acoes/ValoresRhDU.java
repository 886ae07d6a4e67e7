/*
 * Rh and DU results, each carrying its display text.
 */
package evtevex.laboratorio.configurador.acoes;

/**
 * Enumeração contendo os possíveis valores de DU e Rh 
 *
 */
public enum ValoresRhDU {
	
	POSITIVO("+"),
	NEGATIVO("-"),
	PARCIAL("Parcial"),
	FRACO("Fraco");
	
	String valor = "";
		
	ValoresRhDU(String valor) {
		this.valor = valor;
	}
	
	public String getValor() {
		return this.valor;
	}
	
	/**
	 * Returns the display texts in declaration order: "+", "-", "Parcial", "Fraco".
	 */
	public static String[] getValores() {
		ValoresRhDU[] tabelas = ValoresRhDU.values();
		String[] valores = new String[tabelas.length];
		for (int i=0; i<tabelas.length;i++){
			valores[i] = tabelas[i].getValor();
		}
		return valores;
	}
}
