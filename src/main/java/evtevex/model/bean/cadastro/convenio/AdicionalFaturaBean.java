/*
 * Maps a row of table "adicionalfatura" to a bean for one convenio inside one branch. The row
 * holds an initial value, a final value, an additional value and a percentual flag. Every setter
 * stores its value and then passes the Java field's name to addCampoAlterado, inherited from
 * AbstractThreadBean. toVO turns the bean into an AdicionalFaturaVO that carries only the key
 * fields.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.AdicionalFaturaVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("adicionalfatura")
public class AdicionalFaturaBean extends AbstractThreadBean{
    
    /**
     * Together with filial and convenio this forms a three-column primary key, and all three are
     * marked not null.
     */
    @DataBaseField("adc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    @DataBaseField("con_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConvenioVO convenio;
    
    /**
     * valorInicial, valorFinal, adicional and percentual carry no key or not-null annotation, so
     * each may stay null.
     */
    @DataBaseField("adc_vlrinicial")
    private Double valorInicial;
    
    @DataBaseField("adc_vlrfinal")
    private Double valorFinal;
    
    @DataBaseField("adc_vlradicional")
    private Double adicional;

    @DataBaseField("adc_ispercentual")
    private Boolean percentual;
   
    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        // The string must equal the Java field name exactly: renaming the field without changing
        // this literal records a name that matches no field.
        this.addCampoAlterado("codigo");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        this.addCampoAlterado("convenio");
    }

    public Double getValorInicial() {
        return valorInicial;
    }

    public void setValorInicial(Double valorInicial) {
        this.valorInicial = valorInicial;
        this.addCampoAlterado("valorInicial");
    }

    public Double getValorFinal() {
        return valorFinal;
    }

    public void setValorFinal(Double valorFinal) {
        this.valorFinal = valorFinal;
        this.addCampoAlterado("valorFinal");
    }

    public Double getAdicional() {
        return adicional;
    }

    public void setAdicional(Double adicional) {
        this.adicional = adicional;
        this.addCampoAlterado("adicional");
    }

    /**
     * Returns the wrapper Boolean, which is null until set, so unboxing it straight into a boolean
     * throws NullPointerException.
     */
    public Boolean isPercentual() {
        return percentual;
    }

    public void setPercentual(Boolean percentual) {
        this.percentual = percentual;
        this.addCampoAlterado("percentual");
    }

    @Override
    public AbstractThreadBean toVO() {
        // Only codigo, convenio and filial are copied; the value fields and percentual are absent
        // from the returned AdicionalFaturaVO.
        AdicionalFaturaVO adc = new AdicionalFaturaVO();
        adc.setCodigo(this.codigo);
        adc.setConvenio(this.convenio);
        adc.setFilial(this.filial);
        
        return adc;
    }
    
}
