package evtevex.laboratorio.interfaceamento.interfaces.dxh500;

/**
 * Plain holder of a flag's type (its description), id and value, read by the DxH 500 and DxH 560 parsers.
 */
public class Flag {

    public String tipo;
    public String id;
    public String valor;

    public Flag(String tipo, String id, String valor) {
        this.tipo = tipo;
        this.id = id;
        this.valor = valor;
    }
}
