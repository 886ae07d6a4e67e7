/*
 * Holds the header annotated for table conferenciaestoque: a key of filial plus codigo, a
 * FieldTimeStamp dataHora, observacao, usuario, celulaEstoque and an in-memory list of
 * ConferenciaEstoqueMaterialBean lines. Tracked setters assign and then pass the Java field name
 * to addCampoAlterado. setMateriais does not, in line with the FieldTransient marking of the list.
 * toVO builds a ConferenciaEstoqueVO that carries only codigo, filial and materiais.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.ConferenciaEstoqueVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable("conferenciaestoque")
public class ConferenciaEstoqueBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("ces_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("ces_datahora")
    @FieldTimeStamp
    private Date dataHora;
    @DataBaseField("ces_observacao")
    private String observacao;
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    @DataBaseField("cel_codigo")
    @DataBaseForeignKey
    private CelulaEstoqueVO celulaEstoque;
    /**
     * This list holds the material lines of this header. It is not tracked through
     * addCampoAlterado and stays null until setMateriais is called.
     */
    @FieldTransient
    private ArrayList<ConferenciaEstoqueMaterialBean> materiais;

    /**
     * Only codigo, filial and materiais are copied. dataHora, observacao, usuario and
     * celulaEstoque are left as the new ConferenciaEstoqueVO has them, so callers should not
     * expect them on the returned object.
     */
    @Override
    public AbstractThreadBean toVO() {
        ConferenciaEstoqueVO confVo = new ConferenciaEstoqueVO();
        confVo.setCodigo(this.codigo);
        confVo.setFilial(this.filial);
        // This method passes its own list reference and makes no copy before handing it to the VO.
        confVo.setMateriais(this.materiais);
        return confVo;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");

    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");

    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        this.addCampoAlterado("dataHora");

    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
        this.addCampoAlterado("observacao");

    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        this.addCampoAlterado("usuario");

    }

    public CelulaEstoqueVO getCelulaEstoque() {
        return celulaEstoque;
    }

    public void setCelulaEstoque(CelulaEstoqueVO celulaEstoque) {
        this.celulaEstoque = celulaEstoque;
        this.addCampoAlterado("celulaEstoque");

    }

    public ArrayList<ConferenciaEstoqueMaterialBean> getMateriais() {
        return materiais;
    }

    /**
     * Unlike every other setter in this class, this one does not call addCampoAlterado.
     */
    public void setMateriais(ArrayList<ConferenciaEstoqueMaterialBean> materiais) {
        this.materiais = materiais;
    }
}
