/*
 * Holds a field name, its legend text and a hide flag; toString returns the field name.
 */
package evtevex.laboratorio.consultas.graficos;

class CampoLegenda{
    String campo;
    String legenda;
    boolean ocultar;

    public CampoLegenda(String campo, String legenda, boolean ocultar) {
        this.campo = campo;
        this.legenda = legenda;
        this.ocultar = ocultar;
    }

    @Override
    public String toString() {
        return campo;
    }

}
