/*
 * Plain transfer object for one result field of a Mercolab format, holding id, name, unit,
 * reference value and required flag as strings with no validation or conversion.
 */
package evtevex.laboratorio.util.parsers.mercolabws.dto;

/**
 * Um campo de resultado de um formato Mercolab. obrigatorio vem como "SIM" ou "NAO".
 */
public class CamposExameMercolabDTO {

    private String idCampo;

    private String nomeCampo;

    private String unidadeMedida;

    /**
     * Kept as text; nothing here parses it into a numeric range.
     */
    private String valorReferencia;

    /**
     * Stored as received; this class does not turn the SIM or NAO text into a boolean, so callers
     * compare the string themselves.
     */
    private String obrigatorio;

    public String getIdCampo() {
        return idCampo;
    }

    public void setIdCampo(String idCampo) {
        this.idCampo = idCampo;
    }

    public String getNomeCampo() {
        return nomeCampo;
    }

    public void setNomeCampo(String nomeCampo) {
        this.nomeCampo = nomeCampo;
    }

    public String getUnidadeMedida() {
        return unidadeMedida;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
    }

    public String getValorReferencia() {
        return valorReferencia;
    }

    public void setValorReferencia(String valorReferencia) {
        this.valorReferencia = valorReferencia;
    }

    public String getObrigatorio() {
        return obrigatorio;
    }

    public void setObrigatorio(String obrigatorio) {
        this.obrigatorio = obrigatorio;
    }

}
