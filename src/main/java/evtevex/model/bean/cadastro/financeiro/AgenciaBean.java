/*
 * Maps one row of the agencia table, whose key has three parts: the agency code, the bank and the
 * branch. The bank and the branch are foreign keys. Each setter records the property name through
 * addCampoAlterado, and toVO transfers all four fields into an AgenciaVO.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.AgenciaVO;
import evtevex.model.vo.cadastro.financeiro.BancoVO;

@DataBaseTable("agencia")
public class AgenciaBean extends AbstractThreadBean {

    /**
     * Held as a String, not an Integer, so a value such as "0012" keeps its leading zeros; as an
     * Integer it would become 12.
     */
    @DataBaseField("age_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;

    @DataBaseField("bac_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private BancoVO banco;

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("age_descricao")
    private String descricao;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    public BancoVO getBanco() {
        return banco;
    }

    public void setBanco(BancoVO banco) {
        this.banco = banco;
        addCampoAlterado("banco");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        addCampoAlterado("descricao");
    }

    /**
     * The returned AgenciaVO receives the same banco and filial references that this bean holds.
     */
    @Override
    public AbstractThreadBean toVO() {

        AgenciaVO age = new AgenciaVO();

        age.setBanco(banco);
        age.setCodigo(codigo);
        age.setDescricao(descricao);
        age.setFilial(filial);

        return age;
    }
}
