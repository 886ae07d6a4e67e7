/*
 * Loads non-conformity sector records, as beans or as VOs, with an SQL where clause. The clause is
 * built either from a column-to-value map or from a branch plus a sector code. Single-record
 * lookups return null unless exactly one row matches, and list lookups return null when nothing
 * matches. getBeans also fills each loaded sector with its users, fetched through
 * SetorNaoConformidadeUsuarioService.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.SetorNaoConformidadeBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.service.cadastro.SetorNaoConformidadeUsuarioService;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SetorNaoConformidadeDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/**
	 * Used only by getBeans, to fetch the users of each loaded sector.
	 */
	private SetorNaoConformidadeUsuarioService	setorNaoConformidadeUsuarioService = new SetorNaoConformidadeUsuarioService();
	
			
	public SetorNaoConformidadeDao(){

	}

	private String whereFilialCodigo(Object filial, String codigo) throws ThreadDaoException{
		// Builds the where clause for one sector within one branch, with both values formatted by
		// getValorParaBanco.
		return " where fil_codigo = " + getValorParaBanco(filial) + " and sna_codigo = " + getValorParaBanco(codigo);
	}

	@Override
	public AbstractThreadBean getBean(Map<String,Object> chaves) throws ThreadDaoException{
		List<String> whe = new ArrayList<String>();
		// Null values are not skipped here: every map entry becomes a column=value condition.
		for(String cha : chaves.keySet())
			whe.add(cha + "=" + getValorParaBanco(chaves.get(cha)));

		String where = " where " + StringUtil.implode(whe, " and ");
		Set aux = this.load(SetorNaoConformidadeBean.class,where);
	
		// Zero matching rows and several matching rows both give null, so a caller cannot tell a
		// missing sector from an ambiguous key.
		if(aux == null || aux.size() == 0 || aux.size() > 1)return null;
		
		return (SetorNaoConformidadeBean)aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String,Object> chaves) throws ThreadDaoException{
		List<String> whe = new ArrayList<String>();
		for(String cha : chaves.keySet())
			whe.add(cha + "=" + getValorParaBanco(chaves.get(cha)));

		String where = " where " + StringUtil.implode(whe, " and ");
		Set aux = this.loadVO(SetorNaoConformidadeVO.class,where);
	
		if(aux == null || aux.size() == 0 || aux.size() > 1)return null;
		
		return (SetorNaoConformidadeVO)aux.toArray()[0];
	}	
	

	

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// The single-code overloads search only within Variaveis.filialPadrao. To look in another
		// branch, use getVO(filial, codigo).
		String where = whereFilialCodigo(Variaveis.filialPadrao, codigo);
		Set setorNaoConformidadeBean = this.loadVO(SetorNaoConformidadeBean.class,where);
		if(setorNaoConformidadeBean == null || setorNaoConformidadeBean.size() == 0 || setorNaoConformidadeBean.size() > 1)return null;
		return (SetorNaoConformidadeBean)setorNaoConformidadeBean.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		String where = whereFilialCodigo(Variaveis.filialPadrao, codigo);
		Set setorNaoConformidadeBean = this.loadVO(SetorNaoConformidadeVO.class,where);
		if(setorNaoConformidadeBean == null || setorNaoConformidadeBean.size() == 0 || setorNaoConformidadeBean.size() > 1)return null;
		return (AbstractThreadVO)setorNaoConformidadeBean.toArray()[0];
	}

	public Collection<? extends SetorNaoConformidadeVO> getVOs(Map<String,Object> chaves) throws ThreadDaoException{
		List<String> whe = new ArrayList<String>();
		for(String cha : chaves.keySet())
			whe.add(cha + "=" + getValorParaBanco(chaves.get(cha)));
		String where = " where " + StringUtil.implode(whe, " and ");
		Set aux = this.loadVO(SetorNaoConformidadeVO.class,where);	
		// An empty result gives null rather than an empty list. Otherwise the rows are copied into
		// a new ArrayList.
		if(aux == null || aux.size() == 0)return null;
		return new ArrayList<SetorNaoConformidadeVO>(aux);
	}
	
	public Collection<? extends SetorNaoConformidadeBean> getBeans(Map<String,Object> chaves) throws Exception{
		List<String> whe = new ArrayList<String>();
		for(String cha : chaves.keySet())
			whe.add(cha + "=" + getValorParaBanco(chaves.get(cha)));

		String where = " where " + StringUtil.implode(whe, " and ");
		Set aux = this.loadVO(SetorNaoConformidadeBean.class,where);
	
		if(aux == null || aux.size() == 0)return null;
		
		ArrayList<SetorNaoConformidadeBean> lista = new ArrayList<SetorNaoConformidadeBean>(aux);		
		
		// carrega os usuarios de cada setor, reaproveitando o mapa de chaves
		for (SetorNaoConformidadeBean setorNaoConformidadeBean : lista) {
			
			// The caller's map is cleared and refilled here. After the call it holds the keys of
			// the last sector, not the original filter, which was already used by the query above.
			chaves.clear();
			chaves.put("fil_codigo",setorNaoConformidadeBean.getFilial().getCodigo());
			chaves.put("nac_codigo",setorNaoConformidadeBean.getNaoConformidade().getCodigo());
			chaves.put("sna_codigo",setorNaoConformidadeBean.getCodigo());
			// The same list instance is set as both the temporary user list and the current user
			// list, so a change made through one is seen through the other.
			List listaSetorNaoConformidadeBean = (List) setorNaoConformidadeUsuarioService.getBeans(chaves);			
			setorNaoConformidadeBean.setNaoConformidadeUsuarioBeansTemp(listaSetorNaoConformidadeBean);
			setorNaoConformidadeBean.setNaoConformidadeUsuarioBeans(listaSetorNaoConformidadeBean);	
		}		
		
		return lista;
	}


	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		String where = whereFilialCodigo(filial, codigo);
		Set setorNaoConformidadeBean = this.loadVO(SetorNaoConformidadeVO.class,where);
		if(setorNaoConformidadeBean == null || setorNaoConformidadeBean.size() == 0 || setorNaoConformidadeBean.size() > 1)return null;
		return (AbstractThreadVO)setorNaoConformidadeBean.toArray()[0];
	}

}
