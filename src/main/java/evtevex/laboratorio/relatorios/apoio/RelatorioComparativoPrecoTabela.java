/*
 * Builds a report comparing each exam's price in one chosen price table with what the chosen
 * external labs charge for it. When the print button is pressed, the filters are checked and one
 * select list and one WHERE clause are built. Both are applied to two queries: one reads the
 * per-methodology price table and the other the plain price table. Rows are merged into a
 * ListaDados keyed by exam and lab, material and methodology, with methodology rows loaded first,
 * then sorted by the chosen order. The rows are copied into a grid model in the order of campos
 * and handed to Gerador with the layout stored in relatoriosistema.
 */
package evtevex.laboratorio.relatorios.apoio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Report form built on FrmRelPadrao: the constructor registers the filters and columns, and
 * imprimirPressionado does all of the querying, merging and printing.
 */
public class RelatorioComparativoPrecoTabela extends FrmRelPadrao {

	/**
	 * These filter keys name the filter widgets and are also the keys of the parameter map passed
	 * to the report layout.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_TABELA_PRECO = "filtroTabelaPreco";
	private final String FILTRO_LAB_EXTERNO =  "filtroLabExterno";
	private final String FILTRO_VALOR_MENOR =  "filtroValorMenor";
	private final String FILTRO_ORDEM =  "filtroOrdem";
	
	/**
	 * The combo shows these labels, and imprimirPressionado compares the selected text to them:
	 * index 0 sorts by exam code then material, index 1 by description, index 2 by the table's AMB
	 * code.
	 */
	private final String[] ordem = {"Código", "Descrição", "Código AMB"};
	
	/**
	 * Each name is read with getObject from both queries, so it needs a matching alias in the
	 * select list. JDBC looks column labels up case-insensitively, which lets
	 * "prazoExameLabExterno" find the alias "prazoexamelabexterno". The same order sets the grid
	 * model's columns and each row's values.
	 */
	private final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {"codigoExame", "descricaoExame", 
			"sexoExame", "materialPadraoExame", "horaEntradaExame", "horaSaidaExame", "filtroExame", "proibidoExame", "diagnosticoExame",
			"interferenciaExame", "sinonimoExame", "salvaParcialExame", "idadeMaximaExame", "idadeMinimaExame", 
			"tipoIdadeMaximaExame", "tipoIdadeMinimaExame", "proibidoWebExame", "quantidadeAmostrasExame", 
			"materialPadraoExame", "preaparoExame", "preparoAmostraExame", "inadequadaExame", "codigoPrazoEntrega", 
			"codigoMetodologia", "ordemExame", "paginaExame", "cbhpmExame", "ambExame", "conservacaoExame", "diasConservacaoExame", 
			"temperaturaInicialExame", "temperaturaFinalExame", "referenciaExame", "procedimentoExame", "solicitarJejumExame",
			"solicitarMedicamentoExame", "solicitarDUMExame", "solicitarTempoDiureseExame", "instrucaoColetaExame", "marcarExternoExame",
			"descricaoPrazoEntrega", "rotinaPrazoEntrega", "diasPrazoEntrega", "horaEntradaPrazoEntrega", "horaSaidaPrazoEntrega",
			"descricaoMetodologia", "descricaoMaterialColetado", "solicitarMaterialMaterialColetado", "abreviaturaMaterialColetado",
			"codigoSetor", "descricaoSetor", "responsavelSetor", "corSetor", "siglaSetor", "codigoUsuario", "nomeUsuario", 
			"codigoTabelaPreco", "descricaoTabelaPreco", "valorCHTabelaPreco", "moedaTabelaPreco", "percentualTabelaPrecoExame",
			"custoTabelaPrecoExame", "porteTabelaPrecoExame", "valorPorteTabelaPrecoExame", "valorUCOTabelaPrecoExame", "codigoAmbTabelaPrecoExame", "valorCHTabelaPrecoExame",
			"proibidoTabelaPrecoExame", "valorExameLabExterno", "prazoExameLabExterno", "codigoLabExterno", "descricaoLabExterno",
			"codigoMetodologia", "codigoMaterialColetado"});
	
	/**
	 * Criador de RelatorioComparativoPrecoTabela
	 */
	public RelatorioComparativoPrecoTabela() {
		//método da classe pai que cria a barra do título do relatório
		montaBarraDescricao("Relatório comparativo de preços por tabela",
							"Listagem das diferenças de preços dos exames entre o laborátorio e o lab. apoio", 
							"relatorios/rel_tab_preco_comparativo.jpg");
		 
		// Registering the form as its own listener is what routes the print button to the
		// imprimirPressionado override below.
		adicionaRelatorioListener(this);
		
		// Arguments are the filter key, its label, the lookup table, an extra condition, a number,
		// the columns shown, their headers and their widths.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, 
						   new String[] {"fil_codigo","fil_descricao"},	new String[] {"Código", "Descrição"}, 
						   new int[] {70,0});

		// The price table and lab lookups are limited to the default branch through "fil_codigo =
		// " plus Variaveis.filialPadrao, whatever branches the first filter selects.
		adicionaItemFiltro(FILTRO_TABELA_PRECO, "Tabela de preço", "tabelaprecoexames", "fil_codigo = " + Variaveis.filialPadrao, 1, 
				   new String[] {"tpe_codigo","tpe_descricao"},	new String[] {"Código", "Descrição"}, 
				   new int[] {70,0});
		
		adicionaItemFiltro(FILTRO_LAB_EXTERNO, "Lab. Externo", "labexterno", "fil_codigo = " + Variaveis.filialPadrao, 1, 
				   new String[] {"lae_codigo","lae_descricao"},	new String[] {"Código", "Descrição"}, 
				   new int[] {70,0});
		
		// The order combo starts at index 0 ("Código"), and the checkbox starts unchecked, so by
		// default no price condition is added to the query.
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		adicionaFiltroCheck(FILTRO_VALOR_MENOR, "Exames acima da tabela", false);
		
		// The configurator is given the same column list that the grid model and the row copy use.
		setCamposConfigurador(campos);
		
		setModuloAcesso(this.getModuloAcesso());
		setModuloConfigurar(this.getModuloConfigurar());
	}
	
	/**
	 * Sobscrito o método imprimirPressionado da classe pai FrmRelPadrao para
	 * receber a ação do botão imprimir no formulário
	 */
	@Override
	public void imprimirPressionado() {
		// Exactly one price table must be selected: null or empty gives one warning and more than
		// one gives another. Each early exit turns the print button back on before it returns.
		if ((getSelecionadosFiltro(FILTRO_TABELA_PRECO, 0) != null) && (getSelecionadosFiltro(FILTRO_TABELA_PRECO, 0).length != 0)) {
			if (getSelecionadosFiltro(FILTRO_TABELA_PRECO, 0).length > 1) {
				Funcoes.mensagem(this, "Selecione apenas uma tabela de preço.", javax.swing.JOptionPane.WARNING_MESSAGE);
				habilitaBotaoImprimir(true);
				return;
			}
		} else {
			Funcoes.mensagem(this, "Selecione uma tabela de preço.", javax.swing.JOptionPane.WARNING_MESSAGE);
			habilitaBotaoImprimir(true);
			return;
		}
		
		// At least one external lab is required, so the lab IN list built later is never skipped.
		if ((getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0) == null) || 
			(getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0).length == 0)) {
			Funcoes.mensagem(this, "Selecione pelo menos um laboratório externo.", javax.swing.JOptionPane.WARNING_MESSAGE);
			habilitaBotaoImprimir(true);
			return;
		}
		
		// The wait cursor stays until the last line of the method, which runs after the try and
		// after the catch.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		try
		{
			// One statement runs the methodology query, the normal query and the layout lookup in
			// turn.
			Statement st = Conexao.getStatement();
			StringBuilder bufNormal = new StringBuilder();
			StringBuilder bufMetodologia = new StringBuilder();
			StringBuilder buf = new StringBuilder();
			
			// The select list goes into buf once and is copied into both queries. buf is then
			// emptied and reused for the WHERE clause and for the report parameters.
			buf.append(" SELECT  ");
			buf.append("        ele.ele_valorexame AS valorExameLabExterno ");
			buf.append("       ,ele.ele_diasprazo AS prazoexamelabexterno ");
			buf.append("       ,lae.lae_codigo AS codigolabexterno ");
			buf.append("       ,lae.lae_descricao AS descricaolabexterno ");
			buf.append("       ");
			
			buf.append("       ,met.met_codigo AS codigoMetodologia ");
			buf.append("       ,met.met_descricao AS descricaoMetodologia ");
			
			buf.append("       ");
			buf.append("       ,a.exa_codigo as codigoExame ");
			buf.append("       ,a.exa_descricao as descricaoExame ");
			buf.append("       ,a.exa_sexo as sexoExame ");
			buf.append("       ,a.exa_horaentrada as horaEntradaExame ");
			buf.append("       ,a.exa_horasaida as horaSaidaExame ");
			buf.append("       ,a.exa_filtro as filtroExame ");
			buf.append("       ,a.exa_proibido as proibidoExame ");
			buf.append("       ,a.exa_diagnostico as diagnosticoExame ");
			buf.append("       ,a.exa_interferencia as interferenciaExame ");
			buf.append("       ,a.exa_sinonimo as sinonimoExame ");
			buf.append("       ,a.exa_salvaparcial as salvaParcialExame ");
			buf.append("       ,a.exa_idademax as idadeMaximaExame ");
			buf.append("       ,a.exa_idademin as idadeMinimaExame ");
			buf.append("       ,a.exa_idademaxtipo as tipoIdadeMaximaExame ");
			buf.append("       ,a.exa_idademintipo as tipoIdadeMinimaExame ");
			buf.append("       ,a.exa_proibidoweb as proibidoWebExame ");
			buf.append("       ,a.exa_qtdeamostras as quantidadeAmostrasExame ");
			buf.append("       ");
			buf.append("       ,emc.emc_default as materialPadraoExame ");
			
			buf.append("       ,emc.emc_preparo as preaparoExame ");
			buf.append("       ,emc.emc_prepamostra as preparoAmostraExame ");
			buf.append("       ,emc.emc_inadequada as inadequadaExame ");
			buf.append("       ,emc.prz_codigo as codigoPrazoEntrega ");
			buf.append("       ,emc.met_codigo as codigoMetodologia ");
			buf.append("       ,emc.emc_ordem as ordemExame ");
			buf.append("       ,emc.emc_pagina as paginaExame ");
			buf.append("       ,emc.emc_codigocbhpm as cbhpmExame ");
			buf.append("       ,emc.emc_codigoamb as ambExame ");
			buf.append("       ,emc.emc_conservacao as conservacaoExame ");
			buf.append("       ,emc.emc_diasconserva as diasConservacaoExame ");
			buf.append("       ,emc.emc_temperaturainicial as temperaturaInicialExame ");
			buf.append("       ,emc.emc_temperaturafinal as temperaturaFinalExame ");
			buf.append("       ,emc.emc_referencia as referenciaExame ");
			buf.append("       ,emc.emc_procedimento as procedimentoExame ");
			buf.append("       ,emc.emc_solicitarjejum as solicitarJejumExame ");
			buf.append("       ,emc.emc_obrigamedicamento as solicitarMedicamentoExame ");
			buf.append("       ,emc.emc_obrigadum as solicitarDUMExame ");
			buf.append("       ,emc.emc_obrigapeso as solicitarPesoExame ");
			buf.append("       ,emc.emc_obrigaaltura as solicitarAlturaExame ");
			buf.append("       ,emc.emc_obrigavolume as solicitarVolumeExame ");
			buf.append("       ,emc.emc_obrigatempodiurese as solicitarTempoDiureseExame ");
			buf.append("       ,emc.emc_instrcoleta as instrucaoColetaExame ");
			buf.append("       ,emc.emc_marcarexterno as marcarExternoExame ");
			buf.append("       ");
			buf.append("       ,prz.prz_descricao as descricaoPrazoEntrega ");
			buf.append("       ,prz.prz_prazo as rotinaPrazoEntrega ");
			buf.append("       ,prz.prz_dias as diasPrazoEntrega ");
			buf.append("       ,prz.prz_horaentrada as horaEntradaPrazoEntrega ");
			buf.append("       ,prz.prz_horasaida as horaSaidaPrazoEntrega ");
			buf.append("       ");
			buf.append("       ");
			buf.append("       ,mco.mco_codigo as codigoMaterialColetado ");
			buf.append("       ,mco.mco_descricao as descricaoMaterialColetado ");
			buf.append("       ,mco.mco_solicitarmat as solicitarMaterialMaterialColetado ");
			buf.append("       ,mco.mco_abreviatura as abreviaturaMaterialColetado ");
			buf.append("       ");
			buf.append("       ,ese.set_codigo as codigoSetor ");
			buf.append("       ,setor.set_descricao as descricaoSetor ");
			buf.append("       ,setor.set_responsavel as responsavelSetor ");
			buf.append("       ,setor.set_cor as corSetor ");
			buf.append("       ,setor.set_sigla as siglaSetor ");
			buf.append("       ");
			buf.append("       ,usr.usr_codigo as codigoUsuario ");
			buf.append("       ,usr.usr_nome as nomeUsuario ");
			buf.append("       ");
			buf.append("       ,tpe.tpe_codigo as codigoTabelaPreco ");
			buf.append("       ,tpe.tpe_descricao as descricaoTabelaPreco ");
			buf.append("       ,tpe.tpe_valorch as valorCHTabelaPreco ");
			buf.append("       ,tpe.tpe_moeda as moedaTabelaPreco ");
			
			/**
			 * Tabela CBHPM: (Percentual * Valor do porte) + (Valor * UCO)
			 */
			buf.append("       ,case when tpe.tpe_tipocbhpm = false then dtp.dtp_valor "); 
			// Example for a CBHPM table: percentual 2, porte value 10.00, valor 3 and UCO 1.5 give
			// 2*10.00 + 3*1.5 = 24.50. A table that is not CBHPM uses dtp_valor as it stands.
			buf.append("             else ((dtp.dtp_percentual * tpp.tpp_valor) + (dtp.dtp_valor * tpe.tpe_uco)) ");
			buf.append("        end as valorCHTabelaPrecoExame ");
			buf.append("       ,dtp.dtp_valor as custoTabelaPrecoExame ");
			buf.append("       ,tpe.tpe_uco as valorUCOTabelaPrecoExame");
			buf.append("       ,dtp.dtp_percentual as percentualTabelaPrecoExame ");
			buf.append("       ,dtp.tpp_porte as porteTabelaPrecoExame ");
			buf.append("       ,tpp.tpp_valor as valorPorteTabelaPrecoExame ");
			buf.append("       ,dtp.dtp_codamb as codigoAmbTabelaPrecoExame ");
			buf.append("       ,dtp.dtp_proibido as proibidoTabelaPrecoExame ");
			
			// The branch, city and neighbourhood columns come last in the shared select list, so
			// both queries carry them.
			buf.append("       , ").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			// replaceAll treats "dtp" as a regex and replaces every occurrence, column prefixes
			// included, so dtp.dtp_valor becomes dtm.dtm_valor. It runs before any FROM is
			// appended, so only the select list is copied.
			bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));
			bufNormal.append(buf.toString());
			
			bufNormal.append(" FROM detalhetabelapreco dtp ");
			// The normal query starts from the plain price table and reaches the lab's price
			// through the same branch, exam and material, with no methodology in the join.
			bufNormal.append(" LEFT JOIN examematcoletalabexterno ele ON dtp.fil_codigo = ele.fil_codigo AND dtp.exa_codigo = ele.exa_codigo AND dtp.mco_codigo = ele.mco_codigo ");
			
			// Further on, the methodology name comes from the lab entry's met_codigo. In the
			// methodology query it comes from the price row's met_codigo instead.
			bufNormal.append(" LEFT JOIN labexterno lae ON dtp.fil_codigo = lae.fil_codigo AND ele.lae_codigo = lae.lae_codigo ");
			bufNormal.append(" LEFT JOIN examematcoleta emc ON dtp.fil_codigo = emc.fil_codigo AND dtp.exa_codigo = emc.exa_codigo AND dtp.mco_codigo = emc.mco_codigo ");
			bufNormal.append(" LEFT JOIN exames a ON emc.fil_codigo = a.fil_codigo AND emc.exa_codigo = a.exa_codigo ");
			bufNormal.append(" LEFT JOIN prazoentrega prz ON a.fil_codigo = prz.fil_codigo AND emc.prz_codigo = prz.prz_codigo ");
			
			bufNormal.append(" LEFT JOIN metodologia met ON a.fil_codigo = met.fil_codigo AND ele.met_codigo = met.met_codigo ");
			
			bufNormal.append(" LEFT JOIN materialcoleta mco ON a.fil_codigo = mco.fil_codigo AND emc.mco_codigo = mco.mco_codigo ");
			// Only the sector marked ese_default = true is joined, so one exam yields one sector
			// rather than a row per sector.
			bufNormal.append(" LEFT JOIN examesetor ese ON a.fil_codigo = ese.fil_codigo AND a.exa_codigo = ese.exa_codigo AND ese.ese_default = true ");
			bufNormal.append(" LEFT JOIN setores setor ON a.fil_codigo = setor.fil_codigo AND ese.set_codigo = setor.set_codigo ");
			bufNormal.append(" LEFT JOIN usuario usr ON setor.usr_codigo = usr.usr_codigo ");
			bufNormal.append(" LEFT JOIN tabelaprecoexames tpe ON dtp.fil_codigo = tpe.fil_codigo AND dtp.tpe_codigo = tpe.tpe_codigo ");
			bufNormal.append(" LEFT JOIN tabelaprecoexamesporte tpp ON dtp.fil_codigo = tpp.fil_codigo AND dtp.tpe_codigo = tpp.tpe_codigo AND dtp.tpp_porte = tpp.tpp_porte ");
			
			bufNormal.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			
			// The methodology query starts from the per-methodology price table under the alias
			// dtm, which matches the renamed select list.
			bufMetodologia.append(" FROM detalhetabelaprecometodologia dtm ");
			// Here the lab entry must also match the price row's methodology, so a lab price is
			// paired only with the same methodology.
			bufMetodologia.append(" LEFT JOIN examematcoletalabexterno ele ON dtm.fil_codigo = ele.fil_codigo AND dtm.exa_codigo = ele.exa_codigo AND dtm.mco_codigo = ele.mco_codigo and dtm.met_codigo = ele.met_codigo ");
			bufMetodologia.append(" LEFT JOIN labexterno lae ON ele.fil_codigo = lae.fil_codigo AND ele.lae_codigo = lae.lae_codigo ");
			bufMetodologia.append(" LEFT JOIN examematcoleta emc ON dtm.fil_codigo = emc.fil_codigo AND dtm.exa_codigo = emc.exa_codigo AND dtm.mco_codigo = emc.mco_codigo ");
			bufMetodologia.append(" LEFT JOIN exames a ON emc.fil_codigo = a.fil_codigo AND emc.exa_codigo = a.exa_codigo ");
			bufMetodologia.append(" LEFT JOIN prazoentrega prz ON a.fil_codigo = prz.fil_codigo AND emc.prz_codigo = prz.prz_codigo ");
			
			// The methodology is taken from the price row, so it is filled in even when no lab
			// entry matched.
			bufMetodologia.append(" LEFT JOIN metodologia met ON dtm.fil_codigo = met.fil_codigo AND dtm.met_codigo = met.met_codigo ");
			
			bufMetodologia.append(" LEFT JOIN materialcoleta mco ON a.fil_codigo = mco.fil_codigo AND emc.mco_codigo = mco.mco_codigo ");
			bufMetodologia.append(" LEFT JOIN examesetor ese ON a.fil_codigo = ese.fil_codigo AND a.exa_codigo = ese.exa_codigo AND ese.ese_default = true ");
			bufMetodologia.append(" LEFT JOIN setores setor ON a.fil_codigo = setor.fil_codigo AND ese.set_codigo = setor.set_codigo ");
			bufMetodologia.append(" LEFT JOIN usuario usr ON setor.usr_codigo = usr.usr_codigo ");
			bufMetodologia.append(" LEFT JOIN tabelaprecoexames tpe ON dtm.fil_codigo = tpe.fil_codigo AND dtm.tpe_codigo = tpe.tpe_codigo ");
			bufMetodologia.append(" LEFT JOIN tabelaprecoexamesporte tpp ON dtm.fil_codigo = tpp.fil_codigo AND dtm.tpe_codigo = tpp.tpe_codigo AND dtm.tpp_porte = tpp.tpp_porte ");
			
			bufMetodologia.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			
			// buf now holds only the select list, already copied, so it is cleared to build the
			// WHERE clause shared by both queries.
			buf.setLength(0);
			
			buf.append("where ");
			
			String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
			
			// Codes are joined with ", " inside an IN list: branches {"1","3"} give "a.fil_codigo
			// in (1, 3) ". If no branch is selected, the default branch is used instead.
			if(filiais != null)
			{
				buf.append(" a.fil_codigo in (");
				for (int i=0; i < filiais.length; i++)
				{
					buf.append(filiais[i]);
					if (i < filiais.length-1) { buf.append(", "); }
				}
				buf.append(") ");
			}
			else
			{
				buf.append("a.fil_codigo = ").append(Variaveis.filialPadrao);
			}
			
			// The earlier check ensures exactly one table code here, so the list holds a single
			// value.
			String[] tabelas = getSelecionadosFiltro(FILTRO_TABELA_PRECO, 0);
			
			if(tabelas != null)
			{
				buf.append(" and tpe.tpe_codigo in (");
				for (int i=0; i < tabelas.length; i++)
				{
					buf.append(tabelas[i]);
					if (i < tabelas.length-1) { buf.append(", "); }
				}
				buf.append(") ");
			}
			
			// Because lae.lae_codigo must be in this list, rows with no matching lab entry fall
			// out even though the joins are LEFT JOINs.
			String[] labexterno = getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0);
			
			if(labexterno != null)
			{
				buf.append(" and lae.lae_codigo in (");
				for (int i=0; i < labexterno.length; i++)
				{
					buf.append(labexterno[i]);
					if (i < labexterno.length-1) { buf.append(", "); }
				}
				buf.append(") ");
			}
			
			// When checked, only rows whose table value is below the lab's exam value are kept. In
			// the methodology copy this reads dtm.dtm_valor < ele.ele_valorexame.
			if(getFiltroCheck(FILTRO_VALOR_MENOR))
			{
				buf.append("and dtp.dtp_valor < ele.ele_valorexame ");
			}
			
			// Rows flagged proibido on the exam, on the table entry or on the exam/material link
			// are excluded.
			buf.append("and a.exa_proibido = false ");
			buf.append("and dtp.dtp_proibido = false ");
			buf.append("and emc.emc_proibido = false ");
			
			bufNormal.append(buf.toString());
			// The same "dtp" to "dtm" rename is applied to the WHERE clause, so the methodology
			// query filters on its own table's columns.
			bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));
			
			// ListaDados merges the rows of both queries into one line per exam and lab key,
			// material and methodology.
			ListaDados listaDados = new ListaDados();
			
			// Methodology rows are loaded first. The normal query below adds an exam/material pair
			// of a lab only when no entry with that pair and lab exists yet. A methodology-specific
			// price therefore always wins over the plain table price, and swapping the two blocks
			// would reverse that.
			if (ParametrosGerais.getPrecoMetodologia())
			{
				ResultSet rsMetodologia = Conexao.executeQuery(st, bufMetodologia.toString());
				
				while (rsMetodologia.next())
				{
					// The lab joins the exam code in the key, so each selected lab keeps its own line.
					String chave = rsMetodologia.getString("codigoExame") + "|" + rsMetodologia.getString("codigoLabExterno");
					// getInt returns 0 for SQL NULL, so a missing material or methodology is
					// stored as 0. This call also points auxExame at the entry, which the addValor
					// loop below writes into.
					listaDados.addExame(chave, rsMetodologia.getInt("codigoMaterialColetado"), rsMetodologia.getInt("codigoMetodologia"));
					
					for (int i=0; i<campos.length; i++)
					{
						// Every column in campos is copied, and addValor takes its fast path
						// because auxExame already matches this key.
						listaDados.addValor(chave, rsMetodologia.getInt("codigoMaterialColetado"), rsMetodologia.getInt("codigoMetodologia"), campos[i], rsMetodologia.getObject(campos[i]));
					}
				}
			}
		
			// The normal query always runs, whether or not methodology pricing is enabled.
			ResultSet rsNormal = Conexao.executeQuery(st, bufNormal.toString());
			
			while (rsNormal.next())
			{
				// The two-argument addExame ignores the methodology. Any methodology row already
				// loaded for the same exam, material and lab makes this return false, and the
				// normal row is dropped.
				String chave = rsNormal.getString("codigoExame") + "|" + rsNormal.getString("codigoLabExterno");
				if (listaDados.addExame(chave, rsNormal.getInt("codigoMaterialColetado")))
				{
					for (int i=0; i<campos.length; i++)
					{
						// This four-argument addValor matches on exam key and material only, and
						// writes into the plain entry just created by addExame.
						listaDados.addValor(chave, rsNormal.getInt("codigoMaterialColetado"), campos[i], rsNormal.getObject(campos[i]));
					}
				}
			}
			
			// The first test is a separate if, but the three labels differ, so at most one sort
			// runs. A selection matching none leaves query order.
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0]))
			{
				listaDados.ordenarDados(new String[] {"codigoExame" , "codigoMaterialColetado"});
			}
			
			if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1]))
			{
				listaDados.ordenarDados(new String[] {"descricaoExame"});
			}
			else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2]))
			{
				listaDados.ordenarDados(new String[] {"codigoAmbTabelaPrecoExame"});
			}
			
			// Grid columns follow campos, so each row array built below has to use the same order.
			ModeloGridTable modelo = new ModeloGridTable(campos);
			
			Iterator<Dados> it = listaDados.getIterator();
			
			
			// An empty result shows a warning and turns the button back on, and the report is not
			// opened.
			if (it.hasNext() == false)
			{
				Funcoes.mensagem(this, "Não há dados para imprimir.", javax.swing.JOptionPane.WARNING_MESSAGE);
				habilitaBotaoImprimir(true);
			}
			else
			{
				while (it.hasNext())
				{
					Dados dados = it.next();
					
					// Columns missing from an entry's map come out as null in the row.
					Object[] o = new Object[campos.length];
					
					for (int i=0; i<campos.length; i++)
					{
						// Columns whose name contains "tipo" (the two age-type fields) are turned
						// into text by Tipos.tipoIdade, which reads a null value as years.
						o[i] = (campos[i].indexOf("tipo") >= 0) ? Tipos.tipoIdade((String) dados.getValor(campos[i])) : dados.getValor(campos[i]);
					}
					
					modelo.addLine(o);
				}
				
				buf.delete(0, buf.length());
				// The report layout XML is looked up by the access module code, 860100500 once
				// parsed.
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(this.getModuloAcesso());
				
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				
				if (rs.next())
				{
					// The printer comes from the local parameter "impressoraRelatorio", and the
					// report opens as a preview at half zoom inside the central panel.
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.5f);
					// Closing the preview empties and repaints the central panel and turns the
					// print button back on, since a successful run does not turn it on here.
					gerador.setAcaoFechar(new Runnable()
					{
						@Override
						public void run()
						{
							RelatorioComparativoPrecoTabela.this.panelCentro.removeAll();
							RelatorioComparativoPrecoTabela.this.panelCentro.repaint();
							RelatorioComparativoPrecoTabela.this.habilitaBotaoImprimir(true);
						};
					});
					
					// The layout receives the order label and the selected codes as
					// comma-separated text, keyed by the filter constants.
					Map<String, Object> parametros = new HashMap<String, Object>();
					parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					
					buf.delete(0, buf.length());
					
					// With a single allowed table this becomes just that code, for example "2".
					if(tabelas != null)
					{
						for(int i = 0; i < tabelas.length; i++)
						{
							buf.append(tabelas[i]);
							
							if (i < tabelas.length-1) { buf.append(", "); }
						}
					}
					
					parametros.put(FILTRO_TABELA_PRECO, buf.toString());
					
					buf.delete(0, buf.length());
					
					// When no branch was selected this parameter is an empty string, even though
					// the query used the default branch.
					if(filiais != null)
					{
						for(int i = 0; i < filiais.length; i++)
						{
							buf.append(filiais[i]);
							
							if (i < filiais.length-1) { buf.append(", "); }
						}
					}
					
					parametros.put(FILTRO_FILIAL, buf.toString());
					
					buf.delete(0, buf.length());
					
					if(labexterno != null)
					{
						for(int i = 0; i < labexterno.length; i++)
						{
							buf.append(labexterno[i]);
							
							if (i < labexterno.length-1) { buf.append(", "); }
						}
					}
					
					parametros.put(FILTRO_LAB_EXTERNO, buf.toString());
					
					// The layout XML, the filled grid model and the parameters go to the generator
					// together.
					gerador.executar(rs.getString("rel_xml"), modelo, parametros);
					
					panelCentro.revalidate();
				}
				else
				{
					// Without a layout row no message is shown; only the print button is turned
					// back on.
					habilitaBotaoImprimir(true);
				}
			}
			
			// The statement is closed only on this path, after the report has been handed off or
			// skipped.
			Conexao.fecharStatement(st);
		}
		catch (Exception ex)
		{
			// Any exception, SQL or otherwise, is shown through ErrorLogger and the button turned
			// back on. Because it is not rethrown, the cursor reset below still runs.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Long.parseLong drops the leading zero: "0860100500" becomes 860100500. That value selects
	 * the layout row and sets the access module.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0860100500");
	}
	
	public static long getModuloConfigurar() {
		return Long.parseLong("0860100501");
	}
	
	/**
	 * Ordered list of report lines with a cursor, auxExame, that points at the entry last added or
	 * found so values can be written without scanning the list again.
	 */
	class ListaDados
	{
		ArrayList<Dados> exames = null;
		/**
		 * addExame and addValor both update this reference, so each addValor call must come after
		 * the addExame for the same key.
		 */
		Dados auxExame = null;
		
		public ListaDados()
		{
			exames = new ArrayList<Dados>();
		}
		
		public Iterator getIterator()
		{
			return exames.iterator();
		}
		
		/**
		 * Matches on exam key and material, ignoring methodology. On a match it selects the
		 * existing entry and returns false. Otherwise it appends a new entry with methodology -1
		 * and returns true.
		 */
		public boolean addExame(String codigoExame, Integer codigoMaterial)
		{
			for (Dados aux : exames)
			{
				if (aux.equals(codigoExame, codigoMaterial))
				{
					auxExame = aux;
					return false;
				}
			}
			
			// The new entry is stored in auxExame in the same expression, so the next addValor
			// hits its fast path.
			exames.add(auxExame = new Dados(codigoExame, codigoMaterial, null));
			
			return true;
		}
		
		/**
		 * Matches on exam key, material and methodology, so one key and material can hold several
		 * methodology entries. A repeat only reselects the existing entry.
		 */
		public void addExame(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia)
		{
			for (Dados aux : exames)
			{
				if (aux.equals(codigoExame, codigoMaterial, codigoMetodologia))
				{
					auxExame = aux;
					return;
				}
			}
			
			exames.add(auxExame = new Dados(codigoExame, codigoMaterial, codigoMetodologia));
		}
		
		/**
		 * If auxExame matches the full key the value goes straight into it. Otherwise every entry
		 * with that key gets the value, and auxExame ends on the last one found.
		 */
		public void addValor(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia, String coluna, Object valor)
		{
			if ((auxExame != null) && (auxExame.codigoExame.equalsIgnoreCase(codigoExame)) && auxExame.codigoMaterial.equals(codigoMaterial) && auxExame.codigoMetodologia.equals(codigoMetodologia))
			{
				auxExame.put(coluna, valor);
			}
			else
			{
				// addExame adds no second entry with the same exam key, material and methodology,
				// so this scan finds one entry per key.
				for (Dados aux : exames)
				{
					if (aux.equals(codigoExame, codigoMaterial, codigoMetodologia))
					{
						auxExame = aux;
						auxExame.put(coluna, valor);
					}
				}
			}
		}
		
		/**
		 * The scan writes into every entry with this exam key and material, which can be several
		 * methodology entries.
		 */
		public void addValor(String codigoExame, Integer codigoMaterial, String coluna, Object valor)
		{
			if ((auxExame != null) && (auxExame.codigoExame.equalsIgnoreCase(codigoExame)) && auxExame.codigoMaterial.equals(codigoMaterial))
			{
				auxExame.put(coluna, valor);
			}
			else
			{
				for (Dados aux : exames)
				{
					if (aux.equals(codigoExame, codigoMaterial))
					{
						auxExame = aux;
						auxExame.put(coluna, valor);
					}
				}
			}
		}
		
		/**
		 * Each entry gets the column list because compareTo reads it from the receiver. The list
		 * has to be set on all entries before sorting.
		 */
		public void ordenarDados(String[] colunasOrdenacao)
		{
			for (int i=0; i<exames.size(); i++)
			{
				// The same array is shared by all entries, so a later call replaces the order for
				// every entry at once.
				exames.get(i).colunasOrdenacao = colunasOrdenacao;
			}
			
			Collections.sort(exames);
		}
	}
	
	/**
	 * One report line keyed by exam code and lab (case-insensitive), material and methodology. The
	 * values are kept by column name.
	 */
	class Dados implements Comparable
	{
		/**
		 * Set only by ordenarDados, and compareTo reads it.
		 */
		String[] colunasOrdenacao = null;
		String codigoExame = null;
		Integer codigoMaterial = null;
		Integer codigoMetodologia = null;
		HashMap<String, Object> dados = null;
		
		/**
		 * codigoExame receives the "exam|lab" key built by the caller, not the bare exam code,
		 * which stays in the value map under "codigoExame".
		 */
		public Dados(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia)
		{
			this.codigoExame = codigoExame;
			this.codigoMaterial = codigoMaterial;
			// A missing methodology becomes -1, so plain entries never match a methodology code
			// read with getInt, which gives 0 for SQL NULL.
			this.codigoMetodologia = (codigoMetodologia == null) ? -1 : codigoMetodologia;
			
			dados = new HashMap<String, Object>();
		}
		
		public void put(String coluna, Object valor)
		{
			dados.put(coluna, valor);
		}
		
		/**
		 * Returns false if any of the four values is null. The key is compared case-insensitively
		 * and the material by Integer value.
		 */
		public boolean equals(String codigoExame, Integer codigoMaterial)
		{
			if ((this.codigoExame == null) || (this.codigoMaterial == null) || (codigoExame == null) || (codigoMaterial == null))
			{
				return false;
			}
			
			return this.codigoExame.equalsIgnoreCase(codigoExame) && this.codigoMaterial.equals(codigoMaterial);
		}
		
		/**
		 * Same test plus the methodology. The constructor never leaves this entry's methodology
		 * null, so only a null argument fails that check.
		 */
		public boolean equals(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia)
		{
			if ((this.codigoExame == null) || (this.codigoMaterial == null) || (codigoExame == null) || (codigoMaterial == null) || 
			    (this.codigoMetodologia == null) || (codigoMetodologia == null))
			{
				return false;
			}
			
			return this.codigoExame.equalsIgnoreCase(codigoExame) && this.codigoMaterial.equals(codigoMaterial) && 
			this.codigoMetodologia.equals(codigoMetodologia);
		}
		
		public Object getValor(String coluna)
		{
			return dados.get(coluna);
		}
		
		/**
		 * Raw Comparable: an argument that is not a Dados compares as equal.
		 */
		@Override
		public int compareTo(Object o) {
			if (o instanceof Dados)
			{
				Dados aux = (Dados) o;
				int resultado = 0;
				
				// Columns are compared in order until one differs, and the last column's result is
				// returned. A null value sorts after any non-null value. Otherwise the type of the
				// receiver's value decides the comparison, and a value that is not a String,
				// Integer or BigDecimal leaves the previous result unchanged. Strings compare
				// case-sensitively.
				for (int i=0; i<colunasOrdenacao.length; i++)
				{
					Object nulo1 = dados.get(colunasOrdenacao[i]);
					Object nulo2 = aux.dados.get(colunasOrdenacao[i]);
					if (nulo1 == null || nulo2 == null)
					{
						// Example: this entry's value null and the other's "ABC" gives 1, so this
						// entry moves after the other. Two nulls tie and the next column is
						// checked.
						resultado = nulo1 == nulo2 ? 0 : (nulo1 == null ? 1 : -1);
					}
					else if (dados.get(colunasOrdenacao[i]) instanceof String)
					{
						String valor1 = (String) dados.get(colunasOrdenacao[i]);
						String valor2 = (String) aux.dados.get(colunasOrdenacao[i]);
						resultado = valor1.compareTo(valor2);
					}
					else if (dados.get(colunasOrdenacao[i]) instanceof Integer)
					{
						Integer valor1 = (Integer) dados.get(colunasOrdenacao[i]);
						Integer valor2 = (Integer) aux.dados.get(colunasOrdenacao[i]);
						resultado = valor1.compareTo(valor2);
					}
					else if (dados.get(colunasOrdenacao[i]) instanceof BigDecimal)
					{
						BigDecimal valor1 = (BigDecimal) dados.get(colunasOrdenacao[i]);
						BigDecimal valor2 = (BigDecimal) aux.dados.get(colunasOrdenacao[i]);
						resultado = valor1.compareTo(valor2);
					}
					if ((resultado != 0) || (i==colunasOrdenacao.length-1))
					{
						return resultado;
					}
				}
			}
			
			// Also reached with an empty column list, where the loop never runs and every pair
			// ties.
			return 0;
		}
	}
}
