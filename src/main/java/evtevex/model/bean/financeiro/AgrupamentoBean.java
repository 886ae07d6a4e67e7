/*
 * Holds one grouping of ReceberPagarBean titles in memory: an agrupador bean and the set of
 * original titles it gathers. Each of the three fields is marked @FieldTransient, and no setter
 * calls addCampoAlterado, so no change here is recorded as a changed field.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.HashSet;
import java.util.Set;

public class AgrupamentoBean extends AbstractThreadBean {

	@FieldTransient
	private FilialVO filial;
	
	@FieldTransient
	private ReceberPagarBean agrupador;

	@FieldTransient
	private Set<ReceberPagarBean> titulosOriginais = new HashSet<ReceberPagarBean>();

	/**
	 * @return the agrupador
	 */
	public ReceberPagarBean getAgrupador() {
		return agrupador;
	}

	/**
	 * @param agrupador
	 *            the agrupador to set
	 */
	public void setAgrupador(ReceberPagarBean agrupador) {
		this.agrupador = agrupador;
	}

	/**
	 * @return the titulosOriginais
	 */
	public Set<ReceberPagarBean> getTitulosOriginais() {
		return titulosOriginais;
	}

	/**
	 * @param titulosOriginais
	 *            the titulosOriginais to set
	 */
	public void setTitulosOriginais(Set<ReceberPagarBean> titulosOriginais) {
		this.titulosOriginais = titulosOriginais;
	}

	/**
	 * Does nothing once setTitulosOriginais has set the field to null; a title already in the
	 * HashSet (by equals) is not added twice.
	 */
	public void addTituloOriginal(ReceberPagarBean titulo) {
		if (titulosOriginais != null) {
			titulosOriginais.add(titulo);
		}
	}

	public void removeTituloOriginal(ReceberPagarBean titulo) {
		if (titulosOriginais != null) {
			titulosOriginais.remove(titulo);
		}
	}	

	@Override
	public AbstractThreadBean toVO() {
		return null;
	}

}
