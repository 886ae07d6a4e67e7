/*
 * Maps one row of the banco table, keyed by branch plus bank code, with a description. Setters
 * record the changed property through addCampoAlterado. toVO transfers code, description and
 * branch into a BancoVO.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.BancoVO;

@DataBaseTable("banco")
public class BancoBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("bac_codigo")
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField("bac_descricao")
    private String descricao;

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

    /**
     * The returned BancoVO holds the same FilialVO reference as this bean.
     */
    @Override
    public AbstractThreadBean toVO() {

        BancoVO bco = new BancoVO();

        bco.setCodigo(codigo);
        bco.setDescricao(descricao);
        bco.setFilial(filial);

        return bco;
    }

}
