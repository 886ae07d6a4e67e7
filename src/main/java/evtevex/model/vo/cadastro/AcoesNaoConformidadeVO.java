/*
 * Annotated value object for the acoesnaoconformidade table. Its fields are tagged with names, key
 * and not-null markers for reflection to read. toBean moves its data into an
 * AcoesNaoConformidadeBean.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.AcoesNaoConformidadeBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

import java.util.Date;

/**
 * Three fields form the key: filial, naoConformidade and acaoNaoConformidade. Each of them is also
 * marked not-null and foreign key, and holds a VO rather than a plain code.
 */
@DataBaseTable("acoesnaoconformidade")
public class AcoesNaoConformidadeVO extends AbstractThreadVO {
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("nac_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private NaoConformidadeVO naoConformidade;
    @DataBaseField("anc_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private AcaoNaoConformidadeVO acaoNaoConformidade;
    /**
     * analise, dataHora and descricaoAcao carry only a name, with no key or not-null marker.
     */
    @DataBaseField("acn_analise")
    private String analise;
    @DataBaseField("acn_datahora")
    private Date dataHora;
    /**
     * usuario is a foreign key but not part of the key and not marked not-null, so it may stay
     * null.
     */
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    @DataBaseField("acn_descricaoacao")
    private String descricaoAcao;

    /**
     * Passes each of the seven fields through the matching bean setter and returns the new bean. A
     * field added to this class needs its own line here, or its value never reaches the bean. The
     * setter order differs from the field order, which matters only if a bean setter depends on
     * another.
     */
    public AbstractThreadBean toBean() {
        AcoesNaoConformidadeBean bean = new AcoesNaoConformidadeBean();
        bean.setFilial(getFilial());
        bean.setNaoConformidade(getNaoConformidade());
        bean.setDataHora(getDataHora());
        bean.setAcaoNaoConformidade(getAcaoNaoConformidade());
        bean.setUsuario(getUsuario());
        bean.setDescricaoAcao(getDescricaoAcao());
        bean.setAnalise(getAnalise());
        return bean;
    }

    /**
     * @return the dataHora
     */
    public Date getDataHora() {
        return dataHora;
    }

    /**
     * @param dataHora the dataHora to set
     */
    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    /**
     * @return the analise
     */
    public String getAnalise() {
        return analise;
    }

    /**
     * @param analise the analise to set
     */
    public void setAnalise(String analise) {
        this.analise = analise;
    }

    /**
     * @return the descricaoAcao
     */
    public String getDescricaoAcao() {
        return descricaoAcao;
    }

    /**
     * @param descricaoAcao the descricaoAcao to set
     */
    public void setDescricaoAcao(String descricaoAcao) {
        this.descricaoAcao = descricaoAcao;
    }

    /**
     * @return filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @param filial filial to set
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * @return naoConformidade
     */
    public NaoConformidadeVO getNaoConformidade() {
        return naoConformidade;
    }

    /**
     * @param naoConformidade naoConformidade to set
     */
    public void setNaoConformidade(NaoConformidadeVO naoConformidade) {
        this.naoConformidade = naoConformidade;
    }

    /**
     * @return acaoNaoConformidade
     */
    public AcaoNaoConformidadeVO getAcaoNaoConformidade() {
        return acaoNaoConformidade;
    }

    /**
     * @param acaoNaoConformidade acaoNaoConformidade to set
     */
    public void setAcaoNaoConformidade(AcaoNaoConformidadeVO acaoNaoConformidade) {
        this.acaoNaoConformidade = acaoNaoConformidade;
    }

    /**
     * @return usuario
     */
    public UsuarioVO getUsuario() {
        return usuario;
    }

    /**
     * @param usuario usuario to set
     */
    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }
}
