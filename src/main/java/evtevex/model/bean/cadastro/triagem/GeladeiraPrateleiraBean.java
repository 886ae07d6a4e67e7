/*
 * Holds one refrigerator shelf from the geladeirasprateleiras table, keyed by filial, geladeira
 * and a text codigo together. Its setters only store values and never call addCampoAlterado. Three
 * transient flags let the caller mark the shelf to be inserted, changed or removed. Instances sort
 * by codigo alone through compareTo.
 */
package evtevex.model.bean.cadastro.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraPrateleiraVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;

@DataBaseTable("geladeirasprateleiras")
public class GeladeiraPrateleiraBean extends AbstractThreadBean implements Comparable <GeladeiraPrateleiraBean>{
	
    @DataBaseField(value = "fil_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
	private FilialVO filial;
	
    @DataBaseField(value = "gel_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
	private GeladeiraVO geladeira;
	
    @DataBaseField(value = "gpa_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
	private String codigo;
	
	/**
	 * The three flags are independent primitives that default to false, so nothing stops more than
	 * one of them being true at once.
	 */
	@FieldTransient
	private boolean remover;
	
	@FieldTransient
	private boolean inserir;
	
	@FieldTransient
	private boolean alterar;
	
    public FilialVO getFilial() {
        return this.filial;
    }
    
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }
    
    public GeladeiraVO getGeladeira() {
        return this.geladeira;
    }
    
    public void setGeladeira(GeladeiraVO geladeira) {
        this.geladeira = geladeira;
    }
    
    public String getCodigo() {
        return this.codigo;
    }
    
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
	
	public void setRemover(boolean remover) {
	    this.remover = remover;
	}
	
	public boolean isRemover() {
	    return this.remover;
	}
	
	public void setInserir(boolean inserir) {
        this.inserir = inserir;
    }
    
    public boolean isInserir() {
        return this.inserir;
    }
    
    public void setAlterar(boolean alterar) {
        this.alterar = alterar;
    }
    
    public boolean isAlterar() {
        return this.alterar;
    }
    
    /**
     * Returns the bare code, so a shelf with code "A1" prints as A1; a bean without a code yields
     * null.
     */
    @Override
    public String toString() {
        return this.codigo;
    }
    
    @Override
    public AbstractThreadBean toVO() {
        GeladeiraPrateleiraVO vo = new GeladeiraPrateleiraVO();
        vo.setFilial(this.getFilial());
        vo.setCodigo(this.getCodigo());
        vo.setGeladeira(this.getGeladeira());
        return vo;
    }

    /**
     * Compares codes as strings, so "10" sorts before "2". filial and geladeira are ignored, so
     * shelves with the same code in two fridges compare equal. A null argument returns 1, placing
     * this bean after null, and a null codigo on either side throws NullPointerException.
     */
    @Override
    public int compareTo(GeladeiraPrateleiraBean o) {
        if(o == null)
            return 1;
        return this.codigo.compareTo(o.getCodigo());
    }
	
}
