package evtevex.integracaohospitais.sistemas.tasy;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class IntegracaoHospitalTasy extends AbstractIntegracaoHospital {
  // Configuração de Integração com Hospitais
  private String               filialConf          = null;
  private String               usuarioEvtevexConf    = null;
  private String               usuarioConf         = null;
  private String               senhaConf           = null;
  private String               usuarioBancoConf    = null;
  private boolean              isEnviarResultadoPdf = false;

  /**
   * Exam, material and situation of one requisition exam found by prescription sequence.
   */
  private class DadosExameMaterial {
    String  codigoExame    = null;
    Integer codigoMaterial = null;
    String  situacao       = null;

    public DadosExameMaterial(String codigoExame, Integer codigoMaterial, String situacao) {
      this.codigoExame = codigoExame;
      this.codigoMaterial = codigoMaterial;
      this.situacao = situacao;
    }

    public String getCodigoExame() {
      return codigoExame;
    }
    public Integer getCodigoMaterial() {
      return codigoMaterial;
    }
    public String getSituacao() {
      return situacao;
    }
  }

  /**
   * Marks each exam in xmlExames as excluded in the requisition linked to the prescription, then
   * drops the requisition if no exam is left. Every failure is rethrown with the whole xmlExames
   * list attached.
   */
  private void cancelaExamesRequisicao(Statement st, Integer numeroPrescricao, ArrayList<String> xmlExames) throws Exception {
    debug("cancelando exames da requisição - qtde = " + (xmlExames == null ? 0 : xmlExames.size()));
    Integer codigoRequisicao = -1;
    try {
      codigoRequisicao = getRequisicaoPrescricao(st, numeroPrescricao);
    } catch ( IntegracaoHospitalException e ) {
      e.setXML(xmlExames);
      throw e;
    }

    // Only a code above -1 means a requisition was found; otherwise the call does nothing.
    if ( codigoRequisicao > -1 ) {
      for ( String xmlExame : xmlExames ) {
        String sequencia = StringUtil.getValor(xmlExame, "NR_SEQUENCIA", true);

        DadosExameMaterial exameRequisicao = null;
        try {
          exameRequisicao = getExameRequisicaoSequencia(st, codigoRequisicao, numeroPrescricao, sequencia);
        } catch ( IntegracaoHospitalException e ) {
          e.setXML(xmlExames);
          throw e;
        }

        // Valida se a situação do exame está adequada para ser cancelado
        String situacao = exameRequisicao.getSituacao();
        if ( (situacao != null) && ( (situacao.equalsIgnoreCase("L")) || (situacao.equalsIgnoreCase("P")) || ( situacao.equalsIgnoreCase("C")) ||
            ( situacao.equalsIgnoreCase("E")) || ( situacao.equalsIgnoreCase("I")) ) ) {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("Filial", filialConf);
          chaves.put("Requisição", codigoRequisicao);
          chaves.put("Exame", exameRequisicao.codigoExame);
          chaves.put("Material", exameRequisicao.codigoMaterial);
          chaves.put("Situação", Tipos.tipoSituacaoExame(situacao));

          throw montaExcecao(null, "cancela exame", "O exame não pôde ser cancelado pois sua situação não permite.", chaves, xmlExames);
        }

        StringBuilder buf = new StringBuilder();
        buf.append(" update examerequisicao ");
        buf.append("    set exr_excluido = true ");
        buf.append("       ,usr_codexcluido = ").append(getTextoSql(usuarioEvtevexConf));
        buf.append("  where fil_codigo = ").append(filialConf);
        buf.append("    and req_codigo = ").append(codigoRequisicao);
        buf.append("    and exa_codigo = ").append(getTextoSql(exameRequisicao.codigoExame));
        buf.append("    and mco_codigo = ").append(exameRequisicao.codigoMaterial);

        try {
          debug(buf.toString());
          // Zero rows updated means the exam key matched nothing. This is treated as a failure and
          // wrapped by the catch below with the exam keys.
          int qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
          if ( qtde == 0 ) {
            throw new Exception("O exame não foi cancelado.");
          }
        } catch ( Exception e ) {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("Filial", filialConf);
          chaves.put("Requisição", codigoRequisicao);
          chaves.put("Exame", exameRequisicao.codigoExame);
          chaves.put("Material", exameRequisicao.codigoMaterial);

          throw montaExcecao(e, "cancela exame", "Não foi possível cancelar exame", chaves, xmlExames);
        }
      }

      // Runs only after every exam in the list is excluded, so the count in cancelaRequisicao sees
      // the new state.
      try {
        cancelaRequisicao(st, codigoRequisicao);
      } catch ( IntegracaoHospitalException e ) {
        e.setXML(xmlExames);
        throw e;
      }
    }
  }

  /**
   * Excludes the requisition only when no exam with exr_excluido false remains; otherwise it
   * returns without change. Any error, including a zero-row update, is rewrapped by the outer
   * catch.
   */
  private void cancelaRequisicao(Statement st, Integer codigoRequisicao) throws Exception {
    debug("cancelando requisição");
    StringBuilder buf = new StringBuilder();
    buf.append(" select count(1) as qtde ");
    buf.append("   from examerequisicao ");
    buf.append("  where fil_codigo = ").append(filialConf);
    buf.append("    and req_codigo = ").append(codigoRequisicao);
    buf.append("    and not exr_excluido ");

    try {
      debug(buf.toString());
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      boolean podeCancelar = false;

      if ( rs.next() ) {
        if ( rs.getInt("qtde") == 0 ) {
          podeCancelar = true;
        }
      }

      if ( podeCancelar ) {
        buf.setLength(0);
        buf.append(" update requisicao ");
        buf.append("    set req_excluida = true ");
        buf.append("       ,usr_codexcluida = ").append(getTextoSql(usuarioEvtevexConf));
        buf.append("       ,req_motivoexclusao = ").append(getTextoSql("Requisição cancelada devido ao cancelamento de todos os seus exames pelo processo de integração Evtevex x Sistema Hospitalar."));
        buf.append("  where fil_codigo = ").append(filialConf);
        buf.append("    and req_codigo = ").append(codigoRequisicao);

        debug(buf.toString());
        int qtde = ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
        if ( qtde == 0 ) {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("Filial", filialConf);
          chaves.put("Requisição", codigoRequisicao);
          // This exception is caught by the catch below and wrapped a second time.
          throw montaExcecao(null, "cancela requisição", "A requisição não foi cancelada.", chaves, null);
        }
      }
    } catch ( Exception e ) {
      HashMap<String, Object> chaves = new HashMap<String, Object>();
      chaves.put("Filial", filialConf);
      chaves.put("Requisição", codigoRequisicao);
      throw montaExcecao(e, "cancela requisição", "Não foi possível cancelar requisição", chaves, null);
    }
  }

  /**
   * Asks the web service for suspended exams with the configured user, password and database user.
   * A reply containing faultstring is turned into an exception with the fault text.
   */
  private String obterListaExamesSuspensos() throws Exception {
    debug("obtendo lista de exames suspensos");
    try {
      LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
      parametros.put("nmUsuario", usuarioConf);
      parametros.put("dsSenha", senhaConf);
      parametros.put("nmUsuarioBanco", usuarioBancoConf);
      String xmlListaExamesSuspensos = getRetornoWebService("obterListaExamesSuspensos", parametros);

      debug(Funcoes.textoVazio(xmlListaExamesSuspensos) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
      debug(xmlListaExamesSuspensos);
      debug(Funcoes.textoVazio(xmlListaExamesSuspensos) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");

      if (xmlListaExamesSuspensos.contains("faultstring")) {
        throw new Exception(StringUtil.getValor(xmlListaExamesSuspensos, "faultstring"));
      }

      return xmlListaExamesSuspensos;
    } catch ( Exception e ) {
      throw montaExcecao(e, "obter lista exames suspensos", "Não foi possível obter lista de exames suspensos", null, null);
    }
  }

  /**
   * Processes the pending export entries of this filial in eih_codigo order. Each entry runs on
   * its own auxiliary statement; its SQL is archived on success and discarded on failure.
   */
  private void integraEvtevex(Statement st, DadosErrosIntegracaoHospital erros) {
    debug("integrando dados do evtevex");
    ArrayList<Integer> requisicoesErro = new ArrayList<Integer>();
    StringBuilder buf = new StringBuilder();
    buf.append(" select eih_operacao as operacao ");
    buf.append("       ,eih_tipooperacao as tipo ");
    buf.append("       ,eih_codigo as codigo ");
    buf.append("   from exportaintegracaohospital ");
    buf.append("  where fil_codigo = ").append(filialConf);
    buf.append("    and eih_exportado = false ");
    buf.append("  order by eih_codigo ");

    ResultSet rs = null;
    String tipo = null;
    String operacao = null;
    Long codigo = null;

    try {
      debug(buf.toString());
      rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      while ( rs.next() ) {
        Statement stAux = ConexaoTemporaria.getStatement();
        boolean ok = true;

        tipo = rs.getString("tipo");
        operacao = rs.getString("operacao");
        codigo = rs.getLong("codigo");

        // Entries tagged with another protocol name are skipped and stay pending. Entries with no
        // protocol tag are handled here.
        if ( !Funcoes.textoVazio(operacao) ) {
          String protocolo = StringUtil.getValor(operacao, "NomeIntegracaoHospital", true);
          if ( !Funcoes.textoVazio(protocolo) ) {
            if ( !protocolo.equals(ProtocoloIntegracaoHospital.TASY.getNome()) ) {
              continue;
            }
          }
        }

        String codFil = StringUtil.getValor(operacao, "filial", true);
        String codReq = StringUtil.getValor(operacao, "codReq", true);
        String codExa = StringUtil.getValor(operacao, "codExa", true);
        String codMat = StringUtil.getValor(operacao, "codMat", true);

        // A missing, empty or non-numeric requisition code is not checked against failed
        // requisitions, so the entry is still processed.
        if ( codReq == null ) {
          // O código da requisição ainda não está presente na integração
        } else if ( codReq.isEmpty() ) {
          // O código da requisição ainda não está presente na integração
        } else if ( !Funcoes.isNumeric(codReq) ) {
          // O código da requisição ainda não está presente na integração
        } else {
          // Once an entry of a requisition fails, later entries of the same requisition in this
          // run are skipped and stay pending with eih_exportado false.
          if ( requisicoesErro.contains(Integer.valueOf(codReq)) ) {
            // A requisição traz problemas. Vai passar para o próximo resultado.
            continue;
          }
        }

        try {
          // Type R sends a result and M sends a collection. Any other type leaves ok true, so the
          // entry is marked exported without anything being sent.
          if ( tipo.equalsIgnoreCase("R") ) {
            ok = integraResultadoExame(stAux, codFil, codReq, codExa, codMat, isEnviarResultadoPdf);
          } else if ( tipo.equalsIgnoreCase("M") ) {
            ok = integraColetaExame(stAux, codFil, codReq, codExa, codMat);
          }
        } catch ( IntegracaoHospitalException e ) {
          HashMap<String, Object> chaves = new HashMap<String, Object>();
          chaves.put("fil_codigo", filialConf);
          chaves.put("eih_codigo", codigo);

          ArrayList<String> xmls = new ArrayList<String>();
          xmls.add(operacao);

          // The error keeps the filial, the entry code and the operation XML. The requisition code
          // is remembered so its later entries are skipped.
          erros.errosEvtevex.add(montaExcecao(e, "integrando dados do evtevex", null, chaves, xmls, Integer.parseInt(filialConf), codigo));
          requisicoesErro.add( Integer.parseInt(StringUtil.getValor(operacao, "codReq", true)));
          ok = false;
        }

        if ( ok ) {
          // Marking the entry as exported must affect a row. Zero rows counts as a failure, so the
          // entry's SQL is discarded.
          int qtde = atualizaExportaIntegracaoHospital(stAux, Variaveis.filialPadrao, codigo);
          if ( qtde == 0 ) {
            erros.errosEvtevex.add(new IntegracaoHospitalException(null, Integer.parseInt(codFil), codigo, tipo, "Não foi possível atualizar a entrada de integração com o hospital", null, null));
            ok = false;
          }
        }

        if ( ok ) {
          ConexaoTemporaria.arquivaSQL();
        } else {
          ConexaoTemporaria.anulaSQL();
        }
      }
    } catch ( SQLException e ) {
      e.printStackTrace();
      System.out.println("\n\nÚltimo comando:\n" + ConexaoTemporaria.getUltimoComando());
      System.out.println("\n\nErro:\n" + e.getMessage());

      erros.errosEvtevex.add(montaExcecao(e, "integrando dados do evtevex", "Não foi possível buscar dados a serem integrados", null, null));
    }
  }

  /**
   * Reads the collection user, date and stored hospital XML of one exam. Filial, requisition and
   * material codes must be numeric because they are concatenated unquoted into the SQL. No
   * collection date returns true without calling the service.
   */
  private boolean integraColetaExame(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial) throws IntegracaoHospitalException {
    debug("integrando coleta");
    String usuarioColeta = null;
    Date dataColeta = null;
    String xmlExame = null;

    StringBuilder buf = new StringBuilder();
    buf.append(" select usr_codmaterial as usuario ");
    buf.append("       ,exr_datamaterial as data ");
    buf.append("       ,exr_integracaohospital as xmlExame ");
    buf.append("   from examerequisicao ");
    buf.append("  where fil_codigo = ").append(codigoFilial);
    buf.append("    and req_codigo = ").append(codigoRequisicao);
    buf.append("    and exa_codigo = ").append(getTextoSql(codigoExame));
    buf.append("    and mco_codigo = ").append(codigoMaterial);

    try {
      if ( !isCodigoNumerico(codigoFilial) || !isCodigoNumerico(codigoRequisicao) || !isCodigoNumerico(codigoMaterial) ) {
        HashMap<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("Filial", codigoFilial);
        chaves.put("Requisição", codigoRequisicao);
        chaves.put("Exame", codigoExame);
        chaves.put("Material", codigoMaterial);

        // This exception and the not-found one below pass through the catch, which wraps them
        // again with the same keys.
        throw montaExcecao(null, "integra coleta exame", "Não foi possível localizar o exame.", chaves, null);
      }

      debug(buf.toString());
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      if ( rs.next() ) {
        xmlExame = rs.getString("xmlExame");

        usuarioColeta = rs.getString("usuario");
        dataColeta = rs.getTimestamp("data");
      } else {
        HashMap<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("Filial", codigoFilial);
        chaves.put("Requisição", codigoRequisicao);
        chaves.put("Exame", codigoExame);
        chaves.put("Material", codigoMaterial);

        throw montaExcecao(null, "integra coleta exame", "Não foi possível localizar o exame.", chaves, null);
      }
    } catch ( Exception e ) {
      HashMap<String, Object> chaves = new HashMap<String, Object>();
      chaves.put("Filial", codigoFilial);
      chaves.put("Requisição", codigoRequisicao);
      chaves.put("Exame", codigoExame);
      chaves.put("Material", codigoMaterial);

      throw montaExcecao(e, "integra coleta exame", "Não foi possível localizar o exame", chaves, null);
    }

    // O exame não foi coletado
    if ( dataColeta == null ) {
      return true;
    }

    return registraColetaExame(xmlExame, usuarioColeta, dataColeta);
  }

  private boolean isCodigoNumerico(String valor) {
    return !Funcoes.textoVazio(valor) && Funcoes.isNumeric(valor);
  }

  /**
   * Builds the collection XML from the PRESCRICAO and SEQUENCIA values of the stored exam XML and
   * sends it to registraDataColetaExame. An empty stored XML returns true with nothing sent.
   */
  private boolean registraColetaExame(String xml, String usuarioColeta, Date dataColeta) throws IntegracaoHospitalException {
    debug("registrando coleta");

    // O xml não pode ser vazio
    if ( Funcoes.textoVazio(xml) ) {
      return true;
    }

    String numeroPrescricao = StringUtil.getValor(xml, "PRESCRICAO", true);
    String sequencia = StringUtil.getValor(xml, "SEQUENCIA", true);

    XMLStringBuilder xmlRegistro = new XMLStringBuilder();
    try {
      xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
      xmlRegistro.abrir("LABORATORIO");
      xmlRegistro.abrir("EXAMES");
      xmlRegistro.abrir("EXAME");
      xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
      xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
      xmlRegistro.escrever("DT_COLETA", formataDataHora(dataColeta));
      xmlRegistro.escrever("NM_USUARIO", usuarioColeta);
      xmlRegistro.fechar("EXAME");
      xmlRegistro.fechar("EXAMES");
      xmlRegistro.fechar("LABORATORIO");
    } catch ( Exception e ) {
      ArrayList<String> xmls = new ArrayList<String>();
      xmls.add(xmlRegistro.getXML());

      throw montaExcecao(e, "registrando coleta", "Não foi possível montar XML de coleta", null, xmls);
    }

    debug(xmlRegistro.getXML());
    LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
    parametros.put("nmUsuario", usuarioConf);
    parametros.put("dsSenha", senhaConf);
    parametros.put("dsXml", xmlRegistro.getXML());
    String xmlRetorno = getRetornoWebService("registraDataColetaExame", parametros);
    debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
    debug(xmlRetorno);

    // A reply containing faultstring becomes an exception with the fault text; otherwise the reply
    // decides the return value.
    if ( xmlRetorno.contains("faultstring") ) {
      throw montaExcecao(null, "registrando coleta", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
    }

    return processaXMLRetornoExameColetado(xmlRetorno.toString());
  }

  /**
   * Uses the same envelope as the collection registration but with only prescription and sequence,
   * read from inside the EXAME element, and sends it to AlterarStatusLibInterface. An empty XML
   * returns true with nothing sent.
   */
  private boolean alterarStatusLiberacaoInterfaceamento(String xml) throws IntegracaoHospitalException {
    debug("alterando status para liberação");

    // O xml não pode ser vazio
    if ( Funcoes.textoVazio(xml) ) {
      return true;
    }

    String exame = StringUtil.getValor(xml, "EXAME", true);
    String numeroPrescricao = StringUtil.getValor(exame, "NR_PRESCRICAO", true);
    String sequencia = StringUtil.getValor(exame, "NR_SEQUENCIA", true);

    XMLStringBuilder xmlRegistro = new XMLStringBuilder();
    try {
      xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
      xmlRegistro.abrir("LABORATORIO");
      xmlRegistro.abrir("EXAMES");
      xmlRegistro.abrir("EXAME");
      xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao);
      xmlRegistro.escrever("NR_SEQUENCIA", sequencia);
      xmlRegistro.fechar("EXAME");
      xmlRegistro.fechar("EXAMES");
      xmlRegistro.fechar("LABORATORIO");
    } catch ( Exception e ) {
      ArrayList<String> xmls = new ArrayList<String>();
      xmls.add(xmlRegistro.getXML());

      throw montaExcecao(e, "registrando coleta", "Não foi possível montar XML de alteração de status de liberação", null, xmls);
    }

    debug(xmlRegistro.getXML());
    LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
    parametros.put("nmUsuario", usuarioConf);
    parametros.put("dsSenha", senhaConf);
    parametros.put("dsXml", xmlRegistro.getXML());
    String xmlRetorno = getRetornoWebService("AlterarStatusLibInterface", parametros);
    debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO PARA STATUS DE LIBERAÇÃO" : "RETORNO RECEBIDO PARA STATUS DE LIBERAÇÃO");
    debug(xmlRetorno);

    if ( xmlRetorno.contains("faultstring") ) {
      throw montaExcecao(null, "alterando status para liberação", StringUtil.getValor(xmlRetorno, "faultstring"), null, null);
    }

    return processaXMLRetornoStatusLiberacaoInterface(xmlRetorno.toString());
  }

}
