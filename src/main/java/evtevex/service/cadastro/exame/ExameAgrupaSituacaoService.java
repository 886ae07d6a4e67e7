package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameAgrupaSituacaoBean;
import evtevex.model.dao.cadastro.exame.ExameAgrupaSituacaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameAgrupaSituacaoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Servico do relacionamento de conjuntos de situacoes de exame
 * por exame
 */
public class ExameAgrupaSituacaoService extends AbstractThreadService {

	/**
	 * Construtor
	 */
	public ExameAgrupaSituacaoService() {
		super();
		// All writes and loadVO in this service use this DAO instance.
		this.dao = new ExameAgrupaSituacaoDao();
	}
	
	/**
	 * Insere Agrupa no Exame
	 * 
	 * @param exameAgrupaSit Agrupa que esta sendo incluido
	 * @param filialPadrao Filial para uso
	 * @param filiais Nao sera utilizado
	 */
	public void insert(AbstractThreadBean exameAgrupaSit, Object obj, String filialPadrao, String filiais) throws Exception {
		// A null or differently typed bean falls through without an exception. A caller cannot
		// tell a skipped insert from one that was done.
		if (exameAgrupaSit instanceof ExameAgrupaSituacaoBean)
			dao.insert(exameAgrupaSit, filialPadrao);
	}
	
	/**
	 * Atualiza
	 * 
	 * @param exameAgrupaSit Agrupa que esta sendo atualizado
	 * @param filialPadrao Filial para uso
	 * @param filiais Nao sera utilizado
	 */
	public void update(AbstractThreadBean exameAgrupaSit, Object obj, String filialPadrao, String filiais) throws Exception {
		// Same silent skip as insert. Only the bean and filialPadrao are passed to the DAO.
		if (exameAgrupaSit instanceof ExameAgrupaSituacaoBean)
			dao.update(exameAgrupaSit, filialPadrao);
	}
	
	/**
	 * Remove Agrupa do Exame
	 * 
	 * @param exameAgrupaSit Agrupa que esta sendo excluido
	 * @param filialPadrao Filial para uso
	 * @param filiais Nao sera utilizado
	 */
	public void delete(AbstractThreadBean exameAgrupaSit, Object obj, String filialPadrao, String filiais) throws Exception {
		// Same type guard as insert. A mismatched bean leaves the row in place without error.
		if (exameAgrupaSit instanceof ExameAgrupaSituacaoBean)
			dao.delete(exameAgrupaSit, filialPadrao);
	}

	/**
	 * Lista ExameAgrupaSituacao
	 * 
	 * @param where Condicao para o SQL
	 */
	public Set load(String where) throws Exception {
		// The condition reaches the static loader unchanged and yields ExameAgrupaSituacaoBean
		// objects, not VOs.
		return AbstractThreadDao.load(ExameAgrupaSituacaoBean.class,where);
	}

	/**
	 * Lista ExameAgrupaSituacaoVO
	 * 
	 * @param where Condicao para o SQL
	 */
	public Set loadVO(String where) throws Exception {
		return this.dao.loadVO(ExameAgrupaSituacaoVO.class,where);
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
