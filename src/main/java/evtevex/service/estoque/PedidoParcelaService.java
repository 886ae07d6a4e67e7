package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.PedidoParcelaBean;
import evtevex.model.dao.estoque.PedidoParcelaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Service for the instalments of an order. Only the lookup by branch, order and instalment, the
 * where-based load, insert, update and the per-order list and removal do any work. The deprecated
 * overrides do nothing or return null.
 */
public class PedidoParcelaService extends AbstractThreadService{

	/**
	 * Construtor da classe;
	 *
	 */
	public PedidoParcelaService(){
		dao = new PedidoParcelaDao();
	}

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	/**
	 * Retorna a parcela referente ao código da filial, pedido, e parcela;
	 * @param filial
	 * @param codigo
	 * @param codigoParcela
	 * @return
	 * @throws Exception
	 */
	public AbstractThreadBean get(String filial, String codigo, String codigoParcela) throws Exception {
		PedidoParcelaDao dao = (PedidoParcelaDao) super.dao;
		// Each code goes through codigoNumerico first, so only a whole number reaches the where
		// text. A blank or non-numeric code throws NumberFormatException before any query runs.
		Set lista = dao.load(PedidoParcelaBean.class, " where fil_codigo = " + codigoNumerico(filial) + " and ped_codigo = " + codigoNumerico(codigo) + " and pep_codigo = " + codigoNumerico(codigoParcela));
		AbstractThreadBean bean = null;
		// A null or empty set gives null. If several rows match, the first in the set's iteration
		// order is returned.
		if (lista != null){
			Iterator<PedidoParcelaBean> it = (Iterator<PedidoParcelaBean>)lista.iterator();
			if (it.hasNext()){
				bean = it.next(); 
			}
		}		
		return bean;
	}
	
	/**
	 * Converte o código informado para sua forma numérica;
	 * @param valor
	 * @return
	 */
	private static String codigoNumerico(String valor) {
		// Trimming and parsing drop spaces and leading zeros, so " 007 " becomes "7". A null value
		// throws NullPointerException.
		return String.valueOf(Long.parseLong(valor.trim()));
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	/**
	 * codigo and filiais are not used; the DAO receives only the bean and the default branch.
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		((PedidoParcelaDao)dao).insert(bean, filialPadrao);		
	}

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}
	
	@Override
	public Set load(String where) throws Exception{
		PedidoParcelaDao dao = (PedidoParcelaDao) super.dao;		
		return dao.load(PedidoParcelaBean.class, where);
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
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
	public void update(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		((PedidoParcelaDao)dao).update(bean, filialPadrao);
	}
	
	/**
	 * Retorna a lista das parcelas de um pedido, identificado pela filial e pelo codigo do pedido. O retorno se o ArrayList de PedidoParcela
	 * @param filial
	 * @param codigo
	 * @return
	 * @throws Exception 
	 */
	public ArrayList<PedidoParcelaBean> getParcelasPedido(String filial, String codigo) throws Exception{
		return ((PedidoParcelaDao)dao).getParcelasPedido(filial, codigo);
	}
	
	
	/**
	 * Remove as parcelas de um pedido;
	 * @param filial
	 * @param codigo
	 * @throws SQLException 
	 */
	public void removeParcelasPedido(String filial, String codigo) throws SQLException{
		((PedidoParcelaDao)dao).removeParcelasPedido(filial, codigo);
	}

}
