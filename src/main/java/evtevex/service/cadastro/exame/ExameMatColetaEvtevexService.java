package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameAgrupaConvenioBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaEvtevexBean;
import evtevex.model.dao.cadastro.exame.ExameMatColetaEvtevexDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaEvtevexVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Writes only to the default branch. A bean of any other type is ignored rather than rejected.
 */
public class ExameMatColetaEvtevexService extends AbstractThreadService {

	public ExameMatColetaEvtevexService() {
		this.dao = new ExameMatColetaEvtevexDao();
	} // fim do construtor ExameMatColetaEvtevexService()
	

	/**
	 * The if has no braces, so only the DAO call below is conditional.
	 */
	public void insert(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
		if(bean instanceof ExameMatColetaEvtevexBean)
			this.dao.insert(bean, filialPadrao);
	} // fim do insert()
	

	/**
	 * Updates only in the default branch, and only for an ExameMatColetaEvtevexBean.
	 */
	public void update(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
		if(bean instanceof ExameMatColetaEvtevexBean) {
			this.dao.update(bean, filialPadrao);
		} // fim do if
	} // fim do update()
	

	/**
	 * Deletes only in the default branch, and only for an ExameMatColetaEvtevexBean.
	 */
	public void delete(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
		if(bean instanceof ExameMatColetaEvtevexBean) {
			this.dao.delete(bean, filialPadrao);
		} // fim do if
	} // fim do delete()
	

	public Set load(String sql) throws Exception {
		return AbstractThreadDao.load(ExameMatColetaEvtevexBean.class, sql);
	} // fim do load()
	

	public Set loadVO(String sql) throws Exception {
		return this.dao.loadVO(ExameMatColetaEvtevexVO.class, sql);
	} // fim do loadVO()
	

	/**
	 * Always returns null.
	 */
	public AbstractThreadVO pesquisaVO(Object auxiliar, AbstractThreadVO bean, String titulo, boolean iniciarPesquisa) {
		return null;
	} // fim do pesquisaVO()
	

	/**
	 * Always returns null.
	 */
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
	

	public Set loadVO() throws Exception {
		return null;
	} // fim do loadVO()
	
} // fim da classe ExameMatColetaEvtevexService
