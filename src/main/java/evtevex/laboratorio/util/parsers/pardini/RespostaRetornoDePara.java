/*
 * Maps the mapping response for a batch: the batch number, the lab code, the mapping entries and
 * the suspended exams, all filled by Jackson. The class is package-private, so only code in this
 * package can use it directly.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

class RespostaRetornoDePara {

    private String numeroLote;
    private String codigoLc;
    /**
     * Both arrays stay null when their keys are absent, unlike the list fields of the paged
     * responses, which start empty.
     */
    private ExameRetornoDePara dePara[];
    private ExameRetornoSuspenso[] suspensos;

    /**
     * Here the annotation sits on the getter rather than the setter. Jackson links the two
     * accessors by property name, so setSuspensos still receives "suspensos".
     */
    @JsonProperty("suspensos")
    public ExameRetornoSuspenso[] getSuspensos() {
        return suspensos;
    }

    public void setSuspensos(ExameRetornoSuspenso[] suspensos) {
        this.suspensos = suspensos;
    }
    
    
    
    public String getNumeroLote() {
        return numeroLote;
    }

    @JsonProperty("numeroLote")
    public void setNumeroLote(String lote) {
        this.numeroLote = lote;
    }

    public String getCodigoLc() {
        return codigoLc;
    }

    @JsonProperty("codigoLc")
    public void setCodigoLc(String codigoLC) {
        this.codigoLc = codigoLC;
    }

    public ExameRetornoDePara[] getDePara() {
        return dePara;
    }

    @JsonProperty("dePara")
    public void setDePara(ExameRetornoDePara dePara[]) {
        this.dePara = dePara;
    }

}
