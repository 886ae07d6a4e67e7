/*
 * Builds a cost-center report that totals receivable/payable items, or cash entries, per center
 * and hands the rows to the report generator for a preview. The constructor fixes the report type,
 * registers this form as its own print listener and adds the filters. imprimirPressionado reads
 * those filters and builds one SQL query with bound parameters. It then rolls each center's total
 * up into its ancestors through arrayValoresCentroCusto and reshapes the rows into a
 * ModeloGridTable. getCentrosAcima, getCentrosAbaixo and getCentroPrimeiroNivel walk the ccu_pai
 * hierarchy of the default filial with one query per step, while tipoRelatorio picks the tables,
 * SQL branch, access codes and stored layout.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe para o relatório acumulado por centro de custo de contas a receber e pagar.
 * 
 */
public class RelatorioAcumuladoReceberPagarCentroCusto extends FrmRelPadrao implements ImprimirRelatorioListener{
	
	/**
	 * Filter keys name each filter widget and are reused as keys of the variable map passed to the
	 * report generator, so the layout reads filter values under these same names.
	 */
	private final String FILTRO_CENTRO_CUSTO =					"filtroCentroCusto";
	private final String FILTRO_FILIAL_CENTRO_CUSTO = 			"filtroFilialCentroCusto";
	private final String FILTRO_DATA_INICIAL =					"filtroDataInicial";
	private final String FILTRO_DATA_FINAL =					"filtroDataFinal";
	private final String FILTRO_VALOR_INICIAL =					"filtroValorInicial";
	private final String FILTRO_VALOR_FINAL =					"filtroValorFinal";
	private final String FILTRO_USUARIO =						"filtroUsuario";
	private final String FILTRO_ORIGEM =						"filtroOrigem";
	private final String FILTRO_CAMPO_DATA =					"filtroData";
	
	/**
	 * CAMPOSDATA and CAMPOSDATABANCO are parallel: the combo index picks the column, e.g. index 1
	 * "Competência" becomes lcx_competencia (rpg_competencia after the receivable/payable rename),
	 * so both arrays must keep the same order and length.
	 */
	private final String[] CAMPOSDATA = { "Vencimento", "Competência", "Cadastro", "Conciliação"};
	private final String[] CAMPOSDATABANCO = { "lcx_vencimento", "lcx_competencia", "lcx_datahora", "lcx_conciliacao"};
	
	/**
	 * Report types accepted by the constructor and by the access-code lookups; the constructor
	 * shows an error for any other value.
	 */
	public static final int TIPO_RECEBERPAGAR =					0;
	public static final int TIPO_LANCAMENTO =					1;
	
	private int tipoRelatorio =									TIPO_RECEBERPAGAR;
	
	// Campos usados no relatório.
	private static final String[] camposRelatorio =				ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
																	new String[]{	"reduzidoCentroCusto", "descricaoCentroCusto", "contaCentroCusto", "filialCentroCusto", "nivelCentroCusto", "paiCentroCusto", "totalCentroCusto", "totalCentroCustoComSinal",
																					"reduzidoCentroPrimeiroNivel", "descricaoCentroPrimeiroNivel", "totalCentroPrimeiroNivel", "totalCentroPrimeiroNivelComSinal","contaCentroPrimeiroNivel"});
	
	
	
	/**
	 * Chooses title and image by type; for an unknown type it shows an error and returns before
	 * the listener, filters, access codes and configurator fields are set, leaving an inert form.
	 */
	public RelatorioAcumuladoReceberPagarCentroCusto(int tipoRelatorio){
		super();
		
		this.tipoRelatorio =	tipoRelatorio;
		
		if(this.tipoRelatorio ==	TIPO_RECEBERPAGAR){
			montaBarraDescricao(	"Relatório Acumulado de Receber/Pagar por Centro de Custo",
									"Acumulado da movimentação nos centros de custo",
									"relatorios/rel_acumulado_rec_pag_centro-de-custo.jpg");
		}
		else if(this.tipoRelatorio ==	TIPO_LANCAMENTO){
			montaBarraDescricao(	"Relatório Acumulado de Lançamentos por Centro de Custo",
					"Acumulado da movimentação nos centros de custo",
					"relatorios/rel_acumulado_lancamento_centro-de-custo.jpg");
		}
		else{
			Funcoes.mensagem(this, "Tipo de relatório incorreto.", Funcoes.MENSAGEM_ERRO);
			return;
		}
		
		adicionaRelatorioListener(this); // Adiciona o listener para os eventos de clique no botão de imprimir.
		
		// The filial selection drives both the outer WHERE and the report variables;
		// imprimirPressionado refuses more than one selected filial, and with none it falls back
		// to Variaveis.filialPadrao.
		adicionaItemFiltro(	FILTRO_FILIAL_CENTRO_CUSTO,					"Filial",									"filiais_postocoleta",			"",																						1,					new String[]{"fil_codigo",			"fil_descricao"},									new String[]{"Código", "Descrição"},						new int[]{70,					0});
		adicionaItemFiltro(	FILTRO_USUARIO,								"Usuário",									"usuario",						" usr_inativo = false ",																1,					new String[]{"usr_codigo",			"usr_nome"},										new String[]{"Código", "Nome"},								new int[]{70,					0});
		// Center and origin lists are limited to the default filial, as are the hierarchy lookups,
		// which also query only Variaveis.filialPadrao.
		adicionaItemFiltro(	FILTRO_CENTRO_CUSTO,						"Centro Custo",								"centrocusto",					"fil_codigo = " + Variaveis.filialPadrao,											1,					new String[]{"ccu_reduzido",			"ccu_conta",			"ccu_descricao"},	new String[]{"Código", "Centro de Custo", 	"Descrição"},	new int[]{70,	120, 			0});
		adicionaItemFiltro( FILTRO_ORIGEM,								"Origem",									"origemplanocusto",				"fil_codigo = " + Variaveis.filialPadrao, 											1,					new String[]{"opc_codigo",			"opc_descricao",	"opc_padrao"},	new String[]{"Código",	"Descrição",		"Padrão"},	new int[]{70,					0,			50});
		// Default index 0 makes the date filters act on the due-date column unless the user picks
		// another.
		adicionaFiltroCombo( FILTRO_CAMPO_DATA, 						"Campo Data:", 								CAMPOSDATA,										0);
		adicionaFiltroData(	FILTRO_DATA_INICIAL,						"Data inicial:");
		adicionaFiltroData(	FILTRO_DATA_FINAL,							"Data final:");
		adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, 					"Valor Inicial:", 0);
		adicionaFiltroDecimal(FILTRO_VALOR_FINAL, 						"Valor Final:", 0);	
		
		// Must run after tipoRelatorio is assigned, since the configure and access codes differ
		// per type.
		setModuloConfigurar(getConfigurarAcesso(this.tipoRelatorio));
		setModuloAcesso(getModuloAcesso(this.tipoRelatorio));
		
		// camposRelatorio lists the filial fields from Constantes.CAMPOS_FILIAL followed by the
		// center fields; each name is either a SELECT alias read by name from the result set or a
		// first-level field filled later in the grid.
		setCamposConfigurador(camposRelatorio);
	}
	
	/**
	 * Runs when print is pressed: validates the filial choice, builds and runs the aggregate
	 * query, accumulates totals bottom-up, builds the grid model, then loads the stored layout and
	 * opens a preview. Every exit that does not open the preview re-enables the print button; the
	 * preview's close action does it otherwise.
	 */
	@Override
	public void imprimirPressionado() {
		ResultSet					rs =														null;
		// This statement runs the level query and the layout lookup and lends its connection to
		// the prepared statement; it is closed only in the finally block, after all of them.
		Statement					st =														Conexao.getStatement();
		PreparedStatement			ps =														null;
		String[]					filiais = 													getSelecionadosFiltro(FILTRO_FILIAL_CENTRO_CUSTO, 0);
		
		// More than one filial is rejected before the wait cursor is set, so this early return
		// leaves the cursor unchanged; null or a single filial passes.
		if((filiais != null) && (filiais.length > 1)) {
			Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try{
			StringBuilder				buf = 													null;
			// Two clause buffers with their own parameter lists: whereRpg holds header filters
			// (dates, users) and whereRcc item filters (values, origins); where each lands in the
			// SQL depends on the report type, which also fixes the order their parameters are
			// bound in.
			StringBuilder				whereRpg = 												new StringBuilder();
			StringBuilder				whereRcc = 												new StringBuilder();
			List<Object>				parametrosRpg =											new ArrayList<Object>();
			List<Object>				parametrosRcc =											new ArrayList<Object>();
			String[] 					origem;
			String[] 					centrocusto;
			String[] 					usuario;
			
			// Dates are inlined as 'yyyy-MM-dd' literals against the chosen column cast to date,
			// so the final date includes its whole day; they add no bind parameters.
			if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)))
				whereRpg.append(	" and cast(lcx." + CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) + "'");
			
			if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)))
				whereRpg.append(	" and cast(lcx." + CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + "'");
			
			// Values become BigDecimal bind parameters; text that is not a number throws
			// NumberFormatException, which the outer catch reports.
			if(!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))) {
				whereRcc.append(" and lcc.lcc_valor >= ? ");
				parametrosRcc.add(new BigDecimal(getFiltroTexto(FILTRO_VALOR_INICIAL).trim()));
			}
			
			if(!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))) {
				whereRcc.append(" and lcc.lcc_valor <= ? ");
				parametrosRcc.add(new BigDecimal(getFiltroTexto(FILTRO_VALOR_FINAL).trim()));
			}
			
			// User codes are compared as text against a varchar cast, one placeholder per user,
			// e.g. two users give "in (?, ?)"; entries without a user are kept by the OR ... IS
			// NULL branch.
			usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
			if (usuario != null) {
				whereRpg.append(" and (cast(lcx.usr_codigo as varchar) in (");
				for (int i = 0; i < usuario.length; i++) {
					whereRpg.append("?");
					parametrosRpg.add(usuario[i]);
					if (i < usuario.length - 1) {
						whereRpg.append(", ");
					}
				}
				whereRpg.append(") OR lcx.usr_codigo IS NULL)");
			}
			
			// Origin codes also compare as text; in the receivable/payable branch lcc.opc_codigo
			// is rewritten to rpg.opc_codigo, the column the subquery exposes from rcc.
			origem = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
			if(origem != null) {
				whereRcc.append(" and cast(lcc.opc_codigo as varchar) in (");
				
				for (int i = 0; i < origem.length; i++) {
					whereRcc.append("?");
					parametrosRcc.add(origem[i]);
					if (i < origem.length - 1)
						whereRcc.append(", ");
				}
				whereRcc.append(")");
			}
			
			buf = new StringBuilder();
			buf.append( "select ");
			buf.append( "a.ccu_reduzido as reduzidoCentroCusto, a.ccu_descricao as descricaoCentroCusto, a.ccu_conta as contaCentroCusto, ");
			buf.append( "a.fil_codigo as filialCentroCusto, a.ccu_nivel as nivelCentroCusto, a.ccu_pai as paiCentroCusto, ");
			// totalCentroCusto signs each amount by entry type ('C' plus, anything else minus),
			// while totalCentroCustoComSinal signs it by the center's operation ('S' minus).
			// Example: a center with operation 'S' holding a 'C' of 100 and another entry of 30
			// gives 70 and -130. COALESCE turns centers without matches into 0.
			if(tipoRelatorio == TIPO_LANCAMENTO){
				buf.append("SUM(COALESCE(CASE WHEN lcx.lcx_tipo = '" + "C" + "' then lcx.lcc_valor else (lcx.lcc_valor * -1) end, 0)) as totalCentroCusto, ");
				buf.append("SUM(COALESCE(case when a.ccu_operacao = '" + "S" + "' then lcx.lcc_valor * (-1) else lcx.lcc_valor end, 0)) as totalCentroCustoComSinal, ");
			}
			else{
				// Same pair for receivable/payable items: type 'R' counts plus, any other type
				// minus.
				buf.append("SUM(COALESCE(CASE WHEN rpg.rpg_tipo = '" + "R" + "' then rpg.rcc_valor else (rpg.rcc_valor * -1) end, 0)) as totalCentroCusto, ");
				buf.append("SUM(COALESCE(case when a.ccu_operacao = '" + "S" + "' then rpg.rcc_valor * (-1) else rpg.rcc_valor end, 0)) as totalCentroCustoComSinal, ");
			}
			buf.append( "filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append( "from centrocusto a ");
			if(tipoRelatorio == TIPO_LANCAMENTO){
				// Cash entries in situation 'C' are excluded; whereRcc goes inside the subquery,
				// where lcc and lcx both exist, and whereRpg into the ON clause. Because the
				// filters sit in the subquery or the join condition rather than the outer WHERE,
				// every center of the filial still appears, with zero totals when nothing matches.
				buf.append( "left join (select lcc.ccu_reduzido, lcc.lcc_valor, lcx.* from lanctocaixacentrocusto lcc, lanctocaixa lcx where lcc.lcx_codigo = lcx.lcx_codigo ");
				buf.append( "and lcc.fil_codigo = lcx.fil_codigo and lcx.lcx_situacao <> '").append("C").append("' ");
				buf.append(whereRcc.toString());
				buf.append(") as lcx on (a.ccu_reduzido = lcx.ccu_reduzido and a.fil_codigo = lcx.fil_codigo ");
				buf.append(whereRpg.toString());
				buf.append(") ");
			}
			else{
				buf.append( "left join (select rcc.ccu_reduzido, rcc.rcc_valor, rcc.opc_codigo, rpg.* from receberpagarcentrocusto rcc, receberpagar rpg where rcc.rpg_codigo = rpg.rpg_codigo ");
				// Only items in situations A, Q, V, T or S are counted.
				buf.append( "and rcc.fil_codigo = rpg.fil_codigo and rpg.rpg_situacao IN ('").append("A").append("', '").append("Q").append("', '");
				buf.append("V").append("', '").append("T").append("', '").append("S").append("') ");
				// Header filters are written with lcx/lcc names and renamed for this branch: lcx
				// becomes rpg and lcc becomes rcc, placed inside the subquery.
				buf.append(whereRpg.toString().replaceAll("lcx", "rpg").replaceAll("lcc", "rcc"));
				buf.append(") as rpg on (a.ccu_reduzido = rpg.ccu_reduzido and a.fil_codigo = rpg.fil_codigo ");
				// Item filters go into the ON clause; lcc_valor is renamed before lcc, so
				// "lcc.lcc_valor" becomes "rpg.rcc_valor" on the derived table.
				buf.append(whereRcc.toString().replaceAll("lcx", "rpg").replaceAll("lcc_valor", "rcc_valor").replaceAll("lcc", "rpg"));
				buf.append(") ");
			}
			buf.append( "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			buf.append("where a.fil_codigo ");
			// Filial codes are parsed as long before being inlined, so a non-numeric code throws
			// instead of entering the SQL text; with no selection the default filial is used.
			if ((filiais != null) && (filiais.length != 0)){
				buf.append(" in (");
				for (int i = 0; i < filiais.length; i++) {
					buf.append(Long.parseLong(filiais[i].trim()));
					if (i < filiais.length - 1)
						buf.append(", ");
				}
				buf.append(")");
			}
			else
				buf.append(" = ").append(Variaveis.filialPadrao);

			int maiorNivel = 0;
			rs = null;
			rs = Conexao.executeQuery(st,  "" +
					"select MAX(a.ccu_nivel) as maiorNivel from centrocusto a");
			rs.next();
			
			maiorNivel = rs.getInt("maiorNivel");
			
			// Selected centers are widened with all their ancestors and descendants, keeping
			// parents and children available to the roll-up; e.g. picking 5, whose parent is 2 and
			// child is 9, gives "in (5, 2, 9)". Codes are parsed as Integer, and contains() keeps
			// the list free of duplicates.
			centrocusto = getSelecionadosFiltro(FILTRO_CENTRO_CUSTO, 0);
			if(centrocusto != null){
				buf.append(" and a.ccu_reduzido in (");
				ArrayList<Integer> arrayAux = new ArrayList<Integer>();
				for(int i = 0; i < centrocusto.length; i++)
					arrayAux.add(new Integer(centrocusto[i]));
				
				// Clones are passed because both helpers clear and refill the list they receive;
				// passing arrayAux itself would overwrite it.
				ArrayList<Integer> arrayAcima = getCentrosAcima((ArrayList<Integer>) arrayAux.clone());
				ArrayList<Integer> arrayAbaixo = getCentrosAbaixo((ArrayList<Integer>) arrayAux.clone());
				if(arrayAcima != null){
					for(int i = 0; i < arrayAcima.size(); i++){
						if(!arrayAux.contains(arrayAcima.get(i)))
							arrayAux.add(arrayAcima.get(i));
					}
				}
				if(arrayAbaixo != null){
					for(int i = 0; i < arrayAbaixo.size(); i++){
						if(!arrayAux.contains(arrayAbaixo.get(i)))
							arrayAux.add(arrayAbaixo.get(i));
					}
				}
				for(int i = 0; i < arrayAux.size(); i++){
					buf.append(arrayAux.get(i));
					if(i < arrayAux.size() - 1) buf.append(", ");
				}
				buf.append(")");
			}
			// Every selected non-aggregate column must be grouped, so the center columns and the
			// filial columns named in Constantes.CAMPOS_FILIAL are listed here.
			buf.append( " group by a.ccu_reduzido, a.ccu_descricao, a.ccu_conta, ");
			buf.append( " a.fil_codigo, a.ccu_nivel, a.ccu_pai, ");
			
			for(int i = 0; i < Constantes.CAMPOS_FILIAL.length; i++){
				if(i > 0) buf.append(", ");
				buf.append(Constantes.CAMPOS_FILIAL[i]);
			}
			// The copy step below assumes the row right after a level-1 center belongs to that
			// center, which rests on this ordering by account code.
			buf.append(" order by a.ccu_conta ");

			// Bind order must follow placeholder order in the text: in the cash-entry query
			// whereRcc precedes whereRpg, in the receivable/payable query the reverse.
			List<Object> parametros = new ArrayList<Object>();
			if(tipoRelatorio == TIPO_LANCAMENTO){
				parametros.addAll(parametrosRcc);
				parametros.addAll(parametrosRpg);
			}
			else{
				parametros.addAll(parametrosRpg);
				parametros.addAll(parametrosRcc);
			}
			// A scroll-insensitive result is required because the rows are walked several times
			// with first(), last() and beforeFirst().
			ps = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for(int i = 0; i < parametros.size(); i++)
				ps.setObject(i + 1, parametros.get(i));
			rs = ps.executeQuery();
			int qtdeLinhas;
			arrayValoresCentroCusto arrayCentros = null;

			if(rs.next()){
				maiorNivel = 0;
				rs.last();
				qtdeLinhas = rs.getRow();
				
				// Accumulator capacity equals the row count, one slot per center returned.
				arrayCentros = new arrayValoresCentroCusto(qtdeLinhas);
				
				rs.first();
				// Primeiro encontra o maior nível de centro de custo.
				do{
					if(rs.getInt("nivelCentroCusto") > maiorNivel){
						maiorNivel = rs.getInt("nivelCentroCusto");
					}	
				} while(rs.next());
				
				// Roll-up runs from the deepest level to level 1, so by the time a center is
				// visited all its children have added into it. Each row adds its own SQL totals to
				// its entry, then adds that entry to its parent; getInt yields 0 for a NULL
				// ccu_pai, so such rows add to no parent. Example: center 3 (level 2, parent 1)
				// has 50 and center 1 has 20: level 2 leaves 3=50 and 1=50, level 1 then gives
				// 1=70.
				for(int i = maiorNivel; i > 0; i--){
					rs.first();
					do{
						if(rs.getInt("nivelCentroCusto") == i){
							arrayCentros.somaValorConta(rs.getInt("reduzidoCentroCusto"), rs.getFloat("totalCentroCusto"), rs.getFloat("totalCentroCustoComSinal"));
							if(rs.getInt("paiCentroCusto") != 0)
								arrayCentros.somaValorConta(rs.getInt("paiCentroCusto"), rs.getInt("reduzidoCentroCusto"));
						}
					}while(rs.next());
				}
			}

			rs.first();
			// Index of reduzidoCentroCusto in camposRelatorio, used to read each row's center code
			// when fetching its accumulated totals.
			int posCampoReduzidoRelatorio = 0;
			for (int i = 0; i < camposRelatorio.length; i++){
				if (camposRelatorio[i].equals("reduzidoCentroCusto")){
					posCampoReduzidoRelatorio = i;
					break;
				}
			}
			// rs.next() after beforeFirst also tells whether the query returned anything; no rows
			// leads to the "no data" message.
			rs.beforeFirst();
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(
						camposRelatorio);
				// Each grid row is filled by column name: totals are replaced by the accumulated
				// values, so a center shows its own amount plus all descendants; the five
				// first-level fields stay null here; other fields are copied from the result set
				// by alias.
				do {
					Object[] o = new Object[camposRelatorio.length];
					for (int i = 0; i < camposRelatorio.length; i++) {
						if (camposRelatorio[i].equals("totalCentroCustoComSinal")){
							if(arrayCentros != null)
								o[modelo.findColumn(camposRelatorio[i])] = 
									arrayCentros.getValorContaComSinal(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
						}
						else if (camposRelatorio[i].equals("totalCentroCusto")){
							if(arrayCentros != null)
								o[modelo.findColumn(camposRelatorio[i])] = 
									arrayCentros.getValorConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
						}
						else if(camposRelatorio[i].equals("tipoLancamento")){
							// A non-null tipoLancamento value is converted through
							// Tipos.tipoLancamentoCaixa before display.
							if(rs.getString(camposRelatorio[i]) != null)
								o[modelo.findColumn(camposRelatorio[i])] = 
									Tipos.tipoLancamentoCaixa(rs.getString(camposRelatorio[i]));
							else
								o[modelo.findColumn(camposRelatorio[i])] = null;
						}
						// Campos de 1° nível não vêm da consulta SQL; são preenchidos depois.
						else if(camposRelatorio[i].equals("reduzidoCentroPrimeiroNivel") || camposRelatorio[i].equals("contaCentroPrimeiroNivel") || camposRelatorio[i].equals("descricaoCentroPrimeiroNivel") || camposRelatorio[i].equals("totalCentroPrimeiroNivel") || camposRelatorio[i].equals("totalCentroPrimeiroNivelComSinal")){}
						else
							o[modelo.findColumn(camposRelatorio[i])] = 
								rs.getObject(camposRelatorio[i]);
					}
					modelo.addLine(o);
				} while (rs.next());
				
				// Preenche o centro de 1° nível de cada linha.
				for(int i = 0; i < modelo.getRowCount(); i++){
					modelo.setValueAt(	getCentroPrimeiroNivel(	(Integer) modelo.getValueAt(i, modelo.findColumn("reduzidoCentroCusto"))), 
										i, 
										modelo.findColumn("reduzidoCentroPrimeiroNivel"));
				}
				// Copia os dados do centro de nível 1 para a linha seguinte,
				// evitando a duplicação do centro de 1° nível.
				for(int i = 0; i < modelo.getRowCount(); i++){
					if((Integer) modelo.getValueAt(i, modelo.findColumn("nivelCentroCusto")) == 1){
						modelo.setValueAt(modelo.getValueAt(i, modelo.findColumn("reduzidoCentroCusto")), 
								i + 1, 
								modelo.findColumn("reduzidoCentroPrimeiroNivel"));
						modelo.setValueAt(modelo.getValueAt(i, modelo.findColumn("descricaoCentroCusto")), 
								i + 1, 
								modelo.findColumn("descricaoCentroPrimeiroNivel"));
						modelo.setValueAt(modelo.getValueAt(i, modelo.findColumn("totalCentroCusto")), 
								i + 1, 
								modelo.findColumn("totalCentroPrimeiroNivel"));
						modelo.setValueAt(modelo.getValueAt(i, modelo.findColumn("totalCentroCustoComSinal")), 
								i + 1, 
								modelo.findColumn("totalCentroPrimeiroNivelComSinal"));
						modelo.setValueAt(modelo.getValueAt(i, modelo.findColumn("contaCentroCusto")), 
								i + 1, 
								modelo.findColumn("contaCentroPrimeiroNivel"));
					}
				}
				
				// Remove a linha do 1° nível para não constar no relatório a demonstração de um centro que possui o nível 1. 
				for(int i = 0; i < modelo.getRowCount(); i++){
					if((Integer) modelo.getValueAt(i, modelo.findColumn("nivelCentroCusto")) == 1){
						modelo.removeLine(i);
						i = 0;
					}
				}
				
				buf.delete(0, buf.length());
				// The layout is looked up by the same number as this type's access module; if no
				// layout row exists the button is re-enabled without a message.
				buf.append( "select rel_xml from relatoriosistema where rel_codigo = ");
				if(tipoRelatorio == TIPO_LANCAMENTO){
					buf.append(getModuloAcesso(TIPO_LANCAMENTO));
				}
				else
					buf.append(getModuloAcesso(TIPO_RECEBERPAGAR));
				rs = Conexao.executeQuery(st,buf.toString());
				if(rs.next()) {
					// The printer comes from local parameters; the preview is drawn inside
					// panelCentro, and closing it clears the panel and re-enables printing.
					Gerador gerador = new Gerador(
							ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
		
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(1.0f);
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
					
					// Layout variables: dates, values and combo text as read from the filters, and
					// each list filter joined with ", " into one string, empty when nothing is
					// selected.
					Map<String, Object> var = new HashMap<String, Object>();
					var.put(FILTRO_DATA_INICIAL,		getFiltroData(FILTRO_DATA_INICIAL));
					var.put(FILTRO_DATA_FINAL,			getFiltroData(FILTRO_DATA_FINAL));
					var.put(FILTRO_VALOR_INICIAL,		getFiltroDecimal(FILTRO_VALOR_INICIAL));
					var.put(FILTRO_VALOR_FINAL,			getFiltroDecimal(FILTRO_VALOR_FINAL));
					var.put(FILTRO_CAMPO_DATA,			getFiltroCombo(FILTRO_CAMPO_DATA));
					
					buf.delete(0, buf.length());
					if (filiais != null){
						for(int i = 0; i < filiais.length; i++){
							buf.append(filiais[i]);
							if(i < filiais.length - 1) 
								buf.append(", ");
						}
					}
					var.put(FILTRO_FILIAL_CENTRO_CUSTO, buf.toString());
					
					buf.delete(0, buf.length());
					if (usuario != null) {
						for (int i = 0; i < usuario.length; i++) {
							buf.append(usuario[i]);
							if (i < usuario.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_USUARIO, buf.toString());

					buf.delete(0, buf.length());
					if(centrocusto != null){
						for(int i = 0; i < centrocusto.length; i++){
							buf.append(centrocusto[i]);
							if(i < centrocusto.length - 1) 
								buf.append(", ");
						}
					}
					var.put(FILTRO_CENTRO_CUSTO, buf.toString());
					
					buf.delete(0, buf.length());
					if(origem != null) {  
						 for(int i = 0; i < origem.length; i++){ 
							 buf.append(origem[i]); 
							 if(i < origem.length - 1) buf.append(", ");
						 }
					 }
					 var.put(FILTRO_ORIGEM, buf.toString());
					
					// rs now holds the layout query's result, so rel_xml is read from it before
					// the generator fills the preview with the grid model.
					gerador.executar(rs.getString("rel_xml"), modelo, var);
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}	

			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.",
						Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}

		}catch(Exception ex){
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}finally{
			if(ps != null){
				try{
					ps.close();
				}catch(SQLException e){
				}
			}
			Conexao.fecharStatement(st);
		}
		
		// Restores the cursor after both the normal and the caught-exception path.
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Parsing drops the leading zero, so "0850903100" becomes 850903100; an unknown type falls
	 * back to the receivable/payable code.
	 */
	public static long getModuloAcesso(int tipoRelatorio){
		if(tipoRelatorio == TIPO_RECEBERPAGAR)
			return Long.parseLong("0850903100");
		else if(tipoRelatorio == TIPO_LANCAMENTO)
			return Long.parseLong("0850904100");
		return Long.parseLong("0850903100");
	}
	
	/**
	 * Same mapping for the configure permission, with the same fallback.
	 */
	public long getConfigurarAcesso(int tipoRelatorio){
		if(tipoRelatorio == TIPO_RECEBERPAGAR)
			return Long.parseLong("0850903101");
		else if(tipoRelatorio == TIPO_LANCAMENTO)
			return Long.parseLong("0850904101");
		return Long.parseLong("0850903101");
	}
	
	/**
	 * Classe auxiliar usada para acumular os valores dos centros de custo.
	 *
	 */
	public class arrayValoresCentroCusto {
		private Integer[] reduzidoPlanoConta =						null;
		private Float[] valorPlanoConta =							null;
		private Float[] valorPlanoContaComSinal =					null;
		
		
		/**
		 * Size is fixed at creation; the arrays start with nulls, which mark free slots.
		 */
		public arrayValoresCentroCusto(Integer tamanho) {
			reduzidoPlanoConta = new Integer[tamanho];
		    valorPlanoConta = new Float[tamanho];
		    valorPlanoContaComSinal = new Float[tamanho];
		}
		
		/**
		 * Writes one slot directly, overwriting whatever code it held; posicao must be below the
		 * size given to the constructor.
		 */
		public void setContaValorPosicao(int posicao, int reduzidoPlanoConta, float valorPlanoConta, float valorPlanoContaComSinal) {
			this.reduzidoPlanoConta[posicao] = reduzidoPlanoConta;
			this.valorPlanoConta[posicao] = valorPlanoConta;
			this.valorPlanoContaComSinal[posicao] = valorPlanoContaComSinal;
		}
		
		/**
		 * Replaces the values of an existing code, else claims the first free slot; when all slots
		 * are taken the write is dropped without notice.
		 */
		public void setValorConta(int reduzidoPlanoConta, float valorPlanoConta, float valorPlanoContaComSinal){
			for(int i = 0; i < this.reduzidoPlanoConta.length; i++){
				if(	this.reduzidoPlanoConta[i] != null && 
					this.reduzidoPlanoConta[i].equals(reduzidoPlanoConta)){
					this.valorPlanoConta[i] = valorPlanoConta;
					this.valorPlanoContaComSinal[i] = valorPlanoContaComSinal;
					return;
				}
			}
			for(int i = 0; i < this.reduzidoPlanoConta.length; i++){
				if(this.reduzidoPlanoConta[i] == null){
					setContaValorPosicao(i, reduzidoPlanoConta, valorPlanoConta, valorPlanoContaComSinal);
					return;
				}
			}
		}
		
		/**
		 * Comparing Integer with int unboxes, so the match is by value; a missing code returns 0,
		 * which lets sums start from zero.
		 */
		public Float getValorConta(int reduzidoPlanoConta){
			for(int i = 0; i < this.reduzidoPlanoConta.length; i++){
				if(	this.reduzidoPlanoConta[i] != null && 
					this.reduzidoPlanoConta[i] == reduzidoPlanoConta){
					return valorPlanoConta[i];
				}
			}		
			return new Float(0);
		}
		
		public Float getValorContaComSinal(int reduzidoPlanoConta){
			for(int i = 0; i < this.reduzidoPlanoConta.length; i++){
				if(	this.reduzidoPlanoConta[i] != null && 
					this.reduzidoPlanoConta[i] == reduzidoPlanoConta){
					return valorPlanoContaComSinal[i];
				}
			}
			return new Float(0);
		}
		
		/**
		 * Adds the child's accumulated totals onto the parent's, e.g. parent 20 and child 50 leave
		 * the parent at 70; the child entry is unchanged.
		 */
		public void somaValorConta(int reduzidoPlanoConta, int reduzidoFilho){
			setValorConta(	reduzidoPlanoConta, 
							getValorConta(reduzidoPlanoConta) + getValorConta(reduzidoFilho),
							getValorContaComSinal(reduzidoPlanoConta) + getValorContaComSinal(reduzidoFilho));
		}
		
		/**
		 * Adds raw amounts to the code's current totals, creating the entry when absent.
		 */
		public void somaValorConta(int reduzidoPlanoConta, float valorAdicionar, float valorAdicionarComSinal){
			setValorConta(	reduzidoPlanoConta, 
							getValorConta(reduzidoPlanoConta) + valorAdicionar,
							getValorContaComSinal(reduzidoPlanoConta) + valorAdicionarComSinal);
		}
		
		/**
		 * Positional reads; a slot never written returns null.
		 */
		public Integer getContaPosicao(int posicao){
			return reduzidoPlanoConta[posicao];
		}
		
		public Float getValorPosicao(int posicao){
			return valorPlanoConta[posicao];
		}
		public Float getValorComSinalPosicao(int posicao){
			return valorPlanoContaComSinal[posicao];
		}
	}
	
	/**
	 * Climbs one level per query: each round selects the parents of the current codes in the
	 * default filial, keeps those that are non-null and not yet collected, and uses them as the
	 * next round's codes. Example: [9] with 9→5→2 gives [5, 2]. Known parents are not queued
	 * again, so a cycle ends the loop. The passed list is cleared and reused; null is returned
	 * when nothing was found, and an SQLException ends the walk with what was gathered.
	 */
	private ArrayList<Integer> getCentrosAcima(ArrayList<Integer> planos) {
		Statement st =												Conexao.getStatement();
		ArrayList<Integer>		resultado =							new ArrayList<Integer>();

		StringBuilder planosSql = 								null;
		StringBuilder buf =										null;
		
		while (planos != null) {
			planosSql =											new StringBuilder();
			for (int i = 0; i < planos.size() && planos != null; i++) {
				planosSql.append(planos.get(i));
				if (i < planos.size() - 1)
					planosSql.append(", ");
			}

			buf =												new StringBuilder();
			buf.append(" select ccu_pai ");
			buf.append("   from centrocusto ");
			buf.append("  where ccu_reduzido IN (").append(planosSql).append(") ");
			buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);
			
			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				
				if (planos != null)
					planos.clear();

				if (rs.next()) {
					do {
						// getString is checked first because getInt reports NULL as 0.
						if ((rs.getString("ccu_pai") != null) && (!resultado.contains(rs.getInt("ccu_pai")))) {
							resultado.add(rs.getInt("ccu_pai"));
							if (planos != null)
								planos.add(rs.getInt("ccu_pai"));
						}
					} while (rs.next());
				} else
					planos = null;
			} catch (SQLException e) {
				break;
			}

			if ((planos != null) && (planos.size() == 0))
				planos = null;
		}
		Conexao.fecharStatement(st);
		
		if (resultado.size() == 0)
			return null;

		return resultado;
	}
	
	/**
	 * Mirror of getCentrosAcima going down: each round selects the children of the current codes,
	 * so the result holds every descendant, e.g. 2 with child 5 and grandchild 9 gives [5, 9].
	 */
	private ArrayList<Integer> getCentrosAbaixo(ArrayList<Integer> planos) {
		Statement st =												Conexao.getStatement();
		ArrayList<Integer>		resultado =							new ArrayList<Integer>();

		StringBuilder planosSql = 								null;
		StringBuilder buf =										null;
		
		while (planos != null) {
			planosSql =											new StringBuilder();
			for (int i = 0; i < planos.size() && planos != null; i++) {
				planosSql.append(planos.get(i));
				if (i < planos.size() - 1)
					planosSql.append(", ");
			}

			buf =												new StringBuilder();
			buf.append(" select ccu_reduzido ");
			buf.append("   from centrocusto ");
			buf.append("  where ccu_pai IN (").append(planosSql).append(") ");
			buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);
			
			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				
				if (planos != null)
					planos.clear();

				if (rs.next()) {
					do {
						if ((rs.getString("ccu_reduzido") != null) && (!resultado.contains(rs.getInt("ccu_reduzido")))) {
							resultado.add(rs.getInt("ccu_reduzido"));
							if (planos != null)
								planos.add(rs.getInt("ccu_reduzido"));
						}
					} while (rs.next());
				} else
					planos = null;
			} catch (SQLException e) {
				break;
			}

			if ((planos != null) && (planos.size() == 0))
				planos = null;
		}
		Conexao.fecharStatement(st);
		
		if (resultado.size() == 0)
			return null;

		return resultado;
	}
	
	/**
	 * Follows ccu_pai one query at a time until a center has no parent or no row, and returns the
	 * last parent seen, the top of the chain; a center without a parent returns itself. Example:
	 * 9→5→2 returns 2.
	 */
	private Integer getCentroPrimeiroNivel(Integer centro){
		Statement st =												Conexao.getStatement();
		Integer centroAux = 										new Integer(centro);
		Integer					resultado =							null;
		StringBuilder buf =										null;
		
		while (centro != null) {

			buf =												new StringBuilder();
			buf.append(" select ccu_pai ");
			buf.append("   from centrocusto ");
			buf.append("  where ccu_reduzido = ").append(centro);
			buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);
			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				
				// Cleared before reading so a missing row or NULL parent stops the loop.
				centro = null;

				if (rs.next()) {
					do {
						if (rs.getString("ccu_pai") != null){
								resultado = new Integer(rs.getInt("ccu_pai"));
							centro = new Integer(rs.getInt("ccu_pai"));
						}
					} while (rs.next());
				} else
					centro = null;
			} catch (SQLException e) {
				break;
			}
		}
		Conexao.fecharStatement(st);

		return resultado == null ? centroAux : resultado;
	}
}
