/*
 * Reads e-mail log rows from the logemail table and turns each one into a LogEmailBean, with its
 * branch, patient and request resolved through the service fields. Both list queries build a where
 * clause of column=value pairs from a map, run it through Conexao and pass each row to
 * extraiLogEmail. getBean(Map) goes through the inherited load instead, and keeps a result only
 * when exactly one bean matches. The other interface lookups return null.
 */
package evtevex.model.dao.exportadores;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.exportadores.LogEmailBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogEmailDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/**
	 * These services are shared by every row that extraiLogEmail builds. Each row costs one filial
	 * lookup and one paciente lookup, plus a requisicao lookup when the row has a request.
	 */
	FilialService filialService = new FilialService();
	PacienteService pacienteService = new PacienteService();
	RequisicaoService requisicaoService = new RequisicaoService();
	
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		// Each map key is used as a column name, and its value is rendered by getValorParaBanco.
		// The pairs are joined with and in the map's iteration order, so {fil_codigo, pac_codigo}
		// gives where fil_codigo=<value> and pac_codigo=<value>.
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()){
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(LogEmailBean.class, where);
		// Zero matches and more than one match both give null, so a caller cannot tell an
		// ambiguous key from a missing row.
		if(aux==null || aux.size()==0 || aux.size()>1){
			return null;
		}else{
			return (LogEmailBean) aux.toArray()[0];
		}
	}
	
	/**
	 * The single-code and map-based VO lookups are not served by this DAO and return null.
	 */
	@Deprecated
	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		return null;
	}
	
	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}
	
	@Deprecated
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}


	/**
	 * The branch-plus-code VO lookup is not served here either and returns null.
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}
	
	/**
	 * Builds the where clause the same way as getBean(Map), but reads the rows directly and
	 * returns every match. An SQL or row error is printed, and the rows gathered so far are
	 * returned, so a failure looks like a short or empty list.
	 */
	public List<LogEmailBean> getBeanByPacCodigo(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		StringBuilder sql = new StringBuilder();
		sql.append("select fil_codigo, ema_codigo, ema_situacao, pac_codigo, req_codigo, ema_anexo, ema_extensao, ema_datahora, ema_email, ema_mensagem, ema_assunto, ema_origem "); 
		sql.append("from logemail ");
		sql.append(where);
		ResultSet rs = null;
		ArrayList<LogEmailBean> beans = new ArrayList<LogEmailBean>();
		try{
			Statement st = Conexao.getStatement();
			rs = Conexao.executeQuery(st, sql);
			while(rs.next()) {
				beans.add(extraiLogEmail(rs));
			}
			Conexao.fecharStatement(st);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}
	
	/**
	 * Runs the same query as getBeanByPacCodigo. If it fails, the stack trace is printed, and the list
	 * holds only the rows read before it.
	 */
	public List<LogEmailBean> getBeanByPacReqCodigo(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for(String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		StringBuilder sql = new StringBuilder();
		sql.append("select fil_codigo, ema_codigo, ema_situacao, pac_codigo, req_codigo, ema_anexo, ema_extensao, ema_datahora, ema_email, ema_mensagem, ema_assunto, ema_origem "); 
		sql.append("from logemail ");
		sql.append(where);
		ResultSet rs = null;
		ArrayList<LogEmailBean> beans = new ArrayList<LogEmailBean>();
		try{
			Statement st = Conexao.getStatement();
			rs = Conexao.executeQuery(st, sql);
			while(rs.next()) {
				beans.add(extraiLogEmail(rs));
			}
			Conexao.fecharStatement(st);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}
	
	/**
	 * Reads one row into a bean. An exception from any column or service lookup is printed, and
	 * because the return sits in finally, the bean comes back with only the setters reached before
	 * the failure applied.
	 */
	private LogEmailBean extraiLogEmail(ResultSet rs) {
		LogEmailBean bean = new LogEmailBean();
		try {
			bean.setAssunto(rs.getString("ema_assunto"));
			bean.setCodigo(rs.getLong("ema_codigo"));
			bean.setDataHora(rs.getTimestamp("ema_datahora"));
			bean.setEma_extensao(rs.getString("ema_extensao"));
			bean.setEmail(rs.getString("ema_email"));
			bean.setFilial((FilialVO)filialService.getVO(rs.getString("fil_codigo")));
			bean.setMensagem(rs.getString("ema_mensagem"));
			bean.setPaciente((PacienteVO)pacienteService.getVO(rs.getString("pac_codigo")));
			bean.setOrigem(rs.getString("ema_origem"));
			// The request is looked up only when req_codigo is present, keyed by the row's own
			// fil_codigo and req_codigo. Otherwise the requisicao property stays unset.
			if(rs.getString("req_codigo") != null) {
				Map<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo", rs.getString("fil_codigo"));
				chaves.put("req_codigo", rs.getString("req_codigo"));
				bean.setRequisicao((RequisicaoVO)requisicaoService.getVO(chaves));
			}
			bean.setSituacao(rs.getString("ema_situacao"));
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			return bean;
		}
	}
}
