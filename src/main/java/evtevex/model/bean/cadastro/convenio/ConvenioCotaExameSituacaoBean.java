/*
 * Maps a row of table "conveniocotaexamesituacao" to a bean that links a convenio in a branch to a
 * situacao. Its three fields are all primary-key, foreign-key and not-null columns, so the whole
 * row is its key. Setters only assign and record no changed-field names. toVO copies all three
 * fields into a new instance of this same class.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SituacaoVO;

@DataBaseTable("conveniocotaexamesituacao")
public class ConvenioCotaExameSituacaoBean extends AbstractThreadBean {
    
    /**
     * All three columns form the key, so the same filial, convenio and situacao combination can
     * appear only once.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    
    @DataBaseField("con_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ConvenioVO convenio;
    
    @DataBaseField("sit_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private SituacaoVO situacao;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
    }

    public ConvenioVO getConvenio() {
        return this.convenio;
    }

    public SituacaoVO getSituacao() {
        return situacao;
    }

    public void setSituacao(SituacaoVO situacao) {
        this.situacao = situacao;
    }

    @Override
    public AbstractThreadBean toVO() {
        // Returns a ConvenioCotaExameSituacaoBean, not a separate VO class, carrying the same
        // three references as this bean.
        ConvenioCotaExameSituacaoBean bean = new ConvenioCotaExameSituacaoBean();
        bean.setConvenio(this.getConvenio());
        bean.setFilial(this.getFilial());
        bean.setSituacao(this.getSituacao());
        return bean;
    }
    
}
