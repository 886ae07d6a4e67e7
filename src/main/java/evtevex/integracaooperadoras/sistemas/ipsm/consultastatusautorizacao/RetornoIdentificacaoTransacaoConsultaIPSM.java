/*
 * Transaction identification read from the reply header: date, sequence, time and type, all kept
 * as strings exactly as parsed.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class RetornoIdentificacaoTransacaoConsultaIPSM {

    private String dataRegistroTransacao;
    /**
     * Text here, unlike the BigInteger on the request side. A reply string "0015" keeps its zeros,
     * and comparing it with a sent 15 needs parsing first.
     */
    private String sequencialTransacao;
    private String horaRegistroTransacao;
    private String tipoTransacao;

    public String getDataRegistroTransacao() {
        return dataRegistroTransacao;
    }

    public String getSequencialTransacao() {
        return sequencialTransacao;
    }

    public String getHoraRegistroTransacao() {
        return horaRegistroTransacao;
    }

    public String getTipoTransacao() {
        return tipoTransacao;
    }

    public void setDataRegistroTransacao(String dataRegistroTransacao) {
        this.dataRegistroTransacao = dataRegistroTransacao;
    }

    public void setHoraRegistroTransacao(String horaRegistroTransacao) {
        this.horaRegistroTransacao = horaRegistroTransacao;
    }

    public void setSequencialTransacao(String sequencialTransacao) {
        this.sequencialTransacao = sequencialTransacao;
    }

    public void setTipoTransacao(String tipoTransacao) {
        this.tipoTransacao = tipoTransacao;
    }

}
