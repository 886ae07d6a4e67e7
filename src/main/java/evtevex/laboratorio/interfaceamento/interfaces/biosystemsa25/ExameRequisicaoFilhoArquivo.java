/*
 * Immutable record of one child exam entry: alternative code, material and tube, fixed at
 * construction.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

public class ExameRequisicaoFilhoArquivo {

    private String codigoAlternativo;
    private String material;
    private String tubo;

    public ExameRequisicaoFilhoArquivo(String codigoAlternativo, String material, String tubo) {
        this.codigoAlternativo = codigoAlternativo;
        this.material = material;
        this.tubo = tubo;
    }

    public String getCodigoAlternativo() {
        return codigoAlternativo;
    }

    public String getMaterial() {
        return material;
    }

    public String getTubo() {
        return tubo;
    }

    /**
     * Two entries are equal when all three fields match by String.equals, so letter case matters;
     * the argument is cast without a type check.
     */
    @Override
    public boolean equals(Object o) {
        ExameRequisicaoFilhoArquivo newExame = (ExameRequisicaoFilhoArquivo) o;

        return newExame.getCodigoAlternativo().equals(this.getCodigoAlternativo())
                && newExame.getMaterial().equals(this.getMaterial())
                && newExame.getTubo().equals(this.getTubo());
    }
}
