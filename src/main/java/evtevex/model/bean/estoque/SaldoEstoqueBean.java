/*
 * Maps one row of the saldoestoque table, keyed by filial, material and a date, and holding a
 * saldo plus three totals (peps, ueps, cmc). Setters assign and then pass the property name to
 * addCampoAlterado. It also implements BuscaBeanPreenchido by returning itself, so a
 * PanelPlanoContaCentroCusto asking for a filled bean gets this same instance with whatever fields
 * were set on it.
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

@DataBaseTable("saldoestoque")
public class SaldoEstoqueBean extends AbstractThreadBean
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

    @DataBaseField("sde_data")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @FieldDate
    private Date data;

    /**
     * saldo and the three totals below are plain Double columns outside the key; none is marked
     * not-null.
     */
    @DataBaseField("sde_saldo")
    private Double saldo;

    @DataBaseField("sde_totalpeps")
    private Double totalPeps;

    @DataBaseField("sde_totalueps")
    private Double totalUeps;
    
    @DataBaseField("sde_totalcmc")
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

    public void setTotalPeps(Double totalPeps) {
        // The argument may be null, as with setSaldo.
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
     * Deprecated and returns null; no value object is produced for this row type.
     */
    @Override
    @Deprecated
    public AbstractThreadBean toVO() {
        return null;
    }

    /**
     * The source panel is ignored and the result is always this instance, not a copy, so anything
     * the caller changes on it changes this bean.
     */
    @Override
    public AbstractThreadBean buscaBeanPreenchido(
            PanelPlanoContaCentroCusto source) {
        return this;
    }

}
