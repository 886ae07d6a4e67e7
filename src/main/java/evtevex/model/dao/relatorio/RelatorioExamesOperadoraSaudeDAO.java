/*
 * Builds a report of the default branch's exams, with their collection materials, methods, result
 * layouts and the health-plan integration tags in their export text, and returns it as a grid
 * model. getConsultaRelatorio first calls getSelect, which rebuilds the static camposUtilizados
 * map (column alias to SQL expression) and returns the FROM, WHERE and ORDER BY text, kept in the
 * static LIGACOES. The select list is then built from that map, so getSelect must run before
 * Relatorio.getFieldsSelect reads it. Each result row becomes an Object array. Some columns fire
 * extra per-row queries through MetodologiaService and the two getDescricao methods.
 */
package evtevex.model.dao.relatorio;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.service.cadastro.exame.MetodologiaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RelatorioExamesOperadoraSaudeDAO {

    /**
     * Alias-to-expression map shared by every instance; getSelect replaces it on each call and
     * getConsultaRelatorio reads it right after, so two reports built at once would overwrite each
     * other's map.
     */
    private static HashMap<String, String> camposUtilizados = new HashMap<>();

    private static String LIGACOES = "";

    /**
     * Returns null, not an empty model, when the query yields no rows. Column order follows the
     * HashMap's key iteration, not the order in which getSelect puts the keys.
     */
    public ModeloGridTable getConsultaRelatorio(String[] operadoras, String[] exames, String[] metodos, String[] modelos, boolean isCheckSomenteNaoConfigurados, String filtroOrdem) throws SQLException {
      
        Statement st = Conexao.getStatement();

        // The join and filter text must be built first because that call also refills
        // camposUtilizados, which the next lines read.
        RelatorioExamesOperadoraSaudeDAO.LIGACOES = this.getSelect(operadoras, exames, metodos, modelos, isCheckSomenteNaoConfigurados, filtroOrdem);

        StringBuilder sqlFinal = new StringBuilder();

        sqlFinal.append(" select ");
        sqlFinal.append(Relatorio.getFieldsSelect(RelatorioExamesOperadoraSaudeDAO.camposUtilizados));
        sqlFinal.append(RelatorioExamesOperadoraSaudeDAO.LIGACOES);

        ResultSet rs = Conexao.executeQuery(st, sqlFinal.toString());

        ModeloGridTable modelo = null;

        if (rs.next()) {
            String[] listaCamposUtilizados = new String[RelatorioExamesOperadoraSaudeDAO.camposUtilizados.size()];

            // The keys are copied once into an array so that the grid header and every row's value
            // array share the same column order.
            Iterator it = RelatorioExamesOperadoraSaudeDAO.camposUtilizados.keySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                listaCamposUtilizados[i] = it.next().toString();
                i++;
            }

            modelo = new ModeloGridTable(listaCamposUtilizados);
            do {
                Object[] valores = new Object[listaCamposUtilizados.length];
                for (int coluna = 0; coluna < listaCamposUtilizados.length; coluna++) {

                    // The operator description is worked out for every column of the row but is
                    // used only by the descricaoOperadoraSaude branch.
                    String opeDescricao = retornaDescricaoOperadoraSaude(rs.getString("descricaoOperadoraSaude"));
                    
                    // Any column with no matching branch, such as a branch field added from
                    // Constantes.MAPA_SELECT_FILIAL but not listed here, stays null in the row.
                    if (listaCamposUtilizados[coluna].equalsIgnoreCase("codigoExame")) {
                        valores[coluna] = rs.getString("codigoExame");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("descricaoExame")) {
                        valores[coluna] = rs.getString("descricaoExame");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("codigoMaterialColeta")) {
                        valores[coluna] = rs.getString("codigoMaterialColeta");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("descricaoMaterialColeta")) {
                        valores[coluna] = rs.getString("descricaoMaterialColeta");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("abreviaturaMaterialColeta")) {
                        valores[coluna] = rs.getString("abreviaturaMaterialColeta");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("modeloCodigo")) {
                        valores[coluna] = rs.getString("modeloCodigo");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("modeloDescricao")) {
                        valores[coluna] = rs.getString("modeloDescricao");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("metodoCodigo")) {
                        valores[coluna] = rs.getString("metodoCodigo");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("metodoDescricao")) {
                        // The SQL for this alias only selects an empty literal, so the real text
                        // comes from MetodologiaService, keyed by exam, material and method code.
                        // That is one more lookup for each row.
                        String metodologiaDescricao = new MetodologiaService().retornaDescricaoMetodologia(Variaveis.filialPadrao, rs.getString("codigoExame"), rs.getString("codigoMaterialColeta"), rs.getString("metodoCodigo"));
                        valores[coluna] = metodologiaDescricao;
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("codigoFilial")) {
                        valores[coluna] = rs.getString("codigoFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("descricaoFilial")) {
                        valores[coluna] = rs.getString("descricaoFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("cnpjFilial")) {
                        valores[coluna] = rs.getString("cnpjFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("enderecoFilial")) {
                        valores[coluna] = rs.getString("enderecoFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("complementoFilial")) {
                        valores[coluna] = rs.getString("complementoFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("cepFilial")) {
                        valores[coluna] = rs.getString("cepFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("foneFilial")) {
                        valores[coluna] = rs.getString("foneFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("faxFilial")) {
                        valores[coluna] = rs.getString("faxFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("razaoSocialFilial")) {
                        valores[coluna] = rs.getString("razaoSocialFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("CNESFilial")) {
                        valores[coluna] = rs.getString("CNESFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("codigoCidadeFilial")) {
                        valores[coluna] = rs.getString("codigoCidadeFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("descricaoCidadeFilial")) {
                        valores[coluna] = rs.getString("descricaoCidadeFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("estadoCidadeFilial")) {
                        valores[coluna] = rs.getString("estadoCidadeFilial");
                    }                    
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("codigoBairroFilial")) {
                        valores[coluna] = rs.getString("codigoBairroFilial");
                    }                
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("descricaoBairroFilial")) {
                        valores[coluna] = rs.getString("descricaoBairroFilial");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("codigoAgrupado")) {
                        valores[coluna] = rs.getString("codigoAgrupado");
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("descricaoAbreviadaOperadora")) {
                        valores[coluna] = rs.getString("codigoAgrupado");
                    }                    
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("descricaoOperadoraSaude") && !Funcoes.textoVazio(rs.getString("descricaoOperadoraSaude"))) {
                        valores[coluna] = opeDescricao;
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("materialColetaPadraoExame") && !Funcoes.textoVazio(rs.getString("materialColetaPadraoExame"))) {
                        // The default method code is passed as the fourth argument, which
                        // getDescricaoMaterialPadrao uses to filter on met_codigo.
                        String materialDescricaoPadrao = this.getDescricaoMaterialPadrao(Variaveis.filialPadrao, rs.getString("codigoExame"), rs.getString("codigoMaterialColeta"), rs.getString("metodoPadraoExameMatColeta"));
                        valores[coluna] = materialDescricaoPadrao;
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("metodoPadraoExameMatColeta") && !Funcoes.textoVazio(rs.getString("metodoPadraoExameMatColeta"))) {
                        String metodologiaDescricaoPadrao = new MetodologiaService().retornaDescricaoMetodologia(Variaveis.filialPadrao, rs.getString("codigoExame"), rs.getString("codigoMaterialColeta"), rs.getString("metodoPadraoExameMatColeta"));
                        valores[coluna] = metodologiaDescricaoPadrao;
                    }
                    else if (listaCamposUtilizados[coluna].equalsIgnoreCase("modeloPadraoExameMatColeta") && !Funcoes.textoVazio(rs.getString("modeloPadraoExameMatColeta"))) {
                        String modeloDescricaoPadrao = this.getDescricaoModeloPadrao(Variaveis.filialPadrao, rs.getString("codigoExame"), rs.getString("codigoMaterialColeta"), rs.getString("modeloPadraoExameMatColeta"));
                        // An empty description leaves the cell null, so the grid shows a blank
                        // rather than an empty string.
                        if(!Funcoes.textoVazio(modeloDescricaoPadrao)){
                             valores[coluna] = modeloDescricaoPadrao;
                        }
                       
                    }

                }
                
                // Each row is added with exactly listaCamposUtilizados.length cells, matching the
                // header built above.
                modelo.addLine(valores);

            } while (rs.next());
        }

        return modelo;
    }

    /**
     * Returns only the text that follows the select list, and sets camposUtilizados as a side
     * effect. filtroOrdem must not be null, since equals is called on it.
     */
    public String getSelect(String[] operadoras, String[] exames, String[] metodos, String[] modelos, boolean isCheckSomenteNaoConfigurados, String filtroOrdem) {
        StringBuilder sqlLigacao = new StringBuilder();
        // A new map is created on each call, so keys from an earlier report never carry over.
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados = new HashMap<String, String>();
        // Sorts each row into one of three tags by a case-insensitive substring search on the
        // export text, with a fallback label for the rest. The ORDER BY below refers to this
        // alias.
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("codigoAgrupado", " CASE WHEN elm_exportartexto ILIKE '%integracaoibitinga%' THEN 'IBI' WHEN elm_exportartexto ILIKE '%integracaovtrp%' THEN 'VTRP' WHEN elm_exportartexto ILIKE '%integracaoupy%' THEN 'UPY' ELSE 'NÃO CONFIGURADOS' END ");
        // Only an empty literal is selected for these two aliases; getConsultaRelatorio fills
        // their cells itself.
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("descricaoAbreviadaOperadora", "''");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("codigoExame", "a.exa_codigo");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("descricaoExame", "a.exa_descricao");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("codigoMaterialColeta", "e.mco_codigo");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("descricaoMaterialColeta", "e.mco_descricao");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("abreviaturaMaterialColeta", "e.mco_abreviatura");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("modeloCodigo", "lay.lay_codigo");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("modeloDescricao", "lay.lay_descricao");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("metodoCodigo", "exl.met_codigo");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("metodoDescricao", "''");        
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("descricaoOperadoraSaude", "exl.elm_exportartexto");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("codigoFilial", "filial.fil_codigo");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("descricaoFilial", "filial.fil_descricao");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("materialColetaPadraoExame", "b.emc_default");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("metodoPadraoExameMatColeta", "b.met_codigo");
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.put("modeloPadraoExameMatColeta", "ela.lay_codigo");
        // Adds the branch address fields; putAll replaces any key that is already present with the
        // constant's value.
        RelatorioExamesOperadoraSaudeDAO.camposUtilizados.putAll(Constantes.MAPA_SELECT_FILIAL);

        sqlLigacao.append(" from exames a ");
        // All joins are left joins, so an exam with no material, method or layout still yields one
        // row with nulls in those columns.
        sqlLigacao.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
        sqlLigacao.append(" left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");        
        sqlLigacao.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo ");
        sqlLigacao.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo  and b.mco_codigo = e.mco_codigo ");
        sqlLigacao.append(" left join examelayoutmetodo exl on b.fil_codigo = exl.fil_codigo and b.exa_codigo = exl.exa_codigo and b.mco_codigo = exl.mco_codigo ");
        // The layout entry must match on the full key, including the age range bounds and their
        // unit types, so each method row meets only the layout entry for its own age band.
        sqlLigacao.append(" left join examelayout ela on exl.fil_codigo = ela.fil_codigo and exl.exa_codigo = ela.exa_codigo and exl.mco_codigo = ela.mco_codigo and ");
        sqlLigacao.append(" exl.lay_codigo = ela.lay_codigo and exl.ela_idadeini = ela.ela_idadeini and exl.ela_idadefim = ela.ela_idadefim and ");
        sqlLigacao.append(" exl.ela_idadeinitipo = ela.ela_idadeinitipo and exl.ela_idadefimtipo = ela.ela_idadefimtipo ");
        sqlLigacao.append(" left join layout lay on exl.fil_codigo = lay.fil_codigo and exl.lay_codigo = lay.lay_codigo ");

        // The branch code is written as bare SQL text, unquoted.
        sqlLigacao.append("where a.fil_codigo = ");
        sqlLigacao.append(evtevex.comum.Variaveis.filialPadrao);
         

        // The operator filter is skipped when only unconfigured exams are wanted, because the
        // empty export text required below could never contain an integration tag.
        if (operadoras != null && !isCheckSomenteNaoConfigurados) {
            sqlLigacao.append(" and (");

            boolean primeiraOperadora = true;
            // Names that formataOperadora does not know come back empty and are skipped, and "or"
            // goes only between accepted names. For example, two known names give (
            // exl.elm_exportartexto ilike '%integracaovtrp%' or exl.elm_exportartexto ilike
            // '%integracaoupy%' ).
            for (int i = 0; i < operadoras.length; i++) {
                String operadoraSelecionada = formataOperadora(operadoras[i]);
                if(!Funcoes.textoVazio(operadoraSelecionada)){
                    if (!primeiraOperadora) sqlLigacao.append("or");
                    sqlLigacao.append(" exl.elm_exportartexto ilike ").append("'%").append(operadoraSelecionada).append("%' ");
                    primeiraOperadora = false;
                }
            }
            sqlLigacao.append(")");
        }

        if (exames != null) {
            // The opening quote is written before the loop, and each code then closes its own
            // quote; between items the text ", '" opens the next one. For example, ["A1","B'2"]
            // becomes in ('A1', 'B''2').
            sqlLigacao.append(" and a.exa_codigo in (").append("'");
            for (int i = 0; i < exames.length; i++) {
                sqlLigacao.append(escapaAspas(exames[i])).append("'");
                if (i < exames.length - 1) {
                    sqlLigacao.append(", ").append("'");
                }
            }
            sqlLigacao.append(") ");
        }

        if (modelos != null) {
            sqlLigacao.append(" and lay.lay_codigo in (");

            // Here each code is quoted on its own inside the loop, so an empty array gives "in
            // ()".
            for (int i = 0; i < modelos.length; i++) {
                sqlLigacao.append("'").append(escapaAspas(modelos[i])).append("'");
                if (i < modelos.length - 1) {
                    sqlLigacao.append(", ");
                }
            }
            sqlLigacao.append(") ");
        }

          if (metodos != null) {
            sqlLigacao.append(" and exl.met_codigo in (");

            for (int i = 0; i < metodos.length; i++) {
                sqlLigacao.append("'").append(escapaAspas(metodos[i])).append("'");
                if (i < metodos.length - 1) {
                    sqlLigacao.append(", ");
                }
            }
            sqlLigacao.append(") ");
        }

        if (isCheckSomenteNaoConfigurados) {
                // Plain equality with '' leaves out rows whose export text is NULL, such as exams
                // with no method link from the left join, because a NULL comparison is never true.
                sqlLigacao.append(" and exl.elm_exportartexto = '' ");
        }
        
        // Rows are first grouped by integration tag, then sorted by the column chosen by
        // filtroOrdem. Only the four literal labels are recognised.
        sqlLigacao.append("order by  codigoAgrupado, ");
        
         if (filtroOrdem.equals("Código")) {
            sqlLigacao.append(" a.exa_codigo ");
        } else if (filtroOrdem.equals("Descrição")) {
            sqlLigacao.append(" a.exa_descricao ");
        } else if (filtroOrdem.equals("Material")) {
            sqlLigacao.append(" e.mco_codigo ");
        } else if (filtroOrdem.equals("Modelo")) {
            sqlLigacao.append(" lay.lay_codigo ");
        }
        return sqlLigacao.toString();
    }

     // Duplica aspas simples para uso seguro dentro de literais SQL
     private static String escapaAspas(String valor){
         // A null value passes through unchanged, and StringBuilder.append then writes the four
         // letters null into the SQL.
         return valor == null ? null : valor.replace("'", "''");
     }

     /**
      * Turns a display name chosen in the screen into the tag text searched for in the export
      * text. Any other name returns an empty string, and a null name makes the String switch throw
      * NullPointerException.
      */
     private String formataOperadora(String operadora){                 
                 
                  switch (operadora) {
            case "Unimed Ibitinga":
                return "integracaoibitinga";

            case "Unimed VTRP":
               return "integracaovtrp";

            case "UPY Lab":
                return "integracaoupy";
                
        }             
              
                 return "";
             }
     
     /**
      * Turns the raw export text into a comma-separated list of display names. It returns an empty
      * string when the text is empty or holds no known tag.
      */
     private String retornaDescricaoOperadoraSaude(String operadoraSql){
         
         String operadoraSaude = "";
         
         // Removes the linha element by way of StringUtil before the remaining tags are split
         // apart.
         String operadora = StringUtil.removerTagCompletaXML(operadoraSql,"linha",true);
           
         if(!Funcoes.textoVazio(operadora)){
             
               // Each tag becomes a word followed by a comma. For example,
               // "<integracaoupy></integracaoupy>" becomes "integracaoupy,integracaoupy,", which
               // split turns into two equal tokens (the trailing empty piece is dropped).
               operadora = operadora.replace("<","").replace(">",",").replace("/","");     
                
               String opes[] = operadora.split(",");             

               // Removing duplicates keeps an opening and closing tag pair from naming the same
               // operator twice.
               ArrayList<String> operadorasSelecionadas = this.removerDuplicados(opes);
                             
               for(int x=0; x < operadorasSelecionadas.size(); x++){
                   
                   String descricaoOperadora = formataDescricaoOperadora(operadorasSelecionadas.get(x));
                   if(!Funcoes.textoVazio(descricaoOperadora)){
                       // The first name is stored as is; each later name is appended after ", ".
                       operadoraSaude = Funcoes.textoVazio(operadoraSaude) ? descricaoOperadora : operadoraSaude + ", " + descricaoOperadora;
                   }
                      
               }                                  
                             
         }
         
          return operadoraSaude;
     }
     
 /**
  * Keeps the first trimmed copy of each value in input order and skips values that
  * Funcoes.textoVazio reports as empty. A null element would throw when trim is called.
  */
 public ArrayList<String> removerDuplicados(String[] operadoras) {
     
       ArrayList<String> temporario = new ArrayList<String>();

       for (String e : operadoras) {
           // Duplicates are checked against the trimmed value, so " a" and "a" count as one.
           if (!temporario.contains(e.trim()) && !Funcoes.textoVazio(e)) {
               temporario.add(e.trim());
           }
    }
       return temporario;
 }    
     
     /**
      * Does the reverse of formataOperadora: it maps a tag back to its display name and returns an
      * empty string for any other token, so unknown tags are left out of the description.
      */
     private String formataDescricaoOperadora(String operadora){                 
                 
                  switch (operadora) {
            case "integracaoibitinga":
                return "Unimed Ibitinga";

            case "integracaovtrp":
               return "Unimed VTRP";

            case "integracaoupy":
                return "UPY Lab";
                
        }             
              
                 return "";
             }

    /**
     * Reads the stored report layout XML for the given report code. It returns only the first
     * row's value, or an empty string when no row matches.
     */
    public String getLayoutRelatorio(long moduloAcesso) throws SQLException {
        String layout = "";

        StringBuilder builder = new StringBuilder();

        builder.append("select rel_xml from relatoriosistema where rel_codigo = ");
        builder.append(moduloAcesso);

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), builder.toString());

        if (rs.next()) {
            layout = rs.getString("rel_xml");
        }

        return layout;
    }
    
     /**
      * Looks up the description of the layout marked as default for an exam and material in the
      * given branch. It returns an empty string when nothing matches.
      */
     public String getDescricaoModeloPadrao(String filial, String exame, String material, String codigo) throws SQLException {
        
        String descricaoModelo = "";
                
        StringBuilder buf = new StringBuilder();
        
        buf.append(" select ");
        buf.append("       lay.lay_descricao ");
        buf.append(" FROM exames a ");
        buf.append(" LEFT JOIN examematcoleta b ON a.fil_codigo = b.fil_codigo AND a.exa_codigo = b.exa_codigo ");
        buf.append(" LEFT JOIN materialcoleta e ON a.fil_codigo = e.fil_codigo AND b.mco_codigo = e.mco_codigo ");
        buf.append(" LEFT JOIN examelayoutmetodo exl ON b.fil_codigo = exl.fil_codigo AND b.exa_codigo = exl.exa_codigo AND b.mco_codigo = exl.mco_codigo ");
        buf.append(" LEFT JOIN examelayout ela ON exl.fil_codigo = ela.fil_codigo ");
        buf.append(" AND exl.exa_codigo = ela.exa_codigo ");
        buf.append(" AND exl.mco_codigo = ela.mco_codigo ");
        buf.append(" AND exl.lay_codigo = ela.lay_codigo ");
        buf.append(" AND exl.ela_idadeini = ela.ela_idadeini ");
        buf.append(" AND exl.ela_idadefim = ela.ela_idadefim ");
        buf.append(" AND exl.ela_idadeinitipo = ela.ela_idadeinitipo ");
        buf.append(" AND exl.ela_idadefimtipo = ela.ela_idadefimtipo ");
        // These inner joins drop link rows that have no matching method or layout, even though the
        // earlier joins are left joins.
        buf.append(" JOIN metodologia met ON exl.fil_codigo = met.fil_codigo AND exl.met_codigo = met.met_codigo ");
        buf.append(" JOIN layout lay ON exl.fil_codigo = lay.fil_codigo AND exl.lay_codigo = lay.lay_codigo ");
        buf.append(" where a.fil_codigo = ").append(filial);
        // The exam code is uppercased by the database, so the stored code must be in upper case
        // for a match. Material and branch are written unquoted.
        buf.append(" and a.exa_codigo = upper('").append(escapaAspas(exame)).append("') ");
        buf.append(" and b.mco_codigo = ").append(material);
        buf.append(" and ela.ela_padrao = 't' ");
        // Grouping collapses repeated descriptions. If several distinct ones remain, the loop
        // below keeps whichever row comes last, and with no ORDER BY that order is not fixed.
        buf.append(" group by  lay.lay_descricao ");
        
        Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());        
       
        while (rs.next()) {
        descricaoModelo = rs.getString("lay_descricao");
        }

        return descricaoModelo;
    }    
     
    /**
     * Returns the abbreviation of the collection material flagged as default for the exam,
     * provided a link to the given method code exists. It returns an empty string when nothing
     * matches.
     */
    public String getDescricaoMaterialPadrao(String filial, String exame, String material, String codigo) throws SQLException {
        
        String descricaoMaterial = "";
                
        StringBuilder buf = new StringBuilder();
        
        buf.append(" select ");
        buf.append(" e.mco_abreviatura ");
        buf.append(" from exames a ");
        buf.append(" LEFT JOIN examematcoleta b ON a.fil_codigo = b.fil_codigo AND a.exa_codigo = b.exa_codigo ");
        buf.append(" LEFT JOIN materialcoleta e ON a.fil_codigo = e.fil_codigo AND b.mco_codigo = e.mco_codigo ");
        buf.append(" LEFT JOIN examelayoutmetodo exl ON b.fil_codigo = exl.fil_codigo AND b.exa_codigo = exl.exa_codigo AND b.mco_codigo = exl.mco_codigo   ");
        buf.append(" join metodologia met on exl.fil_codigo = met.fil_codigo and exl.met_codigo = met.met_codigo  ");
        buf.append(" join layout lay on exl.fil_codigo = lay.fil_codigo and exl.lay_codigo = lay.lay_codigo ");
        // The filters use the link table's columns, so rows where the left join found no method
        // link are dropped. That makes the earlier left joins act like inner joins here.
        buf.append(" where exl.fil_codigo  = ").append(filial);
        buf.append(" and exl.exa_codigo = upper('").append(escapaAspas(exame)).append("') ");
        buf.append(" and exl.mco_codigo = ").append(material);  
        // The method code is written unquoted, as with branch and material.
        buf.append(" and met.met_codigo = ").append(codigo);
        buf.append(" and b.emc_default = 't' ");
        buf.append(" group by  e.mco_abreviatura ");
        
        Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());        
       
        // As in getDescricaoModeloPadrao, the last grouped row wins when more than one
        // abbreviation qualifies.
        while (rs.next()) {
        descricaoMaterial = rs.getString("mco_abreviatura");
        }

        return descricaoMaterial;
    }
      
}
