/*
 * Plain holder of the beneficiary, card, SUS card and contract data for an eligibility send, with
 * one getter and one setter per field. It has no logic, conversion or validation. Every field
 * stays null until set and is returned exactly as stored.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

public class InfoEnvioElegibilidadeIpsmDTO {

    private String nomeBeneficiario;
    private String carteirinha;
    private String identificadorBeneficiario;
    private String validadeCarteirinha;
    private String numeroCartaoSus;
    /**
     * Date and time are separate Strings with no format enforced here. Whatever text the caller
     * sets is returned unchanged, so any format rule must be applied before calling setData or
     * setHora.
     */
    private String data;
    private String hora;
    private String nomeContratado;

    /**
     * get e set
     */
    public String getNomeBeneficiario() {
        return nomeBeneficiario;
    }

    public void setNomeBeneficiario(String nomeBeneficiario) {
        this.nomeBeneficiario = nomeBeneficiario;
    }

    public String getCarteirinha() {
        return carteirinha;
    }

    public void setCarteirinha(String carteirinha) {
        this.carteirinha = carteirinha;
    }

    public String getIdentificadorBeneficiario() {
        return identificadorBeneficiario;
    }

    public void setIdentificadorBeneficiario(String identificadorBeneficiario) {
        this.identificadorBeneficiario = identificadorBeneficiario;
    }

    public String getValidadeCarteirinha() {
        return validadeCarteirinha;
    }

    public void setValidadeCarteirinha(String validadeCarteirinha) {
        this.validadeCarteirinha = validadeCarteirinha;
    }

    public String getNumeroCartaoSus() {
        return numeroCartaoSus;
    }

    public void setNumeroCartaoSus(String numeroCartaoSus) {
        this.numeroCartaoSus = numeroCartaoSus;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getNomeContratado() {
        return nomeContratado;
    }

    public void setNomeContratado(String nomeContratado) {
        this.nomeContratado = nomeContratado;
    }
}
