/*
 * Builds a billing-quota report that counts exams and requisitions per insurer and billing date,
 * and how many of them are on invoices that have not been cancelled. The constructor sets up the
 * filter panel and registers the form as its own print listener, so pressing print runs
 * imprimirPressionado. That method checks the date and hour pairs, builds one SQL query from the
 * selected filters, and copies the rows into a ModeloGridTable. It then adds branch header data,
 * loads the layout XML stored under the access-module code and gives everything to Gerador for an
 * in-panel preview. Every exit path turns the print button back on; on success this only happens
 * when the preview is closed.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Report form built on FrmRelPadrao. Its filter keys also name the parameters handed to the report
 * layout.
 */
@SuppressWarnings({"serial", "deprecation"})
public class RelatorioCotaFaturamento extends FrmRelPadrao implements ImprimirRelatorioListener{
  // These keys serve both to read filter values back and as parameter names in the map passed to
  // Gerador.executar.
  private static final String FILTRO_FILIAL        = "filtroFilial";
  private static final String FILTRO_CONVENIO      = "filtroConvenio";
  private static final String FILTRO_COLETA        = "filtroColeta";
  private static final String FILTRO_DATA_INICIAL  = "filtroDataInicial";
  private static final String FILTRO_DATA_FINAL    = "filtroDataFinal";
  private static final String FILTRO_SITUACAO      = "filtroSituacao";
  private static final String FILTRO_HORA_INICIAL  = "filtroHoraInicial";
  private static final String FILTRO_HORA_FINAL    = "filtroHoraFinal";
  private static final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";
  // The branch fields from Constantes.CAMPOS_FILIAL come first, then the report fields. Every
  // non-branch name must match a column alias in the query, because rows are read with
  // rs.getObject(campos[i]). The same array defines the grid model columns and the configurator
  // fields.
  private static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
      new String[] { "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio",
                     "quantidadeExames", "quantidadeRequisicoes", "data", "quantidadeExamesFaturados", 
                     "quantidadeRequisicoesFaturadas" });

  public RelatorioCotaFaturamento(){
    super();
    montaBarraDescricao("Relatório de cotas de faturamento",
        "Acumulados de exames e requisições faturados por data",
        "relatorios/rel_cota_faturamento.jpg");
    // Registering itself is what routes the print button to imprimirPressionado.
    adicionaRelatorioListener(this);
    /*
     * Filtros que permitem seleção 
     */
    adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
    new String[] { "fil_codigo", "fil_descricao" },
    new String[] { "Código", "Descrição" },
    new int[] { 70, 0 });

    // The insurer, collection and status lookups are limited to Variaveis.filialPadrao, whatever
    // branches are picked in the branch filter.
    adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios",
        "fil_codigo = " + Variaveis.filialPadrao, 1,
        new String[] { "con_codigo", "con_fantasia" },
        new String[] { "Código", "Fantasia" },
        new int[] { 70, 0 });

    adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas",
        "fil_codigo = " + Variaveis.filialPadrao, 1,
        new String[] { "col_codigo", "col_descricao" },
        new String[] { "Código", "Descrição" },
        new int[] { 70, 0 });

    adicionaItemFiltro(FILTRO_SITUACAO, "Situação", "situacao",
        "fil_codigo = " + Variaveis.filialPadrao, 1,
        new String[] { "sit_codigo", "sit_descricao" },
        new String[] { "Código", "Descrição" },
        new int[] { 70, 0 });
    /*
     * Fim dos filtros que permitem seleção 
     */

    /*
     * Filtros pré-definidos
     */
    adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
    // Dates and hours are read separately. The interval check box below changes whether they are
    // combined into one timestamp or compared on their own.
    adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
    adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
    adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
    adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
    /*
     * Fim dos filtros pré-definidos
     */
    setModuloConfigurar(getModuloConfigurar());
    setModuloAcesso(getModuloAcesso());
    // The configurator gets the same field list that later becomes the grid columns.
    setCamposConfigurador(campos);
  }

  // The code is parsed from a string, so the leading zero is dropped from the resulting long.
  public static long getModuloConfigurar(){
    return Long.parseLong("0870102101");
  }

  // Besides access control, this value is the rel_codigo used to look up the report layout XML in
  // relatoriosistema.
  public static long getModuloAcesso(){
    return Long.parseLong("0870102100");
  }


  public void imprimirPressionado(){
    // In interval mode a date without its hour, or an hour without its date, is rejected before
    // any database work. Example: initial date filled and initial hour blank gives the HORA
    // INICIAL warning, re-enables the button and returns.
    if(getFiltroCheck(FILTRO_INTERVALO_HORA)){
      if(!getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()){
        Funcoes.mensagem(this, "O filtro de HORA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
        return;
      }else if(getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && !getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()){
        Funcoes.mensagem(this, "O filtro de DATA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
        return;
      }
      if(!getFiltroData(FILTRO_DATA_FINAL).isEmpty() && getFiltroHora(FILTRO_HORA_FINAL).isEmpty()){
        Funcoes.mensagem(this, "O filtro de HORA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
        return;
      }else if(getFiltroData(FILTRO_DATA_FINAL).isEmpty() && !getFiltroHora(FILTRO_HORA_FINAL).isEmpty()){
        Funcoes.mensagem(this, "O filtro de DATA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
        return;
      }
    }
    // One statement is shared by the data query, the branch lookup and the layout query. It is
    // closed only after the try block, so it is released on success, empty results and exceptions
    // alike.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Statement st = Conexao.getStatement();
    try{
      StringBuilder buf = new StringBuilder();
      buf.append("select cast(req.req_dtfatura as date) as data, ");
      // Each exam is keyed by branch, requisition and its grouping code: agr.exa_kodigo if
      // present, otherwise agr2.exa_kodigo, otherwise its own exa_codigo. Example: two exams of
      // requisition 10 in branch 1 both grouped under code 500 give the single key 1-10-500 and
      // count once.
      buf.append("       count(distinct (a.fil_codigo||'-'||req.req_codigo||'-'||(case  when agr.exa_kodigo is not null then agr.exa_kodigo else (case when agr2.exa_kodigo is not null then agr2.exa_kodigo else a.exa_codigo end) end))) as quantidadeExames, ");
      buf.append("       count(distinct req.fil_codigo||'-'||req.req_codigo ) as quantidadeRequisicoes, ");
      // When no invoice row joins, fer.exa_codfilho is null. In SQL, concatenating a null yields
      // null and count skips nulls, so only invoiced exams are counted here.
      buf.append("       count(distinct a.fil_codigo||'-'||req.req_codigo||'-'||fer.exa_codfilho) as quantidadeExamesFaturados, ");
      // Built from fer.req_codigo rather than req.req_codigo, so requisitions with no invoiced
      // exam yield null and are not counted.
      buf.append("       count(distinct a.fil_codigo||'-'||fer.req_codigo ) as quantidadeRequisicoesFaturadas, ");
      buf.append("       con.con_codigo as codigoConvenio, ");
      buf.append("       con.con_razao as razaoSocialConvenio, ");
      buf.append("       con.con_fantasia as fantasiaConvenio ");
      buf.append("  from examerequisicao a ");
      buf.append("  join requisicao req on a.fil_codigo = req.fil_codigo and a.req_codigo = req.req_codigo ");
      buf.append("  join exames exa on a.fil_codigo = exa.fil_codigo and a.exa_codigo = exa.exa_codigo ");
      buf.append("  join convenios con on a.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
      buf.append("  left join situacao sit on req.fil_codigo = sit.fil_codigo and req.sit_codigo = sit.sit_codigo ");
      // This inner join, together with the IS NOT NULL condition in the where clause, keeps only
      // exam rows that have a material user.
      buf.append("  join usuario usr on a.usr_codmaterial = usr.usr_codigo ");      
      // An invoice link counts only when its invoice exists, has no cancellation date and belongs
      // to the requisition's insurer. The correlated count > 0 enforces this inside the join
      // condition.
      buf.append("  left join faturaexamerequisicao fer on a.fil_codigo = fer.fil_kodigo  and a.exa_codigo = fer.exa_codigo and a.req_codigo = fer.req_codigo ");
      buf.append("                                      and (select count(fat.fat_codigo) from fatura fat where fer.fil_codigo = fat.fil_codigo and fer.fat_codigo = fat.fat_codigo and fat.fat_datacancelamento is null and fat.con_codigo = req.con_codigo ) > 0 ");
      buf.append("  left join faturarequisicao      fre on fer.fil_kodigo = fre.fil_kodigo and fer.fil_codigo = fre.fil_codigo and fer.req_codigo = fre.req_codigo and req.con_codigo = fre.con_codigo and fer.fat_codigo = fre.fat_codigo ");
      buf.append("                                      and (select count(fat.fat_codigo) from fatura fat where fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo and fat.fat_datacancelamento is null and fat.con_codigo = fre.con_codigo) > 0 ");
      buf.append("  left join fatura fat on fre.fil_codigo = fat.fil_codigo  and  fre.fat_codigo = fat.fat_codigo and fat.fat_datacancelamento is null and con.con_codigo = fat.con_codigo ");
            
      // Type F grouping rule defined specifically for this insurer and exam material.
      buf.append("     left join agrupaexameconvenio aec  on a.fil_codigo  = aec.fil_codigo ");
      buf.append("          and a.exa_codigo = aec.exa_codigo ");
      buf.append("          and a.mco_codigo = aec.mco_codigo ");
      buf.append("          and con.con_codigo  = aec.con_codigo ");
      buf.append("          and aec.aec_tipo = '" + "F" + "' ");
        
      // Type F grouping rule flagged to ignore the insurer, so it matches whatever insurer the
      // requisition has.
      buf.append("     left join agrupaexameconvenio aec2 on a.fil_codigo  = aec2.fil_codigo ");
      buf.append("          and a.exa_codigo  = aec2.exa_codigo ");
      buf.append("          and a.mco_codigo  = aec2.mco_codigo ");
      buf.append("          and aec2.aec_ignorarconvenio ");
      buf.append("          and aec2.aec_tipo = '" + "F" + "' ");
        
      buf.append("     left join exameagrupaexameconvenio agr  on aec.fil_codigo  = agr.fil_codigo ");
      buf.append("          and aec.exa_codigo = agr.exa_codigo ");
      buf.append("          and aec.mco_codigo = agr.mco_codigo ");
      buf.append("          and aec.con_codigo = agr.con_codigo ");      
      buf.append("          and agr.aec_tipo = '" + "F" + "' ");
        
      // agr2 is joined only when agr found nothing. This gives insurer-specific grouping
      // precedence over the insurer-agnostic rule.
      buf.append("     left join exameagrupaexameconvenio agr2 on aec2.fil_codigo = agr2.fil_codigo ");
      buf.append("          and aec2.exa_codigo = agr2.exa_codigo ");
      buf.append("          and aec2.mco_codigo = agr2.mco_codigo ");
      buf.append("          and aec2.con_codigo = agr2.con_codigo ");
      buf.append("          and agr.fil_codigo IS NULL ");
      buf.append("          and agr2.aec_tipo = '" + "F" + "' ");
        
      StringBuilder bufWhere = new StringBuilder();
      // With no branch selected the default branch is used, so filiais is never null after this
      // point. Codes are written into the IN list without quotes.
      String[] filiais  = getSelecionadosFiltro(FILTRO_FILIAL, 0);
      if(filiais==null){
        filiais = new String[]{ Variaveis.filialPadrao };
      }
      bufWhere.append(" where a.fil_codigo in (");
      for(int i=0; i<filiais.length; i++){
        bufWhere.append(filiais[i]);
        if(i<filiais.length-1){
          bufWhere.append(", ");
        }
      }
      bufWhere.append(") ");
      // A null selection means no insurer restriction. The same applies to the collection and
      // status filters below.
      String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
      if(convenio!=null){        
        bufWhere.append(" and req.con_codigo in (");
        for(int i=0; i<convenio.length; i++){
          bufWhere.append(convenio[i]);
          if(i<convenio.length-1){
            bufWhere.append(", ");
          }
        }
        bufWhere.append(")");
      }
      // Collection codes are written as quoted text literals, unlike the other filters, which are
      // written as bare values.
      String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
      if(coletas!=null){        
        bufWhere.append(" and req.col_codigo in (");
        for(int i=0; i<coletas.length; i++){
          bufWhere.append("'");
          // aspas simples duplicadas para não quebrar o literal SQL
          bufWhere.append(String.valueOf(coletas[i]).replace("'", "''"));
          bufWhere.append("'");
          if(i<coletas.length-1){
            bufWhere.append(", ");
          }
        }
        bufWhere.append(")");
      }
      // The status condition is on the left-joined sit, so when this filter is set, requisitions
      // without a matching status drop out.
      String[] situacao = getSelecionadosFiltro(FILTRO_SITUACAO, 0);
      if(situacao!=null){        
        bufWhere.append(" and sit.sit_codigo in (");
        for(int i=0; i<situacao.length; i++){
          bufWhere.append(situacao[i]);
          if(i<situacao.length-1){
            bufWhere.append(", ");
          }
        }
        bufWhere.append(")");
      }
      
      // Interval mode compares one combined date-plus-hour timestamp, so a range can span
      // midnight. Example: 01/03 22:00 to 02/03 06:00 covers that night. Without interval mode the
      // same input would require an hour of at least 22:00 and at most 06:00 on every day, which
      // matches nothing.
      if(getFiltroCheck(FILTRO_INTERVALO_HORA)){
        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))){
          bufWhere.append(" and (req.req_dtfatura + req.req_horafatura) >= '");
          // Date and hour are joined with a space and formatted with the pattern yyyy-MM-dd HH:mm
          // for the timestamp literal.
          bufWhere.append(Funcoes.formataData("yyyy-MM-dd HH:mm", getFiltroData(FILTRO_DATA_INICIAL)+" "+getFiltroHora(FILTRO_HORA_INICIAL)));
          bufWhere.append("'");
        }
        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))){
          bufWhere.append(" and (req.req_dtfatura + req.req_horafatura) <= '");
          bufWhere.append(Funcoes.formataData("yyyy-MM-dd HH:mm", getFiltroData(FILTRO_DATA_FINAL)+" "+getFiltroHora(FILTRO_HORA_FINAL)));
          bufWhere.append("'");
        }
      }else{
        // Outside interval mode each bound is applied on its own, and only if it passes
        // validation. The dates are formatted with the pattern MM/dd/yyyy.
        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
          bufWhere.append(" and cast(req.req_dtfatura as date) >= '");
          bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
          bufWhere.append("'");
        }
        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){
          bufWhere.append(" and cast(req.req_dtfatura as date) <= '");
          bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
          bufWhere.append("'");
        }
        // The hour bounds restrict the time of day on every date in the range, independently of
        // the dates.
        if(Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))){
          bufWhere.append(" and req_horafatura >= '");
          bufWhere.append(getFiltroHora(FILTRO_HORA_INICIAL));
          bufWhere.append("'");
        }
        if(Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))){
          bufWhere.append(" and req_horafatura <= '");
          bufWhere.append(getFiltroHora(FILTRO_HORA_FINAL));
          bufWhere.append("'");
        }
      }
      // Deleted requisitions and deleted exam rows are always excluded, whatever the filters.
      bufWhere.append(" and req.req_excluida = false and a.exr_excluido = false ");
      bufWhere.append(" and a.usr_codmaterial IS NOT NULL ");
      
      buf.append(bufWhere.toString());
      
      // The same column list is used for grouping and ordering. Each result row is therefore one
      // insurer on one billing date, sorted by fantasy name, then corporate name, code and date.
      StringBuilder bufGroupOrder = new StringBuilder();
      bufGroupOrder.append("  con.con_fantasia");
      bufGroupOrder.append(", con.con_razao");
      bufGroupOrder.append(", con.con_codigo");
      bufGroupOrder.append(", cast(req.req_dtfatura as date)");
      buf.append(" group by ");
      buf.append(bufGroupOrder.toString());
      buf.append(" order by ");
      buf.append(bufGroupOrder.toString());
      
      ResultSet rs = Conexao.executeQuery(st, buf.toString());

      // An empty result shows a warning instead of opening a preview.
      if(rs.next()){
        ModeloGridTable modelo = new ModeloGridTable(campos);
        do{
          // Branch columns are left null in each row; branch data is added to the model afterwards
          // through RelatorioUtil.preencheDadosFilial.
          Object[] o = new Object[campos.length];
          for(int i=0; i<campos.length; i++){
            if(!ArraysUtil.contem(Constantes.CAMPOS_FILIAL, campos[i])){
              // The two invoiced counts are read with getInt, so they reach the model as integers.
              if(campos[i].equalsIgnoreCase("quantidadeRequisicoesFaturadas")){
                o[i] = rs.getInt("quantidadeRequisicoesFaturadas"); 
              }else if(campos[i].equalsIgnoreCase("quantidadeExamesFaturados")){
                o[i] = rs.getInt("quantidadeExamesFaturados");               
              }else{
                o[i] = rs.getObject(campos[i]);
              }
            }
          }
          modelo.addLine(o);
        }while(rs.next());
        // The header shows the selected branch only when exactly one is chosen. With several, it
        // falls back to the default branch.
        String codigoFilial = Variaveis.filialPadrao;
        if(getSelecionadosFiltro(FILTRO_FILIAL, 0)!=null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1){
          codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
        }
        RelatorioUtil.preencheDadosFilial(RelatorioUtil.pegaDadosFilial(st, codigoFilial), modelo);
        // buf is reused, now holding the layout query keyed by getModuloAcesso.
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
        
        rs = Conexao.executeQuery(st, buf.toString());
        
        // Without a stored layout, nothing is shown and the button is simply re-enabled.
        if(rs.next()){
          // The printer comes from the local parameter impressoraRelatorio. The preview opens
          // inside panelCentro at half zoom.
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar(0.50f);
          // Closing the preview clears the panel and is the only point where a successful run
          // re-enables the print button.
          gerador.setAcaoFechar(new Runnable(){
            public void run(){
              panelCentro.removeAll();
              panelCentro.repaint();
              habilitaBotaoImprimir(true);
            }            
          });
          // Lists are joined with ", " into single strings. Filters with no selection become empty
          // strings, except branches, which hold the default branch when none was chosen.
          Map<String, Object> parametros = new HashMap<String, Object>();
          parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
          parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
          parametros.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
          parametros.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
          parametros.put(FILTRO_INTERVALO_HORA, (getFiltroCheck(FILTRO_INTERVALO_HORA) ? "Sim" : "Não"));
          buf.delete(0, buf.length());
          if(filiais != null){
            for(int i = 0; i < filiais.length; i++){
              buf.append(filiais[i]);
              if(i<filiais.length-1){
                buf.append(", ");
              }
            }
          }
          parametros.put(FILTRO_FILIAL, buf.toString());
          buf.delete(0, buf.length());
          if(situacao != null){
            for(int i = 0; i < situacao.length; i++){
              buf.append(situacao[i]);
              if(i<situacao.length-1){
                buf.append(", ");
              }
            }
          }
          parametros.put(FILTRO_SITUACAO, buf.toString());
          buf.delete(0, buf.length());
          if(convenio != null){
            for(int i = 0; i < convenio.length; i++){
              buf.append(convenio[i]);
              if(i<convenio.length-1){
                buf.append(", ");
              }
            }
          }
          parametros.put(FILTRO_CONVENIO, buf.toString());
          buf.delete(0, buf.length());
          if(coletas != null){
            for(int i = 0; i < coletas.length; i++){
              buf.append(coletas[i]);
              if(i<coletas.length-1){
                buf.append(", ");
              }
            }
          }
          parametros.put(FILTRO_COLETA, buf.toString());    
          // Renders using the stored layout XML, the filled grid model and the filter parameters.
          gerador.executar(rs.getString("rel_xml"), modelo, parametros);        
          panelCentro.revalidate();
        } else {
          habilitaBotaoImprimir(true);
        }
      }else{
        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
      }
    }catch(Exception ex){
      ex.printStackTrace();
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioCotaFaturamento");
      habilitaBotaoImprimir(true);
    }
    Conexao.fecharStatement(st);
    setCursor(Cursor.getDefaultCursor());
  }
}
