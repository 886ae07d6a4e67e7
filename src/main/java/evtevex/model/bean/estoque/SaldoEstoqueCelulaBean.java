/*
 * Maps one row of saldoestoquecelula, which holds the same saldo and total columns as
 * SaldoEstoqueBean, prefixed ces_ here, but broken down by a celula. Setters assign the value and
 * then pass the property name to addCampoAlterado. Like SaldoEstoqueBean, it answers
 * buscaBeanPreenchido with itself, and its toVO yields no value object.
 */
package evtevex.model.bean.estoque;

import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;

import java.util.Date;

@DataBaseTable("saldoestoquecelula")
public class SaldoEstoqueCelulaBean extends AbstractThreadBean 
        implements BuscaBeanPreenchido {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;

    /**
     * Unlike the other foreign keys in these beans, celula is typed as CelulaEstoqueBean rather
     * than a VO class; it maps to cel_codigo.
     */
    @DataBaseField("cel_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CelulaEstoqueBean celula;

    /**
     * The date joins filial, material and celula in a four-part key, giving one row per celula,
     * material and day.
     */
    @DataBaseField("ces_data")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @FieldDate
    private Date data;

    /**
     * saldo and the totals below are optional columns; nothing here marks them not-null.
     */
    @DataBaseField("ces_saldo")
    private Double saldo;

    @DataBaseField("ces_totalpeps")
    private Double totalPeps;

    @DataBaseField("ces_totalueps")
    private Double totalUeps;
    
    @DataBaseField("ces_totalcmc")
    private Double totalCmc;
    
    
    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
        addCampoAlterado("material");
    }

    public CelulaEstoqueBean getCelula() {
        return celula;
    }

    public void setCelula(CelulaEstoqueBean celula) {
        this.celula = celula;
        addCampoAlterado("celula");
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
        addCampoAlterado("data");
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
        addCampoAlterado("saldo");
    }

    public Double getTotalPeps() {
        return totalPeps;
    }

    /**
     * Null is stored as given here, as in SaldoEstoqueBean.setTotalPeps.
     */
    public void setTotalPeps(Double totalPeps) {
        this.totalPeps = totalPeps;
        addCampoAlterado("totalPeps");
    }

    public Double getTotalUeps() {
        return totalUeps;
    }

    public void setTotalUeps(Double totalUeps) {
        this.totalUeps = totalUeps;
        addCampoAlterado("totalUeps");
    }

    public Double getTotalCmc() {
        return totalCmc;
    }

    public void setTotalCmc(Double totalCmc) {
        this.totalCmc = totalCmc;
        addCampoAlterado("totalCmc");
    }
    
    /**
     * Deprecated and returns null, so this bean cannot be turned into a value object.
     */
    @Override
    @Deprecated
    public AbstractThreadBean toVO() {
        return null;
    }

    /**
     * Ignores source and returns this same instance.
     */
    @Override
    public AbstractThreadBean buscaBeanPreenchido(
            PanelPlanoContaCentroCusto source) {
        return this;
    }


}
