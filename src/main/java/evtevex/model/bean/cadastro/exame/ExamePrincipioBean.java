/*
 * Holds one row of examesprincipios. Its composite key links a filial, an exame, a material de
 * coleta and a principio. Beyond the key it carries a message and four Boolean flags from columns
 * exp_diminuif, exp_diminuia, exp_aumentof and exp_aumentoa. Each setter stores its value and then
 * reports its field name to the inherited addCampoAlterado. The flag getters use the is prefix but
 * return boxed Boolean. toVO copies only the four key fields into an ExamePrincipioVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExamePrincipioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.PrincipioVO;

/**
 * Bean que modela as alterações realizadas na Tabela EXAMESPRINCIPIOS do banco de dados.
 */
@DataBaseTable(value = "examesprincipios")
public class ExamePrincipioBean extends AbstractThreadBean {
    
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    @DataBaseField(value = "exa_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ExameVO exame;
    
    @DataBaseField(value = "mco_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialColetaVO matColeta;
    
    /**
     * This is the fourth key field; all four must be set for a full key.
     */
    @DataBaseField(value = "prc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private PrincipioVO principio;
    
    /**
     * The message is optional text outside the key and may stay null.
     */
    @DataBaseField(value = "exp_mensagem")
    private String mensagem;
    
    /**
     * diminuiFisiologico maps to exp_diminuif and diminuiAnalitico to exp_diminuia. The two
     * aumento fields below map to exp_aumentof and exp_aumentoa.
     */
    @DataBaseField(value = "exp_diminuif")
    private Boolean diminuiFisiologico;
    
    @DataBaseField(value = "exp_diminuia")
    private Boolean diminuiAnalitico;
    
    @DataBaseField(value = "exp_aumentof")
    private Boolean aumentoFisiologico;
    
    @DataBaseField(value = "exp_aumentoa")
    private Boolean aumentoAnalitico;
    
    public FilialVO getFilial() {
        return this.filial;
    }
    
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }
    
    public ExameVO getExame() {
        return this.exame;
    }
    
    public void setExame(ExameVO exame) {
        this.exame = exame;
        this.addCampoAlterado("exame");
    }
    
    public MaterialColetaVO getMatColeta() {
        return this.matColeta;
    }
    
    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        this.addCampoAlterado("matColeta");
    }
    
    public PrincipioVO getPrincipio() {
        return this.principio;
    }
    
    public void setPrincipio(PrincipioVO principio) {
        this.principio = principio;
        this.addCampoAlterado("principio");
    }
    
    public String getMensagem() {
        return this.mensagem;
    }
    
    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
        this.addCampoAlterado("mensagem");
    }
    
    /**
     * This returns the boxed value, which is null when never set. Using it directly in an if
     * condition would then throw NullPointerException on unboxing.
     */
    public Boolean isDiminuiFisiologico() {
        return this.diminuiFisiologico;
    }
    
    public void setDiminuiFisiologico(Boolean diminuiFisiologico) {
        this.diminuiFisiologico = diminuiFisiologico;
        // The string reported is the field name "diminuiFisiologico", not the getter name
        // isDiminuiFisiologico nor the column exp_diminuif.
        this.addCampoAlterado("diminuiFisiologico");
    }
    
    public Boolean isDiminuiAnalitico() {
        return this.diminuiAnalitico;
    }
    
    public void setDiminuiAnalitico(Boolean diminuiAnalitico) {
        this.diminuiAnalitico = diminuiAnalitico;
        this.addCampoAlterado("diminuiAnalitico");
    }
    
    public Boolean isAumentoFisiologico() {
        return this.aumentoFisiologico;
    }
    
    public void setAumentoFisiologico(Boolean aumentoFisiologico) {
        this.aumentoFisiologico = aumentoFisiologico;
        this.addCampoAlterado("aumentoFisiologico");
    }
    
    /**
     * The same null caveat applies to each of the four flag getters.
     */
    public Boolean isAumentoAnalitico() {
        return this.aumentoAnalitico;
    }
    
    public void setAumentoAnalitico(Boolean aumentoAnalitico) {
        this.aumentoAnalitico = aumentoAnalitico;
        this.addCampoAlterado("aumentoAnalitico");
    }
    
    @Override
    public AbstractThreadBean toVO() {
        // mensagem and the four flags are not copied, so the VO carries only the key.
        ExamePrincipioVO exp = new ExamePrincipioVO();
        exp.setExame(this.exame);
        exp.setFilial(this.filial);
        exp.setMatColeta(this.matColeta);
        exp.setPrincipio(this.principio);
        return exp;
    }
}
