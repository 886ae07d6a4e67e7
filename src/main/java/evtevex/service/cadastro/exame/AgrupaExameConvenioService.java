package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.AgrupaExameConvenioBean;
import evtevex.model.dao.cadastro.exame.AgrupaExameConvenioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.AgrupaExameConvenioVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Serviço para controle de AgrupaExameConvenio
 */
public class AgrupaExameConvenioService extends AbstractThreadService {

	/**
	 * Construtor
	 */
	public AgrupaExameConvenioService() {
		super();
		// Every insert, update, delete and loadVO call in this service goes through this DAO, so
		// it is assigned here before the service is used.
		this.dao = new AgrupaExameConvenioDao();
	}
	
	/**
	 * Insere Exames do Agrupador Conv
	 * 
	 * @param agrupaConvenio Agrupador
	 * @param filialPadrao Filial para utilização
	 * @param filiais Filiais para controle (não utilizado)
	 * @exception Exception Exceção gerada
	 */
	public void insert(AbstractThreadBean agrupaConvenio, Object object, String filialPadrao, String filiais) throws Exception {
		// Only AgrupaExameConvenioBean reaches the DAO. Any other type, or null, is skipped
		// silently with no exception and nothing written. The object and filiais arguments are
		// never read.
		if (agrupaConvenio instanceof AgrupaExameConvenioBean)
			dao.insert(agrupaConvenio, filialPadrao);
	}
	
	/**
	 * Atualiza Exames do Agrupador Conv
	 * 
	 * @param agrupaConvenio Agrupador
	 * @param filialPadrao Filial para utilização
	 * @param filiais Filiais para controle (não utilizado)
	 * @exception Exception Exceção gerada
	 */
	public void update(AbstractThreadBean agrupaConvenio, Object object, String filialPadrao, String filiais) throws Exception {
		if (agrupaConvenio instanceof AgrupaExameConvenioBean)
			dao.update(agrupaConvenio, filialPadrao);
	}
	
	/**
	 * Exclui Exames do Agrupador Conv
	 * 
	 * @param agrupaConvenio Agrupador
	 * @param filialPadrao Filial para utilização
	 * @param filiais Filiais para controle (não utilizado)
	 * @exception Exception Exceção gerada
	 */
	public void delete(AbstractThreadBean agrupaConvenio, Object object, String filialPadrao, String filiais) throws Exception {
		if (agrupaConvenio instanceof AgrupaExameConvenioBean)
			dao.delete(agrupaConvenio, filialPadrao);
	}

	/**
	 * Returns null, not an empty set, so callers must null-check or use load(String) to get rows.
	 */
	public Set load() throws Exception {
		return null;
	}
	
	public Set load(String where) throws Exception {
		// Uses the static loader with the bean class rather than this.dao. The where condition is
		// passed on unchanged.
		return AbstractThreadDao.load(AgrupaExameConvenioBean.class,where);
	}

	public Set loadVO() throws Exception {
		return null;
	}

	public Set loadVO(String where) throws Exception {
		// Unlike load(String), this goes through the instance DAO and returns
		// AgrupaExameConvenioVO objects.
		return this.dao.loadVO(AgrupaExameConvenioVO.class,where);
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
