/*
 * Maps one row of the examerequisicaolaminas table to a bean. Each persisted field carries its
 * column name in @DataBaseField. Every setter of a mapped field stores the value and then passes
 * the Java field name to addCampoAlterado, inherited from AbstractThreadBean. The three boolean
 * flags are marked @FieldTransient, and their setters skip addCampoAlterado, so they exist only on
 * the object. toVO returns null for this bean rather than building a value object.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

import java.util.Date;

@DataBaseTable("examerequisicaolaminas")
public class ExameRequisicaoLaminasBean extends AbstractThreadBean {

    /**
     * Five columns form the primary key: filial, exame, material, requisicao and codigo. All five
     * are also annotated not null, so a row needs every one of them set.
     */
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBaseField("fil_codigo")
    private FilialVO filial;
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBaseField("exa_codigo")
    private ExameVO exame;
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBaseField("mco_codigo")
    private MaterialColetaVO material;
    /**
     * Unlike the other key parts, requisicao is a plain Integer code rather than a VO, yet it is
     * still flagged as a foreign key.
     */
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBaseField("req_codigo")
    private Integer requisicao;
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    @DataBaseField("erl_codigo")
    private Integer codigo;
    @DataBaseForeignKey
    @DataBaseField("set_codigo")
    private SetorVO setor;
    @DataBaseField("erl_identificador")
    private String identificador;
    @DataBaseField("erl_datahora")
    @FieldTimeStamp
    private Date dataHora;
    @DataBaseField("erl_qtdelaminas")
    private Integer quantidadeLaminas;
    @DataBaseForeignKey
    @DataBaseField("usr_codigo")
    private UsuarioVO usuario;
    /**
     * These are working-state flags with no column. They start false and change only through their
     * setters, which, unlike the mapped setters, do not call addCampoAlterado.
     */
    @FieldTransient
    private boolean remover = false;
    @FieldTransient
    private boolean inserir = false;
    @FieldTransient
    private boolean alterar = false;

    public boolean isRemover() {
        return remover;
    }

    public void setRemover(boolean remover) {
        this.remover = remover;
    }

    public boolean isInserir() {
        return inserir;
    }

    public void setInserir(boolean inserir) {
        this.inserir = inserir;
    }

    public boolean isAlterar() {
        return alterar;
    }

    public void setAlterar(boolean alterar) {
        this.alterar = alterar;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial=filial;
        // The string passed is the Java field name, not the column fil_codigo. Every mapped setter
        // below follows the same rule, so keep the string in step with the field name when
        // renaming.
        addCampoAlterado("filial");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame=exame;
        addCampoAlterado("exame");
    }

    public MaterialColetaVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialColetaVO material) {
        this.material=material;
        addCampoAlterado("material");
    }

    public Integer getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(Integer requisicao) {
        this.requisicao=requisicao;
        addCampoAlterado("requisicao");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo=codigo;
        addCampoAlterado("codigo");
    }

    public SetorVO getSetor() {
        return setor;
    }

    public void setSetor(SetorVO setor) {
                this.setor=setor;
        addCampoAlterado("setor");
    }

    public String getIdentificador() {
        return identificador;
    }

    public void setIdentificador(String identificador) {
        this.identificador=identificador;
        addCampoAlterado("identificador");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora=dataHora;
        addCampoAlterado("dataHora");
    }

    public Integer getQuantidadeLaminas() {
        return quantidadeLaminas;
    }

    public void setQuantidadeLaminas(Integer quantidadeLaminas) {
        this.quantidadeLaminas=quantidadeLaminas;
        addCampoAlterado("quantidadeLaminas");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario=usuario;
        addCampoAlterado("usuario");
    }

    /**
     * Returns null instead of a value object, so any caller converting this bean must handle a
     * null result.
     */
    @Override
    public AbstractThreadBean toVO() {
        return null;
    }

}
