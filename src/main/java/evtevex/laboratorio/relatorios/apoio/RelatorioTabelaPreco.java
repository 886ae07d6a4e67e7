/*
 * Builds the price-table report screen. It registers lookup, text, combo and check filters. When
 * print is pressed it checks that exactly one price table is chosen and runs one or two SQL
 * queries over the price-detail tables. It merges their rows per exam and collected material and
 * hands them to the report generator in a preview pane. When method-specific pricing is on, the
 * methodology query runs first and its rows win, and normal-table rows fill only the exam/material
 * pairs it did not produce. The static campos list names the SQL aliases read from each row, the
 * grid columns and the configurator fields.
 */
package evtevex.laboratorio.relatorios.apoio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own print listener, so the base form calls imprimirPressionado when the print action
 * fires.
 */
public class RelatorioTabelaPreco extends FrmRelPadrao implements ImprimirRelatorioListener {	

	/**
	 * Each key identifies a filter widget for the getFiltro* calls and is reused as the parameter
	 * name passed to the report layout, so renaming one changes what the layout receives.
	 */
	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String FILTRO_TABELA = "filtroTabela";
	private final String FILTRO_FILTRO = "filtroFiltro";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_LISTAR = "filtroLabApoio";
	private final String FILTRO_PROIBIDOS = "filtroProibidos";
	private final String FILTRO_APENAS_PROIBIDOS = "filtroApenasProibidos";
	private final String FILTRO_VALOR = "filtroValorZero";
	
	/**
	 * Mirrors of the two prohibited-item check boxes, kept by their change listeners; the query
	 * builder reads these flags rather than querying the boxes.
	 */
	boolean isCheckIncluirProibido = false;
	boolean isCheckApenasProibido = false;
	
	/**
	 * Order matters: the query tests the combo index, with 1 meaning only positive values and 2
	 * meaning only zero values; index 0 adds no value condition.
	 */
	private final String [] valor = {"Todos","Exceto Zerados","Somente Zerados"};
	/**
	 * The query builder compares the selected text against these entries by position, so any text
	 * not matching entries 1 to 3 falls back to ordering by exam code.
	 */
	private final String [] ordem = {"Código","Descrição", "Código AMB", "Setor + Descrição"};	
	
	/**
	 * Long.parseLong drops the leading zero, so the stored value is 860100201.
	 */
	private final long ACESSO_CONFIGURAR = Long.parseLong("0860100201");
	
	/**
	 * Filial columns come first, then the report columns; every name must match a column alias in
	 * the select, because each row is read with getObject by these names and the same array
	 * defines the grid columns.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
			new String[]{				
				"codigoExame",
				"descricaoExame",
				"sexoExame",
				"materialPadraoExame",
				"horaEntradaExame",
				"horaSaidaExame",				
				"filtroExame",
				"proibidoExame",
				"diagnosticoExame",
				"interferenciaExame",
				"sinonimoExame",
				"salvaParcialExame",
				"idadeMaximaExame",
				"idadeMinimaExame",
				"tipoIdadeMaximaExame",
				"tipoIdadeMinimaExame",
				"proibidoWebExame",
				"quantidadeAmostrasExame",
				"materialPadraoExame",
				"preaparoExame",
				"preparoAmostraExame",
				"inadequadaExame",
				"codigoPrazoEntrega",
				"codigoMetodologia",
				"ordemExame",
				"paginaExame",
				"cbhpmExame",
				"ambExame",
				"conservacaoExame",
				"diasConservacaoExame",
				"temperaturaInicialExame",
				"temperaturaFinalExame",
				"referenciaExame",
				"procedimentoExame",
				"solicitarJejumExame",
				"solicitarMedicamentoExame",
				"solicitarDUMExame",
				"solicitarTempoDiureseExame",
				"instrucaoColetaExame",
				"marcarExternoExame",   				
				"descricaoPrazoEntrega",
				"rotinaPrazoEntrega",
				"diasPrazoEntrega",
				"horaEntradaPrazoEntrega",
				"horaSaidaPrazoEntrega",
				"descricaoMetodologia",
				"descricaoMaterialColetado",
				"solicitarMaterialMaterialColetado",
				"abreviaturaMaterialColetado",
				"codigoSetor",
	        	"descricaoSetor",
	        	"responsavelSetor",
	        	"corSetor",
	        	"siglaSetor",
	        	"codigoUsuario",
	        	"nomeUsuario",
	        	"codigoMaterialColetado", 
				"codigoTabelaPreco",
		        "descricaoTabelaPreco",
		        "valorCHTabelaPreco",
		        "moedaTabelaPreco",
		        "percentualTabelaPrecoExame",
		        "custoTabelaPrecoExame",
		        "porteTabelaPrecoExame",
		        "valorPorteTabelaPrecoExame",
		        "valorUCOTabelaPrecoExame",
		        "codigoAmbTabelaPrecoExame",
		        "valorCHTabelaPrecoExame",
		        "proibidoTabelaPrecoExame"
			});
	
	/**
	 * Sets up the title bar, filters and access modules; the filter keys registered here are the
	 * ones imprimirPressionado reads back.
	 */
	public RelatorioTabelaPreco(){

		setName("RelatorioTabelaPreco");
		montaBarraDescricao("Relatório de tabela de preços", "Listagem dos exames com os preços", "relatorios/rel_tab_preco.jpg");
		adicionaRelatorioListener(this);

		// Lookup over price tables restricted to the default filial, showing code and description;
		// the selected codes are later pasted into the where clause.
		adicionaItemFiltro(FILTRO_TABELA, "Tabela", "tabelaprecoexames", 
				"fil_codigo = "+Variaveis.filialPadrao, 1, 
				new String[]{"tpe_codigo","tpe_descricao"}, 
				new String[]{"Código","Descrição"}, 
				new int[]{70,0});

		adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", 
				"fil_codigo = "+Variaveis.filialPadrao, 1, 
				new String[]{"set_codigo","set_descricao"}, 
				new String[]{"Código","Descrição"}, 
				new int[]{70,0});
		adicionaFiltroTexto(FILTRO_FILTRO,"Filtro",50);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:",ordem, 0);
		adicionaFiltroCombo(FILTRO_VALOR, "Valor:",valor, 0);
		adicionaFiltroCheck(FILTRO_LISTAR, "Listar apenas lab. apoio", false);		
		
		// The returned boxes are kept so each listener can clear the other one.
		final JCheckBox checkIncluirProibidos = adicionaRetornaFiltroCheck(FILTRO_PROIBIDOS, "Incluir proibidos", false);		
		final JCheckBox checkApenasProibido = adicionaRetornaFiltroCheck(FILTRO_APENAS_PROIBIDOS, "Listar apenas proibidos", false);
		
		// JCheckBox change events fire on rollover and press as well as selection, so the flag is
		// recomputed from isSelected each time. Selecting this box clears the other, which fires
		// the other listener and resets its flag too.
		checkIncluirProibidos.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {				
				
				if(checkIncluirProibidos.isSelected()){
					checkApenasProibido.setSelected(false);
					isCheckIncluirProibido = true;
					isCheckApenasProibido = false;
				}else{
					isCheckIncluirProibido = false;
				}
				
			}
		});
		
		// Mirror of the listener above: listing only prohibited items and including them are kept
		// mutually exclusive.
		checkApenasProibido.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				
				if(checkApenasProibido.isSelected()){
					checkIncluirProibidos.setSelected(false);					
					isCheckApenasProibido = true;
					isCheckIncluirProibido = false;
				}else{					
					isCheckApenasProibido = false;
				}
				
			}
		});
		
		// The configure module uses ACESSO_CONFIGURAR, while the access module and report layout
		// lookup both use getModuloAcesso.
		setModuloConfigurar(ACESSO_CONFIGURAR);
		setModuloAcesso(getModuloAcesso());
		// Exposes the same column names to the configurator that the grid model is built from.
		setCamposConfigurador(campos);
	}

	/**
	 * Runs on print. Each early exit, the empty result, a missing layout and an exception all
	 * re-enable the print button. On success it is re-enabled only when the preview's close action
	 * runs.
	 */
	public void imprimirPressionado() {
		// Requires exactly one selected price table: null or empty gives the not-selected warning,
		// more than one gives the single-table warning.
		if(getSelecionadosFiltro(FILTRO_TABELA,0)!=null && getSelecionadosFiltro(FILTRO_TABELA,0).length!=0){
			if(getSelecionadosFiltro(FILTRO_TABELA,0).length>1){
				Funcoes.mensagem(this, "Apenas uma tabela de preço pode ser selecionada.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
		}else{
			Funcoes.mensagem(this, "Tabela de preço não selecionada.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}
		// The wait cursor is reset after the try block, so it is restored on both success and
		// exception.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try{
			Statement st = Conexao.getStatement();
			StringBuilder bufMetodologia = new StringBuilder();
			StringBuilder bufNormal = new StringBuilder();
			// buf holds the shared select list first; it is later cleared and reused for the where
			// and order clauses, then for the layout query and the report parameters.
			StringBuilder buf = new StringBuilder();									
	        buf.append(" select a.exa_codigo as codigoExame ");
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
	        buf.append("       ,b.emc_default as materialPadraoExame ");
	        buf.append("       ,b.emc_preparo as preaparoExame ");
	        buf.append("       ,b.emc_prepamostra as preparoAmostraExame ");
	        buf.append("       ,b.emc_inadequada as inadequadaExame ");
	        buf.append("       ,b.prz_codigo as codigoPrazoEntrega ");        
	        buf.append("       ,d.met_codigo as codigoMetodologia ");
	        buf.append("       ,b.emc_ordem as ordemExame ");
	        buf.append("       ,b.emc_pagina as paginaExame ");
	        buf.append("       ,b.emc_codigocbhpm as cbhpmExame ");
	        // coalesce turns a missing AMB code into an empty string, so the grid and the Código
	        // AMB ordering never see null here.
	        buf.append("       ,coalesce(b.emc_codigoamb, '') as ambExame ");
	        buf.append("       ,b.emc_conservacao as conservacaoExame ");
	        buf.append("       ,b.emc_diasconserva as diasConservacaoExame ");
	        buf.append("       ,b.emc_temperaturainicial as temperaturaInicialExame ");
	        buf.append("       ,b.emc_temperaturafinal as temperaturaFinalExame ");
	        buf.append("       ,b.emc_referencia as referenciaExame ");
	        buf.append("       ,b.emc_procedimento as procedimentoExame ");
	        buf.append("       ,b.emc_solicitarjejum as solicitarJejumExame ");
	        buf.append("       ,b.emc_obrigamedicamento as solicitarMedicamentoExame ");
	        buf.append("       ,b.emc_obrigadum as solicitarDUMExame ");
	        buf.append("       ,b.emc_obrigapeso as solicitarPesoExame ");
	        buf.append("       ,b.emc_obrigaaltura as solicitarAlturaExame ");
	        buf.append("       ,b.emc_obrigavolume as solicitarVolumeExame ");
	        buf.append("       ,b.emc_obrigatempodiurese as solicitarTempoDiureseExame ");
	        buf.append("       ,b.emc_instrcoleta as instrucaoColetaExame ");
	        buf.append("       ,b.emc_marcarexterno as marcarExternoExame ");   
	        
	        buf.append("       ,c.prz_descricao as descricaoPrazoEntrega ");        
	        buf.append("       ,c.prz_prazo as rotinaPrazoEntrega ");
	        buf.append("       ,c.prz_dias as diasPrazoEntrega ");
	        buf.append("       ,c.prz_horaentrada as horaEntradaPrazoEntrega ");
	        buf.append("       ,c.prz_horasaida as horaSaidaPrazoEntrega ");
	        	        
	        buf.append("       ,d.met_descricao as descricaoMetodologia ");
	        
	        buf.append("       ,e.mco_codigo as codigoMaterialColetado ");
	        buf.append("       ,e.mco_descricao as descricaoMaterialColetado ");
	        buf.append("       ,e.mco_solicitarmat as solicitarMaterialMaterialColetado ");
	        buf.append("       ,e.mco_abreviatura as abreviaturaMaterialColetado ");
	        
			buf.append("       ,f.set_codigo as codigoSetor ");		
			buf.append("       ,g.set_descricao as descricaoSetor ");
			buf.append("       ,g.set_responsavel as responsavelSetor ");
			buf.append("       ,g.set_cor as corSetor ");
			buf.append("       ,g.set_sigla as siglaSetor ");
			
			buf.append("       ,h.usr_codigo as codigoUsuario ");
	        buf.append("       ,h.usr_nome as nomeUsuario ");
			
	        buf.append("       ,j.tpe_codigo as codigoTabelaPreco ");
	        buf.append("       ,j.tpe_descricao as descricaoTabelaPreco ");
	        buf.append("       ,j.tpe_valorch as valorCHTabelaPreco ");
	        buf.append("       ,j.tpe_moeda as moedaTabelaPreco ");
	        // Price per exam: plain tables use dtp_valor directly; tables with tpe_tipocbhpm true
	        // compute percentual times the size value plus dtp_valor times the table's UCO.
	        // Example: percentual 2, tpp_valor 10, dtp_valor 3, tpe_uco 5 gives 2*10 + 3*5 = 35.
	        buf.append("       ,case when j.tpe_tipocbhpm = false then k.dtp_valor ");
	        buf.append("             else ((k.dtp_percentual * p.tpp_valor) + (k.dtp_valor * j.tpe_uco)) ");
	        buf.append("        end as valorCHTabelaPrecoExame ");
	        buf.append("       ,k.dtp_valor as custoTabelaPrecoExame ");
	        buf.append("       ,j.tpe_uco as valorUCOTabelaPrecoExame ");
	        buf.append("       ,k.dtp_percentual as percentualTabelaPrecoExame ");
	        buf.append("       ,k.tpp_porte as porteTabelaPrecoExame ");
	        buf.append("       ,p.tpp_valor as valorPorteTabelaPrecoExame ");
	        buf.append("       ,coalesce(k.dtp_codamb, '') as codigoAmbTabelaPrecoExame ");
	        buf.append("       ,k.dtp_proibido as proibidoTabelaPrecoExame ");
	        // The trailing comma joins the price columns to the filial columns appended next,
	        // which supply the CAMPOS_FILIAL aliases.
	        buf.append("       , ");
	        
	        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
			
			// a consulta por metodologia usa as mesmas colunas, trocando o prefixo dtp por dtm
			bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));						
			// The normal query keeps the dtp names and reads from detalhetabelapreco.
			bufNormal.append(buf.toString());
			
			bufNormal.append(" from detalhetabelapreco k ");
			bufNormal.append(" left join examematcoleta b on k.fil_codigo = b.fil_codigo and k.exa_codigo = b.exa_codigo and k.mco_codigo = b.mco_codigo");
			bufNormal.append(" left join exames a on b.fil_codigo = a.fil_codigo and b.exa_codigo = a.exa_codigo "); 
			bufNormal.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
			bufNormal.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo ");
			bufNormal.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
			// Only the default sector link of each exam is joined, so the sector filter and Setor
			// + Descrição ordering use that single sector.
			bufNormal.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");					
			bufNormal.append(" left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
			bufNormal.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
			bufNormal.append(" left join tabelaprecoexames j on k.fil_codigo = j.fil_codigo and k.tpe_codigo = j.tpe_codigo ");			
			bufNormal.append(" left join tabelaprecoexamesporte p on k.fil_codigo = p.fil_codigo and k.tpe_codigo = p.tpe_codigo and k.tpp_porte = p.tpp_porte ");
			bufNormal.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
			
			// Same joins as the normal query except methodology, which here is taken from the
			// price row's own met_codigo instead of the exam/material's.
			bufMetodologia.append(" from detalhetabelaprecometodologia k ");
			bufMetodologia.append(" left join examematcoleta b on k.fil_codigo = b.fil_codigo and k.exa_codigo = b.exa_codigo and k.mco_codigo = b.mco_codigo");
			bufMetodologia.append(" left join exames a on b.fil_codigo = a.fil_codigo and b.exa_codigo = a.exa_codigo ");			
			bufMetodologia.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
			bufMetodologia.append(" left join metodologia d on k.fil_codigo = d.fil_codigo and k.met_codigo = d.met_codigo ");
			bufMetodologia.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
			bufMetodologia.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");										
			bufMetodologia.append(" left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
			bufMetodologia.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
			bufMetodologia.append(" left join tabelaprecoexames j on k.fil_codigo = j.fil_codigo and k.tpe_codigo = j.tpe_codigo ");
			bufMetodologia.append(" left join tabelaprecoexamesporte p on k.fil_codigo = p.fil_codigo and k.tpe_codigo = p.tpe_codigo and k.tpp_porte = p.tpp_porte ");
			bufMetodologia.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");		
			
			// The where and order text built below is appended to both queries, so a condition
			// written with dtp is translated to dtm for the methodology query.
			buf.setLength(0);
			buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
			
			// Same filter as FILTRO_TABELA. With table 7 selected this adds " and k.tpe_codigo in
			// (7) "; a second table would add ", 8" inside the parentheses.
			String[] tabelas = getSelecionadosFiltro("filtroTabela",0);
			if(tabelas!=null){
				buf.append(" and k.tpe_codigo in (");
				for(int i = 0;i<tabelas.length;i++) {
					buf.append(tabelas[i]);
					if(i < tabelas.length -1) {buf.append(", ");}
				}
				buf.append(") ");
			}
			
			// A null selection adds no sector condition, so every sector is listed.
			String[] setor = getSelecionadosFiltro("filtroSetor",0);
			if(setor!=null){
				buf.append(" and f.set_codigo in (");
				for(int i = 0;i<setor.length;i++) {
					buf.append(setor[i]);
					if(i < setor.length -1) {buf.append(", ");}
				}
				buf.append(") ");
			}						
						
			// With neither check box ticked, rows prohibited at exam, price-detail or
			// exam/material level are excluded; ticking Incluir proibidos simply skips this
			// condition.
			if(!isCheckIncluirProibido && !isCheckApenasProibido){
				buf.append(" and a.exa_proibido = false and k.dtp_proibido = false and b.emc_proibido = false ");
			}
			
			// Only prohibited plus lab-support-only keeps rows flagged emc_proibidoapoio. Only
			// prohibited alone keeps rows where any of the four flags is true. Lab-support-only
			// alone keeps rows where that flag is false.
			if(isCheckApenasProibido && getFiltroCheck(FILTRO_LISTAR)){				
				buf.append(" and b.emc_proibidoapoio = true ");
			}else if(isCheckApenasProibido){				
				buf.append(" and (a.exa_proibido = true or k.dtp_proibido = true or b.emc_proibido = true or b.emc_proibidoapoio = true) ");
			}else if(getFiltroCheck(FILTRO_LISTAR)){
				buf.append(" and b.emc_proibidoapoio = false ");
			}							
					
			// Filters on the raw dtp_valor, not the computed CBHPM price.
			if(getFiltroComboIndice(FILTRO_VALOR) == 1){			
				buf.append(" and k.dtp_valor > 0 ");
			}else if(getFiltroComboIndice(FILTRO_VALOR) == 2){
				buf.append(" and k.dtp_valor = 0 ");
			}
			
			// The text filter is the only bound parameter, so it is always placeholder 1 in both
			// statements; an empty text adds no condition and no binding.
			String filtroTexto = getFiltroTexto(FILTRO_FILTRO);
			boolean possuiFiltroTexto = filtroTexto.length() > 0;
			if(possuiFiltroTexto){
				buf.append(" and a.exa_filtro ILIKE ? ");
			}
			
			// The SQL order only orders rows within each query; rows reach the grid in insertion
			// order, methodology rows first, then normal-only rows.
			buf.append(" order by ");
			if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])){
				buf.append("UPPER(TO_ASCII(a.exa_descricao))");
			}else if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])){
				buf.append("k.dtp_codamb");
			}else if(getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])){
				buf.append("f.set_codigo, a.exa_descricao");
			}else{
				buf.append("a.exa_codigo, b.mco_codigo");
			}			
			bufNormal.append(buf.toString());
			// Translates dtp to dtm in the where and order text as well, e.g. k.dtp_valor becomes
			// k.dtm_valor and k.dtp_codamb becomes k.dtm_codamb.
			bufMetodologia.append(buf.toString().replaceAll("dtp", "dtm"));
									
			// Collects rows keyed by exam code (case-insensitive) and material code, and for
			// methodology rows also the methodology code.
			ListaDados listaDados = new ListaDados(); 
			
			// The methodology query runs only when method-specific pricing is enabled globally,
			// and it must run before the normal query so its rows take precedence.
			if(ParametrosGerais.getPrecoMetodologia()){				
				PreparedStatement psMetodologia = st.getConnection().prepareStatement(bufMetodologia.toString());
				if(possuiFiltroTexto){
					psMetodologia.setString(1, "%" + filtroTexto + "%");
				}
				ResultSet rsMetodologia = psMetodologia.executeQuery();				
				while(rsMetodologia.next()){
					// getInt returns 0 for SQL NULL, so a missing material or methodology is keyed
					// as 0. The three-key addExame reuses an entry with equal keys, so a later row
					// overwrites its values.
					listaDados.addExame(rsMetodologia.getString("codigoExame"), rsMetodologia.getInt("codigoMaterialColetado"), rsMetodologia.getInt("codigoMetodologia"));					
					for(int i = 0;i < campos.length;i++){
						listaDados.addValor(rsMetodologia.getString("codigoExame"), rsMetodologia.getInt("codigoMaterialColetado"), rsMetodologia.getInt("codigoMetodologia"), campos[i], rsMetodologia.getObject(campos[i]));
					}
				}
				psMetodologia.close();
			}				
			PreparedStatement psNormal = st.getConnection().prepareStatement(bufNormal.toString());
			if(possuiFiltroTexto){
				psNormal.setString(1, "%" + filtroTexto + "%");
			}
			ResultSet rsNormal = psNormal.executeQuery();			
			 
			while(rsNormal.next()){
				// The two-key addExame ignores methodology, so an exam/material pair already
				// filled by the methodology query returns false and its normal price is skipped.
				// Repeated pairs within this query keep only their first row.
				if(listaDados.addExame(rsNormal.getString("codigoExame"), rsNormal.getInt("codigoMaterialColetado"))){
					for(int i = 0;i < campos.length;i++){
						listaDados.addValor(rsNormal.getString("codigoExame"), rsNormal.getInt("codigoMaterialColetado"), campos[i], rsNormal.getObject(campos[i]));
					}
				}
			}
			psNormal.close();
			
			// Grid columns follow campos, so each Object[] below is filled in the same order.
			ModeloGridTable modelo = new ModeloGridTable(campos);
			Iterator<Dados> it = listaDados.getIterator();
			
            if(it.hasNext()){
            	while(it.hasNext()){
            		Dados dados = it.next();
            		Object[] o = new Object[campos.length];
            		for(int i = 0;i < campos.length;i++){
            			// Any column whose name contains "tipo", such as the two age-type columns,
            			// is converted with Tipos.tipoIdade; the value must be a String or null
            			// for the cast.
            			o[i] = campos[i].indexOf("tipo") >= 0 ? Tipos.tipoIdade((String) dados.getValor(campos[i])) : dados.getValor(campos[i]); 
            		}                	
            		modelo.addLine(o);
            	}
                buf.delete(0, buf.length());
                // Loads the report layout stored under the access module code; with no such row
                // nothing is shown and only the print button is re-enabled.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if(rs.next()){
            		
            		// The preview is shown inside panelCentro at half zoom instead of printing
            		// directly.
            		Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
            		gerador.setPai(panelCentro);
            		gerador.setPreVisualizar(true);
            		gerador.setZoomPreVisualizar(0.5F);
            		// Closing the preview empties the panel and re-enables printing, which is the
            		// only re-enable on the successful path.
            		gerador.setAcaoFechar(new Runnable(){
            			@Override
            			public void run() {
            				panelCentro.removeAll();
            				panelCentro.repaint();
            				habilitaBotaoImprimir(true);
            			}
            		});
            		// Echoes the filter choices to the layout under the same FILTRO_* keys; combos
            		// pass their display text and checks their boolean state.
            		Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();
            		parametrosRelatorio.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
            		parametrosRelatorio.put(FILTRO_FILTRO, getFiltroTexto(FILTRO_FILTRO));
            		parametrosRelatorio.put(FILTRO_LISTAR, getFiltroCheck(FILTRO_LISTAR));
            		parametrosRelatorio.put(FILTRO_PROIBIDOS, getFiltroCheck(FILTRO_PROIBIDOS));
            		parametrosRelatorio.put(FILTRO_APENAS_PROIBIDOS, getFiltroCheck(FILTRO_APENAS_PROIBIDOS));
            		parametrosRelatorio.put(FILTRO_VALOR, getFiltroCombo(FILTRO_VALOR));            		
            		// Tables and sectors are passed as comma-separated codes, or an empty string
            		// when none were selected.
            		buf.delete(0, buf.length());            		            		
            		if(tabelas != null){
            			for(int i = 0;i<tabelas.length;i++) {
            				buf.append(tabelas[i]);
            				if(i < tabelas.length -1) {buf.append(", ");}
            			}
            		}
            		parametrosRelatorio.put(FILTRO_TABELA, buf.toString());	            				            		
            		buf.delete(0, buf.length());            		            		
            		if(setor != null){
            			for(int i = 0;i<setor.length;i++) {
            				buf.append(setor[i]);
            				if(i < setor.length -1) {buf.append(", ");}
            			}
            		}
            		parametrosRelatorio.put(FILTRO_SETOR, buf.toString());
            		
            		// Renders the stored layout against the grid rows and parameters; revalidate
            		// makes the new preview component appear in the panel.
            		gerador.executar(rs.getString("rel_xml"), modelo, parametrosRelatorio);
            		panelCentro.revalidate();
            		
            	} else {
            		habilitaBotaoImprimir(true);
            	}
            }else{
            	// Both queries returned no rows, so only a warning is shown.
            	Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
            	habilitaBotaoImprimir(true);
            }
            // Reached only when no exception occurs.
            Conexao.fecharStatement(st);
		}catch(Exception ex){
			// Any SQL or report error is shown to the user and printing re-enabled; the cursor
			// reset below still runs.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Static so the constructor and the layout lookup share one code; parsing drops the leading
	 * zero, giving 860100200.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0860100200");
	}
	
	/**
	 * Keeps rows in insertion order in a list and finds entries by linear scan.
	 */
	class ListaDados{
		
		ArrayList<Dados> exames = null;	
		/**
		 * Last entry found or added, so consecutive addValor calls for the same row skip the scan.
		 */
		Dados auxExame = null;
		
		public ListaDados(){
			exames = new ArrayList<Dados>();
		}
		
		public Iterator getIterator(){
			return exames.iterator();
		}		
		
		/**
		 * Matches on exam code ignoring case and material only, regardless of methodology. Returns
		 * false and selects the existing entry on a match; otherwise adds a new entry with
		 * methodology -1 and returns true.
		 */
		public boolean addExame(String codigoExame, Integer codigoMaterial){			
			for(Dados aux : exames){
				if(aux.equals(codigoExame, codigoMaterial)){
					auxExame = aux;
					return false;
				}
			}		
			exames.add(auxExame = new Dados(codigoExame, codigoMaterial, null));
			return true;
		}
		
		/**
		 * Matches on all three keys; a hit becomes the current entry so later values overwrite it,
		 * a miss appends a new entry.
		 */
		public void addExame(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia){
			for(Dados aux : exames){
				if(aux.equals(codigoExame, codigoMaterial, codigoMetodologia)){
					auxExame = aux;
					return;
				}
			}		
			exames.add(auxExame = new Dados(codigoExame, codigoMaterial, codigoMetodologia));
		}
		
		/**
		 * Fast path writes to the cached entry when all three keys match. Otherwise it scans and
		 * writes to every matching entry, leaving the last one cached. Methodology is never null
		 * on an entry because the constructor maps null to -1.
		 */
		public void addValor(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia, String coluna, Object valor){			
			if(auxExame != null && auxExame.codigoExame.equalsIgnoreCase(codigoExame) && auxExame.codigoMaterial.equals(codigoMaterial) && auxExame.codigoMetodologia.equals(codigoMetodologia)){				
				auxExame.put(coluna, valor);
			}else{
				for(Dados aux : exames){
					if(aux.equals(codigoExame, codigoMaterial, codigoMetodologia)){
						auxExame = aux;
						auxExame.put(coluna, valor);
					}
				}
			}			
		}
		
		/**
		 * Two-key version used for normal rows; the scan writes the value to every entry with the
		 * same exam and material, including entries from the methodology query.
		 */
		public void addValor(String codigoExame, Integer codigoMaterial, String coluna, Object valor){			
			if(auxExame != null && auxExame.codigoExame.equalsIgnoreCase(codigoExame) && auxExame.codigoMaterial.equals(codigoMaterial)){				
				auxExame.put(coluna, valor);
			}else{
				for(Dados aux : exames){
					if(aux.equals(codigoExame, codigoMaterial)){
						auxExame = aux;
						auxExame.put(coluna, valor);
					}
				}
			}			
		}
		
		/**
		 * Stores the same sort columns on every entry before sorting, because compareTo reads them
		 * from the entry itself.
		 */
		public void ordenarDados(String[] colunasOrdenacao){									
			for(int i = 0;i < exames.size();i++){				
				exames.get(i).colunasOrdenacao = colunasOrdenacao;
			}
			Collections.sort(exames); 
		}
	}
	
	/**
	 * One report row: its lookup keys plus a map from column name to the value read from the
	 * ResultSet.
	 */
	class Dados implements Comparable{
		String[] colunasOrdenacao = null;
		String codigoExame = null;		
		Integer codigoMaterial = null;
		Integer codigoMetodologia = null;
		HashMap<String,Object> dados = null;
		
		public Dados(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia){
			this.codigoExame = codigoExame;
			this.codigoMaterial = codigoMaterial;
			// Null methodology becomes -1 so the three-key comparisons never see null on this
			// side; methodology rows read from JDBC carry 0 or a real code.
			this.codigoMetodologia = (codigoMetodologia == null) ? -1 : codigoMetodologia;
			dados = new HashMap<String, Object>();
		}
		
		public void put(String coluna, Object valor){
			dados.put(coluna, valor);
		}
		
		/**
		 * Overloads, not overrides of Object.equals; any null key on either side yields false, and
		 * exam codes compare ignoring case.
		 */
		public boolean equals(String codigoExame, Integer codigoMaterial){
			if(this.codigoExame == null || this.codigoMaterial == null || codigoExame == null || codigoMaterial == null){
				return false;
			}
			return this.codigoExame.equalsIgnoreCase(codigoExame) && this.codigoMaterial.equals(codigoMaterial);
		}
		
		public boolean equals(String codigoExame, Integer codigoMaterial, Integer codigoMetodologia){
			if(this.codigoExame == null || this.codigoMaterial == null || codigoExame == null || codigoMaterial == null || this.codigoMetodologia == null || codigoMetodologia == null){
				return false;
			}
			return this.codigoExame.equalsIgnoreCase(codigoExame) && this.codigoMaterial.equals(codigoMaterial) && this.codigoMetodologia.equals(codigoMetodologia);
		}
		
		public Object getValor(String coluna){
			return dados.get(coluna);
		}

		@Override
		public int compareTo(Object o) {
			if(o instanceof Dados){
				Dados aux = (Dados)o;
				int resultado = 0;
				for(int i = 0;i < colunasOrdenacao.length;i++){
					if(dados.get(colunasOrdenacao[i]) instanceof String){
						String valor1 = dados.get(colunasOrdenacao[i]) == null ? "" : (String)dados.get(colunasOrdenacao[i]);
						String valor2 = aux.dados.get(colunasOrdenacao[i]) == null ? "" : (String)aux.dados.get(colunasOrdenacao[i]);
						resultado = valor1.compareTo(valor2);
					}else if(dados.get(colunasOrdenacao[i]) instanceof Integer){
						Integer valor1 = (Integer)dados.get(colunasOrdenacao[i]);
						Integer valor2 = (Integer)aux.dados.get(colunasOrdenacao[i]);
						resultado = valor1.compareTo(valor2);
					}else if(dados.get(colunasOrdenacao[i]) instanceof BigDecimal){
						BigDecimal valor1 = (BigDecimal)dados.get(colunasOrdenacao[i]);
						BigDecimal valor2 = (BigDecimal)aux.dados.get(colunasOrdenacao[i]);
						resultado = valor1.compareTo(valor2);
					}
					
					// A value of any other type leaves resultado at 0, so the next column decides;
					// the last column's result is returned even when it is 0.
					if(resultado != 0 || i == colunasOrdenacao.length - 1){
						return resultado;
					}
				}
			}			
			// Reached for a non-Dados argument or an empty column list, treating the rows as
			// equal.
			return 0;
		}
	}	
	
}
