/*
 * Builds and previews a receivable/payable report grouped by financial origin, reading from each
 * title's per-account split rows. The constructor registers the form's filters and the field names
 * a layout may use, and registers this class as the listener for the print button.
 * imprimirPressionado then loads the layout XML stored under the module code. It turns the filter
 * values into SQL conditions and selects only the expressions the layout references. It copies
 * each result row into a grid model and hands that model, the layout and a map of filter
 * descriptions to the report generator for preview. Every path that ends the print attempt early
 * or with an error turns the print button back on.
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
import evtevex.relatorio.gerador.Relatorio;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the filter form (through FrmRelPadrao) and its own print handler, so all report
 * work happens inside imprimirPressionado on the form's instance.
 */
public class RelatorioReceberPagarOrigem extends FrmRelPadrao implements ImprimirRelatorioListener {
  /**
   * Labels for the order combo; the selected index picks the SQL expression at the same position
   * in camposOrdemRecPag, so both arrays must stay the same length and order.
   */
  private static final String[] ordem = new String[]{
    "Código", "Núm. Doc.", "Dt. Cadastro", "Dt. Vencimento", "Valor Plano"
  };
   /**
    * Order expressions parallel to ordem; for example index 4 ("Valor Plano") sorts by the plan
    * value signed by the account's operation, positive when plc_operacao is 'A' and negated
    * otherwise.
    */
   private static final String[] camposOrdemRecPag = new String[]{
    "rpg.rpg_codigo", "rpg.rpg_numerodocumento", "rpg.rpg_datahora", "rpg.rpg_vencimento", "CASE WHEN plc.plc_operacao = 'A' THEN a.rpl_valor ELSE a.rpl_valor * (-1) END"
  };
   
   /**
    * Index 0 means no situation restriction; indexes 1 to 5 hold the labels Tipos gives for the
    * codes A, Q, V, T and S, and imprimirPressionado maps a selected label back to its code by
    * comparing against these same entries.
    */
   private static final String[] situacaoRecPag = new String[]{
      "Todos", Tipos.tipoSituacaoReceberPagar("A"), Tipos.tipoSituacaoReceberPagar("Q"),
      Tipos.tipoSituacaoReceberPagar("V"), Tipos.tipoSituacaoReceberPagar("T"), Tipos.tipoSituacaoReceberPagar("S")
    };
   /**
    * Index 0 allows both kinds; index 1 holds the label for code R, and any other selection is
    * treated as code P when the query is built.
    */
   private static final String[] tipoRecPag = new String[]{ "Todos", Tipos.tipoReceberPagar("R"), Tipos.tipoReceberPagar("P")};
   
   /**
    * Keys under which filters are registered and read back; the same keys also name the entries of
    * the parameter map sent to the report generator.
    */
   private static final String FILTRO_PLANO_CONTA       = "filtroPlanoConta";
   private static final String FILTRO_FILIAL_PLANO_CONTA = "filtroFilialPlanoConta";
   private static final String FILTRO_DATA_INICIAL      = "filtroDataInicial";
   private static final String FILTRO_DATA_FINAL        = "filtroDataFinal";
   private static final String FILTRO_VALOR_INICIAL     = "filtroValorInicial";
   private static final String FILTRO_VALOR_FINAL       = "filtroValorFinal";
   private static final String FILTRO_TIPO_PLANO        = "filtroTipoPlanoConta";
   private static final String FILTRO_USUARIO           = "filtroUsuario";
   private static final String FILTRO_ORIGEM            = "filtroOrigem";
   private static final String FILTRO_CAMPO_DATA        = "filtroData";
   private static final String FILTRO_ORDEM             = "filtroOrdem";
   private static final String FILTRO_SITUACAO          = "filtroSituacao";
   private static final String FILTRO_TIPO              = "filtroTipo";
   private static final String FILTRO_CONVENIO          = "filtroConvenio";
   private static final String FILTRO_ENTIDADE          = "filtroEntidade";
   private static final String FILTRO_PACIENTE          = "filtroPaciente";
    
   /**
    * Labels for the date-field combo, parallel to CAMPOSDATABANCORECPAG: index 2 ("Cadastro")
    * filters on rpg_datahora, index 4 ("Competência") on rpg_competencia.
    */
   private static final String[] CAMPOSDATARECPAG       = new String[] { "Vencimento", "Documento", "Cadastro", "Processamento", "Competência" };
   /**
    * Column names on the receberpagar table (alias rpg) that the date range is applied to;
    * prefixed with "rpg." when the condition is built.
    */
   private static final String[] CAMPOSDATABANCORECPAG  = new String[] { "rpg_vencimento", "rpg_datadocumento", "rpg_datahora", "rpg_dataprocessamento", "rpg_competencia" };   
    
   public static final int TIPO_RECEBERPAGAR = 0;
   public static final int TIPO_LANCAMENTO   = 1;
   
   /**
    * Field names the report configurator offers for the filial and plan-account part of the
    * layout; combined with camposRecPag and camposCadastros in the constructor.
    */
   private String[] camposRelatorio = ArraysUtil.concatenar(
           Constantes.CAMPOS_FILIAL, 
           new String[]{
            "reduzidoPlanoConta",
            "descricaoPlanoConta",
            "contaPlanoConta",
            "tipoPlanoConta",
            "apropriarPlanoConta",
            "filialPlanoConta",
            "nivelPlanoConta",
            "paiPlanoConta",
            "totalPlanoConta",
            "valorSomatorio",
            "totalPlanoContaComSinal",
            "valorSomatorioComSinal",
            "operacaoPlanoConta"
        });
    
    /**
     * Field names for title, settlement and cash-entry data; each one used in a layout needs a
     * matching key in the camposDisponiveis map built at print time to be selected.
     */
    private static final String[] camposRecPag = new String[]{"codigoReceberPagar",
        "dataVencimentoReceberPagar",
        "tipoReceberPagar",
        "tipoDocumentoReceberPagar",
        "numeroDocumentoReceberPagar",
        "parcelaReceberPagar",
        "dataDocumentoReceberPagar",
        "dataProcessamentoReceberPagar",
        "codigoSerieReceberPagar",
        "situacaoReceberPagar",
        "valorReceberPagar",
        "valorTotalReceberPagar",
        "valorReceberPagarPlanoComSinal",
        "valorReceberPagarPlano",
        "dataHoraReceberPagar",
        "codigoOrigemReceberPagar",
        "competenciaReceberPagar",
        "dataVencimentoLancamentoBaixa",
        "dataCompetenciaLancamentoBaixa",
        "dataConciliacaoLancamentoBaixa",
        "codigoBaixa",
        "situacaoLancamentoBaixa",
        "descricaoOrigemReceberPagar"
    };

    /**
     * Field names for the title's counterpart (patient, health plan or entity), resolved at print
     * time through COALESCE expressions over the three joined tables.
     */
    private static final String[] camposCadastros = new String[]{      
            "codigoCadastro",
            "fantasiaCadastro",
            "nomeSocialPaciente",
            "razaoSocialCadastro",
            "foneCadastro",
            "enderecoCadastro",
            "faxCadastro",
            "complementoCadastro",
            "cepCadastro",
            "numeroEnderecoCadastro",
            "codigoCidadeCadastro",
            "nomeCidadeCadastro",
            "tipoLogradouroCadastro"
      };
    
  /**
   * Registers the filters in display order, then the access and configuration module codes, then
   * the full list of layout field names.
   */
  public RelatorioReceberPagarOrigem() {
    montaBarraDescricao("Relatório de Receber/Pagar por Origem", "Movimentação de Títulos por origem financeira", "relatorios/rel_rec_pag_por_origem.jpg");
    
    // Makes the print button call imprimirPressionado on this instance.
    adicionaRelatorioListener(this);
    
    // Lookup filters take a key, a label, a table, a fixed condition, a mode, the columns to show,
    // their headers and widths; the returned column 0 (the code) is what imprimirPressionado
    // reads.
    adicionaItemFiltro(FILTRO_FILIAL_PLANO_CONTA, "Filial", "filiais_postocoleta", "", 1,
            new String[] {"fil_codigo", "fil_descricao"},
            new String[] {"Código", "Descrição"},
            new int[] { 70, 0});

    adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1,
            new String[] {"usr_codigo", "usr_nome"},
            new String[] {"Código", "Nome"},
            new int[] { 70, 0});

    // Origins, health plans and entities are listed only for the default filial, since their
    // lookups are restricted to fil_codigo = Variaveis.filialPadrao.
    adicionaItemFiltro(FILTRO_ORIGEM, "Origem", "origemplanocusto", "fil_codigo = "+Variaveis.filialPadrao, 1,
            new String[] {"opc_codigo", "opc_descricao", "opc_padrao"},
            new String[] {"Código", "Descrição", "Padrão"},
            new int[] { 70, 0, 50});
    
    adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = "+Variaveis.filialPadrao, 1,
            new String[] {"con_codigo", "con_fantasia"},
            new String[] {"Código", "Nome Fantasia"},
            new int[] { 70, 0});
    
    adicionaItemFiltro(FILTRO_ENTIDADE, "Entidade", "entidade", "fil_codigo = "+Variaveis.filialPadrao+" and ent_inativo = false", 1,
            new String[] {"ent_codigo", "ent_razaosocial"},
            new String[] {"Código", "Razão Social"},
            new int[] { 70, 0});
    
    // For filial types A or V the patient lookup shows code and name only; any other type adds the
    // social name column, with an extra width entry to keep the arrays aligned.
    if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {        
        adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2,
            new String[] {"pac_codigo", "pac_nome"},
            new String[] {"Código", "Nome"},
            new int[]{70, 0},
            false,
            new int[]{70, 0});
    } else {        
        adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2,
                new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"},
                new String[]{"Código", "Nome", "Nome Social"},
                new int[]{70, 0, 0},
                false,
                new int[]{70, 0, 0});
    }
            
    // The date-field combo decides which rpg column both date limits apply to; default index 0 is
    // Vencimento.
    adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATARECPAG, 0);

    adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
    adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

    // Value limits compare against rpg_valortotal, the title total, not the per-account split
    // value.
    adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 0);
    adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 0);
    
    adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", situacaoRecPag, 0);
    // Registered through a different method than the other combos; it is read back the same way
    // via getFiltroCombo.
    adicionaRetornaFiltroCombo(FILTRO_TIPO, "Tipo:", tipoRecPag, 0);
    adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

    setModuloConfigurar(getConfigurarAcesso());
    setModuloAcesso(getModuloAcesso());
    
    // Concatenates the three field lists so the configurator offers filial, plan-account, title
    // and counterpart fields together.
    setCamposConfigurador(ArraysUtil.concatenar(ArraysUtil.concatenar(camposRelatorio, camposRecPag), camposCadastros));
  }
  
 /**
  * Runs the whole print flow: load layout, validate filters, build and run the query, fill the
  * grid model, then open the preview; the statements opened here are closed in the finally block.
  */
 @Override
  public void imprimirPressionado() {
    // st is used for the layout lookup and st2 only to reach the connection for the prepared
    // statement; both are released together at the end.
    Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
    PreparedStatement ps = null;
    try {
      StringBuilder buf = new StringBuilder();
      
      // The module code from getModuloAcesso is the key of the stored layout, so a report with no
      // row under that code cannot print.
      buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
      
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      String layout = null;
      
      // Returning here skips the wait cursor, which has not been set yet, and re-enables the print
      // button so the user can retry.
      if (!rs.next()) {
        Funcoes.mensagem(this, "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
        return;
      }
      
      layout = rs.getString("rel_xml");
      
      // Column 0 of each selected filial row is its code; null means nothing was selected and the
      // query falls back to the default filial.
      String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_PLANO_CONTA, 0);
      
      // The report accepts at most one filial, so the IN list built later holds a single code.
      if (filiais != null && filiais.length > 1) {
        Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
        return;
      }
      
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
      // Each condition appended to where starts with " and ", because the string is placed after
      // the filial predicate of the WHERE clause.
      String where = "";
      // Holds the value bounds in the order their "?" placeholders are appended; this order
      // becomes parameter indexes 1, 2 when the prepared statement is bound.
      List<BigDecimal> valoresFiltro = new ArrayList<BigDecimal>();
      
      // tratamento de datas e valores
      if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
        where += " and cast(rpg."+CAMPOSDATABANCORECPAG[getFiltroComboIndice(FILTRO_CAMPO_DATA)]+" as date) >= '" + Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) + "' ";
      }

      // Both date bounds cast the chosen column to date, so a timestamp such as rpg_datahora on
      // the final day is still included.
      if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
        where += " and cast(rpg."+CAMPOSDATABANCORECPAG[getFiltroComboIndice(FILTRO_CAMPO_DATA)]+" as date) <= '" + Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + "' ";
      }
      
      // Value bounds are bound as parameters; with only the final value set, the list holds one
      // item and it binds to index 1.
      if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))) {
        where += " and rpg.rpg_valortotal >= ? ";
        valoresFiltro.add(new BigDecimal(getFiltroTexto(FILTRO_VALOR_INICIAL).trim()));
      }
      
      if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))) {
        where += " and rpg.rpg_valortotal <= ? ";
        valoresFiltro.add(new BigDecimal(getFiltroTexto(FILTRO_VALOR_FINAL).trim()));
      }
          
      // Selected users restrict titles to those users, but titles with no user recorded
      // (usr_codigo NULL) are always kept when this filter is active.
      String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
      
      if (usuario != null) {
        where += " and (rpg.usr_codigo in ("; 
        for (int i = 0; i < usuario.length; i++) {
          where += "'" + usuario[i] + "'";
          
          if (i < usuario.length - 1) {
            where += ", ";
          }
        }
        where += ") OR rpg.usr_codigo IS NULL) ";
      }

      String comboSituacao = getFiltroCombo(FILTRO_SITUACAO).toString();
      
      if (comboSituacao.equals(situacaoRecPag[0])) {
          where += " and rpg.rpg_situacao IN('A', 'Q', 'V', 'T', 'S') ";
      } else {
          where += " and rpg.rpg_situacao = '";
          
          if (comboSituacao.equals(situacaoRecPag[1])) {
              where += "A";
          } else if (comboSituacao.equals(situacaoRecPag[2])) {
              where += "Q";
          } else if (comboSituacao.equals(situacaoRecPag[3])) {
              where += "V";
          } else if (comboSituacao.equals(situacaoRecPag[4])) {
              where += "T";
          } else if (comboSituacao.equals(situacaoRecPag[5])) {
              where += "S";
          }
          
          where += "' ";
      }

      String comboTipo = getFiltroCombo(FILTRO_TIPO).toString();
      
      if (comboTipo.equals(tipoRecPag[0])) {
          where += " and rpg.rpg_tipo IN('R', 'P') ";
      }else {
          where += " and rpg.rpg_tipo = '";
          
          if (comboTipo.equals(tipoRecPag[1])) {
              where += "R";
          } else {
              where += "P";
          }
          
          where += "' ";
      }

      // Origin is taken from the split row (a.opc_codigo), so a title whose splits use several
      // origins only contributes its matching splits.
      String[] origem = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
      
      if (origem != null) {
        where += " and a.opc_codigo in (";
        
        for (int i = 0; i < origem.length; i++) {
          where += "'" + origem[i] + "'";
          
          if (i < origem.length - 1) {
            where += ", ";
          }
        }
        
        where += ")";
      }

      // Health plan, entity and patient selections are joined with OR into one parenthesized
      // group, so a title passes if it matches any of them; e.g. health plan 3 plus entity 7 gives
      // " and ( rpg.con_codigo in (3) or  rpg.ent_codigo in ('7')) ".
      StringBuilder bufCadastros = new StringBuilder();
      
      String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);      
      if (convenio != null) {
          bufCadastros.append(" rpg.con_codigo in (");          
          for (int j = 0; j < convenio.length; j++) {
              bufCadastros.append(convenio[j]);              
              if (j < convenio.length - 1) {
                  bufCadastros.append(", ");
              }
          }
          bufCadastros.append(")");
      }
      
      // A separator is added only when an earlier group was written, so the OR list never starts
      // with " or ".
      String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);      
      if (entidade != null) {
          if (bufCadastros.length() > 0) {
              bufCadastros.append(" or ");
          }
          bufCadastros.append(" rpg.ent_codigo in (");          
          for (int j = 0; j < entidade.length; j++) {
              bufCadastros.append("'");
              bufCadastros.append(entidade[j]);
              bufCadastros.append("'");
              if (j < entidade.length - 1) {
                  bufCadastros.append(", ");
              }
          }
          bufCadastros.append(")");
      }
      
      // Patients come from the advanced filter, read with its own getter but the same column 0 of
      // the selected rows.
      String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
      if (paciente != null) {
          if (bufCadastros.length() > 0) {
              bufCadastros.append(" or ");
          }
          bufCadastros.append(" rpg.pac_codigo in (");          
          for (int j = 0; j < paciente.length; j++) {
              bufCadastros.append(paciente[j]);              
              if (j < paciente.length - 1) {
                  bufCadastros.append(", ");
              }
          }
          bufCadastros.append(")");
      }
      
      // Nothing is added when no counterpart filter is set, leaving titles of every counterpart.
      if (bufCadastros.length() > 0) {
          where += " and (" + bufCadastros.toString() + ") ";
      }
      
      // FIM TRATAMENTO DE FILTROS
      
      HashMap<String,String> camposDisponiveis = new HashMap<String,String>();
      
      // Maps each layout field name to the SQL expression that produces it; only the entries the
      // layout uses are selected later.
      camposDisponiveis.put("reduzidoPlanoConta",         "a.plc_reduzido");
      camposDisponiveis.put("descricaoPlanoConta",        "a.plc_descricao");
      camposDisponiveis.put("contaPlanoConta",            "plc.plc_conta");
      camposDisponiveis.put("tipoPlanoConta",             "plc.plc_tipo");
      camposDisponiveis.put("apropriarPlanoConta",        "plc.plc_apropriar");
      camposDisponiveis.put("filialPlanoConta",           "a.fil_codigo");
      camposDisponiveis.put("nivelPlanoConta",            "plc.plc_nivel");
      camposDisponiveis.put("paiPlanoConta",              "plc.plc_pai");
      camposDisponiveis.put("operacaoPlanoConta",         "plc.plc_operacao");
      camposDisponiveis.put("dataHoraReceberPagar",       "rpg.rpg_datahora");
      camposDisponiveis.put("competenciaReceberPagar",    "rpg.rpg_competencia");
      camposDisponiveis.put("dataVencimentoReceberPagar", "rpg.rpg_vencimento");
      camposDisponiveis.put("codigoReceberPagar",         "rpg.rpg_codigo");
      camposDisponiveis.put("tipoReceberPagar",           "rpg.rpg_tipo");
      camposDisponiveis.put("tipoDocumentoReceberPagar",  "rpg.rpg_tipodocumento");
      camposDisponiveis.put("numeroDocumentoReceberPagar","rpg.rpg_numerodocumento");
      camposDisponiveis.put("parcelaReceberPagar",        "rpg.rpg_parcela");
      camposDisponiveis.put("dataDocumentoReceberPagar",  "rpg.rpg_datadocumento");
      camposDisponiveis.put("dataProcessamentoReceberPagar","rpg.rpg_dataprocessamento");
      camposDisponiveis.put("codigoSerieReceberPagar",    "rpg.ser_codigo");
      camposDisponiveis.put("situacaoReceberPagar",       "rpg.rpg_situacao");
      camposDisponiveis.put("codigoOrigemReceberPagar",   "opc.opc_codigo");
      camposDisponiveis.put("descricaoOrigemReceberPagar","opc.opc_descricao");
      camposDisponiveis.put("valorReceberPagar",          "rpg.rpg_valor");
      camposDisponiveis.put("valorTotalReceberPagar",     "rpg.rpg_valortotal"); 
      camposDisponiveis.put("valorReceberPagarPlano",     "a.rpl_valor");
      // Signed split value: positive when the plan account operation is 'A', negated otherwise,
      // matching the "Valor Plano" order expression.
      camposDisponiveis.put("valorReceberPagarPlanoComSinal", "CASE WHEN plc.plc_operacao = 'A' THEN a.rpl_valor ELSE a.rpl_valor * (-1) END");
      camposDisponiveis.put("tipoCadastro",               "rpg.rpg_tipocadastro");
      
      // Picks the counterpart code by rpg_tipocadastro: patient for 'P', health plan for 'O',
      // entity otherwise.
      String campoAux = "CASE WHEN rpg.rpg_tipocadastro = 'P' THEN rpg.pac_codigo "
                               + "WHEN rpg.rpg_tipocadastro = 'O' THEN rpg.con_codigo "
                               + "ELSE rpg.ent_codigo END";
      camposDisponiveis.put("codigoCadastro", campoAux);
      
      // Settlement and cash-entry fields come from left joins, so they are null for titles with no
      // settlement.
      camposDisponiveis.put("dataVencimentoLancamentoBaixa", "lcx.lcx_vencimento");
      camposDisponiveis.put("dataCompetenciaLancamentoBaixa", "lcx.lcx_competencia");
      camposDisponiveis.put("dataConciliacaoLancamentoBaixa", "lcx.lcx_conciliacao");
      camposDisponiveis.put("situacaoLancamentoBaixa",   "lcx.lcx_situacao");
      camposDisponiveis.put("codigoBaixa",   "bxa.bxa_codigo");
      
      // HashMap.put replaces the earlier value for the same key, so codigoCadastro is finally
      // selected through this COALESCE and not the CASE expression above.
      camposDisponiveis.put("codigoCadastro", "COALESCE(pac.pac_codigo, con.con_codigo, ent.ent_codigo)");
      camposDisponiveis.put("nomeSocialPaciente", "pac.pac_nomesocial");
      // COALESCE takes the first non-null in the order patient, health plan, entity; since only
      // the title's own counterpart joins, that table supplies the value.
      camposDisponiveis.put("fantasiaCadastro", "COALESCE(pac.pac_nome, con.con_fantasia, ent.ent_fantasia)");
      camposDisponiveis.put("razaoSocialCadastro", "COALESCE(pac.pac_nome, con.con_razao, ent.ent_razaosocial)");
      
      camposDisponiveis.put("foneCadastro", "COALESCE(pac.pac_fone, con.con_fone, ent.ent_fone)");
      camposDisponiveis.put("enderecoCadastro", "COALESCE(pac.pac_endereco, con.con_endereco, ent.ent_endereco)");
      camposDisponiveis.put("numeroEnderecoCadastro", "COALESCE(pac.pac_numeroendereco, con.con_numeroendereco, ent.ent_numeroendereco)");
      camposDisponiveis.put("tipoLogradouroCadastro", "COALESCE(pac.pac_tipologradouroendereco, con.con_tipologradouroendereco, ent.ent_tipologradouroendereco)");
      camposDisponiveis.put("faxCadastro", "COALESCE(pac.pac_fax, con.con_fax, ent.ent_fax)");
      camposDisponiveis.put("complementoCadastro", "COALESCE(pac.pac_complemento, con.con_complemento, ent.ent_complemento)");
      camposDisponiveis.put("cepCadastro", "COALESCE(pac.pac_cep, con.con_cep, ent.ent_cep)");
      camposDisponiveis.put("codigoCidadeCadastro", "COALESCE(pac.cid_codigo, con.cid_codigo, ent.cid_codigo)");
      // City names come from three separate aliases of cidades, one per counterpart type, so each
      // join can match its own city.
      camposDisponiveis.put("nomeCidadeCadastro", "COALESCE(cidpac.cid_nome, cidcon.cid_nome, cident.cid_nome)");
      
      // Adds the shared filial field expressions; any key equal to one above would be replaced by
      // the shared definition.
      camposDisponiveis.putAll(Constantes.MAPA_SELECT_FILIAL);
      
      // Keeps only the fields the layout references, so the select list grows and shrinks with the
      // layout.
      HashMap<String,String> camposUtilizados = Relatorio.getCamposBancoLayout(layout, camposDisponiveis, null);
      
      // Reuses the buffer that held the layout query to build the main query.
      buf.setLength(0);
      
      buf.append(" select ");
      buf.append(Relatorio.getFieldsSelect(camposUtilizados));
      // The driving table is the per-account split, so a title split over several accounts yields
      // one row per split.
      buf.append("  from receberpagarplanoconta a ");
      buf.append("  join planoconta plc on a.fil_codigo = plc.fil_codigo and a.plc_reduzido = plc.plc_reduzido ");
      buf.append("  join origemplanocusto opc on a.fil_codigo = opc.fil_codigo and a.opc_codigo = opc.opc_codigo ");
      buf.append("  join receberpagar rpg on a.fil_codigo = rpg.fil_codigo and a.rpg_codigo = rpg.rpg_codigo ");
      // Settlements and cash entries are left joined, so a title with several settlements or
      // entries repeats its split row once per match.
      buf.append("  left join baixareceberpagar brp on rpg.fil_codigo = brp.fil_codigo and rpg.rpg_codigo = brp.rpg_codigo ");
      // Settlements in situation 'E' are excluded inside the join condition, which keeps the title
      // row and leaves the settlement columns null instead of dropping it.
      buf.append(" \tleft join baixa bxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo and bxa.bxa_situacao <> '").append("E").append("' ");
      buf.append(" \tleft join baixalanctocaixa blc on bxa.fil_codigo = blc.fil_codigo and bxa.bxa_codigo = blc.bxa_codigo ");
      buf.append(" \tleft join lanctocaixa lcx on blc.fil_codigo = lcx.fil_codigo and blc.lcx_codigo = lcx.lcx_codigo and blc.est_codigo = lcx.est_codigo ");
      buf.append("  left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo ");
      buf.append("  left join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
      buf.append("  left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo ");
      buf.append("  left join cidades cidcon on con.fil_codigo = cidcon.fil_codigo and con.cid_codigo = cidcon.cid_codigo ");
      buf.append("  left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo ");
      buf.append("  left join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");
      // Filial, filial city and neighbourhood joins back the shared filial fields from
      // Constantes.MAPA_SELECT_FILIAL.
      buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
          + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
      
      buf.append("where a.fil_codigo ");
      
      // With a selection the filial goes into an IN list; without one it is fixed to the default
      // filial, so the query is always limited to one filial.
      if (filiais != null && filiais.length != 0) {
        buf.append(" in (");
        
        for (int i = 0; i < filiais.length; i++) {
          buf.append(filiais[i]);
          
          if (i < filiais.length - 1) {
            buf.append(", ");
          }
        }
        
        buf.append(")");
      } else {
        buf.append(" = ").append(Variaveis.filialPadrao);
      }
      
      // Appends the collected conditions; an empty where leaves only the filial predicate.
      buf.append(where);
      
      // sempre agrupa por origem antes da ordem escolhida
      buf.append(" order by opc.opc_codigo, ");
      
      // The order combo index selects the matching entry of camposOrdemRecPag, with rpg_codigo
      // appended so equal keys still sort by title code.
      int indice = getFiltroComboIndice(FILTRO_ORDEM);
      
      buf.append(camposOrdemRecPag[indice]).append(", rpg.rpg_codigo ");
      
      // Fixes the column order from the map's key iteration; the grid model columns and every
      // values array below use this same order.
      String[] listaCamposUtilizados = new String[camposUtilizados.size()];     
      Iterator it = camposUtilizados.keySet().iterator();      
      int i = 0;
      
      while (it.hasNext()) {
          listaCamposUtilizados[i] = it.next().toString();          
          i++;
      }
      
      // The grid model receives the field names as column names, which the layout uses to find its
      // data.
      ModeloGridTable modeloDados = new ModeloGridTable(listaCamposUtilizados);
      
      // The prepared statement comes from st2's connection; the value bounds are bound in the
      // order they were collected.
      ps = st2.getConnection().prepareStatement(buf.toString());
      for (int k = 0; k < valoresFiltro.size(); k++) {
        ps.setBigDecimal(k + 1, valoresFiltro.get(k));
      }
      rs = ps.executeQuery();

      // The first next() consumes the first row, so the loop below is a do-while to include it;
      // returning here also resets the cursor, because a return inside the try skips the reset
      // after the finally block.
      if (!rs.next()) {
        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
        setCursor(Cursor.getDefaultCursor());
        return;
      }

      Object[] valores;
      int indiceCampo;
      String nomeCampo;
      
      // Each row is read by field name, which relies on the select list aliasing every expression
      // with its field name.
      do {
          valores = new Object[listaCamposUtilizados.length];
          for (indiceCampo = 0; indiceCampo < listaCamposUtilizados.length; indiceCampo++) {
              nomeCampo = listaCamposUtilizados[indiceCampo];
              // Code columns for situations and types are passed through the matching Tipos method
              // before being stored; all other fields are copied as returned by the driver.
              if (nomeCampo.equalsIgnoreCase("situacaoLancamentoBaixa")) {
                  valores[indiceCampo] = Tipos.tipoSituacaoLancamento(rs.getString("situacaoLancamentoBaixa"));
                  
              } else if (nomeCampo.equalsIgnoreCase("tipoDocumentoReceberPagar")) {
                  valores[indiceCampo] = Tipos.tipoDocumento(rs.getString("tipoDocumentoReceberPagar"));
                  
              } else if (nomeCampo.equalsIgnoreCase("tipoReceberPagar")) {
                  valores[indiceCampo] = Tipos.tipoReceberPagar(rs.getString("tipoReceberPagar"));
                  
              } else if (nomeCampo.equalsIgnoreCase("tipoPlanoConta")) {
                  valores[indiceCampo] = Tipos.tipoPlanoContas(rs.getString("tipoPlanoConta"));
                  
              } else if (nomeCampo.equalsIgnoreCase("situacaoReceberPagar")) {
                  valores[indiceCampo] = Tipos.tipoSituacaoReceberPagar(rs.getString("situacaoReceberPagar"));
                  
              } else {
                  valores[indiceCampo] = rs.getObject(listaCamposUtilizados[indiceCampo]);
              }
          }
          modeloDados.addLine(valores);
          
      } while (rs.next());

      // The generator prints to the printer named in the local parameter impressoraRelatorio and
      // renders its preview inside panelCentro.
      Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
      gerador.setPai(panelCentro);

      gerador.setPreVisualizar(true);
      gerador.setZoomPreVisualizar(1.0f);

      // Closing the preview clears the panel and re-enables the print button, since on success the
      // button stays disabled until then.
      gerador.setAcaoFechar(new Runnable() {
        @Override
        public void run() {
          panelCentro.removeAll();
          panelCentro.repaint();
          habilitaBotaoImprimir(true);
        }
      });

      // Parameters carry filter values to the layout for display; they do not affect the data
      // already in the model.
      Map<String, Object> parametros = new HashMap<String, Object>();
      parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
      parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
      parametros.put(FILTRO_VALOR_INICIAL, getFiltroDecimal(FILTRO_VALOR_INICIAL));
      parametros.put(FILTRO_VALOR_FINAL, getFiltroDecimal(FILTRO_VALOR_FINAL));
      parametros.put(FILTRO_TIPO_PLANO, getFiltroCombo(FILTRO_TIPO_PLANO));

      parametros.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
      parametros.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO) == null ? "Todos" : getFiltroCombo(FILTRO_SITUACAO));      
      parametros.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO) == null ? "Todos" : getFiltroCombo(FILTRO_TIPO));
      parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

      // The buffer is cleared before each list so every parameter holds only its own
      // comma-separated codes, or an empty string when nothing was selected.
      buf.delete(0, buf.length());        
      if (entidade != null) {            
          for (int i1 = 0; i1 < entidade.length; i1++) {
                buf.append(entidade[i1]);
                if (i1 < entidade.length - 1) {
                    buf.append(", ");
                }
            }
      }
      parametros.put(FILTRO_ENTIDADE, buf.toString());
      
      buf.delete(0, buf.length());        
      if (paciente != null) {            
          for (int i1 = 0; i1 < paciente.length; i1++) {
                buf.append(paciente[i1]);
                if (i1 < paciente.length - 1) {
                    buf.append(", ");
                }
            }
      }
      parametros.put(FILTRO_PACIENTE, buf.toString());

      buf.delete(0, buf.length());
      if (convenio != null) {
          for (int i1 = 0; i1 < convenio.length; i1++) {
              buf.append(convenio[i1]);
              if (i1 < convenio.length - 1) {
                  buf.append(", ");
              }
          }
      }
      parametros.put(FILTRO_CONVENIO, buf.toString());
      
      buf.delete(0, buf.length());
      // Unlike the other lists, no selection shows the default filial, matching the filial the
      // query actually used.
      if (filiais != null) {
          for (int i1 = 0; i1 < filiais.length; i1++) {
              buf.append(filiais[i1]);
              if (i1 < filiais.length - 1) {
                  buf.append(", ");
              }
          }
      } else {
          buf.append(Variaveis.filialPadrao);
      }
      parametros.put(FILTRO_FILIAL_PLANO_CONTA, buf.toString());

      buf.delete(0, buf.length());
      if (usuario != null) {
          for (int i1 = 0; i1 < usuario.length; i1++) {
              buf.append(usuario[i1]);
              if (i1 < usuario.length - 1) {
                  buf.append(", ");
              }
          }
      }
      parametros.put(FILTRO_USUARIO, buf.toString());

      buf.delete(0, buf.length());
      if (origem != null) {
          for (int i1 = 0; i1 < origem.length; i1++) {
              buf.append(origem[i1]);
              if (i1 < origem.length - 1) {
                  buf.append(", ");
              }
          }
      }
      parametros.put(FILTRO_ORIGEM, buf.toString());

      // Renders the layout with the filled model and parameters.
      gerador.executar(layout, modeloDados, parametros);

      // Revalidates the panel so the preview added by the generator is laid out and shown.
      panelCentro.revalidate();
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      habilitaBotaoImprimir(true);
    } finally {
      // The prepared statement is closed on its own before the shared statements, and an error on
      // that close is ignored.
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException ex) {
        }
      }
      Conexao.fecharStatement(st, st2);
    }

    // Reached after success or after an exception; the early returns inside the try do not get
    // here.
    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Static so the module code can be read without an instance; it is also the rel_codigo used to
   * load the layout.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0851800300");
  }

  /**
   * Code registered as the configuration module in the constructor.
   */
  public long getConfigurarAcesso() {
    return Long.parseLong("0851800301");
  }
}
