/*
 * Holds one page of the table-V2 exam listing, deserialized by Jackson. Its fields match
 * RespostaModelos, except that the entries are RespostaExameTabelaV2 objects. The paging counters
 * and both flags are copied from the response, and callers read them to decide how to move between
 * pages.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

public class RespostaTabelaV2 {
    private int paginaAtual;
    /**
     * Both flags default to false, so if either key is missing there is no previous or next page
     * in that direction.
     */
    private boolean temPaginaAnterior = false;
    private boolean temProximaPagina = false;
    /**
     * These counters are not checked against each other or against the list size. A missing key
     * leaves 0, so a response without totalPaginas reports zero pages even when exames has
     * entries.
     */
    private int tamanhoPagina;
    private int totalPaginas;
    private int totalRegistros;
    private Date dataHoraDownloadDocumento;

    /**
     * The list starts empty, so getExames is non-null when "exames" is absent. A JSON null passed
     * through setExames would still set it to null.
     */
    private ArrayList<RespostaExameTabelaV2> exames = new ArrayList<RespostaExameTabelaV2>();

    public int getPaginaAtual() {
        return paginaAtual;
    }

    @JsonProperty("paginaAtual")
    public void setPaginaAtual(int paginaAtual) {
        this.paginaAtual = paginaAtual;
    }

    public boolean isTemPaginaAnterior() {
        return temPaginaAnterior;
    }

    @JsonProperty("temPaginaAnterior")
    public void setTemPaginaAnterior(boolean temPaginaAnterior) {
        this.temPaginaAnterior = temPaginaAnterior;
    }

    public boolean isTemProximaPagina() {
        return temProximaPagina;
    }

    @JsonProperty("temProximaPagina")
    public void setTemProximaPagina(boolean temProximaPagina) {
        this.temProximaPagina = temProximaPagina;
    }

    public int getTamanhoPagina() {
        return tamanhoPagina;
    }

    @JsonProperty("tamanhoPagina")
    public void setTamanhoPagina(int tamanhoPagina) {
        this.tamanhoPagina = tamanhoPagina;
    }

    public int getTotalPaginas() {
        return totalPaginas;
    }

    @JsonProperty("totalPaginas")
    public void setTotalPaginas(int totalPaginas) {
        this.totalPaginas = totalPaginas;
    }

    public int getTotalRegistros() {
        return totalRegistros;
    }

    @JsonProperty("totalRegistros")
    public void setTotalRegistros(int totalRegistros) {
        this.totalRegistros = totalRegistros;
    }

    public Date getDataHoraDownloadDocumento() {
        return dataHoraDownloadDocumento;
    }

    @JsonProperty("dataHoraDownloadDocumento")
    public void setDataHoraDownloadDocumento(Date dataHoraDownloadDocumento) {
        this.dataHoraDownloadDocumento = dataHoraDownloadDocumento;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes are visible through this
     * object.
     */
    public ArrayList<RespostaExameTabelaV2> getExames() {
        return exames;
    }

    @JsonProperty("exames")
    public void setExames(ArrayList<RespostaExameTabelaV2> exames) {
        this.exames = exames;
    }
}
