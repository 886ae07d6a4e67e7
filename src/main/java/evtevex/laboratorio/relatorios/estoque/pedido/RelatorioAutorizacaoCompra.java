/*
 * Builds and previews a purchase-authorization report for one purchase order. The constructor
 * registers a search filter for the order code, assembles the static list of report columns and
 * hands the full list to the configurator. When printing, imprimirPressionado or gerarRelatorio
 * calls geraModeloDados, which fills a grid model row by row. That model holds order, material,
 * quote and branch columns, the supplier's registration data from pegaDadosCadastro and up to six
 * installments. The report layout is read as XML from relatoriosistema under the code
 * getModuloAcesso returns, and Gerador renders it with the model and the order code as a
 * parameter.
 */
package evtevex.laboratorio.relatorios.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.relatorio.Gerador;
import evtevex.service.estoque.PedidoService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;

/**
 * Report screen built on the standard report frame, registering itself as the listener so the
 * frame calls imprimirPressionado when the print button is used.
 */
public class RelatorioAutorizacaoCompra extends FrmRelPadrao  implements ImprimirRelatorioListener {

	/**
	 * Set to true when geraModeloDados is given a blank order code, so that imprimirPressionado
	 * does not show its own "no data" warning on top of the one already shown.
	 */
	private boolean auxErro=false;

	/**
	 * Used both as the key of the order filter on screen and as the parameter name passed to the
	 * report generator.
	 */
	private static final String FILTRO_PEDIDO = "filtroPedido";

	// 01 - campos de cadastros.
	private static final String[]
		camposCadastros = {  "codigoCadastro"			,"fantasiaCadastro"			, "razaoSocialCadastro"			, "foneCadastro"			,
 							 "enderecoCadastro"			, "faxCadastro" 			, "complementoCadastro"			, "cepCadastro"			   	,
							 "codigoCidadeCadastro"   	,"nomeCidadeCadastro"		, "cnpjCadastro"				, "cpfCadastro"				,
							 "ieCadastro"				,"rgCadastro"				, "numeroEnderecoCadastro"		, "tipoLogradouroCadastro"
						   };
	// 02 - campos do pedido.
	private static final String[]
		camposPedido = {"codigoPedido"						, "dataHoraPedido"			  	    , "observacaoPedido"					,
						"dataAutorizacaoPedido"				, "totalPedido"					    , "valorDescontoPedido"					, "percentualDescontoPedido"	,
	        			"codigoUsuarioPedido"				, "codigoUsuarioExclusaoPedido"			, "codigoUsuarioAutorizacaoPedido"		, "nomeUsuarioAutorizacaoPedido",
	        			"assinaturaUsuarioAutorizacaoPedido", "codigoEntidadePedido"	  		    , "dataExclusaoPedido"				    , "nomeVendedorPedido"		,
	        			"valorFretePedido"};

	// 03 - campos do material do pedido.
	private static final String[]
						 camposPedidoMaterial = { "codigoMaterialPedidoMaterial"		, "quantidadePedidoMaterial"	,"valorUnitarioPedidoMaterial"			,
							 					"valorDescontoPedidoMaterial"		, "percentualDescontoPedidoMaterial"	,"totalPedidoMaterial"};

	// 04 - campos da forma de pagamento do pedido, caso exista.
	private static final String[]
						 camposFormaPagtoPedido = { "codigoFormaPagamentoPedido"		, "descricaoFormaPagamentoPedido"
 		                };
	// 05 - campos da cotação do pedido (Caso exista).
	private static final String[]
		camposCotacao = {"codigoCotacao"                   	, "codigoUsuarioCotacao"  		, "dataHoraCotacao"     		, "situacaoCotacao"            ,	// 0-3
                         "dataFechamentoCotacao"            , "observacaoCotacao"			, "dataAberturaCotacao"  									 };
	// 06 - campos da cotacao da entidade escolhida.
	private static final String[]
      camposCotacaoEntidade = {"codigoEntidadeCotacaoEntidade"		, "totalCotacaoEntidade"			, "percentualDescontoCotacaoEntidade"	, "valorDescontoCotacaoEntidade",	// 0-3
 		     					 "vendedorCotacaoEntidade"			, "prazoEntregaCotacaoEntidade"		, "valorFreteCotacaoEntidade"			, "validadeCotacaoCotacaoEntidade",
 		     					 "tipoDescontoCotacaoEntidade"		, "situacaoCotacaoEntidade"																					};

	// 07 - campos da forma de pagamento.
	private static final String[]
		camposFormaPagtoCotacaoEntidade = { "codigoFormaPagamentoCotacaoEntidade"         , "descricaoFormaPagamentoCotacaoEntidade"
 		                                  };

	// 08 - campos do material.
	private static final String[]
		camposMaterial = {"descricaoMaterial"};

	//09 - campos das parcelas.
	private static final String[]
      camposParcela = {"dataParcela0","valorParcela0","dataParcela1","valorParcela1","dataParcela2","valorParcela2","dataParcela3",
						"valorParcela3","dataParcela4","valorParcela4","dataParcela5","valorParcela5"};

	//10 - todos os campos do relatório exceto os de cadastro e os das parcelas.
	private static String[]
		camposRelatorio = null;

	// quantidade de parcelas existentes.
	private static final int QTDE_PARCELAS = 6;


	/**
	 * Sets up the screen in a fixed order: description bar, print listener, order filter, then the
	 * column list, which must exist before the configurator and geraModeloDados use it.
	 */
	public RelatorioAutorizacaoCompra(){
		super();
		montaBarraDescricao("Relatório de autorização de compra", "Impressão de autorização de pedido de compra", "relatorios/rel_estoque_pedido_rel_de_autorizacao_compra.jpg");

		adicionaRelatorioListener(this);



		// The search button opens the authorized-order lookup and loads the chosen order; only
		// when a bean comes back is its code written into the filter, so cancelling leaves the
		// filter as it was.
		adicionaFiltroComPesquisa(FILTRO_PEDIDO, "Pedido:", 7, new ActionListener(){
		    public void actionPerformed(ActionEvent e) {
				try{
					String codigoPedido = new PedidoService().pesquisaPedidoAutorizadoVO(Laboratorio.getInstancia(), new PedidoVO());
					PedidoBean PedidoBean = (PedidoBean)new PedidoService().get(codigoPedido);

					if (PedidoBean != null){
						setFiltroComPesquisa(FILTRO_PEDIDO, PedidoBean.getCodigo().toString());
					}
				}catch(Exception e1){
					// Any failure in the lookup or load is shown to the user and the filter keeps
					// its previous value.
					ErrorLogger.mostraMensagem(RelatorioAutorizacaoCompra.this, e1.getMessage(), e1.getStackTrace(), "RelatorioAutorizacaoCompra");
				}
		}}, 1);
		// Every constructed instance rebuilds the shared static column list in this order: branch
		// fields, quote, order, chosen quote supplier, both payment forms, material and order
		// material; cadastro and installment fields are appended later.
		try{
 			camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposCotacao);
 			camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposPedido);
 			camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCotacaoEntidade );
 			camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposFormaPagtoCotacaoEntidade );
			camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposFormaPagtoPedido );
			camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposMaterial );
			camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposPedidoMaterial );
  		}catch(Exception e){
   			// If concatenation fails the error is shown and camposRelatorio may stay null or
   			// partial, and later column lookups depend on it.
   			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RelatorioAutorizacaoCompra:RelatorioAutorizacaoCompra");
 		}


		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		// The configurator receives exactly the same column order as the model built in
		// geraModeloDados, so report fields and model columns match by name.
		setCamposConfigurador(ArraysUtil.concatenar(ArraysUtil.concatenar(camposRelatorio, camposCadastros), camposParcela));
	}
	public void imprimirPressionado(){

		// Two statements are needed because a new query on a JDBC Statement closes its open
		// ResultSet; st carries the main order query while st2 serves the per-row supplier lookup.
		Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();

		// Without an order code nothing is queried; the button is re-enabled so the user can try
		// again.
		if ( getFiltroComPesquisa(FILTRO_PEDIDO).isEmpty() ){
			Funcoes.mensagem(this, "Selecione o pedido de compra a ser impresso.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}

		// The wait cursor is restored only after the finally block, once both statements are
		// closed.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try{

			ModeloGridTable modelo = geraModeloDados(st, st2, Variaveis.filialPadrao, getFiltroComPesquisa(FILTRO_PEDIDO));

			// Unlike gerarRelatorio, this path also requires at least one row before rendering; a
			// null or empty model falls to the warning branch.
			if ( modelo != null && modelo.getRowCount() > 0 ){

				StringBuilder buf = new StringBuilder();
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				ResultSet rs = Conexao.executeQuery(st, buf.toString());


				// With no stored layout for this report code, nothing is shown and the button is
				// simply re-enabled.
				if ( rs.next() ){

					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

					// The preview is drawn inside panelCentro at half scale instead of a separate
					// window.
					gerador.setPai(panelCentro);

					gerador.setPreVisualizar(true);

					gerador.setZoomPreVisualizar(0.50f);

					// On closing the preview, the panel is emptied and repainted and the print
					// button re-enabled, which is the only place that happens after a successful
					// render.
					gerador.setAcaoFechar( new Runnable(){public void run(){

						panelCentro.removeAll();
						panelCentro.repaint();

						habilitaBotaoImprimir(true);
					}});

					Map<String,Object> parametros = new HashMap<String,Object>();

					parametros.put(FILTRO_PEDIDO, getFiltroComPesquisa(FILTRO_PEDIDO));

					gerador.executar(rs.getString("rel_xml"), modelo, parametros);

					// Revalidation makes the panel lay out the preview component the generator
					// just added.
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}

			}else{

				if ( !auxErro ){
					Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				}

				habilitaBotaoImprimir(true);
			}
		}catch (Exception ex) {
			ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}finally{
			Conexao.fecharStatement(st, st2);
		}

		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Renders the same report in a new dialog owned by the given window, for callers outside this
	 * screen that supply their own statements and branch; owner must be a Dialog or a Frame or the
	 * casts fail. Both statements are closed here before returning. Returns the dialog, or null
	 * when there is no model, no stored layout or an exception.
	 */
	public JDialog gerarRelatorio( Object owner, Statement st, Statement st2, String filial, final String codigoPedido ){

		JDialog dialogo = null;

		try{

			ModeloGridTable modelo = geraModeloDados( st, st2, filial, codigoPedido );

			// Only null is rejected here, so an order with no matching rows still produces an
			// empty report.
			if ( modelo != null ){

				StringBuilder buf = new StringBuilder();
				buf.delete(0, buf.length());
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				ResultSet rs = Conexao.executeQuery(st, buf.toString());


				if ( rs.next() ){

					final Gerador gerador;

					dialogo = new JDialog( owner instanceof Dialog ? (Window)(Dialog)owner : (Window)(Frame)owner );

					gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

					gerador.setPai( dialogo );

					gerador.setPreVisualizar(true);

					gerador.setZoomPreVisualizar(0.50f);

					// Closing the preview just hides the owning dialog; disposing it is left to
					// the caller holding the returned reference.
					gerador.setAcaoFechar( new Runnable(){public void run(){ gerador.getPai().setVisible(false); }});

					Map<String,Object> parametros = new HashMap<String,Object>();

					parametros.put(FILTRO_PEDIDO, codigoPedido);

					gerador.executar(rs.getString("rel_xml"), modelo, parametros);

				}

			}else{

				Funcoes.mensagem( owner instanceof Dialog ? (Dialog)owner : (Frame)owner, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);

			}
		}catch (Exception ex) {
			ErrorLogger.mostraMensagem( owner instanceof Dialog ? (Dialog)owner : (Frame)owner, ex.getMessage(),ex.getStackTrace());
		}finally{
			Conexao.fecharStatement(st, st2);
		}

		return dialogo;
	}


	/**
	 * Returns a model with one row per order material (or a single row with empty material columns
	 * if the order has none), or null for a blank code. Throws SQLException, and
	 * NumberFormatException if the code is not numeric.
	 */
	private ModeloGridTable geraModeloDados( Statement st, Statement st2, String filial, String codigoPedido )
	throws SQLException {

		// Blank input warns, re-enables the button and marks auxErro before returning null, which
		// both callers treat as no data.
		if ( Funcoes.textoVazio(codigoPedido) ){

			Funcoes.mensagem(this,"",Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			auxErro = true;
			return null;
		}

		StringBuilder buf = new StringBuilder();
		buf.append("select a.ped_codigo \t\t\t\tas codigoPedido, ");
		buf.append("       a.ped_datahora \t\t\t\tas dataHoraPedido, ");
		buf.append("\t   a.ped_observacao \t\t\tas observacaoPedido, ");
		buf.append("\t   a.ped_dataautorizacao\t\tas dataAutorizacaoPedido, ");
		buf.append("       a.ped_total\t\t\t\t\tas totalPedido, ");
		buf.append("\t   a.ped_valordesconto\t\t\tas valorDescontoPedido, ");
		buf.append("\t   a.ped_percentualdesconto\t\tas percentualDescontoPedido, ");
		buf.append("\t   a.usr_codigo\t\t\t\t\tas codigoUsuarioPedido, ");
		buf.append("\t   a.usr_codexclusao\t\t\tas codigoUsuarioExclusaoPedido, ");
		buf.append("\t   a.usr_codautorizacao\t\t\tas codigoUsuarioAutorizacaoPedido, ");
		buf.append("\t   usrAutoriza.usr_nome\t\t\tas nomeUsuarioAutorizacaoPedido, ");
		buf.append("\t   usrAutoriza.usr_assinatura\tas assinaturaUsuarioAutorizacaoPedido, ");
		buf.append("\t   a.ent_codigo\t\t\t\t\tas codigoEntidadePedido, ");
		buf.append("\t   a.ped_dataexclusao\t\t\tas dataExclusaoPedido, ");
		buf.append("\t   a.ped_nomevendedor\t\t\tas nomeVendedorPedido, ");
		buf.append("\t   a.ped_valorfrete\t\t\t\tas valorFretePedido, ");
		buf.append("\t   pma.mat_codigo\t\t\t\tas codigoMaterialPedidoMaterial, ");
		buf.append("\t   pma.pma_quantidade\t\t\tas quantidadePedidoMaterial, ");
		buf.append("       pma.pma_valorunitario\t\tas valorUnitarioPedidoMaterial, ");
		buf.append("\t   pma.pma_valordesconto\t\tas valorDescontoPedidoMaterial, ");
		buf.append("\t   pma.pma_percentualdesconto\tas percentualDescontoPedidoMaterial, ");
		buf.append("\t   pma.pma_total \t\t\t\tas totalPedidoMaterial, ");
		buf.append("\t   cot.cot_codigo \t\t\t\tas codigoCotacao, ");
		buf.append("       cot.usr_codigo \t\t\t\tas codigoUsuarioCotacao, ");
		buf.append("       cot.cot_datahora \t\t\tas dataHoraCotacao, ");
		buf.append("       cot.cot_situacao \t\t\tas situacaoCotacao, ");
		buf.append("       cot.cot_datafechamento \t\tas dataFechamentoCotacao, ");
		buf.append("       cot.cot_observacao \t\t\tas observacaoCotacao, ");
		buf.append("       cot.cot_dataabertura \t\tas dataAberturaCotacao, ");
		buf.append("       cte.ent_codigo \t\t\t\tas codigoEntidadeCotacaoEntidade, ");
		buf.append("\t   cte.cte_total \t\t\t\tas totalCotacaoEntidade, ");
		buf.append("\t   cte.cte_percentualdesconto \tas percentualDescontoCotacaoEntidade, ");
		buf.append("       cte.cte_valordesconto\t\tas valorDescontoCotacaoEntidade, ");
		buf.append("       cte.cte_vendedor\t\t\t\tas vendedorCotacaoEntidade, ");
		buf.append("\t   cte.cte_prazoentrega\t\t\tas prazoEntregaCotacaoEntidade, ");
		buf.append("\t   cte.cte_valorfrete\t\t\tas valorFreteCotacaoEntidade, ");
		buf.append("\t   cte.cte_validadecotacao \t\tas validadeCotacaoCotacaoEntidade, ");
		buf.append("\t   cte.cte_tipodesconto\t\t\tas tipoDescontoCotacaoEntidade, ");
		buf.append("\t   cte.cte_situacao \t\t\tas situacaoCotacaoEntidade, ");
		buf.append("       fpg2.fpg_codigo\t\t\t\tas codigoFormaPagamentoCotacaoEntidade, ");
		buf.append("\t   fpg2.fpg_descricao\t\t\tas descricaoFormaPagamentoCotacaoEntidade, ");
		buf.append("       fpg1.fpg_codigo\t\t\t\tas codigoFormaPagamentoPedido, ");
		buf.append("\t   fpg1.fpg_descricao\t\t\tas descricaoFormaPagamentoPedido, ");
		buf.append("       mat.mat_descricao\t\t\tas descricaoMaterial, ");
		buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
		buf.append(" from pedido a ");
		buf.append(" left join pedidomaterial pma on (a.fil_codigo = pma.fil_codigo and a.ped_codigo = pma.ped_codigo) ");
		buf.append(" left join formapagto fpg1 on (a.fil_codigo = fpg1.fil_codigo and a.fpg_codigo = fpg1.fpg_codigo) ");
		buf.append(" left join cotacao cot on (a.fil_codigo = cot.fil_codigo and a.cot_codigo = cot.cot_codigo) ");
		// Only the quote-supplier row with situation 'V' is joined, so each material row gets at
		// most that one supplier's quote values instead of one row per quoting supplier.
		buf.append(" left join cotacaoentidade cte on (a.fil_codigo = cte.fil_codigo and a.cot_codigo = cte.cot_codigo and cte.cte_situacao = '")
				.append("V").append("') ");
		buf.append(" left join formapagto fpg2 on (cte.fil_codigo = fpg2.fil_codigo and cte.fpg_codigo = fpg2.fpg_codigo) ");
		buf.append(" left join material mat on (pma.fil_codigo = mat.fil_codigo and pma.mat_codigo = mat.mat_codigo) ");
		// The authorizing user's name and signature come from this join; an unauthorized order
		// leaves them null.
		buf.append(" left join usuario usrAutoriza on a.usr_codautorizacao = usrAutoriza.usr_codigo ");
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
		buf.append(" where a.fil_codigo = ").append(filial);
		// o código do pedido vem do filtro digitado; só valores numéricos entram na consulta
		buf.append("   and a.ped_codigo = ").append(Long.parseLong(codigoPedido.trim()));
		buf.append(" order by a.fil_codigo, a.ped_codigo ");


		// The -1 defaults survive only when the query returns no rows, which is what keeps the
		// installment query from running for a missing order.
		int filialPedido = -1;
		int cotacao = -1;
		int entidade = -1;

		ResultSet rs = Conexao.executeQuery(st,buf.toString());

		ModeloGridTable modelo=new ModeloGridTable(ArraysUtil.concatenar(ArraysUtil.concatenar(camposRelatorio, camposCadastros), camposParcela));

		if ( rs.next() ){

			// Branch, quote and supplier are taken from the first row only; every row shares the
			// same order, so they are the same on all rows.
			filialPedido = rs.getInt("codigoFilial");
			// getInt returns 0 for SQL NULL, so an order without a quote gives cotacao = 0 and the
			// installment query still runs, finding nothing and leaving the installment columns
			// null.
			cotacao = rs.getInt("codigoCotacao");
			entidade = rs.getInt("codigoEntidadePedido");

			do{

				// The row array has room for all three column groups; values are placed by column
				// name through findColumn, not by loop index.
				Object[] linha = new Object[camposRelatorio.length + camposCadastros.length + camposParcela.length];

				for( int i=0; i<camposRelatorio.length; i++){

					// The three coded situation and discount columns are translated to text
					// through Tipos; a null code leaves the cell null instead of being translated.
					if ( camposRelatorio[i].equals("situacaoCotacao") ){

						if ( rs.getString(camposRelatorio[i]) != null  ){
							linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoCotacao( rs.getString(camposRelatorio[i]) );
						}

					} else if ( camposRelatorio[i].equals("tipoDescontoCotacaoEntidade") ){

						if ( rs.getString(camposRelatorio[i]) != null  ){
							linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoDesconto( ( rs.getString(camposRelatorio[i]) ));
						}

					} else if ( camposRelatorio[i].equals("situacaoCotacaoEntidade") ){

						if ( rs.getString(camposRelatorio[i]) != null ){
							linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoFornecedorCotacao( rs.getString(camposRelatorio[i]) );
						}

					}else{
						// All other columns are copied as the driver returns them, keeping their
						// JDBC types for the report.
						linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
 					}
				}

				// Uses st2 because st's ResultSet is still being iterated; running the lookup on
				// st would close it.
				pegaDadosCadastro( st2, linha, modelo, rs.getInt("codigoFilial"), rs.getInt("codigoEntidadePedido") );

				modelo.addLine(linha);

			}while (rs.next());
		}

		if ( cotacao >= 0 ){

			buf.delete(0, buf.length());

			// Installments belong to the chosen supplier's quote and are read in cep_codigo order.
			buf.append(" select cep_datavencimento as data ");
			buf.append("       ,cep_valor as valor ");
			buf.append("   from cotacaoentidadeparcela ");
			buf.append("  where fil_codigo = ").append(filialPedido);
			buf.append("    and cot_codigo = ").append(cotacao);
			buf.append("    and ent_codigo = ").append(entidade);
			buf.append("  order by cep_codigo ");

			rs = Conexao.executeQuery( st, buf.toString() );

			Date [] datas = new Date[QTDE_PARCELAS] ;
			Double [] valores = new Double[QTDE_PARCELAS];

			// At most six installments are kept: with eight stored, the seventh and eighth are
			// ignored; with two, slots 2 to 5 stay null and print empty.
			for( int i=0; rs.next() && i < QTDE_PARCELAS; i++ ){
				datas[i] = rs.getDate("data");
				valores[i] = rs.getDouble("valor");
			}

			// The same installment dates and values are written to every material row, so the
			// report can read them from any row.
			for( int j=0; j<modelo.getRowCount(); j++ ){

				for( int k=0; k<QTDE_PARCELAS; k++){
					modelo.setValueAt(datas[k], j, modelo.findColumn("dataParcela"+k));
					modelo.setValueAt(valores[k], j, modelo.findColumn("valorParcela"+k));
				}
			}

		}

		return modelo;
	}

	/**
	 * Looks up one supplier by branch and code and writes its fields into the given row array at
	 * the positions the model assigns to each cadastro column name. If no supplier matches, those
	 * cells stay null. CPF and CNPJ both come from ent_cpfcnpj, and RG and IE both from ent_rgie,
	 * leaving it to the layout to pick one.
	 */
	private static void pegaDadosCadastro( Statement st, Object[] array, ModeloGridTable modelo, int filial, int codigo )
	throws SQLException{

		StringBuilder buf = new StringBuilder();

		buf.append(" select ent.ent_codigo \t\tas codigoCadastro, ");
		buf.append("        ent.ent_fantasia \tas fantasiaCadastro, ");
		buf.append("        ent.ent_razaosocial as razaoSocialCadastro, ");
		buf.append("        ent.ent_fone \t\tas foneCadastro, ");
		buf.append("        ent.ent_endereco \tas enderecoCadastro, ");
		buf.append("        ent.ent_numeroendereco as numeroEnderecoCadastro, ");
		buf.append("        ent.ent_tipologradouroendereco as tipoLogradouroCadastro, ");
		buf.append("        ent.ent_fax \t\tas faxCadastro, ");
		buf.append("        ent.ent_complemento as complementoCadastro, ");
		buf.append("        ent.ent_cep \t\tas cepCadastro, ");
		buf.append("        ent.ent_cpfcnpj \tas cpfCadastro, ");
		buf.append("        ent.ent_cpfcnpj \tas cnpjCadastro, ");
		buf.append("        ent.ent_rgie \t\tas rgCadastro, ");
		buf.append("        ent.ent_rgie \t\tas ieCadastro, ");
		buf.append("        ent.cid_codigo \t\tas codigoCidadeCadastro, ");
		buf.append("        cident.cid_nome \tas nomeCidadeCadastro ");
		buf.append("   from entidade ent ");
		buf.append("   left join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");
		buf.append("  where ent.fil_codigo = ").append(filial);
		buf.append("    and ent.ent_codigo = ").append(codigo);

		ResultSet rs = Conexao.executeQuery( st, buf );

		int pos = -1;

		if ( rs.next() ){

			for( String s : camposCadastros ){

				// The column must exist in both the result set and the model; pos holds the model
				// index for the assignment below.
				if ( rs.findColumn(s) > 0 && (pos = modelo.findColumn(s)) > -1 ){

					if ( modelo.getColumnName(pos).equalsIgnoreCase("tipoLogradouroCadastro") ){
						// The street-type code is turned into its description through Tipos; every
						// other cadastro column is copied unchanged.
						array[pos] = Tipos.tipoLogradouroDescricao( rs.getString( modelo.getColumnName(pos) ));
					}else{
						array[pos] = rs.getObject( s );
					}
				}
			}
		}
	}

	/**
	 * Fixed code of this report, used as rel_codigo to fetch the layout XML and as the access
	 * module; parsing drops the leading zero, giving 800900200.
	 */
	public static long getModuloAcesso(){
		return Long.parseLong("0800900200");
	}


	/**
	 * Fixed code passed as the configuration module; parsed the same way, giving 800900201.
	 */
	public static long getModuloConfigurar() {
		return Long.parseLong("0800900201");
	}
}
