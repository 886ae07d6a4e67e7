package evtevex.laboratorio.interfaceamento.interfaces.autoscanlabpro50;

/**
 * Mutable holder of eight independent string values, each with a plain getter and setter. There is
 * no validation, conversion or default, so every field starts null and accepts any text, including
 * null. Because instances carry no identity or equality logic, two objects with the same values
 * are still distinct.
 */
public class ResultadoAutoScanDTO {

    private String codMicroorganismo;
    private String descricaoMicroorganismo;
    private String esblResult;
    private String medicamento;
    private String resultado;
    private String interpretacao;
    private String systemic;
    private String urine;

    public String getCodMicroorganismo() {
        return codMicroorganismo;
    }

    public void setCodMicroorganismo(String codMicroorganismo) {
        this.codMicroorganismo = codMicroorganismo;
    }

    public String getDescricaoMicroorganismo() {
        return descricaoMicroorganismo;
    }

    public void setDescricaoMicroorganismo(String descricaoMicroorganismo) {
        this.descricaoMicroorganismo = descricaoMicroorganismo;
    }

    public String getEsblResult() {
        return esblResult;
    }

    public void setEsblResult(String esblResult) {
        this.esblResult = esblResult;
    }

    public String getMedicamento() {
        return medicamento;
    }

    public void setMedicamento(String medicamento) {
        this.medicamento = medicamento;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public String getInterpretacao() {
        return interpretacao;
    }

    public void setInterpretacao(String interpretacao) {
        this.interpretacao = interpretacao;
    }

    public String getSystemic() {
        return systemic;
    }

    public void setSystemic(String systemic) {
        this.systemic = systemic;
    }

    public String getUrine() {
        return urine;
    }

    public void setUrine(String urine) {
        this.urine = urine;
    }
}
