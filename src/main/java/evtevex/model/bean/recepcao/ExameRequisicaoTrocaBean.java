/*
 * Describes a row of examerequisicaotrocas, keyed by ert_codigo together with the exame reference.
 * Each setter stores its argument and then passes the Java field name to addCampoAlterado. The
 * material, requisição, exameTrocado and user columns carry no not-null annotation. toVO returns
 * null, so this bean is not turned into a value object.
 */
package evtevex.model.bean.recepcao;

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
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

@DataBaseTable("examerequisicaotrocas")
public class ExameRequisicaoTrocaBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    /**
     * The composite key is codigo plus exame. filial is required and a foreign key, but it is not
     * part of the key.
     */
    @DataBaseField("ert_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("exa_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ExameVO exame;
    @DataBaseField("mco_codigo")
    @DataBaseForeignKey
    private MaterialColetaVO matColeta;
    @DataBaseField("req_codigo")
    @DataBaseForeignKey
    private RequisicaoVO requisicao;
    @DataBaseField("ert_datahora")
    @FieldTimeStamp
    private Date dataHora;
    /**
     * exameTrocado is kept as text in ert_exametrocado rather than as an ExameVO reference.
     */
    @DataBaseField("ert_exametrocado")
    private String exameTrocado;
    @DataBaseField("usr_codigo")
    private UsuarioVO usuario;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial=filial;
        addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo=codigo;
        addCampoAlterado("codigo");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame=exame;
        addCampoAlterado("exame");
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta=matColeta;
        addCampoAlterado("matColeta");
    }

    public RequisicaoVO getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoVO requisicao) {
        this.requisicao=requisicao;
        addCampoAlterado("requisicao");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora=dataHora;
        addCampoAlterado("dataHora");
    }

    public String getExameTrocado() {
        return exameTrocado;
    }

    public void setExameTrocado(String exameTrocado) {
        this.exameTrocado=exameTrocado;
        addCampoAlterado("exameTrocado");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario=usuario;
        addCampoAlterado("usuario");
    }

    /**
     * Returns null, so callers get no VO from this bean and must handle that case.
     */
    @Override
    public AbstractThreadBean toVO() {
        return null;
    }

}
