/*
 * Holds one row of the materialalternativo table: an alternative String code within a FilialVO,
 * optionally linked to a MaterialVO. Instances are ordered by that code. Unlike the other classes
 * here, each setter reports its field name to addCampoAlterado from AbstractThreadVO.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value="materialalternativo")
public class MaterialAlternativoVO extends AbstractThreadVO implements Comparable{
     
    @DataBaseField(value="fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull  
    @DataBaseForeignKey
    private FilialVO filial;
    
    @DataBaseField(value="mal_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull  
    private String codigo;
    
    /**
     * The material link has no not-null marker, so it may be null on a row.
     */
    @DataBaseField(value="mat_codigo")
    @DataBaseForeignKey
    private MaterialVO material;
    
    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }
        
    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
        addCampoAlterado("material");
    }

    /**
     * Compares by codigo using String ordering, which is lexicographic, so "A10" sorts before "A2"
     * because '1' is less than '2'. A null argument, or any argument that is not a
     * MaterialAlternativoVO, gives -1.
     */
    @Override
    public int compareTo(Object o) {
        if(o != null && o instanceof MaterialAlternativoVO){
            return codigo.compareTo(((MaterialAlternativoVO)o).getCodigo());
        }
        return -1;
    }

   
    
    
    
    
}
