/*
 * Maps table conveniomatricula: rows keyed by branch, convenio and an integer counter, each with a
 * required mascara and operacao string. Setters assign without calling addCampoAlterado. toVO
 * builds a new ConvenioMatriculaBean, not a separate VO class, copying counter, convenio, branch
 * and operation through the getters.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "conveniomatricula")
public class ConvenioMatriculaBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FilialVO filial;
	/**
	 * convenio carries DataBaseMultipleKey in addition to the key, foreign-key and not-null marks
	 * shared with filial.
	 */
	@DataBaseField("con_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private ConvenioVO convenio;
	/**
	 * contador is a boxed Integer, so it can be null before setContador runs; the int accessors
	 * below hide that from callers.
	 */
	@DataBaseField("cma_contador")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private Integer contador;
	@DataBaseField("cma_mascara")
	@DataBaseFieldNotNull
	private String mascara;
	@DataBaseField("cma_operacao")
	@DataBaseFieldNotNull
	private String operacao;

	public String getMascara() {
		return mascara;
	}

	public void setMascara(String mascara) {
		this.mascara = mascara;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	/**
	 * Auto-unboxing applies here: on a fresh bean, with contador still null, this throws
	 * NullPointerException.
	 */
	public int getContador() {
		return contador;
	}

	/**
	 * The int argument is boxed on assignment, so after any call contador is non-null; 0 is stored
	 * as 0, not null.
	 */
	public void setContador(int contador) {
		this.contador = contador;
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Override
	public AbstractThreadBean toVO() {
		// toVO calls getContador first, so it fails with NullPointerException on a bean whose
		// counter was never set, before any other field is copied.
		ConvenioMatriculaBean convenioMatriculaBean = new ConvenioMatriculaBean();
		convenioMatriculaBean.setContador(this.getContador());
		convenioMatriculaBean.setConvenio(this.getConvenio());
		convenioMatriculaBean.setFilial(this.getFilial());
		convenioMatriculaBean.setOperacao(this.getOperacao());
		return convenioMatriculaBean;
	}

}
