/*
 * Plain holder pairing a user code with a branch code, with getters and setters and no table
 * annotations.
 */
package evtevex.model.vo.configuracao;

import evtevex.model.vo.AbstractThreadVO;

public class UsuarioFilialVO extends AbstractThreadVO {

    private String usrCodigo;
    /**
     * This is a primitive int, so it reads as 0 until set and can never be null.
     */
    private int filCodigo;

    public String getUsrCodigo() {
        return usrCodigo;
    }

    public void setUsrCodigo(String usrCodigo) {
        this.usrCodigo = usrCodigo;
    }

    public int getFilCodigo() {
        return filCodigo;
    }

    public void setFilCodigo(int filCodigo) {
        this.filCodigo = filCodigo;
    }
}
