/*
 * Pairs one exam code with a material code, the item type held in Etiqueta.exameParaRecoleta.
 */
package evtevex.laboratorio.util.impressao;

class ExameAdicionado {
    public String codigoExame;
    public int codigoMaterial;

    public ExameAdicionado(String codigoExame, int codigoMaterial) {
        this.codigoExame = codigoExame;
        this.codigoMaterial = codigoMaterial;
    }
   
}
