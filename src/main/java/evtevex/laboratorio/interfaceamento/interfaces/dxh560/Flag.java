package evtevex.laboratorio.interfaceamento.interfaces.dxh560;

/**
 * Plain holder of a flag's type (its description), id and value, all package-visible.
 */
class Flag {

    String tipo;
    String id;
    String valor;

    public Flag(String tipo, String id, String valor) {
        this.tipo = tipo;
        this.id = id;
        this.valor = valor;
    }
}
