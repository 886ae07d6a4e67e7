/*
 * Links a recipiente to an exam and a collection material within a filial for the triagem table,
 * with a quantity, a volume and an interface flag. Its fields and accessors mirror
 * RecipienteColetaBean, but the column prefix is rtr_. Setters assign their field and then record
 * its Java name through addCampoAlterado. toVO returns a RecipienteTriagemVO built from the
 * identifying references.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.triagem.RecipienteTriagemVO;
import evtevex.model.vo.triagem.RecipienteVO;

@DataBaseTable(value = "reciptriagem")
public class RecipienteTriagemBean extends AbstractThreadBean {

    /**
     * recipiente, filial, exame and matColeta are the four fields marked DataBasePrimaryKey,
     * DataBaseFieldNotNull and DataBaseForeignKey.
     */
    @DataBaseField(value = "rec_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private RecipienteVO recipiente;
    /**
     * quantidade is an Integer without key or not-null marks, so it may stay null.
     */
    @DataBaseField(value = "rtr_qtde")
    private Integer quantidade;
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField(value = "exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;
    @DataBaseField(value = "mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;
    @DataBaseField(value = "rtr_volume")
    private Double volume;
    @DataBaseField(value = "rtr_interface")
    private Boolean interfacear;

    public RecipienteVO getRecipiente() {
        return recipiente;
    }

    public void setRecipiente(RecipienteVO recipiente) {
        this.recipiente = recipiente;
        this.addCampoAlterado("recipiente");
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
        this.addCampoAlterado("quantidade");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
        this.addCampoAlterado("exame");
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        this.addCampoAlterado("matColeta");
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
        this.addCampoAlterado("volume");
    }

    /**
     * isInterfacear returns the Boolean wrapper as stored, so a caller that unboxes it into a
     * boolean throws NullPointerException when the value is null.
     */
    public Boolean isInterfacear() {
        return interfacear;
    }

    public void setInterfacear(Boolean interfacear) {
        this.interfacear = interfacear;
        this.addCampoAlterado("interfacear");
    }

    @Override
    public AbstractThreadBean toVO() {
        // Only exame, filial, matColeta and recipiente are copied. quantidade, volume and
        // interfacear are not carried into the VO, and the copied values are shared references.
        RecipienteTriagemVO ret = new RecipienteTriagemVO();
        ret.setExame(exame);
        ret.setFilial(filial);
        ret.setMatColeta(matColeta);
        ret.setRecipiente(recipiente);
        return ret;
    }
}
