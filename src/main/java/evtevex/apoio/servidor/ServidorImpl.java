/*
 * Runs as a Java RMI remote object on port 4445 and answers a support-lab client application. Each
 * call builds SQL from branch (filial) and agreement (convenio) codes and returns the result as an
 * XML string. Reference-data getters work in two modes: with primeiraConexao they dump whole
 * tables, otherwise they replay pending change fragments through getOperacao, which marks them
 * exported. Write paths (enviarPaciente, criarLote, getMensagens and the getOperacao-based reads)
 * finish with Conexao.arquivaSQL on success and Conexao.anulaSQL on failure. All calls share the
 * log writer, the support-image path and the partial-results flag set in the constructor.
 */
package evtevex.apoio.servidor;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.relatorios.apoio.RelatorioConferenciaEnviados;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.imageio.stream.FileImageInputStream;

/**
 * Implementaçao do servidor do LIS Apoio<br>
 * Responde as solicitações vindas do aplicativo de apoio
 * 
 */
public class ServidorImpl extends UnicastRemoteObject implements IServidor {

	static final long serialVersionUID = -8764249867714751755L;
	public static final String FALSE = "false";
	public static final String TRUE = "true";

	/**
	 * Writer shared by every remote call for tracing; it stays null when the constructor receives
	 * null, and escreverLog then skips writing.
	 */
	BufferedWriter log = null;
	/**
	 * Filesystem path read by getImagemSuporte; an empty value makes that method return null
	 * without touching the disk.
	 */
	String imagemSuporte = "";
	/**
	 * When false, getResultados withholds results whose exr_situacao is "P"; when true, it returns
	 * them and reports "sim" in considerarparcial.
	 */
	boolean enviarParcial = false;

	/**
	 * The super call exports the object on the fixed TCP port 4445, so a RemoteException here
	 * means the object could not be exported on that port.
	 */
	public ServidorImpl(final BufferedWriter buf, final String imagemSuporte, boolean enviarParcial) throws RemoteException {
		super(4445);
		if (buf != null) {
			this.log = buf;
		}
		this.imagemSuporte = imagemSuporte;
		this.enviarParcial = enviarParcial;
	}

	/**
	 * Appends a newline and flushes after each message so entries reach the writer at once.
	 * IOException is swallowed, so a logging failure never aborts the remote call that produced
	 * it.
	 */
	private void escreverLog(final String mensagem) {
		if (log != null) {
			try {
				log.write(mensagem + "\n");
				log.flush();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Confere que o código recebido é numérico antes de compô-lo no comando SQL
	 * 
	 * @param codigo
	 *            Código recebido
	 * @return O código sem espaços nas extremidades, ou "null" se o código for nulo
	 * @throws SQLException
	 *             Se o código não for numérico
	 */
	private static String codigoNumerico(final String codigo) throws SQLException {
		// Guards every numeric code concatenated into SQL. null becomes the literal text null,
		// which in an "= null" comparison matches no rows. Example: " 12 " returns "12". "12a"
		// throws SQLException. Long.parseLong also accepts a leading sign, so "-5" passes.
		if (codigo == null) {
			return "null";
		}
		final String valor = codigo.trim();
		try {
			Long.parseLong(valor);
		} catch (NumberFormatException e) {
			throw new SQLException("Codigo invalido");
		}
		return valor;
	}

	@Override
	public boolean validaCliente(final String codigoFilial, final String codigoCliente) throws RemoteException, SQLException {
		boolean retorno = false;
		ResultSet rs = null;
		// teste codigo da fil_codigo
		if (Funcoes.textoVazio(codigoFilial)) {
			return false;
		}
		// Long.parseLong runs only after isNumeric succeeds, because && short-circuits, so a
		// non-numeric client code returns false instead of throwing.
		if (Funcoes.isNumeric(codigoCliente) && Long.parseLong(codigoCliente) == ParametrosGerais.getCodigoCliente()) {
			final Statement st = Conexao.getStatement();
			// valida a filial
			final StringBuilder bui = new StringBuilder("select fil_codigo from filiais_postocoleta where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			bui.append(" and fil_apoio = true");

			rs = Conexao.executeQuery(st, bui.toString());
			// Both a row and a non-null fil_codigo are required. A non-numeric branch code never
			// gets here, because codigoNumerico throws SQLException to the caller.
			retorno = rs.next() && !DBUtil.campoNull(rs.getString("fil_codigo"));

			Conexao.fecharStatement(st);
			escreverLog(retorno ? "Cliente validado com sucesso" : "Filial nao encontrada ao validar cliente");
			return retorno;
		} else {
			// codigo incorreto
			escreverLog("Codigo incorreto ao validar cliente");
			return false;
		}
	}

	@Override
	public String getFiliais(final String codigoCliente) throws RemoteException, SQLException {
		final StringBuilder buf = new StringBuilder();
		buf.append("select fil_codigo, fil_descricao from filiais_postocoleta ");
		buf.append("where fil_apoio = true ");
		final Statement st = Conexao.getStatement();
		final ResultSet rs = Conexao.executeQuery(st, buf.toString());
		// The same buffer first holds the SQL and is cleared for the XML only after the query has
		// run.
		buf.delete(0, buf.length());
		buf.append("<filiais>");
		while (rs.next()) {
			buf.append("<filial><codigo>").append(rs.getInt("fil_codigo"));
			buf.append("</codigo><descricao>").append(rs.getString("fil_descricao"));
			buf.append("</descricao></filial>");
		}
		buf.append("</filiais>");
		Conexao.fecharStatement(st);
		escreverLog("Obtendo filiais para configuracao de cliente");
		return buf.toString();
	}

	@Override
	public boolean validaConvenio(final String codigoFilial, final String codigoConvenio) throws RemoteException, SQLException {
		if (codigoFilial != null && codigoConvenio != null) {
			final Statement st = Conexao.getStatement();
			// valida o convenio
			final StringBuilder bui = new StringBuilder("select con_codigo from convenios where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			bui.append(" and con_codigo = ");
			bui.append(codigoNumerico(codigoConvenio));
			bui.append(" and con_labapoio = true ");
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			final boolean retorno = rs.next();
			Conexao.fecharStatement(st);
			escreverLog("Convenio " + codigoConvenio + (retorno ? "" : " NAO") + " validado na filial " + codigoFilial);
			return retorno;
		} else {
			escreverLog("Erro ao validar o convenio " + codigoConvenio + " para a filial " + codigoFilial);
			return false;
		}
	}

	@Override
	public String getNomeConvenio(final String codigoFilial, final String codigoConvenio) throws RemoteException, SQLException {
		if (codigoFilial != null && codigoConvenio != null) {
			final Statement st = Conexao.getStatement();
			// busca o nome do convenio
			final StringBuilder bui = new StringBuilder("select con_razao, con_apoiodias from convenios where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			bui.append(" and con_codigo = ");
			bui.append(codigoNumerico(codigoConvenio));
			bui.append(" and con_labapoio = true ");
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			String retorno = "";
			if (rs.next()) {
				retorno = "<convenio>";
				retorno += StringUtil.getTag("nome", rs.getString("con_razao"));
				// JDBC getInt yields 0 for SQL NULL, so an unset con_apoiodias is sent as dias 0.
				retorno += StringUtil.getTag("dias", String.valueOf(rs.getInt("con_apoiodias")));
				retorno += "</convenio>";
			}
			Conexao.fecharStatement(st);
			return retorno;
		} else {
			escreverLog("Erro ao obter o nome do convenio " + codigoConvenio + " para a filial " + codigoFilial);
			return "";
		}
	}

	@Override
	public String getExames(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws RemoteException, SQLException {
		final StringBuilder retorno = new StringBuilder();
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		final StringBuilder buf = new StringBuilder();
		final ArrayList<String> exames = new ArrayList<String>();
		escreverLog("Obtendo exames para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		if (primeiraConexao) {
			buf.append("select a.exa_codigo from exames a ");
			buf.append("where a.fil_codigo = ");
			buf.append(codigoNumerico(codigoFilial));
			final ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()) {
				exames.add(rs.getString("exa_codigo"));
			}
		} else {
			try {
				// getOperacao marks the fragments as exported while reading them; arquivaSQL
				// follows on success and anulaSQL on any exception.
				buf.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "exames"));
				// The concatenated fragments are split into <exame> elements; only those with a
				// non-blank codigo are kept.
				final String[] lista = StringUtil.getValores(buf.toString(), "exame");
				for (String s : lista) {
					final String temp = StringUtil.getValor(s, "codigo");
					if (!Funcoes.textoVazio(temp)) {
						exames.add(temp);
					}
				}
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
				// On failure the list is emptied, so the client receives an empty exam list rather
				// than a partial one.
				exames.clear();
			}
		}
		if (!exames.isEmpty()) {
			retorno.append(getExames(codigoFilial, codigoConvenio, exames.toArray(new String[exames.size()])));
		} else {
			retorno.append("<exames></exames>");
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.toString();
	}

	/**
	 * Finds an agreement-specific delivery term in examematconvenioprazo, keyed by branch, exam,
	 * material and agreement, and falls back to prazoOriginal. Example: original "3" and an
	 * override row with "7" gives "7"; no row gives "3". A null material becomes "= null", matches
	 * nothing and keeps the original.
	 */
	private String pegaPrazoEntregaConvenio(final String codigoFilial, final String prazoOriginal, final String exame, final String material, final String convenio)
			throws SQLException {
		String retorno = prazoOriginal;
		escreverLog("Obtendo prazo de entrega para o convenio " + convenio + " na filial " + codigoFilial + " para o exame " + exame + " e o prazo original "
				+ prazoOriginal);
		final Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append("select prz_codigo from examematconvenioprazo where fil_codigo = ").append(codigoNumerico(codigoFilial));
		buf.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
		buf.append(" and mco_codigo = ").append(codigoNumerico(material));
		buf.append(" and con_codigo = ").append(codigoNumerico(convenio));
		final ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if (rs.next()) {
			retorno = rs.getString("prz_codigo");
		}
		Conexao.fecharStatement(st);
		return retorno;
	}

	/**
	 * Builds the complete XML for one exam with its sectors, materials and each material's
	 * principles. Three statements are needed because result sets are nested: st holds the exam
	 * row, st2 the sectors and then the materials, and st3 the principles. In JDBC, re-executing a
	 * statement closes its open result set, so sharing one statement would cut the outer loops
	 * short.
	 */
	private String xmlExame(final String filial, final String codigoConvenio, final String exame) throws SQLException {
		final StringBuilder retorno = new StringBuilder();
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		final Statement st3 = Conexao.getStatement();
		escreverLog("Obtendo xml do exame " + exame + " para o convenio " + codigoConvenio + " na filial " + filial);
		final StringBuilder buf = new StringBuilder();
		buf.append("select a.exa_codigo, a.exa_descricao, a.exa_sexo, a.exa_horaentrada, ");
		buf.append("a.exa_horasaida, a.exa_filtro, a.exa_diagnostico, a.exa_interferencia, a.exa_sinonimo, ");
		buf.append("a.exa_idademax, a.exa_idademin, a.exa_idademaxtipo, a.exa_idademintipo, ");
		buf.append("a.exa_qtdeamostras, a.exa_autorizacao, a.exa_proibido ");
		buf.append("from exames a ");
		buf.append("where a.fil_codigo = ");
		buf.append(codigoNumerico(filial));
		buf.append(" and exa_codigo = '");
		buf.append(StringUtil.textoDB(exame));
		buf.append("'");
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		// Each matching exam row produces its own <exame> element; a missing exam yields an empty
		// string.
		while (rs.next()) {
			retorno.append("<exame><codigoexame>");
			retorno.append(rs.getString("exa_codigo"));
			retorno.append("</codigoexame><descricao>");
			retorno.append(StringUtil.textoXML(rs.getString("exa_descricao")));
			retorno.append("</descricao><sexo>");
			retorno.append(rs.getString("exa_sexo"));
			retorno.append("</sexo><horaentrada>");
			// Nullable numeric and time fields are written as the text "null" instead of an empty
			// element, so the client receives an explicit marker for missing values.
			retorno.append(DBUtil.campoNull(rs.getString("exa_horaentrada")) ? "null" : rs.getString("exa_horaentrada"));
			retorno.append("</horaentrada><horasaida>");
			retorno.append(DBUtil.campoNull(rs.getString("exa_horasaida")) ? "null" : rs.getString("exa_horasaida"));
			retorno.append("</horasaida><filtro>");
			retorno.append(StringUtil.textoXML(rs.getString("exa_filtro")));
			retorno.append("</filtro><diagnostico>");
			retorno.append(StringUtil.textoXML(rs.getString("exa_diagnostico")));
			retorno.append("</diagnostico><interferencia>");
			retorno.append(StringUtil.textoXML(rs.getString("exa_interferencia")));
			retorno.append("</interferencia><sinonimo>");
			retorno.append(StringUtil.textoXML(rs.getString("exa_sinonimo")));
			retorno.append("</sinonimo><idademax>");
			retorno.append(DBUtil.campoNull(rs.getString("exa_idademax")) ? "null" : rs.getString("exa_idademax"));
			retorno.append("</idademax><idademin>");
			retorno.append(DBUtil.campoNull(rs.getString("exa_idademin")) ? "null" : rs.getString("exa_idademin"));
			retorno.append("</idademin><idademaxtipo>");
			retorno.append(rs.getString("exa_idademaxtipo"));
			retorno.append("</idademaxtipo><idademintipo>");
			retorno.append(rs.getString("exa_idademintipo"));
			retorno.append("</idademintipo><qtdeamostras>");
			retorno.append(DBUtil.campoNull(rs.getString("exa_qtdeamostras")) ? "null" : rs.getString("exa_qtdeamostras"));
			retorno.append("</qtdeamostras><autorizacao>");
			retorno.append(StringUtil.textoXML(rs.getString("exa_autorizacao")));
			retorno.append("</autorizacao><proibido>");
			// JDBC getBoolean returns false for SQL NULL, so an unset flag is sent as "false".
			retorno.append(rs.getBoolean("exa_proibido") ? "true" : "false");
			retorno.append("</proibido><setores>");
			buf.delete(0, buf.length());
			buf.append("select exa_codigo, set_codigo, ese_default from examesetor where fil_codigo = ");
			buf.append(codigoNumerico(filial));
			buf.append(" and exa_codigo = '");
			buf.append(StringUtil.textoDB(rs.getString("exa_codigo")));
			buf.append("'");
			// st2 is re-executed for the materials query below, which closes this sector result
			// set; the sector loop must therefore finish first.
			ResultSet rs2 = Conexao.executeQuery(st2, buf.toString());
			while (rs2.next()) {
				retorno.append("<setor><codigoexame>");
				retorno.append(rs2.getString("exa_codigo"));
				retorno.append("</codigoexame><codigosetor>");
				retorno.append(rs2.getString("set_codigo"));
				retorno.append("</codigosetor><default>");
				retorno.append(rs2.getBoolean("ese_default") ? "true" : "false");
				retorno.append("</default></setor>");
			}
			retorno.append(Util.criaXML("setor", rs2));
			retorno.append("</setores>");
			// materiais
			retorno.append("<materiais>");
			buf.delete(0, buf.length());
			buf.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta, a.");
			buf.append("emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina, a.");
			buf.append("emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal, a.");
			buf.append("emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.");
			buf.append("emc_marcarexterno, a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese, ");
			buf.append("b.prz_descricao, c.met_descricao, d.mco_descricao ");
			buf.append("from examematcoleta a ");
			buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
			buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
			buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(codigoNumerico(filial));
			buf.append(" and a.exa_codigo = '");
			buf.append(StringUtil.textoDB(rs.getString("exa_codigo")));
			buf.append("'");
			// Materials flagged emc_proibidoapoio true are left out, and NULL counts as allowed,
			// so the client never receives a material forbidden to support clients.
			buf.append(" and (a.emc_proibidoapoio is null OR a.emc_proibidoapoio = false) ");
			rs2 = Conexao.executeQuery(st2, buf.toString());
			while (rs2.next()) {
				retorno.append("<material><codigoexame>");
				retorno.append(rs2.getString("exa_codigo"));
				retorno.append("</codigoexame><codigomaterial>");
				retorno.append(rs2.getString("mco_codigo"));
				retorno.append("</codigomaterial><descricaomaterial>");
				retorno.append(rs2.getString("mco_descricao"));
				retorno.append("</descricaomaterial><default>");
				retorno.append(rs2.getBoolean("emc_default") ? "true" : "false");
				retorno.append("</default><pergunta>");
				retorno.append(StringUtil.textoXML(rs2.getString("emc_pergunta")));
				retorno.append("</pergunta><preparo>");
				retorno.append(StringUtil.textoXML(rs2.getString("emc_preparo")));
				retorno.append("</preparo><prepamostra>");
				retorno.append(StringUtil.textoXML(rs2.getString("emc_prepamostra")));
				retorno.append("</prepamostra><instrcoleta>");
				retorno.append(StringUtil.textoXML(rs2.getString("emc_instrcoleta")));
				retorno.append("</instrcoleta><inadequada>");
				retorno.append(StringUtil.textoXML(rs2.getString("emc_inadequada")));
				retorno.append("</inadequada><codigoprazo>");
				// The delivery term is replaced by any agreement override.
				// pegaPrazoEntregaConvenio opens its own statement, so each material costs one
				// extra query and leaves st2 and st3 untouched.
				retorno.append(pegaPrazoEntregaConvenio(filial, rs2.getString("prz_codigo"), rs2.getString("exa_codigo"), rs2.getString("mco_codigo"), codigoConvenio));
				retorno.append("</codigoprazo><codigometodo>");
				retorno.append(rs2.getString("met_codigo"));
				retorno.append("</codigometodo><ordem>");
				retorno.append(DBUtil.campoNull(rs2.getString("emc_ordem")) ? "null" : rs2.getString("emc_ordem"));
				retorno.append("</ordem><pagina>");
				retorno.append(DBUtil.campoNull(rs2.getString("emc_pagina")) ? "null" : rs2.getString("emc_pagina"));
				retorno.append("</pagina><conservacao>");
				retorno.append(StringUtil.textoXML(rs2.getString("emc_conservacao")));
				retorno.append("</conservacao><diasconserva>");
				retorno.append(DBUtil.campoNull(rs2.getString("emc_diasconserva")) ? "null" : rs2.getString("emc_diasconserva"));
				retorno.append("</diasconserva><temperaturainicial>");
				retorno.append(DBUtil.campoNull(rs2.getString("emc_temperaturainicial")) ? "null" : rs2.getString("emc_temperaturainicial"));
				retorno.append("</temperaturainicial><temperaturafinal>");
				retorno.append(DBUtil.campoNull(rs2.getString("emc_temperaturafinal")) ? "null" : rs2.getString("emc_temperaturafinal"));
				retorno.append("</temperaturafinal><referencia>");
				retorno.append(StringUtil.textoXML(rs2.getString("emc_referencia")));
				retorno.append("</referencia><solicitarjejum>");
				retorno.append(rs2.getBoolean("emc_solicitarjejum") ? "true" : "false");
				retorno.append("</solicitarjejum><obrigamedicamento>");
				retorno.append(rs2.getBoolean("emc_obrigamedicamento") ? "true" : "false");
				retorno.append("</obrigamedicamento><marcarexterno>");
				retorno.append(rs2.getBoolean("emc_marcarexterno") ? "true" : "false");
				retorno.append("</marcarexterno><obrigadum>");
				retorno.append(rs2.getBoolean("emc_obrigadum") ? "true" : "false");
				retorno.append("</obrigadum><obrigapeso>");
				retorno.append(rs2.getBoolean("emc_obrigapeso") ? "true" : "false");
				retorno.append("</obrigapeso><obrigaaltura>");
				retorno.append(rs2.getBoolean("emc_obrigaaltura") ? "true" : "false");
				retorno.append("</obrigaaltura><obrigavolume>");
				retorno.append(rs2.getBoolean("emc_obrigavolume") ? "true" : "false");
				retorno.append("</obrigavolume><obrigatempodiurese>");
				retorno.append(rs2.getBoolean("emc_obrigatempodiurese") ? "true" : "false");
				retorno.append("</obrigatempodiurese><descricaoprazo>");
				retorno.append(rs2.getString("prz_descricao"));
				retorno.append("</descricaoprazo><descricaometodo>");
				retorno.append(rs2.getString("met_descricao"));
				retorno.append("</descricaometodo>");
				// procura os principios
				buf.delete(0, buf.length());
				buf.append("select exa_codigo, mco_codigo, prc_codigo, exp_mensagem ");
				buf.append("from examesprincipios ");
				buf.append("where fil_codigo = ");
				buf.append(codigoNumerico(filial));
				buf.append(" and exa_codigo = '");
				buf.append(StringUtil.textoDB(rs2.getString("exa_codigo")));
				buf.append("' and mco_codigo = ");
				// The material code comes from the database row but still passes through
				// codigoNumerico; a null one becomes "= null" and finds no principles.
				buf.append(codigoNumerico(rs2.getString("mco_codigo")));
				final ResultSet rs3 = Conexao.executeQuery(st3, buf.toString());
				// The <principios> wrapper is written only when at least one row exists. The
				// do-while then processes the row that rs3.next() has already positioned.
				if (rs3.next()) {
					// principios encontrados
					retorno.append("<principios>");
					do {
						retorno.append("<principio><codigoexame>");
						retorno.append(rs3.getString("exa_codigo"));
						retorno.append("</codigoexame><codigomaterial>");
						retorno.append(rs3.getString("mco_codigo"));
						retorno.append("</codigomaterial><codigoprincipio>");
						retorno.append(rs3.getString("prc_codigo"));
						retorno.append("</codigoprincipio><mensagem>");
						retorno.append(rs3.getString("exp_mensagem"));
						retorno.append("</mensagem></principio>");
					} while (rs3.next());
					retorno.append("</principios>");
				}
				retorno.append("</material>");
			}
			retorno.append("</materiais>");
			retorno.append("</exame>");
		}
		// Under JDBC, closing each statement also closes its last result set.
		Conexao.fecharStatement(st3);
		Conexao.fecharStatement(st2);
		Conexao.fecharStatement(st);
		return retorno.toString();
	}

	@Override
	public String getMedicos(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws RemoteException, SQLException {
		final StringBuilder retorno = new StringBuilder("<medicos>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo medicos para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder bui = new StringBuilder();
		if (primeiraConexao) {
			bui.append("select med_nome, med_conselho, med_crm, med_uf ");
			bui.append("from medico where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			while (rs.next()) {
				// Unlike the other lists, three columns — med_conselho, med_crm and med_uf — are
				// passed to XMLUtil.criaXML as the key list.
				retorno.append(XMLUtil.criaXML("medico", new Registro(rs), new String[] { "med_conselho", "med_crm", "med_uf" }));
			}
		} else {
			try {
				// Fragments are stored as ready XML in exportaapoio, so they are appended verbatim
				// inside the root element.
				retorno.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "medico"));
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</medicos>").toString();
	}

	@Override
	public String getCidades(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws RemoteException, SQLException {
		final StringBuilder retorno = new StringBuilder("<cidades>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo cidades para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder bui = new StringBuilder();
		if (primeiraConexao) {
			bui.append("select cid_codigo, cid_nome, cid_uf from cidades where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			while (rs.next()) {
				retorno.append(XMLUtil.criaXML("cidade", new Registro(rs), new String[] { "cid_codigo" }));
			}
		} else {
			try {
				retorno.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "cidade"));
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</cidades>").toString();
	}

	/**
	 * Obtem as operacoes pendentes da tabela e as marca como exportadas
	 * 
	 * @param st
	 *            Statement para execute
	 * @param st2
	 *            Statement para updates
	 * @param filial
	 *            Código da filial
	 * @param convenio
	 *            Código do convênio
	 * @param tabela
	 *            Tabela que foi alterada
	 * @return As operacoes pendentes concatenadas
	 * @throws SQLException
	 */
	private String getOperacao(final Statement st, final Statement st2, final String filial, final String convenio, final String tabela) throws SQLException {
		escreverLog("Buscando novas atualizacoes para o convenio " + convenio + " na filial " + filial + " na tabela " + tabela);
		final StringBuilder bui = new StringBuilder();
		final StringBuilder buf = new StringBuilder();
		bui.append("select epa_codigo, epa_operacao from exportaapoio where fil_codigo = ");
		bui.append(codigoNumerico(filial));
		bui.append(" and con_codigo = ");
		bui.append(codigoNumerico(convenio));
		bui.append(" and epa_tabela = '");
		// tabela is inserted between quotes as given; every caller in this class passes a fixed
		// literal.
		bui.append(tabela);
		bui.append("' and (epa_exportado = false or epa_exportado is null) order by epa_codigo ");
		escreverLog("sql: " + bui.toString());
		ResultSet rs = Conexao.executeQuery(st, bui.toString());
		// bui is reused as the output accumulator once the query has been sent.
		bui.delete(0, bui.length());
		while (rs.next()) {
			// atualiza o epa_exportado
			buf.delete(0, buf.length());
			buf.append("update exportaapoio set epa_exportado = true where fil_codigo = ");
			buf.append(codigoNumerico(filial));
			buf.append(" and epa_codigo = ");
			buf.append(rs.getString("epa_codigo"));
			Conexao.executeUpdate(filial, st2, buf.toString(), true);
			// remove as operacoes ja exportadas com mais de 60 dias
			buf.delete(0, buf.length());
			buf.append("delete from exportaapoio where fil_codigo = ").append(codigoNumerico(filial));
			buf.append(" and con_codigo = ").append(codigoNumerico(convenio));
			// The purge of exported rows older than 60 days runs inside the loop, once per pending
			// row. It runs only when there is at least one pending row.
			buf.append(" and epa_datahora < current_date - 60 and epa_exportado = true ");
			Conexao.executeUpdate(filial, st2, buf.toString(), true);
			escreverLog("op: " + rs.getString("epa_operacao"));
			bui.append(rs.getString("epa_operacao"));
		}
		return bui.toString();
	}

	@Override
	public String getBairros(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws RemoteException, SQLException {
		final StringBuilder retorno = new StringBuilder("<bairros>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo bairros para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder bui = new StringBuilder();
		if (primeiraConexao) {
			bui.append("select bai_codigo, bai_descricao from bairro where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			while (rs.next()) {
				retorno.append(XMLUtil.criaXML("bairro", new Registro(rs), new String[] { "bai_codigo" }));
			}
		} else {
			try {
				retorno.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "bairro"));
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</bairros>").toString();
	}

	@Override
	public String getMedicamentos(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws RemoteException, SQLException {
		final StringBuilder retorno = new StringBuilder("<medicamentos>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo medicamentos para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder bui = new StringBuilder();
		if (primeiraConexao) {
			bui.append("select mto_codigo, mto_descricao, mto_fabricante, mto_indicacao, mto_interacao ");
			bui.append("from medicamentos where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			while (rs.next()) {
				retorno.append(XMLUtil.criaXML("medicamento", new Registro(rs), new String[] { "mto_codigo" }));
			}
		} else {
			try {
				retorno.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "medicamentos"));
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</medicamentos>").toString();
	}

	@Override
	public String getRecipientes(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws RemoteException, SQLException {
		final StringBuilder retorno = new StringBuilder("<recipientes>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo recipientes para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder bui = new StringBuilder();
		if (primeiraConexao) {
			bui.append("select rec_codigo, rec_descricao, rec_tipo, rec_capacidade, unm_codigo ");
			bui.append("from recipientes where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			while (rs.next()) {
				retorno.append(XMLUtil.criaXML("recipiente", new Registro(rs), new String[] { "rec_codigo" }));
			}
		} else {
			try {
				retorno.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "recipientes"));
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</recipientes>").toString();
	}

	@Override
	public String getMensagens(final String codigoFilial, final String codigoConvenio) throws RemoteException, SQLException {
		if (codigoFilial != null && codigoConvenio != null) {
			escreverLog("Obtendo mensagens para o convenio " + codigoConvenio + " na filial " + codigoFilial);
			// Validation happens before any statement is opened, so a non-numeric code throws
			// without leaving statements to close.
			final String filial = codigoNumerico(codigoFilial);
			final String convenio = codigoNumerico(codigoConvenio);
			final StringBuilder retorno = new StringBuilder("<mensagens>");
			final Statement st = Conexao.getStatement();
			final Statement st2 = Conexao.getStatement();
			final StringBuilder bui = new StringBuilder("select cme_codigo, cme_data, ");
			bui.append("cme_mensagem, cme_titulo from conveniomensagem where fil_codigo = ");
			bui.append(filial);
			bui.append(" and con_codigo = ");
			bui.append(convenio);
			bui.append(" and cme_exportado = false order by cme_codigo");
			try {
				final ResultSet rs = Conexao.executeQuery(st, bui.toString());
				while (rs.next()) {
					retorno.append("<mensagem>");
					retorno.append("<dataMensagem>");
					// Timestamps are sent in the fixed pattern yyyy-MM-dd HH:mm:ss.
					retorno.append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", rs.getTimestamp("cme_data")));
					retorno.append("</dataMensagem>");
					retorno.append("<tituloMensagem>");
					retorno.append(rs.getString("cme_titulo"));
					retorno.append("</tituloMensagem>");
					retorno.append("<textoMensagem>");
					retorno.append(rs.getString("cme_mensagem"));
					retorno.append("</textoMensagem>");
					retorno.append("</mensagem>");
					// atualiza a coluna exportado
					bui.delete(0, bui.length());
					bui.append("update conveniomensagem set cme_exportado = true where fil_codigo = ");
					bui.append(filial);
					bui.append(" and cme_codigo = ");
					bui.append(rs.getString("cme_codigo"));
					bui.append(" and con_codigo = ");
					bui.append(convenio);
					// The update goes through st2 so the open message result set on st keeps
					// iterating.
					Conexao.executeUpdate(codigoFilial, st2, bui.toString(), true);
				}
				retorno.append("</mensagens>");
				Conexao.arquivaSQL();
			} catch (SQLException e) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e1) {
				}
				escreverLog(e.getMessage());
				throw e;
			} finally {
				Conexao.fecharStatement(st2);
				Conexao.fecharStatement(st);
			}
			return retorno.toString();
		} else {
			escreverLog("Erro ao recuperar mensagens para o convenio " + codigoConvenio + " na filial " + codigoFilial);
			return "<mensagens></mensagens>";
		}
	}

	@Override
	public String enviarPaciente(final String codigoFilial, final String codigoConvenio, final String paciente) throws RemoteException, SQLException {
		if (!Funcoes.textoVazio(codigoConvenio) && !Funcoes.textoVazio(paciente)) {
			// retorno
			String retorno = "<resultado><status>2</status></resultado>";
			escreverLog("Recebendo paciente para o convenio " + codigoConvenio + " na filial " + codigoFilial);
			final Statement st = Conexao.getStatement();
			try {
				// These calls discard their result; their only effect is to throw for non-numeric
				// codes, which the catch below turns into status 0.
				codigoNumerico(codigoFilial);
				codigoNumerico(codigoConvenio);
				final String codigo = Util.getCodigoXML(paciente, "ple_codigo");
				escreverLog("Recuperando o código do paciente " + codigo + " convenio " + codigoConvenio + " na filial " + codigoFilial);
				// A blank or null-like ple_codigo skips the lookup and goes straight to inserting
				// a new patient.
				if (!Funcoes.textoVazio(codigo) && !DBUtil.campoNull(codigo)) {
					// pega se existe no banco
					String sql = "select pac_codigo from paciente where fil_codigo = " + codigoNumerico(codigoFilial) + " and con_codigo = " + codigoNumerico(codigoConvenio)
							+ " and pac_codigo = " + codigoNumerico(codigo);
					final ResultSet rs = Conexao.executeQuery(st, sql);
					if (rs.next()) {
						// ja existe, atualiza, faz auto copia e exporta para a web
						String comando = Util.geraUpdatePaciente(paciente, codigoFilial, codigoConvenio);
						if (!Funcoes.textoVazio(comando)) {
							Conexao.executeUpdate(codigoFilial, st, comando, true);
							Util.gravaAutoCopiaPaciente(codigoFilial, codigo, codigo, false);
							Util.exportaWebPaciente(codigoFilial, codigo, false);
						}
						retorno = "<resultado><status>1</status></resultado>";
					} else {
						// gera um novo comando para ser inserido no banco
						final String[] comando = Util.geraInsertPaciente(paciente, codigoFilial, codigoConvenio);
						if (!Funcoes.textoVazio(comando[0])) {
							escreverLog("sql: " + comando[0]);
							Conexao.executeUpdate(codigoFilial, st, comando[0], true);
							Util.gravaAutoCopiaPaciente(codigoFilial, comando[1], comando[2], true);
							Util.exportaWebPaciente(codigoFilial, comando[1], true);
							StringBuilder buf = new StringBuilder();
							buf.append("<resultado><status>1</status><codigoapoio>");
							buf.append(comando[1]);
							buf.append("</codigoapoio></resultado>");
							retorno = buf.toString();
						}
					}
				} else {
					// No code in the XML means the client has no server-side identity for this
					// patient, so it is always inserted.
					final String[] comando = Util.geraInsertPaciente(paciente, codigoFilial, codigoConvenio);
					escreverLog("sql: " + comando[0]);
					if (!Funcoes.textoVazio(comando[0])) {
						escreverLog("sql: " + comando[0]);
						Conexao.executeUpdate(codigoFilial, st, comando[0], true);
						Util.gravaAutoCopiaPaciente(codigoFilial, comando[1], comando[2], true);
						Util.exportaWebPaciente(codigoFilial, comando[1], true);
						StringBuilder buf = new StringBuilder();
						buf.append("<resultado><status>1</status><codigoapoio>");
						buf.append(comando[1]);
						buf.append("</codigoapoio></resultado>");
						retorno = buf.toString();
					}
				}
				// Commit point: everything written above is finished with arquivaSQL, and any
				// exception before it leads to anulaSQL and status 0.
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				retorno = "<resultado><status>0</status></resultado>";
				try {
					Conexao.anulaSQL();
					ex.printStackTrace();
				} catch (Exception e) {
				}
			}
			Conexao.fecharStatement(st);
			return retorno;
		} else {
			escreverLog("Erro ao receber paciente no convenio " + codigoConvenio + " na filial " + codigoFilial);
			return "";
		}
	}

	@Override
	public String criarLote(final String codigoFilial, final String codigoConvenio, final String lote) throws RemoteException, SQLException {
		String[] medicamentos;
		boolean semEtiquetas = false;
		final StringBuilder retorno = new StringBuilder("<lote>0</lote>");
		final StringBuilder codigoRequisicoes = new StringBuilder();
		if (Funcoes.textoVazio(lote)) {
			escreverLog("Erro ao receber lote do convenio " + codigoConvenio + " na filial " + codigoFilial + " - Lote vazio");
			return retorno.toString();
		}
		final String codigoLote = StringUtil.getValor(lote, "lot_codigo");
		final String dataLote = StringUtil.getValor(lote, "lot_data");
		final String[] requisicoes = StringUtil.getValores(StringUtil.getValor(lote, "requisicoes"), "requisicao", true);
		if (requisicoes.length == 0) {
			escreverLog("Erro ao receber lote do convenio " + codigoConvenio + " na filial " + codigoFilial + " - Nenhuma requisicao localizada");
			return retorno.toString();
		}
		escreverLog("Recebendo " + requisicoes.length + " requisicoes do convenio " + codigoConvenio + " na filial " + codigoFilial + " no lote " + codigoLote);
		final Statement st = Conexao.getStatement();
		try {
			// Only for validation: the raw codes, not the trimmed results, are concatenated into
			// the SQL below.
			codigoNumerico(codigoFilial);
			codigoNumerico(codigoConvenio);
			codigoNumerico(codigoLote);
			// verifica se o convenio imprime etiquetas ou nao
			StringBuilder buf = new StringBuilder();
			buf.append("select con_apoiosemetiqueta from convenios where fil_codigo = ");
			buf.append(codigoFilial);
			buf.append(" and con_codigo = ");
			buf.append(codigoConvenio);
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// A missing agreement row leaves semEtiquetas false, so labels are then returned.
			semEtiquetas = rs.next() && rs.getBoolean("con_apoiosemetiqueta");
			// verifica se o lote ja nao existe
			buf.delete(0, buf.length());
			buf.append("select lot_codigo, lot_id from loteapoio where fil_codigo = ");
			buf.append(codigoFilial);
			buf.append(" and con_codigo = ");
			buf.append(codigoConvenio);
			buf.append(" and lot_codigo = ");
			buf.append(codigoLote);
			rs = Conexao.executeQuery(st, buf.toString());
			String sequencia = "";
			// If the batch code already exists for this agreement, its lot_id is reused, so
			// re-sending a batch adds to the same loteapoio row instead of creating a second one.
			if (!rs.next()) {
				// lote nao existe, cria um agora
				sequencia = DBUtil.getSequencia(st, "loteapoio", codigoFilial);
				buf.delete(0, buf.length());
				buf.append("insert into loteapoio(fil_codigo, lot_id, con_codigo, lot_codigo, lot_datahora) values (");
				buf.append(codigoFilial);
				buf.append(", ");
				buf.append(sequencia).append(", ");
				buf.append(codigoConvenio);
				buf.append(", ");
				buf.append(codigoLote);
				buf.append(", '");
				buf.append(StringUtil.textoDB(dataLote));
				buf.append("')");
				escreverLog("sql: " + buf.toString());
				Conexao.executeUpdate(codigoFilial, st, buf.toString(), true);
			} else {
				sequencia = rs.getString("lot_id");
			}
			// The <lote>0</lote> placeholder is replaced only after the batch row is secured.
			retorno.delete(0, retorno.length());
			retorno.append("<lote><status>1</status><etiquetas>");
			// cria requisicoes
			for (String s : requisicoes) {
				StringBuilder bui;
				// Order matters: exams and medications are extracted before their tags are
				// removed. This leaves only requisition fields in the XML given to
				// geraInsertRequisicao.
				final String[] exames = StringUtil.getValores(StringUtil.getValor(s, "exames"), "examerequisicao", true);
				s = StringUtil.removerTagsXML(s, "exames");
				medicamentos = StringUtil.getValores(StringUtil.getValor(s, "medicamentos"), "medicamento", true);
				s = StringUtil.removerTagsXML(s, "medicamentos");
				// comando[1] is the new server-side requisition code used by every child row
				// below. It is still used when comando[0] is empty and no requisition insert runs.
				final String[] comando = Util.geraInsertRequisicao(s, codigoFilial, codigoConvenio);
				if (!Funcoes.textoVazio(comando[0])) {
					escreverLog(comando[0]);
					Conexao.executeUpdate(codigoFilial, st, comando[0], true);
				}
				// grava a loteapoiorequisicao
				bui = new StringBuilder();
				bui.append("select a.req_codigo from loteapoiorequisicao a ");
				bui.append("left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id ");
				bui.append("where b.fil_codigo = ").append(codigoFilial);
				bui.append(" and b.con_codigo = ").append(codigoConvenio);
				bui.append(" and b.lot_codigo = ").append(codigoLote);
				bui.append(" and a.req_codigo = ").append(comando[1]);
				// The link row is inserted only when the requisition is not already linked to this
				// batch, so a resend does not duplicate the link.
				if (!Conexao.executeQuery(st, bui.toString()).next()) {
					// nao existe na tabela de relacionamento lote/requisicao, entao insere
					if (!Funcoes.textoVazio(sequencia)) {
						bui.setLength(0);
						bui.append("insert into loteapoiorequisicao(fil_codigo, lot_id, req_codigo) values (");
						bui.append(codigoFilial);
						bui.append(", ").append(sequencia).append(", ");
						bui.append(comando[1]);
						bui.append(")");
						escreverLog("sql: " + bui.toString());
						Conexao.executeUpdate(codigoFilial, st, bui.toString(), true);
					}
				}
				// grava os medicamentos da requisicao
				for (String medicamento : medicamentos) {
					Conexao.executeUpdate(codigoFilial, st, Util.geraInsertRequisicaoMedicamento(medicamento, codigoFilial, comando[1]), true);
				}
				// grava os exames da requisicao
				for (String exame : exames) {
					final String c = Util.geraInsertExameRequisicao(exame, codigoFilial, codigoConvenio, comando[1]);
					escreverLog(c);
					Conexao.executeUpdate(codigoFilial, st, c, true);
				}
				bui.delete(0, bui.length());
				// atualiza o valor total da requisicao
				bui.append("select sum(exr_vlrexame) as soma from examerequisicao ");
				bui.append(" where fil_codigo = ").append(codigoFilial);
				bui.append(" and req_codigo = ").append(comando[1]);
				rs = Conexao.executeQuery(st, bui.toString());
				double valor = 0;
				if (rs.next()) {
					valor = rs.getDouble("soma");
				}
				// The result set is closed before st is reused for the update.
				rs.close();
				bui.delete(0, bui.length());
				bui.append("update requisicao set req_total = ").append(Funcoes.limpaDecimal(String.valueOf(valor)));
				bui.append(" where fil_codigo = ").append(codigoFilial);
				bui.append(" and req_codigo = ").append(comando[1]);
				Conexao.executeUpdate(codigoFilial, st, bui.toString(), true);
				// grava os exames para exportacao entre filiais
				for (String exame : exames) {
					final String codigoExame = Util.getCodigoXML(exame, "exa_codigo");
					final String codigoMaterial = Util.getCodigoXML(exame, "mco_codigo");
					// Only exams with a code and a numeric material are registered for
					// inter-branch export, because the material is parsed with Integer.parseInt.
					if (!Funcoes.textoVazio(codigoExame) && Funcoes.isNumeric(codigoMaterial)) {
						ExportaFiliais.gravaRequisicao(Integer.parseInt(codigoFilial), Integer.parseInt(comando[1]), codigoExame, Integer.parseInt(codigoMaterial), "I", "I",
								st);
					}
				}
				// exporta a requisicao na web
				Util.exportaWebRequisicao(codigoFilial, comando[1], true);
				// gera as etiquetas para enviar pro convenio imprimir
				final String etiquetas = Impressao.getEtiquetaColetaApoio(codigoFilial, comando[1], false);
				if (!semEtiquetas) {
					retorno.append(StringUtil.textoXML(etiquetas));
				}
				// relaciona o codigo original da requisicao com o novo codigo
				codigoRequisicoes.append("<requisicao><codigo>");
				codigoRequisicoes.append(Util.getCodigoXML(s, "req_codigo"));
				codigoRequisicoes.append("</codigo><novocodigo>");
				codigoRequisicoes.append(comando[1]);
				codigoRequisicoes.append("</novocodigo></requisicao>");
			}
			retorno.append("</etiquetas><requisicoes>");
			retorno.append(codigoRequisicoes.toString());
			retorno.append("</requisicoes></lote>");
			Conexao.arquivaSQL();
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
			ex.printStackTrace();
			escreverLog(ex.getMessage());
			retorno.delete(0, retorno.length());
			// The error reply discards any labels and mappings already built. It uses a
			// <requisicao> root with status 2 and the exception message.
			retorno.append("<requisicao><status>2</status><mensagemerro>").append(ex.getMessage()).append("</mensagemerro></requisicao>");
		} finally {
			DBUtil.fecharStatement(st);
		}
		return retorno.toString();
	}

	@Override
	public String getFeriados(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws SQLException, RemoteException {
		final StringBuilder retorno = new StringBuilder("<feriados>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo feriados para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder bui = new StringBuilder();
		if (primeiraConexao) {
			bui.append("select fer_dia, fer_motivo, fer_fixo ");
			bui.append("from feriados where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			while (rs.next()) {
				retorno.append(XMLUtil.criaXML("feriado", new Registro(rs), new String[] { "fer_dia" }));
			}
		} else {
			try {
				retorno.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "feriados"));
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</feriados>").toString();
	}

	@Override
	public String getMaterialColeta(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws SQLException, RemoteException {
		final StringBuilder retorno = new StringBuilder("<materiaiscoleta>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo materiais de coleta para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder bui = new StringBuilder();
		if (primeiraConexao) {
			bui.append("select mco_codigo, mco_descricao, mco_abreviatura, mco_solicitarmat ");
			bui.append("from materialcoleta where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			while (rs.next()) {
				retorno.append(XMLUtil.criaXML("materialcoleta", new Registro(rs), new String[] { "mco_codigo" }));
			}
		} else {
			try {
				retorno.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "materialcoleta"));
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</materiaiscoleta>").toString();
	}

	@Override
	public String getMetodos(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws SQLException, RemoteException {
		final StringBuilder retorno = new StringBuilder("<metodologias>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo metodos para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder bui = new StringBuilder();
		if (primeiraConexao) {
			bui.append("select met_codigo, met_descricao ");
			bui.append("from metodologia where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			while (rs.next()) {
				retorno.append(XMLUtil.criaXML("metodologia", new Registro(rs), new String[] { "met_codigo" }));
			}
		} else {
			try {
				retorno.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "metodologia"));
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</metodologias>").toString();
	}

	@Override
	public String getPrazoEntrega(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws SQLException, RemoteException {
		final StringBuilder retorno = new StringBuilder("<prazosentrega>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo prazos de entrega para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder bui = new StringBuilder();
		if (primeiraConexao) {
			bui.append("select prz_codigo, prz_descricao, prz_prazo, prz_dias, prz_horaentrada, prz_horasaida ");
			bui.append("from prazoentrega where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			while (rs.next()) {
				retorno.append(XMLUtil.criaXML("prazoentrega", new Registro(rs), new String[] { "prz_codigo" }));
			}
		} else {
			try {
				retorno.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "prazoentrega"));
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</prazosentrega>").toString();
	}

	@Override
	public String getSetores(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws SQLException, RemoteException {
		final StringBuilder retorno = new StringBuilder("<setores>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo setores para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder bui = new StringBuilder();
		if (primeiraConexao) {
			bui.append("select set_codigo, set_descricao, set_responsavel, set_cor, set_sigla ");
			bui.append("from setores where fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			final ResultSet rs = Conexao.executeQuery(st, bui.toString());
			while (rs.next()) {
				retorno.append(XMLUtil.criaXML("setor", new Registro(rs), new String[] { "set_codigo" }));
			}
		} else {
			try {
				retorno.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "setores"));
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</setores>").toString();
	}

	@Override
	public String getCodigoCliente() throws SQLException, RemoteException {
		escreverLog("Obtendo codigo do cliente para nova conexao");
		return String.valueOf(ParametrosGerais.getCodigoCliente());
	}

	@Override
	public String getParametrosGerais() throws SQLException, RemoteException {
		escreverLog("Obtendo parametros gerais para cliente");
		final StringBuilder bui = new StringBuilder("<parametros>");
		bui.append("<uppercase>");
		bui.append(ParametrosGerais.getUpperCase() ? "true" : "false");
		bui.append("</uppercase>");
		bui.append("<ordenarsetor>");
		bui.append(ParametrosGerais.getOrdenarSetor() ? "true" : "false");
		bui.append("</ordenarsetor>");
		bui.append("<conferencia>");
		bui.append(ParametrosGerais.getConferencia() ? "true" : "false");
		bui.append("</conferencia>");
		bui.append("<mascara>");
		bui.append(ParametrosGerais.getMascaraFone());
		bui.append("</mascara>");
		bui.append("<layout>");
		bui.append(ParametrosGerais.getLayCodigo());
		bui.append("</layout>");
		bui.append("<obrigadosagem>");
		bui.append(ParametrosGerais.getObrigaDosagem());
		bui.append("</obrigadosagem>");
		bui.append("<buscacpf>");
		bui.append(ParametrosGerais.getBuscaCPF());
		bui.append("</buscacpf>");
		return bui.append("</parametros>").toString();
	}

	@Override
	public String getPaciente(final String codigoFilial, final String codigoConvenio) throws SQLException, RemoteException {
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo pacientes para o convenio " + codigoConvenio + " na filial " + codigoFilial);
		final StringBuilder buf = new StringBuilder();
		try {
			buf.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "paciente"));
			final String[] pacientes = StringUtil.getValores(buf.toString(), "paciente");
			buf.delete(0, buf.length());
			buf.append("select pac_codigo, bai_codigo, pac_nome, pac_sexo, ");
			buf.append("pac_datanasc, pac_vip, pac_grpsangue, pac_fatorrh, pac_fatordu, ");
			buf.append("pac_cor, pac_observ, pac_dadoclinico, pac_peso, pac_altura, ");
			buf.append("pac_matricconv, pac_titularconv, pac_profissao, pac_fumante, ");
			buf.append("pac_diabetico, pac_rg, pac_cpf, pac_estcivil, pac_numfilho, ");
			buf.append("pac_dum, cid_codigo, pac_fax, pac_celular, ");
			buf.append("pac_fonecomercial, pac_fone, pac_cep, pac_complemento, ");
			buf.append("pac_endereco, pac_numeroendereco, pac_tipologradouroendereco, pac_email, pac_anomes, pac_idade, con_codigo, ");
			buf.append("med_conselho, med_crm, med_uf, pac_fonecontato, pac_nomecontato, ");
			buf.append("pac_mae, pac_pai, pac_maladireta, pac_senhaweb, pac_codigoapoiado ");
			buf.append("from paciente ");
			buf.append("where fil_codigo = ");
			buf.append(codigoNumerico(codigoFilial));
			buf.append(" and pac_codigo = ?");
			// The prepared statement fixes the branch and binds only the patient code, so the loop
			// re-executes it once per fragment.
			final PreparedStatement pst = Conexao.getPreparedStatement(buf.toString());
			buf.delete(0, buf.length());
			for (String s : pacientes) {
				final String codigo = StringUtil.getValor(s, "codigo");
				if (Funcoes.isNumeric(codigo)) {
					pst.setLong(1, Long.parseLong(codigo));
					final ResultSet rs = Conexao.executeQuery(pst);
					if (rs.next()) {
						final Registro reg = new Registro(rs);
						// Smoker and diabetic flags are stored as characters and sent as booleans.
						// Example: "s" or "S" gives true, while "N" or NULL gives false.
						reg.setValor("pac_fumante", !reg.nulo("pac_fumante") && reg.getString("pac_fumante").equalsIgnoreCase("S"));
						reg.setValor("pac_diabetico", !reg.nulo("pac_diabetico") && reg.getString("pac_diabetico").equalsIgnoreCase("S"));
						buf.append(XMLUtil.criaXML("paciente", reg, new String[] { "pac_codigo" }));
					}
				}
			}
			Conexao.arquivaSQL();
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return buf.toString();
	}

	@Override
	public String getRequisicao(final String codigoFilial, final String codigoConvenio) throws SQLException, RemoteException {
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo informacoes de requisicao para o convenio " + codigoConvenio + " na filial " + codigoFilial);
		final StringBuilder buf = new StringBuilder();
		try {
			buf.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "requisicao"));
			final String[] pacientes = StringUtil.getValores(buf.toString(), "requisicao");
			buf.delete(0, buf.length());
			buf.append("select a.req_codigoapoiado as req_codigo, a.sit_codigo, a.med_conselho, a.med_crm, ");
			buf.append("a.req_data, ");
			buf.append("a.req_dtfatura, a.req_urgente, a.req_dataentregaprev, a.req_dclinicos, a.req_obs, ");
			buf.append("a.req_totpago, a.req_total, a.med_uf, a.req_horaentregaprev, a.req_horafatura, a.req_hora, ");
			buf.append("a.req_gestante, a.req_dum, a.req_anomes, a.req_idade, a.req_avisarpaciente, ");
			buf.append("a.req_titular, a.req_altura, a.req_peso, ");
			buf.append("a.req_datarequisicao, a.req_neonato ");
			buf.append("from requisicao a ");
			buf.append("where fil_codigo = ");
			buf.append(codigoNumerico(codigoFilial));
			buf.append(" and req_codigo = ?");
			buf.append(" and req_excluida = false ");
			final PreparedStatement pst = Conexao.getPreparedStatement(buf.toString());
			buf.delete(0, buf.length());
			for (String s : pacientes) {
				final String codigo = StringUtil.getValor(s, "codigo");
				if (Funcoes.isNumeric(codigo)) {
					// The code is bound with setInt, so values beyond the int range throw, and the
					// whole call is rolled back.
					pst.setInt(1, Integer.parseInt(codigo));
					final ResultSet rs = Conexao.executeQuery(pst);
					if (rs.next()) {
						buf.append(XMLUtil.criaXML("requisicao", new Registro(rs), new String[] { "req_codigo" }));
					}
				}
			}
			Conexao.arquivaSQL();
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return buf.toString();
	}

	@Override
	public String getExameRequisicao(final String codigoFilial, final String codigoConvenio) throws SQLException, RemoteException {
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo situacao/resultados de exames para o convenio " + codigoConvenio + " na filial " + codigoFilial);
		final StringBuilder buf = new StringBuilder();
		try {
			buf.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "examerequisicao"));
			escreverLog("operação: " + buf.toString());
			final String[] exames = StringUtil.getValores(buf.toString(), "examerequisicao");
			buf.delete(0, buf.length());
			buf.append("select b.req_codigoapoiado as req_codigo, a.exr_situacao,  ");
			buf.append("a.exr_datamaterial, a.exr_datadigita, a.exr_dataassina, ");
			buf.append("a.exr_dataentregaprev, ");
			buf.append("a.exr_resposta, a.met_codigo, a.usr_codassina, ");
			buf.append("a.exa_codigo, a.mco_codigo, ");
			buf.append("a.exr_descricaomaterial, ");
			buf.append("a.exr_obs, a.exr_datacortesia, a.usr_codcortesia, ");
			// The fasting interval falls back to the fasting time when exr_intervaloJejum is NULL;
			// either is formatted as HH24:MI:SS.
			buf.append("a.exr_data, CASE WHEN a.exr_intervaloJejum is null then TO_CHAR(a.exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(a.exr_intervaloJejum,'HH24:MI:SS') end as exr_intervalojejum, ");
			buf.append("a.exr_codexameorigem, a.exr_codmatorigem ");
			buf.append("from examerequisicao a ");
			buf.append("left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(codigoNumerico(codigoFilial));
			buf.append(" and a.req_codigo = ?");
			buf.append(" and a.exa_codigo = ?");
			buf.append(" and a.mco_codigo = ?");
			buf.append(" and a.exr_excluido = false ");
			// Filtering on b.req_excluida after a left join also drops exams without a requisition
			// row, since a NULL comparison is not true.
			buf.append(" and b.req_excluida = false ");
			final PreparedStatement pst = Conexao.getPreparedStatement(buf.toString());
			escreverLog("prst: " + buf.toString());
			buf.delete(0, buf.length());
			for (String s : exames) {
				final String codigo = StringUtil.getValor(s, "codigo");
				final String exame = StringUtil.getValor(s, "exame");
				final String material = StringUtil.getValor(s, "material");
				final String operacao = StringUtil.getValor(s, "operacao");
				escreverLog(codigo + ", " + exame + ", " + material + ", " + operacao);
				// Both the requisition code and the material must be numeric, because they are
				// bound as ints; other fragments are skipped silently.
				if (Funcoes.isNumeric(codigo) && Funcoes.isNumeric(material)) {
					pst.setInt(1, Integer.parseInt(codigo));
					pst.setString(2, exame);
					pst.setInt(3, Integer.parseInt(material));
					final ResultSet rs = Conexao.executeQuery(pst);
					// For deletions the prepared query result is not used. If the requisition row
					// is missing, no command is emitted.
					if (!Funcoes.textoVazio(operacao) && operacao.equalsIgnoreCase("D")) {
						StringBuilder bui = new StringBuilder();
						bui.append("select req_codigoapoiado from requisicao where fil_codigo = ");
						bui.append(codigoNumerico(codigoFilial));
						bui.append(" and req_codigo = ");
						bui.append(codigo);
						final ResultSet rDelete = Conexao.executeQuery(st2, bui.toString());
						if (rDelete.next()) {
							buf.append("<examerequisicao><comando>delete from examerequisicao where req_codigo = ");
							buf.append(rDelete.getString("req_codigoapoiado")).append(" and exa_codigo = '");
							buf.append(exame).append("' and mco_codigo = ").append(material);
							buf.append("</comando></examerequisicao>");
						}
					} else {
						if (rs.next()) {
							buf.append(XMLUtil.criaXML("examerequisicao", new Registro(rs), new String[] { "req_codigo", "exa_codigo", "mco_codigo" }));
						}
					}
				}
			}
			Conexao.arquivaSQL();
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return buf.toString();
	}

	@Override
	public String getResultados(final String codigoFilial, final String codigoRequisicao, final String codigoExame, final String codigoMaterial) throws SQLException,
			RemoteException {
		final Statement st = Conexao.getStatement();
		escreverLog("Obtendo resultados de exames para a filial " + codigoFilial + " na requisicao " + codigoRequisicao + " e o exame " + codigoExame);
		final StringBuilder buf = new StringBuilder();
		try {
			buf.delete(0, buf.length());
			buf.append("select b.req_codigoapoiado as req_codigo, a.exr_situacao, a.exa_codigo, a.mco_codigo, ");
			buf.append("pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado  ");
			buf.append("from examerequisicao a ");
			buf.append("left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(codigoNumerico(codigoFilial));
			buf.append(" and a.req_codigo = ?");
			buf.append(" and a.exa_codigo = ?");
			buf.append(" and a.mco_codigo = ?");
			buf.append(" and a.exr_excluido = false ");
			buf.append(" and b.req_excluida = false ");
			final PreparedStatement pst = Conexao.getPreparedStatement(buf.toString());
			String codigo = codigoRequisicao;
			String exame = codigoExame;
			String material = codigoMaterial;
			buf.setLength(0);
			pst.setInt(1, Integer.parseInt(codigo));
			pst.setString(2, exame);
			pst.setInt(3, Integer.parseInt(material));
			final ResultSet rs = Conexao.executeQuery(pst);
			// The test reduces to: always send when enviarParcial is true, otherwise only when
			// situacao is not "P". A NULL situacao throws here and lands in the catch.
			if (rs.next() && (this.enviarParcial || (!this.enviarParcial && !rs.getString("exr_situacao").equals("P")))) {
				// adiciona o resultado a resposta
				buf.append("<resultados><resultado>");
				buf.append(StringUtil.compactar(rs.getString("exr_resultado")));
				buf.append("</resultado><situacao>").append(rs.getString("exr_situacao")).append("</situacao>");
				buf.append("<considerarparcial>").append(this.enviarParcial ? "sim" : "nao").append("</considerarparcial>");
				buf.append("</resultados>");
			}
		} catch (final Exception ex) {
			buf.delete(0, buf.length());
			buf.append("<resultado></resultado>");
			ex.printStackTrace();
		}
		Conexao.fecharStatement(st);
		return buf.toString();
	}

	@Override
	public String getLayout(final String codigoFilial, final String codigoConvenio) throws SQLException, RemoteException {
		final StringBuilder retorno = new StringBuilder("<layouts>");
		final Statement st = Conexao.getStatement();
		escreverLog("Obtendo modelos para o convenio " + codigoConvenio + " na filial " + codigoFilial);
		final StringBuilder bui = new StringBuilder();
		bui.append("select a.lay_codigo, b.lay_cabec, a.lay_codigoapoio, c.lay_cabec as lay_cabecapoio, a.con_apoiomudamodelo from convenios a ");
		bui.append("left join layout b on a.fil_codigo = b.fil_codigo and a.lay_codigo = b.lay_codigo ");
		bui.append("left join layout c on a.fil_codigo = c.fil_codigo and a.lay_codigoapoio = c.lay_codigo ");
		try {
			bui.append(" where a.fil_codigo = ");
			bui.append(codigoNumerico(codigoFilial));
			bui.append(" and a.con_codigo = ");
			bui.append(codigoNumerico(codigoConvenio));
			ResultSet rs = Conexao.executeQuery(st, bui.toString());
			if (rs.next()) {
				// passando o layout
				retorno.append("<codigo>");
				// Example: lay_codigoapoio NULL and lay_codigo 4 sends code 4 with the lay_cabec
				// header. lay_codigoapoio 9 sends 9 with the header joined from the second layout
				// alias.
				retorno.append(!DBUtil.campoNull(rs.getString("lay_codigoapoio")) ? rs.getInt("lay_codigoapoio") : rs.getInt("lay_codigo"));
				retorno.append("</codigo><layout>");
				retorno.append(StringUtil.compactar(!DBUtil.campoNull(rs.getString("lay_codigoapoio")) ? rs.getString("lay_cabecapoio") : rs.getString("lay_cabec")));
				retorno.append("</layout>");
				retorno.append(StringUtil.getTag("permissao", rs.getString("con_apoiomudamodelo")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Conexao.fecharStatement(st);
		return retorno.append("</layouts>").toString();
	}

	@Override
	public String getUsuarios() throws SQLException, RemoteException {
		final StringBuilder retorno = new StringBuilder("<usuarios>");
		final Statement st = Conexao.getStatement();
		escreverLog("Obtendo usuarios");
		final StringBuilder bui = new StringBuilder();
		bui.append("select usr_codigo, usr_nome, usr_assinatura from usuario where usr_assinatura <> ''");
		try {
			ResultSet rs = Conexao.executeQuery(st, bui.toString());
			while (rs.next()) {
				retorno.append("<usuario><usr_codigo>");
				retorno.append(rs.getString("usr_codigo"));
				retorno.append("</usr_codigo><usr_nome>");
				retorno.append(rs.getString("usr_nome"));
				retorno.append("</usr_nome></usuario>");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Conexao.fecharStatement(st);
		return retorno.append("</usuarios>").toString();
	}

	@Override
	public String getAssinatura(final String usuario) throws SQLException, RemoteException {
		final StringBuilder retorno = new StringBuilder("<usuario>");
		final Statement st = Conexao.getStatement();
		escreverLog("Obtendo usuario especifico");
		final StringBuilder bui = new StringBuilder();
		bui.append("select usr_assinatura from usuario where usr_codigo = '");
		bui.append(StringUtil.textoDB(usuario));
		bui.append("'");
		try {
			ResultSet rs = Conexao.executeQuery(st, bui.toString());
			if (rs.next()) {
				retorno.append("<usr_assinatura>");
				retorno.append(StringUtil.compactar(rs.getString("usr_assinatura")));
				retorno.append("</usr_assinatura>");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Conexao.fecharStatement(st);
		return retorno.append("</usuario>").toString();
	}

	@Override
	public String getEtiquetas(final String codigoFilial, final String codigoConvenio, final String codigoLote) throws SQLException, RemoteException {
		final StringBuilder buf = new StringBuilder("<etiquetas>");
		final StringBuilder bui = new StringBuilder("select con_apoiosemetiqueta from convenios where fil_codigo = ");
		bui.append(codigoNumerico(codigoFilial));
		bui.append(" and con_codigo = ");
		bui.append(codigoNumerico(codigoConvenio));
		escreverLog("Obtendo etiquetas para o convenio " + codigoConvenio + " na filial " + codigoFilial + " para o lote " + codigoLote);
		final Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, bui.toString());
		boolean semEtiquetas = rs.next() && rs.getBoolean("con_apoiosemetiqueta");
		// pega todas as requisicoes e imprime todas baseado na loteapoiorequisicao
		bui.delete(0, bui.length());
		bui.append("select a.req_codigo from loteapoiorequisicao a ");
		bui.append("left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id ");
		bui.append("where b.fil_codigo = ").append(codigoNumerico(codigoFilial));
		bui.append(" and b.con_codigo = ").append(codigoNumerico(codigoConvenio));
		bui.append(" and b.lot_codigo = ").append(codigoNumerico(codigoLote));
		rs = Conexao.executeQuery(st, bui.toString());
		try {
			while (rs.next()) {
				if (!semEtiquetas) {
					// This two-argument call is the one used for reprinting, unlike the
					// three-argument call made while the batch is created.
					buf.append(Impressao.getEtiquetaColetaApoio(codigoFilial, rs.getString("req_codigo")));
				} else {
					Impressao.getEtiquetaColetaApoio(codigoFilial, rs.getString("req_codigo"));
				}
			}
			Conexao.arquivaSQL();
		} catch (Exception ex) {
			Conexao.anulaSQL();
			buf.delete(0, buf.length());
			buf.append("<etiquetas><status>2</status>");
		} finally {
			Conexao.fecharStatement(st);
		}
		buf.append("</etiquetas>");
		return buf.toString();
	}

	@Override
	public String getModeloRelatorio() throws SQLException, RemoteException {
		final StringBuilder buf = new StringBuilder("<relatorio>");
		final StringBuilder bui = new StringBuilder("select rel_xml from relatoriosistema where rel_codigo = ");
		bui.append(RelatorioConferenciaEnviados.getModuloAcesso());
		escreverLog("Obtendo modelo do relatorio");
		final Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, bui.toString());
		try {
			while (rs.next()) {
				buf.append(StringUtil.textoXML(rs.getString("rel_xml")));
			}
		} catch (Exception ex) {
			buf.delete(0, buf.length());
			buf.append("<relatorio><status>2</status>");
		} finally {
			Conexao.fecharStatement(st);
		}
		buf.append("</relatorio>");
		return buf.toString();
	}

	@Override
	public String getMaiorCodigoRequisicao(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws RemoteException, SQLException {
		final StringBuilder retorno = new StringBuilder("<maiorcodigo>");
		final Statement st = Conexao.getStatement();
		escreverLog(
				"Obtendo maior codigo de requisicao para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder bui = new StringBuilder();
		bui.append("select max(req_codigoapoiado) as maximo from requisicao where fil_codigo = ");
		bui.append(codigoNumerico(codigoFilial));
		bui.append(" and con_codigo = ");
		bui.append(codigoNumerico(codigoConvenio));
		final ResultSet rs = Conexao.executeQuery(st, bui.toString());
		if (rs.next() && Funcoes.isNumeric(rs.getString("maximo"))) {
			retorno.append(rs.getInt("maximo"));
		} else {
			retorno.append("0");
		}
		Conexao.fecharStatement(st);
		return retorno.append("</maiorcodigo>").toString();
	}

	@Override
	public String getMaiorCodigoLote(final String codigoFilial, final String codigoConvenio) throws RemoteException, SQLException {
		final StringBuilder retorno = new StringBuilder("<maiorcodigo>");
		final Statement st = Conexao.getStatement();
		escreverLog("Obtendo maior codigo de lote para o convenio " + codigoConvenio + " na filial " + codigoFilial);
		final StringBuilder bui = new StringBuilder();
		bui.append("select max(lot_codigo) as maximo from loteapoio where fil_codigo = ");
		bui.append(codigoNumerico(codigoFilial));
		bui.append(" and con_codigo = ");
		bui.append(codigoNumerico(codigoConvenio));
		final ResultSet rs = Conexao.executeQuery(st, bui.toString());
		if (rs.next()) {
			retorno.append(rs.getInt("maximo"));
		} else {
			retorno.append("0");
		}
		Conexao.fecharStatement(st);
		return retorno.append("</maiorcodigo>").toString();
	}

	/**
	 * Exporta um exame através de um vetor de String passado por parametro
	 * 
	 * @param codigoFilial
	 *            Código da Filial
	 * @param codigoConvenio
	 *            Código do convênio para trazer o prazo de entrega do convênio
	 * @param exames
	 *            Vetor de String com os códigos de exame a ser exportado
	 * @return String com os exames em xml
	 * @throws RemoteException,
	 *             SQLException
	 */
	@Override
	public String getExames(final String codigoFilial, final String codigoConvenio, final String[] exames) throws RemoteException, SQLException {
		final StringBuilder retorno = new StringBuilder("<exames>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		// poe todos os exames de uma vez dentro de outra tag
		for (String s : exames) {
			retorno.append(xmlExame(codigoFilial, codigoConvenio, s));
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</exames>").toString();
	}

	/**
	 * Example: ("GLI", "3") gives <excluir><codigo>GLI</codigo><material>3</material></excluir>. A
	 * blank material leaves out the material tag, so the entry refers to the exam as a whole.
	 */
	private String geraTagExclusao(final String exame, final String material) {
		final StringBuilder buf = new StringBuilder();
		buf.append("<excluir>");
		buf.append("<codigo>").append(exame).append("</codigo>");
		if (!Funcoes.textoVazio(material)) {
			buf.append("<material>").append(material).append("</material>");
		}
		buf.append("</excluir>");
		return buf.toString();
	}

	/**
	 * Lista todos os exames disponiveis para o convenio
	 * 
	 * @param codigoFilial
	 *            Código da Filial
	 * @param codigoConvenio
	 *            Código do convênio
	 * @param primeiraConexao
	 * @return String com os exames em xml
	 * @throws RemoteException
	 * @throws SQLException
	 */
	@Override
	public String getListagemExames(final String codigoFilial, final String codigoConvenio, final boolean primeiraConexao) throws RemoteException, SQLException {
		final StringBuilder retorno = new StringBuilder("<listagemexames>");
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		escreverLog("Obtendo listagem de exames para o convenio " + codigoConvenio + " na filial " + codigoFilial + (primeiraConexao ? " - Primeira conexao" : ""));
		final StringBuilder buf = new StringBuilder();
		final ArrayList<String> exames = new ArrayList<String>();
		final ArrayList<String> paraExcluir = new ArrayList<String>();
		if (primeiraConexao) {
			buf.append("select a.exa_codigo, count(c.exa_codigo) as total ");
			buf.append("from exames a ");
			buf.append("left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(codigoNumerico(codigoFilial));
			buf.append(" group by a.exa_codigo ");
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()) {
				buf.setLength(0);
				buf.append("select a.exa_codigo, count(b.exa_codigo) as proibidos ");
				buf.append("from exames a ");
				buf.append(
						"left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and b.emc_proibidoapoio = true ");
				buf.append("where a.fil_codigo = ");
				buf.append(codigoFilial);
				buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("' ");
				buf.append(" group by a.exa_codigo ");
				// st2 is used so the outer result set on st stays open. rs2 is closed before st2
				// is reused for the per-material query.
				ResultSet rs2 = Conexao.executeQuery(st2, buf);
				int proibidos = 0;
				if (rs2.next()) {
					proibidos = rs2.getInt("proibidos");
				}
				rs2.close();
				// Example: 3 materials with 1 forbidden lists the exam and excludes that one
				// material. 2 of 2 forbidden excludes the whole exam. An exam with no materials
				// has total 0 and proibidos 0, so it is excluded entirely.
				if (proibidos == rs.getInt("total")) {
					paraExcluir.add(geraTagExclusao(rs.getString("exa_codigo"), ""));
				} else if (proibidos != rs.getInt("total")) {
					if (proibidos > 0) {
						// existem materiais proibidos
						buf.delete(0, buf.length());
						buf.append("select exa_codigo, mco_codigo from examematcoleta where fil_codigo = ");
						buf.append(codigoFilial);
						buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("'");
						buf.append(" and emc_proibidoapoio = true ");
						ResultSet rsTemp = Conexao.executeQuery(st2, buf);
						while (rsTemp.next()) {
							paraExcluir.add(geraTagExclusao(rs.getString("exa_codigo"), rsTemp.getString("mco_codigo")));
						}
					}
					exames.add(rs.getString("exa_codigo"));
				}
			}
		} else {
			try {
				buf.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "exames"));
				final String[] lista = StringUtil.getValores(buf.toString(), "exame");
				for (String s : lista) {
					buf.delete(0, buf.length());
					final String temp = StringUtil.getValor(s, "codigo");
					final String operacao = StringUtil.getValor(s, "operacao");
					final String material = StringUtil.getValor(s, "material");
					if (!Funcoes.textoVazio(temp)) {
						if (!Funcoes.textoVazio(operacao)) {
							paraExcluir.add(geraTagExclusao(temp, material));
						} else {
							exames.add(temp);
						}
					}
				}
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
				ex.printStackTrace();
				// A failed incremental fetch clears the exams to list, but exclusions already
				// gathered are still sent.
				exames.clear();
			}
		}
		for (String s : exames) {
			retorno.append(StringUtil.getTag("exame", s));
		}
		if (!paraExcluir.isEmpty()) {
			retorno.append("<examesexcluir>");
			for (String s : paraExcluir) {
				retorno.append(s);
			}
			retorno.append("</examesexcluir>");
		}
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);
		return retorno.append("</listagemexames>").toString();
	}

	@Override
	public byte[] getImagemSuporte() throws RemoteException {
		byte[] retorno = null;
		try {
			if (Funcoes.textoVazio(imagemSuporte)) {
				return retorno;
			} else {
				File f = new File(imagemSuporte);
				if (!f.exists()) {
					return retorno;
				} else {
					FileImageInputStream in = null;
					try {
						in = new FileImageInputStream(f);
						retorno = new byte[(int) in.length()];
						in.read(retorno);
					} finally {
						if (in != null) {
							in.close();
						}
					}
				}
			}
		} catch (Exception e) {
			retorno = null;
		}
		return retorno;
	}

}
