/*
 * Holds a row of the medicamentos table, keyed by filial and mto_codigo and carrying maker,
 * indication and interaction text columns. Each setter assigns its field and then hands the
 * property name to addCampoAlterado. toVO builds a smaller MedicamentoVO that carries only filial,
 * codigo and descricao.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;

@DataBaseTable("medicamentos")
public class MedicamentoBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    @DataBaseField("mto_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("mto_descricao")
    private String descricao;
    @DataBaseField("mto_fabricante")
    private String fabricante;
    @DataBaseField("mto_indicacao")
    private String indicacao;
    /**
     * The Java field is integracao while its column is mto_interacao; the getter, the setter and
     * the recorded change name all use "integracao", so a search by column name will not find
     * these accessors.
     */
    @DataBaseField("mto_interacao")
    private String integracao;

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

    /**
     * No range or null check is made, so 0, negative numbers and null are stored and recorded as
     * changed alike.
     */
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

    public String getFabricante() {
        return fabricante;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
        addCampoAlterado("fabricante");

    }

    public String getIndicacao() {
        return indicacao;
    }

    public void setIndicacao(String indicacao) {
        this.indicacao = indicacao;
        addCampoAlterado("indicacao");

    }

    public String getIntegracao() {
        return integracao;
    }

    public void setIntegracao(String integracao) {
        this.integracao = integracao;
        addCampoAlterado("integracao");

    }

    @Override
    public AbstractThreadBean toVO() {
        // fabricante, indicacao and integracao are not copied, so code that receives this VO sees
        // only the filial, the code and the description.
        MedicamentoVO med = new MedicamentoVO();
        med.setFilial(filial);
        med.setCodigo(codigo);
        med.setDescricao(descricao);

        return med;
    }

}
