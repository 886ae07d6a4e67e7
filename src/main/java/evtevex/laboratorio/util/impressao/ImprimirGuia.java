/*
 * Builds the insurer exam forms ("guias") of one lab requisition and hands them to a report
 * template, printing on the desktop or returning PDF bytes in web mode. The instance imprimir
 * counts the requisition's guide codes and prints the only guide, prints every guide, or lets the
 * user choose. Each guide goes to the byte[] imprimir, which runs the query built by getSql, lays
 * its rows into a ModeloGridTable of header fields plus per-exam blocks, adds TISS settings from
 * getConfiguracaoTiss and loads the convenio's template. Filial and requisition codes pass through
 * codigoNumerico before entering query text, and validaCbo and validarImprimirGuia check doctor
 * CBO codes for billing screens.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.CBOS;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.TabelaANS;
import evtevex.comum.Tipos;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.laboratorio.util.faturamento.eletronico.Tiss;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Window;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.postgresql.util.PGInterval;

/**
 * Has no fields. The only instance method is the selection-driven imprimir and everything else is
 * static, so an instance carries no state between calls.
 */
public class ImprimirGuia {

	/**
	 * Names of the per-exam fields, in the order they fill one exam block of the grid. Each name
	 * must be a column alias in both shapes of the getSql query, because the fill loops call
	 * rs.getObject with every entry. Blocks are written by position, so the i-th column of a block
	 * always receives the value of the i-th name here, including names that occur more than once.
	 */
	private final static String[] ADICIONAIS_GUIA = {"descricaoExame", "ambExame", "chExame", "valorExame", "valorMateriaisExame", "descricaoMaterial", "abreviaturaMaterial", "valorCH", "autorizacaoExame"
												, "custoCBHPMExame", "ucoCBHPMExame", "valorPorteCBHPMExame", "porteCBHPMExame", "porteCBHPMExame", "valorExameConvenio", "guiaExameRequisicao", "codigoExamePrincipal", "descricaoExamePrincipal"
												, "descricaoMaterialPrincipal", "abreviaturaMaterialPrincipal", "ambExamePrincipal", "chExamePrincipal", "valorExamePrincipal", "valorExameConvenioPrincipal", "dataAutorizacaoExame", "validadeAutorizacaoExame"
												, "valorMateriaisExamePrincipal", "custoCBHPMExamePrincipal", "ucoCBHPMExamePrincipal", "valorPorteCBHPMExamePrincipal", "porteCBHPMExamePrincipal", "porteCBHPMExamePrincipal", "qtdeExame","valorUnitarioExame"
												, "dataGuiaExameRequisicao", "validadeGuiaExameRequisicao", "novaValidadeGuiaExameRequisicao", "chExameOriginal", "chExamePrincipalOriginal", "valorCHOriginal", "valorExameConvenioFatura" };
	
	/**
	 * Width of one exam block: 41 with the list above, so a convenio printing 3 exams per row adds
	 * 123 columns after the header fields.
	 */
	private final static int QTDE_CAMPOS_GUIA = ADICIONAIS_GUIA.length;
	
	/**
	 * Desktop entry point. It opens four statements from the shared connection, runs the
	 * selection-driven imprimir with the global parameters, and closes the statements after that
	 * call returns. The RetornoImpressaoGuia is discarded, so its web-mode flag and bytes are not
	 * used on this path; printing happens inside Gerador.
	 */
	public static void imprimir(Window owner, String filial, String requisicao, boolean imprimirTodas, int tipoGuia) throws SQLException {

		Statement st  = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();
		Statement stTemp = Conexao.getStatement();

        ImprimirGuia guia = new ImprimirGuia();
        // A fresh instance is needed only because the detailed overload is an instance method.
        // isColetaWeb is false here, so a guide goes to the printer rather than being returned as
        // bytes. A requisition with several guides opens the TelaGuias window when imprimirTodas
        // is false.
        guia.imprimir(false, owner, filial, requisicao, imprimirTodas, tipoGuia, st, st2, st3, stTemp, ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante(), ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());

		Conexao.fecharStatement(st, st2, st3, stTemp);
	}

	/**
	 * Decides how many guides the requisition has and prints accordingly. One guide is printed
	 * directly; several are all printed when imprimirTodas is set; otherwise the user picks from
	 * TelaGuias (desktop) or the caller is told to ask (web). Returns null when st, st2 or st3 is
	 * null. stTemp is handed to the byte[] imprimir, which runs all its queries on it, so it must
	 * be open whenever a guide is printed.
	 */
	public RetornoImpressaoGuia imprimir(boolean isColetaWeb, Window owner, String filial, String requisicao, boolean imprimirTodas, int tipoGuia, Statement st, Statement st2, Statement st3, Statement stTemp, boolean ordenarSetor, String ordemComprovante, boolean precoMetodologia, int qtdeExamesCC, int casasPrecoExame, RoundingMode arredondamentoPrecoExame) throws SQLException {
		if ((st == null) || (st3 == null) || (st2 == null)) {
            return null;
        }
        // codigoNumerico turns " 0012 " into "12" and throws SQLException for non-numeric text.
        // The normalised values are appended straight into the SQL below and into every later
        // query, so they must be plain numbers.
        filial = codigoNumerico(filial);
        requisicao = codigoNumerico(requisicao);
        RetornoImpressaoGuia retorno= new RetornoImpressaoGuia();
		ResultSet rsGuia = null;
		ResultSet rsGuiaDistinct = null;
		ResultSet rsQtde = null;

		try {
            StringBuilder buf = new StringBuilder("");
            // First query: one row per billable exam of the requisition. The guide code comes from
            // examerequisicaoguiaagrupada when the exam has a row there, and from the exam itself
            // otherwise. Rows are ordered by exam order, then guide code (column 1), then exam
            // code. The query feeds the single-guide case and the selection window. The three
            // convenio flags come from the requisition's convenio, so they are the same on every
            // row.
            buf.append(" select case when gp.fil_codigo is not null then gp.exg_guia else exr.exr_guia end as codigoGuia ");
            buf.append("       ,COALESCE(con.con_agrupaambguia, false) as agrupaAmb ");
            buf.append("       ,COALESCE(con.con_fatfmaterial, false) as faturarFaltante ");
			buf.append("       ,COALESCE(con.con_imprimirfaltamaterialguia, false) as imprimirExameFaltaMaterial ");
            buf.append("   from examerequisicao exr ");
            buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
			buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
			buf.append("   left join examerequisicaoguiaagrupada gp on exr.fil_codigo = gp.fil_codigo and exr.req_codigo = gp.req_codigo ").
            		 append("and exr.exa_codigo = gp.exa_codigo and exr.mco_codigo = gp.mco_codigo ");
			buf.append("  where exr.fil_codigo = ").append(filial);
			buf.append("    and exr.req_codigo = ").append(requisicao);
			// The same three filters appear in the distinct and count queries, so all three
			// queries describe the same exams: not marked as not-billable (false or null), not
			// courtesy, and not deleted.
			buf.append("    and (exr.exr_naofaturar = false or exr.exr_naofaturar is null) ");
            buf.append("		AND exr.exr_datacortesia is null ");
            buf.append("		AND exr.exr_excluido = false ");
            buf.append("  order by exr.exr_ordem ");
            buf.append("       ,1 ");
            buf.append("       ,exr.exa_codigo ");

			rsGuia = st.executeQuery(buf.toString());

            buf.setLength(0);
            // Second query: the distinct guide codes of the same exams, sorted by code. Exams
            // without any guide code give one row whose code is null. It is used only by the
            // print-all loop, and it runs on its own statement st2 so that the queries run on st
            // while looping do not close it.
            buf.append(" select distinct case when gp.fil_codigo is not null then gp.exg_guia else exr.exr_guia end as codigoGuia ");
			buf.append("       ,COALESCE(con.con_agrupaambguia, false) as agrupaAmb ");
			buf.append("       ,COALESCE(con.con_fatfmaterial, false) as faturarFaltante ");
			buf.append("       ,COALESCE(con.con_imprimirfaltamaterialguia, false) as imprimirExameFaltaMaterial ");
			buf.append("   from examerequisicao exr ");
			buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
			buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
			buf.append("   left join examerequisicaoguiaagrupada gp on exr.fil_codigo = gp.fil_codigo ").
					append("and exr.req_codigo = gp.req_codigo and exr.exa_codigo = gp.exa_codigo and exr.mco_codigo = gp.mco_codigo ");
			buf.append("  where exr.fil_codigo = ").append(filial);
			buf.append("    and exr.req_codigo = ").append(requisicao);
			buf.append("    and (exr.exr_naofaturar = false or exr.exr_naofaturar is null) ");
			buf.append("    and exr.exr_datacortesia is null ");
			buf.append("    and exr.exr_excluido = false ");
			buf.append("  order by 1 ");

			rsGuiaDistinct = st2.executeQuery(buf.toString());

			buf.setLength(0);
			// COUNT(DISTINCT ...) skips NULL, so a missing guide code is counted as '' and exams
			// with no guide code add one group to qtdeGuia, as they do in the distinct query above.
			buf.append(" select COUNT(DISTINCT COALESCE(case when gp.fil_codigo is not null then gp.exg_guia else exr.exr_guia end, '')) as qtdeGuia ");
			buf.append("   from examerequisicao exr ");
			buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
			buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
			buf.append("   left join examerequisicaoguiaagrupada gp on exr.fil_codigo = gp.fil_codigo " +
					"and exr.req_codigo = gp.req_codigo and exr.exa_codigo = gp.exa_codigo and exr.mco_codigo = gp.mco_codigo ");
			buf.append("  where exr.fil_codigo = ").append(filial);
			buf.append("    and exr.req_codigo = ").append(requisicao);
			buf.append("    and (exr.exr_naofaturar = false or exr.exr_naofaturar is null) ");
			buf.append("    and exr.exr_datacortesia is null ");
			buf.append("    and exr.exr_excluido = false ");

			// Third query: the number of distinct guide codes, which picks the branch below.
			rsQtde = st3.executeQuery(buf.toString());

			// Nothing is done when no exam qualifies, and retorno is returned as created. The
			// branches below read rsGuia with next() from its first row, so they depend on the row
			// count leaving the cursor before the first row.
			if (DBUtil.qtdeRegistros(rsGuia) > 0) {

				int qtde = 0;
				// If the count query gives no row, qtde stays 0, which is handled like "more than
				// one guide".
				if (rsQtde.next()) {
                    qtde = rsQtde.getInt("qtdeGuia");
                }

				// Exactly one guide, printed from the first exam row. getConfiguracaoTiss runs on
				// st, which under JDBC closes rsGuia, the current result of st; rsGuia is not read
				// again in this branch.
				if (qtde == 1) {
                    if (rsGuia.next()) {
                        byte[] byteArray = imprimir(filial, requisicao, isColetaWeb, rsGuia.getString("codigoGuia"), rsGuia.getBoolean("agrupaAmb"), rsGuia.getBoolean("imprimirExameFaltaMaterial"), tipoGuia, getConfiguracaoTiss(filial, requisicao, st), ordenarSetor, ordemComprovante, precoMetodologia, qtdeExamesCC, stTemp, casasPrecoExame, arredondamentoPrecoExame);
                        retorno.setByteArray(byteArray);
                        retorno.setSelecionarGuia(false);
                    }
				} else if (imprimirTodas) {
                    // Prints each distinct guide code in turn; a null code stands for the exams
                    // without a guide, which getSql matches when the code is empty. setByteArray
                    // is called on every pass, so retorno ends up holding the bytes of the last
                    // guide printed. getConfiguracaoTiss uses st, not st2, so rsGuiaDistinct stays
                    // open.
                    while (rsGuiaDistinct.next()) {
                        byte[] byteArray = imprimir(filial, requisicao, isColetaWeb, rsGuiaDistinct.getString("codigoGuia"), rsGuiaDistinct.getBoolean("agrupaAmb"), rsGuiaDistinct.getBoolean("imprimirExameFaltaMaterial"), tipoGuia, getConfiguracaoTiss(filial, requisicao, st), ordenarSetor, ordemComprovante, precoMetodologia, qtdeExamesCC, stTemp, casasPrecoExame, arredondamentoPrecoExame);
                        retorno.setByteArray(byteArray);
                        retorno.setSelecionarGuia(false);
                    }
				} else {
                    // Several guides, and not printing all of them. On the desktop, TelaGuias
                    // receives the requisition, the convenio flags from the first row, and one
                    // adicionaGuia call per exam row, so a guide with three exams is passed three
                    // times. In web mode nothing is printed, and selecionarGuia tells the caller
                    // to ask.
                    if (!isColetaWeb) {
                        TelaGuias tela = TelaGuias.novaInstancia(owner);
                        // novaInstancia may give null; in that case no window opens and no guide
                        // is printed.
                        if ((tela != null) && rsGuia.next()) {
                            tela.setDadosRequisicao(filial, requisicao, rsGuia.getBoolean("agrupaAmb"), rsGuia.getBoolean("faturarFaltante"), rsGuia.getBoolean("imprimirExameFaltaMaterial"), tipoGuia);
                            do {
                                tela.adicionaGuia(rsGuia.getString("codigoGuia"));
                            } while (rsGuia.next());
                            tela.setVisible(true);
                        }
                    }else {
                        retorno.setSelecionarGuia(true);
                    }
				}
			}

		} finally {
			// Only the result sets are closed here. The statements belong to the caller, which
			// closes them; the static entry point does so with fecharStatement.
			if (rsGuia != null) {
                rsGuia.close();
            }
			if (rsGuiaDistinct != null) {
                rsGuiaDistinct.close();
            }
			if (rsQtde != null) {
                rsQtde.close();
            }
		}
        return retorno;
	}

	/**
	 * Prints every guide of a requisition for a given convenio, but only when that convenio has a
	 * template for tipoGuia. Without a template it returns silently, with no error message. Each
	 * guide is printed through the 13-argument overload, with the global parameters and
	 * isColetaWeb false.
	 */
	public static void imprimir(String filial, String requisicao, int codigoConvenio, int tipoGuia) throws SQLException {

		filial = codigoNumerico(filial);
		requisicao = codigoNumerico(requisicao);
		Statement st = Conexao.getStatement();

		if (st == null) {
            return;
        }

		StringBuilder buf = new StringBuilder("");
		// tipoGuia 1 selects con_modeloguiasolicitado; any other value, such as 0 or 2, selects
		// con_guia. The byte[] overload applies the same rule when it loads the template.
		buf.append("select ").append(tipoGuia == 1 ? "con_modeloguiasolicitado" : "con_guia").append(" as modelo");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = ").append(filial);
		buf.append("    and con_codigo = ").append(codigoConvenio);
		ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());
		// Stops when the convenio row is missing, its template text is empty, or Gerador.vazio
		// rejects it.
		if (!rsLayout.next() || Funcoes.textoVazio(rsLayout.getString("modelo")) || Gerador.vazio(rsLayout.getString("modelo"))) {
		    return;
        }

		buf.delete(0, buf.length());
		// Distinct guide codes for this requisition. Only the courtesy filter is applied here; the
		// not-billable and deleted filters are applied later by getSql for each guide.
		buf.append(" select distinct case when gp.fil_codigo is not null then gp.exg_guia else exr.exr_guia end as codigoGuia ");
		buf.append("       ,COALESCE(con.con_agrupaambguia, false) as agrupaAmb ");
		buf.append("       ,COALESCE(con.con_fatfmaterial, false) as faturarFaltante ");
		buf.append("       ,COALESCE(con.con_imprimirfaltamaterialguia, false) as  imprimirExameFaltaMaterial");
		buf.append("   from examerequisicao exr ");
		buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("   left join examerequisicaoguiaagrupada gp on exr.fil_codigo = gp.fil_codigo and exr.req_codigo = gp.req_codigo and exr.exa_codigo = gp.exa_codigo and exr.mco_codigo = gp.mco_codigo ");
		buf.append("  where exr.fil_codigo = ").append(filial);
		buf.append("    and exr.req_codigo = ").append(requisicao);
        buf.append("		AND exr.exr_datacortesia is null ");
		ResultSet rsGuia = Conexao.executeQuery(st, buf);

		// getConfiguracaoTiss(filial, requisicao) opens a statement of its own for each guide, so
		// the loop does not disturb rsGuia on st.
		while (rsGuia.next()) {
            imprimir(filial, requisicao, rsGuia.getString("codigoGuia"),
                    rsGuia.getBoolean("agrupaAmb"),
                    rsGuia.getBoolean("imprimirExameFaltaMaterial"),
                    tipoGuia,
                    getConfiguracaoTiss(filial, requisicao),
                    ParametrosGerais.getOrdenarSetor(),
                    ParametrosGerais.getOrdemComprovante(),
                    ParametrosGerais.getPrecoMetodologia(),
                    ParametrosGerais.getQtdeExamesCC(),
					ParametrosGerais.getCasasPrecoExame(),
					ParametrosGerais.getArredondamentoPrecoExame());
        }
	}

	/**
	 * Prints one guide on a statement opened and closed here. The byte array returned by the inner
	 * call is not used, because isColetaWeb is false.
	 */
	public static void imprimir(String filial, String requisicao, String guia, boolean agrupaAmbGuia, boolean imprimirExameMatFaltante, int tipoGuia, Registro configTiss, boolean ordenarSetor, String ordemComprovante, boolean precoMetodologia, int qtdeExamesCC, int casasPrecoExame, RoundingMode arredondamentoPrecoExame) throws SQLException {
		Statement st = Conexao.getStatement();
		imprimir(filial, requisicao, false, guia, agrupaAmbGuia, imprimirExameMatFaltante, tipoGuia, configTiss, ordenarSetor, ordemComprovante, precoMetodologia, qtdeExamesCC, st, casasPrecoExame, arredondamentoPrecoExame);
		Conexao.fecharStatement(st);
	}

	/**
	 * Builds and prints one guide, in this order on the single statement st. First it builds the
	 * exam query and reads the requisition data map, the convenio's exams-per-row count and the
	 * requisition-wide authorization lists. Then it runs the exam query and lays its rows into the
	 * grid. Finally it loads the template and runs Gerador. Returns PDF bytes when isColetaWeb is
	 * true and a template is found, and an empty array in every other case.
	 */
	public static byte[] imprimir(String filial, String requisicao, boolean isColetaWeb, String guia, boolean agrupaAmbGuia, boolean imprimirExameMatFaltante, int tipoGuia, Registro configTiss, boolean ordenarSetor, String ordemComprovante, boolean precoMetodologia, int qtdeExamesCC, Statement st, int casasPrecoExame, RoundingMode arredondamentoPrecoExame) throws SQLException {
        filial = codigoNumerico(filial);
        requisicao = codigoNumerico(requisicao);
        // getSql only builds text and runs nothing, so calling it first does not touch st.
        String sql = getSql(filial, requisicao, guia, agrupaAmbGuia, imprimirExameMatFaltante, ordenarSetor, ordemComprovante, precoMetodologia, casasPrecoExame, arredondamentoPrecoExame);
		// Map of requisition data from name to value. Each value is written into the grid column
		// of the same name, if there is one, on every row.
		HashMap<String, Object> hash = Impressao.buscaDadosLancamentoRequisicao(filial, requisicao, st);
		// Exams per grid row: the convenio's con_qtdecolunas, or qtdeExamesCC when the convenio
		// leaves it empty.
		int qtdeColunas = buscaQtdeColunasGuia(filial, requisicao, st, qtdeExamesCC);
		// Grid columns are Impressao.CAMPOS_GUIA followed by one block of ADICIONAIS_GUIA names
		// per exam slot, suffixed 1..n when there are several slots.
		ModeloGridTable modeloDados = new ModeloGridTable(adicionaColunasGuia(Impressao.CAMPOS_GUIA, qtdeColunas));
		// Index 0 holds the validity dates and index 1 the authorization codes, each already
		// joined into one comma-separated string.
		String[] codigoValidade = getCodigoValidadeExameList(filial, requisicao, st);
		String validadeGuiaExameList = codigoValidade[0];
		String autorizacaoGuiaExameList = codigoValidade[1];

		// Block columns start right after the header fields; ultimaPosicao advances by one for
		// each value written.
		int ultimaPosicao = Impressao.CAMPOS_GUIA.length;
		int contador = 1;
		String codigoConvenio = "";

		ResultSet rs = st.executeQuery(sql);
        // Row count of the exam query, written into the qtdeExames column. With agrupaAmbGuia each
        // row is a group of exams, so this counts groups: 5 exams falling into 2 groups give 2.
        // The rs.next() below depends on the count leaving the cursor before the first row.
        int qtdeExames = DBUtil.qtdeRegistros(rs);

		// No rows means nothing to print: the grid stays empty, no template is loaded, and an
		// empty array is returned.
		if (rs.next()) {
			// The convenio of the first row chooses the template below. Every row carries the same
			// convenio, because the query is limited to one requisition.
			codigoConvenio   = rs.getString("codigoConvenio");
			// Empty when there is no TISS configuration or it has no versaoTiss; used by the CBO
			// conversion calls.
			String versaoTiss = (configTiss != null && configTiss.possuiCampo("versaoTiss")) ? configTiss.getValor("versaoTiss").toString() : "";

			// One grid row per query row, with a single unsuffixed block. A count of 0 or 1 both
			// land here, matching adicionaColunasGuia, which also builds one unsuffixed block for
			// them.
			if (qtdeColunas <= 1) {
				do {

					ultimaPosicao = Impressao.CAMPOS_GUIA.length;
					// The new row is sized to the grid and starts all null, so any column not
					// written below stays null.
					modeloDados.addLine(new Object[modeloDados.getColumnCount()]);

						// This runs before the field loop. A hash key that is also a CAMPOS_GUIA
						// column is therefore overwritten below, unless the branch for that field
						// writes nothing.
						if (!hash.isEmpty()) {
                            Set<String> set = hash.keySet();

                            for (String s : set) {
                                Object value = hash.get(s);
                                int pos = modeloDados.findColumn(s);
                                if (pos > -1) {
                                    modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
                                }
                            }
                        }

						// Fills the header fields of the row from the current query row. Every
						// CAMPOS_GUIA name must be a column of the getSql query, since
						// rs.getString is called with each one. Values that DBUtil.campoNull flags
						// become "". The branches that follow turn stored codes into display text
						// through Tipos, TabelaANS, the CBO text and the TISS configuration;
						// anything else is copied as returned.
						for (int i = 0; i < Impressao.CAMPOS_GUIA.length; i++) {
							if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_GUIA[i]))) {
                                modeloDados.setValueAt("", modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_GUIA[i].equals("tipoLogradouroMedico") || Impressao.CAMPOS_GUIA[i].equals("tipoLogradouroEnderecoConvenio") || Impressao.CAMPOS_GUIA[i].equals("tipoLogradouroPaciente")) {
                                modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_GUIA[i])), modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_GUIA[i].equals("sexoPaciente")){
                                modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_GUIA[i])), modeloDados.getRowCount()-1, i);
                            } else if (Impressao.CAMPOS_GUIA[i].equals("corPaciente")){
                                modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_GUIA[i])), modeloDados.getRowCount()-1, i);
                            } else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("estadoCivilPaciente")) {
                                modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_GUIA[i])), modeloDados.getRowCount()-1, i);
                            } else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("tipoUltimoPagamentoRequisicao")) {
                                modeloDados.setValueAt(Tipos.tipoPagamento(rs.getString("tipoUltimoPagamentoRequisicao")), modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("autorizacaoGuiaRequisicao")) {
                                // Taken from the exam's autorizacaoExame. After all rows are
                                // built, a later loop replaces this column on every row with the
                                // requisition-wide authorization list.
                                modeloDados.setValueAt(!Funcoes.textoVazio(rs.getString("autorizacaoExame"))?rs.getString("autorizacaoExame"):"", modeloDados.getRowCount() - 1, i);
            				} else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("descricaoTabelaANSTabelaPreco")) {
                                // Writes the codigo of the TabelaANS type found for the price
                                // table's ANS value; the query selects that same value under both
                                // ANS aliases.
                                modeloDados.setValueAt(!DBUtil.campoNull(rs.getString("codigoTabelaANSTabelaPreco")) ? TabelaANS.TiposTabela.getTipo(rs.getString("codigoTabelaANSTabelaPreco")).codigo : "", modeloDados.getRowCount() - 1, i);
                            } else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("descricaoCBOMedico")) {
                                // med_cbo is tagged text: the "cbo" element is read first, then
                                // its "descricao" element is written. When either is empty, the
                                // column keeps the null set by addLine.
                                String cbo = rs.getString("codigoCBOMedico");

                                if (!Funcoes.textoVazio(cbo)) {
                                    String aux = StringUtil.getValor(cbo, "cbo");

                                    if (isVersaoTissAcima3000(configTiss)) {
                                        cbo = Tiss.pegaCodigoCBOTiss(configTiss.getValor("versaoTiss").toString(), aux, VersaoTiss.getVersaoPorDescricao(versaoTiss));
                                    }

                                    if (!Funcoes.textoVazio(aux)) {
                                        aux = StringUtil.getValor(aux, "descricao");
                                        modeloDados.setValueAt(aux, modeloDados.getRowCount() - 1, i);
                                    }
                                }
                            } else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("codigoCBOMedico")) {
                                // Reads the same tagged text as the description: "cbo", then
                                // "codigo". For TISS versions newer than 3.01.00,
                                // Tiss.pegaCodigoCBOTiss converts the code with the configured
                                // version before it is written.
                                String cbo = rs.getString("codigoCBOMedico");

                                if (!Funcoes.textoVazio(cbo)) {
                                    String aux = StringUtil.getValor(cbo, "cbo");

                                    if (!Funcoes.textoVazio(aux)) {
                                        aux = StringUtil.getValor(aux, "codigo");

                                        if (isVersaoTissAcima3000(configTiss)) {
                                            aux = Tiss.pegaCodigoCBOTiss(configTiss.getValor("versaoTiss").toString(), aux, VersaoTiss.getVersaoPorDescricao(versaoTiss));
                                        }

                                        modeloDados.setValueAt(aux, modeloDados.getRowCount() - 1, i);
                                    }
                                }
                            } else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("qtdeExames")) {
                                // Writes the count of query rows computed above, not the 0
                                // placeholder the query returns.
                                modeloDados.setValueAt(qtdeExames, modeloDados.getRowCount() - 1, i);
                            } else if (configTiss != null && configTiss.possuiCampo(Impressao.CAMPOS_GUIA[i])) {
                                modeloDados.setValueAt(configTiss.getValor(Impressao.CAMPOS_GUIA[i]), modeloDados.getRowCount() - 1, i);
                            } else if(Impressao.CAMPOS_GUIA[i].equals("idadeRequisicaoPaciente")){
                                // The query computes age(req_data, birth date), a PostgreSQL
                                // interval, which the driver returns as PGInterval;
                                // Funcoes.getIntervaloParaString turns it into text.
                                modeloDados.setValueAt(Funcoes.getIntervaloParaString((PGInterval) rs.getObject(Impressao.CAMPOS_GUIA[i]), null), modeloDados.getRowCount() - 1, i);
                            } else {
                                modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_GUIA[i]), modeloDados.getRowCount() - 1, i);
                            }
						}

						// Writes the 41 per-exam values straight from the query, in
						// ADICIONAIS_GUIA order, with no campoNull check or code conversion, so
						// nulls stay null.
						for (int j = 0; j < QTDE_CAMPOS_GUIA; j++) {
							modeloDados.setValueAt(rs.getObject(ADICIONAIS_GUIA[j]), modeloDados.getRowCount() - 1, ultimaPosicao++);
						}

				} while (rs.next());

			} else {

                 // cada linha do modelo recebe até qtdeColunas exames lado a lado
                 boolean fimTabela = false;
                 // Several exams per grid row. The header fields come from the first query row of
                 // each group, and each of the qtdeColunas blocks takes the next query row. With 5
                 // rows and 3 per row, grid row 1 holds exams 1-3. Row 2 takes its header from
                 // exam 4 and fills blocks 1 and 2 with exams 4 and 5; then next() fails,
                 // fimTabela turns true, and block 3 is filled with "". With 6 rows both grid rows
                 // are full and no empty blocks are written.
                 while (!fimTabela) {

					 // Both counters restart for every grid row, so block 1 always begins right
					 // after the header fields.
					 contador = 1;
					 ultimaPosicao = Impressao.CAMPOS_GUIA.length;
					 modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
					 // Index of the row just added; most writes below use it.
					 int ultimaLinha = modeloDados.getRowCount() - 1;

					 if (!hash.isEmpty()) {
						 Set<String> set = hash.keySet();
						 for (String s : set) {
							 Object value = hash.get(s);
							 int pos = modeloDados.findColumn(s);
							 if (pos > -1) {
								 modeloDados.setValueAt(value, ultimaLinha, pos);
							 }
						 }
					 }

					 for (int i = 0; i < Impressao.CAMPOS_GUIA.length; i++) {
						 // Same field mapping as the single-block loop, with three differences.
						 // There is no special case for autorizacaoGuiaRequisicao or
						 // descricaoTabelaANSTabelaPreco; the TISS check comes before the CBO
						 // cases; and the description is not passed through the TISS conversion.
						 // The TISS configuration never holds the two CBO names, so putting its
						 // check first changes nothing for them.
						 if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_GUIA[i]))) {
							 modeloDados.setValueAt("", ultimaLinha, i);
						 } else if (Impressao.CAMPOS_GUIA[i].equals("tipoLogradouroMedico") || Impressao.CAMPOS_GUIA[i].equals("tipoLogradouroEnderecoConvenio") || Impressao.CAMPOS_GUIA[i].equals("tipoLogradouroPaciente")) {
							 modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_GUIA[i])), ultimaLinha, i);
						 } else if (Impressao.CAMPOS_GUIA[i].equals("sexoPaciente")){
							 modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_GUIA[i])), ultimaLinha, i);
						 } else if (Impressao.CAMPOS_GUIA[i].equals("corPaciente")){
							 modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_GUIA[i])), ultimaLinha, i);
						 } else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("estadoCivilPaciente")) {
							 modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_GUIA[i])), ultimaLinha, i);
						 } else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("tipoUltimoPagamentoRequisicao")) {
							 modeloDados.setValueAt(Tipos.tipoPagamento(rs.getString("tipoUltimoPagamentoRequisicao")), ultimaLinha, i);
						 } else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("qtdeExames")) {
							 modeloDados.setValueAt(qtdeExames, ultimaLinha, i);
						 } else if (configTiss != null && configTiss.possuiCampo(Impressao.CAMPOS_GUIA[i])) {
							 modeloDados.setValueAt(configTiss.getValor(Impressao.CAMPOS_GUIA[i]), ultimaLinha, i);
						 } else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("descricaoCBOMedico")) {
							 String cbo = rs.getString("codigoCBOMedico");

							 if (!Funcoes.textoVazio(cbo)) {
								 String aux = StringUtil.getValor(cbo, "cbo");

								 if (!Funcoes.textoVazio(aux)) {
									 aux = StringUtil.getValor(aux, "descricao");
									 modeloDados.setValueAt(aux, modeloDados.getRowCount() - 1, i);
								 }
							 }
						 } else if (Impressao.CAMPOS_GUIA[i].equalsIgnoreCase("codigoCBOMedico")) {
							 String cbo = rs.getString("codigoCBOMedico");

							 if (!Funcoes.textoVazio(cbo)) {
								 String aux = StringUtil.getValor(cbo, "cbo");

								 if (!Funcoes.textoVazio(aux)) {
									 aux = StringUtil.getValor(aux, "codigo");

									 if (isVersaoTissAcima3000(configTiss)) {
										 aux = Tiss.pegaCodigoCBOTiss(configTiss.getValor("versaoTiss").toString(), aux, VersaoTiss.getVersaoPorDescricao(versaoTiss));
									 }

									 modeloDados.setValueAt(aux, modeloDados.getRowCount() - 1, i);
								 }
							 }
						 } else if(Impressao.CAMPOS_GUIA[i].equals("idadeRequisicaoPaciente")){
							 modeloDados.setValueAt(Funcoes.getIntervaloParaString((PGInterval) rs.getObject(Impressao.CAMPOS_GUIA[i]), null), modeloDados.getRowCount() - 1, i);
						 } else {
							 modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_GUIA[i]), ultimaLinha, i);
						 }
					 }

					 for (; contador <= qtdeColunas; contador++) {
						 for (int j = 0; j < QTDE_CAMPOS_GUIA; j++) {
							 // Once the query rows run out, the rest of the row's blocks are
							 // filled with "" instead of values.
							 modeloDados.setValueAt(fimTabela ? "" : rs.getObject(ADICIONAIS_GUIA[j]), ultimaLinha, ultimaPosicao++);
						 }
						 // Moves to the next exam after each block. When next() fails, the
						 // remaining slots are blanked and the outer loop stops after this row.
						 fimTabela = !rs.next();
					 }
                 }

			}

			// The query returns empty placeholders for these two columns. Here every row gets the
			// lists built from all non-deleted, non-courtesy exams of the requisition, so each
			// printed row shows every authorization code and validity date, not only those of its
			// own exam.
			int colunaAutorizacaoGuiaRequisicao = modeloDados.findColumn("autorizacaoGuiaRequisicao");
			int colunaValidadeGuiaRequisicao = modeloDados.findColumn("validadeAutorizacaoRequisicao");
			for (int linha = 0; linha < modeloDados.getRowCount(); linha++) {
				modeloDados.setValueAt(autorizacaoGuiaExameList, linha, colunaAutorizacaoGuiaRequisicao);
				modeloDados.setValueAt(validadeGuiaExameList, linha, colunaValidadeGuiaRequisicao);
			}

            // The price decimals and rounding mode go to the report generator as well; they are
            // the same settings the query passes to calculaprecototalexamerequisicao.
            Gerador gerador = new Gerador(casasPrecoExame, arredondamentoPrecoExame);
			if (!isColetaWeb) {
                // Only the desktop prints. The printer named in the local parameter impressoraGuia
                // is matched through Impressao.comparaNomeImpressoraReduzido.
                gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraGuia")));
            }

            StringBuilder buf = new StringBuilder();
            buf.delete(0, buf.length());
            // Same template choice as the convenio overload: tipoGuia 1 uses
            // con_modeloguiasolicitado and anything else con_guia, for the convenio read from the
            // first exam row.
            buf.append("select ").append(tipoGuia == 1 ? "con_modeloguiasolicitado" : "con_guia").append(" as modelo ");
            buf.append(" from convenios ");
            buf.append(" where fil_codigo = ").append(filial);
            buf.append(" and con_codigo = ").append(codigoConvenio);
            // Runs on st, which under JDBC closes rs. rs has been fully read by this point, and
            // closing it again later has no effect.
            ResultSet rsLayout = st.executeQuery(buf.toString());

            // No usable template: an error message is shown in either mode, and the method returns
            // an empty array.
            if (!rsLayout.next() || Funcoes.textoVazio(rsLayout.getString("modelo")) || Gerador.vazio(rsLayout.getString("modelo"))) {
                Funcoes.mensagem(null, "Modelo de guia não localizado ou não definido", Funcoes.MENSAGEM_ERRO);

            } else {

                String modelo = rsLayout.getString("modelo");
                // Gerador fills the template with the grid. In web mode,
                // Impressao.gerarPdfRelatorio converts the report and its bytes are returned at
                // once.
                gerador.executar(modelo, modeloDados, null, false, true, isColetaWeb);
                if (isColetaWeb) {
                    return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), modelo);
                }
            }
            rsLayout.close();
        }
		rs.close();
		// Empty array for desktop printing, for a guide with no exams, and for a missing template;
		// callers in web mode get no bytes in these cases.
		return new byte[0];
	}

	/**
	 * Builds the one query that returns the rows of a guide; its SELECT list and GROUP BY take two
	 * shapes. With agrupaAmbGuia, exam-level columns are aggregated (SUM, AVG, MIN, or array_agg
	 * joined by ", ") and the exam keys are left out of GROUP BY, so exams with the same AMB
	 * codes, method codes and grouped status merge into one row. Without it, every exam-level
	 * column is grouped, giving one row per exam. Both shapes must yield every name in CAMPOS_GUIA
	 * and ADICIONAIS_GUIA.
	 */
	private static String getSql(String filial, String requisicao, String guia, boolean agrupaAmbGuia, boolean imprimirExameMatFaltante, boolean ordenarSetor, String ordemComprovante, boolean precoMetodologia,
			 int casasPrecoExame, RoundingMode arredondamentoPrecoExame) {

		final StringBuilder buf = new StringBuilder();

		// Requisition columns under alias a; each one that is not aggregated is repeated in the
		// GROUP BY at the end.
		buf.append(" select a.req_codigo as codigoRequisicao ");
		buf.append("       ,a.req_data as dataRequisicao ");
		buf.append("       ,a.req_responsavel as responsavelPacienteRequisicao").
				append("       ,a.req_cpfresponsavel as cpfResponsavelPacienteRequisicao ").
				append("       ,COALESCE(a.req_incapacitado,FALSE) as incapacitadoPacienteRequisicao").
				append("       ,j.pac_responsavel as responsavelPaciente").
				append("       ,j.pac_cpfresponsavel as cpfResponsavelPaciente").
				append("       ,COALESCE(j.pac_incapacitado, FALSE) as incapacitadoPaciente");
		buf.append("       ,a.req_dtfatura as dataFaturaRequisicao ");
		buf.append("       ,a.req_urgente as urgenteRequisicao ");
		buf.append("       ,a.req_dataentregaprev as dataEntregaRequisicao ");
		buf.append("       ,a.req_dclinicos as dadosClinicosRequisicao ");
		buf.append("       ,a.req_obs as obsRequisicao ");
		buf.append("       ,a.req_totpago as totalPagoRequisicao ");
		buf.append("       ,a.req_horaentregaprev as horaEntregaRequisicao ");
		buf.append("       ,a.req_total as totalRequisicao ");
		buf.append("       ,a.req_horafatura as horaFaturaRequisicao ");
		buf.append("       ,a.req_hora as horaRequisicao ");
		buf.append("       ,a.req_gestante as gestanteRequisicao ");
		buf.append("       ,a.req_dum as dumRequisicao ");
		buf.append("       ,a.req_idade as idadeRequisicao ");
		buf.append("       ,a.req_anomes as anoMesRequisicao ");
		buf.append("       ,a.req_matricula as matriculaRequisicao ");
		buf.append("       ,a.req_avisarpaciente as avisarPacienteRequisicao ");
		buf.append("       ,a.req_senhaweb as senhaWebRequisicao ");
		buf.append("       ,a.req_titular as titularRequisicao ");
		buf.append("       ,a.req_peso as pesoRequisicao ");
		buf.append("       ,a.req_altura as alturaRequisicao ");
		buf.append("       ,a.req_desconto as descontoRequisicao ");
		buf.append("       ,a.req_vlrdesconto as valorDescontoRequisicao ");
		buf.append("       ,a.req_notacaixa as notaCaixaRequisicao ");
		buf.append("       ,a.req_vlrexames as valorExamesRequisicao ");
		buf.append("       ,a.req_vlrmateriais as valorMateriaisRequisicao ");
		buf.append("       ,a.req_guia as guiaRequisicao ");
		buf.append("       ,a.req_validadeguia as novaValidadeGuiaRequisicao ");
		// validadeGuiaRequisicao is the guide date when set and the validity date otherwise;
		// novaValidadeGuiaRequisicao is always the raw validity date.
		buf.append("       ,coalesce(a.req_dataguia, a.req_validadeguia) as validadeGuiaRequisicao ");
		buf.append("       ,a.req_dataguia as dataGuiaRequisicao ");
		buf.append("       ,a.req_acrescimo as acrescimoRequisicao ");
		buf.append("       ,a.req_vlracrescimo as valorAcrescimoRequisicao ");
		buf.append("       ,a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao ");
		buf.append("       ,a.req_validadecarteira as validadeCarteiraMatriculaRequisicao ");
		buf.append("       ,a.req_nomeplano as nomePlanoRequisicao ");
		buf.append("       ,a.req_guiaprincipal as guiaPrincipalRequisicao ");
		buf.append("       ,a.sit_codigo as codigoSituacao ");
		buf.append("       ,a.usr_codigo as codigoUsuario ");
		buf.append("       ,a.req_prontuario as prontuarioRequisicao ");
		buf.append("       ,a.usr_codabertura as codigoUsuarioAbertura ");
		buf.append("       ,a.des_codigo as codigoDestino ");
		buf.append("       ,a.col_codigo as codigoColeta ");
		buf.append("       ,a.fil_codigo as codigoFilial ");
		buf.append("       ,a.req_cartaosus as cartaoSUSRequisicao ");
		buf.append("       ,a.req_neonato as neonatoRequisicao ");

        // City lookups: k is the convenio's, l the doctor's, m the destination's, n the collection
        // site's, and o the patient's. The bairro joins p to t follow the same order.
        buf.append("       ,k.cid_codigo as codigoCidadeConvenio ");
		buf.append("       ,k.cid_nome as descricaoCidadeConvenio ");
		buf.append("       ,k.cid_uf as estadoCidadeConvenio ");
		buf.append("       ,l.cid_codigo as codigoCidadeMedico ");
		buf.append("       ,l.cid_nome as descricaoCidadeMedico ");
		buf.append("       ,l.cid_uf as estadoCidadeMedico ");
		buf.append("       ,m.cid_codigo as codigoCidadeDestino ");
		buf.append("       ,m.cid_nome as descricaoCidadeDestino ");
		buf.append("       ,m.cid_uf as estadoCidadeDestino ");
		buf.append("       ,n.cid_codigo as codigoCidadeColeta ");
		buf.append("       ,n.cid_nome as descricaoCidadeColeta ");
		buf.append("       ,n.cid_uf as estadoCidadeColeta ");
		buf.append("       ,o.cid_codigo as codigoCidadePaciente ");
		buf.append("       ,o.cid_nome as descricaoCidadePaciente ");
		buf.append("       ,o.cid_uf as estadoCidadePaciente ");

		buf.append("       ,p.bai_codigo as codigoBairroConvenio ");
		buf.append("       ,p.bai_descricao as descricaoBairroConvenio ");
		buf.append("       ,q.bai_codigo as codigoBairroMedico ");
		buf.append("       ,q.bai_descricao as descricaoBairroMedico ");
		buf.append("       ,r.bai_codigo as codigoBairroDestino ");
		buf.append("       ,r.bai_descricao as descricaoBairroDestino ");
		buf.append("       ,s.bai_codigo as codigoBairroColeta ");
		buf.append("       ,s.bai_descricao as descricaoBairroColeta ");
		buf.append("       ,t.bai_codigo as codigoBairroPaciente ");
		buf.append("       ,t.bai_descricao as descricaoBairroPaciente ");

		buf.append("       ,des.des_descricao as descricaoDestino ");
		buf.append("       ,des.des_endereco as enderecoDestino ");
		buf.append("       ,des.des_complemento as complementoDestino ");
		buf.append("       ,des.des_cep as cepDestino ");
		buf.append("       ,des.des_fone as foneDestino ");
		buf.append("       ,col.col_descricao as descricaoColeta ");
		buf.append("       ,col.col_endereco as enderecoColeta ");
		buf.append("       ,col.col_complemento as complementoColeta ");
		buf.append("       ,col.col_cep as cepColeta ");
		buf.append("       ,col.col_fone as foneColeta ");
		buf.append("       ,med.med_conselho as conselhoMedico ");
		buf.append("       ,med.med_crm as crmMedico ");
		buf.append("       ,med.med_uf as estadoCrmMedico ");
		buf.append("       ,med.med_nome as nomeMedico ");
		buf.append("       ,med.med_abrev as tratamentoMedico ");
		buf.append("       ,med.med_endereco as enderecoMedico ");
		buf.append("       ,med.med_tipologradouroendereco as tipoLogradouroMedico ");
		buf.append("       ,med.med_numeroendereco as numeroEnderecoMedico ");
		buf.append("       ,med.med_complemento as complementoMedico ");
		buf.append("       ,med.med_cep as cepMedico ");
		buf.append("       ,med.med_fone as foneMedico ");
		buf.append("       ,med.med_celular as celularMedico ");
		buf.append("       ,med.med_fax as faxMedico ");
		buf.append("       ,med.med_email as emailMedico ");
		buf.append("       ,med.med_site as siteMedico ");
		buf.append("       ,med.med_cpf as cpfMedico ");
		buf.append("       ,con.con_codigo as codigoConvenio ");
		buf.append("       ,con.con_fantasia as fantasiaConvenio ");
		buf.append("       ,con.con_razao as razaoSocialConvenio ");
		buf.append("       ,con.con_tipologradouroendereco as tipoLogradouroEnderecoConvenio ");
		buf.append("       ,con.con_numeroendereco as numeroEnderecoConvenio ");
		buf.append("       ,con.con_endereco as enderecoConvenio ");
		buf.append("       ,con.con_complemento as complementoConvenio ");
		buf.append("       ,con.con_cep as cepConvenio ");
		buf.append("       ,con.con_fone as foneConvenio ");
		buf.append("       ,con.con_email1 as email1Convenio ");
		buf.append("       ,con.con_email2 as email2Convenio ");
		buf.append("       ,con.con_site as siteConvenio ");
		buf.append("       ,con.con_cnpjcpf as cnpjConvenio ");
		buf.append("       ,tpe.tpe_codigo as codigoTabelaPreco ");
		buf.append("       ,tpe.tpe_descricao as descricaoTabelaPreco ");
		buf.append("       ,tpe.tpe_moeda as moedaTabelaPreco ");
		buf.append("       ,tpe.tpe_tabelaans as codigoTabelaANSTabelaPreco ");
		buf.append("       ,tpe.tpe_tabelaans as descricaoTabelaANSTabelaPreco ");
		buf.append("       ,tpe.tpe_valorch as valorCHTabelaPreco ");
		buf.append("       ,j.pac_codigo as codigoPaciente ");
		buf.append("       ,j.pac_nome as nomePaciente ");
		buf.append("       ,j.pac_sexo as sexoPaciente ");
		buf.append("       ,j.pac_datanasc as dataNascimentoPaciente ");
		buf.append("       ,j.pac_grpsangue as grupoSanguineoPaciente ");
		buf.append("       ,j.pac_fatorrh as fatorRHPaciente ");
		buf.append("       ,j.pac_fatordu as fatorDUPaciente ");
		buf.append("       ,j.pac_cor as corPaciente ");
		buf.append("       ,j.pac_profissao as profissaoPaciente ");
		buf.append("       ,j.pac_rg as rgPaciente ");
		buf.append("       ,j.pac_cpf as cpfPaciente ");
		buf.append("       ,j.pac_estcivil as estadoCivilPaciente ");
        buf.append("       ,j.pac_dum as dumPaciente ");
		buf.append("       ,j.pac_fone as fonePaciente ");
		buf.append("       ,j.pac_celular as celularPaciente ");
		buf.append("       ,j.pac_fax as faxPaciente ");
		buf.append("       ,j.pac_fonecomercial as foneComercialPaciente ");
		buf.append("       ,j.pac_tipologradouroendereco as tipoLogradouroPaciente ");
		buf.append("       ,j.pac_endereco as enderecoPaciente ");
		buf.append("       ,j.pac_numeroendereco as numeroEnderecoPaciente ");
		buf.append("       ,j.pac_complemento as complementoPaciente ");
		buf.append("       ,j.pac_cep as cepPaciente ");
		buf.append("       ,j.pac_email as emailPaciente ");
		buf.append("       ,j.pac_fonecontato as foneContatoPaciente ");
		buf.append("       ,j.pac_nomecontato as contatoPaciente ");
		buf.append("       ,j.pac_validadecarteira as validadeCarteiraPaciente ");
		buf.append("       ,j.pac_nomeplano as nomePlanoPaciente ");
        buf.append("       ,j.pac_codigoapoiado as codigoApoiadoPaciente ");
        buf.append("       ,j.pac_cartaosus as cartaoSUSPaciente ").
                append("       ,j.pac_nomesocial as nomeSocialPaciente ").
				append("       ,j.pac_whatsapp as whatsAppPaciente ");

        buf.append("       ,us.uns_codigo as codigoUnidadeSaude ");
		buf.append("       ,us.uns_descricao as descricaoUnidadeSaude ");
		buf.append("       ,us.uns_endereco as enderecoUnidadeSaude ");
		buf.append("       ,us.uns_complemento as complementoUnidadeSaude ");
		buf.append("       ,us.uns_cep as cepUnidadeSaude ");
		buf.append("       ,us.uns_fone as foneUnidadeSaude ");
		buf.append("       ,cidadeus.cid_codigo as codigoCidadeUnidadeSaude ");
		buf.append("       ,cidadeus.cid_nome as descricaoCidadeUnidadeSaude ");
		buf.append("       ,cidadeus.cid_uf as estadoCidadeUnidadeSaude ");
		buf.append("       ,bairrous.bai_codigo as codigoBairroUnidadeSaude ");
		buf.append("       ,bairrous.bai_descricao as descricaoBairroUnidadeSaude ");

		// Empty placeholders so the columns exist; imprimir replaces them on every row with the
		// requisition-wide authorization codes and validity dates.
		buf.append("       ,'' as autorizacaoGuiaRequisicao ");
		buf.append("       ,'' as validadeAutorizacaoRequisicao ");

        // Placeholder so the column exists; imprimir writes the real row count in its place.
        buf.append("       ,0 as qtdeExames ");
		// exa.fil_codigo is non-null only when the exam has a grouped child found in exames. In
		// that case the child's price rows (dtm, dtp) are used; otherwise the exam's own (dtm2,
		// dtp2) are. With methodology pricing the method-specific AMB code wins unless it is
		// blank: a blank dtm code with a dtp code of "40301" gives "40301".
		if (precoMetodologia) {
			buf.append("       ,case when exa.fil_codigo is not null then COALESCE(NULLIF(TRIM(dtm.dtm_codamb), ''), TRIM(dtp.dtp_codamb)) else COALESCE(NULLIF(TRIM(dtm2.dtm_codamb), ''), TRIM(dtp2.dtp_codamb)) end as ambExame ");
		} else {
			buf.append("       ,case when exa.fil_codigo is not null then trim(dtp.dtp_codamb) else trim(dtp2.dtp_codamb) end as ambExame ");
		}
		// The doctor's code at the operator for this convenio, from medicoconveniotiss; null when
		// the doctor has no row for it.
		buf.append("       ,medt.mec_codigooperadora as codigoOperadoraMedico ");

        // The same med_cbo text is selected under two names; imprimir extracts the code from one
        // and the description from the other.
        buf.append("         , med.med_cbo as codigoCBOMedico, med.med_cbo as descricaoCBOMedico ");

		// Aggregated shape: text fields are array_agg lists joined with ", ", amounts are summed,
		// per-exam CH values are averaged, and qtdeExame counts the exams in the group.
		if (agrupaAmbGuia) {

			buf.append("       ,array_to_string(array_agg(distinct exr.exr_codautorizacao), ', ') as autorizacaoExame ");
			buf.append("       ,array_to_string(array_agg(distinct to_char(exr.exr_dataautorizacao, 'DD/MM/YYYY')), ', ') as dataAutorizacaoExame ");


			buf.append("       ,array_to_string(array_agg(distinct to_char(exr.exr_datavalidadeautorizacao, 'DD/MM/YYYY')), ', ') as validadeAutorizacaoExame ");

			buf.append("       ,AVG(exr.exr_vlrch) as valorCHOriginal ");
			// calculachconvenio is computed per exam and averaged over the group; two exams with
			// CH 0.50 and 0.70 give 0.60.
			buf.append("       ,AVG(calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, exr.exa_codigo, exr.mco_codigo)) as valorCH ");
			buf.append("       ,array_to_string(array_agg(case when exa.fil_codigo is not null then exa.exa_descricao else w.exa_descricao end), ', ') as descricaoExame ");
			buf.append("       ,count(1) as qtdeExame ");
			buf.append("       ,array_to_string(array_agg(distinct case when exa.fil_codigo is not null then mco.mco_descricao else v.mco_descricao end), ', ') as descricaoMaterial ");
			buf.append("       ,array_to_string(array_agg(distinct case when exa.fil_codigo is not null then mco.mco_abreviatura else v.mco_abreviatura end), ', ') as abreviaturaMaterial ");
			// Average of the per-exam price from calculaprecototalexamerequisicao, for the grouped
			// child when there is one and for the exam itself otherwise. The method code passed is
			// the first non-null of the exam's, the layout's and the exam/material default. The
			// rounding mode is passed as its RoundingMode ordinal (HALF_UP as 4, HALF_EVEN as 6),
			// so the database function must read it in that enum order.
			buf.append("       ,AVG(case when exa.fil_codigo is not null then calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, exa.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false").append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(
					") else calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, w.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(
					") end) as valorUnitarioExame ");

			// Same sum as valorExameConvenio, except that the seventh argument is fixed to true
			// instead of "con_percpgto is 0 or null".
			buf.append(" , SUM(case when exa.fil_codigo is not null then calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, exa.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, true, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(") else calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, w.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, true, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(")").append(" end) as valorExameConvenioFatura ");

			// With methodology pricing, the method-specific value is used when present and the
			// table value otherwise. Exams without a grouped child use the values stored on the
			// requisition exam.
			if (precoMetodologia) {
				buf.append("       ,SUM(case when exa.fil_codigo is not null then COALESCE(dtm.dtm_valor, dtp.dtp_valor) else exr.exr_valorcusto end) as custoCBHPMExame ");
				buf.append("       ,SUM(case when exa.fil_codigo is not null then COALESCE(dtm.dtm_valor, dtp.dtp_valor) else exr.exr_vlrchexame end) as chExameOriginal ");
				buf.append("       ,array_to_string(array_agg(distinct COALESCE(dtm4.dtm_codamb, dtp4.dtp_codamb)), ', ') as ambExamePrincipal ");
			} else {
				buf.append("       ,SUM(case when exa.fil_codigo is not null then dtp.dtp_valor else exr.exr_vlrchexame end) as chExameOriginal ");
				buf.append("       ,SUM(case when exa.fil_codigo is not null then dtp.dtp_valor else exr.exr_valorcusto end) as custoCBHPMExame ");
				buf.append("       ,array_to_string(array_agg(distinct dtp4.dtp_codamb), ', ') as ambExamePrincipal ");
			}

			// calculachexamerequisicao summed over the exams of the group.
			buf.append("       ,SUM(calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, exr.exa_codigo, exr.mco_codigo)) as chExame ");
			// The same expression as valorExameConvenio below, so both columns carry the same
			// total.
			buf.append("       ,SUM(case when exa.fil_codigo is not null then calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, exa.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(
					") else calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, w.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(") end) as valorExame ");

			// Distinct guide codes of the group, as text joined by ", ".
			buf.append("       ,array_to_string(array_agg(distinct case when exa.fil_codigo is not null then exg.exg_guia else exr.exr_guia end), ', ') as guiaExameRequisicao ");

			// Date mask shared by the three guide-date columns below, so each date prints as
			// day/month/year.
			final String DB_PARAM_DATA = "'DD/MM/YYYY'";

			// novaValidadeGuiaExameRequisicao comes from the validity fields;
			// validadeGuiaExameRequisicao and dataGuiaExameRequisicao below both come from the
			// guide-date fields.
			buf.append("       ,array_to_string(array_agg(distinct case when exa.fil_codigo is not null then to_char(exg.exg_validadeguia, ").
					append(DB_PARAM_DATA).append(") else to_char(exr.exr_validadeguia, ").append(DB_PARAM_DATA).append(") end), ', ') as novaValidadeGuiaExameRequisicao ");

			buf.append("       ,array_to_string(array_agg(distinct case when exa.fil_codigo is not null then to_char(exg.exg_dataguia, ").
					append(DB_PARAM_DATA).append(") else to_char(exr.exr_dataguia, ").append(DB_PARAM_DATA).append(") end), ', ') as validadeGuiaExameRequisicao ");

			buf.append("       ,array_to_string(array_agg(distinct case when exa.fil_codigo is not null then to_char(exg.exg_dataguia, ").
					append(DB_PARAM_DATA).append(") else to_char(exr.exr_dataguia, ").append(DB_PARAM_DATA).append(") end), ', ') as dataGuiaExameRequisicao ");

			buf.append("       ,SUM(case when exa.fil_codigo is not null then calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, exa.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(
					") else calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, w.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(") end) as valorExameConvenio ");

			buf.append("       ,SUM(exr.exr_vlrmaterial) as valorMateriaisExame ");
			// UCO, porte value and porte code come from the price table for grouped children, and
			// from the values stored on the requisition exam otherwise.
			buf.append("       ,SUM(case when exa.fil_codigo is not null then tpe.tpe_uco else exr.exr_valoruco end) as ucoCBHPMExame ");
			buf.append("       ,SUM(case when exa.fil_codigo is not null then tpp.tpp_valor else exr.exr_valorporte end) as valorPorteCBHPMExame ");
			buf.append("       ,array_to_string(array_agg(distinct case when exa.fil_codigo is not null then tpp.tpp_porte else exr.exr_porte end), ', ') as porteCBHPMExame ");
			buf.append("       ,SUM(exr.exr_vlrmaterial) as valorMateriaisExame ");

			// The "Principal" columns describe the requisition exam itself (exr, w, v), not the
			// grouped child, and use its stored values.
			buf.append("       ,array_to_string(array_agg(distinct exr.exa_codigo), ', ') as codigoExamePrincipal ");
			buf.append("       ,array_to_string(array_agg(distinct w.exa_descricao), ', ') as descricaoExamePrincipal ");
			buf.append("       ,array_to_string(array_agg(distinct v.mco_descricao), ', ') as descricaoMaterialPrincipal ");
			buf.append("       ,array_to_string(array_agg(distinct v.mco_abreviatura), ', ') as abreviaturaMaterialPrincipal ");

			buf.append("       ,SUM(exr.exr_vlrchexame) as chExamePrincipalOriginal ");
			buf.append("       ,SUM(calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, exr.exa_codigo, exr.mco_codigo)) as chExamePrincipal ");

			buf.append("       ,SUM(exr.exr_vlrexame) as valorExamePrincipal ");
			buf.append("       ,SUM(exr.exr_vlrexame) as valorExameConvenioPrincipal ");
			buf.append("       ,SUM(exr.exr_vlrmaterial) as valorMateriaisExamePrincipal ");

			buf.append("       ,SUM(exr.exr_valorcusto) as custoCBHPMExamePrincipal ");
			buf.append("       ,SUM(exr.exr_valoruco) as ucoCBHPMExamePrincipal ");
			buf.append("       ,SUM(exr.exr_valorporte) as valorPorteCBHPMExamePrincipal ");
			buf.append("       ,array_to_string(array_agg(distinct exr.exr_porte), ', ') as porteCBHPMExamePrincipal ");

			// Group codes of the exam or of its grouped entry, distinct and joined. The same
			// aggregate is used in the ungrouped shape, where it lists the groups of one exam.
			buf.append("       ,array_to_string(array_agg(distinct COALESCE(emg1.grp_codigo, emg2.grp_codigo)), ', ') as gruposExame ");

			// c10 holds at most one CID-10 row per requisition because its subquery has limit 1,
			// so these lists contain at most one code and one description.
			buf.append("       ,array_to_string(array_agg(distinct c10.c10_codigo), ', ') as codigosCID10 ");
			buf.append("       ,array_to_string(array_agg(distinct c10.c10_descricao), ', ') as descricoesCID10 ");

			// Lowest exam order in the group, used for orderings "A" and "P". The collection-sheet
			// page is added only for "P", which also sorts on it.
			buf.append("       ,MIN(exr.exr_ordem) as ordemExame ");
			if (ordemComprovante.equals("P")) {
				buf.append("       ,MIN(u.emc_pagina) as emc_pagina ");
			}
			
		} else {

			// Ungrouped shape: every exam value comes straight from its own row, and qtdeExame is
			// 1.
			buf.append("       ,exr.exr_codautorizacao as autorizacaoExame ");
			buf.append("       ,to_char(exr.exr_dataautorizacao, 'DD/MM/YYYY') as dataAutorizacaoExame ");

			buf.append("       ,to_char(exr.exr_datavalidadeautorizacao, 'DD/MM/YYYY') as validadeAutorizacaoExame ");

			buf.append("       ,exr.exr_vlrch as valorCHOriginal ");
			buf.append("       ,calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, exr.exa_codigo, exr.mco_codigo) as valorCH ");
			buf.append("       ,case when exa.fil_codigo is not null then exa.exa_descricao else w.exa_descricao end as descricaoExame ");
			buf.append("       ,1 as qtdeExame ");
			buf.append("       ,case when exa.fil_codigo is not null then mco.mco_descricao else v.mco_descricao end as descricaoMaterial ");
			buf.append("       ,case when exa.fil_codigo is not null then mco.mco_abreviatura else v.mco_abreviatura end as abreviaturaMaterial ");

			buf.append("       ,case when exa.fil_codigo is not null then calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, exr.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(
					") else calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, w.exa_codigo), COALESCE(exg.mco_codfilho, v.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(") end as valorUnitarioExame ");

			buf.append(" ,case when exa.fil_codigo is not null then calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, exr.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, true, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(
					") else calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, w.exa_codigo), COALESCE(exg.mco_codfilho, v.mco_codigo), false, true, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(") end as valorExameConvenioFatura ");

			// Same fallbacks as in the aggregated shape, without the sums.
			if (precoMetodologia) {
				buf.append("       ,case when exa.fil_codigo is not null then COALESCE(dtm.dtm_valor, dtp.dtp_valor) else exr.exr_vlrchexame end as chExameOriginal ");
				buf.append("       ,case when exa.fil_codigo is not null then COALESCE(dtm.dtm_valor, dtp.dtp_valor) else exr.exr_valorcusto end as custoCBHPMExame ");
				buf.append("       ,COALESCE(NULLIF(TRIM(dtm4.dtm_codamb), ''), dtp4.dtp_codamb) as ambExamePrincipal ");
			} else {
				buf.append("       ,case when exa.fil_codigo is not null then dtp.dtp_valor else exr.exr_vlrchexame end as chExameOriginal ");
				buf.append("       ,case when exa.fil_codigo is not null then dtp.dtp_valor else exr.exr_valorcusto end as custoCBHPMExame ");
				buf.append("       ,dtp4.dtp_codamb as ambExamePrincipal ");
			}

			buf.append("       ,calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, exr.exa_codigo, exr.mco_codigo) as chExame ");
			buf.append("       ,case when exa.fil_codigo is not null then calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, exr.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(
					") else calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, w.exa_codigo), COALESCE(exg.mco_codfilho, v.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(") end as valorExame ");

			// Guide date, validity and code come from the grouped entry for exams with a grouped
			// child, and from the exam otherwise.
			buf.append("       ,case when exa.fil_codigo is not null then to_char(exg.exg_dataguia, 'DD/MM/YYYY') else to_char(exr.exr_dataguia, 'DD/MM/YYYY') end as dataGuiaExameRequisicao ");
			buf.append("       ,case when exa.fil_codigo is not null then to_char(exg.exg_validadeguia, 'DD/MM/YYYY') else to_char(exr.exr_validadeguia, 'DD/MM/YYYY') end as novaValidadeGuiaExameRequisicao ");
			buf.append("       ,case when exa.fil_codigo is not null then to_char(exg.exg_dataguia, 'DD/MM/YYYY') else to_char(exr.exr_dataguia, 'DD/MM/YYYY') end as validadeGuiaExameRequisicao ");
			buf.append("       ,case when exa.fil_codigo is not null then exg.exg_guia else exr.exr_guia end as guiaExameRequisicao ");

			buf.append("       ,case when exa.fil_codigo is not null then calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, exr.exa_codigo), COALESCE(exg.mco_codfilho, exr.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(
					") else calculaprecototalexamerequisicao(exr.fil_codigo, a.con_codigo, a.req_codigo, COALESCE(exg.exa_codfilho, w.exa_codigo), COALESCE(exg.mco_codfilho, v.mco_codigo), false, COALESCE(con.con_percpgto, 0) = 0, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ").append(casasPrecoExame).append(", ").append(arredondamentoPrecoExame.ordinal()).append(", ").append(precoMetodologia ? "true" : "false");
			buf.append(", COALESCE(exr.met_codigo, elm.met_codigo, emc.met_codigo) ").append(") end as valorExameConvenio ");

			buf.append("       ,exr.exr_vlrmaterial as valorMateriaisExame ");
			buf.append("       ,case when exa.fil_codigo is not null then tpe.tpe_uco else exr.exr_valoruco end as ucoCBHPMExame ");
			buf.append("       ,case when exa.fil_codigo is not null then tpp.tpp_valor else exr.exr_valorporte end as valorPorteCBHPMExame ");
			buf.append("       ,case when exa.fil_codigo is not null then tpp.tpp_porte else exr.exr_porte end as porteCBHPMExame ");
			buf.append("       ,exr.exr_vlrmaterial as valorMateriaisExame ");

			buf.append("       ,exr.exa_codigo as codigoExamePrincipal ");
			buf.append("       ,w.exa_descricao as descricaoExamePrincipal ");
			buf.append("       ,v.mco_descricao as descricaoMaterialPrincipal ");
			buf.append("       ,v.mco_abreviatura as abreviaturaMaterialPrincipal ");

			buf.append("       ,exr.exr_vlrchexame as chExamePrincipalOriginal ");
			buf.append("       ,calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, exr.exa_codigo, exr.mco_codigo) as chExamePrincipal ");

			buf.append("       ,exr.exr_vlrexame as valorExamePrincipal ");
			buf.append("       ,exr.exr_vlrexame as valorExameConvenioPrincipal ");
			buf.append("       ,exr.exr_vlrmaterial as valorMateriaisExamePrincipal ");

			buf.append("       ,exr.exr_valorcusto as custoCBHPMExamePrincipal ");
			buf.append("       ,exr.exr_valoruco as ucoCBHPMExamePrincipal ");
			buf.append("       ,exr.exr_valorporte as valorPorteCBHPMExamePrincipal ");
			buf.append("       ,exr.exr_porte as porteCBHPMExamePrincipal ");

			// Still an aggregate here. All the exam-level columns are in GROUP BY, so it joins the
			// groups of a single exam.
			buf.append("       ,array_to_string(array_agg(distinct COALESCE(emg1.grp_codigo, emg2.grp_codigo)), ', ') as gruposExame ");

			buf.append("       ,c10.c10_codigo as codigosCID10 ");
			buf.append("       ,c10.c10_descricao as descricoesCID10 ");

			buf.append("       ,exr.exr_ordem as ordemExame ");
			if (ordemComprovante.equals("P")) {
				buf.append("       ,u.emc_pagina ");
			}
			
		}

		// TISS placeholders; imprimir fills these names from getConfiguracaoTiss when the convenio
		// has a TISS configuration.
		buf.append("\t\t     , '' as codigoPrestadorNaOperadora, '' as registroANS, '' as convenioRegistroANS ");
		buf.append("         ,'' as nomeExecutante, '' as conselhoExecutante, '' as ufExecutante, '' as codigoExecutante ");
		buf.append("         ,'' as codigoCBOSPadraoTiss, '' as cartaoSUSPadraoTiss, '' as indicadorAcidenteTiss ");

        // Laboratory branch data from filiais_postocoleta, with its city and bairro; fil_cnes is
        // selected as both cnesFilial and CNESFilial.
        buf.append("       , filial.fil_cnes as cnesFilial, ");
        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

		buf.append(", a.req_procedencia as procedenciaRequisicao ");
		// Patient age at the requisition date as a PostgreSQL interval, read in imprimir as
		// PGInterval.
		buf.append(", age(a.req_data, j.pac_datanasc) as idadeRequisicaoPaciente ");
		buf.append(", a.req_periodogestacional as periodoGestacionalRequisicao ");

		// Only the requisition, its exams and its convenio are inner joins. Every other table is a
		// left join, so a missing lookup gives nulls rather than dropping exams.
		buf.append("       from requisicao a ");
		buf.append("       join examerequisicao exr on a.fil_codigo = exr.fil_codigo and a.req_codigo = exr.req_codigo ");
		buf.append("       join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
		// exg is the grouped entry of the exam. exa, mco, emc and elm are keyed on its child codes
		// (exa_codfilho, mco_codfilho), so they are null for exams without a grouped entry.
		buf.append("       left join examerequisicaoguiaagrupada exg on exr.fil_codigo = exg.fil_codigo and exr.req_codigo = exg.req_codigo and exr.exa_codigo = exg.exa_codigo and exr.mco_codigo = exg.mco_codigo ");
		buf.append("       left join exames exa on exg.fil_codigo = exa.fil_codigo and exg.exa_codfilho = exa.exa_codigo ");
		buf.append("       left join materialcoleta mco on exg.fil_codigo = mco.fil_codigo and exg.mco_codfilho = mco.mco_codigo ");
		buf.append("       left join examematcoleta emc on exg.fil_codigo = emc.fil_codigo and exg.exa_codfilho = emc.exa_codigo and exg.mco_codfilho = emc.mco_codigo ");
		// elm also needs the convenio's layout and the exam's method to match, so it is null when
		// either does not.
		buf.append("       left join examelayoutmetodo elm on exg.fil_codigo = elm.fil_codigo and exg.exa_codfilho = elm.exa_codigo and exg.mco_codfilho = elm.mco_codigo and con.lay_codigo = elm.lay_codigo and exr.met_codigo = elm.met_codigo ");
		
		// dtm is joined only for methodology pricing, and the SELECT and GROUP BY name dtm only
		// under the same flag.
		if (precoMetodologia) {
			buf.append("     left join detalhetabelaprecometodologia dtm on exg.fil_codigo = dtm.fil_codigo and exg.exa_codfilho = dtm.exa_codigo and exg.mco_codfilho = dtm.mco_codigo and con.tpe_codigo = dtm.tpe_codigo and exr.met_codigo = dtm.met_codigo ");
		}

		// dtp is the child exam's price row in the convenio's table; tpp is the porte row that
		// price points at.
		buf.append("     left join detalhetabelapreco dtp on exg.fil_codigo = dtp.fil_codigo and exg.exa_codfilho = dtp.exa_codigo and exg.mco_codfilho = dtp.mco_codigo and con.tpe_codigo = dtp.tpe_codigo ");
		buf.append("       left join tabelaprecoexamesporte tpp on dtp.fil_codigo = tpp.fil_codigo and dtp.tpe_codigo = tpp.tpe_codigo and dtp.tpp_porte = tpp.tpp_porte ");

		buf.append("       left join tabelaprecoexames tpe on con.fil_codigo = tpe.fil_codigo and con.tpe_codigo = tpe.tpe_codigo ");

		// The doctor is matched case-insensitively on CRM, while medicoconveniotiss needs an exact
		// CRM match.
		buf.append("       left join medico med on a.fil_codigo = med.fil_codigo and a.med_conselho = med.med_conselho and upper(a.med_crm) = upper(med.med_crm) and a.med_uf = med.med_uf ");
		buf.append("       left join medicoconveniotiss medt on a.fil_codigo = medt.fil_codigo and a.med_conselho = medt.med_conselho and a.med_crm = medt.med_crm and a.med_uf = medt.med_uf and a.con_codigo = medt.con_codigo ");
		buf.append("       left join destino des on a.fil_codigo = des.fil_codigo and upper(a.des_codigo) = upper(des.des_codigo) ");
		buf.append("       left join coletas col on a.fil_codigo = col.fil_codigo and upper(a.col_codigo) = upper(col.col_codigo) ");
		buf.append("       left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
		buf.append("       left join cidades k on con.fil_codigo = k.fil_codigo and con.cid_codigo = k.cid_codigo ");
		buf.append("       left join cidades l on med.fil_codigo = l.fil_codigo and med.cid_codigo = l.cid_codigo ");
		buf.append("       left join cidades m on des.fil_codigo = m.fil_codigo and des.cid_codigo = m.cid_codigo ");
		buf.append("       left join cidades n on col.fil_codigo = n.fil_codigo and col.cid_codigo = n.cid_codigo ");
		buf.append("       left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
		buf.append("       left join bairro p on con.fil_codigo = p.fil_codigo and con.bai_codigo = p.bai_codigo ");
		buf.append("       left join bairro q on med.fil_codigo = q.fil_codigo and med.bai_codigo = q.bai_codigo ");
		buf.append("       left join bairro r on des.fil_codigo = r.fil_codigo and des.bai_codigo = r.bai_codigo ");
		buf.append("       left join bairro s on col.fil_codigo = s.fil_codigo and col.bai_codigo = s.bai_codigo ");
		buf.append("       left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
		// u, v and w are keyed on the requisition exam itself, with case-insensitive exam codes.
		// They feed the "Principal" columns and the price rows dtm4/dtp4.
		buf.append("       left join examematcoleta u on exr.fil_codigo = u.fil_codigo and upper(exr.exa_codigo) = upper(u.exa_codigo) and exr.mco_codigo = u.mco_codigo ");
		buf.append("       left join materialcoleta v on u.fil_codigo = v.fil_codigo and u.mco_codigo = v.mco_codigo ");
		buf.append("       left join exames w on exr.fil_codigo = w.fil_codigo and upper(exr.exa_codigo) = upper(w.exa_codigo) ");
		buf.append("       left join unidadesaude us on a.fil_codigo = us.fil_codigo and a.uns_codigo = us.uns_codigo ");
		buf.append("       left join cidades cidadeus on us.fil_codigo = cidadeus.fil_codigo and us.cid_codigo = cidadeus.cid_codigo ");
		buf.append("       left join bairro bairrous on us.fil_codigo = bairrous.fil_codigo and us.bai_codigo = bairrous.bai_codigo ");
		if (precoMetodologia) {
			buf.append("     left join detalhetabelaprecometodologia dtm2 on con.fil_codigo = dtm2.fil_codigo and con.tpe_codigo = dtm2.tpe_codigo and upper(exr.exa_codigo) = upper(dtm2.exa_codigo) and exr.mco_codigo = dtm2.mco_codigo and exr.met_codigo = dtm2.met_codigo ");
		}
		// Price row of the exam itself in the convenio's table, used when the exam has no grouped
		// child.
		buf.append("     left join detalhetabelapreco dtp2 on con.fil_codigo = dtp2.fil_codigo and con.tpe_codigo = dtp2.tpe_codigo and upper(exr.exa_codigo) = upper(dtp2.exa_codigo) and exr.mco_codigo = dtp2.mco_codigo ");
		buf.append("       left join examematgrupo emg1 on a.fil_codigo = emg1.fil_codigo and exr.exa_codigo = emg1.exa_codigo and exr.mco_codigo = emg1.mco_codigo ");
		buf.append("       left join examematgrupo emg2 on a.fil_codigo = emg2.fil_codigo and exg.exa_codigo = emg2.exa_codigo and exg.mco_codigo = emg2.mco_codigo ");

		// Inline subquery limited to the same requisition and to one row, so joining it never
		// multiplies the exam rows.
		buf.append("       left join (select rc10.fil_codigo, rc10.req_codigo, rc10.c10_codigo, cid10.c10_descricao from requisicaocid10 rc10 left join cid10 on rc10.c10_codigo = cid10.c10_codigo where rc10.fil_codigo = ").
				append(filial).append(" and rc10.req_codigo = ").append(requisicao).append(" limit 1) c10 on a.fil_codigo = c10.fil_codigo and a.req_codigo = c10.req_codigo ");

		if (precoMetodologia) {
			// Price rows keyed on w and v, giving the requisition exam's AMB code
			// (ambExamePrincipal).
			buf.append("       left join detalhetabelaprecometodologia dtm4 on con.fil_codigo = dtm4.fil_codigo and con.tpe_codigo = dtm4.tpe_codigo and upper(w.exa_codigo) = upper(dtm4.exa_codigo) and v.mco_codigo = dtm4.mco_codigo  and exr.met_codigo = dtm4.met_codigo ");
		}

		buf.append("       left join detalhetabelapreco dtp4 on con.fil_codigo = dtp4.fil_codigo and con.tpe_codigo = dtp4.tpe_codigo and upper(w.exa_codigo) = upper(dtp4.exa_codigo) and v.mco_codigo = dtp4.mco_codigo ");

        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

		// Default sector of each exam, joined only when sorting by sector; its code is then added
		// to GROUP BY and ORDER BY.
		if (ordenarSetor) {
			buf.append("       left join examesetor exmsetor on w.fil_codigo = exmsetor.fil_codigo and w.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true ");
		}

		buf.append(" where a.fil_codigo = ").append(filial);
		buf.append("   and a.req_codigo = ").append(requisicao);
		// A deleted requisition is still printed when it came from scheduling.
		buf.append("   and (a.req_excluida = false or (a.req_excluida = true and a.req_origemagendamento = true)) ");
        buf.append("   and exr.exr_excluido = false ");
        buf.append("   and (exr.exr_naofaturar = false or exr.exr_naofaturar is null) ");
        buf.append("   and exr.exr_datacortesia is null ");
		// Exams in situation 'F' are left out unless the convenio's con_imprimirfaltamaterialguia
		// is true. Callers in this class pass that same flag as imprimirExameMatFaltante: when it
		// is false every 'F' exam is dropped, and when it is true this filter is not added at all.
		if(!imprimirExameMatFaltante){
			buf.append(" and (exr.exr_situacao <> '").append("F").append("' or coalesce(con.con_imprimirfaltamaterialguia, false) ) ");
		}
		// A null or empty guide selects the exams with no guide code anywhere (null or '' in both
		// the grouped entry and the exam). Otherwise quotes are doubled before the code is
		// embedded, so AB'1 becomes 'AB''1'. The grouped entry's code wins when it exists; only
		// exams without one are matched on their own code.
		if (guia == null || Funcoes.textoVazio(guia)) {
			buf.append(" and (NULLIF(exg.exg_guia, '') IS NULL and NULLIF(exr.exr_guia, '') IS NULL) ");
		} else {
			String guiaSql = guia.replace("'", "''");
			buf.append(" and CASE WHEN exg.exg_guia IS NOT NULL THEN exg.exg_guia = '").append(guiaSql).
					append("' ELSE (exr.exr_guia = '").append(guiaSql).append("' or exg.exg_guia = '").append(guiaSql).append("') END ");
		}
		
		// GROUP BY must list every non-aggregated SELECT expression of the chosen shape. Adding a
		// plain column to the SELECT needs a matching entry here, or PostgreSQL rejects the query.
		buf.append(" group by exa.fil_codigo ");
		if (precoMetodologia) {
			buf.append("         ,trim(dtm.dtm_codamb) ");
			buf.append("         ,trim(dtm2.dtm_codamb) ");
		}

		// The exam's own method code is used inside COALESCE. In the ungrouped shape it must be
		// grouped; in the grouped shape it is not grouped.
		if (!agrupaAmbGuia) {
			buf.append("         ,exr.met_codigo ");
		}
		buf.append("         ,elm.met_codigo ");
		buf.append("         ,emc.met_codigo ");
		buf.append("         ,trim(dtp.dtp_codamb) ");
		buf.append("         ,trim(dtp2.dtp_codamb) ");
		buf.append("         ,medt.mec_codigooperadora ");
		buf.append("         ,a.req_codigo ");
		buf.append("         ,a.req_data ");
		buf.append("         ,a.req_dtfatura ");
		buf.append("         ,a.req_urgente ");
		buf.append("         ,a.req_dataentregaprev ");
		buf.append("         ,a.req_dclinicos ");
		buf.append("         ,a.req_obs ");
		buf.append("         ,a.req_totpago ");
		buf.append("         ,a.req_horaentregaprev ");
		buf.append("         ,a.req_total ");
		buf.append("         ,a.req_horafatura ");
		buf.append("         ,a.req_hora ");
		buf.append("         ,a.req_gestante ");
		buf.append("         ,a.req_dum ");
		buf.append("         ,a.req_idade ");
		buf.append("         ,a.req_anomes ");
		buf.append("         ,a.req_matricula ");
		buf.append("         ,a.req_avisarpaciente ");
		buf.append("         ,a.req_senhaweb ");
		buf.append("         ,a.req_titular ");
		buf.append("         ,a.req_peso ");
		buf.append("         ,a.req_altura ");
		buf.append("         ,a.req_desconto ");
		buf.append("         ,a.req_vlrdesconto ");
		buf.append("         ,a.req_notacaixa ");
		buf.append("         ,a.req_vlrexames ");
		buf.append("         ,a.req_vlrmateriais ");
		buf.append("         ,a.req_guia ");
		buf.append("         ,a.req_validadeguia ");
		buf.append("         ,a.req_dataguia ");
		buf.append("         ,a.req_acrescimo ");
		buf.append("         ,a.req_vlracrescimo ");
		buf.append("         ,a.req_tipoultpagamento ");
		buf.append("         ,a.req_validadecarteira ");
		buf.append("         ,a.req_nomeplano ");
		buf.append("         ,a.req_guiaprincipal ");
		buf.append("         ,a.sit_codigo ");
		buf.append("         ,a.usr_codigo ");
		buf.append("         ,a.req_prontuario ");
		buf.append("         ,a.req_cartaosus ");
		buf.append("         ,a.usr_codabertura ");
		buf.append("         ,a.des_codigo ");
		buf.append("         ,a.col_codigo ");
		buf.append("         ,a.fil_codigo ");
		buf.append("         ,a.req_cpfresponsavel");
		buf.append("         ,a.req_incapacitado");
		buf.append("         ,k.cid_codigo ");
		buf.append("         ,k.cid_nome ");
		buf.append("         ,k.cid_uf ");
		buf.append("         ,l.cid_codigo ");
		buf.append("         ,l.cid_nome ");
		buf.append("         ,l.cid_uf ");
		buf.append("         ,m.cid_codigo ");
		buf.append("         ,m.cid_nome ");
		buf.append("         ,m.cid_uf ");
		buf.append("         ,n.cid_codigo ");
		buf.append("         ,n.cid_nome ");
		buf.append("         ,n.cid_uf ");
		buf.append("         ,o.cid_codigo ");
		buf.append("         ,o.cid_nome ");
		buf.append("         ,o.cid_uf ");
		buf.append("         ,p.bai_codigo ");
		buf.append("         ,p.bai_descricao ");
		buf.append("         ,q.bai_codigo ");
		buf.append("         ,q.bai_descricao ");
		buf.append("         ,r.bai_codigo ");
		buf.append("         ,r.bai_descricao ");
		buf.append("         ,s.bai_codigo ");
		buf.append("         ,s.bai_descricao ");
		buf.append("         ,t.bai_codigo ");
		buf.append("         ,t.bai_descricao ");
		buf.append("         ,des.des_descricao ");
		buf.append("         ,des.des_endereco ");
		buf.append("         ,des.des_complemento ");
		buf.append("         ,des.des_cep ");
		buf.append("         ,des.des_fone ");
		buf.append("         ,col.col_descricao ");
		buf.append("         ,col.col_endereco ");
		buf.append("         ,col.col_complemento ");
		buf.append("         ,col.col_cep ");
		buf.append("         ,col.col_fone ");
		buf.append("         ,med.med_conselho ");
		buf.append("         ,med.med_crm ");
		buf.append("         ,med.med_uf ");
		buf.append("         ,med.med_nome ");
		buf.append("         ,med.med_abrev ");
		buf.append("         ,med.med_endereco ");
		buf.append("         ,med.med_numeroendereco ");
		buf.append("         ,med.med_tipologradouroendereco ");
		buf.append("         ,med.med_complemento ");
		buf.append("         ,med.med_cep ");
		buf.append("         ,med.med_fone ");
		buf.append("         ,med.med_celular ");
		buf.append("         ,med.med_fax ");
		buf.append("         ,med.med_email ");
		buf.append("         ,med.med_site ");
		buf.append("         ,med.med_cpf ");
		buf.append("         ,con.con_codigo ");
		buf.append("         ,con.con_fantasia ");
		buf.append("         ,con.con_razao ");
		buf.append("         ,con.con_endereco ");
		buf.append("         ,con.con_numeroendereco ");
		buf.append("         ,con.con_tipologradouroendereco ");
		buf.append("         ,con.con_complemento ");
		buf.append("         ,con.con_cep ");
		buf.append("         ,con.con_fone ");
		buf.append("         ,con.con_email1 ");
		buf.append("         ,con.con_email2 ");
		buf.append("         ,con.con_site ");
		buf.append("         ,con.con_cnpjcpf ");
		buf.append("         ,tpe.tpe_codigo ");
		buf.append("         ,tpe.tpe_descricao ");
		buf.append("         ,tpe.tpe_moeda ");
		buf.append("         ,tpe.tpe_tabelaans ");
		buf.append("         ,tpe.tpe_valorch ");
		buf.append("         ,j.pac_codigo ");
		buf.append("         ,j.pac_nome ");
		buf.append("         ,j.pac_sexo ");
		buf.append("         ,j.pac_datanasc ");
		buf.append("         ,j.pac_grpsangue ");
		buf.append("         ,j.pac_fatorrh ");
		buf.append("         ,j.pac_fatordu ");
		buf.append("         ,j.pac_cor ");
		buf.append("         ,j.pac_profissao ");
		buf.append("         ,j.pac_rg ");
		buf.append("         ,j.pac_cpf ");
		buf.append("         ,j.pac_estcivil ");
		buf.append("         ,j.pac_dum ");
		buf.append("         ,j.pac_fone ");
		buf.append("         ,j.pac_celular ");
		buf.append("         ,j.pac_fax ");
		buf.append("         ,j.pac_fonecomercial ");
		buf.append("         ,j.pac_endereco ");
		buf.append("         ,j.pac_numeroendereco ");
		buf.append("         ,j.pac_tipologradouroendereco ");
		buf.append("         ,j.pac_complemento ");
		buf.append("         ,j.pac_cep ");
		buf.append("         ,j.pac_email ");
		buf.append("         ,j.pac_fonecontato ");
		buf.append("         ,j.pac_nomecontato ");
		buf.append("         ,j.pac_validadecarteira ");
		buf.append("         ,j.pac_nomeplano ");
		buf.append("         ,j.pac_codigoapoiado ");
		buf.append("         ,j.pac_cartaosus ");
        buf.append("         ,j.pac_nomesocial ");
		buf.append("         ,j.pac_whatsapp ");
		buf.append("         ,us.uns_codigo ");
		buf.append("         ,us.uns_descricao ");
		buf.append("         ,us.uns_endereco ");
		buf.append("         ,us.uns_complemento ");
		buf.append("         ,us.uns_cep ");
		buf.append("         ,us.uns_fone ");
		buf.append("         ,cidadeus.cid_codigo ");
		buf.append("         ,cidadeus.cid_nome ");
		buf.append("         ,cidadeus.cid_uf ");
		buf.append("         ,bairrous.bai_codigo ");
		buf.append("         ,bairrous.bai_descricao ");

		buf.append("         ,med.med_cbo ");
		buf.append("         ,a.req_neonato ");
		buf.append("         ,a.req_procedencia ");
		buf.append("         ,a.req_responsavel");
		buf.append("         ,j.pac_responsavel ");
		buf.append("         ,j.pac_cpfresponsavel ");
		buf.append("         ,j.pac_incapacitado");
		// PostgreSQL accepts an output alias in GROUP BY, so the age expression is grouped by its
		// name.
		buf.append("         ,idadeRequisicaoPaciente");
		// Ungrouped shape: every exam-level column read in the SELECT, including those inside the
		// price function calls, is grouped, which leaves one row per exam.
		if(!agrupaAmbGuia){
			buf.append("         ,exr.exr_codautorizacao ");
			buf.append("         ,exr.exr_dataautorizacao ");
			buf.append("         ,exr.exr_datavalidadeautorizacao ");
			buf.append("         ,exr.exr_vlrch ");
			buf.append("         ,a.con_codigo ");
			buf.append("         ,exr.exa_codigo ");
			buf.append("         ,exr.mco_codigo ");
			buf.append("         ,exa.exa_descricao ");
			buf.append("         ,w.exa_descricao ");
			buf.append("         ,mco.mco_descricao ");
			buf.append("         ,v.mco_descricao ");
			buf.append("         ,mco.mco_abreviatura ");
			buf.append("         ,v.mco_abreviatura ");
			buf.append("         ,exr.fil_codigo ");
			buf.append("         ,exg.exa_codfilho ");
			buf.append("         ,exg.mco_codfilho ");
			buf.append("         ,con.con_percpgto ");
			buf.append("         ,w.exa_codigo ");
			buf.append("         ,v.mco_codigo ");
			buf.append("         ,exr.exr_vlrchexame ");
			buf.append("         ,exr.exr_valorporte ");
			buf.append("         ,exr.exr_valorcusto ");
			buf.append("         ,exr.exr_valoruco ");
			buf.append("         ,exr.exr_vlrbalcaoconvenio ");
			buf.append("         ,exr.exr_datafatura ");
			buf.append("         ,exr.usr_codfatura ");
			buf.append("         ,exr.exr_vlrmaterial ");
			buf.append("         ,con.con_precosdiferenciados ");
			buf.append("         ,con.con_reajuste ");
			buf.append("         ,con.con_cobrmaterial ");
			buf.append("         ,con.con_percpgtomaterial ");
			buf.append("         ,con.con_tpcalcfatu ");
			buf.append("         ,con.con_tpcalcch ");
			buf.append("         ,con.con_perguntarpercbalcao ");
			buf.append("         ,con.con_acrescimo ");
			buf.append("         ,con.con_bonus ");
			buf.append("         ,con.tpe_codigo ");
			buf.append("         ,con.con_acrescimoporte ");
			buf.append("         ,con.con_acrescimouco ");
			buf.append("         ,con.con_descontoporte ");
			buf.append("         ,con.con_descontouco ");
			buf.append("         ,con.con_valorch ");
			buf.append("         ,exg.exg_dataguia ");
			buf.append("         ,exr.exr_dataguia ");
			buf.append("         ,exg.exg_validadeguia ");
			buf.append("         ,exr.exr_validadeguia ");
			buf.append("         ,exg.exg_guia ");
			buf.append("         ,exr.exr_guia  ");
			buf.append("         ,tpe.tpe_uco ");
			buf.append("         ,exr.exr_valoruco ");
			buf.append("         ,tpp.tpp_valor ");
			buf.append("         ,exr.exr_valorporte ");
			buf.append("         ,tpp.tpp_porte ");
			buf.append("         ,exr.exr_porte ");
			buf.append("         ,exr.exr_vlrexame ");
			buf.append("         ,c10.c10_codigo ");
			buf.append("         ,c10.c10_descricao ");
			buf.append("         ,exr.exr_ordem ");
			if (precoMetodologia) {
				buf.append("         ,dtm.dtm_valor ");
				buf.append("         ,dtm4.dtm_codamb ");
			}
			buf.append("         ,dtp.dtp_valor ");
			buf.append("         ,dtp4.dtp_codamb ");
		}
        // In the grouped shape the page comes from MIN(u.emc_pagina), so u.emc_pagina is grouped
        // only in the ungrouped shape.
        if (!agrupaAmbGuia && ordemComprovante.equals("P")) {
            buf.append("         ,u.emc_pagina ");
        }

		if (ordenarSetor) {
            buf.append(" ,exmsetor.set_codigo ");
        }
        buf.append(" , filial.fil_cnes, ");
        buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
		buf.append(", a.req_periodogestacional ");
		// "A" sorts by exam order only. Otherwise the default sector comes first when ordenarSetor
		// is set; then "C" sorts by exam code (the child code when there is a grouped child), and
		// "P" by collection-sheet page and then exam order.
		buf.append(" order by ");
		if (ordemComprovante.equals("A")) {
			buf.append(" ordemExame ");
		} else {
			if (ordenarSetor) {
                buf.append(" exmsetor.set_codigo, ");
            }
			if (ordemComprovante.equals("C")) {
				if (agrupaAmbGuia) {
                    // In the grouped shape the codes are aggregated into one ", " string per row,
                    // and rows are sorted on that text.
                    buf.append(" array_to_string(array_agg(case when exa.fil_codigo is not null then exg.exa_codfilho else exr.exa_codigo end), ', ') ");
                } else {
                    buf.append(" case when exa.fil_codigo is not null then exg.exa_codfilho else exr.exa_codigo end ");
                }
			} else if (ordemComprovante.equals("P")) {
				buf.append(" emc_pagina, ordemExame ");
			}
		}
		return buf.toString();
	}

	/**
	 * Returns null for null. Otherwise it trims, parses as a long and returns the decimal text, so
	 * " 007 " gives "7". Any other text, including an empty one or a value beyond the long range,
	 * throws SQLException with "Código inválido: " and the input, before it reaches any query
	 * text.
	 */
	private static String codigoNumerico(String valor) throws SQLException {
		if (valor == null) {
			return null;
		}
		try {
			return String.valueOf(Long.parseLong(valor.trim()));
		} catch (NumberFormatException e) {
			throw new SQLException("Código inválido: " + valor);
		}
	}

	/**
	 * True only when the configuration has versaoTiss and the VersaoTiss found for that text
	 * reports itself newer than V_3_01_00 through isVersaoMaior. No configuration, or no version,
	 * gives false.
	 */
	private static boolean isVersaoTissAcima3000(Registro configTiss) {
		if (configTiss != null && configTiss.possuiCampo("versaoTiss")) {
			VersaoTiss  versao = VersaoTiss.getVersaoPorDescricao(configTiss.getString("versaoTiss"));
			return versao.isVersaoMaior(VersaoTiss.V_3_01_00);
		}
		return false;
	}

	/**
	 * Reads the requisition's doctor CBO text and the convenio code and name, and returns them as
	 * a Registro plus codigoCBOMedico: the "cbo" element of the CBO text, or "" when it is
	 * missing. Returns null when the requisition does not exist.
	 */
	public static Registro getDadosRequisicao(String filial, String requisicao) throws SQLException {
		filial = codigoNumerico(filial);
		requisicao = codigoNumerico(requisicao);
		Statement st = Conexao.getStatement();

		StringBuilder buf = new StringBuilder();
		Registro configTiss = null;

		buf.setLength(0);
		buf.append(" select b.med_cbo as xmlCBOMedico, c.con_codigo, c.con_razao from requisicao a ");
		buf.append(" left join medico  b on a.fil_codigo = b.fil_codigo  and a.med_crm = b.med_crm and a.med_uf = b.med_uf and a.med_conselho = b.med_conselho ");
		buf.append(" left join convenios  c on a.fil_codigo = c.fil_codigo  and a.con_codigo = c.con_codigo  ");
		buf.append(" where a.fil_codigo = ").append(filial).append(" and req_codigo = ").append(requisicao);
		ResultSet rsMedico = Conexao.executeQuery(st, buf);
		if (rsMedico.next()) {

			// A null or blank CBO becomes "" before the element is read.
			String cbo = Funcoes.textoVazio(rsMedico.getString("xmlCBOMedico"))   ? "" : rsMedico.getString("xmlCBOMedico");
			String aux = StringUtil.getValor(cbo, "cbo");
			Registro registro = new Registro(rsMedico);
			registro.setValor("codigoCBOMedico", aux != null ? aux : "");

			return registro;
		}
		return null;
	}
	
	/**
	 * Opens a statement of its own for the lookup.
	 */
	public static Registro getConfiguracaoTiss(String filial, String requisicao) throws SQLException {
		return getConfiguracaoTiss(filial, requisicao, Conexao.getStatement());
	}
	
	/**
	 * Reads the convenio's con_faturaeletronica tagged text. Only when its "protocolo" element
	 * equals Tiss.getNomeProtocolo() does it return the TISS settings, under the names imprimir
	 * uses for its columns (registroANS, nomeExecutante, versaoTiss, codigoCBOSPadraoTiss, and so
	 * on). Returns null when the requisition is missing, the text is empty, or the protocol
	 * differs. Running it on a statement closes that statement's open result set.
	 */
	public static Registro getConfiguracaoTiss(String filial, String requisicao, Statement st) throws SQLException {
		filial = codigoNumerico(filial);
		requisicao = codigoNumerico(requisicao);
		StringBuilder buf = new StringBuilder();
		Registro configTiss = null;
		
		buf.setLength(0);
		buf.append("select b.con_faturaeletronica from requisicao a ");
		buf.append(" left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
		buf.append(" where a.fil_codigo = ").append(filial);
		buf.append(" and a.req_codigo = ").append(requisicao);
		ResultSet rsTiss = st.executeQuery(buf.toString());
		if (rsTiss.next()){
			if (!DBUtil.campoNull(rsTiss.getString("con_faturaeletronica")) && !Funcoes.textoVazio(rsTiss.getString("con_faturaeletronica"))) {
				String xml = rsTiss.getString("con_faturaeletronica");

				if (StringUtil.getValor(xml, "protocolo").equals(Tiss.getNomeProtocolo())) {
					configTiss = new Registro();
					configTiss.setValor("codigoPrestadorNaOperadora", StringUtil.getValor(xml, "codigoPrestadorNaOperadora"));
	    			configTiss.setValor("registroANS", StringUtil.getValor(xml, "registroANS"));
	    			configTiss.setValor("convenioRegistroANS", StringUtil.getValor(xml, "convenioRegistroANS"));
	    			configTiss.setValor("nomeExecutante", StringUtil.getValor(xml, "nomeExecutante"));
	    			configTiss.setValor("conselhoExecutante", StringUtil.getValor(xml, "conselhoExecutante"));
	    			configTiss.setValor("ufExecutante", StringUtil.getValor(xml, "ufExecutante"));
	    			configTiss.setValor("codigoExecutante", StringUtil.getValor(xml, "codigoExecutante"));
	    			configTiss.setValor("cartaoSUSPadraoTiss", StringUtil.getValor(xml, "cartaoSUS"));
	    			// Tiss.getCodigoIndicadorAcidente converts the stored indicator text to its
	    			// code.
	    			configTiss.setValor("indicadorAcidenteTiss", Tiss.getCodigoIndicadorAcidente(StringUtil.getValor(xml, "indicadorAcidente")));
	    			configTiss.setValor("versaoTiss", StringUtil.getValor(xml, "versaoArquivo"));
	    			// The default CBOS is replaced by the codigo of its CBOS entry, or by "" when
	    			// CBOS.getDescCBO finds none.
	    			if(CBOS.getDescCBO(StringUtil.getValor(xml, "cbosPadrao")) != null) {
	    				configTiss.setValor("codigoCBOSPadraoTiss", CBOS.getDescCBO(StringUtil.getValor(xml, "cbosPadrao")).codigo);
	    			}else{
	    				configTiss.setValor("codigoCBOSPadraoTiss", "");
	    			}
	    			
				}
			}
		}
		return configTiss;
	}

	/**
	 * Collects the distinct authorization codes and authorization validity dates of the
	 * requisition's non-deleted, non-courtesy exams; blank values become null in SQL and are
	 * skipped. The values go into HashSets, so duplicates disappear and the joined order is the
	 * set's, not the ORDER BY's. Each set is joined by stripping the brackets from its toString:
	 * {"A1","B2"} gives "A1, B2" in set order, and an empty set gives "". Returns {dates, codes}.
	 */
	private static String[] getCodigoValidadeExameList(String filial, String requisicao, Statement statement) throws SQLException {

		StringBuilder sql = new StringBuilder();
		Set<String> codAutorizacaoList = new HashSet<>();
		Set<String> dataValidadeAutorizazaoList = new HashSet<>();

		sql.append("select distinct NULLIF(TRIM(exr_codautorizacao), '') as exr_codautorizacao, NULLIF(TRIM(cast(exr_datavalidadeautorizacao as varchar)), '') as exr_datavalidadeautorizacao ");
		sql.append("  from examerequisicao where fil_codigo = ").append(filial);
		sql.append("   and exr_excluido = false ");
		sql.append("   and ").append(" req_codigo = ").append(requisicao);
        sql.append("   and exr_datacortesia is null ");
		sql.append(" order by exr_datavalidadeautorizacao ");

		ResultSet rs = statement.executeQuery(sql.toString());
		if (rs.next()){
			do {

				if (rs.getString("exr_codautorizacao") != null){
					codAutorizacaoList.add(rs.getString("exr_codautorizacao") != null ? rs.getString("exr_codautorizacao") : "");
				}

				if (rs.getDate("exr_datavalidadeautorizacao") != null){
					dataValidadeAutorizazaoList.add(rs.getDate("exr_datavalidadeautorizacao") != null ? Funcoes.formataData(rs.getDate("exr_datavalidadeautorizacao")) : "");
				}

			} while (rs.next());
		}
		rs.close();

		// Removes every bracket, including any inside a value.
		String dataValidadeAutorizazao = (dataValidadeAutorizazaoList.toString().replace("[", "")).replace("]", "");
		String codigoAutorizacao = (codAutorizacaoList.toString().replace("[", "")).replace("]", "");

		return new String[] {dataValidadeAutorizazao, codigoAutorizacao};
	}

	/**
	 * Grid column names: the header fields, then QTDE_CAMPOS_GUIA names per exam slot. With 0 or 1
	 * slots the block keeps the plain names. With more, each slot repeats the names with its
	 * number: 2 slots give descricaoExame1 ... valorExameConvenioFatura1, then descricaoExame2 ...
	 * valorExameConvenioFatura2. Templates for convenios that print several exams per row
	 * therefore have to use numbered names. imprimir fills the columns by position in this same
	 * order.
	 */
	public static String[] adicionaColunasGuia(String[] campos, int qtdeColunas) {

		// 0 counts as one slot, so the array matches the single-block fill in imprimir.
		String[] novo = new String[campos.length + QTDE_CAMPOS_GUIA * (qtdeColunas != 0?qtdeColunas:1)];

		for (int i = 0; i < campos.length; i++) {
            novo[i] = campos[i];
        }

		int ultimaPosicao = campos.length;
		int contador = 1;
		
		if (qtdeColunas <= 1) {
			for (int i = 0; i < QTDE_CAMPOS_GUIA; i++) {
                novo[ultimaPosicao++] = ADICIONAIS_GUIA[i];
            }
		} else {
			for (; contador <= qtdeColunas; contador++) {
				for (int i = 0; i < QTDE_CAMPOS_GUIA; i++) {
                    novo[ultimaPosicao++] = ADICIONAIS_GUIA[i] + String.valueOf(contador);
                }
			}
		}

		return novo;
	}

	/**
	 * Exams per grid row: the convenio's con_qtdecolunas when set, else the qtdeExamesCC default,
	 * which also applies when the requisition is not found.
	 */
	private static int buscaQtdeColunasGuia(String filial,String requisicao, Statement st, int qtdeExamesCC) throws SQLException {

		StringBuilder buf = new StringBuilder("select b.con_qtdecolunas from requisicao a ");
		buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
		buf.append("where a.fil_codigo = ").append(filial);
		buf.append(" and a.req_codigo = ").append(requisicao);
		ResultSet rs = st.executeQuery(buf.toString());

		int retorno = qtdeExamesCC;
		if (rs.next() && !DBUtil.campoNull(rs.getString("con_qtdecolunas"))) {
			retorno = rs.getInt("con_qtdecolunas");
		}

		return retorno;
	}
	
	/**
	 * Returns "" when Tiss.verificaVersaoTiss3 rejects the version. Otherwise it returns a
	 * multi-line message with branch, requisition, convenio, version and both CBO values when
	 * Tiss.validaCboValidoVersao3000 returns true, and "" when that returns false. Callers add a
	 * non-empty result to their error list.
	 */
	public static String validaCbo(String codigoCBOMedico, String versaoTiss, String codigoCBOSPadraoTiss, String filial, String requisicao, String codigoConvenio) {
		if (!Tiss.verificaVersaoTiss3(versaoTiss)) {
			return "";
		}

		if (Tiss.validaCboValidoVersao3000(versaoTiss, codigoCBOMedico)) {
			return String.format(
					"CBOS do médico ou convênio configurado não é válido para a versão do Tiss:\n" +
							"Filial: %s\n" +
							"Requisição: %s\n" +
							"Convênio: %s\n" +
							"Tiss: %s\n" +
							"Dados CBOS do médico:%s\n" +
							"CBOS do convênio: %s\n ",
					filial, requisicao, codigoConvenio, versaoTiss, codigoCBOMedico,codigoCBOSPadraoTiss);
		}
		return "";
	}
	
	
    /**
     * Runs validarImprimirGuia for each table row whose column 1 holds a DadosFaturamento; other
     * rows are skipped.
     */
    public static void validarImprimirGuias(int tipoGuia, LinhasTabela linhas, List<String> errosGeracao, boolean imprimir, FrmPadrao form){
        for (int i = 0; i < linhas.getRowCount(); i++) {
            if (linhas.getValueAt(i, 1) instanceof DadosFaturamento) {
                validarImprimirGuia(tipoGuia, linhas, errosGeracao, imprimir, form, i);
            }
        }
    }
    
    /**
     * Checks (imprimir false) or prints (imprimir true) the guides of one billing row. Checking
     * only adds messages to errosGeracao. Printing goes to Impressao.imprimirGuia with
     * imprimirTodas true, so every guide is printed. SQL errors are shown through ErrorLogger
     * instead of being thrown.
     */
    public static void validarImprimirGuia(int tipoGuia, LinhasTabela linhas, List<String> errosGeracao, boolean imprimir, FrmPadrao form, int row){
        int codigoRequisicao = ((DadosFaturamento)linhas.getValueAt(row, 1)).getRequisicao();
        String codigoFilial = String.valueOf(((DadosFaturamento)linhas.getValueAt(row, 1)).getCodigoFilial());
        try {
        	if (!imprimir) {
        		Registro configTiss = ImprimirGuia.getConfiguracaoTiss(codigoFilial, String.valueOf(codigoRequisicao));
        		Registro dadosRequisicao = ImprimirGuia.getDadosRequisicao(codigoFilial, String.valueOf(codigoRequisicao));
        		boolean isVersao3 = false;
        		String cbosTiss = "";
        		// Without a TISS configuration, isVersao3 stays false and no CBO check happens.
        		if (null != configTiss) {
        			isVersao3 = Tiss.verificaVersaoTiss3(configTiss.getValor("versaoTiss").toString());
        			String versaoTiss = (configTiss != null && configTiss.possuiCampo("versaoTiss")) ? configTiss.getValor("versaoTiss").toString() : "";
        			// getCodigoCBO combines the doctor's CBO with the convenio default for the
        			// version; a null result is what triggers the message below.
        			cbosTiss = Tiss.getCodigoCBO(dadosRequisicao.getValor("codigoCBOMedico").toString(), configTiss.getValor("codigoCBOSPadraoTiss").toString(), VersaoTiss.getVersaoPorDescricao(versaoTiss));
        			int i = (!dadosRequisicao.getValor("codigoCBOMedico").toString().equals("9999.99")
        					&& !dadosRequisicao.getValor("codigoCBOMedico").toString().equals("0000.00")
        					&& !configTiss.getValor("codigoCBOSPadraoTiss").toString().equals("9999.99")
        					&& !configTiss.getValor("codigoCBOSPadraoTiss").toString().equals("0000.00")) ? 0 : 1;
        		}
        		// Only TISS 3 configurations with no usable CBO go on to validaCbo, and its
        		// non-empty message is collected.
        		if (isVersao3 && cbosTiss == null) {
        			String configInvalida = ImprimirGuia.validaCbo(dadosRequisicao.getValor("codigoCBOMedico").toString(), configTiss.getValor("versaoTiss").toString(), configTiss.getValor("codigoCBOSPadraoTiss").toString(), codigoFilial, String.valueOf(codigoRequisicao), dadosRequisicao.getString("con_codigo"));

        			if (!Funcoes.textoVazio(configInvalida)){
        				errosGeracao.add(configInvalida);
        			}
        		}
        	} else {
        		// The report is owned by the form's top-level window.
        		Impressao.imprimirGuia(form.getTopLevelAncestor(),
        			codigoFilial, String.valueOf(codigoRequisicao), true, tipoGuia);
        	}
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(form, ex.getMessage(), ex.getStackTrace(), "FaturaExames (526)");
        }
    }
    
}
