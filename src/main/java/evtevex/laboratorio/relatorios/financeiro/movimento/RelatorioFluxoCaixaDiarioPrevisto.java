/*
 * Builds and previews a daily projected cash-flow report over 31 consecutive days, for either the
 * chart of accounts or the cost centres, chosen by the constructor argument. The constructor
 * registers the filters and reads the deepest hierarchy level to fill the level combo. The print
 * handler then asks the database for the 31 dates and runs one aggregate query per day, which
 * fills an ArrayDados per account by row position. It then rolls child values up into their
 * parents, keeps rows at or above the chosen level, adds an opening balance, and passes the grid
 * to Gerador with the report layout stored in relatoriosistema.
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
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as its own print listener, so imprimirPressionado runs when the inherited print
 * button is pressed; the filter keys below are shared between the constructor, the handler and the
 * report parameter map.
 */
public class RelatorioFluxoCaixaDiarioPrevisto extends FrmRelPadrao implements ImprimirRelatorioListener {
	/**
	 * Filter keys are used both to look up selections and as parameter names passed to the report
	 * layout, so renaming one changes what the layout receives.
	 */
	private static final String FILTRO_FILIAL_CONTA = "filtroFilialConta";
	private static final String FILTRO_USUARIO = "filtroUsuario";
	private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private static final String FILTRO_NIVEL = "filtroNivel";
	private static final String FILTRO_DATAS = "filtroDatas";
	private static final String FILTRO_ORIGEM = "filtroOrigem";
	private static final String FILTRO_CONVENIO = "filtroConvenio";
	private static final String FILTRO_ENTIDADE = "filtroEntidade";
	private static final String FILTRO_PACIENTE = "filtroPaciente";	
	/**
	 * Columns of the grid model and of the report configurator, in this order: filial fields,
	 * account fields, then eight families of 31 numbered columns (plus valorSaldoInicial); the
	 * numeric suffix of each family member is the 1-based day index used in imprimirPressionado.
	 */
	private static final String[] camposRelatorio = ArraysUtil.concatenar(
			Constantes.CAMPOS_FILIAL,
		   new String[]{"descricaoConta","reduzidoConta","tipoConta",
		   "dia1","dia2","dia3","dia4","dia5","dia6","dia7","dia8","dia9","dia10",
		"dia11","dia12","dia13","dia14","dia15","dia16","dia17","dia18","dia19","dia20",
		"dia21","dia22","dia23","dia24","dia25","dia26","dia27","dia28","dia29","dia30",
		"dia31","data1","data2","data3","data4","data5","data6","data7","data8","data9","data10",
		"data11","data12","data13","data14","data15","data16","data17","data18","data19","data20",
		"data21","data22","data23","data24","data25","data26","data27","data28","data29","data30",
		"data31",
		"somatorio1", "somatorio2", "somatorio3", "somatorio4", "somatorio5", "somatorio6", "somatorio7",
		"somatorio8", "somatorio9", "somatorio10",
		"somatorio11", "somatorio12", "somatorio13", "somatorio14", "somatorio15", "somatorio16", "somatorio17",
		"somatorio18", "somatorio19", "somatorio20",
		"somatorio21", "somatorio22", "somatorio23", "somatorio24", "somatorio25", "somatorio26", "somatorio27",
		"somatorio28", "somatorio29", "somatorio30",
        "somatorio31",
        "somatorioComSinal1", "somatorioComSinal2", "somatorioComSinal3", "somatorioComSinal4", "somatorioComSinal5",
        "somatorioComSinal6", "somatorioComSinal7", "somatorioComSinal8", "somatorioComSinal9", "somatorioComSinal10",
        "somatorioComSinal11", "somatorioComSinal12", "somatorioComSinal13", "somatorioComSinal14", "somatorioComSinal15",
        "somatorioComSinal16", "somatorioComSinal17", "somatorioComSinal18", "somatorioComSinal19", "somatorioComSinal20",
        "somatorioComSinal21", "somatorioComSinal22", "somatorioComSinal23", "somatorioComSinal24", "somatorioComSinal25",
        "somatorioComSinal26", "somatorioComSinal27", "somatorioComSinal28", "somatorioComSinal29", "somatorioComSinal30",
        "somatorioComSinal31",
		"diaComSinal1","diaComSinal2","diaComSinal3","diaComSinal4","diaComSinal5","diaComSinal6","diaComSinal7","diaComSinal8","diaComSinal9","diaComSinal10",
	"diaComSinal11","diaComSinal12","diaComSinal13","diaComSinal14","diaComSinal15","diaComSinal16","diaComSinal17","diaComSinal18","diaComSinal19","diaComSinal20",
	"diaComSinal21","diaComSinal22","diaComSinal23","diaComSinal24","diaComSinal25","diaComSinal26","diaComSinal27","diaComSinal28","diaComSinal29","diaComSinal30",
	"diaComSinal31", "valorSaldoInicial",
	"somaDiaComSinal1", "somaDiaComSinal2", "somaDiaComSinal3", "somaDiaComSinal4", "somaDiaComSinal5", "somaDiaComSinal6",
	"somaDiaComSinal7", "somaDiaComSinal8", "somaDiaComSinal9", "somaDiaComSinal10",
	"somaDiaComSinal11", "somaDiaComSinal12", "somaDiaComSinal13", "somaDiaComSinal14", "somaDiaComSinal15", "somaDiaComSinal16",
	"somaDiaComSinal17", "somaDiaComSinal18", "somaDiaComSinal19", "somaDiaComSinal20",
	"somaDiaComSinal21", "somaDiaComSinal22", "somaDiaComSinal23", "somaDiaComSinal24", "somaDiaComSinal25", "somaDiaComSinal26",
	"somaDiaComSinal27", "somaDiaComSinal28", "somaDiaComSinal29", "somaDiaComSinal30",
	"somaDiaComSinal31"});
	/**
	 * Parallel to CAMPOSDATABANCO: the combo shows these labels and its selected index picks the
	 * database column at the same position, so both arrays must keep the same order and length.
	 */
	private final String[] CAMPOSDATA = {"Vencimento", "Competência", "Emissão", "Processamento"};
	private final String[] CAMPOSDATABANCO = {"rpg_vencimento", "rpg_competencia", "rpg_datahora", "rpg_dataprocessamento"};
	/**
	 * Selects which hierarchy is reported; any value other than TIPO_PLANOCONTA takes the
	 * cost-centre branches in the constructor and handler, while the access-code methods fall back
	 * to the plan-account codes for unknown values.
	 */
	public static final int TIPO_PLANOCONTA = 0;
	public static final int TIPO_CENTROCUSTO = 1;

	/**
	 * Set once in the constructor and read throughout the handler to switch table names, the
	 * tipoConta column and the ordering.
	 */
	private int tipoRelatorio = 0;
	/**
	 * Number of days in the report; it sizes arrayDias and every ArrayDados value array and must
	 * stay equal to the 31 numbered columns in camposRelatorio and the 31 dates generated in the
	 * SQL.
	 */
	private int QTDE_PERIODOS = 31;
	/**
	 * Set by the constructor when the maximum level read from the database gives an empty level
	 * list; the handler refuses to print in that case.
	 */
	private boolean naoHaPlanosCentros = false;

	/**
	 * Builds the screen for one hierarchy type: description bar, lookup filters, the level combo
	 * read from the database, the date-field combo and the start date, then the access and
	 * configurator settings.
	 */
	public RelatorioFluxoCaixaDiarioPrevisto(int tipoRelatorio) {
		this.tipoRelatorio = tipoRelatorio;
		if (tipoRelatorio == TIPO_PLANOCONTA)
			montaBarraDescricao("<html>Relatório de fluxo de caixa previsto diário por <br>plano de contas</html>", "Acumulado das previsões de recebimento/pagamento nas contas por dia", "relatorios/rel_fluxo_caixa_previsto_diario_plano.jpg");
		else
			montaBarraDescricao("<html>Relatório de fluxo de caixa previsto diário por <br>centro de custo</html>", "Acumulado das previsões de recebimento/pagamento nos centros de custo por dia", "relatorios/rel_financeiro_movimento_centro_custo_fluxo_caixa_previsto_diario_centro_custo.jpg");

		// Registering before the filters exist is enough because the listener is only called
		// later, when the user presses print.
		adicionaRelatorioListener(this);
		adicionaItemFiltro(FILTRO_FILIAL_CONTA, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});		
		adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
		// Origin, agreement, entity and patient lookups are restricted to the default filial,
		// while the filial filter itself lists every filial.
		adicionaItemFiltro(FILTRO_ORIGEM, "Origem", "origemplanocusto", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"opc_codigo", "opc_descricao", "opc_padrao"}, new String[]{"Código", "Descrição", "Padrão"}, new int[]{70, 0, 50});
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Nome Fantasia"}, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_ENTIDADE, "Entidade", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and ent_inativo = false", 1, new String[]{"ent_codigo", "ent_razaosocial"}, new String[]{"Código", "Razão Social"}, new int[]{70, 0});
		// Patients are offered through the advanced filter and read back with
		// getSelecionadosFiltroAvancado in the handler.
		adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0}, false, new int[]{70, 0});
		try {
			String selectNivel = "";
			if(tipoRelatorio == TIPO_PLANOCONTA){
				selectNivel = "select max(plc_nivel) as qtde from planoconta ";
			}
			else{
				selectNivel = "select max(ccu_nivel) as qtde from centrocusto ";
			}
			// Reads the deepest level across all filiais; the handler later re-reads it for the
			// selected filial only.
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(),selectNivel);
			if(rs.next()){
				// Builds the list 1..max; for example a maximum of 4 gives {1, 2, 3, 4}. A NULL
				// maximum reads as 0 through getInt, giving an empty list.
				Integer[] arrayNiveis = new Integer[rs.getInt("qtde")];
				for(int i = 1; i <= rs.getInt("qtde"); i++){
					arrayNiveis[i-1] = i;
				}
				if(tipoRelatorio == TIPO_PLANOCONTA){
					// The default index is max - 1, the last entry, so the deepest level is
					// preselected; with max 4 index 3 selects level 4.
					adicionaFiltroCombo(FILTRO_NIVEL, "Nível Plano", arrayNiveis, rs.getInt("qtde") -1);
				}
				else{
					adicionaFiltroCombo(FILTRO_NIVEL, "Nível", arrayNiveis, rs.getInt("qtde") - 1);
				}
				// An empty list means no plan accounts or cost centres exist; the flag blocks
				// printing later.
				if(arrayNiveis.length == 0)
					naoHaPlanosCentros = true;
			}
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(this,"Não foi possível identificar os níveis. " + ex.getMessage(), ex.getStackTrace());
		}
		// Index 0 preselects the due date, which maps to rpg_vencimento through CAMPOSDATABANCO.
		adicionaFiltroCombo(FILTRO_DATAS, "Campo Data", CAMPOSDATA, 0);
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial");

		// Access and configurator codes depend on the report type, so both types share this class
		// but keep separate permissions and layouts.
		setModuloConfigurar(getConfigurarAcesso(tipoRelatorio));
		setModuloAcesso(getModuloAcesso(tipoRelatorio));
		setCamposConfigurador(camposRelatorio);
	}
	/**
	 * Validates the filters, builds per-day values for every account of the selected filial, rolls
	 * them up the hierarchy, and opens a preview; every early exit and error re-enables the print
	 * button, while a successful preview re-enables it only when the preview is closed.
	 */
	public void imprimirPressionado() {
		Statement st = Conexao.getStatement();
		String[] origem = null;
		StringBuilder whereAux = new StringBuilder();
		// These checks run before the wait cursor is set, so returning here leaves the cursor
		// unchanged.
		if(naoHaPlanosCentros){
			Funcoes.mensagem(this, "Não há " + (tipoRelatorio == TIPO_PLANOCONTA ? "planos de contas" : "centros de custo") + " cadastrados." , Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_CONTA, 0);
		String filAux = "";
		// Only a single filial is accepted because the statements below aggregate and order per
		// account without separating filiais.
		if(filiais != null && filiais.length > 1){
			Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório. ", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		if(getFiltroNumero(FILTRO_DATA_INICIAL).equals("")){
			Funcoes.mensagem(this, "Insira uma data inicial para o relatório. ", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		// Everything from here to the end of the try runs on the one Statement from getStatement,
		// which the finally block closes.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// The date is pasted into to_timestamp with the DD/MM/YYYY pattern, so its string form
			// must follow that pattern.
			String dataBase = getFiltroData(FILTRO_DATA_INICIAL).toString();
			String selectData = "";
			// The database produces the 31 consecutive dates, day 1 being the base date and day N
			// being base plus N-1 days, so month and year rollovers are handled by the interval
			// arithmetic.
			selectData = selectData + "select  to_timestamp('" + dataBase + "', 'DD/MM/YYYY') as dia1 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '1 day' as dia2 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '2 day' as dia3 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '3 day' as dia4 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '4 day' as dia5 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '5 day' as dia6 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '6 day' as dia7 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '7 day' as dia8 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '8 day' as dia9 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '9 day' as dia10 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '10 day' as dia11 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '11 day' as dia12 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '12 day' as dia13 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '13 day' as dia14 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '14 day' as dia15 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '15 day' as dia16 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '16 day' as dia17 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '17 day' as dia18 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '18 day' as dia19 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '19 day' as dia20 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '20 day' as dia21 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '21 day' as dia22 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '22 day' as dia23 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '23 day' as dia24 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '24 day' as dia25 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '25 day' as dia26 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '26 day' as dia27 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '27 day' as dia28 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '28 day' as dia29 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '29 day' as dia30 ";
			selectData = selectData + "       ,to_timestamp('" + dataBase + "', 'DD/MM/YYYY') + interval '30 day' as dia31 ";
			
			// One row is expected; each diaN value is stored as text in arrayDias[N-1] and reused
			// both as the bounds of each day's query and as the dataN report columns.
			ResultSet rs = Conexao.executeQuery(st,selectData);
			String[] arrayDias = new String[QTDE_PERIODOS];
			if(rs.next()){
				for(int j = 1; j <= arrayDias.length; j++){
					arrayDias[j-1] = rs.getString("dia" + j);
				}
			}
			
			// With no filial selected the clause becomes "= default filial", otherwise "in
			// (code)"; it is appended after a fil_codigo column in every statement below.
			if(filiais == null || filiais.length == 0){
				filAux = filAux + " = " + Variaveis.filialPadrao; 
			}
			else{
				filAux = filAux + " in (";
				for(int j = 0; j < filiais.length; j++){
					filAux = filAux + filiais[j];
					if(j < filiais.length - 1)
						filAux = filAux + ", ";
				}
				filAux = filAux + ")";								
			}
			// The account count sizes arrayDados and must equal the row count of each daily query,
			// because rows are matched to array slots by position.
			int qtdePlanos = 0;
			int maxNivel = 0;
			String selectAux = "";
			selectAux = selectAux + "select count(1) as qtde ";
			if(tipoRelatorio == TIPO_PLANOCONTA){
				selectAux = selectAux + "  from planoconta plc where plc.fil_codigo  ";
			}
			else{
				selectAux = selectAux + "  from centrocusto ccu where ccu.fil_codigo  ";
			}
			selectAux = selectAux + filAux + " ";
			// The count query and the daily queries both read all accounts of the filial without
			// other conditions, which keeps their row counts equal.
			rs = Conexao.executeQuery(st, selectAux);
			if(rs.next())
				qtdePlanos = rs.getInt("qtde");
			selectAux = "";
			if(tipoRelatorio == TIPO_PLANOCONTA){
				selectAux = selectAux + "select max(plc_nivel) as maxNivel ";
				selectAux = selectAux + "  from planoconta plc where plc.fil_codigo  ";
			}
			else{
				selectAux = selectAux + "select max(ccu_nivel) as maxNivel ";
				selectAux = selectAux + "  from centrocusto ccu where ccu.fil_codigo  ";
			}
			selectAux = selectAux + filAux + " ";
			// The deepest level of the selected filial is where the roll-up below starts.
			rs = Conexao.executeQuery(st, selectAux);
			if(rs.next())
				maxNivel = rs.getInt("maxNivel");
			rs.close();

			StringBuilder buf = null;
			String usuario[] = null;

			// Slots are created lazily on day 1 and reused on later days.
			ArrayDados[] arrayDados = new ArrayDados[qtdePlanos];
			StringBuilder bufUsuario = new StringBuilder();
			// Agreement, entity and patient selections are joined with OR into one clause, which
			// each daily and opening-balance query adds inside parentheses with AND; entity codes
			// are quoted, agreement and patient codes are not.
			String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
			if (convenio != null) {
				bufUsuario.append(" rpg.con_codigo in (");
				for (int j = 0; j < convenio.length; j++) {
					bufUsuario.append(convenio[j]);
					if (j < convenio.length - 1)
						bufUsuario.append(", ");
				}
				bufUsuario.append(")");
			}
			String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
			if (entidade != null) {
				if (bufUsuario.length()>0) {
					bufUsuario.append(" or ");
				}
				bufUsuario.append(" rpg.ent_codigo in (");
				for (int j = 0; j < entidade.length; j++) {
					bufUsuario.append("'");
					bufUsuario.append(entidade[j]);
					bufUsuario.append("'");
					if (j < entidade.length - 1)
						bufUsuario.append(", ");
					}
					bufUsuario.append(")");
			}
			// When no patient is selected the patient condition is simply left out.
			String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
			if (paciente != null) {
				if (bufUsuario.length()>0) {
					bufUsuario.append(" or ");
				}
				bufUsuario.append(" rpg.pac_codigo in (");
				for (int j = 0; j < paciente.length; j++) {
					bufUsuario.append(paciente[j]);
					if (j < paciente.length - 1)
						bufUsuario.append(", ");
				}
				bufUsuario.append(")");
			}			
			// One query per day: the lower and upper date bounds are the same day, so each pass
			// yields that day's total per account, stored at index i.
			for(int i = 0; i < QTDE_PERIODOS; i++){
				whereAux = new StringBuilder();
				String data1 = arrayDias[i];
				// data1 and data2 hold the same date; the day is bounded on both sides by the cast
				// comparisons below.
				String data2 = arrayDias[i];

				// The user and origin selections are read again on every pass; whereAux from the
				// last pass is also reused by the opening-balance query.
				usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
				if (usuario != null) {
					whereAux.append(" (rpg.usr_codigo in (");
					for (int j = 0; j < usuario.length; j++) {
						whereAux.append("'").append(usuario[j]).append("'");
						if (j < usuario.length - 1)
							whereAux.append(", ");
					}
					whereAux.append(") OR ");
					whereAux.append("rpg.usr_codigo IS NULL");
					whereAux.append(")");
				}

				// An account movement's origin is filtered on the detail row (rpl) rather than on
				// the header.
				origem = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
				if (origem != null) {
					if (whereAux.toString().length() > 0) {
						whereAux.append(" and ");
					}
					whereAux.append(" rpl.opc_codigo in (");
					for (int j = 0; j < origem.length; j++) {
						whereAux.append("'").append(origem[j]).append("'");
						if (j < origem.length - 1)
							whereAux.append(", ");
					}
					whereAux.append(")");
				}

				// Starts the day's statement: the inner query aggregates each account's movements
				// of the day, the outer select adds filial, city and district data for the report
				// header.
				buf = new StringBuilder();
				buf.append("select ");
				buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, " +
						"filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, " +
						"filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, " +
						"filial.fil_cnes as CNESFilial, " +
						"cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial," +
						"bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
				buf.append("\t\t  ,a.plc_reduzido as reduzidoConta ");
				buf.append("      ,a.plc_descricao as descricaoConta ");
				if(tipoRelatorio == TIPO_PLANOCONTA){
					buf.append("      ,a.plc_tipo as tipoConta");
				}
				else{
					// Cost centres have no type column, so a constant is selected; the row loop
					// maps it to "CENTROS DE CUSTO".
					buf.append("      ,'X' as tipoConta");
				}
				buf.append("      ,a.plc_pai as paiConta");
				buf.append("      ,a.plc_nivel as nivelConta");		
				// Accounts with no movement that day come out of the left join with a NULL sum,
				// which is turned into 0 here.
				buf.append("      ,case when plc_valor is null then ");
				buf.append("\t          0 ");
				buf.append("       else ");
				buf.append("            plc_valor ");
				buf.append("       end ");
				buf.append("       as valorConta ");
				buf.append("      ,case when plc_valorcomsinal is null then ");
				buf.append("\t          0 ");
				buf.append("       else ");
				buf.append("            plc_valorcomsinal ");
				buf.append("       end as valorContaComSinal ");		
                buf.append("  from (select plc.fil_codigo");
                buf.append("\t\t          ,plc.plc_reduzido ");
                buf.append("              ,plc.plc_descricao ");
                buf.append("              ,plc.plc_tipo ");
                buf.append("              ,plc.plc_conta ");
                buf.append("              ,plc.plc_pai ");
                buf.append("              ,plc.plc_nivel ");
                buf.append("              ,plc.plc_operacao ");
                
                // The signed value follows the account's operation: operation 'A' adds the amount,
                // any other subtracts it; for example 100 on an 'A' account gives 100 and on
                // another gives -100.
                buf.append("              ,SUM(CASE WHEN plc.plc_operacao = '" + "A" + "' THEN ");
                buf.append("                             res.rpl_valor ");
                buf.append("                        ELSE "); 
                buf.append("                             (res.rpl_valor * -1)");
                buf.append("                        END ");
                buf.append("               ) as plc_valorcomsinal ");
                
                // The unsigned value follows the account type for plan accounts ('R' positive,
                // others negative) and the header type rpg_tipo for cost centres.
                if(tipoRelatorio == TIPO_PLANOCONTA){
                    buf.append("              ,SUM(case when plc.plc_tipo = '" + "R" + "' then ");
                    buf.append("\t\t\t                       res.rpl_valor ");
                    buf.append("\t\t                    else ");
                    buf.append("\t\t\t                       (res.rpl_valor * -1) "); 
                    buf.append("\t\t                    end ");
				}
				else{
                    buf.append("              ,SUM(case when res.rpg_tipo = '" + "R" + "' then ");
                    buf.append("\t\t\t                  res.rpl_valor ");
                    buf.append("\t\t               else "); 
                    buf.append("\t\t\t                  (res.rpl_valor * -1) "); 
                    buf.append("\t\t               end ");
				}
				buf.append("               ) as plc_valor ");
				buf.append("          from planoconta plc ");
				buf.append("     left join ( select rpl.fil_codigo ");
				buf.append("                       ,rpl.plc_reduzido ");
				buf.append("                       ,rpg.rpg_tipo ");
				buf.append("                       ,rpl.rpl_valor ");
				buf.append("                   from receberpagarplanoconta rpl ");
				buf.append("                   left join receberpagar rpg on (rpl.fil_codigo = rpg.fil_codigo and rpl.rpg_codigo = rpg.rpg_codigo) ");
				buf.append("                  where ");
				// Only headers in these situations take part in the projection.
				buf.append("                        rpg.rpg_situacao IN ('" + "A" + "', '" + "Q" 
						+ "', '" + "V" + "', '" + "T" + "', '" 
						+ "S" + "') ");
				// If whereAux is empty this yields " and " followed directly by the date
				// condition; otherwise the next line adds the " and " that joins whereAux to the
				// date condition.
				buf.append(" and ").append(whereAux).append(" ");
				buf.append(whereAux.toString().length() > 0 ? " and " : "");
				buf.append("                   cast(rpg.");
				// The combo index picks the date column; casting both sides to date makes the day
				// match regardless of time of day.
				buf.append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]);
				buf.append(" as date) >= cast('" + data1 + "' as date) ");
				buf.append(" and cast(rpg.");
				buf.append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]);
				buf.append(" as date) <= cast('" + data2 + "' as date) ");
				// Adds the agreement/entity/patient OR group only when at least one of them is
				// selected.
				if (bufUsuario.length()>0) {
					buf.append(" and (").append(bufUsuario.toString()).append(") ");
				}
				buf.append("               ) as res ");
				buf.append("            on (plc.fil_codigo = res.fil_codigo and plc.plc_reduzido = res.plc_reduzido) ");
				// Filtering the accounts themselves, not the movements, keeps every account of the
				// filial in the result even with no movements.
				buf.append("         where plc.fil_codigo  ");
				buf.append(filAux + " ");
				buf.append("      group by plc.fil_codigo, plc.plc_reduzido, plc.plc_descricao, plc.plc_tipo, plc_pai, plc_nivel, plc.plc_operacao, plc.plc_conta) a ");
				buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
						"left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
						"left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
				// Plan accounts are ordered by type descending and then by account code, so 'R'
				// rows come before 'D' rows; the order must be the same every day because rows are
				// matched to slots by position.
				if(tipoRelatorio == TIPO_PLANOCONTA){
					buf.append(" order by a.plc_tipo desc, a.plc_conta ");
				}
				else{
					buf.append(" order by a.plc_conta ");
				}
				// The cost-centre statement is derived by text substitution: planoconta is renamed
				// before rpl, so the rpl inside receberpagarplanoconta is already gone when rpl
				// becomes rcc, and the three tipo patterns drop the type column together with its
				// comma.
				if(tipoRelatorio == TIPO_CENTROCUSTO){
					String aux = buf.toString();
					aux = aux.replaceAll("plc", "ccu");
					aux = aux.replaceAll("planoconta", "centrocusto");
					aux = aux.replaceAll("rpl", "rcc");
					aux = aux.replaceAll("rpl_valor", "rcc_valor");
					aux = aux.replaceAll(", ccu.ccu_tipo", " ");
					aux = aux.replaceAll(",ccu.ccu_tipo", " ");
					aux = aux.replaceAll("ccu.ccu_tipo", " ");
					buf.delete(0, buf.length());
					buf.append(aux);
				}
				// Row j of every daily result feeds arrayDados[j]; the reduced code, parent and
				// level are taken from day 1 only.
				rs = Conexao.executeQuery(st, buf);
				if(rs.next()){
					int j = 0;
					do{
						// getInt returns 0 for a NULL parent or level.
						if(arrayDados[j] == null){
							arrayDados[j] = new ArrayDados(rs.getInt("reduzidoConta"), rs.getInt("paiConta"), rs.getInt("nivelConta"));
						}
						arrayDados[j].valoresPlano[i] = rs.getDouble("valorConta");
						arrayDados[j].valoresPlanoComSinal[i] = rs.getDouble("valorContaComSinal");
						j++;
					}
					while(rs.next());
				}
			}
			
			
			// Rolls values of levels deeper than the chosen one into their parents, bottom-up, so
			// a parent holds all its descendants before its own level is processed.
			for(int j = maxNivel; j > Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString()); j--){
				for(int k = 0; k < arrayDados.length; k++){
					for(int l = 0; l < arrayDados[k].valoresPlano.length; l++){
						if( (arrayDados[k].nivelPlano == j) 
								&& (arrayDados[k].paiPlano != -1) ){
							arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlano[l] =
								arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlano[l] +
								arrayDados[k].valoresPlano[l];
							arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlanoComSinal[l] =
								arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlanoComSinal[l] +
								arrayDados[k].valoresPlanoComSinal[l];
						}
					}
				}
			}
			// Continues the roll-up from the chosen level up to level 1, adding a value only when
			// the parent is found in the array; after both loops a level-1 account with a level-3
			// grandchild of 10 on day 1 shows 10 on that day.
			int nivel = Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString());
			for(int j = nivel; j > 0; j--){
				for(int k = 0; k < arrayDados.length; k++){
					for(int l = 0; l < arrayDados[k].valoresPlano.length; l++){
						if( (arrayDados[k].nivelPlano == j) 
								&& (arrayDados[k].paiPlano != -1) ){
							int indicePlano = getIndicePlano(arrayDados, arrayDados[k].paiPlano);
							// getIndicePlano returns -1 when no slot has the parent's reduced
							// code.
							if(indicePlano > -1){
								arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlano[l] =
									arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlano[l] +
									arrayDados[k].valoresPlano[l];
								arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlanoComSinal[l] =
									arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlanoComSinal[l] +
									arrayDados[k].valoresPlanoComSinal[l];
							}
						}
					}
				}
			}
			// Rewinds the last day's result set to reuse its descriptive columns; its rows are in
			// the same order as arrayDados.
			rs.beforeFirst();
			ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
			// aux advances for every row, including skipped ones, so it stays equal to the
			// arrayDados index of the current row.
			int aux = -1;
			while(rs.next()) {
				aux++;
				// Rows deeper than the chosen level are hidden; their values are already included
				// in their ancestors.
				if(rs.getInt("nivelConta") > Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString())){
					continue;
				}
				Object[] linha = new Object[camposRelatorio.length];
				for (int i = 0; i < camposRelatorio.length; i++) {
					// The branches below test prefixes in a fixed order: diaComSinal before dia,
					// and somatorioComSinal before somatorio, because the shorter prefix also
					// matches the longer names.
					if(camposRelatorio[i].equals("tipoConta")){
						if(rs.getString(camposRelatorio[i]).equals("R")) {
							linha[modelo.findColumn(camposRelatorio[i])] = "ENTRADAS";
						} else if(rs.getString(camposRelatorio[i]).equals("D")) {
							linha[modelo.findColumn(camposRelatorio[i])] = "SAÍDAS";
						}
						else{
							linha[modelo.findColumn(camposRelatorio[i])] = "CENTROS DE CUSTO";
						}
					}
					else if (camposRelatorio[i].equalsIgnoreCase("valorSaldoInicial")){
						// Left empty here; the opening balance is written into every row after the
						// grid is built.
						continue;
					}
					else if(camposRelatorio[i].length() >= 4 && camposRelatorio[i].substring(0,4).equals("data")){
						// Both branches take the number after "data" as a 1-based index into
						// arrayDias; for example data12 reads arrayDias[11].
						if(camposRelatorio[i].length() == 5){
							linha[modelo.findColumn(camposRelatorio[i])] = arrayDias[Integer.valueOf(camposRelatorio[i].substring(4, camposRelatorio[i].length())) - 1];
						}
						else{
							linha[modelo.findColumn(camposRelatorio[i])] = arrayDias[Integer.valueOf(camposRelatorio[i].substring(4, camposRelatorio[i].length())) - 1];
						}
					}
					else if(camposRelatorio[i].length() >= 11 && camposRelatorio[i].substring(0,11).equals("diaComSinal")){
						// The signed value of the day; for level-1 rows the same value also goes
						// into somaDiaComSinalN, which the last branch leaves untouched.
						linha[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(11, camposRelatorio[i].length())) - 1];
						if(rs.getInt("nivelConta") == 1){
							linha[modelo.findColumn("somaDiaComSinal" + Integer.valueOf(camposRelatorio[i].substring(11, camposRelatorio[i].length())))] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(11, camposRelatorio[i].length())) - 1];
						}
					}
					else if(camposRelatorio[i].length() >= 3 && camposRelatorio[i].substring(0,3).equals("dia")){
						linha[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(3, camposRelatorio[i].length())) - 1];
					}
					else if(camposRelatorio[i].length() >= 17 && camposRelatorio[i].substring(0,17).equals("somatorioComSinal")){						
						// Only level-1 rows get signed totals, so summing this column over the
						// report adds each top-level account once.
						if(rs.getInt("nivelConta") == 1){
							linha[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(17, camposRelatorio[i].length())) - 1];	
						}
					}
					else if(camposRelatorio[i].length() >= 9 && camposRelatorio[i].substring(0,9).equals("somatorio")){
						// Plan-account 'D' values were made negative in the query, so they are
						// negated back here; for example 50 spent gives dia -50 but somatorio 50.
						if(tipoRelatorio == TIPO_PLANOCONTA){
							if(rs.getString("tipoConta").equals("R")){
								linha[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(9, camposRelatorio[i].length())) - 1];
							}
							else{
								linha[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.parseInt(camposRelatorio[i].substring(9, camposRelatorio[i].length())) -1] * (-1);
							}
						}
						else{
							linha[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(9, camposRelatorio[i].length())) - 1];
						}
					}
					else if (camposRelatorio[i].contains("somaDiaComSinal")) {
						// Already filled in the diaComSinal branch for level-1 rows; these columns
						// are not returned by the query, so getObject cannot be used for them.
						continue;
					}
					else{
						// Remaining columns (filial fields and account code and description) are
						// read by the same alias from the result set.
						linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
					}

				}
				modelo.addLine(linha);
			}
			// An empty grid means no account at or above the chosen level exists, and the user is
			// warned instead.
			if (modelo.getRowCount()>0) {
				
				if(buf != null){
					buf.delete(0, buf.length());					
				}
				else{
					buf = new StringBuilder();					
				}
				// The opening balance sums the signed values of all matching movements dated
				// before the base date, with the same situation, user, origin, filial and OR-group
				// conditions as the daily queries.
				buf.append(" select SUM(case when plc.plc_operacao = '" + "A" + "' then ");
				buf.append("                      rpl.rpl_valor ");
				buf.append("            else (");
				buf.append("                      rpl.rpl_valor * (-1) ) ");
				buf.append("            end) as saldoInicial ");
				buf.append("   from receberpagarplanoconta rpl ");
				buf.append("       ,receberpagar rpg ");
				buf.append("       ,planoconta plc ");
				buf.append("  where rpl.fil_codigo = rpg.fil_codigo ");
				buf.append("    and rpl.rpg_codigo = rpg.rpg_codigo ");
				buf.append("    and rpl.fil_codigo = plc.fil_codigo ");
				buf.append("    and rpl.plc_reduzido = plc.plc_reduzido ");
				buf.append("    and rpg.rpg_situacao IN ('" + "A" + "', '" + "Q" + "', '" + "V" + "', '" + "T" + "', '" + "S" + "') ");
				if (whereAux.length()>0) {
					buf.append(" and ").append(whereAux);
				}
				// The date column is not prefixed with a table alias here; the pattern passed to
				// formataData puts the base date in year-month-day form for the comparison.
				buf.append("    and cast(").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]).append(" as date ) ");
                buf.append(" < '").append(Funcoes.formataData("yyyy-MM-dd", dataBase)).append("' ");
				buf.append("    and rpg.fil_codigo ").append(filAux).append(" ");
				if (bufUsuario.length()>0) {
					buf.append(" and (").append(bufUsuario.toString()).append(") ");
				}
				// Same substitution as for the daily query, so the opening balance reads
				// cost-centre tables and columns.
				if(tipoRelatorio == TIPO_CENTROCUSTO){
					String auxBuf = buf.toString();
					auxBuf = auxBuf.replaceAll("plc", "ccu");
					auxBuf = auxBuf.replaceAll("planoconta", "centrocusto");
					auxBuf = auxBuf.replaceAll("rpl", "rcc");
					auxBuf = auxBuf.replaceAll("rpl_valor", "rcc_valor");
					auxBuf = auxBuf.replaceAll(", ccu.ccu_tipo", " ");
					auxBuf = auxBuf.replaceAll(",ccu.ccu_tipo", " ");
					auxBuf = auxBuf.replaceAll("ccu.ccu_tipo", " ");
					buf.delete(0, buf.length());
					buf.append(auxBuf);
				}
                // A single aggregate row is expected; a NULL sum becomes zero.
                rs = st.executeQuery(buf.toString());
                if (rs.next()) {
					for (int i = 0; i<modelo.getRowCount(); i++) {
						// The same opening balance is written into every row.
						modelo.setValueAt(rs.getBigDecimal("saldoInicial") == null ? new BigDecimal(0.00) : rs.getBigDecimal("saldoInicial"), i, modelo.findColumn("valorSaldoInicial"));
					}
				}
				else {
					for (int i = 0; i < modelo.getRowCount(); i++) {
						modelo.setValueAt(new BigDecimal(0.00), i, modelo.findColumn("valorSaldoInicial"));
					}
				}
				
				buf.delete(0, buf.length());
				// The report layout is stored in the database under the access code of the report
				// type.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				if(tipoRelatorio == TIPO_PLANOCONTA){
					buf.append(getModuloAcesso(TIPO_PLANOCONTA));
				}
				else{
					buf.append(getModuloAcesso(TIPO_CENTROCUSTO));
				}
				rs = Conexao.executeQuery(st,buf.toString());
				
				if (rs.next()) {
					// Gerador previews inside panelCentro using the printer from local parameters.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1.0f);
					// Closing the preview clears the panel and re-enables printing, which is the
					// only place the button is re-enabled on the success path.
					gerador.setAcaoFechar(new Runnable(){
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					// Each multi-selection is passed to the layout as a comma-separated list; an
					// empty selection gives an empty text, except the filial, which falls back to
					// the default filial.
					Map<String, Object> parametros = new HashMap<String, Object>();
					parametros.put(FILTRO_NIVEL, getFiltroCombo(FILTRO_NIVEL));
					parametros.put(FILTRO_DATAS, getFiltroCombo(FILTRO_DATAS));
					parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					buf.delete(0, buf.length());
					
					if (entidade != null) {
						for (int i = 0; i < entidade.length; i++) {
							buf.append(entidade[i]);
							if (i < entidade.length - 1)
								buf.append(", ");
						}
					}
					parametros.put(FILTRO_ENTIDADE, buf.toString());
					buf.delete(0, buf.length());			
					
					if (paciente != null) {
						for (int i = 0; i < paciente.length; i++) {
							buf.append(paciente[i]);
							if (i < paciente.length - 1)
								buf.append(", ");
						}
					}
					parametros.put(FILTRO_PACIENTE, buf.toString());
					buf.delete(0, buf.length());				
					
					if (convenio != null) {
						for (int i = 0; i < convenio.length; i++) {
							buf.append(convenio[i]);
							if (i < convenio.length - 1)
								buf.append(", ");
						}
					}
					parametros.put(FILTRO_CONVENIO, buf.toString());
					buf.delete(0, buf.length());
					if (filiais != null) {
						for (int i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if (i < filiais.length - 1)
								buf.append(", ");
						}
					}
					else {
						buf.append(Variaveis.filialPadrao);
					}
					parametros.put(FILTRO_FILIAL_CONTA, buf.toString());
					buf.delete(0, buf.length());
					if (usuario != null) {
						for (int i = 0; i < usuario.length; i++) {
							buf.append(usuario[i]);
							if (i < usuario.length - 1)
								buf.append(", ");
						}
					}
					parametros.put(FILTRO_USUARIO, buf.toString());
					buf.delete(0, buf.length());
					if (origem != null) {
						for (int i = 0; i < origem.length; i++) {
							buf.append(origem[i]);
							if (i < origem.length - 1)
								buf.append(", ");
						}
					}
					parametros.put(FILTRO_ORIGEM, buf.toString());	
					// The layout receives the grid model, whose column names are camposRelatorio,
					// and the parameter map.
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);
					panelCentro.revalidate();			
				} else {
					habilitaBotaoImprimir(true);
				}
			}
			else {
				// Reached when no grid row survives the level filter.
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
		} catch (Exception ex) {
			// Errors are shown with their stack trace and the button is re-enabled.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		} finally {
			// Closes the shared statement on every path, including the early failures inside the
			// try.
			Conexao.fecharStatement(st);
		}
		// Restores the cursor after both success and caught errors.
		setCursor(Cursor.getDefaultCursor());
	}
	/**
	 * Per-account accumulator: the code, parent and level come from the daily query, and the two
	 * arrays hold one unsigned and one signed value per day, indexed 0..QTDE_PERIODOS-1.
	 */
	class ArrayDados {
		protected int reduzidoPlano = -1;
		protected int paiPlano = -1;
		protected int nivelPlano = -1;		
		protected Double[] valoresPlano = new Double[]{};
		protected Double[] valoresPlanoComSinal = new Double[]{};

		public ArrayDados(int reduzidoPlano, int paiPlano, int nivelPlano) {
			this.reduzidoPlano = reduzidoPlano;
			this.paiPlano = paiPlano;
			this.nivelPlano = nivelPlano;
			valoresPlano = new Double[QTDE_PERIODOS];
			valoresPlanoComSinal = new Double[QTDE_PERIODOS];
		}
	}
	/**
	 * Linear search by reduced code, returning the first matching slot or -1; the roll-up loops
	 * call it several times for each account and day.
	 */
	private int getIndicePlano(ArrayDados[] arr, int reduzidoPlano){
		for(int i = 0; i < arr.length; i++){
			if(arr[i].reduzidoPlano == reduzidoPlano){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Access code of the report type, also used as the relatoriosistema key for the layout;
	 * unknown types get the plan-account code.
	 */
	public static long getModuloAcesso(int tipoRelatorio) {
		if(tipoRelatorio == TIPO_PLANOCONTA){
			return Long.parseLong("0850808100");
		}
		else if (tipoRelatorio == TIPO_CENTROCUSTO) {
			return Long.parseLong("0850908100");
		} 
		return Long.parseLong("0850808100");
	}

	/**
	 * Configurator code of the report type, set in the constructor through setModuloConfigurar;
	 * unknown types get the plan-account code.
	 */
	public long getConfigurarAcesso(int tipoRelatorio) {
		if(tipoRelatorio == TIPO_PLANOCONTA){
			return Long.parseLong("0850808101");
		}
		else if (tipoRelatorio == TIPO_CENTROCUSTO) {
			return Long.parseLong("0850908101");
		} 
		return Long.parseLong("0850808101");
	}	
}
