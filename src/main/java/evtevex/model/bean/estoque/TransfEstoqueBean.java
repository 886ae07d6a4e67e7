/*
 * Maps the header row of the transfestoque table: a numbered transfer inside a filial, with its
 * timestamp, usuario, optional requisicao, origin and destination celulas, an origem code and
 * cancellation data. Two lists, of TransfEstoqueMaterialBean and LancamentoEstoqueBean, travel
 * with it as @FieldTransient fields that are not columns and whose setters record no change. The
 * constructor seeds origem, and toVO reduces the bean to its key pair.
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
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.model.vo.estoque.TransfEstoqueVO;

import java.util.ArrayList;
import java.util.Date;

/**
 * Only filial and codigo form the key; every other column is optional.
 */
@DataBaseTable("transfestoque")
public class TransfEstoqueBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("tra_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField("tra_datahora")
    @FieldTimeStamp
    private Date dataHora;

    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;

    @DataBaseField("ree_codigo")
    @DataBaseForeignKey
    private RequisicaoEstoqueVO requisicao;

    /**
     * celulaOrigem and celulaDestino both hold CelulaEstoqueVO and map to separate columns,
     * cel_codorigem and cel_coddestino.
     */
    @DataBaseField("cel_codorigem")
    @DataBaseForeignKey
    private CelulaEstoqueVO celulaOrigem;

    @DataBaseField("cel_coddestino")
    @DataBaseForeignKey
    private CelulaEstoqueVO celulaDestino;

    @DataBaseField("tra_origem")
    private String origem;
    
    /**
     * usuarioEstorno and dataEstorno map to the cancelamento columns and are not marked not-null,
     * so they may stay null.
     */
    @DataBaseField("usr_codcancelamento")
    @DataBaseForeignKey
    private UsuarioVO usuarioEstorno;
    
    @DataBaseField("tra_datacancelamento")
    @FieldTimeStamp
    private Date dataEstorno;

    /**
     * Starts null, not empty, so callers must check for null before iterating.
     */
    @FieldTransient
    private ArrayList<TransfEstoqueMaterialBean> materiais = null;

    @FieldTransient
    private ArrayList<LancamentoEstoqueBean> lancamentos = null;
    
    
    /**
     * super() runs first, then origem is set to "T" through its setter, so addCampoAlterado has
     * already received "origem" when the constructor returns.
     */
    public TransfEstoqueBean() {
        super();
        setOrigem("T");
    }
  
    public ArrayList<TransfEstoqueMaterialBean> getMateriais() {
        return materiais;
    }

    /**
     * Stores the list reference as given, with no addCampoAlterado call, since the field is
     * transient.
     */
    public void setMateriais(ArrayList<TransfEstoqueMaterialBean> materiais) {
        this.materiais = materiais;
    }

    public ArrayList<LancamentoEstoqueBean> getLancamentos() {
        return lancamentos;
    }

    /**
     * Same as setMateriais: the reference is kept and no change is recorded.
     */
    public void setLancamentos(ArrayList<LancamentoEstoqueBean> lancamentos) {
        this.lancamentos = lancamentos;
    }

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

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        addCampoAlterado("dataHora");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        addCampoAlterado("usuario");
    }

    public RequisicaoEstoqueVO getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoEstoqueVO requisicao) {
        this.requisicao = requisicao;
        addCampoAlterado("requisicao");
    }

    public CelulaEstoqueVO getCelulaOrigem() {
        return celulaOrigem;
    }

    public void setCelulaOrigem(CelulaEstoqueVO celulaOrigem) {
        this.celulaOrigem = celulaOrigem;
        addCampoAlterado("celulaOrigem");
    }

    public CelulaEstoqueVO getCelulaDestino() {
        return celulaDestino;
    }

    public void setCelulaDestino(CelulaEstoqueVO celulaDestino) {
        this.celulaDestino = celulaDestino;
        addCampoAlterado("celulaDestino");
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
        addCampoAlterado("origem");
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
     * Copies only filial and codigo, the two key fields; the other columns and both transient
     * lists do not reach the TransfEstoqueVO.
     */
    @Override
    public AbstractThreadBean toVO() {
        TransfEstoqueVO transf = new TransfEstoqueVO();
        transf.setFilial(filial);
        transf.setCodigo(codigo);
        return transf;
    }
}
