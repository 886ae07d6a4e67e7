/*
 * Holds one exam entry from the Pardini table-V2 JSON. Jackson fills it by key through the
 * annotated setters. Both codes and the V2 payload are kept as the raw strings from the response.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class RespostaExameTabelaV2 {
    private String  codMat;
    private String codExm;
    private Date dataAtualizacao;
    private String  exameV2;

    public String getCodMat() {
        return codMat;
    }

    @JsonProperty("codMat")
    public void setCodMat(String codMat) {
        this.codMat = codMat;
    }

    public String getCodExm() {
        return codExm;
    }

    @JsonProperty("codExm")
    public void setCodExm(String codExm) {
        this.codExm = codExm;
    }

    public Date getDataAtualizacao() {
        return dataAtualizacao;
    }

    @JsonProperty("dataAtualizacao")
    public void setDataAtualizacao(Date dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }

    public String getExameV2() {
        return exameV2;
    }

    @JsonProperty("exameV2")
    public void setExameV2(String exameV2) {
        this.exameV2 = exameV2;
    }
}
