/*
 * Records a material checked in an entry conference on the "conferenciaentradamaterial" table. The
 * key is branch, conference and material, all foreign keys. Each of these rows also points to a
 * required stock cell.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("conferenciaentradamaterial")
public class ConferenciaEntradaMaterialVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("cen_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConferenciaEntradaVO conferenciaEntrada;

    @DataBaseField("mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;

    /**
     * The cell is required but not part of the key. A material therefore appears once per
     * conference, with exactly one cell.
     */
    @DataBaseField("cel_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private CelulaEstoqueVO celulaEstoque;

    public ConferenciaEntradaMaterialVO() {
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public ConferenciaEntradaVO getConferenciaEntrada() {
        return conferenciaEntrada;
    }

    public void setConferenciaEntrada(ConferenciaEntradaVO conferenciaEntrada) {
        this.conferenciaEntrada = conferenciaEntrada;
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
    }

    public CelulaEstoqueVO getCelulaEstoque() {
        return celulaEstoque;
    }

    public void setCelulaEstoque(CelulaEstoqueVO celulaEstoque) {
        this.celulaEstoque = celulaEstoque;
    }
}
