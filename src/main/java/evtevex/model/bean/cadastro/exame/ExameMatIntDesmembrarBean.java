/*
 * Holds one row of examematintdesmembrar, whose six-part composite key has no non-key columns. The
 * key combines a filial and an interface with two exame references and two material de coleta
 * references. exaCodigo and matCodigo map to exa_codigo and mco_codigo, while exaKodigo and
 * matKodigo map to exa_kodigo and mco_kodigo. Each setter stores its value and then reports its
 * own field name to the inherited addCampoAlterado. toVO copies all six fields into an
 * ExameMatIntDesmembrarVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatIntDesmembrarVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

/**
 * Bean que modela as alterações realizadas na Tabela EXAMEMATINTDESMEMBRAR do banco de dados.
 */
@DataBaseTable(value = "examematintdesmembrar")
public class ExameMatIntDesmembrarBean extends AbstractThreadBean {
    
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    
    /**
     * exaCodigo and exaKodigo share the ExameVO type, so the compiler cannot catch one being
     * passed where the other is meant. Only the column names on the annotations tell them apart.
     */
    @DataBaseField(value = "exa_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ExameVO exaCodigo;
    
    /**
     * The same applies to matCodigo and matKodigo, which are both MaterialColetaVO and differ only
     * by mco_codigo versus mco_kodigo.
     */
    @DataBaseField(value = "mco_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private MaterialColetaVO matCodigo;
    
    @DataBaseField(value = "int_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private InterfaceVO interfaceamento;
    
    /**
     * This is the second exame reference in the key, read from the column exa_kodigo.
     */
    @DataBaseField(value = "exa_kodigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ExameVO exaKodigo;
    
    @DataBaseField(value = "mco_kodigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private MaterialColetaVO matKodigo;
    
    public FilialVO getFilial() {
        return this.filial;
    }
    
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }
    
    public ExameVO getExaCodigo() {
        return this.exaCodigo;
    }
    
    public void setExaCodigo(ExameVO exaCodigo) {
        this.exaCodigo = exaCodigo;
        // This reports "exaCodigo", the field name, not the column exa_codigo.
        this.addCampoAlterado("exaCodigo");
    }
    
    public MaterialColetaVO getMatCodigo() {
        return this.matCodigo;
    }
    
    public void setMatCodigo(MaterialColetaVO matCodigo) {
        this.matCodigo = matCodigo;
        this.addCampoAlterado("matCodigo");
    }
    
    public InterfaceVO getInterfaceamento() {
        return this.interfaceamento;
    }
    
    public void setInterfaceamento(InterfaceVO interfaceamento) {
        this.interfaceamento = interfaceamento;
        this.addCampoAlterado("interfaceamento");
    }
    
    public ExameVO getExaKodigo() {
        return this.exaKodigo;
    }
    
    public void setExaKodigo(ExameVO exaKodigo) {
        this.exaKodigo = exaKodigo;
        // This reports "exaKodigo", which is distinct from "exaCodigo" above, so the two exame
        // fields are reported separately.
        this.addCampoAlterado("exaKodigo");
    }
    
    public MaterialColetaVO getMatKodigo() {
        return this.matKodigo;
    }
    
    public void setMatKodigo(MaterialColetaVO matKodigo) {
        this.matKodigo = matKodigo;
        this.addCampoAlterado("matKodigo");
    }
    
    @Override
    public AbstractThreadBean toVO() {
        // All six key fields are copied, so the VO carries the row's full composite key.
        ExameMatIntDesmembrarVO eid = new ExameMatIntDesmembrarVO();
        eid.setExaCodigo(this.exaCodigo);
        eid.setExaKodigo(this.exaKodigo);
        eid.setFilial(this.filial);
        eid.setInterfaceamento(this.interfaceamento);
        eid.setMatCodigo(this.matCodigo);
        eid.setMatKodigo(this.matKodigo);
        return eid;
    }
}
