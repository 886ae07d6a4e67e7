/*
 * Stores and reads the link records of type ReceberPagarRPBean that tie an origin title to a
 * destination title, keyed by filial and the two codes. Only insert, delete, the filtered load and
 * the two keyed get overloads reach the DAO. The single-code get, getVO, the unfiltered loaders
 * and pesquisaVO return null, and update has an empty body, so an existing link cannot be changed
 * through this service.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.ReceberPagarRPBean;
import evtevex.model.dao.financeiro.ReceberPagarRPDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class ReceberPagarRPService extends AbstractThreadService {
	
	public ReceberPagarRPService(){
		// Every DAO access below casts to ReceberPagarRPDao, which holds only because of this
		// assignment.
		dao = new ReceberPagarRPDao();
	}
	
	/**
	 * No bean type check here, unlike the other services; the bean goes to the DAO as it is.
	 */
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((ReceberPagarRPDao)dao).delete(bean, filialPadrao);
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}
	
	/**
	 * The three keys identify one link; the two-key overload below returns every link from that
	 * origin as a list.
	 */
	public AbstractThreadBean get(String filial, String codigoReceberPagarOrigem, String codigoReceberPagarDestino) throws Exception {
		return ((ReceberPagarRPDao)dao).getBean(filial,codigoReceberPagarOrigem,codigoReceberPagarDestino);
	}
	
	public ArrayList<ReceberPagarRPBean> get(String filial, String codigoReceberPagarOrigem) throws Exception {
		return ((ReceberPagarRPDao)dao).getBean(filial,codigoReceberPagarOrigem);
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		((ReceberPagarRPDao)dao).insert(bean, filialPadrao);		
	}

	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set load(String where) throws Exception {
		return ((ReceberPagarRPDao)dao).load(ReceberPagarRPBean.class,where);
	}

	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	@Deprecated
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao,String filiais) throws Exception {
		
	}
	
}
