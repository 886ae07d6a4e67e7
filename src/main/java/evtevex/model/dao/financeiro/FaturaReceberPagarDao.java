/*
 * Reads rows that link a fatura to receivable or payable entries, and returns a single bean only
 * when exactly one row matches. That row can be found by filial, fatura and entry codes or by a
 * map of columns to values. Two list methods gather the entries of a fatura's type 'F' rows and
 * drop entries that are missing or cancelled. One returns the ReceberPagarVO held by each row; the
 * other reloads each as a full ReceberPagarBean through ReceberPagarService. Every VO lookup here
 * returns null, so data comes out only as beans.
 */
package evtevex.model.dao.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.financeiro.FaturaReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FaturaReceberPagarDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

	public AbstractThreadBean getBean(String filial, String codigoFatura, String codigoReceberPagar) throws ThreadDaoException {
		String where = " where fil_codigo = " + numero(filial) + " and fat_codigo = " + numero(codigoFatura) + " and rpg_codigo = " + numero(codigoReceberPagar);
		Set fats = this.load(FaturaReceberPagarBean.class, where);
		// Exactly one matching row is required; none or several give null.
		if(fats != null && fats.size() != 0 && fats.size() <= 1){
			return (FaturaReceberPagarBean)fats.toArray()[0];
		}
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()){
			// Keys are used verbatim as column names, values pass through getValorParaBanco, and
			// the terms are joined with " and ".
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set faturasRecPag = this.load(FaturaReceberPagarBean.class, where);
		if(faturasRecPag != null && faturasRecPag.size() != 0 && faturasRecPag.size() <= 1){
			return (AbstractThreadBean)faturasRecPag.toArray()[0];
		}
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}
	
	public ArrayList<ReceberPagarVO> getListaPreviasFaturamento(String codigoFilial, String codigoFatura) throws ThreadDaoException{
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(numero(codigoFilial));
		where.append("   and fat_codigo = ").append(numero(codigoFatura));
		where.append("   and frp_tipo = '").append("F").append("' ");
		Set faturasRecPag = this.load(FaturaReceberPagarBean.class, where.toString());
		// No matching row returns null, while rows that are all filtered out below return an empty
		// list, so callers must handle both.
		if(faturasRecPag != null && faturasRecPag.size() != 0){
			ArrayList<ReceberPagarVO> listaPreviasFaturamento = new ArrayList<ReceberPagarVO>(); 
			for (Object aux : faturasRecPag) {
				if(aux instanceof FaturaReceberPagarBean){
					FaturaReceberPagarBean beanAux = (FaturaReceberPagarBean)aux;
					// An entry with a cancellation date is skipped, so a fatura whose 'F' entries
					// were all cancelled yields an empty list.
					if(beanAux.getReceberPagar() != null && beanAux.getReceberPagar().getDataCancelado() == null){
						listaPreviasFaturamento.add(beanAux.getReceberPagar());
					}
				}
			}
			// The list follows the Set's iteration order, not a sort by code.
			return listaPreviasFaturamento;
		}
		return null;
	}
	
	public ArrayList<ReceberPagarBean> getListaPreviasFaturamentoBean(String codigoFilial, String codigoFatura) throws Exception{
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(numero(codigoFilial));
		where.append("   and fat_codigo = ").append(numero(codigoFatura));
		where.append("   and frp_tipo = '").append("F").append("' ");
		Set faturasRecPag = this.load(FaturaReceberPagarBean.class, where.toString());
		if(faturasRecPag != null && faturasRecPag.size() != 0){
			// A single service instance serves every row in the loop.
			ReceberPagarService serviceRecPag = new ReceberPagarService();
			ArrayList<ReceberPagarBean> listaPreviasFaturamento = new ArrayList<ReceberPagarBean>(); 
			for (Object aux : faturasRecPag) {
				if(aux instanceof FaturaReceberPagarBean){
					FaturaReceberPagarBean beanAux = (FaturaReceberPagarBean)aux;
					if(beanAux.getReceberPagar() != null && beanAux.getReceberPagar().getDataCancelado() == null){
						// Reloads the entry by its filial code and its own code, so both must be
						// set on the VO. An entry the service returns as null is dropped instead
						// of failing the whole list.
						ReceberPagarBean recPagBean = (ReceberPagarBean)serviceRecPag.get(beanAux.getReceberPagar().getFilial().getCodigo().toString(), beanAux.getReceberPagar().getCodigo().toString());
						if(recPagBean != null){
							listaPreviasFaturamento.add(recPagBean);
						}
					}
				}
			}
			return listaPreviasFaturamento;
		}
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

	private static String numero(String valor) {
		return valor == null ? null : new BigDecimal(valor.trim()).toPlainString();
	}

}
