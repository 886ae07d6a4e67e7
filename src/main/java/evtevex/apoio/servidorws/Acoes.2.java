package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.util.StringUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Acoes {

	private Conexao conexao;

	/**
	 * Reads chave, exames and enviaLayout, and returns "exames". Each exam nests its setores and
	 * materiais. Each material nests its principios and, only when enviaLayout is true, its
	 * modelos. Every query is limited to the apoiado's filial.
	 */
	public ParametroSet getExames(ParametroSet param) throws Exception {

		Apoiado apoiado = new Apoiado(param.getString("chave"));
		List<String> codigoExames = param.getList("exames");
		boolean enviaLayout = param.getBoolean("enviaLayout");

		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> exames = new ArrayList<>();
		Statement st = conexao.getStatement();
		// One statement per nesting level (exam, exam detail, material detail), each keying its
		// own prepared query in consultas.
		Statement st2 = conexao.getStatement();
		Statement st3 = conexao.getStatement();
		Map<Statement, PreparedStatement> consultas = new HashMap<>();
		try {
			ResultSet rs;
			StringBuilder bui = new StringBuilder();

			// Layout do apoio tem prioridade sobre o layout do convênio
			int layCodigo = 0;
			// For type C or V the chave code is a con_codigo and the layout comes straight from
			// convenios. Otherwise it is a pac_codigo, and the layout comes from the patient's
			// convênio through a left join.
			if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {

				bui.append("select a.lay_codigo, a.lay_codigoapoio from convenios a");
				bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
				bui.append(" and a.con_codigo = " + apoiado.getCodigo());

			} else {

				bui.append("select b.lay_codigo, a.lay_codigoapoio from paciente a");
				bui.append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo");
				bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
				bui.append(" and a.pac_codigo = " + apoiado.getCodigo());

			}
			rs = conexao.executeQuery(st, bui.toString());
			rs.next();
			// lay_codigoapoio wins whenever it is not NULL. The getObject check is needed because
			// getInt returns 0 for NULL. If both columns are NULL, layCodigo is 0.
			layCodigo = rs.getObject("lay_codigoapoio") != null ? rs.getInt("lay_codigoapoio") : rs.getInt("lay_codigo");

			for (String codigoExame : codigoExames) {

				bui.setLength(0);
				bui.append("select a.exa_codigo, a.exa_descricao, a.exa_sexo, a.exa_horaentrada, ");
				bui.append("a.exa_horasaida, a.exa_filtro, a.exa_diagnostico, a.exa_interferencia, a.exa_sinonimo, ");
				bui.append("a.exa_idademax, a.exa_idademin, a.exa_idademaxtipo, a.exa_idademintipo, ");
				bui.append("a.exa_qtdeamostras, a.exa_autorizacao, a.exa_proibido ");
				bui.append("from exames a ");
				bui.append("where a.fil_codigo = " + apoiado.getCodigoFilial());
				bui.append(" and exa_codigo = ?");
				rs = consultaExame(st, consultas, bui.toString(), codigoExame);

				// Codes not found in exames are skipped, so the reply can be shorter than the
				// request. A code repeated in the request yields a repeated entry.
				if (rs.next()) {

					ParametroSet exame = new ParametroSet();
					exame.setString("codigo", rs.getString("exa_codigo"));
					exame.setString("descricao", rs.getString("exa_descricao"));
					exame.setString("sexo", rs.getString("exa_sexo"));
					exame.setString("horaEntrada", rs.getString("exa_horaentrada"));
					exame.setString("horaSaida", rs.getString("exa_horasaida"));
					exame.setString("filtro", rs.getString("exa_filtro"));
					exame.setString("diagnostico", rs.getString("exa_diagnostico"));
					exame.setString("interferencia", rs.getString("exa_interferencia"));
					exame.setString("sinonimo", rs.getString("exa_sinonimo"));
					exame.setInt("idadeMaxima", rs.getInt("exa_idademax"));
					exame.setInt("idadeMinima", rs.getInt("exa_idademin"));
					exame.setString("idadeMaximaTipo", rs.getString("exa_idademaxtipo"));
					exame.setString("idadeMinimaTipo", rs.getString("exa_idademintipo"));
					exame.setInt("qtdeAmostras", rs.getInt("exa_qtdeamostras"));
					exame.setString("autorizacao", rs.getString("exa_autorizacao"));
					exame.setBoolean("proibido", rs.getBoolean("exa_proibido"));

					List<ParametroSet> setores = new ArrayList<>();
					bui.setLength(0);
					bui.append("select exa_codigo, set_codigo, ese_default from examesetor");
					bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
					bui.append(" and exa_codigo = ?");
					// The code read back from the row is bound, not the requested string. rs stays
					// open here because it belongs to st, not st2.
					ResultSet rs2 = consultaExame(st2, consultas, bui.toString(), rs.getString("exa_codigo"));
					while (rs2.next()) {
						ParametroSet setor = new ParametroSet();
						setor.setString("codigoExame", rs2.getString("exa_codigo"));
						setor.setInt("codigoSetor", rs2.getInt("set_codigo"));
						setor.setBoolean("default", rs2.getBoolean("ese_default"));
						setores.add(setor);
					}
					exame.setListParam("setores", setores);

					List<ParametroSet> materiais = new ArrayList<>();
					bui.setLength(0);
					bui.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta");
					bui.append(", a.emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina");
					bui.append(", a.emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal");
					bui.append(", a.emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.emc_marcarexterno");
					bui.append(", a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese");
					bui.append(", b.prz_descricao, c.met_descricao, d.mco_descricao, a.emc_proibidoapoio");
					// Adds the convênio prazo column, paired with the join below. Both are built
					// only for type C or V.
					if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V"))
						bui.append(", e.prz_codigo as prazoEntregaConv");
					bui.append(" from examematcoleta a ");
					bui.append(" left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
					bui.append(" left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
					bui.append(" left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
					if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
						bui.append(" left join examematconvenioprazo e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo");
						bui.append(" and a.mco_codigo = e.mco_codigo and e.con_codigo = " + apoiado.getCodigo());
					}
					bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
					bui.append(" and a.exa_codigo = ?");
					// Reusing st2 closes the setores query, which is already fully read.
					rs2 = consultaExame(st2, consultas, bui.toString(), rs.getString("exa_codigo"));
					while (rs2.next()) {
						ParametroSet material = new ParametroSet();
						material.setString("codigoExame", rs2.getString("exa_codigo"));
						material.setInt("codigo", rs2.getInt("mco_codigo"));
						material.setBoolean("default", rs2.getBoolean("emc_default"));
						material.setString("pergunta", rs2.getString("emc_pergunta"));
						material.setString("preparo", rs2.getString("emc_preparo"));
						material.setString("instrucaoColeta", rs2.getString("emc_instrcoleta"));
						material.setString("preparoAmostra", rs2.getString("emc_prepamostra"));
						material.setString("inadequada", rs2.getString("emc_inadequada"));
						// This must test the same condition as the select, because
						// prazoEntregaConv exists only for type C or V, and getObject on a missing
						// column throws.
						if (!apoiado.getTipoFilial().equalsIgnoreCase("C") && !apoiado.getTipoFilial().equalsIgnoreCase("V"))
							material.setInt("prazo", rs2.getInt("prz_codigo"));
						else
							material.setInt("prazo", (rs2.getObject("prazoEntregaConv") != null) ? rs2.getInt("prazoEntregaConv") : rs2.getInt("prz_codigo"));
						material.setInt("metodo", rs2.getInt("met_codigo"));
						material.setInt("ordem", rs2.getInt("emc_ordem"));
						material.setInt("pagina", rs2.getInt("emc_pagina"));
						material.setString("conservacao", rs2.getString("emc_conservacao"));
						material.setInt("diasConserva", rs2.getInt("emc_diasconserva"));
						material.setString("temperaturaInicial", rs2.getString("emc_temperaturainicial"));
						material.setString("temperaturaFinal", rs2.getString("emc_temperaturafinal"));
						material.setString("referencia", rs2.getString("emc_referencia"));
						material.setBoolean("solicitarJejum", rs2.getBoolean("emc_solicitarjejum"));
						material.setBoolean("obrigaMedicamento", rs2.getBoolean("emc_obrigamedicamento"));
						material.setBoolean("marcarExterno", rs2.getBoolean("emc_marcarexterno"));
						material.setBoolean("obrigaDum", rs2.getBoolean("emc_obrigadum"));
						material.setBoolean("obrigaPeso", rs2.getBoolean("emc_obrigapeso"));
						material.setBoolean("obrigaAltura", rs2.getBoolean("emc_obrigaaltura"));
						material.setBoolean("obrigaVolume", rs2.getBoolean("emc_obrigavolume"));
						material.setBoolean("obrigaTempoDiurese", rs2.getBoolean("emc_obrigatempodiurese"));
						material.setString("prazoDescricao", rs2.getString("prz_descricao"));
						material.setBoolean("proibidoApoio", rs2.getBoolean("emc_proibidoapoio"));
						material.setString("metodoDescricao", rs2.getString("met_descricao"));
						material.setString("materialDescricao", rs2.getString("mco_descricao"));

						List<ParametroSet> principios = new ArrayList<>();
						bui.setLength(0);
						bui.append("select exa_codigo, mco_codigo, prc_codigo, exp_mensagem");
						bui.append(" from examesprincipios ");
						bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
						bui.append(" and exa_codigo = ?");
						bui.append(" and mco_codigo = " + rs2.getString("mco_codigo"));
						ResultSet rs3 = consultaExame(st3, consultas, bui.toString(), rs2.getString("exa_codigo"));
						while (rs3.next()) {
							ParametroSet principio = new ParametroSet();
							principio.setString("codigoExame", rs3.getString("exa_codigo"));
							principio.setInt("codigoMaterial", rs3.getInt("mco_codigo"));
							principio.setInt("codigoPrincipio", rs3.getInt("prc_codigo"));
							principio.setString("mensagem", rs3.getString("exp_mensagem"));
							principios.add(principio);
						}
						material.setListParam("principios", principios);

						if (enviaLayout) {

							List<ParametroSet> modelos = new ArrayList<>();
							bui.setLength(0);
							bui.append("select count(lay_codigo) as qtdeLay ");
							bui.append(" from examelayoutmetodo ");
							bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
							bui.append(" and exa_codigo = ?");
							bui.append(" and mco_codigo = " + rs2.getString("mco_codigo"));
							bui.append(" and lay_codigo = " + layCodigo);
							// count always returns one row, so qtdeLay is 0 when nothing matches.
							rs3 = consultaExame(st3, consultas, bui.toString(), rs2.getString("exa_codigo"));

							int qtdeLay = 0;
							if (rs3.next())
								qtdeLay = rs3.getInt("qtdeLay");

							bui.setLength(0);
							// With more than one method row for this layout, only the examelayout
							// rows flagged ela_padrao are used. With 0 or 1 rows,
							// examelayoutmetodo is read directly, and 0 rows falls through to the
							// fallback below.
							if (qtdeLay > 1) {
								bui.append("select b.met_codigo, b.ela_idadeini, b.ela_idadefim");
								bui.append(", b.ela_idadeinitipo, b.ela_idadefimtipo, b.elm_formato, a.ela_padrao");
								bui.append(" from examelayout a ");
								bui.append("left join examelayoutmetodo b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo");
								bui.append("                             and a.lay_codigo = b.lay_codigo and a.ela_idadeini = b.ela_idadeini  and  a.ela_idadefim = b.ela_idadefim");
								bui.append("                             and a.ela_idadeinitipo = b.ela_idadeinitipo and a.ela_idadefimtipo = b.ela_idadefimtipo");
								bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
								bui.append(" and a.exa_codigo = ?");
								bui.append(" and a.mco_codigo = " + rs2.getString("mco_codigo"));
								bui.append(" and a.lay_codigo = " + layCodigo);
								// ela_padrao is used directly as a boolean predicate.
								bui.append(" and a.ela_padrao ");
							} else {
								bui.append("select met_codigo, ela_idadeini, ela_idadefim");
								bui.append(", ela_idadeinitipo, ela_idadefimtipo, elm_formato");
								bui.append(" from examelayoutmetodo ");
								bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
								bui.append(" and exa_codigo = ?");
								bui.append(" and mco_codigo = " + rs2.getString("mco_codigo"));
								bui.append(" and lay_codigo = " + layCodigo);
							}

							rs3 = consultaExame(st3, consultas, bui.toString(), rs2.getString("exa_codigo"));
							if (rs3.next()) {
								do {
									ParametroSet modelo = new ParametroSet();
									modelo.setString("codigoExame", rs2.getString("exa_codigo"));
									modelo.setInt("codigoMaterial", rs2.getInt("mco_codigo"));
									modelo.setInt("codigoLayout", layCodigo);
									modelo.setInt("codigoMetodologia", rs3.getInt("met_codigo"));
									modelo.setInt("idadeInicio", rs3.getInt("ela_idadeini"));
									modelo.setInt("idadeFim", rs3.getInt("ela_idadefim"));
									modelo.setString("tipoIdadeInicio", rs3.getString("ela_idadeinitipo"));
									modelo.setString("tipoIdadeFim", rs3.getString("ela_idadefimtipo"));
									modelo.setString("formato", WSUtil.getFormatoParaExportacao(rs3.getString("elm_formato")));
									modelos.add(modelo);
								} while (rs3.next());
							} else {
								// Fallback when nothing matched layCodigo: default rows of any
								// layout for this exam and material, still tagged with layCodigo.
								// These entries carry no codigoExame or codigoMaterial. Because of
								// the left join, missing b columns give 0 from getInt and null
								// from getString.
								bui.setLength(0);
								bui.append("select b.met_codigo, b.ela_idadeini, b.ela_idadefim");
								bui.append(", b.ela_idadeinitipo, b.ela_idadefimtipo, b.elm_formato");
								bui.append(" from examelayout a ");
								bui.append(" left join examelayoutmetodo b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo and a.lay_codigo = b.lay_codigo ");
								bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
								bui.append(" and a.exa_codigo = ?");
								bui.append(" and a.mco_codigo = " + rs2.getString("mco_codigo"));
								bui.append(" and a.ela_padrao ");
								rs3 = consultaExame(st3, consultas, bui.toString(), rs2.getString("exa_codigo"));
								while (rs3.next()) {
									ParametroSet modelo = new ParametroSet();
									modelo.setInt("codigoLayout", layCodigo);
									modelo.setInt("codigoMetodologia", rs3.getInt("met_codigo"));
									modelo.setInt("idadeInicio", rs3.getInt("ela_idadeini"));
									modelo.setInt("idadeFim", rs3.getInt("ela_idadefim"));
									modelo.setString("tipoIdadeInicio", rs3.getString("ela_idadeinitipo"));
									modelo.setString("tipoIdadeFim", rs3.getString("ela_idadefimtipo"));
									modelo.setString("formato", WSUtil.getFormatoParaExportacao(rs3.getString("elm_formato")));
									modelos.add(modelo);
								}
							}

							material.setListParam("modelos", modelos);

						}

						materiais.add(material);

					}
					exame.setListParam("materiais", materiais);

					exames.add(exame);

				}

			}

		} finally {
			// Statements are closed innermost first. Then every query still held in consultas is
			// closed, at most one per statement.
			conexao.fecharStatement(st3);
			conexao.fecharStatement(st2);
			conexao.fecharStatement(st);
			for (PreparedStatement ps : consultas.values())
				ps.close();
		}

		paramRetorno.setListParam("exames", exames);
		return paramRetorno;

	}

	/**
	 * Closes the query last prepared for st, prepares sql, binds codigoExame to its single
	 * placeholder and keeps it in consultas so getExames can close it in its finally block. Each
	 * call therefore ends the ResultSet of the previous call on that key.
	 */
	private ResultSet consultaExame(Statement st, Map<Statement, PreparedStatement> consultas, String sql, String codigoExame) throws SQLException {
		PreparedStatement anterior = consultas.remove(st);
		if (anterior != null)
			anterior.close();
		// The PreparedStatement is made on the connection of st, so st only supplies the
		// connection and serves as the map key. Only one prepared query stays open per key. This
		// is why the three nesting levels use st, st2 and st3: a nested query on the same key
		// would close the ResultSet the outer loop is still reading.
		PreparedStatement ps = st.getConnection().prepareStatement(sql);
		consultas.put(st, ps);
		ps.setString(1, codigoExame);
		return ps.executeQuery();
	}

	public ParametroSet getBairros(ParametroSet param) throws Exception {

		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");

		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> bairros = new ArrayList<>();

		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();

		try {

			// On the first connection the whole table is sent. Later calls send only what
			// getOperacao reports for "bairro".
			if (primeiraConexao) {

				String sql = "select bai_codigo, bai_descricao from bairro where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = conexao.executeQuery(st, sql);

				while (rs.next()) {
					ParametroSet bairro = new ParametroSet();
					bairro.setString("codigo", rs.getString("bai_codigo"));
					bairro.setString("descricao", rs.getString("bai_descricao"));
					bairros.add(bairro);
				}

			} else {

				String op = getOperacao(st, st2, apoiado, "bairro", false);
				// Each bairro element holds campo entries with nome and valor. Field names other
				// than the two below are ignored, and a missing one leaves its key unset.
				for (String s : StringUtil.getValores(op, "bairro")) {
					ParametroSet bairro = new ParametroSet();
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						if (campo.equalsIgnoreCase("bai_codigo"))
							bairro.setString("codigo", valor);
						else if (campo.equalsIgnoreCase("bai_descricao"))
							bairro.setString("descricao", valor);
					}
					bairros.add(bairro);
				}
				// Reached only after every entry was parsed without error. The full-load branch
				// never calls it.
				conexao.arquivaSQL();

			}

		} finally {
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
		}

		paramRetorno.setListParam("bairros", bairros);
		return paramRetorno;

	}

	public ParametroSet getCidades(ParametroSet param) throws Exception {

		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");

		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> cidades = new ArrayList<>();

		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();

		try {

			// Same split as getBairros: a full table read on the first connection, otherwise
			// changes from getOperacao.
			if (primeiraConexao) {

				String sql = "select cid_codigo, cid_nome, cid_uf from cidades where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = conexao.executeQuery(st, sql);

				while (rs.next()) {
					ParametroSet cidade = new ParametroSet();
					cidade.setInt("codigo", rs.getInt("cid_codigo"));
					cidade.setString("nome", rs.getString("cid_nome"));
					cidade.setString("uf", rs.getString("cid_uf"));
					cidades.add(cidade);
				}

			} else {

				String op = getOperacao(st, st2, apoiado, "cidades", false);
				for (String s : StringUtil.getValores(op, "cidade")) {
					ParametroSet cidade = new ParametroSet();
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						if (campo.equalsIgnoreCase("cid_codigo"))
							cidade.setInt("codigo", Integer.valueOf(valor));
						else if (campo.equalsIgnoreCase("cid_nome"))
							cidade.setString("nome", valor);
						else if (campo.equalsIgnoreCase("cid_uf"))
							cidade.setString("uf", valor);
					}
					cidades.add(cidade);
				}
				// As in getBairros, reached only in the incremental branch and only after all
				// entries parsed.
				conexao.arquivaSQL();

			}

		} finally {
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
		}

		paramRetorno.setListParam("cidades", cidades);
		return paramRetorno;

	}

}
