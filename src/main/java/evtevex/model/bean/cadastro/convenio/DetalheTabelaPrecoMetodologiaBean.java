/*
 * Holds one row of detalhetabelaprecometodologia. It has the same price data as
 * DetalheTabelaPrecoBean (value, code, prohibited flag, percentage and porte), but its key adds a
 * methodology to branch, price table, exam and collection material. Each setter stores its
 * argument and passes the field's Java name to the inherited addCampoAlterado. Writing a field
 * directly bypasses that report.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.TabelaPrecoExameVO;
import evtevex.model.vo.cadastro.TabelaPrecoPorteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

@DataBaseTable("detalhetabelaprecometodologia")
public class DetalheTabelaPrecoMetodologiaBean extends AbstractThreadBean {

    /**
     * Five fields form the key: filial, tabelaPreco, exame, matColeta and metodologia. All five
     * are marked as foreign key and not null, so a row is unique per methodology within one exam
     * and material of a price table.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    @DataBaseField("tpe_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private TabelaPrecoExameVO tabelaPreco;

    @DataBaseField("exa_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ExameVO exame;

    @DataBaseField("mco_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private MaterialColetaVO matColeta;

    /**
     * metodologia is the only key part absent from DetalheTabelaPrecoBean. It lets one exam and
     * material pair carry a different price per methodology.
     */
    @DataBaseField("met_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private MetodologiaVO metodologia;

    /**
     * The payload columns use the dtm_ prefix where the plain detail bean uses dtp_. The Java
     * field names are the same, so the two beans expose matching getters.
     */
    @DataBaseField("dtm_valor")
    private Double valorCh;

    @DataBaseField("dtm_codamb")
    private String codigoAmb;

    @DataBaseField("dtm_proibido")
    private Boolean proibido;

    @DataBaseField("dtm_percentual")
    private Double percentual;

    /**
     * Optional porte reference: it is a foreign key with no primary-key or not-null marker.
     */
    @DataBaseField("tpp_porte")
    @DataBaseForeignKey
    private TabelaPrecoPorteVO porte;

    public MetodologiaVO getMetodologia() {
        return metodologia;
    }

    /**
     * Reports the change before assigning, the reverse order of the other setters. Nothing in this
     * class reads the field between the two steps.
     */
    public void setMetodologia(MetodologiaVO metodologia) {
        this.addCampoAlterado("metodologia");
        this.metodologia = metodologia;
    }

    public TabelaPrecoExameVO getTabelaPreco() {
        return tabelaPreco;
    }

    public void setTabelaPreco(TabelaPrecoExameVO tabelaPreco) {
        this.tabelaPreco = tabelaPreco;
        addCampoAlterado("tabelaPreco");
    }

    public Double getValorCh() {
        return valorCh;
    }

    public void setValorCh(Double valorCh) {
        this.valorCh = valorCh;
        addCampoAlterado("valorCh");
    }

    public String getCodigoAmb() {
        return codigoAmb;
    }

    public void setCodigoAmb(String codigoAmb) {
        this.codigoAmb = codigoAmb;
        addCampoAlterado("codigoAmb");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
        addCampoAlterado("exame");
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        addCampoAlterado("matColeta");
    }

    public Boolean getProibido() {
        return proibido;
    }

    public void setProibido(Boolean proibido) {
        this.proibido = proibido;
        addCampoAlterado("proibido");
    }

    public Double getPercentual() {
        return percentual;
    }

    public void setPercentual(Double percentual) {
        this.percentual = percentual;
        addCampoAlterado("percentual");
    }

    public TabelaPrecoPorteVO getPorte() {
        return porte;
    }

    public void setPorte(TabelaPrecoPorteVO porte) {
        this.porte = porte;
        addCampoAlterado("porte");
    }

    @Override
    public AbstractThreadBean toVO() {
        return null;
    }
}
