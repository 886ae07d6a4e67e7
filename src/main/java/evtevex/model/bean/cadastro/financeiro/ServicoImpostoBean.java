/*
 * Represents one row of the servicoimposto table, linking a service to a named tax with three
 * numeric values. Its key has three parts: filial, servico and imposto. Each setter passes its
 * field's Java name to addCampoAlterado before assigning, and toVO copies all six fields into a
 * ServicoImpostoVO.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.ServicoImpostoVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;

@DataBaseTable("servicoimposto")
public class ServicoImpostoBean extends AbstractThreadBean {
    
    /**
     * Fields here are package-private, so classes in the same package can set them directly and
     * bypass the addCampoAlterado call the setters make.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    FilialVO filial;
    
    @DataBaseField("svc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    ServicoVO servico;
    
    /**
     * Third key part, and the only one stored as a plain string rather than a value object.
     */
    @DataBaseField("sim_imposto")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    String imposto;
    
    /**
     * The three Double columns carry no not-null mark, so each may be null, and the getters return
     * them as stored.
     */
    @DataBaseField("sim_valorinicial")
    Double valorInicial;
    
    @DataBaseField("sim_valorfinal")
    Double valorFinal;
    
    @DataBaseField("sim_valoraplicar")
    Double valorAplicar;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        addCampoAlterado("filial");
        this.filial = filial;
    }

    public ServicoVO getServico() {
        return servico;
    }

    public void setServico(ServicoVO servico) {
        addCampoAlterado("servico");
        this.servico = servico;
    }

    public String getImposto() {
        return imposto;
    }

    public void setImposto(String imposto) {
        addCampoAlterado("imposto");
        this.imposto = imposto;
    }

    public Double getValorInicial() {
        return valorInicial;
    }

    public void setValorInicial(Double valorInicial) {
        addCampoAlterado("valorInicial");
        this.valorInicial = valorInicial;
    }

    public Double getValorFinal() {
        return valorFinal;
    }

    public void setValorFinal(Double valorFinal) {
        addCampoAlterado("valorFinal");
        this.valorFinal = valorFinal;
    }

    public Double getValorAplicar() {
        return valorAplicar;
    }

    public void setValorAplicar(Double valorAplicar) {
        addCampoAlterado("valorAplicar");
        this.valorAplicar = valorAplicar;
    }

    @Override
    public AbstractThreadBean toVO() {
        // Unlike ServicoBean.toVO, this carries every persisted field across, not just the key.
        ServicoImpostoVO vo = new ServicoImpostoVO();
        vo.setFilial(filial);
        vo.setImposto(imposto);
        vo.setServico(servico);
        vo.setValorAplicar(valorAplicar);
        vo.setValorFinal(valorFinal);
        vo.setValorInicial(valorInicial);
        return vo;
    } 
    
}
