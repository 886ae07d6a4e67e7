/*
 * Holds the reply to a submission: the expected return time, the batch number, the received and
 * accepted counts, the lab code and a nested critique object. Jackson fills it through the
 * annotated setters.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

class RespostaRetornoEnvio {

    private Date previsaoRetorno;

    /**
     * The batch number and lab code are numeric here, while RespostaRetornoDePara and
     * RetornoStatusLoteJSON read them as String.
     */
    private long lote;

    /**
     * Both counts default to 0 when the keys are absent, and nothing here requires aceitos to be
     * at most recebidos.
     */
    private int recebidos;

    private int aceitos;

    private int codigoLc;

    /**
     * Stays null when the response has no "critica" object.
     */
    private CriticaRetornoEnvio critica;

    public long getLote() {
        return lote;
    }

    @JsonProperty("lote")
    public void setLote(long lote) {
        this.lote = lote;
    }

    public Date getPrevisaoRetorno() {
        return previsaoRetorno;
    }

    @JsonProperty("previsaoRetorno")
    @JsonFormat(pattern = "yyyy-MM-dd'T'kk:mm:ss.SSS")
    public void setPrevisaoRetorno(Date previsaoRetorno) {
        this.previsaoRetorno = previsaoRetorno;
    }

    public int getRecebidos() {
        return recebidos;
    }

    @JsonProperty("recebidos")
    public void setRecebidos(int recebidos) {
        this.recebidos = recebidos;
    }

    public int getAceitos() {
        return aceitos;
    }

    @JsonProperty("aceitos")
    public void setAceitos(int aceitos) {
        this.aceitos = aceitos;
    }

    public CriticaRetornoEnvio getCritica() {
        return critica;
    }

    @JsonProperty("critica")
    public void setCritica(CriticaRetornoEnvio critica) {
        this.critica = critica;
    }

    public int getCodigoLc() {
        return codigoLc;
    }

    @JsonProperty("codigoLc")
    public void setCodigoLc(int codigoLc) {
        this.codigoLc = codigoLc;
    }
}
