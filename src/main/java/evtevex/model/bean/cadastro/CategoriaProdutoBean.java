/*
 * Maps table categoriaprodutoalimentos: a category keyed by branch and integer code cpl_codigo,
 * with a description. Its setters assign without calling addCampoAlterado. toVO copies code,
 * branch and description into a new CategoriaProdutoVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.CategoriaProdutoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("categoriaprodutoalimentos")
public class CategoriaProdutoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	/**
	 * codigo is both part of the primary key and the DataBaseMostImportantKey. As an Integer, it
	 * stays null until setCodigo runs, even though it is marked not-null.
	 */
	@DataBaseField("cpl_codigo")
	@DataBasePrimaryKey
	@DataBaseMostImportantKey
	@DataBaseFieldNotNull
	private Integer codigo;
	@DataBaseField("cpl_descricao")
	private String descricao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Override
	public AbstractThreadBean toVO() {
		CategoriaProdutoVO cid = new CategoriaProdutoVO();
		cid.setCodigo(this.codigo);
		cid.setFilial(this.filial);
		cid.setDescricao(this.descricao);
		return cid;
	}
	
	

}
