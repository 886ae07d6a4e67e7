/*
 * Maps one row of the tipomaterialcoleta table, keyed by branch plus codigo, with an optional
 * description and an uncertainty value. Every setter records the changed property through
 * addCampoAlterado. toVO transfers all four mapped fields into a TipoMaterialColetaVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.TipoMaterialColetaVO;

@DataBaseTable("tipomaterialcoleta")
public class TipoMaterialColetaBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("tmc_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField("tmc_descricao")
    private String descricao;
    
    /**
     * The column is tmc_valorincerteza, while the Java property, and the name passed to
     * addCampoAlterado, is "incerteza".
     */
    @DataBaseField("tmc_valorincerteza")
    private Double incerteza;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        addCampoAlterado("descricao");
    }

    public Double getIncerteza() {
        return incerteza;
    }

    public void setIncerteza(Double incerteza) {
        this.incerteza = incerteza;
        addCampoAlterado("incerteza");
    }
    
    

    /**
     * Builds a new TipoMaterialColetaVO and hands it the same filial reference, so both objects
     * point to one FilialVO.
     */
    @Override
    public AbstractThreadBean toVO() {

        TipoMaterialColetaVO tmc = new TipoMaterialColetaVO();

        tmc.setCodigo(codigo);
        tmc.setDescricao(descricao);
        tmc.setFilial(filial);
        tmc.setIncerteza(incerteza);

        return tmc;
    }
}
