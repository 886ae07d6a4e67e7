/*
 * Represents one row of conversaounidade, pairing a source and a destination unit of measure
 * within a filial, together with a factor and an operation string. The three references together
 * form the key. Setters assign first and then pass the field's Java name to addCampoAlterado, and
 * toVO builds a ConversaoUnidadeVO from the key alone.
 */
package evtevex.model.bean.cadastro.material;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.material.ConversaoUnidadeVO;
import evtevex.model.vo.estoque.UnidadeMedidaVO;

@DataBaseTable("conversaounidade")
public class ConversaoUnidadeBean extends AbstractThreadBean {
    
    /**
     * Destination unit, in column unm_coddestino; the source unit below uses unm_codigo, so the
     * two UnidadeMedidaVO fields differ only by column name.
     */
    @DataBaseField("unm_coddestino")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private UnidadeMedidaVO destino;
    
    @DataBaseField("unm_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private UnidadeMedidaVO unidadeMedida;
    
    /**
     * Neither fator nor operacao is marked not-null, and toVO copies neither.
     */
    @DataBaseField("cun_fator")
    private Double fator;
    
    @DataBaseField("cun_operacao")
    private String operacao;
    
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial; 

    public UnidadeMedidaVO getDestino() {
        return destino;
    }

    public void setDestino(UnidadeMedidaVO destino) {
        this.destino = destino;
        addCampoAlterado("destino");
    }

    public UnidadeMedidaVO getUnidadeMedida() {
        return unidadeMedida;
    }

    public void setUnidadeMedida(UnidadeMedidaVO unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
        addCampoAlterado("unidadeMedida");
    }

    public Double getFator() {
        return fator;
    }

    public void setFator(Double fator) {
        this.fator = fator;
        addCampoAlterado("fator");
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
        addCampoAlterado("operacao");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    @Override
    public AbstractThreadBean toVO() {
        // fator and operacao are left unset on the returned object, so callers that need them must
        // read the bean itself.
        ConversaoUnidadeVO cun = new ConversaoUnidadeVO();
        cun.setDestino(destino);
        cun.setFilial(filial);        
        cun.setUnidadeMedida(unidadeMedida);
        return cun;
    }
    
}
