package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

/**
 * Only filial carries the primary-key annotation; reduzido and data are not part of it.
 */
@DataBaseTable("saldocontas")
public class SaldoContaVO extends AbstractThreadVO{
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("cco_reduzido")
    private Integer reduzido;
    /**
     * data is the only required column besides filial.
     */
    @DataBaseField("sld_data")
    @DataBaseFieldNotNull
    @FieldTimeStamp
    private Date data;
    /**
     * saldo, like reduzido, has no not-null annotation and may be null.
     */
    @DataBaseField("sld_saldo")
    private Double saldo;

    /**
     * @return the filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @param filial the filial to set
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * @return the reduzido
     */
    public Integer getReduzido() {
        return reduzido;
    }

    /**
     * @param reduzido the reduzido to set
     */
    public void setReduzido(Integer reduzido) {
        this.reduzido = reduzido;
    }

    /**
     * @return the data
     */
    public Date getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(Date data) {
        this.data = data;
    }

    /**
     * @return the saldo
     */
    public Double getSaldo() {
        return saldo;
    }

    /**
     * @param saldo the saldo to set
     */
    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }
}
