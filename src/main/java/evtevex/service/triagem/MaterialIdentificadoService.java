/*
 * Routes identified-material writes and lookups to a MaterialIdentificadoDao held in the inherited
 * dao field. insert stamps the caller's code onto the bean before handing it to the DAO with the
 * default branch. update and delete pass the bean and branch straight through, ignoring codigo and
 * filiais. Lookups take a branch, a cell code and a record code, while the deprecated queries
 * return null without reaching the DAO.
 */
package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.MaterialIdentificadoBean;
import evtevex.model.dao.triagem.MaterialIdentificadoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class MaterialIdentificadoService extends AbstractThreadService
{
	public MaterialIdentificadoService()
	{
		// The dao field is inherited, and every working method below casts it to
		// MaterialIdentificadoDao, so assigning another DAO type here makes them throw
		// ClassCastException.
		dao = new MaterialIdentificadoDao();
	}

	/**
	 * The bean must be a MaterialIdentificadoBean and codigo an Integer or null, since both casts
	 * run before anything is written and other types throw ClassCastException.
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
	{
		((MaterialIdentificadoBean)bean).setCodigo((Integer)codigo);
		((MaterialIdentificadoDao)dao).insert(bean, filialPadrao);
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
	{
		((MaterialIdentificadoDao)dao).update(bean, filialPadrao);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
	{
		((MaterialIdentificadoDao)dao).delete(bean, filialPadrao);
	}

	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception
	{
		return null;
	}

	/**
	 * Arguments reach the DAO in the same order: branch, cell code, record code.
	 */
	public AbstractThreadBean getBean(String filial, String codigoCelula, String codigo) throws ThreadDaoException
	{
		return ((MaterialIdentificadoDao)dao).getBean(filial, codigoCelula, codigo);
	}

	public AbstractThreadBean getBeanSomenteNaoRecebidos(String filial, String codigoCelula, String codigo) throws ThreadDaoException
	{
		return ((MaterialIdentificadoDao)dao).getBean(filial, codigoCelula, codigo);
	}

	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception
	{
		return null;
	}

	@Deprecated
	public Set load() throws Exception
	{
		return null;
	}

	@Deprecated
	public Set load(String where) throws Exception
	{
		return null;
	}

	@Deprecated
	public Set loadVO() throws Exception
	{
		return null;
	}

	@Deprecated
	public Set loadVO(String where) throws Exception
	{
		return null;
	}

	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro)
	{
		return null;
	}
}
