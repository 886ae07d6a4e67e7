package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.CBOS;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.service.cadastro.FilialService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.ValidaDoc;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Moves billing data between DadosFaturamento, the electronic config Registro and the shared
 * GuiaVirtual fields, in both directions.
 */
public class Tiss
  extends AbstractFaturamentoEletronico
  implements FaturamentoEletronico
{
  /**
   * Fills the guide header from the requisition and config. Fields whose source is null or empty
   * are mostly left untouched rather than cleared.
   */
  @Override
  public void preencheValoresCampos(DadosFaturamento requisicao, Registro configuracaoEletronico, String guia) {
    GuiaVirtual.guia.setValor(guia);
    GuiaVirtual.registroAns.setValor(configuracaoEletronico.getValor("registroANS").toString());
    GuiaVirtual.registroAnsDestino.setValor(configuracaoEletronico.getValor("convenioRegistroANS").toString());
    if (requisicao.getGuiaPrincipal() != null) {
      GuiaVirtual.numeroGuiaPrincipal.setValor(requisicao.getGuiaPrincipal());
    }
    if (requisicao.getMatricula() != null) {
      GuiaVirtual.numeroCarteirinha.setValor(requisicao.getMatricula());
    }
    // The plan name wins when non-empty. The insurer's fantasy name is the fallback.
    if (requisicao.getNomePlano() != null && !Funcoes.textoVazio(requisicao.getNomePlano())) {
      GuiaVirtual.plano.setValor(requisicao.getNomePlano());
    }
    else if (requisicao.getConvenioFantasia() != null) {
      GuiaVirtual.plano.setValor(requisicao.getConvenioFantasia());
    }
    if (requisicao.getValidadeCarteira() != null) {
      GuiaVirtual.validadeCarteirinha.setValor(Funcoes.formataData("dd/MM/yyyy", requisicao.getValidadeCarteira()));
    }
    if (requisicao.getNomePaciente() != null) {
      GuiaVirtual.nome.setValor(requisicao.getNomePaciente());
    }
    // A non-empty doctor CPF takes precedence over the doctor's code at the insurer.
    if (requisicao.getCpfMedico() != null && !Funcoes.textoVazio(requisicao.getCpfMedico())) {
      GuiaVirtual.codigoOperadoraSolicitante.setValor(requisicao.getCpfMedico());
    }
    else if (requisicao.getCodigoMedicoOperadora() != null && !Funcoes.textoVazio(requisicao.getCodigoMedicoOperadora())) {
      GuiaVirtual.codigoOperadoraSolicitante.setValor(requisicao.getCodigoMedicoOperadora());
    }
    // Both requester name fields carry the doctor's name. Only nomeContratadoSolicitante is read
    // back at line 252.
    GuiaVirtual.nomeContratadoSolicitante.setValor(requisicao.getNomeMedico());
    GuiaVirtual.nomeProfissionalSolicitante.setValor(requisicao.getNomeMedico());
    GuiaVirtual.conselhoProfissionalSolicitante.setValor(requisicao.getConselhoMedico());
    GuiaVirtual.numeroConselhoProfissionalSolicitante.setValor(requisicao.getCRMMedico());
    GuiaVirtual.ufProfissionalSolicitante.setValor(requisicao.getUFMedico());
    if (requisicao.getXmlCbo() != null && !Funcoes.textoVazio(requisicao.getXmlCbo())) {
      String cbo = StringUtil.getValor(requisicao.getXmlCbo(), "cbo");
      if (cbo != null && !Funcoes.textoVazio(cbo)) {
        String codigo = StringUtil.getValor(cbo, "codigo");
        if (codigo != null && !Funcoes.textoVazio(codigo)) {
          GuiaVirtual.codigoCBOS.setValor(codigo);
        }
      }
    }
    GuiaVirtual.dataHoraSolicitacao.setValor(Funcoes.formataData("dd/MM/yyyy", requisicao.getDataRequisicao()) + " "
                                             + Funcoes.formataData("HH:mm", requisicao.getHoraRequisicao()));
    GuiaVirtual.cid10.setValor(requisicao.getCid10());
    VersaoTiss versaoTiss = VersaoTiss.getVersaoPorDescricao(configuracaoEletronico.getString("versaoArquivo"));
    // Layouts newer than V_3_00_01 prefer the configured cnpjPrestadorNaOperadora. They fall back
    // to the branch document only when it passes the kind 7 check.
    boolean versaoAcima30001 = versaoTiss.isVersaoMaior(VersaoTiss.V_3_00_01);
    // Código do Prestador na Operadora
    if (versaoAcima30001) {
      // The separators , . / - are stripped before the emptiness test. A value made only of those
      // separators counts as empty.
      if (!Funcoes.textoVazio(StringUtil.limpaString(configuracaoEletronico.getValor("cnpjPrestadorNaOperadora").toString(),
                                                     new String[] { ",", ".", "/", "-" }))) {
        GuiaVirtual.codigoOperadoraExecutante.setValor(StringUtil.limpaString(configuracaoEletronico.getValor("cnpjPrestadorNaOperadora").toString(),
                                                                              new String[] { ",", ".", "/", "-" }));
      }
      else if (!Funcoes.textoVazio(requisicao.getCnpjFilial()) && ValidaDoc.checkDoc(requisicao.getCnpjFilial(), 7)) {
        GuiaVirtual.codigoOperadoraExecutante.setValor(requisicao.getCnpjFilial());
      }
    }
    else {
      if (configuracaoEletronico.getBoolean("adicionarCNPJOperadora")) {
        if (!Funcoes.textoVazio(requisicao.getCnpjFilial()) && ValidaDoc.checkDoc(requisicao.getCnpjFilial(), 7)) {
          GuiaVirtual.codigoOperadoraExecutante.setValor(requisicao.getCnpjFilial());
        }
      }
      else {
        // On older layouts without adicionarCNPJOperadora, exactly one of the two config values
        // must be filled. If both or neither are filled, neither branch sets
        // codigoOperadoraExecutante.
        if (!Funcoes.textoVazio(StringUtil.limpaString(configuracaoEletronico.getValor("cnpjPrestadorNaOperadora").toString(),
                                                       new String[] { ",", ".", "/", "-" }))
            && Funcoes.textoVazio(configuracaoEletronico.getValor("codigoPrestadorNaOperadora").toString())) {
          GuiaVirtual.codigoOperadoraExecutante.setValor(StringUtil.limpaString(configuracaoEletronico.getString("cnpjPrestadorNaOperadora").toString(),
                                                                                new String[] { ",", ".", "/", "-" }));
        }
        else if (Funcoes.textoVazio(StringUtil.limpaString(configuracaoEletronico.getValor("cnpjPrestadorNaOperadora").toString(),
                                                           new String[] { ",", ".", "/", "-" }))
                 && !Funcoes.textoVazio(configuracaoEletronico.getValor("codigoPrestadorNaOperadora").toString())) {
          GuiaVirtual.codigoOperadoraExecutante.setValor(StringUtil.limpaString(configuracaoEletronico.getString("codigoPrestadorNaOperadora").toString(),
                                                                                new String[] { ",", ".", "/", "-" }));
        }
      }
    }
    if (requisicao.getRazaoSocialFilial() != null) {
      GuiaVirtual.nomeContratadoExecutante.setValor(requisicao.getRazaoSocialFilial());
    }
    // A failed branch lookup is reported, and the rest of the guide is still filled. Address, CEP,
    // CNES and city fields then keep whatever they held.
    try {
      FilialBean filial = (FilialBean) new FilialService().get(String.valueOf(requisicao.getCodigoFilial()));
      if (filial != null) {
        String aux = "";
        if (filial.getEndereco() != null) {
          aux += filial.getEndereco();
        }
        if (filial.getComplemento() != null) {
          aux += filial.getComplemento();
        }
        GuiaVirtual.logradouroNumeroComplemento.setValor(aux);
        if (filial.getCep() != null) {
          GuiaVirtual.cep.setValor(filial.getCep());
        }
        // A CNES already present in the guide is kept, and the branch's CNES only fills an empty
        // field.
        if (GuiaVirtual.codigoCnesExecutante.getValor() == null && filial.getCnes() != null) {
          GuiaVirtual.codigoCnesExecutante.setValor(filial.getCnes());
        }
        if (filial.getCidade() != null) {
          if (filial.getCidade().getNome() != null) {
            GuiaVirtual.municipio.setValor(filial.getCidade().getNome());
          }
          if (filial.getCidade().getUf() != null) {
            GuiaVirtual.ufExecutante.setValor(filial.getCidade().getUf().toUpperCase());
          }
          if (filial.getCidade().getCodigoIbge() != null) {
            GuiaVirtual.codigoIbge.setValor(filial.getCidade().getCodigoIbge().toString());
          }
        }
      }
    }
    catch (Exception e) {
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados da filial.\n"
                                                             + "Alguns dados não estarão disponíveis.\n" + e.getMessage(),
                                 e.getStackTrace());
    }
    // Attendance type and exit type are set as a pair: internment SADT with internment exit,
    // otherwise exam with referral exit.
    if (configuracaoEletronico.getBoolean("utilizarSADTInternado")) {
      GuiaVirtual.tipoAtendimento.setValor(GuiaVirtual.TipoAtendimento.SADT_INTERNADO);
      GuiaVirtual.tipoSaida.setValor(GuiaVirtual.TipoSaida.INTERNACAO);
    }
    else {
      GuiaVirtual.tipoAtendimento.setValor(GuiaVirtual.TipoAtendimento.EXAME);
      GuiaVirtual.tipoSaida.setValor(GuiaVirtual.TipoSaida.REFERENCIA);
    }
    GuiaVirtual.totalProcedimento.setValor(requisicao.getValorTotal().toString());
    GuiaVirtual.totalGeralGuia.setValor(Funcoes.formataDecimal(requisicao.getValorTotal().doubleValue()));
  }

  /**
   * Builds procedimentos1 and procedimentos2 for one guide. When getAgruparAmb is set, exams with
   * the same AMB code share one row with summed quantity and value.
   */
  @Override
  public void preencheValoresTabelas(DadosFaturamento requisicao, String guia) {
    if (requisicao != null) {
      // Both tables are emptied first so repeated calls for the same or another guide don't
      // accumulate rows.
      GuiaVirtual.procedimentos1.clear();
      GuiaVirtual.procedimentos2.clear();
      boolean isAgruparAmb = requisicao.getAgruparAmb();
      // LinkedHashMap keeps AMB codes in the order they first appear, so grouped rows follow the
      // exam order.
      LinkedHashMap<String, Object> listaExames = new LinkedHashMap<>();
      for (int i = 0; i < requisicao.getExamesCount(); i++) {
        DadosExameFaturamento exame = requisicao.getExame(i);
        if (exame != null) {
          // Exams with no guide code, or with a code equal to this guide ignoring case, are
          // included. Exams tied to another guide are skipped.
          if (exame.getCodigoGuia() == null || Funcoes.textoVazio(exame.getCodigoGuia())
              || exame.getCodigoGuia().equalsIgnoreCase(guia)) {
            if (exame.getDataGuia() != null) {
              // Each included exam with a guide date overwrites the field, so the last one wins.
              GuiaVirtual.dataEmissaoGuia.setValor(Funcoes.formataData("dd/MM/yyyy", exame.getDataGuia()));
            }
            if (isAgruparAmb) {
              Object obj = null;
              if ((obj = listaExames.get(exame.getCodigoAMB())) != null) {
                if (obj instanceof Object[]) {
                  Object[] linha = (Object[]) obj;
                  if (linha != null) {
                    // data, tabela, nome, quantidade, valor total, exames agrupados
                    linha[2] = linha[2] + ", " + exame.getNomeExame(); // nome
                    // The quantity is stored as an Integer at line 189, so parsing its text gives
                    // the same number before incrementing.
                    linha[3] = Integer.parseInt(linha[3].toString()) + 1; // qtde
                    linha[4] = (Double) linha[4] + exame.getValorTotalExame().doubleValue(); // total
                    linha[5] = ArraysUtil.concatenar((DadosExameFaturamento[]) linha[5],
                                                     new DadosExameFaturamento[] { exame });
                  }
                }
              }
              else {
                // The first exam for an AMB code starts a row with quantity 1. Later exams with
                // that code are merged into it above.
                listaExames.put(exame.getCodigoAMB(),
                                new Object[] { exame.getDataExame(), requisicao.getTipoTabela(), exame.getNomeExame(), 1,
                                              exame.getValorTotalExame().doubleValue(), new DadosExameFaturamento[] { exame } });
              }
            }
            else {
              GuiaVirtual.procedimentos1.addLinha(new Object[] { requisicao.getTipoTabela(), exame.getCodigoAMB(),
                                                                 exame.getNomeExame(), 1, 1,
                                                                 new DadosExameFaturamento[] { exame } });
              // Unit and total value are equal because each ungrouped row has quantity 1.
              GuiaVirtual.procedimentos2.addLinha(new Object[] { exame.getDataExame(), requisicao.getTipoTabela(),
                                                                 exame.getCodigoAMB(), exame.getNomeExame(), 1,
                                                                 Funcoes.formataDecimal(exame.getValorTotalExame().doubleValue()),
                                                                 Funcoes.formataDecimal(exame.getValorTotalExame().doubleValue()),
                                                                 new DadosExameFaturamento[] { exame } });
            }
            // Only the first included exam with an authorization code sets senha and its dates.
            // Later codes are ignored while senha holds a value.
            if (GuiaVirtual.senha.getValor() == null && exame.getCodigoAutorizacao() != null
                && !Funcoes.textoVazio(exame.getCodigoAutorizacao())) {
              GuiaVirtual.senha.setValor(exame.getCodigoAutorizacao());
              if (exame.getDataAutorizacao() != null) {
                GuiaVirtual.dataAutorizacao.setValor(Funcoes.formataData("dd/MM/yyyy", exame.getDataAutorizacao()));
              }
              if (exame.getValidadeAutorizacao() != null) {
                GuiaVirtual.validadeSenha.setValor(Funcoes.formataData("dd/MM/yyyy", exame.getValidadeAutorizacao()));
              }
            }
          }
        }
      }
      if (isAgruparAmb && listaExames.size() > 0) {
        Set<String> ambs = listaExames.keySet();
        Iterator<String> itAmbs = ambs.iterator();
        while (itAmbs.hasNext()) {
          String amb = itAmbs.next().toString();
          Object[] linha = (Object[]) listaExames.get(amb);
          if (linha != null) {
            // valor unitário = valor total / quantidade
            GuiaVirtual.procedimentos1.addLinha(new Object[] { linha[1], amb, linha[2], linha[3], linha[3], linha[5] });
            // Unit value is the summed total over the count, e.g. three exams totalling 90.0 give
            // 30.0. Quantity is read back as Integer and total as Double, the types stored at line
            // 189.
            GuiaVirtual.procedimentos2.addLinha(new Object[] { linha[0], linha[1], amb, linha[2], linha[3],
                                                               Funcoes.formataDecimal(((Double) linha[4]).doubleValue() / ((Integer) linha[3]).intValue()),
                                                               Funcoes.formataDecimal(((Double) linha[4]).doubleValue()),
                                                               linha[5] });
          }
        }
      }
    }
  }

  /**
   * Copies what was edited in the guide back into the requisition, the config and each exam.
   */
  @Override
  public void getValoresPreenchidos(DadosFaturamento requisicao, ArrayList<DadosExameFaturamento> exames,
                                    Registro configuracaoEletronico) {
    // Config values become "" rather than null when the guide field is empty.
    configuracaoEletronico.setValor("registroANS", GuiaVirtual.registroAns.getValor() == null ? "" : GuiaVirtual.registroAns.getValor().toString());
    configuracaoEletronico.setValor("convenioRegistroANS", GuiaVirtual.registroAnsDestino.getValor() == null ? ""
                                                                                                            : GuiaVirtual.registroAnsDestino.getValor().toString());
    requisicao.setGuiaPrincipal(GuiaVirtual.numeroGuiaPrincipal.getValor() == null ? null : GuiaVirtual.numeroGuiaPrincipal.getValor()
                                                                                                                           .toString());
    requisicao.setMatricula(GuiaVirtual.numeroCarteirinha.getValor() == null ? null : GuiaVirtual.numeroCarteirinha.getValor()
                                                                                                                    .toString());
    requisicao.setNomePlano(GuiaVirtual.plano.getValor() == null ? null : GuiaVirtual.plano.getValor().toString());
    requisicao.setValidadeCarteira(GuiaVirtual.validadeCarteirinha.getValor() == null ? null
                                                                                      : Funcoes.getData("dd/MM/yyyy",
                                                                                                        GuiaVirtual.validadeCarteirinha.getValor()
                                                                                                                                       .toString()));
    requisicao.setNomePaciente(GuiaVirtual.nome.getValor() == null ? null : GuiaVirtual.nome.getValor().toString());
    requisicao.setNomeMedico(GuiaVirtual.nomeContratadoSolicitante.getValor() == null ? null : GuiaVirtual.nomeContratadoSolicitante.getValor()
                                                                                                                                    .toString());
    requisicao.setConselhoMedico(GuiaVirtual.conselhoProfissionalSolicitante.getValor() == null ? null : GuiaVirtual.conselhoProfissionalSolicitante.getValor()
                                                                                                                                                       .toString());
    requisicao.setCRMMedico(GuiaVirtual.numeroConselhoProfissionalSolicitante.getValor() == null ? null : GuiaVirtual.numeroConselhoProfissionalSolicitante.getValor()
                                                                                                                                                           .toString());
    requisicao.setUFMedico(GuiaVirtual.ufProfissionalSolicitante.getValor() == null ? null : GuiaVirtual.ufProfissionalSolicitante.getValor()
                                                                                                                                  .toString());
    requisicao.setCid10(GuiaVirtual.cid10.getValor() == null ? null : GuiaVirtual.cid10.getValor().toString());
    requisicao.setRazaoSocialFilial(GuiaVirtual.nomeContratadoExecutante.getValor() == null ? null : GuiaVirtual.nomeContratadoExecutante.getValor()
                                                                                                                                         .toString());
    requisicao.setCodigoCnesExecutante(GuiaVirtual.codigoCnesExecutante.getValor() == null ? null : GuiaVirtual.codigoCnesExecutante.getValor()
                                                                                                                                     .toString());
    // Reverses lines 51-55. A code passing the kind 8 or kind 7 check goes back to cpfMedico, and
    // anything else goes to codigoMedicoOperadora. The other field is not cleared in either case.
    if (GuiaVirtual.codigoOperadoraSolicitante.getValor() != null) {
      String codigo = GuiaVirtual.codigoOperadoraSolicitante.getValor().toString();
      if (ValidaDoc.checkDoc(codigo, 8) || ValidaDoc.checkDoc(codigo, 7)) {
        requisicao.setCpfMedico(codigo);
      }
      else {
        requisicao.setCodigoMedicoOperadora(codigo);
      }
    }
    else {
      requisicao.setCodigoMedicoOperadora(null);
      requisicao.setCpfMedico(null);
    }
    // Rebuilds the <cbo><codigo/><descricao/></cbo> fragment that lines 63-65 read. When the guide
    // code is empty or CBOS.getCBO returns null, xmlCbo keeps its previous value.
    CBOS.CBO cbo = GuiaVirtual.codigoCBOS.getValor() == null ? null
                                                             : CBOS.getCBO(GuiaVirtual.codigoCBOS.getValor().toString());
    if (cbo != null) {
      StringBuilder buf = new StringBuilder();
      buf.append("<cbo>");
      buf.append("<codigo>").append(cbo.codigo).append("</codigo>");
      buf.append("<descricao>").append(cbo.descricao).append("</descricao>");
      buf.append("</cbo>");
      requisicao.setXmlCbo(buf.toString());
    }
    if (GuiaVirtual.dataHoraSolicitacao.getValor() != null) {
      // The field was written at line 71 as "dd/MM/yyyy HH:mm", so seconds are appended to match
      // the "dd/MM/yyyy HH:mm:ss" pattern. Index 11 skips the 10-character date and the space,
      // leaving "HH:mm:ss", the form Time.valueOf accepts.
      String dataAux = GuiaVirtual.dataHoraSolicitacao.getValor().toString() + ":00";
      Date data = Funcoes.getData("dd/MM/yyyy HH:mm:ss", dataAux);
      requisicao.setDataRequisicao(data);
      requisicao.setHoraRequisicao(Time.valueOf(dataAux.substring(11)));
    }
    if (GuiaVirtual.codigoOperadoraExecutante.getValor() != null) {
      String codigo = GuiaVirtual.codigoOperadoraExecutante.getValor().toString();
      // With adicionarCNPJOperadora, a code passing the kind 7 check becomes the branch document.
      // Otherwise a kind 7 code is stored as cnpjPrestadorNaOperadora, and also as the branch
      // document when that is empty. Any other code is stored as codigoPrestadorNaOperadora. This
      // reverses the choice made at lines 77-106.
      if (configuracaoEletronico.getBoolean("adicionarCNPJOperadora") && ValidaDoc.checkDoc(codigo, 7)) {
        requisicao.setCnpjFilial(codigo);
      }
      else
        if (ValidaDoc.checkDoc(codigo, 7)) {
          configuracaoEletronico.setValor("cnpjPrestadorNaOperadora", codigo);
          if (Funcoes.textoVazio(limpaCNPJ(requisicao.getCnpjFilial()))) {
            requisicao.setCnpjFilial(codigo);
          }
        }
        else {
          configuracaoEletronico.setValor("codigoPrestadorNaOperadora", codigo);
        }
    }
    else {
      // An empty executing code clears the branch document when adicionarCNPJOperadora is set.
      // Otherwise it clears both configured provider values.
      if (configuracaoEletronico.getBoolean("adicionarCNPJOperadora")) {
        requisicao.setCnpjFilial(null);
      }
      else {
        configuracaoEletronico.setValor("codigoPrestadorNaOperadora", "");
        configuracaoEletronico.setValor("cnpjPrestadorNaOperadora", "");
      }
    }
    if (exames != null) {
      // Every exam receives the same guide value, so this stays true only if that value is
      // non-empty. An empty exam list also leaves it true, which clears the requisition's
      // deveGuia.
      boolean todasGuiasPreenchidas = true;
      for (int i = 0; i < exames.size(); i++) {
        DadosExameFaturamento exame = exames.get(i);
        if (exame != null) {
          // Every exam receives the same guide value, with null read as "".
          String guia = GuiaVirtual.guia.getValor() == null ? "" : GuiaVirtual.guia.getValor().toString();
          exame.setCodigoGuia(guia);
          if (!Funcoes.textoVazio(guia)) {
            exame.setDeveGuia(false);
          }
          else {
            todasGuiasPreenchidas = false;
          }
          // Guide values only fill gaps. Dates or authorization already present on an exam are
          // kept.
          if (exame.getDataGuia() == null || Funcoes.textoVazio(exame.getDataGuia().toString())) {
            exame.setDataGuia(GuiaVirtual.dataEmissaoGuia.getValor() == null ? null
                                                                             : Funcoes.getData("dd/MM/yyyy",
                                                                                               GuiaVirtual.dataEmissaoGuia.getValor()
                                                                                                                          .toString()));
          }
          if (Funcoes.textoVazio(exame.getCodigoAutorizacao())) {
            exame.setCodigoAutorizacao(GuiaVirtual.senha.getValor() == null ? null : GuiaVirtual.senha.getValor().toString());
          }
          if (exame.getDataAutorizacao() == null || Funcoes.textoVazio(exame.getDataAutorizacao().toString())) {
            exame.setDataAutorizacao(GuiaVirtual.dataAutorizacao.getValor() == null ? null
                                                                                    : Funcoes.getData("dd/MM/yyyy",
                                                                                                      GuiaVirtual.dataAutorizacao.getValor()
                                                                                                                                 .toString()));
          }
          if (exame.getValidadeAutorizacao() == null || Funcoes.textoVazio(exame.getValidadeAutorizacao().toString())) {
            exame.setValidadeAutorizacao(GuiaVirtual.validadeSenha.getValor() == null ? null
                                                                                      : Funcoes.getData("dd/MM/yyyy",
                                                                                                        GuiaVirtual.validadeSenha.getValor()
                                                                                                                                 .toString()));
          }
        }
      }
      if (todasGuiasPreenchidas) {
        requisicao.setDeveGuia(false);
      }
    }
  }
}
