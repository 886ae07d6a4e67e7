/*
 * Holds a cfop row's codigo and motivo for a branch, keyed by filial and codigo, and reports
 * changes through addCampoAlterado. toVO builds a CfopVO and, when no filial is set, supplies a
 * FilialVO built from Variaveis.filialPadrao.
 */
package evtevex.model.bean.estoque;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CfopVO;

@DataBaseTable("cfop")
public class CfopBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * codigo together with filial forms the key; toVO copies codigo unchanged, including null.
     */
    @DataBaseField("cfo_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("cfo_motivo")
    private String motivo;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
        this.addCampoAlterado("motivo");
    }

    /**
     * The VO's branch is this bean's filial field, or one built from Variaveis.filialPadrao when that field is null.
     * Integer.parseInt throws NumberFormatException if that value is null or not a whole number.
     */
    @Override
    public AbstractThreadBean toVO() {
        CfopVO vo = new CfopVO();
        // The fallback goes into a local variable only, so this.filial stays null and each such
        // call builds a new FilialVO; for example a filialPadrao of "3" yields a FilialVO whose
        // codigo is 3.
        FilialVO filial = this.filial;
        if (filial == null) {
            filial = new FilialVO();
            filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        }
        vo.setFilial(filial);
        vo.setCodigo(this.codigo);
        vo.setMotivo(this.motivo);
        return vo;
    }

}
