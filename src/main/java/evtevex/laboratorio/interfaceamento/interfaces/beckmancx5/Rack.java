/*
 * Immutable pair of a rack code and its value, both set once in the constructor and only readable
 * afterwards.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx5;

public class Rack {
	private String rack_codigo;
	private String rack_valor;
	
	public Rack(String rack_codigo, String rack_valor) {
		super();
		this.rack_codigo = rack_codigo;
		this.rack_valor = rack_valor;
	}
	
	public String getCodigo() {
		return rack_codigo;
	}
	
	public String getValor() {
		return rack_valor;
	}
}
