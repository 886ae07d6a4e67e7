package evtevex.apoio.servidorws.remover;

import evtevex.apoio.servidorws.Conexao;
import evtevex.apoio.servidorws.IServidorWS;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers the web-service requests of the support side with XML built from the exam tables. When a
 * query or XML step fails, the reply holds only the erro tag, never part of a document.
 */
public class ServidorWS implements IServidorWS {
	private Conexao conexao = null;
	/**
	 * The flag and text fields below are sent back as typed parameters by getParametrosGerais.
	 */
	private Logger logger;
	private boolean upperCase;
	private boolean buscaCPF;
	private boolean ordenarSetor;
	private boolean needConferencia;
	private String mascaraFone;
	private int layCodigo;
	private boolean obrigaDosagem;

	/**
	 * @param codigoFilial
	 *            Código da filial que possui o exame que deseja obter as
	 *            informações
	 * @param codigoConvenio
	 *            Código do convênio para obter o layout de apoio
	 * @param codigoExame
	 *            Código do exame que deseja obter as informações
	 * @param codigoMaterial
	 *            Código do material que deseja obter as informações do exame.
	 *            Se desejar todos os materiais do exame deixe este campo vazio
	 * @return Em caso de erro o XML conterá apenas a tag erro com a mensagem
	 */
	private XMLStringBuilder xmlExameVersao1_0(String codigoFilial, String codigoConvenio, String codigoExame, String codigoMaterial) {
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			// There is one statement per nesting level because the exam, material and model loops
			// keep rs, rs2 and rs3 open at the same time. They are released innermost first at the
			// end.
			Statement st = conexao.getStatement();
			Statement st2 = conexao.getStatement();
			Statement st3 = conexao.getStatement();
			ResultSet rs;
			ResultSet rs2;
			ResultSet rs3;
			StringBuilder buf = new StringBuilder();
			// Stays empty when the convênio has no row. numero then rejects the empty code at the
			// model query, so an exam with materials but an unknown convênio yields only the erro
			// tag.
			String codigoLayout = "";
			logger.log(Level.INFO, "Obtendo xml do exame " + codigoExame + " para o convenio " + codigoConvenio + " na filial " + codigoFilial);
			// Pega o código do layout do convênio
			buf.append("select lay_codigoapoio from convenios where fil_codigo = ");
			buf.append(numero(codigoFilial)).append(" and con_codigo = ").append(numero(codigoConvenio));
			rs = conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				// getInt returns 0 for a NULL layout, so the model query then filters on
				// lay_codigo = 0.
				codigoLayout = Integer.toString(rs.getInt("lay_codigoapoio"));
			}
			// Consulta o exame
			buf.setLength(0);
			buf.append("select a.exa_codigo, a.exa_descricao, a.exa_diagnostico, a.exa_interferencia ");
			buf.append("from exames a ");
			buf.append("where a.fil_codigo = ");
			buf.append(numero(codigoFilial));
			// Numeric codes are inlined through numero, which normalises them or throws. The exam
			// code is text, so it is bound with setString exactly as given. A filial of " 12 "
			// becomes 12 in the SQL.
			buf.append(" and exa_codigo = ?");
			PreparedStatement psExame = st.getConnection().prepareStatement(buf.toString());
			psExame.setString(1, codigoExame);
			rs = psExame.executeQuery();
			// The parametros envelope is written even when the exam is not found, and valor is
			// then left empty.
			xml.abrir("parametros");
			xml.abrir("parametro");
			xml.escrever("nome", "exame");
			xml.escrever("tipo", "xml");
			xml.abrir("valor");
			if (rs.next()) {
				xml.abrir("exame");
				xml.escrever("codigo", rs.getString("exa_codigo"));
				xml.escrever("descricao", StringUtil.tratarEntidadesHTML(rs.getString("exa_descricao")));
				// The replacement runs on the result of tratarEntidadesHTML, so only breaks still
				// written as "<br>" after that call become newlines.
				xml.escrever("diagnostico", StringUtil.tratarEntidadesHTML(rs.getString("exa_diagnostico")).replaceAll("<br>", "\n"));
				// Pega os materiais do exame
				xml.abrir("materiais");
				// Consulta o material de coleta do exame
				buf.setLength(0);
				buf
						.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta, a.");
				buf
						.append("emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina, a.");
				buf
						.append("emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal, a.");
				buf
						.append("emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.");
				buf
						.append("emc_marcarexterno, a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese, ");
				buf
						.append("b.prz_descricao, c.met_descricao, d.mco_descricao, a.emc_proibidoapoio ");
				buf.append("from examematcoleta a ");
				buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
				buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
				buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
				buf.append("where a.fil_codigo = ");
				buf.append(numero(codigoFilial));
				buf.append(" and a.exa_codigo = ?");
				// When codigoMaterial is empty, every material of the exam is listed. Otherwise
				// only that material is listed.
				if (!Funcoes.textoVazio(codigoMaterial)) {
					buf.append(" and a.mco_codigo = ").append(numero(codigoMaterial));
				}
				PreparedStatement psMaterial = st2.getConnection().prepareStatement(buf.toString());
				psMaterial.setString(1, rs.getString("exa_codigo"));
				rs2 = psMaterial.executeQuery();
				while (rs2.next()) {
					xml.abrir("material");
					xml.escrever("codigo", rs2.getString("mco_codigo"));
					xml.escrever("prazoEntrega", StringUtil.tratarEntidadesHTML(rs2
							.getString("prz_descricao")));
					xml.escrever("proibidoApoio", rs2.getBoolean("emc_proibidoapoio") ? "true"
							: "false");
					xml.abrir("modelos");
					// Conecta nos layouts solicitados
					buf.setLength(0);
					buf.append("select a.*, b.met_descricao from examelayoutmetodo a ");
					buf.append(" left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo");
					buf.append(" where a.fil_codigo = ").append(numero(codigoFilial)).append(" and ");
					buf.append(" a.exa_codigo = ? and ");
					// The material code comes from the current row and goes through numero. A
					// non-numeric value there ends the whole reply with the erro tag.
					buf.append(" a.mco_codigo = ").append(numero(rs2.getString("mco_codigo"))).append(
							" and ");
					buf.append(" a.lay_codigo = ").append(numero(codigoLayout));
					PreparedStatement psModelo = st3.getConnection().prepareStatement(buf.toString());
					psModelo.setString(1, rs2.getString("exa_codigo"));
					rs3 = psModelo.executeQuery();
					while (rs3.next()) {
						xml.abrir("modelo");
						xml.abrir("metodo");
						xml.escrever("codigo", rs3.getString("met_codigo"));
						xml.escrever("descricao", StringUtil.tratarEntidadesHTML(rs3
								.getString("met_descricao")));
						xml.fechar("metodo");
						xml.abrir("idade");
						xml.escrever("idadeInicio", rs3.getString("ela_idadeini"));
						xml.escrever("tipoIdadeInicio", rs3.getString("ela_idadeinitipo"));
						xml.escrever("idadeFim", rs3.getString("ela_idadefim"));
						xml.escrever("tipoIdadeFim", rs3.getString("ela_idadefimtipo"));
						xml.fechar("idade");
						// elm_formato is converted by DialogoConfigurador into the exported
						// attribute text. The second argument is always true here.
						xml
								.escrever("formato", DialogoConfigurador.getAtributosParaExportacao(rs3
										.getString("elm_formato"), true));
						xml.fechar("modelo");
					}
					// This is closed once per material, so each level has at most one prepared
					// statement alive.
					psModelo.close();
					xml.fechar("modelos");
					xml.fechar("material");
				}
				psMaterial.close();
				xml.fechar("materiais");
				xml.fechar("exame");
			}
			psExame.close();
			xml.fechar("valor");
			xml.fechar("parametro");
			xml.fechar("parametros");
			// On an exception these releases are skipped and the catch below runs instead.
			conexao.fecharStatement(st3);
			conexao.fecharStatement(st2);
			conexao.fecharStatement(st);
		} catch (SQLException e) {
			// A fresh builder discards any tags left open by the failed step, so the caller gets
			// only erro with the exception message.
			xml = new XMLStringBuilder();
			xml.escrever("erro", e.getMessage());
		} catch (XMLStringBuilderException e) {
			xml = new XMLStringBuilder();
			xml.escrever("erro", e.getMessage());
		} catch (Exception e) {
			xml = new XMLStringBuilder();
			xml.escrever("erro", e.getMessage());
		}
		return xml;
	}

	/**
	 * @param codigoFilial
	 *            Código da filial que possui o exame que deseja obter as
	 *            informações
	 * @param codigoConvenio
	 *            Código do convênio para saber o prazo de entrega
	 * @param codigoExame
	 *            Código do exame que deseja obter as informações
	 * @param codigoMaterial
	 *            Código do material que deseja obter as informações do exame.
	 *            Se desejar todos os materiais do exame deixe este campo vazio
	 * @return Em caso de erro o XML conterá apenas a tag erro com a mensagem
	 */
	private XMLStringBuilder xmlExameVersao1_1(String codigoFilial, String codigoConvenio, String codigoExame, String codigoMaterial) {
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			Statement st = conexao.getStatement();
			Statement st2 = conexao.getStatement();
			Statement st3 = conexao.getStatement();
			ResultSet rs;
			ResultSet rs2;
			ResultSet rs3;
			StringBuilder buf = new StringBuilder();
			logger.log(Level.INFO, "Obtendo xml do exame " + codigoExame + " para o convenio " + codigoConvenio + " na filial " + codigoFilial);
			// Consulta o exame
			buf.setLength(0);
			buf
					.append("select a.exa_codigo, a.exa_descricao, a.exa_sexo, a.exa_horaentrada, ");
			buf
					.append("a.exa_horasaida, a.exa_filtro, a.exa_diagnostico, a.exa_interferencia, a.exa_sinonimo, ");
			buf.append("a.exa_idademax, a.exa_idademin, a.exa_idademaxtipo, a.exa_idademintipo, ");
			buf.append("a.exa_qtdeamostras, a.exa_autorizacao, a.exa_proibido ");
			buf.append("from exames a ");
			buf.append("where a.fil_codigo = ");
			buf.append(numero(codigoFilial));
			buf.append(" and exa_codigo = ?");
			PreparedStatement psExame = st.getConnection().prepareStatement(buf.toString());
			psExame.setString(1, codigoExame);
			rs = psExame.executeQuery();
			xml.abrir("parametros");
			xml.abrir("parametro");
			xml.escrever("nome", "exame");
			xml.escrever("tipo", "xml");
			xml.abrir("valor");
			// Version 1.1 sends the full exam record, sectors and principles but no layout models.
			// Here the convênio changes only the delivery time.
			if (rs.next()) {
				xml.abrir("exame");
				xml.escrever("codigo", rs.getString("exa_codigo"));
				xml.escrever("descricao", StringUtil.textoDB(rs.getString("exa_descricao")));
				xml.escrever("sexo", StringUtil.textoDB(rs.getString("exa_sexo")));
				xml.escrever("horaEntrada", StringUtil.textoDB(rs.getString("exa_horaentrada")));
				xml.escrever("horaSaida", StringUtil.textoDB(rs.getString("exa_horasaida")));
				xml.escrever("filtro", StringUtil.textoDB(rs.getString("exa_filtro")));
				xml.escrever("diagnostico", StringUtil.textoDB(rs.getString("exa_diagnostico")));
				xml.escrever("interferencia", StringUtil.textoDB(rs.getString("exa_interferencia")));
				xml.escrever("sinonimo", StringUtil.textoDB(rs.getString("exa_sinonimo")));
				xml.escrever("idadeMaxima", StringUtil.textoDB(rs.getString("exa_idademax")));
				xml.escrever("idadeMinima", StringUtil.textoDB(rs.getString("exa_idademin")));
				xml.escrever("idadeMaximaTipo", StringUtil.textoDB(rs.getString("exa_idademaxtipo")));
				xml.escrever("idadeMinimaTipo", StringUtil.textoDB(rs.getString("exa_idademintipo")));
				xml.escrever("qtdeAmostras", StringUtil.textoDB(rs.getString("exa_qtdeamostras")));
				xml.escrever("autorizacao", StringUtil.textoDB(rs.getString("exa_autorizacao")));
				// getBoolean reads a NULL column as false, so a missing flag goes out as "false".
				xml.escrever("proibido", rs.getBoolean("exa_proibido") ? "true" : "false");
				// Pega os setores do exame
				xml.abrir("setores");
				// Consulta os setores do exame
				buf.setLength(0);
				buf
						.append("select exa_codigo, set_codigo, ese_default from examesetor where fil_codigo = ");
				buf.append(numero(codigoFilial));
				buf.append(" and exa_codigo = ?");
				// The sector query is read and closed before the material query reuses rs2 and
				// st2.
				PreparedStatement psSetor = st2.getConnection().prepareStatement(buf.toString());
				psSetor.setString(1, rs.getString("exa_codigo"));
				rs2 = psSetor.executeQuery();
				while (rs2.next()) {
					xml.abrir("setor");
					xml.escrever("codigoExame", rs2.getString("exa_codigo"));
					xml.escrever("codigoSetor", rs2.getString("set_codigo"));
					xml.escrever("default", rs2.getBoolean("ese_default") ? "true" : "false");
					xml.fechar("setor");
				}
				psSetor.close();
				xml.fechar("setores");
				// Pega os materiais do exame
				xml.abrir("materiais");
				// Consulta o material de coleta do exame
				buf.setLength(0);
				buf
						.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta, a.");
				buf
						.append("emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina, a.");
				buf
						.append("emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal, a.");
				buf
						.append("emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.");
				buf
						.append("emc_marcarexterno, a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese, ");
				buf
						.append("b.prz_descricao, c.met_descricao, d.mco_descricao, a.emc_proibidoapoio ");
				buf.append("from examematcoleta a ");
				buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
				buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
				buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
				buf.append("where a.fil_codigo = ");
				buf.append(numero(codigoFilial));
				buf.append(" and a.exa_codigo = ?");
				// An empty codigoMaterial lists every material of the exam.
				if (!Funcoes.textoVazio(codigoMaterial)) {
					buf.append(" and a.mco_codigo = ").append(numero(codigoMaterial));
				}
				PreparedStatement psMaterial = st2.getConnection().prepareStatement(buf.toString());
				psMaterial.setString(1, rs.getString("exa_codigo"));
				rs2 = psMaterial.executeQuery();
				while (rs2.next()) {
					xml.abrir("material");
					xml.escrever("codigoExame", rs2.getString("exa_codigo"));
					xml.escrever("codigo", rs2.getString("mco_codigo"));
					xml.escrever("default", rs2.getBoolean("emc_default") ? "true" : "false");
					xml.escrever("pergunta", StringUtil.textoDB(rs2.getString("emc_pergunta")));
					xml.escrever("preparo", StringUtil.textoDB(rs2.getString("emc_preparo")));
					xml.escrever("instrucaoColeta", StringUtil.textoDB(rs2
							.getString("emc_instrcoleta")));
					xml.escrever("preparoAmostra", StringUtil.textoDB(rs2
							.getString("emc_prepamostra")));
					xml.escrever("inadequada", StringUtil.textoDB(rs2.getString("emc_inadequada")));
					// This costs one extra query per material. A convênio-specific prz_codigo
					// replaces the material's own, and the material's own is kept when none
					// exists.
					xml.escrever("prazo", pegaPrazoEntregaConvenio(codigoFilial, rs2
							.getString("prz_codigo"), rs2.getString("exa_codigo"), rs2
							.getString("mco_codigo"), codigoConvenio));
					xml.escrever("metodo", rs2.getString("met_codigo"));
					xml.escrever("ordem", rs2.getString("emc_ordem"));
					xml.escrever("pagina", rs2.getString("emc_pagina"));
					xml.escrever("conservacao", StringUtil.textoDB(rs2.getString("emc_conservacao")));
					xml.escrever("diasConserva", rs2.getString("emc_diasconserva"));
					xml.escrever("temperaturaInicial", StringUtil.textoDB(rs2
							.getString("emc_temperaturainicial")));
					xml.escrever("temperaturaFinal", StringUtil.textoDB(rs2
							.getString("emc_temperaturafinal")));
					xml.escrever("referencia", StringUtil.textoDB(rs2.getString("emc_referencia")));
					xml.escrever("solicitarJejum", rs2.getBoolean("emc_solicitarjejum") ? "true"
							: "false");
					xml.escrever("obrigaMedicamento", rs2.getBoolean("emc_obrigamedicamento") ? "true"
							: "false");
					xml.escrever("marcarExterno", rs2.getBoolean("emc_marcarexterno") ? "true"
							: "false");
					xml.escrever("obrigaDum", rs2.getBoolean("emc_obrigadum") ? "true" : "false");
					xml.escrever("obrigaPeso", rs2.getBoolean("emc_obrigapeso") ? "true" : "false");
					xml.escrever("obrigaAltura", rs2.getBoolean("emc_obrigaaltura") ? "true"
							: "false");
					xml.escrever("obrigaVolume", rs2.getBoolean("emc_obrigavolume") ? "true"
							: "false");
					xml.escrever("obrigaTempoDiurese", rs2.getBoolean("emc_obrigatempodiurese") ? "true"
							: "false");
					// This looks up the material's own prz_codigo, not the convênio value written
					// to prazo above, and it costs another query per material.
					xml.escrever("prazoDescricao", StringUtil.textoDB(pegaPrazoDescricao(
							codigoFilial, rs2.getString("prz_codigo"))));
					xml.escrever("proibidoApoio", rs2.getBoolean("emc_proibidoapoio") ? "true"
							: "false");
					xml.escrever("metodoDescricao", StringUtil.textoDB(rs2
							.getString("met_descricao")));
					xml.escrever("materialDescricao", StringUtil.textoDB(rs2
							.getString("mco_descricao")));
					xml.abrir("principios");
					// Pega os principios
					buf.setLength(0);
					buf.append("select exa_codigo, mco_codigo, prc_codigo, exp_mensagem ");
					buf.append("from examesprincipios ");
					buf.append("where fil_codigo = ");
					buf.append(numero(codigoFilial));
					buf.append(" and exa_codigo = ?");
					// Principles are matched by exam and by the current material, so each material
					// lists only its own.
					buf.append(" and mco_codigo = ").append(numero(rs2.getString("mco_codigo")));
					PreparedStatement psPrincipio = st3.getConnection().prepareStatement(buf.toString());
					psPrincipio.setString(1, rs2.getString("exa_codigo"));
					rs3 = psPrincipio.executeQuery();
					while (rs3.next()) {
						xml.abrir("principio");
						xml.escrever("codigoExame", rs3.getString("exa_codigo"));
						xml.escrever("codigoMaterial", rs3.getString("mco_codigo"));
						xml.escrever("codigoPrincipio", rs3.getString("prc_codigo"));
						xml.escrever("mensagem", rs3.getString("exp_mensagem"));
						xml.fechar("principio");
					}
					psPrincipio.close();
					xml.fechar("principios");
					xml.fechar("material");
				}
				psMaterial.close();
				xml.fechar("materiais");
				xml.fechar("exame");
			}
			psExame.close();
			xml.fechar("valor");
			xml.fechar("parametro");
			xml.fechar("parametros");
			conexao.fecharStatement(st3);
			conexao.fecharStatement(st2);
			conexao.fecharStatement(st);
		} catch (SQLException e) {
			xml = new XMLStringBuilder();
			xml.escrever("erro", e.getMessage());
		} catch (XMLStringBuilderException e) {
			xml = new XMLStringBuilder();
			xml.escrever("erro", e.getMessage());
		}
		return xml;
	}

	/**
	 * @param codigoFilial
	 *            Código da filial que deseja consulta o prazo
	 * @param prazoOriginal
	 *            Prazo retornado quando o convênio não possui prazo específico
	 * @param codigoExame
	 *            Código do exame que o prazo será consultado
	 * @param codigoMaterial
	 *            Código do material que será consultado o prazo
	 * @param codigoConvenio
	 *            Código do convênio que será consultado o prazo
	 * @return Prazo específico para o convênio, ou o prazo original se não
	 *         houver
	 * @throws SQLException
	 */
	private String pegaPrazoEntregaConvenio(String codigoFilial, String prazoOriginal, String codigoExame, String codigoMaterial, String codigoConvenio) throws SQLException {
		// Returned unchanged when the convênio has no row. It is null when the material has no
		// prz_codigo.
		String prazo = prazoOriginal;
		logger.log(Level.INFO, "Obtendo prazo de entrega para o convenio " + codigoConvenio + " na filial " + codigoFilial + " para o exame " + codigoExame + " e o prazo original " + prazoOriginal);
		Statement st = conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append("select prz_codigo from examematconvenioprazo where fil_codigo = ")
				.append(numero(codigoFilial));
		buf.append(" and exa_codigo = ? ");
		buf.append(" and mco_codigo = ").append(numero(codigoMaterial));
		buf.append(" and con_codigo = ").append(numero(codigoConvenio));
		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		ps.setString(1, codigoExame);
		ResultSet rs = ps.executeQuery();
		// Only the first matching row is used.
		if (rs.next()) {
			prazo = rs.getString("prz_codigo");
		}
		// ps is closed here because conexao releases only st.
		ps.close();
		conexao.fecharStatement(st);
		return prazo;
	}

	/**
	 * @param codigoFilial
	 *            Código da filial para pegar a descrição do prazo
	 * @param codigoPrazo
	 *            Código do prazo que se deseja a descrição
	 * @return String com a descrição do prazo
	 * @throws SQLException
	 */
	private String pegaPrazoDescricao(String codigoFilial, String codigoPrazo) throws SQLException {
		String descricao = "";
		logger.log(Level.INFO, "Obtendo descri\u00e7\u00e3o do prazo de entrega na filial " + codigoFilial + " para o o prazo " + codigoPrazo);
		Statement st = conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append("select prz_descricao from prazoentrega where fil_codigo = ").append(
				numero(codigoFilial));
		buf.append(" and prz_codigo = ").append(numero(codigoPrazo));
		// A null code becomes "prz_codigo = null", which matches no row in SQL, so the result is
		// "".
		ResultSet rs = conexao.executeQuery(st, buf.toString());
		if (rs.next()) {
			descricao = rs.getString("prz_descricao");
		}
		conexao.fecharStatement(st);
		return descricao;
	}

	/**
	 * @param valor
	 *            Código numérico a ser usado na consulta
	 * @return O código como literal numérico SQL
	 * @throws SQLException
	 *             Se o código não for numérico
	 */
	private static String numero(String valor) throws SQLException {
		// Null becomes the SQL literal null. A comparison such as "col = null" matches no row.
		if (valor == null) {
			return "null";
		}
		try {
			// Parsing and reprinting normalises the text, so " 0042 " gives 42. Text that is not a
			// whole number, or is outside the long range, throws.
			return Long.toString(Long.parseLong(valor.trim()));
		} catch (NumberFormatException e) {
			// This is raised as an SQLException so that the SQL catch blocks of the XML methods
			// report it as the erro tag.
			throw new SQLException("C\u00f3digo inv\u00e1lido: " + valor);
		}
	}

	/**
	 * @param xmlParametros
	 *            Parâmetros necessários em formato XML
	 * @return String (em formato XML ou não) resultado da requisição
	 */
	private String getParametrosGerais(String xmlParametros) {
		String versao = StringUtil.getValor(xmlParametros, "versao");
		String retorno = "<erro>N\u00e3o foi poss\u00edvel recuperar os par\u00e2metros do sistema</erro>";
		logger.log(Level.INFO, "Obtendo os par\u00e2metros do sistema");
		// Only version "1.0" is accepted, in any letter case. Other versions get an erro text and
		// no parameters.
		if (versao.equalsIgnoreCase("1.0")) {
			try {
				XMLStringBuilder xml = new XMLStringBuilder();
				xml.abrir("parametros");
				xml.abrir("parametro");
				xml.escrever("nome", "upperCase");
				xml.escrever("tipo", "boolean");
				// Booleans go out as the strings true and false, and the layout goes out as
				// decimal text.
				xml.escrever("valor", this.upperCase ? "true" : "false");
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "ordenarSetor");
				xml.escrever("tipo", "boolean");
				xml.escrever("valor", this.ordenarSetor ? "true" : "false");
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "conferencia");
				xml.escrever("tipo", "boolean");
				xml.escrever("valor", this.needConferencia ? "true" : "false");
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "mascara");
				xml.escrever("tipo", "texto");
				xml.escrever("valor", this.mascaraFone);
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "layout");
				xml.escrever("tipo", "numero");
				xml.escrever("valor", Integer.toString(this.layCodigo));
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "obrigaDosagem");
				xml.escrever("tipo", "boolean");
				xml.escrever("valor", this.obrigaDosagem ? "true" : "false");
				xml.fechar("parametro");
				xml.abrir("parametro");
				xml.escrever("nome", "buscaCPF");
				xml.escrever("tipo", "boolean");
				xml.escrever("valor", this.buscaCPF ? "true" : "false");
				xml.fechar("parametro");
				xml.fechar("parametros");
				// The default error is replaced only after the whole list has been built.
				retorno = this.montaXmlRetorno(versao, "getParametrosGerais", xml.getXML());
			} catch (XMLStringBuilderException e) {
				// Unlike the other errors, this reply adds a mensagem tag with the builder's
				// message.
				retorno = "<erro>Erro ao recuperar oo par\u00e2metros gerais.</erro><mensagem>" + e.getMessage() + "</mensagem>";
			}
		} else {
			retorno = "<erro>N\u00e3o foi poss\u00edvel recuperar os par\u00e2metros gerais, vers\u00e3o incorreta do XML.</erro>";
		}
		return retorno;
	}
}
