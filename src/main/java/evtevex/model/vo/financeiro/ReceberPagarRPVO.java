/*
 * Holds one row of receberpagarrp, pairing an origin ReceberPagarVO entry with a destination
 * entry, each with its own FilialVO, plus a tipo string. The four references together form the
 * key, and none is marked not null, unlike the key fields of the sibling classes in this package.
 * The accessors only read and store fields.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("receberpagarrp")
public class ReceberPagarRPVO extends AbstractThreadVO{
    /**
     * filialOrigem and receberPagarOrigem use fil_codigo and rpg_codigo, the same column names as
     * ReceberPagarVO's key; the destination pair uses fil_kodigo and rpg_kodigo, so both
     * references fit in one row under distinct column names.
     */
    @DataBaseField("fil_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filialOrigem;
    @DataBaseField("fil_kodigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filialDestino;
    @DataBaseField("rpg_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ReceberPagarVO receberPagarOrigem;
    @DataBaseField("rpg_kodigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ReceberPagarVO receberPagarDestino;
    /**
     * tipo is stored as a free string with no check on its value.
     */
    @DataBaseField("rrp_tipo")
    private String tipo;
    
    /**
     * The no-argument constructor leaves all five fields null until their setters are called.
     */
    public ReceberPagarRPVO() {
        
    }

    /**
     * @return the filialOrigem
     */
    public FilialVO getFilialOrigem() {
        return filialOrigem;
    }

    /**
     * @param filialOrigem the filialOrigem to set
     */
    public void setFilialOrigem(FilialVO filialOrigem) {
        this.filialOrigem = filialOrigem;
    }

    /**
     * @return the filialDestino
     */
    public FilialVO getFilialDestino() {
        return filialDestino;
    }

    /**
     * @param filialDestino the filialDestino to set
     */
    public void setFilialDestino(FilialVO filialDestino) {
        this.filialDestino = filialDestino;
    }

    /**
     * @return the receberPagarOrigem
     */
    public ReceberPagarVO getReceberPagarOrigem() {
        return receberPagarOrigem;
    }

    /**
     * @param receberPagarOrigem the receberPagarOrigem to set
     */
    public void setReceberPagarOrigem(ReceberPagarVO receberPagarOrigem) {
        this.receberPagarOrigem = receberPagarOrigem;
    }

    /**
     * @return the receberPagarDestino
     */
    public ReceberPagarVO getReceberPagarDestino() {
        return receberPagarDestino;
    }

    /**
     * @param receberPagarDestino the receberPagarDestino to set
     */
    public void setReceberPagarDestino(ReceberPagarVO receberPagarDestino) {
        this.receberPagarDestino = receberPagarDestino;
    }

    /**
     * @return the tipo
     */
    public String getTipo() {
        return tipo;
    }

    /**
     * @param tipo the tipo to set
     */
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
    
    
}
