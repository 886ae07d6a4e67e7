/*
 * Value object for one row of the "estantes" table, described entirely by annotations. Each field
 * names its column through DataBaseField. The filial and codigo fields carry DataBasePrimaryKey.
 * The filial and prateleira fields hold other value objects rather than raw codes and carry
 * DataBaseForeignKey. The pacote flag has two readers: isPacote maps null to false, and getPacote
 * returns the stored value.
 */
package evtevex.model.vo.cadastro.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("estantes")
public class EstanteVO extends AbstractThreadVO {
    
    /**
     * This field and codigo are the two fields marked DataBasePrimaryKey and DataBaseFieldNotNull.
     * Both must be set to identify a shelf.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    
    @DataBaseField("ett_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    
    @DataBaseField("ett_identificador")
    private String identificador;
    
    @DataBaseField("ett_pacote")
    private Boolean pacote;
    
    /**
     * Unlike the key fields, this reference has no DataBaseFieldNotNull, so it may be left null.
     * It is marked DataBaseMultipleKey and maps to gpa_codigo, the same column as
     * GeladeiraPrateleiraVO.codigo.
     */
    @DataBaseField("gpa_codigo")
    @DataBaseMultipleKey
    @DataBaseForeignKey
    private GeladeiraPrateleiraVO prateleira;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getIdentificador() {
        return identificador;
    }

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }

    /**
     * Returns false when pacote was never set or was set to null, so callers can unbox the result
     * without a null check.
     */
    public Boolean isPacote() {
        return pacote != null ? pacote : false;
    }

    public void setPacote(Boolean pacote) {
        this.pacote = pacote;
    }

    public GeladeiraPrateleiraVO getPrateleira() {
        return prateleira;
    }

    public void setPrateleira(GeladeiraPrateleiraVO prateleira) {
        this.prateleira = prateleira;
    }

    /**
     * Returns the raw value, which can be null, unlike isPacote.
     */
    public Boolean getPacote() {
        return pacote;
    }
}
