package evtevex.integracaohospitais.sistemas.tasy;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class IntegracaoHospitalTasy extends AbstractIntegracaoHospital
{
  private String               filialConf          = null;
  private String               usuarioEvtevexConf    = null;
  private RequisicaoService    requisicaoService   = new RequisicaoService();

  /**
   * Holds the exam and material codes of the local registry. getExameMatColeta always leaves
   * situacao null.
   */
  private class DadosExameMaterial
  {
    String  codigoExame     = null;
    Integer codigoMaterial  = null;
    String  situacao        = null;

    public DadosExameMaterial(String codigoExame, Integer codigoMaterial, String situacao)
    {
      this.codigoExame = codigoExame;
      this.codigoMaterial = codigoMaterial;
      this.situacao = situacao;
    }

    public String getCodigoExame()
    {
      return codigoExame;
    }
    public Integer getCodigoMaterial()
    {
      return codigoMaterial;
    }
    public String getSituacao()
    {
      return situacao;
    }
  }

  private ArrayList<DadosExames> insereExamesRequisicao(Statement st, Integer codigoRequisicao, DadosConvenios convenio, String numeroPrescricao, String dataRequisicao, ArrayList<String> listaXmlExames, String destino) throws Exception
  {
    // A null list inserts nothing and returns an empty list.
    debug("inserindo exames da requisição - qtde = " + (listaXmlExames == null ? 0 : listaXmlExames.size()));
    ArrayList<DadosExames> retorno = new ArrayList<DadosExames>();
    if (listaXmlExames != null)
    {
      for (String xml : listaXmlExames)
      {
        String codigoExame = StringUtil.getValor(xml, "CD_EXAME", true);
        String codigoMaterial = StringUtil.getValor(xml, "CD_MATERIAL_EXAME", true);
        StringUtil.getValor(xml, "NM_EXAME", true);
        StringUtil.getValor(xml, "DS_MATERIAL_EXAME", true);
        String usuarioTasy = StringUtil.getValor(xml, "NM_USUARIO");

        DadosExameMaterial dadosExameMaterialEvtevex = this.getExameMatColeta(st, codigoExame, codigoMaterial, xml);
        
        debug("carregando dados do material");
        // getExameMatColeta either returns or throws. Its material comes from ResultSet.getInt,
        // which yields 0 for SQL null, so intValue never sees null here.
        DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(this.filialConf, dadosExameMaterialEvtevex.codigoMaterial.intValue(), st);
        debug(dadosMaterial.toString());
        debug("carregando dados do exame");
        DadosExames dadosExame = ExameUtil.getDadosExame(this.filialConf, dadosExameMaterialEvtevex.codigoExame, dadosMaterial, st);
        debug(dadosExame.toString() + " - Método: " + dadosExame.getCodMetodo());
        debug("calculando valor do exame");
        // The sixth flag is true only when the plan's balcão percentage is zero or negative. The
        // method code from getCodMetodo must parse as an integer, or NumberFormatException aborts
        // the whole batch.
        ExameUtil.calculaPrecoExame(this.filialConf, dadosExame, dadosMaterial, convenio, false, !(convenio.getPercentualBalcao() > 0 ), false, null, null, Integer.parseInt(dadosExame.getCodMetodo()), st);

        // The exam is added before its insert. Any failure below throws, so a partially filled
        // list is never returned.
        retorno.add(dadosExame);

        // The delivery forecast starts from the current moment, not from dataRequisicao.
        Date dataPrevEntrega = ExameUtil.calculaDataEntrega(this.filialConf, dadosExame.getCodPrazo(), dadosExame.getCodigo(), String.valueOf(dadosMaterial.getCodigo()), String.valueOf(convenio.getCodigo()), new Date(), st, destino, new Date());

        StringBuilder buf = new StringBuilder();
        buf.append(" insert into examerequisicao ");
        buf.append("       (fil_codigo ");
        buf.append("       ,req_codigo ");
        buf.append("       ,exa_codigo ");
        buf.append("       ,mco_codigo ");
        buf.append("       ,exr_dataetqcoleta ");
        buf.append("       ,exr_situacao ");
        buf.append("       ,exr_excluido ");
        buf.append("       ,exr_obs ");
        buf.append("       ,exr_integracaohospital ");
        buf.append("       ,usr_codigo ");
        buf.append("       ,exr_data ");
        buf.append("       ,exr_vlrch ");
        buf.append("       ,exr_vlrbalcaoconvenio ");
        buf.append("       ,exr_vlrchexame ");
        buf.append("       ,exr_vlrexame ");
        buf.append("       ,exr_vlrmaterial ");
        buf.append("       ,exr_valorporte ");
        buf.append("       ,exr_valorcusto ");
        buf.append("       ,exr_porte ");
        buf.append("       ,exr_valoruco ");
        buf.append("       ,exr_valorchexamerepasse ");
        buf.append("       ,exr_valorchrepasse ");
        buf.append("       ,exr_valorporterepasse ");
        buf.append("       ,exr_valorcustorepasse ");
        buf.append("       ,exr_porterepasse ");
        buf.append("       ,exr_valorucorepasse ");
        buf.append("       ,exr_guia ");
        buf.append("       ,exr_validadeguia ");
        buf.append("       ,exr_codautorizacao ");
        buf.append("       ,exr_dataentregaprev ");
        buf.append("       ,exr_custosimples ");
        buf.append("       ,exr_datacoletar ");
        buf.append("       ,usr_codcoletar ");
        buf.append(" ) ");
        buf.append("     values (").append(filialConf);
        buf.append(" ," + codigoRequisicao);
        buf.append(" ," + getTextoSql(dadosExame.getCodigo()));
        buf.append(" ," + dadosMaterial.getCodigo());
        buf.append(" ," + "null "); // data etiqueta coleta
        buf.append(" ," + getTextoSql("T") ); // situação
        buf.append(" ," + "false ");
        // The observation text goes through removeCData before quoting, so it is stored without
        // its CDATA wrapper.
        buf.append(" ," + getTextoSql(removeCData(StringUtil.getValor(xml, "DS_OBSERVACAO", true))) );
        // The Tasy identifiers are kept as XML in exr_integracaohospital so the exam can be traced
        // back to its prescription line.
        buf.append(" ," + getTextoSql(getXMLExameRequisicao(numeroPrescricao, StringUtil.getValor(xml, "NR_SEQUENCIA", true), StringUtil.getValor(xml, "CD_PROCEDIMENTO", true), StringUtil.getValor(xml, "CD_EXAME", true), StringUtil.getValor(xml, "CD_MATERIAL_EXAME", true), usuarioTasy)) );
        buf.append(" ," + getTextoSql(this.usuarioEvtevexConf) );
        // dataRequisicao must arrive as dd/MM/yyyy. It is rewritten as yyyy-MM-dd, and the
        // trailing space separates it from the current time of day appended in SQL. The exam keeps
        // the requested date with the time of this insert.
        buf.append(" ," + "cast(" + getTextoSql(Funcoes.formataData("yyyy-MM-dd", Funcoes.getData("dd/MM/yyyy", dataRequisicao)) + " ") + " || cast(localtimestamp as time) as timestamp) ");
        buf.append(" ," + convenio.getCH() );
        buf.append(" ," + convenio.getPercentualBalcao() );
        buf.append(" ," + dadosExame.getValorCH().doubleValue() );
        buf.append(" ," + dadosExame.getValorExame().doubleValue() );
        buf.append(" ," + dadosExame.getValorMaterial().doubleValue() );
        buf.append(" ," + dadosExame.getValorPorte().doubleValue() );
        buf.append(" ," + dadosExame.getCusto().doubleValue() );
        buf.append(" ," + StringUtil.textoDBEscape(dadosExame.getPorte()) );
        buf.append(" ," + "0 ");
        buf.append(" ," + "0 ");
        buf.append(" ," + "0 ");
        buf.append(" ," + "0 ");
        buf.append(" ," + "0 ");
        buf.append(" ," + "null ");
        buf.append(" ," + "0 ");
        buf.append(" ," + "null ");
        buf.append(" ," + "null ");
        buf.append(" ," + "null ");
        buf.append(" ," + getTextoSql(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataPrevEntrega)));
        buf.append(" ," + requisicaoService.valorExameCustoSimples(dadosExame.getCodigo(), dadosMaterial.getCodigo(), this.filialConf).doubleValue() );
        buf.append(" ," + "LOCALTIMESTAMP ");
        buf.append(" ," + getTextoSql(this.usuarioEvtevexConf) );
        buf.append(" ) ");

        int qtde = 0;
        try
        {
          debug(buf.toString());
          qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
          // The situation log runs only after executeUpdate returns without throwing. It records
          // the same "T" written to exr_situacao.
          DBUtil.gravaLogSituacaoExameRequisicaoConexaoTemporaria(Variaveis.filialPadrao, codigoRequisicao.toString(), dadosExame.getCodigo(), dadosMaterial.getCodigo() + "", "T");
        }
        catch (Exception e)
        {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("Filial", this.filialConf);
          chaves.put("Requisição", codigoRequisicao);
          chaves.put("Exame", dadosExame.getCodigo());
          chaves.put("Material", dadosMaterial.getCodigo());
          throw this.montaExcecao(e, "insere exame requisição", "Não foi possível inserir exame na requisição", chaves, null);
        }

        // An update count of zero is treated as a failure even though no exception occurred.
        if (qtde == 0)
        {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("Filial", this.filialConf);
          chaves.put("Requisição", codigoRequisicao);
          chaves.put("Exame", dadosExame.getCodigo());
          chaves.put("Material", dadosMaterial.getCodigo());
          throw this.montaExcecao(null, "insere exame requisição", "O exame não foi inserido", chaves, null);
        }
      }
    }
    return retorno;
  }

  /**
   * Maps a Tasy exam/material pair to the local codes. It throws if either code is blank or if no
   * registry XML matches.
   */
  private DadosExameMaterial getExameMatColeta(Statement st, String codigoExameTasy, String codigoMaterialTasy, String xml) throws Exception
  {
    this.debug("buscando dados do exame");
    // Both codes are checked before querying. An empty code would still build a pattern like
    // '%<codExame></codExame>%'.
    if (Funcoes.textoVazio(codigoExameTasy))
    {
      throw montaExcecao
      (
          null,
          "localiza exame evtevex",
          "o código do exame no Tasy não foi informado.\nXML= " + xml,
          null,
          null
      );
    }

    if (Funcoes.textoVazio(codigoMaterialTasy))
    {
      throw montaExcecao
      (
          null,
          "localiza exame evtevex",
          "o código do material no Tasy não foi informado.\nXML= " + xml,
          null,
          null
      );
    }

    // o vínculo com os códigos do Tasy fica gravado como XML no cadastro do exame/material
    StringBuilder buf = new StringBuilder();
    buf.append("select exa_codigo as exame ");
    buf.append("      ,mco_codigo as material ");
    buf.append("  from examematcoleta ");
    buf.append(" where fil_codigo = ").append(this.filialConf);
    // The protocol name is appended without escapaLike, and this clause has no escape clause.
    buf.append("   and emc_xmlintegrahospital ilike '%<" + "protocolo" + ">").append(ProtocoloIntegracaoHospital.TASY.getNome()).append("</" + "protocolo" + ">%' ");
    // The Tasy codes are matched as text inside the stored XML. Escaping stops a '%' or '_' in a
    // code from acting as a wildcard, so "A_1" cannot match "AB1".
    buf.append("   and emc_xmlintegrahospital ilike '%<" +  "codExame" + ">").append(StringUtil.textoDB(escapaLike(codigoExameTasy))).append("</" + "codExame" + ">%' escape '!' ");
    buf.append("   and emc_xmlintegrahospital ilike '%<" +  "codMaterial" + ">").append(StringUtil.textoDB(escapaLike(codigoMaterialTasy))).append("</" + "codMaterial" + ">%' escape '!' ");

    this.debug(buf.toString());
    ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
    // Only the first row is used. The query has no ORDER BY, so if several rows carry the same
    // codes, which one wins is not fixed.
    if (rs.next())
    {
      return new DadosExameMaterial(rs.getString("exame"), rs.getInt("material"), null);
    }
    else
    {
      HashMap<String, Object> chaves = new HashMap<String, Object>();
      chaves.put("Filial", this.filialConf);
      chaves.put("Protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
      chaves.put("Exame Tasy", codigoExameTasy);
      chaves.put("Material Tasy", codigoMaterialTasy);
      throw montaExcecao
      (
          null,
          "localiza exame evtevex",
          "Nenhum exame localizado.",
          chaves,
          null
      );
    }
  }

  /**
   * prescricaoTasy must not be null, since toString is called on it.
   */
  private String getXMLRequisicao(Integer prescricaoTasy, String convenioTasy, String categoriaTasy, String cpfPacienteTasy, String crmMedicoTasy, String ufMedicoTasy) throws Exception
  {
    this.debug("montando xml da requisição");
    XMLStringBuilder xml = new XMLStringBuilder();
    xml.abrir("xmlreqhosp");
    xml.escrever("protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
    xml.escrever("PRESCRICAO", prescricaoTasy.toString());
    xml.escrever("CONVENIO", convenioTasy);
    xml.escrever("CATEGORIA", categoriaTasy);
    xml.escrever("CPFPACIENTE", cpfPacienteTasy);
    xml.escrever("CRMMEDICO", crmMedicoTasy);
    xml.escrever("UFMEDICO", ufMedicoTasy);
    xml.fechar("xmlreqhosp");
    return xml.getXML();
  }

  private String getXMLExameRequisicao(String prescricaoTasy, String sequenciaTasy, String codigoProcedimento, String codigoExame, String codigoMaterial, String usuarioTasy) throws Exception
  {
    this.debug("montando xml do exame da requisição");
    XMLStringBuilder xml = new XMLStringBuilder();
    xml.abrir("xmlexareqhosp");
    xml.escrever("protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
    xml.escrever("PRESCRICAO", prescricaoTasy);
    xml.escrever("SEQUENCIA", sequenciaTasy);
    xml.escrever("PROCEDIMENTO", codigoProcedimento);
    xml.escrever("EXAME", codigoExame);
    xml.escrever("MATERIAL", codigoMaterial);
    xml.escrever("USUARIOTASY", usuarioTasy);
    xml.fechar("xmlexareqhosp");
    return xml.getXML();
  }

  /**
   * Only "S", in any case, maps to "T". Null, empty or any other value maps to "F".
   */
  private String converteCampoBoolean(String valorOriginal)
  {
    return (! Funcoes.textoVazio(valorOriginal) && valorOriginal.equalsIgnoreCase("S") ) ?  "T" : "F";
  }

  /**
   * Returns the local plan code linked to the Tasy plan code. codigoCategoria does not take part
   * in the lookup.
   */
  private Integer getCodigoConvenio(Statement st, String codigoConvenio, String codigoCategoria, String xml) throws Exception
  {
    this.debug("buscando código do convênio");
    // A blank plan code raises a plain Exception before any query runs.
    if (Funcoes.textoVazio(codigoConvenio))
    {
      throw new Exception("Código do convênio no Tasy não informado ao buscar convênio.\nXML= " + xml);
    }

    StringBuilder buf = new StringBuilder();
    buf.append(" select con_codigo ");
    buf.append("   from convenios ");
    buf.append("  where fil_codigo = ").append(this.filialConf);
    buf.append("    and con_integracaohospital ilike '%<" + "protocolo" + ">").append(ProtocoloIntegracaoHospital.TASY.getNome()).append("</" + "protocolo" + ">%' ");
    buf.append("    and con_integracaohospital ilike '%<" + "codigo" + ">").append(StringUtil.textoDB(escapaLike(codigoConvenio))).append("</" + "codigo" + ">%' escape '!' ");

    this.debug(buf.toString());
    ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
    if (rs.next())
    {
      return rs.getInt("con_codigo");
    }
    else
    {
      HashMap<String, Object> chaves = new HashMap<String, Object>();
      chaves.put("Filial", this.filialConf);
      chaves.put("Protocolo", ProtocoloIntegracaoHospital.TASY.getNome());
      chaves.put("Convênio Tasy", codigoConvenio);
      throw montaExcecao
      (
          null,
          "localiza convênio evtevex",
          "Nenhum convênio localizado.",
          chaves,
          null
      );
    }
  }

  /**
   * Returns false without querying when any of the three keys is blank.
   */
  private boolean isMedicoExistenteEvtevex(Statement st, String numero, String conselho, String uf) throws IntegracaoHospitalException
  {
    this.debug("verificando se médico existe");
    if (Funcoes.textoVazio(numero))
    {
      return false;
    }
    else if (Funcoes.textoVazio(conselho))
    {
      return false;
    }
    else if (Funcoes.textoVazio(uf))
    {
      return false;
    }
    StringBuilder buf = new StringBuilder();
    // count(1) always returns one row, so the final return false is reached only if the driver
    // returns no row.
    buf.append(" select count(1) > 0 as medicoexiste ");
    buf.append("   from medico ");
    buf.append("  where fil_codigo = ").append(this.filialConf);
    buf.append("    and med_crm = ").append(getTextoSql(numero));
    buf.append("    and med_conselho = ").append(getTextoSql(conselho));
    buf.append("    and med_uf = ").append(getTextoSql(uf));

    try
    {
      this.debug(buf.toString());
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      if (rs.next())
      {
        return rs.getBoolean("medicoexiste");
      }
    }
    catch (Exception e)
    {
      HashMap<String, Object> chaves = new HashMap<String, Object>();
      chaves.put("Filial", this.filialConf);
      chaves.put("CRM", numero);
      chaves.put("Conselho", conselho);
      chaves.put("UF", uf);
      throw this.montaExcecao(e, "localiza médico evtevex", "Não foi possível buscar médico", chaves, null);
    }
    return false;
  }

  /**
   * Escaping '!' first keeps the escape marks added for '%' and '_' from being doubled again. For
   * example, "A_1%" becomes "A!_1!%". This only works with queries that declare "escape '!'".
   */
  private static String escapaLike(String texto)
  {
    return texto.replace("!", "!!").replace("%", "!%").replace("_", "!_");
  }

  /**
   * Blank or null text becomes an unquoted SQL null rather than an empty string literal. Anything
   * else is passed through textoDB and wrapped in single quotes.
   */
  private static String getTextoSql(String texto)
  {
    if (Funcoes.textoVazio(texto))
    {
      return "null";
    }
    return "'" + StringUtil.textoDB(texto) + "'";
  }
}
