package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.dao.estoque.MaterialLoteLanctoEstoqueDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.MaterialLoteLanctoEstoqueVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

/**
 * Classe de serviços do MaterialLoteLanctoEstoqueBean
 */
public class MaterialLoteLanctoEstoqueService extends AbstractThreadService {
	
	/**
	 * Cria o serviço de MaterialLoteLanctoEstoque com o seu dao.
	 */
	public MaterialLoteLanctoEstoqueService() {
		// Every method below casts the inherited dao field to MaterialLoteLanctoEstoqueDao, so it
		// must be created as that type.
		dao = new MaterialLoteLanctoEstoqueDao();
	}
	
	/** (não-Javadoc).
	 * @see evtevex.service.AbstractThreadService#insert(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// Only the bean is validated here. codigo and filiais are ignored, and the dao receives
		// the bean as an AbstractThreadBean plus filialPadrao.
		if (bean == null) 
			throw new Exception("Bean NULL");
		if (!(bean instanceof MaterialLoteLanctoEstoqueBean)) 
			throw new Exception("Bean não é um MaterialLoteLanctoEstoqueBean - " + bean.getClass());
		((MaterialLoteLanctoEstoqueDao)dao).insert(bean, filialPadrao);
	}

	/** (não-Javadoc).
	 * @see evtevex.service.AbstractThreadService#update(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean == null) 
			throw new Exception("Bean NULL");
		if (!(bean instanceof MaterialLoteLanctoEstoqueBean)) 
			throw new Exception("Bean não é um MaterialLoteLanctoEstoqueBean - " + bean.getClass());
		((MaterialLoteLanctoEstoqueDao)dao).update(bean, filialPadrao);
	}

	/** (não-Javadoc).
	 * @see evtevex.service.AbstractThreadService#delete(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override @Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

	@Override @Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override @Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override @Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		// This local variable shadows the field only to avoid repeating the cast.
		MaterialLoteLanctoEstoqueDao dao = (MaterialLoteLanctoEstoqueDao)this.dao;
		return dao.load(MaterialLoteLanctoEstoqueBean.class, where);
	}

	@Override @Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		MaterialLoteLanctoEstoqueDao dao = (MaterialLoteLanctoEstoqueDao)this.dao;
		// The same dao load is used with the VO class, so one where clause serves both the bean
		// and the VO result.
		return dao.load(MaterialLoteLanctoEstoqueVO.class, where);
	}
	
	@Override @Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}
	
	/**
	 * Faz a pesquisa do(s) bean(ns) com base no(s) id(s) passado como parâmetro.<br>
	 *
	 * @param chaves Chaves primária do bean
	 * @return Beans MaterialLoteLanctoEstoqueBean
	 * @throws ThreadDaoException
	 */
	public Set<MaterialLoteLanctoEstoqueBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException  {
		// chaves maps primary key columns to values. The set holds every bean the dao finds for
		// them.
		return ((MaterialLoteLanctoEstoqueDao)dao).getBeans(chaves);
	}

	/**
	 *  Faz a pesquisa do(s) objetoVO(s) com base no(s) id(s) passado como parâmetro.<br>
	 *
	 * @param chaves Chaves primária do bean
	 * @return VOs MaterialLoteLanctoEstoqueVO
	 * @throws ThreadDaoException
	 */
	public Set<MaterialLoteLanctoEstoqueVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException {
		return ((MaterialLoteLanctoEstoqueDao)dao).getVOs(chaves);
	}

	/**
	 * Faz a pesquisa do bean com base no(s) id(s) passado como parâmetro.<br>
	 *
	 * @param chaves Chaves primária do bean
	 * @return Bean MaterialLoteLanctoEstoqueBean
	 * @throws ThreadDaoException
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException  {
		// This is the single-result form of getBeans, using the same chaves map.
		return ((MaterialLoteLanctoEstoqueDao)dao).getBean(chaves);
	}

	/**
	 *  Faz a pesquisa do objetoVO com base no(s) id(s) passado como parâmetro.<br>
	 *
	 * @param chaves Chaves primária do bean
	 * @return VO MaterialLoteLanctoEstoqueVO
	 * @throws ThreadDaoException
	 */
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		// This overloads getVO(String). A call with a String argument resolves to the deprecated
		// getVO(String), which returns null, not to this method.
		return ((MaterialLoteLanctoEstoqueDao)dao).getVO(chaves);
	}
}
