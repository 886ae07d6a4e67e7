/*
 * Reads the items consumed by a material within a kit assembly, filtered by branch, assembly and
 * material code. The single lookup also filters by consumed material code and returns a bean only
 * when exactly one row matches. The list lookup copies the loaded set into an ArrayList, sorts it
 * by the bean's natural order, and returns null when nothing matches.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.MontagemKitConsumidoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Classe de acesso ao banco de dados da classe MontagemKitConsumidoBean
 *
 */
public class MontagemKitConsumidoDao extends AbstractThreadDao {

	/**
	 * Single-code lookups are not supported; this overload and the String-keyed getVO methods
	 * return null.
	 */
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}
	
	/************************************************
	 * Obtém um bean de um consumido em um kit por material
	 ************************************************/
	public AbstractThreadBean getBean(String filial, String codigoMontagem, String codigoMaterial, String codigoConsumido) throws ThreadDaoException {
		
		// All four codes are appended unquoted; together they are expected to identify one row,
		// and zero or duplicate matches give null.
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and mnt_codigo = ").append(codigoMontagem);
		where.append("   and mat_codigo = ").append(codigoMaterial);
		where.append("   and mat_codconsumido = ").append(codigoConsumido);
		
		// pesquisa
		Set material = this.load(MontagemKitConsumidoBean.class, where.toString());
		if (material == null || material.size() == 0 || material.size() > 1) {
			return null;
		} else {
			return (MontagemKitConsumidoBean) material.toArray()[0];
		}
	}
	
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}
	
	/*********************************************************************
	 * Obtem todos os itens consumidos por um material dentro de um Kit
	 *********************************************************************/
	public ArrayList<MontagemKitConsumidoBean> getConsumidosMaterialKit(String filial, String codigoMontagem, String codigoMaterial) throws ThreadDaoException {

		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and mnt_codigo = ").append(codigoMontagem);
		where.append("   and mat_codigo = ").append(codigoMaterial);

		// pesquisa
		ArrayList<MontagemKitConsumidoBean> lista = new ArrayList<MontagemKitConsumidoBean>();
		// The result of load is iterated directly, with no null check of its own.
		Set materiais = this.load(MontagemKitConsumidoBean.class, where.toString());
		Iterator<MontagemKitConsumidoBean> it = materiais.iterator();
		while (it.hasNext()) {
			
			lista.add(it.next());
		}
		if (lista.size() > 0) {
			// The set returned by load has no defined order, so the list is sorted with the bean's
			// compareTo before it is returned.
			Collections.sort(lista);
			return lista;
		} else {
			return null;
		}
	}

	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
