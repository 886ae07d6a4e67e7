package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameLayoutBean;
import evtevex.model.dao.cadastro.exame.ExameLayoutDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameLayoutVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Writes layout records only to the default branch. No secondary branch list is built here.
 */
public class ExameLayoutService extends AbstractThreadService {

	public ExameLayoutService() {
		this.dao = new ExameLayoutDao();
	} // fim do construtor ExameLayoutService()
	

	/**
	 * Only an ExameLayoutBean is inserted. Any other bean is ignored without error, unlike the
	 * services that throw "Objeto inválido."
	 */
	public void insert(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
		if(bean instanceof ExameLayoutBean) {
			this.dao.insert(bean, filialPadrao);
		} // fim do if
	} // fim do insert()
	

	/**
	 * Only an ExameLayoutBean is updated, and only in the default branch. Other bean types are
	 * ignored without error.
	 */
	public void update(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
		if(bean instanceof ExameLayoutBean) {
			this.dao.update(bean, filialPadrao);
		} // fim do if
	} // fim do update()
	

	/**
	 * Only an ExameLayoutBean is deleted, and only in the default branch. Other bean types are
	 * ignored without error.
	 */
	public void delete(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
		if(bean instanceof ExameLayoutBean) {
			this.dao.delete(bean, filialPadrao);
		} // fim do if
	} // fim do delete()
	

	public Set load(String sql) throws Exception {
		return AbstractThreadDao.load(ExameLayoutBean.class, sql);
	} // fim do load()
	

	public Set loadVO(String sql) throws Exception {
		return this.dao.loadVO(ExameLayoutVO.class, sql);
	} // fim do loadVO()
	

	/**
	 * Always returns null.
	 */
	public AbstractThreadVO pesquisaVO(Object auxiliar, AbstractThreadVO bean, String titulo, boolean iniciarPesquisa) {
		return null;
	} // fim do pesquisaVO()
	

	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	} // fim do get()
	

	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	} // fim do getVO()
	

	/**
	 * Always returns null.
	 */
	public Set load() throws Exception {
		return null;
	} // fim do load()
	

	/**
	 * Always returns null.
	 */
	public Set loadVO() throws Exception {
		return null;
	} // fim do loadVO()
	
} // fim da classe ExameLayoutService
