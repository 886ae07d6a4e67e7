/*
 * Maps a row of table "conveniodesconto" to a bean that ties a discount value to a convenio and a
 * user type within a branch. All four fields are not-null primary-key columns, so the discount
 * value itself is part of the row's identity. Each setter assigns and then records the field's
 * name through addCampoAlterado. toVO copies all four fields into a ConvenioDescontoVO.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioDescontoVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.TipoUsuarioVO;

@DataBaseTable("conveniodesconto")
public class ConvenioDescontoBean extends AbstractThreadBean{
    
    @DataBaseField("fil_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("con_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private ConvenioVO convenio;

    /**
     * Being a key column, desconto identifies the row: one filial, convenio and tipoUsuario can
     * hold several rows that differ only in this value.
     */
    @DataBaseField("cde_desconto")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Double desconto;

    @DataBaseField("tpu_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private TipoUsuarioVO tipoUsuario;
    
    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        this.addCampoAlterado("convenio");
    }

    public Double getDesconto() {
        return desconto;
    }

    public void setDesconto(Double desconto) {
        this.desconto = desconto;
        // The literal must match the Java field name "desconto" exactly, or the recorded name
        // matches no field.
        this.addCampoAlterado("desconto");
    }

    public TipoUsuarioVO getTipoUsuario() {
        return tipoUsuario;
    }

    public void setTipoUsuario(TipoUsuarioVO tipoUsuario) {
        this.tipoUsuario = tipoUsuario;
        this.addCampoAlterado("tipoUsuario");
    }

    @Override
    public AbstractThreadBean toVO() {
        // Copies the same four references, so the VO and this bean share the filial, convenio and
        // tipoUsuario objects.
        ConvenioDescontoVO cde = new ConvenioDescontoVO();
        cde.setFilial(this.filial);
        cde.setConvenio(this.convenio);
        cde.setDesconto(this.desconto);
        cde.setTipoUsuario(this.tipoUsuario);
        
        return cde;
    }
   
}
