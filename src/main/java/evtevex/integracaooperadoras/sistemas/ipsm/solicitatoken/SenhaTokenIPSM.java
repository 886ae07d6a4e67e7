/*
 * Holds the outcome of a token or password request: the returned value, an error flag and an error
 * message.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken;

public class SenhaTokenIPSM {

    private String senha;
    /**
     * A primitive boolean defaults to false, so a new instance reads as error-free until set.
     */
    private boolean existeErro;
    private String mensagemErro;

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public boolean isExisteErro() {
        return existeErro;
    }

    public void setExisteErro(boolean existeErro) {
        this.existeErro = existeErro;
    }

    public String getMensagemErro() {
        return mensagemErro;
    }

    public void setMensagemErro(String mensagemErro) {
        this.mensagemErro = mensagemErro;
    }
}
