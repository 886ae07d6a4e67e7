/*
 * Holds the identifying data of one transaction as a plain mutable bean: a registration date and a
 * time kept as text, a sequence number and a type code. Nothing is validated or converted, so any
 * string or null passes through the setters unchanged.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import java.math.BigInteger;

public class SolicitaProcedimentoIdentificacaoTransacaoIPSM {

    private String dataRegistroTransacao;
    /**
     * A BigInteger takes a sequence number of any length without overflow; it stays null until
     * set.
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
