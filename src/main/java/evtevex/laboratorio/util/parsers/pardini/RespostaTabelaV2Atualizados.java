/*
 * Holds the JSON response listing updated table-V2 exams: a count, the download timestamp and the
 * RespostaExameTabelaV2 entries. It has no paging fields.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

public class RespostaTabelaV2Atualizados {
    /**
     * The count is read from the response and not derived from exames. It stays 0 when the key is
     * absent.
     */
    private int quantidadeExames;
    private Date dataHoraDownloadDocumento;

    /**
     * Starts empty so iteration works when the response omits "exames".
     */
    private ArrayList<RespostaExameTabelaV2> exames = new ArrayList<RespostaExameTabelaV2>();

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

    public ArrayList<RespostaExameTabelaV2> getExames() {
        return exames;
    }

    @JsonProperty("exames")
    public void setExames(ArrayList<RespostaExameTabelaV2> exames) {
        this.exames = exames;
    }
}
