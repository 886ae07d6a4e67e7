package evtevex.laboratorio.util.impressao;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import java.awt.Window;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

/**
 * Static entry points for every print job. Almost all methods are static synchronized, so they
 * share the Impressao.class lock and only one print runs at a time in this JVM. A method here may
 * call another synchronized one, because the monitor is reentrant.
 */
public class Impressao {
    public static final String[] CAMPOS_NOTIFICACAO = {"codigoPaciente", "nomePaciente", "nomeSocialPaciente", "sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente", "fatorRHPaciente", "fatorDUPaciente", "corPaciente", "profissaoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente", "dumPaciente", "fonePaciente", "celularPaciente", "faxPaciente", "foneComercialPaciente", "enderecoPaciente", "complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente", "contatoPaciente", "senhaWebPaciente", "quartoRequisicao", "nomePagadorPaciente", "cpfPagadorPaciente", "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "dadosClinicosRequisicao", "obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao", "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "idadeRequisicao", "anoMesRequisicao", "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao", "pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao", "acrescimoRequisicao", "valorAcrescimoRequisicao", "valorExamesRequisicao", "valorMateriaisRequisicao", "guiaRequisicao", "notaCaixaRequisicao", "complementoDestinoRequisicao", "tipoUltimoPagamentoRequisicao", "prontuarioRequisicao", "perguntasRequisicao", "quartoRequisicao", "periodoGestacionalRequisicao", "leitoRequisicao", "codigoAlaRequisicao", "descricaoProdutoRequisicao", "dataFabricacaoProdutoRequisicao", "numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao", "numeroLoteProdutoRequisicao", "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao", "lacreProdutoRequisicao", "dataColetaProdutoRequisicao", "horaColetaProdutoRequisicao", "lacreContraProvaProdutoRequisicao", "lacreContraProvaEmpresaProdutoRequisicao", "documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao", "caracteristicasSanitariasProdutoRequisicao", "condicoesAmbientaisProdutoRequisicao", "procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao", "partidaProdutoRequisicao", "qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao", "codigoUnidadeProdutoRequisicao", "descricaoUnidadeProdutoRequisicao", "areaProdutoRequisicao", "codigoEmbalagemProdutoRequisicao", "descricaoEmbalagemProdutoRequisicao", "nomeResponsavelRequisicao", "foneResponsavelRequisicao", "anoPRPProdutoRequisicao", "cicloPRPProdutoRequisicao", "amostraPRPProdutoRequisicao", "amostraSupervisaoPRPProdutoRequisicao", "horaInicioTurnoPRPProdutoRequisicao", "turnoPRPProdutoRequisicao", "linhaPRPProdutoRequisicao", "volumeAbatePRPProdutoRequisicao", "cargoResponsavelRequisicao", "emailResponsavelRequisicao", "razaoSocialResponsavelRequisicao", "enderecoResponsavelRequisicao", "complementoResponsavelRequisicao", "cepResponsavelRequisicao", "cpfCnpjResponsavelRequisicao", "descricaoCidadeResponsavelRequisicao", "estadoCidadeResponsavelRequisicao", "descricaoBairroResponsavelRequisicao", "dataRecebimentoProdutoRequisicao", "horaRecebimentoProdutoRequisicao", "localColetaProdutoRequisicao", "numeroSolicitacaoProdutoRequisicao", "fornecedorProdutoRequisicao", "codigoProdutoAlimento", "descricaoProdutoAlimento", "codigoCategoriaProdutoAlimento", "descricaoCategoriaProdutoAlimento", "procedenciaRequisicao", "suplementoRequisicao", "codigoFilial", "razaoSocialFilial", "descricaoFilial", "foneFilial", "nomeCidadeFilial", "estadoCidadeFilial", "cnpjFilial", "enderecoFilial", "complementoFilial", "nomeBairro", "faxFilial", "cepFilial", "codigoExame", "descricaoExame", "materialColetadoExame", "abreviaturaMaterialColetadoExame", "ambExame", "dataImpressao", "passaportePaciente", "maePaciente", "numeroEnderecoPaciente", "descricaoCidadePaciente", "estadoCidadePaciente", "descricaoBairroPaciente", "dataColetaExameRequisicao", "dataAssinaturaExameRequisicao", "dataDigitacaoExameRequisicao", "CNESFilial"};

    public static final String[] CAMPOS_TERMO_CONSENTIMENTO_TIPO_EXAME = {"numeroEnderecoMedico", "numeroEnderecoConvenio", "numeroEnderecoPaciente", "tipoLogradouroPaciente", "tipoLogradouroConvenio", "tipoLogradouroMedico", "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "whatsAppPaciente", "dadosClinicosRequisicao", "obsRequisicao", "totalPagoRequisicao", "horaEntregaRequisicao", "totalRequisicao", "horaFaturaRequisicao", "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "idadeRequisicao", "anoMesRequisicao", "matriculaRequisicao", "avisarPacienteRequisicao", "senhaWebRequisicao", "titularRequisicao", "pesoRequisicao", "alturaRequisicao", "descontoRequisicao", "valorDescontoRequisicao", "acrescimoRequisicao", "valorAcrescimoRequisicao", "valorExamesRequisicao", "valorMateriaisRequisicao", "guiaRequisicao", "notaCaixaRequisicao", "codigoSituacao", "descricaoSituacao", "tipoUltimoPagamentoRequisicao", "codigoUsuario", "nomeUsuario", "passaportePaciente", "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente", "codigoBairroPaciente", "descricaoBairroPaciente", "codigoDestino", "descricaoDestino", "enderecoDestino", "complementoDestino", "cepDestino", "foneDestino", "codigoColeta", "descricaoColeta", "enderecoColeta", "complementoColeta", "cepColeta", "foneColeta", "codigoFilial", "descricaoFilial", "cnpjFilial", "enderecoFilial", "complementoFilial", "cepFilial", "foneFilial", "faxFilial", "razaoSocialFilial", "codigoCidadeFilial", "descricaoCidadeFilial", "estadoCidadeFilial", "codigoBairroFilial", "descricaoBairroFilial", "conselhoMedico", "crmMedico", "estadoCrmMedico", "nomeMedico", "tratamentoMedico", "enderecoMedico", "complementoMedico", "cepMedico", "foneMedico", "celularMedico", "faxMedico", "emailMedico", "siteMedico", "codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio", "enderecoConvenio", "complementoConvenio", "cepConvenio", "foneConvenio", "email1Convenio", "email2Convenio", "siteConvenio", "codigoPaciente", "nomePaciente", "sexoPaciente", "dataNascimentoPaciente", "grupoSanguineoPaciente", "fatorRHPaciente", "fatorDUPaciente", "corPaciente", "profissaoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente", "dumPaciente", "fonePaciente", "celularPaciente", "faxPaciente", "foneComercialPaciente", "enderecoPaciente", "complementoPaciente", "cepPaciente", "emailPaciente", "foneContatoPaciente", "contatoPaciente", "senhaWebPaciente", "dataPrimeiraColetaExameRequisicao", "dataUltimaColetaExameRequisicao", "datasColetasExameRequisicao", "nomeSocialPaciente", "procedenciaRequisicao", "responsavelPacienteRequisicao", "cpfResponsavelPacienteRequisicao", "incapacitadoPacienteRequisicao", "responsavelPaciente", "cpfResponsavelPaciente", "incapacitadoPaciente", "idadeRequisicaoPaciente", "periodoGestacionalRequisicao"};

    public static synchronized void imprimirComprovante(String filial, String requisicao) throws SQLException, IOException {

        ImprimirComprovante.imprimir(filial, requisicao);

    }

    public static synchronized void imprimirRecibo(String filial, String requisicao) throws SQLException {

        ImprimirRecibo.imprimir(filial, requisicao);

    }

    public static synchronized void imprimirCapa(String filial, String requisicao) throws SQLException {

        ImprimirCapa.imprimir(filial, requisicao);

    }

    public static synchronized void imprimirAnexo(String filial, String requisicao) throws SQLException {

        ImprimirAnexo.imprimir(filial, requisicao);

    }

    public static synchronized void imprimirAnexoCobranca(String filial, String requisicao) throws SQLException {

        ImprimirAnexoCobranca.imprimir(filial, requisicao);

    }

    public static synchronized void imprimirTermoConsentimento(String filial, String requisicao, String codTermo, Integer codLayout, String paciente) throws Exception {

        // Both statements come from Conexao and are handed to the termo printer. They are closed
        // together after imprimir returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        ImprimirTermoConsentimento termo = new ImprimirTermoConsentimento();

        // The two lambdas turn any exception from Conexao.arquivaSQL and Conexao.anulaSQL into a
        // false result. The termo printer gets success as a boolean, and nothing those calls throw
        // propagates from here. The tipoFilialPadrao check throws NullPointerException when that
        // variable is null.
        termo.imprimir(filial, requisicao, codTermo, codLayout, paciente, st, st2,
                ParametrosGerais.getAgruparImpressaoTermo(), false, ParametrosLocais.getParametro("impressoraTermoConsentimento"),
                ParametrosLocais.getParametro("tamanhoNomeImpressoras"), Funcoes.getNomeImpressorasLocais(), Variaveis.tipoFilialPadrao.equals("A"),
                ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame(), ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.isOcultarApenasFaturamento(),
                ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante(), ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getColunasRodapeComprovante(),
                ParametrosGerais.isAgruparGuiasInterface(), ParametrosGerais.getTipoExportacaoInterface(), ParametrosGerais.getAgruparInterface(), ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(), ParametrosGerais.getTuboPrimario(), () -> {
                    try {
                        Conexao.arquivaSQL();
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }, () -> {
                    try {
                        Conexao.anulaSQL();
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                });

        Conexao.fecharStatement(st, st2);

    }

    public static synchronized void imprimirRecepcaoAmostra(String filial, String requisicao) throws SQLException {

        ImprimirRecepcaoAmostra.imprimir(filial, requisicao);

    }

    public static synchronized void imprimirCarteira(String filial, String paciente) throws SQLException {

        ImprimirCarteira.imprimir(filial, paciente);

    }

    /**
     * Not synchronized, so it can run while another print here holds the class lock. owner must be
     * a Window or null. Any other type fails the cast with ClassCastException before anything is
     * printed.
     */
    public static void imprimirGuia(Object owner, String filial, String requisicao, boolean imprimirTodas, int tipoGuia) throws SQLException {

        ImprimirGuia.imprimir((Window) owner, filial, requisicao, imprimirTodas, tipoGuia);

    }

    public static synchronized void imprimirIdentificacaoEstante(String filial, String estante) throws SQLException {

        ImprimirIdentificacaoEstante.imprimir(filial, estante);

    }

    public static synchronized void imprimirIdentificacaoTubo(Integer filial, Integer filialRequisicao, Integer codigoEstante, Integer codigoRequisicao, Integer codigoRecipienteFilho, Integer codigoSetor, Integer codigoGeladeira, String codigoPrateleira, Date dataHoraAdicaoSoroteca, Date dataVencimento) throws SQLException {

        ImprimirIdentificacaoTubo.imprimir(filial, filialRequisicao, codigoEstante, codigoRequisicao, codigoRecipienteFilho, codigoSetor, codigoGeladeira, codigoPrateleira, dataHoraAdicaoSoroteca, dataVencimento);

    }

    public static synchronized void imprimirEtiquetaLamina(Integer codigoFilial, Integer codigoRequisicao) throws SQLException {

        ImprimirEtiquetaLamina.imprimir(codigoFilial, codigoRequisicao);

    }

    public static synchronized void imprimirEtiquetaLamina(Integer codigoFilial, Integer codigoRequisicao, String codigoExame, Integer codigoMaterial) throws SQLException {

        ImprimirEtiquetaLamina.imprimir(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial);

    }

    /**
     * Not synchronized either, like the Window overload.
     */
    public static void imprimirGuia(String filial, String requisicao, int codigoConvenio, int tipoGuia) throws SQLException {

        ImprimirGuia.imprimir(filial, requisicao, codigoConvenio, tipoGuia);

    }

    public static synchronized void imprimirProtocoloDestino(String filial, String requisicao) throws SQLException {

        // Defaults to showing the message and printing directly, without preview.
        imprimirProtocoloDestino(filial, requisicao, true, false);

    }

    public static synchronized void imprimirProtocoloDestino(String filial, String requisicao, boolean mostrarMensagem, boolean visualizar) throws SQLException {

        ImprimirProtocoloDestino.imprimir(filial, requisicao, mostrarMensagem, visualizar);

    }

    public static synchronized void imprimirMapa(String filial, String requisicao, boolean reimprimir) throws Exception {

        // Long.parseLong drops the leading zero, so the access code checked is the long 300100302.
        final boolean naoPermiteVisualizarPaciente = Acesso.getAcesso(Long.parseLong("0300100302"));
        // Same call the seven-argument overload makes when exames or materiais is null, with
        // metodoSelecionado fixed at -1. The access flag is looked up here instead of being passed
        // in.
        ImprimirMapa.imprimir(filial, requisicao, null, null, reimprimir, false, naoPermiteVisualizarPaciente, -1);

    }


    /**
     * Callers must pass exames and materiais of equal length. The loop walks exames only, so a
     * shorter materiais throws ArrayIndexOutOfBoundsException. A longer one leaves null slots at
     * the end of exm.
     */
    public static synchronized void imprimirMapa(String filial, String requisicao, String[] exames, int[] materiais, boolean reimprimir, boolean naoPermiteVisualizarPaciente, int metodoSelecionado) throws Exception {

        String[] exm = null;
        // If either array is null, exm stays null. The map then receives the same null selection
        // as the three-argument overload sends.
        if (exames != null && materiais != null) {
            // exm holds pairs: each exam code followed by its material as text. For example,
            // exames {"A1","B2"} and materiais {3,7} give {"A1","3","B2","7"}.
            exm = new String[exames.length + materiais.length];
            int count = 0;
            for (int i = 0; i < exames.length; i++) {
                exm[count++] = exames[i];
                exm[count++] = String.valueOf(materiais[i]);
            }
        }
        ImprimirMapa.imprimir(filial, requisicao, exm, null, reimprimir, false, naoPermiteVisualizarPaciente, metodoSelecionado);

    }

    public static synchronized void imprimirEtiquetaLaudo(String filial, String requisicao) throws Exception {

        // Both statements are opened before the printer name is read and closed together after
        // imprimir returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        // The label printer is a per-machine setting read at call time.
        String impressora = ParametrosLocais.getParametro("impressoraEtqLaudo");

        ImprimirEtiquetaLaudo etiquetaLaudo = new ImprimirEtiquetaLaudo();
        etiquetaLaudo.imprimir(filial, requisicao, false, st, st2, impressora, ParametrosGerais.getLayCodigo(), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());

        Conexao.fecharStatement(st, st2);

    }

    /**
     * The user passed on is Variaveis.login as it stands at call time, not a parameter. The same
     * holds for every overload below that passes it.
     */
    public static synchronized String getEtiquetaColetaApoio(String filial, String requisicao, boolean reimprimir) throws Exception {

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermicaApoio(filial, requisicao, Variaveis.login, reimprimir);

    }

    public static synchronized String getEtiquetaColetaApoio(String filial, String requisicao) throws Exception {

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermicaApoio(filial, requisicao, Variaveis.login);

    }

    /**
     * Equivalent to the eight-argument overload called with no exam list and
     * isEnviarEtiquetaCodigoApoio false.
     */
    public static synchronized String getEtiquetaColetaApoio(String filial, String requisicao, Statement st1, Statement st2, Statement st3, boolean atualizarCodigoApoiado) throws Exception {

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermicaApoio(filial, requisicao, st1, st2, st3, Variaveis.login, atualizarCodigoApoiado, null, false);

    }

    public static synchronized String getEtiquetaColetaApoio(String filial, String requisicao, String[] exames, int[] materiais, Statement st1, Statement st2, Statement st3, boolean atualizarCodigoApoiado) throws Exception {

        // The layout is chosen through the "lay_tipoetqapoio" and "lay_etqapoio" column names.
        // Renaming them here must match the layout table that getEtiquetasTermica reads.
        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermica(filial, requisicao, exames, materiais, "lay_tipoetqapoio", "lay_etqapoio", true, CAMPOS_ETQ_APOIO, "F", Variaveis.login);

    }

    public static synchronized String getEtiquetaColetaApoio(String filial, String requisicao, Statement st1, Statement st2, Statement st3, boolean atualizarCodigoApoiado, List<ParametroSet> listExames, boolean isEnviarEtiquetaCodigoApoio) throws Exception {

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermicaApoio(filial, requisicao, st1, st2, st3, Variaveis.login, atualizarCodigoApoiado, listExames, isEnviarEtiquetaCodigoApoio);
    }

    public static synchronized String getEtiquetaColetaApoio(DadosImpressao dadosImpressao) throws Exception {

        // Everything in dadosImpressao is read before the call. The tube digit counts, interface
        // grouping, export type and the "SemMaterial" flags come from ParametrosGerais and
        // ParametrosLocais at call time, so a changed setting applies to the next label.
        String filial = dadosImpressao.getFilial();
        String requisicao = dadosImpressao.getRequisicao();
        String[] exames = dadosImpressao.getExames();
        int[] materiais = dadosImpressao.getMateriais();
        Statement st1 = dadosImpressao.getStatament1();
        Statement st2 = dadosImpressao.getStatament2();
        Statement st3 = dadosImpressao.getStatament3();
        boolean atualizarCodigoApoiado = dadosImpressao.isAtualizarCodigoApoiado();
        List<ParametroSet> listExames = dadosImpressao.getListExames();
        boolean isEnviarEtiquetaCodigoApoio = dadosImpressao.isAtualizarCodigoApoiado();
        boolean gerarInterfaceApoio = dadosImpressao.isGerarInterface();

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermica(false, filial, requisicao, exames, materiais, "lay_tipoetqapoio", "lay_etqapoio", true, CAMPOS_ETQ_APOIO, "F", st1, st2, st3, Variaveis.login, atualizarCodigoApoiado, listExames, isEnviarEtiquetaCodigoApoio, gerarInterfaceApoio, ParametrosGerais.getTipoExportacaoInterface(),
                ParametrosGerais.isAgruparEtiquetaPorQtde(),
                ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"), ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"), ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"), ParametrosGerais.getLayCodigo(),
                ParametrosGerais.getExportarInterface(), ParametrosGerais.getAgruparInterface(), ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(), ParametrosGerais.getTuboPrimario(), ParametrosGerais.isUtilizarCapacidadeTuboPrimario());

    }

    /**
     * The only imprimirEtiquetaColeta that returns the result of
     * ImprimirEtiquetasColetaTriagem.imprimir. The other overloads are void.
     */
    public static synchronized boolean imprimirEtiquetaColeta(String filial, String requisicao) throws Exception {

        return ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, Variaveis.login, 1);

    }

    /**
     * Returns the thermal label content as a String instead of sending it to a printer.
     */
    public static synchronized String getEtiquetaColeta(String filial, String requisicao) throws Exception {

        return ImprimirEtiquetasColetaTriagem.getEtiquetasTermica(filial, requisicao, Variaveis.login, 1);

    }

    /**
     * The null exam and material arrays select no single exam, unlike the overloads that take one
     * exam.
     */
    public static synchronized void imprimirEtiquetaColeta(String filial, String requisicao, boolean reimprimir, boolean mostrarMensagem, boolean isImpressaoAutomatica) throws Exception {

        ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, null, null, reimprimir, Variaveis.login, 1, mostrarMensagem, isImpressaoAutomatica);

    }

    public static synchronized void imprimirEtiquetaColeta(String filial, String requisicao, boolean reimprimir) throws Exception {

        ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, null, null, reimprimir, Variaveis.login, 1, false);

    }

    public static synchronized void imprimirEtiquetaColetaWs(String filial, String requisicao, boolean reimprimir, boolean naoEnviaParaImpressora) throws Exception {

        ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, null, null, reimprimir, Variaveis.login, 1, true, naoEnviaParaImpressora, false, false);

    }

    /**
     * Wraps the single exam and material in one-element arrays, so exame and material stay paired
     * by index. Same as the next overload with reimprimir false.
     */
    public static synchronized void imprimirEtiquetaColeta(String filial, String requisicao, String exame, int material) throws Exception {

        ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, new String[]{exame}, new int[]{material}, false, Variaveis.login, 1, true);

    }

    /**
     * Pairing rule as above: exactly one exam with its material, at index 0 of each array.
     */
    public static synchronized void imprimirEtiquetaColeta(String filial, String requisicao, String exame, int material, boolean reimprimir) throws Exception {

        ImprimirEtiquetasColetaTriagem.imprimir(filial, requisicao, new String[]{exame}, new int[]{material}, reimprimir, Variaveis.login, 1, true);

    }

}
