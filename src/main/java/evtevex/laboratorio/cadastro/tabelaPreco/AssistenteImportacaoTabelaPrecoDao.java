/*
 * Reads and writes the exam price-table data used by the price-table import assistant, for one
 * branch and one price table code. getValoresPorte loads porte values, getExamesConfigurados
 * builds TabelaPrecoExame rows with a computed current total, and atualizaExames writes each
 * exam's new values back one UPDATE at a time. In these three methods,
 * ParametrosGerais.getPrecoMetodologia() chooses between detalhetabelaprecometodologia (dtm_
 * columns) and detalhetabelapreco (dtp_ columns). buscaDadosPreco and buscaDadosPrecoMetodologia
 * each read one fixed table for the default branch and return PrecosAlterados rows. SQL failures
 * go to ErrorLogger, and the methods return whatever they had collected before the failure.
 */
package evtevex.laboratorio.cadastro.tabelaPreco;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.PorteTabelaCBHPM;
import evtevex.model.vo.cadastro.tabelaPreco.PrecosAlterados;
import evtevex.util.ExameUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, only static methods, so it keeps no state between calls; each method gets its
 * statements from Conexao.
 */
public class AssistenteImportacaoTabelaPrecoDao {

	/**
	 * metodo que Retorna todos os portes Cadastradas na Tabela
	 * @param filial
	 * @param tpeCodigo
	 */
	public static Map<String, Double> getValoresPorte (String filial, String tpeCodigo){
		// Maps tpp_porte to tpp_valor. If two rows share a porte, the one read last wins. After an
		// SQLException the map holds only the rows read before it, and may be empty.
		Map<String, Double> valoresPorte = new HashMap<String, Double>();
		StringBuilder sql = new StringBuilder("select tpp_porte as porte, tpp_valor as valor ");
		sql.append(" from tabelaprecoexamesporte ");
		// filial and tpeCodigo go into the SQL text without quotes, so callers must pass numeric
		// text.
		sql.append(" where fil_codigo = ");
		sql.append(filial);
		sql.append(" and tpe_codigo = ");
		sql.append(tpeCodigo);
		Statement st = Conexao.getStatement();
		try{
			ResultSet rs = st.executeQuery(sql.toString());
			while (rs.next()){
				valoresPorte.put(rs.getString("porte"), rs.getDouble("valor"));
			}

		}catch (SQLException ex){
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "AssistenteImportacaoTabelaPrecoDao");
		}

		return valoresPorte;
	}


	/**
	 * Sends one UPDATE per exam, each through its own statement. A failing update is logged and
	 * the loop moves on, so updates already run stay applied and later exams are still tried.
	 */
	public static void atualizaExames(String filial, String tpeCodigo, boolean isTabelaCBHPM, List<TabelaPrecoExame> exames){
		for (TabelaPrecoExame exame : exames){
			StringBuilder sql = new StringBuilder();
			// CBHPM tables store a percentage and a cost for each exam, so both are written. Other
			// tables only replace the value column, using getValorCHNovo.
			if (isTabelaCBHPM){
				if (ParametrosGerais.getPrecoMetodologia()){
					sql.append("	update detalhetabelaprecometodologia set dtm_percentual = ");
					sql.append(exame.getPercentualNovo());
					sql.append("	, dtm_valor = ");
					sql.append(exame.getCustoNovo());
				}else {
					sql.append("	update detalhetabelapreco set dtp_percentual =  ");
					sql.append(exame.getPercentualNovo());
					sql.append("	, dtp_valor = ");
					sql.append(exame.getCustoNovo());
				}
				// Rows are keyed by branch, table, exam and material. The exam code is quoted as
				// text, while the material code is written as a bare number.
				sql.append(" where fil_codigo = ");
				sql.append(filial);
				sql.append(" and tpe_codigo = ");
				sql.append(tpeCodigo);
				sql.append(" and exa_codigo = '");
				sql.append(exame.getCodigoExame());
				sql.append("' and mco_codigo =");
				sql.append(exame.getCodigoMaterial());
			}else {
				// The same global flag that the reads use chooses the table here, so updates land
				// in the table that getExamesConfigurados read from.
				if (ParametrosGerais.getPrecoMetodologia()){
					sql.append("	update  detalhetabelaprecometodologia  set dtm_valor = ");
				}else {
					sql.append("	update  detalhetabelapreco set dtp_valor = ");
				}

				sql.append(exame.getValorCHNovo());
				sql.append(" where fil_codigo = ");
				sql.append(filial);
				sql.append(" and tpe_codigo = ");
				sql.append(tpeCodigo);
				sql.append(" and exa_codigo = '");
				sql.append(exame.getCodigoExame());
				sql.append("' and mco_codigo =");
				sql.append(exame.getCodigoMaterial());
			}
			Statement st = Conexao.getStatement();
			try{
				Conexao.executeUpdate(filial , st, sql.toString(),false);
			}catch (SQLException ex){
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "AssistenteImportacaoTabelaPrecoDao");
			}
		}

	}


	/**
	 * Returns every detail row of the price table, with exam, material, porte and UCO data
	 * attached. An SQLException leaves the list with only the rows read before it.
	 */
	public static List<TabelaPrecoExame> getExamesConfigurados (String filial, String tpeCodigo){
		List<TabelaPrecoExame> tabela = new ArrayList<TabelaPrecoExame>();
		StringBuilder sql = new StringBuilder();
		
		sql.append("select d.exa_codigo as codigoExame, ");
		sql.append(" 	d.mco_codigo as codigoMaterial, ");
		sql.append(" 	m.mco_abreviatura as abreviaturaMaterial, ");
		sql.append(" 	ex.exa_descricao as descricaoExame, ");
		sql.append(" 	tp.tpp_valor as valorPorte, ");
		sql.append(" 	tp.tpp_porte as porteExame, ");
		// The flag changes the source columns but not their aliases, so the reading loop below
		// works the same way for either table.
		if (ParametrosGerais.getPrecoMetodologia()){
			sql.append(" 	d.dtm_percentual as percentualExame, ");
			sql.append(" 	d.dtm_valor as valorCH, ");
			sql.append(" 	d.dtm_codamb as amb, ");
			sql.append(" d.dtm_proibido as proibido, ");
		}else{
			sql.append(" 	d.dtp_percentual as percentualExame, ");
			sql.append(" 	d.dtp_valor as valorCH, ");
			sql.append(" 	d.dtp_codamb as amb, ");
			sql.append(" d.dtp_proibido as proibido, ");
		}
		// tpe_uco comes from the table header and is therefore the same for every row.
		sql.append(" 	tpe.tpe_uco as uco ");
		if (ParametrosGerais.getPrecoMetodologia()){
			sql.append(" from detalhetabelaprecometodologia d  ");
		}else {
			sql.append(" from detalhetabelapreco d  ");
		}
		// These inner joins drop any detail row that lacks an exam-material link, a material, an
		// exam or a table header in the same branch.
		sql.append("  inner join examematcoleta e on e.fil_codigo = d.fil_codigo and d.exa_codigo = e.exa_codigo  and d.mco_codigo = e.mco_codigo ");
		sql.append("  inner join materialcoleta m  on m.fil_codigo = e.fil_codigo and m.mco_codigo = e.mco_codigo  ");
		sql.append("  inner join exames ex on ex.fil_codigo = d.fil_codigo and ex.exa_codigo = e.exa_codigo ");
		sql.append("  inner join tabelaprecoexames tpe on d.fil_codigo = tpe.fil_codigo and d.tpe_codigo = tpe.tpe_codigo ");
		// The left join keeps exams with no matching porte. For those rows getDouble turns the
		// null porte value into 0 and getString returns null.
		sql.append("  left join tabelaprecoexamesporte tp on tp.fil_codigo  = d.fil_codigo and tp.tpp_porte = d.tpp_porte and tp.tpe_codigo = d.tpe_codigo ");
		sql.append(" where d.fil_codigo = ");
		sql.append(filial);
		sql.append(" and d.tpe_codigo = ");
		sql.append(tpeCodigo);
		Statement st = Conexao.getStatement();
		try{
			ResultSet rs = st.executeQuery(sql.toString());
			while (rs.next()){
				TabelaPrecoExame precoExame = new TabelaPrecoExame();
				precoExame.setCodigoExame(rs.getString("codigoExame"));
				precoExame.setCodigoMaterial(rs.getInt("codigoMaterial"));
				precoExame.setAbreviacaoMaterial(rs.getString("abreviaturaMaterial"));
				precoExame.setCodigoAmb(rs.getString("amb"));
				precoExame.setDescricaoExame(rs.getString("descricaoExame"));
				precoExame.setValorPorte(rs.getDouble("valorPorte"));
				precoExame.setPorteAtual(rs.getString("porteExame"));
				precoExame.setPercentualAtual(rs.getDouble("percentualExame"));
				// The single valorCH column fills both the current cost and the current CH value.
				precoExame.setCustoAtual(rs.getDouble("valorCH"));
				precoExame.setValorCHAtual(rs.getDouble("valorCH"));
				precoExame.setValorUCO(rs.getDouble("uco"));
				// The total is computed from percentage, cost and UCO passed as text through
				// String.valueOf, for example a percentage of 100.0 is passed as "100.0", together
				// with the porte and its value.
				PorteTabelaCBHPM p = new PorteTabelaCBHPM(rs.getString("porteExame"), rs.getDouble("valorPorte"));
				precoExame.setTotalAtual(TabelaPrecoUtil.calculaTotalExameTipoCBHPM(String.valueOf(precoExame.getPercentualAtual()), String.valueOf(precoExame.getCustoAtual()), String.valueOf(precoExame.getValorUCO()), p));
				tabela.add(precoExame);
			}
		}catch (SQLException ex){
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "AssistenteImportacaoTabelaPrecoDao");
		}
		return tabela;
	}

	/**
	 * Nesse metodo conta a descricao de exame
	 * @param codigoTabelaPreco
	 */
	public static ArrayList<PrecosAlterados> buscaDadosPreco(Integer codigoTabelaPreco, boolean isCBHPM){
		// -1 means no table is selected. An empty list comes back without opening a statement.
		if (codigoTabelaPreco == -1){
			return new ArrayList<PrecosAlterados>();
		}

		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		// The CBHPM query also reads percentage, porte, porte value and table UCO, which the
		// non-CBHPM query leaves out.
		if(isCBHPM){
			buf.append("select a.exa_codigo, a.mco_codigo, a.dtp_proibido, a.dtp_valor, a.dtp_codamb, ");
			buf.append("a.dtp_percentual, a.tpp_porte, b.exa_descricao, c.tpp_valor, d.tpe_uco ");
			buf.append("from detalhetabelapreco a ");
			buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
			buf.append("left join tabelaprecoexamesporte c on a.fil_codigo = c.fil_codigo and a.tpe_codigo = c.tpe_codigo and a.tpp_porte = c.tpp_porte ");
			buf.append("left join tabelaprecoexames d on a.fil_codigo = d.fil_codigo and a.tpe_codigo = d.tpe_codigo ");
			// The branch always comes from Variaveis.filialPadrao and never from a parameter.
			buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append(" and a.tpe_codigo = ").append(codigoTabelaPreco);
			// Rows come out sorted by exam code, then by material code.
			buf.append(" order by a.exa_codigo, a.mco_codigo");

		}else{
			buf.append("select a.exa_codigo, a.mco_codigo, a.dtp_proibido, a.dtp_valor, a.dtp_codamb, b.exa_descricao ");
			buf.append("from detalhetabelapreco a ");
			buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
			buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append(" and a.tpe_codigo = ").append(codigoTabelaPreco);
			buf.append(" order by a.exa_codigo, a.mco_codigo");
		}


		ArrayList<PrecosAlterados> precosAlterados = new ArrayList<PrecosAlterados>();

		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			while (rs.next()){

				DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_codigo"));
				material.setShowAbreviatura(true);

				if(isCBHPM){
					PorteTabelaCBHPM porte = new PorteTabelaCBHPM(rs.getString("tpp_porte"), rs.getDouble("tpp_valor"));
					TabelaPrecoUtil.calculaTotalExameTipoCBHPM(rs.getString("dtp_percentual"), rs.getString("dtp_valor"), rs.getString("tpe_uco"), porte).doubleValue();
				}

				PrecosAlterados precoAlterado = new PrecosAlterados();


				precoAlterado.setCodigoAMB(rs.getString("dtp_codamb"));
				precoAlterado.setCodigoExame(rs.getString("exa_codigo"));
				// In CBHPM mode the cost shown is the porte value tpp_valor rather than dtp_valor,
				// along with porte and percentage. Otherwise the cost is dtp_valor.
				if(isCBHPM){
					precoAlterado.setValorCusto(rs.getDouble("tpp_valor"));
					precoAlterado.setPorte(rs.getString("tpp_porte"));
					precoAlterado.setPercentual(rs.getDouble("dtp_percentual"));
				} else{
					precoAlterado.setValorCusto(rs.getDouble("dtp_valor"));
				}

				precoAlterado.setProibido(rs.getBoolean("dtp_proibido"));
				precoAlterado.setDescricaoExame(rs.getString("exa_descricao"));
				// The material carries its code and the abbreviation from obterDadosMaterial,
				// which opens and closes a separate statement for every row.
				DadosMaterial materialExame = new DadosMaterial(rs.getInt("mco_codigo"), obterDadosMaterial(rs.getInt("mco_codigo")), false, false);
				precoAlterado.setMaterial(materialExame);

				precosAlterados.add(precoAlterado);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "AssistenteImportacaoTabelaPrecoDao (194)");
			return precosAlterados;
		}
		finally
		{
			Conexao.fecharStatement(st);
		}
		return precosAlterados;
	}
	
	/**
	 * Returns the material abbreviation for the default branch, using a statement it opens and
	 * closes itself. An SQLException is only printed to the stack trace and is not reported
	 * through ErrorLogger.
	 */
	public static String obterDadosMaterial(int codigoMaterial){
		DadosMaterial dadosMaterial = null;
		try{
			Statement st = Conexao.getStatement();
			dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, codigoMaterial, st);
			st.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return dadosMaterial.getAbreviatura();
	}
	
	/**
	 * Nesse metodo conta a descricao de exame
	 * @param codigoTabelaPreco
	 */
	public static ArrayList<PrecosAlterados> buscaDadosPrecoMetodologia(Integer codigoTabelaPreco, boolean isCBHPM){
		// Same flow as buscaDadosPreco, but always reads detalhetabelaprecometodologia and its
		// dtm_ columns, whatever the global methodology flag says.
		if (codigoTabelaPreco == -1){
			return new ArrayList<PrecosAlterados>();
		}

		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		// The CBHPM branch joins the same porte and header tables as buscaDadosPreco, matched on
		// branch and table code.
		if(isCBHPM){
			buf.append("select a.exa_codigo, a.mco_codigo, a.dtm_proibido, a.dtm_valor, a.dtm_codamb, ");
			buf.append("a.dtm_percentual, a.tpp_porte, b.exa_descricao, c.tpp_valor, d.tpe_uco ");
			buf.append("from detalhetabelaprecometodologia a ");
			buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
			buf.append("left join tabelaprecoexamesporte c on a.fil_codigo = c.fil_codigo and a.tpe_codigo = c.tpe_codigo and a.tpp_porte = c.tpp_porte ");
			buf.append("left join tabelaprecoexames d on a.fil_codigo = d.fil_codigo and a.tpe_codigo = d.tpe_codigo ");
			buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append(" and a.tpe_codigo = ").append(codigoTabelaPreco);
			buf.append(" order by a.exa_codigo, a.mco_codigo");

		}else{
			buf.append("select a.exa_codigo, a.mco_codigo, a.dtm_proibido, a.dtm_valor, a.dtm_codamb, b.exa_descricao ");
			buf.append("from detalhetabelaprecometodologia a ");
			buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
			buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append(" and a.tpe_codigo = ").append(codigoTabelaPreco);
			buf.append(" order by a.exa_codigo, a.mco_codigo");
		}


		ArrayList<PrecosAlterados> precosAlterados = new ArrayList<PrecosAlterados>();

		try {
			ResultSet rs = Conexao.executeQuery(st, buf);
			while (rs.next()){

				DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_codigo"));
				material.setShowAbreviatura(true);

				if(isCBHPM){
					PorteTabelaCBHPM porte = new PorteTabelaCBHPM(rs.getString("tpp_porte"), rs.getDouble("tpp_valor"));
					TabelaPrecoUtil.calculaTotalExameTipoCBHPM(rs.getString("dtm_percentual"), rs.getString("dtm_valor"), rs.getString("tpe_uco"), porte).doubleValue();
				}


				PrecosAlterados precoAlterado = new PrecosAlterados();


				precoAlterado.setCodigoAMB(rs.getString("dtm_codamb"));
				precoAlterado.setCodigoExame(rs.getString("exa_codigo"));

				// As in buscaDadosPreco, in CBHPM mode the cost is the porte value and the
				// percentage comes from dtm_percentual.
				if(isCBHPM){
					precoAlterado.setValorCusto(rs.getDouble("tpp_valor"));
					precoAlterado.setPercentual(rs.getDouble("dtm_percentual"));
					precoAlterado.setPorte(rs.getString("tpp_porte"));
				} else{
					precoAlterado.setValorCusto(rs.getDouble("dtm_valor"));
				}

				precoAlterado.setProibido(rs.getBoolean("dtm_proibido"));
				precoAlterado.setDescricaoExame(rs.getString("exa_descricao"));
				DadosMaterial materialExame = new DadosMaterial(rs.getInt("mco_codigo"), obterDadosMaterial(rs.getInt("mco_codigo")), false, false);
				precoAlterado.setMaterial(materialExame);

				precosAlterados.add(precoAlterado);
			}
		} catch (Exception e) {
			// The logged location text is the same as in buscaDadosPreco, so the log alone does
			// not tell the two methods apart.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "AssistenteImportacaoTabelaPrecoDao (194)");
			return precosAlterados;
		}
		finally
		{
			Conexao.fecharStatement(st);
		}
		return precosAlterados;
	}

}
