/*
 * Maps a row of materialalternativo, keyed by filial and the string mal_codigo, which points to an
 * optional material. It also holds three in-memory flags marked @FieldTransient. Unlike the other
 * beans, its setters only assign their fields and never call addCampoAlterado. Instances sort by
 * codigo, and toVO and toBean each copy the three mapped fields into a new object.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialAlternativoVO;
import evtevex.model.vo.estoque.MaterialVO;

@DataBaseTable("materialalternativo")
public class MaterialAlternativoBean extends AbstractThreadBean implements Comparable{

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("mal_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String codigo;
	
	@DataBaseField("mat_codigo")
	@DataBaseForeignKey
	private MaterialVO material;
	
	@FieldTransient
	private boolean inserir = false;
	
	@FieldTransient
	private boolean alterar = false;
	
	@FieldTransient
	private boolean removido = false;

	public MaterialAlternativoBean() {
		
	}

	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * This setter assigns the field only; it makes no addCampoAlterado call, and neither does any
	 * other setter in this class.
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public MaterialVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialVO material) {
		this.material = material;
	}

	public boolean isInserir() {
		return inserir;
	}

	public void setInserir(boolean inserir) {
		this.inserir = inserir;
	}

	public boolean isAlterar() {
		return alterar;
	}

	public void setAlterar(boolean alterar) {
		this.alterar = alterar;
	}

	public boolean isRemovido() {
		return removido;
	}

	public void setRemovido(boolean removido) {
		this.removido = removido;
	}
	
	/**
	 * Compares codigo strings lexicographically, so "A10" sorts before "A2". A null argument or an
	 * argument of another type returns -1. A null codigo on either this bean or the argument
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(Object o) {
		if(o != null && o instanceof MaterialAlternativoBean) {
			return this.codigo.compareTo(((MaterialAlternativoBean)o).getCodigo());
		}
		return -1;
	}

	@Override
	public AbstractThreadVO toVO() {
		MaterialAlternativoVO vo = new MaterialAlternativoVO();
		vo.setCodigo(codigo);
		vo.setFilial(filial);
		vo.setMaterial(material);
		return vo;
	}

	/**
	 * Returns a fresh bean that is given the same codigo, filial and material references. Its
	 * transient flags start out false rather than copying this bean's flags.
	 */
	public AbstractThreadBean toBean() {
		MaterialAlternativoBean bean = new MaterialAlternativoBean();
		bean.setCodigo(codigo);
		bean.setFilial(filial);
		bean.setMaterial(material);
		return bean;
	}

}
