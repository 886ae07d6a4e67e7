/*
 * Lists the non-cancelled cash entries of one branch, entry type and account, as value objects
 * ordered by entry code. One SQL string is built in steps: fixed columns and joins, then date/time
 * bounds chosen by intervaloHora, then an optional user list. The three fixed filters are bound as
 * parameters, the rows are mapped one by one, and the statement taken from Conexao is released in
 * a finally block.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.model.vo.financeiro.TransferenciaCaixaVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

public class TransferenciaCaixaDao{

	
	
	/**
	 * Takes the dates as text readable by Funcoes.formataData and the times as text that
	 * Funcoes.verificaHora accepts; any bound that fails its check is left out rather than
	 * rejected.
	 */
	public ArrayList pesquisaLancamento(String filial, String tipoLancamento,String contaOrigem, boolean intervaloHora, String dataInicial, String dataFinal, 
			String horaInicial,String horaFinal, String[] filtroUsuario ) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select lcx.lcx_datahora as  datahora ");
		buf.append("       ,lcx.usr_codigo as usuario ");
		buf.append("       ,lcx.lcx_valortotal as valortotal ");
		// An entry tied to a requisition reports that requisition's code; otherwise it reports the
		// code of its settlement (baixa); with neither, the column is NULL.
		buf.append("       ,COALESCE(req.req_codigo, bxa.bxa_codigo) as codigoorigem ");
		buf.append("       ,lcx.lcx_banco as bancocheque ");
		buf.append("       ,lcx.lcx_agencia as agenciacheque ");
		buf.append("       ,lcx.lcx_conta as contacheque ");
		buf.append("       ,lcx.lcx_nrcheque as numerocheque ");
		buf.append("       ,lcx.lcx_vencimento as vencimentocheque ");
		buf.append("       ,lcx.lcx_cartaocredito as bandeiracartao ");
		buf.append("       ,lcx.lcx_nrcartao as numerocartao ");
		buf.append("       ,lcx.lcx_validadecartao as validadecartao ");
		buf.append("       ,lcx.lcx_documento as numeropromissoria ");
		buf.append("       ,lcx.lcx_codigo as codigoLancamento ");
		buf.append("       ,lcx.est_codigo as codigoEstacao ");
		buf.append("       ,lcx.lcx_tipopagamento as tipoPagamento ");
		buf.append("   from lanctocaixa lcx ");
		// These are left joins, so entries with no requisition or settlement still come back; an
		// excluded requisition or cancelled settlement only blanks its columns and never drops the
		// entry.
		buf.append("   left join requisicaolanctocaixa rlc on lcx.fil_codigo = rlc.fil_codigo and lcx.lcx_codigo = rlc.lcx_codigo and lcx.est_codigo = rlc.est_codigo ");
		buf.append("   left join requisicao req on rlc.fil_codigo = req.fil_codigo and rlc.req_codigo = req.req_codigo and not req.req_excluida ");
		buf.append("   left join baixalanctocaixa blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo and lcx.est_codigo = blc.est_codigo ");
		buf.append("   left join baixa bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
		buf.append("  where lcx.fil_codigo = ? ");
		buf.append("    and lcx.lcx_tipo = ? ");
		buf.append("    and lcx.lcx_datacancelado IS NULL ");
		buf.append("    and cco_reduzido = ? ");
		// With intervaloHora, date and time form one continuous range; example: start 08:00 on the
		// first day and end 18:00 on the last day also take the night between them.
		if (intervaloHora){
			if (Funcoes.verificaData(dataInicial) && Funcoes.verificaHora(horaInicial)){
				// Truncating to the minute makes a bound given as hours and minutes cover that
				// whole minute, so entries at 18:00:45 still pass an 18:00 upper bound.
				buf.append(" and date_trunc('minute', lcx.lcx_datahora) >= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append(" ").append(horaInicial);
				buf.append("'");
			}
			if (Funcoes.verificaData(dataFinal) && Funcoes.verificaHora(horaFinal)){
				buf.append(" and date_trunc('minute', lcx.lcx_datahora) <= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append(" ").append(horaFinal);
				buf.append("'");
			}
		}else {
			if (Funcoes.verificaData(dataInicial)){
				buf.append(" and cast(lcx.lcx_datahora as date) >= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", dataInicial));
				buf.append("'");

			}
			if (Funcoes.verificaData(dataFinal)){
				buf.append(" and cast(lcx.lcx_datahora as date) <= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", dataFinal));
				buf.append("'");

			}
			if (Funcoes.verificaHora(horaInicial)){
				buf.append(" and cast(lcx.lcx_datahora as time) >= '");
				buf.append(horaInicial);
				buf.append("'");

			}
			if (Funcoes.verificaHora(horaFinal)){
				buf.append(" and cast(lcx.lcx_datahora as time) <= '");
				buf.append(horaFinal);
				buf.append("'");

			}
		}
		// A null or empty array adds no user filter; each code is escaped and joined with commas
		// into an IN list.
		if (!Funcoes.objectIsNull(filtroUsuario) && filtroUsuario.length > 0){
			buf.append("    and lcx.usr_codigo in (");
			for (int i = 0; i < filtroUsuario.length; i ++){
				if (i > 0){
					buf.append(",");
				}
				buf.append(StringUtil.textoDBEscape(filtroUsuario[i])); 
			}
			buf.append(")"); 	
		}
		buf.append("  order by lcx.lcx_codigo ");
		ArrayList<TransferenciaCaixaVO> lista = new ArrayList<TransferenciaCaixaVO>();
		Statement st = Conexao.getStatement();
		// The prepared statement is opened on the same connection as the pooled statement, so both
		// are closed in the finally block.
		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
		// Types.OTHER sends the text untyped so the database casts it to the column's type.
		ps.setObject(1, filial, Types.OTHER);
		ps.setString(2, tipoLancamento);
		ps.setObject(3, contaOrigem, Types.OTHER);
		ResultSet rs = ps.executeQuery();
		while (rs.next()){
			TransferenciaCaixaVO tranferenciaCaixaVO = new TransferenciaCaixaVO();
			tranferenciaCaixaVO.setDataHora(rs.getTimestamp("datahora"));
			tranferenciaCaixaVO.setUsuario(rs.getString("usuario"));
			tranferenciaCaixaVO.setValorTotal(rs.getDouble("valortotal"));
			// getInt returns 0 for SQL NULL, so an entry with no requisition or settlement gets
			// origin code 0; the cheque bank, entry and station codes behave the same way.
			tranferenciaCaixaVO.setCodigoOrigem(rs.getInt("codigoorigem"));
			tranferenciaCaixaVO.setBancoCheque(rs.getInt("bancocheque"));
			tranferenciaCaixaVO.setAgenciaCheque(rs.getString("agenciacheque"));
			tranferenciaCaixaVO.setContaCheque(rs.getString("contacheque"));
			tranferenciaCaixaVO.setNumeroCheque(rs.getString("numerocheque"));
			tranferenciaCaixaVO.setVencimentoCheque(rs.getDate("vencimentocheque"));
			tranferenciaCaixaVO.setBandeiraCartao(rs.getString("bandeiracartao"));
			tranferenciaCaixaVO.setNumeroCartao(rs.getString("numerocartao"));
			// Column labels are looked up case-insensitively, so this mixed-case name still finds
			// the validadecartao alias.
			tranferenciaCaixaVO.setValidadeCartao(rs.getDate("validadeCartao"));
			tranferenciaCaixaVO.setNumeroPromissoria(rs.getString("numeropromissoria"));
			tranferenciaCaixaVO.setCodigoLancamento(rs.getInt("codigolancamento"));
			tranferenciaCaixaVO.setCodigoEstacao(rs.getInt("codigoestacao"));
			tranferenciaCaixaVO.setTipoPAgamento(rs.getString("tipopagamento"));
			lista.add(tranferenciaCaixaVO);
		}
		} finally {
			ps.close();
			Conexao.fecharStatement(st);
		}
		return  lista;
	}
}
