/*
 * Represents one row of contacorrente, tagged with filial and reduzido as the key. It has optional
 * references to two CentroCustoVO (debito and credito) and two PlanoContaVO (despesa and receita),
 * plus an inativa flag and a tipo. It implements raw Comparable, so the objects can be sorted by
 * conta. Of the setters, only setPlanoDespesa also calls the inherited addCampoAlterado. toString
 * returns reduzido as text.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("contacorrente")
public class ContaCorrenteVO extends AbstractThreadVO implements Comparable {

	@DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

	@DataBaseField("cco_reduzido")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer reduzido;

    @DataBaseField("cco_conta")
    private String conta;

    /**
     * Debito and credito both map to CentroCustoVO but to separate columns. None of the four
     * accounting references is tagged not-null.
     */
    @DataBaseField("ccu_reduzidodebito")
    @DataBaseForeignKey
    private CentroCustoVO centroDebito;

    @DataBaseField("ccu_reduzidocredito")
    @DataBaseForeignKey
    private CentroCustoVO centroCredito;
    
    @DataBaseField("plc_reduzidodespesa")
    @DataBaseForeignKey
    private PlanoContaVO planoDespesa;
    
    @DataBaseField("plc_reduzidoreceita")
    @DataBaseForeignKey
    private PlanoContaVO planoReceita;
    
    /**
     * GetInativa returns the stored Boolean as-is, so callers may get null, not a false default.
     */
    @DataBaseField("cco_inativa")
    private Boolean inativa;
    
    @DataBaseField("cco_tipo")
    private String tipo;
    
    public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Boolean getInativa() {
		return inativa;
	}

	public void setInativa(Boolean inativa) {
		this.inativa = inativa;
	}

	public PlanoContaVO getPlanoDespesa() {
		return planoDespesa;
	}
	

    /**
     * Equal reduzido values compare as 0 before conta is looked at. A null conta on either side, or
     * an argument that is not a ContaCorrenteVO, also gives 0. Otherwise the order follows
     * String.compareTo on conta. Both reduzido values must be non-null for the unboxing to work.
     */
    @Override
	public int compareTo(Object o) {
		if(o instanceof ContaCorrenteVO){
			ContaCorrenteVO aux = (ContaCorrenteVO) o;
			// This check comes first, so two accounts with the same reduzido compare as equal
			// whatever their conta values are.
			if (aux.getReduzido().intValue() == this.reduzido.intValue()){
				return 0;
			}
			if (this.conta == null || aux.getConta() == null){
				return 0;
			}
			// The order is character by character: for conta "1.10" against "1.9", the comparison
			// stops at '1' versus '9' and returns a negative value, so "1.10" sorts first.
			return this.conta.compareTo(aux.getConta()); 
		}
		return 0;
	}

	public PlanoContaVO getPlanoReceita() {
		return planoReceita;
	}

	public CentroCustoVO getCentroDebito() {
		return centroDebito;
	}

	public CentroCustoVO getCentroCredito() {
		return centroCredito;
	}


	public void setPlanoDespesa(PlanoContaVO planoDespesa) {
		this.planoDespesa = planoDespesa;
		// No other setter in this class makes this call, so only changes to planoDespesa are
		// recorded through addCampoAlterado, under the name "planoDespesa".
		addCampoAlterado("planoDespesa");
	}


	public void setPlanoReceita(PlanoContaVO planoReceita) {
		this.planoReceita = planoReceita;
	}

	public void setCentroDebito(CentroCustoVO centroDebito) {
		this.centroDebito = centroDebito;
	}


	public void setCentroCredito(CentroCustoVO centroCredito) {
		this.centroCredito = centroCredito;
	}

	public FilialVO getFilial() {
		return filial;
	}
	
	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}
	
	public Integer getReduzido() {
		return reduzido;
	}

	public void setReduzido(Integer reduzido) {
		this.reduzido = reduzido;
	}

	public String getConta() {
		return conta;
	}

	public void setConta(String conta) {
		this.conta = conta;
	}
	
	public String toString(){
		return String.valueOf(reduzido);
	}
	
}
