package evtevex.laboratorio.interfaceamento.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static helpers that build SQL for the interface tables. Numeric keys pass through numero and
 * text keys through DBUtil.bdText before concatenation. Several methods are synchronized on the
 * class, so those calls never overlap.
 */
public class BDUtil {

	/**
	 * Busca na tabela <code>interfaceexamerequisicaodesm</code> o grupo
	 * inteiro. Se todos forem prontos retorna <code>true</code>
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @param rec_codigo
	 * @return
	 * @throws SQLException
	 */
	public static synchronized boolean isGrupoInteiroPronto(String fil_codigo,
			String int_codigo, String req_codigo, String exa_codigo,
			String mco_codigo, String rec_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select erd_situacao from interfaceexamerequisicaodesm ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));
		query.append(" and rec_codigo = ");
		query.append(numero(rec_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		// The first row whose situation is not 2 ends the check with false. If the group has no
		// rows, the loop never runs and the method returns true.
		while (rs != null && rs.next()) {
			if (rs.getInt("erd_situacao") != 2) {
				ps.close();
				return false;
			}
		}
		// A null ResultSet is treated as not ready. A ResultSet that simply had no rows is treated
		// as ready.
		if (rs != null) {
			ps.close();
			return true;
		} else {
			ps.close();
			return false;
		}

	}

	/**
	 * Busca na tabela <code>interfaceexamerequisicaodesm</code> o grupo
	 * inteiro. Se todos forem repetidos retorna <code>true</code>
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @param rec_codigo
	 * @return
	 * @throws SQLException
	 */
	public static synchronized boolean isGrupoInteiroRepetido(String fil_codigo,
			String int_codigo, String req_codigo, String exa_codigo,
			String mco_codigo, String rec_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select erd_situacao from interfaceexamerequisicaodesm ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));
		query.append(" and rec_codigo = ");
		query.append(numero(rec_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		while (rs != null && rs.next()) {
			// Situation 2 is accepted as well as 4, so a group that is entirely in situation 2
			// also counts as repeated. As with isGrupoInteiroPronto, an empty group returns true.
			if ((rs.getInt("erd_situacao") != 4)
					&& (rs.getInt("erd_situacao") != 2)) {
				ps.close();
				return false;
			}
		}
		if (rs != null) {
			ps.close();
			return true;
		} else {
			ps.close();
			return false;
		}
	}

	/**
	 * Busca o codigo da "interfaceexamerequisicao" de acordo com a posicao no
	 * rack e sua situacao
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param ier_situacao
	 * @param ier_rackpos
	 * @return ArrayList para conter requisicao e codigo do tubo
	 * @throws SQLException
	 */
	public static synchronized ArrayList<String> getRequisicaoTuboRack(
			String fil_codigo, String int_codigo, String ier_situacao, String ier_rackpos)
			throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select req_codigo, rec_codigo from interfaceexamerequisicao ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and ier_situacao = ");
		query.append(numero(ier_situacao));
		query.append(" and ier_rackpos = ");
		query.append(DBUtil.bdText(ier_rackpos));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		// The result is null, not an empty list, when nothing matches. Only the first row is read:
		// index 0 holds req_codigo and index 1 holds rec_codigo.
		ArrayList<String> values = null;
		if (rs != null && rs.next()) {
			values = new ArrayList<String>();
			values.add(rs.getString("req_codigo"));
			values.add(rs.getString("rec_codigo"));
		}
		ps.close();
		return values;
	}
	
	/**
	 * Busca o codigo da "interfaceexamerequisicao" de acordo com a posicao no
	 * rack e sua situacao
	 * EXAME MAT: Filtra o codigo de interfaceamento do exame 
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param ier_situacao
	 * @param ier_rackpos
	 * @param exa_codigo 
	 * @return ArrayList para conter requisicao e codigo do tubo
	 * @throws SQLException
	 */
	public static synchronized ArrayList<String> getRequisicaoTuboRackExame(
			String fil_codigo, String int_codigo, String ier_situacao, 
			String ier_rackpos, String exa_codigo)
			throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select req_codigo, rec_codigo from interfaceexamerequisicao ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ").append(numero(int_codigo));
		query.append(" and ier_situacao = ").append(numero(ier_situacao));
		query.append(" and ier_rackpos = ").append(DBUtil.bdText(ier_rackpos));
		query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		ArrayList<String> values = null;
		// Same contract as getRequisicaoTuboRack, with the extra exam filter.
		if (rs != null && rs.next()) {
			values = new ArrayList<String>();
			values.add(rs.getString("req_codigo"));
			values.add(rs.getString("rec_codigo"));
		}
		ps.close();
		return values;
	}

	/**
	 * Recupera o codigo da interface do equipamento por meio da Requisicao, Tubo e Exame 
	 * 
	 * @param fil_codigo
	 * @param req_codigo
	 * @param rec_codigo
	 * @param exa_codigo
	 * @return {@link String}
	 * @throws SQLException
	 */
	public static synchronized String getInterfaceExameTuboRequisicao(
			String fil_codigo, String req_codigo, String rec_codigo, String exa_codigo) 
			throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("select int_codigo from interfaceexamerequisicao where fil_codigo = ");
		sql.append(numero(fil_codigo));
		sql.append(" and req_codigo = ").append(numero(req_codigo));
		sql.append(" and rec_codigo = ").append(numero(rec_codigo));
		sql.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(sql.toString());
		ResultSet rs = ps.executeQuery();
		String retorno = null;
		if (rs != null && rs.next()) {
			// getInt turns an SQL NULL into 0, so a NULL int_codigo comes back as "0". Null is
			// returned only when no row exists.
			retorno = Integer.toString(rs.getInt("int_codigo"));
		}
		ps.close();
		return retorno;
	}

	/**
	 * Retorna a interface e o tubo de uma requisicao em uma posicao do rack
	 * 
	 * @param fil_codigo
	 * @param req_codigo
	 * @param ier_rackpos
	 * @return ArrayList com codigo da interface e codigo do tubo
	 * @throws SQLException
	 */
	public static synchronized ArrayList<String> getInterfaceTuboExameRequisicaoRack(
			String fil_codigo, String req_codigo, String ier_rackpos) 
			throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("select int_codigo, rec_codigo from interfaceexamerequisicao where fil_codigo = ");
		sql.append(numero(fil_codigo));
		sql.append(" and req_codigo = ").append(numero(req_codigo));
		sql.append(" and ier_rackpos = ").append(DBUtil.bdText(ier_rackpos));
		PreparedStatement ps = Conexao.getPreparedStatement(sql.toString());
		ResultSet rs = ps.executeQuery();
		ArrayList<String> values = null;
		// Only the first row is used. Without an order by, which row that is depends on the
		// database when several tubes share the rack position. Index 0 holds int_codigo and index
		// 1 holds rec_codigo.
		if (rs != null && rs.next()) {
			values = new ArrayList<String>();
			values.add(rs.getString("int_codigo"));
			values.add(rs.getString("rec_codigo"));
		}
		ps.close();
		return values;
	}
	
	/**
	 * Monta um SQL equipamento
	 * 
	 * @return {@link String}
	 */
	public static synchronized String montaSQLEquipamentoFilial() {
		// exemplo:
		// ((a.fil_codigo = 9 and a.int_codigo = 38) or (a.fil_codigo = 9 and a.int_codigo = 290))
		StringBuilder sql = new StringBuilder("(");
		for (ConfiguracaoSerial c : Variaveis.equipamentos)
			for (EquipamentoFilial e : c.getEquipamentos()) {
				// A length above 1 means a term already follows the opening "(", so " or " goes
				// only between terms. With no equipment the result is "()".
				if (sql.length() > 1)
					sql.append(" or ");
				sql.append("(a.fil_codigo = ");
				sql.append(e.getFilial());
				sql.append(" and a.int_codigo = ");
				sql.append(e.getEquipamento());
				sql.append(")");
			}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Montagem do SQL de Equipamentos Filiais.
	 * Remove duplicatas e usa formato (campo1, campo2) IN (...).
	 * Retorna vazio quando nao ha equipamentos.
	 * @return {@link String}
	 */
	public static synchronized String montaSQLEquipamentoFilialPerfomace() {
		// LinkedHashSet drops repeated (filial, equipamento) pairs and keeps them in the order
		// first seen. For example, 9/38, 9/38, 9/290 gives "(a.fil_codigo, a.int_codigo) IN ((9,
		// 38), (9, 290))".
		Set<String> paresCompostos = new LinkedHashSet<>();
		
		for (ConfiguracaoSerial c : Variaveis.equipamentos) {
			for (EquipamentoFilial e : c.getEquipamentos()) {
				paresCompostos.add("(" + e.getFilial() + ", " + e.getEquipamento() + ")");
			}
		}

		// With no equipment configured the result is an empty string, not "IN ()". Callers must
		// check for this before adding it to a where clause.
		if (paresCompostos.isEmpty()) {
			return "";
		}
		
		StringBuilder sql = new StringBuilder("(a.fil_codigo, a.int_codigo) IN (");
		Iterator<String> it = paresCompostos.iterator();
		while (it.hasNext()) {
			sql.append(it.next());
			if (it.hasNext()) {
				sql.append(", ");
			}
		}
		sql.append(")");
		
		return sql.toString();
	}

    /**
     * Obtem o código do exame pai na Requisição, através do código alternativo
     * 
     * @param fil_codigo
     *            Filial
     * @param req_codigo
     *            Código da Requisição
     * @param rec_codigo
     *            Código do tubo
     * @param exa_kodigo
     *            Código do exame
     * @return List<String> - Lista com os exames obtidos da pesquisa
     * @throws SQLException
     */
    public static ArrayList<String> getIntDesmExamesPai(String fil_codigo, String req_codigo, String rec_codigo,
            String exa_kodigo) throws SQLException {
        ArrayList<String> exames = new ArrayList<String>();
        StringBuilder query = new StringBuilder();

        query.append(" select a.exa_codigo ");
        query.append("   from interfaceexamerequisicaodesm a ");
        query.append("   left join examematinterface b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo ");
        query.append("  where a.fil_codigo = ? ");
        query.append("    and a.req_codigo = ? ");
        query.append("    and a.rec_codigo = ? ");
        // Because this condition is on the joined table b, rows with no match in examematinterface
        // are filtered out. Only exams that have the given alternative code are returned.
        query.append("    and b.emi_alternativo = ? ");

        PreparedStatement prst = Conexao.getPreparedStatement(query.toString());
        // These values are bound as parameters rather than checked by numero. Non-numeric input
        // therefore throws NumberFormatException instead of SQLException.
        prst.setInt(1, Integer.parseInt(fil_codigo));
        prst.setInt(2, Integer.parseInt(req_codigo));
        prst.setInt(3, Integer.parseInt(rec_codigo));
        prst.setString(4, StringUtil.textoDB(exa_kodigo));

        ResultSet rs = Conexao.executeQuery(prst);
        while (rs.next())
            exames.add(rs.getString("exa_codigo"));
        
        prst.close();

        return exames;
    }

    /**
     * Verifica no prazo de entrega do exame/material se o dia informado e dia de rotina ("R").
     */
    public static boolean verificaDiaDeRotina(String filial, String codigoExame, String codigoMaterial, int diaAtual) throws SQLException {
        // The default of true is kept when there is no exam/material row or when diaAtual is
        // outside 0 to 6.
        boolean retorno = true;
        StringBuilder buf = new StringBuilder("select b.prz_prazo from examematcoleta a ");
        buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(numero(filial));
        buf.append(" and exa_codigo = '");
        buf.append(StringUtil.textoDB(codigoExame));
        buf.append("' ");
        buf.append(" and mco_codigo = ");
        buf.append(numero(codigoMaterial));
        PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            if (diaAtual >= 0 && diaAtual < 7) {
                String prazo = rs.getString("prz_prazo");
                // The deadline must be exactly 7 characters. Position diaAtual is read counting
                // from 1. For example, with "RRRRRNN" and diaAtual 6, the sixth character is "N",
                // so the result is false.
                retorno = prazo.length() == 7 && prazo.substring(diaAtual -1, diaAtual).equals("R");
            }
        }
        ps.close();
        return retorno;
    }

    /**
     * Busca o nome do medico no cadastro a partir do "CRM/UF" na requisicao.
     * 
     * @param fil_codigo
     * @param req_codigo
     * @return {@link String}
     * @throws SQLException
     */
    public static String buscaMedicoRequisicao(String fil_codigo, String req_codigo) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("select a.med_crm, a.med_uf, b.med_nome from requisicao a ");
        sql.append(" left join medico b on a.fil_codigo = b.fil_codigo and a.med_conselho = b.med_conselho and a.med_crm = b.med_crm and a.med_uf = b.med_uf ");
        sql.append(" where a.fil_codigo = ").append(numero(fil_codigo));
        sql.append(" and a.req_codigo = ").append(numero(req_codigo));
        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery(sql.toString());
        // The result is an empty string when the requisition is not found. Only the first row is
        // used.
        if (rs.next()) {
            sql.setLength(0);
    		sql.append(StringUtil.removerAcentos(rs.getString("med_nome")));
    		return sql.toString();
        }
        return "";
    }

    /**
	 * Retorna os codigos dos exames da requisicao, separados por espaco
	 * 
	 * @return codExames
	 * @throws SQLException
	 */
	public static String getCodigoExames(String fil_codigo, String req_codigo, Statement st) throws SQLException {
    		StringBuffer buf = new StringBuffer("");
    		buf.append("select a.exa_codigo from examerequisicao a ");
    		buf.append("left join examematcoleta g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
            buf.append(" where a.fil_codigo = ");
    		buf.append(numero(fil_codigo));
            buf.append(" and a.req_codigo = ");
    		buf.append(numero(req_codigo));
            buf.append(" and a.exr_excluido = false ");
    		// Codes follow the page and order set up in examematcoleta, then exam and material
    		// codes, so the output matches that layout. Rows marked as excluded are left out.
    		buf.append(" order by g.emc_pagina, g.emc_ordem, a.exa_codigo, a.mco_codigo ");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
    		StringBuffer exm = new StringBuffer("");
    
    		while (rs.next()) {
    		    // A space is added only once some text has been collected, so three rows give "A B
    		    // C" with no leading or trailing space.
    		    if (!Funcoes.textoVazio(exm.toString()))
                    exm.append(" ");
                exm.append(rs.getString("exa_codigo"));
            }
    		return exm.toString();
    	}

	public static synchronized int getCasasDecimaisResultado(String fil_codigo, String exa_codigo, String mco_codigo,
			String int_codigo) throws SQLException {
	    StringBuilder query = new StringBuilder();
	    query.append(" select emi_arredondarvalor ");
	    query.append("   from examematinterface ");
	    query.append("  where fil_codigo = ? ");
	    query.append("    and exa_codigo = ? ");
	    query.append("    and mco_codigo = ? ");
	    query.append("    and int_codigo = ? ");

	    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
	    // Integer.parseInt throws NumberFormatException for non-numeric filial, material or
	    // interface codes.
	    ps.setInt(1, Integer.parseInt(fil_codigo));
	    ps.setString(2, exa_codigo);
	    ps.setInt(3, Integer.parseInt(mco_codigo));
	    ps.setInt(4, Integer.parseInt(int_codigo));

	    ResultSet rs = ps.executeQuery();
	    // The result is 0 both when no configuration row exists and when emi_arredondarvalor is
	    // NULL, because getInt maps NULL to 0.
	    if (rs.next())
	    	return rs.getInt("emi_arredondarvalor");
		return 0;
	}
	
	/**
     * Obtem o código de integração com o hospital através da requisição.
	 * @param fil_codigo
	 * @param req_codigo
	 * @return
	 * @throws SQLException
	 */
	public static String getCodigoIntegracaoHospitalRequisicao(String fil_codigo, String req_codigo) throws SQLException {
	    StringBuilder query = new StringBuilder();
	    query.append("select req_integracaohospital from requisicao ");
	    query.append("where fil_codigo = ");
	    query.append(numero(fil_codigo));
	    query.append(" and req_codigo = ");
	    query.append(numero(req_codigo));

	    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
	    ResultSet rs = ps.executeQuery();
	    // Null is returned both when the requisition does not exist and when DBUtil.campoNull
	    // rejects the stored value.
	    if (rs.next() && !DBUtil.campoNull(rs.getString("req_integracaohospital"))) {
			return rs.getString("req_integracaohospital");
	    }
	    return null;
	}

	/**
	 * Busca a interface de acordo com o exame cadastrado em material por
	 * interface
	 * 
	 * @param fil_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @return
	 * @throws SQLException
	 */
	public static synchronized ArrayList<String> getInterfacesExame(String fil_codigo,
			String exa_codigo, String mco_codigo) throws SQLException {
		// This synchronized entry point delegates to the unsynchronized version. Use this one to
		// keep the call serialized with the other synchronized methods of this class.
		return getInterfacesExamePerformance(fil_codigo, exa_codigo, mco_codigo);
	}
	
	/**
	 * An empty list, never null, is returned when the exam/material has no interface configured.
	 */
	public static ArrayList<String> getInterfacesExamePerformance(String fil_codigo,
			String exa_codigo, String mco_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("select int_codigo from examematinterface ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();

		ArrayList<String> interfaces = new ArrayList<String>();
		while (rs.next()) {
			interfaces.add(rs.getString("int_codigo"));
		}
		return interfaces;
	}

	/**
	 * Deleta o exame da interface e o exame desmembrado correspondente.
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @throws SQLException
	 */
	public static synchronized void deletarExameInterface(Statement st,
			String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
			String mco_codigo, String rec_codigo) throws SQLException {
		deletarExameInterfacePerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
	}
	

	/**
	 * Versao nao sincronizada de deletarExameInterface
	 * @param st
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @param rec_codigo
	 * @throws SQLException
	 */
	public static void deletarExameInterfacePerformance(
			Statement st,
			String fil_codigo,
			String int_codigo, 
			String req_codigo, 
			String exa_codigo,
			String mco_codigo, 
			String rec_codigo) throws SQLException {
		
		// The interface row and its split rows are deleted with the same six-part key, in this
		// order, through the Statement the caller supplies.
		StringBuilder query = new StringBuilder();
		query.append("delete from interfaceexamerequisicao ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and rec_codigo = ");
		query.append(numero(rec_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));

		Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());

		// The builder is cleared and reused. numero checks the values again for the second
		// statement.
		query.setLength(0);
		query.append("delete from interfaceexamerequisicaodesm ");
		query.append("where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and rec_codigo = ");
		query.append(numero(rec_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));
		Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
	}

	/**
	 * Atualiza a situacao do exame da interface e do exame desmembrado
	 * correspondente nos tubos diferentes do informado
	 * 
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @throws SQLException
	 */
	public static void cancelaExameInterface(Statement st, String fil_codigo,
			String int_codigo, String req_codigo, String exa_codigo, String mco_codigo,
			String rec_codigo, int sitExportado) throws SQLException {
		// This delegates unchanged. Unlike deletarExameInterface, this wrapper is not
		// synchronized.
		cancelaExameInterfacePerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, sitExportado);
	}
	
	/**
	 * Implementacao de cancelaExameInterface
	 * @param st
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @param rec_codigo
	 * @param sitExportado
	 * @throws SQLException
	 */
	public static void cancelaExameInterfacePerformance(Statement st, String fil_codigo,
			String int_codigo, String req_codigo, String exa_codigo, String mco_codigo,
			String rec_codigo, int sitExportado) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("update interfaceexamerequisicao set ier_situacao = ");
		query.append(sitExportado);
		query.append(" where fil_codigo = ").append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		// The "<>" updates every other tube of the same exam and material in this requisition. The
		// tube passed in keeps its current situation.
		query.append(" and rec_codigo <> ");
		query.append(numero(rec_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));

		Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());

		query.setLength(0);
		// The same key and the same "<>" condition are used here, so the split rows and the
		// interface rows end up in the same situation.
		query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
		query.append(sitExportado);
		query.append(" where fil_codigo = ").append(numero(fil_codigo));
		query.append(" and int_codigo = ");
		query.append(numero(int_codigo));
		query.append(" and req_codigo = ");
		query.append(numero(req_codigo));
		query.append(" and exa_codigo = ");
		query.append(DBUtil.bdText(exa_codigo));
		query.append(" and rec_codigo <> ");
		query.append(numero(rec_codigo));
		query.append(" and mco_codigo = ");
		query.append(numero(mco_codigo));
		Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
	}

	/**
	 * Busca o codigo do tubo desmembrado (rec_kodigo) na tabela
	 * interfaceexamerequisicaodesm
	 * 
	 * @param fil_codigo
	 * @param req_codigo
	 * @param rec_codigo
	 * @param int_codigo
	 * @param exa_kodigo
	 * @param mco_kodigo
	 * @return
	 * @throws SQLException
	 */
	public static synchronized String getExameDesmembradoTubo(String fil_codigo,
			String req_codigo, String rec_codigo, String int_codigo, String exa_kodigo,
			String mco_kodigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		// A general parameter decides whether requisitions grouped in requisicaorequisicao are
		// searched, or only the given requisition.
		if (ParametrosGerais.isAgruparGuiasInterface()) {
			// Guias agrupadas
			query.append("select ie.rec_kodigo ");
			query.append(" from interfaceexamerequisicaodesm ie ");
			query.append(" left join requisicaorequisicao r on r.fil_codigo  = ie.fil_codigo and r.req_kodigo  = ie.req_codigo  ");
			query.append(" left join requisicaorequisicao r2 on r2.fil_codigo  = ie.fil_codigo and r2.req_codigo  = ie.req_codigo  ");
			// The requisition number is checked once and reused in every comparison of the grouped
			// query.
			String req = numero(req_codigo);
			query.append(" where ie.fil_codigo = ");
			query.append(numero(fil_codigo));
			query.append(" and (ie.req_codigo = ").append(req).append(" or r2.req_codigo = ").append(req).append(") ");
			query.append(" and ie.rec_codigo = ").append(numero(rec_codigo));
			query.append(" and ie.exa_kodigo = ").append(DBUtil.bdText(exa_kodigo));
			query.append(" and ie.mco_kodigo = ").append(numero(mco_kodigo));
			// When int_codigo is blank the interface filter is left out, so a row from any
			// interface can match.
			if (!Funcoes.textoVazio(int_codigo))
				query.append(" and ie.int_codigo = ").append(numero(int_codigo));
			query.append(" and (not exists (SELECT r1.req_codigo FROM requisicaorequisicao r1 WHERE r.req_codigo = ").append(req).append(") and ie.req_codigo = ").append(req).append(") or ");
			query.append(" (r.req_codigo = ").append(req).append(" or r2.req_codigo = ").append(req).append(") ");
		} else {
			// Guias separadas
			query.append("select rec_kodigo from interfaceexamerequisicaodesm where fil_codigo = ");
			query.append(numero(fil_codigo));
			query.append(" and req_codigo = ");
			query.append(numero(req_codigo));
			query.append(" and rec_codigo = ");
			query.append(numero(rec_codigo));
			query.append(" and exa_kodigo = ").append(DBUtil.bdText(exa_kodigo));
			query.append(" and mco_kodigo = ").append(numero(mco_kodigo));
			// Same rule as the grouped branch: a blank int_codigo matches any interface.
			if (!Funcoes.textoVazio(int_codigo))
				query.append(" and int_codigo = ").append(numero(int_codigo));
		}

		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		// The result is the first matching rec_kodigo, or null when there is no row.
		String retorno = (rs != null && rs.next()) ? rs.getString("rec_kodigo") : null;
		return retorno;
	}

	/**
	 * Esse método deve buscar o código do tubo PAI na tabela
	 * interfaceexamerequisicaodesm buscandoos códigos que chegam do equipamento
	 * 
	 * @param fil_codigo
	 * @param req_codigo
	 * @param rec_kodigo
	 * @param int_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @return
	 * @throws SQLException
	 */
	public static synchronized String getExameDesmembradoTuboPai(String fil_codigo,
			String req_codigo, String rec_kodigo, String int_codigo, String exa_codigo,
			String mco_codigo) throws SQLException {
		StringBuilder query = new StringBuilder();
		// This goes the other way from getExameDesmembradoTubo: given the split tube code, it
		// returns the parent rec_codigo. Here the exam and material are matched by exa_codigo and
		// mco_codigo.
		query.append("select rec_codigo from interfaceexamerequisicaodesm where fil_codigo = ");
		query.append(numero(fil_codigo));
		query.append(" and req_codigo = ").append(numero(req_codigo));
		query.append(" and rec_kodigo = ").append(numero(rec_kodigo));
		query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
		query.append(" and mco_codigo = ").append(numero(mco_codigo));
		PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		ResultSet rs = ps.executeQuery();
		String retorno = (rs != null && rs.next()) ? rs.getString("rec_codigo") : null;
		return retorno;
	}

	/**
	 * Confere se o valor e um numero inteiro antes de compor o SQL.
	 */
	private static String numero(String valor) throws SQLException {
		// Only an optional minus sign followed by digits is accepted, after trimming. Null, empty
		// or text like "12a" throws an SQLException, so the query is never built. For example, "
		// 42 " becomes "42".
		if (valor == null || !valor.trim().matches("-?\\d+"))
			throw new SQLException("Valor numerico invalido");
		return valor.trim();
	}

}
