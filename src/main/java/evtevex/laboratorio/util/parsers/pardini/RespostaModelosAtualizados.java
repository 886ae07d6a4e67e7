/*
 * Holds the JSON response listing updated exam models: a count, a download timestamp and the
 * entries. Unlike RespostaModelos, it has no paging fields.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

public class RespostaModelosAtualizados {

    /**
     * This count is deserialized separately from exames and is not checked against the list size.
     * It stays 0 when the key is missing.
     */
    private int quantidadeExames;
    private Date dataHoraDownloadDocumento;

    /**
     * Starts as an empty list, so a response without "exames" still gives callers a non-null list
     * to iterate.
     */
    private ArrayList<RespostaExameModelo> exames = new ArrayList<>();

    public int getQuantidadeExames() {
        return quantidadeExames;
    }

    @JsonProperty("quantidadeExames")
    public void setQuantidadeExames(int quantidadeExames) {
        this.quantidadeExames = quantidadeExames;
    }

    public Date getDataHoraDownloadDocumento() {
        return dataHoraDownloadDocumento;
    }

    @JsonProperty("dataHoraDownloadDocumento")
    public void setDataHoraDownloadDocumento(Date dataHoraDownloadDocumento) {
        this.dataHoraDownloadDocumento = dataHoraDownloadDocumento;
    }

    public ArrayList<RespostaExameModelo> getExames() {
        return exames;
    }

    @JsonProperty("exames")
    public void setExames(ArrayList<RespostaExameModelo> exames) {
        this.exames = exames;
    }
}
