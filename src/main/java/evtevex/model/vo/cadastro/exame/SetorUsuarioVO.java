/*
 * Plain holder for a branch code, sector code, user code and type. It has no table annotations and
 * no base class, so it is not mapped like the other value objects here.
 */
package evtevex.model.vo.cadastro.exame;

public class SetorUsuarioVO {

    private Integer codigoFilial;
    private Integer codigoSetor;
    private String codigoUsuario;
    private String tipo;

    public SetorUsuarioVO() {
    }

    /**
     * Sets only the user code; branch, sector and type stay null.
     */
    public SetorUsuarioVO(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    /**
     * Sets only branch and sector, leaving user and type null.
     */
    public SetorUsuarioVO(Integer codigoFilial, Integer codigoSetor) {
        this.codigoFilial = codigoFilial;
        this.codigoSetor = codigoSetor;
    }

    public Integer getCodigoFilial() {
        return codigoFilial;
    }

    public void setCodigoFilial(Integer codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public Integer getCodigoSetor() {
        return codigoSetor;
    }

    public void setCodigoSetor(Integer codigoSetor) {
        this.codigoSetor = codigoSetor;
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
   
}
