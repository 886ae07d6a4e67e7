/*
 * Builds and runs the SQL that reads the rows of one price table for one branch. The query shape
 * depends on the CBHPM flag given to the constructor and on
 * ParametrosGerais.getPrecoMetodologia(). That parameter picks detalhetabelaprecometodologia (dtm_
 * columns) or detalhetabelapreco (dtp_ columns). Each result row becomes a Registro, ordered by
 * exam code, and its column aliases are the keys the exporter reads back.
 */
package evtevex.laboratorio.cadastro.tabelaPreco;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class AssistenteExportacaoTabelaPrecoDao {

	private String filial;
	private String codigoTabela;
	private boolean isCBHPM;
	private boolean ignorarExameBloq;

	public AssistenteExportacaoTabelaPrecoDao( String filial, String tabelaPreco, boolean isCBHPM, boolean ignorarExameBloq) {
		this.filial = filial;
		this.codigoTabela = tabelaPreco;
		this.isCBHPM = isCBHPM;
		this.ignorarExameBloq = ignorarExameBloq;
	}

	@SuppressWarnings("static-access")
	protected List<Registro> pegaDadosTabelaPreco () {
		List<Registro> retornoRs = new ArrayList<Registro>(); 
		// Read on every call, so a change to the general parameter affects the next export.
		boolean isPrecoMetodologia = ParametrosGerais.getPrecoMetodologia(); 

		StringBuilder sql = new StringBuilder();
		sql.append("select d.exa_codigo as codigoExame, m.mco_abreviatura as codigoMaterial, e.exa_descricao as descricaoExame, ");

		// CBHPM rows also need the percentual, the porte, the table's uco and the porte value. The
		// left join keeps detail rows with no matching porte, leaving valorPorte null. Custo
		// reuses the same value column as valorExame.
		if( isCBHPM) {
			if( isPrecoMetodologia) {
				sql.append("d.dtm_codamb as codigoAMB, d.dtm_valor as valorExame, d.dtm_percentual as percentual, d.tpp_porte as porte, p.tpp_valor as valorPorte, d.dtm_valor as custo, t.tpe_uco as uco ");
				sql.append("from detalhetabelaprecometodologia d ");
				sql.append("inner join tabelaprecoexames t on d.fil_codigo = t.fil_codigo and d.tpe_codigo = t.tpe_codigo ");
				sql.append("left join tabelaprecoexamesporte p on d.fil_codigo = p.fil_codigo and d.tpe_codigo = p.tpe_codigo and d.tpp_porte = p.tpp_porte ");
			} else {
				sql.append("d.dtp_codamb as codigoAMB, d.dtp_valor as valorExame, d.dtp_percentual as percentual, d.tpp_porte as porte, p.tpp_valor as valorPorte, d.dtp_valor as custo, t.tpe_uco as uco ");
				sql.append("from detalhetabelapreco d ");
				sql.append("inner join tabelaprecoexames t on d.fil_codigo = t.fil_codigo and d.tpe_codigo = t.tpe_codigo ");
				sql.append("left join tabelaprecoexamesporte p on d.fil_codigo = p.fil_codigo and d.tpe_codigo = p.tpe_codigo and d.tpp_porte = p.tpp_porte ");
			}
		} else {
			// A normal table needs only the AMB code and the value.
			if( isPrecoMetodologia) {
				sql.append("dtm_codamb as codigoAMB, d.dtm_valor as valorExame ");
				sql.append("from detalhetabelaprecometodologia d ");
			} else {
				sql.append("dtp_codamb as codigoAMB, d.dtp_valor as valorExame ");
				sql.append("from detalhetabelapreco d ");
			}
		}

		// These inner joins drop any detail row whose exam, collection material or exam-material
		// link is absent for the branch.
		sql.append(" inner join exames e on d.fil_codigo = e.fil_codigo and d.exa_codigo = e.exa_codigo ");
		sql.append(" inner join materialcoleta m on d.fil_codigo = m.fil_codigo and d.mco_codigo = m.mco_codigo ");
		sql.append(" inner join examematcoleta c on e.fil_codigo = c.fil_codigo and e.exa_codigo = c.exa_codigo and m.mco_codigo = c.mco_codigo ");
		// Two placeholders, bound below to filial and codigoTabela in that order.
		sql.append(" where d.fil_codigo = ?");
		sql.append(" and d.tpe_codigo = ?");
		// Se o checkbox da exportação estiver marcado, ignora os exames bloqueados
		if( ignorarExameBloq) {
			sql.append(" and e.exa_proibido = false ");
			sql.append(" and c.emc_proibido = false ");
			if( isPrecoMetodologia) {
				sql.append(" and d.dtm_proibido = false ");
			} else {
				sql.append(" and d.dtp_proibido = false ");
			}
		}

		sql.append(" order by d.exa_codigo");

		// The prepared statement is created on the connection behind Conexao's shared Statement.
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = st.getConnection().prepareStatement( sql.toString());
			ps.setString( 1, filial);
			ps.setString( 2, codigoTabela);
			rs = ps.executeQuery();

			// Each row is turned into a Registro while the cursor is on it.
			while( rs.next()) {
				retornoRs.add( new Registro( rs));
			}

			rs.close();
			ps.close();
			st.close();
		} catch ( Exception e) {
			e.printStackTrace();
			throw new RuntimeException( e);
		}

		return retornoRs;
	}

}
