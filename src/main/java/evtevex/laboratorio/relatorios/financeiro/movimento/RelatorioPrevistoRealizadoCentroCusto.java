/*
 * Builds a report that compares, per cost center, the planned amounts from receberpagar with the
 * realized amounts from lanctocaixa, for one day or one month. The constructor picks the filters
 * for the report type. imprimirPressionado checks them and builds one SQL statement that unions a
 * planned query and a realized query over CentroCusto. It feeds the rows into the inner
 * arrayValoresCentroCusto, which rolls each child's totals up into its parent level by level. It
 * then copies the rows up to the chosen level into a ModeloGridTable and runs the layout stored in
 * relatoriosistema through Gerador. getCentrosAcima and getCentrosAbaixo widen a cost center
 * selection with its ancestors and descendants, so the rolled-up totals stay complete.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Relatório de movimento com previsto e realizado do fluxo de caixa para
 * centro de custo
 */
public class RelatorioPrevistoRealizadoCentroCusto extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Filter keys. The same strings also serve as keys of the parameter map handed to the report
	 * layout, so renaming one changes both places.
	 */
	private final String	FILTRO_CENTRO_CUSTO			= "filtroCentroCusto";
	private final String	FILTRO_FILIAL_CENTRO_CUSTO	= "filtroFilialCentroCusto";
	private final String	FILTRO_USUARIO				= "filtroUsuario";
	private final String	FILTRO_ORIGEM				= "filtroOrigem";
	private final String	FILTRO_CAMPO_DATA			= "filtroCampoData";
	private final String	FILTRO_MES					= "filtroMes";
	private final String	FILTRO_ANO					= "filtroAno";
	private final String	FILTRO_DATA					= "filtroData";
	private final String	FILTRO_NIVEL				= "filtroNivel";

	/**
	 * Month names for the monthly combo. imprimirPressionado turns the selected index into a month
	 * number by adding one, so index 0 is month 1.
	 */
	private final String	MESES[]						= ConstantesGerais.MESES_ANO;
	/**
	 * Labels for the date-field combo. They are parallel to CAMPOSDATABANCO: the combo index picks
	 * the column at the same position, so both arrays must keep the same order.
	 */
	private final String	CAMPOSDATA[]				= {
	    "Vencimento", "Cadastro", "Competência"
														};
	/**
	 * Every column carries the rpg prefix because the realized query reuses the same filter text
	 * and swaps rpg for lcx. For example, rpg.rpg_vencimento becomes lcx.lcx_vencimento, so
	 * lanctocaixa needs the matching lcx_ columns.
	 */
	private final String	CAMPOSDATABANCO[]			= {
	    "rpg.rpg_vencimento", "rpg.rpg_datahora", "rpg.rpg_competencia"
														};

	/**
	 * A daily report filters on a single date. A monthly report (TIPO_MENSAL) filters on a whole
	 * month of a given year.
	 */
	public final static int	TIPO_DIARIO					= 0;

	public final static int	TIPO_MENSAL					= 1;

	/**
	 * Set once by the constructor. It decides which filters exist, how imprimirPressionado
	 * validates them and builds the period condition, and which access and layout codes are used.
	 */
	private int				tipoRelatorio				= TIPO_DIARIO;

	/**
	 * Column names of the grid model passed to the report. The value, difference, percentage,
	 * signed and total columns are computed from the accumulator. Every other name is read from
	 * the result set by label, so it must match an alias in the main query.
	 */
	private static final String camposRelatorio[] = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
	        new String[] { "reduzidoCentroCusto", "descricaoCentroCusto", "contaCentroCusto", "nivelCentroCusto", "paiCentroCusto", "valorPrevisto", "valorRealizado", "valorDiferenca", "percDiferenca", "valorPrevistoComSinal", "valorRealizadoComSinal", "valorDiferencaComSinal", "totalPrevisto", "totalRealizado", "totalDiferenca" });

	/**
	 * The report type must be TIPO_DIARIO or TIPO_MENSAL. Any other value shows an error and
	 * returns before any filter, listener or access code is set up.
	 */
	public RelatorioPrevistoRealizadoCentroCusto(int tipoRelatorio) {
		this.tipoRelatorio = tipoRelatorio;

		if (tipoRelatorio == TIPO_DIARIO) {
			montaBarraDescricao(
			        "<html>Relatório previsto x realizado fluxo de caixa diário por <br>centro de custo</html>",
			        "Previsto x Realizado diário por centro de custo",
			        "relatorios/rel_financeiro_movimento_centro_custo_previstoXrealizado_caixa_diario_centro_custo.jpg");
		} else if (tipoRelatorio == TIPO_MENSAL) {
			montaBarraDescricao(
			        "<html>Relatório previsto x realizado fluxo de caixa mensal por <br>centro de custo</html>",
			        "Previsto x Realizado mensal por centro de custo",
			        "relatorios/rel_financeiro_movimento_centro_custo_previstoXrealizado_caixa_mensal_centro_custo.jpg");
		} else {
			Funcoes.mensagem(this, "Tipo de relatório incorreto.", Funcoes.MENSAGEM_ERRO);
			return;
		}

		// Registers this object as the ImprimirRelatorioListener, so its imprimirPressionado is
		// the method that builds the report.
		adicionaRelatorioListener(this);

		adicionaItemFiltro(
		        FILTRO_FILIAL_CENTRO_CUSTO,
		        "Filial",
		        "filiais_postocoleta",
		        "",
		        1,
		        new String[] { "fil_codigo", "fil_descricao" },
		        new String[] { "Código", "Descrição" },
		        new int[] { 70, 0 });

		adicionaItemFiltro(
		        FILTRO_USUARIO,
		        "Usuário",
		        "usuario",
		        " usr_inativo = false ",
		        1,
		        new String[] { "usr_codigo", "usr_nome" },
		        new String[] { "Código", "Nome" },
		        new int[] { 70, 0 });

		// The level combo offers 1 through maxNivel and preselects the deepest level. For example,
		// maxNivel 3 gives options 1, 2, 3 with index 2, which is level 3, selected.
		int maxNivel = FinanceiroUtil.getQuantidadeNiveisCentroCusto();

		// The cost center and origin pick lists are limited to Variaveis.filialPadrao, whichever
		// filial is chosen in the filial filter.
		adicionaItemFiltro(
		        FILTRO_CENTRO_CUSTO,
		        "Centro Custo",
		        "centrocusto",
		        "fil_codigo = " + Variaveis.filialPadrao,
		        2,
		        new String[] { "ccu_reduzido", "ccu_conta", "ccu_descricao" },
		        new String[] { "Código", "Conta", "Descrição" },
		        new int[] { 70, 120, 0 });

		adicionaItemFiltro(
		        FILTRO_ORIGEM,
		        "Origem",
		        "origemplanocusto",
		        "fil_codigo = " + Variaveis.filialPadrao,
		        1,
		        new String[] { "opc_codigo", "opc_descricao", "opc_padrao" },
		        new String[] { "Código", "Descrição", "Padrão" },
		        new int[] { 70, 0, 50 });

		Integer[] arrayNiveis = new Integer[maxNivel];

		for (int i = 1; i <= maxNivel; i++) {
			arrayNiveis[i - 1] = i;
		}

		adicionaFiltroCombo(FILTRO_NIVEL, "Nível Centro", arrayNiveis, maxNivel - 1);

		adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATA, 0);

		// A daily report gets a date field. A monthly report gets a month combo preset to the
		// current month (Calendar.MONTH is zero-based, like the MESES index) and a four-digit year
		// field.
		if (tipoRelatorio == TIPO_DIARIO) {
			adicionaFiltroData(FILTRO_DATA, "Data:");
		} else {
			adicionaFiltroCombo(FILTRO_MES, "Mês:", MESES, Calendar.getInstance().get(Calendar.MONTH));
			adicionaFiltroNumero(FILTRO_ANO, "Ano:", 4);
		}

		// Both access codes depend on the report type. getModuloAcesso is also the key used later
		// to load the layout from relatoriosistema.
		setModuloConfigurar(this.getConfigurarAcesso(this.tipoRelatorio));
		setModuloAcesso(this.getModuloAcesso(this.tipoRelatorio));

		setCamposConfigurador(camposRelatorio);
	}

	@Override
	public void imprimirPressionado() {
		// This one statement serves the level query, the main query and the layout query. It is
		// closed in the finally block.
		Statement st = Conexao.getStatement();

		String[] filiais = this.getSelecionadosFiltro(FILTRO_FILIAL_CENTRO_CUSTO, 0);

		// A null or single-entry selection passes. With more than one filial the method stops
		// here. Every early return re-enables the print button, which would otherwise stay
		// disabled.
		if (filiais != null && filiais.length > 1) {
			Funcoes.mensagem(this,
			        "Apenas uma filial deve ser selecionada para o relatório",
			        Funcoes.MENSAGEM_AVISO);
			this.habilitaBotaoImprimir(true);
			return;
		}

		if (tipoRelatorio == TIPO_DIARIO) {
			if (!Funcoes.verificaData(this.getFiltroData(FILTRO_DATA))) {
				Funcoes.mensagem(this, "Insira uma data para o relatório", Funcoes.MENSAGEM_AVISO);
				this.habilitaBotaoImprimir(true);
				return;
			}
		} else {
			if (this.getFiltroNumero(FILTRO_ANO).equals("")) {
				Funcoes.mensagem(this, "Insira um ano para o relatório", Funcoes.MENSAGEM_AVISO);
				this.habilitaBotaoImprimir(true);
				return;
			}
		}

		// Monta o filtro de período, usuário e origem usado nas consultas
		StringBuilder whereRpg = new StringBuilder();

		if (tipoRelatorio == TIPO_DIARIO) {
			if (!Funcoes.verificaData(this.getFiltroData(FILTRO_DATA))) {
				Funcoes.mensagem(this, "Insira um data válida para o relatório", Funcoes.MENSAGEM_AVISO);
				this.habilitaBotaoImprimir(true);

				return;
			}

			// The chosen date column is cast to a date and compared with the filter date,
			// formatted as MM/dd/yyyy inside quotes.
			whereRpg.append(" cast("
			        + CAMPOSDATABANCO[this.getFiltroComboIndice(FILTRO_CAMPO_DATA)]
			        + " as date) = '");
			whereRpg.append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(FILTRO_DATA)));
			whereRpg.append("' ");
		} else {
			if (this.getFiltroCombo(FILTRO_MES).equals("")) {
				Funcoes.mensagem(this, "Escolha um mês para o relatório", Funcoes.MENSAGEM_AVISO);
				this.habilitaBotaoImprimir(true);

				return;
			}

			// auxData is the first day of the chosen month, with an unpadded month number. For
			// example, month index 2 gives "3/01/" followed by the year.
			String auxData = (this.getFiltroComboIndice(FILTRO_MES) + 1)
			        + "/01/"
			        + this.getFiltroNumero(FILTRO_ANO).toString();

			whereRpg.append(" cast("
			        + CAMPOSDATABANCO[this.getFiltroComboIndice(FILTRO_CAMPO_DATA)]
			        + " as date) between '");
			whereRpg.append(auxData);
			whereRpg.append("' and ");
			// The upper bound truncates auxData to its month, adds one month and subtracts one
			// day, which lands on the last day of that month. The between range therefore covers
			// the whole month.
			whereRpg.append("date_trunc('month', to_timestamp('"
			        + auxData
			        + "', 'MM/dd/yyyy')) + interval '1 month' - interval '1 day' ");

		}

		// The wait cursor is set only after validation. The default cursor is restored at the end
		// of the method, after the try block, even when an exception was caught.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// A null selection means no user filter. Each code is quoted with single quotes doubled.
		// Rows whose usr_codigo is null are kept whatever users are selected.
		String[] usuario = this.getSelecionadosFiltro(FILTRO_USUARIO, 0);

		if (usuario != null) {
			whereRpg.append(" and (rpg.usr_codigo in (");
			for (int i = 0; i < usuario.length; i++) {
				whereRpg.append("'");
				whereRpg.append(String.valueOf(usuario[i]).replace("'", "''"));
				whereRpg.append("'");
				if (i < usuario.length - 1) {
					whereRpg.append(", ");
				}
			}
			whereRpg.append(") OR rpg.usr_codigo IS NULL)");
		}

		// The origin filter applies to the cost center split row (rcc.opc_codigo), not to the
		// title itself.
		String[] origem = this.getSelecionadosFiltro(FILTRO_ORIGEM, 0);

		if (origem != null) {
			whereRpg.append(" and rcc.opc_codigo in (");
			for (int i = 0; i < origem.length; i++) {
				whereRpg.append("'");
				whereRpg.append(String.valueOf(origem[i]).replace("'", "''"));
				whereRpg.append("'");
				if (i < origem.length - 1) {
					whereRpg.append(", ");
				}
			}
			whereRpg.append(")");
		}

		try {
			// bufRpg holds the planned half and bufLcx the realized half. bufWhere holds the
			// filial and cost center restriction, which is appended to both halves.
			StringBuilder bufRpg = new StringBuilder();
			StringBuilder bufLcx = new StringBuilder();
			StringBuilder bufWhere = new StringBuilder();

			// SQL para buscar os valores previstos no período
			bufRpg.append(" select ");
			bufRpg.append(" \t\t\t a.fil_codigo      ");
			bufRpg.append(" \t\t\t,a.ccu_reduzido    ");
			bufRpg.append("       ,a.ccu_conta\t\t\t ");
			bufRpg.append("       ,a.ccu_descricao   ");
			bufRpg.append("       ,a.ccu_nivel\t\t   ");
			bufRpg.append("       ,a.ccu_pai\t\t\t   ");
			bufRpg.append("       ,a.ccu_operacao\t\t ");
			// The left join keeps every cost center even when it has no matching title, so its
			// planned value is 0. valorRealizado is a constant 0 so both halves of the UNION have
			// the same columns.
			bufRpg.append("       ,COALESCE(SUM(CASE WHEN rpg.rcc_valor IS NULL THEN 0 ELSE rpg.rcc_valor END), 0) as valorPrevisto ");
			bufRpg.append("       ,0 as valorRealizado ");
			bufRpg.append("   from CentroCusto a ");

			bufRpg.append("   left join (select rpg.rpg_codigo ");
			bufRpg.append("                    ,rpg.fil_codigo ");
			bufRpg.append("                    ,rcc.ccu_reduzido ");
			bufRpg.append("                    ,rcc.rcc_valor ");
			bufRpg.append("   from receberpagar rpg ");
			bufRpg.append("   join (select rcc.ccu_reduzido ");
			bufRpg.append("               ,rcc.fil_codigo ");
			bufRpg.append("               ,rcc.rcc_valor ");
			bufRpg.append("               ,rcc.rpg_codigo ");
			bufRpg.append("               ,rcc.opc_codigo ");
			bufRpg.append("           from receberpagarCentroCusto rcc) rcc on (rpg.rpg_codigo = rcc.rpg_codigo and rpg.fil_codigo = rcc.fil_codigo) ");
			bufRpg.append("  where ");
			bufRpg.append(whereRpg);

			// Only titles whose rpg_situacao is one of the five listed codes count toward the
			// planned value.
			bufRpg.append(
			        "    and rpg.rpg_situacao IN ('").append("A")
			        .append("', '")
			        .append("Q")
			        .append("', '");

			bufRpg.append("V")
			        .append("', '")
			        .append("T")
			        .append("', '")
			        .append("S")
			        .append("') ");

			// The period, user, origin and situation conditions sit inside the joined subquery, so
			// they limit the amounts without dropping cost centers from the outer left join.
			bufRpg.append("             ) rpg ");
			bufRpg.append("     on (a.ccu_reduzido = rpg.ccu_reduzido and a.fil_codigo = rpg.fil_codigo) ");

			// SQL para buscar os valores realizados no banco, no mesmo período
			bufLcx.append(" select ");
			bufLcx.append(" \t\t\t a.fil_codigo     \t");
			bufLcx.append(" \t\t\t,a.ccu_reduzido   \t");
			bufLcx.append("       ,a.ccu_conta\t\t\t\t");
			bufLcx.append("       ,a.ccu_descricao  \t");
			bufLcx.append("       ,a.ccu_nivel\t\t  \t");
			bufLcx.append("       ,a.ccu_pai\t\t\t  \t");
			bufLcx.append("       ,a.ccu_operacao\t\t\t");
			bufLcx.append("       ,0 as valorPrevisto ");
			// Each cost center with no realized entry gets one null joined row, which the CASE
			// turns into 0, so its sum is 0.
			bufLcx.append("       ,SUM(CASE WHEN lcx.lcc_valor IS NULL THEN 0 ELSE lcx.lcc_valor END) as valorRealizado ");
			bufLcx.append("   from CentroCusto a ");

			bufLcx.append("   left join (select lcx.lcx_codigo ");
			bufLcx.append("                    ,lcx.fil_codigo ");
			bufLcx.append("                    ,lcc.ccu_reduzido ");
			bufLcx.append("                    ,lcc.lcc_valor ");
			bufLcx.append("   from lanctocaixa lcx ");
			bufLcx.append("   join (select lcc.ccu_reduzido ");
			bufLcx.append("               ,lcc.fil_codigo ");
			bufLcx.append("               ,lcc.lcc_valor ");
			bufLcx.append("               ,lcc.lcx_codigo ");
			bufLcx.append("               ,lcc.est_codigo ");
			bufLcx.append("               ,lcc.opc_codigo ");
			bufLcx.append("           from lanctocaixaCentroCusto lcc) lcc on (lcx.lcx_codigo = lcc.lcx_codigo and lcx.fil_codigo = lcc.fil_codigo and lcx.est_codigo = lcc.est_codigo) ");
			bufLcx.append("  where ");
			// The planned filter is reused by plain text replacement: every "rpg" becomes "lcx"
			// and every "rcc" becomes "lcc". For example, rcc.opc_codigo becomes lcc.opc_codigo
			// and rpg.usr_codigo becomes lcx.usr_codigo.
			bufLcx.append(whereRpg.toString().replaceAll("rpg", "lcx").replaceAll("rcc", "lcc"));
			// Cash entries with lcx_situacao 'C' are left out of the realized value.
			bufLcx.append("    and lcx.lcx_situacao <> '").append("C").append("' ");

			bufLcx.append("             ) lcx ");
			bufLcx.append("     on (a.ccu_reduzido = lcx.ccu_reduzido and a.fil_codigo = lcx.fil_codigo) ");

			bufWhere.append("where a.fil_codigo ");

			// With no filial selected, the report uses Variaveis.filialPadrao. Otherwise the codes
			// go unquoted into an IN list, which at this point holds one code.
			if (filiais == null || filiais.length == 0) {
				bufWhere.append(" = ").append(Variaveis.filialPadrao);
			} else {
				bufWhere.append(" in (");
				for (int i = 0; i < filiais.length; i++) {
					bufWhere.append(filiais[i]);
					if (i < filiais.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
			}

			// The level read here is replaced by the largest level among the main query's rows
			// whenever that query returns any row. A failing query leaves it at 0.
			int maiorNivel = 0;
			ResultSet rs = null;

			try {
				rs = Conexao.executeQuery(
				        st,
				        "select MAX(a.ccu_nivel) as maiorNivel from CentroCusto a");
				rs.next();

				maiorNivel = rs.getInt("maiorNivel");
			} catch (Exception ex) {
				maiorNivel = 0;
			}

			// The selected cost centers are widened with every ancestor and descendant, without
			// duplicates, so parents can receive their children's values. For example, selecting 5
			// with parent 2 and child 9 yields IN (5, 2, 9).
			String[] centrocusto = this.getSelecionadosFiltro(
			        FILTRO_CENTRO_CUSTO,
			        0);

			if ((centrocusto != null)) {
				bufWhere.append(" and a.ccu_reduzido in (");

				ArrayList<Integer> arrayAux = new ArrayList<Integer>();

				for (int i = 0; i < centrocusto.length; i++) {
					// A code that does not parse as an integer throws NumberFormatException. The
					// outer catch reports it.
					arrayAux.add(new Integer(centrocusto[i]));
				}

				// Chama as funções que verificam nas tabelas de banco de dados as contas que tem a conta filtrada dentro
				ArrayList<Integer> arrayAcima = getCentrosAcima((ArrayList) arrayAux.clone());
				ArrayList<Integer> arrayAbaixo = getCentrosAbaixo((ArrayList) arrayAux.clone());

				// Se houver alguma conta nas funções acima, adiciona as contas ao array
				if (arrayAcima != null) {
					for (int i = 0; i < arrayAcima.size(); i++) {
						if (!arrayAux.contains(arrayAcima.get(i))) {
							arrayAux.add(arrayAcima.get(i));
						}
					}
				}
				if (arrayAbaixo != null) {
					for (int i = 0; i < arrayAbaixo.size(); i++) {
						if (!arrayAux.contains(arrayAbaixo.get(i))) {
							arrayAux.add(arrayAbaixo.get(i));
						}
					}
				}

				// Adiciona as contas ao filtro
				for (int i = 0; i < arrayAux.size(); i++) {
					bufWhere.append(arrayAux.get(i));

					if (i < arrayAux.size() - 1) {
						bufWhere.append(", ");
					}
				}

				bufWhere.append(")");
			}

			// Group by clause of the outer query. It also lists every filial column from
			// Constantes.CAMPOS_FILIAL, since those columns are selected alongside the sums.
			StringBuilder bufOrder = new StringBuilder();

			bufOrder.append("  group by a.ccu_reduzido  ");
			bufOrder.append("          ,a.ccu_conta     ");
			bufOrder.append("          ,a.ccu_descricao ");
			bufOrder.append("\t\t\t\t\t ,a.ccu_nivel     ");
			bufOrder.append("\t\t\t\t\t ,a.ccu_pai       ");
			bufOrder.append("\t\t\t\t\t ,a.ccu_operacao  ");
			bufOrder.append("\t\t\t\t\t ,a.fil_codigo    ");
			bufOrder.append("\t\t\t\t\t , ");
			for (int i = 0; i < Constantes.CAMPOS_FILIAL.length; i++) {
				if (i > 0) {
					bufOrder.append(", ");
				}
				bufOrder.append(Constantes.CAMPOS_FILIAL[i]);
			}
			bufOrder.append("  order by a.ccu_conta ");

			// Concatena todas as strings
			StringBuilder bufSql = new StringBuilder();

			// The outer select sums the two halves per cost center. After the UNION each cost
			// center has one planned row and one realized row, and they collapse into one line
			// with both values.
			bufSql.append(" SELECT a.ccu_reduzido  \t\t as reduzidoCentroCusto ");
			bufSql.append("       ,a.ccu_conta\t\t \t\t as contaCentroCusto ");
			bufSql.append("       ,a.ccu_descricao \t\t as descricaoCentroCusto ");
			bufSql.append(" \t\t\t,a.ccu_nivel\t\t \t\t as nivelCentroCusto ");
			bufSql.append(" \t\t\t,a.ccu_pai\t\t\t \t\t as paiCentroCusto ");
			bufSql.append(" \t\t\t,a.ccu_operacao\t \t\t as operacaoCentroCusto ");
			bufSql.append("       ,SUM(valorPrevisto)  as valorPrevisto ");
			bufSql.append("       ,SUM(valorRealizado) as valorRealizado ");
			bufSql.append("       ,");
			bufSql.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			bufSql.append("  FROM ( ");
			bufSql.append(" ( ");
			bufSql.append(bufRpg);
			bufSql.append(bufWhere);
			bufSql.append("  group by a.ccu_reduzido  ");
			bufSql.append("          ,a.ccu_conta     ");
			bufSql.append("          ,a.ccu_descricao ");
			bufSql.append("          ,a.ccu_nivel \t\t");
			bufSql.append("          ,a.ccu_pai \t\t\t");
			bufSql.append("          ,a.ccu_operacao  ");
			bufSql.append("          ,a.fil_codigo    ");

			bufSql.append(" ) ");

			// UNION drops identical rows, but a planned row (X, 0) and a realized row (0, Y) are
			// identical only when both are 0. Removing one such row leaves the sums unchanged.
			bufSql.append(" UNION ");
			bufSql.append(" ( ");
			bufSql.append(bufLcx);
			bufSql.append(bufWhere);
			bufSql.append("  group by a.ccu_reduzido  ");
			bufSql.append("          ,a.ccu_conta     ");
			bufSql.append("          ,a.ccu_descricao ");
			bufSql.append("          ,a.ccu_nivel \t\t");
			bufSql.append("          ,a.ccu_pai \t\t\t");
			bufSql.append("          ,a.ccu_operacao  ");
			bufSql.append("          ,a.fil_codigo    ");

			bufSql.append(" ) ");

			bufSql.append(" ) as a ");

			// The left joins attach filial, city and neighbourhood data. Cost center rows without
			// a matching filial record still appear, with those columns null.
			bufSql.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			bufSql.append(bufOrder);

			// The calls to last, first and beforeFirst below need a scrollable result set from
			// Conexao.executeQuery.
			rs = Conexao.executeQuery(st, bufSql.toString());

			// Stays null when the query returns no rows. Every read below checks for null before
			// using it.
			arrayValoresCentroCusto arrayContas = null;

			if (rs.next()) {
				maiorNivel = 0;
				rs.last();

				// After last, getRow is the row count, which sizes the accumulator.
				int qtdeLinhas = rs.getRow();
				// The accumulator has one slot per returned row. Parents that are not among the
				// rows also take a slot.
				arrayContas = new arrayValoresCentroCusto(qtdeLinhas);

				rs.first();
				do {
					// Obtém o maior nível entre as contas retornadas
					if (rs.getInt("nivelCentroCusto") > maiorNivel) {
						maiorNivel = rs.getInt("nivelCentroCusto");
					}
				} while (rs.next());

				// The chosen level, read from the combo, marks the boundary between the two
				// roll-up loops below.
				int nivel = Integer.parseInt(this.getFiltroCombo(FILTRO_NIVEL).toString());

				// Rolls values up from the deepest level to level 1, in descending order, in two
				// loops: the levels below the chosen one first, then the chosen level up to level 1.
				// On pass i every row at level i adds its query values to its own slot and then
				// adds its slot total into its parent. The order matters because a parent must
				// already hold its children's totals before it is added to the grandparent.
				for (int i = maiorNivel; i > nivel; i--) {
					// Example: row 9 at level 3 (parent 5, planned 10), row 5 at level 2 (parent
					// 2, planned 4), row 2 at level 1 (planned 0). Pass 3 gives slot 9 = 10 and
					// slot 5 = 10. Pass 2 gives slot 5 = 14 and slot 2 = 14. Pass 1 adds 0, so
					// slot 2 stays 14.
					rs.first();

					// Percorre a consulta linha por linha até o final
					do {
						// Caso o nível da conta for igual ao nível deste ponto
						if (rs.getInt("nivelCentroCusto") == i) {
							// Insere os valores da conta no array de valores
							arrayContas.somaValorConta(
							        rs.getInt("reduzidoCentroCusto"),
							        rs.getFloat("valorPrevisto"),
							        rs.getFloat("valorRealizado"));

							// Verifica se a conta que está sendo alterada possui conta pai
							if (rs.getInt("paiCentroCusto") > 0) {
								// Insere os valores da conta atual na conta pai
								arrayContas.somaValorConta(
								        rs.getInt("paiCentroCusto"),
								        rs.getInt("reduzidoCentroCusto"));
							}
						}
					} while (rs.next());
				}

				// Percorre do nível escolhido até o primeiro, depois dos níveis mais profundos
				for (int i = nivel; i > 0; i--) {
					// A parent code of 0, which getInt also returns for a null pai, means a
					// top-level cost center, so nothing is passed further up.
					rs.first();

					// Percorre a consulta linha por linha até o final
					do {
						// Caso o nível da conta for igual ao nível deste ponto
						if (rs.getInt("nivelCentroCusto") == i) {
							// Insere os valores da conta no array de valores
							arrayContas.somaValorConta(
							        rs.getInt("reduzidoCentroCusto"),
							        rs.getFloat("valorPrevisto"),
							        rs.getFloat("valorRealizado"));

							// Verifica se a conta que está sendo alterada possui conta pai
							if (rs.getInt("paiCentroCusto") > 0) {
								// Insere os valores da conta atual na conta pai
								arrayContas.somaValorConta(
								        rs.getInt("paiCentroCusto"),
								        rs.getInt("reduzidoCentroCusto"));
							}
						}
					} while (rs.next());
				}
			}

			// posCampoReduzidoRelatorio is the index of reduzidoCentroCusto in camposRelatorio.
			// Each row uses that column to find its slot in the accumulator.
			rs.first();
			int posCampoReduzidoRelatorio = 0;

			for (int i = 0; i < camposRelatorio.length; i++) {
				if (camposRelatorio[i].equals("reduzidoCentroCusto")) {
					posCampoReduzidoRelatorio = i;
					break;
				}
			}

			// beforeFirst lets the while loop below start at the first row.
			rs.beforeFirst();
			ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);

			while (rs.next()) {
				// Rows deeper than the chosen level are left out, but their values are already
				// included in their ancestors through the roll-up.
				if (rs.getInt("nivelCentroCusto") <= Integer.parseInt(this.getFiltroCombo(
				        FILTRO_NIVEL).toString())) {
					Object[] linha = new Object[camposRelatorio.length];

					for (int i = 0; i < camposRelatorio.length; i++) {
						// The value columns come from the accumulator, not from the query's SUM,
						// so a parent shows its own amount plus all of its descendants.
						if (camposRelatorio[i].equals("valorPrevisto")) {
							if (arrayContas != null) {
								linha[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorPrevistoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							}
						} else if (camposRelatorio[i].equals("valorRealizado")) {
							if (arrayContas != null) {
								linha[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorRealizadoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							}
						} else if (camposRelatorio[i].equals("valorDiferenca")) {
							if (arrayContas != null) {
								linha[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorDiferencaConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							}
						} else if (camposRelatorio[i].equals("totalPrevisto")) {
							// The total columns are filled only on level-1 rows and stay null
							// elsewhere. Summing them over all rows counts each tree's total once.
							if (arrayContas != null && rs.getInt("nivelCentroCusto") == 1) {
								linha[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorPrevistoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							}
						} else if (camposRelatorio[i].equals("totalRealizado")) {
							if (arrayContas != null && rs.getInt("nivelCentroCusto") == 1) {
								linha[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorRealizadoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							}
						} else if (camposRelatorio[i].equals("totalDiferenca")) {
							if (arrayContas != null && rs.getInt("nivelCentroCusto") == 1) {
								linha[modelo.findColumn(camposRelatorio[i])] = arrayContas.getValorDiferencaConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							}
						} else if (camposRelatorio[i].equals("valorPrevistoComSinal")) {
							// The signed columns keep the value when operacaoCentroCusto is "A" in
							// any case. Otherwise, including when it is null, they negate it. A
							// zero is left as is, which avoids a negative zero.
							Float aux = new Float(0);
							if (arrayContas != null) {
								aux = arrayContas.getValorPrevistoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							}
							if (rs.getString("operacaoCentroCusto") != null && rs.getString("operacaoCentroCusto").equalsIgnoreCase("A")) {
								linha[modelo.findColumn(camposRelatorio[i])] = aux;
							} else {
								if (aux.floatValue() != 0) {
									linha[modelo.findColumn(camposRelatorio[i])] = aux * -1;
								} else {
									linha[modelo.findColumn(camposRelatorio[i])] = aux;
								}
							}
						} else if (camposRelatorio[i].equals("valorRealizadoComSinal")) {
							Float aux = new Float(0);
							if (arrayContas != null) {
								aux = arrayContas.getValorRealizadoConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							}
							if (rs.getString("operacaoCentroCusto") != null && rs.getString("operacaoCentroCusto").equalsIgnoreCase("A")) {
								linha[modelo.findColumn(camposRelatorio[i])] = aux;
							} else {
								if (aux.floatValue() != 0) {
									linha[modelo.findColumn(camposRelatorio[i])] = aux * -1;
								} else {
									linha[modelo.findColumn(camposRelatorio[i])] = aux;
								}
							}
						} else if (camposRelatorio[i].equals("valorDiferencaComSinal")) {
							Float aux = new Float(0);
							if (arrayContas != null) {
								aux = arrayContas.getValorDiferencaConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							}
							if (rs.getString("operacaoCentroCusto") != null && rs.getString("operacaoCentroCusto").equalsIgnoreCase("A")) {
								linha[modelo.findColumn(camposRelatorio[i])] = aux;
							} else {
								if (aux.floatValue() != 0) {
									linha[modelo.findColumn(camposRelatorio[i])] = aux * -1;
								} else {
									linha[modelo.findColumn(camposRelatorio[i])] = aux;
								}
							}
						} else if (camposRelatorio[i].equals("percDiferenca")) {
							// The percentage is (planned - realized) / planned * 100, rounded to
							// two places, and 0 when the planned value is 0.
							if (arrayContas != null) {
								linha[modelo.findColumn(camposRelatorio[i])] = arrayContas.getPercDiferencaConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
							}
						} else if (camposRelatorio[i].equals("tipoLancamento")) {
							if (rs.getString(camposRelatorio[i]) != null) {
								linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoLancamentoCaixa(rs.getString(camposRelatorio[i]));
							} else {
								linha[modelo.findColumn(camposRelatorio[i])] = null;
							}
						} else {
							// Columns not computed above are copied from the result set by label.
							linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
						}
					}
					modelo.addLine(linha);
				}
			}

			// An empty model shows a warning instead of loading a layout.
			if (modelo.getRowCount() > 0) {
				StringBuilder buf = new StringBuilder();
				buf.delete(0, buf.length());
				// The layout XML is found by the same module code that getModuloAcesso returns for
				// this report type.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				if (this.tipoRelatorio == RelatorioPrevistoRealizadoCentroCusto.TIPO_DIARIO) {
					buf.append(this.getModuloAcesso(RelatorioPrevistoRealizadoCentroCusto.TIPO_DIARIO));
				} else {
					buf.append(this.getModuloAcesso(RelatorioPrevistoRealizadoCentroCusto.TIPO_MENSAL));
				}

				rs = Conexao.executeQuery(st, buf.toString());

				// When no layout row exists, the button is re-enabled and no message is shown.
				if (rs.next()) {
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1f);
					// Closing the preview clears the panel and re-enables the print button. While
					// the preview is open the button stays disabled.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					// These parameters carry the chosen filters to the layout as text. Multi-value
					// filters are joined with ", " and are empty when nothing was selected. The
					// filial falls back to Variaveis.filialPadrao.
					Map<String, Object> parametros = new HashMap<String, Object>();
					parametros.put(FILTRO_DATA, this.getFiltroData(FILTRO_DATA));
					parametros.put(FILTRO_MES, this.getFiltroCombo(FILTRO_MES));
					parametros.put(FILTRO_ANO, this.getFiltroData(FILTRO_ANO));
					parametros.put(FILTRO_CAMPO_DATA, this.getFiltroCombo(FILTRO_CAMPO_DATA));
					parametros.put(FILTRO_NIVEL, this.getFiltroCombo(FILTRO_NIVEL));

					buf.delete(0, buf.length());
					if (filiais != null) {
						for (int i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if (i < filiais.length - 1) {
								buf.append(", ");
							}
						}
					}

					parametros.put(FILTRO_FILIAL_CENTRO_CUSTO,
							Funcoes.textoVazio(buf.toString()) ? Variaveis.filialPadrao
							        : buf.toString());

					buf.delete(0, buf.length());
					if (usuario != null) {
						for (int i = 0; i < usuario.length; i++) {
							buf.append(usuario[i]);
							if (i < usuario.length - 1) {
								buf.append(", ");
							}
						}
					}

					parametros.put(FILTRO_USUARIO, buf.toString());

					buf.delete(0, buf.length());
					if (centrocusto != null) {
						for (int i = 0; i < centrocusto.length; i++) {
							buf.append(centrocusto[i]);
							if (i < centrocusto.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put(FILTRO_CENTRO_CUSTO, buf.toString());

					buf.delete(0, buf.length());
					if (origem != null) {
						for (int i = 0; i < origem.length; i++) {
							buf.append(origem[i]);
							if (i < origem.length - 1) {
								buf.append(", ");
							}
						}
					}

					parametros.put(FILTRO_ORIGEM, buf.toString());

					// The layout is filled from the grid model built above, not from a result set.
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);

					this.panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				this.habilitaBotaoImprimir(true);
			}
		} catch (Exception ex) {
			// Any exception, from SQL, parsing or the generator, is shown through ErrorLogger and
			// re-enables the button. The statement is closed in finally in every case.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			Conexao.fecharStatement(st);
		}

		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Retorna o acesso ao módulo conforme tipo do relatório
	 *
	 * @param tipoRelatorio int : TIPO_DIARIO | TIPO_MENSAL
	 * @return long "acesso"
	 */
	public static long getModuloAcesso(int tipoRelatorio) {
		// Static code lookup. Any value other than the two report types falls back to the daily
		// code.
		if (tipoRelatorio == RelatorioPrevistoRealizadoCentroCusto.TIPO_DIARIO) {
			return Long.parseLong("0850920100");
		} else if (tipoRelatorio == RelatorioPrevistoRealizadoCentroCusto.TIPO_MENSAL) {
			return Long.parseLong("0850920200");
		} else {
			return Long.parseLong("0850920100"); // diario
		}
	}

	/**
	 * Retorna o acesso ao módulo configurar conforme tipo do relatório
	 *
	 * @param tipoRelatorio int : TIPO_DIARIO | TIPO_MENSAL
	 * @return long "acesso"
	 */
	public long getConfigurarAcesso(int tipoRelatorio) {
		// Codes for the configuration module. An unknown type falls back to the daily code, as in
		// getModuloAcesso.
		if (tipoRelatorio == RelatorioPrevistoRealizadoCentroCusto.TIPO_DIARIO) {
			return Long.parseLong("0850920101");
		} else if (tipoRelatorio == RelatorioPrevistoRealizadoCentroCusto.TIPO_MENSAL) {
			return Long.parseLong("0850920201");
		} else {
			return Long.parseLong("0850920101"); // diario
		}
	}

	/**
	 * Classe que controla os valores dos centros de custo e faz o
	 * calculo para o relatório
	 */
	public class arrayValoresCentroCusto {
		// Atributos
		private Integer reduzidoCentroCusto[] = null;
		/**
		 * All five arrays are parallel: slot i holds a cost center key in reduzidoCentroCusto[i]
		 * and its values in the others. A null key marks a free slot, and slots are filled from
		 * index 0 in order of first use.
		 */
		private Float	valorPrevistoConta[] = null;
		private Float	valorRealizadoConta[] = null;
		private Float	valorDiferencaConta[] = null;
		private Float	percDiferencaConta[] = null;

		/**
		 * Construtor que inicializa os arrays de acordo com o tamanho necessário
		 * @param tamanho Integer
		 */
		public arrayValoresCentroCusto(Integer tamanho) {
			// The size is fixed here and never grows. Difference and percentage are recomputed on
			// every write, so they always match the stored planned and realized values.
			reduzidoCentroCusto = new Integer[tamanho];
			valorPrevistoConta = new Float[tamanho];
			valorRealizadoConta = new Float[tamanho];
			valorDiferencaConta = new Float[tamanho];
			percDiferencaConta = new Float[tamanho];
		}

		/**
		 * Insere valores de uma conta em uma posição específica do array
		 * @param posicao int
		 * @param reduzidoCentroCusto int
		 * @param valorPrevistoConta float
		 * @param valorRealizadoConta float
		 */
		public void setContaValoresPosicao(int posicao, int reduzidoCentroCusto, float valorPrevistoConta, float valorRealizadoConta) {
			// The difference is planned minus realized. For example, planned 200 and realized 150
			// give a difference of 50 and a percentage of 25.0, while realized 250 gives -50 and
			// -25.0. Planned 0 gives a percentage of 0.
			this.reduzidoCentroCusto[posicao] = reduzidoCentroCusto;
			this.valorPrevistoConta[posicao] = valorPrevistoConta;
			this.valorRealizadoConta[posicao] = valorRealizadoConta;

			this.valorDiferencaConta[posicao] = valorPrevistoConta - valorRealizadoConta;
			if (valorPrevistoConta != 0) {
				this.percDiferencaConta[posicao] = new Float(Funcoes.arredondar(this.valorDiferencaConta[posicao].floatValue()
				        / this.valorPrevistoConta[posicao].floatValue()
				        * 100f,
						2));
			} else {
				this.percDiferencaConta[posicao] = 0f;
			}
		}

		/**
		 * Insere valores em uma conta específica que existe dentro do array
		 * @param reduzidoCentroCusto int
		 * @param valorPrevistoConta float
		 * @param valorRealizadoConta float
		 */
		public void setValorConta(int reduzidoCentroCusto, float valorPrevistoConta, float valorRealizadoConta) {
			// Procura no array se já existe a conta inserida
			for (int i = 0; i < this.reduzidoCentroCusto.length; i++) {
				// The lookup scans every slot linearly, so each roll-up pass costs one scan per
				// row it touches.
				if (this.reduzidoCentroCusto[i] != null && this.reduzidoCentroCusto[i].equals(reduzidoCentroCusto)) {
					// Insere os valores na conta em que foi encontrada
					this.valorPrevistoConta[i] = valorPrevistoConta;
					this.valorRealizadoConta[i] = valorRealizadoConta;

					this.valorDiferencaConta[i] = valorPrevistoConta - valorRealizadoConta;
					if (valorPrevistoConta != 0) {
						this.percDiferencaConta[i] = new Float(Funcoes.arredondar(this.valorDiferencaConta[i].floatValue()
						        / this.valorPrevistoConta[i].floatValue()
						        * 100f,
								2));
					} else {
						this.percDiferencaConta[i] = 0f;
					}

					return;
				}
			}

			// Se não encontrar a conta, insere na próxima posição vazia no array
			for (int i = 0; i < this.reduzidoCentroCusto.length; i++) {
				// If the key is absent and no slot is free, the method returns without storing
				// anything.
				if (this.reduzidoCentroCusto[i] == null) {
					setContaValoresPosicao(i, reduzidoCentroCusto, valorPrevistoConta, valorRealizadoConta);
					return;
				}
			}
		}

		/**
		 * Retorna o valorPrevistoConta de uma conta específica
		 * @param reduzidoCentroCusto int
		 * @return Float
		 */
		public Float getValorPrevistoConta(int reduzidoCentroCusto) {
			// An unknown key yields 0, so the first somaValorConta on a new key starts its sum
			// from 0. The other lookups by key behave the same way.
			for (int i = 0; i < this.reduzidoCentroCusto.length; i++) {
				if (this.reduzidoCentroCusto[i] != null &&
				        this.reduzidoCentroCusto[i].intValue() == reduzidoCentroCusto) {
					return this.valorPrevistoConta[i];
				}
			}

			return new Float(0);
		}

		/**
		 * Retorna o valorRealizadoConta de uma conta específica
		 * @param reduzidoCentroCusto int
		 * @return Float
		 */
		public Float getValorRealizadoConta(int reduzidoCentroCusto) {
			for (int i = 0; i < this.reduzidoCentroCusto.length; i++) {
				if (this.reduzidoCentroCusto[i] != null &&
				        this.reduzidoCentroCusto[i].intValue() == reduzidoCentroCusto) {
					return this.valorRealizadoConta[i];
				}
			}

			return new Float(0);
		}

		/**
		 * Retorna o valorDiferencaConta de uma conta específica
		 * @param reduzidoCentroCusto int
		 * @return Float
		 */
		public Float getValorDiferencaConta(int reduzidoCentroCusto) {
			for (int i = 0; i < this.reduzidoCentroCusto.length; i++) {
				if (this.reduzidoCentroCusto[i] != null &&
				        this.reduzidoCentroCusto[i].intValue() == reduzidoCentroCusto) {
					return this.valorDiferencaConta[i];
				}
			}

			return new Float(0);
		}

		/**
		 * Retorna o percDiferencaConta de uma conta específica
		 * @param reduzidoCentroCusto int
		 * @return Float
		 */
		public Float getPercDiferencaConta(int reduzidoCentroCusto) {
			for (int i = 0; i < this.reduzidoCentroCusto.length; i++) {
				if (this.reduzidoCentroCusto[i] != null &&
				        this.reduzidoCentroCusto[i].intValue() == reduzidoCentroCusto) {
					return this.percDiferencaConta[i];
				}
			}

			return new Float(0);
		}

		/**
		 * Soma à conta os valores de sua conta filha
		 * @param reduzidoCentroCusto int
		 * @param reduzidoFilho int
		 */
		public void somaValorConta(int reduzidoCentroCusto, int reduzidoFilho) {
			// Adds the child's current slot totals to the parent. The child must already have
			// received its own values in the same pass; otherwise the parent gets only what the
			// child held before.
			setValorConta(
			        reduzidoCentroCusto,
			        getValorPrevistoConta(reduzidoCentroCusto)
			                + getValorPrevistoConta(reduzidoFilho),
			        getValorRealizadoConta(reduzidoCentroCusto)
			                + getValorRealizadoConta(reduzidoFilho));
		}

		/**
		 * Soma valores de uma conta específica a valores inseridos
		 * @param reduzidoCentroCusto int
		 * @param valorPrevistoAdicionar float
		 * @param valorRealizadoAdicionar float
		 */
		public void somaValorConta(int reduzidoCentroCusto,
		        float valorPrevistoAdicionar,
		        float valorRealizadoAdicionar) {
			// Adds the row's query values to whatever the slot already holds. A key seen for the
			// first time takes a free slot.
			setValorConta(reduzidoCentroCusto,
					getValorPrevistoConta(reduzidoCentroCusto) + valorPrevistoAdicionar,
					getValorRealizadoConta(reduzidoCentroCusto) + valorRealizadoAdicionar);
		}

		/**
		 * Retorna o reduzidoCentroCusto de uma posição específica
		 * @param posicao int
		 * @return Integer
		 */
		public Integer getContaPosicao(int posicao) {
			// The accessors by position read a slot directly. They return null for an unused slot
			// and throw ArrayIndexOutOfBoundsException outside the array.
			return this.reduzidoCentroCusto[posicao];
		}

		/**
		 * Retorna o valorPrevistoConta de uma posição específica
		 * @param posicao int
		 * @return Float
		 */
		public Float getValorPrevistoPosicao(int posicao) {
			return this.valorPrevistoConta[posicao];
		}

		/**
		 * Retorna o valorRealizadoConta de uma posição específica
		 * @param posicao int
		 * @return Float
		 */
		public Float getValorRealizadoPosicao(int posicao) {
			return this.valorRealizadoConta[posicao];
		}

		/**
		 * Retorna o valorDiferencaConta de uma posição específica
		 * @param posicao int
		 * @return Float
		 */
		public Float getValorDiferencaPosicao(int posicao) {
			return this.valorDiferencaConta[posicao];
		}

		/**
		 * Retorna o percDiferencaConta de uma posição específica
		 * @param posicao int
		 * @return Float
		 */
		public Float getPercDiferencaPosicao(int posicao) {
			return this.percDiferencaConta[posicao];
		}

	}

	/**
	 * Busca as contas acima das inseridas no ArrayList, se houver alguma
	 * @param planos ArrayList<Integer>
	 * @return ArrayList<Integer>
	 */
	private ArrayList<Integer> getCentrosAcima(ArrayList<Integer> planos) {
		// Walks upward one level per round. Each round asks centrocusto for the ccu_pai of the
		// current keys, and the new parents become the next round's keys. The walk ends when the
		// query returns no rows, finds no new parent, or throws SQLException. Example: [9] gives
		// [5], then [2], then a null parent, so the result is [5, 2].
		Statement st = Conexao.getStatement();

		ArrayList<Integer> resultado = new ArrayList<Integer>();
		StringBuilder planosSql = null;
		StringBuilder buf = null;

		// Se o array de centro de custos não estiver vazio, faz a busca
		while ((planos != null)) {
			// Monta o texto com os códigos das contas
			planosSql = new StringBuilder();
			for (int i = 0; i < planos.size() && planos != null; i++) {
				planosSql.append(planos.get(i));

				if (i < planos.size() - 1) {
					planosSql.append(", ");
				}
			}

			// Monta o SELECT
			buf = new StringBuilder();
			buf.append(" select ccu_pai ");
			buf.append("   from centrocusto ");
			// The search is limited to Variaveis.filialPadrao, the same filial as the cost center
			// pick list.
			buf.append("  where ccu_reduzido IN (").append(planosSql).append(") ");
			buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);

			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());

				if (planos != null) {
					planos.clear();
				}

				// Insere as novas contas obtidas no ArrayList
				if (rs.next()) {
					do {
						// A key enters resultado at most once, so each round follows only new
						// keys, and the loop ends even if parents repeat.
						if (rs.getString("ccu_pai") != null &&
						        !resultado.contains(rs.getInt("ccu_pai"))) {
							resultado.add(Integer.valueOf(rs.getInt("ccu_pai")));

							if (planos != null) {
								planos.add(Integer.valueOf(rs.getInt("ccu_pai")));
							}
						}
					} while (rs.next());
				} else {
					planos = null;
				}
			} catch (SQLException e) {
				// A query failure stops the walk and keeps whatever was found so far.
				break;
			}

			// Se não houver contas existentes nesta lista, termina a execução do
			// método
			if (planos != null) {
				if (planos.size() == 0) {
					planos = null;
				}
			}
		}

		// This method uses its own statement, separate from the one imprimirPressionado holds, and
		// closes it here.
		Conexao.fecharStatement(st);

		// The caller treats null as "nothing to add", so an empty result is returned as null.
		if (resultado.size() == 0) {
			return null;
		}

		return resultado;
	}

	/**
	 * Busca as contas abaixo das inseridas no ArrayList, se houver alguma
	 * @param planos ArrayList<Integer>
	 * @return ArrayList<Integer>
	 */
	private ArrayList<Integer> getCentrosAbaixo(ArrayList<Integer> planos) {
		// Walks downward breadth-first. Each round asks for the cost centers whose ccu_pai is in
		// the current list, and those become the next round's list. Example: [5] with children 9
		// and 10, where 9 has child 12, gives [9, 10, 12].
		Statement st = Conexao.getStatement();

		ArrayList<Integer> resultado = new ArrayList<Integer>();
		StringBuilder planosSql = null;
		StringBuilder buf = null;

		// Se o array de centro de custos não estiver vazio, faz a busca
		while ((planos != null)) {
			// Monta o texto com os códigos das contas
			planosSql = new StringBuilder();
			for (int i = 0; i < planos.size() && planos != null; i++) {
				planosSql.append(planos.get(i));

				if (i < planos.size() - 1) {
					planosSql.append(", ");
				}
			}

			// Monta o SELECT
			buf = new StringBuilder();
			buf.append(" select ccu_reduzido ");
			buf.append("   from centrocusto ");
			// Children are matched by ccu_pai within Variaveis.filialPadrao only.
			buf.append("  where ccu_pai IN (").append(planosSql).append(") ");
			buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);

			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());

				if (planos != null) {
					planos.clear();
				}

				// Insere as novas contas obtidas no ArrayList
				if (rs.next()) {
					do {
						// A code already in resultado is skipped, so no cost center is queried
						// twice and the rounds end once no new child appears.
						if (rs.getString("ccu_reduzido") != null &&
						        !resultado.contains(rs.getInt("ccu_reduzido"))) {
							resultado.add(Integer.valueOf(rs.getInt("ccu_reduzido")));

							if (planos != null) {
								planos.add(Integer.valueOf(rs.getInt("ccu_reduzido")));
							}
						}
					} while (rs.next());
				} else {
					planos = null;
				}
			} catch (SQLException e) {
				// A query failure ends the walk. The descendants found before it are still
				// returned.
				break;
			}

			// Se não houver contas existentes nesta lista, termina a execução do
			// método
			if (planos != null) {
				if (planos.size() == 0) {
					planos = null;
				}
			}
		}

		Conexao.fecharStatement(st);

		// No descendants found means null, which the caller skips.
		if (resultado.size() == 0) {
			return null;
		}

		return resultado;
	}

}
