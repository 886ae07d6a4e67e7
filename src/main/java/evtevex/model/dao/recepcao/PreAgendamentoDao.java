/*
 * Reads the stored images and the exams linked to one PreAgendamentoVO, keyed by its filial code
 * and its own code. Both methods concatenate those codes into the SQL and run it through a
 * Statement from Conexao. On any exception they show an error message through Funcoes.mensagem and
 * return whatever map has been filled so far, possibly empty.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.recepcao.preagendamento.PreAgendamentoVO;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class PreAgendamentoDao {

	/**
	 * Maps pig_codigo, parsed to int, to pig_imagem. A HashMap keeps no order, so the ORDER BY
	 * does not carry into the result, and a non-numeric pig_codigo sends control to the catch
	 * block.
	 */
	public HashMap<Integer, String> pesquisarImagensExamesPorCodigoPreAgendamento( PreAgendamentoVO vo ){
		HashMap<Integer, String> imagensExames = new HashMap<Integer, String>();
		StringBuilder sql = new StringBuilder(" select pig_imagem, pig_codigo FROM preagendamentoimagem");
		sql.append(" where fil_codigo = " ).append( vo.getFilial().getCodigo() );
		sql.append(" and pre_codigo = ").append( vo.getCodigo() );
		sql.append(" ORDER BY pig_codigo ");

		Statement st = Conexao.getStatement();
		ResultSet rs = null;

		try {
			rs = Conexao.executeQuery( st, sql );

			while( rs.next() ){
				imagensExames.put(
					Integer.parseInt( rs.getString("pig_codigo") ), rs.getString("pig_imagem")
				);
			}
		} catch (Exception e) {
			Funcoes.mensagem(
				Laboratorio.getInstancia(),
				"Não foi possível recuperar as imagens do pré-agendamento",
				Funcoes.MENSAGEM_ERRO
			);
		} finally {
			if( rs != null ){
				Conexao.fecharResultSet(rs);
			}

			Conexao.fecharStatement(st);
		}

		return imagensExames;
	}


	/**
	 * Maps exa_codigo to exa_descricao. The inner join drops codes with no row in exames, and a
	 * repeated exa_codigo keeps the last description read.
	 */
	public HashMap<String,String> buscarExamesPorCodigoPreAgendamento( PreAgendamentoVO vo ){
		HashMap<String,String> exames = new HashMap<String, String>();
		StringBuilder bui = new StringBuilder();
		bui.append(" SELECT p.exa_codigo as exa_codigo, e.exa_descricao AS exa_descricao FROM preagendamentoexame p ");
		bui.append(" INNER JOIN exames e ON e.fil_codigo = p.fil_codigo AND e.exa_codigo = p.exa_codigo ");
		bui.append(" WHERE p.fil_codigo = ").append( vo.getFilial().getCodigo() );
		bui.append(" AND p.pre_codigo = ").append( vo.getCodigo() );

		Statement st = Conexao.getStatement();

		try {
			ResultSet rs = Conexao.executeQuery(st, bui.toString());

			while(rs.next()){
				exames.put( rs.getString("exa_codigo"), rs.getString("exa_descricao") );
			}

			rs.close();
		} catch (Exception e) {
			Funcoes.mensagem(
				Laboratorio.getInstancia(),
				"Não foi possível recuperar os exames do pré-agendamento",
				Funcoes.MENSAGEM_ERRO
			);
		} finally {
			Conexao.fecharStatement(st);
		}

		return exames;
	}
}
