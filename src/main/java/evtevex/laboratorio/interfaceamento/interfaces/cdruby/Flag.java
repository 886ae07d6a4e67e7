/*
 * Holds one flag entry as a type, an identifier and a value.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cdruby;

class Flag {

    Integer tipo;
    String id;
    String valor;

    public Flag(Integer tipo, String id, String valor) {
        this.tipo = tipo;
        this.id = id;
        this.valor = valor;
    }
}
