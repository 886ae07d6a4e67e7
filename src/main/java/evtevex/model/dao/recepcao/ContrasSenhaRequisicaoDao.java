/*
 * Stores and reads contrassenharequisicao rows. The map-keyed getBean and getVO join every entry
 * into an and-ed where clause and return a record only when exactly one row matches, while the
 * other lookups always return null. inserirContrassenhaPagamentoMinimo writes a new row of type M
 * through ConexaoTemporaria. atualizarContrassenhaRequisicao stamps the generating user and time
 * on an existing row through Conexao. Both write methods execute their statement before calling
 * arquivaSQL.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.ContrasSenhaRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContrasSenhaRequisicaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/**
	 * Type code written to cse_tipo by the minimum-payment insert.
	 */
	public static final String CONTRASSENHA_PAGAMENTOMINIMO = "M";
	public static final String CONTRASSENHA_EXAME = "E";

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList();
		for (String chave : chaves.keySet()) {
			// Unlike AgendamentoDao, null values are not skipped here, so every key becomes a
			// condition.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		Set aux = load(ContrasSenhaRequisicaoBean.class, " where " + StringUtil.implode(wheres, " and "));
		// Zero and several matches both give null, so a caller cannot tell a missing row from a
		// key set that matches more than one.
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		return (ContrasSenhaRequisicaoBean) aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		Set aux = loadVO(ContrasSenhaRequisicaoVO.class, " where " + StringUtil.implode(wheres, " and "));
		if (aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		return (ContrasSenhaRequisicaoVO) aux.toArray()[0];
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * Inserts one row whose thirteen values follow the column list above in the same order. Codes
	 * come from the record's nested objects and the timestamp is the moment of the call. A
	 * SQLException from getting the statement or executing it reaches the caller.
	 */
	public void inserirContrassenhaPagamentoMinimo(ContrasSenhaRequisicaoVO contrassenhaRequisicaoVO) throws SQLException {
		Statement st = ConexaoTemporaria.getStatement();
		StringBuilder buf = new StringBuilder();

		buf.append("insert into contrassenharequisicao(");
		buf.append("fil_codigo, cse_codigo, pac_codigo, con_codigo, med_conselho,");
		buf.append("med_crm, med_uf, usr_codigo, cse_datahora, ");
		buf.append("cse_valorbalcao, cse_tipo, cse_totalrequisicao, cse_valorpagorequisicao)");

		buf.append(" values(");
		buf.append(contrassenhaRequisicaoVO.getFilial().getCodigo()).append(",");
		buf.append(contrassenhaRequisicaoVO.getContrasSenha().getCodigo()).append(",");
		buf.append(contrassenhaRequisicaoVO.getPaciente().getCodigo()).append(",");
		buf.append(contrassenhaRequisicaoVO.getConvenio().getCodigo()).append(",");
		// The doctor fields and the user code go through getValorParaBanco, while the branch,
		// contrassenha, patient and insurer codes are appended raw.
		buf.append(getValorParaBanco(String.valueOf(contrassenhaRequisicaoVO.getMedico().getConselho()))).append(",");
		buf.append(getValorParaBanco(String.valueOf(contrassenhaRequisicaoVO.getMedico().getCrm()))).append(",");
		buf.append(getValorParaBanco(String.valueOf(contrassenhaRequisicaoVO.getMedico().getUf()))).append(",");
		buf.append(getValorParaBanco(String.valueOf(contrassenhaRequisicaoVO.getUsuario().getCodigo()))).append(",");
		// The current time is formatted as yyyy-MM-dd HH:mm:ss and quoted as a literal.
		buf.append("'").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("',");
		// The requisition total fills cse_valorbalcao here and also cse_totalrequisicao two values
		// below.
		buf.append(contrassenhaRequisicaoVO.getValorTotalRequisicao()).append(",");
        buf.append("'").append(CONTRASSENHA_PAGAMENTOMINIMO).append("',");
        buf.append(contrassenhaRequisicaoVO.getValorTotalRequisicao()).append(",");
        buf.append(contrassenhaRequisicaoVO.getValorPago()).append(")");

        ConexaoTemporaria.execute(st, buf.toString());
        ConexaoTemporaria.arquivaSQL();
	}

	/**
	 * Sets the generating user and the current time on the row identified by filial and senha.
	 * Both keys are appended unquoted, so they must already be valid SQL values. The branch code
	 * is passed along to Conexao.execute.
	 */
	public void atualizarContrassenhaRequisicao(String filial, String senha, String usuario) throws SQLException {
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append(" update contrassenharequisicao set usr_codgerada = ").append(getValorParaBanco(String.valueOf(usuario))).append(",");
		buf.append(" cse_datahoragerada = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("'");
		buf.append(" where fil_codigo = ").append(filial);
		buf.append(" and cse_codigo = ").append(senha);
		Conexao.execute(filial, st, buf.toString());
		Conexao.arquivaSQL();
	}
}
