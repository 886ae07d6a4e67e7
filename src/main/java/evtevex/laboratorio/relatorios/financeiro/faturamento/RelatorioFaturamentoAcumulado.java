/*
 * Builds a filter form for an accumulated billing report per convênio and turns the chosen filters
 * into one grouped SQL query over invoices. The rows go to a report generator for preview. The
 * constructor registers the filters and fills the static campos list. When print is pressed,
 * imprimirPressionado reads the filters, builds the WHERE and ORDER BY clauses and fills a grid
 * model in campos order. It then loads the report layout from relatoriosistema by the access
 * module code and passes the model and filter values to Gerador. calculaTotalFatura recomputes
 * each row's invoice total from invoice-level values and the discount percentage.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe para imprimir o relatório de faturamento acumulado por convenio
 */
public class RelatorioFaturamentoAcumulado extends FrmRelPadrao implements
																ImprimirRelatorioListener {

	/**
	 * Labels for the order combo. Index 0 has no branch of its own and falls to ordering by
	 * con_codigo. Indexes 1 to 4 are compared by position in imprimirPressionado, so reordering
	 * this array changes which column each label sorts by.
	 */
	private String[] ordem = new String[] { "Código", "Fantasia", "Razão Social", "Cidade", "Estado" };
	private final String[] estados = ArraysUtil.concatenar( new String[]{ "Todos" }, ConstantesGerais.ESTADOS );
	/**
	 * These keys identify each filter in the base form. Several of them are also reused as keys in
	 * the parameter map handed to the report, so the layout must use the same names.
	 */
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_CIDADE = "filtroCidade";
	private final String FILTRO_ESTADO = "filtroEstado";
	private final String FILTRO_ORDEM = "ordemRelatorio";
	/**
	 * When checked, both date bounds apply to fat_dtvenc instead of fat_dtemis.
	 */
	private final String FILTRO_VENCIMENTO = "filtrarVencimento";
	/**
	 * When checked, only invoices with a cancelling user and a cancellation date are listed.
	 * Otherwise only invoices without a cancellation date are listed.
	 */
	private final String FILTRO_ESTORNADAS = "filtrarEstornadas"; 
	
	private final String FILTRO_FILIAL = "filtroFilial";
	
	private final String FILTRO_DESTINO = "filtroDestino";
	private final String FILTRO_COLETA = "filtroColeta";
	/**
	 * Campos que retornaram do SQL
	 */
	protected static String[] campos;

	/**
	 * Construtor da classe
	 */
	public RelatorioFaturamentoAcumulado() {
		
		// campos is static and reassigned on every construction. Its order defines the grid model
		// columns. Every name except totalFatura is read with rs.getObject, so each one needs a
		// matching column alias in the select.
		campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
										new String[]{ "codigoConvenio",
												  "razaoSocialConvenio",
												  "fantasiaConvenio",
												  "codigoCidadeConvenio",
												  "nomeCidadeConvenio",
												  "estadoCidadeConvenio",
												  "totalMateriais",
												  "totalExames",
												  "totalCH",
												  "totalFatura",
												  "quantidadeRequisicoes",
												  "quantidadeExames",
												  "totalAdicionais",
										          "totalDespesasCobranca"});
				
		// Configura a barra de descrição/título
		montaBarraDescricao("Relatório faturamento acumulado por convênio",
				"Listagem das faturas acumuladas no período",
				"relatorios/rel_financeiro_fat_acumulado.jpg");

		// Registers this form as its own print listener, whose callback is imprimirPressionado.
		adicionaRelatorioListener(this);		

		// Adiciona um item para filtro de filial
		adicionaItemFiltro( FILTRO_FILIAL, 
						  "Filial",
						  "filiais_postocoleta", 
						  "", 
						  1,
						 new String[] { "fil_codigo", "fil_descricao" },
						 new String[] { "Código", "Descrição" },
						 new int[] { 70, 0 } );
		
		
		adicionaItemFiltro(FILTRO_CONVENIO,
							"Convênio",
							"convenios",
							"fil_codigo = "+Variaveis.filialPadrao,
							1,
							new String[] { "con_codigo", "con_fantasia" },
							new String[] { "Código", "Fantasia" },
							new int[] { 70, 0 });
		
		adicionaItemFiltro(FILTRO_CIDADE, 
							"Cidade",
							"cidades",
							"fil_codigo = "+Variaveis.filialPadrao,							
							1,
							new String[] { "cid_codigo", "cid_nome" },
							new String[] { "Código", "Nome" },
							new int[] { 70, 0 });
		
		
		adicionaItemFiltro(FILTRO_COLETA, 
						   "Coleta",
						   "coletas", 
						   "fil_codigo = "+Variaveis.filialPadrao, 
						   1,
						   new String[] { "col_codigo", "col_descricao" },
						   new String[] { "Código", "Descrição" }, 
						   new int[] { 70, 0 }); 
		
		adicionaItemFiltro(FILTRO_DESTINO, 
						   "Destino",
						   "destino", 
						   "fil_codigo = "+Variaveis.filialPadrao, 
						   1,
						   new String[] { "des_codigo", "des_descricao" },
						   new String[] { "Código", "Descrição" }, 
						   new int[] { 70, 0 });
		 
		// Both dates are optional. Each bound is applied only when Funcoes.verificaData accepts
		// the value.
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		adicionaFiltroCombo(FILTRO_ESTADO, "Estado:", estados, 0);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem,0);
		adicionaFiltroCheck(FILTRO_VENCIMENTO, "Filtrar por vencimento", false);
		adicionaFiltroCheck(FILTRO_ESTORNADAS, "Filtrar apenas estornadas", false);
		
		// Passes the configurator module code, the access module code and the field list to the
		// base form.
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(campos);
	}

	/**
	 * Runs the whole print flow on the caller's thread with a wait cursor. The catch does not
	 * rethrow, so the statements are always closed and the cursor restored. On every exit except
	 * an opened preview, the print button is re-enabled here directly.
	 */
	public void imprimirPressionado() {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		try {
			StringBuilder buf = new StringBuilder();
			// These sums come from the billed exam lines. The totalFatura alias computed here is
			// not used, because the Java loop replaces that column.
			buf.append("select sum(fer.fer_totalmateriais) as totalMateriais, ");
			buf.append("       sum(fer.fer_total)          as totalExames, ");
			buf.append("       sum(fer.fer_totalch)        as totalCH,");
			buf.append("       sum(fer.fer_total + fer.fer_totalmateriais ) as totalFatura, ");
			// Raw invoice-level values are fed to calculaTotalFatura. Because they also appear in
			// the GROUP BY, two invoices of the same convênio with different totals produce
			// separate rows.
			buf.append("\t\t\t a.fat_totalmateriais as valor_materiais, "); 
			buf.append("\t\t\t a.fat_totalexames as valor_exames, ");
			buf.append("\t\t\t a.fat_adicional as valor_adicional, "); 
			buf.append("\t\t\t a.fat_despcobranca as valor_desp_cobranca, ");
			buf.append("\t\t\t a.fat_percdesconto as perc_desconto, ");
			
			// The branch code and requisition code are joined as text so equal requisition codes
			// from different branches count separately, e.g. branch 1 with requisition 23 gives
			// "1-23".
			buf.append("       count(distinct cast(req.fil_codigo as text)||'-'||req.req_codigo) as quantidadeRequisicoes, ");
			// Adds the exam code to the branch-requisition key. For example, branch 1, requisition
			// 23 and exam 7 give "1-23-7", so each exam counts once per requisition.
			buf.append("       count(distinct cast(req.fil_codigo as text)||'-'||req.req_codigo||'-'||fer.exa_codigo) as quantidadeExames, ");
			// The invoice's additional value repeats on every joined row, so the sum is divided
			// back by the row count. For example, 10 repeated over 3 rows gives 30 / 3 = 10.
			buf.append("       sum(a.fat_adicional)     / count(fre.*) as totalAdicionais, ");			
			buf.append("       sum(a.fat_despcobranca)  / count(fre.*) as totalDespesasCobranca, ");
						buf.append("       d.con_fantasia as fantasiaConvenio, ");
			buf.append("       d.con_codigo as codigoConvenio, ");
			buf.append("       d.con_razao as razaoSocialConvenio, ");
			buf.append("       cid.cid_codigo as codigoCidadeConvenio, ");
			buf.append("       cid.cid_nome as nomeCidadeConvenio, ");
			buf.append("       cid.cid_uf as estadoCidadeConvenio, ");
			// Branch, branch city and district columns are aliased for the report header.
			buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			buf.append("from fatura a  ");
			// The join chain runs from the invoice to its requisition links, then to the
			// requisitions, then to the billed exams of that invoice. Separate joins bring in the
			// convênio with its city and the branch with its city and district.
			buf.append("left join faturarequisicao fre on a.fil_codigo = fre.fil_codigo and a.fat_codigo = fre.fat_codigo  ");
			buf.append("left join requisicao req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo and fre.con_codigo = req.con_codigo ");			
			buf.append("left join faturaexamerequisicao fer on req.fil_codigo = fer.fil_kodigo and req.req_codigo = fer.req_codigo and a.fat_codigo = fer.fat_codigo ");
			buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
			buf.append("left join cidades cid on d.fil_codigo = cid.fil_codigo and d.cid_codigo = cid.cid_codigo ");
			buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

			StringBuilder bufWhere = new StringBuilder();
			// The first condition is always the branch one, so every condition added later can
			// start with " and ".
			bufWhere.append( "where " );
			
			// A null selection means no branch was chosen, and the query falls back to the default
			// branch. For example, {"1","3"} gives "a.fil_codigo in (1, 3)".
			String[] filial = getSelecionadosFiltro(FILTRO_FILIAL,0);
			if ( filial != null ){
				bufWhere.append(" a.fil_codigo in (");
				for (int i = 0; i < filial.length; i++) {
					bufWhere.append(filial[i]);
					if (i < filial.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
			}else{
				bufWhere.append( " a.fil_codigo = " ).append( Variaveis.filialPadrao );
			}
			
			// This condition sits on a left-joined table. Invoices with no requisition row are
			// therefore also dropped, because a comparison with null is not true.
			bufWhere.append( " and req.req_excluida = false");
 
			// Adiciona o estado como filtro do SQL
			String estado = this.getFiltroCombo(FILTRO_ESTADO).toString();
			if (!estado.equals(estados[0])) {
				bufWhere.append(" and cid.cid_uf = '").append(estado)
						.append("' ");
			}

			// Filters by the convênio's city, not the branch city.
			String[] cidade = getSelecionadosFiltro(FILTRO_CIDADE,0);
			if(cidade != null){
				bufWhere.append(" and d.cid_codigo in (");
				for (int i = 0; i < cidade.length; i++) {
					bufWhere.append(cidade[i]);
					if (i < cidade.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
			}

			String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO,0);

			if (convenio != null) {
				bufWhere.append(" and a.con_codigo in (");
				for (int i = 0; i < convenio.length; i++) {
					bufWhere.append(convenio[i]);
					if (i < convenio.length - 1) {
						bufWhere.append(", ");
					}
				}
				bufWhere.append(")");
			}
			
			//Coletas escolhidas
			String[] coleta = getSelecionadosFiltro(FILTRO_COLETA,0);
			if(coleta != null){
				// Coleta codes are quoted as text, unlike the numeric branch, city and convênio
				// codes. For example, {"A","B"} gives "in ('A', 'B')".
				bufWhere.append(" and req.col_codigo in ('");
				for(int i = 0; i < coleta.length; i++){
					bufWhere.append(coleta[i]);
					if(i < coleta.length - 1){
						bufWhere.append("', '");
					}
				}
				bufWhere.append("')");
			}
			
			//Destinos escolhidos
			String[] destino = getSelecionadosFiltro(FILTRO_DESTINO, 0);
			if(destino != null){
				bufWhere.append(" and req.des_codigo in ('");
				for(int i = 0; i < destino.length; i++){
					bufWhere.append(destino[i]);
					if(i < destino.length - 1){
						bufWhere.append("', '");
					}
				}
				bufWhere.append("')");
			}
			
			// The same flag picks the column for both bounds, so the period can never mix issue
			// and due dates.
			boolean filtrarVencimento = getFiltroCheck( FILTRO_VENCIMENTO );
			
			// The date is formatted as yyyy-MM-dd. Both bounds are inclusive.
			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
				bufWhere.append(" and a.").append( filtrarVencimento ? "fat_dtvenc" : "fat_dtemis" ).append(" >= '");
				bufWhere.append(Funcoes.formataData("yyyy-MM-dd",
						this.getFiltroData(FILTRO_DATA_INICIAL)));
				bufWhere.append("'");
			}

			if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				bufWhere.append(" and a.").append( filtrarVencimento ? "fat_dtvenc" : "fat_dtemis" ).append(" <= '");

				bufWhere.append(Funcoes.formataData("yyyy-MM-dd",
						this.getFiltroData(FILTRO_DATA_FINAL)));
				bufWhere.append("'");
			}
			
			boolean filtrarEstornadas = getFiltroCheck( FILTRO_ESTORNADAS );
			if ( filtrarEstornadas  ) {
				bufWhere.append(" and a.usr_codcancelamento is not null and a.fat_datacancelamento is not null");
			}else {
				bufWhere.append("  and a.fat_datacancelamento is null");
			}
			
			buf.append( bufWhere.toString());
			
			// Rows are grouped per branch, convênio, convênio city and invoice value set. The
			// branch header columns must be listed here because they appear in the select without
			// aggregation.
			buf
					.append(" group by a.fil_codigo, filial.fil_codigo, ");
			buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
			buf.append("cid.cid_codigo, cid.cid_nome, cid.cid_uf, ");
			buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
			buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
			buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
			buf.append("bairrofilial.bai_descricao, filial.fil_cnes, ");
			buf.append("d.con_fantasia, d.con_codigo, d.con_razao, ");
			buf.append("a.fat_totalmateriais, a.fat_totalexames,  a.fat_adicional,  a.fat_despcobranca, a.fat_percdesconto ");
			buf.append(" order by a.fil_codigo, ");
			// Branch always comes first, so rows stay together per branch. "Código" or any
			// unmatched label orders by con_codigo.
			if (this.getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
				buf.append("d.con_fantasia ");
			} else if (this.getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
				buf.append("d.con_razao ");
			} else if (this.getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
				buf.append(" cid.cid_nome ");
			} else if (this.getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
				buf.append(" cid.cid_uf ");
			} else {
				buf.append("d.con_codigo ");
			}

			// The layout query later reuses st, which replaces this result set. That happens only
			// after the loop has read every row.
			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			// An empty result shows a warning and re-enables printing without opening the
			// generator.
			if (rs.next()) {

				ModeloGridTable modelo = new ModeloGridTable(campos);

				Object[] valores;
								
				do {
					valores = new Object[campos.length];

					for (int i = 0; i < campos.length; i++) {
						
						// totalFatura is computed in Java from the invoice's own values rather
						// than taken from the SQL sum.
						if( campos[i].equals( "totalFatura" ) ) {
							
							BigDecimal valorMateriais = rs.getBigDecimal( "valor_materiais" );
							BigDecimal valorExames = rs.getBigDecimal("valor_exames");
							BigDecimal valorAdicional = rs.getBigDecimal("valor_adicional");
							BigDecimal valorDespCobranca = rs.getBigDecimal( "valor_desp_cobranca" );
							BigDecimal percDesconto = rs.getBigDecimal( "perc_desconto" );
							BigDecimal totalFatura = calculaTotalFatura( valorMateriais, valorExames, valorAdicional, valorDespCobranca, percDesconto );
							
							valores[i] = totalFatura;
						}else {
							valores[i] = rs.getObject(campos[i]);	
						}
					}
					modelo.addLine(valores);
				} while (rs.next());

				// buf is cleared and reused for the layout query.
				buf.delete(0, buf.length());

				buf
						.append("select rel_xml from relatoriosistema where rel_codigo = ");
				// The access module code doubles as the layout key. Long.parseLong drops the
				// leading zero, so "0870100100" becomes 870100100.
				buf.append(getModuloAcesso());

				rs = Conexao.executeQuery(st, buf.toString());
				// If no layout row exists, printing is re-enabled silently.
				if (rs.next()) {
					/*
					 * Ativa a impressão
					 */
					Gerador gerador = new Gerador(ParametrosLocais
							.getParametro("impressoraRelatorio"));
					// The preview is drawn inside panelCentro at half zoom.
					gerador.setPai(this.panelCentro);

					// define a pré-visualização
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);

					// adiciona uma chamada ao fechar a pré-visualização
					gerador.setAcaoFechar(new Runnable() {
						public void run() {							
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});

					/*
					 * Informa os parâmetros personalizados
					 */
					Map<String, Object> parametros = new HashMap<String, Object>();
					// These values echo the filters for display in the report. The date filter
					// mode is sent as the word "Vencimento" or "Emissão".
					parametros.put(FILTRO_ORDEM, this
							.getFiltroCombo("ordemRelatorio"));
					parametros.put(FILTRO_DATA_INICIAL, this.getFiltroData(FILTRO_DATA_INICIAL));
					parametros.put(FILTRO_DATA_FINAL, this.getFiltroData(FILTRO_DATA_FINAL));
					parametros.put(FILTRO_ESTADO, estado);
					parametros.put(FILTRO_VENCIMENTO, getFiltroCheck( FILTRO_VENCIMENTO ) ? "Vencimento" : "Emissão" );
					
					
					
					// Each selection is joined with ", " and no quotes. An empty selection sends
					// an empty string, except for the branch, which falls back to the default
					// branch code.
					buf.delete( 0, buf.length() );
					if( filial != null ){
						for( int i = 0;  i < filial.length; i++  ){
							buf.append( filial[ i ]  );
							if (i < filial.length - 1) {
								buf.append(", ");
							}
						} 
					}else{
						buf.append( Variaveis.filialPadrao );
					}
					
					parametros.put( FILTRO_FILIAL , buf.toString() );
					buf.delete( 0, buf.length() );
					if( convenio != null ){
						for( int i = 0;  i < convenio.length; i++  ){
							buf.append( convenio[ i ]  );
							if (i < convenio.length - 1) {
								buf.append(", ");
							}
						}
					}
					parametros.put( FILTRO_CONVENIO , buf.toString() );
					buf.delete( 0, buf.length() );
					if( cidade != null ){
						for( int i = 0;  i < cidade.length; i++  ){
							buf.append( cidade[ i ]  );
							if (i < cidade.length - 1) {
								buf.append(", ");
							}
						} 
					}
					parametros.put(FILTRO_CIDADE, buf.toString());
					buf.delete( 0, buf.length() );
					if( coleta != null ){
						for( int i = 0;  i < coleta.length; i++  ){
							buf.append( coleta[ i ]  );
							if (i < coleta.length - 1) {
								buf.append(", ");
							}
						} 
					}
					parametros.put(FILTRO_COLETA, buf.toString());
					buf.delete( 0, buf.length() );
					if( destino != null ){
						for( int i = 0;  i < destino.length; i++  ){
							buf.append( destino[ i ]  );
							if (i < destino.length - 1) {
								buf.append(", ");
							}
						} 
					}
					parametros.put(FILTRO_DESTINO, buf.toString());

					/*
					 * abre a caixa de diálogo de impressão e envia o gerador
					 */
					gerador.executar(rs.getString("rel_xml"), modelo,
							parametros);
					// Revalidates the panel so the preview added by the generator is laid out.
					this.panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			} else {
				Funcoes.mensagem(this, "Não há dados para imprimir.",
						Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			rs.close();
		} catch (Exception ex) {
			// Any failure, SQL or otherwise, is printed, shown to the user and followed by
			// re-enabling the print button.
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex
					.getStackTrace(), "RelatorioFaturamentoAcumulado");
			habilitaBotaoImprimir(true);
		}

		// Placed outside the try so both statements close on success and on failure.
		Conexao.fecharStatement(st);
		Conexao.fecharStatement(st2);

		this.setCursor(Cursor.getDefaultCursor());

	}
	

	/**
	 * Materials and exams are each rounded to the configured price scale before they are added.
	 * The discount is the percentage of that gross value. The additional and collection expense
	 * values are then added, and the result is rounded again. Example at two places: materials
	 * 20.00, exams 80.00 and 10% discount give a gross of 100.00 and a discount of 10.00. Adding
	 * 5.00 and 2.00 yields 97.00.
	 */
	public static BigDecimal calculaTotalFatura(BigDecimal valorMateriais, BigDecimal valorExames, BigDecimal valorAdicional, BigDecimal valorDespCobranca,
			BigDecimal percDesconto) throws SQLException {
		// com os valores da fatura, calcula o total
		BigDecimal valorBruto = new BigDecimal(0);
		BigDecimal valorDesconto = new BigDecimal(0);
		BigDecimal totalExames = new BigDecimal(0);

		// calculando o total da fatura
		valorMateriais =  valorMateriais.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
		valorExames = valorExames.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
		valorBruto = valorExames.add(valorMateriais);
		// Dividing by 100 always has a terminating result, so divide without a scale cannot fail
		// here.
		valorDesconto = (valorBruto.multiply(percDesconto)).divide(new BigDecimal(100));
		totalExames = valorBruto.subtract(valorDesconto).add(valorAdicional).add(valorDespCobranca).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
		
		return totalExames;
	}

	/**
	 * Public and static so other code can refer to the same layout and access code.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0870100100");
	}

	/**
	 * The configurator module code is one above the access code: 870100101.
	 */
	private long getModuloConfigurar() {
		return Long.parseLong("0870100101");
	}
}
