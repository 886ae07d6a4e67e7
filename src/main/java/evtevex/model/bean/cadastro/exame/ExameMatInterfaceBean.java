/*
 * Holds one row of examematinterface, keyed by filial, exame, material de coleta and interface
 * references. It also carries five optional columns: two strings, a Boolean padrao, a
 * MetodologiaVO reference and an Integer arredondaValor. Each setter stores its value and then
 * passes its field name to the inherited addCampoAlterado. toVO builds an ExameMatInterfaceVO from
 * the four key fields only, so the five other values are not set on the VO it returns.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatInterfaceVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

/**
 * Bean que modela as alterações realizadas na Tabela EXAMEMATINTERFACE do banco de dados.
 */
@DataBaseTable("examematinterface")
public class ExameMatInterfaceBean extends AbstractThreadBean {
    
    /**
     * This is the first of four key fields that carry the not-null, primary-key and foreign-key
     * annotations; the same three appear on each of them.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    
    @DataBaseField(value = "exa_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private ExameVO exame;
    
    @DataBaseField(value = "mco_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private MaterialColetaVO matColeta;
    
    @DataBaseField(value = "int_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private InterfaceVO interfaceamento;
    
    /**
     * Here the non-key columns begin. None of them is marked not null, so each may stay null.
     */
    @DataBaseField(value = "emi_alternativo")
    private String alternativo;
    
    @DataBaseField(value = "emi_material")
    private String material;
    
    /**
     * This is a boxed Boolean, so it can hold null as well as true or false; unboxing a null
     * throws NullPointerException.
     */
    @DataBaseField(value = "emi_padrao")
    private Boolean padrao;
    
    /**
     * It is marked foreign key but neither primary key nor not null, so a row may have no
     * metodologia.
     */
    @DataBaseField(value = "met_codigo")
    @DataBaseForeignKey
    private MetodologiaVO metodologia;
    
    /**
     * This is an Integer that stays null when unset. The Java name arredondaValor differs from the
     * column suffix arredondarvalor.
     */
    @DataBaseField(value = "emi_arredondarvalor")
    private Integer arredondaValor;
    
    public FilialVO getFilial() {
        return this.filial;
    }
    
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }
    
    public ExameVO getExame() {
        return this.exame;
    }
    
    public void setExame(ExameVO exame) {
        this.exame = exame;
        this.addCampoAlterado("exame");
    }
    
    public MaterialColetaVO getMatColeta() {
        return this.matColeta;
    }
    
    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        this.addCampoAlterado("matColeta");
    }
    
    public InterfaceVO getInterfaceamento() {
        return this.interfaceamento;
    }
    
    public void setInterfaceamento(InterfaceVO interfaceamento) {
        this.interfaceamento = interfaceamento;
        // This reports "interfaceamento", the field name, while the column is int_codigo.
        this.addCampoAlterado("interfaceamento");
    }
    
    public String getAlternativo() {
        return this.alternativo;
    }
    
    public void setAlternativo(String alternativo) {
        this.alternativo = alternativo;
        this.addCampoAlterado("alternativo");
    }
    
    public String getMaterial() {
        return this.material;
    }
    
    public void setMaterial(String material) {
        this.material = material;
        this.addCampoAlterado("material");
    }
    
    public Boolean getPadrao() {
        return this.padrao;
    }
    
    public void setPadrao(Boolean padrao) {
        this.padrao = padrao;
        this.addCampoAlterado("padrao");
    }
    
    public MetodologiaVO getMetodologia() {
        return this.metodologia;
    }
    
    public void setMetodologia(MetodologiaVO metodologia) {
        this.metodologia = metodologia;
        this.addCampoAlterado("metodologia");
    }
    
    public Integer getArredondaValor() {
        return this.arredondaValor;
    }
    
    public void setArredondaValor(Integer arredondaValor) {
        this.arredondaValor = arredondaValor;
        // This passes "arredondaValor", matching the field rather than the column
        // emi_arredondarvalor.
        this.addCampoAlterado("arredondaValor");
    }
    
    @Override
    public AbstractThreadBean toVO() {
        // Only the four key fields are copied. alternativo, material, padrao, metodologia and
        // arredondaValor are not set here.
        ExameMatInterfaceVO emi = new ExameMatInterfaceVO();
        emi.setExame(this.exame);
        emi.setFilial(this.filial);
        emi.setInterfaceamento(this.interfaceamento);
        emi.setMatColeta(this.matColeta);
        return emi;
    }
}
