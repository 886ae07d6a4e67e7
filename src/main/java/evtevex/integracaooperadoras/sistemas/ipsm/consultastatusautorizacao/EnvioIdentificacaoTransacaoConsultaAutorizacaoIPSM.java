/*
 * Transaction identification in the request header: date, sequence, time and type. Each is set on
 * its own, with no check that they agree with one another.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

import java.math.BigInteger;

public class EnvioIdentificacaoTransacaoConsultaAutorizacaoIPSM {

    private String dataRegistroTransacao;
    /**
     * The sequence is a BigInteger here, but the reply's RetornoIdentificacaoTransacaoConsultaIPSM
     * holds it as a String. Matching a reply to its request therefore needs a conversion:
     * BigInteger 7 never equals the string 7.
     */
    private BigInteger sequencialTransacao;
    private String horaRegistroTransacao;
    private String tipoTransacao;

    public String getDataRegistroTransacao() {
        return dataRegistroTransacao;
    }

    public void setDataRegistroTransacao(String dataRegistroTransacao) {
        this.dataRegistroTransacao = dataRegistroTransacao;
    }

    public BigInteger getSequencialTransacao() {
        return sequencialTransacao;
    }

    public void setSequencialTransacao(BigInteger sequencialTransacao) {
        this.sequencialTransacao = sequencialTransacao;
    }

    public String getHoraRegistroTransacao() {
        return horaRegistroTransacao;
    }

    public void setHoraRegistroTransacao(String horaRegistroTransacao) {
        this.horaRegistroTransacao = horaRegistroTransacao;
    }

    public String getTipoTransacao() {
        return tipoTransacao;
    }

    public void setTipoTransacao(String tipoTransacao) {
        this.tipoTransacao = tipoTransacao;
    }
}
