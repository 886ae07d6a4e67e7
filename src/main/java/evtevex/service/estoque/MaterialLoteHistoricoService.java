package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteHistoricoBean;
import evtevex.model.dao.estoque.MaterialLoteDao;
import evtevex.model.dao.estoque.MaterialLoteHistoricoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Hashtable;
import java.util.Set;

/**
 * Classe de serviços do MaterialLoteHistoricoBean
 */
public class MaterialLoteHistoricoService extends AbstractThreadService {
	
	/**
	 * Cria o serviço de MaterialLoteHistorico com o seu dao.
	 */
	public MaterialLoteHistoricoService() {
		// insert casts the inherited dao field to MaterialLoteHistoricoDao, so it must be created
		// as that type.
		dao = new MaterialLoteHistoricoDao();
	}

	/** (não-Javadoc).
	 * @see evtevex.service.AbstractThreadService#insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean == null) 
			throw new Exception("Bean NULL");
		if (!(bean instanceof MaterialLoteHistoricoBean)) 
			throw new Exception("Bean não é um MaterialLoteHistoricoBean - " + bean.getClass());
		// codigo must be an Integer, because the cast below throws ClassCastException for any
		// other type.
		if (codigo == null)
			throw new Exception("Código NULL");
		MaterialLoteHistoricoBean matLoteHist = (MaterialLoteHistoricoBean)bean;
		// The filial is required because its code, not filialPadrao, is the filial argument passed
		// to the dao. A filial with a null code throws on toString().
		if (matLoteHist.getFilial() == null)
			throw new Exception("Filial NULL");
		// A history row is always inserted with a MaterialLote set.
		if (matLoteHist.getMaterialLote() == null)
			throw new Exception("MaterialLote NULL");
		// This overwrites any code already on the bean with the one supplied by the caller.
		matLoteHist.setCodigo((Integer)codigo);
		((MaterialLoteHistoricoDao)dao).insert(matLoteHist, matLoteHist.getFilial().getCodigo().toString());
	}

	/** (não-Javadoc).
	 * @see evtevex.service.AbstractThreadService#update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
	 */
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean == null) 
			throw new Exception("Bean NULL");
		if (!(bean instanceof MaterialLoteHistoricoBean)) 
			throw new Exception("Bean não é um MaterialLoteHistoricoBean - " + bean.getClass());
		((MaterialLoteHistoricoDao)dao).update(bean, filialPadrao);
	}

	/** (não-Javadoc).
	 * @see evtevex.service.AbstractThreadService#delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
	 */
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return null;
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}
	
	/**
	 * Pesquisa do histórico de lotes do material; não implementada, sempre retorna null.<br>
	 *
	 * @param owner
	 * @param codigoMaterial
	 * @return null
	 */
	public Hashtable pesquisaMaterialLoteHistoricoVO(Object owner, int codigoMaterial) {
		return null;
	}

}
