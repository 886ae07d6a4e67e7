/*
 * Plain holder for one password record of a user. It holds the record number, the user code, a
 * Timestamp and the password string, with getters and setters and no table annotations.
 */
package evtevex.model.vo.configuracao;

import evtevex.model.vo.AbstractThreadVO;

import java.sql.Timestamp;

public class UsuarioSenhasVO extends AbstractThreadVO {

    /**
     * This is a primitive int, so it reads as 0 until set.
     */
    private int usnCodigo;
    private String usrCodigo;
    /**
     * The setter stores the given Timestamp reference and the getter returns that same reference.
     * Changing the returned object changes this record.
     */
    private Timestamp usnDataHora;
    private String usnSenha;

    public int getUsnCodigo() {
        return usnCodigo;
    }

    public void setUsnCodigo(int usnCodigo) {
        this.usnCodigo = usnCodigo;
    }

    public String getUsrCodigo() {
        return usrCodigo;
    }

    public void setUsrCodigo(String usrCodigo) {
        this.usrCodigo = usrCodigo;
    }

    public Timestamp getUsnDataHora() {
        return usnDataHora;
    }

    public void setUsnDataHora(Timestamp usnDataHora) {
        this.usnDataHora = usnDataHora;
    }

    public String getUsnSenha() {
        return usnSenha;
    }

    public void setUsnSenha(String usnSenha) {
        this.usnSenha = usnSenha;
    }
}
