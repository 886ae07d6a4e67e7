/*
 * Builds a report screen that lists, per health-plan agreement (convênio), exam and collection
 * material, each month's exam quota against the exams already requested, and previews the result
 * with the shared report generator. The constructor registers the filters and hooks this object as
 * the print listener, so imprimirPressionado drives everything. imprimirPressionado validates and
 * stores the chosen dates, then modeloPreenchido runs the grouped main query in getDados. For each
 * returned row, getDados runs three more queries for registered, scheduled and quota counts. The
 * filled ModeloGridTable and a map of the filter values are handed to the generator, which renders
 * a preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatorioAnaliticoCotaExameConvenio extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Column names of the grid model, in the order converterRegistroParaModelo copies them by
	 * index; each must match a key that getDados sets on the Registro, and the same array is
	 * handed to the report configurator.
	 */
	private final String[] campos = new String[] { "codigoConvenio", "razaoSocialConvenio", "politicaConvenio",
			"codigoExame", "descricaoExame", "descricaoMaterialExame", "cotaExame", "quantidadeCadastrados",
			"quantidadeAgendados", "codigoMaterialExame", "saldoExame", "mesAno" };

	private final String[] camposConvenios = new String[] { "codigoConvenio", "razaoSocialConvenio", "meses" };

	/**
	 * Labels compared in getOrdemEscolhida: index 0 sorts by c.con_codigo and index 1 by
	 * con.con_razao.
	 */
	private final String[] ordem = new String[] { "Código", "Descrição" };

	/**
	 * "Todas" is matched literally in getFiltroTipoPolitica; the other two labels are turned into
	 * the stored policy codes by retornaTipoPolitica.
	 */
	private final String[] politica = new String[] { "Todas", "Cota máxima por exame", "Cota mínima por exame" };

	/**
	 * Index 0 filters on the request date r.req_data; index 1 filters on the exam invoice date
	 * exr_datafatura.
	 */
	private final String[] tipoData = new String[] { "Data Requisição", "Data Fatura" };

	/**
	 * Filter identifiers, also reused as the keys of the variable map sent to the report layout.
	 */
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_EXAME = "filtroExame";
	private final String FILTRO_POLITICA = "filtroPolitica";

	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String FILTRO_TIPODATA = "tipoData";

	/**
	 * Raw dd/MM/yyyy text of the chosen period, stored by imprimirPressionado; every date
	 * condition built later reads these, so they must be set before getDados runs.
	 */
	private String dataInicialEscolhida = "";
	private String dataFinalEscolhida = "";

	/**
	 * Month (1 to 12) and year of the chosen dates, derived in imprimirPressionado.
	 */
	private int mesInicial;
	private int anoInicial;
	private int mesFinal;
	private int anoFinal;

	// componentes
	private TTextField componenteDataInicial = null;
	private TTextField componenteDataFinal = null;

	/**
	 * Replaced by a new instance on every print in modeloPreenchido; null before the first print.
	 */
	private ModeloGridTable modelo;

	private List<Registro> registros = new ArrayList<Registro>();

	/**
	 * Registers the screen with the base form: header text and image, this object as print
	 * listener, lookup filters, combos, date fields and module codes.
	 */
	public RelatorioAnaliticoCotaExameConvenio() {

		buttonImportarLayout.setVisible(true);

		montaBarraDescricao("Relatório de cota de exames por convênio",
				"Listagem com resumo das Cotas Máximas e Mínimas de Exames por convênio",
				"relatorios/rel_cota_de_exames_por_convenio.jpg");

		adicionaRelatorioListener(this);

		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
				new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição" },
				new int[] { 70, 0 });

		// The convênio and exam lookups are restricted to Variaveis.filialPadrao as it stands when
		// the screen is built, whatever filiais are later picked in the Filial filter.
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
				new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });

		adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1,
				new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Descrição" },
				new int[] { 70, 0 });

		adicionaFiltroCombo("filtroPolitica", "Política:", politica, 0);

		adicionaFiltroCombo("tipoData", "Data:", tipoData, 0);

		componenteDataInicial = adicionaRetornaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		componenteDataFinal = adicionaRetornaFiltroData(FILTRO_DATA_FINAL, "Data final:");

		adicionaFiltroCombo("ordemRelatorio", "Ordem:", ordem, 0);

		// Long.parseLong drops the leading zero, so these become 880401501 and 880401500; the
		// access code equals the static getModuloAcesso, which getLayoutRelatorio uses to find the
		// layout row.
		setModuloConfigurar(Long.parseLong("0880401501"));
		setModuloAcesso(Long.parseLong("0880401500"));
		setCamposConfigurador(campos);

	}

	@Override
	public void imprimirPressionado() {

		// Both dates must be valid. Otherwise the screen warns, restores the cursor, re-enables
		// the print button and puts focus back on the initial date, so the user can correct it and
		// print again.
		if (!Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL))
				|| !Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_FINAL))) {
			Funcoes.mensagem(this, "Os campos \"Data inicial\" e \"Data final\" devem ser informados!", Funcoes.MENSAGEM_AVISO);
			setCursor(Cursor.getDefaultCursor());
			habilitaBotaoImprimir(true);
			ScreenUtil.requisitarFoco(componenteDataInicial);
			return;
		}

		// Re-checks the initial date already validated above before storing both dates and
		// deriving month and year.
		if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL))) {

			dataInicialEscolhida = this.getFiltroData(FILTRO_DATA_INICIAL);
			dataFinalEscolhida = this.getFiltroData(FILTRO_DATA_FINAL);

			try {
				Calendar calInicial = Calendar.getInstance();
				calInicial.setTime(Funcoes.getData("dd/MM/yyyy", dataInicialEscolhida));

				// Calendar.MONTH is zero-based, so a date in March yields 2 and the +1 turns it
				// into 3.
				mesInicial = calInicial.get(Calendar.MONTH) + 1;
				anoInicial = calInicial.get(Calendar.YEAR);

				Calendar calFinal = Calendar.getInstance();
				calFinal.setTime(Funcoes.getData("dd/MM/yyyy", dataFinalEscolhida));

				mesFinal = calFinal.get(Calendar.MONTH) + 1;
				anoFinal = calFinal.get(Calendar.YEAR);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
						"RelatorioAnaliticoCotaExameConvenio");
			}

		}

		List<Object[]> linhas = new ArrayList<Object[]>();

		try {

			// An empty layout means relatoriosistema has no row for the module code, or its XML is
			// blank; nothing is queried in that case.
			if (Funcoes.textoVazio(getLayoutRelatorio())) {
				Funcoes.mensagem(null, "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}

			// Runs the queries and fills modelo; the generator is invoked only when at least one
			// row came back.
			if (modeloPreenchido()) {

				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				gerarRelatorio();

			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}

		// Reached after generation and after the catch block, but not after the early returns
		// inside the try, which re-enable the print button themselves.
		setCursor(Cursor.getDefaultCursor());

	}

	/**
	 * Configures the generator with the printer from the local parameters and a half-size preview
	 * embedded in panelCentro, then renders the layout with the grid model and the filter
	 * variables.
	 */
	private void gerarRelatorio() throws SQLException {

		Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

		gerador.setPai(this.panelCentro);

		gerador.setPreVisualizar(true);

		gerador.setZoomPreVisualizar(0.5f);

		// When the preview is closed, the embedded panel is cleared and the print button is
		// enabled again for the next run.
		gerador.setAcaoFechar(new Runnable() {

			@Override
			public void run() {

				panelCentro.removeAll();
				panelCentro.repaint();
				habilitaBotaoImprimir(true);

			}

		});

		// getLayoutRelatorio queries the database again here; the check in imprimirPressionado and
		// this call each fetch the XML.
		gerador.executar(getLayoutRelatorio(), getModelo(), adicionarVariaveisAoRelatorio());

		panelCentro.revalidate();

	}

	/**
	 * Exposes the filters to the layout under the same keys as the filter constants. Lookup
	 * filters contribute the array of selected codes (column 0), the combos contribute their
	 * selected item, and the dates contribute their raw text; only tipoData is converted to
	 * String.
	 */
	private Map<String, Object> adicionarVariaveisAoRelatorio() {

		Map<String, Object> var = new HashMap<String, Object>();

		var.put(FILTRO_FILIAL, this.getSelecionadosFiltro(FILTRO_FILIAL, 0));
		var.put(FILTRO_CONVENIO, this.getSelecionadosFiltro(FILTRO_CONVENIO, 0));
		var.put(FILTRO_EXAME, this.getSelecionadosFiltro(FILTRO_EXAME, 0));
		var.put(FILTRO_ORDEM, this.getFiltroCombo(FILTRO_ORDEM));

		var.put(FILTRO_DATA_INICIAL, this.getFiltroData(FILTRO_DATA_INICIAL));
		var.put(FILTRO_DATA_FINAL, this.getFiltroData(FILTRO_DATA_FINAL));

		var.put(FILTRO_POLITICA, this.getFiltroCombo(FILTRO_POLITICA));
		var.put(FILTRO_TIPODATA, this.getFiltroCombo(FILTRO_TIPODATA).toString());

		return var;
	}

	/**
	 * getDados already catches its own errors and returns the rows collected so far, so a failed
	 * query ends here as an empty list and the caller reports "no data" after the error dialog.
	 */
	private boolean modeloPreenchido() throws SQLException {

		modelo = new ModeloGridTable(campos);

		registros = getDados();

		List<Object[]> linhas = null;

		if (!registros.isEmpty()) {

			for (Registro registro : registros) {

				converterRegistroParaModelo(registro);

			}

			return true;
		}

		return false;
	}

	/**
	 * Copies the twelve values named in campos, by position, into one grid line; keys such as
	 * filcodigo, mes and ano that getDados also sets are not carried into the model.
	 */
	private void converterRegistroParaModelo(Registro registro) throws SQLException {
		Object[] o;
		o = new Object[campos.length];
		o[0] = registro.getValor(campos[0]);
		o[1] = registro.getValor(campos[1]);
		o[2] = registro.getValor(campos[2]);
		o[3] = registro.getValor(campos[3]);
		o[4] = registro.getValor(campos[4]);
		o[5] = registro.getValor(campos[5]);
		o[6] = registro.getValor(campos[6]);
		o[7] = registro.getValor(campos[7]);
		o[8] = registro.getValor(campos[8]);
		o[9] = registro.getValor(campos[9]);
		o[10] = registro.getValor(campos[10]);
		o[11] = registro.getValor(campos[11]);

		modelo.addLine(o);
	}

	/**
	 * Returns the XML stored under this report's module code, or an empty string when no row
	 * matches.
	 */
	public String getLayoutRelatorio() throws SQLException {

		String layout = "";

		StringBuilder builder = new StringBuilder();

		builder.append("select rel_xml from relatoriosistema where rel_codigo = ");
		builder.append(this.getModuloAcesso());

		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), builder.toString());

		if (rs.next()) {
			layout = rs.getString("rel_xml");
		}

		return layout;
	}

	/**
	 * Builds one row per quota entry, branch, exam material and request month, then fills the
	 * counts and balance with extra queries for each row. Returns an empty or partial list if
	 * anything fails.
	 */
	private List<Registro> getDados() {

		List<Registro> registros = new ArrayList<Registro>();
		Registro reg;

		Statement st = Conexao.getStatement();

		String tipoDataEscolhida = this.getFiltroCombo(FILTRO_TIPODATA).toString();

		try {

			StringBuilder buf = new StringBuilder();

			buf.append("SELECT c.con_codigo AS codigoConvenio, c.exa_codigo AS codigoExame, c.fil_codigo AS filcodigo, ");
			buf.append(" EXTRACT(MONTH FROM r.req_data) AS mes, EXTRACT(YEAR FROM r.req_data) AS ano, ");
			// cotaExame and the three count columns are selected as constant zeros; their real
			// values are computed per row below and stored on the Registro instead.
			buf.append(" 0 AS cotaExame, con.con_razao AS razaoSocialConvenio, con.con_tipopolitica AS politicaConvenio, ");
			buf.append(" exa.exa_descricao AS descricaoExame, mat.mco_descricao AS descricaoMaterialExame, mat.mco_codigo AS codigoMaterialExame, ");

			// Cadastrados
			buf.append(" 0 AS  quantidadeCadastrados, ");
			// Agendados
			buf.append(" 0 AS  quantidadeAgendados, ");
			// Saldo
			buf.append(" 0 AS  saldoExame ");

			buf.append(" FROM conveniocotaexame c ");

			buf.append(" INNER JOIN convenios con ON con.fil_codigo = c.fil_codigo AND c.con_codigo = con.con_codigo ");
			buf.append(" INNER JOIN examerequisicao e ON e.exa_codigo = c.exa_codigo AND e.fil_codigo = con.fil_codigo AND e.mco_codigo = c.mco_codigo ");
			// With "Data Fatura", the invoice-date range becomes part of the ON clause of the
			// examerequisicao join.
			if (tipoDataEscolhida.equals(tipoData[1])) {
				buf.append(" AND date(e.exr_datafatura) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicialEscolhida)).append("'");
				buf.append(" AND date(e.exr_datafatura) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinalEscolhida)).append("'");
			}
			buf.append(" INNER JOIN materialcoleta mat ON mat.fil_codigo = e.fil_codigo AND mat.mco_codigo = e.mco_codigo ");
			buf.append(" INNER JOIN exames exa ON exa.exa_codigo = e.exa_codigo AND e.fil_codigo = exa.fil_codigo ");
			buf.append(" INNER JOIN requisicao r ON e.req_codigo = r.req_codigo AND c.con_codigo = r.con_codigo ");

			// getFiltroData comes before the WHERE opened by getFiltroFilial, so its request-date
			// conditions extend the ON clause of the requisicao join. The convênio, exam and
			// policy fragments all start with AND and therefore must follow getFiltroFilial.
			buf.append(getFiltroData());
			buf.append(getFiltroFilial());
			buf.append(getFiltroConvenio());
			buf.append(getFiltroExames());
			buf.append(getFiltroTipoPolitica());

			buf.append(" GROUP BY c.exa_codigo, c.con_codigo, c.fil_codigo, ");
			buf.append(" EXTRACT(MONTH FROM r.req_data), EXTRACT(YEAR FROM r.req_data), ");
			buf.append(" con.con_razao,	con.con_tipopolitica, exa.exa_descricao, mat.mco_codigo, mat.mco_descricao ");

			buf.append(getOrdemEscolhida());

			// The only placeholders are the ones getFiltroExames emits, one per selected exam, so
			// they are bound positionally in the same order; all other filters are already literal
			// text.
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			String[] exames = this.getSelecionadosFiltro(FILTRO_EXAME, 0);
			if (exames != null) {
				for (int i = 0; i < exames.length; i++) {
					ps.setString(i + 1, exames[i]);
				}
			}

			ResultSet rs = ps.executeQuery();

			if (rs.next()) {

				do {

					reg = new Registro();

					reg.setValor("codigoConvenio", rs.getInt("codigoConvenio"));
					reg.setValor("codigoExame", rs.getString("codigoExame"));
					reg.setValor("filcodigo", rs.getString("filcodigo"));
					reg.setValor("mes", rs.getInt("mes"));
					reg.setValor("ano", rs.getInt("ano"));

					reg.setValor("razaoSocialConvenio", rs.getString("razaoSocialConvenio"));
					reg.setValor("politicaConvenio", retornaTipoPolitica(rs.getString("politicaConvenio")));
					reg.setValor("descricaoExame", rs.getString("descricaoExame"));
					reg.setValor("descricaoMaterialExame", rs.getString("descricaoMaterialExame"));
					reg.setValor("codigoMaterialExame", rs.getInt("codigoMaterialExame"));

					// mes comes from EXTRACT(MONTH), so it is 1 to 12 and indexes MESES_ANO from
					// zero; mes 3 and ano 2024 produce MESES_ANO[2] + "/2024".
					reg.setValor("mesAno", ConstantesGerais.MESES_ANO[rs.getInt("mes") - 1].concat("/")
									.concat(String.valueOf(rs.getInt("ano"))));

					// The three lookups are keyed by branch, exam, convênio and material only; the
					// counts cover the whole chosen period, so rows of the same combination in
					// different months receive the same numbers.
					int cadastrados = this.getCadastrados(rs.getString("filcodigo"), rs.getString("codigoExame"),
							rs.getString("codigoConvenio"), rs.getString("codigoMaterialExame"));
					int agendados = this.getAgendados(rs.getString("filcodigo"), rs.getString("codigoExame"),
							rs.getString("codigoConvenio"), rs.getString("codigoMaterialExame"));
					int cotas = this.getCotas(rs.getString("filcodigo"), rs.getString("codigoExame"),
							rs.getString("codigoConvenio"), rs.getString("codigoMaterialExame"));

					reg.setValor("quantidadeCadastrados", cadastrados);
					reg.setValor("quantidadeAgendados", agendados);
					reg.setValor("cotaExame", cotas);

					// Remaining quota, negative when exceeded: a quota of 10 with 4 registered and
					// 3 scheduled gives 3, while 8 registered and 5 scheduled give -3.
					int saldoExame = cotas - (cadastrados + agendados);

					reg.setValor("saldoExame", saldoExame);

					registros.add(reg);

				} while (rs.next());

			}
			rs.close();
			ps.close();

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RelatorioAnaliticoCotaExameConvenio");
		}

		return registros;
	}

	/**
	 * Reads cct_quantidade of the matching quota row, using the first row if several match;
	 * returns 0 when none matches or the query fails.
	 */
	private int getCotas(String filialCodigo, String codigoExame, String codigoConvenio, String codigoMaterial) {

		Statement st = Conexao.getStatement();

		try {

			StringBuilder buf = new StringBuilder();

			buf.append("SELECT cct_quantidade AS quantidade FROM conveniocotaexame ");
			buf.append(" WHERE fil_codigo = ");
			buf.append(filialCodigo);
			buf.append(" AND exa_codigo = ?");
			buf.append(" AND con_codigo = ");
			buf.append(codigoConvenio);
			buf.append(" AND mco_codigo = ");
			buf.append(codigoMaterial);

			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			ps.setString(1, codigoExame);

			ResultSet rs = ps.executeQuery();

			int quantidade = rs.next() ? rs.getInt("quantidade") : 0;
			rs.close();
			ps.close();
			return quantidade;

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RelatorioAnaliticoCotaExameConvenio");
		}
		return 0;
	}

	/**
	 * Evaluated once while the instance is being built; getAgendados and getCadastrados each
	 * declare a local with the same name that hides it, so they read the combo's current value.
	 */
	String tipoDataEscolhida = this.getFiltroCombo(FILTRO_TIPODATA).toString();

	/**
	 * Counts the exam requests for this branch, exam, convênio and material whose requisition has
	 * at least one scheduling row for the same exam in that branch. The period is applied to the
	 * invoice date or to r.req_data, following the chosen date type.
	 */
	private int getAgendados(String filialCodigo, String codigoExame, String codigoConvenio, String codigoMaterial) {

		Statement st = Conexao.getStatement();

		String tipoDataEscolhida = this.getFiltroCombo(FILTRO_TIPODATA).toString();

		try {

			StringBuilder buf = new StringBuilder();

			buf.append("SELECT COUNT(er.*) AS quantidade FROM examerequisicao er ");

			buf.append(" INNER JOIN requisicao r ON r.req_codigo = er.req_codigo ");
			buf.append(" INNER JOIN materialcoleta mat ON mat.fil_codigo = er.fil_codigo AND mat.mco_codigo = ");
			buf.append(" er.mco_codigo ");

			buf.append(" WHERE er.fil_codigo = ");
			buf.append(filialCodigo);
			buf.append(" AND er.exa_codigo = ?");
			buf.append(" AND r.con_codigo = ");
			buf.append(codigoConvenio);
			buf.append(" AND mat.mco_codigo = ");
			buf.append(codigoMaterial);

			// COUNT(*) > 0 is used directly as a boolean condition; its exa_codigo placeholder is
			// the second one and is bound to the same exam code as the first.
			buf.append(" AND (SELECT COUNT(*) > 0 FROM agendamentoexamerequisicao WHERE " + "fil_codigo = " + filialCodigo
					+ " AND exa_codigo = ?" + " AND req_codigo = r.req_codigo) ");

			if (tipoDataEscolhida.equals(tipoData[1])) {
				buf.append(" AND date(er.exr_datafatura) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicialEscolhida)).append("'");
				buf.append(" AND date(er.exr_datafatura) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinalEscolhida)).append("'");
			} else {
				buf.append(getFiltroData());
			}

			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			ps.setString(1, codigoExame);
			ps.setString(2, codigoExame);

			ResultSet rs = ps.executeQuery();

			int quantidade = rs.next() ? rs.getInt("quantidade") : 0;
			rs.close();
			ps.close();
			return quantidade;

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RelatorioAnaliticoCotaExameConvenio");
		}

		return 0;
	}

	/**
	 * Same selection as getAgendados but keeps requisitions with no scheduling row for the exam,
	 * so the two counts split the matching exam requests between them.
	 */
	private int getCadastrados(String filialCodigo, String codigoExame, String codigoConvenio, String codigoMaterial) {

		Statement st = Conexao.getStatement();

		String tipoDataEscolhida = this.getFiltroCombo(FILTRO_TIPODATA).toString();

		try {

			StringBuilder buf = new StringBuilder();

			buf.append("SELECT COUNT(er.*) AS quantidade FROM examerequisicao er ");

			buf.append(" INNER JOIN requisicao r ON r.req_codigo = er.req_codigo ");
			buf.append(" INNER JOIN materialcoleta mat ON mat.fil_codigo = er.fil_codigo AND mat.mco_codigo = ");
			buf.append(" er.mco_codigo ");

			buf.append(" WHERE er.fil_codigo = ");
			buf.append(filialCodigo);
			buf.append(" AND er.exa_codigo = ?");
			buf.append(" AND r.con_codigo = ");
			buf.append(codigoConvenio);
			buf.append(" AND mat.mco_codigo = ");
			buf.append(codigoMaterial);

			buf.append(" AND (SELECT COUNT(*) = 0 FROM agendamentoexamerequisicao WHERE fil_codigo = " + filialCodigo
					+ " AND exa_codigo = ?" + " AND req_codigo = r.req_codigo) ");

			if (tipoDataEscolhida.equals(tipoData[1])) {
				buf.append(" AND date(er.exr_datafatura) >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicialEscolhida)).append("'");
				buf.append(" AND date(er.exr_datafatura) <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinalEscolhida)).append("'");
			} else {
				buf.append(getFiltroData());
			}

			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			ps.setString(1, codigoExame);
			ps.setString(2, codigoExame);

			ResultSet rs = ps.executeQuery();

			int quantidade = rs.next() ? rs.getInt("quantidade") : 0;
			rs.close();
			ps.close();
			return quantidade;

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RelatorioAnaliticoCotaExameConvenio");
		}

		return 0;
	}

	/**
	 * Opens the WHERE clause of the main query: with no filial selected it uses
	 * Variaveis.filialPadrao, and a selection of 1 and 3 gives "WHERE con.fil_codigo  IN (1, 3)".
	 */
	private String getFiltroFilial() {

		StringBuilder bufWhere = new StringBuilder();

		bufWhere.append("WHERE con.fil_codigo ");

		String[] filiais = this.getSelecionadosFiltro(FILTRO_FILIAL, 0);

		if ((filiais == null) || (filiais.length == 0)) {

			bufWhere.append("= ").append(Variaveis.filialPadrao);
		} else {

			bufWhere.append(" IN (");

			for (int i = 0; i < filiais.length; i++) {
				bufWhere.append(filiais[i]);
				if (i < filiais.length - 1) {
					bufWhere.append(", ");
				}
			}
			bufWhere.append(")");
		}
		return bufWhere.toString();
	}

	/**
	 * Emits one placeholder per selected exam, for example two exams give " AND c.exa_codigo IN
	 * (?,?)", which getDados binds in the same order; a null selection adds nothing.
	 */
	private String getFiltroExames() {
		StringBuilder bufWhere = new StringBuilder();
		String[] exames = this.getSelecionadosFiltro(FILTRO_EXAME, 0);

		if (exames != null) {

			bufWhere.append(" AND c.exa_codigo IN (");

			for (int i = 0; i < exames.length; i++) {

				bufWhere.append("?");

				if (i < exames.length - 1) {
					bufWhere.append(",");
				}
			}
			bufWhere.append(")");
		}

		return bufWhere.toString();
	}

	/**
	 * Selected convênio codes are written into the SQL as they are, comma-separated; a null
	 * selection adds nothing.
	 */
	private String getFiltroConvenio() {
		StringBuilder bufWhere = new StringBuilder();
		String[] convenio = this.getSelecionadosFiltro(FILTRO_CONVENIO, 0);

		if (convenio != null) {

			bufWhere.append(" AND con.con_codigo IN(");

			for (int i = 0; i < convenio.length; i++) {
				bufWhere.append(convenio[i]);
				if (i < convenio.length - 1) {
					bufWhere.append(",");
				}
			}
			bufWhere.append(")");
		}

		return bufWhere.toString();
	}

	/**
	 * "Todas" accepts both stored policy codes, E and M; any other label is mapped to its single
	 * code, so "Cota mínima por exame" adds con_tipopolitica = 'E'.
	 */
	private String getFiltroTipoPolitica() {

		String politicaCombo = this.getFiltroCombo(FILTRO_POLITICA).toString();
		StringBuilder bufWhere = new StringBuilder();

		if (!politicaCombo.equals("Todas")) {
			bufWhere.append(" AND con.con_tipopolitica = '").append(retornaTipoPolitica(politicaCombo)).append("'");
		} else {
			bufWhere.append(" AND (con.con_tipopolitica = '").append("E").append("'");
			bufWhere.append(" OR con.con_tipopolitica = '").append("M").append("')");
		}
		return bufWhere.toString();
	}

	/**
	 * The primary sort follows the Ordem combo, then ano and mes (the select aliases) and the
	 * branch, so months appear in calendar order within each convênio.
	 */
	private String getOrdemEscolhida() {
		String ordemEscolhida = this.getFiltroCombo(FILTRO_ORDEM).toString();
		StringBuilder bufWhere = new StringBuilder();

		bufWhere.append(" ORDER BY ");

		if (ordemEscolhida != null) {

			if (ordemEscolhida.equals(ordem[0])) {
				bufWhere.append("c.con_codigo");
			} else if (ordemEscolhida.equals(ordem[1])) {
				bufWhere.append("con.con_razao");
			}

		}

		bufWhere.append(", ano, mes, c.fil_codigo ");

		return bufWhere.toString();
	}

	/**
	 * Returns an empty string for "Data Fatura", whose range is applied elsewhere; for "Data
	 * Requisição" it bounds r.req_data by both dates rewritten as yyyy-MM-dd.
	 */
	private String getFiltroData() {
		StringBuilder bufWhere = new StringBuilder();

		String tipoDataEscolhida = this.getFiltroCombo(FILTRO_TIPODATA).toString();

		if (tipoDataEscolhida.equals(tipoData[0])) {
			bufWhere.append(" AND r.req_data >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicialEscolhida)).append("'");
			bufWhere.append(" AND r.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinalEscolhida)).append("'");
		}

		return bufWhere.toString();
	}

	/**
	 * Maps in both directions: combo label to stored code for filtering, and stored code back to
	 * label for display. Anything else yields an empty string.
	 */
	private String retornaTipoPolitica(String politica) {
		String tipoPolitica = "";

		switch (politica) {
		case "Cota máxima por exame":
			tipoPolitica = "M";
			break;

		case "Cota mínima por exame":
			tipoPolitica = "E";
			break;

		case "M":
			tipoPolitica = "Cota máxima por exame";
			break;

		case "E":
			tipoPolitica = "Cota mínima por exame";
		default:
			break;
		}

		return tipoPolitica;
	}

	public ModeloGridTable getModelo() {
		return modelo;
	}

	/**
	 * Static module code used as rel_codigo when loading the layout; it is the same literal the
	 * constructor passes to setModuloAcesso.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0880401500");
	}
}
