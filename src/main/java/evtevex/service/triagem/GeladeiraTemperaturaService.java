/*
 * Service for GeladeiraTemperatura records that type-checks beans and passes them with the filial
 * to a GeladeiraTemperaturaDao. Lookups by code and filtered loads go straight to the dao, and the
 * no-argument loads reuse the filtered ones with a null filter. pesquisaVO opens a
 * FrmPesquisaService restricted to the default branch and hands it this service, returning the
 * record chosen there.
 */
package evtevex.service.triagem;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.GeladeiraTemperaturaBean;
import evtevex.model.dao.triagem.GeladeiraTemperaturaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * The Class GeladeiraTemperaturaService.
 */
public class GeladeiraTemperaturaService extends AbstractThreadService{

	/**
	 * Instantiates a new geladeira temperatura service.
	 */
	public GeladeiraTemperaturaService() {
		// Every dao call in this class goes through this instance of GeladeiraTemperaturaDao.
		dao = new GeladeiraTemperaturaDao();
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#delete(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		// A null bean also fails this instanceof check, so delete, insert and update all reject it
		// with the same message.
		if (!(bean instanceof GeladeiraTemperaturaBean)) {
			throw new Exception("Tipo recebido \u00e9 inv\u00e1lido");
		}

		dao.delete(bean, filial);
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#get(java.lang.String)
	 */
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		// The code string is handed to the dao unchanged; no type check or parsing happens here.
		return dao.getBean(codigo);
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#getVO(java.lang.String)
	 */
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return dao.getVO(codigo);
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#insert(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		if (!(bean instanceof GeladeiraTemperaturaBean)) {
			throw new Exception("Tipo recebido \u00e9 inv\u00e1lido");
		}
		GeladeiraTemperaturaBean gtb = (GeladeiraTemperaturaBean) bean;
		// codigo must be an Integer, or the cast throws ClassCastException before anything is
		// written.
		gtb.setCodigo((Integer)codigo);
		try {
			dao.insert(gtb, filial);
		} catch (ThreadDaoException e) {
			// Callers get a plain Exception holding only the dao's message, with no cause
			// attached.
			throw new Exception(e.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#load()
	 */
	@Override
	public Set load() throws Exception {
		// Passes a null filter on to the dao, which decides what an absent where clause means.
		return load(null);
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#load(java.lang.String)
	 */
	@Override
	public Set load(String where) throws Exception {
		return dao.load(GeladeiraTemperaturaBean.class, where);
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO()
	 */
	@Override
	public Set loadVO() throws Exception {
		return loadVO(null);
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO(java.lang.String)
	 */
	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(GeladeiraTemperaturaBean.class, where);
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#pesquisaVO(java.lang.Object, evtevex.model.vo.AbstractThreadVO, java.lang.String, boolean)
	 */
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
			String titulo, boolean mostrarCadastro) {
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
		// Code and description are registered as the two searchable columns, and the initial
		// filter is set on the description column.
		tela.adicionaCampo("codigo", "C\u00f3digo", 1, "", 3, 75);
		tela.adicionaCampo("descricao", "Descri\u00e7\u00e3o", 0, "", 2, 0);
		tela.setFiltroInicial("Descri\u00e7\u00e3o", 2);
		// Results are limited to the branch in Variaveis.filialPadrao, whose value is concatenated
		// straight into the filter text.
		tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
		tela.setService(this);
		tela.setVisible(true);
		// The selected record is read only after setVisible returns, so the caller receives
		// whatever the screen reports as chosen at that point.
		return tela.getRegistroSelecionado();
	}
	
	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#update(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		if (!(bean instanceof GeladeiraTemperaturaBean)) {
			throw new Exception("Tipo recebido \u00e9 inv\u00e1lido");
		}

		// codigo and filiais are ignored; the bean goes to the dao as is.
		dao.update(bean, filial);
	}
}
