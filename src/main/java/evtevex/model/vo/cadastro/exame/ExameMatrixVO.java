/*
 * Maps an external exam code to a FilialVO and LabExternoVO pair in the examesmatrix table. All
 * three fields are annotated as not null and as part of the primary key. The same code may
 * therefore appear once for each filial and lab pair.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("examesmatrix")
public class ExameMatrixVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("lae_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LabExternoVO labExterno;
    /**
     * This is the only key field held as a plain String rather than a VO. It has no foreign-key
     * marking, so nothing in these annotations ties it to another table's row.
     */
    @DataBaseField("mar_codexame")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private String codigo;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public LabExternoVO getLabExterno() {
        return labExterno;
    }

    public void setLabExterno(LabExternoVO labExterno) {
        this.labExterno = labExterno;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
}
