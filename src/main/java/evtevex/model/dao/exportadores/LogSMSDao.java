/*
 * Reads SMS log rows from the logsms table. It counts messages by optional branch, situation and
 * start day, and it lists sent messages for a patient, optionally narrowed to one request. The
 * list queries parse the numeric codes before querying, run the SQL through Conexao and map each
 * row with montaBean. montaBean resolves branch, patient and request through the service fields.
 * The interface lookups either return null or, for getBean(String), delegate to getBean(Map),
 * which returns null.
 */
package evtevex.model.dao.exportadores;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.exportadores.LogSMSBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogSMSDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{
	
	/**
	 * montaBean uses these for every row: each row triggers a filial and a paciente lookup, plus a
	 * requisicao lookup when req_codigo is set.
	 */
	FilialService filialService = new FilialService();
	PacienteService pacienteService = new PacienteService();
	RequisicaoService requisicaoService = new RequisicaoService();

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// The keys are the default branch from Variaveis and the given code. The map overload
		// returns null, so this method does too.
		HashMap<String, Object> chaves = new HashMap<String, Object>();

		chaves.put("filial", Variaveis.filialPadrao);
		chaves.put("codigo", codigo);
		
		return getBean(chaves);
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves)throws ThreadDaoException {
		return null;
	}

	/**
	 * A non-numeric branch code throws NumberFormatException before any query runs. An
	 * SQLException from the query reaches the caller, and the statement is still closed in
	 * finally.
	 */
	public int getQuantidadeSms(String codigoFilial, String[] situacoes, Date dataInicial) throws SQLException {
		// Each filter is added only when given, and " and " is inserted only once the where text
		// is non-empty. With no filters the count covers the whole table. Example: branch " 3 ",
		// situations {"A","B"} and a date give fil_codigo = 3 and sms_situacao IN ('A', 'B') and
		// date_trunc('day', sms_datahora) >= '<yyyy-MM-dd>'.
		StringBuilder bufWhere = new StringBuilder();
		StringBuilder buf = new StringBuilder();
		buf.append(" select count(*) as qtde ");
		buf.append("   from logsms ");
		if(!Funcoes.textoVazio(codigoFilial)) {
			bufWhere.append(" fil_codigo = " + Integer.parseInt(codigoFilial.trim()));
		}
		if(situacoes != null) {
			if(!Funcoes.textoVazio(bufWhere.toString())) {
				bufWhere.append(" and ");
			}
			bufWhere.append(" sms_situacao IN (");
			for(int i = 0; i<situacoes.length; i++) {
				if(i>0) {
					bufWhere.append(", ");
				}
				// Single quotes inside a situation are doubled, so the value stays one SQL
				// literal. String.valueOf turns a null element into the text null.
				bufWhere.append("'" + String.valueOf(situacoes[i]).replace("'", "''") + "'");
			}
			bufWhere.append(") ");
		}
		if(dataInicial != null) {
			if(!Funcoes.textoVazio(bufWhere.toString())) {
				bufWhere.append(" and ");
			}
			// date_trunc drops the time of sms_datahora, so every message from the start day
			// itself is counted.
			bufWhere.append(" date_trunc('day', sms_datahora) >= '" + Funcoes.formataData("yyyy-MM-dd", dataInicial) + "' ");
		}
		if(!Funcoes.textoVazio(bufWhere.toString())) {
			buf.append(" where " + bufWhere.toString());
		}
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		try {
			rs = Conexao.executeQuery(st, buf.toString());
			// When there is no row the method returns 0; otherwise it returns the count column
			// qtde.
			if(!rs.next()){
				return 0;
			} else {
				return rs.getInt("qtde");
			}
	    } finally{
			Conexao.fecharStatement(st);
	    }
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)	throws ThreadDaoException {
		return null;
	}

	/**
	 * Only messages with ExportaSMS's sent situation code are returned. Both codes are trimmed and
	 * parsed before the try, so a blank or non-numeric code throws to the caller. Failures while
	 * querying or reading rows are reported through ErrorLogger, and the return in finally hands
	 * back whatever rows were read.
	 */
	public List<LogSMSBean> getByPacCodigo(String codigoFilial, String codigoPaciente) {
		List<LogSMSBean> result = new ArrayList<LogSMSBean>();
		StringBuilder builder = new StringBuilder();
		builder.append("select fil_codigo, sms_codigo, sms_datahora, sms_situacao, sms_mensagemerro, sms_mensagem, sms_origem, sms_dataenvio, sms_id, pac_codigo, req_codigo, sms_celular ");
		builder.append("from logsms ");
		builder.append("where fil_codigo = " + Integer.parseInt(codigoFilial.trim()));
		builder.append(" and pac_codigo = " + Long.parseLong(codigoPaciente.trim()));
		builder.append(" and sms_situacao = '"+ExportaSMS.SituacaoSMS.TIPO_SMS_SITUACAO_ENVIADO.getCodigo());
		builder.append("'");
		ResultSet rs = null;
		Statement st = null;
		LogSMSBean bean = null;
		try {
			st = Conexao.getStatement();
			rs = Conexao.executeQuery(st, builder.toString());
			while (rs.next()) {
				bean = montaBean(rs);
				result.add(bean);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		} finally {
			if (st != null) {
				Conexao.fecharStatement(st);
			}
			return result;
		}
	}

	/**
	 * Works like getByPacCodigo, with an added req_codigo filter. Only the patient code is trimmed
	 * here, so the branch and request codes must be bare digits, or Integer.parseInt throws before
	 * the query runs.
	 */
	public List<LogSMSBean> getByPacReqCodigo(String codigoFilial, String codigoPaciente, String codigoRequisicao) {
		List<LogSMSBean> result = new ArrayList<LogSMSBean>();
		StringBuilder builder = new StringBuilder();
		builder.append("select fil_codigo, sms_codigo, sms_datahora, sms_situacao, sms_mensagemerro, sms_mensagem, sms_origem, sms_dataenvio, sms_id, pac_codigo, req_codigo, sms_celular ");
		builder.append("from logsms ");
		builder.append(" where fil_codigo = " + Integer.parseInt(codigoFilial));
		builder.append(" and pac_codigo = " + Long.parseLong(codigoPaciente.trim()));
		builder.append(" and sms_situacao = '"+ExportaSMS.SituacaoSMS.TIPO_SMS_SITUACAO_ENVIADO.getCodigo()+"'");
		builder.append(" and req_codigo =  " + Integer.parseInt(codigoRequisicao));
		ResultSet rs = null;
		Statement st = null;
		LogSMSBean bean = null;
		try {
			st = Conexao.getStatement();
			rs = Conexao.executeQuery(st, builder.toString());
			while (rs.next()) {
				bean = montaBean(rs);
				result.add(bean);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		} finally {
			if (st != null) {
				Conexao.fecharStatement(st);
			}
			return result;
		}
	}
	
	/**
	 * The dispatch date is read with getDate and the creation time with getTimestamp. Any
	 * exception is printed, and the return in finally yields the bean filled up to the failing
	 * column.
	 */
	private LogSMSBean montaBean(ResultSet rs) {
		LogSMSBean bean = new LogSMSBean();
		try {
			bean.setCelular(rs.getString("sms_celular"));
			bean.setCodigo(rs.getLong("sms_codigo"));
			bean.setDataEnvio(rs.getDate("sms_dataenvio"));
			bean.setDataHora(rs.getTimestamp("sms_datahora"));
			bean.setFilial((FilialVO) filialService.getVO(rs.getString("fil_codigo")));
			bean.setMensagem(rs.getString("sms_mensagem"));
			bean.setMensagemErro(rs.getString("sms_mensagemerro"));
			bean.setOrigem(rs.getString("sms_origem"));
			bean.setPaciente((PacienteVO) pacienteService.getVO(rs.getString("pac_codigo")));
			// The request is looked up by the row's fil_codigo and req_codigo only when req_codigo
			// is not null.
			if (rs.getString("req_codigo") != null) {
				Map<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo", rs.getString("fil_codigo"));
				chaves.put("req_codigo", rs.getString("req_codigo"));
				bean.setRequisicao((RequisicaoVO) requisicaoService.getVO(chaves));
			}
			bean.setSituacao(rs.getString("sms_situacao"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return bean;
		}
	}
}
