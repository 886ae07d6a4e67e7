/*
 * Holds one row of examerequisicaorecipiente. The row links a filial, exame, collection material,
 * requisição and recipiente, which together form the not-null primary key. Each setter assigns its
 * field and then reports the Java field name to addCampoAlterado. The triage user, the triage date
 * and the label type are the only columns outside the key. toVO passes the five key references and
 * tipoEtiqueta to a new ExameRequisicaoRecipienteVO.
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
import evtevex.model.vo.recepcao.ExameRequisicaoRecipienteVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.RecipienteVO;

import java.util.Date;

@DataBaseTable("examerequisicaorecipiente")
public class ExameRequisicaoRecipienteBean extends AbstractThreadBean {

    /**
     * All five key fields hold VO objects rather than raw codes, unlike the laminas bean, where
     * requisicao is an Integer.
     */
    @DataBaseField("fil_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    @DataBaseField("exa_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private ExameVO exame;
    @DataBaseField("mco_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private MaterialColetaVO matColeta;
    @DataBaseField("req_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private RequisicaoVO requisicao;
    @DataBaseField("rec_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private RecipienteVO recipiente;
    @DataBaseField("usr_codtriagem")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    @DataBaseField("err_datatriagem")
    @FieldTimeStamp
    private Date dataTriagem;
    @DataBaseField("ere_tipo")
    private String tipoEtiqueta;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial=filial;
        addCampoAlterado("filial");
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

    /**
     * The name given to addCampoAlterado is matColeta, which matches this class's field. The
     * laminas bean uses material for the same column.
     */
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

    public RecipienteVO getRecipiente() {
        return recipiente;
    }

    public void setRecipiente(RecipienteVO recipiente) {
        this.recipiente=recipiente;
        addCampoAlterado("recipiente");
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario=usuario;
        addCampoAlterado("usuario");
    }

    public Date getDataTriagem() {
        return dataTriagem;
    }

    public void setDataTriagem(Date dataTriagem) {
        this.dataTriagem=dataTriagem;
        addCampoAlterado("dataTriagem");
    }

    public String getTipoEtiqueta() {
        return tipoEtiqueta;
    }

    public void setTipoEtiqueta(String tipoEtiqueta) {
        this.tipoEtiqueta=tipoEtiqueta;
        addCampoAlterado("tipoEtiqueta");
    }


    /**
     * Sets the five key fields and tipoEtiqueta on a fresh VO. usuario and dataTriagem are left
     * unset on it, so the VO carries only the keys and the label type.
     */
    @Override
    public AbstractThreadBean toVO() {
        ExameRequisicaoRecipienteVO err = new ExameRequisicaoRecipienteVO();
        err.setFilial(this.filial);
        err.setExame(this.exame);
        err.setMatColeta(this.matColeta);
        err.setRecipiente(this.recipiente);
        err.setRequisicao(this.requisicao);
        err.setTipoEtiqueta(this.tipoEtiqueta);
        return err;
    }

    
}
