package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class ExameUtil
{
   private static PreparedStatement preparar(Statement st, String sql)
                   throws SQLException
   {
      return st.getConnection().prepareStatement(sql, st.getResultSetType(), st.getResultSetConcurrency());
   }

   // Retorna o código da restrição do convênio para o exame, ou 0 se não houver restrição.
   public static int proibidoConvenio(DadosExames exame, DadosConvenios convenio)
   {
      int i = -1;

      if ((exame.getConvenios() != null) && (exame.getConvenios().size() > 0))
         i = exame.getConvenios().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 6;

      if ((exame.getConveniosAutorizacao() != null) && (exame.getConveniosAutorizacao().size() > 0))
         i = exame.getConveniosAutorizacao().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 4;

      if ((exame.getConveniosPrazo() != null) && (exame.getConveniosPrazo().size() > 0))
         i = exame.getConveniosPrazo().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 5;

      if ((exame.getConveniosNaoFaturar() != null) && (exame.getConveniosNaoFaturar().size() > 0))
         i = exame.getConveniosNaoFaturar().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 9;

      if ((exame.getConveniosContrassenha() != null) && (exame.getConveniosContrassenha().size() > 0))
         i = exame.getConveniosContrassenha().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 10;
      
      if ((exame.getConveniosApenasFaturamento() != null) && (exame.getConveniosApenasFaturamento().size() > 0))
         i = exame.getConveniosApenasFaturamento().indexOf(String.valueOf(convenio.getCodigo()));

      if (i > -1)
         return 11;

      return 0;
   }

   public static int verificaIdadeSexo(DadosExames exame, String sexo, String idade)
   {
      if (exame == null)
         return 2;

      if ((sexo != null) &&
          (!sexo.isEmpty()) &&
          (!exame.getSexo().equalsIgnoreCase("A")) &&
          (!sexo.substring(0,1).equalsIgnoreCase(exame.getSexo())) &&
          (!sexo.substring(0,1).equalsIgnoreCase("I")))
         return 2;

      if (((idade != null) && (exame.getIdadeMin() > 0)) ||
          (exame.getIdadeMax() > 0))
      {
         String am = pegaAnoIdade(idade, true);
         int idadePac = (Integer.parseInt(pegaAnoIdade(idade, false)) * (am.equalsIgnoreCase("A")?365:am.equalsIgnoreCase("M")?30:1));
         am = exame.getTipoIdadeMin();
         int idadeMin =  (exame.getIdadeMin() * (am.equalsIgnoreCase("A")?365:am.equalsIgnoreCase("M")?30:1));
         am = exame.getTipoIdadeMax();
         int idadeMax =  (exame.getIdadeMax() * (am.equalsIgnoreCase("A")?365:am.equalsIgnoreCase("M")?30:1));

         if ((idadePac < idadeMin) ||
             (idadePac > idadeMax))
            return 3;
      } // if ((idade != null) && (exame.getIdadeMin() > 0)) ...

      return 0;
   }
   
   public static String pegaAnoIdade(String idade, boolean anomes)
   {
      String s = idade;
      
      if (Funcoes.textoVazio(s))
      {
         if (!anomes)
            return "0";
         
         return "A";
      }
      
      if (s.indexOf(" ") > -1)
      {
         if (!anomes)
            s = s.substring(0, s.indexOf(" "));
         else
            s = s.substring(s.indexOf(" "), s.indexOf(" ")+2);
      }
      
      return s.trim().toUpperCase();
   }
   
   public static DadosMaterial getDadosMaterial(String filial, int codigo)
                   throws SQLException
   {
      Statement st = Conexao.getStatement();
      
      try
      {
         return (getDadosMaterial(filial, codigo, st));
      }
      finally
      {
         Conexao.fecharStatement(st);
      }
   }

   public static DadosMaterial getDadosMaterial(String filial, int codigo, Statement st)
                   throws SQLException
   {
      StringBuilder buf = new StringBuilder();
      
      buf.append("select mco_codigo, mco_descricao, mco_solicitarmat, mco_abreviatura, mco_solicitararea ");
      buf.append("from materialcoleta ");
      buf.append("where fil_codigo = ");
      buf.append(filial);
      buf.append(" and mco_codigo = ");
      buf.append(String.valueOf(codigo));

      ResultSet rs = st.executeQuery(buf.toString());

      if (rs.next())
      {
         DadosMaterial mat = new DadosMaterial(rs.getInt("mco_codigo"),
                                               rs.getString("mco_descricao"),
                                               rs.getBoolean("mco_solicitarmat"),
                                               rs.getBoolean("mco_solicitararea"));
         mat.setAbreviatura(rs.getString("mco_abreviatura"));
         return mat;
      }

      return null;
   }
   
   public static String pegaLayoutIdade(String filial, int idade, String tipoIdade, String layout,
           String exame, int codigoMaterial, int codigoMetodo, String campoRetorno)
   {
      return pegaLayoutIdade(filial, idade, tipoIdade, layout, exame, codigoMaterial, codigoMetodo,
              campoRetorno, null);
   }

   public static String pegaLayoutIdade(String filial, int idade, String tipoIdade, String layout,
           String exame, int codigoMaterial, int codigoMetodo, String campoRetorno, Registro reg)
   {
      return pegaLayoutIdade(filial, idade, tipoIdade, layout, exame, codigoMaterial, codigoMetodo,
              campoRetorno, reg, false);
   }
   
   public static String pegaLayoutIdade(String filial, int idade, String tipoIdade, String layout,
           String exame, int codigoMaterial, int codigoMetodo, String campoRetorno, Registro reg, boolean validarVazio)
   {
      Statement st = Conexao.getStatement();
      String retorno = pegaLayoutIdade(filial, idade, tipoIdade, layout, exame, codigoMaterial,
              codigoMetodo, campoRetorno, reg, validarVazio, st);

      Conexao.fecharStatement(st);
      return retorno;
   }
   
   public static String pegaLayoutIdade(String filial, int idade, String tipoIdade, String layout,
           String exame, int codigoMaterial, int codigoMetodo, String campoRetorno, Registro reg,
           boolean validarVazio, Statement st)
   {
      if (st == null)
         return "";

      PreparedStatement ps = null;

      try
      {
         int linha = 0;
         int codLay = StringUtil.validaInteiro(layout)?Integer.parseInt(layout):-1;
         ps = preparar(st, sqlPegaLayoutIdade(filial, exame, codigoMaterial, codigoMetodo, campoRetorno, tipoIdade, idade));
         ps.setString(1, tipoIdade);
         ps.setString(2, exame);
         ResultSet rs = ps.executeQuery();
         boolean continuar = rs.next();

         while (continuar)
         {
            boolean interValido = rs.getBoolean("intervaloValido");
            boolean idadeZero = rs.getBoolean("idadeZero");
            if ((linha == 0) &&                          // Não pegou o registro ainda.
                (rs.getBoolean("ela_padrao")))           // É padrão
               linha = rs.getRow();
            
            if ((codLay == rs.getInt("lay_codigo")) &&   // é o mesmo layout
                ((idadeZero ||                           // a idade é zero
                  interValido)) &&                       // está nos intervalos
                (!Funcoes.textoVazio(rs.getString(campoRetorno)))) // e não está vazio.
               {
                  linha = rs.getRow();

                  if (interValido)
                  {
                     continuar = false;
                     break;
                  }
               }

            if (continuar) // ainda não apontou para o registro.
               continuar = rs.next();
         } // while (continuar) ...

         if (linha > 0)
         {
            rs.absolute(linha);
            int metCodigo = (codigoMetodo>-1?codigoMetodo:rs.getInt("met_codigo"));
            
            if (validarVazio)
               return rs.getString(campoRetorno);
            
            if (reg != null)
            {
               reg.carregar(rs);
                
               /*
                * Pegar o XML do método escolhido.
                */
               reg.setValor(campoRetorno, carregaXmlModelo(campoRetorno, filial, exame,
                            codigoMaterial, rs.getString("lay_codigo"),
                            metCodigo, rs.getString("ela_idadeini"),
                            rs.getString("ela_idadefim"),
                            rs.getString("ela_idadeinitipo"),
                            rs.getString("ela_idadefimtipo")));

               reg.setValor("formatoPadrao", reg.getString(campoRetorno));
               reg.setValor("metodoSelecionado", (codigoMetodo>-1?codigoMetodo:rs.getInt("met_codigo")));
               carregaRegistroMetodosIdade(filial, exame, codigoMaterial, rs.getString("lay_codigo"), reg, codigoMetodo);
 
               return reg.getString(campoRetorno);
            }

            String layoutCarregado = rs.getString("lay_codigo");
            String idadeInicial = rs.getString("ela_idadeini");
            String idadeFinal = rs.getString("ela_idadefim");
            String tipoIdadeInicial = rs.getString("ela_idadeinitipo");
            String tipoIdadeFinal = rs.getString("ela_idadefimtipo");

            return carregaXmlModelo(campoRetorno, filial, exame, codigoMaterial, layoutCarregado,
                                    metCodigo, idadeInicial, idadeFinal, tipoIdadeInicial, tipoIdadeFinal);
         } // if (linha > 0) ...
         
         rs.close();
         st.close();
         return "";
      }
      catch (Exception e)
      {
         ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 860");
         return "";
      }
      finally
      {
         if (ps != null)
            Conexao.fecharStatement(ps);
      }
   }
   
   private static String sqlPegaLayoutIdade(String filial, String exame, int codigoMaterial,
           int codigoMetodo, String campoRetorno, String tipoIdade, int idade)
   {
      StringBuilder buf = new StringBuilder();
      buf.append(" select b.lay_codigo, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, b.ela_padrao, c.met_codigo, ");
      buf.append(" length(trim(c." + campoRetorno + ")) = 0 as " + campoRetorno);
      buf.append(" ,intervalo_valido(b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, ?, ").append(idade).append(") as intervaloValido, ");
      buf.append(" (b.ela_idadeini = 0 and B.ela_idadefim = 0) as idadeZero ");
      buf.append(" from examematcoleta a ");
      buf.append(" join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
      buf.append(" left join examelayoutmetodo c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo and " );
      buf.append(" b.mco_codigo = c.mco_codigo and b.ela_idadeini = c.ela_idadeini and b.ela_idadefim = c.ela_idadefim and " );
      buf.append(" b.ela_idadeinitipo = c.ela_idadeinitipo and b.ela_idadefimtipo = c.ela_idadefimtipo and b.lay_codigo = c.lay_codigo " );
      buf.append(" where a.fil_codigo = ").append(filial);
      buf.append(" and a.exa_codigo = ? ");
      buf.append(" and a.mco_codigo = ").append(codigoMaterial);                                                                   
      buf.append(" and c.met_codigo = ").append((codigoMetodo==-1?" a.met_codigo ":String.valueOf(codigoMetodo)));
      buf.append(" order by b.ela_padrao desc ");
      
      return buf.toString();
   } // String sqlPegaLayoutIdade(String filial, String exame, int codigoMaterial,...
   
   public static String carregaXmlModelo(String campoRetorno, String filial, String exame, int material,
                       String layout, Integer codigoMetodo, String idadeInicial, String idadeFinal,
                       String tipoIdadeInicial, String tipoIdadeFinal)
   {
      Statement st = Conexao.getStatement();
      ResultSet rs = null;
      StringBuilder bui = new StringBuilder();
      bui.append("select " + campoRetorno + " from examelayoutmetodo a ");
      bui.append("left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
      bui.append("where a.fil_codigo = ").append(filial);
      bui.append(" and a.exa_codigo = ?");
      bui.append(" and a.mco_codigo = ").append(material);
      bui.append(" and a.lay_codigo = ").append(layout);
      bui.append(" and a.met_codigo = ").append(codigoMetodo);
      bui.append(" and a.ela_idadeini = ").append(idadeInicial);
      bui.append(" and a.ela_idadefim = ").append(idadeFinal);
      bui.append(" and a.ela_idadefimtipo = ? ");
      bui.append(" and a.ela_idadeinitipo = ?");
      PreparedStatement ps = null;

      try
      {
          ps = preparar(st, bui.toString());
          ps.setString(1, exame);
          ps.setString(2, tipoIdadeFinal);
          ps.setString(3, tipoIdadeInicial);
          rs = ps.executeQuery();
          if (rs.next())
              return rs.getString(campoRetorno);
      }
      catch (SQLException e)
      {
          ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: ");
      }
      finally
      {
          Conexao.fecharResultSet(rs);
          if (ps != null)
             Conexao.fecharStatement(ps);
          Conexao.fecharStatement(st);
      }
      return "";
      
   } // public static String carregaXmlModelo(String campoRetorno, String filial,...
   
   public static void carregaRegistroMetodosIdade(String filial, String exame, int material,
                       String layout, Registro reg, Integer codigoMetodo)
   {
       Statement st = Conexao.getStatement();
       StringBuilder bui = new StringBuilder();
       bui.append("select a.elm_formato, b.met_codigo, b.met_descricao from examelayoutmetodo a ");
       bui.append("left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
       bui.append("where a.fil_codigo = ").append(filial);
       bui.append(" and a.exa_codigo = ?");
       bui.append(" and a.mco_codigo = ").append(material);
       bui.append(" and a.lay_codigo = ").append(layout);
       if (codigoMetodo > -1)
          bui.append(" and a.met_codigo = ").append(codigoMetodo);
       bui.append(" and a.ela_idadeini = ").append(reg.getString("ela_idadeini"));
       bui.append(" and a.ela_idadefim = ").append(reg.getString("ela_idadefim"));
       bui.append(" and a.ela_idadefimtipo = ? ");
       bui.append(" and a.ela_idadeinitipo = ?");
       PreparedStatement ps = null;

       try
       {
           ps = preparar(st, bui.toString());
           ps.setString(1, exame);
           ps.setString(2, reg.getString("ela_idadefimtipo"));
           ps.setString(3, reg.getString("ela_idadeinitipo"));
           ResultSet rs = ps.executeQuery();
           reg.setValor("metodos", new ModeloResultSet(rs, "Código", "met_codigo", "Descrição", "met_descricao"));
       }
       catch (SQLException e)
       {
           e.printStackTrace();
       }
       finally
       {
           if (ps != null)
              Conexao.fecharStatement(ps);
           Conexao.fecharStatement(st);
       }
   }
   
   public static boolean intervaloValido(int idadeInicial, int idadeFinal, String tipoIni, String tipoFin, String tipoIdade, int idadePaciente)
   {
       if (tipoIdade == null)
           return false;

       int idPac, idIni, idFin;
       if (tipoIdade.equalsIgnoreCase("A"))
            idPac = (idadePaciente*365);
       else if (tipoIdade.equalsIgnoreCase("M"))
            idPac = (idadePaciente*31);
       else
           idPac = idadePaciente;

       if (tipoIni.equalsIgnoreCase("A"))
            idIni = (idadeInicial*365);
       else if (tipoIni.equalsIgnoreCase("M"))
            idIni = (idadeInicial*31);
       else
           idIni = idadeInicial;

       if (tipoFin.equalsIgnoreCase("A"))
            idFin = (idadeFinal*365);
       else if (tipoFin.equalsIgnoreCase("M"))
            idFin = (idadeFinal*31);
       else
           idFin = idadeFinal;

       return ((idIni <= idPac) && (idPac <= idFin));
   }
   
   public static String getCodigoAMB(String filial, String exame, int material, int convenio, Integer codigoMetodologia)
                   throws SQLException
   {
      Statement st = Conexao.getStatement();
      String retorno = getCodigoAMB(filial, exame, material, convenio, codigoMetodologia, st, ParametrosGerais.getPrecoMetodologia());
      Conexao.fecharStatement(st);

      return retorno;
   }

   public static String getCodigoAMB(String filial, String exame, int material, int convenio, Integer codigoMetodologia, Statement st, boolean precoMetodologia)
                   throws SQLException
   {
      String retorno = "";
      StringBuilder buf = new StringBuilder();
      
      if (precoMetodologia && codigoMetodologia!=null)
      {
         buf.append(" select COALESCE(NULLIF(a.dtm_codamb, ''), dtp.dtp_codamb) as dtp_codamb ");
         buf.append("   from convenios b ");
         buf.append("   left join detalhetabelaprecometodologia a on b.fil_codigo = a.fil_codigo and b.tpe_codigo = a.tpe_codigo and a.met_codigo = ").append(codigoMetodologia).append(" and a.exa_codigo = ? and a.mco_codigo = ").append(material);
         buf.append("   left join detalhetabelapreco dtp on b.fil_codigo = dtp.fil_codigo and b.tpe_codigo = dtp.tpe_codigo and dtp.exa_codigo = ? and dtp.mco_codigo = ").append(material);
         buf.append("  where b.fil_codigo = ").append(filial);
         buf.append("    and b.con_codigo = ").append(String.valueOf(convenio));}
      else
      {
         buf.append(" select a.dtp_codamb ");
         buf.append("   from convenios b ");
         buf.append("   join detalhetabelapreco a on b.fil_codigo = a.fil_codigo and b.tpe_codigo = a.tpe_codigo ");
         buf.append("  where b.fil_codigo = ").append(filial);
         buf.append("    and b.con_codigo = ").append(String.valueOf(convenio));
         buf.append("    and a.exa_codigo = ? ");
         buf.append("    and a.mco_codigo = ").append(String.valueOf(material));
      }

      PreparedStatement ps = preparar(st, buf.toString());

      try
      {
         ps.setString(1, exame);
         if (precoMetodologia && codigoMetodologia!=null)
            ps.setString(2, exame);

         ResultSet rs = ps.executeQuery();

         if (rs.next())
            retorno = rs.getString("dtp_codamb");

         rs.close();
      }
      finally
      {
         ps.close();
      }
      return retorno;
   }
   
   public static int getPrazoConvenio(String filial, String exame, int material,
                                      int convenio)
                   throws SQLException
   {
      int retorno = -1;
      StringBuilder buf = new StringBuilder("select eco_prazo ");

      buf.append("from examesmatconvenio ");
      buf.append("where fil_codigo = ");
      buf.append(filial);
      buf.append(" and exa_codigo = ?");
      buf.append(" and mco_codigo = ");
      buf.append(material);
      buf.append(" and con_codigo = ");
      buf.append(String.valueOf(convenio));

      java.sql.Statement st = Conexao.getStatement();
      PreparedStatement ps = preparar(st, buf.toString());
      ps.setString(1, exame);
      ResultSet rs = ps.executeQuery();

      if (rs.next())
         retorno = rs.getInt("eco_prazo");
      
      rs.close();
      Conexao.fecharStatement(ps);
      Conexao.fecharStatement(st);
      return retorno;
   }
   
   public static Map<String, Map<String, String>> getHistoricos(String codigoExame, String filial)
   {
      return getHistoricosPerformance(codigoExame, filial);
   }
   
   public static Map<String, Map<String, String>> getHistoricosPerformance(String codigoExame, String filial)
   {
      Map<String, Map<String, String>> retorno = new HashMap<>();
      Statement st = Conexao.getStatement();
      
      try
      {
         retorno = getHistoricos(st, codigoExame, filial);
      }
      catch (Exception e)
      {
         ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameUtil: 1004");
         return retorno;
      }
      finally
      {
         Conexao.fecharStatement(st);
      }

      return retorno;
   }
   
   public static Map<String, Map<String, String>> getHistoricos(Statement st, String codigoExame,
                                                                String filial)
                   throws SQLException
   {
      Map<String, String> his = new HashMap<>();
      Map<String, String> mne = new HashMap<>();
      
      if (st != null)
      {
         StringBuilder bui = new StringBuilder();
         if (codigoExame == null)
            bui.append("select his_codigo, his_descricao, his_mnemonico from historicos where fil_codigo = ");
         else
         {
            bui.append("select a.his_codigo, b.his_descricao, b.his_mnemonico from examehistorico a ");
            bui.append("left join historicos b on a.fil_codigo  = b.fil_codigo and a.his_codigo = b.his_codigo where a.exa_codigo = ?");
            bui.append(" and a.fil_codigo = ");
         }
         bui.append(filial);

         PreparedStatement ps = preparar(st, bui.toString());

         try
         {
            if (codigoExame != null)
               ps.setString(1, codigoExame);

            ResultSet rs = ps.executeQuery();

            while (rs.next())
            {
               his.put(rs.getString("his_codigo"), rs.getString("his_descricao"));
               if (!DBUtil.campoNull(rs.getString("his_mnemonico")) && !Funcoes.textoVazio(rs.getString("his_mnemonico")))
                  mne.put(rs.getString("his_mnemonico"), rs.getString("his_descricao"));
            }
         }
         finally
         {
            ps.close();
         }
      }

      Map<String, Map<String, String>> retorno = new HashMap<>();
      retorno.put("historicoporcodigo", his);
      retorno.put("historicopormnemonico", mne);
      return retorno;
   }

    public static Map<String, Object> getDadosCabecalhoRequisicao(Statement st, Statement stTemp, String filial, String codigoRequisicao, boolean fecharStatement, boolean bloqueiNomePaciente, HashMap<Object, Object> mapPerformance){
        return getDadosCabecalhoRequisicao(st, stTemp, filial, codigoRequisicao, fecharStatement, bloqueiNomePaciente, mapPerformance, false, Variaveis.tipoFilialPadrao, Variaveis.login);
    }
}
