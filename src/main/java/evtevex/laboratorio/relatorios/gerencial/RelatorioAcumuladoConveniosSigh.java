/*
 * Builds and shows a per-agreement summary of exam counts and amounts for requisitions tied to a
 * hospital integration. The constructor registers the filter panel, sets the configurator fields
 * and hooks itself in as the print listener. When print is pressed, imprimirPressionado reads
 * those filters and appends SQL text to a StringBuilder, with addClausula joining the conditions.
 * It copies the grouped rows into a grid model whose columns are the static campos array, and
 * hands that grid to Gerador along with a stored report layout and a map of the chosen filter
 * values. getModuloAcesso supplies the code used both for access and to look up that layout.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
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

import javax.swing.JOptionPane;

/**
 * Acts as its own ImprimirRelatorioListener, so the base form's print action ends up in
 * imprimirPressionado on this same instance.
 */
public class RelatorioAcumuladoConveniosSigh extends FrmRelPadrao implements ImprimirRelatorioListener {   
  private static final int ANO_MES_CONCATENADO = 6;
  
  /**
   * Labels for the Ordem combo. imprimirPressionado compares the selected text against these by
   * index, so reordering or renaming an entry changes which ORDER BY is chosen; index 0 falls
   * through to the default order by agreement code.
   */
  private final String[] ordem = {
    "C\u00f3digo",
    "Raz\u00e3o Social",
    "Fantasia",
    "Quantidade",
    "Qtde. decr.",
    "Valor exame",
    "Vlr. exame decr."};
  
  /**
   * Labels for the generation-system combo. Index 0 selects requisitions marked by the integration
   * protocol, filtered on requisition date and hour. Index 1 selects exams carrying an id tag,
   * filtered on the material or signature date.
   */
  private final String[] tipo = {
    "Sigh -> Evtevex",
    "Evtevex -> Sigh"};
  
  /**
   * Each FILTRO_* string is used three ways: as the key when registering a filter, as the key when
   * reading it back, and as the parameter name passed to the report layout.
   */
  private final String FILTRO_FILIAL = "filtroFilial";
  private final String FILTRO_CONVENIO = "filtroConvenio";
  private final String FILTRO_COLETA = "filtroColeta";
  private final String FILTRO_DESTINO = "filtroDestino";
  private final String FILTRO_SETOR = "filtroSetor";
  private final String FILTRO_GRUPO = "filtroGrupo";
  private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
  private final String FILTRO_DATA_FINAL = "filtroDataFinal";
  private final String FILTRO_SISTEMA_GERACAO = "filtroTipo";
  private final String FILTRO_ORDEM = "ordemRelatorio";
  private final String FILTRO_SOMENTE_RESULTADO = "filtroSomenteResultado";
  private final String FILTRO_SOMENTE_INTERNACAO = "filtroSomenteInternacao";
  private final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";
  private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
  private final String FILTRO_HORA_FINAL = "filtroHoraFinal";  
    
  /**
   * Static, so it is shared across instances and reassigned by every constructor call. Its order
   * fixes the grid column order, and its names must match the SELECT aliases for values to be
   * copied.
   */
  protected static String[] campos;
  
  public RelatorioAcumuladoConveniosSigh() {    
    // Prefixes the standard branch fields from Constantes.CAMPOS_FILIAL to this report's own
    // columns. The list includes names such as valorCHOriginal and the two cost totals, which the
    // query also produces.
    campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, 
      new String[]{
        "codigoConvenio",
        "razaoSocialConvenio",
        "fantasiaConvenio",
        "valorExame",
        "valorMaterial",
        "valorCH",
        "valorTotalExame",        
        "quantidadeExames",
        "quantidadeRequisicoes",
        "valorCHOriginal",
        "valorCustoSimplesExameHistorico",
        "valorCustoSimplesExameAtual"
      }
    );

    montaBarraDescricao("Relatório acumulado integração SIGH por convênio",
            "Acumulado da quantidade de exames e requisições por convênio - SIGH",
            "relatorios/rel_ger_acumulado_sigh.jpg");
    adicionaRelatorioListener(this);           

    // The branch list is the only lookup with an empty condition, so every branch can be chosen.
    // The lookups below are all limited to Variaveis.filialPadrao.
    adicionaItemFiltro(FILTRO_FILIAL, "Filial",
            "filiais_postocoleta", "", 1,
            new String[]{"fil_codigo", "fil_descricao"},
            new String[]{"Código", "Descrição"}, new int[]{70, 0});    
    
    adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios",
            "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"con_codigo", "con_fantasia"},
            new String[]{"Código", "Fantasia"}, new int[]{70, 0});
    
    adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas",
            "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"col_codigo", "col_descricao"},
            new String[]{"Código", "Descrição"}, new int[]{70, 0});
    
    adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino",
            "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"des_codigo", "des_descricao"},
            new String[]{"Código", "Descrição"}, new int[]{70, 0});
    
    adicionaItemFiltro(FILTRO_GRUPO, "Grupo", "grupo",
            "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"grp_codigo", "grp_descricao"},
            new String[]{"Código", "Descrição"}, new int[]{70, 0});
    
    adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores",
            "fil_codigo = " + Variaveis.filialPadrao, 1,
            new String[]{"set_codigo", "set_descricao"},
            new String[]{"Código", "Descrição"}, new int[]{70, 0});
    
    // Date and hour filters are independent widgets. How they combine depends on the interval
    // checkbox and on the generation-system combo, as decided in imprimirPressionado.
    adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
    adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

    adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
    adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:"); 
    
    adicionaFiltroCombo(FILTRO_SISTEMA_GERACAO, "Sist. geração:", tipo, 0);
    adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);      
    adicionaFiltroCheck(FILTRO_SOMENTE_RESULTADO, "Somente com resultado", false);  
    adicionaFiltroCheck(FILTRO_SOMENTE_INTERNACAO, "Somente internação", false);   
    adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
    
    // Both codes come from the static getters below. getModuloAcesso is also the rel_codigo used
    // later to load the report layout.
    setModuloConfigurar(getModuloConfigurar());
    setModuloAcesso(getModuloAcesso());
        
    setCamposConfigurador(campos);
  }  

  /**
   * Validates the filters, builds one aggregate query, loads its rows into a grid model, then
   * loads the stored layout and starts a preview in panelCentro. Each early exit and failure path
   * calls habilitaBotaoImprimir(true) itself. On success, the button is re-enabled only by the
   * close action given to Gerador.
   */
  @Override
  public void imprimirPressionado() {        
    boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);
    
    // In interval mode, a date and its hour must be given together on each side. For example, a
    // start date without a start hour stops here with a warning, before the wait cursor is set or
    // any statement is opened.
    if (intervaloHora) {
      if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
        Funcoes.mensagem(this, "O filtro de hora inicial deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
        habilitaBotaoImprimir(true);
        return;
      } else if (getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && !getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
        Funcoes.mensagem(this, "O filtro de data inicial deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
        habilitaBotaoImprimir(true);
        return;
      } else if (!getFiltroData(FILTRO_DATA_FINAL).isEmpty() && getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
        Funcoes.mensagem(this, "O filtro de hora final deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
        habilitaBotaoImprimir(true);
        return;
      } else if (getFiltroData(FILTRO_DATA_FINAL).isEmpty() && !getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
        Funcoes.mensagem(this, "O filtro de data final deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
        habilitaBotaoImprimir(true);
        return;
      }
    }
    
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // Both statements are closed in the finally block. The main query and the layout lookup run on
    // st, one after the other.
    Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();

    try {            
      // Every row is one exam line of a requisition. Rows are grouped per branch and agreement, so
      // each output line gives exam count, distinct requisition count and money sums for one
      // agreement in one branch.
      StringBuilder buf = new StringBuilder();
      buf.append(" select count(a.exa_codigo) as quantidadeExames ");
      buf.append("       ,count(distinct b.req_codigo) as quantidadeRequisicoes ");
      // valorExame and valorTotalExame call the same database function with the same arguments
      // except the eighth, false here and true below. The decimal places, the rounding mode
      // ordinal and the methodology flag are written into the SQL text from ParametrosGerais at
      // build time.
      buf.append("       ,sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo")
      .append(")) as valorExame ");
      buf.append("       ,sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo")
      .append(")) as valorTotalExame ");
      buf.append("       ,sum(a.exr_vlrmaterial) as valorMaterial ");
      buf.append("       ,sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo)) as valorCH ");
      buf.append("       ,sum(a.exr_vlrchexame) as valorCHOriginal ");
      buf.append("\t\t\t ,sum(a.exr_custosimples) AS valorCustoSimplesExameHistorico ");
      buf.append("\t\t\t ,sum(examatcol.emc_custosimples) AS valorCustoSimplesExameAtual ");
      buf.append("       ,d.con_fantasia as fantasiaConvenio ");
      buf.append("       ,d.con_codigo as codigoConvenio ");
      buf.append("       ,d.con_razao as razaoSocialConvenio ");
      // This column has the same label as the distinct requisition count above. The grid loop
      // reads values by label, and JDBC returns the first column that matches a label.
      buf.append("       ,0 as quantidadeRequisicoes ");
      // Branch, city and district columns come from the left joins at the end of the FROM clause.
      // Each non-aggregated one must also appear in the GROUP BY further down.
      buf.append(" ,").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
      buf.append(" from examerequisicao a ");
      buf.append(" join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
      buf.append(" left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
      buf.append(" left join examematcoleta examatcol on a.fil_codigo = examatcol.fil_codigo and a.exa_codigo = examatcol.exa_codigo and a.mco_codigo = examatcol.mco_codigo ");
      buf.append(" left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
      // Only the default sector row of examesetor is joined. Setting a sector filter on
      // e.set_codigo therefore drops exams that have no default sector.
      buf.append(" left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
      // The group link is per exam and collection material. Filtering on g.grp_codigo keeps only
      // exam lines whose material combination has a matching group row.
      buf.append(" left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
      buf.append(" left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
      buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

      StringBuilder bufWhere = new StringBuilder();
      String aux = "";

      // With no branch selected, the form's default branch is used. The branch clause is therefore
      // always present, so bufWhere is never empty after this point. For example, a selection of 1
      // and 3 gives " a.fil_codigo in (1, 3) ".
      String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
      if (filiais == null) {
        filiais = new String[] {Variaveis.filialPadrao};
      } 
      aux = " a.fil_codigo in (";
      for (int i = 0; i < filiais.length; i++) {
        aux += filiais[i];
        if (i < filiais.length - 1) {
          aux += ", ";
        }
      }
      aux += ") ";
      addClausula(aux, bufWhere);
      
      aux = "";
      // Groups, collections and destinations are written as quoted literals, while branches,
      // sectors and agreements are written bare. An empty aux is ignored by addClausula, so an
      // unselected filter adds nothing.
      String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);        
      if (grupos != null) {
        aux += " g.grp_codigo in (";
        for (int i = 0; i < grupos.length; i++) {
          aux += "'" + grupos[i] + "'";
          if (i < grupos.length - 1) {
            aux += ", ";
          }
        }
        aux += ")";
      }
      addClausula(aux, bufWhere);
      aux = "";
      
      String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
      if (coletas != null) {
        aux += " b.col_codigo in (";
        for (int i = 0; i < coletas.length; i++) {
          aux += "'" + coletas[i] + "'"; 
          if (i < coletas.length - 1) {
            aux += ", ";
          }
        }
        aux += ")";
      } 
      addClausula(aux, bufWhere);
      aux = ""; 
      
      String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
      if (destinos != null) {
        aux += " b.des_codigo in (";
        for (int i = 0; i < destinos.length; i++) {
          aux += "'" + destinos[i] + "'";
          if (i < destinos.length - 1) {
            aux += ", ";
          }
        }
        aux += ")";
      }
      addClausula(aux, bufWhere);
      aux = "";
      
      String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
      if (setor != null) {
        aux += " e.set_codigo in (";
        for (int i = 0; i < setor.length; i++) {
          aux += setor[i];
          if (i < setor.length - 1) {
            aux += ", ";
          }
        }
        aux += ")";
      }
      addClausula(aux, bufWhere);
      
      // Interval mode adds the hour to the date, so the bounds are real timestamps. For example, a
      // range from 01/03 08:00 to 05/03 18:00 includes 02/03 at 03:00.
      if (intervaloHora) {
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
          addClausula(" cast(b.req_data + b.req_hora as timestamp) >= '" + Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) + " " + getFiltroHora(FILTRO_HORA_INICIAL) + "' ", bufWhere);
        } 
        
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
          addClausula(" cast(b.req_data + b.req_hora as timestamp) <= '" + Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + " " + getFiltroHora(FILTRO_HORA_FINAL) + "' ", bufWhere);
        }
      } else if (getFiltroCombo(FILTRO_SISTEMA_GERACAO).equals(tipo[0])) {
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
          addClausula(" b.req_data >= '" + Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) + "' ", bufWhere);
        } 

        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
          addClausula(" b.req_data <= '" + Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + "' ", bufWhere);
        }

        if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
          addClausula(" b.req_hora >= '" + getFiltroHora(FILTRO_HORA_INICIAL) + "'" + " ", bufWhere);
        }

        if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
          addClausula(" b.req_hora <= '" + getFiltroHora(FILTRO_HORA_FINAL) + "'" + " ", bufWhere);
        }
      } else if (getFiltroCombo(FILTRO_SISTEMA_GERACAO).equals(tipo[1])) {                               
        // Data do exame conforme o evento que gera a integração (material ou resultado)
        String campoData = "";
        
        // The column follows the global integration event: M uses the material date and R uses the
        // signature date.
        if (ParametrosGerais.getEventoGeradorIntegracaoHospital().equalsIgnoreCase("M")) {
          campoData = "a.exr_datamaterial";
        } else if (ParametrosGerais.getEventoGeradorIntegracaoHospital().equalsIgnoreCase("R")) {
          campoData = "a.exr_dataassina";
        }
        
        // With both a date and an hour, the bound is one full timestamp. With only a date, the
        // column is truncated to the day. With only an hour, hour and minute are each compared as
        // separate numbers: a start of "07:30" yields hour >= 07 and minute >= 30.
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
          addClausula(campoData + " >= '" + Funcoes.formataData("yyyy-MM-dd HH:mm", getFiltroData(FILTRO_DATA_INICIAL) + " " + getFiltroHora(FILTRO_HORA_INICIAL)) + "' ", bufWhere);
        } else {
          if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
            addClausula(" date_trunc('day', " + campoData + ") >= '" + Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) + "' ", bufWhere);
          } else if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
            addClausula(" extract('hour' from " + campoData + ") >= " + getFiltroHora(FILTRO_HORA_INICIAL).substring(0, 2), bufWhere);
            addClausula(" extract('minute' from " + campoData + ") >= " + getFiltroHora(FILTRO_HORA_INICIAL).substring(3, 5), bufWhere);
          }
        }                                                
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
          addClausula(campoData + " <= '" + Funcoes.formataData("yyyy-MM-dd HH:mm", getFiltroData(FILTRO_DATA_FINAL) + " " + getFiltroHora(FILTRO_HORA_FINAL)) + "' ", bufWhere);
        } else {
          if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
            addClausula(" date_trunc('day', " + campoData + ") <= '" + Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + "' ", bufWhere);
          } else if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
            addClausula(" extract('hour' from " + campoData + ") <= " + getFiltroHora(FILTRO_HORA_FINAL).substring(0, 2), bufWhere);
            addClausula(" extract('minute' from " + campoData + ") <= " + getFiltroHora(FILTRO_HORA_FINAL).substring(3, 5), bufWhere);
          }
        }                                                                                                                                                                              
      }
      
      // Deleted requisitions and deleted exam lines are always excluded, whatever other filters
      // are set.
      addClausula(" b.req_excluida = false and a.exr_excluido = false ", bufWhere);
      if (getFiltroCombo(FILTRO_SISTEMA_GERACAO).equals(tipo[0])) {
        // These are case-insensitive ilike matches on the stored integration text. The pattern
        // '%<id>%' does not match '<idX>', because the closing bracket must follow "id" directly,
        // so the two conditions test different tags.
        addClausula(" b.req_integracaohospital ilike '%<protocolo>" + IntegracaoHospitalSigh.getNomeIntegracaoHospital() + "</" + "protocolo" + ">%' ", bufWhere);
        addClausula(" not a.exr_integracaohospital ilike '%<id>%' ", bufWhere);
        addClausula(" not a.exr_integracaohospital ilike '%<idX>%' ", bufWhere);
        addClausula("\ta.exr_integracaohospital ilike '%<xmlexareqhosp>%' ", bufWhere);
      } else if (getFiltroCombo(FILTRO_SISTEMA_GERACAO).equals(tipo[1])) {
        addClausula(" a.exr_integracaohospital ilike '%<id>%' ", bufWhere);
        addClausula(" not a.exr_integracaohospital ilike '%<idX>%' ", bufWhere);
      }

      // Restricts the result to requisitions whose integration text carries the INT tipo tag.
      if (getFiltroCheck(FILTRO_SOMENTE_INTERNACAO)) {
        addClausula("  b.req_integracaohospital ilike '%<tipo>INT</tipo>%' ", bufWhere);
      }

      if (getFiltroCheck(FILTRO_SOMENTE_RESULTADO)) {
        addClausula(" a.exr_dataassina is not null ", bufWhere);
      }
      
      // bufWhere always holds at least the branch and deletion clauses here, so WHERE is always
      // written.
      if (!Funcoes.textoVazio(bufWhere.toString())) {
        buf.append(" where ");
      }
      buf.append(bufWhere.toString());
      // The agreement list is appended straight to buf after the other conditions, not through
      // addClausula. That is why it picks the connector itself.
      String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);      
      
      if (convenio != null) {
        if (!Funcoes.textoVazio(bufWhere.toString())) {
          buf.append(" and ");
        } else {
          buf.append(" where ");
        }
        buf.append(" b.con_codigo in (");
        for (int i = 0; i < convenio.length; i++) {
          buf.append(convenio[i]);
          if (i < convenio.length - 1) {
            buf.append(", ");
          }
        }
        buf.append(")");
      }	  
      // PostgreSQL requires every non-aggregated selected column to be listed here. A column added
      // to the SELECT without an aggregate must also be added to this list.
      buf.append(" group by ");
      buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ").append(" , ");
      buf.append(" d.con_fantasia, d.con_codigo, d.con_razao ");
      
      // Branch always sorts first, so each branch's agreements stay together whatever ordering is
      // chosen.
      buf.append(" order by filial.fil_codigo, ");

      if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
        buf.append(" d.con_razao");
      } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
        buf.append(" d.con_fantasia ");
      } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
        // Positional ordering: column 1 is quantidadeExames and column 3 is valorExame in the
        // SELECT. Moving columns in the SELECT changes what these options sort by.
        buf.append(" 1 ");
      } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
        buf.append(" 1 desc ");        
      } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[5])) {
        buf.append(" 3 ");
      } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[6])) {
        buf.append(" 3 desc ");
      } else {
        buf.append(" d.con_codigo ");
      }      

      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      // The do-while keeps the row already fetched by this next() call. A name in campos with no
      // matching result column is left null in the grid, because possuiColuna returns a negative
      // index for it.
      if (rs.next()) {
        ModeloGridTable modelo = new ModeloGridTable(campos);
        do {
          Object[] o = new Object[campos.length];
          for (int i = 0; i < campos.length; i++) {
            if (RelatorioUtil.possuiColuna(rs, campos[i]) > -1) {
              o[i] = rs.getObject(campos[i]);
            }
          }
          modelo.addLine(o);
        } while (rs.next());

        // Running a new query on st closes the previous ResultSet under JDBC. This is only
        // possible because all data rows were copied into modelo first.
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
        rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar(0.5f);

          // Runs when the preview is closed. It empties the preview area and re-enables printing,
          // which on the success path nothing else does.
          gerador.setAcaoFechar(new Runnable() {

            @Override
            public void run() {
              panelCentro.removeAll();
              panelCentro.repaint();

              habilitaBotaoImprimir(true);
            }
          });
          Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();

          // Layout parameters use the filter keys as names. Multi-selections are joined with ", ",
          // an empty selection becomes an empty string, and checkboxes become Sim or Não.
          parametrosRelatorio.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
          parametrosRelatorio.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
          parametrosRelatorio.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
          parametrosRelatorio.put(FILTRO_SOMENTE_RESULTADO, getFiltroCheck(FILTRO_SOMENTE_RESULTADO) ? "Sim" : "N\u00e3o");
          parametrosRelatorio.put(FILTRO_SOMENTE_INTERNACAO, getFiltroCheck(FILTRO_SOMENTE_INTERNACAO) ? "Sim" : "N\u00e3o");
          parametrosRelatorio.put(FILTRO_INTERVALO_HORA, getFiltroCheck(FILTRO_INTERVALO_HORA) ? "Sim" : "N\u00e3o");
          parametrosRelatorio.put(FILTRO_SISTEMA_GERACAO, getFiltroCombo(FILTRO_SISTEMA_GERACAO).toString());

          buf.delete(0, buf.length());
          // filiais was replaced by the default branch when nothing was chosen, so the layout
          // shows that branch rather than a blank.
          if (filiais != null) {
            for (int i = 0; i < filiais.length; i++) {
              buf.append(filiais[i]);
              if (i < filiais.length - 1) {
                buf.append(", ");
              }
            }
          }
          parametrosRelatorio.put(FILTRO_FILIAL, buf.toString());

          buf.delete(0, buf.length());
          if (convenio != null) {
            for (int i = 0; i < convenio.length; i++) {
              buf.append(convenio[i]);
              if (i < convenio.length - 1) {
                buf.append(", ");
              }
            }
          }
          parametrosRelatorio.put(FILTRO_CONVENIO, buf.toString());

          buf.delete(0, buf.length());
          if (grupos != null) {
            for (int i = 0; i < grupos.length; i++) {
              buf.append(grupos[i]);
              if (i < grupos.length - 1) {
                buf.append(", ");
              }
            }
          }
          parametrosRelatorio.put(FILTRO_GRUPO, buf.toString());

          buf.delete(0, buf.length());
          if (setor != null) {
            for (int i = 0; i < setor.length; i++) {
              buf.append(setor[i]);
              if (i < setor.length - 1) {
                buf.append(", ");
              }
            }
          }
          parametrosRelatorio.put(FILTRO_SETOR, buf.toString());

          buf.delete(0, buf.length());
          if (coletas != null) {
            for (int i = 0; i < coletas.length; i++) {
              buf.append(coletas[i]);
              if (i < coletas.length - 1) {
                buf.append(", ");
              }
            }
          }
          parametrosRelatorio.put(FILTRO_COLETA, buf.toString());

          buf.delete(0, buf.length());
          if (destinos != null) {
            for (int i = 0; i < destinos.length; i++) {
              buf.append(destinos[i]);
              if (i < destinos.length - 1) {
                buf.append(", ");
              }
            }
          }
          parametrosRelatorio.put(FILTRO_DESTINO, buf.toString());

          // Passes the layout XML, the filled grid and the parameter map to Gerador, which renders
          // the preview into panelCentro as set up above.
          gerador.executar(rs.getString("rel_xml"), modelo, parametrosRelatorio);

          panelCentro.revalidate();
        } else {
          // No layout row for this module code: printing is re-enabled without showing any
          // message.
          habilitaBotaoImprimir(true);
        }
      } else {
        Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
        habilitaBotaoImprimir(true);
      }
      // Closes whichever ResultSet rs points to last: the layout lookup when data existed,
      // otherwise the main query.
      rs.close();
    } catch (Exception ex) {
      ex.printStackTrace();
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      habilitaBotaoImprimir(true);
    } finally {
      Conexao.fecharStatement(st, st2);
    }

    // Reached after both success and failure. The validation returns above exit before the wait
    // cursor is ever set.
    setCursor(Cursor.getDefaultCursor());
  }
  
  /**
   * Joins conditions with " and ". A null builder or an empty clause is ignored, so callers can
   * pass an empty aux when a filter has no selection. The first clause is appended without a
   * connector.
   */
  private void addClausula(String clausula, StringBuilder where) {
    if (where == null || Funcoes.textoVazio(clausula)) {
      return;
    }

    if (!Funcoes.textoVazio(where.toString())) {
      where.append(" and ");
    }

    where.append(clausula);
  }
    
  /**
   * Counts distinct requisitions of one agreement, using the same exam, sector and group joins as
   * the main query but without the branch and cost joins. The extra condition is appended after "
   * and ", so it must be a bare condition with no leading WHERE or AND. Returns 0 when no row
   * comes back, and closes its own statement.
   */
  private int quantidadeRequisicoes(String where, String codigoConvenio) throws Exception {    
    StringBuilder buf = new StringBuilder();

    buf.append(" select count(distinct b.req_codigo) as quantidadeRequisicoes ");
    buf.append("   from examerequisicao a ");
    buf.append("   join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
    buf.append("   left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
    buf.append("   left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
    buf.append("   left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
    buf.append("   left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
    buf.append("   left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
    buf.append("  where b.con_codigo = ").append(codigoConvenio);
    if (!Funcoes.textoVazio(where)) {
      buf.append(" and ").append(where);
    }

    Statement st = Conexao.getStatement();
    try {
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      if (!rs.next()) {
        return 0;
      } else {
        return rs.getInt("quantidadeRequisicoes");
      }
    } finally {
      Conexao.fecharStatement(st);
    }
  }
  
  /**
   * Parsed from a string with a leading zero, so the value returned is 880301300. The same number
   * serves as the access module and as rel_codigo for the layout lookup.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0880301300");
  }  
  
  /**
   * Same form as getModuloAcesso: the leading zero is dropped by parsing, and the two codes differ
   * only in their last digit.
   */
  public static long getModuloConfigurar() {
    return Long.parseLong("0880301301");
  }
}
