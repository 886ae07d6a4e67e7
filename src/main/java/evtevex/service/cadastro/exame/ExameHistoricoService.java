/*
 * Serves exam history records through an ExameHistoricoDao that the constructor puts in the
 * inherited dao field. Update and delete reject any bean that is not an ExameHistoricoBean by
 * throwing an Exception instead of ignoring it. Lookups by code return what the DAO's getBean and
 * getVO give. The loads without a condition call the conditional versions with null, which take
 * beans from the static AbstractThreadDao.load and VOs from the instance DAO.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameBean;
import evtevex.model.bean.cadastro.exame.ExameHistoricoBean;
import evtevex.model.dao.cadastro.exame.ExameHistoricoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameHistoricoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameHistoricoService extends AbstractThreadService {

	public ExameHistoricoService() {
		super();
		this.dao = new ExameHistoricoDao();
	}
	
	public void delete(final AbstractThreadBean obj, final Object object, final String filialPadrao, String str) throws Exception
	{
		
		// A null argument also fails instanceof, so it raises the same "Tipo recebido é inválido"
		// exception before the DAO is reached.
		if (!(obj instanceof ExameHistoricoBean))
			throw new Exception("Tipo recebido é inválido");
			
		this.dao.delete(obj,filialPadrao);

	}

	public AbstractThreadBean get(final String cod) throws Exception
	{
		return this.dao.getBean(cod);
	}

	@Deprecated
	public AbstractThreadBean get(final String filial, final String cod) throws Exception
	{
		return null;
	}

	public AbstractThreadVO getVO(final String cod) throws Exception
	{
		return this.dao.getVO(cod);
	}

	@Deprecated
	public AbstractThreadVO getVO(final String filial, final String cod) throws Exception
	{
		return null;
	}

	@Deprecated
	public void insert(final AbstractThreadBean obj, final Object object, final String filialPadrao, String str) throws Exception
	{
		if (!(obj instanceof ExameBean))
			throw new Exception("Tipo recebido é inválido");
	}

	public Set load() throws Exception
	{
		// The null condition is passed unchanged to load(where) and from there to the static
		// loader.
		return load(null);
	}

	public Set load(final String where) throws Exception
	{
		return AbstractThreadDao.load(ExameHistoricoBean.class,where);
	}

	public Set loadVO() throws Exception
	{
		return loadVO(null);
	}

	public Set loadVO(final String where) throws Exception
	{
		return this.dao.loadVO(ExameHistoricoVO.class,where);
	}

	public void update(final AbstractThreadBean obj, final Object object, final String filialPadrao, String str) throws Exception
	{
		if (!(obj instanceof ExameHistoricoBean))
			throw new Exception("Tipo recebido é inválido");
			
		this.dao.update(obj,filialPadrao);
	}

	@Deprecated
	public AbstractThreadVO pesquisaVO(final Object owner, final AbstractThreadVO filtro, final String str, final boolean mostrarCadastro)
	{
		return null;
	}
}
