/*
 * Maps the responsavelcertificado table, where each row names one usuario within a filial. The two
 * fields together form the primary key.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;

import java.io.Serializable;

@DataBaseTable(value = "responsavelcertificado")
public class ResponsavelCertificadoVO extends AbstractThreadVO implements Serializable {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * The usuario is both the most important key and a foreign key, so the whole UsuarioVO stands
     * in for the usr_codigo column.
     */
    @DataBaseField(value = "usr_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    @DataBaseForeignKey
    private UsuarioVO usuario;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }
}
