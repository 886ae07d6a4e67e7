package evtevex.integracaohospitais.sistemas.sigh;
import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.sql.ResultSet;
import java.sql.Statement;

public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital
{
  protected String xml;
  /**
   * This is evaluated once at class load, so creating or removing debug.evtevex in the user's home
   * takes effect only after a restart.
   */
  protected static final boolean debug = Funcoes
      .arquivoExiste(System.getProperty("user.home") + "/debug.evtevex");

  /**
   * Cancela todos os exames de uma determinada requisição.
   */
  public boolean cancelaRequisicao(String codigoFilial,
      String codigoRequisicao) throws Exception
  {
    // This returns false only when the requisition has no exam rows. Exams are cancelled one by
    // one, and the first exception stops the loop after earlier exams were already cancelled.
    StringBuilder buf = new StringBuilder();
    buf.append(" select exr.exr_integracaohospital as xmlExame ");
    buf.append("       ,exr.exa_codigo as codigoExame ");
    buf.append("       ,exr.mco_codigo as codigoMaterial ");
    buf.append("   from requisicao req ");
    buf
        .append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
    buf.append("  where req.fil_codigo = ").append(getTextoSql(codigoFilial));
    buf.append("    and req.req_codigo = ").append(getTextoSql(codigoRequisicao));

    Statement st = ConexaoTemporaria.getStatement();
    try
    {
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      if (!rs.next())
        return false;
      int qtde = 0;
      int cont = 0;
      do
      {
        cont++;
        String id = (rs.getString("xmlExame") != null ? StringUtil.getValor(rs
            .getString("xmlExame"), "id", true) : "");
        // Only numeric ids above 0 are sent to Sigh. Exams without an id count in cont but never
        // in qtde.
        if (!Funcoes.textoVazio(id) && Funcoes.isNumeric(id)
            && Long.parseLong(id) > 0)
        {
          // existe exame
          try
          {
            qtde += (excluiExame(Integer.parseInt(id)) ? 1 : 0);
          }
          catch (Exception e)
          {
            // The message gets the Sigh id and the exam keys so the failing row can be found.
            throw new Exception(e.getMessage() + " (Id Sigh = " + id
                + ", Filial = " + codigoFilial + ", Cód. Req. = "
                + codigoRequisicao + ", Exame = "
                + rs.getString("codigoExame") + ", Material = "
                + rs.getString("codigoMaterial") + ".");
          }
        }
      }
      while (rs.next());
      if (qtde > 0 && qtde == cont)
        return true;
      else if (qtde > 0)
      {
        if (debug)
          System.out.println("Nem todos os exames da requisição \""
              + codigoRequisicao + "\" puderam ser cancelados no Sigh.");
        else if (debug)
          System.out.println("A requisição \"" + codigoRequisicao
              + "\" não pôde ser cancelada no Sigh. Ela deve ter sido removida do SIGH.");
      }
      // This is reached for partial or zero cancellations too, so the return value does not tell
      // them apart from full success.
      return true;
    }
    finally
    {
      ConexaoIntegracaoHospitalServidor.fecharStatement(st);
    }
  }

  /**
   * Exclui um determinado exame da requisição.
   */
  public boolean excluiExame(String codigoFilial, String codigoRequisicao,
      String codigoExame, String codigoMaterial,
      DadosErrosIntegracaoHospital errosEncontrados) throws Exception
  {
    // This looks up exactly one exam by filial, requisição, exame and material. It returns false
    // only if that row is missing. It returns true when the exam has no Sigh id and also when the
    // deletion in Sigh reports false.
    StringBuilder buf = new StringBuilder();
    buf.append(" select exr.exr_integracaohospital as xmlExame ");
    buf.append("       ,pac.pac_codigoapoiado as registroPaciente ");
    buf.append("       ,pac.pac_nome as nomePaciente ");
    buf.append("   from examerequisicao exr ");
    buf
        .append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
    buf
        .append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
    buf.append("  where exr.fil_codigo = ").append(getTextoSql(codigoFilial));
    buf.append("    and exr.req_codigo = ").append(getTextoSql(codigoRequisicao));
    buf.append("    and exr.exa_codigo = ").append(getTextoSql(codigoExame));
    buf.append("    and exr.mco_codigo = ").append(getTextoSql(codigoMaterial));

    Statement st = ConexaoTemporaria.getStatement();
    try
    {
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      if (!rs.next())
        return false;
      String id = (rs.getString("xmlExame") != null ? StringUtil.getValor(rs
          .getString("xmlExame"), "id", true) : "");
      String registro = rs.getString("registroPaciente");
      String nome = rs.getString("nomePaciente");
      if (!Funcoes.textoVazio(id))
      {
        boolean okExclusao = false;
        try
        {
          // Any non-empty id is parsed here, and a non-numeric one fails inside the catch below.
          okExclusao = excluiExame(Integer.parseInt(id));
        }
        catch (Exception e)
        {
          throw new Exception(e.getMessage() + " (Registro Pac. = " + registro
              + ", Nome Pac. = " + nome + ", Id Sigh = " + id + ", Filial = "
              + codigoFilial + ", Cód. Req. = " + codigoRequisicao
              + ", Exame = " + codigoExame + ", Material = " + codigoMaterial
              + ".");
        }
        if (okExclusao)
        {
          if (debug)
            System.out.println("Armazenando históricos de ID");

          String tagInicio = "<xmlexareqhosp>";
          tagInicio += "<" + "protocolo" + ">";
          tagInicio += getNomeIntegracaoHospital();
          tagInicio += "</" + "protocolo" + ">";

          String tagFim = "</xmlexareqhosp>";
          buf.setLength(0);

          buf.setLength(0);
          buf.append(" update examerequisicao ");
          // Each <id> tag becomes <idX>, so the Sigh id of the deleted exam is kept in the column
          // under another tag rather than erased. All occurrences in the value are renamed.
          buf
              .append("  SET exr_integracaohospital =  replace(replace(exr_integracaohospital, '<id>', '<idX>'), '</id>', '</idX>') ");
          buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
          buf.append("    and req_codigo = ").append(getTextoSql(codigoRequisicao));
          buf.append("    and exa_codigo = ").append(getTextoSql(codigoExame));
          buf.append("    and mco_codigo = ").append(getTextoSql(codigoMaterial));
          // This reuses st, which closes rs. That is fine only because id, registro and nome were
          // copied into locals above. If nothing is updated, the problem is recorded as a process
          // error and not thrown, because the exam is already deleted in Sigh at this point.
          int qtde = ConexaoTemporaria.executeUpdate(st, buf);
          if (qtde == 0)
          {
            errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(
                null, null, null, null,
                "Não foi possível armazenar o ID antigo. Exame não localizado.",
                null, null));
          }
        }
      }
      else
      // o exam foi cadastrado no evtevex e ainda não foi integrado
      {
        if (debug)
          System.out
              .println("O exame foi cadastrado no evtevex e ainda não foi integrado. Não é necessário cancelar no SIGH. Filial = "
                  + codigoFilial
                  + ", Cód. Req. = "
                  + codigoRequisicao
                  + ", Exame = "
                  + codigoExame
                  + ", Material = " + codigoMaterial + ".");
      }
    }
    finally
    {
      ConexaoIntegracaoHospitalServidor.fecharStatement(st);
    }
    return true;
  }

  /**
   * Exporta uma determinada requisição para o hospital.
   */
  public boolean exportaRequisicao(String codigoFilial,
      String codigoRequisicao, DadosErrosIntegracaoHospital errosEncontrados)
      throws Exception
  {
    // This yields one row per exam of the requisição. The inner joins drop exams without an
    // examematcoleta row and requisições without paciente or convênio. With no rows the method
    // returns false before touching Sigh.
    StringBuilder buf = new StringBuilder();
    buf.append(" select pac.pac_codigoapoiado as codigoPacienteSigh ");
    // COALESCE gives the getValor calls below an empty string instead of null when the convênio
    // has no integration XML.
    buf.append("       ,COALESCE(con.con_integracaohospital, '') as xmlConvenio ");
    buf.append("       ,emc.emc_xmlintegrahospital as xmlExame ");
    buf.append("\t\t\t ,req.req_integracaohospital as xmlRequisicao ");
    buf.append("       ,con.con_codigo as codigoConvenio ");
    buf.append("       ,exr.exa_codigo as codigoExame ");
    buf.append("       ,exr.mco_codigo as codigoMaterialExame ");
    buf.append("       ,req.req_guia as guia ");
    buf.append("       ,pac.pac_cpf as cpfPaciente ");
    buf.append("       ,pac.pac_rg as rgPaciente ");
    buf.append("       ,pac.pac_codigo as codigoPaciente ");
    buf.append("       ,pac.pac_nome as nomePaciente ");
    buf.append("       ,pac.pac_sexo as sexoPaciente ");
    buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
    buf.append("       ,pac.pac_mae as nomeMaePaciente ");
    // A null estado civil becomes "I". A null neonato flag becomes false.
    buf.append("       ,COALESCE(pac.pac_estcivil, ").append(getTextoSql("I"));
    buf.append(") as estadoCivilPaciente ");
    buf.append("       ,COALESCE(req.req_neonato, false) as recemNascido ");
    buf.append("       ,req.req_validadecarteira  as validadeCarteira ");
    buf.append("       ,req.req_matricula  as matricula ");
    buf.append("       ,req.med_crm as crm ");
    buf.append("       ,req.med_conselho as conselho ");
    buf.append("       ,req.med_uf as uf");
    buf.append("   from requisicao req ");
    buf
        .append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
    buf
        .append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
    buf
        .append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
    buf
        .append("   join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
    buf.append("  where req.fil_codigo = ").append(getTextoSql(codigoFilial));
    buf.append("    and req.req_codigo = ").append(getTextoSql(codigoRequisicao));

    Statement st = ConexaoTemporaria.getStatement();
    try
    {
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      if (!rs.next())
        return false;
      // Patient, convênio and requisição fields come from the first row. They are the same on
      // every row because they depend only on the requisição.
      String codPaciente = rs.getString("codigoPacienteSigh");
      String codCategoria = StringUtil.getValor(rs.getString("xmlConvenio"),
          "categoria", true);
      String codConvenio = StringUtil.getValor(rs.getString("xmlConvenio"),
          "codigo", true);
      String auxExterno = StringUtil.getValor(rs.getString("xmlConvenio"),
          "ambulatorial", true);
      String situacaoAtendimento = StringUtil.getValor(rs.getString("xmlConvenio"),
          "situacaoAtendimento", true);
      String salaAtendimento = StringUtil.getValor(rs.getString("xmlConvenio"),
          "salaDeAtendimento", true);
      // This is true only when the ambulatorial tag holds "true" in any letter case.
      boolean gerarExterno = (auxExterno == null
          || Funcoes.textoVazio(auxExterno) ? false : (auxExterno
              .equalsIgnoreCase("true") ? true : false));
      String tipo = "EXT"; // padrão é EXTERNO
      // getInt returns 0 when pac_codigo is SQL NULL.
      Integer codigoPacienteEvtevex = rs.getInt("codigoPaciente");
      String guiaRequisicao = rs.getString("guia");

      String idSetor = null;
      
      if (!Funcoes.textoVazio(rs.getString("xmlRequisicao")))
      {
        idSetor = StringUtil.getValor(rs.getString("xmlRequisicao"), "setor",
            true);
      }
      // A patient not yet linked to Sigh is searched by documents and name, inserted in Sigh when
      // not found, and the resulting code is stored in pac_codigoapoiado. Later requisições of the
      // same patient then skip this search.
      if (Funcoes.textoVazio(codPaciente))
      {
        // pesquisa o paciente no sistema atendidos
        codPaciente = getCodigoPacienteSigh(rs.getString("cpfPaciente"), rs
            .getString("rgPaciente"), rs.getString("nomePaciente"), rs
                .getString("nomeMaePaciente"), rs
                    .getDate("dataNascimentoPaciente"), (rs
                        .getBoolean("recemNascido")));
        if (debug)
          System.out.println("Código pac - pesquisa = " + codPaciente
              + ". CPF = " + rs.getString("cpfPaciente") + " RG = "
              + rs.getString("rgPaciente") + " Nome = "
              + rs.getString("nomePaciente") + " Mãe = "
              + rs.getString("nomeMaePaciente") + " Dt. Nasc. = "
              + rs.getDate("dataNascimentoPaciente") + " Neonato? "
              + (rs.getBoolean("recemNascido") ? " Sim" : "Não"));

        if (codPaciente == null || Funcoes.textoVazio(codPaciente))
        {
          // cadastra no hospital
          PacienteSighDTO pacienteSigh = new PacienteSighDTO();
          pacienteSigh.setNome(rs.getString("nomePaciente"));
          pacienteSigh.setSexo(rs.getString("sexoPaciente"));
          pacienteSigh.setDataNascimento(rs.getDate("dataNascimentoPaciente"));
          pacienteSigh.setEstadoCivil(rs.getString("estadoCivilPaciente"));
          pacienteSigh.setCodConvenio(codConvenio);
          pacienteSigh.setCodCategoria(codCategoria);
          pacienteSigh.setValidadeMatricula(rs.getDate("validadeCarteira"));
          pacienteSigh.setMatricula(rs.getString("matricula"));
          pacienteSigh.setCpf(rs.getString("cpfPaciente"));
          pacienteSigh.setRg(rs.getString("rgPaciente"));
          pacienteSigh.setNomeMae(rs.getString("nomeMaePaciente"));

          codPaciente = inserePacienteSigh(pacienteSigh, errosEncontrados);
          if (debug)
            System.out.println("Código pac - insert = " + codPaciente);
        }
        if (debug)
          if (codPaciente != null)
            System.out.println("Associando código do paciente -> evtevex = "
                + codigoPacienteEvtevex + ", sigh = " + codPaciente + ".");
          else
            System.out.println("O paciente não será associado.");

        // atualiza o paciente, para ficar associado para para as próximas
        // requisições
        if (codPaciente != null)
        {
          buf.setLength(0);
          buf.append(" update paciente ");
          buf.append("    set pac_codigoapoiado = ").append(
              getTextoSql(codPaciente));
          buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
          buf.append("    and pac_codigo = ").append(codigoPacienteEvtevex);
          // This uses a separate statement because rs on st is still iterated by the exam loop
          // below. Running the update on st would close it.
          Statement stAux = ConexaoTemporaria.getStatement();
          int qtde = 0;
          try
          {
            qtde = ConexaoTemporaria.executeUpdate(stAux, buf);
          }
          finally
          {
            ConexaoTemporaria.fecharStatement(stAux);
          }
          // A failed association is only recorded. The export goes on with codPaciente.
          if (qtde == 0)
          {
            errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(
                null, null, null, null,
                "Não foi possível atualizar o paciente com o código retornado pelo Sigh.\n"
                    + buf.toString(), null, null));
          }
        }
      }
      // The convênio and categoria checks run after the patient lookup, insert and association.
      // The patient can therefore be created in Sigh and linked in paciente even when the export
      // then stops here.
      if (Funcoes.textoVazio(codConvenio))
        throw new Exception("Convênio \"" + rs.getString("codigoConvenio")
            + "\" (Evtevex) não foi associado ao Sigh.");
      if (Funcoes.textoVazio(codCategoria))
        throw new Exception("Categoria do convênio \""
            + rs.getString("codigoConvenio") + "\" (Evtevex) não foi associada ao Sigh.");

      // atualiza a requisição com as informações do Sigh
      XMLStringBuilder xml = new XMLStringBuilder();
      // This replaces the whole req_integracaohospital value with protocolo, categoria, convenio
      // and tipo. idSetor was read from the previous value before this point.
      xml.abrir("xmlreqhosp");
      xml.escrever("protocolo", ProtocoloIntegracaoHospital.SIGH.getNome());
      xml.escrever("categoria", codCategoria);
      xml.escrever("convenio", codConvenio);
      xml.escrever("tipo", tipo);

      xml.fechar("xmlreqhosp");

      buf.setLength(0);
      buf.append(" update requisicao ");
      buf.append("    set req_integracaohospital = ")
          .append(getTextoSql(xml.getXML()));
      buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
      buf.append("    and req_codigo = ").append(getTextoSql(codigoRequisicao));
      Statement stAux = ConexaoTemporaria.getStatement();
      int qtde = 0;
      try
      {
        qtde = ConexaoTemporaria.executeUpdate(stAux, buf);
        // This is thrown inside the try so stAux is still closed by the finally.
        if (qtde == 0)
          throw new Exception(
              "Não foi possível atualizar a requisição \""
                  + codigoRequisicao
                  + "\" com as informações do Sigh.");
      }
      finally
      {
        ConexaoTemporaria.fecharStatement(stAux);
      }
      int contador = 0;
      qtde = 0;
      do
      {
        contador++;
        String xmlExame = rs.getString("xmlExame");
		String auxXml = null;
        String codExame = null;
        
		// The exam XML has three forms. A null value means not configured. A value with no
		// xmlexamehospital tag is used whole as the code. Otherwise the code comes from codExame
		// inside xmlexamehospital, falling back to Codigo.
		if (xmlExame == null){
          errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(
              null, null, null, null, "Exame \"" + rs.getString("codigoExame")
                  + "\" não configurado para o Sigh.", null, null));
		}
		else if ( Funcoes.textoVazio(StringUtil.getValor(xmlExame, "xmlexamehospital", true)) ) {
			codExame = xmlExame;
		}
		else {
			auxXml   = StringUtil.getValor(xmlExame, "xmlexamehospital", true);
			codExame = StringUtil.getValor(auxXml, "codExame", true);
			if (codExame.isEmpty()) {
				codExame = StringUtil.getValor(auxXml, "Codigo", true);
			}
		}
        
        if (Funcoes.textoVazio(codExame))
          errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(
              null, null, null, null, "Exame \"" + codExame
                  + "\" não configurado para o Sigh.", null, null));
                  
        ExamePacienteSighDTO examePacienteSigh = new ExamePacienteSighDTO();
        examePacienteSigh.setCodigoPaciente(Integer.parseInt(codPaciente)); 
        examePacienteSigh.setCodigoProcedimento(Integer.parseInt(codExame));
        // Each exam row is sent as one unit.
        examePacienteSigh.setQuantidadeExames(1.0);
        examePacienteSigh.setCodigoCategoria(Integer.parseInt(codCategoria));
        examePacienteSigh.setCodigoConvenio(Integer.parseInt(codConvenio));
        examePacienteSigh.setCodigoSetor(idSetor);
        examePacienteSigh.setTipoAtendimento(tipo);
        examePacienteSigh.setCodigoConvenioEvtevex(rs
            .getString("codigoConvenio"));
        examePacienteSigh.setRecemNascido(rs.getBoolean("recemNascido"));
        examePacienteSigh.setGerarExterno(gerarExterno);
        examePacienteSigh.setGuia(guiaRequisicao);
        examePacienteSigh.setDataEmissao(rs.getDate("dataEmissao"));
        examePacienteSigh.setCodigoSolicitante(getCodigoPrestador(rs
            .getString("crm"), rs.getString("conselho"), rs.getString("uf")));
       examePacienteSigh.setCodigoSalaAtendimento(salaAtendimento); 
       examePacienteSigh.setCodigoSituacaoAtendimento(situacaoAtendimento); 
       
        Integer codigoExameSigh = insereExamePaciente(examePacienteSigh,
            errosEncontrados);
        // A null or 0 result means Sigh returned no exam id. The row is then left unchanged and
        // qtde stays below contador.
        if ((null != codigoExameSigh) && (codigoExameSigh != 0))
        {
          // grava o id do Sigh no exame da requisição
          xml = new XMLStringBuilder();
          xml.abrir("xmlexareqhosp");
          xml.escrever("protocolo", ProtocoloIntegracaoHospital.SIGH
              .getNome());
          // This stores the Sigh procedure code, not the Evtevex exam code. The Evtevex code is in the
          // where clause below.
          xml.escrever("codigoExame", codExame);
          xml.escrever("id", codigoExameSigh.toString());
          xml.fechar("xmlexareqhosp");
          buf.setLength(0);
          buf.append(" update examerequisicao ");
          buf
              .append("    set exr_integracaohospital = ")
              .append(getTextoSql(xml.getXML()));
          buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
          buf.append("    and req_codigo = ").append(getTextoSql(codigoRequisicao));
          buf.append("    and exa_codigo = ").append(
              getTextoSql(rs.getString("codigoExame")));
          buf.append("    and mco_codigo = ").append(
              rs.getInt("codigoMaterialExame"));
          Statement stAux2 = ConexaoTemporaria.getStatement();
          try
          {
            qtde += ConexaoTemporaria.executeUpdate(stAux2, buf);
          }
          finally
          {
            ConexaoTemporaria.fecharStatement(stAux2);
          }
        }
      }
      while (rs.next());
      // This returns false when any exam row did not get its Sigh id stored. Rows already updated
      // in this loop are not undone here.
      if (qtde != contador)
        return false;
      return true;
    }
    finally
    {
      ConexaoTemporaria.fecharStatement(st);
    }
  }
}
