/*
 * Pairs an alternative code with a material, both set only in the constructor and read back
 * through two getters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.plenno;

class ExameRequisicaoFilhoArquivo {

    private String codigoAlternativo;
    private String material;

    public ExameRequisicaoFilhoArquivo(String codigoAlternativo, String material){
        this.codigoAlternativo = codigoAlternativo;
        this.material = material;
    }

    public String getCodigoAlternativo() {
        return codigoAlternativo;
    }

    public String getMaterial() {
        return material;
    }
}
