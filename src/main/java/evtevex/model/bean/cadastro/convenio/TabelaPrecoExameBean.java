/*
 * Holds one row of tabelaprecoexames: a price table identified by branch and integer code. Its
 * fields are a required description and CH value, plus an optional currency, ANS table name, uco
 * value and a CBHPM-type flag. Each setter assigns its field and reports its Java name to
 * addCampoAlterado. toVO yields a TabelaPrecoExameVO, the type that the detail and porte beans
 * hold as their tabelaPreco key part.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.TabelaPrecoExameVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("tabelaprecoexames")
public class TabelaPrecoExameBean extends AbstractThreadBean {

    /**
     * filial and codigo together form the key and are both required. The detail and porte tables
     * point at a row through their tpe_codigo columns.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("tpe_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    /**
     * descricao and valorCh are the only non-key fields marked not null, so both must be set
     * before a row is complete.
     */
    @DataBaseField("tpe_descricao")
    @DataBaseFieldNotNull
    private String descricao;

    /**
     * Marked not null here, while the detail beans' own value columns carry no such marker.
     */
    @DataBaseField("tpe_valorch")
    @DataBaseFieldNotNull
    private Double valorCh;

    @DataBaseField("tpe_moeda")
    private String moeda;

    @DataBaseField("tpe_tabelaans")
    private String tabelaAns;

    /**
     * Optional numeric column tpe_uco, with no not-null marker.
     */
    @DataBaseField("tpe_uco")
    private Double uco;

    @DataBaseField("tpe_tipocbhpm")
    private Boolean tipoCbhpm;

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

    public Double getValorCh() {
        return valorCh;
    }

    public void setValorCh(Double valorCh) {
        this.valorCh = valorCh;
        addCampoAlterado("valorCh");
    }

    public String getMoeda() {
        return moeda;
    }

    public void setMoeda(String moeda) {
        this.moeda = moeda;
        addCampoAlterado("moeda");
    }

    public String getTabelaAns() {
        return tabelaAns;
    }

    public void setTabelaAns(String tabelaAns) {
        this.tabelaAns = tabelaAns;
        addCampoAlterado("tabelaAns");
    }

    public Double getUco() {
        return uco;
    }

    public void setUco(Double uco) {
        this.uco = uco;
        addCampoAlterado("uco");
    }

    public Boolean getTipoCbhpm() {
        return tipoCbhpm;
    }

    public void setTipoCbhpm(Boolean tipoCbhpm) {
        this.tipoCbhpm = tipoCbhpm;
        addCampoAlterado("tipoCbhpm");
    }

    /**
     * Copies codigo, filial, descricao and valorCh into the VO. moeda, tabelaAns, uco and
     * tipoCbhpm are left at whatever TabelaPrecoExameVO defaults to.
     */
    @Override
    public AbstractThreadBean toVO() {
        TabelaPrecoExameVO tpe = new TabelaPrecoExameVO();
        tpe.setCodigo(codigo);
        tpe.setFilial(filial);
        tpe.setDescricao(descricao);
        tpe.setValorCh(valorCh);
        return tpe;
    }
}
