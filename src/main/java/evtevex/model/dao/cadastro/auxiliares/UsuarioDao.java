/*
 * Reads and writes rows of the usuario table by building SQL text and running it through Conexao
 * statements. The lookups go through the inherited load and loadVO with a case-insensitive where
 * on usr_codigo. They yield a result only when exactly one row matches. The check methods run
 * single-row queries that compare a collector code or password inside SQL and return a boolean.
 * The insert and update methods build one statement, run it for the default branch, then pass the
 * same SQL text to integracaoFiliais, which logs it once per branch returned by IntegracaoUtil;
 * every method closes its statement in a finally block.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Conexao;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class UsuarioDao extends AbstractThreadDao {

	public UsuarioDao() {
		super();
	}

	/**
	 * Returns null both when no row matches and when more than one does, so a caller cannot tell
	 * the two apart; codes stored as "abc" and "ABC" both match upper('abc') and give null.
	 */
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// a codigo starting with E' is already escaped for the database
		codigo = codigo.startsWith("E'") ? codigo : StringUtil.textoDBEscape(codigo);
		UsuarioBean bean = null;
		// UPPER on both sides makes the match case-insensitive; codigo already carries its quotes
		// from the escape step, so none are added around it here.
		String where = " where UPPER(usr_codigo) = upper(" + codigo + ")";
		Set usuarios = load(UsuarioBean.class, where);
		if (usuarios != null && usuarios.size() != 0) {
			if (usuarios.size() > 1) {
				return null;
			}
			bean = (UsuarioBean) usuarios.toArray()[0];
		}
		return bean;
	}

	/**
	 * Same lookup as getBean but through loadVO, with the same null on zero or several matches.
	 */
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		codigo = codigo.startsWith("E'") ? codigo : StringUtil.textoDBEscape(codigo);
		UsuarioVO vo = null;
		String where = " where UPPER(usr_codigo) = upper(" + codigo + ")";
		Set usuarios = loadVO(UsuarioVO.class, where);
		if (usuarios != null && usuarios.size() != 0) {
			if (usuarios.size() > 1) { return null; }
			vo = (UsuarioVO) usuarios.toArray()[0];
		}
		return vo;
	}

	/**
	 * @deprecated
	 */
	public void insert(AbstractThreadBean bean, String filial) {    	
	}

	/**
	 * @deprecated
	 */
	public void update(AbstractThreadBean bean, String filial) {
	}

	/**
	 * @deprecated
	 */
	public void delete(AbstractThreadBean bean, String filial) {
	}

	/**
	 * Counts active users holding the given collector code and returns true when that count is
	 * above zero; a non-null codigoUsuario leaves that user's own row out of the count.
	 */
	public boolean verificaCodigoColetadorUsuario(String codigoUsuario, String codigoColetador) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select count(1) as qtde ");
		buf.append("   from usuario ");
		buf.append("  where usr_codcoletor = '").append(StringUtil.textoDB(codigoColetador)).append("' ");
		// A null usr_inativo counts as active, because "not null" alone evaluates to null in SQL
		// and would drop such rows.
		buf.append("  	and (not usr_inativo or usr_inativo is null) ");

		if (codigoUsuario != null) {
			buf.append("    and usr_codigo <> '").append(StringUtil.textoDB(codigoUsuario)).append("' ");
		}

		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			if (rs.next()) {
				return rs.getInt("qtde") > 0;
			} else {
				return false;
			}
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * True only when an active user with this code has a collector code that passes both emptiness
	 * checks; an unknown or inactive user gives false. The code is matched without the upper()
	 * used by the lookups.
	 */
	public boolean usuarioTemSenhaColetador(String codigoUsuario) throws SQLException {
		boolean retorno = false;

		StringBuilder buf = new StringBuilder();
		buf.append(" select usr_codcoletor ");
		buf.append("   from usuario ");
		buf.append("  where usr_codigo = '").append(StringUtil.textoDB(codigoUsuario)).append("' ");
		buf.append("  	and (not usr_inativo or usr_inativo is null) ");

		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			if (rs.next()) {
				retorno = (!DBUtil.campoNull(rs.getString("usr_codcoletor"))) && (!Funcoes.textoVazio(rs.getString("usr_codcoletor")));
			}
		} finally {
			Conexao.fecharStatement(st);
		}

		return retorno;
	}

	/**
	 * The comparison runs in SQL, so usr_senha = <escaped senha> comes back as a boolean column
	 * and the stored password is never read into Java. An unknown login gives no row and false,
	 * and a null usr_senha makes the comparison null, which getBoolean reads as false.
	 */
	public boolean verificaSenhaUsuario(String login, String senha) throws Exception {
		StringBuilder buf = new StringBuilder();
		buf.append(" select usr_senha = ").append(StringUtil.textoDBEscape(senha)).append(" as senhaValida ");
		buf.append("   from usuario ");
		buf.append("  where upper(usr_codigo) = upper(").append(StringUtil.textoDBEscape(login)).append(")");

		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			if (rs.next()) {
				return rs.getBoolean("senhaValida");
			} else {
				return false;
			}
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Same pattern as verificaSenhaUsuario, but against usr_codcoletor, and the login is compared
	 * without upper().
	 */
	public boolean verificaSenhaColetadorUsuario(String login, String senha) throws Exception {
		StringBuilder buf = new StringBuilder();
		buf.append(" select usr_codcoletor = ").append(StringUtil.textoDBEscape(senha)).append(" as senhaValida ");
		buf.append("   from usuario ");
		buf.append("  where usr_codigo = ").append(StringUtil.textoDBEscape(login));

		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			if (rs.next()) {
				return rs.getBoolean("senhaValida");
			} else {
				return false;
			}
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Builds one UPDATE whose column list depends on isJanelaUsuario. The password and alteraSenha
	 * are written in every case. A non-zero tpu_codigo rewrites the full profile; tpu_codigo 0
	 * only stamps the password date and, when codColetor is non-null, the collector code.
	 */
	public void atualizaUsuario(UsuarioVO usuario, String filialPadrao) throws Exception {
		Statement st = Conexao.getStatement();
		try {
		StringBuilder buf = new StringBuilder("update usuario set ");

		buf.append("usr_senha = '");
		buf.append(StringUtil.textoDB(usuario.getSenha()));
		buf.append("',");

		buf.append("usr_alterasenha = ");
		buf.append(usuario.isAlteraSenha());
		buf.append(",");

		// For example, a VO with tpuCodigo 3 and no certificate data gets no usr_certificado
		// columns, while tpuCodigo 0 goes straight to usr_dataultimasenha = current_timestamp.
		if (this.isJanelaUsuario(usuario)) {
			buf.append("usr_nome = '");
			buf.append(StringUtil.textoDB(usuario.getNome()));
			buf.append("',");

			buf.append("tpu_codigo = ");
			buf.append(usuario.getTpuCodigo());
			buf.append(",");

			buf.append("usr_assinatura = '");
			buf.append(StringUtil.textoDB(usuario.getAssinatura()));
			buf.append("',");

			buf.append("usr_foto = '");
			buf.append(StringUtil.textoDB(usuario.getFoto()));
			buf.append("',");

			buf.append("usr_assinaturaweb = '");
			buf.append(StringUtil.textoDB(usuario.getAssinaturaWeb()));
			buf.append("',");

			buf.append("usr_codcoletor = '");
			buf.append(StringUtil.textoDB(usuario.getCodColetor()));
			buf.append("',");

			buf.append("fil_codigo = ");
			buf.append(usuario.getFilial().getCodigo());
			buf.append(",");

			buf.append("usr_mensagemweb = ");
			buf.append(usuario.isMensagemWeb());
			buf.append(",");

			buf.append("usr_inativo = ");
			buf.append(usuario.isInativo());
			buf.append(",");
			
			buf.append("usr_digital = '");
			buf.append(StringUtil.textoDB(usuario.getDigital()));
			// No trailing comma here, because each optional column after this point starts with
			// its own leading comma.
			buf.append("'");
			buf.append(", usr_textoassinaturadigital = '").append(StringUtil.textoDB(usuario.getTextoAssinaturaDigital())).append("'");

			// A null dataInativo writes SQL null, so clearing the date in the VO clears it in the
			// row.
			if (this.adicionarDataInativo(usuario)) {
				buf.append(",usr_datainativo = '");
				buf.append(usuario.getDataInativoDB());
				buf.append("'");
			} else {
				buf.append(",usr_datainativo = null ");
			}

			if (this.adicionarCertificado(usuario)) {
				// These three values are appended with no quotes or escaping, so the getters must
				// return text that is already valid as SQL values.
				buf.append(",usr_certificado = ");
				buf.append(usuario.getCertificado());
				buf.append(",");

				buf.append("usr_senhacertificado = ");
				buf.append(usuario.getSenhaCertificado());
				buf.append(",");

				buf.append("usr_validadecertificado = ");
				buf.append(usuario.getValidadeCertificadoDB());
			}

			// In the full edit the password date is moved to now only when the VO already carries
			// a last-password date; the short branch always sets it.
			if (this.adicionarDataMudancaSenha(usuario)) {
				buf.append(",usr_dataultimasenha = ");
				buf.append("current_timestamp");
			}

		} else {
			buf.append("usr_dataultimasenha = ");
			buf.append("current_timestamp");

			if (this.adicionarInformacoesColetor(usuario)) {
				buf.append(",usr_codcoletor = '");
				buf.append(StringUtil.textoDB(usuario.getCodColetor()));
				buf.append("'");
			}
		}

		buf.append(" where upper(usr_codigo) = upper('");
		buf.append(StringUtil.textoDB(usuario.getCodigo()));
		buf.append("')");

		// Runs first for the default branch; an exception here skips integracaoFiliais, so the SQL
		// is logged for other branches only after it has run.
		Conexao.execute(filialPadrao, st, buf.toString());

		integracaoFiliais(st, buf, filialPadrao);
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Never returns null. With no matching row the new UsuarioVO comes back with codigo and nome
	 * unset, so callers must test a field. With several case-variant matches, only the first row
	 * read is used.
	 */
	public UsuarioVO buscaCodigo(String codigo) throws Exception {
		Statement st = Conexao.getStatement();
		try {
		UsuarioVO usuarioVO = new UsuarioVO();
		StringBuilder buf = new StringBuilder("select usr_codigo, usr_nome from usuario where upper(usr_codigo) = upper('");
		buf.append(StringUtil.textoDB(codigo));
		buf.append("')");

		ResultSet rs = Conexao.executeQuery(st, buf);

		if (rs.next()) {
			usuarioVO.setCodigo(rs.getString("usr_codigo"));
			usuarioVO.setNome(rs.getString("usr_nome"));
		}

		return usuarioVO;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * The column list and the values are built in the same order, and the certificate trio is
	 * added to both only when adicionarCertificado holds, so the two lists stay the same length.
	 */
	public void inserirUsuario(UsuarioVO usuario, String filialPadrao) throws Exception {
		Statement st = Conexao.getStatement();
		try {
		StringBuilder buf = new StringBuilder("");

		buf.append("insert into usuario(usr_codigo, usr_nome, usr_senha, tpu_codigo, usr_assinatura");
		buf.append(", usr_foto, usr_codcoletor, fil_codigo, usr_alterasenha, usr_mensagemweb, usr_inativo, usr_assinaturaweb, usr_digital");
		buf.append(", usr_dataultimasenha, usr_textoassinaturadigital");
		if (this.adicionarCertificado(usuario)) {
			buf.append(", usr_certificado");
			buf.append(", usr_senhacertificado");
			buf.append(", usr_validadecertificado");
		}
			buf.append(") values (");
			
			buf.append(" '").append(StringUtil.textoDB(usuario.getCodigo())).append("'");
	
			buf.append(",'").append(StringUtil.textoDB(usuario.getNome())).append("'");
			buf.append(",'").append(StringUtil.textoDB(usuario.getSenha())).append("'");
	
			buf.append(", ").append(usuario.getTpuCodigo());
			buf.append(",'").append(StringUtil.textoDB(usuario.getAssinatura())).append("'");
			buf.append(",'").append(StringUtil.textoDB(usuario.getFoto())).append("'");
	
			buf.append(",'").append(StringUtil.textoDB(usuario.getCodColetor())).append("'");
	
			// getFilial() must be non-null here, as it must be in the full edit of
			// atualizaUsuario.
			buf.append(", ").append(usuario.getFilial().getCodigo());
	
			buf.append(", ").append(usuario.isAlteraSenha());
			buf.append(", ").append(usuario.isMensagemWeb());
			buf.append(", ").append(usuario.isInativo());
			buf.append(",'").append(StringUtil.textoDB(usuario.getAssinaturaWeb())).append("'");
			buf.append(",'").append(StringUtil.textoDB(usuario.getDigital())).append("'");
			// A new user's last-password date starts at the insert time.
			buf.append(",").append("current_timestamp");
			buf.append(",'").append(StringUtil.textoDB(usuario.getTextoAssinaturaDigital())).append("'");
	
			if (this.adicionarCertificado(usuario)) {
				buf.append(", ").append(usuario.getCertificado()).append(", ").append(usuario.getSenhaCertificado()).append(", ").append(usuario.getValidadeCertificadoDB());
			}

			buf.append(")");

			Conexao.execute(filialPadrao, st, buf.toString());

			integracaoFiliais(st, buf, filialPadrao);
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Asks IntegracaoUtil for the branches to replicate to, on the same open statement. It records
	 * the already-run SQL once per branch, tagged with filialPadrao and the target branch; an
	 * empty array logs nothing.
	 */
	private void integracaoFiliais(Statement st, StringBuilder buf, String filialPadrao) throws Exception {
		String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);

		for (String filial : filiaisIntegracao) {
			IntegracaoUtil.insereComandoLog(st, filialPadrao, filial, buf.toString());
		}
	}

	/**
	 * A tpu_codigo of 0 selects the short update that only touches the password and collector
	 * fields.
	 */
	private boolean isJanelaUsuario(UsuarioVO usuario) {
		return usuario.getTpuCodigo() != 0;
	}

	private boolean adicionarInformacoesColetor(UsuarioVO usuario) {
		return usuario.getCodColetor() != null;
	}

	/**
	 * Any one of the three certificate fields being non-null adds all three, so the other two are
	 * written as whatever their getters return.
	 */
	private boolean adicionarCertificado(UsuarioVO usuario) {
		return usuario.getCertificado() != null || usuario.getSenhaCertificado() != null || usuario.getValidadeCertificado() != null;
	}

	private boolean adicionarDataInativo(UsuarioVO usuario) {
		return usuario.getDataInativo() != null;
	}

	private boolean adicionarDataMudancaSenha(UsuarioVO usuario) {
		return usuario.getDataUltimaSenha() != null;
	}

	/**
	 * The filial-scoped lookup always yields null in this DAO.
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
