package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.relatorios.apoio.RelatorioConferenciaEnviados;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every getter returns a ParametroSet built on the shared conexao and closes each Statement it
 * opens in a finally block.
 */
public class Acoes {
	
	private Conexao conexao;
	
	/**
	 * Material is only sent on the first connection. Later calls return an empty "materiais" list,
	 * never null, and there is no incremental path.
	 */
	public ParametroSet getMaterialColeta(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> materiais = new ArrayList<>();
		Statement st = this.conexao.getStatement();
		try {
			if (primeiraConexao) {
				String sql = "select mco_codigo, mco_descricao, mco_abreviatura, mco_solicitarmat, mco_solicitararea from materialcoleta where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet mat = new ParametroSet();
					mat.setInt("codigo", rs.getInt("mco_codigo"));
					mat.setString("descricao", rs.getString("mco_descricao"));
					mat.setString("abreviatura", rs.getString("mco_abreviatura"));
					mat.setBoolean("solicitarMaterial", rs.getBoolean("mco_solicitarmat"));
					mat.setBoolean("solicitarArea", rs.getBoolean("mco_solicitararea"));
					materiais.add(mat);
				}
			}
		} finally {
			this.conexao.fecharStatement(st);
		}

		paramRetorno.setListParam("materiais", materiais);
		return paramRetorno;
	}

	/**
	 * The first connection reads the branch's whole table. Later calls rebuild the list from
	 * getOperacao text, one "medicamento" block per item.
	 */
	public ParametroSet getMedicamentos(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> medicamentos = new ArrayList<>();

		Statement st = this.conexao.getStatement();
		Statement st2 = this.conexao.getStatement();
		try {

			if (primeiraConexao) {
				String sql = "select mto_codigo, mto_descricao, mto_fabricante, mto_indicacao, mto_interacao from medicamentos where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet medicamento = new ParametroSet();
					medicamento.setInt("codigo", rs.getInt("mto_codigo"));
					medicamento.setString("descricao", rs.getString("mto_descricao"));
					medicamento.setString("fabricante", rs.getString("mto_fabricante"));
					// Only the full-load path passes indicacao and interacao through
					// tratarEntidadesHTML. The incremental path below stores them as received.
					medicamento.setString("indicacao", StringUtil.tratarEntidadesHTML(rs.getString("mto_indicacao")));
					medicamento.setString("interacao", StringUtil.tratarEntidadesHTML(rs.getString("mto_interacao")));
					medicamentos.add(medicamento);
				}
			} else {
				// st and st2 are both handed to getOperacao, so they stay open until the finally
				// block closes both.
				String op = getOperacao(st, st2, apoiado, "medicamentos", false);
				for (String s : StringUtil.getValores(op, "medicamento")) {
					ParametroSet medicamento = new ParametroSet();
					// Each "campo" carries a "nome"/"valor" pair. Unknown names are ignored, and
					// absent names leave the key unset in the item.
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						if (campo.equalsIgnoreCase("mto_codigo")) {
							// There is no empty or "null" guard here, unlike prz_dias and
							// rec_capacidade. Non-numeric text throws NumberFormatException and
							// aborts the whole call.
							medicamento.setInt("codigo", Integer.valueOf(valor));
						} else if (campo.equalsIgnoreCase("mto_descricao")) {
							medicamento.setString("descricao", valor);
						} else if (campo.equalsIgnoreCase("mto_fabricante")) {
							medicamento.setString("fabricante", valor);
						} else if (campo.equalsIgnoreCase("mto_indicacao")) {
							medicamento.setString("indicacao", valor);
						} else if (campo.equalsIgnoreCase("mto_interacao")) {
							medicamento.setString("interacao", valor);
						}
					}
					medicamentos.add(medicamento);
				}
				// arquivaSQL is reached only after every item has parsed. A parse error skips it.
				this.conexao.arquivaSQL();
			}
		} finally {
			this.conexao.fecharStatement(st);
			this.conexao.fecharStatement(st2);
		}
		paramRetorno.setListParam("medicamentos", medicamentos);
		return paramRetorno;
	}

	public ParametroSet getMedicos(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		boolean importarTodos = param.getBoolean("importarTodos");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> medicos = new ArrayList<>();
		Statement st = this.conexao.getStatement();
		Statement st2 = this.conexao.getStatement();
		try {
			if (primeiraConexao) {
				StringBuilder bui = new StringBuilder();
				// With importarTodos set, every doctor of the branch is sent. Otherwise only
				// doctors referenced by this apoiado's requisicao rows are sent.
				if (importarTodos) {
					bui.append("select med_nome, med_conselho, med_crm, med_uf from medico");
					bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
				} else {
					bui.append("select b.med_conselho,  b.med_crm, b.med_uf, b.med_nome");
					bui.append(" from requisicao a");
					// Because of the left join, a requisicao whose doctor is missing from medico
					// yields a row of null columns. The group by collapses repeated doctors into
					// one row.
					bui.append(" left join medico b on a.fil_codigo = b.fil_codigo");
					bui.append(" and a.med_conselho = b.med_conselho");
					bui.append(" and a.med_crm = b.med_crm");
					bui.append(" and a.med_uf = b.med_uf");
					bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
					// Type "A" filters requisicao by pac_codigo. Every other type filters by
					// con_codigo.
					if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
						bui.append(" and a.pac_codigo = ").append(apoiado.getCodigo());
					} else {
						bui.append(" and a.con_codigo = ").append(apoiado.getCodigo());
					}
					bui.append(" group by b.med_conselho,  b.med_crm, b.med_uf, b.med_nome");
				}
				ResultSet rs = this.conexao.executeQuery(st, bui.toString());
				while (rs.next()) {
					ParametroSet med = new ParametroSet();
					med.setString("nome", rs.getString("med_nome"));
					med.setString("conselho", rs.getString("med_conselho"));
					med.setString("crm", rs.getString("med_crm"));
					med.setString("uf", rs.getString("med_uf"));
					medicos.add(med);
				}
			} else {
				String op = getOperacao(st, st2, apoiado, "medico", false);
				for (String s : StringUtil.getValores(op, "medico")) {
					ParametroSet med = new ParametroSet();
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						if (campo.equalsIgnoreCase("med_nome")) {
							med.setString("nome", valor);
						} else if (campo.equalsIgnoreCase("med_conselho")) {
							med.setString("conselho", valor);
						} else if (campo.equalsIgnoreCase("med_crm")) {
							med.setString("crm", valor);
						} else if (campo.equalsIgnoreCase("med_uf")) {
							med.setString("uf", valor);
						}
					}
					medicos.add(med);
				}
				// The default RMI doctor from ParametrosLocais is appended after the incremental
				// list when it exists in medico. It is not checked against the items already
				// added, so it may appear twice. Running this on st replaces any result set
				// getOperacao left open on it.
				String sql = "select med_nome, med_conselho, med_crm, med_uf from medico where fil_codigo = " + apoiado.getCodigoFilial() + " and med_crm = '" + ParametrosLocais.getParametro("medicoCrmPadraoRMI") + "' and med_uf = '" + ParametrosLocais.getParametro("medicoUFPadraoRMI") + "' and med_conselho = '" + ParametrosLocais.getParametro("medicoConselhoPadraoRMI") + "'";
				ResultSet rs = this.conexao.executeQuery(st, sql);
				if (rs.next()) {
					ParametroSet med = new ParametroSet();
					med.setString("nome", rs.getString("med_nome"));
					med.setString("conselho", rs.getString("med_conselho"));
					med.setString("crm", rs.getString("med_crm"));
					med.setString("uf", rs.getString("med_uf"));
					medicos.add(med);
				}
				this.conexao.arquivaSQL();
			}
		} finally {
			this.conexao.fecharStatement(st);
			this.conexao.fecharStatement(st2);
		}
		paramRetorno.setListParam("medicos", medicos);
		return paramRetorno;
	}

	/**
	 * Only types "C" and "V" are served. For any other type the result has no "mensagens" key at
	 * all, not an empty list.
	 */
	public ParametroSet getMensagens(ParametroSet param) throws Exception {
		ParametroSet paramRetorno = new ParametroSet();
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
			// Two statements are needed because each row is marked exported while rs on st is
			// still being iterated. Running the update on st would close rs.
			Statement st = this.conexao.getStatement();
			Statement st2 = this.conexao.getStatement();
			try {
				List<ParametroSet> mensagens = new ArrayList<>();
				String sql = "select cme_codigo, cme_data, cme_mensagem, cme_titulo from conveniomensagem where fil_codigo = " + apoiado.getCodigoFilial() + " and con_codigo = " + apoiado.getCodigo() + " and cme_exportado = false order by cme_codigo";
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet paramMensagem = new ParametroSet();
					// A null cme_data throws NullPointerException here, which sends the call into
					// the anulaSQL path.
					paramMensagem.setDate("data", new Date(rs.getTimestamp("cme_data").getTime()));
					paramMensagem.setString("titulo", rs.getString("cme_titulo"));
					paramMensagem.setString("texto", rs.getString("cme_mensagem"));
					mensagens.add(paramMensagem);
					// Each message is flagged right after it is read. The flags stand only if
					// arquivaSQL is reached, and any exception calls anulaSQL instead.
					sql = "update conveniomensagem set cme_exportado = true where fil_codigo = " + apoiado.getCodigoFilial() + " and cme_codigo = " + rs.getString("cme_codigo") + " and con_codigo = " + apoiado.getCodigo();
					this.conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st2, sql, true);
				}
				this.conexao.arquivaSQL();
				paramRetorno.setListParam("mensagens", mensagens);
				} catch (Exception exception) {
			
			try {
				this.conexao.anulaSQL();
				} catch (Exception exception1) {
				// a falha ao desfazer não substitui o erro original
			}
			throw exception;
			} finally {
				this.conexao.fecharStatement(st2);
				this.conexao.fecharStatement(st);
				}
		}
		return paramRetorno;
	}

	public ParametroSet getMetodos(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> metodos = new ArrayList<>();
		Statement st = this.conexao.getStatement();
		try {
			if (primeiraConexao) {
				String sql = "select met_codigo, met_descricao from metodologia where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet met = new ParametroSet();
					met.setInt("codigo", rs.getInt("met_codigo"));
					met.setString("descricao", rs.getString("met_descricao"));
					metodos.add(met);
				}
			}
		} finally {
			this.conexao.fecharStatement(st);
		}
		paramRetorno.setListParam("metodos", metodos);
		return paramRetorno;
	}

	/**
	 * A missing relatoriosistema row is not handled. rs.next() returns false and the getString
	 * call then throws SQLException.
	 */
	public ParametroSet getModeloRelatorio() throws Exception {
		ParametroSet paramRetorno = new ParametroSet();
		Statement st = this.conexao.getStatement();
		try {
			String sql = "select rel_xml from relatoriosistema where rel_codigo = " + RelatorioConferenciaEnviados.getModuloAcesso();
			ResultSet rs = this.conexao.executeQuery(st, sql);
			rs.next();
			paramRetorno.setString("relatorio", rs.getString("rel_xml"));
		} finally {
			this.conexao.fecharStatement(st);
		}
		return paramRetorno;
	}

	public ParametroSet getParametrosGerais() throws SQLException {
		ParametroSet paramRetorno = new ParametroSet();
		Statement st = this.conexao.getStatement();
		try {
			String sql = "select lay_codigo, par_uppercase, par_buscacpf, par_needconferencia, par_ordenarsetor, par_obrigadosagem, par_mascarafone from parametros";
			ResultSet rs = null;
			try {
				// This uses st directly instead of conexao.executeQuery. The result set is closed
				// explicitly before the statement.
				rs = st.executeQuery(sql);
				// Only the first parametros row is read. With no row the result set comes back
				// without any keys.
				if (rs.next()) {
					paramRetorno.setInt("layout", rs.getInt("lay_codigo"));
					paramRetorno.setBoolean("upperCase", rs.getBoolean("par_uppercase"));
					paramRetorno.setBoolean("buscaCPF", rs.getBoolean("par_buscacpf"));
					paramRetorno.setBoolean("conferencia", rs.getBoolean("par_needconferencia"));
					paramRetorno.setBoolean("ordenarSetor", rs.getBoolean("par_ordenarsetor"));
					paramRetorno.setBoolean("obrigaDosagem", rs.getBoolean("par_obrigadosagem"));
					// A null mask becomes "" so callers never receive null.
					paramRetorno.setString("mascara", (DBUtil.campoNull(rs.getString("par_mascarafone"))) ? "" : rs.getString("par_mascarafone"));
				}
			} finally {
				if (rs != null)
					rs.close();
			}
		} finally {
			this.conexao.fecharStatement(st);
		}
		return paramRetorno;
	}

	public ParametroSet getPrazoEntrega(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> prazos = new ArrayList<>();

		Statement st = this.conexao.getStatement();
		Statement st2 = this.conexao.getStatement();
		try {
			if (primeiraConexao) {
				String sql = "select prz_codigo, prz_descricao, prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, prz_horasaidasabado  from prazoentrega where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet prazo = new ParametroSet();
					prazo.setInt("codigo", rs.getInt("prz_codigo"));
					prazo.setString("descricao", rs.getString("prz_descricao"));
					prazo.setString("prazo", rs.getString("prz_prazo"));
					prazo.setInt("dias", rs.getInt("prz_dias"));
					prazo.setString("horaEntrada", Funcoes.formataData("HH:mm", rs.getTimestamp("prz_horaentrada")));
					prazo.setString("horaSaida", Funcoes.formataData("HH:mm", rs.getTimestamp("prz_horasaida")));
					prazo.setString("horaSaidaSabado", Funcoes.formataData("HH:mm", rs.getTimestamp("prz_horasaidasabado")));
					prazos.add(prazo);
				}
			} else {
				String op = getOperacao(st, st2, apoiado, "prazoentrega", false);
				for (String s : StringUtil.getValores(op, "prazoentrega")) {
					ParametroSet prazo = new ParametroSet();
					// prazo and dias start at "" and 0 and are always set, even when their campo
					// is absent. codigo and descricao are set only when present.
					String prazoPrazo = "";
					int dias = 0;
					String horaEntrada = "";
					String horaSaida = "";
					String horaSaidaSabado = "";
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						if (campo.equalsIgnoreCase("prz_codigo")) {
							prazo.setInt("codigo", Integer.valueOf(valor));
						} else if (campo.equalsIgnoreCase("prz_descricao")) {
							prazo.setString("descricao", valor);
						} else if (campo.equalsIgnoreCase("prz_prazo")) {
							prazoPrazo = valor;
						} else if (campo.equalsIgnoreCase("prz_dias") && !Funcoes.textoVazio(valor) && !valor.equals("null")) {
							dias = Integer.valueOf(valor);
						} else if (campo.equalsIgnoreCase("prz_horaentrada")) {
							horaEntrada = valor;
						} else if (campo.equalsIgnoreCase("prz_horasaida")) {
							horaSaida = valor;
						} else if (campo.equalsIgnoreCase("prz_horasaidasabado")) {
							horaSaidaSabado = valor;
						}

					}
					prazo.setString("prazo", prazoPrazo);
					prazo.setInt("dias", dias);
					// Empty or "null" times become "". Other values are parsed as HH:mm and
					// formatted back, matching the output of the first-connection path.
					prazo.setString("horaEntrada", (!Funcoes.textoVazio(horaEntrada) && (!horaEntrada.equalsIgnoreCase("null"))) ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaEntrada)) : "");
					prazo.setString("horaSaida", (!Funcoes.textoVazio(horaSaida) && (!horaSaida.equalsIgnoreCase("null"))) ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaida)) : "");
					prazo.setString("horaSaidaSabado", (!Funcoes.textoVazio(horaSaidaSabado) && (!horaSaidaSabado.equalsIgnoreCase("null"))) ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaidaSabado)) : "");
					prazos.add(prazo);
				}
				this.conexao.arquivaSQL();
			}
		} finally {
			this.conexao.fecharStatement(st);
			this.conexao.fecharStatement(st2);
		}
		paramRetorno.setListParam("prazos", prazos);
		return paramRetorno;
	}

	public ParametroSet getRecipientes(ParametroSet param) throws Exception {
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> recipientes = new ArrayList<>();
		Statement st = this.conexao.getStatement();
		Statement st2 = this.conexao.getStatement();
		try {
			if (primeiraConexao) {
				String sql = "select rec_codigo, rec_descricao, rec_tipo, rec_capacidade, unm_codigo from recipientes where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = this.conexao.executeQuery(st, sql);
				while (rs.next()) {
					ParametroSet rec = new ParametroSet();
					rec.setInt("codigo", rs.getInt("rec_codigo"));
					rec.setString("descricao", rs.getString("rec_descricao"));
					rec.setString("tipo", rs.getString("rec_tipo"));
					rec.setFloat("capacidade", rs.getFloat("rec_capacidade"));
					rec.setString("unidade", rs.getString("unm_codigo"));
					recipientes.add(rec);
				}
			} else {
				String op = getOperacao(st, st2, apoiado, "recipientes", false);
				// The operation is named "recipientes", while each item block is tagged
				// "recipiente".
				for (String s : StringUtil.getValores(op, "recipiente")) {
					ParametroSet rec = new ParametroSet();
					for (String c : StringUtil.getValores(s, "campo")) {
						String campo = StringUtil.getValor(c, "nome");
						String valor = StringUtil.getValor(c, "valor");
						if (campo.equalsIgnoreCase("rec_codigo")) {
							rec.setInt("codigo", Integer.valueOf(valor));
						} else if (campo.equalsIgnoreCase("rec_descricao")) {
							rec.setString("descricao", valor);
						} else if (campo.equalsIgnoreCase("rec_tipo")) {
							rec.setString("tipo", valor);
						} else if (campo.equalsIgnoreCase("rec_capacidade") && !Funcoes.textoVazio(valor) && !valor.equals("null")) {
							rec.setFloat("capacidade", Float.valueOf(valor));
						} else if (campo.equalsIgnoreCase("unm_codigo")) {
							rec.setString("unidade", valor);
						}
					}
					recipientes.add(rec);
				}
				this.conexao.arquivaSQL();
			}
		} finally {
			this.conexao.fecharStatement(st);
			this.conexao.fecharStatement(st2);
		}
		paramRetorno.setListParam("recipientes", recipientes);
		return paramRetorno;
	}

}
