/*
 * Maps the saldoestoque table, keyed by FilialVO, MaterialVO and a Date, with no further columns
 * in this class. It is SaldoEstoqueCelulaVO without the cel_codigo key column, so one row covers a
 * material on a date for a FilialVO.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

@DataBaseTable(value = "saldoestoque")
public class SaldoEstoqueVO extends AbstractThreadVO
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
     * Stored by reference; since java.util.Date is mutable, altering the passed Date after setData
     * changes this object's key value.
     */
    @DataBaseField(value = "sde_data")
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

    public Date getData()
    {
        return data;
    }

    public void setData(Date value)
    {
        this.data = value;
    }
}
