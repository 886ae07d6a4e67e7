/*
 * Builds a daily cash-flow report for 31 consecutive days, grouped either by chart of accounts or
 * by cost centre, and sends it to the report generator for preview. The constructor sets up the
 * filters and reads the deepest account level to fill the level combo. When print is pressed,
 * imprimirPressionado runs one query per day, keeps each account's daily values in ArrayDados rows
 * matched by position, rolls child values up into their parents and fills a grid model. It then
 * adds the opening balance and loads the stored layout. The accounts must come back in the same
 * order in every per-day query, because the rows are matched only by position.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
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

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioFluxoCaixaDiario extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Each key names a filter and is also used as the parameter name passed to the report
	 * generator.
	 */
	private final String FILTRO_FILIAL_CONTA="filtroFilialConta";
	private final String FILTRO_USUARIO="filtroUsuario";
	private final String FILTRO_DATA_INICIAL_LANCAMENTO="filtroDataInicialLancamento";
	private final String FILTRO_NIVEL="filtroNivel";
	private final String FILTRO_DATAS="filtroDatas";
	private final String FILTRO_ORIGEM="filtroOrigem";
	
	/**
	 * Grid columns read by the print routine. The prefix of each name (dia, diaComSinal,
	 * diaComSinalTotal, data, somatorio, somatorioComSinal) picks how the column is filled. The
	 * numeric suffix N reads day index N-1. Filial columns and descricaoConta/reduzidoConta are
	 * copied by name from the query's aliases.
	 */
	private static final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,new String[]{"descricaoConta","reduzidoConta","tipoConta","dia1","dia2","dia3","dia4","dia5","dia6","dia7","dia8","dia9","dia10","dia11","dia12","dia13","dia14","dia15","dia16","dia17","dia18","dia19","dia20",
			"dia21","dia22","dia23","dia24","dia25","dia26","dia27","dia28","dia29","dia30","dia31","data1","data2","data3","data4","data5","data6","data7","data8","data9","data10","data11","data12",
			"data13","data14","data15","data16","data17","data18","data19","data20","data21","data22","data23","data24","data25","data26","data27","data28","data29","data30","data31","somatorio1",
			"somatorio2","somatorio3","somatorio4","somatorio5","somatorio6","somatorio7","somatorio8","somatorio9","somatorio10","somatorio11","somatorio12","somatorio13","somatorio14","somatorio15",
			"somatorio16","somatorio17","somatorio18","somatorio19","somatorio20","somatorio21","somatorio22","somatorio23","somatorio24","somatorio25","somatorio26","somatorio27","somatorio28",
			"somatorio29","somatorio30","somatorio31","somatorioComSinal1","somatorioComSinal2","somatorioComSinal3","somatorioComSinal4","somatorioComSinal5","somatorioComSinal6","somatorioComSinal7",
			"somatorioComSinal8","somatorioComSinal9","somatorioComSinal10","somatorioComSinal11","somatorioComSinal12","somatorioComSinal13","somatorioComSinal14","somatorioComSinal15","somatorioComSinal16",
			"somatorioComSinal17","somatorioComSinal18","somatorioComSinal19","somatorioComSinal20","somatorioComSinal21","somatorioComSinal22","somatorioComSinal23","somatorioComSinal24","somatorioComSinal25",
			"somatorioComSinal26","somatorioComSinal27","somatorioComSinal28","somatorioComSinal29","somatorioComSinal30","somatorioComSinal31","diaComSinal1","diaComSinal2","diaComSinal3","diaComSinal4",
			"diaComSinal5","diaComSinal6","diaComSinal7","diaComSinal8","diaComSinal9","diaComSinal10","diaComSinal11","diaComSinal12","diaComSinal13","diaComSinal14","diaComSinal15","diaComSinal16",
			"diaComSinal17","diaComSinal18","diaComSinal19","diaComSinal20","diaComSinal21","diaComSinal22","diaComSinal23","diaComSinal24","diaComSinal25","diaComSinal26","diaComSinal27","diaComSinal28",
			"diaComSinal29","diaComSinal30","diaComSinal31","valorSaldoInicial","diaComSinalTotal1","diaComSinalTotal2","diaComSinalTotal3","diaComSinalTotal4","diaComSinalTotal5","diaComSinalTotal6",
			"diaComSinalTotal7","diaComSinalTotal8","diaComSinalTotal9","diaComSinalTotal10","diaComSinalTotal11","diaComSinalTotal12","diaComSinalTotal13","diaComSinalTotal14","diaComSinalTotal15",
			"diaComSinalTotal16","diaComSinalTotal17","diaComSinalTotal18","diaComSinalTotal19","diaComSinalTotal20","diaComSinalTotal21","diaComSinalTotal22","diaComSinalTotal23","diaComSinalTotal24",
			"diaComSinalTotal25","diaComSinalTotal26","diaComSinalTotal27","diaComSinalTotal28","diaComSinalTotal29","diaComSinalTotal30","diaComSinalTotal31"});

	/**
	 * Labels for the date combo. They run parallel to CAMPOSDATABANCO: the selected index picks
	 * the lanctocaixa column, so index 1 "Competência" filters on lcx_competencia.
	 */
	private final String[] CAMPOSDATA={"Vencimento","Compet\u00EAncia","Emiss\u00E3o","Concilia\u00E7\u00E3o"};
	
	private final String[] CAMPOSDATABANCO = {"lcx_vencimento","lcx_competencia","lcx_datahora","lcx_conciliacao"};
	
	/**
	 * Report type chosen at construction. It switches the titles, the level query, the sign rule
	 * for plc_valor and the table renaming from planoconta to centrocusto.
	 */
	public final static int TIPO_PLANOCONTA = 0;
	public final static int TIPO_CENTROCUSTO = 1;
	
	private int tipoRelatorio = TIPO_PLANOCONTA; // 0 => Plano de Contas, 1 => Centro de Custo	
	/**
	 * Number of days covered. It must match the 31 dates built in selectData and the 1..31
	 * suffixes in camposRelatorio.
	 */
	private int QTDE_PERIODOS = 31;
	/**
	 * Set in the constructor when the level query finds no levels. The print routine then refuses
	 * to run.
	 */
	private boolean naoHaPlanosCentros=false;

	/**
	 * Registers the description bar and filters, then fills the level combo with 1..max level
	 * found in the plano or centro table across all filiais.
	 */
	public RelatorioFluxoCaixaDiario(int tipoRelatorio){
		this.tipoRelatorio = tipoRelatorio;
		
		if(tipoRelatorio==TIPO_PLANOCONTA){
			montaBarraDescricao("Relat\u00F3rio de Fluxo de Caixa Di\u00E1rio por Plano de Contas",
								"Acumulado das movimenta\u00E7\u00F5es nas contas por dia",
								"relatorios/rel_fluxo_caixa_diario_plano.jpg");
		}
		else{
			montaBarraDescricao("Relat\u00F3rio de Fluxo de Caixa Di\u00E1rio por Centro de Custo",
								"Acumulado das movimenta\u00E7\u00F5es nos centros de custo por dia",
								"relatorios/rel_fluxo_caixa_diario_centro-de-custo.jpg");
		}
		// Registers this instance as the print listener, whose imprimirPressionado builds the
		// report.
		adicionaRelatorioListener(this);

		adicionaItemFiltro(FILTRO_FILIAL_CONTA, "Filial", "filiais_postocoleta", "", 1, 
				   new String[]{"fil_codigo","fil_descricao"}, 
				   new String[]{"C\u00F3digo","Descri\u00E7\u00E3o"},
				   new int[]{70,0});
		adicionaItemFiltro(FILTRO_USUARIO, "Usu\u00E1rio", "usuario", " usr_inativo = false ", 1, 
				   new String[]{"usr_codigo","usr_nome"}, 
				   new String[]{"C\u00F3digo","Nome"},
				   new int[]{70,0});
		// Origens offered are restricted to the default filial.
		adicionaItemFiltro(FILTRO_ORIGEM, "Origem", "origemplanocusto", "fil_codigo = "+ Variaveis.filialPadrao, 1, 
				   new String[]{"opc_codigo","opc_descricao","opc_padrao"}, 
				   new String[]{"C\u00F3digo","Descri\u00E7\u00E3o","Padr\u00E3o"},
				   new int[]{70,0,50});

		try {
			String selectNivel="";
			if(tipoRelatorio==TIPO_PLANOCONTA){
				selectNivel = "select max(plc_nivel) as qtde from planoconta ";
			}
			else{
				selectNivel = "select max(ccu_nivel) as qtde from centrocusto ";
			}
			// The maximum level is read without a filial restriction, so the combo lists every
			// level in the table.
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(),selectNivel);

			if(rs.next()){				
				// If the table is empty, max returns SQL NULL and getInt gives 0, so the array is
				// empty.
				Integer[] arrayNiveis = new Integer[rs.getInt("qtde")];
				for(int i=1;i<=rs.getInt("qtde");i++){
					arrayNiveis[i-1] = i;
				}
				
				if(tipoRelatorio==TIPO_PLANOCONTA){
					// Default index qtde-1 selects the deepest level, so all levels are printed
					// unless the user narrows it.
					adicionaFiltroCombo(FILTRO_NIVEL, "N\u00edvel Plano", arrayNiveis, rs.getInt("qtde") -1);
				}
				else{
					adicionaFiltroCombo(FILTRO_NIVEL, "N\u00edvel", arrayNiveis, rs.getInt("qtde") -1);					
				}
				
				// With no levels there is no account hierarchy to report on, so printing is
				// blocked later.
				if(arrayNiveis.length ==0){
					naoHaPlanosCentros=true;
				}

			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, "Não foi possível identificar os níveis. "+ex.getMessage(),ex.getStackTrace());
		}
		
		// Default index 0 selects Vencimento as the date column.
		adicionaFiltroCombo(FILTRO_DATAS, "Campo Data", CAMPOSDATA,0);
		adicionaFiltroData(FILTRO_DATA_INICIAL_LANCAMENTO, "Data Inicial");

		
		// The codes for configuring and accessing the report depend on the type. getModuloAcesso
		// is also the key used later to load the report layout.
		setModuloConfigurar(getConfigurarAcesso(tipoRelatorio));
		setModuloAcesso(getModuloAcesso(tipoRelatorio));
		setCamposConfigurador(camposRelatorio);
		
	}
	
	/**
	 * Validates the filters, runs 31 single-day queries, rolls values up the hierarchy, computes
	 * the opening balance and opens the preview. Every exit path re-enables the print button,
	 * either directly or through the preview's close action.
	 */
	@Override
	public void imprimirPressionado(){
		//Obtendo a conexão de banco de dados
		Statement st = Conexao.getStatement();
		// Declared outside the loop because the selected origens and usuarios are reused as report
		// parameters after the queries.
		String[] origem = null;
		// Holds the user/origem conditions. They are rebuilt identically each day and then reused
		// by the opening-balance query.
		String whereAux="";
		
		if(naoHaPlanosCentros){
			Funcoes.mensagem(this, "Não há "+(tipoRelatorio==TIPO_PLANOCONTA ? "planos de contas": "centros de custo")+" cadastrados.",Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		
		// Codes from column 0 of the filial filter. Null means nothing was selected, and the
		// default filial is used below.
		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_CONTA,0);
		String filAux = "";
		
		// The whole report works on one filial, so selecting several is rejected before any query
		// runs.
		if(filiais!=null && filiais.length>1){
			Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relat\u00F3rio. ",Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		if(getFiltroNumero(FILTRO_DATA_INICIAL_LANCAMENTO).equals("")){
			Funcoes.mensagem(this, "Insira uma data inicial para o relat\u00F3rio. ",Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		
		// The wait cursor is restored after the finally block.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try{
			
			// The date text is parsed by to_timestamp with the DD/MM/YYYY mask below, so it must
			// be in that form.
			String dataBase = getFiltroData(FILTRO_DATA_INICIAL_LANCAMENTO).toString();
			String selectData ="";
				// The database does the date arithmetic, so month and year ends roll over
				// correctly. If the start is the last day of a month, dia2 is the first day of the
				// next month.
				selectData += "select  to_timestamp('"+dataBase+"', 'DD/MM/YYYY') as dia1 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '1 day' as dia2 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '2 day' as dia3 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '3 day' as dia4 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '4 day' as dia5 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '5 day' as dia6 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '6 day' as dia7 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '7 day' as dia8 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '8 day' as dia9 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '9 day' as dia10 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '10 day' as dia11 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '11 day' as dia12 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '12 day' as dia13 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '13 day' as dia14 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '14 day' as dia15 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '15 day' as dia16 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '16 day' as dia17 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '17 day' as dia18 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '18 day' as dia19 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '19 day' as dia20 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '20 day' as dia21 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '21 day' as dia22 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '22 day' as dia23 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '23 day' as dia24 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '24 day' as dia25 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '25 day' as dia26 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '26 day' as dia27 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '27 day' as dia28 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '28 day' as dia29 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '29 day' as dia30 ";
				selectData +="       ,to_timestamp('"+dataBase+"', 'DD/MM/YYYY') + interval '30 day' as dia31 ";

			// arrayDias keeps each day's timestamp as the driver's string form. It is cast back to
			// date in the per-day filter and printed in the dataN columns.
			ResultSet rs = Conexao.executeQuery(st,selectData);
			String[] arrayDias = new String[QTDE_PERIODOS];
			
			if(rs.next()){				
				for(int j=1;j<=arrayDias.length;j++){
					arrayDias[j-1] = rs.getString("dia"+j);
				}
			}
			
			// filAux is the right-hand side of every "fil_codigo" condition. With one filial
			// selected, for example code 3, it becomes " in (3)". With none selected it becomes "
			// = " plus the default filial.
			if(filiais != null && filiais.length != 0){
				filAux += " in (";
				for (int j=0; j < filiais.length; j++) {
					filAux += filiais[j];
					if(j < filiais.length-1){
						filAux += ", ";
					}
				}
				filAux += ")";
			}
			else{
				filAux += " = "+Variaveis.filialPadrao;
			}
			
			// qtdePlanos sizes arrayDados. It relies on each per-day query returning exactly one
			// row per account of the filial.
			int qtdePlanos = 0; // Quantidade de Planos de Contas cadastrados
			int maxNivel = 0; // Nível máximo dos Planos de Contas
			
			String selectAux = "";
			selectAux += "select count(1) as qtde ";		
			if(tipoRelatorio==TIPO_PLANOCONTA){
				selectAux += "  from planoconta plc where plc.fil_codigo  " ; 		
			}
			else{
				selectAux += "  from centrocusto ccu where ccu.fil_codigo  " ; 		
			}
			selectAux += filAux + " ";

			rs=Conexao.executeQuery(st, selectAux);
			if(rs.next()){
				qtdePlanos = rs.getInt("qtde");
			}
			
			selectAux="";
			
			// The deepest level present in this filial is where the first rollup pass starts.
			if(tipoRelatorio==TIPO_PLANOCONTA){
				selectAux += "select max(plc_nivel) as maxNivel ";
				selectAux += "  from planoconta plc where plc.fil_codigo  " ; 		
			}
			else{
				selectAux += "select max(ccu_nivel) as maxNivel ";
				selectAux += "  from centrocusto ccu where ccu.fil_codigo  " ; 				
			}
			selectAux += filAux + " ";
			
			rs=Conexao.executeQuery(st,selectAux);
			
			if(rs.next()){
				maxNivel = rs.getInt("maxNivel");
			}
			rs.close();
			
			StringBuilder buf = null; 
			String[] usuario = null;

			// There is one entry per account, in the order returned by the per-day query
			// (plc_conta).
			ArrayDados[] arrayDados = new ArrayDados[qtdePlanos];

			// Realizando o select em um loop para preencher os valores da matriz arrayDados. Este select deverá ser feito 
			// tantos quantos forem os dias do período informado.
			
			for(int i=0;i<QTDE_PERIODOS;i++){

				// Each day is queried separately with the same filters. Only the date bounds
				// change.
				whereAux="";

				// Both bounds are the same day, so each query sums only that day's launches.
				String data1 = arrayDias[i];
				String data2 = arrayDias[i];

				// The user filter also keeps launches with no user recorded.
				usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
				if(usuario != null){
					whereAux += " and (lcx.usr_codigo in (";
					for (int j=0; j < usuario.length; j++) {
						whereAux += "'";
						whereAux += usuario[j];
						whereAux+= "'";
						if(j < usuario.length-1){
							whereAux += ", ";
						}
					}
					whereAux += ") OR lcx.usr_codigo IS NULL)";
				}
				
				// Origem filters the launch-split rows (lcp.opc_codigo), not the account.
				origem = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
				if(origem!=null){
					whereAux += " and lcp.opc_codigo in (";
					for (int j=0; j < origem.length; j++) {
						whereAux += "'"+origem[j]+"'";
						if(j < origem.length-1){
							whereAux += ", ";
						}
					}
					whereAux += ")";
				}
				
				buf = new StringBuilder();

				buf.append("select ");

				//Filial
				buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ");
				buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
				buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

				
				buf.append("		  ,a.plc_reduzido as reduzidoConta ");
				buf.append("      ,a.plc_descricao as descricaoConta ");
				// Cost centres have no receita/despesa type, so a constant 'X' is used. It prints
				// as CENTROS CUSTO.
				if(tipoRelatorio==TIPO_PLANOCONTA){
					buf.append("      ,a.plc_tipo as tipoConta");
				}
				else{
					buf.append("      ,'X' as tipoConta");					
				}
				buf.append("      ,a.plc_pai as paiConta");
				buf.append("      ,a.plc_nivel as nivelConta");
				buf.append("      ,a.plc_operacao as operacaoConta");

				// Accounts with no launches that day come from the left join with NULL sums and
				// are reported as 0.
				buf.append("      ,case when plc_valor is null then ");
				buf.append("	          0 ");
				buf.append("       else ");
				buf.append("            plc_valor ");
				buf.append("       end as valorConta ");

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
				
				// Signed value follows the account's operation: 'A' adds and anything else
				// subtracts. This feeds the ComSinal columns.
				buf.append("              ,SUM(CASE WHEN plc.plc_operacao = '").append("A").append("' THEN ");
                buf.append("                             res.lpl_valor ");
                buf.append("                        ELSE ");
                buf.append("                             (res.lpl_valor * -1)");
                buf.append("                        END ");
                buf.append("               ) as plc_valorcomsinal ");
				
				// For plano de contas the sign depends on the account type: receitas ('R') count
				// credits as positive, and others count debits as positive. A receita with a
				// credit of 100 and a debit of 30 gives 70. For cost centres credits are always
				// positive.
				if(tipoRelatorio==TIPO_PLANOCONTA){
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
				else{
					buf.append("              ,SUM(case when res.lcx_tipo = 'C' then ");
					buf.append("\t\t\t                  res.lpl_valor ");
					buf.append("\t\t               else ");
					buf.append("\t\t\t                  (res.lpl_valor * -1) ");
					buf.append("\t\t               end ");
				}
				buf.append("               ) as plc_valor ");
				buf.append("          from planoconta plc " );
				buf.append("     left join (select lcp.fil_codigo ");
				buf.append("                      ,lcp.plc_reduzido ");
				buf.append("                      ,lcx.lcx_tipo ");
				buf.append("                      ,lcp.lpl_valor " );
				buf.append("                  from lanctocaixaplanoconta lcp ");
				buf.append("                      ,lanctocaixa lcx ");
				buf.append("                 where lcp.fil_codigo = lcx.fil_codigo " );
				buf.append("                   and lcp.lcx_codigo = lcx.lcx_codigo ");
				// Launches with situation 'C' are excluded.
				buf.append("                   and lcx.lcx_situacao <> '").append("C").append("' ");
				buf.append(whereAux+" ");
				buf.append("                   and cast(lcx.");
				// The date column comes from the combo index, and both bounds cast it to date so
				// the time of day is ignored.
				buf.append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]).append(" as date ) ");
				buf.append(" >= cast('"+data1+"' as date) ");
				buf.append(" and cast(lcx.");
				buf.append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]).append(" as date ) ");
				buf.append(" <= cast('"+data2+"' as date) ");
				buf.append("               ) as res ");
				// The left join keeps every account of the filial even without launches, which
				// keeps the row count equal to qtdePlanos.
				buf.append("            on (plc.fil_codigo = res.fil_codigo and plc.plc_reduzido = res.plc_reduzido) ");
				buf.append("         where plc.fil_codigo  " ); buf.append(filAux+" ");
				buf.append("      group by plc.fil_codigo, plc.plc_reduzido, plc.plc_descricao, plc.plc_tipo, plc.plc_pai, plc.plc_nivel, plc.plc_operacao, plc.plc_conta) a ");
				
				buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
				buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
				buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
				
				// A fixed order is what lets row j refer to the same account in every daily result
				// and in the final pass.
				buf.append(" order by a.plc_conta ");
					
				// The cost-centre query reuses the plano text by renaming prefixes and tables and
				// dropping the type column. Any new SQL added above must follow the same naming so
				// this substitution still yields valid columns.
				if(tipoRelatorio==TIPO_CENTROCUSTO){
					String aux = buf.toString();
					aux = aux.replaceAll("plc", "ccu");
					aux = aux.replaceAll("planoconta", "centrocusto");
					aux = aux.replaceAll("lcp", "lcc");
					aux = aux.replaceAll("lpl_valor", "lcc_valor");
					aux = aux.replaceAll(", ccu.ccu_tipo", " ");
					aux = aux.replaceAll(",ccu.ccu_tipo", " ");
					aux = aux.replaceAll("ccu.ccu_tipo", " ");
					buf.delete(0, buf.length());
					buf.append(aux);
				}
				
				rs=Conexao.executeQuery(st,buf);

				// Populando o array de dados para cada execução dentro desta iteração
				if(rs.next()){
					// j is the row position, matched to arrayDados by index rather than by account
					// code.
					int j = 0;
					do{
						// Entries are created on the first day only. Later days just fill their
						// slot i.
						if(arrayDados[j]==null){
							arrayDados[j] = new ArrayDados(rs.getInt("reduzidoConta"),rs.getInt("paiConta"),rs.getInt("nivelConta"));
						}
						// Slot i holds day i+1, so valoresPlano[0] is the start date.
						arrayDados[j].valoresPlano[i] = rs.getDouble("valorConta");
						arrayDados[j].valoresPlanoComSinal[i] = rs.getDouble("valorContaComSinal");
						j++;
					}while(rs.next()); 

				}
			
			}// Fim da iteração - Fim do preenchimento da matriz arrayDados

			// Calculando os valores totais para cada pai
			
			for(int j = maxNivel;j > Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString());j--){
				// Bottom-up rollup, first part: from the deepest level down to just below the
				// chosen level, each child's daily values are added to its parent. Going
				// deepest-first means a parent already holds its children's totals before it is
				// added upward.
				for(int k = 0;k<arrayDados.length;k++){
					for(int l=0;l<arrayDados[k].valoresPlano.length;l++){
						if(arrayDados[k].nivelPlano==j && arrayDados[k].paiPlano!=-1){
							
							// The parent is found by its reduzido code. A level-3 value of 10
							// becomes 10 in its level-2 parent here and is then carried to level
							// 1.
							arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlano[l] += arrayDados[k].valoresPlano[l];
							arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlanoComSinal[l] += arrayDados[k].valoresPlanoComSinal[l];
							
						}
					}
				}
			}
			
			// Second part: from the chosen level up to level 1, using the same bottom-up order, so
			// top-level rows end with the sum of their whole subtree.
			int nivel = Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString());
			
			for(int j = nivel;j > 0;j--){
				for(int k = 0;k<arrayDados.length;k++){
					for(int l=0;l<arrayDados[k].valoresPlano.length;l++){
						if(arrayDados[k].nivelPlano==j && arrayDados[k].paiPlano!=-1 ){
							
							int indicePlano = getIndicePlano(arrayDados, arrayDados[k].paiPlano);

							// A parent not present in arrayDados is skipped here instead of being
							// indexed.
							if(indicePlano>-1) {
								arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlano[l] += arrayDados[k].valoresPlano[l];
								arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlanoComSinal[l] += arrayDados[k].valoresPlanoComSinal[l];
							}
							
						}
					}
				}
			}
			
			// The last day's result set is walked again for the account columns. This needs a
			// result set that allows beforeFirst, and its row order matches arrayDados.
			rs.beforeFirst();
			ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
			// aux follows the row position, so it indexes the same account in arrayDados even for
			// rows the level filter skips.
			int aux = -1;
			
			while(rs.next()){
				
				aux++;
				
				// Only accounts at or above the chosen level are printed. Their values already
				// include the deeper levels from the rollup.
				if(rs.getInt("nivelConta") <= Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString())){
				
					Object[] o = new Object[camposRelatorio.length];
					for(int i=0;i<camposRelatorio.length;i++){
						// R maps to RECEITAS, D to DESPESAS, and anything else, including the
						// cost-centre 'X', to CENTROS CUSTO.
						if(camposRelatorio[i].equals("tipoConta")){
							if(rs.getString(camposRelatorio[i]).equals("R")){
								o[modelo.findColumn(camposRelatorio[i])]="RECEITAS";
							}
							else if(rs.getString(camposRelatorio[i]).equals("D")){
								o[modelo.findColumn(camposRelatorio[i])]="DESPESAS";
							}
							else{
								o[modelo.findColumn(camposRelatorio[i])]="CENTROS CUSTO";
							}
						}
						else if(camposRelatorio[i].length()>=4 && camposRelatorio[i].substring(0, 4).equals("data")){
							// Both branches read the date for day N from the suffix. For example,
							// data12 gives arrayDias[11].
							if(camposRelatorio[i].length()==5){
								o[modelo.findColumn(camposRelatorio[i])]=arrayDias[Integer.valueOf(camposRelatorio[i].substring(4,camposRelatorio[i].length())).intValue()-1];
							}
							else{
								o[modelo.findColumn(camposRelatorio[i])]=arrayDias[Integer.valueOf(camposRelatorio[i].substring(4,camposRelatorio[i].length())).intValue()-1];
							}
						}
						else if(camposRelatorio[i].length()>=11 && camposRelatorio[i].substring(0, 11).equals("diaComSinal") && !camposRelatorio[i].contains("Total")){
							// The order of these checks matters. diaComSinal must be tested before
							// the plain "dia" prefix, and its Total variant is excluded here and
							// handled next.
							o[modelo.findColumn(camposRelatorio[i])]=arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(11,camposRelatorio[i].length())).intValue()-1];
						}
						else if(camposRelatorio[i].length()>=16 && camposRelatorio[i].substring(0, 16).equals("diaComSinalTotal")){
							// Grand totals per day are filled only on level-1 rows. Other rows
							// leave the column null.
							if(rs.getInt("nivelConta")==1){
								o[modelo.findColumn(camposRelatorio[i])]=arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(16,camposRelatorio[i].length())).intValue()-1];
							}
						}
						else if(camposRelatorio[i].length()>=3 && camposRelatorio[i].substring(0, 3).equals("dia")){
							// Plain dia columns show the type-signed value of the account for that
							// day.
							o[modelo.findColumn(camposRelatorio[i])]=arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(3,camposRelatorio[i].length())).intValue()-1];
						}
						else if(camposRelatorio[i].length()>=17 && camposRelatorio[i].substring(0, 17).equals("somatorioComSinal")){
							// Like the Total columns, the signed sums appear only on level-1 rows.
							if(rs.getInt("nivelConta")==1){
								o[modelo.findColumn(camposRelatorio[i])]=arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(17,camposRelatorio[i].length())).intValue()-1];	
							}
						}
						else if(camposRelatorio[i].length()>=9 && camposRelatorio[i].substring(0, 9).equals("somatorio")){
							// For plano de contas, receitas keep their value and other types are
							// negated. A despesa with 50 on day 1 gives -50 in somatorio1, so
							// these columns add into a net cash flow.
							if(tipoRelatorio==TIPO_PLANOCONTA){
								if(rs.getString("tipoConta").equals("R")){
									o[modelo.findColumn(camposRelatorio[i])]=arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(9,camposRelatorio[i].length())).intValue()-1];
								}
								else{
									o[modelo.findColumn(camposRelatorio[i])]=arrayDados[aux].valoresPlano[Integer.parseInt(camposRelatorio[i].substring(9,camposRelatorio[i].length()))-1]*-1f;	
								}
							}
							else{
								o[modelo.findColumn(camposRelatorio[i])]=arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(9,camposRelatorio[i].length())).intValue()-1];	
							}
						}
						else if(!camposRelatorio[i].equalsIgnoreCase("valorSaldoInicial")){
							// The remaining columns are copied by alias from the query.
							// valorSaldoInicial is skipped because it is filled after the rows are
							// built.
							o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);							
						}
					}
					modelo.addLine(o);
				}// Fim do IF
			}
			
			// The opening balance and the preview are produced only when at least one row passed
			// the level filter.
			if(modelo.getRowCount()>0){
				
				// Obtendo o saldo inicial
				if(buf!=null) {
					buf.delete(0, buf.length()); 
				}
				else{
					buf = new StringBuilder();
				}
				// The opening balance is the signed sum, by account operation, of every
				// non-cancelled launch dated strictly before the start date, with the same user,
				// origem and filial filters.
				buf.append(" select SUM(case when plc.plc_operacao = '").append("A").append("' then ");
				buf.append("                      lcp.lpl_valor ");
				buf.append("            else (");
				buf.append("                      lcp.lpl_valor * (-1) ) ");
				buf.append("            end) as saldoInicial ");
				buf.append("   from lanctocaixaplanoconta lcp ");
				buf.append("       ,lanctocaixa lcx ");
				buf.append("       ,planoconta plc ");
				buf.append("  where lcp.fil_codigo = lcx.fil_codigo " );
				buf.append("    and lcp.lcx_codigo = lcx.lcx_codigo " );
				buf.append("    and lcp.fil_codigo = plc.fil_codigo ");
				buf.append("    and lcp.plc_reduzido = plc.plc_reduzido ");
				buf.append("    and lcx.lcx_situacao <> '").append("C").append("' ");
				buf.append(whereAux);
				buf.append("    and cast( ").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]).append(" as date ) ");
				// The start date is reformatted to yyyy-MM-dd for a plain string comparison
				// against the cast date column.
				buf.append(" < '").append(Funcoes.formataData("yyyy-MM-dd", dataBase)).append("' ");
				buf.append("    and lcx.fil_codigo ").append(filAux).append(" ");
				
				// Same renaming as the daily query, so the balance comes from the cost-centre
				// split table when that type is chosen.
				if(tipoRelatorio==TIPO_CENTROCUSTO){
					String buffer = buf.toString();
					buffer = buffer.replaceAll("plc", "ccu");
					buffer = buffer.replaceAll("planoconta", "centrocusto");
					buffer = buffer.replaceAll("lcp", "lcc");
					buffer = buffer.replaceAll("lpl_valor", "lcc_valor");
					buffer = buffer.replaceAll(", ccu.ccu_tipo", " ");
					buffer = buffer.replaceAll(",ccu.ccu_tipo", " ");
					buffer = buffer.replaceAll("ccu.ccu_tipo", " ");
					buf.delete(0, buf.length());
					buf.append(buffer);
				}
				
				rs = st.executeQuery(buf.toString());
				if(rs.next()){
					for (int i = 0; i < modelo.getRowCount(); i++) {
						// Every row gets the same opening balance. SQL SUM over no launches gives
						// NULL, so the cell is then null.
						modelo.setValueAt(rs.getBigDecimal("saldoInicial"), i,modelo.findColumn("valorSaldoInicial"));
					}			
				}
				
				
				//Obtendo o relatório
				buf.delete(0, buf.length());
				// The report layout is stored as XML keyed by the same code returned by
				// getModuloAcesso.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				if(tipoRelatorio==TIPO_PLANOCONTA){
					buf.append(getModuloAcesso(TIPO_PLANOCONTA));
				}
				else{
					buf.append(getModuloAcesso(TIPO_CENTROCUSTO));
				}

				rs = Conexao.executeQuery(st,buf.toString());
				
				if(rs.next()){
	
					// The generator previews inside panelCentro. The print button stays disabled
					// until the preview is closed.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1f);
					// Closing the preview clears the panel and re-enables printing.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
	
					// The filter values are passed as report parameters under the same keys used
					// for the filters.
					Map<String,Object> parametros = new HashMap<String, Object>();
					parametros.put(FILTRO_DATA_INICIAL_LANCAMENTO,getFiltroData(FILTRO_DATA_INICIAL_LANCAMENTO));
					parametros.put(FILTRO_DATAS,getFiltroCombo(FILTRO_DATAS));
					parametros.put(FILTRO_NIVEL,getFiltroCombo(FILTRO_NIVEL));
					
					buf.delete(0, buf.length());
					// With no filial selected, the parameter shows the default filial that the
					// queries used.
					if(filiais!=null){
						for (int i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if (i < filiais.length - 1) {
								buf.append(", ");
					        }
						}						
					}
					else{
						buf.append(Variaveis.filialPadrao);
					}
					parametros.put(FILTRO_FILIAL_CONTA, buf.toString());

					buf.delete(0, buf.length());
					// With no user or origem selected, the parameter is an empty string.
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
					if(origem!=null){
						for (int i = 0; i < origem.length; i++) {
							buf.append(origem[i]);
							if (i < origem.length - 1) {
								buf.append(", ");
					        }
						}				
					}
					
					parametros.put(FILTRO_ORIGEM, buf.toString());
					
					gerador.executar(rs.getString("rel_xml"), modelo,parametros);
					
					panelCentro.revalidate();			
				} else {
					// Without a stored layout nothing is shown, and the button is re-enabled.
					habilitaBotaoImprimir(true);
				}
			}
			else{
				// No account reached the chosen level, so there is nothing to print.
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
		}catch (Exception ex) {
			// Any failure in the queries or the generator is shown to the user and printing is
			// re-enabled.
			ErrorLogger.mostraMensagem(this, ex.getMessage(),ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}finally{
			// The statement is closed on every path. The result sets used here all come from this
			// statement.
			Conexao.fecharStatement(st);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Linear search by reduzido code, returning the position in arr or -1 when the code is absent.
	 */
	private int getIndicePlano(ArrayDados[] arr, int reduzidoPlano){
		for(int i = 0;i<arr.length;i++){
			if(arr[i].reduzidoPlano == reduzidoPlano){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Holds one account across the 31 days: its code, parent code, level, and two parallel value
	 * arrays indexed by day. One array is signed by account type and the other by operation.
	 */
	class ArrayDados{
		protected int reduzidoPlano = -1;
		protected int paiPlano = -1;
		protected int nivelPlano = -1;
		/**
		 * The empty arrays are replaced in the constructor with QTDE_PERIODOS slots.
		 */
		protected Double[] valoresPlano = new Double[0];
		protected Double[] valoresPlanoComSinal = new Double[0];
		
		public ArrayDados(int reduzidoPlano,int paiPlano,int nivelPlano){
			this.reduzidoPlano = reduzidoPlano;
			this.paiPlano = paiPlano;
			this.nivelPlano = nivelPlano;
			valoresPlano = new Double[QTDE_PERIODOS];
			valoresPlanoComSinal = new Double[QTDE_PERIODOS];
		}
		
	}
	
	/**
	 * Access code for the report type. Any value other than TIPO_CENTROCUSTO falls back to the
	 * plano de contas code. It also selects the layout row in relatoriosistema.
	 */
	public static long getModuloAcesso(int tipoRelatorio){
		if(tipoRelatorio==TIPO_PLANOCONTA){
			return Long.parseLong("0850806100");	
		}
		else if(tipoRelatorio==TIPO_CENTROCUSTO){
			return Long.parseLong("0850906100");
		}
		else{
			return Long.parseLong("0850806100");	
		}
	}

	/**
	 * Configuration code for the report type, with the same fallback to the plano de contas code.
	 */
	public long getConfigurarAcesso(int tipoRelatorio){
		if(tipoRelatorio==TIPO_PLANOCONTA){
			return Long.parseLong("0850806101");	
		}
		else if(tipoRelatorio==TIPO_CENTROCUSTO){
			return Long.parseLong("0850906101");
		}
		else{
			return Long.parseLong("0850806101");	
		}
	}

}
