/*
 * Annotated value object for the convenioapoiado table. It has getters and setters only. Its key
 * spans branch, agreement and a code.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("convenioapoiado")
public class ConvenioApoiadoVO extends AbstractThreadVO {
    /**
     * filial and convenio are not-null key fields that hold VOs and are marked foreign key.
     */
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("con_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private ConvenioVO convenio;
    /**
     * codigo is the third key part, stored under cap_convenioapoiado. It is a plain Integer with
     * no foreign-key marker, and it is not-null like the other two.
     */
    @DataBaseField("cap_convenioapoiado")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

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
     * @return the convenio
     */
    public ConvenioVO getConvenio() {
        return convenio;
    }

    /**
     * @param convenio the convenio to set
     */
    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
    }

    /**
     * @return the codigo
     */
    public Integer getCodigo() {
        return codigo;
    }

    /**
     * @param codigo the codigo to set
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }
}
