/*
 * Maps a FilialVO and LabExternoVO pair to one external exam code in the examessergiofranco table.
 * All three fields are not null, but only the two VO fields are marked as primary and foreign
 * keys.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("examessergiofranco")
public class ExameSergioFrancoVO extends AbstractThreadVO {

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
     * This field has no DataBasePrimaryKey marking, unlike the code fields of the sibling VOs. By
     * these markings, the filial and lab pair alone identifies the row, and codigo is an ordinary
     * value.
     */
    @DataBaseField("sgf_codigo")
    @DataBaseFieldNotNull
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
