/*
 * Plain holder pairing a system user's code and name with a code on the Save side; its three
 * string fields start null and are read and written only through their getters and setters, with
 * no validation.
 */
package evtevex.laboratorio.util.faturamento.eletronico.save;

/**
 * Relacionamento do usuário do sistema com o código de usuário do Save.
 */
public class UsuarioSave {

    private String codigoUsuario;
    private String nomeUsuario;
    private String codigoSave;

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public String getNomeUsuario() {
        return nomeUsuario;
    }

    public void setNomeUsuario(String nomeUsuario) {
        this.nomeUsuario = nomeUsuario;
    }

    public String getCodigoSave() {
        return codigoSave;
    }

    public void setCodigoSave(String codigoSave) {
        this.codigoSave = codigoSave;
    }

}
