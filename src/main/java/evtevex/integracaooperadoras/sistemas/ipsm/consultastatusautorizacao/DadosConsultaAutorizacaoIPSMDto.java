/*
 * Flat holder for the values of an authorization-status query: contracted party name, provider
 * code, beneficiary data, guide number, ANS registration, standard version, and transaction date,
 * sequence and time. It has no behaviour. Every field except nomeContratado shares its name and
 * type with a leaf of the nested Envio request tree, which splits these values between the
 * cabecalho branch and the solicitaStatusAutorizacao branch. The holder has no counterpart of the
 * tipoTransacao leaf.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

import java.math.BigInteger;

public class DadosConsultaAutorizacaoIPSMDto {

    private String nomeContratado;
    /**
     * A single value here, but the request has two leaves of this name: one under cabecalho.origem
     * and one under cabecalho.destino, each inside its own identificacaoPrestador.
     */
    private String codigoPrestadorNaOperadora;
    private String nomeBeneficiario;
    /**
     * BigInteger drops leading zeros. A card number parsed from the text 000123 is held as 123,
     * and Jackson writes it as the JSON number 123, not as a string.
     */
    private BigInteger numeroCarteira;
    private String atendimentoRN;
    private BigInteger identificadorBeneficiario;
    private String numeroGuiaPrestador;
    /**
     * The request also has registroANS in two places, the header's origem and
     * identificacaoSolicitacao. This one String field matches both.
     */
    private String registroANS;
    private String versaoPadrao;
    /**
     * Date and time are separate free strings. No format is applied or checked here, so whatever
     * text is set travels unchanged.
     */
    private String dataRegistroTransacao;
    private BigInteger sequencialTransacao;
    private String horaRegistroTransacao;

    public String getNomeContratado() {
        return nomeContratado;
    }

    public void setNomeContratado(String nomeContratado) {
        this.nomeContratado = nomeContratado;
    }

    public String getCodigoPrestadorNaOperadora() {
        return codigoPrestadorNaOperadora;
    }

    public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
        this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
    }

    public String getNomeBeneficiario() {
        return nomeBeneficiario;
    }

    public void setNomeBeneficiario(String nomeBeneficiario) {
        this.nomeBeneficiario = nomeBeneficiario;
    }

    public BigInteger getNumeroCarteira() {
        return numeroCarteira;
    }

    public void setNumeroCarteira(BigInteger numeroCarteira) {
        this.numeroCarteira = numeroCarteira;
    }

    public String getAtendimentoRN() {
        return atendimentoRN;
    }

    public void setAtendimentoRN(String atendimentoRN) {
        this.atendimentoRN = atendimentoRN;
    }

    public BigInteger getIdentificadorBeneficiario() {
        return identificadorBeneficiario;
    }

    public void setIdentificadorBeneficiario(BigInteger identificadorBeneficiario) {
        this.identificadorBeneficiario = identificadorBeneficiario;
    }

    public String getNumeroGuiaPrestador() {
        return numeroGuiaPrestador;
    }

    public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
        this.numeroGuiaPrestador = numeroGuiaPrestador;
    }

    public String getRegistroANS() {
        return registroANS;
    }

    public void setRegistroANS(String registroANS) {
        this.registroANS = registroANS;
    }

    public String getVersaoPadrao() {
        return versaoPadrao;
    }

    public void setVersaoPadrao(String versaoPadrao) {
        this.versaoPadrao = versaoPadrao;
    }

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
}
