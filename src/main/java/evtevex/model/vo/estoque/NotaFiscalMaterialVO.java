/*
 * Mapping holder for the notafiscalmaterial table. Since the key is all three references together,
 * one note can pair with many materials and one material with many notes under the same FilialVO.
 * The row holds no quantity or other data, only the link, and the setters assign without checks.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;

/**
 * Links a NotaFiscalVO to a MaterialVO within one FilialVO, all three marked as key, foreign key
 * and not-null.
 */
@DataBaseTable(value = "notafiscalmaterial")
public class NotaFiscalMaterialVO extends AbstractThreadVO
{
    /**
     * The fil_codigo column name recurs as the first key column in every mapping of this package.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "nfi_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private NotaFiscalVO notaFiscal;
    /**
     * With mat_codigo in the key, repeating the same material for the same note and FilialVO would
     * give a duplicate key.
     */
    @DataBaseField(value = "mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;

    public FilialVO getFilial()
    {
        return filial;
    }

    public void setFilial(FilialVO value)
    {
        this.filial = value;
    }

    public NotaFiscalVO getNotaFiscal()
    {
        return notaFiscal;
    }

    public void setNotaFiscal(NotaFiscalVO value)
    {
        this.notaFiscal = value;
    }

    public MaterialVO getMaterial()
    {
        return material;
    }

    public void setMaterial(MaterialVO value)
    {
        this.material = value;
    }
}
