/*
 * Maps a row of interfacerack, a rack code scoped to one FilialVO and one InterfaceVO, with all
 * three fields together forming the not-null primary key.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("interfacerack")
public class InterfaceRackVO extends AbstractThreadVO {
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField(value = "int_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private InterfaceVO interfaceamento;

    /**
     * The code is held as a String, unlike the Integer codigo of InterfaceExmReqHistoricoVO and
     * LabExternoVO, so codes with letters or leading zeros are kept exactly as given. It is not a
     * foreign key.
     */
    @DataBaseField(value = "ira_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private String codigo;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public InterfaceVO getInterfaceamento() {
        return interfaceamento;
    }

    public void setInterfaceamento(InterfaceVO interfaceamento) {
        this.interfaceamento = interfaceamento;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
}
