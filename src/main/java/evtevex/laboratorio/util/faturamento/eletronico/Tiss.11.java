package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DetalhamentoErroFaturamento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.ErrosFaturamento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import java.util.ArrayList;

/**
 * TISS billing rules: the fields a guide must fill in, its required exam columns, and how reported
 * billing errors map to guide fields or exam columns.
 */
public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

  @Override
  public ArrayList<GuiaVirtual.Campo> getCamposObrigatorios(final String versao) {
    final ArrayList<GuiaVirtual.Campo> campos = new ArrayList<>();
    campos.add(GuiaVirtual.registroAns);
    campos.add(GuiaVirtual.dataEmissaoGuia);
    campos.add(GuiaVirtual.guia);
    campos.add(GuiaVirtual.numeroCarteirinha);
    campos.add(GuiaVirtual.plano);
    campos.add(GuiaVirtual.nome);
    campos.add(GuiaVirtual.codigoOperadoraSolicitante);
    campos.add(GuiaVirtual.nomeContratadoSolicitante);
    campos.add(GuiaVirtual.registroAnsDestino);
    campos.add(GuiaVirtual.conselhoProfissionalSolicitante);
    campos.add(GuiaVirtual.numeroConselhoProfissionalSolicitante);
    campos.add(GuiaVirtual.ufProfissionalSolicitante);
    campos.add(GuiaVirtual.caraterSolicitacao);
    campos.add(GuiaVirtual.codigoOperadoraExecutante);
    campos.add(GuiaVirtual.nomeContratadoExecutante);
    campos.add(GuiaVirtual.tipoAtendimento);
    campos.add(GuiaVirtual.tipoSaida);

    // these versions also require the executor's CNES code and the authorization date
    if (versao.equalsIgnoreCase(VersaoTiss.V_3_00_01.getDescricao()) || versao.equalsIgnoreCase(VersaoTiss.V_3_01_00.getDescricao()) || versao.equalsIgnoreCase(VersaoTiss.V_3_02_00.getDescricao()) || versao.equalsIgnoreCase(VersaoTiss.V_3_02_01.getDescricao()) || versao.equalsIgnoreCase(VersaoTiss.V_3_02_02.getDescricao())) {
      campos.add(GuiaVirtual.codigoCnesExecutante);
      campos.add(GuiaVirtual.dataAutorizacao);
    }

    return campos;
  }

  @Override
  public int[] getColunasObrigatoriasSolicitados() {
    return new int[] {
      0,
      1,
      2,
      3,
      4
    };
  }

  @Override
  public int[] getColunasObrigatoriasExecutados() {
    return new int[] {
      0,
      1,
      2,
      3,
      4
    };
  }

  @Override
  public ArrayList<ErroCampo> getCamposIncorretos(final DadosFaturamento requisicao, String guia) {
    final ArrayList<ErroCampo> lista = new ArrayList<>();
    DetalhamentoErroFaturamento erro;
    for (int i = 0; i < requisicao.getListaProblemas().size(); i++) {
      erro = (DetalhamentoErroFaturamento) requisicao.getListaProblemas().get(i);
      // This check runs before the guide filter below, so a provider guide-number error is listed
      // whatever guide it belongs to.
      if (erro.getErro().getCodigoErro() == ErrosFaturamento.NUMERO_GUIA_PRESTADOR.getCodigoErro()) {
        lista.add(new ErroCampo(GuiaVirtual.guia, erro));
      }

      // A null guia is treated as empty, so it matches exam errors whose guide is blank.
      if (guia == null) {
        guia = "";
      }

      // An exam error without a guide gets an empty guide code here, before the comparison below
      // calls trim on erro.getGuia().
      if ((erro.getGuia() == null) && erro.isExame()) {
        erro.getExame().setCodigoGuia("");
      }

      // Errors not tied to an exam always pass. Exam errors pass only when their guide equals
      // guia, ignoring case and surrounding whitespace.
      if ((!erro.isExame() || (erro.isExame() && erro.getGuia().trim().equalsIgnoreCase(guia.trim())))) {
        final int codigoErro = erro.getErro().getCodigoErro();

        if (codigoErro == ErrosFaturamento.BENEFICIARIO_CARTEIRINHA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.numeroCarteirinha, erro));
        }
        else if (codigoErro == ErrosFaturamento.BENEFICIARIO_NOME_BENEFICIARIO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.nome, erro));
        }
        else if (codigoErro == ErrosFaturamento.BENEFICIARIO_PLANO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.plano, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CRM.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.codigoOperadoraSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.DATA_EMISSAO_GUIA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.dataEmissaoGuia, erro));
        }
        else if (codigoErro == ErrosFaturamento.DESTINO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.registroAnsDestino, erro));
        }
        else if (codigoErro == ErrosFaturamento.CNPJ_CODIGO_PRESTADOR_OPERADORA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.codigoOperadoraExecutante, erro));
        }
        else if (codigoErro == ErrosFaturamento.EXECUTANTE_NOME.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.nomeContratadoExecutante, erro));
        }
        else if (codigoErro == ErrosFaturamento.GUIA_REPETIDA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.guia, erro));
        }
        else if (codigoErro == ErrosFaturamento.GUIA_TAMANHO_MINIMO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.guia, erro));
        }
        else if (codigoErro == ErrosFaturamento.IDENTIFICACAO_FONTE_PAGADORA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.registroAns, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CRM.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.codigoOperadoraSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CPF.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.codigoOperadoraSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_CONSELHO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.conselhoProfissionalSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_NOME.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.nomeContratadoSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_NUMERO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.numeroConselhoProfissionalSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.SOLICITANTE_UF.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.ufProfissionalSolicitante, erro));
        }
        else if (codigoErro == ErrosFaturamento.VALOR_SERVICO_EXECUTADO.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.totalProcedimento, erro));
        }
        else if (codigoErro == ErrosFaturamento.VALOR_TOTAL_GERAL.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.totalGeralGuia, erro));
        }
        else if (codigoErro == ErrosFaturamento.CNES_FILIAL_EXECUTANTE.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.codigoCnesExecutante, erro));
        }
        else if (codigoErro == ErrosFaturamento.DATA_AUTORIZACAO_NAO_INFORMADA.getCodigoErro()) {
          lista.add(new ErroCampo(GuiaVirtual.dataAutorizacao, erro));
        }
      }
    }

    return lista.size() > 0 ? lista : null;
  }

  @Override
  public ArrayList<ErroExame> getColunasIncorretasSolicitados(final DadosFaturamento requisicao, final String guia) {
    final ArrayList<ErroExame> lista = new ArrayList<>();

    DetalhamentoErroFaturamento erro;
    DadosExameFaturamento exame;
    for (int i = 0; i < requisicao.getListaProblemas().size(); i++) {
      erro = (DetalhamentoErroFaturamento) requisicao.getListaProblemas().get(i);
      if ((!erro.isExame() || (erro.isExame() && erro.getGuia().equalsIgnoreCase(guia)))) {
        final int codigoErro = erro.getErro().getCodigoErro();
        exame = erro.getExame();

        // Requested-exam columns: the table is at 0 and the procedure at 1. A quantity error marks
        // both 3 and 4.
        if (codigoErro == ErrosFaturamento.PROCEDIMENTO_AMB.getCodigoErro()) {
          lista.add(new ErroExame(exame, 1, erro));
        }
        else if (codigoErro == ErrosFaturamento.PROCEDIMENTO_QUANTIDADE.getCodigoErro()) {
          lista.add(new ErroExame(exame, 3, erro));
          lista.add(new ErroExame(exame, 4, erro));
        }
        else if (codigoErro == ErrosFaturamento.PROCEDIMENTO_TABELA.getCodigoErro()) {
          lista.add(new ErroExame(exame, 0, erro));
        }
      }
    }
    return lista.size() > 0 ? lista : null;
  }

  @Override
  public ArrayList<ErroExame> getColunasIncorretasExecutados(final DadosFaturamento requisicao, final String guia) {

    final ArrayList<ErroExame> lista = new ArrayList<>();

    DetalhamentoErroFaturamento erro;
    DadosExameFaturamento exame;
    for (int i = 0; i < requisicao.getListaProblemas().size(); i++) {
      erro = (DetalhamentoErroFaturamento) requisicao.getListaProblemas().get(i);
      if ((!erro.isExame() || (erro.isExame() && erro.getGuia().equalsIgnoreCase(guia)))) {
        final int codigoErro = erro.getErro().getCodigoErro();
        exame = erro.getExame();

        // Executed-exam columns are laid out differently from requested ones: the date is at 0,
        // the table at 1, the procedure at 2, and a quantity error marks only 4.
        if (codigoErro == ErrosFaturamento.PROCEDIMENTO_AMB.getCodigoErro()) {
          lista.add(new ErroExame(exame, 2, erro));
        }
        else if (codigoErro == ErrosFaturamento.PROCEDIMENTO_DATA.getCodigoErro()) {
          lista.add(new ErroExame(exame, 0, erro));
        }
        else if (codigoErro == ErrosFaturamento.PROCEDIMENTO_QUANTIDADE.getCodigoErro()) {
          lista.add(new ErroExame(exame, 4, erro));
        }
        else if (codigoErro == ErrosFaturamento.PROCEDIMENTO_TABELA.getCodigoErro()) {
          lista.add(new ErroExame(exame, 1, erro));
        }
      }
    }
    return lista.size() > 0 ? lista : null;
  }

}
