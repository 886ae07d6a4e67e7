/*
 * Immutable pairing of a rack code and its value, set once by the constructor and read through
 * getters.
 */
package evtevex.laboratorio.interfaceamento.util;

public class Rack {
	private String rack_codigo;
	private String rack_valor;
	
	public Rack(String codigo, String valor) {
		rack_codigo = codigo;
		rack_valor = valor;
	}
	
	public String getCodigo() {
		return rack_codigo;
	}
	
	public String getValor() {
		return rack_valor;
	}
}
