package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameAgrupaConvenioBean;
import evtevex.model.dao.cadastro.exame.ExameAgrupaConvenioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameAgrupaConvenioVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Servico do relacionamento de conjuntos de convenio de exame
 * por exame
 */
public class ExameAgrupaConvenioService extends AbstractThreadService {

	/**
	 * Construtor
	 */
	public ExameAgrupaConvenioService() {
		super();
		// All writes and loadVO in this service use this DAO instance.
		this.dao = new ExameAgrupaConvenioDao();
	}
	
	/**
	 * Insere Agrupa no Exame
	 * 
	 * @param exameAgrupaCon Agrupa que esta sendo incluido
	 * @param filialPadrao Filial para uso
	 * @param filiais Nao sera utilizado
	 */
	public void insert(AbstractThreadBean exameAgrupaCon, Object obj, String filialPadrao, String filiais) throws Exception {
		// A null or differently typed bean falls through without an exception. A caller cannot
		// tell a skipped insert from one that was done.
		if (exameAgrupaCon instanceof ExameAgrupaConvenioBean)
			dao.insert(exameAgrupaCon, filialPadrao);
	}
	
	/**
	 * Atualiza
	 * 
	 * @param exameAgrupaCon Agrupa que esta sendo atualizado
	 * @param filialPadrao Filial para uso
	 * @param filiais Nao sera utilizado
	 */
	public void update(AbstractThreadBean exameAgrupaCon, Object obj, String filialPadrao, String filiais) throws Exception {
		// Same silent skip as insert. Only the bean and filialPadrao are passed to the DAO.
		if (exameAgrupaCon instanceof ExameAgrupaConvenioBean)
			dao.update(exameAgrupaCon, filialPadrao);
	}
	
	/**
	 * Remove Agrupa do Exame
	 * 
	 * @param exameAgrupaCon Agrupa que esta sendo excluido
	 * @param filialPadrao Filial para uso
	 * @param filiais Nao sera utilizado
	 */
	public void delete(AbstractThreadBean exameAgrupaCon, Object obj, String filialPadrao, String filiais) throws Exception {
		// Same type guard as insert. A mismatched bean leaves the row in place without error.
		if (exameAgrupaCon instanceof ExameAgrupaConvenioBean)
			dao.delete(exameAgrupaCon, filialPadrao);
	}

	/**
	 * Lista ExameAgrupaConvenio
	 * 
	 * @param where Condicao para o SQL
	 */
	public Set load(String where) throws Exception {
		// The condition reaches the static loader unchanged and yields ExameAgrupaConvenioBean
		// objects, not VOs.
		return AbstractThreadDao.load(ExameAgrupaConvenioBean.class,where);
	}

	/**
	 * Lista ExameAgrupaConvenioVO
	 * 
	 * @param where Condicao para o SQL
	 */
	public Set loadVO(String where) throws Exception {
		return this.dao.loadVO(ExameAgrupaConvenioVO.class,where);
	}

	//Metodos necessarios, mas que nunca serao utilizados aqui
	public Set load() throws Exception {
		// Returns null, not an empty set.
		return null;
	}

	public Set loadVO() throws Exception {
		return null;
	}

	public AbstractThreadBean get(String cod) throws Exception {
		return null;
	}

	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO filtro, String path, boolean uteis) {
		return null;
	}

	public AbstractThreadBean getVO(String cod) throws Exception {
		return null;
	}


}
