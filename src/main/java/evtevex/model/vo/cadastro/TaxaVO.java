/*
 * Holds one row of the taxa table, keyed by filial plus integer codigo. It can turn itself into a
 * TaxaBean through toBean. That method reads each field through its getter and pushes it into the
 * new bean, so the bean reflects this VO's state at the moment of the call.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.TaxaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela taxa (mesmas colunas de TaxaBean).
 */
@DataBaseTable(value = "taxa")
public class TaxaVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "tax_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

    @DataBaseField(value = "tax_descricao")
    private String descricao;

    /**
     * Starts at 0.0 rather than null, so a freshly built TaxaVO already carries a zero value.
     * setValor can still store null.
     */
    @DataBaseField(value = "tax_valor")
    private Double valor = 0D;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    /**
     * Builds a new TaxaBean and copies filial, codigo, descricao and valor into it one by one. For
     * example, a VO with codigo 5 and valor 12.5 yields a bean set to 5 and 12.5. The declared
     * return type is AbstractThreadBean, so a caller needing TaxaBean methods has to cast.
     */
    public AbstractThreadBean toBean() {
        TaxaBean taxaBean = new TaxaBean();
        // Passes on the FilialVO returned by getFilial rather than building a new FilialVO.
        taxaBean.setFilial(getFilial());
        taxaBean.setCodigo(getCodigo());
        taxaBean.setDescricao(getDescricao());
        taxaBean.setValor(getValor());
        return taxaBean;
    }

}
