/*
 * Maps the saldoestoquecelula table, keyed by four fields: a FilialVO, a MaterialVO, a
 * CelulaEstoqueBean and a Date, with no other columns. It is the key of SaldoEstoqueVO plus the
 * cel_codigo column, so one material on one date can have a separate row per CelulaEstoqueBean.
 * Setters assign without checks.
 */
package evtevex.model.vo.estoque;

import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

@DataBaseTable(value = "saldoestoquecelula")
public class SaldoEstoqueCelulaVO extends AbstractThreadVO
{
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;
    /**
     * Typed as CelulaEstoqueBean, while RequisicaoEstoqueVO maps the same cel_codigo column name
     * to a CelulaEstoqueVO; code that fills both must supply the matching type for each.
     */
    @DataBaseField(value = "cel_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CelulaEstoqueBean celula;
    @DataBaseField(value = "ces_data")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @FieldDate
    private Date data;

    public FilialVO getFilial()
    {
        return filial;
    }

    public void setFilial(FilialVO value)
    {
        this.filial = value;
    }

    public MaterialVO getMaterial()
    {
        return material;
    }

    public void setMaterial(MaterialVO value)
    {
        this.material = value;
    }

    public CelulaEstoqueBean getCelula() {
        return celula;
    }

    public void setCelula(CelulaEstoqueBean celula) {
        this.celula = celula;
    }

    public Date getData()
    {
        return data;
    }

    public void setData(Date value)
    {
        this.data = value;
    }
}
