/*
 * Origin node of the reply header: an ANS registration string plus a provider identification, the
 * same pair of values the request's origem carries.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class RetornoOrigemConsultaIPSM {

    private String registroANS;
    private RetornoIdentificacaoPrestadorConsultaIPSM identificacaoPrestador;

    public RetornoIdentificacaoPrestadorConsultaIPSM getIdentificacaoPrestador() {
        return identificacaoPrestador;
    }

    public String getRegistroANS() {
        return registroANS;
    }

    public void setIdentificacaoPrestador(RetornoIdentificacaoPrestadorConsultaIPSM identificacaoPrestador) {
        this.identificacaoPrestador = identificacaoPrestador;
    }

    public void setRegistroANS(String registroANS) {
        this.registroANS = registroANS;
    }
}
