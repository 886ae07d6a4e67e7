/*
 * Builds and shows a commission report for the representatives linked to agreements in one branch.
 * The constructor registers the filters and the column list. When print is pressed,
 * imprimirPressionado reads the agreement-representative pairs and splits them by installment
 * type. It then joins up to three SQL blocks with UNION: one based on invoices, one on settlements
 * and one on fiscal notes. Rows are copied into a ModeloGridTable in camposRelatorio order, each
 * representative's running totals are written back onto its rows, and the layout stored in
 * relatoriosistema is handed to Gerador for preview. getQuantidadeExamesFaturas runs one extra
 * query for each printed row.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as its own print listener, so pressing print in FrmRelPadrao ends in
 * imprimirPressionado below.
 */
public class RelatorioComissao extends FrmRelPadrao implements ImprimirRelatorioListener{
	
	/**
	 * Filter keys identify the filters inside FrmRelPadrao and are reused as variable names in the
	 * map passed to Gerador, so renaming one also renames what the stored layout receives.
	 */
	private static final String FILTRO_FILIAL 				= "filtroFilial";
	private static final String FILTRO_ENTIDADE 			= "filtroEntidade";
	private static final String FILTRO_CONVENIO 			= "filtroConvenio";
	private static final String FILTRO_DATA_INICIAL 		= "filtroDataInicial";
	private static final String FILTRO_DATA_FINAL 			= "filtroDataFinal";
	private static final String FILTRO_ORDEM_CONVENIO 		= "filtroOrdemConvenio";
	private static final String FILTRO_ORDEM_REPRESENTANTE 	= "filtroOrdemRepresentante";
	/**
	 * The key text differs from the constant's name; the layout receives the chosen date column
	 * under "filtroDataBanco".
	 */
	private static final String FILTRO_CAMPO_DATA 			= "filtroDataBanco";
	private static final String FILTRO_MOSTRAR_GERADOS 		= "filtroMostrarGerados";
	/**
	 * Position matters: index 0 filters on fat_dtemis, index 1 on fat_dtvenc, and any other choice
	 * on the day of bxa_datahora, in all three SQL blocks.
	 */
	private static final String[] CAMPOS_DATA 				= {"Emissão", "Vencimento", "Baixa"};
	/**
	 * Index 0 orders by codigoConvenio, 1 by fantasiaConvenio and 2 by razaoSocialConvenio,
	 * applied after the representative ordering.
	 */
	private static final String[] ORDEM_CONVENIO 			= {"Código", "Fantasia", "Razão Social"};
	/**
	 * Index 0 orders by codigoCadastro, 1 by fantasiaCadastro and 2 by razaoSocialCadastro; this
	 * is the first ORDER BY key.
	 */
	private static final String[] ORDEM_REPRESENTANTE 		= {"Código", "Fantasia", "Razão Social"};
	
	/**
	 * Agreement columns, prefixed with the branch columns from Constantes; every name must exist
	 * as an alias in each UNION block, because rows are copied by name.
	 */
	protected static String[] camposConvenio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
		 "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio"
	});
	
	/**
	 * Representative registration columns, selected from entidade in every block;
	 * tipoLogradouroCadastro is turned into a description by Tipos when copied.
	 */
	private final String[] camposCadastro = {
		 "fantasiaCadastro", "razaoSocialCadastro", "foneCadastro", "enderecoCadastro", "faxCadastro", "complementoCadastro", "cepCadastro", "numeroEnderecoCadastro", "tipoLogradouroCadastro"
    };
	
	/**
	 * tipoParcela and tipoPagamento are translated through Tipos; valorBaseComissao and
	 * valorComissao are also added to the pair's running totals as each row is copied.
	 */
	private final String[] camposConvenioEntidade = {
		"codigoCadastro", "percentualComissao", "tipoParcela", "tipoPagamento", "valorBaseComissao", "valorComissao"
	};
	
	/**
	 * Per-group sums of fre_totalmateriais and fre_totalexames over the invoice's requisitions.
	 */
	private final String[] camposFaturaRequisicao = {
			"totalMateriaisFaturaRequisicao", "totalExamesFaturaRequisicao"
	};
	
	/**
	 * codigosFaturas is the comma-separated list built by array_to_string; quantidadeExames is
	 * selected as 0 and replaced for each row by getQuantidadeExamesFaturas.
	 */
	private final String[] camposFatura = {
		"codigosFaturas", "quantidadeExames", "quantidadeRequisicoes", "codigoFilial"
    };

	/**
	 * These come from notafiscal; in the invoice block the note is left-joined, so they can be
	 * null for invoices without a note.
	 */
	private final String[] camposNotaFiscal = {
    	"codigoNotaFiscal", "numeroNotaFiscal", "valorTotalNotaFiscal"
    };
	
	/**
	 * Each value is an independent MAX over the group's settlements, so the code, date and amount
	 * need not come from the same settlement.
	 */
	private final String[] camposBaixa = {
			"dataUltimaBaixa", "valorBaixado", "codigoUltimaBaixa"
    };
	
	/**
	 * None of these is copied from the result row. comissaoGerada only decides whether a row is
	 * hidden, so its grid cell stays null, and the two sums are filled in after all rows are read.
	 */
	private final String[] camposComissao = {
			"comissaoGerada", "somatorioValorBaseComissao", "somatorioValorComissao"
	};
	
	/**
	 * Starts empty and is replaced in the constructor; it defines both the grid columns and the
	 * order in which values are read from each row.
	 */
	private String[] camposRelatorio =  new String[0];
	
	/**
	 * Prepared in imprimirPressionado with two int placeholders, branch then representative code,
	 * matching what pegaDadosCadastro binds.
	 */
	private PreparedStatement prstCadastro;
	
	/**
	 * Order matters here: the listener and filters must be in place before printing, and
	 * camposRelatorio must be complete before setCamposConfigurador receives it.
	 */
	public RelatorioComissao(){
		montaBarraDescricao(
				"Comissão de representantes",
				"Listagem das comissões dos representates dos convênios no período",
				"relatorios/rel_financeiro_faturamento_comissao_representante.jpg"
		);
		
		adicionaRelatorioListener(this);
		// Codes chosen here are read back with getSelecionadosFiltro(FILTRO_FILIAL, 0); at print
		// time more than one is rejected and none means the default branch.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		// The lookup lists only active entities of type 'R' from Variaveis.filialPadrao, whatever
		// branch is picked in the branch filter.
		adicionaItemFiltro(FILTRO_ENTIDADE, "Representante", "entidade", "fil_codigo = "+Variaveis.filialPadrao+" and ent_tipo = 'R' and ent_inativo = false", 1, new String[] { "ent_codigo", "ent_razaosocial", "ent_fantasia" }, new String[] { "Código", "Razão Social", "Fantasia" }, new int[] { 70, 0, 0 });
		// Agreements offered come from the default branch only, like the representative lookup
		// above.
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = "+Variaveis.filialPadrao, 1, new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
		
		// Starts on index 0, so date limits apply to invoice issue dates unless changed.
		adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOS_DATA, 0);
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		adicionaFiltroCombo(FILTRO_ORDEM_REPRESENTANTE, "Ord Represe.:", ORDEM_REPRESENTANTE, 0);
		adicionaFiltroCombo(FILTRO_ORDEM_CONVENIO, "Ord Convênio:", ORDEM_CONVENIO, 0);
		// Unchecked by default, so rows whose commission was already generated are hidden unless
		// the user asks for them.
		adicionaFiltroCheck(FILTRO_MOSTRAR_GERADOS, "Mostrar Gerados", false);
		
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		
		// Sets the column order: branch and agreement columns first, then invoice, pair,
		// requisition totals, registration, note, settlement and commission columns.
		camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposConvenio);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposFatura);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposConvenioEntidade);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposFaturaRequisicao);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCadastro);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposNotaFiscal);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposBaixa);
		camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposComissao);
		
		setCamposConfigurador(camposRelatorio);
	}
	
	/**
	 * Runs the whole report. It validates the branch, reads the configured pairs, builds the UNION
	 * query only from the blocks whose pair list is non-empty, copies the filtered rows and totals
	 * into a grid, then loads the layout and opens the preview. Every path that ends without a
	 * preview re-enables the print button. The preview's close action re-enables it when the
	 * preview is closed.
	 */
	@Override
	public void imprimirPressionado() {
		// This statement runs both the main query and the layout lookup, and is closed in the
		// finally block.
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		
		// Registration query for one representative; the two placeholders are the branch code and
		// ent_codigo, in that order.
		buf.append(" select ent.ent_codigo as codigoCadastro ");
		buf.append("       ,ent.ent_fantasia as fantasiaCadastro ");
		buf.append("       ,ent.ent_razaosocial as razaoSocialCadastro ");
		buf.append("       ,ent.ent_fone as foneCadastro ");
		buf.append("       ,ent.ent_endereco as enderecoCadastro ");
		buf.append("       ,ent.ent_numeroendereco as numeroEnderecoCadastro ");
		buf.append("       ,ent.ent_tipologradouroendereco as tipoLogradouroCadastro ");
		buf.append("       ,ent.ent_fax as faxCadastro ");
		buf.append("       ,ent.ent_complemento as complementoCadastro ");
		buf.append("       ,ent.ent_cep as cepCadastro ");
		buf.append("       ,ent.cid_codigo as codigoCidadeCadastro ");
		buf.append("       ,cident.cid_nome as nomeCidadeCadastro ");
		buf.append("   from entidade ent ");
		buf.append("   left join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");
		buf.append("  where ent.fil_codigo = ? ");
		buf.append("    and ent.ent_codigo = ? ");
	
		prstCadastro = Conexao.getPreparedStatement(buf.toString());
		
		// Pairs are sorted into these lists by cen_tipoparcela, and each non-empty list produces
		// one SQL block.
		ArrayList<ConvenioEntidade> listaFaturamento = new ArrayList<>();
		ArrayList<ConvenioEntidade> listaNotaFiscal = new ArrayList<>();
		ArrayList<ConvenioEntidade> listaBaixa = new ArrayList<>();
		
		String filial = null;
		
		// No branch selected means the default branch is used; one selection uses its code. For
		// example, picking branch 2 makes every block filter on fil_codigo = 2.
		if(getSelecionadosFiltro(FILTRO_FILIAL, 0) == null) {
			filial = Variaveis.filialPadrao;
		} else {
			// Leaves before the wait cursor is set, so the cursor reset at the end is not needed
			// on this path.
			if(getSelecionadosFiltro(FILTRO_FILIAL, 0).length > 1) {
				Funcoes.mensagem(this, "Somente uma filial pode ser selecionada.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}

			filial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
		}
		
		try{
			// The cursor is restored after the try block, on success and on failure.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// The same builder is reused for every query, so it is cleared before each new text.
			buf.setLength(0);
			
			// Buscando os representantes e convenios comissionados
			buf.append(" select cen_tipoparcela as tipo ");
			buf.append("       ,con_codigo as convenio ");
			buf.append("       ,ent_codigo as entidade ");
			buf.append("   from convenioentidade ");
			// The branch code and the filter codes below are written straight into the SQL text.
			buf.append("  where fil_codigo = ").append(filial);
			
			// Selected agreement codes become an IN list; for codes 3 and 7 the text gets " and
			// con_codigo IN (3, 7)".
			String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
			
			if(convenio != null) {
				buf.append("  and con_codigo IN (");
				
				for(int i =0; i < convenio.length; i++) {
					buf.append(convenio[i]);
					
					// The separator goes after every code except the last, so one selection gives
					// "IN (3)".
					if(i < (convenio.length -1)) {
						buf.append(", ");
					}
				}
				
				buf.append(")");
			}
			
			// Same IN list for representatives; no selection means no representative restriction.
			String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
			
			if(entidade != null) {
				buf.append(" and ent_codigo in (");
				for(int i =0; i < entidade.length; i++) {
					buf.append(entidade[i]);
					
					if(i < (entidade.length -1)) {
						buf.append(", ");
					}
				}
				buf.append(")");
			}
			
			// Ordering by type first groups the pairs of each list together and keeps a stable
			// order for the UNION selects built from them.
			buf.append("  order by cen_tipoparcela ");
			buf.append("          ,con_codigo ");
			buf.append("          ,ent_codigo ");
			
			// Holds one entry for each distinct pair; the running commission totals are kept there
			// while rows are copied.
			ListaConvenioEntidade listaConvenioEntidade = new ListaConvenioEntidade();
			
			// Uses a separate statement, so st stays free for the main query later.
			ResultSet rsConvenioEntidade = Conexao.executeQuery(Conexao.getStatement(), buf);
			
			while(rsConvenioEntidade.next()) {
				ConvenioEntidade convenioEntidade = new ConvenioEntidade(rsConvenioEntidade.getInt("convenio"), rsConvenioEntidade.getInt("entidade"));
				
				// Types C and N go to the invoice list, F to the fiscal-note list and B to the
				// settlement list; any other type joins no list and produces no rows.
				if(rsConvenioEntidade.getString("tipo").equalsIgnoreCase("C") || rsConvenioEntidade.getString("tipo").equalsIgnoreCase("N")) {
					// gera comissão pelo faturamento
					listaFaturamento.add(convenioEntidade);
				} else if(rsConvenioEntidade.getString("tipo").equalsIgnoreCase("F")) {
					// gera comissão para cada nota fiscal emitida pelo laboratório
					listaNotaFiscal.add(convenioEntidade);
				} else if(rsConvenioEntidade.getString("tipo").equalsIgnoreCase("B")) {
					// geração comissão pela nota fiscal baixada
					listaBaixa.add(convenioEntidade);
				}
				
				// A pair is registered only when getEntidadeConfigurada returns null for it, so
				// repeated pairs are not added twice.
				if(listaConvenioEntidade.getEntidadeConfigurada(convenioEntidade) == null) {
					listaConvenioEntidade.adicionaConvenioEntidade(convenioEntidade);
				}
			}
			
			// From here buf holds only the UNION of blocks; it is wrapped with select * and
			// ordered after all three have been considered.
			buf.setLength(0);
			
			// Invoice block: each row is one note or invoice group for a pair, tagged 'F' in
			// tipoComissao.
			if(listaFaturamento.size() > 0) {
				buf.append("(select distinct nfi.nfi_codigo as codigoNotaFiscal ");
				buf.append("       ,nfi.nfi_numero as numeroNotaFiscal ");
				buf.append("       ,nfi.nfi_valortotal as valorTotalNotaFiscal ");
					
				buf.append("       ,a.fil_codigo as codigoFilial ");
				
				buf.append("       ,con.con_codigo as codigoConvenio ");
				buf.append("       ,con.con_razao as razaoSocialConvenio ");
				buf.append("       ,con.con_fantasia as fantasiaConvenio ");
				
				buf.append("       ,ent.ent_codigo as codigoCadastro ");
				buf.append("       ,ent.ent_fantasia as fantasiaCadastro ");
				buf.append("       ,ent.ent_razaosocial as razaoSocialCadastro ");
				buf.append("       ,ent.ent_fone as foneCadastro ");
				buf.append("       ,ent.ent_endereco as enderecoCadastro ");
				buf.append("       ,ent.ent_numeroendereco as numeroEnderecoCadastro ");
				buf.append("       ,ent.ent_tipologradouroendereco as tipoLogradouroCadastro ");
				buf.append("       ,ent.ent_fax as faxCadastro ");
				buf.append("       ,ent.ent_complemento as complementoCadastro ");
				buf.append("       ,ent.ent_cep as cepCadastro ");
				buf.append("       ,ent.cid_codigo as codigoCidadeCadastro ");
				// Sums the receivable totals joined to confirmed settlements; rows without a
				// settlement add 0.
				buf.append("       ,SUM(CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg.rpg_valortotal, 0) ELSE 0 END) as valorTotalBaixa ");
				
				// The base is exams + materials + additional + collection costs, minus the
				// discount percent applied to exams and materials only. Example: 1000 + 200 + 50 +
				// 10 - (1200 × 10 / 100) = 1140, and at a 5% commission valorComissao is 1140 × 5
				// / 100 = 57.
				buf.append("       ,(a.fat_totalexames + a.fat_totalmateriais + a.fat_adicional + a.fat_despcobranca - ((a.fat_totalexames + a.fat_totalmateriais) * a.fat_percdesconto / 100)) as valorBaseComissao ");
				buf.append("       ,(a.fat_totalexames + a.fat_totalmateriais + a.fat_adicional + a.fat_despcobranca - ((a.fat_totalexames + a.fat_totalmateriais) * a.fat_percdesconto / 100)) * cen.cen_comissao / 100 as valorComissao ");
				
				buf.append("       ,cen.cen_tipoparcela as tipoParcela ");
				buf.append("       ,cen.cen_tipopagamento as tipoPagamento ");
				buf.append("       ,cen.cen_comissao as percentualComissao ");
				
				// Placeholder so the column exists in every block; the real count is fetched per
				// row from fatura.
				buf.append("       ,0 as quantidadeExames ");
				// Counts the joined rows in the group, one for each requisition and for each
				// matching receivable and settlement combination.
				buf.append("       ,COUNT(1) as quantidadeRequisicoes ");
				
				buf.append("       ,SUM(fre.fre_totalmateriais) as totalMateriaisFaturaRequisicao ");
				buf.append("       ,SUM(fre.fre_totalexames) as totalExamesFaturaRequisicao ");
				
				buf.append("		   ,MAX(bxa.bxa_codigo) as codigoUltimaBaixa ");
				buf.append("		   ,cast(MAX(date_trunc('day', bxa.bxa_datahora)) as date) as dataUltimaBaixa ");
				buf.append("		   ,MAX(bxa.bxa_valortotal) as valorBaixado ");
				
				buf.append("       ,MAX(rpg.rpg_codigo) as codigoReceber ");
				
				// Invoice codes of the group joined as "12, 15"; this text is inserted as-is into
				// the IN clause of getQuantidadeExamesFaturas.
				buf.append("       ,array_to_string(array_agg(distinct a.fat_codigo), ', ') as codigosFaturas ");
				buf.append("       ,'F' as tipoComissao ");
				
				// True when at least one commission payable (origin C, type P) exists, counted two
				// ways. The first count covers payables linked to this invoice through
				// faturareceberpagar with situation A or Q. The second covers payables of this
				// representative linked through receberpagarrp to non-cancelled receivables of the
				// invoice's note that are not in situation X.
				buf.append("       ,((select COUNT(1) ");
				buf.append("           from faturareceberpagar frp ");
				buf.append("           join receberpagar       rpg on frp.fil_codigo = rpg.fil_codigo and frp.rpg_codigo = rpg.rpg_codigo ");
				buf.append("          where rpg.rpg_origem = 'C' ");
				buf.append("            and rpg.rpg_tipo = 'P' ");
				buf.append("            and frp.fil_codigo = a.fil_codigo ");
				buf.append("            and frp.fat_codigo = a.fat_codigo ");
				buf.append("            and frp.frp_tipo = 'C' ");
				buf.append("            and rpg.rpg_situacao IN ('A', 'Q')) ");
				buf.append(" + ");
				buf.append("        (select COUNT(1) ");
				buf.append("           from receberpagarrp   rrp ");
				buf.append("           join receberpagar     rpg2 on rrp.fil_kodigo = rpg2.fil_codigo and rrp.rpg_kodigo = rpg2.rpg_codigo ");
				buf.append("          where rpg2.rpg_origem = 'C' ");
				buf.append("            and rpg2.rpg_tipo = 'P' ");
				buf.append("            and rpg2.ent_codigo = cen.ent_codigo ");
				buf.append("            and rrp.rrp_tipo = 'C' ");
				buf.append("            and rrp.fil_codigo = a.fil_codigo ");
				buf.append("            and rrp.rpg_codigo IN (select rpg_codigo ");
				buf.append("                                     from receberpagar ");
				buf.append("                                    where fil_codigo = a.fil_codigo "); 
				buf.append("                                      and nfi_codigo = nfi.nfi_codigo ");
				buf.append("                                      and rpg_origem = 'N' ");
				buf.append("                                      and rpg_tipo = 'R' ");
				buf.append("                                      and rpg_situacao <> 'C') ");
				buf.append("            and rpg2.rpg_situacao <> 'X')) > 0 as comissaoGerada ");
				
				buf.append(" , ");
				// The branch columns are repeated with the same aliases in every block, so the
				// UNION columns line up by position.
				buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
				
				// The inner joins keep only invoices that have requisitions and an agreement with
				// a representative configured.
				buf.append("   from fatura a ");
				buf.append("   join faturarequisicao 	fre on (a.fil_codigo = fre.fil_codigo and a.fat_codigo 	= fre.fat_codigo) ");
				buf.append("   join requisicao 			req on (fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo) ");
				buf.append("   join convenios 			con on (a.fil_codigo = con.fil_codigo and a.con_codigo 	= con.con_codigo) ");
				buf.append("   join convenioentidade 	cen on (con.fil_codigo = cen.fil_codigo and con.con_codigo = cen.con_codigo) ");
				buf.append("   join entidade 			ent on (cen.fil_codigo = ent.fil_codigo and cen.ent_codigo = ent.ent_codigo) ");
				
				// Left joins keep invoices without a fiscal note; cancelled notes are excluded in
				// the join condition, so they give nulls instead of dropping the invoice.
				buf.append("   left join faturanotafiscal   fnf on a.fil_codigo = fnf.fil_codigo and a.fat_codigo 	= fnf.fat_codigo ");
				buf.append("   left join notafiscal 		nfi on fnf.fil_codigo = nfi.fil_codigo and fnf.nfi_codigo = nfi.nfi_codigo and nfi.usr_codcancelada IS NULL ");
				// Only open or settled receivables created from the note (origin N, type R) are
				// joined.
				buf.append("   left join receberpagar       rpg on nfi.fil_codigo = rpg.fil_codigo and nfi.nfi_codigo = rpg.nfi_codigo and rpg.rpg_origem = 'N' and rpg.rpg_tipo = 'R' and rpg.rpg_situacao IN ('A', 'Q') ");
				buf.append("   left join  baixareceberpagar  brp on rpg.fil_codigo = brp.fil_codigo and rpg.rpg_codigo = brp.rpg_codigo ");
				// Only settlements in situation Q are joined, and unmatched ones leave bxa columns
				// null.
				buf.append("   left join baixa 			bxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo and bxa.bxa_situacao = 'Q' ");
				buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
				buf.append("  where a.fat_datacancelamento IS NULL ");
				buf.append("    and a.fil_codigo = ").append(filial);
				
				// A limit is added only when verificaData accepts the date. With the Baixa option
				// the comparison uses bxa_datahora from a left join, so invoices without a
				// settlement drop out because the comparison is null.
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
					buf.append(" and ").append(
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[0])?"fat_dtemis":
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[1])?"fat_dtvenc":"date_trunc('day', bxa_datahora)"
					).append(" >= '");
					
					// Dates are written as yyyy-MM-dd literals inside single quotes.
					buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
					buf.append("'");
				}
				
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
					buf.append(" and ").append(
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[0])?"fat_dtemis":
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[1])?"fat_dtvenc":"date_trunc('day', bxa_datahora)"
					).append(" <= '");
					
					buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
					buf.append("'");
				}
				
				// Restricts to this list's pairs with a row-value IN. Pairs (3,10) and (7,12)
				// produce "(cen.con_codigo, cen.ent_codigo) IN (select 3, 10 UNION select 7, 12)".
				// The list is known to be non-empty here.
				buf.append(" and (cen.con_codigo, cen.ent_codigo) IN (select ");
				
				for(int i=0; i < listaFaturamento.size(); i++) {
					ConvenioEntidade aux = listaFaturamento.get(i);
					
					buf.append(aux.codigoConvenio).append(", ").append(aux.codigoEntidade);
					
					if(i < listaFaturamento.size() - 1) {
						buf.append(" UNION select ");
					}
				}
		
				buf.append(") ");
				
				// Groups by note and invoice plus every non-aggregated selected column; a column
				// added to the select list must also be added here.
				buf.append("  group by nfi.nfi_codigo ");
				buf.append("          ,a.fat_codigo ");
				buf.append("          ,a.fil_codigo ");
				buf.append("          ,con.con_codigo ");
				buf.append("          ,con.con_fantasia ");
				buf.append("          ,cen.cen_comissao ");
				buf.append("          ,ent.ent_codigo ");
				buf.append("          ,ent.ent_fantasia ");
				buf.append("          ,ent.ent_razaosocial ");
				buf.append("          ,ent.ent_fone ");
				buf.append("          ,ent.ent_endereco ");
				buf.append("          ,ent.ent_numeroendereco ");
				buf.append("          ,ent.ent_tipologradouroendereco ");
				buf.append("          ,ent.ent_fax ");
				buf.append("          ,ent.ent_complemento ");
				buf.append("          ,ent.ent_cep ");
				buf.append("          ,ent.cid_codigo ");
				buf.append("          ,a.fat_totalexames ");
				buf.append("          ,a.fat_totalmateriais ");
				buf.append("          ,a.fat_adicional ");
				buf.append("          ,a.fat_despcobranca ");
				buf.append("          ,a.fat_percdesconto ");
				buf.append("          ,cen.ent_codigo ");
				buf.append("          ,nfi.nfi_numero ");
				buf.append("          ,nfi.nfi_valortotal ");
				buf.append("          ,con.con_razao ");
				buf.append("          ,cen.cen_tipoparcela ");
				buf.append("          ,cen.cen_tipopagamento ");
				buf.append(" , ");
				buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
				
				buf.append(" having CASE WHEN MAX(nfi.nfi_codigo) IS NOT NULL THEN nfi.nfi_codigo IS NOT NULL ELSE true END ");
				// Each block is wrapped in parentheses so the UNION combines whole blocks.
				buf.append(") ");
			}
			
			// UNION is prefixed only when an earlier block already wrote text into buf.
			if(listaBaixa.size() > 0) {
				if(buf.length() > 0) {
					buf.append(" UNION ");
				}
				
				// Settlement block: one row for each receivable and confirmed settlement, tagged
				// 'B'.
				buf.append("(select distinct nfi.nfi_codigo as codigoNotaFiscal ");
				buf.append("       ,nfi.nfi_numero as numeroNotaFiscal ");
				buf.append("       ,nfi.nfi_valortotal as valorTotalNotaFiscal ");
					
				buf.append("       ,a.fil_codigo as codigoFilial ");
				
				buf.append("       ,con.con_codigo as codigoConvenio ");
				buf.append("       ,con.con_razao as razaoSocialConvenio ");
				buf.append("       ,con.con_fantasia as fantasiaConvenio ");
				
				buf.append("       ,ent.ent_codigo as codigoCadastro ");
				buf.append("       ,ent.ent_fantasia as fantasiaCadastro ");
				buf.append("       ,ent.ent_razaosocial as razaoSocialCadastro ");
				buf.append("       ,ent.ent_fone as foneCadastro ");
				buf.append("       ,ent.ent_endereco as enderecoCadastro ");
				buf.append("       ,ent.ent_numeroendereco as numeroEnderecoCadastro ");
				buf.append("       ,ent.ent_tipologradouroendereco as tipoLogradouroCadastro ");
				buf.append("       ,ent.ent_fax as faxCadastro ");
				buf.append("       ,ent.ent_complemento as complementoCadastro ");
				buf.append("       ,ent.ent_cep as cepCadastro ");
				buf.append("       ,ent.cid_codigo as codigoCidadeCadastro ");
				// The receivable's own total when a settlement is present, else 0.
				buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(a.rpg_valortotal, 0) ELSE 0 END as valorTotalBaixa ");
				// The base is the receivable total when it has a code, otherwise the invoice
				// formula summed over the group. Example: a receivable of 2000 at a 3% commission
				// gives valorComissao = 2000 × 3 / 100 = 60.
				buf.append("       ,CASE WHEN a.rpg_codigo IS NOT NULL THEN COALESCE(a.rpg_valortotal, 0) ELSE SUM((fat.fat_totalexames + fat.fat_totalmateriais + fat.fat_adicional + fat.fat_despcobranca - ((fat.fat_totalexames + fat.fat_totalmateriais) * fat.fat_percdesconto / 100))) END as valorBaseComissao ");
				buf.append("       ,CASE WHEN a.rpg_codigo IS NOT NULL THEN (COALESCE(a.rpg_valortotal, 0) * cen.cen_comissao / 100) ELSE SUM((fat.fat_totalexames + fat.fat_totalmateriais + fat.fat_adicional + fat.fat_despcobranca - ((fat.fat_totalexames + fat.fat_totalmateriais) * fat.fat_percdesconto / 100)) * cen.cen_comissao / 100) END as valorComissao ");
				buf.append("       ,cen.cen_tipoparcela as tipoParcela ");
				buf.append("       ,cen.cen_tipopagamento as tipoPagamento ");
				buf.append("       ,cen.cen_comissao as percentualComissao ");
				
				buf.append("       ,0 as quantidadeExames ");
				buf.append("       ,COUNT(1) as quantidadeRequisicoes ");
				
				buf.append("       ,SUM(fre.fre_totalmateriais) as totalMateriaisFaturaRequisicao ");
				buf.append("       ,SUM(fre.fre_totalexames) as totalExamesFaturaRequisicao ");
				
				buf.append("		   ,MAX(bxa.bxa_codigo) as codigoUltimaBaixa ");
				buf.append("		   ,cast(MAX(date_trunc('day', bxa.bxa_datahora)) as date) as dataUltimaBaixa ");
				buf.append("		   ,MAX(bxa.bxa_valortotal) as valorBaixado ");
				
				buf.append("       ,a.rpg_codigo as codigoReceber ");
				
				buf.append("       ,array_to_string(array_agg(distinct fat.fat_codigo), ', ') as codigosFaturas ");
				buf.append("       ,'B' as tipoComissao ");
				
				// True when a non-cancelled commission payable for this representative is linked
				// through receberpagarrp to this receivable.
				buf.append("       ,(select COUNT(1) ");
				buf.append("           from receberpagarrp   rrp ");
				buf.append("           join receberpagar     rpg2 on rrp.fil_kodigo = rpg2.fil_codigo and rrp.rpg_kodigo = rpg2.rpg_codigo ");
				buf.append("          where rpg2.rpg_origem = 'C' ");
				buf.append("            and rpg2.rpg_tipo = 'P' ");
				buf.append("            and rpg2.ent_codigo = cen.ent_codigo ");
				buf.append("            and rrp.rrp_tipo = 'C' ");
				buf.append("            and rrp.fil_codigo = a.fil_codigo ");
				buf.append("            and rrp.rpg_codigo = a.rpg_codigo ");
				buf.append("            and rpg2.rpg_situacao <> 'X') > 0 as comissaoGerada ");
				
				buf.append(" , ");
				buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
				
				// All joins are inner, so a receivable appears only with its note, invoice,
				// requisitions and at least one settlement.
				buf.append("   from receberpagar     a ");
				buf.append("   join notafiscal       nfi on a.fil_codigo = nfi.fil_codigo and a.nfi_codigo = nfi.nfi_codigo ");
				buf.append("   join faturanotafiscal fnf on nfi.fil_codigo = fnf.fil_codigo and nfi.nfi_codigo = fnf.nfi_codigo ");
				buf.append("   join fatura           fat on fnf.fil_codigo = fat.fil_codigo and fnf.fat_codigo = fat.fat_codigo ");
				buf.append("   join faturarequisicao fre on fat.fil_codigo = fre.fil_codigo and fat.fat_codigo = fre.fat_codigo ");
				buf.append("   join requisicao 			req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
				buf.append("   join baixareceberpagar	brp on a.fil_codigo = brp.fil_codigo and a.rpg_codigo = brp.rpg_codigo ");
				buf.append("   join baixa 				bxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo ");
				buf.append("   join convenios 			con on nfi.fil_codigo = con.fil_codigo and nfi.con_codigo = con.con_codigo ");
				buf.append("   join convenioentidade 	cen on con.fil_codigo = cen.fil_codigo and con.con_codigo = cen.con_codigo ");
				buf.append("   join entidade 			ent on cen.fil_codigo = ent.fil_codigo and cen.ent_codigo = ent.ent_codigo ");
				buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
				// Requires an active invoice and note, an open or settled receivable and a
				// confirmed settlement.
				buf.append("  where fat.fat_datacancelamento IS NULL ");
				buf.append("    and nfi.usr_codcancelada IS NULL ");
				buf.append("    and a.rpg_tipo = 'R'");
				buf.append(" and a.rpg_situacao IN ('Q', 'A') ");
				buf.append("    and bxa.bxa_situacao = 'Q' ");
				buf.append("    and nfi.fil_codigo = ").append(filial);
				
				// Unqualified fat_dtemis and fat_dtvenc resolve to the fat alias, the only fatura
				// table in this block.
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
					buf.append(" and ").append(
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[0])?"fat_dtemis":
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[1])?"fat_dtvenc":"date_trunc('day', bxa_datahora)"
					).append(" >= '");
					
					buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
					buf.append("'");
				}
				
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
					buf.append(" and ").append(
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[0])?"fat_dtemis":
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[1])?"fat_dtvenc":"date_trunc('day', bxa_datahora)"
					).append(" <= '");
					
					buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
					buf.append("'");
				}
				
				// Same pair restriction as the invoice block, built from the settlement list.
				buf.append(" and (cen.con_codigo, cen.ent_codigo) IN (select ");
				
				for(int i=0; i < listaBaixa.size(); i++) {
					ConvenioEntidade aux = listaBaixa.get(i);
					
					buf.append(aux.codigoConvenio).append(", ").append(aux.codigoEntidade);
					
					if(i < listaBaixa.size() - 1) {
						buf.append(" UNION select ");
					}
				}
		
				buf.append(") ");
				
				// bxa.bxa_codigo is a grouping key, so a receivable with two settlements yields
				// two rows.
				buf.append("  group by nfi.nfi_codigo ");
				buf.append("          ,a.fil_codigo ");
				buf.append("          ,con.con_codigo ");
				buf.append("          ,con.con_fantasia ");
				buf.append("          ,bxa.bxa_codigo ");
				buf.append("          ,a.rpg_valortotal ");
				buf.append("          ,a.rpg_codigo ");
				buf.append("          ,cen.cen_comissao ");
				buf.append("          ,ent.ent_codigo ");
				buf.append("          ,ent.ent_fantasia ");
				buf.append("          ,ent.ent_razaosocial ");
				buf.append("          ,ent.ent_fone ");
				buf.append("          ,ent.ent_endereco ");
				buf.append("          ,ent.ent_numeroendereco ");
				buf.append("          ,ent.ent_tipologradouroendereco ");
				buf.append("          ,ent.ent_fax ");
				buf.append("          ,ent.ent_complemento ");
				buf.append("          ,ent.ent_cep ");
				buf.append("          ,ent.cid_codigo ");
				buf.append("          ,cen.ent_codigo ");
				buf.append("          ,nfi.nfi_numero ");
				buf.append("          ,nfi.nfi_valortotal ");
				buf.append("          ,con.con_razao ");
				buf.append("          ,cen.cen_tipoparcela ");
				buf.append("          ,cen.cen_tipopagamento ");
				buf.append(" , ");
				buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
				buf.append(") ");
			}
			
			// Fiscal-note block: one row per note for each pair, tagged 'N'.
			if(listaNotaFiscal.size() > 0) {
				if(buf.length() > 0) {
					buf.append(" UNION ");
				}
				
				buf.append("(select distinct a.nfi_codigo as codigoNotaFiscal ");
				buf.append("       ,a.nfi_numero as numeroNotaFiscal ");
				buf.append("       ,a.nfi_valortotal as valorTotalNotaFiscal ");
					
				buf.append("       ,a.fil_codigo as codigoFilial ");
				
				buf.append("       ,con.con_codigo as codigoConvenio ");
				buf.append("       ,con.con_razao as razaoSocialConvenio ");
				buf.append("       ,con.con_fantasia as fantasiaConvenio ");
				
				buf.append("       ,ent.ent_codigo as codigoCadastro ");
				buf.append("       ,ent.ent_fantasia as fantasiaCadastro ");
				buf.append("       ,ent.ent_razaosocial as razaoSocialCadastro ");
				buf.append("       ,ent.ent_fone as foneCadastro ");
				buf.append("       ,ent.ent_endereco as enderecoCadastro ");
				buf.append("       ,ent.ent_numeroendereco as numeroEnderecoCadastro ");
				buf.append("       ,ent.ent_tipologradouroendereco as tipoLogradouroCadastro ");
				buf.append("       ,ent.ent_fax as faxCadastro ");
				buf.append("       ,ent.ent_complemento as complementoCadastro ");
				buf.append("       ,ent.ent_cep as cepCadastro ");
				buf.append("       ,ent.cid_codigo as codigoCidadeCadastro ");
				// Reports the receivable total only for rows joined to a confirmed settlement.
				buf.append("       ,CASE WHEN bxa.bxa_codigo IS NOT NULL THEN COALESCE(rpg2.rpg_valortotal, 0) ELSE 0 END as valorTotalBaixa ");
				// The base is the note's total. Example: a note of 800 at a 5% commission gives
				// valorComissao = 800 × 5 / 100 = 40.
				buf.append("       ,a.nfi_valortotal as valorBaseComissao ");
				buf.append("       ,a.nfi_valortotal * cen.cen_comissao / 100 as valorComissao ");
				buf.append("       ,cen.cen_tipoparcela as tipoParcela ");
				buf.append("       ,cen.cen_tipopagamento as tipoPagamento ");
				buf.append("       ,cen.cen_comissao as percentualComissao ");
				
				buf.append("       ,0 as quantidadeExames ");
				buf.append("       ,COUNT(1) as quantidadeRequisicoes ");
				
				buf.append("       ,SUM(fre.fre_totalmateriais) as totalMateriaisFaturaRequisicao ");
				buf.append("       ,SUM(fre.fre_totalexames) as totalExamesFaturaRequisicao ");
				
				buf.append("		   ,MAX(bxa.bxa_codigo) as codigoUltimaBaixa ");
				buf.append("		   ,cast(MAX(date_trunc('day', bxa.bxa_datahora)) as date) as dataUltimaBaixa ");
				buf.append("		   ,MAX(bxa.bxa_valortotal) as valorBaixado ");
				
				buf.append("       ,MAX(rpg2.rpg_codigo) as codigoReceber ");
				
				buf.append("       ,array_to_string(array_agg(distinct fat.fat_codigo), ', ') as codigosFaturas ");
				buf.append("       ,'N' as tipoComissao ");
				
				// True when a commission payable (alias rpg) linked directly to this note was
				// joined.
				buf.append("       ,rpg.rpg_codigo IS NOT NULL as comissaoGerada ");
				
				buf.append(" , ");
				buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
				
				// The inner joins require the note to belong to an invoice with requisitions and
				// to an agreement with a configured representative.
				buf.append("   from notafiscal       a ");
				buf.append("   join faturanotafiscal fnf on a.fil_codigo = fnf.fil_codigo and a.nfi_codigo = fnf.nfi_codigo ");
				buf.append("   join fatura           fat on fnf.fil_codigo = fat.fil_codigo and fnf.fat_codigo = fat.fat_codigo ");
				buf.append("   join faturarequisicao fre on fat.fil_codigo = fre.fil_codigo and fat.fat_codigo = fre.fat_codigo ");
				buf.append("   join requisicao 			req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
				buf.append("   join convenios 			con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
				buf.append("   join convenioentidade 	cen on con.fil_codigo = cen.fil_codigo and con.con_codigo = cen.con_codigo ");
				buf.append("   join entidade 			ent on cen.fil_codigo = ent.fil_codigo and cen.ent_codigo = ent.ent_codigo ");
				// rpg is the commission payable (origin C, type P); rpg2 is the receivable created
				// from the note (origin N, type R); both must be open or settled.
				buf.append("   left join receberpagar      rpg on a.fil_codigo = rpg.fil_codigo and a.nfi_codigo = rpg.nfi_codigo and rpg.rpg_tipo = 'P' and rpg.rpg_situacao IN ('Q', 'A') and rpg.rpg_origem = 'C' ");
				buf.append("   left join receberpagar      rpg2 on a.fil_codigo = rpg2.fil_codigo and a.nfi_codigo = rpg2.nfi_codigo and rpg2.rpg_tipo = 'R' and rpg2.rpg_situacao IN ('Q', 'A') and rpg2.rpg_origem = 'N' ");
				buf.append(" left join  baixareceberpagar	brp on rpg2.fil_codigo = brp.fil_codigo and rpg2.rpg_codigo = brp.rpg_codigo ");
				buf.append(" left join baixa 					bxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo and bxa.bxa_situacao = 'Q' ");
				buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
				// Cancelled invoices and cancelled notes are excluded.
				buf.append("  where fat.fat_datacancelamento IS NULL ");
				buf.append("    and a.usr_codcancelada IS NULL ");
				buf.append("    and a.fil_codigo = ").append(filial);
				
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
					buf.append(" and ").append(
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[0])?"fat_dtemis":
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[1])?"fat_dtvenc":"date_trunc('day', bxa_datahora)"
					).append(" >= '");
					
					buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
					buf.append("'");
				}
				
				if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
					buf.append(" and ").append(
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[0])?"fat_dtemis":
						getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOS_DATA[1])?"fat_dtvenc":"date_trunc('day', bxa_datahora)"
					).append(" <= '");
					
					buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
					buf.append("'");
				}
				
				buf.append(" and (cen.con_codigo, cen.ent_codigo) IN (select ");
				
				for(int i=0; i < listaNotaFiscal.size(); i++) {
					ConvenioEntidade aux = listaNotaFiscal.get(i);
					
					buf.append(aux.codigoConvenio).append(", ").append(aux.codigoEntidade);
					
					if(i < listaNotaFiscal.size() - 1) {
						buf.append(" UNION select ");
					}
				}
		
				buf.append(") ");
				
				// Grouping includes the settlement and payable codes, so each settlement of the
				// note's receivable gives its own row.
				buf.append("  group by a.nfi_codigo ");
				buf.append("          ,a.fil_codigo ");
				buf.append("          ,con.con_codigo ");
				buf.append("          ,con.con_fantasia ");
				buf.append("          ,bxa.bxa_codigo ");
				buf.append("          ,rpg2.rpg_valortotal ");
				buf.append("          ,rpg.rpg_codigo ");
				buf.append("          ,cen.cen_comissao ");
				buf.append("          ,ent.ent_codigo ");
				buf.append("          ,ent.ent_fantasia ");
				buf.append("          ,ent.ent_razaosocial ");
				buf.append("          ,ent.ent_fone ");
				buf.append("          ,ent.ent_endereco ");
				buf.append("          ,ent.ent_numeroendereco ");
				buf.append("          ,ent.ent_tipologradouroendereco ");
				buf.append("          ,ent.ent_fax ");
				buf.append("          ,ent.ent_complemento ");
				buf.append("          ,ent.ent_cep ");
				buf.append("          ,ent.cid_codigo ");
				buf.append("          ,a.nfi_valortotal ");
				buf.append("          ,cen.ent_codigo ");
				buf.append("          ,a.nfi_numero ");
				buf.append("          ,a.nfi_valortotal ");
				buf.append("          ,con.con_razao ");
				buf.append("          ,cen.cen_tipoparcela ");
				buf.append("          ,cen.cen_tipopagamento ");
				buf.append(" , ");
				buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
				buf.append(") ");
			}
			
			// Wrapping the UNION in a derived table lets ORDER BY use the column aliases across
			// all blocks.
			buf.insert(0, " select * from ( ");
			buf.append(") comissao ");
		
			buf.append(" order by ");
			// The representative key comes first, so rows of one representative stay together,
			// followed by the agreement key.
			if(getFiltroCombo(FILTRO_ORDEM_REPRESENTANTE).equals(ORDEM_REPRESENTANTE[0])) {
				buf.append(" codigoCadastro ");
			} else if(getFiltroCombo(FILTRO_ORDEM_REPRESENTANTE).equals(ORDEM_REPRESENTANTE[1])) {
				buf.append(" fantasiaCadastro ");
			} else if(getFiltroCombo(FILTRO_ORDEM_REPRESENTANTE).equals(ORDEM_REPRESENTANTE[2])) {
				buf.append(" razaoSocialCadastro ");
			}
			
			if(getFiltroCombo(FILTRO_ORDEM_CONVENIO).equals(ORDEM_CONVENIO[0])) {
				buf.append(" ,codigoConvenio ");
			} else if(getFiltroCombo(FILTRO_ORDEM_CONVENIO).equals(ORDEM_CONVENIO[1])) {
				buf.append(" ,fantasiaConvenio ");
			} else if(getFiltroCombo(FILTRO_ORDEM_CONVENIO).equals(ORDEM_CONVENIO[2])) {
				buf.append(" ,razaoSocialConvenio ");
			}
		
			boolean mostrarGerados = getFiltroCheck(FILTRO_MOSTRAR_GERADOS);
			
			// When every list is empty no block was built, so the query is not run and the no-data
			// message is shown.
			if((listaFaturamento.size() > 0 || listaBaixa.size() > 0) || listaNotaFiscal.size() > 0) {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				
				// A do-while follows this first next(), so the first row is not skipped.
				if(rs.next()) {
					// Grid columns come from camposRelatorio; values are placed with findColumn,
					// so the array matches the model's column order.
					ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
					
					do{
						// Rows with comissaoGerada true are skipped unless "Mostrar Gerados" is
						// checked.
						if(mostrarGerados || !rs.getBoolean("comissaoGerada")) {
							// Finds the registered pair by agreement and representative code; the
							// running totals for this row are added to it.
							ConvenioEntidade convenioEntidade = listaConvenioEntidade.getEntidadeConfigurada(new ConvenioEntidade(rs.getInt("codigoConvenio"), rs.getInt("codigoCadastro")));
							
							int pos = -1;
							Object[] o = new Object[camposRelatorio.length];
							// Each value is read from the result set by its column name, so every
							// name in camposRelatorio must be a column alias in the query.
							for(int i =0; i < camposRelatorio.length; i++) {
								pos = modelo.findColumn(camposRelatorio[i]);
								
								// These codes are stored as the descriptions returned by Tipos
								// instead of raw values.
								if(camposRelatorio[i].equalsIgnoreCase("tipoLogradouroCadastro")) {
									o[pos]  = Tipos.tipoLogradouroDescricao(rs.getString(camposRelatorio[i]));
								}else if(camposRelatorio[i].equalsIgnoreCase("tipoParcela")) {
									o[pos] = Tipos.tipoGerarParcelasComissao(rs.getString(camposRelatorio[i]));
								} else if(camposRelatorio[i].equalsIgnoreCase("tipoPagamento")) {
									o[pos] = Tipos.tipoParcelamentoComissao(rs.getString(camposRelatorio[i]));
								} else if(ArraysUtil.contem(camposComissao, camposRelatorio[i])) {
									// campos de comissão não são copiados do resultado
								} else if(camposRelatorio[i].equalsIgnoreCase("quantidadeExames")) {
									// Runs one extra query for each printed row, using the row's
									// branch and its invoice list.
									o[pos] = getQuantidadeExamesFaturas(rs.getInt("codigoFilial"), rs.getString("codigosFaturas"));
								}  else if(camposRelatorio[i].equalsIgnoreCase("valorBaseComissao")) {
									// The value is added to the pair's totals before it is stored,
									// so the second pass sees the sums of all printed rows.
									listaConvenioEntidade.adicionaValorBaseComissao(convenioEntidade, rs.getBigDecimal("valorBaseComissao"));
									o[pos] = rs.getObject(camposRelatorio[i]);
								} else if(camposRelatorio[i].equalsIgnoreCase("valorComissao")) {
									listaConvenioEntidade.adicionaValorComissao(convenioEntidade, rs.getBigDecimal("valorComissao"));
									o[pos] = rs.getObject(camposRelatorio[i]);
								} else {
									o[pos] = rs.getObject(camposRelatorio[i]);
								}
							}
							
							modelo.addLine(o);
						}
					}while(rs.next());
					
					// Second pass over the printed rows. The lookup key is built only from
					// codigoCadastro, so every row of the same representative gets the same two
					// sums.
					for(int i=0; i < modelo.getRowCount(); i++) {
						// The cell holds the Integer that getObject returned for the int column
						// ent_codigo.
						Entidade aux = new Entidade((Integer)modelo.getValueAt(i, modelo.findColumn("codigoCadastro")));
						modelo.setValueAt(listaConvenioEntidade.getSomatorioValorBase(aux), i, modelo.findColumn("somatorioValorBaseComissao"));
						modelo.setValueAt(listaConvenioEntidade.getSomatorioValorComissao(aux), i, modelo.findColumn("somatorioValorComissao"));
					}
					
					// The grid can be empty even when the query returned rows, if every row was
					// hidden by the comissaoGerada filter.
					if(modelo.getRowCount() > 0){
						buf.delete(0, buf.length());
						// The layout is stored under the access module code.
						buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
						buf.append(getModuloAcesso());
						
						// Reusing st replaces the result set of the main query, which is no longer
						// needed.
						rs = Conexao.executeQuery(st, buf.toString());
						
						if(rs.next()){
							Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
							gerador.setPai(panelCentro);
							gerador.setPreVisualizar(true);
							gerador.setZoomPreVisualizar(1.0f);
							// The close action clears the preview and re-enables print; while the
							// preview is open the button stays disabled.
							gerador.setAcaoFechar(new Runnable(){
								@Override
								public void run() {
									panelCentro.removeAll();
									panelCentro.repaint();
									habilitaBotaoImprimir(true);
								}
							});
							
							// Report variables are keyed by the filter constants, so the layout
							// reads them under those names.
							Map<String, Object> var = new HashMap<>();
							var.put(FILTRO_ORDEM_CONVENIO, getFiltroCombo(FILTRO_ORDEM_CONVENIO));
							var.put(FILTRO_ORDEM_REPRESENTANTE, getFiltroCombo(FILTRO_ORDEM_REPRESENTANTE));
							var.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
							var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
							var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
							var.put(FILTRO_MOSTRAR_GERADOS, getFiltroCheck(FILTRO_MOSTRAR_GERADOS)?"Sim":"Não");
							var.put(FILTRO_FILIAL, filial);
							
							buf.delete(0, buf.length());
							
							// Selected codes are joined with ", " for display; no selection gives
							// an empty string.
							if(convenio != null) {
								for(int i =0; i < convenio.length; i++) {
									buf.append(convenio[i]);
									
									if(i < (convenio.length -1)) {
										buf.append(", ");
									}
								}
							}
							var.put(FILTRO_CONVENIO, buf.toString());
							
							buf.delete(0, buf.length());
							
							if(entidade != null) {
								for(int i =0; i < entidade.length; i++) {
									buf.append(entidade[i]);
									
									if(i < (entidade.length -1)) {
										buf.append(", ");
									}
								}
							}
							var.put(FILTRO_ENTIDADE, buf.toString());
							
							// Loads the stored layout, fills it from the grid and variables, and
							// opens the preview in panelCentro.
							gerador.executar(rs.getString("rel_xml"), modelo, var);
							panelCentro.revalidate();
						} else {
							habilitaBotaoImprimir(true);
						}
					} else {
						Funcoes.mensagem(this,"Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
						habilitaBotaoImprimir(true);
					}
				} else {
					Funcoes.mensagem(this,"Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
					habilitaBotaoImprimir(true);
				}
			}else {
				Funcoes.mensagem(this,"Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
		} catch(Exception ex){
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioComissao");
			habilitaBotaoImprimir(true);
		} finally{
			// Runs on every path inside the try, including after an exception.
			Conexao.fecharStatement(st);
		}
		// Resets the cursor set to waiting at the start of the try block.
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * 
	 * @param codigoFilial 	O código da filial a que pertence às faturas
	 * @param codigosFaturas	A lista de códigos das faturas já formatada para ser usada com um SQL select no IN 
	 */
	private int getQuantidadeExamesFaturas(int codigoFilial, String codigosFaturas) throws SQLException{
		// Sums fat_qtdeexames for the listed invoices; codigosFaturas is inserted as-is, so "12,
		// 15" becomes fat_codigo IN (12, 15).
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select SUM(fat_qtdeexames) as qtde ");
		buf.append("   from fatura ");
		buf.append("  where fil_codigo = ").append(codigoFilial);
		buf.append("    and fat_codigo IN (").append(codigosFaturas).append(") ");
		
		try {
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
			
			if(rs.next()) {
				// SUM over no matching rows is SQL null, which getInt reads as 0.
				return rs.getInt("qtde");
			} else {
				return 0;
			}
		} catch(SQLException sqle) {
			// A failed query gives 0 instead of stopping the report, so that row shows zero exams.
			return 0;
		}
	}
	
	/**
	 * Fixed code passed to setModuloAcesso and used as rel_codigo when loading the report layout.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0870101500");
	}

	/**
	 * Fixed code passed to setModuloConfigurar in the constructor.
	 */
	public static long getModuloConfigurar() {
		return Long.parseLong("0870101501");
	}

	/**
	 * Copies seven registration strings from the pair into the row array, at the positions of the
	 * matching grid columns; a null pair leaves the array unchanged. numeroEnderecoCadastro and
	 * tipoLogradouroCadastro are not copied.
	 */
	private void preencheDadosCadastro(Object[] array, ModeloGridTable modelo, ConvenioEntidade convenioEntidade) throws SQLException {
		if(convenioEntidade != null) {
			array[modelo.findColumn("fantasiaCadastro")] = convenioEntidade.fantasiaCadastro;
			array[modelo.findColumn("razaoSocialCadastro")] = convenioEntidade.razaoSocialCadastro;
			array[modelo.findColumn("foneCadastro")] = convenioEntidade.foneCadastro;
			array[modelo.findColumn("enderecoCadastro")] = convenioEntidade.enderecoCadastro;
			array[modelo.findColumn("faxCadastro")] = convenioEntidade.faxCadastro;
			array[modelo.findColumn("complementoCadastro")] = convenioEntidade.complementoCadastro;
			array[modelo.findColumn("cepCadastro")] = convenioEntidade.cepCadastro;
		}
	}

	/**
	 * Binds branch and representative code to a statement shaped like prstCadastro, reads the
	 * first row, stores the registration data on the pair and then fills the row array. With no
	 * row or a null pair, nothing changes.
	 */
	private void pegaDadosCadastro(PreparedStatement st, Object[] array, ModeloGridTable modelo, String tipo, int filial, int codigo, ConvenioEntidade convenioEntidade) throws SQLException {
		// Parameter order matches "ent.fil_codigo = ?" followed by "ent.ent_codigo = ?".
		st.setInt(	1	, filial	);
		st.setInt(	2	, codigo	);
		
		ResultSet rs = null;
		
		try {
			rs = st.executeQuery();
			
			if(rs.next()) {
				if(convenioEntidade != null) {
					convenioEntidade.fantasiaCadastro = rs.getString("fantasiaCadastro");
					convenioEntidade.razaoSocialCadastro = rs.getString("razaoSocialCadastro");
					convenioEntidade.foneCadastro = rs.getString("foneCadastro");
					convenioEntidade.enderecoCadastro = rs.getString("enderecoCadastro");
					convenioEntidade.faxCadastro = rs.getString("faxCadastro");
					convenioEntidade.complementoCadastro = rs.getString("complementoCadastro");
					convenioEntidade.cepCadastro = rs.getString("cepCadastro");
					
					preencheDadosCadastro(array, modelo, convenioEntidade);
				}
			}
		} finally {
			// The result set is closed even if reading it throws; the statement stays open for
			// reuse.
			if(rs!=null) {
				rs.close();
			}
		}
	}
}
