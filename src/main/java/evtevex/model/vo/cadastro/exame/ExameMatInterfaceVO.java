/*
 * Holds one combination of FilialVO, ExameVO, MaterialColetaVO and InterfaceVO. All four fields
 * are annotated as not-null foreign keys that together form a composite primary key. The class has
 * only these four fields and adds no behaviour beyond plain accessors. The accessors hand out and
 * accept the same object references without copying, so a change made through a returned VO is
 * seen by every holder of this object.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

public class ExameMatInterfaceVO extends AbstractThreadVO {
    
    /**
     * Key column fil_codigo; like the other three fields, it must be set before the row can
     * satisfy its not-null marking.
     */
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;
    @DataBaseField("mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;
    /**
     * Key column int_codigo is the part of the key that separates rows which share the same
     * filial, exam and material.
     */
    @DataBaseField("int_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private InterfaceVO interfaceamento;

    /**
     * @return the filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @param filial the filial to set
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * @return the exame
     */
    public ExameVO getExame() {
        return exame;
    }

    /**
     * @param exame the exame to set
     */
    public void setExame(ExameVO exame) {
        this.exame = exame;
    }

    /**
     * @return the matColeta
     */
    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    /**
     * @param matColeta the matColeta to set
     */
    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
    }

    /**
     * @return the interfaceamento
     */
    public InterfaceVO getInterfaceamento() {
        return interfaceamento;
    }

    /**
     * @param interfaceamento the interfaceamento to set
     */
    public void setInterfaceamento(InterfaceVO interfaceamento) {
        this.interfaceamento = interfaceamento;
    }
}
