package evtevex.laboratorio.util.parsers.reacao;

/**
 * Extra data for one exam: its requisites, which ConfiguradorReacao splits on "+", and its
 * collection material.
 */
public class DadoAdicional {

    private String requisitos;
    private String materialColeta;
    private String codigoExame;

    public String getCodigoExame() {
        return codigoExame;
    }

    /**
     * @return the requisitos
     */
    public String getRequisitos() {
        return requisitos;
    }

    /**
     * @param requisitos the requisitos to set
     */
    public void setRequisitos(String requisitos) {
        this.requisitos = requisitos;
    }

    /**
     * @return the materialColeta
     */
    public String getMaterialColeta() {
        return materialColeta;
    }

    /**
     * @param materialColeta the materialColeta to set
     */
    public void setMaterialColeta(String materialColeta) {
        this.materialColeta = materialColeta;
    }

    /**
     * @param codigoExame the codigoExame to set
     */
    public void setCodigoExame(String codigoExame) {
        this.codigoExame = codigoExame;
    }

    /**
     * A null field prints as "null", for example "null - Sangue".
     */
    @Override
    public String toString() {
        return requisitos + " - " + materialColeta;
    }
}
