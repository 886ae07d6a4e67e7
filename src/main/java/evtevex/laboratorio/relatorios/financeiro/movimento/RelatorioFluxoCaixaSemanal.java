/*
 * Builds a weekly cash-flow report for one month, aggregated either by chart of accounts or by
 * cost center depending on the constructor argument. The constructor sets up the filter widgets
 * and reads the deepest account level to fill the level combo. imprimirPressionado validates the
 * filters, splits the month into five date ranges and runs one aggregation query per range. It
 * then rolls child values up into their parents, fills a grid model with one row per account at or
 * above the selected level, adds an opening balance and hands the model to Gerador with a layout
 * read from relatoriosistema. Cost-center SQL is produced by renaming identifiers in the
 * chart-of-accounts SQL.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RelatorioFluxoCaixaSemanal extends FrmRelPadrao implements ImprimirRelatorioListener
{

	/**
	 * Filter keys; the same strings are reused as the parameter names passed to the report
	 * generator.
	 */
	private final String FILTRO_FILIAL_CONTA     = "filtroFilialConta"      ;
	private final String FILTRO_USUARIO          = "filtroUsuario"          ;
	private final String FILTRO_MES_LANCAMENTO   = "filtroMesLancamento"    ;
	private final String FILTRO_ANO_LANCAMENTO   = "filtroAnoLancamento"    ;
	private final String FILTRO_NIVEL            = "filtroNivel"            ;
	private final String FILTRO_DATAS            = "filtroDatas"            ;
	private final String FILTRO_ORIGEM           = "filtroOrigem"           ;
	private final String[] MESES = ConstantesGerais.MESES_ANO;

	/**
	 * Columns of the grid model. The row builder dispatches on each name's prefix (dataN, valorN,
	 * valorComSinalN, somatorioN, somatorioComSinalN, somaTotalN), so numbered suffixes must stay
	 * one digit, except data10. Each numbered group must also match the five periods and ten
	 * dates.
	 */
	private static final String[] camposRelatorio = ArraysUtil.concatenar(
			Constantes.CAMPOS_FILIAL,
			new String[] {
			//planoconta
			 "descricaoConta"            ,
			 "reduzidoConta"             ,
			 "tipoConta"                 ,
			 "data1"                     ,
			 "data2"                     ,
			 "data3"                     ,
			 "data4"                     ,
			 "data5"                     ,
			 "data6"                     ,
			 "data7"                     ,
			 "data8"                     ,
			 "data9"                     ,
			 "data10"                    ,
			 "valor1"                    ,
			 "valor2"                    ,
			 "valor3"                    ,
			 "valor4"                    ,
			 "valor5"                    ,
			 "somatorio1"                ,
			 "somatorio2"                ,
			 "somatorio3"                ,
			 "somatorio4"                ,
			 "somatorio5"                ,
			 "valorComSinal1"            ,
			 "valorComSinal2"            ,
			 "valorComSinal3"            ,
			 "valorComSinal4"            ,
			 "valorComSinal5"            ,
			 "somatorioComSinal1"        ,
			 "somatorioComSinal2"        ,
			 "somatorioComSinal3"        ,
			 "somatorioComSinal4"        ,
			 "somatorioComSinal5"        ,
			 "valorSaldoInicial"         ,
			 "somaTotal1"                ,
			 "somaTotal2"                ,
			 "somaTotal3"                ,
			 "somaTotal4"                ,
			 "somaTotal5"                
		}
	);

	/**
	 * Labels of the date-field combo; the selected index picks the column at the same position in
	 * CAMPOSDATABANCO, so both arrays must keep the same order and length.
	 */
	private final String[] CAMPOSDATA     = {
			"Vencimento",
			"Competência",
			"Emissão",
			"Conciliação",
	};
	
	/**
	 * lanctocaixa columns compared against each period's range and against the opening-balance
	 * cutoff.
	 */
	private final String[] CAMPOSDATABANCO = {
			"lcx_vencimento",
			"lcx_competencia",
			"lcx_datahora",
			"lcx_conciliacao"
	};
	
	/**
	 * Selects which hierarchy is aggregated: planoconta or centrocusto.
	 */
	public static final int TIPO_PLANOCONTA    = 0;
	public static final int TIPO_CENTROCUSTO   = 1;
	
	private int tipoRelatorio                  = TIPO_PLANOCONTA;

	/**
	 * Number of date ranges per month. Each range consumes two of the ten boundary dates, and
	 * ArrayDados sizes its value arrays with it.
	 */
	private int QTDE_PERIODOS                  = 5;
	/**
	 * Set when the level query yields zero levels; imprimirPressionado then refuses to run.
	 */
	private boolean naoHaPlanosCentros         = false;

	public RelatorioFluxoCaixaSemanal(int tipoRelatorio)
    {
		this.tipoRelatorio = tipoRelatorio;

		if (tipoRelatorio == TIPO_PLANOCONTA)
		{
			montaBarraDescricao("<html>Relatório de Fluxo de Caixa Semanal por <br>Plano de Contas</html>", "Acumulado das movimentações nas contas por semana", "relatorios/rel_fluxo_caixa_semanal_plano.jpg");
		}
		else
		{
			montaBarraDescricao("<html>Relatório de Fluxo de Caixa Semanal por <br>Centro de Custo</html>", "Acumulado das movimentações nos centros de custo por semana", "relatorios/rel_fluxo_caixa_semanal_centro-de-custo.jpg");			
		}

		// Registers this instance as the ImprimirRelatorioListener of the form.
		adicionaRelatorioListener(this);
		adicionaItemFiltro(FILTRO_FILIAL_CONTA   , "Filial"            , "filiais_postocoleta" , "", 1, new String[]{"fil_codigo",  "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_USUARIO        , "Usuário"           , "usuario"        , " usr_inativo = false ", 1, new String[]{"usr_codigo",  "usr_nome"}      , new String[]{"Código", "Nome"     }, new int[]{70, 0});
		// Origin choices are limited to those of the default filial.
		adicionaItemFiltro(FILTRO_ORIGEM         , "Origem"            , "origemplanocusto", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"opc_codigo",  "opc_descricao", "opc_padrao"},new String[]{"Código", "Descrição", "Padrão"}, new int[]{70, 0, 50});

		try
		{
			String selectNivel = "";
			if (this.tipoRelatorio == TIPO_PLANOCONTA)
			{
				selectNivel = "select max(plc_nivel) as qtde from planoconta ";
			}
			else
			{
				selectNivel = "select max(ccu_nivel) as qtde from centrocusto ";
			}
			// max returns SQL null on an empty table, and getInt turns that into 0, which gives an
			// empty level array and sets naoHaPlanosCentros.
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), selectNivel);
			if (rs.next())
			{
				// Levels are listed as 1..max; for example, max 4 gives {1, 2, 3, 4}.
				Integer[] arrayNiveis = new Integer[rs.getInt("qtde")];
				for (int i = 1; i<=rs.getInt("qtde"); i++)
				{
					arrayNiveis[i - 1] = i;
				}
				
				if (tipoRelatorio == TIPO_PLANOCONTA)
				{
					// Default index qtde - 1 preselects the deepest level, so every account is
					// shown unless the user narrows it.
					adicionaFiltroCombo(FILTRO_NIVEL          , "Nível Plano"    , arrayNiveis, rs.getInt("qtde") - 1);
				}
				else
				{
					adicionaFiltroCombo(FILTRO_NIVEL          , "Nível"    , arrayNiveis, rs.getInt("qtde") - 1);
				}
				
				if (arrayNiveis.length == 0)
				{
					naoHaPlanosCentros = true;
				}
			}
		}
		catch (Exception ex)
		{
			// On failure the flag stays false and the form still opens.
			ErrorLogger.mostraMensagem(this, "Não foi possível identificar os níveis. " + ex.getMessage(), ex.getStackTrace());
		}
		
		Calendar dataAtual = Calendar.getInstance();
		adicionaFiltroCombo(FILTRO_DATAS         , "Campo Data"  , CAMPOSDATA, 0);
		// Calendar.MONTH is zero-based and is used directly as the combo index;
		// imprimirPressionado adds 1 back when it builds the base date.
		adicionaFiltroCombo(FILTRO_MES_LANCAMENTO, "Mês Compet."  , MESES, dataAtual.get(Calendar.MONTH));
		adicionaFiltroNumero(FILTRO_ANO_LANCAMENTO, "Ano Compet."  , 4);
		setFiltroNumero(FILTRO_ANO_LANCAMENTO, String.valueOf(dataAtual.get(Calendar.YEAR)));
		
		// Both codes come from the same report type, with the fallback rules of the two getters
		// below.
		setModuloConfigurar(getConfigurarAcesso(this.tipoRelatorio));
		setModuloAcesso(getModuloAcesso(this.tipoRelatorio));
		setCamposConfigurador(camposRelatorio);
	}

	/**
	 * Runs when printing is requested. Early exits and failures re-enable the print button. After
	 * a successful run the button is re-enabled only by the preview's close action.
	 */
	@Override
	public void imprimirPressionado() 
	{
		Statement st = Conexao.getStatement();
		String[] origem = null;
		String whereAux = "";
		// Refuses to run when the constructor found no levels.
		if (this.naoHaPlanosCentros)
		{
			Funcoes.mensagem(this, "Não há " + (tipoRelatorio == TIPO_PLANOCONTA ? "planos de contas" : "centros de custo") + " cadastrados.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		else 
		{		
			// Only the first key column (index 0) of each selected filial is used.
			String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_CONTA, 0);
			String filAux = "";
			// At most one filial is accepted, so filAux ends up matching a single code.
			if (filiais != null && filiais.length > 1)
			{
				Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório. ", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
			else if (getFiltroNumero(FILTRO_ANO_LANCAMENTO).equals(""))
			{
				Funcoes.mensagem(this, "Insira um ano de competência. ", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}

			// The wait cursor is reset at the end of the method; the early returns above happen
			// before it is set.
			setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
			try
			{
				ResultSet rs;
				// The month index is incremented by 1 and not zero-padded: March 2024 gives
				// "2024-3-01", which the database casts to a date.
				String dataBase = getFiltroNumero(FILTRO_ANO_LANCAMENTO).toString() + "-" + (getFiltroComboIndice(FILTRO_MES_LANCAMENTO) + 1) + "-01";
				String selectData = "";
				// Ten boundary dates from the first of the month: days 1, 6, 7, 12, 13, 18, 19,
				// 24, 25 and the last day. Paired up, they form the inclusive ranges 1–6, 7–12,
				// 13–18, 19–24 and 25–end.
				selectData += ("select  date_trunc('month', cast('" + dataBase + "' as date)) as semana1 ");
				selectData += ("       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '5 day' as semana2 ");
				selectData += ("       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '6 day' as semana3 ");
				selectData += ("       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '11 day' as semana4 ");
				selectData += ("       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '12 day' as semana5 ");
				selectData += ("       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '17 day' as semana6 ");
				selectData += ("       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '18 day' as semana7 ");
				selectData += ("       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '23 day' as semana8 ");
				selectData += ("       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '24 day' as semana9 ");
				// Adding one month and subtracting one day gives the last day of any month length.
				selectData += ("       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '1 month' - interval '1 day' as semana10 ");

				rs = Conexao.executeQuery(st, selectData);
				String[] arraySemanas = new String[10];
				if (rs.next())
				{
					for (int j = 1; j<=10; j++)
					{
						arraySemanas[j-1] = rs.getString("semana" + j);
					}
				}
				
				// With no filial chosen, the default filial is used.
				if (filiais == null || filiais.length == 0)
				{
					filAux += " = " + Variaveis.filialPadrao;
				}
				else
				{
					filAux += " in (";
					for (int j = 0; j<filiais.length; j++)
					{
						filAux += filiais[j];
						if (j<filiais.length-1)
						{
							filAux += ", ";
						}
					}
					filAux += ")";
				}
				// qtdePlanos sizes arrayDados with one slot per account row of each period query.
				// maxNivel is the deepest level within the chosen filial, which can be lower than
				// the global maximum used for the combo.
				int qtdePlanos = 0;
				int maxNivel = 0;
				String selectAux = "";
				selectAux += "select count(1) as qtde ";
				if (tipoRelatorio == TIPO_PLANOCONTA)
				{
					selectAux += "  from planoconta plc where plc.fil_codigo  ";
				}
				else
				{
					selectAux += "  from centrocusto ccu where ccu.fil_codigo  ";
				}
				selectAux += filAux + " ";
				rs = Conexao.executeQuery(st, selectAux);
				if (rs.next())
				{
					qtdePlanos = rs.getInt("qtde");
				}

				selectAux = "";
				if (tipoRelatorio == TIPO_PLANOCONTA)
				{
					selectAux += "select max(plc_nivel) as maxNivel ";
					selectAux += "  from planoconta plc where plc.fil_codigo  ";
				}
				else
				{
					selectAux += "select max(ccu_nivel) as maxNivel ";
					selectAux += "  from centrocusto ccu where ccu.fil_codigo  ";
				}
				selectAux += filAux + " ";
				rs = Conexao.executeQuery(st, selectAux);
				if (rs.next())
				{
					maxNivel = rs.getInt("maxNivel");
				}
				rs.close();
				StringBuilder buf = null;
				String[] usuario = null;
				//Busca a partir da data base os valores de cada período de cada filial
				ArrayDados[] arrayDados = new ArrayDados[qtdePlanos];

				// Period i uses dates 2i-2 and 2i-1; for example, i = 3 reads entries 4 and 5,
				// which are days 13 and 18.
				for (int i = 1; i <= QTDE_PERIODOS; i++)
				{
					whereAux = "";
					String data1    = arraySemanas[(2 * i) - 2];
					String data2    = arraySemanas[(2 * i) - 1];
					// The user and origin filters are rebuilt each pass from the same selections,
					// so whereAux is identical every time. The opening-balance query reuses it
					// later.
					usuario       = getSelecionadosFiltro(FILTRO_USUARIO, 0);;
					if (usuario != null)
					{
						whereAux += " and (lcx.usr_codigo in (";
						for (int j = 0; j<usuario.length; j++)
						{
							whereAux += "'";
							whereAux += usuario[j];
							whereAux += "'";
							if (j<usuario.length-1)
							{
								whereAux += ", ";
							}
						}
						// Launches with no user stay included when users are selected.
						whereAux += ") OR lcx.usr_codigo IS NULL)";
					}

					origem = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
					if (origem != null)
					{
						whereAux += " and lcp.opc_codigo in (";
						for (int j = 0; j<origem.length; j++)
						{
							whereAux += "'";
							whereAux += origem[j];
							whereAux += "'";
							if (j<origem.length-1)
							{
								whereAux += ", ";
							}
						}
						whereAux += ")";
					}

					// One row per account of the filial: its identity columns,
					// filial/city/neighbourhood data and two sums of this period's launches.
					buf = new StringBuilder();

					buf.append("select ");
					buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
					buf.append("		  ,a.plc_reduzido as reduzidoConta ");
					buf.append("      ,a.plc_descricao as descricaoConta ");
					if (this.tipoRelatorio == TIPO_PLANOCONTA)
					{
						buf.append("      ,a.plc_tipo as tipoConta");
					}
					else
					{
						buf.append("      ,'X' as tipoConta");
					}
					buf.append("      ,a.plc_pai as paiConta");
					buf.append("      ,a.plc_nivel as nivelConta");
					buf.append("      ,case when plc_valor is null then ");
					buf.append("	          0 ");
					buf.append("       else ");
					buf.append("            plc_valor ");
					buf.append("       end ");
					buf.append("       as valorConta ");
					buf.append("      ,case when plc_valorcomsinal is null then ");
					buf.append("	          0 ");
					buf.append("       else ");
					buf.append("            plc_valorcomsinal ");
					buf.append("       end as valorContaComSinal ");
					buf.append("  from (select plc.fil_codigo");
					buf.append("		          ,plc.plc_reduzido ");
					buf.append("              ,plc.plc_descricao ");
					buf.append("              ,plc.plc_tipo ");
					buf.append("              ,plc.plc_conta ");
					buf.append("              ,plc.plc_pai ");
					buf.append("              ,plc.plc_nivel ");
					buf.append("              ,plc.plc_operacao ");
					// plc_valorcomsinal is positive for accounts whose operation is 'A' and
					// negative otherwise.
					buf.append("              ,SUM(CASE WHEN plc.plc_operacao = '" + "A" + "' THEN ");
					buf.append("                             res.lpl_valor ");
					buf.append("                        ELSE ");
					buf.append("                             (res.lpl_valor * -1)");
					buf.append("                        END ");
					buf.append("               ) as plc_valorcomsinal ");
					
					if (this.tipoRelatorio == TIPO_PLANOCONTA)
					{
						// On 'R' accounts credits add and debits subtract; on other types debits
						// add and credits subtract. For example, a 'D' account with a 100 debit
						// and a 30 credit yields 70.
						buf.append("              ,SUM(case when plc.plc_tipo = 'R' then ");
						buf.append("	                      case when res.lcx_tipo = 'C' then ");
						buf.append("			                       res.lpl_valor ");
						buf.append("		                    else ");
						buf.append("			                       (res.lpl_valor * -1) ");
						buf.append("		                    end ");
						buf.append("	                 else ");
						buf.append("	                      case when res.lcx_tipo = 'D' then ");
						buf.append("				                     res.lpl_valor ");
						buf.append("			                  else ");
						buf.append("			                       (res.lpl_valor * -1) ");
						buf.append("	                      end ");
						buf.append("                   end ");
					}
					else
					{
						// Cost centers count credits positive and debits negative, regardless of
						// type.
						buf.append("              ,SUM(case when res.lcx_tipo = 'C' then ");
						buf.append("\t\t\t                  res.lpl_valor ");
						buf.append("\t\t               else ");
						buf.append("\t\t\t                  (res.lpl_valor * -1) ");
						buf.append("\t\t               end ");
					}
					buf.append("               ) as plc_valor ");
					buf.append("          from planoconta plc ");
					buf.append("     left join (select lcp.fil_codigo ");
					buf.append("                      ,lcp.plc_reduzido ");
					buf.append("                      ,lcx.lcx_tipo ");
					buf.append("                      ,SUM(lcp.lpl_valor) as lpl_valor ");
					buf.append("                  from lanctocaixaplanoconta lcp ");
					buf.append("                      ,lanctocaixa lcx ");
					buf.append("                 where lcp.fil_codigo = lcx.fil_codigo ");
					buf.append("                   and lcp.lcx_codigo = lcx.lcx_codigo ");
					// Launches with situation 'C' are excluded.
					buf.append("                   and lcx.lcx_situacao <> '" + "C" + "' ");
					buf.append(whereAux + " ");
					buf.append("                   and cast(lcx.");
					// Both bounds are inclusive, and the chosen date column is cast to date before
					// comparing.
					buf.append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]).append(" as date ) ");
					buf.append(" >= cast('" + data1 + "' as date) ");
					
					buf.append(" and cast(lcx.");
					buf.append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]).append(" as date ) ");											
					buf.append(" <= cast('" + data2 + "' as date) ");
					
					buf.append("                 group by lcp.fil_codigo ");
					buf.append("                         ,lcp.plc_reduzido ");
					buf.append("                         ,lcx.lcx_tipo ");
					buf.append("               ) as res ");
					// The left join keeps accounts with no movement in the period; their null sums
					// become 0 through the outer case expressions.
					buf.append("            on (plc.fil_codigo = res.fil_codigo and plc.plc_reduzido = res.plc_reduzido) ");
					buf.append("         where plc.fil_codigo  ");
					buf.append(filAux + " ");
					buf.append("      group by plc.fil_codigo, plc.plc_reduzido, plc.plc_descricao, plc.plc_tipo, plc_pai, plc_nivel, plc_operacao, plc_conta) a ");
					buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

					// The ordering must be the same in all five queries, because rows are matched
					// to arrayDados by position.
					if (this.tipoRelatorio == TIPO_PLANOCONTA)
					{
						buf.append(" order by  a.plc_tipo desc ,a.plc_conta ");
					}
					else
					{
						buf.append(" order by  a.plc_conta ");
					}
					
					// Cost-center SQL is derived by renaming plc to ccu, planoconta to centrocusto
					// (this also turns lanctocaixaplanoconta into lanctocaixacentrocusto), lcp to
					// lcc and lpl_valor to lcc_valor. The type column becomes ccu.ccu_tipo after
					// the first rename and is then blanked. The comma-prefixed forms are removed
					// first so their commas go with them.
					if (tipoRelatorio == TIPO_CENTROCUSTO)
					{
						String aux = buf.toString();
						aux = aux.replaceAll("plc","ccu");
						aux = aux.replaceAll("planoconta","centrocusto");
						aux = aux.replaceAll("lcp","lcc");
						aux = aux.replaceAll("lpl_valor","lcc_valor");
						aux = aux.replaceAll(", ccu.ccu_tipo", " ");
						aux = aux.replaceAll(",ccu.ccu_tipo", " ");
						aux = aux.replaceAll("ccu.ccu_tipo", " ");
						buf.delete(0, buf.length());
						buf.append(aux);
					}
					
					rs = Conexao.executeQuery(st, buf);

					// j is the row position. The first period creates each ArrayDados from the
					// account's code, parent and level, and later periods only fill their slot, so
					// row j must be the same account in every period.
					int j = 0;
					while (rs.next())
					{
						if (arrayDados[j] == null)
						{
							arrayDados[j] = new ArrayDados(rs.getInt("reduzidoConta"),rs.getInt("paiConta"), rs.getInt("nivelConta"));
						}
						arrayDados[j].valoresPlano       [i - 1] = rs.getDouble("valorConta");
						arrayDados[j].valoresPlanoComSinal   [i - 1] = rs.getDouble("valorContaComSinal");
						j++;
					}
				}

				//Acumula nos pais os valores das contas abaixo do nível selecionado
				for (int j = maxNivel; j > Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString()); j--)
				{
					// Levels from maxNivel down to just below the selected level are added into
					// their parents, deepest first, so a grandchild's value reaches the
					// grandparent through the parent. Accounts whose parent code is -1 are not
					// propagated.
					for (int k = 0; k<arrayDados.length; k++)
					{
						for (int l = 0; l<arrayDados[k].valoresPlano.length; l++)
						{
							if (arrayDados[k].nivelPlano == j)
							{
								if (arrayDados[k].paiPlano != -1)
								{
									arrayDados[getIndicePlano(arrayDados,arrayDados[k].paiPlano)].valoresPlano[l]     += arrayDados[k].valoresPlano[l];
									arrayDados[getIndicePlano(arrayDados,arrayDados[k].paiPlano)].valoresPlanoComSinal [l] += arrayDados[k].valoresPlanoComSinal[l];
									
								}
							}
						}
					}
				}

				// Levels from the selected one up to 1 are then added into their parents, skipping
				// parents not found. Together the two passes leave each account holding its own
				// value plus all its descendants' values. Example: selected level 2, max 3, with
				// values 10, 5 and 0 at levels 3, 2 and 1. The first pass makes the level-2
				// account 15, and the second makes the level-1 account 15.
				int nivel = Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString());
				for (int j = nivel; j > 0; j--)
				{
					for (int k = 0; k<arrayDados.length; k++)
					{
						for (int l = 0; l<arrayDados[k].valoresPlano.length; l++)
						{
							if (arrayDados[k].nivelPlano == j)
							{
								if (arrayDados[k].paiPlano != -1)
								{
									int indicePlano = getIndicePlano(arrayDados,arrayDados[k].paiPlano);

									if (indicePlano > -1)
									{
										arrayDados[indicePlano].valoresPlano[l]     += arrayDados[k].valoresPlano[l];
										arrayDados[indicePlano].valoresPlanoComSinal [l] += arrayDados[k].valoresPlanoComSinal[l];										
									}
								}
							}
						}
					}
				}
				
				// Rewinds the result set of the last period query and reuses its account rows
				// (descriptions, levels, types, filial columns) for the grid.
				rs.beforeFirst();
				ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
				// aux advances for every row, including rows skipped by the level filter, so it
				// stays aligned with arrayDados.
				int aux = -1;				
				while (rs.next())
				{
					aux++;
					// Selecionados apenas os itens de acordo com o nível selecionado
					if (rs.getInt("nivelConta") <= Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString()))
					{
						// Rows deeper than the selected level are left out, but their values are
						// already summed into their ancestors.
						Object[] o = new Object[camposRelatorio.length];
						// Branch order matters. valorSaldoInicial and valorComSinal must be caught
						// before the plain valor prefix, and somatorioComSinal before somatorio;
						// otherwise a letter would be parsed as the period number.
						// valorSaldoInicial and somaTotal are skipped here and filled elsewhere.
						for (int i = 0; i<camposRelatorio.length; i++)
						{
							// 'R' becomes ENTRADAS and 'D' becomes SAÍDAS. Anything else,
							// including the 'X' selected for cost centers, becomes CENTROS DE
							// CUSTO.
							if (camposRelatorio[i].equals("tipoConta"))
							{
								if (rs.getString(camposRelatorio[i]).equals("R"))
								{
									o[modelo.findColumn(camposRelatorio[i])] = "ENTRADAS";
								}
								else if (rs.getString(camposRelatorio[i]).equals("D"))
								{
									o[modelo.findColumn(camposRelatorio[i])] = "SAÍDAS";
								}
								else
								{
									o[modelo.findColumn(camposRelatorio[i])] = "CENTROS DE CUSTO";
								}
							}
							else if (camposRelatorio[i].equalsIgnoreCase("valorSaldoInicial"))
							{}
							else if (camposRelatorio[i].substring(0, 4).equals("data"))
							{
								if (camposRelatorio[i].length() == 5)
								{
									// dataN takes the Nth boundary date. data10 has a two-digit
									// suffix, hence the length check: data10 reads entry 9, the
									// last day of the month.
									o[modelo.findColumn(camposRelatorio[i])] = arraySemanas[Integer.valueOf(camposRelatorio[i].substring(4, 5)) - 1];
								}
								else
								{
									o[modelo.findColumn(camposRelatorio[i])] = arraySemanas[Integer.valueOf(camposRelatorio[i].substring(4, 6)) - 1];
								}
							}
							else if (camposRelatorio[i].length() >= 13 && camposRelatorio[i].substring(0, 13).equals("valorComSinal"))
							{
								// Signed value of period N. Level-1 rows also copy it into
								// somaTotalN, which the empty somaTotal branch below leaves
								// untouched.
								o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(13, 14)) - 1];

								if (rs.getInt("nivelConta") == 1)
								{
									o[modelo.findColumn("somaTotal" + camposRelatorio[i].substring(13, 14))] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(13, 14)) - 1];
								}
							}
							else if (camposRelatorio[i].substring(0, 5).equals("valor"))
							{
								// Per-type value of period N, as computed in the period query.
								o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(5, 6)) - 1];
							}
							else if (camposRelatorio[i].length() >= 17 && camposRelatorio[i].substring(0, 17).equals("somatorioComSinal"))
							{
								if (rs.getInt("nivelConta") == 1)
								{
									// Only level-1 rows carry somatorioComSinalN; other rows keep
									// null.
									o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(17, 18)) - 1];
								}
							}
							else if (camposRelatorio[i].substring(0, 9).equals("somatorio"))
							{
								// For the chart of accounts, non-'R' rows are negated, so a 'D'
								// account holding 70 shows -70. Cost centers keep the value
								// unchanged.
								if (tipoRelatorio == TIPO_PLANOCONTA)
								{
									if (rs.getString("tipoConta").equals("R"))
									{
										o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(9, 10)) - 1];
									}
									else
									{
										o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.parseInt(camposRelatorio[i].substring(9, 10)) - 1] * -1;
									}
								}
								else
								{
									o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(9, 10)) - 1];
								}
							}
							else if (camposRelatorio[i].contains("somaTotal"))
							{}
							else
							{
								// Any other field, such as descricaoConta or reduzidoConta, is
								// read from the result column of the same name.
								o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
							}
						}
						modelo.addLine(o);
					}
				}

				if (modelo.getRowCount() > 0)
				{
					if (buf != null)
					{
						buf.delete(0, buf.length());
					}
					else
					{
						buf = new StringBuilder();
					}

					// Opening balance: the signed sum ('A' positive, otherwise negative) of the
					// filial's non-cancelled launches dated strictly before the first of the
					// month. It uses the same user and origin filters.
					buf.append(" select SUM(case when plc.plc_operacao = '").append("A").append("' then ");
					buf.append("                      lcp.lpl_valor ");
					buf.append("            else (");
					buf.append("                      lcp.lpl_valor * (-1) ) ");
					buf.append("            end) as saldoInicial ");
					buf.append("   from lanctocaixaplanoconta lcp ");
					buf.append("       ,lanctocaixa lcx ");
					buf.append("       ,planoconta plc ");
					buf.append("  where lcp.fil_codigo = lcx.fil_codigo ");
					buf.append("    and lcp.lcx_codigo = lcx.lcx_codigo ");
					buf.append("    and lcp.fil_codigo = plc.fil_codigo ");
					buf.append("    and lcp.plc_reduzido = plc.plc_reduzido ");
					buf.append("    and lcx.lcx_situacao <> '" + "C" + "' ");

					buf.append(whereAux);
					buf.append("    and cast(").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]).append( " as date ) ");
					buf.append(" < '").append(dataBase).append("' ");
					buf.append("    and lcx.fil_codigo ").append(filAux).append(" ");
					
					// Same renaming as in the period queries.
					if (tipoRelatorio == TIPO_CENTROCUSTO)
					{
						String auxBuf = buf.toString();
						auxBuf = auxBuf.replaceAll("plc","ccu");
						auxBuf = auxBuf.replaceAll("planoconta","centrocusto");
						auxBuf = auxBuf.replaceAll("lcp","lcc");
						auxBuf = auxBuf.replaceAll("lpl_valor","lcc_valor");
						auxBuf = auxBuf.replaceAll(", ccu.ccu_tipo", " ");
						auxBuf = auxBuf.replaceAll(",ccu.ccu_tipo", " ");
						auxBuf = auxBuf.replaceAll("ccu.ccu_tipo", " ");
						buf.delete(0, buf.length());
						buf.append(auxBuf);
					}

					rs = st.executeQuery(buf.toString());

					// The same balance is written into every row; with no earlier launches the sum
					// is SQL null, so null is written.
					if (rs.next())
					{
						for (int i = 0; i<modelo.getRowCount(); i++)
						{
							modelo.setValueAt(rs.getBigDecimal("saldoInicial"), i, modelo.findColumn("valorSaldoInicial"));
						}
					}

					buf.delete(0, buf.length());
					// The layout XML is looked up using the access module code as rel_codigo.
					buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
					if (this.tipoRelatorio == TIPO_PLANOCONTA)
					{
						buf.append(getModuloAcesso(TIPO_PLANOCONTA));
					}
					else 
					{
						buf.append(getModuloAcesso(TIPO_CENTROCUSTO));
					}
					rs = Conexao.executeQuery(st, buf.toString());
					if (rs.next())
					{
						Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

						gerador.setPai(panelCentro);
						gerador.setPreVisualizar(true);
						gerador.setZoomPreVisualizar(1.0f);
						// Closing the preview clears the panel and re-enables printing.
						gerador.setAcaoFechar(new Runnable()
						{
							@Override
							public void run()
							{
								panelCentro.removeAll();
								panelCentro.repaint();
								habilitaBotaoImprimir(true);
							}
						}
						);

						Map<String, Object> parametros = new HashMap<String, Object>();
						parametros.put(FILTRO_NIVEL            , getFiltroCombo(FILTRO_NIVEL));
						parametros.put(FILTRO_DATAS            , getFiltroCombo(FILTRO_DATAS));
						parametros.put(FILTRO_MES_LANCAMENTO   , getFiltroCombo(FILTRO_MES_LANCAMENTO));
						parametros.put(FILTRO_ANO_LANCAMENTO   , getFiltroTexto(FILTRO_ANO_LANCAMENTO));
						buf.delete(0, buf.length());

						// The filial parameter lists the selected code, or the default filial when
						// none is selected.
						if (filiais != null)
						{
							for (int i = 0; i<filiais.length; i++)
							{
								buf.append(filiais[i]);
								if (i<filiais.length-1)
								{
									buf.append(", ");
								}
							}
						}
						else
						{
							buf.append(Variaveis.filialPadrao);
						}
						parametros.put(FILTRO_FILIAL_CONTA, buf.toString());

						buf.delete(0, buf.length());
						// The user and origin parameters become empty strings when nothing is
						// selected.
						if (usuario != null)
						{
							for (int i = 0; i<usuario.length; i++)
							{
								buf.append(usuario[i]);
								if (i<usuario.length-1)
								{
									buf.append(", ");
								}
							}
						}
						parametros.put(FILTRO_USUARIO, buf.toString());

						buf.delete(0, buf.length());
						if (origem != null)
						{
							for (int i = 0; i<origem.length; i++)
							{
								buf.append(origem[i]);
								if (i<origem.length-1)
								{
									buf.append(", ");
								}
							}
						}
						parametros.put(FILTRO_ORIGEM, buf.toString());

						gerador.executar(rs.getString("rel_xml"), modelo, parametros);
						panelCentro.revalidate();						
					}
					else
					{
						// When no layout is found nothing is shown, and the button is re-enabled.
						habilitaBotaoImprimir(true);
					}
				}
				else
				{
					Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
					habilitaBotaoImprimir(true);
				}

			} catch (Exception ex)
			{
				// Any failure inside the try, whether SQL, parsing or indexing, shows the message
				// and re-enables the button.
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
				habilitaBotaoImprimir(true);
			} finally
			{
				// Closes the statement after the try, whether the report ran or failed.
				Conexao.fecharStatement(st);
			}
		}
		setCursor(java.awt.Cursor.getDefaultCursor());		
		
	}

	/**
	 * Linear search by account code; the first match wins, and -1 is returned when no slot has
	 * that code.
	 */
	private int getIndicePlano(ArrayDados[] arr, int reduzidoPlano)
	{
		for (int i = 0; i<arr.length; i++)
		{
			if (arr[i].reduzidoPlano == reduzidoPlano)
				return i;
		}
		return -1;
	}
	
	/**
	 * Per-account accumulator. Code, parent code and level identify the account, and two arrays
	 * hold one value per period: unsigned by account type and signed by operation. It is an inner
	 * class because it reads the enclosing instance's QTDE_PERIODOS.
	 */
	class ArrayDados
	{
		protected int reduzidoPlano = -1;
		protected int paiPlano      = -1;
		protected int nivelPlano    = -1;
		protected double[] valoresPlano;
		protected double[] valoresPlanoComSinal;

		public ArrayDados(int reduzidoPlano, int paiPlano, int nivelPlano)
		{
			this.reduzidoPlano = reduzidoPlano;
			this.paiPlano      = paiPlano;
			this.nivelPlano    = nivelPlano;
			this.valoresPlano          = new double[QTDE_PERIODOS];
			this.valoresPlanoComSinal  = new double[QTDE_PERIODOS];
		}
	}

	/**
	 * Access module code per report type; any other type falls back to the chart-of-accounts code.
	 * imprimirPressionado also uses it as the layout's rel_codigo.
	 */
	public static long getModuloAcesso(int tipoRelatorio)
	{
		if (tipoRelatorio == TIPO_PLANOCONTA)
		{
			return 850805100l;
		}
		else if (tipoRelatorio == TIPO_CENTROCUSTO)
		{
			return 850905100l;
		}
		return 850805100l;
	}

	/**
	 * Configuration access code per report type, with the same fallback to the chart-of-accounts
	 * code.
	 */
	public long getConfigurarAcesso(int tipoRelatorio)
	{
		if (tipoRelatorio == TIPO_PLANOCONTA)
		{
			return 850805101l;
		}
		else if (tipoRelatorio == TIPO_CENTROCUSTO)
		{
			return 850905101l;
		}
		return 850805101l;
	}
	
}
