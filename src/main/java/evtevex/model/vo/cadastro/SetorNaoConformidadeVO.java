/*
 * Maps a row of setoresnaoconformidade, one sector's part in a non-conformity document. filial,
 * naoConformidade and codigo form the key, while setor, the analysis date, critica, tipo and the
 * responsible user code are plain columns. Two transient lists of SetorNaoConformidadeUsuarioBean,
 * a main one and a temp one, hold the related user rows but have no column. toBean copies every
 * field, both lists included, into a new SetorNaoConformidadeBean. No setter records changed
 * fields.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeUsuarioBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DataBaseTable(value = "setoresnaoconformidade")
public class SetorNaoConformidadeVO extends AbstractThreadVO {

    /**
     * filial is the first key column and is required, like naoConformidade below.
     */
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseField(value = "fil_codigo")
    private FilialVO filial;

    /**
     * Documento cadastrado em não conformidade
     */
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseField(value = "nac_codigo")
    private NaoConformidadeVO naoConformidade;

    /**
     * Setor responsável pela não conformidade deste documento
     */
    @DataBaseForeignKey
    @DataBaseField(value = "set_codigo")
    private SetorVO setor;

    /**
     * codigo is the third key column and the only field marked as the most important key, which
     * sets it apart from the two foreign-key parts of the key.
     */
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    @DataBaseField(value = "sna_codigo")
    private Integer codigo;

    /**
     * This date carries the date mark, while the per-user dates in SetorNaoConformidadeUsuarioVO
     * carry the timestamp mark.
     */
    @DataBaseField(value = "sna_dataanaliseusuario")
    @FieldDate
    private Date dataAnaliseUsuario;

    @DataBaseField(value = "sna_critica")
    private String critica;

    @DataBaseField(value = "sna_tipo")
    private String tipo;

    /**
     * The responsible user is kept here as a String code from usr_codresponsavelsetor, while
     * SetorNaoConformidadeUsuarioVO refers to a user through a UsuarioVO foreign key.
     */
    @DataBaseField(value = "usr_codresponsavelsetor")
    private String codResponsavelSetor;

    /**
     * Starts as an empty list, so it is non-null unless a setter passes null, and being transient
     * it is not written to the table.
     */
    @FieldTransient
    private List<SetorNaoConformidadeUsuarioBean> naoConformidadeUsuarioBeans = new ArrayList<>();

    /**
     * A second transient list of the same type; this class only stores it and hands it to the
     * bean, and never moves entries between it and the main list.
     */
    @FieldTransient
    private List<SetorNaoConformidadeUsuarioBean> naoConformidadeUsuarioBeansTemp = new ArrayList<>();

    public List<SetorNaoConformidadeUsuarioBean> getNaoConformidadeUsuarioBeans() {
        return naoConformidadeUsuarioBeans;
    }

    public Date getDataAnaliseUsuario() {
        return dataAnaliseUsuario;
    }

    public void setDataAnaliseUsuario(Date dataAnaliseUsuario) {
        this.dataAnaliseUsuario = dataAnaliseUsuario;
    }

    public String getCritica() {
        return critica;
    }

    public void setCritica(String critica) {
        this.critica = critica;
    }

    /**
     * Keeps the caller's list reference itself, so whatever the caller later does to that list
     * shows through this object and through toBean.
     */
    public void setNaoConformidadeUsuarioBeans(List<SetorNaoConformidadeUsuarioBean> naoConformidadeUsuarioBeans) {
        this.naoConformidadeUsuarioBeans = naoConformidadeUsuarioBeans;
    }

    public List<SetorNaoConformidadeUsuarioBean> getNaoConformidadeUsuarioBeansTemp() {
        return naoConformidadeUsuarioBeansTemp;
    }

    public void setNaoConformidadeUsuarioBeansTemp(List<SetorNaoConformidadeUsuarioBean> naoConformidadeUsuarioBeansTemp) {
        this.naoConformidadeUsuarioBeansTemp = naoConformidadeUsuarioBeansTemp;
    }

    public String getCodResponsavelSetor() {
        return codResponsavelSetor;
    }

    public void setCodResponsavelSetor(String codResponsavelSetor) {
        this.codResponsavelSetor = codResponsavelSetor;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public NaoConformidadeVO getNaoConformidade() {
        return naoConformidade;
    }

    public void setNaoConformidade(NaoConformidadeVO naoConformidade) {
        this.naoConformidade = naoConformidade;
    }

    public SetorVO getSetor() {
        return setor;
    }

    public void setSetor(SetorVO setor) {
        this.setor = setor;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Builds the bean field by field and passes the two list references held here, not copies made
     * in this method, so an empty list stays an empty list in the bean.
     */
    public AbstractThreadBean toBean() {
        SetorNaoConformidadeBean setorNaoConformidadeBean = new SetorNaoConformidadeBean();
        setorNaoConformidadeBean.setCodigo(getCodigo());
        setorNaoConformidadeBean.setDataAnaliseUsuario(getDataAnaliseUsuario());
        setorNaoConformidadeBean.setCritica(getCritica());
        setorNaoConformidadeBean.setFilial(getFilial());
        setorNaoConformidadeBean.setNaoConformidade(getNaoConformidade());
        setorNaoConformidadeBean.setSetor(getSetor());
        setorNaoConformidadeBean.setTipo(getTipo());
        // These three values are read from the fields directly rather than through getters, which
        // gives the same result because the getters return the fields unchanged.
        setorNaoConformidadeBean.setCodResponsavelSetor(codResponsavelSetor);
        setorNaoConformidadeBean.setNaoConformidadeUsuarioBeans(naoConformidadeUsuarioBeans);
        setorNaoConformidadeBean.setNaoConformidadeUsuarioBeansTemp(naoConformidadeUsuarioBeansTemp);

        return setorNaoConformidadeBean;
    }
}
