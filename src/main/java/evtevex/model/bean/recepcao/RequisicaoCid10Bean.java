/*
 * Holds one row of requisicaocid10, which links a requisition to a Cid10VO under a filial; those
 * three form the key, and the row also stores the user and timestamp of the link. Every setter
 * stores the value and then records the Java field name through addCampoAlterado. toVO turns the
 * bean into a RequisicaoCid10VO.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.Cid10VO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.RequisicaoCid10VO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

@DataBaseTable("requisicaocid10")
public class RequisicaoCid10Bean extends AbstractThreadBean{
    
    /**
     * The key has three parts, filial, requisicao and cid10, each annotated as key, foreign key
     * and not-null, so a row is identified by all three together.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    
    @DataBaseField("req_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private RequisicaoVO requisicao;
    
    @DataBaseField("c10_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private Cid10VO cid10;
    
    @DataBaseField("usr_codigo")
    private UsuarioVO usuario;
    
    @DataBaseField("rci_datahora")
    @FieldTimeStamp
    private Date dataHora;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        // The name recorded is the Java field name, not the column name fil_codigo.
        addCampoAlterado("filial");
    }

    public RequisicaoVO getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
        this.requisicao = requisicao;
        addCampoAlterado("requisicao");
    }

    public Cid10VO getCid10() {
        return cid10;
    }

    public void setCid10(Cid10VO cid10) {
        this.cid10 = cid10;
        addCampoAlterado("cid10");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        addCampoAlterado("usuario");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora; 
        addCampoAlterado("dataHora");
    }

   
    @Override
    public AbstractThreadBean toVO() {
        // Builds a new VO on each call and fills it with the three key fields.
        RequisicaoCid10VO rci = new RequisicaoCid10VO();
        rci.setFilial(filial);
        rci.setCid10(cid10);
        rci.setRequisicao(requisicao);
        return rci;
    }
   
    
}
