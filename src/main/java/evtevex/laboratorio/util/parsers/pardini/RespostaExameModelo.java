/*
 * Data holder for an exam model reply: material code, exam code, format code, update date and
 * model text. Jackson fills it through the setters, each annotated with the JSON key that matches
 * its field name.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class RespostaExameModelo {

    private String codMat;
    private String codExm;
    /**
     * A primitive int, so it stays 0 when the JSON has no codigoFormato key.
     */
    private int codigoFormato;
    /**
     * Jackson by default accepts epoch milliseconds or an ISO-8601 string here, unless the mapper
     * sets another date format.
     */
    private Date dataAtualizacao;
    private String modelo;

    public String getCodMat() {
        return codMat;
    }

    @JsonProperty(value = "codMat")
    public void setCodMat(String codMat) {
        this.codMat = codMat;
    }

    public String getCodExm() {
        return codExm;
    }

    @JsonProperty(value = "codExm")
    public void setCodExm(String codExm) {
        this.codExm = codExm;
    }

    public Date getDataAtualizacao() {
        return dataAtualizacao;
    }

    @JsonProperty(value = "dataAtualizacao")
    public void setDataAtualizacao(Date dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }

    public int getCodigoFormato() {
        return codigoFormato;
    }

    @JsonProperty(value = "codigoFormato")
    public void setCodigoFormato(int codigoFormato) {
        this.codigoFormato = codigoFormato;
    }

    public String getModelo() {
        return modelo;
    }

    @JsonProperty(value = "modelo")
    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

}
