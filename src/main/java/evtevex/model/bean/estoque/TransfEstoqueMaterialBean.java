/*
 * Maps one material line of a transfer in transfestoquematerial: filial, transfEstoque and
 * material form the key, with a quantidade and optional cancellation usuario and timestamp.
 * TransfEstoqueBean keeps a list of this type in its transient materiais field. Setters pass the
 * property name to addCampoAlterado.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.TransfEstoqueVO;

import java.util.Date;

/**
 * filial and transfEstoque match the key of a TransfEstoqueBean, so each line points back to its
 * header, and material makes the line unique within that transfer.
 */
@DataBaseTable("transfestoquematerial")
public class TransfEstoqueMaterialBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    @DataBaseField("tra_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private TransfEstoqueVO transfEstoque;

    @DataBaseField("mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;
    
    /**
     * quantidade is not part of the key and may be null.
     */
    @DataBaseField("trm_quantidade")
    private Double quantidade;
    
    /**
     * Cancellation is kept on each line as well as on the header; here the date column is prefixed
     * trm_, and neither field is marked not-null.
     */
    @DataBaseField("usr_codcancelamento")
    @DataBaseForeignKey
    private UsuarioVO usuarioEstorno;
    
    /**
     * Stored as a timestamp, as with dataEstorno on TransfEstoqueBean.
     */
    @DataBaseField("trm_datacancelamento")
    @FieldTimeStamp
    private Date dataEstorno;
    
    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public TransfEstoqueVO getTransfEstoque() {
        return transfEstoque;
    }

    public void setTransfEstoque(TransfEstoqueVO transfEstoque) {
        this.transfEstoque = transfEstoque;
        addCampoAlterado("transfEstoque");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
        addCampoAlterado("material");
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
        addCampoAlterado("quantidade");
    }

    public UsuarioVO getUsuarioEstorno() {
        return usuarioEstorno;
    }

    public void setUsuarioEstorno(UsuarioVO usuarioEstorno) {
        addCampoAlterado("usuarioEstorno");
        this.usuarioEstorno = usuarioEstorno;
    }

    public Date getDataEstorno() {
        return dataEstorno;
    }

    public void setDataEstorno(Date dataEstorno) {
        addCampoAlterado("dataEstorno");
        this.dataEstorno = dataEstorno;
    }

    /**
     * Deprecated and returns null, so no value object is produced for a material line.
     */
    @Override
    @Deprecated
    public AbstractThreadBean toVO() {
        return null;
    }

}
