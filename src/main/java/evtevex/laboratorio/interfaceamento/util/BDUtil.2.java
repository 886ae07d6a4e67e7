package evtevex.laboratorio.interfaceamento.util;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.util.CodString;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.ModeloTabela;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BDUtil {

    public static List<String> getRecipientesExame(String filCodigo, String reqCodigo, String exaCodigo, String mcoCodigo)  throws SQLException{

		List<String> lista = new ArrayList<>();

		StringBuilder query = new StringBuilder();
		query.append("select rec_kodigo from examerequisicaorecipiente where fil_codigo = ? ");
		query.append(" and req_codigo in ( ").append(reqCodigo).append(") ");
		query.append(" and exa_codigo = ?");
		query.append(" and mco_codigo = ?");

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ps.setInt(1, Integer.parseInt(filCodigo));
		ps.setString(2,exaCodigo);
		ps.setInt(3, Integer.parseInt(mcoCodigo));

		ResultSet rs = ps.executeQuery();
		while(rs != null && rs.next()){
			lista.add(rs.getString("rec_kodigo"));
		}

		ps.close();

        return lista;

	}

    public static List<String> getRecipientesExameDesm(String filCodigo, String reqCodigo, String exaCodigo, String mcoCodigo, String intCodigo)  throws SQLException{

        List<String> lista = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("select rec_kodigo from interfaceexamerequisicaodesm where fil_codigo = ? ");
        query.append(" and req_codigo in ( ").append(reqCodigo).append(") ");
        query.append(" and exa_kodigo = ?");
        query.append(" and mco_codigo = ?");
        query.append(" and int_codigo = ?");

        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ps.setInt(1, Integer.parseInt(filCodigo));
        ps.setString(2,exaCodigo);
        ps.setInt(3, Integer.parseInt(mcoCodigo));
        ps.setInt(4, Integer.parseInt(intCodigo));

        ResultSet rs = ps.executeQuery();
        while(rs != null && rs.next()){
            lista.add(rs.getString("rec_kodigo"));
        }

        ps.close();

        return lista;

    }

    public static synchronized int getDesmSituacao(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String exa_kodigo, String mco_kodigo) throws SQLException {
		return getDesmSituacaoPerfomance(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, exa_kodigo, mco_kodigo);
	}

    public static int getDesmSituacaoPerfomance(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String exa_kodigo, String mco_kodigo) throws SQLException{
    	StringBuilder query = new StringBuilder();
		query.append("select erd_situacao from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and int_codigo = ").append(int_codigo);
		query.append(" and req_codigo = ").append(req_codigo);
		query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
		query.append(" and (rec_codigo = ").append(rec_codigo).append(" or rec_kodigo = ").append(rec_codigo).append(") ");
		query.append(" and mco_codigo = ").append(mco_codigo);
		query.append(" and exa_kodigo = ").append(DBUtil.bdText(exa_kodigo));
		query.append(" and mco_kodigo = ").append(mco_kodigo);
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();

		int retorno = (rs != null && rs.next()) ? rs.getInt("erd_situacao") : -1;
		ps.close();

		return retorno;

	}

	public static synchronized String getNomePaciente(String fil_codigo, String req_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append(" select a.pac_nome ");
		query.append("   from requisicao b ");
		query.append("   left join paciente a on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
		query.append("  where b.fil_codigo = ").append(fil_codigo);
		query.append("    and b.req_codigo = ").append(req_codigo);
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, query.toString());
		String retorno = null;
		try {
			if (rs.next()) {
				retorno = rs.getString("pac_nome");
			}
		} finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}

	public static synchronized Map<String, String> getDadosPacienteMaps(String fil_codigo, String req_codigo) throws SQLException {
		return getDadosPacienteMapsPerformance(fil_codigo, req_codigo);
	}

	public static Map<String, String> getDadosPacienteMapsPerformance(String fil_codigo, String req_codigo) throws SQLException{
		Map<String, String> maps = new HashMap<>();
		StringBuilder query = new StringBuilder();
		query.append(" select a.pac_nome, a.pac_datanasc, a.pac_sexo, a.pac_codigo, med.med_nome ");
		query.append("   from requisicao b ");
		query.append("   left join paciente a on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
        query.append("   left join medico med on  med.fil_codigo = b.fil_codigo and med.med_conselho = b.med_conselho and med.med_crm = b.med_crm and med.med_uf = b.med_uf ");
		query.append("  where b.fil_codigo = ").append(fil_codigo);
		query.append("    and b.req_codigo = ").append(req_codigo);
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQueryPerformance(st, query.toString());
		try {
			if (rs.next()) {

				maps.put("pac_nome", rs.getString("pac_nome"));
				maps.put("pac_datanasc", Funcoes.formataData("dd/MM/yyyy",rs.getDate("pac_datanasc")));
				maps.put("pac_sexo", rs.getString("pac_sexo"));
				maps.put("pac_codigo", rs.getString("pac_codigo"));
                maps.put("med_nome", rs.getString("med_nome"));

			}
		} finally {
			Conexao.fecharStatement(st);
		}
		return maps;
	}

	public static synchronized String getNomeConvenio(String fil_codigo, String req_codigo) throws SQLException {
		return getNomeConvenioPerfomance(fil_codigo, req_codigo);
	}

	public static String getNomeConvenioPerfomance(String fil_codigo, String req_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append(" select a.con_fantasia ");
		query.append("   from requisicao b ");
		query.append("   left join convenios a on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
		query.append("  where b.fil_codigo = ").append(fil_codigo);
		query.append("    and b.req_codigo = ").append(req_codigo);
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, query.toString());
		String retorno = null;
		try {
			if (rs.next()) {
				retorno = rs.getString("con_fantasia");
			}
		} finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}

	public static synchronized String[] getIdadeNacimentoPaciente(String fil_codigo, String req_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select b.req_idade, coalesce(b.req_anomes, 'A') as req_anomes, a.pac_datanasc from requisicao b left join paciente a ");
		query.append("on a.fil_codigo=b.fil_codigo and a.pac_codigo=b.pac_codigo where b.fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and b.req_codigo = ");
		query.append(req_codigo);

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		if(rs != null && rs.next()){
			String[] retorno = new String[3];
			retorno[0] = rs.getString("req_idade");
			retorno[1] = rs.getString("req_anomes");
			retorno[2] = Funcoes.formataData(rs.getDate("pac_datanasc"));
			ps.close();
			return retorno;
		}else{
			return null;
		}
	}

    public static synchronized Date getDataNacimentoPaciente(String fil_codigo, String req_codigo){
        try {
            StringBuilder query = new StringBuilder();
            query.append("select a.pac_datanasc from requisicao b left join paciente a ");
            query.append("on a.fil_codigo=b.fil_codigo and a.pac_codigo=b.pac_codigo where b.fil_codigo = ");
            query.append(fil_codigo);
            query.append(" and b.req_codigo = ");
            query.append(req_codigo);

            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();

            if (rs != null && rs.next()) {
               return rs.getDate("pac_datanasc");
            } else {
               return null;
            }

        }catch (SQLException ex){
            return null;
        }

    }


    public static Date getDataNacimentoPacienteSemSynchronized(String fil_codigo, String req_codigo){
        try {
            StringBuilder query = new StringBuilder();
            query.append("select a.pac_datanasc from requisicao b left join paciente a ");
            query.append("on a.fil_codigo=b.fil_codigo and a.pac_codigo=b.pac_codigo where b.fil_codigo = ");
            query.append(fil_codigo);
            query.append(" and b.req_codigo = ");
            query.append(req_codigo);

            PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
            ResultSet rs = ps.executeQuery();

            if (rs != null && rs.next()) {
                return rs.getDate("pac_datanasc");
            } else {
                return null;
            }

        }catch (SQLException ex){
            return null;
        }

    }

	public static synchronized String getCodigoPaciente(String fil_codigo, String req_codigo) throws SQLException {
		return getCodigoPacientePerfomance(fil_codigo, req_codigo);
	}

	public static String getCodigoPacientePerfomance(String fil_codigo, String req_codigo) throws SQLException{
		StringBuilder query = new StringBuilder();
		query.append("select pac_codigo from requisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		Statement st = Conexao.getStatement();
		String retorno = null;
		try {
			ResultSet rs = st.executeQuery(query.toString());
			retorno = (rs != null && rs.next()) ? rs.getString("pac_codigo") : null;
			st.close();
		} finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}

	public static synchronized CodString[] getHistoricos(String fil_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select his_codigo, his_descricao from historicos where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" order by his_codigo desc");
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		int i = DBUtil.qtdeRegistros(rs);
		CodString[] hists = new CodString[i];

		while (rs != null && rs.next()) {
			i--;
			hists[i] = new CodString(rs.getInt("his_codigo"), rs.getString("his_descricao"));
		}

		ps.close();
		return hists;
	}

	public static synchronized ArrayList<Object[]> getExmHistoricos(String fil_codigo, String int_codigo, String req_codigo,
		  String exa_codigo, String mco_codigo, String rec_codigo) throws Exception {

			Exame exm = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
			ArrayList<Object[]> hists = new ArrayList<>();

			Map<String, Object> dados = exm.getDados();
			Set<String> keyset = dados.keySet();
			int i = 0;
			for (String key : keyset) {
				if (key.matches("observacao_[012][0-9]")) {
					String valor = (String) dados.get(key);
					Object[] linha = new Object[2];
					linha[0] = StringUtil.preencheString(String.valueOf(++i), 2, '0', 1);
					linha[1] = valor;
					hists.add(linha);

				}
			}
			return hists;
	}

    public static synchronized ModeloTabela getExmHistoricos(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
                                                             String mco_codigo, String rec_codigo, ModeloTabela modelo) throws SQLException {
		modelo.setData(new ArrayList<>());
		StringBuilder query = new StringBuilder();
		query.append("select ieh_campo, ieh_descricao from interfaceexmreqhistorico where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);
		query.append(" and rec_codigo = ");
		query.append(rec_codigo);

		query.append(" order by ieh_campo");
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();

		if (rs != null) {
			while (rs.next()) {
				String ieh_campo = String.valueOf(rs.getInt("ieh_campo"));
				String ieh_descricao = rs.getString("ieh_descricao");
				modelo.addRow(new Object[]{ieh_campo, ieh_descricao});
			}
			ps.close();
			return modelo;
		} else {
			ps.close();
			return null;
		}
	}

    public static synchronized String getExmCodigoMaterial(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select mco_codigo from interfaceexamerequisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and rec_codigo = ");
		query.append(rec_codigo);

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		String retorno = (rs != null && rs.next()) ? String.valueOf(rs.getInt("mco_codigo")) : null;

		ps.close();

		return retorno;
	}

	public static synchronized String getExmCodigoMaterialDesm(String fil_codigo, String int_codigo, String req_codigo,
		  String rec_codigo, String exame) throws SQLException
	{
   		StringBuilder query = new StringBuilder();
		query.append("select mco_codigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and int_codigo = ");
		query.append(int_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and rec_kodigo = ");
		query.append(rec_codigo);
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exame));

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		String retorno = (rs != null && rs.next()) ? String.valueOf(rs.getInt("mco_codigo")) : null;

		ps.close();

		return retorno;
	}

	public static synchronized Map<Integer, String> getExmResultadosAnteriores(String fil_codigo, String pac_codigo, String requisicao, String exa_codigo, String mco_codigo, String codMetodo) throws SQLException {
        return ExameUtil.getResultadosAnteriores(fil_codigo, requisicao, pac_codigo, exa_codigo, mco_codigo, codMetodo);
	}

	public static synchronized Registro getDadosRequisicao(String fil_codigo, String req_codigo) throws Exception {
		return getDadosRequisicaoPerfomance(fil_codigo, req_codigo);
	}

	public static synchronized Registro getDadosRequisicaoPerfomance(String fil_codigo, String req_codigo) throws Exception{

		if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo)) {
			throw new Exception("Requisição não localizada. " +
				"Filial: " + ((fil_codigo == null) ? "null" : fil_codigo) + ", " +
				"Requisição: " + ((req_codigo == null) ? "null" : req_codigo) + ".");
		}

		StringBuilder query = new StringBuilder();
		query.append("select a.des_codigo ");
		query.append("      ,a.con_codigo ");
		query.append("      ,a.req_idade ");
		query.append("      ,a.req_anomes ");
		query.append("      ,a.req_obs ");
		query.append("      ,a.req_dclinicos ");
        query.append("      ,a.med_conselho ");
        query.append("      ,a.med_uf ");
        query.append("      ,a.med_crm ");
        query.append("      ,b.med_nome ");
		query.append("  from requisicao a ");
        query.append("  left join medico b on a.fil_codigo = b.fil_codigo and a.med_conselho = b.med_conselho and a.med_crm = b.med_crm and a.med_uf = b.med_uf ");
		query.append(" where a.fil_codigo = ? ");
		query.append("   and a.req_codigo = ? ");

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ps.setInt(1, Integer.parseInt(fil_codigo));
		ps.setInt(2, Integer.parseInt(req_codigo));
		ResultSet rs = Conexao.executeQueryPerformance(ps);
		Registro reg = null;

		if (rs.next()) {
			reg = new Registro(rs);
		}

		ps.close();
		Conexao.fecharStatement(new PreparedStatement[]{ps});
		return reg;
	}

	public static synchronized Registro getDadosExameRequisicaoEvtevex(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo) throws SQLException{
		StringBuilder query = new StringBuilder();
		query.append("select exr_situacao, pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado, exr_resposta, " +
				"coalesce(exr_coletaincorreta, false) as exr_coletaincorreta, exr_motivocoletaincorreta from examerequisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		Registro reg = null;

		if (rs.next()) {
			reg = new Registro(rs);
		}

		ps.close();
		Conexao.fecharStatement(new PreparedStatement[]{ps});
		return reg;
	}

	public static Registro getDadosExameRequisicaoEvtevexSemResultado(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo) throws SQLException{
		StringBuilder query = new StringBuilder();
		query.append("select exr_situacao,  exr_resposta, " +
				"coalesce(exr_coletaincorreta, false) as exr_coletaincorreta, exr_motivocoletaincorreta from examerequisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		Registro reg = null;

		if (rs.next()) {
			reg = new Registro(rs);
		}

		ps.close();
		Conexao.fecharStatement(new PreparedStatement[]{ps});
		return reg;
	}

	public static Registro getDadosExameRequisicaoEvtevexResultado(String fil_codigo, String req_codigo, String exa_codigo, String mco_codigo) throws SQLException{
		StringBuilder query = new StringBuilder();
		query.append("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado from examerequisicao where fil_codigo = ");
		query.append(fil_codigo);
		query.append(" and req_codigo = ");
		query.append(req_codigo);
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(mco_codigo);

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		Registro reg = null;

		if (rs.next()) {
			reg = new Registro(rs);
		}

		ps.close();
		Conexao.fecharStatement(new PreparedStatement[]{ps});
		return reg;
	}

    public static synchronized int getExameMetodo(String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo) throws SQLException {

		return getExameMetodoPerformance(fil_codigo, exa_codigo, mco_codigo, int_codigo);
    }

}
