package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Dados;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.configurador.componente.Externo;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.digitacao.componente.ExpressaoDigitacao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.resultados.DadosConferenciaAutomatica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.Component;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExameUtil {
  /**
   * Decides whether a typed result passes automatic conference for the calculation type in media.
   * Any non-empty reason is written back to media, and media also receives the matched
   * normal-value range and field name.
   */
  private static boolean validaResultadoTipoCalculo(Component comp, BigDecimal valorResultado, DadosConferenciaAutomatica media, Componente componente) {
    String motivo = "";
    String valores = "";
    boolean isValidado = false;
    // If any of these four values is missing, the range check cannot run, so control falls to the
    // final else branch.
    boolean isNull = media == null || media.getMediaSubtracaoPercentualVariacao() == null || media.getMediaAcrescimoPercentualVariacao() == null || media.getMedia() == null;
    // Fields and expressions whose owner is not set to "sim" for automatic conference count as
    // validated without any check.
    if (comp instanceof CampoDigitacao && ((CampoDigitacao)comp).getDono() instanceof Campo && !((Campo)((CampoDigitacao)comp).getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim")) {
      motivo = "Campo não configurado para validação automática.";
      isValidado = true;
    } else if (comp instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)comp).getDono() instanceof Expressao && !((Expressao)((ExpressaoDigitacao)comp).getDono()).getConferenciaAutomatica().equalsIgnoreCase("sim")) {
      motivo = "Campo não configurado para validação automática.";
      isValidado = true;
    } else if (!isNull && (media.getTipoCalculo().equalsIgnoreCase("Média") || media.getTipoCalculo().equalsIgnoreCase("Valores normais ou média") || media.getTipoCalculo().equalsIgnoreCase("Valores normais e média")))
    {
      // Both bounds are truncated to the mask's decimals before comparing, and both comparisons
      // are inclusive. With scale 2, a lower bound of 3.219 becomes 3.21, so 3.215 passes.
      int scale = calcularScalePelaMascara(componente);

      boolean isMedia = valorResultado.doubleValue() >= media.getMediaSubtracaoPercentualVariacao().setScale(scale, BigDecimal.ROUND_DOWN).doubleValue() && valorResultado.doubleValue() <= media.getMediaAcrescimoPercentualVariacao().setScale(scale, BigDecimal.ROUND_DOWN).doubleValue();
      boolean isValoresNormais = false; 
      if (!isMedia) {
        if (!Funcoes.textoVazio(media.getValoresNormais())){
          // The text must read "min a max" with a comma or dot as the decimal mark. For example,
          // "3,5 a 7,2" gives 3.5 and 7.2, and the comparison is strict at both ends. If there is
          // no "a", substring throws.
          int index = media.getValoresNormais().indexOf("a");
          String minAbsurdo = media.getValoresNormais().substring(0, index).trim().replace(",", ".");
          String maxAbsurdo = media.getValoresNormais().substring(index + 1).trim().replace(",", ".");
          
          if (valorResultado.doubleValue() > Double.parseDouble(minAbsurdo) && valorResultado.doubleValue() < Double.parseDouble(maxAbsurdo)) {
            isValoresNormais = true;
          }
        }
      }
      
      // For typed fields and expressions, the component's own check replaces the result of the
      // text range parsed above.
      if (comp instanceof CampoDigitacao && ((CampoDigitacao)comp).getDono() instanceof Campo) {
        CampoDigitacao campo = (CampoDigitacao)comp;
        isValoresNormais = campo.validarValoresConferenciaAutomatica();
      } else if (comp instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)comp).getDono() instanceof Expressao) {
        ExpressaoDigitacao expressao = (ExpressaoDigitacao)comp;
        isValoresNormais = expressao.validarValoresConferenciaAutomatica();
      }
      
      // The matched range and field name are copied into media so the conference data shows which
      // range the value fell in.
      if (isValoresNormais) {
        if (comp instanceof CampoDigitacao && ((CampoDigitacao)comp).getDono() instanceof Campo) {
          CampoDigitacao campo = (CampoDigitacao)comp;
          valores = campo.getValoresNormais();
          media.setValoresNormais(valores);
          media.setCampo(campo.getNome());          
        } else if (comp instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)comp).getDono() instanceof Expressao) {
          ExpressaoDigitacao expressao = (ExpressaoDigitacao)comp;
          valores = expressao.getValoresNormais();
          media.setValoresNormais(valores);
          media.setCampo(expressao.getNome());                  
        }
      }
      // The missing-range reason only applies to types that use normal values, not to plain
      // "Média".
      if (!isMedia && !media.getTipoCalculo().equalsIgnoreCase("Média") && Funcoes.textoVazio(media.getValoresNormais())) {
        motivo = "Não foi possível conferir automaticamente, pois não existe valores normais configurados.\n";
      }

      // Any other calculation type leaves isValidado false.
      if (media.getTipoCalculo().equalsIgnoreCase("Valores normais e média")) {
        isValidado = isMedia && isValoresNormais;
      } else if (media.getTipoCalculo().equalsIgnoreCase("Valores normais ou média")) {
        isValidado = isMedia || isValoresNormais;
      } else if (media.getTipoCalculo().equalsIgnoreCase("Média")) {
        isValidado = isMedia;
      }      

      // Reasons accumulate with line breaks, so one result can report both the variation and the
      // normal-range failure.
      if (!isMedia && !isValidado && !media.getTipoCalculo().equals("Valores normais")) {
        motivo = motivo.concat("Não foi possível conferir automaticamente, pois o valor digitado está fora da variação permitida.\n");
      }
      if (!isValoresNormais && !isValidado && !media.getTipoCalculo().equals("Média")) {
        motivo = motivo.concat("Não foi possível conferir automaticamente, pois o valor digitado está fora da faixa de valores normais.");
      }
    } else {
      // Reached for "Valores normais", or for "Valores normais ou média" when no mean exists, so
      // only the normal range decides.
      if (media.getTipoCalculo().equalsIgnoreCase("Valores normais") || media.getMedia() == null && media.getTipoCalculo().equalsIgnoreCase("Valores normais ou média")) {
        isValidado = false;
        if (comp instanceof CampoDigitacao && ((CampoDigitacao)comp).getDono() instanceof Campo) {
          CampoDigitacao campo = (CampoDigitacao)comp;
          isValidado = campo.validarValoresConferenciaAutomatica();
        } else if (comp instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)comp).getDono() instanceof Expressao) {
          ExpressaoDigitacao expressao = (ExpressaoDigitacao)comp;
          isValidado = expressao.validarValoresConferenciaAutomatica();
        }        
        if (isValidado) {
          if (comp instanceof CampoDigitacao && ((CampoDigitacao)comp).getDono() instanceof Campo) {
            CampoDigitacao campo = (CampoDigitacao)comp;
            valores = campo.getValoresNormais();
            media.setValoresNormais(valores);
            media.setCampo(campo.getNome());          
          } else if (comp instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)comp).getDono() instanceof Expressao) {
            ExpressaoDigitacao expressao = (ExpressaoDigitacao)comp;
            valores = expressao.getValoresNormais();
            media.setValoresNormais(valores);
            media.setCampo(expressao.getNome());                  
          }
        }

        // This assigns rather than appends, so any earlier reason is replaced.
        if (Funcoes.textoVazio(media.getValoresNormais())) {
          motivo = "Não foi possível conferir automaticamente, pois não existe valores normais configurados.\n";
        }
        if (!isValidado && !Funcoes.textoVazio(media.getValoresNormais())) {
          motivo = motivo.concat("Não foi possível conferir automaticamente, pois o valor digitado está fora da faixa de valores normais.");
        }
      } else {
        // "Desativada" or incomplete conference data returns false without recording a reason.
        if (isNull || media.getTipoCalculo().equalsIgnoreCase("Desativada"))
        {
          return false;
        }
      }
    } 
    
    // Only a non-empty reason is written, so an empty one never clears a reason already stored in
    // media.
    if (!Funcoes.textoVazio(motivo)) {
      media.setMotivo(motivo);
    }
      
    return isValidado;
  }

  /**
   * Builds the components in the result XML, keyed by lower-cased name. Each class is instantiated
   * from its "tipo" text. Types other than these four are skipped, and a later duplicate name
   * overwrites an earlier one.
   */
  public static Map<String, Componente> getComponents(String xmlResultado) {
    Map<String, Componente> campos = new HashMap<>();
    String atributos = StringUtil.getValor(xmlResultado, "exame");
    StringUtil.getValor(atributos, "tipo");
    StringUtil.getValor(xmlResultado, "parametros");
    try {
      for (String item : StringUtil.getListValores(xmlResultado, "componente")) {
        Componente c = (Componente)Class.forName(StringUtil.getValor(item, "tipo")).newInstance();
        c.setAtributos(StringUtil.getValor(item, "atributos"));
        if (c instanceof Campo) {
          Campo compVlr = (Campo)c;
          campos.put(compVlr.getNome().toLowerCase(), compVlr);
        } else if (c instanceof Dados) {
          Dados compVlr = (Dados)c;
          campos.put(compVlr.getNome().toLowerCase(), compVlr);
        } else if (c instanceof Expressao) {
          Expressao compVlr = (Expressao)c;
          campos.put(compVlr.getNome().toLowerCase(), compVlr);
        } else if (c instanceof Externo) {
          Externo compVlr = (Externo)c;
          campos.put(compVlr.getNome().toLowerCase(), compVlr);
        } 
      } 
    } catch (Exception e) {
      // Any failure empties the whole map, so callers get either every component or none.
      campos.clear();
    }  
    return campos;
  }
  
  /**
   * True as soon as any Campo or Expressao behind a component reports a changed value. A null
   * result gives false.
   */
  public static boolean possuiCamposForaDaReferencia(Resultado resultado) {
    if (resultado != null) {
      for (Component c : resultado.getComponentes()) {
        if ((c instanceof TextoEstatico && ((TextoEstatico)c).getDono() instanceof Campo && ((Campo)((TextoEstatico)c).getDono()).valorAlterado()) || (c instanceof CampoDigitacao && ((CampoDigitacao)c).getDono() instanceof Campo && ((Campo)((CampoDigitacao)c).getDono()).valorAlterado()) || (c instanceof ExpressaoDigitacao && ((ExpressaoDigitacao)c).getDono() instanceof Expressao && ((Expressao)((ExpressaoDigitacao)c).getDono()).valorAlterado())) {
          return true;
        }
      } 
    }
    return false;
  }
  
  public static String getParametrosLayoutExame(String xmlResultado) {
    StringUtil.getValor(xmlResultado, "exame");
    String parametros = StringUtil.getValor(xmlResultado, "parametros");
    // An empty parameters section is returned as null, not as an empty string.
    return !Funcoes.textoVazio(parametros) ? parametros : null;
  }
  
  /**
   * A null value becomes the SQL literal null. Otherwise the value must parse as a long, which
   * throws on non-digits and drops leading zeros: " 007" becomes "7".
   */
  private static String numeroDB(String valor) {
    return valor == null ? "null" : String.valueOf(Long.parseLong(valor.trim()));
  }

  private static void atualizaMetodoExamesControle(Statement st, Registro r) throws SQLException {
    // Without a method code there is nothing to set.
    if (Funcoes.textoVazio(r.getString("met_codigo"))) {
      return;
    }
    StringBuilder buf = new StringBuilder();
    buf.append("update examescontrole set met_codigo = ").append(r.getString("met_codigo"));
    buf.append(" where fil_codigo = ").append(r.getString("fil_codigo"));
    buf.append(" and req_codigo = ").append(r.getString("req_codigo"));
    buf.append(" and pac_codigo = ").append(r.getString("pac_codigo"));
    buf.append(" and exa_codigo = '").append(StringUtil.textoDB(r.getString("exa_codigo"))).append("'");
    buf.append(" and mco_codigo = ").append(r.getString("mco_codigo"));
    // Only rows that have no method yet are targeted, so an existing method is kept.
    buf.append(" and met_codigo is null ");
  }
  
  /**
   * True if some row belongs to requisicaoPai and has no codigoguiapai of its own.
   */
  private static boolean temResultadoGuiaPai(Integer requisicaoPai, ModeloResultSet rs) {
    if (rs != null && requisicaoPai != null) {
      for (int i = 0; i < rs.getRowCount(); i++) {
        Registro r = rs.getRegistro(i);
        if (!r.nulo("req_codigo") && 
          r.getInt("req_codigo") == requisicaoPai.intValue() && 
          r.nulo("codigoguiapai")) {
          return true;
        }
      } 
    }
    return false;
  }

  /**
   * Moves the billing rows of an exam/material to a new exam/material. Rows where it is the parent
   * exam are moved first, then rows where it is the child. Invoices with a cancellation date are
   * left out.
   */
  public static void trocarExameFaturamento(Statement st, String filial, String requisicao, String exame, String material, String novoExame, String novoMaterial) throws Exception {    
    StringBuilder buf = new StringBuilder();
    // The updates are collected and run only after both selects, because executing on the same
    // Statement closes the ResultSet still being read.
    ArrayList<String> comandosParaExecutar = new ArrayList<String>();
    //-- Pegar os dados do exame da requisicao que foi solicitado
    buf.append("select a.fat_codigo, a.fil_kodigo, a.exa_codigo, a.mco_codigo from faturaexamerequisicao a ");
    buf.append("left join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
    buf.append(" where a.fil_codigo = ").append(numeroDB(filial));
    buf.append(" and a.req_codigo = ").append(numeroDB(requisicao));
    buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(exame)).append("'");
    buf.append(" and a.mco_codigo = ").append(numeroDB(material));
    buf.append(" and b.fat_datacancelamento is null ");
    ResultSet rs = Conexao.executeQuery(st, buf);
    while (rs.next()) {
      buf.setLength(0);
      buf.append("update faturaexamerequisicao set ");
      buf.append("exa_codigo = '").append(StringUtil.textoDB(novoExame)).append("', ");
      buf.append("mco_codigo = ").append(numeroDB(novoMaterial));
      buf.append(" where fil_codigo = ").append(numeroDB(filial));
      // Each update targets the exact row the select returned, using its invoice keys.
      buf.append(" and fil_kodigo = ").append(StringUtil.textoDB(rs.getString("fil_kodigo")));
      buf.append(" and fat_codigo = ").append(StringUtil.textoDB(rs.getString("fat_codigo")));
      buf.append(" and req_codigo = ").append(numeroDB(requisicao));
      buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("'");
      buf.append(" and mco_codigo = ").append(rs.getString("mco_codigo"));
      comandosParaExecutar.add(buf.toString());
    }
    
    //-- Pegar os dados do exame da requisicao que o exame solicitado e o filho
    buf.setLength(0);
    buf.append("select a.fat_codigo, a.fil_kodigo, a.exa_codigo, a.mco_codigo from faturaexamerequisicao a ");
    buf.append("left join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
    buf.append(" where a.fil_codigo = ").append(numeroDB(filial));
    buf.append(" and a.req_codigo = ").append(numeroDB(requisicao));
    buf.append(" and a.exa_codfilho = '").append(StringUtil.textoDB(exame)).append("'");
    buf.append(" and a.mco_codfilho = ").append(numeroDB(material));
    buf.append(" and b.fat_datacancelamento is null ");
    rs = Conexao.executeQuery(st, buf);
    while (rs.next()) {
      buf.setLength(0);
      buf.append("update faturaexamerequisicao set ");
      buf.append("exa_codfilho = '").append(StringUtil.textoDB(novoExame)).append("', ");
      buf.append("mco_codfilho = ").append(numeroDB(novoMaterial));
      buf.append(" where fil_codigo = ").append(numeroDB(filial));
      buf.append(" and fil_kodigo = ").append(StringUtil.textoDB(rs.getString("fil_kodigo")));
      buf.append(" and fat_codigo = ").append(StringUtil.textoDB(rs.getString("fat_codigo")));
      buf.append(" and req_codigo = ").append(numeroDB(requisicao));
      buf.append(" and exa_codfilho = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("'");
      buf.append(" and mco_codfilho = ").append(rs.getString("mco_codigo"));
      comandosParaExecutar.add(buf.toString());
    }

    // All updates go through Conexao.executeUpdate with the branch code.
    if (comandosParaExecutar.size() > 0) {
      for (String s : comandosParaExecutar) {
        Conexao.executeUpdate(StringUtil.textoDB(filial), st, s);
      }
    }
  }

  /**
   * Metodo responsavel por retornar o codigo da fatura do exame/material especifico
   * caso o mesmo nao exista retorna -1
   */
  public static int getCodigoFatura(String filial, String requisicao, String exame, String material) throws Exception {
    Statement st = Conexao.getStatement();
    StringBuilder buf = new StringBuilder();
    int retorno = -1;
    try {
      buf.append("select a.fat_codigo from faturaexamerequisicao a ");
      buf.append("left join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
      buf.append("where a.fil_codigo = ");
      buf.append(numeroDB(filial));
      buf.append(" and a.req_codigo = ");
      buf.append(numeroDB(requisicao));
      buf.append(" and a.exa_codigo = '");
      buf.append(StringUtil.textoDB(exame));
      buf.append("' and a.mco_codigo = ");
      buf.append(numeroDB(material));
      buf.append(" and b.fat_datacancelamento is null ");
      ResultSet rs = Conexao.executeQuery(st, buf);
      boolean faturaLocalizada = rs.next();

      //-- Procurar como filho somente se nao for localizado como pai
      if (!faturaLocalizada) {
        buf.delete(0, buf.length());
        buf.append("select a.fat_codigo, a.exa_codigo from faturaexamerequisicao a ");
        buf.append("left join fatura b on a.fil_codigo = b.fil_codigo and a.fat_codigo = b.fat_codigo ");
        buf.append("where a.fil_kodigo = ");
        buf.append(numeroDB(filial));
        buf.append(" and a.req_codigo = ");
        buf.append(numeroDB(requisicao));
        buf.append(" and a.exa_codfilho = '");
        buf.append(StringUtil.textoDB(exame));
        buf.append("' and a.mco_codfilho = ");
        buf.append(numeroDB(material));
        buf.append(" and b.fat_datacancelamento is null ");
        rs = Conexao.executeQuery(st, buf);
        faturaLocalizada = rs.next();
      }
      if (faturaLocalizada) {
        retorno = rs.getInt("fat_codigo");
      }
    } catch (Exception e) {
      try {
        Conexao.anulaSQL();
      } catch (Exception ee) {
      }
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "getCodigoFatura (1384)");
    }
    // The statement is closed whether or not the lookup failed.
    Conexao.fecharStatement(st);
    return retorno;
  }

  /**
   * Metodo responsavel por pegar o modelo para exportar o resultado em TEXTO no relacionamento EXAME/MATERIAL que estiver de acordo com o range de idade e tipo
   * 
   * @param filial codigo da filial
   * @param idade idade do paciente
   * @param tipoIdade tipo da idade do paciente
   * @param layout codigo do layout
   * @param exame codigo do exame
   * @param codigoMaterial codigo do material
   * @param codigoMetodo codigo do metodo
   * 
   * @return String com o modelo de exportacao , no caso do mesmo nao existir , retorna uma String vazia 
   */
  public static String pegaRelacionamentoExportaTextoIdade(String filial, int idade, String tipoIdade, String layout, String exame, int codigoMaterial, String codigoMetodo) {
    // This overload owns its statement and closes it even when the lookup throws.
    Statement st = Conexao.getStatement();
    String modelo = "";
    try {
      modelo = pegaRelacionamentoExportaTextoIdade(filial, idade, tipoIdade, layout, exame, codigoMaterial, codigoMetodo, st);
    } finally {
      Conexao.fecharStatement(st);
    }    
    return modelo;
  }
  
  /**
   * Metodo responsavel por pegar o modelo para exportar o resultado em TEXTO no relacionamento EXAME/MATERIAL que estiver de acordo com o range de idade e tipo
   * 
   * @param filial codigo da filial
   * @param idade idade do paciente
   * @param tipoIdade tipo da idade do paciente
   * @param layout codigo do layout
   * @param exame codigo do exame
   * @param codigoMaterial codigo do material
   * @param codigoMetodo codigo do metodo
   * @param st statement que sera utilizado para a pesquisa
   * 
   * @return String com o modelo de exportacao , no caso do mesmo nao existir , retorna uma String vazia 
   */
  public static String pegaRelacionamentoExportaTextoIdade(String filial, int idade, String tipoIdade, String layout, String exame, int codigoMaterial, String codigoMetodo, Statement st) {
    // A null branch is accepted and becomes the SQL literal null. Any other branch must be an
    // integer, or "" is returned without querying.
    String retorno = "";
    if (st != null && (filial == null || StringUtil.validaInteiro(filial))) {
      int linha = 0;
      // A non-integer layout becomes -1, so only default rows can be picked.
      int codLay = StringUtil.validaInteiro(layout)?Integer.parseInt(layout):-1;
      StringBuilder buf = new StringBuilder("select b.lay_codigo, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, b.ela_padrao, ");
      buf.append("c.elm_exportartexto ");
      buf.append("from examematcoleta a ");
      buf.append("join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
      buf.append("left join examelayoutmetodo c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo and ");
      buf.append(" b.mco_codigo = c.mco_codigo and b.ela_idadeini = c.ela_idadeini and b.ela_idadefim = c.ela_idadefim and ");
      buf.append(" b.ela_idadeinitipo = c.ela_idadeinitipo and b.ela_idadefimtipo = c.ela_idadefimtipo and ");
      buf.append(" b.lay_codigo = c.lay_codigo ");
      buf.append("where a.fil_codigo = ");
      buf.append(numeroDB(filial));
      buf.append(" and upper(a.exa_codigo) = upper('");
      buf.append(StringUtil.textoDB(exame));
      buf.append("') and a.mco_codigo = ");
      buf.append(codigoMaterial);
      // The method filter is added only for numeric codes. Otherwise every method's row is
      // considered.
      if (Funcoes.isNumeric(codigoMetodo)) {
        buf.append(" and c.met_codigo = ").append(codigoMetodo); 
      }
      // Default rows sort first, so the first default row is the fallback when no age profile
      // matches.
      buf.append(" order by b.ela_padrao desc ");
      ResultSet rs = null;
      try {
        rs = st.executeQuery(buf.toString());
        boolean continuar = rs.next();
        while (continuar) {
          /**
           * verificando o registro padrao
           * verificando se tem algum perfil que se enquadra na idade do paciente
           */
          boolean padrao = rs.getBoolean("ela_padrao");
          int idIni = rs.getInt("ela_idadeini");
          int idFin = rs.getInt("ela_idadefim");
          String tpIni = rs.getString("ela_idadeinitipo");
          String tpFin = rs.getString("ela_idadefimtipo");
          // A row whose age interval covers the patient wins immediately and ends the scan.
          boolean interValido = codLay == rs.getInt("lay_codigo") && intervaloValido(idIni, idFin, tpIni, tpFin, tipoIdade, idade);
          // A 0-to-0 range for the layout applies to every age. It replaces the default, but a
          // later interval match still overrides it.
          boolean idadeZero = codLay == rs.getInt("lay_codigo") && idIni == 0 && idFin == 0;
          if ((padrao && linha == 0) || idadeZero || interValido) {
            // Only the row number is kept here. The row is read again through absolute, which
            // needs a scrollable ResultSet.
            linha = rs.getRow();
            if (interValido) {
              continuar = false;
              break;
            }
          }
          continuar = continuar?rs.next():continuar;
        }
        // When no row qualified, the empty string is returned.
        if (linha > 0) {
          rs.absolute(linha);
          retorno = rs.getString("elm_exportartexto");
        }          
      } catch (Exception ee) {
        ee.printStackTrace();
      } finally {
        DBUtil.fecharResultSet(rs);
      }
    }
    return retorno;
  }  
}
