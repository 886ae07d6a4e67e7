/*
 * Groups an original ReceberPagarBean title with a set of ReceberPagarBean installments, all held
 * in memory. Every field is @FieldTransient, the class has no table annotation, and unlike the
 * other beans its setters do not call addCampoAlterado.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.HashSet;
import java.util.Set;

public class ParcelamentoBean extends AbstractThreadBean {
	
	@FieldTransient
	private FilialVO filial;
	@FieldTransient
	private ReceberPagarBean tituloOriginal;
	/**
	 * A HashSet, so adding the same installment twice keeps only one copy, as judged by
	 * ReceberPagarBean's equals and hashCode. getParcelas returns this live set, not a copy.
	 */
	@FieldTransient
	private Set<ReceberPagarBean> parcelas = new HashSet<ReceberPagarBean>();
	
	public ReceberPagarBean getTituloOriginal() {
		return tituloOriginal;
	}
	public void setTituloOriginal(ReceberPagarBean tituloOriginal) {
		this.tituloOriginal = tituloOriginal;
	}
	public Set<ReceberPagarBean> getParcelas() {
		return parcelas;
	}
	public void setParcelas(Set<ReceberPagarBean> parcelas) {
		this.parcelas = parcelas;
	}
	/**
	 * Does nothing, instead of throwing, when setParcelas(null) has cleared the set; removeParcela
	 * guards the same way.
	 */
	public void addParcela(ReceberPagarBean titulo){
		if(this.parcelas != null)
			this.parcelas.add(titulo);
	}
	public void removeParcela(ReceberPagarBean titulo){
		if(this.parcelas != null)
			this.parcelas.remove(titulo);
	}
	@Override
	public AbstractThreadBean toVO() {
		return null;
	}

}
