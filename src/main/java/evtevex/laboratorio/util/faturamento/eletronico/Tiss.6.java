package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.CBOS;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.Conselho;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.DadosTiss;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.ValidaDoc;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Writes the TISS XML blocks for the requesting professional and the beneficiary, and builds the
 * query for exam authorizations. Every written value first passes through reg.addHashGuia with the
 * guide code, and the value it returns is what is written.
 */
public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

  Registro config = null;

  private void escreverDadosSolicitante(String tagANS, DadosTiss reg, Requisicao requisicao, XMLStringBuilder retorno, ResultSet rs, String codigoGuia, boolean isVersaoAcima30001) throws SQLException, XMLStringBuilderException {
    String xmlOperadora = rs.getString("con_configsolicitadotiss");
    String operadora = StringUtil.getValor(xmlOperadora, "operadora");
    // The operator code from con_configsolicitadotiss is compared as text, ignoring case. When it
    // matches and ent_razaosocial is filled, ent_rgie is sent as the provider code and
    // ent_razaosocial as the contracted name.
    boolean isOperadoraItuverava = !Funcoes.textoVazio(operadora) && operadora.equalsIgnoreCase(String.valueOf(Operadoras.OPERADORA_UNIMED_ITUVERAVA.getCodigo()));
    retorno.abrir(tagANS + ":dadosSolicitante");

    boolean isVersaoAcima30200 = isVersaoAcima(VersaoTiss.V_3_02_00);
    boolean isVersaoAcima40000 = isVersaoAcima(VersaoTiss.V_4_00_00);
    boolean isVersaoAcima30500 = isVersaoAcima(VersaoTiss.V_3_05_00);

    // The element name depends on the version. The closing call after the identification blocks
    // must use the same test, or the XML will not nest.
    retorno.abrir(tagANS + (isVersaoAcima30001 ? ":contratadoSolicitante" : ":contratado"));
    boolean ignorarCodigoOperadora = config.getBoolean("ignorarCodigoOperadoraMedico");
    boolean possuiCodigoOperadora = !DBUtil.campoNull(rs.getString("mec_codigooperadora")) && !Funcoes.textoVazio(rs.getString("mec_codigooperadora"));
    boolean isEnviarCodigoPrestadorPadrao = config.getBoolean("enviarCodigoPrestadorPadraoMedicoSolicitante");

    if (isVersaoAcima30200) {
      boolean utilizarCpfCnpjPadrao = config.getBoolean("utilizarCpfCnpjPadrao");
      String cpfCnpj = config.getString("cpfCnpj");
      String cpf = StringUtil.limpaString(rs.getString("med_cpf"), new String[]{",", ".", "/", "-"});
      // ignorarCodigoOperadoraMedico overrides both the operator code and enviarCRM.
      if (!ignorarCodigoOperadora && (possuiCodigoOperadora || config.getBoolean("enviarCRM"))) {
        // med_crm is used only when the doctor has no operator code and enviarCRM is on. Otherwise
        // the operator code is used.
        String codigoMed = (!possuiCodigoOperadora && config.getBoolean("enviarCRM") ? rs.getString("med_crm") : rs.getString("mec_codigooperadora"));
        codigoMed = StringUtil.limpaString(codigoMed, new String[]{",", ".", "/", "-"});
        // From 3.02.00 on, a CNPJ is recognised only by its length after punctuation is stripped.
        // For example, "12.345.678/0001-90" becomes 14 digits. The older branches use
        // ValidaDoc.checkDoc on the unstripped value instead.
        boolean isCnpj = codigoMed.length() == 14;
        if (isCnpj) {
          retorno.escrever(tagANS + ":cnpjContratado", reg.addHashGuia(codigoGuia, codigoMed));
        } else if (isOperadoraItuverava && !Funcoes.textoVazio(rs.getString("ent_razaosocial"))) {
          retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, rs.getString("ent_rgie")));
        } else if (isVersaoAcima30500 && isEnviarCodigoPrestadorPadrao) {
          retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, cpfCnpj));
        } else {
          retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, codigoMed));
        }
      } else if (utilizarCpfCnpjPadrao) {
        // An empty default document still produces an empty cpfContratado element.
        if (cpfCnpj == null || cpfCnpj.isEmpty()) {
          retorno.escrever(tagANS + ":cpfContratado", "");
        } else {
          boolean isCnpj = cpfCnpj.length() == 14;
          String tipo = isCnpj ? ":cnpjContratado" : ":cpfContratado";
          retorno.escrever(tagANS + tipo, reg.addHashGuia(codigoGuia, cpfCnpj));
        }
      } else if (isVersaoAcima30500 && isEnviarCodigoPrestadorPadrao) {
        // The configured cpfCnpj value is sent as the provider code here, not as a CPF or CNPJ.
        retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, cpfCnpj));
      } else if (!Funcoes.textoVazio(cpf)) {
        boolean isCnpj = cpf.length() == 14;
        String tag = isCnpj ? ":cnpjContratado" : ":cpfContratado";
        retorno.escrever(tagANS + tag, reg.addHashGuia(codigoGuia, cpf));
      }
    } else if (!isVersaoAcima30001) {
      if (!ignorarCodigoOperadora && (possuiCodigoOperadora || config.getBoolean("enviarCRM"))) {
        retorno.abrir(tagANS + ":identificacao");
        String codigoMed = "";
        if (Funcoes.textoVazio(rs.getString("mec_codigooperadora")) && config.getBoolean("enviarCRM")) {
          codigoMed = rs.getString("med_crm");
        } else {
          codigoMed = rs.getString("mec_codigooperadora");
        }
        boolean isCnpj = ValidaDoc.checkDoc(codigoMed, 7);
        codigoMed = StringUtil.limpaString(codigoMed, new String[]{",", ".", "/", "-"});
        if (isCnpj) {
          retorno.escrever(tagANS + ":CNPJ", reg.addHashGuia(codigoGuia, codigoMed));
        } else if (isOperadoraItuverava && !Funcoes.textoVazio(rs.getString("ent_razaosocial"))) {
          retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, rs.getString("ent_rgie")));
        } else {
          retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, codigoMed));
        }
        retorno.fechar(tagANS + ":identificacao");
      } else if (!DBUtil.campoNull(rs.getString("med_cpf")) && !Funcoes.textoVazio(rs.getString("med_cpf"))) {
        retorno.abrir(tagANS + ":identificacao");
        retorno.escrever(tagANS + ":cpf", reg.addHashGuia(codigoGuia, StringUtil.limpaString(rs.getString("med_cpf"), new String[]{",", ".", "/", "-"})));
        retorno.fechar(tagANS + ":identificacao");
      } else {
        // This is the last fallback before 3.00.01. A council not allowed for the file's version
        // is replaced by the OUT sigla.
        String conselho = rs.getString("med_conselho");
        VersaoTiss versaoTiss = VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo"));
        if (!verificaConselhoPermitido(versaoTiss, conselho)) {
          conselho = Conselho.OUT.getSigla();
        }
        retorno.abrir(tagANS + ":identificacao");
        retorno.abrir(tagANS + ":conselhoProfissional");
        retorno.escrever(tagANS + ":siglaConselho", reg.addHashGuia(codigoGuia, conselho));
        retorno.escrever(tagANS + ":numeroConselho", reg.addHashGuia(codigoGuia, rs.getString("med_crm")));
        retorno.escrever(tagANS + ":ufConselho", reg.addHashGuia(codigoGuia, rs.getString("med_uf")));
        retorno.fechar(tagANS + ":conselhoProfissional");
        retorno.fechar(tagANS + ":identificacao");
      }
    } else {
      // Between 3.00.01 and 3.02.00, the doctor's CPF is tried first. The operator code or CRM is
      // used only when the CPF is empty.
      String cpf = StringUtil.limpaString(rs.getString("med_cpf"), new String[]{",", ".", "/", "-"});
      if (!Funcoes.textoVazio(cpf)) {
        boolean isCnpj = ValidaDoc.checkDoc(cpf, 7);
        String tag = isCnpj ? ":cnpjContratado" : ":cpfContratado";
        retorno.escrever(tagANS + tag, reg.addHashGuia(codigoGuia, cpf));
      } else {
        cpf = StringUtil.limpaString(rs.getString("med_cpf"), new String[]{",", ".", "/", "-"});
        if (!Funcoes.textoVazio(cpf)) {
          boolean isCnpj = ValidaDoc.checkDoc(cpf, 7);
          String tag = isCnpj ? ":cnpjContratado" : ":cpfContratado";
          retorno.escrever(tagANS + tag, reg.addHashGuia(codigoGuia, cpf));
        } else {
          String codigoMed = (!possuiCodigoOperadora && config.getBoolean("enviarCRM") ? rs.getString("med_crm") : rs.getString("mec_codigooperadora"));
          boolean isCnpj = ValidaDoc.checkDoc(codigoMed, 7);
          codigoMed = StringUtil.limpaString(codigoMed, new String[]{",", ".", "/", "-"});
          if (isCnpj) {
            retorno.escrever(tagANS + ":cnpjContratado", reg.addHashGuia(codigoGuia, codigoMed));
          } else if (isOperadoraItuverava && !Funcoes.textoVazio(rs.getString("ent_razaosocial"))) {
            retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, rs.getString("ent_rgie")));
          } else {
            retorno.escrever(tagANS + ":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, codigoMed));
          }
        }
      }
    }

    // Before 4.00.00 the name goes inside the contracted element. From 4.00.00 on it is written
    // after that element closes, as nomeContratadoSolicitante.
    if (!isVersaoAcima40000) {
      if (isOperadoraItuverava && !Funcoes.textoVazio(rs.getString("ent_razaosocial"))) {
        retorno.escrever(tagANS + ":nomeContratado", reg.addHashGuia(codigoGuia, trocaCaracteres(rs.getString("ent_razaosocial"))));
      } else {
        retorno.escrever(tagANS + ":nomeContratado", reg.addHashGuia(codigoGuia, trocaCaracteres(rs.getString("med_nome"))));
      }
    }

    retorno.fechar(tagANS + (isVersaoAcima30001 ? ":contratadoSolicitante" : ":contratado"));
    if (isVersaoAcima40000) {
      retorno.escrever(tagANS + ":nomeContratadoSolicitante", reg.addHashGuia(codigoGuia, trocaCaracteres(rs.getString("med_nome"))));
    }

    retorno.abrir(tagANS + (isVersaoAcima30001 ? ":profissionalSolicitante" : ":profissional"));

    String conselhoProfissional = rs.getString("med_conselho");
    VersaoTiss versaoTiss = VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo"));
    if (!verificaConselhoPermitido(versaoTiss, conselhoProfissional)) {
      conselhoProfissional = Conselho.OUT.getSigla();
    }
    retorno.escrever(tagANS + ":nomeProfissional", reg.addHashGuia(codigoGuia, trocaCaracteres(rs.getString("med_nome"))));
    // Only before 3.00.01 is conselhoProfissional a group. The matching close at the end is
    // guarded by the same test. From 3.00.01 on it is a single coded term, and the UF is coded
    // too.
    if (!isVersaoAcima30001) {
      retorno.abrir(tagANS + ":conselhoProfissional");
      retorno.escrever(tagANS + ":siglaConselho", reg.addHashGuia(codigoGuia, conselhoProfissional));
      retorno.escrever(tagANS + ":numeroConselho", reg.addHashGuia(codigoGuia, rs.getString("med_crm")));
      retorno.escrever(tagANS + ":ufConselho", reg.addHashGuia(codigoGuia, rs.getString("med_uf")));
    } else {
      retorno.escrever(tagANS + ":conselhoProfissional", reg.addHashGuia(codigoGuia, getCodigoTermoConselho(conselhoProfissional, versaoTiss)));
      retorno.escrever(tagANS + ":numeroConselhoProfissional", reg.addHashGuia(codigoGuia, rs.getString("med_crm")));
      retorno.escrever(tagANS + ":UF", reg.addHashGuia(codigoGuia, getCodigoTermoUF(rs.getString("med_uf"))));
    }
    if (!isVersaoAcima30001) {
      retorno.fechar(tagANS + ":conselhoProfissional");
    }
    // The default CBO is only the code of the convenio's cbosPadrao. It stays empty when none is
    // configured.
    String cboPadraoConvenio = "";
    if (!Funcoes.textoVazio(config.getString("cbosPadrao"))) {
      cboPadraoConvenio = CBOS.getDescCBO(config.getString("cbosPadrao")).codigo;
    }
    // med_cbo holds nested values. The code is read from "codigo" inside "cbo".
    String cboMedico = StringUtil.getValor(StringUtil.getValor(rs.getString("med_cbo"), "cbo"), "codigo");
    // The convenio default replaces the doctor's CBO only when med_cbo is empty and a default is
    // configured.
    String x = Funcoes.textoVazio(rs.getString("med_cbo")) && !Funcoes.textoVazio(config.getString("cbosPadrao")) ? cboPadraoConvenio : cboMedico;
    if (!isVersaoAcima30001 && !Funcoes.textoVazio(x) && config.getBoolean("removerPontoCBO")) {
      x = StringUtil.limpaString(x, new String[]{"."});
    }
    // Before 3.00.01 a CBO of "0000.00" is not written at all. This comparison runs after the
    // optional dot removal. From 3.00.01 on the test does not apply.
    if (!x.equalsIgnoreCase("0000.00") || isVersaoAcima30001) {
      // The CBO is written when validaCboValidoVersao3000 returns false, or when both candidates
      // are empty. In every other case an error line is recorded instead, and the element is left
      // out.
      if ((Funcoes.textoVazio(cboPadraoConvenio) && Funcoes.textoVazio(x)) || !validaCboValidoVersao3000(cboPadraoConvenio, x)) {
        // From 3.00.01 on the value is converted by getCodigoCBO, receiving the convenio default
        // code when one is configured and x otherwise. Older versions write x as it is.
        retorno.escrever(tagANS + (isVersaoAcima30001 ? ":CBOS" : ":cbos"), reg.addHashGuia(codigoGuia, isVersaoAcima30001 ? getCodigoCBO(x, config != null ? !Funcoes.textoVazio(config.getString("cbosPadrao")) ? CBOS.getDescCBO(config.getString("cbosPadrao")).codigo : x : x, VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo"))) : x));
      } else {
        String erro = String.format("Filial: %s Requisição: %s Convênio: %s CBOS do convênio: %s CBOS do médico: %s ", new Object[]{requisicao.filial, requisicao.codigo, rs.getString("con_codigo"), cboPadraoConvenio, cboMedico});
        // The same message is kept only once in reg.erros, even when several guides repeat it.
        if (!reg.erros.contains(erro)) {
          reg.erros.add(erro);
        }
      }
    }
    retorno.fechar(tagANS + (isVersaoAcima30001 ? ":profissionalSolicitante" : ":profissional"));
    retorno.fechar(tagANS + ":dadosSolicitante");
  }

  /**
   * Uses the same choice as escreverDadosSolicitante: the convenio default only when med_cbo is
   * empty. It does not remove dots or check "0000.00".
   */
  private String getCbos(ResultSet rs) throws SQLException {
    String x = Funcoes.textoVazio(rs.getString("med_cbo")) && !Funcoes.textoVazio(config.getString("cbosPadrao")) ? CBOS.getDescCBO(config.getString("cbosPadrao")).codigo : StringUtil.getValor(StringUtil.getValor(rs.getString("med_cbo"), "cbo"), "codigo");
    return x;
  }

  private void escreverDadosBeneficiario(String tagANS, DadosTiss reg, XMLStringBuilder retorno, ResultSet rs, String codigoGuia, String matricula, boolean isVersaoAcima30001) throws SQLException, XMLStringBuilderException {
    retorno.abrir(tagANS + ":dadosBeneficiario");
    retorno.escrever(tagANS + ":numeroCarteira", reg.addHashGuia(codigoGuia, matricula));
    // Before 3.00.01 the block carries name, plan, card validity and, for the version checked
    // below, the CNS. From 3.00.01 on it carries atendimentoRN, plus name and CNS only before
    // 4.00.00.
    if (!isVersaoAcima30001) {
      retorno.escrever(tagANS + ":nomeBeneficiario", reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(rs.getString("pac_nome")).trim()));
      // An empty req_nomeplano falls back to the convenio's trade name, limited by
      // testaTamanhoString to 40.
      String nomePlano = (!Funcoes.textoVazio(rs.getString("req_nomeplano")) ? rs.getString("req_nomeplano") : rs.getString("con_fantasia"));
      retorno.escrever(tagANS + ":nomePlano", reg.addHashGuia(codigoGuia, StringUtil.testaTamanhoString(nomePlano, 40)));
      // The card validity is left out when the column is null. Otherwise it is written as
      // yyyy-MM-dd.
      if (!DBUtil.campoNull(rs.getString("req_validadecarteira"))) {
        retorno.escrever(
            tagANS + ":validadeCarteira",
            reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getDate("req_validadecarteira"))));
      }
      if (verificaVersaoTiss(VersaoTiss.V_2_02_03.getDescricao())) {
        // The CNS from the requisition takes priority. The configured cartaoSUS is used only when
        // the requisition has none and the config value is not empty.
        if (!Funcoes.textoVazio(rs.getString("req_cartaosus"))) {
          retorno.escrever(tagANS + ":numeroCNS", reg.addHashGuia(codigoGuia, rs.getString("req_cartaosus").trim()));
        } else if ((this.config.getValor("cartaoSUS") != null) && !Funcoes.textoVazio(this.config.getValor("cartaoSUS").toString())) {
          retorno.escrever(tagANS + ":numeroCNS", reg.addHashGuia(codigoGuia, this.config.getValor("cartaoSUS").toString().trim()));
        }
      }
    } else {
      boolean isNeonato = rs.getBoolean("req_neonato");
      retorno.escrever(tagANS + ":atendimentoRN", reg.addHashGuia(codigoGuia, isNeonato ? "S" : "N"));
      if (!isVersaoAcima(VersaoTiss.V_4_00_00)) {
        retorno.escrever(tagANS + ":nomeBeneficiario", reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(rs.getString("pac_nome").trim())));
        if (!Funcoes.textoVazio(rs.getString("req_cartaosus"))) {
          retorno.escrever(tagANS + ":numeroCNS", reg.addHashGuia(codigoGuia, rs.getString("req_cartaosus").trim()));
        } else if ((this.config.getValor("cartaoSUS") != null) && !Funcoes.textoVazio(this.config.getValor("cartaoSUS").toString())) {
          retorno.escrever(tagANS + ":numeroCNS", reg.addHashGuia(codigoGuia, this.config.getValor("cartaoSUS").toString().trim()));
        }
      }
    }
    retorno.fechar(tagANS + ":dadosBeneficiario");
  }

  /**
   * The placeholders must be bound in this order: fil_kodigo, fat_codigo, req_codigo, and then
   * exr_guia only when the guide condition below adds it. The default branch is concatenated, not
   * bound.
   */
  private StringBuilder getSqlAutorizacao(Requisicao requisicao, ResultSet rsGuias) throws SQLException {
    StringBuilder bui = new StringBuilder();
    bui.append("select distinct ex.exr_codautorizacao ");
    bui.append("      ,exr.exa_descricao ");
    bui.append("      ,exr.exa_codigo ");
    bui.append("      ,mco.mco_descricao ");
    bui.append("      ,ex.exr_dataautorizacao as dataAutorizacao ");
    bui.append("      ,ex.exr_datavalidadeautorizacao as validadeAutorizacao ");
    bui.append("from faturaexamerequisicao fe ");
    bui.append("left join examerequisicao ex on fe.fil_kodigo = ex.fil_codigo and fe.req_codigo = ex.req_codigo and fe.exa_codigo = ex.exa_codigo and fe.mco_codigo = ex.mco_codigo ");
    bui.append("left join exames exr on ex.fil_codigo = exr.fil_codigo and ex.exa_codigo = exr.exa_codigo ");
    bui.append("left join materialcoleta mco on ex.mco_codigo = mco.mco_codigo ");
    bui.append("where fe.fil_codigo = ").append(Variaveis.filialPadrao);
    bui.append(" and fe.fil_kodigo = ? ");
    bui.append(" and fe.fat_codigo = ? ");
    bui.append(" and fe.req_codigo = ? ");
    // Exams whose authorization code is null or blank are skipped, and so are deleted exams.
    bui.append(" and (trim(ex.exr_codautorizacao) <> '' and ex.exr_codautorizacao is not null) ");
    bui.append(" and ex.exr_excluido = false ");
    // Filtering by guide happens only when rsGuias has a non-empty guide other than "-1" and the
    // requisition is not a repasse.
    if ((rsGuias != null) && (rsGuias.getString("guia") != null) && !Funcoes.textoVazio(rsGuias.getString("guia")) && !rsGuias.getString("guia").equalsIgnoreCase("-1") && !requisicao.isRepasse) {
      bui.append(" and ex.exr_guia = ? ");
    }
    // Column 2 is exa_descricao, so the rows come back ordered by exam description.
    bui.append(" order by 2 asc");
    return bui;
  }

}
