/*
 * Records SMS log entries and answers count and per-patient queries through a LogSMSDao held in
 * the inherited dao field. The static enviar is the shortcut for recording: it builds a fresh
 * service and hands the bean to the inherited gravaAutoCopiaSemCommit with the INSERT operation.
 * insert sets the supplied code on the bean before the DAO insert. The query methods pass their
 * arguments to the DAO without changing them.
 */
package evtevex.service.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.exportadores.LogSMSBean;
import evtevex.model.dao.exportadores.LogSMSDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class LogSMSService extends AbstractThreadService {

	public LogSMSService() {
		dao = new LogSMSDao();
	}

	/**
	 * Grava um registro de SMS usando a filial do próprio registro.
	 */
	public static void enviar(LogSMSBean bean) throws Exception {
		// A null bean or a bean with no filial is skipped silently: nothing is written and no
		// exception is raised.
		if(bean != null && bean.getFilial() != null) {
			// The bean's own branch code is passed as both the branch and the branch list, so the
			// record is written for that one branch. A filial whose code is null throws
			// NullPointerException here.
			final String filial = bean.getFilial().getCodigo().toString();
			new LogSMSService().gravaAutoCopiaSemCommit(bean, INSERT, filial, filial);
		}
	}

	/**
	 * A bean that is not a LogSMSBean is refused before parsing. The code then becomes a long
	 * through toString, so a null or non-numeric code throws.
	 */
	public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if(!(bean instanceof LogSMSBean)) {
			throw new Exception("Tipo recebido é inválido.");
		}
		((LogSMSBean) bean).setCodigo(Long.parseLong(codigo.toString()));
		((LogSMSDao) dao).insert(bean, filial);
	}

	@Deprecated
	public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
	}

	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Deprecated
	@SuppressWarnings("rawtypes")
	@Override
	public Set load() throws Exception {
		return null;
	}

	@Deprecated
	@SuppressWarnings("rawtypes")
	@Override
	public Set load(String where) throws Exception {
		return null;
	}

	@Deprecated
	@SuppressWarnings("rawtypes")
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Deprecated
	@SuppressWarnings("rawtypes")
	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * The situation codes and start date are forwarded unchanged, and any SQLException from the
	 * DAO propagates to the caller.
	 */
	public int getQuantidadeSms(String codigoFilial, String[] situacoes, Date dataInicial) throws SQLException {
		return ((LogSMSDao) dao).getQuantidadeSms(codigoFilial, situacoes, dataInicial);
	}

	public List<LogSMSBean> getByPacCodigo(String codigoFilial, String codigoPaciente) {
		return ((LogSMSDao) dao).getByPacCodigo(codigoFilial, codigoPaciente);
	}
	
	/**
	 * All three keys, including the requisition, are passed to the DAO's getByPacReqCodigo as
	 * text, unlike the e-mail service, which parses them first.
	 */
	public List<LogSMSBean> getByPacRecCodigo(String codigoFilial, String codigoPaciente, String requisicao) {
		return ((LogSMSDao) dao).getByPacReqCodigo(codigoFilial, codigoPaciente, requisicao);
	}

}
