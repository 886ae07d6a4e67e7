package evtevex.laboratorio.interfaceamento.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.model.bean.recepcao.ExameRequisicaoDadosBrutosBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class BDUtil {

	public static Integer getTuboPai (String fil_codigo,
			String req_codigo, String rec_kodigo, String int_codigo) throws SQLException{
		StringBuilder query = new StringBuilder();
		query.append("select rec_codigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ").append(req_codigo);
		query.append(" and int_codigo = ").append(int_codigo);
		query.append(" and rec_kodigo = ").append(rec_kodigo);
		query.append(" and rec_kodigo <> rec_codigo ");
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		return (rs != null && rs.next()) ? rs.getInt("rec_codigo") : null;
	}

	public static Integer getExameTuboPai (String filCodigo, String reqCodigo, String exaKodigo, String mcoKodigo, String recKodigo, String intCodigo, boolean isCurva) throws SQLException{
		StringBuilder query = new StringBuilder();
		query.append("select rec_codigo from interfaceexamerequisicaodesm ");
		query.append(" where fil_codigo = ").append(filCodigo);
		query.append(" and req_codigo = ").append(reqCodigo);
		query.append(" and exa_kodigo = ?");
		query.append(" and mco_kodigo = ").append(mcoKodigo);
		query.append(" and rec_kodigo = ").append(recKodigo);
		query.append(" and int_codigo = ").append(intCodigo);
		if (isCurva) {
			query.append(" and rec_kodigo <> rec_codigo ");
		}
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ps.setString(1, exaKodigo);
		ResultSet rs = ps.executeQuery();
		return (rs != null && rs.next()) ? rs.getInt("rec_codigo") : null;
	}

	/**
	 * Busca o tubo filho a partir do tubo pai.
	 */
	public static Integer getTuboFilho (String fil_codigo,
			String req_codigo, String rec_codigo, String int_codigo, String exa_kodigo, String mco_codigo) throws SQLException{
		StringBuilder query = new StringBuilder();
		query.append("select rec_kodigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ").append(req_codigo);
		query.append(" and int_codigo = ").append(int_codigo);
		query.append(" and mco_codigo = ").append(mco_codigo);
		query.append(" and exa_kodigo = ").append(DBUtil.bdText(exa_kodigo));
		query.append(" and rec_codigo = ").append(rec_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		Integer retorno = (rs != null && rs.next()) ? rs.getInt("rec_kodigo") : null;
		return retorno;
	}


	public static synchronized ArrayList<String> getExameDesmembradoTubos(String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select rec_kodigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ").append(req_codigo);
		query.append(" and rec_codigo = ").append(rec_codigo);
		query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ").append(mco_codigo);
		query.append(" and int_codigo = ").append(int_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		if (rs!=null) {
			ArrayList<String> tubos = new ArrayList<String>();
			while (rs.next()) {
				tubos.add(rs.getString("rec_kodigo"));
			}
			return tubos;
		}
		return null;
	}

	public static synchronized boolean getExamePermiteValidarAutomatico(String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select emi_validarresultado from examematinterface where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and exa_codigo = '").append(StringUtil.textoDB(exa_codigo)).append("' ");
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		boolean retorno = (rs != null && rs.next()) ? rs.getBoolean("emi_validarresultado") : false;
		ps.close();
		return retorno;
	}

	public static synchronized ArrayList<String> getExameDesmembradoTubosPorExame(String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select rec_kodigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ").append(req_codigo);
		query.append(" and rec_codigo = ").append(rec_codigo);
		query.append(" and exa_kodigo = ").append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_kodigo = ").append(mco_codigo);
		query.append(" and int_codigo = ").append(int_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		if (rs!=null) {
			ArrayList<String> tubos = new ArrayList<String>();
			while (rs.next()) {
				tubos.add(rs.getString("rec_kodigo"));
			}
			return tubos;
		}
		return null;
	}

	public static synchronized boolean getExamePermiteGerarInterface(String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select coalesce(emi_bloqueado, false) as emi_bloqueado from examematinterface where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and exa_codigo = '").append(StringUtil.textoDB(exa_codigo)).append("' ");
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		boolean retorno = (rs != null && rs.next()) ? rs.getBoolean("emi_bloqueado") : false;
		ps.close();
		return retorno;
	}

	public static int getIdUltimoExameLancado() {
		int retorno = 0;
		try {
			PreparedStatement ps = Conexao.getPreparedStatement("select max(ers_codigo) as ers_codigo from examerequisicaosituacoes");
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				retorno = rs.getInt("ers_codigo");
			}
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retorno;
	}

	public static List<Registro> getListaExamesLancado(int ers_codigo) {
		List<Registro> registros = new ArrayList<Registro>();
		int retorno = ers_codigo;
		StringBuilder query = new StringBuilder();
		query.append("select ers_codigo, fil_codigo, req_codigo, exa_codigo, mco_codigo from examerequisicaosituacoes where ers_codigo > ? and ers_situacao in(?, ?) order by ers_codigo");
		try {
			PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
			ps.setInt(1, ers_codigo);
			ps.setString(2, "L");
			ps.setString(3, "C");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				registros.add(new Registro(rs));
			}
			ps.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return registros;
	}

	public static String getCodigoApoioRecipiente(int fil_codigo, int req_codigo, String exa_codigo, int mco_codigo, int rec_kodigo) {
		StringBuilder query = new StringBuilder();
		query.append("select COALESCE(ere_codigoapoiado, exr_codigoapoiado) as exr_codigoapoiado from examerequisicao a ");
		query.append(" left join examerequisicaorecipiente err on a.fil_codigo = err.fil_codigo ");
		query.append("\t\t\t\t\t\t\t\t and a.req_codigo = err.req_codigo ");
		query.append("\t\t\t\t\t\t\t\t and a.exa_codigo = err.exa_codigo ");
		query.append("\t\t\t\t\t\t\t\t and a.mco_codigo = err.mco_codigo ");
		query.append(" where a.fil_codigo = ?  and a.req_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ? and err.rec_kodigo = ? ");
		String codigoApoiado = "";
		try {
			PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
			ps.setInt(1, fil_codigo);
			ps.setInt(2, req_codigo);
			ps.setString(3, exa_codigo);
			ps.setInt(4, mco_codigo);
			ps.setInt(5, rec_kodigo);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				codigoApoiado = rs.getString("exr_codigoapoiado");
			}
			ps.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return codigoApoiado;
	}

	public static String getCodigoApoiado(int fil_codigo, int req_codigo, String exa_codigo, int mco_codigo) {
		StringBuilder query = new StringBuilder();
		query.append("select exr_codigoapoiado from examerequisicao where fil_codigo = ?  and req_codigo = ? and exa_codigo = ? and mco_codigo = ?");
		String codigoApoiado = "";
		try {
			PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
			ps.setInt(1, fil_codigo);
			ps.setInt(2, req_codigo);
			ps.setString(3, exa_codigo);
			ps.setInt(4, mco_codigo);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				codigoApoiado = rs.getString("exr_codigoapoiado");
			}
			ps.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return codigoApoiado;
	}

	public static String[] getCodigoEvtevex(String fil_codigo, String req_codigo, String rec_codigo, String int_codigo, String exa_codigo, String mco_codigo) {
		String codigoApoiado = String.format("%s%s%s", fil_codigo,
				req_codigo, rec_codigo);
		String[] codigoEvtevex = new String[3];
		StringBuilder buf = new StringBuilder();
		buf.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo from examerequisicao a ");
		buf.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and b.int_codigo = ")
			.append(int_codigo);
		buf.append(" where a.exr_codigoapoiado = ?");
		String sql1 = buf.toString();
		buf.setLength(0);
		buf.append("select a.fil_codigo, a.req_codigo, a.rec_kodigo from examerequisicaorecipiente a ");
		buf.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and b.int_codigo = ")
			.append(int_codigo);
		String sql2 = buf.toString();
		Statement st = Conexao.getStatement();
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		try {
			if (!DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado")) {
				return null;
			}
			ps1 = Conexao.getPreparedStatement(sql1);
			ps1.setString(1, codigoApoiado);
			ResultSet rs = ps1.executeQuery();
			ResultSet rs2;
			if (rs.next()) {
				StringBuilder buf2 = new StringBuilder(sql2.toString());
				buf2.append(" where a.fil_codigo = ").append(
						rs.getString("fil_codigo"));
				buf2.append(" and a.req_codigo = ").append(
						rs.getString("req_codigo"));
				buf2.append(" and a.exa_codigo = ?");
				buf2.append(" and a.mco_codigo = ").append(
						rs.getString("mco_codigo"));
				ps2 = Conexao.getPreparedStatement(buf2.toString());
				ps2.setString(1, rs.getString("exa_codigo"));
				rs2 = ps2.executeQuery();
			} else {
				StringBuilder buf2 = new StringBuilder(sql2.toString());
				buf2.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
				buf2.append(" and a.ere_codigoapoiado = ?");
				ps2 = Conexao.getPreparedStatement(buf2.toString());
				ps2.setString(1, codigoApoiado);
				rs2 = ps2.executeQuery();
			}
			if (rs2 != null && rs2.next()) {
				codigoEvtevex[0] = Funcoes.preencheZero(
						rs2.getString("fil_codigo"), ParametrosGerais
								.getDigitosTuboFilial());
				codigoEvtevex[1] = Funcoes.preencheZero(
						rs2.getString("req_codigo"), ParametrosGerais
								.getDigitosTuboRequisicao());
				codigoEvtevex[2] = Funcoes.preencheZero(
						rs2.getString("rec_kodigo"), ParametrosGerais
								.getDigitosTuboTubo());
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível obter dados dos exames.\n"
							+ e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
			if (ps1 != null) {
				Conexao.fecharStatement(new PreparedStatement[]{ps1});
			}
			if (ps2 != null) {
				Conexao.fecharStatement(new PreparedStatement[]{ps2});
			}
		}
		return codigoEvtevex;
	}

	public static synchronized ArrayList<Registro> getResultadoExameRequisicaoEvtevex(
			String fil_codigo, String req_codigo, String exa_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado from examerequisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and exr_situacao in ('").append("I").append("', '").append("C").append("', '").append("E").append("')");
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		ArrayList<Registro> registros = null;
		if (rs.next()) {
			registros = new ArrayList<Registro>();
			do {
				registros.add(new Registro(rs));
			} while (rs.next());
		}
		ps.close();
		return registros;
	}

	public static ExameMaterial[] getExameMaterialRecipiente(String fil_codigo, String req_codigo, String rec_kodigo, String int_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select exa_kodigo, mco_kodigo from ");
		query.append("interfaceexamerequisicaodesm where fil_codigo = ").append(fil_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and rec_kodigo = ");
		query.append(rec_kodigo);
		query.append(" order by exa_kodigo desc");
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		int i = DBUtil.qtdeRegistros(rs);
		ExameMaterial[] pais = new ExameMaterial[i];
		while (rs!=null && rs.next()) {
			pais[--i] = new ExameMaterial(rs.getString("exa_kodigo"), rs.getInt("mco_kodigo"));
		}
		ps.close();
		return pais;
	}

	public static ExameRequisicaoDadosBrutosBean[] getDadosBrutosRequisicao(
			String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo) throws SQLException {
		ArrayList<ExameRequisicaoDadosBrutosBean> retorno = new ArrayList<ExameRequisicaoDadosBrutosBean>();
		StringBuilder buf = new StringBuilder("select e.eda_datahora, e.usr_codigo, e.eda_dadosbrutos ");
		buf.append("from examerequisicaodadosbrutos e ");
		buf.append(" left join examerequisicao a on e.fil_codigo = a.fil_codigo and e.req_codigo = a.req_codigo and e.exa_codigo = a.exa_codigo and e.mco_codigo = a.mco_codigo ");
		buf.append("where ");
		buf.append("  e.fil_codigo = ").append(fil_codigo);
		buf.append(" and e.req_codigo = ").append(req_codigo);
		buf.append(" and e.exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo));
		buf.append(" and e.mco_codigo = ").append(mco_codigo);
		buf.append(" and a.exr_excluido = false ");
		PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
		ResultSet rs = ps.executeQuery();
		while (rs!=null && rs.next()) {
			ExameRequisicaoDadosBrutosBean b = new ExameRequisicaoDadosBrutosBean();
			UsuarioVO u = new UsuarioVO();
			u.setCodigo(rs.getString("usr_codigo"));
			b.setDataHora(rs.getTimestamp("eda_datahora"));
			b.setUsuario(u);
			b.setDadosBrutos(rs.getString("eda_dadosbrutos"));
			retorno.add(b);
		}
		ps.close();
		Conexao.fecharStatement(new PreparedStatement[]{ps});
		return (retorno.size() == 0) ? null : retorno.toArray(new ExameRequisicaoDadosBrutosBean[retorno.size()]);
	}
	
	public static  boolean getTodosFilhosConferidos (Statement st, String fil_codigo, String int_codigo, String req_codigo, String exame, String mco_codigo, String rec_codigo) throws SQLException{
		StringBuilder buf = new StringBuilder("select e.erd_situacao ");
		buf.append("from interfaceexamerequisicaodesm e ");
		buf.append("where ");
		buf.append("  e.fil_codigo = ").append(fil_codigo);
		buf.append(" and e.req_codigo = ").append(req_codigo);
		buf.append(" and e.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
		buf.append(" and e.mco_codigo = ").append(mco_codigo);
		buf.append(" and e.int_codigo = ").append(int_codigo);
		PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			if(rs.getInt("erd_situacao") < 1)
				return false;
		}
		return true;
	}

	public static String getNomeDestino(String fil_codigo, String req_codigo) throws SQLException {
		StringBuilder consulta = new StringBuilder();
		consulta.append("select d.des_descricao ");
		consulta.append("from requisicao r ");
		consulta.append("left join destino d on r.des_codigo = d.des_codigo and r.fil_codigo = d.fil_codigo ");
		consulta.append("where r.fil_codigo = ").append(fil_codigo);
		consulta.append(" and r.req_codigo = ").append(req_codigo);
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, consulta.toString());
		String retorno = null;
		try{
			if(rs.next())
				retorno = rs.getString("des_descricao");
		}finally{
			Conexao.fecharStatement(st);
		}
		return retorno;
	}
	
}
