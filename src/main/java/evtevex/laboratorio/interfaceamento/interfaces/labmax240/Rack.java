/*
 * Holds a rack code and a value as two strings, set only in the constructor and read through
 * getters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

public class Rack {
    private String rack_codigo;
    private String rack_valor;
    
    public Rack( String rack_codigo, String rack_valor ) {
        this.rack_codigo = rack_codigo;
        this.rack_valor  = rack_valor;
    }
    
    public String getCodigo() {
        return this.rack_codigo;
    }
    
    public String getValor() {
        return this.rack_valor;
    }
}
