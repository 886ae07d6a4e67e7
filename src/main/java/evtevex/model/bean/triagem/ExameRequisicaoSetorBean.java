/*
 * Models one examerequisicaosetor row that links a requisicao code to an ExameVO, a
 * MaterialColetaVO, a SetorVO and a UsuarioVO. The row also carries a material status string, an
 * operation string and a timestamp. Its setters only assign the field and pass nothing to
 * addCampoAlterado. toVO yields null instead of a value object.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

import java.util.Date;

@DataBaseTable("examerequisicaosetor")
public class ExameRequisicaoSetorBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    /**
     * The key is filial, codigo and requisicao together. requisicao is a plain Integer with no
     * foreign key annotation, so it holds a bare code rather than a referenced object.
     */
    @DataBaseField("ert_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("req_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer requisicao;
    /**
     * exame, material, setor and usuario are required foreign keys but sit outside the key, so
     * replacing one of them does not change which row this bean identifies.
     */
    @DataBaseField("exa_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ExameVO exame;
    @DataBaseField("mco_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private MaterialColetaVO material;
    @DataBaseField("set_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private SetorVO setor;
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private UsuarioVO usuario;
    /**
     * situacaoMaterial is the only field in this bean without DataBaseFieldNotNull, so it is the
     * one value that may be left null.
     */
    @DataBaseField("ert_situacaomaterial")
    private String situacaoMaterial;
    @DataBaseField("ert_operacao")
    @DataBaseFieldNotNull
    private String operacao;
    @DataBaseField("ert_datahora")
    @DataBaseFieldNotNull
    @FieldTimeStamp
    private Date dataHora;

    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Like every setter in this class, this one only stores the value and makes no
     * addCampoAlterado call.
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(Integer requisicao) {
        this.requisicao = requisicao;
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
    }

    public MaterialColetaVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialColetaVO material) {
        this.material = material;
    }

    public SetorVO getSetor() {
        return setor;
    }

    public void setSetor(SetorVO setor) {
        this.setor = setor;
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

    public String getSituacaoMaterial() {
        return situacaoMaterial;
    }

    public void setSituacaoMaterial(String situacaoMaterial) {
        this.situacaoMaterial = situacaoMaterial;
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    @Override
    public AbstractThreadBean toVO() {
        return null;
    }

}
