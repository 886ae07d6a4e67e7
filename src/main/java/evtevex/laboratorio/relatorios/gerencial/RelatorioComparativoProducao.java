/*
 * Builds and prints a report that compares, for each requested exam and collected material, the
 * price charged to the insurer with what the support lab costs. The user filters by branch,
 * insurer, sector, exam, a single support lab and a date and hour range, and also picks an
 * ordering and several flags. imprimirPressionado runs the SQL from getSelect twice. The first
 * pass, with contarEnviados true, collects sent-to-lab totals into a map keyed by exam and
 * material code. The second pass, with contarEnviados false, supplies the report rows, which are
 * merged with that map and with one getCustoLabApoio query per row. verificaCamposNoModelo scans
 * the stored layout XML to decide which columns getSelect selects and groups; the filters are
 * saved as tagged text and restored by carregarParametrosUsuarios when the window opens.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends FrmRelPadrao and relies on its filter widgets, print button and panelCentro. It
 * registers itself as the report listener, so imprimirPressionado runs when the user prints.
 */
public class RelatorioComparativoProducao extends FrmRelPadrao {
	/**
	 * Keys that identify each filter widget in the FrmRelPadrao helpers. Several of these keys
	 * also name the parameters handed to Gerador, so a layout that reads those parameters depends
	 * on these exact strings.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_EXAME = "filtroExame";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_LAB_EXTERNO = "filtroLabApoio";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
	private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
	private final String FILTRO_ORDEM = "filtroOrdem";
	private final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";
	private final String FILTRO_VALOR_SIMPLES = "filtroValorSimples";
	private final String FILTRO_VALOR_LAB_EXTERNO = "filtroValorLabExterno";
	private final String FILTRO_AGRUPAR_FILIAIS = "filtroAgruparFiliais";
	
	/**
	 * Indexes into opcoesOrdem. getOrdenacao compares the combo's selected index with these
	 * values, so they must stay in the same order as the labels in opcoesOrdem.
	 */
	private final int ORDEM_CODIGO = 0;
	private final int ORDEM_V_LABEXTERNO = 1;
	private final int ORDEM_V_CONVENIO = 2;
	private final int ORDEM_QTDE_ENVIADOS = 3;
	private final int	ORDEM_QTDE_SOLICITADOS_ASC = 4;
	private final int ORDEM_QTDE_SOLICITADOS_DESC = 5;
	
	/**
	 * Key under which the last filter choices are stored in ParametrosUsuarios, as tagged text
	 * such as <ordem>Código</ordem><filial>1,3</filial>.
	 */
	public static final String PARAMETROS_RELATORIOCOMPARATIVOPRODUCAO = "RelatorioComparativoProducao.ultimoFiltro";
	
	/**
	 * Combo labels; position 0 is selected by default, and getOrdenacao maps it to ordering by
	 * exam code.
	 */
	private final String[] opcoesOrdem = new String[] {
		"Código", 
		"V. LabExterno", 
		"V. Convênio", 
		"Qtde. enviados", 
		"Menos Solicitados", 
		"Mais Solicitados"
	};
	
	/**
	 * Every field name a layout may bind: the branch fields from Constantes.CAMPOS_FILIAL followed
	 * by these. This order sets the column order of each ModeloGridTable row and the slots of the
	 * Boolean array from verificaCamposNoModelo. getSelect looks names up with ArraysUtil.indice,
	 * so renaming or removing one breaks that lookup.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {
		"codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio",
		"codigoLaboratorioExterno", "descricaoLaboratorioExterno",
		"codigoExame", "descricaoExame", 
		"abreviaturaMaterialColetado", "codigoMaterialColetado", "descricaoMaterialColetado", 
		"cbhpmExame", "ambExame", 
		"totalExamesSolicitados", "custoSimplesExame", 
		"valorTotalExameRequisicao", "valorLiquidoTotalExameRequisicao","valorExameMaterialLaboratorioExterno", 
		"totalExamesLaboratorioApoio", "valorTotalEnviadoLaboratorioExterno", "valorCustoLaboratorioExterno"
	});
	
  /**
   * Registers the filters in display order and then restores saved values.
   * carregarParametrosUsuarios must come after every adicionaItemFiltro and adicionaFiltro call,
   * because it writes into widgets that only exist once those calls have run.
   */
  public RelatorioComparativoProducao() {
    montaBarraDescricao("Relatório comparativo de produção", "Diferenças de preços entre os exames solicitados", 
			"relatorios/rel_ger_analitico_compara_producao.jpg");	

    adicionaRelatorioListener(this);
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, 
			new String[] {"fil_codigo", "fil_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0}
		);
		// The insurer, sector, exam and lab pick lists are restricted to Variaveis.filialPadrao
		// when the window is built, even though the report query can span several selected
		// branches.
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, 
			new String[] {"con_codigo", "con_fantasia"}, new String[] {"Código", "Fantasia"}, new int[] {70, 0}
		);
		adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, 
			new String[] {"set_codigo", "set_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0}
		);
		adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, 
			new String[] {"exa_codigo", "exa_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0}
		);
		adicionaItemFiltro(FILTRO_LAB_EXTERNO, "Lab. Apoio", "labexterno", "fil_codigo = " + Variaveis.filialPadrao, 1, 
			new String[] {"lae_codigo", "lae_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0}
		);
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
		adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");	
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", opcoesOrdem, 0);
		adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de hora", false);
		adicionaFiltroCheck(FILTRO_VALOR_SIMPLES, "Valor atual do Custo Simples", false);
		adicionaFiltroCheck(FILTRO_VALOR_LAB_EXTERNO, "Valor atual do Lab. Externo", false);
		// When this is checked and more than one branch is selected, getSelect drops the branch
		// columns and joins, so the totals of all chosen branches merge into shared rows.
		adicionaFiltroCheck(FILTRO_AGRUPAR_FILIAIS, "Agrupar filiais", false);
		
		carregarParametrosUsuarios();
		
		// Gives the layout configurator the list of field names a layout may bind.
		setCamposConfigurador(campos);
		
		setModuloAcesso(getModuloAcesso());
		setModuloConfigurar(getModuloConfigurar());
	}
	
	/**
	 * Reads back the text that imprimirPressionado saved. Every tag is optional, and an absent or
	 * empty value leaves that widget at its constructor default. Lists are split on commas into
	 * column 0 of the selection, so <filial>1,3</filial> selects codes 1 and 3. Flags are compared
	 * with "true" ignoring case, so any other text unchecks the box.
	 */
	private void carregarParametrosUsuarios() {
		String parametros = ParametrosUsuarios.getValor(PARAMETROS_RELATORIOCOMPARATIVOPRODUCAO);
		
		// Nothing has been saved yet, so all widgets keep the defaults set in the constructor.
		if(!Funcoes.textoVazio(parametros)) {
			String tmp;
			
			tmp = StringUtil.getValor(parametros, "filial");
			
			if(!Funcoes.textoVazio(tmp)) {
				setSelecionadosFiltro(FILTRO_FILIAL, 0, tmp.split(","));
			}
			
			tmp = StringUtil.getValor(parametros, "convenio");
			
			if(!Funcoes.textoVazio(tmp)) {
				setSelecionadosFiltro(FILTRO_CONVENIO, 0, tmp.split(","));
			}
			
			tmp = StringUtil.getValor(parametros, "setor");
			
			if(!Funcoes.textoVazio(tmp)) {
				// The sector value is trimmed before it is split, so blanks around the whole list
				// do not end up in the first or last code.
				setSelecionadosFiltro(FILTRO_SETOR, 0, tmp.trim().split(","));
			}
			
			tmp = StringUtil.getValor(parametros, "exame");
			
			if(!Funcoes.textoVazio(tmp)) {
				setSelecionadosFiltro(FILTRO_EXAME, 0, tmp.split(","));
			}
			
			tmp = StringUtil.getValor(parametros, "labexterno");
			
			if(!Funcoes.textoVazio(tmp)) {
				setSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0, tmp.split(","));
			}
			
			tmp = StringUtil.getValor(parametros, "datainicial");
			
			if(!Funcoes.textoVazio(tmp)) {
				setFiltroData(FILTRO_DATA_INICIAL, tmp);
			}
			
			tmp = StringUtil.getValor(parametros, "datafinal");
			
			if(!Funcoes.textoVazio(tmp)) {
				setFiltroData(FILTRO_DATA_FINAL, tmp);
			}
			
			tmp = StringUtil.getValor(parametros, "horainicial");
			
			if(!Funcoes.textoVazio(tmp)) {
				setFiltroData(FILTRO_HORA_INICIAL, tmp);
			}
			
			tmp = StringUtil.getValor(parametros, "horafinal");
			
			if(!Funcoes.textoVazio(tmp)) {
				setFiltroData(FILTRO_HORA_FINAL, tmp);
			}
			
			tmp = StringUtil.getValor(parametros, "intervalohora");
			
			if(!Funcoes.textoVazio(tmp)) {
				setFiltroCheck(FILTRO_INTERVALO_HORA, (tmp.equalsIgnoreCase("true")));
			}
			
			tmp = StringUtil.getValor(parametros, "valoracustolabexterno");
			
			if(!Funcoes.textoVazio(tmp)) {
				setFiltroCheck(FILTRO_VALOR_LAB_EXTERNO, (tmp.equalsIgnoreCase("true")));
			}
			
			tmp = StringUtil.getValor(parametros, "valoratualcustosimples");
			
			if(!Funcoes.textoVazio(tmp)) {
				setFiltroCheck(FILTRO_VALOR_SIMPLES, (tmp.equalsIgnoreCase("true")));
			}
			
			tmp = StringUtil.getValor(parametros, "ordem");
			
			if(!Funcoes.textoVazio(tmp)) {
				// The combo is restored from the option text, which is the same value
				// getFiltroCombo returns when the filters are saved.
				setFiltroCombo(FILTRO_ORDEM, tmp);
			}
			
			tmp = StringUtil.getValor(parametros, "agruparfiliais");
			
			if(!Funcoes.textoVazio(tmp)) {
				setFiltroCheck(FILTRO_AGRUPAR_FILIAIS, (tmp.equalsIgnoreCase("true")));
			}
		}
	}
	
	/**
	 * Number of selected support labs, or 0 when the selection is null. imprimirPressionado
	 * rejects any count above 1. getSelect and getCustoLabApoio use a count above 0 to switch from
	 * joining the default lab record to joining the chosen lab's record.
	 */
	private int contaFiltroLabExterno(){
		String[] f = getSelecionadosFiltro(this.FILTRO_LAB_EXTERNO, 0);
		return !Funcoes.objectIsNull(f)? f.length: 0;
	}
	
	/**
	 * Key that joins the two result sets: the exam code without its padding, a pipe, then the
	 * material code. For example, exam "GLI " with material 4 gives "GLI|4". Both queries
	 * therefore always have to return codigoExame and codigoMaterialColetado.
	 */
	private String montaChaveHash(String codigoExame, int codigoMaterial) {
		return codigoExame.trim() + "|" + String.valueOf(codigoMaterial);
	}
	
	/**
	 * Converts a selected code to Long for binding, and keeps null as null so preparaConsulta
	 * binds SQL NULL. A code that is not numeric throws NumberFormatException, which ends up in
	 * the catch block of imprimirPressionado.
	 */
	private static Long codigoNumerico(String valor) {
		return valor == null ? null : Long.valueOf(valor.trim());
	}
	
	/**
	 * Checks the result set's column labels, ignoring case. This is needed because getSelect adds
	 * some lab aggregates only when the layout uses them, and reading a column that is absent
	 * would throw SQLException.
	 */
	private static boolean temColuna(ResultSet rs, String coluna) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		
		for(int i = 1; i <= md.getColumnCount(); i++) {
			if(md.getColumnLabel(i).equalsIgnoreCase(coluna)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Prepares the SQL on the statement's connection and binds each list element, in list order,
	 * to placeholders 1..n. Callers must therefore add values in exactly the order the ? marks
	 * appear in the text. Null elements are bound as BIGINT NULL. Other values go through
	 * setObject, so exam codes and date or time text stay strings and are cast in the SQL.
	 */
	private static PreparedStatement preparaConsulta(Statement st, String sql, List<Object> parametros) throws SQLException {
		PreparedStatement ps = st.getConnection().prepareStatement(sql);
		
		for(int i = 0; i < parametros.size(); i++) {
			if(parametros.get(i) == null) {
				ps.setNull(i + 1, Types.BIGINT);
			} else {
				ps.setObject(i + 1, parametros.get(i));
			}
		}
		
		return ps;
	}
	
  /**
   * Validates the filters, runs the count pass and then the main pass, builds the grid model,
   * saves the filters and opens the preview. When validation fails, the print button is re-enabled
   * and the method returns before any query runs.
   */
  @Override
  public void imprimirPressionado() {
		// With the hour-interval box checked, the query compares a full timestamp built from date
		// plus hour, so all four date and hour fields are required. Without it, each bound is
		// optional and is applied on its own.
		if(getFiltroCheck(FILTRO_INTERVALO_HORA)) {
			if(getFiltroData(FILTRO_DATA_INICIAL).isEmpty()) {
				Funcoes.mensagem(this, "O filtro de DATA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				requisitaFocoComponente(FILTRO_DATA_INICIAL);
				return;
			}
			else if(getFiltroHora(FILTRO_DATA_FINAL).isEmpty()) {
				Funcoes.mensagem(this, "O filtro de DATA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				requisitaFocoComponente(FILTRO_DATA_FINAL);
				return;
			}
			else if(getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
				Funcoes.mensagem(this, "O filtro de HORA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				requisitaFocoComponente(FILTRO_HORA_INICIAL);
				return;
			}
			else if(getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
				Funcoes.mensagem(this, "O filtro de HORA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				requisitaFocoComponente(FILTRO_HORA_FINAL);
				return;
			}
		}
		
		// Only one support lab is allowed because the main query puts a single lab code, the first
		// one selected, into its emcle join.
		if(this.contaFiltroLabExterno() > 1){
			Funcoes.mensagem(this, "Apenas um laboratório externo pode ser selecionado", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return;
		}		
		
		// Stops without a message when the stored layout uses none of the fields in campos. This
		// includes the cases where the layout row is missing or the lookup fails, since both give
		// an all-false array.
		if(!ArraysUtil.contem(verificaCamposNoModelo(), true)) {
			return;
		}
	  
		// The wait cursor is switched back to the default after the try block, whether the print
		// succeeded or failed.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	  
    // Both statements are closed after the try block on every path that reaches it. st backs both
    // prepared queries and the later layout lookup.
    Statement st = Conexao.getStatement();
    Statement st2 = Conexao.getStatement();
    
		try {	
			// Count pass: for each exam and material it collects how many items went to the
			// support lab and what they cost. Rows are stored under montaChaveHash. If the
			// grouping yields several rows for one exam and material, for example one per insurer
			// when the insurer is a layout column, the later row replaces the earlier one in the
			// map.
			HashMap<String, RelatorioComparativoProducao.ValorLabExterno> valores = new HashMap<String, RelatorioComparativoProducao.ValorLabExterno>();
			List<Object> parametrosContar = new ArrayList<Object>();
			PreparedStatement psContar = preparaConsulta(st, getSelect(true, parametrosContar), parametrosContar);
			ResultSet rsContar = psContar.executeQuery();
			RelatorioComparativoProducao.ValorLabExterno v;
			
			while(rsContar.next()){
				v = new RelatorioComparativoProducao.ValorLabExterno();
				// temColuna guards columns that getSelect adds only when the layout uses them.
				// valorExameMaterialLaboratorioExterno is always selected in this pass but is read
				// through the same guard.
				v.totalExamesLaboratorioApoio = temColuna(rsContar, "totalExamesLaboratorioApoio")? rsContar.getInt("totalExamesLaboratorioApoio"): 0;
				v.valorExameMaterialLaboratorioExterno = temColuna(rsContar, "valorExameMaterialLaboratorioExterno")? rsContar.getBigDecimal("valorExameMaterialLaboratorioExterno"): BigDecimal.ZERO; 
				v.valorTotalEnviadoLaboratorioExterno = temColuna(rsContar, "valorTotalEnviadoLaboratorioExterno")? rsContar.getBigDecimal("valorTotalEnviadoLaboratorioExterno"): BigDecimal.ZERO;
				
				valores.put(
					montaChaveHash(rsContar.getString("codigoExame"), rsContar.getInt("codigoMaterialColetado")), 
					v
				);
			}
			
			rsContar.close();
			psContar.close();
			// Main pass: the same filters and grouping with contarEnviados false, so the lab
			// columns come back as constant zeros and their real values come from the map built
			// above.
			List<Object> parametrosSelect = new ArrayList<Object>();
			String select = getSelect(false, parametrosSelect); 
			PreparedStatement psSelect = preparaConsulta(st, select, parametrosSelect);
			ResultSet rs = psSelect.executeQuery();
			
			if(rs.next()) {
	      // Grid columns follow campos. Any field that the map, getCustoLabApoio and the SELECT
	      // text do not supply stays null in the row.
	      ModeloGridTable modelo = new ModeloGridTable(campos);
				String codigoColetador = "";
				int qtdeAux = 0;
				
				do {
					Object[] o = new Object[campos.length];	
					// A row with no counterpart in the count pass, such as an exam never sent to a
					// lab, gets a ValorLabExterno holding zeros.
					ValorLabExterno valorExame = valores.get(
						montaChaveHash(rs.getString("codigoExame"), rs.getInt("codigoMaterialColetado"))
					);
					
					//valor padrão para estes campos se a query não os retornou
					if(null == valorExame){
						valorExame = new ValorLabExterno();
					}
					
					// The three map-backed fields and the cost field are matched by name before
					// the generic read. In the main pass those aliases exist only as zero
					// constants or do not exist at all.
					for(int i = 0; i < campos.length; i++) {
						if(campos[i].equalsIgnoreCase("totalExamesLaboratorioApoio")){
							o[i] = valorExame.totalExamesLaboratorioApoio;
						} else if(campos[i].equalsIgnoreCase("valorExameMaterialLaboratorioExterno")){
							o[i] = valorExame.valorExameMaterialLaboratorioExterno;
						} else if(campos[i].equalsIgnoreCase("valorTotalEnviadoLaboratorioExterno")){
							o[i] = valorExame.valorTotalEnviadoLaboratorioExterno;
						} else if(campos[i].equalsIgnoreCase("valorCustoLaboratorioExterno")){
							// Runs one extra query for every row, filtered by that row's exam and
							// material codes, so the time to print grows with the number of rows.
							o[i] = getCustoLabApoio(rs.getString("codigoExame"), rs.getString("codigoMaterialColetado"));
						} else if(select.contains(campos[i])){
							o[i] = rs.getObject(campos[i]);
						}
					}
					
					modelo.addLine(o);
	      } while(rs.next());
				
	      // rs is reused for the layout lookup once the data rows have been fully read into the
	      // model.
	      StringBuilder buffer = new StringBuilder();
	      buffer.append("select rel_xml from relatoriosistema where rel_codigo = ");
	      buffer.append(getModuloAcesso());
	      
	      rs = Conexao.executeQuery(st, buffer.toString());
	      
				if(rs.next()) {
			    // The report renders inside panelCentro in preview mode at half zoom. Closing the
			    // preview empties the panel and re-enables printing.
			    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
	        gerador.setPai(panelCentro);
	        gerador.setPreVisualizar(true);
	        gerador.setZoomPreVisualizar(0.5f);
	        
	        gerador.setAcaoFechar(new Runnable() {
	        	public void run() {
	        		panelCentro.removeAll();
	        		panelCentro.repaint();
	      			habilitaBotaoImprimir(true);
	        	}
	        });
					
					// p collects the filter state as tagged text for carregarParametrosUsuarios,
					// and parametrosGerador carries the same values to the layout as named
					// parameters.
					StringBuilder p = new StringBuilder();
					Map<String, Object> parametrosGerador = new HashMap<String, Object>();
					
					parametrosGerador.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
					parametrosGerador.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
					parametrosGerador.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
					parametrosGerador.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
					parametrosGerador.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
					
					p.append("<datainicial>").append(getFiltroData(FILTRO_DATA_INICIAL)).append("</datainicial>");
					p.append("<datafinal>").append(getFiltroData(FILTRO_DATA_FINAL)).append("</datafinal>");
					p.append("<horainicial>").append(getFiltroHora(FILTRO_HORA_INICIAL)).append("</horainicial>");
					p.append("<horafinal>").append(getFiltroHora(FILTRO_HORA_FINAL)).append("</horafinal>");
					p.append("<horafinal>").append(getFiltroHora(FILTRO_HORA_FINAL)).append("</horafinal>");
					p.append("<valoratualcustosimples>").append(getFiltroCheck(FILTRO_VALOR_SIMPLES)).append("</valoratualcustosimples>");
					p.append("<valoracustolabexterno>").append(getFiltroCheck(FILTRO_VALOR_LAB_EXTERNO)).append("</valoracustolabexterno>");
					p.append("<intervalohora>").append(getFiltroCheck(FILTRO_INTERVALO_HORA)).append("</intervalohora>");
					p.append("<ordem>").append(getFiltroCombo(FILTRO_ORDEM)).append("</ordem>");
					p.append("<agruparfiliais>").append(getFiltroCheck(FILTRO_AGRUPAR_FILIAIS)).append("</agruparfiliais>");
					
					// buf is reused for each multi-select list. It joins the selected codes with
					// commas, so codes 1 and 3 give "1,3". The result is put in the map even when
					// it is empty, and buf is cleared before the next list is built.
					StringBuilder buf = new StringBuilder();
					
					// When nothing is selected no tag is written, so on the next opening this
					// filter keeps its default.
					if(!Funcoes.objectIsNull(getSelecionadosFiltro(FILTRO_FILIAL, 0))) {
						p.append("<filial>");
						
						for(int i = 0; i < getSelecionadosFiltro(FILTRO_FILIAL, 0).length; i++) {
							buf.append(getSelecionadosFiltro(FILTRO_FILIAL, 0)[i]);
	
							if(i < getSelecionadosFiltro(FILTRO_FILIAL, 0).length - 1) {
								buf.append(",");
							}
						}
	
						p.append(buf.toString()).append("</filial>");
					}
	
					parametrosGerador.put(FILTRO_FILIAL, buf.toString());
					buf.delete(0, buf.length());
	
					if(!Funcoes.objectIsNull(getSelecionadosFiltro(FILTRO_CONVENIO, 0))) {
						p.append("<convenio>");
						
						for(int i = 0; i < getSelecionadosFiltro(FILTRO_CONVENIO, 0).length; i++) {
							buf.append(getSelecionadosFiltro(FILTRO_CONVENIO, 0)[i]);
	
							if(i < getSelecionadosFiltro(FILTRO_CONVENIO, 0).length - 1) {
								buf.append(",");
							}
						}
	
						p.append(buf.toString()).append("</convenio>");
					}
	
					parametrosGerador.put(FILTRO_CONVENIO, buf.toString());
					buf.delete(0, buf.length());
					
					if(!Funcoes.objectIsNull(getSelecionadosFiltro(FILTRO_EXAME, 0))) {
						p.append("<exame>");
						
						for(int i = 0; i < getSelecionadosFiltro(FILTRO_EXAME, 0).length; i++) {
							buf.append(getSelecionadosFiltro(FILTRO_EXAME, 0)[i]);
	
							if(i < getSelecionadosFiltro(FILTRO_EXAME, 0).length - 1) {
								buf.append(",");
							}
						}
	
						p.append(buf.toString()).append("</exame>");
					}
	
					parametrosGerador.put(FILTRO_EXAME, buf.toString());
					buf.delete(0, buf.length());
					
					if(!Funcoes.objectIsNull(getSelecionadosFiltro(this.FILTRO_SETOR, 0))) {
						p.append("<setor>");
						
						for(int i = 0; i < getSelecionadosFiltro(FILTRO_SETOR, 0).length; i++) {
							buf.append(getSelecionadosFiltro(FILTRO_SETOR, 0)[i]);
	
							if(i < getSelecionadosFiltro(FILTRO_SETOR, 0).length - 1) {
								buf.append(",");
							}
						}
	
						p.append(buf.toString()).append("</setor>");
					}
	
					parametrosGerador.put(this.FILTRO_SETOR, buf.toString());
					buf.delete(0, buf.length());
					
					if(!Funcoes.objectIsNull(getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0))) {
						p.append("<labexterno>");
						
						for(int i = 0; i < getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0).length; i++) {
							buf.append(getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0)[i]);
	
							if(i < getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0).length - 1) {
								buf.append(",");
							}
						}
	
						p.append(buf.toString()).append("</labexterno>");
					}
	
					parametrosGerador.put(FILTRO_LAB_EXTERNO, buf.toString());
					
					// Filters are saved only after data rows and a layout were both found. A query
					// that returns no rows therefore leaves the stored filters unchanged.
					ParametrosUsuarios.setValor(PARAMETROS_RELATORIOCOMPARATIVOPRODUCAO, p.toString());
					ParametrosUsuarios.salvarParametros(true);
	
	        // The layout XML, the filled model and the filter map go to Gerador. revalidate then
	        // makes panelCentro lay out the preview that was just added.
	        gerador.executar(rs.getString("rel_xml"), modelo, parametrosGerador);
	        panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			} else {
				// Neither the layout lookup nor the saving of filters happens when the main pass
				// returns no rows.
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			
			rs.close();
			psSelect.close();
    } catch (Exception ex) {
			ex.printStackTrace();
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioAcumuladoConvenios");
      habilitaBotaoImprimir(true);
    }
		
    // Reached after both success and failure, because the catch block does not rethrow.
    Conexao.fecharStatement(st);
    Conexao.fecharStatement(st2);
    setCursor(Cursor.getDefaultCursor());
  }
	
	/**
	 * Overload that discards the bound values, while the SQL it returns still contains ?
	 * placeholders.
	 */
	private String getSelect(boolean contarEnviados) {
		return getSelect(contarEnviados, new ArrayList<Object>());
	}
	
	/**
	 * Builds the aggregate SQL in a fixed clause order: columns, FROM and joins, WHERE, GROUP BY,
	 * ORDER BY. Each bound value is added to parametros at the moment its ? is written, which
	 * keeps the placeholders and the list aligned. A column is included only when
	 * verificaCamposNoModelo marks it as used, and each non-aggregate column also adds its alias
	 * to GROUP BY. contarEnviados true joins the lab lot tables and computes lab totals; false
	 * returns zeros for them and joins the default or chosen lab record instead.
	 */
	private String getSelect(boolean contarEnviados, List<Object> parametros) {
		// Reads the layout from the database again on every call, so one print queries
		// relatoriosistema several times.
		Boolean[] camposUtilizados = verificaCamposNoModelo();
		StringBuilder buffer = new StringBuilder();
		StringBuilder bufferGroupBy = new StringBuilder();
		// This is null when no lab is selected; it is only indexed after contaFiltroLabExterno is
		// above 0 or the array has been checked for null.
		String[] labExterno = getSelecionadosFiltro(FILTRO_LAB_EXTERNO, 0);
		
    buffer.append("select ");
  	
  	// Each optional column appends "expr as alias, " and the same alias to the GROUP BY text. The
  	// trailing comma of each list is stripped before the next clause.
  	if(camposUtilizados[ArraysUtil.indice(campos, "codigoConvenio")]) {
  		buffer.append("con.con_codigo as codigoConvenio, ");
  		bufferGroupBy.append("codigoConvenio, ");
  	}

  	if(camposUtilizados[ArraysUtil.indice(campos, "razaoSocialConvenio")]) {
  		buffer.append("con.con_razao as razaoSocialConvenio, ");
  		bufferGroupBy.append("razaoSocialConvenio, ");
  	}
  	
  	if(camposUtilizados[ArraysUtil.indice(campos, "fantasiaConvenio")]) {
  		buffer.append("con.con_fantasia as fantasiaConvenio, ");
  		bufferGroupBy.append("fantasiaConvenio, ");
  	}

  	if(camposUtilizados[ArraysUtil.indice(campos, "cnpjConvenio")]) {
  		buffer.append("con.con_cnpjcpf as cnpjConvenio, ");
  		bufferGroupBy.append("cnpjConvenio, ");
  	}

  	if(camposUtilizados[ArraysUtil.indice(campos, "codigoLaboratorioExterno")]) {
  		buffer.append("lae.lae_codigo AS codigoLaboratorioExterno, ");
  		bufferGroupBy.append("codigoLaboratorioExterno, ");
  	}

  	if(camposUtilizados[ArraysUtil.indice(campos, "descricaoLaboratorioExterno")]) {
  		buffer.append("lae.lae_descricao AS descricaoLaboratorioExterno, ");
  		bufferGroupBy.append("descricaoLaboratorioExterno, ");
  	}

  	// The exam code and the material code further down are selected and grouped unconditionally,
  	// because imprimirPressionado merges both passes on them and ordering by code relies on
  	// codigoExame.
  	buffer.append("exa.exa_codigo as codigoExame, ");
  	bufferGroupBy.append("codigoExame, ");

  	if(camposUtilizados[ArraysUtil.indice(campos, "descricaoExame")]) {
  		buffer.append("exa.exa_descricao as descricaoExame, ");
  		bufferGroupBy.append("descricaoExame, ");
  	}

  	if(camposUtilizados[ArraysUtil.indice(campos, "abreviaturaMaterialColetado")]) {
  		buffer.append("mco.mco_abreviatura as abreviaturaMaterialColetado, ");
  		bufferGroupBy.append("abreviaturaMaterialColetado, ");
  	}

  	buffer.append("mco.mco_codigo as codigoMaterialColetado, ");
  	bufferGroupBy.append("codigoMaterialColetado, ");

  	if(camposUtilizados[ArraysUtil.indice(campos, "descricaoMaterialColetado")]) {
  		buffer.append("mco.mco_descricao as descricaoMaterialColetado, ");
  		bufferGroupBy.append("descricaoMaterialColetado, ");
  	}

  	if(camposUtilizados[ArraysUtil.indice(campos, "cbhpmExame")]) {
  		buffer.append("emc.emc_codigocbhpm as cbhpmExame, ");
  		bufferGroupBy.append("cbhpmExame, ");
  	}

  	if(camposUtilizados[ArraysUtil.indice(campos, "ambExame")]) {
  		buffer.append("emc.emc_codigoamb as ambExame, ");
  		bufferGroupBy.append("ambExame, ");
  	}

  	// Aggregate columns add nothing to GROUP BY.
  	if(camposUtilizados[ArraysUtil.indice(campos, "totalExamesSolicitados")]) {
  		buffer.append("count(exr.exa_codigo) as totalExamesSolicitados, ");
  	}
  	
    if(camposUtilizados[ArraysUtil.indice(campos, "custoSimplesExame")]) {
    	if(getFiltroCheck(FILTRO_VALOR_SIMPLES)){
    		// Average cost per grouped row: the summed cost, with nulls counted as 0, divided by
    		// the row count, so costs 10, null and 20 over three rows give 10. Checking "Valor
    		// atual do Custo Simples" takes the cost from examematcoleta rather than the cost
    		// stored on the requested exam.
    		buffer.append("SUM(case when emc.emc_custosimples is null then 0 else emc.emc_custosimples end)/count (*) as custoSimplesExame, ");
    	} else {
    		buffer.append("SUM(case when exr.exr_custosimples is null then 0 else exr.exr_custosimples end)/count (*) as custoSimplesExame, ");
    	}
    }
    
    // Average insurer price per requested exam, computed in the database by
    // calculaprecototalexamerequisicao from request, exam and insurer columns. The decimal places,
    // the ordinal of the rounding mode and the methodology flag from ParametrosGerais are written
    // into the SQL as literals rather than bound, so they add nothing to parametros.
    if(camposUtilizados[ArraysUtil.indice(campos, "valorTotalExameRequisicao")]) {
    	buffer.append("SUM(")
					.append("calculaprecototalexamerequisicao(")
						.append("a.fil_codigo, a.con_codigo, a.req_codigo, exr.exa_codigo, exr.mco_codigo, true, false, true, ")
						.append("exr.exr_vlrchexame, ")
						.append("exr.exr_vlrch, ")
						.append("exr.exr_valorporte, ")
						.append("exr.exr_valorcusto, ")
						.append("exr.exr_valoruco, ")
						.append("exr.exr_vlrbalcaoconvenio, ")
						.append("exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, ")
						.append("exr.exr_vlrmaterial, ")
						.append("exr.exr_vlrbalcaoconvenio, ")
						.append("con.con_precosdiferenciados, ")
						.append("con.con_reajuste, ")
						.append("con.con_cobrmaterial, ")
						.append("con.con_percpgtomaterial, ")
						.append("con.con_percpgto, ")
						.append("con.con_tpcalcfatu, ")
						.append("con.con_tpcalcch, ")
						.append("con.con_perguntarpercbalcao, ")
						.append("con.con_acrescimo, ")
						.append("con.con_bonus, ")
						.append("con.tpe_codigo, ")
						.append("con.con_acrescimoporte, ")
						.append("con.con_acrescimouco, ")
						.append("con.con_descontoporte, ")
						.append("con.con_descontouco, ")
						.append("con.con_valorch, ")
						.append(ParametrosGerais.getCasasPrecoExame()).append(", ")
						.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
						.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", ")
						.append("exr.met_codigo")
					.append(")")
				.append(")/count(*) as valorTotalExameRequisicao, ");
    }
    
    // Same price call, scaled by the request's net adjustment (100 - (req_desconto -
    // req_acrescimo))/100 and then averaged per row. A discount of 10 with a surcharge of 2, for
    // example, scales each price by (100 - 8)/100.
    if(camposUtilizados[ArraysUtil.indice(campos, "valorLiquidoTotalExameRequisicao")]) {
    	buffer.append("sum(")
    			.append("calculaprecototalexamerequisicao(") 
						.append("a.fil_codigo, a.con_codigo, a.req_codigo, exr.exa_codigo, exr.mco_codigo, true, false, true, ")
						.append("exr.exr_vlrchexame, ")
						.append("exr.exr_vlrch, ")
						.append("exr.exr_valorporte, ")
						.append("exr.exr_valorcusto, ")
						.append("exr.exr_valoruco, ")
						.append("exr.exr_vlrbalcaoconvenio, ")
						.append("exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, ")
						.append("exr.exr_vlrmaterial, ")
						.append("exr.exr_vlrbalcaoconvenio, ")
						.append("con.con_precosdiferenciados, ")
						.append("con.con_reajuste, ")
						.append("con.con_cobrmaterial, ")
						.append("con.con_percpgtomaterial, ")
						.append("con.con_percpgto, ")
						.append("con.con_tpcalcfatu, ")
						.append("con.con_tpcalcch, ")
						.append("con.con_perguntarpercbalcao, ")
						.append("con.con_acrescimo, ")
						.append("con.con_bonus, ")
						.append("con.tpe_codigo, ")
						.append("con.con_acrescimoporte, ")
						.append("con.con_acrescimouco, ")
						.append("con.con_descontoporte, ")
						.append("con.con_descontouco, ")
						.append("con.con_valorch, ")
						.append(ParametrosGerais.getCasasPrecoExame()).append(", ")
						.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
						.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", ")
						.append("exr.met_codigo")
					.append(") * ")
					.append("((100 - (a.req_desconto - a.req_acrescimo))/100)")
			.append(")/count(*) as valorLiquidoTotalExameRequisicao, ");
    }
    
  	// Count pass: lab cost per item, with reversed or missing costs treated as 0, divided by the
  	// number of matched lab-exam records. The divisor falls back to 1 when no record matches,
  	// which avoids a division by zero.
  	if(contarEnviados){
  		buffer.append("SUM(case when (leer.ler_custo is null or leer.ler_datahoraestorno is not null) then 0 else leer.ler_custo end) / case when count(emcle.exa_codigo) = 0 then 1 else count(emcle.exa_codigo) end as valorExameMaterialLaboratorioExterno, ");
  		
    	if(camposUtilizados[ArraysUtil.indice(campos, "valorTotalEnviadoLaboratorioExterno")]) {
        buffer.append("COALESCE(SUM(case when (leer.ler_custo is null or leer.ler_datahoraestorno is not null) then 0 else leer.ler_custo end),0) as valorTotalEnviadoLaboratorioExterno, ");
    	}
    	
    	if(camposUtilizados[ArraysUtil.indice(campos, "totalExamesLaboratorioApoio")]) {
    		// Counts lot items that have not been reversed in either lot table and that have a
    		// matched lab.
    		buffer.append("sum(case when (ler.usr_codestorno is null and leer.ler_datahoraestorno is null) and lae.lae_codigo is not null then 1 else 0 end) as totalExamesLaboratorioApoio, ");
    	}
  	} else {
  		// Main pass: constant zeros keep these aliases in the SELECT, so ordering on them still
  		// resolves. The real values are taken from the count-pass map.
  		buffer.append(" 0 as valorExameMaterialLaboratorioExterno, ");
  		buffer.append(" 0 as valorTotalEnviadoLaboratorioExterno, ");
  		buffer.append(" 0 as totalExamesLaboratorioApoio, ");
  	}
    
		// When any branch field is used, all branch columns are added at once, unless branch
		// grouping is on with more than one branch selected; in that case no branch column is
		// selected or grouped. The break stops at the first used field so the block is added only
		// once.
		if(!getFiltroCheck(FILTRO_AGRUPAR_FILIAIS) || getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
			for(String campo : Constantes.CAMPOS_FILIAL) {
				if(camposUtilizados[ArraysUtil.indice(campos, campo)]) {
					buffer.append(
						"filial.fil_codigo as codigoFilial, " +
						"filial.fil_descricao as descricaoFilial, " +
						"filial.fil_cnpj as cnpjFilial, " +
						"filial.fil_endereco as enderecoFilial, " +
						"filial.fil_complemento as complementoFilial, " +
						"filial.fil_cep as cepFilial, " +
						"filial.fil_fone as foneFilial, " +
						"filial.fil_fax as faxFilial, " +
						"filial.fil_razaosocial as razaoSocialFilial, " +
						"filial.fil_cnes as CNESFilial, " +
						"cidadefilial.cid_codigo as codigoCidadeFilial, " +
						"cidadefilial.cid_nome as descricaoCidadeFilial, " +
						"cidadefilial.cid_uf as estadoCidadeFilial," +
						"bairrofilial.bai_codigo as codigoBairroFilial, " +
						"bairrofilial.bai_descricao as descricaoBairroFilial "
					);
					
					bufferGroupBy.append(
						"filial.fil_codigo, " +
						"filial.fil_descricao, " + 
						"filial.fil_cnpj, " + 
						"filial.fil_endereco, " + 
						"filial.fil_complemento, " + 
						"filial.fil_cep, " +						
						"filial.fil_fone, " + 
						"filial.fil_fax, " +
						"filial.fil_razaosocial, " + 
						"filial.fil_cnes, " + 
						"cidadefilial.cid_codigo, " + 
						"cidadefilial.cid_nome, " + 
						"cidadefilial.cid_uf, " + 
						"bairrofilial.bai_codigo, " + 
						"bairrofilial.bai_descricao "
					);
					
					break;
				}
			}
		}
		
		// Strips the last comma of the column list, so "select a, b, " becomes "select a, b ". The
		// index taken from the trimmed text matches the buffer because the buffer starts with
		// "select" and trimming removes only trailing blanks.
		if((buffer.toString().trim().substring(buffer.toString().trim().length() - 1, buffer.toString().trim().length()).equals(","))) {
			buffer.replace(buffer.toString().trim().length() - 1, buffer.toString().trim().length(), "");
  	}
		
		buffer.append("FROM ");
		// The inner join keeps only requests that have exam lines, and every row counted is one
		// requested exam.
		buffer.append("requisicao a  ");
		buffer.append("INNER JOIN examerequisicao exr ON exr.fil_codigo = a.fil_codigo ") 
					.append("AND exr.req_codigo = a.req_codigo ");
			
	  // Count pass chain: requested exam, then lot item, then lot, then the lab-exam record for
	  // that lot's lab. All are left joins, so without a lab filter, exams never sent still
	  // produce rows with zero lab totals.
	  if(contarEnviados){
	    buffer.append("LEFT JOIN loteexternoexamerequisicao leer ON leer.fil_kodigo = exr.fil_codigo ");
	    buffer.append("			 AND leer.req_codigo = exr.req_codigo ");
	    buffer.append("			 AND leer.exa_codigo = exr.exa_codigo ");
	    buffer.append("			 AND leer.mco_codigo = exr.mco_codigo ");
	    
	    buffer.append("LEFT JOIN loteexternorequisicao ler ").append("ON leer.fil_codigo = ler.fil_kodigo ");
	    buffer.append("			 AND leer.req_codigo = ler.req_codigo ");
	    buffer.append("			 AND leer.lae_codigo = ler.lae_codigo ");
	    buffer.append("			 AND leer.lex_codigo = ler.lex_codigo ");
	    
	    buffer.append("LEFT JOIN examematcoletalabexterno emcle ").append("ON emcle.fil_codigo = leer.fil_kodigo ");
	    buffer.append("			 AND emcle.exa_codigo = leer.exa_codigo ");
	    buffer.append("			 AND emcle.mco_codigo = leer.mco_codigo ");
	    buffer.append("			 AND emcle.lae_codigo = ler.lae_codigo ");
	  }
	  else {
			// Main pass: links each exam and material to an unblocked lab record, either the
			// chosen lab's or, when no lab is chosen, the one flagged as default.
			buffer.append("LEFT JOIN examematcoletalabexterno emcle ").append("ON emcle.fil_codigo = exr.fil_codigo ");
			buffer.append("			 AND emcle.exa_codigo = exr.exa_codigo ");
			buffer.append("			 AND emcle.mco_codigo = exr.mco_codigo ");
			buffer.append("			 AND emcle.ele_bloqueado = false ");
			
			// This ? appears before the WHERE placeholders, so its value must be added here, ahead
			// of the branch codes.
			if(this.contaFiltroLabExterno() > 0){
				buffer.append("      AND emcle.lae_codigo = ? ");
				parametros.add(codigoNumerico(labExterno[0]));
			} else{
				buffer.append("			 AND emcle.ele_padrao = true ");
			}
	  }
	  
	  // Only each exam's default sector is joined, and the sector filter below tests against that
	  // sector.
	  buffer.append("LEFT JOIN examesetor es ON es.fil_codigo = exr.fil_codigo ");
	  buffer.append("			 AND es.exa_codigo = exr.exa_codigo AND es.ese_default ");

	  buffer.append("LEFT JOIN materialcoleta mco ON mco.fil_codigo = exr.fil_codigo ") 
	  			.append("			 AND mco.mco_codigo = exr.mco_codigo ");
	  
	  buffer.append("LEFT JOIN examematcoleta emc ON emc.fil_codigo = exr.fil_codigo ") 
	  			.append("			 AND emc.exa_codigo = exr.exa_codigo ") 
	  			.append("			 AND emc.mco_codigo = exr.mco_codigo ");

	  buffer.append("LEFT JOIN exames exa ON exa.fil_codigo = exr.fil_codigo ") 
	  			.append("			 AND exa.exa_codigo = exr.exa_codigo ");

	  buffer.append("LEFT JOIN convenios con ON con.fil_codigo = exr.fil_codigo ") 
	  			.append("			 AND con.con_codigo = a.con_codigo ");
	  
	  // The lab name columns come through emcle. In the count pass they show the lab of the lot;
	  // in the main pass they show the default or chosen lab.
	  buffer.append("LEFT JOIN labexterno lae ON lae.fil_codigo = exr.fil_codigo ") 
	  			.append("			 AND lae.lae_codigo = emcle.lae_codigo ");
	  			
		// Branch joins mirror the branch columns above and are skipped under the same grouping
		// condition.
		if(!getFiltroCheck(FILTRO_AGRUPAR_FILIAIS) || getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
			buffer.append(
				"left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
				"left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
				"left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo "
			);
		}
		
		// With no branch selected, the report covers only the user's default branch.
		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
					
		if(Funcoes.objectIsNull(filiais)) {
			filiais = new String[] {
				Variaveis.filialPadrao
			};
		}

		buffer.append(" WHERE a.fil_codigo in ( ");
		
		for(int i = 0; i < filiais.length; i++) {
			buffer.append("?");
			parametros.add(codigoNumerico(filiais[i]));
	
			if(i < filiais.length - 1) {
				buffer.append(", ");
			}
		}

		buffer.append(" ) ");
		// Excluded requests and excluded exam lines are never counted.
		buffer.append(" and (not exr.exr_excluido and NOT a.req_excluida) ");
	
		String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
						
		if(!Funcoes.objectIsNull(convenio)) {
			buffer.append("AND a.con_codigo in ( ");
			
			for(int i = 0; i < convenio.length; i++) {
				buffer.append("?");
				parametros.add(codigoNumerico(convenio[i]));
	
				if(i < convenio.length - 1) {
					buffer.append(", ");
				}
			}
	
			buffer.append(" ) ");
		}
		
		String[] exame = getSelecionadosFiltro(FILTRO_EXAME, 0);
		
		if(!Funcoes.objectIsNull(exame)) {
			buffer.append("AND exr.exa_codigo in ( ");
			
			for(int i = 0; i < exame.length; i++) {
				buffer.append("?");
				// Exam codes are bound as text and are not converted with codigoNumerico;
				// elsewhere they are handled as strings too, for example trimmed in
				// montaChaveHash.
				parametros.add(exame[i]);
	
				if(i < exame.length - 1) {
					buffer.append(", ");
				}
			}
	
			buffer.append(" ) ");
		}
		
		String[] setor = getSelecionadosFiltro(this.FILTRO_SETOR, 0);
					
		if(!Funcoes.objectIsNull(setor)) {
			buffer.append("AND es.set_codigo in ( ");
			
			for(int i = 0; i < setor.length; i++) {
				buffer.append("?");
				parametros.add(codigoNumerico(setor[i]));
	
				if(i < setor.length - 1) {
					buffer.append(", ");
				}
			}
	
			buffer.append(" ) ");
		}
		
		// The lab filter in WHERE applies only to the count pass. In the main pass the chosen lab
		// is applied in the emcle join instead.
		if(contarEnviados){
			if(!Funcoes.objectIsNull(labExterno) && labExterno.length > 0){
				buffer.append("AND ler.lae_codigo in ( ");
				
				for(int i = 0; i < labExterno.length; i++) {
					buffer.append("?");
					parametros.add(codigoNumerico(labExterno[i]));
		
					if(i < labExterno.length - 1) {
						buffer.append(", ");
					}
				}
		
				buffer.append(" ) ");			
			}
		}
		
		// Interval mode requires the request's date plus hour, truncated to the minute, to lie
		// strictly between the two bounds. With a start of 08:00 and an end of 18:00 on the same
		// day, a request at 08:00 is left out and one at 08:01 is kept.
		if(getFiltroCheck(FILTRO_INTERVALO_HORA)) {
			buffer.append("AND date_trunc('minute', req_data + req_hora) > CAST(? AS timestamp) ");
			parametros.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) + " " + getFiltroHora(FILTRO_HORA_INICIAL));

			buffer.append("AND date_trunc('minute', req_data + req_hora) < CAST(? AS timestamp) ");
			parametros.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + " " + getFiltroHora(FILTRO_HORA_FINAL));
		}
		else {
			if(!getFiltroData(FILTRO_DATA_INICIAL).isEmpty()) {
				buffer.append("AND a.req_data >= CAST(? AS date) ");
				parametros.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
			}
			
			if(!getFiltroData(FILTRO_DATA_FINAL).isEmpty()) {
				buffer.append("AND a.req_data <= CAST(? AS date) ");
				parametros.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
			}
			
			if(!getFiltroData(FILTRO_HORA_INICIAL).isEmpty()) {
				buffer.append("AND a.req_hora >= CAST(? AS time) ");
				parametros.add(getFiltroHora(FILTRO_HORA_INICIAL));
			}
			
			if(!getFiltroData(FILTRO_HORA_FINAL).isEmpty()) {
				buffer.append("AND a.req_hora <= CAST(? AS time) ");
				parametros.add(getFiltroHora(FILTRO_HORA_FINAL));
			}
		}
		
		// The exam and material aliases are always added, so GROUP BY is always written. Its
		// trailing comma is stripped the same way as in the column list.
		if(!bufferGroupBy.toString().isEmpty()) {
			buffer.append("GROUP BY ");
			buffer.append(bufferGroupBy);
		  	
			if((buffer.toString().trim().substring(buffer.toString().trim().length() - 1, buffer.toString().trim().length()).equals(","))) {
				buffer.replace(buffer.toString().trim().length() - 1, buffer.toString().trim().length(), "");
		  	}
		}
		
		// The ordering alias comes from the combo through getOrdenacao.
		buffer.append("ORDER BY ");
		buffer.append(getOrdenacao(camposUtilizados));
	
		return buffer.toString();
	}
	
	/**
	 * Maps the combo index to one alias of the generated SELECT. This is why the main pass keeps
	 * zero-valued lab columns: ordering by a lab value has an alias to resolve.
	 */
	private Object getOrdenacao(Boolean[] camposUtilizados) {
		StringBuilder bufferOrderBy = new StringBuilder();	
	
		switch(getFiltroComboIndice(FILTRO_ORDEM)){
			case ORDEM_CODIGO: 
				bufferOrderBy.append("codigoExame asc");
			break;
			
			case ORDEM_V_LABEXTERNO: 
				bufferOrderBy.append("valorExameMaterialLaboratorioExterno asc");
			break;
			
			case ORDEM_V_CONVENIO:
				bufferOrderBy.append("valorTotalExameRequisicao asc");
			break;
	
			case ORDEM_QTDE_ENVIADOS:
				bufferOrderBy.append("totalExamesLaboratorioApoio asc");
			break;

			case ORDEM_QTDE_SOLICITADOS_ASC:
				bufferOrderBy.append("totalExamesSolicitados asc");
			break;
			
			case ORDEM_QTDE_SOLICITADOS_DESC:
				bufferOrderBy.append("totalExamesSolicitados desc");
			break;
		}
		
		return bufferOrderBy.toString();
	}
	
	/**
	 * Returns the lab cost for one exam and material, and 0 when the query finds no row or a value
	 * flagged as null. With a lab selected and "Valor atual do Lab. Externo" checked, it averages
	 * the current lab-exam price across the selected branches and labs. Otherwise it averages over
	 * the requested exams that match the report filters: the lot cost when it is above 0, or else
	 * the lab-exam price. When the box is checked but no lab is chosen, only the lab-exam price is
	 * averaged.
	 */
	private BigDecimal getCustoLabApoio(String exaCodigo, String mcoCodigo) throws SQLException {
		List<Object> parametros = new ArrayList<Object>();
		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
		String[] labExterno = getSelecionadosFiltro(this.FILTRO_LAB_EXTERNO, 0);
		boolean apoioSelecionado = !Funcoes.objectIsNull(labExterno) && labExterno.length > 0;
		
		if(Funcoes.objectIsNull(filiais)) {
			filiais = new String[] {
				Variaveis.filialPadrao
			};
		}
		
		StringBuilder buffer = new StringBuilder();

		// Current-price branch: it reads only the lab-exam table and ignores dates, insurers and
		// sectors.
		if(apoioSelecionado && getFiltroCheck(FILTRO_VALOR_LAB_EXTERNO)) {
			buffer.append("select avg(ele_valorexame) as valorCustoLaboratorioExterno from examematcoletalabexterno ");
			
			buffer.append(" WHERE fil_codigo in ( ");
			
			for(int i = 0; i < filiais.length; i++) {
				buffer.append("?");
				parametros.add(codigoNumerico(filiais[i]));
	
				if(i < filiais.length - 1) {
					buffer.append(", ");
				}
			}
			
			buffer.append(") AND exa_codigo = ? ");
			parametros.add(exaCodigo);

  		buffer.append("AND mco_codigo = ?");
  		parametros.add(codigoNumerico(mcoCodigo));

			if(!Funcoes.objectIsNull(labExterno)) {
				buffer.append(" AND lae_codigo in ( ");
				
				for(int i = 0; i < labExterno.length; i++) {
					buffer.append("?");
					parametros.add(codigoNumerico(labExterno[i]));
		
					if(i < labExterno.length - 1) {
						buffer.append(", ");
					}
				}
		
				buffer.append(")");
			}
		}
		else {
			buffer.append("select ");
			
			if(getFiltroCheck(FILTRO_VALOR_LAB_EXTERNO)) {
				// Average price, with missing prices counted as 0, so prices 30 and null over two
				// exams give 15.
				buffer.append("SUM(Coalesce(emcle1.ele_valorexame, 0)) / count(exr.exa_codigo)  as valorCustoLaboratorioExterno");
			}
			else {
				// A lot cost above 0 takes priority over the lab-exam price, so lot costs 25 and 0
				// with a price of 30 give (25 + 30) / 2 = 27.5.
				buffer.append("SUM(CASE WHEN leer.ler_custo > 0 THEN ")
						.append(" leer.ler_custo ")
					.append("ELSE Coalesce(emcle1.ele_valorexame, 0) END ) / count(exr.exa_codigo) as valorCustoLaboratorioExterno");
			}
			
			buffer.append(" FROM requisicao a  ").append("INNER JOIN examerequisicao exr ON exr.fil_codigo = a.fil_codigo ")
				.append("and exr.req_codigo = a.req_codigo ")
				.append("LEFT JOIN loteexternoexamerequisicao leer ON leer.fil_kodigo = exr.fil_codigo ")
				.append("			  AND leer.req_codigo = exr.req_codigo ")
				.append("				AND leer.exa_codigo = exr.exa_codigo ")
				.append("				AND leer.mco_codigo = exr.mco_codigo ")
				.append("LEFT JOIN loteexternorequisicao ler ").append("ON leer.fil_codigo = ler.fil_kodigo ")
				.append("				AND leer.req_codigo = ler.req_codigo ")
				.append("				AND leer.lex_codigo = ler.lex_codigo ")
				.append("LEFT JOIN examesetor es ON es.fil_codigo = exr.fil_codigo ")
				.append("				AND es.exa_codigo = exr.exa_codigo and es.ese_default ")
				.append("LEFT JOIN examematcoletalabexterno emcle1 ").append("ON emcle1.fil_codigo = exr.fil_codigo ")
				.append("				AND emcle1.exa_codigo = exr.exa_codigo ")
				.append("				AND emcle1.mco_codigo = exr.mco_codigo ");
		
			// Without a chosen lab, only the record flagged as default is joined; with a chosen
			// lab, every lab record for the exam and material is joined.
			if(contaFiltroLabExterno() <= 0){	
				buffer.append("				AND emcle1.ele_padrao ");				
			}
			
			buffer.append("LEFT JOIN convenios con ON con.fil_codigo = exr.fil_codigo ")
				.append("				AND con.con_codigo = a.con_codigo ");
						
			if(!getFiltroCheck(FILTRO_AGRUPAR_FILIAIS) || getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
				buffer.append(
					"left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " + 
					"left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " + 
					"left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo "
				);
			}
			
			buffer.append(" WHERE a.fil_codigo in ( ");
			
			for(int i = 0; i < filiais.length; i++) {
				buffer.append("?");
				parametros.add(codigoNumerico(filiais[i]));
	
				if(i < filiais.length - 1) {
					buffer.append(", ");
				}
			}
			
			buffer.append(" ) ");
			// Excluded requests and excluded exam lines are left out here, just as in getSelect.
			buffer.append(" and a.req_excluida = false and exr_excluido = false ");
		
			String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
							
			if(!Funcoes.objectIsNull(convenio)) {
				buffer.append("AND a.con_codigo in ( ");
				
				for(int i = 0; i < convenio.length; i++) {
					buffer.append("?");
					parametros.add(codigoNumerico(convenio[i]));
		
					if(i < convenio.length - 1) {
						buffer.append(", ");
					}
				}
		
				buffer.append(" ) ");
			}
			
  		// Pins the query to the row's exam and material. mcoCodigo arrives as text from the main
  		// result set and is converted back to a number for binding.
  		buffer.append("AND exr.exa_codigo = ? ");
  		parametros.add(exaCodigo);
  		buffer.append("AND exr.mco_codigo = ? ");
  		parametros.add(codigoNumerico(mcoCodigo));
  		
  		String[] setor = getSelecionadosFiltro(this.FILTRO_SETOR, 0);
  					
  		if(!Funcoes.objectIsNull(setor)) {
  			buffer.append("AND es.set_codigo in ( ");
  			
  			for(int i = 0; i < setor.length; i++) {
  				buffer.append("?");
  				parametros.add(codigoNumerico(setor[i]));
  	
  				if(i < setor.length - 1) {
  					buffer.append(", ");
  				}
  			}
  	
  			buffer.append(" ) ");
  		}
			
			// The lab filter goes through the lot join, so only exams sent to one of the chosen
			// labs count toward the average.
			if(!Funcoes.objectIsNull(labExterno)) {
				buffer.append("AND ler.lae_codigo in ( ");
				
				for(int i = 0; i < labExterno.length; i++) {
					buffer.append("?");
					parametros.add(codigoNumerico(labExterno[i]));
		
					if(i < labExterno.length - 1) {
						buffer.append(", ");
					}
				}
		
				buffer.append(" ) ");		
			}
			
			// Uses the same date and hour rules as getSelect, so the cost covers the same requests
			// as the row it belongs to.
			if(getFiltroCheck(FILTRO_INTERVALO_HORA)) {
				buffer.append("AND date_trunc('minute', req_data + req_hora) > CAST(? AS timestamp) ");
				parametros.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) + " " + getFiltroHora(FILTRO_HORA_INICIAL));
	
				buffer.append("AND date_trunc('minute', req_data + req_hora) < CAST(? AS timestamp) ");
				parametros.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + " " + getFiltroHora(FILTRO_HORA_FINAL));
			}
			else {
				if(!getFiltroData(FILTRO_DATA_INICIAL).isEmpty()) {
					buffer.append("AND a.req_data >= CAST(? AS date) ");
					parametros.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
				}
				
				if(!getFiltroData(FILTRO_DATA_FINAL).isEmpty()) {
					buffer.append("AND a.req_data <= CAST(? AS date) ");
					parametros.add(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
				}
				
				if(!getFiltroData(FILTRO_HORA_INICIAL).isEmpty()) {
					buffer.append("AND a.req_hora >= CAST(? AS time) ");
					parametros.add(getFiltroHora(FILTRO_HORA_INICIAL));
				}
				
				if(!getFiltroData(FILTRO_HORA_FINAL).isEmpty()) {
					buffer.append("AND a.req_hora <= CAST(? AS time) ");
					parametros.add(getFiltroHora(FILTRO_HORA_FINAL));
				}
			}
		}
  	
		// Opens a fresh statement on each call. Both it and the prepared statement are closed in
		// finally, even when the query throws.
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		BigDecimal custo = BigDecimal.ZERO;

		try {
			ps = preparaConsulta(st, buffer.toString(), parametros);
			ResultSet rs = ps.executeQuery();

			if(rs.next()) {
				// An empty result, or a value that DBUtil.campoNull flags, leaves custo at zero.
				custo = !DBUtil.campoNull(rs.getString("valorCustoLaboratorioExterno"))? rs.getBigDecimal("valorCustoLaboratorioExterno"): BigDecimal.ZERO;
			}
		} finally {
			Conexao.fecharStatement(ps, st);
		}
		
		return custo;
	}
	
  /**
   * Marks which entries of campos the stored layout uses. A field counts when an <itemBanda>
   * section of type CampoBanco or Expressao mentions it in nomeCampo or expressao. Matching is by
   * substring, so a name that occurs inside a longer name used in the layout is marked as well.
   */
  private Boolean[] verificaCamposNoModelo() {
  	Boolean[] camposUtilizados = new Boolean[campos.length];
  	// Every slot starts false, so a missing layout row, an empty XML or a failed query yields an
  	// all-false array.
  	Arrays.fill(camposUtilizados, Boolean.FALSE);
  	StringBuilder buffer = new StringBuilder();
    buffer.append("select rel_xml from relatoriosistema where rel_codigo = ");
    buffer.append(getModuloAcesso());
    
    try {
      ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buffer.toString());
      
			if(rs.next()) {
        String xml = rs.getString("rel_xml");
				
        if(!Funcoes.textoVazio(xml)) {
          for(String campo: campos) {
          	// A quick test on the whole text before the XML is split into band items for this
          	// field.
          	if(xml.contains(campo)) {
          		for(String itemBanda: xml.split("<itemBanda>")) {
            		String tipoCampo = StringUtil.getTag("tipoItem", itemBanda);
            		
            		if((tipoCampo.contains("CampoBanco") || tipoCampo.contains("Expressao")) && (StringUtil.getTag("nomeCampo", itemBanda).contains(campo) || StringUtil.getTag("expressao", itemBanda).contains(campo))) {
            			camposUtilizados[ArraysUtil.indice(campos, campo)] = true;
            		}
          		}
          	}
          }
        }
      }

      rs.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    
    return camposUtilizados;
  }
	
  /**
   * Module code used for access control and as rel_codigo when the layout is loaded from
   * relatoriosistema.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0880401200");
  }

  /**
   * Module code handed to setModuloConfigurar for the layout configurator.
   */
  public static long getModuloConfigurar() {
    return Long.parseLong("0880401201");
  }

  // External lab totals per exam and material; zero when the count query does not return them.
  private static class ValorLabExterno {
    /**
     * Filled from the count pass in imprimirPressionado and copied into the grid columns of the
     * same names.
     */
    int totalExamesLaboratorioApoio = 0;
    BigDecimal valorExameMaterialLaboratorioExterno = BigDecimal.ZERO;
    BigDecimal valorTotalEnviadoLaboratorioExterno = BigDecimal.ZERO;
  }
}
