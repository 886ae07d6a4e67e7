/*
 * Maps the same tabelaprecoexames table as TabelaPrecoExameVO, with the same key of filial plus
 * codigo and the same required descricao and valorCh columns. It adds valorUco, tipoCbhpm, moeda
 * and tabelaANS, which carry no DataBaseField mark and so are held on the object next to the
 * mapped columns. Every accessor just reads or assigns its field.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "tabelaprecoexames")
public class TabelaPrecoVO  extends AbstractThreadVO {

    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseField(value = "fil_codigo")
    private FilialVO filial;

    /**
     * As in TabelaPrecoExameVO, codigo is a key column without a not-null mark.
     */
    @DataBasePrimaryKey
    @DataBaseField(value = "tpe_codigo")
    private Integer codigo;

    @DataBaseFieldNotNull
    @DataBaseField(value = "tpe_descricao")
    private String descricao;

    @DataBaseFieldNotNull
    @DataBaseField(value = "tpe_valorch")
    private Double valorCh;

    /**
     * valorUco and the three fields below have no column annotation. tabelaANS carries no column
     * mark here, while TabelaPrecoExameVO ties its tabelaAns field to tpe_tabelaans.
     */
    private Double valorUco;
    /**
     * tipoCbhpm is a primitive boolean, so it starts false and can never be null, unlike the boxed
     * fields around it.
     */
    private boolean tipoCbhpm;
    private String moeda;
    private String tabelaANS;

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

    public Double getValorCh() {
        return valorCh;
    }

    public void setValorCh(Double valorCh) {
        this.valorCh = valorCh;
    }

    public Double getValorUco() {
        return valorUco;
    }

    public void setValorUco(Double valorUco) {
        this.valorUco = valorUco;
    }

    /**
     * Uses the is prefix, the JavaBeans naming for a getter of a primitive boolean.
     */
    public boolean isTipoCbhpm() {
        return tipoCbhpm;
    }

    public void setTipoCbhpm(boolean tipoCbhpm) {
        this.tipoCbhpm = tipoCbhpm;
    }

    public String getMoeda() {
        return moeda;
    }

    public void setMoeda(String moeda) {
        this.moeda = moeda;
    }

    public String getTabelaANS() {
        return tabelaANS;
    }

    public void setTabelaANS(String tabelaANS) {
        this.tabelaANS = tabelaANS;
    }
}
