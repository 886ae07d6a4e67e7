/*
 * Holds one row of the materialcoleta table, with fil_codigo and mco_codigo annotated together as
 * its primary key and further columns for description, abbreviation and two Boolean flags. It
 * declares no getters or setters, and toVO is its only method.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

@DataBaseTable("materialcoleta")
public class MaterialColetaBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("mco_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("mco_descricao")
    private String descricao;
    @DataBaseField("mco_abreviatura")
    private String abreviatura;
    @DataBaseField("mco_solicitarmat")
    private Boolean solicitarMaterial;
    @DataBaseField("mco_solicitararea")
    private Boolean solicitarArea;

    @Override
    public AbstractThreadBean toVO() {
        // Copies filial, codigo, descricao and abreviatura into a new VO; the two Boolean flags
        // are not carried over, and the VO can be returned as AbstractThreadBean because it is
        // one.
        final MaterialColetaVO mco = new MaterialColetaVO();
        mco.setFilial(filial);
        mco.setCodigo(codigo);
        mco.setDescricao(descricao);
        mco.setAbreviatura(abreviatura);

        return mco;
    }

}
