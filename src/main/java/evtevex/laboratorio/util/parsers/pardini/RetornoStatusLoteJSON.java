/*
 * Holds the status of one submitted batch, filled by Jackson. It has the lab code and batch number
 * as strings, a numeric status with its key and description, the insertion and expected-return
 * dates, an exam count and an origin.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class RetornoStatusLoteJSON {

    private String codigoLc;
    private String numeroLote;
    /**
     * The status is a plain int, so a response without "statusLote" reads as 0, and nothing here
     * tells that apart from a real status 0.
     */
    private int statusLote;
    private String chaveStatus;
    private String descricaoStatusLote;
    private Date dataInsercao;
    private Date previsaoRetorno;
    private int quantidadeExames;
    private String origem;

    public String getCodigoLc() {
        return codigoLc;
    }

    @JsonProperty("codigoLc")
    public void setCodigoLc(String codigoLc) {
        this.codigoLc = codigoLc;
    }

    public String getNumeroLote() {
        return numeroLote;
    }

    public String getChaveStatus() {
        return chaveStatus;
    }

    @JsonProperty("chaveStatus")
    public void setChaveStatus(String chaveStatus) {
        this.chaveStatus = chaveStatus;
    }
    /**
     * The position of this setter among the others has no effect, because Jackson matches setters
     * to keys by name.
     */
    @JsonProperty("numeroLote")
    public void setNumeroLote(String numeroLote) {
        this.numeroLote = numeroLote;
    }

    public int getStatusLote() {
        return statusLote;
    }

    @JsonProperty("statusLote")
    public void setStatusLote(int statusLote) {
        this.statusLote = statusLote;
    }

    public String getDescricaoStatusLote() {
        return descricaoStatusLote;
    }

    @JsonProperty("descricaoStatusLote")
    public void setDescricaoStatusLote(String descricaoStatusLote) {
        this.descricaoStatusLote = descricaoStatusLote;
    }

    public Date getDataInsercao() {
        return dataInsercao;
    }

    @JsonProperty("dataInsercao")
    public void setDataInsercao(Date dataInsercao) {
        this.dataInsercao = dataInsercao;
    }

    public Date getPrevisaoRetorno() {
        return previsaoRetorno;
    }

    @JsonProperty("previsaoRetorno")
    public void setPrevisaoRetorno(Date previsaoRetorno) {
        this.previsaoRetorno = previsaoRetorno;
    }

    public int getQuantidadeExames() {
        return quantidadeExames;
    }

    @JsonProperty("quantidadeExames")
    public void setQuantidadeExames(int quantidadeExames) {
        this.quantidadeExames = quantidadeExames;
    }

    public String getOrigem() {
        return origem;
    }

    @JsonProperty("origem")
    public void setOrigem(String origem) {
        this.origem = origem;
    }
}
