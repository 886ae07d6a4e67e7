/*
 * Holiday records are read and written through a FeriadoDao that the constructor stores in the
 * inherited dao field. Insert, update and delete pass a FeriadoBean and the branch code to that
 * DAO, and do nothing for any other bean type. Loading works only in the filtered form. getFeriado
 * splits a Date into day, month and year and asks the DAO for the holiday bean that matches them
 * for one branch.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.FeriadoBean;
import evtevex.model.dao.cadastro.FeriadoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.FeriadoVO;
import evtevex.service.AbstractThreadService;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FeriadoService extends AbstractThreadService {

	public FeriadoService() {
		this.dao = new FeriadoDao();
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof FeriadoBean) {
			this.dao.delete(bean, filial);
		}
	}

	@Override
	public Set load() throws Exception {
		return null;
	}
	
	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(FeriadoBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}
	
	@Override
	public Set loadVO(String where) throws Exception {
		return this.dao.loadVO(FeriadoVO.class, where);
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof FeriadoBean) {
			this.dao.insert(bean, filial);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof FeriadoBean) {
			this.dao.update(bean, filial);
		}
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}
	
	public AbstractThreadBean getBean(Map<String, Object> map) throws ThreadDaoException {
		return ((FeriadoDao)this.dao).getBean(map);
	}

	/**
	 * Returns the holiday for the given branch on the given day, or null without calling the DAO
	 * when either argument is null.
	 */
	public AbstractThreadBean getFeriado(String filial, Date dia) throws ThreadDaoException {
		if (filial!=null && dia!=null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dia);
			
			int iDay 	= cal.get(Calendar.DATE);
			// Calendar.MONTH counts from 0, so January gives 0 and is stored as 1 to line up with
			// the month extracted from fer_dia.
			int iMonth 	= cal.get(Calendar.MONTH) + 1;
			int iYear 	= cal.get(Calendar.YEAR);
			
			// Fixed holidays match any year; the others only the given year
			Map<String, Object> mapChaves = new HashMap<String, Object>();
			mapChaves.put("fil_codigo", filial);
			mapChaves.put("extract('day' from fer_dia)", iDay);
			mapChaves.put("extract('month' from fer_dia)", iMonth);
			// The year is written into the expression text and the key is paired with true, so a
			// row from another year still matches when fer_fixo is set.
			mapChaves.put("(fer_fixo or extract('year' from fer_dia) = "+iYear+")", true);
			
			return ((FeriadoDao)this.dao).getBean(mapChaves);
		} else {
			return null;
		}
	}
}
