/*
 * Represents a row of examerequisicaosituacoes. A single integer codigo is the primary key, and
 * filial, exame, material and requisição are not-null references. Each setter assigns the value
 * and hands the field's Java name to addCampoAlterado. toVO turns the bean into an
 * ExameRequisicaoSituacaoVO carrying the key, the four references and the situacao text.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldDate;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoSituacaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.Date;

@DataBaseTable("examerequisicaosituacoes")
public class ExameRequisicaoSituacaoBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Only ers_codigo is annotated as primary key. The references below are required but are not
     * part of the key.
     */
    @DataBaseField("ers_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ExameVO exame;
    @DataBaseField("mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialColetaVO matColeta;
    @DataBaseField("req_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private RequisicaoVO requisicao;
    @DataBaseField("usr_codigo")
    @DataBaseFieldNotNull
    private UsuarioVO usuario;
    @DataBaseField("ers_situacao")
    private String situacao;
    @DataBaseField("ers_datahora")
    @FieldDate
    private Date dataHora;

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

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario=usuario;
        addCampoAlterado("usuario");
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao=situacao;
        addCampoAlterado("situacao");
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora=dataHora;
        addCampoAlterado("dataHora");
    }

    /**
     * Copies six fields into a new VO: filial, codigo, matColeta, requisicao, exame and situacao.
     * usuario and dataHora stay unset, so the VO does not carry who recorded the situation or
     * when.
     */
    @Override
    public AbstractThreadBean toVO() {
        ExameRequisicaoSituacaoVO ers = new ExameRequisicaoSituacaoVO();
        ers.setFilial(this.filial);
        ers.setCodigo(this.codigo);
        ers.setMatColeta(this.matColeta);
        ers.setRequisicao(this.requisicao);
        ers.setExame(this.exame);
        ers.setSituacao(situacao);
        return ers;
    }

}
